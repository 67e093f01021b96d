/*
 * Uploads a batch of face pictures listed in the start intent, running a chain of handlers for
 * each picture. Each picture has its MD5 computed on a single-thread executor. The hash and file
 * size are then sent to request an upload URL, and a FileUpload is handed to the app's runnable
 * controller. After a success, the service broadcasts the OSS id and renames the local file, plus
 * any small_ copy, into the face directory under that id. The map field holds the pictures still
 * pending; finishing branches call handleFinished, which stops the service once map is empty.
 */
package com.cyvonia.cam.android.phone.face.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.exception.ConfigException;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.uploadphoto.task.RenameTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A started service only. onBind returns null, so clients cannot bind to it and instead pass their
 * work through startService intents.
 */
public class UploadFacePicService extends Service {
    public static final String TENANT = "tenant";
    public static final String FILES = "files";
    private static final String TAG = "respone "
            + UploadFacePicService.class.getSimpleName();
    private int sdkVersion;
    private Intent uploadStartEndIntent;
    private CAMApp camApp = null;
    /**
     * Keys are picture names and values are the batch index as a string. Only its size and
     * removals are used, so it acts as the set of pending pictures that decides when the service
     * stops. A duplicate name overwrites its earlier entry.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    private RequestURL urlObj = null;
    public static final String UPDATE_CHAT_PROGRESS_INTENT_FILTER = "update_face_progress_intent_filter";
    public static final String UPLOAD_CHAT_STARTEND_INTENT_FILTER = "upload_face_startend_intent_filter";
    public static final String RUN_STATUS = "run_status";
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAIL = 1;
    public static final int STATUS_RUNNING = 2;
    /**
     * One Intent instance is reused for every progress broadcast sent by sendFacePicBroad.
     */
    private Intent updateProgressIntent = new Intent(
            UPDATE_CHAT_PROGRESS_INTENT_FILTER);
    /**
     * Shared by the MD5 tasks and the rename tasks on API 11 and above, so they run one at a time
     * in the order they were submitted.
     */
    private ExecutorService es = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand can run again for a new intent, and each run adds its pictures to the
        // same map.
        sdkVersion = Build.VERSION.SDK_INT;
        camApp = (CAMApp) getApplication();
        @SuppressWarnings("unchecked")
        ArrayList<PicInfo> lst = (ArrayList<PicInfo>) intent
                .getSerializableExtra(FILES);
        String tenantId = intent.getStringExtra("tenantid");
        camApp.setUploadServiceTenant(tenantId, 14);
        urlObj = camApp.getRequestUrl();
        // Falls back to the configured request URL when the app has none. A ConfigException is
        // only printed, and the loop still runs.
        if (null == urlObj) {
            try {
                urlObj = camApp.getRequestUrlInConfig();
            } catch (ConfigException e) {
                e.printStackTrace();
            }
        }
        CAMLog.v("respone", "上传图片数目=" + lst.size());
        for (int i = 0; i < lst.size(); i++) {
            final PicInfo picInfo = lst.get(i);
            CAMLog.v("respone", "循环上传图片");
            // The entry goes in before the upload starts. Handler callbacks are queued on the main
            // looper and only run after this method returns, so the whole batch is in map before
            // any finish can empty it.
            map.put(picInfo.getPicName(), String.valueOf(i));
            String filePath = getPicFilePath(picInfo.getPicName());
            uploadPicCloud(filePath, picInfo.getRecordId(), tenantId);
        }
        // If the process is killed, the system restarts the service and redelivers this intent, so
        // the same list is read and uploaded again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Returns the text after the last '/'; for example, "/a/b/x.jpg" gives "x.jpg". With no slash,
     * lastIndexOf returns -1 and the whole string comes back.
     */
    private String getPicName(String path) {
        int index = path.lastIndexOf("/");
        return path.substring(index + 1);
    }

    /**
     * Path of a picture waiting for upload, with its name passed through getCamSuffixPicName.
     */
    private String getPicFilePath(String name) {
        return FileUtils.getWaitUpImagePathDir(FileUtils.waitFaceImageDir)
                + File.separator + PhotoTransfer.getCamSuffixPicName(name);
    }

    /**
     * Destination path in the face directory that a successfully uploaded picture is renamed to.
     */
    private String getSucPicPath(String name) {
        return FileUtils.getFaceFilePathDir() + File.separator
                + PhotoTransfer.getCamSuffixPicName(name);
    }

    /**
     * Starts one picture's chain: the MD5 result goes to a GetMD5Handler that carries the path,
     * record and tenant. Below API 11 it uses execute instead of the shared executor.
     */
    private void uploadPicCloud(String path, String recordId, String tenantId) {
        GetFileMD5Task task = new GetFileMD5Task(path, new GetMD5Handler(path,
                recordId, tenantId));
        if (sdkVersion >= 11) {
            task.executeOnExecutor(es, 0);
        } else {
            task.execute(0);
        }
    }

    /**
     * Handles the MD5 result. On what 0, msg.obj holds the hash. Codes 1 and 2 are failures that
     * end the picture without requesting a URL.
     */
    private class GetMD5Handler extends Handler {
        private String path;
        private String recordid;
        private String tenant;
        private int applyType;

        public GetMD5Handler(String path, String recordid, String tenant) {
            super();
            this.path = path;
            this.recordid = recordid;
            this.tenant = tenant;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // getFileSizes returning -1 is treated as failure: a toast is shown and the
                    // picture is finished.
                    long fileSize = FileUtil.getFileSizes(path);
                    if (fileSize != -1) {
                        // The URL response goes to a new GetUrlHandler bound to the same path,
                        // record and tenant.
                        RequestGetUploadUrl.post(UploadFacePicService.this,
                                (String) msg.obj, fileSize,
                                11, new GetUrlHandler(path,
                                        recordid, tenant));
                    } else {
                        T.showShort(CAMApp.getInstance(), "人脸识别图片文件大小获取失败");
                        handleFinished(recordid, getPicName(path));
                    }
                    break;
                case 1:
                    CAMLog.v("respone", "人脸识别上传图片失败FILE_BEAN_IS_NULL");
                    handleFinished(recordid, getPicName(path));
                    break;
                case 2:
                    CAMLog.v("respone", "人脸识别上传图片失败MD5_IS_NULL");
                    handleFinished(recordid, getPicName(path));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the upload-URL response. Code 0 carries a URL and headers for the upload. Code 1
     * carries only an OSS id and goes straight to the success path without uploading. Codes 101
     * and 9702 end the picture.
     */
    private class GetUrlHandler extends Handler {
        /**
         * Time of the last progress write, used to throttle onProgress.
         */
        private long lastNotifyTime = 0;
        /**
         * Set by codes 0 and 1, then read later by handler when the success path runs.
         */
        private String ossid;

        private String tenant;
        private String recordid;
        private String path;

        public GetUrlHandler(String path, String recordid, String tenant) {
            this.path = path;
            this.recordid = recordid;
            this.tenant = tenant;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (msg.obj != null && msg.obj instanceof Bundle) {
                        Bundle bundle = (Bundle) msg.obj;
                        ossid = bundle.getString("extra_ossid");
                        String realHttp = bundle.getString("extra_url");
                        @SuppressWarnings("unchecked")
                        ArrayList<Heads> heads = (ArrayList<Heads>) bundle
                                .getSerializable("extra_heads");
                        FileUpload upload = new FileUpload(realHttp, new File(
                                path), heads, new FileListener() {

                            @Override
                            public void onSuccess(String url,
                                    byte[] responseBody) {
                                // The response body is ignored; the success path uses the OSS id
                                // from the URL response.
                                handler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onProgress(long sent, long total) {
                                // Percentage of bytes sent; for example, 250 of 1000 gives 25. The
                                // progress map is written only when more than 500 ms have passed
                                // since the last write.
                                int progress = (int) (sent * 100 / total);
                                if ((System.currentTimeMillis() - lastNotifyTime) > 500) {
                                    camApp.updateFaceProgressMap(
                                            recordid, getPicName(path),
                                            progress);
                                    lastNotifyTime = System.currentTimeMillis();
                                }
                            }

                            @Override
                            public void onFailure(Exception error,
                                    String content) {
                                // Writes the same 101 value that the URL failure branches below
                                // write.
                                camApp.updateFaceProgressMap(
                                        recordid,
                                        getPicName(path), 101);
                                handleFinished(recordid, getPicName(path));
                            }
                        });
                        // The thread id is the record id plus the picture name. handleFinished
                        // removes the task under the same key, which ties this upload to its
                        // cleanup.
                        String threadId = recordid + getPicName(path);
                        upload.setThreadId(threadId);
                        // 放入任务列表中
                        CAMApp.getInstance()
                                .getSingleEsRunnableControlInst()
                                .addTask(upload);
                        // 执行任务
                        CAMApp
                                .getInstance()
                                .getSingleEsRunnableControlInst()
                                .start(threadId);
                    } else {
                        // A code 0 message without a Bundle ends the picture.
                        handleFinished(recordid, getPicName(path));
                    }
                    break;

                case 101:
                    // Shows the server's error text, or the default message when it is empty, then
                    // ends the picture.
                    camApp.updateFaceProgressMap(recordid,
                            getPicName(path), 101);
                    if (msg.obj != null && msg.obj instanceof Bundle) {
                        Bundle bundle = (Bundle) msg.obj;
                        String errinfo = bundle.getString("extra_err_info");
                        T.showShort(CAMApp.getInstance(),
                                StringUtil.isEmpty(errinfo) ? "图片请求上传链接失败"
                                        : errinfo);
                    }
                    handleFinished(recordid, getPicName(path));
                    break;

                case 1:
                    if (msg.obj != null && msg.obj instanceof Bundle) {
                        Bundle bundle = (Bundle) msg.obj;
                        ossid = bundle.getString("extra_ossid");
                        handler.sendEmptyMessage(0);
                    } else {
                        handleFinished(recordid, getPicName(path));
                    }
                    break;

                // Besides ending this picture, it stops the whole service right away, even if
                // other pictures are still in map.
                case 9702:
                    camApp.updateFaceProgressMap(recordid,
                            getPicName(path), 101);
                    handleFinished(recordid, getPicName(path));
                    stopSelf();
                    break;

                default:
                    break;
            }
        }

        /**
         * The broadcast handler below passes the OSS id here. When it gets a non-empty OSS id, it
         * starts the rename. Otherwise it deletes the local image and finishes the name.
         */
        private Handler notifyServerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    if (msg.obj != null && (msg.obj instanceof String)
                            && !StringUtil.isEmpty((String) msg.obj)) {
                        updatePicInfo(tenant, recordid,
                                getPicName(path), (String) msg.obj);
                    } else {
                        FileUtils.removeCamImage(path);
                        handleFinished(recordid, getPicName(path));
                    }
                } else {
                    handleFinished(recordid, getPicName(path));
                }
            }
        };

        /**
         * Called after an upload succeeds or is skipped. It broadcasts the OSS id, then passes it
         * on to notifyServerHandler, which renames the picture and finishes the name.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!StringUtil.isEmpty(ossid)) {
                    sendFacePicBroad(ossid);
                } else {
                    sendFacePicBroad("");
                }
                notifyServerHandler.obtainMessage(0, ossid).sendToTarget();
            }
        };

    }

    /**
     * Receives the RenameTask result. On success (0), it also drops the picture's progress entry.
     * On failure (1), that entry stays. Both outcomes finish the picture.
     */
    private class RenameFinishHandler extends Handler {
        private String tenant;
        private String oldname;
        private String recordid;
        private long submitTime = 0;

        public RenameFinishHandler(String tenant, String recordid,
                String oldname) {
            super();
            this.tenant = tenant;
            this.oldname = oldname;
            this.recordid = recordid;
        }

        public void setSubmitTime(long submitTime) {
            if (submitTime == -1) {
                submitTime = 0;
            }
            this.submitTime = submitTime;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    camApp.removeMapFromUploadFaceProgressMap(recordid, oldname);
                    handleFinished(recordid, oldname);
                    break;
                case 1:
                    CAMLog.v(TAG, "rename failed");
                    handleFinished(recordid, oldname);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Builds old-to-new rename pairs. Example: oldname "p1" and ossid "abc" give waiting p1 → face
     * abc, plus small_p1 → small_abc when the small file exists. If either name is empty, it
     * returns an empty list.
     */
    private ArrayList<HashMap<String, String>> getNameMapList(String oldname,
            String ossid) {
        ArrayList<HashMap<String, String>> namemap = new ArrayList<HashMap<String, String>>();
        if (!StringUtil.isEmpty(oldname) && !StringUtil.isEmpty(ossid)) {
            HashMap<String, String> oldNewMap = new HashMap<String, String>();
            oldNewMap.put("oldname", getPicFilePath(oldname));
            oldNewMap.put("newname", getSucPicPath(ossid));
            namemap.add(oldNewMap);
            try {
                File smallPic = new File(
                        getPicFilePath("small_" + oldname));
                if (smallPic.exists()) {
                    HashMap<String, String> oldNewMap2 = new HashMap<String, String>();
                    oldNewMap2.put("oldname",
                            getPicFilePath("small_" + oldname));
                    oldNewMap2.put("newname",
                            getSucPicPath("small_" + ossid));
                    namemap.add(oldNewMap2);
                }
            } catch (Exception e) {
                CAMLog.v(TAG, e.toString());
            }
        }
        return namemap;
    }

    private void updatePicInfo(String tenantId, final String recordId,
            String oldname, String ossid) {
        // The OSS id gets the same suffix handling as the local names before the rename pairs are
        // built.
        ossid = PhotoTransfer.getCamSuffixPicName(ossid);
        RenameTask renameTask = new RenameTask(CAMApp.getInstance(),
                new RenameFinishHandler(tenantId, recordId, oldname),
                11);
        // On API 11 and above, the rename is queued on the same single-thread executor behind any
        // MD5 tasks still pending.
        if (sdkVersion >= 11) {
            renameTask
                    .executeOnExecutor(es, getNameMapList(oldname, ossid));
        } else {
            renameTask.execute(getNameMapList(oldname, ossid));
        }
    }

    private void sendFacePicBroad(String ossid) {
        // With an empty id, no ossid extra is added, but the broadcast is still sent.
        if (!StringUtil.isEmpty(ossid)) {
            updateProgressIntent.putExtra("ossid", ossid);
        }
        camApp.sendBroadcast(updateProgressIntent);
    }

    /**
     * The order matters: the upload task is removed under the thread-id key, the pending set is
     * updated (which may stop the service), and then a broadcast tells listeners to refresh.
     */
    private void handleFinished(String recordId, String oldName) {
        CAMApp.getInstance().getSingleEsRunnableControlInst()
                .removeTask(recordId + oldName);
        isCanStopService(oldName);
        sendFacePicBroad("");
    }

    /**
     * Removing a name that is not in map leaves the size unchanged. stopSelf is called only when
     * nothing is left pending.
     */
    private void isCanStopService(String oldname) {
        if (map.size() > 0) {
            map.remove(oldname);
        }
        if (map.size() == 0) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
