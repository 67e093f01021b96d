/*
 * Caches the work-log data as JSON files on external storage and merges that cache with lists
 * returned by the server. Work logs are stored one file per day, blank-staff records one file per
 * day, and summaries in files named by getPathStr, under per-tenant directories that are fixed
 * when the class is initialised. A server list is first classified by compare or pullDownCompare
 * into add, alter and invariability entries. combinDate or pullDownCombinDate then copy the
 * matching logs through copyLog and copyHashMap into the displayed list and the source list,
 * changing both in place. Most readers swallow I/O and parse errors and return empty or partial
 * results instead of throwing.
 */
package com.cyvonia.cam.android.phone.worklog.util;

import android.os.Environment;

import com.google.gson.Gson;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.newlog.bean.BlankStaff;
import com.cyvonia.cam.android.newlog.bean.Comment;
import com.cyvonia.cam.android.newlog.bean.Log;
import com.cyvonia.cam.android.newlog.bean.Read;
import com.cyvonia.cam.android.newlog.bean.Summary;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.utils.Tools;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instance methods rely on the CAMApp passed to the constructor to list files, load blank-staff
 * maps and check the manager role. The static helpers need no instance and can be used on their
 * own for parsing, saving and formatting.
 */
public class Utils {

    public static final String imei = "worklog";
    /**
     * Suffix of every cache file. getlocalLog, loadDate, getLocalLog, pullDowngetLocalLog and
     * getIndex append the literal ".cam" themselves, so the two must stay equal for those readers
     * to find what the writers produced.
     */
    public static final String FILE_TYPE = ".cam";// 定义日志文件后缀
    /**
     * Each of these paths is evaluated once, when the class is initialised, so the tenant CAMApp
     * returns at that moment stays in them for the rest of the process. Only this one ends with a
     * separator; the methods below add File.separator and a staff id to the others.
     */
    public static final String WORKLOG_PATH = Environment.getExternalStorageDirectory().toString()+
            "/worklog/manegerWorklog/"+CAMApp.getInstance().getTenant()+"/";  //经理的工作日志
    /**
     * Manager summaries: one subdirectory per staff id, each holding one file per getPathStr
     * value. The two-argument getSummarys reads them and alterSummry rewrites them.
     */
    public static final String SUMMARY_PATH = Environment.getExternalStorageDirectory().toString()+
            "/worklog/manegerSummarys/"+CAMApp.getInstance().getTenant();   //经理的汇总
    /**
     * Manager blank-staff records: one subdirectory per staff id, each holding one file per day
     * named Tools.getDate(day) plus FILE_TYPE. The getBlankStaffList variants and getBlankStaffs
     * read them; alterBlankStaff and deleteBlankName rewrite them.
     */
    public static final String BLANKSTAFF_PATH = Environment.getExternalStorageDirectory().toString()+
            "/worklog/manegerBlankStaff/"+CAMApp.getInstance().getTenant();   //经理的漏报人
    /**
     * Staff summaries, laid out like SUMMARY_PATH. The three-argument getSummarys reads them and
     * alterStaffSummay rewrites them.
     */
    public static final String STAFF_SUMMARY_PATH = Environment.getExternalStorageDirectory().toString()+
            "/worklog/summarys/"+CAMApp.getInstance().getTenant();   //员工的汇总
    public static final String STAFF_BLANKSTAFF_PATH = Environment.getExternalStorageDirectory().toString()+
            "/worklog/blankStaff/"+CAMApp.getInstance().getTenant();   //员工的漏报
    public static final String STAFF_WORKLOG_PATH = Environment.getExternalStorageDirectory().toString()+
            "/worklog/staffWorklog/"+CAMApp.getInstance().getTenant();   //员工的工作日志
    
    /**
     * Set by the constructor. Every instance method that lists blank-staff files, loads the blank
     * map or checks isManager dereferences it, so a null app fails at that point.
     */
    public CAMApp app;
    
    public Utils(CAMApp app){
        this.app = app;
    }

    /**
     * 将选择的日期转换为long类型便于日期的对比
     * @param time 日历控件选定的日期
     * @return
     */
    public static long ShowLongTime(String time) {
        // The picker text is normalised first: the year and month characters become '-' and the
        // day character is dropped, so Y年3月7日 turns into Y-3-7.
        String formatTime = formatShowTime(time);
        // 将日历控件选定的时间转为yyyy/MM/dd HH:mm:ss格式
        String longTime = "";
        // At least three '-' parts are required, and the second and third must be integers.
        // Otherwise an ArrayIndexOutOfBoundsException or NumberFormatException leaves the method,
        // because only ParseException is caught below. The year part is kept as text and not
        // checked here.
        String[] sTime = formatTime.trim().split("-");
        String year = sTime[0];
        int month = Integer.parseInt(sTime[1]);
        int date = Integer.parseInt(sTime[2]);
        longTime = year;
        // Month and day are zero-padded to two digits to fit the yyyy/MM/dd pattern. Month 3 gives
        // /03 and month 12 stays /12, so Y-3-7 becomes Y/03/07 00:00:00.
        if (month <= 9) {
            longTime += "/" + 0 + month;
        } else {
            longTime += "/" + month;
        }
        if (date <= 9) {
            longTime += "/" + 0 + date;
        } else {
            longTime += "/" + date;
        }
        longTime += " 00:00:00";
        // The text is parsed at midnight in the device's default time zone, so the result marks
        // the start of that local day. A ParseException is printed and 0 is returned, which
        // callers cannot tell apart from the epoch.
        long longtime = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date newdate = sdf.parse(longTime);
            longtime = newdate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return longtime;
    }
    /**
     * Only the three characters are replaced and digits are left alone, so month and day may be
     * one or two digits long; ShowLongTime pads them afterwards.
     */
    private static String formatShowTime(String time) {
        String currentTime = time;
        currentTime = currentTime.replace("年", "-");
        currentTime = currentTime.replace("月", "-");
        currentTime = currentTime.replace("日", "");
        return currentTime;
    }
    
    /**
     * 将本地的工作日志文件转换为集合
     * @param path
     */
    public ArrayList<WorkLog> getLocalDate(String path){
        ArrayList<WorkLog> worklogList = new ArrayList<WorkLog>();
        // An absent file or unmounted external storage gives an empty list, not null. A caller
        // cannot tell that result apart from a file holding an empty array.
        File file = new File(path);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())&&file.exists()) {
            // The buffer is sized to the whole file and filled by one read call. The file length
            // is narrowed with intValue, so this assumes a cache file far smaller than 2 GB.
            Long filelength = file.length();
            byte[] filecontent = new byte[filelength.intValue()];
            try {
                InputStream in = new FileInputStream(file);
                in.read(filecontent);
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // The bytes are decoded with the platform default charset, the same one
                // saveWorklogList and saveToSDCard use when writing. Text those methods wrote on
                // the same device therefore reads back unchanged.
                String josnString = new String(filecontent, Charset.defaultCharset().displayName());
                JSONArray array = new JSONArray(josnString);
                // convertLocaljson turns each array element into a WorkLog. If the text is not a
                // JSON array, the exception is printed and the list stays empty.
                Utils.convertLocaljson(worklogList, array);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return worklogList;
    }
    
    
    /**
     * 将服务器返回的集合与本地缓存集合进行比较,已经最新的logid和本地的logid，说明	    
     * 需要更新的logId的集合，本地已经有了的，不需要更新；本地没有的需要更新，如果需要更新的logId那么说明数据源发生了变化，最新的position没有被用到
     * 集合对应的新的position
     * @param newList  最新的工作动态集合
     * @param localData  本地工作动态集合
     * @param offset     上拉能得到的最新的数据，pagesize+前一次加载的最新的logid的原始位置加上数据源中消除微删除后的工作动态条数
     */
    public HashMap<String, Object> compare(ArrayList<Log> newList,
            ArrayList<WorkLog> localData,int offset) {
        // The result holds two entries. logIds lists the server Log objects that are new or
        // changed and still need their full data. positon holds one state map per examined log,
        // with the keys logid, newPosition and state; readers must use the spelling positon.
        HashMap<String, Object> data = new HashMap<String, Object>();
        ArrayList<Log> logIds = new ArrayList<Log>();// 新增，更新的logId
        ArrayList<HashMap<String, Object>> savePosition = new ArrayList<HashMap<String, Object>>();
        // With no local cache every server log is reported as add. These maps carry no newPosition
        // key, unlike the ones built below.
        if (localData.size() > 0) {
            for (int i = 0; i < newList.size(); i++) {
                Log newlog = newList.get(i);
                String newId = newlog.getLogId();
                // The server version is read as a long and compared with the cached version by ==.
                // Any difference, higher or lower, counts as a change.
                long newVerson = Long.valueOf(newlog.getVersion());
                int size = localData.size();
                // When offset is not below the number of cached logs, the cache is treated as not
                // covering this page and every log is reported as add without a search. Example:
                // with 10 cached logs and offset 10, all new logs are marked add.
                if (offset < size) {
                    // The cache is searched linearly for each server log, so the cost grows with
                    // the product of both sizes. A matching id with the same version gives
                    // invariability and the log is not fetched again. A different version gives
                    // alter and the log goes into logIds.
                    for (int j = 0; j < size; j++) {
                        HashMap<String, Object> saveState = new HashMap<String, Object>();
                        WorkLog oldData = localData.get(j);
                        if (oldData.getLogId().equals(newId)) {
                            if (oldData.getVersion() == newVerson) {
                                saveState.put("logid", newId);
                                saveState.put("newPosition", i);
                                saveState.put("state", "invariability");
                                savePosition.add(saveState);
                                break;
                            } else {
                                logIds.add(newlog);
                                saveState.put("logid", newId);
                                saveState.put("newPosition", i);
                                saveState.put("state", "alter");
                                savePosition.add(saveState);
                                break;
                            }
                        }
                        // This check comes after the id test, so a match at the last index has
                        // already broken out of the loop. Reaching the last index without a match
                        // means the id is not cached, and the log is reported as add. Example:
                        // cached ids A,B and server id C reach j=1 without a match, so C becomes
                        // add.
                        if (j == localData.size() - 1) {
                            saveState.put("logid", newId);
                            saveState.put("newPosition", i);
                            saveState.put("state", "add");
                            savePosition.add(saveState);
                            logIds.add(newlog);
                        }
                    }
                } else {
                    HashMap<String, Object> saveState = new HashMap<String, Object>();
                    saveState.put("logid", newId);
                    saveState.put("newPosition", i);
                    saveState.put("state", "add");
                    savePosition.add(saveState);
                    logIds.add(newlog);
                }
            }
        } else {
            for (int i = 0; i < newList.size(); i++) {
                Log logId = newList.get(i);
                logIds.add(logId);
                HashMap<String, Object> saveState = new HashMap<String, Object>();
                saveState.put("logid", logId.getLogId());
                saveState.put("state", "add");
                savePosition.add(saveState);
            }
        }
        data.put("logIds", logIds);
        data.put("positon", savePosition);
        return data;
    }
    /**
     * 将服务器返回的集合与本地缓存集合进行比较,已经最新的logid和本地的logid，说明
     * 需要更新的logId的集合，本地已经有了的，不需要更新；本地没有的需要更新，如果需要更新的logId那么说明数据源发生了变化，最新的position没有被用到
     * 集合对应的新的position
     * 
     * @param newList 最新的工作动态集合
     * @param localData 本地工作动态集合
     * @param offset 上拉能得到的最新的数据，pagesize+前一次加载的最新的logid的原始位置加上数据源中消除微删除后的工作动态条数
     */
    public HashMap<String, Object> pullDownCompare(ArrayList<Log> newList,
            ArrayList<WorkLog> localData,int offset,String firstLogId) {
        // Performs the same classification as compare for a pull-down refresh and returns the same
        // logIds and positon entries. No offset check is made, so every server log is looked up in
        // the cache.
        HashMap<String, Object> data = new HashMap<String, Object>();
        ArrayList<Log> logIds = new ArrayList<Log>();// 新增，更新的logId
        ArrayList<HashMap<String, Object>> savePosition = new ArrayList<HashMap<String, Object>>();
        if (localData.size() > 0) {
            int listSize = localData.size();
            if(firstLogId!=null){
                for(int i=0;i<listSize;i++){
                    WorkLog log = localData.get(i);
                    if(log.getLogId().equals(firstLogId)){
                        break;
                    }
                }
            }
            // Both lists are walked from the end and each result is inserted at index 0, so logIds
            // and positon come out in newList order, as in compare. Example: server ids X,Y
            // produce Y's entry first, then X's entry in front of it.
            for(int i=(newList.size()-1);i>=0;i--){
               Log newlog = newList.get(i);
               String newId = newlog.getLogId();
               long newVerson = Long.valueOf(newlog.getVersion());
               // The cache is searched from its last entry down. The j==0 test comes after the id
               // test, so a match at index 0 breaks first, and only a complete miss records the
               // log as add.
               for(int j=listSize-1;j>=0;j--){
                   HashMap<String, Object> saveState = new HashMap<String, Object>();
                   WorkLog oldData = localData.get(j);
                   if (oldData.getLogId().equals(newId)) {
                       if (oldData.getVersion() == newVerson) {
                           saveState.put("logid", newId);
                           saveState.put("newPosition", i);
                           saveState.put("state", "invariability");
                           savePosition.add(0,saveState);
                       } else {
                           logIds.add(0,newlog);
                           saveState.put("logid", newId);
                           saveState.put("newPosition", i);
                           saveState.put("state", "alter");
                           savePosition.add(0,saveState);
                       }
                       break;
                   }
                   if(j==0){
                       saveState.put("logid", newId);
                       saveState.put("newPosition", i);
                       saveState.put("state", "add");
                       savePosition.add(0,saveState);
                       logIds.add(0,newlog);
                   }
               }
            }
            
        } else {
            for (int i = 0; i < newList.size(); i++) {
                Log logId = newList.get(i);
                logIds.add(logId);
                HashMap<String, Object> saveState = new HashMap<String, Object>();
                saveState.put("logid", logId.getLogId());
                saveState.put("state", "add");
                savePosition.add(saveState);
            }
        }
        data.put("logIds", logIds);
        data.put("positon", savePosition);
        return data;
    }
    
    
    /**
     * 获取本地生成的图表信息
     * @param staffId
     * @param time
     * @return
     */
    public HashMap<String, Object> getSummarys(String staffId,long time){
        // getPathStr(time) chooses the file, so every time that yields the same getPathStr value
        // reads the same file. Unlike getLocalDate, this method does not check that storage is
        // mounted. A missing or unreadable file returns an empty map.
        String path = SUMMARY_PATH+File.separator+staffId+File.separator+
                getPathStr(time)+FILE_TYPE;
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        File file = new File(path);
        if (file.exists()) {
            Long filelength = file.length();
            byte[] filecontent = new byte[filelength.intValue()];
            try {
                InputStream in = new FileInputStream(file);
                in.read(filecontent);
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                String josnString = new String(filecontent, Charset.defaultCharset().displayName());
                JSONObject jsonObject = new JSONObject(josnString);
                // The map holds startTime and finishTime. When the staffSumarys array parses, it
                // also holds a list of per-staff maps with staffName, filledDay and blankDay,
                // which alterSummry edits and writes back.
                hashMap = Utils.convertSummaryData(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hashMap;
    }
    
    /**
     * 获取本地员工生成的图表信息
     * @param staffID  员工id
     * @param time     当前时间
     * @return
     */
    public HashMap<String, Object> getSummarys(String staffID,long time,boolean filter){
        // Reads the staff summary tree instead of the manager one. The resulting map holds
        // startTime, finishTime and a summaryDay list of date/type maps, which alterStaffSummay
        // edits.
        String path = STAFF_SUMMARY_PATH+File.separator+staffID+File.separator+
                getPathStr(time)+FILE_TYPE;
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        File file = new File(path);
        if (file.exists()) {
            Long filelength = file.length();
            byte[] filecontent = new byte[filelength.intValue()];
            try {
                InputStream in = new FileInputStream(file);
                in.read(filecontent);
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                String josnString = new String(filecontent, Charset.defaultCharset().displayName());
                JSONObject jsonObject = new JSONObject(josnString);
                hashMap = Utils.convertSummaryDay(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hashMap;
    }
    
    /**
     * 通过此方法获取到的为漏报数据的集合
     * @param staffId     员工id
     * @param currentTime 当前时间
     * @param previousTime 上次加载的时间，0表示之前没有加载过
     * @param firstFlag    是否首次加载
     * @return
     */
    public ArrayList<BlankStaff> getBlankStaffList(String staffId,long currentTime,long previousTime,boolean firstFlag){
        // Returns the blank-staff records for the days the list still needs. Each record is looked
        // up in app.getBlankMap(path) by the file's name stem and cast to BlankStaff.
        ArrayList<BlankStaff> blankStaffList = new ArrayList<BlankStaff>();
        String dir = BLANKSTAFF_PATH + File.separator + staffId;
        boolean isTodayLog = false;
        // A null listing returns an empty list. Each name must be digits, then a '.', then a
        // suffix. A name without '.' makes substring throw, and the Throwable catch at the end
        // returns whatever was gathered before that.
        String[] fileList = app.getFileList(dir);
        if(fileList!=null){
            int length = fileList.length;
            try{
                if (length > 0) {
                    long currentTimeString =  Long.parseLong(Tools.getDate(currentTime));//当前的日期(移除时分秒等信息)
                    int position = -1;//当前时间在文件列表中的位置
                    // The names are walked from the end backwards, stopping at the first whose day
                    // is on or after currentTime's day, so position is the highest such index. If
                    // no name qualifies, position stays -1 and isTodayLog becomes true on the last
                    // pass. A match at index 0 breaks before that check, so isTodayLog stays
                    // false.
                    for (int i = (fileList.length - 1); i >= 0; i--) {
                        long fileName =  Long.parseLong(fileList[i].substring(0, fileList[i].indexOf(".")));//文件名对应的日期
                        if (currentTimeString <= fileName) {
                            position = i;
                            isTodayLog = false;
                            break;
                        }
                      if (i == 0) {
                            isTodayLog = true;//当前时间大于所有文件的日期
                       }
                     }
                    // A previousTime of 0 means nothing was loaded before. On a first load, files
                    // 0 through position are read when compareMonth places them in currentTime's
                    // month. Nothing is read in this branch when isTodayLog is true, and null
                    // lookups are skipped.
                    if(previousTime==0){  //之前没有加载过
                        if(firstFlag){
                            if(!isTodayLog&&fileList.length>0){
                                for(int i=0;i<=position;i++){
                                    String fileName = fileList[i].substring(0,fileList[i].indexOf("."));
                                  if(compareMonth(fileName, currentTime)){  //如果当前加载的这一天与当前日期是在同一月
                                      String path = BLANKSTAFF_PATH+File.separator+staffId+File.separator+fileName+FILE_TYPE;
                                      BlankStaff bs = (BlankStaff) app.getBlankMap(path).get(fileName);
                                      if(bs!=null){
                                          blankStaffList.add(bs);
                                      }
                                  }
                                }
                            }
                        }else{  //只加载当前时间这一天
                            // Without firstFlag, only the file named after currentTime's day is
                            // requested, whether or not it appears in the listing. A null result
                            // from the blank map is skipped.
                            String fileName = Tools.getDate(currentTime);
                            String path = BLANKSTAFF_PATH+File.separator+staffId+File.separator+fileName+FILE_TYPE;
                            if(compareMonth(fileName, currentTime)){
                                BlankStaff bs = (BlankStaff) app.getBlankMap(path).get(fileName);
                                if(bs!=null){
                                    blankStaffList.add(bs);
                                }
                            }
                        }
                    }else{ //说明之前已经有加载过了
                        // After an earlier load, the walk runs from position down and stops at the
                        // first file dated on or after previousTime's day. Only older days in
                        // currentTime's month that were not loaded yet are added. Each is inserted
                        // at index 0, so the result keeps the listing's index order.
                        long previousTimeString =  Long.parseLong(Tools.getDate(previousTime));
                        for(int i = position;i>=0;i--){  //加载当前时间的前面
                            long fileName = Long.parseLong(fileList[i].substring(0,fileList[i].indexOf(".")));
                            String name = fileList[i].substring(0,fileList[i].indexOf("."));
                            if(fileName>=previousTimeString){ //只加载之前没有加载过的数据
                                break;
                            }else{
                                String path = BLANKSTAFF_PATH+File.separator+staffId+File.separator+fileName+FILE_TYPE;
                                if(compareMonth(name, currentTime)){//文件所属月份与当前时间所属月份一致
                                    BlankStaff bs = (BlankStaff) app.getBlankMap(path).get(name);
                                    blankStaffList.add(0, bs);
                                }
                            }
                        }
                    }
                }
            }catch(Throwable e){
                
            }
        }
        return blankStaffList;
    }
    
    
    /**
     * 通过此方法获取到的为漏报数据的集合：这里加载的是上一次加载的下一天到当前日期的所有天
     * @param staffId     员工id
     * @param lastLogTime 上一次加载到的时间
     * @return
     */
    public ArrayList<BlankStaff> getBlankStaffList(String staffId,long lastLogTime){
        // Loads the blank-staff records after the day loaded last. The name format and the error
        // handling are the same as in the four-argument overload.
        ArrayList<BlankStaff> blankStaffList = new ArrayList<BlankStaff>();
        String dir = BLANKSTAFF_PATH + File.separator + staffId;
        String[] fileList = app.getFileList(dir);
        if(fileList!=null){
            int length = fileList.length;
            try{
                if (length > 0) {
                    long currentTimeString =  Long.parseLong(Tools.getDate(lastLogTime));//上一次加载到的日期(移除时分秒等信息)
                    int position = -1;//上一次加载到的时间在文件列表中的下一个位置
                    // Scanning from the end, position becomes one past the highest index whose day
                    // is on or after lastLogTime's day. Example: names 10, 30, 20 in that order
                    // with a last day of 25 fail at index 2, match at index 1, and give position
                    // 2.
                    for (int i = (fileList.length - 1); i >= 0; i--) {
                        long fileName =  Long.parseLong(fileList[i].substring(0, fileList[i].indexOf(".")));//文件名对应的日期
                        if (currentTimeString <= fileName) {
                            position = i+1;
                            break;
                        }
                     }
                    int length1 = fileList.length;
             
                    // When position falls inside the listing, every file from position to the end
                    // is read and added, including null results. In the example above, only index
                    // 2 (name 20) is read.
                    if(position!=-1&&position<length1){  //说明还存在下一天的数据
                        for(int i=position;i<length1;i++){
                            String fileName = fileList[i].substring(0,fileList[i].indexOf("."));
                            String path = BLANKSTAFF_PATH+File.separator+staffId+File.separator+fileName+FILE_TYPE;
                            BlankStaff bs = (BlankStaff) app.getBlankMap(path).get(fileName);
                            blankStaffList.add(bs);
                        }
                    }else if(length1>0){ //否则在时间大于最早的文件时加载全部文件
                        long first=Long.parseLong(fileList[0].substring(0,fileList[0].indexOf("."))); //获取第一个文件的时间
                        if(currentTimeString >first){
                            for(int i=0;i<length1;i++){
                                String fileName =  fileList[i].substring(0,fileList[i].indexOf("."));
                                String path = BLANKSTAFF_PATH+File.separator+staffId+File.separator+fileName+FILE_TYPE;
                                BlankStaff bs = (BlankStaff) app.getBlankMap(path).get(fileName);
                                blankStaffList.add(bs);
                            }
                        }
                    }
                }
            }catch(Throwable e){
                
            }
        }
        return blankStaffList;
    }
    
    /**
     * 通过此方法获取到的为漏报数据的集合：这里加载的是月末的漏报数据
     * @param staffId     员工id
     * @param momthlastDayTime 当前时间的月末那一天
     * @return
     */
    public ArrayList<BlankStaff> getMonthLastDayBlankStaff(String staffId,long momthlastDayTime){
        // Uses the same position search as the two-argument getBlankStaffList, keyed on the
        // month-end time. Files after position are added only when compareMonth puts them in that
        // time's month. There is no fallback that reads the whole listing.
        ArrayList<BlankStaff> blankStaffList = new ArrayList<BlankStaff>();
        String dir = BLANKSTAFF_PATH + File.separator + staffId;
        String[] fileList = app.getFileList(dir);
        if(fileList!=null){
            int length = fileList.length;
            try{
                if (length > 0) {
                    long currentTimeString =  Long.parseLong(Tools.getDate(momthlastDayTime));//月末的日期(移除时分秒等信息)
                    int position = -1;//月末时间在文件列表中的下一个位置
                    for (int i = (fileList.length - 1); i >= 0; i--) {
                        long fileName =  Long.parseLong(fileList[i].substring(0, fileList[i].indexOf(".")));//文件名对应的日期
                        if (currentTimeString <= fileName) {
                            position = i+1;
                            break;
                        }
                     }
                    int length1 = fileList.length;
             
                    if(position!=-1&&position<length1){  //说明还存在下一天的数据
                        for(int i=position;i<length1;i++){
                            String fileName = fileList[i].substring(0,fileList[i].indexOf("."));
                            if(compareMonth(fileName, momthlastDayTime)){
                                String path = BLANKSTAFF_PATH+File.separator+staffId+File.separator+fileName+FILE_TYPE;
                                BlankStaff bs = (BlankStaff) app.getBlankMap(path).get(fileName);
                                blankStaffList.add(bs);
                            }
                        }
                    }
                }
            }catch(Throwable e){
                
            }
        }
        return blankStaffList;
    }
    
    
    /**
     * 通过返回的路径获取固定的漏报人员
     * @param staffId
     * @param path
     * @return
     */
    public BlankStaff getBlankStaffs(String staffId, String path) {
        // Always returns a non-null BlankStaff. When the file is missing or fails to parse, the
        // fresh object created here is returned untouched. This method does not check that storage
        // is mounted.
        BlankStaff blankStaff = new BlankStaff();
        File file = new File(path);
        if (file.exists()) {
            Long filelength = file.length();
            byte[] filecontent = new byte[filelength.intValue()];
            try {
                InputStream in = new FileInputStream(file);
                in.read(filecontent);
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                String josnString = new String(filecontent, Charset.defaultCharset().displayName());
                JSONObject jsonObject = new JSONObject(josnString);
                // convertBlankstaffData sets blankDate to 0 when the stored value is not a number.
                blankStaff = Utils.convertBlankstaffData(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return blankStaff;
    }
    
    /**
     * 首次加载时获取本地的日志
     */
    public ArrayList<WorkLog> getlocalLog(String Directory,int position,boolean more,long time){
         // The requested day becomes the number formed by Tools.getDate, and file names are
         // compared with it numerically. This value is computed even when time is 0.
         String tiemString = Tools.getDate(time);
         long newTime = Long.parseLong(tiemString);
         ArrayList<WorkLog> workLogList = new ArrayList<WorkLog>();
         File file = new File(Directory);
         boolean directory = false;
         // A missing path or a plain file leaves directory false, and the result stays empty.
         if(file.exists()){
             directory = file.isDirectory();
         }
         try{
             if(directory){
                 String[] fileList = file.list();
                 // position counts day files, not logs. It must be below the number of files, or
                 // nothing is read.
                 if(position<fileList.length){
                     // With a single file, position is not used. The file is read when time is 0,
                     // or when its day is on or before the requested day.
                     if(fileList.length==1){
                         if(time==0){
                             String fileName = fileList[0].substring(0,fileList[0].indexOf("."));
                             workLogList.addAll(getLocalDate(Directory+File.separator+fileName+".cam"));
                         }else{
                             long oldTime = Long.parseLong(fileList[0].substring(0,fileList[0].indexOf(".")));
                             String deteString = fileList[0].substring(0,fileList[0].indexOf("."));
                             if(newTime>=oldTime){
                                 workLogList.addAll(getLocalDate(Directory+File.separator+deteString+".cam"));
                             }
                         }
                     }else if(fileList.length>1){
                         // compare sorts fileList in place and returns the same array, so fileList
                         // and newFileList are one array ordered newest first. Whole day files are
                         // added from position on, and the loop stops once 20 or more logs are
                         // held, so the result can exceed 20. Example: 15 logs plus a day holding
                         // 8 returns 23.
                         String[] newFileList = compare(fileList);
                         for(int i=position;i<newFileList.length;i++){
                             if(time==0){
                                 String fileName = newFileList[i].substring(0,newFileList[i].indexOf("."));
                                 workLogList.addAll(getLocalDate(Directory+File.separator+fileName+".cam"));
                                 if(workLogList.size()>=20){
                                     return workLogList;
                                 }
                             }else{
                                 // With a non-zero time, days after the requested day are skipped,
                                 // so reading starts at that day or the nearest earlier one.
                                 long oldTime = Long.parseLong(newFileList[i].substring(0,newFileList[i].indexOf(".")));
                                 String fileName = fileList[i].substring(0,newFileList[i].indexOf("."));
                                 if(newTime>=oldTime){
                                     workLogList.addAll(getLocalDate(Directory+File.separator+fileName+".cam"));
                                     if(workLogList.size()>=20){
                                         return workLogList;
                                     }
                                 }
                             }
                         }
                     }
                 }
             }
         }catch(Throwable e){
             
         }
         return workLogList;
    }
    
    
    /**
     * 从本地数据源中加载网络返回动态对应日期的工作日志
     * @param array  网络返回的动态的数据集合
     * @param path   路径
     * @param logTimeList 已经加载过的日期
     * @param fashion 加载方向
     * @return
     */
    public ArrayList<WorkLog> loadDate(ArrayList<Log> array,String path,ArrayList<Long> logTimeList,boolean fashion){
        // Turns the dates of the server logs into a list of day files to read, skips days already
        // in logTimeList, and returns the cached logs for the remaining days.
        ArrayList<WorkLog> workLogList = new ArrayList<WorkLog>();
        ArrayList<Long> timeList = new ArrayList<Long>();
        // Pull-up direction. The logs are walked in order, and a date is recorded only when it
        // differs from the previously recorded one, so runs of equal dates collapse. Example:
        // dates a,a,b,a give [a,b,a].
        if(fashion){  //上拉
            if(array.size()>0){
                long time = array.get(0).getLogDate();
                timeList.add(time);
                for(int i=0;i<array.size();i++){
                    long newTime = Long.valueOf(array.get(i).getLogDate());
                    if(time==newTime){
                        
                    }else{
                        timeList.add(newTime);
                        time = newTime;
                    }
                }
            }
        }else{   //下拉
            // Pull-down direction. The list is seeded with the first log's date, then the logs are
            // walked from the last one backwards. Example: dates a,b,c give [a,c,b,a], because the
            // seed is compared with c first.
            if(array.size()>0){
                long time = array.get(0).getLogDate();
                timeList.add(time);
                for(int i=array.size()-1;i>=0;i--){
                    long newTime = Long.valueOf(array.get(i).getLogDate());
                    if(time==newTime){
                        
                    }else{
                        timeList.add(newTime);
                        time=newTime;
                    }
                }
            }
        }
        
        //去除已经加载过的日期
        for(int i=timeList.size()-1;i>=0;i--){
            long time = timeList.get(i);
            for(int j=logTimeList.size()-1;j>=0;j--){
                long currentTime = logTimeList.get(j);
                if(time == currentTime){
                    timeList.remove(i);
                    break;
                }
            }
        }
        // logTimeList belongs to the caller and grows here, so it records across calls which days
        // have been loaded. A date added now is skipped on the next call.
        for(int i=0;i<timeList.size();i++){
            logTimeList.add(timeList.get(i));
        }
        
        // Day files are read in timeList order. A day without a cache file adds nothing, because
        // getLocalDate returns an empty list.
        for(int j=0;j<timeList.size();j++){
            workLogList.addAll(getLocalDate(path+File.separator+Tools.getDate(timeList.get(j))+".cam"));
        }
        return workLogList;
    }
    
    
    /**
     * 将文件按文件名中的时间从大到小排序
     * @param file
     * @return
     */
    public static String[] compare (String[] file){
        // Sorts the array in place, newest first, by the numeric stem before the first '.', and
        // returns the same array. Example: 5.cam, 9.cam, 7.cam becomes 9, 5, 7 after the first
        // pass and 9, 7, 5 after the second.
        String tem = "";
        for(int i=0;i<file.length;i++){
             for(int j=i+1;j<file.length;j++){
                 long numA = 0;
                 long numB = 0;
                 // If either stem fails to parse, numB keeps 0. For non-negative stems the swap
                 // test then fails, and that pair stays as it is.
                 try{
                 numA = Long.parseLong(file[i].substring(0, file[i].indexOf(".")));
                 numB = Long.parseLong(file[j].substring(0, file[j].indexOf(".")));
                 }catch(Throwable e){
                     
                 }
                 if(numA<numB){
                     tem = file[i];
                     file[i] = file[j];
                     file[j] = tem;
                 }
             }
        }
      return file;
   }
    /**
     * 上拉加载合并数据
     * @param oldDataList   界面显示数据集合
     * @param newDateList 数据源中最新的集合
     * @param logList            数据源的集合
     * @param position
     * @param offset   
     * @return该集合的含义是，界面显示的数据集合，经过本地数据集合与新的服务器数据集合比较之后
     * 需要改变和新增的List
     */
    public ArrayList<WorkLog> combinDate(ArrayList<WorkLog> oldDataList,ArrayList<WorkLog> newDateList,ArrayList<WorkLog> logList,ArrayList<HashMap<String, Object>> position,int offset,String lastLogId){
        // Merges a pull-up page into the displayed list (oldDataList) and the source list
        // (logList), changing both in place, and returns the merged entries. Nothing changes when
        // position is null or empty.
        int currentPosition = 0;
        int logIndex = 0;
        ArrayList<WorkLog> temporaryList = new ArrayList<WorkLog>();
        int oldDataSize = oldDataList.size();
        int logsize = logList.size();
        if(position!=null&&position.size()>0){
            // Rebuilds the page in positon order. Add and alter entries are copied from
            // newDateList, and invariability entries from oldDataList. copyLog returns new WorkLog
            // objects tagged with their state and skips ids absent from the source, so
            // temporaryList can be shorter than position.
            for(int i=0;i<position.size();i++){
                HashMap<String, Object> map = position.get(i);
                String state = (String) map.get("state");
                if(state.equals("add")){ //复制新数据
                    copyLog(temporaryList,newDateList,map);
                }else if(state.equals("alter")){
                    copyLog(temporaryList,newDateList,map);
                }else if(state.equals("invariability")){
                    copyLog(temporaryList,oldDataList,map);
                }
            }
            // The size is taken before either list grows, so the loops below cover exactly the
            // rebuilt entries.
            int size=temporaryList.size(); //（上拉加载到的最新数据的数目）
            // Each list is searched for the last id already shown, and writing starts just after
            // it. A null, empty or unmatched id leaves the start at 0, so overwriting begins at
            // the top.
            if(lastLogId!=null&&!lastLogId.equals("")){
                for(int i=0;i<oldDataSize;i++){
                    WorkLog worklog = oldDataList.get(i);
                    if(lastLogId.equals(worklog.getLogId())){
                        currentPosition = i+1;
                        break;
                    }
                }
                for(int i=0;i<logsize;i++){
                    WorkLog worklog = logList.get(i);
                    if(lastLogId.equals(worklog.getLogId())){
                        logIndex = i+1;
                        break;
                    }
                }
            }
            // When offset equals the number of shown rows, the page is appended to both lists and
            // the method returns. The same WorkLog objects then sit in both lists, and this path
            // does no blank-staff cleanup.
            if(offset ==oldDataSize){
                oldDataList.addAll(temporaryList);
                logList.addAll(temporaryList);
                return temporaryList;
            }
            // Rows from currentPosition on are overwritten field by field through copyHashMap, so
            // the existing objects are kept; entries past the end are appended. Example: 5 shown
            // rows, currentPosition 3 and 4 merged entries overwrite rows 3 and 4 and append the
            // last two.
            for(int i=0 ;i<size;i++){
                int index = currentPosition+i;
                if(index<oldDataSize){
                    WorkLog localLog = oldDataList.get(index);
                    WorkLog temLog = temporaryList.get(i);
                    copyHashMap(temLog, localLog);                     //直接更新原始数据
                }else{
                    WorkLog temLog = temporaryList.get(i);
                    oldDataList.add(temLog); //新添加
                }
            }
            // The same overwrite-or-append runs on logList from logIndex. For a manager, each
            // merged log also goes through deleteBlankName, which can rewrite that day's
            // blank-staff file once per log.
            for(int i=0;i<size;i++){
                int intdex = logIndex+i;
                if(intdex<logsize){
                    WorkLog localLog = logList.get(intdex);
                    WorkLog temLog = temporaryList.get(i);
                    copyHashMap(temLog, localLog);
                    if(app.isManager()){
                        deleteBlankName(temLog);  //删除漏报相关人信息（有的话）
                    }
                }else{
                    WorkLog temLog = temporaryList.get(i);
                    logList.add(temLog); //新添加
                    if(app.isManager()){
                        deleteBlankName(temLog);  //删除漏报相关人信息（有的话）
                    }
                }
            }
        }
        return temporaryList;
    }
    
    
    
    /**
     * 从本地下拉获取数据源
     * @param oldDataList   当前界面显示文件列表
     * @param newDateList   数据源中更新后的文件列表
     * @param logList       数据源的集合
     * @param position
     * @param firstLogId    当前界面显示中第一条log的ID
     */
    public ArrayList<WorkLog> pullDownCombinDate(ArrayList<WorkLog> oldDataList,ArrayList<WorkLog> newDateList,ArrayList<WorkLog> logList,ArrayList<HashMap<String, Object>> position,String firstLogId){
        // Merges a pull-down page above the first shown log, updating oldDataList and logList in
        // place, and returns the merged entries.
        ArrayList<WorkLog> temporaryList = new ArrayList<WorkLog>(); //用来当做临时存储
        int currentPosition = 0;//本地日志中当前显示的第一条日志id的位置
        int index = 0;//数据源中当前显示的第一条日志id的位置
        int listSize = oldDataList.size();
        int logSize = logList.size();
        // Both starting points are set one row above firstLogId. Found at index 4 gives 3, found
        // at index 0 gives -1, and an unmatched id leaves 0.
        for(int i=0;i<listSize;i++){
            WorkLog log = oldDataList.get(i);
            if(log.getLogId().equals(firstLogId)){
                currentPosition = i-1;
                break;
            }
        }
        for(int i=0;i<logSize;i++){
            WorkLog log = logList.get(i);
            if(log.getLogId().equals(firstLogId)){
                index = i-1;
                break;
            }
        }
        // position is walked backwards, so temporaryList holds the rebuilt entries in reverse
        // positon order. copyLog drops ids that are missing from its source list.
        if(position!=null&&position.size()>0){
            for(int i=(position.size()-1);i>=0;i--){
                HashMap<String, Object> map = position.get(i);
                String state = (String) map.get("state");
                if(state.equals("add")){ //复制新数据
                    copyLog(temporaryList,newDateList,map);
                }else if(state.equals("alter")){
                    copyLog(temporaryList,newDateList,map);
                }else if(state.equals("invariability")){
                    copyLog(temporaryList,oldDataList,map);
                }
            }
        }
        int size1 = temporaryList.size(); //组合过后的数据源数据
        if(listSize>0){
            // The last merged entry maps to currentPosition, and each earlier one maps to the row
            // above. Once num turns negative it stays negative, so inserting at index 0 never
            // moves rows that are still to be overwritten. Example: currentPosition 1 with 3
            // entries overwrites rows 1 and 0, then inserts one row at the top.
            for(int i=(size1-1);i>=0;i--){
                int num = currentPosition-(size1-(i+1));
                if(num>=0){
                    WorkLog tenLog = temporaryList.get(i);
                    WorkLog lcoalLog = oldDataList.get(num);
                    copyHashMap(tenLog, lcoalLog);                     //直接更新原始数据
                }else{
                    WorkLog tenLog = temporaryList.get(i);
                    oldDataList.add(0,tenLog); //新添加
                }
            }
            // The same placement runs on logList from index. For a manager, every merged log also
            // goes through deleteBlankName.
            for(int i=(size1-1);i>=0;i--){
                int num = index-(size1-(i+1));
                if(num>=0){
                    WorkLog tenLog = temporaryList.get(i);
                    WorkLog log = logList.get(num);
                    copyHashMap(tenLog, log);                     //直接更新原始数据
                    if(app.isManager()){
                        deleteBlankName(tenLog);  //删除漏报相关人信息（有的话）
                    }
                }else{
                    WorkLog tenLog = temporaryList.get(i);
                    logList.add(0,tenLog); //新添加
                    if(app.isManager()){
                        deleteBlankName(tenLog);  //删除漏报相关人信息（有的话）
                    }
                }
            }
        }else{
            // With nothing shown, every entry is inserted at index 0 of both lists while walking
            // backwards, so both lists end in temporaryList order and share the same objects.
            // deleteBlankName is not called on this path.
            for(int i=(size1-1);i>=0;i--){
                WorkLog log = temporaryList.get(i);
                oldDataList.add(0,log);
                logList.add(0,log);
            }
        }
        return temporaryList;
    }
    
    
    
    /**
     * 在list中找到map对应的日志，复制后加入到临时集合中
     * @param temporaryList
     * @param list
     * @param map
     */
    public void copyLog(ArrayList<WorkLog> temporaryList,ArrayList<WorkLog> list,HashMap<String, Object> map){
        // Takes the first log in list whose id equals the map's logid, copies it into a new
        // WorkLog, and then sets the state, because copyHashMap does not copy state. No match adds
        // nothing. Every map built by compare and pullDownCompare carries logid, which this equals
        // call needs.
        for(int i=0;i<list.size();i++){
            WorkLog worklog = list.get(i);
            if(map.get("logid").equals(worklog.getLogId())){
                WorkLog log = new WorkLog();
                copyHashMap(worklog, log);
                log.setState((String) map.get("state"));
                temporaryList.add(log);
                break;
            }
        }
    }
    /**
     * 复制对象
     * @param newLog
     * @param list
     */
    public void copyWorklog(WorkLog newLog, ArrayList<WorkLog> list){
        // Updates only the first log in list that has newLog's id; no match leaves the list
        // unchanged. A null id on newLog throws.
        String newLogId = newLog.getLogId();
        for(int i=0;i<list.size();i++){
            WorkLog worklog = list.get(i);
            if(newLogId.equals(worklog.getLogId())){
                copyHashMap(newLog, worklog);
                break;
            }
        }
    }
    /**
     * 将新的工作日志数据复制到原对象中去（worklog）
     * @param newLog
     * @param oldLog
     */
    public void copyHashMap(WorkLog newLog,WorkLog oldLog){
        // Copies each field listed here from newLog onto oldLog, overwriting even with null or
        // zero values. The state and temporary flags, set elsewhere in this file, are not copied
        // and keep oldLog's values.
        oldLog.setLogId(newLog.getLogId());
        oldLog.setAddress(newLog.getAddress());
        oldLog.setVersion(newLog.getVersion());
        oldLog.setCategory(newLog.getCategory());
        oldLog.setStaffId(newLog.getStaffId());
        oldLog.setPhotoamount(newLog.getPhotoamount());
        oldLog.setLogPicture(newLog.getLogPicture());
        oldLog.setStaffName(newLog.getStaffName());
        oldLog.setCreateTime(newLog.getCreateTime());
        oldLog.setLogDate(newLog.getLogDate());
        oldLog.setLat(newLog.getLat());
        oldLog.setLng(newLog.getLng());
        oldLog.setContent(newLog.getContent());
        oldLog.setCommentList(newLog.getCommentList());
        oldLog.setReadList(newLog.getReadList());
        oldLog.setPicList(newLog.getPicList());
        oldLog.setDeleted(newLog.isDeleted());
    }

    /**
     * 将数据更新到新的数据中去
     * @param oldDateList
     * @param newDateList
     */
    public static void copyList(
            ArrayList<HashMap<String, Object>> oldDateList,
            ArrayList<HashMap<String, Object>> newDateList) {

        // Appends one new map per entry of newDateList to oldDateList and replaces nothing, so
        // existing entries stay and repeated calls add duplicates. Only the keys listed here are
        // kept.
        for (int i = 0; i < newDateList.size(); i++) {
            HashMap<String, Object> oldLogMap = new HashMap<String, Object>();
            HashMap<String, Object> logMap = newDateList.get(i);
            oldLogMap.put("logid", logMap.get("logid"));
            oldLogMap.put("address", logMap.get("address"));
            oldLogMap.put("version", logMap.get("version"));
            oldLogMap.put("category", logMap.get("category"));
            oldLogMap.put("staff", logMap.get("staff"));
            oldLogMap.put("photoamount", logMap.get("photoamount"));
            oldLogMap.put("logpicture", logMap.get("logpicture"));
            oldLogMap.put("staffname", logMap.get("staffname"));
            oldLogMap.put("createtime", logMap.get("createtime"));
            oldLogMap.put("logdate", logMap.get("logdate"));
            oldLogMap.put("lat", logMap.get("lat"));
            oldLogMap.put("lng", logMap.get("lng"));
            oldLogMap.put("content", logMap.get("content"));
            oldLogMap.put("deleted", logMap.get("deleted"));
            // comments and readlist are cast without a check, so a value of another type fails
            // when it is read. Absent or empty lists become empty lists, never null, and each
            // nested map is rebuilt with its own fixed keys.
            ArrayList<HashMap<String, Object>> array = (ArrayList<HashMap<String, Object>>) logMap
                    .get("comments");
            ArrayList<HashMap<String, Object>> oldArray = new ArrayList<HashMap<String, Object>>();
            if (array != null && array.size() > 0) {
                for (int j = 0; j < array.size(); j++) {
                    HashMap<String, Object> commentMap = array.get(j);
                    HashMap<String, Object> oldComment = new HashMap<String, Object>();
                    oldComment.put("commentid", commentMap.get("commentid"));
                    oldComment.put("staff", commentMap.get("staff"));
                    oldComment.put("commenttime",
                            commentMap.get("commenttime"));
                    oldComment.put("content", commentMap.get("content"));
                    oldComment.put("staffname", commentMap.get("staffname"));
                    oldArray.add(oldComment);
                }
            }

            ArrayList<HashMap<String, Object>> readList = (ArrayList<HashMap<String, Object>>) logMap
                    .get("readlist");
            ArrayList<HashMap<String, Object>> oldreadList = new ArrayList<HashMap<String, Object>>();
            if (readList != null && readList.size() > 0) {
                for (int k = 0; k < readList.size(); k++) {
                    HashMap<String, Object> readMap = readList.get(k);
                    HashMap<String, Object> oldReadMap = new HashMap<String, Object>();
                    oldReadMap.put("staff", readMap.get("staff"));
                    oldReadMap.put("commenttime", readMap.get("commenttime"));
                    oldReadMap.put("readtime", readMap.get("readtime"));
                    oldreadList.add(oldReadMap);
                }
            }
            oldLogMap.put("comments", oldArray);
            oldLogMap.put("readlist", oldreadList);
            oldDateList.add(oldLogMap);
        }
    }

    public void saveWorklogList(ArrayList<WorkLog> list,String path){
        // Writes the whole list as one JSON array, replacing the file. convertLocaljson reads it
        // back by keys such as logId, picList and commentList, so the names Gson produces for
        // WorkLog must stay in step with those keys.
        Gson gson = new Gson();
        String data = gson.toJson(list);
        OutputStream out = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            File file = new File(path);
            // Unlike saveToSDCard, this method does not create parent directories. When the
            // directory is missing, both creating and opening the file fail, and the errors are
            // only printed.
            if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            try {
                out = new FileOutputStream(file);
                out.write(data.getBytes(Charset.defaultCharset().displayName()));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            CAMLog.v("respone", "sdCard不存在或受保护，数据保存失败！！");
        }
    }
    

    /**
     * 将工作动态保存为Json类型的文件
     * @param worklogList
     * @param path
     */
    public void saveJson(ArrayList<WorkLog> worklogList,String path) {
        // Groups the logs by their Tools.getDate day and writes one file per day under path, named
        // after the day plus FILE_TYPE. Each file is replaced with only this list's logs for that
        // day, so cached logs of that day that are not in the list are dropped. Example: three
        // logs on one day and one on another give two files.
        HashSet<String> set = new HashSet<String>();
        for(int i=0;i<worklogList.size();i++){
            WorkLog worklog = worklogList.get(i);
            String time = Tools.getDate(worklog.getLogDate());
            set.add(time);
        }
        for(String time:set){  
            ArrayList<WorkLog> logList = new ArrayList<WorkLog>();
            for(int i=0;i<worklogList.size();i++){
                WorkLog worklog = worklogList.get(i);
                String logdate = Tools.getDate(worklog.getLogDate());
                if(logdate.equals(time)){
                    logList.add(worklog);
                }
            }
            Gson gson = new Gson();
            String data = gson.toJson(logList);
            String fileName = time+FILE_TYPE;
            saveToSDCard(data,path,fileName);
        }
    }
    /**
     * Creates the directory when needed and replaces any existing file with the given text,
     * encoded in the platform default charset. When storage is not mounted, it only logs and
     * writes nothing. Write failures are printed, not thrown.
     */
    public static void saveToSDCard(String date,String dirPath,String fileNmae){
        OutputStream out = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            File dirFile = new File(dirPath);
            File file = new File(dirPath,fileNmae);
            if(!dirFile.exists()){
                dirFile.mkdirs();
            }
            if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            try {
                out = new FileOutputStream(file);
                out.write(date.getBytes(Charset.defaultCharset().displayName()));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            CAMLog.v("respone", "sdCard不存在或受保护，数据保存失败！！");
        }
    }
    
    
    /**
     * 将生成图表相关的数据进行存储
     * @param summarys
     * @param path
     */
    public static void saveSummary(ArrayList<Summary> summarys,String path){
        // Writes one file per summary, named by getPathStr of its startTime. Two summaries with
        // the same getPathStr value write the same file, and the later one wins.
        if(summarys.size()>0){
            for(int i=0;i<summarys.size();i++){
                Summary summary = summarys.get(i);
                long starttime = summary.getStartTime();
                Gson gson = new Gson();
                String data = gson.toJson(summary);
                String fileName = getPathStr(starttime)+FILE_TYPE;
                saveToSDCard(data,path,fileName);
            }
        }
    }
    
    /**
     * 将生成的漏报人保存在缓存中
     * @param blankstaffs
     * @param path
     */
    public static void saveBlankstaffs(ArrayList<BlankStaff> blankstaffs,String path){
        // Writes one file per record, named by Tools.getDate of its blankDate. Records for the
        // same day overwrite each other, and the last one wins.
        HashSet<String> set = new HashSet<String>();
        for(int i=0;i<blankstaffs.size();i++){
            BlankStaff blankStaff = blankstaffs.get(i);
            Gson gson = new Gson();
            String data = gson.toJson(blankStaff);
            String fileName = Tools.getDate(blankStaff.getBlankDate())+FILE_TYPE;
            saveToSDCard(data,path,fileName);
        }
    }
    
    
    /**
     * 将本地获取到的JSONArray转换为worklog
     * @param list
     * @param array
     */
    public static void convertLocaljson(ArrayList<WorkLog> list,JSONArray array){
        
        // Reads the camelCase keys that saveWorklogList and saveJson write. The opt getters return
        // defaults for missing keys: empty text, 0, false, and NaN for lat and lng.
        WorkLog worklog = null;
        for(int i=0;i<array.length();i++){
            try{
                JSONObject json = array.getJSONObject(i);
                worklog = new WorkLog();
                worklog.setLogId(json.optString("logId")); // 日志id
                worklog.setAddress(json.optString("address"));  //地址
                worklog.setVersion(json.optLong("version"));  //版本号
                worklog.setCategory(json.optString("category"));   //类别
                worklog.setStaffId(json.optString("staffId"));  //员工id
                worklog.setPhotoamount(json.optInt("photoamount",0)); //照片数目
                worklog.setStaffName(json.optString("staffName"));  
                worklog.setCreateTime(json.optLong("createTime"));  //创建时间
                worklog.setLogDate(json.optLong("logDate")); //日志日期
                worklog.setLat(json.optDouble("lat"));  //经纬度
                worklog.setLng(json.optDouble("lng")); //经纬度
                worklog.setContent(json.optString("content")); //工作内容
                worklog.setDeleted(json.optBoolean("deleted")); //是否删除

                // When picList is absent, optJSONArray returns null and the loop throws. The catch
                // prints the error, and the log is still added with only the fields set before
                // this point.
                JSONArray picArrray = json.optJSONArray("picList");
                ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
                for(int k=0;k<picArrray.length();k++){
                    JSONObject picJson = (JSONObject) picArrray.get(k);
                    PicInfo picture= new PicInfo();
                    // These picture keys must match the names Gson writes for PicInfo. fileid
                    // defaults to empty text.
                    picture.setContentType(picJson.optString("content_typee"));
                    picture.setPicName(picJson.optString("pic_name"));
                    picture.setUploadTime(picJson.optLong("upload_time"));
                    picture.setFileId(picJson.optString("fileid", ""));
                    picList.add(picture);
                }
                worklog.setPicList(picList); //附件列表
                JSONArray commentArray = json.optJSONArray("commentList");
                // The comment and read lists are set only when present and non-empty; otherwise
                // they keep whatever a new WorkLog holds. Missing text fields default to a single
                // space.
                if (commentArray != null && commentArray.length() > 0) {
                    ArrayList<Comment> commentList = new ArrayList<Comment>();
                    for (int j = 0; j < commentArray.length(); j++) {
                        JSONObject comentJson = commentArray.getJSONObject(j);
                        Comment commnet = new Comment();
                        commnet.setCommentId(comentJson.optString("commentId", " ")); // 评论id
                        commnet.setStaffId(comentJson.optString("staffId", " ")); // 评论人id
                        commnet.setCommentTime(comentJson.optString("commentTime", " ")); // 评论时间
                        commnet.setContent(comentJson.optString("content", " ")); // 评论内容
                        commnet.setStaffName(comentJson.optString("staffName", " ")); // 员工名字
                        commentList.add(commnet);
                    }
                    worklog.setCommentList(commentList);
                }
                JSONArray readArray = json.optJSONArray("readList");
                if (readArray != null && readArray.length() > 0) {
                    ArrayList<Read> readList = new ArrayList<Read>();
                    for (int k = 0; k < readArray.length(); k++) {
                        JSONObject readJson = readArray.getJSONObject(k);
                        Read read = new Read();
                        read.setStaff(readJson.optString("staff", " "));
                        read.setStaffName(readJson.optString("staffName", " "));
                        read.setReadTime(readJson.optString("readTime", " "));
                        readList.add(read);
                    }
                    worklog.setReadList(readList);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            list.add(worklog);
        }
    }
    
    
    /**
     * 将服务器返回的员工工作日志数据转换为worklog
     * @param list
     * @param array
     */
    public static void convertLogData(ArrayList<WorkLog> list,JSONArray array){
        // Parses server JSON, whose lower-case keys (logid, staff, logdate, logpicture, comments,
        // readlist) differ from the cached keys convertLocaljson reads. Both methods fill the same
        // WorkLog fields.
        WorkLog worklog = null;
        for(int i=0;i<array.length();i++){
            try{
                JSONObject json = array.getJSONObject(i);
                worklog = new WorkLog();
                worklog.setLogId(json.optString("logid")); // 日志id
                worklog.setAddress(json.optString("address"));  //地址
                worklog.setVersion(json.optLong("version"));  //版本号
                worklog.setCategory(json.optString("category"));   //类别
                worklog.setStaffId(json.optString("staff"));  //员工id
                worklog.setPhotoamount(json.optInt("photoamount",0)); //照片数目
                worklog.setStaffName(json.optString("staffname"));  
                worklog.setCreateTime(json.optLong("createtime"));  //创建时间
                worklog.setLogDate(json.optLong("logdate")); //日志日期
                worklog.setLat(json.optDouble("lat"));  //经纬度
                worklog.setLng(json.optDouble("lng")); //经纬度
                worklog.setContent(json.optString("content")); //工作内容
                worklog.setDeleted(json.optBoolean("deleted")); //是否删除

                JSONArray picArrray = json.optJSONArray("logpicture");
                ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
                // Here a missing picture array is allowed and leaves the picture list empty.
                if (picArrray !=null) {
                    for(int k=0;k<picArrray.length();k++){
                        JSONObject picJson = (JSONObject) picArrray.get(k);
                        PicInfo picture= new PicInfo();
                        picture.setContentType(picJson.optString("Content-Type"));
                        picture.setPicName(picJson.optString("picname"));
                        picture.setUploadTime(picJson.optLong("uploadtime"));
                        picture.setFileId(picJson.optString("fileid", ""));
                        picList.add(picture);
                    }
                }
                worklog.setPicList(picList); //附件列表
                JSONArray commentArray = json.optJSONArray("comments");
                if (commentArray != null && commentArray.length() > 0) {
                    ArrayList<Comment> commentList = new ArrayList<Comment>();
                    for (int j = 0; j < commentArray.length(); j++) {
                        JSONObject comentJson = commentArray.getJSONObject(j);
                        Comment commnet = new Comment();
                        commnet.setCommentId(comentJson.optString("commentid", " ")); // 评论id
                        commnet.setStaffId(comentJson.optString("staff", " ")); // 评论人id
                        commnet.setCommentTime(comentJson.optString("commenttime", " ")); // 评论时间
                        commnet.setContent(comentJson.optString("content", " ")); // 评论内容
                        commnet.setStaffName(comentJson.optString("staffname", " ")); // 员工名字
                        commentList.add(commnet);
                    }
                    worklog.setCommentList(commentList);
                }
                JSONArray readArray = json.optJSONArray("readlist");
                if (readArray != null && readArray.length() > 0) {
                    ArrayList<Read> readList = new ArrayList<Read>();
                    for (int k = 0; k < readArray.length(); k++) {
                        JSONObject readJson = readArray.getJSONObject(k);
                        Read read = new Read();
                        read.setStaff(readJson.optString("staff", " ")); //阅读人id
                        read.setStaffName(readJson.optString("staffname", " ")); //员工名字
                        read.setReadTime(readJson.optString("readtime", " ")); //阅读时间
                        readList.add(read);
                    }
                    worklog.setReadList(readList);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            list.add(worklog);
        }
    }
    
    public static String defaultString(String str) {
        // Null and empty text both give the same fixed replacement text. The boxed helpers below
        // return 0 for null.
        return str == null||str.equals("") ? "无" : str;
    }

    public static Long defaultLong(Long val) {
        return val == null ? 0 : val;
    }

    public static Double defaultDouble(Double val) {
        return val == null ? 0 : val;
    }
    
    /**
     * 经理图表页面解析的数据
     * @param json
     * @return
     */
    public static  HashMap<String, Object> convertSummaryData(JSONObject json) {
        // Missing time keys give 0. If staffSumarys is absent, the null array throws inside the
        // try, and the map is returned without that key, which alterSummry treats as nothing to
        // change. filledDay and blankDay are stored as Integer, the type alterSummry casts them
        // to.
        ArrayList<Summary> summarys = new ArrayList<Summary>();
        JSONArray jsonArray = new JSONArray();
        ArrayList<HashMap<String, Object>> staffSummarys = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            map.put("startTime", json.optLong("startTime"));
            map.put("finishTime", json.optLong("finishTime"));
            jsonArray = json.optJSONArray("staffSumarys");
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject obj = jsonArray.getJSONObject(j);
                HashMap<String, Object> map2 = new HashMap<String, Object>();
                map2.put("staffName", obj.optString("staffName"));
                map2.put("filledDay", obj.optInt("filledDay"));
                map2.put("blankDay", obj.optInt("blankDay"));
                staffSummarys.add(map2);
            }
            map.put("staffSumarys", staffSummarys);
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
    
    /**
     * 员工图表界面生成的数据
     * @param json
     * @return
     */
    public static  HashMap<String, Object> convertSummaryDay(JSONObject json) {
        // Has the same shape as convertSummaryData, for the staff view. Each summaryDay entry
        // stores date as a boxed Long and type as an Integer, the types alterStaffSummay casts
        // them to. A missing summaryDay array leaves that key out.
        ArrayList<Summary> summarys = new ArrayList<Summary>();
        JSONArray jsonArray = new JSONArray();
        ArrayList<HashMap<String, Object>> summarysdays = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            map.put("startTime", json.optLong("startTime"));
            map.put("finishTime", json.optLong("finishTime"));
            jsonArray = json.optJSONArray("summaryDay");
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject obj = jsonArray.getJSONObject(j);
                HashMap<String, Object> map2 = new HashMap<String, Object>();
                map2.put("date", obj.optLong("date"));
                map2.put("type", obj.optInt("type"));
                summarysdays.add(map2);
            }
            map.put("summaryDay", summarysdays);
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 将页面解析的漏报人对象转换为相应的类
     * @param json
     * @return
     */
    public static BlankStaff convertBlankstaffData(JSONObject json) {
        // blankDate is read as text and then parsed, so both a number and a numeric string work;
        // anything else gives 0. isBlank is true only for the text true, in any letter case. These
        // keys must match what Gson writes for BlankStaff in saveBlankstaffs, alterBlankStaff and
        // deleteBlankName.
        BlankStaff blankStaff = new BlankStaff();
        blankStaff.setBlanknames(json.optString("blanknames"));
        try{
            blankStaff.setBlankDate(Long.parseLong(json.optString("blankDate")));
        }catch(Throwable e){
            blankStaff.setBlankDate(0l);
        }
        blankStaff.setBlank(Boolean.parseBoolean(json.optString("isBlank")));
        return blankStaff;
    }

    /**
     * 判断时间是否为当月最后一天，文件名无法解析时返回false，否则总是返回true
     * 
     * @param fileName
     * @return
     */
    public static boolean isEndDate(String fileName) {
        long time = 0;
        try{
            time = Long.parseLong(fileName.substring(0, fileName.indexOf(".")));
        }catch(Throwable e){
            return false;
        }
        Date date = new Date(time);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int value = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, value);
        cal.getTime();
        if (cal.getTime().getTime() == time) {
            return true;
        }
        return true;
    }

    /**
     * 从文件名中获取long类型时间
     * @param fileName
     */
    public static long getTime(String fileName) {
        // Returns 0 when the name has no '.' or a non-numeric stem, the same value as a genuine
        // stem of 0.
        long newTime = 0l;
        try{
            newTime = Long.parseLong(fileName.substring(0, fileName.indexOf(".")));
        }catch(Throwable e){
        }
        return newTime;
    }

    /**
     * 判断是否是月末最后一天，目前总是返回false
     * @param time
     * @return
     */
    public static boolean isMonthEnd(long time) {
        return false;
    }

    /**
     * 判断是否是当天
     * @param time
     * @return
     */
    public static Boolean isToday(long time) {
        return Tools.isToday(time);
    }

    /**
     * 获取集合，和所加载的条数
     * @param logList 显示的文件列表
     * @param allList 经过更新过后的文件列表
     * @param fashion true表示向后加载，false表示向前加载
     * @return
     */
    public int getList(ArrayList<WorkLog> logList, ArrayList<WorkLog> allList,boolean fashion) {
        // Copies up to 20 entries from allList into logList, either after its last entry (fashion
        // true) or before its first (fashion false), and returns how many were copied.
        int count = 0;
        int size = allList.size();
        if(fashion){
            if(logList!=null&&logList.size()>0){
                // The last shown id is looked up in allList. When it is not found, currentPosition
                // stays 0 and copying starts at index 1.
                WorkLog log = logList.get(logList.size()-1);
                int currentPosition = 0;
                for(int i=0;i<size;i++){
                    WorkLog worklog = allList.get(i);
                    if(log.getLogId().equals(worklog.getLogId())){
                        currentPosition = i;
                        break;
                    }
                }
                // Copies at most the next 20 entries. Example: with 50 entries and currentPosition
                // 40, 60 is not below 50, so indexes 41 to 49 are added and 9 is returned.
                if((currentPosition+20)<size){
                    for(int i=currentPosition+1;i<=(currentPosition+20);i++){
                        logList.add(allList.get(i));
                        count++;
                    }
                    return count;
                }else{
                    for(int i=currentPosition+1;i<size;i++){
                        logList.add(allList.get(i));
                        count++;
                    }
                    return count;
                }
            }else{
                // An empty logList is filled from the start with the first 20 entries, or fewer
                // when allList is shorter.
                if(size<20){
                    for(int i=0;i<size;i++){
                        logList.add(allList.get(i));
                        count++;
                    }
                }else{
                    for(int i=0;i<20;i++){
                        logList.add(allList.get(i));
                        count++;
                    }
                }
            }
        }else{
            if(logList!=null&&logList.size()>0){
                WorkLog log = logList.get(0);
                int currentPosition = 0;
                for(int i=0;i<size;i++){
                    WorkLog worklog = allList.get(i);
                    if(log.getLogId().equals(worklog.getLogId())){
                        currentPosition = i;
                        break;
                    }
                }
                // Walks back from the entry before the first shown one and inserts each entry at
                // index 0, so the added block keeps allList's order. Example: currentPosition 25
                // gives index 5 and adds indexes 24 down to 5, 20 entries. An unmatched id leaves
                // currentPosition 0 and adds nothing.
                int index = currentPosition - 20;
                if(index>=0){
                    for(int i=currentPosition-1;i>=index;i--){
                        logList.add(0,allList.get(i));
                        count++;
                    }
                    return count;
                }else{
                    for(int i=currentPosition-1;i>=0;i--){
                        logList.add(0,allList.get(i));
                        count++;
                    }
                    return count;
                }
            }
        }
        return count;
    }
    

    /**
     * 获取文件名
     * @param time
     * @return
     */
    public static String getPathStr(long time){
        // Formats the time with DateFormatUtil.LEAVE_DATE_FORMATE, splits the text on '-' and
        // joins the first two fields with '_'. The format must yield at least two '-'-separated
        // fields, or the indexing throws. All times that give the same two fields share one
        // summary file.
        Date date = new Date(time);
        String[] TimeSplit = DateFormatUtil.LEAVE_DATE_FORMATE.format(date)
                .split("-");
        String path = TimeSplit[0] + "_" + TimeSplit[1];
        return path;
    }
    
    /**
     * 转换后的工作日志，相关时间
     * @param time
     * @return
     */
    public static String getTimeString(long time){
        // Uses the deprecated Date getters, which work in the default time zone. getYear is offset
        // from 1900 on both sides, so the comparisons still hold. The same day is formatted with
        // LEAVE_TIME_FORMATE, another day of the same year with WORKLOG_TIME, and any other year
        // with SHORT_DATE_WITH_YEAR.
        Date tody = new Date();
        int year = tody.getYear();
        int month = tody.getMonth()+1;
        int date = tody.getDate();
        Date currentTime = new Date(time);
        int currentYear = currentTime.getYear();
        int curentMonth = currentTime.getMonth()+1;
        int curentDate = currentTime.getDate();
        String TimeString = "";
        if(currentYear==year){
                if(curentMonth==month){
                    if(curentDate==date){
                        TimeString = DateFormatUtil.LEAVE_TIME_FORMATE
                                .format(currentTime);
                    }else{
                        TimeString = DateFormatUtil.WORKLOG_TIME.format(currentTime);
                    }
                }else{
                    TimeString = DateFormatUtil.WORKLOG_TIME.format(currentTime);
                }
        }else{
            TimeString = DateFormatUtil.SHORT_DATE_WITH_YEAR
                    .format(currentTime);
        }
        return TimeString;
    }
    
    
    
    /**
     * 转换后的工作日志，相关日期时间
     * @param time
     * @return
     */
    public static String getDateString(long time){
        // Only the year is compared: the same year uses SHORT_DATE, and any other year uses
        // SHORT_DATE_WITH_YEAR.
        Date tody = new Date();
        int year = tody.getYear();
        Date currentTime = new Date(time);
        int currentYear = currentTime.getYear();
        String TimeString = "";
        if(currentYear==year){
            TimeString = DateFormatUtil.SHORT_DATE.format(currentTime);
        }else{
            TimeString = DateFormatUtil.SHORT_DATE_WITH_YEAR
                    .format(currentTime);
        }
        return TimeString;
    }
    
    
    /**
     * 删除某一条工作日志
     * @param id
     * @param path
     */
    public void deleteLocationLog(String id,String path){
        // Marks the first log with this id as deleted instead of removing it, then rewrites the
        // whole day file. When the id is absent, the file is rewritten unchanged. When the file is
        // missing and storage is mounted, an empty array is written to it.
        ArrayList<WorkLog> list = getLocalDate(path);
        int size = list.size();
        for(int i=0;i<size;i++){
            WorkLog worklog = list.get(i);
            String logId = worklog.getLogId();
            if(logId.equals(id)){
                worklog.setDeleted(true);
                break;
            }
        }
        saveWorklogList(list, path);
    }

    /**
     * 修改本地对应的Log记录
     * @param log
     * @param path
     */
    public void alterWorklog(WorkLog log,String path){
        // Copies every field of log into the first cached entry with the same id and rewrites the
        // file. With no match, the file is rewritten unchanged.
        String currrnetId = log.getLogId();
        
        ArrayList<WorkLog> list = getLocalDate(path);
        if(list!=null){
            for(int i=0;i<list.size();i++){
                WorkLog worklog = list.get(i);
                String logId = worklog.getLogId();
                if(currrnetId.equals(logId)){
                    copyHashMap(log, worklog);
                    break;
                }
            }
            saveWorklogList(list, path);
        }
    }
    /**
     * 修改本地对应的工作日志
     * @param log  //当前工作日志
     * @param path //当前工作日志对应路径
     * @param oldPath  //旧的工作日志路径
     */
    public void alterWorklog(WorkLog log,String path,String oldPath){
        String currrnetId = log.getLogId();
        // When the log's day file is unchanged, the log is updated in place, as in the
        // two-argument overload.
        if(path.equals(oldPath)){
            ArrayList<WorkLog> list = getLocalDate(path);
            if(list!=null){
                for(int i=0;i<list.size();i++){
                    WorkLog worklog = list.get(i);
                    String logId = worklog.getLogId();
                    if(currrnetId.equals(logId)){
                        copyHashMap(log, worklog);
                        break;
                    }
                }
                saveWorklogList(list, path);
            }else{
                ArrayList<WorkLog> newList = new ArrayList<WorkLog>();
            }
        }else{
            // When the path changed, the log is only removed from the old day's file; this method
            // writes nothing to the new path.
            ArrayList<WorkLog> list = getLocalDate(oldPath); //旧的路径
            if(list!=null){
                for(int i=0;i<list.size();i++){
                    WorkLog worklog = list.get(i);
                    String logId = worklog.getLogId();
                    if(currrnetId.equals(logId)){
                        list.remove(worklog);
                        break;
                    }
                }
                saveWorklogList(list, oldPath);
            }
        }
    }
    
    /**
     * 检查并保存一条工作动态，表示发布了一条工作动态
     * @param worklog
     */
    public void saveWorklog(final WorkLog worklog,final String path){
        // Runs on a new thread and returns at once, so the file may not be written yet when the
        // caller continues. A missing file is created holding a one-element array. For an existing
        // file, the list is read, the log is inserted first, and the whole list is rewritten.
        // Parent directories are not created.
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    File file = new File(path);
                    if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            ArrayList<WorkLog> list = new ArrayList<WorkLog>();
                            list.add(worklog);
                            Gson gson = new Gson();
                            String data = gson.toJson(list);
                            OutputStream out = null;
                            try {
                                out = new FileOutputStream(file);
                                out.write(data.getBytes(Charset.defaultCharset().displayName()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    }else{
                    ArrayList<WorkLog> list = getLocalDate(path);
                    list.add(0, worklog);
                    saveWorklogList(list, path);
                    }
                }
            }
            
        };
        thread.start();
    }

    
    /**
     * 获取本地工作动态数据，到某一天
     * @param Directory 日志目录
     * @param date 为0时从最新的文件开始加载
     * @return
     */
    public ArrayList<WorkLog> getLocalLog(String Directory,long date,boolean isSelectTime,boolean isInitial){
        // Reads cached logs day file by day file, newest first, and stops once 21 or more are
        // held. Whole days are added, so the count can exceed 21. Storage that is not mounted
        // gives an empty list.
        ArrayList<WorkLog> localList = new ArrayList<WorkLog>();
        if(Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())){
            File file = new File(Directory);
            if(!file.exists()){
                file.mkdirs();
            }
            String[] fileList = file.list();
            // compare sorts fileList in place, newest first; newFileList is the same array.
            String[] newFileList = compare(fileList);
            // A date of 0 starts at the newest day file.
            if(date==0){
                try{
                    for(int i=0;i<newFileList.length;i++){
                        long fileName = Long.parseLong(newFileList[i].substring(0, newFileList[i].indexOf(".")));
                        localList.addAll(getLocalDate(Directory+File.separator+fileName+".cam"));
                        if(localList.size()>=21){
                            return localList;
                        }
                    }
                }catch(Throwable e){
                    
                }
            }else{
                try{
                    int position = -1; 
                    String dateString = Tools.getDate(date);
                    int lenght = newFileList.length;
                    // On a first load with a chosen date, position is the first file, in
                    // newest-first order, whose day is on or before the chosen day. Example: names
                    // 30, 20, 10 with a chosen day of 25 give position 1.
                    if(isInitial&&isSelectTime){  //初次加载，选定时间
                        for(int i=0;i<lenght;i++){
                          String fileName =newFileList[i].substring(0, newFileList[i].indexOf("."));
                          long newTime = Long.parseLong(dateString);
                          long currentTime = Long.parseLong(fileName);
                          if(newTime>=currentTime){
                              position = i;
                              break;
                          }
                        }
                    }else{
                        // Otherwise position is just after the file named exactly after date's
                        // day, so loading continues with older days. With no such file, position
                        // stays -1 and nothing is read.
                        for(int i=0;i<lenght;i++){
                            String fileName = newFileList[i].substring(0, newFileList[i].indexOf("."));
                            if(dateString.equals(fileName)){
                                position = i+1;
                                break;
                            }
                          }
                    }
                    // A position equal to the length passes this check, but the loop does not run.
                    // The list therefore stays empty when the matched day is the oldest file.
                    if(position>=0&&position<=lenght){
                        for(int i=position;i<lenght;i++){
                            long fileName = Long.parseLong(newFileList[i].substring(0, newFileList[i].indexOf(".")));
                            localList.addAll(getLocalDate(Directory+File.separator+fileName+".cam"));
                            if(localList.size()>=21){
                                return localList;
                            }
                        }
                    }
                }catch(Throwable e){
                    
                }
            }
        }
        return localList;
    }
    /**
     * 下拉获取本地数据
     * @param Directory
     * @param date
     * @return
     */
    public ArrayList<WorkLog> pullDowngetLocalLog(String Directory,long date){
        // Reads newer day files above a given day for a pull-down refresh, prepending each day so
        // the result stays newest first, and stops once 21 or more logs are held. This method does
        // not check that storage is mounted.
        ArrayList<WorkLog> localList = new ArrayList<WorkLog>();
        File file = new File(Directory);
        if(!file.exists()){
            file.mkdirs();
        }
        String[] fileList = file.list();
        // compare sorts fileList in place, so below fileList and newFileList are the same
        // newest-first array.
        String[] newFileList = compare(fileList);
        int position = -1;
        // With a date, position is the index just before that day's file, which is the next newer
        // day. A missing day, or the newest day, leaves nothing to read. Every stem is cut at the
        // '.' position of the first name, so all names are expected to have stems of equal length.
        if(date!=0){
            String dateString = Tools.getDate(date);
            int lenght = fileList.length;
              for(int i=0;i<lenght;i++){
                String fileName = fileList[i].substring(0, newFileList[0].indexOf("."));
                if(dateString.equals(fileName)){
                    position = i-1;
                    break;
                }
              }
        }else{
            // A date of 0 starts from the oldest file and walks toward the newest.
            position = newFileList.length -1;
        }
        if(position>=0){
            // Walks toward index 0 and inserts each day's logs at the front, so newer days end up
            // above older ones.
            for(int i=position;i>=0;i--){
                String fileName = fileList[i].substring(0, newFileList[i].indexOf("."));
                localList.addAll(0,getLocalDate(Directory+File.separator+fileName+".cam"));
                if(localList.size()>=21){
                    return localList;
                }
            }
        }
        return localList;
    }
    public int getIndex(String dir,WorkLog worklog){
        // Returns the 1-based place of worklog in its day file, or 0 when it is not there.
        // Example: the third entry gives 3.
        int index = 0;
        String path = dir+File.separator+Tools.getDate(worklog.getLogDate())+".cam";
        ArrayList<WorkLog> logList = getLocalDate(path);
        for(int i=0;i<logList.size();i++){
            WorkLog currentLog = logList.get(i);
            String currentLogId = currentLog.getLogId();
            String logId = worklog.getLogId();
            if(logId.equals(currentLogId)){
                index = i+1;
                break;
            }
        }
        return index;
    }
    public static WorkLog createNewLog(long logdate){
        // Builds a WorkLog flagged temporary. The same fixed literal serves as both log id and
        // staff id, and logdate serves as both creation time and log date.
        WorkLog newLog = new WorkLog();
        String id = "123456";
        newLog.setLogId(id);
        newLog.setTemporary(true);
        newLog.setCreateTime(logdate);
        newLog.setLogDate(logdate);
        newLog.setStaffId(id);
        return newLog;
    }
    
    public static void deleteLog(String workPath,String sumaryPath,String blankPath){
        // Deletes the files directly inside each of the three directories and leaves the
        // directories themselves. File.delete does not remove a non-empty subdirectory, and
        // failures are not reported.
        File logFile = new File(workPath);
        File sumaryFile = new File(sumaryPath);
        File blankFile = new File(blankPath);
        String[] temList;
        File tem;
        if(logFile.exists()){
           temList = logFile.list();
           for(int i=0,len=temList.length;i<len;i++){
               String filePath = workPath + File.separator + temList[i];
               tem = new File(filePath);
               tem.delete();
           }
        }
        if(sumaryFile.exists()){
            temList = sumaryFile.list();
            for(int i=0,len=temList.length;i<len;i++){
                String filePath = sumaryPath + File.separator + temList[i];
                tem = new File(filePath);
                tem.delete();
            }
        }
        if(blankFile.exists()){
            temList = blankFile.list();
            for(int i=0,len=temList.length;i<len;i++){
                String filePath = blankPath + File.separator + temList[i];
                tem = new File(filePath);
                tem.delete();
            }
        }
    }
    
    
    /**
     * 增加或者删除工作日志时,相应的员工或经理修改图表数据和漏报人
     * @param time
     * @param filter
     * @param type 1表示增加没有该天没有工作日志
     *             2表示增加该天有工作日志
     *             3表示删除该天某条记录（有其他记录）
     *             4表示删除该天某条记录（删除后该天没有记录）
     */
    public void updateSumary(long time,boolean filter,int type){
        // Both summary files are read before the today check, so those reads happen even when
        // nothing changes. A day that Tools.isToday reports as today is left untouched.
        HashMap<String, Object> chartSummary = getSummarys(
                CAMApp.selfId, time);
        HashMap<String, Object> lineChartStaffsummary = getSummarys(
                CAMApp.selfId, time, filter);
       if(!Tools.isToday(time)){  //不为当天才允许修改
           // A manager always updates the team chart and the blank-staff record for CAMApp.selfId,
           // plus the personal chart when filter is set. Other users update only the personal
           // chart. The team chart entry is found by CAMApp.uname.
           if(app.isManager()){
               if(filter){
                   alterSummry(chartSummary,type,CAMApp.uname,time);
                   alterStaffSummay(lineChartStaffsummary,CAMApp.selfId,time,type);
                   alterBlankStaff(time,CAMApp.selfId,type);
               }else{
                   alterSummry(chartSummary,type,CAMApp.uname,time);
                   alterBlankStaff(time,CAMApp.selfId,type);
               }
           }else{   //员工操作只需要操作个人图表
               alterStaffSummay(lineChartStaffsummary,CAMApp.selfId,time,type);
           }
       }
    }
    
    
    /**
     * 修改chartSummary图表数据
     * @param chartSummary
     * @param type
     * @param staffName
     * @param time
     */
    public void alterSummry(HashMap<String, Object> chartSummary,int type,String staffName,long time){
        // Finds the first staff entry whose staffName equals staffName, applies the change for
        // type, and rewrites the whole summary under CAMApp.selfId. Example: filledDay 12 and
        // blankDay 3 with type 4 become 11 and 4. An unknown type changes nothing but still
        // rewrites the file.
        if(chartSummary!=null&&chartSummary.size()>0){
            ArrayList<HashMap<String, Object>> staffSummary = (ArrayList<HashMap<String, Object>>) chartSummary.get("staffSumarys");
            if(staffSummary!=null&&staffSummary.size()>0){
                for(int i=0;i<staffSummary.size();i++){
                    HashMap<String, Object> map = staffSummary.get(i);
                    if(staffName.equals(map.get("staffName"))){
                     int filledDay = (Integer) map.get("filledDay");
                     int blankday = (Integer) map.get("blankDay");
                     String path = SUMMARY_PATH+File.separator+CAMApp.selfId;
                     switch(type){
                       case 1:
                           map.put("filledDay", filledDay+1);
                           break;
                       case 2:
                           map.put("filledDay", filledDay+1);
                           map.put("blankDay", blankday-1);
                           break;
                       case 3:
                           map.put("filledDay", filledDay-1);
                           break;
                       case 4:
                           map.put("filledDay", filledDay-1);
                           map.put("blankDay", blankday+1);
                           break;
                           }
                       // Gson writes the map with the keys startTime, finishTime and staffSumarys,
                       // the same keys convertSummaryData reads back.
                       Gson gson = new Gson();
                       String data = gson.toJson(chartSummary);
                       String fileName = Utils.getPathStr(time)+Utils.FILE_TYPE;
                       Utils.saveToSDCard(data, path, fileName);
                       return;
               }
            }
         }
      }
    }
    
    /**
     * 修改个人工作动态图表信息
     * @param lineChartStaffsummary
     * @param staffId
     * @param time
     * @param type
     */
    public void alterStaffSummay(HashMap<String, Object> lineChartStaffsummary,String staffId,long time,int type){
        // Updates the entry for one day in the staff summary, matching days by their Tools.getDate
        // text so the time of day is ignored. The file under staffId is then rewritten for every
        // type.
        if(lineChartStaffsummary!=null){
            ArrayList<HashMap<String, Object>> summaryDay = (ArrayList<HashMap<String, Object>>) lineChartStaffsummary.get("summaryDay");
            if(summaryDay!=null){
                // Types 1 and 2 set type 1 on the day's entry. When the day is not listed yet, a
                // new entry is appended with the given time as a boxed Long. Type 4 sets type 2 on
                // an existing entry.
                switch(type){
                case 1:
                case 2:
                         Boolean exist = false;
                         for(int i=0;i<summaryDay.size();i++){
                             HashMap<String, Object> summaryMap = summaryDay.get(i);
                             long currentDate = (Long) summaryMap.get("date");
                             String currentTime = Tools.getDate(currentDate);
                             String newTime = Tools.getDate(time);
                             if(newTime.equals(currentTime)){
                                 summaryMap.put("type", 1);
                                 exist = true;
                                 break;
                             }
                         }
                         if(!exist){
                             HashMap<String,Object> map= new HashMap<String, Object>();
                             map.put("date", time);
                             map.put("type", 1);
                             summaryDay.add(map);
                         }
                     break;
                case 3:
                    for(int i=0;i<summaryDay.size();i++){
                      HashMap<String, Object> summaryMap = summaryDay.get(i);
                      long currentDate = (Long) summaryMap.get("date");
                      String currentTime = Tools.getDate(currentDate);
                      String newTime = Tools.getDate(time);
                      if(newTime.equals(currentTime)){
                          lineChartStaffsummary.remove(summaryMap);
                          break;
                      }
                  }
                    break;
                case 4: //删除之后该天没有工作动态
                    for(int i=0;i<summaryDay.size();i++){
                      HashMap<String, Object> summaryMap = summaryDay.get(i);
                      long currentDate = (Long) summaryMap.get("date");
                      String currentTime = Tools.getDate(currentDate);
                      String newTime = Tools.getDate(time);
                      if(newTime.equals(currentTime)){
                          summaryMap.put("type", 2);
                          break;
                      }
                  }
                    break;
                }
                Gson gson = new Gson();
                String data = gson.toJson(lineChartStaffsummary);
                String path = STAFF_SUMMARY_PATH+File.separator+staffId;
                String fileName = Utils.getPathStr(time)+Utils.FILE_TYPE;
                Utils.saveToSDCard(data, path, fileName);
            }
        }
    }
    
    
    /**
     * 修改漏报人信息
     * @param time
     * @param staffId
     * @param type
     */
    public void alterBlankStaff(long time,String staffId,int type){
        // Reads the blank-staff record for time's day. Types 1 and 2 clear the blank flag and
        // save, but only when the stored record has a non-zero blankDate, so a day without a file
        // still has no file afterwards. Type 3 changes nothing.
        String path = BLANKSTAFF_PATH+File.separator+CAMApp.selfId;
        String fileName = Tools.getDate(time)+Utils.FILE_TYPE;
        String blankStaffPath = path+File.separator+fileName;
        BlankStaff blankStaff = getBlankStaffs(CAMApp.selfId, blankStaffPath);
        switch(type){
            case 1:
            case 2:
                if(blankStaff!=null&&blankStaff.getBlankDate()!=0){
                    blankStaff.setBlank(false);
                    Gson gson = new Gson();
                    String data = gson.toJson(blankStaff);
                    Utils.saveToSDCard(data, path, fileName);
                }
                break;
            case 3:
                break;
            case 4:
                // For type 4, the record is marked blank with this time and written, which creates
                // the day's file when it did not exist.
                if(blankStaff==null&&blankStaff.getBlankDate()!=0){
                    blankStaff = new BlankStaff();
                    blankStaff.setBlank(true);
                    blankStaff.setBlankDate(time);
                 }else{
                     blankStaff.setBlank(true);
                     blankStaff.setBlankDate(time);
                 }
                Gson gson = new Gson();
                String data = gson.toJson(blankStaff);
                Utils.saveToSDCard(data, path, fileName);
                break;
        }
    }
    /**
     * 如果存在，删除漏报人信息
     * @param log
     */
    public void deleteBlankName(WorkLog log){
        // Removes the log's staff name from the names in the blank-staff file for the log's day.
        // If the name with its trailing '、' separator is present, that is removed; otherwise the
        // bare name is. Example: removing B from A、B、C leaves A、C. The file is rewritten whenever
        // the stored names are non-empty, even if the name was not found.
        String path = BLANKSTAFF_PATH+File.separator+CAMApp.selfId;
        String fileName = Tools.getDate(log.getLogDate())+Utils.FILE_TYPE;
        String blankStaffPath = path+File.separator+fileName;
        BlankStaff blankStaff = getBlankStaffs(CAMApp.selfId, blankStaffPath);
        if(blankStaff!=null){
            String blankName = blankStaff.getBlanknames();
            if(blankName!=null&&!blankName.equals("")){
                String staffNames = blankStaff.getBlanknames();
                String newName = "";
                if(staffNames.indexOf(log.getStaffName()+"、")>=0){
                    newName = staffNames.replace(log.getStaffName()+"、", "");
                }else{
                    newName = staffNames.replace(log.getStaffName(), "");
                }
                blankStaff.setBlanknames(newName);
                Gson gson = new Gson();
                String data = gson.toJson(blankStaff);
                Utils.saveToSDCard(data, path, fileName);
            }
        }
       }
    
    
    /**
     * 根据最后一天日期判断这个月是否和当前月是一个月
     * @param currentDay  当前天
     * @param lastMonthDay 月末的最后一天
     * @return
     */
    public boolean compareMonth(String currentDay,long lastMonthDay){
      // Compares only the two characters at offsets 4 and 5 of currentDay and of
      // Tools.getDate(lastMonthDay); no other characters are compared. A string shorter than six
      // characters throws StringIndexOutOfBoundsException.
      String currentMonth = currentDay.substring(4, 6);
      String date = Tools.getDate(lastMonthDay);
      String lastMoth = date.substring(4, 6);
      return currentMonth.equals(lastMoth)?true:false;
    }

}
