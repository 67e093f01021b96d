/*
 * Saves a batch of pushed chat messages for one conversation from the message-list screen and
 * reports an unread count and the latest message. doInBackground keeps only messages whose ids are
 * not already stored for the current notify window. For each kept message it fills in a display
 * name, sets the read flag for messages from others, counts the unread ones and asks the handler
 * to download voice messages. It then saves the new messages and a recent-conversation entry.
 * onPostExecute reports the result code, the unread count and that entry to the handler.
 */
package com.cyvonia.cam.android.communication.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.ReadMsg;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.exception.MsgRecordException;
import com.cyvonia.cam.android.communication.util.CloneChatMessage;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 消息入库线程--用于消息列表页入收的消息
 * 
 * 
 */
public class AddChatMsgTask extends AsyncTask<Object, Integer, Integer> {

	// 传递的是用户id为空的定义
	public static final int USER_ID_IS_NULL = 1;
	
	// 入库成功的定义
	public static final int SUCCESS = 0;
	
	// 数据库损坏删除的定义
	public static final int RECORD_DB_DELETE = 2;

	
	/**
	 * Sent during doInBackground; the other codes double as doInBackground results and reach the
	 * handler as what.
	 */
	public static final int START_DOWNLOAD_VOICE = 6;
	
	/** 消息对象列表 */
	private ArrayList<ChatMessage> chatMessages; 
	 
	/**
	 * Number of newly stored messages from other senders that were sent after the last-read time;
	 * it is reset at the start of each run and sent as arg1 on success.
	 */
	private int noReadSize = 0;
	/** 操作udi解析handler */
	private Handler handler; 
	/** 更新最近框中最后一条消息*/
	private ChatMessage recentMessage;

	/**
	 * 消息入库线程
	 * @param chatMessages
	 *            消息对象列表
	 * @param handler
	 *            操作出虐ui 解析handler
	 */
	public AddChatMsgTask(ArrayList<ChatMessage> chatMessages, Handler handler) {
		// recentMessage stays null unless the newest new message's staff member or group is known.
		// handler must be non-null.
		this.chatMessages = chatMessages;
		this.handler = handler;
	}

	/**
	 * params[0] must be a non-empty String. chatMessages needs at least one element, because the
	 * first receive type is read before the loop.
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
		ArrayList<ChatMessage> updateMessages = new ArrayList<ChatMessage>();// 刷新到UI

		// 获取这次推送之间相同会话的消息IDS
		Set<String> recordTimes = CAMApp.getInstance()
				.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
				.getMsgFromTime(userId,
						chatMessages.get(0).getReceiveType(),
						CAMApp.getInstance().getLastNotifyTime(),
						CAMApp.getInstance().getCurrentNotifyTime());
		noReadSize = 0;
		// Stays -1 when no read record exists, so every new message from another sender with a
		// non-negative send time counts as unread.
		long lastReadMsgSendTime = -1;
		HashMap<String, ReadMsg> readMsg = CAMApp.getInstance().getReadMsgMap();
		ReadMsg msg = null;
		if(readMsg!=null){
			msg = readMsg.get(userId);
		}

		if (msg != null) {
			lastReadMsgSendTime = msg.creattime;
		}
		for (int i = 0; i < chatMessages.size(); i++) {
			ChatMessage chatMessage = chatMessages.get(i);
			// Already stored ids are skipped completely: they are not named, counted, downloaded,
			// shown or saved.
			if (!recordTimes.contains(chatMessages.get(i).getMsgId())) {// 不包含才插库

				// Receive type 1 is named through a staff lookup. Any other type gets a group
				// name, looked up here by the message's user id.
				if (chatMessage.getReceiveType() == 1) {
					// 1.系统设置系统管理员和员工的姓名
					if ("00000000000000000000000000000000".equals(chatMessage
							.getUserId())) {
						chatMessage.setUserName("系统管理员");
					} else {
						chatMessage.setUserName(GetUserUtil.getStaffName(CAMApp
								.getInstance().getTenant(),
								chatMessage.getUserId()));
					}
				}else{
					// 群名称
					chatMessage.setUserName(GetUserUtil.getGroupName(CAMApp
							.getInstance().getTenant(),
							chatMessage.getUserId()));
				}
				
				// 2.自己的消息不调整已读未读
				if (!CAMApp.getInstance().getSelfId()
						.equals(chatMessage.getSenderId())) {
					// 3.判断当前消息是否已经被查看的
					if (chatMessage.getSendTime() <= lastReadMsgSendTime) {
						// Own messages keep the read flag they arrived with. For example, with a
						// last-read time of 1000, a message sent at 1000 is read (2 for voice, 1
						// otherwise), while one sent at 1001 gets 0 and raises noReadSize.
						if (chatMessage.getMsgType() == 3) {
							chatMessage.setIsRead(2);
						} else {
							chatMessage.setIsRead(1);
						}
					} else {
						noReadSize++;
						chatMessage.setIsRead(0);
					}
				}
				
				
				// 4.判断这个消息的类型 如果是语音类型就下载
				if (chatMessage.getMsgType() == 3) {
					Message msge = new Message();
					msge.what = START_DOWNLOAD_VOICE;
					Bundle b = new Bundle();
					b.putSerializable("chat_message", chatMessage);
					// Uses the remote sender's id for incoming messages and the own id otherwise.
					b.putString("sender_id", chatMessage.getIsCome() == 1 ? chatMessage.getSenderId() : CAMApp.getInstance().getSelfId());
					msge.obj = b;
					handler.sendMessage(msge);
				}
				
				updateMessages.add(chatMessage);
			}
		}

		if (updateMessages.size() > 0) {	
			
			// 当前分页和上一个分页是否有时间间隔
			if (CAMApp.getInstance()
					.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
					.isTimeVisible(updateMessages.get(0))) {
				// Only the first new message can be marked to show its time, and only when
				// isTimeVisible reports it.
				updateMessages.get(0).setTimeVisible(true);
			}

			// 刷新消息表
			ChatMessage chatMessage = CloneChatMessage
					.cloneChatMessage4Recent(CAMApp.getInstance()
							.getTenant(), updateMessages
							.get(updateMessages.size() - 1));
			// These maps are used only to check whether the newest message's staff member or group
			// is known.
			HashMap<String, Staff> staffsMap = CAMApp.getInstance()
					.getStaffMap(CAMApp.getInstance().getTenant(), false);
			HashMap<String, Group> groupsMap = CAMApp.getInstance()
					.getGroupMap(CAMApp.getInstance().getTenant(), false);
				// If neither check passes, recentMessage stays null and the handler gets obj null,
				// yet the recent table entry below is still saved.
				if((chatMessage.getReceiveType() == 1 && (staffsMap.containsKey(chatMessage
						.getUserId())|| "00000000000000000000000000000000".equals(chatMessage.getUserId())))
						||(chatMessage.getReceiveType() != 1 && groupsMap.containsKey(chatMessage
								.getUserId()))){//员工和群都存在
					
					recentMessage = chatMessage;
				}
				
				
			
				// MsgRecordException from either write resets the record helper and returns
				// RECORD_DB_DELETE before the recent entry is saved.
				try {
					// 更新消息记录表
					CAMApp.getInstance()
							.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
							.saveMsgList(userId, updateMessages);
					// 更新最近文件
					CAMApp.getInstance()
							.getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
							.replaceFileByMsg(updateMessages);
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

		// On success, arg1 carries the unread count and obj the recent message or null; error
		// codes go out as what alone.
		if (result == SUCCESS) {
			Message msg = new Message();
			msg.what = SUCCESS; 
			msg.arg1 = noReadSize; 
			msg.obj = recentMessage;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(result);
		}

		super.onPostExecute(result);
	}
}
