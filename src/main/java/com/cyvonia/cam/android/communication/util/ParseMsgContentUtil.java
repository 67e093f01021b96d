/*
 * Turns a ChatMessage into a one-line preview chosen by message type. For text, image, voice,
 * location, file and rich-text types it prefixes "name:" when the receive type is not 1 and
 * staffName is not empty. File, rich-text and type 12 messages get their text by parsing the JSON
 * content through JSONParseHelper. Any other type gets a fixed label.
 */
package com.cyvonia.cam.android.communication.util;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseMsgContentUtil {

	public static String getMsgContent(ChatMessage chatMessage, String staffName) {
		String content = "";
		// receive type 1: message sent by the current user, shown without a sender prefix
		switch (chatMessage.getMsgType()) {
		case 1: // text
			if (chatMessage.getReceiveType() == 1)
				content = chatMessage.getContent();
			else
				content = StringUtil.isEmpty(staffName)?
						chatMessage.getContent():staffName + ":" + chatMessage.getContent();
			break;
		case 2: // image
			content = chatMessage.getReceiveType() == 1 ? 
					"[图片]":(StringUtil.isEmpty(staffName)?
							"[图片]":staffName + ":[图片]");
			break;
		case 3: // voice
			content = chatMessage.getReceiveType() == 1 ? 
					"[语音]":(StringUtil.isEmpty(staffName)?
							"[语音]":staffName + ":[语音]");
			break;

		case 4: // location
			content = chatMessage.getReceiveType() == 1 ? 
					"[位置]":(StringUtil.isEmpty(staffName)?
							"[位置]":staffName + ":[位置]");
					break;
		// Type 5 returns the raw content with no sender prefix, whatever the receive type.
		case 5:
			content = chatMessage.getContent();
			break;
		case 6: // file attachment
			// A file preview is a label plus the formatted file name. When the content is not
			// valid JSON, getRecentFileName returns "" and only the label remains.
			content = "[文件]" + getRecentFileName(chatMessage);
			content = chatMessage.getReceiveType() == 1 ? 
					content: (StringUtil.isEmpty(staffName)? 
							content : staffName + ":" + content);
					break;
		case 1997: // rich text
			// The rich-text text comes from the content's text field, so invalid JSON leaves an
			// empty string, or just the "name:" prefix.
			content = chatMessage.getReceiveType() == 1?
					JSONParseHelper.parseRichTextChars(chatMessage.getContent()):
					(StringUtil.isEmpty(staffName)?
							JSONParseHelper.parseRichTextChars(chatMessage.getContent()):
							 staffName + ":" + JSONParseHelper.parseRichTextChars(chatMessage.getContent()));
			break;
		case 11: // chat history
			content = "[聊天记录]";
			break;
		case 12:
			// Type 12 shows the content's typename, or a default label when it is missing.
			content = parseTypename(chatMessage.getContent());
			break;
		case 8:
			content = "[我的互动]";
			break;
		default:
			content = "一条新消息";
			break;
		}
		return content;
	}

	/**
	 * Returns "" for a null message or when the file body does not parse.
	 */
	private static String getRecentFileName(ChatMessage chatMessage) {
		String filename = "";
		if (chatMessage != null) {
			FileBean fileBean = JSONParseHelper.parseFileBody(chatMessage
					.getContent());
			if (fileBean != null) {
				filename = TextFormateUtil
						.getChatFileName(fileBean.getName());
			}
		}
		return filename;
	}
	
	/**
	 * 解析类型typename
	 */
	public static String parseTypename(String str){
		// The default label is kept when str is not valid JSON or its typename is empty.
		JSONObject json;
		String typename = "[消息]";
		try {
			json = new JSONObject(str);
			String temp = json.optString(JsonConsts.TYPENAME);
			if(!StringUtil.isEmpty(temp)){
				typename = temp;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return typename;
	}
	
}
