/*
 * Shows a staff member's work logs in a pull-to-refresh XListView by merging a locally cached log
 * file with server data. getWorkListData first rebuilds or extends the list from the cache through
 * getLocalWorklog, then posts a query for log ids. getworklogHandler compares the returned ids
 * with localList and, for ids not cached yet, starts QueryWorkLog to fetch their content. That
 * content is merged into logList (the displayed list) and localList (the cached list), which is
 * then saved back to the cache file. The flags fashion, isInitial, isRefresh and isSelectTime and
 * the counters pulldownOffset, loadMoreCount and currentCount are shared across these asynchronous
 * steps. The public add, alter, delete and image methods patch logList in place after local edits
 * and redraw through the adapter.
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
import com.cyvonia.cam.android.phone.worklog.util.adapter.WorkLogListAdapter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作日志列表
 */
public class WorkLoglistView extends RelativeLayout {
	private Context mContext;
	private WorkLogMainActivity logActivity;
	private AllDate allDate;

	/**
	 * Ids returned by the id query, compared against localList to find which logs still need their
	 * content fetched.
	 */
	private ArrayList<Log> logIdList;
	
	private RequestURL res = null;
	/**
	 * Size of logList after the last completed response, passed to utils.compare and
	 * pullDownCompare as the starting count.
	 */
	private int logListSize = 0;
	// 设置模块是否显示日志统计
	private int setting = 1;
	// 日志是否有更多
	private boolean hasmore = false;
	
	private ArrayList<Long> timeList = new ArrayList<Long>();
	// 下拉加载的起始位置
	private int pulldownOffset = 0;
	// 对当前列表拼接之后，新增的item个数
	private int currentCount = 0;
	// 上拉，下拉标志
	private boolean fashion = false, isLoadmore = false,isSelectTime=false;
	/**
	 * loadMore mirrors hasmore on load-more responses and is handed to QueryWorkLog and to
	 * setPullLoadEnable after an initial load.
	 */
	private boolean isRefresh, loadMore;
	// 当前界面最后一个logid
	private String lastLogId, firstLogId;

	/**
	 * Sent as "refreshtime" with every id query, so load-more and pull-down calls reuse the time
	 * of the last refresh.
	 */
	private long refreshTime = 0;

	/**
	 * Running count of items already merged by load-more, passed to utils.combinDate and advanced
	 * after each response.
	 */
	private int loadMoreCount = 0;
	/**
	 * onRefresh only starts a query while this is true; every response path that finishes handling
	 * sets it back to true.
	 */
	public boolean refreshFlag = true;
	
	private CAMApp app;
	private Utils utils;
	/**
	 * Cache file locations for logs, blank staff and summaries, each keyed by CAMApp.staffId.
	 */
	private String path = "";
	private String blankStaff_path = "";
	private String summary_path = "";
	private LayoutProportion propotion;
	private ArrayList<Summary> summaryList;
	private ArrayList<BlankStaff> blankstaffList;
	/**
	 * Result of utils.compare: the "positon" entry fills position and the "logIds" entry lists the
	 * ids whose content is missing.
	 */
	private HashMap<String, Object> logIdAndPosition;
	private ArrayList<HashMap<String, Object>> position;
	/**
	 * newLogList holds the logs parsed from a content response, localList is the full cached list
	 * written to path, and logList backs the adapter.
	 */
	private ArrayList<WorkLog> newLogList;
	private ArrayList<WorkLog> localList;
	private ArrayList<WorkLog> workLogList;
	private ArrayList<WorkLog> logList;
	XListView WorklogListView = null;
	private WorkLogListAdapter wAdapter;
	/**
	 * True for the first load: getLocalWorklog then wipes all lists and counters and builds a new
	 * adapter. The response handlers set it back to false.
	 */
	private boolean isInitial;

	public boolean isSelectTime() {
		return isSelectTime;
	}

	public void setSelectTime(boolean isSelectTime) {
		this.isSelectTime = isSelectTime;
	}

	/**
	 * Builds the list, its listeners and the per-staff cache paths. No data is loaded until
	 * getWorkListData is called.
	 */
	public WorkLoglistView(Context context,
			final Handler getworklogsHandler, LayoutProportion propotion,CAMApp app) {
		super(context);
		this.mContext = context;
		// The context must be the WorkLogMainActivity, because the view drives that activity's
		// progress animation, waiting plate and no-data view.
		logActivity = (WorkLogMainActivity) mContext;
		this.propotion = propotion;
		this.app = app;
		res = app.getRequestUrl();
		utils = new Utils(app);
		// The log cache path joins the staff id directly, while the other two insert
		// File.separator.
		path = Utils.WORKLOG_PATH + CAMApp.staffId;
		blankStaff_path = Utils.BLANKSTAFF_PATH + File.separator + CAMApp.staffId;
		summary_path = Utils.SUMMARY_PATH + File.separator + CAMApp.staffId;
		WorklogListView = new XListView(context);
		WorklogListView.setDivider(getResources().getDrawable(
				R.drawable.list_item_bottom));
		localList = new ArrayList<WorkLog>();
		// Load-more stays off until a response reports hasmore.
		WorklogListView.setPullLoadEnable(false);
		workLogList = new ArrayList<WorkLog>();
		summaryList = new ArrayList<Summary>();
		blankstaffList = new ArrayList<BlankStaff>();
		position = new ArrayList<HashMap<String, Object>>();
		newLogList = new ArrayList<WorkLog>();
		logIdAndPosition = new HashMap<String, Object>();
		logList = new ArrayList<WorkLog>();
		WorklogListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// While a query is still in flight, the pull is answered only by closing the
				// header.
				if (refreshFlag) {
					// 未选择时间
					if (!isSelectTime) {
						// An unfiltered refresh reloads from offset 0 at the current server time.
						// isfresh is true, so getLocalWorklog reloads the cache from scratch.
						fashion = true;
						isRefresh = true;
						lastTime = CAMApp.getServerTime().getTime();

						// 刷新时，清空已加载的更多数据
						loadMoreCount = 0;
						timeList.clear();
						getWorkListData(0, lastTime, fashion, false,
								isRefresh, isSelectTime, CAMApp.getServerTime()
										.getTime());
					}
					else {
						// With a time selected, the pull-down path (fashion false) continues from
						// pulldownOffset, keeps lastTime and takes a new refreshTime.
						fashion = false;
						isRefresh = false;
						refreshTime = CAMApp.getServerTime().getTime();
						getWorkListData(pulldownOffset, lastTime, fashion,
								false, isRefresh, isSelectTime, refreshTime);
					}
				}
				else {
					WorklogListView.stopRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				fashion = true;
				isRefresh = false;
				// logList must not be empty here, because get(-1) throws. Load-more is only
				// enabled after a response has filled the list.
				int size = logList.size() - 1;
				WorkLog log = logList.get(size);

				// The next query starts at the last shown log's index in the cache file and uses
				// that log's date.
				int index = utils.getIndex(path, log);
				getWorkListData(index, log.getLogDate(), true, isInitial,
						isRefresh, isSelectTime, refreshTime);
			}
		});
		WorklogListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning false leaves the touch to the list, so it still scrolls after the
				// activity's appraise editor is hidden.
				logActivity.hideAppriseEdit();
				return false;
			}
		});
		addView(WorklogListView, Helper.fillparent);
	}

	private long lastTime;

	/**
	 * Stores every argument in fields, because the handler and QueryWorkLog read them when the
	 * response arrives. A second call before then overwrites them. The cached logs are shown
	 * first, then the server is asked for up to 20 ids.
	 */
	public void getWorkListData(int offset, long date, boolean fashion,
			boolean isInitial, boolean isfresh, boolean isSelectTime,
			long refreshTime) {
		this.lastTime = date;
		this.refreshTime = refreshTime;
		this.isSelectTime = isSelectTime;
		this.isInitial = isInitial;
		this.fashion = fashion;
		// pulldownOffset is updated only on the pull-down path. The load-more path locates its
		// offset through utils.getIndex instead.
		if (!fashion) {
			this.pulldownOffset = offset;
		}
		logActivity.startLocProgressAnimation();
		getLocalWorklog(isfresh, isSelectTime, isInitial, fashion, date);

		// getworklogHandler expects what 0 with an AllDate, or what 1 with a message String.
		QueryLogVersonTask task = new QueryLogVersonTask(mContext,
				getworklogHandler, null);

		HttpPost request = new HttpPost(
				(res.req(RequestURL.Path.QueryWorkLogIds)));
		JSONObject workLogJson = new JSONObject();

		StringEntity entity = null;

		try {
			// Example body for an initial unfiltered call:
			// {"limit":20,"offset":0,"refreshtime":t,"fashion":true}, where logdate is omitted
			// because date is 0.
			workLogJson.put("limit", 20);
			workLogJson.put("offset", offset);
			workLogJson.put("refreshtime", refreshTime);
			if(date!=0){
				workLogJson.put("logdate", date);
			}
			
			workLogJson.put("fashion", fashion);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {
			CAMLog.v("audit list entity", workLogJson.toString());
			// If encoding fails, entity stays null and the request is still sent.
			entity = new StringEntity(workLogJson.toString(), "utf-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		request.setEntity(entity);
		task.execute(new HttpJson[] { new HttpJson(request) });
	}
	 
	/**
	 * Has three modes. Initial resets everything and attaches a new adapter. isfresh reloads the
	 * cache into the existing adapter. Otherwise the cache is extended downwards (fashion true) or
	 * upwards (fashion false).
	 */
	public void getLocalWorklog(boolean isfresh, boolean isSelectTime,
			boolean isInitial, boolean fashion, long date) {
		if (isInitial) {

			// 离线数据处理
			logList.clear();
			localList.clear();
			workLogList.clear();
			newLogList.clear();
			// Resets the activity's first-time marker so the rebuilt list starts its grouping from
			// scratch.
			logActivity.setFirstTime(0);
			blankstaffList.clear();
			summaryList.clear();
			workLogList.clear();
			newLogList.clear();
			logListSize = 0;

			pulldownOffset = 0;
			loadMoreCount = 0;
			lastLogId = "";

			// With a selected time the cache is read from that date; otherwise from date 0.
			if (isSelectTime) {
				localList.addAll(utils.getLocalLog(path, date, isInitial,
						isSelectTime));

			} else {
				localList.addAll(utils.getLocalLog(path, 0, isInitial,
						isSelectTime));
			}

			// utils.getList fills logList from localList and returns the number of items added.
			// That count later advances pulldownOffset or loadMoreCount once the server answers.
			currentCount = utils.getList(logList, localList, fashion);
			Tools.setTag(logList);
			this.wAdapter = new WorkLogListAdapter(mContext,
					logList, propotion
					,WorklogListView);
			wAdapter.setStaffId(CAMApp.staffId);
			// The first-item flag is set only for an unfiltered downward load.
			if (fashion && isSelectTime == false) {
				wAdapter.setFirstFlag(true);
			} else {
				wAdapter.setFirstFlag(false);
			}
			wAdapter.setLastFlag(false);
			this.WorklogListView.setAdapter(wAdapter);
			wAdapter.notifyDataSetChanged();
		} else {
			// Both indexes are taken before any clearing. On an empty list they are -1.
			int size = localList.size() - 1;

			int logSize = logList.size() - 1;

			// Reloads into the adapter built by an earlier initial call, so an initial load must
			// have run first.
			if (isfresh) {
				logList.clear();
				localList.clear();
				workLogList.clear();
				newLogList.clear();
				logActivity.setFirstTime(0);
				workLogList.clear();
				newLogList.clear();
				logListSize = 0;

				if (isSelectTime) {
					localList.addAll(utils.getLocalLog(path, date, isInitial,
							isSelectTime));

				} else {
					localList.addAll(utils.getLocalLog(path, 0, isInitial,
							isSelectTime));
				}

				currentCount = utils.getList(logList, localList, fashion);
				Tools.setTag(logList);
				wAdapter.setStaffId(CAMApp.staffId);
				wAdapter.notifyDataSetChanged();
			}
			else {
				WorklogListView.startLayoutAnimation();
				if (fashion) {

					// localList must be non-empty here. Loading continues from the date of the
					// last cached log, and lastLogId records the last shown log for
					// utils.combinDate.
					WorkLog worklog = localList.get(size);
					if (logList.size() > 0) {
						lastLogId = logList.get(logSize).getLogId();
					}
					localList.addAll(utils.getLocalLog(path,
							worklog.getLogDate(), isInitial, isSelectTime));
					currentCount = utils.getList(logList, localList, fashion);
					Tools.setTag(logList);
					wAdapter.setStaffId(CAMApp.staffId);
					wAdapter.notifyData();

				}
				else {
					
					// Cached logs before the first cached date (0 when the cache is empty) are put
					// at the front of localList. firstLogId records the current top for
					// pullDownCompare and pullDownCombinDate.
					long firstLogdate=0;
					if(localList.size()>0)
					{
						firstLogdate = localList.get(0).getLogDate();
					}
					
					ArrayList<WorkLog> list=utils.pullDowngetLocalLog(path, firstLogdate);
					localList.addAll(0, list);
					if (logList.size() > 0) {
						firstLogId = logList.get(0).getLogId();

					}
					currentCount = utils.getList(logList, localList, fashion);
					Tools.setTag(logList);
					wAdapter.setStaffId(CAMApp.staffId);
					wAdapter.notifyData();
					// Keeps the old top item in view: after 5 logs are added on top, position 5 is
					// scrolled to 1 pixel from the top.
					WorklogListView.setSelection(currentCount);
					WorklogListView.setSelectionFromTop(currentCount, 1);

				}

			}
		}
		// Closes the refresh header in every mode, since the cached data is already shown.
		WorklogListView.stopRefresh();

	}

	Handler getworklogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 接口返回日志列表成功
			case 0:
				// A successful id query also returns summaries, blank staff, the statistics
				// setting and hasmore. Summaries and blank staff are appended and written to their
				// per-staff files on every response.
				allDate = (AllDate) msg.obj;
				logIdList = allDate.getWorklogList();
				CAMLog.v("respone", logIdList.toString());
				summaryList.addAll(allDate.getSummaryList());
				blankstaffList.addAll(allDate.getBlankstaffList());
				setting = allDate.getSetting();
				// 设置标志后保存
				app.setLogSetting(setting);

				hasmore = allDate.isHasmore();
				Utils.saveBlankstaffs(blankstaffList, blankStaff_path);
				Utils.saveSummary(summaryList, summary_path);

				// Decides the end-of-list marks and which comparison to run, depending on
				// direction and hasmore.
				if (logIdList.size() != 0) {
					Helper.hideNoData(logActivity.nodata);
					// 根据是否返回日志更多，设置界面的上拉或者下拉动作。
					// 下拉或者更多按钮，根据hasmore决定
					if (fashion) {
						if (hasmore) {
							loadMore = true;
							wAdapter.setLoadMore(true);
						}
						else {
							if (!isSelectTime) {
								wAdapter.setLastFlag(true);
							}
							loadMore = false;
							wAdapter.setLoadMore(false);
						}
					}
					else {
						// A filtered pull-down with nothing more marks the top of the list.
						if (isSelectTime && hasmore == false) {
							wAdapter.setFirstFlag(true);
						}
					}
					// Both comparisons return a map with the keys "positon" and "logIds", spelled
					// as they are read below.
					if (fashion) {
						logIdAndPosition = utils.compare(logIdList, localList,
								logListSize);
					}
					else {

						logIdAndPosition = utils.pullDownCompare(logIdList,
								localList, logListSize, firstLogId);
					}
					position = (ArrayList<HashMap<String, Object>>) logIdAndPosition
							.get("positon");
					ArrayList<Log> newLogIds = (ArrayList<Log>) logIdAndPosition
							.get("logIds");

					// For ids missing from the cache, their content is fetched. The early return
					// leaves logListSize and refreshFlag to QueryWorkLog.
					if (newLogIds.size() > 0) {
						// 根据日志id请求内容
						HttpPost request = new HttpPost(
								(res.req(RequestURL.Path.QueryWorkLog)));

						QueryWorkLog workLog = new QueryWorkLog(isRefresh, loadMore);
						// Example body for two missing ids: {"logids":["a","b"]}.
						JSONObject json = new JSONObject();
						JSONArray array = new JSONArray();
						for (int i = 0; i < newLogIds.size(); i++) {
							Log logid = newLogIds.get(i);
							array.put(logid.getLogId());
						}

						try {
							json.put("logids", array);

							StringEntity entity = new StringEntity(json.toString(), "utf-8");

							CAMLog.v("entity", json.toString());

							request.setEntity(entity);
							workLog.execute(new HttpJson[] { new HttpJson(request) });
						} catch (Exception e) {
							e.printStackTrace();
						}

						return;
					}
					else {

						// All returned ids are already cached, so the counters advance by the
						// items added from the cache and load-more follows hasmore.
						if (isInitial) {
							isInitial = false;
						}

						if (fashion) {
							loadMoreCount += currentCount;

							if (hasmore) {
								WorklogListView.setPullLoadEnable(true);
							}
							else {
								WorklogListView.setPullLoadEnable(false);
							}

						}
						else {
							pulldownOffset += currentCount;
						}
					}
				}
				else {
					// An empty id list stops all spinners. On an initial load it also deletes the
					// three cache files and shows the no-data view.
					Helper.waitingOff(logActivity.bafflePlate);
					logActivity.stopLocProgressAnimation();
					if (fashion) {
						isLoadmore = false;
						WorklogListView.setPullLoadEnable(isLoadmore);
					}

					if (isRefresh) {
						isRefresh = false;
						WorklogListView.stopRefresh();
					}
					
					if(isInitial){
						// 无数据时删除本地缓存的日志
						Utils.deleteLog(path, summary_path, blankStaff_path);
						
						logList.clear();
						localList.clear();
						wAdapter.notifyData();
						logActivity.showNoData(setting);
					}

					if (!fashion) {
						WorklogListView.stopRefresh();
						// Clearing the selected time sends the next refresh down the unfiltered
						// path.
						isSelectTime = false;
					}
					else {
						WorklogListView.setPullLoadEnable(false);
					}
					if (!fashion && isSelectTime) {
						wAdapter.setFirstFlag(true);
					}

					refreshFlag = true;
					break;
				}

				// Reached only when ids were returned and all of them were already cached.
				logListSize = logList.size();
				logActivity.stopLocProgressAnimation();
				CAMLog.v("respone", "没有更新数据");
				refreshFlag = true;
				break;
			case 1:
				// what 1 carries an error message. Items taken from the cache still count as
				// viewed, and load-more stays on while the cache holds more logs than are shown.
				Helper.waitingOff(logActivity.bafflePlate);
				logActivity.stopLocProgressAnimation();
				String respond = (String) msg.obj;
				Toast.makeText(mContext, respond, Toast.LENGTH_SHORT).show();
				if (isInitial) {
					isInitial = false;
				}
				if (isRefresh) {
					isRefresh = false;
				}
				WorklogListView.stopLoadMore();
				if (isSelectTime && !fashion) {
					// 已经浏览过的数据
					pulldownOffset += currentCount;
				}
				if (fashion) {
					// 已经浏览过的数据
					loadMoreCount += currentCount;
				}
				logListSize = logList.size();

				if (localList.size() - logList.size() > 0) {
					WorklogListView.setPullLoadEnable(true);
				}
				else {
					WorklogListView.setPullLoadEnable(false);
					if (!fashion && isSelectTime) {
						wAdapter.setFirstFlag(true);
					}
				}

				isInitial = false;
				break;
			}

		}

	};
	
	/**
	 * With filter true the log is also removed from the adapter. The first localList entry with
	 * the same id is only flagged deleted, not removed, and nothing here writes the cache file.
	 */
	public void deleteLog(WorkLog log,boolean filter) {
		// 如果有删除的日志，则本地进行抹除，不进行接口的而刷新
		if(filter){
			
			wAdapter.delete(log);
			wAdapter.notifyDataSetChanged();
		}
		
		int size=localList.size();
		String logid=log.getLogId();
		for (int i = 0; i < size; i++) {
			WorkLog worklog = localList.get(i);
			
			String currnetId=worklog.getLogId();
			if(currnetId.equals(logid))
			{
				worklog.setDeleted(true);
				break;
			}
		}
		
	}

	// 修改日志时，直接更新logList中的对应日志
	public void alterLog(WorkLog log) {
		// Copies the edited values into the first shown log with the same id. Nothing changes if
		// that id is not shown.
		int size=this.logList.size();
		String logid=log.getLogId();
		for (int i = 0; i <size; i++) {
			WorkLog currentLog = this.logList.get(i);
			String currnetId=currentLog.getLogId();
			if(currnetId.equals(logid))
			{
				// 更新数据
				utils.copyHashMap(log, currentLog);
				wAdapter.notifyData();
				break;
			}
			
		}
		
	}

	// 用于修改日记后刷新本地数据
	public void alterWorkLog(WorkLog log) {
		// Inserts a log by calendar day, counting days since the epoch in UTC. Example:
		// 172,800,000 ms / 60 / 60 / 1000 / 24 = 2. A log from a newer day than the top entry, or
		// into an empty list, goes first.
		int size = logList.size();
		long logdate = log.getLogDate() / 60 / 60 / 1000 / 24;
		if (size == 0 || logdate > logList.get(0).getLogDate() / 60 / 60 / 1000 / 24) {
			logList.add(0, log);
			Tools.setTag(logList);
			wAdapter.notifyData();
			return;
		}

		// From index 1, only entries whose firstTime is "first" are checked. The log goes before
		// the first one on the same date string or on an older day.
		for (int i = 1; i < size; i++) {
			WorkLog worklog = logList.get(i);

			String newTime = Tools.getDate(log.getLogDate());
			String oldTime = Tools.getDate(worklog.getLogDate());
			String newStaffId = log.getStaffId();
			String oldStaffId = worklog.getStaffId();
			long oldDate = worklog.getLogDate() / 60 / 60 / 1000 / 24;
			String firstTime = worklog.getFirstTime();

			if (firstTime.equals("first")) {
				// 同一天
				if (newTime.equals(oldTime)) {
					logList.add(i, log);
					Tools.setTag(logList);
					wAdapter.notifyData();
					break;
				}
				// 不同一天
				else {
					// 从大到小
					if (logdate > oldDate) {
						logList.add(i, log);
						Tools.setTag(logList);
						wAdapter.notifyData();
						break;
					}
				}
			}
		}
		// 循环结束，判断插入长度，以及是否小于size的日志
		if (size < 20) {
			WorkLog worklog = logList.get(size - 1);
			long oldDate = worklog.getLogDate() / 60 / 60 / 1000 / 24;
			if (logdate < oldDate) {
				logList.add(log);
				Tools.setTag(logList);
				wAdapter.notifyData();
			}
		}
	}
	/***
	 * 将写日记成功后的内容，插入logList
	 * @param log
	 */
	public void addLog(WorkLog log) {
		//第一个插入时会为空，造成异常
		if(logList.size()>0){
			// Same day arithmetic as alterWorkLog. A log whose day is not older than the top entry
			// goes first.
			long logdate = log.getLogDate() / 60 / 60 / 1000 / 24;
			long currentDate = logList.get(0).getLogDate() / 60 / 60 / 1000 / 24;
			CAMLog.v("respone", "logdate="+logdate +";currentDate="+currentDate);
			System.out.println("logdate="+logdate +";currentDate="+currentDate);

			int size = logList.size();
			if (logdate < currentDate) {

				for (int i = 1; i < size; i++) {
					WorkLog worklog = logList.get(i);

					String newTime = Tools.getDate(log.getLogDate());
					String oldTime = Tools.getDate(worklog.getLogDate());
					String newStaffId = log.getStaffId();
					String oldStaffId = worklog.getStaffId();
					long oldDate = worklog.getLogDate() / 60 / 60 / 1000 / 24;
					String firstTime = worklog.getFirstTime();
					String firstLog=worklog.getFirstLog();

					// Here an entry also qualifies when its firstLog field is "first".
					if (firstTime.equals("first") || firstLog.equals("first")) {
						// 同一天
						if (newTime.equals(oldTime)) {
							logList.add(i, log);
							Tools.setTag(logList);
							wAdapter.notifyData();
							break;
						}
						// 不同一天
						else {
							// 从大到小
							if (logdate > oldDate) {
								logList.add(i, log);
								Tools.setTag(logList);
								wAdapter.notifyData();
								break;
							}
						}
					}
				}
				// 循环结束，判断插入长度，以及是否小于size的日志
				if (size < 20) {
					WorkLog worklog = logList.get(size - 1);
					long oldDate = worklog.getLogDate() / 60 / 60 / 1000 / 24;
					if (logdate < oldDate) {
						logList.add(log);
						Tools.setTag(logList);
						wAdapter.notifyData();
					}
				}
			}
			else {
				logList.add(0, log);
				Tools.setTag(logList);
				wAdapter.notifyData();
			}
		}
		else {
			// The first log into an empty list is appended without running Tools.setTag.
			logList.add(log);
			wAdapter.notifyData();
		}
		
	}
	
	public void notifyDate() {
		wAdapter.notifyData();
	}

	// 增加图片时，添加进logList
	public void addImage(ArrayList<HashMap<String, Object>> list) {
		// Each map describes one picture of the same log; the log id is read from the first map,
		// so the list must not be empty. The matching shown log gets a whole new picture list.
		String logId = (String) list.get(0).get("logid");
		if (logList != null && logList.size() > 0) {

			int size = logList.size();
			for (int i = 0; i < size; i++) {
				WorkLog log = logList.get(i);
				String currentLogId = (String) log.getLogId();
				if (currentLogId.equals(logId)) {
					ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
					for (int j = 0; j < list.size(); j++) {
						HashMap<String, Object> map = list.get(j);
						PicInfo picInfo = new PicInfo();
						picInfo.setContentType((String) map.get("Content-Type"));
						picInfo.setPicName((String) map.get("picname"));
						picInfo.setStaffID(CAMApp.selfId);
						picInfo.setLog_id(logId);
						// fileid is copied only when it is a String. uploadtime must be a numeric
						// String, or Long.parseLong throws.
						if (map.get("fileid") != null) {
							if (map.get("fileid") instanceof String) {
								picInfo.setFileId((String) map.get("fileid"));
							}
						}
						picInfo.setUploadTime(Long.parseLong((String) map
								.get("uploadtime")));
						picList.add(picInfo);
					}
					log.setPicList(picList);
					wAdapter.notifyData();
					return;
				}

			}

		}

	}

	/**
	 * Removes the first picture with the given name from the first shown log with that id. A log
	 * without pictures is only redrawn.
	 */
	public void deleteImage(String picName, String logId) {
		for (int i = 0; i < logList.size(); i++) {
			WorkLog log = logList.get(i);
			String currentLogId = (String) log.getLogId();
			if (currentLogId.equals(logId)) {
				ArrayList<PicInfo> picList = log.getPicList();
				int size = picList.size();
				if (size > 0) {
					for (int j = 0; j < size; j++) {
						PicInfo info = picList.get(j);
						if (info.getPicName().equals(picName)) {
							picList.remove(info);
							wAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
				wAdapter.notifyData();

				return;
			}
		}

	}

	/**
	 * Puts a picture list back on the shown log named by the first picture's log id. The adapter
	 * is not notified here.
	 */
	public void restore(ArrayList<PicInfo> picList) {

		if (picList != null && picList.size() > 0) {
			String logId = picList.get(0).getLog_id();
			for (int i = 0; i < logList.size(); i++) {
				WorkLog log = logList.get(i);
				String currentLogId = log.getLogId();
				if (currentLogId.equals(logId)) {
					log.setPicList(picList);
					return;
				}

			}

		}

	}

	public long getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTime(long refreshTime) {
		this.refreshTime = refreshTime;
	}

	public boolean isFashion() {
		return fashion;
	}

	public void setFashion(boolean fashion) {
		this.fashion = fashion;
	}

	public boolean isInitial() {
		return isInitial;
	}

	public void setInitial(boolean isInitial) {
		this.isInitial = isInitial;
	}

	public boolean isLoadmore() {
		return isLoadmore;
	}

	public void setLoadmore(boolean isLoadmore) {
		this.isLoadmore = isLoadmore;
	}

	/**
	 * Does nothing before the first initial load has created the adapter.
	 */
	public void resetAdapterImageWorker() {
		if(wAdapter != null){
			wAdapter.resetImageworker();
		}
		
	}

	/**
	 * Fetches the content of the missing log ids and merges it into logList and localList. Its
	 * isRefresh and isLoadmore are copies taken at creation, so clearing them here does not change
	 * the view's fields.
	 */
	class QueryWorkLog extends
			AsyncTask<HttpJson, Integer, JSONObject> {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		private boolean isRefresh, isLoadmore;
		JSONArray array;

		QueryWorkLog(boolean isrefresh, boolean ismore) {
			isRefresh = isrefresh;
			isLoadmore = ismore;

			array = new JSONArray();
		}

		@Override
		protected JSONObject doInBackground(HttpJson... params) {
			JSONObject jsonObj = null;

			// Without a connection the request is skipped and HttpJson.err_noConnect is returned
			// as the result.
			ConnectionDetector cd = new ConnectionDetector(mContext);

			boolean detect = cd.isConnected();

			if (detect == true) {

				jsonObj = params[0].con();

			} else {
				jsonObj = HttpJson.err_noConnect;
			}
			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			if (isCancelled()) {

				super.onPostExecute(result);
			} else {

				if (Helper.check(result)) {

					// Only this response's logs go into newLogList before merging.
					newLogList.clear();

					array = result.optJSONArray("worklogs");
					CAMLog.v("respone", array.toString());

					Utils.convertLogData(newLogList, array);

					// 将newlogList按照顺序插入到对应的位置
					ArrayList<WorkLog> al = new ArrayList<WorkLog>();
					// 需要排重后，在记录
					if (fashion) {

						// Logs are merged at the positions found by utils.compare. localList is
						// deduplicated in its existing order, and loadMoreCount grows by the
						// number merged.
						al = utils.combinDate(localList, newLogList, logList,
								position, loadMoreCount, lastLogId);
						Tools.removeDuplicateWithOrder(localList);

						loadMoreCount += al.size();
					}
					else {

						// The pull-down merge uses the top log recorded before the cache was
						// extended.
						al = utils.pullDownCombinDate(localList, newLogList,
								logList, position, firstLogId);
						Tools.removeDuplicateWithOrder(localList);
					}

					// After an initial load, load-more is set from loadMore, decided from hasmore
					// in the handler.
					if (isInitial) {

						Tools.setTag(logList);
						app.getBlankMap().clear();
						wAdapter.setStaffId(CAMApp.staffId);
						wAdapter.notifyDataSetChanged();
						WorklogListView.setPullLoadEnable(loadMore);

						Helper.waitingOff(logActivity.bafflePlate);

						WorklogListView.stopRefresh();

						isInitial = false;
					}
					else {
						if (fashion == false) {

							if (isRefresh) {
								isRefresh = false;
								Tools.setTag(logList);
								app.getBlankMap().clear();
								wAdapter.notifyDataSetChanged();
								wAdapter.setStaffId(CAMApp.selfId);
								// 更新面板
								wAdapter.notifyDataSetChanged();

								WorklogListView.stopRefresh();

							}
							else {

								// A pull-down that is not a refresh adds al.size() logs on top.
								// The list scrolls so the old top item stays visible, as in
								// getLocalWorklog.
								pulldownOffset += al.size();
								Tools.setTag(logList);
								app.getBlankMap().clear();
								wAdapter.setStaffId(CAMApp.selfId);
								// 更新面板，刷新列表
								wAdapter.notifyDataSetChanged();
								int position = al.size();

								WorklogListView.setSelection(position);
								WorklogListView.setSelectionFromTop(position, 1);
								WorklogListView.stopRefresh();

							}
						}
						else {
							Tools.setTag(logList);
							app.getBlankMap().clear();
							wAdapter.notifyDataSetChanged();
							wAdapter.setStaffId(CAMApp.selfId);
							WorklogListView.stopRefresh();
						}
					}

					logListSize = logList.size();
					logActivity.stopLocProgressAnimation();

					// The merged and deduplicated localList becomes the new cache file.
					utils.saveJson(localList, path);
					// 有更多
					if (fashion) {
						// Load-more follows hasmore only after a downward load.
						if (hasmore) {
							WorklogListView.setPullLoadEnable(true);
						}
						else {
							WorklogListView.setPullLoadEnable(false);
						}
					}
					refreshFlag = true;

				} else {

					// The message is taken from "explanation", then from "message", and is empty
					// if neither exists. The counters advance by the items taken from the cache.
					Helper.waitingOff(logActivity.bafflePlate);
					String respond = result.optString("explanation", "");
					if (respond.equals("")) {
						respond = result.optString("message", "");
					}
					Toast.makeText(mContext, respond, Toast.LENGTH_SHORT)
							.show();
					if (isInitial) {
						isInitial = false;
					}
					if (isRefresh) {
						isRefresh = false;
					}
					if (localList.size() - logList.size() > 0) {
						WorklogListView.setPullLoadEnable(true);
					}
					else {
						if (!fashion && isSelectTime) {
							wAdapter.setFirstFlag(true);
						}
						WorklogListView.setPullLoadEnable(false);
					}
					if (!fashion) {
						// 已经浏览过的数据
						pulldownOffset += currentCount;
					}
					if (fashion) {
						// 已经浏览过的数据
						loadMoreCount += currentCount;
					}
					logListSize = logList.size();
					WorklogListView.stopLoadMore();

				}

				super.onPostExecute(result);
			}
		}
	}
}
