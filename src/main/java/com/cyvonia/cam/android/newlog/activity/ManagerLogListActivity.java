/*
 * Shows a paged, pull-to-refresh list of work logs that merges a per-user local cache with server
 * data, and lets the user comment on or mark logs as read. query() first redraws the list from the
 * cache through getLocalWorklog, then posts a request for a page of log ids. logHandler compares
 * those ids with localList and, when some need fetching, QueryWorkLog downloads them, merges them
 * into logList and localList and saves the cache. The mode flags fashion, isRefresh, isInitial and
 * isSelectTime and the counters offset, pulldownOffset, loadMoreCount and currentCount are shared
 * state: callers set them before query and the reply handlers read and reset them. Broadcast
 * receivers registered in onCreate and removed in onDestroy patch single logs for picture, voice,
 * comment, read, edit and delete events, then rewrite that log's day file.
 */
package com.cyvonia.cam.android.newlog.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.newlog.adapter.ManagerListAdapter;
import com.cyvonia.cam.android.newlog.bean.AllDate;
import com.cyvonia.cam.android.newlog.bean.BlankStaff;
import com.cyvonia.cam.android.newlog.bean.Comment;
import com.cyvonia.cam.android.newlog.bean.Log;
import com.cyvonia.cam.android.newlog.bean.NewComment;
import com.cyvonia.cam.android.newlog.bean.Read;
import com.cyvonia.cam.android.newlog.bean.SerializableList;
import com.cyvonia.cam.android.newlog.bean.Summary;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.bean.WorkLogVoice;
import com.cyvonia.cam.android.newlog.task.DeleteImageTask;
import com.cyvonia.cam.android.newlog.task.QueryLogVersonTask;
import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.newlog.utils.LogUtil;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.newlog.utils.Utils;
import com.cyvonia.cam.android.newlog.view.NewSelectDate;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerLogListActivity extends BaseWatcherActivity{
	private CAMApp app;
	private LayoutProportion proportion;				//屏幕
	/**
	 * path is the per-user work log folder; blankStaff_path and summary_path are the files for the
	 * blank-staff and summary side data. All three are built in onCreate from the self id.
	 */
	private String path = "",blankStaff_path = "",summary_path="";
	public RelativeLayout baffleLay;//加载进度遮罩层
	private Animation operatingAnim = null;   //动画
	private RequestURL res;
	/**
	 * Request code used both by the add button and by the push route in setPush, so both results
	 * are handled by the same branch in onActivityResult.
	 */
	public static final int ADD_LOG = 0;
	public static final String NODATE_TEXT = "亲，您还没有日志记录哦！";
	public static final String NOSERVICE_TEXT = "此项功能尚未开启";
	/**
	 * offset is the server paging start for id-based loads and is reset to 0 on every fresh load;
	 * pulldownOffset counts rows already taken in time-based pull-down mode and grows by
	 * currentCount or by the size of each merged batch.
	 */
	private int offset=0,pulldownOffset = 0;;
	/**
	 * logListSize holds logList.size() after each finished load and is passed to the compare
	 * helpers; loadMoreCount accumulates rows consumed in id mode; currentCount is the row count
	 * returned by utils.getList on the last local rebuild.
	 */
	private int logListSize = 0,loadMoreCount = 0 ,currentCount = 0;//当前日志数量
	/**
	 * It also picks which compare and combine helpers logHandler and QueryWorkLog use, and only in
	 * id mode do the replies change the pull-to-load state.
	 */
	private boolean fashion = true;//true根据id，false 根据时间
	/**
	 * Copied from the server reply's isHasmore; in id mode it decides whether pull-to-load is
	 * turned on after a page is merged.
	 */
	private boolean hasmore = false; 
	/**
	 * When true the next local read discards logList and localList and reloads them; the reply
	 * handlers set it back to false.
	 */
	private boolean isRefresh = true; 
	/**
	 * isLoadMore is only set false when the server returns no ids and is passed on to
	 * utils.logDateInList; loadMore mirrors hasmore in id mode and is applied to pull-to-load
	 * after an initial merge.
	 */
	private boolean isLoadMore = false;
	private boolean loadMore = false;
	private XListView logListView;   //下拉刷新的ListView
	/**
	 * refreshTime is sent as "refreshtime"; lastTime is the date anchor sent as "logdate" and used
	 * as the start of local reads for a picked day. Both start at the server clock.
	 */
	private long refreshTime = 0 , lastTime = 0;
	/**
	 * True when a day other than today was picked from the title; local reads then start at
	 * lastTime and onRefresh switches to time-based pull-down paging.
	 */
	private boolean isSelectTime = false;
	private RelativeLayout listBody,noDataLay,bottomLay,addCommentBtn,addLay;
	/**
	 * The rows the adapter shows, including the extra rows LogUtil.insertLog adds; handlers strip
	 * those with removeEmptyLog before searching by index.
	 */
	private ArrayList<WorkLog> logList;//显示数据
	/**
	 * newLogList holds the logs parsed from the last QueryWorkLog reply; localList is the cached
	 * logs read from disk, merged with server logs and written back by utils.saveJson.
	 */
	private ArrayList<WorkLog> newLogList;
	private ArrayList<WorkLog> localList;
	private ArrayList<Summary> summaryList;
	private ArrayList<BlankStaff> blankstaffList;
	private ManagerListAdapter adapter;
	private AllDate allDate;
	private ArrayList<Log> logIdList;
	/**
	 * Filled from local files and from each server reply, passed to LogUtil.setTag to label rows,
	 * and published to the app object in logHandler.
	 */
	private HashMap<String, Object> blankStaffMap,summaryMap;
	private RelativeLayout titleLay , titleCenterLay;
	private ImageView titleImg,noDataImg,progress ,gobackImg;
	private LogUtil logUtil;
	/**
	 * When true the next getLocalWorklog clears everything, reloads the side maps and builds a new
	 * adapter; the first reply sets it back to false.
	 */
	private boolean isInitial = true;
	/**
	 * Id of the top row before a pull-down merge, passed to pullDownCompare and pullDownCombinDate
	 * so new rows are placed above it.
	 */
	private String firstLogId;
	/**
	 * Id of the bottom row before a load-more, passed to combinDate; cleared to "" on every
	 * initial read.
	 */
	private String lastLogId;
	/**
	 * position is the "positon" entry of logIdAndPosition, which utils.compare or pullDownCompare
	 * returns together with the "logIds" list of ids to fetch.
	 */
	private ArrayList<HashMap<String, Object>> position ;
	private HashMap<String, Object> logIdAndPosition;
	private int setting = 1;
	public TextView title;
	private TextView noDataText , backTv;
	private Utils utils;
	/**
	 * onRefresh only starts a load while this is true; each completed reply sets it back to true.
	 */
	public boolean refreshFlag = true;
	private DeletePicRecever deletePicReceiver;
	private AlterLogRecever alterLogReceiver;
	private RelativeLayout gobacklay;
	private EditText commentEdit;
	/**
	 * Holds the target log id under "worklog", the action type under "type" and, once submitted,
	 * the text under "content". SubmintCommentTask reads it when its reply arrives, so
	 * showEditText or setMap must have run before a submit.
	 */
	private HashMap<String, Object> argsMap;
	private AddPicReciver addPicReciver;
	private ReadAndCommnetRecever readAndCommnetRecever;
	private DeleteLogRecever deleteLogRecever;
	private UpdateProgress updatePropress;
	/**
	 * Passed to LogUtil.setTag; a local read for a picked day sets it false, and onRefresh and
	 * onLoadMore set it true again.
	 */
	private boolean isShowFirstBlank = true;
	private DeleteCommentRecever deleteCommentRecever;
	private InputMethodManager imm;
	private String backStr;
	private UpdateVoiceRecever voiceRecever;
	/**
	 * Created on first request by getMediaPlayer and stopped and released in onDestroy.
	 */
	public MediaPlayer mediaPlayer;
	private WorkLog playVoiceLog;
	private ArrayList<WorkLogVoice> voicelist;
	
	public ArrayList<WorkLogVoice> getVoicelist() {
		return voicelist;
	}

	public void setVoicelist(ArrayList<WorkLogVoice> voicelist) {
		this.voicelist = voicelist;
	}

	/**
	 * Builds paths, lists and timing state, may wipe the cached work logs, then registers
	 * receivers and builds the views before the first query. initView must run before
	 * initListView, because initListView adds the list to listBody and may call query, which uses
	 * progress and operatingAnim. super.onCreate runs last, after all of this setup.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_worklog);
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		backStr = getIntent().getStringExtra("back");
		res = app.getRequestUrl();
		utils = new Utils(app);
		logUtil = new LogUtil();
		// Both anchors start at the server clock, so the first query asks for logs up to now.
		refreshTime = CAMApp.getServerTime().getTime();
		lastTime = CAMApp.getServerTime().getTime();
		summaryList = new ArrayList<Summary>();
		blankstaffList = new ArrayList<BlankStaff>();
		blankStaffMap = new HashMap<String, Object>();
		summaryMap = new HashMap<String, Object>();
		
		newLogList = new ArrayList<WorkLog>();
		position = new ArrayList<HashMap<String,Object>>();
		logIdAndPosition = new HashMap<String, Object>();
		path = Utils.WORKLOG_PATH+app.getSelfId();
		blankStaff_path = Utils.BLANKSTAFF_PATH+File.separator+app.getSelfId();
		summary_path = Utils.SUMMARY_PATH+File.separator+app.getSelfId();
		logList = new ArrayList<WorkLog>();
		localList = new ArrayList<WorkLog>();
		
		//先判断是否开启了日志周报，如果时间内更新了管理员的非系统角色和员工到关闭
		//，清空日志周报本地缓存
		String str = PropertiesUtil.getPropertiesConfig(ManagerLogListActivity.this,
				app.getTenant(),app.getSelfId(),"update_worklog_voice");
		// The cache is cleared when the log setting equals 1, when the marker property was never
		// saved for this tenant and user, or when the worklog feature is off. Saving the marker
		// right after means the missing-marker case fires only once per tenant and user.
		if(app.getLogSetting()==1||str==null||str.equals("")||!CAMApp.isWorklogApplyOpen){
			FileTools.delWorklog();
			PropertiesUtil.savePropertiesConfig(ManagerLogListActivity.this,
					app.getTenant(),app.getSelfId(),"update_worklog_voice","update_worklog_voice");
		}
		
		registerBroadcast();
		initView();
		initListView();
		// Handles the launch intent, so a push can open the add screen on top of this list.
		setPush(getIntent());
		super.onCreate(savedInstanceState);
	}
	

	private int pushType;
	/**
	 * 推送处理
	 * @param intent
	 */
	public void setPush(Intent intent){
		// A missing extra yields 0 and nothing happens; only pushType 9 opens AddWorkLogActivity,
		// and it uses ADD_LOG so its result takes the same path as the add button.
		pushType = intent.getIntExtra("pushType", 0);
		if(pushType == 9){
			Intent addwokrlog = new Intent();
			addwokrlog.setClass(ManagerLogListActivity.this, AddWorkLogActivity.class);
			addwokrlog.putExtra("pushType",pushType);
			startActivityForResult(addwokrlog, ADD_LOG);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Runs when the activity is already open and a new intent arrives; setPush reads pushType
		// again from the same intent.
		CAMLog.v("respone", "======worklog onNewIntent======");
		pushType = intent.getIntExtra("pushType", 0);
		setPush(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Starts the spinner, redraws from the cache with the current flags, then posts for one page
	 * of log ids; the reply arrives in logHandler through QueryLogVersonTask. Callers must set
	 * fashion, isRefresh, isInitial, isSelectTime and lastTime first. In time mode the passed
	 * offset is also kept as pulldownOffset.
	 */
	public void query(int offset){
		startLocProgressAnimation();
		if(!fashion){
			pulldownOffset = offset;
		}
		// The local read runs before the request so cached rows appear while the network call is
		// pending.
		getLocalWorklog(isRefresh, isSelectTime, isInitial, fashion , lastTime);
		QueryLogVersonTask task = new QueryLogVersonTask(this, logHandler, null);
		HttpPost request = new HttpPost(res.req(RequestURL.Path.QueryWorkLogIds));
		//数据对象。
		JSONObject jsonWorkLog = new JSONObject();
		try {
			/**  offset	是	int	分页起始行
				 limit	是	int	分页大小
				 refreshtime	是	long	刷新时间
				 logdate	是	long	选择日志时间，毫秒
				 fashion	是	boolean*/
			jsonWorkLog.put("limit", 20);
			// The page size of 20 matches the check in logHandler that treats fewer than 20 ids as
			// the last page in time mode.
			jsonWorkLog.put("offset", offset);
			jsonWorkLog.put("refreshtime", refreshTime);
			// "logdate" is omitted only when lastTime is 0; it starts at server time and is later
			// set to a log date.
			if(lastTime != 0){
				jsonWorkLog.put("logdate", lastTime);
			}
			jsonWorkLog.put("fashion", fashion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Java always supports UTF-8, so the catch below is not expected to run.
		StringEntity se = null;
		try {
			se = new StringEntity(jsonWorkLog.toString(),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		request.setEntity(se);
		task.execute(new HttpJson(request));
	}
	
	/**
	 * Rebuilds logList from the cache in one of four ways: initial (clear everything, reload the
	 * side maps, new adapter), refresh (clear the lists, reload, keep the maps and adapter),
	 * load-more by id (append logs after the last cached date) or pull-down by time (prepend newer
	 * logs and keep the scroll place). Each branch ends with utils.getList rebuilding logList from
	 * localList, then insertLog and setTag adding extra rows and labels. The parameters shadow the
	 * fields of the same names.
	 */
	public void getLocalWorklog(boolean isRefresh,boolean isSelectTime,boolean isInitial ,boolean fashion, long lastTime){
		// Indexes of the last cached log and the last shown row, taken before any list changes;
		// both are -1 when the list is empty.
		int lastLocalIndex = 0,lastIndex = 0;
		if(isInitial){
			logList.clear();
			localList.clear();
			newLogList.clear();
			blankstaffList.clear();
			summaryList.clear();
			//查询本地空岗位
			logUtil.addToBSMap(blankStaffMap,utils.getAllBlankStaff(app.getSelfId()));
			//查询摘要
			utils.getTenSumary(summaryMap, app.getSelfId());
			// Counters and lastLogId go back to their start values so the first reply counts from
			// zero.
			logList.clear();
			newLogList.clear();
			logListSize = 0;
			pulldownOffset=0;
			loadMoreCount = 0;
			lastLogId = "";
			// For a picked day the read starts at lastTime and the first blank label is hidden;
			// otherwise 0 is passed instead of a date.
			if(isSelectTime){
				localList.addAll(utils.getLocalLog(path,lastTime,isInitial,isSelectTime));
				isShowFirstBlank = false;
			}else{
				localList.addAll(utils.getLocalLog(path,0,isInitial,isSelectTime));
				isShowFirstBlank = true;
			}
			// currentCount is later added to loadMoreCount or pulldownOffset by the handlers once
			// the server reply is in.
			currentCount = utils.getList( logList, localList,fashion);
			LogUtil.insertLog(logList);
			LogUtil.setTag(logList, summaryMap, blankStaffMap,isShowFirstBlank);//为日志添加提示标签
			// A new adapter is built here so it wraps the freshly rebuilt logList.
			adapter = new ManagerListAdapter(this, logList,app,logListView);
			logListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}else{
			// Recorded before any list changes, because the branches below use them as the old
			// last entries.
			lastLocalIndex = localList.size()-1;
			lastIndex = logList.size()-1;
			if(isRefresh){
				logList.clear();
				localList.clear();
				newLogList.clear();
				logListSize = 0;
				if(isSelectTime){
					localList.addAll(utils.getLocalLog(path,lastTime,isInitial,isSelectTime));
				}else{
					localList.addAll(utils.getLocalLog(path,0,isInitial,isSelectTime));
				}
				currentCount = utils.getList( logList, localList,fashion);
				LogUtil.insertLog(logList);
				LogUtil.setTag(logList, summaryMap, blankStaffMap,isShowFirstBlank);
				adapter.notifyDataSetChanged();
			}else{
				// Load-more keeps the existing rows and only replays the layout animation.
				logListView.startLayoutAnimation();
				if(fashion){
					//拼接过滤数据
					WorkLog worklog = localList.get(lastLocalIndex);
					if(logList.size()>0){
						// Remembered so combinDate knows where the previous page ended when the
						// server reply is merged.
						lastLogId = logList.get(lastIndex).getLogId();
					}
					localList.addAll( utils.getLocalLog(path,worklog.getLogDate(),isInitial,isSelectTime));
					currentCount = utils.getList( logList, localList,fashion);
					LogUtil.insertLog(logList);
					LogUtil.setTag(logList, summaryMap, blankStaffMap,isShowFirstBlank);
				}else{
			//拼接过滤下拉数据
					//从已拼接过滤的数据中取出当前时间最早的worklog
					long logDate = 0;
					ArrayList<WorkLog> pullDownList = null;
					// With an empty cache logDate stays 0 and that is passed to
					// pullDowngetLocalLog.
					if(localList.size()>0){
						logDate = localList.get(0).getLogDate();
					}
					pullDownList = utils.pullDowngetLocalLog(path,logDate);
					// Inserted at index 0 so the newer logs come before the ones already cached,
					// keeping their order.
					localList.addAll(0,pullDownList);
					if(logList.size()>0){
						// The current top row id is saved so the pull-down compare and combine
						// place new rows above it.
						firstLogId = logList.get(0).getLogId();
					}
					currentCount = utils.getList( logList, localList,fashion);
					LogUtil.insertLog(logList);
					LogUtil.setTag(logList, summaryMap, blankStaffMap,isShowFirstBlank);
					adapter.notifyData();
					// Selecting row currentCount, 1 px from the top, keeps the rows that were on
					// screen in view after rows are added above them.
					logListView.setSelection(currentCount);
					logListView.setSelectionFromTop(currentCount, 1);  
				}
			}
		}
		// Runs on every path, so the pull header closes right after the local redraw even before
		// the server replies.
		logListView.stopRefresh();
	}
	
	public void startLocProgressAnimation(){
		// Paired with stopLocProgressAnimation, which the reply handlers call on every finished
		// path.
		progress.setVisibility(View.VISIBLE);
		progress.startAnimation(operatingAnim);
	}
	
	public void stopLocProgressAnimation(){
		// progress is null until initView binds it, hence the check.
		if(progress!=null){
			progress.clearAnimation();
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates the list in code, wires the pull handlers and touch handling, attaches an empty
	 * adapter and then either starts the first query or shows the unavailable message.
	 * Pull-to-load starts disabled; only the reply handlers turn it on when more data exists.
	 */
	private void initListView() {
		logListView = new XListView(this);
		//设置listview的分割线样式
		logListView.setDivider(getResources().getDrawable(R.drawable.list_item_bottom));
		logListView.setPullLoadEnable(false);
		logListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				isShowFirstBlank = true;
				if(refreshFlag){
					if(isSelectTime){
						isInitial = false;
						fashion = false;
						isRefresh = false;
						refreshTime = CAMApp.getServerTime().getTime();
						query(pulldownOffset);
						}else{
							fashion = true;
							isRefresh = true;
							lastTime = CAMApp.getServerTime().getTime();
							refreshTime = CAMApp.getServerTime().getTime();
							loadMoreCount=0;
							offset = 0;
							isInitial = false;
							if(app.getLogSetting()==1||!CAMApp.isWorklogApplyOpen){
								logListView.stopRefresh();
								showNoData();
							}else{
								query(offset);
							}
						}
				}else{
					logListView.stopRefresh();
				}
			}
			
			@Override
			public void onLoadMore() {
				isShowFirstBlank = true;
				fashion = true;
				isRefresh = false;
				LogUtil.removeEmptyLog(logList);
				int allLogCount = logList.size()-1;
				WorkLog lastWorkLog = logList.get(allLogCount);
				int index =utils.getIndex(path, lastWorkLog);
				lastTime = lastWorkLog.getLogDate();
				query(index);
			}
		});
		logListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list hides the comment bar and keyboard; returning false lets
				// the list still scroll.
				hideAppriseEdit();
				return false;
			}
		});
		//添加到布局
		listBody.addView(logListView, Helper.fillparent);
		logListView.setFocusable(false);
		adapter = new ManagerListAdapter(this, logList,app,logListView);
		logListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Same gate as the add button and onRefresh: log setting 1 or the feature off shows the
		// message instead of querying.
		if(app.getLogSetting()==1||!CAMApp.isWorklogApplyOpen){
			showNoData();
		}else{
			query(offset);
		}
	}
	
	/**
	 * NODATE_TEXT is shown only when the setting is not 1 and the feature is open; every other
	 * case shows NOSERVICE_TEXT. Its width is capped at 80% of the screen when the measured text
	 * is wider, e.g. screenW 1080 gives a cap of 864 px.
	 */
	public void showNoData(){
		noDataLay.setVisibility(View.VISIBLE);
		if(app.getLogSetting()!=1){
			if(CAMApp.isWorklogApplyOpen){
				noDataText.setText(NODATE_TEXT);
			}else{
				noDataText.setText(NOSERVICE_TEXT);
				int textWidth = (int) noDataText.getPaint().measureText(NOSERVICE_TEXT);
				if(textWidth>(int)(proportion.screenW*0.8)){
					ViewGroup.LayoutParams params = noDataText.getLayoutParams();
					params.width = (int)(proportion.screenW*0.8);
				}
			}
		}else{
			noDataText.setText(NOSERVICE_TEXT);
			int textWidth = (int) noDataText.getPaint().measureText(NOSERVICE_TEXT);
			if(textWidth>(int)(proportion.screenW*0.8)){
				ViewGroup.LayoutParams params = noDataText.getLayoutParams();
				params.width = (int)(proportion.screenW*0.8);
			}
		}
	}
	
	/**
	 * Binds the views, shows the add button only when the feature is open and sets the title to
	 * today's date. The title text is also the selected-date state: getlastTime parses it back and
	 * the date handler rewrites it.
	 */
	private void initView() {
		listBody = (RelativeLayout) findViewById(R.id.log_list_body);
		bottomLay = (RelativeLayout) findViewById(R.id.bottom_lay);
		addCommentBtn = (RelativeLayout) findViewById(R.id.appraise_btn);
		addLay = (RelativeLayout) findViewById(R.id.go_addworklog);
		if(CAMApp.isWorklogApplyOpen){
			addLay.setVisibility(View.VISIBLE);
		}else{
			addLay.setVisibility(View.INVISIBLE);
		}
		
		noDataLay = (RelativeLayout) findViewById(R.id.nodata_lay);
		noDataImg = (ImageView) findViewById(R.id.nodata_img);
		baffleLay = (RelativeLayout) findViewById(R.id.log_baffle_layer);
		Helper.setProgressFor6((ProgressBar) findViewById(R.id.log_baffle_progress));
		titleImg = (ImageView) findViewById(R.id.log_title_image);
		progress = (ImageView) findViewById(R.id.progress);
		titleLay = (RelativeLayout) findViewById(R.id.worklog_title_lay);
		titleCenterLay = (RelativeLayout) findViewById(R.id.title_center);
		gobacklay = (RelativeLayout) findViewById(R.id.worklog_goback);
		gobackImg = (ImageView) findViewById(R.id.worklog_goback_icon);
		backTv  = (TextView) findViewById(R.id.worklog_goback_text);
		title = (TextView) findViewById(R.id.log_title_name);
		noDataText = (TextView) findViewById(R.id.nodata_text);
		commentEdit = (EditText) findViewById(R.id.appraise_edit);
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_progress);
		SimpleDateFormat dateformat = DateFormatUtil.SHORT_DATE_WITH_YEAR;
		String date = dateformat.format(new Date());
		title.setText(date);
		// The back label comes from the "back" extra, with a fixed default when it is empty.
		if(!StringUtil.isEmpty(backStr))backTv.setText(backStr);
		else backTv.setText("返回");
		initproportion();
		initEvent();
	}
	
	/**
	 * Sizes views from the screen proportions; the comment bar uses 80% of its proportion values.
	 * With integer math a titleH of 110 gives a 30 px progress icon (110*3/11) and a 165 px
	 * no-data image (110*3/2).
	 */
	private void initproportion() {
		commentEdit.getLayoutParams().width = proportion.EditText_w;
		ViewGroup.LayoutParams btnparams = addCommentBtn.getLayoutParams();
		btnparams.width = (int)(proportion.appraise_btn_w*0.8);
		ViewGroup.LayoutParams btnparamsH = addCommentBtn.getLayoutParams();
		btnparamsH.height = (int)(proportion.appraise_btn_h*0.8);
		ViewGroup.LayoutParams layParams = bottomLay.getLayoutParams();
		layParams.height = (int)(proportion.Edit_lay_h*0.8);
		
		titleLay.getLayoutParams().height = proportion.titleH;
		titleImg.getLayoutParams().height = proportion.topImge_h;
		titleImg.getLayoutParams().width = proportion.topImge_h;
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);
		Helper.setHeightAndWidth(progress,proportion.titleH*3/11,proportion.titleH*3/11);
		Helper.setHeightAndWidth(noDataImg,proportion.titleH*3/2,proportion.titleH*3/2);
	}

	private void initEvent(){
		// Back finishes with the slide-right animation; tapping the title opens the date picker
		// seeded with the current title date.
		gobacklay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		titleCenterLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDateView(getlastTime());
			}
		});
		//添加日志
		addLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the feature is off only a toast is shown; otherwise AddWorkLogActivity
				// opens with ADD_LOG so its result refreshes this list.
				if(app.getLogSetting()==1||!CAMApp.isWorklogApplyOpen){
					Toast.makeText(ManagerLogListActivity.this, "此项功能尚未开启", Toast.LENGTH_LONG).show();
				}else{
					Intent addwokrlog = new Intent();
					addwokrlog.setClass(ManagerLogListActivity.this, AddWorkLogActivity.class);
					startActivityForResult(addwokrlog, ADD_LOG);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		
		//评价
		addCommentBtn.setOnClickListener(new sumbitAppraise());
	}
	
	/**
	 * 显示日志
	 * @return
	 */
	public String getlastTime(){
		// Converts the title text from SHORT_DATE_WITH_YEAR to LEAVE_DATE_FORMATE for the picker;
		// when parsing fails the raw title text is returned unchanged.
		String geTime = title.getText().toString().trim();
		SimpleDateFormat sdf = DateFormatUtil.SHORT_DATE_WITH_YEAR;
		try {
			Date date = sdf.parse(geTime);
			sdf =  DateFormatUtil.LEAVE_DATE_FORMATE;
			geTime = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return geTime;
	}
	
	public void selectDateView(Object lastTime) {
		// The picker reports the chosen date through handler below.
		Dialog dialog = new NewSelectDate(ManagerLogListActivity.this,R.style.Dialog, handler,2);
		if(lastTime != null){
			((NewSelectDate)dialog).setLastSetDateTime((String)lastTime);
		}
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.selectdatestyle);
		dialog.show();
		// The dialog is shown first, then widened to the full display width and anchored to the
		// bottom.
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); // 获取屏幕宽、高用 
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); 
		lp.gravity=Gravity.BOTTOM;
		lp.width = d.getWidth(); 
		window.setAttributes(lp);
	}
	
	/**
	 * Receives the picked date in a Bundle under "monthday". After spaces are removed, characters
	 * 0-4 are the year, 5-7 the month and 8-10 the day; month and day go through Integer.parseInt
	 * so a leading zero drops, e.g. month "03" becomes 3. The rebuilt title must parse with
	 * SHORT_DATE_WITH_YEAR, after which an initial id-mode load anchored at that day starts.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = (Bundle) msg.obj;
			String monthday = bundle.getString("monthday").replace(" ", "");
			String geTime = monthday.substring(0, 4) + "年"
					+ Integer.parseInt(monthday.substring(5, 7)) + "月"
					+ Integer.parseInt(monthday.substring(8, 10))+"日";
			title.setText(geTime);
			try{
				SimpleDateFormat sdf =DateFormatUtil.SHORT_DATE_WITH_YEAR;
				Date startDate= sdf.parse(geTime);
				fashion = true;
				offset=0;
				refreshTime = CAMApp.getServerTime().getTime();
				lastTime = startDate.getTime();
				isInitial = true;
				// Picking today behaves like a normal load; any other day makes local reads start
				// at that date and turns on time-based pull-down.
				if(Tools.isToday(lastTime)){
					isSelectTime = false;
				}else{
					isSelectTime = true;
				}
				query(offset);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	//显示评论框
	public void showEditText(WorkLog worklog,int type,int position,View view){
		// Stores the target, shows the bar and requests the keyboard after 50 ms. 60 ms later
		// showCommentHandler measures the tapped view, and showDialogOfComment waits another 100
		// ms before measuring the edit box, so the list scrolls only once both positions are
		// known.
		setMap(worklog,type);
		bottomLay.setVisibility(View.VISIBLE);
		//评论框获取焦点
		commentEdit.bringToFront();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				imm = (InputMethodManager) 
				commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED); 
			}
		}, 50);
		commentEdit.setFocusable(true);
		commentEdit.requestFocus();
		commentEdit.setFocusableInTouchMode(true);
		Message msg = Message.obtain();
		msg.obj = view;
		showCommentHandler.sendMessageDelayed(msg, 60);
	}
	
	public void setMap(WorkLog worklog ,int type){
		// A new map each call; type 1 makes SubmintCommentTask record a comment, any other type
		// records a read.
		argsMap = new HashMap<String,Object>();
		argsMap.put("type", type);
		argsMap.put("worklog",worklog.getLogId());
	}
	
	private void showDialogOfComment(final CommentDialogListener listener){
		// Waits 100 ms, then reports the edit box's screen position to the listener; a null
		// listener does nothing.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {  
					int[] location = new int[2];  
					commentEdit.getLocationOnScreen(location); 
					listener.onShow(location);  
				}
			}
		}, 100);
	}

	/**
	 * 设置已读
	 */
	public void submitRead(){
		// Posts type 2 for the log held in argsMap. The reply branch is picked from argsMap's
		// type, not from the 2 sent here, so a read mark is recorded locally only when the stored
		// type is not 1.
		String logid =(String) argsMap.get("worklog"); 
		// No handler is passed; the result is handled only in SubmintCommentTask.onPostExecute.
		SubmintCommentTask submintCommentTask = new SubmintCommentTask(this, null, null);
		HttpPost request = new HttpPost(res.req(RequestURL.Path.ReadQuery));
		//数据对象。
		JSONObject jsonWorkLog = new JSONObject();
		try {
			jsonWorkLog.put("logid", logid);
			jsonWorkLog.put("type", 2);
			StringEntity se2 = new StringEntity(jsonWorkLog.toString(),"utf-8");
			request.setEntity(se2);
			submintCommentTask.execute(new HttpJson(request));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void hideAppriseEdit() {
		// Also clears the text, so an unsent comment is dropped whenever the bar is hidden.
		bottomLay.setVisibility(View.GONE);
		Helper.hideInputMethod(this, commentEdit);
		commentEdit.setText("");
	}
	
	/**
	 * 添加日志返回后刷新列表
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After adding a log: for today, a full reload from now with refreshTime 2000 ms past
		// server time; for another day already in the list (logDateInList not -1), the side maps
		// are reloaded, rows re-tagged and the list scrolled there; otherwise a reload anchored at
		// that day with isSelectTime set.
		if(resultCode==Activity.RESULT_OK){
			if(requestCode == ADD_LOG){
				// The result intent must carry the new log under "worklog".
				WorkLog worklog = (WorkLog) data.getSerializableExtra("worklog");
				long logDate = worklog.getLogDate();
				summaryList.clear();
				blankstaffList.clear();
				if(Tools.isToday(logDate)){
					fashion = true;
					isRefresh = true;
					isInitial = true;
					offset = 0;
					logList.clear();
					isSelectTime = false;
					refreshTime = (CAMApp.getServerTime().getTime()+2*1000);
					lastTime = CAMApp.getServerTime().getTime();
					query(offset);
				}else{
					int scrollTo = utils.logDateInList(worklog,logList,fashion,isLoadMore);
					if(scrollTo!=-1){
						utils.updateSumary(worklog.getLogDate(), false,1);
						logUtil.addToBSMap(blankStaffMap,utils.getAllBlankStaff(app.getSelfId()));
						utils.getTenSumary(summaryMap,app.getSelfId());
						LogUtil.removeEmptyLog(logList);
						LogUtil.insertLog(logList);
						LogUtil.setTag(logList, summaryMap, blankStaffMap,isShowFirstBlank);
						adapter.notifyDataSetChanged();
						logListView.setSelection(scrollTo);
					}else{
						fashion = true;
						isRefresh = true;
						isInitial = true;
						offset = 0;
						logList.clear();
						isSelectTime = true;
						refreshTime = (CAMApp.getServerTime().getTime()+2*1000);
						lastTime = logDate;
						query(offset);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Each receiver is created and registered once; the null checks make repeat calls harmless.
	 * The action strings must match the senders exactly.
	 */
	public void registerBroadcast(){
		if(deletePicReceiver == null){//删除图片广播
			IntentFilter deletePic = new IntentFilter("delete_pic_intent_filter");
			deletePicReceiver = new DeletePicRecever();
			registerReceiver(deletePicReceiver, deletePic);
		}
		if(alterLogReceiver == null){//更改日志广播
			IntentFilter updateLog = new IntentFilter("alter_log_inter_filter");
			alterLogReceiver = new AlterLogRecever();
			registerReceiver(alterLogReceiver, updateLog);
		}
		if(addPicReciver == null){//添加图片广播
			IntentFilter uploadImg = new IntentFilter("com.cyvonia.action.broadcast");
			addPicReciver = new AddPicReciver();
			registerReceiver(addPicReciver, uploadImg);
		}
		if(readAndCommnetRecever == null){//添加评论与已读
			IntentFilter addRadComment = new IntentFilter("add_read_and_comment");
			readAndCommnetRecever = new ReadAndCommnetRecever();
			registerReceiver(readAndCommnetRecever, addRadComment);
		}
		if(deleteLogRecever == null){//删除日志
			IntentFilter deleteLog = new IntentFilter("delete_log_inetent");
			deleteLogRecever = new DeleteLogRecever();
			registerReceiver(deleteLogRecever, deleteLog);
		}
		if(updatePropress == null){//更新进度
			IntentFilter updateProgress = new IntentFilter("update_log_progress_intent_filter");
			updatePropress = new UpdateProgress();
			registerReceiver(updatePropress, updateProgress);
		}
		if(deleteCommentRecever == null){//删除评论
			IntentFilter deleteCommentFilter = new IntentFilter("delete_comment_intent_filter");
			deleteCommentRecever = new DeleteCommentRecever();
			registerReceiver(deleteCommentRecever, deleteCommentFilter);
		}
		if(voiceRecever == null){//更新语音
            IntentFilter updateVoice = new IntentFilter("update_logvoice_progress_intent_filter");
            voiceRecever = new UpdateVoiceRecever();
            registerReceiver(voiceRecever, updateVoice);
        }
	}
	
    /**
     * Each unregister is wrapped so one failure does not stop the others from being removed.
     */
    private void unRegistRecever() {
        if (deletePicReceiver != null) {
            try {
                unregisterReceiver(deletePicReceiver);
            } catch (Throwable localThrowable) {
                localThrowable.printStackTrace();
            }
        }
        if(alterLogReceiver != null){
            try{
                unregisterReceiver(alterLogReceiver);
            }catch(Throwable localThrowable){
                localThrowable.printStackTrace();
            }
        }
        if(addPicReciver != null){
            try{
                unregisterReceiver(addPicReciver);
            }catch(Throwable localThrowable){
                localThrowable.printStackTrace();
            }
        }
        if(readAndCommnetRecever != null){
            try{
                unregisterReceiver(readAndCommnetRecever);
            }catch(Throwable localThrowable){
                localThrowable.printStackTrace();
            }
        }
        if(deleteLogRecever != null){
            try{
                unregisterReceiver(deleteLogRecever);
            }catch(Throwable localThrowable){
                localThrowable.printStackTrace();
            }
        }
        if(updatePropress != null){
            try{
                unregisterReceiver(updatePropress);
            }catch(Throwable localThrowable){
                localThrowable.printStackTrace();
            }
        }
        if(deleteCommentRecever != null){
            try{
                unregisterReceiver(deleteCommentRecever);
            }catch(Throwable localThrowable){
                localThrowable.printStackTrace();
            }
        }
        if(voiceRecever != null){
            try{
                unregisterReceiver(voiceRecever);
            }catch(Throwable localThrowable){
                localThrowable.printStackTrace();
            }
        }
    }
    
    /**
     * Only redraws; the progress values live in objects the adapter already holds.
     */
    public class UpdateProgress extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * "fail" only redraws; "succes", spelled as the sender sends it, carries a list of picture
	 * maps that addImage turns into the log's pictures.
	 */
	public class AddPicReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.cyvonia.action.broadcast")){
				String flag = intent.getStringExtra("uploadImgFlag");
				if(flag.equals("fail")){
					adapter.notifyDataSetChanged();
				}else if(flag.equals("succes")){
					SerializableList list = (SerializableList) intent.getSerializableExtra("logpicture");
					ArrayList<HashMap<String, Object>> arrayList = list.getList();
					addImage(arrayList);
				}
			}
		}
	}
	
	/**
	 * function 0 replaces the matching log's voice list with the one from "record_bean"; function
	 * 1 removes the voice whose file id equals "logvoice". Both rewrite the day file; any other
	 * value is ignored.
	 */
	private class UpdateVoiceRecever extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            int function = intent.getIntExtra("function", -1);
            switch (function) 
            {
                case 0://添加
                    WorkLog worklog = (WorkLog) intent.getSerializableExtra("record_bean");
                    if(worklog != null){
                        for(int index = 0 ; index < logList.size() ; index ++){
                            WorkLog log = logList.get(index);
                            if(worklog.getLogId() != null&&worklog.getLogId().equals(log.getLogId()) ){
                                log.setVoiceList(worklog.getVoiceList());
                                adapter.notifyDataSetChanged();
                                // Day file path: WORKLOG_PATH plus self id, a separator,
                                // Tools.getDate of the log date and ".cam"; this local shadows the
                                // path field.
                                String path = Utils.WORKLOG_PATH+app.getSelfId()+File.separator+Tools.getDate(log.getLogDate())+".cam";
                                utils.alterWorklog(log, path);
                                break;
                            }
                        }
                    }
                    break;
                case 1://删除
                    WorkLog worklog1 = (WorkLog) intent.getSerializableExtra("worklog");
                    String voiceidstr = intent.getStringExtra("logvoice");
                    ArrayList<WorkLogVoice> voiceList = null;
                    for(int index = 0; index < logList.size(); index++){
                        WorkLog log = logList.get(index);
                        if(worklog1.getLogId() != null&&worklog1.getLogId().equals(log.getLogId())){
                            voiceList = log.getVoiceList();
                            if(voiceList != null && voiceList.size()>0){
                                for(int i = 0; i< voiceList.size(); i ++){
                                    if(voiceList.get(i).getFileId().equals(voiceidstr)){
                                        voiceList.remove(i);
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // The file name comes from the broadcast log's date while the shown
                            // log object is what gets written.
                            String path = Utils.WORKLOG_PATH+app.getSelfId()+File.separator+Tools.getDate(worklog1.getLogDate())+".cam";
                            utils.alterWorklog(log, path);
                            break;
                        }
                    }
                    break;
            }
        }
    }
	
	/**
	 * 删除图片广播
	 *
	 */
	private class DeletePicRecever extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String flag = intent.getStringExtra("uploadImgFlag");
			String logId = intent.getStringExtra("logid");
			if(flag!=null&&flag.equals("deleteImg")){
				if(logId!=null&&!logId.equals("")){
					int picsize = intent.getIntExtra("picIndex", 0);
					for(int index = 0;index < logList.size();index++){
						WorkLog log = logList.get(index);
						if(log.getLogId()!= null&& logId.equals(log.getLogId())){
							PicInfo picinfo = log.getPicList().get(picsize);
							delPic( log.getLogId(),picinfo);
							log.getPicList().remove(picsize);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}else{
				String picName = intent.getStringExtra("picname");
				deleteImage(picName, logId);
			}
		}
	}
	
	/**
	 * 删除评论广播
	 *
	 */
	private class DeleteCommentRecever extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent intent) {
			long version = intent.getLongExtra("version", 0);
			String logid = intent.getStringExtra("worklog");
			NewComment comment1 = (NewComment) intent.getSerializableExtra("comments");
			for(int logposition = 0 ; logposition < logList.size() ; logposition++){
				WorkLog log =logList.get(logposition) ;
				if(log.getLogId()!= null &&log.getLogId().equals(logid)){
					for(int x = 0 ; x < log.getNewCommentList().size() ; x++){
						NewComment comment = log.getNewCommentList().get(x);
						if(comment1.getId().equals(comment.getId())){
							log.getNewCommentList().remove(comment);
							break;
						}
					}
					for(int y = 0 ; y < log.getCommentList().size() ; y++){
						Comment comment = (Comment) log.getCommentList().get(y);
						if(comment1.getId().equals(comment.getCommentId())){
							log.getCommentList().remove(comment);
							break;
						}
					}
					adapter.notifyDataSetChanged();
					String path = Utils.WORKLOG_PATH+app.getSelfId()+File.separator+Tools.getDate(log.getLogDate())+".cam";
					utils.alterWorklog(log, path);
					break;
				}
			}
		}
	}
	
	/**
	 * 删除日志
	 *
	 */
	private class DeleteLogRecever extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String logid = intent.getStringExtra("worklog");
			for(int index=0;index<logList.size() ; index++){
				WorkLog log = logList.get(index);
				if(log.getLogId()!=null&&log.getLogId().equals(logid)){
					logList.remove(log);
					summaryMap.clear();
					blankStaffMap.clear();
					logUtil.addToBSMap(blankStaffMap,utils.getAllBlankStaff(app.getSelfId()));
					utils.getTenSumary(summaryMap,app.getSelfId());
					LogUtil.removeEmptyLog(logList);
					LogUtil.insertLog(logList);
					LogUtil.setTag(logList, summaryMap, blankStaffMap,isShowFirstBlank);
					adapter.notifyDataSetChanged();
					String path = Utils.WORKLOG_PATH+app.getSelfId()+File.separator+Tools.getDate(log.getLogDate())+".cam";
					utils.deleteLocationLog(logid, path);
					break;
				}
			}
		}
	}
	
	/**
	 * 已读与评论广播
	 *
	 */
	private class ReadAndCommnetRecever extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent intent) {
			Integer type = intent.getIntExtra("type", 0);
			String commentid = intent.getStringExtra("commentid");
			String comment = intent.getStringExtra("content");
			String logid = intent.getStringExtra("worklog");
			for(int y = 0 ; y < logList.size() ; y++){
				WorkLog log = logList.get(y);
				if(log.getLogId()!= null&&log.getLogId().equals(logid) ){
					if(type == 1){
						ArrayList<Comment> comments = log.getCommentList();
						if(comments == null){
							comments = new ArrayList<Comment>();
							log.setCommentList(comments);
						}
						Comment com = new Comment();
						com.setStaffName(CAMApp.uname);
						com.setStaffId(CAMApp.selfId);
						com.setContent(comment);
						com.setCommentId(commentid);
						comments.add(com);
						LogUtil.setTag(logList, summaryMap, blankStaffMap,isShowFirstBlank);
						adapter.notifyDataSetChanged();
					}else{
						ArrayList<Read> reads = log.getReadList();
						if(reads == null){
							reads = new ArrayList<Read>();
							log.setReadList(reads);
						}
						Read read = new Read();
						read.setStaffName(CAMApp.uname);
						read.setStaff(CAMApp.selfId);
						reads.add(read);
						log.setReaded(true);
						LogUtil.setTag(logList, summaryMap, blankStaffMap,isShowFirstBlank);
						adapter.notifyDataSetChanged();
					}
					String path = Utils.WORKLOG_PATH+app.getSelfId()+File.separator+Tools.getDate(log.getLogDate())+".cam";
					utils.alterWorklog(log, path);
					break;
				}
			}
		}
	}
	
	/**
	 * 更改日志广播
	 *
	 */
	private class AlterLogRecever extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent intent) {
			WorkLog log = (WorkLog) intent.getSerializableExtra("worklogs");
			boolean isFilter = intent.getBooleanExtra("isFilter", false);
			ArrayList<HashMap<String, Object>> summary = (ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("extra");
			alterSummary(summary);
			WorkLog worklog = getWorklog(log.getLogId());
			if(worklog!=null){
				// The old date is read before setLogDate so the old file path can still be built.
				long old = worklog.getLogDate();
				worklog.setContent(log.getContent());
				worklog.setAddress(log.getAddress());
				worklog.setCategory(log.getCategory());
				worklog.setLogDate(log.getLogDate());
				long logtime = Long.valueOf(log.getLogDate());
				String oldPath = Utils.WORKLOG_PATH+app.getSelfId()+File.separator+Tools.getDate(old)+".cam";
				String newPath = Utils.WORKLOG_PATH+app.getSelfId()+File.separator+Tools.getDate(logtime)+".cam";
				utils.alterWorklog(log, newPath, oldPath);
				alterSummary(summary);
				if(isFilter){
					alterWorkLog(log);
				}else{
					AlterAfterQueryLog(log);	
				}
			}
		}
	}
	
	/**
	 * 选中日志添加评论
	 *
	 */
	class sumbitAppraise implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String comment = commentEdit.getText().toString().trim();
			String logid = (String) argsMap.get("worklog");
			if(!comment.equals("")){
				argsMap.put("content", comment.trim());
				SubmintCommentTask submintCommentTask = new SubmintCommentTask(ManagerLogListActivity.this, null, null);
				HttpPost request = new HttpPost(res.req(RequestURL.Path.ReadQuery));
				//数据对象。
				JSONObject jsonWorkLog = new JSONObject();
				try {
					jsonWorkLog.put("logid", logid);
					jsonWorkLog.put("type", 1);
					jsonWorkLog.put("content", comment.trim());
					StringEntity se2 = new StringEntity(jsonWorkLog.toString(),"utf-8");
					request.setEntity(se2);
					submintCommentTask.execute(new HttpJson(request));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(ManagerLogListActivity.this, getResources().getString(R.string.empty), Toast.LENGTH_SHORT).show();
			}
		}
	}

	//重新读取本地日志
	Handler localHandler = new Handler(){
		// A message here repeats the local read with whatever flags are current.
		public void handleMessage(Message msg) {
			getLocalWorklog(isRefresh, isSelectTime, isInitial, fashion, lastTime);
		};
	};

	/**
	 * what 0 carries the id reply (AllDate), what 1 carries error text to toast, and what 9702
	 * runs the same cleanup as 1 without a toast. On success, side data is merged and saved, then
	 * ids are compared with the cache to decide whether QueryWorkLog must fetch full logs.
	 */
	Handler logHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Summaries and blank-staff entries are merged into the maps, saved to their files
				// and published to the app object before the id list is checked.
				allDate = (AllDate) msg.obj;
				logIdList = allDate.getWorklogList();
				summaryList.addAll(allDate.getSummaryList());
				blankstaffList.addAll(allDate.getBlankstaffList());
				//本地空岗位
				logUtil.addToBSMap(blankStaffMap,allDate.getBlankstaffList());
				//本地摘要
				logUtil.getMapToSummary(summaryMap,allDate.getSummaryList(),true);
				hasmore = allDate.isHasmore();					
						//保存
				utils.saveBlankstaffs(blankstaffList,blankStaff_path);
				utils.saveSummary(summaryList, summary_path);
				
				app.setSummaryMap(summaryMap);
				app.setBlankstaffMap(blankStaffMap);
				
				// No ids: the spinner stops and, in id mode, pull-to-load turns off. On an initial
				// load the local files are deleted and the empty message shown, so the cache
				// matches the empty server result.
				if(logIdList.size() == 0){
					stopLocProgressAnimation();
					if(fashion){
						isLoadMore = false;
						logListView.setPullLoadEnable(isLoadMore);
					}
					if(isRefresh){
						isRefresh = false;
						logListView.stopRefresh();
					}
					if(isInitial){
						Utils.deleteLog(path, summary_path, blankStaff_path);
						logList.clear();
						localList.clear();
						adapter.notifyDataSetChanged();
						showNoData();
						isInitial = false;
					}
					// In time mode the pick is cleared, so the next onRefresh reloads normally.
					if(!fashion ){
						logListView.stopRefresh();
						isSelectTime = false;
					}else{
						logListView.setPullLoadEnable(false);
					}
					if(!fashion &&isSelectTime){
					}
					refreshFlag = true;
					break;
				}
				Helper.hideNoData(noDataLay);
				if(fashion){
					if(hasmore){
						loadMore = true;
					}else{
						loadMore = false;
					}
				}else{//不满20条  取消加载动画
					// Fewer than 20 ids means the last page in time mode; clearing isSelectTime
					// makes the next pull a normal reload.
					if(logIdList.size()<20){
						isSelectTime = false;
					}
				}
				// The compare helpers return the list positions and the ids that still need full
				// data; time mode also passes firstLogId.
				if(fashion){
					logIdAndPosition = utils.compare(logIdList,localList,logListSize);
				}else{
					logIdAndPosition = utils.pullDownCompare(logIdList,localList,logListSize,firstLogId);
				}
				position = (ArrayList<HashMap<String, Object>>) logIdAndPosition.get("positon");
				ArrayList<Log> newList = (ArrayList<Log>) logIdAndPosition.get("logIds");
				//查询新增
				if(newList.size()>0){
					HttpPost request = new HttpPost(res.req(RequestURL.Path.QueryWorkLog));
					QueryWorkLog queryWorkLog = new QueryWorkLog(ManagerLogListActivity.this , null, null, isRefresh,loadMore);
					//数据对象。
					JSONObject jsonWorkLog = new JSONObject();
					JSONArray array = new JSONArray();
					for(int index = 0 ; index < newList.size() ; index++ ){
						array.put(newList.get(index).getLogId());
					}
					try {
						jsonWorkLog.put("logids", array);
						StringEntity se2 = new StringEntity(jsonWorkLog.toString(),"utf-8");
						CAMLog.v("entity", jsonWorkLog.toString());
						request.setEntity(se2);
						queryWorkLog.execute(new HttpJson(request));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{//全部为更新
					if(isInitial){
						isInitial = false;
					}
					if(fashion){
						loadMoreCount = loadMoreCount+currentCount;
						if(hasmore){
							logListView.setPullLoadEnable(true);
						}else{
							logListView.setPullLoadEnable(false);
						}
					}else{
						pulldownOffset = pulldownOffset+currentCount;
					}
					LogUtil.insertLog(logList);
					LogUtil.setTag(logList, summaryMap, blankStaffMap,isShowFirstBlank);//为日志添加提示标签
					adapter.notifyDataSetChanged();
					logListSize = logList.size();
					stopLocProgressAnimation();
					CAMLog.v("respone", "没有更新数据");
					refreshFlag = true;
				}
				break;
			// The counters still advance by currentCount, and pull-to-load stays on while
			// localList has more entries than logList, e.g. 30 cached and 25 shown enables it.
			case 1:
				stopLocProgressAnimation();
				String respone = (String)msg.obj;
				Toast.makeText(ManagerLogListActivity.this, respone, Toast.LENGTH_SHORT).show();
				if(isInitial){
					isInitial = false;
				}
				if(isRefresh){
					isRefresh = false;
				}
				logListView.stopLoadMore();
				if(isSelectTime && !fashion){
					pulldownOffset = pulldownOffset+currentCount;
				}
				if(fashion){
					loadMoreCount = loadMoreCount+currentCount;
				}
				logListSize = logList.size();
				if(localList.size()-logList.size()>0){
					logListView.setPullLoadEnable(true);
				}else{
					logListView.setPullLoadEnable(false);
					if(!fashion && isSelectTime){
					}
				}
				adapter.notifyDataSetChanged();
				isInitial = false;
				break;
				
			// Same cleanup as case 1, without a message.
			case 9702:
				stopLocProgressAnimation();
				if(isInitial){
					isInitial = false;
				}
				if(isRefresh){
					isRefresh = false;
				}
				logListView.stopLoadMore();
				if(isSelectTime && !fashion){
					pulldownOffset = pulldownOffset+currentCount;
				}
				if(fashion){
					loadMoreCount = loadMoreCount+currentCount;
				}
				logListSize = logList.size();
				if(localList.size()-logList.size()>0){
					logListView.setPullLoadEnable(true);
				}else{
					logListView.setPullLoadEnable(false);
					if(!fashion && isSelectTime){
					}
				}
				adapter.notifyDataSetChanged();
				isInitial = false;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * 补充查询数据
	 *
	 */
	class QueryWorkLog extends BaseAsyncTask{

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
		private boolean isRefresh;
		JSONArray array;
		
		public QueryWorkLog(Context activity,
				Handler handler,
				HashMap<UUID,AsyncTask<HttpJson,Integer, JSONObject>> taskMap,boolean fres,boolean hasmores) {
			super(activity,handler,taskMap);
			isRefresh = fres;
			array = new JSONArray();
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(isCancelled()){
				stopLocProgressAnimation();
				logListView.setPullLoadEnable(false);
				logListView.stopLoadMore();
				return;
			}
			if(Helper.check(result)){
				newLogList.clear();
				array = result.optJSONArray("worklogs");
				
				CAMLog.v("respone", array.toString());
				Utils.convertLogData(newLogList,array);
				ArrayList<WorkLog> LogList = new ArrayList<WorkLog>();
				if(fashion){
					// combinDate returns the logs it added; loadMoreCount grows by that count.
					LogList =  utils.combinDate(localList,newLogList,logList,position,loadMoreCount,lastLogId);
					// Removes repeated entries from the cache while keeping the first occurrence's
					// order.
					Tools.removeDuplicateWithOrder(localList);
					loadMoreCount = loadMoreCount+LogList.size();
				}else{
					LogList =  utils.pullDownCombinDate(localList,newLogList,logList,position,firstLogId);
					Tools.removeDuplicateWithOrder(localList);
				}
				//全部为新增数据
				if(isInitial){
					LogUtil.insertLog(logList); //日志排序
					LogUtil.setTag(logList, summaryMap, blankStaffMap,isShowFirstBlank);//为日志添加提示标签
					app.getBlankMap().clear();
					adapter.notifyDataSetChanged();
					logListView.setPullLoadEnable(loadMore);
					stopLocProgressAnimation();
					logListView.stopRefresh();
					isInitial = false;
				}else{
					//全部为更新数据  ==  插入分割线 直接更行  跳隐藏转圈
					if(!fashion){
						// isRefresh here is the task's own copy.
						if(isRefresh){
							isRefresh = false;
							LogUtil.insertLog(logList); //日志排序
							LogUtil.setTag(logList, summaryMap, blankStaffMap,isShowFirstBlank);//为日志添加提示标签
							app.getBlankMap().clear();
							adapter.notifyDataSetChanged();
							logListView.stopRefresh();
						}else{
							pulldownOffset = pulldownOffset+LogList.size();
							LogUtil.insertLog(logList); //日志排序
							LogUtil.setTag(logList, summaryMap, blankStaffMap,isShowFirstBlank);//为日志添加提示标签
							app.getBlankMap().clear();
							adapter.notifyDataSetChanged();
							// Selecting the row at the number of added logs keeps the previous top
							// row in view, e.g. 5 new logs select row 5 at 1 px from the top.
							int lastFirstPosition = LogList.size();
							logListView.setSelection(lastFirstPosition);
							logListView.setSelectionFromTop(lastFirstPosition, 1);  
							logListView.stopRefresh();
						}
					}else{
						LogUtil.insertLog(logList); //日志排序
						LogUtil.setTag(logList, summaryMap, blankStaffMap,isShowFirstBlank);//为日志添加提示标签
						app.getBlankMap().clear();
						adapter.notifyDataSetChanged();
						logListView.stopRefresh();
					}
				}
				logListSize = logList.size();
				stopLocProgressAnimation();
				// The merged cache is written back so the next local read includes the fetched
				// logs.
				utils.saveJson(localList, path);
				if(fashion){
					if(hasmore){
						logListView.setPullLoadEnable(true);
					}else{
						logListView.setPullLoadEnable(false);
					}
				}
				refreshFlag = true;
			}else{
				stopLocProgressAnimation();
				// The server's "explanation" wins; "message" is used only when the explanation is
				// missing or empty.
				String explanation = result.optString("explanation", "");
				String respone = "";
				if(explanation.equals("")){
					respone = result.optString("message", "");
				}else{
					respone = explanation;
				}
				Toast.makeText(ManagerLogListActivity.this, respone, Toast.LENGTH_SHORT).show();
				if(isInitial){
					isInitial = false;
				}
				if(isRefresh){
					isRefresh = false;
				}
				if(localList.size()-logList.size()>0){
					logListView.setPullLoadEnable(true);
				}else{
					if(!fashion && isSelectTime){
					}
					logListView.setPullLoadEnable(false);
				}
				if(!fashion){
					pulldownOffset = pulldownOffset+currentCount;
				}
				if(fashion){
					loadMoreCount = loadMoreCount+currentCount;
				}
				logListSize = logList.size();
				logListView.stopLoadMore();
			}
		}
	}
	
	/**
	 * Posts a delete for one picture with function 2, the picture name and its upload time; the
	 * task gets a handler on the main looper.
	 */
	public void delPic( String logid,PicInfo info){
		 DeleteImageTask deleteTask = new DeleteImageTask(this,new Handler(this.getMainLooper()),null,  logid , info.getPicName(),app);
		 HttpPost request = new HttpPost(res.req(RequestURL.Path.deletePicture));
		 //数据对象
		 JSONObject deleteObj = new JSONObject();
		 try {
			deleteObj.put("tenantid", app.getTenant());
			deleteObj.put("staffid", app.getSelfId());
			deleteObj.put("recordid", logid);
			deleteObj.put("function", 2);
			deleteObj.put("picname", info.getPicName());
			deleteObj.put("uploadtime", info.getUploadTime());
			StringEntity se2 = new StringEntity(deleteObj.toString(),"utf-8");
			request.setEntity(se2);
			deleteTask.execute(new HttpJson(request));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 新更改文档 选中
	 */
	public void alterWorkLog(WorkLog log){
		long logDate = log.getLogDate()/24/3600/1000;
		String logId = log.getLogId();
		boolean isForDate = false;
		for(int index = 0 ; index < logList.size() ; index++){
			WorkLog worklog = logList.get(index);
			String time = Tools.getDate(log.getLogDate());
			String worklogTime = Tools.getDate(worklog.getLogDate());
			String id = worklog.getLogId();
			long worklog_logDate = worklog.getLogDate()/24/3600/1000;
			if(!isForDate && time.equals(worklogTime) ){
				logList.add(index, log);
				isForDate = true;
			}
			if(logId.equals(id)){
				logList.remove(worklog);
			}
			if(!isForDate&&logDate>worklog_logDate){
				logList.add(index, log);
				isForDate = true;
			}
			if(!isForDate && index == logList.size()-1 && logList.size()<20 && logDate<worklog_logDate){
				logList.add(log);
			}
		}
		// Inserted rows are stripped and rebuilt so labels match the new order.
		LogUtil.removeEmptyLog(logList);//去掉列表中的空行数据
		LogUtil.insertLog(logList); //日志排序
		LogUtil.setTag(logList, summaryMap, blankStaffMap,isShowFirstBlank);//为日志添加提示标签
		adapter.notifyData();
	}
	
	/**
	 * Each map must hold a Long under "time" and an Integer under "type"; a null or empty list
	 * does nothing.
	 */
	public void alterSummary(ArrayList<HashMap<String, Object>> summaryList){
		if(summaryList!=null&&summaryList.size()>0){
			for(int x=0 ;x<summaryList.size();x++ ){
				HashMap<String, Object> summary = summaryList.get(x);
				utils.updateSumary((Long)summary.get("time"), false,(Integer)summary.get("type"));
			}
		}
	}
	
	/**
	 * Linear search by id; returns null when nothing matches, including for a null id.
	 */
	public WorkLog getWorklog(String log){
		for(int index=0;index<logList.size();index++){
			WorkLog worklog = logList.get(index);
			if(worklog.getLogId()!=null&&worklog.getLogId().equals(log)){
				return worklog;
			}
		}
		return null;
	}
	
	/**
	 * 当前日志，添加，更新
	 * @param log
	 */
	public  void AlterAfterQueryLog(WorkLog log){
		long logDate = log.getLogDate();
		summaryList.clear();
		blankstaffList.clear();
		if(Tools.isToday(logDate)){
			fashion = true;
			isRefresh = true;
			isInitial = true;
			offset = 0;
			logList.clear();
			isSelectTime = false;
			refreshTime = CAMApp.getServerTime().getTime();
			lastTime = CAMApp.getServerTime().getTime();
			query(offset);
		}else{
			int scrollTo = utils.logDateInList(log,logList,fashion,isLoadMore);
			if(scrollTo!=-1){
				utils.updateSumary(log.getLogDate(), false,1);
				logUtil.addToBSMap(blankStaffMap,utils.getAllBlankStaff(app.getSelfId()));
				utils.getTenSumary(summaryMap,app.getSelfId());
				LogUtil.removeEmptyLog(logList);
				LogUtil.insertLog(logList);
				LogUtil.setTag(logList, summaryMap, blankStaffMap,isShowFirstBlank);
				adapter.notifyDataSetChanged();
				logListView.setSelection(scrollTo);
			}else{
				fashion = true;
				isRefresh = true;
				isInitial = true;
				offset = 0;
				logList.clear();
				isSelectTime = true;
				refreshTime = CAMApp.getServerTime().getTime();
				lastTime = logDate;
				query(offset);
			}
		}
	}
	
	/**
	 * When isVoice is false every voice's play flag is cleared and only the shown log changes;
	 * when true the day file is rewritten as well.
	 */
	public void updateVoice(String logid,ArrayList<WorkLogVoice> list,boolean isVoice){
        if(!isVoice&&list!=null){
            for(int j = 0;j<list.size();j++){
                WorkLogVoice voice = list.get(j);
                voice.setPlay(false);
            }
        }
        for(int index = 0 ; index < logList.size() ; index++){
            WorkLog log = logList.get(index);
            if(log.getLogId() != null && log.getLogId().equals(logid)){
                log.setVoiceList(list);
                adapter.notifyDataSetChanged();
                if(isVoice){
                    String path = Utils.WORKLOG_PATH+app.getSelfId()+File.separator+Tools.getDate(log.getLogDate())+".cam";
                    utils.alterWorklog(log, path);
                }
                break;
            }
        }
    }
	
	/**
	 * 删除图片
	 * @param picName
	 * @param logId
	 */
	public void deleteImage(String picName ,String logId){
		for(int logPosition = 0 ; logPosition<logList.size() ; logPosition ++ ){
			WorkLog worklog = logList.get(logPosition);
			if(worklog.getLogId()!=null&&worklog.getLogId().equals(logId)){
				ArrayList<PicInfo> list = worklog.getPicList();
				int picsize = list.size();
				if(picsize>0){
					for(int index = 0 ; index < picsize ; index++){
						PicInfo info = list.get(index);
						if(info.getPicName().equals(picName)){
							list.remove(info);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
				adapter.notifyData();
				break;
			}
		}
	}
	
	/**
	 * 上传完成后给statff添加picname
	 * @param arrayList
	 */
	public void addImage(ArrayList<HashMap<String, Object>> arrayList){
		String logid = (String) arrayList.get(0).get("logid");
		if(logList !=null&&logList.size()>0){
			int worklog = logList.size();
			for(int a= 0; a< worklog ;a ++){
				WorkLog log = logList.get(a);
				if(log.getLogId()!=null&&log.getLogId().equals(logid)){
					CAMLog.v("respone", "找到id");
					ArrayList<PicInfo> list = new ArrayList<PicInfo>();
					for(int index = 0 ;index <arrayList.size() ; index++) {
						HashMap<String, Object> mapdata = arrayList.get(index);
						PicInfo info = new PicInfo();
						info.setContentType((String)mapdata.get("Content-Type"));
						info.setPicName((String)mapdata.get("picname"));
						info.setStaffID(app.getSelfId());
						info.setLog_id(logid);
						info.setUpload_progress(100);
						if(mapdata.get("fileid")!=null&&mapdata.get("fileid") instanceof String){
							info.setFileId((String)mapdata.get("fileid"));
						}
						info.setUploadTime(Long.parseLong((String) mapdata.get("uploadtime")));
						list.add(info);
					}
					log.setPicList(list);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	public HashMap<String, Object> getBlankStaffMap() {
		return blankStaffMap;
	}

	public void setBlankStaffMap(HashMap<String, Object> blankStaffMap) {
		this.blankStaffMap = blankStaffMap;
	}

	public HashMap<String, Object> getSummaryMap() {
		return summaryMap;
	}

	public void setSummaryMap(HashMap<String, Object> summaryMap) {
		this.summaryMap = summaryMap;
	}

	@Override
	protected void onDestroy() {
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		unRegistRecever();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the comment bar when it is showing and otherwise finishes the screen; false
		// is returned for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(bottomLay.getVisibility() == View.VISIBLE){
				hideAppriseEdit();
			}else{
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
		return false;
	}

	public MediaPlayer getMediaPlayer() {
		// Created on first request and reused until onDestroy releases it.
		if(mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
		}
		return mediaPlayer;
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	public WorkLog getPlayVoiceLog() {
		return playVoiceLog;
	}

	public void setPlayVoiceLog(WorkLog playVoiceLog) {
		this.playVoiceLog = playVoiceLog;
	}
	
	/**
	 * Success hides the bar, stores the reply's version on the log and appends a Comment or Read
	 * depending on argsMap's type; failure shows "explanation" or "message". argsMap is read when
	 * the reply arrives, not when the request was sent.
	 */
	class SubmintCommentTask extends BaseAsyncTask{

		public SubmintCommentTask(Context activity, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
			super(activity, handler, taskMap);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(isCancelled()){
				return;
			}
			if(Helper.check(result)){
				hideAppriseEdit();
				int type = (Integer) argsMap.get("type");
				String id = result.optString("commentid");
				long version = result.optLong("version");
				String content = (String) argsMap.get("content");
				String logid = (String) argsMap.get("worklog");
				for(int index=0;index<logList.size();index++){
					WorkLog worklog = logList.get(index);
					if(worklog.getLogId()!=null && worklog.getLogId().equals(logid)){
						worklog.setVersion(version);
						if(type ==1 ){
							ArrayList<Comment> comments = worklog.getCommentList();
							if(comments==null){
								comments = new ArrayList<Comment>();
								worklog.setCommentList(comments);
							}
							Comment newComment = new Comment();
							newComment.setStaffName(CAMApp.uname);
							newComment.setStaffId(CAMApp.selfId);
							newComment.setContent(content);
							newComment.setCommentId(id);
							comments.add(newComment);
							LogUtil.setTag(logList, summaryMap, blankStaffMap,isShowFirstBlank);
							adapter.notifyDataSetChanged();
						}else{
							ArrayList<Read> reads = worklog.getReadList();
							if(reads==null){
								reads = new ArrayList<Read>();
								worklog.setReadList(reads);
							}
							Read newRead = new Read();
							newRead.setStaffName(CAMApp.uname);
							newRead.setStaff(CAMApp.selfId);
							reads.add(newRead);
							worklog.setReaded(true);
							LogUtil.setTag(logList, summaryMap, blankStaffMap,isShowFirstBlank);
							adapter.notifyDataSetChanged();
						}
						break;
					}
				}
				
			}else{
				String explanation = result.optString("explanation", "");
				String respone = "";
				if(explanation.equals("")){
					respone = result.optString("message", "");
				}else{
					respone = explanation;
				}
				Toast.makeText(ManagerLogListActivity.this, respone, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Reads the tapped view's screen y, then after 100 ms the edit box's y, and scrolls the list
	 * by the difference over 600 ms, e.g. view at 900 and box at 600 scroll by 300. When
	 * logListView is null the view y stays 0.
	 */
	Handler showCommentHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			View view = (View) msg.obj;
			int acPoint[] = new int[2];
			if (logListView != null) {
				view.getLocationOnScreen(acPoint);
			}
			final int coordsOfY = acPoint[1];
			showDialogOfComment(new CommentDialogListener() {
				@Override
				public void onShow(int[] coords) {
					int dialogy = coords[1];
					int delta = coordsOfY - dialogy;
					logListView.smoothScrollBy(delta, 600);
				}
			});
		};
	};
	/**
	 * Called with the edit box's screen coordinates, x at index 0 and y at index 1.
	 */
	public interface CommentDialogListener{  
		void onShow(int[] coords);  
	} 
	
	
}
