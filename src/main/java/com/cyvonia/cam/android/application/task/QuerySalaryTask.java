/*
 * Requests salary records, optionally filtered by year and password, and flattens the server's
 * year-by-month structure into SalaryBean items for a Handler. query posts a JSON body to the
 * Salary path. onPostExecute walks "list", then each year's "salarys", then each month's
 * "details", building one bean per month. Success sends what 0 with the beans in obj and the
 * earliest year in arg1. A retcode of 1001 is sent as NEEDVERIFY_CODE; other failures and
 * cancellation send what 1.
 */
package com.cyvonia.cam.android.application.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.application.bean.SalaryBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuerySalaryTask extends BaseAsyncTask {

	

	/**
	 * The handler is passed only to the base class; every message below goes through the inherited
	 * mHandler.
	 */
	public QuerySalaryTask(Context context, Handler mhandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(context, mhandler, taskList);
	}

	
	public void query(int year,String password) {

		  JSONObject params = new JSONObject();
			try {
				// A null or empty password and a non-positive year are left out of the body, so
				// query(0, null) sends "{}".
				if(!TextUtils.isEmpty(password)){
					params.put("password", password);
				}
				if(year > 0){
					params.put("year", year);
				}
				// Only the year is logged, not the password.
				CAMLog.d("MyDebug", "工资请求:year="+ year);
			StringEntity entity = new StringEntity(params.toString(),
					"utf-8");
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.Salary));
			httpPost.setEntity(entity);
			HttpJson httpJson = new HttpJson(httpPost);
			execute(httpJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * The what value used when the server answers with retcode 1001; it is the same number as that
	 * retcode.
	 */
	public static final int NEEDVERIFY_CODE = 1001; 
	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (isCancelled()) {
			// Cancellation sends an empty what 1 with no obj, so receivers of what 1 must allow a
			// null obj.
			if (mHandler != null)
			{
				mHandler.sendEmptyMessage(1);
			}
			return;
		}

		JSONArray array = null;
		if (Helper.check(json)) {
			Message msg = new Message();
			msg.what = 0;
			array = json.optJSONArray("list");
			ArrayList<SalaryBean> datas = new ArrayList<SalaryBean>();
			
			// Holds the smallest year seen, with 0 meaning none yet. For example, item years 12,
			// 10, 11 leave 10, and an empty list leaves arg1 at 0.
			int year = 0;// 返回数据中最早的年份
			if ((array != null) && (array.length() > 0)) {
				for (int i = 0; i < array.length(); i++) {
					// An exception inside one year item stops only that item. Months already added
					// from it stay in datas, and later items are still read.
					try {
						JSONObject object = array.getJSONObject(i);
						SalaryBean data = null;
						// A missing year reads as 0. Because 0 also means unset above, the next
						// item's year then replaces it.
						int itemYear = object.optInt("year");
						if (year == 0 || itemYear < year) {
							year = itemYear;
						}
						JSONArray arraySalarys = object.optJSONArray("salarys");
						if ((arraySalarys != null) && (arraySalarys.length() > 0)) {
							for (int j = 0; j < arraySalarys.length(); j++) {
								JSONObject objectSalary = arraySalarys
										.getJSONObject(j);
								// One bean per month entry; missing month or amount fields default
								// to 0.
								data = new SalaryBean();
								int month = 0;
								double original = 0;
								double actual = 0;
								double cut = 0;
								month = objectSalary.optInt("month");
								original = objectSalary.optDouble(
										"original", 0);
								actual = objectSalary
										.optDouble("actual", 0);
								cut = objectSalary.optDouble("cut", 0);
								data.setActual(actual);
								data.setCut(cut);
								data.setMonth(month);
								data.setOriginal(original);
								data.setYear(itemYear);
								JSONArray details = objectSalary
										.optJSONArray("details");
								if ((details != null) && (details.length() > 0)) {
									// LinkedHashMap keeps the detail rows in server order. A
									// repeated name overwrites the earlier value but keeps its
									// first position.
									LinkedHashMap<String, String> detailsMap = new LinkedHashMap<String, String>();
									for (int k = 0; k < details.length(); k++) {
										detailsMap
												.put(details.getJSONObject(
														k).optString(
														"name", ""),
														details.getJSONObject(k)
																.optString(
																		"value",
																		""));
									}
									// Months without details never get setData called on their
									// bean.
									data.setData(detailsMap);
								}
								datas.add(data);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			msg.obj = datas;
			msg.arg1 = year;
			mHandler.sendMessage(msg);
		} else {
			// retcode 1001 is checked before any other failure, and its text comes only from
			// "explanation", with no "message" fallback.
			if(1001 == json.optInt("retcode", 0)){
				String str = json.optString("explanation","");
				
				Message msg = new Message();
				msg.what = NEEDVERIFY_CODE;
				msg.obj = str;
				mHandler.sendMessage(msg);
			}else{
			

			// Other failures also read only "explanation", so obj may be an empty string.
			String str = json.optString("explanation","");
			

			Message msg = new Message();
			msg.what = 1;
			msg.obj = str;
			mHandler.sendMessage(msg);
			}
		}
	}
}
