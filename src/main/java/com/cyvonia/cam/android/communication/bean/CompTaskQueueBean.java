package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

/**
 * 图片压缩任务
 */
public class CompTaskQueueBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String originPath;
	private String newName;
	private ChatMessage chatMessage;

	public String getOriginPath() {
		return originPath;
	}

	public void setOriginPath(String originPath) {
		this.originPath = originPath;
	}

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public ChatMessage getChatMessage() {
		return chatMessage;
	}

	public void setChatMessage(ChatMessage chatMessage) {
		this.chatMessage = chatMessage;
	}

	public CompTaskQueueBean(String originPath, String newName, ChatMessage chatMessage) {
		this.originPath = originPath;
		this.newName = newName;
		this.chatMessage = chatMessage;
	}

}
