/*
 * Groups integer codes into two independent sets. FLAG_ values name a field of an approval, work
 * report or meeting form, and FUNCTION_ values name a kind of application or approval. Both sets
 * start at 1 and share numbers, so a value only has meaning together with the set it was taken
 * from.
 */
package com.cyvonia.cam.android.application.commom;

/**
 * Neither set uses 0. FUNCTION_ codes are not declared in numeric order (leave is 10 and leave
 * approval is 9), so a new code must avoid every value already taken in its set, not just follow
 * the last one declared.
 */
public class HistoryFlag {
	/**普通审批的事由*/
	public static final int FLAG_REASON = 1;
	/**采购审批的物品*/
	public static final int FLAG_GOODS = 2;
	/**销售审批的主题*/
	public static final int FLAG_THEME = 3;
	/**采购审批的仓库*/
	public static final int FLAG_STORE = 4;
	/**普通审批的摘要*/
	public static final int FLAG_ABSTRACT = 5;
	/**销售审批的编号*/
	public static final int FLAG_NUMBER = 6;
	/**销售审批的地点*/
	public static final int FLAG_PLACE = 7;
	/**工作报告的名称*/
	public static final int FLAG_MR_NAME = 8;
	/**工作报告的地点*/
	public static final int FLAG_MR_LOCATION = 9;
	/**工作报告的例子*/
	public static final int FLAG_MR_DEMO = 10;
	/**会议的议题*/
	public static final int FLAG_MEET_TOPIC = 11;
	/**会议的地点*/
	public static final int FLAG_MEET_LOCATION = 12;
	/**会议的内容*/
	public static final int FLAG_MEET_CONTENT = 13;
	
	
	/*申请类型*/
	/**加班*/
	public static final int FUNCTION_OVERTIME = 1;
	/**付款申请*/
	public static final int FUNCTION_PAY_APPLY = 2;
	/**采购申请*/
	public static final int FUNCTION_BUY_APPLY = 3;
	/**销售申请*/
	public static final int FUNCTION_SALES_APPLY = 4;
	/**通用申请*/
	public static final int FUNCTION_GENERAL_APPLY = 5;
	/**出差*/
	public static final int FUNCTION_EVECTION = 6;
	/**付款申请审批*/
	public static final int FUNCTION_APPLY_AUDIT = 7;
	/**考勤审批*/
	public static final int FUNCTION_ATTEND_AUDIT= 8;
	/**请假*/
	public static final int FUNCTION_LEAVE = 10;
	/**请假审批*/
	public static final int FUNCTION_LEAVE_AUDIT = 9;
	/**复工*/
	public static final int FUNCTION_RESUME_WORK = 11;
	/**外出*/
	public static final int FUNCTION_BUSINESS = 12;
	/**会议申请主题*/
	public static final int FUNCTION_MEET_THEME = 13;
	/**加班审批*/
	public static final int FUNCTION_OVERTIME_AUDIT = 14;
	/**外出审批*/
	public static final int FUNCTION_BUSINESS_AUDIT = 15;	
	/**电话审批*/
	public static final int FUNCTION_PHONE_AUDIT = 16;
	/**补签卡*/
	public static final int FUNCTION_PATCHCHECK = 17;
	/**补签卡审批*/
	public static final int FUNCTION_PATCHCHECK_AUDIT = 18;
	/**外部待办(邮件)审批*/
	public static final int FUNCTION_EXTERNAL_TODO_AUDIT = 19;
	/**自定义审批单*/
	public static final int FUNCTION_CUSTOMFORM = 20;
	/**会议室申请*/
	public static final int FUNCTION_MEETROOM = 21;
	/**会议申请*/
	public static final int FUNCTION_MEETING = 22;
	
}
