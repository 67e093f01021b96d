/*
 * Loads a meeting's member list, and in one mode also its reply records, from the tenant's local
 * databases on a background thread, then passes them to the caller's Handler on the UI thread. The
 * constructor fixes the meeting id and mode. doInBackground fills the two list fields and
 * onPostExecute later reads them, so those fields carry the data between the two threads.
 */
package com.cyvonia.cam.android.meeting.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.meeting.bean.MeetMember;
import com.cyvonia.cam.android.meeting.bean.MeetReplyBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

/**
 * 会议出席（回复表）
 */
public class GetMeetMembersTask extends
		AsyncTask<Integer, Integer, Integer> {

	public static final String TAG = "respone GetMeetMembersTask task";

	public static final String EXTRA_MEMBERS = "extra_members";
	public static final String EXTRA_REPLYS = "extra_replys";

	public static final int SUCCESS = 0;
	public static final int PARAM_IS_NULL = 1;
	
	/**
	 * Mode value that makes doInBackground also read replies; with any other type, replys stays
	 * null in the result Bundle.
	 */
	public static final int GETMEMBERS_REPLYS = 1;
	
	private Handler handler;

	private String meetid;
	private int type = 0;

	private ArrayList<MeetMember> members;
	private ArrayList<MeetReplyBean> replys;

	public GetMeetMembersTask(Handler handler, String meetid,int type) {
		this.handler = handler;
		this.meetid = meetid;
		this.type = type;
	}

	@Override
	protected Integer doInBackground(Integer... params) {

		// An empty meeting id skips both queries and returns PARAM_IS_NULL, which onPostExecute
		// forwards as an empty message with what 1.
		if (!StringUtil.isEmpty(meetid)) {

			members = CAMApp.getInstance()
					.getMeetMemberDbHelper(CAMApp.getInstance().getTenant())
					.getMeetMembers(meetid);
			if(type == GETMEMBERS_REPLYS){
				replys = CAMApp
					.getInstance()
					.getMeetReplyDbHelper(CAMApp.getInstance().getTenant())
					.getMeetReplyBeans(meetid);
			}

			return SUCCESS;
		}
		return PARAM_IS_NULL;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == SUCCESS) {
			if (handler != null) {
				Message msg = new Message();
				msg.what = SUCCESS;
				Bundle data = new Bundle();
				// On success the Bundle travels in msg.obj, not through setData, so the receiver
				// must cast obj.
				data.putSerializable(EXTRA_MEMBERS, members);
				data.putSerializable(EXTRA_REPLYS, replys);
				msg.obj = data;
				handler.sendMessage(msg);
			}
		} else {
			if (handler != null) {
				handler.sendEmptyMessage(result);
			}
		}
		super.onPostExecute(result);
	}
}
