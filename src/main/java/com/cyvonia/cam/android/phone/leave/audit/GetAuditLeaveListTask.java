/*
 * Turns the JSON reply of a leave-audit list request into a list of maps for the screen and posts
 * it to the handler. onPostExecute first runs the base class's handling. A cancelled task posts
 * message 4. If Helper.check rejects the reply, an error message built by createLogicErrorMsg is
 * posted. Otherwise each entry of "leaveauditlist" becomes one map holding a display title, a
 * period string, raw fields, earlier values for resumed leaves, attachments from getPicList and
 * extra rows. At most 20 maps are kept, and a "hasmore" flag records whether more were returned.
 */
package com.cyvonia.cam.android.phone.leave.audit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.model.LeaveExtraInfo;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the handling of the finished result is added here; the constructor hands its arguments
 * unchanged to BaseAsyncTask.
 */
public class GetAuditLeaveListTask extends BaseAsyncTask {

    public GetAuditLeaveListTask(Context context, Handler handler,
           HashMap<UUID,  AsyncTask<HttpJson, Integer, JSONObject>> relations) {
        super(context, handler, relations);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A cancelled task posts message 4 with no payload and skips all parsing.
        if (isCancelled()) {
            if (null != mHandler) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }
        // Date.getYear gives the year minus 1900; this value is passed to Helper.getPeriodString
        // for every leave along with its start and finish dates.
        @SuppressWarnings("deprecation")
        int yearOfCurrentDate = new java.util.Date(System.currentTimeMillis()).getYear();
         // The result of Helper.check picks the branch: true parses the list, false falls through
         // to the error message at the end.
         boolean isOK = Helper.check(result);
         if (isOK) {
           // Each string from "leaveexplains" is stored as both key and value, so a lookup returns
           // the string itself when it was listed and null otherwise.
           HashMap<String, String> leaveexplainMap = new HashMap<String, String>();
           JSONArray data = null;
           JSONArray leaveexplains = null;
           try {
               // "leaveauditlist" is read with getJSONArray, so if the key is absent the
               // JSONException is only logged, data stays null, and the loop below is skipped.
               data = result.getJSONArray("leaveauditlist");
               leaveexplains =  result.optJSONArray("leaveexplains");
           } catch (JSONException e1) {
               CAMLog.e("cam error", "leaveAuditList error1");
           }
           ArrayList<Map<String, Object>> list = new ArrayList<Map<String,Object>>(); 
           if (leaveexplains != null) {
               for (int i = 0; i < leaveexplains.length(); i++) {
                   String leaveexplain = leaveexplains.optString(i);
                   leaveexplainMap.put(leaveexplain, leaveexplain);
               }               
           }
           // The data != null test sits in the loop condition, so a reply without "leaveauditlist"
           // yields an empty list that is still posted with hasmore false.
           for (int i = 0; data != null && i < data.length(); i++) {
              Map<String, Object>  pendingItem = new HashMap<String, Object>();
              JSONObject leave = null;
              // The try covers one leave: a JSONException, such as a missing "leavetype" or
              // "staff" read with getString, drops only that leave, prints the stack trace and
              // moves on to the next.
              try {
                  leave = (JSONObject) data.get(i);
                  boolean is_resume_work = leave.has("resumework");
                  double days = leave.optDouble("days_f");
                  String sumDayStr = "";
                  // Days are shown only when non-zero. Example: 2.0 becomes "2.0", the first regex
                  // strips the trailing zeros to "2.", the second strips the dot to "2", and the
                  // day suffix is appended; 1.5 stays "1.5".
                  if (!Helper.isZero(days)) {
                    sumDayStr = String.valueOf(days);
                    if (sumDayStr.indexOf(".") > 0) {
                     sumDayStr = sumDayStr.replaceAll("0+?$", "");//去掉多余的0
                     sumDayStr = sumDayStr.replaceAll("[.]$", "");//如最后一位是.则去掉
                    }
                    
                    sumDayStr = sumDayStr + "天";
                  }
                  String sumHoursStr = "";
                  Double hours_f = leave.optDouble("hours_f", 0);
                  // Hours are rounded to one decimal, half up. Example: 1.25 becomes 1.3 and shows
                  // as "1.3"; 2.04 becomes 2.0, its remainder is zero, so it shows as "2".
                  java.math.BigDecimal b=new java.math.BigDecimal(hours_f);
                  float floatHours = b.setScale(1,java.math.BigDecimal.ROUND_HALF_UP).floatValue();
                  float remainder = floatHours - ((int) floatHours);
                  if (Helper.isZero(remainder)) {
                      sumHoursStr =  String.valueOf((int) floatHours);
                  } else {
                    sumHoursStr = String.valueOf(floatHours);
                  }
                  // When the rounded hours are zero, the hours part of the title is empty, even if
                  // the remainder branch above produced "0".
                  if (!Helper.isZero(floatHours)) {
                      sumHoursStr = sumHoursStr + "小时";
                  } else {
                      sumHoursStr = "";
                  }
                  String resume_str = is_resume_work ? "(销假)" : "";
                  String personStatus = leave.optString("personStatus"); 
                  String status_str = "";
                  if(!TextUtils.isEmpty(personStatus)) {
                	  status_str = " " + personStatus;
                  }
                  String leaveType = leave.getString("leavetype");
                  String subType = leave.optString("subtype");
                  // The subtype is appended only when it is non-empty and differs from the type,
                  // so type "A" with subtype "B" gives "A-B", while "A" with "A" stays "A".
                  if(!TextUtils.isEmpty(subType) && !subType.equals(leaveType)) {
                	  leaveType = leaveType + "-" + subType;
                  }
                  // The title joins the staff name, optional status, leave type, resume marker,
                  // days text and hours text; the days and hours texts are joined with no space
                  // between them.
                  pendingItem.put("title", leave.getString("staff") + status_str + " " + leaveType + resume_str + " " + sumDayStr + sumHoursStr);
                  // A missing "starttime" or "finishtime" becomes 0 here, while the raw
                  // "starttime" and "finishtime" entries below default to -1.
                  pendingItem.put("info", Helper.getPeriodString(yearOfCurrentDate, new java.util.Date(leave.optLong("starttime")), new java.util.Date(leave.optLong("finishtime"))));
                  pendingItem.put("staffid", leave.optString("staffid"));
                  pendingItem.put("id", leave.optString("auditid"));
                  pendingItem.put("leaveid", leave.optString("leaveid"));
                  pendingItem.put("seconddept", leave.optString("seconddept"));
                  pendingItem.put("policy", leave.optString("policy"));
                  // The leave type itself is used as the map key; its value comes from
                  // leaveexplainMap and is null when the type was not listed in "leaveexplains".
                  pendingItem.put(leave.getString("leavetype"), leaveexplainMap.get(leave.getString("leavetype")));
                  boolean hasNext = false;
                  JSONArray nextAudit = leave.optJSONArray("nextauditors");
                  JSONArray approved = leave.optJSONArray("approved");
                  if(null != nextAudit) {
                	  // hasNext is true only when "nextauditors" is present and non-empty; it
                	  // feeds the state calculation below.
                	  hasNext = nextAudit.length() > 0 ? true : false;
                	  pendingItem.put("nextauditors", GetAttdsCCsUtil.getCCList(nextAudit));
                  }
                  if(null != approved) {
                	  pendingItem.put("approved", ConvertJsonUtil.getApproveds(approved));
                  }
                  // An absent "canaudit" counts as true.
                  boolean canaudit = leave.optBoolean("canaudit", true);
                  pendingItem.put("state", ConvertJsonUtil.getState(leave.optInt("auditstate"), leave.optInt("state"), hasNext, canaudit));
                  pendingItem.put("reason", "请假事由：" + leave.optString("reason", "未填写请假事由"));
                  pendingItem.put("timeexception", leave.optString("timeexception", ""));
                  pendingItem.put("picinfos", getPicList(leave.optJSONArray("picinfos"), leave.optString("staffid")));
                  pendingItem.put("applicant", leave.optString("applicant"));
                  pendingItem.put("applicantname", leave.optString("applicantname"));
                  pendingItem.put("leavetype", leave.optString("leavetype"));
                  pendingItem.put("outavailabledaysexception", leave.optString("outavailabledaysexception"));
                  pendingItem.put("staff", leave.optString("staff"));
                  pendingItem.put("starttime", leave.optLong("starttime", -1));
                  pendingItem.put("finishtime", leave.optLong("finishtime", -1));
                  pendingItem.put("reject", leave.optString("reject"));
                  pendingItem.put("auditor", leave.optString("auditor"));
                  pendingItem.put("createtime", leave.optLong("createtime", 0));
                  // The raw day count goes into the map alongside the rounded float hours that
                  // were used for the title.
                  pendingItem.put("days", days);
                  pendingItem.put("hours_f", floatHours);
                  pendingItem.put("audit_state", ConvertJsonUtil.getStateInt(leave.optInt("auditstate"), leave.optInt("state")));
                  pendingItem.put("ccs",GetAttdsCCsUtil.getCCList(leave.optJSONArray("ccs")));
                  pendingItem.put("reason", leave.optString("reason", "未填写请假事由"));
                  pendingItem.put("is_resume_work", is_resume_work);
                  pendingItem.put("canaudit", canaudit);
                  // Earlier values are copied only for leaves that carry a "resumework" key; each
                  // falls back to -1, 0 or "" when it is absent.
                  if (is_resume_work) {
                      // is_resume_work comes from has("resumework"); if that value is not a JSON
                      // object, an empty object is used and the old values take their defaults.
                      JSONObject resumeInfo = leave.optJSONObject("resumework");
                      if (resumeInfo == null) {
                          resumeInfo = new JSONObject();
                      }
                      pendingItem.put("old_finishtime", resumeInfo.optLong("finishtime", -1));
                      pendingItem.put("old_total_day", resumeInfo.optDouble("days", 0));
                      pendingItem.put("old_total_hour", resumeInfo.optDouble("hours", 0));
                      pendingItem.put("old_reason", resumeInfo.optString("reason", ""));
                      pendingItem.put("old_routedays", resumeInfo.optDouble("routedays", 0));
                      pendingItem.put("old_routehours", resumeInfo.optDouble("routehours", 0));
                  }
                  pendingItem.put("actionlist", ConvertJsonUtil.getActions(leave.optJSONArray("actionlist")));
                  pendingItem.put("isspreadtrack", leave.optBoolean("isspreadtrack"));
                  pendingItem.put("isaddccs", leave.optBoolean("isaddccs"));
                  pendingItem.put("iscanback", leave.optBoolean("iscanback"));
                  pendingItem.put("houreditenable",leave.optBoolean("houreditenable"));
                  pendingItem.put("routedays", leave.optDouble("routedays", 0));
                  pendingItem.put("routehours", leave.optDouble("routehours", 0));
                  pendingItem.put("replaceman", leave.optString("replaceman"));
                  pendingItem.put("birthdate", leave.optLong("birthdate"));
                  pendingItem.put("personStatus", personStatus);
                  pendingItem.put("subtype", subType);
                  pendingItem.put("hasResumeWork", leave.optBoolean("hasResumeWork"));
                  // Entries of "extralist" that are not JSON objects are skipped, so the list may
                  // be shorter than the array.
                  ArrayList<LeaveExtraInfo> extras = new ArrayList<LeaveExtraInfo>();
                  JSONArray extralist = leave.optJSONArray("extralist");
                  if(null != extralist) {
                	  for(int j =0; j < extralist.length(); j ++) {
                		  JSONObject extraInfoObj = extralist.optJSONObject(j);
                		  if(null != extraInfoObj) {
                			  LeaveExtraInfo extraInfo = new LeaveExtraInfo();
                			  extraInfo.title = extraInfoObj.optString("title");
                			  extraInfo.value = extraInfoObj.optString("value");
                			  extras.add(extraInfo);
                		  }
                	  }
                  }
                  pendingItem.put("extralist", extras);
                  pendingItem.put("actualstarttime", leave.optLong("actualstarttime"));
                  list.add(pendingItem);
              } catch (JSONException e) {
                  e.printStackTrace();
              }
           }
           boolean ishasmore = false;
           // A page shows 20 items; a 21st item only signals that more exist. With 21 parsed items
           // the map at index 20 is removed, 20 are posted and hasmore is true.
           if (list.size() > 20) {
        	   ishasmore = true;
               list.remove(20);
           }
           // On success message 0 is posted, with the list as obj and the hasmore flag in its data
           // Bundle.
           if (null != mHandler) {
              Message msg = new Message();
              msg.what = 0;
              msg.obj = list;
              Bundle data1 = new Bundle();
              data1.putBoolean("hasmore", ishasmore);
              msg.setData(data1);
              mHandler.sendMessage(msg);
           }
        } else {
            if (null != mHandler) {
                mHandler.sendMessage(createLogicErrorMsg(result));
            }
        }
    }

    /**
     * Builds attachment records from "picinfos"; a null array gives an empty list rather than
     * null.
     */
    private ArrayList<PicInfo> getPicList(JSONArray picArr, String staffID) {
        ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
        if (picArr == null) {
            return picList;
        }
        for (int i = 0; i < picArr.length(); i++) {
            try {
                PicInfo pic = new PicInfo();
                pic.setUploadTime(((JSONObject)(picArr.get(i))).optLong("uploadtime"));
                pic.setPicName(((JSONObject)(picArr.get(i))).optString("picname"));
                pic.setFileId(((JSONObject)(picArr.get(i))).optString("fileid"));
                // Each attachment is stamped with the staff id of the leave that owns it.
                pic.setStaffID(staffID);
                picList.add(pic);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return picList;
    }
}
