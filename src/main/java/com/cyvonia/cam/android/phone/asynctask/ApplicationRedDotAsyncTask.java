/*
 * Asks whether the apply module needs a red-dot hint. onPostExecute logs the four pending counts
 * under "work_apply" and then signals the handler with what 1.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * @ClassName: ApplicationRedDotAsyncTask
 * @Description: 请求是否需要申请模块的红点提示
 */
public class ApplicationRedDotAsyncTask extends BaseAsyncTask {

	/**
	 * This private field shadows the inherited mHandler, and both are set to the constructor's
	 * handler.
	 */
	private Handler mHandler = null;

	public ApplicationRedDotAsyncTask(Context context,
			Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		this.mHandler = handler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			// A cancelled task reports 101 and stops.
			mHandler.sendEmptyMessage(101);
			return;
		}
		Message msg = new Message();
		if (result != null) {
			JSONObject jobject = result.optJSONObject("work_apply");
			if (jobject != null) {
				// Each count defaults to 0 when its key is missing. The counts are only logged and
				// are not put into the message.
				int payApply = jobject.optInt("pay", 0);
				int salesApply = jobject.optInt("sales", 0);
				int buyApply = jobject.optInt("buy", 0);
				int generApply = jobject.optInt("general", 0);
				CAMLog.v("parseRemindCount", "payApply=" + payApply
						+ "  salesApply=" + salesApply + "  buyApply="
						+ buyApply + "  generApply=" + generApply);
			}
			msg.what = 1;
		}
		mHandler.sendMessage(msg);
	}

}
