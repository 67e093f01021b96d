/*
 * Lists customers in pages of 20, lets the user search by keyword, and returns the chosen
 * CustomerBean to the calling activity. Every fetch goes through getList, which starts a
 * GetCusCheckTask whose reply reaches handler; the shared isReFresh flag, set before each request,
 * tells handler whether to replace the list or append to it. Pull-to-refresh, the clear button and
 * an IME search restart from index 0, while load-more asks from the current list size. A tapped
 * row reaches adapterHandler, which returns the customer under EXTRA_DATA with RESULT_OK and
 * closes the screen through goback.
 */
package com.cyvonia.cam.android.customercheck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customercheck.adapter.CustomerCheckAdapter;
import com.cyvonia.cam.android.customercheck.task.GetCusCheckTask;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class ChooseCustomerActivity extends BaseWatcherActivity {
    public static final String EXTRA_DATA = "extra_data";
    
	private LayoutProportion lp;
	private RelativeLayout baffleLayout,noDataLayout;
	private XListView listView;
	private CustomerCheckAdapter adapter;
	private ArrayList<CustomerBean> list = new ArrayList<CustomerBean>();
	private EditText searchEdt;
    private ImageView deleteImg,searchImg;
    /**
     * True when the next reply should replace the list rather than append to it; every later
     * caller of getList sets it first, and the first load in onCreate relies on this initial true.
     */
    private boolean isReFresh = true;
    private String backText;
    
	/**
	 * Both pull indicators are stopped whatever the outcome, so a failed request does not leave
	 * them running.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			// On success a refresh clears the old rows first, so a search result replaces the
			// previous list while a load-more page is added after it.
			if (msg.what == 0) {
				if (isReFresh) {
					list.clear();
				}
				ArrayList<CustomerBean> list1 = (ArrayList<CustomerBean>) msg.obj;
				list.addAll(list1);
				adapter.notifyDataSetChanged();
				// Load-more is enabled only while the reply's hasmore flag is true; a reply
				// without the flag disables it.
				boolean isEnd = msg.getData().getBoolean("hasmore", false);
				listView.setPullLoadEnable(isEnd);
			} else {
			    // A failed refresh also empties the list, so the no-data view shows instead of
			    // rows from an earlier keyword; a failed load-more keeps the rows already shown.
			    if(isReFresh){
			        list.clear();
			    }
			    T.showShort(ChooseCustomerActivity.this,msg.obj.toString());
			}
			
			if(list.size() == 0){
			    listView.setVisibility(View.GONE);
			    noDataLayout.setVisibility(View.VISIBLE);
			}else{
			    listView.setVisibility(View.VISIBLE);
			    noDataLayout.setVisibility(View.GONE);
			}

			return true;
		}

	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_mslist);
		lp = CAMApp.getInstance().getProportion();
        backText = this.getIntent().getStringExtra("back");
		initUI();
		getList(true, null, 0);
	}
	
	/**
	 * isWaiting shows the full-screen overlay for the first load, the clear button and searches,
	 * while the pull gestures pass false; keyWord may be null for the unfiltered list, and the
	 * page size is fixed at 20.
	 */
	private void getList(boolean isWaiting,String keyWord,int startIndex){
		if(isWaiting){
			baffleLayout.setVisibility(View.VISIBLE);
		}
        GetCusCheckTask task = new GetCusCheckTask(this, handler, null);
        task.getList(keyWord, 20, startIndex);
	}
	

	private void initUI() {
		View v = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar pBar = (ProgressBar) v.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(pBar);
		
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("选择关联客户");

		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		noDataLayout = (RelativeLayout)findViewById(R.id.nodataLayout);
		baffleLayout.addView(v);
		Helper.waitingOff(baffleLayout);

		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		RelativeLayout backlay = (RelativeLayout) findViewById(R.id.back_lay);
		backlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goback();
			}
		});
		ImageView backImg = (ImageView) findViewById(R.id.back_list_img);
		
		TextView backText1 = (TextView) findViewById(R.id.tv_back);
		ImageView nodeataImg = (ImageView)findViewById(R.id.leavehistory_list_none_img);
		Helper.setHeightAndWidth(nodeataImg, lp.titleH * 5 / 2, lp.titleH * 5 / 2);
		if (!TextUtils.isEmpty(backText)) {
			backText1.setText(backText);
		}

		listView = (XListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				isReFresh = true;
				// Refresh keeps the current search text, so a filtered list is reloaded from the
				// start under the same filter.
				getList(false, searchEdt.getText().toString(), 0);
			}
			
			@Override
			public void onLoadMore() {
				isReFresh = false;
				// The next page starts at the number of rows already held, e.g. after two pages of
				// 20 it asks from start index 40.
				getList(false, searchEdt.getText().toString(), list.size());
			}
		});
		findViewById(R.id.img_add).setVisibility(View.GONE);
		titleLayout.getLayoutParams().height = lp.titleH;
		backImg.getLayoutParams().height = lp.title_backH;
		backImg.getLayoutParams().width = lp.title_backW;
		
		searchEdt = (EditText) findViewById(R.id.edt_search);
		deleteImg = (ImageView) findViewById(R.id.img_delete);
		searchImg = (ImageView) findViewById(R.id.img_search);
		deleteImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text also reloads the unfiltered list from index 0 with the overlay
				// shown.
				searchEdt.setText("");
				isReFresh = true;
				getList(true, null, 0);
			}
		});
		findViewById(R.id.searchLayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						searchEdt.requestFocus();
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								Helper.showInputMethod(ChooseCustomerActivity.this,
										searchEdt);
							}
						}, 500);
					}
				});
		searchEdt.setHint("搜索关联客户");
		searchEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus the search icon is pinned to the left and the field placed
				// right of it, replacing the layout's own positions; losing focus does not restore
				// them.
				if (hasFocus) {
					RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
					layoutParams1.setMargins(10, 0, 0, 0);
					searchImg.setLayoutParams(layoutParams1);

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.RIGHT_OF,
							R.id.img_search);
					layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					searchEdt.setLayoutParams(layoutParams);
				}
				searchEdt.setSingleLine();
			}

		});
		searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String txt = searchEdt.getText().toString().trim();
					// A blank or whitespace-only query is refused with a toast and sends no
					// request; the delete button is hidden as well.
					if (TextUtils.isEmpty(txt)) {
						T.showShort(ChooseCustomerActivity.this, "请输入搜索内容");
						deleteImg.setVisibility(View.GONE);
						return true;
					}
					
					isReFresh = true;
					getList(true, txt, 0);
					Helper.hideInputMethod(ChooseCustomerActivity.this, searchEdt);
					return true;
				}
				// Returning false leaves every action other than search to the default editor
				// handling.
				return false;
			}
		});
		searchEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString().trim();
				// The clear button is shown only while the trimmed text is non-empty.
				if (TextUtils.isEmpty(str)) {
					deleteImg.setVisibility(View.GONE);
				} else {
					deleteImg.setVisibility(View.VISIBLE);
				}

			}
		});

		adapter = new CustomerCheckAdapter(this, list, adapterHandler);
		listView.setAdapter(adapter);

	}

	/**
	 * Rows post the chosen CustomerBean as msg.obj; the result is set before goback so the caller
	 * receives it when this activity finishes.
	 */
	private Handler adapterHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
		      CustomerBean customer = (CustomerBean) msg.obj;
		      Intent intent = new Intent();
		      intent.putExtra(EXTRA_DATA, customer);
		      setResult(RESULT_OK, intent);
		      goback();
			return true;
		}

	});

    private void goback() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key uses goback for the same exit animation as the on-screen back
        // area.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
