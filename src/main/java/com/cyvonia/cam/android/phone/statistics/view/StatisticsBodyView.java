/*
 * Shows one month's attendance statistics. For a staff member it is a flat list. When
 * FunctionConfigUtil.isAttendSuperior() holds and staffid is the same String object as
 * app.getSelfId(), it is an expandable list with one group per managed department. prior and next
 * step the year and month fields and call doQuery, which uses a list cached in
 * app.getStatisticsMap() under getKey, or else calls query. query posts staffid, an optional
 * deptid, year and month through StatisticsQuery; handler caches the reply and refreshes whichever
 * adapter is in use.
 */
package com.cyvonia.cam.android.phone.statistics.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.statistics.adapter.ManagerstatisticsAdapter;
import com.cyvonia.cam.android.phone.statistics.adapter.StaffStatisticsAdapter;
import com.cyvonia.cam.android.phone.statistics.bean.Statistics;
import com.cyvonia.cam.android.phone.statistics.bean.StatisticsGroup;
import com.cyvonia.cam.android.phone.statistics.commom.StatisticsCommon;
import com.cyvonia.cam.android.phone.statistics.task.StatisticsQuery;
import com.cyvonia.cam.android.phone.statistics.utils.StatisticsUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FunctionConfigUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class StatisticsBodyView extends RelativeLayout{
	private RelativeLayout statisticsView;
	private RelativeLayout timeLay;
	private RelativeLayout baffleLayer;
	private TextView timeText;
	private ImageView aLeftBtn;
	private ImageView aRigthBtn;
	private ListView listView;
	private ExpandableListView exListView;
	private TextView nodataText;
	private ArrayList<Statistics> staffList;
	private StaffStatisticsAdapter staffAdapter;
	private ManagerstatisticsAdapter managerAdapter;
	private CAMApp app;
	private RequestURL req;
	private LayoutProportion proportion;
	private Context mContext;
	/**
	 * initTime, prior and next keep month in 1..12; setTime stores whatever it is given.
	 */
	private int year,month;
	private String staffid;
	private ArrayList<StatisticsGroup> groupList;
	private ArrayList<Dept> deptList;
	/**
	 * The manager group that a reply is written into; set by onGroupExpand and doQuery, read by
	 * handler.
	 */
	private StatisticsGroup group;
	/**
	 * Department of the last query that sent a deptid; query(null) keeps the previous value.
	 */
	private String deptId;
	
	/**
	 * initViw must run first because the other init steps use the views it finds. initList runs
	 * before initEvent, so its expandGroup(0) fires no listener and loads nothing.
	 */
	public StatisticsBodyView(Context context,CAMApp app,String staffid) {
		super(context);
		statisticsView = (RelativeLayout)LayoutInflater.from(context).inflate(
				R.layout.statff_statistics_view, null);
		this.app = app;
		req = app.getRequestUrl();
		proportion = app.getProportion();
		mContext = context;
		this.staffid = staffid;
		initViw();
		initList();
		initTime();
		initEvent();
		addView(statisticsView);
	}
	
	private void initEvent() {
		exListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses the other groups so the one just opened is the only one expanded.
				for (int i=0; i<managerAdapter.getGroupCount(); i++) {
					if (groupPosition != i&&exListView.isGroupExpanded(groupPosition)) {
						exListView.collapseGroup(i);
					}
				}
				group = groupList.get(groupPosition);
				group.setExpand(true);
				// For example, department d7 in month 3 of year y gives the key d7_y_3.
				String key = getKey(group.getDept().getId());
				ArrayList<Statistics> statistics = app.getStatisticsMap().get(key);
				// On a cache miss the server is queried; handler later fills group, which was just
				// set to this one.
				if (statistics==null) {
					query(group.getDept().getId());
				}else {
					group.setStList(statistics);
					managerAdapter.notifyDataSetChanged();
				}
			}
		});
		exListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				groupList.get(groupPosition).setExpand(false);
				managerAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initViw() {
		timeLay = (RelativeLayout)statisticsView.findViewById(R.id.statistics_time_lay);
		listView = (ListView)statisticsView.findViewById(R.id.statistics_result_list);
		exListView =  (ExpandableListView)statisticsView.findViewById(R.id.manager_result_list);
		baffleLayer = (RelativeLayout)statisticsView.findViewById(R.id.baffle_layer);
		Helper.setProgressFor6((ProgressBar)statisticsView
				.findViewById(R.id.baffle_progress));

		timeText = (TextView)statisticsView.findViewById(R.id.month_text);
		aLeftBtn = (ImageView)statisticsView.findViewById(R.id.aleft_btn);
		aRigthBtn = (ImageView)statisticsView.findViewById(R.id.arigth_btn);
		nodataText = (TextView)statisticsView.findViewById(R.id.nodata_tv);
		initProportion();
	}
	private void initProportion(){
		aLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		aRigthBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// Sizes the time bar to proportion.titleH and both arrows to 60% of it; for example,
		// titleH 100 gives 60x60 arrows.
		timeLay.getLayoutParams().height = proportion.titleH;
		aLeftBtn.getLayoutParams().height = (int)(proportion.titleH*0.6);
		aLeftBtn.getLayoutParams().width = (int)(proportion.titleH*0.6);
		aRigthBtn.getLayoutParams().height = (int)(proportion.titleH*0.6);
		aRigthBtn.getLayoutParams().width = (int)(proportion.titleH*0.6);
	}
	private void initTime() {
		long current = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(current);
		year = cal.get(Calendar.YEAR);		
		// Calendar.MONTH is 0-based, so January's 0 becomes 1.
		month = cal.get(Calendar.MONTH)+1;
		setTimeText();
	}
	public void setTimeText(){
		timeText.setText(year+"年"+month+"月");
	}
	private void initList() {
		listView.setDividerHeight(0);
		exListView.setDividerHeight(0);
		// == compares String references, so this branch needs the very object that app.getSelfId()
		// returns.
		if (FunctionConfigUtil.isAttendSuperior()&&staffid==app.getSelfId()) {
			groupList = new ArrayList<StatisticsGroup>();
			deptList = app.getManagerDept();
			StatisticsUtil.initGroup(groupList, deptList);
			listView.setVisibility(View.GONE);
			exListView.setVisibility(View.VISIBLE);
			exListView.setGroupIndicator(null);
			managerAdapter = new ManagerstatisticsAdapter(mContext, app, groupList,exListView);
			exListView.setAdapter(managerAdapter);
			// Only expanded when the manager has departments, since group 0 otherwise does not exist.
			if (groupList.size()>0) {
				exListView.expandGroup(0);
			}
			managerAdapter.notifyDataSetChanged();
		}else {
			// staffList is the adapter's backing list, so later code refills it with clear and
			// addAll rather than replacing it.
			staffList = new ArrayList<Statistics>();
			staffAdapter = new StaffStatisticsAdapter(mContext, staffList, app);
			listView.setAdapter(staffAdapter);
			staffAdapter.notifyDataSetChanged();
		}
	}

	public void query(String deptId) {
		// The baffle layer stays up until one of the handlers hides it.
		baffleLayer.setVisibility(View.VISIBLE);
		// The key is fixed now, from the year and month at call time. A null deptId falls back to
		// this.deptId, which still holds the previous department because it is updated further
		// down.
		final String requestKey = getKey(deptId != null ? deptId : this.deptId);
		StatisticsQuery query = new StatisticsQuery(mContext, new Handler(){
			public void handleMessage(Message msg) {
				// A SUCCESS whose key no longer matches the current department and period is only
				// cached. That way a late reply for another month cannot replace what is on
				// screen; every other message goes to handler.
				if (msg.what == StatisticsCommon.SUCCESS
						&& !requestKey.equals(getKey(StatisticsBodyView.this.deptId))) {
					@SuppressWarnings("unchecked")
					ArrayList<Statistics> statistics = (ArrayList<Statistics>) msg.obj;
					app.setStatisticsMap(requestKey, statistics);
					baffleLayer.setVisibility(View.GONE);
					return;
				}
				handler.handleMessage(msg);
			}
		}, null);
		String urlString = req.req(RequestURL.Path.queryAttcount);
		HttpPost httpPost = new HttpPost(urlString);
		JSONObject jsonObject = new JSONObject();
		 	
		try {
				jsonObject.put(StatisticsCommon.STAFFID, staffid);
			// handler keys the result with this.deptId, so the field is set here, before the task
			// starts.
			if (deptId != null) {
				jsonObject.put(StatisticsCommon.DEPTID, deptId);
				this.deptId = deptId;
			}
			CAMLog.v("respone", "year="+year+" month="+month);
			jsonObject.put(StatisticsCommon.YEAR, year);
			jsonObject.put(StatisticsCommon.MONTH, month);
			httpPost.setEntity(new StringEntity(jsonObject.toString(),"utf-8"));
			// Runs on the thread pool, so several queries can be in flight at once; the key check
			// above keeps their results apart.
			query.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
					, new HttpJson(httpPost));
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	/**
	 * Runs on the main thread. The key uses the current year and month; a reply for another month
	 * is cached under its own key by the handler that query passes.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case StatisticsCommon.SUCCESS:
				@SuppressWarnings("unchecked")
				ArrayList<Statistics> statistics = (ArrayList<Statistics>) msg.obj;
				// Uses this.deptId and the current period; query's own handler has already
				// diverted replies whose key differs.
				String key = getKey(deptId);
				CAMLog.v("respone", "deptId= "+deptId);
				app.setStatisticsMap(key, statistics);
				// Same reference test as initList, so the branch matches the list that was set up.
				if(FunctionConfigUtil.isAttendSuperior()&&staffid==app.getSelfId()){
					group.setStList(statistics);
					managerAdapter.notifyDataSetChanged();
				}else{
					staffList.clear();
					staffList.addAll(statistics);
					// An empty reply shows the no-data text.
					if (staffList.size()<=0) {
						nodataText.setVisibility(View.VISIBLE);
					}else {
						nodataText.setVisibility(View.GONE);
					}
					staffAdapter.notifyDataSetChanged();
				}
				
				break;
			case StatisticsCommon.FAIL:
				Toast.makeText(mContext, (String)msg.obj, Toast.LENGTH_LONG)
				.show();
				break;
			}
			// Hidden for every code, including ones that are neither SUCCESS nor FAIL, such as
			// 9702.
			baffleLayer.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};
	/**
	 * Sets the period without range checks and without querying; doQuery loads the new period.
	 */
	public void setTime(int year,int month){
		this.year = year;
		this.month = month;
		setTimeText();
	}
	/**
	 * Wraps month 1 of year y to month 12 of year y-1, then reloads.
	 */
	public void prior(){
		month--;
		if(month<1){
			month = 12;
			year--;
		}
		setTimeText();
		doQuery();
	}
	/**
	 * Wraps month 12 of year y to month 1 of year y+1, then reloads.
	 */
	public void next(){
		month++;
		if(month>12){
			month = 1;
			year++;
		}
		setTimeText();
		doQuery();
	}
	public void doQuery(){
		if (FunctionConfigUtil.isAttendSuperior()&&staffid==app.getSelfId()) {
			CAMLog.v("respone", "isManager ");
			// Rebuilds the groups and the adapter so that only the first department starts
			// expanded. A manager with no departments gets an empty list and no query.
			groupList = new ArrayList<StatisticsGroup>();
			deptList = app.getManagerDept();
			StatisticsUtil.initGroup(groupList, deptList);
			if (groupList.size()>0) {
				group = groupList.get(0);
				String key = getKey(group.getDept().getId());
				ArrayList<Statistics> statistics = app.getStatisticsMap().get(key);
				managerAdapter = new ManagerstatisticsAdapter(mContext, app, groupList,exListView);
				exListView.setAdapter(managerAdapter);
				exListView.expandGroup(0);
				if (statistics==null) {
					query(group.getDept().getId());
				}else {
					group.setStList(statistics);
					managerAdapter.notifyDataSetChanged();
				}
			}
		}else {
			// The staff key uses staffid because no department is sent.
			String key = getKey(null);
			ArrayList<Statistics> statistics = app.getStatisticsMap().get(key);
			if (statistics==null) {
				query(null);
			}else {
				staffList.clear();
				staffList.addAll(statistics);
				// A cached empty list shows the no-data text without a new request.
				if (statistics.size()<=0) {
					nodataText.setVisibility(View.VISIBLE);
				}else {
					nodataText.setVisibility(View.GONE);
				}
				staffAdapter.notifyDataSetChanged();
			}
		}
		
	}
	/**
	 * The period is read at call time; for example, staffid s1 in month 11 of year y gives
	 * s1_y_11.
	 */
	public String getKey(String deptId) {
		if (deptId!=null) {
			return deptId+"_"+year+"_"+month;
		}else {
			return staffid+"_"+year+"_"+month;
		}
	}
}
