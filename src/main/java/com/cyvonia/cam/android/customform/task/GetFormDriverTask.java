/*
 * Posts a form's current field values to the server's drive endpoint and delivers the recomputed
 * field rows back through a Handler. query chooses the id layout by whether a sub-form is being
 * driven, then runs the request on the thread-pool executor. onPostExecute turns detaildatas into
 * a CustfForm whose rowData is keyed by itemId. Success is sent as what 0 with the form in obj;
 * cancellation and failure are sent as what 101.
 */
package com.cyvonia.cam.android.customform.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customform.bean.CustfForm;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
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
 * 驱动
 * 
 */
public class GetFormDriverTask extends BaseAsyncTask {

	/**
	 * Result messages are only sent when the Handler is non-null.
	 */
	public GetFormDriverTask(Context Context, Handler Handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> Map) {
		super(Context, Handler, Map);
	}

	/**
	 * @param formID
	 *            主表单id(子表Form和父表Form都复用这个)
	 * @param typeid
	 *            表单typeid
	 * @param detailID
	 *            明细id
	 * @param subitemid
	 *            子表itemid
	 * @param subDetailID
	 *            子表单id,为空时按主表单请求
	 * @param arr
	 *            明细值
	 */
	public void query(String formID, String typeid, String detailID,
			String subitemid, String subDetailID, JSONArray arr) {
		try {
			JSONObject json = new JSONObject();
			// With an empty subDetailID, the main form is driven and id is formID. Otherwise id is
			// the sub-form id, subid carries the parent formID and subitemid the sub-table item.
			// For example, ("F1", t, null, "S", "D9", arr) sends id "D9", subid "F1" and subitemid
			// "S".
			if (StringUtil.isEmpty(subDetailID)) {
				json.put("id", formID);
			} else {
				json.put("id", subDetailID);
				json.put("subid", formID); // 父表单ID
				json.put("subitemid", subitemid); // 副表单所属子表itemid
			}
			json.put("typeid", typeid);
			// itemid is sent only when a detail id is given.
			if (!StringUtil.isEmpty(detailID)) {
				json.put("itemid", detailID);
			}
			// With org.json, putting a null array removes the key, so a null arr sends no datas
			// field.
			json.put("datas", arr);
			StringEntity entity = new StringEntity(json.toString(), "utf-8");
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.CustomFormDrive));
			post.setEntity(entity);
			// Exceptions while building the request are only printed; the task then never runs,
			// and no message reaches the handler.
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
					post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Cancellation sends 101 with no obj, while the failure branch below sends 101 with an
		// explanation string.
		if (this.isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(101);
			}
			return;
		}
		if (Helper.check(result)) {
			CustfForm CustForm = new CustfForm();
			HashMap<String, CustfFormRowData> hashMap = new HashMap<String, CustfFormRowData>();
			JSONArray jsonArr = result.optJSONArray("detaildatas");
			JSONArray masterArr = result.optJSONArray("masterdatas");
			// A later row with the same itemId replaces the earlier one. rowData is assigned even
			// when empty, so it is never null in a success message.
			if (jsonArr != null && jsonArr.length() > 0) {
				ArrayList<CustfFormRowData> rowsArr = GetQuotedFormsTask
						.getFormDetails(jsonArr);
				if (rowsArr != null && rowsArr.size() > 0) {
					for (int i = 0; i < rowsArr.size(); i++) {
						CustfFormRowData formdata = rowsArr.get(i);
						hashMap.put(formdata.itemId, formdata);
					}
				}
			}
			if (masterArr != null && masterArr.length() > 0) {
				HashMap<String, CustfFormRowData> map = new HashMap<String, CustfFormRowData>();
				ArrayList<CustfFormRowData> rowsArr = GetQuotedFormsTask
						.getFormDetails(masterArr);
				if (rowsArr != null && rowsArr.size() > 0) {
					for (int i = 0; i < rowsArr.size(); i++) {
						CustfFormRowData formdata = rowsArr.get(i);
						map.put(formdata.itemId, formdata);
					}
				}
			}
			CustForm.rowData = hashMap;
			if (mHandler != null) {
				// Unlike the detail and default-value tasks, no isneweip bundle is attached.
				Message message = new Message();
				message.what = 0;
				message.obj = CustForm;
				mHandler.sendMessage(message);
			}
		} else {

			// Uses the first non-empty value among explanation, message, msg and retmsg, or an
			// empty string if none is present.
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
