/*
 * Loads the list of mission indicators from the MissionIndicator path and hands it to the caller's
 * handler. exe posts an empty JSON object, the base class performs the request, and onPostExecute
 * turns the "indicators" array into a list of Indicator objects plus a map from indicator id to
 * color. Both are wrapped in a MissionBean sent as what=1; a failed or unsuccessful reply sends
 * what=0 with no payload.
 */
package com.cyvonia.cam.android.mission.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.mission.bean.Indicator;
import com.cyvonia.cam.android.mission.bean.MissionBean;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务指标：获取指标列表
 */
public class MissionIndicatorTask extends BaseAsyncTask {

		public MissionIndicatorTask(Context context, Handler h,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
			super(context, h, taskMap);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A cancelled task sends no message at all.
			if (isCancelled()) {
				return;
			}
			CAMLog.e("missiontag", "indicator result=" + result);
			if (result != null && Helper.isSuccess(result)) {
				// Keyed by indicator id; with duplicate ids the later entry's color wins in the
				// map, while the list keeps both entries.
				HashMap<String, Integer> colorMap = new HashMap<>();
				ArrayList<Indicator> indList = new ArrayList<>();
	            JSONArray indArr = result.optJSONArray("indicators");
	            // A missing or empty array still counts as success and yields an empty list and
	            // map.
	            if(indArr != null && indArr.length() >0){
	                for(int i=0;i<indArr.length();i++){
	                    JSONObject object = indArr.optJSONObject(i);
	                    if(object != null){
	                        String id = object.optString("indicatorid");
	                        String name = object.optString("indicatorname");
	                        // Falls back to color 0 when the field is absent or not numeric.
	                        int color = object.optInt("indicatorcolor",0);
	                        // Entries lacking an id or a name are dropped from both the list and
	                        // the color map, so the two stay consistent.
	                        if(StringUtil.isEmpty(id) ||StringUtil.isEmpty(name) ){
	                        	continue;
	                        }
	                        Indicator ind = new Indicator();
	                        ind.setId(id);
	                        ind.setName(name);
	                        ind.setColor(color);
	                        indList.add(ind);
	                        colorMap.put(id, color);
	                    }
	                }
	            }
				// Without a handler the parsed results are simply discarded.
				if (mHandler != null) {
				    MissionBean mb = new MissionBean();
					CAMLog.i("missiontag", "indicator list="+indList.size());
				    mb.setIndList(indList);
				    mb.setColorMap(colorMap);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = mb;
					mHandler.sendMessage(msg);
				}
			} else {
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
			}
		}

		/**
		 * The request body is always the empty object "{}"; if the entity cannot be built, the
		 * post is sent without a body.
		 */
		public void exe() {
			JSONObject params = new JSONObject();
			HttpPost httpPost = null;
			StringEntity uploadEntity = null;
			try {
				uploadEntity = new StringEntity(params.toString(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req((RequestURL.Path.MissionIndicator)));
			httpPost.setEntity(uploadEntity);
			HttpJson hj = new HttpJson(httpPost);
			execute(hj);
		}
	}
