/*
 * Lets the user pick EipFunction entries from a searchable, pull-to-refresh list and returns the
 * picks to the caller. onCreate reads earlier picks from the intent extra "list", builds the
 * views, shows a cover layer and starts a query. queryHandler gets the reply, checks items whose
 * id is already picked, and fills dataList, which SelectEipTypeAdapter renders. The adapter calls
 * addData and removeData as rows are tapped, so selectData and each item's isSelected flag stay in
 * step across the two classes. Confirm returns selectData under "list" with RESULT_OK, and back
 * closes with no result.
 */
package com.cyvonia.cam.android.hasdealt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.view.widget.FormSearchView;
import com.cyvonia.cam.android.hasdealt.adapter.SelectEipTypeAdapter;
import com.cyvonia.cam.android.hasdealt.bean.EipFunction;
import com.cyvonia.cam.android.hasdealt.task.QueryEipTypeListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class SelectEipTypeActivty extends BaseWatcherActivity {
	private RelativeLayout titleLay = null;
	private XListView listView;
	private RelativeLayout baffleLayer = null;
	private RelativeLayout nodataLay = null;
	private LinearLayout body = null;
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private ImageView noDataImg = null;
	private TextView titleTv = null;
	private LayoutProportion lp;
	private ProgressBar progressBar;
	private CAMApp app;
	private TextView cancelTv;
	private String backStr;
	public String titleStr;
	public ArrayList<Staff> staffs = new ArrayList<Staff>();
	private SelectEipTypeAdapter adapter;
	private FormSearchView searchView;
	/**
	 * Picked entries. They are seeded from the intent, matched to loaded items by id, and returned
	 * on confirm.
	 */
	public ArrayList<EipFunction> selectData;
	/**
	 * Full loaded list, shared by reference with the adapter. filter never changes it, so clearing
	 * the search shows it again.
	 */
	private ArrayList<EipFunction> dataList = new ArrayList<EipFunction>();
	private RelativeLayout confirmBtn;
	/**
	 * Set by pull-to-refresh so the next reply replaces dataList instead of appending to it.
	 */
	private boolean isRefresh = false;
	/**
	 * Cap on picks checked by addData; -1 would turn the cap off.
	 */
	private int limitSize = 20;
	private RelativeLayout bottomLay;
	private TextView bottomTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_eip_type_list);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		backStr = getIntent().getStringExtra("back");
		selectData = (ArrayList<EipFunction>) getIntent()
				.getSerializableExtra("list");
		// A null extra becomes an empty list so the size checks in initView and setBottomTv can
		// run.
		if(selectData == null){
			selectData = new ArrayList<EipFunction>();
		}
		// initView must run first. It adds the search box to body before initListView adds the
		// list below it, and the later init steps use the views it finds.
		initView();
		initListView();
		initParam();
		initEvent();
		setBottomTv();
		// The cover layer stays until queryHandler handles the first reply.
		baffleLayer.setVisibility(View.VISIBLE);
		query();
	}
	private void initEvent() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("list",selectData);
				setResult(RESULT_OK,intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the flag on every loaded item and empties selectData, so the counter
				// reads zero and the rows redraw unchecked.
				for (int i = 0; i < dataList.size(); i++) {
					dataList.get(i).isSelected = false;
				}
				selectData.clear();
				cancelTv.setVisibility(View.GONE);
				setBottomTv();
				adapter.notifyDataSetChanged();
			}
		});
		// Search runs on the keyboard search key, the search icon and the box's own listener. The
		// delete icon clears the text and shows the full list.
		searchView.setClick(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					filter(searchView.getText());
					return true;
				}
				return false;
			}
		});
		searchView.setSearchClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filter(searchView.getText());
			}
		});
		searchView.setDelClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchView.hideInputMethod();
				searchView.setText("");
				filter("");
			}
		});
		searchView.setOnSearchListener(new FormSearchView.OnSearchListener() {
			@Override
			public void onSearch(String text) {
				filter(text);
			}
		});
	}
	/**
	 * Returns false without adding when the cap is reached, so the adapter leaves the row
	 * unchecked. With limitSize 20 and 20 picks, the 21st tap only shows a toast naming the limit.
	 */
	public boolean addData(EipFunction EipFunction){
		if(limitSize != -1){
			if(selectData.size() < limitSize){
				selectData.add(EipFunction);
				cancelTv.setVisibility(View.VISIBLE);
				setBottomTv();
			}else{
				T.show(this, "最多只能选择"+limitSize+"条记录");
				return false;
			}
		}else{
			selectData.add(EipFunction);
			cancelTv.setVisibility(View.VISIBLE);
			setBottomTv();
		}
		return true;
	}
	/**
	 * Removes the first pick with the same id, because a pick from the intent can be a different
	 * object from the tapped item. The cancel link hides once nothing is picked.
	 */
	public void removeData(EipFunction EipFunction){
		for (int i = 0; i < selectData.size(); i++) {
			if(selectData.get(i).id.equals(EipFunction.id)){
				selectData.remove(i);
				break;
			}
		}
		if(selectData.size() <= 0){
			cancelTv.setVisibility(View.GONE);
		}
		setBottomTv();
	}
	public void setBottomTv(){
		bottomTv.setText("共选择了" + selectData.size() + "条");
		bottomLay.setVisibility(View.VISIBLE);
	}
	private void initListView() {
		listView = new XListView(this);
		body.addView(listView,Helper.fillparent);
		listView.setDivider(getResources().getDrawable(R.drawable.divider_bg));
		listView.setDividerHeight(1);
		// Pull-to-refresh reloads the list. Load-more is switched off below, so onLoadMore stays
		// empty.
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				query();
			}
			@Override
			public void onLoadMore() {
			}
		});
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		// The adapter gets the same dataList object, so addAll in queryHandler shows up after
		// notifyDataSetChanged.
		adapter = new SelectEipTypeAdapter(this, dataList);
		listView.setAdapter(adapter);
	}
	/**
	 * Sizes the bars from the app's layout proportions. The empty-state image is a square 1.5
	 * title heights wide, so titleH 80 gives 120 by 120. The title is capped at 65% of the layout
	 * width.
	 */
	private void initParam(){
		titleLay.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
		bottomLay.getLayoutParams().height = lp.bottomH;
		Helper.setHeightAndWidth(noDataImg, lp.titleH * 3 / 2, lp.titleH * 3 / 2);
		titleTv.setMaxWidth((int) (lp.layoutW * 0.65));
	}
	private void initView() {
		titleLay = (RelativeLayout) findViewById(R.id.eip_type_title_layout);
		body = (LinearLayout) findViewById(R.id.eip_type_body);
		bottomLay = (RelativeLayout) findViewById(R.id.eip_type_bottom_lay);
		confirmBtn = (RelativeLayout) findViewById(R.id.eip_type_confirm_lay);
		baffleLayer = (RelativeLayout) findViewById(R.id.eip_type_baffle_layer);
		nodataLay = (RelativeLayout) findViewById(R.id.eip_type_list_none_layout);
		backLayout = (RelativeLayout) findViewById(R.id.eip_type_back_layout);
		backIcon = (ImageView) findViewById(R.id.eip_type_back_icon);
		noDataImg = (ImageView) findViewById(R.id.eip_type_list_none_img);
		titleTv = (TextView) findViewById(R.id.eip_type_title);
		TextView tv2 = (TextView) findViewById(R.id.eip_type_back_text);
		cancelTv = (TextView) findViewById(R.id.eip_type_cancel_btn);
		bottomTv = (TextView) findViewById(R.id.eip_type_bottom_tv);
		progressBar = (ProgressBar) findViewById(R.id.basedata_baffle_progress);
		Helper.setProgressFor6(progressBar);
		searchView = new FormSearchView(this, "请输入事项类别", true);
		body.addView(searchView);
		if (!StringUtil.isEmpty(backStr)) {
			tv2.setText(backStr);
		} else {
			tv2.setText("返回");
		}
		if(selectData.size() > 0){
			cancelTv.setVisibility(View.VISIBLE);
		}
		if(!StringUtil.isEmpty(titleStr)){
			titleTv.setText(titleStr);
		}
	}
	private void query() {
		// Replies arrive on queryHandler: what 0 carries the list, 1 an error text.
		new QueryEipTypeListTask(this, queryHandler, null).query();
	}
	/**
	 * what 101 is handled like 1. After any message, the empty view follows the size of dataList
	 * and the cover layer is hidden.
	 */
	Handler queryHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// On refresh, the old rows are dropped only when the new list arrives, so the list
				// stays filled while loading.
				if (isRefresh) {
					listView.stopRefresh();
					dataList.clear();
					isRefresh = false;
				}
				ArrayList<EipFunction> list = (ArrayList<EipFunction>) msg.obj;
				if (list != null && list.size() > 0) {
					// setSelected runs before addAll so restored picks appear checked.
					setSelected(list);
					dataList.addAll(list);
				}
				adapter.notifyDataSetChanged();
				break;
			case 1:
			case 101:
				if (isRefresh) {
					listView.stopRefresh();
					isRefresh = false;
				}
				T.show(SelectEipTypeActivty.this, (String) msg.obj);
				break;
			default:
				break;
			}
			if (dataList.size() <= 0) {
				nodataLay.setVisibility(View.VISIBLE);
			} else
				nodataLay.setVisibility(View.GONE);
			baffleLayer.setVisibility(View.GONE);
			super.handleMessage(msg);
		};
	};
	/**
	 * Marks each item in the new list whose id matches a pick, stopping at the first match per
	 * pick. For example, picks A and C with a list of A, B, C check A and C and leave B.
	 */
	private void setSelected(ArrayList<EipFunction> list) {
		if(selectData.size() <= 0){
			return;
		}
		for (int i = 0; i < selectData.size(); i++) {
			EipFunction eipFunction = selectData.get(i);
			for (int j = 0; j < list.size(); j++) {
				EipFunction func = list.get(j);
				if(eipFunction.id.equals(func.id)){
					func.isSelected = true;
					break;
				}
			}
		}
	}
	/**
	 * Keeps entries whose non-empty name contains the key, using case-sensitive String.contains,
	 * and hands that new list to the adapter while dataList stays whole. The filtered list holds
	 * the same objects, so checks made while filtering remain after the search is cleared.
	 */
	private void filter(String staffKey) {
		ArrayList<EipFunction> filterData = new ArrayList<EipFunction>();
		if (!StringUtil.isEmpty(staffKey)) {
			for (EipFunction EipFunction : dataList) {
				if (!StringUtil.isEmpty(EipFunction.name)
						&& EipFunction.name.contains(staffKey)) {
					filterData.add(EipFunction);
				}
			}
			adapter.updateList(filterData);
		} else {
			adapter.updateList(dataList);
		}
	}
}
