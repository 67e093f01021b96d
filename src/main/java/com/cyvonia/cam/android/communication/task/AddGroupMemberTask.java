/*
 * Replaces the locally stored member list of one group on a background thread and reports the
 * outcome. With a non-empty group id and a non-null member list, doInBackground deletes the
 * group's stored members and then adds the given ones; otherwise it writes nothing and returns
 * false. onPostExecute sends SUCCESS or FAIL only when a handler was given.
 */
package com.cyvonia.cam.android.communication.task;

import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

public class AddGroupMemberTask extends
		AsyncTask<Integer, Integer, Boolean> {
	private CAMApp app;
	
	private String groupId;
	private ArrayList<String> members;
	private Handler handler;
	public static final int SUCCESS = 0;
	public static final int FAIL = 1;

	public AddGroupMemberTask(String groupId, ArrayList<String> members, Handler handler) {
		app = CAMApp.getInstance();
		this.groupId = groupId;
		this.members = members;
		this.handler = handler;
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		if (!StringUtil.isEmpty(groupId)
				&& members != null) {
			// The delete comes first, so an empty but non-null list leaves no stored members and
			// still returns true.
			app.getGroupMemberDbHelper(app.getTenant()).delGroup(
					groupId);
			app.getGroupMemberDbHelper(app.getTenant()).addGroupMemeber(groupId, members);
			return true;
		}else{
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if(handler!=null){
			if(result){
				handler.sendEmptyMessage(SUCCESS);				
			}else{
				handler.sendEmptyMessage(FAIL);				
			}
		}
		super.onPostExecute(result);
	}

}
