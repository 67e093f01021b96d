/*
 * Turns the reply of a leave-audit query into a list of display maps, one per audit entry, and
 * posts that list with what 0. For each entry it builds a title line, period text, audit state,
 * picture list and copy list, and for resume-work entries the original leave's figures. Other
 * fields are copied with defaults. A JSONException while building one entry drops only that entry.
 * A reply Helper.check rejects becomes the base class's logic-error message, and cancellation
 * sends 9702.
 */
package com.cyvonia.cam.android.phone.leave.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.model.LeaveExtraInfo;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoQueryLeaveAuditById extends BaseAsyncTask{
    public DoQueryLeaveAuditById(Context context, Handler handler,HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskArray) {
        super(context, handler,taskArray);
    }

    @Override
    protected void onPostExecute(JSONObject joData) {
        super.onPostExecute(joData);
        if(isCancelled()){
            mHandler.sendEmptyMessage(9702);
            return;
        }
        if(Helper.check(joData)){
            Date currentDate=new Date(System.currentTimeMillis());
            // getYear gives the year minus 1900. This value goes to Helper.getPeriodString
            // together with each entry's start and finish dates.
            int currentyear=currentDate.getYear();
            JSONArray leaveAuditList= null;
            JSONObject jo=null;
            HashMap<String,String> leaveTypes = new HashMap<String,String>();
            JSONArray leaveTypeArray = null;
            
            try {
                // getJSONArray throws when leaveauditlist is missing or not an array. In that case
                // leaveexplains is not read either, so both stay null.
                leaveAuditList = joData.getJSONArray("leaveauditlist");
                leaveTypeArray = joData.optJSONArray("leaveexplains");
            } catch (JSONException e1) {
                CAMLog.e("cam error", "leaveAuditList error1");
            }
            ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
            // Each explanation string maps to itself, so a lookup returns the type text only when
            // that type appears in leaveexplains, and null otherwise.
            if (leaveTypeArray != null) {
                for (int i = 0; i < leaveTypeArray.length(); i ++) {
                    String leavetype = leaveTypeArray.optString(i);
                    leaveTypes.put(leavetype, leavetype);
                }
            }
            // leaveAuditList stays null if "leaveauditlist" is missing, and this loop then runs
            // over no entries.
            for(int i=0;leaveAuditList!=null && i<leaveAuditList.length();i++){
                // A fresh map per entry that reaches datas only after every put has succeeded. A
                // failing getString or get therefore skips the whole entry.
                HashMap<String, Object> item = new HashMap<String, Object>();
                try {
                    jo=(JSONObject)leaveAuditList.get(i);
                    // 其实是不是销假申请由是否存在销假字段确定,而不是服务端字段
                    boolean is_resume_work;
                    is_resume_work = jo.has("resumework");
                    // Without a fallback, optDouble returns NaN when days_f is absent. The value
                    // is also stored as is under days below.
                    double days = jo.optDouble("days_f");
                    String  dayStr = "";
                    // Zero days gives no day text. Otherwise trailing zeros and then a bare point
                    // are stripped: 2.0 becomes 2天, 10.0 becomes 10天 because the match must reach
                    // the end, and 1.5 stays 1.5天. Text without a point is left unchanged.
                    if(!Helper.isZero(days)){
                        String daysNumStr = String.valueOf(days);
                        
                        if (daysNumStr.indexOf(".") > 0) {
                            daysNumStr = daysNumStr.replaceAll("0+?$", "");
                            daysNumStr = daysNumStr.replaceAll("[.]$", "");
                        }
                        dayStr = daysNumStr + "天";
                    }
                    Double hours = jo.optDouble("hours_f", 0);
                    // Hours are rounded half-up to one decimal, for example 2.25 to 2.3 and 3.04
                    // to 3.0, and whole values drop the ".0" so the latter shows as "3小时". A
                    // missing hours_f counts as zero hours.
                    float to_one = new BigDecimal(hours).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    // new BigDecimal(double) uses the exact binary value, so 0.15, stored slightly
                    // below, rounds to 0.1. The int cast truncates, and a zero fraction selects
                    // the integer text.
                    int to_int_one = (int) to_one;
                    String to_one_str;
                    if (Helper.isZero(to_one-to_int_one)) {
                        to_one_str = String.valueOf(to_int_one);
                    }else {
                        to_one_str = String.valueOf(to_one);
                    }
                    String hoursStr = "";
                    // Hours that round to zero give no hours text, so a title may show days only,
                    // hours only, or neither.
                    if(!Helper.isZero(to_one)){
                        hoursStr = to_one_str + "小时";
                    }
                    
                    
                    String resumeStr = is_resume_work ? "(销假)" : "";
                    
                    // getString throws when staff or leavetype is missing, which drops the entry.
                    // Day and hours text follow each other with no space, for example 1.5天2小时.
                    item.put("title", jo.getString("staff")+" "+jo.getString("leavetype") + resumeStr+" "+dayStr+hoursStr);
                    // A missing start or finish time gives 0 here, while the starttime and
                    // finishtime keys below default to -1.
                    item.put("info", Helper.getPeriodString(currentyear, new Date(jo.optLong("starttime")), new Date(jo.optLong("finishtime"))));
                    item.put("staffid", jo.optString("staffid"));
                    item.put("id", jo.optString("auditid"));
                    item.put("leaveid", jo.optString("leaveid"));
                    item.put("seconddept", jo.optString("seconddept"));
                    
                    item.put("policy", jo.optString("policy"));
                    item.put("applicant", jo.optString("applicant"));
                    item.put("applicantname", jo.optString("applicantname"));
                    item.put("createtime", jo.optLong("createtime"));
                    item.put("auditor", jo.optString("auditor"));
                    
                 // 请假类型解释
                    item.put(jo.optString("leavetype"), leaveTypes.get(jo.optString("leavetype")));
                    //超过可用天数
                    item.put("outavailabledaysexception", jo.optString("outavailabledaysexception"));
                    // 走到后环节
                    boolean hasnexts = false;
                    // hasnexts is true only for a non-empty nextauditors array. The nextauditors
                    // and approved keys are put only when the reply carries those arrays.
                    JSONArray nexts = jo.optJSONArray("nextauditors");
                    JSONArray approveds = jo.optJSONArray("approved");
                    if (nexts != null) {
                        hasnexts = nexts.length() > 0;
                        item.put("nextauditors", GetAttdsCCsUtil.getCCList(nexts));
                    }
                    if (approveds != null) {
                        item.put("approved", ConvertJsonUtil.getApproveds(approveds));
                    }
                    // canaudit defaults to true when absent. The same value is read again for
                    // getState and stored under canaudit.
                    boolean canaudit = jo.optBoolean("canaudit", true);
                    item.put("state", ConvertJsonUtil.getState(jo.optInt("auditstate"), jo.optInt("state"),hasnexts, 
                            jo.optBoolean("canaudit", canaudit)));
                    
                    item.put("reason", "请假事由："+jo.optString("reason", "未填写请假事由"));
                    item.put("timeexception", jo.optString("timeexception", ""));
                    item.put("picinfos", getPicList(jo.optJSONArray("picinfos"),jo.optString("staffid")));
                    item.put("leavetype", jo.optString("leavetype"));
                    item.put("staff", jo.optString("staff"));
                    item.put("starttime", jo.optLong("starttime",-1));
                    item.put("finishtime", jo.optLong("finishtime",-1));
                    item.put("days", days);
                    // hours_f holds the rounded float, while days holds the raw double from the
                    // reply.
                    item.put("hours_f", to_one);
                    item.put("audit_state", ConvertJsonUtil.getStateInt(jo.optInt("auditstate"), jo.optInt("state")));
                    item.put("ccs",GetAttdsCCsUtil.getCCList(jo.optJSONArray("ccs")));
                    // Replaces the prefixed reason put above, so the item ends with the plain
                    // reason text, or 未填写请假事由 when none is given.
                    item.put("reason", jo.optString("reason", "未填写请假事由"));
                    item.put("is_resume_work", is_resume_work);
                    item.put("canaudit", canaudit);
                    // The old_ keys come from the nested resumework object, with -1, 0 or empty
                    // defaults. Ordinary entries do not have them.
                    if (is_resume_work) {
                        JSONObject ja_rew = jo.optJSONObject("resumework");
                        item.put("old_finishtime", ja_rew.optLong("finishtime", -1));
                        item.put("old_total_day", ja_rew.optDouble("days", 0));
                        item.put("old_total_hour", ja_rew.optDouble("hours", 0));
                        item.put("old_reason", ja_rew.optString("reason", ""));
                        item.put("old_routedays", ja_rew.optDouble("routedays", 0));
                        item.put("old_routehours", ja_rew.optDouble("routehours", 0));
                    }
                    item.put("actionlist", ConvertJsonUtil.getActions(jo.optJSONArray("actionlist")));
                    
                    
                    item.put("isspreadtrack", jo.optBoolean("isspreadtrack"));
                    item.put("isaddccs", jo.optBoolean("isaddccs"));
                    item.put("iscanback", jo.optBoolean("iscanback"));
                    item.put("houreditenable", jo.optBoolean("houreditenable"));
                    
                    item.put("routedays", jo.optDouble("routedays", 0));
                    item.put("routehours", jo.optDouble("routehours", 0));
                    item.put("replaceman", jo.optString("replaceman"));
                    
                    item.put("birthdate", jo.optLong("birthdate"));
                    item.put("personStatus", jo.optString("personStatus"));
                    item.put("subtype", jo.optString("subtype"));
                    item.put("hasResumeWork", jo.optBoolean("hasResumeWork"));
                    
                    // Elements of extralist that are not objects are skipped. Every item gets an
                    // extralist, which is empty when the reply has none.
                    ArrayList<LeaveExtraInfo> ald_etsld = new ArrayList<LeaveExtraInfo>();
                    JSONArray ja_el = jo.optJSONArray("extralist");
                    if (ja_el != null) {
                        for (int r = 0; r < ja_el.length(); r++) {
                            JSONObject ja_el_sld = ja_el.optJSONObject(r);
                            if (ja_el_sld != null) {
                                LeaveExtraInfo leaveExtraInfo = new LeaveExtraInfo();
                                leaveExtraInfo.title = ja_el_sld.optString("title");
                                leaveExtraInfo.value = ja_el_sld.optString("value");
                                ald_etsld.add(leaveExtraInfo);
                            }
                        }
                    }
                    item.put("extralist", ald_etsld);
                    item.put("actualstarttime", jo.optLong("actualstarttime"));
                    datas.add(item);
                    // The list is posted once after all entries, including when it is empty.
                } catch (JSONException e) {
                    e.printStackTrace();
                }
              }
            sendMessageArrayList(datas);
        }else{
            mHandler.sendMessage(createLogicErrorMsg(joData));
        }
    }
    
    
    /**
     * The handler receives the list itself as obj, not a copy.
     */
    private void sendMessageArrayList(ArrayList<HashMap<String, Object>> obj){
        Message message=new Message();
        message.obj=obj;
        message.what=0;
        mHandler.sendMessage(message);
    }
    
    /**
     * A null array gives an empty list. A JSONException on one element skips only that picture,
     * and each picture is tagged with the entry's staffid.
     */
    private ArrayList<PicInfo> getPicList(JSONArray picinfos, String staffId) {
        ArrayList<PicInfo> ret = new ArrayList<PicInfo>();
        if(picinfos !=null){
            for(int i=0;i<picinfos.length();i++){
                try {
                    PicInfo picinfo=new PicInfo();
                    picinfo.setUploadTime(((JSONObject)picinfos.get(i)).optLong("uploadtime"));
                    picinfo.setPicName(((JSONObject)picinfos.get(i)).optString("picname"));
                    picinfo.setFileId(((JSONObject)picinfos.get(i)).optString("fileid"));
                    picinfo.setStaffID(staffId);
                    ret.add(picinfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

}
