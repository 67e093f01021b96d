/*
 * Fetches one staff member's check-ins, tasks and time intervals for a given date from the server,
 * then hands the parsed lists to MergeTask. Callers set staff and date, then call query(), which
 * builds a UTF-8 JSON POST and starts the task; onPostExecute parses the reply when it arrives.
 * Cancellation and server-side failure are both reported to the handler as message what 1. A
 * failure message carries the server's text in obj; the cancellation message has no obj.
 */
package com.cyvonia.cam.android.worktrack.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.worktrack.bean.CheckModul;
import com.cyvonia.cam.android.worktrack.bean.WorkModul;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询某个员工某天的签到时间和任务轨迹
 */
public class QueryTrackTask extends BaseAsyncTask
{
	private String staff;
	private long date;
    /**
     * These lists are rebuilt on every successful reply, so they hold only the latest day's data.
     */
    private ArrayList<CheckModul> checklist;
    private ArrayList<WorkModul> workList;
    private ArrayList<Long> timeIntervalList;
	private Handler mhandler;
	
	public QueryTrackTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map)
	{
		super(context, handler, map);
		// Cancellation and failure messages go through this reference, while MergeTask is given
		// the base class's mHandler and mContext.
		mhandler = handler;
	}
	
	@Override
	protected void onPostExecute(JSONObject result)
	{
		super.onPostExecute(result);
		// A cancelled task skips all parsing, so MergeTask never starts for it.
		if (isCancelled())
		{
			if (mhandler != null)
			{
				mhandler.sendEmptyMessage(1);
			}
			return;
		}
		if (Helper.check(result))
		{
			try
			{
                // With org.json, a missing key gives null from optJSONArray and 0 from
                // optLong/optInt, so each array is null-checked below.
                JSONArray array = result.optJSONArray("checks");
                JSONArray wArray = result.optJSONArray("works");
                JSONArray intervalArray = result.optJSONArray("timeintervals");
                long curInterval = result.optLong("curtimeinterval");
                int merge = result.optInt("merge");
                int distance = result.optInt("distance");
                // A reply with empty or absent arrays leaves these lists empty rather than null.
                checklist  = new ArrayList<CheckModul>();
                workList = new ArrayList<WorkModul>();
                
                if (array != null && array.length() > 0) {
                	for (int i = 0; i < array.length(); i++) {
                		JSONObject obj = array.optJSONObject(i);
                		CheckModul modul = new CheckModul();
                		modul.setTitle(obj.optString("title"));
                		modul.setLat(obj.optDouble("lat"));
                		modul.setLng(obj.optDouble("lng"));
                		modul.setAddress(obj.optString("address"));
                		modul.setContent(obj.optString("content"));
                		modul.setType(obj.optInt("type"));
                		modul.setTime(obj.optLong("time"));
                		modul.setMark(obj.optString("mark"));
                		checklist.add(modul);
                	}
                }
                if (wArray != null && wArray.length() > 0) {
                	for (int i = 0; i < wArray.length(); i++) {
                		JSONObject obj = wArray.optJSONObject(i);
                		WorkModul modul = new WorkModul();
                		modul.setId(obj.optString("id"));
                		modul.setTitle(obj.optString("title"));
                		modul.setLat(obj.optDouble("lat"));
                		modul.setLng(obj.optDouble("lng"));
                		modul.setAddress(obj.optString("address"));
                		modul.setContent(obj.optString("content"));
                		modul.setType(obj.optInt("type"));
                		modul.setTime(obj.optLong("time"));
                		modul.setMark(obj.optString("mark"));
                		workList.add(modul);
                	}
                }
                // The interval list is only replaced when the reply has intervals; otherwise it
                // keeps its previous value, which is null before the first reply.
                if (intervalArray != null && intervalArray.length() > 0) {
                	timeIntervalList = new ArrayList<Long>();
                	for (int i = 0; i < intervalArray.length(); i++) {
                		timeIntervalList.add(intervalArray.optLong(i));
                	}
                }
                // The merge flag, distance and current interval are copied from the reply
                // unchanged, and the rest of the processing continues inside MergeTask.
                MergeTask task = new MergeTask(mContext, mHandler);
                task.setChecklist(checklist);
                task.setWorkList(workList);
                task.setMerge(merge);
                task.setDistance(distance);
                task.setCurInterval(curInterval);
                task.execute("");
			}
			catch (Exception e)
			{
				// An exception while parsing is only printed, and no handler message is sent, so
				// the caller receives no result for this reply.
				e.printStackTrace();
			}
		}
		else
		{
			// Prefers "explanation" and falls back to "message" when that is absent or empty; for
			// example, {"message":"no data"} sends "no data".
			String explanation = result.optString("explanation", "");
			if (explanation.equals(""))
			{
				explanation = result.optString("message", "");
			}
			Message msg = new Message();
			msg.what = 1;
			msg.obj = explanation;
			mhandler.sendMessage(msg);
		}
	}
	
	public void query()
	{
		HttpJson httpJson = null;
		try
		{
			// The endpoint comes from the app-wide request URL table under the QueryTrack path.
			HttpPost httpRequest = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.QueryTrack));
			JSONObject JObject;
			JObject = new JSONObject();
			// The body has the form {"date":<date>,"staffid":<staff>}, so setDate and setStaff
			// must be called before query().
			JObject.put("date", date);
			JObject.put("staffid", staff);
			StringEntity strEntity = new StringEntity(JObject.toString(),
					"utf-8");
			httpRequest.setEntity(strEntity);
			httpJson = new HttpJson(httpRequest);
			
			// If building the request throws, the exception is dropped and execute is never
			// reached, so onPostExecute does not run and the handler hears nothing.
			execute(httpJson);
		}
		catch (Exception e)
		{
		}
	}
	
	public void setStaff(String staff)
	{
		this.staff = staff;
	}
	
	public void setDate(long d)
	{
		this.date = d;
	}
	
}
