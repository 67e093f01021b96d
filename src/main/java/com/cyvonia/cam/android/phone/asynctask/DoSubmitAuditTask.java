/*
 * Handles the server's reply to an audit submission. A reply that passes Helper.check and carries
 * retcode 0 sends a message with what 0 to the handler. A reply that fails the check instead shows
 * an alert dialog with the reason from Helper.getErrReason.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DoSubmitAuditTask extends BaseAsyncTask {
    private Handler mHandler;

    public DoSubmitAuditTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> pool) {
        super(context, handler, pool);
        this.mHandler = handler;
    }

    @Override
    protected void onPostExecute(JSONObject respone) {
        super.onPostExecute(respone);
        if (isCancelled()) {
            return;
        }
        // The dialog is built from the context the base class holds, so that context must be able
        // to show a dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (Helper.check(respone)) {
            int retcode = -1;
            try {
                retcode = respone.getInt("retcode");
                // Any other retcode, or a reply without retcode, sends no message and shows no
                // dialog.
                if (retcode == 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            builder.setTitle("核对失败")
                    .setMessage(Helper.getErrReason(respone)).show();
        }
    }
}
