/*
 * Completes a work log submission with the server's reply. On an accepted reply it updates the
 * local summary, then fills the submitted WorkLog with the server-assigned log id, version and
 * creation time plus the current user's id. The WorkLog is sent inside a map under "worklog" as
 * what=0. A rejected reply sends the explanation or message text as what=1, and cancellation sends
 * an empty 9702 message.
 */
package com.cyvonia.cam.android.newlog.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.utils.Utils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 提交日志的异步任务
 */
public class SubmitLogTask extends BaseAsyncTask {

	private Handler mhandler;
	private WorkLog worklog;
	private CAMApp app;
	private Utils utils;

	public SubmitLogTask(Context context, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map,
			WorkLog worklog, CAMApp app) {
		super(context, mHandler, map);
		mhandler = mHandler;
		this.worklog = worklog;
		this.app = app;
		// One Utils instance per task, used only for the summary update below.
		utils = new Utils(app);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (mhandler != null) {
				mhandler.sendEmptyMessage(9702);
			}
			return;
		}

		if (Helper.check(result)) {
			CAMLog.d("respone", result.toString());
			try {
				// extra 中第一项的 type 和 time 用于更新汇总
				JSONArray array = result.optJSONArray("extra");
				HashMap<String, Object> map = new HashMap<String, Object>();
				if (array != null && array.length() > 0) {
					JSONObject extraJson = array.getJSONObject(0);
					long time = Long.valueOf(extraJson.optLong("time"));
					int type = Integer.valueOf(extraJson.optInt("type"));
					// The flag passed to updateSumary is CAMApp.isMR. When "extra" is missing or
					// empty, the summary is left untouched.
					if (CAMApp.isMR) {
						utils.updateSumary(time, true, type);
					} else {
						utils.updateSumary(time, false, type);
					}
				}
				// The WorkLog passed to the constructor is changed in place, so any other holder
				// of that reference also sees these values.
				worklog.setLogId(result.optString("logid"));
				//更新版本号
				worklog.setVersion(result.optDouble("version"));
				//创建时间
				worklog.setCreateTime(result.optLong("createtime"));
				worklog.setStaffId(CAMApp.selfId);
				worklog.setStaffName("我");
				map.put("worklog", worklog);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = map;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String error = result.optString("explanation", "");
			if (error.equals("")) {
				error = result.optString("message", "");
			}

			// 提交失败
			Message msg = new Message();
			msg.what = 1;
			msg.obj = error;
			mhandler.sendMessage(msg);
		}

	}

}
