/*
 * Creates or updates an assigned customer visit and reports the server's reply to a Handler.
 * Callers fill the fields through the setters and then call create(). create() builds a JSON body
 * from the current field values, posts it to the AddAssignVisit path and runs the task.
 * onPostExecute sorts the reply into success (what 0), a 505 reply code (what ALLOT_ERROR) or any
 * other failure (what 1).
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAssignVisitTask extends BaseAsyncTask {

	/**
	 * Message code for replies whose retcode is 505, the same number checkError tests for.
	 */
	public static final int ALLOT_ERROR = 505;
	private String id;

	private String customerId;

	private String address;

	private String content;

	private long startTime;

	private long endTime;

    private ChatLocation location;
    
    private ArrayList<Staff> staffs;
    
    /**
     * When true, create() adds "confirm": true; when false the key is left out rather than sent as
     * false.
     */
    private boolean again;

	/**
	 * Private field that hides the handler field inherited from BaseAsyncTask; the constructor
	 * gives it the same handler passed to super, and onPostExecute here reads this one.
	 */
	private Handler mHandler;

	public AddAssignVisitTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> deliverHttpJsonMap) {
		super(context, handler, deliverHttpJsonMap);
		this.mHandler = handler;
	}
	public void create(){
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.AddAssignVisit));
		JSONObject jsonObject = new JSONObject();
		try {
			// id and customerId are sent only when non-empty, so a blank id leaves "id" out of the
			// body.
			if(!StringUtil.isEmpty(id)){
				jsonObject.put("id", id);
			}
			if(!StringUtil.isEmpty(customerId)){
				jsonObject.put("customerid", customerId);
			}
			if(again){
				jsonObject.put("confirm", again);
			}
			if( location != null){
				JSONObject locObj = new JSONObject();
				locObj.put("lng", location.getLongitude());
				locObj.put("lat", location.getLatitude());
				locObj.put("address", location.getAddress());
				jsonObject.put("location", locObj);
			}
			// Times are always sent, as 0 when never set; a null content leaves "content" out,
			// because org.json's put with a null value removes the key.
			jsonObject.put("starttime", startTime);
			jsonObject.put("endtime", endTime);
			jsonObject.put("content", content);
			// Only the staff ids go out, as the array "staffids"; a null or empty list sends no
			// key.
			if(staffs != null && staffs.size()>0){
				JSONArray ids = new JSONArray();
				for(int i=0;i<staffs.size();i++){
					ids.put(staffs.get(i).getId());
				}
				jsonObject.put("staffids", ids);
			}
			StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
			httpPost.setEntity(entity);
			// Runs through execute(); if any step above throws, nothing is sent and the handler
			// gets no message.
			execute(new HttpJson(httpPost));
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		// Helper.check is tried before the 505 test, so a reply it accepts is reported as success
		// even if it carries retcode 505.
		if(Helper.check(result)){
			if (mHandler != null) {
				Message message = new Message();
				message.what = 0;
				
				mHandler.sendMessage(message);
			}
		}else if (checkError(result)) {
			// The handler text is "explanation", or "message" when explanation is missing or
			// empty; with neither, an empty string is sent.
			String info = result.optString("explanation", "");
			if (info.equals("")) {
				info = result.optString("message", "");
			}
			if (mHandler != null) {
				Message message = new Message();
                message.obj = info;
                message.what = ALLOT_ERROR;
                mHandler.sendMessage(message);
            }
		} else {
			String info = result.optString("explanation", "");
			if (info.equals("")) {
				info = result.optString("message", "");
			}
			if (mHandler != null) {
				Message message = new Message();
                message.obj = info;
                message.what = 1;
                mHandler.sendMessage(message);
            }
		}	
	}
    /**
     * True only when "retcode" holds a value equal to the boxed Integer 505: {"retcode":505}
     * matches, while {"retcode":"505"} or a missing key (the caught JSONException) gives false.
     */
    public static boolean checkError(JSONObject result) {
        try {
            if (result.get("retcode").equals(505)) {
                return true;
            }
        } catch (JSONException e) {
        }
        return false;
    }
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}


	public String getCustomerId() {
		return customerId;
	}


	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public long getStartTime() {
		return startTime;
	}


	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}


	public ChatLocation getLocation() {
		return location;
	}


	public void setLocation(ChatLocation location) {
		this.location = location;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public ArrayList<Staff> getStaffs() {
		return staffs;
	}
	public void setStaffs(ArrayList<Staff> staffs) {
		this.staffs = staffs;
	}
	public void setAgain(boolean again) {
		this.again = again;
	}
}
