/*
 * Starts the Zoom SDK for activities built on this class and listens for meeting status changes.
 * onCreate calls initialize only on a fresh start and registers the listener at once if the SDK is
 * already initialized; otherwise onZoomSDKInitializeResult registers it on success and sets
 * isJSHSDKInited. onDestroy removes the listener while the SDK is initialized.
 */
package com.cyvonia.cam.android.phone.activity;

import android.os.Bundle;

import com.cyvonia.cam.android.avmeetsdk.Constants;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.T;

import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * 增加公司自己的ZOOM SDK的初始化
 */
public class JSHBaseWatcherFragmentActivity extends
		BaseWatcherFragmentActivity implements MeetingServiceListener,
		ZoomSDKInitializeListener {
	//标识我们自己的Zoom SDK是否初始化成功，
	public  boolean isJSHSDKInited = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化SDK
		ZoomSDK sdk = ZoomSDK.getInstance();
		// After recreation from saved state, initialize is skipped and only the check below can
		// register.
		if(savedInstanceState == null){
			// This activity is passed as the listener, so the result arrives in
			// onZoomSDKInitializeResult.
			sdk.initialize(this, Constants.APP_KEY, Constants.APP_SECRET, "zoom.com.cn",this);
		}
		if (sdk.isInitialized()) {
			 //SDK初始化成功了，注册会议状态改变监听事件
			registerMeetingServiceListener();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ZoomSDK sdk = ZoomSDK.getInstance();
		boolean isInitSuccess = sdk.isInitialized();
		// The listener is removed only when initialized, the same condition under which
		// getMeetingService is used.
		if (isInitSuccess) {//判断SDK是否是初始化状态
			MeetingService meetingService = sdk.getMeetingService();
			meetingService.removeListener(this);//解除监听器，释放资源
		}
	}

	@Override
	public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
		// Any nonzero errorCode counts as failure; internalErrorCode is not read.
		if(errorCode != 0){
			isJSHSDKInited = false;
		}else{
			isJSHSDKInited = true;
			registerMeetingServiceListener();
		}
	}

	@Override
	public void onMeetingStatusChanged(MeetingStatus meetingStatus,
			int errorCode, int internalErrorCode) {
		// Only a FAILED status with error code 4 passes a fixed message to T.showShort.
		if(meetingStatus == MeetingStatus.MEETING_STATUS_FAILED  && errorCode == 4){
			T.showShort(this, "SDK版本过低!");
		}
		// IDLE and FAILED are only logged; nothing else is done.
		if (meetingStatus == MeetingStatus.MEETING_STATUS_IDLE
				|| meetingStatus == MeetingStatus.MEETING_STATUS_FAILED) {
			CAMLog.v("respone", "音视频会议断掉");
		}
	}
	
	private void registerMeetingServiceListener() {
		MeetingService meetingService = ZoomSDK.getInstance()
				.getMeetingService();
		// When getMeetingService returns null, registration is skipped without notice.
		if(null != meetingService){
			meetingService.addListener(this);//注册监听器，当会议状态发生改变的时候，监听器会收到消息
		}
	}


}
