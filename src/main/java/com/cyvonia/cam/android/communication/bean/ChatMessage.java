package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 聊天消息
 */
public class ChatMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	private String msgId = ""; // 消息id ("" for an entry with none, e.g. a recent list's, which callers compare with equals)
	private String userId; // 会话对象id(人或群)
	private String userName;
	private String groupId;
	private String groupName;
	private String senderId;
	private String senderName;
	private String content; // 消息内容(json)
	private String text;
	private String memo;
	private int msgType;
	private int receiveType = 1; // 1人 2群
	private int isCome; // 0 发出消息；1 接受消息
	private int isRead;
	private int isSend;
	private int noReadCount;
	private long sendTime;
	private byte[] bitmap;
	private ChatLocation location;
	private ArrayList<RichTextImage> textImages = new ArrayList<RichTextImage>();
	private boolean failReSend;
	private boolean selfSend;
	private boolean timeVisible;
	public boolean isRecall;
	public long recallTime;
	public int readState;
	public String readStateStr;
	public int readReqState = 1; // 已读回执：1 待发给服务器 2 已发
	public boolean isUpdateReadState;
	public boolean isFromMyPc;
	public String historyTitle;
	public ArrayList<String> historyList;
	public int recordLoc; // 在聊天记录中的位置
	public String showContent4Search;
	public int findCount4Search;
	public boolean hasMoreSearch;
	public boolean isLightSubStaffName;
	public int lightStart;
	public int lightEnd;
	public boolean isMoreExpand;
	public boolean isSelect;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getReceiveType() {
		return receiveType;
	}

	public void setReceiveType(int receiveType) {
		this.receiveType = receiveType;
	}

	public int getIsCome() {
		return isCome;
	}

	public void setIsCome(int isCome) {
		this.isCome = isCome;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsSend() {
		return isSend;
	}

	public void setIsSend(int isSend) {
		this.isSend = isSend;
	}

	public int getNoReadCount() {
		return noReadCount;
	}

	public void setNoReadCount(int noReadCount) {
		this.noReadCount = noReadCount;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public byte[] getBitmap() {
		return bitmap;
	}

	public void setBitmap(byte[] bitmap) {
		this.bitmap = bitmap;
	}

	public ChatLocation getLocation() {
		return location;
	}

	public void setLocation(ChatLocation location) {
		this.location = location;
	}

	public ArrayList<RichTextImage> getTextImages() {
		return textImages;
	}

	public void setTextImages(ArrayList<RichTextImage> textImages) {
		this.textImages = textImages;
	}

	public boolean isFailReSend() {
		return failReSend;
	}

	public void setFailReSend(boolean failReSend) {
		this.failReSend = failReSend;
	}

	public boolean isSelfSend() {
		return selfSend;
	}

	public void setSelfSend(boolean selfSend) {
		this.selfSend = selfSend;
	}

	public boolean isTimeVisible() {
		return timeVisible;
	}

	public void setTimeVisible(boolean timeVisible) {
		this.timeVisible = timeVisible;
	}

	public void addTextImages(RichTextImage textImage) {
		if (textImages == null) {
			textImages = new ArrayList<RichTextImage>();
		}
		textImages.add(textImage);
	}

}
