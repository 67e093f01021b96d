/*
 * Requests pending-approval counts for a given type and copies each count found in the reply into
 * the matching CAMApp setter: leave, overtime, business travel, patch-check and patch-clock
 * approvals. It does not check for success first. Unless cancelled, it sends message 0 to the
 * handler whenever the handler is set.
 */
package com.cyvonia.cam.android.phone.remind;

import android.content.Context;
import android.os.Handler;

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

public class GetAttdRemindTask extends BaseAsyncTask {
	public GetAttdRemindTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled())
			return;
		// -1 marks a missing key, so only counts actually returned overwrite stored values, and a
		// returned 0 still clears one. E.g. {leave_approval:0} sets leave to 0 and leaves the
		// other four untouched.
		int leave_approval = result.optInt(AttdRemindConst.LEAVE_APPROVAL, -1);
		int extwork_approval = result.optInt(AttdRemindConst.EXTWORK_APPROVAL,
				-1);
		int busitrave_approval = result.optInt(
				AttdRemindConst.BUSITRAVEL_APPROVAL, -1);
		int patchcheck_approval = result.optInt(
				AttdRemindConst.PATCHCHECK_APPROVAL, -1);
		int patch_clock_approval = result.optInt(
				AttdRemindConst.PATCH_CLOCK_APPROVAL, -1);

		if (leave_approval != -1)
			CAMApp.getInstance()
					.setLeaveApproval(leave_approval);
		if (extwork_approval != -1)
			CAMApp.getInstance()
					.setOvertimeApproval(extwork_approval);
		if (busitrave_approval != -1)
			CAMApp.getInstance()
					.setBusinessApproval(busitrave_approval);
		if (patchcheck_approval != -1)
			CAMApp.getInstance()
					.setPatchcheckApproval(patchcheck_approval);
		if (patch_clock_approval != -1)
			CAMApp.getInstance()
					.setPatchClockApproval(patch_clock_approval);
		if (mHandler != null)
			mHandler.sendEmptyMessage(0);
	}

	/**
	 * The type goes unchanged into the RemindPending request, and the reply handling does not
	 * depend on it.
	 */
	public void exe(int type) {
		JSONObject parameter = new JSONObject();
		try {
			parameter.put("type", type);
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
						.req(RequestURL.Path.RemindPending));
		post.setEntity(entity);
		execute(new HttpJson[] { new HttpJson(post) });
	}
}
