/*
 * Downloads the files handed over in a start intent. For each FileBean with an id it asks
 * DocumentHttp for a download URL and headers. UrlHandler turns that reply into a DownFile task,
 * which the app's download runnable control runs. Progress and final status go out as broadcasts
 * on one reused intent with direction 1, and end states are written through MissionFileDbHelper.
 * The count field tracks files still outstanding across all start commands; isCanStopService
 * lowers it as files settle and stops the service at zero. onStartCommand must run before any
 * handler or listener, because it sets the helper, the broadcast intent and downType that they
 * use.
 */
package com.cyvonia.cam.android.mission.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.mission.db.MissionFileDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.DocumentHttp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.transfer.utils.Toolkit;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.io.InterruptedIOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务文件下载
 */
public class MissionFileDownloadService extends Service
{
    /**
     * Created afresh in each onStartCommand and reused for every broadcast after it. Each send
     * overwrites the file bean and direction extras of the previous one.
     */
    private Intent downloadProgressIntent;


    /**
     * Tenant-specific helper, looked up again on each start command; the listeners skip their
     * database writes while it is null.
     */
    private MissionFileDbHelper miFileHelper = null;

    /**
     * Adds the list's size to count before posting any request. Example: a first intent with 3
     * files and a second with 2 leave count at 5, and the service stops on the fifth decrement.
     */
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        miFileHelper = CAMApp.getInstance().getMissionFileDbHelper(
                CAMApp.getInstance().getTenant());
        downloadProgressIntent = new Intent("file_progress_intent_filter");
        // Falls back to 16 when the extra is absent. Because downType is a field, each start
        // command replaces it for every download created after that command.
        this.downType = intent.getIntExtra("downType", 16);
        ArrayList<FileBean> fList = (ArrayList<FileBean>) intent.getSerializableExtra(
                "waitDownloadFile");
        if (fList != null) {
            count = count + fList.size();
            for (int i = 0; i < fList.size(); i++)
            {
                FileBean downloadFile = fList.get(i);
                // Only files with a non-empty id get a URL request. Each request gets its own
                // UrlHandler bound to that file, so the reply is matched to it.
                if (!StringUtil.isEmpty(downloadFile.getId())) {
                    DocumentHttp.post(this, new UrlHandler(downloadFile),
                            downloadFile.getId());
                }
            }
        }
        // START_REDELIVER_INTENT asks the system to restart the service with its last intent if
        // the process dies before stopSelf.
        return START_REDELIVER_INTENT;
    }

    private int downType;

    /**
     * 文件下载
     * 
     * @param downloadFile 要下载文件
     * @param downloadUrl 下载URL
     * @param heads 下载headers
     * @param fileName 文件名
     */
    private void fileDownloadStart(final FileBean downloadFile,
            String downloadUrl, ArrayList<Heads> heads, String fileName)
    {
        Toolkit.createDownRecorderFile(MissionFileDownloadService.this);
        // The local name is the file name. When an ossid exists, it is the name CustfFileUtils
        // derives from the ossid and that name.
        String id = downloadFile.getName();
        if (!StringUtil.isEmpty(downloadFile.getOssid())) {
            id = CustfFileUtils.getFileNameByOssid(downloadFile.getOssid(),
                    id);
        }
        DownFile downFile = new DownFile(downloadUrl, id,
                downType, heads, new FileListener()
                {
                    // Last percentage sampled in onProgress; onSuccess reports this value with the
                    // final status.
                    int progress = 0;

                    // Time of the last progress broadcast, used to throttle onProgress; each
                    // broadcast resets it.
                    long startSec = System.currentTimeMillis();

                    @Override
                    public void onSuccess(String url, byte[] result)
                    {
                        // Success sets status 4. It then broadcasts, removes the task from the
                        // control under its runnable id, and stores the status.
                        downloadFile.setStatus(4);
                        downloadFile.setProgress(progress);
                        sendFileDownloadProgressBroad(downloadFile);
                        CAMApp.getInstance()
                                .getDownFileRunnableControlInst()
                                .removeTask(
                                        downloadFile.getRunnableId());
                        StringUtil.isEmpty(downloadFile.getName());
                        if (miFileHelper != null) {
                            miFileHelper.updFileStatus(
                                    downloadFile.getId(),
                                    downloadFile.getStatus());
                            isCanStopService();
                        }
                    }

                    @Override
                    public void onProgress(long downedLen, long sumLen)
                    {
                        // Throttles to at most one broadcast per second: a new percentage is
                        // computed only after more than 1000 ms. Multiplying by 100 before the
                        // long division keeps integer precision. Example: 512000 of 2048000 bytes
                        // gives 512000*100/2048000 = 25, broadcast with status 12.
                        long dif = System.currentTimeMillis() - startSec;
                        if (dif > 1000) {
                            progress = (int) (downedLen * 100 / sumLen);

                            downloadFile.setStatus(12);
                            downloadFile.setProgress(progress);
                            sendFileDownloadProgressBroad(downloadFile);
                            startSec = System.currentTimeMillis();
                        }
                    }

                    @Override
                    public void onFailure(Exception exception, String message)
                    {
                        // A failure starts at status 9. An InterruptedIOException changes it to 8,
                        // which picks the cancel toast text below instead of the failure text.
                        downloadFile.setStatus(9);
                        if (exception != null
                                && exception instanceof InterruptedIOException) {
                            downloadFile.setStatus(8);
                        }
                        if (!StringUtil.isEmpty(downloadFile.getName())) {
                            String msg = "";
                            if (downloadFile.getStatus() == 8) {
                                msg = "文件“" + downloadFile.getName()
                                        + "”取消下载";
                            }
                            else {
                                msg = "文件“" + downloadFile.getName()
                                        + "”下载失败";
                            }
                            // The toast is sent through a main-looper handler, so it appears on
                            // the main thread whatever thread reports the failure.
                            ToastHandler toastHandler = new ToastHandler();
                            Message msgm = new Message();
                            msgm.obj = msg;
                            toastHandler.sendMessage(msgm);
                        }
                        // After the toast, the failure status is broadcast, the task is removed
                        // from the control and the status is persisted. count is lowered last.
                        sendFileDownloadProgressBroad(downloadFile);
                        CAMApp.getInstance()
                                .getDownFileRunnableControlInst()
                                .removeTask(
                                        downloadFile.getRunnableId());
                        if (miFileHelper != null) {
                            miFileHelper.updFileStatus(
                                    downloadFile.getId(),
                                    downloadFile.getStatus());
                        }
                        isCanStopService();
                    }
                });
        // The runnable id serves as the DownFile's thread id and as the key for starting it. The
        // listener uses the same key to remove it.
        downFile.setThreadID(downloadFile.getRunnableId());
        CAMApp.getInstance().getDownFileRunnableControlInst()
                .addTask(downFile);
        CAMApp.getInstance().getDownFileRunnableControlInst()
                .start(downloadFile.getRunnableId());
    }

    /**
     * Files still outstanding across all start commands. isCanStopService only decrements while it
     * is positive, so it does not go below zero.
     */
    private int count = 0;

    /**
     * Decrements, then stops at zero. Example: count 1 becomes 0 and stopSelf is called; a call at
     * 0 leaves it at 0 and calls stopSelf again.
     */
    private void isCanStopService()
    {
        if (count > 0) {
            count--;
        }
        if (count == 0) {
            stopSelf();
        }
    }

    /**
     * Direction 1 marks downloads on the shared progress action; the upload service sends the same
     * action with 0.
     */
    private void sendFileDownloadProgressBroad(FileBean fileBean)
    {
        downloadProgressIntent.putExtra("extra_file_bean", fileBean);
        downloadProgressIntent.putExtra("broadcast_direction", 1);
        sendBroadcast(downloadProgressIntent);
    }

    /**
     * Receives the DocumentHttp reply for one file on the main looper. It either starts that
     * file's download or records the failure.
     */
    private class UrlHandler extends Handler
    {
        private FileBean downloadFile = null;

        public UrlHandler(FileBean downloadFile)
        {

            super(MissionFileDownloadService.this.getMainLooper());
            this.downloadFile = downloadFile;
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // With no reply object, a named file is marked status 9 and broadcast. The service
            // then stops directly through stopSelf, not through count.
            if (msg == null || msg.obj == null) {
                if (downloadFile != null) {
                    if (!StringUtil.isEmpty(downloadFile.getName())) {
                        downloadFile.setStatus(9);
                        sendFileDownloadProgressBroad(downloadFile);
                    }
                }
                MissionFileDownloadService.this.stopSelf();
            }
            else {
                JSONObject object = (JSONObject) msg.obj;
                if (object != null) {

                    // When Helper.check accepts the reply, the url decides the path. A non-empty
                    // url starts the download with parsed headers, or null when the reply has
                    // none. An empty url broadcasts the bean, shows a long failure toast and
                    // lowers count.
                    if (Helper.check(object)) {
                        String url = object.optString("url");
                        JSONArray jArray = object.optJSONArray("heads");
                        // 获取到下载地址
                        if (!StringUtil.isEmpty(url)) {
                            ArrayList<Heads> headses = null;
                            if (jArray != null) {
                                headses = JSONParseHelper.getHeads(jArray);
                            }
                            if (downloadFile != null) {
                                if (!StringUtil.isEmpty(downloadFile.getName())) {
                                    fileDownloadStart(downloadFile,
                                            url, headses,
                                            downloadFile.getName());
                                }
                            }

                        }
                        else {
                            if (downloadFile != null) {
                                sendFileDownloadProgressBroad(downloadFile);
                                if (!StringUtil.isEmpty(downloadFile.getName())) {
                                    T.showLong(
                                            CAMApp.getInstance(), "文件“"
                                                    + downloadFile.getName()
                                                    + "”下载失败");
                                    downloadFile.setStatus(9);
                                }
                            }
                            isCanStopService();
                        }
                    }
                    else {
                        // A rejected request shows the server explanation, if any, plus a failure
                        // toast, and lowers count.
                        String explanation = object.optString("explanation");
                        if (!StringUtil.isEmpty(explanation)) {
                            T.showShort(CAMApp.getInstance(),
                                    explanation);
                        }
                        if (downloadFile != null) {
                            if (!StringUtil.isEmpty(downloadFile.getName())) {
                                T.showShort(CAMApp.getInstance(),
                                        "文件“" + downloadFile.getName()
                                                + "”下载失败");
                                downloadFile.setStatus(9);
                                sendFileDownloadProgressBroad(downloadFile);
                            }
                        }
                        isCanStopService();
                    }
                }

            }

        }
    }

    /**
     * Shows the message's string as a long toast and ignores empty strings; running on the main
     * looper keeps toasts on the main thread.
     */
    private class ToastHandler extends Handler
    {
        public ToastHandler()
        {
            super(MissionFileDownloadService.this.getMainLooper());
        }

        public void handleMessage(Message msg)
        {

            if (msg != null) {
                String sMsg = (String) msg.obj;
                if (!StringUtil.isEmpty(sMsg)) {
                    T.showLong(CAMApp.getInstance(), sMsg);
                }
            }
        }
    }

    /**
     * Started-only service: binding returns null.
     */
    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }
}
