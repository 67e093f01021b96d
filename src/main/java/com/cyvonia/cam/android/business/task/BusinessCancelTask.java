package com.cyvonia.cam.android.business.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.business.common.BusinessConst;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.business.view.AddPlaceTimeView;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 销差：提交出差的实际天数、小时、行程（实际起止时间，删除的行程）、销差人和抄送人
 */
public class BusinessCancelTask extends BusinessAsyncTask {

	public BusinessCancelTask(Context activity, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> list) {
		super(activity, handler, list);
	}

	public void query(String id, int days, double hours, String reason,
			ArrayList<String> staffs, ArrayList<String> ccs, ArrayList<Staff> approvers,
			ArrayList<AddPlaceTimeView> views) {
		try {
			JSONObject object = new JSONObject();
			object.put(BusinessConst.ID, id);
			object.put(BusinessConst.DAYS, days);
			object.put(BusinessConst.HOURS, hours);
			object.put(BusinessConst.REASON, reason);
			object.put(BusinessConst.STAFFS, BusinessUtil.toJSONArray(staffs));
			object.put(BusinessConst.CCS, BusinessUtil.toJSONArray(ccs));
			if (approvers != null && approvers.size() > 0) {
				object.put(BusinessConst.NEXT_AUDITORS,
						BusinessUtil.toJSONArray(BusinessUtil.toIdList(approvers)));
			}
			JSONArray cityTimes = new JSONArray();
			if (views != null) {
				for (AddPlaceTimeView view : views) {
					JSONObject cityJson = new JSONObject();
					cityJson.put(BusinessConst.INFO_ID, view.id);
					cityJson.put(BusinessConst.REAL_START_TIME, view.startTime);
					cityJson.put(BusinessConst.REAL_FINISH_TIME, view.endTime);
					cityJson.put(BusinessConst.IS_DELETE, view.state == 1);
					cityTimes.put(cityJson);
				}
			}
			object.put(BusinessConst.CITYTIMES, cityTimes);
			HttpPost reqPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.BusinessResume));
			reqPost.setEntity(new StringEntity(object.toString(), "utf-8"));
			execute(new HttpJson(reqPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
