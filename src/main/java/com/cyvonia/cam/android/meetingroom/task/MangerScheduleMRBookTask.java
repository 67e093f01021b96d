/*
 * Fetches one meeting-room booking by its id and turns the JSON reply into an MRBookBean that is
 * handed to the caller's Handler. query posts {"id": id} to the booking-detail URL and starts the
 * task on the thread pool. onPostExecute then parses the reply. Every outcome ends in a Handler
 * message: what 4 when the task was cancelled, what 0 carrying the bean (or null if parsing
 * threw), and otherwise the base class's logic-error message. The tenant staff map from CAMApp is
 * used to resolve member and auditor ids into Staff objects.
 */
package com.cyvonia.cam.android.meetingroom.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.bean.MeetMember;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meetingroom.bean.CompensatesBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.bean.RepeatBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 预约详情
 * 
 */
public class MangerScheduleMRBookTask extends BaseAsyncTask{
	
	private static boolean test=false;
	/**
	 * Application singleton, captured in the constructor and used only to look up the tenant's
	 * staff map while parsing.
	 */
	private CAMApp app;

	
	public MangerScheduleMRBookTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasktable) {
		super(context, handler, tasktable);
		app = CAMApp.getInstance();
	}
	
	/**
	 * Keeps only the last path segment of a name from the server, so "docs/report.pdf" becomes
	 * "report.pdf". A bare "." or ".." gives "", which leaves the save path ending in the
	 * directory plus "/".
	 */
	private static String localFileName(String name) {
		String fileName = new File(name).getName();
		if (".".equals(fileName) || "..".equals(fileName)) {
			return "";
		}
		return fileName;
	}
	
	/**
	 * Sends the id as a UTF-8 JSON body. Running on THREAD_POOL_EXECUTOR lets this request run
	 * alongside other tasks instead of waiting in a serial queue.
	 */
	public void query(String id){
		HttpPost post=new HttpPost(CAMApp.getInstance().getRequestUrl().req(
				RequestURL.Path.ManagerScheduleMRBooking));
		JSONObject object=new JSONObject();
		try {
			object.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity se = null;
		try {
			se = new StringEntity(object.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		post.setEntity(se);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
	}

	/**
	 * Turns the reply into exactly one Handler message. Receivers must allow for a null obj on
	 * what 0, because a parse failure still sends that code.
	 */
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task reports what 4 and skips parsing entirely, even if a result arrived.
		if (this.isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		// Helper.check decides whether the reply counts as a success. Failed replies go to
		// createLogicErrorMsg instead of being parsed.
		if (Helper.check(result)) {
			MRBookBean detail = new MRBookBean();
			try {
				detail.setBookid(result.optString("id"));
				detail.setRoomid(result.optString("roomid"));
				detail.setRoomName(result.optString("name"));
				detail.setTopic(result.optString("topic"));
				detail.setStartTime(result.optLong("starttime"));
				detail.setEndTime(result.optLong("endtime"));
				detail.setState(result.optInt("status"));
				detail.setAuditstate(result.optInt("auditstate"));
				detail.setLocation(result.optString("location"));
				detail.setReason(result.optString("reason"));
				
				String presentername=result.optString("presenter");
				String presenterid=result.optString("presenterid");
				// A presenter is attached only when the server gives a non-empty presenter id. A
				// name without an id is ignored.
				if(!TextUtils.isEmpty(presenterid)){
					Staff presenteStaff=new Staff();
					presenteStaff.setId(presenterid);
					presenteStaff.setName(presentername);
					detail.presenter = presenteStaff;
				}
				
				detail.videomeeting = result.optBoolean("videomeeting");
				detail.summaryid=result.optString("summaryid");
				detail.meetingfees=result.optDouble("meetingfees");
				
				JSONArray members = result.optJSONArray("members");
				ArrayList<MeetMember> memberList = new ArrayList<MeetMember>();
				ArrayList<Staff> attdsChoiced = new ArrayList<Staff>();
				ArrayList<Staff> ccsChoiced = new ArrayList<Staff>();
				// Every member object goes into memberList. Type 0 also adds the matching Staff to
				// the attendee choices, and any other type adds it to the cc choices. Ids missing
				// from the staff map stay in members but appear in neither choice list.
				if (members != null && members.length() > 0) {
					HashMap<String, Staff> staffMap = app.getStaffMap(
							app.getTenant(), false);
					for (int i = 0; i < members.length(); i++) {
						JSONObject meetMemberObject = members.optJSONObject(i);
						if (meetMemberObject == null) {
							continue;
						}
						MeetMember meetMember = new MeetMember();
						meetMember.setStaff(meetMemberObject
								.optString("staff"));
						meetMember.staffname=meetMemberObject.optString("name","");
						meetMember.setType(meetMemberObject.optInt("type"));
						meetMember.setReplytype(meetMemberObject.optInt("replytype", 0));
						// Check-in time is read only for reply type 3. For other reply types
						// checkTime keeps its default.
						if(meetMember.getReplytype()==3){
							meetMember.setCheckTime(meetMemberObject.optLong("checktime"));
						}
						if (staffMap != null) {
							if (meetMember.getType() == 0) {
								Staff staff = staffMap.get(meetMember
										.getStaff());
								if (staff != null) {
									attdsChoiced.add(staff);
								}
							} else {
								Staff staff = staffMap.get(meetMember
										.getStaff());
								if (staff != null) {
									ccsChoiced.add(staff);
								}
							}
						}
						memberList.add(meetMember);
					}
				}
				detail.members = memberList;
				detail.attdsChoiced = attdsChoiced;
				detail.ccsChoiced = ccsChoiced;
				
				detail.publicmeeting= result.optBoolean("publicmeeting");
				// A missing remind object and an object without "mode" both leave remindtype at
				// -1.
				JSONObject remind=result.optJSONObject("remindtype");
				if(remind!=null){
					detail.remindtype = remind.optInt("mode", -1);
					detail.remindspaceTime = remind.optLong("time");
					detail.remindspaceMinute = remind.optInt("space");
					JSONArray times = remind.optJSONArray("types");
					if(times!=null){
					   ArrayList<Integer>timeArrayList=new ArrayList<Integer>();
					   for(int i=0;i<times.length();i++){
						   timeArrayList.add(times.optInt(i));
					   }
					   detail.remindtime = timeArrayList;
					}
				}else{
					detail.remindtype = -1;
				}
				
				// The "times" list is stored in everyWeek when the repeat type is 2, and in
				// everyMonth for any other type.
				JSONObject repeattype=result.optJSONObject("repeattype");
				if(repeattype!=null){
					RepeatBean repeatBean=new RepeatBean();
					repeatBean.mode = repeattype.optInt("type");
					repeatBean.space = repeattype.optInt("spacing");
					JSONArray times = repeattype.optJSONArray("times");
					if(times!=null){
					   ArrayList<Integer>timeArrayList=new ArrayList<Integer>();
					   for(int i=0;i<times.length();i++){
						   timeArrayList.add(times.optInt(i));
					   }
					   if(repeatBean.mode==2){
						   repeatBean.everyWeek = timeArrayList;
					   }else{
						   repeatBean.everyMonth = timeArrayList;
					   }
					}
					repeatBean.endType = repeattype.optInt("endtype");
					repeatBean.count = repeattype.optInt("number");
					repeatBean.date = repeattype.optLong("date");
					
					detail.repeattype = repeatBean;
					
				}
				
				JSONArray pictureArray = result.optJSONArray("pictures");

				// Pictures come back already on the server, so each is marked 100% uploaded and
				// tied to this booking id. A non-object entry makes optJSONObject return null, and
				// the NullPointerException that follows is caught below, so the whole result
				// becomes null.
				if (pictureArray != null && pictureArray.length() > 0) {
					ArrayList<PicInfo> pictures = new ArrayList<PicInfo>();
					for (int i = 0; i < pictureArray.length(); i++) {

						JSONObject pictureObj = pictureArray.optJSONObject(i);
						String fileid = pictureObj.optString("fileid");
						String staffId = pictureObj.optString("staffid");
						PicInfo pic = new PicInfo();
						pic.setFileId(fileid);
						pic.setStaffID(staffId);
						pic.setRecordId(detail.getBookid());
						pic.setPicName(PhotoTransfer.getCamSuffixPicName(fileid));
						pic.setUpload_progress(100);
						pictures.add(pic);
					}
					detail.pictures = pictures;
				}
				
				JSONArray documents = result.optJSONArray("documents");

				if (documents != null && documents.length() > 0) {
					ArrayList<FileBean> documentList = new ArrayList<FileBean>();
					for (int i = 0; i < documents.length(); i++) {
						FileBean document = new FileBean();
						JSONObject documentObj = documents.optJSONObject(i);
						document.setId(documentObj.optString("fileid"));
						document.setOssid(documentObj.optString("ossid"));
						document.setName(documentObj.optString("name"));
						document.setSize(documentObj.optLong("size"));
						document.setStaffId(documentObj.optString("staffid"));
						// Each document's local path is the meeting file directory plus its
						// reduced name. Status 4 is set when that file already exists on the
						// device, and 5 otherwise.
						String savePath = FileUtils.getMeetFilePathDir()+ "/"
								+ localFileName(documentObj.optString("name"));
						if (FileUtil.fileExist(savePath)) {
							document.setStatus(4);
						} else {
							document.setStatus(5);
						}
						document.setType(4);
						document.setPath(savePath);
						document.setYun(false);
						document.setRecordId(detail.getBookid());
						documentList.add(document);

					}
					detail.documents = documentList;
				}
				
				// The advance is the gap from the start-check time to realStartTime, in whole
				// minutes, and integer division truncates it. For example, a gap of 930000 ms
				// gives 15.
				detail.check = GetAttdsCCsUtil.getCheckByJSONObject(
						detail.getMeetingid(), result.optJSONObject("check"));
				if (detail.check != null) {
					detail.check.setAdvance(
							(int) ((detail.realStartTime - detail
									.check.getStartCheckTime()) / (60 * 1000)));
				}
				
				// Services priced at zero become editable. The total adds price × count for each
				// service: 50 × 2 plus 0 × 3 gives 100. That total is appended as a last entry
				// with count 0, so the final list element is the sum and not a real service.
				JSONArray paidservices=result.optJSONArray("paidservices");
				if(paidservices!=null&&paidservices.length()>0){
					ArrayList<CompensatesBean> paidserviceList=new ArrayList<CompensatesBean>();
					double mrServicePrice=0;
					for (int i = 0; i < paidservices.length(); i++) {
						JSONObject serviceObject = paidservices.optJSONObject(i);
						if(serviceObject==null){
							continue;
						}
						CompensatesBean service=new CompensatesBean();
						service.code = serviceObject.optString("code");
						service.name = serviceObject.optString("name");
						service.price = serviceObject.optDouble("price");
						service.count = serviceObject.optInt("number");
						if(Helper.isZero(service.price)){
							service.iseditable = true;
						}else{
							service.iseditable = false;
						}
						// The sum uses the price as parsed. A missing price makes optDouble return
						// NaN, and that turns the total into NaN.
						mrServicePrice+=service.price*service.count;
						paidserviceList.add(service);
					}
					CompensatesBean mrservice=new CompensatesBean();
					mrservice.name = "服务设施合计";
					mrservice.price = mrServicePrice;
					mrservice.count = 0;
					paidserviceList.add(mrservice);
					detail.paidservices = paidserviceList;
				}
				
				detail.servicefees = result.optDouble("servicefees");
				detail.time = result.optLong("time");
				detail.convener = result.optString("convener", "");
				detail.convenername = result.optString("convenername", "");
				
				// Audit entries that are not JSON objects are skipped. The auditor's phone is
				// filled in only when their id is in the tenant staff map.
				JSONArray approvedArray=result.optJSONArray("auditrecordlist");
				if(approvedArray!=null&&approvedArray.length()>0){
					ArrayList<LeaveApproved> approveds = new ArrayList<LeaveApproved>();
					LeaveApproved approved=null;
					for (int i = 0; i < approvedArray.length(); i++) {
						JSONObject approvedObject = approvedArray.optJSONObject(i);
						if(approvedObject!=null){
							approved=new LeaveApproved();
							approved.auditorName = approvedObject.optString("name");
							approved.auditorid = approvedObject.optString("auditorid");
							approved.auditortime = approvedObject.optLong("audittime");
							// The staff map is requested again for each audit entry, and a null
							// map just leaves the phone unset.
							HashMap<String, Staff> auditStaffMap = app
									.getStaffMap(app.getTenant(), false);
							Staff officier = auditStaffMap != null ? auditStaffMap.get(
											approved.auditorid) : null;
							if (officier != null) {
								approved.auditorPhone = officier
										.getDefaultMobile();
							}
							approved.opinion = approvedObject.optString("opinion");
							approved.resultStr = approvedObject.optString("resultstr");
							approveds.add(approved);
						}
					}
					detail.auditrecordlist = approveds;
				}
				detail.setAuditstate(result.optInt("auditstate"));
				detail.content = result.optString("content");
				detail.videonumber = result.optString("videonumber");
				
				// External attendees are not in the staff map, so each becomes a bare Staff with
				// only a name and a phone.
				JSONArray externalArray=result.optJSONArray("externallist");
				if(externalArray!=null&&externalArray.length()>0){
					ArrayList<Staff> externallist=new ArrayList<Staff>();
					for (int i = 0; i < externalArray.length(); i++) {
						JSONObject externalstaff = externalArray.optJSONObject(i);
						if(externalstaff!=null){
							Staff staff=new Staff();
							staff.setName(externalstaff.optString("name"));
							staff.setDefaultMobile(externalstaff.optString("phone"));
							externallist.add(staff);
						}
					}
					detail.externallist = externallist;
				}
			} catch (Exception e) {
				// Any exception while parsing shows a toast and discards the partly filled bean,
				// so callers never receive half-parsed data.
				T.show(mContext, "解析错误");
				detail = null;
				
			}
			// The success path sends what 0 with the bean, or with null after a parse failure.
			// Nothing is sent when no Handler was given.
			if (mHandler != null) {
				Message message = new Message();
				message.obj = detail;
				message.what = 0;
				mHandler.sendMessage(message);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(result));
			}
		}
	}
}
