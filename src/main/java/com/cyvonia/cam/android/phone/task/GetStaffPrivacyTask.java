/*
 * Reads the staff privacy settings from a finished request and stores them on the CAMApp singleton
 * instead of messaging the Handler. With retcode 0 the "privacy" value is saved first. Value 1
 * also stores the age and telephone flags and a set of staff ids, value 0 stores only the two
 * flags, and any other value changes nothing more. A non-zero retcode is only logged.
 */
package com.cyvonia.cam.android.phone.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStaffPrivacyTask extends BaseAsyncTask{

	public GetStaffPrivacyTask(Context c, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mapRef) {
		super(c, handler, mapRef);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(result.optInt("retcode") == 0){
			int privacyValue = result.optInt("privacy");
			CAMApp.getInstance().privacyValue = privacyValue;
			if(privacyValue == 1){
					try {
						JSONObject privacyItemObj = result.optJSONObject("privacyitem");
						// Each flag is false when "privacyitem" is missing or lacks that key.
						boolean looke_age = privacyItemObj != null && privacyItemObj.optBoolean("age");
						boolean show_telephone = privacyItemObj != null && privacyItemObj.optBoolean("telephone");
					// If "staffs" is missing or not an array, the catch below skips all three
					// assignments, leaving the earlier flags and staff map, while privacyValue has
					// already been updated.
					JSONArray staffidArray = result.getJSONArray("staffs");
					HashMap<String, String> privaeyStaff = new HashMap<String, String>();
					for(int i=0; i<staffidArray.length();i++){
						// Key and value are both the staff id, so ["a","b"] becomes {a=a, b=b}.
						privaeyStaff.put(staffidArray.optString(i), staffidArray.optString(i));
					}
					CAMApp.getInstance().setPrivacyStaff(privaeyStaff);
					CAMApp.getInstance().isShowAge = looke_age;
					CAMApp.getInstance().isShowTel = show_telephone;
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}else if(privacyValue == 0){//无隐私成员
				// With value 0 the stored privacy staff map is left as it was; only the flags
				// change.
				JSONObject privacyItemObj = result.optJSONObject("privacyitem");
				boolean looke_age = privacyItemObj != null && privacyItemObj.optBoolean("age");
				boolean show_telephone = privacyItemObj != null && privacyItemObj.optBoolean("telephone");
				CAMApp.getInstance().isShowAge = looke_age;
				CAMApp.getInstance().isShowTel = show_telephone;
				
			}else{//无隐私设置
				Log.i("noprivacysetting", "无隐私项设置");
			}
		}else{
			Log.e("error", result.optString("exlanation"));
		}
	}
	
}
