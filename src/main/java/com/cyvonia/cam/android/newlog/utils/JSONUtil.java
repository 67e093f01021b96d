/*
 * Turns work-log beans and plain map structures into JSON text with org.json. Each method builds a
 * JSONObject or JSONArray field by field, and any exception during building is swallowed, so the
 * caller gets the default result: null from workLogToString, an empty string from the others.
 * Nested arrays are added only when their source list is non-null and non-empty. Readers of this
 * JSON must therefore treat a missing list key as an empty list.
 */
package com.cyvonia.cam.android.newlog.utils;

import com.cyvonia.cam.android.newlog.bean.BlankStaff;
import com.cyvonia.cam.android.newlog.bean.Comment;
import com.cyvonia.cam.android.newlog.bean.Read;
import com.cyvonia.cam.android.newlog.bean.StaffSummary;
import com.cyvonia.cam.android.newlog.bean.Summary;
import com.cyvonia.cam.android.newlog.bean.SummaryDay;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.bean.WorkLogVoice;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON工具类
 */
public class JSONUtil {

    /**
     * workLog列表格式化为字符串
     * 
     * @param workLogs
     */
    public static String workLogToString(ArrayList<WorkLog> workLogs) {
        // Null when the list is null or empty, or when any put throws; in that case the whole
        // array is dropped, not just the log that failed.
        String strContent = null;
        if (workLogs != null && workLogs.size() > 0) {
            // One JSON object per log, in list order.
            JSONArray jsonArray = new JSONArray();
            WorkLog workLog = null;
            try {
                for (int i = 0; i < workLogs.size(); i++) {
                    workLog = workLogs.get(i);
                    JSONObject obj = new JSONObject();
                    // org.json removes a key whose value is null, so a getter that returns null
                    // leaves the key out of the output instead of writing a JSON null.
                    obj.put("logId", workLog.getLogId());
                    obj.put("address", workLog.getAddress());
                    obj.put("version", workLog.getVersion());
                    obj.put("category", workLog.getCategory());
                    obj.put("staffId", workLog.getStaffId());
                    obj.put("photoamount", workLog.getPhotoamount());
                    obj.put("staffName", workLog.getStaffName());
                    // createTime and logDate are stored as the getters return them; no date
                    // formatting happens here.
                    obj.put("createTime", workLog.getCreateTime());
                    obj.put("logDate", workLog.getLogDate());
                    obj.put("lat", workLog.getLat());
                    obj.put("lng", workLog.getLng());
                    obj.put("content", workLog.getContent());
                    obj.put("deleted", workLog.isDeleted());
                    ArrayList<PicInfo> picInfos = workLog.getPicList();
                    // picList, voiceList, commentList and readList are written only when their
                    // source list has entries.
                    if (picInfos != null && picInfos.size() > 0) {
                        PicInfo picInfo = null;
                        JSONArray jsonImgs = new JSONArray();
                        for (int m = 0; m < picInfos.size(); m++) {
                            picInfo = picInfos.get(m);
                            JSONObject objImg = new JSONObject();
                            // Picture keys are snake_case while the other keys are camelCase; any
                            // reader must use these exact spellings as they stand.
                            objImg.put("content_typee", picInfo.getContentType());
                            objImg.put("pic_name", picInfo.getPicName());
                            objImg.put("upload_time", picInfo.getUploadTime());
                            objImg.put("fileid", picInfo.getFileId());
                            objImg.put("content_typee", picInfo.getContentType());
                            jsonImgs.put(objImg);
                        }
                        obj.put("picList", jsonImgs);
                    }
                    ArrayList<WorkLogVoice> voices = workLog.getVoiceList();
                    if (voices != null && voices.size() > 0) {
                        JSONArray jsonVoices = new JSONArray();
                        WorkLogVoice workLogVoice = null;
                        for (int n = 0; n < voices.size(); n++) {
                            workLogVoice = voices.get(n);
                            JSONObject objVoice = new JSONObject();
                            objVoice.put("fileId", workLogVoice.getFileId());
                            objVoice.put("length", workLogVoice.getLength());
                            objVoice.put("isRead", workLogVoice.isRead());
                            objVoice.put("voice", workLogVoice.getVoice());
                            jsonVoices.put(objVoice);
                        }
                        obj.put("voiceList", jsonVoices);
                    }
                    ArrayList<Comment> comments = workLog.getCommentList();
                    if (comments != null && comments.size() > 0) {
                        Comment comment = null;
                        JSONArray jsonComments = new JSONArray();
                        for (int j = 0; j < comments.size(); j++) {
                            JSONObject objComment = new JSONObject();
                            comment = comments.get(j);
                            // Comment and read entries are added in list order, so each JSON array
                            // keeps the order of its source list.
                            objComment.put("commentId", comment.getCommentId());
                            objComment.put("staffId", comment.getStaffId());
                            objComment.put("commentTime", comment.getCommentTime());
                            objComment.put("content", comment.getContent());
                            objComment.put("staffName", comment.getStaffName());
                            jsonComments.put(objComment);
                        }
                        obj.put("commentList", jsonComments);
                    }
                    ArrayList<Read> reads = workLog.getReadList();
                    if (reads != null && reads.size() > 0) {
                        Read read = null;
                        JSONArray jsonReads = new JSONArray();
                        for (int x = 0; x < reads.size(); x++) {
                            read = reads.get(x);
                            JSONObject objRead = new JSONObject();
                            objRead.put("staff", read.getStaff());
                            objRead.put("staffName", read.getStaffName());
                            objRead.put("readTime", read.getReadTime());
                            objRead.put("staff", read.getStaff());
                            jsonReads.put(objRead);
                        }
                        obj.put("readList", jsonReads);
                    }
                    jsonArray.put(obj);
                }
                // JSONArray.toString gives compact text without indentation.
                strContent = jsonArray.toString();
            }
            catch (Exception ex) {
            }
        }
        return strContent;
    }

    /**
     * 空白人员列表格式化为字符串
     * 
     * @param blankStaff
     */
    public static String blankstaffsToString(BlankStaff blankStaff) {
        // Returns an empty string, not null, when blankStaff is null or a put throws; for the same
        // input the output matches blankStaffToString.
        String blankstaffsStr = "";
        if (blankStaff != null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("blanknames", blankStaff.getBlanknames());
                obj.put("blankDate", blankStaff.getBlankDate());
                obj.put("isBlank", blankStaff.isBlank());
                blankstaffsStr = obj.toString();
            }
            catch (Exception ex) {

            }
        }
        return blankstaffsStr;
    }

    /**
     * 汇总信息格式化为字符串
     * 
     * @param summarys
     */
    public static String summaryToString(Summary summarys) {
        // Produces
        // {"startTime":..,"finishTime":..,"staffSumarys":[{"staffName":..,"staffId":..,"filledDay":..,"blankDay":..}],"summaryDay":[{"date":..,"type":..}]},
        // and either array is left out when its list is null or empty.
        String summarysStr = "";
        if (summarys != null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("startTime", summarys.getStartTime());
                obj.put("finishTime", summarys.getFinishTime());
                // The "staffSumarys" key is the same one summaryMapToString writes.
                ArrayList<StaffSummary> staffSumarys = summarys.getStaffSumarys();
                if (staffSumarys != null && staffSumarys.size() > 0) {
                    JSONArray jsStaffSumarys = new JSONArray();
                    for (int i = 0; i < staffSumarys.size(); i++) {
                        JSONObject objStaffSummary = new JSONObject();
                        StaffSummary staffSummary = staffSumarys.get(i);
                        objStaffSummary.put("staffName", staffSummary.getStaffName());
                        objStaffSummary.put("staffId", staffSummary.getStaffId());
                        objStaffSummary.put("filledDay", staffSummary.getFilledDay());
                        objStaffSummary.put("blankDay", staffSummary.getBlankDay());
                        jsStaffSumarys.put(objStaffSummary);
                    }
                    obj.put("staffSumarys", jsStaffSumarys);
                }
                ArrayList<SummaryDay> summaryDays = summarys.getSummaryDay();
                if (summaryDays != null && summaryDays.size() > 0) {
                    JSONArray jsArray = new JSONArray();
                    for (int i = 0; i < summaryDays.size(); i++) {
                        JSONObject temObj = new JSONObject();
                        SummaryDay summaryDay = summaryDays.get(i);
                        temObj.put("date", summaryDay.getDate());
                        temObj.put("type", summaryDay.getType());
                        jsArray.put(temObj);
                    }
                    obj.put("summaryDay", jsArray);
                }
                // The string is taken only at the end, so an exception while adding the day list
                // also discards the staff list already built.
                summarysStr = obj.toString();

            }
            catch (Exception ex) {

            }
        }
        return summarysStr;
    }

    /**
     * 汇总信息格式化为字符串
     * 
     * @param map
     */
    public static String summaryMapToString(HashMap<String, Object> map) {
        // Map-based counterpart of summaryToString that writes only the staff list and never a
        // summaryDay array, even if the map holds one.
        String summarysStr = "";
        // A null map gives an empty string; missing "startTime" or "finishTime" entries leave
        // those keys out.
        if (map != null) {
            try {
                JSONObject obj = new JSONObject();
                // The "startTime" key is filled from the map's "startTime" entry.
                obj.put("startTime", map.get("startTime"));
                obj.put("finishTime", map.get("finishTime"));
                // If the value is not an ArrayList, or an element is not a HashMap, a
                // ClassCastException is thrown and caught below, and the method returns an empty
                // string.
                ArrayList<HashMap<String, String>> staffSumarys = (ArrayList<HashMap<String, String>>) map
                        .get("staffSumarys");
                if (staffSumarys != null && staffSumarys.size() > 0) {
                    JSONArray jsStaffSumarys = new JSONArray();
                    for (int i = 0; i < staffSumarys.size(); i++) {
                        HashMap<String, String> staffSummaryMap = staffSumarys.get(i);
                        JSONObject objStaffSummary = new JSONObject();
                        // A name missing from an inner map gives null, and that key is left out of
                        // the staff entry.
                        objStaffSummary.put("staffName", staffSummaryMap.get("staffName"));
                        objStaffSummary.put("staffId", staffSummaryMap.get("staffId"));
                        objStaffSummary.put("filledDay", staffSummaryMap.get("filledDay"));
                        objStaffSummary.put("blankDay", staffSummaryMap.get("blankDay"));
                        jsStaffSumarys.put(objStaffSummary);
                    }
                    obj.put("staffSumarys", jsStaffSumarys);
                }
                summarysStr = obj.toString();

            }
            catch (Exception ex) {

            }
        }
        return summarysStr;
    }

    /**
     * 员工汇总信息格式化为字符串
     * 
     * @param map
     */
    public static String staffSummaryMapToString(HashMap<String, Object> map) {
        // Writes startTime, finishTime and the map's summaryDay list, with no staff list; a
        // "summaryDay" value of the wrong type ends in an empty string through the caught
        // ClassCastException.
        String summarysStr = "";
        if (map != null) {
            try {
                JSONObject obj = new JSONObject();
                // As in summaryMapToString, "startTime" takes the map's "startTime" value.
                obj.put("startTime", map.get("startTime"));
                obj.put("finishTime", map.get("finishTime"));
                ArrayList<HashMap<String, String>> summaryDayMaps = (ArrayList<HashMap<String, String>>) map
                        .get("summaryDay");
                if (summaryDayMaps != null && summaryDayMaps.size() > 0) {
                    JSONArray jsArray = new JSONArray();
                    for (int i = 0; i < summaryDayMaps.size(); i++) {
                        JSONObject temObj = new JSONObject();
                        HashMap<String, String> summaryDayMap = summaryDayMaps.get(i);
                        // Only date and type are copied from each day map; its other entries are
                        // ignored.
                        temObj.put("date", summaryDayMap.get("date"));
                        temObj.put("type", summaryDayMap.get("type"));
                        jsArray.put(temObj);
                    }
                    obj.put("summaryDay", jsArray);
                }
                summarysStr = obj.toString();

            }
            catch (Exception ex) {

            }
        }
        return summarysStr;
    }

    /**
     * Empty string when blankStaff is null or a put throws; otherwise an object with blanknames,
     * blankDate and isBlank.
     */
    public static String blankStaffToString(BlankStaff blankStaff) {
        String blankStaffStr = "";
        if (blankStaff != null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("blanknames", blankStaff.getBlanknames());
                obj.put("blankDate", blankStaff.getBlankDate());
                obj.put("isBlank", blankStaff.isBlank());
                blankStaffStr = obj.toString();

            }
            catch (Exception ex) {

            }
        }
        return blankStaffStr;
    }

}
