/*
 * Fetches per-function red-dot counts from the server and writes them into the red-dot map held by
 * CAMApp. exe records the requested function ids, posts them with a visit version, and runs the
 * request on the ThreadUtilUnlimited executor. onPostExecute later reads those same ids to decide
 * which map entries to write. It then refreshes four red-dot slots through CAMActivity, broadcasts
 * update_read_dot_filter and sends message 1 to the handler.
 */
package com.cyvonia.cam.android.phone.remind;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RedDotUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionRedDotTask extends BaseAsyncTask {
	private Handler handler;
	/**
	 * Holds the ids from the last exe call; onPostExecute reads it, so exe must set it before the
	 * reply arrives.
	 */
	private int[] fucArray;

	public FunctionRedDotTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
		this.handler = handler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled())
			return;
		CAMLog.i("function_red_dot", "submit result=" + result.toString());
		if (Helper.check(result)) {
			RedDotUtil.clearLocalRedDot();
			JSONArray arr = result.optJSONArray("redcount");
			if (CAMApp.getInstance().getRedDotMap() == null)
				RedDotUtil.initRedDotMap();
			// The visit flag is reset first and set again only if function 17 appears in the
			// reply.
			CAMApp.getInstance().setShowVisitDot(false);
			// With requested ids, every id gets an entry: its count from the first matching reply
			// item, or 0. E.g. ids {14, 17} and reply [{function:17, count:3}] store 14→0 and
			// 17→3.
			if (null != fucArray && fucArray.length != 0) {
				int count = 0;
				boolean isShowRedDot = false;
				for (int i = 0; i < fucArray.length; i++) {
					if (arr != null && arr.length() > 0) {
						for (int j = 0; j < arr.length(); j++) {
							JSONObject jsonObj = arr.optJSONObject(j);
							if (jsonObj != null
									&& fucArray[i] == jsonObj
											.optInt("function")) {
								// function 17 carries the visit red-dot flag
								if (fucArray[i] == 17){
									isShowRedDot = jsonObj.optBoolean("isshowred", false);
									CAMApp.getInstance()
											.setShowVisitDot(isShowRedDot);
								}
								count = jsonObj.optInt("count");
								// Without this break, a later non-matching item would reset count
								// to 0 through the else branch.
								break;
							}else{
								count = 0;
							}
						}
					} else {
						count = 0;
					}
					CAMApp.getInstance()
							.getRedDotMap().put(fucArray[i], count);
				}
			} else {
				// Without requested ids, every reply item is stored as it comes, keyed by its
				// function value.
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject jsonObj = arr.optJSONObject(i);
						if (jsonObj != null) {
							int function = jsonObj.optInt("function");
							if (function == 17)
								CAMApp.getInstance()
										.setShowVisitDot(jsonObj.optBoolean(
												"isshowred",
												false));
							CAMApp.getInstance()
									.getRedDotMap()
									.put(jsonObj
											.optInt("function"),
											jsonObj.optInt("count"));
							if (function == 14)CAMLog.e("blacklog", "fuc=" + jsonObj.optInt("count"));

						}
					}
				}
			}

			CAMActivity.changeShowRedDot(0);
			CAMActivity.changeShowRedDot(1);
			CAMActivity.changeShowRedDot(2);
			CAMActivity.changeShowRedDot(3);
			Intent mIntent = new Intent("update_read_dot_filter");
			mContext.sendBroadcast(mIntent);
			
			if (handler != null)
				handler.sendEmptyMessage(1);
		}
	}

	public void exe(int[] array, long visitVersion) {
		fucArray = array;
		JSONObject parameter = new JSONObject();
		JSONArray arr = new JSONArray();
		try {
			if (array != null && array.length > 0) {
				for (int i = 0; i < array.length; i++) {
					arr.put(array[i]);
				}
			}
			// A null or empty array leaves out the type field, and onPostExecute pairs that with
			// the branch that stores every returned item.
			if (array != null && array.length > 0)
				parameter.put("type", arr);
			parameter.put("visit_version", visitVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(parameter.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		CAMLog.d("function_red_dot", parameter.toString());
		HttpPost post = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.FunctionRedDot));
		post.setEntity(entity);
		// Uses the ThreadUtilUnlimited executor rather than plain execute, unlike the other
		// reminder tasks.
		executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
				new HttpJson[] { new HttpJson(post) });
	}

}
