/*
 * Fetches one meeting-room booking by id and turns the JSON reply into an MRBookBean for the
 * caller's handler. exe posts a body of the form {"id": id} to the meeting-detail URL and starts
 * the task on the thread-pool executor. onPostExecute then receives the parsed reply. If the task
 * was cancelled it sends what=4 with no payload. Otherwise, when Helper.check accepts the reply,
 * it fills the bean section by section and sends it as what=0. When the check fails it sends the
 * message built by createLogicErrorMsg instead.
 */
package com.cyvonia.cam.android.meeting.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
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
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMeetDetailByIdTask extends BaseAsyncTask {
    public GetMeetDetailByIdTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> container) {
        super(context, handler, container);
    }

    /**
     * Builds the request and starts this task; the reply arrives later in onPostExecute, so the
     * caller must read the handler rather than any return value.
     */
    public void exe(String id) {
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.MeetingRoomMeetDetail));
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        CAMLog.d("MeetingRoomMeetDetail", jo.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(jo.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(entity);

        // The single HttpJson wrapping the post is the task's only parameter; the pool executor
        // lets several detail requests run at once instead of queueing one after another.
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new HttpJson[] { new HttpJson(post) });

    }

    @Override
    protected void onPostExecute(JSONObject jo) {
        super.onPostExecute(jo);
        // Cancellation sends only what=4 with no obj, so a handler must not read msg.obj for that
        // code.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }

        if (Helper.check(jo)) {
            MRBookBean bean = new MRBookBean();
            bean.setBookid(jo.optString("id"));
            bean.setRoomid(jo.optString("roomid"));
            bean.setRoomName(jo.optString("name"));
            bean.setTopic(jo.optString("topic"));
            bean.setStartTime(jo.optLong("starttime"));
            bean.setEndTime(jo.optLong("endtime"));
            bean.setNotifystate(jo.optInt("notifystate"));
            bean.setBookstate(jo.optInt("bookstate"));
            bean.setMeetingid(jo.optString("meetingid"));
            bean.setGroupName(jo.optString("group"));
            bean.setState(jo.optInt("state"));
            bean.setOpentime(jo.optString("opendate"));
            bean.setAuditstate(jo.optInt("auditstate"));
            bean.setLocation(jo.optString("location"));
            bean.setReason(jo.optString("reason"));
            // The presenter is attached only when presenterid is non-empty; optString yields ""
            // for a missing key, so a reply without presenterid leaves bean.presenter at its
            // default.
            String name = jo.optString("presenter");
            String staffID = jo.optString("presenterid");
            if (!TextUtils.isEmpty(staffID)) {
                Staff s = new Staff();
                s.setId(staffID);
                s.setName(name);
                bean.presenter = s;
            }
            bean.videomeeting = jo.optBoolean("videomeeting");
            bean.summaryid = jo.optString("summaryid");
            bean.meetingfees = jo.optDouble("meetingfees");
            bean.meetingfees = jo.optDouble("meetingfees");
            JSONArray membersArray = jo.optJSONArray("members");
            ArrayList<MeetMember> members = new ArrayList<MeetMember>();
            ArrayList<Staff> attdsLs = new ArrayList<Staff>();
            ArrayList<Staff> ccsLs = new ArrayList<Staff>();
            // Every non-null member entry is kept in members, but only those found in the tenant
            // staff map go into the attendee or copy lists. Type 0 selects attendees and any other
            // type selects copies. Example: [{staff:"a",type:0},{staff:"b",type:2}] where only "a"
            // is in the map gives two members, attendees [a] and copies empty.
            if (membersArray != null && membersArray.length() > 0) {
                JSONObject member;
                HashMap<String, Staff> staffMap = CAMApp.getInstance()
                        .getStaffMap(CAMApp.getInstance().getTenant(), false);
                for (int i = 0; i < membersArray.length(); i++) {
                    member = membersArray.optJSONObject(i);
                    if (member == null) {
                        continue;
                    }
                    MeetMember mmb = new MeetMember();
                    mmb.setStaff(member.optString("staff"));
                    mmb.staffname = member.optString("name", "");
                    mmb.setType(member.optInt("type"));
                    mmb.setReplytype(member.optInt("replytype", 0));

                    // checktime is read only for replytype 3; any other reply type leaves the
                    // check time at its default.
                    if (mmb.getReplytype() == 3) {
                        mmb.setCheckTime(member.optLong("checktime"));
                    }

                    // With no staff map both selection lists stay empty, yet members is still
                    // filled.
                    if (staffMap != null) {
                        if (mmb.getType() == 0) {
							Staff staff = staffMap.get(mmb.getStaff());
							if (staff != null)
								attdsLs.add(staff);
						} else {
							Staff staff = staffMap.get(mmb.getStaff());
							if (staff != null)
								ccsLs.add(staff);
						}
					}
					members.add(mmb);
				}
			}

			// These three lists are assigned even when the reply had no members, so readers of the
			// bean get empty lists rather than null.
			bean.members = members;
			bean.attdsChoiced = attdsLs;
			bean.ccsChoiced = ccsLs;

			bean.publicmeeting = jo.optBoolean("publicmeeting");
			JSONObject remindtype = jo.optJSONObject("remindtype");

			// A missing remindtype block and a block without "mode" both end as -1; time and space
			// default to 0, and remindtime is set only when a "types" array is present.
			if (remindtype != null) {
				bean.remindtype = remindtype.optInt("mode", -1);
				bean.remindspaceTime = remindtype.optLong("time");
				bean.remindspaceMinute = remindtype.optInt("space");

				JSONArray types = remindtype.optJSONArray("types");
				if (types != null) {
					ArrayList<Integer> remindtime = new ArrayList<Integer>();
					for (int i = 0; i < types.length(); i++) {
						remindtime.add(types.optInt(i));
					}
					bean.remindtime = remindtime;
				}
			} else {
				bean.remindtype = -1;
			}

			JSONObject repeattype = jo.optJSONObject("repeattype");
			if (repeattype != null) {
				RepeatBean rb = new RepeatBean();
				rb.mode = repeattype.optInt("type");
				rb.space = repeattype.optInt("spacing");
				JSONArray times = repeattype.optJSONArray("times");
				if (times != null) {
					ArrayList<Integer> temp = new ArrayList<Integer>();
					for (int i = 0; i < times.length(); i++) {
						temp.add(times.optInt(i));
					}
					// Mode 2 stores the "times" values as weekdays; every other mode, including
					// unexpected ones, stores them in everyMonth.
					if (rb.mode == 2) {
						rb.everyWeek = temp;
					} else {
						rb.everyMonth = temp;
					}
				}
				rb.endType = repeattype.optInt("endtype");
				rb.count = repeattype.optInt("number");
				rb.date = repeattype.optLong("date");
				bean.repeattype = rb;
			}
			// Each picture is tied to this booking's id and gets progress 100; its display name is
			// derived from the file id by PhotoTransfer.
			JSONArray pictures = jo.optJSONArray("pictures");
			if (pictures != null && pictures.length() > 0) {
				ArrayList<PicInfo> piclist = new ArrayList<PicInfo>();
				for (int i = 0; i < pictures.length(); i++) {
					JSONObject picture = pictures.optJSONObject(i);
					String fileId = picture.optString("fileid");
					String staffId = picture.optString("staffid");
					PicInfo pic = new PicInfo();
					pic.setFileId(fileId);
					pic.setStaffID(staffId);
					pic.setRecordId(bean.getBookid());
					String picName = PhotoTransfer
							.getCamSuffixPicName(fileId);
					pic.setPicName(picName);
					pic.setUpload_progress(100);
					piclist.add(pic);
				}
				bean.pictures = piclist;
			}
			// documents
			JSONArray documents = jo.optJSONArray("documents");
			if (documents != null && documents.length() > 0) {
				ArrayList<FileBean> fileList = new ArrayList<FileBean>();

				for (int i = 0; i < documents.length(); i++) {
					FileBean fileBean = new FileBean();
					JSONObject file = documents.optJSONObject(i);
					fileBean.setId(file.optString("fileid"));
					fileBean.setOssid(file.optString("ossid"));
					fileBean.setName(file.optString("name"));
					fileBean.setSize(file.optLong("size"));
					fileBean.setStaffId(file.optString("staffid"));

					// The local path is the meeting file directory plus the server name. When an
					// ossid exists, the file name comes from CustfFileUtils using the ossid and
					// name instead. Example: name "a.pdf" with no ossid gives "<meetDir>/a.pdf".
					String filePath = FileUtils.getMeetFilePathDir() + "/"
							+ file.optString("name");
					if (!StringUtil.isEmpty(fileBean.getOssid())) {
						filePath = FileUtils.getMeetFilePathDir()
								+ "/"
								+ CustfFileUtils.getFileNameByOssid(
										fileBean.getOssid(),
										file.optString("name"));
					}
					// Status 4 marks a document already present at the computed path and 5 one
					// that is not; the check runs once here, so later downloads or deletions are
					// not reflected in the bean.
					if (FileUtil.fileExist(filePath)) {
						fileBean.setStatus(4);
					} else {
						fileBean.setStatus(5);
					}
					fileBean.setType(4);

					fileBean.setPath(filePath);

					fileBean.setYun(false);
					fileBean.setRecordId(bean.getBookid());
					fileList.add(fileBean);
				}
				bean.documents = fileList;
			}

			// The check section is built by GetAttdsCCsUtil from the meeting id and the "check"
			// object, which may be absent.
			bean.check = GetAttdsCCsUtil
					.getCheckByJSONObject(bean.getMeetingid(),
							jo.optJSONObject("check"));

			// paidservices
			JSONArray paidservices = jo.optJSONArray("paidservices");
			// Null service entries are skipped. A service is marked editable exactly when its
			// price counts as zero under Helper.isZero. The running sum adds price times count,
			// and a summary entry holding that sum with count 0 is appended last. Example: prices
			// 10×2 and 0×3 give a sum of 20 and three list entries.
			if (paidservices != null && paidservices.length() > 0) {
				ArrayList<CompensatesBean> ls = new ArrayList<CompensatesBean>();
				double sum = 0;
				for (int i = 0; i < paidservices.length(); i++) {
					JSONObject service = paidservices.optJSONObject(i);
					if (service == null) {
						continue;
					}
					CompensatesBean cb = new CompensatesBean();
					cb.code = service.optString("code");
					cb.name = service.optString("name");
					cb.price = service.optDouble("price");
					cb.count = service.optInt("number");
					if (Helper.isZero(cb.price)) {
						cb.iseditable = true;
					} else {
						cb.iseditable = false;
					}
					sum += cb.price * cb.count;
					ls.add(cb);
				}

				CompensatesBean sumcb = new CompensatesBean();
				sumcb.name = "服务设施合计";
				sumcb.price = sum;
				sumcb.count = 0;
				ls.add(sumcb);

				bean.paidservices = ls;
			}
			// servicefees comes straight from the reply and is separate from the sum computed
			// above.
			bean.servicefees = jo.optDouble("servicefees");

			bean.time = jo.optLong("time");
			bean.convener = jo.optString("convener", "");

			// approved
			JSONArray auditrecordlist = jo.optJSONArray("auditrecordlist");
			// Null audit entries are skipped; the reply's "audittime" field feeds auditortime.
			if (auditrecordlist != null && auditrecordlist.length() > 0) {
				ArrayList<LeaveApproved> lal = new ArrayList<LeaveApproved>();
				for (int i = 0; i < auditrecordlist.length(); i++) {
					JSONObject o = auditrecordlist.optJSONObject(i);
					if (o != null) {
						LeaveApproved a = new LeaveApproved();
						a.auditorid = o.optString("auditorid");
						a.auditortime = o.optLong("audittime");
						a.opinion = o.optString("opinion");
						a.result = o.optInt("result");
						lal.add(a);
					}
				}
				bean.auditrecordlist = lal;
			}

			// Success sends what=0 with the finished bean in obj.
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = bean;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendMessage(createLogicErrorMsg(jo));
			}
		}
	}

	private ArrayList<MRBookBean> getTest() {
		ArrayList<MRBookBean> ls = new ArrayList<MRBookBean>();
		for (int i = 0; i < 10; i++) {
			MRBookBean bean = new MRBookBean();
			bean.setBookid("jo.optString(JsonConst.ID)");
			bean.setRoomid("jo.optString(JsonConst.ROOMID)");
			bean.setRoomName("三楼第" + (i + 1) + "会议室");
			bean.setTopic("关于开展19年扶贫工作第" + (i + 1) + "次会议讨论");
			bean.setStartTime(System.currentTimeMillis() - 50000
					* (i + 1));
			bean.setEndTime(System.currentTimeMillis() - 20000 * (i + 1));
			bean.setMeetingid("jo.optString(JsonConst.MEETINGID)");
			bean.setGroupName("jo.optString(JsonConst.GROUP)");
			bean.setReason("jo.optString(JsonConst.REASON)");
			bean.summaryid = (i % 2 == 0) ? "" : "111100";
			bean.videomeeting = (i % 2 == 0) ? true : false;
			ls.add(bean);
		}
		return ls;
	}

}
