/*
 * Fetches the video-meeting list from the server with an HTTP POST and turns the JSON reply into
 * VideoMeetBean objects for the caller's Handler. A caller builds the task with a Handler and the
 * shared task map, then starts it with getVMeetList for the full list or getPushVMeet for one
 * meeting id; both post to the same path. When the reply arrives, onPostExecute sends the Handler
 * one message: what 4 after cancellation, what 0 with the parsed list on success, or the message
 * from createLogicErrorMsg otherwise.
 */
package com.cyvonia.cam.android.videomeeting.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.videomeeting.bean.InviteBean;
import com.cyvonia.cam.android.videomeeting.bean.VideoMeetBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoMeetListTask extends BaseAsyncTask {

	public VideoMeetListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(context, handler, taskList);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// The base-class handling runs before any check here, so it still happens for cancelled
		// tasks.
		super.onPostExecute(result);
		// A cancelled task reports only what 4 and never parses or sends the list.
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (Helper.check(result)) {
			// The list is created before the array check, so a successful reply with no "list"
			// array, or an empty one, still yields what 0 with an empty list.
			ArrayList<VideoMeetBean> list = new ArrayList<VideoMeetBean>();
			JSONArray array = result.optJSONArray("list");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					// Entries that are not objects are skipped rather than turned into a bean of
					// defaults.
					if (obj == null) {
						continue;
					}
					VideoMeetBean bean = new VideoMeetBean();

					// The opt getters never throw: a missing key leaves "" for strings, 0 for
					// numbers and false for flags, so a partial record still becomes a bean.
					bean.id = obj.optString("id");
					bean.topic = obj.optString("topic");
					bean.actualstarttime = obj.optLong("actualstarttime");
					bean.starttime = obj.optLong("starttime");
					bean.endtime = obj.optLong("endtime");
					bean.state = obj.optInt("state");
					bean.hasrecord = obj.optBoolean("hasrecord");
					bean.video = obj.optBoolean("video");
					bean.voice = obj.optBoolean("voice");
					bean.record = obj.optBoolean("record");
					bean.number = obj.optString("number");
					// Each meeting carries its own nested "list" of invitees, and each entry
					// becomes an InviteBean built from staffid and memo.
					JSONArray attds = obj.optJSONArray("list");
					if (attds != null) {
						for (int j = 0; j < attds.length(); j++) {
							JSONObject attd = attds.optJSONObject(j);
							if (attd == null) {
								continue;
							}
							String staffid = attd.optString("staffid");
							String memo = attd.optString("memo");
							bean.attds.add(new InviteBean(staffid,memo));
						}
					}
					list.add(bean);
				}
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = list;
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(result));
			}
		}
	}

	public void getVMeetList() {
		// The body is an empty JSON object, "{}"; getPushVMeet differs only by its id field and
		// its executor.
		JSONObject param = null;
		param = new JSONObject();
		try {
			StringEntity entity = new StringEntity(param.toString(), "utf-8");
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.VideoMeetList));
			httpPost.setEntity(entity);
			HttpJson httpJson = new HttpJson(httpPost);
			// If building the request throws, the exception is printed and the task never runs, so
			// the Handler gets no message.
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getPushVMeet(String id){
		JSONObject param = null;
		param = new JSONObject();
		try {
			// The reply goes through the same onPostExecute, so the Handler still receives an
			// ArrayList even though one id was asked for.
			param.put("id", id);
			StringEntity entity = new StringEntity(param.toString(), "utf-8");
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.VideoMeetList));
			httpPost.setEntity(entity);
			HttpJson httpJson = new HttpJson(httpPost);
			// Runs on the executor from ThreadUtilUnlimited instead of the
			// AsyncTask.THREAD_POOL_EXECUTOR that getVMeetList uses.
			this.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), httpJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private ArrayList<VideoMeetBean> buildtest() {
		ArrayList<VideoMeetBean> list = new ArrayList<VideoMeetBean>();
		for (int i = 0; i < 30; i++) {
			VideoMeetBean bean = new VideoMeetBean();
			
			bean.id = MD5.encode(UUID.randomUUID().toString());
			bean.topic = "会议主题" + i;
			bean.actualstarttime = System.currentTimeMillis()-1000*60*6;
			bean.starttime = System.currentTimeMillis()-1000*60*5;
			bean.endtime = System.currentTimeMillis()-1000*60*25;
			if (i%3 == 0) {
				bean.state = 2;
			} else {
				bean.state = 0;
			}
			bean.hasrecord = true;
			bean.record = false;
			bean.number = "10000000000";
			list.add(bean );
		}
		return list;
	}
}
