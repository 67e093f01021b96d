/*
 * Shows an attendance make-up ("patch clock") application form, either as an editable new request
 * or as a read-only view of an existing one that can be withdrawn. onCreate decides the mode from
 * the intent: a pushed "id" or a saved PatchClock with an id is fetched through PatchClockListTask
 * and rendered by setView, while a new or unsaved PatchClock goes to setView4, which wires the
 * pickers and the submit button. The PatchClock in pc is the shared model: pickers, activity
 * results, location callbacks and server handlers all write into it, and check() then postSubmit()
 * read it back for PatchClockSubmitTask. Mission rows are kept twice, as MissionWork objects in
 * missionWorkList and as CheckMissionView children of missionListLay, and every add or remove path
 * updates both. initNavigationBar must run before initBody, and initPatchCfg, initLocation and the
 * config lookup must all finish before setView or setView4 read their results.
 */
package com.cyvonia.cam.android.patchclock.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.business.activity.BusinessMemActivity;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.needdealt.utils.JSONUtils;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.newmission.bean.MissionConfig;
import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.newmission.inf.RemoveListener;
import com.cyvonia.cam.android.newmission.utils.NewMissionUtil;
import com.cyvonia.cam.android.newmission.view.CheckMissionView;
import com.cyvonia.cam.android.patchclock.bean.CheckLoc;
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.patchclock.common.PatchClockUtil;
import com.cyvonia.cam.android.patchclock.task.GetAbnormalListTask;
import com.cyvonia.cam.android.patchclock.task.PatchClockListTask;
import com.cyvonia.cam.android.patchclock.task.PatchClockLocTask;
import com.cyvonia.cam.android.patchclock.task.PatchClockRepealTask;
import com.cyvonia.cam.android.patchclock.task.PatchClockSubmitTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.check.LocationListener;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.subview.DateSelect;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.project.activity.AddWorkActivity;
import com.cyvonia.cam.android.project.adapter.ProjectWorkAdapter;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intent contract as read in onCreate: "id" is a pushed record id, "object" is a Serializable
 * PatchClock, and "from" is the caller's code. The code acts on the values 0, 3 and 4, where 4
 * turns on the abnormal-attendance button and the abnormal list load. EXTRA_TIME gives a default
 * check time for a new form.
 */
public class PatchClockFormActivity extends BaseWatcherActivity {

    /**
     * Extra key that both location pickers use for their CheckLoc result, read under
     * REQUEST_CODE_LOC; setView4 sends the saved-location list under the same literal key.
     */
    public static final String EXTRA_CHECK_LOC = "extra_loc";
    /**
     * Used both ways: it carries the current type to ChooseCheckTypeActivity and is read back
     * under REQUEST_CODE_TYPE, where -1 means no type was returned.
     */
    public static final String EXTRA_CHECK_TYPE = "extra_type";
    public static final String EXTRA_TIME = "extra_time";
    /**
     * These values are the Message.what codes for dateandtimeHandler, the flag handed to
     * DateSelect, and the codes dateHandler switches on, so they must stay distinct.
     */
    public static final int SHOW_ENDDATEPICK = 1;
    public static final int SHOW_STARTDATEPICK = 0;

    private RelativeLayout layout = null;

    private RelativeLayout titleLayout = null;

    private TextView title = null;

    private RelativeLayout body = null;

    private RelativeLayout backLayout = null;

    private ImageView backIcon = null;

    private TextView backText = null;

    private RelativeLayout rightLayout = null;

    /**
     * Loaded from the properties file by initPatchCfg. When true, setView4 starts device location
     * and postSubmit sends the current position along with the chosen check location.
     */
    private boolean needCurrentLoc = false;

    private View progressbar = null;

    private RelativeLayout pbLayout = null;

    private TextView pbText = null;

    private String backStr = "返回";

    private String titleStr = "补签申请单";

    private LayoutProportion lp = null;

    private RelativeLayout timeLayout = null;

    private RelativeLayout checkLayout = null;

    private RelativeLayout locLayout = null;

    private RelativeLayout stateLayout = null;

    private RelativeLayout appcantLayout = null;

    private RelativeLayout selectProjectLay = null;

    private RelativeLayout whyLayout = null;

    private RelativeLayout auditorLayout = null;

    private RelativeLayout reasonLayout = null;

    private RelativeLayout ccLayout = null;

    private TextView timeText = null;

    private TextView checkTypeText = null;

    private TextView locText = null;

    private TextView stateText = null;

    private TextView appcantText = null;

    private EditText whyText = null;

    private InstantAutoComplete reasonText = null;

    private TextView ccText = null;

    private TextView auditorText = null;

    private ImageView checkIOEnter = null;

    private ImageView locEnter = null;
    private ImageView ccEnter = null;
    private Button button = null;

    private View bodyView = null;

    /**
     * Loaded by initPatchCfg; when false, setView4 hides the project-work picker row. setView
     * always hides it.
     */
    private boolean selectproject = false;
    private RelativeLayout currentLocLay;
    private TextView currentLocTv;
    private ProjectWorkAdapter adapter;

    private ForScrollListView workListView;
    /**
     * Index into pc.workList of the row opened for editing. It is set on item click and read when
     * request 101 returns, so it only has meaning between those two events.
     */
    private int alterPosition = -1;
    private TextView plocTitleTv;
    /**
     * Caller code from the intent, -1 when absent. After a push fetch PatcheckHandler replaces it
     * with 3 or the record's state, which then drives the back label, the applicant row and
     * whether withdrawal is wired.
     */
    private int from;
    private AddMissionBroad addmissionBroad;
    
    private final String MAKE_CHOICE = "请选择";
    /**
     * A full-width space. It separates date and time in the picker string that updateTimeDisplay
     * parses, and it pads row labels in setLongTvTitle.
     */
    private final String PLACEHOLDER = "　";

    /**
     * Receives location results from LocationListener and posts them to the UI thread, because
     * setLocInfo writes to views and to pc. errorInfo is ignored here; setLocInfo reports failures
     * itself from the BDLocation.
     */
    public class RefreshLocation implements LocationListener.RefreshLocationListener {
        @Override
        public void onRefreshMap(final BDLocation location, String errorInfo) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setLocInfo(location);

                }
            });
        }
    }

    /**
     * Opens the date picker on tap. setView4 only registers the start variant (true), which is the
     * only one whose result updateTimeDisplay applies.
     */
    private class TimeChooseListener implements OnClickListener {

        private boolean isStart;

        public TimeChooseListener(boolean isStart) {
            this.isStart = isStart;
        }

        @Override
        public void onClick(View v) {
            // The keyboard is hidden first so the bottom picker is not covered. click_able blocks
            // a second tap until showSelectDateView re-enables it 500 ms after the dialog opens.
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            if (click_able) {
                click_able = false;
                Message msg = new Message();
                if (isStart) {
                    msg.what = SHOW_STARTDATEPICK;
                    // A new form has check date 0, so the picker opens at the current time instead
                    // of at epoch zero.
                    msg.obj = MissionUtil.transferLongToDate(pc.getCheckDate() > 0 ? pc
                            .getCheckDate() : System.currentTimeMillis());
                    dateandtimeHandler.sendMessage(msg);
                } else {
                    msg.what = SHOW_ENDDATEPICK;
                    msg.obj = MissionUtil.transferLongToDate(pc.getCheckDate());
                    dateandtimeHandler.sendMessage(msg);
                }
            }

        }
    }

    private boolean click_able = true;
    /**
     * Relays the picker request through a Message so showSelectDateView runs in a later main-loop
     * pass with the prepared preset date.
     */
    Handler dateandtimeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW_STARTDATEPICK:
                showSelectDateView(SHOW_STARTDATEPICK, msg.obj);
                break;
            case SHOW_ENDDATEPICK:
                showSelectDateView(SHOW_ENDDATEPICK, msg.obj);
                break;
            }
        }
    };

    /**
     * Builds a bottom-anchored, full-width DateSelect whose results go to dateHandler under the
     * same flag. The delayed runnable at the end restores click_able, so the picker can only be
     * opened once every 500 ms.
     */
    public void showSelectDateView(int flag, Object date) {
        DateSelect datetimeView = new DateSelect(this, R.style.Dialog,
                dateHandler, flag);
        // date is the String from MissionUtil.transferLongToDate that TimeChooseListener put in
        // msg.obj, so the cast matches what is sent.
        if (date != null)// 如果设置了上次选择的时间，则将其传入组件
            datetimeView.setLastSetDateTime((String) date);
        Window window = datetimeView.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.selectdatestyle);
        datetimeView.show();
        // 设置宽度为全屏
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        // This local lp shadows the layout-proportion field of the same name. Width is taken from
        // the default display after show(), so the dialog spans the whole screen width.
        WindowManager.LayoutParams lp = datetimeView.getWindow()
                .getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = d.getWidth();
        window.setAttributes(lp);
        // 延时操作--防止快速点击
        android.os.Handler h = new android.os.Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                click_able = true;
            }
        }, 500);
    }

    Handler dateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW_STARTDATEPICK:
                Bundle datatime = (Bundle) msg.obj;
                updateTimeDisplay(
                        true,
                        new StringBuilder().append(datatime.getString("monthday")).append(PLACEHOLDER).append((datatime
                               .getInt("hour") < 10) ? "0" + datatime.getInt("hour")
                                : datatime.getInt("hour")).append(":").append((datatime
                                                .getInt("minute") < 10) ? "0" + datatime
                                                .getInt("minute") : datatime.getInt("minute")));
                break;
            case SHOW_ENDDATEPICK:
                Bundle dataandtime = (Bundle) msg.obj;
                updateTimeDisplay(
                        false,
                        new StringBuilder().append(dataandtime.getString("monthday")).append(PLACEHOLDER).append((dataandtime
                                .getInt("hour") < 10) ? "0" + dataandtime.getInt("hour")
                                : dataandtime.getInt("hour")).append(":").append((dataandtime
                                        .getInt("minute") < 10) ? "0" + dataandtime
                                        .getInt("minute") : dataandtime.getInt("minute")));
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Parses the picker string back to epoch milliseconds. Only the start flag updates both the
     * visible text and pc's check date. If parsing fails, the stack trace is printed and both the
     * text and the stored date stay unchanged.
     */
    public void updateTimeDisplay(boolean isStart, StringBuilder datetime) {

        try {
            long time = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(datetime.toString()).getTime();
            if (isStart) {
                timeText.setText(datetime);
                pc.setCheckDate(time);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * pc is the form's single PatchClock. pushId is the "id" extra; when it is non-empty the page
     * came from a push, and whenback and the back label treat it differently.
     */
    private PatchClock pc = null;
    private String pushId = null;

    /**
     * Only assigned in setView4. SubmitHandler uses it to store the typed reason, and submission
     * is only wired in setView4.
     */
    private EditHistoryDB dbHelper;
    /**
     * Becomes true once historyHandler has received the common-location response, successful or
     * not. Until then, tapping the location row only shows a wait message.
     */
    private boolean queryLoc = false;
    /**
     * Abnormal attendance records from GetAbnormalListTask, static and so shared by every instance
     * of this page. The type-change result searches it for a record of the chosen type.
     */
    public static ArrayList<CheckLoc> dataList;

    /**
     * Request codes for this page's own pickers. The mission and project pages use the literal
     * codes 13, 26, 100 and 101 in onActivityResult, and 1001 is below, so new codes must not
     * collide with these.
     */
    private final int REQUEST_CODE_CC = 1;
    private final int REQUEST_CODE_LOC = 2;
    private final int REQUEST_CODE_TYPE = 3;

    private InputMethodManager imm = null;

    private final int FORRESULT_SELECT_EXCEP = 1001;
    /**
     * Common check locations from historyHandler. When it is null or empty, the location row opens
     * the search page instead of the chooser.
     */
    private ArrayList<CheckLoc> locList;// 常用打卡位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the system bar setup is applied before the window is
        // built.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_bar);
        // initNavigationBar fills lp, body, backLayout and the progress overlay that initBody
        // reads. initPatchCfg must come before setView4, which uses needCurrentLoc, selectproject
        // and locationTitle.
        initNavigationBar();

        initPatchCfg();

        // 百度位置初始化
        initLocation();

        initBody();
        initEvent();
        // The mission config is read before any view mode is chosen, because setView4, setData and
        // the type result all check its checkIn and checkOut flags.
        config = NewMissionUtil.getMissionConfig(this);
        Intent intent = getIntent();
        pushId = intent.getStringExtra("id");
        // Push path: the record is loaded from the server and PatcheckHandler then picks the
        // caller code and renders it read-only.
        if (!StringUtil.isEmpty(pushId)) {
            postPatcheck(pushId, true);
        } else {
            from = intent.getIntExtra("from", -1);
            pc = (PatchClock) intent.getSerializableExtra("object");
            if (pc != null) {
                // From the abnormal list, an unsaved record (no id) opens as an editable form
                // prefilled from the object. A saved one is reloaded by id with isPush false, so
                // from stays 4.
                if (from == 4) {
                    if (StringUtil.isEmpty(pc.getId())) {
                        setView4();
                    } else {
                        postPatcheck(pc.getId(), false);
                    }
                } else {
                    setView();
                }
            } else {
                // A blank form. Check type and date remain whatever PatchClock's defaults are
                // unless EXTRA_TIME gives a positive time.
                pc = new PatchClock();
                // 设置默认时间
                long displayTime = getIntent().getLongExtra(
                        PatchClockFormActivity.EXTRA_TIME, 0);
                if (displayTime > 0) {
                    pc.setCheckDate(displayTime);
                }
                setView4();
            }
            // Only non-push callers reach here. With from 4 the right-hand button opens the
            // abnormal list, whose pick comes back as FORRESULT_SELECT_EXCEP, and the abnormal
            // records are also fetched so a single one can be filled in automatically by handler.
            if (from == 4) {
                rightLayout.setVisibility(View.VISIBLE);
                rightLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PatchClockFormActivity.this,
                                ExceptionCheckListActivity.class);
                        intent.putExtra("back", "补签申请单");
                        PatchClockFormActivity.this.startActivityForResult(intent,
                                FORRESULT_SELECT_EXCEP);
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                });
                probarVisible();
                new GetAbnormalListTask(this, handler, null).exe();// 根据考勤设置，获取需要补签的异常数据
            }

        }

    }

    /**
     * Wires the mission and project buttons. Each launch uses its own request code, and
     * onActivityResult dispatches on that code: 26 adds one created mission, 13 adds the selected
     * missions, and 100 appends a new project work.
     */
    private void initEvent() {
        createTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(PatchClockFormActivity.this,
                        NewMissionActivity.class);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addCategory("com.moon.android.intent.category.WEEX");
                intent.putExtra("page", 26);
                intent.putExtra("url", "file://assest/mission/AddCheckMissionView.js");
                startActivityForResult(intent, 26);
            }
        });

        selectTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The ids of missions already attached are passed as "submission" to the selection
                // page along with selection mode and the check flag.
                ArrayList<String> ids = new ArrayList<>();
                if (missionWorkList != null && missionWorkList.size() > 0) {
                    for (MissionWork work : missionWorkList) {
                        ids.add(work.id);
                    }
                }

                HashMap<String, Object> param = new HashMap<>();
                param.put("showSelect", true);
                param.put("submission", ids);
                param.put("ischeck", true);
                Intent intent = new Intent();
                intent.setClass(PatchClockFormActivity.this,
                        NewMissionActivity.class);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addCategory("com.moon.android.intent.category.WEEX");
                intent.putExtra("page", 13);
                intent.putExtra("map", param);
                intent.putExtra("selectself", true);
                intent.putExtra("url", "file://assest/mission/ProjectMissionListView.js");
                startActivityForResult(intent, 13);
            }
        });

        currentLocLay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // pc.currentLoc is only filled by setLocInfo or by a server record. Without an
                // address the tap starts locating again, and startLoc returns at once if a request
                // is already running.
                if (pc.currentLoc != null && !TextUtils.isEmpty(pc.currentLoc.getAddress())) {
                    Intent intent = new Intent(PatchClockFormActivity.this,
                            PatchClockSearchLocActivity.class);
                    intent.putExtra("extra_check_loc", pc.currentLoc);
                    intent.putExtra("extra_show_loc", false);
                    intent.putExtra("extra_pop_title", "提交单据位置");
                    startActivity(intent);
                } else {
                    startLoc();
                    T.showLong(PatchClockFormActivity.this, "无位置信息");
                }

            }
        });

        selectProjectLay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                // Sets a flag on the application object before AddWorkActivity opens. The new work
                // returns under request 100.
                CAMApp.getInstance().setLoadProFinish(true);
                intent.setClass(PatchClockFormActivity.this,
                        AddWorkActivity.class);
                intent.putExtra("from", 1);
                intent.putExtra("back", "补签申请");
                intent.putExtra("title", "新增项目工作");
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
    }

    /**
     * Applies one abnormal record to the form: type label, mission section visibility, check time
     * and check location. A null record changes nothing. Types other than 0 and 1 clear the label
     * but leave the mission rows as they were.
     */
    private void setData(CheckLoc checkLoc) {
        if (checkLoc != null) {
            pc.setCheckType(checkLoc.checktype);
            if (pc.getCheckType() == 1) {
                checkTypeText.setText("签退");
                if(config != null && config.checkOut){
                    missionLay.setVisibility(View.VISIBLE);
                    missionListLay.setVisibility(View.VISIBLE);
                }else{
                    missionLay.setVisibility(View.GONE);
                    missionListLay.setVisibility(View.GONE);
                }
            } else if (pc.getCheckType() == 0) {
                checkTypeText.setText("签到");
                if(config != null && config.checkIn){
                    missionLay.setVisibility(View.VISIBLE);
                    missionListLay.setVisibility(View.VISIBLE);
                }else{
                    missionLay.setVisibility(View.GONE);
                    missionListLay.setVisibility(View.GONE);
                }
            } else {
                checkTypeText.setText("");
            }
            // For check-out, the date comes from the record (or today when checktime is 0) but the
            // hour and minute come from CAMApp.workTo. For example, a record at 14:03 with workTo
            // at 18:00 gives 18:00 on the same day. Calendar.set with five fields keeps the
            // seconds and milliseconds of the record's time.
            if (pc.getCheckType() == 1) {
                //日历时间，设置工作日的下班时间
                Calendar time = Calendar.getInstance();
                time.setTime(new Date(checkLoc.checktime == 0 ? System.currentTimeMillis() : checkLoc.checktime));
                Calendar workTo = Calendar.getInstance();
                workTo.setTime(new Date(CAMApp.workTo));
                time.set(time.get(Calendar.YEAR), time.get(Calendar.MONTH),time.get(Calendar.DAY_OF_MONTH), workTo.get(Calendar.HOUR_OF_DAY), workTo.get(Calendar.MINUTE));
                timeText.setText(BusinessUtil.transferLongToDate(Long.valueOf(time.getTimeInMillis())));
                pc.setCheckDate(time.getTimeInMillis());
            }else {
                timeText.setText(BusinessUtil.transferLongToDate(Long
                        .valueOf(checkLoc.checktime)));
                pc.setCheckDate(checkLoc.checktime);
            }
           

            // Only address, longitude and latitude are copied into a new CheckLoc. The form's
            // location is replaced only when that address is non-empty; otherwise the previous
            // location and text remain.
            CheckLoc loc = new CheckLoc();
            loc.setAddress(checkLoc.getAddress());
            loc.setLng(checkLoc.getLng());
            loc.setLat(checkLoc.getLat());
            if (!StringUtil.isEmpty(loc.getAddress())) {
                pc.setCheckLoc(loc);
                locText.setText(loc.getAddress());
            }
        }
    }

    /**
     * patchConfig has to be created first because all three getters load the properties through
     * it. locationTitle is static, so the value loaded last is what every instance shows.
     */
    private void initPatchCfg() {
        patchConfig = new PropertiesConfig();
        locationTitle = getCfgLocationTitle();
        needCurrentLoc = getCfgNeedCurrentLoc();
        selectproject = getCfgSelectProject();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Property keys shared by the static save methods and the private getters. A missing key reads
     * as false for the two flags and as the default location title. Boolean.valueOf gives true
     * only for the text "true", ignoring case.
     */
    private static final String NEED_CURRENT_LOC = "NEED_CURRENT_LOC";

    /**
     * Static so other screens can change the setting. It is persisted through PropertiesConfig
     * against the application context and takes effect the next time a form is created.
     */
    public static void saveCfgNeedCurrentLoc(boolean needCurrentLoc) {
        PropertiesConfig patchConfig = new PropertiesConfig();
        Context context = CAMApp.getInstance();
        patchConfig.saveProperty(context, NEED_CURRENT_LOC,
                String.valueOf(needCurrentLoc));
    }

    private boolean getCfgNeedCurrentLoc() {
        Context context = CAMApp.getInstance();
        Properties properties = patchConfig.loadConfig(context);
        if (properties.containsKey(NEED_CURRENT_LOC)) {
            return Boolean.valueOf(properties.getProperty(NEED_CURRENT_LOC));
        }
        return false;
    }

    private static final String SELECT_PROJECT = "SELECT_PROJECT";

    public static void saveCfgSelectProject(boolean selectProject) {
        PropertiesConfig patchConfig = new PropertiesConfig();
        Context context = CAMApp.getInstance();
        patchConfig.saveProperty(context, SELECT_PROJECT,
                String.valueOf(selectProject));
    }

    private boolean getCfgSelectProject() {
        Context context = CAMApp.getInstance();
        Properties properties = patchConfig.loadConfig(context);
        if (properties.containsKey(SELECT_PROJECT)) {
            return Boolean.valueOf(properties.getProperty(SELECT_PROJECT));
        }
        return false;
    }

    private static final String LOCATION_TITLE = "LOCATION_TITLE";

    public static void saveCfgLocationTitle(String title) {
        PropertiesConfig patchConfig = new PropertiesConfig();
        Context context = CAMApp.getInstance();
        patchConfig.saveProperty(context, LOCATION_TITLE, title);
    }

    private String getCfgLocationTitle() {
        Context context = CAMApp.getInstance();
        Properties properties = patchConfig.loadConfig(context);
        if (properties.containsKey(LOCATION_TITLE)) {
            return properties.getProperty(LOCATION_TITLE);
        }
        return "位置";
    }

    /**
     * Only RESULT_OK results are handled, and the request code selects which part of pc and which
     * views are updated. A cancelled picker leaves the form untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_CC: {
                if (data != null) {
                    // The staff list is reduced to ids for pc. With more than two recipients the
                    // text is truncated in the middle so both the first and last names stay
                    // visible.
                    ArrayList cc = (ArrayList) data
                            .getSerializableExtra("newList");
                    if (cc != null) {
                        ArrayList<String> addedCc = PatchClockUtil
                                .toIdList(cc);
                        if (pc != null) {
                            pc.setCc(addedCc);
                        }
                        if (ccText != null && addedCc != null) {
                            ccText.setText(PatchClockUtil.getCcString(addedCc));
                            if (pc.getCc().size() > 2) {
                                ccText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                            } else {
                                ccText.setEllipsize(TextUtils.TruncateAt.END);
                            }
                        }
                    }
                }
            }
                break;
            case REQUEST_CODE_LOC: {
                if (data != null) {
                    CheckLoc loc = (CheckLoc) data
                            .getSerializableExtra(EXTRA_CHECK_LOC);
                    // A returned location without an address is ignored, so an empty pick cannot
                    // clear an already chosen location.
                    if (loc != null && !StringUtil.isEmpty(loc.getAddress())) {
                        pc.setCheckLoc(loc);
                        locText.setText(loc.getAddress());
                    }
                }
            }
                break;
            case REQUEST_CODE_TYPE: {
                if (data != null) {
                    int checkType = data.getIntExtra(EXTRA_CHECK_TYPE, -1);
                    if (checkType != -1) {
                        pc.setCheckType(checkType);
                        if (pc.getCheckType() == 1) {
                            checkTypeText.setText("签退");
                            if(config != null && config.checkOut){
                                missionLay.setVisibility(View.VISIBLE);
                                missionListLay.setVisibility(View.VISIBLE);
                            }else{
                                missionLay.setVisibility(View.GONE);
                                missionListLay.setVisibility(View.GONE);
                            }
                        } else {
                            checkTypeText.setText("签到");
                            if(config != null && config.checkIn){
                                missionLay.setVisibility(View.VISIBLE);
                                missionListLay.setVisibility(View.VISIBLE);
                            }else{
                                missionLay.setVisibility(View.GONE);
                                missionListLay.setVisibility(View.GONE);
                            }
                        }

                        // The first abnormal record with the chosen type fills time and location
                        // through setData. If none matches, the time is reset to the default for
                        // that type and the location is cleared. For example, with a single
                        // check-in record and check-out chosen, i=0 is the last index with no
                        // match, so the reset runs.
                        boolean hasCheckLoc = false;
                        if (dataList != null && dataList.size() > 0) {
                            for (int i = 0; i < dataList.size(); i++) {//根据当前选择的类型，刷新 打卡时间和位置
                               if (checkType == dataList.get(i).checktype) {
                                   hasCheckLoc = true;
                                   setData(dataList.get(i));
                                   break;
                               }else {
                                   if (i == dataList.size() -1 && hasCheckLoc == false) {
                                        resetCheckDate(checkType);
                                        pc.setCheckLoc(null);
                                        locText.setText("");
                                    }
                               }
                            }
                        }else {
                            resetCheckDate(checkType);
                            pc.setCheckLoc(null);
                            locText.setText("");
                        }

                    }

                }
            }
                break;
            // The abnormal record picked on ExceptionCheckListActivity is applied exactly as the
            // automatic single-record case in handler is.
            case FORRESULT_SELECT_EXCEP: {
                CheckLoc selectLoc = (CheckLoc) data
                        .getSerializableExtra("extra_data");
                setData(selectLoc);
            }
            break;
            // 13 returns a map with a "submissions" list from the selection page; 26 returns one
            // created mission map, added as a single work.
            case 13: {
                addWorks((HashMap<String, Object>) data
                        .getSerializableExtra("map"));
            }
            break;
            case 26: {
                addWork((HashMap<String, Object>) data
                        .getSerializableExtra("map"), false);
            }
            break;
            // The new project work is appended already selected, and the top divider is shown now
            // that the list is not empty.
            case 100: {
                ProjectWork projectWork = (ProjectWork) data
                        .getSerializableExtra("projectWork");
                projectWork.setSelected(true);
                pc.workList.add(projectWork);

                listTopline.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
            break;
            // Fields are copied into the existing entry at alterPosition instead of replacing it,
            // so the list passed to the adapter keeps the same object and notifyDataSetChanged
            // redraws it.
            case 101: {
                ProjectWork projectWork = (ProjectWork) data
                        .getSerializableExtra("projectWork");
                if (projectWork != null) {
                    ProjectWork pw = pc.workList.get(alterPosition);
                    if (pw != null) {
                        pw.setHours(projectWork.getHours());
                        pw.setRealHours(projectWork.getRealHours());
                        pw.setRemark(projectWork.getRemark());
                        pw.setContentId(projectWork.getContentId());
                        pw.setContent(projectWork.getContent());
                        pw.setOnsite(projectWork.getOnsite());
                        pw.setProject(projectWork.getProject());
                        pw.setContentId(projectWork.getContentId());
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            default:
                break;
            }
        }
    }

    /**
     * The MissionWork is appended to missionWorkList while its view is inserted at the top of
     * missionListLay, so the newest mission shows first. The isWorks flag is passed on to
     * CheckMissionView.
     */
    public void addWork(HashMap<String, Object> value, boolean isWorks) {
        if (value != null) {
            missionListLay.setVisibility(View.VISIBLE);
            MissionWork work = NewMissionUtil.getMissionWork(value);
            missionWorkList.add(work);
            CheckMissionView workView = new CheckMissionView(this,
                    new RemoveWorkListener(), work, true, isWorks, true);
            missionListLay.addView(workView, 0);
        }
    }

    /**
     * Iterates backwards because addWork inserts each view at index 0. For [a, b, c], c goes in
     * first, then b above it, then a, so the screen shows a, b, c in the returned order.
     */
    public void addWorks(HashMap<String, Object> value) {
        if (value != null && value.get("submissions") != null) {
            ArrayList<HashMap<String, Object>> works = (ArrayList<HashMap<String, Object>>) value
                    .get("submissions");
            if (works.size() > 0) {
                for (int i = works.size() - 1; i >= 0; i--) {
                    addWork(works.get(i), true);
                }
            }
        }
    }

    /**
     * Unregisters the listener and stops the location client so it no longer delivers results to
     * this page. Throwable is caught so teardown always reaches super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (position != null) {
            try {
                position.unRegisterLocationListener(locListener);
                position.stop();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Despite its name, this sets the cc row's click handler. While pc's state is -1 it opens
     * SelectStaffActivity with the current recipients, and the result returns as REQUEST_CODE_CC.
     * Otherwise a non-empty list is shown read-only. setView later replaces this handler with its
     * own.
     */
    private void setBackListener() {
        ccLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(
                        v.getApplicationWindowToken(), 0);
                if (pc == null) {
                    return;
                }
                Intent ccIntent = new Intent();
                if (pc != null
                        && pc.getState() == -1) {
                    ccIntent.putExtra("hasSelf", false);
                    ccIntent.putExtra("newList", PatchClockUtil.toStaffList(pc.getCc()));
                    ccIntent.setClass(PatchClockFormActivity.this, SelectStaffActivity.class);
                    startActivityForResult(ccIntent, REQUEST_CODE_CC);
                } else if (pc.getCc() != null && pc.getCc().size() != 0) {
                    ccIntent.putExtra("from", 3);
                    ccIntent.setClass(PatchClockFormActivity.this,
                            BusinessMemActivity.class);
                    startActivity(ccIntent);
                }

                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
    }

    /**
     * checkIn and checkOut decide whether missions are shown, validated and submitted for each
     * check type; a null config hides them. missionWorkList must stay in step with
     * missionListLay's children.
     */
    private MissionConfig config;
    private RelativeLayout missionLay;
    private TextView selectTv;
    private TextView createTv;
    private ArrayList<MissionWork> missionWorkList = new ArrayList<>();
    private LinearLayout missionListLay;

    /**
     * Inflates the form body into the navigation body and binds every row. Row heights, icon sizes
     * and the button size come from the layout-proportion values loaded in initNavigationBar, so
     * this must run after it.
     */
    private void initBody() {
        imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        bodyView = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.body_patcheck_form, null);
        timeLayout = (RelativeLayout) bodyView
                .findViewById(R.id.patchcheck_time_layout);
        checkLayout = (RelativeLayout) bodyView
                .findViewById(R.id.patchcheck_inout_layout);
        locLayout = (RelativeLayout) bodyView
                .findViewById(R.id.patchcheck_loc_layout);
        plocTitleTv = (TextView) bodyView
                .findViewById(R.id.patchcheck_loc_text);
        locText = (TextView) bodyView.findViewById(R.id.patchcheck_loc);
        locEnter = (ImageView) bodyView
                .findViewById(R.id.patchcheck_loc_enter);
        currentLocTv = (TextView) bodyView.findViewById(R.id.currentLocTv);
        currentLocLay = (RelativeLayout) bodyView.findViewById(R.id.currentLocLay);

        selectProjectLay = (RelativeLayout) bodyView
                .findViewById(R.id.select_project_lay);
        selectProjectLay.getLayoutParams().height = lp.tableRowH;
        ImageView enter = (ImageView) bodyView.findViewById(R.id.enter_icon);
        enter.getLayoutParams().height = lp.item_enter;
        enter.getLayoutParams().width = lp.item_enter;

        listTopline = bodyView.findViewById(R.id.list_top_line);
        workListView = (ForScrollListView) bodyView
                .findViewById(R.id.work_list);
        workListView.setDivider(new ColorDrawable(0xffd1d1d1));
        workListView.setDividerHeight(1);

        stateLayout = (RelativeLayout) bodyView
                .findViewById(R.id.patchcheck_state_layout);
        appcantLayout = (RelativeLayout) bodyView
                .findViewById(R.id.patchcheck_applicant_layout);
        whyLayout = (RelativeLayout) bodyView
                .findViewById(R.id.patchcheck_why_layout);
        auditorLayout = (RelativeLayout) bodyView
                .findViewById(R.id.patchcheck_auditor_layout);
        reasonLayout = (RelativeLayout) bodyView
                .findViewById(R.id.patchcheck_reason_layout);
        ccLayout = (RelativeLayout) bodyView
                .findViewById(R.id.patchcheck_cc_layout);

        timeText = (TextView) bodyView.findViewById(R.id.patchcheck_time);
        checkTypeText = (TextView) bodyView
                .findViewById(R.id.patchcheck_checktype);
        missionLay = (RelativeLayout) bodyView.findViewById(R.id.mission_layout);
        missionListLay = (LinearLayout) bodyView.findViewById(R.id.mission_list_lay);
        selectTv = (TextView) bodyView.findViewById(R.id.select_tv);
        createTv = (TextView) bodyView.findViewById(R.id.create_tv);

        stateText = (TextView) bodyView.findViewById(R.id.patchcheck_state);
        appcantText = (TextView) bodyView
                .findViewById(R.id.patchcheck_applicant);
        whyText = (EditText) bodyView.findViewById(R.id.patchcheck_why);
        // Focus is given to the read-only state text and the keyboard is hidden so the reason
        // field does not take focus and open the keyboard when the page opens.
        stateText.requestFocus();
        imm.hideSoftInputFromWindow(whyText.getWindowToken(), 0);

        reasonText = (InstantAutoComplete) bodyView
                .findViewById(R.id.patchcheck_reason);
        auditorText = (TextView) bodyView.findViewById(R.id.patchcheck_auditor);
        ccText = (TextView) bodyView.findViewById(R.id.patchcheck_cc);
        ccEnter = (ImageView) bodyView.findViewById(R.id.patchcheck_cc_enter);
        checkIOEnter = (ImageView) bodyView
                .findViewById(R.id.patchcheck_checktype_enter);
        button = (Button) bodyView.findViewById(R.id.patchcheck_repeal);

        body.addView(bodyView);

        // 根据比例设置尺寸
        stateLayout.getLayoutParams().height = lp.tableRowH;
        appcantLayout.getLayoutParams().height = lp.tableRowH;

        timeLayout.getLayoutParams().height = lp.tableRowH;
        checkLayout.getLayoutParams().height = lp.tableRowH;
        locLayout.getLayoutParams().height = lp.tableRowH;
        currentLocLay.getLayoutParams().height = lp.tableRowH;

        auditorLayout.getLayoutParams().height = lp.tableRowH;
        ccLayout.getLayoutParams().height = lp.tableRowH;
        whyLayout.setMinimumHeight(lp.tableRowH_Reason);
        reasonLayout.setMinimumHeight(lp.tableRowH_Reason);

        ccLayout.getLayoutParams().height = lp.tableRowH;
        missionLay.getLayoutParams().height = lp.tableRowH;

        // The button is 88% of the proportion values for item height and layout width.
        button.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
        button.getLayoutParams().width = (int) (lp.layoutW * 0.88);
        ccEnter.getLayoutParams().height = lp.item_enter;
        ccEnter.getLayoutParams().width = lp.item_enter;
        checkIOEnter.getLayoutParams().height = lp.item_enter;
        checkIOEnter.getLayoutParams().width = lp.item_enter;
        locEnter.getLayoutParams().height = lp.item_enter;
        locEnter.getLayoutParams().width = lp.item_enter;
        ImageView currentLocImg = (ImageView) bodyView.findViewById(R.id.currentLocImg);
        currentLocImg.getLayoutParams().width = lp.item_enter;
        // The header's back area uses the same whenback path as the hardware back key, so both
        // return the same result.
        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(
                        v.getApplicationWindowToken(), 0);
                whenback();
            }
        });

    }

    /**
     * Binds the shared navigation layout and adds a screen-height progress overlay to the root
     * layout. probarVisible and probarGone toggle that overlay around every server call.
     */
    private void initNavigationBar() {
        lp = CAMApp.getInstance().getProportion();

        layout = (RelativeLayout) findViewById(R.id.layout);
        titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);
        body = (RelativeLayout) findViewById(R.id.navigation_body);
        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        backText = (TextView) findViewById(R.id.navigation_back_text);
        rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);

        title.setText(titleStr);
        backText.setText(backStr);

        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;

        progressbar = LayoutInflater.from(this).inflate(
                R.layout.progressbar_file, null);
        pbLayout = (RelativeLayout) progressbar
                .findViewById(R.id.progressbar_layout);
        pbText = (TextView) progressbar.findViewById(R.id.progressbar_text);
        ProgressBar pb = (ProgressBar) progressbar
                .findViewById(R.id.progressbar);
        Helper.setProgressFor6(pb);
        pbText.setText("请稍等");
        pbLayout.getLayoutParams().height = lp.screenH;
        layout.addView(progressbar);
        // Label for the right-hand header action. onCreate makes the action visible only when from
        // is 4.
        TextView rightText = (TextView) findViewById(R.id.navigation_right_text);
        rightText.setText("异常考勤");
    }

    /**
     * Static and written by initPatchCfg. The location-row click handlers and the validation
     * message in check() read locationTitle.
     */
    private static PropertiesConfig patchConfig;
    public static String locationTitle = "位置";

    /**
     * The response goes to historyHandler, which fills locList and sets queryLoc.
     */
    private void queryCheckLoc() {
        new PatchClockLocTask(this, historyHandler, null).exe();
    }

    /**
     * Removes the view and its MissionWork together, keeping missionWorkList and missionListLay in
     * step.
     */
    private class RemoveWorkListener implements RemoveListener {

        @Override
        public void onRemove(CheckMissionView child, MissionWork work) {
            missionListLay.removeView(child);
            missionWorkList.remove(work);
        }
    }

    /**
     * Builds a MissionWork from broadcast extras and adds it at the top, like addWork. "hour" is
     * parsed only when its text is non-empty; otherwise the field keeps its default.
     */
    class AddMissionBroad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MissionWork work = new MissionWork();
            work.id = intent.getStringExtra("id");
            work.name = intent.getStringExtra("name");
            work.projectId = intent.getStringExtra("projectid");
            work.progress = intent.getIntExtra("progress", 0);
            work.projectName = intent.getStringExtra("project");
            work.state = intent.getIntExtra("state", 0);
            work.planHour = intent.getDoubleExtra("mytimelength", 0.0);
            String hour = intent.getStringExtra("hour");
            if (hour.length() > 0) {
                work.hour = Double.parseDouble(hour);
            }
            work.detail = intent.getStringExtra("detail");
            missionListLay.setVisibility(View.VISIBLE);
            missionWorkList.add(work);
            CheckMissionView workView = new CheckMissionView(PatchClockFormActivity.this,
                    new RemoveWorkListener(), work, true, false, true);
            missionListLay.addView(workView, 0);
        }
    }

    /**
     * Turns the body into an editable new-request form: it hides the state, applicant, auditor and
     * reason rows, wires the time, type, location, cc and submit actions, loads common locations,
     * and optionally starts device location. The project-work list is bound to pc.workList.
     */
    private void setView4() {
        dbHelper = CAMApp.getInstance().getHistoryDbHelper(
                CAMApp.getInstance().getTenant());
        backText.setText(PatchClockUtil.getListTitleStr(from));
        stateLayout.setVisibility(View.GONE);
        appcantLayout.setVisibility(View.GONE);

        timeLayout.setOnClickListener(new TimeChooseListener(true));

        checkLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                Intent checkTypeIntent = new Intent();
                checkTypeIntent.setClass(PatchClockFormActivity.this,
                        ChooseCheckTypeActivity.class);
                checkTypeIntent.putExtra(EXTRA_CHECK_TYPE,
                        pc.getCheckType());
                startActivityForResult(checkTypeIntent, REQUEST_CODE_TYPE);

            }
        });

        locLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                // queryLoc becomes true only after historyHandler runs, so a tap before the
                // location response only shows a wait message.
                if (!queryLoc) {
                    T.showLong(PatchClockFormActivity.this,
                            "正在加载常用打卡位置信息，请稍后选择");
                    return;
                }
                Intent intent = new Intent();
                // With no saved locations the search page opens with a save button and the current
                // choice; otherwise the chooser receives locList. Both pages return their pick
                // through REQUEST_CODE_LOC.
                if (locList == null || locList.size() == 0) {
                    intent.setClass(PatchClockFormActivity.this,
                            PatchClockSearchLocActivity.class);
                    intent.putExtra("extra_check_loc",
                            pc.getCheckLoc());
                    intent.putExtra("extra_show_savebtn", true);
                    intent.putExtra("extra_show_loc",
                            false);
                    intent.putExtra("extra_pop_title",
                            locationTitle);
                } else {
                    intent.setClass(PatchClockFormActivity.this,
                            PatchClockChooseLocActivity.class);
                    intent.putExtra("extra_loc",
                            locList);
                }
                startActivityForResult(intent, REQUEST_CODE_LOC);
            }
        });

        whyText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // SHOW_FORCED opens the keyboard on tap even when the field already has focus and
                // the keyboard was closed by onEnterKey.
                imm.showSoftInput(whyText,
                        InputMethodManager.SHOW_FORCED);
            }
        });

        whyText.setOnKeyListener(onEnterKey);

        auditorLayout.setVisibility(View.GONE);
        reasonLayout.setVisibility(View.GONE);

        if (pc.getCheckDate() > 0) {
            timeText.setText(BusinessUtil.transferLongToDate(Long
                    .valueOf(pc.getCheckDate())));
        }

        if (pc.getCc() != null) {
            ccText.setText(PatchClockUtil.getCcString(pc.getCc()));
            if (pc.getCc().size() > 2) {
                ccText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                ccText.setEllipsize(TextUtils.TruncateAt.END);
            }
        } else {
            ccText.setText(" ");
        }

        button.setText("提交");

        setBackListener();

        button.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                check();
            }
        });

        // Only the check-in flag is consulted here. The mission rows are shown or hidden again
        // whenever the type changes in setData or the type result.
        if (config != null && config.checkIn) {
            missionLay.setVisibility(View.VISIBLE);
        }

        queryCheckLoc();
        if (needCurrentLoc) {
            startLoc();
            setLongTvTitle();
        } else {
            currentLocLay.setVisibility(View.GONE);
        }

        // Pads the location label with full-width spaces so it lines up with the other labels.
        // With the current-location row shown, the other labels are padded by setLongTvTitle, so
        // the title pads to six columns; for example "位置" becomes 2+4 columns. Otherwise "位置" gets
        // two spaces. Titles longer than five characters get no padding.
        if (!TextUtils.isEmpty(locationTitle)) {
            String space = "";
            switch (locationTitle.length()) {
                case 1:
                    space = needCurrentLoc ? "　　　　　" : "　　　";
                    break;
                case 2:
                    space = needCurrentLoc ? "　　　　" : "　　";
                    break;
                case 3:
                    space = needCurrentLoc ? "　　　" : "　";
                    break;
                case 4:
                    space = needCurrentLoc ? "　　" : "";
                    break;
                case 5:
                    space = needCurrentLoc ? "　" : "";
                    break;
            }
            plocTitleTv.setText(locationTitle + space);
        }

        if (selectproject == false) {
            selectProjectLay.setVisibility(View.GONE);
        }

        if (pc.workList != null && pc.workList.size() > 0) {
            listTopline.setVisibility(View.VISIBLE);
        }

        // The adapter is given pc.workList, the same list that onActivityResult adds to and edits
        // before calling notifyDataSetChanged.
        adapter = new ProjectWorkAdapter(PatchClockFormActivity.this,
                pc.workList, CAMApp.getInstance());
        workListView.setAdapter(adapter);
        workListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The index is saved so that the edited work returned under request 101 can be
                // written back into the same entry.
                alterPosition = position;
                Intent intent = new Intent();
                intent.setClass(PatchClockFormActivity.this,
                        AddWorkActivity.class);
                intent.putExtra("projectWork", pc.workList.get(position));
                intent.putExtra("from", 1);
                intent.putExtra("title", "修改项目工作");
                intent.putExtra("back", "补签申请");
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
    }

    /**
     * Renders a loaded record read-only: the type and reason cannot be changed, the location opens
     * a map only when its coordinates pass isNomalGeoPoint, and optional rows are hidden when
     * empty. The button becomes a withdraw action only for a pending record (state 0).
     */
    private void setView() {
        if (!StringUtil.isEmpty(pushId)) {
            backText.setText("首页");
        } else {
            backText.setText(PatchClockUtil.getListTitleStr(from));
        }
        String statStr = PatchClockUtil.getStateStr(pc.getState());
        if (!StringUtil.isEmpty(statStr)) {
            stateText.setText(statStr);
        } else {
            stateLayout.setVisibility(View.GONE);
        }

        // 只有被抄送的人能够查看
        if (from == 3) {
            appcantLayout.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(pc.getApplicant())) {
                appcantText.setText(pc.getApplicant());
            }
        } else {
            appcantLayout.setVisibility(View.GONE);
        }

        timeText.setText(BusinessUtil.transferLongToDate(Long.valueOf(pc
                .getCheckDate())));
        checkIOEnter.setVisibility(View.GONE);

        if (pc.getCheckType() == 1) {
            checkTypeText.setText("签退");
        } else if (pc.getCheckType() == 0) {
            checkTypeText.setText("签到");
        } else {
            checkTypeText.setText("");
        }

        if (pc.getCheckLoc() != null
                && !StringUtil.isEmpty(pc.getCheckLoc().getAddress())) {
            locText.setText(pc.getCheckLoc().getAddress());
            if (PatchClockUtil.isNomalGeoPoint(pc.getCheckLoc().getLat(),
                    pc.getCheckLoc().getLng())) {
                locLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PatchClockFormActivity.this,
                                PatchClockSearchLocActivity.class);
                        intent.putExtra("extra_check_loc",
                                pc.getCheckLoc());
                        intent.putExtra("extra_pop_title",
                                locationTitle);
                        intent.putExtra("extra_show_loc",
                                false);
                        startActivity(intent);
                    }
                });
            } else {
                locEnter.setVisibility(View.GONE);
            }
        }

        whyText.setEnabled(false);

        if (!StringUtil.isEmpty(pc.getWhy())) {
            whyText.setText(pc.getWhy());
        }

        if (!StringUtil.isEmpty(pc.getAuditor())) {
            auditorText.setText(pc.getAuditor());
        } else {
            auditorLayout.setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(pc.getReason())) {
            reasonText.setText(pc.getReason());
            reasonText.setEnabled(false);
        } else {
            reasonLayout.setVisibility(View.GONE);
        }

        if (pc.getCc() != null) {
            ccText.setText(PatchClockUtil.getCcString(pc.getCc()));
            int size = pc.getCc().size();
            // An empty cc list shows "无" and hides the arrow unless the state is 4, in which case
            // the joined empty list from getCcString stays and the arrow remains.
            if (size == 0) {
                if (pc.getState() == 4) {
                } else {
                    ccText.setText("无");
                    ccEnter.setVisibility(View.GONE);
                }
            } else if (size > 2) {
                ccText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                ccText.setEllipsize(TextUtils.TruncateAt.END);
            }
        } else {
            ccText.setText(" ");
        }
        
        if (pc.misionList != null && pc.misionList.size() > 0) {
            missionLay.setVisibility(View.VISIBLE);
            missionListLay.setVisibility(View.VISIBLE);
            selectTv.setVisibility(View.GONE);
            createTv.setVisibility(View.GONE);
            
            // Saved missions are appended in server order, and the last constructor argument
            // differs from the editable path. The select and create buttons were hidden above, so
            // no missions can be added here.
            for (MissionWork work : pc.misionList) {
                missionWorkList.add(work);
                CheckMissionView workView = new CheckMissionView(this,
                        new RemoveWorkListener(), work, true, true, false);
                missionListLay.addView(workView);
            }
        }

        // A pending record shows the withdraw label, but the button stays visible only to its
        // applicant. Every other state hides it.
        if (pc.getState() == 0) {
            if (!pc.getApplicant().equals(CAMApp.uname)) {
                button.setVisibility(View.GONE);
            }
            button.setText("撤销");
        } else {
            button.setVisibility(View.GONE);
        }

        setBackListener();

        // Replaces the handler set by setBackListener: the read-only form always shows the
        // recipients as a member list, passed as "peoplelist", and does nothing when there are
        // none.
        ccLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(
                        v.getApplicationWindowToken(), 0);
                if (pc == null || pc.getCc() == null
                        || pc.getCc().size() == 0) {
                    return;
                }
                Intent ccIntent = new Intent();
                ccIntent.putExtra("peoplelist", pc.getCc());
                ccIntent.putExtra("from", 3);
                ccIntent.setClass(PatchClockFormActivity.this,
                        BusinessMemActivity.class);
                startActivity(ccIntent);

                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        // Withdrawal is wired only for caller code 0, or for a pending record reached from the
        // abnormal list. RepealHandler finishes the page when the call succeeds.
        if (from == 0
                || (pc.getState() == 0 && from == 4)) {
            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    new PatchClockRepealTask(PatchClockFormActivity.this,
                            new RepealHandler(), null).exe(pc.getId());
                    probarVisible();
                }
            });
        }

        // With a saved current location its row is shown and the labels use the six-column
        // padding, like setView4 with needCurrentLoc. Without one the row is hidden, and a shorter
        // padding table applies; for example "位置" gets two spaces.
        if (pc.currentLoc != null && !TextUtils.isEmpty(pc.currentLoc.getAddress())) {
            currentLocTv.setText(pc.currentLoc.getAddress());
            setLongTvTitle();
            if (!TextUtils.isEmpty(locationTitle)) {
                String space = "";
                switch (locationTitle.length()) {
                    case 1:
                        space = "　　　　　";
                        break;
                    case 2:
                        space = "　　　　";
                        break;
                    case 3:
                        space = "　　　";
                        break;
                    case 4:
                        space = "　　";
                        break;
                    case 5:
                        space = "　";
                        break;
                }
                plocTitleTv.setText(locationTitle + space);
            }
        } else {
            if (!TextUtils.isEmpty(locationTitle)) {
                String space = "";
                switch (locationTitle.length()) {
                    case 1:
                        space = "　　　";
                        break;
                    case 2:
                        space = "　　";
                        break;
                    case 3:
                        space = "　　　";
                        break;
                }
                plocTitleTv.setText(locationTitle + space);
            }
            currentLocLay.setVisibility(View.GONE);
        }

        if (pc.workList != null && pc.workList.size() > 0) {
            listTopline.setVisibility(View.VISIBLE);
        }

        adapter = new ProjectWorkAdapter(PatchClockFormActivity.this,
                pc.workList, CAMApp.getInstance());
        adapter.setShowCheckedIcon(false);
        workListView.setAdapter(adapter);

        // The project-work picker is always hidden in read-only mode, and the adapter above is
        // told not to draw check icons.
        selectProjectLay.setVisibility(View.GONE);
    }

    private ArrayAdapter<String> reasonAdapter;
    private ArrayAdapter<String> placeAdapter;
    /**
     * Handles the common check-location response. queryLoc is set first, so the location row
     * unlocks even after a failure or an empty message. On success locList is rebuilt from
     * "locationlist", skipping non-object entries. On failure locList keeps its old value, null
     * for a new page, and the server's explanation or a generic message is shown.
     */
    private Handler historyHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            queryLoc = true;
            if (msg != null && msg.obj != null) {
                JSONObject json = (JSONObject) msg.obj;
                if (json != null) {
                    if (Helper.check(json)) {
                        ArrayList<CheckLoc> sortlocs = new ArrayList<CheckLoc>();
                        JSONArray locationlist = json
                                .optJSONArray("locationlist");
                        if (locationlist != null) {
                            for (int i = 0; i < locationlist.length(); i++) {
                                JSONObject temp = locationlist.optJSONObject(i);
                                if (temp != null) {
                                    CheckLoc checkLoc = new CheckLoc();
                                    checkLoc.setId(temp.optString("locationid"));
                                    checkLoc.setAddress(temp
                                            .optString("location"));
                                    checkLoc.setLat(temp.optDouble("lat"));
                                    checkLoc.setLng(temp.optDouble("lng"));
                                    sortlocs.add(checkLoc);
                                }
                            }
                        }
                        locList = new ArrayList<>();
                        locList.addAll(sortlocs);
                    } else {
                        String message = json.optString("explanation");
                        if (StringUtil.isEmpty(message)) {
                            showToast("提交失败，请稍候再试");
                        } else {
                            showToast(message);
                        }
                    }

                }
            }
        }
    };

    private View listTopline;

    /**
     * Handles GetAbnormalListTask. what 0 means success and replaces the static dataList. A record
     * is filled in automatically only when there is exactly one and the form is still unsaved;
     * with several, the user picks through the abnormal-list button. Returning true marks the
     * message handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            probarGone();
            if (msg.what == 0) {// 业务处理成功
                dataList = (ArrayList<CheckLoc>) msg.obj;

                if (dataList != null && dataList.size() > 0
                        && dataList.size() == 1 && pc != null
                        && StringUtil.isEmpty(pc.getId())) {
                    setData(dataList.get(0));
                }
            }
            return true;
        }
    });


    /**
     * Sends the form to the server. Missions are dropped when the config disables them for the
     * chosen type. The current position is sent only when needCurrentLoc is on and a fix exists;
     * otherwise 0, 0 and null are sent. check() guarantees a check location with an address before
     * this runs.
     */
    private void postSubmit() {
        PatchClockSubmitTask task = new PatchClockSubmitTask(this,
                new SubmitHandler(), null);
        
        if(pc.getCheckType() == 1 && config != null && !config.checkOut){
            // The field is given a new empty list so the submission carries no missions; the
            // mission views stay on screen.
            missionWorkList = new ArrayList<>();
        }
        
        if(pc.getCheckType() == 0 && config != null && !config.checkIn){
            missionWorkList = new ArrayList<>();
        }
        
        double currentLng = 0, currentLat = 0;
        String currentLoc = null;
        if (needCurrentLoc && pc.currentLoc != null) {
            currentLng = pc.currentLoc.getLng();
            currentLat = pc.currentLoc.getLat();
            currentLoc = pc.currentLoc.getAddress();
        }
         
        task.exe(pc.getCheckDate(), pc.getCheckLoc().getId(), pc.getCheckLoc()
                .getLng(), pc.getCheckLoc().getLat(), pc.getCheckLoc()
                .getAddress(), pc.getCheckType(), pc.getWhy(), pc.getCc(), missionWorkList, currentLoc, currentLng, currentLat, pc.workList);
        probarVisible();
    }

    /**
     * Validates in order: type, date, check location, reason text, then mission hours for the
     * active type. Each failure shows a message and stops, except a missing current location,
     * which only warns and still submits. A mission with empty hours stops submission without a
     * message from this method.
     */
    private void check() {
        pc.setWhy(whyText.getText().toString().trim());
        if (pc.getCheckType() < 0) {
            showToast("请选择补签类型");
            return;
        }
        if (pc.getCheckDate() <= 0) {
            showToast("请选择补签时间");
            return;
        }

        // A location counts as chosen only when it has a non-empty address, matching the rule
        // every location setter in this page follows.
        if (pc.getCheckLoc() != null
                && !StringUtil.isEmpty(pc.getCheckLoc().getAddress())) {
            if (needCurrentLoc && (pc.currentLoc == null || TextUtils.isEmpty(pc.currentLoc.getAddress()))) {
                showToast("未获取当前位置，请点击获取");
            }
        } else {
            if (TextUtils.isEmpty(locationTitle)) {
                showToast("请选择打卡位置");
                return;
            } else {
                showToast("请选择" + locationTitle);
                return;
            }
        }

        if (StringUtil.isEmpty(pc.getWhy())) {
            showToast("请填写说明");
            return;
        }
        
        boolean isMissionChechAdd = false;
        
        // Walks missionListLay's children rather than missionWorkList, so every child of that
        // layout must be a CheckMissionView for the cast to hold.
        if(pc.getCheckType() == 0 && config != null && config.checkIn && missionWorkList != null && missionWorkList.size() > 0){        
            for(int i = 0; i < missionListLay.getChildCount(); i++){
                CheckMissionView child = (CheckMissionView) missionListLay.getChildAt(i);
                if(child.HourEmpty()){
                    isMissionChechAdd = true;
                    break;
                }
            }
            
            if(isMissionChechAdd){
                return;
            }
        }
        
        if(pc.getCheckType() == 1 && config != null && config.checkOut && missionWorkList != null && missionWorkList.size() > 0){        
            for(int i = 0; i < missionListLay.getChildCount(); i++){
                CheckMissionView child = (CheckMissionView) missionListLay.getChildAt(i);
                if(child.HourEmpty()){
                    isMissionChechAdd = true;
                    break;
                }
            }
            
            if(isMissionChechAdd){
                return;
            }
        }

        postSubmit();
    }

    /**
     * Handles the submit response. On success the returned id is stored, a non-empty reason is
     * saved to the edit history with the arguments 17 and 1, and whenback returns that id to a
     * from 4 caller. The progress overlay is hidden on every path, including an empty message.
     */
    private class SubmitHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.obj != null) {
                JSONObject json = (JSONObject) msg.obj;
                if (json != null) {
                    if (Helper.check(json)) {
                        String id = json.optString("id");
                        if (pc != null && !StringUtil.isEmpty(id)) {
                            pc.setId(id);
                        }
                        // The reason is read from the field again rather than from pc, so text
                        // typed after check() ran would be the text stored.
                        String reason = whyText.getText().toString().trim();
                        if (reason == null || reason.equals("")) {
                        } else {
                            dbHelper.replace(reason, 17, 1);
                        }
                        showToast("提交成功");
                        whenback();
                    } else {
                        String message = json.optString("explanation");
                        if (StringUtil.isEmpty(message)) {
                            showToast("提交失败，请稍候再试");
                        } else {
                            showToast(message);
                        }
                    }

                }
            }
            probarGone();
        }
    }

    /**
     * Empty messages are dropped, so a failed response without an explanation shows nothing on the
     * paths that use this helper.
     */
    private void showToast(String str) {
        if (!StringUtil.isEmpty(str)) {
            T.showShort(this, str);
        }
    }

    /**
     * Handles the withdraw response. On success the id is cleared before it is returned with
     * RESULT_OK, so the caller receives an empty id for the withdrawn record. On failure only the
     * server's explanation is shown and the page stays open.
     */
    private class RepealHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            probarGone();
            if (msg != null && msg.obj != null) {
                JSONObject json = (JSONObject) msg.obj;
                if (json != null) {
                    if (Helper.check(json)) {
                        showToast("撤销成功");
                        Intent resultIntent = new Intent();
                        if (pc != null) {
                            pc.setId("");
                        }
                        resultIntent.putExtra("id", pc.getId());
                        setResult(RESULT_OK, resultIntent);
                        finish();
                        overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_right_out);
                    } else {
                        String message = json.optString("explanation");
                        T.showShort(PatchClockFormActivity.this,
                                message);
                    }
                }
            }
        }

    }

    /**
     * Parses a fetched record into pc and renders it with setView. Each entry of "list" overwrites
     * the same fields, so with several entries the last one wins. A JSONException on one entry is
     * printed and the loop continues. Missions, cc and works are replaced only when their arrays
     * are present, and missions only when that array is non-empty.
     */
    private class PatcheckHandler extends Handler {

        private boolean isPush;

        public PatcheckHandler(boolean isPush) {
            this.isPush = isPush;
        }

        @Override
        public void handleMessage(Message msg) {
            probarGone();
            if (msg != null && msg.obj != null) {
                JSONObject json = (JSONObject) msg.obj;
                if (json != null) {
                    if (Helper.check(json)) {
                        JSONArray list = json.optJSONArray("list");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                try {
                                    JSONObject object = (JSONObject) list
                                            .get(i);
                                    if (pc == null) {
                                        pc = new PatchClock();
                                    }
                                    pc.setId(object.optString("id"));
                                    pc.setState(object.optInt("state"));
                                    pc.setApplicant(object
                                            .optString("applyname"));
                                    pc.setWhy(object.optString("applyreason"));
                                    pc.setReason(object.optString("reject"));
                                    pc.setAuditor(object.optString("auditor"));
                                    CheckLoc loc = new CheckLoc();
                                    loc.setAddress(object
                                            .optString("location"));
                                    // org.json's optDouble returns NaN when a key is missing, so
                                    // an absent "lat" or "lng" becomes NaN, which setView hands to
                                    // isNomalGeoPoint before making the location clickable.
                                    loc.setLat(object.optDouble("lat"));
                                    loc.setLng(object.optDouble("lng"));
                                    pc.setCheckLoc(loc);
                                    CheckLoc currentLoc = new CheckLoc();
                                    currentLoc.setAddress(object
                                            .optString("currentLocation"));
                                    currentLoc.setLat(object.optDouble("currentLat"));
                                    currentLoc.setLng(object.optDouble("currentLng"));
                                    pc.currentLoc = currentLoc;
                                    pc.setCheckDate(object
                                            .optLong("patchchecktime"));
                                    pc.setCheckType(object.optInt(
                                            "patchchecktype"));
                                    
                                    JSONArray misionlist = object.optJSONArray("missionlist");
                                    if(misionlist != null && misionlist.length() > 0){
                                        ArrayList<MissionWork> workList = new ArrayList<>();
                                        for(int k = 0; k < misionlist.length(); k++){
                                            JSONObject work = misionlist.optJSONObject(k);
                                            MissionWork mWork = new MissionWork();
                                            mWork.name = work.optString("name");
                                            mWork.id = work.optString("missionid");
                                            mWork.hour = work.optDouble("taketime");
                                            mWork.projectName = work.optString("projectname");
                                            mWork.state = work.optInt("state");
                                            workList.add(mWork);
                                        }
                                        
                                        pc.misionList = workList;
                                    }

                                    JSONArray ccs = object.optJSONArray("ccs");
                                    if (ccs != null) {
                                        ArrayList<String> tempList = new ArrayList<>();
                                        for (int j = 0; j < ccs.length(); j++) {
                                            String cc = ccs.optString(j);
                                            if (!StringUtil.isEmpty(cc)) {
                                                tempList.add(cc);
                                            }
                                        }
                                        pc.setCc(tempList);
                                    }

                                    final JSONArray projectlist = object
                                            .optJSONArray("works");
                                    if (projectlist != null) {
                                        pc.workList = JSONUtils
                                                .getProject(projectlist);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // For a pushed record the caller code is derived: 3 when the current
                            // user is on the cc list, otherwise the record's state. setView then
                            // uses it for the applicant row and the withdraw wiring.
                            if (isPush) {
                                boolean isCc = PatchClockUtil.isCc2Me(pc
                                        .getCc());
                                from = isCc ? 3 : pc
                                        .getState();
                            }
                            setView();
                        }
                    } else {
                        String explanation = json.optString("explanation");
                        T.showShort(PatchClockFormActivity.this,
                                explanation);
                        // A failed fetch hides the action button so no withdrawal can be attempted
                        // on a record that did not load.
                        if (button != null) {
                            button.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

    }

    /**
     * Shared by the header back area, the back key and successful submission. A caller with code 4
     * receives RESULT_OK and the current id. Every path ends in finish with the right-slide
     * animation.
     */
    private void whenback() {
        if (!StringUtil.isEmpty(pushId)) {// 普通页面跳转，当前页面就是push详情页面，是从首页来的
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_left_out);
        } else if (from == 4) {//异常考勤跳转
            Intent resultIntent = new Intent();
            resultIntent.putExtra("id", pc.getId());
            setResult(RESULT_OK, resultIntent);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    /**
     * Fetches a single record by id, passing -1 for the three leading arguments. An empty id does
     * nothing and does not show the progress overlay.
     */
    private void postPatcheck(String id, boolean isPush) {
        if (!StringUtil.isEmpty(id)) {
            new PatchClockListTask(this, new PatcheckHandler(isPush), null)
                    .exe(-1, -1, -1, id);
            probarVisible();
        }
    }

    private void probarVisible() {
        if (progressbar != null) {
            progressbar.setVisibility(View.VISIBLE);
        }
    }

    private void probarGone() {
        if (progressbar != null) {
            progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the check time to the default for the type: the current or previous date with
     * CAMApp.workTo's hour and minute for check-out, or workFrom's for any other type.
     * getLastWorkDay then moves it back so it is not in the future or on a weekend.
     */
    private void resetCheckDate(int checkType) {
        if (checkType == 1) {
            // 签退：设置为下班时间
            Calendar time = Calendar.getInstance();
            time.setTime(new Date(pc.getCheckDate() == 0 ? System.currentTimeMillis() : pc.getCheckDate()));
            Calendar workTo = Calendar.getInstance();
            workTo.setTime(new Date(CAMApp.workTo));
            time.set(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH), workTo.get(Calendar.HOUR_OF_DAY), workTo.get(Calendar.MINUTE));
            getLastWorkDay(time);
            timeText.setText(BusinessUtil.transferLongToDate(Long.valueOf(time.getTimeInMillis())));
            pc.setCheckDate(time.getTimeInMillis());
        } else {
            // 签到：设置为上班时间
            Calendar time = Calendar.getInstance();
            time.setTime(new Date(pc.getCheckDate() == 0 ? System.currentTimeMillis() : pc.getCheckDate()));
            Calendar workFrom = Calendar.getInstance();
            workFrom.setTime(new Date(CAMApp.workFrom));
            time.set(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH), workFrom.get(Calendar.HOUR_OF_DAY), workFrom.get(Calendar.MINUTE));
            getLastWorkDay(time);
            timeText.setText(BusinessUtil.transferLongToDate(Long.valueOf(time.getTimeInMillis())));
            pc.setCheckDate(time.getTimeInMillis());
        }
    }

    // 晚于当前时间则提前一天，并跳过周末
    private void getLastWorkDay(Calendar calendar) {
        if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
    }
    
    /**
     * Consumes every Enter key event on the reason field, both down and up, so no line break is
     * inserted. It also hides the keyboard and clears focus, which closes editing the way a done
     * action would.
     */
    OnKeyListener onEnterKey = new OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {// 判断是否为回车按键
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                // 将edittext不聚焦
                whyText.clearFocus();
                return true;
            }
            return false;
        }
    };

    /**
     * Routes the hardware back key through whenback, so a from 4 caller receives the id result;
     * returning true stops the default finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            whenback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests location permission and starts the client. isLocing blocks overlapping starts until
     * setLocInfo clears it. The result comes back through LocationListener to RefreshLocation and
     * then setLocInfo. Denial leaves isLocing false and offers to open the permission settings
     * with request code 1024.
     */
    private void startLoc() {
        if (isLocing) {
            return;
        }
        Helper.getPermission(this, locPermissions, new PermissionManager.PermissionsListener() {
            @Override
            public void onPermissionGranted() {
                isLocing = true;
                currentLocTv.setText("正在获取位置...");
                position.start();
            }

            @Override
            public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> list) {
                super.onPermissionDenied(list);
        CustomDialog mDialog = new CustomDialog(PatchClockFormActivity.this);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setTitle("提示");
        mDialog.setMessage("已禁用了定位权限，无法获取位置信息，是否进行设置？");
        mDialog.setCancelable(false);
        mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
            public void onClick(View v) {
                        MobileSettingUtil.gotoPermissionSettings(PatchClockFormActivity.this, 1024);
                mDialog.dismiss();
            }
        });
        mDialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.showDialog();
            }
        });
    }

    /**
     * position is created once in initLocation and stopped in setLocInfo and onDestroy;
     * locListener is kept so onDestroy can unregister the same instance.
     */
    private LocationClient position;
    private LocationListener locListener;
    private final String[] locPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private boolean isLocing = false;

    /**
     * Configures high-accuracy positioning with the library's "bd09ll" coordinates, a result every
     * 4000 ms until stopped, GPS enabled and street addresses requested. The privacy agreement is
     * set before the client is constructed, and the listener is registered before any start call.
     */
    public void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // LocationMode.Hight_Accuracy:高精度；
        option.setCoorType("bd09ll"); // 返回百度经纬度坐标系：bd09ll
        option.setScanSpan(4000); // 刷新间隔
        option.setTimeOut(20);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);

        try {
            LocationClient.setAgreePrivacy(true);
            position = new LocationClient(CAMApp.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocationListener listener = new LocationListener(this, position);
        locListener = listener;
        listener.setRefreshLocationistener(new RefreshLocation());
        position.registerLocationListener(listener); // 注册监听函数
        position.setLocOption(option);
    }

    /**
     * Clears isLocing on every callback, including a null location. A fix with both coordinates
     * zero counts as a failure: the row says so, a toast includes the library error code, and the
     * client is left running. A valid fix is stored as pc.currentLoc, shown, and stops the client.
     */
    private void setLocInfo(BDLocation location) {
        CAMLog.d("MyDebug","setLocInfo():"+location);
        isLocing = false;

        if (location != null) {
            if (Helper.isZero(location.getLatitude())
                    && Helper.isZero(location.getLongitude())) {
                currentLocTv.setText("无法获取当前位置");
                Toast.makeText(this, "暂时无法获取您的位置\n请打开WiFi、GPS或稍后再试" + Helper.getErrCode(location),
                        Toast.LENGTH_LONG).show();

            } else {
                CheckLoc loc = new CheckLoc();
                loc.setAddress(location.getAddrStr());
                loc.setLat(location.getLatitude());
                loc.setLng(location.getLongitude());
                pc.currentLoc = loc;// 保存当前定位结果
                
                currentLocTv.setText(location.getAddrStr());
                try {
                    position.stop();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pads every row label with full-width spaces to six columns when the current-location row is
     * shown. For example, "状态" gets four spaces, "申请人" three and "审批意见" two, matching the padded
     * location title.
     */
    private void setLongTvTitle() {
        TextView tv = ((TextView) bodyView
                .findViewById(R.id.patchcheck_state_text));
        tv.setText("状态" + PLACEHOLDER + PLACEHOLDER + PLACEHOLDER + PLACEHOLDER);

        TextView tv2 = ((TextView) bodyView
                .findViewById(R.id.patchcheck_applicant_text));
        tv2.setText("申请人" + PLACEHOLDER + PLACEHOLDER + PLACEHOLDER);

        TextView tv3 = ((TextView) bodyView
                .findViewById(R.id.patchcheck_inout_text));
        tv3.setText("类型" + PLACEHOLDER + PLACEHOLDER + PLACEHOLDER + PLACEHOLDER);

        TextView tv5 = ((TextView) bodyView
                .findViewById(R.id.patchcheck_time_text));
        tv5.setText("时间" + PLACEHOLDER + PLACEHOLDER + PLACEHOLDER + PLACEHOLDER);

        TextView tv7 = ((TextView) bodyView
                .findViewById(R.id.patchcheck_why_text));
        tv7.setText("说明" + PLACEHOLDER + PLACEHOLDER + PLACEHOLDER + PLACEHOLDER);

        TextView tv8 = ((TextView) bodyView
                .findViewById(R.id.patchcheck_auditor_text));
        tv8.setText("审批人" + PLACEHOLDER + PLACEHOLDER + PLACEHOLDER);

        TextView tv9 = ((TextView) bodyView.findViewById(R.id.patchcheck_cc_text));
        tv9.setText("抄送" + PLACEHOLDER + PLACEHOLDER + PLACEHOLDER + PLACEHOLDER);

        TextView tv11 = ((TextView) bodyView
                .findViewById(R.id.patchcheck_reason_text));
        tv11.setText("审批意见" + PLACEHOLDER + PLACEHOLDER);
    }

}
