/*
 * Saves a batch of pushed chat messages for one conversation while the chat screen is showing, and
 * tells that screen what to display. doInBackground fills in display names, sets read flags and
 * asks the handler to download voice messages. It skips saving messages whose ids are already
 * stored for the current notify window, then writes the new ones plus a recent-conversation entry
 * for the newest. Messages are treated one way when the execute id equals the constructor's sender
 * id and another way otherwise. onPostExecute turns the result code and the preview fields into
 * one handler message.
 */
package com.cyvonia.cam.android.communication.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.ReadMsg;
import com.cyvonia.cam.android.communication.exception.MsgRecordException;
import com.cyvonia.cam.android.communication.util.CloneChatMessage;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.communication.util.TextFormateUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 消息入库线程--用于聊天界面入收的消息
 * 
 * 
 */
public class AddChatMsg4ChatActivityTask extends
		AsyncTask<Object, Integer, Integer> {

	// 传递的是用户id为空的定义
	public static final int USER_ID_IS_NULL = 1;

	// 入库成功的定义
	public static final int SUCCESS = 0;

	// 数据库损坏删除的定义
	public static final int RECORD_DB_DELETE = 2;
	// 当前账号与聊天对象账号一致的定义
	public static final int IS_CURRENT_USER = 3;
	// 当前账号与聊天对象账号不一致的定义
	public static final int IS_OTHER_USER = 4;
	// 更新消息列表
	public static final int UPDATE_MSG_VIEW = 5;
	/**
	 * SUCCESS, USER_ID_IS_NULL and RECORD_DB_DELETE are doInBackground results that reach the
	 * handler as what. UPDATE_MSG_VIEW and START_DOWNLOAD_VOICE are sent from the background
	 * thread. IS_CURRENT_USER and IS_OTHER_USER appear only in arg1.
	 */
	public static final int START_DOWNLOAD_VOICE = 6;
	/** log tag */
	public static final String TAG = "respone chatactivity add task";
	/** 消息对象列表 */
	private ArrayList<ChatMessage> chatMessages;
	/** 发送方的用户ID */
	private String fromUser;
	/** 操作udi解析handler */
	private Handler handler;
	private DownloadVoiceTask.VoiceDownloadCallBack voiceDownCallBack;
	/** 是否是当前用户的定义 */
	private boolean isCurrentUser = false;
	/**
	 * Preview data for a conversation other than the open one. These fields are written in
	 * doInBackground and read in onPostExecute, and stay null or 0 when the newest message has
	 * type 5.
	 */
	private String otherShowMsg;
	private String otherUserName;
	private String otherUserId;
	private int receiveType;
	/**
	 * Same list object as the messages queued for saving; it is set only when at least one message
	 * is new.
	 */
	private ArrayList<ChatMessage> finalMessages;

	/**
	 * 消息入库线程--用于聊天界面入收的消息
	 * 
	 * 
	 * @param chatMessages
	 *            消息对象列表
	 * @param fromUser
	 *            发送放ID
	 * @param handler
	 *            操作出虐ui 解析handler
	 */
	public AddChatMsg4ChatActivityTask(ArrayList<ChatMessage> chatMessages,
			String fromUser, Handler handler) {
		// fromUser is compared with the id passed to execute to pick the branch. handler receives
		// every result and is used without a null check.
		this.chatMessages = chatMessages;
		this.fromUser = fromUser;
		this.handler = handler;
	}

	public void setVoiceDownCallBack(DownloadVoiceTask.VoiceDownloadCallBack voiceDownCallBack) {
		this.voiceDownCallBack = voiceDownCallBack;
	}

	/**
	 * params[0] must be a non-empty String, or USER_ID_IS_NULL is returned before any database
	 * work. chatMessages needs at least one element, because the first message's receive type is
	 * read unconditionally.
	 */
	@Override
	protected Integer doInBackground(Object... params) {
		String userId = null;
		if (params[0] != null && params[0] instanceof String) {
			userId = (String) params[0];
		}
		if (StringUtil.isEmpty(userId)) {// 异常情况的处理
			return USER_ID_IS_NULL;
		}

		/** 需要入库的消息 */
		ArrayList<ChatMessage> savaMessages = new ArrayList<ChatMessage>();
		/** 需要刷新到ui的消息 */
		ArrayList<ChatMessage> updateMessages = new ArrayList<ChatMessage>();
		// 本次推送时间段内已入库的消息ID
		Set<String> recordTimes = CAMApp.getInstance()
				.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
				.getMsgFromTime(userId,
						chatMessages.get(0).getReceiveType(),
						CAMApp.getInstance().getLastNotifyTime(),
						CAMApp.getInstance().getCurrentNotifyTime());

		// Stays -1 when the read map or its entry for this id is missing, so in the other branch
		// any message with a non-negative send time is marked unread.
		long lastReadMsgSendTime = -1;
		HashMap<String, ReadMsg> readMsg = CAMApp.getInstance()
				.getReadMsgMap();
		ReadMsg msg = null;
		if (readMsg != null) {
			msg = readMsg.get(userId);
		}

		if (msg != null) {
			lastReadMsgSendTime = msg.creattime;
		}

		// Same conversation as the open chat: every message is marked read immediately instead of
		// being compared with the last-read time.
		if (userId.equals(fromUser)) {
			if (chatMessages.size() > 0
					&& chatMessages.get(0) != null) {
				// 如果是在这个聊天界面直接更新还未读取的消息为已读
				ChatMessage chatMessage = chatMessages.get(0);
				// Posted once per batch, using the first message's receive type and the open
				// chat's id.
				new ReadMsgTask(CAMApp.getInstance(), new Handler(CAMApp
						.getInstance().getMainLooper()), null).post(
						chatMessage.getReceiveType(), fromUser);
			}
			for (int i = 0; i < chatMessages.size(); i++) {
				ChatMessage chatMessage = chatMessages.get(i);
				// Receive type 1 is named through a staff lookup by user id. Any other type is
				// treated as a group: the name comes from groupId and the sender's name from
				// senderId.
				if (chatMessage.getReceiveType() == 1) {

					// 1.系统设置系统管理员和员工的姓名
					if ("00000000000000000000000000000000".equals(chatMessage
							.getUserId())) {
						chatMessage.setUserName("系统管理员");
					} else {
						chatMessage.setUserName(GetUserUtil.getStaffName(
								CAMApp.getInstance().getTenant(),
								chatMessage.getUserId()));
					}
				} else {
					// 群名称
					chatMessage.setUserName(GetUserUtil.getGroupName(CAMApp
							.getInstance().getTenant(),
							chatMessage.getGroupId()));

					// 设置发送者的姓名
					chatMessage.setSenderName(GetUserUtil.getStaffName(CAMApp
							.getInstance().getTenant(),
							chatMessage.getSenderId()));
				}

				// Set only in this branch, so it stays false for other conversations. The view
				// update below and onPostExecute both branch on it.
				isCurrentUser = true;
				// 7.判断这个消息的类型 如果是语音类型就下载
				if (chatMessage.getMsgType() == 3) {
					// Voice messages get read flag 2 and other types get 1; the other branch uses
					// the same split for messages it finds already read.
					chatMessage.setIsRead(2);
					Message msge = new Message();
					msge.what = START_DOWNLOAD_VOICE;
					Bundle b = new Bundle();
					b.putSerializable("chat_message", chatMessage);
					// The download uses the remote sender's id for incoming messages (isCome 1)
					// and the own id for messages this account sent.
					b.putString("sender_id",
							chatMessage.getIsCome() == 1 ? chatMessage
									.getSenderId() : CAMApp.getInstance()
									.getSelfId());
					msge.obj = b;
					// Sent from the background thread and not waited on, so the handler may act on
					// it before the save below finishes.
					handler.sendMessage(msge);
				} else {
					chatMessage.setIsRead(1);
				}
				updateMessages.add(chatMessage);
				// A message whose id is already stored in this notify window is still shown but
				// not inserted again.
				if (!recordTimes.contains(chatMessages.get(i).getMsgId())) {// 不包含才插库
					savaMessages.add(chatMessage);
					CAMLog.v("respone chatactivity add task",
							chatMessage.getContent());
				}
			}
		} else {
			for (int i = 0; i < chatMessages.size(); i++) {
				ChatMessage chatMessage = chatMessages.get(i);
				if (chatMessage.getReceiveType() == 1) {
					// 1.系统设置系统管理员和员工的姓名
					if ("00000000000000000000000000000000".equals(chatMessage
							.getUserId())) {
						chatMessage.setUserName("系统管理员");
					} else {
						chatMessage.setUserName(GetUserUtil.getStaffName(
								CAMApp.getInstance().getTenant(),
								chatMessage.getUserId()));
					}
				} else {

					// 群名称
					chatMessage.setUserName(GetUserUtil.getGroupName(CAMApp
							.getInstance().getTenant(),
							chatMessage.getGroupId()));

					// 设置发送者的姓名
					chatMessage.setSenderName(GetUserUtil.getStaffName(CAMApp
							.getInstance().getTenant(),
							chatMessage.getSenderId()));
				}

				// 3.判断当前消息是否已经被查看的
				if (chatMessage.getSendTime() <= lastReadMsgSendTime) {
					// 判断是否是语音消息
					if (chatMessage.getMsgType() == 3) {
						// For example, with a last-read time of 1000, a message sent at 1000 is
						// read (2 for voice, 1 otherwise), while one sent at 1001 gets flag 0.
						chatMessage.setIsRead(2);
					} else {
						chatMessage.setIsRead(1);
					}
				} else {
					chatMessage.setIsRead(0);
				}

				// 4.判断这个消息的类型 如果是语音类型就下载
				if (chatMessage.getMsgType() == 3) {
					Message msge = new Message();
					msge.what = START_DOWNLOAD_VOICE;
					Bundle b = new Bundle();
					b.putSerializable("chat_message", chatMessage);
					b.putString("sender_id",
							chatMessage.getIsCome() == 1 ? chatMessage
									.getSenderId() : CAMApp.getInstance()
									.getSelfId());
					msge.obj = b;
					handler.sendMessage(msge);
				}
				updateMessages.add(chatMessage);
				if (!recordTimes.contains(chatMessages.get(i).getMsgId())) {// 不包含才插库
					savaMessages.add(chatMessage);
					CAMLog.v("respone chatactivity add task",
							chatMessage.getContent());
				}
			}
		}

		// Only the matching conversation pushes the full list straight into the open view. For
		// another conversation, only a one-line preview of its newest message is kept for
		// onPostExecute.
		if (updateMessages.size() > 0) {
			if (isCurrentUser) {// 如果是当前用户
				Message updateMsg = new Message();
				updateMsg.what = UPDATE_MSG_VIEW;
				updateMsg.arg1 = IS_CURRENT_USER;
				updateMsg.obj = updateMessages;
				handler.sendMessage(updateMsg);
			} else {// 不是当前用户 刷新到My
				ChatMessage chat = updateMessages
						.get(updateMessages.size() - 1);
				if(chat.getMsgType()!=5){
					String sender = GetUserUtil.getUserName(chat);
					/** 群聊时显示格式为“张三：语音”，单聊显示格式为“语音” **/
					String showMsg = (StringUtil.isEmpty(sender)? "" : (sender + "："))+getMsgContent(chat);
					// For example, sender name A and a voice message give "A：[语音]", while an empty
					// sender name gives "[语音]" alone.
					this.otherShowMsg = showMsg;
					this.otherUserId = chat.getUserId();
					this.otherUserName = sender;
					this.receiveType = chat.getReceiveType();
				}

			}
		}

		// 保存消息并刷新最近会话
		if (savaMessages.size() > 0) {
			finalMessages = savaMessages;
			// The clone of the newest new message becomes this conversation's entry in the recent
			// table.
			ChatMessage chatMessage = CloneChatMessage.cloneChatMessage4Recent(
					CAMApp.getInstance().getTenant(),
					savaMessages.get(savaMessages.size() - 1));
			// If either write throws MsgRecordException, the record helper is reset and
			// RECORD_DB_DELETE is returned, and the recent entry is not written.
			try {
				CAMApp.getInstance()
						.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
						.saveMsgList(userId, savaMessages);
				// 更新最近文件
				CAMApp.getInstance()
						.getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
						.replaceFileByMsg(finalMessages);
			} catch (MsgRecordException e) {
				CAMApp.getInstance().resetMsgRecordDbHelper();
				return RECORD_DB_DELETE;
			}
			CAMApp.getInstance()
					.getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
					.saveRecent(chatMessage);
		}
		return SUCCESS;
	}
	@Override
	protected void onPostExecute(Integer result) {
		// On success, arg1 tells which case applied. For another conversation, obj is a Bundle
		// with user, user_name, other_user_msg and receive_type; error codes go out as what alone.
		if (result == SUCCESS) {
			Message msg = Message.obtain();
			msg.what = SUCCESS;
			if(!isCurrentUser){
				msg.arg1 = IS_OTHER_USER;
				Bundle b = new Bundle();
				b.putString("user", otherUserId);
				b.putString("user_name", otherUserName);
				b.putString("other_user_msg", otherShowMsg);
				b.putInt("receive_type", receiveType);
				msg.obj = b;
			}else{
				msg.arg1 = IS_CURRENT_USER;
			}
			handler.sendMessage(msg);


		} else {
			handler.sendEmptyMessage(result);
		}

		super.onPostExecute(result);
	}
	/**
	 * 按消息类型生成提示文字
	 * @param m
	 * @return
	 */
	private String getMsgContent(ChatMessage m) {
		// Types 1 and 5 show the raw content. Type 6 shows the file name when the JSON body parses
		// to a file, 1997 shows the rich-text characters, and unknown types show a generic notice.
		switch (m.getMsgType()) {
		case 1:
		case 5:
			return m.getContent();
		case 2:
			return "[图片]";
		case 3:
			return "[语音]";
		case 4:
			return "[位置]";
		case 8:
			return "[调查]";
		case 6:
			FileBean file = JSONParseHelper.parseFileBody(m.getContent());
			if (file != null) {
				return "[文件]" + TextFormateUtil.getChatFileName(file.getName());
			}
			return "[文件]";
		case 1997:
			return JSONParseHelper.parseRichTextChars(m.getContent());
		default:
			return "给您发来新消息";
		}

	}
}
