/*
 * Downloads a form's templates and stores them locally under names built from the form id. exe
 * records the id and posts it, together with the detail type, to the CustomFormDefinition path.
 * onPostExecute clears the five stored sections for that id and saves each non-empty array from
 * the reply. It then signals what 0 to the Handler, or what 101 with a reason.
 */
package com.cyvonia.cam.android.customform.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customform.file.DefinitionFileHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取表单模版
 */
public class GetDefinitionTask extends BaseAsyncTask{

    /**
     * Set from the constructor's handler. This class's onPostExecute reads this field.
     */
    private Handler mHandler;
    /**
     * Stored by exe and used in onPostExecute to name the saved entries, so exe must run before a
     * reply is handled.
     */
    private String id;
    public GetDefinitionTask(Context c, Handler h, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList){
        super(c, h, taskList);
        mHandler = h;
    }

    /**
     * 获取表单模版入口
     * @param id 表单id
     * @param detailType 详情类型
     */
    public void exe(String id , int detailType) {
        try {
            this.id = id;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("detailtype", detailType);
            StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.CustomFormDefinition));
            post.setEntity(entity);

            CAMLog.d("CustomFormDefinition", jsonObject.toString());
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new HttpJson(post));
        } catch (Exception e) {
            // A JSON or encoding failure is only printed. No request is sent, and no message
            // reaches the handler.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject){
        super.onPostExecute(jsonObject);
        // A cancelled task sends an empty 101 message and stores nothing.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(101);
            }
            return;
        }
        if (Helper.check(jsonObject)) {
            JSONArray createDefinition = jsonObject.optJSONArray("definitions");
            JSONArray listDefinition = jsonObject.optJSONArray("listdefinitions");
            JSONArray filterDefinition = jsonObject.optJSONArray("filterdefinitions");
            JSONArray tabList = jsonObject.optJSONArray("tablist");
            JSONArray auditTabList = jsonObject.optJSONArray("audittablist");
            // All five entries for this form are cleared before saving. A section that is absent
            // or empty in the new reply therefore leaves nothing stored, not an older copy. For
            // example, id F1 gives the names F1_definition through F1_audittablist.
            DefinitionFileHelper.clearDefinition(mContext,id+"_definition");
            DefinitionFileHelper.clearDefinition(mContext,id+"_listdefinition");
            DefinitionFileHelper.clearDefinition(mContext,id+"_filterdefinition");
            DefinitionFileHelper.clearDefinition(mContext,id+"_tablist");
            DefinitionFileHelper.clearDefinition(mContext,id+"_audittablist");
            if(createDefinition!=null && createDefinition.length()>0){
                DefinitionFileHelper.save(mContext, createDefinition.toString(), id+"_definition");
            }
            if(listDefinition!=null && listDefinition.length()>0){
                DefinitionFileHelper.save(mContext, listDefinition.toString(), id+"_listdefinition");
            }
            if(filterDefinition!=null && filterDefinition.length()>0){
                DefinitionFileHelper.save(mContext, filterDefinition.toString(), id+"_filterdefinition");
            }
            if(tabList!=null && tabList.length()>0){
                DefinitionFileHelper.save(mContext, tabList.toString(), id+"_tablist");
            }
            if(auditTabList!=null && auditTabList.length()>0){
                DefinitionFileHelper.save(mContext, auditTabList.toString(), id+"_audittablist");
            }

            // Success sends what 0 with no obj, so callers read the definitions back from storage.
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        } else {
            // Only explanation, then message, are tried here; an empty string is sent if neither
            // has text.
            String explanation = jsonObject.optString(
                    "explanation", "");
            if (explanation.equals("")) {
                explanation = jsonObject
                        .optString("message", "");
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                msg.obj = explanation;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    protected JSONObject doInBackground(HttpJson... params) {
        return super.doInBackground(params);
    }
}
