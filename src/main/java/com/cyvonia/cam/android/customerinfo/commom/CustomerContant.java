/*
 * Shared string keys and integer codes for the customer and contact screens, plus the column list
 * for phone lookups in the Android contacts provider. Integer values repeat across groups, such as
 * 3 for CLEAR_DATA, ALTER_PHONE and NATURE, so a code is only meaningful when compared against
 * members of its own group.
 */
package com.cyvonia.cam.android.customerinfo.commom;

import android.provider.ContactsContract.CommonDataKinds.Phone;

public class CustomerContant {
	public static final String CONTACT = "contact";
	public static final String CUSTOMER = "customer";
	public static final String IS_ALTER_NAME = "isAlterName";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String LIST = "list";
	public static final String NEED_UPDATE = "need_update";
	/**
	 * These six codes are distinct within 1000 to 1005 but are not declared in numeric order, so a
	 * new code must be checked against all of them.
	 */
	public static final int FORRESULT_ADDCONTACT = 1001;
	public static final int FORRESULT_ASSIGN = 1002;
	public static final int FORRESULT_ALTERCONTACT = 1004;
	public static final int FORRESULT_LOCATION = 1003;
	public static final int FORRESULT_ADDCUSTOMER = 1000;
	public static final int FORRESULT_ALTECUSTOMER = 1005;
	
	public static final String DATE = "date";
	public static final String TITLE = "title";
	public static final String VISIT_ID = "visitid";
	public static final String COUNT = "count";
	public static final String TIMES = "times";
	public static final String BACK_TEXT = "basktext";
	
	public static final int TYPE_SCOPE_0 = 0;
	public static final int TYPE_SCOPE_1 = 1;
	public static final int TYPE_SCOPE_2 = 2;
	public static final int TYPE_SCOPE_3 = 3;
	public static final int TYPE_SCOPE_4 = 4;
	public static final int TYPE_SCOPE_5 = 5;
	
	
	//联系人过滤搜索的名字常量
	public static final String ALTER_CONTACT_FILTER= "alter_contact_filter";
	//常联系人过滤的名字常量
	public static final String NEEDUPDATE_LIST_FILTER= "needupdate_list_filter";
	public static final int TASK_CANCEL = 1;
	
	/**
	 * TYPE_ATTENTION_ values start at 0, while the FUNCTION_ selectors below start at 1.
	 */
	public static final int TYPE_ATTENTION_0 = 0;
	public static final int TYPE_ATTENTION_1 = 1;
	
	public static final int FUNCTION_SCOPE = 1;
	public static final int FUNCTION_ATTENTION = 2;
	
	/**
	 * Column position of Phone.NUMBER in PHONES_PROJECTION, so reordering that array changes which
	 * value a cursor returns at this index.
	 */
	public static final int PHONES_NUMBER_INDEX = 0;
	public static final int CLEAR_DATA = 3;
	/**
	 * Field codes 0 to 12 here continue with CONTACT_NAME to CONTACT_DEPT at 13 to 23, so both
	 * groups can share one switch without clashing; ALTER_CONTACT sits apart at 32.
	 */
	public static final int ALTER_NAME = 0;
	public static final int ALTER_STATUS = 1;
	public static final int ALTER_TYPE = 2;
	public static final int ALTER_PHONE = 3;
	public static final int ALTER_FAX = 4;
	public static final int ALTER_CODE = 5;
	public static final int ALTER_EMAIL = 6;
	public static final int ALTER_WEBSIT = 7;
	public static final int ALTER_ADDRESS = 8;
	public static final int ALTER_SCAL = 9;
	public static final int ALTER_NATURE = 10;
	public static final int ALTER_INDUSTRY = 11;
	public static final int ALTER_REMARK = 12;
	public static final String PHONE_MUN = "phone_mum";
	public static final int ALTER_CONTACT = 32;
	public static final String VALUE = "valure";
	/**
	 * These six codes cover 0 to 5 without gaps, overlapping the ALTER_ and TYPE_SCOPE_ values.
	 */
	public static final int NATURE = 3;
	public static final int INDUSTRY = 4;
	public static final int SCALE = 2;
	public static final int TYPE = 1;
	public static final int STATUS = 0;
	public static final int SEX = 5;
	public static final String SUMMARY = "summary";
	public static final int FLAG_PHONE = 101;
	public static final int FLAG_TELEPHONE = 102;
	/**
	 * Shares the value 4 with ALTER_FAX, INDUSTRY and TYPE_SCOPE_4.
	 */
	public static final int NOTIFYDATACHANGED = 4;
	public static final int CONTACT_NAME = 13;
	public static final int CONTACT_SEX = 14;
	public static final int CONTACT_PHONE = 15;
	public static final int CONTACT_TELEPHONE = 16;
	public static final int CONTACT_QQ = 17;
	public static final int CONTACT_EMAIL = 18;
	public static final int CONTACT_BIRTHDAY = 19;
	public static final int CONTACT_DUTY = 20;
	public static final int CONTACT_HOBY = 21;
	public static final int CONTACT_REMARK = 22;
	public static final int CONTACT_DEPT = 23;
	public static final int ATTENTION_LIST = 5;
	public static final int CUSTOMER_MODIFY = 4097;
	public static final String STAFFID = "staffid";
	public static final String CUSTOMER_LIST = "customerlist";
	public static final String LOCATION = "location";
	public static final String ISFROM_CUSTOMERINFO = "isFromCustomerInfo";
	/**
	 * Number comes first and display name second; PHONES_NUMBER_INDEX depends on this order.
	 */
	public static final String[] PHONES_PROJECTION = new String[] {
		Phone.NUMBER, Phone.DISPLAY_NAME
	};
	public static final String ADD = "add";
	public static final String ALTER = "alter";
}
