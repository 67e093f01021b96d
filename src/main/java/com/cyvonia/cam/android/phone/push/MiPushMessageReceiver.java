/*
 * Turns Xiaomi push callbacks into app behaviour. Pass-through payloads first set a push reminder
 * alarm. When `CAMApp.isStopNotify()` is true, the chat entries in the payload, whether one
 * object, an object wrapping a "msg" array or a top-level array, go through `handlePushMsg` to
 * `showNotify` or `showAnnounce`, which post local notifications. A click on a notification copies
 * many payload fields into `CAMApp` and `pushMap` and then starts `CAMActivity`. A successful
 * registration uploads the reg id. Each callback stores its `Context` in `mContext` before the
 * notification builders use it, and the static counters in `PushMessageReceiver` add up across
 * messages until something else clears them.
 */
package com.cyvonia.cam.android.phone.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;

import com.cyvonia.cam.android.communication.bean.PushAnnounceBean;
import com.cyvonia.cam.android.communication.receiver.CommNotifyReceiver;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.push.task.DoParseReturn;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.HashMap;
import java.util.List;

import net.grandcentrix.tray.AppPreferences;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiPushMessageReceiver extends com.xiaomi.mipush.sdk.PushMessageReceiver
{  
	public static final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
	public static final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";  
	private final String TAG = "MiPushMessageReceiver";
	/**
	 * Rebuilt on every notification click and handed to `app.setPushId`. It holds the id strings
	 * pulled from the payload, plus `role` and `visitstate` as ints.
	 */
	private HashMap<String, Object> pushMap;//推送实体类
    
	/**
	 * Registration id from the last successful "register" command, taken from the command's first
	 * argument.
	 */
	private String mRegId;  
  
    /**
     * Context of the most recent callback. `showNotify` and `showAnnounce` build their
     * notifications with it, so each callback must set it before `handlePushMsg` runs.
     */
    private Context mContext = null;  
    
    private CAMApp app = null;  
    private RequestURL requestUrl = null;
    /**
     * The "id" field of the last notification message that arrived.
     */
    private String avMeetId;

    @Override  
    public void onReceivePassThroughMessage(Context context, MiPushMessage message)  
    {  
    	CAMLog.v(TAG, "小米透传回调：" + message.toString());  
    	CAMLog.v(TAG, "小米透传（content）:" + message.getContent());
    	mContext = context;
    	try
		{
			// Reminder pass. A `nexttime` of 0, which is also what `optLong` returns when the
			// field is missing, schedules nothing. If parsing fails here the error is only
			// printed, and the chat pass below parses the content again on its own.
			JSONObject jsonObject = new JSONObject(message.getContent());
			int remindType = jsonObject.optInt("remindtype");
			long nexttime = jsonObject.optLong("nexttime");
			String tenantId = jsonObject.optString("tenantid");
			long alarmTime = nexttime;
			if (alarmTime != 0) {
				CAMApp.getInstance().setAlarmTime4Push(alarmTime, remindType, tenantId);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
    	
    	// Three payload shapes are accepted: an object with a "msg" array, a single message
    	// object, or a top-level JSON array, which reaches the catch block because it can't be
    	// parsed as an object.
    	if(CAMApp.getInstance().isStopNotify()){
    		try {//先处理单套消息
    			JSONObject jsonObject = new JSONObject(message.getContent());
    			if(jsonObject.has("msg")) {
    				CAMLog.e(TAG, "chat push handle to array");
    				JSONArray jArr = jsonObject.optJSONArray("msg");
    				// The outer "sound" applies to the whole batch and is passed to every entry.
    				// Example: {"sound":2,"msg":[…]} shows nothing at all.
    				int sound = jsonObject.optInt("sound", 0);
    				if(jArr != null && sound != 2) {
						for (int i=0;i<jArr.length();i++) {
    						JSONObject jo = jArr.optJSONObject(i);
    						if(jo != null) {
    							JSONObject body = jo.optJSONObject("body");
    	        				int kind = jo.optInt("kind");
    	        				int type = jo.optInt("type");
    	        				// Type 5 becomes 6 before `Utils.getMsgContent` formats the text.
    	        				// All three parsing branches apply the same remap.
    	        				if(type == 5) {
    	        					type = 6;
    	        				}
    	        				String from = jo.optString("from");
    	        				String to = jo.optString("to");
    	        				String tenant = jo.optString("tenant");
    	        				// The "name" field is passed as `groupId`. `showNotify` uses it as
    	        				// the ticker prefix and as the fallback title.
    	        				String groupId = jo.optString("name");
    	        				String groupName = jo.optString("groupname");
    	        				handlePushMsg(tenant, kind, type, from, to, body, 
    	        						groupId, groupName, sound);
    						}
    					}
    				}
    			} else {
    				int sound = jsonObject.optInt("sound", 0);
    				if(sound != 2){
    					JSONObject body = jsonObject.optJSONObject("body");
        				int kind = jsonObject.optInt("kind");
        				int type = jsonObject.optInt("type");
        				if(type == 5) {
        					type = 6;
        				}
        				String from = jsonObject.optString("from");
        				String to = jsonObject.optString("to");
        				String tenant = jsonObject.optString("tenant");
        				String groupId = jsonObject.optString("name");
        				String groupName = jsonObject.optString("groupname");
        				handlePushMsg(tenant, kind, type, from, to, body, 
        						groupId, groupName, sound);
    				}
    			}
			}catch(JSONException ex) {//多套消息
					try{
						CAMLog.e(TAG, "chat push cant handle to jsonobject");
						JSONArray jArr = new JSONArray(message.getContent());
						// Each element is handled on its own. Non-object elements and entries
						// whose own "sound" is 2 are skipped, so one silenced entry doesn't stop
						// the others.
						for (int i=0;i<jArr.length();i++) {
							JSONObject jsonObject = jArr.optJSONObject(i);
							if(jsonObject == null) {
								continue;
							}
							int sound = jsonObject.optInt("sound", 0);
							if(sound == 2){
								continue;
							}
    						JSONObject body = jsonObject.optJSONObject("body");
    	        			int kind = jsonObject.optInt("kind");
    	        			int type = jsonObject.optInt("type");
    	        			if(type == 5) {
    	        				type = 6;
    	        			}
    	        			String from = jsonObject.optString("from");
    	        			String to = jsonObject.optString("to");
    	        			String tenant = jsonObject.optString("tenant");
    	        			String groupId = jsonObject.optString("name");
    	        			String groupName = jsonObject.optString("groupname");
    	        			handlePushMsg(tenant, kind, type, from, to, 
    	        					body, groupId, groupName, sound);
						}
					} catch(JSONException e) {
						// Content that is neither an object nor an array is logged, and no
						// notification is shown.
						CAMLog.e(TAG, "chat push cant handle to jsonarray");
						e.printStackTrace();
					}
    		}
    	}
    }   
    
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message)  
    {  
    	// Command results are only logged.
    	CAMLog.v(TAG, "onCommandResult is called. " + message.toString());
    }  
  
    @Override  
    public void onNotificationMessageArrived(Context context,MiPushMessage message)  
    {   
    	CAMLog.v(TAG, "小米推送信息到达:" + message.toString()); 
		try {
			mContext = context;
			// Arrival only records the context, the app and `avMeetId`, and logs the type, tenant
			// and id. Nothing is displayed here.
			app = CAMApp.getInstance();
			JSONObject jsonObject = new JSONObject(message.getContent());
			int redirct_type = jsonObject.optInt("type", 0);
			avMeetId = jsonObject.optString("id");
			String tid = jsonObject.optString("tenant", "");
			CAMLog.v(TAG, redirct_type+";"+tid+";"+avMeetId);
			if(redirct_type == 57 && !StringUtil.isEmpty(tid) && !StringUtil.isEmpty(avMeetId)){
			}
		} catch (JSONException e) {
			CAMLog.e(TAG,e.toString());
			e.printStackTrace();
		}
    }  
  
    @SuppressLint("NewApi")
	@Override  
    public void onNotificationMessageClicked(Context context,MiPushMessage message)  
    {  
        CAMLog.v(TAG, "小米推送点击回调：" + message.toString()); 
        mContext = context;
        // The cast needs the application context to be a `CAMApp`. It runs before the try block.
        app = (CAMApp) context.getApplicationContext();
        pushMap = new HashMap<String, Object>();
        try {
        	Intent intent = new Intent();
			// `NEW_TASK` is required because the activity is started from a receiver's context
			// rather than from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, CAMActivity.class);
			JSONObject jsonObject = new JSONObject(message.getContent());
			int redirct_type = jsonObject.optInt("type", 0);
			CAMLog.v(TAG, "小米推送 redirct_type="+redirct_type);
			// Maps the pushed type to the code that `CAMActivity` reads from the "notification"
			// extra. Codes 42–45 stay the same and unlisted codes pass through unchanged.
			// Examples: pushed 27 becomes 100, pushed 28 becomes 30, and pushed 12 stays 12 and
			// triggers the announcement branch below.
			switch (redirct_type) {
			case 26:
				redirct_type = 28;
				break;
			case 27:
				redirct_type = 100;
				break;
			case 28:
				redirct_type = 30;
				break;
			case 30:
				redirct_type = 101;
				break;
			case 31:
				redirct_type = 102;
				break;
			case 33:
				redirct_type = 103;
				break;
			case 35:
				redirct_type = 104;
				break;
			case 36:
				redirct_type = 105;
				break;
			case 38:
				redirct_type = 106;
				break;
			case 39:
				redirct_type = 107;
				break;
			case 40:
				redirct_type = 108;
				break;
			case 41:
				redirct_type = 109;
				break;
			case 42:
				redirct_type = 42;
				break;
			case 43:
				redirct_type = 43;
				break;
			case 44:
				redirct_type = 44;
				break;
			case 45:
				redirct_type = 45;
				break;
			case 47:
				redirct_type = 110;
				break;
			case 49:
				redirct_type = 112;
				break;
			case 50:
				redirct_type = 113;
				break;
			case 51:
				redirct_type = 114;
				break;
			default:
				break;
			}
			intent.putExtra("notification", redirct_type);
			String tenant_id = jsonObject.optString("tenant", "");
			intent.putExtra("tenant_id", tenant_id);
			String checkid = jsonObject.optString("checkid");
			String staffid = jsonObject.optString("staffid");
			String leaveid = jsonObject.optString("leaveid");
			String extworkid = jsonObject.optString("extworkid");
			String attendanceid = jsonObject.optString("attendanceid");
			String locationid = jsonObject.optString("locationid");
			String msgnoticeid = jsonObject.optString("msgnoticeid");
			String applyid = jsonObject.optString("applyid");
			String faceid = jsonObject.optString("faceid");
			intent.putExtra("faceid", faceid);
			// These are static fields on `CAMApp`, so the values stay until the next click
			// overwrites them.
			CAMApp.APPLY_TYPE = jsonObject.optInt("applytype", 0);
			CAMApp.APPLY_STATE = jsonObject.optInt("applystate", 0);
			String projectid = jsonObject.optString("projectid");
			String customerid = jsonObject.optString("customerid");
			String sysmsgid = jsonObject.optString("sysmsgid");
			// The single "id" field is stored under several names (`fillcheckid`, `id`,
			// `changeshiftid`, `staffId`, `urgeTodoId`, `push_Id`, `scheduleId`), so each consumer
			// finds it under its own key.
			String fillcheckid = jsonObject.optString("id");
			String id = jsonObject.optString("id");
			app.urgeTodoId = jsonObject.optString("id");
			app.push_Id = jsonObject.optString("id");
			String cauditid = jsonObject.optString("cauditid");
			// Defaults to -1 when absent, so a missing field can be told apart from 0. `facestate`
			// defaults to 0.
			int isfacecollect = jsonObject.optInt("isfacecollect", -1);
			intent.putExtra("isfacecollect", isfacecollect);
			int facestate = jsonObject.optInt("facestate");
			intent.putExtra("facestate", facestate);
			int role = jsonObject.optInt("role", 0);
			String busitravelid = jsonObject.optString("busitravelid");
			String worktaskid = jsonObject.optString("worktaskid");
			// Reads "role" again with no explicit default. `optInt` falls back to 0 in that case
			// too, so the value matches the read above.
			role = jsonObject.optInt("role");
			String todoid = jsonObject.optString("todoid");// 审批，出差查找id
			String formtypeid = jsonObject.optString("formtypeid");// 表单类型
			String title = jsonObject.optString("title");// 审批代办，申请类型
			String name = jsonObject.optString("notification_title");// 出差申请推送发起人
			String from = jsonObject.optString("from");
			String to = jsonObject.optString("to");
			String changeshiftid = jsonObject.optString("id");
			long logdate = jsonObject.optLong("logdate");
			String meetingid = jsonObject.optString("meetingid");
			String patchcheckid = jsonObject.optString("patchcheckid");
			int msgnoticetype = jsonObject.optInt("msgnoticetype", 0);
			int visitstate = jsonObject.optInt("visitstate", 0);
			String newpatchcheckid = jsonObject.optString("newpatchcheckid");
			String staffId = jsonObject.optString("id");
			long attendancetime = jsonObject.optLong("attendancetime");
			app.setRole(role);
			app.setLogdate(logdate);
			app.setPushMeetingId(meetingid);
			app.setPushMissionId(worktaskid);
			app.setMsgNoticeType(msgnoticetype);
			app.setEvaStaffId(staffId);
			app.setAvmeetId(id);
			app.setAttendDate(attendancetime);
			app.setCustomerAuditId(cauditid);
			app.scheduleId = id;

			// Keys match the payload field names except `staffname`, which comes from
			// "notification_title", and `fillcheckid`/`changeshiftid`, which both come from "id".
			pushMap.put("checkid", checkid);
			pushMap.put("staffid", staffid);
			pushMap.put("leaveid", leaveid);
			pushMap.put("attendanceid", attendanceid);
			pushMap.put("locationid", locationid);
			pushMap.put("msgnoticeid", msgnoticeid);
			pushMap.put("staffname", name);
			pushMap.put("busitravelid", busitravelid);
			pushMap.put("role", role);
			pushMap.put("extworkid", extworkid);
			pushMap.put("applyid", applyid);
			pushMap.put("visitstate", visitstate);

			pushMap.put("projectid", projectid);
			pushMap.put("customerid", customerid);

			pushMap.put("todoid", todoid);
			pushMap.put("title", title);
			pushMap.put("formtypeid", formtypeid);
			pushMap.put("from", from);
			pushMap.put("to", to);
			pushMap.put("sysmsgid", sysmsgid);
			pushMap.put("fillcheckid", fillcheckid);
			pushMap.put("changeshiftid", changeshiftid);
			// The map is stored only after every put, so `CAMApp` receives it complete.
			app.setPushId(pushMap);

			app.setPatcheckId(patchcheckid);
			app.setPatchClockId(newpatchcheckid);
			// Announcement click: the unread announcement count in `CommNotifyReceiver` is reset.
			// A bean built from the payload, with "date" defaulting to -1, goes both into the
			// intent and into the app.
			if (redirct_type == 12) {
				CommNotifyReceiver.mNewAnnounceNum = 0;
				PushAnnounceBean announceBean = new PushAnnounceBean(true,
						jsonObject.optString("id"),
						jsonObject.optLong("date", -1),
						jsonObject.optString("title"),
						jsonObject.optString("text"),
						jsonObject.optString("signature"), from);
				intent.putExtra("push_announce_bean", announceBean);
				app.setPushAnnounceBean(announceBean);
			}
			AppPreferences appPreferences = new AppPreferences(context);
			String uuid = appPreferences.getString("key_id", "");
			if(redirct_type == 57 && !StringUtil.isEmpty(id)){
				id.equals(uuid);
			}
			// The "click_notice" broadcast goes out before the activity starts. Both are skipped
			// if any earlier step throws.
			context.sendBroadcast(new Intent("click_notice"));
			context.startActivity(intent);
		} catch (Exception e) {
			CAMLog.v(TAG, "小米推送解析失败:"+e.toString());  
			e.printStackTrace();
		}
    }  
  
    @Override  
    public void onReceiveRegisterResult(Context context,MiPushCommandMessage message)  
    {
    	CAMLog.v(TAG, "onReceiveRegisterResult is called. " + message.toString());  
    	mContext = context;
        String command = message.getCommand();  
        List<String> arguments = message.getCommandArguments();  
        // Null when the command came with no arguments.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);    
        String logInfo;  
        if ("register".equals(command))  
        {  
            // Result code 0 counts as success. The upload runs only when the app already has a
            // `RequestURL`; otherwise the id is kept in `mRegId` and only logged.
            if (message.getResultCode() == 0)  
            {  
            	app = (CAMApp) context.getApplicationContext();
                requestUrl = app.getRequestUrl();
                mRegId = cmdArg1;   
                if(requestUrl != null){
                	// The id is uploaded under the key "reg_id". `DoParseReturn` executes the
                	// `HttpJson` request on the thread pool, so this callback doesn't block.
                	StringEntity entity = Utils.getUpLoadDeviceJsonObj(mRegId, "reg_id");
                    HttpPost post = new HttpPost(requestUrl
                    		.req(RequestURL.Path.UploadDevice));
                    post.setEntity(entity);
                    HttpJson httpJson = new HttpJson(post);
                    new DoParseReturn(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,httpJson);
                	CAMLog.v(TAG, entity.toString());
                }
                logInfo = "小米推送注册成功 推送id："+mRegId;  
            }  
            else  
            {  
                logInfo = "小米推送注册失败:" + message.getResultCode();  
            }  
        }  
        else  
        {  
            logInfo = message.getReason();  
        }  
        // Every outcome is logged: a success with the id, a failure with the result code, or the
        // reason for a non-register command.
        CAMLog.v(TAG, logInfo);  
    }
    
	/**
	 * 
	 * @param tenantId 公司简码
	 * @param kind 聊天种类
	 * @param type 消息种类
	 * @param from 消息发送人
	 * @param to 消息接收方
	 * @param body 消息体
	 * @param groupId 发送人名称
	 * @param groupName 群聊名称
	 * @param sound 提醒方式
	 */
	private void handlePushMsg(String tenantId, int kind, int type, 
			String from, String to, JSONObject body, String groupId, 
			String groupName, int sound) {
		// Entries without a tenant or body are dropped. Kinds 1 and 3 do nothing. Kind 2 only
		// bumps the shared counters, with no notification. Kinds 4 and 5 take the same path with
		// the body's "text". Kind 6 goes to `showAnnounce`.
		if(!StringUtil.isEmpty(tenantId) && body != null) {
			switch (kind) {
			case 1://系统消息
				break;
			case 2://通知消息
				PushMessageReceiver.mNewNum++;
				// A conversation is keyed by "to" when it is non-empty, otherwise by "from";
				// `showNotify` uses the same rule.
				PushMessageReceiver.userSet.add(StringUtil.isEmpty(to) ? from : to);				
				break;
			case 3://云盘文件消息
				break;				
			case 4://单聊消息
				String person = body.optString("text");
				showNotify(groupId, groupName, Utils.getMsgContent(type, person), 
						tenantId, from, to, sound);
				break;
			case 5://群聊消息
				String group = body.optString("text");
				showNotify(groupId, groupName, Utils.getMsgContent(type, group), 
						tenantId, from, to, sound);
				break;
			case 6://公告消息
				showAnnounce(body, tenantId, from ,sound);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 
	 * @param groupId 聊天对方
	 * @param groupName 群聊名称
	 * @param info 消息文本
	 * @param tenantId 公司简码
	 * @param from 消息发送人
	 * @param to 消息接收方
	 * @param sound 提醒方式
	 */
	@SuppressLint("NewApi")
	private void showNotify(String groupId, String groupName, String info, 
			String tenantId, String from, String to, int sound) {
		// Counters are bumped before building, so the count includes this message. `userSet` is a
		// set, so repeat messages from one conversation don't grow it. Example: three messages
		// from one user give size 1 and `mNewNum` 3, so the title reads "name(3条消息)". A message
		// from a second user switches to the merged form.
		PushMessageReceiver.mNewNum++;
		PushMessageReceiver.userSet.add(StringUtil.isEmpty(to) ? from : to);
		
		String ticker = info;
		// The "groupId:" prefix is added only when both `groupName` and `groupId` are non-empty,
		// as in group chats.
		if(!StringUtil.isEmpty(groupName) && !StringUtil.isEmpty(groupId)) {
			ticker = groupId + ":" + ticker;
		}
		long when = System.currentTimeMillis();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, 
				CAMApp.getInstance().channelId);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setWhen(when);
		builder.setAutoCancel(true);
		Intent intent = new Intent();
		intent.setAction("com.cyvonia.cam.android.phone.noticeclick");
		intent.putExtra("tenant_id", tenantId);
		// With more than one conversation, the click carries code 11 and no per-user extras.
		// Otherwise it carries code 10 plus the conversation key, the display title and the
		// receive type.
		if(PushMessageReceiver.userSet.size() > 1) {
			intent.putExtra("notification", 11);
		} else {
			intent.putExtra("notification", 10);
			intent.putExtra("user", StringUtil.isEmpty(to) ? from : to);
			String title;
			if(StringUtil.isEmpty(groupName)) {
				if("00000000000000000000000000000000".equals(from)) {
					title = "系统管理员";
				} else {
					title = groupId;
				}
			} else {
				title = groupName;
			}
			intent.putExtra("user_name", title);
			// `receive_type` is 1 when "to" is empty and 2 otherwise, matching the key choice
			// above.
			intent.putExtra("receive_type", StringUtil.isEmpty(to) ? 1 : 2);
		}
		intent.setClass(CAMApp.getInstance(), PushMessageReceiver.class);
		// Request code 0 with `FLAG_UPDATE_CURRENT` reuses one `PendingIntent` for this action and
		// class, and replaces its extras with the latest message. Announcements use a different
		// action, so they get a separate one.
		PendingIntent pi = PendingIntent.getBroadcast(CAMApp.getInstance(), 0, 
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi);
		
		if(PushMessageReceiver.userSet.size() > 1) {
			builder.setContentTitle("哒咔办公");
			builder.setContentText(Utils.getMultiUserTicker(PushMessageReceiver.userSet.size(), PushMessageReceiver.mNewNum));
			builder.setTicker(Utils.getMultiUserTicker(PushMessageReceiver.userSet.size(), PushMessageReceiver.mNewNum));
		} else {
			String name;
			if(StringUtil.isEmpty(groupName)) {
				if("00000000000000000000000000000000".equals(from)) {
					name = "系统管理员";
				} else {
					name = groupId;
				}
			} else {
				name = groupName;
			}
			builder.setContentTitle(name + (PushMessageReceiver.mNewNum > 1 ? 
					("("+PushMessageReceiver.mNewNum+"条消息)") : ""));
			builder.setContentText(ticker);
			builder.setTicker(ticker);
		}
		Notification notification = builder.build();
		// Plain assignment replaces all flags, leaving only auto-cancel.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Sound and vibration are added only for sound 0 and only when the app's settings allow
		// them. Any other non-2 value posts silently.
		if(CAMApp.getInstance().isCommuSound() && sound == 0) {//声音
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if(CAMApp.getInstance().isCommuVibrator() && sound == 0) {//震动
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// The notification id comes from the tenant's hash, so each new chat message for a tenant
		// replaces the previous notification instead of stacking.
		int notifyId = tenantId.hashCode();
		CAMApp.getInstance().getNotificationManager().notify(notifyId, notification);
	}
	
	/**
	 * 显示公告
	 * @param body 公告内容
	 * @param tenantId 公司简码
	 * @param from 公告发送人
	 * @param sound 提醒方式
	 */
	@SuppressLint("NewApi")
	private void showAnnounce(JSONObject body, String tenantId, String from, 
			int sound) {
		// Same merge rule as chat. The first unread announcement carries its full details as code
		// 12, and more than one switches to code 13 with a count ticker.
		PushMessageReceiver.mNewAnnounceNum++;
		String text = body.optString("text");
		long when = System.currentTimeMillis();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, 
				CAMApp.getInstance().channelId);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setAutoCancel(true);
		builder.setWhen(when);
		Intent intent = new Intent();
		intent.setAction("com.cyvonia.cam.android.phone.announceclick");
		intent.setClass(CAMApp.getInstance(), PushMessageReceiver.class);
		intent.putExtra("tenant_id", tenantId);
		if(PushMessageReceiver.mNewAnnounceNum > 1) {
			intent.putExtra("notification", 13);
		} else {
			intent.putExtra("notification", 12);
			intent.putExtra("isfrompush", true);
			intent.putExtra("announce_sender", from);
			// The announcement id extra is taken from the body's "createtime", not from an "id"
			// field.
			intent.putExtra("announce_id", body.optLong("createtime", -1));
			intent.putExtra("announce_date", body.optLong("date", -1));
			intent.putExtra("announce_title", body.optString("title"));
			intent.putExtra("announce_text", body.optString("text"));
			intent.putExtra("announce_signature", body.optString("signature"));	
		}
		PendingIntent pendingIntent = PendingIntent.getBroadcast(CAMApp.getInstance(), 0, 
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		if(PushMessageReceiver.mNewAnnounceNum > 1) {
			builder.setContentTitle("哒咔办公");
			builder.setContentText(Utils.getMultiAnnounceTicker(
					PushMessageReceiver.mNewAnnounceNum));
			builder.setTicker(Utils.getMultiAnnounceTicker(
					PushMessageReceiver.mNewAnnounceNum));
		} else {
			// In this branch the count is always 1, so the title is the signature followed by
			// "1条新公告".
			builder.setContentTitle(body.optString("signature") + 
					PushMessageReceiver.mNewAnnounceNum + "条新公告");
			builder.setContentText(text);
			builder.setTicker(text);
		}
		Notification noti = builder.build();
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		if(CAMApp.getInstance().isCommuSound() && sound == 0) {
			noti.defaults |= Notification.DEFAULT_SOUND;
		}
		if(CAMApp.getInstance().isCommuVibrator() && sound == 0) {
			noti.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// Hashing the tenant with a fixed suffix gives a different id from chat's plain tenant
		// hash, so announcements and chats for one tenant normally show as separate notifications.
		CAMApp.getInstance().getNotificationManager().notify((tenantId+"9934593").hashCode(), 
				noti);
	}
}
