/*
 * Registers the device against a tenant and, on success, switches the whole app to that tenant.
 * doInBackground sends the prepared HttpJson request when the network is up. onPostExecute reads
 * the "tenant" object and rewrites the static base URL, the tenant ID and the cookie shared by
 * both HTTP clients. It also saves the tenant and cookie for later launches and resets the
 * database helpers. The Handler gets what=0 on success, 2 when the reply has no tenant, and 1 with
 * the server's error text.
 */
package com.cyvonia.cam.android.register.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.LiteHttpJson;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class RegisterTask extends AsyncTask<HttpJson, Integer, JSONObject> {
    private Context mContext;
    private Handler handler;
    private ArrayList<HashMap<String, Object>> extraList;
    private RequestURL res;
    private CAMApp app;

    public RegisterTask(Context context, Handler handler, CAMApp app,
            RequestURL res) {
        this.mContext = context;
        this.handler = handler;
        this.app = app;
        this.res = res;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        CAMLog.v("respone", result.toString());
        if (isCancelled()) {
            super.onPostExecute(result);
            return;
        }
        if (Helper.check(result)) {
            try {
                JSONObject tenant = result.optJSONObject("tenant");
                if (tenant != null) {
                    String host = tenant.optString("host",//根据host地址请求登录界面
                            RequestURL.homeUrl.substring(RequestURL.homeUrl.lastIndexOf("/")+1));//截去ip跟端口号，只取企业号部分
                    // org.json renders a JSON null as the text "null", so such a host is replaced
                    // by the same homeUrl fallback.
                    if(host != null && host.contains("null")){//如果host包含null
                      host = RequestURL.homeUrl.substring(RequestURL.homeUrl.lastIndexOf("/")+1);
                    }
                    String tenantID = tenant.optString("tenantid");
                    // getJSONObject throws when "registerdata" is missing; the catch below then
                    // prints the trace, and the Handler gets no message.
                    JSONObject registerdata = tenant.getJSONObject("registerdata");
                    CAMApp.staffMaxCount = registerdata.optInt("staffnumber", 0);
                    app.setCurrentTenantID(tenantID);
                    // The scheme follows the app's SSL setting, and the host is appended as it is,
                    // so it must already hold any port and path it needs.
                    if(CAMApp.getInstance().isRequestBySSLClient()){
                        RequestURL.url = "https://" + host;
                    }else{
                        RequestURL.url = "http://" + host;
                    }
                    // The tenant is written into res before res is installed with setRequestUrl,
                    // and resetAllDbHelper runs only after CAMApp.tenant holds the new ID.
                    res.setNewTenant(tenantID);
                    CAMApp.getInstance().setConfigLastTenant(tenantID);//保存当前tenant，下次登陆用
                    CAMApp.tenant = tenantID;
                    CAMApp.getInstance().resetAllDbHelper();
                    app.setRequestUrl(res);
                    // The "inst" value becomes the cookie for both HttpJson and LiteHttpJson and
                    // is also saved under "cookie"; when the key is absent the cookie is set to
                    // "".
                    String cookie = tenant.optString("inst","");//获取服务器端的cookie值
                    HttpJson.setCookie(cookie);
                    LiteHttpJson.setCookie(cookie);
                    new PropertiesConfig().saveProperty(mContext, "cookie", cookie);
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Error text comes from "explanation" first, then from "message", and can still be
            // empty.
            String mess = result.optString("explanation", "");
            if (mess.equals("")) {
                mess = result.optString("message", "");
            }
            Message msg = new Message();
            msg.what = 1;
            msg.obj = mess;
            handler.sendMessage(msg);
        }

        super.onPostExecute(result);
    }

    @Override
    protected JSONObject doInBackground(HttpJson... params) {
        ConnectionDetector cd = new ConnectionDetector(mContext);
        // Without a connection no request is made; the shared HttpJson.err_noConnect object is
        // returned instead and goes through onPostExecute like any server reply.
        if (cd.isConnected()) {
            return params[0].con();
        } else {
            return HttpJson.err_noConnect;
        }
    }
}
