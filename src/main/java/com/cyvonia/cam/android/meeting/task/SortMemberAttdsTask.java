/*
 * Converts four lists of meeting members into Staff lists and sorts each one with StaffSet.sort.
 * The lists are the attending, not attending, not replied and check-in groups. On completion it
 * sends one Message to the Handler whose obj is a Bundle holding the four lists under the EXTRA_
 * keys, plus an int array of their sizes. The Staff fields are filled in doInBackground and read
 * later in onPostExecute.
 */
package com.cyvonia.cam.android.meeting.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.meeting.bean.MeetMember;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;

import java.util.ArrayList;

/**
 * 对会议的各分类进行排序
 */
public class SortMemberAttdsTask extends AsyncTask<Integer, Integer, Integer>{

	public final static String TAG = "respone SortMemberAttdsTask task";
	private Handler handler;
	private ArrayList<MeetMember> attds, noattds;
	private ArrayList<MeetMember> noreplys, check;
	// 返回码
	public static final int SUCCESS = 0;
	public static final int PARAM_IS_NULL = 1;
	// 修改完成的可传递数组
	public static final String EXTRA_NOREPLYS = "extra_noreplys";
	public static final String EXTRA_ATTDS = "extra_attds";
	public static final String EXTRA_NOATTDS = "extra_noattds";
	public static final String EXTRA_CHECK = "extra_check";
	public static final String EXTRA_COUNTS = "extra_counts";

	private ArrayList<Staff> attdStaffs;
	private ArrayList<Staff> noAttdStaffs;
	private ArrayList<Staff> noReplyStaffs;
	private ArrayList<Staff> checkStaffs;

	public SortMemberAttdsTask(Handler handler, ArrayList<MeetMember> attds,
			ArrayList<MeetMember> noattds, ArrayList<MeetMember> noreplys,
			ArrayList<MeetMember> check){
		this.handler = handler;
		this.attds = attds;
		this.noattds = noattds;
		this.noreplys = noreplys;
		this.check = check;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		attdStaffs = GetAttdsCCsUtil.getStaffsByMembers(attds);
		noAttdStaffs = GetAttdsCCsUtil.getStaffsByMembers(noattds);
		noReplyStaffs = GetAttdsCCsUtil.getStaffsByMembers(noreplys);
		checkStaffs = GetAttdsCCsUtil.getStaffsByMembers(check);
		StaffSet.sort(attdStaffs);
		StaffSet.sort(noAttdStaffs);
		StaffSet.sort(noReplyStaffs);
		StaffSet.sort(checkStaffs);
		// Every path here returns SUCCESS, so when this completes, onPostExecute takes the Bundle
		// branch.
		return SUCCESS;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if (result == SUCCESS) {
			// With a null handler the sorted lists are computed but delivered nowhere.
			if (handler != null) {
				Message msg = new Message();
				// what is SUCCESS (0), and the data travel in obj as a Bundle, not through
				// setData.
				msg.what = SUCCESS;
				Bundle bundle = new Bundle();
				bundle.putSerializable(EXTRA_ATTDS, attdStaffs);
				bundle.putSerializable(EXTRA_NOATTDS, noAttdStaffs);
				bundle.putSerializable(EXTRA_NOREPLYS, noReplyStaffs);
				bundle.putSerializable(EXTRA_CHECK, checkStaffs);
				// The counts order differs from the bundle keys: index 0 is check-in, 1 attending,
				// 2 not attending, 3 not replied. For example, 5 to check in, 3 yes, 1 no and 1
				// silent gives {5,3,1,1}.
				int[] counts= new int[4];
				counts[0] =  checkStaffs.size();//需要签到
				counts[1] = attdStaffs.size();//已回复可参会
				counts[2] = noAttdStaffs.size();//已回复不可参会
				counts[3] = noReplyStaffs.size();//未回复
				bundle.putIntArray(EXTRA_COUNTS, counts);
				msg.obj = bundle;
				handler.sendMessage(msg);
			}
		} else {
			if (handler != null) {
				// Any other result is forwarded as the message's what, with no payload.
				handler.sendEmptyMessage(result);
			}
		}
		super.onPostExecute(result);
	}
}
