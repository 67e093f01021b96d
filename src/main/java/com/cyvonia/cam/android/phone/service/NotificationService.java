/*
 * Runs as a foreground service that holds a partial wake lock and, while the caller is a manager
 * and start is true, polls the server's notification endpoint every two minutes. onStartCommand
 * copies the URL, identity, user and tenant from the intent into RequestURL. It then either
 * releases the wake lock and stops, or schedules the run loop on handler. Each cycle restores the
 * stored cookie when needed and sends the request from an AsyncTask, and onPostExecute posts a
 * system notification for each item in the returned list.
 */
package com.cyvonia.cam.android.phone.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.broadcast.AlarmReceiver;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.Properties;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {

    /**
     * JSON keys and type values read from each item of the notification list; IK_START is the
     * intent extra that switches polling off when false.
     */
    public static final String JK_NOTI_TYPE = "type";
    public static final String JV_TYPE_AUDIT = "LEAVEAUDIT";
    public static final String JV_TYPE_NOTCHECK = "NOTCHECK";
    public static final String JK_NOTI_ARGS = "args";
    public static final String IK_START = "start";
    /** 前台服务通知ID */
    static final int SERVICE_ID_NOTIFACAION = 97002;
    /**
     * Holds the user number, identity and tenant that onStartCommand sets; polling builds its
     * request URL from it.
     */
    RequestURL s = new RequestURL();
    NotificationManager nm = null;
    /**
     * Acquired in onCreate and released only on the stop branch of onStartCommand.
     */
    PowerManager.WakeLock wakeLock = null;
    @Override
    public void onCreate() {
        CAMLog.d("MyDebug", "--- NotificationService  startForeground");
        // From API 26, a foreground notification needs a channel, so a channel-based notification
        // is built; older versions pass an empty Notification.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            startChannelForeground();
        } else {
            startForeground(SERVICE_ID_NOTIFACAION, new Notification());
        }

        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Only creates the channel when none exists with this id; if startChannelForeground
        // already made it, its IMPORTANCE_LOW settings are kept.
        if(android.os.Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CAMApp.getInstance().channelId) == null) {
            NotificationChannel channel = new NotificationChannel(CAMApp.getInstance().channelId,
                    CAMApp.getInstance().channelName,
                    NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(channel);
        }
        // A partial wake lock keeps the CPU running so the two-minute polling continues while the
        // screen is off.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
						.getCanonicalName());
		wakeLock.acquire();
        super.onCreate();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startChannelForeground() {
        // IMPORTANCE_LOW keeps the ongoing service notification from making sound.
        NotificationChannel channel = new NotificationChannel(CAMApp.getInstance().channelId, CAMApp.getInstance().channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        Notification notification = new NotificationCompat.Builder(this, CAMApp.getInstance().channelId)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("哒咔运行中")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(SERVICE_ID_NOTIFACAION, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        int serviceflag = START_REDELIVER_INTENT;
        // A null intent leaves the flags and request fields from the previous start unchanged.
        if (intent != null) {
            // RequestURL.url is assigned through the class, so the new URL is not held only in s.
            RequestURL.url = intent.getStringExtra("url");
            int identity = intent.getIntExtra("vtype", -1);
            String userid = intent.getStringExtra("number");
            String tenent = intent.getStringExtra("tenant");
            isManager = intent.getBooleanExtra("ismanager", false);
            isStart = intent.getBooleanExtra(IK_START, true);
            s.setNumber(userid);
            s.initIdentity(identity);
            s.setTenant(tenent);

        }
        // Pending runs are cleared first, so repeated start commands never leave two polling loops
        // running.
        handler.removeCallbacks(run);
        // Polling runs only for a manager with start not false; otherwise the wake lock is
        // released and the service stops.
        if (!isManager || !isStart) {
            wakeLock.release();
            this.stopSelf();
        } else {
        	handler.post(run);
        }
        return serviceflag;
    }

    /**
     * Both default to true, so a first start with a null intent begins polling.
     */
    private boolean isManager=true;
    private boolean isStart=true;

    @TargetApi(16)
   private void showNotification(String title, String type, JSONArray args) {
        // nt is 2 for an audit, 5 for a not-checked item and 0 otherwise; it is both the
        // PendingIntent request code and the notification extra that CAMActivity receives.
        int nt = getRedirctType(type);
        if (nt == 5) {
            getSubMessage(args);
        }

        NotificationCompat.Builder  builder = new NotificationCompat.Builder(this, CAMApp.getInstance().channelId);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText("您有新的通知");
        builder.setTicker("您有新的通知");
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        Intent notifi = new Intent(this, CAMActivity.class);
        notifi.putExtra("notification", nt);
        // With FLAG_UPDATE_CURRENT, notifications of the same type share one PendingIntent, whose
        // extras are replaced by the latest.
        PendingIntent pi = PendingIntent.getActivity(this, nt, notifi,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);
        Notification notification = builder.build();
        AlarmReceiver.initNotifaction(notification, this);
        // The id is the current time in milliseconds cut to an int, so notifications posted at
        // different milliseconds do not replace one another.
        nm.notify(new Long(System.currentTimeMillis()).intValue(),
                notification);
    }

    /**
     * 处理消息args参数，用空格分隔-- 用于显示
     * 
     * @param args
     * @return
     */
    private CharSequence getSubMessage(JSONArray args) {
        // Joins the array items, each followed by a space. For example, a and b give "a b ", and a
        // null array gives an empty buffer.
        StringBuffer sb = new StringBuffer("");
        if (args != null) {
            for (int i = 0; i < args.length(); i++) {
                sb.append(args.optString(i) + " ");
            }
        }
        return sb;
    }

    /**
     * Matching is exact and case-sensitive; any other type gives 0.
     */
    private int getRedirctType(String txtType) {
        if (txtType.equals(JV_TYPE_AUDIT)) {
            return 2;
        } else if (txtType.equals(JV_TYPE_NOTCHECK)) {
            return 5;
        }

        return 0;
    }

    /**
     * Created with the service, so run executes on the main thread's looper.
     */
    Handler handler = new Handler();
    Runnable run = new Runnable() {

        @Override
        public void run() {
            // Each run polls once and then schedules itself again after period; removeCallbacks in
            // onStartCommand breaks the chain.
            polling();
            handler.postDelayed(this, period);
        }

        private void polling() {
            // Without an existing HttpJson instance, the saved cookie is restored before the
            // request. Properties.containsKey checks keys.
            if (!HttpJson.hasInst()) {
                Context mcontext = getApplicationContext();
                PropertiesConfig config = new PropertiesConfig();
                Properties p = config.loadConfig(mcontext);
                if (p.containsKey("cookie")) {
                    HttpJson.setCookie(p.getProperty("cookie",null));
                }
            }
            HttpPost req = new HttpPost(s.req(RequestURL.Path.Notificaton));
            HttpJson json = new HttpJson(req);
            // The request runs in the AsyncTask's background thread, and onPostExecute handles the
            // reply on the main thread.
            new QueryNotification().execute(new HttpJson[] { json });
        }

        class QueryNotification extends AsyncTask<HttpJson, Integer, JSONObject> {

            protected JSONObject doInBackground(HttpJson... jsons) {
                return jsons[0].con();
            }

            protected void onPostExecute(JSONObject result) {
                // Nothing is shown unless Helper.check accepts the reply; a reply without a list
                // is dropped after the error is logged.
                boolean b = Helper.check(result);
                if (b) {
                    JSONArray list = null;
                    try {
                        list = result.getJSONArray("list");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (list == null)
                        return;

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item;
                        // Each item is read separately, so an item missing its message, type or
                        // args is skipped without stopping the rest.
                        try {
                            item = list.getJSONObject(i);
                            String msg = item.getString("message");
                            String type = item.getString(JK_NOTI_TYPE);
                            JSONArray args = item.getJSONArray(JK_NOTI_ARGS);
                            showNotification(msg, type, args);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                super.onPostExecute(result);
            }

        }
    };
    /**
     * Two minutes, in milliseconds: 2 × 60 × 1000 = 120000.
     */
    static final int period = 2 * 60 * 1000;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

}
