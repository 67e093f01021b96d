/*
 * Runs in the background to download form files passed in a start intent, and reports each file's
 * status and progress by broadcast. onStartCommand adds the files to a running count. It then
 * either downloads a file straight from its URL, or first asks DocumentHttp for a URL, which
 * UrlHandler receives on the main thread and turns into a download. fileDownloadStart hands a
 * DownFile task to the app's download controller, whose listener updates the FileBean and
 * broadcasts it. Finished, failed and rejected files call isCanStopService, which counts down and
 * stops the service when the count reaches zero.
 */
package com.cyvonia.cam.android.customform.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.DocumentHttp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomformFileDownloadService extends Service {
    /**
     * Number of files still outstanding across all start commands; onStartCommand raises it and
     * only isCanStopService lowers it.
     */
    private int count = 0;
    /**
     * A single intent object, rebuilt on each start command and reused for every broadcast, so its
     * extras are overwritten each time.
     */
    private Intent downloadProgressIntent;
    /**
     * Download type from the latest start intent, passed to each DownFile; -1 when the extra is
     * absent.
     */
    private int function=-1;
    /**
     * Item id from the latest start intent, read when each broadcast is sent rather than when the
     * download began.
     */
    private String itemId;
    
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        downloadProgressIntent = new Intent("file_progress_intent_filter");
        // Files arrive as a serializable list; a missing list starts nothing but still returns the
        // redelivery flag.
        @SuppressWarnings("unchecked")
        ArrayList<FileBean> waitDownloadFileList = (ArrayList<FileBean>) intent
                .getSerializableExtra("waitDownloadFile");
        function = intent.getIntExtra("downType", -1);
        itemId = intent.getStringExtra("itemid");
        if (waitDownloadFileList != null) {
            // The whole batch is counted before any download starts: with 3 files the count rises
            // by 3, and the service stops after the third of them finishes or fails.
            count += waitDownloadFileList.size();
            for (int i = 0; i < waitDownloadFileList.size(); i++) {
                FileBean downloadFile = waitDownloadFileList.get(i);
                // A file with a URL downloads at once with no extra headers; one with only an id
                // needs its URL fetched first; a file with neither is passed over here.
                if(!StringUtil.isEmpty(downloadFile.getUrl())){
                    fileDownloadStart(downloadFile, downloadFile.getUrl(), new ArrayList<Heads>(), downloadFile.getName());
                }else if(!StringUtil.isEmpty(downloadFile.getId())){
                    DocumentHttp.post(CustomformFileDownloadService.this,
                            new UrlHandler(downloadFile), downloadFile.getId());
                }
            }

        }
        // If the process is killed, the system restarts the service and delivers this intent
        // again.
        return Service.START_REDELIVER_INTENT;
    }
    
    /**
     * Receives the URL lookup result for one file; it is built on the main looper, so
     * handleMessage runs on the main thread.
     */
    private class UrlHandler extends Handler{
        
        private FileBean downloadFile = null;
        
        public UrlHandler(FileBean downloadFile){
            super(getMainLooper());
            this.downloadFile =downloadFile;
        }
        
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            // When there is no result object, the file gets status 9 and is broadcast, and the
            // whole service stops at once instead of counting down.
            if (msg == null || msg.obj == null) {
                if (downloadFile != null
                        && !StringUtil.isEmpty(downloadFile.getName())) {
                    downloadFile.setStatus(9);
                    sendFileDownloadProgressBroad(downloadFile);
                }
                stopSelf();
                return;
            }
            if(jsonObject==null){
                return;
            }
            // On a passing check the response supplies the url and an optional heads array; heads
            // stays null when the array is absent.
            if (Helper.check(jsonObject)) {
                String url = jsonObject.optString("url");
                JSONArray jsonArray = jsonObject.optJSONArray("heads");
                if (!StringUtil.isEmpty(url)) {
                    ArrayList<Heads> heads = null;
                    if (jsonArray != null) {
                        heads = JSONParseHelper.getHeads(jsonArray);
                    }
                    // The download only starts when the file has a name, which becomes the saved
                    // file name unless an ossid overrides it.
                    if (downloadFile != null
                            && !StringUtil.isEmpty(downloadFile.getName())) {
                        fileDownloadStart(downloadFile, url, heads, downloadFile.getName());
                    }
                }else {
                    // An empty url counts as a failed file: it is broadcast, a long toast names
                    // it, status 9 is set and the count goes down.
                    if (downloadFile != null){
                        sendFileDownloadProgressBroad(downloadFile);
                        if (!StringUtil.isEmpty(downloadFile.getName())) {
                            T
                                    .showLong(CAMApp.getInstance(),
                                            "文件“" + downloadFile.getName()
                                                    + "”下载失败");
                            downloadFile.setStatus(9);
                        }
                    }
                    isCanStopService();
                }
            } else {
                // A failed check counts this file as finished, so it no longer keeps the service
                // running.
                String explanation = jsonObject
                        .optString("explanation");
                if (!StringUtil.isEmpty(explanation)) {
                    T.showShort(CAMApp.getInstance(), explanation);
                }
                if (downloadFile != null
                        && !StringUtil.isEmpty(downloadFile.getName())) {
                    T
                            .showShort(CAMApp.getInstance(), "文件“"
                                    + downloadFile.getName() + "”下载失败");
                    downloadFile.setStatus(9);
                    sendFileDownloadProgressBroad(downloadFile);
                }
                isCanStopService();
            }
        
        }
    }

    /**
     * A non-empty ossid replaces fileName with one derived from it by CustfFileUtils. The task is
     * registered under the file's runnable id and started through the app-wide controller, which
     * is also where onSuccess and onFailure remove it.
     */
    private void fileDownloadStart(final FileBean downloadFile, String url,
            ArrayList<Heads> heads, String fileName) {
        if (!StringUtil.isEmpty(downloadFile.getOssid())) {
            fileName = CustfFileUtils.getFileNameByOssid(
                    downloadFile.getOssid(), fileName);
        }
        DownFile downFile = new DownFile(url, fileName, function, heads,
                new FileListener() {
                    // Per-download state: startSec is the time of the last progress broadcast, and
                    // progress is the last percentage sent.
                    long startSec = System.currentTimeMillis();
                    int progress = 0;

                    @Override
                    public void onSuccess(String url, byte[] body) {
                        // Status 4 with progress 100 marks completion, and the file then counts as
                        // done.
                        CAMApp.getInstance().getDownFileRunnableControlInst()
                                .removeTask(downloadFile.getRunnableId());
                        downloadFile.setStatus(4);
                        downloadFile.setProgress(100);
                        sendFileDownloadProgressBroad(downloadFile);
                        isCanStopService();
                    }

                    @Override
                    public void onProgress(long byteCount, long totalSize) {
                        // Throttles progress broadcasts to at most one per second. For example,
                        // 512000 of 2048000 bytes gives 512000 * 100 / 2048000 = 25, and
                        // multiplying before dividing keeps the integer percentage from truncating
                        // to zero.
                        if ((System.currentTimeMillis() - startSec) > 1000) {
                            CAMLog.v("respone", "byteCount"
                                    + byteCount + " totalSize=" + totalSize);
                            progress = (int) (byteCount * 100 / totalSize);
                            downloadFile.setStatus(12);
                            downloadFile.setProgress(progress);
                            sendFileDownloadProgressBroad(downloadFile);
                            startSec = System.currentTimeMillis();
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String arg1) {// 失败回调
                        // Any failure sets status 9. An InterruptedIOException is taken as a user
                        // cancel, so the status becomes 8 and the partial file at the bean's path
                        // is deleted. In both cases the task is removed and the count goes down.
                        downloadFile.setStatus(9);
                        if (e != null) {
                            if (e instanceof InterruptedIOException) {
                                CAMLog.v("respone", "主动取消");
                                downloadFile.setStatus(8);
                                delFile(downloadFile);
                            }
                        }
                        sendFileDownloadProgressBroad(downloadFile);
                        CAMApp.getInstance().getDownFileRunnableControlInst()
                                .removeTask(downloadFile.getRunnableId());
                        isCanStopService();
                    }
                });
        downFile.setThreadID(downloadFile.getRunnableId());
        CAMApp.getInstance().getDownFileRunnableControlInst().addTask(downFile);
        CAMApp.getInstance().getDownFileRunnableControlInst().start(downloadFile.getRunnableId());
    }

    private void delFile(FileBean downloadFile) {
        // Does nothing when the bean has no path or the file is already gone.
        if (!StringUtil.isEmpty(downloadFile.getPath())) {
            File file = new File(downloadFile.getPath());
            if (file.exists())
                file.delete();
        }
    }

    private void isCanStopService() {
        // Keeps count from dropping below zero, so a call made when it is already zero just calls
        // stopSelf again.
        if (count > 0)
            count--;
        if (count == 0) {
            stopSelf();
        }
    }

     private void sendFileDownloadProgressBroad(FileBean file) {
         // broadcast_direction 1 goes with every update; itemid is only added when the service was
         // started with a non-empty one.
         downloadProgressIntent.putExtra("extra_file_bean", file);
         downloadProgressIntent.putExtra("broadcast_direction", 1);
         if (!StringUtil.isEmpty(itemId)) {
             downloadProgressIntent.putExtra("itemid", itemId);
         }
         sendBroadcast(downloadProgressIntent);
     }

}
