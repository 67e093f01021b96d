/*
 * Constants shared by the expense screens: string key names, integer request codes, page indices
 * and expense type codes. Holds no state and no behavior; every member is a public static final
 * value.
 */
package com.cyvonia.cam.android.expensemanage.common;

public class ExpenseConstant {
    /**
     * Most key values are the lowercase form of the constant's name; any code reading a value
     * under one of these keys must use the same string as the code writing it.
     */
    public static final String CODE = "code";
    public static final String TITLE = "title";
    public static final String SUB = "sub";
    public static final String ITEM = "item";
    public static final String UNIT = "unit";
    public static final String PEOPLE_COUNT = "peoplecount";
    public static final String HOTEL = "hotel";
    public static final String MONTHCOUNT = "monthcount";
    public static final String COMMUNICATION_TYPE = "communicationtype";
    public static final String GOODS_COUNT = "goodscount";
    public static final String DAY_COUNT = "daycount";
    public static final String INVOICE = "invoice";
    public static final String SUM = "sum";
    public static final String LIMIT = "limit";
    public static final String FINAL_POSITION = "finalposition";
    public static final String START_POSITION = "startposition";
    public static final String VEHICLE = "vehicle";
    /**
     * BXAuditAdapter uses this key as an intent extra name with the value 12.
     */
    public static final String TYPE = "type";
    public static final String ID = "id";
    public static final String SEAT = "seat";
    public static final String GOODS = "goods";
    public static final String RESTAURANT = "restaurant";
    public static final String PAYEE = "payee";
    public static final String START_TIME = "starttime";
    public static final String END_TIME = "endtime";
    public static final String START_MONTH = "startmonth";
    public static final String END_MONTH = "endmonth";
    public static final String TIME = "time";
    public static final String REMARK = "remark";
    public static final String AUDITOR = "auditor";
    public static final String LIST = "list";
    public static final String HAS_MORE = "hasmore";
    
    public static final String URL = "url";
    public static final String PAGE = "page";
    public static final String NAME = "name";
    /**
     * The constant name is spelled as given, while its value is typename.
     */
    public static final String TYPE_NBAME = "typename";
    public static final String STATE = "state";
    
    /**
     * Request codes for activity results; BXAuditAdapter passes the literal 9700 rather than one
     * of these.
     */
    public static final int PROJECT_REQ_CODE = 1001;
    public static final int CUSTOMER_REQ_CODE = 1002;
    public static final int OCR_REQ_CODE = 1003;
    public static final int APPLY_FOR_REIMBURSEMENT = 1003;
    public static final int INTENT_FOR_RESULT_SELECTSTAFF = 1004;
    public static final int REQ_BAOXIAO = 1005;
    
    public static final String ACTION = "action";
    
    public static final String TAXSUM = "taxsum";
    public static final String TAXRATE = "taxrate";
    
    public static final String FILE_ID = "fileid";
    
    /**
     * Unlike most keys here, this value and BX_STATE's are mixed case, so they must be matched
     * exactly as written.
     */
    public static final String FROM_APPLY = "fromBXApply";
    /**
     * 显示时间
     */
    public static final String SHOW_TIME = "showtime";
    public static final String BX_STATE = "BXState";
    public static final String ACTION_LIST = "actionlist";
    public static final String ALTER_ACCOUNT_FILTER = "alter_account_filter";
    /**
     * Page indices run from 0 to 5, one value per page.
     */
    public static final int PAGE_OF_ACCOUNTLIST = 0;
    public static final int PAGE_OF_BX_DETAIL = 1;
    public static final int PAGE_OF_ADD_ACCOUNT = 2;
    public static final int PAGE_OF_APPLY = 3;
    public static final int PAGE_OF_CITY = 4;
    public static final int PAGE_OF_AUDIT_LIST = 5;
    public static final String OFFSET = "offset";
    public static final String CITYS = "citys";
    public static final String CITY = "city";
    public static final String PICTURIDS = "pictureids";
    public static final String MAP = "map";
    public static final String ENABLE = "enable";
    public static final String FILES = "files";
    public static final String CREATE_TIME = "createtime";
    public static final String VERSION = "version";
    /**
     * BXAuditAdapter switches on these six codes, 0 to 5, to choose a row icon; a claim whose type
     * is outside them keeps whatever icon its row already had.
     */
    public static final int TYPE_OF_OTHER = 0;// 其他
    public static final int TYPE_OF_STAY = 1;// 住宿
    public static final int TYPE_OF_COMMUNICATE = 2;// 通信费
    public static final int TYPE_OF_REPAST = 3;// 餐饮
    public static final int TYPE_OF_TRAFFIC = 4;// 交通
    public static final int TYPE_OF_PURCHASE = 5;// 采购
    // 银行
    public static final String BANKS = "banks";
    // 报销驳回处理原因
    public static final String REJECT = "reject";
    /**
     * The constant name and its value are both spelled seleted.
     */
    public static final String SELETED = "seleted";
    
    public static final String CELL_PHONE = "cellphone";
    public static final String PHONE = "phone";
}
