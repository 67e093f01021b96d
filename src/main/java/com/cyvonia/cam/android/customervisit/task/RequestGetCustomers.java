/*
 * Fetches the customer list from the server by posting a version value as UTF-8 JSON and executing
 * GetCustomersTask with the caller's Handler.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RequestGetCustomers {
    public static void post(Context context, long version, Handler handler) {
        try {
            GetCustomersTask task = new GetCustomersTask(context, handler, null);
            HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.Customer));
            JSONObject jo = new JSONObject();
            jo.put("version", version);
            // Logs the exact body being sent, including the version used.
            CAMLog.v("respone getcustomers", jo.toString());
            httpPost.setEntity(new StringEntity(jo.toString(), "utf-8"));
            task.execute(new HttpJson(httpPost));
        } catch (Exception e) {
            T.showShort(CAMApp.getInstance(), "请求客户列表出错");
        }
    }
}
