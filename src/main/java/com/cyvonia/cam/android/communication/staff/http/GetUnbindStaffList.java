/*
 * Fetches the unbind-staff data from the server with blocking HTTP POSTs. Each method uses its own
 * DefaultHttpClient and a URL from CAMApp's request URL builder, and reads its result only when
 * the HTTP status is 200 and "retcode" is 0. In every other case it logs the "explanation" field
 * or prints the exception, then returns its default of null or false. Because the calls block,
 * they must run off the main thread.
 */
package com.cyvonia.cam.android.communication.staff.http;

import android.util.Log;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetUnbindStaffList {

    /**
     * Returns null on a non-200 status, a non-zero retcode or any exception, and an empty list
     * when "staffs" is empty. Each "staffid" is looked up in the current tenant's local staff
     * database, and the result is added without a check, so null entries can reach the adapter,
     * which hides them.
     */
    public List<Staff> getUnbindStaffList() {
        List<Staff> staffs = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            String request = CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.UnbindStaffs);
            HttpPost httpPost = new HttpPost(request);
            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                String temp = EntityUtils.toString(response.getEntity());
                JSONObject jo = new JSONObject(temp);
                if (jo.optInt("retcode") == 0) {
                    JSONArray ja = jo.getJSONArray("staffs");
                    staffs = new ArrayList<Staff>();
                    for(int i = 0;i<ja.length();i++){
                        String id = ja.getJSONObject(i).getString("staffid");
                        staffs.add(CAMApp.getInstance().getStaffInfoDbHelper(CAMApp.getInstance().getTenant()).selectStaff(id));
                    }
                } else {
                    Log.e("error", jo.optString("explanation"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return staffs;
    }

    
    /**
     * Returns the server's "hasentry" flag, or false on any failure, so a false result cannot be
     * told apart from an error.
     */
    public boolean getIsEntry() {
        boolean hasentry = false;
        try
        {
            HttpClient httpClient = new DefaultHttpClient();
            String request = CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.HasNoBinding);
            HttpPost httpPost = new HttpPost(request);
            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                String temp = EntityUtils.toString(response.getEntity());
                JSONObject jo = new JSONObject(temp);
                if (jo.optInt("retcode") == 0) {
                    hasentry = jo.getBoolean("hasentry");
                } else {
                    Log.e("error", jo.optString("explanation"));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return hasentry;
    }
    
    /**
     * Posts to the same HasNoBinding path as getIsEntry but reads the "sms" string, and returns
     * null on any failure.
     */
    public String getSendMessage() {
        String message = null;
        try
        {
            HttpClient httpClient = new DefaultHttpClient();
            String request = CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.HasNoBinding);
            HttpPost httpPost = new HttpPost(request);
            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                String temp = EntityUtils.toString(response.getEntity());
                JSONObject jo = new JSONObject(temp);
                if (jo.optInt("retcode") == 0) {
                    message = jo.getString("sms");
                } else {
                    Log.e("error", jo.optString("explanation"));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return message;
    }
}
