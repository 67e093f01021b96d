/*
 * Fetches the message-setting table and flattens it for the UI. query posts an empty request to
 * the Sysmsgsettingtab path on THREAD_POOL_EXECUTOR. When the reply arrives, onPostExecute walks
 * each setting group and its settinglist items, building one flat list of MsgSettingBean in which
 * the first item of each group is flagged. That list is sent as what=0; a failed check sends the
 * error text as what=1. A cancelled task returns without sending anything.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.MsgSettingBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

public class MsgSettingTask  extends BaseAsyncTask{

    public MsgSettingTask(Context mContext, Handler mHandler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
        super(mContext, mHandler, tasks);
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // Unlike the tasks that send 9702, cancellation here just returns silently.
        if (isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            // Expected shape: "setting" holds groups, and each group has a "name" and a
            // "settinglist" of items.
            JSONArray settings = result.optJSONArray("setting");
            ArrayList<MsgSettingBean> mlist = new ArrayList<MsgSettingBean>();
            // A missing or empty "setting" still leads to a what=0 message, carrying an empty
            // list.
            if(settings != null && settings.length() > 0) {
                for(int i = 0; i < settings.length(); i++) {
                    JSONObject obj = settings.optJSONObject(i);
                    String type = obj.optString("name");
                    JSONArray array = obj.optJSONArray("settinglist");
                    if(array != null && array.length() > 0) {
                        for(int j = 0; j < array.length(); j++) {
                            JSONObject item = array.optJSONObject(j);
                            MsgSettingBean bean = new MsgSettingBean();
                            // Only each group's first item gets setFirst(true), which marks group
                            // starts in the flat list. Groups A (2 items) and B (1 item) give [A0
                            // first, A1, B0 first], and every bean carries its group's name.
                            if(j ==0) {
                                bean.setFirst(true);
                            }
                            bean.setTypeName(type);
                            String id = item.optString("settingid");
                            bean.setId(id);
                            String name = item.optString("name");
                            bean.setName(name);
                            // optBoolean returns false when the key is missing, so absent flags
                            // read as off.
                            boolean hasstaff = item.optBoolean("hasstaff");
                            bean.setHasStaff(hasstaff);
                            boolean isopen = item.optBoolean("isopen");
                            bean.setIsopen(isopen);
                            String tip = item.optString("tip");
                            bean.setTip(tip);
                            JSONArray staffids = item.optJSONArray("staffids");
                            // setStaffIds is called only when the array has elements; otherwise
                            // the bean keeps whatever staff list it was created with.
                            if(staffids != null && staffids.length() > 0) {
                                ArrayList<String> idlist = new ArrayList<String>();
                                for(int k = 0; k < staffids.length(); k++) {
                                    idlist.add(staffids.optString(k));
                                }
                                bean.setStaffIds(idlist);
                            }
                            mlist.add(bean);
                        }
                    }
                }
            }
            if (null != mHandler) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = mlist;
                mHandler.sendMessage(msg);
            }
        } else {
            // The error text prefers "explanation" and falls back to "message"; it is "" when both
            // are absent.
            String message = result.optString("explanation", "");
            if (message.equals("")) {
                message = result.optString("message", "");
            }
            if (null != mHandler) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = message;
                mHandler.sendMessage(msg);
            }
        }

    }
    
    
    /**
     * Sends a POST with no body; the reply is handled by onPostExecute above.
     */
    public void query(){
        HttpPost post = new HttpPost(CAMApp.getInstance()
                .getRequestUrl()
                .req(RequestURL.Path.Sysmsgsettingtab));
        executeOnExecutor(THREAD_POOL_EXECUTOR, new HttpJson(post));
    }

}
