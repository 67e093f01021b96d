/*
 * Static helpers for the mission screens: they format remaining and overdue times against the
 * server clock, resolve staff ids to names through the tenant's staff map, and compare or filter
 * member lists. Server JSON for logs, estimates, files and pictures is turned into beans;
 * parMissionLogJSON also writes the logs to the tenant's log table and then records the new log
 * version. Other helpers build upload JSON (md5 and size) from local files, sort scores, fill
 * calendar reminders and open attachments. The only shared state is the lazily filled remind list
 * in mDefined.
 */
package com.cyvonia.cam.android.mission.util;

import android.content.Context;
import android.graphics.Paint;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.customerinfo.util.ParseUtil;
import com.cyvonia.cam.android.mission.bean.EstimateDone;
import com.cyvonia.cam.android.mission.bean.Indicator;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.bean.MissionStatistics;
import com.cyvonia.cam.android.mission.bean.Missionlog;
import com.cyvonia.cam.android.mission.db.MissionFileDbHelper;
import com.cyvonia.cam.android.mission.db.MissionLogDbHelper;
import com.cyvonia.cam.android.mission.tableview.BarChartUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.remind.bean.Remind;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionUtil {
	
	/**
	 * One padding unit appended by addNameBlank to shorter names.
	 */
	private final static String BLANK = " ";
	/**
	 * Built with 24L so the product is computed in long; 100 days is 8,640,000,000 ms, which is
	 * more than an int can hold.
	 */
	private static final long ONE_HUNDRED_DAYS = 24L*60*60*1000*100;
	/**
	 * 86,400,000 ms, small enough to be computed in int before widening.
	 */
	private static final long ONE_DAYS = 24*60*60*1000;
	/**
	 * Filled by getRemindList on its first call and returned by reference, so every caller shares
	 * and can modify the same list.
	 */
	public static ArrayList<Remind> mDefined = new ArrayList<Remind>();
	
	/**
	 * Gives an empty string unless end is after start. Below one minute it reports one minute.
	 * Below 100 days it reports whole days plus leftover whole hours, e.g. 90,000,000 ms is 1 day
	 * (86,400,000) plus 3,600,000 ms, i.e. 1 hour. Beyond that it gives a fixed label.
	 */
	public static String getExceedTime(long start , long end){
		String desc = "";
		if(end > start){
			long inteval = end - start;
			if(inteval < 1000*60){
				desc = "1分钟";
			}else if(inteval < 1000*60*60){
				desc = (inteval/1000/60)+"分钟";
			}else if(inteval < 1000*60*60*24){
				desc = (inteval/1000/60/60)+"小时";
			}else if(inteval < ONE_HUNDRED_DAYS){
				desc = (inteval/ONE_DAYS) + "天";
				if(inteval%ONE_DAYS/1000/60/60 > 0){
					desc = desc +inteval%ONE_DAYS/1000/60/60 + "小时";
				}
			}else{
				desc = "超过99天";
			}
		}
		return desc;
	}
	
	/**
	 * Returns an empty string, not null, when the id is unknown or the staff has no name;
	 * getStaffNameById returns null in those cases.
	 */
	public static String getCreatorName(String staffId) {
		String craterName = "";
		HashMap<String, Staff> map = CAMApp.getInstance()
				.getStaffMap(CAMApp.getInstance().getTenant(), false);
		Staff staff = map.get(staffId);
		if (staff != null && !StringUtil.isEmpty(staff.getName())) {
			craterName = staff.getName();
		}
		return craterName;
	}

	/**
	 * When start is not before defEnd, the end becomes the workTo clock time on start's date, or
	 * the next day if that is not later. E.g. start 18:30 with workTo 18:00 gives 18:00 plus
	 * ONE_DAYS.
	 */
	public static long getDefEnd(long start, long defEnd) {
		long end = 0;
		if (start < defEnd) {
			end = defEnd;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(start));
			CAMApp app = CAMApp.getInstance();
			long mill = CAMApp.workTo;
			Date date = new Date(mill);
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTime(date);
			int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
			int minute = mCalendar.get(Calendar.MINUTE);
			// Only hour and minute come from workTo; seconds and milliseconds keep the values from
			// start's calendar.
			calendar.set(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), hour, minute);
			// Equal counts as passed, so the result is always strictly later than start.
			if (calendar.getTimeInMillis() <= start) {
				end = calendar.getTimeInMillis() + ONE_DAYS;
			} else {
				end = calendar.getTimeInMillis();
			}
		}
		return end;
	}
	
	/**
	 * The ratio is capped at 0.5: with width 200, a text 120 wide gives 0.5 and a text 60 wide
	 * gives 0.3.
	 */
	public static float getScale(Context context,String name,float width){
		float r=0;
		float length=getStringWidth(context,name);
		if(length*2>width){
			r=(float)0.5;
		}else{
			r=(float)length/width;
		}
		CAMLog.i("tabletag", "getScale="+r);
		return r;
	}
	
	/**
	 * Measures the string at a 16dip text size, converted to pixels for this device.
	 */
	public static float getStringWidth(Context context,String name){
		float w =0;
		Paint p = new Paint();
	    p.setTextSize(DensityUtil.dip2px(context, 16));
	    w = BarChartUtil.getStringWidth(p, name);
	    return w;
	}
	
	/**
	 * Null when the id is empty or the tenant's mission table has no such row.
	 */
	public static Mission getMission(String missionId){
		Mission mMission = null;
		if(!StringUtil.isEmpty(missionId)){
			mMission = CAMApp.getInstance()
					.getMissionInfoDbHelper(CAMApp.getInstance().getTenant())
					.selectMission(missionId);
		}
		return mMission;
	}
	
	/**
	 * Shows tip as a short toast when the title is empty, so callers can just return on true.
	 */
	public static boolean isTitleEmpty(String title,String tip,Context context){
		if(StringUtil.isEmpty(title)){
			T.showShort(context, tip);
			return true;
		}
		return false;
	}
	
	/**
	 * Builds a short label from the first two ids that resolve to named staff, e.g. [a,b,c,d]
	 * gives "A、B等4人". Ids with no named staff are skipped without counting, but the appended total
	 * is the full list size. Names after the second never change the text.
	 */
	public static String to2MateString(ArrayList<String> mates) {
		if (mates == null) {
			return "";
		}
		String matesName = "";
		int t = -1;
		for (int i = 0; i < mates.size(); i++) {
			String craterName = "";
			HashMap<String, Staff> map = CAMApp.getInstance()
					.getStaffMap(CAMApp.getInstance().getTenant(), false);
			Staff staff = map.get(mates.get(i));
			if (staff != null && !StringUtil.isEmpty(staff.getName())) {

			} else {
				continue;
			}
			t++;
			craterName = staff.getName();
			if (t == 0) {
				matesName = craterName;
			} else if (t == 1) {
				matesName += "、" + craterName;
			} else if (t == 2) {
				matesName += "等" + mates.size() + "人";
			}
		}
		return matesName;
	}

	/**
	 * The pattern separates date and time with an ideographic space (U+3000), not an ASCII space.
	 */
	public static String transferLongToDate(Long millisecond) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd\u3000HH:mm");
		Date date = new Date(millisecond);
		return sdf.format(date);
	}

	
	
	/**
	 * Percent of the start–end span still left at server time, e.g. start 0, end 100,000, now
	 * 25,000 gives 75. Once end has passed it is 0.
	 */
	public static int countDown(long start, long end) {
		int percent = 0;
		long seconds = end - start;
		long now = end - CAMApp.getServerTimeLong();
		if (now > 0) {
			percent = (int) (100 * now / seconds);
		} else {
			percent = 0;
		}
		return percent;
	}
	
	public static JSONArray toJSONArray(ArrayList<String> fileIds){
		JSONArray array = new JSONArray();
		if(fileIds!=null){
			for(int i = 0;i<fileIds.size();i++){
				array.put(fileIds.get(i));
			}
		}
		return array;
	}
	
	/**
	 * Files whose path is empty or missing on disk are skipped, so the array can be shorter than
	 * the input and its indexes need not match.
	 */
	public static JSONArray toJSONArray2(ArrayList<FileBean> fileBeans) {
		JSONArray array = new JSONArray();
		if(fileBeans!=null&&fileBeans.size()>0){
			for(int i=0;i<fileBeans.size();i++){
				JSONObject obj = new JSONObject();
				String path = fileBeans.get(i).getPath();
				if(!StringUtil.isEmpty(path)){
					File file = new File(path);
					if(file.exists()){
						try {
							obj.put("md5", MD5.fileToMD5(path));
							obj.put("size", FileUtil.getFileSizes(path));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						array.put(obj);
					}
				}		
			}
		}
		return array ;
	}
	
	/**
	 * Only entries whose getIsAdd() is 2 are included. The path is the directory string joined
	 * directly to the picture name with no separator added.
	 */
	public static JSONArray toJSONArray3(ArrayList<PicInfo> picInfos){
		JSONArray array = new JSONArray();
		if(picInfos!=null&&picInfos.size()>0){
			for(int i=0;i<picInfos.size();i++){
				JSONObject obj = new JSONObject();
				PicInfo picInfo = picInfos.get(i);
				if(picInfo.getIsAdd()==2){
					String path = picInfo.getImgeDirectory()+picInfo.getPicName();
					if(!StringUtil.isEmpty(path)){
						File file = new File(path);
						if(file.exists()){
							try {
								obj.put("md5", MD5.fileToMD5(path));
								obj.put("size", FileUtil.getFileSizes(path));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							array.put(obj);
						}
					}
					
				}
			}
		}
		return array;
	}
	
	/**
	 * Turns each object of the server log array into a Missionlog for the given mission; entries
	 * that are not objects are skipped. The content object is kept as a JSON string, and progress
	 * defaults to 0.
	 */
	public static ArrayList<Missionlog> getChangLogsByArray(String rositoryId,JSONArray logArray){
		ArrayList<Missionlog> logs = new ArrayList<Missionlog>();
		if(logArray!=null&&logArray.length()>0){
			for(int i=0;i<logArray.length();i++){
				JSONObject ls = logArray.optJSONObject(i);
				if(ls==null){
					continue;
				}
				Missionlog td = new Missionlog();
				td.setLogid(ls.optString("id", ""));
				td.setMissionid(rositoryId);
				String staff = ls.optString("staff", "");
				td.setSenderId(staff);
				JSONObject json = ls.optJSONObject("content");
				if(json!=null){
					td.setContent(json.toString());
					td.setProgress(json.optDouble("progress", 0));  
					JSONArray fileIds = json.optJSONArray("fileids");
					// Each file id becomes a PicInfo already marked 100% uploaded, and a text form
					// of the list is stored as the memo.
					if(fileIds!=null&&fileIds.length()>0){
						ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
						for(int j=0;j<fileIds.length();j++){
							String id = fileIds.optString(j,"");
							if(!StringUtil.isEmpty(id)){
								PicInfo pic = new PicInfo();
								pic.setFileId(id);
								String imgName = PhotoTransfer
										.getCamSuffixPicName(id);
								pic.setPicName(imgName);
								pic.setUpload_progress(100);
								picInfos.add(pic);
							}
						}
						td.setPics(picInfos);
						td.setMemo(ParseUtil.getPicInfoString(picInfos));
					}
				}
				// 0: sent by the current user, 1: received
				if(!StringUtil.isEmpty(staff)&&staff.equals(CAMApp.getInstance().getSelfId())){
					td.setIsCome(0);
				}else{
					td.setIsCome(1);
				}
				
				// Logs from the server are marked as read and sent, since they already exist
				// remotely.
				td.setType(ls.optInt("type", 0));
				td.setIsRead(1);
				td.setIsSend(1);
				String name = GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), staff);
				td.setSenderName(name);
				td.setSendTime(ls.optLong("createtime", 0));
				logs.add(td);
			}
		}
		return logs;
	}
	
	/**
	 * When more than a day is left, minutes are dropped, e.g. 1 day 3 h 20 min gives days and
	 * hours only. With no days and no hours, any whole minute is shown; under a minute the overdue
	 * label is returned, as it is for a negative result.
	 */
	public static String getRemainTimeString(long time){
		long result=time-CAMApp.getServerTimeLong();
		if(result<0){
			return "已超期";
		}else if(result==0){
			return "已到期";
		}
		long day=(result)/ONE_DAYS;
		long hour=(result)%ONE_DAYS/(60*60*1000);	 
		long minute=(result)%ONE_DAYS%(60*60*1000)/(60*1000);
		if(day>0){
			if(hour>0){
				return new StringBuffer().append("剩余").append(day).append("天").append(hour).append("小时").toString();
			}else{
				return new StringBuffer().append("剩余").append(day).append("天").toString();
			}
		}else{
			if(hour>0){
				return new StringBuffer().append("剩余").append(hour).append("小时").toString();
			}else{
				if(minute>0){
					return new StringBuffer().append("剩余").append(minute).append("分钟").toString();
				}else{
					return "已超期";
				}
			}
		}
	}
	/**
	 * Shows days only, rounding up when the leftover hours are 12 or more. E.g. 2 days 13 hours
	 * shows 3 days, and 2 days 11 hours shows 2. Below a day it behaves like getRemainTimeString.
	 */
	public static String getMissionRemainTimeString(long time) {
		long result=time-CAMApp.getServerTimeLong();
		if(result<0){
			return "已超期";
		}else if(result==0){
			return "已到期";
		}
		long day=(result)/ONE_DAYS;
		long hour=(result)%ONE_DAYS/(60*60*1000);	 
		long minute=(result)%ONE_DAYS%(60*60*1000)/(60*1000);
		if(day>0){
			if(hour>0){
				if((result)%ONE_DAYS/(60*60*1000)>=12){
					return new StringBuffer().append("剩余").append(day+1).append("天").toString();
				}else{
					return new StringBuffer().append("剩余").append(day).append("天").toString();
				}	
			}else{
				return new StringBuffer().append("剩余").append(day).append("天").toString();
			}
		}else{
			if(hour>0){
				return new StringBuffer().append("剩余").append(hour).append("小时").toString();
			}else{
				if(minute>0){
					return new StringBuffer().append("剩余").append(minute).append("分钟").toString();
				}else{
					return "已超期";
				}
			}
		}
	}
	
	/**
	 * Clamped to 0..100. If now is before start the remaining time exceeds the span and 100 is
	 * returned; e.g. start 0, end 1000, now 250 gives 75.
	 */
	public static int getRemainProgress(long end, long start) {
		int p = 0;
		long now = CAMApp.getServerTimeLong();
		if (end - now <= 0) {
			return 0;
		} else if (end - now > end - start) {
			return 100;
		} else {
			long remainTime = end - now;
			long dur = end - start;
			p = (int) (100 * remainTime / dur);
		}
		return p;
	}
	
	/**
	 * True when the current user's id appears in the list.
	 */
	public static boolean isMate(ArrayList<String> mates) {
		boolean ismate = false;
		if (mates != null) {
			for (int i = 0; i < mates.size(); i++) {
				String mateId = mates.get(i);
				if (!StringUtil.isEmpty(mateId)
						&& mateId.equals(CAMApp.getInstance().getSelfId())) {
					ismate = true;
					break;
				}
			}
		}
		return ismate;
	}
	
	/**
	 * Same check as the one-argument form, but against the given staffId; an empty staffId always
	 * gives false.
	 */
	public static boolean isMate(ArrayList<String> mates,String staffId) {
		boolean ismate = false;
		if (mates != null&&!StringUtil.isEmpty(staffId)) {
			for (int i = 0; i < mates.size(); i++) {
				String mateId = mates.get(i);
				if (!StringUtil.isEmpty(mateId)
						&& mateId.equals(staffId)) {
					ismate = true;
					break;
				}
			}
		}
		return ismate;
	}

	/**
	 * Same id check as isMate, applied to the list it is given.
	 */
	public static boolean isCc(ArrayList<String> mates) {
		boolean iscc = false;
		if (mates != null) {
			for (int i = 0; i < mates.size(); i++) {
				String mateId = mates.get(i);
				if (!StringUtil.isEmpty(mateId)
						&& mateId.equals(CAMApp.getInstance().getSelfId())) {
					iscc = true;
					break;
				}
			}
		}
		return iscc;
	}

	public static boolean isCreator(String creator) {
		boolean isCreator = false;
		if (!StringUtil.isEmpty(creator)
				&& creator.equals(CAMApp.getInstance().getSelfId())) {
			isCreator = true;
		}
		return isCreator;
	}

	/**
	 * Returns (time - remainTime) in whole minutes, truncated; e.g. a difference of 1,800,000 ms
	 * gives 30. Callers pass the remind value first and the mission start second.
	 */
	public static int getRemindMinetes(long remainTime, long time) {

		final long milltask = time - remainTime;
		int minutes = (int) (milltask / 1000 / 60);
		return minutes;
	}
	
	/**
	 * Null staff and staff without an id are skipped.
	 */
	public static ArrayList<String> toIdList(ArrayList<Staff> staffs){
		ArrayList<String> staffId = new ArrayList<String>();
		if(staffs!=null){
			for(int i=0;i<staffs.size();i++){
				Staff staff = staffs.get(i);
				if(staff!=null){
					if(!StringUtil.isEmpty(staff.getId())){
						staffId.add(staff.getId());
					}		
				}
			}
		}
		return staffId;
	}
	
	/**
	 * Ids that are empty or not in the tenant's staff map are dropped, so the result can be
	 * shorter than ids.
	 */
	public static ArrayList<Staff> toStaffList(ArrayList<String> ids){
		ArrayList<Staff> staffs = new ArrayList<Staff>();
		if(ids!=null){
			for(int i=0;i<ids.size();i++){
				if(!StringUtil.isEmpty(ids.get(i))){
					HashMap<String, Staff> map = CAMApp.getInstance()
							.getStaffMap(CAMApp.getInstance().getTenant(), false);
					Staff staff = map.get(ids.get(i));
					if (staff != null) {
						staffs.add(staff);
					} else {
						continue;
					}
				}
			}
		}
		return staffs;
	}
	
	
	public static String getStaffNameById(String staffId){
		if(StringUtil.isEmpty(staffId)){
			return null;
		}
		HashMap<String, Staff> map = CAMApp.getInstance()
				.getStaffMap(CAMApp.getInstance().getTenant(), false);
		Staff staff = map.get(staffId);
		if(staff==null||StringUtil.isEmpty(staff.getName())){
			return null;
		}
		return staff.getName();
	}
	
	/**
	 * Every entry of newMembers that also appears in oldMembers is removed from the caller's
	 * newMembers list, all occurrences included. E.g. old [a,b] and new [b,c] leave new as [c].
	 * Append is set when anything was removed. The result wraps the same list object; if either
	 * argument is null an empty ListData is returned.
	 */
	public static ListData<String> refreshMem(ArrayList<String> oldMembers ,ArrayList<String> newMembers){
		ListData<String> result = new ListData<String>();
		if(oldMembers !=null && newMembers !=null){
			boolean append = false;
			for(int i =0;i<oldMembers.size();i++){
				String member = oldMembers.get(i);
				if(!StringUtil.isEmpty(member)){
					for(int j =0;j<newMembers.size();j++){
						String newMember = newMembers.get(j);
						if(!StringUtil.isEmpty(newMember) && member.equals(newMember)){
							newMembers.remove(j);
							j--;
							append =true;
						}
					}
				}
			}
			result.add(newMembers);
			result.setAppend(append);
		}
		return result;
	}
	
	
	/**
	 * Lists of different size always count as changed. Otherwise a change is any non-empty old
	 * member with no equal entry in the new list. Null on either side gives false.
	 */
	public static boolean isChange(ArrayList<String> oldMembers ,ArrayList<String> newMembers){
		boolean isChange  =false;
		if(oldMembers !=null && newMembers !=null){
			if(oldMembers.size() != newMembers.size()){
				return true;
			}
			for(int i =0;i<oldMembers.size();i++){
				String member = oldMembers.get(i);
				if(!StringUtil.isEmpty(member)){
					boolean isEqual = false;
					for(int j =0;j<newMembers.size();j++){
						String newMember = newMembers.get(j);
						if(!StringUtil.isEmpty(newMember) && member.equals(newMember)){
							isEqual = true;
							break;
						}
					}
					if(!isEqual){
						return true;
					}
				}
			}
		}
		return isChange;
	}
	
	/**
	 * Seven fixed options, each a number paired with a display label, added only once while the
	 * shared list is empty.
	 */
	public static ArrayList<Remind> getRemindList() {
		if (mDefined.size() == 0) {
			mDefined.add(new Remind(0, "不提醒"));
			mDefined.add(new Remind(5, "5分钟"));
			mDefined.add(new Remind(10, "10分钟"));
			mDefined.add(new Remind(30, "半小时"));
			mDefined.add(new Remind(60, "1小时"));
			mDefined.add(new Remind(120, "2小时"));
			mDefined.add(new Remind(1440, "1天"));
		}
		return mDefined;
	}
	
	/**
	 * The order is save, delete, then version: the mission's log version is stored only after the
	 * new logs are saved and the deleted ids removed. An empty missionId skips everything.
	 */
	public static void parMissionLogJSON(JSONArray logArray,JSONArray delArray,long logVersion,String missionId){
		if(!StringUtil.isEmpty(missionId)){
			MissionLogDbHelper logDb = CAMApp.getInstance()
					.getMissionLogDbHelper(
							CAMApp.getInstance().getTenant());
			ArrayList<Missionlog> mTimeLineDatas = MissionUtil.getChangLogsByArray(missionId, logArray);
			logDb.saveLogList(missionId, mTimeLineDatas);
			if(delArray!=null&&delArray.length()>0){
				ArrayList<String> delIds = new ArrayList<String>();
				for(int j = 0;j<delArray.length();j++){
					String delId = delArray.optString(j);
					if(!StringUtil.isEmpty(delId)){
						delIds.add(delId);
					}
				}
				logDb.delLog(missionId, delIds);
			}	
			CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant())
			.updateLogVersion(missionId, logVersion);
		}
	}
	
	/**
	 * Null for a null array or empty missionId. Entries whose staff id is empty or missing from
	 * the staff map are skipped. A missing comscore comes back from optDouble as NaN.
	 */
	public static ArrayList<EstimateDone> parEstimateJSON(JSONArray newArray,String missionId){
		if(newArray==null||StringUtil.isEmpty(missionId)){
			return null;
		}
		ArrayList<EstimateDone> estimates = new ArrayList<EstimateDone>();
		
		for(int i=0;i<newArray.length();i++){
			JSONObject obj = newArray.optJSONObject(i);
			if(obj!=null){
				EstimateDone estimate = new EstimateDone();
				estimate.setMissionId(missionId);
				String staffId = obj.optString("staffid");   //估分对象id
				double score = obj.optDouble("comscore");    //综合得分
				String remark = obj.optString("remark");  //评语
				JSONArray scoreArr = obj.optJSONArray("score"); //指标得分
				ArrayList<Indicator> indicators = new ArrayList<Indicator>();
				if(scoreArr!=null){
					for(int j=0;j<scoreArr.length();j++){
						Indicator indic = new Indicator();
						JSONObject obj2 = scoreArr.optJSONObject(j);
						String name = obj2.optString("indicatorname");
						int score2 = obj2.optInt("score");
						// Indicators with no name or a negative score are left out.
						if(!StringUtil.isEmpty(name)&&score2>=0){
							indic.setName(name);
							indic.setScor(score2);
							indicators.add(indic);
						}
					}
				}
				if(!StringUtil.isEmpty(staffId)){
					HashMap<String, Staff> map = CAMApp.getInstance()
							.getStaffMap(CAMApp.getInstance().getTenant(), false);
					Staff staff = map.get(staffId);
					if(staff!=null){
						estimate.setStaff(staff);
					}else{
						continue;
					}
					estimate.setComScore(score);
					estimate.setRemark(remark);
					estimate.setIndicators(indicators);
					estimates.add(estimate);
				}
			}
		}
		return estimates;
	}
	
	/**
	 * Only entries with name, file id, oss id and a positive size are kept. Each file's status
	 * comes from the mission-file table, and a missing row (-1) becomes 5. Local path and original
	 * name are looked up in the recent-file table.
	 */
	public static ArrayList<FileBean> parFileJSON(JSONObject obj,String id){
		if(obj==null||StringUtil.isEmpty(id)){
			return null;
		}
		ArrayList<FileBean> fileBeans = new ArrayList<FileBean>();
		
		JSONArray fileArr = obj.optJSONArray("files");
		LatelyFileDbHelper fileDb = CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant());
		MissionFileDbHelper missionFileDb = CAMApp.getInstance().getMissionFileDbHelper(CAMApp.getInstance().getTenant());
		if(fileArr!=null){
			for(int i=0;i<fileArr.length();i++){
				JSONObject fb = fileArr.optJSONObject(i);
				if(fb!=null){
					FileBean fileBean = new FileBean();
					fileBean.setRecordId(id);
					String name = fb.optString("name");  //文件名称
					String fileId = fb.optString("fileid"); //文件id
					String ossid = fb.optString("ossid"); //文件ossid
					long size = fb.optLong("size"); //文件大小
					if(!StringUtil.isEmpty(name)&&!StringUtil.isEmpty(fileId)
							&&!StringUtil.isEmpty(ossid)&&size>0){
						fileBean.setId(fileId);
						fileBean.setType(5); //类型
						fileBean.setOssid(ossid);
						fileBean.setSize(size);
						fileBean.setName(name);
						int status = missionFileDb.getStatusByFileId(fileId);
						if(status==-1){
							status = 5;
						}
						fileBean.setStatus(status);
						String path = fileDb.getFilepath(fileId);
						fileBean.setPath(path);
						String oriName = fileDb.getOriName(fileId);
						fileBean.setOriName(oriName);
						fileBeans.add(fileBean);
					}
				}
			}
		}
		return fileBeans;
	}
	
	/**
	 * Null for null obj or empty id; each non-empty picture id becomes a PicInfo through
	 * genPicInfo.
	 */
	public static ArrayList<PicInfo> parPicJSON(JSONObject obj,String id){
		if(obj==null||StringUtil.isEmpty(id)){
			return null;
		}
		ArrayList<PicInfo> pics = new ArrayList<PicInfo>();
		JSONArray ids = obj.optJSONArray("picids");
		if(ids!=null&&ids.length()>0){
			for(int i=0;i<ids.length();i++){
				
				String fileId = ids.optString(i, "");
				if(!StringUtil.isEmpty(fileId)){
					PicInfo pic = genPicInfo(fileId, id);
					if(pic!=null){
						pics.add(pic);
					}
				}
			}
		}
		return pics;
	}
	
	/**
	 * Builds an already-uploaded picture entry whose path is the mission file directory joined by
	 * the platform separator to the local name derived from the file id. Returns null for an empty
	 * id.
	 */
	public static PicInfo genPicInfo(String id,String recordId){
		if(!StringUtil.isEmpty(id)){
			PicInfo picInfo = new PicInfo();
			picInfo.setFileId(id);
			picInfo.setRecordId(recordId);
			String imgName = PhotoTransfer
					.getCamSuffixPicName(id);
			picInfo.setPicName(imgName);
			picInfo.setUpload_progress(100);
			picInfo.setImgeDirectory(FileUtils.getMissionFilePathDir());
			picInfo.setAddImg(false);
			picInfo.setPath(FileUtils.getMissionFilePathDir()+File.separator
					+imgName);
			return picInfo;
		}
		return null;
	}
	
	/**
	 * Index of the first bean with this id, or -1 for an empty id, empty list or no match.
	 */
	public static int getPosition(String fileId,ArrayList<FileBean> mFileBeans){
		if(StringUtil.isEmpty(fileId)){
			return -1;
		}
		if(mFileBeans==null||mFileBeans.size()==0){
			return -1;
		}
		for(int i = 0;i<mFileBeans.size();i++){
			FileBean fileBean = mFileBeans.get(i);
			if(fileBean!=null&&fileId.equals(fileBean.getId())){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Shown only to the creator while mates still lack estimates. The creator is excluded from the
	 * count when they are a mate, e.g. 4 mates including the creator with 2 estimates gives 3 > 2,
	 * so it is visible.
	 */
	public static boolean isEstIconVisible(Mission mission){
		boolean estIConVisible = false;
		if(mission!=null&&mission.getMate()!=null&&isCreator(mission.getCreator())){
			int estCount = 0;
			if(mission.getEstDone()==null){
				estCount = 0;
			}else{
				estCount = mission.getEstDone().size();
			}
			if(MissionUtil.isMate(mission.getMate())){
				if(mission.getMate().size()-1>estCount){
					estIConVisible = true;
				}
			}else{
				if(mission.getMate().size()>estCount){
					estIConVisible = true;
				}
			}
		}
		return estIConVisible;
	}
	
	/**
	 * Type 1 shows only progress, and type 0 shows the log text. Any other type, or a null log,
	 * gives null.
	 */
	public static String genSimpleLog(Missionlog log,ArrayList<String> mates){
		String l = null;
		if(log!=null){
			// Rounds progress to at most two decimals, using US symbols so the decimal point
			// parses back; 0.456 becomes 0.46 and shows as 46%.
			DecimalFormat df = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
			double p = Double.valueOf(df.format(log.getProgress()));
			
			switch (log.getType()) {
			case 1: // progress change only
				l = log.getSenderName()+"："+"任务进度("+(int)(p*100)+"%)";
				break;
				
			case 0: // text log
				l = log.getSenderName()+"："+parseText(log.getContent());
				// Progress is appended to a text log only when its sender is a mission mate.
				if(MissionUtil.isMate(mates, log.getSenderId())){
					String last = l.substring(l.length()-1, l.length());
					if(last.endsWith("。")||last.endsWith("；")||last.endsWith("！")||last.endsWith(".")||last.endsWith("，")||last.endsWith(",")){
						l = l +" 任务进度"+"("+(int)(p*100)+"%)";
					}else{
						l = l +" 任务进度"+"("+(int)(p*100)+"%)";
					}
				}
				break;
			case 2:
				
				break;
			}
		}
		return l;
	}
	
	/**
	 * Empty string for empty content, invalid JSON or a missing text key.
	 */
	public static String parseText(String content){
		String text = "";
		if(!StringUtil.isEmpty(content)){
			try {
				JSONObject obj = new JSONObject(content);
				text = obj.optString("text","");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return text;
	}
	
	
	/**
	 * Pads the Staff names in place with spaces up to the longest name length, capped at 4. E.g.
	 * names of length 2 and 3 give a maximum of 3, and the 2-letter name gets one space. Longer
	 * names keep their text.
	 */
	public static ArrayList<EstimateDone> addNameBlank(ArrayList<EstimateDone> estimateDones){
		if(estimateDones==null){
			return null;
		}
		int MAX_NAME_LEN = 0;
		for(int i=0;i<estimateDones.size();i++){
			String name = estimateDones.get(i).getStaff().getName();
			if(!StringUtil.isEmpty(name)){
				if(name.length()>MAX_NAME_LEN){
					if(name.length()>4){
						MAX_NAME_LEN = 4;
					}else{
						MAX_NAME_LEN = name.length();
					}
				}
			}
		}
		for(int i=0;i<estimateDones.size();i++){
			String name = estimateDones.get(i).getStaff().getName();
			if(!StringUtil.isEmpty(name)){
				if(name.length()<MAX_NAME_LEN){
					String str ="";
					for(int j=0;j<MAX_NAME_LEN-name.length();j++){
						str+=MissionUtil.BLANK;
					}
					estimateDones.get(i).getStaff().setName(name+str);
				}else if(name.length()>MAX_NAME_LEN){
					if(MAX_NAME_LEN>2){
						String str = name.substring(0, MAX_NAME_LEN-2) + "..";
					}
				}
			}
		}
		return estimateDones;
	}
	
	/**
	 * Sorts in place, highest combined score first. Any pair with a negative score compares as
	 * equal.
	 */
	public static ArrayList<MissionStatistics> sortComScore(ArrayList<MissionStatistics> al){
		Collections.sort(al, new Comparator<MissionStatistics>(){
			@Override
			public int compare(MissionStatistics object1,
					MissionStatistics object2) {
				if(object1!=null&&object2!=null){
					if(object1.getComScore()<0||object2.getComScore()<0){
						return 0;
					}
					return Double.compare(object2.getComScore(), object1.getComScore());
				}
				return 0;
			}
		});
		return al;
	
	}
	
	/**
	 * Same ordering as sortComScore, using each map's value entry cast to Double.
	 */
	public static void sortScore(ArrayList<HashMap<String,Object>> al){
		Collections.sort(al, new Comparator<HashMap<String,Object>>(){
			@Override
			public int compare(HashMap<String, Object> object1,
					HashMap<String, Object> object2) {
				if(object1!=null&&object2!=null){
					if((Double)object1.get("value")<0||(Double)object2.get("value")<0){
						return 0;
					}
					return Double.compare((Double)object2.get("value"), (Double)object1.get("value"));
				}
				return 0;
			}
		});
	}
	
	/**
	 * Only the first two logs are used, as log1 and log2; further entries are ignored.
	 */
	public static Mission setLast2Log(Mission mission,ListData<Missionlog> logs){
		if(logs!=null){
			for(int i=0;i<logs.size();i++){
				switch(i){
				case 0:
					mission.setLog1(genSimpleLog(logs.getArrayList().get(i), mission.getMate()));
					break;
				case 1:
					mission.setLog2(genSimpleLog(logs.getArrayList().get(i), mission.getMate()));
					break;
				}
			}
		}
		return mission;
	}

	/**
	 * The remind offset in minutes comes from getRemindMinetes applied to the mission's remind
	 * value and start.
	 */
	public static void setRemindEvent(Context context,Mission mission) {
		MissionCalendarEventUtil.putMissionEventAndRemind(context, 
				mission.getId(), 
				mission.getTitle(), 
				mission.getStart(), 
				mission.getEnd(), 
				mission.getContent(),
				getRemindMinetes(mission.getRemind(), mission.getStart()));
	}
	
	public static void delRemindEvent(Context context,String missionId){
		MissionCalendarEventUtil.delRemind(context, missionId);
	}
	
	/**
	 * With a stored path, the file is opened directly. If that fails, it retries with the
	 * directory before the original or plain name; the substring drops the separator just before
	 * the name. If the name is not found in the path, a toast says the file may have been moved.
	 * Without a path, the mission directory is tried silently first, then the cloud directory.
	 */
	public static void openFile(Context act, FileBean file) {
		if (!StringUtil.isEmpty(file.getPath())) {
			if (!OpenFileUtil.openFile(act, file.getPath())) {
				if (!StringUtil.isEmpty(file.getOriName())) {
					int oriIndex = file.getPath().indexOf(file.getOriName());
					if (oriIndex > 0) {
						OpenFileUtil.openFile(act, file.getPath().substring(0,
								oriIndex - 1),
								file.getOriName());
					} else {
						T.showShort(
								CAMApp.getInstance(),
								"文件可能被重命名、移动或删除");
					}
				} else {
					int index = file.getPath()
							.indexOf(file.getName());
					if (index != -1) {
						OpenFileUtil
								.openFile(
										act,
										file.getPath().substring(0,
												index - 1), file.getName());
					} else {
						T.showShort(
								CAMApp.getInstance(),
								"文件可能被重命名、移动或删除");
					}
				}
			}
		} else {
			String name = file.getOriName();
			if (!OpenFileUtil.openFileNoTip(act,
					FileUtils.getMissionFilePathDir(), StringUtil.isEmpty(name) ? file.getName()
							: file.getOriName())) {
				OpenFileUtil.openFile(act,
						FileUtils.getCloudPathDir(),StringUtil.isEmpty(name)? file.getName()
								: file.getOriName());
			}
		}
	}
	
	/**
	 * Estimation is allowed once the mission is done or its end has passed server time.
	 */
	public static boolean couldEstimate(Mission mission){
		if(mission==null){
			return false;
		}
		// status 0: done
		if(mission.getStatus()==0||mission.getEnd()<CAMApp.getServerTimeLong()){
			return true;
		}
		return false;
	}
	
	/**
	 * Only 0 and 2 have labels; every other status gives an empty string.
	 */
	public static String getStatusStr(int status) {
		String statusStr = "";
		switch (status) {
		case 0:
			statusStr = "已完成";
			break;
		case 2:
			statusStr = "已取消";
			break;
		default:
			break;
		}
		return statusStr;
	}

}
