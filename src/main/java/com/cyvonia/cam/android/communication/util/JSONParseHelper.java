/*
 * Converts JSON text and org.json objects from chat messages into beans such as Group,
 * Announcement, PicInfo, VoiceBody, FileBean and ChatLocation, and builds or rewrites a few small
 * JSON pieces. Most parsers follow one pattern: parse, read each field with an opt* call and a
 * default so a missing key does not throw, catch the exception, print it, then return whatever was
 * built. Picture and voice bodies travel as a JSONArray whose first object carries picname,
 * uploadtime and optionally length and fileid. parsePicInfoArray and parseVoiceBodyArray pull that
 * array out of a server message or rewrite it, and the other array parsers read it back. When no
 * upload time is present, the current server time from CAMApp is used instead.
 */
package com.cyvonia.cam.android.communication.util;

import com.cyvonia.cam.android.communication.bean.Announcement;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.ChatMsgBase;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.RichTextImage;
import com.cyvonia.cam.android.communication.bean.VoiceBody;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从JSONObject解析Bean
 */
public class JSONParseHelper {
	
	/**
	 * Returns null only for a null object. Otherwise every field takes its opt default: empty
	 * string for text fields, false for readonly, and -1 for createtime when that key is absent.
	 */
	public static Group parseGroup(JSONObject json){
		Group g = null;
		if (json != null) {
			g = new Group();
			g.setId(json.optString(JsonConsts.RECID));
			g.setName(json.optString(JsonConsts.NAME));
			g.setDescription(json.optString(JsonConsts.DESCRIPTION));
			g.setCreatTime(json.optLong(JsonConsts.CREATETIME, -1));
			g.setCreatorId(json.optString(JsonConsts.OWNER));
			g.setReadOnly(json.optBoolean(JsonConsts.READONLY));
		}
		return g;
	}
	
	
	/**
	 * Same null handling as parseGroup; date becomes -1 when absent, and title, text and signature
	 * become empty strings.
	 */
	public static Announcement parseAnnouncement(JSONObject json){
		Announcement a = null;
		if (json != null) {
			a = new Announcement();
			a.setTitle(json.optString(JsonConsts.TITLE));
			a.setDate(json.optLong(JsonConsts.DATE, -1));
			a.setText(json.optString(JsonConsts.TEXT));
			a.setSignature(json.optString(JsonConsts.SIGNATURE));
		}
		return a;
	}
	
	/**
	 * 解析消息中LocationBody
	 */
	public static ChatLocation parseChatLocation(String str) {
		// chatLocation is assigned only after the parse succeeds, so invalid JSON yields null.
		// Missing lat and lng become 0, a missing address becomes "", and the third constructor
		// argument is always 0.
		ChatLocation chatLocation = null;
		try {
			JSONObject jobj = new JSONObject(str);

			chatLocation = new ChatLocation(jobj.optDouble("lat", 0), jobj.optDouble("lng",
							0), 0, jobj.optString("address",""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chatLocation;
	}
	
	/**
	 * Reads a single object rather than the array form and uses literal keys. A PicInfo is always
	 * returned; if parsing fails, its fields keep the bean's own defaults.
	 */
	public static PicInfo parsePicInfoFromString(String str) {
		PicInfo picInfo = new PicInfo();
		try {
			JSONObject jsonObject = new JSONObject(str);
			String picName = jsonObject.optString("picname");
			// The fallback is an argument, so CAMApp.getServerTime() is evaluated even when
			// uploadtime is present in the JSON.
			long uploadTime = jsonObject.optLong("uploadtime", CAMApp
					.getServerTime().getTime());
			picInfo.setPicName(picName);
			picInfo.setUploadTime(uploadTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return picInfo;
	}
	
	/**
	 * Catches Exception rather than only JSONException, so an empty array (get(0) throws) or a
	 * first element that is not an object (ClassCastException) also just leaves the returned
	 * PicInfo empty. Elements after the first are ignored.
	 */
	public static PicInfo parsePicInfoFromArrayString(String str) {
		PicInfo picInfo = new PicInfo();
		try {
			JSONArray jsonArray = new JSONArray(str);
			JSONObject json = (JSONObject) jsonArray.get(0);
			String picName = json.optString(JsonConsts.PICNAME);
			long uploadTime = json.optLong(JsonConsts.UPLOADTIME, CAMApp
					.getServerTime().getTime());
			picInfo.setPicName(picName);
			picInfo.setUploadTime(uploadTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return picInfo;
	}
	
	public static VoiceBody parseVoiceBodyFromArrayString(String str) {
		/**
		 * VoiceBody包含三个部分：语音名称，语音长度，上传时间
		 */
		VoiceBody body = new VoiceBody();
		try {
			JSONArray jsonArray = new JSONArray(str);
			JSONObject json = (JSONObject) jsonArray.get(0);
			// The voice name is stored under the same picname key that picture entries use.
			String picName = json.optString(JsonConsts.PICNAME);
			long uploadTime = json.optLong(JsonConsts.UPLOADTIME, CAMApp
					.getServerTime().getTime());
			// length defaults to 0 when the entry carries no length.
			int length = json.optInt(JsonConsts.LENGTH, 0);
			body.setVoice(picName);
			body.setUploadTime(uploadTime);
			body.setLength(length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
	}
	
	/**
	 * Same as the one-argument form, but it also records fileid (default "") and the caller's
	 * staffId. staffId is set only after every read succeeds, so on a parse failure it stays unset
	 * as well.
	 */
	public static PicInfo parsePicInfoFromArrayString(String str,String staffId) {
		PicInfo picInfo = new PicInfo();
		try {
			JSONArray jsonArray = new JSONArray(str);
			JSONObject json = (JSONObject) jsonArray.get(0);
			String picName = json.optString(JsonConsts.PICNAME);
			long uploadTime = json.optLong(JsonConsts.UPLOADTIME, CAMApp
					.getServerTime().getTime());
			String fileId= json.optString(JsonConsts.FILE_ID, "");
			picInfo.setPicName(picName);
			picInfo.setUploadTime(uploadTime);
			// staffId comes from the caller, not from the JSON.
			picInfo.setStaffID(staffId);
			picInfo.setFileId(fileId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return picInfo;
	}

	/**
	 * Voice counterpart of the staffId overload: it adds fileid and the caller's staffId to name,
	 * upload time and length. On failure the returned VoiceBody stays empty, staffId included.
	 */
	public static VoiceBody parseVoiceBodyFromArrayString(String str,String staffId) {
		/**
		 * VoiceBody包含三个部分：语音名称，语音长度，上传时间
		 */
		VoiceBody body = new VoiceBody();
		try {
			JSONArray jsonArray = new JSONArray(str);
			JSONObject json = (JSONObject) jsonArray.get(0);
			String picName = json.optString(JsonConsts.PICNAME);
			long uploadTime = json.optLong(JsonConsts.UPLOADTIME, CAMApp
					.getServerTime().getTime());
			int length = json.optInt(JsonConsts.LENGTH, 0);
			String fileId= json.optString(JsonConsts.FILE_ID, "");
			body.setVoice(picName);
			body.setUploadTime(uploadTime);
			body.setStaffId(staffId);
			body.setLength(length);
			body.setFileId(fileId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
	}
	
	/**
	 * 服务端消息体队列的picinfo对应key为path
	 */
	public static JSONArray parsePicInfoArray(JSONObject json){
		// Returns null when path is absent or not an array. A null json throws
		// NullPointerException.
		return json.optJSONArray(JsonConsts.PATH);
	}
	
	/**
	 * Writes length into the first entry in place, so the array inside json is modified too. It
	 * then wraps only that entry in a new array, dropping any further entries. For example, path
	 * [{"picname":"a"}] with length 5 returns [{"picname":"a","length":5}].
	 */
	public static JSONArray parseVoiceBodyArray(JSONObject json,int length){
		JSONArray array = json.optJSONArray(JsonConsts.PATH);
		if (array == null) {
			// array is null here, so the caller gets null when the message has no path array.
			return array;
		}
		try {
			// An empty array throws JSONException here, and the method then returns null.
			JSONObject object = (JSONObject) array.get(0);
			object.put(JsonConsts.LENGTH, length);
			JSONArray result = new JSONArray();
			result.put(object);
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			CAMLog.e("respone parse voice array", e.toString());
		}
		return null;
	}
	
	/**
	 * Same rewrite as the JSONObject overload, starting from array text. Invalid text or an empty
	 * array returns null.
	 */
	public static JSONArray parseVoiceBodyArray(String bodyStr, int length) {
		try {
			JSONObject object = (JSONObject) (new JSONArray(bodyStr)).get(0);
			object.put(JsonConsts.LENGTH, length);
			JSONArray result = new JSONArray();
			result.put(object);
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			CAMLog.e("respone parse voice array", e.toString());
		}
		return null;
	}
	
	
	/**
	 * 从消息队列的picinfo中获得uploadTime,filesName
	 * 
	 * @param picinfo
	 * @return
	 */
	public static PicInfo parsePicInfo(JSONArray picinfo) {
		// Unlike parsePicInfoFromArrayString, this returns null rather than an empty bean when the
		// array is empty. A null array throws NullPointerException.
		PicInfo pic = new PicInfo();
		try {
			JSONObject object = (JSONObject) picinfo.get(0);
			pic.setUploadTime(object.optLong(JsonConsts.UPLOADTIME, CAMApp
					.getServerTime().getTime()));
			pic.setPicName(object.optString(JsonConsts.PICNAME));
			return pic;
		} catch (JSONException e) {
			e.printStackTrace();
			CAMLog.e("respone parse", e.toString());
		}
		return null;
	}
	
	/**
	 * Returns null for an empty array, and a missing upload time falls back to the current server
	 * time.
	 */
	public static VoiceBody parseVoiceBody(JSONArray voicebody) {
		/**
		 * 这里只解析语音名称和上传时间
		 */
		VoiceBody body = new VoiceBody();
		try {
			JSONObject json = (JSONObject) voicebody.get(0);
			body.setUploadTime(json.optLong(JsonConsts.UPLOADTIME, CAMApp
					.getServerTime().getTime()));
			body.setVoice(json.optString(JsonConsts.PICNAME));
			return body;
		} catch (JSONException e) {
			e.printStackTrace();
			CAMLog.e("respone parse", e.toString());
		}
		return null;
	}
	
	
	/**
	 * Returns null when str is not valid JSON, because fileBean is created only after the parse.
	 * Defaults: type 1, isrecent true, isyun and share false, numbers 0, strings "". The
	 * createtime key fills the date, and threadid fills the runnable id.
	 */
	public static FileBean parseFileBody(String str) {
		FileBean fileBean = null;
		try {
			JSONObject jobj = new JSONObject(str);
			fileBean = new FileBean(jobj.optString(JsonConsts.FILE_NAME, ""),
					jobj.optLong(JsonConsts.SIZE, 0));
			fileBean.setId(jobj.optString(JsonConsts.FILE_ID, ""));
			fileBean.setStatus(jobj.optInt(JsonConsts.FILE_STATUS, 0));
			fileBean.setProgress(jobj.optInt(JsonConsts.FILE_PROGRESS, 0));
			fileBean.setOssid(jobj.optString(JsonConsts.OSSID, ""));
			fileBean.setPath(jobj.optString(JsonConsts.PATH, ""));
			fileBean.setFileMD5(jobj.optString(JsonConsts.MD5, ""));
			fileBean.setRunnableId(jobj.optString(JsonConsts.THREADID, ""));
			fileBean.setChatMessage(jobj.optString("chatmessage", ""));
			fileBean.setType(jobj.optInt(JsonConsts.TYPE, 1));
			fileBean.setDate(jobj.optLong(JsonConsts.CREATETIME, 0));
			fileBean.setDescription(jobj.optString(JsonConsts.DESCRIPTION,""));
			fileBean.setRecent(jobj.optBoolean("isrecent", true));
			fileBean.setYun(jobj.optBoolean("isyun", false));
			fileBean.setShared(jobj.optBoolean("share", false));
			fileBean.setOriName(jobj.optString("orifilename", ""));
		} catch (JSONException e) {
			e.printStackTrace();
			CAMLog.v("respone jsonparsehelper", e.toString());
		}
		return fileBean;
	}
	
	/**
	 * Never returns null: a null array gives an empty list. Entries that getString rejects are
	 * skipped, and the others keep their order.
	 */
	public static ArrayList<String> getMemberList(JSONArray jsonArray) {
		ArrayList<String> memberList = new ArrayList<String>();

		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					String userId = jsonArray.getString(i);
					memberList.add(userId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return memberList;
	}
	
	/**
	 * Builds the JSON text that getChatMsgBase reads back. Each field is appended followed by a
	 * comma, and the final comma is swapped for "}". For example, (2, "u1", "") becomes
	 * {"receive_type":2,"user":"u1"}, with msgid omitted because it is empty.
	 */
	public static String buildChatMsgBaseInfo(int receive_type, String user,
			String msgid) {
		StringBuffer sb = new StringBuffer();

		sb.append('{');
		String type = "\"receive_type\":" + receive_type + ",";
		sb.append(type);
		if (!StringUtil.isEmpty(user))
			sb.append("\"user\":\"" + user + "\",");
		if (!StringUtil.isEmpty(msgid))
			sb.append("\"msgid\":" + "\"" + msgid + "\",");
		String result = sb.toString();
		if (StringUtil.isEmpty(result))
			return "";
		if (result.endsWith(","))
			return result.substring(0, result.lastIndexOf(",")) + "}";
		return result;
	}
	
	/**
	 * Returns null for empty text or invalid JSON. A missing user or msgid becomes "", and a
	 * missing receive_type becomes 1.
	 */
	public static ChatMsgBase getChatMsgBase(String msg) {

		ChatMsgBase chatMsgBase = null;
		try {
			if (StringUtil.isEmpty(msg))
				return null;
			JSONObject json = new JSONObject(msg);
			chatMsgBase = new ChatMsgBase(json.optString("user", ""),
					json.optString("msgid", ""),
					json.optInt("receive_type", 1));
		} catch (JSONException e) {
			e.printStackTrace();
			CAMLog.v("respone jsonparsehelper", e.toString());
		}
		return chatMsgBase;
	}
	
	/**
	 * Reads each element's "k" and "v" and skips a pair if either is empty. For example,
	 * [{"k":"a","v":""},{"k":"b","v":"c"}] yields one Heads("b","c"). A null array gives an empty
	 * list.
	 */
	public static ArrayList<Heads> getHeads(JSONArray jsonArray) {
		ArrayList<Heads> headsList = new ArrayList<Heads>();

		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					String k = ((JSONObject) jsonArray.get(i))
							.optString("k");
					String v = ((JSONObject) jsonArray.get(i))
							.optString("v");

					if (StringUtil.isEmpty(k) || StringUtil.isEmpty(v))
						continue;
					Heads head = new Heads(k, v);
					headsList.add(head);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return headsList;
	}
	
	/**
	 * Expects {"images":[{"pos":n,"fileid":"..."}]}. Non-object entries are skipped, a missing pos
	 * becomes 0, and invalid JSON gives an empty list.
	 */
	public static ArrayList<RichTextImage> parseRichTextImages(String str) {

		ArrayList<RichTextImage> list = new ArrayList<RichTextImage>();
		JSONObject jobj;
		try {
			jobj = new JSONObject(str);
			JSONArray imgArray = jobj.optJSONArray(JsonConsts.IMAGES);
			if (imgArray != null && imgArray.length() > 0) {

				for (int i = 0; i < imgArray.length(); i++) {

					JSONObject imgObj = imgArray.optJSONObject(i);
					if (imgObj != null) {
						RichTextImage img = new RichTextImage(
								imgObj.optInt(JsonConsts.POS),
								imgObj.optString(JsonConsts.FILE_ID));
						list.add(img);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Returns the text field, or "" when str is invalid JSON or has no text.
	 */
	public static String parseRichTextChars(String str) {
		String chars = "";
		try {
			JSONObject jobj;
			jobj = new JSONObject(str);
			chars = jobj.optString(JsonConsts.TEXT);
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  chars;
	}
	
	   /**
	    * Makes one PicInfo per image. The picture name comes from
	    * PhotoTransfer.getCamSuffixPicName(fileid), and the upload time is the current server
	    * time, since no time is read from the JSON.
	    */
	   public static ArrayList<PicInfo> parsePicInfoFromRichTextContent(String str, String staffId){
	    	ArrayList<PicInfo> list = new ArrayList<PicInfo>();
	    	JSONObject jobj;
			try {
				jobj = new JSONObject(str);
				JSONArray imgArray = jobj.optJSONArray(JsonConsts.IMAGES);
				
				if (imgArray != null && imgArray.length() > 0) {
					
					for (int i = 0; i < imgArray.length(); i++) {
						
						// optJSONObject returns null for a non-object entry, so the next line
						// throws. The broad catch then returns the PicInfos collected so far and
						// skips the remaining entries.
						JSONObject imgObj = imgArray.optJSONObject(i);
						long uploadTime = CAMApp.getServerTime().getTime();
						String fileId = imgObj.optString(JsonConsts.FILE_ID, "");
						PicInfo picInfo = new PicInfo();
						picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(fileId));
						picInfo.setUploadTime(uploadTime);
						picInfo.setStaffID(staffId);
						picInfo.setFileId(fileId);
						list.add(picInfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	return list;
	    }
}
