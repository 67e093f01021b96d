/*
 * Fetches the chat history for one id and turns the server's JSON into ChatMessage objects. exe
 * posts {"id": userId} to the ChatGetHistory path on the unlimited thread pool. onPostExecute
 * walks the messages array, skips entries without a body, and builds each message through
 * buildChatMessage. The resulting list goes to mHandler with what 0; a failed check sends the
 * logic-error message instead. buildChatMessage sets sender, time, direction, ids and receive
 * type, then fills content by type, and any message with images becomes type 1997.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.RichTextImage;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取聊天消息
 * 
 */
public class GetChatHistoryTask extends BaseAsyncTask {

	public GetChatHistoryTask(Context mContext, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(mContext, mHandler, taskMap);
	}

	public void exe(String userId) {
		JSONObject obj = new JSONObject();
		StringEntity entity = null;
		try {
			obj.put("id", userId);
			CAMLog.d("ChatGetHistory", obj.toString());
			// If building the JSON or the entity throws, entity stays null and the request is
			// still sent.
			entity = new StringEntity(obj.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.ChatGetHistory));
		post.setEntity(entity);
		HttpJson httpJson = new HttpJson(post);
		executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), httpJson);
	}

	@Override
	protected void onPostExecute(final JSONObject result) {
		super.onPostExecute(result);
		if (this.isCancelled()) {
			return;
		}
		String mainKey = "messages";
		if (Helper.check(result)) {
			// Without a handler the parsed result is dropped.
			if (mHandler != null) {
				ArrayList<ChatMessage> msgList = new ArrayList<ChatMessage>();
				JSONArray messages = result.optJSONArray(mainKey);
				// A missing or empty array still sends an empty list.
				if (messages != null && messages.length() > 0) {
					for (int i = 0; i < messages.length(); i++) {
						try {
							JSONObject message = messages.getJSONObject(i);
							int chattype = message.optInt("kind");
							int msgtype = message.optInt("type");
							JSONObject body = message.optJSONObject("body");
							if (body == null) {
								continue;
							}
							String from = message.optString("from"); // 发送者id
							String to = message.optString("to"); // 接收的id
							// Type 5 from the server is handled as a file message, type 6.
							if (msgtype == 5) {
								msgtype = 6;
							}
							ChatMessage msg = buildChatMessage(
									chattype == 4,
									body, from, to, msgtype);
							msgList.add(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				Message msg = new Message();
				msg.what = 0;
				msg.obj = msgList;
				mHandler.sendMessage(msg);
			}
		} else {
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}

	/** 根据消息JSON字符串生成各种Messsage */
	private ChatMessage buildChatMessage(boolean singleChat, JSONObject body,
			String from, String to, int msgtype) {
		ChatMessage msg = new ChatMessage();
		msg.setSenderId(from); // 发送者ID
		// A missing createtime falls back to the current server time.
		long sendTime = body.optLong("createtime",
				CAMApp.getServerTime().getTime());
		msg.setSendTime(sendTime); // 发送时间
		// Direction is 2 only when the sender equals this user's own id; an empty sender counts as
		// incoming.
		if (!StringUtil.isEmpty(from)
				&& from.equals(CAMApp.getInstance().getSelfId())) {
			msg.setIsCome(2); // 从【我】发出 的消息
		} else {
			msg.setIsCome(1); // 发给【我】的消息
		}
		String msgId = body.optString("id");
		if (StringUtil.isEmpty(msgId)) {
			// Fallback id joins the sender and the time, for example sender "u1" and time 42 give
			// "u142".
			msgId = from + sendTime; // 消息ID
		}
		msg.setMsgId(msgId); // 消息ID
		msg.setMsgType(msgtype); // 消息类型
		if (singleChat) {
			// For single chats userId is set only when to is non-empty; group chats store to as
			// the group id instead.
			if (!StringUtil.isEmpty(to)) {
				msg.setUserId(to); // 获取当前聊天用户ID
			}
			msg.setReceiveType(1); // 接受主体的类型 ： 1 人，2 群组
		} else {
			msg.setGroupId(to); // 群组ID
			msg.setReceiveType(2); // 接受主体的类型 ： 1 人，2 群组
		}
		msg.setUserName(GetUserUtil.getStaffName(CAMApp.getInstance()
				.getTenant(), msg.getSenderId()));
		// Any non-empty images array overrides the declared type with 1997, the text-with-images
		// form.
		JSONArray images = body.optJSONArray("images");
		if (images != null && images.length() > 0) {
			msg.setMsgType(1997);
			msgtype = 1997;
		}
		switch (msgtype) {
		case 1: // 发送文本消息
			msg.setContent(body.optString("text"));
			break;
		case 2: // 发送图片
			msg.setContent(body.optString("path"));
			break;
		case 3: // 发送语音
			msg.setContent(body.optString("voice"));
			break;
		case 5:
			msg.setContent(body.optString("text"));
			break;
		// The file bean is serialized into the content. Its status is 11 for files this user sent
		// and 5 for received files, and the description names the other party when a name is
		// found.
		case 6: // 发送文件
			String fileName = body.optString("filename", "");
			long fileSize = body.optLong("size", 0);
			String fileId = body.optString("fileid", "");
			FileBean fileBean = new FileBean(fileName, fileSize);
			fileBean.setOriName(fileName);
			fileBean.setId(fileId);
			fileBean.setOssid(body.optString("ossid", ""));
			fileBean.setDate(body.optLong("createtime", CAMApp
					.getServerTime().getTime()));
			fileBean.setRecent(true);
			fileBean.setType(1);
			String showUserName = GetUserUtil.getFileDesc(
					msg.getReceiveType(), msg.getUserId());
			if (msg.getIsCome() == 2) {
				// 发出去的
				fileBean.setStatus(11);
				fileBean.setDescription(StringUtil.isEmpty(showUserName) ? ""
						: "发给" + showUserName);
			} else {
				fileBean.setStatus(5);
				fileBean.setDescription(StringUtil.isEmpty(showUserName) ? ""
						: "来自" + showUserName);
			}
			fileBean.setChatMessage(JSONParseHelper.buildChatMsgBaseInfo(msg
					.getReceiveType(), msg.getUserId(), msg.getMsgId()));
			msg.setContent(fileBean.toString());
			break;
		case 4: // 位置消息
			double lat = body.optDouble("lat");
			double lng = body.optDouble("lng");
			String address = body.optString("address");
			ChatLocation chatLocation = new ChatLocation(lat, lng, 0, address);
			msg.setLocation(chatLocation);
			msg.setContent(chatLocation.toString());
			break;
		case 8:
			msg.setContent(body.toString());
			break;
		case 1997:
			msg.setContent(body.toString());
			String text = body.optString("text", "");
			msg.setText(text);
			// Each image object supplies its position in the text and its file id; non-object
			// entries are skipped.
			for (int i = 0; i < images.length(); i++) {
				JSONObject image = images.optJSONObject(i);
				if (image != null) {
					RichTextImage textImage = new RichTextImage(image.optInt("pos"), image.optString("fileid"));
					msg.addTextImages(textImage);
				}
			}
			break;
		case 11:
			msg.setContent(body.toString());
			// The forwarded history title and list are read only when chathistory is present; the
			// list stays unset if it is empty.
			JSONObject chatHistory = body.optJSONObject("chathistory");
			if(chatHistory!=null){
				msg.historyTitle = chatHistory.optString("title");
				JSONArray array = chatHistory.optJSONArray("list");
				if(array!=null && array.length()>0){
					ArrayList<String> list = new ArrayList<String>();
					for(int i=0;i<array.length();i++){
						list.add(array.optString(i));
					}
					msg.historyList = list;
				}
			}
			break;
		case 12:
			msg.setContent(body.toString());
			break;
		}
		// History messages start as not recalled. The memo JSON records recall state along with
		// the read-state fields that are already on the message.
		msg.isRecall = false;
		msg.recallTime = 0;
		
		JSONObject memoObj = new JSONObject();
		try {
			//消息额外数据
			memoObj.put("isrecall", msg.isRecall);
			memoObj.put("recalltime", msg.recallTime);
			
			memoObj.put("readstate", msg.readState);
			memoObj.put("readinfo", msg.readStateStr);
			memoObj.put("readreq", msg.readReqState);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msg.setMemo(memoObj.toString());
		CAMLog.d("MyDebug", "buildChatMessage msgid:" + msg.getMsgId() + "\nMemo:" + msg.getMemo());
		return msg;
	}

}
