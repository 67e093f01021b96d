package com.cyvonia.cam.android.needdealt.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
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
 * @description:尚待审批人
 */
public class GetTodoStaffTask extends BaseAsyncTask {

    /**
     * Context, handler and the shared task map go straight to BaseAsyncTask, like the other tasks.
     */
    public GetTodoStaffTask(Context context, Handler handler,
                            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> curTasks) {
        super(context, handler, curTasks);
    }

    public void exe(String id) {
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.Todostaff));
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CAMLog.d("Todostaff", json.toString());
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
        if (isCancelled()) {// 动作取消,如activity销毁，不再返回结果
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
            return;
        }

        if (Helper.check(result)) {
            // A missing or empty "list" still posts an empty ArrayList as what 0.
            JSONArray list = result.optJSONArray("list");
            ArrayList<Staff> staffList = new ArrayList<Staff>();
            if (list != null && list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {

                    JSONObject dataObj = list.optJSONObject(i);
                    // Entries that are not JSON objects are skipped without any report.
                    if (dataObj != null) {
                        Staff staff = new Staff();
                        staff.setCode(dataObj.optString("code"));
                        staff.setName(dataObj.optString("name"));
                        AvatarImage image = new AvatarImage();
                        // The avatar gets type 2 and takes its name from the staff name set just
                        // above, not from a separate field in the response.
                        image.setType(2);
                        image.setName(staff.getName());

                        staff.setIconCustom(image);
                        staffList.add(staff);
                    }
                }
            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.obj = staffList;
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        } else {
            // Unlike the list and detail tasks, failure here sends what 2 with the error reason in
            // obj instead of a createLogicErrorMsg message.
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = Helper.getErrReason(result);
                mHandler.sendMessage(msg);
            }
        }

    }

}
