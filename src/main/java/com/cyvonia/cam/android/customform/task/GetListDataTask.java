/*
 * Queries one page of rows from a custom form list, with optional filters. `query` builds a JSON
 * body and posts it to the `CustomFormListData` path. The body holds the form id when it is
 * non-empty, `detailtype` 1, `tabid`, `limit`, `offset`, and one filter per given row.
 * `onPostExecute` parses `datalist` into `CustfListData` objects, each holding a map of field
 * values keyed by item id, with any attached files. Success sends `what` 0 with the list and
 * `hasmore`. A cancelled task sends an empty `what` 101, and a server error sends `what` 101 with
 * the first non-empty error text.
 */
package com.cyvonia.cam.android.customform.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customform.bean.CustfBaseValue;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfListData;
import com.cyvonia.cam.android.customform.bean.CustfListFormData;
import com.cyvonia.cam.android.customform.plugin.voice.FileInfo;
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
 * 获取自定义表单列表中数据
 */
public class GetListDataTask extends BaseAsyncTask {

	public GetListDataTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	public void query(String id, String tabId, ArrayList<CustfFormRowData> list,
			int limit, int offset) {
		try {
			JSONObject postObject = new JSONObject();
			// An empty id leaves the `id` key out of the body instead of sending an empty string.
			if (!StringUtil.isEmpty(id)) {
				postObject.put("id", id);
			}
			postObject.put("detailtype", 1);
			postObject.put("tabid", tabId);
			postObject.put("limit", limit);
			postObject.put("offset", offset);

			// The `filters` key is sent only when at least one filter row is given.
			if (list != null && list.size() > 0) {

				JSONArray filterArr = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					JSONObject item = new JSONObject();
					CustfFormRowData rd = list.get(i);

					item.put("itemid", rd.itemId);
					// The filter value depends on `itemType`: type 0 sends an array of base
					// values, type 4 sends `time`, and type 3 sends `on`. Any other type, or type
					// 0 with no base values, sends only `itemid`.
					switch (rd.itemType) {
					case 0:
						if (rd.baseValues != null && rd.baseValues.size() > 0) {
							JSONArray subArr = new JSONArray();
							for (int j = 0; j < rd.baseValues.size(); j++) {
								CustfBaseValue value = rd.baseValues.get(j);
								JSONObject sub = new JSONObject();
								sub.put("baseid", value.baseId);
								sub.put("value", value.value);
								sub.put("type", value.type);
								subArr.put(sub);
							}
							item.put("value", subArr);
						}
						break;
					case 4:
						item.put("value", rd.time);
						break;
					case 3:
						item.put("value", rd.on);
						break;
					}
					filterArr.put(item);
				}
				postObject.put("filters", filterArr);
			}
			StringEntity entity;
			entity = new StringEntity(postObject.toString(), "utf-8");
			// 请求地址
			HttpPost request = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.CustomFormListData));
			request.setEntity(entity);
			HttpJson rt = new HttpJson(request);
			// 提交请求
			executeOnExecutor(THREAD_POOL_EXECUTOR, rt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static ArrayList<FileInfo> getPicinfoListByArray(JSONArray picarry) {

		ArrayList<FileInfo> picInfoList = new ArrayList<FileInfo>();
		if (picarry != null && picarry.length() > 0) {
			for (int i = 0; i < picarry.length(); i++) {
				JSONObject obj = picarry.optJSONObject(i);
				if (obj != null) {
					FileInfo picinfo = new FileInfo();
					picinfo.setUrl(obj.optString("url"));
					// `file_type` keeps the raw server type, while `mediaType` below holds a
					// translated value.
					picinfo.setFile_type(obj.optInt("type"));
					picinfo.setFileName(obj.optString("name"));
					picinfo.setFileSize(obj.optLong("size"));
					picinfo.setOssid(obj.optString("ossid"));
					// 音频长度
					picinfo.setLength(obj.optLong("length"));
					int type = obj.optInt("type");
					// Server type 1 maps to `mediaType` 0 and type 2 maps to 1; any other type
					// leaves `mediaType` at its default.
					if (type == 1) {
						picinfo.mediaType = 0;
					} else if (type == 2) {
						picinfo.mediaType = 1;
					}
					picInfoList.add(picinfo);
				}
			}
		}
		return picInfoList;
	}

	@Override
	protected void onPostExecute(JSONObject responseObj) {
		super.onPostExecute(responseObj);
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(101);
			}
		} else if (Helper.check(responseObj)) {
			ArrayList<CustfListData> list = new ArrayList<CustfListData>();
			JSONArray datalist = responseObj.optJSONArray("datalist");
			if (datalist != null && datalist.length() > 0) {
				for (int i = 0; i < datalist.length(); i++) {
					JSONObject item = datalist.optJSONObject(i);
					CustfListData data = new CustfListData();
					data.id = item.optString("id");
					data.staffId = item.optString("staffid");
					data.state = item.optInt("state");

					JSONArray formdatas = item.optJSONArray("formdatas");
					if (formdatas != null && formdatas.length() > 0) {
						HashMap<String, CustfListFormData> map = new HashMap<String, CustfListFormData>();
						for (int j = 0; j < formdatas.length(); j++) {
							JSONObject obj = formdatas.optJSONObject(j);
							CustfListFormData itemData = new CustfListFormData();
							itemData.itemId = obj.optString("itemid");
							itemData.dataType = obj.optInt("itemtype");
							// `optDouble` returns NaN when `lat` or `lng` is missing, so rows
							// without a location carry NaN, not 0.
							itemData.lat = obj.optDouble("lat");
							itemData.lng = obj.optDouble("lng");
							itemData.text = obj.optString("text");
							JSONArray aa = obj.optJSONArray("files");
							// `files` is set only when the array has entries; otherwise the field
							// keeps its default.
							if (aa != null && aa.length() > 0) {
								itemData.files = getPicinfoListByArray(aa);
							}
							// Field values are keyed by `itemid`, so a repeated item id in one row
							// keeps only its last value.
							map.put(itemData.itemId, itemData);
						}
						data.formDatas = map;
					}
					list.add(data);
				}
			}
			if (mHandler != null) {
				Message msg = new Message();
				Bundle b = new Bundle();
				// A missing `hasmore` key reads as false.
				b.putBoolean("hasmore", responseObj.optBoolean("hasmore"));
				msg.setData(b);
				msg.what = 0;
				msg.obj = list;
				mHandler.sendMessage(msg);
			}
		} else {
			// The error text is the first non-empty value of `explanation`, `message`, `msg` and
			// `retmsg`, in that order; if all four are absent `obj` is "".
			String str = responseObj.optString("explanation", "");
			if (str.equals("")) {
				str = responseObj.optString("message", "");
			}
			if (str.equals("")) {
				str = responseObj.optString("msg", "");
			}
			if (str.equals("")) {
				str = responseObj.optString("retmsg", "");
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 101;
				msg.obj = str;
				mHandler.sendMessage(msg);
			}
		}

	}
}
