package com.cyvonia.cam.android.communication.util;

import com.cyvonia.cam.android.communication.bean.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 推送消息预处理: 按会话id归类
 */
public class PreParseMsgs {

	/** Files the message under its conversation id (key), which becomes the message's user id. */
	public static void parseMsgs(HashMap<String, ArrayList<ChatMessage>> chatList, String key, ChatMessage msg) {
		if (msg == null) {
			return;
		}
		msg.setUserId(key);
		ArrayList<ChatMessage> list = chatList.get(key);
		if (list == null) {
			list = new ArrayList<ChatMessage>();
			chatList.put(key, list);
		}
		list.add(msg);
	}
}
