/*
 * Fetches date marks for a time range from the server and turns them into calendar-view scheme
 * entries for whoever owns the handler. A caller assigns markHashMap, then calls query, which
 * posts a JSON body and starts the task. When the response arrives, onPostExecute empties the map
 * and refills it with one entry per mark, keyed by the entry's own string form. The handler then
 * gets what 0 on success, or what 1 with an error text in obj.
 */
package com.cyvonia.cam.android.schedule.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.calendarview.Calendar;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.schedule.bean.ScheduleMark;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询标记异步任务类
 * 
 */
public class QueryMarkTask extends BaseAsyncTask {

    private Handler handler;
    private CAMApp app;
    /**
     * Filled in place by onPostExecute and read by the caller after the what 0 message. It must be
     * assigned before the response arrives, because clear() is called on it before any null check.
     */
    public HashMap<String, Calendar> markHashMap;

    public QueryMarkTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap) {
        super(context, handler, asyncTaskMap);
        this.handler = handler;
        app = CAMApp.getInstance();
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        Message message;
        if (Helper.check(result)) {
            
            markHashMap.clear();

            int color;
            ScheduleMark scheduleMark;
            JSONArray commonArray = result.optJSONArray("marklist");

            if (commonArray != null && commonArray.length() > 0) {

                for (int i = 0; i < commonArray.length(); i++) {
                    JSONObject jSONObject = commonArray.optJSONObject(i);
                    scheduleMark = new ScheduleMark();
                    // A missing date becomes -1 ms, which still turns into a day at the epoch
                    // boundary below.
                    scheduleMark.date = jSONObject.optLong("date", -1);
                    color = jSONObject.optInt("color", -1);
                    // A missing color falls back to a fixed opaque default. Any other value goes
                    // through parseColor, which adds full alpha.
                    if (color == -1) {
                        scheduleMark.color = 0xffe69138;
                    } else {
                        scheduleMark.color = parseColor(color);
                    }
                    scheduleMark.mark = jSONObject.optString("mark", "");
                    scheduleMark.hasAgenda = jSONObject.optBoolean("hasagenda");

                    if (markHashMap != null) {
                        java.util.Calendar tCal = java.util.Calendar
                                .getInstance();
                        tCal.setTimeInMillis(scheduleMark.date);
                        int year = tCal.get(java.util.Calendar.YEAR);
                        // java.util.Calendar months run 0 to 11, so adding 1 gives a 1-based month
                        // for setMonth. For example, MONTH 0 becomes 1.
                        int month = tCal.get(java.util.Calendar.MONTH) + 1;
                        int day = tCal.get(java.util.Calendar.DAY_OF_MONTH);
                        // Two equal Calendar objects are built: one only supplies the toString
                        // key, and the other is stored. Marks whose fields give the same key
                        // overwrite each other, so the last one in response order wins.
                        markHashMap.put(getSchemeCalendar(year, month, day,
                                scheduleMark.color, scheduleMark.mark,
                                scheduleMark.hasAgenda).toString(),
                                getSchemeCalendar(year, month, day,
                                        scheduleMark.color, scheduleMark.mark,
                                        scheduleMark.hasAgenda));
                    }
                }
            }

            // Sent even when marklist is absent or empty; in that case the map is left empty.
            message = new Message();
            message.what = 0;
            handler.sendMessage(message);

        } else {
            // The error text prefers explanation, then message, else an empty string. The handler
            // gets it as obj with what 1.
            String explanation = result.optString("explanation", "");
            if (explanation.equals("")) {
                explanation = result.optString("message", "");
            }
            message = new Message();
            message.obj = explanation;
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * Packs one mark into a view Calendar. It sets the day fields, uses the mark's color and text
     * as its scheme, and shows a dot only when hasAgenda is true.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color,
            String text, boolean hasAgenda) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(text);
        calendar.setShowDot(hasAgenda);
        return calendar;
    }

    /**
     * Posts starttime and finishtime as given and adds staffid only when it is non-empty. The body
     * is JSON encoded as UTF-8.
     */
    public void query(String staffId, long beginTime, long finishTime) {
        HttpPost httpPost = new HttpPost(
                CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.Marks));
        JSONObject jsonObject = new JSONObject();
        try {
            if (!StringUtil.isEmpty(staffId)) {
                jsonObject.put("staffid", staffId);
            }
            jsonObject.put("starttime", beginTime);
            jsonObject.put("finishtime", finishTime);
            StringEntity stringEntity = new StringEntity(
                    jsonObject.toString(), "utf-8");
            httpPost.setEntity(stringEntity);
            execute(new HttpJson(httpPost));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the alpha byte to 0xff so an RGB value from the server draws opaque; for example,
     * 0x336699 becomes 0xff336699. An input of -1 maps to 0.
     */
    private int parseColor(int color) {
        if (color == -1) {
            return 0;
        }

        return color | 0xff000000;
    }
}
