/*
 * Integer codes and string keys shared across the customer-visit code. As interface fields they
 * are implicitly public static final, so a class can read them through the interface or implement
 * it to use them unqualified. The ints encode categories such as customer type, attention, gender,
 * industry, enterprise nature, headcount band and visit stage. The strings name record fields.
 * Codes repeat across groups, so a 0 or 1 has meaning only together with the field it came from.
 */
package com.cyvonia.cam.android.customervisit.common;

public interface CustomerConsts {

    int DIRECTOR_MINE = 0;
    int DIRECTOR_NOTMINE = 1;
    /**
     * Customer-type codes cover 0 to 5 but are not declared in numeric order: LOSS_CUSTOMER, with
     * 2, comes after ALL_CUSTOMER.
     */
    int POTENTIAL_CUSTOMER = 0;
    int NOW_CUSTOMER = 1;
    int OTHER_CUSTOMER = 3;
    int ALL_CUSTOMER = 4;
    int LOSS_CUSTOMER = 2;
    int ATTENTION_CUSTOMER = 5;
    int NO_ATTENTION = 0;
    int YES_ATTENTION = 1;

    // 性别
    int MALE = 1;
    int FEMALE = 0;
    // 客户行业
    int EDUCATION = 0;
    int GOVERMENT = 2;
    // 企业性质
    int FOREIGN_OWNED = 1;
    int JOINT_VENTURE = 2;
    int STATE_OWNED = 0;
    int COLLECTIVE_OWNED = 4;
    int PRIVATE_OWNED = 3;
    int OTHER_NATURE = 5;
    // 企业人数
    int ONE_TEN = 0;
    int TEN_FIFTY = 1;
    int FIFTY_HUNDRED = 2;
    int HUNDRED_FIVEHUNDRED = 3;
    int FIVEHUNDRED_THOUSAND = 4;
    int THOUSAND_THREETHOUSAND = 5;
    int THREETHOUSAND_TENTHOUSAND = 6;
    int UPONTENTHOUSAND = 7;
    // 客户行业
    int CHEMICAL = 3;
    int MEDICAL = 1;
    int BUILDING = 5;
    int GARMENT = 6;
    int ELECTRONIC = 7;
    int FINANCIAL = 8;
    int INFORMATION = 9;
    int OTHERINDUSTRY = 10;
    // 拜访状态
    int START_COMMU = 0;
    int COOPERATION = 2;
    int MEET_VISIT = 1;
    int BUSINESS_TALK = 3;
    int SIGN_CONTRACT = 4;
    int COMMUNICATION = 4;

    /**
     * Most keys are the lower-case form of the constant's name. A few are camel case, such as
     * PROJECT_ID as projectId and TYPELIST as typeList, so a lookup must use the exact value.
     */
    String ID = "id";
    String NAME = "name";
    String CODE = "code";
    String AGAIN = "again";
    String MD5 = "md5";
    String TYPE = "type";
    String ACTION = "action";
    String VERSION = "version";
    String CUSTOMERID = "customerid";
    String CUSTOMERNAME = "customername";
    String STATE = "state";
    String OSSID = "ossid";
    String VISIT = "visit";
    String VISITID = "visitid";
    String VISITTIME = "visittime";
    String APPOINT_ID = "appointid";
    String TO = "to";
    String CONTENT = "content";
    String PROJECT = "project";
    String LOCATION = "location";
    String CREATETIME = "createtime";
    String STAFF = "staff";
    String DIRECTOR = "director";
    String PHONE = "phone";
    String EMAIL = "email";
    String TELEPHONE = "telephone";
    String ADDRESS = "address";
    String QQ = "qq";
    String BIRTHDAY = "birthday";
    String GENDER = "gender";
    String DUTY = "duty";
    String COMMENTS = "comments";
    String ADDPICS = "addpics";
    String CHANGELIST = "changelist";
    String DELETELIST = "deletelist";
    String COMMENTCOUNT = "commentcount";
    String PICS = "pics";
    String VOICES = "voices";
    String FILES = "files";
    String PRAISES = "praises";
    String FAX = "fax";
    String HOBBY = "hobby";

    String ALLOCATIONS = "allocations";
    String PICIDS = "picids";
    String DELPICIDS = "delpicids";
    String INDUSTRY = "industry";
    String SCALE = "scale";
    String NATURE = "nature";
    String WEBSITE = "website";
    String ZIPCODE = "zipcode";
    String PHONE_LIST = "phonelist";
    String TYPELIST = "typeList";
    String SIZE = "size";
    String ATTENTION = "attention";
    String DEPT = "dept";

    String CONTACTER = "contacter";
    String CONTACTNAME = "contactname";
    String STAFFNAME = "staffname";
    String COMMENTTIME = "commenttime";
    String COMMENTDELETE = "commentdelete";
    String COMMENTCHANGE = "commentchange";
    String TITLE = "title";
    String STAFFID = "staffid";
    String ADDPIC = "addpic";
    String DELPICID = "delpicid";
    String LNG = "lng";
    String LAT = "lat";
    String LNT = "lnt";
    String CONTACTIDS = "contactids";
    String PROJECT_ID = "projectId";
    String IS_OUT_TIME = "isouttime";
    String IS_OUT_LOCATE = "isoutlocate";
    String CONTACTS = "contacts";
    String CONTACTID = "contactid";

    String PROJECT_INITIATION = "projectInitiation";
    String FILE_DEL_COMMENT_FILTER = "file_del_comment_filter";
    String FILE_DEL_VISIT_FILTER = "file_del_visit_filter";
    String REMARK = "remark";
    String NEXTPLAN = "nextPlan";
    String CONFIRM = "confirm";
    String ADD_ASSIGN_VISIT_FILTER = "add_assign_visit_filter";
    String FILE_VISIT_INTENT_FILTER = "file_visit_intent_filter";
    String LENGTH = "length";
    String CONCLUSION = "conclusion";
    String MARKETIDS = "marketIds";
    
    /**
     * The two EXTRA_ keys use an underscore-separated prefix, unlike the field keys above.
     */
    String EXTRA_VISIT_BEAN = "extra_visit_bean";
    String EXTRA_IS_NEED_SHOW_CUSTOMER = "extra_is_need_show_customer";
}
