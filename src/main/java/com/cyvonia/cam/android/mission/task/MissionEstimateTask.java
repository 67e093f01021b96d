package com.cyvonia.cam.android.mission.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.mission.bean.Indicator;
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

/**
 * 任务评价：提交对一名参与人的各指标评分和评语。成功 what=1，失败 what=0。
 */
public class MissionEstimateTask extends BaseAsyncTask {

	public MissionEstimateTask(Context context, Handler h,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, h, taskMap);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = result != null && Helper.isSuccess(result) ? 1 : 0;
			mHandler.sendMessage(msg);
		}
	}

	public void exe(String missionId, String staffId, ArrayList<Indicator> indicators, String remark) {
		JSONObject params = new JSONObject();
		StringEntity uploadEntity = null;
		try {
			params.put("id", missionId);
			params.put("staffid", staffId);
			JSONArray score = new JSONArray();
			for (int i = 0; indicators != null && i < indicators.size(); i++) {
				Indicator ind = indicators.get(i);
				score.put(new JSONObject().put("indicatorid", ind.getId()).put("score", ind.getScor()));
			}
			params.put("score", score);
			params.put("remark", remark);
			uploadEntity = new StringEntity(params.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.MissionExtimate));
		httpPost.setEntity(uploadEntity);
		execute(new HttpJson(httpPost));
	}
}
