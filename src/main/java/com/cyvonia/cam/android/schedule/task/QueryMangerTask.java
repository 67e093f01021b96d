/*
 * Resolves user ids returned by the server into Staff objects from the app's staff map for the
 * current tenant, which the constructor fetches once with getStaffMap(tenant, false). queryMangers
 * posts with no body to the QueryManger path, and queryStaffs posts {"id": selfId} to the
 * QueryMangeStaff path. Both replies go through the same onPostExecute. Success sends what 0 with
 * an ArrayList<Staff> in obj, and failure sends what 1 with the error text.
 */
package com.cyvonia.cam.android.schedule.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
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
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryMangerTask extends BaseAsyncTask {

    private Handler handler;

    /**
     * Maps each id to a Staff; ids absent from it are dropped from the results.
     */
    private HashMap<String, Staff> staffHashMap;
    private CAMApp app;

    public QueryMangerTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
        super(context, handler, taskMap);
        this.handler = handler;
        app = CAMApp.getInstance();
        String tenant = app.getTenant();
        staffHashMap = app.getStaffMap(tenant, false);
    }

    @Override
    protected void onPostExecute(JSONObject s) {
        super.onPostExecute(s);
        if (this.isCancelled()) {
            return;
        }
        if (Helper.check(s)) {
            JSONArray managerArray = s.optJSONArray("managers");
            JSONArray staffArray = s.optJSONArray("staffs");
            ArrayList<Staff> list = new ArrayList<Staff>();
            // Entries from managers come first, then entries from staffs, all in one list, so an
            // id present in both arrays yields the same Staff twice. For example, managers [a] and
            // staffs [a, b], all known, give [a, a, b].
            if (managerArray != null && managerArray.length() > 0) {
                for (int i = 0; i < managerArray.length(); i++) {
                    JSONObject obj = managerArray.optJSONObject(i);
                    String id = obj.optString("id");
                    // An id the map does not hold is skipped without any error.
                    Staff staff = staffHashMap.get(id);
                    if(staff != null){
                        list.add(staff);
                    }
                }
            }
            
            if (staffArray != null && staffArray.length() > 0) {
                for (int i = 0; i < staffArray.length(); i++) {
                    JSONObject obj = staffArray.optJSONObject(i);
                    String id = obj.optString("id");
                    Staff staff = staffHashMap.get(id);
                    if(staff != null){
                        list.add(staff);
                    }
                }
            }

            Message msg = new Message();
            msg.what = 0;
            msg.obj = list;
            handler.sendMessage(msg);
        } else {
            String error = s.optString("explanation", "");
            if (error.equals("")) {
                error = s.optString("message", "");
            }
            Message msg = new Message();
            msg.obj = error;
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * No request body is set. Errors while starting the request are printed, and the handler is
     * not notified.
     */
    public void queryMangers() {
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.QueryManger));

        try {
            execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the current user's id under the key id, UTF-8 encoded; failures are printed only.
     */
    public void queryStaffs() {
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.QueryMangeStaff));

        try {
            JSONObject obj = new JSONObject();
            obj.put("id", app.getSelfId());
            StringEntity s = new StringEntity(obj.toString(), "utf-8");
            post.setEntity(s);
            execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
