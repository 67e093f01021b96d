/*
 * Creates a contact for a customer. exe() posts customerid and name as JSON to the AddContact path
 * on the thread pool executor. onPostExecute sends the new contact's id to the handler as what 0,
 * or the message from createLogicErrorMsg on failure.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AddContactTask extends BaseAsyncTask {

	public AddContactTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> deliverHttpJsonMap) {
		super(context, handler, deliverHttpJsonMap);
	}

	public void exe(String customerId,String name) {
		JSONObject params = new JSONObject();
		StringEntity entity = null;

		try {
			params.put("customerid", customerId);
			params.put("name", name);

			CAMLog.d("AddContact", params.toString());
			// If building the JSON or the entity throws, entity stays null and the post is still
			// executed with that null entity.
			entity = new StringEntity(params.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.AddContact));
		post.setEntity(entity);

		// Runs on AsyncTask.THREAD_POOL_EXECUTOR rather than through execute().
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
            return;
        }
		if (Helper.check(result)) {
			if (mHandler != null) {
				Message message = new Message();
				message.what = 0;
				// optString without a fallback gives an empty string when the reply has no "id".
				message.obj = result.optString("id");
				mHandler.sendMessage(message);
			}
		} else if (mHandler != null) {
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}
}
