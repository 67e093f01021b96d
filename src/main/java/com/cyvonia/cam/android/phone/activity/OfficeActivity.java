/*
 * Shows the office workspace as nine sections of function tiles, each a GridView drawn by a
 * GridViewAdapter over a list copied from FunctionUtil. If the FROM extra equals FROM_CHECK, the
 * screen edits the user's common functions: taps move beans between selectFunction and
 * deleFunction, and Save returns both lists. Otherwise a tap opens the activity chosen by
 * gotoActivity from the bean type, except types 56 and 57, which go through the permission checks,
 * checkFace and checkedIn, and so reach CheckLocationListener. In normal mode onResume starts the
 * red-dot tasks that post to refreshRedDot, loads custom form functions that arrive through the
 * "fresh_function_intent_filter" broadcast, and listens for face photo upload results that
 * continue a check.
 */
package com.cyvonia.cam.android.phone.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.baidu.location.LocationClientOption;
import com.cyvonia.cam.android.allograph.activity.AllographActivity;
import com.cyvonia.cam.android.application.activity.AchievementActivity;
import com.cyvonia.cam.android.application.activity.AuditFileterActivity;
import com.cyvonia.cam.android.application.activity.ManagerAuditorList;
import com.cyvonia.cam.android.application.activity.MySalaryActivity;
import com.cyvonia.cam.android.application.activity.OverTimeAuditList;
import com.cyvonia.cam.android.application.activity.OvertimeFilterActivity;
import com.cyvonia.cam.android.application.activity.OvertimeRecordActivity;
import com.cyvonia.cam.android.application.activity.OvertimerCheckCalendarActivity;
import com.cyvonia.cam.android.application.activity.WifiPickActivity;
import com.cyvonia.cam.android.attendancecheck.activity.AttendanceCheckActivity;
import com.cyvonia.cam.android.attendsts.activity.AttendStsActivity;
import com.cyvonia.cam.android.attendsts.activity.CyvoniaAttendStsActivity;
import com.cyvonia.cam.android.business.activity.BusinessActivity;
import com.cyvonia.cam.android.business.activity.BusinessAuditListActivity;
import com.cyvonia.cam.android.communication.activity.AnnounceActivity;
import com.cyvonia.cam.android.communication.activity.MsgListActivity;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.mates.activity.MatesMainActivity;
import com.cyvonia.cam.android.communication.organization.activity.OrgaActivity;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.customeraudit.activity.CApplyFragmentActivity;
import com.cyvonia.cam.android.customeraudit.activity.CAuditFragmentActivity;
import com.cyvonia.cam.android.customerinfo.activity.CustomerManageActivity;
import com.cyvonia.cam.android.customerinfo.activity.CustomerStatisticsActivity;
import com.cyvonia.cam.android.customerinfo.activity.StaffCustomerStatisticsActivity;
import com.cyvonia.cam.android.customervisit.activity.CustomerVisitActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormListActivity;
import com.cyvonia.cam.android.customform.activity.FilterListActivity;
import com.cyvonia.cam.android.customform.bean.CustfFormItem;
import com.cyvonia.cam.android.customform.file.DefinitionFileHelper;
import com.cyvonia.cam.android.customform.task.FormToFunctionUtil;
import com.cyvonia.cam.android.customform.task.GetFormListTask;
import com.cyvonia.cam.android.customform.task.GetFormRedTask;
import com.cyvonia.cam.android.eipnotice.activity.EipNoticeListActivity;
import com.cyvonia.cam.android.eipweb.EipWebActivity;
import com.cyvonia.cam.android.evaluatestaff.activity.EvaActivity;
import com.cyvonia.cam.android.evaluatestaff.activity.EvaMeActivity;
import com.cyvonia.cam.android.expensemanage.activity.AccountBookActivty;
import com.cyvonia.cam.android.expensemanage.activity.BXListActivty;
import com.cyvonia.cam.android.fecolibrary.activity.LibraryMainActivity;
import com.cyvonia.cam.android.flowcenter.activity.FlowCenterListActivity;
import com.cyvonia.cam.android.flowcenter.activity.WorkCommissionedListActivity;
import com.cyvonia.cam.android.flowcenter.activity.WorkEntrustListActivity;
import com.cyvonia.cam.android.ghworkLog.activity.GHMangerWorkLogActivity;
import com.cyvonia.cam.android.ghworkLog.activity.GHStaffWorkLogActivity;
import com.cyvonia.cam.android.ghworkLog.activity.GHStarActivity;
import com.cyvonia.cam.android.hasdealt.activity.HasDealtActivity;
import com.cyvonia.cam.android.lianchuang.activity.LianChuangDataDisplayActivity;
import com.cyvonia.cam.android.meeting.activity.AuditMeetingListActivity;
import com.cyvonia.cam.android.meeting.activity.MyMeetingListActivity;
import com.cyvonia.cam.android.meetingroom.activity.GetMRBridgeActivity;
import com.cyvonia.cam.android.meetingroom.activity.MRManageActivity;
import com.cyvonia.cam.android.meetingsummary.activity.MSListActivity;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.newlog.activity.ManagerLogListActivity;
import com.cyvonia.cam.android.newlog.activity.StaffLogListActivity;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.newmission.activity.NewMissionStatisticsActivity;
import com.cyvonia.cam.android.news.activity.NewsListFragmentActivity;
import com.cyvonia.cam.android.nvwa.activity.NvwaCmsListActivity;
import com.cyvonia.cam.android.nvwa.activity.NvwaWebActivity;
import com.cyvonia.cam.android.nvwa.task.GetNvwaFuncTask;
import com.cyvonia.cam.android.nvwa.task.NvwaFuncRedTask;
import com.cyvonia.cam.android.opendoor.activity.OpenTheDoorActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckAuditListActivity;
import com.cyvonia.cam.android.patchclock.activity.PatchClockActivity;
import com.cyvonia.cam.android.patchclock.activity.PatchClockAuditListActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.attdreport.AttdReportActivity;
import com.cyvonia.cam.android.phone.activity.leave.LeaveFilterActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.check.CheckLocationListener;
import com.cyvonia.cam.android.phone.checklist.CheckListActivity;
import com.cyvonia.cam.android.phone.checkmap.activity.CheckMapActivity;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.activity.BatchPickFaceActivity;
import com.cyvonia.cam.android.phone.face.activity.CollectFaceActivity;
import com.cyvonia.cam.android.phone.face.activity.FaceAuditListActivity;
import com.cyvonia.cam.android.phone.face.utils.FaceUtil;
import com.cyvonia.cam.android.phone.remind.FunctionRedDotTask;
import com.cyvonia.cam.android.phone.remind.MyAttAbnormalcountTask;
import com.cyvonia.cam.android.phone.statistics.activity.StatisticsActivity;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageCache;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.FunctionUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstallSoftInfo;
import com.cyvonia.cam.android.phone.util.MultipleJudge;
import com.cyvonia.cam.android.phone.util.PushUtils;
import com.cyvonia.cam.android.phone.util.RedDotUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.ColleagueLocDialog;
import com.cyvonia.cam.android.phonenumber.activity.PhoneAuditListActivity;
import com.cyvonia.cam.android.project.activity.ProjectCheckCalendarActivity;
import com.cyvonia.cam.android.project.activity.ProjectFillCheckAuditList;
import com.cyvonia.cam.android.project.activity.ProjectFillCheckList;
import com.cyvonia.cam.android.project.activity.ProjectNewCalendarActivity;
import com.cyvonia.cam.android.project.activity.ProjectWorkListActiviy;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.task.QueryAlwayShowProjTask;
import com.cyvonia.cam.android.projectstatistics.activity.ProjectStatisticsActivity;
import com.cyvonia.cam.android.projectstatistics.activity.ProjectStatisticsMineActivity;
import com.cyvonia.cam.android.rulechange.activity.RuleChangeActivity;
import com.cyvonia.cam.android.schedule.activity.MyScheduleActivity;
import com.cyvonia.cam.android.schedulemanager.activity.ChangeShiftFragmentActivity;
import com.cyvonia.cam.android.schedulemanager.activity.MySchedulingActivity;
import com.cyvonia.cam.android.schedulemanager.activity.SchedulingTabActivity;
import com.cyvonia.cam.android.schedulemanager.activity.ShiftAuditFragmentActivity;
import com.cyvonia.cam.android.staffmanage.activity.StaffManagementActivity;
import com.cyvonia.cam.android.supervise.activity.SuperviseActivity;
import com.cyvonia.cam.android.unbindphone.activity.UnbindExceedTimesActivity;
import com.cyvonia.cam.android.utils.SimUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.other.PermissionUtil;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;
import com.cyvonia.cam.android.videomeeting.activity.VideoMeetingListActivity;
import com.cyvonia.cam.android.worktrack.activity.WorkTrackActivity;
import com.tencent.map.geolocation.TencentLocationManager;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 办公页面
 */
public class OfficeActivity extends CheckBaseActivity{
    /**
     * FROM_CHECK is the FROM extra value that turns the screen into the common-function editor.
     * PROJECT_LIMIT is a msg.what code that only pushHandler reads. Both equal 1, but they are
     * never compared with each other, so their equal values do not conflict.
     */
    public static final int FROM_CHECK = 1,PROJECT_LIMIT= 1;
    /**
     * Intent extra key read in onCreate. A missing extra gives 0, which is normal mode, because
     * only FROM_CHECK (1) selects the editing layout and behaviour.
     */
    public static final String FROM = "from";
    /**
     * msg.what code for pushHandler. The message object must be a HashMap whose "projectworks"
     * entry is the list of project works to open.
     */
    public static final int PROJECT_RED_DOT = 0;
    /**
     * FUNCTIONS and DEL_FUNCTIONS are the result extras written by the Save button, holding
     * selectFunction and deleFunction. FUNCTION carries a single custom-form bean to the form list
     * activities in gotoActivity.
     */
    public static final String FUNCTIONS = "functions",FUNCTION = "function",
            DEL_FUNCTIONS = "del_functions", FUNCTION_ICON = "functionIcon",
            FUNCTION_NAME = "functionName";
    /**
     * Application object. onCreate sets it, and most helpers, flags and shared maps used below are
     * reached through it.
     */
    private CAMApp app;
    /**
     * Source of every function list and of the used, selected and blank-filling helpers. Obtained
     * from the application, so the flags set on it by Save persist beyond this screen.
     */
    private FunctionUtil fUtil;
    /**
     * Set from the "pushType" extra in onNewIntent, defaulting to 0. pushHandler forwards it to
     * ProjectWorkListActiviy, so a push that arrives later overwrites the value an earlier push
     * left here.
     */
    private int pushType = 0;
    /**
     * titleLay and bottomLay are sized from proportion in initView. bottomLay holds Cancel and
     * Save and is shown only in edit mode. otherBarLay is the header of the "other functions"
     * section.
     */
    private RelativeLayout titleLay,bottomLay,otherBarLay;
    /**
     * Overlay that holds the progress indicator. Helper.waitingOn and waitingOff show and hide it
     * around network work, location checks and face uploads. It is public, so code outside this
     * class can toggle it too.
     */
    public RelativeLayout baffleLayout;
    /**
     * One header per section. initList hides a header together with its grid when the section list
     * is empty, and setEipFucntion shows it again once custom form entries arrive for that
     * section. noDataLayout is looked up only when all nine sections are empty.
     */
    private RelativeLayout infocommunicateLay,attmanageLay,attflowLay,oaLay,flowmanageLay,
            meetingmanageLay,itemmanageLay,cusmanageLay,noDataLayout;
    /**
     * One grid per section, each with the same-named adapter. setEipFucntion finds the grid for a
     * section by comparing getAdapter() with the adapter it was given, so a grid must keep the
     * adapter set in setGrid.
     */
    private GridView infocommunicateGrid,attmanageGrid,attflowGrid,oaGrid,flowmanageGrid,
            meetingmanageGrid, itemmanageGrid,cusmanageGrid,otherFunctionGrid;
    /**
     * Each adapter keeps a reference to its list, not a copy, so edits to the list appear after
     * notifyDataSetChanged. The adapters stay null until setGrid runs, which is why refreshRedDot
     * checks each one.
     */
    private GridViewAdapter infocommunicateAdapter,attmanageAdapter,attflowAdapter,
            oaAdapter, flowmanageAdapter, meetingmanageAdapter, itemmanageAdapter,
            cusmanageAdapter, otherFunctionAdapter;
    /**
     * The nine section lists are filled by initList. In edit mode, selectFunction collects beans
     * that were not yet used and that the user selected, and deleFunction collects used beans that
     * the user deselected; ItemOnclick keeps both up to date and Save returns them.
     */
    private ArrayList<FunctionBean> selectFunction,infocommunicateList,attmanageList,attflowList,
           oaList,flowmanageList, meetingmanageList, itemmanageList, cusmanageList,otherFunctionList,
           deleFunction;
    /**
     * Screen-derived pixel sizes (titleH, itemH, layoutH, layoutW and others). Every dimension set
     * in code here is a multiple of one of them.
     */
    private LayoutProportion proportion;
    private RelativeLayout backLayout;
    private ImageView backImg;
    private TextView cancelTv, saveTv;
    /**
     * Broadcast of action "intent_filter_back2checkmemo". It is created 200 ms after each
     * normal-mode onResume, and onActivityResult sends it for request codes 3023 and 3024 only
     * when it is non-null.
     */
    private Intent cameraIntent;
    /**
     * Read once in onCreate from the FROM extra. It decides the layout, whether tile taps edit or
     * navigate, whether badges are drawn and whether onResume does any work.
     */
    private int from;
    /**
     * Backing field for the isCheck and setCheck overrides.
     */
    private boolean isCheck = false;
    /**
     * Created on demand by getBaseInfoFinish. It is registered only in normal mode while the
     * base-info download service is running, so onDestroy may find it null.
     */
    private BaseInfoFinish mBaseInfoFinish;
    /**
     * Runs the delayed creation of cameraIntent. onResume creates a new handler if this one is
     * null.
     */
    private Handler delayLoadHandler = new Handler();
    private CustomDialog mCustomDialog;
    private ImageCache mImageCache;
    /**
     * Created and registered once, by the first registerFunctionReceiver call from onResume. It
     * stays registered through pauses until onDestroy.
     */
    private FunctionRefreshReceiver functionReceiver;
    /**
     * initFaceDialog replaces this dialog on every call, so the button listeners always dismiss
     * the most recently shown one.
     */
    private CustomDialog faceCheckFailDialog;
    private FacePicBroadcastReceiver facePicReceiver;
    /**
     * Created on the first type-90 tap while the "ischecked" preference is false, then reused for
     * later taps.
     */
    private ColleagueLocDialog colleagueLocDialog;
    /**
     * Compared by isLocPickTaskNotPick with the ids from the location list query. When it matches
     * an id, the map screen opens instead of the picker.
     */
    private String locationId;
    /**
     * Coarse and fine location. If either is missing when a type 56 or 57 tile is tapped,
     * ItemOnclick asks for permission before any check-in work.
     */
    private final String[] locPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Red-dot tasks send their results to this handler. It calls notifyDataSetChanged on every
     * adapter that exists, so each visible tile runs setView again and reads its count through
     * RedDotUtil. The return value true tells Handler the message was consumed.
     */
    private Handler refreshRedDot = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(infocommunicateAdapter != null){
                infocommunicateAdapter.notifyDataSetChanged();
            }
            if(attmanageAdapter != null){
                attmanageAdapter.notifyDataSetChanged();
            }
            if(attflowAdapter != null){
                attflowAdapter.notifyDataSetChanged();
            }
            if(oaAdapter != null){
                oaAdapter.notifyDataSetChanged();
            }
            if(flowmanageAdapter != null){
                flowmanageAdapter.notifyDataSetChanged();
            }
            if(meetingmanageAdapter != null){
                meetingmanageAdapter.notifyDataSetChanged();
            }
            if(itemmanageAdapter != null){
                itemmanageAdapter.notifyDataSetChanged();
            }
            if(cusmanageAdapter != null){
                cusmanageAdapter.notifyDataSetChanged();
            }
            if(otherFunctionAdapter != null){
                otherFunctionAdapter.notifyDataSetChanged();
            }
            return true;
        }
    });
    private Intent officeTabBadgeViewIntent;
    private Handler showAttendTabBadge = new Handler(){
        public void handleMessage(Message msg) {

        }
    };

    // 推送跳转到项目工作列表
    Handler pushHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every message opens ProjectWorkListActiviy with the current pushType. For
            // PROJECT_RED_DOT, the first project work goes along, with filter 3 when its state is
            // 2 and filter 0 otherwise; an empty or absent list sends neither extra. PROJECT_LIMIT
            // sends filter 0, and any other code sends no filter.
            Intent intent = new Intent();
            intent.setClass(OfficeActivity.this, ProjectWorkListActiviy.class);
            intent.putExtra("pushType", pushType);
            switch (msg.what) {
                case PROJECT_RED_DOT: {
                    // msg.obj must be a HashMap and the "projectworks" value an ArrayList of
                    // ProjectWork. Any other runtime type makes the cast throw ClassCastException
                    // on the main thread.
                    ArrayList<ProjectWork> list = (ArrayList<ProjectWork>) ((HashMap<?, ?>) msg.obj).get("projectworks");
                    if (list != null && list.size() > 0) {
                        ProjectWork work = list.get(0);
                        intent.putExtra("projectWork", work);
                        if (work.getState() == 2) {
                            intent.putExtra("filter", 3);
                        } else {
                            intent.putExtra("filter", 0);
                        }
                    }
                    break;
                }
                case PROJECT_LIMIT:
                    intent.putExtra("filter", 0);
                    break;
                default:
                    break;
            }
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is chosen and set before super.onCreate, so the content view already exists
        // when the base class's onCreate runs. Edit mode gets its own layout and the system bar
        // styling from CheckHitUtil.
        from = getIntent().getIntExtra(FROM, 0);
        if(from == FROM_CHECK) {
            CheckHitUtil.initSystemBar(this);
            // initView looks up the same ids in both modes, so activity_common_function_edit must
            // contain every view that activity_office has, or a findViewById result is null and
            // the later layout-parameter calls throw.
            setContentView(R.layout.activity_common_function_edit);
        }
        else{
            setContentView(R.layout.activity_office);
        }
        super.onCreate(savedInstanceState);
        app = (CAMApp) getApplication();
        // addrStr, vibrator, locationMethod and photoUtil are inherited from CheckBaseActivity.
        // The address is cleared here so no address from an earlier check is used before a new fix
        // arrives.
        addrStr = null;
        proportion = app.getProportion();
        fUtil = app.getFunctionUtil();
        vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        locationMethod = CAMApp.getLocationMethod();
        photoUtil = new FaceUtil(this, app); // 创建photoUtil
        // The FaceUtil created here is also stored on the application, so other code that reaches
        // it through the app works on this activity's instance.
        app.setFaceUtil(photoUtil);
        mImageCache = ImageCache.getInstance();
        // The order matters. initView must run before initList, which hides section views.
        // initLocation runs before onResume may start positioning. initList must come before
        // setGrid, whose adapters wrap the lists. initEvent needs the buttons found by initView.
        fillCheckRules();
        initView();
        initLocation();
        initList();
        setGrid();
        initEvent();
        //判断是否是推送跳转
        PushUtils.setOfficePush(getIntent(), this, app);
        // Only in normal mode, and only while the base-info download service is still running: the
        // progress overlay is shown and a receiver waits for "intent_filter_finish_baseinfo" to
        // hide it. If the service has already stopped, nothing is registered.
        if(from != FROM_CHECK &&ServiceUtil.isServiceRunning(this, "com.cyvonia.cam.android.communication.service.DownLoadBaseInfoService")){
            Helper.waitingOn(baffleLayout); // 开启进度条
            registerFinishBaseInfo();
        }
        // Listens for "update_face_progress_intent_filter" for the whole life of the activity.
        // onDestroy unregisters it.
        registerFacePicReceiver();
        officeTabBadgeViewIntent = new Intent("office_tab_badge_view_intent_filter");
        // Zeroes the inherited coordinates, radius and address and clears the app's address, so
        // the first check sees no location until a new fix arrives.
        clearLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 3023 and 3024 pass camera or picker results on through the cameraIntent broadcast.
        // Codes 4023 and 4024 continue the face photo step of a check through photoUtil's notify
        // handler.
        switch (requestCode) {
            case 3023:
                // RESULT_OK forwards the result with intent_notify 3023. Any other result code
                // resets CAMApp.checking, so another check can begin.
                if (resultCode == Activity.RESULT_OK) {
                    if (cameraIntent != null) {
                        cameraIntent.putExtra("intent_notify", 3023);
                        this.sendBroadcast(cameraIntent);
                    }
                }else{
                    CAMApp.checking = false;
                }
                break;
            case 3024:
                // Only RESULT_OK goes on, and then data is read without a null check. The "urls"
                // array is forwarded as intent_paths with intent_notify 3024.
                if(resultCode != Activity.RESULT_OK){
                    return;
                }
                String[] urls = data
                        .getStringArrayExtra("urls");
                if (cameraIntent != null) {
                    cameraIntent.putExtra("intent_notify", 3024);
                    cameraIntent.putExtra("intent_paths", urls);
                    this.sendBroadcast(cameraIntent);
                }
                break;
            case 4023:
                // On success the face photo is processed through message 4023. On failure the
                // checking flag and the progress overlay are both cleared, so the user can tap
                // again.
                if (resultCode == Activity.RESULT_OK) {
                    photoUtil.getNotifyChangePhoto().sendEmptyMessage(
                            4023);
                }else{
                    CAMApp.checking = false;
                    Helper.waitingOff(baffleLayout); // 关闭进度条
                }
                break;
            case 4024:
                // Ignored unless this screen is the current view (index 1), which onResume and
                // checkFace set. RESULT_OK with an empty "extra_data" path shows a toast and
                // stops. Otherwise the overlay is shown, checking is set and message 4023 is sent,
                // the same path as code 4023.
                if (app.getCurrentViewIndex() != 1) {
                    return;
                }
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        String path = data
                                .getStringExtra("extra_data");
                        if (TextUtils.isEmpty(path)) {
                            T.showShort(this,"图片信息获取失败");
                            return;
                        }
                        Helper.waitingOn(baffleLayout); // 开启进度条
                        CAMApp.checking = true;
                        photoUtil.getNotifyChangePhoto().sendEmptyMessage(
                                4023);
                        break;
                    case Activity.RESULT_CANCELED:
                        // A cancel carrying extra_initfail=true starts a new photo with
                        // doTakePhoto. A plain cancel, or a cancel with no data, does nothing, and
                        // the overlay stays as it was.
                        if (data != null) {
                            boolean initfaildata = data.getBooleanExtra(
                                    "extra_initfail", false);
                            if (initfaildata) {
                                Helper.waitingOn(baffleLayout); // 开启进度条
                                CAMApp.checking = true;
                                photoUtil.doTakePhoto();
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 对各功能list进行初始化
     */
    private void initList(){
        // Builds new lists and copies the FunctionUtil contents into them with addAll, so later
        // removeBlank and addAll calls in setEipFucntion change only these copies, not
        // FunctionUtil's own lists.
        selectFunction = new ArrayList<FunctionBean>();
        deleFunction = new ArrayList<FunctionBean>();
        infocommunicateList = new ArrayList<FunctionBean>();
        attmanageList = new ArrayList<FunctionBean>();
        attflowList = new ArrayList<FunctionBean>();
        oaList = new ArrayList<FunctionBean>();
        flowmanageList = new ArrayList<FunctionBean>();
        meetingmanageList = new ArrayList<FunctionBean>();
        itemmanageList = new ArrayList<FunctionBean>();
        cusmanageList = new ArrayList<FunctionBean>();
        otherFunctionList = new ArrayList<FunctionBean>();
        infocommunicateList.addAll(fUtil.getInfoCommunicateFunction());
        attmanageList.addAll(fUtil.getAttmanageFunction());
        attflowList.addAll(fUtil.getAttFlowFunction());
        oaList.addAll(fUtil.getOAFunction());
        flowmanageList.addAll(fUtil.getFlowManegeFunction());
        meetingmanageList.addAll(fUtil.getMeetingmanageFunction());
        itemmanageList.addAll(fUtil.getItemManageFunction());
        cusmanageList.addAll(fUtil.getCusManageFunction());
        otherFunctionList.addAll(fUtil.getOtherFunction());
        // In edit mode, and only if the app has at least one used function, those functions go to
        // setSelectFlag before the grids are built, so setView's first pass sees their selection
        // state.
        if (from == FROM_CHECK && app.getUsedFunctions() != null
                && app.getUsedFunctions().size() > 0) {
            fUtil.setSelectFlag(app.getUsedFunctions());
        }
        //处理页面上的显示问题
        int count = 0;
        // Each empty section hides its header and grid and adds one to count. count reaches 9 only
        // when all nine lists are empty.
        if(infocommunicateList.size()<=0){
            infocommunicateLay.setVisibility(View.GONE);
            infocommunicateGrid.setVisibility(View.GONE);
            count++;
        }
        if(attmanageList.size()<=0){
            attmanageLay.setVisibility(View.GONE);
            attmanageGrid.setVisibility(View.GONE);
            count++;
        }
        if(attflowList.size()<=0){
            attflowLay.setVisibility(View.GONE);
            attflowGrid.setVisibility(View.GONE);
            count++;
        }
        if(oaList.size()<=0){
            oaLay.setVisibility(View.GONE);
            oaGrid.setVisibility(View.GONE);
            count++;
        }
        if(flowmanageList.size()<=0){
            flowmanageLay.setVisibility(View.GONE);
            flowmanageGrid.setVisibility(View.GONE);
            count++;
        }
        if(meetingmanageList.size()<=0){
            meetingmanageLay.setVisibility(View.GONE);
            meetingmanageGrid.setVisibility(View.GONE);
            count++;
        }
        if(itemmanageList.size()<=0){
            itemmanageLay.setVisibility(View.GONE);
            itemmanageGrid.setVisibility(View.GONE);
            count++;
        }
        if(cusmanageList.size()<=0){
            cusmanageLay.setVisibility(View.GONE);
            cusmanageGrid.setVisibility(View.GONE);
            count++;
        }
        if(otherFunctionList.size()<=0){
            otherBarLay.setVisibility(View.GONE);
            otherFunctionGrid.setVisibility(View.GONE);
            count++;
        }
        // All nine sections are empty, so the no-data view is inflated into office_no_functon with
        // the text "暂无功能开启" (no function enabled).
        if(count>=9){
            noDataLayout = (RelativeLayout)findViewById(R.id.office_no_functon);
            RelativeLayout noDataLayoutView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.body_no_data, null);
            LinearLayout noDataLay = (LinearLayout) noDataLayoutView.findViewById(R.id.body_no_data_height);
            ImageView imageView = (ImageView)noDataLayoutView.findViewById(R.id.body_no_data_icon);
            TextView textView = (TextView) noDataLayoutView.findViewById(R.id.body_no_data_text);
            textView.setText("暂无功能开启");
            // Height of the no-data block, with integer division: for layoutH=1600, itemH=200 and
            // face=100, the result is 1600/2 - (200+200)/2 = 800 - 200 = 600 px. Width and the
            // icon size are both 2*face, which is 200 px here.
            noDataLay.getLayoutParams().height = proportion.layoutH/2-(proportion.itemH+2*proportion.face)/2;
            noDataLay.getLayoutParams().width = 2*proportion.face;
            imageView.getLayoutParams().height = 2*proportion.face;
            imageView.getLayoutParams().width = 2*proportion.face;
            noDataLayout.addView(noDataLayoutView);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onResume() {
        // Set to true on every resume so onPause stops positioning. The function receiver is
        // registered before super.onResume; registerFunctionReceiver returns early once the
        // receiver exists, so repeated resumes never register it twice.
        isNeedStopPosition = true;
        registerFunctionReceiver();
        super.onResume();
        // In edit mode none of the rest runs: no badge tasks, no sound settings, no positioning
        // and no custom form loading.
        if (from != FROM_CHECK) {
            setCheckSoundVibrator();
            // The tenant's stored visit version goes to FunctionRedDotTask, which posts to
            // refreshRedDot when the counts are ready.
            long localVersion = CAMApp.getInstance().getSpVisitVersionUtil(CAMApp.getInstance().getTenant()).getVersion();
            new FunctionRedDotTask(OfficeActivity.this, refreshRedDot, null).exe(null, localVersion);
            // The abnormal-attendance count is requested only while CAMApp.isReqMyAttendenceCouont
            // is set, and it is given no handler, so this screen is not redrawn for it.
            if(CAMApp.isReqMyAttendenceCouont){
                new MyAttAbnormalcountTask(OfficeActivity.this, null,null).exe();
            }
            // Form badge counts are fetched only when the form util already has functions. isNvwa
            // chooses which task does it, and both report to refreshRedDot.
            FormToFunctionUtil formUtil = app.getFormUtil();
            if (formUtil.hasFunction()) {
                if (CAMApp.isNvwa){
                    new NvwaFuncRedTask(this, refreshRedDot, null).getFuncsRed();
                }else{
                    new GetFormRedTask(this, refreshRedDot, null).exe();
                }
            }
            initSoundEffect();
            // Index 1 marks this screen as current. onActivityResult (4024),
            // FacePicBroadcastReceiver and setLocInfo check it before they act.
            CAMApp.getInstance().setCurrentViewIndex(1);
            if(delayLoadHandler == null){
                delayLoadHandler = new Handler();
            }
            // cameraIntent exists only from 200 ms after resume, so a 3023 or 3024 result that
            // arrives sooner is not broadcast.
            delayLoadHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    cameraIntent = new Intent("intent_filter_back2checkmemo");
                }
            }, 200);
            // Positioning starts only if the attendance-management section holds a check-in or
            // check-out tile; onPause stops it again.
            if(isHasCheckInOrOut()){
                startPosition();
            }
            // Loads custom form functions. When the stored flag is exactly "true", GetFormListTask
            // (mode 2) queries the server. Otherwise, if the static function list is empty, the
            // definitions cached on disk for the tenant are loaded, and if there are any, the
            // "fresh_function_intent_filter" broadcast makes FunctionRefreshReceiver add them to
            // the sections.
            String newEipFlag = DefinitionFileHelper.getFlag(this,app.getTenant());
            if(CAMApp.isNewEip){
                if(!StringUtil.isEmpty(newEipFlag)&& newEipFlag.equals("true")){
                    new GetFormListTask(this, null, null,2).query();
                }else{
                    FormToFunctionUtil formUtil2 = CAMApp.getInstance().getFormUtil();
                    if(FormToFunctionUtil.functionList.size()<=0){
                        ArrayList<CustfFormItem> customFunctionList = DefinitionFileHelper.getFunctionList(this,CAMApp.getInstance().getTenant());
                        if(customFunctionList.size()>0){
                            formUtil2.setFunction(customFunctionList);
                            sendBroadcast(new Intent("fresh_function_intent_filter"));
                        }
                    }
                }
            }

            // The same two-way load for Nvwa forms, with its own flag and cache file. If both
            // features are on, both branches run and both test the one static
            // FormToFunctionUtil.functionList.
            if(CAMApp.isNvwa){  //女娲自定义表单功能
                String nvwaFlag = DefinitionFileHelper.getNvwaFlag(this, app.getTenant());
                if(!StringUtil.isEmpty(nvwaFlag) && nvwaFlag.equals("true")){
                    new GetNvwaFuncTask(this, null, null).query();
                }else{
                    FormToFunctionUtil formUtil2 = CAMApp.getInstance().getFormUtil();
                    if(FormToFunctionUtil.functionList.size()<=0){
                        ArrayList<CustfFormItem> nvwaFunctionList = DefinitionFileHelper.getNvwaFunctionList(this,CAMApp.getInstance().getTenant());
                        if(nvwaFunctionList.size()>0){
                            formUtil2.setFunction(nvwaFunctionList);
                            sendBroadcast(new Intent("fresh_function_intent_filter"));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The three unregister helpers each handle a null receiver and catch any failure, so
        // onDestroy also completes in edit mode, where some receivers were never registered. The
        // static ImageCache.instance is cleared before super.onDestroy.
        unRegisterFinishBaseInfo();
        unregistFacePicReceiver();
        unregistFunctionReceiver();
        stopPosition();
        ImageCache.instance = null;
        super.onDestroy();
    }

    /**
     * Shows the overlay and posts {"limit": -1, "offset": 0} as UTF-8 JSON to the LocList path.
     * DoQueryLocationList handles the reply and hides the overlay.
     */
    private void postGetLockPickList() {
        Helper.waitingOn(baffleLayout);
        RequestURL request = CAMApp.getInstance().getRequestUrl();
        request.req((RequestURL.Path.LocList));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("limit", -1);
            jsonObject.put("offset", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        HttpPost httpRequest = new HttpPost(request.req(RequestURL.Path.LocList));
        httpRequest.setEntity(stringEntity);
        HttpJson httpJson = new HttpJson(httpRequest);
        DoQueryLocationList query = new DoQueryLocationList(this, null,null);
        query.execute(httpJson);
    }

    /**
     * Turns the location list reply into maps and opens a screen with request code 2. The map
     * screen opens, with locationid and isfrompush=true, when locationId appears in the list;
     * otherwise LocationPickActivity opens. A reply that fails Helper.check opens nothing but
     * still hides the overlay.
     */
    class DoQueryLocationList extends BaseAsyncTask {
        public DoQueryLocationList(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
            super(context, handler, map);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            if(Helper.check(result)){
                JSONArray json = null;
                try {
                    json = result.getJSONArray("locationlist");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
                // A null "locationlist" array skips the loop and gives an empty list, which sends
                // the user to the picker. An entry whose getString throws is still added, holding
                // only the keys set before the exception.
                for(int i = 0;json != null && i < json.length();i++){
                    Map<String,Object> map = new HashMap<String, Object>();
                    try {
                        JSONObject json2 = (JSONObject) json.get(i);
                        map.put("locationtitle", json2.getString("locationtitle"));
                        map.put("locationid", json2.getString("locationid"));
                        //地点状态字段
                        map.put("state",json2.optInt("state",3));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    list.add(map);
                }
                if(isLocPickTaskNotPick(list, locationId)){
                    Intent intent = new Intent();
                    intent.setClass(
                        OfficeActivity.this,
                        CAMMapActivity.class);
                    intent.putExtra("locationid", locationId);
                    intent.putExtra("isfrompush", true);
                    startActivityForResult(intent, 2);
                    overridePendingTransition(R.anim.slide_in_right_null, R.anim.slide_in_left_null);
                }else{
                    Intent intent = new Intent();
                    intent.setClass(OfficeActivity.this,
                            LocationPickActivity.class);
                    startActivityForResult(intent, 2);
                    overridePendingTransition(R.anim.slide_in_right_null, R.anim.slide_in_left_null);
                }
            }
            Helper.waitingOff(baffleLayout); // 关闭进度条
        }
    }

    /**
     * Returns true on the first entry whose id is non-blank and equals locationId exactly; entries
     * with a null id are skipped. Example: ids ["", "12"] with locationId "12" give true;
     * locationId " 12" gives false, because equals does not trim; a null locationId always gives
     * false.
     */
    private boolean isLocPickTaskNotPick(List<Map<String, Object>> list, String locationId){
        for (int i = 0; i < list.size(); i++) {
            String id = (String) list.get(i).get("locationid");
            if(id == null){
                continue;
            }
            if(id.trim().length() != 0 && id.equals(locationId)){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // pushType is stored before PushUtils.setOfficePush runs, so any pushHandler message
        // handled after this call opens the project list with this intent's value.
        CAMLog.v("respone", "======OfficeActivity onNewIntent======");
        //判断是否是推送跳转
        pushType = intent.getIntExtra("pushType", 0);
        PushUtils.setOfficePush(intent, this, app);
        super.onNewIntent(intent);
    }

    private void initView() {
        // Finds every view, puts one progress layout into the overlay and hides it. Edit mode
        // shows the back button and the Cancel/Save bar and brings the bar in front of the grids.
        // All sizes come from proportion.
        LayoutInflater inflater = LayoutInflater.from(this);
        titleLay = (RelativeLayout) findViewById(R.id.office_top);
        baffleLayout = (RelativeLayout) findViewById(R.id.office_tab_baffle);
        infocommunicateLay = (RelativeLayout) findViewById(R.id.infocommunicateLay);
        attmanageLay = (RelativeLayout) findViewById(R.id.attmanageLay);
        attflowLay = (RelativeLayout) findViewById(R.id.attflowLay);
        oaLay = (RelativeLayout) findViewById(R.id.oaLay);
        flowmanageLay = (RelativeLayout) findViewById(R.id.flowmanageLay);
        meetingmanageLay = (RelativeLayout)findViewById(R.id.meetingmanageLay);
        itemmanageLay = (RelativeLayout)findViewById(R.id.itemmanageLay);
        cusmanageLay = (RelativeLayout)findViewById(R.id.cusmanageLay);
        otherBarLay = (RelativeLayout)findViewById(R.id.other_bar_lay);
        backLayout = (RelativeLayout) findViewById(R.id.office_back_layout);
        backImg = (ImageView) findViewById(R.id.office_img_back);
        bottomLay = (RelativeLayout) findViewById(R.id.office_bottom);
        cancelTv = (TextView) findViewById(R.id.office_cancel_btn);
        saveTv = (TextView) findViewById(R.id.office_svae_btn);
        // The overlay gets its progress layout only once, here. Helper.waitingOn and waitingOff
        // then only change the overlay's visibility.
        RelativeLayout progressLayout = (RelativeLayout) inflater.inflate(R.layout.baffle_plate, null);
        Helper.setProgressFor6((ProgressBar) progressLayout.findViewById(R.id.progressBar1));
        baffleLayout.addView(progressLayout);
        Helper.waitingOff(baffleLayout); // 关闭进度条
        infocommunicateGrid = (GridView) findViewById(R.id.infocommunicateGrid);
        attmanageGrid = (GridView) findViewById(R.id.attmanageGrid);
        attflowGrid = (GridView) findViewById(R.id.attflowGrid);
        oaGrid = (GridView) findViewById(R.id.oaGrid);
        flowmanageGrid = (GridView) findViewById(R.id.flowmanageGrid);
        meetingmanageGrid = (GridView)findViewById(R.id.meetingmanageGrid);
        itemmanageGrid = (GridView)findViewById(R.id.itemmanageGrid);
        cusmanageGrid = (GridView)findViewById(R.id.cusmanageGrid);
        otherFunctionGrid = (GridView) findViewById(R.id.other_function_grid);
        if (from == FROM_CHECK){
            backLayout.setVisibility(View.VISIBLE);
            bottomLay.setVisibility(View.VISIBLE);
            bottomLay.bringToFront();
        }
        titleLay.getLayoutParams().height = proportion.titleH;
        // Every section header is 1.5 times proportion.timeLay_h, truncated to int. For example,
        // timeLay_h=80 gives 120 px, and 75 gives 112 px.
        int layoutHeight = (int)(proportion.timeLay_h*1.5d);
        infocommunicateLay.getLayoutParams().height = layoutHeight;
        attmanageLay.getLayoutParams().height = layoutHeight;
        otherBarLay.getLayoutParams().height = layoutHeight;
        attflowLay.getLayoutParams().height = layoutHeight;
        cusmanageLay.getLayoutParams().height = layoutHeight;
        oaLay.getLayoutParams().height = layoutHeight;
        meetingmanageLay.getLayoutParams().height = layoutHeight;
        itemmanageLay.getLayoutParams().height = layoutHeight;
        flowmanageLay.getLayoutParams().height = layoutHeight;

        Helper.setHeightAndWidth(backImg, proportion.title_backH, proportion.title_backW);
        bottomLay.getLayoutParams().height = proportion.bottomH;
        // Cancel and Save are each 40% of the layout width; for layoutW=1080 each is (int)432.0 =
        // 432 px, which leaves 20% for the space around them.
        cancelTv.getLayoutParams().width = (int)(proportion.layoutW*0.4d);
        saveTv.getLayoutParams().width = (int)(proportion.layoutW*0.4d);
    }

    private void initEvent() {
        // Back and Cancel finish without calling setResult, so the caller receives RESULT_CANCELED
        // and no lists. They use the same right-slide animation.
        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        cancelTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        saveTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Save first updates the used flags in FunctionUtil (set for new picks, cleared
                // for removals), then returns both lists. ArrayList is Serializable, so putExtra
                // succeeds only if every FunctionBean can be serialized when the result is
                // marshalled.
                fUtil.setUsedFlag(selectFunction);
                fUtil.cancelUsedFlag(deleFunction);
                Intent data = new Intent();
                data.putExtra(FUNCTIONS, selectFunction);
                data.putExtra(DEL_FUNCTIONS, deleFunction);
                setResult(Activity.RESULT_OK,data);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_in);
            }
        });
    }

    /**
     * Gives each grid an adapter over its own section list. The nine adapter fields are the only
     * handles refreshRedDot and FunctionRefreshReceiver use, so a grid with a new adapter must
     * also update its field.
     */
    private void setGrid() {
        infocommunicateAdapter = new GridViewAdapter(infocommunicateList);
        infocommunicateGrid.setAdapter(infocommunicateAdapter);
        attmanageAdapter = new GridViewAdapter(attmanageList);
        attmanageGrid.setAdapter(attmanageAdapter);
        attflowAdapter = new GridViewAdapter(attflowList);
        attflowGrid.setAdapter(attflowAdapter);
        oaAdapter = new GridViewAdapter(oaList);
        oaGrid.setAdapter(oaAdapter);
        flowmanageAdapter = new GridViewAdapter(flowmanageList);
        flowmanageGrid.setAdapter(flowmanageAdapter);
        meetingmanageAdapter = new GridViewAdapter(meetingmanageList);
        meetingmanageGrid.setAdapter(meetingmanageAdapter);
        itemmanageAdapter = new GridViewAdapter(itemmanageList);
        itemmanageGrid.setAdapter(itemmanageAdapter);
        cusmanageAdapter = new GridViewAdapter(cusmanageList);
        cusmanageGrid.setAdapter(cusmanageAdapter);
        otherFunctionAdapter = new GridViewAdapter(otherFunctionList);
        otherFunctionGrid.setAdapter(otherFunctionAdapter);
    }

    /**
     * Draws FunctionBean tiles for one section. For custom-form tiles (type 1000) the icon is
     * looked up in ImageCache, then in the custom-form folder on disk, then downloaded. Each real
     * tile gets an ItemOnclick that either edits the selection or navigates.
     */
    class GridViewAdapter extends BaseAdapter{
        ArrayList<FunctionBean> functionList;

        private ImageWorker mImageWorker;

        /**
         * Uses the application's shared avatar ImageWorker, set to thumbnail mode with fade-in
         * off.
         */
        public GridViewAdapter(ArrayList<FunctionBean> list) {
            functionList = list;
            mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
            mImageWorker.restore();
            if (mImageWorker == null) {
                mImageWorker = ImageWorker.getInstance(OfficeActivity.this);
            }
            mImageWorker.setIsThumb(true);
            mImageWorker.setImageFadeIn(false);
        }

        @Override
        public int getCount() {
            // The count includes blank entries of type -1, which FunctionUtil.fillList may add.
            // They are drawn with the image hidden and get no click listener of their own.
            return functionList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view recycling: the Holder is kept as the view's tag. Because a recycled
            // view keeps the state of the tile it showed before, setView resets the background,
            // the select icon, the warning view and the badge size on every call.
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(OfficeActivity.this, R.layout.office_gridview_item, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            setView(holder, position);
            return convertView;
        }

        private void setView(Holder holder, int position) {
            // Icon choice: a positive iconID decodes that drawable resource on every bind. With no
            // iconID, type 1000 gets a grey (#e6e6e6) placeholder, and setIcon replaces it when an
            // icon is found. Any other type hides the image, which is how blank padding tiles
            // look.
            FunctionBean bean = functionList.get(position);
            if(bean.getName()!=null){
                holder.staffName.setText(bean.getName());
            }
            //判断什么功能就使用什么图片
            if(bean.getIconID()>0){
                Bitmap headImage = BitmapFactory.decodeResource(getResources(),  bean.getIconID());
                holder.staffHeadImg.setImageBitmap(headImage);
            }else{
                if (bean.getType() != 1000) {
                    holder.staffHeadImg.setVisibility(View.INVISIBLE);
                }else{
                    holder.staffHeadImg.setVisibility(View.VISIBLE);
                    holder.staffHeadImg.setImageBitmap(null);
                    holder.staffHeadImg.setBackgroundColor(Color.parseColor("#e6e6e6"));
                    setIcon(holder,position,bean);
                }
            }
            // The default background and hidden check mark are set first, because a recycled view
            // may still show another tile's selected state. Edit mode then applies the selected
            // look to beans marked as selected.
            holder.body.setBackgroundResource(R.drawable.gridview_bg);
            holder.selectIcon.setVisibility(View.GONE);
            if(bean.isSeletct()&&from==FROM_CHECK){
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.selectIcon.setBackgroundResource(R.drawable.selected_function);
                holder.body.setBackgroundResource(R.drawable.gridview_bg2);
            }
            holder.warnView.setVisibility(View.GONE);
            // The badge is a square 30% of itemH; itemH=200 gives 60 px. It is resized on every
            // bind, as in the Holder constructor.
            holder.badgeView.getLayoutParams().height = (int)(proportion.itemH * 0.3d);
            holder.badgeView.getLayoutParams().width = (int)(proportion.itemH * 0.3d);
            // Blank tiles (type -1) get no listener, so tapping them does nothing in either mode.
            if(bean.getType()!= -1){
                holder.body.setOnClickListener(new ItemOnclick(bean));
            }
            // Badges appear only in normal mode. Form tiles read their count from the bean, and
            // built-in tiles from RedDotUtil by type. A type 0 tile also shows the warning icon,
            // at the badge size, when CAMApp.jqRedWarnDotMap holds a positive value for key 2002.
            if(from != FROM_CHECK){
                if (bean.getType() == 1000 ){
                    //自定义表单处理
                    RedDotUtil.setFormBadgeParam(holder.badgeView, bean);
                }else{
                    RedDotUtil.setBadgeParam(holder.badgeView,bean.getType());
                    if(bean.getType() == 0){
                        if(CAMApp.jqRedWarnDotMap.get(2002)>0){
                            holder.warnView.getLayoutParams().height = (int)(proportion.itemH * 0.3d);
                            holder.warnView.getLayoutParams().width = (int)(proportion.itemH * 0.3d);
                            holder.warnView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        /**
         * Does nothing unless the bean has an id or a url. The memory cache key is getId(), or
         * functionid when the id is null. On a memory miss the icon is decoded from <custom form
         * dir>/<MD5>.cam. If that fails as well, a download starts, unless one is already
         * registered under "PictureDownload_<MD5>". Exceptions are caught, and the tile keeps its
         * grey placeholder.
         */
        private void setIcon(final Holder holder, final int position, final FunctionBean functionbean){
            if(!StringUtil.isEmpty(functionbean.getId())||!StringUtil.isEmpty(functionbean.url)){
                Bitmap mBitmap = mImageCache.loadBitmap(functionbean.getId()==null?functionbean.functionid:functionbean.getId());
                if(mBitmap != null){
                    holder.staffHeadImg.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.staffHeadImg.setImageBitmap(mBitmap);
                }else{//无图标缓存则从硬盘读取
                    String iconPath = FileUtils.getCustomForm()+File.separator+functionbean.getMD5String()+".cam";
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
                        if(bitmap != null){
                            holder.staffHeadImg.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            holder.staffHeadImg.setImageBitmap(bitmap);
                            mImageCache.putBitmap(functionbean.getId(), bitmap);
                        }else{//从网络读取
                            if(app.getAsyncTaskMap().containsKey(RequestURL.Path.PictureDownload.name() + "_" + functionbean.getMD5String())){
                                return;
                            }
                            // Storage permissions are requested with no callback, and the download
                            // starts without waiting for the answer.
                            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
                            Helper.getPermission(OfficeActivity.this,permissions,null);
                            new DownIconTask(holder,functionbean).executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new String[] { "" });
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        /**
         * Checks the in-progress key again, because time has passed since DownIconTask was
         * started. The key goes into asyncTaskMap before the download starts, so other binds of
         * the same icon return early. Nothing is downloaded when url is empty.
         */
        private void down(final Holder holder, final FunctionBean functionbean) {
            // 当前是否已经在下载
            if (app.getAsyncTaskMap().containsKey(
                    RequestURL.Path.PictureDownload.name() + "_"
                            + functionbean.getMD5String())) {
                return;
            }
            // Handler() binds to the looper of the thread that calls down, so onSuccess, which
            // runs on the download thread, delivers its message to that thread.
            final DownFinishHandler handler = new DownFinishHandler(holder,functionbean);
            if (!StringUtil.isEmpty(functionbean.url)) {
                app.getAsyncTaskMap().put(
                        RequestURL.Path.PictureDownload.name() + "_"
                                + functionbean.getMD5String(), functionbean.getId());
                // The download thread id is the bean id, or functionid when the id is null; this
                // is the same choice setIcon makes for the cache key. Both listener callbacks
                // remove the task under this id.
                String tempid;
                if(functionbean.getId()==null){
                    tempid = functionbean.functionid;
                }else{
                    tempid = functionbean.getId();
                }
                final String threadId = tempid;
                DownFile file = new DownFile(functionbean.url,functionbean.getMD5String()+".cam"
                    , 25,null
                    , new FileListener() {

                    // On failure or success the in-progress key and the runnable task are both
                    // removed, so a later bind can try again after a failure. Only success
                    // messages DownFinishHandler to load the new file.
                    @Override
                    public void onFailure(Exception error, String rCode) {
                        app.getAsyncTaskMap()
                                .remove(RequestURL.Path.PictureDownload.name()
                                        + "_" + functionbean.getMD5String());
                        CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(threadId);
                    }

                    @Override
                    public void onProgress(long curSize, long totalSize) {
                    }

                    @Override
                    public void onSuccess(String rCode, byte[] file) {
                        app.getAsyncTaskMap()
                                .remove(RequestURL.Path.PictureDownload.name()
                                        + "_" + functionbean.getMD5String());
                        CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(threadId);
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                });
                // The task is registered under its thread id, and start is then called with the
                // same id, so the two ids must match.
                file.setThreadID(tempid);
                CAMApp.getInstance().getDownFileRunnableControlInst().addTask(file);
                CAMApp.getInstance().getDownFileRunnableControlInst().start(tempid);
            }
        }

        /**
         * Finds and sizes the tile views once per inflated view. The head image is 60% of itemH,
         * the text block is 1.402*itemH wide and 0.152*layoutH high. For itemH=200 and
         * layoutH=1600 that gives 120 px, (int)280.4 = 280 px and (int)243.2 = 243 px.
         */
        class Holder {
            RelativeLayout body;
            ImageView staffHeadImg;
            ImageView selectIcon;
            TextView staffName;
            LinearLayout layout;
            TextView badgeView;
            ImageView warnView;
            View itemLayout;
            Holder(View view) {
                itemLayout = view;
                body = (RelativeLayout) view.findViewById(R.id.grid_item);
                staffHeadImg = (ImageView) view.findViewById(R.id.staff_head);
                selectIcon = (ImageView) view.findViewById(R.id.select_icon);
                staffName = (TextView) view.findViewById(R.id.group_staff_name);
                staffHeadImg.getLayoutParams().height = (int)(proportion.itemH*0.6d);
                staffHeadImg.getLayoutParams().width = (int)(proportion.itemH*0.6d);
                layout = (LinearLayout) view.findViewById(R.id.layout);
                badgeView = (TextView) view.findViewById(R.id.red_dot_host);
                warnView = (ImageView) view.findViewById(R.id.warnIconImg);
                layout.getLayoutParams().width = (int)(proportion.itemH*1.402d);
                layout.getLayoutParams().height = (int)(proportion.layoutH*0.152d);
                badgeView.getLayoutParams().height = (int)(proportion.itemH * 0.3d);
                badgeView.getLayoutParams().width = (int)(proportion.itemH * 0.3d);
            }
        }

        public boolean isExceed() {
            int flags = app.getUsedFunctions().size()
                    + selectFunction.size() - deleFunction.size();
            if (flags > 4) {   // 不能超过4个
                return false;
            }
            return true;
        }

        /**
         * Tile click handler for one bean. A new one is created on every bind, so lastClickTime
         * belongs to that listener instance.
         */
        class ItemOnclick implements OnClickListener{
            FunctionBean bean;
            GridViewAdapter adapter;
            private long lastClickTime;

            public ItemOnclick(FunctionBean bean) {
                super();
                this.bean = bean;
            }
            @Override
            public void onClick(View v) {
                // Editing follows four cases. An unused, unselected bean becomes selected and
                // joins selectFunction; an unused, selected bean leaves it. A used, selected bean
                // is deselected and joins deleFunction; a used, deselected bean is selected again
                // and leaves deleFunction. Then the grid is redrawn to update the check marks.
                if (from == FROM_CHECK) {
                    /**
                     * 编辑常用功能：未添加的选中后加入，已添加的取消选中后删除
                     * */
                    if (!bean.isUsed()) {
                        if (bean.isSeletct()) {
                            bean.setSeletct(false);
                            selectFunction.remove(bean);
                        } else {
                            selectFunction.add(bean);
                            bean.setSeletct(true);
                        }

                    } else {
                        if (bean.isSeletct()) {
                            bean.setSeletct(false);
                            deleFunction.add(bean);
                        } else {
                            bean.setSeletct(true);
                            deleFunction.remove(bean);
                        }

                    }
                    GridViewAdapter.this.notifyDataSetChanged();
                } else {
                    /**
                     * 执行跳转功能
                     * */
                    // 防止重复点击
                    boolean isTooFast = System.currentTimeMillis() - lastClickTime < 1000;
                    // isTooFast is computed before lastClickTime is updated. Taps 600 ms apart
                    // make the second one too fast; taps 1200 ms apart do not. Only the check-in
                    // and check-out path reads it.
                    lastClickTime = System.currentTimeMillis();
                    // Type 56 calls checkFace(true) and type 57 calls checkFace(false); every
                    // other type goes to gotoActivity.
                    if(bean.getType() == 56 || bean.getType() == 57){
                        // check returns the permissions that are not yet granted, so a non-empty
                        // list means coarse or fine location is missing. An explanation dialog is
                        // shown first, and the system request is made only if the user agrees.
                        if(com.ysbing.ypermission.PermissionUtil.check(OfficeActivity.this,locPermissions).size()>0){
                            final CustomDialog mDialog = new CustomDialog(OfficeActivity.this);
                            mDialog.setCanceledOnTouchOutside(true);
                            mDialog.setTitle("提示");
                            mDialog.setMessage("\n签到、签退打卡需要获取位置信息，是否允许申请位置权限？\n");
                            mDialog.setCancelable(false);
                            mDialog.setPositiveButton(R.string.dialog_yes, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog.dismiss();
                                    Helper.getPermission(OfficeActivity.this, locPermissions, new PermissionManager.PermissionsListener() {
                                        @Override
                                        public void onPermissionGranted() {
                                            // After permission is granted, the check goes ahead
                                            // only if the original tap was not too fast. The
                                            // project query runs first when projects are enabled;
                                            // its result is not used here.
                                            if(!isTooFast){
                                                if(CAMApp.isProjectOpen){
                                                    QueryAlwayShowProjTask task = new QueryAlwayShowProjTask(OfficeActivity.this, null,null);
                                                    task.query();
                                                }
                                                checkFace(bean.getType() == 56);
                                            }
                                        }

                                        @Override
                                        public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedList) {
                                            super.onPermissionDenied(deniedList);
                                            final CustomDialog mDialog2 = new CustomDialog(OfficeActivity.this);
                                            mDialog2.setCanceledOnTouchOutside(true);
                                            mDialog2.setTitle("提示");
                                            mDialog2.setMessage("已禁用了定位权限，无法获取位置信息，是否进行设置？");
                                            mDialog2.setCancelable(false);
                                            mDialog2.setPositiveButton(R.string.dialog_yes, new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    MobileSettingUtil.gotoPermissionSettings(OfficeActivity.this, 1024);
                                                    mDialog2.dismiss();
                                                }
                                            });
                                            mDialog2.setNegativeButton(R.string.dialog_no, new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    mDialog2.dismiss();
                                                }
                                            });
                                            mDialog2.showDialog();

                                        }
                                    });
                                }
                            });
                            mDialog.setNegativeButton(R.string.dialog_no, new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mDialog.dismiss();
                                }
                            });
                            mDialog.showDialog();
                        } else {
                            // Location is already granted: a tap within one second of the previous
                            // one is ignored, and otherwise the same project query and face check
                            // run at once.
                            if(isTooFast){
                                return;
                            }
                            if(CAMApp.isProjectOpen){
                                QueryAlwayShowProjTask task = new QueryAlwayShowProjTask(OfficeActivity.this, null,null);
                                task.query();
                            }
                            checkFace(bean.getType() == 56);
                        }
                    }else {
                        gotoActivity(bean);
                    }

                }
            }
        }

        /**
         * 下载功能图标的Task
         */
        class DownIconTask extends AsyncTask<String, Integer, String> {
            /**
             * doInBackground does no work. The task exists so that down() is called from
             * onPostExecute after the task has passed through the unlimited thread pool.
             */
            private Holder holder;
            private FunctionBean functionbean;
            public DownIconTask(Holder holder, FunctionBean functionbean) {
                this.holder = holder;
                this.functionbean = functionbean;
            }

            @Override
            protected String doInBackground(String... params) {
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                down(holder,functionbean);
            }
        }
        /**
         * Whatever the message, decodes the downloaded file into the holder captured when the
         * download started and caches the bitmap under getId(). A missing or unreadable file
         * changes nothing.
         */
        class DownFinishHandler extends Handler{
            private Holder holder;
            private FunctionBean functionbean;
            public DownFinishHandler(Holder holder, FunctionBean functionbean) {
                this.holder = holder;
                this.functionbean = functionbean;
            }
            public void handleMessage(Message msg) {
                String iconPath = FileUtils.getCustomForm()+File.separator+functionbean.getMD5String()+".cam";
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
                    if(bitmap != null){
                        holder.staffHeadImg.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        holder.staffHeadImg.setImageBitmap(bitmap);
                        mImageCache.putBitmap(functionbean.getId(), bitmap);
                    }
                } catch (Exception e) {
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Maps the bean type to a target activity and most of its extras. Most cases set a "back"
     * label for the next screen. Branches that show a dialog or a toast return early; every case
     * that breaks ends in the shared startActivity and left-slide animation at the end.
     */
    public void gotoActivity(FunctionBean bean) {
        int type = bean.getType();
        Intent intent = new Intent();
        switch (type) {
            case 0:
                // Case 0 opens the user's own attendance (myAttend=true). Case 2 opens
                // AttendanceCalendarActivity with myAttend=false.
                intent.setClass(OfficeActivity.this, MyAttendActivity.class);
                intent.putExtra("myAttend", true);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 1:
                // Managers get attendance statistics, or the Cyvonia variant when that switch is on.
                if(CAMApp.isMR){
                    if(CAMApp.isCyvoniaStatistics){
                        intent.setClass(OfficeActivity.this, CyvoniaAttendStsActivity.class);
                    }else{
                        intent.setClass(OfficeActivity.this, AttendStsActivity.class);
                    }
                }else{
                    intent.setClass(OfficeActivity.this, StatisticsActivity.class);
                }
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 2:
                intent.setClass(OfficeActivity.this, AttendanceCalendarActivity.class);
                intent.putExtra("myAttend", false);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 3:
                intent.setClass(OfficeActivity.this, AuditActivity.class);
                intent.putExtra("backstr", this.getResources().getString(R.string.work));
                break;
            case 4:
                intent.setClass(OfficeActivity.this, OverTimeAuditList.class);
                intent.putExtra("action", 4);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 5:
                intent.setClass(OfficeActivity.this,
                        BusinessAuditListActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 6:
                intent.setClass(OfficeActivity.this,
                        PatcheckAuditListActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 7:
                intent.setClass(OfficeActivity.this, LeaveFilterActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 8:
                intent.setClass(OfficeActivity.this,
                        OvertimeFilterActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 9:
                intent.setClass(OfficeActivity.this, BusinessActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 10:
                intent.putExtra("from", 0);
                intent.setClass(OfficeActivity.this, CollectFaceActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 11:
                intent.setClass(OfficeActivity.this, FaceAuditListActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 12:
                // The attendance report is marked unread for the tenant before the report URL is
                // read and passed to AttdReportActivity as extra_url.
                CAMApp.getInstance().setConfigIsReadAttdReport(
                    CAMApp.getInstance().getTenant(),false);
                String url = CAMApp.getInstance().getReportUrl();
                intent.setClass(OfficeActivity.this, AttdReportActivity.class);
                intent.putExtra("extra_url", url);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 13:
                intent.setClass(OfficeActivity.this, MyMeetingListActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 14:
                intent.setClass(OfficeActivity.this, NewMissionActivity.class);
                // Script-page launch: the two categories and the "url" extra say which script page
                // NewMissionActivity loads. When missionMode is 1, the second putExtra replaces
                // the url with the project mission list.
                intent.addCategory("android.intent.category.DEFAULT");
                intent.addCategory("com.moon.android.intent.category.WEEX");
                intent.putExtra("url","file://assest/mission/MissionListView.js");
                if(CAMApp.missionMode == 1){
                    intent.putExtra("url","file://assest/mission/ProjectMissionListView.js");
                }
                intent.putExtra("back", "工作");
                break;
            case 15:
                // When isGHStartOpen is set, isMR chooses between the manager and staff log
                // screens. Otherwise a staff count above 0 chooses the manager log list; 0 chooses
                // the staff list.
                if(CAMApp.isGHStartOpen){
                    if(CAMApp.isMR){
                        intent.setClass(OfficeActivity.this, GHMangerWorkLogActivity.class);
                    }else{
                        intent.setClass(OfficeActivity.this, GHStaffWorkLogActivity.class);
                    }
                }else{
                    if (app.getStaffcount() > 0) {
                        intent.setClass(OfficeActivity.this, ManagerLogListActivity.class);
                    } else {
                        intent.setClass(OfficeActivity.this, StaffLogListActivity.class);
                    }
                }
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 16:
                intent.setClass(OfficeActivity.this, CustomerManageActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 17:
                intent.setClass(OfficeActivity.this, CustomerVisitActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 18:
                if(CAMApp.isMR){
                    intent.setClass(OfficeActivity.this, StaffCustomerStatisticsActivity.class);
                }else{
                    intent.setClass(OfficeActivity.this, CustomerStatisticsActivity.class);
                }
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 19:
                intent.setClass(OfficeActivity.this, PhoneAuditListActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 20:
                intent.setClass(OfficeActivity.this,
                        ProjectWorkListActiviy.class);
                intent.putExtra("filter", 0);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 21:
                intent.setClass(OfficeActivity.this,
                        ProjectNewCalendarActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 22:
                // The full project statistics open only when both cost statistics and work audit
                // are enabled; otherwise the user's own statistics open.
                if(CAMApp.isProjectCostStatisticsOpen && CAMApp.isProjectWorkAuditOpen){
                    intent.setClass(OfficeActivity.this,
                            ProjectStatisticsActivity.class);
                }else{
                    intent.setClass(OfficeActivity.this,
                            ProjectStatisticsMineActivity.class);
                }
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 23:
                // Cases 23 to 26 all open AuditFileterActivity and differ only in the "action"
                // extra: 3, 1, 2 and 0 in that order.
                intent.setClass(OfficeActivity.this, AuditFileterActivity.class);
                intent.putExtra("action", 3);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 24:
                intent.setClass(OfficeActivity.this, AuditFileterActivity.class);
                intent.putExtra("action", 1);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 25:
                intent.setClass(OfficeActivity.this, AuditFileterActivity.class);
                intent.putExtra("action", 2);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 26:
                intent.setClass(OfficeActivity.this, AuditFileterActivity.class);
                intent.putExtra("action", 0);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 27:
                intent.setClass(OfficeActivity.this, ManagerAuditorList.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 28:
                intent.setClass(OfficeActivity.this, OpenTheDoorActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 29:
                intent.setClass(OfficeActivity.this, LocationPickActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 30:
                intent.setClass(OfficeActivity.this,
                        StaffManagementActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 33:
                intent.setClass(OfficeActivity.this, BatchPickFaceActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 34://消息中心
                intent.setClass(OfficeActivity.this, MsgListActivity.class);
                intent.putExtra("back", "工作");
                break;
            case 35:
                intent.setClass(OfficeActivity.this, ProjectCheckCalendarActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 36:
                intent.setClass(OfficeActivity.this, ProjectFillCheckList.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 37:
                intent.setClass(OfficeActivity.this, ProjectFillCheckAuditList.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 38:
                intent.setClass(OfficeActivity.this, WifiPickActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 39://补打卡
                intent.setClass(OfficeActivity.this, PatchClockActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 40://补打卡申请单审核
                intent.setClass(OfficeActivity.this, PatchClockAuditListActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 42:
                intent.setClass(OfficeActivity.this, DocumentActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 43://电子签章
                intent.setClass(OfficeActivity.this, AllographActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 44:
            	// Scheduling: the tab screen when isScheduleOpen is set, otherwise the user's own
            	// scheduling screen when isMyScheduleOpen is set.
            	if(CAMApp.isScheduleOpen){
            		intent.setClass(OfficeActivity.this, SchedulingTabActivity.class);
                    intent.putExtra("back", this.getResources().getString(R.string.work));
            	}else{
            	    if(CAMApp.isMyScheduleOpen){
                        intent.setClass(OfficeActivity.this, MySchedulingActivity.class);
                        intent.putExtra("back", this.getResources().getString(R.string.work));
                    }
					
				}
                break;
            case 45:
                intent.setClass(OfficeActivity.this, ChangeShiftFragmentActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 46:
                intent.setClass(OfficeActivity.this, ShiftAuditFragmentActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 47:
            	if(CAMApp.isMR){
            		intent.setClass(OfficeActivity.this, EvaActivity.class);
            	}else{
					intent.setClass(OfficeActivity.this, EvaMeActivity.class);
				}
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 48:
            	intent.setClass(OfficeActivity.this, GHStarActivity.class);
            	intent.putExtra("back", this.getResources().getString(R.string.work));
            	break;
            case 49://通知
                intent.setClass(OfficeActivity.this, EipNoticeListActivity.class);
                intent.putExtra("back", "工作");
                break;
            case 50://工作痕迹
                intent.setClass(OfficeActivity.this, WorkTrackActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 51://固定设备申请审核
                intent.setClass(OfficeActivity.this, UnbindExceedTimesActivity.class);
                intent.putExtra("back", "工作");
                break;
            case 52:
                // When the address book flag is off, the organization screen opens; when it is on,
                // EipWebActivity opens with type 1. Cases 97 and 104 use the same web activity
                // with types 0 and 2.
                if(!CAMApp.isAddressBookOpen){
                    intent.setClass(this, OrgaActivity.class);
                    intent.putExtra("back", "工作");
                }else{
                    intent.setClass(this, EipWebActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("back", this.getResources().getString(R.string.work));
                }
                break;
            case 53://待处理
                intent.setClass(this, NeedDealtActivity.class);
                intent.putExtra("back", "工作");
                break;
            case 54:
            	intent.setClass(OfficeActivity.this, AnnounceActivity.class);
            	intent.putExtra("back", this.getResources().getString(R.string.work));
            	break;
            case 59:
                intent.setClass(this, LibraryMainActivity.class);
                intent.putExtra("back", "工作");
                break;
            case 60:
                intent.setClass(this, MRManageActivity.class);
                intent.putExtra("back", "工作");
                break;
            case 61:
                intent.setClass(this,GetMRBridgeActivity.class);
                intent.putExtra("back", "工作");
                break;
            case 62:
                intent.setClass(this, AuditMeetingListActivity.class);
                intent.putExtra("back", "工作");
                break;
            case 63:
                intent.setClass(this, OvertimerCheckCalendarActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 64:
                intent.setClass(this, OvertimeRecordActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 65:
                // The app's cached attendance data is cleared before the list or map opens.
                // Non-managers always get the check list. Managers get the list when
                // getConfigDefaultCheckList() is true, otherwise the map.
                app.setDataAttendList(null);
                app.setDataAttend(null);
                if(!CAMApp.isMR){
                    intent.setClass(OfficeActivity.this, CheckListActivity.class);
                } else if(CAMApp.getInstance().getConfigDefaultCheckList()){
                    intent.setClass(OfficeActivity.this, CheckListActivity.class);
                }
                else{
                    intent.setClass(OfficeActivity.this, CheckMapActivity.class);
                }
                intent.putExtra("back", "工作");
                break;
            case 67:
                intent.setClass(this, MySalaryActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 68:
                intent.setClass(this, CAuditFragmentActivity.class);
                intent.putExtra("back", "工作");
                break;
            case 69:
                intent.setClass(this, CApplyFragmentActivity.class);
                intent.putExtra("back", "工作");
                break;
            case 71:    //移动报销
                intent.setClass(this, BXListActivty.class);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.addCategory("com.moon.android.intent.category.WEEX");
                intent.putExtra("url","file://assest/expensemanage/BXListView.js");
                intent.putExtra("back", "工作");
                break;
            case 72:    //账本
                intent.setClass(this, AccountBookActivty.class);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.addCategory("com.moon.android.intent.category.WEEX");
                intent.putExtra("page", 0);
                intent.putExtra("url","file://assest/expensemanage/accountBookList.js");
                intent.putExtra("back", "工作");
                break;
            case 73:
                intent.setClass(OfficeActivity.this, HasDealtActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 74:
                CAMApp.getInstance().videoReturnTab = 1;
                intent.setClass(OfficeActivity.this, VideoMeetingListActivity.class);
                intent.putExtra("back", "工作");
                break;
            case 75: //会议纪要
                intent.setClass(OfficeActivity.this,MSListActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 76:
                intent.setClass(OfficeActivity.this,AchievementActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 78:
                intent.setClass(OfficeActivity.this, NewMissionActivity.class);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.addCategory("com.moon.android.intent.category.WEEX");
                //task tracking
                intent.putExtra("page", 21);
                intent.putExtra("url","file://assest/mission/TaskTrackingListVue.js");
                intent.putExtra("back", "工作");
                break;
            case 79:
                intent.setClass(OfficeActivity.this, NewMissionStatisticsActivity.class);
                intent.putExtra("back", "工作");
                break;
            case 80:
                intent.setClass(OfficeActivity.this,NewsListFragmentActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 81://流程中心
                intent.setClass(this,FlowCenterListActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 82:
                intent.setClass(this, SuperviseActivity.class);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.addCategory("com.moon.android.intent.category.WEEX");
                intent.putExtra("url","file://assest/supervise/SuperviseListView.js");
                intent.putExtra("back", "工作");
                break;
            case 83:
                intent.setClass(this, SuperviseActivity.class);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.addCategory("com.moon.android.intent.category.WEEX");
                //urge todo
                intent.putExtra("page", 1);
                intent.putExtra("url","file://assest/supervise/UrgeTodoListView.js");
                intent.putExtra("back", "工作");
                break;
            case 84:    //考勤核对
                intent.setClass(this, AttendanceCheckActivity.class);
                intent.putExtra("myAttend", false);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 85:
                intent.setClass(this, MyScheduleActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 86:
                intent.setClass(this, MyScheduleActivity.class);
                intent.putExtra("isManager", true);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 87:    //移动报销审核
                intent.setClass(this, BXListActivty.class);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.addCategory("com.moon.android.intent.category.WEEX");
                intent.putExtra("page", 5);
                intent.putExtra("page", 1);
                intent.putExtra("url","file://assest/expensemanage/BXAuditListView.js");
                intent.putExtra("back", "工作");
                break;
            case 90:
                // Checks the two location ops through PermissionUtil.checkOp and stops with a
                // toast if both fail. If the "ischecked" preference in matesDialog is set, the
                // colleague map opens directly. Otherwise the reused dialog is shown and the
                // method returns, so only the dialog's confirm button opens the screen.
                if (!PermissionUtil.checkOp(this, 0) && !PermissionUtil.checkOp(this, 1)) {
                    T.showShort(CAMApp.getInstance(), "请开启定位权限后再使用同事在哪儿功能");
                    return;
                }
                if (app.matesDialog.getBoolean("ischecked", false)) {
                    intent.setClass(this, MatesMainActivity.class);
                    intent.putExtra("back", "工作");
                } else {
                    if (colleagueLocDialog == null) {
                        colleagueLocDialog = new ColleagueLocDialog(this);
                        colleagueLocDialog.setListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                colleagueLocDialog.dismiss();
                            }
                        }, new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // The tick is saved only when the box is checked, so the dialog
                                // appears again on the next tap unless the user ticked it. Confirm
                                // always clears app.isMatesDialog and opens the colleague map
                                // itself.
                                SharedPreferences.Editor ed = app.matesDialog
                                        .edit();
                                if (colleagueLocDialog.isChecked()) {
                                    ed.putBoolean("ischecked", true);
                                    ed.commit();
                                }
                                colleagueLocDialog.dismiss();
                                app.isMatesDialog = false;
                                Intent matesIntent = new Intent(OfficeActivity.this, MatesMainActivity.class);
                                matesIntent.putExtra("back", "工作");
                                startActivity(matesIntent);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                        });
                    }
                    colleagueLocDialog.showDialog();
                    return;
                }
                break;
            case 91:
                intent.setClass(this,LianChuangDataDisplayActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 97:
                intent.setClass(OfficeActivity.this, EipWebActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 99://常驻签到申请
                intent.setClass(this, RuleChangeActivity.class);
                intent.putExtra("function", 0);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 100://常驻签到审核
                intent.setClass(OfficeActivity.this, RuleChangeActivity.class);
                intent.putExtra("function", 1);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 101://女娲表单功能
                intent.setClass(OfficeActivity.this,NvwaCmsListActivity.class);
                intent.putExtra("back",this.getResources().getString(R.string.work));
                break;
            case 102: //授权中
                intent.setClass(this,WorkEntrustListActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 103://被授权
                intent.setClass(this, WorkCommissionedListActivity.class);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 104:
                intent.setClass(this, EipWebActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("back", this.getResources().getString(R.string.work));
                break;
            case 105://考勤补签申请
                intent.setClass(this, PatcheckActivity.class);
                intent.putExtra("back",this.getResources().getString(R.string.work));
                break;
            case 1000:
                // When isNvwa is set, the web form opens with the bean's functionid, url, name and
                // entryid. Otherwise a bean with an empty id opens FilterListActivity and one with
                // an id opens CustomFormListActivity, each receiving the whole bean under
                // FUNCTION.
                if(CAMApp.isNvwa){  //女娲自定义表单
                    intent.setClass(OfficeActivity.this, NvwaWebActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("functionid", bean.functionid);
                    intent.putExtra("url",bean.url);
                    intent.putExtra("title",bean.getName());
                    intent.putExtra("entryid", bean.entryid);
                }else {
                    //自定义表单
                    if (TextUtils.isEmpty(bean.getId())) {
                        intent.setClass(OfficeActivity.this, FilterListActivity.class);
                    } else {
                        intent.setClass(OfficeActivity.this, CustomFormListActivity.class);
                    }
                    intent.putExtra(FUNCTION, bean);
                    intent.putExtra("back", this.getResources().getString(R.string.work));
                }
                break;
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Registered on CheckLocationListener by initLocation. Every map refresh is passed straight to
     * setLocInfo, which switches to the UI thread.
     */
    public class mapRefreshLoc implements CheckLocationListener.RefreshMapLocListener {

        @Override
        public void onRefreshMap(final double latitude, final double longitude,
                final float accuracy, final String addr, final boolean isFakeLoc) {
            setLocInfo(latitude, longitude, accuracy, addr, isFakeLoc);
        }

    }

    /**
     * Always returns the same lazily created receiver, so onDestroy unregisters the instance that
     * was registered.
     */
    private void registerFinishBaseInfo(){
        IntentFilter filter = new IntentFilter("intent_filter_finish_baseinfo");
        mBaseInfoFinish = getBaseInfoFinish();
        registerReceiver(mBaseInfoFinish, filter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * The catch lets onDestroy go on in that case.
     */
    private void unRegisterFinishBaseInfo() {
        if (mBaseInfoFinish == null) {
            return;
        }
        try {
            unregisterReceiver(mBaseInfoFinish);
        } catch (Throwable e) {

        }
    }

    //接收下载完基础信息的广播
    private class BaseInfoFinish extends BroadcastReceiver{
        /**
         * The base-info download has finished, so the overlay that onCreate showed for it is
         * hidden.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Helper.waitingOff(baffleLayout); // 关闭进度条
        }

    }

    private BaseInfoFinish getBaseInfoFinish(){
        if(mBaseInfoFinish == null){
            mBaseInfoFinish = new BaseInfoFinish();
        }

        return mBaseInfoFinish;
    }

    /**
     * Gates run in this order before a check: location ops, SIM presence when isNeedVerifySimIn is
     * set, an installed mock-location app, developer mode, multi-instance, then the virtual-device
     * code. The first gate that fails stops the check. The mock-app and developer-mode gates also
     * clear the stored location.
     */
    public void checkFace(boolean checkType) {
        //判断用户是否开启了定位权限，否则提示并申请权限
        if(!PermissionUtil.checkOp(this, 0) && !PermissionUtil.checkOp(this, 1)){
            T.showShort(CAMApp.getInstance(), "请开启定位权限后再打卡");
            String [] permiss = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            // The request uses the application context. On grant checkFace runs again with the
            // same checkType, so every later gate still applies; on denial only a toast is shown.
            Helper.getPermission(app, permiss, new PermissionManager.PermissionsListener(){
                @Override
                public void onPermissionGranted() {
                    checkFace(checkType);
                }

                @Override
                public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedList) {
                    super.onPermissionDenied(deniedList);
                    T.showShort(CAMApp.getInstance(), "无定位权限");
                }
            });
            return;
        }
        if(CAMApp.isNeedVerifySimIn){
            if(!SimUtil.isSimInPhone(OfficeActivity.this)){
                T.showLong(CAMApp.getInstance(), "请插入手机卡后再打卡");
                return;
            }
        }
        String mockPackageName = InstallSoftInfo.isInstallMock(this);
        // isInstallMock returns the package name of a detected mock-location app, or an empty
        // value if none. The name appears in the toast that asks the user to uninstall it.
        if(!StringUtil.isEmpty(mockPackageName)){
            clearLocationData();
            T.showLong(CAMApp.getInstance(), "请卸载" + mockPackageName + "后再打卡");
            return;
        }
        if(Helper.isEnableDevelopModel()){
            clearLocationData();
            T.showLong(CAMApp.getInstance(), "请关闭开发者模式后再打卡");
            return;
        }
        CAMLog.e("mface", "facesetting="+CAMApp.faceSetting);
        // The virtual-device code is read before the multi-instance test but shown only if that
        // test passes. A non-zero code appears in the dialog, for example "(2)".
        int flag = Helper.isVirtual(OfficeActivity.this);
        if(MultipleJudge.isMultip(OfficeActivity.this)) {
            showCustomDialog("请关闭多开程序再进行操作");
        }else if(flag != 0){
            showCustomDialog("当前机型不支持打卡(" + flag + ")");
        }else{
            // Arms checkUploadPicFlag so FacePicBroadcastReceiver acts on the next upload result.
            // Sets face state 2 and clears the previous file id before the location check starts.
            app.setCurrentViewIndex(1);
            checkUploadPicFlag = true;
            photoUtil.setFaceState(2);
            photoUtil.faceFileId = "";
            checkedIn(checkType);
        }
    }

    private void showRootDialog(final boolean checkType){
        final BlueDialog mDialog = new BlueDialog(this);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setTitle("提示");
        mDialog.setCancelable(false);
        mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
        mDialog.setMessage("检测到您的手机已经ROOT，您的此次设备异常打卡记录将会上传到后台");
        mDialog.setPositiveButton("取消", new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setNegativeButton("继续打卡", new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                checkedIn(checkType);
            }
        });
        mDialog.showDialog();
    }

    /**
     * Shows the overlay, hides any toast, passes the check type to the listener and cancels
     * notification 153. Then it either shows why the check cannot go on, or resets the listener's
     * attempt count and starts its check. Without a listener the overlay is hidden and nothing
     * else happens.
     */
    public void checkedIn(Boolean checkType) {
        Helper.waitingOn(baffleLayout);
        try{
            T.hideToast();
        }catch (Throwable e) {
        }
        if(listener != null){
            listener.setCheckType(checkType);
        }
        // 取消通知栏
        NotificationManager ntm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        ntm.cancel(153);

        boolean isFakeLoc = app.isUserMockLocation();
        // The inner test looks at mock location first, so with no network and a mock location the
        // mock-location warning is shown, not the network dialog.
        if (!app.cd.isConnected() || isFakeLoc) {
            if (isFakeLoc) {
                Helper.waitingOff(baffleLayout);
                Helper.showShutOffFakeLoaction(this,"不签了");
            } else {
                Helper.waitingOff(baffleLayout);
                new AlertDialog.Builder(this).setTitle("请打开网络").show();
            }
        } else {
            if (listener != null) {
                listener.resetLocationTimes();
                listener.check();
            } else {
                Helper.waitingOff(baffleLayout);
            }
        }
    }

    /**
     * The location manager is created once, after setUserAgreePrivacy(true). The client option
     * asks for high accuracy, the bd09ll coordinate type, a 4000 ms scan interval, satellite
     * positioning, an address and a POI list. The listener is created once and reused; the
     * map-refresh callback is replaced on every call.
     */
    public void initLocation() {
        if(tencentLocManager == null){
            TencentLocationManager.setUserAgreePrivacy(true);
            tencentLocManager = TencentLocationManager.getInstance(CAMApp.getInstance());
        }
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(4 * 1000); // 4 秒
        option.setOpenGnss(true); // 使用卫星定位
        option.setIsNeedAddress(true);
        option.setIsNeedLocationPoiList(true);
        if(position == null){
            // If the app's location client throws, the user is told to exit and retry. position
            // stays null, so no listener is built and checkedIn later only hides the overlay.
            try {
                position = CAMApp.getInstance().getLocationClientInstance();
            }catch(Exception e){
                e.printStackTrace();
                T.showLong(CAMApp.getInstance(),"定位引擎初始化失败，请退出重试");
            }
        }
        if(position != null){
            position.setLocOption(option);
            if(listener == null){
                listener = new CheckLocationListener(this,new MapCheckFinishListener(),
                        position,tencentLocManager,null,true);
            }
            listener.setRefreshMapLocListener(new mapRefreshLoc());
        }
    }
    /**
     * Runs on the UI thread. A failed fix shows a toast only while this screen is current and the
     * default check view is configured. A mock location, whether the app reports it or isFakeLoc
     * is set, clears the stored location. A valid fix is only logged here.
     */
    private void setLocInfo(final double latitude, final double longitude,
            final float accuracy, final String address, final boolean isFakeLoc) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (Helper.isLocFailed(latitude, longitude)) {
                    if (app.getCurrentViewIndex() == 1 &&
                            app.getConfigDefaultCheckView()) {
                        Toast.makeText(OfficeActivity.this,
                            "暂时无法获取您的位置\n请打开WiFi、GPS或稍后再试", Toast.LENGTH_LONG).show();
                    }
                } else if (app.isUserMockLocation() || isFakeLoc) {
                    clearLocationData();
                } else {
                    CAMLog.v("respone mapcheck UI", latitude+" "+longitude);
                }
            }
        });
    }

    /**
     * Resets the inherited address, radius and coordinates. Unlike clearLocation, it leaves the
     * address stored on the application as it is.
     */
    public void clearLocationData() {
        addrStr = null;
        radius = 0f;
        longitude = 0d;
        latitude = 0d;
    }


    @Override
    public boolean isCheck() {
        return isCheck;
    }


    @Override
    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * Acts only while this screen is current and a check armed checkUploadPicFlag. A non-empty
     * "ossid" is stored as the face file id, face state becomes 3 when the tenant's face_method is
     * "1", and checkedIn continues with photoUtil's check type. An empty id hides the overlay and
     * opens the failure dialog with no retry.
     */
    private class FacePicBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (app.getCurrentViewIndex() == 1 && checkUploadPicFlag) {
                String fileId = intent.getStringExtra("ossid");
                if(!StringUtil.isEmpty(fileId)){
                    photoUtil.faceFileId = fileId;
                    String faceMehod = PropertiesUtil.getPropertiesConfig(OfficeActivity.this, app.getTenant(), "face_method");
                    if(faceMehod!=null&&faceMehod.equals("1")){
                        photoUtil.setFaceState(3);
                    }
                    checkedIn(photoUtil.isCheckType());
                }else{
                    Helper.waitingOff(baffleLayout); // 关闭进度条
                    initFaceDialog(photoUtil.isCheckType(), 3, false, -1);
                }
                CAMApp.checking = false;
            }
            // The flag is cleared after every broadcast, whether or not it was acted on, so one
            // upload result drives at most one check.
            checkUploadPicFlag = false;
        }
    }

    /**
     * again=true offers a retry: the flag is re-armed, the file id cleared and an upload started
     * with an empty path, and the result comes back through FacePicBroadcastReceiver. again=false
     * lets the user check in anyway with face state 1.
     */
    public void initFaceDialog(boolean checkType, int taskType, boolean again, int failResult){
        faceCheckFailDialog = new CustomDialog(this);
        faceCheckFailDialog.setCanceledOnTouchOutside(true);
        faceCheckFailDialog.setTitle("提示");
        faceCheckFailDialog.setCancelable(false);
        faceCheckFailDialog.setNegativeButton(R.string.dialog_negative,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        faceCheckFailDialog.dismiss();
                    }
                });
        //可重拍时显示重拍，否则询问是否继续打卡
        if(again){
            faceCheckFailDialog.setMessage("人脸识别失败");
            faceCheckFailDialog.setPositiveButton(R.string.dialog_again,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            faceCheckFailDialog.dismiss();
                            checkUploadPicFlag = true;
                            photoUtil.faceFileId = "";
                            Helper.waitingOn(baffleLayout);
                            photoUtil.uploadImg("");
                        }
                    });
        }else{
            faceCheckFailDialog.setMessage("人脸识别失败，是否继续打卡");
            faceCheckFailDialog.setPositiveButton(R.string.dialog_continue,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            faceCheckFailDialog.dismiss();
                            Helper.waitingOn(baffleLayout);
                            photoUtil.setFaceState(1);
                            checkedIn(checkType);
                        }
                    });
        }
        faceCheckFailDialog.showDialog();
    }

    /**
     * A new receiver is created and registered for every onCreate; unregistFacePicReceiver
     * releases it in onDestroy.
     */
    private void registerFacePicReceiver() {
        IntentFilter filter = new IntentFilter("update_face_progress_intent_filter");
        facePicReceiver = new FacePicBroadcastReceiver();
        registerReceiver(facePicReceiver, filter);
    }

    private void unregistFacePicReceiver() {
        if (facePicReceiver == null) {
            return;
        }
        try {
            unregisterReceiver(facePicReceiver);
        } catch (Throwable e) {

        }
    }
    /**
     * Adds the custom form entries of one subType to a section. With no entries the section stays
     * as it is, still hidden if initList hid it. Otherwise the header and the grid that shows this
     * adapter are made visible, and the entries are added if the guard below allows it.
     */
    private void setEipFucntion(RelativeLayout layout,ArrayList<FunctionBean> list, GridViewAdapter adapter,int subType) {
        ArrayList<FunctionBean> tem = fUtil.getEipFunctionByType(subType);
        if(tem.size()==0){
            return;
        }
        layout.setVisibility(View.VISIBLE);
        for (GridView grid : new GridView[]{infocommunicateGrid, attmanageGrid, attflowGrid, oaGrid,
                flowmanageGrid, meetingmanageGrid, itemmanageGrid, cusmanageGrid, otherFunctionGrid}) {
            if (grid.getAdapter() == adapter) {
                grid.setVisibility(View.VISIBLE);
            }
        }
        // A refresh is needed only when the list has no real entry or its last non-blank entry is
        // not a custom form (type 1000). If custom form entries were already appended, the last
        // real item is type 1000 and a second broadcast adds nothing, so each section gets form
        // entries at most once.
        int last = list.size() - 1;
        // Trailing blanks (type -1) are skipped to find the last real tile. Example: [A(5),
        // F(1000), blank, blank] ends at F, so nothing changes. [A(5), blank] ends at A, so the
        // list becomes [A] plus the form entries, then padded.
        while (last >= 0 && list.get(last).getType() == -1) {
            last--;
        }
        boolean needFresh = last < 0 || list.get(last).getType() != 1000;
        if (needFresh) {
            // Blanks are removed first, so form tiles follow the last real tile and not the
            // padding. fillList is then applied again to the longer list before the grid is
            // redrawn.
            FunctionUtil.removeBlank(list);
            list.addAll(tem);
            FunctionUtil.fillList(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Registers only while the field is null, so the repeated onResume calls register it once per
     * activity instance.
     */
    private void registerFunctionReceiver() {
        if(functionReceiver == null){
            IntentFilter filter = new IntentFilter("fresh_function_intent_filter");
            functionReceiver = new FunctionRefreshReceiver();
            registerReceiver(functionReceiver, filter);
        }
    }

    private void unregistFunctionReceiver() {
        if (functionReceiver == null) {
            return;
        }
        try {
            unregisterReceiver(functionReceiver);
        } catch (Throwable e) {

        }
    }
    /**
     * Each broadcast offers form entries to all nine sections. The subType numbers are: info 0,
     * flow 1, attendance flow 2, OA 3, attendance management 4, meeting 5, item 6, customer 7,
     * other 8.
     */
    private class FunctionRefreshReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            setEipFucntion(infocommunicateLay,infocommunicateList, infocommunicateAdapter, 0);
            setEipFucntion(attmanageLay,attmanageList, attmanageAdapter,4);
            setEipFucntion(attflowLay,attflowList, attflowAdapter,2);
            setEipFucntion(oaLay,oaList, oaAdapter,3);
            setEipFucntion(flowmanageLay,flowmanageList, flowmanageAdapter,1);
            setEipFucntion(meetingmanageLay,meetingmanageList, meetingmanageAdapter,5);
            setEipFucntion(itemmanageLay,itemmanageList, itemmanageAdapter,6);
            setEipFucntion(cusmanageLay,cusmanageList, cusmanageAdapter,7);
            setEipFucntion(otherBarLay,otherFunctionList, otherFunctionAdapter,8);
        }
    }
    /**
     * One dialog instance is reused, with its message and OK button set again each time. The
     * multi-instance and virtual-device messages from checkFace both use it.
     */
    private void showCustomDialog(String message){
        if(mCustomDialog == null){
            mCustomDialog = new CustomDialog(this);
        }
        mCustomDialog.setCancelable(false);
        mCustomDialog.setTitle("提示");
        mCustomDialog.setMessage(message);
        mCustomDialog.setPositiveButton("确定",new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
            }
        });
        mCustomDialog.showDialog();
    }
    private boolean isHasLocation() {
        double longitude = getLongitude();
        double latitude = getLatitude();
        String address = getAddrStr();
        long intervalTime = getIntervalTime();
        long currentTimeMillis = System.currentTimeMillis();
        boolean timeinLimit = (currentTimeMillis - intervalTime) < 600000L;
        boolean zero = Helper.isZero(latitude);
        boolean zero2 = Helper.isZero(longitude);
        boolean empty = StringUtil.isEmpty(address);
        return timeinLimit && !zero && !zero2 && !empty;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public float getRadius() {
        return radius;
    }

    @Override
    public void setRadius(float radius) {
        this.radius = radius;
    }
    @Override
    public String getAddrStr() {
        return addrStr;
    }
    @Override
    public long getIntervalTime(){
        return intervalTime;
    }
    @Override
    public double getLongitude() {
        return longitude;
    }
    /**
     * Besides the longitude, this stores the current time in intervalTime, which getIntervalTime
     * returns as the time of the last position update.
     */
    @Override
    public void setLongitude(double longitude) {
        intervalTime = System.currentTimeMillis();
        this.longitude = longitude;
    }
    /**
     * The address is also stored on the application and passed to the clock view through
     * setClockViewAddress.
     */
    @Override
    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
        app.setAddress(addrStr);
        setClockViewAddress(addrStr);
    }

    Handler setWidthHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String address = (String) msg.obj;
            super.handleMessage(msg);
        }
    };
    @Override
    public void setAdress(String address) {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = address;
        setWidthHandler.sendMessage(msg);
    }
    @Override
    public void setClockViewAddress(String address) {
        setAdress(address);
    }

    /**
     * Does nothing without a listener. Otherwise setMapLoc puts the listener in map-location mode
     * and records the start time in startLocTime.
     */
    public void startPosition() {
        if(listener != null){
            setMapLoc();
        }
    }

    public void setMapLoc(){
        if(listener != null){
            listener.setIsMapLoc(true);
        }
        startLocTime = System.currentTimeMillis();
    }

    private long startLocTime = 0;
    private final long OUTOFTIME2LOC = 6500;

    /**
     * Like clearLocationData, and also clears the application's address. onCreate calls it so that
     * no address from an earlier session is shown.
     */
    private void clearLocation(){
        addrStr = null;
        radius = 0f;
        longitude = 0d;
        latitude = 0d;
        app.setAddress(null);
    }

    /**
     * Only the attendance-management section is searched, so types 56 and 57 placed in another
     * section do not start positioning on resume.
     */
    private boolean isHasCheckInOrOut(){
        int size = attmanageList.size();
        for(int i=0;i<size;i++){
            if(attmanageList.get(i).getType() == 56
                    || attmanageList.get(i).getType() == 57){
                return true;
            }
        }
        return false;
    }
    /**
     * Stops any vibration, and stops positioning when onResume set isNeedStopPosition, before the
     * base class pauses.
     */
    @Override
    protected void onPause() {
        vibrator.cancel();
        if(isNeedStopPosition){
            stopPosition();
        }
        super.onPause();
    }

    /**
     * Reads the properties config and overrides only the keys it contains. Boolean.valueOf is true
     * only for "true" in any letter case, so "TRUE" turns the sound on and "yes" or "1" turn it
     * off. A null app is first replaced by the CAMApp instance.
     */
    private void setCheckSoundVibrator(){
        PropertiesConfig config2 = new PropertiesConfig();
        Properties properties = config2.loadConfig(this);
        if(app == null){
            app = CAMApp.getInstance();
        }
        if(properties.containsKey("check_sound")){
            app.setChecksound(Boolean.valueOf(properties.getProperty("check_sound")));
        }
        if(properties.containsKey("check_vibrator")){
            app.setCheckvibrator(Boolean.valueOf(properties.getProperty("check_vibrator")));
        }
    }
}
