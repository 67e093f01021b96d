/*
 * Starts or joins a video meeting with an HTTP POST and passes the meeting id and staff ids from
 * the reply to a Handler. startVideoMeet sends the meeting settings along with internal invitees
 * and external contacts. joinVideoMeet sends a meeting number, a confirm flag and invitees. Both
 * replies go through onPostExecute, which sends what 4 if cancelled, what 0 with a JoinMeetRetBean
 * on success, or the createLogicErrorMsg message otherwise.
 */
package com.cyvonia.cam.android.videomeeting.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.videomeeting.bean.InviteBean;
import com.cyvonia.cam.android.videomeeting.bean.JoinMeetRetBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoMeetStartTask extends BaseAsyncTask {

	public VideoMeetStartTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(context, handler, taskList);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (Helper.check(result)) {
			// The bean is built only when a Handler exists, because the message is its only
			// destination.
			String id = result.optString("id");
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				JoinMeetRetBean bean = new JoinMeetRetBean();
				bean.id = id;
				JSONArray staffids = result.optJSONArray("staffids");
				if(staffids != null && staffids.length() > 0){
					int length = staffids.length();
					for(int i=0;i<length;i++){
						String staffid = staffids.optString(i);
						// Empty entries in "staffids" are dropped, so ["a","","b"] yields staff
						// ids a and b; a missing or empty array leaves the bean's list untouched.
						if(!StringUtil.isEmpty(staffid)){
							bean.staffids.add(staffid);
						}
					}
				}
				msg.obj = bean;
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(result));
			}
		}
	}

	public void startVideoMeet(String topic, boolean video, boolean voice,
			boolean record, String number, String uuid, String userid,
			ArrayList<InviteBean> lstInvite,ArrayList<Staff> attdInvite) {
		JSONObject param = null;
		param = new JSONObject();
		try {
			param.put("topic", topic);
			param.put("video", video);
			param.put("voice", voice);
			param.put("record", record);
			param.put("number", number);
			param.put("uuid", uuid);
			param.put("userid", userid);
			// The "list" key is present only when lstInvite has at least one element; null entries
			// and entries with an empty staffid are skipped, so the array can still end up empty.
			if(lstInvite!=null&&lstInvite.size()>0){
				JSONArray attds = new JSONArray();
				for(int i=0;i<lstInvite.size();i++){
					InviteBean bean = lstInvite.get(i);
					if(bean!=null&&!StringUtil.isEmpty(bean.staffid)){
						JSONObject attd = new JSONObject();
						attd.put("staffid", bean.staffid);
						if(!StringUtil.isEmpty(bean.memo)){
							attd.put("memo", bean.memo);
						}
						attds.put(attd);
					}
				}
				param.put("list", attds);
			}
			// Each Staff in attdInvite contributes its default mobile as "phone" and its name,
			// collected under "externallist" only when that list is non-empty.
			if(attdInvite!=null&&attdInvite.size()>0){
				JSONArray attds = new JSONArray();
				for(int i=0;i<attdInvite.size();i++){
					
					JSONObject attd = new JSONObject();
					attd.put("phone", attdInvite.get(i).getDefaultMobile());
					attd.put("name", attdInvite.get(i).getName());
					attds.put(attd);
				}
				param.put("externallist", attds);
			}
			StringEntity entity = new StringEntity(param.toString(), "utf-8");

			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.VideoMeetStart));
			httpPost.setEntity(entity);
			HttpJson httpJson = new HttpJson(httpPost);
			// If any step above throws, the exception is printed and the task is not executed, so
			// the Handler receives nothing.
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *加入会议 
	 */
	public void joinVideoMeet(String id,ArrayList<InviteBean> inviteList,boolean iscofirm) {
		JSONObject param = null;
		param = new JSONObject();
		try {
			// The id argument goes out under the key "number", and iscofirm is sent as
			// "isconfirm".
			param.put("number", id);
			param.put("isconfirm", iscofirm);
			// Invitees follow the same rules as in startVideoMeet: "list" appears only for a
			// non-empty list, null beans and empty staff ids are skipped, and memo is included
			// only when set.
			if(inviteList!=null&&inviteList.size()>0){
				JSONArray attds = new JSONArray();
				int size = inviteList.size();
				for(int i=0;i<size;i++){
					InviteBean bean = inviteList.get(i);
					if(bean!=null&&!StringUtil.isEmpty(bean.staffid)){
						JSONObject attd = new JSONObject();
						attd.put("staffid", bean.staffid);
						if(!StringUtil.isEmpty(bean.memo)){
							attd.put("memo", bean.memo);
						}
						attds.put(attd);
					}
				}
				param.put("list", attds);
			}
			CAMLog.d("respone videomeetstarttask", param.toString());

			StringEntity entity = new StringEntity(param.toString(), "utf-8");

			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.VideoMeetJoin));
			httpPost.setEntity(entity);
			HttpJson httpJson = new HttpJson(httpPost);
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
