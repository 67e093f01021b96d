/*
 * Requests a page of system messages from the Sysmsg endpoint and turns the reply into Msgbean
 * objects for a Handler. query builds a JSON body with the request type, optional supervise and
 * urge-to-do ids, limit and offset, then runs the task on THREAD_POOL_EXECUTOR. When the reply
 * arrives, onPostExecute parses the sysmsglist array, including each message's actions and links,
 * and sends the handler either a result map or an error string. The map is a field of the task, so
 * every success report hands over that same instance.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ActionBean;
import com.cyvonia.cam.android.communication.bean.LinkBillBean;
import com.cyvonia.cam.android.communication.bean.Msgbean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SystemMsgListTask extends BaseAsyncTask {
    private Context mContext;
    private Handler mHandler;
    /**
     * Success payload sent as msg.obj: key sysmsglist holds an ArrayList<Msgbean> and key hasmore
     * holds a Boolean; both keys are overwritten on each success.
     */
    private HashMap<String, Object> datamap;

    public SystemMsgListTask(Context context,Handler handler,HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map){
        super(context, handler, map);
        this.mContext = context;
        this.mHandler = handler;
        datamap = new HashMap<String, Object>();
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        // The base class handling runs first; after it, a cancelled task sends nothing to the
        // handler.
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        // When Helper.check accepts the reply, the handler gets what 0 with datamap; otherwise it
        // gets what 1 with an error text.
        if(Helper.check(result)){
            JSONArray msgList = result.optJSONArray("sysmsglist");
            // optBoolean yields false when the key is absent, so a reply without hasmore reads as
            // the last page.
            boolean hasmore = result.optBoolean("hasmore");
            ArrayList<Msgbean> list = new ArrayList<Msgbean>();
            // A missing or empty array still reaches the handler, as an empty list.
            if(msgList != null && msgList.length() > 0){
                for(int i = 0; i < msgList.length(); i++){
                    JSONObject object = msgList.optJSONObject(i);
                    
                    Msgbean bean = new Msgbean();
                    bean.setId(object.optString("id"));
                    bean.setContent(object.optString("msg"));
                    bean.setTitle(object.optString("title"));
                    bean.setTime(object.optLong("time"));
                    bean.setSender(object.optString("sender"));
                    bean.setHasRead(object.optBoolean("hasread"));
                    
                    // -1 stands in when the message carries no function value.
                    bean.setFunction(object.optInt("function", -1));
                    
                    JSONArray actionArr = object.optJSONArray("actions");
                    if (actionArr != null) {
                    	int le = actionArr.length();
                    	for (int j = 0; j < le; j++) {
                    		JSONObject actionObj = actionArr.optJSONObject(j);
                    		// Null or non-object entries in the actions array are skipped rather
                    		// than added as empty actions.
                    		if (actionObj!=null) {
                    			ActionBean actionBean = new ActionBean();
                    			actionBean.code = actionObj.optString("code");
                    			actionBean.title = actionObj.optString("title");
                    			actionBean.color = actionObj.optInt("color");
                    			// An action without an enable key counts as enabled, and a missing
                    			// color becomes 0.
                    			actionBean.enable = actionObj.optBoolean("enable", true);
                    			bean.addAction(actionBean);
                    		}
                    	}
                    }
                    
                    JSONArray linksList = object.optJSONArray("links");
                    if (linksList!=null) {
                    	int le = linksList.length();
                    	for (int j = 0; j < le; j++) {
                    		JSONObject linkObj = linksList.optJSONObject(j);
                    		if(linkObj!=null){
                    			LinkBillBean linkBillBean = new LinkBillBean();
                    			linkBillBean.offset = linkObj.optInt("offset");
                    			linkBillBean.limit = linkObj.optInt("limit");
                    			linkBillBean.recordid = linkObj.optString("recordid");
                    			linkBillBean.billname = linkObj.optString("billname");
                    			linkBillBean.typeId = linkObj.optString("typeid");
                    			// Links use the same -1 default for function; offset and limit
                    			// default to 0 and strings to empty.
                    			linkBillBean.function = linkObj.optInt("function", -1);
                    			bean.addLinkBillBean(linkBillBean);
                    		}
                    	}
                    }
                    
                    list.add(bean);
                }
            }            
            
            datamap.put("sysmsglist", list);
            datamap.put("hasmore", hasmore);
            if (mHandler!=null) {
            	Message msg = new Message();
            	msg.what = 0;
            	msg.obj = datamap;
            	mHandler.sendMessage(msg);	
			}
        }else{
            // The explanation text is preferred. The message key is used only when explanation is
            // absent or empty, and an empty string is sent if neither exists.
            String errorMsg = result.optString("explanation","");
            if(errorMsg.equals("")){
                errorMsg = result.optString("message","");
            }
        	
        	if (mHandler!=null) {
        		Message msg = new Message();
            	msg.what = 1;
            	msg.obj = errorMsg;
            	mHandler.sendMessage(msg);
			}
        }
    }

    /**
     * requestType, limit and offset are always sent, while supervise and urgetodo are added only
     * when StringUtil.isEmpty rejects them. Any exception while building or starting the request
     * is swallowed, and in that case the handler receives no message at all.
     */
    public void query(int requestType, int limit, int offset, String supervise, String urgetodo){
        HttpPost post = new HttpPost(CAMApp.getInstance()
                .getRequestUrl().req(RequestURL.Path.Sysmsg));
        JSONObject object = new JSONObject();
        try {
            object.put("type", requestType);
            if (!StringUtil.isEmpty(supervise)) {
                object.put("superviseid", supervise);
            }
            if (!StringUtil.isEmpty(urgetodo)) {
                object.put("urgetodoid", urgetodo);
            }
            object.put("limit", limit);
            object.put("offset", offset);
            // The body is the JSON object encoded as UTF-8. For example, type 1, limit 20 and
            // offset 0 with both ids empty give a body with just those three keys.
            StringEntity entity = new StringEntity(object.toString(), "utf-8");
            post.setEntity(entity);
            this.executeOnExecutor(THREAD_POOL_EXECUTOR, new HttpJson(post));
        } catch (Exception e) {
        }
    }



}
