/*
 * Runs one prepared HttpJson request in the background and reports the JSON reply to a Handler.
 * When the reply passes Helper.check, its "sms" value is sent in a map as message 0; otherwise an
 * error text is sent as message 1.
 */
package com.cyvonia.cam.android.register.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;

import org.json.JSONObject;

public class AddstaffTask extends AsyncTask<HttpJson, Integer, JSONObject> {
    private Context mContext;
    private Handler handler;
    /**
     * Map sent as the success message's obj; it holds the "sms" entry.
     */
    private HashMap<String, Object> extra;

    public AddstaffTask(Context context, Handler handler) {
        this.mContext = context;
        this.handler = handler;
        extra=new HashMap<String, Object>();
    }

    protected void onPostExecute(JSONObject respone) {
        if (isCancelled()) {
            super.onPostExecute(respone);
            return;
        }
        if (Helper.check(respone)) {
            CAMLog.v("respone", respone.toString());
            try {
                String sms = respone.optString("sms");
                extra.put("sms", sms);
                Message msg=new Message();
                msg.obj=extra;
                msg.what=0;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The error text prefers "explanation" and falls back to "message"; if neither is
            // present the handler gets an empty string.
            String errorObj = respone.optString("explanation", "");
            if (errorObj.equals(""))
                errorObj = respone.optString("message", "");
            Message msg = new Message();
            msg.what = 1;
            msg.obj = errorObj;
            handler.sendMessage(msg);
        }
        super.onPostExecute(respone);
    }

    @Override
    protected JSONObject doInBackground(HttpJson... params) {
        ConnectionDetector connectionDetector = new ConnectionDetector(mContext);
        JSONObject obj = null;
        if (connectionDetector.isConnected()) {
            // Only the first HttpJson passed to execute is used.
            obj = params[0].con();
        } else {
            // When offline, a prebuilt no-connection reply is returned so onPostExecute still
            // reports through the handler.
            obj = HttpJson.err_noConnect;
        }
        return obj;
    }
}
