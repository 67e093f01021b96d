/*
 * Converts server JSON records for approval and check items into the beans or key-value maps that
 * the app's audit screens read. Each public method takes one JSONObject and builds a fresh result,
 * mostly through opt* getters, so a missing key falls back to a default instead of stopping the
 * mapping. Staff ids are resolved to names or Staff objects through the tenant staff map held by
 * CAMApp, and shared list formats (next auditors, approval records, action lists, pictures,
 * project works) are handed to GetAttdsCCsUtil, ConvertJsonUtil, PatcheckUtil and JSONUtils. Error
 * handling differs from method to method: some catch everything and return a partly filled bean,
 * some catch only JSONException, and others let any exception reach the caller. The class keeps no
 * state between calls.
 */
package com.cyvonia.cam.android.phone.util.todo;

import android.text.TextUtils;

import com.cyvonia.cam.android.application.bean.ApplyBean;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.bean.Auditor;
import com.cyvonia.cam.android.application.bean.OverTimeBean;
import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.business.bean.PlaceTimeBean;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.expensemanage.bean.BaoXiaoBean;
import com.cyvonia.cam.android.meeting.bean.MeetMember;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meetingroom.bean.CompensatesBean;
import com.cyvonia.cam.android.meetingroom.bean.MRAuditBean;
import com.cyvonia.cam.android.meetingroom.bean.RepeatBean;
import com.cyvonia.cam.android.needdealt.utils.JSONUtils;
import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.nvwa.bean.NvwaTodo;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchcheck.common.PatcheckUtil;
import com.cyvonia.cam.android.patchclock.bean.CheckLoc;
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.bean.AttendanceChatBean;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.leave.model.LeaveExtraInfo;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;
import com.cyvonia.cam.android.project.bean.Postbean;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.bean.Record;
import com.cyvonia.cam.android.rulechange.bean.RuleChange;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShift;
import com.cyvonia.cam.android.schedulemanager.model.NewShift;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodoUtils {

	/**
	 * Builds an attendance record for the check screen. The required keys are read with getString
	 * or getBoolean, which throw when a key is absent; the catch at the end then returns the
	 * record with only the fields set before the failure.
	 */
	public static DataAttend4Aud getCheckin(JSONObject jobj) {
		DataAttend4Aud member = new DataAttend4Aud();
		try {
			// A missing "canaudit" counts as auditable.
			member.setCanaudit(jobj.optBoolean("canaudit", true));
			member.setAccuracy(jobj.optDouble("accuracy"));
			member.setAtdresult(jobj.getString("atdresult"));
			// The server sends "unaudited", so the flag is inverted. A missing key throws here and
			// leaves every later field at its default.
			member.setAudit(!jobj.getBoolean("unaudited"));
			member.setAudresult(jobj.getString("audresult"));
			member.setCheckTime(jobj.optLong("checktime", 0));
			member.setChecktype(jobj.optInt("checktype", -1));
			member.setDept(jobj.getString("deptname"));
			member.setDate(jobj.optLong("date"));
			member.setId(jobj.getString("attendanceid"));
			member.setName(jobj.getString("staffname"));
			JSONArray staffIdNor = jobj.optJSONArray("staffidlist");
			// Only ids found in the tenant staff map become auditors; empty or unknown ids are
			// dropped, so the list can be shorter than the array. An empty or absent array leaves
			// the auditor list unset.
			if (staffIdNor != null && staffIdNor.length() > 0) {
				ArrayList<Staff> staffitem = new ArrayList<Staff>();
				for (int k = 0; k < staffIdNor.length(); k++) {
					String id = staffIdNor.optString(k);
					if (!StringUtil.isEmpty(id)) {
						// The staff map is fetched again for each id, with the tenant from CAMApp
						// and false as the second argument.
						HashMap<String, Staff> mapstaff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
						Staff staff = mapstaff.get(id);
						if (staff != null) {
							staffitem.add(staff);
						}
					}
				}
				member.setLeaveAuditor(staffitem);
			}
			member.setUnallowed(jobj.optString("isauditmemo"));
			member.setUnallowed2(jobj.optString("isaudittoast"));
			JSONArray leaveIdNor = jobj.optJSONArray("leaveidlist");
			if (leaveIdNor != null && leaveIdNor.length() > 0) {
				ArrayList<String> leaveIds = new ArrayList<String>();
				for (int l = 0; l < leaveIdNor.length(); l++) {
					// Leave ids are copied as they are, with no empty check, unlike the staff ids
					// above.
					leaveIds.add(leaveIdNor.optString(l));
				}
				member.setLeaveIdList(leaveIds);
			}
			member.setLat(jobj.optDouble("lat", 0));
			member.setLng(jobj.optDouble("lng", 0));
			// Any value that is empty or equal to the placeholder is stored as that same
			// placeholder, so the location is never an empty string.
			String location = jobj.optString("location", "无");
			if (location != null && !"".equals(location) && !location.equals("无"))
				member.setLocation(location);
			else
				member.setLocation("无");
			String mark = jobj.optString("memo", "无");
			member.setStaffMemo(mark);
			member.setMark(jobj.optString("mark"));
			member.setStaffId(jobj.getString("staffid"));
			member.setTurnname(jobj.getString("turnname"));
			member.setFacepicid(jobj.optString("facepicid", ""));
			member.setMemoUpdate(jobj.optBoolean("ismemoupdate", false));
			member.setAuditor(jobj.optString("auditor", ""));
			// A missing "audittime" gives 0, so the formatted time is the epoch shown in the
			// device's default time zone.
			Date audtime = new Date(jobj.optLong("audittime"));
			member.setAuditStatus(getAuditStatusString(jobj.optString("audstatus")));
			// A new SimpleDateFormat is built on each call; it takes the default locale and time
			// zone, so the text depends on the device settings.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			member.setAudittime(format.format(audtime));
			JSONArray worklist = jobj.optJSONArray("worklist");
			// Each work entry yields a ProjectWork that carries only a project name, hours and
			// state. The hours are kept as text, and a missing value turns into the text "NaN".
			if (worklist != null) {
				ArrayList<ProjectWork> projWorkList = new ArrayList<ProjectWork>();
				for (int i = 0; i < worklist.length(); i++) {
					ProjectWork work = new ProjectWork();
					Project project = new Project();
					JSONObject obj = worklist.optJSONObject(i);
					project.setName(obj.optString("projectname"));
					work.setProject(project);
					work.setHours(obj.optDouble("hours") + "");
					work.setState(obj.optInt("state"));
					projWorkList.add(work);
				}
				member.setProjWorkList(projWorkList);
			}
		}
		catch (Exception e) {
		}
		return member;
	}

	/**
	 * Builds a business-trip approval item. Everything runs inside one try block, so an exception
	 * partway, such as a non-object entry in "citytimes", leaves the later fields at their
	 * defaults and logs the stack trace.
	 */
	public static Business getBusiness(JSONObject obj) {
		Business bean = new Business();
		try {
			bean.setId(obj.optString("id"));
			bean.setApplicant(obj.optString("applicant"));
			bean.setApplicantName(obj.optString("applyname"));
			bean.setStart(obj.optLong("starttime"));
			bean.setEnd(obj.optLong("finishtime"));
			bean.setCity(obj.optString("city"));
			bean.setDays(obj.optInt("days"));
			bean.setHideHour(obj.optBoolean("hiddenhours", false));
			bean.isResumework = obj.optBoolean("isresumework");
			bean.setHours(obj.optDouble("hours"));
			bean.setReason(obj.optString("reason"));
			// A missing "hasread" counts as read, so only an explicit false marks the item unread.
			boolean hasRead = obj.optBoolean("hasread", true);
			bean.setRead(hasRead);
			JSONArray jMates = obj.optJSONArray("staffs");
			if (jMates != null) {
				ArrayList<String> tempList = new ArrayList<String>();
				for (int i = 0; i < jMates.length(); i++) {
					String str = jMates.optString(i);
					// Empty strings are skipped, so travel mates and cc lists hold only non-empty
					// ids. A present but empty array still sets an empty list.
					if (!StringUtil.isEmpty(str)) {
						tempList.add(str);
					}
				}
				bean.setMates(tempList);
			}
			JSONArray jCCNames = obj.optJSONArray("ccs");
			if (jCCNames != null) {
				ArrayList<String> tempList = new ArrayList<String>();
				for (int i = 0; i < jCCNames.length(); i++) {
					String str = jCCNames.optString(i);
					if (!StringUtil.isEmpty(str)) {
						tempList.add(str);
					}
				}
				bean.setCc(tempList);
			}
			JSONArray jCities = obj.optJSONArray("citytimes");
			if (jCities != null && jCities.length() > 0) {
				for (int i = 0; i < jCities.length(); i++) {
					JSONObject json = jCities.optJSONObject(i);
					// optJSONObject gives null for an entry that is not an object; the call on it
					// then throws and ends the mapping through the catch below.
					PlaceTimeBean placetimeBean = new PlaceTimeBean(json.optString("city"), json.optLong("starttime"),
							json.optLong("finishtime"));
					// The planned city times go through the constructor; the server id, delete
					// flag and actual start and finish times are set afterwards on the public
					// fields.
					placetimeBean.id = json.optString("infoid");
					placetimeBean.isDelete = json.optBoolean("isdelete");
					placetimeBean.realStarttime = json.optLong("realstarttime");
					placetimeBean.realfinishtime = json.optLong("realfinishtime");
					bean.addPlaceTimeBeans(placetimeBean);
				}
			}
			bean.setState(obj.optInt("state"));
			bean.applystate = obj.optInt("applystate");
			bean.setReject(obj.optString("reject"));
			bean.setAuditor(obj.optString("auditor"));
			bean.setApplicant(obj.optString("applicant"));
			bean.iscanback = obj.optBoolean("iscanback");
			bean.isaddccs = obj.optBoolean("isaddccs");
			bean.isspreadtrack = obj.optBoolean("isspreadtrack");
			// The next auditors, approval history and actions use the same converters as the other
			// approval mappers, so all these screens read one shared format.
			bean.nextAuditors = GetAttdsCCsUtil.getCCList(obj.optJSONArray("nextauditors"));
			bean.approveds = ConvertJsonUtil.getApproveds(obj.optJSONArray("approved"));
			bean.actionBeans = ConvertJsonUtil.getActions(obj.optJSONArray("actionlist"));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	public static AuditListbean getApply(JSONObject obj) {
		AuditListbean bean = new AuditListbean();
		try {
			bean.setType(obj.optInt("applytype"));
			bean.setId(obj.optString("applyid"));
			bean.setState(obj.optInt("state"));
			bean.setBusinessId(obj.optString("businesstravelid"));
			bean.setStaffid(obj.optString("staffid"));
			bean.setCreatetime(obj.optLong("createtime"));
			bean.setPresentauditor(obj.optString("presentauditor"));
			boolean hasRead = obj.optBoolean("hasread", true);
			bean.setRead(hasRead);
			JSONArray jPicIds = obj.optJSONArray("picturids");
			JSONArray jarr = obj.optJSONArray("auditors");
			JSONArray jccs = obj.optJSONArray("ccs");
			ArrayList<Auditor> auditors = new ArrayList<Auditor>();
			// Each picture id is cast to String, so a non-string entry throws ClassCastException
			// and ends the mapping through the catch below.
			if (jPicIds != null && jPicIds.length() > 0) {
				ArrayList<String> picIds = new ArrayList<String>();
				for (int i = 0; i < jPicIds.length(); i++) {
					picIds.add((String) jPicIds.get(i));
				}
				bean.setPicturids(picIds);
			}
			// The auditor list is set only when the array has entries; an empty array leaves it
			// unset.
			if (jarr != null && jarr.length() > 0) {
				for (int j = 0; j < jarr.length(); j++) {
					JSONObject json = (JSONObject) jarr.get(j);
					Auditor auditor = new Auditor();
					auditor.setAuditorid(json.optString("auditorid"));
					auditor.setOrder(json.optInt("order"));
					auditor.setOpinion(json.optString("opinion"));
					auditor.setResult(json.optInt("result"));
					auditor.setAudittime(json.optLong("audittime"));
					auditors.add(auditor);
				}
				bean.setAuditors(auditors);
			}
			// Unlike the auditors, cc ids are stored even when the array is empty, and empty
			// strings are kept.
			if (jccs != null) {
				ArrayList<String> ccs = new ArrayList<String>();
				for (int i = 0; i < jccs.length(); i++) {
					ccs.add(jccs.getString(i));
				}
				bean.setCcs(ccs);
			}
			// optJSONObject gives null when "detail" is absent or not an object, and the next line
			// then throws.
			JSONObject detail = obj.optJSONObject("detail");
			ApplyBean applyBean = new ApplyBean();
			applyBean.setPurpose(detail.optString("purpose"));
			applyBean.setPaytype(detail.optString("paytype"));
			applyBean.setSum(detail.optString("sum"));
			applyBean.setPayDate(detail.optLong("date"));
			applyBean.setTheme(detail.optString("theme"));
			applyBean.setDetail(detail.optString("detail"));
			applyBean.setGoods(detail.optString("goods"));
			applyBean.setAmount(detail.optDouble("amount"));
			applyBean.setSum(detail.optString("sum"));
			applyBean.setMeasure(detail.optString("measure"));
			applyBean.setUnitprice(detail.optString("unitprice"));
			applyBean.setGoodstype(detail.optString("goodstype"));
			applyBean.setGoods(detail.optString("goods"));
			applyBean.setTheme(detail.optString("theme"));
			applyBean.setStarttime(detail.optLong("starttime"));
			applyBean.setEndtime(detail.optLong("endtime"));
			applyBean.setGoodsid(detail.optString("goodsid"));
			applyBean.setShop(detail.optString("shop"));
			applyBean.setMemo(detail.optString("memo"));
			bean.iscanback = obj.optBoolean("iscanback");
			bean.isaddccs = obj.optBoolean("isaddccs");
			bean.isspreadtrack = obj.optBoolean("isspreadtrack");
			bean.nextAuditors = GetAttdsCCsUtil.getCCList(obj.optJSONArray("nextauditors"));
			bean.approveds = ConvertJsonUtil.getApproveds(obj.optJSONArray("approved"));
			bean.actionBeans = ConvertJsonUtil.getActions(obj.optJSONArray("actionlist"));
			bean.applystate = obj.optInt("applystate");
			// The ApplyBean is attached last, after every field has been read into it.
			bean.setApplyBean(applyBean);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Builds an overtime application item; any exception is logged and the bean is returned with
	 * the fields read so far.
	 */
	public static OverTimeBean getOverTime(JSONObject obj) {
		OverTimeBean bean = new OverTimeBean();
		try {
			bean.setId(obj.optString("id"));
			// The applicant's id comes from "applicant" and is stored as the apply id, with the
			// display name read separately from "applyname".
			bean.setApplyId(obj.optString("applicant"));
			bean.setApplyName(obj.optString("applyname"));
			// A missing type is -1 instead of 0, so it can be told apart from a real type 0.
			bean.setType(obj.optInt("type", -1));
			bean.setReason(obj.optString("reason"));
			bean.setStartTime(obj.optLong("starttime"));
			bean.setEndTime(obj.optLong("finishtime"));
			bean.setCheckinTime(obj.optLong("checkintime"));
			bean.setCheckoutTime(obj.optLong("checkouttime"));
			bean.setHours(obj.optDouble("hours"));
			bean.setState(obj.optInt("state"));
			bean.setReject(obj.optString("reject"));
			bean.setAuditor(obj.optString("auditor"));
			boolean hasRead = obj.optBoolean("hasread", true);
			bean.setRead(hasRead);
			JSONArray jStaffs = obj.optJSONArray("staffs");
			JSONArray jccs = obj.optJSONArray("ccs");
			bean.hourEditenable = obj.optBoolean("houreditenable");
			bean.isaddccs = obj.optBoolean("isaddccs");
			bean.isspreadtrack = obj.optBoolean("isspreadtrack");
			bean.nextAuditors = GetAttdsCCsUtil.getCCList(obj.optJSONArray("nextauditors"));
			bean.approveds = ConvertJsonUtil.getApproveds(obj.optJSONArray("approved"));
			bean.actionBeans = ConvertJsonUtil.getActions(obj.optJSONArray("actionlist"));
			bean.applystate = obj.optInt("applystate");
			if (jStaffs != null && jStaffs.length() > 0) {
				ArrayList<String> overTimeStaffs = new ArrayList<String>();
				for (int i = 0; i < jStaffs.length(); i++) {
					// Staff ids are cast to String, so a non-string entry throws and leaves the
					// staff and cc lists unset.
					overTimeStaffs.add((String) jStaffs.get(i));
				}
				bean.setStaffs(overTimeStaffs);
			}
			if (jccs != null) {
				ArrayList<String> ccs = new ArrayList<String>();
				for (int i = 0; i < jccs.length(); i++) {
					ccs.add(jccs.getString(i));
				}
				bean.setCcs(ccs);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Builds the key-value map for a leave approval item instead of a bean, so callers read values
	 * by the string keys put here. Only JSONException is caught; it comes from the two getString
	 * calls for the title, and when it is thrown the map holds nothing past that point.
	 */
	public static Map<String, Object> getLeave(JSONObject jobj) {
		// Date.getYear counts years from 1900; that value is what Helper.getPeriodString receives
		// for the current year.
		int year = new Date(System.currentTimeMillis()).getYear();
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			// Only the presence of the key is checked here; its value is read further down.
			boolean isResumeWork = jobj.has("resumework");
			double days = jobj.optDouble("days_f");
			// A zero day count gives no day text at all, so the title shows only hours.
			String days_s = days == 0 ? "" : days + "天";// 天数
			Double hours_o = jobj.optDouble("hours_f", 0);
			// Hours are rounded half-up to one decimal, for example 1.25 becomes 1.3. A missing
			// "hours_f" counts as 0, since NaN would make the BigDecimal constructor throw.
			float hours = new BigDecimal(hours_o).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			int hours_i = (int) hours;
			String hours_s = Helper.isZero(hours - hours_i) ? String.valueOf(hours_i) : String.valueOf(hours);
			String resumestr = "";
			// Whole hours lose their decimal part, for example 2.0 gives "2" and 1.3 stays "1.3";
			// zero hours (as Helper.isZero judges) add no hour text.
			String hours_ss = Helper.isZero(hours) ? "" : hours_s + "小时";
			if (isResumeWork) {
				resumestr = "(销假)";
			}
			// Example: staff "A", leave type "X", a "resumework" key, days_f 1.5 and hours_f 2.0
			// give "A X(销假) 1.5天2小时".
			map.put("title", jobj.getString("staff") + " " + jobj.getString("leavetype") + resumestr + " " + days_s + hours_ss);
			map.put("info", Helper.getPeriodString(year,
					new Date(jobj.optLong("starttime")), new Date(jobj
							.optLong("finishtime"))));
			map.put("staffid", jobj.optString("staffid"));
			map.put("id", jobj.optString("auditid"));
			map.put("leaveid", jobj.optString("leaveid"));
			map.put("createtime", jobj.optLong("createtime"));
			JSONArray jarrCCs = jobj.optJSONArray("nextauditors");
			boolean hasAuditor = false;
			// hasAuditor is true only when a "nextauditors" array with at least one entry is
			// present, and it feeds the state calculation below.
			if (jarrCCs != null) {
				hasAuditor = jarrCCs.length() > 0;
				map.put("nextauditors", GetAttdsCCsUtil.getCCList(jarrCCs));
			}
			JSONArray jarrApproveds = jobj.optJSONArray("approved");
			if (jarrApproveds != null) {
				map.put("approved", ConvertJsonUtil.getApproveds(jarrApproveds));
			}
			boolean canaudit = jobj.optBoolean("canaudit", true);
			// The display state combines the audit state, the record state, whether a next auditor
			// exists and the canaudit flag, which defaults to true.
			map.put("state", ConvertJsonUtil.getState(jobj.optInt("auditstate"), jobj.optInt("state"), hasAuditor, canaudit));
			// This prefixed text is replaced further down by the plain reason under the same key.
			map.put("reason", "请假事由：" + jobj.optString("reason", "未填写请假事由"));
			map.put("timeexception", jobj.optString("timeexception", ""));
			map.put("picinfos", getPicList(jobj.optJSONArray("picinfos"), jobj.optString("staffid")));
			map.put("leavetype", jobj.optString("leavetype"));
			map.put("outavailabledaysexception", jobj.optString("outavailabledaysexception"));
			map.put("staff", jobj.optString("staff"));
			map.put("seconddept", jobj.optString("seconddept"));
			map.put("policy", jobj.optString("policy"));
			// A missing start or finish time is stored as -1 instead of 0.
			map.put("starttime", jobj.optLong("starttime", -1));
			map.put("finishtime", jobj.optLong("finishtime", -1));
			map.put("reject", jobj.optString("reject"));
			map.put("auditor", jobj.optString("auditor"));
			map.put("applicant", jobj.optString("applicant"));
			map.put("applicantname", jobj.optString("applicantname"));
			map.put("days", days);
			map.put("hours_f", hours);
			map.put("audit_state", ConvertJsonUtil.getStateInt(jobj.optInt("auditstate"), jobj.optInt("state")));
			map.put("ccs", GetAttdsCCsUtil.getCCList(jobj.optJSONArray("ccs")));
			// Putting "reason" again replaces the prefixed value, so the map ends up holding the
			// plain reason or the default text.
			map.put("reason", jobj.optString("reason", "未填写请假事由"));
			map.put("is_resume_work", isResumeWork);
			map.put("canaudit", canaudit);
			if (isResumeWork) {
				// The key was only checked for presence, so a non-object value gives null here.
				// An empty object is used then, so the old values fall back to their defaults.
				JSONObject jresumeWork = jobj.optJSONObject("resumework");
				if (jresumeWork == null) {
					jresumeWork = new JSONObject();
				}
				map.put("old_finishtime", jresumeWork.optLong("finishtime", -1));
				map.put("old_total_day", jresumeWork.optInt("days", 0));
				map.put("old_total_hour", jresumeWork.optDouble("hours", 0));
				map.put("old_reason", jresumeWork.optString("reason", ""));
				map.put("old_routedays", jresumeWork.optDouble("routedays", 0));
				map.put("old_routehours", jresumeWork.optDouble("routehours", 0));
			}
			map.put("actionlist", ConvertJsonUtil.getActions(jobj.optJSONArray("actionlist")));
			map.put("isspreadtrack", jobj.optBoolean("isspreadtrack"));
			map.put("isaddccs", jobj.optBoolean("isaddccs"));
			map.put("iscanback", jobj.optBoolean("iscanback"));
			map.put("houreditenable", jobj.optBoolean("houreditenable"));
			map.put("routedays", jobj.optDouble("routedays", 0));
			map.put("routehours", jobj.optDouble("routehours", 0));
			map.put("replaceman", jobj.optString("replaceman"));
			map.put("subtype", jobj.optString("subtype"));
			map.put("birthdate", jobj.optLong("birthdate"));
			map.put("hasResumeWork", jobj.optBoolean("hasResumeWork"));
			// Non-object entries in "extralist" are skipped, and the list is always put, empty
			// when the array is absent.
			ArrayList<LeaveExtraInfo> list = new ArrayList<>();
			JSONArray extralist = jobj.optJSONArray("extralist");
			if (extralist != null) {
				for (int i = 0; i < extralist.length(); i++) {
					JSONObject extra = extralist.optJSONObject(i);
					if (extra != null) {
						LeaveExtraInfo info = new LeaveExtraInfo();
						info.title = extra.optString("title");
						info.value = extra.optString("value");
						list.add(info);
					}
				}
			}
			map.put("extralist", list);
			map.put("actualstarttime", jobj.optLong("actualstarttime"));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Builds a check-correction item; any exception is logged and the bean is returned with what
	 * was read so far.
	 */
	public static Patcheck getPatcheck(JSONObject obj) {
		Patcheck bean = new Patcheck();
		try {
			bean.setId(obj.optString("id"));
			// The applicant field takes the display name from "applyname", not an id.
			bean.setApplicant(obj.optString("applyname"));
			bean.setDate(obj.optLong("date"));
			bean.setExc(obj.optString("result"));
			bean.setState(obj.optInt("state"));
			bean.setApply(obj.optString("applyresult"));
			bean.setWhy(obj.optString("applyreason"));
			bean.setResult(obj.optString("auditresult"));
			bean.setAuditor(obj.optString("auditor"));
			bean.setReason(obj.optString("reject"));
			bean.setAttendId(obj.optString("attendanceid"));
			JSONArray jimgArray = obj.optJSONArray("images");
			// Pictures are converted only when the array has entries, so an empty array leaves the
			// list unset.
			if (jimgArray != null && jimgArray.length() > 0) {
				bean.setPicList(PatcheckUtil.getPicinfoListByArray(jimgArray));
			}
			JSONArray jccs = obj.optJSONArray("ccs");
			if (jccs != null) {
				ArrayList<String> ccs = new ArrayList<String>();
				for (int i = 0; i < jccs.length(); i++) {
					String str = jccs.optString(i);
					if (!StringUtil.isEmpty(str)) {
						ccs.add(str);
					}
				}
				bean.setCc(ccs);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Builds a missed-clock item whose check location comes from the top-level "location", "lat"
	 * and "lng" keys; missing coordinates become NaN.
	 */
	public static PatchClock getPatchClock(JSONObject obj) {
		PatchClock bean = new PatchClock();
		try {
			bean.setId(obj.optString("id"));
			bean.setApplicant(obj.optString("applyname"));
			bean.setState(obj.optInt("state"));
			bean.setWhy(obj.optString("applyreason"));
			bean.setAuditor(obj.optString("auditor"));
			bean.setReason(obj.optString("reject"));
			CheckLoc checkLoc = new CheckLoc();
			checkLoc.setAddress(obj.optString("location"));
			checkLoc.setLat(obj.optDouble("lat"));
			checkLoc.setLng(obj.optDouble("lng"));
			bean.setCheckLoc(checkLoc);
			bean.setCheckDate(obj.optLong("patchchecktime"));
			bean.setCheckType(obj.optInt("patchchecktype"));
			JSONArray jccs = obj.optJSONArray("ccs");
			if (jccs != null) {
				ArrayList<String> ccs = new ArrayList<String>();
				for (int i = 0; i < jccs.length(); i++) {
					String str = jccs.optString(i);
					if (!StringUtil.isEmpty(str)) {
						ccs.add(str);
					}
				}
				bean.setCc(ccs);
			}
			JSONArray jmission = obj.optJSONArray("missionlist");
			// Each mission entry must be an object; a non-object entry gives null and the
			// resulting exception ends the mapping through the catch.
			if (jmission != null && jmission.length() > 0) {
				ArrayList<MissionWork> missions = new ArrayList<>();
				for (int i = 0; i < jmission.length(); i++) {
					JSONObject obj_mission = jmission.optJSONObject(i);
					MissionWork mission = new MissionWork();
					mission.name = obj_mission.optString("name");
					mission.id = obj_mission.optString("missionid");
					// Mission hours come from "taketime".
					mission.hour = obj_mission.optDouble("taketime");
					mission.projectName = obj_mission.optString("projectname");
					mission.state = obj_mission.optInt("state");
					missions.add(mission);
				}
				bean.misionList = missions;
			}
			JSONArray jworks = obj.optJSONArray("works");
			// The work list is converted by JSONUtils.getProject, and only when the "works" array
			// is present.
			if (jworks != null) {
				bean.workList = JSONUtils.getProject(jworks);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Builds a face collection item. A null input returns a bean that has all default fields and
	 * no status.
	 */
	public static CollectFace getFace(JSONObject obj) {
		CollectFace bean = new CollectFace();
		try {
			if (obj != null) {
				bean.setFaceId(obj.optString("faceid"));
				bean.setFileId(obj.optString("fileid"));
				bean.setStaName(obj.optString("staffname"));
				bean.setDepName(obj.optString("deptname"));
				// Status 2 is set only when a JSON object was given.
				bean.setStatus(2);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Builds a project work item. There is no try block, so a null object or a non-object entry in
	 * "records" throws to the caller.
	 */
	public static ProjectWork getProject(JSONObject obj) {
		ProjectWork bean = new ProjectWork();
		bean.setId(obj.optString("id"));
		bean.setState(obj.optInt("state"));
		String hoursStr = obj.optDouble("hours") + "";
		String hoursIntStr = obj.optInt("hours") + ".0";
		bean.setContentId(obj.optString("contentid"));
		bean.setContent(obj.optString("content"));
		// onsite is set only when the key holds a non-null value, so otherwise the bean keeps its
		// own default.
		if (obj.has("onsite") && !obj.isNull("onsite")) {
			bean.setOnsite(obj.optBoolean("onsite"));
		}
		// Hours are kept as text; optString turns a number into its string form and gives "0" when
		// the key is missing.
		bean.setHours(obj.optString("hours", "0"));
		bean.setRealHours(obj.optString("realhours", "0"));
		bean.setRemark(obj.optString("remark"));
		bean.setWorkTime(obj.optLong("worktime"));
		bean.setReject(obj.optString("reject"));
		bean.setStaffName(obj.optString("staffname"));
		bean.setStaffId(obj.optString("staffid"));
		bean.setExceedTime(obj.optBoolean("isexceedtime", false));
		bean.setCanAudit(obj.optBoolean("canaudit", false));
		bean.setInvalidReason(obj.optString("invalidreason"));
		bean.missionTitle = obj.optString("title");
		bean.missionProgress = obj.optInt("progress");
		Project project = new Project();
		project.setId(obj.optString("projectid"));
		project.setName(obj.optString("projectname"));
		project.setCode(obj.optString("projectcode"));
		project.isConfidential = obj.optBoolean("isconfidential", false);
		bean.setProject(project);
		JSONArray recordArr = obj.optJSONArray("records");
		// Each record becomes a check record with a ChatLocation. The radius is narrowed to float,
		// and missing numbers become NaN.
		if (recordArr != null && recordArr.length() > 0) {
			ArrayList<Record> records = new ArrayList<Record>();
			for (int i = 0; i < recordArr.length(); i++) {
				JSONObject recordObj = recordArr.optJSONObject(i);
				Record record = new Record();
				ChatLocation location = new ChatLocation(recordObj.optDouble("lat"), recordObj.optDouble("lng"),
						(float) recordObj.optDouble("radius"), recordObj.optString("address"));
				record.setLocation(location);
				record.setCheckTime(recordObj.optLong("checktime"));
				record.setCheckType(recordObj.optInt("checktype"));
				record.setRemark(recordObj.optString("remark"));
				records.add(record);
			}
			bean.setRecordList(records);
		}
		return bean;
	}

	/**
	 * Builds a shift-change item without an outer try block, so a null object or a non-object
	 * entry in "changelist" throws to the caller.
	 */
	public static ChangeShift getChangeShift(JSONObject obj) {
		ChangeShift bean = new ChangeShift();
		String id = obj.optString("id");
		int type = obj.optInt("type");
		int state = obj.optInt("state");
		String reason = obj.optString("reason");
		JSONArray jccs = null;
		// ccs is read only when the key exists and holds an array; otherwise the cc list stays
		// empty.
		if (obj.has("ccs")) {
			jccs = obj.optJSONArray("ccs");
		}
		ArrayList<String> ccs = new ArrayList<String>();
		if (jccs != null && jccs.length() > 0) {
			int size = jccs.length();
			for (int i = 0; i < size; i++) {
				// Each cc is read in its own try block, so one failing entry is logged and skipped
				// while the rest are kept.
				try {
					ccs.add(jccs.getString(i));
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		bean.applyStaff = obj.optString("staffid");
		bean.nextAuditors = GetAttdsCCsUtil.getCCList(obj.optJSONArray("nextauditors"));
		bean.approveds = ConvertJsonUtil.getApproveds(obj.optJSONArray("approved"));
		bean.actionBeans = ConvertJsonUtil.getActions(obj.optJSONArray("actionlist"));
		JSONArray jNewShifts = obj.optJSONArray("changelist");
		// Each change entry becomes a pair: the outer NewShift holds the original date, shift and
		// staff, and its replaceShit field holds the changed side.
		if (jNewShifts != null && jNewShifts.length() > 0) {
			ArrayList<NewShift> newShifts = new ArrayList<NewShift>();
			for (int i = 0; i < jNewShifts.length(); i++) {
				NewShift shift1 = new NewShift();
				JSONObject jobj1 = jNewShifts.optJSONObject(i);
				shift1.date = jobj1.optLong("originaldate");
				shift1.name = jobj1.optString("originalshift");
				shift1.staffId = jobj1.optString("originalstaff");
				// Only the original side gets a state; the changed side leaves it unset.
				shift1.state = jobj1.optString("state");
				NewShift shift2 = new NewShift();
				shift2.date = jobj1.optLong("changedate");
				shift2.name = jobj1.optString("changeshift");
				shift2.staffId = jobj1.optString("changestaff");
				shift1.replaceShit = shift2;
				newShifts.add(shift1);
			}
			bean.shiftList = newShifts;
		}
		bean.setId(id);
		bean.setType(type);
		bean.setReason(reason);
		// The cc list is set only when at least one id was read, so an empty or missing array
		// leaves the bean's own default.
		if (ccs.size() > 0) {
			bean.setCc(ccs);
		}
		bean.setState(state);
		return bean;
	}

	/**
	 * Builds a map for a location approval item. A missing title or id throws from getString and
	 * is caught, so the map can hold only the keys put before it.
	 */
	public static Map<String, Object> getLocation(JSONObject jobj) {

		new ArrayList<>();
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map.put("locationtitle", jobj.getString("locationtitle"));
			map.put("locationid", jobj.getString("locationid"));
			// A missing state is stored as 3.
			map.put("state", jobj.optInt("state", 3));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Maps a project fill-check item. A post object with no "staffs" array gets an empty list.
	 */
	public static ProjectFillCheckBean getProjectFillCheck(JSONObject obj) {
		ProjectFillCheckBean bean = new ProjectFillCheckBean();
		bean.setId(obj.optString("id"));
		bean.setState(obj.optInt("state"));
		bean.setApplicant(obj.optString("applicant"));
		bean.setDate(obj.optLong("date"));
		bean.setProject(obj.optString("project"));
		bean.setProjectName(obj.optString("projectname"));
		bean.projectCode = obj.optString("projectcode");
		bean.isConfidential = obj.optBoolean("isconfidential", false);
		bean.setType(obj.optInt("type"));
		bean.setCause(obj.optString("applyreason"));
		bean.setReason(obj.optString("reason"));
		// The post list is set only when "postlist" is an array; each entry must be an object,
		// because there is no try block and a null entry throws to the caller.
		JSONArray jpostlist = obj.optJSONArray("postlist");
		if (jpostlist != null) {
			ArrayList<Postbean> postlist = new ArrayList<Postbean>();
			for (int i = 0; i < jpostlist.length(); i++) {
				Postbean postbean = new Postbean();
				JSONObject jobj = jpostlist.optJSONObject(i);
				postbean.setId(jobj.optString("id"));
				postbean.setName(jobj.optString("name"));
				postbean.setStartTime(jobj.optLong("starttime"));
				postbean.setFinishTime(jobj.optLong("finishtime"));
				postbean.setHours(jobj.optDouble("hours"));
				JSONArray jstaffs = jobj.optJSONArray("staffs");
				ArrayList<String> staffs = new ArrayList<String>();
				for (int j = 0; jstaffs != null && j < jstaffs.length(); j++) {
					// Each staff entry is cast to String, so a non-string value throws
					// ClassCastException to the caller, while a null slot adds null to the list.
					staffs.add((String) jstaffs.opt(j));
				}
				postbean.setStaffs(staffs);
				postlist.add(postbean);
			}
			bean.setPostList(postlist);
		}
		return bean;
	}

	/**
	 * Builds a project check item with opt* getters only, so absent keys give empty strings, false
	 * or 0, and nothing is thrown for a non-null object.
	 */
	public static ProjectCheckbean getProjectCheck(JSONObject obj) {
		ProjectCheckbean bean = new ProjectCheckbean();
		bean.setId(obj.optString("id"));
		bean.setPostName(obj.optString("postname"));
		bean.setProjId(obj.optString("projectid"));
		bean.setProjName(obj.optString("projectname"));
		bean.projCode = obj.optString("projectcode");
		bean.isConfidential = obj.optBoolean("isconfidential", false);
		// The work count stays text and defaults to "0".
		bean.setWorkCount(obj.optString("workcount", "0"));
		bean.setState(obj.optInt("state", 0));
		bean.setStaffId(obj.optString("staffid"));
		bean.setStaffName(obj.optString("staffname"));
		bean.setReason(obj.optString("reason"));
		return bean;
	}

	/**
	 * Builds an overtime check item; the type is read as text, and the applied and real hours are
	 * text that defaults to "0".
	 */
	public static OvertimeCheckBean getOvertimeCheck(JSONObject obj) {
		OvertimeCheckBean bean = new OvertimeCheckBean();
		bean.setId(obj.optString("id"));
		bean.setStaffId(obj.optString("staffid"));
		bean.setStaffName(obj.optString("staffname"));
		bean.setProposerName(obj.optString("proposername"));
		bean.setState(obj.optInt("state"));
		bean.setType(obj.optString("type"));
		bean.setStarTime(obj.optLong("starttime"));
		bean.setFinishTime(obj.optLong("finishtime"));
		bean.setApplyHour(obj.optString("applyhour", "0"));
		bean.setRealHour(obj.optString("realhour", "0"));
		bean.setCheckInTime(obj.optLong("checkintime"));
		bean.setCheckOutTime(obj.optLong("checkouttime"));
		bean.setResult(obj.optString("result"));
		bean.setReason(obj.optString("reason"));
		return bean;
	}

	/**
	 * Builds a map with the same three keys and the same state default of 3 as getLocation, with
	 * the same partial-map result when getString throws.
	 */
	public static Map<String, Object> getStaffManage(JSONObject jobj) {
		new ArrayList<>();
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map.put("locationtitle", jobj.getString("locationtitle"));
			map.put("locationid", jobj.getString("locationid"));
			map.put("state", jobj.optInt("state", 3));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Builds a phone number change item, with the old and new numbers in separate fields; any
	 * exception is logged and the bean is returned as read so far.
	 */
	public static PhoneNO getPhoneAudit(JSONObject obj) {
		PhoneNO bean = new PhoneNO();
		try {
			bean.setId(obj.optString("id"));
			bean.setStatus(obj.optInt("state"));
			bean.setStaffId(obj.optString("staffid"));
			bean.setStaffName(obj.optString("staffname"));
			bean.setDeptName(obj.optString("dept"));
			bean.setOld(obj.optString("oldphone"));
			bean.setYoung(obj.optString("newphone"));
			bean.setTime(obj.optLong("applytime"));
			bean.setAuditor(obj.optString("auditor"));
			bean.setReason(obj.optString("reason"));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Builds a customer approval item. The applicant's name is not in the JSON; it is looked up by
	 * staff id in the tenant staff map and stays unset when that id is not found.
	 */
	public static CustomerBean getCustomerAudit(JSONObject obj) {
		CustomerBean bean = new CustomerBean();
		try {
			bean.setAuditId(obj.optString("auditid"));
			bean.setName(obj.optString("name"));
			bean.setCustomerid(obj.optString("id"));
			bean.setState(obj.optInt("state"));
			bean.setType(obj.optInt("type"));
			bean.setAddress(obj.optString("address"));
			bean.setStaffid(obj.optString("staffid"));
			bean.setReason(obj.optString("reason"));
			bean.setApplyType(obj.optInt("audittype"));
			bean.setAuditState(obj.optInt("auditstate"));
			Staff staff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false).get(bean.getStaffid());
			if (staff != null) {
				bean.setStaffName(staff.getName());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Builds a meeting room booking item, with members, reminders, repeat rules, files and paid
	 * services. There is no try block, so malformed nested entries throw to the caller, except
	 * where a null entry is skipped below.
	 */
	public static MRAuditBean getMrAuditBean(JSONObject object) {
		MRAuditBean bean = new MRAuditBean();
		bean.setAuditid(object.optString("auditid"));
		bean.roomid = object.optString("roomid");
		bean.setName(object.optString("room"));
		bean.setGroup(object.optString("group"));
		bean.setTitle(object.optString("title"));
		bean.setStartTime(object.optLong("starttime"));
		bean.setEndTime(object.optLong("endtime"));
		bean.setRemark(object.optString("remark"));
		// The staff id comes from "id", and the booker's name is looked up from it in the tenant
		// staff map.
		bean.setStaffid(object.optString("id"));
		Staff staff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false).get(bean.getStaffid());
		if (staff != null) {
			bean.setStaffName(staff.getName());
		}
		bean.setReason(object.optString("reason"));
		bean.setState(object.optInt("state"));
		bean.code = object.optString("code");
		// "room" holds the room name, while "name" holds the applicant's name.
		bean.applyName = object.optString("name");
		bean.dept = object.optString("dept");
		bean.time = object.optLong("time");
		bean.place = object.optString("place");
		bean.meetingfees = object.optDouble("meetingfees");
		bean.content = object.optString("content");
		JSONArray jmembers = object.optJSONArray("members");
		ArrayList<MeetMember> members = new ArrayList<MeetMember>();
		ArrayList<Staff> attdStaffs = new ArrayList<Staff>();
		ArrayList<Staff> ccStaffs = new ArrayList<Staff>();
		// Every non-null member entry goes into members. Type 0 members found in the staff map
		// also go to the attendee list and members of any other type to the cc list; ids that are
		// not found are left out of both lists.
		if (jmembers != null && jmembers.length() > 0) {
			HashMap<String, Staff> mapStaffs = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
			for (int i = 0; i < jmembers.length(); i++) {
				JSONObject jobj = jmembers.optJSONObject(i);
				if (jobj != null) {
					MeetMember member = new MeetMember();
					member.setStaff(jobj.optString("staff"));
					member.setType(jobj.optInt("type"));
					// When the staff map is null, members are still recorded, but the attendee and
					// cc lists stay empty.
					if (mapStaffs != null) {
						if (member.getType() == 0) {
							Staff staff1 = mapStaffs.get(member.getStaff());
							if (staff1 != null) {
								attdStaffs.add(staff1);
							}
						}
						else {
							Staff staff1 = mapStaffs.get(member.getStaff());
							if (staff1 != null) {
								ccStaffs.add(staff1);
							}
						}
					}
					members.add(member);
				}
			}
		}
		bean.members = members;
		bean.attdsChoiced = attdStaffs;
		bean.ccsChoiced = ccStaffs;
		bean.membersCount = object.optInt("memberscount");
		String presenterName = object.optString("presenter");
		String presenterId = object.optString("presenterid");
		// A presenter is built only when the presenter id is non-empty; the name alone is not
		// enough.
		if (!TextUtils.isEmpty(presenterId)) {
			Staff staff2 = new Staff();
			staff2.setId(presenterId);
			staff2.setName(presenterName);
			bean.presenter = staff2;
		}
		bean.videomeeting = object.optBoolean("videomeeting");
		JSONArray jarrayw = object.optJSONArray("externallist");
		// External attendees become Staff objects that carry only a name and a mobile number, with
		// no id.
		if (jarrayw != null && jarrayw.length() > 0) {
			ArrayList<Staff> externalusers = new ArrayList<Staff>();
			for (int i = 0; i < jarrayw.length(); i++) {
				JSONObject jobj = jarrayw.optJSONObject(i);
				if (jobj != null) {
					Staff staff2 = new Staff();
					staff2.setName(jobj.optString("name"));
					staff2.setDefaultMobile(jobj.optString("phone"));
					externalusers.add(staff2);
				}
			}
			bean.externallist = externalusers;
		}
		bean.publicmeeting = object.optBoolean("publicmeeting");
		// Without a "remindtype" object the mode is -1, and the reminder time, interval and time
		// list stay unset.
		JSONObject jremindtype = object.optJSONObject("remindtype");
		if (jremindtype != null) {
			bean.remindtype = jremindtype.optInt("mode", -1);
			bean.remindspaceTime = jremindtype.optLong("time");
			bean.remindspaceMinute = jremindtype.optInt("space");
			JSONArray jtimes = jremindtype.optJSONArray("types");
			if (jtimes != null) {
				ArrayList<Integer> list = new ArrayList<Integer>();
				for (int i = 0; i < jtimes.length(); i++) {
					list.add(jtimes.optInt(i));
				}
				bean.remindtime = list;
			}
		}
		else {
			bean.remindtype = -1;
		}
		JSONObject jrepeattype = object.optJSONObject("repeattype");
		if (jrepeattype != null) {
			RepeatBean repeatBean = new RepeatBean();
			repeatBean.mode = jrepeattype.optInt("type");
			repeatBean.space = jrepeattype.optInt("spacing");
			JSONArray jTimes = jrepeattype.optJSONArray("times");
			if (jTimes != null) {
				ArrayList<Integer> list = new ArrayList<Integer>();
				for (int i = 0; i < jTimes.length(); i++) {
					list.add(jTimes.optInt(i));
				}
				// The repeat "times" list goes to everyWeek when the mode is 2 and to everyMonth
				// for any other mode, so only one of them is filled.
				if (repeatBean.mode == 2) {
					repeatBean.everyWeek = list;
				}
				else {
					repeatBean.everyMonth = list;
				}
			}
			repeatBean.endType = jrepeattype.optInt("endtype");
			repeatBean.count = jrepeattype.optInt("number");
			repeatBean.date = jrepeattype.optLong("date");
			bean.repeattype = repeatBean;
		}
		JSONArray jimages = object.optJSONArray("pictures");
		if (jimages != null && jimages.length() > 0) {
			// Pictures are tied to this audit id and get upload progress 100, and their names come
			// from PhotoTransfer.getCamSuffixPicName. A non-object entry gives null and throws.
			ArrayList<PicInfo> pictures = new ArrayList<PicInfo>();
			for (int j = 0; j < jimages.length(); j++) {
				JSONObject jobj_pics = jimages.optJSONObject(j);
				String fileid = jobj_pics.optString("fileid");
				String staffid = jobj_pics.optString("staffid");
				PicInfo pic = new PicInfo();
				pic.setFileId(fileid);
				pic.setStaffID(staffid);
				pic.setRecordId(bean.getAuditid());
				pic.setPicName(PhotoTransfer.getCamSuffixPicName(fileid));
				pic.setUpload_progress(100);
				pictures.add(pic);
			}
			bean.pictures = pictures;
		}
		JSONArray jfiles = object.optJSONArray("documents");
		if (jfiles != null && jfiles.length() > 0) {
			ArrayList<FileBean> FileBeans = new ArrayList<FileBean>();
			for (int j = 0; j < jfiles.length(); j++) {
				FileBean fileBean = new FileBean();
				JSONObject jobj_doc = jfiles.optJSONObject(j);
				fileBean.setId(jobj_doc.optString("fileid"));
				fileBean.setOssid(jobj_doc.optString("ossid"));
				fileBean.setName(jobj_doc.optString("name"));
				fileBean.setSize(jobj_doc.optLong("size"));
				fileBean.setStaffId(jobj_doc.optString("staffid"));
				// Each document maps to a local path in the meeting file directory, named with
				// only the last part of the given file name.
				String path = FileUtils.getMeetFilePathDir() + "/" + getLocalFileName(jobj_doc.optString("name"));
				// Status 4 marks a file already on the device and 5 one not yet there, decided by
				// whether that path exists when the item is mapped.
				if (FileUtil.fileExist(path)) {
					fileBean.setStatus(4);
				}
				else {
					fileBean.setStatus(5);
				}
				fileBean.setType(4);
				fileBean.setPath(path);
				fileBean.setYun(false);
				fileBean.setRecordId(bean.getAuditid());
				FileBeans.add(fileBean);
			}
			bean.documents = FileBeans;
		}
		// The check details are built from the "check" object with the audit id as their record
		// id.
		bean.check = GetAttdsCCsUtil.getCheckByJSONObject(bean.getAuditid(), object.optJSONObject("check"));
		JSONArray jpaidservices = object.optJSONArray("paidservices");
		if (jpaidservices != null && jpaidservices.length() > 0) {
			ArrayList<CompensatesBean> serviceList = new ArrayList<CompensatesBean>();
			// fees adds up price times count over every service entry and becomes the price of a
			// total row at the end.
			double fees = 0.0; // 合计
			for (int f = 0; f < jpaidservices.length(); f++) {
				JSONObject json_paidservices = jpaidservices.optJSONObject(f);
				if (json_paidservices != null) {
					CompensatesBean serviceBean = new CompensatesBean();
					serviceBean.code = json_paidservices.optString("code");
					serviceBean.name = json_paidservices.optString("name");
					serviceBean.price = json_paidservices.optDouble("price");
					serviceBean.count = json_paidservices.optInt("number");
					serviceBean.isSelect = true;
					// A service with zero price (as Helper.isZero judges) is marked editable, and
					// all others are fixed.
					if (Helper.isZero(serviceBean.price)) {
						serviceBean.iseditable = true;
					}
					else {
						serviceBean.iseditable = false;
					}
					// Example: a service with price 10 and count 3 plus one with price 0 and count
					// 2 give fees 30.0.
					fees += ((double) serviceBean.price * (double) serviceBean.count);
					serviceList.add(serviceBean);
				}
			}
			// A total row with count 0 is appended after the services, so the last entry of
			// paidservices is always the sum and not a real service.
			CompensatesBean cBean = new CompensatesBean();
			cBean.name = "服务设施合计";
			cBean.price = fees;
			cBean.count = 0;
			serviceList.add(cBean);
			bean.paidservices = serviceList;
		}
		bean.servicefees = object.optDouble("servicefees");
		JSONArray auditrecordlist = object.optJSONArray("auditrecordlist");
		// Audit records are mapped field by field here instead of through ConvertJsonUtil; null
		// entries are skipped, and an empty array leaves the list unset.
		if (auditrecordlist != null && auditrecordlist.length() > 0) {
			ArrayList<LeaveApproved> listsLeaveApproved = new ArrayList<>();
			for (int i = 0; i < auditrecordlist.length(); i++) {
				JSONObject jaudit = auditrecordlist.optJSONObject(i);
				if (jaudit != null) {
					LeaveApproved approved = new LeaveApproved();
					approved.auditorid = jaudit.optString("auditorid");
					approved.auditorName = jaudit.optString("name");
					approved.auditortime = jaudit.optLong("audittime");
					approved.opinion = jaudit.optString("opinion");
					approved.resultStr = jaudit.optString("resultstr");
					approved.tag = jaudit.optString("tag");
					listsLeaveApproved.add(approved);
				}
			}
			bean.auditrecordlist = listsLeaveApproved;
		}
		bean.bookid = object.optString("bookid");
		return bean;
	}

	/**
	 * Keeps only the last part of a name through File.getName, for example "a/b/c.pdf" gives
	 * "c.pdf". Null, "." and ".." give an empty string, so the joined path stays directly inside
	 * the meeting directory.
	 */
	private static String getLocalFileName(String name) {
		if (name == null) {
			return "";
		}
		String fileName = new File(name).getName();
		if (".".equals(fileName) || "..".equals(fileName)) {
			return "";
		}
		return fileName;
	}

	/**
	 * Builds picture infos and gives every one the same staff id. A JSONException from one entry
	 * is logged and that entry skipped, but a non-object entry throws ClassCastException, which is
	 * not caught here.
	 */
	private static ArrayList<PicInfo> getPicList(JSONArray jarr, String staffId) {
		ArrayList<PicInfo> piclist = new ArrayList<PicInfo>();
		if (jarr != null) {
			for (int i = 0; i < jarr.length(); i++) {
				try {
					PicInfo picinfo = new PicInfo();
					picinfo.setUploadTime(((JSONObject) jarr.get(i)).optLong("uploadtime"));
					picinfo.setPicName(((JSONObject) jarr.get(i)).optString("picname"));
					picinfo.setFileId(((JSONObject) jarr.get(i)).optString("fileid"));
					picinfo.setStaffID(staffId);
					piclist.add(picinfo);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return piclist;
	}

	/**
	 * Swaps exactly two status labels for their replacement wording and returns any other
	 * non-empty value as it is; a value that StringUtil.isEmpty accepts gives an empty string.
	 */
	public static String getAuditStatusString(String audstatus) {
		if (!StringUtil.isEmpty(audstatus)) {
			if (audstatus.equals("未审核")) {
				return "未核对";
			}
			else if (audstatus.equals("已审核")) {
				return "已核对";
			}
			else {
				return audstatus;
			}
		}
		else {
			return "";
		}
	}

	/**
	 * Builds an expense claim item with no try block; the state and time stay text.
	 */
	public static BaoXiaoBean getBaoXiao(JSONObject jobj) {
		BaoXiaoBean bean = new BaoXiaoBean();
		bean.id = jobj.optString("id");
		bean.state = jobj.optString("state");
		bean.type = jobj.optInt("type");
		bean.typeName = jobj.optString("typename");
		bean.auditor = jobj.optString("auditor");
		bean.sum = jobj.optString("sum");
		bean.time = jobj.optString("time");
		bean.reject = jobj.optString("reject");
		bean.isaddccs = jobj.optBoolean("isaddccs");
		JSONArray jstrings = jobj.optJSONArray("ccs");
		// Unlike most mappers here, cc entries are copied without an empty check, so empty strings
		// are kept.
		if (jstrings != null) {
			ArrayList<String> strings = new ArrayList<>();
			for (int i = 0; i < jstrings.length(); i++) {
				strings.add(jstrings.optString(i));
			}
			bean.ccs = strings;
		}
		bean.actionBeans = ConvertJsonUtil.getActions(jobj.optJSONArray("actionlist"));
		return bean;
	}

	/**
	 * Builds a rule change item from seven string fields; absent keys give empty strings.
	 */
	public static RuleChange getRuleChange(JSONObject jobj) {
		RuleChange bean = new RuleChange();
		bean.id = jobj.optString("id");
		bean.status = jobj.optString("status");
		bean.type = jobj.optString("type");
		bean.staff = jobj.optString("staff");
		bean.project = jobj.optString("project");
		bean.rule = jobj.optString("rule");
		bean.explain = jobj.optString("explain");
		return bean;
	}

	/**
	 * Builds a generic to-do item with four labels, each with its own show flag, plus an optional
	 * list of name and value pairs.
	 */
	public static NvwaTodo getNvwaTodo(JSONObject jobj) {
		NvwaTodo bean = new NvwaTodo();
		bean.id = jobj.optString("id");
		bean.billCode = jobj.optString("billcode");
		bean.defineTitle = jobj.optString("definetitle");
		bean.defineCode = jobj.optString("definecode");
		bean.labelOne = jobj.optString("labelone");
		bean.isShowLabelOne = jobj.optBoolean("isshowlabelone");
		bean.labelTwo = jobj.optString("labeltwo");
		bean.isShowLabelTwo = jobj.optBoolean("isshowlabeltwo");
		bean.labelThree = jobj.optString("labelthree");
		bean.isShowLabelThree = jobj.optBoolean("isshowlabelthree");
		bean.labelFour = jobj.optString("labelfour");
		bean.isShowLabelFour = jobj.optBoolean("isshowlabelfour");
		bean.taskId = jobj.optString("taskid");
		JSONArray jarray = jobj.optJSONArray("infos");
		if (jarray != null && jarray.length() > 0) {
			List<HashMap<String, String>> infos = new ArrayList<>();
			for (int i = 0; i < jarray.length(); i++) {
				// Each info entry becomes a map with only the keys "name" and "value"; a
				// non-object entry gives null and throws to the caller.
				HashMap<String, String> info = new HashMap<>();
				JSONObject jobj1 = jarray.optJSONObject(i);
				info.put("name", jobj1.optString("name"));
				info.put("value", jobj1.optString("value"));
				infos.add(info);
			}
			bean.infos = infos;
		}
		bean.url = jobj.optString("url");
		return bean;
	}

	/**
	 * Builds an attendance chat entry from its id, name and description only.
	 */
	public static AttendanceChatBean getAttChatBeabList(JSONObject jObj) {
		AttendanceChatBean bean = new AttendanceChatBean();
		bean.id = jObj.optString("id");
		bean.name = jObj.optString("name");
		bean.description = jObj.optString("description");
		return bean;
	}
}
