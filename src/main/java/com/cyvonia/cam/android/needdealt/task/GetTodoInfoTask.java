package com.cyvonia.cam.android.needdealt.task;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.needdealt.bean.ActionBean;
import com.cyvonia.cam.android.needdealt.bean.AuditBean;
import com.cyvonia.cam.android.needdealt.bean.TodoinfoBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:任务详情接口
 */
public class GetTodoInfoTask extends BaseAsyncTask {

    /**
     * Same wiring as the other tasks: context, handler and the shared task map go straight to
     * BaseAsyncTask.
     */
    public GetTodoInfoTask(Context context, Handler handler,
                           HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> curTasks) {
        super(context, handler, curTasks);
    }

    public void exe(String id) {
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.TodoInfo));
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CAMLog.d("TodoInfo", json.toString());
        StringEntity se = null;
        try {
            se = new StringEntity(json.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(se);
        // Runs the HTTP call on the pool from ThreadUtilUnlimited; the JSON result comes back
        // through onPostExecute.
        this.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
                new HttpJson(post));
    }

    /**
     * Like exe(id), but billname and typeid are added only when StringUtil.isEmpty reports them
     * non-empty, so empty values give the same body as the one-argument form.
     */
    public void exe(String id, String billName, String typeId) {
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.TodoInfo));
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            if (!StringUtil.isEmpty(billName)) {
                json.put("billname", billName);
            }
            if(!StringUtil.isEmpty(typeId)) {
                json.put("typeid",typeId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        CAMLog.d("TodoInfo", json.toString());
        StringEntity se = null;
        try {
            se = new StringEntity(json.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(se);
        this.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
                new HttpJson(post));
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A cancelled task reports only an empty what 4 and builds no bean.
        if (isCancelled()) {// 动作取消,如activity销毁，不再返回结果
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }
        if (Helper.check(result)) {
            JSONObject todoinfo = result.optJSONObject("todoinfo");
            JSONObject jsCreater = todoinfo.optJSONObject("creater");
            long createtime = todoinfo.optLong("createtime");
            String title = todoinfo.optString("title");
            JSONArray jasAudited = todoinfo.optJSONArray("auditeds");//已经处理的
            JSONArray jasWait = todoinfo.optJSONArray("waitaudits");//待处理的
            JSONArray jasTrack = todoinfo.optJSONArray("audittracks");//流转信息
            JSONArray jasDatas = todoinfo.optJSONArray("datas");//详情数据
            String bodyDataUrl = todoinfo.optString("dataurl");//详情信息地址
            JSONArray jasActions = todoinfo.optJSONArray("actions");
            HashMap<String, String> creater = new HashMap<String, String>();
            ArrayList<AuditBean> auditeds = new ArrayList<AuditBean>();
            ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
            ArrayList<ActionBean> actions = new ArrayList<ActionBean>();

            TodoinfoBean todoinfoBean = new TodoinfoBean();
            todoinfoBean.setCreatetime(createtime);
            todoinfoBean.setDataurl(bodyDataUrl);
            todoinfoBean.title = title;
            // Defaults for missing keys: 5 rows shown, expanded, track title 审批轨迹, sub-list
            // expanded; showbutton and isneweip default to false.
            todoinfoBean.shownumber = todoinfo.optInt("shownumber", 5);
            todoinfoBean.isexpand = todoinfo.optBoolean("isexpand", true);
            todoinfoBean.trackTitle = todoinfo.optString("tracktitle", "审批轨迹");
            todoinfoBean.isexpandSubList = todoinfo.optBoolean("expandsublist", true);
            todoinfoBean.showButton = todoinfo.optBoolean("showbutton");
            // Chooses the source of the approval list: when true it is filled from "audittracks",
            // when false from "waitaudits" followed by "auditeds".
            boolean isNewEip = todoinfo.optBoolean("isneweip");
            // The creator map is set only when "creater" exists; otherwise setCreater is never
            // called.
            if (null != jsCreater) {
                creater.put("id", jsCreater.optString("id"));
                creater.put("name", jsCreater.optString("name"));
                todoinfoBean.setCreater(creater);
            }
            if (null != jasTrack) {
                // Cleared once the first pending entry is marked, so every later pending entry
                // keeps its default dot value.
                boolean showLeftDot = true;
                for (int i = 0; i < jasTrack.length(); i++) {
                    AuditBean auditBean = new AuditBean();
                    try {
                        JSONObject jsTrack = (JSONObject) jasTrack.get(i);
                        auditBean.setText(jsTrack.optString("reason"));
                        auditBean.setTime(jsTrack.optLong("time"));
                        auditBean.setPhone(jsTrack.optString("phone"));
                        auditBean.setAction(jsTrack.optString("action"));
                        auditBean.tag = jsTrack.optString("tag");
                        auditBean.setStaffId(jsTrack.optString("staffid"));
                        auditBean.setStaffName(jsTrack.optString("name"));
                        auditBean.setHasAudit(jsTrack.optBoolean("hasaudit"));
                        auditBean.reasonTitle = jsTrack.optString("reasontitle");
                        // Marks only the first track entry whose hasaudit is false: 1 if it is
                        // entry 0, otherwise 2. For example, hasaudit values [true, true, false,
                        // false] mark index 2 with 2, while [false, false] marks index 0 with 1.
                        if (!auditBean.isHasAudit() && showLeftDot) {
                            if (i == 0) {
                                auditBean.showLeftDot = 1;
                            } else {
                                auditBean.showLeftDot = 2;
                            }
                            showLeftDot = false;
                        }
                        //refactor eip的auditeds 用于列表展示不需要传
                        if(isNewEip) {
                            // When isneweip is false, the track beans built here, left-dot marks
                            // included, are not kept.
                            auditeds.add(auditBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Pending approvers are appended before completed ones, so in the old mode the list
            // reads waiting first, then audited.
            if (null != jasWait) {
                for (int i = 0; i < jasWait.length(); i++) {
                    AuditBean auditBean = new AuditBean();
                    try {
                        JSONObject jsWait = (JSONObject) jasWait.get(i);
                        auditBean.setPhone(jsWait.optString("phone"));
                        JSONObject staff = jsWait.optJSONObject("staff");
                        // An entry without a "staff" object throws here; the generic catch skips
                        // that entry and the loop goes on.
                        auditBean.setStaffId(staff.optString("id"));
                        auditBean.setStaffName(staff.optString("name"));
                        auditBean.setHasAudit(false);
                        //refactor eip的auditeds 用于列表展示不需要传
                        if (!isNewEip) {
                            auditeds.add(auditBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (jasAudited != null) {
                for (int i = 0; i < jasAudited.length(); i++) {
                    AuditBean auditBean = new AuditBean();
                    try {
                        JSONObject jsAudit = (JSONObject) jasAudited.get(i);
                        auditBean.setText(jsAudit.optString("text"));
                        auditBean.setTime(jsAudit.optLong("time"));
                        auditBean.setPhone(jsAudit.optString("phone"));
                        auditBean.setAction(jsAudit.optString("action"));
                        auditBean.tag = jsAudit.optString("tag");
                        JSONObject staff = jsAudit.optJSONObject("staff");
                        auditBean.setStaffId(staff.optString("id"));
                        auditBean.setStaffName(staff.optString("name"));
                        // hasaudit is fixed by the source array rather than read from JSON: false
                        // for waitaudits, true for auditeds.
                        auditBean.setHasAudit(true);
                        //refactor eip的auditeds 用于列表展示不需要传
                        if (!isNewEip) {
                            auditeds.add(auditBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Always set, even when all three arrays are absent, in which case it is an empty
            // list.
            todoinfoBean.setAuditedsList(auditeds);
            // Actions are set only when "actions" exists, unlike the approval list, which is
            // always set.
            if (jasActions != null) {
                for (int i = 0; i < jasActions.length(); i++) {
                    ActionBean actionBean = new ActionBean();
                    try {
                        JSONObject json = (JSONObject) jasActions.get(i);
                        String actionTitle = json.optString("title", "");
                        // The title falls back to "name" when "title" is missing or empty, and
                        // ends up as "" if both are.
                        if (StringUtil.isEmpty(actionTitle)) {
                            actionTitle = json.optString("name", "");
                        }

                        actionBean.title = actionTitle;
                        // A missing color means Color.WHITE; the other missing flags become false
                        // and the counts 0.
                        actionBean.setColor(json.optInt("color", Color.WHITE));
                        actionBean.action = json.optInt("action");
                        actionBean.responselength = json.optInt("responselength", 0);
                        actionBean.requireresponse = json.optBoolean("requireresponse", false);

                        actionBean.isrequeststaff = json.optBoolean("isrequeststaff", false);
                        actionBean.ableAduitopinion = json.optBoolean("ableaduitopinion");
                        actionBean.opinionCount = json.optInt("opinioncount");

                        actions.add(actionBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                todoinfoBean.setActionBeans(actions);
            }

            if (null != jasDatas) {//view 展示列表
                for (int i = 0; i < jasDatas.length(); i++) {
                    HashMap<String, String> hash = new HashMap<String, String>();
                    try {
                        JSONObject jsData = (JSONObject) jasDatas.get(i);
                        hash.put("name", jsData.optString("name"));
                        hash.put("value", jsData.optString("value"));
                        // filedtype is stored here as text, while getDataUrl reads it again as an
                        // int from the same row object.
                        hash.put("filedtype", jsData.optString("filedtype"));
                        datas.add(hash);
                        // 取第一个找到的链接作为详情地址
                        if(!todoinfoBean.hasDataUrl) {
                            String url = getDataUrl(jsData);
                            if(!TextUtils.isEmpty(url)) {
                                todoinfoBean.hasDataUrl = true;
                                todoinfoBean.setDataurl(url);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                todoinfoBean.setDatas(datas);
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = todoinfoBean;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendMessage(createLogicErrorMsg(result));
            }
        }
    }

    /**
     * Finds a link in one row: filedtype 9 means the value itself is the URL, and filedtype 0
     * means the value is an array whose first non-null object is searched the same way. A row
     * without filedtype reads as 0. Any other type, or a missing array, yields null. For example,
     * {filedtype:0, value:[{filedtype:9, value:"u"}]} returns "u".
     */
    private String getDataUrl(JSONObject jsData) {
        int fieldType = jsData.optInt("filedtype");
        if(fieldType == 9) {
            return jsData.optString("value");
        } else if(fieldType == 0) {
            JSONArray jasContents = jsData.optJSONArray("value");
            if(jasContents != null && jasContents.length() > 0) {
                for(int i = 0 ; i < jasContents.length(); i++) {
                    JSONObject url = jasContents.optJSONObject(i);
                    if(url != null) {
                        // Returns the first object's result even when it is null; later objects in
                        // the array are never tried.
                        return getDataUrl(url);
                    }
                }
            }
        }
        return null;
    }
}
