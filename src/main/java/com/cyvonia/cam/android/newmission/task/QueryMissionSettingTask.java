/*
 * Fetches the mission configuration with a bodiless POST and saves the raw JSON through
 * NewMissionUtil.saveMissionConfig. It also copies the response's "mode" into CAMApp.missionMode.
 * NewMissionListTask reads that value to choose its endpoint and body, so this request must finish
 * before a mission list is requested if the list is to follow the server's mode. No handler
 * message is sent here.
 */
package com.cyvonia.cam.android.newmission.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.newmission.bean.MissionConfig;
import com.cyvonia.cam.android.newmission.utils.NewMissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/** 獲取任務配置 */
public class QueryMissionSettingTask extends BaseAsyncTask {
	private Context mContext;

	public QueryMissionSettingTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> requestMap) {
		super(context, handler, requestMap);
		mContext = context;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task skips both the save and the mode update, so CAMApp.missionMode keeps
		// its earlier value.
		if (isCancelled()) {
			return;
		}
		if (Helper.check(result)) {
			// The whole response is stored before any field is parsed, so the saved copy also
			// keeps fields that are not mapped below.
			NewMissionUtil.saveMissionConfig(mContext, result.toString());
			MissionConfig config = new MissionConfig();
			config.isAddGroup = result.optBoolean("isaddgroup");
			config.isWriteHour = result.optBoolean("iswritehour");
			config.isSelectSub = result.optBoolean("isselectsub");
			config.missionName = result.optString("missionname");
			config.groupName = result.optString("groupname");
			config.subMissionName = result.optString("submissionname");
			config.checkIn = result.optBoolean("checkin");
			config.checkOut = result.optBoolean("checkout");
			config.isModifyHours = result.optBoolean("ismodifyhours");
			config.isActivityRequired = result.optBoolean("isactivitytyperequired");
			config.isSuper=result.optBoolean("issuper");
			// Missing booleans read as false and missing strings as empty text.
			config.mode = result.optInt("mode",0);
			// A response without "mode" resets missionMode to 0, which sends later list queries to
			// the NewMissionList endpoint.
			CAMApp.missionMode = result.optInt("mode",0);
		}
	}

	public void exe() {
		HttpPost post = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.MissionSetting));
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
	}
}
