/*
 * Loads schedules from the server into two app-wide maps held by CAMApp, one for ordinary entries
 * and one for full-day entries. Each map groups beans under a formatted date of their
 * showStartTime. Both query overloads post a JSON body to the ScheduleList path and start the
 * task. The range overload records beginTime so that onPostExecute can pass it to
 * ScheduleUtils.getSchedule. The id overload sets queryDetail, so the success message also carries
 * a parsed bean. The handler gets what 0 once the maps are rebuilt, or what 1 with an error text.
 */
package com.cyvonia.cam.android.schedule.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.schedule.bean.ScheduleBean;
import com.cyvonia.cam.android.schedule.utils.ScheduleUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询日程异步任务类
 * 
 */
public class QueryScheduleTask extends BaseAsyncTask {

    /**
     * Set only by query(String). When true, the success message carries scheduleBean in obj.
     */
    private boolean queryDetail;

    private Handler handler;
    private CAMApp app;
    /**
     * Holds the last bean parsed in onPostExecute. It stays null when both lists are missing or
     * empty.
     */
    private ScheduleBean scheduleBean;
    /**
     * The beginTime of the range query, handed to ScheduleUtils.getSchedule for every bean parsed.
     */
    private long startTime;

    public QueryScheduleTask(Context context, Handler handler,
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

            JSONArray commonArray = result.optJSONArray("commonlist");
            JSONArray fulldayArray = result.optJSONArray("fulldaylist");

            // Both shared maps are emptied first, so after a successful response they hold only
            // that response's data. A response with no lists leaves them empty.
            app.getComMap().clear();
            app.getFuullDayMap().clear();

            if (commonArray != null && commonArray.length() > 0) {

                for (int i = 0; i < commonArray.length(); i++) {
                    JSONObject jSONObject = commonArray.optJSONObject(i);
                    scheduleBean = ScheduleUtils.getSchedule(jSONObject,
                            startTime);

                    Date date = new Date(scheduleBean.showStartTime);

                    // Beans whose showStartTime formats to the same string share one list, kept in
                    // response order. For example, two entries on the same day end up under a
                    // single key.
                    String key = DateFormatUtil.LEAVE_DATE_FORMATE
                            .format(date);

                    if (app.getComMap().containsKey(key)) {
                        ArrayList<ScheduleBean> beans = app.getComMap()
                                .get(key);
                        beans.add(scheduleBean);
                        app.getComMap().put(key, beans);
                    } else {
                        ArrayList<ScheduleBean> beans = new ArrayList<ScheduleBean>();
                        beans.add(scheduleBean);
                        app.getComMap().put(key, beans);
                    }
                }
            }
            // Full-day entries are grouped the same way, in a separate map, so a day can have
            // entries in both maps.
            if (fulldayArray != null && fulldayArray.length() > 0) {
                for (int i = 0; i < fulldayArray.length(); i++) {
                    JSONObject jSONObject = fulldayArray.optJSONObject(i);
                    scheduleBean = ScheduleUtils.getSchedule(jSONObject,
                            startTime);

                    Date date = new Date(scheduleBean.showStartTime);

                    String key = DateFormatUtil.LEAVE_DATE_FORMATE
                            .format(date);

                    if (app.getFuullDayMap().containsKey(key)) {
                        ArrayList<ScheduleBean> beans = app.getFuullDayMap()
                                .get(key);
                        beans.add(scheduleBean);
                        app.getFuullDayMap().put(key, beans);
                    } else {
                        ArrayList<ScheduleBean> beans = new ArrayList<ScheduleBean>();
                        beans.add(scheduleBean);
                        app.getFuullDayMap().put(key, beans);
                    }
                }
            }
            message = new Message();
            // For a detail query, obj is the last bean parsed: the final full-day entry if there
            // is one, else the final common entry, else null.
            if (queryDetail) {
                message.obj = scheduleBean;
            }
            message.what = 0;
            handler.sendMessage(message);
        } else {
            // The error text prefers explanation, then message, else an empty string.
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
     * Range query. It records beginTime before sending, so the value is already set when
     * onPostExecute parses the response.
     */
    public void query(String staffId, long beginTime, long finishTime) {
        startTime = beginTime;
        HttpPost httpPost = new HttpPost(
                CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.ScheduleList));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("staffid", staffId);
            jsonObject.put("begintime", beginTime);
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
     * Detail query by schedule id, sent with the current user's id as staffid. It sends no time
     * range, so startTime keeps its prior value, which is 0 on a new task.
     */
    public void query(String scheduleId) {
        queryDetail = true;
        HttpPost httpPost = new HttpPost(
                CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.ScheduleList));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("staffid", app.getSelfId());
            jsonObject.put("id", scheduleId);
            StringEntity stringEntity = new StringEntity(
                    jsonObject.toString(), "utf-8");
            httpPost.setEntity(stringEntity);
            execute(new HttpJson(httpPost));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
