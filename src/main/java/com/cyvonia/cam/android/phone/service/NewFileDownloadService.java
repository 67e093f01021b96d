package com.cyvonia.cam.android.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.meeting.db.MeetFileDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.DocumentHttp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.db.AttachmentFileDbHelper;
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
 * Asks the server for a download URL and headers for each file id, runs the downloads through the
 * app-wide runnable control, and broadcasts progress. It stops once every counted file has
 * reported an outcome.
 */
public class NewFileDownloadService extends Service {

    private AttachmentFileDbHelper dbHelpter = null;

    private int count = 0;
    private int function = -1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        dbHelpter = CAMApp.getInstance().getAttachmentDbHelper(
                CAMApp.getInstance().getTenant());
        meetFileDbHelper = CAMApp.getInstance().getMeetFileDbHelper(
                CAMApp.getInstance().getTenant());
        // Assumes the intent is non-null. START_REDELIVER_INTENT below makes a restart bring back
        // the last intent rather than null.
        ArrayList<FileBean> waitDownloadFile = (ArrayList<FileBean>) intent.
                getSerializableExtra(
                "waitDownloadFile");
        boolean isShare = intent.getBooleanExtra("isShare", false);
        function = intent.getIntExtra("downType", -1);
        // Both branches build the same action string, so meeting downloads (downType 8) and other
        // downloads share one progress broadcast.
        if (function == 8)
            downloadProgressIntent = new Intent("file_progress_intent_filter");
        else
            downloadProgressIntent = new Intent("file_progress_intent_filter");
        String shareId = "";
        int shareType = -1;
        if (isShare) {
            shareId = intent.getStringExtra("shareId");
            shareType = intent.getIntExtra("shareType", -1);
        }
        if (waitDownloadFile != null) {
            // count grows by every file passed in, including those skipped for an empty id.
            // Skipped files never decrement it, so in that case the counter-based stop may not be
            // reached.
            count += waitDownloadFile.size();
            for (int i = 0; i < waitDownloadFile.size(); i++) {
                FileBean nfBean = waitDownloadFile.get(i);
                if (StringUtil.isEmpty(nfBean.getId())) {
                    continue;
                }
                // With isShare set, the share id and type go into the handler. DocumentHttp
                // receives only the file id here.
                if (isShare)
                    DocumentHttp.post(NewFileDownloadService.this, new UrlHandler(nfBean,
                            isShare, shareId, shareType), nfBean.getId());
                else
                    DocumentHttp.post(NewFileDownloadService.this, new UrlHandler(nfBean),
                            nfBean.getId());
            }
        }
        return START_REDELIVER_INTENT;
    }


    private void fileDownloadStart(final FileBean downloadFile, String url,
            ArrayList<Heads> heads,
            final String fileName) {
        // 创建下载记录文件
        Toolkit.createDownRecorderFile(this);
        String fileName1 = fileName;
        // When there is an OSS id, the local file name comes from that id together with the
        // display name.
        if (!StringUtil.isEmpty(downloadFile.getOssid())) {
            fileName1 = CustfFileUtils.getFileNameByOssid(
                    downloadFile.getOssid(), fileName);
        }
        DownFile sample = new DownFile(url, fileName1, function, heads,
                new FileListener() {
                    int progress1 = 0;
                    // Progress is broadcast at most about once per second. Percent is progress *
                    // 100 / total, so 512 of 2048 bytes gives 25. A zero total would throw.
                    private long startTime = System.currentTimeMillis();

                    @Override
                    public void onSuccess(String path, byte[] responsBody) {
                        // 改变进度
                        downloadFile.setStatus(4);
                        downloadFile.setProgress(progress1);
                        sendFileDownloadProgressBroad(downloadFile);
                        CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(
                                downloadFile.getRunnableId());
                        if (!StringUtil.isEmpty(downloadFile.getName())) {
                            String downloacSucc = "文件" + "“" + downloadFile.getName()
                                    + "”" + "下载成功";
                        }
                        if (function == 8) {
                            meetFileDbHelper.replaceFile(downloadFile);
                        } else {
                            if (dbHelpter != null) {
                                dbHelpter.updateFileStatus(
                                        downloadFile.getId(), downloadFile.getStatus());
                            }
                        }
                        isCanStopService();
                    }

                    @Override
                    public void onProgress(long progress, long total) {

                        if (System.currentTimeMillis() - startTime > 1 * 1000) {
                            CAMLog.v("respone", "byteCount" + progress + " totalSize=" + total);
                            progress1 = (int) (progress * 100 / total);
                            // 改变进度刷新进度条
                            downloadFile.setStatus(12);
                            downloadFile.setProgress(progress1);
                            sendFileDownloadProgressBroad(downloadFile);
                            startTime = System.currentTimeMillis();
                        }

                    }

                    @Override
                    public void onFailure(final Exception error, String msg) {
                        // Failure is status 9. An InterruptedIOException marks a user cancel with
                        // status 8. Either way the task is removed and the service may stop.
                        downloadFile.setStatus(9);
                        if (error != null && error instanceof InterruptedIOException) {
                            CAMLog.v("respone", "主动取消");
                            downloadFile.setStatus(8);
                        }
                        if (!StringUtil.isEmpty(downloadFile.getName())) {
                            if (downloadFile.getStatus() == 8) {
                                String downloacFail = "文件" + "“"
                                        + downloadFile.getName()
                                        + "”" + "取消下载";
                            } else {
                                String downloacFail = "文件" + "“"
                                        + downloadFile.getName()
                                        + "”" + "下载失败";
                            }

                        }
                        sendFileDownloadProgressBroad(downloadFile);
                        CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(
                                downloadFile.getRunnableId());
                        if (function == 8)
                            meetFileDbHelper.updateFileStatus(
                                    downloadFile.getId(), downloadFile.getStatus());
                        else {
                            if (dbHelpter != null) {
                                dbHelpter.updateFileStatus(
                                        downloadFile.getId(), downloadFile.getStatus());
                            }
                        }

                        isCanStopService();
                    }
                });
        // The runnable id is used both as the thread id and the task key, so removeTask in the
        // callbacks must use the same id.
        sample.setThreadID(downloadFile.getRunnableId());
        CAMApp.getInstance().getDownFileRunnableControlInst().addTask(sample);
        CAMApp.getInstance().getDownFileRunnableControlInst().start(downloadFile.getRunnableId());
    }

    private class UrlHandler extends Handler {

        private FileBean downloadFile = null;
        private boolean isShare = false;
        private String shareId;
        private int shareType;

        public UrlHandler(FileBean fBean) {
            super(getMainLooper());
            downloadFile = fBean;
        }

        /**
         * The isShare parameter is not stored, so the field stays false.
         */
        public UrlHandler(FileBean fBean, boolean isShare, String shareId, int shareType) {
            super(getMainLooper());
            downloadFile = fBean;
            this.shareId = shareId;
            this.shareType = shareType;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast runs before the null checks, so a null msg throws here. A null obj means
            // the URL request failed: the file is marked 9 and the whole service stops at once,
            // whatever count is.
            JSONObject jsonObject1 = (JSONObject) msg.obj;
            if (msg == null || msg.obj == null) {
                if (downloadFile != null) {
                    if (!StringUtil.isEmpty(downloadFile.getName())) {
                        downloadFile.setStatus(9);
                        sendFileDownloadProgressBroad(downloadFile);
                    }
                    if (function == 8)
                        meetFileDbHelper.replaceFile(downloadFile);
                    else {
                        if (dbHelpter != null) {
                            dbHelpter.replaceFile(downloadFile);
                        }
                    }
                }
                stopSelf();
                return;
            }
            if (jsonObject1 != null) {
                if (Helper.check(jsonObject1)) {
                    String url = jsonObject1.optString("url");
                    JSONArray headsArray = jsonObject1
                            .optJSONArray("heads");
                    // Downloading starts only when both a URL and a file name are present. A named
                    // file with a URL never calls isCanStopService here, because its download
                    // callbacks do that.
                    if (!StringUtil.isEmpty(url)) {
                        ArrayList<Heads> heads = null;
                        if (headsArray != null) {
                            heads = JSONParseHelper.getHeads(headsArray);
                        }
                        if (downloadFile != null && !StringUtil.isEmpty(downloadFile.getName())) {
                            fileDownloadStart(downloadFile, url, heads,
                                    downloadFile.getName());
                        }
                    } else {
                        if (downloadFile != null) {
                            sendFileDownloadProgressBroad(downloadFile);
                            if (!StringUtil.isEmpty(downloadFile.getName())) {
                                String downloacFail = "文件" + "“"
                                        + downloadFile.getName()
                                        + "”" + "下载失败";
                                T.showLong(
                                        CAMApp.getInstance(), downloacFail);
                                downloadFile.setStatus(9);
                            }

                            if (function == 8)
                                meetFileDbHelper.replaceFile(downloadFile);
                            else {
                                if (dbHelpter != null) {
                                    dbHelpter.replaceFile(downloadFile);
                                }
                            }
                        }
                        isCanStopService();
                    }
                } else {
                    // A server-side rejection shows the server's explanation and marks the file
                    // failed. It decrements count, so the service can stop.
                    String explanation = jsonObject1
                            .optString("explanation");
                    if (!StringUtil.isEmpty(explanation))
                        T.showShort(CAMApp.getInstance(),
                                explanation);

                    if (downloadFile != null) {
                        if (!StringUtil.isEmpty(downloadFile.getName())) {
                            String downloacFail = "文件" + "“"
                                    + downloadFile.getName()
                                    + "”" + "下载失败";
                            T.showShort(CAMApp.getInstance(), downloacFail);
                            downloadFile.setStatus(9);
                            sendFileDownloadProgressBroad(downloadFile);
                        }
                        if (function == 8)
                            meetFileDbHelper.replaceFile(downloadFile);
                        else {
                            if (dbHelpter != null) {
                                dbHelpter.replaceFile(downloadFile);
                            }
                        }
                    }
                    isCanStopService();
                }
            }
        }
    }

    /**
     * Called once per finished file. count is floored at 0 and the service stops when it reaches
     * 0.
     */
    private void isCanStopService() {
        if (count > 0) {
            count--;
        }
        if (count == 0) {
            this.stopSelf();
        }
    }

    private class DownFlowHandler extends Handler {

        public DownFlowHandler() {
            super(getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    private class ToastHandler extends Handler {

        public ToastHandler() {
            super(getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                String mess = (String) msg.obj;
                if (!StringUtil.isEmpty(mess)) {
                    T.showLong(CAMApp.getInstance(), mess);
                }

            }
        }
    }

    private Intent downloadProgressIntent;
    private MeetFileDbHelper meetFileDbHelper;

    /**
     * 文件下载监听进度 通知Activity 更新数据操作并刷新UI
     * 
     * @param bo
     *            变更监听文件
     */
    private void sendFileDownloadProgressBroad(FileBean bo) {
        // The same Intent object is reused for every broadcast, so the extras are overwritten each
        // time. A direction of 1 marks download progress.
        downloadProgressIntent.putExtra("extra_file_bean", bo);
        downloadProgressIntent.putExtra("extra_file_bean", bo);
        downloadProgressIntent.putExtra("broadcast_direction", 1);
        sendBroadcast(downloadProgressIntent);
    }
}
