/*
 * Downloads an APK from the URL in the start intent to a local file on a background thread, then
 * handles the outcome on a Handler tied to the thread that created the service. In normal mode it
 * shows one notification with a custom progress layout, refreshes it at most once a second while
 * downloading, and on success starts the package installer. In silent mode ("nonotice" true) it
 * shows nothing and only records the download path and a downloaded flag on the application
 * object. onStartCommand sets the fields (apkUrl, isNoNeedNotice, updateFile, updateNotification)
 * that the download thread and the handler later read. The service stops itself once the handler
 * gets any message.
 */
package com.cyvonia.cam.android.phone.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Stack;

/**
 * UpdateService
 * 
 * 
 */
public class UpdateService extends Service
{

    /** 更新包下载完成 */
    public static final int DOWNLOAD_COMPLETE = 0x00;

    /** 更新包下载失败 */
    public static final int DOWNLOAD_FAIL = 0x01;

    public static final String APK_NAME = "cam.apk";

    /**
     * 静默更新文件名
     */
    public static final String SILENT_UPDATE_APK = "cam_silent.apk";

    /** 更新包保存路径 */
    public static final String savePath = "/cyvonia/";

    /** 应用整体信息 */
    private CAMApp app;

    /** 更新包的URL地址 */
    private String apkUrl;

    /** 是否是静默更新 */
    private boolean isNoNeedNotice;

    /**
     * Placeholder texts put into a throwaway system notification, so
     * fetchNotificationTextColorByText can find its title and text views by matching their text.
     * The two values must differ, or both views would match the title branch.
     */
    private String fakeContentTitle = "fakeContentTitle";

    private String fakeContentText = "fakeContentText";

    /**
     * Fallback colors that checkAndGuessColor uses when it finds only one of the two colors: the
     * light pair when the found color is light, the dark pair otherwise.
     */
    private final int DEFAULT_LIGHT_CONTENT_TITLE_COLOR = 0xFFFFFFFF;

    private final int DEFAULT_LIGHT_CONTENT_TEXT_COLOR = 0xFF999999;

    private final int DEFAULT_DARK_CONTENT_TITLE_COLOR = 0xFF000000;

    private final int DEFAULT_DARK_CONTENT_TEXT_COLOR = 0xFF666666;

    /**
     * Zero means "no color found yet". A fully transparent black read from a view therefore counts
     * as not found.
     */
    private static final int INVALID_COLOR = 0;

    /** 通知栏标题颜色 */
    private int contentTitleColor = INVALID_COLOR;

    /** 通知栏信息颜色 */
    private int contentTextColor = INVALID_COLOR;

    /** 更新包保存目录 */
    private File updateDir = null;

    /** 更新包File对象 */
    private File updateFile = null;

    /** 通知栏通知管理 */
    private NotificationManager updateNotificationManager = null;

    /** 通知栏通知 */
    private Notification updateNotification = null;

    /** 通知栏指定意图 */
    private Intent updateIntent = null;

    /** 通知栏服务 */
    private PendingIntent updatePendingIntent = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Every start overwrites the shared fields and launches a new download thread. With
     * START_NOT_STICKY the system does not restart the service with a null intent, which matters
     * because the intent is dereferenced right away.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        app = (CAMApp)getApplication();

        apkUrl = intent.getStringExtra("apkurl");
        isNoNeedNotice = intent.getBooleanExtra("nonotice", false);

        // 获取更新包保存路径
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String dir = Tools.getFileRoot(null);
            updateFile = new File(dir, APK_NAME);
        }
        else {
            // Below API 30 the file goes under savePath on external storage when that is mounted,
            // and in the app's private files directory otherwise.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                updateDir = new File(Environment.getExternalStorageDirectory(), savePath);
            }
            else {
                updateDir = getFilesDir();
            }
            updateFile = new File(updateDir.getPath(), APK_NAME);
        }

        if (!isNoNeedNotice) {
            // 设置更新Flag为False
            app.setConfigIsUpdateRun(false);
            // 创建通知栏管理工具
            updateNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            // From API 26 a notification needs an existing channel, so the app's channel is
            // created here on first use; later starts find it and skip this step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (updateNotificationManager
                        .getNotificationChannel(CAMApp.getInstance().channelId) == null) {
                    NotificationChannel notiChannel = new NotificationChannel(
                            CAMApp.getInstance().channelId,
                            CAMApp.getInstance().channelName,
                            NotificationManager.IMPORTANCE_DEFAULT);
                    updateNotificationManager.createNotificationChannel(notiChannel);
                }
            }

            // The builder only supplies a base notification. Its legacy public fields (flags,
            // contentView, icon, tickerText) are then set directly.
            updateNotification = new NotificationCompat.Builder(this, CAMApp.getInstance().channelId).build();

            // An empty intent makes a tap do nothing except dismiss the notification, since
            // FLAG_AUTO_CANCEL is set.
            updatePendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
            // 点击后自动清除
            updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            updateNotification.contentIntent = updatePendingIntent;

            RemoteViews contentView = new RemoteViews(getPackageName(),
                    CAMApp.isFECO() ? R.layout.feco_notification_layout
                            : R.layout.notification_lyaout);
            updateNotification.contentView = contentView;
            // The title color comes from a probe of the system notification style, falling back to
            // opaque black.
            updateNotification.contentView.setTextColor(R.id.notification_title, getNotificationColor(this));
            updateNotification.contentView.setProgressBar(R.id.update_notification_progressbar, 100, 0, false);
            updateNotification.contentView.setTextViewText(R.id.update_notification_progresstext, "0%");
            updateNotification.icon = CAMApp.isFECO() ? R.drawable.feco_launcher
                                                    : R.drawable.ic_launcher;

            updateNotification.tickerText = "哒咖办公更新开始下载";
            // Notification id 0 is reused for every progress, completion and failure update, so
            // each notify replaces the previous one.
            updateNotificationManager.notify(0, updateNotification);

            new Thread(new updateRunnable()).start();// 这个是下载的重要代码，是一个实现Runnable接口的类，
        }
        else { // 静默更新时下载
            // Before the silent download starts, the path is stored and the downloaded flag is
            // cleared, so a reader of the flag never sees true for an unfinished file.
            if (updateFile != null) {
                app.setConfigIsSilentUpdateRun(false);
                app.setConfigDownloadPath(updateFile.toString());
                app.setConfigIsApkDownLoaded(false);
                new Thread(new updateRunnable()).start();// 这个是下载的重要代码，是一个实现Runnable接口的类，
            }
        }
        return START_NOT_STICKY;
    }

    /** 接收消息Handler **/
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 设置更新Flag为False
            ((CAMApp)getApplication()).setConfigIsUpdateRun(false);
            ((CAMApp)getApplication()).setConfigIsSilentUpdateRun(false);
            switch (msg.what) {
                case DOWNLOAD_COMPLETE:

                    if (!isNoNeedNotice) {
                        // 点击安装PendingIntent
                        Uri uri = null;
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(UpdateService.this.getApplicationContext(),
                                    "com.cyvonia.cam.android.phone.fileprovider", updateFile);
                            // 授予读取Uri的权限
                            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            installIntent.setDataAndType(uri,
                                    "application/vnd.android.package-archive");

                        }
                        else {
                            uri = Uri.parse("file://" + updateFile.toString());
                            installIntent.setDataAndType(uri,
                                    "application/vnd.android.package-archive");
                        }
                        updatePendingIntent = PendingIntent.getActivity(UpdateService.this
                                .getApplicationContext(), 0, installIntent, 0);

                        updateNotification.defaults |= Notification.DEFAULT_VIBRATE;
                        updateNotification.contentIntent = updatePendingIntent;
                        updateNotification.contentView.setViewVisibility(R.id.update_notification_progressblock, View.GONE);
                        updateNotification.contentView.setTextViewText(R.id.update_notification_progresstext, "更新下载完成！");
                        updateNotification.tickerText = "哒咖办公更新下载完成";
                        // The completed notification is posted and at once cancelled, so it leaves
                        // the shade; installApk then opens the installer directly.
                        updateNotificationManager.notify(0, updateNotification);
                        updateNotificationManager.cancel(0);
                        // 更新完成则安装
                        installApk();
                    }
                    else {
                        ((CAMApp)getApplication()).setConfigIsApkDownLoaded(true);
                    }
                    // The service stops after a success in either mode, so a new start is needed
                    // for a new download.
                    UpdateService.this.stopSelf();
                    break;
                // On failure the notification stays visible with the error text and a no-op tap
                // action, and the downloaded flag is set to false.
                case DOWNLOAD_FAIL:
                    if (!isNoNeedNotice) {
                        // 下载失败
                        updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, new Intent(), 0);
                        updateNotification.contentIntent = updatePendingIntent;
                        updateNotification.contentView.setViewVisibility(R.id.update_notification_progressblock, View.GONE);
                        updateNotification.contentView.setTextViewText(R.id.update_notification_progresstext, "网络异常，下载失败！");
                        updateNotificationManager.notify(0, updateNotification);
                    }
                    ((CAMApp)getApplication()).setConfigIsApkDownLoaded(false);
                    UpdateService.this.stopSelf();
                    break;
                default:
                    UpdateService.this.stopSelf();
                    break;
            }
        }
    };

    /**
     * 下载更新文件
     * 
     * @param urlStr
     * @param save2file
     * @return
     * @throws Exception
     */
    public long downloadUpdateFile(String urlStr, File save2file) throws Exception {
        HttpURLConnection connection = null;
        FileOutputStream fos = null;

        InputStream input = null;

        int fileSize = -1;
        try {
            connection = (HttpURLConnection)new URL(urlStr).openConnection();
            connection.setRequestProperty("User-Agent", "PacificHttpClient");
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(2 * 10 * 1000);
            // The content length sets the progress percentage, e.g. 1,048,576 bytes read of
            // 4,194,304 gives 1048576*100/4194304 = 25.
            fileSize = connection.getContentLength();
            if (connection.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
            input = connection.getInputStream();
            fos = new FileOutputStream(save2file, false);

            byte[] buffer = new byte[4096];
            int byteread = 0;
            long totalread = 0;
            long updatetime = System.currentTimeMillis();

            // read returns -1 at end of stream, which ends the loop.
            while ((byteread = input.read(buffer)) > 0) {

                fos.write(buffer, 0, byteread);
                totalread = totalread + byteread;

                // 百分比
                CAMLog.v("respone updateservice", ((int)(totalread * 100 / fileSize)) + "");

                // Throttles notification refreshes to at most one per second, since each notify is
                // a call into the system.
                if (System.currentTimeMillis() - updatetime >= 1000) {
                    updatetime = System.currentTimeMillis();

                    if (!isNoNeedNotice) {

                        updatePendingIntent = PendingIntent.getActivity(this,
                                0, new Intent(), 0);

                        updateNotification.contentIntent = updatePendingIntent;
                        updateNotification.contentView.setProgressBar(R.id.update_notification_progressbar, 100,
                                (int)(totalread * 100 / fileSize), false);
                        updateNotification.contentView.setTextViewText(R.id.update_notification_progresstext,
                                ((int)(totalread * 100 / fileSize) + "%"));

                        updateNotification.tickerText = "哒咖办公更新正在下载";

                        updateNotificationManager.notify(0,
                                updateNotification);
                    }
                }

            }
            return totalread;
        }
        finally {
            // The finally block runs on both success and exception, so the connection and both
            // streams are released before the result or error reaches the runnable.
            if (connection != null) {
                connection.disconnect();
            }
            if (input != null) {
                input.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /** 下载更新Runnable **/
    class updateRunnable implements Runnable {
        Message message = updateHandler.obtainMessage();

        public void run() {
            message.what = DOWNLOAD_COMPLETE;

            try {
                // Below API 30 the directory and an empty target file are created before
                // downloading. A failure here is caught and reported as DOWNLOAD_FAIL.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    // 创建文件
                    if (!updateDir.exists()) {
                        updateDir.mkdirs();
                    }
                    if (!updateFile.exists()) {
                        updateFile.createNewFile();
                    }
                }

                long downloadSize = downloadUpdateFile(apkUrl, updateFile);
                if (downloadSize > 0) {
                    updateHandler.sendMessage(message);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                message.what = DOWNLOAD_FAIL;
                // 发送消息
                updateHandler.sendMessage(message);
            }
        }
    }

    /**
     * 安装下载后的apk文件
     */
    private void installApk() {
        if (!updateFile.exists()) {
            return;
        }

        Intent update = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        update.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                    getApplicationContext().getPackageName() + ".fileprovider",
                    updateFile);
            update.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            update.setDataAndType(uri, "application/vnd.android.package-archive");

        }
        else {
            Uri uri = Uri.parse("file://" + updateFile.toString());
            update.setDataAndType(uri, "application/vnd.android.package-archive");
        }

        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK, which
        // is set above.
        getApplicationContext().startActivity(update);
    }

    /**
     * Returns the title color read from the system's own notification layout when the probe
     * succeeds, otherwise opaque black. The probe also fills contentTextColor, which is not used
     * here.
     */
    private int getNotificationColor(Context ctx) {
        boolean result = fetchNotificationTextColorByText(buildFakeRemoteViews(ctx));
        return result ? contentTitleColor : DEFAULT_DARK_CONTENT_TITLE_COLOR;
    }

    /**
     * Builds an ordinary system-styled notification that carries only the placeholder texts, so
     * its content view shows the platform's default text colors. API 24+ exposes
     * createContentView; older versions keep the view on the built notification.
     */
    private RemoteViews buildFakeRemoteViews(Context ctx) {
        Notification.Builder builder = new Notification.Builder(ctx);
        builder.setContentTitle(fakeContentTitle)
                .setContentText(fakeContentText).setTicker("fackTicker");

        if (Build.VERSION.SDK_INT >= 24) {
            return builder.createContentView();
        }
        else {
            return builder.getNotification().contentView;
        }
    }

    /**
     * Inflates the RemoteViews into a throwaway FrameLayout parent, then walks the view tree depth
     * first with an explicit stack, matching TextViews by placeholder text. The walk stops early
     * once both views are found. Any Throwable while inflating or walking returns false, so the
     * caller falls back to the default color.
     */
    private boolean fetchNotificationTextColorByText(
            RemoteViews remoteViewsContent) {

        TextView titleView = null, textView = null;
        if (remoteViewsContent != null) {
            try {
                View localView = remoteViewsContent.apply(this, new FrameLayout(this));
                Stack<View> viewStack = new Stack<View>();
                viewStack.push(localView);
                while (!viewStack.isEmpty()) {
                    View thisView = viewStack.pop();
                    if (thisView instanceof TextView) {
                        TextView thisTextView = (TextView)thisView;
                        CharSequence thisText = thisTextView.getText();
                        if (TextUtils.equals(fakeContentTitle, thisText)) {
                            titleView = thisTextView;
                        }
                        else if (TextUtils.equals(fakeContentText, thisText)) {
                            textView = thisTextView;
                        }
                        if (titleView != null && textView != null) {
                            break; // to save time
                        }
                    }
                    if (thisView instanceof ViewGroup) {
                        ViewGroup thisViewGroup = (ViewGroup)thisView;
                        int childCount = thisViewGroup.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            viewStack.push(thisViewGroup.getChildAt(i));
                        }
                    }
                }
                viewStack.clear();
                return checkAndGuessColor(titleView, textView);
            }
            catch (Throwable e) {
                e.printStackTrace();
                return false;
            }

        }
        return false;
    }

    /**
     * Stores the colors it finds in the fields, which keep their values across calls. If only one
     * color is found, it infers the other from that color's brightness. Example: title white
     * 0xFFFFFFFF, text not found; the average is 255 ≥ 128, so it is light and the text color
     * becomes 0xFF999999. Returns false only if neither color is known.
     */
    private boolean checkAndGuessColor(TextView titleView, TextView textView) {
        if (titleView != null) {
            contentTitleColor = titleView.getTextColors().getDefaultColor();
        }
        if (textView != null) {
            contentTextColor = textView.getTextColors().getDefaultColor();
        }
        if (contentTitleColor != INVALID_COLOR
                && contentTextColor != INVALID_COLOR) {
            return true;
        }
        if (contentTitleColor != INVALID_COLOR) {
            if (isLightColor(contentTitleColor)) {
                contentTextColor = DEFAULT_LIGHT_CONTENT_TEXT_COLOR;
            }
            else {
                contentTextColor = DEFAULT_DARK_CONTENT_TEXT_COLOR;
            }
            return true;
        }
        if (contentTextColor != INVALID_COLOR) {
            if (isLightColor(contentTextColor)) {
                contentTitleColor = DEFAULT_LIGHT_CONTENT_TITLE_COLOR;
            }
            else {
                contentTitleColor = DEFAULT_DARK_CONTENT_TITLE_COLOR;
            }
            return true;
        }
        return false;
    }


    private static boolean isLightColor(int color) {
        return isLightAverageColor(toAverageColor(color));
    }

    /**
     * Rounds the mean of the RGB channels and ignores alpha. Example: 0xFF808080 gives 384/3 + 0.5
     * = 128.5, which truncates to 128.
     */
    private static int toAverageColor(int color) {
        return (int)((Color.red(color) + Color.green(color) + Color.blue(color)) / 3.0f + 0.5f);
    }

    /**
     * The threshold sits at mid-range: 128 counts as light, while 0xFF7F7F7F averages to 127 and
     * counts as dark.
     */
    private static boolean isLightAverageColor(int averageColor) {
        return averageColor >= 0x80/* 128 */;
    }
}
