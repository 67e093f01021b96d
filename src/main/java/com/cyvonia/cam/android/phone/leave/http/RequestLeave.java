/*
 * Builds JSON request bodies for leave operations and sends each one as an HTTP POST through a
 * task running on the thread pool executor of the app's AsyncTask class. Every public method
 * follows the same path: it creates the matching task with the caller's Context and Handler,
 * resolves the endpoint through the app's request URL helper, and fills a JSONObject with required
 * keys plus keys added only under stated conditions. It then wraps the body as a UTF-8
 * StringEntity and executes the task with an HttpJson around the post. postAuditAction, exe and
 * postAbolish all use DoAuditAction, so their responses go through the same task type. Any
 * exception while building or starting the request is caught, and a fixed per-operation message is
 * passed to T.showShort.
 */
package com.cyvonia.cam.android.phone.leave.http;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请假相关请求
 */
public class RequestLeave {

	/**
	 * 获取请假待办
	 * 
	 * @param value
	 *            查询类型
	 */
	public static void postLeaveWait(Context context, Handler handler,
			int value) {
		try {
			// The task is created first and receives the caller's Handler; the third constructor
			// argument is always null here.
			DoQueryLeaveWait task = new DoQueryLeaveWait(context, handler, null);
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.querybadge));
			JSONObject json = new JSONObject();
			// The query type is sent unchanged under "type", with no range check.
			json.put("type", value);
			StringEntity entity = new StringEntity(json.toString(), "utf-8");
			post.setEntity(entity);

			// Nothing is returned to the caller; the request body is complete before the task
			// starts.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new HttpJson(post));

		} catch (Exception e) {
			T.showShort(CAMApp.getInstance(), "请求获取请假待办出错");
		}
	}

	/***
	 * 销假申请
	 * 
	 * @param starttime
	 *            大于0时才提交
	 * @param nextAuditors
	 *            下一审批人
	 */
	public static void postResumeApply(Context context, Handler handler,
			String leaveid, long starttime, long finishtime, double days,
			double hours, String reason, JSONArray ccs,
			ArrayList<Staff> nextAuditors, double routedays, double routehours) {
		try {
			DoResumeWork task = new DoResumeWork(context, handler, null);
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.ResumeApply));

			JSONObject json = new JSONObject();
			json.put("leaveid", leaveid);
			// Only a positive starttime is sent, so 0 or a negative value leaves the key out
			// entirely.
			if (starttime > 0)
				json.put("starttime", starttime);
			// From here to routehours, every number is always sent, including 0.
			json.put("finishtime", finishtime);
			json.put("days", days);
			json.put("hours", hours);
			json.put("routedays", routedays);
			json.put("routehours", routehours);
			if (!StringUtil.isEmpty(reason)) {
				json.put("reason", reason);
			}
			// A null or empty ccs array leaves the key out instead of sending [].
			if (ccs != null && ccs.length() > 0) {
				json.put("ccs", ccs);
			}
			// Ids are added in list order, and the array is attached only when there is at least
			// one auditor. An empty or null list sends no "nextauditors" key.
			JSONArray nextArray = new JSONArray();
			if (nextAuditors != null && nextAuditors.size() > 0) {
				for (int i = 0; i < nextAuditors.size(); i++) {
					Staff staff = nextAuditors.get(i);
					nextArray.put(staff.getId());
				}
				json.put("nextauditors", nextArray);
			}
			// Logs the complete body before it is wrapped and sent.
			CAMLog.v("respone resume apply post", json.toString());

			StringEntity entity = new StringEntity(json.toString(), "utf-8");
			post.setEntity(entity);

			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new HttpJson(post));

		} catch (Exception e) {
			T.showShort(CAMApp.getInstance(), "请求销假出错");
		}
	}

	/**
	 * 审批请假单
	 * 
	 * @param auditid
	 *            ：审批id
	 * @param value
	 *            ：审批动作
	 * @param reason
	 *            ：审批理由
	 * @param ccs
	 *            ：抄送人id数组
	 * @param days
	 *            小于0时不提交
	 * @param hours
	 *            小于0时不提交
	 */
	public static void postAuditAction(Context context, Handler handler,
			String auditid, int value, String reason, JSONArray ccs,
			double days, double hours) {
		try {
			DoAuditAction task = new DoAuditAction(context, handler, null);
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.LAud));

			JSONObject json = new JSONObject();
			json.put("auditid", auditid);
			json.put("action", value);
			if (!StringUtil.isEmpty(reason)) {
				json.put("reason", reason);
			}
			if (ccs != null && ccs.length() > 0) {
				json.put("ccs", ccs);
			}
			// A negative value means "do not send", while 0 is still sent: days 0 puts "days":0,
			// and days -1 omits the key.
			if (days >= 0) {
				json.put("days", days);
			}
			if (hours >= 0) {
				json.put("hours", hours);
			}
			CAMLog.v("respone audit post", json.toString());
			StringEntity entity = new StringEntity(json.toString(), "utf-8");
			post.setEntity(entity);

			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new HttpJson(post));

		} catch (Exception e) {
			T.showShort(CAMApp.getInstance(), "请求审批请假单出错");
		}
	}

	/**
	 * 审批指派下一节点
	 * 
	 * @param ccs
	 *            抄送人JSON数组字符串
	 */
	public static void exe(Context context,
			Handler handler, String auditid, int value, String reason,
			String nextnode, ArrayList<String> selectstaffids, String ccs,
			double days, double hours) {
		try {
			// Posts to the same LAud endpoint with the same task type as postAuditAction, and adds
			// the next node and the selected staff ids.
			DoAuditAction task = new DoAuditAction(context, handler, null);
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.LAud));

			JSONObject json = new JSONObject();
			json.put("auditid", auditid);
			json.put("action", value);
			// On android.org.json, putting a null value removes the mapping, so a null nextnode
			// sends no "nextnode" key.
			json.put("nextnode", nextnode);
			// The staff id array is sent only when at least one id was selected.
			if (selectstaffids != null && selectstaffids.size() > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < selectstaffids.size(); i++) {
					array.put(selectstaffids.get(i));
				}
				json.put("selectstaffids", array);
			}
			if (!StringUtil.isEmpty(reason)) {
				json.put("reason", reason);
			}
			if (!StringUtil.isEmpty(ccs)) {
				// ccs arrives as a JSON array string. If it is malformed, the parse error is
				// caught and only printed, so the request is still sent without "ccs". A string
				// that parses to an empty array, such as "[]", is also left out.
				try {
					JSONArray ccsJa = new JSONArray(ccs);
					if (ccsJa.length() > 0)
						json.put("ccs", ccsJa);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (days >= 0) {
				json.put("days", days);
			}
			if (hours >= 0) {
				json.put("hours", hours);
			}
			CAMLog.v("respone audit post", json.toString());
			StringEntity entity = new StringEntity(json.toString(), "utf-8");
			post.setEntity(entity);

			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new HttpJson(post));

		} catch (Exception e) {
			T.showShort(CAMApp.getInstance(), "请求审批请假单出错");
		}
	}

	/**
	 * 作废请假单
	 * 
	 * @param leaveid
	 *            ：请假id
	 * @param reason
	 *            ：作废理由
	 */
	public static void postAbolish(Context context, Handler handler,
			String leaveid, String reason) {
		try {
			// Abolishing reuses DoAuditAction, so its response is handled like an audit action.
			DoAuditAction task = new DoAuditAction(context, handler, null);
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.AbolishLeave));

			JSONObject json = new JSONObject();
			json.put("leaveid", leaveid);
			if (!StringUtil.isEmpty(reason)) {
				json.put("reason", reason);
			}
			CAMLog.v("respone abolish post", json.toString());
			StringEntity entity = new StringEntity(json.toString(), "utf-8");
			post.setEntity(entity);

			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new HttpJson(post));

		} catch (Exception e) {
			T.showShort(CAMApp.getInstance(), "请求作废请假单出错");
		}
	}

	/**
	 * 通过id获取请假审批信息
	 * 
	 * @param leaveid
	 *            ：请假id
	 */
	public static void postLeaveAuditById(Context context, Handler handler,
			String leaveid) {
		try {
			// Queries the audit records of one leave by its id through the LAudList endpoint.
			DoQueryLeaveAuditById task = new DoQueryLeaveAuditById(context,
					handler, null);
			HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.LAudList));

			JSONObject json = new JSONObject();
			json.put("leaveid", leaveid);
			CAMLog.v("respone push leaveaudit post", json.toString());
			StringEntity entity = new StringEntity(json.toString(), "utf-8");
			post.setEntity(entity);

			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new HttpJson(post));

		} catch (Exception e) {
			T.showShort(CAMApp.getInstance(), "请求推送请假审批单出错");
		}
	}

}
