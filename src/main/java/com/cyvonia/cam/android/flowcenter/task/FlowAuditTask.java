/*
 * Sends one approval action on a single flow item to the FlowOperate endpoint and reports the
 * outcome to the caller's handler. The caller constructs the task and calls submit once. submit
 * builds a UTF-8 JSON body and starts the task. onPostExecute then posts what 1 with a fixed
 * failure text if the task was cancelled, or what 0 with the raw response object otherwise. The
 * handler and task map go to the BaseAsyncTask constructor.
 */
package com.cyvonia.cam.android.flowcenter.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class FlowAuditTask extends BaseAsyncTask {
	public FlowAuditTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap) {
		super(context, handler, asyncTaskMap);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(isCancelled()) {
            if(mHandler != null) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = "请求发送失败";
                mHandler.sendMessage(msg);
            }
            return;
        }
		// Unlike the list tasks, the response is forwarded as is with no Helper.check test, so the
		// handler must read success or failure from the JSON itself.
		Message msg = new Message();
        msg.what = 0;
        msg.obj = result;
        mHandler.sendMessage(msg);
	}

	public void submit(String id, int action, String reason, String ccs,
			String nextNode, ArrayList<String> staffIds) {
		try {
			JSONObject json = new JSONObject();
			StringEntity data = null;
			try {
				JSONArray jsonID = new JSONArray();
				// ids is always a one-element array holding the single id passed in.
				jsonID.put(id);
				json.put("ids", jsonID);
				json.put("action", action);
				if (!StringUtil.isEmpty(reason)) {
					json.put("reason", reason);
				}
				
				if (!StringUtil.isEmpty(ccs)) {
					try {
						// ccs must be JSON array text such as ["a","b"]; if it does not parse, the
						// field is left out and the rest of the body is still sent.
						JSONArray jsonCc = new JSONArray(ccs);
						json.put("ccs", jsonCc);
					} catch(Exception e){
						e.printStackTrace();
					}
				}
				if (!StringUtil.isEmpty(nextNode)) {
					json.put("nextnode", nextNode);
				}
				if(staffIds != null && staffIds.size()>0){
				    JSONArray staffjsons = new JSONArray();
				    for (int i = 0; i < staffIds.size(); i++) {
				        staffjsons.put(staffIds.get(i));
                    }
	                json.put("selectstaffids", staffjsons);
				}
				
				data = new StringEntity(json.toString(), "UTF-8");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.FlowOperate));
			request.setEntity(data);
			execute(new HttpJson[] { new HttpJson(request) });
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
