/*
 * Handles JPush notification callbacks. When the user taps a notification, onNotifyMessageOpened
 * parses the notification's JSON extras and maps the push type to a page redirect code. It copies
 * ids and flags onto the CAMApp application object, some through a fresh map, then broadcasts
 * "click_notice" and starts CAMActivity with the redirect code. When the SDK reports a
 * registration id, onRegister stores it on the application and, if a tenant is set, posts it to
 * the upload-device URL through a DoParseReturn task.
 */
package com.cyvonia.cam.android.phone.push;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.cyvonia.cam.android.communication.bean.PushAnnounceBean;
import com.cyvonia.cam.android.communication.receiver.CommNotifyReceiver;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.push.task.DoParseReturn;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;

import net.grandcentrix.tray.AppPreferences;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 用于接收极光推送消息的Receiver
 * 
 */
public class JGPushMessageReceiver extends JPushMessageReceiver
{
    /** 打印标签 */
    public static final String TAG = "JIGUANGPushRevicer";

    /**
     * Taken from the context on each tap, like mContext and pushMap, so nothing carries over
     * between calls except through this object.
     */
    private CAMApp app = null;
    private Context mContext;
    private HashMap<String, Object> pushMap;
    private RequestURL requestUrl = null;

    /**
      * 点击后的回调
      */
    @Override
    public void onNotifyMessageOpened(Context context,
    	    NotificationMessage message) {
    	CAMLog.v(TAG, "极光推送点击回调：" + message.notificationExtras);
    	mContext = context;
    	// The application context must be a CAMApp; any other type throws here, and the catch
    	// below swallows it before any activity starts.
    	app = (CAMApp) mContext.getApplicationContext();
    	// A new map for every tap, so app.setPushId gets no keys left over from an earlier
    	// notification.
    	pushMap = new HashMap<String, Object>();

    	int redirect_type = 0;
    	try {
    	    Intent intent = new Intent();
    	    // Required because the activity is started from a receiver context, not from an
    	    // activity.
    	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    intent.setClass(mContext, CAMActivity.class);
    	    // Null or malformed extras throw a JSONException, which aborts the whole tap handling.
    	    JSONObject jsonObject = new JSONObject(message.notificationExtras);
    	    // A missing "type" gives 0, which no case matches, so 0 is passed on unchanged.
    	    redirect_type = jsonObject.optInt("type", 0);
    	    CAMLog.v(TAG, "小米推送 redirct_type=" + redirect_type);
    	    // 将推送类型转换为页面跳转类型
    	    switch (redirect_type) {
    	    case 26:
    		redirect_type = 28;
    		break;
    	    case 27:
    		redirect_type = 100;
    		break;
    	    case 28:
    		redirect_type = 30;
    		break;
    	    case 30:
    		redirect_type = 101;
    		break;
    	    case 31:
    		redirect_type = 102;
    		break;
    	    case 33:
    		redirect_type = 103;
    		break;
    	    case 35:
    		redirect_type = 104;
    		break;
    	    case 36://补卡提醒消息
    		redirect_type = 105;
    		break;
    	    case 38:
    		redirect_type = 106;
    		break;
    	    case 39:
    		redirect_type = 107;
    		break;
    	    case 40:
    		redirect_type = 108;
    		break;
    	    case 41:
    		redirect_type = 109;
    		break;
    	    case 42:
    		redirect_type = 42;
    		break;
    	    case 43:
    		redirect_type = 43;
    		break;
    	    case 44:
    		redirect_type = 44;
    		break;
    	    case 45:
    		redirect_type = 45;
    		break;
    	    case 47:
    		redirect_type = 110;
    		break;
    	    case 49:
    		redirect_type = 112;
    		break;
    	    case 50:
    		redirect_type = 113;
    		break;
    	    case 51:
    		redirect_type = 114;
    		break;
    	    }
    	    intent.putExtra("notification", redirect_type);
    	    // A missing tenant is sent as an empty string.
    	    intent.putExtra("tenant_id", jsonObject.optString("tenant", ""));

    	    
    	    // optString without a fallback returns an empty string for absent keys, so every id
    	    // below is non-null.
    	    String checkid = jsonObject.optString("checkid");//日志
    	    String staffid = jsonObject.optString("staffid");
    	    String leaveid = jsonObject.optString("leaveid");//请假
    	    String extworkId =  jsonObject.optString("extworkid");//加班
    	    String attendanceid =  jsonObject.optString("attendanceid");//考勤
    	    String locationid =  jsonObject.optString("locationid");//外出
    	    String msgnoticeid =  jsonObject.optString("msgnoticeid");//消息通知
    	    String applyid =  jsonObject.optString("applyid");//审批申请
    	    
    	    String faceid = jsonObject.optString("faceid");//人脸识别
    	    intent.putExtra("faceid", faceid);
    	    // These are static fields, shared by the whole process and reset to 0 by any tap whose
    	    // extras lack them.
    	    CAMApp.APPLY_TYPE = jsonObject.optInt("applytype", 0);
    	    CAMApp.APPLY_STATE = jsonObject.optInt("applystate", 0);
    	    
    	    String cmisId = jsonObject.optString("projectid");//关联项目
    	    String beanId = jsonObject.optString("customerid");
    	    String sysMsgId	= jsonObject.optString("sysmsgid");
    	    String fillcheckId = jsonObject.optString("id");//补签提醒
    	    String avmeetingId = jsonObject.optString("id");//会议提醒
    	    app.urgeTodoId = jsonObject.optString("id");
    	    app.push_Id = jsonObject.optString("id");
    	    String cauditId	= jsonObject.optString("cauditid");
    	    // Defaults to -1, so an absent flag can be told apart from 0; facestate defaults to 0.
    	    intent.putExtra("isfacecollect", jsonObject.optInt("isfacecollect", -1));
    	    intent.putExtra("facestate", jsonObject.optInt("facestate"));
    	    int role = jsonObject.optInt("role", 0);
    	    String busiTravelId = jsonObject.optString("busitravelid");
    	    String workTaskId = jsonObject.optString("worktaskid");
    	    // The same "role" value as above: one copy goes to app.setRole, this one into pushMap.
    	    int roleInt = jsonObject.optInt("role");
    	    String todoId = jsonObject.optString("todoid");
    	    String formTypeId = jsonObject.optString("formtypeid");
    	    String title = jsonObject.optString("title");
    	    String key_staffName = jsonObject.optString("notification_title");
    	    String from = jsonObject.optString("from");
    	    String to = jsonObject.optString("to");
    	    String changeshiftid = jsonObject.optString("id");
    	    // Missing dates default to 0.
    	    long logDate = jsonObject.optLong("logdate");
    	    String pushMeetingId = jsonObject.optString("meetingid");
    	    
    	    String patchcheckid = jsonObject.optString("patchcheckid");
    	    int msgnoticetype = jsonObject.optInt("msgnoticetype", 0);
    	    int visitstate =  jsonObject.optInt("visitstate",0);
	    
    	    String newPatchCheckId = jsonObject.optString("newpatchcheckid");
	    
    	    String staffId = jsonObject.optString("id");
    	    long date = jsonObject.optLong("attendancetime", 0L);
	    
    	    // All of this is handed to the application object before startActivity, so it is in
    	    // place when the activity opens.
    	    app.setRole(role);
    	    app.setLogdate(logDate);
    	    app.setPushMeetingId(pushMeetingId);
    	    app.setPushMissionId(workTaskId);
    	    app.setMsgNoticeType(msgnoticetype);
    	    app.setEvaStaffId(staffId);
    	    app.setAvmeetId(avmeetingId);
    	    app.setAttendDate(date);
    	    app.setCustomerAuditId(cauditId);
    	    app.scheduleId = avmeetingId;
    	    
    	    // Keys follow the JSON names, except that staffname comes from notification_title and
    	    // fillcheckid and changeshiftid both come from "id".
    	    pushMap.put("checkid", checkid);
    	    pushMap.put("staffid", staffid);
    	    pushMap.put("leaveid", leaveid);
    	    pushMap.put("attendanceid", attendanceid);
    	    pushMap.put("locationid", locationid);
    	    pushMap.put("msgnoticeid", msgnoticeid);
    	    pushMap.put("staffname", key_staffName);
    	    pushMap.put("busitravelid", busiTravelId);
    	    pushMap.put("role", roleInt);
    	    pushMap.put("extworkid", extworkId);
    	    pushMap.put("applyid", applyid);
    	    pushMap.put("visitstate", visitstate);
    	    pushMap.put("projectid", cmisId);
    	    pushMap.put("customerid", beanId);
    	    pushMap.put("todoid", todoId);
    	    pushMap.put("title", title);
    	    pushMap.put("formtypeid", formTypeId);
    	    pushMap.put("from", from);
    	    pushMap.put("to", to);
    	    pushMap.put("sysmsgid", sysMsgId);
    	    pushMap.put("fillcheckid", fillcheckId);
    	    pushMap.put("changeshiftid", changeshiftid);
    	    app.setPushId(pushMap);
    	    app.setPatcheckId(patchcheckid);
    	    app.setPatchClockId(newPatchCheckId);
    	    
    	    // Reached only when the raw type was 12, since no case in the switch produces 12. It
    	    // clears the new-announcement counter and passes the same bean both as an intent extra
    	    // and to the application. A missing date becomes -1.
    	    if (redirect_type == 12) {
    		CommNotifyReceiver.mNewAnnounceNum = 0;
    		PushAnnounceBean announceBean = new PushAnnounceBean(true,
    			jsonObject.optString("id"),
    			jsonObject.optLong("date", -1),
    			jsonObject.optString("title"),
    			jsonObject.optString("text"),
    			jsonObject.optString("signature"),
    			from);
    		intent.putExtra("push_announce_bean", announceBean);
    		app.setPushAnnounceBean(announceBean);
    	    }
    	    
    	    AppPreferences pre = new AppPreferences(mContext);
    	    String id = pre.getString("key_id", "");
    	    if (redirect_type == 57 
    		    && !StringUtil.isEmpty(staffId)) {
    		if (staffId.equals(id)) {
		
    		} else {
		
    		}
    	    }
    	    // The broadcast is sent before the activity starts.
    	    mContext.sendBroadcast(new Intent("click_notice"));
    	    mContext.startActivity(intent);
    	    
    	} catch (Exception e) {
    	    // Any failure is only logged, and no activity is started for that tap.
    	    CAMLog.v(TAG, "小米推送解析失败:" + e.toString());
    	    e.printStackTrace();
    	}
    }

    // for JPush 
    @Override
    public void onRegister(Context context, String registrationId) {
	// The superclass call runs first, before the id is handled here.
	super.onRegister(context, registrationId);
	
	// An empty id is ignored, so nothing is stored or uploaded.
	if (!StringUtil.isEmpty(registrationId)) {
	    CAMApp app = CAMApp.getInstance();
	    // The id is stored even when no tenant is set. In that case it is not uploaded, and
	    // nothing here retries the upload later.
	    app.setPushUserID(registrationId);
	    
	    RequestURL requestUrl = app.getRequestUrl();
	    CAMLog.d("JIGUANGPushRevicer", "推送服务确定userid" +registrationId);
	    if (app.getTenant()!= null) {
	    	// The request body is built for this id with "jiguang" as the push channel label.
	    	StringEntity entity = Utils
	    		.getNewUpLoadDeviceJsonObj(registrationId, "jiguang");
	    	HttpPost httpPost = new HttpPost(
	    		requestUrl.req(RequestURL.Path.UploadDevice));
	    	httpPost.setEntity(entity);
	    	HttpJson httpJson = new HttpJson(httpPost);
	    	DoParseReturn doParseReturn = new DoParseReturn(app);
	    	// The POST is handed to DoParseReturn on the pool executor instead of running inside
	    	// this callback.
	    	doParseReturn.executeOnExecutor(
	    		AsyncTask.THREAD_POOL_EXECUTOR, httpJson);
	    }
	    
	}
    }

}
