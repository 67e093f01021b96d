/*
 * Queries achievement records from the Achievement path and returns them to the base class's
 * handler as a flat list of AchievementBean. query adds only the filters that are set, logs a copy
 * of the body without the password, and starts the task. onPostExecute flattens each 'appraisals'
 * entry and its nested 'details' through the recursive getAchievement, and sends the result as
 * what 0. A retcode equal to NEEDVERIFY_CODE becomes an empty message with that what value. Any
 * other failure sends the 'explanation' text as what 1.
 */
package com.cyvonia.cam.android.application.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.application.bean.AchievementBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryAchievementTask extends BaseAsyncTask
{
	/**
	 * Used both as the retcode compared against the reply and as the message's what value.
	 */
	public static final int NEEDVERIFY_CODE = 1001;

	public QueryAchievementTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> loadMap)
	{
		super(context, handler, loadMap);
	}
	
	/**
	 * Zero or negative numbers, and empty strings, mean "no filter" and leave their keys out. For
	 * example, year 0, monthBegin 3 and monthEnd 6 send only monthbegin and monthend, plus any
	 * other set fields.
	 */
	public void query(int year, int monthBegin, int monthEnd, int billmonth,
			  int paymentmonth, String password, double moneyBegin, double moneyEnd, String customerName)
	{
		JSONObject jsonQuery = new JSONObject();
		try {
			if(year > 0)
				jsonQuery.put("year", year);
			if(monthBegin > 0)
				jsonQuery.put("monthbegin", monthBegin);
			if(monthEnd > 0)
				jsonQuery.put("monthend", monthEnd);
			if(billmonth > 0)
				jsonQuery.put("billmonth", billmonth);
			if(paymentmonth > 0)
				jsonQuery.put("paymentmonth", paymentmonth);
			if (!TextUtils.isEmpty(password)) {
				jsonQuery.put("password", password);
			}
			// The money bounds are sent only when above zero. NaN fails the > 0 test as well, so
			// it is left out too.
			if(moneyBegin != Double.NaN && moneyBegin > 0)
				jsonQuery.put("moneybegin", moneyBegin);
			if(moneyEnd != Double.NaN && moneyEnd > 0)
				jsonQuery.put("moneyend", moneyEnd);

			if(!TextUtils.isEmpty(customerName))
				jsonQuery.put("name", customerName);
			// the password must not end up in the log
			JSONObject logQuery = new JSONObject(jsonQuery.toString());
			// The key is removed from a parsed copy, so jsonQuery, which is the body actually
			// sent, keeps the password.
			logQuery.remove("password");
			CAMLog.d("MyDebug", "业绩请求:" + logQuery.toString());
			StringEntity se = new StringEntity(jsonQuery.toString(), "utf-8");
			HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
					.req(RequestURL.Path.Achievement));
			request.setEntity(se);
			execute(new HttpJson[] { new HttpJson(request) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(JSONObject result)
	{
		super.onPostExecute(result);
		// A cancelled run sends an empty message with what 1, the same what as a failure but with
		// a null obj.
		if (isCancelled())
		{
			if (mHandler != null)
				mHandler.sendEmptyMessage(1);
			return;
		}
		if (Helper.check(result))
		{
			Message msg = new Message();
			msg.what = 0;
			JSONArray array = result.optJSONArray("appraisals");
			ArrayList<AchievementBean> data = new ArrayList<AchievementBean>();
			// A missing or empty 'appraisals' array still counts as success and sends an empty
			// list.
			if (array != null && array.length() > 0)
			{
				for (int i = 0; i < array.length(); i++)
				{
					try
					{
						JSONObject orderJson = array.getJSONObject(i);
						// An entry that fails to parse is printed and skipped; the remaining
						// entries are still read.
						getAchievement(orderJson, data, "");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
		else
		{
			// A reply without 'retcode' reads as 0 and takes the plain error branch. Unlike the
			// sibling tasks, there is no fallback to 'message'.
			int retCode = result.optInt("retcode", 0);
			if(NEEDVERIFY_CODE == retCode){
				mHandler.sendEmptyMessage(NEEDVERIFY_CODE);
			}else{
				String status = result.optString("explanation", "");
				Message msg = new Message();
				msg.what = 1;
				msg.obj = status;
				mHandler.sendMessage(msg);

			}
		}
	}

	/**
	 * Recursively adds one record and all its nested 'details' to data, children before their
	 * parent. For example, A with details B and C adds B, C, then A. B and C get A's code as
	 * parentCode, and A's subCodeList becomes [B's code, C's code]. The top level passes an empty
	 * pcode, so top records get no parent code.
	 */
	private AchievementBean getAchievement(JSONObject orderJson,
			ArrayList<AchievementBean> data, String pcode)
	{
		AchievementBean achievement = null;
		if(orderJson == null){
			return achievement;
		}
		achievement = new AchievementBean();
		achievement.setCode(orderJson.optString("code"));
		achievement.setName(orderJson.optString("name"));
		achievement.setContract(orderJson.optDouble("contract", 0));
		achievement.setBill(orderJson.optDouble("bill", 0));
		achievement.setPayment(orderJson.optDouble("payment", 0));
		achievement.setBelong(orderJson.optString("belong"));
		achievement.setStaff(orderJson.optString("staff"));
		achievement.setDept(orderJson.optString("dept"));
		achievement.setSigndate(orderJson.optLong("signdate"));
		// An empty pcode marks a top-level record, so its parent code is left unset.
		if(!TextUtils.isEmpty(pcode)){
			achievement.setParentCode(pcode);
		}
		
		JSONArray array = orderJson.optJSONArray("details");
		if(array != null && array.length() > 0){
			for(int i=0;i<array.length();i++){
				try{
					JSONObject detailJson = array.getJSONObject(i);
					// The recursion returns only after the child and its own descendants are in
					// data.
					AchievementBean item = getAchievement(detailJson, data, achievement.getCode());
					achievement.getSubCodeList().add(item.getCode());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		// The parent is added last, after all its descendants.
		data.add(achievement);
		
		return achievement;
	}

}
