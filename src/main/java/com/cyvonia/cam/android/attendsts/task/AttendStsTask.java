/*
 * Loads attendance statistics per department for a given department, type and time, and turns them
 * into AttendSts objects for the UI. exe posts dept, type and time to the AttendStsCheck path.
 * onPostExecute reads each "list" entry into an AttendStsDep plus need and real attendance counts,
 * and three helper parsers fill the check-result list, the extra-item list and the tip strings.
 * Each helper returns null for an absent array and a possibly empty list otherwise, and the beans
 * receive that difference unchanged. Success sends what 0 with the list to the constructor's
 * Handler; failure sends what 2 with the reply's "explanation".
 */
package com.cyvonia.cam.android.attendsts.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.attendsts.bean.AttendSts;
import com.cyvonia.cam.android.attendsts.bean.AttendStsCheckResult;
import com.cyvonia.cam.android.attendsts.bean.AttendStsDep;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendStsTask extends BaseAsyncTask {

	public AttendStsTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> cloudTaskList) {
		super(context, handler, cloudTaskList);
	}

	@Override
	protected void onPostExecute(JSONObject result){
		super.onPostExecute(result);
		if(isCancelled()){
			return;
		}
		
		Message msg = new Message();
		CAMLog.i("attendsts", "AttendStsTask result="+result.toString());
		if (Helper.check(result)) {
			ArrayList<AttendSts> attendStsList = null;
			
			JSONArray detailArray = result.optJSONArray("list");
			// No "list" array leaves attendStsList null, and the handler then receives that null.
			if(detailArray != null){
				attendStsList = new ArrayList<AttendSts>();
				JSONObject statrObj = null;
				for(int i=0;i<detailArray.length();i++){
					statrObj = detailArray.optJSONObject(i);
					if(statrObj == null){
						continue;
					}
					AttendSts attendSts = new AttendSts();
					AttendStsDep attendStsDep = new AttendStsDep();
					String depId = statrObj.optString("dept");
					// An empty or missing dept id is replaced by the fixed id below, so setDepId
					// never receives an empty string.
					if(StringUtil.isEmpty(depId)){
						depId = "00000000000000000000000000000000";
					}
					attendStsDep.setDepId(depId);
					attendStsDep.setDepName(statrObj.optString("deptname"));
					attendStsDep.setDepNumber(statrObj.optInt("headcount"));
					// optInt and optBoolean fall back to 0 and false, so a department without
					// "headcount" reports zero people and no subdepartments.
					attendStsDep.setHasSubDep(statrObj.optBoolean("hassubdept"));
					attendSts.setAttendStsDep(attendStsDep);
					attendSts.setAttendNeed(statrObj.optInt("sum"));
					attendSts.setAttendReal(statrObj.optInt("attendance"));
					
					ArrayList<AttendStsCheckResult> checkResultStsList = parseCheckArray(statrObj.optJSONArray("checklist"));
					
					attendSts.setCheckResultStsList(checkResultStsList);
					
					ArrayList<AttendStsCheckResult> otherListResultStsList = parseExtraArray(statrObj.optJSONArray("otherlist"));
					
					attendSts.setCheckResultStsExtraList(otherListResultStsList);
					
					ArrayList<String> tipList = parseTiprray(statrObj.optJSONArray("checkexplainlist"));
					
					attendSts.setTips(tipList);
					attendStsList.add(attendSts);
				}
			}
			msg.what = 0;
			
			
			msg.obj = attendStsList;
		} else {
			msg.what = 2;
			msg.obj = result.opt("explanation");
		}

		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Collects the non-empty strings of the array in order, so ["a", "", "b"] gives the two tips
	 * "a" and "b".
	 */
	private ArrayList<String> parseTiprray(JSONArray jsonArray){
		if(jsonArray == null){
			return null;
		}
		
		ArrayList<String> tips = new ArrayList<String>();
		
		for(int i=0,len=jsonArray.length();i<len;i++){
			String tip = jsonArray.optString(i);
			if(!StringUtil.isEmpty(tip)){
				tips.add(tip);
			}
		}
		
		return tips;
		
	}
	
	/**
	 * Maps each object of "checklist" to an AttendStsCheckResult with its name, check-in and
	 * check-out sums and color order, and skips non-objects. The extra sum is left unset.
	 */
	private ArrayList<AttendStsCheckResult> parseCheckArray(JSONArray jsonArray){
		if(jsonArray == null){
			return null;
		}
		
		ArrayList<AttendStsCheckResult> attendStsCheckResults = new ArrayList<AttendStsCheckResult>();
		for(int i=0,len=jsonArray.length();i<len;i++){
			JSONObject checkObj = jsonArray.optJSONObject(i);
			if(checkObj == null){
				continue;
			}
			AttendStsCheckResult checkResultSts = new AttendStsCheckResult();
			checkResultSts.setCheckResult(checkObj.optString("name"));
			checkResultSts.setCheckInSum(checkObj.optInt("checkin"));
			checkResultSts.setCheckOutSum(checkObj.optInt("checkout"));
			checkResultSts.setColorOrder(checkObj.optInt("color"));
			CAMLog.e("attendsts", "name="+checkObj.optString("name")+" " +
					"color="+checkObj.optInt("color"));
			attendStsCheckResults.add(checkResultSts);
		}
		
		return attendStsCheckResults;
	}
	
	/**
	 * Builds a check result from the given name and color, with random check-in and check-out sums
	 * and an extra sum of 5.
	 */
	private AttendStsCheckResult gettestdata(String name,int color){
	
		AttendStsCheckResult attendStsCheckResult = new AttendStsCheckResult();
		attendStsCheckResult.setCheckResult(name);
		attendStsCheckResult.setCheckInSum(Math.abs(new Random().nextInt()));
		attendStsCheckResult.setCheckOutSum(Math.abs(new Random().nextInt()));
		attendStsCheckResult.setColorOrder(color);
		attendStsCheckResult.setExtraSum(5);
		
		return attendStsCheckResult;
	}
	
	/**
	 * Walks the array like parseCheckArray, but "otherlist" entries carry a single "count", stored
	 * as the extra sum, and have no check-in or check-out values.
	 */
	private ArrayList<AttendStsCheckResult> parseExtraArray(JSONArray jsonArray){
		if(jsonArray == null){
			return null;
		}
		
		ArrayList<AttendStsCheckResult> attendStsCheckResults = new ArrayList<AttendStsCheckResult>();
		for(int i=0,len=jsonArray.length();i<len;i++){
			JSONObject checkObj = jsonArray.optJSONObject(i);
			if(checkObj == null){
				continue;
			}
			AttendStsCheckResult checkResultSts = new AttendStsCheckResult();
			checkResultSts.setCheckResult(checkObj.optString("name"));
			checkResultSts.setExtraSum(checkObj.optInt("count"));
			checkResultSts.setColorOrder(checkObj.optInt("color"));
			attendStsCheckResults.add(checkResultSts);
		}
		
		return attendStsCheckResults;
	}

	/**
	 * type is only forwarded in the body; this class never reads it back.
	 */
	public void exe(String deptId, int type, long time) {
		JSONObject jsonObject = new JSONObject();
		try {
			// A null deptId drops the "dept" key, since JSONObject.put removes a mapping when
			// given null.
			jsonObject.put("dept", deptId);
			jsonObject.put("type", type);
			jsonObject.put("time", time);
			
			CAMLog.i("attendsts", "submit depId="+deptId+"\ntype="+type+" time="+BusinessUtil.transferLongToDate(Long.valueOf(time)));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		CAMLog.d("attendsts",
				"AttendStsTask submit=" + jsonObject.toString());
		HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.AttendStsCheck));
		request.setEntity(entity);
		// The reply to this request is handled by onPostExecute above.
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
				request));
	}
}
