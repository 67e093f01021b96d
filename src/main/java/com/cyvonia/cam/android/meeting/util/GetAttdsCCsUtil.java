/*
 * Static helpers for the meeting screens that turn reminder settings into timestamps and labels
 * and back, parse server JSON into member, reply and meeting beans, and build display strings of
 * names and reply counts. The class keeps no state of its own. It reads the CAMApp singleton for
 * the current tenant, the own staff id, the cached staff map and the per-tenant database helpers.
 * getMeetsByArray also writes to the local picture and meeting-file tables as it parses. Some
 * results feed other methods here: getAttdsCCs fills a four-slot reply count that
 * getMeetAttdMembers reads, and the id map from getStaffListByMembers has the shape
 * getChangedMembers takes as its old set.
 */
package com.cyvonia.cam.android.meeting.util;

import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.meeting.bean.ChangedMembers;
import com.cyvonia.cam.android.meeting.bean.MeetAttdsCCs;
import com.cyvonia.cam.android.meeting.bean.MeetMember;
import com.cyvonia.cam.android.meeting.bean.MeetReplyBean;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meeting.bean.MeetingCheck;
import com.cyvonia.cam.android.meeting.bean.RemindBean;
import com.cyvonia.cam.android.meeting.bean.StaffListMapBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAttdsCCsUtil {

	/**
	 * Maps a stored reminder time to a label by the whole minutes before the start. For example,
	 * start at 3,600,000 ms and remind at 1,800,000 ms gives 30, which is "提前半小时". Any offset
	 * without a preset label, such as 45 minutes, falls through to the remind time formatted as a
	 * date.
	 */
	public static String getRemindText(long remindTime, long startTime) {
		int advance = getAdvanceMinutes(remindTime, startTime);
		switch (advance) {
		case -1:
			return "不提醒";
		case 1440:
			return "提前1天";
		case 120:
			return "提前2小时";
		case 60:
			return "提前1小时";
		case 30:
			return "提前半小时";
		case 10:
			return "提前10分钟";
		case 5:
			return "提前5分钟";
		default:
			return DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.format(remindTime);
		}

	}

	/**
	 * Same offset test as getRemindText, but it returns a bean. Preset offsets give code 9700 with
	 * the minutes, and -1 with code 9700 means no reminder. Any other offset gives code 9800 with
	 * 0 minutes and the raw remind time, so getRemindTime can rebuild the timestamp from either
	 * form.
	 */
	public static RemindBean getRemindTypeAndValue(long remindTime,
			long startTime) {
		int advance = getAdvanceMinutes(remindTime, startTime);
		switch (advance) {
		case -1:
			return new RemindBean(9700, -1, 0);
		case 1440:
			return new RemindBean(9700, 1 * 24 * 60, 0);
		case 120:
			return new RemindBean(9700, 2 * 60, 0);
		case 60:
			return new RemindBean(9700, 60, 0);
		case 30:
			return new RemindBean(9700, 30, 0);
		case 10:
			return new RemindBean(9700, 10, 0);
		case 5:
			return new RemindBean(9700, 5, 0);
		default:
			return new RemindBean(9800, 0, remindTime);
		}
	}

	/**
	 * Returns -1 when remindTime is 0 or later than startTime; otherwise it returns the whole
	 * minutes between them, rounded down. Example: 5,430,000 ms apart gives 90, and 59,999 ms
	 * apart gives 0. The int cast assumes the gap is below about 4,000 years of minutes.
	 */
	public static int getAdvanceMinutes(long remindTime, long startTime) {
		long advance = startTime - remindTime;
		int minutes = -1;
		if (advance >= 0 && remindTime != 0) {
			minutes = (int) (advance / (60 * 1000));
		}
		return minutes;
	}
	/**
	 * Builds a label of the reminder time plus its delivery channels. Type -1, or a null or empty
	 * channel list, short-circuits to "不提醒". Type 0 uses the offset, and only 60 gets the hour
	 * wording; any other type formats customTime. Example: type 0, 30 minutes, channels [0,2]
	 * gives "提前30分钟 短信、推送".
	 */
	public  static String getRemindTimeString(int remindType, long customTime, int advanceMinutes,ArrayList<Integer> remindTimes){
		String result="";
		if(remindType==-1||remindTimes==null||remindTimes.size()==0){
			return "不提醒";
		}
		if(remindType==0){
			if(advanceMinutes==60){
				result="提前1小时";
			}else{
				result="提前"+advanceMinutes+"分钟";
			}
		}else{
			result=DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.format(customTime);
		}
		String timesStr="";
		// Channels are joined with "、". A channel code that getremindtimeStr does not know adds an
		// empty name, so a separator can still appear for it.
		for(int i=0;i<remindTimes.size();i++){
			if(i==0){
				timesStr=getremindtimeStr(remindTimes.get(i));
			}else{
				timesStr+="、"+getremindtimeStr(remindTimes.get(i));
			}
		}
		result+=" "+timesStr;
		return result;
	
	}
	/**
	 * Category 9700 is matched against the same preset offsets that getRemindTypeAndValue
	 * produces, and 9800 formats the custom time. An unknown category, or an offset without a
	 * preset such as 15, returns an empty string instead of a date.
	 */
	public static String getRemindTimeString(int remindType, int advanceMinutes,long customTime) {
		switch (remindType) {
		case 9700:
			switch (advanceMinutes) {
			case -1:
				return "不提醒";
			case 1440:
				return "提前1天";
			case 120:
				return "提前2小时";
			case 60:
				return "提前1小时";
			case 30:
				return "提前半小时";
			case 10:
				return "提前10分钟";
			case 5:
				return "提前5分钟";
			default:
				return "";
			}
		case 9800:
			return DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.format(customTime);
		default:
			return "";
		}
	}
	/**
	 * Channel code 0, 1 or 2 maps to SMS, mail or push text; other codes give an empty string. The
	 * switch unboxes the Integer, so a null element from the caller's list throws.
	 */
	public static String getremindtimeStr(Integer type){
		String result="";
		switch (type){
		case 0:
			result="短信";
			break;
		case 1:
			result="邮件";
			break;
		case 2:
			result="推送";
			break;
		}
		return result;
	}
	/**
	 * Always returns a list, empty for null or empty input, and it skips entries that StringUtil
	 * treats as empty.
	 */
	public static ArrayList<String> getCCList(JSONArray jsonArray) {
		ArrayList<String> result = new ArrayList<String>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				String id = jsonArray.optString(i);
				if (!StringUtil.isEmpty(id)) {
					result.add(id);
				}
			}
		}
		return result;
	}

	/**
	 * Returns null, not an empty array, when the input list is null or empty. It can still return
	 * an empty array when every staff is null or has an empty id.
	 */
	public static JSONArray getCCJsonArray(ArrayList<Staff> ccList) {
		JSONArray result = null;
		if (ccList != null && ccList.size() > 0) {
			result = new JSONArray();
			for (int i = 0; i < ccList.size(); i++) {
				Staff staff = ccList.get(i);
				if (staff != null && !StringUtil.isEmpty(staff.getId())) {
					result.put(staff.getId());
				}

			}
		}
		return result;
	}

	/**
	 * Splits members in two ways at once: by reply state into left (0), notcome (1), signIn (2)
	 * and hasSign (3), and by member type into attendees (0) or CCs (1, with any other type
	 * counted as an attendee). replyCount slots follow the reply codes, and slot 0 also counts
	 * unknown reply codes even though those members join no reply list.
	 */
	public static MeetAttdsCCs getAttdsCCs(ArrayList<MeetMember> members) {
		ArrayList<MeetMember> atts = new ArrayList<MeetMember>();
		ArrayList<MeetMember> ccs = new ArrayList<MeetMember>();
		
		ArrayList<MeetMember> signIn = new ArrayList<MeetMember>();
		ArrayList<MeetMember> notcome = new ArrayList<MeetMember>();
		ArrayList<MeetMember> left = new ArrayList<MeetMember>();
		ArrayList<MeetMember> hasSign = new ArrayList<MeetMember>();
		
		boolean hasMeMember = false;
		// Only members whose staff id is in the tenant's cached staff map are kept. If the map is
		// null, every member is skipped and all lists and counts stay empty.
		HashMap<String, Staff> allStaffsMap = CAMApp.getInstance()
				.getStaffMap(CAMApp.getInstance().getTenant(), false);
		int[] replyCount = new int[]{0,0,0,0};
		if (members != null && members.size() > 0) {
			for (int i = 0; i < members.size(); i++) {
				MeetMember m = members.get(i);
				String staffId = m.getStaff();
				if (m != null && !StringUtil.isEmpty(staffId)) {
					if (allStaffsMap == null
							|| !allStaffsMap.containsKey(staffId)) {
						continue;
					}
					if (m.getReplytype() == 0) {
						left.add(m);
						replyCount[0]++;
					} else if (m.getReplytype() == 1) {
						notcome.add(m);
						replyCount[1]++;
					} else if (m.getReplytype() == 2) {
						signIn.add(m);
						replyCount[2]++;
					} else if(m.getReplytype() == 3){
						hasSign.add(m);
						replyCount[3]++;
						// hasMeMember is set only when the own id has reply state 3. Being a
						// member in any other state leaves it false.
						if (staffId.equals(CAMApp.getInstance().getSelfId())) {
							hasMeMember = true;
						}
					}else{
						replyCount[0]++;
					}
					switch (m.getType()) {
					case 0:
						atts.add(m);
						break;
					case 1:
						ccs.add(m);
						break;
					default:
						atts.add(m);
						break;
					}
				}
			}
		}
		MeetAttdsCCs result=new MeetAttdsCCs(atts, ccs, left, notcome, signIn,hasSign,replyCount,hasMeMember);
		return result;
	}

	/**
	 * Three-slot count over reply codes 0 to 2, with any other code, including 3, added to slot 0.
	 * Null members are skipped.
	 */
	public static int[] getReplyCount(ArrayList<MeetMember> list) {
		int[] result = new int[]{0,0,0};
		if (list != null&&list.size()>0) {
			for (int i = 0; i < list.size(); i++) {
				MeetMember m=list.get(i);
				if(m!=null){
					switch (m.getReplytype()) {
					case 2:
						result[2]++;
						break;
					case 1:
						result[1]++;
						break;
					case 0:
						result[0]++;
						break;
					default:
						result[0]++;
					}
				}
				
				
			}

		}
		return result;

	}

	/**
	 * Only list positions 0 and 1 are named: the loop breaks after index 1, and a null at either
	 * position just drops that name. The total comes from list.size(), nulls included. Example:
	 * three staff A, B and C give "A、B等3人", and two give "A、B".
	 */
	public static String getNameStringByArray(ArrayList<Staff> list) {
		String result = "";
		if (list != null && list.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) == null) {
					continue;
				}
				if (i < 2) {
					// Names are looked up by id in the current tenant rather than read from the
					// Staff object, so a staff missing from that lookup adds an empty name
					// followed by a separator.
					sb.append(GetUserUtil.getStaffName(CAMApp.getInstance()
							.getTenant(), list.get(i).getId()));
					sb.append("、");
					if (i == 1) {
						break;
					}
				}
			}
			String namesStr = sb.toString();
			if (!StringUtil.isEmpty(namesStr) && namesStr.endsWith("、")) {
				namesStr = namesStr.substring(0, namesStr.length() - 1);
			}
			result = namesStr;
			if (list.size() > 2) {
				result = namesStr + "等" + list.size() + "人";
			}

		}
		return result;
	}

	/**
	 * Same layout as getNameStringByArray, but it uses the name already stored on each Staff, so
	 * it needs no tenant lookup.
	 */
	public static String getNameByArrayName(ArrayList<Staff> list) {
		String result = "";
		if (list != null && list.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) == null) {
					continue;
				}
				if (i < 2) {
					sb.append(list.get(i).getName());
					sb.append("、");
					if(i==1){
						break;
					}
				}
			}
			String namesStr = sb.toString();
			// The loop appends "、" after each name, so the last one is cut off here. When both
			// leading entries are null this leaves an empty string, and only the count suffix
			// remains.
			if (!StringUtil.isEmpty(namesStr) && namesStr.endsWith("、")) {
				namesStr = namesStr.substring(0, namesStr.length() - 1);
			}
			result=namesStr;
			if (list.size() > 2) {
				result = namesStr + "等" + list.size() + "人";
			}

		}
		return result;

	}

	/**
	 * Unlike the Staff-list versions, only ids that resolve to a non-empty name count. The first
	 * two resolved names are shown, and the count is of resolved names. Example: ids w, x, y, z
	 * where x resolves to nothing give "W、Y等3人".
	 */
	public static String getNameStringByIdList(ArrayList<String> list) {
		String result = "";
		if (list != null && list.size() > 0) {
			StringBuilder sb = new StringBuilder();
			
			ArrayList<String> allNames = new ArrayList<String>();
			int showNum=0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) == null) {
					continue;
				}
				String staffName="";
				// This one fixed id gets a fixed label without a staff lookup, so it is always
				// shown and counted.
				if ("00000000000000000000000000000000".equals(list.get(i))) {
					staffName="系统管理员";
				}else{
					staffName=GetUserUtil.getStaffName(CAMApp.getInstance()
							.getTenant(), list.get(i));
				}
				if(!StringUtil.isEmpty(staffName)){
					if(showNum<2){
						sb.append(staffName);
						sb.append("、");
						showNum++;
					}
					
					allNames.add(staffName);
				}
				
			}
			
			
			String namesStr = sb.toString();
			if (!StringUtil.isEmpty(namesStr) && namesStr.endsWith("、")) {
				namesStr = namesStr.substring(0, namesStr.length() - 1);
			}
			if (allNames.size() > 2) {
				result = namesStr + "等" + allNames.size() + "人";
			}else{
				result=namesStr;
			}

		}
		return result;
	}
	/**
	 * Like getNameStringByIdList, but names are deduplicated. HashSet.add returns false for a name
	 * it already holds, so a repeat is neither shown nor counted. Example: names A, A, B give
	 * "A、B" with no count suffix.
	 */
	public static String getNotSameStringByIdList(ArrayList<String> list) {
		String result = "";
		if (list != null && list.size() > 0) {
			StringBuilder sb = new StringBuilder();
			
			ArrayList<String> allNames = new ArrayList<String>();
			HashSet<String> hs=new HashSet<String>();
			int showNum=0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) == null) {
					continue;
				}
				String staffName="";
				if ("00000000000000000000000000000000".equals(list.get(i))) {
					staffName="系统管理员";
				}else{
					staffName=GetUserUtil.getStaffName(CAMApp.getInstance()
							.getTenant(), list.get(i));
				}
				if(!StringUtil.isEmpty(staffName)&&hs.add(staffName)){
					if(showNum<2){
						sb.append(staffName);
						sb.append("、");
						showNum++;
					}
					
					allNames.add(staffName);
				}
				
			}
			
			String namesStr = sb.toString();
			if (!StringUtil.isEmpty(namesStr) && namesStr.endsWith("、")) {
				namesStr = namesStr.substring(0, namesStr.length() - 1);
			}
			if (allNames.size() > 2) {
				result = namesStr + "等" + allNames.size() + "人";
			}else{
				result=namesStr;
			}
		}
		return result;
	}
	/**
	 * Counts the ids that resolve to a non-empty name, with the fixed id included and duplicates
	 * counted each time. This matches the number that getNameStringByIdList puts in its suffix.
	 */
	public static int getTrueSizeByIdList(ArrayList<String> list) {
		int result = 0;
		if (list != null && list.size() > 0) {
			ArrayList<String> allNames = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) == null) {
					continue;
				}
				String staffName="";
				if ("00000000000000000000000000000000".equals(list.get(i))) {
					staffName="系统管理员";
				}else{
					staffName=GetUserUtil.getStaffName(CAMApp.getInstance()
							.getTenant(), list.get(i));
				}
				if(!StringUtil.isEmpty(staffName)){
					allNames.add(staffName);
				}
			}
			result=allNames.size();
		}
		return result;
	}
	/**
	 * Same rules as getNameStringByIdList, applied to each member's staff id. It has no fixed-id
	 * case, and it logs the result at error level.
	 */
	public static String getNameStringByMembers(ArrayList<MeetMember> list) {
		String result = "";
		if (list != null && list.size() > 0) {
			StringBuilder sb = new StringBuilder();
			
			ArrayList<MeetMember> allNames = new ArrayList<MeetMember>();
			int showNum=0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) == null) {
					continue;
				}
				
				String staffName=GetUserUtil.getStaffName(CAMApp.getInstance()
						.getTenant(), list.get(i).getStaff());
			
				if(!StringUtil.isEmpty(staffName)){
					if(showNum<2){
						sb.append(staffName);
						sb.append("、");
						showNum++;
					}
					
					allNames.add(list.get(i));
				}
				
			}
			
			
			String namesStr = sb.toString();
			if (!StringUtil.isEmpty(namesStr) && namesStr.endsWith("、")) {
				namesStr = namesStr.substring(0, namesStr.length() - 1);
			}
			if (allNames.size() > 2) {
				result = namesStr + "等" + allNames.size() + "人";
			}else{
				result=namesStr;
			}
			CAMLog.e("meeting","getNameStringByMembers result="+result);

		}
		return result;
	}



	/**
	 * Members that getMemberObject rejects (null, no staff id, or a JSON error) are left out, so
	 * the array can be shorter than the list. The method never returns null.
	 */
	public static JSONArray getMembersArray(ArrayList<MeetMember> list) {
		JSONArray array = new JSONArray();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				JSONObject object = getMemberObject(list.get(i));
				if (object != null) {
					array.put(object);
				}
			}
		}
		return array;
	}

	/**
	 * Returns null for a member with an empty staff id, so callers must check the result. A null
	 * member also yields null because the object is never created.
	 */
	public static JSONObject getMemberObject(MeetMember m) {
		JSONObject object = null;
		if (m != null) {
			object = new JSONObject();
			if (!StringUtil.isEmpty(m.getStaff())) {
				try {
					object.put("staff", m.getStaff());
					object.put("type", m.getType());
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			} else {
				return null;
			}

		}
		return object;
	}

	/**
	 * Splits server member entries by type. Type 2 entries keep only their staff id in the accepts
	 * list, and every other type becomes a MeetMember for this meeting. If replytype is missing it
	 * becomes -1, which getAttdsCCs counts as unanswered.
	 */
	public static ChangedMembers getMembersByArray(String meetid,
			JSONArray managers) {
		ArrayList<MeetMember> members = new ArrayList<MeetMember>();
		ArrayList<String> accepts = new ArrayList<String>();
		if (managers != null && managers.length() > 0) {
			for (int i = 0; i < managers.length(); i++) {
				JSONObject object;
				try {
					object = (JSONObject) managers.get(i);
					if (object != null) {
						int type = object.optInt("type", 0);
						if (type == 2) {
							String staff = object.optString("staff", "");
							accepts.add(staff);
						} else {
							MeetMember member = new MeetMember();
							member.setMeetid(meetid);
							member.setStaff(object.optString("staff", ""));
							member.setType(type);
							member.setReplytype(object.optInt("replytype", -1));
							// The check time is read only for reply state 3. Other members keep
							// the bean's own default, which getStaffsByMembers relies on when it
							// tests the value with > 0.
							if(member.getReplytype()==3){
								member.setCheckTime(object.optLong("checktime"));
								CAMLog.e("meeting","result checktime="+BusinessUtil.transferLongToDate(Long.valueOf(member.getCheckTime())));
							}
							members.add(member);
						}
					}
				} catch (JSONException e) {
					// An entry that cannot be read is logged and skipped, and parsing continues
					// with the next index.
					e.printStackTrace();
				}

			}
		}
		ChangedMembers result = new ChangedMembers(accepts, members);
		return result;
	}

	/**
	 * The in-memory counterpart of getMembersByArray. Type 2 members go to accepts as bare staff
	 * ids, and all others are kept whole.
	 */
	public static ChangedMembers getChangedByMemberList(
			ArrayList<MeetMember> list) {
		ArrayList<MeetMember> leaved = new ArrayList<MeetMember>();
		ArrayList<String> accepts = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				MeetMember m=list.get(i);
				if (m != null) {
					if (m.getType() == 2) {
						accepts.add(m.getStaff());
					} else {
						leaved.add(m);
					}
				}

			}
		}
		ChangedMembers result = new ChangedMembers(accepts, leaved);
		return result;
	}

	/**
	 * Builds reply beans for one meeting. The id is the sender id followed by the create time as
	 * text; for example, sender "s1" at 1234 gives "s11234". A missing create time uses the
	 * current server time, so a reply without one gets a different id each time it is parsed.
	 */
	public static ArrayList<MeetReplyBean> getReplysByArray(String meetid,
			JSONArray array) {
		ArrayList<MeetReplyBean> list = new ArrayList<MeetReplyBean>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object;
				try {
					object = (JSONObject) array.get(i);
					if (object != null) {
						MeetReplyBean r = new MeetReplyBean();
						String from=object.optString("from", "");
						long creattime=object.optLong("createtime",
								CAMApp.getServerTime().getTime());
						r.setReplyid(from+creattime);
						r.setMeetid(meetid);
						r.setContent(object.optString("content", ""));
						r.setCreattime(creattime);
						r.setIsSend(-1);
						r.setRecver(object.optString("to", ""));
						r.setSender(from);
						r.setType(0);
						list.add(r);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		return list;
	}

	/**
	 * Parses meetings from the server and, as a side effect, replaces this meeting's rows in the
	 * local picture and file tables. Calling it therefore changes stored data even if the returned
	 * list is discarded.
	 */
	public static ArrayList<MeetingBean> getMeetsByArray(JSONArray array) {
		ArrayList<MeetingBean> list = new ArrayList<MeetingBean>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object;
				try {
					object = (JSONObject) array.get(i);
					if (object == null) {
						continue;
					}
					MeetingBean meet = new MeetingBean();
					String content = object.optString("content", "");
					String id = object.optString("meetingid", "");
					meet.setId(id);
					String con=object.optString("convener", "");
					meet.setConvener(con);
					if (!StringUtil.isEmpty(content)) {
						meet.setContent(content);
					}
				    meet.setReason(object.optString("reason", ""));
					meet.setBookid(object.optString("bookid"));
					// A missing hasread flag counts as read. Further down, meetings the current
					// user convened are forced to read whatever the server sends.
					meet.setIsread((object.optBoolean("hasread",true)) ? 1 : 0);
					meet.setFinishtime(object.optLong("finishtime", 0));
					meet.setStarttime(object.optLong("starttime", 0));
					meet.setPlace(object.optString("place", ""));
					meet.setPriority(object.optInt("priority", 2));
					JSONObject meetCheckObj=object.optJSONObject("check");
					meet.setCheck(getCheckByJSONObject(meet.getId(), meetCheckObj));
					meet.setTheme(object.optString("theme", ""));
					if(meetCheckObj==null){
						CAMLog.e("meeting",meet.getTheme()+" meetCheckObj= null");
					}else{
						CAMLog.e("meeting",meet.getTheme()+" meetCheckObj="+meetCheckObj.toString());
					}
					meet.setCancel(object.optBoolean("cancel", false) ? 1 : 0);
					meet.setReason(object.optString("reason"));

					meet.setType(object.optInt("type", 0));

					meet.setRemindtime(object.optLong("remindtime", 0));
					meet.setUpdatetime(object.optLong("updatetime", 0));
					
					// The version is taken from the local meeting table, not the payload, so
					// parsing keeps the stored version for this id.
					meet.setVersion(CAMApp.getInstance().getMeetingDbHelper(CAMApp.getInstance().getTenant()).getMeetVersion(id));
					if (con.equals(CAMApp.getInstance()
							.getSelfId())) {
						meet.setIsread(1);
					}
					JSONArray picArr=object.optJSONArray("pictures");
					ArrayList<PicInfo> picList=new ArrayList<PicInfo>();
					if(picArr!=null&&picArr.length()>0){
						for(int picNum=0;picNum<picArr.length();picNum++){
							JSONObject picObj=picArr.optJSONObject(picNum);
							String picId=picObj.optString("fileid");
							String staffid=picObj.optString("staffid");
							PicInfo picInfo=new PicInfo();
							picInfo.setFileId(picId);
							picInfo.setStaffID(staffid);
							picInfo.setRecordId(id);
							picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(picId));
							picInfo.setUpload_progress(100);
							picList.add(picInfo);
						}
						// Old picture rows for this meeting are deleted before the new set is
						// written, so pictures dropped on the server do not linger. A meeting with
						// no pictures just has its rows cleared.
						CAMApp.getInstance().getPictuerDbHelper(CAMApp.getInstance().getTenant()).deleFileByRecordid(id);
						CAMApp.getInstance().getPictuerDbHelper(CAMApp.getInstance().getTenant())
						.replaceFile(picList);
						meet.setPicList(picList);
					}else{
						CAMApp.getInstance().getPictuerDbHelper(CAMApp.getInstance().getTenant()).deleFileByRecordid(id);
					}
	                JSONArray filesArr=object.optJSONArray("documents");
	                if(filesArr!=null&&filesArr.length()>0){
	                	ArrayList<FileBean> meetFiles=new ArrayList<FileBean>();
	                	for(int fileNum=0;fileNum<filesArr.length();fileNum++){
	                		FileBean fileBean=new FileBean();
	                		JSONObject docObj=filesArr.optJSONObject(fileNum);
	                		fileBean.setId(docObj.optString("fileid"));
	                		fileBean.setOssid(docObj.optString("ossid"));
	                		fileBean.setName(docObj.optString("name"));
	                		fileBean.setSize(docObj.optLong("size"));
	                		fileBean.setStaffId(docObj.optString("staffid"));
	                		// The local path is built from the server-given file name, and
	                		// getMeetFilePath keeps the result inside the meeting file directory.
	                		String filePath = getMeetFilePath(docObj.optString("name"));
	                		FileBean dbbean=CAMApp.getInstance().getMeetFileDbHelper(CAMApp.getInstance().getTenant()).getFileById(fileBean.getId());
	                		// Picks the file status in order. A file present on disk gives 4 at
	                		// the computed path. A stored row with status 2 gives 4 at its stored
	                		// path, and status 4 gives 4 at the computed path. Status 1 is kept
	                		// along with its stored path, and anything else gives 5.
	                		if(FileUtil.fileExist(filePath)){
	            				fileBean.setStatus(4);
	            				fileBean.setPath(filePath);
	            			}else if(dbbean!=null&&dbbean.getStatus()==2){
	            				fileBean.setStatus(4);
	            				fileBean.setPath(dbbean.getPath());
	            			}else if (dbbean != null
									&& dbbean.getStatus() == 4) {
								fileBean.setStatus(4);
								fileBean.setPath(filePath);
	            			}else if (dbbean != null
									&& dbbean.getStatus() == 1) {
								fileBean.setStatus(1);
								fileBean.setPath(dbbean.getPath());
	            			}else{
	            				fileBean.setStatus(5);
	            				fileBean.setPath(filePath);
	            			}
	                		fileBean.setType(4);
	                		fileBean.setYun(false);
	                		fileBean.setRecordId(meet.getId());
	                		meetFiles.add(fileBean);
	                	}
						meet.setFileList(meetFiles);
						// As with pictures, the meeting's file rows are deleted and then rewritten
						// from this payload, so the table mirrors the server list.
						CAMApp.getInstance().getMeetFileDbHelper(CAMApp.getInstance().getTenant()).delByRecordid(meet.getId());
						CAMApp.getInstance().getMeetFileDbHelper(CAMApp.getInstance().getTenant()).replaceFile(meetFiles);
	                }else{
	                	CAMApp.getInstance().getMeetFileDbHelper(CAMApp.getInstance().getTenant()).delByRecordid(meet.getId());
	                }
					list.add(meet);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * Returns dir/name only when the canonical form of that path lies strictly inside the
	 * canonical directory. Otherwise, including when resolving fails, it falls back to the last
	 * segment of the name. A name such as "../x" becomes dir/x, and a bare "." or ".." leaves just
	 * "dir/".
	 */
	private static String getMeetFilePath(String name) {
		String dir = FileUtils.getMeetFilePathDir();
		String path = dir + "/" + name;
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (target.startsWith(base + File.separator)) {
				return path;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String shortName = new File(name).getName();
		if ("..".equals(shortName) || ".".equals(shortName)) {
			shortName = "";
		}
		return dir + "/" + shortName;
	}

	/**
	 * Returns null when the meeting has no check block. Missing fields take org.json defaults, so
	 * a missing lat or lng is NaN and a missing radius or start time is 0.
	 */
	public static MeetingCheck getCheckByJSONObject(String meetId,JSONObject checkJson) {
		MeetingCheck result=null;
		if(checkJson!=null){
			result=new MeetingCheck();
			result.setMeetid(meetId);
			result.setLocName(checkJson.optString("locname"));
			result.setLat(checkJson.optDouble("lat"));
			result.setLng(checkJson.optDouble("lng"));
			result.setRadius(checkJson.optInt("radius"));
			result.setStartCheckTime(checkJson.optLong("starttime"));
		}
		return result;
	}

	/**
	 * Collects the deleted meeting ids and skips empty entries. It always returns a list.
	 */
	public static ArrayList<String> getDelMeetsByArray(JSONArray delArray) {
		ArrayList<String> list = new ArrayList<String>();
		if (delArray != null && delArray.length() > 0) {
			for (int i = 0; i < delArray.length(); i++) {
				String meetId = delArray.optString(i, "");
				if (!StringUtil.isEmpty(meetId)) {
					list.add(meetId);
				}
			}
		}
		return list;
	}
	
	/**
	 * Resolves each member's staff from the tenant's cached map and falls back to the staff
	 * database. Members that resolve in neither place are dropped. The map stores each id as both
	 * key and value, so it serves as a membership set.
	 */
	public static StaffListMapBean getStaffListByMembers(ArrayList<MeetMember> list) {
		ArrayList<Staff> staffs=new ArrayList<Staff>();
		HashMap<String, String> map=new HashMap<String, String>();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				MeetMember bean=list.get(i);
				if(bean!=null&&!StringUtil.isEmpty(bean.getStaff())){
					Staff staff = CAMApp
							.getInstance()
							.getStaffMap(CAMApp.getInstance().getTenant(), false)
							.get(bean.getStaff());
					if (staff == null) {
						staff = CAMApp
								.getInstance()
								.getStaffInfoDbHelper(
										CAMApp.getInstance().getTenant())
								.selectStaff(bean.getStaff());
					}
					if(staff!=null){
						staffs.add(staff);
						map.put(staff.getId(), staff.getId());
					}
				}
			}
		}
		StaffListMapBean result=new StaffListMapBean(staffs, map);
		return result;
	}


/**
 * Resolves staff the same way as getStaffListByMembers. When the member has a positive check time,
 * it also writes that time onto the Staff object returned by the lookup.
 */
public static ArrayList<Staff> getStaffsByMembers(ArrayList<MeetMember> list) {
	ArrayList<Staff> staffs=new ArrayList<Staff>();
	if (list != null && list.size() > 0) {
		for (int i = 0; i < list.size(); i++) {
			MeetMember bean=list.get(i);
			if(bean!=null&&!StringUtil.isEmpty(bean.getStaff())){
				Staff staff = CAMApp
						.getInstance()
						.getStaffMap(CAMApp.getInstance().getTenant(), false)
						.get(bean.getStaff());
				if (staff == null) {
					staff = CAMApp
							.getInstance()
							.getStaffInfoDbHelper(
									CAMApp.getInstance().getTenant())
							.selectStaff(bean.getStaff());
				}
				if(staff!=null&&bean.getCheckTime()>0){
					staff.setMeetCheckTime(bean.getCheckTime());
				}
				if(staff!=null){
					staffs.add(staff);
				}
			}
		}
	}
	return staffs;
}

	/**
	 * Returns null for an empty id or a staff found in neither the cached map nor the database.
	 * Otherwise it returns the staff's custom icon, which may itself be null.
	 */
	public static AvatarImage getStaffAvatarById(String staffId) {
		if(!StringUtil.isEmpty(staffId)){
			Staff staff = CAMApp
                    .getInstance()
                    .getStaffMap(CAMApp.getInstance().getTenant(), false)
                    .get(staffId);
            if (staff == null) {
                staff = CAMApp
                        .getInstance()
                        .getStaffInfoDbHelper(
                                CAMApp.getInstance().getTenant())
                        .selectStaff(staffId);
            }
            if(staff!=null){
            	AvatarImage image=staff.getIconCustom();
            	return image;
            }
		}
		return null;
	}
	/**
	 * 获得新增和移除的成员，移除的成员类型为2
	 * 
	 * @param old
	 *            原来的列表
	 * @param now
	 *            修改之后的列表
	 * @return 新增成员（类型为type）和移除成员
	 */
	public static ArrayList<MeetMember> getChangedMembers(String meetId,
			HashMap<String, String> old, ArrayList<Staff> now,int type) {
		// Both old and now must be non-null, because each is used without a check. Example: old
		// {a, b}, now [b, c] and type 1 give [c with type 1, a with type 2]. Additions come first
		// in the order of now; removals follow in the HashMap's iteration order, which is not
		// fixed.
		ArrayList<MeetMember> resultList = new ArrayList<MeetMember>();
		HashSet<String> newKey=new HashSet<String>();
		for (int i = 0; i < now.size(); i++) {
			Staff staff = now.get(i);
			if(staff!=null){
				newKey.add(staff.getId());
				if (!old.containsKey(staff.getId())) {
					MeetMember member = new MeetMember();
					member.setMeetid(meetId);
					member.setStaff(staff.getId());
					member.setType(type);
					resultList.add(member);
				}
			}
		}
		for (Map.Entry<String, String> entry : old.entrySet()) {
			String key=entry.getKey();
			if (!StringUtil.isEmpty(key)&&!newKey.contains(key)) {
				MeetMember member = new MeetMember();
				member.setMeetid(meetId);
				member.setStaff(key);
				member.setType(2);
				resultList.add(member);
			}
			
		}
		return resultList;
	}

	/**
	 * Rearranges the caller's list in place. Type 2 members are moved toward the front first, and
	 * then repeats by staff id are collapsed. Every element must be non-null, because getType is
	 * called on each one.
	 */
	public static void sortMembers(ArrayList<MeetMember> members) {
		if (members != null && members.size() > 0) {
			HashMap<String, MeetMember> usersMap=new LinkedHashMap<String, MeetMember>();
			for(int i=0;i<members.size();i++){
				if(members.get(i).getType()==2){
					MeetMember m=members.get(i);
					members.remove(i);
					members.add(0,m);
				}
			}
			// Keyed by staff id, so a later entry for the same staff replaces an earlier one;
			// after the clear below the list holds one member per staff in first-insertion
			// order, which means the front-placement from the previous loop is kept.
			for(int i=0;i<members.size();i++){
				usersMap.put(members.get(i).getStaff(), members.get(i));
			}
			// The list is cleared and refilled rather than replaced, so every holder of this list
			// reference sees the sorted, deduplicated result.
			members.clear();
			if (usersMap.size() > 0) {
				for (Map.Entry<String, MeetMember> entry : usersMap.entrySet()) { 
					String key=entry.getKey();
					MeetMember v=entry.getValue();
					members.add(v);
				} 
			}
		}

	}

	/**
	 * The current user is always added first as an attendee, then each attendee with type 0 and
	 * each CC with type 1. Nothing is deduplicated here, so the creator can appear twice if also
	 * listed; sortMembers collapses such repeats by staff id.
	 */
	public static ArrayList<MeetMember> getMeetMembers(String id, ArrayList<Staff> stuList,ArrayList<Staff> ccList) {
		ArrayList<MeetMember> members=new ArrayList<MeetMember>();
		MeetMember creater=new MeetMember();
		creater.setMeetid(id);
		creater.setStaff(CAMApp.getInstance().getSelfId());
		creater.setType(0);
		members.add(creater);
		
		if(stuList!=null&&stuList.size()>0){
			for(int i=0;i<stuList.size();i++){
				MeetMember member=new MeetMember();
				member.setMeetid(id);
				member.setStaff(stuList.get(i).getId());
				member.setType(0);
				members.add(member);
			}
		}
		
		if(ccList!=null&&ccList.size()>0){
			for(int i=0;i<ccList.size();i++){
				MeetMember memberc=new MeetMember();
				memberc.setMeetid(id);
				memberc.setStaff(ccList.get(i).getId());
				memberc.setType(1);
				members.add(memberc);
			}
			
		}
		return members;
	}

	/**
	 * Needs an array of at least four slots in the order built by getAttdsCCs; the three-slot
	 * array from getReplyCount does not fit. Zero counts are omitted. Example: [1,0,2,3] gives
	 * "3人签到、2人参加、1人未响应".
	 */
	public static String getMeetAttdMembers(int[] attdNums) {
		String result = "";
		StringBuilder builder = new StringBuilder();
		if (attdNums[3] != 0) {
			builder.append(attdNums[3]+"人签到");
			builder.append("、");
		}
		if (attdNums[2] != 0) {
			builder.append(attdNums[2]+"人参加");
			builder.append("、");
		}
		if (attdNums[1] != 0) {
			builder.append(attdNums[1]+"人不参加");
			builder.append("、");
		}
		if (attdNums[0] != 0) {
			builder.append(attdNums[0]+"人未响应");
		}
		result = builder.toString();
		// Only the last segment lacks a separator, so a trailing one remains exactly when the
		// unanswered count is zero.
		if (!StringUtil.isEmpty(result) && result.endsWith("、")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * Uses the device clock, not CAMApp's server time. A cancelled meeting wins over any time
	 * state. Both bounds are inclusive for "in progress", so a start or finish equal to now counts
	 * as ongoing. A start later than the finish can leave the result empty.
	 */
	public static String getStateString(int cancel, long starttime,
			long finishtime) {
		String result = "";
		long now = System.currentTimeMillis();
		if (cancel == 1) {
			result = "已取消";
		} else if (starttime > now) {
			result = "未开始";
		} else if (starttime <= now && finishtime >= now) {
			result = "正进行";
		} else if (finishtime < now) {
			result = "已结束";
		}
		return result;
	}

	/**
	 * Maps the audit codes 0 to 2 to pending, approved or rejected; any other code gives an empty
	 * string.
	 */
	public static String getAuditStateStr(int state) {
		String result = "";
		switch (state) {
		case 0:
			result = "待审批";
			break;
		case 1:
			result = "已通过";
			break;
		case 2:
			result = "已驳回";
			break;
		}
		return result;
	}

	/**
	 * Only priorities 1 and 2 have labels. 2 is also the default that getMeetsByArray uses when
	 * the field is missing.
	 */
	public static String getMeetPriority(int priority) {
		String result = "";
		switch (priority) {
		case 1:
			result = "重要";
			break;
		case 2:
			result = "一般";
			break;
		}
		return result;
	}

	/**
	 * List-type codes 0 to 4 map to state labels, with 4 for meetings CC'd to the user. An unknown
	 * code gives an empty string.
	 */
	public static String getMeetType(int type) {
		String result = "";
		switch (type) {
		case 0:
			result = "未开始";
			break;
		case 1:
			result = "正进行";
			break;
		case 2:
			result = "已结束";
			break;
		case 3:
			result = "已取消";
			break;
		case 4:
			result = "抄送给我";
			break;
		}
		return result;
	}

	/**
	 * Status codes 0 to 5 for the user's own meetings map to labels; an unknown code gives an
	 * empty string.
	 */
	public static String getMyMeetStateStr(int status) {
		String result = "";
		switch (status) {
		case 0:
			result = "未开始";
			break;
		case 1:
			result = "待审批";
			break;
		case 2:
			result = "已驳回";
			break;
		case 3:
			result = "已开始";
			break;
		case 4:
			result = "已结束";
			break;
		case 5:
			result = "已取消";
			break;
		}
		return result;
	}

	/**
	 * Type 0 subtracts a preset offset from the start, and type 1 uses the custom time as given.
	 * Offset -1, an unlisted offset, or any other type returns 0. getAdvanceMinutes reads a 0 back
	 * as -1, meaning no reminder. Example: start 7,200,000 with 30 minutes gives 5,400,000. The
	 * products stay in int range, since one day is 86,400,000 ms.
	 */
	public static long getNewRemindTime(int newRemindType,
			int newAdvanceMinutes, long newCustomTime, long startTime) {
		long result = 0;
		switch (newRemindType) {
		case 0:
			switch (newAdvanceMinutes) {
			case -1:
				break;
			case 5:
				result = startTime - 5*60 * 1000;
				break;
			case 10:
				result = startTime - 10*60 * 1000;
				break;
			case 15:
				result = startTime - 15*60 * 1000;
				break;
			case 30:
				result = startTime - 30*60 * 1000;
				break;
			case 60:
				result = startTime - 60*60 * 1000;
				break;
			case 120:
				result = startTime - 2*60*60 * 1000;
				break;
			case 1440:
				result = startTime - 24*60*60 * 1000;
				break;
			}
			break;
		case 1:
			result = newCustomTime;
			break;
		}
		return result;
	}

	/**
	 * Same rules as getNewRemindTime, keyed by the 9700 and 9800 categories that
	 * getRemindTypeAndValue emits. A bean built from a stored time therefore maps back to that
	 * time for every preset offset. Offset 15 is accepted here even though the label methods have
	 * no text for it.
	 */
	public static long getRemindTime(int category, int advance, long customTime,
			long startTime) {
		long result = 0;
		switch (category) {
		case 9700:
			switch (advance) {
			case -1:
				break;
			case 5:
				result = startTime - 5*60 * 1000;
				break;
			case 10:
				result = startTime - 10*60 * 1000;
				break;
			case 15:
				result = startTime - 15*60 * 1000;
				break;
			case 30:
				result = startTime - 30*60 * 1000;
				break;
			case 60:
				result = startTime - 60*60 * 1000;
				break;
			case 120:
				result = startTime - 2*60*60 * 1000;
				break;
			case 1440:
				result = startTime - 24*60*60 * 1000;
				break;
			}
			break;
		case 9800:
			result = customTime;
			break;
		}
		return result;
	}

}
