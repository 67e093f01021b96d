/*
 * Uploads the meeting voice recordings listed in the start intent, running one chain of
 * asynchronous steps per record: hash the waiting file, request an upload URL, upload the file,
 * notify the server, then move the file from the waiting directory to the finished one. Each step
 * hands off to the next through a Handler. Background tasks run on one single-thread executor, so
 * they execute in submission order. Progress goes out as broadcasts on one reused Intent: 1 at
 * start, 100 on success and 101 on failure. The map of pending file names is the shared state: a
 * chain that ends removes its name, and the service stops itself once the map is empty.
 */
package com.cyvonia.cam.android.videomeeting.service;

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
import com.cyvonia.cam.android.videomeeting.bean.AVMeetRecord;
import com.cyvonia.cam.android.videomeeting.util.VideoMeetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UploadAVMeetVoiceService extends Service {
    private static final String TAG = "respone UploadAVMeetVoiceService";
    private CAMApp camApp = null;
    private HashMap<String, String> map = new HashMap<String, String>();
    private RequestURL urlObj = null;
    /**
     * Shared by the MD5, rename and server-notify tasks of all records, so these tasks run one
     * after another in the order they were submitted.
     */
    private ExecutorService es = Executors.newSingleThreadExecutor();
    /**
     * Created once per start command and reused for every broadcast; its extras are overwritten in
     * place before each send.
     */
    private Intent updateProgressIntent;
    /**
     * Action of the progress broadcasts; the key constants below name their extras.
     */
    public static final String UPDATE_LOGVOICE_PROGRESS_INTENT_FILTER = "update_avmeetvoice_progress_intent_filter";
    public static final String FILES = "files";
    public static final String TENANT = "tenant";
    public static final String OLDNAME = "oldname";
    public static final String NEWNAME = "newname";
    public static final String PROGRESS = "progress";
    public static final String RECORDID = "recordid";
    public static final String RECORD_BEAN = "record_bean";
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAIL = 1;
    public static final int STATUS_RUNNING = 2;

    private int sdkVersion;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Compared before each AsyncTask launch to choose between executeOnExecutor on the shared
        // executor and plain execute.
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        camApp = CAMApp.getInstance();
        updateProgressIntent = new Intent(UPDATE_LOGVOICE_PROGRESS_INTENT_FILTER);
        ArrayList<AVMeetRecord> records = (ArrayList<AVMeetRecord>) intent
                .getSerializableExtra(FILES);
        String tenantId = intent.getStringExtra("tenantid");
        // The function code 26 passed here is the same value given to the upload URL request, the
        // notify task, the rename task and the notify JSON.
        camApp.setUploadServiceTenant(tenantId, 26);
        urlObj = camApp.getRequestUrl();
        // Falls back to the configuration when the app holds no request URL object. If that
        // throws, urlObj stays null, and the notify step later fails inside its try block, which
        // ends that chain as a failure.
        if (urlObj == null) {
            try {
                urlObj = camApp.getRequestUrlInConfig();
            } catch (ConfigException e) {
                e.printStackTrace();
            }
        }
        // Each record starts its own upload chain. Map keys are the records' file names, and each
        // chain removes its entry when it finishes.
        for (int i = 0; i < records.size(); i++) {
            AVMeetRecord record = records.get(i);
            // The key is the name after the last '/', which is the form every chain end passes to
            // isCanStopService. Records with the same fid share one key.
            map.put(getPicName(getPicFilePath(record.fid)), String.valueOf(i));
            CAMLog.v(TAG, "循环上传音视频会议语音");
            uploadPicCloud(getPicFilePath(record.fid), record.recordid, tenantId,
                    record.second, record.starttime);
        }
        // 2 is Service.START_NOT_STICKY, so the system does not recreate the service after killing
        // it unless a new start arrives.
        return 2;
    }

    /**
     * Fills the shared intent and broadcasts it. newname is set only when non-empty, which is the
     * 100 success broadcast carrying the server file id.
     */
    private void sendUploadProgress(String tenantId, String recordid, String oldname,
            String newname, int progress) {
        updateProgressIntent.putExtra(PROGRESS, progress);
        updateProgressIntent.putExtra(TENANT, tenantId);
        updateProgressIntent.putExtra(OLDNAME, oldname);
        updateProgressIntent.putExtra(RECORDID, recordid);
        if (!StringUtil.isEmpty(newname)) {
            updateProgressIntent.putExtra(NEWNAME, newname);
        }
        sendBroadcast(updateProgressIntent);
    }

    /**
     * Takes the text after the last '/': "dir/name.ext" gives "name.ext", and a path with no '/'
     * gives index -1 + 1 = 0, so the whole string comes back.
     */
    private String getPicName(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * This path is both the upload source and the rename source in getNameMapList.
     */
    private String getPicFilePath(String name) {
        return FileUtils.getWaitUpImagePathDir(FileUtils.waitAVMeetVoicePathDir)
                + File.separator + VideoMeetUtil.getAVVoiceSuffixPicName(name);
    }

    /**
     * Destination after a successful upload, in the finished voice directory, named from the
     * server file id.
     */
    private String getSucPicPath(String name) {
        return FileUtils.getAVMeetVoicePathDir() + File.separator
                + VideoMeetUtil.getAVVoiceSuffixPicName(name);
    }

    /**
     * First link of a chain: broadcasts progress 1, then hashes the file. GetMD5Handler carries
     * the record's id, tenant, length and start time on to the next step.
     */
    private void uploadPicCloud(String path, String recordid, String tenantId, int length,
            long starttime) {
        sendUploadProgress(tenantId, recordid, getPicName(path), null, 1);
        GetFileMD5Task task = new GetFileMD5Task(path, new GetMD5Handler(path, recordid,
                tenantId, length, starttime));
        if (sdkVersion >= android.os.Build.VERSION.SDK_INT) {
            task.executeOnExecutor(es, 0);
        }
        else {
            task.execute(0);
        }
    }

    /**
     * Last link: moves the uploaded file from its waiting path to a finished path built from the
     * server file id. RenameFinishHandler ends the chain on both success and failure.
     */
    private void updatePicInfo(String tenantId, String recordid, String picName, String newName) {
        String tempNewName = VideoMeetUtil.getAVVoiceSuffixPicName(newName);
        RenameTask thread = new RenameTask(CAMApp.getInstance(), new RenameFinishHandler(
                tenantId, recordid, picName, newName), 26);
        if (sdkVersion >= android.os.Build.VERSION.SDK_INT) {
            thread.executeOnExecutor(es, getNameMapList(picName, tempNewName));
        }
        else {
            thread.execute(getNameMapList(picName, tempNewName));
        }
    }

    /**
     * Receives the rename result: what 0 is success and what 1 is failure.
     */
    private class RenameFinishHandler extends Handler {
        private long submitTime = 0;
        private String tenant;
        private String oldname;
        private String fileid;
        private String recordid;

        public RenameFinishHandler(String tenant, String recordid, String oldname,
                String fileid) {
            this.tenant = tenant;
            this.oldname = oldname;
            this.recordid = recordid;
            this.fileid = fileid;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Unregisters the upload task stored under recordid plus file name, reports 100
                // with the file id as the new name, then releases this file's map entry.
                CAMApp.getInstance().getSingleEsRunnableControlInst()
                        .removeTask(recordid + oldname);
                sendUploadProgress(tenant, recordid, oldname, fileid, 100);
                isCanStopService(oldname);
                break;
            case 1:
                CAMLog.v(TAG, "rename failed");
                handlerFail(tenant, recordid, oldname);
                break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Shared failure end of a chain: unregisters the upload task, broadcasts 101 and releases the
     * file's map entry, which may stop the service.
     */
    private void handlerFail(String tenantId, String recordid, String file) {
        CAMApp.getInstance().getSingleEsRunnableControlInst().removeTask(recordid + file);
        sendUploadProgress(tenantId, recordid, file, null, 101);
        isCanStopService(file);
    }

    /**
     * Removing a name that is absent, or already removed, leaves the size unchanged. So with two
     * pending names, one finishing chain does not stop the service.
     */
    private void isCanStopService(String file) {
        if (map.size() > 0) {
            map.remove(file);
        }
        if (map.size() == 0) {
            this.stopSelf();
        }
    }

    /**
     * Builds the input list for RenameTask: one map with the full old and new paths, or an empty
     * list if either name is empty.
     */
    private ArrayList<HashMap<String, String>> getNameMapList(String oldname, String newName) {
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        if (!StringUtil.isEmpty(oldname) && !StringUtil.isEmpty(newName)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("oldname", getPicFilePath(oldname));
            map.put("newname", getSucPicPath(newName));
            result.add(map);
        }
        return result;
    }

    /**
     * Handles the upload-URL reply and drives the upload and the server notification for one file.
     * ossid is filled from the reply and read later by the notify step.
     */
    private class GetUrlHandler extends Handler {
        private String path;
        private String recordid;
        private String ossid;
        private String tenant;
        private int length;
        private long starttime;
        private long lastNotifyTime = 0L;
        /**
         * Runs once the file is stored, or at once when no upload is needed. It posts a JSON
         * notice with ossid, record id, file name, length, start time and function code to the
         * NotifyFileUpload path. An empty ossid ends the chain as a failure.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (StringUtil.isEmpty(ossid)) {
                    T.showShort(CAMApp.getInstance(), "ossid为空不能通知服务器上传成功");
                    handlerFail(tenant, recordid, getPicName(path));
                    return;
                }
                try {
                    FileUpNotifyServerTask notifyServer = new FileUpNotifyServerTask(
                            CAMApp.getInstance(), notifyServerHandler, null,
                            26);
                    HttpPost httpPost = new HttpPost(urlObj
                            .req(RequestURL.Path.NotifyFileUpload));
                    JSONObject obj = new JSONObject();
                    obj.put("ossid", ossid);
                    obj.put("recordid", recordid);
                    obj.put("picname", getPicName(path));
                    obj.put("length", length);
                    obj.put("time", starttime);
                    obj.put("function", 26);
                    CAMLog.v(TAG, "音视频会议语音上传成功通知服务器" + obj.toString());
                    StringEntity entity = new StringEntity(obj.toString(), "utf-8");
                    httpPost.setEntity(entity);
                    // executeOnExecutor exists only from API 11, so older devices use the default
                    // execute.
                    if (sdkVersion >= 11) {
                        notifyServer.executeOnExecutor(es, new HttpJson(httpPost));
                    } else {
                        notifyServer.execute(new HttpJson(httpPost));
                    }
                } catch (Exception e) {
                    T.showShort(CAMApp.getInstance(), "音视频会议语音上传成功通知服务器出错");
                    handlerFail(tenant, recordid, getPicName(path));
                }

            }
        };
        /**
         * Notify result: what 0 with a String payload is the server file id, which starts the
         * rename, and any other what value is a failure.
         */
        private Handler notifyServerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    if (msg.obj != null && msg.obj instanceof String) {
                        String fileid = (String) msg.obj;
                        updatePicInfo(tenant, recordid, getPicName(path), fileid);
                    }
                } else {
                    handlerFail(tenant, recordid, getPicName(path));
                }
            }
        };

        public GetUrlHandler(String path, String recordid, String tenant, int length,
                long starttime) {
            this.path = path;
            this.recordid = recordid;
            this.tenant = tenant;
            this.length = length;
            this.starttime = starttime;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                // what 0: the reply carries a URL, headers and an ossid, so the file is uploaded
                // before the server is notified.
                if (msg.obj != null && msg.obj instanceof Bundle) {
                    Bundle b = (Bundle) msg.obj;
                    ossid = b.getString("extra_ossid");
                    String url = b.getString("extra_url");
                    ArrayList heads = (ArrayList) b
                            .getSerializable("extra_heads");
                    // onSuccess reaches the notify step through handler, so the notification runs
                    // on the Looper thread that handler was built on, not on the listener's
                    // calling thread.
                    FileUpload upload = new FileUpload(url, new File(path), heads,
                            new FileListener() {
                                @Override
                                public void onSuccess(String requestUrl, byte[] data) {
                                    handler.sendEmptyMessage(0);
                                }

                                @Override
                                public void onProgress(long current, long total) {
                                    // For example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
                                    // The timestamp updates at most once a second and only below
                                    // 100.
                                    int progress = (int) (current * 100 / total);
                                    boolean needShowProgress = System.currentTimeMillis()
                                            - lastNotifyTime > 1000;
                                    if (needShowProgress && progress < 100) {
                                        lastNotifyTime = System.currentTimeMillis();
                                    }
                                }

                                @Override
                                public void onFailure(Exception e, String requestUrl) {
                                    handlerFail(tenant, recordid, getPicName(path));

                                }
                            });
                    // This id, recordid plus file name, is the key removeTask uses at every chain
                    // end.
                    String taskId = recordid + getPicName(path);
                    upload.setThreadId(taskId);
                    CAMApp.getInstance().getSingleEsRunnableControlInst().addTask(upload);
                    CAMApp.getInstance().getSingleEsRunnableControlInst().start(taskId);
                } else {
                    handlerFail(tenant, recordid, getPicName(path));
                }
                break;
            // what 1: the reply has only an ossid, so the upload is skipped and the server is
            // notified directly.
            case 1:
                if (msg.obj != null && msg.obj instanceof Bundle) {
                    ossid = ((Bundle) msg.obj).getString("extra_ossid");
                    handler.sendEmptyMessage(0);
                }else{
                    handlerFail(tenant, recordid, getPicName(path));
                }
                break;
            // what 101: the URL request failed. The chain is ended first, then the reply's error
            // text is shown if present.
            case 101:
                handlerFail(tenant, recordid, getPicName(path));
                if (msg.obj != null && msg.obj instanceof Bundle) {
                    String errInfo = ((Bundle) msg.obj)
                            .getString("extra_err_info");
                    T.showShort(
                            CAMApp.getInstance(),
                            StringUtil.isEmpty(errInfo) ? "音视频语音请求上传链接失败" : "音视频语音请求上传链接失败:"
                                    + errInfo);
                }
                break;
            // Fails this file and also stops the whole service at once, whatever other names
            // remain in the map.
            case 9702:
                handlerFail(tenant, recordid, getPicName(path));
                stopSelf();
                break;
            }
        }
    }

    /**
     * Receives the MD5 result: what 0 carries the hash in msg.obj, which is sent with the file
     * size to request an upload URL; what 1 and 2 end the chain as failures.
     */
    private class GetMD5Handler extends Handler {
        private String path;
        private String recordid;
        private String tenant;
        private int length;
        private long starttime;

        public GetMD5Handler(String path, String recordid, String tenant, int length,
                long starttime) {
            this.path = path;
            this.recordid = recordid;
            this.tenant = tenant;
            this.length = length;
            this.starttime = starttime;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                long fileSizes = FileUtil.getFileSizes(path);
                // A size of -1 is treated as unreadable and ends the chain without any URL
                // request.
                if (fileSizes != -1) {
                    RequestGetUploadUrl.post(UploadAVMeetVoiceService.this, (String) msg.obj,
                            fileSizes, 26, new GetUrlHandler(path, recordid,
                                    tenant, length, starttime));
                } else {
                    T.showShort(CAMApp.getInstance(), "音视频会议语音文件大小获取失败");
                    handlerFail(tenant, recordid, getPicName(path));
                }
                break;
            case 1:
                CAMLog.v(TAG, "音视频会议上传语音失败FILE_BEAN_IS_NULL");
                handlerFail(tenant, recordid, getPicName(path));
                break;
            case 2:
                CAMLog.v(TAG, "音视频会议上传语音失败MD5_IS_NULL");
                handlerFail(tenant, recordid, getPicName(path));
                break;

            }
        }
    }

}
