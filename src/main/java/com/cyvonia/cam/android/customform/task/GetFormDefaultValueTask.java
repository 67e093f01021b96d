/*
 * Fetches a custom form's default field values and action buttons from the server, then hands them
 * to a Handler on the UI thread. query builds a JSON body from whichever ids are non-empty and
 * posts it on the thread-pool executor. The base task performs the request, and onPostExecute
 * turns the reply into a CustfForm. Results reach the caller only through mHandler: what 0 carries
 * the form, with an isneweip flag in the message data, and what 101 signals cancellation or
 * failure. test skips the network and posts canned data under the same what 0 contract.
 */
package com.cyvonia.cam.android.customform.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.customform.bean.CustActionType;
import com.cyvonia.cam.android.customform.bean.CustfForm;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.util.TestDataUtil;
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
 * 变量说明，包括基础字段，控件默认值等
 * 
 */
public class GetFormDefaultValueTask extends BaseAsyncTask {

	/**
	 * Every send below is guarded by a null check, so a null Handler just drops results.
	 */
	public GetFormDefaultValueTask(Context Context, Handler Handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> Map) {
		super(Context, Handler, Map);
	}

	/**
	 * 查询默认值
	 * 
	 * @param typeid
	 *            表单类型id
	 * @param menuid
	 *            菜单
	 * @param submenuid
	 *            子菜单(如果有新建标题栏)
	 */
	public void query(String typeid, String menuid, String submenuid) {
		try {
			// Ids that StringUtil.isEmpty rejects are left out of the body rather than sent, so a
			// call with only typeid posts just that one key.
			JSONObject json = new JSONObject();
			if (!StringUtil.isEmpty(typeid)) {
				json.put("typeid", typeid);
			}
			if (!StringUtil.isEmpty(menuid)) {
				json.put("id", menuid);
			}
			if (!StringUtil.isEmpty(submenuid)) {
				json.put("subitemid", submenuid);
			}
			// The body is encoded as UTF-8. If building the request throws, the stack trace is
			// printed and the task never starts, so the handler gets no message at all.
			StringEntity entity = new StringEntity(json.toString(), "utf-8");
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.CustomFormDefaultValue));
			post.setEntity(entity);
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
					post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取测试数据
	 */
	public void test() {
		// Delivers TestDataUtil.getSubmitBtn() synchronously as a what 0 message with no data
		// bundle, so the isneweip flag is absent on this path.
		if (mHandler != null) {
			Message message = new Message();
			message.what = 0;
			message.obj = TestDataUtil.getSubmitBtn();
			mHandler.sendMessage(message);
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task reports 101 with no obj, unlike the failure branch, which puts an
		// explanation string in obj.
		if (this.isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(101);
			}
			return;
		}
		if (Helper.check(result)) {
			CustfForm CustForm = new CustfForm();
			ArrayList<CustAction> actions = new ArrayList<CustAction>();
			JSONArray valueArr = result.optJSONArray("valuelist");
			JSONArray jsArr = result.optJSONArray("actionlist");
			// Fields missing from the reply fall back to the optXxx defaults: id becomes an empty
			// string and isneweip becomes false.
			String id = result.optString("id");
			boolean isneweip = result.optBoolean("isneweip");
			CustForm.id = id;
			// Rows are keyed by itemId, so when two rows share an itemId the later one wins. When
			// valuelist is absent or empty, rowData is not assigned here at all.
			if (valueArr != null && valueArr.length() > 0) {
				HashMap<String, CustfFormRowData> hashMap = new HashMap<String, CustfFormRowData>();
				ArrayList<CustfFormRowData> rows = GetQuotedFormsTask
						.getFormDetails(valueArr);
				if (rows != null && rows.size() > 0) {
					for (int i = 0; i < rows.size(); i++) {
						CustfFormRowData formdata = rows.get(i);
						hashMap.put(formdata.itemId, formdata);
					}
				}
				CustForm.rowData = hashMap;
			}
			if (jsArr != null && jsArr.length() > 0) {
				for (int i = 0; i < jsArr.length(); i++) {
					JSONObject js = jsArr.optJSONObject(i);
					CustAction action = new CustAction();
					action.id = js.optString("id");
					action.name = js.optString("name");
					// closeform defaults to true when the server omits it.
					action.closeform = js.optBoolean("closeform", true);
					// The -1 default means an absent color still reaches setColor(-1). Only an
					// explicit 0 skips the call: color 0 leaves the action's color untouched.
					int color = js.optInt("color", -1);
					if (color != 0) {
						action.setColor(color);
					}
					// Each entry of type becomes one CustActionType. When the array is missing or
					// empty, action.types is not assigned.
					JSONArray typeArr = js.optJSONArray("type");
					if (typeArr != null && typeArr.length() > 0) {
						ArrayList<CustActionType> types = new ArrayList<CustActionType>();
						for (int j = 0; j < typeArr.length(); j++) {
							JSONObject jsonObject = typeArr.optJSONObject(j);
							CustActionType custActionType = new CustActionType();
							custActionType.id = jsonObject.optString("id");
							custActionType.type = jsonObject.optInt("type");
							custActionType.title = jsonObject.optString("title");
							custActionType.baseid = jsonObject.optString("baseid");
							custActionType.message = jsonObject
									.optString("message");
							custActionType.isDrive = jsonObject
									.optBoolean("isdrive");
							custActionType.notnull = jsonObject
									.optBoolean("notnull");
							custActionType.maxcount = jsonObject
									.optInt("maxcount");
							custActionType.maxlength = jsonObject
									.optInt("maxlength");
							types.add(custActionType);
						}
						action.types = types;
					}
					actions.add(action);
				}
				// actions is attached to the form only when actionlist has at least one entry.
				CustForm.actions = actions;
			}
			if (mHandler != null) {
				// isneweip travels in the message's data bundle, separate from the form in obj.
				Bundle bundle=new Bundle();
				bundle.putBoolean("isneweip", isneweip);
				Message message = new Message();
				message.setData(bundle);
				message.what = 0;
				message.obj = CustForm;
				mHandler.sendMessage(message);
			}
		} else {

			// The error text is the first non-empty value among explanation, message, msg and
			// retmsg. If all four are missing, the handler receives an empty string.
			String explanation = result.optString("explanation", "");
			if (explanation.equals("")) {
				explanation = result.optString("message", "");
			}
			if (explanation.equals("")) {
				explanation = result.optString("msg", "");
			}
			if (explanation.equals("")) {
				explanation = result.optString("retmsg", "");
			}
			if (mHandler != null) {
				Message message = new Message();
				message.what = 101;
				message.obj = explanation;
				mHandler.sendMessage(message);
			}
		}
	}
}
