/*
 * Requests scoring statistics for a period and turns each returned row into a MissionStatistics
 * with its indicators and a summed weighted score, then hands the sorted list to a Handler. The
 * staffId given to the constructor picks how rows are read: when empty, each row is matched to a
 * cached Staff; when set, each row carries a mission title. exe builds the request; onPostExecute
 * sends what=0 on a failed or null reply, or what=1 with a MissionBean holding the list and the
 * widest title found.
 */
package com.cyvonia.cam.android.mission.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.mission.bean.Indicator;
import com.cyvonia.cam.android.mission.bean.MissionBean;
import com.cyvonia.cam.android.mission.bean.MissionStatistics;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionStatisticsListTask extends BaseAsyncTask
{
	/**
	 * Decides how reply rows are read; it is separate from the staffId passed to exe, which only
	 * shapes the request.
	 */
	private String staffId;
	/**
	 * Maps indicator id to the color set on each Indicator.
	 */
	private HashMap<String, Integer> colorMap;

	public MissionStatisticsListTask(Context context, Handler handler,
		HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mapTask, String staffId,
		HashMap<String, Integer> colorMap)
	{
		super(context, handler, mapTask);
		this.staffId = staffId;
		this.colorMap = colorMap;
	}

	@Override
	protected void onPostExecute(JSONObject result)
	{
		super.onPostExecute(result);
		if (isCancelled())
			return;
		CAMLog.i("missiontag", "statisticslist result=" + result);
		if (result == null || !Helper.isSuccess(result))
		{
			if (mHandler != null)
			{
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
			return;
		}
		JSONArray msjar = result.optJSONArray("statistics");
		ArrayList<MissionStatistics> list = new ArrayList<MissionStatistics>();
		// Starting value of the widest-title tracker; it is sent unchanged when no title beats it.
		String tip = "四个字符";
		if (msjar != null)
		{
			for (int a = 0; a < msjar.length(); a++)
			{
				MissionStatistics ms = new MissionStatistics();
				JSONObject js = msjar.optJSONObject(a);
				if (js == null)
					continue;
				if (StringUtil.isEmpty(staffId))
				{
					String id = js.optString("staffid");
					if (!StringUtil.isEmpty(id))
					{
						// Rows whose id is not in the cached staff map, such as newly added staff,
						// are skipped.
						Staff s = CAMApp.getInstance()
							.getStaffMap(CAMApp.getInstance().getTenant(), false).get(id);
						if (s == null)
							continue;
						s.setName(s.getName());
						CAMLog.i("missiontag", "staffid" + id + "name=" + s.getName());
						ms.setStaff(s);
					}
				}
				else
				{
					String title = js.optString("title") ;
					if(!StringUtil.isEmpty(title)){
						ms.setMiTitle(title);
						// A title replaces tip only when it has more characters and also measures
						// wider via MissionUtil.getStringWidth with mContext from the base class,
						// so a long run of narrow characters does not win on length alone.
						if (title.length() > tip.length() &&
							MissionUtil.getStringWidth(mContext, title) > MissionUtil.getStringWidth(mContext, tip))
							tip = title;
					}
				}
				JSONArray scorear = js.optJSONArray("score");
				ArrayList<Indicator> inlist = new ArrayList<Indicator>();
				double comScore = 0;
				if (scorear != null)
				{
					for (int b = 0; b < scorear.length(); b++)
					{
						Indicator i = new Indicator();
						JSONObject jso = scorear.optJSONObject(b);
						String iid = jso.optString("indicatorid");
						double score = jso.optDouble("score");
						double weightscore = jso.optDouble("comscore");
						// Score entries with an empty indicator id, or a negative score or
						// weighted score, are dropped and add nothing to the total.
						if (StringUtil.isEmpty(iid) || score < 0 || weightscore < 0)
							continue;
						i.setId(iid);
						i.setAveScore(score);
						i.setAveWeightScore(weightscore);
						i.setColor(colorMap.get(iid));
						inlist.add(i);
						// Example: weighted scores 2.5 and 1.5 give comScore 4.0.
						comScore += weightscore;
					}
				}
				ms.setComScore(comScore);
				ms.setIndicators(inlist);
				list.add(ms);
			}
		}
		// With no handler, the parsed list is discarded.
		if (mHandler != null)
		{
			MissionBean mb = new MissionBean();
			mb.setMsList(MissionUtil.sortComScore(list));
			mb.setMaxString(tip);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = mb;
			mHandler.sendMessage(msg);
		}
	}

	public void exe(String staffId, int timeType, long time)
	{
		JSONObject obj = new JSONObject();
		try
		{
			// staffid is sent only when given; timetype and time are always sent.
			if (!StringUtil.isEmpty(staffId))
				obj.put("staffid", staffId);
			obj.put("timetype", timeType);
			obj.put("time", time);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		StringEntity se = null;
		try
		{
			se = new StringEntity(obj.toString(), HTTP.UTF_8);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
			.req(RequestURL.Path.MissionStatistics));
		request.setEntity(se);
		execute(new HttpJson(request));
	}

}
