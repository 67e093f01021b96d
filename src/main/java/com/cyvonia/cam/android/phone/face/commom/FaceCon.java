/*
 * Shared keys and codes for the face feature. They cover intent extra names, broadcast actions,
 * upload and download task states, audit filters, entry sources and activity request codes. Some
 * int values repeat across groups, so a number only has meaning within the group the reader
 * expects.
 */
package com.cyvonia.cam.android.phone.face.commom;

public class FaceCon {
	public static final int FROM_MORE = 0;// 单条对比详情页面未区分过来源传递值为0
	public static final String TAG = "faceTag";
	/**
	 * FaceAddAndTrankTask uses this as the extra key that carries the detected face count.
	 */
	public static final String BROADCAST_RECOGNIZE = "recongnize"; // 人脸识别广播intent传递广播池
	public static final String BROADCAST_DIRECTION = "broadcastDirection";// 人脸上传下载回调广播intent传递广播池
	public static final String INTENT_REASON = "reason";
	public static final String INTENT_FACE_ID = "faceId";// 单条对比详情页面传递id串
	public static final String INTENT_APPLY = "apply";// 研发日志反馈页面传参。申请模式
	public static final String INTENT_CF = "cf";// 研发日志反馈页面传参。采集模式
	public static final String INTENT_FROM = "from";
	public static final String INTENT_OBJECT = "object";
	public static final String INTENT_POSITION = "position";
	public static final String INTENT_PIC_LIST = "picList";
	public static final String INTENT_STATUS = "status";
	public static final String INTENT_PUSH = "ifFromPush";// 判断是否从推送过来进入人脸申请列表通知
	public static final String INTENT_FACE_LIST = "faceList";
	public static final String INTENT_FILTER_REFRESH_MEMBER = "intent_filter_refresh_member";
	public static final String INTENT_FILTER_REMOVE_MEMBER = "intent_filter_remove_member";
	/**
	 * FaceAddAndTrankTask uses this as the broadcast action for single-face recognition results,
	 * so receivers must register this exact string.
	 */
	public static final String SERVICE_INTENT = "serviceIntent";//单个上传人脸识别后台传值
	public static final String FACE_LIST = "facelist";
	public static final String EXTRA_AUDIT_FACE_LIST = "extra_list_size";
	public static final String HAS_MORE = "hasMore";
	public static final String IS_CHOOSE_PROJECT = "is_choose_project";
	public static final String PROJECTIDS = "projectids";
	public static final String SHOULD_FINISH = "should_finish";
	/**
	 * FILE_UPLOAD_WAIT equals UPLOAD_DIRECTION at 1, and FILE_UPLOAD_PROGRESS equals
	 * DOWNLOAD_DIRECTION at 2. For this reason direction and state have to be carried in separate
	 * extras.
	 */
	public static final int FILE_UPLOAD_WAIT = 1;
	public static final int DOWNLOAD_DIRECTION = 2;// 下载任务
	public static final int UPLOAD_DIRECTION = 1;
	public static final int FILE_UPLOAD_PROGRESS = 2;// 任务进度更新
	public static final int FILE_UPLOAD_CANCEL = 3;// 任务被取消
	public static final int FILE_UPLOAD_SUCCESS = 4;// 任务执行成功（上传成功）
	public static final int FILE_UPLOAD_FAIL = 5;// 任务执行失败
	public static final int FILE_UPLOAD_FINISH = 6;// 任务执行完成（无论成功与否）
	/**
	 * Download states run from 7 to 11, after upload states 1 to 6, so one int field can hold
	 * either kind while 0 means no state.
	 */
	public static final int FILE_DOWNLOAD_WAIT = 7;//等待下载
	public static final int FILE_DOWNLOAD_PROGRESS = 8;//正在下载
	public static final int FILE_DOWNLOAD_CANCEL = 9;//暂停下载
	public static final int FILE_DOWNLOAD_SUCCESS = 10;//下载成功
	public static final int FILE_DOWNLOAD_FAIL = 11;//下载失败
	public static final int FILE_DEFAULT = 0;//无状态
	//数字格式用：从详情页面进入
	public static final int AUDIT_WAIT = 0;//待审核
	public static final int AUDIT_DONE = 1;//已审核
	public static final int AUDIT_ALL = 2;//全部人脸申请


	public static final int FROM_AUDIT_LIST = 0;//从列表进入
	public static final int FROM_DOCHECK = 1;//签到进入
	//和fragment相关
	public static final int HAS_PICK_FACE_FRAGMENT = 1;//有选项卡点击
	public static final int NO_PICK_FACE_FRAGMENT = 0;//无选项卡点击


	/**
	 * The two values differ so that a result callback can tell the collect screen from the change
	 * screen.
	 */
	public static final int REQUST_CODE_COLLECT = 15;//跳转到人脸采集界面
	public static final int REQUST_CODE_CHANGE = 16;//跳转到人脸整形界面
}
