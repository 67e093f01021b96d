/*
 * Uploads a batch of mission pictures passed in the start intent, running one asynchronous chain
 * per picture: hash the file, request an upload URL, transfer the file, notify the server, then
 * rename the local copies and update the stored mission log. Each stage reports to a Handler made
 * for that picture. Every chain ends in sendPicStatusUpdate, with progress 100 for success or 101
 * for failure. The map field holds the pictures still pending; once it is empty the service clears
 * its tenant registration and stops itself. Results go out as broadcasts on
 * UPDATE_MISSION_PROGRESS_INTENT_FILTER.
 */
package com.cyvonia.cam.android.mission.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.customerinfo.util.ParseUtil;
import com.cyvonia.cam.android.mission.bean.Missionlog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.FileUpNotifyServerTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.exception.ConfigException;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.uploadphoto.task.RenameTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.FailUploadConfig;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * A started service that cannot be bound; onStartCommand must run before any handler fires,
 * because it creates updateProgressIntent and resolves urlObj.
 */
public class UploadMissionService extends Service {

    private static final String TAG = "respone UploadMissionService";
    public static final String UPLOAD_MISSION_STARTEND_INTENT_FILTER =
            "upload_mission_startend_intent_filter";
    public static final String UPDATE_MISSION_PROGRESS_INTENT_FILTER =
            "update_mission_progress_intent_filter";
    /**
     * Extra key for the ArrayList of PicInfo read in onStartCommand.
     */
    public static final String FILES = "files";
    /**
     * TENANT, PROGRESS, OLDNAME, NEWNAME, RECORDID and FILEID name the extras of each progress
     * broadcast built in sendUploadProgress.
     */
    public static final String TENANT = "tenant";
    public static final String PROGRESS = "progress";
    public static final String OLDNAME = "oldname";
    public static final String NEWNAME = "newname";
    public static final String RECORDID = "recordid";
    public static final String FILEID = "fileid";
    public static final String RUN_STATUS = "run_status";

    private int sdkVersion;

    private CAMApp camApp = null;
    /**
     * Pending pictures keyed by picture name, with the index in the start list as value; a
     * duplicate name overwrites the earlier entry, so it is counted once, and removeNoFinishMap
     * stops the service when this empties.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    private Intent updateProgressIntent;
    private Intent uploadStartEndIntent;
    /**
     * Resolves request paths for the server notification; it stays null when neither the app nor
     * the config supplies one.
     */
    private RequestURL urlObj = null;
    /**
     * One worker thread, so on Honeycomb and later the MD5, notify and rename tasks of all
     * pictures run one at a time in submission order.
     */
    private ExecutorService es = Executors.newSingleThreadExecutor();
    private String tenant = "";
    /**
     * Run states that getPicRunningStatus derives from a progress value.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAIL = 1;
    public static final int STATUS_RUNNING = 2;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sdkVersion = Build.VERSION.SDK_INT;
        camApp = (CAMApp) getApplication();
        updateProgressIntent = new Intent(UPDATE_MISSION_PROGRESS_INTENT_FILTER);
        tenant = intent.getStringExtra("tenantid");
        // The intent must carry a non-null FILES list, since its size is read below without a
        // check.
        ArrayList<PicInfo> logFilesList = (ArrayList<PicInfo>) intent.getSerializableExtra(FILES);
        String tenant = intent.getStringExtra("tenantid");
        // Registers the tenant with the app while uploads run; removeNoFinishMap resets it to an
        // empty string when the last picture finishes.
        camApp.setUploadServiceTenant(tenant, 15);
        urlObj = camApp.getRequestUrl();
        // Falls back to the configured URL; a ConfigException is only printed and leaves urlObj
        // null.
        if (urlObj == null) {
            try {
                urlObj = camApp.getRequestUrlInConfig();
            } catch (ConfigException e) {
                e.printStackTrace();
            }
        }
        PicInfo picObj = null;
        for (int i = 0; i < logFilesList.size(); i++) {
            picObj = logFilesList.get(i);
            map.put(picObj.getPicName(), i + "");
            CAMLog.v("respone", "循环上传图片");
            // Recorded as failed before the upload starts, so a picture whose chain never
            // completes stays in the failure store; a success report later calls removeFailInfo.
            FailUploadConfig.failUpInfoSave(this, tenant, picObj.getRecordId(), picObj.getPicName(),
                    15);
            // Only starts the asynchronous chain; onStartCommand returns before any file is
            // hashed.
            uploadPicCloud(getPicFilePath(picObj.getPicName()), picObj.getRecordId(),
                    picObj.getMissionid(), tenant);
        }
        // START_NOT_STICKY keeps the system from restarting the service with a null intent after
        // killing it, which onStartCommand could not handle.
        return START_NOT_STICKY;
    }

    private String getPicName(String path) {
        // Returns the text after the last slash, or the whole string when there is none:
        // "/w/x.jpg" gives "x.jpg", and "x.jpg" stays "x.jpg".
        return path.substring(path.lastIndexOf("/") + 1);
    }

    private String getPicFilePath(String picName) {
        // Location of a picture still waiting for upload; getSucPicPath builds the matching
        // location in the mission directory, where RenameTask moves it after success.
        return FileUtils.getWaitUpImagePathDir(FileUtils.waitMissionImageDir)
                + File.separator + PhotoTransfer.getCamSuffixPicName(picName);
    }

    private String getSucPicPath(String picName) {
        return FileUtils.getMissionFilePathDir() + File.separator
                + PhotoTransfer.getCamSuffixPicName(picName);
    }

    private void uploadPicCloud(String path, String recordid, String missionid, String tenant) {
        // First stage of the chain; GetMD5Handler receives the hash and carries path, record,
        // mission and tenant on to the next stage.
        GetFileMD5Task getFileMD5Task = new GetFileMD5Task(path, new GetMD5Handler(path, recordid,
                missionid, tenant));

        // executeOnExecutor exists only from Honeycomb on, so older devices fall back to execute.
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            getFileMD5Task.executeOnExecutor(es, 0);
        } else {
            getFileMD5Task.execute(0);
        }
    }

    /**
     * Handles the MD5 result: code 0 carries the hash in msg.obj and codes 1 and 2 are failures.
     * Any other code is ignored, which leaves the picture pending in map.
     */
    private class GetMD5Handler extends Handler {
        private String path;
        private String recordid;
        private String missionid;
        private String tenant;

        public GetMD5Handler(String path, String recordid, String missionid, String tenant) {
            this.path = path;
            this.recordid = recordid;
            this.tenant = tenant;
            this.missionid = missionid;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    long filesize = FileUtil.getFileSizes(path);

                    // A size of -1 is treated as unreadable, so the picture fails without asking
                    // for a URL.
                    if (filesize != -1) {
                        // Sends the hash and size to get an upload URL; the reply arrives at a new
                        // GetUrlHandler for the same picture.
                        RequestGetUploadUrl.post(UploadMissionService.this, (String) msg.obj,
                                filesize, 15, new GetUrlHandler(path,
                                        recordid, missionid, tenant));
                    } else {
                        T.showShort(CAMApp.getInstance(), "工作申请图片文件大小获取失败");
                        sendPicStatusUpdate(recordid, path, null, 101, null);
                        CAMLog.v("respone", "图片路径错误");
                    }
                    break;
                case 1:
                    sendPicStatusUpdate(recordid, path, null, 101, null);
                    CAMLog.v("respone", "上传图片失败FILE_BEAN_IS_NULL");
                    break;
                case 2:
                    sendPicStatusUpdate(recordid, path, null, 101, null);
                    CAMLog.v("respone", "上传图片失败MD5_IS_NULL");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the upload-URL reply and owns the later stages: the file transfer, the server
     * notification through handler, and its result through notifyServerHandler. Codes 0 and 1 fill
     * ossid, which handler reads later.
     */
    private class GetUrlHandler extends Handler {
        private String path;
        private String recordid;
        private String missionid;
        private String tenant;
        private String ossid;
        private long lastNotifyTime = 0;

        public GetUrlHandler(String path, String recordid, String missionid, String tenant) {
            this.path = path;
            this.recordid = recordid;
            this.tenant = tenant;
            this.missionid = missionid;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = null;
            String url = null;
            ArrayList heads = null;
            switch (msg.what) {
                // 9702 fails this picture and asks the whole service to stop, even if other
                // pictures in map are still pending.
                case 9702:
                    sendPicStatusUpdate(recordid, path, null, 101, null);
                    UploadMissionService.this.stopSelf();
                    break;
                case 0:
                    // A usable reply is a Bundle with the ossid, the upload URL and the header
                    // list; anything else fails the picture.
                    if (msg.obj != null && msg.obj instanceof Bundle) {
                        bundle = (Bundle) msg.obj;
                        ossid = bundle.getString("extra_ossid");
                        url = bundle.getString("extra_url");
                        heads = (ArrayList) bundle.getSerializable("extra_heads");
                        CAMLog.v("respone", "url=" + url);
                        // onSuccess moves on to the server notification via handler, and onFailure
                        // reports 101.
                        final FileUpload up = new FileUpload(url, new File(path), heads,
                                new FileListener() {

                                    @Override
                                    public void onProgress(long progress, long sum) {
                                        progress = progress * 100 / sum;
                                        if (System.currentTimeMillis() - lastNotifyTime > 500) {
                                            lastNotifyTime = System.currentTimeMillis();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(String result, byte[] data) {
                                        CAMLog.v("respone", "发送结束成功");
                                        handler.sendEmptyMessage(0);
                                    }

                                    @Override
                                    public void onFailure(Exception ex, String info) {
                                        CAMLog.v("respone", "发送结束失败" + info);
                                        sendPicStatusUpdate(recordid, path, null, 101,
                                                null);
                                    }

                                });
                        // The task key is recordid followed by the file name, so "r7" with
                        // "/w/x.jpg" gives "r7x.jpg"; sendPicStatusUpdate removes the task under a
                        // key built the same way, so the two must stay alike.
                        String threadId = recordid + getPicName(path);
                        up.setThreadId(threadId);
                        CAMApp.getInstance().getSingleEsRunnableControlInst().addTask(up);
                        CAMApp.getInstance().getSingleEsRunnableControlInst().start(threadId);

                    } else {
                        CAMLog.v("respone", "发送结束失败");
                        sendPicStatusUpdate(recordid, path, null, 101, null);
                    }
                    break;
                // The URL request failed; the server's extra_err_info is shown when present,
                // otherwise a default message.
                case 101:
                    sendPicStatusUpdate(recordid, path, null, 101, null);
                    if (msg.obj != null && msg.obj instanceof Bundle) {
                        bundle = (Bundle) msg.obj;
                        String errInfo = bundle.getString("extra_err_info");
                        T.showShort(CAMApp.getInstance(),
                                StringUtil.isEmpty(errInfo) ? "图片请求上传链接失败" : errInfo);
                    }
                    break;
                // Code 1 supplies only an ossid, so the file transfer is skipped and the chain
                // goes straight to the server notification.
                case 1:
                    if (msg.obj != null && msg.obj instanceof Bundle) {
                        bundle = (Bundle) msg.obj;
                        ossid = bundle.getString("extra_ossid");
                        handler.sendEmptyMessage(0);
                    } else {
                        sendPicStatusUpdate(recordid, path, null, 101, null);
                    }
                    break;
            }
        }

        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The server can only be told about an upload that carries an ossid; without one
                // the picture is reported as failed.
                if (!StringUtil.isEmpty(ossid)) {
                    try {
                        // Its result goes to notifyServerHandler; the JSON body names the ossid,
                        // record id, file name and the same function value 15 used across this
                        // service.
                        FileUpNotifyServerTask fileUpNotifyServerTask =
                                new FileUpNotifyServerTask(CAMApp.getInstance(),
                                        notifyServerHandler, null, 15);
                        // With urlObj null this line throws, and the catch below then reports the
                        // picture as failed.
                        HttpPost request =
                                new HttpPost(urlObj
                                        .req(RequestURL.Path.NotifyFileUpload));
                        JSONObject notifyInfo = new JSONObject();
                        notifyInfo.put("ossid", ossid);
                        notifyInfo.put("recordid", recordid);
                        notifyInfo.put("picname", getPicName(path));
                        notifyInfo.put("function", 15);
                        CAMLog.v("respone", "图片上传成功通知服务器" + notifyInfo.toString());
                        request.setEntity(new StringEntity(notifyInfo.toString(), "utf-8"));
                        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                            fileUpNotifyServerTask.executeOnExecutor(es, new HttpJson(request));
                        } else {
                            fileUpNotifyServerTask.execute(new HttpJson(request));
                        }
                    } catch (Exception e) {
                        CAMLog.v(TAG, e.toString());
                        sendPicStatusUpdate(recordid, path, null, 101, null);
                    }
                } else {
                    CAMLog.v("respone", "未获取到ossid，图片上传失败");
                    sendPicStatusUpdate(recordid, path, null, 101, null);
                }
            }

        };

        /**
         * Code 0 with a String in msg.obj completes the upload, and that string becomes the new
         * name and file id in updatePicInfo. Code 0 without a String does nothing, so the picture
         * stays pending. Any non-zero code fails it.
         */
        private Handler notifyServerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what != 0) {
                    sendPicStatusUpdate(recordid, path, null, 101, null);
                    return;
                }
                if (msg.obj != null && msg.obj instanceof String) {
                    updatePicInfo(tenant, recordid, missionid, getPicName(path), (String) msg.obj);// 成功
                }
            }

        };
    }

    /**
     * Ends one picture's chain: drops its transfer task, clears its failure record on 100, removes
     * it from map (which may stop the service) and broadcasts the result.
     */
    private void sendPicStatusUpdate(String recordid, String path, String newName, int progress,
            String fileid) {
        CAMApp.getInstance().getSingleEsRunnableControlInst()
                .removeTask(recordid + getPicName(path));
        if (progress == 100) {
            FailUploadConfig.removeFailInfo(camApp, tenant, recordid, getPicName(path),
                    15);
        }
        int runStatus = getPicRunningStatus(progress);
        removeNoFinishMap(path, runStatus);
        sendUploadProgress(tenant, recordid, getPicName(path), newName, progress, fileid);
    }

    /**
     * Removes the entry named by the path's last segment; when nothing is left it unregisters the
     * tenant and calls stopSelf.
     */
    private void removeNoFinishMap(String picutreName, int missionstatus) {
        map.remove(getPicName(picutreName));
        if (map.size() == 0) {
            CAMLog.v(TAG, "stop upservice");
            camApp.setUploadServiceTenant("", 15);
            this.stopSelf();
        }
    }

    // 上传成功后更改图片的名字
    private void updatePicInfo(String tenant, String recordid, String missionid, String oldName,
            String newName) {
        // The rename target gets the camera suffix, while the raw server name goes to
        // RenameFinishHandler as the file id.
        String newPicName = PhotoTransfer.getCamSuffixPicName(newName);
        RenameTask rename =
                new RenameTask(CAMApp.getInstance(), new RenameFinishHandler(tenant, recordid,
                        missionid, oldName, newName), 15);
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            // The list holds one or two old and new path pairs, and it is empty when either name
            // is empty.
            rename.executeOnExecutor(es, getNameMapList(oldName, newPicName));
        } else {
            rename.execute(getNameMapList(oldName, newPicName));
        }
    }

    /**
     * Builds rename pairs from the waiting path to the mission path: the picture itself, plus its
     * "small_" copy if that file exists. For old "a.jpg" and new "f1", that gives a.jpg to f1 and,
     * when present, small_a.jpg to small_f1, each passed through the path helpers.
     */
    private ArrayList<HashMap<String, String>> getNameMapList(String oldName, String newName) {
        ArrayList<HashMap<String, String>> oldnameslist = new ArrayList<HashMap<String, String>>(); // 原文件名，新文件名
        if (StringUtil.isEmpty(oldName) || StringUtil.isEmpty(newName)) {
            return oldnameslist;
        }
        HashMap<String, String> oldnames = new HashMap<String, String>();
        oldnames.put(OLDNAME, getPicFilePath(oldName));
        oldnames.put(NEWNAME, getSucPicPath(newName));
        oldnameslist.add(oldnames);
        // A failing existence check is logged and the thumbnail skipped; the main pair is already
        // in the list.
        try {
            File file = new File(getPicFilePath("small_" + oldName));
            if (file.exists()) {
                oldnames = new HashMap<String, String>();
                oldnames.put(OLDNAME, getPicFilePath("small_" + oldName));
                oldnames.put(NEWNAME, getSucPicPath("small_" + newName));
                oldnameslist.add(oldnames);
            }
        } catch (Exception e) {
            CAMLog.v(TAG, e.toString());
        }
        return oldnameslist;
    }

    /**
     * Finishes a picture after RenameTask: code 0 reports 100 with the new name and file id and
     * writes the mission log, code 1 reports 101, and other codes do nothing.
     */
    private class RenameFinishHandler extends Handler {
        private String fileid;
        private String oldname;
        private String recordid;
        private String missionid;
        private String tenant;
        private long submitTime = 0;

        public RenameFinishHandler(String tenant, String recordid, String missionid,
                String oldname, String fileid) {
            this.tenant = tenant;
            this.oldname = oldname;
            this.recordid = recordid;
            this.fileid = fileid;
            this.missionid = missionid;
        }

        public void setSubmitTime(long submitTime) {
            this.submitTime = submitTime == -1 ? 0 : submitTime;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    sendPicStatusUpdate(recordid, getPicFilePath(oldname),
                            PhotoTransfer.getCamSuffixPicName(fileid), 100, fileid);
                    FailUploadConfig.removeFailInfo(camApp, tenant, recordid,
                            getPicName(oldname), 15);
                    // Persists the success, so the stored log shows the picture as uploaded under
                    // its new name.
                    updateDBPro(missionid, recordid, oldname, fileid);
                    break;
                case 1:
                    CAMLog.v(TAG, "rename failed");
                    sendPicStatusUpdate(recordid, getPicFilePath(oldname),
                            PhotoTransfer.getCamSuffixPicName(fileid), 101, fileid);
                    break;
            }
            super.handleMessage(msg);
        }

    }

    private void updateDBPro(String missionid, String recordid, String oldname, String fileid) {
        // Updates the stored mission log. Only the first picture whose name equals oldname gets
        // progress 100, the new suffixed name and the file id. If none matches, the memo is still
        // rebuilt from the unchanged list and saved. A missing log means nothing is written.
        Missionlog log = camApp.getMissionLogDbHelper(tenant).getLog(missionid, recordid);
        if (log != null) {
            ArrayList<PicInfo> pics = log.getPics();
            if (pics != null && pics.size() > 0) {
                for (int i = 0; i < pics.size(); i++) {
                    PicInfo info = pics.get(i);
                    if (info.getPicName().equals(oldname)) {
                        info.setUpload_progress(100);
                        info.setPicName(PhotoTransfer.getCamSuffixPicName(fileid));
                        info.setFileid(fileid);
                        break;
                    }
                }
            }
            log.setMemo(ParseUtil.getPicInfoString(pics));
            camApp.getMissionLogDbHelper(tenant).updateLog(missionid, log);
        }
    }

    private int getPicRunningStatus(int progress) {
        // Values other than 100 and 101 count as still running; 42, for example, gives
        // STATUS_RUNNING.
        switch (progress) {
            case 100:
                return STATUS_SUCCESS;
            case 101:
                return STATUS_FAIL;
            default:
                return STATUS_RUNNING;
        }
    }

    private void sendUploadProgress(String tenant, String recordid, String pathname, String newname,
            int progress, String fileid) {
        // The single Intent made in onStartCommand is reused for every broadcast; OLDNAME carries
        // the file name, and NEWNAME is added only when a new name is given.
        updateProgressIntent.putExtra(PROGRESS, progress);
        updateProgressIntent.putExtra(TENANT, tenant);
        updateProgressIntent.putExtra(OLDNAME, pathname);
        updateProgressIntent.putExtra(RECORDID, recordid);
        updateProgressIntent.putExtra(FILEID, fileid);
        if (!StringUtil.isEmpty(newname)) {
            updateProgressIntent.putExtra(NEWNAME, newname);
        }
        UploadMissionService.this.sendBroadcast(updateProgressIntent);
    }

}
