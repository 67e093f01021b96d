/*
 * Asks the server for the access rules of one file and returns the first rule as a fileAcl bean.
 * exe records the id, posts {"ids":[id]} to the GetFileAcl path and starts the task with the
 * request. onPostExecute then turns the reply into a message. On success the handler gets what 0
 * with the bean, and on failure what 2 with the explanation text. A cancelled task sends nothing.
 * The no-rule default can carry the id only because exe stored it before starting.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.AclGroup;
import com.cyvonia.cam.android.phone.bean.fileAcl;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:获取文件权限
 * 
 */
public class GetFileAclTask extends BaseAsyncTask{

    /**
     * Set by exe, and copied into the bean only when the reply carries no rules.
     */
    private String fileId;// 文件id

    public GetFileAclTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
        super(context, handler, taskMap);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            // Cancellation returns silently, so a caller waiting on the handler gets no message.
            return;
        }
        CAMLog.i("patchCheck", "GetFileAclTask result=" + result.toString());
        Message msg = new Message();
        if (Helper.isSuccess(result)) {
            msg.what = 0;
            JSONArray jArray = result.optJSONArray("acls");
            fileAcl bean = new fileAcl();
            // Only the first entry of acls is read; any further entries are ignored.
            if(null != jArray && 0 != jArray.length()){//不为0代表有权限设置
                JSONObject j = jArray.optJSONObject(0);
                if(null != j){
                    // optInt yields 0 when type is absent, which leaves the groups unset, just as
                    // for any type other than 1 or 2.
                    int type = j.optInt("type");
                    bean.setType(type);
                    switch (type) {
                    case 1://可见人员组
                        bean.setGroups(parGroupArr(j));
                        break;
                    case 2://可见人员组
                        bean.setGroups(parGroupArr(j));
                        break;
                    default:
                        break;
                    }
                }
            }else{
                //无任何权限，默认
                bean.setFileId(fileId);
                // Type 0 with the requested id marks a file without rules; beans built from rules
                // carry no file id.
                bean.setType(0);
            }
            msg.obj = bean;
            if(null != mHandler){
                mHandler.sendMessage(msg);
            }
        } else {
            // what 2 signals failure for this task, unlike the 101 used by FileUpNotifyServerTask.
            msg.what = 2;
            msg.obj = result.optString("explanation");
            if(null != mHandler){
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * @Title: parGroupArr 
     * @Description: 解析可见人员分组
     */
    private ArrayList<AclGroup> parGroupArr(JSONObject j){
        // Stays null, not an empty list, when groups is missing or empty, so callers of getGroups
        // must handle null.
        ArrayList<AclGroup> dates = null;
        try {
            JSONArray jArray = j.optJSONArray("groups");
            if (jArray != null && jArray.length() > 0) {
                dates = new ArrayList<AclGroup>();
                for(int i = 0; i < jArray.length(); i++){
                    JSONObject word = jArray.optJSONObject(i);
                    if(null != word){
                        AclGroup bean = new AclGroup();
                        // getInt throws when an entry lacks group; the catch below then ends the
                        // loop and returns only the groups parsed before it.
                        bean.setType(word.getInt("group"));
                        JSONArray mColStampJArray = word.optJSONArray("ids");
                        if (mColStampJArray != null) {
                            ArrayList<String> arr = new ArrayList<String>();
                            for (int aa = 0; aa < mColStampJArray.length(); aa++) {
                                // Numeric ids come back in string form, so 42 becomes "42".
                                arr.add(mColStampJArray.optString(aa));
                            }
                            bean.setIds(arr);
                        }
                        dates.add(bean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dates;
    }
    
    /**
     * 
     * @Title: exe 
     * @Description: 获取文件权限
     * @param fileId  文件id
     * @return void
     */
    public void exe(String fileId){
        this.fileId = fileId;
        JSONObject submit = new JSONObject();
        try {
            JSONArray jArray = new JSONArray();
            // An empty or missing id sends an empty ids array rather than failing.
            if(!StringUtil.isEmpty(fileId)){
                jArray.put(fileId);
            }
            submit.put("ids",jArray);
            CAMLog.e("patchCheck", "获取权限submit = " + submit.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        StringEntity entity = null;
        try {
            // UTF-8 keeps non-ASCII ids intact in the request body.
            entity = new StringEntity(submit.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        CAMLog.d("patchCheck", submit.toString());
        HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.GetFileAcl));
        httpPost.setEntity(entity);
        execute(new HttpJson(httpPost));
    }
}
