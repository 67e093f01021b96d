/*
 * Fetches one page of dropdown base data for a form control and hands the parsed entries to a
 * Handler. exe sends only the filters that are filled in, plus paging values, to the
 * CustomFormBaseData path. onPostExecute parses the datalist array into BaseDataBean objects. It
 * then sends them as what 0, with a hasmore flag, or sends a what 101 failure reason.
 */
package com.cyvonia.cam.android.customform.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.customform.bean.BaseDataBean;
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
import org.json.JSONObject;

/**
 * 获取下拉基础数据
 *
 */
public class GetBaseDataTask extends BaseAsyncTask{

    public GetBaseDataTask(Context c, Handler h, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList){
        super(c, h, taskList);
    }

    /**
     * 获取下拉基础数据入口
     * @param id 表单id
     * @param typeId  表单类型id
     * @param itemId  控件id
     * @param parent  上级id
     * @param offset  分页偏移量
     * @param search  查询关键字
     */
    public void exe(String id, String typeId, String itemId,String functionId,String relatedTag, String typeinfoId,String actionId,String parent, int offset, String search) {
        try {
            // Only non-empty string arguments are sent, so a null or empty field is left out
            // rather than sent as an empty value.
            JSONObject jsonObject = new JSONObject();
            if(!TextUtils.isEmpty(id)){
                jsonObject.put("id", id);
            }
            if(!TextUtils.isEmpty(typeId)){
                jsonObject.put("typeid", typeId);
            }
            
            if(!TextUtils.isEmpty(itemId)){
                jsonObject.put("itemid", itemId);
            }
            
            if(!TextUtils.isEmpty(functionId)){
                jsonObject.put("functionid", functionId);
            }
            
            if(!TextUtils.isEmpty(relatedTag)){
                jsonObject.put("relatedtag", relatedTag);
            }
            
            if(!TextUtils.isEmpty(parent)){
                jsonObject.put("parent", parent);
            }

            if(!TextUtils.isEmpty(typeinfoId)){
                jsonObject.put("typeinfoid", typeinfoId);
            }
            
            if(!TextUtils.isEmpty(actionId)){
                jsonObject.put("actionid", actionId);
            }
            
            if(!TextUtils.isEmpty(search)){
            	jsonObject.put("search", search);
            }

            // offset is always sent, even when it is 0, and the page size is fixed at 20. For
            // example, offset 40 sends {"offset":40,"limit":20} plus any filled fields.
            jsonObject.put("offset", offset);
            jsonObject.put("limit", 20);

            StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.CustomFormBaseData));
            post.setEntity(entity);

            CAMLog.d("CustomFormBaseData", jsonObject.toString());
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new HttpJson(post));
        } catch (Exception e) {
            // A JSON or encoding failure is only printed. No request goes out, and the handler is
            // never told.
            e.printStackTrace();
        }
    }


    @Override
    protected void onPostExecute(JSONObject jsonObject){
        super.onPostExecute(jsonObject);

        // A cancelled task sends an empty 101 message with no obj.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(101);
            }
            return;
        }
        if (Helper.check(jsonObject)) {
            ArrayList<BaseDataBean> list = new ArrayList<BaseDataBean>();
            JSONArray dataList = jsonObject.optJSONArray("datalist");
            // showcode is read once from the top level and copied to every bean built below.
            boolean showcode = jsonObject.optBoolean("showcode");
            if(dataList!=null && dataList.length()>0){
                for(int i=0; i<dataList.length(); i++){
                    JSONObject dataItem = dataList.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than datalist.
                    if(dataItem!=null){
                        BaseDataBean baseData = new BaseDataBean();
                        baseData.baseid = dataItem.optString("baseid");
                        // Missing flags default to false, and missing strings become the empty
                        // string through optString.
                        baseData.haschild = dataItem.optBoolean("haschild", false);
                        baseData.choosable = dataItem.optBoolean("choosable", false);
                        baseData.code = dataItem.optString("code");
                        baseData.name = dataItem.optString("name");
                        baseData.showvalue = dataItem.optString("showvalue");
                        baseData.showCode = showcode;
                        list.add(baseData);
                    }
                }
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                Bundle data = new Bundle();
                // hasmore travels in the message Bundle and is false when absent. obj carries the
                // list, which is empty when datalist is missing or empty.
                data.putBoolean("hasmore", jsonObject.optBoolean("hasmore"));
                msg.setData(data);
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        } else {
            // The reason comes from the first non-empty key of explanation, message, msg and
            // retmsg, or an empty string if none has text.
            String explanation = jsonObject.optString(
                    "explanation", "");
            if (explanation.equals("")) {
                explanation = jsonObject
                        .optString("message", "");
            }
            if (explanation.equals("")) {
                explanation = jsonObject
                        .optString("msg", "");
            }
            if (explanation.equals("")) {
                explanation = jsonObject
                        .optString("retmsg", "");
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                msg.obj = explanation;
                mHandler.sendMessage(msg);
            }
        }
    }
}
