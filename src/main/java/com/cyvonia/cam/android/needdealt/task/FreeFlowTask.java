/*
 * Wraps three free-flow requests: submitting an action, fetching the next nodes, and fetching a
 * node's participants. All of them post a UTF-8 JSON body on a shared thread pool. All three share
 * one onPostExecute, which reads the reply as a list of Staff. It parses "nodes" first and falls
 * back to "staffs", adding pinyin spellings for name search, when that yields nothing. The result
 * goes to the Handler as what 0, what 4 when cancelled, or a logic-error message when Helper.check
 * rejects the reply.
 */
package com.cyvonia.cam.android.needdealt.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.choosemember.util.SearchDeptUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeFlowTask extends BaseAsyncTask {

    public FreeFlowTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncMap) {
        super(context, handler, asyncMap);
    }
    
    /**
     * 流程操作
     * 
     * @param todoitemid 待办条目id
     * @param actionvalue 动作值
     * @param nodecode 下一节点编码,可空
     * @param mainuser 工号(staffcode)
     * @param readuser 工号列表
     * @param suggestcontent 审批意见
     */
    public void submit(String todoitemid, int actionvalue, String nodecode, 
            String mainuser, ArrayList<String> readuser, String suggestcontent) {
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.FreeFlowSubmit));
        JSONObject jo = new JSONObject();
        try {
            jo.put("todoitemid", todoitemid);
            jo.put("actionvalue", actionvalue);
            // nodecode and mainuser are omitted when null or empty, and readuser when null or
            // empty.
            if (!TextUtils.isEmpty(nodecode)) {
                jo.put("nodecode", nodecode);
            }
            if (!TextUtils.isEmpty(mainuser)) {
                jo.put("mainuser", mainuser);
            }
            if (readuser != null && readuser.size() > 0) {
                JSONArray ja = new JSONArray();
                for (int i = 0; i < readuser.size(); i++) {
                    ja.put(readuser.get(i));
                }
                jo.put("readuser", ja);
            }
            if (!TextUtils.isEmpty(suggestcontent)) {
                jo.put("suggestion", suggestcontent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CAMLog.d("FreeFlowSubmit", jo.toString());
        StringEntity se = null;
        try {
            se = new StringEntity(jo.toString(), "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        post.setEntity(se);
        HttpJson json = new HttpJson(post);
        executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson[] { json });
    }
    
    /**
     * 获取流程节点信息
     * @param typeid 待办条目id
     */
    public void getFreeFlowNodes(String typeid) {
        // The body holds only {"id": typeid}; the reply arrives as what 0 with the parsed node
        // list.
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.FreeFlowNodes));
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", typeid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity se = null;
        try {
            se = new StringEntity(jo.toString(), "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        post.setEntity(se);
        HttpJson json = new HttpJson(post);
        executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson[] { json });
    }
    
    /**
     * 获取流程人员信息
     * @param code 节点编码
     * @param id 待办条目id
     */
    public void getFreeFlowParticipants(String code, String id) {
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.FreeFlowParticipants));
        JSONObject jo = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null code or id leaves that field out
            // of the body.
            jo.put("code", code);
            jo.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CAMLog.d("FreeFlowSubmit", jo.toString());
        StringEntity se = null;
        try {
            se = new StringEntity(jo.toString(), "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        post.setEntity(se);
        HttpJson json = new HttpJson(post);
        executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson[] { json });
    }
    
    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // Cancellation sends what 4 and skips all parsing.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
        } else if (Helper.check(json)) {
            // One list serves both parse passes; its size decides whether the "staffs" pass runs.
            ArrayList<Staff> list = new ArrayList<Staff>();
            // 解析节点数据
            try {
                // getJSONArray throws when "nodes" is missing or not an array; the empty catch
                // leaves the list empty so "staffs" is tried.
                JSONArray ja = json.getJSONArray("nodes");
                if (ja != null && ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        // A non-object element throws mid-loop and keeps the staff parsed before
                        // it; a non-empty partial list then skips the "staffs" pass.
                        JSONObject jo = ja.getJSONObject(i);
                        Staff staff = new Staff();
                        staff.setCode(jo.optString("code"));
                        staff.setName(jo.optString("name"));
                        list.add(staff);
                    }
                } 
            } catch (JSONException e) {
            }
            
            // 用于解析获取流程参与人
            if (list.size() == 0) {
                // A reply with neither array, as a plain submit reply may be, ends with an empty
                // list.
                try {
                    JSONArray ja = json.getJSONArray("staffs");
                    if (ja != null && ja.length() > 0 ) {
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            Staff staff = new Staff();
                            staff.setCode(jo.optString("code"));
                            staff.setName(jo.optString("name"));
                            // 全拼和首字母拼音
                            staff.setWholeSpell(
                                    SearchDeptUtil.getWholeSpell(PinYin.transform(staff.getName())));
                            staff.setSimpleSpell(
                                    SearchDeptUtil.getSimpleSpell(PinYin.transform(staff.getName())));
                            list.add(staff);
                        }
                    }
                } catch (JSONException e) {
                }
            }
            
            // what 0 is sent even when both passes found nothing, so receivers must handle an
            // empty list.
            if (mHandler != null) { 
                Message msg = new Message();
                msg.obj = list;
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        } else if (mHandler != null) {
            // Replies that fail Helper.check go out as the message built by createLogicErrorMsg.
            Message msg = createLogicErrorMsg(json);
            mHandler.sendMessage(msg);
        }
    }
}
