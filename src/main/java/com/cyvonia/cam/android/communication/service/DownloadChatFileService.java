/*
 * Downloads chat file attachments in a foreground service. Each FileBean passed in the start
 * intent first gets a download URL through GetDownloadUrlTask, and the reply lands on that bean's
 * own HandleUrl handler. The handler then queues a DownFile in the app-wide download controller.
 * Progress, success and failure are reported by broadcasting one shared fileProIntent carrying the
 * bean, its status and the chat message id, and the status is also written to the message record
 * and recent-file databases. count adds up the files of every start request, and isCanStopService
 * lowers it as files finish, stopping the service at zero.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.cyvonia.cam.android.communication.bean.ChatMsgBase;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.task.GetDownloadUrlTask;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.DocumentHttp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import java.io.InterruptedIOException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class DownloadChatFileService extends Service {

    // 通知进度条服务ID
    private static final int    SERVICE_ID_NOTIFACAION = 97005;
    /**
     * Action used for every progress broadcast this service sends: the shared fileProIntent and
     * the error broadcast built in onStartCommand.
     */
    public static final String  FILE_PROGRESS_INTENT_FILTER = "file_progress_intent_filter";
    
    // 发送进页条广播时用到的key
    public static final String EXTRA_MSG = "extra_msg";
    /**
     * In the start intent this key holds an ArrayList of FileBean to download; in broadcasts it
     * holds the single bean being reported.
     */
    public static final String EXTRA_FILE_BEAN = "extra_file_bean";
    // 当前的发文件格状态
    public static final String  EXTRA_FILE_STATUS = "extra_file_status";
    
    // 下载出错时，信息内容
    public static final String EXTRA_ERROR_MSG = "extra_error_msg";
    
    /**
     * One Intent reused by every HandleUrl callback, and its extras persist between sends. Each
     * send therefore overwrites the bean and status, and EXTRA_MSG is removed when no message id
     * is known so that an earlier file's id is not carried into the next broadcast.
     */
    private Intent fileProIntent;
    
    /**
     * Files still outstanding across all start requests; raised in onStartCommand and lowered in
     * isCanStopService.
     */
    private int count = 0;
    
    @Override
    public void onCreate() {
        CAMLog.d("MyDebug", "--- DownloadChatFileService  startForeground");
        // 防止服务在线程执行期间杀掉
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            // From API 26 a foreground notification must name a channel, so the channel is created
            // before startForeground.
            startChannelForeground();
        }else {
            // Older versions accept a blank Notification without a channel.
            startForeground(SERVICE_ID_NOTIFACAION,new Notification());
        }
        // Built once after the service goes foreground and shared by all handlers, so the
        // broadcast_direction extra is present on every progress broadcast.
        fileProIntent = new Intent(FILE_PROGRESS_INTENT_FILTER);
        fileProIntent.putExtra("broadcast_direction", 1);
        super.onCreate();
    }
    
    @Override
    public IBinder onBind(Intent arg0) {
        // Started-only service; returning null means clients cannot bind to it.
        return null;
    }
    
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startChannelForeground() {
        // 普通notification适配
        NotificationChannel channel = new NotificationChannel(CAMApp.getInstance().channelId,
                CAMApp.getInstance().channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not duplicate it, so running this on
        // every onCreate is fine.
        service.createNotificationChannel(channel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CAMApp.getInstance().channelId)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("哒咔运行中")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SERVICE);
        Notification notification = builder.build();
        // Uses the same id as the pre-O branch, so both paths post one notification, which stays
        // until the service stops.
        startForeground(SERVICE_ID_NOTIFACAION, notification);
    }
    
    /* 
     * 对参数intent不做做检查
     * (non-Javadoc)
     * 
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra gives null, and the service then stops without touching count.
        ArrayList<FileBean> needDownLoadList = (ArrayList<FileBean>)intent
                .getSerializableExtra(EXTRA_FILE_BEAN);
        if(needDownLoadList != null){
            // The whole list is counted up front. For example, two start intents with 2 and 3
            // files give count 5, and isCanStopService stops the service only after the fifth file
            // finishes.
            count += needDownLoadList.size();
            for (FileBean bean:needDownLoadList) {
                ChatMsgBase chatMsgBase = null;
                try {
                    //下载接口
                    bean.setOriName(bean.getName());
                    // Each bean gets its own HandleUrl, which keeps that bean and its parsed chat
                    // message for all later callbacks.
                    GetDownloadUrlTask task = new GetDownloadUrlTask(this, new HandleUrl(bean), null,bean);
                    HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
                            .req(RequestURL.Path.DiskGetUrl));
                    JSONObject object = new JSONObject();
                    // The request body is a JSON object with the bean id under fileid, sent as
                    // UTF-8 text.
                    object.put("fileid", bean.getId());
                    httpPost.setEntity(new StringEntity(object.toString(), "utf-8"));
                    // Uses the shared pool from ThreadUtilUnlimited so that the URL lookups for
                    // all beans can run at the same time rather than one after another.
                    task.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),new HttpJson(httpPost));
                } catch (Exception e) {
                    // Any exception while building or starting the request lands here. A broadcast
                    // with extra_hidebaff set is sent before the bean is marked failed.
                    Intent intentQx = new Intent(DownloadChatFileService.FILE_PROGRESS_INTENT_FILTER);
                    intentQx.putExtra("extra_hidebaff", true);
                    sendBroadcast(intentQx);
                    String fileName = "";
                    if (bean != null && bean.getName() != null) {
                        fileName = bean.getName();
                    }
                    if ( bean != null) {
                        // Status 9 is the same value the handler's failure paths set, and it is
                        // written to both databases below.
                        bean.setStatus(9);
                        chatMsgBase = JSONParseHelper.getChatMsgBase(bean.getChatMessage());
                    }
                    
                    if (chatMsgBase != null) {
                        //数据库，文件状态更新，
                        CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                                .updateFileMsgSendFail(chatMsgBase.userId, chatMsgBase.msgId,
                                        chatMsgBase.receiveType, bean.toString());
                    }
                    // 最近联系人文件数据库
                    CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
                            .updateFileStatus(bean.getId(), bean.getStatus());
                    // The toast prefixes the file name, or nothing when the bean has no name.
                    T.showShort(CAMApp.getInstance(), fileName + "请求下载url出错");
                    
                    // Stops the service directly instead of going through count.
                    stopSelf();
                }
            }
        } else {
            stopSelf();
        }
        
        // If the process is killed, the system restarts the service and redelivers this intent, so
        // its files are requested again.
        return START_REDELIVER_INTENT;
    }
    
    @SuppressLint("HandlerLeak") 
    private class HandleUrl extends Handler{
        private FileBean fileBean;
        /**
         * Per-file throttle timestamp; starting at 0 lets the first progress callback broadcast at
         * once.
         */
        private long lastNotifyTime = 0;
        private ChatMsgBase chatMsgBase ;
        
        public HandleUrl(FileBean fileBean) {
            this.fileBean = fileBean;
            if(fileBean != null){
               chatMsgBase = JSONParseHelper.getChatMsgBase(fileBean.getChatMessage());
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch (msg.what){

                case 0:
                    // The bean id doubles as the task key in the download controller, so addTask,
                    // start and both removeTask calls all use it.
                    final String threadId = fileBean.getId();
                    if(msg.obj != null && (msg.obj instanceof Bundle)){
                        Bundle bundle = (Bundle)msg.obj;
                        final String url = bundle.getString("extra_url");
                        ArrayList<Heads> heads = (ArrayList<Heads>) bundle
                                .getSerializable("extra_heads");
                        // The local file name defaults to the bean name. With a non-empty ossid,
                        // getFileNameByOssid derives it from the ossid and that name.
                        String path = fileBean.getName();
                        if(!StringUtil.isEmpty(fileBean.getOssid())){
                            path = CustfFileUtils.getFileNameByOssid(fileBean.getOssid(), path);
                        }
                        
                        // Bean type 2 maps to 7 and any other type to 6, through
                        // getFileFunctionType.
                        DownFile downFile = new DownFile(url, path,
                                getFileFunctionType(fileBean.getType()), heads, new FileListener() {
                                    @Override
                                    public void onSuccess(String name, byte[] bindata) {
                                        // The finished task is dropped from the controller before
                                        // anything is reported.
                                        CAMApp.getInstance().getDownFileRunnableControlInst()
                                                .removeTask(threadId);
                                        
                                        // Status 4 is set on the bean and also sent as
                                        // EXTRA_FILE_STATUS, so the broadcast and both databases
                                        // carry the same value.
                                        fileBean.setStatus(4);
                                        // chatMsgBase may be null for a bean whose chat message
                                        // does not parse; the message id is then left off.
                                        if (chatMsgBase != null) {
                                            fileProIntent.putExtra(EXTRA_MSG, chatMsgBase.msgId);
                                        } else {
                                            fileProIntent.removeExtra(EXTRA_MSG);
                                        }
                                        fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
                                        fileProIntent.putExtra(EXTRA_FILE_STATUS, 4);
                                        CAMApp.getInstance().sendBroadcast(fileProIntent);
                                        // 数据库
                                        if(chatMsgBase != null){
                                            CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                                            .updateFile4DownLoadSuccess(chatMsgBase.userId, chatMsgBase.receiveType, fileBean);
                                        }
                                        
                                        //最近联系人文件数据库
                                        CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
                                        .updateFileStatus(fileBean.getId(), fileBean.getStatus());
                                        
                                        //回传下载流量
                                        DocumentHttp.postForDownFlowCount(DownloadChatFileService.this, new DownFlowHandler(), fileBean.getOssid());
                                        // Counts this file as finished without waiting for the
                                        // flow report sent just above.
                                        isCanStopService();
                                    }

                                    @Override
                                    public void onProgress(long currSize, long totalSize) {
                                        // Limits broadcasts to one per second per file. With
                                        // callbacks 0.2 s, 0.7 s and 1.3 s after the last send,
                                        // only the 1.3 s one is broadcast; every callback is still
                                        // logged below.
                                        if(System.currentTimeMillis() - lastNotifyTime >= 1000){
                                            // Stores the controller key on the bean while it runs;
                                            // onFailure clears it again.
                                            fileBean.setRunnableId(threadId);
                                            fileBean.setStatus(12);
                                            // Percentage truncated to int: 512 of 2048 bytes gives
                                            // 0.25 * 100 = 25.
                                            fileBean.setProgress((int) ((currSize * 1.0)/totalSize * 1.0 * 100));
                                            
                                           if (chatMsgBase != null) {
                                               fileProIntent.putExtra(EXTRA_MSG, chatMsgBase.msgId);
                                           } else {
                                               fileProIntent.removeExtra(EXTRA_MSG);
                                           }
                                           fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
                                           fileProIntent.putExtra(EXTRA_FILE_STATUS, 12);
                                           CAMApp.getInstance().sendBroadcast(fileProIntent);
                                           lastNotifyTime = System.currentTimeMillis();
                                        }
                                        CAMLog.v(TAG,(chatMsgBase != null ? chatMsgBase.msgId : "")+" " + currSize + " " + totalSize);
                                    }
                                    
                                    @Override
                                    public void onFailure(Exception e, String stateMsg) {
                                        CAMApp.getInstance().getDownFileRunnableControlInst()
                                                .removeTask(threadId);
                                        // Clears the runnable id set during progress, since the
                                        // task has just been removed from the controller.
                                        fileBean.setRunnableId("");
                                        fileBean.setStatus(9);
                                        fileProIntent.putExtra(EXTRA_MSG, chatMsgBase.msgId);
                                        fileProIntent.putExtra(EXTRA_FILE_STATUS, 9);
                                        if(e != null){
                                            // An InterruptedIOException, which includes socket
                                            // timeouts, replaces status 9 with 8 in both the bean
                                            // and the broadcast.
                                            if(e instanceof InterruptedIOException){
                                                fileBean.setStatus(8);
                                                fileProIntent.putExtra(EXTRA_FILE_STATUS, 8);
                                            }
                                            CAMLog.e(TAG, e.toString());
                                        }

                                        if(stateMsg != null){
                                            CAMLog.e(TAG,"fail reason"+stateMsg);
                                            // The failure text reaches receivers under
                                            // EXTRA_ERROR_MSG.
                                            fileProIntent.putExtra(EXTRA_ERROR_MSG, stateMsg);
                                        }

                                        fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
                                        CAMApp.getInstance().sendBroadcast(fileProIntent);
                                        //更新数据库
                                        if(chatMsgBase != null){
                                            // On failure the message record is rewritten with the
                                            // bean's current string form, including its new
                                            // status.
                                            CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                                            .updateMsgContent(chatMsgBase.userId, chatMsgBase.msgId, chatMsgBase.receiveType, fileBean.toString());
                                            }                                        
                                        //最近联系人文件数据库
                                        CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
                                            .updateFileStatus(fileBean.getId(), fileBean.getStatus());
                                        isCanStopService();
                                    }
                            });
                        // The task is registered under threadId before start is called with the
                        // same key.
                        downFile.setThreadID(threadId);
                        CAMApp.getInstance().getDownFileRunnableControlInst().addTask(downFile);
                        CAMApp.getInstance().getDownFileRunnableControlInst().start(threadId);
                  }
                    break;
                    
                // URL lookup failed. The bean is broadcast with status 9, and a toast shows the
                // reply text, or a fixed message when that text is missing or empty.
                case 101:
                    fileBean.setStatus(9);
                    fileProIntent.putExtra(EXTRA_MSG, chatMsgBase.msgId);
                    fileProIntent.putExtra(EXTRA_FILE_STATUS, 9);
                    fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
                    CAMApp.getInstance().sendBroadcast(fileProIntent);

                    if(msg.obj != null && (msg.obj instanceof String)){
                        String str = (String) msg.obj;
                        if(!StringUtil.isEmpty(str)){
                            T.showShort(CAMApp.getInstance(), str);
                        }else{
                            T.showShort(CAMApp.getInstance(), "获取下载链接失败");
                        }
                    }else{
                        T.showShort(CAMApp.getInstance(), "获取下载链接失败");
                    }

                    isCanStopService();
                    break;

                // Same failure broadcast as 101, but with no toast.
                case 9702:
                    fileBean.setStatus(9);
                    fileProIntent.putExtra(EXTRA_MSG, chatMsgBase.msgId);
                    fileProIntent.putExtra(EXTRA_FILE_STATUS, 9);
                    fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
                    CAMApp.getInstance().sendBroadcast(fileProIntent);
                    isCanStopService();
                    break;
                    
                default:
                    break;
            }
        }
        
    }
    
    private class DownFlowHandler extends Handler{

        public DownFlowHandler() {
            super(getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
        
    }
    
    private void isCanStopService(){
        // The guard keeps count at zero or above, so an extra call still reaches the stop check
        // without going negative.
        if(count > 0){
            count--;
        }

        if(count == 0){
            // Stopping the service also removes its foreground notification.
            stopSelf();
        }
    }
    
    private static final String TAG = "respone down chatfile";
    
    /**
     * @param type
     * @return
     */
    private int getFileFunctionType(int type){
        // Maps the bean type to the DownFile type argument: 1 gives 6, 2 gives 7, and any other
        // value falls back to 6.
        if(type == 1){
            return 6;//rest类型
        }else if(type == 2){
            return 7;
        }
        return 6;
    }
}
