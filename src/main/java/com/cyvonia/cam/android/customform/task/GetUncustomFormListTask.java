/*
 * Fetches one page of unprocessed custom-form items from the UnCustomformList endpoint and hands
 * them to the caller's Handler. A query overload builds the JSON request body, either from
 * individual filters or from a prebuilt condition array, and runs the POST on the thread pool.
 * onPostExecute then turns the reply's datalist into HasDealtBean objects, each carrying its
 * actions and their input types. Success arrives as message what 0, with the list in obj and a
 * hasmore flag in the data Bundle; a rejected reply arrives as what 1 with an error string.
 */
package com.cyvonia.cam.android.customform.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.bean.CustAction;
import com.cyvonia.cam.android.customform.bean.CustActionType;
import com.cyvonia.cam.android.hasdealt.bean.EipFunction;
import com.cyvonia.cam.android.hasdealt.bean.HasDealtBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.choosemember.bean.SelectDept;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 表单未处理列表
 */
public class GetUncustomFormListTask extends BaseAsyncTask {

    /**
     * Stores the context and handler in the fields inherited from BaseAsyncTask; onPostExecute
     * reads mHandler to deliver results.
     */
    public GetUncustomFormListTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
        super(context, handler, taskMap);
        this.mContext = context;
        this.mHandler = handler;
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A cancelled task delivers nothing, so the caller gets no message at all.
        if (isCancelled()) {
            return;
        }
        
        if (Helper.check(result)) {
            // A missing datalist still yields an empty list and a what 0 message, so callers can
            // treat "no items" like any other page.
            JSONArray arr_datalist = result.optJSONArray("datalist");
            ArrayList<HasDealtBean> datalist = new ArrayList<HasDealtBean>();
            if(arr_datalist != null) {
                for (int i = 0; i < arr_datalist.length(); i++) {
                    JSONObject datalistobj = arr_datalist.optJSONObject(i);
                    HasDealtBean data = new HasDealtBean();
                    data.id = datalistobj.optString("id");
                    data.typeid = datalistobj.optString("typeid");
                    data.title = datalistobj.optString("title");
                    data.state = datalistobj.optString("state");
                    data.description = datalistobj.optString("description");
                    data.content = datalistobj.optString("content");
                    
                    JSONArray arr_actions = datalistobj.optJSONArray("actionlist");
                    // actions stays unset on the bean when actionlist is absent or empty; no empty
                    // list is created.
                    if(arr_actions != null && arr_actions.length() > 0) {
                        ArrayList<CustAction> custActionList = new ArrayList<CustAction>();
                        for(int j=0; j<arr_actions.length(); j++) {
                            JSONObject actionobj = arr_actions.optJSONObject(j);
                            CustAction action = new CustAction();
                            action.id = actionobj.optString("id");
                            action.name = actionobj.optString("name");
                            // closeform defaults to true when the key is missing, unlike the false
                            // default that optBoolean gives elsewhere in this parser.
                            action.closeform = actionobj.optBoolean("closeform", true);
                            // A missing color reads as -1, which is not 0 and so is passed to
                            // setColor; only an explicit 0 leaves the action's color untouched.
                            // For example {"color":0} skips setColor, while an action with no
                            // color key calls setColor(-1).
                            int color = actionobj.optInt("color",-1);
                            if(color != 0)
                                action.setColor(color);
                            JSONArray arr_types = actionobj.optJSONArray("type");
                            if(arr_types != null && arr_types.length() > 0) {
                                ArrayList<CustActionType> custActionTypeList = new ArrayList<CustActionType>();
                                for(int k=0; k<arr_types.length(); k++) {
                                    JSONObject type_action = arr_types.optJSONObject(k);
                                    CustActionType ac_type = new CustActionType();
                                    ac_type.id = type_action.optString("id");
                                    // Absent numeric keys read as 0 and absent boolean keys as
                                    // false, so maxcount, maxlength and opinionCount become 0 and
                                    // notnull, isDrive and ableAduitOpinion become false when the
                                    // server omits them.
                                    ac_type.type = type_action.optInt("type");
                                    ac_type.title = type_action.optString("title");
                                    ac_type.baseid = type_action.optString("baseid");
                                    ac_type.message = type_action.optString("message");
                                    ac_type.isDrive = type_action.optBoolean("isdrive");
                                    ac_type.notnull = type_action.optBoolean("notnull");
                                    ac_type.maxcount = type_action.optInt("maxcount");
                                    ac_type.maxlength =  type_action.optInt("maxlength");
                                    ac_type.ableAduitOpinion = type_action.optBoolean("ableaduitopinion");
                                    ac_type.opinionCount = type_action.optInt("opinioncount");
                                    custActionTypeList.add(ac_type);
                                }
                                action.types = custActionTypeList;
                            }
                            custActionList.add(action);
                        }
                        data.actions = custActionList;
                    }
                    datalist.add(data);
                }
            }
            
            if(mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = datalist;
                Bundle b = new Bundle();
                // hasmore goes in the Bundle rather than in obj, and reads false when the key is
                // missing, which callers can use to stop paging.
                b.putBoolean("hasmore", result.optBoolean("hasmore"));
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
            
        } else {
             // 逻辑错误 false
             String msg = result.optString("explanation", "");
             // The explanation text is preferred; message is used only when explanation is absent
             // or empty, and the result may still be an empty string.
             if(msg.equals("")) {
                 msg = result.optString("message", "");
             }
             if (mHandler != null) {
                 Message m = new Message();
                 // Failure uses code 1 here, whereas the other tasks in this package use 101.
                 m.what = 1;
                 m.obj = msg;
                 mHandler.sendMessage(m);
             } 
        }
    }
    
    /**
     * Builds the request from individual filters. A null list is left out of the body, while a
     * non-null empty list is sent as an empty array. start and end are sent only when positive,
     * number and content only when non-empty, and only the ids of the types, staff and departments
     * are sent.
     */
    public void query(String typeid, ArrayList<EipFunction> uncustomformTpyeList, 
            ArrayList<Staff> uncustomformMarkerList, ArrayList<SelectDept> uncustomforDeptList,
            long start, long end, String number, String content, ArrayList<Staff> uncustomformMarkedList, int offset){
        HttpPost localHttpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.UnCustomformList));
        JSONObject json = new JSONObject();
        try {
            json.put("functionid", typeid);
            
            if(uncustomformTpyeList != null) {
                JSONArray typearr = new JSONArray();
                for(int i=0; i<uncustomformTpyeList.size(); i++) {
                    typearr.put(uncustomformTpyeList.get(i).id);
                }
                json.put("types", typearr);
            }
            
            if(uncustomformMarkerList != null) {
                JSONArray staffsarr = new JSONArray();
                for (int i = 0; i < uncustomformMarkerList.size(); i++) {
                    staffsarr.put(uncustomformMarkerList.get(i).getId());
                }
                json.put("staffs", staffsarr);
            }
            
            if(uncustomforDeptList != null) {
                JSONArray deptsarr = new JSONArray();
                for (int i = 0; i < uncustomforDeptList.size(); i++) {
                    deptsarr.put(uncustomforDeptList.get(i).getId());
                }
                json.put("depts", deptsarr);
            }
            
            if(start > 0) {
                json.put("starttime", start);
            }
            
            if(end > 0) {
                json.put("endtime", end);
            }
            
            if(!StringUtil.isEmpty(number)) {
                json.put("number", number);
            }
            
            if(!StringUtil.isEmpty(content)) {
                json.put("content", content);
            }
            
            if(uncustomformMarkedList != null) {
                JSONArray copybyarr = new JSONArray();
                for (int i = 0; i < uncustomformMarkedList.size(); i++) {
                    copybyarr.put(uncustomformMarkedList.get(i).getId());
                }
                // The marked-staff ids go under the key css.
                json.put("css", copybyarr);
            }
            
            // Page size is fixed at 20 in both overloads, and offset is passed through unchanged,
            // so paging depends on the caller supplying each offset.
            json.put("limit",20);
            json.put("offset",offset);
            CAMLog.d("UnCustomformList", json.toString());
            localHttpPost.setEntity(new StringEntity(json.toString(), "utf-8"));
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[] { new HttpJson(
                localHttpPost) });
        } catch (Exception e) {
            // If building the body or starting the task throws, the exception is only printed, no
            // request is sent, and the handler never hears of it.
            e.printStackTrace();
        } 
    }
    
    /**
     * Alternative to the filter overload: the caller's condition array is sent under "condition"
     * as is, or omitted when null, with the same functionid, limit and offset keys. No debug log
     * is written for this body.
     */
    public void query(String typeid, JSONArray conditionjson, int offset){
        HttpPost localHttpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.UnCustomformList));
        JSONObject json = new JSONObject();
        try {
            json.put("functionid", typeid);
            
            if(conditionjson != null) {
                json.put("condition", conditionjson);
            }
            json.put("limit",20);
            json.put("offset",offset);
            localHttpPost.setEntity(new StringEntity(json.toString(), "utf-8"));
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[] { new HttpJson(
                localHttpPost) });
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }
}
