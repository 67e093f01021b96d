/*
 * Uploads proof pictures for leave records as a started service, and broadcasts start, end and
 * per-record progress. onStartCommand registers a key for each record of each picture in map, then
 * hashes each file after 500 ms. GetMD5Handler asks for an upload URL. GetUrlHandler either
 * uploads the file through the app's file runnable control or reuses an ossid it gets back, and
 * its inner handler then sends one notify request per record. NotifyServerHandler and
 * sendPicStatusUpdate write 100 or 101 into the app's progress map and drop keys through
 * removeNoFinishMap. Once map is empty, removeNoFinishMap clears the upload tenant, broadcasts the
 * end status and stops the service.
 */
package com.cyvonia.cam.android.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.FileUpNotifyServerTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.exception.ConfigException;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.MD5Util;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.FailUploadConfig;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewUpLoadLeaveProPicService extends Service {

    /**
     * Broadcast actions: the first carries RUN_STATUS and TENANT extras; the second carries no
     * extras, so receivers read progress from the app's upload leave progress map.
     */
    public static final String UPLOAD_LEAVE_STARTEND_INTENT_FILTER = "upload_leave_startend_intent_filter";
    public static final String UPDATE_LEAVE_PROGRESS_INTENT_FILTER = "update_leave_progress_intent_filter";
    public static final String RUN_STATUS = "run_status";
    public static final String TENANT = "tenant";
    public final static String FILES = "files";

    /**
     * Values sent in RUN_STATUS; getPicRunningStatus turns progress codes 100 and 101 into
     * STATUS_SUCCESS and STATUS_FAIL.
     */
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAIL = 1;

    public static final String IS_RUNNING = "is_running";

    private CAMApp camApp = null;
    private ArrayList<PicInfo> picInfos = null;

    // -- 保持上传请假照片的 Map ，用于监听是否上传完成
    private HashMap<String, String> map = null;
    private RequestURL urlObj = null;
    private int currentProress = 0;

    /**
     * One intent object is reused for every progress broadcast.
     */
    private Intent updateProgressIntent;


    // 用户自己的id
    private String selfId = "";

    /**
     * Reused for every start or end broadcast; sendUploadStartEndBroad overwrites its extras each
     * time.
     */
    private Intent uploadStartEndIntent;
    private String tenant = "";

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        camApp = (CAMApp) getApplication();
        picInfos = (ArrayList<PicInfo>) intent.getSerializableExtra(FILES);
        tenant = intent.getStringExtra("tenantid");
        selfId = intent.getStringExtra("staffid");
        // Marks the tenant as uploading under kind 3 while the service runs; it is reset to an
        // empty string when the service finishes.
        camApp.setUploadServiceTenant(tenant, 3);
        urlObj = camApp.getRequestUrl();
        try {
            // Falls back to the configured URL; if that throws ConfigException, urlObj stays null
            // and every picture is skipped below.
            if (urlObj == null)
                urlObj = camApp.getRequestUrlInConfig();
        } catch (ConfigException e2) {
            e2.printStackTrace();
        }
        updateProgressIntent = new Intent(UPDATE_LEAVE_PROGRESS_INTENT_FILTER);
        uploadStartEndIntent = new Intent(UPLOAD_LEAVE_STARTEND_INTENT_FILTER);
        // map is kept across start commands, so keys left by an earlier start still have to finish
        // before the service stops.
        if (map == null)
            map = new HashMap<String, String>();
        // The running broadcast goes out before any picture is queued.
        sendUploadStartEndBroad(tenant, STATUS_RUNNING);
        // Pictures whose PictureUpload "_leave__" key is already in the app's task map are
        // skipped. A null urlObj skips every picture, which leaves the map empty, and the service
        // then ends at once.
        for (int i = 0; i < picInfos.size(); i++) {
            if (!camApp.getAsyncTaskMap().containsKey(
                    RequestURL.Path.PictureUpload.name() + "_leave__"
                            + picInfos.get(i).getPicName())
                    && urlObj != null) {
                // The picture is taken as picInfos.get(i), so it is always the one checked above.
                final PicInfo nextTransFile = picInfos.get(i);
                if (nextTransFile == null) {
                    continue;
                }
                // Keys are registered at once, before the delayed upload, so the emptiness check
                // after the loop sees this picture as pending.
                setMap(nextTransFile.recordIds, nextTransFile.getPicName());
                this.setProgressMap(nextTransFile.recordIds,
                        nextTransFile.getPicName(), 0);
                // Receivers see progress 0 for this picture's records right away.
                sendBroadcast(updateProgressIntent);
                Handler handler = new Handler();
                // A failure record is saved before the upload starts. It is removed only after
                // every record's notify request succeeds, so an upload that stops part way leaves
                // the record behind.
                FailUploadConfig.leaveFailUpInfoSave(this, tenant, getListMD5(nextTransFile.recordIds), nextTransFile.getPicName(), nextTransFile.recordIds, 3);
                // The Handler is bound to the thread running onStartCommand, and the upload starts
                // 500 ms later on that thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String picPath = getPicFilePath(nextTransFile.getPicName());
                        uploadPicCloud(picPath, nextTransFile.recordIds);
                        CAMLog.v(TAG, nextTransFile.getPicName());
                    }
                }, 500);
            }
        }
        // Reached only when no picture was queued, either because all were already in the app's
        // task map or because urlObj is null.
        if (map.isEmpty()) {
            camApp.setUploadServiceTenant("", 3);
            sendUploadStartEndBroad(tenant, urlObj == null ? STATUS_FAIL : STATUS_SUCCESS);
            stopSelf();
        }
        // START_REDELIVER_INTENT makes the system deliver the same intent again if the process is
        // killed before the service stops.
        return START_REDELIVER_INTENT;
    }

    /**
     * Builds a JSON array of the record ids and hashes its text. For example, ids r1 and r2 give
     * the MD5 of ["r1","r2"], so the same list in the same order always gives the same key for
     * saving and removing the failure record.
     */
    private String getListMD5(ArrayList<String> recordIds) {
        JSONArray jsonar = new JSONArray();
        for (int i = 0; i < recordIds.size(); i++) {
            jsonar.put(recordIds.get(i));
        }
        return MD5Util.MD5(jsonar.toString());
    }

    // -- 将图片与其相关记录记录到Map中
    private void setMap(ArrayList<String> recordId, String picname) {
        // Each key joins the record id and the picture name. For example, records r1 and r2 with
        // p.jpg give the keys r1p.jpg and r2p.jpg, and removeNoFinishMap rebuilds the same
        // strings.
        for (int i = 0; i < recordId.size(); i++) {
            String key = recordId.get(i) + picname;
            map.put(key, String.valueOf(i));
        }
    }

    // 更新请假上传进度
    private void setProgressMap(ArrayList<String> recordId, String picname,
            int progress) {
        // All records that share the picture get the same progress value.
        for (int i = 0; i < recordId.size(); i++) {
            camApp.updateUploadLeaveProgressMap(recordId.get(i), picname,
                    progress);
        }
    }

    /**
     * 广播一条开始或结束的信息出去
     * 
     * @param tenant
     * @param status
     */
    private void sendUploadStartEndBroad(String tenant, int status) {
        uploadStartEndIntent.putExtra(RUN_STATUS, status);
        uploadStartEndIntent.putExtra(TENANT, tenant);
        sendBroadcast(uploadStartEndIntent);
    }

    /**
     * The MD5 is computed in a task, and the upload continues in GetMD5Handler when that task
     * posts its result.
     */
    private void uploadPicCloud(final String picPath, ArrayList<String> recordIds) {
        // 上传照片
        // -- 计算文件的Md5值
        GetFileMD5Task getFileMD5Task = new GetFileMD5Task(picPath,
                new GetMD5Handler(picPath, recordIds));
        getFileMD5Task.execute(0);
    }

    /**
     * what 0 brings the file's MD5 in obj; what 1 and 2 are both treated as failure for every
     * record of the picture.
     */
    private class GetMD5Handler extends Handler {

        private String path;
        private ArrayList<String> recordids;

        public GetMD5Handler(String path, ArrayList<String> recordIds) {
            super();
            this.path = path;
            this.recordids = recordIds;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // -- 计算获取文件大小
                    long size = FileUtil.getFileSizes(path);
                    // A size of -1 means it could not be read. Otherwise the MD5, the size and
                    // function code 2 (the same value sent in the notify request) are posted to
                    // get an upload URL.
                    if (size != -1) {
                        RequestGetUploadUrl.post(NewUpLoadLeaveProPicService.this, (String)msg.obj, size,
                                2,
                                new GetUrlHandler(path, recordids));
                    } else {
                        T.showShort(CAMApp.getInstance(), "请假图片文件大小获取失败");
                        // 101 is the failure code; it is mapped to STATUS_FAIL when the key is
                        // removed.
                        sendPicStatusUpdate(recordids, path, 101);
                    }
                    break;
                case 1:
                    sendPicStatusUpdate(recordids, path, 101);
                    break;
                case 2:
                    sendPicStatusUpdate(recordids, path, 101);
                    break;
            }
        }
    }

    /**
     * Handles the upload URL reply for one picture; path and recordids tie every later callback to
     * that picture's keys.
     */
    private class GetUrlHandler extends Handler {
        private String path;
        private ArrayList<String> recordids;

        public GetUrlHandler(String path, ArrayList<String> recordIds) {
            super();
            this.path = path;
            this.recordids = recordIds;
        }

        /**
         * Time of the last progress broadcast, used to send at most one broadcast every 500 ms per
         * picture.
         */
        private long lastNotifyTime = 0l;
        /**
         * Set by case 0 or case 1. The notify handler does nothing while it is empty, so no record
         * is finished or removed from map on that path.
         */
        private String ossid;

        // 图片上传完成后通知服务器
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (StringUtil.isEmpty(ossid))
                    return;
                try {
                    // One counter array is shared by all NotifyServerHandlers of this picture. For
                    // example, 3 records start it at 3, and only the handler that brings it to 0
                    // removes the failure record and moves the file.
                    final int[] remaining = {recordids.size()};
                    for (int i = 0; i < recordids.size(); i++) {
                        String recodid = recordids.get(i);
                        NotifyServerHandler notifyHandler = new NotifyServerHandler(
                                recodid, path);
                        // recordids and remaining are set after construction; NotifyServerHandler
                        // skips the final step when recordids is null.
                        notifyHandler.recordids = recordids;
                        notifyHandler.remaining = remaining;
                        FileUpNotifyServerTask task = new FileUpNotifyServerTask(
                                CAMApp.getInstance(), notifyHandler,
                                null, 2);

                        // -- 设置请求服务器的上传通知请求参数
                        HttpPost req = new HttpPost(urlObj.req(
                                        RequestURL.Path.NotifyFileUpload));
                        JSONObject args = new JSONObject();
                        args.put("ossid", ossid);
                        args.put("recordid", recodid);
                        args.put("picname",
                                getPicName(path));
                        args.put("function",
                                2);
                        CAMLog.v(TAG, "请假图片上传成功通知服务器" + args.toString());
                        StringEntity en = new StringEntity(args.toString(),
                                "utf-8");
                        req.setEntity(en);
                        task.execute(new HttpJson(req));
                    }
                    // The upload task is dropped from the runnable control once all notify
                    // requests are queued.
                    CAMApp.getInstance().getSimpleFileRunnableControlInst().removeTask(getPicName(path));
                } catch (Exception e) {
                    // Any exception while building the requests marks every record of the picture
                    // as failed and drops its keys.
                    sendPicStatusUpdate(recordids, path, 101);
                    T.showShort(CAMApp.getInstance(), "请假图片上传成功通知服务器出错");
                }

            }
        };

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // -- 处理请求Url
                case 0:
                    // case 0 needs a Bundle with the ossid, the upload URL and the request
                    // headers; without one, the picture fails.
                    if (msg.obj == null || !(msg.obj instanceof Bundle)) {
                        sendPicStatusUpdate(recordids, path, 101);
                        break;
                    }
                    Bundle bundle = (Bundle) msg.obj;
                    ossid = bundle.getString("extra_ossid");
                    String url = bundle
                            .getString("extra_url");
                    ArrayList heads = (ArrayList) bundle
                            .getSerializable("extra_heads");
                    FileListener listener = new FileListener() {
                        @Override
                        public void onSuccess(String result, byte[] response) {
                            // Success goes through handler, so the notify step runs on handler's
                            // thread and not on the upload callback's thread.
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onProgress(long uploadedDataLen,
                                long dataTotalLen) {
                            // -- 进度 0~100
                            int progress = (int) (uploadedDataLen * 100L / dataTotalLen);
                            setProgressMap(recordids, getPicName(path),
                                    progress);
                            // 如果距离最后一次发送消息时大于500毫秒
                            if (System.currentTimeMillis()
                                    - lastNotifyTime > 500) {
                                camApp.sendBroadcast(updateProgressIntent);
                                lastNotifyTime = System.currentTimeMillis();
                            }
                        }

                        @Override
                        public void onFailure(Exception exception,
                                String errorMsg) {
                            sendPicStatusUpdate(recordids, path, 101);
                        }
                    };
                    // The upload is registered under the picture name, and start uses the same
                    // name; removeTask in sendPicStatusUpdate and in the notify handler relies on
                    // it.
                    FileUpload up = new FileUpload(url, new File(path), heads,
                            listener);
                    String picname = getPicName(path);
                    up.setThreadId(picname);
                    CAMApp.getInstance().getSimpleFileRunnableControlInst()
                            .addTask(up);
                    CAMApp.getInstance().getSimpleFileRunnableControlInst()
                            .start(picname);
                    break;
                // -- 当已经上传过该文件时的处理 ossid
                case 1:
                    if (msg.obj == null || !(msg.obj instanceof Bundle)) {
                        sendPicStatusUpdate(recordids, path, 101);
                        break;
                    }
                    ossid = ((Bundle) msg.obj)
                            .getString("extra_ossid");
                    // With an ossid in hand, the upload is skipped and the notify step runs
                    // directly.
                    handler.sendEmptyMessage(0);
                    break;
                case 101:
                    // Records are failed before the Bundle check, so a reply without details still
                    // ends the picture; the toast shows the server's error text or a default one.
                    sendPicStatusUpdate(recordids, path, 101);
                    if (msg.obj == null || !(msg.obj instanceof Bundle)) {
                        break;
                    }
                    String errinfo = ((Bundle) msg.obj)
                            .getString("extra_err_info");
                    T.showShort(
                            CAMApp.getInstance(),
                            StringUtil.isEmpty(errinfo) ? "请假图片请求上传链接失败"
                                    : errinfo);
                    break;
                case 9702:
                    sendPicStatusUpdate(recordids, path, 101);
                    // stopSelf here ends the service even while other pictures' keys are still in
                    // map.
                    stopSelf();
                    break;
            }
        }
    }

    /**
     * Tracks the notify reply for one record of a picture; what 0 is success, and anything else is
     * failure.
     */
    private class NotifyServerHandler extends Handler {
        String recodid;
        String path;
        ArrayList<String> recordids;
        int[] remaining;

        public NotifyServerHandler(String recodid, String path) {
            super();
            this.recodid = recodid;
            this.path = path;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int status = 0;
            if (msg.what == 0) {
                status = 100;
                camApp.updateUploadLeaveProgressMap(recodid, getPicName(path),
                        100);
                // Only the last successful record of a picture clears the failure record and moves
                // the file. Errors there are only logged, and the key is still removed below.
                if (recordids != null && --remaining[0] == 0) {
                    try {
                        // 删除失败记录
                        FailUploadConfig.removeFailInfo(camApp, tenant, getListMD5(recordids), getPicName(path), 3);
                        // Moves the file from the waiting leave image folder into the leave proof
                        // image folder.
                        FileUtils.moveUping2Uped(path,
                                getSucPicPath(getPicName(path)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                status = 101;
                camApp.updateUploadLeaveProgressMap(recodid, getPicName(path),
                        101);
            }
            camApp.sendBroadcast(updateProgressIntent);
            // Maps 100 to STATUS_SUCCESS and 101 to STATUS_FAIL. If this removal empties map, that
            // status becomes the end broadcast.
            removeNoFinishMap(recodid, path, getPicRunningStatus(status));
        }
    }

    /**
     * Removing a key that is already gone changes nothing. The status of whichever record empties
     * map is the one broadcast as the service's end status.
     */
    private void removeNoFinishMap(String recodid, String path, int status) {
        String key = recodid + getPicName(path);
        map.remove(key);
        if (map.size() == 0) {
            CAMLog.v(TAG, "stop upservice");
            camApp.setUploadServiceTenant("", 3);
            sendUploadStartEndBroad(tenant, status);
            stopSelf();
        }
    }

    /**
     * Marks each record of the picture with the given code, broadcasts progress and drops its key,
     * after first removing the picture's upload task.
     */
    private void sendPicStatusUpdate(ArrayList<String> recordids, String path,
            int status) {
        CAMApp.getInstance().getSimpleFileRunnableControlInst()
                .removeTask(getPicName(path));
        for (int i = 0; i < recordids.size(); i++) {
            String recordId = recordids.get(i);
            camApp.updateUploadLeaveProgressMap(recordId, getPicName(path),
                    status);
            camApp.sendBroadcast(updateProgressIntent);
            removeNoFinishMap(recordId, path,
                    getPicRunningStatus(status));
        }
    }

    /**
     * 获取原始的图片名称
     * 
     * @param path
     * @return
     */
    private String getPicName(String path) {
        // Keeps the text after the last slash. For example, /a/b/p.jpg gives p.jpg, and a path
        // with no slash is returned whole.
        String picName = path.substring(path.lastIndexOf("/") + 1);
        return picName;
    }

    /**
     * Pictures wait in the leave image folder under their own names; getPicName recovers that name
     * from the path.
     */
    private String getPicFilePath(String picName) {
        return FileUtils.getWaitUpImagePathDir(FileUtils.waitLeaveImageDir)
                + File.separator + picName;
    }

    private String getSucPicPath(String picname) {
        return FileUtils.getLeaveProveImagePathDir() + File.separator + picname;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Any code other than 100 or 101 maps to STATUS_RUNNING.
     */
    private int getPicRunningStatus(int status) {
        switch (status) {
            case 100:
                return 0;
            case 101:
                return 1;
            default:
                return 2;
        }
    }

    private static final String TAG = "respone leaveservice";

}
