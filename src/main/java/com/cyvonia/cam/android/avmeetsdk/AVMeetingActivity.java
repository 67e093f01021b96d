package com.cyvonia.cam.android.avmeetsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.videomeeting.util.AVMeetAudioRecorder;
import com.cyvonia.cam.android.videomeeting.util.AVMeetVoiceRecorder;
import com.cyvonia.cam.android.videomeeting.util.VideoMeetUtil;
import com.zipow.videobox.ConfActivityNormal;
import com.zipow.videobox.confapp.CmmConfContext;
import com.zipow.videobox.confapp.ConfMgr;
import com.zipow.videobox.confapp.TipMessageType;
import com.zipow.videobox.confapp.bo.BOMessageTip;
import com.zipow.videobox.fragment.InviteViaDialogFragment;
import com.zipow.videobox.util.ConfLocalHelper;
import com.zipow.videobox.view.AudioTip;
import com.zipow.videobox.view.ChatTip;
import com.zipow.videobox.view.JoinLeaveTip;
import com.zipow.videobox.view.MessageTip;
import com.zipow.videobox.view.NormalMessageTip;
import com.zipow.videobox.view.RaiseHandTip;
import com.zipow.videobox.view.ShareTip;
import com.zipow.videobox.view.VideoTip;

import java.io.File;
import java.lang.reflect.Method;

import net.grandcentrix.tray.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.sdk.MeetingActivity;

public class AVMeetingActivity extends MeetingActivity {
	private boolean isrecord = false;
	private AVMeetVoiceRecorder recorder;
	private AVMeetAudioRecorder audioRecorder;
	private String meetid;
	private MeetingSucReceiver meetingSucReceiver;
	private boolean hasStartRecord;
	public static final String INTENT_FILTER_MEETINGLEAVE = "intent_filter_meetingleave";
	private MeetingLeaveReceiver meetingLeaveReceiver;
	private Button btnLeaveZmMeeting;
	private Button btnSwitchToNextCamera;
	private Button btnAudio;
	private Button btnParticipants;
	private Button btnShare;
	private Button btnStopShare;
	private Button btnMoreOptions;
	private Thread checkMeetingStatusThread;

	private class CheckMeetingStatusRunnable implements Runnable {
		@Override
		public void run() {
			while (true) {
				if (!isMeetingConnected()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
					continue;
				} else {
					break;
				}
			}
			AVMeetingActivity.this.sendBroadcast(new Intent("intent_filter_meetingsuc"));
			if (isCanRecord()) {
				startRecord(false);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		disableFullScreenMode();
		btnLeaveZmMeeting = (Button) findViewById(R.id.btnLeaveZmMeeting2);
		btnSwitchToNextCamera = (Button) findViewById(R.id.btnSwitchToNextCamera2);
		btnAudio = (Button) findViewById(R.id.btnAudio2);
		btnParticipants = (Button) findViewById(R.id.btnParticipants2);
		btnShare = (Button) findViewById(R.id.btnShare2);
		btnStopShare = (Button) findViewById(R.id.btnStopShare2);
		btnMoreOptions = (Button) findViewById(R.id.btnMoreOptions2);

		if(btnLeaveZmMeeting!=null){
			btnLeaveZmMeeting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showLeaveDialog();
				}
			});
		}

		btnSwitchToNextCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchToNextCamera();
			}
		});

		btnAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doAudioAction();
			}
		});

		btnParticipants.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllTips();
				showPList();
			}
		});

		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareOptions();
			}
		});

		btnStopShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopShare();
			}
		});

		btnMoreOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreOptions();
			}
		});

		registerMeetingSucRec();
		registerMeetingLeaveRec();
		initData();
	}

	@Override
	protected int getLayout() {
		return R.layout.jsh_meeting_layout;
	}

	@Override
	protected boolean isAlwaysFullScreen() {
		return false;
	}

	@Override
	protected void onMeetingConnected() {

	}

	@Override
	protected void onStartShare() {

	}

	@Override
	protected void onStopShare() {

	}

	@Override
	protected void onSilentModeChanged(boolean inSilentMode) {

	}

	@Override
	public boolean dismissTempTips() {
		boolean dismissed = ChatTip.dismiss(getSupportFragmentManager());
		dismissed = MessageTip.dismiss(getSupportFragmentManager()) || dismissed;
		dismissed = BOMessageTip.dismissAll(getSupportFragmentManager())
				|| dismissed;
		dismissed = JoinLeaveTip.dismiss(getSupportFragmentManager())
				|| dismissed;
		dismissed = AudioTip.dismiss(getSupportFragmentManager()) || dismissed;
		dismissed = VideoTip.dismiss(getSupportFragmentManager()) || dismissed;
		dismissed = InviteViaDialogFragment.dismiss(getSupportFragmentManager())
				|| dismissed;
		dismissed = ShareTip.dismiss(getSupportFragmentManager()) || dismissed;
		CmmConfContext confContext = ConfMgr.getInstance().getConfContext();
		if (confContext != null && !confContext.isWebinar()) {
			dismissed = RaiseHandTip.dismiss(getSupportFragmentManager())
					|| dismissed;
		}

		dismissed = ZoomMoreTip.dismiss(getSupportFragmentManager())
				|| dismissed;

		// dismiss normal message tip fragments
		for (TipMessageType type : TipMessageType.values()) {
			dismissed = NormalMessageTip.dismiss(getSupportFragmentManager(),
					type.name()) || dismissed;
		}
		return dismissed;
	}

	@Override
	public void showPList() {
		JSHPListActivity.show(this, 1001);
	}

	// show more tip instead of actionsheet
	@Override
	public void onClickMore() {
		try {
			Method isBottombarShowingMethod = ConfActivityNormal.class
					.getDeclaredMethod("isBottombarShowing");
			isBottombarShowingMethod.setAccessible(true);
			boolean result = ((Boolean) isBottombarShowingMethod.invoke(this))
					.booleanValue();
			// show tip above more button when bottombar is showing
			ZoomMoreTip.show(getSupportFragmentManager(),
					result ? R.id.btnMore : 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshUnreadChatCount() {
		JSHPListFragment pListFragment = JSHPListFragment
				.getPListFragment(getSupportFragmentManager());
		if (pListFragment != null) {
			pListFragment.refresh();
		}
	}

	@Override
	public boolean onChatMessageReceived(String id, long sendTime,
			String sendName, long sendGUID, String content, String recieverNmae,
			long receiverGUID) {
		ConfMgr.getInstance().setChatMessageAsReaded(id);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		disableFullScreenMode();
	}

	@Override
	protected boolean isSensorOrientationEnabled() {
		return false;
	}

	private void disableFullScreenMode() {
		// always use non-Fullscreen as default value
		getWindow().setFlags(~WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void initData() {
		AppPreferences appPreferences = new AppPreferences(this);
		isrecord = appPreferences.getBoolean("key_isrecord", false);
		meetid = appPreferences.getString("key_id", "");
		checkMeetingStatusThread = new Thread(new CheckMeetingStatusRunnable());
		checkMeetingStatusThread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		showLeaveDialog();
	}

	public void setVoiceRecorder(AVMeetVoiceRecorder recorder) {
		this.recorder = recorder;
	}

	public void setAudioRecorder(AVMeetAudioRecorder rcorder) {
		this.audioRecorder = rcorder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CAMLog.e("respone AVMeetingActivity", "ondestroy");
		stopRecordAndUpload();
		unregisterMeetingSucRec();
		unregisterMeetingLeaveRec();
		if (checkMeetingStatusThread != null) {
			checkMeetingStatusThread.interrupt();
		}
	}

	/**
	 * 获取视频会议广播
	 * 
	 * @return
	 */
	private MeetingSucReceiver getMeetingSucInstance() {
		if (meetingSucReceiver == null) {
			meetingSucReceiver = new MeetingSucReceiver();
		}
		return meetingSucReceiver;
	}

	private class MeetingSucReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
            meetid = intent.getStringExtra("meetingid");
			if (isCanRecord()) {
				startRecord(false);
			}
		}
	}

	private void registerMeetingSucRec() {
		if (this != null) {
			registerReceiver(getMeetingSucInstance(), new IntentFilter(
					"intent_filter_meetingserversuc"));
		}
	}

	private void unregisterMeetingSucRec() {
		try {
			if (this != null) {
				unregisterReceiver(getMeetingSucInstance());
			}
		} catch (Throwable e) {
			CAMLog.e("respone AVMeetingActivity", e.toString());
		}
	}

	private MeetingLeaveReceiver getMeetingLeaveInstance() {
		if (meetingLeaveReceiver == null) {
			meetingLeaveReceiver = new MeetingLeaveReceiver();
		}
		return meetingLeaveReceiver;
	}

	private class MeetingLeaveReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			CAMLog.d("respone AVMeetingActivity", "receive leave");
			ConfLocalHelper.leaveCall(AVMeetingActivity.this);
		}
	}

	private void registerMeetingLeaveRec() {
		if (this != null) {
			registerReceiver(getMeetingLeaveInstance(), new IntentFilter(
					INTENT_FILTER_MEETINGLEAVE));
		}
	}

	private void unregisterMeetingLeaveRec() {
		try {
			if (this != null) {
				unregisterReceiver(getMeetingLeaveInstance());
			}
		} catch (Throwable e) {
			CAMLog.e("respone AVMeetingActivity", e.toString());
		}
	}

	@Override
	protected void onAudioStatusChanged() {
		super.onAudioStatusChanged();
		if(isCanRecord()){
			startRecord(true);
		}else{
			stopRecordAndUpload();
		}
	}

	/**
	 * 判断是否自己的音频处于开启状态
	 * 
	 * @return
	 */
	private boolean isAudioOpen() {
		long mType = ConfLocalHelper.getMyAudioType();
		if (mType == 2) {
			return false;
		} else {
			return !isAudioMuted();
		}
	}

	private boolean isCanRecord() {
		return !StringUtil.isEmpty(meetid) && isrecord && isAudioOpen()
				&& !hasStartRecord;
	}

	private void stopRecordAndUpload() {
		AppPreferences appPreferences = new AppPreferences(this);
		String jsonvoicestr = appPreferences.getString("key_temp_voice", "");
		if (!StringUtil.isEmpty(jsonvoicestr)) {
			try {
				int realslaptime = 0;
				if (recorder != null) {
					realslaptime = recorder.stopRecoding();
				}
				if (audioRecorder != null) {
					realslaptime = audioRecorder.stopRecoding();

					if(realslaptime>0){
						audioRecorder.pcm2Wav();
					}
				}
				JSONObject json = new JSONObject(jsonvoicestr);
				String meetingid = json.optString("id");
				long starttime = json.optLong("starttime");
				String rgid = json.optString("fid");
				File file = new File(FileUtils.getWaitUpImagePathDir(FileUtils.waitAVMeetVoicePathDir)+ File.separator
						+ VideoMeetUtil.getAVVoiceSuffixPicName(rgid));
				if (realslaptime > 0 && file != null && file.exists() && file.length()>0) {
					VideoMeetUtil.startUpload(AVMeetingActivity.this, meetingid, rgid, realslaptime, starttime);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		hasStartRecord = false;
	}

	private void startRecord(boolean isAudioChange) {
		hasStartRecord = true;
		AppPreferences appPreferences = new AppPreferences(this);
		appPreferences.put("key_temp_voice", "");
		new StartRecordHandler(this.getMainLooper(), meetid,isAudioChange).sendEmptyMessage(0);
	}

	private class StartRecordHandler extends Handler {
		private String meetid;
		private boolean isAudioChange = false;
		public StartRecordHandler(Looper myLooper, String meetid,boolean isAudioChange) {
			super(myLooper);
			this.meetid = meetid;
			this.isAudioChange=isAudioChange;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AVMeetAudioRecorder mRecorder = new AVMeetAudioRecorder(
					AVMeetingActivity.this, meetid);
			if(!isAudioChange) {
				AVMeetAudioRecorder.hasFailed = false;		        		
			}
			AVMeetAudioRecorder.recordFailCount = 0;
			audioRecorder = mRecorder;
			mRecorder.startRecording();
		}
	};
}
