/*
 * Downloads a collected face's image file from the server. Each start command whose CollectFace
 * has a file id asks FaceHttp for a download URL. UrlHandler turns the JSON answer into a URL and
 * a heads list, and fileDownloadStart queues a DownFile task, keyed by the face id, in the app's
 * download runnable control. Progress, success and failure are reported by broadcasting the face
 * on the shared proIntent with direction 2. The count field links the steps: onStartCommand adds
 * one per request, finishes and failures call isCanStopService, and the service stops when count
 * returns to zero.
 */
package com.cyvonia.cam.android.phone.face.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.face.http.FaceHttp;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.transfer.utils.Toolkit;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.io.InterruptedIOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description：从服务端加载人脸的服务
 */
public class FaceDownloadService extends Service {

    /**
     * Count of faces still pending in this service. Every stop path runs through isCanStopService,
     * which decrements it. onStartCommand increments it for each request sent, so the service stops
     * only once every pending download has finished or failed.
     */
    private int count = 0;// 待加载人脸数量
    /**
     * Recreated on every start command and shared by all faces in flight, so each broadcast
     * overwrites its object extra with the face being reported.
     */
    private Intent proIntent;// 进度更新的意图

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        proIntent = new Intent("serviceIntent");

        CollectFace collectFace =(CollectFace)intent.getSerializableExtra("object");
        // Requests without a face or with an empty file id are ignored and not counted.
        if (collectFace != null && !StringUtil.isEmpty(collectFace.getFileId())) {
            count++;
            FaceHttp.postUrl(
                    this,
                    new UrlHandler(collectFace),
                    collectFace.getFileId()
            );
        }

        // START_REDELIVER_INTENT makes the system restart the service and deliver this intent
        // again if the process is killed before the service stops itself.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * @description:文件下载开始
     */
    private void fileDownloadStart(final CollectFace face, String url,
            ArrayList<Heads> headList, String fileSavePath) {

        CAMLog.i("mface", "----fileDownloadStart---");
        // The face id doubles as the runnable id, which becomes the DownFile thread id and the key
        // used to remove the task on success.
        face.setRunnableId(face.getFaceId());
        Toolkit.createDownRecorderFile(this);
        DownFile downFile = new DownFile(url, fileSavePath,
                14, headList, new FileListener() {
            // p and startSec belong to this listener instance, so each download throttles its own
            // progress broadcasts.
            int p = 0;
            long startSec = System.currentTimeMillis();
            @Override
            public void onSuccess(String url, byte[] message) {
                // File status 10 is set before broadcasting so receivers see the finished state;
                // the task is then removed and the face counted off.
                face.setFileStatus(10);
                sendFileDownloadProgressBroad(face);

                ((CAMApp) CAMApp
                        .getInstance()).getDownFileRunnableControlInst()
                        .removeTask(face.getRunnableId());
                isCanStopService();

                CAMLog.i("mface", "----success---");
            }


            @Override
            public void onProgress(long progress, long maxProgress) {
                long ds = (System.currentTimeMillis() - startSec);
                // Broadcasts at most about once per 100 ms since the last broadcast: a callback
                // 120 ms after the last one with progress 300 of 1200 sends p = 300*100/1200 = 25
                // and resets startSec, while one after 50 ms is dropped.
                if (ds > 100) {
                    p = (int)(progress * 100 / maxProgress);     
                    face.setFileStatus(8);
                    face.setProgress(p);
                    sendFileDownloadProgressBroad(face);
                    startSec = System.currentTimeMillis();
                    CAMLog.i("mface", "progress=" + p);
                }
                
            }

            @Override
            public void onFailure(Exception ossException, String fail) {
                CAMLog.i("mface", "ossException="+ossException.toString());
                if (!TextUtils.isEmpty(fail)){
                    CAMLog.i("mface", "fail="+fail.toString());
                }
                // Status 11 marks the failure; an InterruptedIOException additionally sets file
                // status 9, separating an interrupted transfer from other errors.
                face.setStatus(11);
                
                if (ossException != null && ossException instanceof InterruptedIOException) {
                    face.setFileStatus(9);
                } 

                // The toast goes through ToastHandler, which is bound to the main looper, so it is
                // shown on the main thread whichever thread runs this callback.
                ToastHandler toastHandle=new ToastHandler();
                Message msg = new Message();
                msg.obj="\u52a0\u8f7d\u4eba\u8138\u5931\u8d25";
                toastHandle.sendMessage(msg);
                
                sendFileDownloadProgressBroad(face);
                isCanStopService();
            }
        });

        // start is called with the same runnable id set here, after addTask has registered the
        // task.
        downFile.setThreadID(face.getRunnableId());
        
        ((CAMApp) CAMApp.getInstance()).getDownFileRunnableControlInst()
                .addTask(downFile);
        ((CAMApp) CAMApp.getInstance()).getDownFileRunnableControlInst()
                .start(face.getRunnableId());
    }

    /**
     * Floors count at zero and stops only when no counted request remains: two requests give count
     * 2, the first finish leaves 1, and the second reaches 0 and calls stopSelf.
     */
    private void isCanStopService(){
        if (count > 0) {
            count--;
        }
        if (count == 0) {
            stopSelf();
        }
    }
    

    /**
     * @description：发送下载进度广播
     */
    private void sendFileDownloadProgressBroad(CollectFace face) {
        proIntent.putExtra("object", face);
        // Direction 2 tags the broadcast as a download report; the upload service sends 1 on the
        // same action.
        proIntent.putExtra("broadcastDirection", 2);
        sendBroadcast(proIntent);
    }

    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }

    private class DownFlowHandler extends Handler {

        public DownFlowHandler() {
            super(FaceDownloadService.this.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
           
        }
    }

    private class UrlHandler extends Handler {
        private CollectFace face = null;

        public UrlHandler(CollectFace face) {
            // Given the main looper, so handleMessage runs on the main thread.
            super(FaceDownloadService.this.getMainLooper());
            this.face = face;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A missing message or response stops the service directly, without changing count or
            // broadcasting the face.
            if (msg == null || msg.obj == null) {
                FaceDownloadService.this.stopSelf();
            } else {
                JSONObject obj = (JSONObject) msg.obj;
                if (obj != null) {
                    CAMLog.i("mface", "url result=" + obj.toString());
                    // Helper.check decides whether the response counts as accepted; only then are
                    // url and heads read.
                    if (Helper.check(obj)) {
                        String url = obj.optString("url");
                        JSONArray array = obj.optJSONArray("heads");
                        if (!StringUtil.isEmpty(url)) {
                            ArrayList<Heads> headList = null;
                            if (array != null) {
                                // heads is optional; without it headList stays null and DownFile
                                // receives null.
                                headList = JSONParseHelper.getHeads(array);
                            }

                            // The face's file name serves as the save path passed to DownFile, and
                            // the download starts only when it is non-empty.
                            if (face != null && !StringUtil.isEmpty(face.getFileName())) {
                                fileDownloadStart(face, url, headList,face.getFileName());
                            }
                        } else {
                            // URL为空
                            face.setStatus(11);
                            sendFileDownloadProgressBroad(face);
                            T.showLong(CAMApp.getInstance(), "\u52a0\u8f7d\u7167\u7247\u5931\u8d25");
                            isCanStopService();
                        }
                    } else {
                        // A rejected response sets file status 11, whereas an empty URL above sets
                        // status 11. The server's explanation is shown when present, otherwise a
                        // fixed message.
                        face.setFileStatus(11);
                        sendFileDownloadProgressBroad(face);
                        String explanation = obj.optString("explanation");
                        if (!StringUtil.isEmpty(explanation)) {
                            T.showShort(CAMApp.getInstance(),
                                    explanation);
                        } else {
                            T.showLong(CAMApp.getInstance(), "\u52a0\u8f7d\u7167\u7247\u5931\u8d25");
                        }

                        isCanStopService();
                    }
                }
            }
        }
    }

    private class ToastHandler extends Handler {
        public ToastHandler() {
            super(FaceDownloadService.this.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Only non-empty string payloads are shown.
            if(msg!=null){
                String content=(String)msg.obj;
                if(!StringUtil.isEmpty(content)){
                    T.showLong(CAMApp.getInstance(),content);
                }
            }
        }
    }
}
