package com.cyvonia.cam.android.phone.util;

import com.cyvonia.cam.android.customform.task.FormToFunctionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.task.CommonFunctionUpdateTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

/**
 * Each instance creates its own native beans, so used and select flags set through one
 * FunctionUtil object are not seen on the beans of another instance, while every list returned by
 * one instance shares that instance's beans.
 */
public class FunctionUtil {
    // flag
    public final static int FLAG_CHECK = 0;
    /**
     * initFunction and getShortcutFunction call setFlag with the literals 1 and 2, which equal
     * FLAG_OFFICE and FLAG_OTHER; every bean set up before flowCenter in initFunction gets no
     * setFlag call at all.
     */
    public final static int FLAG_OFFICE = 1;
    public final static int FLAG_OTHER = 2;

    // type
    // 考勤
    public final static int MY_CHECKED = 0;
    /**
     * Type codes are the keys that setSelectFlag and getUsedFunction switch on, so any code used
     * as a case label there must differ from every other label in that switch or the class will
     * not compile. No code here is -1, the value fillList gives to padding entries.
     */
    public final static int FILL_CHECK = 31;
    public final static int CHECKED_STATISTICS = 1;
    public final static int PATCH_CLOCK_AUDIT = 40;
    public final static int CHECKED_AUDIT = 2;
    public final static int CHECKED_REPORT = 12;
    public final static int ATTEND_CHECK = 84;
    public final static int ATTEND_RANKING = 55;
    public final static int CHECK_IN = 56;
    public final static int CHECK_OUT = 57;
    /**
     * getAttmanageFunction lists todayCheck under CAMApp.isCurDayCheck, while getUsedFunction
     * gates this code through CAMApp.isMR and the attendance switches instead.
     */
    public final static int TODAYCHECK = 65;
    public final static int PHONE_AUDIT = 19;
    public final static int SCHEDULE = 44;
    public final static int MY_SCHEDULT = 85;
    public final static int WORK_TRACK = 50;
    // 考勤申请与审批
    public final static int PATCH_CLOCK = 39;
    public final static int FILL_CHECKED_AUDIT = 6;
    public final static int LEAVE_AUDIT = 3;
    public final static int LEAVE = 7;
    public final static int OVERTIME_AUDIT = 4;
    public final static int OVERTIME = 8;
    public final static int BUSINESS_AUDIT = 5;
    public final static int BUSINESS = 9;
    public final static int CHANGESHIFT = 45;
    public final static int CHANGESHIFTAUDIT = 46;
    // 人脸
    public final static int FACE_COLLECT = 10;
    public final static int FACE_AUDIT = 11;
    public final static int STAFF_MANAGE = 30;
    public final static int CLOUDEFILE = 42;
    public final static int NEED_TODO = 53;
    public final static int ADDRESS_BOOK = 52;
    public final static int LIBRARY = 59;
    // 项目管理
    public final static int PROJECT_CHECK_AFFIRM = 35;
    public final static int PROJECT_WORK_AUDIT = 21;
    public final static int PROJECT_WORK = 20;
    public final static int PROJECT_STATISTICS = 22;
    public final static int WIFI_PICK = 38;
    public final static int PROJECT_PICK_FACE = 33;
    public final static int PROJECT_FILL_CHECK = 36;
    public final static int PROJECT_FILL_CHECK_AUDIT = 37;
    // 客户管理
    public final static int CUSTOMER_APPLY = 69;
    public final static int CUSTOMER_AUDIT = 68;
    public final static int CUSTOMER_INF = 16;
    public final static int CUSTOMER_VISITY = 17;
    public final static int CUSTOMER_VISIT_STATISTICE = 18;
    // 人员定位
    public final static int COLLEAGUE_LOC = 90;
    /**
     * hasTodo is offered only while CAMApp.isHasDealt is on and formUtil.hasEipTodo() returns
     * false; the flow list, the default list and getUsedFunction all apply this same pair of
     * tests.
     */
    public final static int HAS_TODO = 73;
    public final static int EIP_TODO = 88;
    public final static int WORK_LOG = 15;
    public final static int TASK = 14;
    public final static int MISSION_TRACK = 78;
    public final static int MISSION_STATISTICS = 79;
    public final static int MEETING = 13;
    public final static int SUPERVISE = 82;
    public final static int URGE_TODO = 83;
    public final static int NEWS = 80;
    public final static int NEW_NOTICES = 54;
    public final static int SYSTEM_MSG = 34;
    public final static int INCOMMONUSE = 58;
    public final static int WORK_ENTRUST = 102;
    public final static int WORK_COMMISSIONED = 103;
    public final static int LIANCHUANG_DATA_DISPLAY = 91;
    // 工作申请
    public final static int APPLY_GENERAL = 23;
    public final static int APPLY_SALES = 24;
    public final static int APPLY_BUY = 25;
    public final static int APPLY_REIMBURSE = 26;
    public final static int APPLY_AUDIT = 27;
    // 文档管理
    public final static int FILE_MANAGE = 97;
    // 考勤规则变更申请、审批
    public final static int RULE_CHANGE_APPLY = 99;
    public final static int RULE_CHANGE_AUDIT =100;
    /**
     * nvwaCms joins the info list under CAMApp.isNvwaCms, while getDefaultFunction and
     * getUsedFunction test CAMApp.isNvwa; the two switches are read independently.
     */
    public final static int NVWA_CMS = 101;
    // 流程中心(flag=1)
    public final static int FLOW_CENTER = 81;
    // 开门(flag=2)
    public final static int OPPEN_DOOR = 28;
    public final static int SALARY = 67;
    public final static int EIP_NOTICE = 49;
    public final static int LOCATION_COLLECT = 29;
    /**
     * The unbind entry is listed and resolved only when CAMApp.hasUnbindPermission is true and
     * CAMApp.isFECO() is false, in both getOtherFunction and getUsedFunction.
     */
    public final static int UNBIND_PHONE = 51;
    // 代签
    public final static int ALLOGRAPH = 43;
    // 智会议type
    public final static int MR_MANAGE = 60;
    public final static int MR_BOOK = 61;
    public final static int MR_AUDIT = 62;
    // 报销
    public final static int BX_TONGXUN = 1000;
    /**
     * The BX_ codes are set only on the shortcut beans built in getShortcutFunction; neither
     * setSelectFlag nor getUsedFunction has a case for them, and 1000 is also the type that
     * cancelUsedFlag hands to formUtil by functionid.
     */
    public final static int BX_CHAILV = 1001;
    public final static int BX_JIAOTONG = 1002;
    public final static int BX_ZHAODAI = 1003;
    public final static int BX_CAIGOU = 1004;
    public final static int BX_QITA = 1005;
    public final static int PHONE = 32;
    public final static int PERSONAL_DATA = 89;
    // 领导日程
    public final static int MANAGER_SCHEDULT = 86;
    // 加班
    public final static int OVERTIME_CHECK = 63;
    public final static int OVERTIME_RECORD = 64;
    /**
     * GHStart appears in no category getter; it enters lists through getDefaultFunction and is
     * resolved by getUsedFunction, both under CAMApp.isGHStartOpen.
     */
    public static final int GH_START = 48;
    // 报销申请
    public static final int BAOXIAO = 71;
    // 报销审批
    public static final int BAOXIAO_AUDIT = 87;
    public static final int MAP = 66;
    // 音视频会议
    public static final int VIDEOMEETING = 74;
    public static final int MEETINGSUMMARY = 75;
    //业绩
    public static final int ACHIEVEMENT = 76;
    //评价员工
    public static final int EVALUATE_STAFF = 47;
    //记账本
    public static final int ACCOUNTBOOK = 72;
    public static final int JQ_LOCAL_MY_CHECKED_WARNING = 2002;
    //携程机票
    public static final int CTRIP_ORDER = 104;
    //考勤更正日志
    public static final int CHECK_CORRECTION = 105;

    /**
     * One bean per native feature, created with the instance and reused for its whole life.
     * Category lists, the default list and getUsedFunction all hand out these same objects, so a
     * used or select flag set through one path shows in every list that holds the bean.
     */
    FunctionBean myChecked = new FunctionBean();
    FunctionBean patchClock = new FunctionBean();
    FunctionBean checkedStatistics = new FunctionBean();
    FunctionBean patchClockAudit = new FunctionBean();
    FunctionBean checkAudit = new FunctionBean();
    //我的日程
    FunctionBean mySchedule = new FunctionBean();
    //领导日程
    FunctionBean managerSchedule = new FunctionBean();
    FunctionBean attCheck = new FunctionBean();
    FunctionBean leaveAudit = new FunctionBean();
    FunctionBean overtimeAudit = new FunctionBean();
    FunctionBean businessAudit = new FunctionBean();
    FunctionBean fillCheckedAudit = new FunctionBean();
    FunctionBean leave = new FunctionBean();
    FunctionBean overtime = new FunctionBean();
    FunctionBean business = new FunctionBean();
    FunctionBean faceCollect = new FunctionBean();
    FunctionBean projectPickFace = new FunctionBean();
    FunctionBean faceAudit = new FunctionBean();
    FunctionBean checkReport = new FunctionBean();

    FunctionBean meeting = new FunctionBean();
    FunctionBean task = new FunctionBean();
    FunctionBean workLog = new FunctionBean();
    FunctionBean customerInf = new FunctionBean();
    FunctionBean customerAudit = new FunctionBean();
    FunctionBean customerApply = new FunctionBean();
    FunctionBean customerVisit = new FunctionBean();
    FunctionBean customerVisitStatistics = new FunctionBean();
    FunctionBean phoneAudit = new FunctionBean();
    FunctionBean projectWork = new FunctionBean();
    FunctionBean proWorkAudit = new FunctionBean();
    FunctionBean proStatistics = new FunctionBean();
    FunctionBean applyGeneral = new FunctionBean();
    FunctionBean applySales = new FunctionBean();
    FunctionBean applyBuy = new FunctionBean();
    FunctionBean applyReimburse = new FunctionBean();
    FunctionBean applyAudit = new FunctionBean();
    FunctionBean openDoor = new FunctionBean();
    FunctionBean locCollect = new FunctionBean();
    FunctionBean staffManage = new FunctionBean();
    FunctionBean proCheckAffirm = new FunctionBean();
    FunctionBean proFillCheck = new FunctionBean();
    FunctionBean proFillCheckAudit = new FunctionBean();
    FunctionBean wifiPick = new FunctionBean();
    FunctionBean allograph = new FunctionBean();
    FunctionBean cloudeFile = new FunctionBean();
    FunctionBean achievement = new FunctionBean();
    FunctionBean salary = new FunctionBean();
    FunctionBean meetingSummary = new FunctionBean();
    FunctionBean evaStaff = new FunctionBean();
    FunctionBean schedule = new FunctionBean();
    FunctionBean changeShift = new FunctionBean();
    FunctionBean changeShiftAudit = new FunctionBean();
    FunctionBean GHStart = new FunctionBean();
    FunctionBean eipNotice = new FunctionBean();
    /**
     * workTack is the WORK_TRACK bean; getDefaultFunction adds it without any switch once reached,
     * while getAttmanageFunction and getUsedFunction require CAMApp.isWorkTack.
     */
    FunctionBean workTack = new FunctionBean();
    FunctionBean unbindPhone = new FunctionBean();
    FunctionBean addressBook = new FunctionBean();
    FunctionBean needTodo = new FunctionBean();
    FunctionBean systemMsg = new FunctionBean();
    FunctionBean notice = new FunctionBean();
    FunctionBean library = new FunctionBean();
    FunctionBean mrManage=new FunctionBean();
    FunctionBean mrBook=new FunctionBean();
    FunctionBean mrAudit=new FunctionBean();
    FunctionBean overtimeCheck = new FunctionBean();
    FunctionBean overtimeRecord = new FunctionBean();
    FunctionBean checkIn=new FunctionBean();
    FunctionBean checkOut=new FunctionBean();
    FunctionBean todayCheck=new FunctionBean();
    FunctionBean baoXiao=new FunctionBean();
    FunctionBean baoXiaoAudit=new FunctionBean();
    FunctionBean accountBook=new FunctionBean();
    FunctionBean videoMeeting=new FunctionBean();
    FunctionBean hasTodo = new FunctionBean();
    FunctionBean newsFunc = new FunctionBean();
    FunctionBean missionTrack=new FunctionBean();
    FunctionBean missionStatistics=new FunctionBean();
    FunctionBean supervise = new FunctionBean();
    FunctionBean urgeTodo = new FunctionBean();
    FunctionBean colleagueLoc = new FunctionBean();
    FunctionBean flowCenter = new FunctionBean();
    FunctionBean workEntrust = new FunctionBean();
    FunctionBean workCommissioned = new FunctionBean();
    FunctionBean lcDataDisplay=new FunctionBean();
    FunctionBean fileManage=new FunctionBean();
    FunctionBean ruleChangeApply=new FunctionBean();
    FunctionBean ruleChangeAudit=new FunctionBean();
    FunctionBean nvwaCms=new FunctionBean();
    FunctionBean ctripOrder=new FunctionBean();
    FunctionBean checkCorrection=new FunctionBean();
    /**
     * Each category getter replaces its field here with a new list on every call, so the field
     * holds only the latest result; a list returned earlier still holds the same shared beans and
     * sees later flag changes.
     */
    private ArrayList<FunctionBean> infocommunicateList;
    private ArrayList<FunctionBean> attmanageList;
    private ArrayList<FunctionBean> attflowList;
    private ArrayList<FunctionBean> oaList;
    private ArrayList<FunctionBean> flowmanageList;
    private ArrayList<FunctionBean> meetingmanageList;
    private ArrayList<FunctionBean> cusmanageList;
    private ArrayList<FunctionBean> itemmanageList;
    private ArrayList<FunctionBean> otherFunctionList;

    /**
     * Built on the first getShortcutFunction call and returned unchanged afterwards, so later
     * changes to CAMApp switches or extWorkName do not reach it.
     */
    private ArrayList<FunctionBean> shortcutFunction;
    /**
     * Every category getter, the hasTodo checks, setSelectFlag and cancelUsedFlag call into this
     * helper, so a null here would make those calls throw NullPointerException.
     */
    private FormToFunctionUtil formUtil ;
    /**
     * Requires CAMApp.getInstance() to be ready at construction. formUtil is fetched before
     * initFunction runs, and the category getters depend on it being set.
     */
    public FunctionUtil() {
        // Taken from the CAMApp singleton each time an instance is made, rather than created here.
        formUtil = CAMApp.getInstance().getFormUtil();
        // Runs once per instance, so names built from CAMApp.extWorkName reflect its value at
        // construction unless initFunction is called again.
        initFunction();
    }

    /**
     * Assigns a type code, display name, icon and for many beans a flag to every native bean. It
     * never touches used or select state, so calling it again refreshes names and icons while
     * keeping current selections.
     */
    public void initFunction() {
        // 我的考勤

        myChecked.setType(0);
        // The setType(0) just above uses the literal value of MY_CHECKED, so setSelectFlag and
        // getUsedFunction still match this bean.
        myChecked.setName("我的考勤");
        myChecked.setIconID(R.drawable.my_checked);
        // 签到
        checkIn.setType(FunctionUtil.CHECK_IN);
        checkIn.setName("签到");
        checkIn.setIconID(R.drawable.checkin);
        // 签退
        checkOut.setType(FunctionUtil.CHECK_OUT);
        checkOut.setName("签退");
        checkOut.setIconID(R.drawable.checkout);
        // 当日打卡
        todayCheck.setType(FunctionUtil.TODAYCHECK);
        todayCheck.setName("当日打卡");
        todayCheck.setIconID(R.drawable.todaycheck);
        // 我的补签
        patchClock.setType(FunctionUtil.PATCH_CLOCK);
        patchClock.setName("补签记录");
        patchClock.setIconID(R.drawable.patch_clock_apply_2x);
        // 考勤统计
        checkedStatistics.setType(FunctionUtil.CHECKED_STATISTICS);
        checkedStatistics.setName("考勤统计");
        checkedStatistics.setIconID(R.drawable.check_statistics);

        // 考勤核对
        checkAudit.setType(FunctionUtil.CHECKED_AUDIT);
        checkAudit.setName("考勤核对");
        checkAudit.setIconID(R.drawable.checked_audit);
        // 考勤查看
        attCheck.setType(FunctionUtil.ATTEND_CHECK);
        attCheck.setName("考勤查看");
        attCheck.setIconID(R.drawable.attd_check);
        // 工作轨迹
        workTack.setType(FunctionUtil.WORK_TRACK);
        workTack.setName("工作轨迹");
        workTack.setIconID(R.drawable.worktrack_icon);
        // 补签审批
        patchClockAudit.setType(FunctionUtil.PATCH_CLOCK_AUDIT);
        patchClockAudit.setName("补签审批");
        patchClockAudit.setIconID(R.drawable.fill_checked_audit);
        // 项目考勤确认
        proCheckAffirm.setType(FunctionUtil.PROJECT_CHECK_AFFIRM);
        proCheckAffirm.setName("项目考勤确认");
        proCheckAffirm.setIconID(R.drawable.project_check_icon);
        // 请假审批
        leaveAudit.setType(FunctionUtil.LEAVE_AUDIT);
        leaveAudit.setName("请假审批");
        leaveAudit.setIconID(R.drawable.leave_audit);
        // 加班审批
        overtimeAudit.setType(FunctionUtil.OVERTIME_AUDIT);
        overtimeAudit.setName("加班审批");
        // The fixed name stays when CAMApp.extWorkName is empty; otherwise the custom word plus
        // the audit suffix replaces it. This test runs only when initFunction runs.
        if (!StringUtil.isEmpty(CAMApp.extWorkName)) {
            overtimeAudit.setName(CAMApp.extWorkName+"审批");
        }
        overtimeAudit.setIconID(R.drawable.overtime_audit);
        // 出差审批
        businessAudit.setType(FunctionUtil.BUSINESS_AUDIT);
        businessAudit.setName("出差审批");
        businessAudit.setIconID(R.drawable.business_audit);
        // 考勤修正审批
        fillCheckedAudit.setType(FunctionUtil.FILL_CHECKED_AUDIT);
        fillCheckedAudit.setName("考勤修正审批");
        fillCheckedAudit.setIconID(R.drawable.patcheck_audit);
        // 请假申请
        leave.setType(FunctionUtil.LEAVE);
        leave.setName("请假");
        leave.setIconID(R.drawable.leave);
        // 加班申请
        overtime.setType(FunctionUtil.OVERTIME);
        overtime.setName("加班申请");
        // Same override as overtimeAudit but with the apply suffix; the shortcut overtime bean
        // repeats this test separately inside getShortcutFunction.
        if (!StringUtil.isEmpty(CAMApp.extWorkName)) {
            overtime.setName(CAMApp.extWorkName+"申请");
        }
        overtime.setIconID(R.drawable.overtime);
        // overtimeCheck and overtimeRecord keep their fixed names even when CAMApp.extWorkName is
        // set, and like every bean above them get no flag.
        overtimeCheck.setType(FunctionUtil.OVERTIME_CHECK);
        overtimeCheck.setName("加班考勤确认");
        overtimeCheck.setIconID(R.drawable.overtime_check_icon);
        overtimeRecord.setType(FunctionUtil.OVERTIME_RECORD);
        overtimeRecord.setName("加班记录");
        overtimeRecord.setIconID(R.drawable.ovetime_record_icon);
        // 出差申请
        business.setType(FunctionUtil.BUSINESS);
        business.setName("出差");
        business.setIconID(R.drawable.business);
        // 人脸采集
        faceCollect.setType(FunctionUtil.FACE_COLLECT);
        faceCollect.setName("人脸采集");
        faceCollect.setIconID(R.drawable.face_collect);
        projectPickFace.setType(FunctionUtil.PROJECT_PICK_FACE);
        projectPickFace.setName("项目人脸采集");
        projectPickFace.setIconID(R.drawable.project_pick_face);
        faceAudit.setType(FunctionUtil.FACE_AUDIT);
        faceAudit.setName("人脸审批");
        faceAudit.setIconID(R.drawable.face_audit);
        // 考勤报告
        checkReport.setType(FunctionUtil.CHECKED_REPORT);
        checkReport.setName("考勤报告");
        checkReport.setIconID(R.drawable.check_report);
        // 代签
        allograph.setType(FunctionUtil.ALLOGRAPH);
        allograph.setName("代签");
        allograph.setIconID(R.drawable.allograph_logo);
        cloudeFile.setType(FunctionUtil.CLOUDEFILE);
        cloudeFile.setName("云盘");
        cloudeFile.setIconID(R.drawable.yunfile_office_icon);
        // 排班
        schedule.setType(FunctionUtil.SCHEDULE);
        schedule.setName("排班");
        schedule.setIconID(R.drawable.schedule_logo);
        // 调换班
        changeShift.setType(FunctionUtil.CHANGESHIFT);
        changeShift.setName("调换班");
        changeShift.setIconID(R.drawable.changeshift_logo);
        // 调换班审批
        changeShiftAudit.setType(FunctionUtil.CHANGESHIFTAUDIT);
        changeShiftAudit.setName("调换班审批");
        changeShiftAudit.setIconID(R.drawable.changeshiftaudit_logo);

        ruleChangeApply.setType(FunctionUtil.RULE_CHANGE_APPLY);
        ruleChangeApply.setName("考勤规则变更申请");
        ruleChangeApply.setIconID(R.drawable.rule_change_apply);

        ruleChangeAudit.setType(FunctionUtil.RULE_CHANGE_AUDIT);
        ruleChangeAudit.setName("考勤规则变更审批");
        ruleChangeAudit.setIconID(R.drawable.rule_cahnge_audit);

        // Uses the unqualified CHECK_CORRECTION, the same constant as
        // FunctionUtil.CHECK_CORRECTION, and the project_work drawable that projectWork also uses.
        checkCorrection.setType(CHECK_CORRECTION);
        checkCorrection.setName("修正记录");
        checkCorrection.setIconID(R.drawable.project_work);
        // 流程中心
        flowCenter.setType(FunctionUtil.FLOW_CENTER);
        flowCenter.setName("流程中心");
        // flowCenter is the first bean given a flag; from here on every bean gets 1 except the
        // five given 2 below.
        flowCenter.setFlag(1);
        flowCenter.setIconID(R.drawable.flow_icon);

        // 工作委托
        workEntrust.setType(FunctionUtil.WORK_ENTRUST);
        workEntrust.setName("工作委托");
        workEntrust.setFlag(1);
        workEntrust.setIconID(R.drawable.work_entrust_icon);
        //工作被委托
        workCommissioned.setType(FunctionUtil.WORK_COMMISSIONED);
        workCommissioned.setName("工作被委托");
        workCommissioned.setFlag(1);
        workCommissioned.setIconID(R.drawable.work_commissioned_icon);
        // 我的会议
        meeting.setType(FunctionUtil.MEETING);
        meeting.setName("我的会议");
        meeting.setFlag(1);
        meeting.setIconID(R.drawable.meeting);
        // 任务
        task.setType(FunctionUtil.TASK);
        task.setName("任务");
        task.setFlag(1);
        task.setIconID(R.drawable.task);
        //任务跟踪
        missionTrack.setType(FunctionUtil.MISSION_TRACK);
        missionTrack.setName("任务跟踪");
        missionTrack.setFlag(1);
        missionTrack.setIconID(R.drawable.mission_track_icon);
        //任务统计
        missionStatistics.setType(FunctionUtil.MISSION_STATISTICS);
        missionStatistics.setName("任务统计");
        missionStatistics.setFlag(1);
        missionStatistics.setIconID(R.drawable.mission_statistics_icon);
        // 工作日志
        workLog.setType(FunctionUtil.WORK_LOG);
        workLog.setName("工作日志");
        workLog.setFlag(1);
        workLog.setIconID(R.drawable.worklog);
        // 客户信息
        customerInf.setType(FunctionUtil.CUSTOMER_INF);
        customerInf.setName("客户管理");
        customerInf.setFlag(1);
        customerInf.setIconID(R.drawable.customer_info);
        // 客户信息审核
        customerAudit.setType(FunctionUtil.CUSTOMER_AUDIT);
        customerAudit.setName("客户信息审核");
        customerAudit.setFlag(1);
        customerAudit.setIconID(R.drawable.customer_audit);
        // 客户信息申请
        customerApply.setType(FunctionUtil.CUSTOMER_APPLY);
        customerApply.setName("客户信息申请");
        customerApply.setFlag(1);
        customerApply.setIconID(R.drawable.customer_apply);
        // 客户拜访
        customerVisit.setType(FunctionUtil.CUSTOMER_VISITY);
        customerVisit.setName("客户拜访");
        customerVisit.setFlag(1);
        customerVisit.setIconID(R.drawable.customer_visit);
        // 客户拜访统计
        customerVisitStatistics.setType(FunctionUtil.CUSTOMER_VISIT_STATISTICE);
        customerVisitStatistics.setName("客户拜访统计");
        customerVisitStatistics.setFlag(1);
        customerVisitStatistics.setIconID(R.drawable.visit_statistics);
        // 电话号码审核
        phoneAudit.setType(FunctionUtil.PHONE_AUDIT);
        phoneAudit.setName("更换号码审批");
        phoneAudit.setFlag(1);
        phoneAudit.setIconID(R.drawable.phone_audit);
        // 项目工作
        projectWork.setType(FunctionUtil.PROJECT_WORK);
        projectWork.setName("项目工作");
        projectWork.setFlag(1);
        projectWork.setIconID(R.drawable.project_work);
        // 项目工作审批
        proWorkAudit.setType(FunctionUtil.PROJECT_WORK_AUDIT);
        proWorkAudit.setName("项目工作确认");
        proWorkAudit.setFlag(1);
        proWorkAudit.setIconID(R.drawable.project_work_audit);
        // 项目成本统计
        proStatistics.setType(FunctionUtil.PROJECT_STATISTICS);
        proStatistics.setName("项目成本统计");
        proStatistics.setFlag(1);
        proStatistics.setIconID(R.drawable.project_statistics);
        // 项目补签/加班
        proFillCheck.setType(FunctionUtil.PROJECT_FILL_CHECK);
        proFillCheck.setName("项目补签/加班");
        proFillCheck.setFlag(1);
        proFillCheck.setIconID(R.drawable.proj_fill_check_icon);
        // 项目补签审批
        proFillCheckAudit.setType(FunctionUtil.PROJECT_FILL_CHECK_AUDIT);
        proFillCheckAudit.setName("项目补签审批");
        proFillCheckAudit.setFlag(1);
        proFillCheckAudit.setIconID(R.drawable.proj_fill_check_audit_icon);
        // 通用申请
        applyGeneral.setType(FunctionUtil.APPLY_GENERAL);
        applyGeneral.setName("通用申请");
        applyGeneral.setFlag(1);
        applyGeneral.setIconID(R.drawable.apply_general);
        // 促销申请
        applySales.setType(FunctionUtil.APPLY_SALES);
        applySales.setName("促销申请");
        applySales.setFlag(1);
        applySales.setIconID(R.drawable.apply_sales);
        // 采购申请
        applyBuy.setType(FunctionUtil.APPLY_BUY);
        applyBuy.setName("采购申请");
        applyBuy.setFlag(1);
        applyBuy.setIconID(R.drawable.apply_buy);
        // 报销申请
        applyReimburse.setType(FunctionUtil.APPLY_REIMBURSE);
        applyReimburse.setName("报销申请");
        applyReimburse.setFlag(1);
        applyReimburse.setIconID(R.drawable.apply_reimburse);
        // 工作审批
        applyAudit.setType(FunctionUtil.APPLY_AUDIT);
        applyAudit.setName("工作审批");
        applyAudit.setFlag(1);
        applyAudit.setIconID(R.drawable.apply_audit);
        // WIFI采集
        wifiPick.setType(FunctionUtil.WIFI_PICK);
        wifiPick.setName("WIFI采集");
        wifiPick.setFlag(1);
        wifiPick.setIconID(R.drawable.wifi_pick_icon);

        // 开门
        openDoor.setType(FunctionUtil.OPPEN_DOOR);
        openDoor.setName("开门");
        // openDoor, locCollect, staffManage, unbindPhone and later colleagueLoc are the only beans
        // given flag 2; every other flagged bean gets 1.
        openDoor.setFlag(2);
        openDoor.setIconID(R.drawable.open_door);
        // 位置信息采集
        locCollect.setType(FunctionUtil.LOCATION_COLLECT);
        locCollect.setName("位置采集");
        locCollect.setFlag(2);
        locCollect.setIconID(R.drawable.loc_collect);
        // 员工管理
        staffManage.setType(FunctionUtil.STAFF_MANAGE);
        staffManage.setName("员工管理");
        staffManage.setFlag(2);
        staffManage.setIconID(R.drawable.staff_manage);
        // 解除绑定限制
        unbindPhone.setType(FunctionUtil.UNBIND_PHONE);
        unbindPhone.setName("解除绑定限制");
        unbindPhone.setFlag(2);
        unbindPhone.setIconID(R.drawable.bind);
        // 业绩
        achievement.setType(FunctionUtil.ACHIEVEMENT);
        achievement.setName("业绩");
        achievement.setFlag(1);
        achievement.setIconID(R.drawable.achievement_icon);
        // 工资
        salary.setType(FunctionUtil.SALARY);
        salary.setName("工资");
        salary.setFlag(1);
        salary.setIconID(R.drawable.salary_icon);
        // 会议纪要
        meetingSummary.setType(FunctionUtil.MEETINGSUMMARY);
        meetingSummary.setName("会议纪要");
        meetingSummary.setFlag(1);
        meetingSummary.setIconID(R.drawable.meetingsummary_icon);
        //评价员工
        evaStaff.setType(FunctionUtil.EVALUATE_STAFF);
        evaStaff.setName("评价员工");
        evaStaff.setFlag(1);
        evaStaff.setIconID(R.drawable.evaluate_staff_2x);
        // 消息通知
        systemMsg.setType(FunctionUtil.SYSTEM_MSG);
        systemMsg.setName("消息通知");
        systemMsg.setFlag(1);
        systemMsg.setIconID(R.drawable.system_msg_icon);

        // 通用新闻通知
        notice.setType(FunctionUtil.NEW_NOTICES);
        notice.setName("公告");
        notice.setFlag(1);
        notice.setIconID(R.drawable.notice_logo);

        GHStart.setType(FunctionUtil.GH_START);
        GHStart.setName("示例之星");
        GHStart.setFlag(1);
        GHStart.setIconID(R.drawable.gh_start_icon);

        // eip新闻通知
        eipNotice.setType(FunctionUtil.EIP_NOTICE);
        // eipNotice and nvwaCms share one display name and the notice_logo icon that notice also
        // uses, so with several notice switches on the info list shows entries told apart only by
        // type.
        eipNotice.setName("新闻通知");
        eipNotice.setFlag(1);
        eipNotice.setIconID(R.drawable.notice_logo);
        // 通讯录
        addressBook.setType(FunctionUtil.ADDRESS_BOOK);
        addressBook.setName("通讯录");
        addressBook.setFlag(1);
        addressBook.setIconID(R.drawable.address_book_icon);

        needTodo.setType(FunctionUtil.NEED_TODO);
        needTodo.setName("待办");
        needTodo.setFlag(1);
        needTodo.setIconID(R.drawable.need_todo_icon);

        //图书馆
        library.setType(FunctionUtil.LIBRARY);
        library.setName("图书馆");
        library.setFlag(1);
        library.setIconID(R.drawable.library_icon);

        //智会议
        //会议室维护
        mrManage.setType(FunctionUtil.MR_MANAGE);
        mrManage.setName("会议室维护");
        mrManage.setFlag(1);
        mrManage.setIconID(R.drawable.icon_mrmana);
       //发起会议
        mrBook.setType(FunctionUtil.MR_BOOK);
        mrBook.setName("发起会议");
        mrBook.setFlag(1);
        mrBook.setIconID(R.drawable.icon_mrbook);

        //会议审批
        mrAudit.setType(FunctionUtil.MR_AUDIT);
        mrAudit.setName("会议审批");
        mrAudit.setFlag(1);
        mrAudit.setIconID(R.drawable.icon_mraudit);
        //音视频会议
        videoMeeting.setType(FunctionUtil.VIDEOMEETING);
        videoMeeting.setName("音视频会议");
        videoMeeting.setFlag(1);
        videoMeeting.setIconID(R.drawable.icon_videomeet);


        // 已办
        hasTodo.setType(FunctionUtil.HAS_TODO);
        hasTodo.setName("已办");
        hasTodo.setFlag(1);
        hasTodo.setIconID(R.drawable.has_dealt_iocn);
        newsFunc.setType(FunctionUtil.NEWS);
        newsFunc.setName("新闻");
        newsFunc.setFlag(1);
        newsFunc.setIconID(R.drawable.news_icon);

        supervise.setType(FunctionUtil.SUPERVISE);
        supervise.setName("督办");
        supervise.setFlag(1);
        supervise.setIconID(R.drawable.supervise_icon);

        urgeTodo.setType(FunctionUtil.URGE_TODO);
        urgeTodo.setName("催办");
        urgeTodo.setFlag(1);
        urgeTodo.setIconID(R.drawable.urgetodo_icon);

        mySchedule.setType(FunctionUtil.MY_SCHEDULT);
        mySchedule.setName("我的日程");
        mySchedule.setFlag(1);
        mySchedule.setIconID(R.drawable.my_schedule_icon);

        managerSchedule.setType(FunctionUtil.MANAGER_SCHEDULT);
        managerSchedule.setName("领导日程");
        managerSchedule.setFlag(1);
        managerSchedule.setIconID(R.drawable.manager_schedule_icon);

        baoXiao.setType(FunctionUtil.BAOXIAO);
        baoXiao.setName("报销申请");
        baoXiao.setFlag(1);
        baoXiao.setIconID(R.drawable.icon_baoxiao);


        baoXiaoAudit.setType(FunctionUtil.BAOXIAO_AUDIT);
        baoXiaoAudit.setName("报销审批");
        baoXiaoAudit.setFlag(1);
        baoXiaoAudit.setIconID(R.drawable.icon_baoxiao_audit);


        accountBook.setType(FunctionUtil.ACCOUNTBOOK);
        accountBook.setName("记账本");
        accountBook.setFlag(1);
        accountBook.setIconID(R.drawable.icon_accountbook);

        // 人员定位
        colleagueLoc.setType(FunctionUtil.COLLEAGUE_LOC);
        colleagueLoc.setName("同事在哪儿");
        colleagueLoc.setFlag(2);
        colleagueLoc.setIconID(R.drawable.colleagueloc_icon);

        lcDataDisplay.setType(LIANCHUANG_DATA_DISPLAY);
        lcDataDisplay.setName("数据展示");
        lcDataDisplay.setFlag(1);
        lcDataDisplay.setIconID(R.drawable.icon_lc_data);

        fileManage.setType(FunctionUtil.FILE_MANAGE);
        fileManage.setName("文档管理");
        fileManage.setFlag(1);
        fileManage.setIconID(R.drawable.icon_filemanage);

        nvwaCms.setType(NVWA_CMS);
        nvwaCms.setName("新闻通知");
        nvwaCms.setFlag(1);
        nvwaCms.setIconID(R.drawable.notice_logo);

        ctripOrder.setType(CTRIP_ORDER);
        ctripOrder.setName("携程订票");
        ctripOrder.setFlag(1);
        ctripOrder.setIconID(R.drawable.icon_ctrip);
    }

    /**
     * Rebuilds the information list in a fixed order: notice, news, eipNotice, nvwaCms, systemMsg,
     * addressBook, then form beans for category 0, then padding. Example: with only
     * isGeneralNoticeOpen on and no form beans, the result is notice, systemMsg and two blanks.
     */
    public ArrayList<FunctionBean> getInfoCommunicateFunction() {
        infocommunicateList = new ArrayList<FunctionBean>();
        // Select flags on these beans are cleared before the list is built, so any setSelectFlag
        // call must come after this getter or its marks are lost.
        notice.setSeletct(false);
        newsFunc.setSeletct(false);
        eipNotice.setSeletct(false);
        systemMsg.setSeletct(false);
        addressBook.setSeletct(false);
        nvwaCms.setSeletct(false);

        if(CAMApp.isGeneralNoticeOpen) {
            infocommunicateList.add(notice);
        }
        if (CAMApp.isNews) {
            infocommunicateList.add(newsFunc);
        }
        if(CAMApp.isEIPNoticeOpen) {
            infocommunicateList.add(eipNotice);
        }
        if (CAMApp.isNvwaCms){
            infocommunicateList.add(nvwaCms);
        }
        // systemMsg has no switch, so this list is never empty before padding and fillList always
        // brings it to at least four entries.
        infocommunicateList.add(systemMsg);

        // Any of three switches enables the address book here; getDefaultFunction and
        // getUsedFunction test only isPhonebookOpen and isChatOpen.
        if(CAMApp.isPhonebookOpen||CAMApp.isChatOpen||CAMApp.isAddressBookOpen) {
            infocommunicateList.add(addressBook);
        }
        addEipFunction(infocommunicateList, formUtil.getFunctionByType(0));
        // Padding runs last so the blanks sit after both native and form entries.
        fillList(infocommunicateList);
        return infocommunicateList;
    }

    /**
     * Rebuilds the attendance management list in the order the checks appear. Example:
     * isOpenMyAttendence, main switch and phone check on, block-up off, all else off and no forms
     * gives myChecked, checkIn, checkOut and one blank.
     */
    public ArrayList<FunctionBean> getAttmanageFunction() {
        attmanageList = new ArrayList<FunctionBean>();

        myChecked.setSeletct(false);
        todayCheck.setSeletct(false);
        checkedStatistics.setSeletct(false);
        checkAudit.setSeletct(false);
        attCheck.setSeletct(false);
        checkIn.setSeletct(false);
        checkOut.setSeletct(false);
        schedule.setSeletct(false);
        overtimeRecord.setSeletct(false);
        overtimeCheck.setSeletct(false);
        workTack.setSeletct(false);
        ruleChangeApply.setSeletct(false);
        ruleChangeAudit.setSeletct(false);
        // Clearing selects above and adding here cover the same thirteen beans, so each one this
        // getter can return starts unselected.
        if(CAMApp.isOpenMyAttendence) {
            attmanageList.add(myChecked);
        }
        if(CAMApp.isCurDayCheck) {
            attmanageList.add(todayCheck);
        }
        if(CAMApp.isStatisticsAttendance) {
            attmanageList.add(checkedStatistics);
        }
        if(CAMApp.isAttendAuditOpen) {
            attmanageList.add(checkAudit);
        }
        if(CAMApp.isAttendCheckOpen) {
            attmanageList.add(attCheck);
        }
        // checkIn and checkOut are added as a pair and need the main switch on, block-up off and
        // phone check on; if any of the three fails, neither appears.
        if(CAMApp.isAttendMainSwitchOpen&&!CAMApp.isAttendBlockUpOpen&&CAMApp.isPhoneCheckOpen) {
            attmanageList.add(checkIn);
            attmanageList.add(checkOut);
        }
        // A single schedule entry serves both CAMApp.isScheduleOpen and CAMApp.isMyScheduleOpen.
        if(CAMApp.isScheduleOpen||CAMApp.isMyScheduleOpen) {
            attmanageList.add(schedule);
        }
        // overtimeRecord comes first; overtimeCheck follows only when CAMApp.isMR is also on, the
        // reverse of the order getDefaultFunction uses.
        if(CAMApp.isOvertimeCheck){
            attmanageList.add(overtimeRecord);
            if(CAMApp.isMR){
                attmanageList.add(overtimeCheck);
            }

        }

        if(CAMApp.isWorkTack){
            attmanageList.add(workTack);
        }
        if(CAMApp.isRuleChangeApplyOpen){
            attmanageList.add(ruleChangeApply);

        }
        if(CAMApp.isRuleChangeAuditOpen){
            attmanageList.add(ruleChangeAudit);
        }
        // Category 4 supplies this list's form beans.
        addEipFunction(attmanageList, formUtil.getFunctionByType(4));
        fillList(attmanageList);
        return attmanageList;
    }
    /**
     * Rebuilds the attendance apply and approval list in the order of the checks below, then adds
     * category 2 form beans and pads to a multiple of four.
     */
    public ArrayList<FunctionBean> getAttFlowFunction() {
        attflowList = new ArrayList<FunctionBean>();
        fillCheckedAudit.setSeletct(false);
        changeShift.setSeletct(false);
        changeShiftAudit.setSeletct(false);
        leave.setSeletct(false);
        leaveAudit.setSeletct(false);
        overtime.setSeletct(false);
        overtimeAudit.setSeletct(false);
        business.setSeletct(false);
        businessAudit.setSeletct(false);
        patchClock.setSeletct(false);
        patchClockAudit.setSeletct(false);
        checkCorrection.setSeletct(false);
        // Order here is fill-check audit, shift changes, leave, overtime, business trip, patch
        // clock and correction, each apply before its audit.
        if(CAMApp.isPatcheckAuditOpen) {
            attflowList.add(fillCheckedAudit);
        }
        if(CAMApp.isChangeShiftOpen) {
            attflowList.add(changeShift);
        }
        if(CAMApp.isChangeShiftAuditOpen) {
            attflowList.add(changeShiftAudit);
        }
        // Leave appears when either the leave apply switch or help-leave is on, while
        // getUsedFunction resolves LEAVE only under isLeaveApplyOpen.
        if(CAMApp.isLeaveApplyOpen||CAMApp.isHelpLeave) {
            attflowList.add(leave);
        }
        // Leave audit is also hidden when CAMApp.isFECO() returns true, whatever the audit switch
        // says.
        if(CAMApp.isLeaveAuditOpen && (!CAMApp.isFECO())) {
            attflowList.add(leaveAudit);
        }
        if(CAMApp.isOverWorkApplyOpen) {
            attflowList.add(overtime);
        }
        if((CAMApp.isOverWorkAuditOpen)) {
            attflowList.add(overtimeAudit);
        }
        if(CAMApp.isBusinessApplyOpen) {
            attflowList.add(business);
        }
        if(CAMApp.isBusinessAuditOpen) {
            attflowList.add(businessAudit);
        }
        if(CAMApp.isPatchClockApplyOpen) {
            attflowList.add(patchClock);
        }
        if(CAMApp.isPatchClockAuditOpen) {
            attflowList.add(patchClockAudit);
        }
        // checkCorrection is listed only here; no default-list block adds it.
        if (CAMApp.isCheckCorrection){
            attflowList.add(checkCorrection);
        }

        // Category 2 supplies this list's form beans.
        addEipFunction(attflowList, formUtil.getFunctionByType(2));
        fillList(attflowList);
        return attflowList;
    }
    /**
     * Rebuilds the office list from schedule, log, account book, mission, supervision, evaluation,
     * cloud, data display, file and trip-order entries in that order, then adds category 3 form
     * beans and pads.
     */
    public ArrayList<FunctionBean> getOAFunction() {
        oaList = new ArrayList<FunctionBean>();
        mySchedule.setSeletct(false);
        managerSchedule.setSeletct(false);
        workLog.setSeletct(false);
        accountBook.setSeletct(false);
        task.setSeletct(false);
        missionTrack.setSeletct(false);
        missionStatistics.setSeletct(false);
        supervise.setSeletct(false);
        urgeTodo.setSeletct(false);
        evaStaff.setSeletct(false);
        cloudeFile.setSeletct(false);
        library.setSeletct(false);
        lcDataDisplay.setSeletct(false);
        ctripOrder.setSeletct(false);
        if(CAMApp.isMySchedule) {
            oaList.add(mySchedule);
        }
        if(CAMApp.isManagerSchedule) {
            oaList.add(managerSchedule);
        }
        if(CAMApp.isWorklogApplyOpen) {
            oaList.add(workLog);
        }
        if(CAMApp.isBaoxiaoAccountBook) {
            oaList.add(accountBook);
        }
        if(CAMApp.isMissionOpen) {
            oaList.add(task);
        }
        // missionTrack needs isMR, isMissionTrack and missionMode 0; missionStatistics below needs
        // isMissionOpen instead of isMissionTrack. With isMR on and missionMode 1, neither is
        // listed even when both mission switches are on.
        if (CAMApp.isMR){
            if(CAMApp.isMissionTrack && CAMApp.missionMode == 0){
                oaList.add(missionTrack);
            }
        }
        if (CAMApp.isMissionOpen && CAMApp.isMR && CAMApp.missionMode == 0){
            oaList.add(missionStatistics);
        }
        if(CAMApp.isSupervise){
            oaList.add(supervise);
        }
        if(CAMApp.isUrgeTodo){
            oaList.add(urgeTodo);
        }
        if(CAMApp.isEvaStaffOpen) {
            oaList.add(evaStaff);
        }
        if(CAMApp.isCloudOpen) {
            oaList.add(cloudeFile);
        }
        if(CAMApp.isLianChangDataDisplyOpen){
            oaList.add(lcDataDisplay);
        }
        if(CAMApp.isFileManageOpen){
            oaList.add(fileManage);
        }

        if (CAMApp.isCtripOrder){
            oaList.add(ctripOrder);
        }
        // Category 3 supplies this list's form beans.
        addEipFunction(oaList, formUtil.getFunctionByType(3));
        fillList(oaList);


        return oaList;
    }
    /**
     * Rebuilds the workflow list: done items, flow centre, work applications and audit,
     * reimbursement, then the two entrust entries, category 1 form beans and padding.
     */
    public ArrayList<FunctionBean> getFlowManegeFunction() {
        flowmanageList = new ArrayList<FunctionBean>();
        needTodo.setSeletct(false);
        hasTodo.setSeletct(false);
        flowCenter.setSeletct(false);
        workEntrust.setSeletct(false);
        workCommissioned.setSeletct(false);
        applyGeneral.setSeletct(false);
        applySales.setSeletct(false);
        applyBuy.setSeletct(false);
        applyAudit.setSeletct(false);
        baoXiao.setSeletct(false);
        baoXiaoAudit.setSeletct(false);
        // hasTodo stays out whenever formUtil.hasEipTodo() returns true, even with
        // CAMApp.isHasDealt on.
        if(CAMApp.isHasDealt){
            if(!formUtil.hasEipTodo()) {
                flowmanageList.add(hasTodo);
            }
        }
        if (CAMApp.isFlowCenterOpen) {
            flowmanageList.add(flowCenter);
        }
        if(CAMApp.isApplyGenerlOpen) {
            flowmanageList.add(applyGeneral);
        }
        if(CAMApp.isApplySalesOpen) {
            flowmanageList.add(applySales);
        }
        if(CAMApp.isApplyBuyOpen) {
            flowmanageList.add(applyBuy);
        }
        if(CAMApp.isWorkAuditOpen) {
            flowmanageList.add(applyAudit);
        }
        if(CAMApp.isBaoxiaoApply){
            flowmanageList.add(baoXiao);
        }
        if(CAMApp.isBaoxiaoAudit){
            flowmanageList.add(baoXiaoAudit);
        }
        if(CAMApp.isWorkEntrust){
            flowmanageList.add(workEntrust);
        }
        if(CAMApp.isWorkCommissioned){
            flowmanageList.add(workCommissioned);
        }
        // Category 1 supplies this list's form beans.
        addEipFunction(flowmanageList, formUtil.getFunctionByType(1));
        fillList(flowmanageList);
        return flowmanageList;

    }
    /**
     * Rebuilds the meeting list from native meeting beans, then category 5 form beans and padding.
     */
    public ArrayList<FunctionBean> getMeetingmanageFunction() {
        meetingmanageList = new ArrayList<FunctionBean>();
        meeting.setSeletct(false);
        mrBook.setSeletct(false);
        meetingSummary.setSeletct(false);
        mrAudit.setSeletct(false);
        mrManage.setSeletct(false);
        videoMeeting.setSeletct(false);
        if(CAMApp.isMeetingOpen) {
            meetingmanageList.add(meeting);
        }
        // mrBook joins under isMeetingOpen, the same switch as meeting, whereas getDefaultFunction
        // and getUsedFunction test isMRBookOpen for MR_BOOK.
        if(CAMApp.isMeetingOpen) {
            meetingmanageList.add(mrBook);
        }
        if (CAMApp.isMeetingSummaryOpen){
            meetingmanageList.add(meetingSummary);
        }
        if (CAMApp.isMRAuditOpen){
            meetingmanageList.add(mrAudit);
        }
        if (CAMApp.isMRManageOpen){
            meetingmanageList.add(mrManage);
        }
        if (CAMApp.isVideoMeetingOpen){
            meetingmanageList.add(videoMeeting);
        }
        // Category 5 supplies this list's form beans.
        addEipFunction(meetingmanageList, formUtil.getFunctionByType(5));
        fillList(meetingmanageList);
        return meetingmanageList;



    }
    /**
     * Rebuilds the project list; each of the six project beans has its own switch, added in the
     * order shown, followed by category 6 form beans and padding.
     */
    public ArrayList<FunctionBean> getItemManageFunction() {
        itemmanageList = new ArrayList<FunctionBean>();
        projectWork.setSeletct(false);
        proWorkAudit.setSeletct(false);
        proStatistics.setSeletct(false);
        proCheckAffirm.setSeletct(false);
        proFillCheck.setSeletct(false);
        proFillCheckAudit.setSeletct(false);
        if(CAMApp.isProjectWorkOpen) {
            itemmanageList.add(projectWork);
        }
        if(CAMApp.isProjectWorkAuditOpen) {
            itemmanageList.add(proWorkAudit);
        }
        if(CAMApp.isProjectCostStatisticsOpen) {
            itemmanageList.add(proStatistics);
        }
        if(CAMApp.isProjectCheckAuditOpen) {
            itemmanageList.add(proCheckAffirm);
        }
        if(CAMApp.isProjectFillCheckOpen) {
            itemmanageList.add(proFillCheck);
        }
        if(CAMApp.isProjectFillCheckAuditOpen) {
            itemmanageList.add(proFillCheckAudit);
        }
        // Category 6 supplies this list's form beans.
        addEipFunction(itemmanageList, formUtil.getFunctionByType(6));
        fillList(itemmanageList);
        return itemmanageList;
    }
    /**
     * Rebuilds the customer list from five native beans, then category 7 form beans and padding.
     */
    public ArrayList<FunctionBean> getCusManageFunction() {
        cusmanageList = new ArrayList<FunctionBean>();
        customerInf.setSeletct(false);
        customerApply.setSeletct(false);
        customerAudit.setSeletct(false);
        customerVisit.setSeletct(false);
        customerVisitStatistics.setSeletct(false);
        if(CAMApp.isCustomerOpen) {
            cusmanageList.add(customerInf);
        }
        if(CAMApp.isCustomerApplyOpen) {
            cusmanageList.add(customerApply);
        }
        if(CAMApp.isCustomerAuditOpen) {
            cusmanageList.add(customerAudit);
        }
        // The visit switch adds two entries at once, visit and visit statistics, so it alone can
        // take the list from three to five entries.
        if(CAMApp.isCustomerVisitOpen) {
            cusmanageList.add(customerVisit);
            cusmanageList.add(customerVisitStatistics);
        }

        // Category 7 supplies this list's form beans.
        addEipFunction(cusmanageList, formUtil.getFunctionByType(7));
        fillList(cusmanageList);
        return cusmanageList;
    }

    /**
     * Rebuilds the list of device, staff, face, location and phone features, then category 8 form
     * beans and padding.
     */
    public ArrayList<FunctionBean> getOtherFunction() {
        otherFunctionList = new ArrayList<FunctionBean>();
        openDoor.setSeletct(false);
        salary.setSeletct(false);
        staffManage.setSeletct(false);
        faceCollect.setSeletct(false);
        projectPickFace.setSeletct(false);
        faceAudit.setSeletct(false);
        locCollect.setSeletct(false);
        wifiPick.setSeletct(false);
        colleagueLoc.setSeletct(false);
        phoneAudit.setSeletct(false);
        unbindPhone.setSeletct(false);
        allograph.setSeletct(false);

        if(CAMApp.isDoorControlOpen) {
            otherFunctionList.add(openDoor);
        }
        if (CAMApp.isSalaryOpen){
            otherFunctionList.add(salary);
        }
        if(CAMApp.isStaffManage) {
            otherFunctionList.add(staffManage);
        }
        // Project face pick and face audit are nested, so they appear only after faceCollect and
        // only when face collection is on.
        if(CAMApp.isFaceOpen) {
            otherFunctionList.add(faceCollect);
            if(CAMApp.isProjectPickFaceOpen) {
                otherFunctionList.add(projectPickFace);
            }
            if(CAMApp.isFaceAuditOpen) {
                otherFunctionList.add(faceAudit);
            }
        }
        // Location collect here needs only the main attendance switch; getUsedFunction also
        // requires CAMApp.isFECO() to be false.
        if(CAMApp.isAttendMainSwitchOpen) {
            otherFunctionList.add(locCollect);
        }
        // WiFi pick is hidden whenever CAMApp.isFECO() returns true.
        if(CAMApp.isWifiPickOpen && !CAMApp.isFECO()) {
            otherFunctionList.add(wifiPick);
        }
        if (CAMApp.isMatesLocationOpen){
            otherFunctionList.add(colleagueLoc);
        }
        if(CAMApp.isPhoneNOAuditOpen) {
            otherFunctionList.add(phoneAudit);
        }
        if(CAMApp.hasUnbindPermission && !CAMApp.isFECO()) {
            otherFunctionList.add(unbindPhone);
        }
        // CAMActivity.isHR is a static flag on the activity class, read here with the main
        // attendance switch; getUsedFunction gates ALLOGRAPH by isAllographOpen, !isFECO() and the
        // main switch instead.
        if(CAMActivity.isHR && CAMApp.isAttendMainSwitchOpen) {
            otherFunctionList.add(allograph);
        }

        // Category 8 supplies this list's form beans.
        addEipFunction(otherFunctionList, formUtil.getFunctionByType(8));
        fillList(otherFunctionList);
        return otherFunctionList;
    }

    public ArrayList<FunctionBean> getEipAllFucntion() {
        return FormToFunctionUtil.getFunctionList();
    }

    /**
     * Gives the raw form beans for one category, the same source each category getter passes to
     * addEipFunction, with no reordering or padding.
     */
    public ArrayList<FunctionBean> getEipFunctionByType(int type) {
        return formUtil.getFunctionByType(type);
    }

    /**
     * Builds the starter list of used entries by walking features in a fixed priority order and
     * marking each chosen bean used and selected. Example: attend audit and attend check on, SP
     * view visible, leave apply on and overtime apply on gives myChecked, checkedStatistics,
     * checkAudit, attCheck, leaveAudit, overtimeAudit and returns at six.
     */
    public ArrayList<FunctionBean> getDefaultFunction() {
        ArrayList<FunctionBean> defaultFunction = new ArrayList<FunctionBean>();
        // currentSize tracks defaultFunction.size(); max is the cap the checks after each addition
        // compare against.
        int currentSize = 0;
        int max=6;
        // myChecked goes in first without testing CAMApp.isOpenMyAttendence, so it heads every
        // default list.
        myChecked.setUsed(true);
        myChecked.setSeletct(true);
        defaultFunction.add(myChecked);
        currentSize++;
        if(currentSize>=max){
            return defaultFunction;
        }
        // checkedStatistics is the second unconditional entry, so after this point the list always
        // holds two beans.
        checkedStatistics.setUsed(true);
        checkedStatistics.setSeletct(true);
        defaultFunction.add(checkedStatistics);
        currentSize++;
        if(currentSize>=max){
            return defaultFunction;
        }
        // From here each entry is added only when its switch is on, and switched-off features do
        // not count toward the cap.
        if(CAMApp.isAttendAuditOpen) {
            checkAudit.setUsed(true);
            checkAudit.setSeletct(true);
            defaultFunction.add(checkAudit);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if(CAMApp.isAttendCheckOpen) {
            attCheck.setUsed(true);
            attCheck.setSeletct(true);
            defaultFunction.add(attCheck);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        // FunctionConfigUtil.isSPViewVisible() decides whether any of the five audit entries can
        // join; inside, leaveAudit, overtimeAudit and businessAudit are gated by the matching
        // apply switches, the other two by their own audit switches.
        if(FunctionConfigUtil.isSPViewVisible()) {

            if(CAMApp.isLeaveApplyOpen||CAMApp.isHelpLeave) {
                leaveAudit.setUsed(true);
                leaveAudit.setSeletct(true);
                defaultFunction.add(leaveAudit);
                currentSize++;
                if(currentSize>=max){
                    return defaultFunction;
                }
            }
            if(CAMApp.isOverWorkApplyOpen) {
                overtimeAudit.setUsed(true);
                overtimeAudit.setSeletct(true);
                defaultFunction.add(overtimeAudit);
                currentSize++;
                if(currentSize>=max){
                    return defaultFunction;
                }
            }
            if(CAMApp.isBusinessApplyOpen) {
                businessAudit.setUsed(true);
                businessAudit.setSeletct(true);
                defaultFunction.add(businessAudit);
                currentSize++;
                if(currentSize>=max){
                    return defaultFunction;
                }
            }
            if(CAMApp.isPatcheckAuditOpen) {
                fillCheckedAudit.setUsed(true);
                fillCheckedAudit.setSeletct(true);
                defaultFunction.add(fillCheckedAudit);
                currentSize++;
                if(currentSize>=max){
                    return defaultFunction;
                }
            }
            if(CAMApp.isPatchClockAuditOpen) {
                patchClockAudit.setUsed(true);
                patchClockAudit.setSeletct(true);
                defaultFunction.add(patchClockAudit);
                currentSize++;
                if(currentSize>=max){
                    return defaultFunction;
                }
            }
        }
        // The apply entries come after the audit block, so when the cap is reached early the
        // audits take precedence.
        if(CAMApp.isPatchClockApplyOpen) {
            patchClock.setUsed(true);
            patchClock.setSeletct(true);
            defaultFunction.add(patchClock);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if(CAMApp.isLeaveApplyOpen||CAMApp.isHelpLeave) {
            leave.setUsed(true);
            leave.setSeletct(true);
            defaultFunction.add(leave);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if(CAMApp.isOverWorkApplyOpen) {
            overtime.setUsed(true);
            overtime.setSeletct(true);
            defaultFunction.add(overtime);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if(CAMApp.isBusinessApplyOpen) {
            business.setUsed(true);
            business.setSeletct(true);
            defaultFunction.add(business);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        // faceCollect counts before the nested checks; if it makes the sixth entry the method
        // returns and project face and face audit are never reached.
        if(CAMApp.isFaceOpen) {
            faceCollect.setUsed(true);
            faceCollect.setSeletct(true);
            defaultFunction.add(faceCollect);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
            if(CAMApp.isProjectPickFaceOpen) {
                projectPickFace.setUsed(true);
                projectPickFace.setSeletct(true);
                defaultFunction.add(projectPickFace);
                currentSize++;
                if(currentSize>=max){
                    return defaultFunction;
                }
            }
            if(CAMApp.isFaceAuditOpen) {
                faceAudit.setUsed(true);
                faceAudit.setSeletct(true);
                defaultFunction.add(faceAudit);
                currentSize++;
                if(currentSize>=max){
                    return defaultFunction;
                }
            }
        }
        // CHECKED_REPORT has no boolean switch; it is chosen whenever CAMApp's report URL is
        // non-empty, the same test getUsedFunction uses.
        if(!StringUtil.isEmpty(CAMApp.getInstance().getReportUrl())) {
            checkReport.setUsed(true);
            checkReport.setSeletct(true);
            defaultFunction.add(checkReport);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if(CAMApp.isMeetingOpen) {
            meeting.setUsed(true);
            meeting.setSeletct(true);
            defaultFunction.add(meeting);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if(CAMApp.isMissionOpen) {
            task.setUsed(true);
            task.setSeletct(true);
            defaultFunction.add(task);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if(CAMApp.isWorklogApplyOpen) {
            workLog.setUsed(true);
            workLog.setSeletct(true);
            defaultFunction.add(workLog);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if(CAMApp.isCustomerOpen) {
            customerInf.setUsed(true);
            customerInf.setSeletct(true);
            defaultFunction.add(customerInf);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if(CAMApp.isCustomerAuditOpen) {
            customerAudit.setUsed(true);
            customerAudit.setSeletct(true);
            defaultFunction.add(customerAudit);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if(CAMApp.isCustomerApplyOpen) {
            customerApply.setUsed(true);
            customerApply.setSeletct(true);
            defaultFunction.add(customerApply);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if(CAMApp.isCustomerVisitOpen) {
            customerVisit.setUsed(true);
            customerVisit.setSeletct(true);
            defaultFunction.add(customerVisit);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if(CAMApp.isCustomerVisitOpen) {
            customerVisitStatistics.setUsed(true);
            customerVisitStatistics.setSeletct(true);
            defaultFunction.add(customerVisitStatistics);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if(CAMApp.isPhoneNOAuditOpen) {
            phoneAudit.setUsed(true);
            phoneAudit.setSeletct(true);
            defaultFunction.add(phoneAudit);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }

        if(CAMApp.isProjectWorkOpen) {
            projectWork.setUsed(true);
            projectWork.setSeletct(true);
            defaultFunction.add(projectWork);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if(CAMApp.isProjectWorkAuditOpen) {
            proWorkAudit.setUsed(true);
            proWorkAudit.setSeletct(true);
            defaultFunction.add(proWorkAudit);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if(CAMApp.isProjectCostStatisticsOpen) {
            proStatistics.setUsed(true);
            proStatistics.setSeletct(true);
            defaultFunction.add(proStatistics);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }

        if(CAMApp.isProjectFillCheckOpen) {
            proFillCheck.setUsed(true);
            proFillCheck.setSeletct(true);
            defaultFunction.add(proFillCheck);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if(CAMApp.isProjectFillCheckAuditOpen) {
            proFillCheckAudit.setUsed(true);
            proFillCheckAudit.setSeletct(true);
            defaultFunction.add(proFillCheckAudit);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }

        // isWorkApplyOpen must be on before any of the four apply entries can join; each is then
        // tested against its own switch and counted on its own.
        if(CAMApp.isWorkApplyOpen){
            if(CAMApp.isApplyGenerlOpen) {
                applyGeneral.setUsed(true);
                applyGeneral.setSeletct(true);
                defaultFunction.add(applyGeneral);
                currentSize++;
                if(currentSize>=max){
                    return defaultFunction;
                }
            }
            if(CAMApp.isApplySalesOpen) {
                applySales.setUsed(true);
                applySales.setSeletct(true);
                defaultFunction.add(applySales);
                currentSize++;
                if(currentSize>=max){
                    return defaultFunction;
                }
            }
            if(CAMApp.isApplyBuyOpen) {
                applyBuy.setUsed(true);
                applyBuy.setSeletct(true);
                defaultFunction.add(applyBuy);
                currentSize++;
                if(currentSize>=max){
                    return defaultFunction;
                }
            }
            if(CAMApp.isApplyReimbursementOpen){
                applyReimburse.setUsed(true);
                applyReimburse.setSeletct(true);
                defaultFunction.add(applyReimburse);
                currentSize++;
                if(currentSize>=max){
                    return defaultFunction;
                }
            }
        }

        if(CAMApp.isWorkAuditOpen) {
            applyAudit.setUsed(true);
            applyAudit.setSeletct(true);
            defaultFunction.add(applyAudit);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if(CAMApp.isStaffManage) {
            staffManage.setUsed(true);
            staffManage.setSeletct(true);
            defaultFunction.add(staffManage);
            currentSize++;
            if(currentSize>max){
                return defaultFunction;
            }
        }
        if (CAMApp.isProjectCheckAuditOpen){
            proCheckAffirm.setUsed(true);
            proCheckAffirm.setSeletct(true);
            defaultFunction.add(proCheckAffirm);
            currentSize++;
            if(currentSize>max){
                return defaultFunction;
            }
        }

        if(CAMApp.isGHStartOpen) {
            GHStart.setUsed(true);
            GHStart.setSeletct(true);
            defaultFunction.add(GHStart);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }

        if(CAMApp.isEIPNoticeOpen) {
            eipNotice.setUsed(true);
            eipNotice.setSeletct(true);
            defaultFunction.add(eipNotice);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if (CAMApp.isMRManageOpen){
            mrManage.setUsed(true);
            mrManage.setSeletct(true);
            defaultFunction.add(mrManage);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if(CAMApp.isMRBookOpen){
            mrBook.setUsed(true);
            mrBook.setSeletct(true);
            defaultFunction.add(mrBook);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }

        }
        if(CAMApp.isMRAuditOpen){
            mrAudit.setUsed(true);
            mrAudit.setSeletct(true);
            defaultFunction.add(mrAudit);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if (CAMApp.isVideoMeetingOpen){
            videoMeeting.setUsed(true);
            videoMeeting.setSeletct(true);
            defaultFunction.add(videoMeeting);
            currentSize++;
            if(currentSize>max){
                return defaultFunction;
            }
        }
        // Only isPhonebookOpen or isChatOpen enables the address book here; isAddressBookOpen is
        // not consulted.
        if(CAMApp.isPhonebookOpen||CAMApp.isChatOpen) {
            addressBook.setUsed(true);
            addressBook.setSeletct(true);
            defaultFunction.add(addressBook);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        // checkIn and checkOut sit in separate blocks with the same test, so if checkIn makes the
        // sixth entry the method returns and check-in appears without check-out.
        if (!CAMApp.isAttendBlockUpOpen&&CAMApp.isAttendMainSwitchOpen&&CAMApp.isPhoneCheckOpen){
            checkIn.setUsed(true);
            checkIn.setSeletct(true);
            defaultFunction.add(checkIn);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if (!CAMApp.isAttendBlockUpOpen&&CAMApp.isAttendMainSwitchOpen&&CAMApp.isPhoneCheckOpen){
            checkOut.setUsed(true);
            checkOut.setSeletct(true);
            defaultFunction.add(checkOut);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        if(CAMApp.isCurDayCheck) {
            todayCheck.setUsed(true);
            todayCheck.setSeletct(true);
            defaultFunction.add(todayCheck);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }
        // workTack is added without any switch once this point is reached.
        workTack.setUsed(true);
        workTack.setSeletct(true);
        defaultFunction.add(workTack);
        currentSize++;
        if(currentSize>max){
            return defaultFunction;
        }

        // systemMsg is likewise added without a switch, matching the info list where it is always
        // present.
        systemMsg.setUsed(true);
        systemMsg.setSeletct(true);
        defaultFunction.add(systemMsg);
        currentSize++;
        if(currentSize>max){
            return defaultFunction;
        }

        // Here overtimeCheck, when isMR is on, is added before overtimeRecord, the reverse of the
        // order in getAttmanageFunction.
        if(CAMApp.isOvertimeCheck) {
            if (CAMApp.isMR) {
                overtimeCheck.setUsed(true);
                overtimeCheck.setSeletct(true);
                defaultFunction.add(overtimeCheck);
                currentSize++;
                if(currentSize>max){
                    return defaultFunction;
                }
            }
            overtimeRecord.setUsed(true);
            overtimeRecord.setSeletct(true);
            defaultFunction.add(overtimeRecord);
            currentSize++;
            if(currentSize>max){
                return defaultFunction;
            }

        }
        // hasTodo follows the same two tests as in the flow list.
        if (CAMApp.isHasDealt) {
            if(!formUtil.hasEipTodo()) {
                hasTodo.setUsed(true);
                hasTodo.setSeletct(true);
                defaultFunction.add(hasTodo);
                currentSize++;
                if(currentSize>max){
                    return defaultFunction;
                }
            }
        }
        if(CAMApp.isMySchedule) {
            mySchedule.setUsed(true);
            mySchedule.setSeletct(true);
            defaultFunction.add(mySchedule);
            currentSize++;
            if(currentSize>max){
                return defaultFunction;
            }
        }
        if(CAMApp.isManagerSchedule) {
            managerSchedule.setUsed(true);
            managerSchedule.setSeletct(true);
            defaultFunction.add(managerSchedule);
            currentSize++;
            if(currentSize>max){
                return defaultFunction;
            }
        }

        if (CAMApp.isBaoxiaoApply){
            baoXiao.setUsed(true);
            baoXiao.setSeletct(true);
            defaultFunction.add(baoXiao);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }
        }

        if (CAMApp.isBaoxiaoAccountBook){
            accountBook.setUsed(true);
            accountBook.setSeletct(true);
            defaultFunction.add(accountBook);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }

        }

        if (CAMApp.isBaoxiaoAudit){
            baoXiaoAudit.setUsed(true);
            baoXiaoAudit.setSeletct(true);
            defaultFunction.add(baoXiaoAudit);
            currentSize++;
            if(currentSize>=max){
                return  defaultFunction;
            }
        }


        if(CAMApp.isFlowCenterOpen) {
            flowCenter.setUsed(true);
            flowCenter.setSeletct(true);
            defaultFunction.add(flowCenter);
            currentSize++;
            if(currentSize>max){
                return defaultFunction;
            }
        }
        if(CAMApp.isFileManageOpen){
            fileManage.setUsed(true);
            fileManage.setSeletct(true);
            defaultFunction.add(fileManage);
            currentSize++;
            if(currentSize>max){
                return defaultFunction;
            }
        }
        if(CAMApp.isRuleChangeApplyOpen){
            ruleChangeApply.setUsed(true);
            ruleChangeApply.setSeletct(true);
            defaultFunction.add(ruleChangeApply);
            currentSize++;
            if(currentSize>max){
                return defaultFunction;
            }
        }
        if(CAMApp.isRuleChangeAuditOpen){
            ruleChangeAudit.setUsed(true);
            ruleChangeAudit.setSeletct(true);
            defaultFunction.add(ruleChangeAudit);
            currentSize++;
            if(currentSize>max){
                return defaultFunction;
            }
        }

        // nvwaCms is chosen under CAMApp.isNvwa, not the isNvwaCms switch the info list reads.
        if (CAMApp.isNvwa){
            nvwaCms.setUsed(true);
            nvwaCms.setSeletct(true);
            defaultFunction.add(nvwaCms);
            currentSize++;
            if(currentSize>=max){
                return defaultFunction;
            }

        }
        if(CAMApp.isWorkEntrust){
            workEntrust.setUsed(true);
            workEntrust.setSeletct(true);
            defaultFunction.add(workEntrust);
            currentSize++;
            if(currentSize>max){
                return defaultFunction;
            }
        }
        if(CAMApp.isWorkCommissioned){
            workCommissioned.setUsed(true);
            workCommissioned.setSeletct(true);
            defaultFunction.add(workCommissioned);
            currentSize++;
            if(currentSize>max){
                return defaultFunction;
            }
        }

        // The list may end shorter than the cap and gets no padding. With every switch off and an
        // empty report URL it holds exactly myChecked, checkedStatistics, workTack and systemMsg.
        return defaultFunction;
    }

    /**
     * Returns the cached shortcut list, building it once from fresh beans with shortcut icons and
     * the CAMApp switches read at that moment.
     */
    public ArrayList<FunctionBean> getShortcutFunction() {
        // Only the first call builds; every later call returns the same list object even if
        // switches changed.
        if (shortcutFunction == null) {
            shortcutFunction = new ArrayList<FunctionBean>();
            // These locals shadow the fields of the same names; they are separate objects, so used
            // or select flags set on them never reach the category beans, and the reverse.
            FunctionBean leave = new FunctionBean();
            FunctionBean overtime = new FunctionBean();
            FunctionBean business = new FunctionBean();
            FunctionBean meeting = new FunctionBean();
            FunctionBean task = new FunctionBean();
            FunctionBean worklog = new FunctionBean();
            FunctionBean customer = new FunctionBean();
            FunctionBean visit = new FunctionBean();
            FunctionBean project = new FunctionBean();
            FunctionBean communicate = new FunctionBean();
            FunctionBean businessTrip = new FunctionBean();
            FunctionBean traffic = new FunctionBean();
            FunctionBean repast = new FunctionBean();
            FunctionBean purchase = new FunctionBean();
            FunctionBean other = new FunctionBean();

            // 请假申请
            leave.setType(FunctionUtil.LEAVE);
            leave.setName("请假");
            leave.setIconID(R.drawable.shortcut_leave);

            // 加班申请
            overtime.setType(FunctionUtil.OVERTIME);
            overtime.setName("加班申请");
            // Same extWorkName override as the overtime field bean, evaluated when the shortcut
            // list is first built.
            if (!StringUtil.isEmpty(CAMApp.extWorkName)) {
                overtime.setName(CAMApp.extWorkName + "申请");
            }
            overtime.setIconID(R.drawable.shortcut_overtime);

            // 出差申请
            business.setType(FunctionUtil.BUSINESS);
            business.setName("出差");
            business.setIconID(R.drawable.shortcut_business);

            // 我的会议
            meeting.setType(FunctionUtil.MEETING);
            meeting.setName("会议");
            // Only leave, overtime and business above go without a flag; every other shortcut bean
            // gets flag 1.
            meeting.setFlag(1);
            meeting.setIconID(R.drawable.shortcut_meeting);

            // 任务
            task.setType(FunctionUtil.TASK);
            task.setName("任务");
            task.setFlag(1);
            task.setIconID(R.drawable.shortcut_task);

            // 工作日志
            worklog.setType(FunctionUtil.WORK_LOG);
            worklog.setName("工作日志");
            worklog.setFlag(1);
            worklog.setIconID(R.drawable.shortcut_worklog);

            // 客户信息
            customer.setType(FunctionUtil.CUSTOMER_INF);
            customer.setName("客户管理");
            customer.setFlag(1);
            customer.setIconID(R.drawable.shortcut_customer_info);

            // 客户拜访
            visit.setType(FunctionUtil.CUSTOMER_VISITY);
            visit.setName("客户拜访");
            visit.setFlag(1);
            visit.setIconID(R.drawable.shortcut_visit);

            // 项目工作
            project.setType(FunctionUtil.PROJECT_WORK);
            project.setName("项目工作");
            project.setFlag(1);
            project.setIconID(R.drawable.shortcut_project);

            // 通讯费报销
            communicate.setType(FunctionUtil.BX_TONGXUN);
            communicate.setName("通讯费报销");
            communicate.setFlag(1);
            communicate.setIconID(R.drawable.shortcut_bx_communicate);

            // 差旅费报销
            businessTrip.setType(FunctionUtil.BX_CHAILV);
            businessTrip.setName("差旅费报销");
            businessTrip.setFlag(1);
            businessTrip.setIconID(R.drawable.shortcut_bx_business);

            // 交通费报销
            traffic.setType(FunctionUtil.BX_JIAOTONG);
            traffic.setName("交通费报销");
            traffic.setFlag(1);
            traffic.setIconID(R.drawable.shortcut_bx_traffic);

            // 招待费报销
            repast.setType(FunctionUtil.BX_ZHAODAI);
            repast.setName("招待费报销");
            repast.setFlag(1);
            repast.setIconID(R.drawable.shortcut_bx_repast);

            // 采购费报销
            purchase.setType(FunctionUtil.BX_CAIGOU);
            purchase.setName("采购费报销");
            purchase.setFlag(1);
            purchase.setIconID(R.drawable.shortcut_bx_purchase);

            // 其他费报销
            other.setType(FunctionUtil.BX_QITA);
            other.setName("其他费用报销");
            other.setFlag(1);
            other.setIconID(R.drawable.shortcut_bx_other);

            // The leave shortcut needs both leave apply and resume-leave on, unless help-leave is
            // on; the attendance-flow list accepts leave apply or help-leave alone.
            if ((CAMApp.isLeaveApplyOpen && CAMApp.isResumeLeaveOpen) || CAMApp.isHelpLeave) {
                shortcutFunction.add(leave);
            }
            if (CAMApp.isOverWorkApplyOpen) {
                shortcutFunction.add(overtime);
            }
            if (CAMApp.isBusinessApplyOpen) {
                shortcutFunction.add(business);
            }
            if (CAMApp.isMeetingOpen) {
                shortcutFunction.add(meeting);
            }
            if (CAMApp.isMissionOpen) {
                shortcutFunction.add(task);
            }
            if (CAMApp.isWorklogApplyOpen) {
                shortcutFunction.add(worklog);
            }
            if (CAMApp.isCustomerOpen) {
                shortcutFunction.add(customer);
            }
            if (CAMApp.isCustomerVisitOpen) {
                shortcutFunction.add(visit);
            }
            if (CAMApp.isProjectWorkOpen) {
                shortcutFunction.add(project);
            }
            // One switch adds all six reimbursement shortcuts at once, at the end of the list in
            // the fixed order shown.
            if (CAMApp.isBaoxiaoApply) {
                shortcutFunction.add(communicate);
                shortcutFunction.add(businessTrip);
                shortcutFunction.add(traffic);
                shortcutFunction.add(repast);
                shortcutFunction.add(purchase);
                shortcutFunction.add(other);
            }
        }
        // Shortcut lists are not padded with blanks, unlike the category lists.
        return shortcutFunction;
    }

    /**
     *  添加eip流程 到 功能列表中，已传入list为准
     * */
    private void addEipFunction(ArrayList<FunctionBean> list,ArrayList<FunctionBean> eiplist) {
        // A null or empty form list leaves list untouched, so a category without form features
        // shows only native beans.
        if (eiplist == null || eiplist.size() == 0) {
            return;
        }
        setEipTodoFUnction(list,eiplist);
        // Remaining form beans keep their order and go after every native entry.
        list.addAll(eiplist);
    }

    // eip 待办类功能移到列表最前面
    private void setEipTodoFUnction(ArrayList<FunctionBean> list,ArrayList<FunctionBean> eipList) {
        // Walking backwards while inserting each match at index 0 keeps matches in their original
        // order. Example: eip [A myapply, B other, C csstome] and list [N1, N2] gives list [A, C,
        // N1, N2] and eip [B].
        for (int i = eipList.size() - 1; i >= 0; i--) {
            FunctionBean fb = eipList.get(i);
            // functionid is switched on as a String, so a form bean with a null functionid would
            // throw NullPointerException; ids other than the four listed stay in eipList.
            switch (fb.functionid) {
                case "formyapproval":
                    // Index 0 is the front of the whole list, ahead of the native entries, not
                    // just ahead of the other form beans.
                    list.add(0,fb);
                    // Removing the bean stops addAll in addEipFunction from adding it a second
                    // time; going backwards means each removal only shifts indexes already
                    // visited.
                    eipList.remove(i);
                    break;
                case "approved":
                    list.add(0,fb);
                    eipList.remove(i);
                    break;
                case "myapply":
                    list.add(0,fb);
                    eipList.remove(i);
                    break;
                case "csstome":
                    list.add(0,fb);
                    eipList.remove(i);
                    break;
            }
        }
    }

    /**
     * Clears used and select on the native beans matching each entry's type, through
     * getUsedFunction with false, leaving the entries in usedList unchanged; form-based entries
     * are not passed to formUtil here.
     */
    public void resetUsed(ArrayList<FunctionBean> usedList) {
        boolean currentUsedFlag = false;
        for (int i = 0; i < usedList.size(); i++) {
            FunctionBean fb = usedList.get(i);
            int type = fb.getType();
            // The returned bean is ignored; a type whose switch is off or that has no case changes
            // nothing.
            getUsedFunction(type, currentUsedFlag);
        }
    }

    /**
     * Marks as selected every native bean whose type appears in usedList, then lets formUtil mark
     * its own beans. Category getters clear select on their beans, so they must run before this
     * for the marks to show.
     */
    public void setSelectFlag(ArrayList<FunctionBean> usedList) {
        for (int i = 0; i < usedList.size(); i++) {
            FunctionBean fb = usedList.get(i);
            int type = fb.getType();
            // Cases only ever set select to true and nothing here clears it; types with no case,
            // such as the -1 padding type, are skipped.
            switch (type) {
                case FunctionUtil.MY_CHECKED:
                    myChecked.setSeletct(true);
                    break;
                case FunctionUtil.CHECKED_STATISTICS:
                    checkedStatistics.setSeletct(true);
                    break;
                case FunctionUtil.CHECKED_AUDIT:
                    checkAudit.setSeletct(true);
                    break;
                case FunctionUtil.LEAVE_AUDIT:
                    leaveAudit.setSeletct(true);
                    break;
                case FunctionUtil.OVERTIME_AUDIT:
                    overtimeAudit.setSeletct(true);
                    break;
                case FunctionUtil.BUSINESS_AUDIT:
                    businessAudit.setSeletct(true);
                    break;
                case FunctionUtil.FILL_CHECKED_AUDIT:
                    fillCheckedAudit.setSeletct(true);
                    break;
                case FunctionUtil.LEAVE:
                    leave.setSeletct(true);
                    break;
                case FunctionUtil.OVERTIME:
                    overtime.setSeletct(true);
                    break;
                case FunctionUtil.BUSINESS:
                    business.setSeletct(true);
                    break;
                case FunctionUtil.FACE_COLLECT:
                    faceCollect.setSeletct(true);
                    break;
                case FunctionUtil.FACE_AUDIT:
                    faceAudit.setSeletct(true);
                    break;
                case FunctionUtil.CHECKED_REPORT:
                    checkReport.setSeletct(true);
                    break;
                case FunctionUtil.MEETING:
                    meeting.setSeletct(true);
                    break;
                case FunctionUtil.TASK:
                    task.setSeletct(true);
                    break;
                case FunctionUtil.WORK_LOG:
                    workLog.setSeletct(true);
                    break;
                case FunctionUtil.CUSTOMER_INF:
                    customerInf.setSeletct(true);
                    break;
                case FunctionUtil.CUSTOMER_VISITY:
                    customerVisit.setSeletct(true);
                    break;
                case FunctionUtil.CUSTOMER_VISIT_STATISTICE:
                    customerVisitStatistics.setSeletct(true);
                    break;
                case FunctionUtil.PHONE_AUDIT:
                    phoneAudit.setSeletct(true);
                    break;
                case FunctionUtil.PROJECT_WORK:
                    projectWork.setSeletct(true);
                    break;
                case FunctionUtil.PROJECT_WORK_AUDIT:
                    proWorkAudit.setSeletct(true);
                    break;
                case FunctionUtil.PROJECT_STATISTICS:
                    proStatistics.setSeletct(true);
                    break;
                case FunctionUtil.APPLY_GENERAL:
                    applyGeneral.setSeletct(true);
                    break;
                case FunctionUtil.APPLY_SALES:
                    applySales.setSeletct(true);
                    break;
                case FunctionUtil.APPLY_BUY:
                    applyBuy.setSeletct(true);
                    break;
                case FunctionUtil.APPLY_REIMBURSE:
                    applyReimburse.setSeletct(true);
                    break;
                case FunctionUtil.APPLY_AUDIT:
                    applyAudit.setSeletct(true);
                    break;
                case FunctionUtil.OPPEN_DOOR:
                    openDoor.setSeletct(true);
                    break;
                case FunctionUtil.LOCATION_COLLECT:
                    locCollect.setSeletct(true);
                    break;
                case FunctionUtil.STAFF_MANAGE:
                    staffManage.setSeletct(true);
                    break;
                case FunctionUtil.PROJECT_PICK_FACE:
                    projectPickFace.setSeletct(true);
                    break;
                case FunctionUtil.WIFI_PICK:
                    wifiPick.setSeletct(true);
                    break;
                case FunctionUtil.COLLEAGUE_LOC:
                    colleagueLoc.setSeletct(true);
                    break;
                case FunctionUtil.PATCH_CLOCK_AUDIT:
                    patchClockAudit.setSeletct(true);
                    break;
                case FunctionUtil.PATCH_CLOCK:
                    patchClock.setSeletct(true);
                    break;
                case FunctionUtil.PROJECT_CHECK_AFFIRM:
                    proCheckAffirm.setSeletct(true);
                    break;
                case FunctionUtil.PROJECT_FILL_CHECK:
                    proFillCheck.setSeletct(true);
                    break;
                case FunctionUtil.PROJECT_FILL_CHECK_AUDIT:
                    proFillCheckAudit.setSeletct(true);
                    break;
                case FunctionUtil.SALARY:
                    salary.setSeletct(true);
                    break;
                case FunctionUtil.EVALUATE_STAFF:
                    evaStaff.setSeletct(true);
                    break;
                case FunctionUtil.SYSTEM_MSG:
                    systemMsg.setSeletct(true);
                    break;
                case FunctionUtil.NEW_NOTICES:
                    // A NEW_NOTICES entry marks notice only while the general notice switch is on;
                    // every other case marks its bean unconditionally.
                    if (CAMApp.isGeneralNoticeOpen) {
                        notice.setSeletct(true);
                    }
                    break;
                case FunctionUtil.NEWS:
                    newsFunc.setSeletct(true);
                    break;
                case FunctionUtil.GH_START:
                    GHStart.setSeletct(true);
                    break;
                case FunctionUtil.EIP_NOTICE:
                    eipNotice.setSeletct(true);
                    break;
                case FunctionUtil.ADDRESS_BOOK:
                    addressBook.setSeletct(true);
                    break;
                case FunctionUtil.HAS_TODO:
                    hasTodo.setSeletct(true);
                    break;
                case FunctionUtil.NEED_TODO:
                    needTodo.setSeletct(true);
                    break;
                case FunctionUtil.UNBIND_PHONE:
                    unbindPhone.setSeletct(true);
                    break;

                case FunctionUtil.MR_MANAGE:
                    mrManage.setSeletct(true);
                    break;
                case FunctionUtil.MR_BOOK:
                    mrBook.setSeletct(true);
                    break;
                case FunctionUtil.MR_AUDIT:
                    mrAudit.setSeletct(true);
                    break;
                case FunctionUtil.LIBRARY:
                    library.setSeletct(true);
                    break;
                case FunctionUtil.MEETINGSUMMARY:
                    meetingSummary.setSeletct(true);
                    break;
                case FunctionUtil.FLOW_CENTER:
                    flowCenter.setSeletct(true);
                    break;
                case FunctionUtil.WORK_TRACK:
                    workTack.setSeletct(true);
                    break;
                case FunctionUtil.ATTEND_CHECK:
                    attCheck.setSeletct(true);
                    break;
                case FunctionUtil.OVERTIME_CHECK:
                    overtimeCheck.setSeletct(true);
                    break;
                case FunctionUtil.OVERTIME_RECORD:
                    overtimeRecord.setSeletct(true);
                    break;
                case FunctionUtil.VIDEOMEETING:
                    videoMeeting.setSeletct(true);
                    break;
                case FunctionUtil.CHECK_IN:
                    checkIn.setSeletct(true);
                    break;
                case FunctionUtil.CHECK_OUT:
                    checkOut.setSeletct(true);
                    break;
                case FunctionUtil.TODAYCHECK:
                    todayCheck.setSeletct(true);
                    break;
                case FunctionUtil.CUSTOMER_AUDIT:
                    customerAudit.setSeletct(true);
                    break;
                case FunctionUtil.CUSTOMER_APPLY:
                    customerApply.setSeletct(true);
                    break;
                case FunctionUtil.BAOXIAO:
                    baoXiao.setSeletct(true);
                    break;
                case FunctionUtil.BAOXIAO_AUDIT:
                    baoXiaoAudit.setSeletct(true);
                    break;
                case FunctionUtil.ACCOUNTBOOK:
                    accountBook.setSeletct(true);
                    break;
                case FunctionUtil.MISSION_TRACK:
                    missionTrack.setSeletct(true);
                    break;
                case FunctionUtil.MISSION_STATISTICS:
                    missionStatistics.setSeletct(true);
                    break;
                case FunctionUtil.SUPERVISE:
                    supervise.setSeletct(true);
                    break;
                case FunctionUtil.URGE_TODO:
                    urgeTodo.setSeletct(true);
                    break;
                case FunctionUtil.MY_SCHEDULT:
                    mySchedule.setSeletct(true);
                    break;
                case FunctionUtil.MANAGER_SCHEDULT:
                    managerSchedule.setSeletct(true);
                    break;
                case FunctionUtil.WORK_ENTRUST:
                    workEntrust.setSeletct(true);
                    break;
                case FunctionUtil.WORK_COMMISSIONED:
                    workCommissioned.setSeletct(true);
                    break;
                case LIANCHUANG_DATA_DISPLAY:
                    lcDataDisplay.setSeletct(true);
                    break;
                case FILE_MANAGE:
                    fileManage.setSeletct(true);
                    break;
                case RULE_CHANGE_APPLY:
                    ruleChangeApply.setSeletct(true);
                    break;
                case RULE_CHANGE_AUDIT:
                    ruleChangeAudit.setSeletct(true);
                    break;
                case NVWA_CMS:
                    nvwaCms.setSeletct(true);
                    break;
                case CTRIP_ORDER:
                    ctripOrder.setSeletct(true);
                    break;
                case CHECK_CORRECTION:
                    checkCorrection.setSeletct(true);
                    break;
                case FunctionUtil.SCHEDULE:
                    schedule.setSeletct(true);
                    break;
                case FunctionUtil.CLOUDEFILE:
                    cloudeFile.setSeletct(true);
                    break;
                case FunctionUtil.CHANGESHIFT:
                    changeShift.setSeletct(true);
                    break;
                case FunctionUtil.CHANGESHIFTAUDIT:
                    changeShiftAudit.setSeletct(true);
                    break;
            }
        }

        // The same list, form entries included, goes to formUtil so its beans get marked by their
        // own rules.
        formUtil.setSelectFlag(usedList);
    }

    /**
     * Maps a type code to its native bean when that feature's CAMApp switches allow it. Returns
     * null, changing nothing, for unknown codes, -1 blanks, form types with no case and features
     * switched off; on a hit both used and select become currentUsedFlag.
     */
    public FunctionBean getUsedFunction(int type,boolean currentUsedFlag) {

        FunctionBean selectFb = null;
        switch (type) {
            case FunctionUtil.MY_CHECKED:
                if (CAMApp.isOpenMyAttendence) {
                    myChecked.setUsed(currentUsedFlag);
                    selectFb = myChecked;
                }
                break;
            case FunctionUtil.CHECKED_STATISTICS:
                if (CAMApp.isStatisticsAttendance) {
                    checkedStatistics.setUsed(currentUsedFlag);
                    selectFb = checkedStatistics;
                }
                break;
            case FunctionUtil.CHECKED_AUDIT:
                if (CAMApp.isAttendAuditOpen) {
                    checkAudit.setUsed(currentUsedFlag);
                    selectFb = checkAudit;
                }
                break;
            case FunctionUtil.LEAVE_AUDIT:
                // Leave audit resolves only with the audit switch on and CAMApp.isFECO() false,
                // the same test getAttFlowFunction uses.
                if(CAMApp.isLeaveAuditOpen && !CAMApp.isFECO()){
                    leaveAudit.setUsed(currentUsedFlag);
                    selectFb = leaveAudit;
                }
                break;
            case FunctionUtil.OVERTIME_AUDIT:
                //加班审批
                if((CAMApp.isOverWorkAuditOpen)) {
                    overtimeAudit.setUsed(currentUsedFlag);
                    selectFb = overtimeAudit;
                }
                break;
            case FunctionUtil.BUSINESS_AUDIT:
                if (CAMApp.isBusinessAuditOpen) {
                    businessAudit.setUsed(currentUsedFlag);
                    selectFb = businessAudit;
                }
                break;
            case FunctionUtil.FILL_CHECKED_AUDIT:
                if (CAMApp.isPatcheckAuditOpen) {
                    fillCheckedAudit.setUsed(currentUsedFlag);
                    selectFb = fillCheckedAudit;
                }
                break;
            case FunctionUtil.LEAVE:
                // LEAVE resolves only under isLeaveApplyOpen; the help-leave switch that
                // getAttFlowFunction also accepts is not checked here.
                if (CAMApp.isLeaveApplyOpen) {
                    leave.setUsed(currentUsedFlag);
                    selectFb = leave;
                }
                break;
            case FunctionUtil.OVERTIME:
                if (CAMApp.isOverWorkApplyOpen) {
                    overtime.setUsed(currentUsedFlag);
                    selectFb = overtime;
                }
                break;
            case FunctionUtil.BUSINESS:
                if (CAMApp.isBusinessApplyOpen) {
                    business.setUsed(currentUsedFlag);
                    selectFb = business;
                }
                break;
            case FunctionUtil.FACE_COLLECT:
                if(CAMApp.isFaceOpen) {
                    faceCollect.setUsed(currentUsedFlag);
                    selectFb = faceCollect;
                }
                break;
            case FunctionUtil.FACE_AUDIT:
                // Face audit needs face collection on as well, mirroring the nesting in
                // getOtherFunction.
                if(CAMApp.isFaceOpen && CAMApp.isFaceAuditOpen){
                    faceAudit.setUsed(currentUsedFlag);
                    selectFb = faceAudit;
                }
                break;
            case FunctionUtil.CHECKED_REPORT:
                // The report entry resolves whenever CAMApp's report URL is non-empty.
                if(!StringUtil.isEmpty(CAMApp.getInstance().getReportUrl())) {
                    checkReport.setUsed(currentUsedFlag);
                    selectFb = checkReport;
                }
                break;
            case FunctionUtil.MEETING:
                if(CAMApp.isMeetingOpen) {
                    meeting.setUsed(currentUsedFlag);
                    selectFb = meeting;
                }
                break;
            case FunctionUtil.TASK:
                if(CAMApp.isMissionOpen) {
                    task.setUsed(currentUsedFlag);
                    selectFb = task;
                }
                break;
            case FunctionUtil.WORK_LOG:
                if(CAMApp.isWorklogApplyOpen) {
                    workLog.setUsed(currentUsedFlag);
                    selectFb = workLog;
                }
                break;
            case FunctionUtil.CUSTOMER_INF:
                if(CAMApp.isCustomerOpen) {
                    customerInf.setUsed(currentUsedFlag);
                    selectFb = customerInf;
                }
                break;
            case FunctionUtil.CUSTOMER_APPLY:
                if(CAMApp.isCustomerApplyOpen) {
                    customerApply.setUsed(currentUsedFlag);
                    selectFb = customerApply;
                }
                break;
            case FunctionUtil.CUSTOMER_AUDIT:
                if(CAMApp.isCustomerAuditOpen) {
                    customerAudit.setUsed(currentUsedFlag);
                    selectFb = customerAudit;
                }
                break;
            case FunctionUtil.CUSTOMER_VISITY:
                if(CAMApp.isCustomerVisitOpen) {
                    customerVisit.setUsed(currentUsedFlag);
                    selectFb = customerVisit;
                }
                break;
            case FunctionUtil.CUSTOMER_VISIT_STATISTICE:
                if(CAMApp.isCustomerVisitOpen) {
                    customerVisitStatistics.setUsed(currentUsedFlag);
                    selectFb = customerVisitStatistics;
                }
                break;
            case FunctionUtil.PHONE_AUDIT:
                // PHONE_AUDIT also requires CAMApp.isFECO() to be false here, a test
                // getOtherFunction and getDefaultFunction do not make.
                if(CAMApp.isPhoneNOAuditOpen && !CAMApp.isFECO()) {
                    phoneAudit.setUsed(currentUsedFlag);
                    selectFb = phoneAudit;
                }
                break;
            case FunctionUtil.PROJECT_WORK:
                if(CAMApp.isProjectWorkOpen) {
                    projectWork.setUsed(currentUsedFlag);
                    selectFb = projectWork;
                }
                break;
            case FunctionUtil.PROJECT_WORK_AUDIT:
                if(CAMApp.isProjectWorkAuditOpen) {
                    proWorkAudit.setUsed(currentUsedFlag);
                    selectFb = proWorkAudit;
                }
                break;
            case FunctionUtil.PROJECT_STATISTICS:
                if(CAMApp.isProjectCostStatisticsOpen) {
                    proStatistics.setUsed(currentUsedFlag);
                    selectFb = proStatistics;
                }
                break;
            case FunctionUtil.APPLY_GENERAL:
                if(CAMApp.isApplyGenerlOpen) {
                    applyGeneral.setUsed(currentUsedFlag);
                    selectFb = applyGeneral;
                }
                break;
            case FunctionUtil.APPLY_SALES:
                if(CAMApp.isApplySalesOpen) {
                    applySales.setUsed(currentUsedFlag);
                    selectFb = applySales;
                }
                break;
            case FunctionUtil.APPLY_BUY:
                if(CAMApp.isApplyBuyOpen) {
                    applyBuy.setUsed(currentUsedFlag);
                    selectFb = applyBuy;
                }
                break;
            case FunctionUtil.APPLY_REIMBURSE:
                if(CAMApp.isApplyReimbursementOpen) {
                    applyReimburse.setUsed(currentUsedFlag);
                    selectFb = applyReimburse;
                }
                break;
            case FunctionUtil.APPLY_AUDIT:
                if(CAMApp.isWorkAuditOpen) {
                    applyAudit.setUsed(currentUsedFlag);
                    selectFb = applyAudit;
                }
                break;
            case FunctionUtil.OPPEN_DOOR:
                if (CAMApp.isDoorControlOpen) {
                    openDoor.setUsed(currentUsedFlag);
                    selectFb = openDoor;
                }
                break;
            case FunctionUtil.LOCATION_COLLECT:
                // Location collect requires CAMApp.isFECO() false plus the main attendance switch;
                // getOtherFunction checks only the main switch.
                if (!CAMApp.isFECO()&&CAMApp.isAttendMainSwitchOpen) {
                    locCollect.setUsed(currentUsedFlag);
                    selectFb = locCollect;
                }
                break;
            case FunctionUtil.STAFF_MANAGE:
                if(CAMApp.isStaffManage) {
                    staffManage.setUsed(currentUsedFlag);
                    selectFb = staffManage;
                }
                break;
            case FunctionUtil.SCHEDULE:
                // Either schedule switch resolves the single schedule bean, as in
                // getAttmanageFunction.
                if (CAMApp.isScheduleOpen||CAMApp.isMyScheduleOpen) {
                    schedule.setUsed(currentUsedFlag);
                    selectFb = schedule;
                }
                break;
            case FunctionUtil.PROJECT_PICK_FACE:
                if(CAMApp.isFaceOpen && CAMApp.isProjectPickFaceOpen) {
                    projectPickFace.setUsed(currentUsedFlag);
                    selectFb = projectPickFace;
                }
                break;
            case FunctionUtil.WIFI_PICK:
                if(CAMApp.isWifiPickOpen &&(!CAMApp.isFECO())) {
                    wifiPick.setUsed(currentUsedFlag);
                    selectFb = wifiPick;
                }
                break;
            case FunctionUtil.PATCH_CLOCK:
                if(CAMApp.isPatchClockApplyOpen) {
                    patchClock.setUsed(currentUsedFlag);
                    selectFb = patchClock;
                }
                break;
            case FunctionUtil.PATCH_CLOCK_AUDIT:
                if(CAMApp.isPatchClockAuditOpen) {
                    patchClockAudit.setUsed(currentUsedFlag);
                    selectFb = patchClockAudit;
                }
                break;
            case FunctionUtil.PROJECT_CHECK_AFFIRM:
                if (CAMApp.isProjectCheckAuditOpen){
                    proCheckAffirm.setUsed(currentUsedFlag);
                    selectFb = proCheckAffirm;
                }
                break;
            case FunctionUtil.PROJECT_FILL_CHECK:
                if (CAMApp.isProjectFillCheckOpen) {
                    proFillCheck.setUsed(currentUsedFlag);
                    selectFb = proFillCheck;
                }
                break;
            case FunctionUtil.PROJECT_FILL_CHECK_AUDIT:
                if (CAMApp.isProjectFillCheckAuditOpen) {
                    proFillCheckAudit.setUsed(currentUsedFlag);
                    selectFb = proFillCheckAudit;
                }
                break;
            case FunctionUtil.ACHIEVEMENT:
                if (CAMApp.isAchievementOpen) {
                    achievement.setUsed(currentUsedFlag);
                    selectFb = achievement;
                }
                break;
            case FunctionUtil.SALARY:
                if (CAMApp.isSalaryOpen) {
                    salary.setUsed(currentUsedFlag);
                    selectFb = salary;
                }
                break;
            case FunctionUtil.EVALUATE_STAFF:
                if (CAMApp.isEvaStaffOpen){
                    evaStaff.setUsed(currentUsedFlag);
                    selectFb = evaStaff;
                }
                break;
            case FunctionUtil.ALLOGRAPH:
                // Here ALLOGRAPH needs isAllographOpen, !isFECO() and the main switch;
                // getOtherFunction instead uses CAMActivity.isHR with the main switch.
                if(CAMApp.isAllographOpen && !CAMApp.isFECO() && CAMApp.isAttendMainSwitchOpen) {
                    allograph.setUsed(currentUsedFlag);
                    selectFb = allograph;
                }
                break;
            case FunctionUtil.CLOUDEFILE:
                if (CAMApp.isCloudOpen) {
                    cloudeFile.setUsed(currentUsedFlag);
                    selectFb = cloudeFile;
                }
                break;
            case FunctionUtil.CHANGESHIFT:
                if (CAMApp.isChangeShiftOpen) {
                    changeShift.setUsed(currentUsedFlag);
                    selectFb = changeShift;
                }
                break;
            case FunctionUtil.CHANGESHIFTAUDIT:
                if (CAMApp.isChangeShiftAuditOpen) {
                    changeShiftAudit.setUsed(currentUsedFlag);
                    selectFb = changeShiftAudit;
                }
                break;
            case FunctionUtil.GH_START:
                if (CAMApp.isGHStartOpen) {
                    GHStart.setUsed(currentUsedFlag);
                    selectFb = GHStart;
                }
                break;
            case FunctionUtil.EIP_NOTICE:
                if (CAMApp.isEIPNoticeOpen) {
                    eipNotice.setUsed(currentUsedFlag);
                    selectFb = eipNotice;
                }
                break;

            case FunctionUtil.WORK_TRACK:
                if (CAMApp.isWorkTack) {
                    workTack.setUsed(currentUsedFlag);
                    selectFb = workTack;
                }
                break;
            case FunctionUtil.UNBIND_PHONE:
                if(CAMApp.hasUnbindPermission && !CAMApp.isFECO()) {
                    unbindPhone.setUsed(currentUsedFlag);
                    selectFb = unbindPhone;
                }
                break;
            case FunctionUtil.ADDRESS_BOOK:
                // Address book resolves under isPhonebookOpen or isChatOpen only, matching
                // getDefaultFunction.
                if(CAMApp.isPhonebookOpen||CAMApp.isChatOpen) {
                    addressBook.setUsed(currentUsedFlag);
                    selectFb = addressBook;
                }
                break;
            case FunctionUtil.COLLEAGUE_LOC:
                if (CAMApp.isMatesLocationOpen){
                    colleagueLoc.setUsed(currentUsedFlag);
                    selectFb = colleagueLoc;
                }
                break;
            case FunctionUtil.HAS_TODO:
                if(CAMApp.isHasDealt) {
                    if(!formUtil.hasEipTodo()) {
                        hasTodo.setUsed(currentUsedFlag);
                        selectFb = hasTodo;
                    }
                }
                break;
            case FunctionUtil.NEW_NOTICES:
                if(CAMApp.isGeneralNoticeOpen) {
                    notice.setUsed(currentUsedFlag);
                    selectFb = notice;
                }
                break;
            case FunctionUtil.MEETINGSUMMARY:
                if (CAMApp.isMeetingSummaryOpen){
                    meetingSummary.setUsed(currentUsedFlag);
                    selectFb = meetingSummary;
                }
                break;
            case FunctionUtil.SYSTEM_MSG:
                // SYSTEM_MSG has no switch, so this code always resolves to systemMsg and never
                // yields null.
                systemMsg.setUsed(currentUsedFlag);
                selectFb = systemMsg;
                break;
            case FunctionUtil.FLOW_CENTER:
                if(CAMApp.isFlowCenterOpen) {
                    flowCenter.setUsed(currentUsedFlag);
                    selectFb = flowCenter;
                }
                break;
            case FunctionUtil.MR_MANAGE:
                if (CAMApp.isMRManageOpen){
                    mrManage.setUsed(currentUsedFlag);
                    selectFb = mrManage;
                }
                break;
            case FunctionUtil.MR_BOOK:
                if (CAMApp.isMRBookOpen){
                    mrBook.setUsed(currentUsedFlag);
                    selectFb = mrBook;
                }
                break;
            case FunctionUtil.MR_AUDIT:
                if (CAMApp.isMRAuditOpen){
                    mrAudit.setUsed(currentUsedFlag);
                    selectFb = mrAudit;
                }
                break;
            case FunctionUtil.ATTEND_CHECK:
                if (CAMApp.isAttendCheckOpen){
                    attCheck.setUsed(currentUsedFlag);
                    selectFb = attCheck;
                }
                break;
            case FunctionUtil.OVERTIME_CHECK:
                // Overtime check needs both CAMApp.isOvertimeCheck and CAMApp.isMR, the same pair
                // getAttmanageFunction uses.
                if (CAMApp.isOvertimeCheck && CAMApp.isMR){
                    overtimeCheck.setUsed(currentUsedFlag);
                    selectFb = overtimeCheck;
                }
                break;
            case FunctionUtil.OVERTIME_RECORD:
                if (CAMApp.isOvertimeCheck){
                    overtimeRecord.setUsed(currentUsedFlag);
                    selectFb = overtimeRecord;
                }
                break;
            case FunctionUtil.VIDEOMEETING:
                if (CAMApp.isVideoMeetingOpen){
                    videoMeeting.setUsed(currentUsedFlag);
                    selectFb = videoMeeting;
                }
                break;
            case FunctionUtil.CHECK_IN:
                if (!CAMApp.isAttendBlockUpOpen&&CAMApp.isAttendMainSwitchOpen&&CAMApp.isPhoneCheckOpen){
                    checkIn.setUsed(currentUsedFlag);
                    selectFb = checkIn;
                }
                break;
            case FunctionUtil.CHECK_OUT:
                if (!CAMApp.isAttendBlockUpOpen&&CAMApp.isAttendMainSwitchOpen&&CAMApp.isPhoneCheckOpen){
                    checkOut.setUsed(currentUsedFlag);
                    selectFb = checkOut;
                }
                break;
            // With CAMApp.isMR on, only the main attendance switch counts for today's check.
            case FunctionUtil.TODAYCHECK:
                if (CAMApp.isMR){
                    if(CAMApp.isAttendMainSwitchOpen) {
                        todayCheck.setUsed(currentUsedFlag);
                        selectFb = todayCheck;
                    }
                } else {
                    // Otherwise block-up must be off and either phone check or the attendance
                    // machine switch on.
                    if(!CAMApp.isAttendBlockUpOpen&&(CAMApp.isPhoneCheckOpen||CAMApp.isAttendanceMachineOpen)) {
                        todayCheck.setUsed(currentUsedFlag);
                        selectFb = todayCheck;
                    }
                }
                break;

            case FunctionUtil.BAOXIAO:
                if (CAMApp.isBaoxiaoApply){
                    baoXiao.setUsed(currentUsedFlag);
                    selectFb = baoXiao;
                }
                break;
            case FunctionUtil.BAOXIAO_AUDIT:
                if (CAMApp.isBaoxiaoAudit){
                    baoXiaoAudit.setUsed(currentUsedFlag);
                    selectFb = baoXiaoAudit;
                }
                break;
            case FunctionUtil.ACCOUNTBOOK:
                if (CAMApp.isBaoxiaoAccountBook){
                    accountBook.setUsed(currentUsedFlag);
                    selectFb = accountBook;
                }
                break;
            case FunctionUtil.NEWS:
                if (CAMApp.isNews){
                    newsFunc.setUsed(currentUsedFlag);
                    selectFb = newsFunc;
                }
                break;
            case FunctionUtil.MISSION_TRACK:
                // Mission track here needs isMR and isMissionOpen; getOAFunction instead needs
                // isMissionTrack and missionMode 0 along with isMR.
                if (CAMApp.isMR&&CAMApp.isMissionOpen){
                    missionTrack.setUsed(currentUsedFlag);
                    selectFb = missionTrack;
                }
                break;
            case FunctionUtil.MISSION_STATISTICS:
                if (CAMApp.isMR&&CAMApp.isMissionOpen){
                    missionStatistics.setUsed(currentUsedFlag);
                    selectFb = missionStatistics;
                }
                break;
            case FunctionUtil.SUPERVISE:
                if (CAMApp.isSupervise){
                    supervise.setUsed(currentUsedFlag);
                    selectFb = supervise;
                }
                break;
            case FunctionUtil.URGE_TODO:
                if (CAMApp.isUrgeTodo){
                    urgeTodo.setUsed(currentUsedFlag);
                    selectFb = urgeTodo;
                }
                break;
            case FunctionUtil.MY_SCHEDULT:
                if (CAMApp.isMySchedule){
                    mySchedule.setUsed(currentUsedFlag);
                    selectFb = mySchedule;
                }
                break;
            case FunctionUtil.MANAGER_SCHEDULT:
                if (CAMApp.isManagerSchedule){
                    managerSchedule.setUsed(currentUsedFlag);
                    selectFb = managerSchedule;
                }
                break;
            case FunctionUtil.WORK_ENTRUST:
                if (CAMApp.isWorkEntrust){
                    workEntrust.setUsed(currentUsedFlag);
                    selectFb = workEntrust;
                }
                break;
            case FunctionUtil.WORK_COMMISSIONED:
                if(CAMApp.isWorkCommissioned){
                    workCommissioned.setUsed(currentUsedFlag);
                    selectFb = workCommissioned;
                }
                break;
            case FunctionUtil.LIANCHUANG_DATA_DISPLAY:
                if (CAMApp.isLianChangDataDisplyOpen){
                    lcDataDisplay.setUsed(currentUsedFlag);
                    selectFb = lcDataDisplay;
                }
                break;
            case FunctionUtil.FILE_MANAGE:
                if(CAMApp.isFileManageOpen){
                    fileManage.setUsed(currentUsedFlag);
                    selectFb = fileManage;
                }
                break;
            case FunctionUtil.RULE_CHANGE_APPLY:
                if (CAMApp.isRuleChangeApplyOpen){
                    ruleChangeApply.setUsed(currentUsedFlag);
                    selectFb = ruleChangeApply;
                }
                break;
            case FunctionUtil.RULE_CHANGE_AUDIT:
                if (CAMApp.isRuleChangeAuditOpen){
                    ruleChangeAudit.setUsed(currentUsedFlag);
                    selectFb = ruleChangeAudit;
                }
                break;
            case NVWA_CMS:
                if (CAMApp.isNvwa){
                    nvwaCms.setUsed(currentUsedFlag);
                    selectFb = nvwaCms;
                }
                break;
            case CTRIP_ORDER:
                if (CAMApp.isCtripOrder){
                    ctripOrder.setUsed(currentUsedFlag);
                    selectFb = ctripOrder;
                }
                break;
            case CHECK_CORRECTION:
                if (CAMApp.isCheckCorrection){
                    checkCorrection.setUsed(currentUsedFlag);
                    selectFb = checkCorrection;
                }
                break;
            default:
                selectFb = null;
                break;
        }
        // Applied once for every hit; the setUsed calls in the cases set the same value, so select
        // is the only added effect.
        if(selectFb != null) {
            selectFb.setUsed(currentUsedFlag);
            selectFb.setSeletct(currentUsedFlag);
        }
        return selectFb;
    }

    /**
     * Pads list with blank beans of type -1 until its size is a multiple of four. Example: 6
     * entries gives 6 % 4 = 2, so 2 blanks are added for 8; 5 gets 3 blanks; 0 or 8 get none.
     */
    public static void fillList(ArrayList<FunctionBean> list) {
        // temp is how far the size is past the last multiple of four; 4 - temp blanks close the
        // row.
        int temp=list.size()%4;
        // An empty list stays empty instead of becoming four blanks.
        if(list.size()>0&&temp>0){
            for (int index = 0; index < 4-temp; index++) {
                FunctionBean blank= new FunctionBean();
                // Type -1 matches no case in setSelectFlag or getUsedFunction, and removeBlank
                // uses it to find these entries.
                blank.setType(-1);
                list.add(blank);
            }
        }
    }

    /**
     * Removes every type -1 padding entry that fillList added, keeping other entries in order.
     * Example: [X, blank, blank] becomes [X].
     */
    public static void removeBlank(ArrayList<FunctionBean> usefulList) {
        if (usefulList.size() > 0) {
            // Iterating from the end means each removal only shifts indexes already checked, so
            // adjacent blanks are not skipped.
            for (int i = usefulList.size() - 1; i >= 0; i--) {
                if (usefulList.get(i).getType() == -1) {
                    usefulList.remove(i);
                }
            }
        }
    }

   /**
    * Marks each entry in usedList as used, then marks the matching native bean both used and
    * selected through getUsedFunction.
    */
   public void setUsedFlag(ArrayList<FunctionBean> usedList){
       boolean currentUsedFlag = true;
       for (int i = 0; i < usedList.size(); i++) {
           FunctionBean fb = usedList.get(i);
           fb.setUsed(currentUsedFlag);
          // Every type goes through getUsedFunction, form types included; a type with no case
          // leaves only the list entry's own used flag set.
          getUsedFunction(fb.getType(),currentUsedFlag);
       }
   }

    /**
     * Clears used and select on each entry itself and then on the matching native bean, or on the
     * form helper's bean for form entries.
     */
    public void cancelUsedFlag(ArrayList<FunctionBean> usedList){
        boolean currentUsedFlag = false;
        for (int i = 0; i < usedList.size(); i++) {
            FunctionBean fb = usedList.get(i);
            // The entry is cleared directly, so it ends unselected even when getUsedFunction finds
            // no native bean for its type.
            fb.setUsed(currentUsedFlag);
            fb.setSeletct(currentUsedFlag);
            // type 1000 的功能按 functionid 交给表单工具处理
            if (fb.getType() != 1000) {
                getUsedFunction(fb.getType(), currentUsedFlag);
            } else {
                // The form helper receives the functionid rather than the type.
                formUtil.getUsedFunction(fb.functionid, currentUsedFlag);
            }
        }
    }

    /**
     * Hands the list to a new CommonFunctionUpdateTask created with the application instance and
     * two null arguments.
     */
    public void postUpdateTask(ArrayList<FunctionBean> usedlist){
        // A fresh task is created on each call; nothing here keeps a reference to it.
        CommonFunctionUpdateTask updateTask = new CommonFunctionUpdateTask(CAMApp.getInstance(), null, null);
        updateTask.exe(usedlist);
    }
    public void postAddTask(ArrayList<FunctionBean> addList, ArrayList<FunctionBean> fullList) {
    }

    public void postDelTask(FunctionBean fBean) {
    }

}
