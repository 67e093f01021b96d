/*
 * Downloads login background images in a foreground service. Once every image has succeeded, it
 * applies the changed and deleted lists through UpdateLoginPicDbTask and saves the new version.
 * Entries with a URL are fetched directly by DownFile through the app download controller. Entries
 * without a URL go through DownloadLoginPicTask, whose result comes back to
 * DownLoadLoginPicFinishHandler. Both routes share needDownLoadSize and failDownloadSize: each
 * finished entry lowers the first, each failure raises the second, and when the first reaches zero
 * the service stops.
 */
package com.cyvonia.cam.android.communication.service;

import android.annotation.SuppressLint;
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

import com.cyvonia.cam.android.communication.bean.SplashImgBean;
import com.cyvonia.cam.android.communication.task.DownloadLoginPicTask;
import com.cyvonia.cam.android.communication.task.UpdateLoginPicDbTask;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 说明：需要下载登录背景图列表
 */
public class DownloadLoginPicService extends Service {
    // 通知进度条服务ID
    private static final int SERVICE_ID_NOTIFACAION = 97004;
    // 需要新下载的闪屏数据
    public static final String EXTRA_DOWNLOAD_PICS = "extra_download_pics";
    // 版本更新后，数据有更新的闪屏数据
    public static final String EXTRA_CHANGED_PICS = "extra_changed_pics";
    // 版本更新后，需要删除的闪屏数据
    public static final String EXTRA_DEL_PICS = "extra_del_pics";
    // 版本号
    public static final String EXTRA_DOWNLOAD_VERSION = "extra_download_verison";
    // 需要下载的闪屏数量
    private int needDownLoadSize = 0;
    
    // 失败的下载的闪屏数量
    private int failDownloadSize = 0;

    // 更新的闪屏数据
    private ArrayList<SplashImgBean> changedList;
    
    // 删除的闪屏数据
    private ArrayList<String> delList;
    
    // 版本号
    private long version = 0;
    
    @Override
    public void onCreate() {

        CAMLog.d("MyDebug", "--- DownloadLoginPicService  startForeground");
        // 防止服务在线程执行期间杀掉
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            // Same channel setup as the chat download service, but with this service's own
            // notification id.
            startChannelForeground();
        }else {
            startForeground(SERVICE_ID_NOTIFACAION,new Notification());
        }
        
        super.onCreate();
    }
    
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startChannelForeground() {
        // 普通notification适配
        NotificationChannel channel = new NotificationChannel(CAMApp.getInstance().channelId,
                CAMApp.getInstance().channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(channel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CAMApp.getInstance().channelId)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("哒咔运行中")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SERVICE);
        Notification notification = builder.build();
        startForeground(SERVICE_ID_NOTIFACAION, notification);
    }
    
    /* 
     * 传入的参数不能为空
     * (non-Javadoc)
     * 
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reset on each start; needDownLoadSize is replaced below rather than added to, so a new
        // intent restarts both counts.
        failDownloadSize = 0;
        ArrayList<SplashImgBean> downLoadList = (ArrayList<SplashImgBean>)intent
                .getSerializableExtra(EXTRA_DOWNLOAD_PICS);
        // Kept in fields because the commit happens later, in whichever callback finishes last.
        changedList = (ArrayList<SplashImgBean>)intent
                .getSerializableExtra(EXTRA_CHANGED_PICS);
        delList = (ArrayList<String>)intent
                .getSerializableExtra(EXTRA_DEL_PICS);
        
        // Defaults to 0 when the extra is missing; saved as the login picture version only after a
        // run with no failures.
        version = intent.getLongExtra(EXTRA_DOWNLOAD_VERSION, 0);
        
        if(downLoadList != null){
            // Starts at the list size and drops by one for each skipped entry. For example, a list
            // of 3 with one null entry waits for 2 completions.
            needDownLoadSize = downLoadList.size();
            for (int i = 0;i < downLoadList.size();i++) {
                // Null and nameless entries are skipped because the name serves as both the file
                // name and the task key.
                if(downLoadList.get(i) == null || StringUtil.isEmpty(downLoadList.get(i).getName()) ){
                    needDownLoadSize--;
                    continue;
                } 
                if(!StringUtil.isEmpty(downLoadList.get(i).getUrl())){
                    final String threadId = downLoadList.get(i).getName();
                    ArrayList<Heads> heads = null;
                    // Heads arrive as a JSON array string. If parsing fails, heads stays null and
                    // the download goes ahead without them.
                    if(!StringUtil.isEmpty(downLoadList.get(i).getHeads())){
                        try {
                            heads = JSONParseHelper
                                    .getHeads(new JSONArray(downLoadList.get(i).getHeads()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    DownFile downFile = new DownFile(downLoadList.get(i).getUrl(), 
                            downLoadList.get(i).getName(),
                            1000,heads,
                            new FileListener() {

                        @Override
                        public void onProgress(long currSize, long totalSize) {
                        }

                        @Override
                        public void onSuccess(String name, byte[] bindata) {
                            CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(threadId);
                            needDownLoadSize--; 
                            // The last completion commits only when no entry has failed; the
                            // service stops either way.
                            if(needDownLoadSize == 0){
                                if(failDownloadSize == 0){
                                    new UpdateLoginPicDbTask(null,changedList,delList).execute(0);
                                    CAMApp.getInstance().setLoginPicVersion(version);
                                }
                                stopSelf();
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String stateMsg) {
                            CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(threadId);
                            if(e != null){
                                CAMLog.e(TAG, e.toString());
                            }
                            if(stateMsg != null){
                                CAMLog.e(TAG, stateMsg);
                            }
                            // failDownloadSize is raised before the check, so a run that ends on
                            // this callback only stops and never commits the update.
                            needDownLoadSize--;
                            failDownloadSize++;
                            if(needDownLoadSize == 0){
                                if(failDownloadSize == 0){
                                    new UpdateLoginPicDbTask(null,changedList,delList).execute(0);
                                    CAMApp.getInstance().setLoginPicVersion(version);
                                }
                                stopSelf();
                            }
                        }
                    });
                    downFile.setThreadID(threadId);
                    CAMApp.getInstance().getDownFileRunnableControlInst().addTask(downFile);
                    // Started under the entry name, the same key passed to setThreadID and removed
                    // in both callbacks.
                    CAMApp.getInstance().getDownFileRunnableControlInst().start(downLoadList.get(i).getName());
                    
               }else{
                // Without a URL, the picture is requested through a URL that reqLoginPicGet builds
                // from the name, and the result goes to DownLoadLoginPicFinishHandler.
                HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                        .reqLoginPicGet(downLoadList.get(i).getName()));

                HttpJson httpJson = new HttpJson(httpPost);
                new DownloadLoginPicTask(this, new DownLoadLoginPicFinishHandler(),
                        null, CAMApp.getInstance(),downLoadList.get(i).getName())
                        .execute(httpJson);
               }
               
            }  
            
            // Zero here means nothing is left to wait for, as with an empty list or all entries
            // skipped, so the update is committed and the service stops at once.
            if(needDownLoadSize == 0){
                new UpdateLoginPicDbTask(null,changedList,delList).execute(0);
                CAMApp.getInstance().setLoginPicVersion(version);
                stopSelf();
            }
        }
        // If the process is killed, the system restarts the service and redelivers this intent.
        return START_REDELIVER_INTENT;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 更新数据库，完成后stopself
     *
     */
    @SuppressLint("HandlerLeak") 
    private class DownLoadLoginPicFinishHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            // Each message counts as one finished entry: what 0 is success and any other value is
            // a failure.
            needDownLoadSize--;  
            switch(msg.what){
                case 0:

                    break;

                default:
                    failDownloadSize++;
                    break;
            }
            
            if(needDownLoadSize == 0){
                if(failDownloadSize == 0){
                    // Like the DownFile callbacks, this commits only when the last entry finishes
                    // with no failures.
                    new UpdateLoginPicDbTask(new Handler(),changedList,delList).execute(0);
                    CAMApp.getInstance().setLoginPicVersion(version);
                }
                stopSelf();
            }
            super.handleMessage(msg);
        }
    }

    private static final String TAG = "respone down splash";
}
