package com.cyvonia.cam.android.nvwa.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.customform.plugin.voice.FileInfo;
import com.cyvonia.cam.android.nvwa.bean.CmsContent;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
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
 * 动态列表
 */
public class NvwaCmsListTask extends BaseAsyncTask {

	/**
	 * Loads one page of content items; what 0 carries an ArrayList of CmsContent, and cancellation
	 * sends empty message 4.
	 */
	public NvwaCmsListTask(
			Context context,
			Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncQueue) {
		super(context, handler, asyncQueue);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (isCancelled()) {
			if (null != mHandler) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (Helper.check(json)) {
			JSONArray list = json.optJSONArray("list");
			ArrayList<CmsContent> contents = new ArrayList<CmsContent>();
			// An empty or missing "list" still sends what 0, with an empty list.
			if (null != list && list.length() > 0) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject jsonObj = list.optJSONObject(i);
					CmsContent cmsContent = new CmsContent();
					cmsContent.title = jsonObj.optString("title");
					cmsContent.time = jsonObj.optString("datetime");
					cmsContent.hasRead = jsonObj.optBoolean("hasread");
					cmsContent.url = jsonObj.optString("url");
					cmsContent.isTop = jsonObj.optBoolean("istop");
					cmsContent.author = jsonObj.optString("publisher");
					String picurl = jsonObj.optString("picurl");
					// picInfo is set only when "picurl" is non-empty; otherwise it is left at its
					// default.
					if(! StringUtil.isEmpty(picurl)){
						new ArrayList<FileInfo>();
						FileInfo info = new FileInfo();
						// The mediaType is fixed at 0 for every picture.
						info.mediaType = 0;
						info.setUrl(picurl);
						cmsContent.picInfo = info;
					}
					contents.add(cmsContent);
				}
			}
			if (null != mHandler) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = contents;
				mHandler.sendMessage(msg);
			}
		} else {
			if (null != mHandler) {
				mHandler.sendMessage(createLogicErrorMsg(json));
			}
		}
	}

	/** 查询 */
	public void query(String type, int offset) {
		try {
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.NvwaCmsList));
			JSONObject json = new JSONObject();
			json.put("type", type);
			json.put("offset", offset);
			// The page size is fixed at 20, so the next offset moves by 20, for example 0, 20, 40.
			json.put("limit", 20);
			StringEntity se = new StringEntity(json.toString(), "utf-8");
			httpPost.setEntity(se);
			// This calls executeOnExecutor a second time on the same task; both calls are inside
			// the try, and any exception is swallowed with no message to the handler.
			executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(httpPost));
			HttpJson httpJson = new HttpJson(httpPost);
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpJson);
		} catch (Exception e) {
		}
	}

}
