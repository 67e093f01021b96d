/*
 * Fetches system messages from the Sysmsg endpoint for paging and, when exactly one message is
 * requested, also parses that newest message. exe records whether limit is 1, posts limit, offset
 * and the unread flag, and runs on ThreadUtilUnlimited's executor. onPostExecute packs hasmore and
 * next into the message arguments and, only in the single-message case, builds a Msgbean with its
 * actions and links as msg.obj. A rejected reply produces what 2 with the explanation text.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ActionBean;
import com.cyvonia.cam.android.communication.bean.LinkBillBean;
import com.cyvonia.cam.android.communication.bean.Msgbean;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgTask extends BaseAsyncTask{

    /**
     * Set by exe when limit is 1. It decides both whether the first entry is parsed and whether
     * msg.obj is filled, and nothing in this class sets it back to false.
     */
    private boolean isNewestMsg = false;

    public SystemMsgTask(Context context,Handler handler,HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map){
        super(context, handler, map);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if(Helper.isSuccess(result)){
            
            JSONArray msgList = result.optJSONArray("sysmsglist");
            // An absent hasmore reads as false.
            boolean hasmore = result.optBoolean("hasmore", false);
            Msgbean messageFirst = null;
            // With a missing or empty list, messageFirst stays null.
            if(msgList !=null && msgList.length()>0){
                try {
                    // Only entry 0 is read; any further entries in the array are ignored.
                    if(isNewestMsg){
                        // getJSONObject throws when entry 0 is not an object; the catch below
                        // swallows that, and messageFirst stays null.
                        JSONObject temp2 = msgList.getJSONObject(0);
                        if (temp2!=null) {
                            messageFirst = new Msgbean();
                            messageFirst.setId(temp2.optString("id"));
                            messageFirst.setContent(temp2.optString("msg"));
                            messageFirst.setTitle(temp2.optString("title"));
                            messageFirst.setTime(temp2.optLong("time"));
                            messageFirst.setSender(temp2.optString("sender"));
                            // hasread is not read in this path, unlike the list task.
                            messageFirst.setFunction(temp2.optInt("function", -1));
                        }
                        JSONArray actionArr = temp2.optJSONArray("actions");
                        if (actionArr != null) {
                        	int le = actionArr.length();
                        	for (int j = 0; j < le; j++) {
                        		JSONObject object = actionArr.optJSONObject(j);
                        		if (object!=null) {
                        			ActionBean actionBean = new ActionBean();
                        			actionBean.code = object.optString("code");
                        			actionBean.title = object.optString("title");
                        			actionBean.color = object.optInt("color");
                        			// Defaults match the list task: enable true and color 0.
                        			actionBean.enable = object.optBoolean("enable", true);
                        			messageFirst.addAction(actionBean);
                        		}
                        	}
                        }
                        JSONArray linksList = temp2.optJSONArray("links");
                        if (linksList!=null) {
                        	int le = linksList.length();
                    		for (int j = 0; j < le; j++) {
                    			JSONObject object = linksList.optJSONObject(j);
                    			if (object!=null) {
                    				LinkBillBean linkBillBean = new LinkBillBean();
                        			linkBillBean.offset = object.optInt("offset");
                        			linkBillBean.limit = object.optInt("limit");
                        			linkBillBean.recordid = object.optString("recordid");
                        			linkBillBean.billname = object.optString("billname");
                        			linkBillBean.typeId = object.optString("typeid");
                        			// function defaults to -1, while offset and limit default to
                        			// 0.
                        			linkBillBean.function = object.optInt("function", -1);
                        			messageFirst.addLinkBillBean(linkBillBean);										
								}
							}
                    	}
                        
                        
                    }
                }
                catch (Exception e)
                {
                }
            }
            if (mHandler!=null) {
                Message msg = new Message();
                msg.what = 0;
                // arg1 encodes hasmore as 1 or 0, and arg2 is the server's next value, which is 0
                // when absent. For example, hasmore true with next 20 gives arg1 1 and arg2 20.
                msg.arg1 = hasmore?1:0;
                msg.arg2 = result.optInt("next");
                // Outside the single-message case obj stays null, even when messages came back.
                if(isNewestMsg){
                    msg.obj = messageFirst;
                }
                mHandler.sendMessage(msg);
            }
        }
        else{
            String errorMsg = result.optString("explanation","");
            if (mHandler!=null) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = errorMsg;
                mHandler.sendMessage(msg);
            }
        }
    }
    
    /**
     * The hasread argument is sent under the key unread. A limit of 1 switches the task into
     * single-message mode before the request starts, so the flag is already set when onPostExecute
     * runs.
     */
    public void exe(int limit, int offset, boolean hasread){
        if(limit == 1)
            isNewestMsg = true;
        JSONObject object = new JSONObject();
        try
        {
            object.put("limit", limit);
            object.put("offset", offset);
            object.put("unread", hasread);
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        StringEntity entity = null;
        try
        {
            entity = new StringEntity(object.toString(),"UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(CAMApp.getInstance()
                .getRequestUrl().req(RequestURL.Path.Sysmsg));
        post.setEntity(entity);
        // Runs on the executor from ThreadUtilUnlimited rather than the THREAD_POOL_EXECUTOR used
        // by the sibling message tasks.
        this.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(post));
    }

}
