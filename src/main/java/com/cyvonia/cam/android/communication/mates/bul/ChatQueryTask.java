/*
 * Handles the server reply to a colleague-location query on the UI thread and reports the outcome
 * through the Handler passed at construction. In the workmate case it turns each entry of
 * result.colleagues into a Location keyed by staff id, wraps the map in a ColleagueLoc and sends
 * it as msg.obj with what 0. A cancelled task, or a reply with no result object, sends an empty
 * REQUEST_FAIL message instead.
 */
package com.cyvonia.cam.android.communication.mates.bul;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.mates.bean.Location;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatQueryTask extends
		BaseAsyncTask
{

	private int query;
	private ChatRequest request;
	private Handler coworkerHandler;
	private final int QUERY_DEPT = 1;
	private final int QUERY_GROUP = 2;
	private final int QUERY_STAFF = 3;
	private final int QUERY_OTHER = 4;
	private final int QUERY_WORKMATE = 5;

	/**
	 * Chooses the branch taken in onPostExecute; it starts as QUERY_WORKMATE and nothing in this
	 * class reassigns it.
	 */
	private int kind = QUERY_WORKMATE;
	private long version;
	public static final int REQUEST_FAIL = 1;

	public ChatQueryTask(Context context, Handler baseHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> baseTasks) {

		super(context, baseHandler, baseTasks);
		this.coworkerHandler = baseHandler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		// Cancellation is reported as a failure so the receiving screen can stop waiting.
		if (isCancelled()) {
			coworkerHandler.sendEmptyMessage(REQUEST_FAIL);
			return;
		}

		// A null result sends no message at all.
		if (result != null) {
			switch (kind) {
			case QUERY_DEPT:
				JSONArray changedDepts = result.optJSONArray("changed_depts");
				JSONArray deletedDepts = result.optJSONArray("deleted_depts");
				version = result.optLong("version");
				break;
			case QUERY_GROUP:
				JSONArray groupDepts = result.optJSONArray("groups");
				break;
			case QUERY_STAFF:
				if (query == QUERY_DEPT) {
					JSONArray changedStaffs = result
							.optJSONArray("changed_staffs");
					JSONArray deletedStaffs = result
							.optJSONArray("deleted_staffs");
					version = result.optLong("version");
				} else if (query == 2) {
					JSONArray staffStatus = result.optJSONArray("staff_states");
				}
				break;
			case QUERY_OTHER:
				break;
			case QUERY_WORKMATE:
				JSONObject jsonResult = result.optJSONObject("result");

				if (jsonResult != null) {
					JSONArray colleagues = jsonResult
							.optJSONArray("colleagues");
					HashMap<String, Location> collLocMap = null;
					try {
						if (null == colleagues) {
							colleagues = new JSONArray();
						}
						collLocMap = new HashMap<String, Location>();
						for (int i = 0; i < colleagues.length(); i++) {
							JSONObject obj = colleagues.getJSONObject(i);
							Location location = new Location();

							location.setStaffid(obj.optString("staffid"));
							location.setLng(obj.optDouble("lng"));
							location.setLat(obj.optDouble("lat"));
							location.setAddress(obj.optString("address"));
							location.setMomo(obj.optString("memo"));
							// getLong throws when updatetime is missing or not numeric. The catch
							// then ends the loop, so the map keeps only the entries read before
							// the bad one.
							location.setUpdatetime(obj.getLong("updatetime"));
							// 加到map中
							collLocMap.put(location.getStaffid(), location);
						}
					} catch (JSONException e) {
						// The map is created before the loop, so even after this exception it is
						// non-null and still gets sent.
						e.printStackTrace();
					}
					// 封装一个最终协同定位返回的对象
					ColleagueLoc collLoc = new ColleagueLoc();
					// 给包装类设置属性collLocMap
					collLoc.setCollLocMap(collLocMap);
					// 将包装类加入Message中，以便Activity中的Handler收到对象
					Message msg = new Message();
					// The Message keeps the default what of 0, which tells the handler apart from
					// REQUEST_FAIL (1).
					msg.obj = collLoc;
					coworkerHandler.sendMessage(msg);
				} else {
					coworkerHandler.sendEmptyMessage(REQUEST_FAIL);
				}
				break;
			}
		}

	}

}
