/*
 * Shared keys and codes for the supervise screens. The String fields are keys for extras or
 * parameters. The int fields fall into separate groups: page types, request codes and process
 * types. The process types use 1 to 10 except 4 to 6, with 999 apart from that range, so equal
 * values in different groups are not in conflict.
 */
package com.cyvonia.cam.android.supervise.commom;

public class SuperviseConstant {

	public static final String SUPERVISE_ID = "superviseid";
	public static final String URGETODO_ID = "urgetodoid";

	public static final String NAME = "name";
	public static final String PUSH_ID = "push";
	public static final String LIST = "list";
	/**
	 * Page-type codes occupy 0 through 8 with no repeats within this group.
	 */
	public static final int SUPERVISE_LIST = 0;
	//待催办列表
	public static final int URGE_TODO_LIST = 1;
	//添加督办
	public static final int ADD_SUPERVISE = 2;
	//添加催办
	public static final int ADD_UREGETOD = 3;
	//督办详情
	public static final int SUPERVISE_DETAIL = 4;
	//督办选人
	public static final int RESULT_SELECT_FUNCTION = 5;
	
	public static final int URGETODO_DETAIL = 6;
	
	public static final int SUPERVISE_ADD_UREGETOD = 7;
	
	public static final int SUPERVISE_UREGETOD_PSUH = 8;
	//模板选人
	public static final int REQSELECT_STAFF=1;
	public static final int REQSELECT_REFRESH=100;
	public static final int REQ_ADD_SUPERVISE = 3;
	public static final int REQ_ADD_URGETO = 6;
	public static final int REQ_DETAIL_URGETO = 7;
	
	public static final String TYPE_ID = "typeid";
	public static final String FUNCTION = "function";
	public static final String TITLE = "title";
	public static final String FROM = "from";
	public static final String FLOWS = "flows";
	public static final String STAFFS = "staffs";
	public static final String RIGHT_TEXT = "righttext";
	public static final String RIGHT_TEXT_TYPE = "righttexttype";
	public static final String IS_NEED_REMARK = "isneedremark";
	public static final String IS_NEED_STAFF = "isneedstaff";
	public static final String HIDE_ALL_BTN = "hideAllBtn";
	/**
	 * HAVE_READ shares its value 5 with RESULT_SELECT_FUNCTION, though the two belong to different
	 * groups.
	 */
	public static final int HAVE_READ = 5;
	/** 审批类型值 */
	public static final String  FLOW_TYPE = "flowtype";
	/**请假申请*/
	public static final int FUNTIME_TYPE_LEAVE = 1;
	/**加班一般申请*/
	public static final int FUNTIME_TYPE_OVERTIME = 2;
	/**工作汇报申请*/
	public static final int FUNTIME_TYPE_BUSINESS = 3;
	/**任务签收*/
	public static final int FUNTIME_TYPE_MISSION = 999;
	/**薪酬调整*/
	public static final int FUNTIME_TYPE_SALARY_APPLY = 8;
	/**通用审批*/
	public static final int FUNTIME_TYPE_GENSERL_APPLY = 7;
	/**购货审批*/
	public static final int FUNTIME_TYPE_BUY_APPLY = 9;
	/**费用申请审批*/
	public static final int FUNTIME_TYPE_EXPENS_APPLY = 10;
	/**
     * 流转所需跳转参数
     * */
    public static final String AUDITOR_ID = "auditorid";
    public static final String AUDITOR_NAME = "auditorname";
    public static final String FUNCTION_TYPE = "functiontype";
}
