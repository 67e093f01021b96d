/*
 * Requests office reminder counts with type 4. On success it stores the sum of the pay, sales, buy
 * and general counts from work_approval as the app's work-audit total, then sends message 0 to the
 * handler.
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

public class GetApplyAuditRemindTask extends BaseAsyncTask {
	public GetApplyAuditRemindTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled())
			return;
		if (Helper.isSuccess(result)) {
			// If work_approval is missing, the stored total stays as it was but the handler is
			// still notified.
			JSONObject pending = result.optJSONObject("work_approval");
			if (null != pending) {
				int num = 0;
				// Each missing counter counts as 0, e.g. pay 2 and buy 1 with no sales or general
				// give a total of 3.
				int payAudit = pending.optInt("pay", 0);
				num = num + payAudit;
				int salesAudit = pending.optInt("sales", 0);
				num = num + salesAudit;
				int buyAudit = pending.optInt("buy", 0);
				num = num + buyAudit;
				int generalPing = pending.optInt("general", 0);
				num = num + generalPing;
				CAMApp.getInstance().setWorkAudit(num);
			}

			if (mHandler != null)
				mHandler.sendEmptyMessage(0);
		}
	}

	public void exe() {
		JSONObject parameter = new JSONObject();
		try {
			// Shares the OfficeRemindCount path with GetPhoneAuditRemindTask (type 5) and
			// GetVisitRelatedRemindTask (type 6); this type value is what tells the requests
			// apart.
			parameter.put("type", 4);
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
