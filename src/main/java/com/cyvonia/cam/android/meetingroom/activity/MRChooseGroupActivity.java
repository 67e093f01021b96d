/*
 * Shows a single-choice list for the meeting-room screens and returns the picked entry to the
 * caller. The choose_function extra selects the mode: 0 for groups, 1 for price modes and 2 for
 * discounts. The mode decides the title, the task queryList starts, the bundle keys listHandler
 * reads and the extra the click listener returns. initUI must run before queryList, because
 * listHandler uses baffleLayout, listView and noDataLayout when the task answers. The fields list
 * and basechooselist keep the last successful result, which the click listener and the error
 * branch read again.
 */
package com.cyvonia.cam.android.meetingroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meetingroom.adapter.GroupAdapter;
import com.cyvonia.cam.android.meetingroom.bean.BaseChooseBean;
import com.cyvonia.cam.android.meetingroom.task.GetBaseChooseTask;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会议室 分组计价方式 列表
 * 
 * 
 */
public class MRChooseGroupActivity extends BaseWatcherActivity{
	private LayoutProportion lp;
	private CAMApp app;
	private RelativeLayout titeLayout,baffleLayout,noDataLayout;
	private XListView listView;
	private GroupAdapter adapter;
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Filled only in modes 1 and 2 and read by index alongside list, so a row's bean is the
	 * element at the same index as its displayed name.
	 */
	private ArrayList<BaseChooseBean> basechooselist=new ArrayList<BaseChooseBean>();
	private ImageView img_back;
	private TextView tv_back;
	private String backText;
	/**
	 * Defaults to 0 when the extra is absent; any value other than 0, 1 or 2 loads nothing and
	 * leaves the title unset.
	 */
	private int function;//选择的功能

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_mrmanage);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		Intent it = getIntent();
		backText = it.getStringExtra("back");
		function=it.getIntExtra("choose_function", 0);
		initUI();
		// The loading overlay is shown before the request, and listHandler hides it first thing
		// whatever the result.
		baffleLayout.setVisibility(View.VISIBLE);
		queryList();
	}
	//根据不同功能，查询不同数据
	private void queryList(){
		switch (function) {
		case 0:
			new MRBookTask(MRChooseGroupActivity.this, listHandler, null)
					.getGroup();
			break;
		case 1:
			// Both base-choice modes use the same task class, with the trailing 1 or 2 matching
			// the mode; the reply arrives in listHandler.
			new GetBaseChooseTask(this, listHandler,null,1).getPriceMode();
			break;
		case 2:
			new GetBaseChooseTask(this, listHandler,null,2).getDiscount();
			break;
		default:
			break;
		}
		
	}
	private void initUI() {
		View v=LayoutInflater.from(this).inflate(R.layout.baffle_plate,null);
		ProgressBar progressBar1=(ProgressBar)v.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar1);
		baffleLayout=(RelativeLayout)findViewById(R.id.baffleLayout);
		noDataLayout=(RelativeLayout)findViewById(R.id.nodataLayout);
		baffleLayout.addView(v);
		Helper.waitingOff(baffleLayout);
		View searchLayout = findViewById(R.id.searchLayout);
		searchLayout.setVisibility(View.GONE);
		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		RelativeLayout back_lay=(RelativeLayout)findViewById(R.id.back_lay);
		back_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		switch (function) {
		case 0:
			tv_title.setText("分组");
			break;
		case 1:
			tv_title.setText("计价方式");
			break;
		case 2:
			tv_title.setText("折扣");
			break;
		default:
			break;
		}
		img_back = (ImageView) findViewById(R.id.back_list_img);
		tv_back = (TextView) findViewById(R.id.tv_back);
		ImageView img = (ImageView) findViewById(R.id.leavehistory_list_none_img);
		// The empty-state image is square at two and a half title heights, so a titleH of 96 gives
		// 96*5/2 = 240 by 240.
		Helper.setHeightAndWidth(img, lp.titleH * 5 / 2, lp.titleH * 5 / 2);
		if (!TextUtils.isEmpty(backText)) {
			tv_back.setText(backText);
		}
		listView = (XListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			// Pull-to-refresh repeats the query for the current mode; load-more is switched off,
			// so onLoadMore has nothing to do.
			public void onRefresh() {
				queryList();
			}

			public void onLoadMore() {

			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				switch (function) {
				case 0:
					// position-1 turns the clicked row into a data index, so row 1 returns element
					// 0; the group mode returns the plain string.
					intent.putExtra("group", list.get(position-1));
					CAMLog.d("MyDebug", "选中："+list.get(position-1));
					break;
				case 1:
				case 2:
					// Modes 1 and 2 display names from list but return the bean at the same index
					// from basechooselist, so both lists must arrive in the same order.
					intent.putExtra("basechoose", (Serializable) basechooselist.get(position-1));
					CAMLog.d("MyDebug", "选中："+basechooselist.get(position-1).name);
					break;
				default:
					break;
				}
				// RESULT_OK is set even for an unknown mode, in which case the intent carries no
				// extra.
				setResult(RESULT_OK, intent);
				goback();
			}
		});
		titeLayout.getLayoutParams().height = lp.titleH;
		img_back.getLayoutParams().height = lp.title_backH;
		img_back.getLayoutParams().width = lp.title_backW;
		LinearLayout addLayout = (LinearLayout) this
				.findViewById(R.id.addLayout);
		addLayout.setVisibility(View.GONE);
	}

	/**
	 * Both the title back area and the hardware back key come through here, so they close with the
	 * same slide-right animation.
	 */
	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler listHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			// A what of 0 means success with the lists in the message bundle; any other value is a
			// failure whose obj may hold a message string.
			if (msg.what == 0) {
				Bundle data = msg.getData();
				switch (function) {
				case 0:
					list = data
							.getStringArrayList("grouplist");
					break;
				case 1:
				case 2:
					list = data
							.getStringArrayList("name_list");
					basechooselist=(ArrayList<BaseChooseBean>)data.getSerializable("list");
					break;
				default:
					break;
				}
				
				if (adapter == null) {
					adapter = new GroupAdapter(MRChooseGroupActivity.this,
							list);
					listView.setAdapter(adapter);
				} else {
					// Later refreshes reuse the existing adapter and only swap in the new list.
					adapter.setList(list);
				}
				listView.setPullLoadEnable(false);// 现在没有更多
				if (list != null && list.size() != 0) {
					noDataLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			} else {
				// The empty view is shown only if no rows were loaded earlier for this mode, so a
				// failed refresh keeps the existing rows on screen; an unknown mode never shows
				// it.
				boolean flag=true;
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					T.showShort(MRChooseGroupActivity.this, result);
				}
				switch (function) {
				case 0:
					if(list!=null&&list.size()!=0){
						flag=false;
					}
					break;
				case 1:
				case 2:
					if(basechooselist!=null&&basechooselist.size()!=0){
						flag=false;
					}
					break;
				default:
					flag=false;
					break;
				}
				if (flag) {
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
			return true;
		}
	});
}
