/*
 * Shows a collapsible calendar marked with each day's overtime audit status, with a list of
 * overtime records for the picked day, and lets the user confirm or void several records at once.
 * A change of month calls getProjectCheckSumData, whose result reaches getProjectSumDataHandler
 * and is turned into per-date markers by setProjectSumData. Picking a day sets startTime and
 * finishTime, and DoQueryCheckList then refills list through getOvertimeAuditList. The selection
 * map selectWork is shared by the adapter callback, the bottom-bar buttons and setData, and ids
 * must be rebuilt from it before setData runs. Confirming goes through OvertimeCheckRejectTask and
 * auditHandler, while voiding and single-record edits come back through onActivityResult.
 */
package com.cyvonia.cam.android.application.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.adapter.OvertimeCheckAffiramAdapter;
import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.application.task.OvertimeCheckRejectTask;
import com.cyvonia.cam.android.application.task.QueryOvertimeCheckTask;
import com.cyvonia.cam.android.application.utils.OverTimeUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.DoQueryAtdauditTask;
import com.cyvonia.cam.android.phone.bean.SumList;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.calendar.CollapseCalendarView;
import com.cyvonia.cam.android.utils.calendar.LocalDate;
import com.cyvonia.cam.android.utils.calendar.manager.CalendarManager;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OvertimerCheckCalendarActivity extends BaseWatcherActivity{
    /**
     * Request code for OvertimeCheckRejectActivity, which is opened with the whole selection; on
     * return every selected id is updated at once.
     */
    public static final int REQUERST_CODE_MORE = 200;
    /**
     * Request code for the detail screen of one tapped record; the bean it returns is merged back
     * into list by id.
     */
    public static final int REQUERST_CODE_SINGLE = 100;
    /**
     * Backing rows for every adapter created here; it is cleared and refilled in place, never
     * replaced, so adapters bound to it see the changes.
     */
    private ArrayList<OvertimeCheckBean> list;
    private OvertimeCheckAffiramAdapter adapter ;
    private CollapseCalendarView   mCalendarView;     //日历
    
    private RelativeLayout baffle_layout;
    private RelativeLayout main_layout, title_layout;
    private LinearLayout bottomBar_layout;
    private ListView mListView;// 到日期的日志列表
    /**
     * Ids of the selected records, rebuilt from selectWork before each confirm or void; setData
     * reads this array, not the map, to find the rows to change.
     */
    private JSONArray ids ;
    /**
     * Millisecond bounds of the day whose records the list shows; DoQueryCheckList sends both to
     * the server.
     */
    private long finishTime;
    private long startTime;
    private CAMApp app;
    private RequestURL res;
    private LocalDate saveSelectMonth,saveChangeMonth;
    private String backStr;
    
    
    private RelativeLayout goback_layout,checkbuttonGroups_layout;      //返回
    private LayoutProportion proportion;
    private ImageView gobackIv;                 //返回图标
    private TextView backTv;                    //backText
    private CalendarManager manager;
    private ArrayList<SumList> overtimeSumList       = new ArrayList<SumList>();    //指定日期加班统计
    /**
     * Record id to bean for the current selection. It is replaced by the adapter callback or by
     * select-all, and emptied by cancel and setData.
     */
    private HashMap<String, OvertimeCheckBean> selectWork;          //选中的任务数
    private Button selectall_btn, cancel_btn, pass_btn, reject_btn;
    private Button nocheck_btn,rejected_btn,checked_btn,all_btn;          //未确认、已拒绝、已确认和全部
    /**
     * Status filter sent as the first query argument. It starts at 1 (NO_AUDIT) to match the
     * button that initTop highlights.
     */
    private int filter = 1;
    /**
     * Filter codes: 0 all, 1 unconfirmed, 2 confirmed, 3 rejected. TitleButtonsClick assigns them,
     * and setData checks only for ALL.
     */
    private int ALL = 0;
    private int NO_AUDIT = 1;
    private int AGREE = 2;
    private int REJECTED = 3;
    /**
     * Legend texts handed to the calendar view in initView, for its normal and abnormal day
     * markers.
     */
    private String NormalText = "已确认";
    private String  AbnormalText = "未确认";
    private RelativeLayout explan_layout;

    //重新获取项目日历的加班统计列表
    public Handler getProjectSumDataHandler = new Handler() {
        // What 0 carries the day summaries under the "sumlist" key and marks the calendar. Any
        // other value leaves the markers unchanged and reports the failure.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0)
            {
                Helper.waitingOff(baffle_layout);
                Bundle bundle = msg.getData();
                overtimeSumList = (ArrayList<SumList>) bundle.getSerializable("sumlist");
                setProjectSumData(overtimeSumList);
            }
            else
            {
                Helper.waitingOff(baffle_layout);
                
                // Re-initialises from manager and redraws without setting new marker data, so the
                // calendar is still laid out after a failed fetch.
                mCalendarView.init(manager);
                mCalendarView.populateLayout();
                Toast.makeText(OvertimerCheckCalendarActivity.this, "获取加班记录汇总信息失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    //重新获取项目审批列表
    public Handler getOvertimeAuditList = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0 :
                    //获取新项目审批数据成功
                   
                    Helper.waitingOff(baffle_layout);
                    // Clearing before adding means a null result leaves an empty list, not the
                    // previously shown day's records.
                    list.clear();
                    ArrayList<OvertimeCheckBean> listTemp = (ArrayList<OvertimeCheckBean>) msg.obj;
        
                    if(listTemp != null)
                        list.addAll(listTemp);
    
                    //刷新要审批数据的列表
                    adapter = new OvertimeCheckAffiramAdapter(OvertimerCheckCalendarActivity.this, list);
                    // A new adapter is built for each result. Its callback hands over the
                    // selection map, and the bottom bar is shown only while at least one record is
                    // selected.
                    adapter.setSelectCallBack(new OvertimeCheckAffiramAdapter.SelectCallBack() {
                        
                        @Override
                        public void onListenSeleFiles(HashMap<String, OvertimeCheckBean> map) {
                            // 如果有选的人,则显示勾选button和bottombar
                            selectWork = map;
                            if (map != null && map.size() > 0)
                            {
                                checkbuttonGroups_layout.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                checkbuttonGroups_layout.setVisibility(View.GONE);
                            }
                        }
                    });
                    mListView.setVerticalScrollBarEnabled(true);
                    mListView.setAdapter(adapter);
                    Helper.waitingOff(baffle_layout);
                    break;
                case 1 :
                    Helper.waitingOff(baffle_layout);
                    // On failure the server text is shown and the rows are emptied; adapter is
                    // never null here, since initView already created one.
                    Toast.makeText(OvertimerCheckCalendarActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    list.clear();
                    adapter.notifyDataSetChanged();
                    break;
                default :
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The system bar is set up before super.onCreate and before the content view is inflated.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overtime_affirm);
        backStr = this.getIntent().getStringExtra("back");
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        res = app.getRequestUrl();
        list = new ArrayList<OvertimeCheckBean>();
        // Order matters: initView finds the views and builds the bottom bar with proportion,
        // initTop and initParam style buttons found by initView, and initEvent wires the
        // bottom-bar buttons that initBottom created.
        initView();
        initTop();
        initParam();
        initEvent();
        // Until a day is picked, the list range covers today, from its start to its last
        // millisecond.
        LocalDate today = new LocalDate();
        startTime = getStartTime(today);
        finishTime = getStopTime(today);
    }
    /**
     * 初始化控件尺寸
     */
    private void initParam(){
        // Each filter button is at least 15% of the layout width; for example, a layoutW of 720
        // gives a minimum of 108 px.
        Helper.setHeightAndWidth(this.gobackIv, proportion.title_backH, proportion.title_backW);
        nocheck_btn.setMinWidth((int) (proportion.layoutW * 0.15));
        checked_btn.setMinWidth((int) (proportion.layoutW * 0.15));
        all_btn.setMinWidth((int) (proportion.layoutW * 0.15));
        rejected_btn.setMinWidth((int) (proportion.layoutW * 0.15));
    }
    private void initView() {
        mCalendarView = (CollapseCalendarView) findViewById(R.id.overtime_check_affirm_calendarview);
        mCalendarView.setNormalIcon4ludian();
        mCalendarView.setNormalTextAndAbnormalText(NormalText, AbnormalText);
        main_layout = (RelativeLayout) findViewById(R.id.overtime_check_affirm_mainlayout);
        title_layout = (RelativeLayout) findViewById(R.id.overtime_check_affirm_title);
        goback_layout = (RelativeLayout) findViewById(R.id.overtime_check_affirm_goback_lay);
        mListView = (ListView) findViewById(R.id.overtime_check_affirm_list);
        mListView.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
        mListView.setDividerHeight(1);
        gobackIv = (ImageView) findViewById(R.id.overtime_check_affirm_goback_img);
        backTv = (TextView) findViewById(R.id.overtime_check_affirm_goback_text);
        checkbuttonGroups_layout = (RelativeLayout) findViewById(R.id.overtime_check_affirm_bottombar);
        explan_layout = (RelativeLayout) findViewById(R.id.overtime_check_affirm_explan);
        
        // Overlay that Helper.waitingOn and waitingOff toggle around each network call; the
        // progress view is added to it further down.
        baffle_layout = (RelativeLayout)findViewById(R.id.overtime_check_affirm_baffle);
        
        //加班筛选按钮
        nocheck_btn = (Button) findViewById(R.id.overtime_check_affirm_nocheck);
        checked_btn = (Button) findViewById(R.id.overtime_check_affirm_checked);
        all_btn = (Button) findViewById(R.id.overtime_check_affirm_all);
        rejected_btn = (Button) findViewById(R.id.overtime_check_affirm_rejected);
         
        // Must run after checkbuttonGroups_layout is found, because initBottom adds the bar into
        // it.
        initBottom();
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        View v = mLayoutInflater.inflate(R.layout.baffle_plate, null);
    
        ProgressBar progressBar = (ProgressBar)v.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        baffle_layout.addView(v);
        if(!StringUtil.isEmpty(backStr)){
            backTv.setText(backStr);
        }else{
            backTv.setText("返回");
        }
        // The manager opens in week state on today; the allowed range runs from year 100 to one
        // hundred years ahead.
        manager = new CalendarManager(LocalDate.now(), CalendarManager.State.WEEK, LocalDate.now().withYear(100),LocalDate.now().plusYears(100));
        // The first summary request covers the 42-day window around the selected day's month. It
        // is sent before the listeners are attached.
        getProjectCheckSumData(getStartTime().getDate().getTime(),getFinishTime().getDate().getTime());
        // On a month change the summary is requested again for the new window. populateLayout
        // redraws at once with the old markers, and the new ones arrive later through
        // getProjectSumDataHandler.
        manager.setMonthChangeListener(new CalendarManager.OnMonthChangeListener(){

             @Override
             public void monthChange(String currentMonth, LocalDate localDate) {
                 saveChangeMonth = localDate;
                 getProjectCheckSumData(getStartTime().getDate().getTime(),getFinishTime().getDate().getTime());
                 mCalendarView.populateLayout();
             } 
        }) ;
       
        // Picking a day narrows the list query to that single day and reloads it with the current
        // filter.
        mCalendarView.setDateSelectListener(new CollapseCalendarView.OnDateSelect() {
            
            @Override
            public void onDateSelected(LocalDate date) {
                    saveSelectMonth = date;
                    startTime = getStartTime(date);
                    finishTime = getStopTime(date);
                    DoQueryCheckList();
            }
        });       
//      设置初始化状态与焦点所在的日期
        mCalendarView.init(manager);
        mCalendarView.populateLayout();
        // An adapter over the still-empty list gives the ListView something to bind before the
        // first query; getOvertimeAuditList later replaces it.
        adapter = new OvertimeCheckAffiramAdapter(this, list);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Highlights the unconfirmed button and dims the other three, matching the initial filter
     * value of NO_AUDIT.
     */
    public void initTop(){
        //加班的筛选  
        nocheck_btn.setBackgroundResource(R.drawable.button_attendancecheck_clicked);
        nocheck_btn.setTextColor(getResources().getColor(R.color.blue_normal));
        rejected_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);    
        rejected_btn.setTextColor(getResources().getColor(R.color.calendar_click));
        checked_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);    
        checked_btn.setTextColor(getResources().getColor(R.color.calendar_click));
        all_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);    
        all_btn.setTextColor(getResources().getColor(R.color.calendar_click));

    }
    private void initEvent() {
        // onActivityResult uses REQUERST_CODE_SINGLE to merge the single edited record back into
        // the list.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The position indexes list directly, because the adapter is built over the same
                // list.
                OvertimeCheckBean overtimecheckBean = list.get(position);
                Intent intent = new Intent();
                intent.setClass(OvertimerCheckCalendarActivity.this, OvertimeCheckDetalActivity.class);
                intent.putExtra("overtime_check", overtimecheckBean);
                intent.putExtra("from_check", true);
                startActivityForResult(intent, REQUERST_CODE_SINGLE);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        // 返回
        goback_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // finish is also called after onBackPressed.
                onBackPressed();
                finish();
            }
        });
        //加班全选
        selectall_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Select-all builds a fresh map holding only the records in state 1 and puts the
                // same entries into the adapter's own selection. For example, with states [1, 2,
                // 1] two records are selected.
                selectWork = new HashMap<String, OvertimeCheckBean>();
                for (int i = 0; i < list.size(); i++) {
                    OvertimeCheckBean bean = list.get(i);
                    if( bean.getState() == 1){
                        bean.setSelect(true);
                        selectWork.put(bean.getId(), bean);
                        adapter.getSeleWork().put(bean.getId(), bean);
                    }
                }
                adapter.notifyDataSetChanged();
         }
      });
        
        //加班通过
        pass_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Collects the non-null keys of selectWork into ids, which auditHandler's call to
                // setData later reads. The overlay stays up until auditHandler gets a reply.
                ids = new JSONArray();
                for (Map.Entry<String, OvertimeCheckBean> entry : selectWork.entrySet()) {
                    if (entry.getKey() != null) {
                        try {
                            ids.put(entry.getKey());
                        } catch (Exception e) {
                            
                        }
                    }
                }
                    Helper.waitingOn(baffle_layout);
                    new OvertimeCheckRejectTask(OvertimerCheckCalendarActivity.this,auditHandler, null).agree("", ids);            
            }
        });
        
        //加班拒绝
        reject_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The whole selection travels to the reject screen. ids is built only when that
                // screen returns RESULT_OK in onActivityResult.
                Intent intent = new Intent();
                intent.setClass(OvertimerCheckCalendarActivity.this, OvertimeCheckRejectActivity.class);
                intent.putExtra("overtimechecks", selectWork);
                startActivityForResult(intent, REQUERST_CODE_MORE);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        
        //加班取消
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clears the flag on every row and empties both the adapter's selection and
                // selectWork, so the checkboxes and the map stay in step.
                for (int i = 0; i < list.size(); i++) {
                    OvertimeCheckBean bean = list.get(i);
                    bean.setSelect(false);
                }
                adapter.getSeleWork().clear();
                if(selectWork != null)
                    selectWork.clear();
                adapter.notifyDataSetChanged();
                hideBottom();
            }
        });
        //未确认、已确认、已拒绝、全部的点击事件
        nocheck_btn.setOnClickListener(new TitleButtonsClick());
        rejected_btn.setOnClickListener(new TitleButtonsClick());
        checked_btn.setOnClickListener(new TitleButtonsClick());
        all_btn.setOnClickListener(new TitleButtonsClick());
    }
    /**
     * On success the confirmed rows are updated through setData(1, null) using ids, and the
     * calendar summary is fetched again because the day counts changed. The overlay is turned off
     * after every message, whatever its what value.
     */
    Handler auditHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setData(1 , null);
                    getProjectCheckSumData(getStartTime().getDate().getTime(),getFinishTime().getDate().getTime());
                    Toast.makeText(OvertimerCheckCalendarActivity.this, "审批成功", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(OvertimerCheckCalendarActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
            Helper.waitingOff(baffle_layout);
            super.handleMessage(msg);
        };
    };
    
    
    /**
     * Inflates the shared audit bottom bar, relabels its pass and reject buttons for this screen,
     * and adds it to checkbuttonGroups_layout at height proportion.bottomH.
     */
    private void initBottom() {
        LayoutInflater bottomInflater = LayoutInflater.from(this);
        bottomBar_layout = (LinearLayout)bottomInflater.inflate(R.layout.bottombar_projectaudit, null);
        bottomBar_layout.setId(R.layout.bottom_btn_view);
        pass_btn = (Button) bottomBar_layout.findViewById(R.id.projectnewaudit_pass);
        reject_btn = (Button) bottomBar_layout.findViewById(R.id.projectnewaudit_reject);
        selectall_btn = (Button)bottomBar_layout.findViewById(R.id.projectnewaudit_selectall);
        cancel_btn = (Button)bottomBar_layout.findViewById(R.id.projectnewaudit_cancel);
        pass_btn.setText("确认");
        reject_btn.setText("作废");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, proportion.bottomH);
        checkbuttonGroups_layout.addView(bottomBar_layout, params);
        
    }
    
    
    /*
       获取项目汇总信息
     * startTime
     * finishTime
     */
    public void getProjectCheckSumData(long starttime , long finishTime){
        Helper.waitingOn(baffle_layout);
        HttpPost post = new HttpPost(res.req(RequestURL.Path.queryOvertimeAdtsum));
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("starttime", starttime);
            jObject.put("finishtime", finishTime);
        
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        StringEntity entity = null;
        try {
            // Java guarantees UTF-8 support, so in practice this catch is not reached and the
            // entity is set.
            entity = new StringEntity(jObject.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //设置发送文本类型
        post.setEntity(entity);
        new DoQueryAtdauditTask(OvertimerCheckCalendarActivity.this, getProjectSumDataHandler,starttime, null)
        .execute(new HttpJson[] {new HttpJson(post)});
    }
    
    /**
     * 为日历设置加班汇总数据
     * @param list
     */
    public void setProjectSumData(ArrayList<SumList> list) {
        // Dates are formatted in the device's default time zone, so the keys match the calendar's
        // local days.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        JSONObject jsonDateArr      = new JSONObject();
        for(int i = 0; i < list.size(); i++){
            try {
                JSONObject jsonObject = new JSONObject();
                if(list.get(i).getTotalexc() == 0){ //无加班
                    jsonObject.put("type", 4);
                }else if( list.get(i).getUnaudexc() == 0){ 
                    jsonObject.put("type", 0);
                }else if(list.get(i).getUnaudexc() > 0){
                    jsonObject.put("type", 3);
                }
                jsonDateArr.put(formatter.format(list.get(i).getDate())  , jsonObject);
                
            } catch (Exception e) {
                // A failing entry is skipped, and the remaining days are still marked.
                e.printStackTrace();
            }
        }
        mCalendarView.setArrayData(jsonDateArr);
        mCalendarView.init(manager);
        mCalendarView.populateLayout();
    }
    
    /**
     * 显示要确认的列表
     */
    public void DoQueryCheckList(){
        // Sends the current filter and day bounds; the reply comes back through
        // getOvertimeAuditList.
        Helper.waitingOn(baffle_layout);
        new QueryOvertimeCheckTask(OvertimerCheckCalendarActivity.this, getOvertimeAuditList, null).query(filter, startTime, finishTime);
    }
    
    
    /**
     * 审批加班时的列表更新
     * @param state
     * @param content
     */
    public void setData(int state,String content){
        if (filter == ALL)
        {
            for (int j = 0; j < ids.length(); j++)
            {
                String id = (String)ids.opt(j);
                for (int i = 0; i < list.size(); i++)
                {
                    OvertimeCheckBean bean = list.get(i);
                    if (id.equals(bean.getId()))
                    {
                        bean.setState(state);
                        if( !StringUtil.isEmpty(content)){
                            bean.setReason(content);
                        }
                       
                        // Stopping at the first match keeps the loop valid after a removal and
                        // updates only one row per id.
                        break;
                    }
                }
            }
        }
        else
        {
            for (int j = 0; j < ids.length(); j++)
            {
                String id = (String)ids.opt(j);
                for (int i = 0; i < list.size(); i++)
                {
                    OvertimeCheckBean bean = list.get(i);
                    if (id.equals(bean.getId()))
                    {
                        list.remove(bean);
                        break;
                    }
                }
            }
        }
        // The handled records are no longer selected, so the selection is emptied and the bar
        // hidden.
        selectWork.clear();
        adapter.notifyDataSetChanged();
        hideBottom();
    }
    
    /**
     * 日历显示范围的起始日期（所选月份第一天所在周的周一）
     * @return
     */
    private LocalDate getStartTime(){
        // Returns day 1 of the week that holds the first day of the selected day's month; the
        // Javadoc names this as Monday.
        LocalDate selectDateMonth = new LocalDate(manager.getSelectedDay().withDayOfMonth(1).getDate().getTime());
        LocalDate lastDayOfMonth = new LocalDate(manager.getSelectedDay().withDayOfMonth(manager.getSelectedDay().dayOfMonth().getMaximumValue()).getDate().getTime());
        LocalDate selectFirstDayOfMonth = selectDateMonth.withDayOfWeek(1);
        // 41 days after the start gives a window of six full weeks (42 days), enough to cover any
        // month's calendar grid.
        LocalDate end = selectFirstDayOfMonth.plusDays(41);
        return  selectFirstDayOfMonth;
    }
    private LocalDate getFinishTime(){
        // Uses the same steps as getStartTime but returns the 42nd day of the window, so the two
        // always bound the same range.
        LocalDate selectDateMonth = new LocalDate(manager.getSelectedDay().withDayOfMonth(1).getDate().getTime());
        LocalDate lastDayOfMonth = new LocalDate(manager.getSelectedDay().withDayOfMonth(manager.getSelectedDay().dayOfMonth().getMaximumValue()).getDate().getTime());
        LocalDate selectFirstDayOfMonth = selectDateMonth.withDayOfWeek(1);
        LocalDate end = selectFirstDayOfMonth.plusDays(41);
        return  end;
    }
    public class TitleButtonsClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Sets filter and highlights only the pressed button. The default case still reloads
            // with the filter unchanged.
            switch (v.getId())
            {
                case R.id.overtime_check_affirm_nocheck:
                    filter = NO_AUDIT;
                    //未确认按钮
                    nocheck_btn.setBackgroundResource(R.drawable.button_attendancecheck_clicked);
                    nocheck_btn.setTextColor(getResources().getColor(R.color.blue_normal));
                    rejected_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);    
                    rejected_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    checked_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);    
                    checked_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    all_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);    
                    all_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    break;
                case R.id.overtime_check_affirm_rejected:
                    filter = REJECTED;
                    //拒绝按钮
                    nocheck_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                    nocheck_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    rejected_btn.setBackgroundResource(R.drawable.button_attendancecheck_clicked);    
                    rejected_btn.setTextColor(getResources().getColor(R.color.blue_normal));
                    checked_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);    
                    checked_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    all_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);    
                    all_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    break;
                case R.id.overtime_check_affirm_checked:
                    filter = AGREE;
                  //确认按钮
                    nocheck_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                    nocheck_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    rejected_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);    
                    rejected_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    checked_btn.setBackgroundResource(R.drawable.button_attendancecheck_clicked);    
                    checked_btn.setTextColor(getResources().getColor(R.color.blue_normal));
                    all_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);    
                    all_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    break;
                case R.id.overtime_check_affirm_all:
                    filter = ALL;
                    //全部按钮
                    nocheck_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);
                    nocheck_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    rejected_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);    
                    rejected_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    checked_btn.setBackgroundResource(R.drawable.button_attendancecheck_normal);    
                    checked_btn.setTextColor(getResources().getColor(R.color.calendar_click));
                    all_btn.setBackgroundResource(R.drawable.button_attendancecheck_clicked);    
                    all_btn.setTextColor(getResources().getColor(R.color.blue_normal));
                    break;
                default:
                    break;
                
            }
            // The bar is hidden before the reload, since the selection belonged to the rows being
            // replaced.
            checkbuttonGroups_layout.setVisibility(View.GONE);
            DoQueryCheckList();
            
        }
    } 
    /**
     * 
     * 隐藏底部按钮栏
     */
    public void hideBottom()
    {
        checkbuttonGroups_layout.setVisibility(View.GONE);
    }
    /**
     * 
     * 显示底部按钮栏
     */
    public void showBottom()
    {
        checkbuttonGroups_layout.setVisibility(View.VISIBLE);
    }
    
    /**
     * 回调
     * 
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed results leave the list and selection untouched.
        if (resultCode != RESULT_OK)
        {
            return;
        }
        switch (requestCode)
        {
            case REQUERST_CODE_SINGLE :
                // The detail screen returns the edited record under "checkbean"; a null bean skips
                // the merge, but the summary is still refreshed.
                OvertimeCheckBean bean = (OvertimeCheckBean) data.getSerializableExtra("checkbean");
                if (bean != null)
                {
                    for (int i = 0; i < list.size(); i++)
                    {
                        OvertimeCheckBean overtimeCheckBean = list.get(i);
                        if (bean.getId().equals(overtimeCheckBean.getId()))
                        {
                            // Under the unconfirmed filter the handled record no longer belongs,
                            // so it is removed and OverTimeUtil.setFlag is run on the remaining
                            // rows. Otherwise its state, reason and real hours are copied in.
                            if (filter == NO_AUDIT)
                            {
                                list.remove(overtimeCheckBean);
                                OverTimeUtil.setFlag(list);
                            }
                            else
                            {
                                overtimeCheckBean.setState(bean.getState());
                                overtimeCheckBean.setReason(bean.getReason());
                                overtimeCheckBean.setRealHour(bean.getRealHour());
                            }
                            break;
                        }                           
                    }
                }
                    adapter.notifyDataSetChanged();
                    getProjectCheckSumData(getStartTime().getDate().getTime(),getFinishTime().getDate().getTime());
                break;
            case REQUERST_CODE_MORE:
                // ids is rebuilt here from selectWork because setData reads ids, not the map, to
                // find the voided rows.
                ids = new JSONArray();
                for (Map.Entry<String, OvertimeCheckBean> entry : selectWork.entrySet()){
                     JSONObject object = new JSONObject();
                    if (entry.getKey() != null) {
                        try {
                        ids.put(entry.getKey());
                        } catch (Exception e) {
                        }
                    }
                }
                setData(2 ,data.getStringExtra("reason"));
                //多选作废
                getProjectCheckSumData(getStartTime().getDate().getTime(),getFinishTime().getDate().getTime());

                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Start of the range: the epoch milliseconds of the given date.
     */
    public long getStartTime(LocalDate time) {
        return time.getDate().getTime();
    }

    public long getStopTime(LocalDate time) {
        long stopTime;
        // Adds 24 × 60 × 60 × 1000 − 1 = 86,399,999 ms, so the range ends on the last millisecond
        // of the day. A day with a clock change still gets exactly 24 hours.
        stopTime = time.getDate().getTime() + 24 * 60 * 60 * 1000
                - 1;
        return stopTime;
    }


}
