/*
 * Handles the server reply to adding a mission log entry and reports the outcome to the caller's
 * Handler. If the reply passes Helper.check and carries a non-empty id, it stamps the log with
 * that id and the server creation time. It then tags the log's pictures with the id and mission,
 * stores a picture summary as the memo, saves the log in the tenant's mission-log database and
 * starts uploading any pictures passed in. Success sends what 0 with the log as obj; cancellation
 * or failure sends what 101, a failure also carrying a Bundle under EXTRA_ERR_INFO.
 */
package com.cyvonia.cam.android.mission.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customerinfo.util.ParseUtil;
import com.cyvonia.cam.android.mission.bean.Missionlog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class AddMissionLogTask extends BaseAsyncTask {

	private Missionlog missionlog;
	/**
	 * Only this list is handed to the upload service; the log's own pictures are only tagged and
	 * summarised.
	 */
	private ArrayList<PicInfo> addPics;

	public static final String TAG = "respone AddMissionLogTask task";
	public static final String EXTRA_ERR_INFO = "extra_err_info";

	public AddMissionLogTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map,
			Missionlog missionlog, ArrayList<PicInfo> addPics) {
		super(context, handler, map);
		this.missionlog = missionlog;
		this.addPics = addPics;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (null != mHandler) {
				mHandler.sendEmptyMessage(101);
			}
		} else {
			if(Helper.check(result)){
				String returnid = result.optString("id", "");
				long sendTime = result.optLong("createtime", 0);
				if (!StringUtil.isEmpty(returnid)) {
					if (null != missionlog) {
						// optLong returns 0 when createtime is absent, so 0 means missing and the
						// log keeps the send time it already had.
						if(sendTime != 0){
							missionlog.setSendTime(sendTime);
						}
						missionlog.setLogid(returnid);
						// set recordId
						setPicRecordId(missionlog.getPics(), returnid,
								missionlog.getMissionid());
						// store the picture info as memo
						missionlog.setMemo(ParseUtil.getPicInfoString(missionlog.getPics()));
		                // The save comes after the id, send time and memo are set, so the stored
		                // row carries the server values.
		                CAMApp.getInstance().getMissionLogDbHelper(
		                        CAMApp.getInstance().getTenant())
		                        .saveLog(missionlog.getMissionid(), missionlog);
						// The upload starts only after the local save, under the current user's
						// id, and is skipped for a null or empty list.
						if (addPics != null && addPics.size() > 0) {
							PhotoTransfer phoneTransfer = new PhotoTransfer(
									CAMApp.getInstance(), CAMApp.getInstance());
							phoneTransfer.startUploadMissionService(addPics,
									CAMApp.getInstance().getSelfId());
						}
					}
					if (null != mHandler) {
						Message message = new Message();
						message.what = 0;
						message.obj = missionlog;
						mHandler.sendMessage(message);
					}
				} else {
					// A reply that passes the check but has an empty id is still reported as a
					// failure, with a fixed message.
					if (null != mHandler) {
						Message message = new Message();
						message.what = 101;
						Bundle isok = new Bundle();
						isok.putString(EXTRA_ERR_INFO,"\u4efb\u52a1\u65e5\u5fd7id\u4e3a\u7a7a");
						message.obj = isok;
						mHandler.sendMessage(message);
						return;
					}
				}
			}else{
				// The error text comes from "explanation", falling back to "message"; if both are
				// missing the toast and Bundle hold an empty string.
				String errorMsg = result.optString("explanation", "");
				if(errorMsg.equals(""))
					errorMsg = result.optString("message", "");
				T.showShort(CAMApp.getInstance(), errorMsg);
				if (null != mHandler) {
					Message message = new Message();
					message.what = 101;
					Bundle isok = new Bundle();
					isok.putString(EXTRA_ERR_INFO,errorMsg);
					message.obj = isok;
					mHandler.sendMessage(message);
					return;
				}
			}
		}
	}

	/**
	 * Writes recordId and missionId onto each picture in place. It does nothing for a null or
	 * empty list or an empty recordId.
	 */
	private void setPicRecordId(ArrayList<PicInfo> pics, String recordId,
			String missionId) {
		if (pics != null && pics.size() > 0 && !StringUtil.isEmpty(recordId)) {
			for (int i = 0; i < pics.size(); i++) {
				pics.get(i).setRecordId(recordId);
				pics.get(i).setMissionid(missionId);
			}
		}
	}
}
