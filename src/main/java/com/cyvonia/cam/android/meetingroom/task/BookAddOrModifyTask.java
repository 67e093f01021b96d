/*
 * Builds a JSON body describing a meeting-room booking from an MRBookBean and posts it to the book
 * add-or-modify endpoint on the thread pool, then reports the reply to the caller's Handler. exe
 * sends the whole booking, while exeOnlyPicFile sends only the booking id, the all flag and the
 * picture and document changes. Both methods store the bean in mrBookBean before starting the
 * request. Once the server accepts the change, onPostExecute reads the bean back and starts the
 * picture upload and the document upload service under the book id from the reply.
 */
package com.cyvonia.cam.android.meetingroom.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.utils.transfer.service.NewFileUploadService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookAddOrModifyTask extends BaseAsyncTask {
	/**
	 * Set by exe or exeOnlyPicFile before the request runs. onPostExecute dereferences it without
	 * a null check, so the task has to be started through one of those two methods.
	 */
	private MRBookBean mrBookBean;
	public BookAddOrModifyTask(Context c, Handler h,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> listOfRunningTask) {
		super(c, h, listOfRunningTask);
	}
	/**
	 * Sends an update that touches only attachments. onlypicfile is always true, and no theme,
	 * times, members or other booking fields are included. isChecked goes out as all, the same key
	 * that exe fills from isUseFacilityInfo.
	 */
	public void exeOnlyPicFile(MRBookBean mMRBookBean,boolean isChecked){
		this.mrBookBean = mMRBookBean;
		HttpPost httppost = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.MeetingRoomBookAddOrModify));
		JSONObject jb = new JSONObject();
		try {
			// bookid is left out when null or empty, so a blank id never reaches the server as an
			// empty string.
			if (!TextUtils.isEmpty(mMRBookBean.getBookid())) {
				jb.put("bookid", mMRBookBean.getBookid());
			}
			jb.put("all", isChecked);
			jb.put("onlypicfile", true);

			JSONObject jbPic = new JSONObject();
			// A null list omits the key, while an empty list sends an empty array. The pictures
			// object itself is always sent, possibly with no keys.
			if (mMRBookBean.deletepictures != null) {
				JSONArray jArray = new JSONArray();
				for (int i = 0; i < mMRBookBean.deletepictures.size(); i++) {
					jArray.put(mMRBookBean.deletepictures.get(i));
				}
				jbPic.put("deletepictures", jArray);
			}
			if (mMRBookBean.addpictures != null) {
				JSONArray jArray = new JSONArray();
				// Each new picture is described only by its content hash and byte size, both read
				// from the local path at this point. The bytes go later through PhotoTransfer in
				// onPostExecute.
				for (int i = 0; i < mMRBookBean.addpictures.size(); i++) {
					JSONObject jPicFiles = new JSONObject();
					jPicFiles.put("md5",
							MD5.fileToMD5(mMRBookBean.addpictures.get(i).getPath()));
					jPicFiles.put("size", FileUtil.getFileSizes(mMRBookBean.addpictures
							.get(i).getPath()));
					jArray.put(jPicFiles);
				}
				jbPic.put("addpictures", jArray);
			}
			jb.put("pictures", jbPic);
			
			JSONObject jbFiles = new JSONObject();
			if (mMRBookBean.deletedocuments != null) {
				JSONArray jArray = new JSONArray();
				for (int i = 0; i < mMRBookBean.deletedocuments.size(); i++) {
					jArray.put(mMRBookBean.deletedocuments.get(i));
				}
				jbFiles.put("deletedocuments", jArray);
			}
			if (mMRBookBean.adddocuments != null) {
				JSONArray jArray = new JSONArray();
				// A document enters the array only when it can be identified: an existing local
				// file is sent as md5 and size, otherwise a non-blank ossid is sent. An entry with
				// neither is skipped even if its name was already set.
				for (int i = 0; i < mMRBookBean.adddocuments.size(); i++) {
					FileBean fileBean = mMRBookBean.adddocuments.get(i);
					if (!TextUtils.isEmpty(fileBean.getPath())) {
						File file = new File(fileBean.getPath());
						JSONObject jFiles = new JSONObject();
						if (!TextUtils.isEmpty(fileBean.getName())) {
							jFiles.put("name", fileBean.getName());
						}

						// An existing local file takes precedence over ossid, so when both are
						// present only md5 and size are sent.
						if (file.exists()) {
							jFiles.put("md5", MD5.fileToMD5(fileBean.getPath()));
							jFiles.put("size",
									FileUtil.getFileSizes(fileBean.getPath()));
							jArray.put(jFiles);
						} else if (!TextUtils.isEmpty(fileBean.getOssid())){
							jFiles.put("ossid", fileBean.getOssid());
							jArray.put(jFiles);
						}
					} else {
						JSONObject jFiles = new JSONObject();
						if (!TextUtils.isEmpty(fileBean.getName())) {
							jFiles.put("name", fileBean.getName());
						}
						if (!TextUtils.isEmpty(fileBean.getOssid())){
							jFiles.put("ossid", fileBean.getOssid());
							jArray.put(jFiles);
						}
					}
				}
				jbFiles.put("adddocuments", jArray);
			}
			jb.put("documents", jbFiles);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("MeetingRoomBookAddOrModify", jb.toString());
		StringEntity stringEntity = null;
		try {
			// The body is encoded as UTF-8 so non-ASCII themes and names keep their characters.
			stringEntity = new StringEntity(jb.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httppost.setEntity(stringEntity);
		// The parsed reply arrives in onPostExecute, which reads mrBookBean as set above.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[] { new HttpJson(
				httppost) });
		
	}
	
	/**
	 * Sends the full booking, with isUseFacilityInfo going out as all. checkRePaidServiceNum and
	 * checkRePaidServicePrice decide whether each paid service carries its number and price.
	 * paidserviceamount is computed from both values regardless of those flags.
	 */
	public void exe(MRBookBean mMRBookBean,boolean isUseFacilityInfo,boolean checkRePaidServiceNum,boolean checkRePaidServicePrice){
		this.mrBookBean = mMRBookBean;
		HttpPost httppost = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.MeetingRoomBookAddOrModify));
		JSONObject jb = new JSONObject();
		try {
			if (!TextUtils.isEmpty(mMRBookBean.getBookid())) {
				jb.put("bookid", mMRBookBean.getBookid());
			}
			jb.put("all", isUseFacilityInfo);
			jb.put("theme", mMRBookBean.getTopic());
			jb.put("starttime", mMRBookBean.getStartTime());
			jb.put("endtime", mMRBookBean.getEndTime());
			if (!TextUtils.isEmpty(mMRBookBean.getRoomid())) {
				jb.put("id", mMRBookBean.getRoomid());
			}
			if (!TextUtils.isEmpty(mMRBookBean.getLocation())) {
				jb.put("location", mMRBookBean.getLocation());
			}

			// One members array holds attendees with type 0, and copied recipients with type 1 are
			// appended further down. The array is put into the body only after both groups have
			// been added.
			JSONArray jArray = new JSONArray();
			if (mMRBookBean.attdsChoiced != null) {
				for (int i = 0; i < mMRBookBean.attdsChoiced.size(); i++) {
					JSONObject jMember = new JSONObject();
					jMember.put("staff", mMRBookBean.attdsChoiced.get(i).getId());
					jMember.put("type", 0);
					jArray.put(jMember);
				}
			}

			if (mMRBookBean.presenter != null) {// 其他字段
				jb.put("presenter", mMRBookBean.presenter.getId());
			}
			// videomeeting is always sent. externallist goes only when videomeeting is true and
			// the list is non-null, with each entry as a name plus a default mobile number.
			jb.put("videomeeting", mMRBookBean.videomeeting);
			if(mMRBookBean.videomeeting){
				if(mMRBookBean.externallist != null){
					JSONArray jexternallist = new JSONArray();
					for(int i = 0; i < mMRBookBean.externallist.size(); i++){
						JSONObject external = new JSONObject();
						external.put("name", mMRBookBean.externallist.get(i).getName());
						external.put("phone", mMRBookBean.externallist.get(i).getDefaultMobile());
						jexternallist.put(external);
					}
					jb.put("externallist", jexternallist);
				}
			}
			jb.put("publicmeeting", mMRBookBean.publicmeeting);

			if (mMRBookBean.ccsChoiced != null) {
				for (int i = 0; i < mMRBookBean.ccsChoiced.size(); i++) {
					JSONObject jMember = new JSONObject();
					jMember.put("staff", mMRBookBean.ccsChoiced.get(i).getId());
					jMember.put("type", 1);
					jArray.put(jMember);
				}
			}
			jb.put("members", jArray);
			// A negative membersCount leaves memberscount out, while zero is still sent.
			if (mMRBookBean.membersCount >= 0) {
				jb.put("memberscount", mMRBookBean.membersCount);
			}

			// A remindtype of -1 means no reminder object at all. Mode 0 adds space from
			// remindspaceMinute and mode 1 adds time from remindspaceTime. Any other mode sends
			// only mode and, if remindtime is non-null, types.
			if (mMRBookBean.remindtype != -1) {// 其他字段
				JSONObject jRemind = new JSONObject();
				jRemind.put("mode", mMRBookBean.remindtype);
				switch (mMRBookBean.remindtype) {
				case 0:// 提前X分钟
					jRemind.put("space", mMRBookBean.remindspaceMinute);
					break;
				case 1:// 当天固定时间
					jRemind.put("time", mMRBookBean.remindspaceTime);
					break;
				}
				if (mMRBookBean.remindtime != null) {
					JSONArray jTypes = new JSONArray();
					for (int i = 0; i < mMRBookBean.remindtime.size(); i++) {
						jTypes.put(mMRBookBean.remindtime.get(i));
					}
					jRemind.put("types", jTypes);
				}
				jb.put("remindtype", jRemind);
			}
			// Repeat mode 0 sends no spacing, and modes 2 and 3 add times from everyWeek and
			// everyMonth respectively. endtype, number and date are sent for every mode.
			if (mMRBookBean.repeattype != null) {// 其他字段
				JSONObject jRepeat = new JSONObject();
				jRepeat.put("type", mMRBookBean.repeattype.mode);
				if (mMRBookBean.repeattype.mode != 0) {
					jRepeat.put("spacing", mMRBookBean.repeattype.space);
				}
				if (mMRBookBean.repeattype.mode == 2) {// 每周
					if (mMRBookBean.repeattype.everyWeek != null) {
						JSONArray jTimes = new JSONArray();
						for (int i = 0; i < mMRBookBean.repeattype.everyWeek
								.size(); i++) {
							jTimes.put(mMRBookBean.repeattype.everyWeek.get(i));
						}
						jRepeat.put("times", jTimes);
					}
				} else if (mMRBookBean.repeattype.mode == 3) {// 每月
					if (mMRBookBean.repeattype.everyMonth != null) {
						JSONArray jTimes = new JSONArray();
						for (int i = 0; i < mMRBookBean.repeattype.everyMonth
								.size(); i++) {
							jTimes.put(mMRBookBean.repeattype.everyMonth.get(i));
						}
						jRepeat.put("times", jTimes);
					}
				}
				jRepeat.put("endtype", mMRBookBean.repeattype.endType);
				jRepeat.put("number", mMRBookBean.repeattype.count);
				jRepeat.put("date", mMRBookBean.repeattype.date);
				jb.put("repeattype", jRepeat);
			}

			JSONObject jbPic = new JSONObject();
			if (mMRBookBean.deletepictures != null) {
				JSONArray jArray2 = new JSONArray();
				for (int i = 0; i < mMRBookBean.deletepictures.size(); i++) {
					jArray2.put(mMRBookBean.deletepictures.get(i));
				}
				jbPic.put("deletepictures", jArray2);
			}
			if (mMRBookBean.addpictures != null) {
				JSONArray jArray2 = new JSONArray();
				for (int i = 0; i < mMRBookBean.addpictures.size(); i++) {
					JSONObject jPlans = new JSONObject();
					jPlans.put("md5",
							MD5.fileToMD5(mMRBookBean.addpictures.get(i).getPath()));
					jPlans.put("size", FileUtil.getFileSizes(mMRBookBean.addpictures
							.get(i).getPath()));
					jArray2.put(jPlans);
				}
				jbPic.put("addpictures", jArray2);
			}
			jb.put("pictures", jbPic);
			
			JSONObject jbFiles = new JSONObject();
			if (mMRBookBean.deletedocuments != null) {
				JSONArray jArray2 = new JSONArray();
				for (int i = 0; i < mMRBookBean.deletedocuments.size(); i++) {
					jArray2.put(mMRBookBean.deletedocuments.get(i));
				}
				jbFiles.put("deletedocuments", jArray2);
			}
			if (mMRBookBean.adddocuments != null) {
				JSONArray jArray2 = new JSONArray();
				for (int i = 0; i < mMRBookBean.adddocuments.size(); i++) {
					FileBean fileBean = mMRBookBean.adddocuments.get(i);
					// Uses the same selection as in exeOnlyPicFile, except that when there is no
					// path, name is written only after an ossid has been found.
					if (!TextUtils.isEmpty(fileBean.getPath())) {
						File file = new File(fileBean.getPath());
						JSONObject jFiles = new JSONObject();
						if (!TextUtils.isEmpty(fileBean.getName())) {
							jFiles.put("name", fileBean.getName());
						}

						if (file.exists()) {
							jFiles.put("md5", MD5.fileToMD5(fileBean.getPath()));
							jFiles.put("size",
									FileUtil.getFileSizes(fileBean.getPath()));
							jArray2.put(jFiles);
						} else if (!TextUtils.isEmpty(fileBean.getOssid())){
							jFiles.put("ossid", fileBean.getOssid());
							jArray2.put(jFiles);
						}
					} else {
						JSONObject jFiles = new JSONObject();
						if (!TextUtils.isEmpty(fileBean.getOssid())){
							jFiles.put("ossid", fileBean.getOssid());
							if (!TextUtils.isEmpty(fileBean.getName())) {
								jFiles.put("name", fileBean.getName());
							}
							jArray2.put(jFiles);
						}
					}
				}
				jbFiles.put("adddocuments", jArray2);
			}
			jb.put("documents", jbFiles);
			// The check-in place, radius and start time are sent only when check is set.
			if(mMRBookBean.check != null){
				JSONObject checkInfo = new JSONObject();
				checkInfo.put("locname", mMRBookBean.check.getLocName());
				checkInfo.put("lat", mMRBookBean.check.getLat());
				checkInfo.put("lng", mMRBookBean.check.getLng());
				checkInfo.put("radius", mMRBookBean.check.getRadius());
				checkInfo.put("starttime", mMRBookBean.check.getStartCheckTime());
				jb.put("check", checkInfo);
			}
			jb.put("content", mMRBookBean.content);
			// paidserviceamount is always sent, and it is 0 when paidservices is null. It sums
			// price times count for every service, even when the flags leave price or number out
			// of the entries. For services priced 50 with count 2 and 30 with count 1, it is 50*2
			// + 30*1 = 130.
			double paidserviceamount = 0;
			if(mMRBookBean.paidservices != null){
				JSONArray jarray = new JSONArray();
				for(int i=0;i<mMRBookBean.paidservices.size();i++){
					JSONObject temp =  new JSONObject();
					temp.put("code", mMRBookBean.paidservices.get(i).code);
					temp.put("name", mMRBookBean.paidservices.get(i).name);
					if(checkRePaidServicePrice){
						temp.put("price", mMRBookBean.paidservices.get(i).price);
					}
					if(checkRePaidServiceNum){
						temp.put("number", mMRBookBean.paidservices.get(i).count);
					}
					paidserviceamount += (mMRBookBean.paidservices.get(i).price * mMRBookBean.paidservices.get(i).count);
					jarray.put(temp);
				}
				jb.put("paidservices", jarray);
			}
			jb.put("paidserviceamount", paidserviceamount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("MeetingRoomBookAddOrModify", jb.toString());
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(jb.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httppost.setEntity(stringEntity);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[] { new HttpJson(
				httppost) });
	}

	/**
	 * Reports to the handler with what 4 when the task was cancelled and what 0 on success. When
	 * Helper.check rejects the reply, it sends the message built by createLogicErrorMsg instead.
	 */
	@Override
	protected void onPostExecute(JSONObject json) {
		super.onPostExecute(json);
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}

		if (Helper.check(json)) {// 逻辑没错
			// The returned bookid links the uploaded pictures and documents to the booking.
			// optString yields an empty string when the key is missing.
			String bookId = json.optString("bookid");
			if (mHandler != null) {
				// The success message goes out before any upload starts, so the handler hears of
				// success without waiting for file transfers.
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
			
			PhotoTransfer photoTransfer = new PhotoTransfer(mContext,CAMApp.getInstance());
			// Only added pictures are uploaded here; deleted ones were already listed in the
			// request body.
			if(mrBookBean.addpictures != null && mrBookBean.addpictures.size() > 0){
				photoTransfer.uploadMeetImgList(mrBookBean.addpictures, bookId,20);
			}
			
			/* 上传附件 */
			if(mrBookBean.adddocuments != null && mrBookBean.adddocuments.size() > 0){
				// Each document is marked with status 1 and the book id, then saved through
				// replaceFile before the upload service receives the list. Any exception here is
				// only printed, and the success message already sent stands.
				try{
					for(int i = 0;i < mrBookBean.adddocuments.size();i++){
						mrBookBean.adddocuments.get(i).setStatus(1);
						mrBookBean.adddocuments.get(i).setRecordId(bookId);
					}
					CAMApp.getInstance().getMeetFileDbHelper(CAMApp.getInstance().getTenant()).replaceFile(mrBookBean.adddocuments);
					Intent intent = new Intent();
					intent.setClass(mContext, NewFileUploadService.class);  
			        intent.putExtra("extra_file_bean", mrBookBean.adddocuments);  
			        intent.putExtra("function", 19);
			        mContext.startService(intent);  
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		} else {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(json));
			}
		}
	}
}
