/*
 * Posts an attendance-count request through BaseAsyncTask and turns the JSON reply into Statistics
 * objects, each holding Attendance rows with their value strings. onPostExecute reports to the
 * Handler passed in: cancellation as the bare code 9702, an accepted reply as SUCCESS with the
 * parsed list as obj, and any other reply as FAIL with the server's text as obj.
 */
package com.cyvonia.cam.android.phone.statistics.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.statistics.bean.Attendance;
import com.cyvonia.cam.android.phone.statistics.bean.Statistics;
import com.cyvonia.cam.android.phone.statistics.commom.StatisticsCommon;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsQuery extends BaseAsyncTask {
	
	
	
	/**
	 * Filled by onPostExecute and handed over as Message.obj, so the receiver holds this same list
	 * object.
	 */
	private ArrayList<Statistics> stList = new ArrayList<Statistics>();
	public StatisticsQuery(Context context, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> queryMap) {
		super(context, mHandler, queryMap);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		// Checked before the reply is read, so a cancelled task sends only the code and no obj.
		if(isCancelled()) {
			// query cancelled
			mHandler.sendEmptyMessage(9702);
			return;
		}
		// When Helper.check rejects the reply, the else branch reports FAIL instead.
		if(Helper.check(json)){
			JSONArray groups = json.optJSONArray(StatisticsCommon.GROUPS);
			if(groups!=null && groups.length()>0){
				for(int i=0;i<groups.length();i++){
					// The try wraps one group, so an exception there drops that group and the loop
					// continues with the next one. A non-object entry makes optJSONObject return
					// null and the following call throw.
					try {
						JSONObject group = groups.optJSONObject(i);
						Statistics item = new Statistics();
						item.setTitle(group.optString(StatisticsCommon.TITLE));
						JSONArray results = group.optJSONArray(StatisticsCommon.RESULTS);
						ArrayList<Attendance> vaules = new ArrayList<Attendance>();
						// A group with no results still yields a Statistics, with an empty
						// attList.
						if(results!=null && results.length()>0){
							for(int j=0;j<results.length();j++){
								Attendance vaule = new Attendance();
								JSONObject result = results.optJSONObject(j);
								vaule.setTitle(result.optString(StatisticsCommon.TITLE));
								vaule.setSubtitle(result.optString(StatisticsCommon.SUB_TITLE));
								vaule.setChild(result.optString(StatisticsCommon.CHILD));
								JSONArray valueArray = result.optJSONArray(StatisticsCommon.VALUES);
								ArrayList<String> valuesText = new ArrayList<String>();
								if(valueArray!=null && valueArray.length()>0){
									for(int k=0;k<valueArray.length();k++){
										// optString renders each entry as text; for example, the
										// number 4 becomes "4".
										valuesText.add(valueArray.optString(k));
									}
								}
								vaule.setVaules(valuesText);
								vaules.add(vaule);
							}
						}
						item.setAttList(vaules);
						stList.add(item);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// SUCCESS is sent even when groups is missing or empty; in that case obj is an empty
			// list.
			Message mes = new Message();
			mes.obj = stList;
			mes.what = StatisticsCommon.SUCCESS;
			mHandler.sendMessage(mes);
		}else{
			// Prefers explanation, falls back to message, and ends as an empty string when both
			// are absent.
			String msg = json.optString("explanation", "");
			if(msg.equals("")){
				msg = json.optString("message", "");
			}
			Message mes=new Message();
			mes.what = StatisticsCommon.FAIL;
			mes.obj = msg;
			mHandler.sendMessage(mes);
		}
	}
}
