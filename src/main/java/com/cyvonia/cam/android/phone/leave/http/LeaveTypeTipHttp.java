/*
 * Sends the chosen leave type to the leave-type tip endpoint as the UTF-8 JSON body {"name":
 * type}. The request runs through a ProjectstatisticsAsyncTask built with the caller's Handler and
 * a null id map. Any exception while building or starting the request is printed and swallowed,
 * and this method then sends nothing to the Handler.
 */
package com.cyvonia.cam.android.phone.leave.http;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.projectstatistics.asynctask.ProjectstatisticsAsyncTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 
 * 根据请假类型，获取证明类型和文本内容
 * 
 */
public class LeaveTypeTipHttp {

	public static void post(final Context context,final Handler eventHandler, String leaveType) {
		try {
			RequestURL create = CAMApp.getInstance().getRequestUrl();
			HttpPost post = new HttpPost(create.req(RequestURL.Path.LTypeTip));
			final ProjectstatisticsAsyncTask query = new ProjectstatisticsAsyncTask(context, eventHandler,null);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("name", leaveType);
			StringEntity dataentity = new StringEntity(jsonObject.toString(),"utf-8");
			post.setEntity(dataentity);
			HttpJson httpjson = new HttpJson(post);
			
			query.execute(new HttpJson[] { httpjson });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
