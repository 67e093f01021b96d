package com.cyvonia.cam.android.communication.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyvonia.cam.android.communication.adapter.MessageAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.exception.MsgRecordException;
import com.cyvonia.cam.android.communication.receiver.CommNotifyReceiver;
import com.cyvonia.cam.android.communication.util.CloneChatMessage;
import com.cyvonia.cam.android.communication.util.EmotionConvertUtil;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.HomeWatcher;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.communication.util.TextFormateUtil;
import com.cyvonia.cam.android.communication.util.VoiceRecorder;
import com.cyvonia.cam.android.communication.view.MsgListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import java.util.ArrayList;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseWatcherActivity implements
		View.OnClickListener, CommNotifyReceiver.EventHandler , HomeWatcher.OnHomePressedListener,MsgListView.IXListViewListener,View.OnTouchListener{
	private TextView backTextView;
	private ImageButton faceBtn;
	private EditText msgEt;
	private MsgListView mMsgListView;
	private Button sendBtn;
	private Button pressSpeakBtn;
	private MessageAdapter adapter;
	private MsgReceiver msgReceiver;
	private DelMsgReceiver delMsgReceiver;
	private UpdateProgressReceiver updateProgressReciver;
	private TextView otherShowMsgView;
	private Handler showOtherMsgHandler;
	private Runnable otherMsgClearRunnable;
	
	private VoiceRecorder voiceRecorder;
	private int recordingContainerWidth;
	private View recordingContainer;
	private TextView recordingHint;
	private ImageView micVolumeImage;
	private WindowManager.LayoutParams params;
	
	private int voiceBtnStatus;
	private PowerManager.WakeLock wakeLock;
	private ArrayList<ChatMessage> voiceChatMsgList;
	private ArrayList<String> voicePathList;
	
	private String mFromUser;//表示和谁的聊天界面
	private int receiveType;//类型
	
	private HideGroupsDetail mHideGroupsDetail;//讨论组被删除通知
	
	private InputMethodManager imm;
	
	private int msgOffset;

	/**
	 * The 100 ms delay lets the adapter's new rows reach the list before it scrolls to the last
	 * one. Both fields are checked again because the activity may be torn down before the runnable
	 * runs.
	 */
	private void moveToLast() {
		Handler handler = new Handler(this.getMainLooper());
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(adapter != null && mMsgListView != null){
					mMsgListView.setSelection(adapter.getCount() - 1);
				}
			}
		}, 100);
	}

	private boolean speakClick(View view, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if(!FileUtils.isCanUseSD()){
				T.showShort(this, "请检查内存是否正常");
				return false;
			}
			try {
				view.setPressed(true);
				// The wake lock is taken before recording starts. On every exit path below, it is
				// released only if it is still held, so a failed start cannot release it twice.
				wakeLock.acquire();
				recordingContainer.setVisibility(View.VISIBLE);
				recordingHint.setText("向上滑动取消发送");
				recordingHint.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				voiceRecorder.startRecording(null, CAMApp.getInstance());
			} catch (Exception e) {
				view.setPressed(false);
				if (wakeLock.isHeld())
					wakeLock.release();
				if (voiceRecorder != null)
					voiceRecorder.discardRecording();
				recordingContainer.setVisibility(View.INVISIBLE);
				T.showShort(this, "录音失败");
				return false;
			}

			return true;
		case MotionEvent.ACTION_MOVE:
			if (voiceRecorder != null && voiceRecorder.isRecording()) {
				// The Y value is relative to the touched button, so a negative value means the
				// finger is above it. Moving more than 200 px up arms the cancel state but does
				// not stop recording; the cancel only happens when the finger is lifted.
				if (event.getY() < -200) {//手指向上移动
					voiceRecorder.setPrepareStop(true);
					makeMicImageCancel();
					micVolumeImage.setVisibility(View.GONE);
					pressSpeakBtn.setText("松开手指，取消发送");
					recordingHint.setText("松开手指，取消发送");
					recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
				} else {
					voiceRecorder.setPrepareStop(false);
					makeMicImageRecording();
					micVolumeImage.setVisibility(View.VISIBLE);
					pressSpeakBtn.setText("松开 结束");
					recordingHint.setBackgroundColor(android.graphics.Color.TRANSPARENT);
					// The countdown of remaining seconds replaces the slide hint once the recorder
					// reports it is nearing its maximum length.
					if(!voiceRecorder.hasTowardsMax()){
						recordingHint.setText("手指上滑，取消发送");
					}else{
						recordingHint.setText("还可以说"+String.valueOf(voiceRecorder.getRestSeconds())+"秒");
					}
				}
			}else{
				pressSpeakBtn.setText("按住 说话");
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			view.setPressed(false);
			pressSpeakBtn.setText("按住 说话");
			recordingContainer.setVisibility(View.INVISIBLE);
			if (wakeLock.isHeld())
				wakeLock.release();
			// The same -200 threshold as in ACTION_MOVE decides the outcome on release. A finger
			// lifted far enough above the button throws the recording away, and any other release
			// tries to send it.
			if (event.getY() < -200) {
				// discard the recorded audio.
				voiceRecorder.discardRecording();
			} else {
				// stop recording and send voice file
				 if(voiceRecorder.isRecording()){
					 try{
						 // A returned length of zero or less is treated as too short, and the
						 // recording is not sent.
						 int time = voiceRecorder.stopRecoding();
							 if(time > 0){
								 ChatMessage msg = new ChatMessage();
									msg.setMsgId(MD5.encode(UUID.randomUUID().toString()));
									msg.setSendTime(CAMApp.getServerTime().getTime());
									msg.setUserId(mFromUser);
									
									// A receiveType of 1 takes the staff name, and any other value
									// takes the group name. Only type 2 also sets a group id.
									if(receiveType == 1){
										msg.setUserName(GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), mFromUser));
									}else{
										msg.setUserName(GetUserUtil.getGroupName(CAMApp.getInstance().getTenant(), mFromUser));
									}
									if(receiveType == 2)msg.setGroupId(mFromUser);
									msg.setReceiveType(receiveType);
									msg.setMsgType(3);
									msg.setIsCome(0);
									msg.setSelfSend(true);
									// The message is shown and counted in msgOffset before its
									// content JSON is built. If JSON building fails, the bubble
									// stays in the list even though nothing was saved.
									adapter.upDateMsg(msg);
									mMsgListView.setSelection(adapter.getCount() - 1);
									msgOffset++;
									JSONObject obj = new JSONObject();
									try {
										obj.put("picname", FileUtils.getPicName(voiceRecorder.getVoiceFileName()));
										obj.put("length", time);
										JSONArray ja = new JSONArray();
										ja.put(obj);
										msg.setContent(ja.toString());
										sendRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(),msg));
										
										try {
											// When saving fails with MsgRecordException, the
											// record helper is reset and the user is asked to
											// resend. The recent-list save below still runs.
											CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).saveMsg(mFromUser, msg);
										} catch (MsgRecordException e1) {
											e1.printStackTrace();
											T.showShort(this, "消息数据被清除, 请重新发送");
											CAMApp.getInstance().resetMsgRecordDbHelper();
										}
										
										CAMApp.getInstance().getMsgRecentDbHelper(CAMApp
												.getInstance().getTenant()).saveRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(),msg));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									//开始上传
									voicePathList.add(voiceRecorder.getVoiceFilePath());
									voiceChatMsgList.add(msg);
									PhotoTransfer pt = new PhotoTransfer(this,CAMApp.getInstance());
									pt.uploadVoiceList(voicePathList,msg.getMsgId(),time,CAMApp.getServerTime().getTime(),voiceChatMsgList);
									voicePathList.clear();
									voiceChatMsgList.clear();
							 }else{
								 T.showShort(CAMApp.getInstance(), "录音时间太短");
							 }
					 }catch(Exception e){
						 e.printStackTrace();
					 }
					 
				}
			}
			return true;
		// Secondary-finger events are consumed without effect, so a second touch does not end or
		// cancel the recording.
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_DOWN:
		case MotionEvent.ACTION_POINTER_2_UP:
			return true;
		// Any other action ends the gesture by discarding the recording and hiding the overlay.
		default:
			CAMLog.v("respone chatactivity" , "press btn ontouch into default" + event.getAction());
			recordingContainer.setVisibility(View.INVISIBLE);
			if (voiceRecorder != null)
				voiceRecorder.discardRecording();
			return false;
		}
	}

	private void sendRecent(ChatMessage mes) {
		Intent recentIntent = new Intent("intent_filter_chat_receive");
		ArrayList<ChatMessage> msgList = new ArrayList<ChatMessage>();
		msgList.add(mes);
		recentIntent.putExtra("extra_msg_list", msgList);
		sendBroadcast(recentIntent);
	}

	/**
	 * Unregistering a receiver that was never registered throws, and that error is ignored here.
	 */
	private void unregisterMsgReceiver() {
		if(msgReceiver != null){
			try{
				unregisterReceiver(msgReceiver);
			}catch(Throwable e){
				
			}
		}
	}
	
	/**
	 * 注册聊天界面的广播接收者
	 */
	private void registerMsgReceiver(){
		IntentFilter filter = new IntentFilter("intent_filter_chat_receive");
		registerAppReceiver(getMsgReceiverInstance(), filter);
	}
	
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter){
		// From API 33 on, a receiver registered at run time must say whether it is exported. These
		// in-app broadcasts are kept not exported.
		if(Build.VERSION.SDK_INT >= 33){
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(receiver, filter);
		}
	}
	
	private MsgReceiver getMsgReceiverInstance(){
		if(msgReceiver == null){
			msgReceiver = new MsgReceiver();
		}
		return msgReceiver;
	}
	
	/**
	 * 根据消息类型生成消息的摘要文本
	 * @param message
	 */
	private String getMsgContent(ChatMessage message){
		// Text types 1 and 5 return their raw content, and type 1997 returns its plain characters.
		// File messages fall back to a bare label when the body cannot be parsed. Unknown types
		// get a generic notice.
		switch(message.getMsgType()){
		case 1:
			return message.getContent();
		case 2:
			return "[图片]";
		case 3:
			return "[语音]";
		case 4:
			return "[位置]";
		case 5:
			return message.getContent();
		case 6:
			FileBean bean = JSONParseHelper.parseFileBody(message.getContent());
			if(bean != null){
				return "[文件]" + TextFormateUtil.getChatFileName(bean.getName());
			}
			return "[文件]";
		case 8:
			return "[调查]";
		case 1997:
			return JSONParseHelper.parseRichTextChars(message.getContent());
		default:
			return "给您发来新消息";
		}
	}
	
	private void unRegisterDelMsgReceiver(){
		try{
			if(delMsgReceiver != null)this.unregisterReceiver(delMsgReceiver);
		}catch(Throwable e){
			
		}
	}
	
	private void registerDelMsgReceiver(){
		IntentFilter filter = new IntentFilter("del_chatmsg_filter");
		registerAppReceiver(getDelMsgReceiverInstance(), filter);
	}
	
	private DelMsgReceiver getDelMsgReceiverInstance(){
		if(delMsgReceiver == null){
			delMsgReceiver = new DelMsgReceiver();
		}
		return delMsgReceiver;
	}
	
	/**
	 * 删除消息的广播接收者
	 */
	private class DelMsgReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String userId = intent.getStringExtra("userid");
			int type = intent.getIntExtra("type", 1);
			// The delete id is the user id followed by the create time, with 0 when the create
			// time is missing. A message is removed only when both the user and the receive type
			// match this screen.
			String id = userId + intent.getLongExtra("createtime", 0);
			if(!StringUtil.isEmpty(userId) && userId.equals(mFromUser) && type == receiveType){
				adapter.delMsg(id);
			}
		}
		
	}
	
	/**
	 * 获取进度反馈的广播接收者
	 */
	private class UpdateProgressReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing progress value defaults to 100.
			int progress = intent.getIntExtra("pic_progress", 100);
			String fileid = intent.getStringExtra("pic_msg_id");
			// The sender is read from the "msgid" extra and the file id from "pic_msg_id"; the
			// adapter receives them in that order.
			String fromUser = intent.getStringExtra("msgid");
			String coustr = intent.getStringExtra("pic_msg_info");
			long createTime = intent.getLongExtra("createtime", 0L);
			boolean isFail = intent.getBooleanExtra("pic_is_fail_resend", false);
			if(adapter != null)adapter.updateMsgPicPro(fromUser,fileid, progress ,  coustr , isFail, createTime);
		}
		
	}
	
	private UpdateProgressReceiver getUpdateProgressReceiver(){
		if(updateProgressReciver == null){
			updateProgressReciver = new UpdateProgressReceiver();
		}
		return updateProgressReciver;
	}
	
	private void unRegisterUpdateProReceiver(){
		if(updateProgressReciver != null){
			try{
				unregisterReceiver(updateProgressReciver);
			}catch(Throwable e){
				
			}
		}
	}
	
	private void registerUpdateProReceiver(){
		IntentFilter filter = new IntentFilter("update_chat_progress_intent_filter");
		registerAppReceiver(getUpdateProgressReceiver(), filter);
	}
	
	/**
	 * 接收讨论组解散通知的接收者
	 */
	private class HideGroupsDetail extends BroadcastReceiver{

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				// Every deleted group is compared with the open conversation. A match hides and
				// disables the right title area. Malformed extras are swallowed.
				ArrayList<String> groups = (ArrayList<String>) intent.getSerializableExtra("deleted_groups");
				if(groups != null && groups.size() > 0){
					for(int i=0;i<groups.size();i++){
						if(!StringUtil.isEmpty(mFromUser) && mFromUser.equals(groups.get(i))){//去掉右上角
							mTitleRightLayout.setVisibility(View.INVISIBLE);
							mTitleRightLayout.setClickable(false);
						}
					}
				}
			}catch(Throwable e){
				
			}
		}
		
	}
	

	/**
	 * 在不是刚打开的聊天界面，收到消息之后显示在上面Bar的显示器
	 * @param content
	 */
	private void showOtherMsg(final String content,final String userId,final String userName, final int receiveType,String imageUrl){
		// The handler is created once. Clearing the runnable at that point keeps a stale callback
		// from being removed from a new handler.
		if(showOtherMsgHandler == null){
			showOtherMsgHandler = new Handler();
			otherMsgClearRunnable = null;
		}
		// A null content hides the bar. Otherwise, each new message cancels the pending hide and
		// starts a fresh 12 s timer, so the bar stays up until 12 s after the latest message.
		if(content != null){
			otherShowMsgView.setTag(imageUrl);
			otherShowMsgView.setVisibility(View.VISIBLE);
			otherShowMsgView.setText(EmotionConvertUtil.convertNormalStringToSpannableString(this,content));
			otherShowMsgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the bar opens that conversation and broadcasts that its unread dot
					// should be removed.
					Intent intent = new Intent(ChatActivity.this,ChatActivity.class);
					intent.putExtra("user", userId);
					intent.putExtra("receive_type", receiveType);
					intent.putExtra("user_name", userName);
					startActivity(intent);
					Intent intents = new Intent("remove_read_dot_filter");
					intents.putExtra("user", userId);
					sendBroadcast(intents);
				}
			});
			if(otherMsgClearRunnable != null){
				try{
					showOtherMsgHandler.removeCallbacks(otherMsgClearRunnable);
				}catch(Throwable e){}
			}
			otherMsgClearRunnable =	new Runnable() {
				
				@Override
				public void run() {
					otherShowMsgView.setVisibility(View.GONE);
				}
			};
			showOtherMsgHandler.postDelayed(otherMsgClearRunnable, 12000);
		}else{
			otherShowMsgView.setVisibility(View.GONE);
		}
	}
	
	private HideGroupsDetail getHideGroupsDetail(){
		if(mHideGroupsDetail == null){
			mHideGroupsDetail = new HideGroupsDetail();
		}
		return mHideGroupsDetail;
	}
	
	/**
	 * 依据type决定ChatActivity中左上角的返回内容
	 * @param type
	 */
	private void decideBackText(int type){
		if(backTextView != null){
			switch(type){
			case 2:
				backTextView.setText(R.string.commu_orga);
				break;
			case 3:
				backTextView.setText(R.string.commu_group);
				break;
			case 4:
				backTextView.setText(R.string.commu_mates);
				break;
			case 1:
				backTextView.setText(R.string.commu_commu);
				break;
			case 101:
				backTextView.setText(R.string.search);
				break;
			case 14:
				backTextView.setText(R.string.open_file);
				break;
			case 6:
				backTextView.setText(R.string.member);
				break;
			default:
				backTextView.setText(R.string.back);
				break;
			}
		}
	}
	
	/**
	 * voiceBtnStatus is 2 when the button shows the send text, 1 when it shows the keyboard icon
	 * in voice mode, and 0 when it shows the voice icon.
	 */
	private void changeVoice2Send(){
		if(sendBtn != null){
			sendBtn.setBackgroundResource(R.drawable.choose_multi_btn_selector);
			sendBtn.setText(R.string.feedback_send);
			Helper.setHeightAndWidth(sendBtn, DensityUtil.dip2px(this, 34), DensityUtil.dip2px(this, 60));
			voiceBtnStatus = 2;
		}
	}
	
	private void changeSend2Voice(){
		if(sendBtn != null){
			sendBtn.setBackgroundResource(R.drawable.chat_voice_btn_x);
			sendBtn.setText("");
			Helper.setHeightAndWidth(sendBtn, DensityUtil.dip2px(this, 34), DensityUtil.dip2px(this, 34));
			voiceBtnStatus = 0;
		}
	}
	
	private void changeVoice2Keyboard(){
		if(sendBtn != null){
			sendBtn.setBackgroundResource(R.drawable.chat_keyboard_btn_x);
			sendBtn.setText("");
			Helper.setHeightAndWidth(sendBtn, DensityUtil.dip2px(this, 34), DensityUtil.dip2px(this, 34));
			msgEt.setVisibility(View.GONE);
			pressSpeakBtn.setVisibility(View.VISIBLE);
			voiceBtnStatus = 1;
			// Hiding the keyboard and panels is best-effort; an error here leaves the button
			// already switched.
			try{
				faceBtn.setBackgroundResource(R.drawable.pop_btn_face_selector);
				imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
				showChatToolLayout(false);
				showFaceLayout(false);
			}catch(Throwable e){}
		}
	}
	
	private void changeKeyboard2Voice(boolean showKeyboard){//是否显示出键盘来
		if(sendBtn != null){
			sendBtn.setBackgroundResource(R.drawable.chat_voice_btn_x);
			sendBtn.setText("");
			Helper.setHeightAndWidth(sendBtn, DensityUtil.dip2px(this, 34), DensityUtil.dip2px(this, 34));
			msgEt.setVisibility(View.VISIBLE);
			pressSpeakBtn.setVisibility(View.GONE);
			if(showKeyboard){
				msgEt.requestFocus();
				msgEt.setFocusable(true);
				// The value 2 passed here is InputMethodManager.SHOW_FORCED.
				imm.showSoftInput(msgEt, 2);
			}
			voiceBtnStatus = 0;
		}
	}
	
	private RelativeLayout.LayoutParams getLayoutParams(boolean isRecording){
		if(isRecording){
			// Multiplying before dividing keeps integer precision. For a container 376 px wide,
			// the recording width is 376*197*141/60160 = 173 and the height is 376*197/376 = 197.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(recordingContainerWidth *  197  * 141 / 60160, recordingContainerWidth *  197 / 376);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			return layoutParams;
		}else{
			// The idle box has the same height as the recording box but a narrower width. For a
			// container 376 px wide, the width is 376*197*100/60160 = 123.
			return new RelativeLayout.LayoutParams(recordingContainerWidth *  197  * 100 / 60160, recordingContainerWidth *  197 / 376);
		}
		
	}
	
}
