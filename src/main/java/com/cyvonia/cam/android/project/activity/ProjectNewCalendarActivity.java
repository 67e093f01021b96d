/*
 * Shows a calendar of per-day confirmation status next to a list of project work records, and lets
 * the user filter the records, select them one by one or all at once, and confirm or reject them.
 * Startup has two request chains. getProjectCheckSumData fetches a six-week summary, and
 * getProjectSumDataHandler passes it to setProjectSumData, which marks the calendar.
 * DoQueryProjectList fetches a two-week window of records, and getProjectAuditList passes them to
 * setWorkListData, which builds the display rows in workList for the chosen adapter. The calendar
 * listeners, the filter buttons and the audit results all re-run these two chains, and they read
 * the shared fields filter, saveStartTime/saveFinishTime, selectWork and firstRefreshCander. A
 * confirm goes through doAgree and auditHandler. A reject opens ProjectRejectActivity with request
 * code 200, and onActivityResult re-runs both queries when it returns.
 */
package com.cyvonia.cam.android.project.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.DoQueryAtdauditTask;
import com.cyvonia.cam.android.phone.bean.SumList;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.adapter.ProjectAuditListAdapter;
import com.cyvonia.cam.android.project.adapter.ProjectConfirmStaticAdapter;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.task.ProjectAutitTask;
import com.cyvonia.cam.android.project.task.QueryProjectWorkTask;
import com.cyvonia.cam.android.utils.calendar.CollapseCalendarView;
import com.cyvonia.cam.android.utils.calendar.LocalDate;
import com.cyvonia.cam.android.utils.calendar.manager.CalendarManager;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:项目审批
 */
public class ProjectNewCalendarActivity extends BaseWatcherActivity {
    private CollapseCalendarView mCalendarView;
    private RequestURL requestUrl;
    /**
     * Holds the calendar's week/month state and its selected day; every date range sent to the
     * server is derived from manager.getSelectedDay().
     */
    private CalendarManager manager;
    private ListView worklist_lv;
    private Button nocheck_btn, rejected_btn, checked_btn, all_btn,
                    selectall_btn;
    private RelativeLayout title_layout, checktitle_layout, baffle_layout, explan_layout, main_layout, goback_layout, checkbuttonGroups_layout;
    /**
     * Labels handed to the calendar for its two day states; the day states themselves come from
     * the "type" values that setProjectSumData writes.
     */
    private String NormalText = "已确认", AbnormalText = "未确认";
    /**
     * Rebuilt by each setProjectSumData call, keyed by "yyyy-MM-dd" strings made with sdf, each
     * value an object with one "type" entry.
     */
    private JSONObject checklist_json;
    // 本周考勤情况
    private ArrayList<ProjectWork> works = new ArrayList<ProjectWork>();
    /**
     * The flattened rows actually shown: date header rows (isGroup true), record rows, or
     * synthetic per-project rows in statistics mode, plus hidden filler rows. It is cleared and
     * refilled in place, and the same list object is passed to both adapters.
     */
    private ArrayList<ProjectWork> workList = new ArrayList<ProjectWork>();
    /**
     * Per-project statistics from the latest list responses, keyed by project id; entries are put
     * or overwritten, and setWorkListData attaches them to the synthetic project rows.
     */
    private  final HashMap<String, Project> staticMap = new HashMap<String, Project>();
    private ProjectConfirmStaticAdapter confirmStaticAdapter;
    private Button cancel_btn;
    /**
     * Set by the calendar listeners and compared with != and the language compares these object
     * references, not dates, so two equal dates held in different objects count as different.
     */
    private LocalDate saveChangeMonth, saveSelectMonth;

    private SimpleDateFormat sdf;
    private LinearLayout bottomBar_layout;
    private Button pass_btn, reject_btn;
    public static final int AGREE = 0, REJECT = 1, BACK = 3;
    /**
     * Current selection keyed by record id; replaced wholesale by the adapters' selection
     * callbacks or by select-all, then read by the confirm and reject buttons.
     */
    private HashMap<String, ProjectWork> selectWork;
    private ArrayList<SumList> projectSumList = new ArrayList<SumList>();
    private ProjectAuditListAdapter adapter;
    private LayoutProportion proportion;
    private EditText reason;

    private TextView backTv;

    // 记录列表状态
    private ArrayList<ProjectWork> allWorkList = new ArrayList<ProjectWork>();
    /**
     * Ids sent by the last pass_btn confirmation. auditHandler reads them only in non-statistics
     * mode, where pass_btn is the only path into doAgree.
     */
    private JSONArray ids;
    /**
     * Bounds of the last list request; onDateSelected treats a date inside them as already loaded
     * and only scrolls instead of re-querying.
     */
    private long saveStartTime, saveFinishTime;
    /**
     * Set to true by doAgree; auditHandler uses it to choose between marking a row confirmed
     * (state 1) and storing a remark with state 2.
     */
    private boolean agressFlag;
    private String backStr;
    /**
     * Current list filter, sent to the server with each list request. It starts at 1, which equals
     * PROJECTSTATE_NOCHECK and matches the button highlighted by initTop.
     */
    private int filter = 1, PROJECTSTATE_ALL = 0, PROJECTSTATE_NOCHECK = 1,
                    PROJECTSTATE_CHECKED = 2, PROJECTSTATE_REJECTED = 3,
                    PROJECTSTATE_TODAY = 4;

    /**
     * Stays false until 500 ms after the first summary response. Until then, month-change and
     * date-select callbacks do not start any requests.
     */
    private boolean firstRefreshCander = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the system bar setup is applied before the window content
        // is created.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projectnewcalendar);
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        requestUrl = CAMApp.getInstance().getRequestUrl();
        proportion = CAMApp.getInstance().getProportion();
        backStr = getIntent().getStringExtra("back");
        // initView must come first: initTop and initEvent use the buttons it looks up, including
        // the bottom-bar buttons created by initBottom inside it.
        initView();
        initTop();
        initEvent();
        // First list request, using filter's initial value 1 and a window computed from the
        // manager's selected day, which initView has just set to today.
        DoQueryProjectList(getProjectListStartTime(), getProjectListFinishTime(), filter);
    }

    public void initView() {
        mCalendarView = (CollapseCalendarView) findViewById(R.id.projectnewcalendar_calendarview);
        mCalendarView.setNormalIcon4ludian();
        mCalendarView.setNormalTextAndAbnormalText(NormalText, AbnormalText);
        main_layout = (RelativeLayout) findViewById(R.id.projectnewcalendar_mainlayout);
        title_layout = (RelativeLayout) findViewById(R.id.projectnewcalendar_title);
        goback_layout = (RelativeLayout) findViewById(R.id.projectnewcalendar_goback_more_list);
        ImageView backimg = (ImageView) findViewById(R.id.projectnewcalendar_goback_list_img);
        LayoutProportion proportion = CAMApp.getInstance().getProportion();
        com.cyvonia.cam.android.phone.util.Helper.setHeightAndWidth(backimg,
                        proportion.title_backH, proportion.title_backW);
        backTv = (TextView) findViewById(R.id.projectnewcalendar_goback_text);
        checktitle_layout = (RelativeLayout) findViewById(R.id.projectnewcalendar_checkbutton);
        checkbuttonGroups_layout = (RelativeLayout) findViewById(R.id.projectnewcalendar_bottombar);
        explan_layout = (RelativeLayout) findViewById(R.id.projectnewcalendar_explan);
        baffle_layout = (RelativeLayout) findViewById(R.id.projectnewcalendar_baffle);
        // Progress overlay inflated once and added to baffle_layout. Helper.waitingOn/waitingOff
        // toggle it around each list and audit request.
        View baffleView = LayoutInflater.from(ProjectNewCalendarActivity.this).inflate(R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) baffleView.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        // The caller may pass a label for the back control in the "back" extra; without one a
        // default label is shown.
        if(!StringUtil.isEmpty(backStr)) {
            backTv.setText(backStr);
        }else {
            backTv.setText("返回");
        }
        nocheck_btn = (Button) findViewById(R.id.projectnewcalendar_nocheck);
        checked_btn = (Button) findViewById(R.id.projectnewcalendar_checked);
        all_btn = (Button) findViewById(R.id.projectnewcalendar_all);
        rejected_btn = (Button) findViewById(R.id.projectnewcalendar_rejected);
        // Must run after checkbuttonGroups_layout is found, because initBottom adds the inflated
        // bottom bar into it.
        initBottom();
        worklist_lv = (ListView) findViewById(R.id.projectnewcalendar_list);
        worklist_lv.setFadingEdgeLength(0);
        worklist_lv.setCacheColorHint(0);
        baffle_layout.addView(baffleView);
        // Starts in week view on today, with a selectable range from year 100 to a hundred years
        // ahead.
        manager = new CalendarManager(LocalDate.now(),
                        CalendarManager.State.WEEK,
                        LocalDate.now().withYear(100),
                        LocalDate.now().plusYears(100));
        // The six-week summary window comes from getStartTime/getFinishTime, which both read the
        // manager created just above.
        getProjectCheckSumData(getStartTime().getDate().getTime(), getFinishTime().getDate().getTime());
        manager.setMonthChangeListener(new CalendarManager.OnMonthChangeListener() {

            @Override
            public void monthChange(String currentMonth, LocalDate selectDay) {
                saveChangeMonth = selectDay;
                if(firstRefreshCander){
                	  getProjectCheckSumData(getStartTime().getDate().getTime(), getFinishTime().getDate().getTime());
                }
                mCalendarView.populateLayout();
            }
        });
        mCalendarView.setDateSelectListener(new CollapseCalendarView.OnDateSelect() {

            @Override
            public void onDateSelected(LocalDate date) {
                saveSelectMonth = date;
                // The date counts as already loaded when its time lies within the last list
                // request's bounds (saveStartTime..saveFinishTime inclusive).
                if(date.getDate().getTime() >= saveStartTime &&
                                date.getDate().getTime() <= saveFinishTime){
                    // Inside the loaded range but with an empty or null result: query again (after
                    // the startup delay) with the current filter.
                    if(works ==null || works.size() <=0){
                        if(firstRefreshCander)
                            DoQueryProjectList(getProjectListStartTime(),
                                            getProjectListFinishTime(), filter);
                    } else {
                        // Collapses a month view back to week view unless this is the day stored
                        // by the last month change, then scrolls the list to the date's header
                        // row.
                        if (manager.getState() == CalendarManager.State.MONTH
                                        && date != saveChangeMonth) {
                            manager.toggleView();
                            mCalendarView.populateLayout();
                            main_layout.invalidate();
                        }
                        gotoSelectPossition(date);
                    }
                }else {
                    // Outside the loaded range: re-query a window around the manager's selected
                    // day, which getProjectListStartTime/FinishTime read.
                    if(firstRefreshCander)
                    DoQueryProjectList(getProjectListStartTime(),
                                    getProjectListFinishTime(), filter);
                }
            }
        });
        goback_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Calls onBackPressed and then finish explicitly, so the activity ends even if
                // back handling is overridden in the base class.
                onBackPressed();
                finish();
            }
        });
        worklist_lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (manager.getState() == CalendarManager.State.MONTH) {
                            manager.toggleView();
                            mCalendarView.populateLayout();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the ListView still scrolls
                // normally.
                return false;
            }
        });
        // Each filter button gets its own listener instance; TitleButtonsClick keeps no state, so
        // they act the same and switch on the view id.
        nocheck_btn.setOnClickListener(new TitleButtonsClick());
        rejected_btn.setOnClickListener(new TitleButtonsClick());
        checked_btn.setOnClickListener(new TitleButtonsClick());
        all_btn.setOnClickListener(new TitleButtonsClick());

    }

    /**
     * 获得指定时间内的项目审批数据
     * @param start
     * @param end
     */
    public void getProjectCheckSumData(long start, long end) {
        // Sends unaudited=false and the given millisecond bounds. The result comes back on
        // getProjectSumDataHandler, which always ends by scheduling firstRefreshCander.
        HttpPost post = new HttpPost(requestUrl.req(RequestURL.Path.queryProjectAdtsum));
        JSONObject obj = new JSONObject();
        try {
            obj.put("unaudited", false);
            obj.put("starttime", start);
            obj.put("finishtime", end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(obj.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(entity);
        // The task also receives the window start; the summary's day-by-day data comes back in a
        // Bundle under "sumlist".
        DoQueryAtdauditTask task = new DoQueryAtdauditTask(this, getProjectSumDataHandler, start, null);
        task.execute(new HttpJson(post));
    }

    public Handler getProjectSumDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what==0 means success, and the summary list is read from the "sumlist" serializable
            // entry.
            if(msg.what==0){
                Bundle b=msg.getData();
                 projectSumList = (ArrayList<SumList>) b.getSerializable("sumlist");
                setProjectSumData(projectSumList);
            }else {
                // On failure the calendar is still initialized and drawn with the manager, just
                // without status marks, and a toast reports the error.
                mCalendarView.init(manager);
                mCalendarView.populateLayout();
                Toast.makeText(ProjectNewCalendarActivity.this, "获取项目汇总信息失败", Toast.LENGTH_SHORT).show();
            }
            // Set after each response, success or failure, with a 500 ms delay, so calendar
            // callbacks fired while the calendar is being (re)built do not start requests.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    firstRefreshCander=true;
                }
            }, 500);
        }
    };
    /**
     * 日历中各日期的（确认 未确认）情况
     */
    public void setProjectSumData(ArrayList<SumList> sumList) {
        // Fresh object each time, so days missing from sumList lose their previous mark.
        checklist_json = new JSONObject();
        for (int i = 0; i < sumList.size(); i++) {
            try {
                JSONObject state = new JSONObject();
                // Mark per day. If getTotalexc() is 0, type 4. Otherwise if getUnaudexc() is 0,
                // AGREE (0). If it is positive, BACK (3). Example: totalexc 5, unaudexc 2 gives
                // type 3. A negative unaudexc with a nonzero total leaves the state object empty.
                if (sumList.get(i).getTotalexc() == 0) {
                    state.put("type", 4);
                } else if (sumList.get(i).getUnaudexc() == 0) {
                    state.put("type", ProjectNewCalendarActivity.AGREE);
                } else if (sumList.get(i).getUnaudexc() > 0) {
                    state.put("type", ProjectNewCalendarActivity.BACK);
                }
                // Keys are dates formatted as yyyy-MM-dd, so each day keeps only its last entry in
                // sumList.
                checklist_json.put(sdf.format(sumList.get(i).getDate()), state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The data must be set before init and populateLayout so the redraw uses the new marks.
        mCalendarView.setArrayData(checklist_json);
        mCalendarView.init(manager);
        mCalendarView.populateLayout();
    }
    /**
     * 查询项目列表
     *
     * @param start
     * @param finish
     * @param filter
     */
    public void DoQueryProjectList(long start, long finish, final int filter) {
        // Bounds are recorded before the request is sent, so onDateSelected tests against the
        // window being loaded even while the response is pending.
        saveStartTime = start;
        saveFinishTime = finish;
        Helper.waitingOn(baffle_layout);
        // The task reports to getProjectAuditList. The filter parameter shadows the field, and the
        // field is set by the callers (TitleButtonsClick) instead of here.
        QueryProjectWorkTask m_DoQueryProjectAuditTask = new QueryProjectWorkTask(this, getProjectAuditList, null);
    	// Hides the bottom action bar, because the rows it acted on are about to be replaced.
    	hideExplanLayout();
        HttpPost post = new HttpPost(requestUrl.req(RequestURL.Path.auditProjectWork));
        JSONObject obj = new JSONObject();
        try {
            obj.put("worktime", start);
            obj.put("worktimeend", finish);
            obj.put("filter", filter);
            // limit -1 asks for the whole window in one response. showstatistics follows
            // CAMApp.projectShowStatic(), which also decides which layout setWorkListData builds.
            obj.put("limit", -1);
            obj.put("showstatistics", CAMApp.projectShowStatic());
            CAMLog.d("MyDebug", "/mobile/project/auditList:" + obj.toString());
            StringEntity entity = new StringEntity(obj.toString(), "utf-8");
            post.setEntity(entity);
            m_DoQueryProjectAuditTask.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Handler getProjectAuditList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The overlay is removed first, whatever the outcome.
            Helper.waitingOff(baffle_layout);
            switch (msg.what) {
                case 0:
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    works = (ArrayList<ProjectWork>) map.get("projectworks");
                    ArrayList<Project> outstatic= (ArrayList<Project>) map.get("statistics");
                    // Statistics are stored by project id before setWorkListData runs, because
                    // that method reads staticMap when it builds the project rows.
                    if(outstatic !=null && outstatic.size() >0){
                    	for (int i = 0; i < outstatic.size(); i++) {
                    		Project project = outstatic.get(i);
                    		staticMap.put(project.getId(), project);
						}
                    }
                    // With records, the list is rebuilt with a fresh adapter; with none,
                    // refeshListView shows placeholder rows.
                    if (works != null && works.size() > 0) {
                        explan_layout.setVisibility(View.VISIBLE);
                        // As in onDateSelected: a month view collapses to week view unless the
                        // selected day is the same object as the last month-change day.
                        if (manager.getState() == CalendarManager.State.MONTH
                                        && saveSelectMonth != saveChangeMonth) {
                            manager.toggleView();
                            mCalendarView.populateLayout();
                        }
                        setWorkListData(works);
                        worklist_lv.setDividerHeight(0);
                        worklist_lv.setVerticalScrollBarEnabled(true);
                        // In statistics mode rows are grouped per day and project, and each row
                        // has its own confirm action; otherwise each record is a row selected for
                        // batch actions.
                        if(CAMApp.projectShowStatic()){
                        	confirmStaticAdapter = new ProjectConfirmStaticAdapter(ProjectNewCalendarActivity.this, CAMApp.getInstance(), workList);
                        	confirmStaticAdapter.setSelectCallBack(new ProjectConfirmStaticAdapter.SelectCallBack() {
								@Override
								public void onListenSeleFiles(
										HashMap<String, ProjectWork> mselectWork) {
									// The bottom action bar is shown only while at least one
									// record is selected.
									selectWork = mselectWork;
									 if (selectWork != null && selectWork.size() > 0) {
			                                checkbuttonGroups_layout.setVisibility(View.VISIBLE);
			                            } else {
			                                checkbuttonGroups_layout.setVisibility(View.INVISIBLE);
			                            }
								}
								
								@Override
								public void onConfirmClick(ProjectWork Work) {
									// A per-row confirm sends just that row's id through doAgree
									// without touching the ids field; auditHandler does not read
									// ids in this mode.
									JSONArray projectId = new JSONArray();
									projectId.put(Work.getId());
									doAgree(projectId);
								}
							});
                        	worklist_lv.setAdapter(confirmStaticAdapter);
                        	
                        }else {
                        	// Plain mode: the adapter gets workList as built by setWorkListData,
                        	// with header and filler rows mixed in.
                        	adapter=new ProjectAuditListAdapter(ProjectNewCalendarActivity.this, CAMApp.getInstance(), workList);
                    		 adapter.setSelectCallBack(new ProjectAuditListAdapter.SelectCallBack() {
        						
        						@Override
        						public void onListenSeleFiles(
        								HashMap<String, ProjectWork> mselectWork) {
        							selectWork = mselectWork;
        							 if (selectWork != null && selectWork.size() > 0) {
        					                checkbuttonGroups_layout.setVisibility(View.VISIBLE);
        					            } else {
        					                checkbuttonGroups_layout.setVisibility(View.INVISIBLE);
        					            }
        						}
        					});
        		            worklist_lv.setAdapter(adapter);
						
                        }
                        // Scrolls to the selected day's header; before any date selection
                        // saveSelectMonth is null.
                        gotoSelectPossition(saveSelectMonth);
                    } else {
                        // Empty or null result: the list is replaced by placeholder rows.
                        refeshListView();
                    }
                    break;
                // what==1 carries an error message string in msg.obj.
                case 1:
                    Toast.makeText(ProjectNewCalendarActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    refeshListView();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置加班数据
     *
     */
    public void setWorkListData(ArrayList<ProjectWork> allWorks) {
        // Keeps the raw records for select-all in statistics mode, and rebuilds workList in place
        // so adapters holding it see the new rows.
        allWorkList = allWorks;
        workList.clear();
        // Statistics mode, done in two passes. The first pass collects one header per run of
        // same-day records and groups records by day and project. The second pass writes each
        // header followed by one synthetic row per project of that day.
        if(CAMApp.projectShowStatic()){
        	  //添加日期
        	ArrayList<ProjectWork> dates = new ArrayList<ProjectWork>();
        	//项目
        	HashMap<String, Project> projects = new HashMap<String, Project>();
        	//每一天的相关项目
            HashMap<String,ArrayList<String>> date_of_projects = new HashMap<String,ArrayList<String>>();
            //每天每个项目的相关加班
            HashMap<String , ArrayList<ProjectWork>> date_of_prjectworks = new HashMap<String, ArrayList<ProjectWork>>();
            for (int i = 0; i < allWorks.size(); i++) {
            	ProjectWork projectWork = allWorks.get(i);
            	LocalDate ld = new LocalDate(projectWork.getWorkTime());
            	// A new header is added when a record's day-of-month differs from the previous
            	// record's, so records of one day must be adjacent to share a header.
            	if(i==0){
            		ProjectWork d = new ProjectWork();
                    d.setGroup(true);
                    d.setWorkTime(projectWork.getWorkTime());
                    dates.add(d);
            	}else {
            		LocalDate proDate = new LocalDate(allWorks.get(i -1).getWorkTime());
            		if(ld.getDayOfMonth() != proDate.getDayOfMonth()){
            			//相邻不是一天的，则添加日期
            			ProjectWork d = new ProjectWork();
            	        d.setGroup(true);
            	        d.setWorkTime(projectWork.getWorkTime());
            	        dates.add(d);
            		}
            	}
            	// Records without a project are grouped under the empty id, and projects.get("")
            	// then yields null for their row.
            	String projectId ="";
            	if(projectWork.getProject()!= null){
            		projectId = projectWork.getProject().getId();
            		projects.put(projectId, projectWork.getProject());
            	}
            	// Grouping key is month-day plus project id. For example, a record on March 7 for
            	// project "p1" gives "3-7_p1", and the day's project list is stored under "3-7_".
            	String proKey = ld.getMonthOfYear()+"-"+ld.getDayOfMonth()+"_";
            	ArrayList<ProjectWork> works = date_of_prjectworks.get(proKey+projectId);
            	if(works==null){
            		works= new ArrayList<ProjectWork>();
            	}
            	works.add(projectWork);
            	date_of_prjectworks.put(proKey+projectId, works);
            	ArrayList<String> temps = date_of_projects.get(proKey);
            	if(temps==null){
            		temps = new ArrayList<String>();
            	}
            	if(!temps.contains(projectId)){
            		temps.add(projectId);
            	}
            	date_of_projects.put(proKey, temps);
			}
            // Projects come out in order of first appearance within the day, because temps is an
            // ArrayList with duplicates skipped.
            for (int i = 0; i < dates.size(); i++) {
				workList.add(dates.get(i));
				LocalDate ld = new LocalDate(dates.get(i).getWorkTime());
				String proKey = ld.getMonthOfYear()+"-"+ld.getDayOfMonth()+"_";
				ArrayList<String> temps= date_of_projects.get(proKey);
				if(temps != null){
					for (int j = 0; j < temps.size(); j++) {
						String projectId =temps.get(j);
						ArrayList<ProjectWork> works =date_of_prjectworks.get(proKey+projectId);
						if(works != null){
							ProjectWork projectWork = new ProjectWork();
							// The synthetic row carries the day's records for that project in
							// staffList, the project, and its statistics from staticMap (null if
							// none arrived).
							projectWork.staffList =works;
							projectWork.setProject(projects.get(projectId));
							projectWork.staticProject = staticMap.get(projectId);
							workList.add(projectWork);
						}
					}
				}
            	
			}
        }else {
        	 // Plain mode: a header precedes the first record and each record whose day-of-month
        	 // differs from the previous one; hidden filler rows follow.
        	 int size = allWorks.size();
             // Filler count depends on size. More than 3 records get 2 fillers, otherwise 5.
             // Example: 2 records on one day give header, record, record, and 5 fillers, 8 rows in
             // all.
             if (size > 3) {
                 // 当考勤记录大于3条，不需隐藏空白时间展示项
                 for (int i = 0; i < size; i++) {
                     if (i != 0) {
                         // 对象时间：此项时间
                         LocalDate proObject = new LocalDate(allWorks.get(i).getWorkTime());
                         // 对象时间：上一项时间
                         LocalDate proObjectUp = new LocalDate(allWorks.get(i - 1).getWorkTime());
                         if (proObject.getDayOfMonth() != proObjectUp.getDayOfMonth()) {
                             // 第i项与第i-1项的时间不处于同一天，则此项需自带日期
                             ProjectWork work = new ProjectWork();
                             work.setGroup(true);
                             work.setWorkTime(allWorks.get(i).getWorkTime());
                             workList.add(work);
                         }
                     } else {
                         // 第一项需自带日期
                         ProjectWork work = new ProjectWork();
                         work.setGroup(true);
                         work.setWorkTime(allWorks.get(i).getWorkTime());
                         workList.add(work);
                     }
                     workList.add(allWorks.get(i));
                 }
                 for (int i = 0; i < 2; i++) {
                     // 当考勤记录大于3条，只需要显示空白文字融合后面部分
                     ProjectWork work = new ProjectWork();
                     work.setGroup(true);
                     work.setHideText(true);
                     workList.add(work);
                 }
             } else {
                 for (int i = 0; i < size; i++) {
                     if (i != 0) {
                         // 对象时间：此项时间
                         LocalDate proObject = new LocalDate(allWorks.get(i).getWorkTime());
                         // 对象时间：上一项时间
                         LocalDate proObjectUp = new LocalDate(allWorks.get(i - 1).getWorkTime());
                         if (proObject.getDayOfMonth() != proObjectUp.getDayOfMonth()) {
                             // 第i项与第i-1项的时间不处于同一天，则此项需自带日期
                             ProjectWork work = new ProjectWork();
                             work.setGroup(true);
                             work.setWorkTime(allWorks.get(i).getWorkTime());
                             workList.add(work);
                         }
                     } else {
                         // 第一项需自带日期
                         ProjectWork work = new ProjectWork();
                         work.setGroup(true);
                         work.setWorkTime(allWorks.get(i).getWorkTime());
                         workList.add(work);
                     }
                     workList.add(allWorks.get(i));
                 }
                 for (int i = 0; i < 5; i++) {
                     // 当考勤记录不超过3条，占位符占满空白处
                     ProjectWork num = new ProjectWork();
                     num.setGroup(true);
                     num.setHideText(true);
                     workList.add(num);
                 }
             }
        }

    }

    /**
     * Inflates the confirm/reject/select-all/cancel bar and places it in checkbuttonGroups_layout
     * at the proportion's bottom-bar height.
     */
    private void initBottom() {
        bottomBar_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bottombar_projectaudit, null);
        // Gives the inflated bar a fixed view id, using the layout resource id as the value.
        bottomBar_layout.setId(R.layout.bottom_btn_view);
        pass_btn = (Button) bottomBar_layout.findViewById(R.id.projectnewaudit_pass);
        reject_btn = (Button) bottomBar_layout.findViewById(R.id.projectnewaudit_reject);
        selectall_btn = (Button) bottomBar_layout.findViewById(R.id.projectnewaudit_selectall);
        cancel_btn =(Button) bottomBar_layout.findViewById(R.id.projectnewaudit_cancel);
        
        pass_btn.setText("确认");
        RelativeLayout.LayoutParams layoutLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, proportion.bottomH);
        checkbuttonGroups_layout.addView(bottomBar_layout, layoutLP);
    }

    /**
     * 初始点击事件
     */
    private void initEvent() {
        // 全选
        selectall_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all starts a new map each time, so earlier selections are dropped before
                // the selectable records are added.
                selectWork = new HashMap<String, ProjectWork>();
                if(CAMApp.projectShowStatic()){
                	for (int i = 0; i < allWorkList.size(); i++) {
                		ProjectWork projectWork = allWorkList.get(i);
                		// Only records with isExceedTime() false and isCanAudit() true are
                		// selected; the statistics adapter then enters batch mode with that map.
                		if(!projectWork.isExceedTime() && projectWork.isCanAudit()){
                			selectWork.put(projectWork.getId(), projectWork);
                		}
					}
                	confirmStaticAdapter.setBatch(true);
                	confirmStaticAdapter.setSelectWorkMap(selectWork);
                }else {
                	 // Every row, headers and fillers included, is flagged selected for display,
                	 // but only real records passing the same checks go into selectWork and the
                	 // adapter's own map.
                	 for (int i = 0; i < workList.size(); i++) {
                         workList.get(i).setSelected(true);
                         if(!workList.get(i).isGroup()&&!workList.get(i).isExceedTime()&&workList.get(i).isCanAudit()){
                             selectWork.put(workList.get(i).getId(),
                                             workList.get(i));
                             adapter.getSeleWork().put(workList.get(i).getId(),
                                             workList.get(i));
                         }
                     }
                     adapter.notifyDataSetChanged();
                }

            }
        });
        // 同意
        pass_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the ids field from the selection keys, which auditHandler later uses to
                // update rows; null keys are skipped.
                ids = new JSONArray();
                for (Map.Entry<String, ProjectWork> entry : selectWork.entrySet()) {
                    // map.entrySet() 其中map是要遍历的map
                    if (entry.getKey() != null) {
                        ids.put(entry.getKey());
                    }
                }
                doAgree(ids);
            }
        });
        // 驳回
        reject_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the selected map (HashMap is Serializable) in batch mode; the reject
                // screen's result comes back to onActivityResult under request code 200.
                Intent intent = new Intent();
                intent.setClass(ProjectNewCalendarActivity.this,
                                ProjectRejectActivity.class);
                intent.putExtra("projectworks", selectWork);
                intent.putExtra("isbatch", true);
                startActivityForResult(intent, 200);
                overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel clears the selection and leaves batch mode in both modes, then hides the
				// action bar.
				if(CAMApp.projectShowStatic()){
					selectWork.clear();
					confirmStaticAdapter.setSelectWorkMap(selectWork);
					confirmStaticAdapter.setBatch(false);
				}else {
					for (int i = 0; i < workList.size(); i++) {
	                    // Clearing inside the loop has the same effect as clearing once; each row
	                    // is also unflagged.
	                    adapter.getSeleWork().clear();
	                    workList.get(i).setSelected(false);
	                }
	                adapter.setBatch(false);
	                adapter.notifyDataSetChanged();
				}
				hideExplanLayout();
			}
		});
    }

    /**
     * 同意操作
     * @param projectId
     */
    private void doAgree(JSONArray projectId) {
        // Sets agressFlag, shows the overlay, and posts action 1 with the given id array; the
        // result is handled by auditHandler.
        agressFlag = true;
        Helper.waitingOn(baffle_layout);
        ProjectAutitTask mProjectAutidTask=new ProjectAutitTask(this, auditHandler, null);
        HttpPost post = new HttpPost(requestUrl.req(RequestURL.Path.ProjectAudit));
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", 1);
            obj.put("ids", projectId);
            StringEntity entity = new StringEntity(obj.toString(), "utf-8");
            CAMLog.d("同意："+obj.toString());
            post.setEntity(entity);
            mProjectAutidTask.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Handler auditHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On success in plain mode the list is updated locally first, then both queries run
            // again. In statistics mode only the action bar is hidden before re-querying.
            switch (msg.what) {
                case 0:
                    com.cyvonia.cam.android.phone.util.Helper.waitingOff(baffle_layout);
                    if(CAMApp.projectShowStatic()){
                    	 hideExplanLayout();
                    }else {
                    	// With filter 0 (all states) confirmed rows stay and change state. Under
                    	// other filters they no longer match, so they are removed along with a
                    	// header left with no records.
                    	if (filter == 0) {
                            for (int j = 0; j < ids.length(); j++) {
                                String id = (String) ids.opt(j);
                            	for (int i = 0; i < workList.size(); i++) {
                                		ProjectWork work = workList.get(i);
										if (id.equals(work.getId())) {
											// agressFlag is true after doAgree, so this path sets
											// state 1.
											if (agressFlag) {
												work.setState(1);
											} else {
												work.setRemark(reason.getText()
														.toString().trim());
												work.setState(2);
											}
											break;
										}
                                 }
                            }
                        } else {
                            for (int j = 0; j < ids.length(); j++) {
                                String id = (String) ids.opt(j);
                                for (int i = 0; i < workList.size(); i++) {
                                    ProjectWork work = workList.get(i);
                                    if (id.equals(work.getId())) {
                                        workList.remove(work);
                                        // Runs after the record is removed, so removeGroup sees
                                        // only the header if that day has no other rows with the
                                        // same time.
                                        removeGroup(work);
                                        break;
                                    }
                                }
                            }
                        }
                        // adapter is the plain-mode adapter here, since this branch runs only when
                        // statistics mode is off.
                        selectWork.clear();
                        adapter.notifyDataSetChanged();
                        if (workList.size() <= 0) {
                            hideExplanLayout();
                        }
                    }
                
                    // Both the calendar marks and the list are re-requested after any successful
                    // audit, so the list is rebuilt from the server's response when it arrives.
                    getProjectCheckSumData(getStartTime().getDate().getTime(), getFinishTime().getDate().getTime());
                    DoQueryProjectList(getProjectListStartTime(), getProjectListFinishTime(), filter);
                    Toast.makeText(ProjectNewCalendarActivity.this, "审批成功", Toast.LENGTH_LONG).show();
                    break;
                // On failure the overlay and action bar are removed and the server's message is
                // shown; the selection is kept.
                case 1:
                    com.cyvonia.cam.android.phone.util.Helper.waitingOff(baffle_layout);
                    hideExplanLayout();
                    Toast.makeText(ProjectNewCalendarActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Highlights the "not confirmed" filter to match filter's starting value of 1.
     */
    public void initTop() {
        nocheck_btn.setBackgroundResource(R.drawable.button_attendancecheck_clicked);
        nocheck_btn.setTextColor(getResources().getColor(R.color.blue_normal));
        rejected_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
        rejected_btn.setTextColor(getResources().getColor(R.color.calendar_click));
        checked_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
        checked_btn.setTextColor(getResources().getColor(R.color.calendar_click));
        all_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
        all_btn.setTextColor(getResources().getColor(R.color.calendar_click));
    }


    /**
     * Hides the bottom action bar, checkbuttonGroups_layout, not explan_layout.
     */
    private void hideExplanLayout() {
        checkbuttonGroups_layout.setVisibility(View.INVISIBLE);
    }

    /**
     * 若列表中与该项时间相同的只剩一项，则移除该项
     *
     * @param work
     */
    private void removeGroup(ProjectWork work) {
        // Counts rows whose work time matches the removed record and remembers the last such
        // index. A header copies the work time of its day's first record.
        int j = 0, k = 0;
        for (int i = 0; i < workList.size(); i++) {
            if (work.getWorkTime() == workList.get(i).getWorkTime()) {
                j++;
                k = i;
            }
        }
        // Example: header (t=100) and record (t=100). After the record is removed, only the header
        // matches, j is 1, and the header is removed. If another record with t=100 remains, j is 2
        // and nothing is removed.
        if (j == 1) {
            workList.remove(k);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100: re-query unless resultCode is BACK (3). Code 200, the reject screen, always
        // re-queries both the list and the summary.
        if (requestCode == 100) {
            if (resultCode == BACK) {
            } else {
                DoQueryProjectList(getProjectListStartTime(),
                                getProjectListFinishTime(), filter);
                getProjectCheckSumData(getStartTime().getDate().getTime(), getFinishTime().getDate().getTime());
            }
        } else if (requestCode == 200) {
            DoQueryProjectList(getProjectListStartTime(),
                            getProjectListFinishTime(), filter);
            getProjectCheckSumData(getStartTime().getDate().getTime(), getFinishTime().getDate().getTime());
        }
    }

    /**
     * 作用：跳转到日期之前
     *
     * @param selectDay
     */
    private void gotoSelectPossition(LocalDate selectDay) {
        // Scans every row without stopping, so the last header with the same month and day wins;
        // the year is not compared.
        for (int i = 0; i < workList.size(); i++) {
            LocalDate worklistDate = new LocalDate(workList.get(i).getWorkTime());
            if (workList.get(i).isGroup()
                            && (selectDay.getMonthOfYear() == worklistDate.getMonthOfYear() && selectDay.getDayOfMonth() == worklistDate.getDayOfMonth())) {
                worklist_lv.setSelection(i);
            }
        }
    }

    /**
     * 获取考勤列表显示的第一个时间
     *
     */
    private LocalDate getStartTime() {
        // Start of the six-week summary grid: the first of the selected month moved to day 1 of
        // its week.
        LocalDate selectDate = new LocalDate(manager.getSelectedDay().withDayOfMonth(1).getDate().getTime());
        LocalDate lastDate = new LocalDate(manager.getSelectedDay().withDayOfMonth(manager.getSelectedDay().dayOfMonth().getMaximumValue()).getDate().getTime());
        LocalDate start = selectDate.withDayOfWeek(1);
        // start plus 41 days covers 42 days, six rows of seven. getFinishTime repeats the
        // calculation and returns this end.
        LocalDate finish = start.plusDays(41);
        return start;
    }

    /**
     * 获取考勤列表显示的第二个时间
     *
     */
    private LocalDate getFinishTime() {
        LocalDate selectDate = new LocalDate(manager.getSelectedDay().withDayOfMonth(1).getDate().getTime());
        LocalDate lastDate = new LocalDate(manager.getSelectedDay().withDayOfMonth(manager.getSelectedDay().dayOfMonth().getMaximumValue()).getDate().getTime());
        LocalDate start = selectDate.withDayOfWeek(1);
        LocalDate finish = start.plusDays(41);
        return finish;
    }

    /**
     * 取考勤列表开始时间
     *
     */
    private long getProjectListStartTime() {
        // Day 1 of the selected day's week, then one week earlier.
        LocalDate listStartDate = manager.getSelectedDay().withDayOfWeek(1);
        // 7*24*3600*1000 = 604,800,000 ms, still within int range. The window therefore opens on
        // day 1 of the week before the selected one.
        return listStartDate.getDate().getTime() - 7 * 24 * 3600 * 1000;
    }

    /**
     * 取考勤列表结束时间
     *
     */
    private long getProjectListFinishTime() {
        // Closing bound: day 7 of the selected week with its time fields set near the day's end,
        // so the window spans two calendar weeks.
        LocalDate listFinishDate = manager.getSelectedDay().withDayOfWeek(7);
        Calendar finishCa = Calendar.getInstance();
        finishCa.setTimeInMillis(listFinishDate.getDate().getTime());
        finishCa.set(Calendar.HOUR, 23);
        finishCa.set(Calendar.MINUTE, 59);
        finishCa.set(Calendar.SECOND, 59);
        finishCa.set(Calendar.MILLISECOND, 999);
        return finishCa.getTimeInMillis();
    }

    /**
     * 无数据时用占位项刷新列表
     */
    private void refeshListView() {
        // Fills the list with 20 hidden header rows with work time 0, so the empty list still
        // shows a full, even background.
        workList.clear();
        for (int i = 0; i < 20; i++) {
            ProjectWork projectWork = new ProjectWork();
            projectWork.setGroup(true);
            projectWork.setWorkTime(0);
            projectWork.setHideText(true);
            workList.add(projectWork);
        }
        explan_layout.setVisibility(View.GONE);
        worklist_lv.setDividerHeight(0);
        // Always uses the plain adapter, even in statistics mode, with setTextColor(true) for the
        // placeholder look.
        adapter = new ProjectAuditListAdapter(ProjectNewCalendarActivity.this, CAMApp.getInstance(), workList);
        adapter.setTextColor(true);
        worklist_lv.setVerticalScrollBarEnabled(false);
        worklist_lv.setAdapter(adapter);
        // Toggled GONE and back to VISIBLE around the adapter swap, then given a light grey
        // background.
        explan_layout.setVisibility(View.VISIBLE);
        explan_layout.setBackgroundColor(Color.rgb(244, 244, 244));
        adapter.notifyDataSetChanged();
    }
    /**
     * 标题筛选按钮点击事件
     *
     */
    public class TitleButtonsClick implements View.OnClickListener {

        /**
         * Each case sets filter, highlights the pressed button, resets the other three, and
         * re-queries the current window with the new filter.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.projectnewcalendar_nocheck:
                    filter = PROJECTSTATE_NOCHECK;
                    nocheck_btn.setBackgroundResource(R.drawable.button_attendancecheck_clicked);
                    nocheck_btn.setTextColor(getResources().getColor(R.color.blue_normal));
                    rejected_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                    rejected_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    checked_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                    checked_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    all_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                    all_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    DoQueryProjectList(getProjectListStartTime(), getProjectListFinishTime(), PROJECTSTATE_NOCHECK);
                    break;
                case R.id.projectnewcalendar_rejected:
                    filter = PROJECTSTATE_REJECTED;
                    nocheck_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                    nocheck_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    rejected_btn.setBackgroundResource(R.drawable.button_attendancecheck_clicked);
                    rejected_btn.setTextColor(getResources().getColor(R.color.blue_normal));
                    checked_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                    checked_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    all_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                    all_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    DoQueryProjectList(getProjectListStartTime(), getProjectListFinishTime(), PROJECTSTATE_REJECTED);
                    break;
                case R.id.projectnewcalendar_checked:
                    filter = PROJECTSTATE_CHECKED;
                    nocheck_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                    nocheck_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    rejected_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                    rejected_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    checked_btn.setBackgroundResource(R.drawable.button_attendancecheck_clicked);
                    checked_btn.setTextColor(getResources().getColor(R.color.blue_normal));
                    all_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                    all_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    DoQueryProjectList(getProjectListStartTime(), getProjectListFinishTime(), PROJECTSTATE_CHECKED);
                    break;
                case R.id.projectnewcalendar_all:
                    filter = PROJECTSTATE_ALL;
                    nocheck_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                    nocheck_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    rejected_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                    rejected_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    checked_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                    checked_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    all_btn.setBackgroundResource(R.drawable.button_attendancecheck_clicked);
                    all_btn.setTextColor(getResources().getColor(R.color.blue_normal));
                    DoQueryProjectList(getProjectListStartTime(), getProjectListFinishTime(), PROJECTSTATE_ALL);
                    break;
                // Any other view id leaves the filter unchanged and only hides the action bar.
                default:
                    hideExplanLayout();
                    break;
            }
        }
    }
}
