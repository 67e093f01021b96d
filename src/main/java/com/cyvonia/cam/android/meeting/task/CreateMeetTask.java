/*
 * Completes meeting creation after the server replies. An accepted reply with a meeting id stamps
 * that id onto the bean and its check, stores the meeting and its members, and puts an event with
 * a reminder into the phone calendar. It then tells the handler (what 0) before starting picture
 * and file uploads tied to the new id. An accepted reply without an id, a rejected reply and a
 * cancelled task all end in what 101, with the error text in a Bundle except when cancelled.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meeting.util.CalendarEventUtil;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.utils.transfer.service.NewFileUploadService;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class CreateMeetTask extends BaseAsyncTask {
	
	private MeetingBean mMeetingBean;

	public static final String TAG = "respone CreateMeetTask task";

	public static final String EXTRA_ERR_INFO = "extra_err_info";
	
	/**
	 * Kept so the picture transfer can be created and the upload service started after the reply
	 * arrives.
	 */
	private Context mContext;
	
	public CreateMeetTask(Context context, Handler handle,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> hashRunning,
			MeetingBean bean) {
		super(context, handle, hashRunning);
		mMeetingBean = bean;
		mContext = context;
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if(isCancelled()){
			if(mHandler != null){
				mHandler.sendEmptyMessage(101);
			}
		}else{
			if(Helper.check(json)){
				String meetingid = json.optString("meetingid", "");
				long updatetime = json.optLong("updatetime", CAMApp.getServerTimeLong());
				// Without a meeting id nothing is stored or uploaded, since every later step is
				// keyed on that id.
				if(!StringUtil.isEmpty(meetingid)){
					if(mMeetingBean != null){
						mMeetingBean.setId(meetingid);
						if(mMeetingBean.getCheck() != null){
							mMeetingBean.getCheck().setMeetid(meetingid);
						}
						mMeetingBean.setUpdatetime(updatetime);
						mMeetingBean.setIsread(1);
						CAMApp.getInstance().getMeetingDbHelper(CAMApp.getInstance().getTenant()).replaceMeeting(mMeetingBean);
						// Members are saved under the new id. The calendar entry that follows
						// takes its lead time in minutes from the remind time and the start time.
						CAMApp.getInstance().getMeetMemberDbHelper(CAMApp.getInstance().getTenant())
						.replaceMeetMemeber(meetingid, mMeetingBean.getMemebers());
					
						//录到系统日历（提醒）
						CalendarEventUtil.putMeetEventAndRemind(CAMApp.getInstance(), mMeetingBean.getId(),
								mMeetingBean.getTheme(),
								mMeetingBean.getPlace(), 
								mMeetingBean.getStarttime(),
								mMeetingBean.getFinishtime(), mMeetingBean.getContent(),
								GetAttdsCCsUtil.getAdvanceMinutes(mMeetingBean.getRemindtime(), mMeetingBean.getStarttime()));
					}
					// The handler learns of success before any upload starts, so a later upload
					// problem does not change this result.
					if(mHandler != null){
						Message message = new Message();
						message.what = 0;
						mHandler.sendMessage(message);
					}
					// 上传图片
					PhotoTransfer photoTransfer = new PhotoTransfer(mContext, CAMApp.getInstance());
					if (mMeetingBean.getPicList() != null && mMeetingBean.getPicList().size() > 0) {
						photoTransfer.uploadMeetImgList(mMeetingBean.getPicList(), meetingid, 20);
					}
					// 上传文件
					Intent intent = new Intent();
					// Each file is marked with status 1 and the meeting id, and the list is saved
					// to the meeting file database before it is handed to NewFileUploadService
					// with function 19.
					if (mMeetingBean.getFileList() != null && mMeetingBean.getFileList().size() > 0) {
						try {
							for (int i = 0; i < mMeetingBean.getFileList().size(); i++) {
								((FileBean) mMeetingBean.getFileList().get(i)).setStatus(1);
								((FileBean) mMeetingBean.getFileList().get(i)).setRecordId(meetingid);
							}
							CAMApp.getInstance().getMeetFileDbHelper(CAMApp.getInstance().getTenant())
									.replaceFile(mMeetingBean.getFileList());
							intent.setClass(mContext, NewFileUploadService.class);
							intent.putExtra("extra_file_bean", mMeetingBean.getFileList());
							intent.putExtra("function", 19);
							mContext.startService(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
					// This case sends 101 with a fixed text and no toast, unlike a rejected reply.
					if(mHandler != null){
						Message errorMsg = new Message();
						errorMsg.what = 101;
						Bundle b = new Bundle();
						b.putString(EXTRA_ERR_INFO, "会议id为空");
						errorMsg.obj = b;
						mHandler.sendMessage(errorMsg);
					}
				}
			}
			else{
				// explanation is preferred and message is the fallback, as in the other meeting
				// tasks.
				String info = json.optString("explanation", "");
				if (info.equals("")) {
					info = json.optString("message", "");
				}
				T.showShort(CAMApp.getInstance(), info);
				if(mHandler != null){
					Message errorMsg = new Message();
					errorMsg.what = 101;
					Bundle b = new Bundle();
					b.putString(EXTRA_ERR_INFO, info);
					errorMsg.obj = b;
					mHandler.sendMessage(errorMsg);
				}
			}
		}
	}
}
