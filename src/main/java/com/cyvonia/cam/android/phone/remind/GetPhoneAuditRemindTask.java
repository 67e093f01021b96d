/*
 * Requests office reminder counts with type 5. On success it stores the alterphone count as the
 * app's phone-audit total and sends message 0 to the handler.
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

public class GetPhoneAuditRemindTask extends BaseAsyncTask {
	public GetPhoneAuditRemindTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled())
			return;
		if (Helper.isSuccess(result)) {
			// A missing alterphone key stores 0, so a successful reply without it clears the
			// previous count.
			int count = result.optInt("alterphone", 0);
			CAMApp.getInstance().setPhoneAudit(count);
			// On an unsuccessful or cancelled reply the handler gets nothing and the stored count
			// is kept.
			if (mHandler != null)
				mHandler.sendEmptyMessage(0);
		}

	}

	public void exe() {
		JSONObject parameter = new JSONObject();
		try {
			// Type 5 tells this request apart from the type 4 and type 6 requests sent to the same
			// OfficeRemindCount path.
			parameter.put("type", 5);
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
