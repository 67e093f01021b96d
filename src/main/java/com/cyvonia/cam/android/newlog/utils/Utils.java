/*
 * Keeps work-log data as JSON files with the ".cam" suffix in per-tenant folders on external
 * storage, and merges incoming logs with the cached copies. compare and pullDownCompare diff an
 * incoming Log list against cached WorkLogs. Each returns a map holding "logIds", the logs that
 * need fetching, and "positon", a list with one state map per incoming log ("add", "alter" or
 * "invariability"). combinDate and pullDownCombinDate then use that state list to copy fields into
 * the lists the caller passes in, so those lists are changed in place. Day files hold JSON arrays
 * of logs: getLocalDate reads them, and saveToSDCard, saveWorklogList and saveWorklog write them
 * only inside a storage-permission callback. updateSumary keeps the per-staff summary and
 * blank-staff files in step when a past day gains or loses a log.
 */
package com.cyvonia.cam.android.newlog.utils;

import android.os.Environment;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.newlog.bean.BlankStaff;
import com.cyvonia.cam.android.newlog.bean.Comment;
import com.cyvonia.cam.android.newlog.bean.Log;
import com.cyvonia.cam.android.newlog.bean.Read;
import com.cyvonia.cam.android.newlog.bean.Summary;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.bean.WorkLogVoice;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instance methods need the CAMApp given to the constructor (for getFileList, getBlankMap, selfId
 * and uname), while the static helpers reach the app through CAMApp.getInstance() instead.
 */
public class Utils {
	public static final String imei = "worklog";
	/**
	 * Suffix added to every file name this class builds; names are also cut back to the text
	 * before their first '.' when parsed as numbers.
	 */
	public static final String FILE_TYPE = ".cam"; 
	/**
	 * The static paths are built once, when the class is first loaded, from the tenant
	 * CAMApp.getInstance() reports at that moment, so a later tenant change does not move them.
	 * Unlike the other paths, this one ends with a separator.
	 */
	public static final String WORKLOG_PATH = Environment.getExternalStorageDirectory().toString()+"/worklog/manegerWorklog/"+CAMApp.getInstance().getTenant()+"/";
	/**
	 * Each staff id gets a subfolder here holding one summary object per getPathStr month key;
	 * getSummarys(String,long), getTenSumary and alterSummry use it.
	 */
	public static final String SUMMARY_PATH = Environment.getExternalStorageDirectory().toString()
			+"/worklog/manegerSummarys/"+CAMApp.getInstance().getTenant();
	/**
	 * Each staff id gets a subfolder here holding one blank-staff file per day, named by
	 * Tools.getDate plus the suffix; all the blank-staff readers and writers below use it.
	 */
	public static final String BLANKSTAFF_PATH = Environment.getExternalStorageDirectory().toString()
			+"/worklog/manegerBlankStaff/"+CAMApp.getInstance().getTenant();

	/**
	 * Per-staff summaries whose "summaryDay" array is parsed by convertSummaryDay; read by
	 * getSummarys(...,flag) and getLineSummary and rewritten by alterStaffSummay.
	 */
	public static final String STAFF_SUMMARY_PATH = Environment.getExternalStorageDirectory().toString()
			+"/worklog/summarys/"+CAMApp.getInstance().getTenant();

	public static final String STAFF_BLANKSTAFF_PATH = Environment.getExternalStorageDirectory().toString()
			+"/worklog/blankStaff/"+CAMApp.getInstance().getTenant();

	public static final String STAFF_WORKLOG_PATH = Environment.getExternalStorageDirectory().toString()
			+"/worklog/staffWorklog/"+CAMApp.getInstance().getTenant();
	/**
	 * Must be non-null before any instance method runs; its file listings and cached blank-staff
	 * maps drive the blank-staff and summary readers.
	 */
	public CAMApp app;
	public Utils(CAMApp app) {
		this.app = app;
	}
	
	/**
	 * Turns a date written with the Chinese year, month and day markers into a dash-separated
	 * form, e.g. "Y年M月D日" becomes "Y-M-D", so ShowLongTime can split it on '-'.
	 */
	private static String formatShowTime(String showtime){
		return showtime.replace("年", "-").replace("月", "-").replace("日", "");
	}
	/**
	 * Returns local midnight, in milliseconds, of the given display date. Month and day are
	 * zero-padded into "yyyy/MM/dd 00:00:00"; a ParseException gives 0. A non-numeric month or day
	 * throws NumberFormatException from parseInt, and fewer than three fields throws
	 * ArrayIndexOutOfBoundsException, because neither is caught here.
	 */
	public static long ShowLongTime(String showtime){
		String time = formatShowTime(showtime);
		long timer = 0;
		String[] datas = time.trim().split("-");
		String year = datas[0];
		int month = Integer.parseInt(datas[1]);
		int day = Integer.parseInt(datas[2]);
		String myDateFormat;
		// A one-digit month is padded, e.g. 3 becomes "03", so the text matches the two-digit MM
		// field of the pattern; the day is handled the same way below.
		if (month <= 9) {
			
			myDateFormat = year+"/"+"0"+month;
		}else{
			myDateFormat = year+"/"+month;
		}
		if (day <= 9) {
			
			myDateFormat = myDateFormat+"/0"+day+" 00:00:00";
		}else{
			myDateFormat = myDateFormat+"/"+day+" 00:00:00";
		}
		// The formatter uses the device's default time zone, so the returned instant is midnight
		// in that zone.
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			timer = myFormatter.parse(myDateFormat).getTime();
		
		} catch (ParseException e) {
	
			e.printStackTrace();
		}
		return timer;
	}
	/**
	 * 读取本地文件
	 * 
	 * @param path
	 * @return
	 */
	public ArrayList<WorkLog> getLocalDate(String path) {

		// Returns an empty list when storage is not mounted or the file is absent. Otherwise the
		// whole file is read into a buffer sized from File.length(), decoded with the platform
		// default charset and parsed as a JSON array by convertLocaljson. Any parse failure is
		// logged and yields whatever entries were added before it.
		ArrayList<WorkLog> mlog = new ArrayList<WorkLog>();
		File file = new File(path);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && file.exists()) {
			CAMLog.v("respone", "111"+ path);
			byte[] content = new byte[Long.valueOf(file.length()).intValue()];

			FileInputStream is;
			try {
				is = new FileInputStream(file);
				is.read(content);
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// Decoding uses the same default charset name that saveToSDCard and
				// saveWorklogList use for encoding, so a file written and read on one device
				// round-trips.
				JSONArray jsonlogs = new JSONArray(new String(content, Charset
						.defaultCharset().displayName()));
				convertLocaljson(mlog,jsonlogs);
			} catch (Exception e) {
				CAMLog.v("respone", "cuo"+ e.toString());
				e.printStackTrace();
			}
		}
		return mlog;
	}
	
	/**
	 * For each incoming log, looks up the cached log with the same id. A matching version gives
	 * "invariability", a different version gives "alter" and a missing id gives "add"; only
	 * "alter" and "add" logs go into "logIds". State maps keep the order of newLogs and carry
	 * "newPosition" as the index in newLogs. Example: cached [A v1, B v2], incoming [B v3, C v1]
	 * gives states [B alter 0, C add 1] and logIds [B, C].
	 */
	public HashMap<String,Object> compare(ArrayList<Log> newLogs,ArrayList<WorkLog> oldLog,int oldIndex){
		
		HashMap<String ,Object> maps = new HashMap<String, Object>();
		
		ArrayList<Log> updatelist = new ArrayList<Log>();
		ArrayList<HashMap<String, Object>> StateList = new ArrayList<HashMap<String, Object>>();
		
		// With no cached logs every incoming log is an "add"; these state maps carry no
		// "newPosition" key, unlike the other branch.
		if (oldLog.size()<=0) {
			//第一次请求下载
			for (int i = 0; i < newLogs.size(); i++) {
				
				Log newLog = newLogs.get(i);
				updatelist.add(newLog);
				HashMap<String,Object> map = new HashMap<String,Object>(); 
				map.put("logid", newLog.getLogId());
				map.put("state", "add");
				StateList.add(map);
			}
		}else {
			//非第一次下载
			for (int i = 0; i < newLogs.size(); i++) {
				
				Log newLog = newLogs.get(i);
				
				String logId = newLog.getLogId();
				// The incoming version is converted to long and compared with the cached version
				// by ==.
				long version = Long.valueOf(newLog.getVersion());
				int oldSize = oldLog.size();
					// oldIndex only decides whether the cache is searched at all; the search
					// itself starts from index 0 each time. When oldIndex is at or past the cache
					// size, every incoming log is marked "add" without a lookup.
					if (oldIndex<oldSize) {
						for (int j = 0; j < oldSize; j++) {
							HashMap<String,Object> map = new HashMap<String,Object>(); 
							WorkLog oldlog = oldLog.get(j);
							if (oldlog.getLogId().equals(logId)) {
								if (oldlog.getVersion()==version) {
									map.put("logid", logId);
									map.put("newPosition", i);
									map.put("state", "invariability");
									StateList.add(map);
								}else{
									updatelist.add(newLog);
									 //更新日志的集合
									map.put("logid", logId);
									map.put("newPosition", i);
									map.put("state", "alter");
									StateList.add(map);
								}
								
								break;
							}else{
								// The "add" entry is written only after the last cached log has
								// been checked without a match, so each incoming log yields
								// exactly one state map.
								if (j==oldLog.size()-1) {
									map.put("logid", logId);
									map.put("newPosition", i);
									map.put("state", "add");
									StateList.add(map);
									updatelist.add(newLog);
								}
							}
						}
					}else{
						HashMap<String,Object> map = new HashMap<String,Object>(); 
						//新增
						map.put("logid", logId);
						map.put("newPosition", i);
						map.put("state", "add");
						StateList.add(map);
						updatelist.add(newLog);
					}
			}
		}
		maps.put("logIds", updatelist);
		maps.put("positon", StateList);
		return maps;
	}
	
	/**
	 * 下滑刷新数据校正
	 * @param newLogs
	 * @param oldLog
	 * @param size
	 * @param localId
	 * @return
	 */
	public HashMap<String,Object> pullDownCompare(ArrayList<Log> newLogs,ArrayList<WorkLog> oldLog,int size,String localId){
		
		// Same diff as compare, but both lists are walked from the end, and every state map and
		// changed log is inserted at index 0. The outputs therefore still follow newLogs order.
		// Each incoming log searches the whole cache from its last element down, because index is
		// fixed at oldSize-1.
		HashMap<String ,Object> maps = new HashMap<String, Object>();
		
		ArrayList<Log> updatelist = new ArrayList<Log>();
		ArrayList<HashMap<String, Object>> StateList = new ArrayList<HashMap<String, Object>>();
		int oldSize = oldLog.size();
		int newSize = newLogs.size();
		int index = oldSize-1;
		if (oldLog.size()<=0) {
			//第一次请求下载
			for (int i = 0; i < newLogs.size(); i++) {
				
				Log newLog = newLogs.get(i);
				updatelist.add(newLog);
				HashMap<String,Object> map = new HashMap<String,Object>(); 
				map.put("logid", newLog.getLogId());
				map.put("state", "add");
				StateList.add(map);
			}
		}else {
			//非第一次下载
			//只遍历查找localId，查找结果未被使用
			if (localId!=null)
			for (int i = 0; i < oldSize && !oldLog.get(i).getLogId().equals(localId); i++) {
			}
			// Walking backward while inserting at the front keeps order: for incoming [X, Y], Y is
			// inserted first and X is then placed ahead of it, giving [X, Y].
			for (int i = newSize-1; i >=0; i--) {
				
				Log newLog = newLogs.get(i);
				String logId = newLog.getLogId();
				long version = Long.valueOf(newLog.getVersion());
					for (int j = index; j>=0; j--) {
						HashMap<String,Object> map = new HashMap<String,Object>(); 
						WorkLog oldlog = oldLog.get(j);
						if (oldlog.getLogId().equals(logId)) {
							if (oldlog.getVersion()==version) {
								map.put("logid", logId);
								map.put("newPosition", i);
								map.put("state", "invariability");
								StateList.add(0, map);
							}else{
								updatelist.add(0, newLog);
								 //更新日志的集合
								map.put("logid", logId);
								map.put("newPosition", i);
								map.put("state", "alter");
								StateList.add(0, map);
							}
							
							break;
						}else{
							// Reaching j==0 without a match means no cached log has this id, so
							// the log is added as new.
							if (j==0) {
								map.put("logid", logId);
								map.put("newPosition", i);
								map.put("state", "add");
								StateList.add(0, map);
								updatelist.add(0, newLog);
							}
						}
					}
			}
		}
		maps.put("logIds", updatelist);
		maps.put("positon", StateList);
		return maps;
	}
	/**
	 * Builds the monthly file key for summaries: the date is formatted with
	 * DateFormatUtil.LEAVE_DATE_FORMATE, split on '-', and the first two fields are joined with
	 * '_'. The format must produce at least two '-'-separated fields, or datas[1] throws.
	 */
	public static String getPathStr(long time){
		Date date = new Date(time);
		String dateString = DateFormatUtil.LEAVE_DATE_FORMATE
				.format(date);
		String[] datas = dateString.split("-");
		return datas[0]+"_"+datas[1];
	}
	
	/**
	 * 请求本地的summarys
	 * @param staffId
	 * @param selectTime
	 * @return
	 */
	public HashMap<String, Object> getSummarys(String staffId,long selectTime){
		// Reads SUMMARY_PATH/staffId/<month key>.cam. Returns an empty map when the file is
		// missing or cannot be parsed, otherwise the map built by convertSummaryData.
		String path = SUMMARY_PATH+File.separator+staffId+File.separator+getPathStr(selectTime)+FILE_TYPE;
		HashMap<String, Object> resultSummarys = new HashMap<String, Object>();
		File file = new File(path);
		if (file.exists()) {
			byte[] content = new byte[Long.valueOf(file.length()).intValue()];

			FileInputStream is;
			try {
				is = new FileInputStream(file);
				is.read(content);
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				JSONObject jsonlogs = new JSONObject(new String(content, Charset
						.defaultCharset().displayName()));
				resultSummarys = convertSummaryData(jsonlogs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultSummarys;
	}
	/**
	 * 本地方法区
	 * @param path
	 * @return
	 */
	public HashMap<String, Object> getSummarys(String path){
		// Unlike the overload above, a missing file or a parse failure yields null rather than an
		// empty map, and getTenSumary stores that null as the value.
		HashMap<String, Object> resultSummarys = null;
		File file = new File(path);
		if (file.exists()) {
			byte[] content = new byte[Long.valueOf(file.length()).intValue()];

			FileInputStream is;
			try {
				is = new FileInputStream(file);
				is.read(content);
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				JSONObject jsonlogs = new JSONObject(new String(content, Charset
						.defaultCharset().displayName()));
				resultSummarys = convertSummaryData(jsonlogs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			return null;
		}
		return resultSummarys;
	}
	/**
	 * 请求最新10条summary 本地方法区
	 * @param map
	 * @param staffId
	 * @return
	 */
	public HashMap<String, Object> getTenSumary(HashMap<String, Object> map,String staffId){
		// Loads up to 10 summary files in the order app.getFileList returns them, keyed by the
		// file name up to its first '.'. A name without a '.' makes substring(0,-1) throw. The map
		// passed in is filled and returned.
		String path = SUMMARY_PATH+File.separator+staffId;
		String[] paths = app.getFileList(path);
		if (paths!=null) {
			if (paths.length>10) {
				for (int i = 0; i < 10; i++) {
					String filePath = path+File.separator+paths[i];
					//转化时间戳
					map.put(paths[i].substring(0, paths[i].indexOf(".")), getSummarys(filePath));
				}
			}else{
				for (int i = 0; i < paths.length; i++) {
					String filePath = path+File.separator+paths[i];
					//转化时间戳
					map.put(paths[i].substring(0, paths[i].indexOf(".")), getSummarys(filePath));
				}
			}
		}
		return map;
	}
	/**
	 * 成员summary按月读取本地方法
	 * @param staffId
	 * @param selectTime
	 * @return
	 */
	public HashMap<String, Object> getSummarys(String staffId,long selectTime,boolean flag){
		
		// Reads the per-staff file under STAFF_SUMMARY_PATH for the month of selectTime and parses
		// it with convertSummaryDay. Returns an empty map when the file is missing or cannot be
		// parsed.
		String path = STAFF_SUMMARY_PATH+File.separator+staffId+File.separator+getPathStr(selectTime)+FILE_TYPE;
		HashMap<String, Object> resultSummarys = new HashMap<String, Object>();
		File file = new File(path);
		if (file.exists()) {
			byte[] content = new byte[Long.valueOf(file.length()).intValue()];

			FileInputStream is;
			try {
				is = new FileInputStream(file);
				is.read(content);
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				JSONObject jsonlogs = new JSONObject(new String(content, Charset
						.defaultCharset().displayName()));
				resultSummarys = convertSummaryDay(jsonlogs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultSummarys;
	}
	/**
	 * 遍历 10个文件
	 * @param map
	 * @param staffId
	 * @return
	 */
	public HashMap<String, Object> getLineSummary(HashMap<String, Object> map,String staffId){
		// Same walk as getTenSumary over the staff summary folder: at most 10 names, keyed by the
		// text before the first '.', each parsed by getLineDate into the caller's map.
		String path = STAFF_SUMMARY_PATH+File.separator+staffId;
		String[] files = app.getFileList(path);
		if (files!=null) {
			if (files.length>10) {
				for (int i = 0; i < 10; i++) {
					String filePath = path+File.separator+files[i];
					//转化时间戳
					String str = files[i].substring(0, files[i].indexOf("."));
					CAMLog.v("respone", "path="+filePath);
					map.put(str, getLineDate(filePath));
				}
			}else{
				for (int i = 0; i < files.length; i++) {
					String filePath = path+File.separator+files[i];
					//转化时间戳
					map.put(files[i].substring(0, files[i].indexOf(".")), getLineDate(filePath));
				}
			}
		}
		return map;
	}
	
	/** 读取按线条存储的数据，区分存储
	 * @param path
	 * @return
	 */
	public HashMap<String, Object> getLineDate(String path){
		// Reads one day-split summary file; a missing or unparsable file gives an empty map, not
		// null.
		HashMap<String, Object> resultSummarys = new HashMap<String, Object>();
		File file = new File(path);
		if (file.exists()) {
			byte[] content = new byte[Long.valueOf(file.length()).intValue()];
			
			FileInputStream is;
			try {
				is = new FileInputStream(file);
				is.read(content);
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				JSONObject jsonlogs = new JSONObject(new String(content, Charset
						.defaultCharset().displayName()));
				resultSummarys = convertSummaryDay(jsonlogs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultSummarys;
	}
	
	/**
	 * Collects blank-staff entries for selfId from app.getBlankMap. Scanning names from the end,
	 * timeIndex becomes the first index whose numeric name is at or after sTime's day; isnewData
	 * marks that none is. With an end time, entries from timeIndex down to before eTime are
	 * collected. With eTime 0, a first call takes every entry up to timeIndex and a later call
	 * takes only sTime's day. Entries are kept only when compareMonth matches sTime. Any Throwable
	 * is swallowed, leaving a partial list.
	 */
	public ArrayList<BlankStaff> getBlankStaffList(String selfId,long sTime,long eTime,boolean isFrist){
		
		ArrayList<BlankStaff> blankStaffs = new ArrayList<BlankStaff>();
		String path = BLANKSTAFF_PATH+File.separator+selfId;
		String[] paths = app.getFileList(path);
		if (paths!=null&&paths.length>0) {
			try {
				long currnetTime = Long.parseLong(Tools.getDate(sTime));
				int timeIndex = -1;
				//存储新添加的数据
				 boolean isnewData = false;
				// The scan depends on the order app.getFileList gives the names; the first hit
				// from the end wins.
				for (int i = paths.length-1; i >=0; i--) {
					long limitTime = Long.parseLong(paths[i].substring(0, paths[i].indexOf(".")));
					if (currnetTime<=limitTime) {
						timeIndex = i;
						break;
					}
					if (i==0) {
						isnewData = true;
					}
				}
				if (eTime!=0) {
					
					long endDate = Long.parseLong(Tools.getDate(eTime));
					// The walk stops at the first name whose value reaches the end day. Each kept
					// entry is inserted at index 0, so the result runs from lower to higher index.
					for (int i = timeIndex; i >=0; i--) {
						long limitTime = Long.parseLong(paths[i].substring(0, paths[i].indexOf(".")));
						String fileDate = paths[i].substring(0, paths[i].indexOf("."));
						if (limitTime>=endDate) {
							break;
						}else{
							String endPath = BLANKSTAFF_PATH+File.separator+selfId+File.separator+limitTime+FILE_TYPE;
							if (compareMonth(fileDate, sTime))
								blankStaffs.add(0, (BlankStaff) app.getBlankMap(endPath).get(fileDate));
						}
					}
				}else{
					if (isFrist) {
						if (isnewData==false&&paths.length>0)
							for (int i = 0; i <= timeIndex; i++) {
								String limitTime = paths[i].substring(0, paths[i].indexOf("."));
								if (compareMonth(limitTime, sTime)){
									String endPath = BLANKSTAFF_PATH+File.separator+selfId+File.separator+limitTime+FILE_TYPE;
									BlankStaff blankStaff = (BlankStaff) app.getBlankMap(endPath).get(limitTime);
									if (blankStaff!=null)
									blankStaffs.add(blankStaff);
								}
							}
					}else{
						String limitTime = Tools.getDate(sTime);
						String endPath = BLANKSTAFF_PATH+File.separator+selfId+File.separator+limitTime+FILE_TYPE;
						if (compareMonth(limitTime, sTime))
						 {
							BlankStaff blankStaff = (BlankStaff) app.getBlankMap(endPath).get(limitTime);
							if (blankStaff!=null)
							blankStaffs.add(blankStaff);
						}
					}
				}
			} catch (Throwable e) {
			}
		}else{
			return blankStaffs;
		}
		return blankStaffs;
	}
	
	/**
	 * Returns entries whose file name, with '_' removed and read as a number, lies between
	 * getPreMonthTime() and today's Tools.getDate value, both ends included. Each file is read
	 * directly through getBlankStaffs rather than app.getBlankMap. Names are visited from last to
	 * first, so the result is in reverse listing order.
	 */
	public ArrayList<BlankStaff> getAllBlankStaff(String selfId){
		ArrayList<BlankStaff> blankStaffs = new ArrayList<BlankStaff>();
		String path = BLANKSTAFF_PATH+File.separator+selfId;
		String[] paths = app.getFileList(path);
		long time = Long.parseLong(Tools.getDate(System.currentTimeMillis()));
		long limitTime =getPreMonthTime();
		//读取一个月前至今的文件
		if (paths!=null&&paths.length>0) {
			for (int i = paths.length-1; i >=0; i--) {
				String strT = paths[i].substring(0, paths[i].indexOf(".")).replace("_", "");
				long filetime = Long.parseLong(strT);
				if (time>=filetime&&filetime>=limitTime) {
					String endPath = BLANKSTAFF_PATH+File.separator+selfId+File.separator+filetime+FILE_TYPE;
					BlankStaff  blankStaff = getBlankStaffs(selfId, endPath);
					if (blankStaff!=null) 
						blankStaffs.add(blankStaff);
				}
			}
		}
		return blankStaffs;
	}
	/**
	 * Moves the current time back one calendar month; Calendar clamps the day when the earlier
	 * month is shorter. It then formats with LEAVE_DATE_FORMATE, strips '-' and parses the digits
	 * as a long, so getAllBlankStaff can compare it numerically with file names.
	 */
	public long getPreMonthTime(){
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MONTH,  -1);
		String time = DateFormatUtil.LEAVE_DATE_FORMATE.format(calendar.getTime());
		return Long.parseLong(time.replace("-", ""));
	}
	
	
	/**
	 * @param staffId
	 * @param startTime
	 * @return
	 */
	public ArrayList<BlankStaff> getBlankStaffList(String staffId,long startTime){
		// Finds, from the end, the last name at or after startTime's day and takes every later
		// entry through app.getBlankMap; those values are added even when null. If no name
		// qualifies, or the match is the final name, every entry is taken, but only when the start
		// day is later than the first name. Errors are swallowed.
		ArrayList<BlankStaff> blankStaffs = new ArrayList<BlankStaff>();
		String path = BLANKSTAFF_PATH+File.separator+staffId;
		String[] paths = app.getFileList(path);
		if (paths!=null&&paths.length>0) {
			try {
				long currnetTime = Long.parseLong(Tools.getDate(startTime));
				int timeIndex = -1;
				for (int i = paths.length-1; i >=0; i--) {
					long limitTime = Long.parseLong(paths[i].substring(0, paths[i].indexOf(".")));
					if (currnetTime<=limitTime) {
						timeIndex = i+1;
						break;
					}
				}
				int lenghts = paths.length;
				if (timeIndex!=-1&&timeIndex<lenghts) {
					
					for (int i = timeIndex; i < lenghts; i++) {
						
						String limitTime = paths[i].substring(0, paths[i].indexOf("."));
						String endPath = BLANKSTAFF_PATH+File.separator+staffId+File.separator+limitTime+FILE_TYPE;
						blankStaffs.add((BlankStaff) app.getBlankMap(endPath).get(limitTime));
					}
				}else if(lenghts>0){
					long first = Long.parseLong(paths[0].substring(0, paths[0].indexOf(".")));
					if (currnetTime>first) {
						for (int i = 0; i < lenghts; i++) {
							
							String limitTime = paths[i].substring(0, paths[i].indexOf("."));
							String endPath = BLANKSTAFF_PATH+File.separator+staffId+File.separator+limitTime+FILE_TYPE;
							blankStaffs.add((BlankStaff) app.getBlankMap(endPath).get(limitTime));
						}
					}
				}
			} catch (Throwable e) {
			}
		}else{
			
			return blankStaffs;
		}
		return blankStaffs;
	}
	
	
	
	
	/**
	 * 读取当前月下的blankstaff
	 * @param staffId
	 * @param startTime
	 * @return
	 */
	public ArrayList<BlankStaff> getMonthLastDayBlankStaff(String staffId,long startTime){
		// Same search as getBlankStaffList(String,long), but it keeps only later entries in
		// startTime's month (compareMonth) and has no fallback, so an empty list results when no
		// later file exists.
		ArrayList<BlankStaff> blankStaffs = new ArrayList<BlankStaff>();
		String path = BLANKSTAFF_PATH+File.separator+staffId;
		String[] paths = app.getFileList(path);
		if (paths!=null&&paths.length>0) {
			try {
				long currnetTime = Long.parseLong(Tools.getDate(startTime));
				int timeIndex = -1;
				for (int i = paths.length-1; i >=0; i--) {
					long limitTime = Long.parseLong(paths[i].substring(0, paths[i].indexOf(".")));
					if (currnetTime<=limitTime) {
						timeIndex = i+1;
						break;
					}
				}
				int lenghts = paths.length;
				if (timeIndex!=-1&&timeIndex<lenghts) {
					
					for (int i = timeIndex; i < lenghts; i++) {
						
						String limitTime = paths[i].substring(0, paths[i].indexOf("."));
						if (compareMonth(limitTime, startTime)) {
							
							String endPath = BLANKSTAFF_PATH+File.separator+staffId+File.separator+limitTime+FILE_TYPE;
							blankStaffs.add((BlankStaff) app.getBlankMap(endPath).get(limitTime));
						
						}
					}
				}
			} catch (Throwable e) {
			}
		}
		return blankStaffs;
	}
	public BlankStaff getBlankStaffs(String staffId,String Path){
		
		// Returns the parsed object, or the fresh unfilled BlankStaff when the file is missing or
		// its JSON cannot be parsed; staffId is not read. Because convertBlankstaffData also
		// returns a new object, the result is never null.
		BlankStaff blankStaff = new BlankStaff();
		File file = new File(Path);
		if (file.exists()) {
			byte[] content = new byte[Long.valueOf(file.length()).intValue()];

			FileInputStream is;
			try {
				is = new FileInputStream(file);
				is.read(content);
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				JSONObject jsonlogs = new JSONObject(new String(content, Charset
						.defaultCharset().displayName()));
				blankStaff = convertBlankstaffData(jsonlogs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return blankStaff;
	}
	
	/**
	 * 按日期读取本地日志list
	 * @param path
	 * @param size
	 * @param isFirstPage
	 * @param lastLogDate
	 * @return
	 */
	public ArrayList<WorkLog> getlocalLog(String path,int size,boolean isFirstPage,long lastLogDate){
		
		//当前列表最后一条
		long lastTime = Long.parseLong(Tools.getDate(lastLogDate));
		// Pages through day files by date. Nothing is read unless the folder holds more files than
		// size. With one file, it loads that file when lastLogDate is 0 or the file's day is not
		// after lastLogDate's day. With several, the names are sorted newest first, the first size
		// are skipped, and whole day files are added until at least 20 logs are gathered, so one
		// large day can exceed 20. Any error yields the logs gathered so far.
		ArrayList<WorkLog> mlog = new ArrayList<WorkLog>();
		File filedir = new File(path);
		String[] dates = null;
		if (filedir.exists()&&filedir.isDirectory()) {
			try {
				dates = filedir.list();
				if (size<dates.length) {
					if (dates.length==1) {
						if (lastLogDate==0) {
							String filename = dates[0].substring(0, dates[0].indexOf("."));
							mlog.addAll(getLocalDate(path+File.separator+filename+FILE_TYPE));
						}
						else
						{
							long lastDate = Long.parseLong(dates[0].substring(0, dates[0].indexOf(".")));
							String filename = dates[0].substring(0, dates[0].indexOf("."));
							if (lastTime>=lastDate) {
								mlog.addAll(getLocalDate(path+File.separator+filename+FILE_TYPE));
							} 
						}
					}else if (dates.length>1) {
						// compare sorts the array in place and returns it, so dates and strDate
						// are the same array in the same order.
						String[] strDate =compare(dates);
						for (int i = size; i < strDate.length; i++) {
							if (lastLogDate==0) {
								String filename = strDate[i].substring(0, strDate[i].indexOf("."));
								mlog.addAll(getLocalDate(path+File.separator+filename+FILE_TYPE));
							if (mlog.size()>=20) {
								break;
							}
							}
							else
							{
								long lastDate = Long.parseLong(strDate[i].substring(0, strDate[i].indexOf(".")));
								String filename = dates[i].substring(0, strDate[i].indexOf("."));
								if (lastTime>=lastDate) {
									mlog.addAll(getLocalDate(path+File.separator+filename+FILE_TYPE));
								} 
								if (mlog.size()>=20) {
									break;
								}
							}
						}
					}
				}
			} catch (Throwable e) {
				
			}
		}
		return mlog;
	}
	
		
	/**
	 * 数据取重读取除去已加载完的部分
	 * @param allLogs
	 * @param path
	 * @param loaded
	 * @param isFirstPage
	 * @return
	 */
	public ArrayList<WorkLog> loadDate(ArrayList<Log> allLogs,String path,ArrayList<Long> loaded,boolean isFirstPage){
		
		// Works out which distinct logDate values in allLogs still need loading. Adjacent equal
		// dates collapse into one entry, and dates already in loaded are dropped. The remaining
		// dates are then recorded in the caller's loaded list, and each day file is read. Example
		// (first page): dates [5,5,3] with loaded [3] gives loadDate [5], loaded becomes [3,5],
		// and file Tools.getDate(5)+".cam" is read.
		ArrayList<WorkLog> resultLogs = new ArrayList<WorkLog>();
		ArrayList<Long> loadDate = new ArrayList<Long>();
		
		if (isFirstPage) {
			if (allLogs.size()>0) {
				long logTime = allLogs.get(0).getLogDate();
				loadDate.add(logTime);
				for (int i = 0; i < allLogs.size(); i++) {
					
					long tempTime = Long.valueOf(allLogs.get(i).getLogDate());
					if (logTime==tempTime) {
					}else{
						loadDate.add(tempTime);
						logTime= tempTime;
					}
				}
			}
		}else{
			// For later pages the first date seeds the list and the logs are then walked from the
			// last one back, so dates come out in reverse list order.
			if (allLogs.size()>0) {
				long logTime = allLogs.get(0).getLogDate();
				loadDate.add(logTime);
				
				for (int i = allLogs.size()-1; i >=0 ; i--) {
					
					long tempTime = Long.valueOf(allLogs.get(i).getLogDate());
					if (logTime==tempTime) {
					}else{
						loadDate.add(tempTime);
						logTime= tempTime;
					}
				}
			}
		}
		
		
		// Removing while walking loadDate backward means remove(i) only shifts elements already
		// visited.
		for (int i = loadDate.size()-1; i >= 0; i--) {
			long tempDate = loadDate.get(i);
			for (int j = loaded.size()-1; j >=0; j--) {
				long tempLoaded = loaded.get(j);
				if (tempDate==tempLoaded) {
					loadDate.remove(i);
					break;
				}
			}
		}
		// Adding the new dates to the caller's loaded list means a later call with the same dates
		// reads no files.
		for (int i = 0; i < loadDate.size(); i++) {
			long tempDate = loadDate.get(i);
			loaded.add(tempDate);
		}
		
		for (int i = 0; i < loadDate.size(); i++) {
			String dateStr = Tools.getDate(loadDate.get(i));
			resultLogs.addAll(getLocalDate(path+File.separator+dateStr+FILE_TYPE));
		}
		
		return resultLogs;
	}
	/**
	 * 根据文件名降序排列
	 * @param indicators
	 * @return
	 */
	public static String[] compare(String [] indicators)
    {

        // Sorts file names in place by the number before their first '.', largest first, with an
        // O(n²) exchange sort, and returns the same array. Null or empty input returns a new empty
        // array. Example: ["3.cam","10.cam","7.cam"] becomes ["10.cam","7.cam","3.cam"].
        String temp = "";
        // 先转化成数字并按从大到小排序
        
        if (indicators==null||indicators.length==0) {
			return new String[0];
		}
        for(int i = 0; i < indicators.length; i++)
        {
            for(int j = i + 1; j < indicators.length; j++)
            {
            	long time1 = 0;
            	long time2 = 0;
            	// Both values start at 0. If the first name fails to parse, neither is set and no
            	// swap happens; if only the second fails, it counts as 0.
            	try {
            		time1 = Long.parseLong(indicators[i].substring(0, indicators[i].indexOf(".")));
            		time2 = Long.parseLong(indicators[j].substring(0, indicators[j].indexOf(".")));
				} catch (Throwable e) {
				}
				if(time1 < time2)
				{
					temp = indicators[i];
					indicators[i] = indicators[j];
					indicators[j] = temp;
				}
            }
        }
        return indicators;
    }
	/**
	 * 合并转换成可以加载的数据
	 * @param allLogs
	 * @param localLogs
	 * @param loadtemporaryLog
	 * @param stateList
	 * @param size
	 * @param localId
	 * @return
	 */
	public ArrayList<WorkLog> combinDate(ArrayList<WorkLog> allLogs,ArrayList<WorkLog> localLogs,ArrayList<WorkLog> loadtemporaryLog,ArrayList<HashMap<String, Object>> stateList,int size,String localId){
		
		// Builds copies of the state-listed logs, with "add" and "alter" taken from localLogs and
		// "invariability" taken from allLogs; ids that are not found are skipped. The copies are
		// placed just after localId in both display lists. When size equals the current length of
		// allLogs, they are simply appended to both lists, so the same objects sit in each.
		// Returns the copies.
		ArrayList<WorkLog> resultLogs = new ArrayList<WorkLog>();
		int logSize = allLogs.size();
		int tempLogSize = loadtemporaryLog.size();
		int localIndex = 0;
		int tempIndex = 0;
		
		// Each copyLog call appends a new WorkLog carrying the map's state, so resultLogs follows
		// stateList order.
		if (stateList != null && stateList.size() > 0) {
			//需要将数据添加到两个集合去，一个有序的详细日志，一个内聚的日志list总览
			for (int i = 0; i < stateList.size(); i++) {
				HashMap<String, Object> map = stateList.get(i);
				String action = (String) map.get("state");
				if (action.equals("add")) {
					// 新增整个对象
					copyLog(resultLogs, localLogs, map);
					
				} else if (action.equals("alter")) {
					// 修改
					copyLog(resultLogs, localLogs, map);
				
				} else if (action.equals("invariability")) {
					copyLog(resultLogs, allLogs, map);
				}
			}
			//结果集
			int resultSize = resultLogs.size();
			// localIndex and tempIndex point one past localId in each list. They stay 0, meaning
			// the front of the list, when localId is null, empty or absent.
			if (localId!=null&&!localId.equals("")) {
				for (int i = 0; i < logSize; i++) {
					if (localId.equals(allLogs.get(i).getLogId())) {
						localIndex=i+1;
						break;
					}
				}
				for (int i = 0; i < tempLogSize; i++) {
					if (localId.equals(loadtemporaryLog.get(i).getLogId())) {
						tempIndex=i+1;
						break;
					}
				}
			}
			
			if (size==logSize) {
				//第一页
				allLogs.addAll(resultLogs);
				loadtemporaryLog.addAll(resultLogs);
			}else{
				//获取下标
				for (int j = 0; j < resultSize; j++) {
					
					
					// Existing slots are overwritten in place and the rest appended. Example:
					// allLogs of 5 with localId at 2 gives localIndex 3; with 4 results, slots 3
					// and 4 are overwritten and results 2 and 3 are appended.
					if (localIndex+j<logSize) {
						WorkLog tempLog = allLogs.get(localIndex+j);
						WorkLog returnLog = resultLogs.get(j);
						copyHashMap(returnLog, tempLog);
					}else{
						allLogs.add(resultLogs.get(j));
					}
				}
				for (int j = 0; j < resultSize; j++) {
					
					
					if (tempIndex+j<tempLogSize) {
						WorkLog tempLog = loadtemporaryLog.get(tempIndex+j);
						WorkLog returnLog = resultLogs.get(j);
						copyHashMap(returnLog, tempLog);
						// When CAMApp.isMR is set, each merged log's staff name is also removed
						// from its day's blank-staff file.
						if(CAMApp.isMR)
							deleteBlankName(returnLog);
					}else{
						WorkLog tempLog = resultLogs.get(j);
						loadtemporaryLog.add(tempLog);
						if(CAMApp.isMR)
							deleteBlankName(tempLog);
					}
				}
					
					
			}
		}
		return resultLogs;
	}
	
	/**
	 * 下拉合并更新
	 * @param allLogs
	 * @param localLogs
	 * @param loadtemporaryLog
	 * @param stateList
	 * @param localId
	 * @return
	 */
	public ArrayList<WorkLog> pullDownCombinDate(ArrayList<WorkLog> allLogs,ArrayList<WorkLog> localLogs,ArrayList<WorkLog> loadtemporaryLog,ArrayList<HashMap<String, Object>> stateList,String localId){
		
		// Pull-down counterpart of combinDate: copies are built from stateList walked backward,
		// then written into the slots just before localId in allLogs and loadtemporaryLog. When
		// the slots run out, they are inserted at the front.
		ArrayList<WorkLog> resultLogs = new ArrayList<WorkLog>();
		int logSize = allLogs.size();
		int tempLogSize = loadtemporaryLog.size();
		int localIndex = 0;
		int tempIndex = 0;
		
		
		// localIndex and tempIndex are the positions just before localId. They stay 0 when the id
		// is absent and become -1 when localId is at index 0.
		for (int i = 0; i < allLogs.size(); i++) {
			if (allLogs.get(i).getLogId().equals(localId)) {
				localIndex=i-1;
				break;
			}
		}
		for (int i = 0; i < tempLogSize; i++) {
			if (loadtemporaryLog.get(i).getLogId().equals(localId)) {
				tempIndex=i-1;
				break;
			}
		}
		
		if (stateList != null && stateList.size() > 0) {
			//需要将数据添加到两个集合去，一个有序的详细日志，一个聚合的日志list总览
			for (int i = stateList.size()-1; i >=0 ; i--) {
				HashMap<String, Object> map = stateList.get(i);
				String action = (String) map.get("state");
				if (action.equals("add")) {
					// 新增整个对象
					copyLog(resultLogs, localLogs, map);
					
				} else if (action.equals("alter")) {
					// 修改
					copyLog(resultLogs, localLogs, map);
				
				} else if (action.equals("invariability")) {
					copyLog(resultLogs, allLogs, map);
				}
			}
		}
		//结果集
		int resultSize = resultLogs.size();
		// With an existing list, the last result goes to localIndex, the one before it to
		// localIndex-1, and so on. Example: localIndex 2 with 4 results writes indexes 2, 1 and 0
		// and inserts the first result at the front.
		if (logSize>0) {
		
			//获取下标
			for (int j = resultSize-1; j >= 0; j--) {
				
				if (localIndex-(resultSize-(j+1))>=0) {
					WorkLog tempLog = allLogs.get(localIndex-(resultSize-(j+1)));
					WorkLog returnLog = resultLogs.get(j);
					copyHashMap(returnLog, tempLog);
				}else{
					allLogs.add(0,resultLogs.get(j));
				}
			}
			for (int j = resultSize-1; j >= 0; j--) {
				
				
				if (tempIndex-(resultSize-(j+1))>=0) {
					WorkLog tempLog = resultLogs.get(j);
					WorkLog returnLog = loadtemporaryLog.get(tempIndex-(resultSize-(j+1)));
					copyHashMap(tempLog, returnLog);
					if(CAMApp.isMR)
						deleteBlankName(tempLog);
				}else{
					WorkLog tempLog = resultLogs.get(j);
					loadtemporaryLog.add(0,tempLog);
					if(CAMApp.isMR)
						deleteBlankName(tempLog);
				}
			}
		
		}else{
			
			// Inserting from the last result to the first at index 0 leaves both empty lists in
			// resultLogs order.
			for (int j = resultSize-1; j >=0; j--) {
				WorkLog tempLog = resultLogs.get(j);
				allLogs.add(0,tempLog);
				loadtemporaryLog.add(0, tempLog);
			}
		}
		return resultLogs;
	}
	
	/**
	 * 拷贝
	 * @param locallist
	 * @param localLogs
	 * @param logMap
	 */
	public void copyLog(ArrayList<WorkLog> locallist,ArrayList<WorkLog> localLogs,HashMap<String, Object> logMap){
		// Only the first log whose id equals the map's "logid" is copied. The copy is a new
		// WorkLog with the map's state, so changing it does not replace the entry in localLogs;
		// with no match nothing is appended.
		for (int i = 0; i < localLogs.size(); i++) {
			WorkLog log = localLogs.get(i);
			if (logMap.get("logid").equals(log.getLogId())) {
				WorkLog workLog = new WorkLog();
				copyHashMap(log,workLog);
				workLog.setState((String) logMap.get("state"));
				locallist.add(workLog);
				break;
			}
		}
	}
	/**
	 * @param newLog
	 * @param oldLogs
	 */
	public void copyWorklog(WorkLog newLog,ArrayList<WorkLog> oldLogs){
		
		// Overwrites the fields of the first old log with the same id; other entries with that id
		// are left as they are.
		String logId = newLog.getLogId();
		for (int i = 0; i < oldLogs.size(); i++) {
			WorkLog oldLog = oldLogs.get(i);
			if (logId.equals(oldLog.getLogId())) {
				copyHashMap(newLog,oldLog);
				break;
			}
		}
	}
	
	
	/**
	 * Copies eighteen fields from fromlog onto Tolog. The state set by copyLog and the temporary
	 * flag set by createNewLog are not copied, so the target keeps its own values for them. The
	 * list fields are passed on as the getters return them.
	 */
	public void copyHashMap(WorkLog fromlog,WorkLog Tolog){
		Tolog.setLogId(fromlog.getLogId());
		Tolog.setAddress(fromlog.getAddress());
		Tolog.setVersion(fromlog.getVersion());
		Tolog.setCategory(fromlog.getCategory());
		Tolog.setStaffId(fromlog.getStaffId());
		Tolog.setPhotoamount(fromlog.getPhotoamount());
		Tolog.setLogPicture(fromlog.getLogPicture());
		Tolog.setStaffName(fromlog.getStaffName());
		Tolog.setCreateTime(fromlog.getCreateTime());
		Tolog.setLogDate(fromlog.getLogDate());
		Tolog.setLat(fromlog.getLat());
		Tolog.setLng(fromlog.getLng());
		Tolog.setContent(fromlog.getContent());
		Tolog.setCommentList(fromlog.getCommentList());
		Tolog.setReadList(fromlog.getReadList());
		Tolog.setPicList(fromlog.getPicList());
		Tolog.setDeleted(fromlog.isDeleted());
		Tolog.setVoiceList(fromlog.getVoiceList());
	}
	
	public void saveWorklogList(ArrayList<WorkLog> list,final String path){
		
		// Serialized before the permission check, so the text written is the list's content at
		// call time.
		final String data =  JSONUtil.workLogToString(list);
		
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The file is created and overwritten only when permission is granted; parent folders
			// are not created here, unlike in saveToSDCard. A denied permission shows a message
			// built from the missing permissions.
			Helper.isStorageCanUse(app, new PermissionManager.PermissionsListener() {
				@Override
				public void onPermissionGranted() {
					File file = new File(path);
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					OutputStream outputStream = null;
					try {
						outputStream = new FileOutputStream(file);
						outputStream.write(data.getBytes(Charset
								.defaultCharset().displayName()));
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (outputStream != null)
							try {
								outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
					}
				}

				@Override
				public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> permissions) {
					super.onPermissionDenied(permissions);
					T.show(app, Helper.getNoPermissionString(permissions));
				}
			});
		} else {
			CAMLog.v("respone","sdCard不存在或受保护，数据保存失败！！");
		}
	}
	
	/**
	 * 保存数组的json文档到内存卡中
	 * 
	 * @param allData
	 * @param path
	 */
	public void saveJson(ArrayList<WorkLog> allData,final String path) {
		// Groups logs by Tools.getDate day and writes one "<day>.cam" file per day. Each file is
		// replaced with only the logs from allData for that day, so other logs already stored in
		// that file are not kept.
		HashSet<String> dates = new HashSet<String>();
		for (int i = 0; i < allData.size(); i++) {
			WorkLog log = allData.get(i);
			//获取时间戳date
			dates.add(Tools.getDate(log.getLogDate()));
		}
		for (String time : dates) {
			ArrayList<WorkLog> datas = new ArrayList<WorkLog>();
			for (int i = 0; i < allData.size(); i++) {
				WorkLog log = allData.get(i);
				String logTime = Tools.getDate(log.getLogDate());
				if (logTime.equals(time)) {
					datas.add(log);
				}
			}
			String data =  JSONUtil.workLogToString(datas);
			saveToSDCard(data, path, time+FILE_TYPE);
		}
	}
	
	/**
	 * 保存单个json文档到内存卡中
	 * 
	 * @param data
	 * @param path
	 * @param name
	 */
	public static void saveToSDCard(final String data,final String path,final String name) {
		
		// Creates the folder and file as needed, then overwrites the file with data encoded in the
		// default charset. Nothing is written when storage is not mounted or permission is denied.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Helper.isStorageCanUse(CAMApp.getInstance(), new PermissionManager.PermissionsListener() {
				@Override
				public void onPermissionGranted() {
					File filedir = new File(path);
					File file = new File(path, name);
					if (!filedir.exists()) {
						filedir.mkdirs();
					}
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					OutputStream outputStream = null;
					try {
						outputStream = new FileOutputStream(file);
						outputStream.write(data.getBytes(Charset
								.defaultCharset().displayName()));
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (outputStream != null)
							try {
								outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
					}
				}

				@Override
				public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> permissions) {
					super.onPermissionDenied(permissions);
					T.show(CAMApp.getInstance(), Helper.getNoPermissionString(permissions));
				}
			});
		} else {
			CAMLog.v("respone","sdCard不存在或受保护，数据保存失败！！");
		}
	}
	/**
	 * Writes one file per summary, named by getPathStr of its start time; two summaries in the
	 * same month write to the same name and the later one wins.
	 */
	public static void saveSummary(ArrayList<Summary> allData,final String path){
		if (allData.size()>0) {
			for (int i = 0; i < allData.size(); i++) {
				Summary summary = allData.get(i);
				long timer = summary.getStartTime();
				String imeiPath = getPathStr(timer);
				saveToSDCard(JSONUtil.summaryToString(summary), path, imeiPath+FILE_TYPE);
			}
		}
	}
	
	/**
	 * Writes each entry to a file named by Tools.getDate of its blankDate under path; entries for
	 * the same day overwrite one another in list order.
	 */
	public static void saveBlankstaffs(ArrayList<BlankStaff> allData,final String path){
		
		HashSet<String> dates = new HashSet<String>();
		for (int i = 0; i < allData.size(); i++) {
			BlankStaff  blankStaff= allData.get(i);
			saveToSDCard(JSONUtil.blankstaffsToString(blankStaff), path,Tools.getDate(blankStaff.getBlankDate())+FILE_TYPE);
		}
	}
	/**
	 * 将本地获取到的数据添加到集合中
	 * @param localList
	 * @param array
	 */
	public static void convertLocaljson(ArrayList<WorkLog> localList,JSONArray array){
		// Parses the cached camelCase format that getLocalDate reads, appending one WorkLog per
		// array element. A log whose parsing throws partway is still appended, with the fields set
		// so far.
		WorkLog log = null;
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject json = array.getJSONObject(i);
				log = new WorkLog();
				log.setLogId(json.optString("logId"));
				log.setAddress(json.optString("address"));
				log.setVersion(json.optLong("version"));
				log.setCategory(json.optString("category"));
				log.setStaffId(json.optString("staffId"));
				log.setPhotoamount(json.optInt("photoamount", 0));
				log.setStaffName(json.optString("staffName"));
				log.setCreateTime(json.optLong("createTime"));
				log.setLogDate(json.optLong("logDate"));
				log.setLat(json.optDouble("lat"));
				log.setLng(json.optDouble("lng"));
				log.setContent(json.optString("content"));
				log.setDeleted(json.optBoolean("deleted"));
				JSONArray PicArray = json.optJSONArray("picList");
				ArrayList<PicInfo> pic = new ArrayList<PicInfo>();
				if (PicArray != null && PicArray.length() > 0) {
					for (int m = 0; m < PicArray.length(); m++) {
						JSONObject pics = (JSONObject) PicArray.get(m);
						PicInfo pi = new PicInfo();
						// Key names here must match those in the stored files; they differ from
						// the server keys read by convertLogData.
						pi.setContentType(pics.optString("content_typee"));
						pi.setPicName(pics.optString("pic_name"));
						pi.setUploadTime(pics.optLong("upload_time"));
						pi.setFileId(pics.optString("fileid", ""));
						
						pic.add(pi);
					}
				}
				log.setPicList(pic);
				JSONArray voiceArray = json.optJSONArray("voiceList");
				if (voiceArray != null && voiceArray.length() > 0) {
					ArrayList<WorkLogVoice> voiceList = new ArrayList<WorkLogVoice>();
					for (int j = 0; j < voiceArray.length(); j++) {
						JSONObject voiceobj = (JSONObject) voiceArray.get(j);
						WorkLogVoice voice = new WorkLogVoice();
						voice.setFileId(voiceobj.optString("fileId", ""));
						voice.setLength(voiceobj.optInt("length", 0));
						voice.setRead(voiceobj.optBoolean("isRead", false));
						// The upload time is not read from the file; each voice gets the current
						// server time from CAMApp.getServerTime() at the moment of parsing.
						voice.setUploadTime(CAMApp.getServerTime().getTime());
						voice.setVoice(voiceobj.optString("voice"));
						voiceList.add(voice);
					}
					log.setVoiceList(voiceList);
				}
				JSONArray commentArray = json.optJSONArray("commentList");
				if (commentArray != null && commentArray.length() > 0) {
					ArrayList<Comment> comments = new ArrayList<Comment>();
					for (int k = 0; k < commentArray.length(); k++) {
						JSONObject comm = commentArray.getJSONObject(k);
						Comment comment = new Comment();
						// Missing comment and read fields default to a single space rather than an
						// empty string.
						comment.setCommentId(comm.optString("commentId", " "));
						comment.setStaffId(comm.optString("staffId", " "));
						comment.setCommentTime(comm.optString("commentTime", " "));
						comment.setContent(comm.optString("content", " "));
						comment.setStaffName(comm.optString("staffName", " "));
						comments.add(comment);
					}
					log.setCommentList(comments);
				}
				JSONArray readArray = json.optJSONArray("readList");
				if (readArray != null && readArray.length() > 0) {
					ArrayList<Read> reads = new ArrayList<Read>();
					for (int l = 0; l < readArray.length(); l++) {
						JSONObject rea = readArray.getJSONObject(l);
						Read read = new Read();
						read.setStaff(rea.optString("staff", " "));
						read.setStaffName(rea.optString("staffName", " "));
						read.setReadTime(rea.optString("readTime", " "));
						reads.add(read);
					}
					log.setReadList(reads);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			localList.add(log);
		}
	}
	/**
	 * Same mapping as convertLocaljson for the lowercase key set ("logid", "staff", "logpicture",
	 * "logvoice", "comments", "readlist"). The picture list is set even when empty, while voice,
	 * comment and read lists are set only when their arrays have entries.
	 */
	public static void convertLogData(ArrayList<WorkLog> list, JSONArray array) {
		WorkLog log = null;
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject json = array.getJSONObject(i);
				log = new WorkLog();
				log.setLogId(json.optString("logid"));
				log.setAddress(json.optString("address"));
				log.setVersion(json.optLong("version"));
				log.setCategory(json.optString("category"));
				log.setStaffId(json.optString("staff"));
				log.setPhotoamount(json.optInt("photoamount", 0));
				log.setStaffName(json.optString("staffname"));
				log.setCreateTime(json.optLong("createtime"));
				log.setLogDate(json.optLong("logdate"));
				log.setLat(json.optDouble("lat"));
				log.setLng(json.optDouble("lng"));
				log.setContent(json.optString("content"));
				log.setDeleted(json.optBoolean("deleted"));
				JSONArray PicArray = json.optJSONArray("logpicture");
				ArrayList<PicInfo> pic = new ArrayList<PicInfo>();
				if (PicArray != null && PicArray.length() > 0) {
					for (int m = 0; m < PicArray.length(); m++) {
						JSONObject pics = (JSONObject) PicArray.get(m);
						PicInfo pi = new PicInfo();
						pi.setContentType(pics.optString("Content-Type"));
						pi.setPicName(pics.optString("picname"));
						pi.setUploadTime(pics.optLong("uploadtime"));
						pi.setFileId(pics.optString("fileid", ""));
						
						pic.add(pi);
					}
				}
				log.setPicList(pic);
				JSONArray voiceArray = json
						.optJSONArray("logvoice");
				if (voiceArray != null && voiceArray.length() > 0) {
					ArrayList<WorkLogVoice> voiceList = new ArrayList<WorkLogVoice>();
					for (int j = 0; j < voiceArray.length(); j++) {
						JSONObject voiceobj = (JSONObject) voiceArray
								.get(j);
						WorkLogVoice voice = new WorkLogVoice();
						voice.setFileId(voiceobj.optString("fileid", ""));
						// The voice name comes from the file id plus ".amr" rather than from a
						// field of its own.
						voice.setVoice(voiceobj.optString("fileid", "")+".amr");
						voice.setLength(voiceobj.optInt("length", 0));
						voice.setRead(voiceobj.optBoolean("isread", false));
						voice.setUploadTime(CAMApp.getServerTime().getTime());
						voiceList.add(voice);
					}
					log.setVoiceList(voiceList);
				}
				JSONArray commentArray = json
						.optJSONArray("comments");
				if (commentArray != null && commentArray.length() > 0) {
					ArrayList<Comment> comments = new ArrayList<Comment>();
					for (int k = 0; k < commentArray.length(); k++) {
						JSONObject comm = commentArray.getJSONObject(k);
						Comment comment = new Comment();
						comment.setCommentId(comm.optString("commentid", " "));
						comment.setStaffId(comm.optString("staff", " "));
						comment.setCommentTime(comm.optString("commenttime", " "));
						comment.setContent(comm.optString("content", " "));
						comment.setStaffName(comm.optString("staffname", " "));
						comments.add(comment);
					}
					log.setCommentList(comments);
				}
				JSONArray readArray = json.optJSONArray("readlist");
				if (readArray != null && readArray.length() > 0) {
					ArrayList<Read> reads = new ArrayList<Read>();
					for (int l = 0; l < readArray.length(); l++) {
						JSONObject rea = readArray.getJSONObject(l);
						Read read = new Read();
						read.setStaff(rea.optString("staff", " "));
						read.setStaffName(rea.optString("staffname", " "));
						read.setReadTime(rea.optString("readtime", " "));
						reads.add(read);
					}
					log.setReadList(reads);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			list.add(log);
		}
	}

	/**
	 * Null and "" both map to "无"; other strings are returned unchanged.
	 */
	public static String defaultString(String str) {
		if (str == null || str.equals("")) {
			return "无";
		}
		return str;
	}

	public static Long defaultLong(Long l) {
		if (l == null) {
			return 0L;
		}
		return l;
	}
	public static Double defaultDouble(Double l) {
		if (l == null) {
			// Evaluates to 0.0.
			return 0L*1.0;
		}
		return l;
	}
	/**
	 * summary数据转化
	 * @param json
	 * @return
	 */
	public static HashMap<String, Object> convertSummaryData(JSONObject json){
		
		// Produces {startTime, finishTime, staffSumarys}; the times default to 0 when absent. Each
		// staff map holds staffName, staffId, filledDay and blankDay, with the day counts boxed as
		// Integer, which alterSummry casts back.
		JSONArray jsonToday = new JSONArray();
		ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {

			//转化开始时间和结束时间
			map.put("startTime", json.optLong("startTime"));
			map.put("finishTime", json.optLong("finishTime"));
			JSONArray jsonNow = json.optJSONArray("staffSumarys");

			// If "staffSumarys" is absent, jsonNow is null and the exception is caught. The map
			// then lacks the list, so alterSummry finds nothing to change.
			for(int i=0;i<jsonNow.length();i++){ 
				
				JSONObject jsonobject=jsonNow.getJSONObject(i);  
				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("staffName", jsonobject.optString("staffName"));
				map1.put("staffId", jsonobject.optString("staffId"));
				map1.put("filledDay", jsonobject.optInt("filledDay"));
				map1.put("blankDay",  jsonobject.optInt("blankDay"));
				list.add(map1);

			}
			map.put("staffSumarys", list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	/**
	 * summary按日期切分，不分员工
	 * @param json
	 * @return
	 */
	
	public static HashMap<String, Object> convertSummaryDay(JSONObject json){
		// Produces {startTime, finishTime, summaryDay}. Each day map holds date as Long and type
		// as Integer, the types alterStaffSummay casts to. A missing "summaryDay" array leaves the
		// list key out.
		ArrayList<HashMap<String, Object>> daylist = new ArrayList<HashMap<String, Object>>();
		JSONArray jsonToday = new JSONArray();
		ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {

			//转化开始时间和结束时间
			map.put("startTime", json.optLong("startTime"));
			map.put("finishTime", json.optLong("finishTime"));
			JSONArray jsonNow = json.optJSONArray("summaryDay");
			for(int i=0;i<jsonNow.length();i++){ 
				JSONObject jsonobject=jsonNow.getJSONObject(i);  
				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("date", jsonobject.optLong("date"));
				map1.put("type", jsonobject.optInt("type"));
				list.add(map1);
			}
			map.put("summaryDay", list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	/**
	 * blankstaff 本地文件数据切分
	 * @param json
	 * @return
	 */
	public static BlankStaff convertBlankstaffData(JSONObject json){
		// blankDate is read as a string and parsed, falling back to 0 when it is absent or not
		// numeric. isBlank is true only for the text "true" in any case; a missing key reads as
		// false.
		BlankStaff blankStaff = new BlankStaff();
			blankStaff.setBlanknames(json.optString("blanknames"));
			try {
				blankStaff.setBlankDate(Long.parseLong(json.optString("blankDate")));
			} catch (Throwable e) {
				blankStaff.setBlankDate(0);
			}
			blankStaff.setBlank(Boolean.parseBoolean(json.optString("isBlank")));
		return blankStaff;
	}

	/**
	 * 判断是否到达月底
	 * @param dateStr
	 * @return
	 */
	public static boolean isEndDate(final String dateStr){
		long time ;
		 try {
			 time = Long.parseLong(dateStr.substring(0, dateStr.indexOf(".")));
			} catch (Throwable e) {
				return false;
			}
		Date date = new Date(time);  
        Calendar calendar = Calendar.getInstance();  
        calendar.setTime(date);  
        //设置为当前日期所在月份的最后一天
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date endDate = calendar.getTime();  
        long newTime =endDate.getTime();
        int value = 0;
        if (newTime<time) {
			value = -1;
		}else if(newTime==time){
			value = 0;
		}else{
			value = 1;
		}
		return true;
	}
	
	/**
	 * 获取截取的时间戳
	 * @param dateStr
	 * @return
	 */
	public static long getTime(String dateStr){
		// Returns the number before the first '.' of a file name, or 0 when there is no '.' or the
		// prefix is not numeric.
		long time = 0;
		 try {
			 time = Long.parseLong(dateStr.substring(0, dateStr.indexOf(".")));
			} catch (Throwable e) {
				
			}
		 return time;
	}
	/**
	 * 获取当前时间是否今天
	 * @param dateStr
	 * @return
	 */
	public static Boolean isToday(long dateStr){
		return Tools.isToday(dateStr);
	}
	/**
	 * 加载分页
	 * @param netList
	 * @param localList
	 * @param isBack
	 * @return
	 */
	public int getList(ArrayList<WorkLog> netList,ArrayList<WorkLog> localList,boolean isBack){
		// Moves up to 20 logs from localList into netList around an anchor log and returns how
		// many moved. When isBack is set, the anchor is netList's last log and the logs after it
		// are appended; an empty netList takes the first 20. Otherwise the anchor is netList's
		// first log and the logs before it are inserted at the front in their original order. The
		// anchor position stays 0 when its id is not found in localList.
		int count = 0;
		int tempIndex = 0;
		int size = localList.size();
		if (isBack) {
			//向前加载
			//获得网络数据的最后一条
			if (netList!=null&&netList.size()>0) {
				WorkLog netlog = netList.get(netList.size()-1);
				//寻找本地地址
				for (int i = 0; i < size; i++) {
					WorkLog templog = localList.get(i);
					if (netlog.getLogId().equals(templog.getLogId())) {
						tempIndex=i;
						break;
					}
				}
				//添加上20条
				int endSize = 20;
				// Example: size 50 with the anchor at 10 gives lastIndex 30, so indexes 11 to 30
				// are appended, 20 logs. Near the end of the list, only the logs up to size-1 are
				// taken.
				int lastIndex = tempIndex+endSize;
				if(lastIndex<size){
					for (int i = tempIndex+1; i <= lastIndex; i++) {
						netList.add(localList.get(i));
						count++;
					}
				}else{
					for (int i = tempIndex+1; i < size; i++) {
						netList.add(localList.get(i));
						count++;
					}
				}
			}else{
				//首页加载
				if (size<20) {
					for (int i = 0; i < size; i++) {
						netList.add(localList.get(i));
						count++;
					}
				}else{
					for (int i = 0; i < 20; i++) {
						netList.add(localList.get(i));
						count++;
					}
				}
			}
		}else{
			if (netList!=null&&netList.size()>0) {
				WorkLog netlog = netList.get(0);
				//寻找本地地址
				for (int i = 0; i < size; i++) {
					WorkLog templog = localList.get(i);
					if (netlog.getLogId().equals(templog.getLogId())) {
						tempIndex=i;
						break;
					}
				}
				//添加上20条
				int beginSize = 20;
				// Example: anchor 30 gives lastIndex 10, so indexes 29 down to 10 are each
				// inserted at 0, 20 logs that keep their order.
				int lastIndex = tempIndex-beginSize;
				if(lastIndex>=0){
					for (int i = tempIndex-1; i >= lastIndex; i--) {
						netList.add(0,localList.get(i));
						count++;
					}
				}else{
					for (int i = tempIndex-1; i >=0; i--) {
						netList.add(0,localList.get(i));
						count++;
					}
				}
			}
		}
		return count;
	}

	public ArrayList<WorkLog> pullDowngetLocalLog(String path,long logDate){
		// Loads newer day files for a pull-down. Names are sorted newest first. With logDate 0,
		// loading starts at the oldest file; otherwise it starts one file newer than logDate's
		// day, and an unmatched day or a match at index 0 loads nothing. Each day file is
		// prepended while walking toward index 0, stopping once 21 or more logs are held.
		ArrayList<WorkLog> resultLog = new ArrayList<WorkLog>();
		int index = -1;
		File filedir = new File(path);
		// Creating the folder first means list() returns an array rather than null for a path that
		// did not exist.
		if (!filedir.exists()) {
			filedir.mkdirs();
		}
		String[] files = null;
		files = filedir.list();
		files = compare(files);
		if (logDate!=0) {
			String currentTime = Tools.getDate(logDate);
			int lastTime = files.length;
			for (int i = 0; i < lastTime; i++) {
				
				String filename = files[i].substring(0, files[0].indexOf("."));
				if (currentTime.equals(filename)) {
					index = i-1;
					break;
				}
				
			}
		}else{
			index = files.length-1;
		}
		if (index>=0) {
			for (int i = index; i>= 0; i--) {
				
				String filename = files[i].substring(0, files[i].indexOf("."));
				resultLog.addAll(0, getLocalDate(path+File.separator+filename+FILE_TYPE));
				if (resultLog.size()>=21) {
					
					break;
				}
			}
		}
		return resultLog;
	}
	
	/**
	 * 获得该条日志当天日期所存储的LOG中的下标
	 * @param path
	 * @param log
	 * @return
	 */
	public int  getIndex(String path,WorkLog log){
		// Returns the 1-based position of the log within its own day file, or 0 when the id is not
		// in that file.
		String currentTime = Tools.getDate(log.getLogDate());
		ArrayList<WorkLog> resultLog = getLocalDate(path+File.separator+currentTime+FILE_TYPE);
		for (int i = 0; i < resultLog.size(); i++) {
			WorkLog tempLog = resultLog.get(i);
			String logId = tempLog.getLogId();
			if (log.getLogId().equals(logId)) {
				return i+1;
			}
		}
		return 0;
	}
	
	public static WorkLog createNewLog(long selectTime) {
		// Builds a log flagged temporary whose create time and log date are both selectTime. Every
		// call gives the same log id and staff id, so id-based lookups such as copyWorklog or
		// logDateInList treat any two of these as one log.
		WorkLog temporaryLog = new WorkLog();
		temporaryLog.setLogId("123456");
		temporaryLog.setTemporary(true);
		temporaryLog.setCreateTime(selectTime);
		temporaryLog.setLogDate(selectTime);
		temporaryLog.setStaffId("123456");
		return temporaryLog;
	}
	public static void deleteLog(String oldPicPath,String oldVoicePath,String oldWorkLogPath) {
		// Deletes the entries inside each of the three folders but not the folders themselves;
		// File.delete returns false without throwing for an entry it cannot remove, such as a
		// non-empty subfolder.
		File tempOldPicFile = new File(oldPicPath);
		File tempOldVoiceFile = new File(oldVoicePath);
		File tempOldLocalFile = new File(oldWorkLogPath);
		if (tempOldPicFile.exists()) {
			String[] pics = tempOldPicFile.list();
			for (String str : pics) {
				String path = oldPicPath + File.separator + str;
				File file = new File(path);
				file.delete();
			}
		}
		if (tempOldVoiceFile.exists()) {
			String[] voices = tempOldVoiceFile.list();
			for (String str : voices) {
				String path = oldVoicePath + File.separator + str;
				File file = new File(path);
				file.delete();
			}
		}
		if (tempOldLocalFile.exists()) {
			String[] filesList = tempOldLocalFile.list();
			for (String str : filesList) {
				String path = oldWorkLogPath + File.separator + str;
				File file = new File(path);
				file.delete();
			}
		}
	}
	
	public void updateSumary(long time,boolean isMember,int type ){
		// Updates statistics for a past day; nothing changes when time is today. Both summaries
		// are loaded first. When CAMApp.isMR is set, the summary under SUMMARY_PATH and the
		// blank-staff file are adjusted, and the staff summary too if isMember. Otherwise only the
		// staff summary changes. type follows the codes listed above alterSummry.
		HashMap<String, Object> map = getSummarys(app.selfId, time);
		HashMap<String, Object> lineMap = getSummarys(app.selfId, time,isMember);
		if (!Tools.isToday(time)) {
			if (CAMApp.isMR) {
				
//				 1--增加当天非空白计数		三步
//				 2--增加当天非空白计数		三步
//				 3--减少当天非空白计数		三步
//				 4--减少当天非空白计数   	加入到空白日志
				
				if (isMember) {
					alterSummry(map, type, app.uname, time);
					alterStaffSummay(lineMap, app.selfId, time, type);
					alterBlankStaff(time,app.selfId, type);
				}else{
					
					alterSummry(map, type, app.uname, time);
					alterBlankStaff(time,app.selfId, type);
				}
			}else{
				alterStaffSummay(lineMap, app.selfId, time, type);
			}
		}
	}
	/**
	 * 数据统计
	 */

	//类型:   1 填写天数加1  2 填写天数加1、空白天数减1  3 填写天数减1  4 填写天数减1、空白天数加1
	public void alterSummry(HashMap<String, Object> maps,
			int type, String uname, long time) {

		// Finds the first staff entry whose staffName equals uname, adjusts filledDay and blankDay
		// by type, and rewrites the whole summary under SUMMARY_PATH/selfId. Example: filled 10
		// and blank 5 with type 2 become 11 and 4. Nothing is saved when no entry matches, and the
		// counts have no lower bound.
		if (maps != null) {
			if (maps.size() > 0) {
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) maps
						.get("staffSumarys");
				if (list != null && list.size() > 0) {

					for (int i = 0; i < list.size(); i++) {
						HashMap<String, Object> map1 = list.get(i);
						String resultUserName = (String) map1.get("staffName");
						if (uname.equals(resultUserName)) {
							int fillNum = (Integer) map1.get("filledDay");
							int blankNum = (Integer) map1.get("blankDay");
							String path = SUMMARY_PATH + File.separator
									+ app.selfId;
							// 获取当前summary路径
							switch (type) {
							case 1:
								fillNum = fillNum + 1;
								map1.put("filledDay", fillNum);
								break;
							case 2:
								fillNum = fillNum + 1;
								map1.put("filledDay", fillNum);
								blankNum = blankNum - 1;
								map1.put("blankDay", blankNum);
								break;
							case 3:
								fillNum = fillNum - 1;
								map1.put("filledDay", fillNum);
								break;
							case 4:
								fillNum = fillNum - 1;
								map1.put("filledDay", fillNum);
								blankNum = blankNum + 1;
								map1.put("blankDay", blankNum);
								break;
							default:
								break;
							}
							saveToSDCard(JSONUtil.summaryMapToString(maps), path,
									getPathStr(time) + FILE_TYPE);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * 修改成员的summary
	 * @param map
	 * @param staffId
	 * @param time
	 * @param type
	 */

	public void alterStaffSummay(HashMap<String, Object> map,
			String staffId, long time, int type) {

		// Entries are matched by Tools.getDate day text. Types 1 and 2 set the day's type to 1 or
		// add {date,type 1}; type 3 removes the day; type 4 sets type 2 only if the day exists.
		// The file is rewritten whenever summaryDay is present. A missing file gives an empty map,
		// so nothing is created.
		if (map != null) {
			ArrayList<HashMap<String, Object>> summaryDays = (ArrayList<HashMap<String, Object>>) map.get("summaryDay");
			if (summaryDays != null) {

				switch (type) {
				case 1:
					Boolean isContains = false;
					for (int i = 0; i < summaryDays.size(); i++) {
						HashMap<String, Object> sMap = summaryDays.get(i);
						long adddate = (Long) sMap.get("date");
						String time2 = Tools.getDate(adddate);
						if (Tools.getDate(time).equals(time2)) {
							sMap.put("type", 1);
							isContains = true;
							break;
						}
					}
					if (!isContains) {
						HashMap<String, Object> smap = new HashMap<String, Object>();
						smap.put("date", time);
						smap.put("type", 1);
						summaryDays.add(smap);
					}

					break;
				case 2:
					boolean isContain = false;
					for (int i = 0; i < summaryDays.size(); i++) {
						HashMap<String, Object> sMap = summaryDays.get(i);
						long adddate = (Long) sMap.get("date");
						String time2 = Tools.getDate(adddate);
						if (Tools.getDate(time).equals(time2)) {
							sMap.put("type", 1);
							isContain = true;
							break;
						}
					}
					if (!isContain) {
						HashMap<String, Object> smap = new HashMap<String, Object>();
						smap.put("date", time);
						smap.put("type", 1);
						summaryDays.add(smap);
					}
					break;
				case 3:
					for (int i = 0; i < summaryDays.size(); i++) {
						HashMap<String, Object> sMap = summaryDays.get(i);
						long adddate = (Long) sMap.get("date");
						String time2 = Tools.getDate(adddate);
						if (Tools.getDate(time).equals(time2)) {
							// The loop breaks right after removal, so the shifted indexes are
							// never read.
							summaryDays.remove(sMap);
							break;
						}
					}
					break;
				case 4:
					for (int i = 0; i < summaryDays.size(); i++) {
						HashMap<String, Object> sMap = summaryDays.get(i);
						long adddate = (Long) sMap.get("date");
						String time2 = Tools.getDate(adddate);
						if (Tools.getDate(time).equals(time2)) {
							sMap.put("type", 2);
							break;
						}
					}
					break;
				default:
					break;
				}
				
				saveToSDCard(JSONUtil.staffSummaryMapToString(map), STAFF_SUMMARY_PATH+File.separator+staffId,
						getPathStr(time)+FILE_TYPE);
			}
		}
	}
	
	/**
	 * 空白名单操作
	 * @param time
	 * @param staffId
	 * @param type
	 */
	public void alterBlankStaff(final long time,final String staffId,final int type) {
		// Reads and writes the day file in selfId's folder; the staffId parameter is not used in
		// the path. For types 1 and 2 the day is marked not blank, but only when its stored date
		// parsed to a non-zero value. Type 3 changes nothing. Type 4 marks the day blank with time
		// as its date and saves it.
		String path = BLANKSTAFF_PATH+File.separator+app.selfId;
		String name = Tools.getDate(time)+FILE_TYPE;
		String indexPath = path+File.separator+name;
		BlankStaff blankStaff = getBlankStaffs(app.selfId, indexPath);
		switch (type) {
		case 1:
		case 2:
			//保存之前要判断，有日志就更改isBlank，无日志就不保存此文件
				if (blankStaff!=null&&blankStaff.getBlankDate()!=0L) {
					blankStaff.setBlank(false);
					saveToSDCard(JSONUtil.blankStaffToString(blankStaff), path,name);
				}
			break;
		case 3:
			// 删除
			break;
		case 4:
			if (blankStaff==null&&blankStaff.getBlankDate()!=0L) {
				blankStaff = new BlankStaff();
				blankStaff.setBlank(true);
				blankStaff.setBlankDate(time);
			}else{
				blankStaff.setBlank(true);
				blankStaff.setBlankDate(time);
			}
			saveToSDCard(JSONUtil.blankStaffToString(blankStaff), path,name);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 根据员工日志删除空白名单的信息
	 * @param worklog
	 */
	public void deleteBlankName(WorkLog worklog) {
		//保存到blanksatff中，删除白板数据
			String path = BLANKSTAFF_PATH+File.separator+app.selfId;
			String name = Tools.getDate(worklog.getLogDate())+FILE_TYPE;
			String indexPath = path+File.separator+name;
			BlankStaff blankStaff = getBlankStaffs(app.selfId, indexPath);
			if (blankStaff==null) {
				
			}else{
				String names = blankStaff.getBlanknames();
				if (names!=null&&!names.equals("")) {
					
					String staffname = blankStaff.getBlanknames();
					int index = staffname.indexOf(worklog.getStaffName()+"、");
					// When the name followed by "、" sits past position 0, the name and its
					// separator are removed; otherwise every bare occurrence of the name is
					// removed.
					if (index>0) {
						staffname = staffname.replace(worklog.getStaffName()+"、", "");
					}else{
						staffname = staffname.replace(worklog.getStaffName(), "");
					}
					blankStaff.setBlanknames(staffname);
					saveToSDCard(JSONUtil.blankstaffsToString(blankStaff), path,name);
				}
			}
	}
	
	//比较两个时间的月份 相同为true 不同为false
	public boolean compareMonth(String logDate,long lastmonth){
	
		 // Compares only characters 4 and 5 of the two day strings and ignores the rest; a logDate
		 // shorter than six characters throws StringIndexOutOfBoundsException.
		 if (logDate.substring(4, 6).equals(Tools.getDate(lastmonth).substring(4, 6))) {
			return true;
		}
		 return false;
	}
	/**
	 * 获取编辑文本
	 * @param stamp
	 * @return
	 */
	
	public static String getTiemStr(long stamp){
		String dateText;
		Date sysDate = new Date();  
		Date date = new Date(stamp);
		// Date.getYear uses the default time zone; same-year stamps get SHORT_DATE and others
		// SHORT_DATE_WITH_YEAR.
		int today = sysDate.getYear();
		int logDay = date.getYear();
		if (today==logDay) {
			dateText = DateFormatUtil.SHORT_DATE.format(new Date(stamp));
		}else{
			dateText = DateFormatUtil.SHORT_DATE_WITH_YEAR.format(new Date(stamp));
		}
		return dateText;
	}
	/**
	 * 获取显示的时间文本
	 * @param stamp
	 * @return
	 */
	public static String getTimeString(long stamp) {
    	// Same day gives LEAVE_TIME_FORMATE, another day of the same year gives WORKLOG_TIME, and
    	// another year gives SHORT_DATE_WITH_YEAR; year, month and day come from the deprecated
    	// local-time Date getters.
    	String dateText;
    	Date sysDate = new Date();
    	int today = sysDate.getYear();
    	int today2 = sysDate.getMonth()+1;
    	int today3 = sysDate.getDate();
    	
    	Date date = new Date(stamp);
    	int logDay = date.getYear();
    	int logDay2 = date.getMonth()+1;
    	int logDay3 = date.getDate();
		    	
		if (today == logDay) {//同一年
			if (today2==logDay2) {
				
				if (today3==logDay3){
					dateText = DateFormatUtil.LEAVE_TIME_FORMATE.format(date);
				}else{
					dateText = DateFormatUtil.WORKLOG_TIME.format(date);
				}
			}else{
				
				dateText = DateFormatUtil.WORKLOG_TIME.format(date);
			}
		} else if (today != logDay) {//不同年
			dateText = DateFormatUtil.SHORT_DATE_WITH_YEAR.format(date);
		} else {
			dateText = "";
		}
		return dateText;
	}
	public static String getDateString(long stamp){
		// Same year test and formats as getTiemStr.
		String dateText;
		Date sysDate = new Date();  
		Date date = new Date(stamp);
        int year = sysDate.getYear();
        int year2 = date.getYear();
		if (year==year2) {
			dateText = DateFormatUtil.SHORT_DATE.format(new Date(stamp));
		}else{
			dateText = DateFormatUtil.SHORT_DATE_WITH_YEAR.format(new Date(stamp));
		}
		return dateText;
	}
	

	public void deleteLocationLog(String logId,String path) {
		// Marks the first log with this id as deleted instead of removing it, then rewrites the
		// whole file through saveWorklogList even when no id matched.
		ArrayList<WorkLog> locallist = getLocalDate(path);
		int size = locallist.size();
		for (int i = 0; i < size; i++) {
			WorkLog tempworkLog = locallist.get(i);
			String local_logId = tempworkLog.getLogId();
			if (local_logId.equals(logId)) {
				tempworkLog.setDeleted(true);
				break;
			}
		}
		saveWorklogList(locallist, path);
	}
	public void alterWorklog(WorkLog worklog,String path){
		// Copies the edited log's fields onto the first entry with the same id, keeping that
		// entry's position, then rewrites the file.
		String logId = worklog.getLogId();
		ArrayList<WorkLog> locallist = getLocalDate(path);
		//找到该日志的所在位置
		if (locallist!=null) {
			for (int i = 0; i < locallist.size(); i++) {
				WorkLog newLog = locallist.get(i);
				if (logId.equals(newLog.getLogId())) {
					//复制数据
					copyHashMap(worklog, newLog);
					break;
					
				}
			}
			saveWorklogList(locallist, path);
		}
	}
	public void alterWorklog(WorkLog worklog,String oldPath,String newPath){
		String logId = worklog.getLogId();
		// In the same file, the old entry is removed and the edited log is put first (see the
		// comment below). Otherwise the log is taken out of the newPath file and prepended to the
		// oldPath file through saveWorklog.
		if (oldPath.equals(newPath)) {
			ArrayList<WorkLog> locallist = getLocalDate(oldPath);
			if (locallist!=null) {
				for (int i = 0; i < locallist.size(); i++) {
					WorkLog newLog = locallist.get(i);
					if (logId.equals(newLog.getLogId())) {
						//找到元素
						locallist.remove(newLog);
						break;
					}
				}
				//不去判断日期交界处，全部添加到首行
					locallist.add(0, worklog);
				saveWorklogList(locallist, oldPath);
			}
		}else{
			
			ArrayList<WorkLog> locallist = getLocalDate(newPath);
			CAMLog.v("respone", "list.size="+ locallist.size());
			if (locallist!=null) {
				for (int i = 0; i < locallist.size(); i++) {
					WorkLog newLog = locallist.get(i);
					if (logId.equals(newLog.getLogId())) {
						locallist.remove(newLog);
						break;
					}
				}
				saveWorklogList(locallist, newPath);
				saveWorklog(worklog, oldPath);
			}
		}
	}

	public void saveWorklog(final WorkLog worklog,final String path) {
		// Writes only when storage is mounted and permission is granted. A missing file is created
		// holding a one-element array. An existing file is read, the log is put first, and the
		// file is rewritten through saveWorklogList, which asks for permission again. Parent
		// folders are not created.
		if (Environment.getExternalStorageState().equals(
			Environment.MEDIA_MOUNTED)) {
			Helper.isStorageCanUse(app, new PermissionManager.PermissionsListener() {
				@Override
				public void onPermissionGranted() {
					File file = new File(path);
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						ArrayList<WorkLog> list = new ArrayList<WorkLog>();
						list.add(worklog);
						String data = JSONUtil.workLogToString(list);
						OutputStream outputStream = null;
						try {
							outputStream = new FileOutputStream(file);
							outputStream.write(data.getBytes(Charset.defaultCharset().displayName()));
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (outputStream != null)
								try {
									outputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
						}
					}else {
						//读取本地数据
						ArrayList<WorkLog> locallist = getLocalDate(path);
						locallist.add(0, worklog);
						saveWorklogList(locallist, path);
					}
				}

				@Override
				public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> permissions) {
					super.onPermissionDenied(permissions);
					T.show(app, Helper.getNoPermissionString(permissions));
				}
			});
		}
	}

	/**
	 * 上滑加载
	 * @param path
	 * @param lastLogDate
	 * @param isFirst
	 * @param isBack
	 * @return
	 */
	public ArrayList<WorkLog> getLocalLog(String path,long lastLogDate,boolean isFirst,boolean isBack){
		// Loads older day files for scrolling, newest first, stopping once 21 or more logs are
		// held. With lastLogDate 0 it starts at the newest file. Example with files [30,20,10] and
		// the day 20: isBack with isFirst starts at the first file not after that day and loads 20
		// and 10; other calls start after the exact match and load only 10. Errors end the load
		// with what was gathered.
		ArrayList<WorkLog> resultLog = new ArrayList<WorkLog>();
		String indexPath = path;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File filedir = new File(indexPath);
			if (!filedir.exists()) {
				filedir.mkdirs();
			}
			String[] files = filedir.list();
			files = compare(files);
			try {
				if (lastLogDate==0) {
					
					for (int i = 0; i < files.length; i++) {
						long tempTime  = Long.parseLong(files[i].substring(0, files[i].indexOf(".")));
						resultLog.addAll(getLocalDate(path+File.separator+tempTime+FILE_TYPE));
						if (resultLog.size()>=21) {
							break;
						}
					}
				}
				else {
					int index = -1;
					String currentTime = Tools.getDate(lastLogDate);
					CAMLog.v("respone", "dateString="+currentTime);
					int lastTime = files.length;
					if (isBack&&isFirst) {
						for (int i = 0; i < lastTime; i++) {
							
							String filename = files[i].substring(0, files[i].indexOf("."));
							long tempTime = Long.parseLong(filename);
							if (Long.parseLong(currentTime)>=tempTime) {
								index = i;
								break;
							}
							
						}
					}else{
						for (int i = 0; i < lastTime; i++) {
							if (currentTime.equals(files[i].substring(0, files[i].indexOf(".")))) {
								index = i+1;
								break;
							}
						}
					}
					// When the day matches the last file, index equals the length and nothing
					// loads; an unmatched day leaves index -1, which also loads nothing.
					if (index>=0&&index<=lastTime) {
						for (int i = index; i < lastTime; i++) {
							long tempTime  = Long.parseLong(files[i].substring(0, files[i].indexOf(".")));
							resultLog.addAll(getLocalDate(path+File.separator+tempTime+FILE_TYPE));
							if (resultLog.size()>=21) {
								
								break;
							}
						}
					}
				}
			} catch (Throwable e) {
			}
		}
		return resultLog;  
	}
	
	public int logDateInList(WorkLog log,ArrayList<WorkLog> list,boolean isBach,boolean hasTemp){
		// Removes any entry with the log's id, then inserts the log before the first entry whose
		// logDate is not later than its own, which keeps a newest-first list ordered. Example:
		// dates [50,40,20] with 30 gives [50,40,30,20] and returns 2. Returns -1 for an empty list
		// or when the log is not placed.
		long newTime = log.getLogDate();
		long currentTime = 0;
		//先去除列表重复部分
		for (int i = 0; i < list.size(); i++) {
			WorkLog tempLog = list.get(i);
			if (log.getLogId().equals(tempLog.getLogId())) {
				list.remove(tempLog);
				break;
			}
		}
		int position = -1;
		for (int i = 0; i < list.size(); i++) {
			currentTime = list.get(i).getLogDate();
			//先判断所在的时间 在判断顺序  最终是放到最前
			
			if (newTime>=currentTime) {
				list.add(i, log);
				position = i;
				break;
			}else{
				// A log older than every entry is appended only when isBach is set and hasTemp is
				// not; otherwise it is left out and -1 is returned.
				if (i==list.size()-1&&isBach&&!hasTemp) {
					list.add(log);
					position = i;
					break;
				}
			}
		}
		return position;
	}
	
	/**
	 * 判断是否为本月最后一天
	 * @param logDate
	 * @return
	 */
	public static boolean isMonthEnd(long logDate){
		
		return false;
		
	}
}
