package com.cyvonia.cam.android.opendoor.util;

/**
 * @Description 定义常量key值
 * 
 */
public class JsonConsts {
	//retcode中处理结果
	
	//处理成功
	public static final int JSON_HTTP_SUCCESS = 0;
	
	//处理失败
	public static final int JSON_HTTP_FAIL = 1;
	
	
	/**
	 * 地址uri
	 */
	public static final String URI_URIHEAD = "https://";
	/**
	 * These paths are appended after the host; the door open (OpenTheDoorActivity) puts the door
	 * server's host after the scheme of the server setting (byssl), as the app's other requests do.
	 */
	public static final String URI_SEARCHDOOR = "/door/searchdoor";		//查看门
	public static final String URI_CHECKPOWER = "/door/checkpower";		//门权限查询
	public static final String URI_OPENDOOR = "/mobile/door/opendoor";		//开门
	public static final String URI_UPDATEORDER = "/door/updateorder";	//修改单个门的排序
	public static final String URI_OPENDOORRECID = "/door/opendoorrecid";	//门的开门信息
	/**
	 * 发送数据
	 */
	//租户ID
	public static final String JSON_TENANTID = "tenantid";
	//门ID
	public static final String JSON_DOORID = "door_id";
	//用户名
	public static final String JSON_USERNAME = "username";
	//手机IMEI
	public static final String JSON_PHONEIMEI = "phone_imei";
	/**
	 * Request keys without a comment are sent as written; the server matches them exactly,
	 * including case.
	 */
	public static final String JSON_DEVICECODE = "deviceCode";

	public static final String JSON_DATA = "data";
	public static final String JSON_TOKEN = "token";
	public static final String JSON_DOORINFO = "doorInfo";
	public static final String JSON_OPENDOORDATA = "opendoordata";
	/**
	 * 服务器返回数据
	 */
	//返回数据
	public static final String JSON_RETCODE = "retcode";
	/**
	 * The server's reason text, as Helper.getErrReason reads it; absent or empty gives an empty
	 * reason.
	 */
	public static final String JSON_EXPLANATION = "explanation";
	//门的数量
	public static final String JSON_DOORNUMBER = "door_number";
	//门的序列号
	public static final String JSON_DOORSERIALNUMBER = "door_serialnumber";
	//门的名称
	public static final String JSON_DOORNAME = "door_name";
	//门的类型
	public static final String JSON_DOORTYPE = "door_type";
	//门的时间
	public static final String JSON_DOORTIME = "door_time";
	//门的是否使用
	public static final String JSON_DOORISUSED = "door_isused";
	//服务器的IP
	public static final String JSON_DOORSEVERIP = "door_server_ip";
	//操作名称
	public static final String JSON_OPERATIONNAME = "operation_name";
	//操作是否使用
	public static final String JSON_OPERATIONISUSED = "operation_isused";
	public static final String JSON_LAYOUTDATA = "layoutdata"; 
	public static final String JSON_PHONETYPE = "phone_type";
	public static final String JSON_PHONEMACORIDFA = "phone_macoridfa";
	public static final String JSON_PHONENUM = "phone_num";
	public static final String JSON_USERINFO = "userinfo";
	public static final String JSON_VERIFYTYPE = "verifytype";
	public static final String JSON_VERIFYCONTENT = "verifycontent";
	public static final String JSON_SINGLEDOORINFO = "singleDoorinfo";
	/** 门的开关记录 */
	public static final String JSON_OPENINFO = "openinfo";
	/** 开门时间记录 */
	public static final String JSON_OPENTIME = "opentime";
	/**
	 * Paging keys for open-door records; hasmore tells the caller whether another page follows
	 * this offset.
	 */
	public static final String JSON_LIMIT = "limit";
	public static final String JSON_OFFSET = "offset";
	/** 是否具有更多开门记录 */
	public static final String JSON_HASMORE = "hasmore";
}
