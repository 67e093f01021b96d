/*
 * Turns the server reply to a leave-form submission into one Handler message. onPostExecute checks
 * for cancellation first. It then tests, in order, for success, retcode 901 and retcode 368, and
 * otherwise sends a generic logic error. On success the returned picture names become file paths
 * in the local wait-leave image directory.
 */
package com.cyvonia.cam.android.phone.leave.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.util.Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 提交请假单应答
 * 
 */
public class DoSubmitLeave extends BaseAsyncTask {

	public DoSubmitLeave(Context context, Handler eventHandler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> idMap) {
		super(context, eventHandler, idMap);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task reports only 9702 and reads no result fields.
		if (isCancelled()) {
			mHandler.sendEmptyMessage(9702);
			return;
		}
		if (Helper.check(result)) {
			// 获取提交成功之后的picnames
			JSONArray lPicNames = result.optJSONArray(PICNAMES);
			String leaveid = result.optString(LEAVEID);
			JSONArray leaveids = result.optJSONArray(LEAVEIDS);
			// A missing or empty leaveids array yields an empty list, never null, so the bundle
			// always carries the key.
			ArrayList<String> ids = new ArrayList<>();
			if(leaveids!=null){
				if(leaveids.length()>0){
					for(int i=0;i<leaveids.length();i++){
						ids.add(leaveids.optString(i));
					}
				}
				
			}
			
			// On success the Bundle itself is the message obj. In the 368 branch, by contrast, the
			// Bundle goes through setData and obj holds the CC list, so the Handler must read each
			// case differently.
			Bundle b = new Bundle();
			b.putSerializable("picnames", getPicNameList(lPicNames));
			b.putString("leaveid", leaveid);
			b.putSerializable("leaveids", ids);
			Message msg = new Message();
			msg.obj = b;
			msg.what = 0;
			mHandler.sendMessage(msg);
		} else if (isNoAuditor(result)) {
			Message msg = new Message();
			msg.what = 901;
			msg.obj = result.optString("explanation", "请假单提交成功");
			mHandler.sendMessage(msg);
		} else if (result.optInt("retcode") == 368) {
			ArrayList<String> ccs = GetAttdsCCsUtil.getCCList((JSONArray) result
					.optJSONArray("auditors"));
			Message msg = new Message();
			msg.what = 368;
			msg.obj = ccs;
			Bundle b = new Bundle();
			b.putBoolean("issingleselect", result.optBoolean("issingleselect"));
			b.putInt("stafftype", result.optInt("stafftype"));
			msg.setData(b);
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}

	private boolean isNoAuditor(JSONObject obj) {
		try {
			// JSONObject.get throws when retcode is absent, and that case returns false.
			// equals(901) matches only an Integer value, while the 368 test below uses optInt,
			// which also converts numeric strings.
			return obj.get("retcode").equals(901);
		} catch (JSONException e) {
			return false;
		}
	}

	public final static String PICNAMES = "picnames";
	public final static String LEAVEID = "leaveid";
	public final static String LEAVEIDS = "leaveids";
	private ArrayList<String> getPicNameList(JSONArray picNames) {
		ArrayList<String> picNamelist = new ArrayList<String>();
		if (picNames != null) {
			for (int i = 0; i < picNames.length(); i++) {
				try {
					String picName = picNames.getString(i);
					// Example: a name a1 becomes the wait-leave image directory, a path separator,
					// then a1.cam. An entry getString rejects is printed and skipped, so the list
					// can be shorter than the array.
					String image = FileUtils.getWaitUpImagePathDir(FileUtils.waitLeaveImageDir) + File.separator + picName + ".cam";
					picNamelist.add(image);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return picNamelist;
	}
}
