/*
 * Shared JSON field names for work-log requests and replies, plus the Message.what codes that the
 * work-log tasks post to their handlers.
 */
package com.cyvonia.cam.android.ghworkLog.commom;

public class GHLogConstants {

    public static final String STATISTICAL= "statistical";// 个人统计;
    public static final String WORKLOGS = "worklogs"; //工作日志
    /**
     * Read with optLong from the add-log reply, so a reply without a date gives 0.
     */
    public static final String LOG_DATE = "logdate"; //日志日期
    public static final String STAFF = "staff"; //工作人员
    public static final String DEPTID="deptid";
    public static final String CHECK_IN_NUM = "checkinnum"; //值机量
    public static final String STAFF_NAME="staffname" ;		 //工作人名字
    public static final String STAFF_ID="staffid";			 //工作人
    public static final String REGISTER_RED_LUGGAGE = "registeredluggage";//托运行李
    public static final String EXCESS_CHARGE = "excesscharge";//运重收费
    public static final String ADDRESS = "address";//位置
    public static final String IS_REJECTED = "isrejected";//是否已被驳回
    public static final String REJECT_REASON = "rejectreason"; //驳回理由
    public static final String LNG = "lng";//经度
    public static final String LAT = "lat";//纬度


    public static final String WORKLOG = "worklog";//工作日志
    public static final String CARD_HANDLUGAGE = "cardhandluggage"; //刷卡手提行李
    public static final String CONTENT = "content"; //日志内容
    public static final String COMMENT="comment";//该留言是日志列表中展示的评论（多条评论只展示其中一条）
    public static final String PRAISE = "praise";//是否点赞
    public static final String LOG_PICTURE = "logpicture";//日志图片
    public static final String COMMENTLIST = "commentlist";//留言列表
    public static final String PRAISELIST = "praiselist";//赞列表
    /**
     * The comment/like reply carries the new id under this key for both types, and the
     * delete-comment request sends the id under it.
     */
    public static final String COMMENTID = "commentid";//留言ID
    public static final String PRAISEID = "praiseid";//赞ID
    /**
     * Sent in the comment/like request and echoed to the handler in the delete-comment result map.
     */
    public static final String LOG_ID = "logid";//日志id
    public static final String TYPE = "type";//类型 1：留言 3：赞
    public static final String COMMENT_TIME = "commenttime";//留言时间

    public static final String OFFSET = "offset";//偏移量
    public static final String LIMIT  = "limit";
    public static final String HASMORE = "hasmore"; //是否还有

    public static final String SUM = "sum"; //加总
    public static final String TIME = "time";
    public static final String SUM_TYPE = "sumtype"; //加总类型
    public static final String NUMBER = "number"; //加总数
    /**
     * Carries the log id in the add-log request and reply, and the comment id in the
     * delete-comment result map.
     */
    public static final String ID = "id";
    public static final String CUR_TIME ="cur_time";
    public static final String CUR_TYPE ="cur_type";


    /**
     * Message.what codes for successful comment, like and delete results. They differ from 0 and
     * 1, which the tasks use for add-log success and for any failed reply, so a handler that gets
     * several of these results can tell them apart.
     */
    public static final int COMMENT_SUCCESS = 2;
    public static final int PRIASE_SUCCESS = 3;
    public static final int DEL_COMMENT = 4;

}
