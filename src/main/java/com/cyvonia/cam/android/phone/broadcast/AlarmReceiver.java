/*
 * Turns a work-start or work-stop alarm broadcast into a prompt for the user. onReceive makes sure
 * the app's notification channel exists and picks start or stop text from the boolean "worktype"
 * extra. It then opens DeferCheckDialog at once and posts a notification that reopens the same
 * dialog. The tenant comes from the intent or, failing that, from the application, and the dialog
 * receives it as "tenantid". LED and flag settings are applied to the built Notification just
 * before it is posted.
 */
package com.cyvonia.cam.android.phone.broadcast;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.DeferCheckDialog;
import com.cyvonia.cam.android.phone.util.CAMLog;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * 上下班提醒广播
     */
    public static final int WORKTYPE_NO_NOTIFY = -1;
    public static final int WORKTYPE_GOWORK = 0;
    public static final int WORKTYPE_OFFWORK = 1;
    public static final String WORK_TYPE = "worktype";
    public static final int ALARM_NOTIFICATION_CODE = 153;// 上下班弹窗通知id
    public static final int ALARM_REQUEST_CODE = 979797;

    NotificationManager nm = null;
    private CAMApp app = null;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onReceive(Context mContext, Intent intent) {

        CAMLog.d("AlarmManager", "Method onReceiveCalled");
        nm = (NotificationManager)mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8.0 on, a notification posted to a channel that does not exist is not
        // shown, so the channel is created here once, looked up by the application's channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = nm.getNotificationChannel(CAMApp.getInstance().channelId);
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                //Channel ID
                NotificationChannel mChannel = new NotificationChannel(
                        CAMApp.getInstance().channelId, CAMApp.getInstance().channelName, importance);
                nm.createNotificationChannel(mChannel);
            }
        }
        app = (CAMApp)mContext.getApplicationContext();

        // Broadcasts without the "worktype" extra are ignored before anything is shown; the extra
        // is read as a boolean, with true meaning the start of work.
        if (!intent.hasExtra(WORK_TYPE))
            return;
        boolean isGoWork = intent.getBooleanExtra(WORK_TYPE, true);
        String tenant = intent.getStringExtra("tenantid");
        CharSequence text = null;
        CharSequence text2 = null;
        Intent dialogIntent = null;
        if(isGoWork){
            text = mContext.getText(R.string.n_workstart);
            text2 = mContext.getText(R.string.n_workstarttitle);
        }
        else{
            text = mContext.getText(R.string.n_workstop);
            text2 = mContext.getText(R.string.n_workstoptitle);
        }
        if (text != null) {
            NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(
                    mContext, CAMApp.getInstance().channelId);
            notiBuilder.setSmallIcon(R.drawable.ic_launcher);
            notiBuilder.setTicker(text);
            notiBuilder.setContentTitle("哒咔办公");
            notiBuilder.setContentText(text);
            notiBuilder.setWhen(System.currentTimeMillis());

            notiBuilder.setAutoCancel(true);
            dialogIntent = new Intent(mContext,
                    DeferCheckDialog.class);

            // Static flag on the application class, set to true by every alarm that reaches this
            // point.
            CAMApp.isFirstAlarm = true;
            dialogIntent.putExtra("notification", 0);
            dialogIntent.putExtra("ischeckin", isGoWork);
            // The raw extra is stored before the fallback below, so the current tenant can be set
            // to null or blank even when the dialog later gets the application's tenant.
            app.setCurrentTenantID(tenant);
            // Example: with no extra and app.getTenant() returning "t1", the dialog gets tenantid
            // "t1"; if both are blank, tenantid is left out.
            if (tenant == null || tenant.trim().length() == 0) {
                tenant = app.getTenant();
                if (tenant != null
                        && tenant.trim().length() != 0) {
                    dialogIntent.putExtra("tenantid", tenant);
                }
            }else{
                dialogIntent.putExtra("tenantid", tenant);
            }
            // Needed because startActivity is called from a receiver context rather than from an
            // activity.
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A failure to open the dialog directly is swallowed, so the notification below is
            // still posted.
            try {
                mContext.startActivity(dialogIntent);
            } catch (Throwable e) {
            }

            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
            // replaces its extras with this alarm's.
            PendingIntent contentIntent = PendingIntent.getActivity(mContext,
                    0, dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notiBuilder.setContentIntent(contentIntent);
            Notification notification = notiBuilder.build();
            initAlarmNotification(notification, mContext);
            // The fixed id 153 makes each alarm replace the previous notification instead of
            // stacking.
            nm.notify( ALARM_NOTIFICATION_CODE, notification);
        }
    }

    /**
     * Sets a red LED blinking 300 ms on and 1000 ms off, and ORs FLAG_SHOW_LIGHTS and
     * FLAG_NO_CLEAR into the existing flags.
     */
    public static void initNotifaction(Notification n, Context context) {
        n.defaults |= Notification.DEFAULT_LIGHTS;
        n.ledARGB = 0xffff0000;
        n.ledOnMS = 300;
        n.ledOffMS = 1000;
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        n.flags |= Notification.FLAG_NO_CLEAR;
    }

    /**
     * Uses the same LED pattern as initNotifaction, but assigns the flags instead of OR-ing them,
     * so afterwards only FLAG_SHOW_LIGHTS and FLAG_NO_CLEAR remain; the builder's auto-cancel is
     * not kept.
     */
    private void initAlarmNotification(Notification n, Context context) {
        n.defaults |= Notification.DEFAULT_LIGHTS;
        n.ledARGB = 0xffff0000;
        n.ledOnMS = 300;
        n.ledOffMS = 1000;
        n.flags = Notification.FLAG_SHOW_LIGHTS;
        n.flags |= Notification.FLAG_NO_CLEAR;
    }
}
