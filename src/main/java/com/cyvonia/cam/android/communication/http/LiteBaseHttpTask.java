/*
 * Base class for the lite HTTP tasks. The constructor registers each instance in a caller-supplied
 * map under a random UUID, and onPostExecute removes it again. doInBackground runs the first
 * LiteHttpJson off the main thread. Subclasses call super.onPostExecute before reading the
 * response, so map cleanup and the re-login prompt for retcode 100 or 101 come first.
 */
package com.cyvonia.cam.android.communication.http;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.view.LoginTipDialog;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public abstract class LiteBaseHttpTask extends
        AsyncTask<LiteHttpJson, Integer, JSONObject> {
    protected Context mContext;
    protected Handler mHandler;
    protected HashMap<UUID, AsyncTask<LiteHttpJson, Integer, JSONObject>> map;

    protected UUID uuid = UUID.randomUUID();
    public static final int JSON_SUCCES = 0;
    public static final int JSON_LOGIC_ERROR = 2;
    public static int JSON_PROTOCOL_ERROR = 1;
    public static int JSON_REPEALSUCCES = 0;
    public static int REPEAL_LEAVE_ERROR = 2;
    public static int REPEAL_LEAVE_NOEXIST = 3;

    public UUID getUuid() {
        return uuid;
    }

    public LiteBaseHttpTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<LiteHttpJson, Integer, JSONObject>> map) {
        this.mContext = context;
        this.mHandler = handler;
        this.map = map;
        // A null map is allowed; the task is then simply not tracked.
        if (this.map != null)
            this.map.put(uuid, this);
    }

    @Override
    protected JSONObject doInBackground(LiteHttpJson... httpJsons) {
        ConnectionDetector detector = new ConnectionDetector(mContext);
        // Without connectivity no request is made, and HttpJson.err_noConnect becomes the result
        // passed to onPostExecute. With connectivity, only the first LiteHttpJson argument is run.
        if (!detector.isConnected()) {
            return HttpJson.err_noConnect;
        }
        return httpJsons[0].con();
    }

    /**
     * Builds a message with what JSON_LOGIC_ERROR (2) and the reason from Helper.getErrReason in
     * obj.
     */
    protected Message createLogicErrorMsg(JSONObject json) {
        Message msg = new Message();
        msg.what = JSON_LOGIC_ERROR;
        msg.obj = Helper.getErrReason(json);
        return msg;
    }

    /**
     * Sends what 0 with the list in obj. mHandler is not checked here, so it must be non-null.
     */
    protected void sendMessage(ListData<?> lsData) {
        Message msg = new Message();
        msg.obj = lsData;
        msg.what = 0;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        if (map != null) {
            map.remove(uuid);
        }
        // A missing retcode reads as 0, so only responses that carry 100 or 101 trigger the
        // prompt.
        int retCode = json.optInt("retcode");
        if ((retCode == 101 || retCode == 100) && mContext != null) {

            if (mContext instanceof Activity
                    || mContext instanceof Service) {
                try {
                    // blueDialog belongs to this task instance, so this check only stops a second
                    // prompt from the same task.
                    if (null == blueDialog || !blueDialog.isShowing()) {

                        String message = json.optString("explanation",
                                "您手机号已在其他设备上登录，是否立即重新绑定");
                        if (mContext instanceof Activity) {
                            showActivityDialog(message);
                        } else if (mContext instanceof Service) {
                            showServiceDialog(message);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Built lazily by showActivityDialog; its message is set only when it is first built.
     */
    private CustomDialog blueDialog;

    private void showActivityDialog(String msg) {
        if (null == blueDialog) {
            blueDialog = new CustomDialog(mContext);
            blueDialog.setCancelable(false);
            blueDialog.setCanceledOnTouchOutside(false);
            blueDialog.setTitle("提示");
            blueDialog.setMessage(msg);
            // Confirming starts CAMActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears the
            // activities above an existing CAMActivity instance.
            blueDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CAMActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                }
            });
        }
        blueDialog.showDialog();
    }

    /**
     * A Service cannot host the dialog, so this starts the LoginTipDialog activity with the title
     * and message as extras. FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
     * non-activity context.
     */
    private void showServiceDialog(String msg) {
        Intent intent = new Intent(mContext, LoginTipDialog.class);
        intent.putExtra("extra_title", "提示");
        intent.putExtra("extra_msg", msg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

}
