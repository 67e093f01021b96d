/*
 * Turns an attendance query reply into lists the screen can use and posts them to the caller's
 * handler. After the base class has handled the reply, onPostExecute reads attendancelist into
 * DataAttend objects, each with its locations, form data and patch-check records. It then reads
 * attendancecalendarlist into the calendarList field. Both lists go out together in one message
 * with what 0. A reply that Helper.check rejects, or one without attendancelist, produces an empty
 * message with what 1 instead.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.communication.mates.bean.Location;
import com.cyvonia.cam.android.phone.attend.managerlist.AbnormalChecked;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend;
import com.cyvonia.cam.android.phone.attend.managerlist.DoQueryMngAttList;
import com.cyvonia.cam.android.phone.attend.managerlist.FormBean;
import com.cyvonia.cam.android.phone.attend.staff.AttendLocation;
import com.cyvonia.cam.android.phone.bean.AttendanceCalendar;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoQueryAttendenceTask extends BaseAsyncTask {
    private Context mContext;
    private Handler mHandler;
    /**
     * The calendar loop in onPostExecute fills this field, and this same list instance is what the
     * success message carries.
     */
    private ArrayList<AttendanceCalendar> calendarList = new ArrayList<AttendanceCalendar>();

    public DoQueryAttendenceTask(Context context, Handler handler) {
        // No task pool is handed to the base class; the context and handler are also kept in this
        // class's own fields.
        super(context, handler, null);
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected void onPostExecute(JSONObject respone) {
        super.onPostExecute(respone);
        // Tested after super so that a cancelled task posts nothing to the handler.
        if (isCancelled()) {
            return;
        }

        if (Helper.check(respone)) {
            ArrayList<DataAttend> list = new ArrayList<DataAttend>();
            JSONArray array = null;
            JSONArray calendarJsonArray = null;
            // Both arrays are read in one try block, so a missing attendancelist throws before the
            // calendar array is read, and both stay null.
            try {
                array = respone.getJSONArray("attendancelist");
                calendarJsonArray = respone
                        .getJSONArray("attendancecalendarlist");
            } catch (JSONException e1) {
            }
            // Only the attendance array is checked here; a null calendar array passes this test
            // and is skipped by the calendar loop below.
            if (array == null) {
                mHandler.sendEmptyMessage(1);
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                // These defaults survive whenever a key is absent or parsing stops early: times 0,
                // strings null, isExcep true, no locations.
                long date = 0, checkin = 0, checkout = 0;
                String principal = null, additional = null;
                boolean isExcep = true;
                AttendLocation[] attendLocations = null;
                JSONObject item = null;
                // Fields are read in order, and the first required key that is missing (date,
                // principal or isexcep) throws and leaves every later field at its default. For
                // example, an item without principal still becomes a DataAttend, with additional
                // null, isExcep true and no locations.
                try {
                    item = (JSONObject) array.get(i);
                    date = item.getLong("date");
                    BusinessUtil.transferLongToDate(date);
                    CAMLog.v("respone", "日期" + DateFormatUtil
                            .LEAVE_DATE_FORMATE.format(date));
                    // An absent check-in or check-out becomes -1, not 0, so a missing punch can be
                    // told apart from the 0 left when parsing stopped before this line.
                    checkin = item.optLong("checkin", -1);
                    checkout = item.optLong("checkout", -1);
                    principal = item.getString("principal");
                    additional = item.optString("additional");
                    isExcep = item.getBoolean("isexcep");
                    JSONArray locationArray = item.optJSONArray("locationlist");
                    if (locationArray != null) {
                        int count = locationArray.length();
                        attendLocations = new AttendLocation[count];
                        JSONObject attendObj;
                        for (int j = 0; j < count; j++) {
                            try {
                                attendObj = (JSONObject) locationArray.get(j);
                                attendLocations[j] = DoQueryMngAttList
                                        .parseAttendLocation(attendObj);
                            } catch (Exception e) {
                                // one unreadable location discards the whole list
                                attendLocations = null;
                                break;
                            }

                        }
                    }
                } catch (JSONException e) {
                }

                // The entry is built and added even when the try block above stopped early.
                DataAttend da = new DataAttend(date, checkin, checkout,
                        principal, additional, attendLocations, isExcep);

                // 是否显示用户的考勤结果
                da.setHideAttendance(item.optBoolean("hideattendance"));
                // 考勤记录文本描述
                da.setCheckRecordStr(item.optString("checkrecordstr"));

                // 用户表单数据
                JSONArray formlist = item.optJSONArray("formlist");
                // Each form entry gets its id and a type that falls back to 0. strlist is set only
                // when it holds at least one string, so an empty or missing strlist leaves the
                // FormBean's own value.
                if (formlist != null && formlist.length() > 0) {
                    ArrayList<FormBean> formBeanList = new ArrayList<FormBean>();
                    for (int j = 0; j < formlist.length(); j++) {
                        JSONObject object = formlist.optJSONObject(j);
                        FormBean formBean = new FormBean();
                        formBean.setId(object.optString("id"));
                        formBean.setType(object.optInt("type"));
                        JSONArray strlist = object.optJSONArray("strlist");
                        if (strlist != null && strlist.length() > 0) {
                            ArrayList<String> list2 = new ArrayList<String>();
                            for (int k1 = 0; k1 < strlist.length(); k1++) {
                                list2.add(strlist.optString(k1));
                            }
                            formBean.setStrlist(list2);
                        }
                        formBeanList.add(formBean);
                    }
                    da.setFormlist(formBeanList);
                }

                // 补卡数据
                JSONArray abnormallist = item.optJSONArray("abnormallist");
                CAMLog.d("patchCheck",
                        "abnormallist = " + (abnormallist == null ? "null"
                                : abnormallist.length()
                                        + abnormallist.toString()));
                if (abnormallist != null && abnormallist.length() > 0) {
                    ArrayList<AbnormalChecked> checkList = new ArrayList<AbnormalChecked>();
                    for (int j = 0; j < abnormallist.length(); j++) {
                        AbnormalChecked abnormalChecked = new AbnormalChecked();
                        JSONObject object = abnormallist.optJSONObject(j);
                        abnormalChecked.setId(object.optString("id"));
                        // Tested with has so that a missing check time is stored as -1, while a
                        // time the server sends as 0 stays 0.
                        if (object.has("checktime")) {
                            abnormalChecked.setCheckTime(
                                    object.optLong("checktime"));
                        } else {
                            abnormalChecked.setCheckTime(-1);
                        }
                        abnormalChecked.setResult(object.optString("result"));
                        abnormalChecked.setMemo(object.optString("memo"));
                        abnormalChecked
                                .setPatcheckId(object.optString("patchcheckid"));
                        abnormalChecked.setFaceId(object.optString("faceid"));
                        abnormalChecked.isAudited = object
                                .optBoolean("isaudited");
                        abnormalChecked.enableModify = object
                                .optBoolean("enableModify");
                        // Every patch-check record carries the date of the day it belongs to,
                        // taken from the enclosing item.
                        abnormalChecked.setDate(date);
                        JSONObject locationObj = object
                                .optJSONObject("location");
                        // The location is optional. When it is present, a missing lat or lng comes
                        // back from optDouble as NaN and a missing address as an empty string.
                        if (locationObj != null) {
                            Location location = new Location();
                            location.setAddress(
                                    locationObj.optString("address"));
                            location.setLat(
                                    locationObj.optDouble("lat"));
                            location.setLng(
                                    locationObj.optDouble("lng"));
                            abnormalChecked.setLocation(location);
                        }
                        checkList.add(abnormalChecked);
                    }
                    da.setAbnormallist(checkList);
                }

                list.add(da);
            }

            // The null test in the loop condition skips the whole calendar when the reply had no
            // attendancecalendarlist.
            for (int i = 0; calendarJsonArray != null && i < calendarJsonArray.length(); i++) {
                // A failed read of date, isexcep or an attendancedetail element drops only that
                // calendar entry; the catch keeps the loop going over the rest.
                try {
                    JSONObject jsonObject = (JSONObject) calendarJsonArray
                            .get(i);
                    AttendanceCalendar attendanceCalendar = new AttendanceCalendar();
                    if (jsonObject != null) {
                        attendanceCalendar
                                .setDate(jsonObject.getLong("date"));
                        attendanceCalendar
                                .setIsexcep(jsonObject.getBoolean("isexcep"));
                        // When the entry has no mark, -2 is stored.
                        attendanceCalendar.setMark(
                                jsonObject.optInt("mark", -2));
                        attendanceCalendar.setHideAttendance(jsonObject
                                .optBoolean("hideattendance"));
                        // The detail list is always set on the entry; it is empty when
                        // attendancedetail is absent.
                        ArrayList<String> attendanceDetail = new ArrayList<String>();
                        if (jsonObject.has("attendancedetail")) {
                            JSONArray detests = jsonObject
                                    .getJSONArray("attendancedetail");
                            for (int j = 0; j < detests.length(); j++) {
                                attendanceDetail.add(detests.getString(j));
                            }
                        }
                        attendanceCalendar.setDetail(attendanceDetail);
                        calendarList.add(attendanceCalendar);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The receiving handler must read the lists under the bundle keys myattendance and
            // attendancecalendar.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putSerializable("myattendance", list);
            data.putSerializable("attendancecalendar", calendarList);
            msg.what = 0;
            msg.setData(data);
            mHandler.sendMessage(msg);

        } else {
            mHandler.sendEmptyMessage(1);
        }
    }

}
