/*
 * Parses a reply's "colleagues" array into Staff beans that carry each colleague's last check
 * type, check time, address, memo and a Location. Each Location also goes into a map keyed by
 * staff id, wrapped in a ColleagueLoc. The handler gets what 0 with the ColleagueLoc as msg.obj
 * and the Staff list under "colleagues", what 1 for a rejected reply, and nothing when the task is
 * cancelled.
 */
package com.cyvonia.cam.android.phone.checkmap.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.mates.bean.Location;
import com.cyvonia.cam.android.communication.mates.bul.ColleagueLoc;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStaffLocationAsyncTask extends BaseAsyncTask {

	private Handler coWokerHandler;
	private ArrayList<Staff> locSucStaff;
	private Context mContext;

	public GetStaffLocationAsyncTask(Context context, Handler coworkHandler) {
		super(context, coworkHandler, null);
		mContext = context;
		this.coWokerHandler = coworkHandler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		// The list is created before the success check, so after a rejected reply the field holds
		// an empty list.
		locSucStaff = new ArrayList<Staff>();
		if (Helper.isSuccess(result)) {
			HashMap<String, Location> collLocMap = new HashMap<String, Location>();
			JSONArray colleaguesArray = new JSONArray();
			Staff staff = null;
			Location loc = null;
			// This replaces the empty array made above; a success without "colleagues" keeps
			// an empty array.
			colleaguesArray = result.optJSONArray("colleagues");
			if (colleaguesArray == null) {
				colleaguesArray = new JSONArray();
			}
			int length = colleaguesArray.length();
			for (int i = 0; i < length; i++) {
				// getJSONObject throws when an entry is not an object, and the first such read
				// comes before either add. Such an entry is therefore left out of both the list
				// and the map.
				try {
					staff = new Staff();
					// 设置id
					staff.setId(colleaguesArray.getJSONObject(i).optString(
							"staffid"));
					// 设置位置信息
					loc = new Location();
					loc.setStaffid(colleaguesArray.getJSONObject(i).optString(
							"staffid"));
					// optDouble with no default returns NaN for a missing lng or lat, so such a
					// colleague still gets a Location, with NaN coordinates.
					loc.setLng(colleaguesArray.getJSONObject(i)
							.optDouble("lng"));
					loc.setLat(colleaguesArray.getJSONObject(i).optDouble("lat"));
					loc.setAddress(colleaguesArray.getJSONObject(i).optString(
							"location"));
					loc.setMomo(colleaguesArray.getJSONObject(i).optString(
							"memo"));
					loc.setUpdatetime(colleaguesArray.getJSONObject(i).optLong(
							"checktime"));

					staff.setLocation(loc);

					staff.setAddress(colleaguesArray.getJSONObject(i)
							.optString("location"));
					staff.setMemo(colleaguesArray.getJSONObject(i).optString(
							"memo"));
					// 添加最后签到/退信息
					staff.setCheckType(colleaguesArray.getJSONObject(i)
							.optInt("checktype"));

					staff.setCheckTime(colleaguesArray.getJSONObject(i)
							.optLong("checktime"));
					locSucStaff.add(staff);
					// When entries share a staffid, only the last Location stays in the map, while
					// the list keeps one Staff per entry, so the two can differ in size.
					collLocMap.put(loc.getStaffid(), loc);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			ColleagueLoc bul = new ColleagueLoc();
			bul.setCollLocMap(collLocMap);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = bul;
			Bundle bundle = new Bundle();
			bundle.putSerializable("colleagues", locSucStaff);
			msg.setData(bundle);
			coWokerHandler.sendMessage(msg);
		} else {
			coWokerHandler.sendEmptyMessage(1);
		}
	}

}
