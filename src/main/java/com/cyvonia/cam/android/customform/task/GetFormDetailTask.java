/*
 * Loads one form's full detail and delivers it as a CustfForm through a Handler: its field rows,
 * its approval flow trail and the actions the user may take. query sends id, typeid, detailtype
 * and subnotall on the thread-pool executor, and onPostExecute parses the reply on the UI thread.
 * Rows reuse GetQuotedFormsTask.getFormDetails. Flows are walked once to mark the first unaudited
 * node, and the actionlist and extendactions arrays are merged into one action list. Messages use
 * what 0 for the parsed form, with isneweip in the message data, and what 101 for cancellation or
 * failure.
 */
package com.cyvonia.cam.android.customform.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.customform.bean.CustActionType;
import com.cyvonia.cam.android.customform.bean.CustfFlow;
import com.cyvonia.cam.android.customform.bean.CustfForm;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.util.TestDataUtil;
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
 * 获得单据详情(还有所有的流程）和审批操作;如果有子表form也是请求此接口
 */
public class GetFormDetailTask extends BaseAsyncTask {
	/**
	 * Every handler send below is guarded, so a null Handler simply discards results.
	 */
	public GetFormDetailTask(Context Context, Handler Handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> Map) {
		super(Context, Handler, Map);
	}

	/**
	 * @param id
	 *            父表单详情参数(子表Form复用此接口)
	 * @param typeid
	 *            父表单详情参数(子表Form复用此接口)
	 * @param detailType
	 *            父表单详情参数(子表Form复用此接口)
	 */
	public void query(String id, String typeid, int detailType) {
		try {
			// Unlike the default-value request, these keys are put without any emptiness check, so
			// an empty id or typeid is sent as an empty string.
			JSONObject json = new JSONObject();
			json.put("id", id); // id
			json.put("typeid", typeid); // typeid
			json.put("detailtype", detailType); // detailtype
			json.put("subnotall", true); // 请求接口 明细全部显示
			StringEntity entity = new StringEntity(json.toString(), "utf-8");
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl()
					.req(RequestURL.Path.CustomFormDetailData));
			httpPost.setEntity(entity);
			// If building the request throws, only a stack trace is printed and no handler message
			// is ever sent.
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
					httpPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取测试数据
	 */
	public void test() {
		// Canned detail from TestDataUtil is posted synchronously as what 0, without the isneweip
		// bundle.
		CustfForm billDetail = TestDataUtil.getBillDetail();
		if (mHandler != null) {
			Message message = new Message();
			message.what = 0;
			message.obj = billDetail;
			mHandler.sendMessage(message);
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Cancellation yields what 101 with a null obj, whereas a server failure puts the
		// explanation string in obj.
		if (this.isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(101);
			}
			return;
		}
		if (Helper.check(result)) {
			CustfForm custForm = new CustfForm();
			HashMap<String, CustfFormRowData> hashMap = new HashMap<String, CustfFormRowData>();
			ArrayList<CustfFlow> custfFlows = new ArrayList<CustfFlow>();
			ArrayList<CustAction> actions = new ArrayList<CustAction>();

			// Absent header fields fall back to expanded display and the literal default titles
			// given here.
			custForm.isExpand = result.optBoolean("isexpand", true);
			custForm.trackTitle = result.optString("flowtitle", "审批轨迹");
			custForm.commentTitle = result.optString("commenttitle", "评论");
			boolean isNewEip = result.optBoolean("isneweip");
			JSONArray detailArr = result.optJSONArray("detaildatas");
			JSONArray jsArr = result.optJSONArray("actionlist");
			JSONArray extendArr = result.optJSONArray("extendactions");
			// Rows with duplicate itemIds collapse to the last one. The map is assigned again at
			// the end, so rowData is never null on success, even when detaildatas is empty.
			if (detailArr != null && detailArr.length() > 0) {
				ArrayList<CustfFormRowData> rows = GetQuotedFormsTask
						.getFormDetails(detailArr);
				if (rows != null && rows.size() > 0) {
					for (int i = 0; i < rows.size(); i++) {
						CustfFormRowData formdata = rows.get(i);
						hashMap.put(formdata.itemId, formdata);
					}
				}
				custForm.rowData = hashMap;
			}
			// A missing state reads as 0.
			int state = result.optInt("state");
			JSONArray flowsArr = result.optJSONArray("flows");
			if (flowsArr != null && flowsArr.length() > 0) {
				// isfirst lets only one node receive a dot. For flows audited, unaudited,
				// unaudited, index 1 gets showLeftDot 2 and index 2 keeps its default. If index 0
				// is unaudited, it gets 1 instead.
				boolean isfirst = true;
				for (int i = 0; i < flowsArr.length(); i++) {
					JSONObject jsonObject = flowsArr.optJSONObject(i);
					CustfFlow custfFlow = new CustfFlow();
					custfFlow.action = jsonObject.optString("action");
					custfFlow.staffid = jsonObject.optString("staffid");
					custfFlow.name = jsonObject.optString("name");
					// A flow's isNewEip reflects only whether the hasaudit key is present, not its
					// value. A missing hasaudit also reads as false on the next line, so such a
					// node counts as unaudited for the dot.
					if (jsonObject.has("hasaudit")) {
						custfFlow.isNewEip = true;
					}
					custfFlow.hasAudit = jsonObject.optBoolean("hasaudit");
					custfFlow.reasonTitle = jsonObject
							.optString("reasontitle");
					// 第一个未审批的流程节点标记圆点样式
					if (!custfFlow.hasAudit && isfirst) {
						if (i == 0) {
							custfFlow.showLeftDot = 1;
						} else {
							custfFlow.showLeftDot = 2;
						}
						isfirst = false;
					}
					custfFlow.time = jsonObject.optLong("time"); // 审批人、审批时间、审批状态
					custfFlow.phone = jsonObject.optString("phone");
					custfFlow.tag = jsonObject.optString("tag");
					custfFlow.reason = jsonObject.optString("reason");

					custfFlows.add(custfFlow);
				}
			}
			if (jsArr != null && jsArr.length() > 0) {
				for (int i = 0; i < jsArr.length(); i++) {
					JSONObject js = jsArr.optJSONObject(i);
					CustAction action = new CustAction();
					action.id = js.optString("id");
					action.name = js.optString("name");
					action.notnull = js.optString("notnull");
					action.maxlength = js.optInt("maxlength");
					action.closeform = js.optBoolean("closeform", true);
					// The -1 default means an omitted color is still passed to setColor; only an
					// explicit 0 is skipped.
					int color = js.optInt("color", -1);
					if (color != 0) {
						action.setColor(color);
					}
					JSONArray typeArr = js.optJSONArray("type"); // 审批（同意/驳回/不同意）；转派；转审
					// A missing or empty type array leaves action.types unassigned.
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
							// The two opinion fields are read here but not in the default-value
							// task's parse of the same action shape.
							custActionType.ableAduitOpinion = jsonObject
									.optBoolean("ableaduitopinion");
							custActionType.opinionCount = jsonObject
									.optInt("opinioncount");
							types.add(custActionType);
						}
						action.types = types;
					}
					actions.add(action);
				}
			}
			// Extend actions are appended after the regular ones in the same list. They carry
			// their own type code, and closeform and sub-types are not set for them here.
			if (extendArr != null && extendArr.length() > 0) {
				for (int i = 0; i < extendArr.length(); i++) {
					JSONObject js = extendArr.optJSONObject(i);
					CustAction action = new CustAction();
					action.id = js.optString("id");
					action.name = js.optString("name");
					action.notnull = js.optString("notnull");
					action.maxlength = js.optInt("maxlength");
					int color = js.optInt("color", -1);
					if (color != 0) {
						action.setColor(color);
					}
					action.type = js.optInt("type");
					actions.add(action);
				}
			}

			// Because everything is assigned at the end, flows and actions are always non-null
			// lists on success, empty when the reply had none.
			custForm.rowData = hashMap;
			custForm.state = state;
			custForm.flows = custfFlows;
			custForm.actions = actions;
			if (mHandler != null) {
				// The top-level isneweip travels in the message data, separate from the form in
				// obj.
				Bundle bundle=new Bundle();
				bundle.putBoolean("isneweip", isNewEip);
				Message message = new Message();
				message.setData(bundle);
				message.what = 0;
				message.obj = custForm;
				mHandler.sendMessage(message);
			}
		} else {

			// Takes the first non-empty value among explanation, message, msg and retmsg. With
			// none present, obj is an empty string.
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
