/*
 * Turns the server's detail record for one meeting into a MeetingBean, saves it with its pictures
 * and documents in the tenant's local databases, and passes it to the caller's handler. The
 * meeting id comes in through the constructor. The class builds no request of its own; it only
 * handles the JSON result in onPostExecute. On success the bean is saved with replaceMeeting,
 * after which the meeting's unread count is cleared. On failure a toast is shown and what 101 is
 * sent with the error text.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPushMeetTask extends BaseAsyncTask {
	public static final String TAG = "respone GetPushMeetTask task";

	/**
	 * Bundle key for the error text that goes with what 101 on failure.
	 */
	public static final String EXTRA_ERR_INFO = "extra_err_info";

	private String meetid;

	public GetPushMeetTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map,
			String meetid) {
		super(context, handler, map);
		this.meetid = meetid;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Cancellation sends an empty message with what 101, the same code used for a server
		// failure but without the error Bundle.
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(101);
			}
			return;
		}

		if (Helper.check(result)) {
			MeetingBean meeting_Bean = new MeetingBean();

			String content = result.optString("content", "");
			meeting_Bean.setId(meetid);
			meeting_Bean.setConvener(result.optString("convener", ""));
			// Content is set only when it is non-empty, so a missing field leaves the bean's
			// default value.
			if (!StringUtil.isEmpty(content)) {
				meeting_Bean.setContent(content);
			}
			// The stored meeting is marked as read.
			meeting_Bean.setIsread(1);
			meeting_Bean.setFinishtime(result.optLong("finishtime", 0));
			meeting_Bean.setStarttime(result.optLong("starttime", 0));
			meeting_Bean.setPlace(result.optString("place", ""));
			// Priority defaults to 2 when the field is missing.
			meeting_Bean.setPriority(result.optInt("priority", 2));
			meeting_Bean.setTheme(result.optString("theme", ""));
			meeting_Bean.setUpdatetime(result.optLong("updatetime", 0));
			meeting_Bean.setRemindtime(result.optLong("remindtime", 0));
			// The boolean cancel flag is stored as 1 or 0.
			meeting_Bean
					.setCancel(result.optBoolean("cancel", false) ? 1
							: 0);
			meeting_Bean.setReason(result.optString("reason"));
			meeting_Bean.setType(result.optInt("type",0));
			meeting_Bean.setReason(result.optString("reason",""));
			meeting_Bean.setBookid(result.optString("bookid"));

			JSONArray pictures_arr = result.optJSONArray("pictures");
			// Pictures are saved as fully uploaded (progress 100), linked to this meeting through
			// recordId, and written to the picture database before being set on the bean.
			if (pictures_arr != null && pictures_arr.length() > 0) {

				ArrayList<PicInfo> pics = new ArrayList<PicInfo>();
				for (int i = 0; i < pictures_arr.length(); i++) {

					JSONObject singleData = pictures_arr.optJSONObject(i);
					String fileId = singleData.optString("fileid");
					String staffid = singleData.optString("staffid");
					PicInfo pic = new PicInfo();
					pic.setFileId(fileId);
					pic.setStaffID(staffid);
					pic.setRecordId(meetid);
					// The local picture name is derived from the file id by PhotoTransfer.
					pic.setPicName(PhotoTransfer
							.getCamSuffixPicName(fileId));
					pic.setUpload_progress(100);
					pics.add(pic);
				}
				CAMApp.getInstance()
						.getPictuerDbHelper(CAMApp.getInstance().getTenant())
						.replaceFile(pics);
				meeting_Bean.setPicList(pics);
			}

			JSONArray file_arr = result.optJSONArray("documents");
			if (file_arr != null && file_arr.length() > 0) {

				ArrayList<FileBean> files = new ArrayList<FileBean>();
				for (int i = 0; i < file_arr.length(); i++) {
					FileBean fileBean = new FileBean();
					JSONObject singleData = file_arr.optJSONObject(i);
					String fileId = singleData.optString("fileid");
					String ossid = singleData.optString("ossid");
					fileBean.setId(fileId);
					fileBean.setOssid(ossid);
					fileBean.setName(singleData.optString("name"));
					fileBean.setSize(singleData.optLong("size"));
					fileBean.setStaffId(singleData.optString("staffid"));
					// The local path is the meeting file directory plus the document name. When an
					// ossid is present, the name comes from CustfFileUtils.getFileNameByOssid
					// instead, giving directory + "/" + the derived name.
					String localpath = FileUtils.getMeetFilePathDir()
							+ "/"
							+ singleData.optString("name");
					if (!StringUtil.isEmpty(fileBean.getOssid())) {
						localpath = FileUtils.getMeetFilePathDir()
								+ "/"
								+ CustfFileUtils.getFileNameByOssid(fileBean.getOssid(), singleData.optString("name"));
					}
					FileBean local = CAMApp.getInstance()
							.getMeetFileDbHelper(CAMApp.getInstance().getTenant())
							.getFileById(fileBean.getId());
					// The status is chosen in this order: a file already on disk gives 4; a stored
					// record with status 2 or 4 gives 4; a stored record with status 1 keeps 1;
					// anything else, including no record at all, gives 5. For example, no local
					// file and a stored status of 2 ends as 4.
					if (FileUtil.fileExist(localpath)) {
						fileBean.setStatus(4);
					} else if (local != null
							&& local.getStatus() == 2) {
						fileBean.setStatus(4);
					} else if (local != null
							&& local.getStatus() == 4) {
						fileBean.setStatus(4);
					} else if (local != null
							&& local.getStatus() == 1) {
						fileBean.setStatus(1);
					} else {
						fileBean.setStatus(5);
					}
					// Every document is stored with type 4, marked as not in the cloud, and tied
					// to this meeting.
					fileBean.setType(4);
					fileBean.setPath(localpath);
					fileBean.setYun(false);
					fileBean.setRecordId(meetid);
					files.add(fileBean);
				}
				meeting_Bean.setFileList(files);
				// 保存到数据库
				CAMApp.getInstance()
						.getMeetFileDbHelper(CAMApp.getInstance().getTenant())
						.replaceFile(files);
			}
			// An empty id gets version 0; any other id keeps the version already stored locally
			// for that meeting.
			if (StringUtil.isEmpty(meetid)) {
				meeting_Bean.setVersion(0L);
			} else {
				meeting_Bean.setVersion(CAMApp.getInstance()
						.getMeetingDbHelper(CAMApp.getInstance().getTenant())
						.getMeetVersion(meetid));
			}

			// 放到数据库
			CAMApp.getInstance()
					.getMeetingDbHelper(CAMApp.getInstance().getTenant())
					.replaceMeeting(meeting_Bean);

			// Runs after the meeting has been saved and clears its unread count.
			CAMApp.getInstance()
					.getMeetingDbHelper(CAMApp.getInstance().getTenant())
					.cleartNoReadCount(meetid);


			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = meeting_Bean;
				mHandler.sendMessage(msg);
			}
		} else {
			// The error text prefers "explanation" and falls back to "message". It is shown as a
			// toast even when no handler is set.
			String errInfo = result.optString("explanation", "");
			if (errInfo.equals("")) {
				errInfo = result.optString("message", "");
			}
			T.showShort(CAMApp.getInstance(), errInfo);
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 101;
				Bundle extras = new Bundle();
				extras.putString(EXTRA_ERR_INFO, errInfo);
				// The Bundle travels in msg.obj, so the receiver must cast obj.
				msg.obj = extras;
				mHandler.sendMessage(msg);
			}
		}
	}
}
