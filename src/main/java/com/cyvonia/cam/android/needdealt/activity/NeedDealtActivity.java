package com.cyvonia.cam.android.needdealt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyvonia.cam.android.application.fragment.ApplyAuditListFragment;
import com.cyvonia.cam.android.application.fragment.AuditOvertimeFragment;
import com.cyvonia.cam.android.application.fragment.OvertimeCheckAffiramFragment;
import com.cyvonia.cam.android.business.view.AuditBusinessFragment;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meeting.fragment.AuditMeetingListFragment;
import com.cyvonia.cam.android.meeting.fragment.MeetListFragment;
import com.cyvonia.cam.android.meeting.task.RequestMeetsList;
import com.cyvonia.cam.android.needdealt.bean.ExternalTodoType;
import com.cyvonia.cam.android.needdealt.bean.NeedDealtBean;
import com.cyvonia.cam.android.needdealt.bean.NvwaTodoType;
import com.cyvonia.cam.android.needdealt.bean.PhoneApprovalTodoType;
import com.cyvonia.cam.android.needdealt.fragment.AllListFragment;
import com.cyvonia.cam.android.needdealt.fragment.AttAuditFragment;
import com.cyvonia.cam.android.needdealt.fragment.AttendanceChatFragment;
import com.cyvonia.cam.android.needdealt.fragment.BaoXiaoAuditFragment;
import com.cyvonia.cam.android.needdealt.fragment.CustomerAuditFragment;
import com.cyvonia.cam.android.needdealt.fragment.ExternalTodoListFragment;
import com.cyvonia.cam.android.needdealt.fragment.MissionListFragment;
import com.cyvonia.cam.android.needdealt.fragment.PhoneApprovalFragment;
import com.cyvonia.cam.android.needdealt.fragment.ProjectAuditFragment;
import com.cyvonia.cam.android.needdealt.fragment.RuleChangeFragment;
import com.cyvonia.cam.android.needdealt.fragment.WifiPickFragment;
import com.cyvonia.cam.android.needdealt.task.GetNeedDealtListTask;
import com.cyvonia.cam.android.needdealt.utils.JSONUtils;
import com.cyvonia.cam.android.needdealt.utils.NeedDealUtil;
import com.cyvonia.cam.android.newmission.task.NewMissionListTask;
import com.cyvonia.cam.android.nvwa.fragment.NvwaTodoFragment;
import com.cyvonia.cam.android.patchcheck.fragment.AuditPatchCheckFragment;
import com.cyvonia.cam.android.patchclock.fragment.AuditPatchClockFragment;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.fragment.AuditFaceFragment;
import com.cyvonia.cam.android.phone.leave.audit.AuditLeaveFragment;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.view.LocPickListFragment;
import com.cyvonia.cam.android.phonenumber.fragment.PhoneAuditFragment;
import com.cyvonia.cam.android.project.view.ProjectCheckAffiramFragment;
import com.cyvonia.cam.android.project.view.ProjectFillCheckAuditFragment;
import com.cyvonia.cam.android.schedulemanager.fragment.ScheduleAuditPageFragment;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待办事项
 */
public class NeedDealtActivity extends BaseWatcherFragmentActivity {

    /**
     * Cached application singleton; it supplies the layout proportions in onCreate and app.cd,
     * which startPosition checks before starting location.
     */
    private CAMApp app;
    private LayoutInflater inflater;
    private RelativeLayout titeLay, backLay;
    /**
     * Public so fragments can drive the shared bottom action bar; AuditFaceFragment receives it
     * with btnTv0..btnTv3 through initBottomView, and page switches and batch removals hide it
     * again.
     */
    public LinearLayout bottomLay;
    public LinearLayout buttonsLayout;
    /**
     * Bar for external to-do actions; setEBLayoutVisibility always toggles it together with
     * scrollViewLine, and it is hidden on every page change and after an EXTERNAL_CODE result.
     */
    private RelativeLayout externalBtnLayout;
    private View scrollViewLine;
    public TextView btnTv0, btnTv1, btnTv2, btnTv3;// 底部四个按钮
    private ImageView backImg;
    private TextView backTv, titleTv;
    /**
     * Screen proportions taken from CAMApp; initView and initParams size the title bar, back icon,
     * bottom bars and empty-page image from its fields.
     */
    public LayoutProportion lp;
    /**
     * Label passed in the "back" intent extra; initView shows it on the back button and falls back
     * to a fixed label when it is empty.
     */
    private String backStr;
    /**
     * Only stored here through the public getter and setter, so whatever another component sets is
     * kept until the activity ends.
     */
    private ArrayList<Map<String, Object>> attTypeList;// 请假类型集合

    /**
     * Fixed first tab; updateFragments creates a new instance on every rebuild. UpdateReceiver
     * returns early while it is still null, that is, before the first non-empty pager build.
     */
    private AllListFragment allFragment;
    /**
     * Each per-function field holds the instance built for that function by the latest
     * updateFragments or setFragment call. removeFragsByTrans and removeUpdateFrags locate a tab
     * by passing the field to fragments.indexOf, so a field left over from an earlier build that
     * is no longer in the list yields -1 and removes nothing.
     */
    private ProjectAuditFragment unAuditprojectFragment;
    private CustomerAuditFragment customerAuditFragment;
    private AttAuditFragment attAuditFragment;
    private AuditLeaveFragment unAuditLeaveFragment;
    private AuditOvertimeFragment unAuditOvertimeFragment;
    private AuditBusinessFragment unAuditBusinessFragment;
    private WifiPickFragment wifiPickFragment;
    private AuditPatchCheckFragment unAuditPatchCheckFragment;
    private AuditPatchClockFragment unAuditPatchClockFragment;
    private ApplyAuditListFragment unAuditApplyListFragment;
    private AuditFaceFragment auditFaceFragment;
    private PhoneAuditFragment phoneAuditFragment;
    private LocPickListFragment locPickListFragment;
    private MeetListFragment meetListFragment;
    private MissionListFragment missionListFragment;// 任务
    private ScheduleAuditPageFragment shiftAuditFragment;// 换班
    private ProjectFillCheckAuditFragment projectFillCheckAuditFragment;// 项目填单审核
    private ProjectCheckAffiramFragment projCheckAffiramFragment;// 项目填单确认
    private AuditMeetingListFragment mrAuditFragment;// 会议室待办
    private OvertimeCheckAffiramFragment overtimeCheckAffiramFragment;// 加班待确认
    private BaoXiaoAuditFragment bxAuditFragment;// 报销审核
    private RuleChangeFragment ruleChangeFragment;// 规则调整
    private AttendanceChatFragment attendanceChatFragment;// 考勤沟通

    /**
     * Created in initLoc and shared by startPosition, stopPosition and updateFragments.
     */
    private LocationClient position = null;
    private LocationClientOption option = null;
    /**
     * Static, so the last fix outlives this activity instance and is readable through getLocation
     * from other classes; null until the first fix arrives.
     */
    public static BDLocation mLocation;
    private MyLocationListenner listener = new MyLocationListenner();

    /**
     * Listener registered on the client in initLoc; it only stores each delivered fix into the
     * static field and does nothing else with it.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation mLocation) {
            NeedDealtActivity.mLocation = mLocation;
        }

    }

    /**
     * Beans in display order, excluding the all tab. removeFragments rebuilds tabs from the beans
     * whose function list is non-empty, so this list must match the tabs currently shown.
     */
    private ArrayList<NeedDealtBean> mList;
    /**
     * 头部，可以横向滑动的item
     */
    private TabPageIndicator indicator;
    /**
     * 主体部分
     */
    private ViewPager pager;
    /**
     * Replaced by a new instance in initFragmentAdapter whenever setMList or delFragment rebuild
     * the tabs.
     */
    private CustomFragmentAdapter fragmentPagerAdapter;

    /**
     * Tab labels in the same order as fragments; index 0 is the all tab's name from
     * NeedDealUtil.getFunctionName(0).
     */
    private ArrayList<String> title = new ArrayList<String>();

    /**
     * baffleLayout is the loading overlay inflated in initView. Whenever bodyLay is rebuilt for
     * the empty page, noneLay is added first and baffleLayout second, so the overlay is drawn on
     * top of the empty page.
     */
    private RelativeLayout bodyLay, baffleLayout;
    private RelativeLayout noneLay;// 此为空白页,没有待办
    private ImageView noneImg;

    /**
     * Pages read live by CustomFragmentAdapter; index 0 is always the all tab and instantiateItem
     * writes back the instance actually attached.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Set by the page listener and re-read from the pager in delFragment; onActivityResult uses it
     * as the funcIndexMap key and as the index into fragments.
     */
    private int curentPageIndex;

    /**
     * Both receivers are registered once in onCreate (the null checks prevent a second
     * registration) and unregistered in onDestroy.
     */
    private UpdateReceiver receiver;
    private UpdaMissionPicRecevier picreceiver;

    /**
     * 外部待办的请求码
     */
    public static final int EXTERNAL_CODE = 1001;

    /**
     * Tab index to function code. For beans with leave (2) and meeting (11) items, updateFragments
     * produces {0:0, 1:2, 2:11}; removeFragments rewrites the entries from the removed index
     * onward and deletes the last key.
     */
    private HashMap<Integer, Integer> funcIndexMap = new HashMap<Integer, Integer>();
    /**
     * Several tabs can share code 9797, so external tabs are found by typeId; the entry carries
     * the tab title for removeTitle and the fragment for removal. A second bean with the same
     * typeId replaces the earlier entry.
     */
    private HashMap<String, ExternalTodoType> externalTodoFragmentMap = new HashMap<String, ExternalTodoType>();
    /**
     * Same lookup by typeId for phone-approval tabs (code 19), which also share one function code.
     */
    private HashMap<String, PhoneApprovalTodoType> phoneApprovalTodoFragmentMap = new HashMap<String, PhoneApprovalTodoType>();
    /**
     * Same lookup by typeId for nvwa tabs (code 26).
     */
    private HashMap<String, NvwaTodoType> nvwaTodoFragmentMap = new HashMap<String, NvwaTodoType>();

    /**
     * True only while the built tab set contains a location tab; onResume and updateFragments use
     * it to decide whether to start the location client.
     */
    private boolean isNeedLoc = false;// 定位设备是否需要定位

    /**
     * 待办列表请求返回后的回调
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The Handler is built when the activity is constructed, so this callback runs on the
            // main looper and every branch may touch views directly.
            switch (msg.what) {
                case 0:// 接口成功返回
                    Bundle data = msg.getData();
                    Object object = msg.obj;

                    // The task's list, passed through JSONUtils.getOrderList, replaces mList
                    // outright, so meeting or mission beans merged during an earlier load are
                    // dropped here and merged again by handleMeets and handleMission.
                    mList = JSONUtils.getOrderList((ArrayList<NeedDealtBean>) object);

                    // The meetings are merged in first (handleMeets), then the missions when they
                    // are enabled; the loading overlay stays visible until the pager is built.
                    requestMeetUpdate();
                    break;
                // On failure mList keeps its previous value, which is null on the first load. The
                // meeting merge is skipped on this path; missions are still merged when enabled,
                // and initPager with a null or empty list shows the empty page.
                case 2:// 失败
                    if (CAMApp.isMissionOpen) {
                        requestMissionUpdate();
                    } else {
                        initPager(mList);
                        baffleLayout.setVisibility(View.GONE);
                    }
                    // The error text travels in msg.obj, is cast to String, and is passed on only
                    // when the task supplied one.
                    if (msg.obj != null) {
                        com.cyvonia.cam.android.phone.util.T.showShort(CAMApp.getInstance(), (String)msg.obj);
                    }
                    break;
                // Only the overlay is hidden here; neither the pager nor the empty page is built,
                // so the body keeps its current content.
                case 4://无网
                    baffleLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Codes 0 and 101 both lead to handleMeets, which reads meetings from the local database
     * rather than from the message. Any other what value ends the load chain here, leaving the
     * overlay shown and no pager built.
     */
    private Handler changedMeetListHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 成功返回
                    handleMeets();
                    break;
                case 101:
                    handleMeets();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Codes 0 and 1 both lead to handleMission, which reads the shared CAMApp.missionList rather
     * than the message; any other code stops the chain before initPager runs.
     */
    private Handler changedMissionListHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 成功返回
                    handleMission();
                    break;
                case 1:
                    handleMission();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Order matters: backStr and inflater must exist before initView, which uses both; initParams
     * resizes views that initView found. initLoc must create the client before requestData,
     * because the reply path reaches updateFragments, which starts or stops it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the system bar is set up before the layout is inflated.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_dealt);

        app = CAMApp.getInstance();
        lp = app.getProportion();

        backStr = getIntent().getStringExtra("back");
        inflater = LayoutInflater.from(this);

        initView();
        // Only creates the adapter; it is attached to a pager once initPager inflates one after
        // the reply.
        initFragmentAdapter();//(暂时没有数据)
        initParams();

        initLoc();
        initEvent();

        requestData();
        // Both broadcast receivers are registered after the request has been sent; UpdateReceiver
        // ignores broadcasts until allFragment exists.
        registerUploadBroad();
        registerMissionUploadBroad();
    }

    /**
     * Configures repeated GPS-enabled fixes every 4000 ms in the "bd09ll" coordinate type; the
     * client is only configured here and is started later by startPosition.
     */
    private void initLoc() {
        option = new LocationClientOption();
        option.setOpenGps(true);// 打开GPS
        option.setTimeOut(20);
        option.setCoorType("bd09ll");
        option.setScanSpan(4000);// 设置发起定位请求的间隔时间为4000ms

        try {
            // setAgreePrivacy is called before the client is constructed; both calls share one try
            // block, and the client is built on the application context instead of the activity.
            LocationClient.setAgreePrivacy(true);
            position = new LocationClient(CAMApp.getInstance());// 声明LocationClient类
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is attached once; every later start/stop cycle delivers fixes to the same
        // listener and so into the static mLocation.
        position.registerLocationListener(listener);
        position.setLocOption(option);

    }

    /**
     * Listens for "upload_todo_list_filter", the broadcast that reports handled to-do items.
     */
    private void registerUploadBroad() {
        IntentFilter filter = new IntentFilter("upload_todo_list_filter");
        if (receiver == null) {
            receiver = new UpdateReceiver();
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Listens for "mission_pic_upload_intent_filter"; the null check keeps it to a single
     * registration.
     */
    private void registerMissionUploadBroad() {
        IntentFilter filter = new IntentFilter("mission_pic_upload_intent_filter");
        if (picreceiver == null) {
            picreceiver = new UpdaMissionPicRecevier();
            registerReceiver(picreceiver, filter);
        }
    }

    /**
     * Public accessors used by other components; this class only holds the value.
     */
    public ArrayList<Map<String, Object>> getAttTypeList() {
        return attTypeList;
    }

    public void setAttTypeList(ArrayList<Map<String, Object>> attTypeList) {
        this.attTypeList = attTypeList;
    }

    /**
     * 请求网络数据
     */
    private void requestData() {
        // The overlay stays visible until one of the handlers builds the pager or the empty page;
        // the failure and no-network branches hide it as well.
        baffleLayout.setVisibility(View.VISIBLE);

        HttpPost method = new HttpPost(
                CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.Todo));

        JSONObject json = new JSONObject();
        try {
            // Function 0 is the same code the all tab receives in funcIndexMap, and the request
            // asks with it for the whole list.
            json.put("function", 0);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        StringEntity entity = null;
        try {
            // The body is JSON encoded as UTF-8; "utf-8" is always supported, so the catch is not
            // reached in practice.
            entity = new StringEntity(json.toString(), "utf-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        method.setEntity(entity);

        // network request
        GetNeedDealtListTask task = new GetNeedDealtListTask(this, mHandler, null);
        HttpJson hj = new HttpJson(method);
        // Runs on the shared unlimited pool, and the result comes back through mHandler: 0 for
        // success, 2 for failure, 4 for no network.
        task.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),hj);
    }

    /**
     * Passes the meeting version stored for the current tenant along with changedMeetListHandler,
     * which receives the outcome and continues the chain with handleMeets.
     */
    private void requestMeetUpdate() {
        long lastUpdateVersion = CAMApp.getInstance()
                .getSpMeetVersionUtil(CAMApp.getInstance().getTenant()).getVersion();
        RequestMeetsList.post(this, lastUpdateVersion, changedMeetListHandler);
    }

    /**
     * The result returns to changedMissionListHandler, which continues with handleMission; that
     * handler reads CAMApp.missionList instead of the message.
     */
    private void requestMissionUpdate() {
        NewMissionListTask task = new NewMissionListTask(this, changedMissionListHandler, null);
        task.exe();
    }

    /**
     * Merges the tenant's not-started meetings into mList as function 11. Example: mList [2, 11]
     * with three meetings replaces the function list of the 11 bean; mList [2] becomes [2, 11].
     * With no meetings mList is left untouched, so an existing 11 bean keeps its earlier list.
     */
    private void handleMeets() {
        ArrayList<MeetingBean> noStartMeetings =
                CAMApp.getInstance().getMeetingDbHelper(CAMApp.getInstance().getTenant())
                        .getMeetingsNoStart();

        // A null or empty result skips the merge, but the chain still continues to missions or
        // initPager below.
        if (noStartMeetings != null && noStartMeetings.size() > 0) {

            boolean isMeetExits = false;// 是否已经有会议
            if (mList == null) {
                mList = new ArrayList<NeedDealtBean>();
            }
            if (mList.size() > 0) {// 有待办项
                // Scans from the end and stops at the first bean with function 11, so only one
                // meeting bean is updated even if the list held more than one.
                for (int i = mList.size() - 1; i >= 0; i--) {

                    NeedDealtBean bean = mList.get(i);

                    if (bean == null) {
                        continue;
                    } else {// 待办项不为空
                        if (11 == bean.getFunction()) {// 已经有会议了,刷新
                            bean.setFunctionList(noStartMeetings);
                            isMeetExits = true;
                            break;
                        }
                    }
                }
            }
            // A new meeting bean is appended at the end, so its tab comes after every
            // server-supplied category.
            if (!isMeetExits) {// 没有会议,直接添加

                NeedDealtBean meetingBean = new NeedDealtBean();
                meetingBean.setFunction(11);
                meetingBean.setFunctionList(noStartMeetings);

                mList.add(meetingBean);
            }
        }

        // The mission merge, when enabled, ends the chain itself; otherwise the pager is built
        // here and the overlay hidden.
        if (CAMApp.isMissionOpen) {
            requestMissionUpdate();
        } else {
            initPager(mList);
            baffleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Merges CAMApp.missionList into mList as function 12, using the same
     * search-from-the-end-then-append pattern as handleMeets, and always finishes the load chain
     * by building the pager and hiding the overlay.
     */
    private void handleMission() {
        // An empty or null mission list skips the merge; initPager still runs, and with mList
        // still null it shows the empty page.
        if (CAMApp.missionList != null && CAMApp.missionList.size() > 0) {
            boolean isMeetExits = false;// 是否已经有任务
            if (mList == null) {
                mList = new ArrayList<NeedDealtBean>();
            }
            if (mList.size() > 0) {// 有待办项
                for (int i = mList.size() - 1; i >= 0; i--) {

                    NeedDealtBean bean = mList.get(i);

                    if (bean == null) {
                        continue;
                    } else {// 待办项不为空
                        if (12 == bean.getFunction()) {// 已经有任务了,刷新
                            bean.setFunctionList(CAMApp.missionList);
                            isMeetExits = true;
                            break;
                        }
                    }
                }
            }
            if (!isMeetExits) {// 没有任务,直接添加

                NeedDealtBean meetingBean = new NeedDealtBean();
                meetingBean.setFunction(12);
                meetingBean.setFunctionList(CAMApp.missionList);

                mList.add(meetingBean);
            }
        }
        // Final step of every successful load chain that includes missions.
        initPager(mList);
        baffleLayout.setVisibility(View.GONE);
    }

    /**
     * Location is restarted on return only when the current tab set includes a location tab.
     */
    protected void onResume() {
        if (isNeedLoc) {
            startPosition();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops location on every pause, whether or not it was started.
        stopPosition();
        super.onPause();
    }

    /**
     * Public so other components can start location too; it requires app.cd.isConnected() to
     * return true and a constructed client, and otherwise does nothing.
     */
    public void startPosition() {
        if (app.cd.isConnected() && position != null) {

            position.start();
        }
    }

    /**
     * Called from onPause and from updateFragments whenever no location tab is built.
     */
    private void stopPosition() {
        position.stop();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results change nothing, for both request codes.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case EXTERNAL_CODE://外部待办的回调
                // After an external to-do screen returns OK, selection of code 9797 is cleared in
                // the all tab, the external action bar is hidden, and every external tab clears
                // its own selection.
                allFragment.setSelect(9797,
                        false, false);
                setEBLayoutVisibility(View.GONE);
                if (externalTodoFragmentMap != null) {
                    for (Map.Entry<String, ExternalTodoType> item : externalTodoFragmentMap
                            .entrySet()) {
                        ExternalTodoType todoType = item.getValue();
                        if (todoType != null) {
                            ExternalTodoListFragment frgament = todoType.externalTodoTypeFrgament;
                            if (frgament != null) {
                                frgament.clearSelect();
                            }
                        }
                    }
                }
                break;

            case 201:
                // Request code 201 returns the handled item: type 1 means remove it by id, type 2
                // means refresh; function picks which tab kind is affected, and missing extras
                // default to 0 and null.
                int type = data.getIntExtra("type", 0);
                int function = data.getIntExtra("function", 0);
                String id = data.getStringExtra("id");
                // Unboxing throws if curentPageIndex has no entry. Entries are written by
                // updateFragments and removeFragments.
                int pageFuction = funcIndexMap.get(curentPageIndex);
                // Only the tab currently on screen is checked: if the user sits on tab 3 and
                // funcIndexMap maps 3 to 19, fragments.get(3) is cast to PhoneApprovalFragment; a
                // matching tab that is not current keeps the item.
                if (type == 1) {
                    // The all tab is always updated first, whichever tab is current.
                    allFragment.removeCustomform(id);
                    switch (function) {
                        case 9797:// 外部待办
                            if (pageFuction == 9797) {
                                ExternalTodoListFragment frgament = (ExternalTodoListFragment) fragments
                                        .get(curentPageIndex);
                                frgament.removeById(id);
                            }
                            break;
                        case 19:// 手机审批
                            if (pageFuction == 19) {
                                PhoneApprovalFragment phoneApprovalFragment = (PhoneApprovalFragment) fragments
                                        .get(curentPageIndex);
                                phoneApprovalFragment.removeById(id);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (type == 2) {
                    // Refresh path: the all tab reloads, and the current tab reloads only if it
                    // shows the same function.
                    allFragment.refresh();
                    switch (function) {
                        case 9797:// 外部待办
                            if (pageFuction == 9797) {
                                ExternalTodoListFragment frgament = (ExternalTodoListFragment) fragments
                                        .get(curentPageIndex);
                                frgament.refresh();
                            }
                            break;
                        case 19:// 手机审批
                            if (pageFuction == 19) {
                                PhoneApprovalFragment phoneApprovalFragment = (PhoneApprovalFragment) fragments
                                        .get(curentPageIndex);
                                phoneApprovalFragment.refresh();
                            }
                            break;
                        default:
                            break;
                    }
                }

                break;

        }
    }

    /**
     * Static accessor for the last fix; returns null until the listener has received one.
     */
    public static BDLocation getLocation() {
        return mLocation;
    }


    /**
     * Public entry point for the all tab only: it forwards the id for six function codes and
     * ignores the boolean results, so unlike UpdateReceiver it never removes a tab. Other codes
     * are ignored.
     */
    public void Update(String id, int function) {

        switch (function) {
            case 2:// 请假
                allFragment.updateLeave(id, function);
                break;
            case 3:// 加班
                allFragment.updateAOvertime(id, function);
                break;
            case 4:// 因公外出
                allFragment.updateBusiness(id, function);
                break;
            case 7:
                allFragment.updateApply(id, function);// 申请
                break;
            case 11:// 会议
                allFragment.updateMeet(id, function);
                break;
            case 10:// 位置
                allFragment.updateLoc(id, function);
                break;
            default:
                break;
        }
    }

    public void onDestroy() {
        // Each receiver is unregistered only if it was created; any exception from unregistering
        // is swallowed so super.onDestroy always runs.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }

            if (picreceiver != null) {
                unregisterReceiver(picreceiver);
            }
        } catch (Throwable t) {
        }

        super.onDestroy();
    }

    /**
     * 数据填充
     */
    private void initPager(ArrayList<NeedDealtBean> list) {
        // A non-empty list builds the pager; a null or empty list shows the empty page.
        if (list != null && list.size() > 0) {
            noneLay.setVisibility(View.GONE);
            // A fresh tab_and_pager layout is inflated and added to bodyLay on every call, and
            // pager and indicator are re-read from it.
            RelativeLayout pagerLayout = (RelativeLayout) inflater.inflate(R.layout.tab_and_pager,
                    null);
            bodyLay.addView(pagerLayout);
            pager = (ViewPager) pagerLayout.findViewById(R.id.need_dealt_pager);
            // mList is reassigned before updateFragments, because removeFragments later rebuilds
            // tabs from mList and must see the same beans the tabs were built from.
            mList = null;
            mList = list;
            // fragments and title are filled before the adapter is attached, so the adapter's
            // first getCount and getPageTitle calls see the new tab set.
            updateFragments(mList);

            indicator = (TabPageIndicator) pagerLayout.findViewById(R.id.need_dealt_indicator);
            // The one adapter created in onCreate is reused here; setMList and delFragment replace
            // it with a new one.
            pager.setAdapter(fragmentPagerAdapter);
            fragmentPagerAdapter.notifyDataSetChanged();
            indicator.setHasSubTitle(true);
            // setHasSubTitle is set before the indicator is bound to the pager, and the page
            // listener is installed through the indicator, which feeds curentPageIndex.
            indicator.setViewPager(pager);
            indicator.setOnPageChangeListener(new NeedDealtOnPageChangeListener());
        } else {
            // Empty result: location is not needed, the body is cleared, and noneLay and then
            // baffleLayout are re-added so the hidden overlay can cover the empty page on the next
            // request.
            if (noneLay != null) {
                isNeedLoc = false;
                try {
                    bodyLay.removeAllViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bodyLay.addView(noneLay);
                bodyLay.addView(baffleLayout);
                baffleLayout.setVisibility(View.GONE);
                noneLay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 根据待办列表重建各个分页
     */
    private void updateFragments(ArrayList<NeedDealtBean> list) {
        fragments.clear();
        title.clear();
        int index = 0;
        // The all tab's title and its funcIndexMap entry 0 → 0 are written before any bean is
        // examined.
        title.add(NeedDealUtil.getFunctionName(0));
        allFragment = new AllListFragment();
        // The all tab receives this activity through setContext and type 0 in its arguments.
        allFragment.setContext(this);
        Bundle allBundle = new Bundle();
        allBundle.putInt("type", 0);
        allFragment.setArguments(allBundle);
        fragments.add(allFragment);

        // index counts the tabs added so far and is the funcIndexMap key; it advances exactly once
        // per added fragment.
        if (funcIndexMap != null) {
            funcIndexMap.put(index, 0);
            index++;
        }

        // Reset before the loop so it ends true only when the case for code 10 is reached in this
        // pass.
        isNeedLoc = false;
        for (NeedDealtBean bean : list) {

            // Categories with no items get no tab, even when the server listed them.
            if (bean.getFunctionList() == null || bean.getFunctionList().size() < 1) {
                continue;
            }

            switch (bean.getFunction()) {
                case 1:// 考勤审核
                    title.add(NeedDealUtil.getFunctionName(1));
                    attAuditFragment = new AttAuditFragment();
                    Bundle attBundle = new Bundle();
                    attBundle.putInt("type", 0);
                    attBundle.putBoolean("is_request_badge", true);
                    attAuditFragment.setArguments(attBundle);
                    fragments.add(attAuditFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 1);
                        index++;
                    }

                    break;
                case 2:// 请假
                    title.add(NeedDealUtil.getFunctionName(2));
                    unAuditLeaveFragment = new AuditLeaveFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 0);
                    bundle.putBoolean("is_request_badge", true);
                    bundle.putBoolean("extra_request_all", true);
                    unAuditLeaveFragment.setArguments(bundle);
                    fragments.add(unAuditLeaveFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 2);
                        index++;
                    }

                    break;
                case 3:// 加班
                    title.add(NeedDealUtil.getFunctionName(3));
                    unAuditOvertimeFragment = new AuditOvertimeFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("type", 0);
                    bundle2.putBoolean("is_request_badge", true);
                    bundle2.putBoolean("extra_request_all", true);
                    unAuditOvertimeFragment.setArguments(bundle2);
                    fragments.add(unAuditOvertimeFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 3);
                        index++;
                    }
                    break;
                case 4:// 因公外出
                    title.add(NeedDealUtil.getFunctionName(4));
                    unAuditBusinessFragment = new AuditBusinessFragment();
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("type", 0);
                    bundle3.putBoolean("is_request_badge", true);
                    bundle3.putBoolean("extra_request_all", true);
                    unAuditBusinessFragment.setArguments(bundle3);
                    fragments.add(unAuditBusinessFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 4);
                        index++;
                    }
                    break;
                case 5:// 补打卡
                    title.add(NeedDealUtil.getFunctionName(5));
                    unAuditPatchCheckFragment = new AuditPatchCheckFragment();
                    Bundle bundle4 = new Bundle();
                    bundle4.putInt("type", 0);
                    bundle4.putBoolean("is_request_badge", true);
                    bundle4.putBoolean("extra_request_all", true);
                    unAuditPatchCheckFragment.setArguments(bundle4);
                    fragments.add(unAuditPatchCheckFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 5);
                        index++;
                    }
                    break;
                case 6:// 人脸审核
                    // This fragment alone receives the activity's shared bottom bar and its four
                    // buttons through initBottomView.
                    auditFaceFragment = new AuditFaceFragment();
                    title.add(NeedDealUtil.getFunctionName(6));
                    Bundle bundle5 = new Bundle();
                    bundle5.putInt("type", 0);
                    bundle5.putBoolean("is_request_badge", true);
                    bundle5.putBoolean("extra_request_all", true);
                    auditFaceFragment.setArguments(bundle5);
                    fragments.add(auditFaceFragment);
                    auditFaceFragment.initBottomView(bottomLay, btnTv0, btnTv1, btnTv2, btnTv3);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 6);
                        index++;
                    }
                    break;
                case 7:// 申请
                    title.add(NeedDealUtil.getFunctionName(7));
                    unAuditApplyListFragment = new ApplyAuditListFragment();
                    Bundle bundle6 = new Bundle();
                    bundle6.putInt("type", 0);
                    bundle6.putBoolean("is_request_badge", true);
                    bundle6.putBoolean("extra_request_all", true);
                    unAuditApplyListFragment.setArguments(bundle6);
                    fragments.add(unAuditApplyListFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 7);
                        index++;
                    }
                    break;
                case 8:// 手机认证申请
                    title.add(NeedDealUtil.getFunctionName(8));
                    phoneAuditFragment = new PhoneAuditFragment();
                    Bundle bundle7 = new Bundle();
                    bundle7.putInt("type", 0);
                    bundle7.putBoolean("is_request_badge", true);
                    bundle7.putBoolean("extra_request_all", true);
                    phoneAuditFragment.setArguments(bundle7);
                    fragments.add(phoneAuditFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 8);
                        index++;
                    }
                    break;
                case 9:// 项目审核
                    title.add(NeedDealUtil.getFunctionName(9));
                    unAuditprojectFragment = new ProjectAuditFragment();
                    Bundle bundle8 = new Bundle();
                    // Project audit tabs get type 4 in their arguments, while most other tabs get
                    // 0; each fragment reads its own "type".
                    bundle8.putInt("type", 4);
                    bundle8.putBoolean("is_request_badge", true);
                    bundle8.putBoolean("extra_request_all", true);
                    unAuditprojectFragment.setArguments(bundle8);
                    fragments.add(unAuditprojectFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 9);
                        index++;
                    }
                    break;
                case 10:// 位置
                    // Reaching the location tab turns isNeedLoc on, so the client is started after
                    // the loop and again in onResume.
                    isNeedLoc = true;
                    title.add(NeedDealUtil.getFunctionName(10));
                    locPickListFragment = new LocPickListFragment();
                    Bundle bundle9 = new Bundle();
                    bundle9.putBoolean("is_request_badge", true);
                    bundle9.putBoolean("extra_request_all", true);
                    locPickListFragment.setArguments(bundle9);
                    fragments.add(locPickListFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 10);
                        index++;
                    }
                    break;
                case 11:// 会议
                    title.add(NeedDealUtil.getFunctionName(11));
                    meetListFragment = new MeetListFragment();
                    Bundle bundle10 = new Bundle();
                    bundle10.putInt("type", 0);
                    bundle10.putBoolean("extra_request_all", true);
                    meetListFragment.setArguments(bundle10);
                    fragments.add(meetListFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 11);
                        index++;
                    }
                    break;
                case 12:// 任务
                    title.add(NeedDealUtil.getFunctionName(12));
                    missionListFragment = new MissionListFragment();
                    Bundle missionBundle = new Bundle();
                    missionBundle.putInt("type", 0);
                    missionBundle.putBoolean("extra_request_all", true);
                    missionListFragment.setArguments(missionBundle);
                    fragments.add(missionListFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 12);
                        index++;
                    }
                    break;
                case 9797:// 外部待办
                    // External tabs take their title from the bean's typename rather than from
                    // getFunctionName, since many types share code 9797 and each gets its own tab.
                    title.add(bean.getTypename());
                    ExternalTodoListFragment externalTodoTypeFrgament = new ExternalTodoListFragment();
                    Bundle externalTodoTypeBundle = new Bundle();
                    // The fragment gets its typeid in its arguments, and the map entry keyed by
                    // typeId lets later removals find this exact tab and its title.
                    externalTodoTypeBundle.putString("typeid", bean.getTypeId());
                    externalTodoTypeFrgament.setArguments(externalTodoTypeBundle);
                    fragments.add(externalTodoTypeFrgament);

                    if (externalTodoFragmentMap != null) {
                        externalTodoFragmentMap.put(bean.getTypeId(), new ExternalTodoType(bean.getTypename(),
                                externalTodoTypeFrgament));
                    }

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 9797);
                        index++;
                    }
                    break;

                case 14:// WiFi
                    title.add(NeedDealUtil.getFunctionName(14));
                    wifiPickFragment = new WifiPickFragment();
                    Bundle wifiBundle = new Bundle();
                    wifiBundle.putBoolean("is_request_badge", true);
                    wifiBundle.putBoolean("extra_request_all", true);
                    wifiPickFragment.setArguments(wifiBundle);
                    fragments.add(wifiPickFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 14);
                        index++;
                    }
                    break;
                case 15:// 项目填单审核
                    title.add(NeedDealUtil.getFunctionName(15));
                    projectFillCheckAuditFragment = new ProjectFillCheckAuditFragment();
                    Bundle bundle14 = new Bundle();
                    bundle14.putInt("type", 1);
                    bundle14.putBoolean("is_request_badge", true);
                    bundle14.putBoolean("extra_request_all", true);
                    projectFillCheckAuditFragment.setArguments(bundle14);
                    fragments.add(projectFillCheckAuditFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 15);
                        index++;
                    }
                    break;
                case 16:// 项目填单确认
                    title.add(NeedDealUtil.getFunctionName(16));
                    projCheckAffiramFragment = new ProjectCheckAffiramFragment();
                    Bundle bundle15 = new Bundle();
                    bundle15.putInt("type", 4);
                    bundle15.putBoolean("is_request_badge", true);
                    bundle15.putBoolean("extra_request_all", true);
                    projCheckAffiramFragment.setArguments(bundle15);
                    fragments.add(projCheckAffiramFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 16);
                        index++;
                    }
                    break;
                case 17:// 补打卡
                    title.add(NeedDealUtil.getFunctionName(17));
                    unAuditPatchClockFragment = new AuditPatchClockFragment();
                    Bundle bundle16 = new Bundle();
                    bundle16.putInt("type", 0);
                    bundle16.putBoolean("is_request_badge", true);
                    bundle16.putBoolean("extra_request_all", true);
                    unAuditPatchClockFragment.setArguments(bundle16);
                    fragments.add(unAuditPatchClockFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 17);
                        index++;
                    }
                    break;
                case 18:// 换班
                    title.add(NeedDealUtil.getFunctionName(18));
                    shiftAuditFragment = new ScheduleAuditPageFragment();
                    Bundle shiftBundle = new Bundle();
                    shiftBundle.putInt("type", 0);
                    shiftBundle.putBoolean("is_todo", true);
                    shiftBundle.putBoolean("is_request_badge", true);
                    shiftBundle.putBoolean("extra_request_all", true);
                    shiftAuditFragment.setArguments(shiftBundle);
                    fragments.add(shiftAuditFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 18);
                        index++;
                    }
                    break;
                case 19:// 手机审批

                    // Phone-approval tabs follow the same per-type pattern as external tabs, with
                    // the title from the bean and lookup through phoneApprovalTodoFragmentMap.
                    title.add(bean.getTypename());
                    PhoneApprovalFragment frgament = new PhoneApprovalFragment();
                    Bundle phoneApprovalBundle = new Bundle();
                    phoneApprovalBundle.putString("typeid", bean.getTypeId());
                    frgament.setArguments(phoneApprovalBundle);
                    fragments.add(frgament);

                    if (phoneApprovalTodoFragmentMap != null) {
                        phoneApprovalTodoFragmentMap.put(bean.getTypeId(), new PhoneApprovalTodoType(bean.getTypename(),
                                frgament));
                    }

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 19);
                        index++;
                    }
                    break;

                case 20://会议室待办
                    title.add(NeedDealUtil.getFunctionName(20));
                    mrAuditFragment = new AuditMeetingListFragment();
                    Bundle auditmrBundle = new Bundle();
                    auditmrBundle.putInt("type", 1);
                    mrAuditFragment.setArguments(auditmrBundle);
                    fragments.add(mrAuditFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 20);
                        index++;
                    }

                    break;
                case 21://加班待确认
                    title.add(NeedDealUtil.getFunctionName(21));
                    overtimeCheckAffiramFragment = new OvertimeCheckAffiramFragment();
                    Bundle bundle_overtime = new Bundle();
                    bundle_overtime.putInt("type", 1);
                    bundle_overtime.putBoolean("is_request_badge", true);
                    bundle_overtime.putBoolean("extra_request_all", true);
                    overtimeCheckAffiramFragment.setArguments(bundle_overtime);
                    fragments.add(overtimeCheckAffiramFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 21);
                        index++;
                    }

                    break;
                case 22://往来待审
                    title.add(NeedDealUtil.getFunctionName(22));
                    customerAuditFragment = new CustomerAuditFragment();
                    Bundle customerBundle = new Bundle();
                    customerBundle.putBoolean("is_request_badge", true);
                    customerBundle.putBoolean("extra_request_all", true);
                    customerAuditFragment.setArguments(customerBundle);
                    fragments.add(customerAuditFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 22);
                        index++;
                    }
                    break;

                case 24://报销待审
                    title.add(NeedDealUtil.getFunctionName(24));
                    bxAuditFragment = new BaoXiaoAuditFragment();
                    Bundle bxBundle = new Bundle();
                    bxBundle.putInt("type", 0);
                    bxBundle.putBoolean("is_request_badge", true);
                    bxBundle.putBoolean("extra_request_all", true);
                    bxAuditFragment.setArguments(bxBundle);
                    fragments.add(bxAuditFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 24);
                        index++;
                    }
                    break;

                case 26:// nvwa待办
                    // Nvwa tabs are per type as well, registered in nvwaTodoFragmentMap under
                    // their typeId.
                    title.add(bean.getTypename());
                    NvwaTodoFragment nvwaTodoTypeFrgament = new NvwaTodoFragment();
                    Bundle NvwaTodoTypeBundle = new Bundle();
                    NvwaTodoTypeBundle.putString("typeid", bean.getTypeId());
                    nvwaTodoTypeFrgament.setArguments(NvwaTodoTypeBundle);
                    fragments.add(nvwaTodoTypeFrgament);

                    if (nvwaTodoFragmentMap != null) {
                        nvwaTodoFragmentMap.put(bean.getTypeId(), new NvwaTodoType(bean.getTypename(), nvwaTodoTypeFrgament));
                    }

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 26);
                        index++;
                    }

                    break;

                case 25://规则调整待审
                    title.add(NeedDealUtil.getFunctionName(25));

                    ruleChangeFragment = new RuleChangeFragment();
                    Bundle ruleChangeBundle = new Bundle();
                    ruleChangeBundle.putBoolean("is_request_badge", true);
                    ruleChangeBundle.putBoolean("extra_request_all", true);
                    ruleChangeFragment.setArguments(ruleChangeBundle);
                    fragments.add(ruleChangeFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 25);
                        index++;
                    }

                    break;

                case 27://考勤沟通
                    // The title comes from getFunctionName(bean.getFunction()), which for this
                    // branch equals getFunctionName(27).
                    title.add((NeedDealUtil.getFunctionName(bean.getFunction())));
                    attendanceChatFragment = new AttendanceChatFragment();
                    Bundle attendanceBundle = new Bundle();
                    attendanceBundle.putBoolean("is_request_badge", true);
                    attendanceBundle.putBoolean("extra_request_all", true);
                    attendanceChatFragment.setArguments(attendanceBundle);
                    fragments.add(attendanceChatFragment);

                    if (funcIndexMap != null) {
                        funcIndexMap.put(index, 27);
                        index ++;
                    }

                    break;


                // Unknown codes add no title, fragment or map entry, so positions stay aligned.
                default:
                    break;

            }
        }

        // Location follows the new tab set: it starts when a location tab was built and stops
        // otherwise.
        if (isNeedLoc) {
            startPosition();
        } else {
            stopPosition();
        }

    }

    /**
     * A new adapter on the support FragmentManager; callers must attach it with pager.setAdapter
     * afterwards.
     */
    private void initFragmentAdapter() {
        fragmentPagerAdapter = null;
        fragmentPagerAdapter = new CustomFragmentAdapter(getSupportFragmentManager());
    }

    /**
     * Reads fragments and title live instead of copying them, so every rebuild of those lists must
     * be followed by notifyDataSetChanged or a new adapter.
     */
    private class CustomFragmentAdapter extends FragmentStatePagerAdapter {

        public CustomFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance prepared by updateFragments or removeFragments; the state
            // adapter calls this only when it has no saved instance for the position.
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may hand back an instance restored from saved state instead of the
            // one from getItem; writing it back keeps fragments pointing at the instance actually
            // shown, which the indexOf lookups in removal depend on.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the lookup inside title when it is shorter than fragments; with
            // three titles, position 4 shows title 1.
            return title.get(position % title.size());
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged re-instantiates
            // all pages; this is needed because removal shifts later tabs to new positions.
            return POSITION_NONE;
        }

    }

    private void initEvent() {
        // 返回
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slide-out animation is applied right after finish so closing mirrors the
                // opening transition.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

    }

    /**
     * view的初始化
     */
    private void initView() {

        titeLay = (RelativeLayout) findViewById(R.id.need_dealt_title_layout);
        backLay = (RelativeLayout) findViewById(R.id.need_dealt_back_layout);
        bottomLay = (LinearLayout) findViewById(R.id.need_dealt_bottom_lay);
        externalBtnLayout = (RelativeLayout) findViewById(R.id.externalBtnLayout);
        buttonsLayout = (LinearLayout) findViewById(R.id.horizontalScrollView_ll);
        scrollViewLine = findViewById(R.id.scrollViewLine);
        btnTv0 = (TextView) findViewById(R.id.need_dealt_bottom_btntv0);
        btnTv1 = (TextView) findViewById(R.id.need_dealt_bottom_btntv1);
        btnTv2 = (TextView) findViewById(R.id.need_dealt_bottom_btntv2);
        btnTv3 = (TextView) findViewById(R.id.need_dealt_bottom_btntv3);
        backImg = (ImageView) findViewById(R.id.need_dealt_back_icon);
        backTv = (TextView) findViewById(R.id.need_dealt_back_text);
        titleTv = (TextView) findViewById(R.id.need_dealt_title);

        bodyLay = (RelativeLayout) findViewById(R.id.need_deal_body);
        noneLay = (RelativeLayout) findViewById(R.id.need_dealt_none_layout);

        noneImg = (ImageView) findViewById(R.id.none_img);

        // The empty-page image is a square 2.5 times the title height; titleH 100 gives 250 by
        // 250, with integer division truncating.
        Helper.setHeightAndWidth(noneImg, lp.titleH * 5 / 2, lp.titleH * 5 / 2);

        // The overlay is inflated without a parent and added to bodyLay hidden; requestData makes
        // it visible.
        baffleLayout = (RelativeLayout) inflater.inflate(R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) baffleLayout.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        bodyLay.addView(baffleLayout);
        baffleLayout.setVisibility(View.GONE);

        // StringUtil.isEmpty covers a missing "back" extra, so the fixed label is used whenever
        // the caller passed none.
        if (!StringUtil.isEmpty(backStr)) {
            backTv.setText(backStr);
        } else {
            backTv.setText("返回");
        }
        titleTv.setText("待办事项");

        noneLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty page retries: it hides itself and re-sends the request, which
                // shows the overlay again.
                noneLay.setVisibility(View.GONE);
                requestData();
            }
        });
    }

    private void initParams() {

        /**
         * 设置titleLayout控件的高度
         */
        ViewGroup.LayoutParams pamras2 = titeLay.getLayoutParams();
        // The params objects are changed in place before the first layout pass, so the new sizes
        // take effect without calling setLayoutParams.
        pamras2.height = lp.titleH;

        // 设置后退图标的宽高
        ViewGroup.LayoutParams params2 = backImg.getLayoutParams();
        params2.height = lp.title_backH;
        params2.width = lp.title_backW;

        ViewGroup.LayoutParams params = bottomLay.getLayoutParams();
        // Both bottom bars are 90% of bottomH with the fraction truncated; bottomH 125 gives 112.
        params.height = (int) (lp.bottomH * 0.9);

        ViewGroup.LayoutParams ebLayParams = externalBtnLayout.getLayoutParams();
        ebLayParams.height = (int) (lp.bottomH * 0.9);
    }

    /**
     * Public so fragments can show or hide the external action bar; the separator line always
     * follows the bar.
     */
    public void setEBLayoutVisibility(int visibility) {
        externalBtnLayout.setVisibility(visibility);
        scrollViewLine.setVisibility(visibility);
    }

    private class NeedDealtOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // The index is stored before anything else, since onActivityResult and delFragment
            // read it to find the visible tab.
            curentPageIndex = position;
            if (bottomLay != null) {
                // Any page change hides both action bars, because they belong to a selection made
                // on the page being left.
                bottomLay.setVisibility(View.GONE);
                setEBLayoutVisibility(View.GONE);
            }

            if (allFragment != null) {
                // Every built fragment that supports it clears its selection, not only the page
                // just left, so no stale batch selection survives a switch.
                allFragment.cleanOtherSelect(1, true);
            }
            if (attAuditFragment != null) {
                attAuditFragment.clearSelect();
            }
            if (unAuditprojectFragment != null) {
                unAuditprojectFragment.clearSelect();
            }
            if (auditFaceFragment != null) {
                auditFaceFragment.whenClearSelected();
            }
            if (phoneAuditFragment != null) {
                phoneAuditFragment.clearSelect();
            }
            if (projectFillCheckAuditFragment != null) {
                projectFillCheckAuditFragment.clearSelect();
            }
            if (projCheckAffiramFragment != null) {
                projCheckAffiramFragment.clearSelect();
            }
            if (overtimeCheckAffiramFragment != null) {
                overtimeCheckAffiramFragment.clearSelect();
            }
            if (unAuditPatchCheckFragment != null) {
                unAuditPatchCheckFragment.clearSelect();
            }
            // External tabs are reached through the map, since there can be several of them.
            if (externalTodoFragmentMap != null) {
                for (Map.Entry<String, ExternalTodoType> item : externalTodoFragmentMap
                        .entrySet()) {
                    ExternalTodoType todoType = item.getValue();
                    if (todoType != null) {
                        ExternalTodoListFragment frgament = todoType.externalTodoTypeFrgament;
                        if (frgament != null) {
                            frgament.clearSelect();
                        }
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    }

    /**
     * Returns the live list, not a copy, so callers that change it also change what
     * removeFragments rebuilds from.
     */
    public ArrayList<NeedDealtBean> getmList() {
        return mList;
    }

    public void setMList(ArrayList<NeedDealtBean> tempList) {
        // Public rebuild with a new list; it needs pager and indicator from an earlier non-empty
        // initPager, because only that path creates them.
        if (tempList != null && tempList.size() > 0) {
            noneLay.setVisibility(View.GONE);
            mList = null;
            mList = tempList;
            updateFragments(tempList);
            initFragmentAdapter();
            // A new adapter is attached instead of notifying the old one, so the pager drops all
            // page instances it was holding.
            pager.setAdapter(fragmentPagerAdapter);
            fragmentPagerAdapter.notifyDataSetChanged();
            indicator.setViewPager(pager);
            indicator.notifyDataSetChanged();
        } else {
            // The empty branch only shows noneLay and turns off isNeedLoc; the current pager is
            // left in the body.
            if (noneLay != null) {
                isNeedLoc = false;
                noneLay.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Removes one tab after its category becomes empty. The order matters: the old instances are
     * removed from the FragmentManager first, then fragments and funcIndexMap are rebuilt from the
     * removed position, then the title is dropped, and finally a new adapter is attached so no
     * cached pages survive. typeId identifies the tab for codes 9797, 19 and 26 and is ignored
     * otherwise.
     */
    public void delFragment(int function, String typeId) {

        removeFragsByTrans(function, typeId);// 先从内存里把fragmentAdapter添加的去除
        // 注意,mList是不包括AllListFragment的
        removeUpdateFrags(function, typeId);// 移除对应的fragment并重建其后的fragment
        removeTitle(function, typeId);

        // A fresh adapter ensures the state adapter has no saved state for the shifted positions.
        initFragmentAdapter();
        pager.setAdapter(fragmentPagerAdapter);
        fragmentPagerAdapter.notifyDataSetChanged();
        indicator.setViewPager(pager);
        indicator.notifyDataSetChanged();

        // When the user was on what is now the last position, the indicator is moved there
        // explicitly: with tabs all, A, B, C, viewing 2 and removing C leaves three tabs, so 2
        // equals size - 1 and setCurrentItem(2) runs.
        if (curentPageIndex == fragments.size() - 1
                || (curentPageIndex == 1 && fragments.size() == 1)) {
            indicator.setCurrentItem(fragments.size() - 1);
        }
        // Resynchronised from the pager because setAdapter and setCurrentItem may have moved the
        // current page.
        curentPageIndex = pager.getCurrentItem();

    }

    /**
     * 去除title
     */
    private void removeTitle(int function, String typeId) {
        // Finds the title to drop: for typed codes it reads the typename from the matching map by
        // typeId, and for other codes it compares with getFunctionName(function).
        if (title != null && title.size() > 0) {
            String typename = "";
            if (function == 9797) {

                if (!StringUtil.isEmpty(typeId)) {
                    if (externalTodoFragmentMap != null) {
                        ExternalTodoType externalTodoType = externalTodoFragmentMap.get(typeId);
                        if (externalTodoType != null) {
                            typename = externalTodoType.typenname;
                        }
                    }
                }
            } else if (function == 19) {
                if (!StringUtil.isEmpty(typeId)) {
                    if (phoneApprovalTodoFragmentMap != null) {
                        PhoneApprovalTodoType approvalTodoType = phoneApprovalTodoFragmentMap.get(typeId);
                        if (approvalTodoType != null) {
                            typename = approvalTodoType.typenname;
                        }
                    }
                }
            } else if (function == 26) {
                if (!StringUtil.isEmpty(typeId)) {
                    if (nvwaTodoFragmentMap != null) {
                        NvwaTodoType nvwatodoType = nvwaTodoFragmentMap.get(typeId);
                        if (nvwatodoType != null) {
                            typename = nvwatodoType.typenname;
                        }
                    }
                }
            }
            // Only the first matching title is removed.
            for (String item : title) {
                if (function == 9797 || function == 19
                        || function == 26) {
                    if (typename.equals(item)) {
                        // The break right after the removal ends the for-each before its iterator
                        // advances, which would otherwise throw ConcurrentModificationException.
                        title.remove(item);
                        // When the all tab reports no data, the whole body is swapped for the
                        // empty page, with the overlay re-added on top and hidden.
                        if (allFragment.isNodata()) {// 没数据
                            try {
                                bodyLay.removeAllViews();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bodyLay.addView(noneLay);
                            bodyLay.addView(baffleLayout);
                            baffleLayout.setVisibility(View.GONE);
                            noneLay.setVisibility(View.VISIBLE);
                        }
                        break;
                    }

                } else {

                    // Fixed-name categories are matched by their display name, so two tabs with
                    // the same name would make the first one match.
                    String functionName = NeedDealUtil.getFunctionName(function);
                    if (functionName.equals(item)) {
                        title.remove(item);
                        if (allFragment.isNodata()) {// 没数据
                            try {
                                bodyLay.removeAllViews();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bodyLay.addView(noneLay);
                            bodyLay.addView(baffleLayout);
                            baffleLayout.setVisibility(View.GONE);
                            noneLay.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }

            }
        }

    }

    /**
     * @param curentFragment 当前移除的Fragment，如果有些fragment是持有这个fragment的，一并移除
     */
    private boolean removeFragments(Fragment curentFragment) {
        // Rebuilds the tab list after one tab is dropped. fragments[0] is always the "all" tab and
        // mList has no entry for it, so fragments index i maps to index i - 1 among the beans that
        // have a tab. Every
        // fragment from the removed position onward is replaced by a newly built one, so the state
        // pager adapter does not reuse the old instances, which removeFragsByTrans has already
        // taken out of the manager.
        int startIndex = fragments.indexOf(curentFragment);
        // A fragment not in the list (stale field or missing map entry) leaves everything
        // unchanged and returns false.
        if (startIndex != -1) {
            fragments.remove(startIndex);// 先移除这一个，fragment[0]是allfragment。所有刷新数据时fragment后移一位
            int size = fragments.size();// mList里面是不包括'全部'这一项的，
            // Only beans that would get a tab are kept, matching the skip rule in updateFragments,
            // so tab i lines up with tabBeans[i - 1].
            ArrayList<NeedDealtBean> tabBeans = new ArrayList<NeedDealtBean>();
            for (NeedDealtBean item : mList) {
                if (item.getFunctionList() != null && item.getFunctionList().size() > 0) {
                    tabBeans.add(item);
                }
            }
            for (int i = startIndex; i < size; i++) {
                // The modulo keeps the lookup inside the bean list when there are more tabs than
                // beans. Beans whose function list is empty get no tab, so they are skipped here.
                NeedDealtBean bean = tabBeans.get((i - 1) % tabBeans.size());
                // Worked case: with four tabs, removing index 2 leaves size 3, so only i = 2 is
                // rebuilt from tabBeans.get(1 % tabBeans.size()); with two tab beans that is
                // tabBeans[1], and funcIndexMap.put(2, ...) records its code.
                funcIndexMap.put(i, bean.getFunction());
                if (bean.getFunction() == 9797) {
                    // The typed builders take the typeId and their results are registered in the
                    // typeId maps, so later removals and receiver updates reach the new instances.
                    Fragment frgament = NeedDealUtil.buildFragment(bean.getTypeId());
                    fragments.set(i, frgament);
                    externalTodoFragmentMap.put(bean.getTypeId(), new ExternalTodoType(bean.getTypename(),
                            (ExternalTodoListFragment) frgament));
                } else if (bean.getFunction() == 19) {
                    Fragment frgament = NeedDealUtil.buildPhoneApprovalFragment(bean.getTypeId());
                    fragments.set(i, frgament);
                    // If the built fragment is not a PhoneApprovalFragment the cast throws; only
                    // the map entry is skipped, and the tab itself stays in fragments.
                    try {
                        phoneApprovalTodoFragmentMap.put(bean.getTypeId(), new PhoneApprovalTodoType(bean.getTypename(),
                                (PhoneApprovalFragment) frgament));
                    } catch (Exception e) {
                    }
                } else if (bean.getFunction() == 26) {

                    Fragment frgament = NeedDealUtil.buildNvwaFragment(bean.getTypeId());
                    fragments.set(i, frgament);
                    try {
                        nvwaTodoFragmentMap.put(bean.getTypeId(), new NvwaTodoType(bean.getTypename(),
                                (NvwaTodoFragment) frgament));
                    } catch (Exception e) {
                    }
                } else {
                    // Fixed-code tabs are rebuilt through NeedDealUtil.buildFragment(int), and
                    // setFragment repoints the typed field so later lookups find the new instance.
                    Fragment frgament = NeedDealUtil.buildFragment(bean.getFunction());
                    setFragment(bean.getFunction(), frgament);
                    fragments.set(i, frgament);
                }
            }
            // The list lost one entry, so the key equal to the new size, formerly the last tab, is
            // dropped; keys 0..size-1 remain.
            funcIndexMap.remove(size);
        }
        // True when the removed tab was the last one: removing index 3 from four tabs gives 3 >=
        // 3. A missing fragment (-1) returns false.
        return startIndex >= fragments.size();// 移除的是最后一项
    }

    /**
     * Repoints the typed field for a rebuilt fixed-code tab; codes 9797, 19 and 26 are tracked in
     * maps instead, and other codes leave every field unchanged.
     */
    private void setFragment(int function, Fragment frgament) {
        switch (function) {
            case 1:
                attAuditFragment = (AttAuditFragment) frgament;
                break;
            case 2:
                unAuditLeaveFragment = (AuditLeaveFragment) frgament;
                break;
            case 3:
                unAuditOvertimeFragment = (AuditOvertimeFragment) frgament;
                break;
            case 4:
                unAuditBusinessFragment = (AuditBusinessFragment) frgament;
                break;
            case 5:
                unAuditPatchCheckFragment = (AuditPatchCheckFragment) frgament;
                break;
            case 6:
                auditFaceFragment = (AuditFaceFragment) frgament;
                break;
            case 7:
                unAuditApplyListFragment = (ApplyAuditListFragment) frgament;
                break;
            case 8:
                phoneAuditFragment = (PhoneAuditFragment) frgament;
                break;
            case 9:
                unAuditprojectFragment = (ProjectAuditFragment) frgament;
                break;
            case 10:
                locPickListFragment = (LocPickListFragment) frgament;
                break;
            case 11:
                meetListFragment = (MeetListFragment) frgament;
                break;
            case 12:
                missionListFragment = (MissionListFragment) frgament;
                break;
            case 14:
                wifiPickFragment = (WifiPickFragment) frgament;
                break;
            case 15:
                projectFillCheckAuditFragment = (ProjectFillCheckAuditFragment) frgament;
                break;
            case 16:
                projCheckAffiramFragment = (ProjectCheckAffiramFragment) frgament;
                break;
            case 17:
                unAuditPatchClockFragment = (AuditPatchClockFragment) frgament;
                break;
            case 18:
                shiftAuditFragment = (ScheduleAuditPageFragment) frgament;
                break;
            case 20:
                mrAuditFragment = (AuditMeetingListFragment) frgament;
                break;
            case 21:
                overtimeCheckAffiramFragment = (OvertimeCheckAffiramFragment) frgament;
                break;
            case 22:
                customerAuditFragment = (CustomerAuditFragment) frgament;
                break;
            case 24:
                bxAuditFragment = (BaoXiaoAuditFragment) frgament;
                break;
            case 25:
                ruleChangeFragment = (RuleChangeFragment) frgament;
                break;

            case 27:
                attendanceChatFragment = (AttendanceChatFragment) frgament;
                break;
            default:
                break;
        }
    }


    /**
     * Picks the fragment currently registered for the function and lets removeFragments drop and
     * rebuild from it; typed codes need a non-empty typeId with a map entry, and return false
     * otherwise.
     */
    private boolean removeUpdateFrags(int function, String typeId) {
        switch (function) {
            case 1:
                return removeFragments(attAuditFragment);
            case 2:
                return removeFragments(unAuditLeaveFragment);
            case 3:
                return removeFragments(unAuditOvertimeFragment);
            case 4:
                return removeFragments(unAuditBusinessFragment);
            case 5:
                return removeFragments(unAuditPatchCheckFragment);
            case 6:
                return removeFragments(auditFaceFragment);
            case 7:
                return removeFragments(unAuditApplyListFragment);
            case 8:
                return removeFragments(phoneAuditFragment);
            case 9:
                return removeFragments(unAuditprojectFragment);
            case 10:
                return removeFragments(locPickListFragment);
            case 11:
                return removeFragments(meetListFragment);
            case 12:
                return removeFragments(missionListFragment);
            case 9797:
                if (!StringUtil.isEmpty(typeId)) {
                    if (externalTodoFragmentMap != null) {
                        ExternalTodoType externalTodoType = externalTodoFragmentMap.get(typeId);
                        if (externalTodoType != null) {
                            ExternalTodoListFragment frgament = externalTodoType.externalTodoTypeFrgament;
                            if (frgament != null) {
                                return removeFragments(frgament);
                            }
                        }
                    }
                }
                return false;
            case 14:
                return removeFragments(wifiPickFragment);
            case 15:
                return removeFragments(projectFillCheckAuditFragment);
            case 16:
                return removeFragments(projCheckAffiramFragment);
            case 17:
                return removeFragments(unAuditPatchClockFragment);
            case 18:
                return removeFragments(shiftAuditFragment);
            case 19:
                if (!StringUtil.isEmpty(typeId)) {
                    if (phoneApprovalTodoFragmentMap != null) {
                        PhoneApprovalTodoType phoneApprovalTodoType = phoneApprovalTodoFragmentMap.get(typeId);
                        if (phoneApprovalTodoType != null) {
                            PhoneApprovalFragment frgament = phoneApprovalTodoType.frgament;
                            if (frgament != null) {
                                return removeFragments(frgament);
                            }
                        }
                    }
                }
                return false;
            case 20:
                return removeFragments(mrAuditFragment);
            case 21:
                return removeFragments(overtimeCheckAffiramFragment);
            case 22:
                return removeFragments(customerAuditFragment);
            case 24:
                return removeFragments(bxAuditFragment);
            case 25:
                return removeFragments(ruleChangeFragment);

            case 26:
                if (!StringUtil.isEmpty(typeId)) {
                    if (phoneApprovalTodoFragmentMap != null) {
                        NvwaTodoType nvwaTodoType = nvwaTodoFragmentMap.get(typeId);
                        if (nvwaTodoType != null) {
                            NvwaTodoFragment frgament = nvwaTodoType.frgament;
                            if (frgament != null) {
                                return removeFragments(frgament);
                            }
                        }
                    }
                }
                return false;
            case 27:
                return removeFragments(attendanceChatFragment);
            default:
                return false;

        }

    }

    /**
     * 根据方法，将fragmentPagerAdapter里面的内容（audapter就是从fragments里面添加的）置空
     */
    private void removeFragsByTrans(int function, String typeId) {
        // One transaction gathers every removal for this call and is committed once; when nothing
        // matched it commits an empty transaction.
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        switch (function) {
            case 1:
                removeFragmentsByManager(beginTransaction, attAuditFragment);
                break;
            case 2:
                removeFragmentsByManager(beginTransaction, unAuditLeaveFragment);
                break;
            case 3:
                removeFragmentsByManager(beginTransaction, unAuditOvertimeFragment);
                break;
            case 4:
                removeFragmentsByManager(beginTransaction, unAuditBusinessFragment);
                break;
            case 5:
                removeFragmentsByManager(beginTransaction, unAuditPatchCheckFragment);
                break;
            case 6:
                removeFragmentsByManager(beginTransaction, auditFaceFragment);
                break;
            case 7:
                removeFragmentsByManager(beginTransaction, unAuditApplyListFragment);
                break;
            case 8:
                removeFragmentsByManager(beginTransaction, phoneAuditFragment);
                break;
            case 9:
                removeFragmentsByManager(beginTransaction, unAuditprojectFragment);
                break;
            case 10:
                removeFragmentsByManager(beginTransaction, locPickListFragment);
                break;
            case 11:
                removeFragmentsByManager(beginTransaction, meetListFragment);
                break;
            case 12:
                removeFragmentsByManager(beginTransaction, missionListFragment);
                break;
            case 9797:
                if (!StringUtil.isEmpty(typeId)) {
                    if (externalTodoFragmentMap != null) {
                        ExternalTodoType externalTodoType = externalTodoFragmentMap.get(typeId);
                        if (externalTodoType != null) {
                            ExternalTodoListFragment frgament = externalTodoType.externalTodoTypeFrgament;
                            if (frgament != null) {
                                removeFragmentsByManager(beginTransaction, frgament);
                            }
                        }
                    }
                }
                break;
            case 14:
                removeFragmentsByManager(beginTransaction, wifiPickFragment);
                break;
            case 15:
                removeFragmentsByManager(beginTransaction, projectFillCheckAuditFragment);
                break;

            case 16:
                removeFragmentsByManager(beginTransaction, projCheckAffiramFragment);
                break;
            case 17:
                removeFragmentsByManager(beginTransaction, unAuditPatchClockFragment);
                break;
            case 18:
                removeFragmentsByManager(beginTransaction, shiftAuditFragment);
                break;
            case 19:
                if (!StringUtil.isEmpty(typeId)) {
                    if (phoneApprovalTodoFragmentMap != null) {
                        PhoneApprovalTodoType phoneApprovalTodoType = phoneApprovalTodoFragmentMap.get(typeId);
                        if (phoneApprovalTodoType != null) {
                            PhoneApprovalFragment frgament = phoneApprovalTodoType.frgament;
                            if (frgament != null) {
                                removeFragmentsByManager(beginTransaction, frgament);
                            }
                        }
                    }
                }
                break;
            case 20:
                removeFragmentsByManager(beginTransaction, mrAuditFragment);
                break;
            case 21:
                removeFragmentsByManager(beginTransaction, overtimeCheckAffiramFragment);
                break;
            case 22:
                removeFragmentsByManager(beginTransaction, customerAuditFragment);
                break;
            case 24:
                removeFragmentsByManager(beginTransaction, bxAuditFragment);
                break;
            case 25:
                removeFragmentsByManager(beginTransaction, ruleChangeFragment);
                break;

            case 26:
                if (!StringUtil.isEmpty(typeId)) {
                    if (nvwaTodoFragmentMap != null) {
                        NvwaTodoType nvwaTodoType = nvwaTodoFragmentMap.get(typeId);
                        if (nvwaTodoType != null) {
                            NvwaTodoFragment frgament = nvwaTodoType.frgament;
                            if (frgament != null) {
                                removeFragmentsByManager(beginTransaction, frgament);
                            }
                        }
                    }
                }

                break;
            case 27:
                removeFragmentsByManager(beginTransaction, attendanceChatFragment);
                break;
            default:
                break;

        }
        // commitAllowingStateLoss lets the removal run even after the activity state has been
        // saved, where commit would throw.
        beginTransaction.commitAllowingStateLoss();
    }

    private void removeFragmentsByManager(FragmentTransaction beginTransaction, Fragment curentFragment) {
        // Removes the target and every fragment after it, because removeFragments replaces all of
        // those positions with new instances; with five fragments and the target at 2, positions
        // 2, 3 and 4 are removed.
        int startIndex = fragments.indexOf(curentFragment);
        int size = fragments.size();
        if (startIndex != -1) {
            for (int i = startIndex; i < size; i++) {
                beginTransaction.remove(fragments.get(i));
            }
        }
    }

    /**
     * Reacts to handled items. For most codes the all tab is updated first; when that call returns
     * true the tab for that code is deleted through delFragment, and the item is then removed from
     * the typed fragment. A single "id" and a batch "ids" list take separate paths.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "function" extra gives -1, which matches no case, so only the batch reset
            // below takes effect.
            int function = intent.getIntExtra("function", -1);
            String id = intent.getStringExtra("id");
            ArrayList<String> ids = (ArrayList<String>) intent
                    .getSerializableExtra("ids");
            if (allFragment != null) {
                // Batch mode in the all tab ends on every broadcast, before the code is examined.
                allFragment.setBatch(false);
            } else {
                return;// 还没有分页（列表为空或未取回）时没有要更新的
            }
            switch (function) {
                case 1:// 考勤审核
                    // A non-empty single id takes precedence; the batch list is used only when no
                    // id was sent.
                    if (!StringUtil.isEmpty(id)) {
                        if (allFragment.updateAttd(id, function)) {
                            delFragment(function, null);
                        }
                        if (attAuditFragment != null) {
                            attAuditFragment.removeById(id);
                        }
                    } else if (ids != null) {
                        if (allFragment.updateAttd(ids, function)) {
                            delFragment(function, null);
                        }
                        if (attAuditFragment != null) {
                            attAuditFragment.removeByIds(ids);
                            attAuditFragment.clearSelect();
                        }
                        // After a batch removal the bottom bar is hidden, because the selection it
                        // acted on is gone.
                        bottomLay.setVisibility(View.GONE);
                    }
                    break;
                case 2:// 请假
                    if (allFragment.updateLeave(id, function)) {
                        delFragment(function, null);
                    }
                    if (unAuditLeaveFragment != null) {
                        unAuditLeaveFragment.updateAuditState(id, 2, null);
                    }
                    break;
                case 3:// 加班
                    if (allFragment.updateAOvertime(id, function)) {
                        delFragment(function, null);
                    }
                    if (unAuditOvertimeFragment != null) {
                        unAuditOvertimeFragment.removeById(id);// 刷新全部
                    }
                    break;
                case 4: // 因公外出
                    if (allFragment.updateBusiness(id, function)) {
                        delFragment(function, null);
                    }
                    if (unAuditBusinessFragment != null) {
                        unAuditBusinessFragment.removeById(id);// 刷新全部
                    }
                    break;
                case 5: // 补打卡
                    // Here the single-id and batch paths are independent ifs, so one broadcast
                    // carrying both runs both.
                    if (id != null) {
                        if (allFragment.updatePatcheck(id, function)) {
                            delFragment(function, null);
                        }
                    }

                    if (ids != null) {
                        if (allFragment.updateCheckAudit(ids, function)) {
                            delFragment(function, null);
                        }
                    }
                    if (ids != null) {
                        if (unAuditPatchCheckFragment != null) {
                            unAuditPatchCheckFragment.removeByIds(ids);// 刷新全部
                            unAuditPatchCheckFragment.clearSelect();
                        }
                        bottomLay.setVisibility(View.GONE);
                    }
                    if (id != null) {
                        if (unAuditPatchCheckFragment != null) {
                            unAuditPatchCheckFragment.removeById(id);// 刷新全部
                            unAuditPatchCheckFragment.clearSelect();
                        }
                    }
                    break;
                case 6:// 人脸审核
                    if (!StringUtil.isEmpty(id)) {
                        if (allFragment.updateFace(id, function)) {
                            delFragment(function, null);
                        }
                        if (auditFaceFragment != null) {
                            auditFaceFragment.removeById(id);
                        }
                    } else if (ids != null) {
                        if (allFragment.updateFace(ids, function)) {
                            delFragment(function, null);
                        }
                        if (auditFaceFragment != null) {
                            auditFaceFragment.removeByIds(ids);
                            auditFaceFragment.whenClearSelected();
                        }
                    }

                    break;
                case 7:// 申请
                    if (allFragment.updateApply(id, function)) {
                        delFragment(function, null);
                    }
                    if (unAuditApplyListFragment != null) {
                        unAuditApplyListFragment.removeById(id);
                    }
                    break;
                case 8:// 手机认证申请
                    // As with patch check, id and ids are handled independently; the bottom bar is
                    // hidden only on the batch path.
                    if (id != null) {
                        if (allFragment.updatePhone(id, function)) {
                            delFragment(function, null);
                        }

                        if (id != null) {
                            if (phoneAuditFragment != null)
                                phoneAuditFragment.removeById(id);
                        }

                    }
                    if (ids != null) {
                        if (allFragment.updatePhones(ids, function)) {
                            delFragment(function, null);
                        }
                        if (ids != null) {
                            if (phoneAuditFragment != null) {
                                phoneAuditFragment.removeByIds(ids);
                                phoneAuditFragment.clearSelect();
                            }
                        }
                        if (ids != null) {
                            bottomLay.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 9:// 项目审核
                    if (id != null) {
                        if (allFragment.updateProject(id, function)) {
                            delFragment(function, null);
                        }
                        if (id != null) {
                            if (unAuditprojectFragment != null)
                                unAuditprojectFragment.removeById(id);
                        }
                    }

                    if (ids != null) {
                        if (allFragment.updateProjects(ids, function)) {
                            delFragment(function, null);
                        }
                        if (ids != null) {
                            if (unAuditprojectFragment != null) {
                                unAuditprojectFragment.removeByIds(ids);
                                unAuditprojectFragment.clearSelect();
                            }
                        }
                        bottomLay.setVisibility(View.GONE);
                    }
                    break;
                case 10:// 位置
                    if (allFragment.updateLoc(id, function)) {
                        // isNeedLoc is cleared before the tab is deleted, so onResume will not
                        // start location again for a tab that no longer exists.
                        isNeedLoc = false;
                        delFragment(function, null);
                    }
                    if (locPickListFragment != null) {
                        locPickListFragment.removeById(id);
                    }
                    break;
                case 11://会议
                    // "update_mission" 1 means the meeting was already read elsewhere: it is only
                    // marked read in both lists and never removed.
                    int mission = intent.getIntExtra("update_mission", -1);
                    if (mission == 1) {// 该消息在任务流里已经成已读
                        if (allFragment != null) {
                            allFragment.updateMeetRead(id, function);
                        }
                        if (meetListFragment != null) {
                            meetListFragment.updateReadById(id);
                        }
                    } else {
                        if (allFragment.updateMeet(id, function)) {
                            delFragment(function, null);
                        }
                        if (meetListFragment != null) {
                            meetListFragment.removeById(id);
                        }
                    }
                    break;
                case 12:// 任务
                    int mission1 = -1;
                    // "update_mission" 0 flags a new log and 1 marks the log read, both in the all
                    // tab only; any other value, including the default -1, removes the mission and
                    // may delete its tab.
                    int type = intent.getIntExtra("update_mission", mission1);
                    if (type == 0) {//有新日志
                        allFragment.updateMissionLog(id, function);
                    } else if (type == 1) {//日志已读
                        allFragment.updateMissionRead(id, function);
                    } else {
                        if (allFragment.updateMission(id, function)) {
                            delFragment(function, null);
                        }
                        if (missionListFragment != null) {
                            missionListFragment.removeById(id);
                        }
                    }

                    break;
                case 14:// WiFi
                    if (allFragment.updateWifiPick(id, function)) {
                        delFragment(function, null);
                    }
                    if (wifiPickFragment != null) {
                        wifiPickFragment.removeById(id);
                    }
                    break;
                case 15:// 项目填单审核
                    if (id != null) {
                        if (allFragment.updateProjFillcheck(id, function)) {
                            delFragment(function, null);
                        }
                        if (id != null) {
                            if (projectFillCheckAuditFragment != null)
                                projectFillCheckAuditFragment.removeById(id);
                        }
                    }

                    if (ids != null) {
                        if (allFragment.updateProjFillChecks(ids, function)) {
                            delFragment(function, null);
                        }
                        if (ids != null) {
                            if (projectFillCheckAuditFragment != null) {
                                projectFillCheckAuditFragment.removeByIds(ids);
                                projectFillCheckAuditFragment.clearSelect();
                            }
                        }
                        bottomLay.setVisibility(View.GONE);
                    }
                    break;
                case 16:// 项目填单确认
                    if (id != null) {
                        if (allFragment.updateProjCheckAffiram(id, function)) {
                            delFragment(function, null);
                        }
                        if (id != null) {
                            if (projCheckAffiramFragment != null)
                                projCheckAffiramFragment.removeById(id);
                        }
                    }

                    if (ids != null) {
                        if (allFragment.updateProjCheckAffirams(ids, function)) {
                            delFragment(function, null);
                        }
                        if (ids != null) {
                            if (projCheckAffiramFragment != null) {
                                projCheckAffiramFragment.removeByIds(ids);
                                projCheckAffiramFragment.clearSelect();
                            }
                        }
                        bottomLay.setVisibility(View.GONE);
                    }
                    break;

                case 17: // 补打卡
                    if (allFragment.updatePatchClock(id, function)) {
                        delFragment(function, null);
                    }
                    if (unAuditPatchClockFragment != null) {
                        unAuditPatchClockFragment.removeById(id);// 刷新全部
                    }
                    break;
                case 18: // 换班
                    if (allFragment.updateChangeShift(id, function)) {
                        delFragment(function, null);
                    }
                    if (id != null) {
                        if (shiftAuditFragment != null)
                            shiftAuditFragment.removeById(id);
                    }
                    break;
                case 9797://外部待办
                    // External items carry their typeid, which both the all tab and delFragment
                    // need to find the right tab among several with code 9797.
                    String typeId = intent.getStringExtra("typeid");
                    int action = intent.getIntExtra("action", 0);
                    // Action 6002 updates staff in the all tab and the matching external tab and
                    // returns without removing anything; 6003 returns at once; any other action,
                    // including the default 0, removes the item.
                    if (action == 6002) {// 可加签

                        if (!StringUtil.isEmpty(typeId)) {
                            allFragment.afterAddsignReqStaff(id, typeId);

                            if (externalTodoFragmentMap != null) {
                                ExternalTodoType todoType = externalTodoFragmentMap.get(typeId);
                                if (todoType != null) {
                                    ExternalTodoListFragment frgament = todoType.externalTodoTypeFrgament;
                                    if (frgament != null) {
                                        frgament.afterAddsignReqStaff(id);
                                    }
                                }
                            }
                        }
                        return;
                    } else if (action == 6003) {// 可再次加签
                        return;
                    }

                    // Without a typeid nothing is updated, since no external tab could be located.
                    if (!StringUtil.isEmpty(typeId)) {
                        if (allFragment.updateExternalTodo(id, typeId)) {
                            delFragment(function, typeId);
                        }
                        if (externalTodoFragmentMap != null) {
                            ExternalTodoType todoType = externalTodoFragmentMap.get(typeId);
                            if (todoType != null) {
                                ExternalTodoListFragment frgament = todoType.externalTodoTypeFrgament;
                                if (frgament != null) {
                                    frgament.removeById(id);
                                }
                            }
                        }
                    }
                    break;

                case 19:// 手机审批
                    // Phone-approval items also need their typeid; the extra is passed to both the
                    // all tab and delFragment, and an empty one skips the whole update.
                    String phoneTypeId = intent.getStringExtra("typeid");
                    if (!StringUtil.isEmpty(phoneTypeId)) {
                        if (allFragment.updatePhoneApproval(id, phoneTypeId)) {
                            delFragment(function, phoneTypeId);
                        }
                        if (phoneApprovalTodoFragmentMap != null) {
                            PhoneApprovalTodoType todoType = phoneApprovalTodoFragmentMap.get(phoneTypeId);
                            if (todoType != null) {
                                // Exceptions while removing from the phone-approval tab are
                                // swallowed, so the broadcast handling always finishes.
                                try {
                                    PhoneApprovalFragment frgament = todoType.frgament;
                                    if (frgament != null) {
                                        frgament.removeById(id);
                                    }
                                } catch (Exception e) {

                                }
                            }

                        }
                    }
                    break;

                case 20:// 会议室待办
                    if (allFragment.updateMRAudit(id, function)) {
                        delFragment(function, null);
                    }
                    if (mrAuditFragment != null) {
                        mrAuditFragment.removeById(id);// 刷新全部
                    }
                    break;

                case 21:// 加班待确认
                    if (id != null) {
                        if (allFragment.updateOvertimrCheckAffiram(id, function)) {
                            delFragment(function, null);
                        }
                        if (id != null) {
                            if (overtimeCheckAffiramFragment != null) {
                                overtimeCheckAffiramFragment.removeById(id);
                            }
                        }
                    }

                    if (ids != null) {
                        if (allFragment.updateOVertimeChecks(ids, function)) {
                            delFragment(function, null);
                        }
                        if (ids != null) {
                            if (overtimeCheckAffiramFragment != null) {
                                overtimeCheckAffiramFragment.removeByIds(ids);
                                overtimeCheckAffiramFragment.clearSelect();
                            }
                        }
                        bottomLay.setVisibility(View.GONE);
                    }
                    break;
                case 22:// 往来待审
                    if (allFragment.updateCustomerAudit(id, function)) {
                        delFragment(function, null);
                    }
                    if (customerAuditFragment != null) {
                        customerAuditFragment.removeById(id);// 刷新全部
                    }
                    break;

                case 24:// 报销待审
                    if (allFragment.updateBaoxiao(id, function)) {
                        delFragment(function, null);
                    }
                    if (bxAuditFragment != null) {
                        bxAuditFragment.removeById(id);// 刷新全部
                    }
                    break;
                case 25:// 规则调整待审
                    if (allFragment.updateRuleChange(id, function)) {
                        delFragment(function, null);
                    }
                    if (ruleChangeFragment != null) {
                        ruleChangeFragment.removeById(id);// 刷新全部
                    }
                    break;

                case 26:// nvwa待办
                    // Nvwa items follow the phone-approval pattern: an empty typeid skips the
                    // update, and exceptions from the tab's removeById are swallowed.
                    String nvwaTypeId = intent.getStringExtra("typeid");
                    if (!StringUtil.isEmpty(nvwaTypeId)) {
                        if (allFragment.updateNvwaBill(id, nvwaTypeId)) {
                            delFragment(function, nvwaTypeId);
                        }
                        if (nvwaTodoFragmentMap != null) {
                            NvwaTodoType nvwaTodoType = nvwaTodoFragmentMap.get(nvwaTypeId);
                            if (nvwaTodoType != null) {
                                try {
                                    NvwaTodoFragment frgament = nvwaTodoType.frgament;
                                    if (frgament != null) {
                                        frgament.removeById(id);// 刷新全部
                                    }
                                } catch (Exception e) {

                                }
                            }

                        }
                    }
                    break;

                case 27:// 考勤沟通
                    if (allFragment.updateAttChat(id, function)) {
                        delFragment(function, null);
                    }
                    if (attendanceChatFragment != null) {
                        attendanceChatFragment.removeById(id);
                    }
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Public hook that forwards a category's item list to the all tab by function code; before the
     * first pager build allFragment is null and the call is ignored.
     */
    public <E> void setFunctionList(int function, ArrayList<E> list) {
        if (allFragment != null) {
            allFragment.updateFunctionList(function, list);
        }
    }

    /**
     * Same forwarding, but keyed by typeId for categories that share one function code.
     */
    public <E> void setFunctionList(String typeId, ArrayList<E> list) {
        if (allFragment != null) {
            allFragment.updateFunctionList(typeId, list);
        }
    }

    /**
     * Registered for "mission_pic_upload_intent_filter" in onCreate and unregistered in onDestroy
     * together with UpdateReceiver.
     */
    private class UpdaMissionPicRecevier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String recordid = intent.getStringExtra("recordid");
            // Broadcasts without a "recordid" extra return here.
            if (StringUtil.isEmpty(recordid)) {
                return;
            }
        }
    }
}
