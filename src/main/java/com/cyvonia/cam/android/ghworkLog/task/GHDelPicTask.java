/*
 * Handles the reply to a picture-delete request that GHAddLogTask.executeDelete builds and
 * executes. A cancelled task is reported as an empty message with code 9702. A failed reply is
 * posted as REQUEST_ERROR (1) carrying the explanation or message text. A successful reply sends
 * the handler nothing.
 */
package com.cyvonia.cam.android.ghworkLog.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class GHDelPicTask extends BaseAsyncTask {

    private final int REQUEST_SUCCES = 0;
    private final int REQUEST_ERROR = 1;

    /**
     * Handler for the reply handling; when it is null, no message is posted at all.
     */
    private Handler mhandler;

    public GHDelPicTask(Context context, Handler handler,
                        HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
        this.mhandler = handler;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // Unlike the other tasks in this package, a cancelled task here still notifies the handler
        // before returning.
        if (isCancelled()) {
            if (mhandler != null) {
                // 任务被取消
                mhandler.sendEmptyMessage(9702);
            }
            return;
        }
        if (Helper.check(result)) {
            HashMap<String, Object> itemInfo = new HashMap<String, Object>();
        }else{
            String explanation = result.optString("explanation","");
            if(explanation.equals("")){
                explanation = result.optString(
                        "message", "");
            }
            if (mhandler != null) {
                Message message = new Message();
                message.what = REQUEST_ERROR;
                message.obj = explanation;
                mhandler.sendMessage(message);
            }
        }
    }

}
