/*
 * Screen that takes one line of text and acts on it in one of three modes read from the launching
 * intent: borrow a book, return a book, or choose a category. In borrow and return modes, submit
 * shows the waiting overlay and passes the trimmed input to BookTask. The task's reply reaches
 * submitHandler, which closes the screen with RESULT_OK on success. In category mode, submit sends
 * the text back to the caller in a "category" extra. The arrow opens a popup list backed by the
 * static LibraryMainActivity.categoryList, which GetCategoryTask refreshes through
 * categoryHandler; the adapter is given viewHandler, which copies a picked entry into the field.
 */
package com.cyvonia.cam.android.fecolibrary.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.fecolibrary.adapter.CategoryAdapter;
import com.cyvonia.cam.android.fecolibrary.task.BookTask;
import com.cyvonia.cam.android.fecolibrary.task.GetCategoryTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 输入内容的界面
 * 1.借书；
 * 2.还书；
 * 3.设置分类；
 * */

public class LibInputActivity extends BaseWatcherActivity
{
	/**
	 * Extra key for the mode; when the extra is absent, onCreate falls back to TYPE_BORROW.
	 */
	public static final String INTENT_TYPE = "intent_type";
	public static final int TYPE_BORROW = 1;
	public static final int TYPE_RETURN = 2;
	public static final int TYPE_CATEGORY = 3;
	
	//分类列表相关
	private RelativeLayout baffleLayout;

	//输入框相关
	private int currentType;
	/**
	 * Hint for the current mode, also reused as the message when submit is pressed with empty
	 * input.
	 */
	private String hintStr = "";
	private TextView backTv = null;
	private String backText;
	/**
	 * Category preset by the caller; it is only written into the field in TYPE_CATEGORY mode.
	 */
	private String category = null;
	private EditText edt_name;
	
	//图书分类相关
	private RelativeLayout arrowLayou;
	private PopupWindow popupWindow;
	private CategoryAdapter categoryAdapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		//设置状态栏颜色
		CheckHitUtil.initSystemBar(this);

		super.onCreate(savedInstanceState);
		
		backText = getIntent().getStringExtra("back");
		currentType = getIntent().getIntExtra(INTENT_TYPE, TYPE_BORROW);
		category = getIntent().getStringExtra("category");
		setContentView(R.layout.activity_libinput);
		initView();
	}
	
	private void initView()
	{
		LayoutProportion pro = CAMApp.getInstance().getProportion();

		LayoutInflater flater = LayoutInflater.from(this);
		View view = flater.inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar1 = (ProgressBar) view
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar1);//适配6.0

		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		baffleLayout.addView(view);
		// The overlay is attached and then hidden at once, so it appears only while a request is
		// running.
		Helper.waitingOff(baffleLayout);
				
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		TextView tv = (TextView) findViewById(R.id.tv_title);
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backTv = (TextView) findViewById(R.id.reject_reason_back_tv);
		arrowLayou = (RelativeLayout) findViewById(R.id.arrowLayout);
		
		this.edt_name = (EditText) this.findViewById(R.id.edt_name);
		Button btn_submit = (Button) findViewById(R.id.btn_submit);

		Helper.setHeightAndWidth(img_back, pro.title_backH,
				pro.title_backW);
		Helper.setHeightAndWidth(btn_submit, pro.submitH,
				pro.submitW);

		titleLayout.getLayoutParams().height = pro.titleH;

		// With no "back" extra, or an empty one, the label keeps the text from the layout.
		if(!StringUtil.isEmpty(backText))
		{
			backTv.setText(backText);
		}

		
		backLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View arg0)
			{
				goback();
			}
		});
		btn_submit.setOnClickListener(new SubmitListener());
		switch (currentType)
		{
			case TYPE_BORROW:
				tv.setText("借书");
				hintStr = "请输入书号";
				edt_name.setHint(hintStr);
				// The arrow is hidden in borrow and return modes, so the category popup can only
				// be opened in category mode.
				arrowLayou.setVisibility(View.GONE);
				break;
			case TYPE_RETURN:
				tv.setText("还书");
				hintStr = "请输入书号";
				edt_name.setHint(hintStr);
				arrowLayou.setVisibility(View.GONE);
				break;
			case TYPE_CATEGORY:
				tv.setText("设置分类");
				hintStr = "请输入或选择分类";
				edt_name.setHint(hintStr);
				if(!TextUtils.isEmpty(category))
				{
					edt_name.setText(category);
					try
					{
						// Puts the cursor after the prefilled text; any exception is ignored and
						// the text stays.
						edt_name.setSelection(category.length());
					}
					catch(Exception e){}
				}
				break;
		}
		
		
		//初始化弹窗
		initPopWindow();
		
		//箭头点击事件
		arrowLayou.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The arrow toggles the popup: a tap while it shows only closes it.
				if(popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
				else
				{
					// With an empty cached list, only the overlay appears and categoryHandler
					// opens the popup once the data arrives. A download starts either way, so an
					// open list is refreshed in place.
					if(LibraryMainActivity.categoryList.size() == 0)
					{
						baffleLayout.setVisibility(View.VISIBLE);
					}
					else
					{
						showPop(arrowLayou);
					}
					(new GetCategoryTask(LibInputActivity.this, categoryHandler, null)).exe();
				}
			}
		});
	}

	/**
	 * 创建弹窗
	 * */
	private void initPopWindow()
	{
		View v = LayoutInflater.from(this).inflate(R.layout.pop_category, null);
		popupWindow = new PopupWindow(v);
		popupWindow.setWidth(DensityUtil.dip2px(this, 150));
		// Fixed 150 by 400 dp size, converted to pixels for the device.
		popupWindow.setHeight(DensityUtil.dip2px(this, 400));
		
		listView = (ListView) v.findViewById(R.id.listView);
		// The adapter starts from the shared static list; categoryHandler later replaces that
		// reference and calls updateList.
		categoryAdapter = new CategoryAdapter(this, LibraryMainActivity.categoryList, viewHandler);
		listView.setAdapter(categoryAdapter);
		listView.setDividerHeight(0);
	}

	/***
	 * 从view下面弹出listview
	 * @view 箭头按钮
	 * */
	public void showPop(View view)
	{
		Helper.hideInputMethod(LibInputActivity.this, edt_name);
		int[] p = new int[2]; //控件在屏幕上的坐标
		view.getLocationOnScreen(p);
		
		int margin = 0;
		// With margin 0 this is the arrow's own screen position. Adding the arrow's height puts
		// the popup's top at the arrow's bottom edge: an arrow at (600, 120) that is 48 px tall
		// gives a popup at (600, 168).
		final int mX = p[0] + margin; //相对于屏幕的X坐标
		final int mY = p[1] + margin; //相对于屏幕的Y坐标
		
		// Fully transparent background, set together with focus and outside touch before each
		// showing.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000)); //设置pop透明效果

		popupWindow.setFocusable(true); // 设置pop可获取焦点
		popupWindow.setOutsideTouchable(true); // 设置pop外部可点击
		popupWindow.update(); // 刷新pop状态
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, mX, mY  + view.getHeight());
	}

	/**
	 * 点击返回时的处理
	 * */
	private void goback(){
		Helper.hideInputMethod(LibInputActivity.this, edt_name);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back runs goback (hide keyboard, finish, slide animation) and still passes the event on
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			goback();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 提交按钮的点击
	 * */
	private class SubmitListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Trimmed, so input made only of spaces counts as empty and is refused with the hint.
			String inputString = edt_name.getText().toString().trim();
			if(TextUtils.isEmpty(inputString))
			{
				T.showShort(LibInputActivity.this, hintStr);
				return;
			}
			switch(currentType)
			{
				case TYPE_BORROW:
					// Operation code 0 is borrow and 1 is return; the overlay stays up until
					// submitHandler answers.
					Helper.waitingOn(baffleLayout);
					(new BookTask(LibInputActivity.this, submitHandler, null)).operate(inputString, 0, null);
					break;
				case TYPE_RETURN:
					Helper.waitingOn(baffleLayout);
					(new BookTask(LibInputActivity.this, submitHandler, null)).operate(inputString, 1, null);
					break;
				case TYPE_CATEGORY:
					// Category mode makes no request: the text goes straight back to the caller.
					Intent intent = new Intent();
					intent.putExtra("category", inputString);
					setResult(RESULT_OK, intent);
					goback();
					break;
			}
		}
	}

	/**
	 * 下载分类列表
	 * */
	private Handler categoryHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// The overlay is hidden whether the download succeeded or failed.
			baffleLayout.setVisibility(View.GONE);
			if(msg.what == 0)
			{
				// what 0 means success with the list in obj; replacing the static field also
				// changes the list LibraryMainActivity holds.
				LibraryMainActivity.categoryList = (ArrayList<String>) msg.obj;
				categoryAdapter.updateList(LibraryMainActivity.categoryList);
				
				//第一次创建完毕时显示弹窗
				if(!popupWindow.isShowing())
				{
					// Opens the popup when the tap found an empty list; if it is already open, the
					// adapter update alone refreshes it.
					showPop(arrowLayou);
				}
			}
			else
			{
				// Any other code carries a String message in obj.
				T.showLong(LibInputActivity.this, (String)msg.obj);
			}
			
			return true;
		}
	});
	
	/**
	 * 设置编辑框中的内容
	 * */
	private Handler viewHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// The popup closes even for an empty pick, and then the field keeps its current text.
			popupWindow.dismiss();
			
			String s = (String) msg.obj;
			if(!TextUtils.isEmpty(s))
			{
				edt_name.setText(s);
				try
				{
					edt_name.setSelection(s.length());
				}
				catch(Exception e)
				{
				}
			}
			return true;
		}
	});
	
	/**
	 * 提交借书、还书
	 * */
	private Handler submitHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The overlay is hidden for every result code.
			Helper.waitingOff(baffleLayout);
			switch (msg.what)
			{
				case 0:
					String msgStr = "";
					if (currentType == TYPE_BORROW)
					{
						msgStr = "借书成功";
					}
					else
					{
						msgStr = "还书成功";
					}
					// Uses the application instance rather than the activity, which finishes right
					// after.
					T.showShort(CAMApp.getInstance(), msgStr);
					// No data is attached; the caller only learns that the operation succeeded.
					setResult(RESULT_OK);
					goback();
					break;
				// Code 2 is failure; the message is shown only when obj is a String. Other codes
				// do nothing beyond hiding the overlay.
				case 2:
					if (msg.obj != null && (msg.obj instanceof String))
					{
						T.showShort(CAMApp.getInstance(), "操作失败：" + (String) msg.obj);
					}
					break;
				default:
					break;
			}
		}
	};
}
