/*
 * Helper routines for the audio/video meeting feature. They format elapsed and scheduled meeting
 * times, turn staff lists into invite entries, build and send the invitation chat message, and
 * cache the current meeting in AppPreferences. The invite list is shared state: saveMeetParam,
 * saveMeetInvite and saveInvites each overwrite the key_invites JSON array of {staffid, memo}
 * objects, and removeMeetInvite, getSelfScreenName and getUserIDByName read it back.
 * sendChatMessage stores each invitation locally, broadcasts it as a recent message and then posts
 * it. The recording helpers derive .pcm file names, measure recording length and hand finished
 * files to UploadAVMeetVoiceService.
 */
package com.cyvonia.cam.android.videomeeting.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Handler;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.exception.MsgRecordException;
import com.cyvonia.cam.android.communication.http.RequestChat;
import com.cyvonia.cam.android.communication.util.CloneChatMessage;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.videomeeting.bean.AVMeetChangeMember;
import com.cyvonia.cam.android.videomeeting.bean.AVMeetRecord;
import com.cyvonia.cam.android.videomeeting.bean.InviteBean;
import com.cyvonia.cam.android.videomeeting.service.UploadAVMeetVoiceService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.grandcentrix.tray.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoMeetUtil {
	
	/**
	 * Formats the time since starttime, measured against server time, as zero-padded hours and
	 * minutes. Example: 3h 5m 20s elapsed gives h=3 and a remainder of 5m20s, so "03:05". Example:
	 * 30 seconds elapsed gives h=0 and a remainder under a minute, so "00:01". Hours are not
	 * capped, so 100 hours prints "100:" followed by the minutes.
	 */
	public static String getHasStartPeriod(long starttime){
		StringBuffer sb = new StringBuffer();
		long nowTime = CAMApp.getServerTimeLong();
		long t_time = nowTime-starttime;
		// Integer division truncates to whole hours.
		long h = t_time/(3600*1000);
		if(h < 10){
			sb.append("0");
			sb.append(h);
		}else{
			sb.append(h);
		}
		sb.append(":");
		// m first holds the milliseconds left after whole hours; it becomes minutes only in the
		// else branch.
		long m = t_time-60*60*1000*h;
		// 不足一分钟时按一分钟显示
		if(h < 1 && m < 60*1000){
			m = 1;
		}else{
			m = m/(60*1000);
		}
		if(m < 10){
			sb.append("0");
			sb.append(m);
		}else{
			sb.append(m);
		}
		return sb.toString();
	}
	
	/**
	 * Converts staff to invite entries, using the meeting nickname as the display name and falling
	 * back to the staff name when it is empty. A null or empty list gives an empty list, never
	 * null.
	 */
	public static ArrayList<InviteBean> getStaffIDList(ArrayList<Staff> staffList){
		ArrayList<InviteBean> users = new ArrayList<InviteBean>();
		if(staffList != null && staffList.size() > 0){
			for (int i = 0; i < staffList.size(); i++) {
				Staff staff = staffList.get(i);
				// A null entry in staffList yields no id and is skipped by the check below.
				String mid = staff == null ? null : staff.getId();
				if(staff == null || StringUtil.isEmpty(mid)){
					continue;
				}
				String screenname = staff.meetnickname;
				if(StringUtil.isEmpty(screenname)){
					screenname = staff.getName();
				}
				users.add(new InviteBean(mid,screenname));
			}
		}
		return users;
	}
	
	/**
	 * Appends the current user last, under CAMApp.uname rather than any meeting nickname; if the
	 * self id is empty nothing is added.
	 */
	public static ArrayList<InviteBean> getStaffIDListWithSelf(ArrayList<Staff> staffList){
		ArrayList<InviteBean> users = getStaffIDList(staffList);
		String self_id = CAMApp.getInstance().getSelfId();
		if(!StringUtil.isEmpty(self_id)){
			users.add(new InviteBean(self_id,CAMApp.uname));
		}
		return users;
	}
	
	/**
	 * Adds the current user to the given list itself, so the caller's list is changed; a new list
	 * is created only when users is null.
	 */
	public static ArrayList<InviteBean> getInvitesWithSelf(ArrayList<InviteBean> users){
		if(users == null){
			users = new ArrayList<InviteBean>();
		}
		String self_id = CAMApp.getInstance().getSelfId();
		if(!StringUtil.isEmpty(self_id)){
			users.add(new InviteBean(self_id,CAMApp.uname));
		}
		return users;
	}
	
	/**
	 * 拼装跳转html5页面所需自定义参数
	 * @param title
	 * @param content
	 * @param url
	 * @return
	 */
	public static JSONObject buildCustomBody(String title,String content,String url,boolean hasvideo,boolean hasaudio,boolean record){
		// Holds a fixed type 74 with its typename, the url argument stored as detailid
		// (sendChatMessage passes the meeting id here), and the three media flags nested under
		// extra. A JSONException is only printed, so the returned object keeps whatever fields
		// were already set.
		JSONObject custombody = new JSONObject();
		try {
			custombody.put("type", 74);
			custombody.put("typename", "音视频会议");
			custombody.put("title", title);
			custombody.put("content", content);
			custombody.put("detailid", url);
			JSONObject extra = new JSONObject();
			extra.put("video", hasvideo);
			extra.put("voice", hasaudio);
			extra.put("record", record);
			custombody.put("extra", extra);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return custombody;
	}
	
	/**
	 * 构建邀请消息的内容
	 * @param title
	 * @param content
	 * @param url
	 * @return
	 */
	public static JSONObject buildTestHtmlBody(String title,String content,String url,boolean hasvideo,boolean hasaudio,boolean record){
		// desc and link each get a separate but identical copy of the custom body, so the
		// invitation carries the same meeting data twice.
		JSONObject jb = new JSONObject();
		try {
			jb.put("title", title);
			jb.put("desc", buildCustomBody(title,content,url,hasvideo,hasaudio,record));
			jb.put("link", buildCustomBody(title,content,url,hasvideo,hasaudio,record));
			jb.put("imgUrl", "http://www.vendor.example/images/logo.png");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb;
	}
	
	/**
	 * 得到邀请短信的主内容
	 * @param begin
	 * @param leave
	 * @return 
	 */
	public static String getContent(long begin,long leave){
		// Picks the text by which times are known. With both times it returns a period string;
		// with only begin, a friendly start time; otherwise a fixed invitation sentence.
		// sendChatMessage always passes leave as 0, so it gets one of the last two.
		String c = "";
		if(begin != 0 && leave != 0){
			c = Helper.getPeriodString(new Date(begin), new Date(leave));
		}else if(begin != 0){
			c = TimeUtil.getFriendlyChatTime(begin,true);
		}else{
			c = "请参加音视频会议";
		}
		return c;
	}
	
	/**
	 * 发送信息
	 * @param inviteList
	 * @param confid
	 * @param topic
	 */
	public static void sendChatMessage(Context context, ArrayList<String> inviteList, String confid, String topic,
			long begin, boolean hasvideo,boolean hasaudio,boolean record, Handler handler) {
		// Nothing is sent for a null or empty invite list.
		if(inviteList == null || inviteList.size() <= 0){
			return;
		}
		for (int i = 0; i < inviteList.size(); i++) {
			String user = inviteList.get(i);
			// Empty ids and the current user are skipped, so the sender never gets their own
			// invitation.
			if(StringUtil.isEmpty(user) || user.equals(CAMApp.getInstance().getSelfId())){
				continue;
			}
			ChatMessage chatMsg = new ChatMessage();
			// Each message gets its own id, an MD5 of a random UUID, and is stamped with server
			// time rather than the device clock.
			chatMsg.setMsgId(MD5.encode(UUID.randomUUID().toString()));
			chatMsg.setSendTime(CAMApp.getServerTime().getTime());
			chatMsg.setUserId(user);
			chatMsg.setUserName(GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), user));
			// Message type 8 here is the same type passed to RequestChat.post below, and the
			// message is marked as sent by self, not received.
			chatMsg.setMsgType(8);
			chatMsg.setIsCome(0);
			chatMsg.setReceiveType(1);
			chatMsg.setSelfSend(true);
			
			JSONObject jb = buildTestHtmlBody(topic,getContent(begin,0),confid,hasvideo,hasaudio,record);
			chatMsg.setContent(jb.toString());
			// The message is written to the local record store before the network post. A
			// MsgRecordException is only printed, and the recent entry, broadcast and post still
			// happen.
			try {
				CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
						.saveMsg(user, chatMsg);
			} catch (MsgRecordException e) {
				e.printStackTrace();
			}
			//构造最近消息
			ChatMessage recentMsg = CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(), chatMsg);
			CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant()).saveRecent(recentMsg);
			sendRecent(context,recentMsg);
			RequestChat.post(CAMApp.getInstance(),null,1,8, user, jb, chatMsg, handler);
		}
	}
	
	/**
	 * Broadcasts a one-element list under the chat-receive action and its message-list extra.
	 */
	private static void sendRecent(Context mContext,ChatMessage msg){
		Intent send = new Intent("intent_filter_chat_receive");
		ArrayList<ChatMessage> chatMsglist = new ArrayList<ChatMessage>();
		chatMsglist.add(msg);
		send.putExtra("extra_msg_list", chatMsglist);
		mContext.sendBroadcast(send);
	}
	
	/**
	 * 设置音视频会议信息缓存
	 * @param context
	 * @param capacity
	 * @param roomId
	 * @param topic
	 */
	public static void saveMeetParam(Context context, int capacity, String roomId, String topic,boolean hasvideo,boolean hasaudio,boolean record, long actualstart,ArrayList<InviteBean> invitations,boolean canInvite){
		// Caches the whole meeting setup in AppPreferences, including the current user's name at
		// call time. Each call overwrites all these keys, and the invite list is stored as a JSON
		// array string.
		AppPreferences appPreferences = new AppPreferences(context);
		appPreferences.put("key_capacity", capacity);
		appPreferences.put("key_topic", topic);
		appPreferences.put("key_roomid", roomId);
		appPreferences.put("key_hasaudio", hasaudio);
		appPreferences.put("key_hasvideo", hasvideo);
		appPreferences.put("key_isrecord", record);
		appPreferences.put("key_actualstart", actualstart);
		appPreferences.put("key_caninvite",canInvite);
		appPreferences.put("key_self_name", CAMApp.uname);
		// Only entries with a staff id are kept. memo is written only when non-empty, so readers
		// of key_invites must treat it as optional.
		JSONArray array = new JSONArray();
		if(invitations != null){
			for (int i = 0; i < invitations.size(); i++) {
				InviteBean bean = invitations.get(i);
				if(bean != null && !StringUtil.isEmpty(bean.staffid)){
					JSONObject json = new JSONObject();
					try {
						json.put("staffid", bean.staffid);
						if(!StringUtil.isEmpty(bean.memo)){
							json.put("memo", bean.memo);
						}
						array.put(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		appPreferences.put("key_invites",array.toString());
	}
	
	/**
	 * 临时存储会议邀请者
	 * @param context
	 * @param invitations
	 */
	public static void saveMeetInvite(Context context, ArrayList<Staff> _invitations){
		// Unlike saveInvites, this takes staff and first converts them via getStaffIDList, which
		// drops null staff and staff without an id. The result replaces the cached key_invites
		// list.
		ArrayList<InviteBean> invitations = getStaffIDList(_invitations);
		AppPreferences appPreferences = new AppPreferences(context);
		JSONArray array = new JSONArray();
		if(invitations != null){
			for (int i = 0; i < invitations.size(); i++) {
				InviteBean bean = invitations.get(i);
				if(bean != null && !StringUtil.isEmpty(bean.staffid)){
					JSONObject json = new JSONObject();
					try {
						json.put("staffid", bean.staffid);
						if(!StringUtil.isEmpty(bean.memo)){
							json.put("memo", bean.memo);
						}
						array.put(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		CAMLog.d("respone saveinvite", array.toString());
		appPreferences.put("key_invites",array.toString());
	}
	
	/**
	 * 缓存当前会议参会成员信息
	 * @param context
	 * @param invitations
	 */
	public static void saveInvites(Context context, ArrayList<InviteBean> invitations){
		// Uses the same serialization as saveMeetParam but touches only key_invites, replacing the
		// previous list.
		AppPreferences appPreferences = new AppPreferences(context);
		JSONArray array = new JSONArray();
		if(invitations != null){
			for (int i = 0; i < invitations.size(); i++) {
				InviteBean bean = invitations.get(i);
				if(bean != null && !StringUtil.isEmpty(bean.staffid)){
					JSONObject json = new JSONObject();
					try {
						json.put("staffid", bean.staffid);
						if(!StringUtil.isEmpty(bean.memo)){
							json.put("memo", bean.memo);
						}
						array.put(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		appPreferences.put("key_invites",array.toString());
	}
	
	/**
	 * 在邀请成员过程中，如果出现：姓名被点掉，对应要去掉缓存中存储的成员信息
	 * @param context
	 * @param invitate
	 */
	public static void removeMeetInvite(Context context, String invitate){
		// Removes the cached invite whose staffid equals invitate and rewrites the list. If
		// nothing is cached, parsing the empty default throws JSONException, which is printed, and
		// nothing is written.
		AppPreferences appPreferences = new AppPreferences(context);
		String invitation = appPreferences.getString("key_invites", "");
		try {
			JSONArray arr = new JSONArray(invitation);
			List tempStore = new ArrayList();
			
			int length = arr.length();
			// Entries are copied as they are visited. At a match, index i in tempStore is the
			// entry just added, so remove(i) drops that entry.
			for(int i = 0 ; i < length; i++){
				tempStore.add(arr.get(i));
				JSONObject temp = arr.optJSONObject(i);
				String chatid = temp.optString("staffid");
				if(!StringUtil.isEmpty(chatid)){
					if(chatid.equals(invitate)){
						tempStore.remove(i);
						break;
					}
				}
			}
			appPreferences.put("key_invites",new JSONArray(tempStore).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取自己的在会议中的昵称
	 * @param context
	 * @return
	 */
	public static String getSelfScreenName(Context context){
		// Returns the current user's memo from the cached invites. It falls back to CAMApp.uname
		// when the self entry has no memo, when no entry matches, or when nothing is cached.
		AppPreferences appPreferences = new AppPreferences(context);
		String invitation = appPreferences.getString("key_invites", "");
		try {
			JSONArray arr = new JSONArray(invitation);
			int length = arr.length();
			for(int i = 0 ; i < length; i++){
				JSONObject temp = arr.optJSONObject(i);
				String staffid = temp.optString("staffid");
				if(!StringUtil.isEmpty(staffid)){
					if(staffid.equals(CAMApp.getInstance().getSelfId())){
						if(temp != null && !StringUtil.isEmpty(temp.optString("memo"))){
							return temp.optString("memo");
						}else{
							return CAMApp.uname;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return CAMApp.uname;
	}
	
	/**
	 * 通过用户昵称，获取缓存中的用户id
	 * @param context
	 * @param invitate
	 * @return
	 */
	public static String getUserIDByName(Context context, String invitate){
		// Reverse lookup that returns the staffid of the first cached invite whose memo equals the
		// given name. It returns an empty string when none matches or nothing is cached, and
		// entries without a memo never match.
		AppPreferences appPreferences = new AppPreferences(context);
		String invitation = appPreferences.getString("key_invites", "");
		try {
			JSONArray arr = new JSONArray(invitation);
			int length = arr.length();
			for(int i = 0 ; i < length; i++){
				JSONObject temp = arr.optJSONObject(i);
				String staffid = temp.optString("staffid");
				String memo = temp.optString("memo");
				if(!StringUtil.isEmpty(memo)){
					if(memo.equals(invitate)){
						return staffid;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 通过用户昵称，获取对应的人员
	 * @param invitation
	 * @param context
	 * @param invitate
	 * @param map
	 * @return
	 */
	public static Staff getStaffByName(String invitation, Context context, String invitate, HashMap<String,Staff> map){
		// Parses the given invite JSON instead of reading the cache. The first entry whose memo
		// equals invitate decides the result: the staff stored under its staffid in map, which may
		// be null. With a null map no entry can return, so the result is null.
		if(StringUtil.isEmpty(invitation)){
			return null;
		}
		try {
			JSONArray arr = new JSONArray(invitation);
			int length = arr.length();
			for(int i = 0 ; i < length; i++){
				JSONObject temp = arr.optJSONObject(i);
				String staffid = temp.optString("staffid");
				String memo = temp.optString("memo");
				if(!StringUtil.isEmpty(memo)){
					if(memo.equals(invitate)){
						if(map != null){
							return map.get(staffid);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 临时存储会议ID
	 * @param context
	 * @param meetId
	 */
	public static void saveMeetParam(Context context, String meetId){
		// Overload with a single id. It stores the meeting id under its own key, separate from the
		// setup keys written by the other saveMeetParam.
		AppPreferences appPreferences = new AppPreferences(context);
		appPreferences.put("key_id", meetId);
	}
	
	/**
	 * 获取临时存储的会议ID
	 * @param context
	 * @return
	 */
	public static String getMeetId(Context context){
		// Returns an empty string when no id was stored.
		AppPreferences appPreferences = new AppPreferences(context);
		return appPreferences.getString("key_id", "");
	}
	
	//@@@@@@@@@@@@@@@@@@@@@@@@音视频会议录音业务@@@@@@@@@@@@@@@@@@@@@@@
	/**
	 * 临时存储上传文件
	 * @param context
	 * @param fileid
	 */
	public static void saveTempVoice(Context context, String fileid){
		// Records the id of the recording file, replacing any earlier one.
		AppPreferences appPreferences = new AppPreferences(context);
		appPreferences.put("key_temp_voice", fileid);
	}
	
	/*****************
	 * 构建会议持续时间的描述
	 * @return
	 */
	public static String buildDurationStr(long start, long leave){
		// No start gives an empty string, start only gives a friendly time, and both give a
		// prefixed period from Helper.
		if(start == 0){
			return "";
		}else if(leave == 0){
			return TimeUtil.getFriendlyChatTime(start,true);
		}else{
			return "会议时间：" + Helper.getPeriodString(new Date(start), new Date(leave));
		}
	}
	
	/**
	 * Covers the same three cases as buildDurationStr, but every time is printed with
	 * DateFormatUtil's fixed formats instead of friendly relative text.
	 */
	public static String buildDurationStr4Save(long start, long leave) {
		if (start == 0) {
			return "";
		} else if (leave == 0) {
			return DateFormatUtil.FULL_FORMATE_WITH_SPACE.format(new Date(start));
		} else {
			return "会议时间：" + buildPeriodString(start, leave);
		}
	}

	/**
	 * Compares year, month and day through the deprecated Date getters, which use the device's
	 * local time zone. On the same day the end time uses LEAVE_TIME_FORMATE; otherwise both ends
	 * use the full format.
	 */
	private static String buildPeriodString(long startTime, long endTime) {
		Date startDate = new Date(startTime);
		Date endDate = new Date(endTime);
		StringBuilder sb = new StringBuilder();
		if (startDate.getYear() == endDate.getYear()
				&& startDate.getMonth() == endDate.getMonth()
				&& startDate.getDate() == endDate.getDate()) {
			sb.append(DateFormatUtil.FULL_FORMATE_WITH_SPACE.format(startDate));
			sb.append("到");
			sb.append(DateFormatUtil.LEAVE_TIME_FORMATE.format(endDate));
		} else {
			sb.append(DateFormatUtil.FULL_FORMATE_WITH_SPACE.format(startDate));
			sb.append("到");
			sb.append(DateFormatUtil.FULL_FORMATE_WITH_SPACE.format(endDate));
		}
		return sb.toString();
	}
	
	/**
	 * Diffs the previous member map, keyed by staff id, against the new staff list. Example: old
	 * keys {a, b} and new staff [b, c] give addList [c] with its nickname or name, and delList
	 * [a]. Only the keys of oldMembers are read; their values are ignored. newMembers must not be
	 * null.
	 */
	public static AVMeetChangeMember getChangedMembers(HashMap<String,String> oldMembers,ArrayList<Staff> newMembers){
		AVMeetChangeMember result = new AVMeetChangeMember();
		HashSet<String> set = new HashSet<String>();
		for(int i=0;i<newMembers.size();i++){
			Staff s = newMembers.get(i);
			if(s!=null){
				set.add(s.getId());
			}else{
				continue;
			}
			if(!oldMembers.containsKey(s.getId())){
				String name = s.meetnickname;
				if(StringUtil.isEmpty(name)){
					name = s.getName();
				}
				result.addList.add(new InviteBean(s.getId(), name));
			}
		}
		
		for (Map.Entry<String, String> entry : oldMembers.entrySet()) {
			String key = entry.getKey();
			// Empty keys are never reported as deleted.
			if(!StringUtil.isEmpty(key) && !set.contains(key)){
				result.delList.add(key);
			}
		}
		return result;
	}
	
	/***
	 * 构建录音文件名称
	 *
	 * ***/
	public static String buildVoiceFileName(String fileid){
		// Gives the recording file name that isFileExist looks for in both voice directories.
		return fileid+".pcm";
	}
	
	/**
	 * 将文件名称的后缀替换为.pcm
	 * @param name
	 * @return
	 */
	public static String getAVVoiceSuffixPicName(String name) {
		// Cuts at the first dot, so "a.b.wav" becomes "a.pcm". A name without a dot just gains
		// .pcm, and an empty or null name gives an empty string.
		if (!StringUtil.isEmpty(name)) {
			int index = name.indexOf(".");
			if (index == -1) {
				return name + ".pcm";
			} else {
				return name.substring(0, index) + ".pcm";
			}
		}
		return "";
	}
	
	/**
	 * 构建语音大小描述
	 * @param size
	 * @return
	 */
	public static String buildVoiceLength(int size){
		// Turns seconds into a short label, with " for seconds and ' for minutes. Examples: 45
		// gives 45", 120 gives 2', and 125 gives 2'5". Minutes are never split into hours.
		if(size < 60){
			return size + "\"";
		}else{
			int m = size%60;
			if(m == 0){
				return (size/60)+"'";
			}else{
				return (size/60)+"'"+m+"\"";
			}
		}
	}
	
	/**
	 * 去掉文件名称的后缀，得到文件id
	 * @param name
	 * @return
	 */
	public static String getVoiceTempFileid(String name) {
		// Returns everything before the first dot, so "x.pcm" gives "x", undoing
		// buildVoiceFileName for ids without dots.
		if (!StringUtil.isEmpty(name)) {
			int index = name.indexOf(".");
			if (index == -1) {
				return name;
			} else {
				return name.substring(0, index);
			}
		}
		return "";
	}
	
	/**
	 * 开启上传服务
	 * @param mContext
	 * @param recordid
	 * @param fileid
	 * @param period
	 * @param starttime
	 */
	public static void startUpload(Context mContext, String recordid, String fileid, int period, long starttime){
		// Wraps one recording in a list for UploadAVMeetVoiceService, together with the current
		// tenant. A non-positive period is raised to 1 second.
		ArrayList<AVMeetRecord> files = new ArrayList<AVMeetRecord>();
		AVMeetRecord record = new AVMeetRecord();
		record.recordid = recordid;
		record.fid = fileid;
		record.second = period > 0?period:1;
		record.starttime = starttime;
		files.add(record);
		Intent uploadService = new Intent(mContext,UploadAVMeetVoiceService.class);
		uploadService.putExtra(("files"), files);
		uploadService.putExtra(("tenantid"), CAMApp.getInstance().getTenant());
		mContext.startService(uploadService);
	}
	
	/***
	 * 计算从开始时间至今的秒数，不足一秒按一秒计
	 * @return
	 */
	public static int getVoiceLength(long starttime){
		// Counts the seconds elapsed since starttime by the device clock, rounding up when there
		// is a remainder. Examples: 1500 ms gives 1 + 1 = 2, and 3000 ms gives 3. Under one full
		// second the result stays 0, and a starttime of 0 also gives 0.
		int second = 0;
		int excess = 0;
		if(starttime != 0){
			long endtime = new Date().getTime();
			long usedTime = endtime - starttime;
			if(usedTime%1000 == 0){
				excess = 0;
			}else{
				excess = 1;
			}
			second = (int)usedTime/1000;
			if(second != 0){
				second = second + excess;
			}
		}
		return second;
	}
	
	/***
	 * 根据人员id列表获取人员
	 * @return
	 */
	public static ArrayList<Staff> getStaffsByIds(ArrayList<String> staffIds){
		ArrayList<Staff> result = new ArrayList<Staff>();
		// Looks each id up in the tenant's staff map and keeps the input order. Empty ids and ids
		// missing from the map are skipped.
		HashMap<String,Staff> allStaffs = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(),false);
		if(staffIds != null && staffIds.size() > 0){
			int length = staffIds.size();
			for(int i = 0; i < length; i++){
				String _id = staffIds.get(i);
				if(StringUtil.isEmpty(_id)){
					continue;
				}
				Staff temp = allStaffs.get(_id);
				if(temp != null){
					result.add(temp);
				}
			}
		}
		return result;
	}
	
	/**
	 * Replaces, in place, each target entry with the entry from extra that has the same id; if
	 * several match, the last one wins. Nothing happens when target is null or empty.
	 */
	public static void mergeStaffList(ArrayList<Staff> target, ArrayList<Staff> extra){
		if(target != null && target.size() > 0){
			int length = target.size();
			int extraLength = extra.size();
			for(int i = 0; i < length; i++){
				Staff staff = target.get(i);
				for(int j = 0; j < extraLength; j++){
					Staff eStaff = extra.get(j);
					if(eStaff != null && eStaff.getId().equals(staff.getId())){
						target.set(i, eStaff);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the name of the first non-null staff whose meeting nickname is empty or equal to
	 * their name. It returns null if every staff has a distinct nickname or the list is null or
	 * empty.
	 */
	public static String judgeNoModifyName(ArrayList<Staff> staffs){
		if(staffs != null && staffs.size() > 0){
			int length = staffs.size();
			for(int i = 0; i < length; i++){
				Staff staff = staffs.get(i);
				if(staff != null){
					if(StringUtil.isEmpty(staff.meetnickname) || staff.getName().equals(staff.meetnickname)){
						return staff.getName();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Resets the meeting nickname on each staff object in place, so later calls to getStaffIDList
	 * fall back to the staff name.
	 */
	public static void clearMeetNickName(ArrayList<Staff> staffs){
		if(staffs != null && staffs.size() > 0){
			int length = staffs.size();
			for(int i = 0; i < length; i++){
				Staff staff = staffs.get(i);
				if(staff != null){
					staff.meetnickname = null;
				}
			}
		}
	}
	
	
	/**
	 * 保存为txt文档格式
	 * @param buffer
	 * @return 保存后的文件
	 */
	public static String saveTxtDoc(String filename, String fileRecord, String buffer){
		// The file name is the given prefix plus a timestamp and .txt, placed in the meeting
		// document directory. The writer opens in append mode, so a second call with the same
		// prefix and timestamp adds to the same file. Returns the full path, or null when writing
		// fails.
		StringBuilder builder = new StringBuilder();
	    builder.append(filename);
	    builder.append(DateFormatUtil.FILENAME_FULL_FORMATE.format(new Date(System.currentTimeMillis())));
	    builder.append(".txt");
		String txtName = builder.toString();
	    String fullPath = FileUtils.getAVMeetDocPathDir() + File.separator + txtName;
	    FileWriter fw;
		try {
			fw = new FileWriter(fullPath, true);
			fw.write(buffer);
			fw.flush();
		    fw.close();
		    return fullPath;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * 获取文件的mime类型
	 * @param filePath
	 * @return
	 */
	public static String getMimeType(String filePath) {  
		// Starts from text/plain and returns it for a null path or when the retriever rejects the
		// source. Otherwise it returns the MIME type read from the file's metadata.
		String mime = "text/plain";
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		if (filePath != null) {  
			try {
				mmr.setDataSource(filePath);
				mime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
			} catch (IllegalStateException e) {
				return mime;
			} catch (IllegalArgumentException e) {
				return mime;
			} catch (RuntimeException e) {
				return mime;
			}
		}  
		return mime;  
	}
	
	/**
	 * 判断音频文件是否被下载至客户端
	 * @return
	 */
	public static boolean isFileExist(String fileid){
		// Checks the regular voice directory first, then the wait-to-upload directory, and returns
		// true if the .pcm file is in either.
		File normalVoice = new File(FileUtils.getAVMeetVoicePathDir()+File.separator+buildVoiceFileName(fileid));
		if(!normalVoice.exists()){
			File cacheVoice = 
					new File(FileUtils.getWaitUpImagePathDir(FileUtils.waitAVMeetVoicePathDir)+File.separator+buildVoiceFileName(fileid));
			if(!cacheVoice.exists()){
				 return false;
			}else{
				return true;
			}
		}else{
			return true;
		}
	}
}
