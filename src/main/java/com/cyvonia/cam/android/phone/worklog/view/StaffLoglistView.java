/*
 * Shows one staff member's work logs in a pull-to-refresh XListView, filling it first from a
 * per-user local cache and then reconciling with the server. getWorkListData reloads rows from the
 * cache through getLocalWorklog, then posts a paged id query (limit 20) to QueryLogVersonTask,
 * whose reply reaches getworklogHandler. The handler diffs the returned ids against localList and,
 * when some are missing, starts QueryWorkLog to fetch the full logs, merge them into localList and
 * logList, and rewrite the cache. The fashion flag picks the direction throughout: true continues
 * after the last row with load-more, false prepends on pull-down. The remaining public methods
 * edit shown rows in place when a log or its pictures change.
 */
package com.cyvonia.cam.android.phone.worklog.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.newlog.bean.AllDate;
import com.cyvonia.cam.android.newlog.bean.BlankStaff;
import com.cyvonia.cam.android.newlog.bean.Log;
import com.cyvonia.cam.android.newlog.bean.Summary;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.phone.worklog.serviece.task.QueryLogVersonTask;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.worklog.util.Utils;
import com.cyvonia.cam.android.phone.worklog.util.adapter.StaffLogListAdapter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffLoglistView extends RelativeLayout {
	private Context mContext;
	private WorkLogMainActivity logActivity;
	private RequestURL res = null;
	/**
	 * logListSize snapshots logList.size() after each finished round and is handed to the utils
	 * compare calls; pulldownOffset accumulates rows added by pull-down loads and restarts at the
	 * offset given with fashion false.
	 */
	private int logListSize = 0, pulldownOffset = 0;
	private CAMApp app;
	private Utils utils;
	private String staffid;
	 /**
	  * currentCount holds the count utils.getList returned for the latest cache load; the handlers
	  * add it to loadMoreCount or pulldownOffset when no full fetch follows.
	  */
	 private int currentCount=0,offset=0;
	public String getStaffid() {
		return staffid;
	}

	public void setStaffid(String staffid) {
		this.staffid = staffid;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * fashion selects the direction of the current load (true for load-more and plain refresh,
	 * false for a pull-down with a selected time); isInitial marks a load that rebuilds everything
	 * from scratch.
	 */
	private boolean hasmore = false,fashion=true,isInitial=true,isLoadmore=false,filter=false;
	private long lastTime,refreshTime;
	private ArrayList<Log> logIdList;
	private LayoutProportion propotion;
	/**
	 * localList mirrors the cached logs read from path and is what gets saved back; logList holds
	 * the rows bound to the adapter, filled from localList by utils.getList; newLogList receives
	 * the logs parsed from the last QueryWorkLog reply.
	 */
	private ArrayList<WorkLog> logList, newLogList,workLogList,localList;
	private ArrayList<Summary>summaryList;
	/**
	 * Result of the utils compare calls: key "positon" maps to the insert positions later passed
	 * to the merge, key "logIds" to the ids the cache lacks.
	 */
	private HashMap<String, Object> logIdAndPosition;
	private ArrayList<Long>timeList=new ArrayList<Long>();
	private StaffLogListAdapter wAdapter;
	private boolean loadMore = false, isRefresh = false,isfirst=true;
	private ArrayList<HashMap<String, Object>> position;
	private AllDate allDate;
	/**
	 * firstLogId and lastLogId remember the top and bottom shown log before a pull-down or
	 * load-more, so the merge can place new rows against them.
	 */
	private String firstLogId,lastLogId,path = "", blankStaff_path = "",summary_path="",userId="";
	private ArrayList<BlankStaff>blankstaffList;
	/**
	 * setting arrives with every id reply and is pushed to the app and the no-data screen;
	 * loadMoreCount counts rows added by downward loads and resets on refresh and initial loads.
	 */
	private int setting=1,loadMoreCount=0;
    private boolean more=true,isSelectTime=false;
public	StaffLoglistView(Context context, Handler handler, LayoutProportion proportion,
			CAMApp app, Boolean filter) {
		super(context);
		mContext=context;
		// The cast throws ClassCastException unless the view is built inside a
		// WorkLogMainActivity, whose progress, waiting-overlay and no-data hooks are used
		// throughout.
		logActivity = (WorkLogMainActivity) context;
		this.filter=filter;
		propotion = proportion;
		this.app = app;
		res = app.getRequestUrl();
		utils = new Utils(app);
		worklogListView = new XListView(context);
		int divierId = R.drawable.list_item_bottom;
		worklogListView.setDivider(getResources().getDrawable(divierId));
		localList=new ArrayList<WorkLog>();
		worklogListView.setPullLoadEnable(false);
		workLogList=new ArrayList<WorkLog>();
		summaryList=new ArrayList<Summary>();
		position=new ArrayList<HashMap<String,Object>>();
		newLogList = new ArrayList<WorkLog>();
		logIdAndPosition = new HashMap<String, Object>();
		logList=new ArrayList<WorkLog>();
		worklogListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Without a selected time the refresh restarts from the current server time at
				// offset 0 and forgets earlier paging; with one, it keeps lastTime as the date,
				// only stamps refreshTime, and loads in the pull-down direction.
				if(!isSelectTime){
					StaffLoglistView.this.fashion = true;
					StaffLoglistView.this.isRefresh = true;
					StaffLoglistView.this.lastTime=CAMApp.getServerTime().getTime();
					StaffLoglistView.this.loadMoreCount = 0;
					timeList.clear();
					getWorkListData(0, lastTime,isInitial, isRefresh,StaffLoglistView.this.fashion,userId,CAMApp.getServerTime().getTime());
				}else{
					StaffLoglistView.this.fashion = false;
					StaffLoglistView.this.isRefresh = false;
					StaffLoglistView.this.refreshTime=CAMApp.getServerTime().getTime();
					getWorkListData(0, lastTime,isInitial,isRefresh,StaffLoglistView.this. fashion,userId,StaffLoglistView.this.refreshTime);
				}
				
			}

			@Override
			public void onLoadMore() {
				StaffLoglistView.this.fashion = true;
				StaffLoglistView.this.isRefresh = false;
				// Load-more continues from the last shown row: its date becomes the query date and
				// utils.getIndex maps it to an offset in the cache at path. logList must be
				// non-empty here, since get(size - 1) throws on an empty list.
				int lastPosition = logList.size() - 1;
				WorkLog workLog = logList.get(lastPosition);
				int offset=utils.getIndex(path, workLog);
				getWorkListData(offset, workLog.getLogDate(), false,isRefresh, StaffLoglistView.this.fashion,userId,refreshTime);

			}

		});
		addView(worklogListView, Helper.fillparent);
		// Any touch on the list calls hideAppriseEdit; returning false lets the list still handle
		// scrolling and pull gestures.
		worklogListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				logActivity.hideAppriseEdit();
				return false;
			}
		});
	}
public boolean isSelectTime() {
		return isSelectTime;
	}

	public void setSelectTime(boolean isSelectTime) {
		this.isSelectTime = isSelectTime;
	}

	XListView worklogListView = null;
	/**
	 * Stores every argument in fields first, because the handler and QueryWorkLog read those
	 * fields when replies arrive. Into getLocalWorklog, isfirst becomes its isfresh, isfresh
	 * becomes its isInitial, and date becomes its refreshTime. The first call must pass isfresh
	 * true, since only that branch creates wAdapter, which the later paths use.
	 */
	public void getWorkListData(int offset,long date, boolean isfresh,boolean isfirst ,boolean fashion,String userId,long refreshtime) {
	    this.refreshTime=refreshtime;
	    this.lastTime=date;
		this.offset=offset;
		this.isInitial=isfresh;
		StaffLoglistView.this.userId=userId;
		this.isfirst=isfirst;
		this.fashion=fashion;
		path = Utils.STAFF_WORKLOG_PATH + File.separator + userId;
		summary_path= Utils.STAFF_SUMMARY_PATH + File.separator + userId;
		// In pull-down mode the pull-down counter restarts from the requested offset.
		if (!fashion)
			pulldownOffset = offset;
		QueryLogVersonTask task=new QueryLogVersonTask(mContext, getworklogHandler,null);
		HttpPost httppost = new HttpPost(res.req(RequestURL.Path.QueryWorkLogIds));
		JSONObject json = new JSONObject();
		logActivity.startLocProgressAnimation();	
		// Cached rows are shown before the request is built, so the list fills even when the
		// server call fails.
		getLocalWorklog(isfirst,isSelectTime,isfresh,fashion,date);
		try {
			json.put("limit", 20);
			json.put("offset", StaffLoglistView.this.offset);
			// A date of 0 leaves logdate out of the query, and a null or empty userId leaves staff
			// out.
			if(date!=0){
				json.put("logdate",date);	
			}
			if(userId!=null&&!userId.equals("")){
				json.put("staff",userId);
			}
			json.put("refreshtime", refreshTime);
			json.put("fashion", fashion);
			}catch(JSONException e) {
				
				e.printStackTrace();
			}
		StringEntity entity=null;
		try {
			CAMLog.v("data", json.toString());
			 entity = new StringEntity(json.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			 e.printStackTrace();
			}
		httppost.setEntity(entity);
		task.execute(new HttpJson(httppost));

}

/**
 * Runs QueryLogVersonTask results on the UI thread: what 0 carries an AllDate with log ids,
 * summaries, setting and hasmore; what 1 carries an error message string.
 */
Handler getworklogHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				StaffLoglistView.this.allDate = (AllDate) msg.obj;
				StaffLoglistView.this.logIdList =  allDate.getWorklogList();
				// Summaries are appended rather than replaced and written to summary_path on every
				// reply; summaryList is cleared only by an initial cache load.
				StaffLoglistView.this.summaryList.addAll(allDate.getSummaryList());
				StaffLoglistView.this.setting= allDate.getSetting();
				StaffLoglistView.this.hasmore=allDate.isHasmore();
				StaffLoglistView.this.app.setLogSetting(setting);
				Utils.saveSummary(summaryList, summary_path);
				// No ids: progress stops and, for an initial load, both lists and the cached files
				// are wiped so the no-data view shows with the server setting.
				if (logIdList.size() == 0) {
					Helper.waitingOff(logActivity.bafflePlate);
					logActivity.stopLocProgressAnimation();
					if(fashion){
						isLoadmore=false;
						worklogListView.setPullLoadEnable(isLoadmore);	
					}
					if (isRefresh) {
						isRefresh = false;
						worklogListView.stopRefresh();
					}
					if (isInitial) {
						logList.clear();
						localList.clear();
						Utils.deleteLog(path,summary_path, blankStaff_path);
						logList.clear();
						localList.clear();
						wAdapter.notifyData();
						logActivity.showNoData(setting);
					}
				
					if(!fashion){
						worklogListView.stopRefresh();
						isSelectTime=false;
					}else{
						worklogListView.setPullLoadEnable(false);	
					}
				} else {
					Helper.hideNoData(logActivity.nodata);
					if(fashion){
						if(StaffLoglistView.this.hasmore){
							StaffLoglistView.this.loadMore=true;
						}else{
							StaffLoglistView.this.loadMore=false;
						}
					}
					if(fashion){			
						// compare matches ids against the cache for downward loads;
						// pullDownCompare does it relative to firstLogId for pull-down.
						logIdAndPosition = utils.compare(logIdList, localList,logListSize);
					}else{
						logIdAndPosition = utils.pullDownCompare(logIdList, localList,logListSize,firstLogId);
					}
					position = (ArrayList<HashMap<String, Object>>) logIdAndPosition
							.get("positon");
					ArrayList<Log> newLogIds = (ArrayList<Log>)logIdAndPosition.get("logIds");
					// Only ids missing from the cache are fetched in full; when none are missing,
					// the counters advance by currentCount and, for downward loads, load-more
					// follows hasmore.
					if (newLogIds.size() > 0 ) {
						HttpPost httppost = new HttpPost(res.req(RequestURL.Path.QueryWorkLog));
						QueryWorkLog serviece = new QueryWorkLog(isRefresh,loadMore);
						JSONObject entity = new JSONObject();
						JSONArray arr = new JSONArray();
						for(int i=0;i<newLogIds.size();i++){
							Log log=newLogIds.get(i);
							arr.put(log.getLogId());
						}
						try {
							entity.put("logids", arr);
							StringEntity stringEntity = new StringEntity(entity.toString(), "utf-8");
							CAMLog.v("entity", entity.toString());
							httppost.setEntity(stringEntity);
							serviece.execute(new HttpJson(httppost));
						} catch (Exception e) {
							
							e.printStackTrace();
						}
					} else {
						if(fashion){
							loadMoreCount=loadMoreCount+currentCount;
							if(hasmore){
								worklogListView.setPullLoadEnable(true);	
							}else{
								worklogListView.setPullLoadEnable(false);
							}
							
						}else{
							pulldownOffset = pulldownOffset + currentCount;
						}		
						logListSize = logList.size();
						logActivity.stopLocProgressAnimation();
					}
				}
				break;
			// On failure the cached rows stay shown; load-more is enabled only while localList
			// holds more entries than logList, so 30 cached against 20 shown enables it.
			case 1:
				Helper.waitingOff(logActivity.bafflePlate);
				logActivity.stopLocProgressAnimation();
				String message = (String) msg.obj;
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				if (isInitial) {
				    isInitial = false;
				}
				if (isRefresh) {
					isRefresh = false;
				}
				worklogListView.stopLoadMore();
				if(isSelectTime&&!fashion){
					pulldownOffset = pulldownOffset + currentCount;
				}
				if(fashion){
					loadMoreCount = loadMoreCount + currentCount;
				}
				logListSize = logList.size();
				if(localList.size() - logList.size()>0){
					worklogListView.setPullLoadEnable(true);
				}else{
					worklogListView.setPullLoadEnable(false);
				}
				isInitial=false;
				break;
			}

		};
	};
	
	/**
	 * Rebuilds shown rows from the cache in three ways: isInitial clears all state, reads the
	 * cache (from refreshTime when a time is selected, else from 0) and creates a new adapter;
	 * isfresh does the same but reuses the adapter; otherwise it adds cache entries read from the
	 * last cached date (fashion true) or prepends newer ones (fashion false).
	 */
	public void getLocalWorklog(boolean isfresh,boolean isSelectTime,boolean isInitial,boolean fashion,long refreshTime){
		if (isInitial) {
			logList.clear();
			localList.clear();
			workLogList.clear();
			newLogList.clear();
			summaryList.clear();
			logActivity.setFirstTime(0);
			workLogList.clear();
			newLogList.clear();
			logListSize = 0;
			pulldownOffset = 0;
			loadMoreCount = 0;
			lastLogId="";
			if(isSelectTime){
				localList.addAll(utils.getLocalLog(path,refreshTime, isInitial,isSelectTime));
				
			}else{
				localList.addAll(utils.getLocalLog(path,0, isInitial,isSelectTime));
				
			}
			// Tools.setTag is reapplied after every change to logList, before the adapter is
			// notified.
			currentCount=utils.getList(logList, localList, fashion);
			Tools.setTag(logList);
			wAdapter = new StaffLogListAdapter(mContext, logList, propotion,filter,worklogListView);
			wAdapter.setStaffId(CAMApp.staffId);
			worklogListView.setAdapter(wAdapter);
			wAdapter.notifyDataSetChanged();
		
		} else {
			// Taken before any clearing; the fashion branch needs localList non-empty, since
			// get(-1) throws otherwise.
			int localListSize=localList.size()-1;
			int logSize=logList.size()-1;
			if (isfresh) {
				logList.clear();
				localList.clear();
				workLogList.clear();
				newLogList.clear();
				logActivity.setFirstTime(0);
				workLogList.clear();
				newLogList.clear();
				logListSize = 0;
				if(isSelectTime){
					localList.addAll(utils.getLocalLog(path,refreshTime, isInitial,isSelectTime));
				}else{
					localList.addAll(utils.getLocalLog(path,0, isInitial,isSelectTime));
				}
				currentCount = utils.getList(logList, localList, fashion);
				Tools.setTag(logList);
				wAdapter.setStaffId(CAMApp.staffId);
				wAdapter.notifyDataSetChanged();
				
			} else {
				if(fashion){
					WorkLog workLog=localList.get(localListSize);
					if(logList.size()>0){
						WorkLog logWorklog=logList.get(logSize);
						lastLogId=logWorklog.getLogId();
					}
					localList.addAll(utils.getLocalLog(path,workLog.getLogDate(), isInitial,isSelectTime));
					currentCount = utils.getList(logList, localList, fashion);
					Tools.setTag(logList);
					wAdapter.setStaffId(CAMApp.staffId);
					wAdapter.notifyData();
				}else{
					// Pull-down prepends logs newer than the first cached entry. firstLogId
					// records the old top row so merging and scrolling can keep it in place.
					// With nothing cached yet, 0 asks for the newest cached logs.
					long firstLogdate=localList.size()>0?localList.get(0).getLogDate():0;
				     ArrayList<WorkLog>workLogs=utils.pullDowngetLocalLog(path,firstLogdate);
				     localList.addAll(0,workLogs);
				     if(logList.size()>0){
				         WorkLog firstLog=logList.get(0);
				         firstLogId= firstLog.getLogId();
				     }
				     currentCount = utils.getList(logList, localList, fashion);
				     Tools.setTag(logList);
				     wAdapter.setStaffId(CAMApp.staffId);
				     wAdapter.notifyData();
					// Scrolls to row currentCount, 1 pixel from the top, rather than jumping to
					// the prepended rows.
					worklogListView.setSelection(currentCount);
					worklogListView.setSelectionFromTop(currentCount, 1);
					
				}	 
			}
		}
		 // Every path leaves load-more off and the refresh header closed; the reply handlers turn
		 // load-more back on from hasmore or the remaining cache.
		 worklogListView.stopRefresh();
	     worklogListView.setPullLoadEnable(false);
		
	}
	/**
	 * Fetches full logs for the ids the cache lacked. Its own isRefresh is fixed at creation,
	 * while fashion, isInitial, loadMore, position and the lists are read from the view when the
	 * reply lands, so a getWorkListData call in between changes how this reply is merged.
	 */
	class QueryWorkLog extends AsyncTask<HttpJson, Integer, JSONObject> {
		private boolean isRefresh;
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		JSONArray array;
		QueryWorkLog(boolean isRefresh,boolean isLoadMore) {
			this.isRefresh = isRefresh;
			this.array = new JSONArray();
		}

		@Override
		protected JSONObject doInBackground(HttpJson... httpJsons) {
			ConnectionDetector cd = new ConnectionDetector(mContext);
			// Without a connection no request is made and HttpJson.err_noConnect becomes the
			// result passed to onPostExecute.
			if (cd.isConnected()) {
				return httpJsons[0].con();
			}
			return HttpJson.err_noConnect;
		}

		/**
		 * 解析获取到的Json的函数
		 */
		@Override
		protected void onPostExecute(JSONObject jObj) {
			// A cancelled task leaves the lists and the list view untouched.
			if (isCancelled()) {
				super.onPostExecute(jObj);
			} else {
				String message;
				if (Helper.check(jObj)) {
					newLogList.clear();
					array = jObj.optJSONArray("worklogs");
				    Utils.convertLogData(newLogList, array);
				    ArrayList<WorkLog>arrangeList=new ArrayList<WorkLog>();
				    // The downward merge places fetched logs into localList and logList using the
				    // stored positions and lastLogId, then runs Tools.removeDuplicateWithOrder on
				    // both; loadMoreCount grows by the merged count.
				    if(fashion){
				    	arrangeList= utils.combinDate(localList, newLogList,logList,position,loadMoreCount,lastLogId);
					    Tools.removeDuplicateWithOrder(localList);
					    Tools.removeDuplicateWithOrder(logList);
					    loadMoreCount = loadMoreCount + arrangeList.size();
				    }else{
				    	arrangeList=utils.pullDownCombinDate(localList, newLogList,logList,position,firstLogId);
				    	Tools.removeDuplicateWithOrder(localList);
					    Tools.removeDuplicateWithOrder(logList);
				    }
				    if(isInitial){
				    	Tools.setTag(logList);
				       wAdapter.setStaffId(CAMApp.staffId);
				       wAdapter.notifyDataSetChanged();
				       worklogListView.setPullLoadEnable(loadMore);
				       Helper.waitingOff(logActivity.bafflePlate);
				       worklogListView.stopRefresh();
				       isInitial=false;
				    }else{
				    	if(!fashion){
				    		if(isRefresh){
				    		    isRefresh=false;
				    		    Tools.setTag(logList);
				    		    wAdapter.notifyDataSetChanged();
				    		    wAdapter.setStaffId(CAMApp.selfId);
				    		    wAdapter.notifyDataSetChanged();
				    		    worklogListView.stopRefresh();
				    		}else{
				    			// Pull-down without refresh grows pulldownOffset by the merged
				    			// count and scrolls to that row, 1 pixel from the top; with 5
				    			// merged logs it lands on row 5.
				    			pulldownOffset = pulldownOffset + arrangeList.size();
					    		Tools.setTag(logList);
				        		wAdapter.setStaffId(CAMApp.selfId);
				        		wAdapter.notifyDataSetChanged();
				        		int	arrangeListSize=arrangeList.size();
				        		worklogListView.setSelection(arrangeListSize);
				        	    worklogListView.setSelectionFromTop(arrangeListSize,1);
				        		worklogListView.stopRefresh();
				    		}
				    	}else{
				    		Tools.setTag(logList);
				    		
				    		wAdapter.notifyDataSetChanged();
				    		wAdapter.setStaffId(CAMApp.selfId);
				    		
				    		worklogListView.stopRefresh();
				    	}
				    
				    }
				   
				    logListSize = logList.size();
				    logActivity.stopLocProgressAnimation();
				    // The merged localList is written back to the cache at path, so the next
				    // getLocalWorklog reads it.
				    utils.saveJson(localList,path);
				    
				    if(fashion){
				    	if(hasmore){
				    		worklogListView.setPullLoadEnable(true);	
				    	}else{
				    		worklogListView.setPullLoadEnable(false);
				    	}	
			        }
				} else {
					Helper.waitingOff(logActivity.bafflePlate);
					// The toast text prefers "explanation" and falls back to "message"; with both
					// absent it is empty.
					message = jObj.optString("explanation", "");
					if (message.equals(""))
						message = jObj.optString("message", "");
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					if (isInitial) {
					isInitial=false;
					}
					if (isRefresh) {
					isRefresh=false;
					}
					if(localList.size() - logList.size()>0){
						worklogListView.setPullLoadEnable(true);
					}else{
						worklogListView.setPullLoadEnable(false);
					}	
					if(!fashion){
						pulldownOffset = pulldownOffset + currentCount;
					}
					if(fashion){
						loadMoreCount = loadMoreCount + currentCount;
					}
					
					logListSize = logList.size();
				   	worklogListView.stopLoadMore();
				}
				super.onPostExecute(jObj);
			}
		}
	}
	public long getRefreshTime() {
		return refreshTime;
	}
	public void setRefreshTime(long refreshTime) {
		this.refreshTime = refreshTime;
	}
	
/**
 * Inserts a newly written log by calendar day. Days are whole multiples of 86,400,000 ms since the
 * epoch, so logDate 172,800,000 gives day 2. An empty list just appends; a day on or after the
 * first row's day goes to the top.
 */
public void addLog(WorkLog wLog) {
	if(logList.size()>0){
		// compare by whole days
		long time=wLog.getLogDate()/(1000*60*60*24);
		WorkLog firstLog=logList.get(0);
		long currentTime=firstLog.getLogDate()/(1000*60*60*24);
		System.out.println("logdate="+time+";currentDate="+currentTime);
		if(time<currentTime){
			int logSize=logList.size();		
			// Otherwise it scans from row 1 for rows whose firstTime or firstPosition is "first"
			// and inserts before the first such row on the same Tools.getDate day or on an earlier
			// day. Both getters must return non-null, as equals is called on them.
			for(int i=1;i<logList.size();i++){
				WorkLog workLog=logList.get(i);
				String logTime=Tools.getDate(wLog.getLogDate());
				String currentLogTime= Tools.getDate(workLog.getLogDate());
				String logid=wLog.getStaffId();
				String currentLogId=workLog.getStaffId();
				long currentDate=workLog.getLogDate();
				String firstTime=workLog.getFirstTime();
			 	String firstPosition=workLog.getFirstPosition();
				if(firstTime.equals("first")||firstPosition.equals("first")){
					if(logTime.equals(currentLogTime)){
						logList.add(i, wLog);
						Tools.setTag(logList);
						wAdapter.notifyData();
						break;
					}else{
						long currenttime=currentDate/(1000*60*60*24);
						if(time>currenttime){
							logList.add(i, wLog);
							Tools.setTag(logList);
							wAdapter.notifyData();
							break;
						}
					}
				}
			}
			// With fewer than 20 rows, a day earlier than that of the row at index logSize - 1
			// adds the log at the end.
			if(logSize<20){
				 WorkLog workLog=logList.get(logSize-1);
				 long currenttime=workLog.getLogDate()/(1000*60*60*24);
				 if(time<currenttime){
					 logList.add(wLog);
					Tools.setTag(logList);
					wAdapter.notifyData();
				    
				 }
			}
		}else{
		    logList.add(0,wLog);
		    Tools.setTag(logList);
		    wAdapter.notifyData();
		}
	}else{
		logList.add(wLog);
		Tools.setTag(logList);
		wAdapter.notifyData();
	}
}

/**
 * Only flags the first cached entry with the same log id as deleted; logList and the adapter are
 * left as they are, and notifyDate can refresh the rows.
 */
public void deleteLog(WorkLog wLog) {
	int count=localList.size();
	String deleteLogid=wLog.getLogId();
	for(int i=0;i<count;i++){
		WorkLog log=localList.get(i);
		String logId=log.getLogId();
		if(logId.equals(deleteLogid)){
			log.setDeleted(true);
			break;
		}
	}
}
/**
 * Removes from the matching row the first picture whose name equals piclist, then refreshes; a log
 * id not in logList changes nothing.
 */
public void deleteImage(String piclist,String logid) {
	for (int i = 0; i < logList.size(); i++) {
		WorkLog wLog = logList.get(i);
		String logid1=wLog.getLogId();
		if (logid1.equals(logid)) {
			ArrayList<PicInfo>picList=wLog.getPicList();
			int pic=picList.size();
			if(pic>0){
				for(int j=0;j<pic;j++){
					PicInfo picInfo=picList.get(j);
					String picName=picInfo.getPicName();
					if (picName.equals(piclist)) {
						picList.remove(picInfo);
						wAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
			wAdapter.notifyData();
			break;
		}
	}
}

public void notifyDate() {
	wAdapter.notifyData();
}
/**
 * Replaces the matching row's whole picture list with one built from the maps' "Content-Type",
 * "picname" and "uploadtime" keys, each stamped with CAMApp.selfId. The log id comes from the
 * first map, so piclist must be non-empty, and uploadtime must be a numeric string or
 * Long.parseLong throws.
 */
public void addImage(ArrayList<HashMap<String, Object>> piclist) {
	String logid=(String) piclist.get(0).get("logid");	
	if(logList!=null&&logList.size()>0){
		int count=logList.size();
		for(int i=0;i<count;i++){
			WorkLog log=logList.get(i);
			String logId=log.getLogId();
			if(logId.equals(logid)){
				ArrayList<PicInfo>list=new ArrayList<PicInfo>();
					for(int j=0;j<piclist.size();j++){
						HashMap<String, Object>map=piclist.get(j);
						PicInfo picinfo=new PicInfo();
						picinfo.setContentType((String) map.get("Content-Type"));
						picinfo.setPicName((String) map.get("picname"));
						picinfo.setStaffID(CAMApp.selfId);
						picinfo.setLog_id(logid);
						picinfo.setUploadTime(Long.parseLong((String)map.get("uploadtime")));
						list.add(picinfo);
					}
					log.setPicList(list);
					wAdapter.notifyData();
					break;
			}
		}
	}
}

/**
 * Puts picList back as the picture list of the row whose id matches the first picture's log id;
 * null or empty input is ignored.
 */
public void restore(ArrayList<PicInfo>picList) {		
	if(picList!=null&&picList.size()>0){
		PicInfo info=picList.get(0);
		String logid=info.getLog_id();
		for (int i = 0; i < logList.size(); i++) {
			WorkLog wLog = logList.get(i);
			String logId=wLog.getLogId();
			if(logId.equals(logid)){
				wLog.setPicList(picList);
				wAdapter.notifyData();
				break;
			}	
		}
	}
}
}
