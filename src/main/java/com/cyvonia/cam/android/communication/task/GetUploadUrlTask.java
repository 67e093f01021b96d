/*
 * Turns the server's reply to an upload-URL request into one Handler message for the caller. After
 * the base class has handled the result, onPostExecute checks the reply with Helper.check and then
 * branches on the returned ossid and url. If both are present, it sends CAN_GET_URL with the
 * ossid, the url and the parsed heads. If url is empty, it sends NOT_NEED_GET_URL with only the
 * ossid. Any other case, including a failed check, sends 101 with an error text, and a cancelled
 * task sends 9702 instead.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUploadUrlTask extends BaseAsyncTask {
    /**
     * Keys of the Bundle that is carried in msg.obj; the receiving handler reads the values back
     * under these same names.
     */
    public static final String EXTRA_OSSID = "extra_ossid";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_ERR_INFO = "extra_err_info";
    
    /**
     * Values of msg.what for the two success cases; the failure cases use 101, which has no
     * constant here.
     */
    public static final int CAN_GET_URL = 0;
    public static final int NOT_NEED_GET_URL = 1;
    
    public static final String TAG = "respone getupurl task";

    public GetUploadUrlTask(Context mContext, Handler mHandler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks,
            int filetype) {
        super(mContext, mHandler, tasks);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // Checked before result is read, so a cancelled task sends only an empty 9702 and never
        // one of the result messages.
        if (isCancelled()) {
            if (null != mHandler) {
                mHandler.sendEmptyMessage(9702);
            }
            return;
        }
        if (Helper.check(result)) {

            // Missing keys default to "", so StringUtil.isEmpty below treats an absent value and
            // an empty one alike; heads may be null and is passed on as it is.
            String ossid = result.optString("ossid", "");
            String url = result.optString("url", "");
            JSONArray heads = result.optJSONArray("heads");
            /*Ssid与URL都不空才可以取到URL*/
            if(!StringUtil.isEmpty(url) && !StringUtil.isEmpty(ossid)) {
                Message msg = new Message();
                msg.what = CAN_GET_URL;
                Bundle data = new Bundle();
                data.putString(EXTRA_OSSID, ossid);
                data.putString(EXTRA_URL, url);
                // The heads go under the literal key "extra_heads", which is not one of the public
                // constants above.
                data.putSerializable("extra_heads",JSONParseHelper.getHeads(heads));
                msg.obj = data;
                mHandler.sendMessage(msg);
            } else if(StringUtil.isEmpty(url)){
                Message msg = new Message();
                msg.what = NOT_NEED_GET_URL;
                Bundle data = new Bundle();
                data.putString(EXTRA_OSSID, ossid);
                msg.obj = data;
                mHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 101;
                Bundle data = new Bundle();
                data.putString(EXTRA_ERR_INFO, "OSSID为空");
                msg.obj = data;
                mHandler.sendMessage(msg);
            }
        } else {
            // The error text comes from "explanation" and falls back to "message"; if both are
            // missing, "" is still toasted and sent with 101.
            String message = result.optString("explanation", "");
            if (message.equals("")) {
                message = result.optString("message", "");
            }
            T.showShort(CAMApp.getInstance(), message);
            Message msg = new Message();
            msg.what = 101;
            Bundle data = new Bundle();
            data.putString(EXTRA_ERR_INFO, message);
            msg.obj = data;
            mHandler.sendMessage(msg);
        }
    }
}
