/*
 * Runs as a foreground service that downloads changed departments, staff and discussion groups,
 * one kind at a time. onStartCommand queues the NotifyMessage list from the intent and starts the
 * first kind. Each request reports back to one of three handlers, which start the next queued kind
 * or, once the queue is empty, finish the run. Finishing calls RequestNotify.post(null) when chat
 * is open, marks base info finished on CAMApp, broadcasts INTENT_FILTER_FINISH_BASEINFO and stops
 * the service. The queue and mDownloading are touched only on the main thread, so only one chain
 * of downloads runs at a time.
 */
package com.cyvonia.cam.android.communication.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.cyvonia.cam.android.communication.bean.NotifyMessage;
import com.cyvonia.cam.android.communication.http.RequestChangedDepts;
import com.cyvonia.cam.android.communication.http.RequestChangedGroups;
import com.cyvonia.cam.android.communication.http.RequestChangedStaffs;
import com.cyvonia.cam.android.communication.http.RequestNotify;
import com.cyvonia.cam.android.communication.queue.GetBaseInfoQueue;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

/**
 * Description 下载基础信息服务（部门、人员、讨论组）
 */
public class DownLoadBaseInfoService extends Service {
    /**
     * The same intent serves every ending, including the empty-list case, so receivers always get
     * one action.
     */
    private Intent finishBaseInfoIntent = new Intent(INTENT_FILTER_FINISH_BASEINFO);

    private GetBaseInfoQueue mBaseInfoQueue = new GetBaseInfoQueue();

    /**
     * True from the first startDownload until a handler finds the queue empty; while it is true,
     * new intents only add to the queue.
     */
    private boolean mDownloading = false;

    public static final String EXTRA_NEED_DOWNLOAD = "extra_need_download";

    public static final String INTENT_FILTER_FINISH_BASEINFO = "intent_filter_finish_baseinfo";

    /**
     * Non-zero, as startForeground requires; both the channel path and the pre-O path use it.
     */
    private static final int SERVICE_ID_NOTIFACAION = 97003;//服务id的唯一


    /**
     * 处理部门
     * **/
    private Handler handleDeptHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Created with no Looper, so it runs on the main thread that builds the service, the
            // same thread as onStartCommand. A queued kind starts the next request and an empty
            // queue ends the run. startDownload's default branch also comes here.
            if(mBaseInfoQueue.size() > 0){
                startDownload(mBaseInfoQueue.poll().getKind());
            }else{
                // With chat closed no notify request is made; the flag, the broadcast and the stop
                // below run either way.
                if(CAMApp.isChatOpen){
                    CAMLog.v("DoNotifyTask","downbase部门处理完毕无人员、讨论组请求发起长连接");
                    CAMApp.getInstance().getDoNotifyTaskMap().clear();
                    RequestNotify.post(null);
                }
                mDownloading = false;
                CAMApp.getInstance().setFinishBaseInfo(true);
                sendBroadcast(finishBaseInfoIntent);
                // Items offered during the run were already drained before the queue emptied, so
                // stopping here leaves none behind.
                stopSelf();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 处理人员
     * **/
    private Handler handleStaffHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Same step as the department handler: the next kind, whatever it is, is started from
            // here.
            if(mBaseInfoQueue.size() > 0){
                startDownload(mBaseInfoQueue.poll().getKind());
            }else{
                if(CAMApp.isChatOpen){
                    CAMLog.v("DoNotifyTask","downbase员工处理完毕无讨论组请求发起长连接");
                    CAMApp.getInstance().getDoNotifyTaskMap().clear();
                    RequestNotify.post(null);
                }
                mDownloading = false;
                CAMApp.getInstance().setFinishBaseInfo(true);
                sendBroadcast(finishBaseInfoIntent);
                stopSelf();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 处理讨论组
     * **/
    private Handler handleGroupHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Unlike the other two handlers this one returns early, but the outcome is the same.
            if(mBaseInfoQueue.size() > 0){
                startDownload(mBaseInfoQueue.poll().getKind());
                super.handleMessage(msg);
                return;
            }
            if(CAMApp.isChatOpen){
                CAMLog.v("DoNotifyTask","downbase讨论组处理完发起长连接");
                CAMApp.getInstance().getDoNotifyTaskMap().clear();
                RequestNotify.post(null);
            }
            mDownloading = false;
            CAMApp.getInstance().setFinishBaseInfo(true);
            sendBroadcast(finishBaseInfoIntent);
            stopSelf();
            super.handleMessage(msg);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works when started with an intent.
        return null;
    }

    @Override
    public void onCreate() {
        CAMLog.d("MyDebug", "--- DownLoadBaseInfoService " +" startForeground");
        // From Android O on, a foreground notification needs a channel; older versions get an
        // empty Notification.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startChannelForeground();
        }
        else{
            startForeground(SERVICE_ID_NOTIFACAION, new Notification());
        }
        super.onCreate();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startChannelForeground() {
        NotificationChannel chan = new NotificationChannel(CAMApp.getInstance().channelId, CAMApp.getInstance().channelName, NotificationManager.IMPORTANCE_LOW);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CAMApp.getInstance().channelId);
        Notification notification = builder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("哒咔运行中")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(SERVICE_ID_NOTIFACAION, notification);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra must hold an ArrayList of NotifyMessage; any other type makes the cast throw.
        ArrayList<NotifyMessage> mList = (ArrayList<NotifyMessage>) intent.getSerializableExtra(EXTRA_NEED_DOWNLOAD);
        if(mList != null && mList.size() > 0){
            mBaseInfoQueue.offer(mList);
            // Starts the first kind now unless a run is going. The handlers then poll the rest of the queue one by one.
            if(!mDownloading){
                mDownloading = true;
                startDownload(mBaseInfoQueue.poll().getKind());
            }
        }else{
            // With nothing to download, receivers still get the finish broadcast, but
            // setFinishBaseInfo is not called here.
            sendBroadcast(finishBaseInfoIntent);
            stopSelf();
        }
        // If the process is killed, the system restarts the service and delivers this intent
        // again.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Example: for kinds [1, 3], kind 1 posts the department request. Its handler polls 3 and
     * posts the staff request, and the staff handler then finds the queue empty and ends the run.
     */
    private void startDownload(int itemType) {
        // Kinds 1, 3 and 2 are handled. Any other kind starts no request and moves on to the
        // next queued item, or finishes the run.
        switch (itemType) {
            case 1: //部门
                RequestChangedDepts.post(handleDeptHandler,0);
                break;
            case 3: //人员
                RequestChangedStaffs.post(handleStaffHandler,0);
                break;
            case 2: //讨论组
                RequestChangedGroups.post(handleGroupHandler,0);
                break;
            default:
                handleDeptHandler.sendEmptyMessage(0);
                break;
        }
    }


}
