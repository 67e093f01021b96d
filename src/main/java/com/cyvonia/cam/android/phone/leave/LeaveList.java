/*
 * Shows a paged list of leave requests in an XListView, loads the pages from the server and opens
 * a detail screen for a chosen entry. Requests are built in queryLeaveList, and their results come
 * back to the updateLeaveList handler. That handler either jumps to one entry (queryLeaveByID) or
 * merges the page into allLeaveList, depending on whether the request was an initial load, a
 * pull-to-refresh or a load-more. The flags isInitial, isRefresh and isLoadMore, together with
 * offsetCount, are shared between sending a request and handling its reply. Each request asks for
 * 21 rows so that a 21st row signals another page, and offsets advance in steps of 20. The
 * overlays (transBaffleView, the no-data views and baffle) are added after the list, so they draw
 * on top of it.
 */
package com.cyvonia.cam.android.phone.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.leave.AuditDetailActivity;
import com.cyvonia.cam.android.phone.activity.leave.LeaveListActivity;
import com.cyvonia.cam.android.phone.activity.leave.ResumeWorkDetailActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.http.DoQueryLeaveList;
import com.cyvonia.cam.android.phone.leave.model.DataLeave;
import com.cyvonia.cam.android.phone.leave.model.LeaveListAdapter;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.subview.Combobox;
import com.cyvonia.cam.android.phone.subview.KeyValue;
import com.cyvonia.cam.android.phone.subview.TransProDialog;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RemindGuidamceUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.phone.view.BaffleView;
import com.cyvonia.cam.android.phone.view.TransBaffleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveList extends RelativeLayout{
	/**
	 * Fill-parent layout params, used when adding the list view.
	 */
	public static final RelativeLayout.LayoutParams PARAM = new LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	private XListView leaveListView = null;
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	private boolean isInitial = false;
	private ListData<DataLeave> allLeaveList = new ListData<DataLeave>();
	private Context mContext;
	/**
	 * Filter sent to the server; the value 6 means query by staffId with filter 0 instead.
	 */
	private int currentType = 1;
	private TransProDialog transProDialog = null;
	private Handler titleHandler;
	private TransBaffleView transBaffleView;
	/**
	 * Forwarded to the detail screens as the "mstate" extra.
	 */
	private int state = 1;
	private String staffId = "";//类型为6时按此员工查询休假列表
	public static final int LIST = 0;
	public static final int BILL = 1;
	/**
	 * Title text that gobackList sends to titleHandler; gotoBill sets it from the opened entry's
	 * state.
	 */
	private String backType = "待审批";
	/**
	 * Message code sent to handlerCombobox when the transparent baffle's button is tapped.
	 */
	public static final int RESTOR_TITLE_TRIANGLE_DOWN = 9;

	private BaffleView baffle;
	/**
	 * Number of pages already requested; the next load-more offset is offsetCount * 20.
	 */
	private int offsetCount = 0;// 分页加载的偏移计数
	private RemindGuidamceUtil dotUtil;
	
	//服务器部分
		private RequestURL requestUrl;
		/**
		 * Passed unchanged to every DoQueryLeaveList task this view creates.
		 */
		private HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> hashhmap;
	
	
	/**
	 * Builds the list, the overlays and the empty-state views; no data is fetched until
	 * getLeaveData, queryLeaveList or queryLeaveByID is called.
	 */
	public LeaveList(final Context context, LayoutProportion camlayout,
			Handler handler, final Handler handlerCombobox,RequestURL requestUrl,HashMap<UUID, 
					AsyncTask<HttpJson, Integer, JSONObject>> hashhmap, int state, final String staffId) {
		super(context);
		this.requestUrl=requestUrl;
		this.hashhmap=hashhmap;
		this.state = state;
		this.staffId = staffId;
		dotUtil=new RemindGuidamceUtil();
		LayoutInflater inflater = LayoutInflater.from(context);
		this.mContext = context;
		leaveListView = new XListView(context);
		// Load-more stays off until a reply with more than 20 rows turns it on.
		leaveListView.setPullLoadEnable(false);
		leaveListView.setDivider(getResources().getDrawable(
				R.drawable.shepi_divider));
		transBaffleView = new TransBaffleView(mContext);
		leaveListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showTransBafflePlate(false);
				showCombobox(false);
				// Returning false leaves the touch to the list, so scrolling still works after the
				// overlay is hidden.
				return false;
			}
		});
		Button baffleButton = (Button) transBaffleView
				.findViewById(R.id.trans_baffle_button);
		baffleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Lets the owner restore its title arrow before the overlay is hidden.
				handlerCombobox.sendEmptyMessage(RESTOR_TITLE_TRIANGLE_DOWN);
				showTransBafflePlate(false);
				showCombobox(false);
			}
		});
		leaveListView.setXListViewListener(new XListView.IXListViewListener() {

			// 下拉刷新，获取最新数据
			@Override
			public void onRefresh() {
				// Read by decideQueryType for this request and by the error branch of the handler
				// to stop the right indicator.
				isRefresh = true;
				if (currentType == 6) {
					queryLeaveList(0, 0, false,staffId);
				} else {
					queryLeaveList(currentType, 0, false,null);
				}
				// Reset and then increment, so the next load-more asks for offset 20, the page
				// right after the refreshed first page.
				offsetCount = 0;
				offsetCount++;
			}

			// 获取更多，分页加载
			@Override
			public void onLoadMore() {
				isLoadMore = true;
				if(currentType==6){
					// With needClean false, getLeaveData requests offset offsetCount * 20 and then
					// advances offsetCount.
					getLeaveData(false, currentType,staffId);
				}else{
					getLeaveData(false, currentType,null);
				}
			}
		});
		this.titleHandler = handler;
		adapter = new LeaveListAdapter(this, context, leaveListView);
		leaveListView.setAdapter(adapter);
		addView(leaveListView, PARAM);
		// Added after the list so it covers it when shown; it starts hidden.
		addView(transBaffleView, Helper.fillparent);
		transBaffleView.setVisibility(View.GONE);
		setBackgroundColor(context.getResources().getColor(R.color.list_bg));

		ArrayList<KeyValue<String, Integer>> kvs = new ArrayList<KeyValue<String, Integer>>();
		// Combobox options, each label paired with the integer code it selects.
		kvs.add(new KeyValue("通过", 1));
		kvs.add(new KeyValue("驳回", 2));
		kvs.add(new KeyValue("待审批", 0));
		combobox = new Combobox(context, handlerCombobox, kvs, camlayout);

		nodata = (TextView) inflater.inflate(R.layout.textview_no_data, null);
		noDataImg = (ImageView) inflater.inflate(
				R.layout.imageview_no_data, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The text sits centred and below the view with id leave_list_none_img.
		lp.addRule(RelativeLayout.BELOW, R.id.leave_list_none_img);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				camlayout.titleH * 3 / 2, camlayout.titleH * 3 / 2);
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT);

		addView(noDataImg, lp1);
		addView(nodata, lp);
		// Added last, so the waiting cover lies above every other child.
		baffle = new BaffleView(mContext);
		addView(baffle, Helper.fillparent);
		baffle.setVisibility(View.GONE);
	}

	private Combobox combobox;

	private TextView nodata;

	private ImageView noDataImg;

	/**
	 * Set by queryLeaveByID and read by updateLeaveList to open one entry instead of refreshing
	 * the list.
	 */
	private boolean isGoById = false;
	private String leaveid = null;


	public void setCurrentType(int currentType) {
		this.currentType = currentType;
	}

	// 列表数据变更通知
	public void notifyProgressChanged() {
		adapter.notifyDataSetChanged();
	}
	public void updateListData(ListData<DataLeave> listData) {
		// An empty list shows the no-data image and text; either way the adapter receives the
		// given data.
		if (listData.size() == 0) {
			noDataImg.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.VISIBLE);
			adapter.update(listData);
		}else{
			noDataImg.setVisibility(View.GONE);
			nodata.setVisibility(View.GONE);
			adapter.update(listData);
		}
}
	// 回退，改标题
	public void gobackList() {
		// Message code 0 carries the title text in obj.
		Message msgTitle = new Message();
		msgTitle.obj = backType;
		msgTitle.what = 0;
		titleHandler.sendMessage(msgTitle);
	}

	public void gotoBill(DataLeave dl, boolean pushGo) {

		// State 2 maps to the approved title, state 3 to the rejected title and anything else to
		// pending.
		if (2 == dl.getState()) {
			backType = "通过";
		} else if (3 == dl.getState()) {
			backType = "驳回";
		} else{
			backType = "待审批";
		}
		
		// Resume-work entries open ResumeWorkDetailActivity, which receives both the original
		// leave values (old*) and the confirmed resume values.
		if (dl.isResumeWork()) {
			Intent intent = new Intent(mContext,
					ResumeWorkDetailActivity.class);
			intent.putExtra("back_text", ConvertJsonUtil.getBackTextSelf(currentType));
			intent.putExtra("extra_is_self_list", true);
			intent.putExtra("starttime", dl.getStartTime());
			intent.putExtra("finishtime", dl.getOldFinishTime());
			intent.putExtra("days", dl.getOldTotaldays());
			intent.putExtra("hours_f", dl.getOldTotalHours());
			intent.putExtra("reason", dl.getOldReason());
			
			
			//上次已经确认的销假申请
			intent.putExtra("extra_resume_start", dl.actualStartTime);
			intent.putExtra("extra_resume_end", dl.getFinishTime());
			intent.putExtra("extra_resume_total_day", dl.getDays());
			intent.putExtra("extra_resume_total_hour", dl.getHours());
			intent.putExtra("extra_resume_reason", dl.getReason());
			
			intent.putExtra("leaveid", dl.getLeaveid());
			intent.putExtra("state", dl.getState());
			intent.putExtra("staffid", dl.getStaffid());
			intent.putExtra("extra_staff_name", dl.getStaffname());
			intent.putExtra("state_string", dl.getStateText());
			intent.putExtra("leavetype", dl.getLeaveType());
			intent.putExtra("extra_resume_pic_list", dl.getPicInfos());
			intent.putExtra("extra_resume_ccs", dl.getCcList());
			intent.putExtra("approved", dl.getApproveds());
			intent.putExtra("nextauditors",dl.getNextAuditors());
			intent.putExtra("typetip", dl.getTypeTip());
			intent.putExtra("mstate", state);
			intent.putExtra("isspreadtrack", dl.isspreadtrack);

			intent.putExtra("iscanback", dl.iscanback);
			intent.putExtra("applicant", dl.getApplyStaffid());
			intent.putExtra("applicantname", dl.getApplyStaffName());
			intent.putExtra("houreditenable", dl.houreditenable);
			intent.putExtra("routedays", dl.routedays);
			intent.putExtra("routedays", dl.routehours);
			intent.putExtra("old_routedays", dl.routeOldDays);
			intent.putExtra("old_routehours", dl.routeOldHours);
			
			intent.putExtra("replaceman", dl.replaceMan);
			intent.putExtra("birthdate", dl.birthdate);
			intent.putExtra("extralist", dl.leaveExtraInfos);

			intent.putExtra("actionlist", dl.actionBeans);
			intent.putExtra("auditid", dl.getLeaveid());
			intent.putExtra("policy", dl.policy);
			
			intent.putExtra("subtype", dl.leaveSubType);

			intent.putExtra("hasResumeWork", dl.hasResume);

			// Marks the entry read under category 6, with its state converted by getLeaveState.
			dotUtil.setRead(6, dl.getLeaveid(),
					RemindGuidamceUtil.getLeaveState(dl.getState()));
			// The screen is started only when the context is a LeaveListActivity; the request code
			// 3026 routes the result back to that activity.
			if (mContext instanceof LeaveListActivity)
			{
				((LeaveListActivity) mContext).startActivityForResult(intent, 3026);
				((LeaveListActivity) mContext).overridePendingTransition(R.anim.slide_in_right_null,
						R.anim.slide_in_left_null);
			}
		} 
		else {
			CAMLog.i("mcell", "-----not resumework-----");
            String userId = dl.getStaffid();
            // An entry with an empty staff id, or one belonging to the current user, counts as the
            // user's own and opens HistoryLeaveBill.
            if (StringUtil.isEmpty(userId)|| userId.equals(CAMApp.getInstance().getSelfId())) {
    			dotUtil.setRead(6, dl.getLeaveid(),
    			RemindGuidamceUtil.getLeaveState(dl.getState()));
    			
	    		Intent intent = new Intent(mContext, HistoryLeaveBill.class);
	    		intent.putExtra("back_text", ConvertJsonUtil.getBackTextSelf(currentType));
				intent.putExtra("dataleave_intent",dl);
				intent.putExtra("push", pushGo);
				intent.putExtra("mstate", state);			
				intent.putExtra("minunit", dl.getCell());
				CAMLog.i("mcell", "gotobill cell="+dl.getCell());
				if (mContext instanceof LeaveListActivity) {
					((LeaveListActivity) mContext).startActivityForResult(intent, 3026);
					((LeaveListActivity) mContext).overridePendingTransition(R.anim.slide_in_right_null,
							R.anim.slide_in_left_null);
				}
            }else{
              //抄送人查看审批单
    			dotUtil.setRead(6, dl.getLeaveid(), 4);            	
            	// Other people's entries are opened as a copy recipient, after a read mark that
            	// uses the fixed code 4 rather than the mapped state.
            	goCCBillDetail(dl.getLeaveid(), dl.getStateText(), dl.getState(),
            			dl.getStaffname(), dl.getLeaveType(), dl.getReason(), 
            			dl.getPicInfos(), dl.getStartTime(), dl.getFinishTime(), dl.getDays(), 
            			dl.getHours(), dl.getCcList(),dl);
            }		
		}
	}
	
	/**
	 * Opens AuditDetailActivity without waiting for a result; mContext is cast to Activity, so
	 * this throws ClassCastException if the view was built with a non-Activity context.
	 */
	private void goCCBillDetail(String leaveId,String stateText,int state,String staffName,String leaveType,
			String reason,ArrayList<PicInfo> picInfos,long starttime,long finishtime,double days,float hours,
			ArrayList<String> ccList,DataLeave dl) {
		Intent intent = new Intent();
		intent.setClass(mContext, AuditDetailActivity.class);
		intent.putExtra("back_text", ConvertJsonUtil.getBackTextSelf(currentType));
		intent.putExtra("extra_is_self_list", true);
		
		intent.putExtra("starttime", starttime);
		intent.putExtra("finishtime", finishtime);
		intent.putExtra("days", days);
		intent.putExtra("hours_f", hours);
		intent.putExtra("createtime", dl.getCreateTime());
		
		intent.putExtra("reason", reason);
		intent.putExtra("leaveid", leaveId);
		intent.putExtra("state", state);
		intent.putExtra("state_string", stateText);
		intent.putExtra("extra_staff_name", staffName);
		intent.putExtra("leavetype", leaveType);
		intent.putExtra("applicant", dl.getApplyStaffid());
		intent.putExtra("applicantname", dl.getApplyStaffName());
		
		intent.putExtra("typetip", dl.getTypeTip());
		CAMLog.i("mtip", "goCCBillDetail tip="+dl.getTypeTip());
		intent.putExtra("extra_resume_pic_list", picInfos);
		intent.putExtra("extra_resume_ccs", ccList);
		intent.putExtra("approved", dl.getApproveds());
		intent.putExtra("nextauditors", dl.getNextAuditors());
		intent.putExtra("policy", dl.policy);
		
		// This screen receives the old route days and hours under the plain keys.
		intent.putExtra("routedays", dl.routeOldDays);
		intent.putExtra("routehours", dl.routeOldHours);
		intent.putExtra("subtype", dl.leaveSubType);

		intent.putExtra("hasResumeWork", dl.hasResume);
				
		((Activity) mContext).startActivity(intent);
	}

	// 休假列表adapter
	LeaveListAdapter adapter;

	// 切换下拉选择框的显示状态
	public boolean showCombobox() {
		// Toggles the combobox and returns true when it is visible afterwards.
		if (combobox.getVisibility() == View.VISIBLE) {
			combobox.setVisibility(View.GONE);
			return false;
		} else {
			combobox.setVisibility(View.VISIBLE);
			return true;
		}
	}

	// 显示进入详情的过渡背景
	public void showTransBafflePlate(boolean show) {
		if (show) {
			transBaffleView.setVisibility(View.VISIBLE);
		} else {
			transBaffleView.setVisibility(View.GONE);
		}
	}

	// 默认选中待审核按钮
	public void setComboboxDefaultSelected() {
		combobox.setDefaultSelectButton(2);
	}

	// 默认选中参数的按钮
	public void setComboboxDefaultSelected(int defaultList) {
		combobox.setDefaultSelectButton(defaultList);
	}

	// 清空数据类型切换重新加载时候
	public void clean() {
		// Empties the adapter and the local list and hides the empty-state views, so nothing shows
		// until the next reply.
		adapter.clean();
		allLeaveList.clear();
		adapter.notifyDataSetChanged();

		nodata.setVisibility(View.GONE);
		noDataImg.setVisibility(View.GONE);
	}

	// 加载列表时的等待框
	public void showWaiting(boolean show) {
		if (show) {
			baffle.setVisibility(View.VISIBLE);
		} else {
			baffle.setVisibility(View.GONE);
		}
	}

	// 进入详情时候的加载框
	public void showTransProBaffle(boolean show) {
		// Created lazily on first use and then reused.
		if (transProDialog == null) {
			transProDialog = new TransProDialog(mContext,
					R.style.TransDialog);
		}
		if (show) {
			transProDialog.show();
		} else {
			transProDialog.dismiss();
		}
	}

	// 获取休假数据
	public void getLeaveData(boolean needClean, int currentType, String staffId) {// 判断offset
		// Stored so that later refreshes and load-mores repeat the same filter.
		this.currentType = currentType;
		// A clean load shows the waiting cover and resets offsetCount; the increment below leaves
		// it at 1, so later load-mores ask for offsets 20, 40 and so on.
		if (needClean) {
			if(this.currentType == 6){
				queryLeaveList(0, 0, true,staffId);
			}else{
				queryLeaveList(currentType, 0, true,null);
			}
			offsetCount = 0;
		} else {
			if(this.currentType == 6){
				queryLeaveList(0, offsetCount * 20, false,staffId);
			}else{
				queryLeaveList(currentType, offsetCount * 20, false,null);
			}
		}
		offsetCount++;
	}

	public void hideMoreTextInList() {
		if (leaveListView != null) {
			leaveListView.setPullLoadEnable(false);
		}
	}

	/**
	 * Sends only the leave id; because isGoById is set, the handler searches the reply for that id
	 * instead of updating the list.
	 */
	public void queryLeaveByID(String id,boolean needTrans) {
		isGoById=needTrans;
		leaveid=id;
		DoQueryLeaveList doQueryLeaveList = new DoQueryLeaveList(
				mContext, updateLeaveList, hashhmap,0,0);
		JSONObject body = new JSONObject();
		try {
			body.put("leaveid", leaveid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		doQueryLeaveList.execute(HttpJson.create(body,
				requestUrl.req(RequestURL.Path.LList)));

	}
	public void queryLeaveList(int filter, int offset, boolean isShowWaiting,String staffId) {
		if (isShowWaiting) {
			showWaiting(true);
		}
		// Only requests that show the waiting cover count as initial loads; this must be set
		// before decideQueryType runs below.
		isInitial = isShowWaiting;
		DoQueryLeaveList doQueryLeaveList = new DoQueryLeaveList(
				mContext, updateLeaveList, hashhmap,offset,decideQueryType());
		JSONObject body = new JSONObject();
		try {
			// Asks for one row more than the page size of 20, so the reply itself tells whether
			// another page exists.
			body.put("limit", 21);
			body.put("offset", offset);
			body.put("filter", filter);
			// staffid is sent only when it is non-empty, which is the case for type 6.
			if(!StringUtil.isEmpty(staffId)){
				body.put("staffid", staffId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		doQueryLeaveList.execute(HttpJson.create(body,
				requestUrl.req(RequestURL.Path.LList)));

	}

	/**
	 * Reply handler: what 0 carries an ArrayList<DataLeave> in obj, what 2 carries an error text,
	 * and any other code just stops the indicators.
	 */
	Handler updateLeaveList = new Handler()

	{
		@Override
		public void handleMessage(Message msg) {
			// Hides the waiting cover for every outcome.
			showWaiting(false);
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<DataLeave> result=(ArrayList<DataLeave>) msg.obj;
				if(isGoById){
					  int i;
					  // On a matching id, it shows the transient dialog, opens the detail screen
					  // with pushGo true, and closes the dialog after 1500 ms.
					  for( i=0; i< result.size(); i++){
					  DataLeave dl = result.get(i);
					  if (dl.getLeaveid().equals(leaveid)) {
					  showTransProBaffle(true);
					  gotoBill(dl,isGoById); /* 根据获取服务器数据的直接跳详情页 */
					  new Handler().postDelayed(new Runnable() {
						  @Override
						  public void run() { 
							  showTransProBaffle(false); } }, 1500);
					  break; }
					  
					  }
					  isGoById=false;
					  // The loop ran past the end without a match, so the empty state is shown.
					  if(i>=result.size()){ 
						  noDataImg.setVisibility(View.VISIBLE);
						  nodata.setVisibility(View.VISIBLE); }
					 
				}else{
					boolean hasMoreData=false;
					// More than 20 rows means the extra 21st row came back, so another page
					// exists.
					if(result.size()>20){
						hasMoreData=true;
					}
					updateListData(result, hasMoreData, msg.arg1);
				}
			} else if (msg.what == 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				String errMsg = (String) msg.obj;
				if (isRefresh) {
					leaveListView.stopRefresh();
				} else 
					leaveListView.stopLoadMore();
				// After any failure, load-more is disabled until a later successful page turns it
				// back on.
				leaveListView.setPullLoadEnable(false);
				builder.setTitle("查询失败")
				.setMessage(errMsg)
				.setPositiveButton(R.string.dialog_positive,
						null).setCancelable(false).show();
			}else{
				if(isRefresh){
					leaveListView.stopRefresh();
				}else{
					leaveListView.stopLoadMore();
				}
				leaveListView.setPullLoadEnable(false);

			}
		}
	};

	//0: 首页加载，1: 下拉刷新，2: 上拉加载更多
		private int decideQueryType(){
			// An initial load takes priority over a refresh, and a refresh over a load-more.
			if(isInitial){
				return 0;
			}else if(isRefresh){
				return 1;
			}else if(isLoadMore){
				return 2;
			}
			return 0;
		}
		
		public void updateListData(ArrayList<DataLeave> result, boolean hasMoreData, int type) {
			if (hasMoreData) {
				// Drops the extra 21st row (index 20) so that only 20 rows are shown.
				result.remove(20);
			}
			if (isInitial) {
				isInitial = false;
				// An initial load replaces the list with a new instance, discarding any earlier
				// pages.
				allLeaveList = new ListData<DataLeave>();
				if (result.size() == 0) {
					noDataImg.setVisibility(View.VISIBLE);
					nodata.setVisibility(View.VISIBLE);
					adapter.update(allLeaveList);
					leaveListView.setPullLoadEnable(hasMoreData);
				} else {
					noDataImg.setVisibility(View.GONE);
					nodata.setVisibility(View.GONE);
					allLeaveList.add(result);
					adapter.update(allLeaveList);
					leaveListView.setPullLoadEnable(hasMoreData);
				}
			} else if (type == 1) {
				// 下拉刷新
				isRefresh = false;
				// A refresh replaces the contents with the new first page.
				allLeaveList.clear();
				allLeaveList.add(result);
				leaveListView.stopRefresh();
				adapter.update(allLeaveList);
				leaveListView.setPullLoadEnable(hasMoreData);
			} else if (type == 2) {
				// 加载更多
				isLoadMore = false;
				// A load-more appends the page after the rows already shown.
				allLeaveList.add(result);
				adapter.update(allLeaveList);
				leaveListView.setPullLoadEnable(hasMoreData);
			}
		}

	//根据id来更新列表的
	public void removeLeaveItem(String id) {
		// Does nothing on an empty list; the adapter is updated even when the id is not found.
		if (allLeaveList != null && allLeaveList.size() > 0) {
			int removeIndex = findLeaveIdIndex(id);
			if (removeIndex != -1) {
				allLeaveList.remove(removeIndex);
			}
			adapter.update(allLeaveList);
		}
	}

	private int findLeaveIdIndex(String id) {
		// Linear search by leave id that returns -1 when no entry matches; each entry's id must be
		// non-null.
		for (int i = 0; i < allLeaveList.size(); i++) {
			if (allLeaveList.get(i).getLeaveid().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	public LeaveListAdapter getAdapter() {
		return adapter;
	}

	public void showCombobox(boolean show) {
	}
}
