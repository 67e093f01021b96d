/*
 * Fetches meeting-room audit records from the server and turns each JSON entry into an MRAuditBean
 * for a Handler. Both exe overloads post a UTF-8 JSON body to the same audit-list endpoint on the
 * thread pool executor, one with paging and type fields and one with a single id. onPostExecute
 * parses the "list" array, resolving staff ids against the tenant's staff map. It builds attendee,
 * cc, picture, document, remind, repeat, check, paid-service and audit-record data, then sends the
 * beans with a "hasmore" flag as message what 0. Cancelled tasks send an empty what 4 message, and
 * results rejected by Helper.check go out through createLogicErrorMsg.
 */
package com.cyvonia.cam.android.meetingroom.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.bean.MeetMember;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meetingroom.bean.CompensatesBean;
import com.cyvonia.cam.android.meetingroom.bean.MRAuditBean;
import com.cyvonia.cam.android.meetingroom.bean.RepeatBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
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

public class GetAuditListTask extends BaseAsyncTask{
	
	public GetAuditListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	/**
	 * Reduces a server-supplied document name to its last path segment so it can be joined onto
	 * the local meeting file directory. Backslashes become slashes first, so "a\\b\\c.doc" yields
	 * "c.doc". A bare "." or ".." becomes "_", so the result is a plain name rather than a
	 * directory reference.
	 */
	private static String localFileName(String name) {
		String fileName = new File(name.replace('\\', '/')).getName();
		if (fileName.equals(".") || fileName.equals("..")) {
			return "_";
		}
		return fileName;
	}
	
	/**
	 * Requests a page of records with limit, offset and type sent unchanged. onPostExecute passes
	 * the reply's "hasmore" flag on so the caller can decide whether to ask for the next offset.
	 */
	public void exe(int limit, int offset, int type) {
		HttpPost hp = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.MeetingRoomAuditList));
		JSONObject jo = new JSONObject();
		try {
			jo.put("type",
					type);
			jo.put("limit", limit);
			jo.put("offset", offset);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CAMLog.d("MeetingRoomAuditList", jo.toString());
		
		StringEntity se = null;
		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		hp.setEntity(se);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[]{new HttpJson(hp)});
	}
	
	
	/**
	 * Asks the same endpoint for one record by id, with no paging fields. The reply goes through
	 * the same parsing, so the handler still receives a list.
	 */
	public void exe(String id) {
		HttpPost hp = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.MeetingRoomAuditList));
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CAMLog.d("MeetingRoomAuditList", jo.toString());
		
		StringEntity se = null;
		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		hp.setEntity(se);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[]{new HttpJson(hp)});
	}
	
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task reports what 4 and skips parsing, even if a result arrived.
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (Helper.check(result)) {
			ArrayList<MRAuditBean> audits = new ArrayList<MRAuditBean>();
			try {
				// A missing "list" makes getJSONArray throw. Because the catch sits outside the
				// loop, parsing also stops at the first entry that fails, and the beans already
				// built before it are still sent.
				JSONArray array = result.getJSONArray("list");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						MRAuditBean bean = new MRAuditBean();
						bean.setAuditid(obj.optString("auditid"));
						bean.roomid = obj.optString("roomid");
						bean.setName(obj.optString("room"));
						bean.setGroup(obj.optString("group"));
						bean.setTitle(obj.optString("title"));
						bean.setStartTime(obj.optLong("starttime"));
						bean.setEndTime(obj.optLong("endtime"));
						bean.setRemark(obj.optString("remark"));
						bean.setStaffid(obj.optString("id"));
						// The staff map is looked up for the current tenant. A staff id that is
						// not in the map leaves the staff name unset.
						Staff staff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false).get(bean.getStaffid());
						if (staff != null) {
							bean.setStaffName(staff.getName());
						}
						bean.setReason(obj.optString("reason"));
						bean.setState(obj.optInt("state"));
						bean.code = obj.optString("code");
						bean.applyName = obj.optString("name");
						bean.dept = obj.optString("dept");
						bean.time = obj.optLong("time");
						bean.place = obj.optString("place");
						bean.meetingfees = obj.optDouble("meetingfees");
						bean.content = obj.optString("content");
						JSONArray memberArr = obj.optJSONArray("members");
						ArrayList<MeetMember> members = new ArrayList<MeetMember>();
						ArrayList<Staff> attdsChoiced = new ArrayList<Staff>();
						ArrayList<Staff> ccsChoiced = new ArrayList<Staff>();
						// Every member object is kept in members, but only staff found in the map
						// enter the choice lists: type 0 goes to attdsChoiced and any other type
						// to ccsChoiced. With a null map both lists stay empty.
						if (memberArr != null &&  memberArr.length() > 0) {
							HashMap<String, Staff> staffsMap = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
							for (int j = 0 ; j< memberArr.length() ; j++) {
								JSONObject objItem = memberArr.optJSONObject(j);
								if (objItem != null) {
									MeetMember item = new MeetMember();
									item.setStaff(objItem.optString("staff"));
									item.setType(objItem.optInt("type"));
									if (staffsMap != null) {
										if (item.getType() == 0) {
											Staff mem = staffsMap.get(item.getStaff());
											if (mem != null) {
												attdsChoiced.add(mem);
											}
										} else {
											Staff cc = staffsMap.get(item.getStaff());
											if (cc != null) {
												ccsChoiced.add(cc);
											}
										}
									}
									members.add(item);
								}
							}
						}
						bean.members = members;
						bean.attdsChoiced = attdsChoiced;
						bean.ccsChoiced = ccsChoiced;
						bean.membersCount = obj.optInt("memberscount");
						String presenterName = obj.optString("presenter");
						String presenterID = obj.optString("presenterid");
						// A presenter is built only when an id is present; a name without an id is
						// dropped.
						if (!TextUtils.isEmpty(presenterID)) {
							Staff presenter = new Staff();
							presenter.setId(presenterID);
							presenter.setName(presenterName);
							bean.presenter = presenter;
						}
						bean.videomeeting = obj.optBoolean("videomeeting");
						JSONArray externallistArr = obj.optJSONArray("externallist");
						// External guests are filled into new Staff objects from their name and
						// phone rather than looked up. externallist stays unset when the array is
						// missing or empty.
						if (externallistArr != null && externallistArr.length() > 0) {
							ArrayList<Staff> externallist = new ArrayList<Staff>();
							for (int j = 0 ; j< externallistArr.length() ; j++) {
								JSONObject objItem = externallistArr.optJSONObject(j);
								if (objItem != null) {
									Staff item = new Staff();
									item.setName(objItem.optString("name"));
									item.setDefaultMobile(objItem.optString("phone"));
									externallist.add(item);
								}
							}
							bean.externallist = externallist;
						}
						bean.publicmeeting = obj.optBoolean("publicmeeting");
						JSONObject remindtypeObj = obj.optJSONObject("remindtype");
						// Without a remindtype object, remindtype is -1. An object lacking "mode"
						// also yields -1, so -1 covers both cases. Time, space and types are read
						// only when the object exists.
						if (remindtypeObj == null) {
							bean.remindtype = -1;
						} else {
							bean.remindtype = remindtypeObj.optInt("mode", -1);
							bean.remindspaceTime = remindtypeObj.optLong("time");
							bean.remindspaceMinute = remindtypeObj.optInt("space");
							JSONArray typesArr = remindtypeObj.optJSONArray("types");
							if (typesArr != null) {
								ArrayList<Integer> remindtime = new ArrayList<Integer>();
								for (int j = 0 ; j< typesArr.length() ; j++) {
									remindtime.add(typesArr.optInt(j));
								}
								bean.remindtime = remindtime;
							}
						}
						
						JSONObject repeattypeObj = obj.optJSONObject("repeattype");
						if (repeattypeObj != null) {
							RepeatBean repeat = new RepeatBean();
							repeat.mode = repeattypeObj.optInt("type");
							repeat.space = repeattypeObj.optInt("spacing");
							JSONArray repeattimesArr = repeattypeObj.optJSONArray("times");
							if (repeattimesArr != null) {
								ArrayList<Integer> repeattimes = new ArrayList<Integer>();
								for (int j = 0 ; j< repeattimesArr.length() ; j++) {
									repeattimes.add(repeattimesArr.optInt(j));
								}
								// The times array goes to everyWeek when mode is 2 and to
								// everyMonth for any other mode, never to both.
								if (repeat.mode == 2) {
									repeat.everyWeek = repeattimes;
								} else {
									repeat.everyMonth = repeattimes;
								}
							}
							repeat.endType = repeattypeObj.optInt("endtype");
							repeat.count = repeattypeObj.optInt("number");
							repeat.date = repeattypeObj.optLong("date");
							bean.repeattype = repeat;
						}
						
						JSONArray picturesArr = obj.optJSONArray("pictures");
						if (picturesArr != null && picturesArr.length() > 0) {
							ArrayList<PicInfo> pictures = new ArrayList<PicInfo>();
							for (int j = 0; j< picturesArr.length() ; j++) {
								JSONObject picObj = picturesArr.optJSONObject(j);
								String picFileId = picObj
										.optString("fileid");
								String picStaffid = picObj.optString("staffid");
								PicInfo picInfo = new PicInfo();
								picInfo.setFileId(picFileId);
								picInfo.setStaffID(picStaffid);
								// Each picture is tied to the audit through its audit id, and its
								// upload progress is preset to 100.
								picInfo.setRecordId(bean.getAuditid());
								picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(picFileId));
								picInfo.setUpload_progress(100);
								pictures.add(picInfo);
							}
							bean.pictures = pictures;
						}
						
						JSONArray documentaArr = obj.optJSONArray("documents");
						if (documentaArr != null && documentaArr.length() > 0) {
							ArrayList<FileBean> documents = new ArrayList<FileBean>();
							for (int j = 0; j < documentaArr.length(); j++) {
								FileBean item = new FileBean();
								JSONObject itemObj = documentaArr
										.optJSONObject(j);
								item.setId(itemObj.optString("fileid"));
								item.setOssid(itemObj.optString("ossid"));
								item.setName(itemObj.optString("name"));
								item.setSize(itemObj.optLong("size"));
								item.setStaffId(itemObj.optString("staffid"));
								// The local path is the meeting file directory plus the cleaned
								// name, and status is 4 when that file is already on disk and 5
								// otherwise. For example, the name "docs\\plan.pdf" checks
								// <dir>/plan.pdf.
								String path = FileUtils.getMeetFilePathDir() + "/" + localFileName(itemObj.optString("name"));
								if (FileUtil.fileExist(path)) {
									item.setStatus(4);
								} else {
									item.setStatus(5);
								}
								item.setType(4);
								item.setPath(path);
								item.setYun(false);
								item.setRecordId(bean.getAuditid());
								documents.add(item);
							}
							bean.documents = documents;
						}
						bean.check = GetAttdsCCsUtil.getCheckByJSONObject(bean
								.getAuditid(), obj.optJSONObject("check"));
						if (bean.check != null) {
							// Dividing the difference by 60,000 turns milliseconds into whole
							// minutes. For example, start 36,000,000 and check start 35,100,000
							// give 900,000 / 60,000 = 15. The division truncates toward zero, and
							// a check start after the meeting start gives a negative value.
							int adv = (int) ((bean.getStartTime() - bean.check.getStartCheckTime())/(1000*60));
							bean.check.setAdvance(adv);
						}
						
						JSONArray paidservicesArr = obj.optJSONArray("paidservices");
						if (paidservicesArr != null && paidservicesArr.length() > 0) {
							ArrayList<CompensatesBean> paidservices = new ArrayList<CompensatesBean>();
							// money accumulates price times count over the items, and a total row
							// with that sum as its price and a count of 0 is appended last. For
							// example, items 50.0 × 2 and 0.0 × 3 give a total row priced 100.0. A
							// zero price marks an item editable, and every parsed item starts
							// selected.
							double money = 0.0f;
							for (int j = 0; j < paidservicesArr.length(); j++) {
								JSONObject item = paidservicesArr
										.optJSONObject(j);
								if (item != null) {
									CompensatesBean pr = new CompensatesBean();
									pr.code = item.optString("code");
									pr.name = item.optString("name");
									pr.price = item.optDouble("price");
									pr.count = item.optInt("number");
									pr.isSelect = true;
									if (Helper.isZero(pr.price)) {
										pr.iseditable = true;
									} else {
										pr.iseditable = false;
									}
									money += pr.price * pr.count;
									paidservices.add(pr);
								}
							}
							CompensatesBean prSum = new CompensatesBean();
							prSum.name = "服务设施合计";
							prSum.price = money;
							prSum.count = 0;
							paidservices.add(prSum);
							bean.paidservices = paidservices;
						}
						bean.servicefees = obj.optDouble("servicefees");
						bean.bookid = obj.optString("bookid");
						// Each non-null audit record becomes a LeaveApproved holding auditor id
						// and name, audit time, opinion, result text and tag.
						JSONArray auditrecordlistArr = obj.optJSONArray("auditrecordlist");
						if (auditrecordlistArr != null && auditrecordlistArr.length() >0 ) {
							ArrayList<LeaveApproved> auditrecordlist = new ArrayList<LeaveApproved>();
							for (int j = 0 ; j < auditrecordlistArr.length(); j++) {
								JSONObject auditrecordObj = auditrecordlistArr.optJSONObject(j);
								if (auditrecordObj != null) {
									LeaveApproved item = new LeaveApproved();
									item.auditorid = auditrecordObj.optString("auditorid");
									item.auditorName = auditrecordObj.optString("name");
									item.auditortime = auditrecordObj.optLong("audittime");
									item.opinion = auditrecordObj.optString("opinion");
									item.resultStr = auditrecordObj.optString("resultstr");
									item.tag = auditrecordObj.optString("tag");
									auditrecordlist.add(item);
								}
							}
							bean.auditrecordlist = auditrecordlist;
						}
						audits.add(bean);
					}
				}
			} catch (JSONException e) {
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = audits;
				Bundle data = new Bundle();
				// hasmore comes from the top-level result, not from any entry, and optBoolean
				// gives false when it is absent.
				data.putBoolean("hasmore", result.optBoolean("hasmore"));
				msg.setData(data);
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
			
		} else {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(result));
			}
		}
	}
	
}
