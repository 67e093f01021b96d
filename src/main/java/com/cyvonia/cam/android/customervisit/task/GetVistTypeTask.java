/*
 * Fetches either visit types or visit projects from the server and gives them to a caller's
 * Handler as a list of CommonBean. Each request method posts an empty JSON object to its own path
 * on the pool executor. Both share one onPostExecute, so the Handler's message does not say which
 * request produced it. A response that passes Helper.check becomes one bean per object in "list"
 * and is sent with what 0. Any other response is turned into an error message by the base class.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customervisit.bean.CommonBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetVistTypeTask extends BaseAsyncTask{

    public GetVistTypeTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> currTaskClazz) {
		super(context, handler, currTaskClazz);
	}
    
    /**
     * getVistType
     */
    public void getVistType(){
        JSONObject jsonObject = new JSONObject();
        StringEntity jsonEntity = null;
		try {
		    // The body is the serialised empty object "{}". If building the entity throws, the
		    // exception is only printed and the post still goes out with jsonEntity left null.
		    jsonEntity = new StringEntity(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
		    e.printStackTrace();
		}
		HttpPost httpPost = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.vistType));
		
		httpPost.setEntity(jsonEntity);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
        		new HttpJson(httpPost));
    }
    
    /**
     * getVistProject
     */
    public void getVistProject(){
        // Same flow as getVistType but posted to the vistProject path. Its result arrives through
        // the same onPostExecute with the same message code 0.
        JSONObject jsonObject = new JSONObject();
        StringEntity jsonEntity = null;
        try {
            jsonEntity = new StringEntity(jsonObject.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpPost httpPost = new HttpPost(
        		CAMApp.getInstance().getRequestUrl()
        		.req(RequestURL.Path.vistProject));
        
        httpPost.setEntity(jsonEntity);
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new HttpJson(httpPost));
    }

	/* (non-Javadoc)
	 * @see com.cyvonia.cam.android.phone.asynctask.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(JSONObject result) {
	    super.onPostExecute(result);
	    // A cancelled task sends nothing, so the Handler gets no message at all for it.
	    if (isCancelled()) {
	        return;
	    }
	    if(Helper.check(result)){
	        JSONArray list = result.optJSONArray("list");
	        ArrayList<CommonBean> listData = new ArrayList<CommonBean>();
	        // A missing or empty "list" still produces an empty ArrayList, so the Handler receives
	        // what 0 with zero items rather than an error.
	        if(list!=null&&list.length()>0){
	            for(int i=0;i<list.length();i++){
	                JSONObject recordJs = list.optJSONObject(i);
	                // Elements that are not JSON objects are skipped, so the bean list can be
	                // shorter than the array; for example [{"id":"a"}, 5] yields one bean. Missing
	                // keys become empty strings through optString.
	                if(recordJs!=null){
	                    CommonBean bean = new CommonBean();
	                    bean.id= recordJs.optString("id");
	                    bean.code = recordJs.optString("code");
	                    bean.title = recordJs.optString("title");
	                    bean.name = recordJs.optString("name");
	                    bean.des = recordJs.optString("des");
	                    listData.add(bean);
	                }
	            }
	        }
	        if(mHandler!=null){
	             Message msg =new Message();
	                msg.what = 0;
	                msg.obj=listData;
	                mHandler.sendMessage(msg);
	        }
	    }else if(mHandler!=null){
	        // createLogicErrorMsg comes from BaseAsyncTask, which sets the message code and
	        // content for the error case.
	        mHandler.sendMessage(createLogicErrorMsg(result));
	    }
	}
}
