/*
 * Handles the server reply to a phone book request. When the task is not cancelled and
 * Helper.check accepts the result, onPostExecute reads the version and the data object. For the
 * full directory style it starts DBUpdateTask to write the data into the database; otherwise it
 * reports success and keeps the data for getData.
 */
package com.cyvonia.cam.android.phonebook.update;

import android.content.Context;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phonebook.util.Fail;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBookTask extends BaseAsyncTask {
	
	public static final String JK_VERSION = "version";
	public static final String JK_DATA = "data";
	
	private UpdateListener listener;
	private String tenant;
	private JSONObject data = null;
	private int phonebookType = CAMApp.USER_OWN_DEPT_STAFFS;
	private Handler changeProHandler;
	
	public PhoneBookTask(Context context, String tenant,HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks, 
			UpdateListener listener, int phonebookType, Handler changeProHandler){
		super(context, null, asyncTasks);
		this.tenant = tenant;
		this.listener = listener;
		this.phonebookType = phonebookType;
		this.changeProHandler = changeProHandler;
	}
	public JSONObject getData(){
		return data;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
	
		if(!isCancelled()){
			if(Helper.check(result)){
				// -1 marks a missing or unreadable version; the reply is then ignored and the
				// listener is not called.
				long version  = -1;
				try {
					version = result.getLong(JK_VERSION);
				} catch (JSONException e) {}
				if(version != -1){
					data = result.optJSONObject(JK_DATA);
					if(data!=null){
						if(phonebookType == CAMApp.ALL_DEPTS_STAFFS_STYLE)
							new DBUpdateTask(version,mContext,tenant,listener, changeProHandler).execute(data);
						else
							listener.success();
					}
					else
						if(phonebookType == CAMApp.USER_OWN_DEPT_STAFFS)
							listener.fail(new Fail());
				}
			}
		}
		super.onPostExecute(result);
		
	}
	
}
