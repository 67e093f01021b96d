/*
 * Parses a page of fill-check records into ProjectFillCheckBean objects for the Handler, including
 * each record's nested post list and each post's staff ids. It keeps no fields of its own and uses
 * the mHandler field and createLogicErrorMsg that it inherits from BaseAsyncTask. A cancelled task
 * still reports, as an empty message with what 4. A success sends the list as what 0, with the
 * hasmore flag in the message's Bundle, and a failed check sends whatever createLogicErrorMsg
 * builds.
 */
package com.cyvonia.cam.android.project.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.project.bean.Postbean;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能 工时申请任务
 * 
 */
public class QueryFillCheckListTask extends BaseAsyncTask {

    public QueryFillCheckListTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
        super(context, handler, taskList);

    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        if (isCancelled()) {
            // Here cancellation is reported, so with a Handler present every path sends one
            // message.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }
        if (Helper.check(json)) {
            JSONArray jsonFillchecks = json.optJSONArray("fillchecks");
            // A missing hasmore reads as false.
            boolean hasMore = json.optBoolean("hasmore");
            ArrayList<ProjectFillCheckBean> list = new ArrayList<ProjectFillCheckBean>();
            // A missing or empty fillchecks array still yields a success message that carries an
            // empty list.
            if (jsonFillchecks != null && jsonFillchecks.length() > 0) {

                for (int i = 0; i < jsonFillchecks.length(); i++) {
                    JSONObject obj = jsonFillchecks.optJSONObject(i);
                    ProjectFillCheckBean bean = new ProjectFillCheckBean();
                    bean.setId(obj.optString("id"));
                    bean.setState(obj.optInt("state"));
                    bean.setApplicant(obj.optString("applicant"));
                    bean.setDate(obj.optLong("date"));
                    bean.setProject(obj.optString("project"));
                    bean.setProjectName(obj.optString("projectname"));
                    // projectCode and isConfidential are public fields set directly, and a missing
                    // isconfidential counts as false.
                    bean.projectCode = obj.optString("projectcode");
                    bean.isConfidential = obj.optBoolean("isconfidential", false);
                    bean.setType(obj.optInt("type"));
                    bean.setCause(obj.optString("applyreason"));
                    bean.setReason(obj.optString("reason"));
                    JSONArray arrPos = obj.optJSONArray("postlist");
                    // Without a postlist array setPostList is never called, so the bean keeps its
                    // default post list; an empty array sets an empty list.
                    if (arrPos != null) {
                        ArrayList<Postbean> postList = new ArrayList<Postbean>();
                        for (int j = 0; j < arrPos.length(); j++) {// 职位列表
                            Postbean post = new Postbean();
                            JSONObject postJ = arrPos.optJSONObject(j);
                            post.setId(postJ.optString("id"));
                            post.setName(postJ.optString("name"));
                            post.setStartTime(postJ.optLong("starttime"));
                            post.setFinishTime(postJ.optLong("finishtime"));
                            post.setWorkTime(postJ.optString("worktime"));
                            // A missing hours becomes NaN through optDouble, while worktime stays
                            // a string.
                            post.setHours(postJ.optDouble("hours"));
                            JSONArray staffs = postJ.optJSONArray("staffs");
                            ArrayList<String> staffsPost = new ArrayList<String>();
                            // A post with no staffs array gets an empty staff list.
                            for (int k = 0; staffs != null && k < staffs.length(); k++) {// 职员id列表
                                staffsPost.add((String) staffs.opt(k));
                            }
                            post.setStaffs(staffsPost);
                            postList.add(post);
                        }
                        bean.setPostList(postList);
                    }
                    list.add(bean);
                }
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = list;
                Bundle data = new Bundle();
                // The flag travels in the Bundle under the key hasmore, separate from obj, so a
                // receiver reads the list from obj and the flag from getData().
                data.putBoolean("hasmore", hasMore);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendMessage(createLogicErrorMsg(json));
            }
        }
    }

}
