/*
 * Builds request URL strings for the app's server calls by joining a host, an endpoint path and a
 * query string. The nested Path enum maps each server operation to a fixed path. Each RequestURL
 * instance keeps a user identity query, which starts with "?" after initIdentity. Most req methods
 * append that identity and a millisecond timestamp to a host and a Path. The hosts are public
 * static strings shared by every instance. So the order of use is: setNumber, then initIdentity or
 * setIdentity, then optionally setTenant or setNewTenant, and only then the req methods.
 */
package com.cyvonia.cam.android.phone.util;

import android.os.Build;

import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance carries one user's identity query, built from number and tenant. The host fields
 * are static, so reassigning one changes the URLs built by every instance at once.
 */
public class RequestURL implements Serializable {
    /**
     * Only identity, number, tenant and feedbackPath, versionPath and deviceInfo are instance
     * state that Java serialization writes. The static host strings are not serialized and keep
     * whatever value the receiving process holds.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Base host for req, getUrl, reqEip and reqSNTP. It is public and not final, so code elsewhere
     * can repoint all of these at runtime.
     */
    public static String url = "https://app.service.example";//正式环境
    /**
     * Host for the account-level calls: reqHome, reqFeedback, reqLoginPicCheck, reqLoginPicGet,
     * reqUpDeviceInfo, reqVerifyCode, reqByHomeUrl, reqBind, both reqUploadPic methods,
     * reqUploadFile, reqDecrypt and reqVersion.
     */
    public static String homeUrl = "https://app.service.example";
	 /**
	  * Only reqMissonStatistics returns URLs built on this host, although its log line is built on
	  * url.
	  */
	 public static String newUrl="https://app.service.example";//任务模块 正式
    /**
     * reqHome puts this path between homeUrl and the identity query.
     */
    public static String homePath ="/mobilefwd";
    /**
     * reqTest uses this host in place of url; everything else about the URL matches req.
     */
    public static String testUrl="http://10.31.0.136:36742";
    /**
     * Unlike the other host strings this one is final and holds its own fixed query. Nothing in
     * this class reads it.
     */
    public static final String hostUrl="https://www.vendor.example/informative/gethost?name=app";//动态获取域名

    /**
     * Query string shared by most req methods, for example
     * "?verifytype=1&verifycontent=12345&tenantid=T". It stays null until initIdentity or
     * setIdentity runs. Concatenating a null reference writes the text "null" into the URL.
     */
    private String identity;
    /**
     * Read by initIdentity through getNumber, so it must be set before initIdentity is called.
     */
    private String number;
    /**
     * Only records the last tenant passed to setTenant or setNewTenant. The URL methods read
     * identity, not this field.
     */
    private String tenant = null;

    /**
     * Each constant stores the path suffix that the req methods append directly after a host.
     * Several constants hold identical paths, for example Mulupload and FileMulupload, or
     * HasNoBinding and IsShowBinding. Comparing constants therefore does not tell whether two
     * calls reach the same endpoint.
     */
    public enum Path {

        Mobile("/mobile"),
        Rules("/mobile/rules"),
        Att("/mobile/attendance"),
        AtdAddmemo("/mobile/atdaddmemo"),
        LType("/mobile/leave"),
        LTypeTip("/mobile/leaveexplain"),
        BindList("/mobile/bindlist"),
        UnbindStaff("/mobile/unbindpermission"),
        LReq("/mobile/leavereq"),
        Check("/mobile/check"),
        Uplocation("/mobile/uplocation"),
        LList("/mobile/leavelist"),
        LAud("/mobile/leaveaudit"),
        LReplaceMan("/mobile/leavereplaceman"),
        LChildInfo("/mobile/childcareleaveinfo"),
        LAudList("/mobile/leaveauditlist"),
        LocList("/mobile/locationlist"),
        LocPick("/mobile/locationpick"),
        CheckList("/mobile/checklist"),
        Notificaton("/mobile/notification"),
        AtdSum("/mobile/atdsum"),
        AtdAudit("/mobile/atdaudit"),
        AtdAuditList("/mobile/atdauditlist"),
        Remind("/mobile/nextremind"),
        LeaveCompute("/mobile/leavereqtime"),//request?leavetypeid=06c860b3-da80-4de5-a099-a3133fb686db&begindate=2014-01-15&enddate=2014-01-29&begincolor=am&endcolor=am
        ResumeCompute("/mobile/leavetime"),//爆款增值-复工补卡
        MangeStaff("/mobile/managedstaff"),
        DefaultCss("/mobile/defaultcss"),
        StaffList("/mobile/stafflist"),
        CheckCount("/mobile/getchecktimes"),
        Eab("/mobile/eab"),
        /**
         * These two are not under /mobile. reqVerifyCode and reqBind read them and start their own
         * "?cellphone=" query instead of appending identity.
         */
        SendAuthCode("/verifycode"),//获取手机验证码
        Bind("/bind"),
        UploadDevice("/mobile/upload_device"),
        RemindPending("/mobile/remind/count"),
        nearTodo("/mobile/neartodo"),//获取最新有效待办（审核赠值转让）
        RepealLeave("/mobile/leavereqcancel"),//撤回请假
        Restdate("/mobile/restdate"),
        MsgNotifyList("/mobile/msgnoticelist"),//消息通知
        SetNotification("/mobile/pushsetting"),//请假通知设置以及短信提醒
        AlterPhone("/mobile/alterphone"),//修改手机号
        AttendStsCheck("/mobile/statistics/check"),//考勤统计
        AttendStsdep("/mobile/statistics/dept"),
        AttendStsdetail("/mobile/statistics/detail"),
        AttendStsMonthDetail("/mobile/statistics/month/detail"),//月统计查看每个月每天详情
        AttendStsExplain("/mobile/statistics/explain"),
        CyvoniaAttendDayDetail("/mobile/statistics/day/detail"),//查询当天的考勤数据
        CyvoniaAttendMonthDetail("/mobile/statistics/month/newdetail"),//月统计/{年}/{月}/{部门id}/月统计详情
        AttendRanking("/mobile/ranking/list"),//考勤排名
        AttendMsg("/mobile/ranking/msglist"),//考勤排名热语
        AttendLike("/mobile/ranking/like"),//考勤排名点赞

        Todo("/mobile/todo"),//待办
        TodoInfo("/mobile/todoinfo"),//待办待阅单条信息
        TodoHandler("/mobile/todohandler"),//待办处理
        ApiToken("/mobile/apitoken"),//用于接口验证

        Todostaff("/mobile/todostaff"),//查询代办通知谁谁谁.
        AddSign("/mobile/addsign"),//加签

        WorkLogRemind("/mobile/worklog/nextremind"),//日志提醒
        QueryWorkLogIds("/mobile/worklog/allinfo"),//工作日志ID管理
        WorkLogType("/mobile/worklog/category"),//日志类型
        SumbitWorklog("/mobile/worklog/create"),//提交日志
        QueryWorkLog("/mobile/worklog/logs"),//查询日志列表worklog/logs?staffid=唯一标识&recordid=备案记录&pdate=2014-11-22&daystype=0
        ReadQuery("/mobile/worklog/comment"),//标记日志为已阅comment?comid=唯一标识
        DeleteLog("/mobile/worklog/delete"),//删除工作日志
        AlterLog("/mobile/worklog/modify"),//修改工作日志
        deleteComment("/mobile/worklog/deletecomment"),//删除评论
        QueryVoiceRead("/mobile/worklog/logvoiceredrecord"),//查询日志语音已阅记录
        GHAddLog("/mobile/ghworklog/edit"),//新增或修改工作日志
        GHQueryLog("/mobile/ghworklog/getlist"),//查询日志
        GHReject("/mobile/ghworklog/reject"),//拒绝日志
        /**
         * Same path as ReadQuery, so both constants produce identical URLs.
         */
        GHComment("/mobile/worklog/comment"),//评论
        GHStatistical("/mobile/ghworklog/statistical"),//日志统计
        GHRanking("/mobile/ghworklog/sum"),//日志排名
        QueryTrack("/mobile/track"),//日志追踪
        PictureDownload("/mobile/pic/download"),//图片下载
        /**
         * The five-argument reqUploadPic builds its URL from this path.
         */
        deletePicture("/mobile/pic/delete"),//删除照片
        SendRemind("/mobile/worklog/remind"),//谁没写日志,谁没读日志
        /**
         * The four-argument reqUploadPic builds its URL from this path with an explicit tenant,
         * staff, record and function query.
         */
        PictureUpload("/mobile/pic/upload"),//图片上传
        FeedBack("/mobile/feedback"),//反馈提交
        /**
         * reqUploadFile pairs this path with homeUrl and its own query, without identity or
         * timestamp.
         */
        FileUpload("/mobile/crash/upload"),//文件上传
        ChatNotify("/mobile/chat/notify"),//消息提醒
        ChatMessage("/mobile/chat/chat"),//消息详情
        ChatPost("/mobile/staffpost"),//通讯录、成员点击头像对话
        ChatOperation("/mobile/chat/operation"),//免打扰
        ChatQuery("/mobile/chat/query"),//置顶、消息提醒信息查询
        ChatRecall("/mobile/chat/recall"),//撤回
        ChatGetHistory("/mobile/chat/gethistory"),//查看更多历史
        ChatReaddetail("/mobile/chat/readdetail"),//查看消息已读未读
        ChatRead("/mobile/chat/read"),//单条标记已读
        /**
         * reqLoginPicCheck and reqLoginPicGet read these two paths directly and use homeUrl, not
         * url.
         */
        LoginPicCheck("/servlets/loginpic/check"),//登录界面图片校验接口
        LoginPicGet("/servlets/loginpic/get"),//登录界面图片下载接口
        Registe("/register"),//注册用户名
        WorkTime("/mobile/guide/selecttime"),//设置工作时间
        Addstaff("/mobile/guide/addstaff"),//添加成员
        Sysmsg("/mobile/getsysmsglist"),//系统消息
        Sysmsgtab("/mobile/sysmsgtab"),//系统消息弹窗
        Sysmsgsettingtab("/mobile/sysmsgsetlist"),//系统消息设置tab
        Sysmsgsetting("/mobile/sysmsgset"),//系统消息设置
        Sysmsgaction("/mobile/sysmsgaction"),//系统消息内容
        QueryAnnounceAll("/mobile/notify/query"),//公告查询(查全)
        QueryNewAnnounces("/mobile/newnotice/list"),//公告的查询（新接口）
        ReadAnnounce("/mobile/newnotice/read"),//公告阅读情况
        queryAttcount("/mobile/attcount"),//本月的计算公式 查看当前月 分子和分母和计算结果
        queryChild("/mobile/attcount/child"),//统计部门子节点 查看当前月 除自身外 子部门分子和分母和出勤率
        //报销 系列接口
        applyQuery("/mobile/apply/auditlist"),//请假审核列表
        querytype("/mobile/apply/paytypes"),//查询分类
        payApply("/mobile/apply/pay"),//报销单申请
        promoteapply("/mobile/apply/promote"),//提额单申请
        generalapply("/mobile/apply/general"),//普通支付单
        buyApplyActivity("/mobile/apply/buy"),//办公用品单申请
        uploadPic("/mobile/apply/uploadPic"),//上传图片
        cancel("/mobile/apply/cancel"),//撤回不分单据
        querybadge("/mobile/apply/badge"),//模块title上显示的小红点
        audit("/mobile/apply/audit"),//审核申请
        usedbill("/mobile/apply/usedtype"),//单据分类 审核的查询审核类型列表


        applyRedcount("/mobile/apply/redcount"),
        overTimeAdd("/mobile/extrawork/create"),//申请/修改加班
        overTiemAudit("/mobile/extrawork/audit"),//状态修改（同意/拒绝）
        overTiemCancel("/mobile/extrawork/cancel"),//加班撤销
        overTimequery("/mobile/extrawork/list"),//查询加班列表
        queryAudit("/mobile/extrawork/auditlist"),//查询加班审核列表
        caltime("/mobile/extrawork/caltime"),//获取加班时长
        queryCheckLog("/mobile/extrawork/checkrecordlist"),//加班待审核加班时段打卡记录
        calType("/mobile/extrawork/caltype"),//加班时长计算规则
        overtimeCheckListMap("/mobile/extrawork/checklistmap"),//加班时段打卡记录
        overtimeCheckListAbnormal("/mobile/extrawork/checklistabnormal"),//加班打卡异常数
        reason("/mobile/extrawork/reason"),//加班打卡异常详情
        queryOvertimeAdtsum("/mobile/extrawork/atdsum"),//加班时长统计
        OvertimeAuditCheckList("/mobile/extrawork/auditchecklist"),//加班调整时段审核列表
        OvertimeAuditCheck("/mobile/extrawork/auditcheck"),//加班调整时段审核
        OvertimeCheckRecord("/mobile/extrawork/records"),//已提交的加班申请的打卡记录
        OvertimeHourSum("/mobile/extrawork/sum"),
        //文件相关接口
        UploadFileUrl("/mobile/file/puturl"), //获取文件还有文件夹上传
        DownloadFileUrl("/mobile/file/geturl"),//获取文件下载url
        ShareLink("/mobile/disk/sharelink"),//文件分享

        Yunfile("/mobile/disk/ls"),//List/[id]
        YunFileAdd("/mobile/disk/addfile"),//创建文件夹
        FileOperate("/mobile/disk/operate"),//文件删除
        FileMove("/mobile/disk/move"),//文件移动与复制
        FileFlowCount("/mobile/disk/flowcount"),//获取该租户的上传的流量数据
        FileDownFlowCount("/mobile/disk/downflow"),//获取下载
        GetFileAcl("/mobile/disk/getacl"),//获取文件权限
        SetFileAcl("/mobile/disk/setacl"),//设置文件权限
        //文件分片上传接口
        FileMulupload("/mobile/file/mulupload"),
        MulUploadFileUrl("/mobile/file/parturl"),
        MulMerge("/mobile/file/merge"),
        //云盘上传
        DiskPutUrl("/mobile/file/puturl"),
        DiskGetUrl("/mobile/file/geturl"),

        //通知公告
        Mulupload("/mobile/file/mulupload"),
        Parturl("/mobile/file/parturl"),//分片获取文件上传
        Merge("/mobile/file/merge"),//文件合并
        NotifyFileUpload("/mobile/file/upload"),//附件上传（通知公告版，未分片）
        NotifyFilesUpload("/mobile/uploadphotos"),//多附件
        /**
         * DiskAddFile and DiskOperate carry the same paths as YunFileAdd and FileOperate.
         */
        DiskAddFile("/mobile/disk/addfile"), //创建文件夹
        DiskOperate("/mobile/disk/operate"), //文件删除

        //会议管理相关接口
        CreatMeeting("/mobile/meeting/create"),//创建会议
        ModifyMeeting("/mobile/meeting/modify"),//编辑会议
        CancelMeeting("/mobile/meeting/cancel"), //取消会议
        DelMeeting("/mobile/meeting/delete"), //删除会议
        AddMeetReply("/mobile/meeting/reply"), //添加回复
        GetMeetList("/mobile/meeting/list"),//获取会议
        GetMeetDetail("/mobile/meeting/detail"),//获取单个会议的详情
        GetPushMeet("/mobile/meeting/id"),


        //添加跟进记录
        AddVisit("/mobile/customer/addvisit"),//添加跟进记录
        LsVisit("/mobile/customer/lsvisit"),//跟进记录列表
        queryVisit("/mobile/customer/visit"),//查询单条跟进记录
        queryVisitList("/mobile/customer/visitlist"),//查询跟进记录列表
        queryVisitListByIds("/mobile/customer/visitlistByIds"),//根据ids 查询跟进记录列表
        AddComment("/mobile/customer/addcomment"),//添加跟见记录评论
        PraiseVisit("/mobile/customer/praise"),//给跟进记录点赞
        DelVisit("/mobile/customer/delvisit"),//删除跟进记录
        LsComment("/mobile/customer/lscomment"),//跟进记录的评论列表
        DelComment("/mobile/customer/delcomment"),//删除评论
        VisitUpPic("/mobile/visit/uploadpic"),//上传跟进记录图片

        related("/mobile/customer/related"), //相关人员列表
        relatedLimit("/mobile/customer/relatedByLimit"), //相关人员列表 分页
        vistType("/mobile/customer/visit/type"),//跟进记录相关类型字符串列表
        vistProject("/mobile/customer/visit/peojects"),//跟进记录项目标签列表
        //添加指定拜访信息
        AddAssignVisit("/mobile/customer/appoint/modify"),//添加修改指定拜访信息
        QueryAssignVisit("/mobile/customer/appoint/get"),//查询指定拜访信息
        DelAssignVisit("/mobile/customer/appoint/del"),//删除指定拜访信息
        /**
         * Same path as AddVisit.
         */
        FinishAssignVisit("/mobile/customer/addvisit"),//主动发起一条拜访数据

        Customer("/mobile/customer/customer"),//客户管理添加客户
        AddCustomer("/mobile/customer/addcustomer"),//添加客户名
        DelCustomer("/mobile/customer/delcustomer"),//删除客户
        ModifyContact("/mobile/customer/modifycontact"),//修改客户基本信息
        DelContact("/mobile/customer/delcontact"),//删除客户联系信息
        Contact("/mobile/customer/contact"),//查询客户联系信息
        AllContact("/mobile/customer/allcontact"),//查询所有的客户联系信息
        ModifyCustomer("/mobile/customer/modifycustomer"),//修改客户名
        CustomerStatictis("/mobile/customer/statisticalsum"),//客户统计
        CustomerSearch("/mobile/customer/search"),//客户管理搜索功能


        //出差系列接口
        BusinessBadge("/mobile/apply/badge"),//首页小红点
        BusinessApply("/mobile/businesstravel/create"),//申请
        BusinessList("/mobile/businesstravel/list"),//出差查询
        BusinessCancel("/mobile/businesstravel/cancel"),//出差申请撤回
        BusinessAudit("/mobile/businesstravel/audit"),//出差审核
        BusinessAuditList("/mobile/businesstravel/auditlist"),//审核列表
        BusinessAltime("/mobile/businesstravel/caltime"),//添加出差申请需要用的时间
        BusinessResume("/mobile/businesstravel/resumework"),//销假

        //任务系列接口
        MissionCreate("/mobile/task/create"),//新建任务
        MissionModify("/mobile/task/modify"),//修改任务
        MissionDelete("/mobile/task/delete"),//删除任务
        MissionLs("/mobile/task/ls"),//查询单个任务列表
        MissionAddlog("/mobile/task/addlog"),//添加任务日志
        MissionLslog("/mobile/task/lslog"),//日志列表
        MissionAttention("/mobile/task/attention"),//关注任务
        MissionIndicator("/mobile/task/indicator"),//指标列表
        MissionEstimateList("/mobile/task/estimatelist"),//获取评价列表
        MissionExtimate("/mobile/task/estimate"),//添加评论
        MissionStatistics("/mobile/task/statisticslist"),//任务统计
        MissionLogDelete("/mobile/task/deletelog"),//任务日志删除
//	    新任务接口
        NewMissionStatistics("/mobile/mission/statistics"),//任务统计
        NewMissionList("/mobile/mission/missionlist"),//任务列表
        ProJectMissionList("/mobile/mission/missionbyprojects"),//项目和任务列表
        MissionSetting("/mobile/mission/missionsetting"),//设置参数
        queryMissionWork("/mobile/mission/checkmissons"),//查询任务
        missionProject("/mobile/mission/getprojectlist"),//查询任务关联项目
        queryProjectMember("/mobile/mission/getprojectmembers"),//查询项目成员


        ScheduleList("/mobile/agenda/list"),//日程列表
        AddSchedule("/mobile/agenda/add"),//添加日程
        ExtendsSchedule("/mobile/agenda/definition"),//相关日程信息
        QueryManger("/mobile/agenda/manager"),//查询管理员
        QueryMangeStaff("/mobile/agenda/staff"),//查询管理员对应成员包括自己
        ModifyManger("/mobile/agenda/modifymanager"),//修改管理员信息
        WidgerData("/mobile/agenda/widgetdata"),//获取日程插件今天需要完成的的数量统计
        Marks("/mobile/agenda/marks"),//获取日程标记集合
        ResumeApply("/mobile/resumework"), //销假申请
        AbolishLeave("/mobile/abolishleave"),//删除请假
        OfficeRemindCount("/mobile/remind/officecount"),
        AttendRemindCount("/mobile/remind/attnred"),//考勤数据统计模块
        RemindGuidance("/mobile/markread"),//标记数据已经阅读
        FunctionRedDot("/mobile/apply/functionred"),

        FaceAudit("/mobile/face/audit"),//人脸审批
        FaceRepeal("/mobile/face/repeal"),//撤回审批
        FaceAuditList("/mobile/face/auditlist"),//待审核列表
        FaceCollect("/mobile/face/state"),//人脸录入情况
        /**
         * Same path as NotifyFileUpload.
         */
        FaceUpload("/mobile/file/upload"),//提交图片
        StaffFaces("/mobile/face/stafffaces"),//获取员工的人脸图片
        GetFaceAuth("/mobile/face/authorization/gettip"),//获取人脸权限设置
        SetFaceAuth("/mobile/face/authorization/set"),//设置人脸权限

        PhoneAuditRecord("/mobile/alterphone/record"),//手机号审核记录
        PhoneAudit("/mobile/alterphone/audit"),//手机号审核

        NumberSetting("/mobile/tipamount"),//数字设置

        //IoT
        SearchDoor("/mobile/door/searchdoor"),//查询门id
        CheckPower("/mobile/door/checkpower"),//是否有权开门
        OpenDoorRecid("/mobile/door/opendoorrecid"),//获取唯一标识,调用开门接口必须返回，推送消息传此标识

        patcheckRepeal("/mobile/patchcheck/repeal"),//补打卡撤回
        patcheckList("/mobile/patchcheck/list"),//补打卡列表
        patcheckSubmit("/mobile/patchcheck/submit"),//补打卡提交
        patcheckAudit("/mobile/patchcheck/audit"),//补打卡审核
        patcheckAuditList("/mobile/patchcheck/auditlist"),//补打卡待审核列表
        patcheckresultList("/mobile/patchcheck/resultlist"),//补打卡结果（记录）列表

        patchClockSubmit("/mobile/newpatchcheck/submit"),//补卡签提交
        patchClockList("/mobile/newpatchcheck/list"),//补卡列表
        patchClockRepeal("/mobile/newpatchcheck/repeal"),//补卡撤回
        patchClockAuditList("/mobile/newpatchcheck/auditlist"),//补卡待审核列表
        patchClockAudit("/mobile/newpatchcheck/audit"),//补卡审核
        PatchClockLocList("/mobile/newpatchcheck/location"),//设置门店补卡
        PatchAbnormalList("/mobile/newpatchcheck/abnormallist"),//异常打卡

        //项目管理
        ProjectStatistics("/mobile/project/statistics"),//项目任务统计，个人
        queryProjectWork("/mobile/project/worklist"),//项目任务列表
        queryProjecCheck("/mobile/project/auditchecklist"),//项目补卡窗口显示列表
        auditProjectWork("/mobile/project/auditList"),//审核项目任务
        queryProjectAdtsum("/mobile/project/atdsum"),
        ProjectAudit("/mobile/project/audit"),//审核
        ProjectCheckAudit("/mobile/project/auditcheck"),//审核补卡
        AddProectWrok("/mobile/project/addwork"),//添加协助任务
        ProjectList("/mobile/project/projects"),//项目详情-任务列表
        ProjectDetail("/mobile/project/detail"),//项目详情
        DelProjectWork("/mobile/project/delwork"),//删除项目任务
        DelProject("/mobile/project/deleteusedproject"),//删除常用项目
        AlterProjectWork("/mobile/project/alterwork"),//修改项目任务比例
        Postlist("/mobile/project/postlist"),//职务列表
        QueryPost("/mobile/project/querypost"),//查询员工对应的职务
        ModifyMember("/mobile/project/modifymember"),//修改项目成员
        ManagerProject("/mobile/project/manageproject"),//单个项目管理
        AddProjFillCheck("/mobile/project/addfillcheck"),//项目任务填卡
        FillCheckList("/mobile/project/fillchecklist"),//项目填卡列表
        QueryStaff("/mobile/project/querystaff"),//查询员工
        QueryHours("/mobile/project/caltime"),//据据项目和任务进行查询
        FillCheckAudit("/mobile/project/fillcheckaudit"),//补卡审核
        Fodifytemporary("/mobile/project/modifytemporary"),
        Querytemporary("/mobile/project/querytemporary"),


        QueryAalwayShowProj("/mobile/project/alwaysshowproject"),//查询任务是否常用
        QueryContent("/mobile/project/jobcontent"),//查询在岗内容

//    晚起早退与打卡异常
        VacationCaseExplain("/mobile/vacationcaseexplain"),//小假说明
        LeaveHistory("/mobile/leavehistory"),//请假历史
        CheckListAbNormal("/mobile/checklistabnormal"),//打卡异常
        CheckListMap("/mobile/checklistmap"),//异常记录
        AtdCheck("/mobile/atdcheck"),//异常审核
        AtdCheckList("/mobile/atdcheck/list"),//异常审核列表
//	    常用功能
        CommonfunctionUpdate("/mobile/commonfunction/new/update"),
        CommonfunctionList("/mobile/commonfunction/new/list"),

        UnauditLeaveNum("/mobile/leaveidlist"),//未审核请假列表

        Privacy("/mobile/privacy"),//更新隐私政策

        HasNoBinding("/mobile/hasnobinding"),//是否有未绑定的人
        UnbindStaffs("/mobile/nobindingstaff"),//未绑定的人窗口信息

        /**
         * Same path as HasNoBinding.
         */
        IsShowBinding("/mobile/hasnobinding"),

        GetRuleList("/mobile/staffmanage/rulelist"), //获取排班规则 即 员工班制列表
        AddOrModifyDept("/mobile/staffmanage/dept"), //编辑部门
        AddOrModifyStaff("/mobile/staffmanage/staff"),//编辑人员
        AddOrModifyLocation("/mobile/staffmanage/location"),//编辑地点
        GetSingleDept("/mobile/staffmanage/deptinfo"),//获取单部门
        GetSingleStaff("/mobile/staffmanage/staffinfo"),//获取单人员
        GetLocationList("/mobile/staffmanage/locationlist"),//地点列表

        WifiList("/mobile/wifilist"),//获取Wifi列表
        WifiPick("/mobile/wifipick"),//根据地址标识查询地址信息附带考勤状态
        Exitprogram("/mobile/exitprogram"),//程序退出时的提交的闭合打卡

        Allograph("/mobile/allograph/add"),//添加电子签名的图片
        AllographList("/mobile/allographlist"),//获取人员电子签名的列表
        Salary("/mobile/salary"),//获取工资用的数据
        Achievement("/mobile/achievement"),//业绩
        AboutInfo("/mobile/aboutinfo"),//申诉
        ModifyPwd("/mobile/modifypwd"),//修改密码
        GetAdminPhone("/mobile/querymanagercall"),//查询工资管理员电话


        //文件
        GetFileIdByOssid("/mobile/file/getfileidbyossid"),//根据ossid获取文件ids
        COPYFILE("/mobile/file/copy"),//Ossid复制到Ossid
        GetOssid("/mobile/file/getossid"),//根据AFileId获取文件Ossid


        //查询撤销个人设置信息
        QueryRowSettings("/mobile/query/personalsetinfo"),
        RepealRowAlter("/mobile/undomodify/personal"),

//排班接口
        SCHEDULELIST("/mobile/schedulelist"),//排班列表
        SCHEDULINGTAB("/mobile/schedulingtab"),//个人排班页面
        MYSCHEDULING("/mobile/myscheduling"),//本人月排班数据
        SCHEDULE("/mobile/schedule"),//月排班数据
        CHANGESHIFTCOMMIT("/mobile/changeshiftcommit"),//提交调班管理
        SEARCHSHIFT("/mobile/searchshift"),//获取成员排班信息
        CHANGESHIFTLIST("/mobile/changeshiftlist"),//调班管理列表
        SCHEDULESTAFFLIST("/mobile/schedulestafflist"),//排班成员列表
        CHANGESHIFTAUDITLIST("/mobile/changeshiftauditlist"),//换班待审核列表
        CHANGESHIFTAUDIT("/mobile/changeshiftaudit"),//换班审核
        CHANGESHIFT("/mobile/changeshift"),//多排少补
        ShiftWorkList("/mobile/changework/workrecordlist"),//多排少补列表
        //评价
        EvaType("/mobile/evaluate/type"),//评价类型
        EvaAdd("/mobile/evaluate/add"),//添加评价
        EvaSum("/mobile/evaluate/sum"),//评价统计
        EvaList("/mobile/evaluate/list"),//评价列表
        EvaRanking("/mobile/evaluate/ranking"),//评价排名
        EvaMylist("/mobile/evaluate/mylist"),//我的评价列表
        EvaMyUnread("/mobile/evaluate/unread"),//未读数量
        EvaMyRead("/mobile/evaluate/read"),//单条阅读
        EvaStaff("/mobile/evaluate/staff"),//能评价人员
        EvaDelete("/mobile/evaluate/delete"),//删除评价



        //图书管理
        BookSearch("/mobile/booksearch"),//查询
        BookLend("/mobile/booklend"),//借书
        BookLendRecord("/mobile/booklendrecord"),//借书登记
        BookBack("/mobile/bookback"),//还书
        BookAdd("/mobile/bookadd"),//添加编辑书
        BookAddAuth("/mobile/bookaddauth"),//添加图书权限
        GetBookCategory("/mobile/getbookcategory"),//获取图书分类


        //自由流
        FreeFlowNodes("/mobile/freeflownodes"), //获取自由流节点
        FreeFlowParticipants("/mobile/freeflowparticipants"), //查询自由流节点人员
        FreeFlowSubmit("/mobile/freeflowsubmit"),//提交自由流


        //地点
        GetLocationStr("/mobile/locationinfo"),//获取地点信息 外勤地址用

        //客户联系情
        GetCusMarkets("/mobile/customer/markets"),//GET /customer/markets获取工作标签(String)
        AddContact("/mobile/customer/addcontact"),

        //公共接口
        //会议室管理
        MeetingRoomMana("/mobile/meetingroom/managelist"),//预览会议室管理列表
        MeetingRoomAdd("/mobile/meetingroom/addormodify"),//新增或者修改会议室
        MeetingRoomDelete("/mobile/meetingroom/delete"),//删除会议室
        MeetingRoomQuery("/mobile/meetingroom/query"),//查询单个会议室详情
        MeetingRoomList("/mobile/meetingroom/list"),//我可订会议室列表
        MeetingRoomBook("/mobile/meetingroom/bookadd"),//预订会议室
        MeetingRoomBookCancel("/mobile/meetingroom/bookcancel"),//取消会议室
        MeetingRoomGroup("/mobile/meetingroom/group"),//会议室分组（下拉框）
        MeetingRoomOpenDate("/mobile/meetingroom/opendate"),//会议享开放日期信息
        MeetingRoomPriceMode("/mobile/meetingroom/pricemode"),//计价方式（下拉框）
        MeetingRoomDiscount("/mobile/meetingroom/discount"),//所获折扣列表（下拉框）
        MeetingRoomFacilitys("/mobile/meetingroom/facilitylist"),//设备管理列表（下拉框列表）
        MeetingRoomFacilityDele("/mobile/meetingroom/facilitydelete"),//删除设备
        MeetingRoomFacilityModify("/mobile/meetingroom/facilitymodify"),//新增或修改设备
        MeetingRoomAuditList("/mobile/meetingroom/auditlist"),//待审核列表
        MeetingRoomMyBooking("/mobile/meetingroom/mybooking"),//我的预定列表
        ManagerScheduleMRBooking("/mobile/leaderagenda/meetdetail"),//管理员日程-会议室预定详情
        MeetingRoomAudit("/mobile/meetingroom/audit"),//审核
        MeetingRoomConfig("/mobile/meetingroom/getconfig"),//会议室获取参数配置列表
        MeetingRoomMeetMSG("/mobile/meetingroom/meetmsg"),//获取会议消息列表
        MeetingRoomMeetReply("/mobile/meetingroom/reply"),//会议回复
        MeetingRoomMeetReplyList("/mobile/meetingroom/replylist"),//回复时间表
        MeetingRoomMeetDetail("/mobile/meetingroom/meetdetail"),//会议详情
        MeetingRoomMeetCompensates("/mobile/meetingroom/compensates"),//获取会议调休
        MeetingRoomBookAddOrModify("/mobile/meetingroom/bookaddormodify"),//编辑或者修改会议
        MeetingRoomDeleteMeet("/mobile/meetingroom/deletemeet"),//删除会议
        MeetingRoomCalculatefees("/mobile/meetingroom/calculatefees"),//计算会议室费用
        MeetingRoomMyrelated("/mobile/meetingroom/myrelated"),//我的会议室消息列表
        MeetingRoomRedCount("/mobile/meetingroom/redcount"),//会议室模块小红点

        //会议纪要
        MeetingSummaryList("/mobile/meeting/summarylist"),//会议纪要列表
        DeleteSummary("/mobile/meeting/deletesummary"),//删除会议纪要
        SummaryDetails("/mobile/meeting/summarydetaillist"),//会议纪要详情
        ModifySummary("/mobile/meeting/modifysummary"),//编辑纪要
        HasSummary("/mobile/meeting/hassummary"),//查询是否有会议纪要

        //视频会议
        VideoMeetList("/mobile/vconference/list"),//获取当前登录人的视频会议列表
        VideoMeetStart("/mobile/vconference/start"),//发起视频会议
        VideoMeetJoin("/mobile/vconference/join"),//加入视频会议
        VideoMeetGetParameter("/mobile/vconference/getparameter"),//1VS1获取视频会议状态
        VideoMeetMaxCapacity("/mobile/vconference/getmaxcapacity"),//多人会议最大容量
        VideoMeetModifyMember("/mobile/vconference/modifymember"),//邀请人进入视频会议
        VideoMeetSaveRecord("/mobile/vconference/saverecord"),//保存用户录制界面
        VideoMeetRecord("/mobile/vconference/record"),//查询用户录制的视频

        VideoMeetBindID("/mobile/meeting/videoroomidbind"),//绑定视频会议room（场次id）
        VideoMeetRoomID("/mobile/meeting/videoroomid"),//查询视频会议room（场次id）用来判断是否提交


        //EIP路由接口
        EipCheck("/mobile/eipcheck"),//人员状态校验
        EipNotice("/mobile/announcenews"),//简讯


        //通知公告
        NoticeList("/mobile/notice/list"),//公告列表
        NoticeRead("/mobile/notice/read"),//公告详情
        NoticeAllRead("/mobile/notice/allread"),//公告全部标记已读
        NoticeType("/mobile/notice/type"),//公告分类列表

        PassWordCheck("/mobile/passwordcheck"),
        OperationPwd("/mobile/operationpwd"),//更新操作密码

        CustomerList("/mobile/customer/list"),//拜访登记的客户列表,此处注意与客户管理的接口区分


        CustomerOperate("/mobile/customer/operate"),//客户的操作审批（提交、修改、删除）
        CustomerAuditDetail("/mobile/customer/auditdetail"),//查询客户待审核信息审核
        CustomerModifyInfo("/mobile/customer/modifyinfo"),//修改提交审核
        CustomerHasReject("/mobile/customer/hasreject"),//是否有编辑客户驳回的数据


        FlowCenterList("/mobile/mflowcenter/list"),//流程列表
        EntrustList("/mobile/mflowcenter/entrusts"),//查询委托列表
        EntrustSubmit("/mobile/mflowcenter/createentrust"),//创建委托
        EntrustOperate("/mobile/mflowcenter/operateentrust"),//修改删除委托
        FlowOperate("/mobile/flowcenter/operate"),//流程催办，撤销，挂起
        DelegationFuncs("/mobile/delegation/functions"),//移动代办可代办的模块
        DelegationList("/mobile/delegation/list"),//查询代办信息
        DelegationAdd("/mobile/delegation/add"),//添加代办
        DelegationCancel("/mobile/delegation/cancel"),//删除代办

        //我已处理列表（自定义表单 与 考勤）
        HasDealtType("/mobile/todo/typelist"),//获取左侧类型
        HasDealtList("/mobile/todo/donelist"),//查询已处理记录列表
        EipTypeList("/mobile/todo/eiptypelist"),//EIP入口列表
        UnCustomformList("/mobile/todo/uncustomformlist"),//自定义表单入口列表


        //自定义表单相关接口
        CustomFormFormList("/mobile/customform/functions"),//自定义表单模块
        CustomFormDefinition("/mobile/customform/definition"),//查询自定义表单定义
        CustomFormSerialNumber("/mobile/customform/serialnumber"),//获取表单获取流水号
        CustomFormListData("/mobile/customform/listdata"),//获取表单数据列表
        SubFormList("/mobile/customform/subformlist"),//获取下级表单信息列表（sutable为副表不覆盖的内容）
        CustomFormDetailData("/mobile/customform/detaildata"),//查询自定义表单明细表的明细信息
        CustomFormSubmit("/mobile/customform/submit"),//提交自定义表单
        CustomFormAction("/mobile/customform/action"),//流程操作


        //自定义表单相关新接口
        CustomFormBaseData("/mobile/customform/basedata"),//查询自定义表单的基础数据
        CustomFormQuoteForms("/mobile/customform/quotedforms"),//获取表单引用列表
        CustomFormDefaultValue("/mobile/customform/defaultvalue"),//自定义表单获取默认值字段
        CustomFormAuditDrive("/mobile/customform/drivedatas"),//审核驱动时数据的获取
        CustomFormDrive("/mobile/customform/drive"),//自定义表单设置和清空驱动按钮接口

        CustomFunctionRed("/mobile/customform/functionred"), //自定义表单是否有小红点
        CustomRemindCount("/mobile/customform/remindcount"), //自定义表单待审核数量和常用表单一起获取
        /**
         * Same path as FunctionRedDot.
         */
        ApplyFunctionRed("/mobile/apply/functionred"),//模块小红点

        QueryReason("/mobile/customform/auditopinionlist"),//自定义表单审核意见
        OpinionReason("/mobile/customform/editauditopinion"),//意见添加
        getTracks("/mobile/customform/gettracks"),//查询自定义表单运行轨迹
        getReplyComments("/mobile/customform/replylist"),//查询自定义表单评论条目
        senComment("/mobile/customform/sendcomment"),//发送自定义表单评论

        getChatUrl("/mobile/customform/getchartsurl"),
        getFileManageUrl("/mobile/customform/getfilemanageurl"),
        getAddressBookUrl("/mobile/customform/getaddressbookurl"),

        getCtripOrderUrl("/mobile/ctrip/geturl"),

        GetAddCheckJudge("/mobile/newpatchcheck/addcheck"),//新增补卡返回数据列表


        RecordList("/mobile/urgetodo/records"),//某个待办单号的催办记录列表
        FlowFunctions("/mobile/mflowcenter/functions"),//根据关键词查询包含的模块列表

        UrgeStaff("/mobile/urgetodo/urgestaffs"),//催办审核人

        NoticeReadStatus("/mobile/newnotice/readstatus"),//查询公告某个成员的已读或者未读的状态
        QueryNoticePermission("/mobile/newnotice/querynoticepermission"),//查询是否有发送公告权限或者小红点
        AllReea("/mobile/newnotice/allread"),//公告全部已读

        CityList("/mobile/expense/citys"),//城市列表
        AccountBooks("/mobile/expense/accountbooks"),//账本列表
        AccountDetail("/mobile/expense/detail"),//账单详情
        SaveAccount("/mobile/expense/savedetail"),//保存账单接口
        DelAccount("/mobile/expense/deldetail"),//删除报销明细账单
        QuerySeat("/mobile/expense/getvehicle"),//查询飞机坐席等级
        BXList("/mobile/expense/bxitemlist"),//查询报销单列表
        BXRepeal("/mobile/expense/bxrepeal"),//撤销报销单
        BXSubmit("/mobile/expense/bxsubmit"),//报销单提交(新建、修改/草稿提交)
        BXdetail("/mobile/expense/bxdetail"),//报销单详情
        BXdel("/mobile/expense/bxdelete"),//删除报销单
        Banks("/mobile/expense/banks"),//报销银行
        BaoxiaoAudit("/mobile/expense/audit"),//审核报销单
        BaoxiaoAuditList("/mobile/expense/bxauditlist"),//查询报销单审核列表

        Welfared("/mobile/welfared"),

        AccountInfo("/mobile/account/info"),//账户信息
        AccountBillList("/mobile/account/billlist"),//账单列表

        ScanLogin("/servlets/login/scan"),//扫码登录

        LockVerifyCode("/mobile/lock/verifycode"),//发送验证
        LockSetPassword("/mobile/lock/setpassword"),//修改密码(验证码)

        NewsList("/mobile/cms/news/list"),//cms列表
        NewsCategoryList("/mobile/cms/news/category/list"),//cms分类
        //收藏去收藏
        NewsCollectAdd("/mobile/cms/news/collect/add"),//文章收藏收藏
        NewsCollectDelete("/mobile/cms/news/collect/delete"),//文章收藏取消收藏
        //文章
        NewsDetail("/mobile/cms/news/detail"),//文章详情
        NewsComments("/mobile/cms/news/comment/list"),//文章评论列表
        NewsCMSLike("/mobile/cms/news/like"),//cms点赞
        NewsCommentEdit("/mobile/cms/news/comment/edit"),//评论编辑
        NewsCommentDelete("/mobile/cms/news/comment/delete"),//删除评论
        NewsCommentReplys("/mobile/cms/news/comment/replylist"),


        //考勤规则变更中心审核
        RuleChangeAuditList("/mobile/attendancerulechange/audit/list"),//变更规则中心审核列表


        H5Url("/mobile/h5/geturl"), //获取H5地址
        HomeList("/mobile/homelist"),
        HomeChange("/mobile/homechange"),

        VerifySim("/servlets/security/verify"),//验证是否为绑定手机

        ResumeWorkList("/mobile/resumework/list"),//查询销假列表
        NextAuditNode("/mobile/nextauditnode"),// 下一级审核人
        NodeStaff("/mobile/nodestaff"),// 流程节点审核人
        FormTab("/mobile/formtab"),// 得到模块信分析小红点与tab
        getRabRedCount("/mobile/tabredcount"),// 获取 activity tab
        ShareUrl("/mobile/shareurl"),// 获取 分享链接
        /**
         * reqDecrypt returns homeUrl plus this path with no query at all.
         */
        Decrypt("/servlets/decrypt"),//解密接口
        GetKonwWay("/servlets/getknowway"),//获取获知渠道接口
        SubmitKnowWay("/servlets/submitknowway"),//提交获知渠道接口
        AtdAbnormalCount("/mobile/atd/abnormalcount"),//打卡异常个数
        GetBaiduKey("/servlets/baidukey"),//获取baidu的key
        ManageDept("/mobile/auth/managedept"),
        NvwaToken("/mobile/nvwa/token"),
        NvwaFunctionUrl("/mobile/nvwa/getfunctionurl"),
        NvwaCmsType("/mobile/nvwa/getcmstypes"),
        NvwaCmsList("/mobile/nvwa/getcmslist"),
        NvwaFuncs("/mobile/nvwa/functions"),
        NvwaFuncsRed("/mobile/nvwa/functionred"),

        CusCheckCusList("/mobile/check/cuslist"),//根据客户名称匹配客户拜访记录列表
        CusCheckCusType("/mobile/check/custype"),//制定拜访页面选择客户，返回客户类型
        CheckProjectList("/mobile/check/projectlist"),//制定拜访页面选择项目，返回常用项目列表
        DeleteRecentProject("/mobile/check/deleterecentproject"),//删除常用项目，返回常用项目列表
        ConfirmAgreement("/mobile/agreement/confirm"),//确认是否客户已经确认协议
        ExtFields("/mobile/addressbook/extfields"),//姓名修改时候的扩展字段
        ModifyLocation("/mobile/staffmanage/modifylocation"),//修改地点 密码模式输入密码后

        AttendanceChats("/mobile/attendance/chat/list"),     //消息列表
        AttendanceChatAdd("/mobile/attendance/chat/add"),    //发送消息

        StaffStatistics("/mobile/attendance/staffstatistics"),//获取人员当天考勤状态
        /**
         * This semicolon closes the constant list. The constructor and field below it follow.
         */
        ;

        /**
         * Runs once per constant when the enum class is initialised. After that urlPath holds the
         * string given in the constant list.
         */
        Path(String urlPath) {
            this.urlPath = urlPath;
        }

        /**
         * Package-private, so RequestURL reads it directly as path.urlPath. The "= null"
         * initializer runs before the constructor body, so the constructor's assignment is the
         * value that remains.
         */
        String urlPath = null;
    }


    /**
     * Returns the current static url. Any reassignment of url is reflected here and in every later
     * req call.
     */
    public static String getUrl() {
        return url;
    }

    /**
     * Stays null until setTenant or setNewTenant is called. It mirrors the last value given, not
     * what identity currently contains.
     */
    public String getTenant() {
        return tenant;
    }

    /**
     * Appends a new "&tenantid=" pair each time it is called and never removes an earlier one.
     * Calling it twice with A and then B on "?verifytype=1&verifycontent=12345" yields
     * "?verifytype=1&verifycontent=12345&tenantid=A&tenantid=B". Identity must already be set, or
     * the result begins with "null".
     */
    public void setTenant(String tenant) {
        this.tenant = tenant;
        identity = identity + "&tenantid=" + tenant;
    }
    /**
     * Drops the last "&"-separated segment of identity and appends the new tenant in its place.
     * For "?verifytype=1&verifycontent=12345&tenantid=A" the split gives three parts. The loop
     * keeps the first two, giving "?verifytype=1&verifycontent=12345&", and then "tenantid=B" is
     * added. It assumes identity already ends with a tenant segment, as setTenant leaves it;
     * otherwise the real last parameter is replaced. If identity has no "&", it becomes just
     * "tenantid=B". If identity is null, split throws NullPointerException.
     */
    public void setNewTenant(String tenant) {
        this.tenant = tenant;
        String[] str=identity.split("&");
        identity="";
        for(int i=0;i<str.length-1;i++){
            identity=identity+str[i]+"&";
        }
        identity = identity + "tenantid=" + tenant;
    }

    /**
     * initIdentity reads the number through this getter.
     */
    public String getNumber() {
        return number;
    }

    /**
     * Changing the number later has no effect on URLs until initIdentity is called again, because
     * the number is copied into identity only there.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Replaces the whole query prefix, including any tenant part. The req methods concatenate it
     * right after the path, so it needs to start with "?" to form a valid query.
     */
    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /**
     * Returns the exact text that req, reqByHomeUrl, reqHome and the other identity-based builders
     * insert after the path.
     */
    public String getIdentity() {
        return identity;
    }


    /**
     * Overwrites identity, discarding any tenantid added earlier, while the tenant field keeps its
     * old value. With type 1 and number "12345" identity becomes
     * "?verifytype=1&verifycontent=12345". Call setTenant afterwards if a tenant is needed.
     */
    public void initIdentity(int type){//设置身份验证部分，号码已设置
        identity = "?verifytype=" + type + "&verifycontent=" + getNumber();
    }

    /**
     * Joins url, the path and identity, then adds the current time. For Check this gives url +
     * "/mobile/check?verifytype=1&verifycontent=12345&tenantid=T&timestamp=" plus the
     * milliseconds. The log line leaves out the timestamp. Because the time is read at each call,
     * two calls made a millisecond or more apart return different strings.
     */
    public String req(Path path) {
        CAMLog.v("homeurl", url + path.urlPath + identity);
        return url + path.urlPath + identity+"&timestamp="+System.currentTimeMillis();
    }

    /**
     * Same shape as req but on testUrl. The log and the returned string each omit or read the
     * clock independently.
     */
    public  String reqTest(Path path){
        CAMLog.v("homeurl", testUrl  + path.urlPath + identity);
        return testUrl + path.urlPath +identity+"&timestamp="+System.currentTimeMillis();
    }

 /**
  * The returned URL starts with newUrl while the log line starts with url. They show the same host
  * only while both statics hold equal values.
  */
 public String reqMissonStatistics(Path path) {
        CAMLog.v("homeurl", url  + path.urlPath + identity);
        return newUrl + path.urlPath + identity+"&timestamp="+System.currentTimeMillis();
    }

    /**
     * Returns only the identity query plus a fresh timestamp, for callers that supply their own
     * host and path. With identity unset it starts with "null".
     */
    public String getParameter(){
        return identity+"&timestamp="+System.currentTimeMillis();
    }

    /**
     * Returns host and path only, with no identity and no timestamp, so any query must be added by
     * the caller.
     */
    public String reqEip(Path path) {
        CAMLog.v("homeurl",  url  + path.urlPath);
        return url + path.urlPath;
    }

    /**
     * Builds on homeUrl + homePath rather than a Path constant. After identity it adds imsi, a
     * fixed mobileos=0 and the app version, then a timestamp. The log line omits only the
     * timestamp.
     */
    public String reqHome(String imsi, int version) {
        CAMLog.v("homeurl",  homeUrl + homePath + identity +
                "&imsi=" + imsi + "&mobileos=0&version=" + version);
        return homeUrl + homePath + identity +
                "&imsi=" + imsi + "&mobileos=0&version=" + version+"&timestamp="+System.currentTimeMillis();
    }

    /**
     * Instance field read by reqFeedback. It is initialised during construction, before any method
     * can run.
     */
    private String feedbackPath = "/servlets/feedback";
    /**
     * Same parameters as reqHome but on feedbackPath, and the time goes under the key currentdate
     * instead of timestamp. The log and the return read the clock separately, so their currentdate
     * values can differ by a few milliseconds.
     */
    public String reqFeedback(String imsi, int version) {
        CAMLog.v("homeurl",  homeUrl  + feedbackPath + identity +
                "&imsi=" + imsi + "&mobileos=0&version=" + version+"&currentdate="+System.currentTimeMillis());
        return  homeUrl + feedbackPath + identity +
                "&imsi=" + imsi + "&mobileos=0&version=" + version+"&currentdate="+System.currentTimeMillis();
    }

    /**
     * Adds the caller's picture version, a long, after identity. Callers compare through the
     * server, not here.
     */
    public String reqLoginPicCheck(long version) {//登录界面图片更新检查
        CAMLog.v("homeurl",  homeUrl  + Path.LoginPicCheck.urlPath + identity +
                "&version=" + version+"&timestamp="+System.currentTimeMillis());
        return  homeUrl + Path.LoginPicCheck.urlPath + identity +
                "&version=" + version+"&timestamp="+System.currentTimeMillis();
    }

    /**
     * Requests one picture by name on homeUrl, with identity, the name and a timestamp in that
     * order.
     */
    public String reqLoginPicGet(String name) {//登录界面图片下载
        CAMLog.v("homeurl",  homeUrl  + Path.LoginPicGet.urlPath + identity +
                "&name=" + name+"&timestamp="+System.currentTimeMillis());
        return  homeUrl + Path.LoginPicGet.urlPath + identity +
                "&name=" + name+"&timestamp="+System.currentTimeMillis();
    }


    /**
     * Uses the deviceInfo field declared at the end of the class. Field initializers run at
     * construction, so it already holds "/deviceinfo" when this method is first called.
     */
    public String reqUpDeviceInfo(String imsi, int version) {
        CAMLog.v("homeurl",  homeUrl  + deviceInfo + identity +
                "&imsi=" + imsi + "&mobileos=0&version=" + version);
        return homeUrl + deviceInfo + identity +
                "&imsi=" + imsi + "&mobileos=0&version=" + version+"&timestamp="+System.currentTimeMillis();
    }

    /**
     * Starts its own query with the phone number and does not use identity. The imsi argument is
     * sent under the key version. The log line omits version and timestamp.
     */
    public String reqVerifyCode(String number, boolean ty, String imsi) {

        CAMLog.v("homeurl",  homeUrl + RequestURL.Path.SendAuthCode.urlPath + "?cellphone="
                + number + "&ty=" + ty);

        return homeUrl + RequestURL.Path.SendAuthCode.urlPath + "?cellphone="
                + number + "&ty=" + ty+"&version="+imsi+"&timestamp="+System.currentTimeMillis();

    }

    /**
     * Same construction as req, but on homeUrl, for endpoints served by the home host.
     */
    public String reqByHomeUrl(Path path) {
        CAMLog.v("homeurl", homeUrl  + path.urlPath + identity);
        return homeUrl  + path.urlPath + identity+"&timestamp="+System.currentTimeMillis();
    }



    /**
     * Builds the bind request from the phone number, the verify code, the device id, the version
     * and optional device details taken from android.os.Build. Each device value is added only
     * when StringUtil.isEmpty reports it non-empty. Each value is stripped of whitespace first.
     */
    public String reqBind(String cellphone, String code, String imsi, String version, boolean isConfirmChangeDeviceTip) {
            StringBuffer sb = new StringBuffer();
            String deviceBrand = Build.BRAND;
            String model = Build.MODEL;
            String detailModel = Build.VERSION.RELEASE;
            // BRAND, MODEL and RELEASE are each handled in their own try block. A failure while
            // cleaning one of them only leaves out that one parameter.
            if (!StringUtil.isEmpty(deviceBrand)) {
                try{
                    // The first alternative "\\s*" already matches every run of whitespace,
                    // including tab, CR and LF, and also the empty string at each position.
                    // Replacing all matches with "" therefore removes whitespace and keeps every
                    // other character, so "Galaxy S9" becomes "GalaxyS9".
                    Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                    Matcher m = p.matcher(deviceBrand);
                    deviceBrand = m.replaceAll("");
                    sb.append("&brand="+deviceBrand);
                }catch (Throwable e){

                }
            }

            // Same cleaning as for the brand, sent as model.
            if (!StringUtil.isEmpty(model)) {
                try{
                    Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                    Matcher m = p.matcher(model);
                    model = m.replaceAll("");
                    sb.append("&model="+model);
                }catch (Throwable e){

                }
            }

            // Same cleaning for the Android release string, sent as sys_version.
            if (!StringUtil.isEmpty(detailModel)) {
                try{
                    Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                    Matcher m = p.matcher(detailModel);
                    detailModel = m.replaceAll("");
                    sb.append("&sys_version="+detailModel);
                }catch (Throwable e){

                }
            }

            // 验证码不写入日志
            CAMLog.v("respone",  homeUrl + RequestURL.Path.Bind.urlPath + "?cellphone="
                    + cellphone + "&verifycode=***" + "&deviceid=" + imsi
                    + "&version=" + version + "&timestamp="
                    + System.currentTimeMillis()+ sb.toString()+"&isConfirmChangeDeviceTip="+isConfirmChangeDeviceTip);

            // Fixed order of parameters: cellphone, verifycode, deviceid, version and timestamp
            // first, then the optional brand, model and sys_version, and finally
            // isConfirmChangeDeviceTip written as "true" or "false". The timestamp here is read
            // separately from the one in the log line.
            return homeUrl + RequestURL.Path.Bind.urlPath + "?cellphone=" + cellphone
                    + "&verifycode=" + code + "&deviceid=" + imsi + "&version="
                    + version + "&timestamp=" + System.currentTimeMillis() + sb.toString()+"&isConfirmChangeDeviceTip="+isConfirmChangeDeviceTip;

    }

    /**
     * Takes tenant, staff and record ids as arguments instead of using identity or the tenant
     * field. It adds no timestamp, so equal arguments always give an identical URL.
     */
    public String reqUploadPic(String tenantid,String staffid,String recordid,String function){
        CAMLog.v("homeurl", homeUrl + RequestURL.Path.PictureUpload.urlPath+
                "?tenantid="+tenantid+"&staffid="+staffid+"&recordid="+recordid+
                "&function="+function);
        return homeUrl + RequestURL.Path.PictureUpload.urlPath+
                "?tenantid="+tenantid+"&staffid="+staffid+"&recordid="+recordid+
                "&function="+function;
    }

    /**
     * Takes the same four values plus picname, appended last. The returned URL is built on
     * deletePicture's path.
     */
    public String reqUploadPic(String tenantid,String staffid,String recordid,String function,String picname){
        CAMLog.v("homeurl", homeUrl + RequestURL.Path.PictureUpload.urlPath+
                "?tenantid="+tenantid+"&staffid="+staffid+"&recordid="+recordid+
                "&function="+function +"&picname="+picname);
        return homeUrl + RequestURL.Path.deletePicture.urlPath+
                "?tenantid="+tenantid+"&staffid="+staffid+"&recordid="+recordid+
                "&function="+function +"&picname="+picname;
    }

    public String reqUploadFile(String tenantid,String staffid,String feedbackid,String staffname,String currentdate){
        SimpleDateFormat df=DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE;
        String timestamp=df.format(System.currentTimeMillis());
        CAMLog.v("homeurl", homeUrl + RequestURL.Path.FileUpload.urlPath+
                "?tenantid="+tenantid+"&staffid="+staffid+"&feedbackid="+feedbackid+
                "&staffname="+staffname+"&currentdate="+currentdate);
        // Returns homeUrl, the crash upload path and a query of tenantid, staffid, feedbackid,
        // staffname and currentdate, all taken verbatim from the arguments, with no identity or
        // timestamp.
        return homeUrl + RequestURL.Path.FileUpload.urlPath+
                "?tenantid="+tenantid+"&staffid="+staffid+"&feedbackid="+feedbackid+
                "&staffname="+staffname+"&currentdate="+currentdate;
    }

    /**
     * 解密接口地址
     */
    public String reqDecrypt() {
        // Has no identity and no query string, so any payload must be sent in the request itself.
        return homeUrl +Path.Decrypt.urlPath;
    };

    /**
     * Built on url rather than homeUrl, with no identity. The timestamp text is appended straight
     * after "/sntp".
     */
    public String reqSNTP(){
        return url + "/sntp&timestamp="+System.currentTimeMillis();
    }

    /**
     * Instance field read only by reqVersion.
     */
    private String versionPath = "/checkver";
    /**
     * Does not use identity, so it works before initIdentity. The query starts with mobileos=0,
     * then the given version and a timestamp.
     */
    public String reqVersion(int version){
        return homeUrl + versionPath +"?mobileos=0&version="+version+"&timestamp="+System.currentTimeMillis();
    }

    /**
     * Path used by reqUpDeviceInfo. As an instance field initializer it is set when the object is
     * constructed, even though it is declared after the method that reads it.
     */
    private String deviceInfo = "/deviceinfo";
}
