/*
 * Sends summary changes to the server and reports the reply through a Handler. Four request
 * builders post JSON on the thread pool: delete and hasSummary go to their own endpoints. modify,
 * submit4Single and delete4Single all post to the modify-summary endpoint with the summary's
 * meetingid, id and title, plus a changelist or dellist. One onPostExecute handles every reply, so
 * success always arrives as what=0, with the returned id in obj and recordidlist plus deletelist
 * in the Bundle. Cancellation sends what=4, and a rejected reply sends the logic-error message.
 */
package com.cyvonia.cam.android.meetingsummary.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.meetingsummary.bean.MSBean;
import com.cyvonia.cam.android.meetingsummary.bean.MSDetailBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSModifyTask extends BaseAsyncTask {
	/**
	 * Set only by delete4Single and echoed back in the success Bundle as deletelist; if
	 * delete4Single was not called on this instance, it is null there.
	 */
	private String delete4SingleId;

	public MSModifyTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
	}

	// 删除纪要
	public void delete(String summaryid) {
		HttpPost httppost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.DeleteSummary));
		JSONObject jsonobject = new JSONObject();
		try {
			// An empty summaryid leaves the body as an empty JSON object.
			if (!TextUtils.isEmpty(summaryid)) {
				jsonobject.put("summaryid", summaryid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("DeleteSummary", jsonobject.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonobject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httppost.setEntity(entity);
		HttpJson messagepushtaskget = new HttpJson(httppost);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson[] { messagepushtaskget });
	}

	// 修改 和 删除某单项 提交的时候，调用这个接口
	public void modify(MSBean bean, ArrayList<String> deleteList) {
		HttpPost httppost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.ModifySummary));
		JSONObject jsonobject = new JSONObject();
		try {
			if (!TextUtils.isEmpty(bean.meetingid)) {
				jsonobject.put("meetingid", bean.meetingid);
			}
			if (!TextUtils.isEmpty(bean.id)) {
				jsonobject.put("id", bean.id);
			}
			// title is always put, but with a null title org.json's put removes the key, so it is
			// omitted.
			jsonobject.put("title", bean.title);
			// Only entries with isModify set go into changelist; if details is non-empty but
			// nothing is flagged, an empty changelist array is still sent.
			if (bean.details != null && bean.details.size() > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < bean.details.size(); i++) {
					MSDetailBean detail = bean.details.get(i);
					if (detail.isModify) {
						JSONObject jDetail = new JSONObject();
						// Entries whose recordid contains localdata_ are sent with content only
						// and no recordid, for example localdata_2 gives {"content":...} while r17
						// gives {"recordid":"r17","content":...}.
						if (!detail.recordid.contains("localdata_")) {
							jDetail.put("recordid", detail.recordid);
						}
						jDetail.put("content", detail.content);
						// 艾特
						if (detail.atIds != null && detail.atIds.size() > 0) {
							JSONArray atArray = new JSONArray();
							for (int j = 0; j < detail.atIds.size(); j++) {
								atArray.put(detail.atIds.get(j));
							}
							jDetail.put("atailids", atArray);
						}
						array.put(jDetail);
					}
				}
				jsonobject.put("changelist", array);
			}
			// dellist carries deleteList's ids as given and is left out when deleteList is null or
			// empty.
			if (deleteList != null && deleteList.size() > 0) {
				JSONArray dels = new JSONArray();
				for (int i = 0; i < deleteList.size(); i++) {
					dels.put(deleteList.get(i));
				}
				jsonobject.put("dellist", dels);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("ModifySummary", jsonobject.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonobject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httppost.setEntity(entity);
		HttpJson messagepushtaskget = new HttpJson(httppost);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson[] { messagepushtaskget });
	}

	// 提交某单项，调用这个接口
	public void submit4Single(MSBean bean, MSDetailBean detail) {
		HttpPost httppost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.ModifySummary));
		JSONObject jsonobject = new JSONObject();
		try {
			if (!TextUtils.isEmpty(bean.meetingid)) {
				jsonobject.put("meetingid", bean.meetingid);
			}
			if (!TextUtils.isEmpty(bean.id)) {
				jsonobject.put("id", bean.id);
			}
			jsonobject.put("title", bean.title);
			// The detail goes into changelist whatever its isModify flag, but only when its
			// content is non-empty; empty content posts just the summary fields.
			if (!TextUtils.isEmpty(detail.content)) {
				JSONArray array = new JSONArray();
				JSONObject jDetail = new JSONObject();
				// The same localdata_ rule as in modify applies: such records are sent without a
				// recordid.
				if (!detail.recordid.contains("localdata_")) {
					jDetail.put("recordid", detail.recordid);
				}
				jDetail.put("content", detail.content);

				// 艾特
				if (detail.atIds != null && detail.atIds.size() > 0) {
					JSONArray atArray = new JSONArray();
					for (int j = 0; j < detail.atIds.size(); j++) {
						atArray.put(detail.atIds.get(j));
					}
					jDetail.put("atailids", atArray);
				}

				array.put(jDetail);
				jsonobject.put("changelist", array);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("ModifySummary", jsonobject.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonobject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httppost.setEntity(entity);
		HttpJson messagepushtaskget = new HttpJson(httppost);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson[] { messagepushtaskget });
	}

	// 删除 某单项纪要 接口
	public void delete4Single(MSBean bean, String delete4SingleId) {
		// Stored before the request so that onPostExecute can return it as deletelist.
		this.delete4SingleId = delete4SingleId;
		HttpPost httppost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.ModifySummary));
		JSONObject jsonobject = new JSONObject();
		try {
			if (!TextUtils.isEmpty(bean.meetingid)) {
				jsonobject.put("meetingid", bean.meetingid);
			}
			if (!TextUtils.isEmpty(bean.id)) {
				jsonobject.put("id", bean.id);
			}
			jsonobject.put("title", bean.title);

			JSONArray dels = new JSONArray();
			// dellist always holds exactly this one id, even when it is empty.
			dels.put(delete4SingleId);
			jsonobject.put("dellist", dels);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("ModifySummary", jsonobject.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonobject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httppost.setEntity(entity);
		HttpJson messagepushtaskget = new HttpJson(httppost);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson[] { messagepushtaskget });
	}

	// 从服务器端获取是否含有纪要
	public void hasSummary(String meetingid) {
		HttpPost httppost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.HasSummary));
		JSONObject jsonobject = new JSONObject();
		try {
			// An empty meetingid posts an empty JSON object.
			if (!TextUtils.isEmpty(meetingid)) {
				jsonobject.put("meetingid", meetingid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("HasSummary", jsonobject.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonobject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httppost.setEntity(entity);
		HttpJson messagepushtaskget = new HttpJson(httppost);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson[] { messagepushtaskget });
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (!Helper.check(result)) {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(result));
			}
		} else {
			if (mHandler != null) {
				Message msg = new Message();
				// obj is the reply's id, or an empty string when the reply has none.
				String id = result.optString("id");
				msg.obj = id;
				Bundle bundle = new Bundle();
				ArrayList<String> recordidlist = new ArrayList<String>();
				JSONArray array = result.optJSONArray("recordidlist");
				// A missing recordidlist gives an empty list in the Bundle, never null.
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						recordidlist.add(array.optString(i));
					}
				}
				bundle.putStringArrayList("recordidlist", recordidlist);
				bundle.putString("deletelist", delete4SingleId);
				msg.setData(bundle);
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}
	}

}
