/*
 * Builds chat-related JSON requests and sends each one through LiteHttpJson on a background task.
 * Every method wraps its fields in a top-level "message" object, resolves a path from the app's
 * request URL, and starts a task that receives the handler. On API 11 and later the task runs on
 * the shared thread pool executor, since executeOnExecutor first appears there; older devices use
 * execute(). A JSONException while building is printed, and no request is sent.
 */
package com.cyvonia.cam.android.communication.http;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对聊天相关的http请求的类，静态方法
 */
public class RequestChat{
    
	/**
	 * 发送聊天消息
	 * @param context 上下文
	 * @param action 未使用
	 * @param kind 会话类型
	 * @param type 消息类型
	 * @param to  接收方的id
	 * @param param  消息体，json
	 * @param chat  发送的chat
	 * @param handler 回调
	 */
	public static void post(Context context,String action,int kind,int type,String to,JSONObject param,ChatMessage chat,Handler handler){
	    JSONObject msg = new JSONObject();
	    JSONObject obMainJSONObject = new JSONObject();
	    try {
	            msg.put("kind", kind);
	            msg.put("type", type);
	            // to is the receiver id as passed; if it is null the key is dropped, because
	            // org.json's put removes a key given a null value.
	            msg.put("to", to);
	            msg.put("body", param);
	            obMainJSONObject.put("message", msg);
	            String url = CAMApp.getInstance().getRequestUrl()
	                                        .req(RequestURL.Path.ChatMessage);
	            CAMLog.v("respone request chat", obMainJSONObject.toString());
	            LiteHttpJson request = LiteHttpJson.create(obMainJSONObject, url);
	            DoChatTask analysis = new DoChatTask(context, handler, null);
	            // The task gets the outgoing ChatMessage before it is started.
	            analysis.setSendMsg(chat);
	            if (Build.VERSION.SDK_INT >= 11) {
	                analysis.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), request);
	            } else {
	                analysis.execute(request);
	            }
	        
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	}
	
    /**
     * Forwards existing messages to several recipients in one request of kind 1 and type 11.
     * Recipients are split by receive type: ids of type 1 go to staffids and any other type goes
     * to groupids. For example, users of types 1, 2 and 1 give two staff ids and one group id.
     */
    public static void post4Transmit(Context context,ArrayList<ChatMessage> users,Handler handler,ArrayList<ChatMessage> messages,boolean flag,String msg){
        JSONObject bodyobJsonObject = new JSONObject();
        JSONObject obMainJSONObject = new JSONObject();
        try {
            JSONArray staff=new JSONArray();
            JSONArray group=new JSONArray();
            for(int i=0;i<users.size();i++){
                if(users.get(i).getReceiveType()==1){
                    staff.put(users.get(i).getUserId());
                    CAMLog.v("MyDebug","员工:"+users.get(i).getUserName()+
                                "  id:"+users.get(i).getUserId());
                }else{
                    group.put(users.get(i).getUserId());
                    CAMLog.v("MyDebug","讨论组:"+users.get(i).getUserName()+
                            "  id:"+users.get(i).getUserId());
                }
            }
            bodyobJsonObject.put("staffids", staff);
            bodyobJsonObject.put("groupids", group);
            bodyobJsonObject.put("ismerge", flag);
            bodyobJsonObject.put("kind", 1);
            bodyobJsonObject.put("type", 11);
            // The optional text is added only when non-empty, so a null or empty msg leaves the
            // key out.
            if(!TextUtils.isEmpty(msg)) {
                bodyobJsonObject.put("message", msg);
            }
            JSONArray jsonArray = new JSONArray();
            // ids lists the forwarded message ids in the order given, and ismerge carries flag as
            // passed.
            for(int i = 0;i<messages.size();i++) {
            	jsonArray.put(messages.get(i).getMsgId());
            }
            bodyobJsonObject.put("ids", jsonArray);
            obMainJSONObject.put("message", bodyobJsonObject);
            CAMLog.v("MyDebug post4Transmit:"+obMainJSONObject.toString());
            String url = CAMApp.getInstance().getRequestUrl()
                                        .req(RequestURL.Path.ChatMessage);
            LiteHttpJson request = LiteHttpJson.create(obMainJSONObject, url);
            DoTransmitTask analysis = new DoTransmitTask(context, handler, null);
            if (Build.VERSION.SDK_INT >= 11) {
                analysis.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), request);
            } else {
                analysis.execute(request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	public static void post(String action,JSONObject param,Handler handler){
	    JSONObject msg = new JSONObject();
	    JSONObject obMainJSONObject = new JSONObject();
	    try {
	            // A fixed kind 3, type 1 message carrying the given body, sent to the ChatMessage
	            // path.
	            msg.put("kind", 3);
	            msg.put("type", 1);
	            // org.json's put with a null value removes the key, so the sent message has no to
	            // field.
	            msg.put("to", null);
	            msg.put("body", param);
	            obMainJSONObject.put("message", msg);
	            String url = CAMApp.getInstance().getRequestUrl()
	                                        .req(RequestURL.Path.ChatMessage);
	            CAMLog.v("respone request chat", obMainJSONObject.toString());
	            LiteHttpJson request = LiteHttpJson.create(obMainJSONObject, url);
	            // Uses the application instance as the context, since this overload takes no
	            // Context.
	            DoChatTask analysis = new DoChatTask(CAMApp.getInstance(), handler, null);
	            if (Build.VERSION.SDK_INT >= 11) {
	                analysis.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), request);
	            } else {
	                analysis.execute(request);
	            }
	        
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * 删除公告
	 * @param operateId 被操作的id
	 * @param param  消息体，json
	 * @param handler 回调
	 */
	public static void post(long operateId,JSONObject param,Handler handler){
	    JSONObject msg = new JSONObject();
	    JSONObject obMainJSONObject = new JSONObject();
	    try {
	            // kind 6 and type 2 go to the ChatOperation path rather than ChatMessage;
	            // operateId is not put in the body but is handed to DelAnnounceTask.
	            msg.put("kind", 6);
	            msg.put("type", 2);
	            msg.put("to", null);
	            msg.put("body", param);
	            obMainJSONObject.put("message", msg);
	            String url = CAMApp.getInstance().getRequestUrl()
	                                        .req(RequestURL.Path.ChatOperation);
	            CAMLog.v("respone request chat", obMainJSONObject.toString());
	            LiteHttpJson request = LiteHttpJson.create(obMainJSONObject, url);
	            DelAnnounceTask delAnnounceTask = new DelAnnounceTask(CAMApp.getInstance(), handler, null, operateId);
	            if (Build.VERSION.SDK_INT >= 11) {
	                delAnnounceTask.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), request);
	            } else {
	            	delAnnounceTask.execute(request);
	            }
	        
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	}
	
	
	
}
