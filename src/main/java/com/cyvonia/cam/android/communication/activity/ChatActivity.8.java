package com.cyvonia.cam.android.communication.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.cyvonia.cam.android.communication.adapter.MessageAdapter;
import com.cyvonia.cam.android.communication.adapter.VoicePlayClickListener;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.VoiceBody;
import com.cyvonia.cam.android.communication.exception.MsgRecordException;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.receiver.CommNotifyReceiver;
import com.cyvonia.cam.android.communication.task.ChatReadTask;
import com.cyvonia.cam.android.communication.task.DownloadVoiceTask;
import com.cyvonia.cam.android.communication.task.GetDownloadUrlTask;
import com.cyvonia.cam.android.communication.util.CloneChatMessage;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.HomeWatcher;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.communication.util.VoiceRecorder;
import com.cyvonia.cam.android.communication.view.MsgListView;
import com.cyvonia.cam.android.communication.view.RecallDialog;
import com.cyvonia.cam.android.communication.view.TransmitTypeDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseWatcherActivity implements
		View.OnTouchListener, View.OnClickListener, CommNotifyReceiver.EventHandler,
		HomeWatcher.OnHomePressedListener, MsgListView.IXListViewListener {

	private ImageView gobackImage;
	private RelativeLayout mTitleLeftLayout;

	private MsgListView mMsgListView;

	private MessageAdapter adapter;

	private View recordingContainer;
	private ImageView micImage;

	private PowerManager.WakeLock wakeLock;
	private VoiceRecorder voiceRecorder;

	private Button transmitBtn;//转发按钮

	private LinearLayout inputBar;

	private Dialog recallDialog;//撤回提醒框

	private Handler transmitTypeHandler;//选择转发类型消息提醒

	private String mFromUser;

	private int receiveType;

	private int backType;

	private Handler adapterHandler;

	private int msgOffset = 0;

	private Handler readHandler;

	/**
	 * Used for both success and failure of a voice download. A message for the open conversation
	 * refreshes the list and moves one step in the offset; a message for another user only shows a
	 * notice with the sender's name.
	 */
	private void updateMsgViewByVoice(ChatMessage chatMessage) {
		if (StringUtil.isEmpty(mFromUser))
			return;
		if (mFromUser.equals(chatMessage.getUserId())) {
			// The adapter may not exist yet when a download finishes early, so it is built here
			// with the same settings used elsewhere.
			if (adapter == null) {
				if (mMsgListView == null)
					mMsgListView = (MsgListView) findViewById(R.id.msg_listView);
				adapter = new MessageAdapter(this, initMsgData(), mMsgListView);
				adapter.mFromUser = mFromUser;
				adapter.adapterHandler = adapterHandler;
				adapter.setReceiveType(receiveType);
			}
			moveToLast();
			msgOffset += 1;
		} else {
			String name = GetUserUtil.getUserName(chatMessage);
			// With no known name the notice is just the voice tag, with no empty prefix.
			String body = StringUtil.isEmpty(name) ? "" : name + "：";
			showOtherMsg(body + "[语音]", chatMessage.getUserId(), name,
					chatMessage.getReceiveType(), chatMessage.getMsgId());
		}
	}

	private void startVoiceDownLoad(ChatMessage chatMessage, String memo) {
		VoiceBody voiceBody = JSONParseHelper
				.parseVoiceBodyFromArrayString(chatMessage.getContent(), memo);
		// The key combines the PictureDownload path name with the voice name; if a task with that
		// key is already in the app task map, no second download starts for the same voice.
		if (CAMApp.getInstance().getAsyncTaskMap()
				.containsKey(RequestURL.Path.PictureDownload.name() + "_" + voiceBody.getVoice()))
			return;

		// A voice with a file id first fetches a download URL from the disk service; a voice
		// without one is downloaded directly by DownloadVoiceTask.
		if (!StringUtil.isEmpty(voiceBody.getFileId())) {
			startDownVoice(chatMessage, voiceBody, new DownVoiceCallBack());
		} else {
			DownloadVoiceTask downloadVoice = new DownloadVoiceTask(
					chatMessage, voiceBody, memo);
			DownloadVoiceTask.VoiceDownloadCallBack downCallBack = new DownVoiceCallBack();
			downloadVoice.setVoiceDownCallBack(downCallBack);
			downloadVoice.execute("");
		}
	}

	private void startDownVoice(ChatMessage chatMessage, VoiceBody voiceBody,
			DownVoiceCallBack callBack) {
		// Both a JSON error and an encoding error report failure through the callback, so the
		// message row is still refreshed.
		try {
			HttpJson httpJson = null;
			GetDownloadUrlTask task = new GetDownloadUrlTask(this,
					new GetUrlHandler(voiceBody, chatMessage, callBack), null,
					null);
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.DiskGetUrl));

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("fileid", voiceBody.getFileId());
			StringEntity entity = new StringEntity(jsonObject.toString(),
					"utf-8");
			httpPost.setEntity(entity);
			httpJson = new HttpJson(httpPost);
			task.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
					httpJson);
		} catch (JSONException e) {
			e.printStackTrace();
			callBack.onFail(chatMessage);
			CAMLog.v("respone chatactivity", "get down voice url fail1"
					+ e.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callBack.onFail(chatMessage);
			CAMLog.v("respone chatactivity", "get down voice url fail2"
					+ e.toString());
		}
	}

	/**
	 * Releases the wake lock, stops any voice that is playing and throws away any recording in
	 * progress. Errors from the player or recorder are ignored so that the cleanup always runs to
	 * the end.
	 */
	private void recycVoiceRes() {
		if (wakeLock.isHeld())
			wakeLock.release();
		if (VoicePlayClickListener.isPlaying
				&& VoicePlayClickListener.currentPlayListener != null) {
			try {
				// 停止语音播放
				VoicePlayClickListener.currentPlayListener.stopPlayVoice();
			} catch (Throwable e) {
			}
		}
		try {
			// stop recording
			if (voiceRecorder.isRecording()) {
				voiceRecorder.discardRecording();
				recordingContainer.setVisibility(View.INVISIBLE);
			}
		} catch (Throwable e) {
		}
	}

	private class DownVoiceCallBack implements DownloadVoiceTask.VoiceDownloadCallBack {

		@Override
		public void onSuccess(ChatMessage chatMessage) {
			updateMsgViewByVoice(chatMessage);
		}

		@Override
		public void onFail(ChatMessage chatMessage) {
			updateMsgViewByVoice(chatMessage);
		}

		@Override
		public void onProgress(ChatMessage chatMessage) {

		}
	}

	private void makeMicImageCancel() {
		micImage.setImageResource(R.drawable.voice_mic_cancel);
		micImage.setLayoutParams(getLayoutParams(true));
	}

	private void makeMicImageRecording() {
		micImage.setImageResource(R.drawable.voice_mic);
		micImage.setLayoutParams(getLayoutParams(false));
	}

	private GetFileProReceiver mFileProReceiver;

	private GetFileProReceiver getFileProReceiver() {
		if (mFileProReceiver == null)
			mFileProReceiver = new GetFileProReceiver();
		return mFileProReceiver;
	}

	private void registerFileProReceiver() {
		IntentFilter filter = new IntentFilter(
				"file_progress_intent_filter");
		mFileProReceiver = getFileProReceiver();
		registerReceiver(mFileProReceiver, filter);
	}

	private void unRegisterFileProReceiver() {
		try {
			if (mFileProReceiver != null)
				unregisterReceiver(mFileProReceiver);
		} catch (Throwable e) {
		}
	}

	/**
	 * saveCloud takes priority: when it is present the message is marked as saved to the cloud
	 * (kind 0, always true); otherwise it is marked as shared (kind 1), true only when shareOrNot
	 * is 1.
	 */
	private class File2YunShareReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msgId = intent.getStringExtra("extra_msg_id");
			int saveCloud = intent.getIntExtra("extra_savecloud", -1);
			int shareOrNot = intent.getIntExtra("extra_share_ornot", -1);
			// Without a message id, or before the adapter exists, there is nothing to update.
			if (StringUtil.isEmpty(msgId))
				return;
			if (adapter == null)
				return;
			if (saveCloud != -1) {
				adapter.updateMsgFileYunOrShare(msgId, 0, true);
			} else {
				adapter.updateMsgFileYunOrShare(msgId, 1, shareOrNot == 1);
			}
		}
	}

	private File2YunShareReceiver mFile2YunSahreReceiver;

	private File2YunShareReceiver getFileSave2YunReceiver() {
		if (mFile2YunSahreReceiver == null)
			mFile2YunSahreReceiver = new File2YunShareReceiver();
		return mFile2YunSahreReceiver;
	}

	private void registerFile2YunShareReceiver() {
		IntentFilter filter = new IntentFilter(
				"notify_msg_cloudshare_intent_filter");
		mFile2YunSahreReceiver = getFileSave2YunReceiver();
		registerReceiver(mFile2YunSahreReceiver, filter);
	}

	private void unRegisterFile2YunShareReceiver() {
		try {
			if (mFile2YunSahreReceiver != null)
				unregisterReceiver(mFile2YunSahreReceiver);
		} catch (Throwable e) {
		}
	}

	private class Interaction2ShareReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds the whole list from the start: the offset goes back to 0 before the data is
			// loaded again, then moves one step after scrolling to the end, the same as a first
			// load.
			if (adapter != null) {
				msgOffset = 0;
				adapter = new MessageAdapter(ChatActivity.this,
						initMsgData(), mMsgListView);
				adapter.mFromUser = mFromUser;
				adapter.adapterHandler = adapterHandler;
				adapter.setReceiveType(receiveType);
				mMsgListView.setAdapter(adapter);
				moveToLast();
				msgOffset += 1;
			}
		}
	}

	private Interaction2ShareReceiver mInteraction2ShareReceiver;

	private Interaction2ShareReceiver getInteraction2YunReceiver() {
		if (mInteraction2ShareReceiver == null)
			mInteraction2ShareReceiver = new Interaction2ShareReceiver();
		return mInteraction2ShareReceiver;
	}

	private void registerInteraction2ShareReceiver() {
		IntentFilter filter = new IntentFilter(
				"notify_msg_cloundshare_intent_interaction");
		mInteraction2ShareReceiver = getInteraction2YunReceiver();
		registerReceiver(mInteraction2ShareReceiver, filter);
	}

	private void unRegisterInteraction2YunShareReceiver() {
		try {
			if (mInteraction2ShareReceiver != null)
				unregisterReceiver(mInteraction2ShareReceiver);
		} catch (Throwable e) {
		}
	}

	private ChatMessage transmitSelfFileTypeMsg(FileBean fileBean,
			String fromUser) {
		// 在数据库新建一条后消息
		ChatMessage chatMessage = new ChatMessage();

		// The message id is the MD5 of a random UUID, so each forwarded file gets its own id.
		String msgId = MD5.encode(UUID.randomUUID().toString());
		chatMessage.setMsgId(msgId);
		long curTime = CAMApp.getServerTime().getTime();
		chatMessage.setSendTime(curTime);
		chatMessage.setUserId(fromUser);
		// receiveType 1 takes the sender name from the staff list; any other type takes it from
		// the group list. Only type 2 also records the open conversation as the group.
		if (receiveType == 1) {
			chatMessage.setUserName(GetUserUtil.getStaffName(CAMApp
					.getInstance().getTenant(), fromUser));
		} else {
			chatMessage.setUserName(GetUserUtil.getGroupName(CAMApp
					.getInstance().getTenant(), fromUser));
		}
		if (receiveType == 2)
			chatMessage.setGroupId(mFromUser);
		// Message type 6 is used with file status 6, and isCome 0 marks the message as outgoing,
		// sent by the user.
		chatMessage.setMsgType(6);
		chatMessage.setIsCome(0);
		chatMessage.setReceiveType(receiveType);

		fileBean.setStatus(6);
		fileBean.setDate(CAMApp.getServerTime().getTime());
		fileBean.setChatMessage(JSONParseHelper.buildChatMsgBaseInfo(
				receiveType, fromUser, msgId));
		String desc = GetUserUtil.getFileDesc(receiveType, fromUser);
		fileBean.setDescription(StringUtil.isEmpty(desc) ? "" : "发给" + desc);

		chatMessage.setContent(fileBean.toString());
		chatMessage.setSelfSend(true);

		sendRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp
				.getInstance().getTenant(), chatMessage));

		// If the record store fails, the user is asked to send again and the helper is reset, but
		// the recent list and the recent-file list below are still updated.
		try {
			CAMApp.getInstance()
					.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
					.saveMsg(fromUser, chatMessage);
		} catch (MsgRecordException e) {
			e.printStackTrace();
			T.showShort(this, "消息数据被清除, 请重新发送");
			CAMApp.getInstance().resetMsgRecordDbHelper();
		}

		CAMApp.getInstance()
				.getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
				.saveRecent(CloneChatMessage.cloneChatMessage4Recent(
						CAMApp.getInstance().getTenant(), chatMessage));
		CAMApp.getInstance()
				.getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
				.replaceFileByMsg(chatMessage);
		return chatMessage;
	}

	@Override
	public void onMessage(ChatMessage msg) {

	}

	public JSONObject buildHtmlBody(String title, String desc, String link,
			String imgUrl) {
		JSONObject object = new JSONObject();
		try {
			object.put("title", title);
			object.put("desc", desc);
			object.put("link", link);
			object.put("imgUrl", imgUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Returns without copying when the source is missing, is not a regular file, or cannot be
	 * read. With rewrite false an existing target is opened again and overwritten, not appended
	 * to. Streams are not closed when an exception is thrown.
	 */
	public static void copyfile(File fromFile, File toFile, Boolean rewrite) {
		if (!fromFile.exists()) {
			return;
		}
		if (!fromFile.isFile()) {
			return;
		}
		if (!fromFile.canRead()) {
			return;
		}
		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		if (toFile.exists() && rewrite) {
			toFile.delete();
		}

		try {
			FileInputStream fosfrom = new FileInputStream(fromFile);
			FileOutputStream fosto = new FileOutputStream(toFile);

			byte bt[] = new byte[1024];
			int c;
			// Copies in 1024-byte blocks until read returns -1.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); // 将内容写到新文件当中
			}
			fosfrom.close();
			fosto.close();

		} catch (Exception ex) {
			Log.e("readfile", ex.getMessage());
		}

	}

	public String modifyFileid(String filepath) {
		try {
			new JSONArray(filepath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void showRecallDialog(ChatMessage chatMessage) {
		recallDialog = new RecallDialog(this, R.style.Dialog, new RecallHandler(
				chatMessage));
		Window window = recallDialog.getWindow();
		// 设置显示位置
		window.setGravity(Gravity.BOTTOM);
		// 设置弹出动画
		window.setWindowAnimations(R.style.selectdatestyle);
		// The width is set after show(), when the window attributes are in effect, so the dialog
		// spans the full display width at the bottom.
		recallDialog.show();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = recallDialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.gravity = Gravity.BOTTOM;
		p.width = display.getWidth();
		window.setAttributes(p);
	}

	public void showTransmitTypeDialog() {
		final TransmitTypeDialog dialog = new TransmitTypeDialog(this,
				R.style.Dialog, transmitTypeHandler);
		Window window = dialog.getWindow();
		// 设置显示位置
		window.setGravity(Gravity.BOTTOM);
		// 设置弹出动画
		window.setWindowAnimations(R.style.selectdatestyle);
		dialog.show();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.gravity = Gravity.BOTTOM;
		p.width = display.getWidth();
		window.setAttributes(p);

		// The forward button is shown again however the dialog is closed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				transmitBtn.setVisibility(View.VISIBLE);
			}
		});
	}

	private void setReCall(String recallMsgId) {
		if (TextUtils.isEmpty(recallMsgId) || adapter == null
				|| adapter.getMessageList() == null)
			return;
		ChatMessage chatMessage = null;
		// Only the first message with the matching id is marked recalled, because the loop breaks
		// after handling it.
		for (int i = 0; i < adapter.getMessageList().size(); ++i) {
			if (recallMsgId.equals(adapter.getMessageList().get(i).getMsgId())) {
				chatMessage = adapter.getMessageList().get(i);
				chatMessage.isRecall = true;
				chatMessage.recallTime = CAMApp.getServerTime().getTime();
				// An empty memo starts a fresh object; a memo that fails to parse also falls back
				// to an empty object, so its earlier keys are dropped and only the recall and read
				// fields are written.
				JSONObject memoObject = new JSONObject();
				if (!TextUtils.isEmpty(chatMessage.getMemo())) {
					try {
						memoObject = new JSONObject(chatMessage.getMemo());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				try {
					memoObject.put("isrecall", chatMessage.isRecall);
					memoObject.put("recalltime",
							chatMessage.recallTime);
					memoObject.put("readstate",
							chatMessage.readState);
					memoObject.put("readinfo",
							chatMessage.readStateStr);
					memoObject.put("readreq",
							chatMessage.readReqState);
					chatMessage.setMemo(memoObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The recall flag is written back to the record store under the current
				// conversation id, so it survives reloading the message list.
				try {
					CAMApp.getInstance()
							.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
							.saveMsg(mFromUser, chatMessage);
				} catch (MsgRecordException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				// 最近消息中该会话已有更新的消息时不覆盖
				boolean replace = true;
				ArrayList<ChatMessage> mChatMsgList = CAMApp.getInstance()
						.getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
						.getRecentList(false);
				// Stops at the first recent entry with the same user id; the recent list is
				// treated as holding at most one entry per conversation.
				for (int i2 = 0; i2 < mChatMsgList.size(); i2++) {
					if (chatMessage.getUserId()
							.equals(mChatMsgList.get(i2).getUserId())) {
						if (!mChatMsgList.get(i2).getMsgId()
								.equals(chatMessage.getMsgId())
								&& mChatMsgList.get(i2).getSendTime() > chatMessage
										.getSendTime()){
							replace = false;
						}
						break;
					}
				}
				if(replace){
					sendRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp
							.getInstance().getTenant(), chatMessage));
					CAMApp.getInstance()
							.getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
							.saveRecent(chatMessage);
				}
				break;
			}
		}
	}

	/**
	 * Leaves multi-select: the selection is cleared, the input bar is shown again in place of the
	 * forward button, and the title back action is restored.
	 */
	private void exitMulti() {
		adapter.isMultiSelect = false;
		adapter.selectMap.clear();
		transmitBtn.setVisibility(View.GONE);
		inputBar.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		gobackImage.setVisibility(View.VISIBLE);
		decideBackText(backType);
		mTitleLeftLayout.setOnClickListener(this);
	}

	public void readReq(List<ChatMessage> msgList, int flag) {
		// Nothing is sent for a null or empty list or for the fixed conversation id checked here.
		if (msgList == null || msgList.size() == 0
				|| "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(mFromUser)) {
			return;
		}
		ArrayList<String> ids = new ArrayList<String>();
		// Flag 1 selects only message types 6, 11 and 3; any other flag selects every other type.
		// Either way only incoming messages (isCome == 1) that still have readReqState 1 are
		// reported.
		if (flag == 1) {
			for (int i = 0; i < msgList.size(); i++) {
				ChatMessage chatMessage = msgList.get(i);
				if (chatMessage.readReqState == 1
						&& (chatMessage.getMsgType() == 6
								|| chatMessage.getMsgType() == 11 || chatMessage
								.getMsgType() == 3)) {
					if (chatMessage.getIsCome() == 1) {
						ids.add(chatMessage.getMsgId());
					}
				}
			}
		} else {
			for (int i = 0; i < msgList.size(); i++) {
				ChatMessage chatMessage = msgList.get(i);
				if (chatMessage.readReqState == 1
						&& (chatMessage.getMsgType() != 6
								&& chatMessage.getMsgType() != 11 && chatMessage
								.getMsgType() != 3)) {
					if (chatMessage.getIsCome() == 1) {
						ids.add(chatMessage.getMsgId());
					}
				}
			}
		}
		// The read task is started only when at least one id qualifies, so no empty request goes
		// out.
		if (ids.size() > 0) {
			ChatReadTask chatReadTask = new ChatReadTask(this, readHandler,
					null);
			chatReadTask.exe(ids);
		}
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onHomePressed() {

	}

	@Override
	public void onHomeLongPressed() {

	}
}
