/*
 * Starts the long connection notify request that reports the client's sync state, unless
 * notifications are stopped in the app. The body nests everything under a message key: the last
 * notify time, the department, staff and group versions from the version database, and the top and
 * no-disturb versions from the tenant's stored preferences. Only one DoNotifyTask is started at a
 * time, because the app's task map is checked for a fixed key before a new task runs and the task
 * is stored under that key afterwards.
 */
package com.cyvonia.cam.android.communication.http;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.cyvonia.cam.android.communication.receiver.CommNotifyReceiver;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import org.json.JSONObject;

public class RequestNotify{

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that first loads
     * this class.
     */
    private static Handler handler = new Handler();

    public static void post(String type) {
        if (CAMApp.getInstance().isStopNotify()) {
            return;
        }

        JSONObject msgJson = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            CAMApp.getInstance().setLastNotifyTime(
                    CAMApp.getInstance().getSpUtil(CAMApp.getInstance().getTenant()).getLastNotifyTime());

            msgJson.put("last_notify_time",
                    CAMApp.getInstance().getSpUtil(CAMApp.getInstance().getTenant()).getLastNotifyTime());
            msgJson.put("dept_version",
                    CAMApp.getInstance().getVersionDbHelper(CAMApp.getInstance().getTenant()).getDeptVerison());
            msgJson.put("staff_version",
                    CAMApp.getInstance().getVersionDbHelper(CAMApp.getInstance().getTenant()).getStaffVersion());
            msgJson.put("group_version",
                    CAMApp.getInstance().getVersionDbHelper(CAMApp.getInstance().getTenant()).getGroupVersion());

            String topVersion = CAMApp.getInstance().getSpUtil(CAMApp.getInstance().getTenant())
                    .getData("top_version");
            long topLong = 0;
            // A missing or non-numeric stored value falls back to 0, so "42" is sent as 42 and
            // "abc" is sent as 0 after printing a stack trace.
            if (!TextUtils.isEmpty(topVersion)) {
                try {
                    topLong = Long.parseLong(topVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            msgJson.put("top_version", topLong);
            String disturbVersion = CAMApp.getInstance().getSpUtil(CAMApp.getInstance().getTenant())
                    .getData("nodisturb_version");
            long disturbLong = 0;
            if (!TextUtils.isEmpty(disturbVersion)) {
                try {
                    disturbLong = Long.parseLong(disturbVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            msgJson.put("nodisturb_version", disturbLong);

            json.put("message", msgJson);
            LiteHttpJson liteHttpJson = LiteHttpJson.create(json,
                    CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.ChatNotify));

            if (!CAMApp.getInstance().getDoNotifyTaskMap().containsKey("donotifytask_key")) {
                // Recorded only once, by the first notify task started while the receiver's value
                // is still 0.
                if (CommNotifyReceiver.firstNotifyTime == 0) {
                    CommNotifyReceiver.firstNotifyTime = System.currentTimeMillis();
                }

                CAMLog.v("DoNotifyTask", "长连接请求 RequestNotify：" + json.toString());

                DoNotifyTask task = new DoNotifyTask(CAMApp.getInstance(), handler, null);
                // executeOnExecutor exists from API level 11; older systems fall back to plain
                // execute.
                if (Build.VERSION.SDK_INT >= 11) {
                    task.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), liteHttpJson);
                } else {
                    task.execute(liteHttpJson);
                }
                // Stored after the task starts, so later calls skip starting a task while this
                // entry stays in the map.
                CAMApp.getInstance().setDoNotifyTaskInstance("donotifytask_key", task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
