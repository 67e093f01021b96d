/*
 * Requests the monthly attendance summary of one department and turns each staff entry into a
 * DailyMonthAttend for the UI. exe posts dept and time to the AttendStsMonthDetail path, and the
 * reply reaches onPostExecute. That method fills the public fields of DailyMonthAttend straight
 * from each "list" entry. The result goes to the constructor's Handler as a Message: what 0 with
 * the list, which is null when the reply has no "list", or what 2 with the reply's "explanation".
 */
package com.cyvonia.cam.android.attendsts.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.attendsts.bean.DailyMonthAttend;
import com.cyvonia.cam.android.attendsts.bean.SimpleAttend;
import com.cyvonia.cam.android.attendsts.bean.SimpleCheck;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendStsMonthAttendTask extends BaseAsyncTask {

    public AttendStsMonthAttendTask(
            Context context,
            Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> cloudTaskList) {
        super(context, handler, cloudTaskList);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }

        Message msg = new Message();
        CAMLog.i("attendsts", "AttendStsDepAttendTask result=" + result.toString());
        // What 0 is sent whenever Helper.check passes, even when no list could be built and obj is
        // null.
        if (Helper.check(result)) {
            ArrayList<DailyMonthAttend> dailyMonthAttendList = null;
            JSONArray detailArray = result.optJSONArray("list");

            if (detailArray != null) {
                dailyMonthAttendList = new ArrayList<DailyMonthAttend>();
                JSONObject statrObj = null;
                for (int i = 0; i < detailArray.length(); i++) {
                    statrObj = detailArray.optJSONObject(i);
                    DailyMonthAttend dailyMonthAttend = new DailyMonthAttend();
                    dailyMonthAttend.staffName = statrObj.optString("staffname");
                    dailyMonthAttend.needCheckCount = statrObj.optInt("needcheckcount");
                    // Unlike the other counts, "leavecount" is read as a string, so a JSON number
                    // such as 2.5 reaches the bean as the text "2.5". optString gives an empty
                    // string when the key is missing.
                    dailyMonthAttend.leaveCount = statrObj.optString("leavecount");
                    dailyMonthAttend.offsiteCount = statrObj.optInt("offsitecount");
                    // The absence, missed-card and abnormal counts each arrive as an object with a
                    // count and a color. A missing object is swapped for an empty one, so both
                    // fields fall back to 0 and the empty string instead of throwing a
                    // NullPointerException.
                    JSONObject AbsenceObject = statrObj.optJSONObject("absenteeismcount");
                    if (AbsenceObject == null) AbsenceObject = new JSONObject();
                    dailyMonthAttend.absenteeismCount = AbsenceObject.optInt("count");
                    dailyMonthAttend.absenteeismColor = AbsenceObject.optString("color");
                    JSONObject missedCardCount = statrObj.optJSONObject("missedcardcount");
                    if (missedCardCount == null) missedCardCount = new JSONObject();
                    dailyMonthAttend.missedCardCount = missedCardCount.optInt("count");
                    dailyMonthAttend.missedCardColor = missedCardCount.optString("color");
                    JSONObject abnormalCount = statrObj.optJSONObject("abnormalcount");
                    if (abnormalCount == null) abnormalCount = new JSONObject();
                    dailyMonthAttend.abnormalCount = abnormalCount.optInt("count");
                    dailyMonthAttend.abnormalColor = abnormalCount.optString("color");
                    dailyMonthAttend.notApprovedCount = statrObj.optInt("notapprovedcount");
                    // optBoolean treats a missing or non-boolean key as false.
                    dailyMonthAttend.isAttention = statrObj.optBoolean("isattention");

                    dailyMonthAttendList.add(dailyMonthAttend);
                }
            }

            msg.what = 0;

            msg.obj = dailyMonthAttendList;
        } else {
            msg.what = 2;
            msg.obj = result.opt("explanation");
        }

        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Turns one attendance object into a SimpleAttend and returns null for null input. The
     * top-level "time" stays a string, while each checklist entry's "time" is read as a long, 0 if
     * absent.
     */
    private SimpleAttend parseSimpleAttendArray(JSONObject object) {
        if (object == null) {
            return null;
        }
        SimpleAttend simpleAttend = new SimpleAttend();
        int checkResultType = object.optInt("type");
        String checkResult = object.optString("name");
        String checkTime = object.optString("time");
        JSONArray checkArray = object.optJSONArray("checklist");
        // Without a "checklist" array the check list is never set on the bean. Non-object entries
        // inside the array are skipped.
        if (checkArray != null) {
            ArrayList<SimpleCheck> simpleCheckList = new ArrayList<SimpleCheck>();
            JSONObject simpleCheckObject = null;
            for (int i = 0; i < checkArray.length(); i++) {
                simpleCheckObject = checkArray.optJSONObject(i);
                if (simpleCheckObject == null) {
                    continue;
                }
                SimpleCheck simpleCheck = new SimpleCheck();
                simpleCheck.setCheckResult(simpleCheckObject.optString("name"));
                simpleCheck.setCheckTime(simpleCheckObject.optLong("time"));

                simpleCheckList.add(simpleCheck);
            }
            simpleAttend.setCheckList(simpleCheckList);
        }
        // Scalar fields are applied after the list, using values read before the loop, so their
        // order relative to the check list does not matter.
        simpleAttend.setCheckResultType(checkResultType);
        simpleAttend.setCheckResult(checkResult);
        simpleAttend.setCheckTime(checkTime);
        return simpleAttend;
    }

    public void exe(String dept, long time) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null dept removes the key through JSONObject.put, while an empty string is sent as
            // "dept": "".
            jsonObject.put("dept", dept);
            jsonObject.put("time", time);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObject.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CAMLog.d("attendsts",
                "AttendStsDepAttendTask submit=" + jsonObject.toString());
        // Only the path differs from AttendStsDepAttendTask.exe; the body has the same two keys.
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.AttendStsMonthDetail));
        request.setEntity(entity);
        // onPostExecute runs with the parsed reply once the request on the thread pool finishes.
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
                request));
    }
}
