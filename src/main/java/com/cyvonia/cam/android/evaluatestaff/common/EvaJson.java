/*
 * Holds the JSON field names and integer codes the evaluation tasks share. The tasks use the
 * strings as keys when they build request bodies and again when they read server replies. The int
 * constants are either values placed in requests (sum type and time type) or the flag written into
 * Message.arg1 to report whether more pages remain.
 */
package com.cyvonia.cam.android.evaluatestaff.common;

public class EvaJson {
    
    /**
     * 评价ID
     */
    public static final String ID = "id";
    
    /**
     * 评价人ID
     */
    public static final String STAFF_ID = "staffid";
    
    /**
     * 评价类型ID
     */
    public static final String EVALUATION_ID = "evaluationid";
    
    /**
     * 评价对象
     */
    public static final String EVALUATION = "evaluation";
    
    /**
     * 评价内容
     */
    public static final String CONTENT= "content";
    
    /**
     * 评价时间
     */
    public static final String TIME= "time";
    
    /**
     * 评价结果
     */
    public static final String SUM= "sum";
    
    /**
     * 评价结果排名
     */
    public static final String RANKING= "ranking";
    
    /**
     * This key holds the entry array in the EvaListTask and EvaMeListTask replies.
     */
    public static final String LIST = "list";
    
    /**
     * LIMIT and OFFSET are the paging fields sent by the list and ranking tasks, passed on exactly
     * as the caller gives them.
     */
    public static final String LIMIT = "limit";
    
    public static final String OFFSET = "offset";
    
    /**
     * This is read with optBoolean, so a reply without this key counts as having no more pages.
     */
    public static final String HAS_MORE = "hasmore";
    
    public static final String NAME = "name";
    
    public static final String UNREAD = "unread";
    
    /**
     * Sent in Message.arg1 when the reply's hasmore is true, so 0 means another page can be
     * fetched.
     */
    public static final int MORE = 0;
    
    /**
     * Sent in Message.arg1 when hasmore is false or absent, so 1 means the last page has been
     * reached.
     */
    public static final int NO_MORE = 1;

    /**
     * 评价类型
     * 0：上级评价我；1：我评价下级
     */
    public static final int SUM_TYPE_MANAGER= 0;
    /**
     * EvaSumTask sends timetype only with SUM_TYPE_MANAGER; with this value the key is left out of
     * the request.
     */
    public static final int SUM_TYPE_STAFF = 1;
    /**
     * Value is one of the two codes above and is always sent by EvaSumTask.
     */
    public static final String SUM_TYPE = "sumtype";


    /**
     * 评价时间类型
     * 0：本月；1：近3月
     */
    public static final String TIME_TYPE = "timetype";
    /**
     * The list and ranking tasks forward the caller's int under this key without checking its
     * range.
     */
    public static final int TIME_TYPE_MONTH = 0;
    public static final int TIME_TYPE_THREE_MONTH = 1;
    /**
     * A third code, besides the two described in the comment above.
     */
    public static final int TIME_TYPE_YEAR = 2;
    
    
    /**
     * 评价者姓名
     */
    public static final String STAFF_NAME = "staffname";

    /**
     * 评价类型名
     */
    public static final String EVALUATION_NAME = "evaluationname";

    /**
     * 信息
     */
    public static final String EXPLANATION = "explanation";

    /**
     * 评价者姓名
     */
    public static final String CRITIC_NAME = "criticname";
    

}
