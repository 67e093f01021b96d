/*
 * Uploads work-log pictures in the background, one chain per picture: MD5 hashing, an upload-URL
 * request, the file upload and a completion notice to the server, each step passing its result to
 * the next through a Handler. onStartCommand registers every picture it schedules in a name-keyed
 * map, and the success and failure paths end in updateSuccessStatus or updateFailStatus. Those two
 * methods remove the picture from the map, store its progress in the application object and
 * broadcast the change. When the map is empty, the service clears its tenant mark, broadcasts that
 * uploading has ended and stops itself.
 */
package com.cyvonia.cam.android.newlog.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.newlog.bean.SerializableList;
import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.FileUpNotifyServerTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.exception.ConfigException;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.FailUploadConfig;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.fileupload.UpTranseferQueue;

import java.io.File;
import java.util.ArrayList;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;

import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 类描述：工作日志图片上传服务端
 */
public class UploadImageServer extends Service {

    /**
     * Extra key for the serializable list of PicInfo entries that onStartCommand reads.
     */
    public static final String FILES = "files";

    /**
     * Boolean extra of the start/end broadcast: true when a start command begins, false when no
     * pictures are left pending.
     */
    public static final String IS_RUNNING = "is_running";

    public static final String TENANT = "tenant";

    /**
     * Action of the progress broadcast; the intent carries no extras, so receivers read the values
     * that were just written to the application's log-upload progress map.
     */
    public static final String UPDATE_PROGRESS_INTENT_FILTER = "update_log_progress_intent_filter";

    public static final String UPLOAD_STARTEND_INTENT_FILTER = "upload_log_startend_intent_filter";

    private static final String TAG = "respone uploadservice";

    private Intent updateProgressIntent;

    private Intent uploadStartEndIntent;

    private CAMApp camApp = null;

    private ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();

    /**
     * Tenant id from the start intent, used in fail records and in the start/end broadcast.
     */
    private String tenant = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each start intent replaces picInfos, tenant, the request URL and the queue, while the
     * pending map is created only when absent and so carries over between starts.
     * START_REDELIVER_INTENT makes the system restart the service with the last intent if the
     * process is killed before stopSelf.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        camApp = (CAMApp) getApplication();
        picInfos = (ArrayList<PicInfo>) intent
                .getSerializableExtra(UploadImageServer.FILES);
        tenant = intent.getStringExtra("tenantid");
        selfId = intent.getStringExtra("staffid");
        // Marks this tenant as uploading; the mark is set back to an empty tenant when the pending
        // map empties.
        camApp.setUploadServiceTenant(tenant, 1);
        urlObj = camApp.getRequestUrl();
        // If the config fallback also fails, urlObj stays null and the loop below registers the
        // pictures without uploading any.
        if (urlObj == null) {
            try {
                urlObj = camApp.getRequestUrlInConfig();
            } catch (ConfigException e) {
                e.printStackTrace();
            }
        }
        updateProgressIntent = new Intent(UPDATE_PROGRESS_INTENT_FILTER);
        uploadStartEndIntent = new Intent(UPLOAD_STARTEND_INTENT_FILTER);
        // The queue receives the whole list, and one entry is polled per picture, also for one
        // skipped as already uploading, so queue order and list order stay matched.
        upTranseferQueue = new UpTranseferQueue();
        upTranseferQueue.offer(picInfos);
        if (map == null) {
            map = new HashMap<String, String>();
        }
        sendUploadStartEndBroad(tenant, true);
        for (int i = 0; i < picInfos.size(); i++) {
            // Task key for this picture: log id 42 and name a.jpg give PictureUpload_42_a.jpg. A
            // key already in the application's task map means this picture is handled elsewhere,
            // so it is skipped and not added to the pending map.
            String procode = RequestURL.Path.PictureUpload.name() + "_"
                    + picInfos.get(i).getLog_id() + "_"
                    + picInfos.get(i).getPicName();
            if (camApp.getAsyncTaskMap().containsKey(procode)) {
                upTranseferQueue.poll();
                continue;
            }
            // Pictures skipped for a missing URL are still put in the map, so the map never
            // empties for them and the service keeps running.
            map.put(picInfos.get(i).getPicName(), i + "");
            if (urlObj == null) {
                continue;
            }
            final PicInfo nextTransFile = upTranseferQueue.poll();
            if (null != nextTransFile) {
                // Progress starts at 0 and is broadcast at once, so receivers show the picture
                // before hashing begins.
                camApp.updateLogUploadProgressMap(nextTransFile.getLog_id(),
                        nextTransFile.getPicName(), 0);
                sendBroadcast(updateProgressIntent);
                Handler handler = new Handler();
                // The picture is stored as failed before the upload starts, and only
                // updateSuccessStatus removes that record, so an upload that never finishes stays
                // recorded as failed.
                FailUploadConfig.failUpInfoSave(this,tenant, nextTransFile.getLog_id(),
                        nextTransFile.getPicName(), 1);
                // The Handler belongs to the thread running onStartCommand, and every picture gets
                // the same 50 ms delay, so all the chains start at about the same time.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadPicCloud(
                                getPicFilePath(nextTransFile.getPicName()),
                                nextTransFile.getLog_id());
                        CAMLog.v(TAG, nextTransFile.getPicName());
                    }
                }, 50);
            }
        }
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Picture name to its index in picInfos as text; its size is the number of pictures still
     * pending, and the service stops when it reaches zero.
     */
    private HashMap<String, String> map = null;

    private RequestURL urlObj = null;

    /** 当前正在操作的线程的进度 */
    private int currentProress = 0;

    private UpTranseferQueue upTranseferQueue = null;

    private String selfId = "";

    private void sendUploadStartEndBroad(String tenanid, boolean isRunning) {
        uploadStartEndIntent.putExtra(UploadImageServer.IS_RUNNING, isRunning);
        uploadStartEndIntent.putExtra(UploadImageServer.TENANT, tenanid);
        sendBroadcast(uploadStartEndIntent);
    }

    /**
     * Takes the text after the last slash: /a/b/x.jpg gives x.jpg. With no slash, lastIndexOf
     * returns -1 and the whole string is returned.
     */
    private String getPicName(String path) {
        int index = path.lastIndexOf("/");
        return path.substring(index + 1);
    }

    /**
     * 获取图片文件地址
     */
    private String getPicFilePath(String picName) {
        String path;
        // From API level 30 (Build.VERSION_CODES.R), the picture is looked up under
        // Tools.getFileRoot(null); older versions use FileTools.WAIT_IMAGE_PATH.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            path=Tools.getFileRoot(null)+ File.separator+picName;
        }else{
            path=FileTools.WAIT_IMAGE_PATH+File.separator+picName;
        }
        return path;
    }

    /**
     * The MD5 result arrives in a GetMD5Handler tied to this path and log id, which carries the
     * chain on to the URL request.
     */
    private void uploadPicCloud(String imgpath, String recodid) {
        GetFileMD5Task getFileMD5Task = new GetFileMD5Task(imgpath,
                new GetMD5Handler(imgpath, recodid));
        getFileMD5Task.execute(0);
    }

    /**
     * Handles the result of the MD5 task for one picture; msg.what 0 carries the MD5 text in
     * msg.obj, and 1 and 2 both end the picture as failed.
     */
    private class GetMD5Handler extends Handler {

        private String path = "";

        private String recordid = "";

        public GetMD5Handler(String path, String logid) {
            this.path = path;
            this.recordid = logid;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 成功生成MD5,获取文件大小并开始获取上传URL
                    long size = FileUtil.getFileSizes(path);
                    // A size of -1 means the size could not be read, and the picture then fails
                    // without any request.
                    if (size != -1) {
                        // The reply to the upload-URL request arrives in a GetUrlHandler for the
                        // same picture.
                        RequestGetUploadUrl.post(UploadImageServer.this,
                                (String) msg.obj, size, 1,
                                new GetUrlHandler(path, recordid));
                    } else {
                        T.showShort(CAMApp.getInstance(), "工作日志图片文件大小获取失败");
                        updateFailStatus(path, recordid);
                    }
                    break;
                case 1: // 失败生成MD5
                    T.showShort(CAMApp.getInstance(), "工作日志图片MD5生成失败0-2");
                    updateFailStatus(path, recordid);
                    break;
                case 2: // 失败生成MD5
                    T.showShort(CAMApp.getInstance(), "工作日志图片MD5生成失败0-1");
                    updateFailStatus(path, recordid);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ends one picture as failed: it cancels its upload task, broadcasts the fail flag, keeps the
     * fail record and sets progress to 101. It then stops the service once no pictures are left
     * pending.
     */
    private void updateFailStatus(String picPath, String logid) {
        CAMApp.getInstance().getSimpleFileRunnableControlInst().removeTask(logid + getPicName(picPath));
        Intent camreicon = new Intent();
        camreicon.setAction("com.cyvonia.action.broadcast");
        camreicon.putExtra("uploadImgFlag", "fail");
        sendBroadcast(camreicon);
        FailUploadConfig.failUpInfoSave(camApp,tenant, logid,
                getPicName(picPath), 1);
        // 101 lies outside the 0–100 percent range and marks the picture as failed for readers of
        // the progress map.
        camApp.updateLogUploadProgressMap(logid, getPicName(picPath), 101);
        camApp.sendBroadcast(updateProgressIntent);
        map.remove(getPicName(picPath));
        if (map.size() == 0) {
            CAMLog.v(TAG, "stop upservice");
            camApp.setUploadServiceTenant("", 1);
            sendUploadStartEndBroad(tenant, false);
            stopSelf();
        }
    }

    /**
     * Ends one picture as uploaded and sends the server's picture records to receivers as a
     * SerializableList under logpicture.
     */
    private void updateSuccessStatus(String path, String logid,
            JSONArray picInfos1) {
        // 上传成功
        camApp.updateLogUploadProgressMap(logid, getPicName(path), 100);
        camApp.sendBroadcast(updateProgressIntent);
        // Removes the fail record that onStartCommand stored before the upload.
        FailUploadConfig.removeFailInfo(camApp,tenant, logid,
                getPicName(path), 1);
        map.remove(getPicName(path));
        // 发送广播通知图片上传成功
        Intent camreicon = new Intent();
        camreicon.setAction("com.cyvonia.action.broadcast");
        SerializableList picKeyList = new SerializableList();
        ArrayList<HashMap<String, Object>> picMapList = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < picInfos1.length(); i++) {
            JSONObject obj = picInfos1.optJSONObject(i);
            // This local map hides the field only inside the loop; the size check after the loop
            // reads the field again.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("uploadtime", obj.optString("uploadtime"));
            map.put("Content-Type", obj.optString("Content-Type"));
            String picName = (String) obj.opt("picname");
            map.put("picname", picName);
            // The log id is the name before the first underscore: 123_a.jpg gives 123. A name
            // without an underscore is used whole.
            map.put("logid", picName.split("_")[0]);
            map.put("fileid", obj.optString("fileid"));
            map.put("picname", obj.optString("picname"));
            picMapList.add(map);
            // 移除图片上传进度
           camApp.removeMapFromLogUploadProgressMap(logid, picName);
        }
        picKeyList.setList(picMapList);
        camreicon.putExtra("uploadImgFlag", "succes");
        camreicon.putExtra("logpicture", picKeyList);
        sendBroadcast(camreicon);
        if (map.size() == 0) {
            CAMLog.v(TAG, "stop upservice");
            camApp.setUploadServiceTenant("", 1);
            sendUploadStartEndBroad(tenant, false);
            stopSelf();
        }
    }

    /**
     * Drives one picture from the upload-URL reply through the file upload to the server notice;
     * ossid is stored here because the notice is sent from a later message.
     */
    private class GetUrlHandler extends Handler {
        private String path;

        private String recordid;

        private String ossid;

        /**
         * Starts at 0, so the first progress callback always broadcasts.
         */
        private long lastNotifyTime = 0;

        public GetUrlHandler(String path, String logid) {
            this.path = path;
            this.recordid = logid;
        }

        /**
         * Receives the server's reply to the completion notice. A what of 0 with a Bundle counts
         * as success, 0 without a Bundle changes nothing, and any other value fails the picture.
         */
        private Handler notifyServerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        if (null != msg.obj && msg.obj instanceof Bundle) {
                            // The key matches the threadId under which the upload was added, so
                            // the finished task is removed from the runnable control.
                            CAMApp.getInstance().getSimpleFileRunnableControlInst().removeTask(recordid + getPicName(path));
                            handleAfterSucPic(path);
                            //成功上传通知服务器列表返回
                            Bundle bl = (Bundle) msg.obj;
                            String pidInfos = bl
                                    .getString("extra_worklog_picinfos");
                            try {
                                // A reply that does not parse as a JSON array sends the picture
                                // down the failure path instead.
                                JSONArray picInfos1 = new JSONArray(pidInfos);
                                updateSuccessStatus(path, recordid, picInfos1);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                updateFailStatus(path, recordid);
                            }
                        }
                        break;
                    default:
                        //通知服务器失败
                        updateFailStatus(path, recordid);
                        break;
                }
            }
        };

        /**
         * Reached after the file upload succeeds, or directly when the server returned only an
         * ossid; it sends the completion notice.
         */
        private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // 现在上传文件到cloud之后要上传成功通知文件服务器
                super.handleMessage(msg);
                // Without an ossid no notice is sent, and the picture's status and the pending map
                // are left as they are.
                if (StringUtil.isEmpty(ossid)) {
                    return;
                }
                try {
                    FileUpNotifyServerTask notify = new FileUpNotifyServerTask(
                            CAMApp.getInstance(), notifyServerHandler, null,
                            1);
                    // The body is JSON with ossid, recordid, picname and function 1, sent as UTF-8
                    // to the NotifyFileUpload path.
                    HttpPost post = new HttpPost(urlObj
                            .req(RequestURL.Path.NotifyFileUpload));
                    JSONObject json = new JSONObject();
                    json.put("ossid", ossid);
                    json.put("recordid", recordid);
                    json.put("picname", getPicName(path));
                    json.put("function", 1);
                    CAMLog.v(TAG, "工作日志图片上传成功通知服务器"+json.toString());
                    StringEntity strEntity = new StringEntity(json.toString(),
                            "utf-8");
                    post.setEntity(strEntity);
                    notify.execute(new HttpJson(post));
                } catch (Exception e) {
                    updateFailStatus(path, recordid);
                    T.showShort(CAMApp.getInstance(), "工作日志图片上传成功通知服务器出错");
                }
            }
        };

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Fails this picture and then stops the service, even if other pictures are still
                // in the pending map.
                case 9702:
                    updateFailStatus(path, recordid);
                    stopSelf();
                    break;
                case 0:// 获取到url开始上传
                    if (null != msg.obj && msg.obj instanceof Bundle) {
                        Bundle bundle = (Bundle) msg.obj;
                        ossid = bundle.getString("extra_ossid");
                        String url = bundle.getString("extra_url");
                        // The header list from the reply is passed to FileUpload along with the
                        // URL and the local file.
                        ArrayList<Heads> heads = (ArrayList<Heads>) bundle.getSerializable("extra_heads");
                        FileUpload up = new FileUpload(url, new File(path),
                                heads, new FileListener() {
                            @Override
                            public void onSuccess(String message,
                                    byte[] result) {
                                handler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onProgress(long current, long total) {
                                // Percent as integer division: 512 of 2048 bytes gives 25.
                                int progress = (int) (current * 100 / total);
                                camApp.updateLogUploadProgressMap(recordid, getPicName(path), progress);
                                // The progress map changes on every callback, but the broadcast
                                // goes out at most about once every 500 ms per picture.
                                if (System.currentTimeMillis()
                                        - lastNotifyTime > 500) {
                                    camApp.sendBroadcast(updateProgressIntent);
                                    lastNotifyTime = System.currentTimeMillis();
                                }
                            }

                            @Override
                            public void onFailure(Exception e, String message) {
                                updateFailStatus(path, recordid);
                            }
                        });
                        // Log id plus picture name, the same key that updateFailStatus and the
                        // success path use to remove the task.
                        String threadId = recordid + getPicName(path);
                        up.setThreadId(threadId);
                        CAMApp.getInstance().getSimpleFileRunnableControlInst().addTask(up);
                        CAMApp.getInstance().getSimpleFileRunnableControlInst().start(threadId);
                    } else {
                        updateFailStatus(path, recordid);
                    }
                    break;
                case 1:// 只返回ossid，直接通知服务器
                    if (null != msg.obj && msg.obj instanceof Bundle) {
                        Bundle bundle = (Bundle) msg.obj;
                        ossid = bundle.getString("extra_ossid");
                        handler.sendEmptyMessage(0);
                    } else {
                        updateFailStatus(path, recordid);
                    }
                    break;
                case 101:// 获取上传url的请求错误
                    updateFailStatus(path, recordid);
                    // The status is updated first; the toast shows the server's error text, or a
                    // general message when that text is empty.
                    if (null != msg.obj && msg.obj instanceof Bundle) {
                        Bundle bundle = (Bundle) msg.obj;
                        String errInfo = bundle
                                .getString("extra_err_info");
                        T
                                .showShort(CAMApp.getInstance(),
                                        StringUtil.isEmpty(errInfo) ? "工作日志图片请求上传链接失败"
                                                : errInfo);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /***
     * 本地存在对应图片时，移除上传成功的工作日志图片
     * 
     * @param imagePath
     */
    private void handleAfterSucPic(String imagePath){
        String localPath = FileTools.IMAGE_PATH+File.separator+getPicName(imagePath);
        boolean flag = false;
        if (!StringUtil.isEmpty(localPath)) {
            File file = new File(localPath);
            if (file.exists()) {
                flag = true;
            }
        }
        if (flag) {
            FileUtils.removeCamImage(imagePath);
        }
    }
}
