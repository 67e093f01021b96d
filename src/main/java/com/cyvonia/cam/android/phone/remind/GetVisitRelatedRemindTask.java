/*
 * Requests visit-related reminder counts with type 6 and the tenant's stored related version. On
 * success it stores the comment count from the customervisit object as the app's related count,
 * then sends message 0 to the handler.
 */
package com.cyvonia.cam.android.phone.remind;

import android.content.Context;
import android.os.Handler;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拜访及拜访关联角标Task
 *
 */
public class GetVisitRelatedRemindTask extends BaseAsyncTask {
	public GetVisitRelatedRemindTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled())
			return;
		if (Helper.isSuccess(result)) {
			JSONObject visitJson = result.optJSONObject("customervisit");
			if (null != visitJson) {
				visitJson.optInt("visit", 0);
				int comment = visitJson.optInt("comment", 0);
				// If customervisit is missing, the related count keeps its old value while the
				// handler is still notified; a missing comment key stores 0.
				CAMApp.getInstance().setRelated(comment);
			}

			if (mHandler != null)
				mHandler.sendEmptyMessage(0);
		}

	}

	public void exe() {
		JSONObject parameter = new JSONObject();
		try {
			parameter.put("type", 6);
			// related_version is read from the object getSpRelatedVersionUtil returns for the
			// current tenant, so the value sent follows whichever tenant is active at exe time.
			parameter.put(
					"related_version",
					CAMApp.getInstance()
							.getSpRelatedVersionUtil(
									CAMApp.getInstance()
											.getTenant()).getVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(parameter.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.OfficeRemindCount));
		post.setEntity(entity);
		execute(new HttpJson[] { new HttpJson(post) });
	}
}
