package com.cyvonia.cam.android.nvwa.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.needdealt.bean.NeedDealtBean;
import com.cyvonia.cam.android.needdealt.utils.JSONUtils;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待办列表
 */
public class NvwaTodoListTask extends BaseAsyncTask {
	private String typeid;

	public NvwaTodoListTask(
			Context context,
			Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncQueue,
			String typeid) {
		super(context, handler, asyncQueue);
		this.typeid = typeid;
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
			JSONArray list = json.optJSONArray("todos");
			ArrayList<NeedDealtBean> beans = new ArrayList<NeedDealtBean>();
			// A single raw list is shared by all beans and is what gets sent; beans is built but
			// not sent.
			ArrayList lists = new ArrayList();
			if (null != list) {
				for (int i = 0; i < list.length(); i++) {
					NeedDealtBean bean = new NeedDealtBean();
					JSONObject jsonObj;
					try {
						// An element that is not a JSONObject throws ClassCastException, which the
						// JSONException catch does not handle.
						jsonObj = (JSONObject) list.get(i);
						// 9797 is the default when "function" is absent.
						int function = jsonObj.optInt("function",9797);
						String typeId = jsonObj.optString("typeid", "");
						String typeName = jsonObj.optString("typename", "");
						bean.setFunction(function);
						bean.setTypeId(typeId);
						bean.setTypename(typeName);
						JSONArray content = jsonObj.optJSONArray("contents");
						// A matching typeid with empty contents adds nothing; several matching
						// entries append into the same list.
						if (null != content && content.length() > 0 && typeId.equals(typeid)) {
								lists.addAll(JSONUtils.getNvwaTodoList(content));
								bean.setFunctionList(lists);
						}
						beans.add(bean);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if (null != mHandler) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = lists;
				mHandler.sendMessage(msg);
			}
		} else {
			if (null != mHandler) {
				mHandler.sendMessage(createLogicErrorMsg(json));
			}
		}
	}
}
