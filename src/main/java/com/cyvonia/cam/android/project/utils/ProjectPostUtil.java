/*
 * Sends project queries to the server: each static method builds a POST to a path from the app's
 * request URL, puts its arguments in a JSON body encoded as UTF-8 and runs a task that reports to
 * the given handler. Any exception while building or starting the request is caught and dropped,
 * so in that case the caller gets no reply and no error.
 */
package com.cyvonia.cam.android.project.utils;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.task.NewQueryPostTask;
import com.cyvonia.cam.android.project.task.QueryHoursTask;
import com.cyvonia.cam.android.project.task.QueryManageProjectTask;
import com.cyvonia.cam.android.project.task.QueryStaffTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ProjectPostUtil {

	// 查询我管理的项目
	public static void queryManage(Context con, Handler handler) {
		HttpPost req = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.ManagerProject));
		JSONObject json= new JSONObject();
		try {
			// The only field sent is the app's own staff id; the server picks the projects from
			// it.
			json.put("staffid", CAMApp.getInstance().getSelfId());
			req.setEntity(new StringEntity(json.toString(), "utf-8"));
			QueryManageProjectTask queryManage = new QueryManageProjectTask(
					con, handler, null);
			queryManage.execute(new HttpJson(req));
		} catch (Exception e) {

		}

	}

	/**
	 * 查询岗位 projectid
	 * 
	 * */
	public static void queryPost(Context con, Handler handler, String projectid) {
		HttpPost req = new HttpPost(
				CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.QueryPost));
		NewQueryPostTask queryPost = new NewQueryPostTask(con, handler, null);
		JSONObject json = new JSONObject();
		try {
			json.put("projectid", projectid);
			req.setEntity(new StringEntity(json.toString(), "utf-8"));
			queryPost.execute(new HttpJson(req));

		} catch (Exception e) {
		}
	}

	// 查询岗位下面人员
	/**
	 * 查询岗位下面的人员信息 参数: projectid,postid
	 * 
	 * */
	public static void queryStaff(Context con, Handler handler,
			String projectid, String postid) {

		HttpPost req = new HttpPost(
				CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.QueryStaff));
		QueryStaffTask queryStaff = new QueryStaffTask(con, handler, null);

		JSONObject json = new JSONObject();
		try {
			// A null projectid or postid leaves that key out of the body, because JSONObject.put
			// with a null value removes the mapping.
			json.put("projectid", projectid);
			json.put("postid", postid);
			req.setEntity(new StringEntity(json.toString(), "utf-8"));
			queryStaff.execute(new HttpJson(req));

		} catch (Exception e) {
		}
	}

	/**
	 * 根据岗位查询工时，参数: postid,starttime,finishtime:
	 * 
	 * */
	public static void queryHours(Context con, Handler handler, String postid,
			long starttime, long finishtime) {

		HttpPost req = new HttpPost(
				CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.QueryHours));
		QueryHoursTask queryHours = new QueryHoursTask(con, handler, null);

		JSONObject json = new JSONObject();
		try {
			json.put("postid", postid);
			// Both times go into the JSON as numbers exactly as given; no unit conversion is made
			// here.
			json.put("starttime", starttime);
			json.put("finishtime", finishtime);
			req.setEntity(new StringEntity(json.toString(), "utf-8"));
			queryHours.execute(new HttpJson(req));
		} catch (Exception e) {
		}

	}

}
