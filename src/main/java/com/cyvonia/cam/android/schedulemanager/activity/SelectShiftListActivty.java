/*
 * Shows a paged list of shifts that the user can tick and returns the ticked ones to the caller.
 * onCreate reads the caller's extras, builds the views, sets a default date range from now to six
 * days ahead, covers the list with the baffle layer and calls query(). Each QueryShiftListTask
 * posts its outcome to queryHandler: what 0 appends a page, and what 101 shows an error. The
 * filter popup posts to filterHandler, which reloads from offset 0. selectData holds the ticked
 * shifts across pages and filters, and confirm returns it under "list".
 */
package com.cyvonia.cam.android.schedulemanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.schedulemanager.View.ShiftFilterPopupWindow;
import com.cyvonia.cam.android.schedulemanager.adapter.SelectShiftListAdapter;
import com.cyvonia.cam.android.schedulemanager.model.NewShift;
import com.cyvonia.cam.android.schedulemanager.task.QueryShiftListTask;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** 选择班次界面*/
public class SelectShiftListActivty extends BaseWatcherActivity{
	
	private CAMApp app;
	private LayoutProportion lp;
	private RelativeLayout titleLay = null;
    private RelativeLayout baffleLayer = null;
    private RelativeLayout nodataLay = null;
    private RelativeLayout body = null;
    private RelativeLayout backLayout = null;
    private TextView cancelTv;
    private ImageView backIcon = null;
    private ImageView screenIcon = null;
    private ImageView noDataImg = null;
    private RelativeLayout screenLay;
    private RelativeLayout bottomLay;
    private RelativeLayout confirmBtn;
    private TextView bottomTv;
    private View topLine;
    private ProgressBar progressBar;
    private ShiftFilterPopupWindow popupWindow;
    private TextView titleTv;
    private SelectShiftListAdapter adapter;
    /**
     * Rows currently shown. The same list object is handed to the adapter, so it is changed in
     * place and followed by notifyDataSetChanged(), never replaced.
     */
    private ArrayList<NewShift> dataList = new ArrayList<NewShift>();
    private XListView listView;
    /**
     * Index of the first row to fetch. It is 0 on refresh or filter change, and dataList.size() on
     * load-more.
     */
    private int offset;
    /**
     * Page size sent with every query.
     */
    private int limit = 20;
    
    /**
     * Set by pull-to-refresh and by filterHandler. queryHandler checks it to stop the refresh
     * indicator and to clear dataList before appending, then resets it.
     */
    private boolean isRefresh = false;
    /**
     * Both are -1 until initDefault fills them in.
     */
    public long startTime = -1;
    public long endTime = -1;
    
    private String backStr;
    public String titleStr;
    public int type;
    public int functionType;
    
    public ArrayList<Staff> staffs = new ArrayList<Staff>();
    private Staff staff;
    public String shiftId;
    private String scheduleId;
    
    /**
     * Query type codes; type comes from the "type" extra and defaults to 0.
     */
    public static final int QUERY_TYPE_MY = 0;
    public static final int QUERY_TYPE_RELAY = 1;
    public static final int QUERY_TYPE_CHANGE = 2;
    public static final int QUERY_TYPE_WORKOFF = 3;
    
    /**
     * From the "selecttype" extra: 0 hides the bottom bar in setBottomTv, any other value shows
     * it; the adapter also receives it.
     */
    private int selectType;
    /**
     * Cap on selectData checked in addData; -1 would mean no cap.
     */
    private int limitSize = 20;
    /**
     * Ticked shifts. They are seeded from the caller's "list" extra, so an earlier choice is still
     * ticked when the screen opens again.
     */
    public ArrayList<NewShift> selectData;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        CheckHitUtil.initSystemBar(this);
	        this.setContentView(R.layout.activity_shift_record_list);
	        app = CAMApp.getInstance();
	        lp = app.getProportion();
	        titleStr = getIntent().getStringExtra("title");
	        backStr = getIntent().getStringExtra("back");
	        type = getIntent().getIntExtra("type", 0);
	        selectType = getIntent().getIntExtra("selecttype", 0);
	        shiftId = getIntent().getStringExtra("shiftid");
	        scheduleId = getIntent().getStringExtra("scheduleid");
	        staff = (Staff) getIntent().getSerializableExtra("staff");
	        // Unchecked cast; the result is null when the caller sends no list, hence the empty
	        // fallback.
	        selectData = (ArrayList<NewShift>) getIntent().getSerializableExtra("list");
	        if(selectData == null){
	        	selectData = new ArrayList<NewShift>();
	        }
	        
	        // Order matters: initListView needs the body found by initView, and initFilter must
	        // run before initDefault because initDefault calls popupWindow.setDefault.
	        initView();
	        initListView();
	        initParam();
	        initEvent();
	        setBottomTv();
	        initFilter();
	        initDefault();
	        // The baffle hides the list until queryHandler answers.
	        baffleLayer.setVisibility(View.VISIBLE);
	        query();
	    }
	 
	 /**
	  * The range runs from now to the same clock time six days later. For example, day 1 at 10:00
	  * gives day 7 at 10:00, which is seven calendar days. The staff passed in becomes the initial
	  * staff filter.
	  */
	 private void initDefault(){
		 startTime = System.currentTimeMillis();
		 Calendar calendar=Calendar.getInstance();
		 calendar.add(Calendar.DAY_OF_YEAR, 6);
		 endTime=calendar.getTimeInMillis();
	     popupWindow.setDefault(startTime, endTime, staff, type, shiftId);
	     if(staff != null){
	    	 staffs.add(staff);
	     }
	 }
	 
	 /**
	  * The popup is given filterHandler; any message it posts re-runs the query from the first
	  * page.
	  */
	 private void initFilter(){
		 popupWindow = new ShiftFilterPopupWindow(this, filterHandler);
		 popupWindow.setAnimationStyle(R.style.popviewRight);
		 popupWindow.setTouchable(true);
	 }
	 
	 private void initEvent(){
		 backLayout.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        finish();
			        overridePendingTransition(R.anim.push_right_in,
			                R.anim.push_right_out);
			    }
			});
		 confirmBtn.setOnClickListener(new View.OnClickListener() {
			 @Override
			public void onClick(View v) {
				 Intent intent = new Intent();
				 intent.putExtra("list", selectData);
				 // -1 is Activity.RESULT_OK.
				 setResult(-1, intent);
				 finish();
				 overridePendingTransition(R.anim.push_right_in,
			                R.anim.push_right_out);
			}
		 });
		 cancelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the flags on loaded rows and empties selectData, so selections on pages
				// not loaded yet are dropped too.
				for (int i = 0; i < dataList.size(); i++) {
					dataList.get(i).isSelected = false;
				}
				selectData.clear();
				cancelTv.setVisibility(View.GONE);
				setBottomTv();
				adapter.notifyDataSetChanged();
			}
		});
		 screenLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Toggles the popup. It is made focusable before it is shown below topLine.
				 if ( popupWindow.isShowing()) {
					 popupWindow.dismiss();
	            } else {
	            	popupWindow.setFocusable(true);
	            	popupWindow.showAsDropDown(topLine);
	            	popupWindow.update();
	            }
			}
		});
	 }
	 
	 /**
	  * Appends without checking for duplicates. While the list is below limitSize it returns true
	  * and updates the bar. At 20 entries it shows a toast and returns false, leaving the list
	  * unchanged.
	  */
	 public boolean addData(NewShift shift){
		 if(limitSize != -1){
			 if(selectData.size() < limitSize){
				 selectData.add(shift);
				 cancelTv.setVisibility(View.VISIBLE);
				 setBottomTv();
				 return true;
			 }else{
				 T.show(SelectShiftListActivty.this, "最多只能选择" + limitSize + "条记录");
				 return false;
			 }
		 }else{
			 selectData.add(shift);
			 cancelTv.setVisibility(View.VISIBLE);
			 setBottomTv();
			 return true;
		 }
	 }
	 
	 /**
	  * Matches on id, date, scheduleId and staffId, the same key setSelected uses, and removes
	  * only the first match. equals is called on the selected entry's fields, so they must be
	  * non-null.
	  */
	 public void removeData(NewShift shift){
		 for (int i = 0; i < selectData.size(); i++) {
			 NewShift temp = selectData.get(i);
			 if(temp.id.equals(shift.id) && 
					 temp.date == shift.date &&
					 temp.scheduleId.equals(shift.scheduleId) && 
					 temp.staffId.equals(shift.staffId)){
				 selectData.remove(i);
				 break;
			 }
		 }
		 // The cancel button is only visible while something is selected.
		 if(selectData.size() <= 0){
			 cancelTv.setVisibility(View.GONE);
		 }
		 setBottomTv();
	 }
	 
	 
	 /**
	  * Refreshes the count text and, from selectType, whether the bottom bar is visible.
	  */
	 public void setBottomTv(){
		 bottomTv.setText("共选择了" + selectData.size() + "个班次");
		 if(selectType == 0){
			 bottomLay.setVisibility(View.GONE);
		 }else{
			 bottomLay.setVisibility(View.VISIBLE);
		 }
	 }
	 
	 /**
	  * Load-more starts disabled; the first response turns it on when it reports "hasmore".
	  */
	 private void initListView(){
		 listView = new XListView(this);
		 body.addView(listView, Helper.fillparent);
		 listView.setDivider(getResources().getDrawable(R.drawable.divider_bg));
		 listView.setDividerHeight(1);
		 listView.setXListViewListener(new XListView.IXListViewListener() {

			 @Override
			 public void onRefresh() {
				 isRefresh = true;
				 offset = 0;
				 query();
			 }
			 @Override
			 public void onLoadMore() {
				 // With 20 rows loaded, the next page starts at offset 20.
				 offset = dataList.size();
				 query();
			 }

		 });
		 listView.setPullRefreshEnable(true);
		 listView.setPullLoadEnable(false);
		 adapter = new SelectShiftListAdapter(this, dataList, selectType);
		 listView.setAdapter(adapter);
	 }
	 
	 private void initParam(){
		  // Sizes come from the app-wide LayoutProportion.
		  titleLay.getLayoutParams().height = lp.titleH;
		  backIcon.getLayoutParams().height = lp.title_backH;
		  backIcon.getLayoutParams().width = lp.title_backW;
		  bottomLay.getLayoutParams().height = lp.bottomH;
		  Helper.setHeightAndWidth(noDataImg, lp.titleH * 3/2, lp.titleH * 3 / 2); 
		  // The filter icon is a square about 2.84% of the screen height on each side.
		  Helper.setHeightAndWidth(screenIcon, 
					(int) (lp.screenH * 0.028387096f),
					(int) (lp.screenH * 0.028387096f));
		  titleTv.setMaxWidth((int) (lp.layoutW * 0.65));
	 }
	 
	 private void initView(){
		  titleLay = (RelativeLayout) this
	                .findViewById(R.id.shift_record_title_layout);
		  topLine = findViewById(R.id.shift_record_top_line);
		  body = (RelativeLayout) this
	                .findViewById(R.id.shift_record_body);
		  screenLay = (RelativeLayout) this.findViewById(R.id.shift_record_screen_lay);
		  bottomLay = (RelativeLayout) this.findViewById(R.id.shift_record_bottom_lay);
		  confirmBtn = (RelativeLayout) this.findViewById(R.id.shift_confirm_lay);
		  baffleLayer = (RelativeLayout) this.findViewById(R.id.shift_record_baffle_layer);
		  nodataLay = (RelativeLayout) this.findViewById(R.id.shift_record_list_none_layout);
		  backLayout = (RelativeLayout) this.findViewById(R.id.shift_record_back_layout);
		  backIcon = (ImageView) this.findViewById(R.id.shift_record_back_icon);
		  screenIcon = (ImageView) this.findViewById(R.id.shift_record_screen_icon);
	      noDataImg = (ImageView) this.findViewById(R.id.shift_record_list_none_img);
	      titleTv = (TextView) this.findViewById(R.id.shift_record_title);
	      TextView backTv = (TextView) this.findViewById(R.id.shift_record_back_text);
	      cancelTv = (TextView) this.findViewById(R.id.shift_cancel_btn);
	      bottomTv = (TextView) this.findViewById(R.id.shift_bottom_tv);
	      progressBar = (ProgressBar) this.findViewById(R.id.basedata_baffle_progress);
	      Helper.setProgressFor6(progressBar);
	      if (!StringUtil.isEmpty(backStr)){
	        	backTv.setText(backStr);
	      }else{
	        	backTv.setText("返回");
	      }
	      if(selectData.size() > 0){
	        	cancelTv.setVisibility(View.VISIBLE);
	      }
	      if (!StringUtil.isEmpty(titleStr)) {
	        	titleTv.setText(titleStr);
	        }
	}
	 
	/**
	 * A filter change resets paging and shows the baffle before re-querying, so the new result
	 * replaces the list.
	 */
	private Handler filterHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			isRefresh = true;
			offset = 0;
			baffleLayer.setVisibility(View.VISIBLE);
			query();
			super.handleMessage(msg);

		};

	};
	 
	/**
	 * A new task is built on every call with the current field values, so filter and paging
	 * changes apply to the next request. Results come back on queryHandler.
	 */
	private void query() {
			QueryShiftListTask task = new QueryShiftListTask(this, queryHandler, null);
			task.query(type, startTime, endTime, staffs, shiftId, 
					scheduleId, limit, offset);
	}
	
	Handler queryHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isRefresh) {
					listView.stopRefresh();
					// The list is cleared only when the result arrives, so a failed refresh (101)
					// leaves the old rows in place.
					dataList.clear();
					isRefresh = false;
				}
				Bundle data = msg.getData();
				if (data != null) {
					// A missing key reads as false, which disables load-more.
					boolean hasmore = data.getBoolean("hasmore");
					listView.setPullLoadEnable(hasmore);
				}
				@SuppressWarnings("unchecked")
				ArrayList<NewShift> list = (ArrayList<NewShift>) msg.obj;
				if (list != null && list.size() > 0) {
					// setSelected runs before addAll so that rows already in selectData arrive
					// ticked. setTag runs over the whole list because a date header depends on the
					// row before it, including across page boundaries.
					setSelected(list);
					dataList.addAll(list);
					setTag(dataList);
				}
				adapter.notifyDataSetChanged();
				break;
			case 101:
				if (isRefresh) {
					listView.stopRefresh();
					isRefresh = false;
				}
				T.show(SelectShiftListActivty.this, (String) msg.obj);
				break;
			}
			// After either outcome the empty view follows dataList and the baffle is removed.
			if (dataList.size() <= 0) {
				nodataLay.setVisibility(View.VISIBLE);
			} else {
				nodataLay.setVisibility(View.GONE);
			}
			baffleLayer.setVisibility(View.GONE);
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Nested scan of every selected entry against every incoming row. Each selected entry ticks at
	 * most one matching row, the first it finds.
	 */
	private void setSelected(ArrayList<NewShift> list){
		if(selectData.size() <= 0){
			return;
		}
		 for (int i = 0; i < selectData.size(); i++) {
			 NewShift selected = selectData.get(i);
			 for (int j = 0; j < list.size(); j++) {
				 NewShift temp = list.get(j);
				 if(selected.id.equals(temp.id) && 
						 temp.date == selected.date &&
						 temp.scheduleId.equals(selected.scheduleId) && 
						 temp.staffId.equals(selected.staffId)){
					 temp.isSelected = true;
					 break;
				 }
		     }
	      }
	}
	
	/**
	 * showDate is true for the first row and for any row whose formatted day differs from the row
	 * before. For example, days A, A, B give true, false, true, and A, B, A gives true, true,
	 * true.
	 */
	private void setTag(ArrayList<NewShift> list){
		 String formerDate = "";
		 for (int i = 0; i < list.size(); i++) {
			 NewShift shift = list.get(i);
			 shift.showDate = false;
			 if(i == 0){
				 shift.showDate = true;
				 formerDate = DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(shift.date));
			 }else{
				 String currentDate = DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(shift.date));
				 if(!currentDate.equals(formerDate)){
					 shift.showDate = true;
				 }else{
					 shift.showDate = false;
				 }
				 formerDate = currentDate;
			 }
		  }
	}
	
	/**
	 * Request 1 replaces the staff filter with "newList", or an empty list if it is absent, and
	 * passes it to the popup. No query is started here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1:
			staffs = (ArrayList<Staff>) data
					.getSerializableExtra("newList");
			if (staffs == null) {
				staffs = new ArrayList<Staff>();
			}
			popupWindow.setStaffs(staffs);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
