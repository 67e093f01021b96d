/*
 * Shows a pull-to-refresh list of HasDealtBean items for the function passed in the intent,
 * filtered either by a condition-driven FilterPopupWindow, when functionBean.conditions is
 * non-null, or by the FilterListPopWindow otherwise. onCreate reads the extras, builds the views,
 * builds one of the two popups and loads the first page. Every load goes through queryList, whose
 * task posts its result to handler. isReFresh decides whether that result replaces or extends
 * list. Popups report back through newfilterHandler or filterHandler, and picker screens return
 * through onActivityResult, which feeds the popups or the adapter.
 */
package com.cyvonia.cam.android.customform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.adapter.FilterListAdapter;
import com.cyvonia.cam.android.customform.bean.BaseDataBean;
import com.cyvonia.cam.android.customform.task.GetUncustomFormListTask;
import com.cyvonia.cam.android.customform.view.FilterListPopWindow;
import com.cyvonia.cam.android.customform.view.widget.FilterPopupWindow;
import com.cyvonia.cam.android.customform.view.widget.FormBaseDataRowView;
import com.cyvonia.cam.android.hasdealt.bean.EipFunction;
import com.cyvonia.cam.android.hasdealt.bean.HasDealtBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.choosemember.bean.SelectDept;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class FilterListActivity extends BaseWatcherFragmentActivity {

	/**
	 * Screen-derived sizes from the app, used in initView to scale the title bar, icons and
	 * empty-state image.
	 */
	private LayoutProportion lp;
	private View topLine;
	private XListView listView;
	private RelativeLayout baffleLayout;
	private LayoutInflater inflater;
	private FilterListPopWindow popupWindow;
	private FilterListAdapter adapter;
	/**
	 * Backing list shared with the adapter; only handler fills or clears it, then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<HasDealtBean> list = new ArrayList<>();
	/**
	 * True means the next query starts at offset 0 and its result replaces list; false means it
	 * starts at list.size() and appends.
	 */
	private boolean isReFresh = true;
	private RelativeLayout noneLay;
	/**
	 * Request codes matched in onActivityResult to route picker results into the legacy popup.
	 */
	public final static int SELECT_TYPE = 0;// 选择类型
	public final static int SELECT_STAFF = 1;// 选择人员
	public final static int SELECT_DEPT = 3;// 选择部门
	private String backStr;
	private ArrayList<EipFunction> typeList = new ArrayList<>();
	private ArrayList<Staff> staffs = new ArrayList<>();
	private ArrayList<SelectDept> depts = new ArrayList<>();
	public final static int SELECT_CCS = 5;// 选择抄送人
	/**
	 * -1 means no time bound; the reset message in filterHandler puts both back to -1.
	 */
	private long startTime = -1;
	private long endTime = -1;
	public String number;
	private String content;
	private ArrayList<Staff> ccs = new ArrayList<>();
	private FunctionBean functionBean;
	private  FilterPopupWindow filterPopupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_has_dealt);

		lp = CAMApp.getInstance().getProportion();
		// Optional label for the back button; initView falls back to a default text when it is
		// empty.
		this.backStr = getIntent().getStringExtra("back");
		functionBean = (FunctionBean) getIntent().getSerializableExtra("function");
		inflater = LayoutInflater.from(this);
		// initView and initFilter must run before queryList, which needs baffleLayout, listView
		// and, on the condition path, filterPopupWindow.
		initView();
		initFilter();
		queryList(true);
	}
	
	private void initDefaultTime() {
		if(!functionBean.functionid.equals("formyapproval")){
			endTime = System.currentTimeMillis();
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_YEAR, -29);
			startTime = c.getTimeInMillis();
			popupWindow.setDefaultTime(startTime, endTime);
		}
	}
	
	/**
	 * Any message from FilterPopupWindow triggers a reload from offset 0; queryList reads the
	 * filter values directly from filterPopupWindow.getValue().
	 */
	private Handler newfilterHandler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			isReFresh = true;
			queryList(true);
		}
	};
	
	/**
	 * Builds only one of the two popups, so later code must test functionBean.conditions the same
	 * way before using either field.
	 */
	private void initFilter() {
		if(functionBean.conditions != null){
			filterPopupWindow = new FilterPopupWindow(this,functionBean.conditions,newfilterHandler);
			filterPopupWindow.setAnimationStyle(R.style.popviewRight);
		}else {
			popupWindow = new FilterListPopWindow(this, filterHandler);
			popupWindow.setAnimationStyle(R.style.popviewRight);
			popupWindow.setTouchable(true);
			popupWindow.setViewByFunId(functionBean.functionid);
			popupWindow.setData(typeList, staffs, depts, startTime, endTime, number, content, ccs);
		}
	}

	/**
	 * The four lists are always cleared first, so a message other than 101 or 102 empties them but
	 * keeps the times, number and content. 101 copies the popup's current selections; 102 resets
	 * the scalar fields.
	 */
	private Handler filterHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			typeList.clear();
			staffs.clear();
			depts.clear();
			ccs.clear();
			if(msg.what == 101){
				typeList.addAll(popupWindow.typeList);
				staffs.addAll(popupWindow.staffs);
				depts.addAll(popupWindow.depts);
				startTime = popupWindow.startTime;
				endTime = popupWindow.endTime;
				number = popupWindow.number;
				content = popupWindow.content;
				ccs.addAll(popupWindow.ccs);
			}else if(msg.what == 102){
				startTime = -1;
				endTime = -1;
				number = null;
				content = null;
			}
			isReFresh = true;
			queryList(true);
			return true;
		}
	});

	/**
	 * Example: with 20 items loaded, load-more sends skipCount 20, while any refresh sends 0. The
	 * task reports back to handler either way.
	 */
	private void queryList(boolean isShowBaffle) {
		if (isShowBaffle) {
			baffleLayout.setVisibility(View.VISIBLE);
		}
		int skipCount = list.size();
		if (isReFresh) {
			skipCount = 0;
		}
		GetUncustomFormListTask getUncustomFormListTask = new GetUncustomFormListTask(FilterListActivity.this, handler, null);
		if(functionBean.conditions != null){
			getUncustomFormListTask.query(functionBean.functionid, filterPopupWindow.getValue(), skipCount);
		}else {
			getUncustomFormListTask.query(this.functionBean.functionid, typeList, staffs, depts, startTime, endTime, number, 
					content, ccs, skipCount);
		}
	}

	/**
	 * Any result hides the overlay and stops both pull indicators. what 0 carries the page in obj
	 * plus a "hasmore" flag; any other what carries a text shown as a toast.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(View.GONE);
			listView.stopLoadMore();
			listView.stopRefresh();
			if (msg.what == 0) {
				ArrayList<HasDealtBean> dat = (ArrayList<HasDealtBean>) msg.obj;
				// Clearing only on refresh is what makes load-more append instead of replace.
				if (isReFresh) {
					list.clear();
				}
				list.addAll(dat);
				adapter.notifyDataSetChanged();
				// A missing "hasmore" flag counts as false and disables load-more.
				listView.setPullLoadEnable(msg.getData().getBoolean("hasmore",
						false));
				if (list.size() == 0) {
					listView.setVisibility(View.GONE);
					noneLay.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					noneLay.setVisibility(View.GONE);
				}
			} else {
				// A failed refresh shows the empty view even if older items are still in list; a
				// failed load-more keeps the list visible when it has items.
				if (isReFresh) {
					listView.setVisibility(View.GONE);
					noneLay.setVisibility(View.VISIBLE);
				} else {
					if (list.size() == 0) {
						listView.setVisibility(View.GONE);
						noneLay.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						noneLay.setVisibility(View.GONE);
					}
				}
				T.showShort(FilterListActivity.this, msg.obj.toString());
			}
			return true;
		}
	});
	
	private void initView() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.has_dealt_title_layout);
		RelativeLayout topScreenLay = (RelativeLayout)findViewById(R.id.has_dealt_top_screen_lay);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.has_dealt_back_layout);
		ImageView backIcon = (ImageView) findViewById(R.id.has_dealt_back_icon);
		TextView backText = (TextView) findViewById(R.id.has_dealt_back_text);
		TextView title = (TextView) findViewById(R.id.has_dealt_title);
		RelativeLayout bodyLay = (RelativeLayout)findViewById(R.id.has_dealt_body);
		noneLay = (RelativeLayout) findViewById(R.id.has_dealt_none_layout);
		ImageView topScreeIcon = (ImageView)findViewById(R.id.has_dealt_top_screen_icon);
		ImageView noneImg = (ImageView) findViewById(R.id.none_img);
		topLine = findViewById(R.id.has_dealt_list_top_line);
		
		// Square image of 2.5 title heights, e.g. titleH 100 gives 250.
		Helper.setHeightAndWidth(noneImg,lp.titleH*5/2,lp.titleH*5/2);
		// Square icon scaled to screen height, e.g. screenH 2000 gives (int)56.77 = 56.
		Helper.setHeightAndWidth(topScreeIcon,(int)(lp.screenH*0.028387096f),(int)(lp.screenH*0.028387096f));
		
		// Loading overlay added on top of the body and kept hidden until queryList or baffHandler
		// shows it.
		baffleLayout = (RelativeLayout) inflater.inflate(R.layout.baffle_plate,null);

		ProgressBar progressBar = (ProgressBar) baffleLayout.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);

		bodyLay.addView(baffleLayout);
		baffleLayout.setVisibility(View.GONE);

		if (!StringUtil.isEmpty(backStr)){
			backText.setText(backStr);
		}else{
			backStr = "返回";
			backText.setText("返回");
		}
		title.setText(functionBean.getName());
		
		// Visibility is changed only on the condition path, where an empty condition list hides
		// the filter button; otherwise the layout's own setting stays.
		if(functionBean.conditions!= null){// 新条件，不适用旧的筛选
			if(functionBean.conditions.size()>0){
				topScreenLay.setVisibility(View.VISIBLE);
			}else {
				topScreenLay.setVisibility(View.GONE);
			}
		}
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		topScreenLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button toggles whichever popup initFilter built, opening it just under
				// topLine.
				if(functionBean.conditions!= null){// 新条件，不适用旧的筛选
					if(filterPopupWindow.isShowing()){
						filterPopupWindow.dismiss();
					}else {
						filterPopupWindow.setFocusable(true);// 设置允许在外点击消失
						filterPopupWindow.showAsDropDown(topLine);
						filterPopupWindow.update();
					}
				}else {
					if(popupWindow.isShowing()){
						popupWindow.dismiss();
					}else {
						popupWindow.setFocusable(true);// 设置允许在外点击消失
						popupWindow.showAsDropDown(topLine);
						// Pushes the activity's currently applied filter values into the popup
						// each time it opens.
						popupWindow.setData(typeList, staffs, depts, startTime, endTime, number, content, ccs);
						popupWindow.update();
					}
				}
			}
		});

		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;

		listView = (XListView) findViewById(R.id.listView);
		// Pull-down restarts from offset 0 and load-more appends; neither shows the full-screen
		// overlay.
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				isReFresh = true;
				queryList(false);
			}

			@Override
			public void onLoadMore() {
				isReFresh = false;
				queryList(false);
			}
		});
		// Tapping the empty view retries a full reload with the overlay.
		noneLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isReFresh = true;
				queryList(true);
			}
		});
		
		// baffHandler lets the adapter show or hide the loading overlay itself.
		adapter = new FilterListAdapter(this, list, new AdapterListener(),baffHandler);
		listView.setAdapter(adapter);
	}

	/**
	 * what 0 shows the overlay, 1 hides it, and any other value is ignored.
	 */
	private Handler baffHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				baffleLayout.setVisibility(View.VISIBLE);
			} else if (msg.what == 1) {
				baffleLayout.setVisibility(View.GONE);
			}
			return true;
		}
	});

	/**
	 * Callback from the adapter; refreshList reloads from offset 0, and onEmptyList does nothing.
	 */
	private class AdapterListener implements FilterListAdapter.FilterListAdapterListener {

		@Override
		public void onEmptyList() {

		}

		@Override
		public void refreshList() {
			isReFresh = true;
			queryList(true);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK return before the super call, so the superclass never sees
		// them.
		if(resultCode != RESULT_OK){
			return;
		}
		ArrayList<Staff> temp = new ArrayList<>();
		ArrayList<String> ids = new ArrayList<>();
		String itemId;
		switch (requestCode) {
		// Collects the codes of the returned staff; an exception while reading leaves ids empty,
		// so the prompt toast is shown instead.
		case 1001:// 加签
			try {
				temp = (ArrayList<Staff>) data.getSerializableExtra("newList");
				for (int i = 0; i < temp.size(); i++) {
					ids.add(temp.get(i).getCode());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(ids.size()>0){
				if(adapter!=null){
					adapter.addSign(ids);
				}
			}else{
				T.showShort(FilterListActivity.this, "请选择加签人员");
			}
			break;
		// Cases SELECT_TYPE, SELECT_STAFF, SELECT_DEPT and SELECT_CCS only update the legacy
		// popup's selections; the applied filter changes when the popup later sends 101.
		case SELECT_TYPE:// 类型
			ArrayList<EipFunction> types = (ArrayList<EipFunction>) data
			.getSerializableExtra("list");

			if (popupWindow != null) {
				popupWindow.setTypes(types);
			}
			break;
		case SELECT_STAFF:// 人员
			ArrayList<Staff> dataList = (ArrayList<Staff>) data
					.getSerializableExtra("newList");

			if (popupWindow != null) {
				popupWindow.setStaffs(dataList);
			}
			break;

		case SELECT_DEPT:// 部门
			ArrayList<SelectDept> dept = (ArrayList<SelectDept>) data
					.getSerializableExtra("depts");

			if (popupWindow != null) {
				popupWindow.setDepts(dept);
			}
			break;
		case SELECT_CCS:// 抄送人
			ArrayList<Staff> ccs = (ArrayList<Staff>) data.getSerializableExtra("newList");
			if (popupWindow != null) {
				popupWindow.setCCS(ccs);
			}
			break;
		// itemid keys filterPopupWindow's view map, and the view found there is cast to
		// FormBaseDataRowView to take the single chosen value.
		case 100:
			itemId = data.getStringExtra("itemid");
			BaseDataBean selectValue = (BaseDataBean) data.getSerializableExtra("basedata");
			((FormBaseDataRowView) filterPopupWindow.getViewMap()
					.get(itemId)).setData(selectValue);
			break;
		case 110:// 基础资料
			itemId = data.getStringExtra("itemid");
			ArrayList<BaseDataBean> baseDataBeansArrayList = (ArrayList<BaseDataBean>) data.getSerializableExtra("basevalues");
			// A null list leaves the row view unchanged.
			if(baseDataBeansArrayList != null){
				((FormBaseDataRowView) filterPopupWindow.getViewMap()
				.get(itemId)).setBaseData(baseDataBeansArrayList,true);
			}

			
			break;
		case 111:// 员工
			itemId = data.getStringExtra("itemid");
			
			// A single pick arrives under "staff"; otherwise the full selection is read from
			// "newList".
			Staff staff = (Staff)data.getSerializableExtra("staff");
			ArrayList<Staff> staffsArrayList = new ArrayList<>();
			if(staff == null){
				// 结束人员
				ArrayList<Staff> finish = (ArrayList<Staff>)(data.getSerializableExtra("newList"));
				staffsArrayList = finish;
			}else {
				staffsArrayList.add(staff);
			}
			
			// Applied only when there is at least one staff and itemid names a view in the popup's
			// map.
			if(staffsArrayList.size()>0 && !TextUtils.isEmpty(itemId)){
				if(filterPopupWindow.getViewMap().containsKey(itemId)){
					((FormBaseDataRowView) filterPopupWindow.getViewMap()
							.get(itemId)).setStaffs(staffsArrayList,true);
				}
			}
			break;

		case 1112:// 部门
			itemId = data.getStringExtra("itemid");
			
			// 结束部门
			ArrayList<SelectDept> finish = (ArrayList<SelectDept>)(data.getSerializableExtra("finish"));
			// 传过来的部门
			ArrayList<SelectDept> deptsendData = (ArrayList<SelectDept>)(data.getSerializableExtra("deptlist"));
			String message = data.getStringExtra("message");
			// Nothing is applied unless "finish" has entries and itemid maps to a view; "deptlist"
			// and "message" are passed along as read.
			if(finish != null && finish.size()>0 && !TextUtils.isEmpty(itemId)){
				if(filterPopupWindow.getViewMap().containsKey(itemId)){
					((FormBaseDataRowView) filterPopupWindow.getViewMap()
							.get(itemId)).setDept(deptsendData,finish,message);
				}
			}
			break;
		// type 1 removes just the item with the returned id from the adapter; any other type
		// reloads the whole list from offset 0.
		case 201:
			int type = data.getIntExtra("type", 0);
			String removeId = data.getStringExtra("id");

			if (type == 1) {
				adapter.removeItem(removeId);
			} else {
				isReFresh = true;
				queryList(true);
			}
			break;
		// Same flow as 1001, but the collected codes go to adapter.cc.
		case 1006:// 抄送
			try {
				temp = (ArrayList<Staff>) data.getSerializableExtra("newList");
				for (int i = 0; i < temp.size(); i++) {
					ids.add(temp.get(i).getCode());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (ids.size() > 0) {
				if(adapter!=null){
					adapter.cc(ids);
				}
			}else{
				T.showShort(FilterListActivity.this, "请选择抄送人员");
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
