/*
 * Starts an AttendRedDotAsyncTask against the AttendRemindCount path. The body is a JSON array of
 * indexes, either empty or built from the caller's list. Neither overload registers the task in a
 * request map. Any exception while building the request is only printed, and the handler then gets
 * no message.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;

/** 
 * @ClassName: AttendRedDotHttp 
 * @Description: 请求考勤红点
 */
public class AttendRedDotHttp {

	/** 
	 * @Title: post 
	 * @Description:发送空索引数组，获取全部考勤数据 
	 */ 
	public static void post(Context mContext, Handler handler) {
		try {
			HttpPost request = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.AttendRemindCount));
			AttendRedDotAsyncTask task = new AttendRedDotAsyncTask(mContext,
					handler, null);
			// The empty array goes out as the body "[]".
			JSONArray jsonArray = new JSONArray();
			StringEntity stringEntity = new StringEntity(jsonArray.toString(), "utf-8");
			request.setEntity(stringEntity);
			task.execute(new HttpJson[] { new HttpJson(request) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 
	 * @Title: post 
	 * @Description: 发送索引数组，选择需要获取的考勤数据
	 */ 
	public static void post(Context mContext, Handler handler, ArrayList<Integer> indexArr) {
		try {
			HttpPost request = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.AttendRemindCount));
			AttendRedDotAsyncTask task = new AttendRedDotAsyncTask(mContext,
					handler, null);
			JSONArray jsonArray = new JSONArray();
			// A null list is sent as "[]", the same body as the no-index overload. For example,
			// [1, 3] is sent as "[1,3]", keeping list order.
			if(indexArr != null){
				for (int i = 0; i < indexArr.size(); i++) {
					jsonArray.put(indexArr.get(i));
				}
			}
			StringEntity stringEntity = new StringEntity(jsonArray.toString(),
					"utf-8");
			request.setEntity(stringEntity);
			task.execute(new HttpJson[] { new HttpJson(request) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
