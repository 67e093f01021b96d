/*
 * Lists the meeting room's open dates and returns the one the user picks. openDateList is static
 * and outlives this activity. When it already holds entries, onCreate shows them at once;
 * otherwise it shows the loading overlay and asks MRBookTask for the dates. listHandler stores the
 * task's answer back into the static field and fills the adapter. adapterHandler receives the
 * adapter's choice message and ends the activity with the chosen bean as its result.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meetingroom.MRConst;
import com.cyvonia.cam.android.meetingroom.adapter.OpenDateAdapter;
import com.cyvonia.cam.android.meetingroom.bean.OpenDateBean;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 会议室 设置 开放日期列表
 * 
 * 
 */
public class MRChooseOpenDateActivity extends BaseWatcherActivity {
	private LayoutProportion lp;
	private CAMApp app;
	private RelativeLayout titeLayout,baffleLayout,noDataLayout;
	private XListView listView;
	private OpenDateAdapter adapter;
	/** 开放日期列表 */
	public static ArrayList<OpenDateBean> openDateList = new ArrayList<OpenDateBean>();
	private ImageView img_back;
	private TextView tv_back;
	private String backText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_mrmanage);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		Intent it = getIntent();
		backText = it.getStringExtra("back");
		initUI();
		// On the cached path no request is sent and the overlay stays hidden; pulling down to
		// refresh still calls queryList and replaces the cache.
		if (openDateList != null && openDateList.size() != 0) {
			adapter = new OpenDateAdapter(MRChooseOpenDateActivity.this,
					openDateList, adapterHandler);
			listView.setAdapter(adapter);
			noDataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else{
			baffleLayout.setVisibility(View.VISIBLE);
			queryList();
		}
	}

	private void queryList() {
		new MRBookTask(MRChooseOpenDateActivity.this, listHandler, null)
				.getOpenDate();
	}

	/**
	 * Must run before any list data is shown, since both the cached path in onCreate and
	 * listHandler use the views found here.
	 */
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
		tv_title.setText("开放日期");
		img_back = (ImageView) findViewById(R.id.back_list_img);
		tv_back = (TextView) findViewById(R.id.tv_back);
		ImageView img = (ImageView) findViewById(R.id.leavehistory_list_none_img);
		// The empty-state image is square at two and a half title heights, so a titleH of 96 gives
		// 240 by 240.
		Helper.setHeightAndWidth(img, lp.titleH * 5 / 2, lp.titleH * 5 / 2);
		if (!TextUtils.isEmpty(backText)) {
			tv_back.setText(backText);
		}
		listView = (XListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {
				queryList();
			}

			public void onLoadMore() {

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
	 * The title back area, the back key and a date choice all exit through here, so each closes
	 * with the same slide-right animation.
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
			if (msg.what == 0) {
				// The task passes the list itself in obj rather than in a bundle; a null or empty
				// list falls through to the empty view below.
				openDateList = (ArrayList<OpenDateBean>) msg.obj;
				// The adapter is still null only on the first load, after onCreate found no cache;
				// otherwise the existing adapter is given the new list.
				if (adapter == null) {
					adapter = new OpenDateAdapter(MRChooseOpenDateActivity.this,
							openDateList, adapterHandler);
					listView.setAdapter(adapter);
				} else {
					adapter.setList(openDateList);
				}
				listView.setPullLoadEnable(false);// 现在没有更多
				if (openDateList != null && openDateList.size() != 0) {
					noDataLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			} else {
				// On failure obj is read as an optional message string; the cached list stays on
				// screen unless it is empty.
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					T.showShort(MRChooseOpenDateActivity.this, result);
				}
				if (openDateList == null || openDateList.size() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
			return true;
		}
	});

	/**
	 * 适配器Handler
	 * 
	 * 
	 */
	private Handler adapterHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			// The adapter sends MSG_CHOOSE when a date is chosen; any other message is consumed and
			// ignored.
			if (msg.what == MRConst.MSG_CHOOSE) {
				Intent it = new Intent();
				OpenDateBean bean = (OpenDateBean) msg.obj;
				// The chosen bean is returned under the opendate key with RESULT_OK, then goback
				// closes the screen.
				it.putExtra("opendate", bean);
				setResult(RESULT_OK, it);
				goback();
			}
			return true;
		}
	});
}
