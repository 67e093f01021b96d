/*
 * Builds JSON request bodies for meeting-room lookups, bookings, cancellations and settings, posts
 * each one through the inherited async task, and turns the reply into beans for a Handler. Every
 * public request method follows the same path: fill a JSONObject, log it, wrap it in a UTF-8
 * StringEntity, attach it to an HttpPost for a RequestURL path, and start the task on the
 * thread-pool executor with an HttpJson wrapper. onPostExecute is the single way back. It sends
 * what 4 when the task was cancelled and an error message when Helper.check rejects the reply.
 * Otherwise it parses one of three booking list shapes, plus group names and open dates, into one
 * message with what 0. Several request methods share a server path and differ only in which keys
 * their body carries.
 */
package com.cyvonia.cam.android.meetingroom.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.meeting.bean.MeetMember;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meetingroom.bean.CompensatesBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.bean.OpenDateBean;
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
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预定会议室相关的任务处理
 */

public class MRBookTask extends BaseAsyncTask {

	private static boolean test = false;

	/**
	 * Cached application singleton; the audit-list branch of onPostExecute reads the tenant staff
	 * map through it, while the other methods call CAMApp.getInstance() directly.
	 */
	private CAMApp app = CAMApp.getInstance();

	/**
	 * All three arguments go straight to BaseAsyncTask; onPostExecute later posts its results to
	 * the inherited mHandler field and does nothing when that field is null.
	 */
	public MRBookTask(Context context, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, mHandler, map);
	}

	/**
	 * 查询该用户预定列表
	 */
	public void query(long date, String id) {
		// Body carries only id and datetime; the other two query overloads post to this same
		// MeetingRoomQuery path with different keys.
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomQuery));
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", id);
			jo.put("datetime", date);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CAMLog.d("MeetingRoomMana", jo.toString());

		// UTF-8 is a charset every Java platform must support, so this catch is not expected to
		// run; if it did, se would stay null and the post would carry no entity.
		StringEntity se = null;
		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(se);
		// Runs the post on the shared thread-pool executor; the parsed reply comes back only
		// through onPostExecute on this same object.
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(httpPost));
	}

	/**
	 * 查询会议室预订情况
	 */
	public void query(long date, ArrayList<String> ids) {
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomQuery));
		JSONObject jo = new JSONObject();
		try {
			// When ids is null or empty the key is left out entirely rather than sent as an empty
			// array, so the body then has only datetime and datetype.
			if (ids != null && ids.size() > 0) {
				JSONArray ja =new JSONArray();
				for (String id : ids) {
					ja.put(id);
				}
				jo.put("ids", ja);
			}
			jo.put("datetime", date);
			// This overload always sends datetype as 2; the other query overloads send no
			// datetype.
			jo.put("datetype",2);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CAMLog.d("MeetingRoomMana", jo.toString());

		StringEntity se = null;
		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(se);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(httpPost));
	}

	/**
	 * 查询某段时间会议室预订情况
	 */
	public void query(String roomId, long startTime, long endTime) {
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomQuery));
		JSONObject jo = new JSONObject();
		try {
			// The single room id is wrapped in a one-element ids array, the same shape the list
			// overload sends.
			JSONArray ids =new JSONArray();
			ids.put(roomId);
			jo.put("ids", ids);
			// A bound of 0 or below leaves that key out, so query(id, 0, 0) sends only the ids
			// array.
			if (startTime > 0) {
				jo.put("fromtime", startTime);
			}
			if (endTime > 0) {
				jo.put("totime", endTime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CAMLog.d("MeetingRoomMana", jo.toString());

		StringEntity se = null;
		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(se);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(httpPost));

	}

	/**
	 * 获取会议室列表
	 */
	public void getList(String name, String group, int limit, int offset,int area,int container,ArrayList<String>facilityIds) {
		// limit and offset are always sent for paging, while name and group go in only when
		// non-empty, area and container only when positive, and facility ids only when the list
		// has entries.
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomList));
		JSONObject jo = new JSONObject();
		try {
			if (!TextUtils.isEmpty(name)) {
				jo.put("name", name);
			}
			if (!TextUtils.isEmpty(group)) {
				jo.put("groupname", group);
			}
			jo.put("limit", limit);
			jo.put("offset", offset);
			// Zero means no filter here: getList(null, null, 20, 40, 0, 5, null) sends limit 20,
			// offset 40 and container 5, and nothing else.
			if (area>0) {
				jo.put("area", area);
			}
			if (container>0) {
				jo.put("container", container);
			}
			if (facilityIds!=null&&facilityIds.size()>0) {
				JSONArray idsArray =new JSONArray();
				for (int i = 0; i < facilityIds.size(); i++) {
					idsArray.put(facilityIds.get(i));
				}
				jo.put("facilityids", idsArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("MeetingRoomList", jo.toString());

		StringEntity se = null;
		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(se);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(httpPost));
	}
	/**
	 * 获取会议室列表
	 */
	public void getListNew(String name, String group,double minArea,double maxArea,int minContainer,int maxContainer,ArrayList<String>facilityIds) {
		// Sends ranges instead of single values and no offset; limit is fixed at -1 for every
		// call.
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomList));
		JSONObject jo = new JSONObject();
		try {
			jo.put("limit", -1);
			if (!TextUtils.isEmpty(name)) {
				jo.put("name", name);
			}
			if (!TextUtils.isEmpty(group)) {
				jo.put("groupname", group);
			}
			// Each bound is added only when positive, so minArea 20 with maxArea 0 sends area 20
			// and no areato. org.json rejects an infinite double, so a positive-infinite area
			// makes put throw and the catch then skips every key after it.
			if (minArea>0) {
				jo.put("area", minArea);
			}
			if (maxArea >0) {
				jo.put("areato", maxArea);
			}
			if (minContainer>0) {
				jo.put("container", minContainer);
			}
			if (maxContainer>0) {
				jo.put("containerto", maxContainer);
			}
			if (facilityIds!=null&&facilityIds.size()>0) {
				JSONArray idsArray =new JSONArray();
				for (int i = 0; i < facilityIds.size(); i++) {
					idsArray.put(facilityIds.get(i));
				}
				jo.put("facilityids", idsArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("MeetingRoomList", jo.toString());

		StringEntity se = null;
		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(se);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(httpPost));
	}

	/** 获取所有会议室 */
	public void getAllRooms() {
		// The body holds only isqueryall set to true, with none of the filter or paging keys the
		// other list methods send.
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomList));
		JSONObject jo = new JSONObject();
		try {

			jo.put("isqueryall", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("MeetingRoomList", jo.toString());

		StringEntity se = null;
		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(se);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(httpPost));
	}

	/**
	 * 获取我的预订列表
	 */
	public void getMyBookList(int limit, int offset, long datetime, String id,
			int type) {
		// state is always sent from type, while datetime goes in only when positive and
		// meetingroom only when id is non-empty.
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomMyBooking));
		JSONObject jo = new JSONObject();
		try {
			jo.put("limit", limit);
			jo.put("offset", offset);
			if (datetime > 0) {
				jo.put("datetime", datetime);
			}
			if (!TextUtils.isEmpty(id)) {
				jo.put("meetingroom", id);
			}
			jo.put("state", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("MeetingRoomMyBooking", jo.toString());

		StringEntity se = null;
		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(se);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(httpPost));
	}

	/**
	 * 获取我的会议
	 */
	public void getMyMeet(String mettingId) {
		// Uses the same MeetingRoomMyBooking path as the list methods but sends a lone id, so the
		// reply is parsed by the same onPostExecute.
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomMyBooking));
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", mettingId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		StringEntity se = null;
		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(se);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(httpPost));
	}

	/**
	 * 获取我的预订列表
	 */
	public void getMyMeetList(int offset,int type,String topic,long fromDate,long toDate,long lastApplyFromDate,long lastApplyToDate) {
		// Page size is fixed at 20 here; every date bound is added only when positive, so 0 leaves
		// that bound out of the body.
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomMyBooking));
		JSONObject jo = new JSONObject();
		try {
			if(!TextUtils.isEmpty(topic)){
				jo.put("name", topic);
			}
			if(fromDate>0){
				jo.put("starttime", fromDate);
			}
			if(toDate>0){
				jo.put("endtime", toDate);
			}
			if(lastApplyFromDate>0){
				jo.put("applystarttime", lastApplyFromDate);
			}
			if(lastApplyToDate>0){
				jo.put("applyendtime", lastApplyToDate);
			}
			// Only the limit is fixed; the caller supplies the offset as a raw value, for example
			// 40 to ask for the third block of 20.
			jo.put("limit", 20);
			jo.put("offset", offset);
			jo.put("meetingtype", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("MeetingRoomMyBooking", jo.toString());

		StringEntity se = null;
		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(se);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(httpPost));
	}

	/**
	 * 获取我的预订列表
	 */
	public void getMyMeetList4HomeCard(int offset,int type,int limit) {
		// Same path and keys as getMyMeetList except that the caller sets limit and no name or
		// date filters are sent.
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomMyBooking));
		JSONObject jo = new JSONObject();
		try {

			jo.put("limit", limit);
			jo.put("offset", offset);
			jo.put("meetingtype", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("MeetingRoomMyBooking", jo.toString());

		StringEntity se = null;
		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(se);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(httpPost));
	}

	/**
	 * 预订
	 */
	public void bookAdd(long startTime, long endTime, String roomId,
			String remark) {
		// starttime and endtime are always sent exactly as given; this method does not compare
		// them, so an end before the start reaches the server unchanged.
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomBook));

		JSONObject jo = new JSONObject();
		try {
			jo.put("starttime", startTime);
			jo.put("endtime", endTime);
			// An empty room id or remark is left out of the body rather than sent as an empty
			// string.
			if (!TextUtils.isEmpty(roomId)) {
				jo.put("id", roomId);
			}
			if (!TextUtils.isEmpty(remark)) {
				jo.put("remark", remark);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("MeetingRoomBook", jo.toString());

		StringEntity se = null;
		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(se);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(httpPost));

	}

	/**
	 * 取消预订
	 */
	public void bookCancel(String roomId) {
		// Sends only an id key, with no all flag; the two-argument overload below uses the same
		// key and adds that flag.
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomBookCancel));
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", roomId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("MeetingRoomBookCancel", jo.toString());

		StringEntity se = null;
		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(se);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(httpPost));
	}

	/**
	 * all carries isCancelMeeting, so the same cancel path can be asked to cancel more than the
	 * single booking.
	 */
	public void bookCancel(String bookid,boolean isCancelMeeting){
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomBookCancel));
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", bookid);
			jo.put("all", isCancelMeeting);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("MeetingRoomBookCancel", jo.toString());

		StringEntity se = null;
		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(se);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(httpPost));
	}

	/** 获取会议室分组 */
	public void getGroup() {
		// The body is the empty object {}; the request is told apart only by its MeetingRoomGroup
		// path.
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomGroup));
		JSONObject jo = new JSONObject();
		CAMLog.d("MeetingRoomGroup", jo.toString());

		StringEntity se = null;
		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(se);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(httpPost));
	}

	/** 获取可预订天数 */
	public void getOpenDate() {
		// Like getGroup, posts an empty {} body, here to the MeetingRoomOpenDate path.
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.MeetingRoomOpenDate));
		JSONObject jo = new JSONObject();
		CAMLog.d("MeetingRoomOpenDate", jo.toString());

		StringEntity se = null;
		try {
			se = new StringEntity(jo.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(se);
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(httpPost));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task sends what 4 and stops before result is read, so a late reply never
		// reaches the parser.
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}

		if (Helper.check(result)) {
			// The lists are created before the try so that a JSONException part way through still
			// hands over the rooms, groups and open dates already collected.
			ArrayList<MRBookBean> list = new ArrayList<MRBookBean>();
			ArrayList<String> groupList = new ArrayList<String>();
			ArrayList<OpenDateBean> openDateList = new ArrayList<OpenDateBean>();
			boolean hasAudit = false;
			try {
				JSONArray listArray = result.optJSONArray("bookstatelist");//会议预定情况
				JSONArray meetingArray = result.optJSONArray("meetinglist");
				JSONArray auditArray = result.optJSONArray("list");
				// optBoolean gives false when hasaudit is absent, and that value is copied into
				// the bundle below.
				hasAudit = result.optBoolean("hasaudit");

				// only the first non-empty one of the three lists is parsed
				if (listArray != null && listArray.length() > 0) {
					// Booking-state rows: here members carry their staff id under key id, and the
					// convener is read from bookid and bookname.
					for (int i = 0; i < listArray.length(); i++) {
						JSONObject jo = listArray.getJSONObject(i);
						MRBookBean room = new MRBookBean();
						room.setBookid(jo.optString("id"));
						room.setTopic(jo.optString("topic"));
						room.setStartTime(jo.optLong("starttime"));
						room.setEndTime(jo.optLong("endtime"));
						room.setNotifystate(jo.optInt("notifystate"));
						room.setBookstate(jo.optInt("bookstate"));
						room.setMeetingid(jo.optString("meetingid"));
						room.convener = jo.optString("bookid");
						room.convenername = jo.optString("bookname");
						room.meetingfees =jo.optDouble("meetingfees");
						room.setLocation(jo.optString("location"));
						String name = jo.optString("presenter");
						String id = jo.optString("presenterid");
						if(!TextUtils.isEmpty(id)){
							Staff presenter = new Staff();
							presenter.setId(id);
							presenter.setName(name);
							room.presenter = presenter;
						}
						JSONArray array = jo.optJSONArray("members");
						ArrayList<MeetMember> members = new ArrayList<MeetMember>();
						ArrayList<Staff> attds = new ArrayList<Staff>();
						ArrayList<Staff> ccs = new ArrayList<Staff>();
						// The staff map is fetched once per booking and only when that booking has
						// members. Type 0 members go to attds and every other type to ccs, but
						// only when the map knows the staff id, while members keeps every entry.
						if(array!=null&&array.length()>0){
							HashMap<String, Staff> staffMap =
									CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
							for(int n = 0; n < array.length(); n++){
								JSONObject obj = array.optJSONObject(n);
								if(obj!=null){
									MeetMember member = new MeetMember();
									member.setStaff(obj.optString("id"));
									member.staffname = obj.optString("name", "");
									member.setType(obj.optInt("type"));
									member.setReplytype(obj.optInt("replytype", 0));
									// checktime is read only when replytype is 3; for any other
									// reply type it is left at the member's default.
									if(member.getReplytype()== 3)
									{
										member.setCheckTime(obj.optLong("checktime"));
									}
									if(staffMap!=null){
										if(member.getType()==0){
											Staff st = staffMap.get(member.getStaff());
											if (st!=null) {
												attds.add(st);
											}
										}else{
											Staff st = staffMap.get(member.getStaff());
											if (st!=null) {
												ccs.add(st);
											}
										}
									}
									members.add(member);
								}
							}
						}

						room.members = members;
						room.attdsChoiced = attds;
						room.ccsChoiced = ccs;
						room.membersCount = jo.optInt("memberscount");
						room.setRoomid(jo.optString("roomid"));
						room.setRoomName(jo.optString("roomname"));
						room.videomeeting = jo.optBoolean("videomeeting");
						// External guests hold only a name and phone and no staff id; entries that
						// are not JSON objects are skipped.
						JSONArray externalArray = jo
								.optJSONArray("externallist");
						if (externalArray != null
								&& externalArray.length() > 0) {
							ArrayList<Staff> externals = new ArrayList<Staff>();
							for (int j = 0; j < externalArray.length(); j++) {
								JSONObject tempJO = externalArray
										.optJSONObject(j);
								if (tempJO != null) {
									Staff st = new Staff();
									String sname = tempJO
											.optString("name");
									String sphoneString = tempJO
											.optString("phone");
									st.setName(sname);
									st.setDefaultMobile(sphoneString);
									externals.add(st);
								}
							}
							room.externallist = externals;
						}

						room.publicmeeting = jo.optBoolean("ispublic");
						JSONArray paidArray = jo.optJSONArray("paidservices");
						double feesCount = 0;
						// Each service adds price times number to feesCount, and services priced
						// at zero are marked editable. After the loop one extra row with count 0
						// is appended, carrying the total as its price: prices 50×2 and 0×3 give a
						// closing row priced 100. When the array is absent or empty, paidservices
						// is not set at all.
						if (paidArray != null && paidArray.length() > 0) {
							ArrayList<CompensatesBean> paidservices = new ArrayList<CompensatesBean>();
							for (int j = 0; j < paidArray.length(); j++) {
								JSONObject tempJO = paidArray.optJSONObject(j);
								if (tempJO != null) {
									CompensatesBean paid = new CompensatesBean();
									paid.code = tempJO.optString("code");
									paid.name = tempJO.optString("name");
									paid.price = tempJO.optDouble("price");
									paid.count = tempJO.optInt("number");
									paid.isSelect = true;
									if(Helper.isZero(paid.price)){
										paid.iseditable=true;
									}else{
										paid.iseditable=false;
									}
									feesCount += paid.price * paid.count;
									paidservices.add(paid);
								}
							}
							CompensatesBean paid = new CompensatesBean();
							paid.name = "服务设施合计";
							paid.price = feesCount;
							paid.count = 0;
							paidservices.add(paid);
							room.paidservices = paidservices;
						}
						// In this branch the audit state comes from key state and the booking
						// state from key status, the reverse of the other two branches.
						room.setAuditstate(jo.optInt("state"));
						room.setState(jo.optInt("status"));
						list.add(room);

					}
				} else if (meetingArray != null && meetingArray.length() > 0) {
					// Meeting-list rows are flat: the room name comes from key name and there are
					// no members, presenter or services to parse.
					for (int i = 0; i < meetingArray.length(); i++) {
						JSONObject jo = meetingArray.getJSONObject(i);
						MRBookBean room = new MRBookBean();
						room.setBookid(jo.optString("id"));
						room.setRoomid(jo.optString("roomid"));
						room.setRoomName(jo.optString("name"));
						room.setTopic(jo.optString("topic"));
						room.setStartTime(jo.optLong("starttime"));
						room.setEndTime(jo.optLong("endtime"));
						room.setNotifystate(jo.optInt("notifystate"));
						room.setBookstate(jo.optInt("bookstate"));
						room.setMeetingid(jo.optString("meetingid"));
						room.setGroupName(jo.optString("group"));
						room.setState(jo.optInt("state"));
						room.setOpentime(jo.optString("opendate"));
						room.setAuditstate(jo.optInt("auditstate"));
						room.setLocation(jo.optString("location"));
						list.add(room);
					}
				} else if (auditArray != null && auditArray.length() > 0) {
					// Audit-list rows carry the full meeting detail. Members here hold their staff
					// id under key staff instead of id, and the staff map is reached through the
					// cached app field.
					for (int i = 0; i < auditArray.length(); i++) {
						JSONObject jo = auditArray.getJSONObject(i);
						MRBookBean room = new MRBookBean();
						room.setBookid(jo.optString("id"));
						room.setRoomid(jo.optString("roomid"));
						room.setRoomName(jo.optString("name"));
						room.setTopic(jo.optString("topic"));
						room.setStartTime(jo.optLong("starttime"));
						room.setEndTime(jo.optLong("endtime"));
						room.setNotifystate(jo.optInt("notifystate"));
						room.setBookstate(jo.optInt("bookstate"));
						room.setMeetingid(jo.optString("meetingid"));
						room.setGroupName(jo.optString("group"));
						room.setState(jo.optInt("state"));
						room.setOpentime(jo.optString("opendate"));
						room.setAuditstate(jo.optInt("auditstate"));
						room.setLocation(jo.optString("location"));
						room.setReason(jo.optString("reason"));
						String name = jo.optString("presenter");
						String id = jo.optString("presenterid");
						if(!TextUtils.isEmpty(id)){
							Staff presenter = new Staff();
							presenter.setId(id);
							presenter.setName(name);
							room.presenter = presenter;
						}
						room.videomeeting = jo
								.optBoolean("videomeeting");
						JSONArray externalArray = jo
								.optJSONArray("externallist");
						if (externalArray != null
								&& externalArray.length() > 0) {
							ArrayList<Staff> externals = new ArrayList<Staff>();
							for (int j = 0; j < externalArray.length(); j++) {
								JSONObject tempJO = externalArray
										.optJSONObject(j);
								if (tempJO != null) {
									Staff st = new Staff();
									String sname = tempJO
											.optString("name");
									String sphoneString = tempJO
											.optString("phone");
									st.setName(sname);
									st.setDefaultMobile(sphoneString);
									externals.add(st);
								}
							}
							room.externallist = externals;
						}
						room.summaryid = jo.optString("summaryid");
						room.meetingfees = jo.optDouble("meetingfees");
						room.meetingfees =jo.optDouble("meetingfees");
						JSONArray array = jo.optJSONArray("members");
						ArrayList<MeetMember> members = new ArrayList<MeetMember>();
						ArrayList<Staff> attds = new ArrayList<Staff>();
						ArrayList<Staff> ccs = new ArrayList<Staff>();
						if(array!=null&&array.length()>0){
							HashMap<String, Staff> staffMap =
									app.getStaffMap(app.getTenant(), false);
							for(int n = 0; n < array.length(); n++){
								JSONObject obj = array.optJSONObject(n);
								if(obj!=null){
									MeetMember member = new MeetMember();
									member.setStaff(obj.optString("staff"));
									member.staffname = obj.optString("name", "");
									member.setType(obj.optInt("type"));
									member.setReplytype(obj.optInt("replytype", 0));
									if(member.getReplytype()== 3)
									{
										member.setCheckTime(obj.optLong("checktime"));
									}
									if(staffMap!=null){
										if(member.getType()== 0){
											Staff st = staffMap.get(member.getStaff());
											if (st!=null) {
												attds.add(st);
											}
										}else{
											Staff st = staffMap.get(member.getStaff());
											if (st!=null) {
												ccs.add(st);
											}
										}
									}
									members.add(member);
								}
							}
						}
						room.members = members;
						room.attdsChoiced = attds;
						room.ccsChoiced = ccs;
						room.membersCount = jo.optInt("memberscount");

						room.publicmeeting = jo.optBoolean("publicmeeting");
						JSONObject remindtypeObj = jo.optJSONObject("remindtype");
						// A missing remindtype object sets remindtype to -1, and an object without
						// mode also gives -1, so -1 covers both cases.
						if (remindtypeObj == null) {
							room.remindtype = -1;
						} else {
							room.remindtype = remindtypeObj.optInt("mode", -1);
							room.remindspaceTime = remindtypeObj.optLong("time");
							room.remindspaceMinute = remindtypeObj.optInt("space");
							JSONArray typeArray = remindtypeObj.optJSONArray("types");
							if (typeArray != null) {
								ArrayList<Integer> remindtime =
										new ArrayList<Integer>();
								for (int n = 0; n < typeArray.length(); n++) {
									remindtime.add(typeArray.optInt(n));
								}
								room.remindtime = remindtime;
							}
						}
						JSONObject repeatTypeObj = jo.optJSONObject("repeattype");
						if (repeatTypeObj != null) {
							RepeatBean repeatType = new RepeatBean();
							repeatType.mode = repeatTypeObj.optInt("type");
							repeatType.space = repeatTypeObj.optInt("spacing");
							JSONArray typeArray = repeatTypeObj.optJSONArray("times");
							if (typeArray != null) {
								ArrayList<Integer> repeatTimes =
										new ArrayList<Integer>();
								for (int n = 0; n < typeArray.length(); n++) {
									repeatTimes.add(typeArray.optInt(n));
								}
								// The times list becomes everyWeek when mode is 2 and everyMonth
								// for every other mode, so only one of the two lists is filled.
								if (repeatType.mode == 2) {
									repeatType.everyWeek = repeatTimes;
								} else {
									repeatType.everyMonth = repeatTimes;
								}
							}
							repeatType.endType = repeatTypeObj.optInt("endtype");
							repeatType.count = repeatTypeObj.optInt("number");
							repeatType.date = repeatTypeObj.optLong("date");
							room.repeattype = repeatType;
						}
						JSONArray pictureArray = jo.optJSONArray("pictures");
						if (pictureArray != null && pictureArray.length() > 0) {
							ArrayList<PicInfo> pictures = new ArrayList<PicInfo>();
							for (int j = 0; j < pictureArray.length(); j++) {
								JSONObject tempJO = pictureArray.optJSONObject(j);
								// Each picture is recorded against the booking id, with its name
								// from PhotoTransfer and its upload progress set to 100.
								String fileid = tempJO.optString("fileid");
								String staffid = tempJO.optString("staffid");
								PicInfo picInfo = new PicInfo();
								picInfo.setFileId(fileid);
								picInfo.setStaffID(staffid);
								picInfo.setRecordId(room.getBookid());
								picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(fileid));

								picInfo.setUpload_progress(100);
								pictures.add(picInfo);
							}
							room.pictures = pictures;
						}

						JSONArray filelist = jo.optJSONArray("documents");
						if (filelist != null && filelist.length() > 0) {
							ArrayList<FileBean> list1 = new ArrayList<FileBean>();
							for (int j = 0; j < filelist.length(); j++) {
								FileBean file = new FileBean();
								JSONObject tempJO = filelist.optJSONObject(j);
								file.setId(tempJO.optString("fileid"));
								file.setOssid(tempJO.optString("ossid"));
								file.setName(tempJO.optString("name"));
								file.setSize(tempJO.optLong("size"));
								file.setStaffId(tempJO.optString("staffid"));
								// The local path uses the plain file name, or the name derived
								// from ossid when that is non-empty. Status is 4 when a file
								// already exists at that path and 5 otherwise.
								String filePath = FileUtils.getMeetFilePathDir() +"/"+
										tempJO.optString("name");
								if(!StringUtil.isEmpty(file.getOssid())){
									filePath = FileUtils.getMeetFilePathDir()+ "/" +
											CustfFileUtils.getFileNameByOssid(file.getOssid(),file.getName());
								}
								if (FileUtil.fileExist(filePath)) {
									file.setStatus(4);
								}else{
									file.setStatus(5);
								}
								file.setType(4);
								file.setPath(filePath);
								file.setYun(false);
								file.setRecordId(room.getBookid());
								list1.add(file);
							}
							room.documents = list1;
						}
						JSONObject checkObj = jo.optJSONObject("check");
						// advance is the gap from the check's start time to realStartTime in whole
						// minutes, truncated: a 10:00 start with check opening at 09:45 gives
						// 900000 ms divided by 60000, that is 15.
						room.check = GetAttdsCCsUtil.getCheckByJSONObject(room.getMeetingid(), checkObj);
						if (room.check != null) {
							room.check.setAdvance((int) ((room.realStartTime - room.check.getStartCheckTime()) / (1000 * 60)));
						}
						// Same total as in the booking-state branch: a closing row with count 0
						// whose price is the sum of price times number.
						JSONArray paidservicesArray = jo.optJSONArray("paidservices");
						double feesCount = 0;
						if (paidservicesArray != null && paidservicesArray.length() > 0) {
							ArrayList<CompensatesBean> paidservices = new ArrayList<CompensatesBean>();
							for (int j = 0; j < paidservicesArray.length(); j++) {
								JSONObject tempJO = paidservicesArray.optJSONObject(j);
								if (tempJO != null) {
									CompensatesBean paid = new CompensatesBean();
									paid.code = tempJO.optString("code");
									paid.name = tempJO.optString("name");
									paid.price = tempJO.optDouble("price");
									paid.count = tempJO.optInt("number");
									paid.isSelect = true;
									if(Helper.isZero(paid.price)){
										paid.iseditable=true;
									}else{
										paid.iseditable=false;
									}
									feesCount += paid.price * paid.count;
									paidservices.add(paid);
								}
							}
							CompensatesBean paid = new CompensatesBean();
							paid.name = "服务设施合计";
							paid.price = feesCount;
							paid.count = 0;
							paidservices.add(paid);
							room.paidservices = paidservices;
						}
						room.servicefees = jo.optDouble("servicefees");
						room.time = jo.optLong("time");
						room.convener = jo.optString("convener", "");
						room.convenername = jo.optString("convenername", "");
						JSONArray auditrecordArray = jo.optJSONArray("auditrecordlist");
						if (auditrecordArray != null && auditrecordArray.length() > 0) {
							ArrayList<LeaveApproved> auditrecordlist = new ArrayList<LeaveApproved>();
							for(int j = 0;j < auditrecordArray.length();j++) {
								JSONObject ajo = auditrecordArray.optJSONObject(j);
								if(ajo!=null) {
									LeaveApproved approved = new LeaveApproved();
									approved.auditorName=ajo.optString("name");
									approved.auditorid=ajo.optString("auditorid");
									approved.auditortime=ajo.optLong("audittime");
									//去staff找到他的手机号
									HashMap<String, Staff> auditStaffMap = app.getStaffMap(app.getTenant(), false);
									Staff currentStation = auditStaffMap != null ? auditStaffMap.get(approved.auditorid) : null;
									if(currentStation!=null) {
										approved.auditorPhone=currentStation.getDefaultMobile();
									}

									approved.opinion=ajo.optString("opinion");
									approved.resultStr=ajo.optString("resultstr");
									auditrecordlist.add(approved);
								}
							}
							room.auditrecordlist = auditrecordlist;

						}
						room.setAuditstate(jo.optInt("auditstate"));
						room.content = jo.optString("content");
						room.isCancel = jo.optBoolean("iscancel");
						room.videonumber = jo.optString("videonumber");
						// This call replaces the state set earlier from key state, so the final
						// state comes from status, or 0 when status is absent.
						room.setState(jo.optInt("status"));

						list.add(room);
					}
				}

				// Group names and open dates are read whichever booking branch ran, including when
				// none did.
				JSONArray grouplistArray = result
						.optJSONArray("grouplist");
				if (grouplistArray != null && grouplistArray.length() > 0) {
					for (int i = 0; i < grouplistArray.length(); i++) {
						groupList.add(grouplistArray.optString(i));
					}
				}

				JSONArray openlistArray = result.optJSONArray("openlist");
				if (openlistArray != null && openlistArray.length() > 0) {
					for (int i = 0; i < openlistArray.length(); i++) {
						JSONObject obj = openlistArray.optJSONObject(i);
						if(obj!=null){
							OpenDateBean bean = new OpenDateBean();
							bean.id = obj.optString("id");
							bean.name = obj.optString("name");
							openDateList.add(bean);
						}
					}
				}

			} catch (JSONException e) {
				// hand over whatever was parsed before the error
			}

			// msg.obj is the booking list unless any open dates were parsed, in which case those
			// replace it, so receivers must check the element type.
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = list;
				if (openDateList.size() > 0) {
					msg.obj = openDateList;
				}
				Bundle bundle = new Bundle();
				// hasmore, id, grouplist and hasaudit are read from the top-level reply and sent
				// the same way for every request type.
				bundle.putBoolean("hasmore", result.optBoolean("hasmore"));
				bundle.putString("id", result.optString("id"));
				bundle.putStringArrayList( "grouplist", groupList);
				bundle.putBoolean("hasaudit", hasAudit);
				msg.setData(bundle);
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				// Any reply that Helper.check rejects becomes the message built by the inherited
				// createLogicErrorMsg.
				Message msg = createLogicErrorMsg(result);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Returns a new empty list every time.
	 */
	private ArrayList<MRBookBean> buildrooms() {
		ArrayList<MRBookBean> list = new ArrayList<MRBookBean>();
		return list;
	}
	private ArrayList<MRBookBean> buil1drooms() {
		ArrayList<MRBookBean> list = new ArrayList<MRBookBean>();
		return list;
	}

	/**
	 * Builds sample bookings for today: 12 of 40 minutes for room 0 and 20 of 10 minutes for room
	 * 1, logging each start and end.
	 */
	private ArrayList<MRBookBean> buildbooks() {
		ArrayList<MRBookBean> list = new ArrayList<MRBookBean>();
		// Only hour and minute are set, so the current seconds and milliseconds carry into every
		// start time.
		Calendar c1 = Calendar.getInstance();
		c1.set(Calendar.HOUR_OF_DAY, 0);
		c1.set(Calendar.MINUTE, 5);
		Calendar c2 = Calendar.getInstance();
		c2.set(Calendar.HOUR_OF_DAY, 0);
		c2.set(Calendar.MINUTE, 10);

		for (int i = 0; i < 12; i++) {
			MRBookBean book = new MRBookBean();
			book.setRoomid(String.valueOf(0));
			book.setStartTime(c1.getTimeInMillis());
			book.setEndTime(c1.getTimeInMillis() + 40 * 60 * 1000);
			list.add(book);
			CAMLog.d(
					"respone",
					DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.format(new Date(
							book.getStartTime())));
			CAMLog.d(
					"respone",
					DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.format(new Date(
							book.getEndTime())));
			// The gap grows by 5 minutes each pass: starts at 00:05, then 01:35 after adding 90,
			// then 03:10 after adding 95, with the twelfth start at 21:05.
			c1.add(Calendar.MINUTE, i * 5 + 90);
		}

		for (int i = 0; i < 20; i++) {
			MRBookBean book = new MRBookBean();
			book.setRoomid(String.valueOf(1));
			book.setStartTime(c2.getTimeInMillis());
			book.setEndTime(c2.getTimeInMillis() + 10 * 60 * 1000);
			list.add(book);
			CAMLog.d(
					"respone",
					DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.format(new Date(
							book.getStartTime())));
			CAMLog.d(
					"respone",
					DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.format(new Date(
							book.getEndTime())));
			// Room 1 starts at 00:10, then 00:35 after adding 25 and 01:05 after adding 30, with
			// the twentieth start at 22:20.
			c2.add(Calendar.MINUTE, i * 5 + 25);
		}

		return list;
	}

	/**
	 * Builds 10 sample bookings for room 1 from 12:10 lasting 20 minutes, and 10 for room 0 from
	 * 10:05 lasting 50 minutes, with numbered topics and locations.
	 */
	private ArrayList<MRBookBean> buildbooks2() {
		ArrayList<MRBookBean> list = new ArrayList<MRBookBean>();
		Calendar c1 = Calendar.getInstance();
		c1.set(Calendar.HOUR_OF_DAY, 10);
		c1.set(Calendar.MINUTE, 5);
		Calendar c2 = Calendar.getInstance();
		c2.set(Calendar.HOUR_OF_DAY, 12);
		c2.set(Calendar.MINUTE, 10);

		for (int i = 0; i < 10; i++) {
			MRBookBean book = new MRBookBean();
			book.setTopic("测试a" + i);
			book.setRoomid(String.valueOf(1));
			book.setStartTime(c2.getTimeInMillis());
			book.setEndTime(c2.getTimeInMillis() + 20 * 60 * 1000);
			book.setLocation("测试地址" + i);
			list.add(book);
			CAMLog.d(
					"respone",
					DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.format(new Date(
							book.getStartTime())));
			CAMLog.d(
					"respone",
					DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.format(new Date(
							book.getEndTime())));
			// Steps grow by one minute each pass, so starts run 12:10, 12:25, 12:41.
			c2.add(Calendar.MINUTE, i + 15);
		}
		for (int i = 0; i < 10; i++) {
			MRBookBean book = new MRBookBean();
			book.setTopic("测试q" + i);
			book.setRoomid(String.valueOf(0));
			book.setStartTime(c1.getTimeInMillis());
			book.setEndTime(c1.getTimeInMillis() + 50 * 60 * 1000);
			book.setLocation("测试地址" + i);
			list.add(book);
			CAMLog.d(
					"respone",
					DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.format(new Date(
							book.getStartTime())));
			CAMLog.d(
					"respone",
					DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.format(new Date(
							book.getEndTime())));
			// A fixed 15-minute step with 50-minute bookings makes each room 0 booking overlap the
			// next three.
			c1.add(Calendar.MINUTE, 15);
		}
		return list;
	}

	/**
	 * Builds 10 beans whose id fields hold fixed literal text and whose room names and topics are
	 * numbered 1 to 10.
	 */
	private ArrayList<MRBookBean> getTest() {
		ArrayList<MRBookBean> list = new ArrayList<MRBookBean>();
		for (int i = 0; i < 10; i++) {
			MRBookBean bean = new MRBookBean();
			bean.setBookid("jo.optString(JsonConst.ID)");
			bean.setRoomid("jo.optString(JsonConst.ROOMID)");
			bean.setRoomName("三楼第" + (i + 1) + "会议室");
			bean.setTopic("关于开展19年扶贫工作第" + (i + 1) + "次会议讨论");
			// Both times are in the past: for i 0 the booking ran from 50 s to 20 s ago, and for i
			// 9 from 500 s to 200 s ago.
			bean.setStartTime(System.currentTimeMillis() - (50000 * (i + 1)));
			bean.setEndTime(System.currentTimeMillis() - (20000 * (i + 1)));
			bean.setMeetingid("jo.optString(JsonConst.MEETINGID)");
			bean.setGroupName("jo.optString(JsonConst.GROUP)");
			bean.setReason("jo.optString(JsonConst.REASON)");
			// Even indexes get an empty summaryid and video on, while odd indexes get summaryid
			// 111100 and video off.
			bean.summaryid = i % 2 == 0 ? "" : "111100";
			bean.videomeeting = i % 2 == 0;
			list.add(bean);
		}
		return list;
	}

}
