/*
 * Downloads the doors this user can open and turns each entry of the "data" array into a
 * TheDoorBean. Each bean gets a code, name, number, enabled flag, an operation list from
 * "door_type" and opening times joined into one string. Success sends a message whose bundle holds
 * a TheDoorList under "doorInfo". Return code 902 sends the same shape with an empty list.
 * Cancellation or any other failure sends empty message 1, and a failure also toasts the server's
 * "explanation".
 */
package com.cyvonia.cam.android.opendoor.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cyvonia.cam.android.opendoor.bean.TheDoorBean;
import com.cyvonia.cam.android.opendoor.bean.TheDoorList;
import com.cyvonia.cam.android.opendoor.bean.TheDoorOperation;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.opendoor.util.OpenTheDoorUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 
 * 下载单元门信息
 */
public class SeachTheDoorTask extends BaseAsyncTask {
	
	private CAMApp openDoorApp;
	private Context mcontext;
	private Handler mhandler;
	public SeachTheDoorTask(Context context, Handler handler) {
		super(context, handler, null);
		this.mcontext = context;
		this.mhandler = handler;
		this.openDoorApp = (CAMApp)context.getApplicationContext();
	
	}
		
	@Override
	protected void onPostExecute(JSONObject result) {		
		super.onPostExecute(result);
		if (isCancelled()) {
			mhandler.sendEmptyMessage(1);
			
		} else if (Helper.isSuccess(result)) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			TheDoorList doorList = new TheDoorList();
			List<TheDoorBean> doorData = new ArrayList<TheDoorBean>();
			JSONObject jsonObject;
			JSONArray jsonArray = result.optJSONArray("data");
			
			for(int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.optJSONObject(i);
				
				TheDoorBean doorInfo = new TheDoorBean();
				doorInfo.setDoorCode(jsonObject.optString("door_id"));
				doorInfo.setDoorName(jsonObject.optString("door_name"));
				doorInfo.setDoorNumber(jsonObject.optString("door_number"));
				// A missing "door_time" array gives null here, and the loop below then adds no times.
				JSONArray arrarytime = jsonObject.optJSONArray("door_time");
				// optBoolean returns a primitive boolean. It cannot widen to long, so the call
				// resolves to the setSused(Boolean) overload through boxing, and a missing field
				// gives false.
				doorInfo.setSused(jsonObject.optBoolean("door_isused"));
				 
				//设置操作的权限
				try {
					ArrayList<TheDoorOperation> operations = new ArrayList<TheDoorOperation>();
					// getJSONArray throws if "door_type" is absent or not an array, as does
					// getJSONObject below for a non-object entry. The catch then leaves operations
					// unset for that door, but the door is still added.
					JSONArray jsonArrayOperations =jsonObject.getJSONArray("door_type");
					for(int j = 0; j < jsonArrayOperations.length(); j++) {
						JSONObject jsonObjectOperation = jsonArrayOperations.getJSONObject(j);
						TheDoorOperation operation = new TheDoorOperation();
						operation.setOperationName(jsonObjectOperation.optString("operation_name"));
						operation.setOperationIsused(jsonObjectOperation.optBoolean("operation_isused"));
						operations.add(operation);
					}
					doorInfo.setOperations(operations);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				
				List<String> doorTime = new ArrayList<String>();
				// The null check covers a missing "door_time" array, giving an empty time list.
				for(int k = 0; arrarytime != null && k < arrarytime.length(); k++) {
					doorTime.add(arrarytime.optJSONObject(k).optString("door_opentime"));
				}
				
				Log.v("alldoortime", doorTime.toString());
				// Stores only the joined string built with the "-" separator; the String[]
				// doorTime field is not set here.
				doorInfo.setAllDoorTime(OpenTheDoorUtil.ListToString(doorTime, "-"));
	
				doorData.add(doorInfo);
			}
			doorList.setDoorData(doorData);
			bundle.putSerializable("doorInfo", doorList);
			msg.setData(bundle);
			mhandler.sendMessage(msg);
		} else if (result.optInt("retcode") == 902) {
			Bundle bundle = new Bundle();
			TheDoorList doorList = new TheDoorList();
			Message msg = new Message();
			doorList.setDoorData(new ArrayList<TheDoorBean>());
			bundle.putSerializable("doorInfo", doorList);
			msg.setData(bundle);
			mhandler.sendMessage(msg);
		} else {
			mhandler.sendEmptyMessage(1);
			Toast.makeText(mcontext.getApplicationContext(), result.optString("explanation"), Toast.LENGTH_SHORT).show();
		}
	}

}
