/*
 * Asks the user to confirm removing one conference participant and, on OK, removes them from the
 * running conference and then from the meeting's member list. showExpelUserAlertDialog puts the
 * participant id in the fragment arguments and shows the dialog under the class-name tag, which
 * getExpelUserAlertDialog uses to find it again. onCreateDialog looks the participant up through
 * ConfMgr; if none is found it sets mUserId to 0 and onResume closes the dialog. expelUser sends
 * the conference command, then maps the screen name to a member id; when no id is known,
 * VideoMeetHandler reloads the meeting's invites and tries once more. DelMemberHandler reports the
 * task result as a broadcast or through T.showShort.
 */
package com.cyvonia.cam.android.avmeetsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentManager;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.videomeeting.bean.VideoMeetBean;
import com.cyvonia.cam.android.videomeeting.task.VideoMeetListTask;
import com.cyvonia.cam.android.videomeeting.task.VideoMeetModifyMemberTask;
import com.cyvonia.cam.android.videomeeting.util.VideoMeetUtil;
import com.zipow.videobox.confapp.CmmUser;
import com.zipow.videobox.confapp.ConfMgr;

import java.util.ArrayList;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.app.ZMDialogFragment;
import us.zoom.androidlib.widget.ZMAlertDialog;

public class ZoomExpelUserAlertDialog extends ZMDialogFragment {
	/**
	 * Key of the participant id in the fragment arguments, which the fragment keeps when it is
	 * recreated.
	 */
	private static final String ARG_USERID = "userId";
	
	/**
	 * 0 means no participant was found when the dialog was built; onResume reads it.
	 */
	private long mUserId = 0;
	/**
	 * Action of the broadcast sent after a member is removed; the removed member id is in the "id"
	 * extra.
	 */
	public static final String INTENT_FILTER_EXPELUSER = "intent_filter_expeluser";
	
	public ZoomExpelUserAlertDialog() {
		// The back key closes the dialog without removing anyone.
		setCancelable(true);
	}
	
	public static void showExpelUserAlertDialog(ZMActivity parentActivity,	long userId) {
		ZoomExpelUserAlertDialog dlg = new ZoomExpelUserAlertDialog();
		Bundle bundle = new Bundle();
		bundle.putLong(ARG_USERID, userId);
		dlg.setArguments(bundle);
		// The tag is the class name, the same tag getExpelUserAlertDialog looks up.
		dlg.show(parentActivity.getSupportFragmentManager(), ZoomExpelUserAlertDialog.class.getName());
	}
	
	public static ZoomExpelUserAlertDialog getExpelUserAlertDialog(FragmentManager fragmentManager) {
		// Null when no fragment with that tag is in the manager.
		return (ZoomExpelUserAlertDialog) fragmentManager.findFragmentByTag(ZoomExpelUserAlertDialog.class.getName());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		mUserId = args.getLong(ARG_USERID);
		Activity parentActivity = getActivity();

		// A null result means the conference has no participant with this id.
		CmmUser user = ConfMgr.getInstance().getUserById(mUserId);
		if (user == null) {
			mUserId = 0;
			// An empty dialog is still returned because a Dialog is required; the real close
			// happens in onResume once mUserId is 0.
			return createEmptyDialog();//直接去掉对话框 使用户感觉不到
		}
		
		// The participant's screen name fills the confirmation text, which is used as the title.
		String strMsg = parentActivity.getString(R.string.zm_alert_expel_user_confirm_63825,user.getScreenName());
		
		return new ZMAlertDialog.Builder(parentActivity)
		.setTitle(strMsg)
		.setCancelable(true)
		.setNegativeButton(R.string.zm_btn_no,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
		.setPositiveButton(R.string.zm_btn_ok,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the OK button acts; No just lets the dialog close.
					expelUser();
				}
			})
		.create();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//如果没发现用户,直接关闭对话框
		if (mUserId == 0) {
			// dismissAllowingStateLoss also works if the activity state was already saved, where
			// plain dismiss would throw.
			dismissAllowingStateLoss();
		}
	}
	
	/**
	 * Returns 0 when the participant was missing at build time.
	 */
	public long getUserId() {
		return mUserId;
	}
	
	private void expelUser(){
		Bundle args = getArguments();
		if (args != null) {
			long userId = args.getLong(ARG_USERID);
			// The participant is looked up again at click time, not taken from the lookup in
			// onCreateDialog.
			CmmUser user = ConfMgr.getInstance().getUserById(userId);
			if (user != null) {
				// 29: 将用户踢出会议
				ConfMgr.getInstance().handleUserCmd(29, userId);
				
				// With an empty screen name, only the conference command is sent and the member
				// list is left as it is.
				if (!StringUtil.isEmpty(user.getScreenName())) {
					String delId = VideoMeetUtil.getUserIDByName(
							CAMApp.getInstance(), user.getScreenName());
					String meetId = VideoMeetUtil
							.getMeetId(CAMApp.getInstance());
					ArrayList<String> inviteIds = new ArrayList<String>();
					if (!StringUtil.isEmpty(delId)) {
						inviteIds.add(delId);
						VideoMeetModifyMemberTask task = new VideoMeetModifyMemberTask(
								CAMApp.getInstance(), new DelMemberHandler(
										delId), null);
						// The one id to delete goes in the third argument; the second is null.
						task.modifyMember(meetId, null, inviteIds);
					} else {
						// No id for this name yet, so the meeting data is fetched first and the
						// removal is tried again in VideoMeetHandler.
						updateInviteStaffs(meetId, user.getScreenName());
					}
				}
			}
		}
	}
	
	private void updateInviteStaffs(String meetId, String screenName) {
		// The handler is built on the calling thread's Looper, so the result is handled on that
		// thread.
		new VideoMeetListTask(CAMApp.getInstance(), new VideoMeetHandler(
				screenName), null).getPushVMeet(meetId);
	}
	
	private class VideoMeetHandler extends Handler {
		private String screenname;

		public VideoMeetHandler(String screenName) {
			this.screenname = screenName;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 carries the meeting list in obj; other codes are ignored.
			if (msg.what == 0) {
				ArrayList<VideoMeetBean> meetLists = (ArrayList<VideoMeetBean>) msg.obj;
				if (meetLists != null && meetLists.size() > 0) {
					// Only the first meeting's attds are saved, and the name lookup below then
					// runs again.
					VideoMeetBean bean = meetLists.get(0);
					VideoMeetUtil.saveInvites(CAMApp.getInstance(), bean.attds);
				}
				if (!StringUtil.isEmpty(screenname)) {
					String delId = VideoMeetUtil.getUserIDByName(
							CAMApp.getInstance(), screenname);
					String meetId = VideoMeetUtil
							.getMeetId(CAMApp.getInstance());
					ArrayList<String> delIds = new ArrayList<String>();
					// If the name still has no id, nothing more is done; there is no further
					// retry.
					if (!StringUtil.isEmpty(delId)) {
						delIds.add(delId);
						VideoMeetModifyMemberTask task = new VideoMeetModifyMemberTask(
								CAMApp.getInstance(), new DelMemberHandler(
										delId), null);
						task.modifyMember(meetId, null, delIds);
					}
				}
			}
		}
	}
	
	private class DelMemberHandler extends Handler {
		private String delid;

		public DelMemberHandler(String delId) {
			this.delid = delId;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Success: the removed id is broadcast so receivers of INTENT_FILTER_EXPELUSER can
			// update.
			case 0:
				Intent intent = new Intent(INTENT_FILTER_EXPELUSER);
				intent.putExtra("id", delid);
				CAMApp.getInstance().sendBroadcast(intent);
				break;
			// what 2 carries message text in obj; it goes to T.showShort, and other codes are
			// ignored.
			case 2:
				T.showShort(CAMApp.getInstance(), (String) msg.obj);
				break;
			}
		}
	}
}
