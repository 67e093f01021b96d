/*
 * Drives the attendance-audit screen: it builds a pull-to-refresh XListView and sends JSON POST
 * requests for audit lists, a single audit record, a calendar summary and an audit submission. It
 * applies each answer to the list, its adapter and the BodyAttend view. The two queryAuditList
 * overloads share the flags isFirst, isRefresh, isLoadMore and mOffset, and the listener callbacks
 * read those flags later to decide whether a response replaces the list or is appended to it.
 * Paging asks for 21 rows and shows 20; the extra row only switches load-more on. After an audit,
 * the getNewList variants rebuild the list from the activity's saved copy, removing or marking the
 * audited entry.
 */
package com.cyvonia.cam.android.phone.view.attend.model;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttendActivity;
import com.cyvonia.cam.android.phone.attend.managerlist.AttAuditListAdapter;
import com.cyvonia.cam.android.phone.attend.managerlist.AttAuditStaffMemo;
import com.cyvonia.cam.android.phone.attend.managerlist.AttAuditView;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.attend.managerlist.DoqueryAtdAud4List;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.Period;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.phone.view.BodyAttend;
import com.cyvonia.cam.android.phone.view.attend.http.DoQueryAtdaudit4Table;
import com.cyvonia.cam.android.phone.view.attend.http.DoSubmitAtdAudit;
import com.cyvonia.cam.android.phone.view.attend.listener.LocationClickListener;
import com.cyvonia.cam.android.phone.view.attend.listener.StaffCheckListListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditData {
    private CAMApp app = null;
    private Context mContext = null;
    private AttendActivity pActivity = null;
    private RelativeLayout gotoCalendar = null;
	private RequestURL requestUrl = null;
	// 考勤核对数据List
	private ArrayList<DataAttend4Aud> auditValueList = new ArrayList<DataAttend4Aud>();
	private AttAuditListAdapter auditAdapter = null;
	private BodyAttend bodyAttend = null;
	/**
	 * Record currently shown or being audited; set by queryAuditByID and setData2attAudit, and its
	 * id is what submitAtdAudit sends.
	 */
	public DataAttend4Aud dataAudit = new DataAttend4Aud();
	/**
	 * Offset of the last list request; the success callbacks treat zero, outside a refresh, as a
	 * fresh search rather than a page load.
	 */
	private int mOffset = 0;
	private XListView auditListView = null;
	/**
	 * Last status passed to the status-based queryAuditList overload.
	 */
	private int auditStatus = 1;
    // 请求全部的参数
	private boolean isAllInList = false;
	/**
	 * Set by the pull-down gesture and cleared by a success callback once the list has been
	 * refilled; on failure it picks stopRefresh over stopLoadMore.
	 */
	private boolean isRefresh = false;
	/**
	 * True when the last page came back with more than 20 rows, which enables pull-up loading.
	 */
	private boolean isLoadMore = false;
	private Period period = null;
    /**
     * Handler taken from BodyAttend; an empty message sent to it hides the combo box.
     */
    private Handler hiddenCombobox = null;
    /**
     * While true, a query shows the waiting overlay and its result replaces the list and binds a
     * new adapter instead of appending.
     */
    private boolean isFirst = true;
    private Handler handler = new Handler();
    // 考勤类型的列表
    private ArrayList<Map<String,Object>> lvTypeList = null;
    // 考勤类型的adapter
    private SimpleAdapter lvTypeAdapter = null;
    /**
     * Date parts of the loaded record, filled by formatCheckTime and passed to
     * setCurrentDay4AuditList.
     */
    private int year ;
    private int month ;
    private int day4list ;
    /**
     * Display text for the check time, or a placeholder when no punch was recorded; set by
     * setData2attAudit.
     */
    private String workinfo;
    

    public String getWorkinfo() {
        return workinfo;
    }

    public void setWorkinfo(String workinfo) {
        this.workinfo = workinfo;
    }

    /**
     * Wires the list view and its adapter to auditValueList, hides the list until the first result
     * arrives, and hooks the refresh and load-more gestures to queryAuditList. The context must be
     * an AttendActivity, because it is cast without a check.
     */
    public AuditData(Context context, RequestURL requestUrl,
			BodyAttend bodyAttend, CAMApp app) {
		this.mContext = context;
		this.pActivity = (AttendActivity) mContext;
		this.requestUrl = requestUrl;
		this.bodyAttend = bodyAttend;
		this.app = app;
		auditAdapter = new AttAuditListAdapter(auditValueList,mContext,bodyAttend);
		auditListView = new XListView(mContext);
		// Load-more stays off until a response returns more than 20 rows.
		auditListView.setPullLoadEnable(false);
		// 核对列表的XListView
        auditListView.setDivider(context.getResources().getDrawable(R.drawable.shepi_divider));
        hiddenCombobox = bodyAttend.getHiddenCombobox();
        // Kept hidden until a query success, failure or onBind callback makes it visible.
        auditListView.setVisibility(View.GONE);
        // Touching the list sends an empty message so BodyAttend hides its combo box; returning
        // false leaves the touch to the list so it still scrolls.
        auditListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hiddenCombobox.sendEmptyMessage(0);
                return false;
            }
        });
		 
		 auditListView.setXListViewListener(new XListView.IXListViewListener() {
                // 下拉刷新
	            @Override
	            public void onRefresh() {
	                // Flags a refresh and clears isFirst, so the result goes through the refresh
	                // branch, which refills the existing list, rather than the first-load branch.
	                // Offset 0 restarts from the top.
	                isRefresh = true;
	                 isFirst = false;
	                 period = bodyAttend.getP();
	                 // The server flag picks the request form: a numeric audit status, or the
	                 // unaudited boolean derived from BodyAttend's all-in-list setting.
	                 if(CAMApp.isServerHasAuditStatus){
	                     queryAuditList(period.getStartTime(), period.getFinishTime(),
	                             bodyAttend.getAtdAuditStatus(), bodyAttend.getGotoCalendar(), 0);
	                 }else{
	                     queryAuditList(period.getStartTime(), period.getFinishTime(),
	                             bodyAttend.isAllInList(), bodyAttend.getGotoCalendar(), 0);
	                 }

	            }
                
	            // 上拉加载
	            @Override
	            public void onLoadMore() {
	                 // Load-more requests the rows after the ones already held, so the offset is
	                 // the current list size; for example, 20 rows shown gives offset 20.
	                 isLoadMore = true;
	                 isFirst = false;
	                 period = bodyAttend.getP();
	                 if(CAMApp.isServerHasAuditStatus){
	                     queryAuditList(period.getStartTime(), period.getFinishTime(),
	                             bodyAttend.getAtdAuditStatus(), bodyAttend.getGotoCalendar(), auditAdapter.getList().size());    
	                 }else{
	                     queryAuditList(period.getStartTime(), period.getFinishTime(),
	                             bodyAttend.isAllInList(), bodyAttend.getGotoCalendar(), auditValueList.size());
	                 }
	                 
	            }
	        });
        // Starts with an empty type list; each query success swaps in the server's type list with
        // a new adapter.
        lvTypeList = new ArrayList<Map<String, Object>>();
        lvTypeAdapter = new SimpleAdapter(mContext, lvTypeList, R.layout.item_leave_type,
                new String[] { "title" }, new int[] { R.id.leavtypeitem });
        // Touching the list closes the audit filter in BodyAttend; the listener returns false so
        // scrolling is not consumed.
        auditListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bodyAttend.hideAuditFilter();
                return false;
            }
        });
	}

	/**
	 * Setting this true before a new search makes the next result replace the list; load-more is
	 * switched off until that result reports more rows.
	 */
	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
		if(auditListView != null){
			auditListView.setPullLoadEnable(false);
		}
	}

	// 点击考勤日历
	public void queryCalendar(long start, long fnish) {
		// Requests the attendance summary between start and fnish with unaudited set to false. The
		// overlay is switched on here, and DoQueryAtdaudit4Table handles the response.
		Helper.waitingOn(pActivity.bafflePlate);
		Helper.hideNoData(pActivity.noData);
		String url = requestUrl.req(RequestURL.Path.AtdSum);
		HttpPost post = new HttpPost(url);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("unaudited", false);
			jsonObject.put("starttime", start);
			jsonObject.put("finishtime", fnish);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		@SuppressWarnings("deprecation")
		StringEntity entity = null;
		try {
			// UTF-8 is a charset every Java platform must support, so the encoding catch is not
			// expected to run and non-ASCII text in the body is kept intact.
			entity = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(entity);
		DoQueryAtdaudit4Table table = new DoQueryAtdaudit4Table(mContext, null, start,
				null);
		HttpJson json = new HttpJson(post);
		table.execute(json);
	}
	
	/**
     * 提交核对结果
     * @throws JSONException 
     */
    public void submitAtdAudit(String auditResult, String reason) throws JSONException{
        // 获取dataAudit的id
        String id = dataAudit.getId();
        // An empty result stops the submission with a dialog before any request is built;
        // auditResult must not be null, because equals is called on it.
        if(auditResult.equals("")){
			// 状态为空，
			new AlertDialog.Builder(mContext)
				.setTitle("核对结果不能为空")
				.setPositiveButton(R.string.dialog_positive, null)
				.show();
			return;
		}
        String url = requestUrl.req(RequestURL.Path.AtdAudit);
        HttpPost post = new HttpPost(url);
        JSONObject jsonObject = new JSONObject();
        try {
            // The id comes from dataAudit, so a record must first have been loaded by
            // queryAuditByID or setData2attAudit; reason is sent as mark.
            jsonObject.put("attendanceid", id);
            jsonObject.put("audresult", auditResult);
            jsonObject.put("mark", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        @SuppressWarnings("deprecation")
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObject.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(entity);
        // The overlay is switched on only after validation passes, so an empty result never leaves
        // it showing; DoSubmitAtdAudit handles the response.
        Helper.waitingOn(pActivity.bafflePlate);
        HttpJson jsonWaitCome = new HttpJson(post);
        DoSubmitAtdAudit do4TableWaitCome = new DoSubmitAtdAudit(mContext, null, null);
        do4TableWaitCome.execute(jsonWaitCome);
    }
	
	// 根据ID查询异常或者填写信息的一条数据，点击日历调转到异常或者填写进入的页面
	public void queryAuditByID(String id, RelativeLayout relativeLayout) {
		// Loads one record by attendance id through the list endpoint; the layout is stored so the
		// callbacks can re-enable and show or hide it.
		this.gotoCalendar = relativeLayout;
		// 隐藏没有数据的提示
		Helper.hideNoData(pActivity.noData);
		Helper.waitingOn(pActivity.bafflePlate);
		// Disabled while the request runs so the calendar link cannot be tapped again; each of the
		// three callbacks re-enables it.
		gotoCalendar.setClickable(false);
		String url = requestUrl.req(RequestURL.Path.AtdAuditList);
		HttpPost post = new HttpPost(url);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("attendanceid", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		@SuppressWarnings("deprecation")
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(entity);

		new DoqueryAtdAud4List(mContext,
				new DoqueryAtdAud4List.AtdAudListener() {
					@Override
					public void sucess(
							ArrayList<DataAttend4Aud> auditListData,ArrayList<Map<String,Object>> typeList) {

						Helper.waitingOff(pActivity.bafflePlate);
						gotoCalendar.setClickable(true);
						gotoCalendar.setVisibility(View.VISIBLE);
						// With no record, the calendar link is hidden, but only when
						// pActivity.isAttend() is true; otherwise it stays visible.
						if (auditListData.size() == 0) {
							if (pActivity.isAttend()) {
								gotoCalendar.setVisibility(View.GONE);
							}
						}
						else {
							// Only the first record is used. Its check time is split into year,
							// month and day before setCurrentDay4AuditList, so the list day
							// matches the record.
							dataAudit = auditListData.get(0);
							//格式化checkItme;
							formatCheckTime(dataAudit.getCheckTime());
                            bodyAttend.setCurrentDay4AuditList(year, month, day4list);
							bodyAttend.setAuditList2Autid(dataAudit, true);						
						}
                        // The type list from the same response replaces the adapter of
                        // BodyAttend's audit-type view.
                        lvTypeList = typeList;
                        lvTypeAdapter = new SimpleAdapter(mContext, lvTypeList,
                                R.layout.item_leave_type, new String[] { "title" },
                                new int[] { R.id.leavtypeitem });
                        lvTypeAdapter.notifyDataSetChanged();
                        bodyAttend.getAuditTypeView().setAdapter(lvTypeAdapter);
					}

					@Override
					public void fail(String failString) {
						Helper.waitingOff(pActivity.bafflePlate);
						gotoCalendar.setClickable(true);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						// The failure dialog is shown only when pActivity.isAttend() is true;
						// otherwise the failure is silent apart from clearing the overlay.
						if (pActivity.isAttend()) {
							builder.setTitle("查询失败").setMessage(failString)
									.setPositiveButton(R.string.dialog_positive,
											null).show();
						}
					}

					@Override
					public void onBind() {
						// Only clears the overlay and re-enables the link, leaving dataAudit and
						// the views unchanged.
						Helper.waitingOff(pActivity.bafflePlate);
						gotoCalendar.setClickable(true);
					}
				}).execute(new HttpJson(post));
	}

	// 列表显示
	public void queryAuditList(long start, long finish, int status,
			RelativeLayout relativeLayout, int offset) {
		// Status-based list query. offset is 0 for a new search or refresh, and the current row
		// count for load-more. The callbacks read mOffset, isRefresh and isFirst when they run
		// rather than values captured now, so a second call before the first returns changes how
		// the first result is handled.
		this.mOffset = offset;
		this.gotoCalendar = relativeLayout;
		this.auditStatus = status;
		// 隐藏没有数据的提示
		Helper.hideNoData(pActivity.noData);
		// Only a first load shows the full overlay; refresh and load-more rely on the list's own
		// indicators.
		if(isFirst){
			Helper.waitingOn(pActivity.bafflePlate);
		}
		gotoCalendar.setClickable(false);
		String url = requestUrl.req(RequestURL.Path.AtdAuditList);
		HttpPost post = new HttpPost(url);
		JSONObject jsonObject = new JSONObject();
		try {
			CAMLog.v("respone", "st1=" + DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(start)) +";str2="+ DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(finish)));
			jsonObject.put("status", status);
			jsonObject.put("starttime", start);
			jsonObject.put("finishtime", finish);
			jsonObject.put("offset", offset);
			// Asks for one row more than the page of 20 shown. If 21 rows arrive, the row at index
			// 20 is dropped and load-more is enabled; if 15 arrive, load-more is disabled.
			jsonObject.put("limit", 21);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		@SuppressWarnings("deprecation")
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(entity);

		new DoqueryAtdAud4List(mContext,
				new DoqueryAtdAud4List.AtdAudListener() {
					@Override
					public void sucess(
							ArrayList<DataAttend4Aud> auditListData,ArrayList<Map<String,Object>> typeList) {
						gotoCalendar.setClickable(true);

                        // A response at offset 0 that is not a refresh counts as a new search, so
                        // it takes the replace path even if isFirst was cleared earlier.
                        if(mOffset == 0 && !isRefresh){
                            isFirst = true;
                        }
						// An empty first page shows the no-data hint unless BodyAttend reports
						// view 0.
						if (auditListData.size() == 0 && isFirst) {
						    if(bodyAttend.getWhichView() != 0){
                                isLoadMore = false;
                                auditListView.setPullLoadEnable(isLoadMore);
                                Helper.showNoData(pActivity.noData);
						    }
						} else if (auditListData.size() > 20) {
							// 有21条数据，因只显示20条
							isLoadMore = true;
							auditListData.remove(20);
							auditListView.setPullLoadEnable(isLoadMore);
						}
						else {
							isLoadMore = false;
							auditListView.setPullLoadEnable(isLoadMore);
						}
						
						// First load refills the shared list and binds a new adapter to it;
						// refresh refills the same list and notifies the existing adapter; any
						// other result is appended.
						if(isFirst){
							isFirst = false;
							auditValueList.clear();
							// 通知适配器数据发生变化
							for (int i = 0; i < auditListData.size(); i++) {
								DataAttend4Aud data = null;
									data = auditListData.get(i);
								auditValueList.add(data);
							}
							pActivity.setSaveAttendList(auditValueList);
							auditAdapter = new AttAuditListAdapter(auditValueList,
									mContext, bodyAttend);
							auditListView.setAdapter(auditAdapter);
							auditListView.setPullLoadEnable(isLoadMore);
						}else if(isRefresh){
	                        if(auditListData.size() == 0 && bodyAttend.getWhichView() != 0){
	                            Helper.showNoData(pActivity.noData);
	                        }
							isRefresh = false;
							auditValueList.clear();
							// 通知适配器数据发生变化
							for (int i = 0; i < auditListData.size(); i++) {
								DataAttend4Aud data = null;
									data = auditListData.get(i);
								auditValueList.add(data);
							}
							auditListView.stopRefresh();
							pActivity.setSaveAttendList(auditValueList);
							auditAdapter.notifyDataSetChanged();
							auditListView.setPullLoadEnable(isLoadMore);
						} else {
							// auditValueList is re-pointed at the list the adapter returns, so the
							// appended rows land in the list the adapter displays.
							auditValueList = auditAdapter.getList();
							for (int i = 0; i < auditListData.size(); i++) {
								DataAttend4Aud data = auditListData.get(i);
								auditValueList.add(data);
							}
							pActivity.setSaveAttendList(auditValueList);
							auditAdapter.notifyDataSetChanged();
							auditListView.setPullLoadEnable(isLoadMore);
						}
						Helper.waitingOff(pActivity.bafflePlate);
                        lvTypeList = typeList;
                        lvTypeAdapter = new SimpleAdapter(mContext, lvTypeList,
                                R.layout.item_leave_type, new String[] { "title" },
                                new int[] { R.id.leavtypeitem });
                        lvTypeAdapter.notifyDataSetChanged();
                        bodyAttend.getAuditTypeView().setAdapter(lvTypeAdapter);
                        // The list is shown and raised above sibling views only after the data is
                        // in place.
                        auditListView.setVisibility(View.VISIBLE);
                        auditListView.bringToFront();
					}

					@Override
					public void fail(String failString) {
						Helper.waitingOff(pActivity.bafflePlate);
						gotoCalendar.setClickable(true);
						// Only the indicator of the gesture in progress is stopped. isRefresh is
						// not cleared here, so the next success is still handled as a refresh.
						if(isRefresh){
							auditListView.stopRefresh();
						} else {
							auditListView.stopLoadMore();
						}
						// Load-more stays off after a failure until a later success re-enables it.
						auditListView.setPullLoadEnable(false);
						auditListView.setVisibility(View.VISIBLE);
						auditListView.bringToFront();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						if (pActivity.isAttend()) {
							builder.setTitle("查询失败").setMessage(failString)
									.setPositiveButton(R.string.dialog_positive,
											null).show();
						}
					}

					@Override
					public void onBind() {
						Helper.waitingOff(pActivity.bafflePlate);
						gotoCalendar.setClickable(true);
						if(isRefresh){
							auditListView.stopRefresh();
						} else {
							auditListView.stopLoadMore();
						}
						auditListView.setPullLoadEnable(false);
						auditListView.setVisibility(View.VISIBLE);
						auditListView.bringToFront();
					}
				}).execute(new HttpJson(post));
	}
	
	// 列表显示
	public void queryAuditList(long start, long finish, boolean allInList,
			RelativeLayout relativeLayout, int offset) {
		// Same flow as the status overload, but it filters by an unaudited flag. The flag sent is
		// read from bodyAttend.isAllInList(); the allInList argument is only stored in
		// isAllInList.
		this.mOffset = offset;
		this.gotoCalendar = relativeLayout;
		this.isAllInList = allInList;
		// 隐藏没有数据的提示
		Helper.hideNoData(pActivity.noData);
		if(isFirst){
			Helper.waitingOn(pActivity.bafflePlate);
		}
		gotoCalendar.setClickable(false);
		String url = requestUrl.req(RequestURL.Path.AtdAuditList);
		HttpPost post = new HttpPost(url);
		JSONObject jsonObject = new JSONObject();
		try {
			// unaudited is true when BodyAttend is not set to list all entries.
			if(!bodyAttend.isAllInList()){
				jsonObject.put("unaudited", true);
			}else{				
				jsonObject.put("unaudited", false);
			}
			jsonObject.put("starttime", start);
			jsonObject.put("finishtime", finish);
			jsonObject.put("offset", offset);
			jsonObject.put("limit", 21);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		@SuppressWarnings("deprecation")
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(entity);

		new DoqueryAtdAud4List(mContext,
				new DoqueryAtdAud4List.AtdAudListener() {
					@Override
					public void sucess(
							ArrayList<DataAttend4Aud> auditListData,ArrayList<Map<String,Object>> typeList) {
						gotoCalendar.setClickable(true);
						if(mOffset == 0 && !isRefresh){
							isFirst = true;
						}
						if (auditListData.size() == 0 && isFirst) {
                            // Here the no-data hint also requires pActivity.isAttend() to be true.
                            if (pActivity.isAttend() && (bodyAttend.getWhichView() != 0)) {
								isLoadMore = false;
								auditListView.setPullLoadEnable(isLoadMore);
								Helper.showNoData(pActivity.noData);
							}
						} else if (auditListData.size() > 20) {
							// 有21条数据，因只显示20条
							isLoadMore = true;
							// The 21st row is dropped. The isLoadMore value set in these branches
							// reaches the view only when the replace, refresh or append branch
							// below calls setPullLoadEnable.
							auditListData.remove(20);
						}
						else {
							isLoadMore = false;
						}
						
						if(isFirst){
							isFirst = false;
							auditValueList.clear();
							// 通知适配器数据发生变化
							for (int i = 0; i < auditListData.size(); i++) {
								DataAttend4Aud data = null;
									data = auditListData.get(i);
								auditValueList.add(data);
							}
							pActivity.setSaveAttendList(auditValueList);
							auditAdapter = new AttAuditListAdapter(auditValueList,
									mContext, bodyAttend);
							auditListView.setAdapter(auditAdapter);
							auditListView.setPullLoadEnable(isLoadMore);
						}else if(isRefresh){
							isRefresh = false;
							auditValueList.clear();
							// 通知适配器数据发生变化
							for (int i = 0; i < auditListData.size(); i++) {
								DataAttend4Aud data = null;
								data = auditListData.get(i);
								auditValueList.add(data);
							}
							auditListView.stopRefresh();
							pActivity.setSaveAttendList(auditValueList);
							auditAdapter.notifyDataSetChanged();
							auditListView.setPullLoadEnable(isLoadMore);
						} else {
							// Rows are appended straight into auditValueList, the list the current
							// adapter was built on.
							for (int i = 0; i < auditListData.size(); i++) {
								DataAttend4Aud data = auditListData.get(i);
								auditValueList.add(data);
							}
							pActivity.setSaveAttendList(auditValueList);
							auditAdapter.notifyDataSetChanged();
							auditListView.setPullLoadEnable(isLoadMore);
						}
						Helper.waitingOff(pActivity.bafflePlate);
                        lvTypeList = typeList;
                        lvTypeAdapter = new SimpleAdapter(mContext, lvTypeList,
                                R.layout.item_leave_type, new String[] { "title" },
                                new int[] { R.id.leavtypeitem });
                        lvTypeAdapter.notifyDataSetChanged();
                        bodyAttend.getAuditTypeView().setAdapter(lvTypeAdapter);
                        auditListView.setVisibility(View.VISIBLE);
                        auditListView.bringToFront();
					}

					@Override
					public void fail(String failString) {
						Helper.waitingOff(pActivity.bafflePlate);
						gotoCalendar.setClickable(true);
						if(isRefresh){
							auditListView.stopRefresh();
						} else {
							auditListView.stopLoadMore();
						}
						auditListView.setPullLoadEnable(false);
						auditListView.setVisibility(View.VISIBLE);
						auditListView.bringToFront();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						if (pActivity.isAttend()) {
							builder.setTitle("查询失败").setMessage(failString)
									.setPositiveButton(R.string.dialog_positive,
											null).show();
						}
					}

					@Override
					public void onBind() {
						Helper.waitingOff(pActivity.bafflePlate);
						gotoCalendar.setClickable(true);
						if(isRefresh){
							auditListView.stopRefresh();
						} else {
							auditListView.stopLoadMore();
						}
						auditListView.setPullLoadEnable(false);
						auditListView.setVisibility(View.VISIBLE);
						auditListView.bringToFront();
					}
				}).execute(new HttpJson(post));
	}
	
	/**
	 * Fills the audit detail views from one record and makes it the current dataAudit. Check type
	 * 0 picks the sign-in label, 1 the sign-out label and -1 an empty label; any other value
	 * leaves the label null.
	 */
	public void setData2attAudit(DataAttend4Aud dataAudit,
			TextView txtTitle,
			AttAuditView attAuditView, RelativeLayout gotoCalendar,
			AttAuditStaffMemo attStaffMemo) {
		
		this.dataAudit = dataAudit;

		String auditResult;

		if(!dataAudit.isAudit() && dataAudit.isCanaudit()){
			auditResult = dataAudit.getAudresult();
		}else{
			auditResult = dataAudit.getAudresult();
		}
		int checktype = this.dataAudit.getChecktype();
		String checkTypeText = null;
			if(checktype == 0){
				checkTypeText = "签到时间";
			}else if (checktype == 1){
				checkTypeText = "签退时间";
			}else if (checktype == -1){
				checkTypeText = "";
			}
		
        long checkTime = dataAudit.getCheckTime();

    		// A check time of 0 means no punch was recorded; otherwise it is formatted as a short
    		// time and kept in workinfo for getWorkinfo.
    		if(checkTime == 0){
    			workinfo = "无有效打卡记录";
    		}else{
    			workinfo = DateFormatUtil.SHORT_TIME.format(checkTime);
    		}

		String strCheckStaffMemo = dataAudit.getStaffMemo(); 
		// A blank memo is shown as the placeholder; getStaffMemo must not return null here,
		// because trim is called on it.
		if(strCheckStaffMemo.trim().length() == 0){
			strCheckStaffMemo = "无";
		}
		String title = null;
		// A record date of 0 hides the calendar link. Otherwise the link opens the staff check
		// list for that day, and the title and current list day are set. Calendar months are
		// zero-based, so MONTH 2 is shown as 3.
		if (dataAudit.getDate() != 0) {
			Calendar c1 = Calendar.getInstance();
			c1.setTimeInMillis(dataAudit.getDate());
			gotoCalendar.setOnClickListener(new StaffCheckListListener(mContext,
					c1.get(Calendar.YEAR), c1.get(Calendar.MONTH) + 1,c1.get(Calendar.DAY_OF_MONTH),dataAudit.getName(),dataAudit.getStaffId()));
			gotoCalendar.setVisibility(View.VISIBLE);
			title = dataAudit.getName() + " " + (c1.get(Calendar.MONTH) + 1)
					+ "月" + (c1.get(Calendar.DAY_OF_MONTH)) + "日";
			txtTitle.setText(title);
			pActivity.setTitletext(title);
			bodyAttend.setCurrentDay4AuditList(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH) + 1, c1.get(Calendar.DAY_OF_MONTH));
		} else {
			gotoCalendar.setVisibility(View.GONE);
		}
		
		LocationClickListener locationClickListener = null;
		// There is no location listener when the location is the placeholder. The map listener
		// receives the title, which stays null when the record has no date.
		if(dataAudit.getLocation().equals("无")){
			locationClickListener = null;
		}else{
			locationClickListener = new LocationClickListener(app, mContext, dataAudit
					.getLat(), dataAudit.getLng(),title, dataAudit.getAccuracy(),checkTypeText+workinfo,strCheckStaffMemo,dataAudit.getLocation());
		}
		
		// The memo view gets the raw memo, or an empty string in place of the placeholder, unlike
		// strCheckStaffMemo used in the detail text.
		if(dataAudit != null && dataAudit.getStaffMemo() != null){
			if(!dataAudit.getStaffMemo().equals("无")){
                attStaffMemo.setStaffMemo(dataAudit.getStaffMemo());
			}else{
                attStaffMemo.setStaffMemo("");
			}
		}
		
		attAuditView.setData(dataAudit.getAtdresult(), auditResult,
				checkTypeText, workinfo, dataAudit
						.getName(), dataAudit.getLocation(), dataAudit
						.getMark(), strCheckStaffMemo, locationClickListener,
				dataAudit.isCanaudit(), dataAudit.getProjWorkList());
	}
	public ArrayList<DataAttend4Aud> getAuditValueList() {
			return auditValueList;
	}

    public SimpleAdapter getLvTypeAdapter() {
        return lvTypeAdapter;
    }

    public AttAuditListAdapter getAuditAdapter() {
        return auditAdapter;
    }

    public ArrayList<Map<String,Object>> getLvTypeList() {
        return lvTypeList;
    }
    
    public void cleanAuditList() {
        // Clears the shared list, asks the adapter to clear its list as well, then redraws.
        auditValueList.clear();
        auditAdapter.clearAttAudList();
        auditAdapter.notifyDataSetChanged();
    }

	public ListView getAuditListView() {
		return auditListView;
	}
	
    /**
     * Splits the formatted timestamp by fixed positions: characters 0 to 3 give the year, 5 to 6
     * the month, and 8 to 9 the day. LEAVE_DATE_FORMATE must therefore start with a four-digit
     * year, a separator, a two-digit month, a separator and a two-digit day; a month field of 03
     * parses to 3.
     */
    private void formatCheckTime(long checkItme){
    String strCheckItem = DateFormatUtil.LEAVE_DATE_FORMATE.format(checkItme);
    year = Integer.parseInt(strCheckItem.substring(0,4));
    month = Integer.parseInt(strCheckItem.substring(5,7));
    day4list = Integer.parseInt(strCheckItem.substring(8,10));
    CAMLog.d("respone Auditdata", "year:"+year+" "+"month:"+month+" "+"day4list:"+day4list+" "+"sub:"+strCheckItem.substring(8,10));
    }

    
    
    /**
     * 过滤包涵改变核对结果的项
     */
    public void getNewList(boolean currentState , boolean isdeleteList) {
        // Rebuilds the visible list from the activity's saved copy after an audit. If currentState
        // and isdeleteList are both false, the entry matching getAttend_id is removed and the copy
        // saved back. If currentState is true, that entry is marked audited with the activity's
        // auditor, time, reason and result. auditValueList is not cleared here; rows are added
        // onto whatever it already holds.
        Helper.waitingOff(pActivity.bafflePlate);
        int p = -1;
        ArrayList<DataAttend4Aud> list = pActivity.getSaveAttendList();
        // An empty saved list shows the no-data hint when pActivity.isAudit() is true.
        if (!currentState) {
            if (list.size() > 0) {
                if (!isdeleteList) {
                    if((pActivity.getAttend_id() != null) && (pActivity.getAttend_id().trim().length() != 0)){
                        // A null or blank id leaves p at -1, so nothing is removed.
                        p = getCickedPosition(list, pActivity.getAttend_id());
                    }
                    if (p != -1) {
                        list.remove(p);
                    }
                    pActivity.setSaveAttendList(list);
                }
            }else{
                if (pActivity.isAudit()) {
                    Helper.showNoData(pActivity.noData);
                }
            }
        }
        for (int i = 0; i < list.size(); i++) {
            DataAttend4Aud data = list.get(i);
            // Only the row whose id matches gets the audit fields, and only when isdeleteList is
            // false and the activity holds audit data.
            if (currentState && pActivity.getAttend_id() != null
                    && getCickedPosition(list, pActivity.getAttend_id()) == i) {
                if(!isdeleteList){
                    if(pActivity.getAuditData() != null){
                        data.setAudit(true);
                        data.setAuditor(pActivity.getAuditData().getAuditor());
                        data.setAudittime(pActivity.getAuditData().getAudittime());
                        data.setMark(pActivity.getAuditReason());
                        data.setAudresult(pActivity.getAudresultType());
                    }
                }
            }
            auditValueList.add(data);
        }         
        auditAdapter.notifyDataSetChanged(true);
    }
    

    /**
     * 过滤包涵改变核对结果的项
     */
    public void getNewList(int whichList , boolean currentState) {
        // Same rebuild keyed by list type. List 1, the unaudited list, drops the audited entry
        // when currentState is false. For any other list, the matching entry is marked audited and
        // its status text is set to the audited label.
        Helper.waitingOff(pActivity.bafflePlate);
        int p = -1;
        ArrayList<DataAttend4Aud> list = pActivity.getSaveAttendList();
        // 1 : 未核对列表
        if (whichList == 1) {
            if (list.size() > 0) {
                if (!currentState) {
                    if((pActivity.getAttend_id() != null) && (pActivity.getAttend_id().trim().length() != 0)){
                        p = getCickedPosition(list, pActivity.getAttend_id());
                    }
                    if (p != -1) {
                        list.remove(p);
                    }
                    pActivity.setSaveAttendList(list);
                }
            }else{
                if (pActivity.isAudit()) {
                    Helper.showNoData(pActivity.noData);
                }
            }
        }
        for (int i = 0; i < list.size(); i++) {
            DataAttend4Aud data = list.get(i);
            // For lists other than 1, getAttend_id must be non-null, because getCickedPosition
            // calls equals on it.
            if (whichList != 1
                    && getCickedPosition(list, pActivity.getAttend_id()) == i) {
                if(!currentState){
                    if(pActivity.getAuditData() != null){
                        data.setAudit(true);
                        data.setAuditor(pActivity.getAuditData().getAuditor());
                        data.setAudittime(pActivity.getAuditData().getAudittime());
                        data.setMark(pActivity.getAuditReason());
                        data.setAudresult(pActivity.getAudresultType());
                        data.setAuditStatus("已核对");
                    }
                }
            }
            auditValueList.add(data);
        }         
        auditAdapter.notifyDataSetChanged(whichList);
    }
    
    /**
     * Linear search by id that returns the index of the last matching entry, or -1 if none match;
     * for ids a, b, a, searching for a gives 2.
     */
    private int getCickedPosition(ArrayList<DataAttend4Aud> list , String attendID){
        int p = -1;
        for (int i = 0; i < list.size(); i++) {
            if (attendID.equals(list.get(i).getId())) {
                p = i;
            }
        }
        return p;
    }
}
