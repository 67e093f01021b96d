/*
 * Holds shared int keys for permission and configuration switches, plus one intent extra name and
 * one activity request code, all as public static final fields with no methods. The int keys fill
 * every value from 0 to 63 without a gap, and most of those values belong to two or three names at
 * once, such as 0 for CONFIG_ROOT, ATTEND_RANKING and LEAVE_APPLY_KEY. An == test or switch on one
 * of these values cannot tell same-valued names apart, and a single switch cannot list two of them
 * as separate case labels. Only 15 values, among them 22, 33, 34 and 48 to 52, belong to one name
 * alone.
 */
package com.cyvonia.cam.android.phone.attend.common;

public class AttendCon {

    /**
     * Value 0, the same as ATTEND_RANKING and LEAVE_APPLY_KEY.
     */
    public final static int CONFIG_ROOT = 0;
    /** 考勤排行数据 */
    public final static int ATTEND_RANKING = 0;
    /** 项目管理tab层的主开关 */
    public final static int ATTEND_MAINSWITCH = 1;
    /** 项目管理权限 */
    public final static int PROJECT_MANAGE_KEY = 1;
    /** 项目管理下的成本分析权限 */
    public final static int PROJECT_COST_KEY = 2;
    /** 项目管理下的考勤审核权限 */
    public final static int ATTEND_AUDIT_KEY = 3;
    /** 外勤签到、外勤轨迹、项目日报权限 */
    public final static int ATTEND_BLOCKUP = 2;
    /** 项目管理下的外勤补签申请权限 */
    public final static int PATCHECK_APPLY_KEY = 4;
    /** 项目管理下的外勤补签审核权限*/
    public final static int PATCHECK_AUDIT_KEY =23;
    /**
     * MR_MANAGE, MR_BOOK and MR_AUDIT take 3, 4 and 5, matching ATTEND_AUDIT_KEY,
     * PATCHECK_APPLY_KEY and MISSION_KEY one for one.
     */
    public final static int MR_MANAGE = 3;
    public final static int MR_BOOK = 4;
    public final static int MR_AUDIT = 5;
    /** 任务管理权限 */
    public final static int MISSION_KEY = 5;
    /** 会议管理权限 */
    public final static int MEETING_KEY = 6;
    /**
     * Equal to MEETING_KEY, so both read as 6.
     */
    public final static int PHONE_CHECK = 6;
    /** 客户权限 */
    public final static int CUSTOMER_KEY = 7;

    /** 考勤机 */
    public final static int ATTENDANCE_MACHINE = 8;
    /** 权限申请 */
    public final static int BUSINESS_APPLY_KEY = 9;
    /** 权限审核 */
    public final static int BUSINESS_AUDIT_KEY = 22;
    /**
     * 11 is also the value of CUSTOMER_APPLY and WORKPLACE.
     */
    public final static int CHAT_KEY = 11;

    /**
     * OVERTIME_CHECK, BUSINESS_APPLY_KEY and RULE_CHANGE_APPLY all equal 9, while
     * RULE_CHANGE_AUDIT, CUSTOMER_AUDIT and DOOR_CONTROL_KEY all equal 10.
     */
    public final static int OVERTIME_CHECK = 9;
    /** 规则变更申请 */
    public final static int RULE_CHANGE_APPLY = 9;
    /** 规则变更审核 */
    public final static int RULE_CHANGE_AUDIT = 10;

    /** 授课计划权限 */
    public final static int ACCREDIT_SCHEDULE = 39;

    /** 考勤统计权限 */
    public final static int ATTENDANCE_STATISTICS = 43;
    /**
     * Same value, 44, as WORKTRACK.
     */
    public final static int ACHIEVEMENT = 44;
    /** 加班申请权限 */
    public final static int OVERWORK_APPLY_KEY = 8;
    /** 上传核对日志 */
    public final static int UPLOAD_CHECKLOG = 7;
    /** 加班审核权限 */
    public final static int OVERWORK_AUDIT_KEY = 21;
    /** 客户审核权限 */
    public final static int CUSTOMER_AUDIT = 10;
    /** 客户申请权限 */
    public final static int CUSTOMER_APPLY = 11;
    /** 工作地点 */
    public final static int WORKPLACE = 11;
    /**
     * Shares 12 with NVWA.
     */
    public final static int MATES_LOCATION_KEY = 12;

    /** 是否有查看学生人脸信息和申请加入花名册的权限 */
    public final static int NVWA = 12;

    /** 是否有人脸的管理权限 */
    public final static int NVWACMS = 13;

    /**
     * 13 is held by NVWACMS, this key and WORKLOG_PIC_NEED_WATERMARK.
     */
    public final static int WORK_APPLY_KEY = 13;

    /** 是否有工作日志的添加 */
    public final static int WORK_LOG_APPLY_KEY = 14;

    /**
     * Same 14 as WORK_LOG_APPLY_KEY and CUS_INFO.
     */
    public final static int WORKLOG_NEED_LOCATION = 14;

    /** 不需要要点击离开时拍照的权限 */
    public final static int PATCHECK_AUDIT_NEED_PHOTO = 15;

    public final static int WORKLOG_PIC_NEED_WATERMARK = 13;

    /**
     * 16, also taken by CUS_ASSIGN_VISIT and FACE_KEY.
     */
    public final static int SELECT_CONTENT = 16;

    /** 是否有强制拍照权限 */
    public final static int CUSTOMER_VISIT_FORCE_PHOTO_KEY = 17;
    /** 是否有强制定位权限 */
    public final static int CUSTOMER_VISIT_FORCE_LOCATION_KEY = 18;

    /** 客户信息 */
    public final static int CUS_INFO = 14;
    /** 客户拜访 */
    public final static int CUS_VISIT = 15;
    /** 指派拜访 */
    public final static int CUS_ASSIGN_VISIT = 16;
    /**
     * 20, also MEETING_SUMMARY and LEAVE_AUDIT_KEY, whereas CUS_INFO, CUS_VISIT and
     * CUS_ASSIGN_VISIT run 14 to 16.
     */
    public final static int CUS_VISIT_MARKETSUPPORT = 20;
    /**
     * 25 also names LEAVE_UNAUDIT_NOTIFY_KEY and MISSION_TRACK.
     */
    public final static int CUS_VISIT_NEXT_REQUIRED = 25;

    /**
     * Equal to CUSTOMER_VISIT_FORCE_PHOTO_KEY, 17.
     */
    public final static int MISSIONLOG_TAKEPHOTO = 17;

    /** 云盘 */
    public final static int CLOUD_KEY = 15;

    /** 工作委托 */
    public final static int WORK_ENTRUST = 18;
    /** 我的日程 */
    public final static int MY_SCHEDULE = 18;
    /** 经理日程 */
    public final static int MANAGER_SCHEDULE = 19;
    /**
     * 19, like MANAGER_SCHEDULE and ATTEND_KEY.
     */
    public final static int WORK_COMMISSIONED = 19;

    /** 会议纪要 */
    public final static int MEETING_SUMMARY = 20;

    /**
     * 21 is shared with OVERWORK_AUDIT_KEY and HSA_DEALT.
     */
    public final static int CTRIP_ORDER = 21;

    /** 音视频会议 */
    public final static int AUDIOVIDEO_MEETING = 23;

    /** 管理短信提醒编辑 */
    public final static int LEAVE_UNAUDIT_NOTIFY_KEY = 25;

    /**
     * 内容审核
     */
    public final static int WORK_AUDIT_KEY = 26;
    /** 新闻设置 */
    public final static int NEWS = 26;
    /** 公告设置 */
    public final static int NOTICE_ANNOUNCE_KEY = 27;
    /** 是否显示手机号 */
    public final static int PHONE_ALTER = 28;
    /** 人脸审核 */
    public final static int FACE_AUDIT_KEY = 28;
    /** 是否可以修改手机号审核 */
    public final static int PHONENO_AUDIT_KEY = 29;
    /** 敏锐产品管理 */
    public final static int MR_KEY = 30;
    /** 敏锐监督 */
    public final static int SUPERVISE = 30;
    /**
     * URGE_TODO and PATCH_CLOCK_APPLY_KEY both equal 31, just as ADD_URGE_TODO and
     * PATCH_CLOCK_AUDIT_KEY both equal 32.
     */
    public final static int URGE_TODO = 31;
    /** 补卡申请 */
    public final static int PATCH_CLOCK_APPLY_KEY = 31;
    /** 补卡审核 */
    public final static int PATCH_CLOCK_AUDIT_KEY = 32;
    /** 添加催办事项 */
    public final static int ADD_URGE_TODO = 32;
    /**
     * 16, the same as SELECT_CONTENT and CUS_ASSIGN_VISIT.
     */
    public final static int FACE_KEY = 16;
    /** 外勤客致语音辑阅读状态 */
    public final static int CHATREADSTATE=47;

    /**
     * 45 is also STAFFMANAGE.
     */
    public final static int CHAT_WATER_MASK=45;
    /**
     * 工作地点：1 不允许离开 2 允许离开 3 不需要离开
     */
    public final static int ATTEND_CHECK_KEY = 24;

    /**
     * 我的考勤接口新加的每个月的考勤次数；
     */
    public final static int REQ_MYATTENDENCE_COUNT = 24;

    /** 高会项目管理完工日期 */
    public final static int HSA_WELFARED = 24;
    /** 高会项目管理审批通过项目 */
    public final static int HSA_DEALT = 21;
    
    /** 会议待办是否显示签到-是否允许签到 */
    public static final int CHECK_CORRECTION=23;
    /**
     * 26, as with WORK_AUDIT_KEY and NEWS.
     */
    public final static int CI_CANADD_CUSTOMER= 26;

    /**
     * 27, shared with NOTICE_ANNOUNCE_KEY and PROCHECK_ISNEED_ONSITE.
     */
    public final static int IS_EIPMEETMANAGE = 27;
    
    /* 考勤周月报 */
    public final static int ATTEND_KEY = 19;


    /**
     * 管理模块权限
     */

    /** 外勤轨迹 */
    public final static int MISSION_TRACK = 25;

    /**
     * 请假申请tab是否需要走地图界面
     */
    public final static int NOT_MAP = 51;

    /**
     * 外勤下差旅申请开关
     */
    public final static int BUSINESS_ACCOUNT = 40;
    /**
     * 外勤下报销申请 开关
     */
    public final static int BAOXIAO_APPLY = 36;
    /**
     * 敏锐app我的，报销账簿
     */
    public final static int BAOXIAO_ACCOUNT_BOOK = 37;
    /**
     * 敏锐app我的，报销审核
     */
    public final static int BAOXIAO_AUDIT = 38;

    /** 报销申请 */
    public final static int APPLY_REIMBURSEMENT = 34;

    /**
     * 外勤下仓库进销存管理 审核 开关
     */
    public final static int APPLY_SALES = 35;

    /**
     * Same 35 as APPLY_SALES; APPLY_BUY and BAOXIAO_APPLY likewise share 36, and APPLY_GENERAL and
     * BAOXIAO_ACCOUNT_BOOK share 37.
     */
    public final static int HELP_LEAVE = 35;
    /**
     * 外勤下考勤管理-外出审批 开关
     */
    public final static int APPLY_GENERAL = 37;

    /**
     * 外勤下修改预收货单 开关
     */
    public final static int APPLY_BUY = 36;

    /**
     * 请假申请
     */
    public final static int LEAVE_APPLY_KEY = 0;

    /**
     * 请假审核
     */
    public final static int LEAVE_AUDIT_KEY = 20;

    /**
     * 工作敏锐项目监督权限
     */
    public final static int PROCHECK_ISNEED_ONSITE = 27;
    /**
     * 老师是否可查看工资单
     */
    public final static int SALARY = 43;

    /**
     * 41, also PROJECT_FILL_CHECK_AUDIT.
     */
    public final static int CURDAY_CHECK = 41;

    /**
     * 老师是否可以对学生评价
     */
    public final static int EVALUATE_STAFF = 50;


    /**
     * 老师是否可以对学生评价是否显示
     */
    public final static int EVALUATE_STAFF_VISIBLE = 53;

    /**
     * 客出离开不需要备注
     */
    public static final int OVERTIME_NONSUPPORT_WRITE_REASON = 49;// 客出离开不需要备注

    /**
     * 请假不再弹出选择时长/加班不再弹出选择类型
     */
    public static final int OVERTIME_NONSUPPORT_CHOOSE_TYPE_KEY = 33;// 请假不再弹出选择时长/加班不再弹出选择类型

    /**
     * 消息开发者权限
     * 
     */
    public static final int NEW_EIP = 29;

    /**
     * 体验权限
     */
    public static final int IS_EXPERIENCE = 52;

    /** 高会开始任务界面 */
    public static final int GH_START = 54;

    /**
     * 我的活动
     */
    public static final int MY_ACTIVITY = 55;
    // 我的 -> 我的签到 || 我的考勤
    public static final int MYATTENDANCE = 42;

    /** 我的 ---->外勤**************************************************************************************************************************************/
    public static final int WORKTRACK=44;
    /**
     * FLOWCENTER and SCHEDULE_KEY both hold 46.
     */
    public static final int FLOWCENTER=46; 
    //首页日程
    public static final int SCHEDULE_KEY=46;
    /** 人员管理权限 */
    public static final int STAFFMANAGE=45;

    //常用模块权限权限
    
    public static final int DOOR_CONTROL_KEY = 10; //门禁
    /**
     * 会议详情页面（跳转请假界面）
     */
    public static final String EXTRA_LEAVE_IDS = "extra_leave_ids";

    /**
     * 61 also belongs to FIEL_MANAGE.
     */
    public static final int LEAVE_AGREE_REASON = 61;
    
    /**
     * 38 matches BAOXIAO_AUDIT.
     */
    public static final int PROJECT_FACE_PICK = 38;
    
    /**
   * 请假endActivityForResult
   */
  public static final int REQUEST_CODE_LEAVE_AUDIT = 80;
    
    /**
     * PROJECT_CHECK_AUDIT is 39 like ACCREDIT_SCHEDULE, and PROJECT_FILL_CHECK is 40 like
     * BUSINESS_ACCOUNT.
     */
    public static final int PROJECT_CHECK_AUDIT = 39;
    
    public static final int PROJECT_FILL_CHECK = 40;
    
	
	/** WIFI打卡 **/
	public static final int WIFI_PICK = 42;
	//是否有添加保存权限
	public static final int PROJECT_FILL_CHECK_AUDIT = 41;
	
	/** 是否启用离职交接  **/
    public static final int CHANGESHIFT_KEY = 47;            
    /** 是否有离职交接审批权限    */
    public static final int CHANGESHIFTAUDIT_KEY = 48;
    
    /**
     * 60 is used by this name only, as are 56 to 59 below.
     */
    public static final int EIP_NOTICE = 60;
    
    public static final int FIEL_MANAGE=61;
    
  /**
   * ADDRESS_BOOK and WORKLOG_ONLY_PHOTO both use 63, the top of the key range;
   * REQUEST_CODE_LEAVE_AUDIT at 80 sits above it, so it equals none of the keys.
   */
  public final static int CYVONIA_STATISTICS = 62;

    // 我的 -> 通讯录(通讯录)
    public final static int ADDRESS_BOOK = 63;
  
  //返回签到时仅上传照片
    public static final int WORKLOG_ONLY_PHOTO=63;
    
  /**
   * Shares 62 with CYVONIA_STATISTICS.
   */
  public static final int UNBIND_PERMISSION = 62;// 解绑权限
  
  /**
   * 58 belongs to this name alone.
   */
  public static final int CHANGE_FACE = 58;
  //通告邮件
  public static final int GENERAL_NOTICE = 59;
  
  /** 分享安装包给他人 */
  public static final int SHARE_APK_TOOTHER = 57;

  /** 复工申请 */
  public static final int RESUME_LEAVE = 56;
  /**
   * 53, the same as EVALUATE_STAFF_VISIBLE.
   */
  public static final int DATADISPLAY = 53;
}
