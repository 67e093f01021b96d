package com.cyvonia.cam.android.phone.push;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送的公用部分：通知文字，以及上传推送id的请求体（合并通知的计数在 PushMessageReceiver）。
 */
public class Utils {

	/**
	 * 聊天消息在通知栏显示的文字
	 *
	 * @param type 消息类型：1 文本，2 图片，3 语音，4 位置，6 文件
	 */
	public static String getMsgContent(int type, String text) {
		switch (type) {
		case 1:
			return text;
		case 2:
			return "[图片]";
		case 3:
			return "[语音]";
		case 4:
			return "[位置]";
		case 6:
			return "[文件]";
		default:
			return "给您发来一条消息";
		}
	}

	/** 合并消息通知 */
	public static String getMultiUserTicker(int user, int count) {
		return "有" + user + "个联系人给您发来" + count + "条新消息";
	}

	/** 合并公告通知 */
	public static String getMultiAnnounceTicker(int count) {
		return "有" + count + "条新公告";
	}

	/**
	 * 上传推送id的请求体，如 {"reg_id":id,"mobileos":0}
	 *
	 * @param id 推送服务分配的id
	 * @param key 该推送服务的字段名（小米 reg_id，华为 hw_token）
	 */
	public static StringEntity getUpLoadDeviceJsonObj(String id, String key) {
		JSONObject json = new JSONObject();
		try {
			json.put(key, id);
			json.put("mobileos", 0);
			return new StringEntity(json.toString(), "utf-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 新的上传格式：推送id与推送服务名分开，如 {"pushid":id,"pushtype":"jiguang","mobileos":0}
	 */
	public static StringEntity getNewUpLoadDeviceJsonObj(String id, String pushType) {
		JSONObject json = new JSONObject();
		try {
			json.put("pushid", id);
			json.put("pushtype", pushType);
			json.put("mobileos", 0);
			return new StringEntity(json.toString(), "utf-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
