/*
 * Uploads the chat pictures listed in a start intent and sends each picture's chat message once
 * its file is stored. Each picture passes through a chain of handlers: an MD5 task, an upload-URL
 * request, a FileUpload transfer, a server notify post, a rename from the waiting directory to the
 * chat image directory, then RequestChat.post, whose progress is rebroadcast. A failure at any
 * step marks the message failed in the record and recent databases and broadcasts progress 101.
 * pendingPicCloud counts unfinished pictures, and at zero the app's upload tenant mark is cleared
 * and an end broadcast is sent.
 */
package com.cyvonia.cam.android.communication.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.ChatPhotoUpQueueBean;
import com.cyvonia.cam.android.communication.http.RequestChat;
import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.queue.ChatPhotoUpQueue;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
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
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.HttpMultipartPost;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs only as a started service, since onBind returns null; a caller supplies the FILES,
 * extra_chatmsg and tenantid extras through startService.
 */
public class UploadChatPicService extends Service {

    private static final String TAG = "respone chat_picservice";

    /** 开始结束广播 **/
    public static final String UPLOAD_CHAT_STARTEND_INTENT_FILTER =
            "upload_chat_startend_intent_filter";

    /** 开始结束广播运行状态--成功 **/
    public static final int STATUS_SUCCESS = 0;
    /** 开始结束广播运行状态--失败 **/
    public static final int STATUS_FAIL = 1;
    /** 开始结束广播运行状态--运行中 **/
    public static final int STATUS_RUNNING = 2;

    /** 开始结束广播--运行状态参数key **/
    public static final String RUN_STATUS = "run_status";
    /** 开始结束广播--租户参数key **/
    public static final String TENANT = "tenant";

    /** 更新聊天进度广播intentfilter **/
    public static final String UPDATE_CHAT_PROGRESS_INTENT_FILTER =
            "update_chat_progress_intent_filter";

    /**
     * Android API level, read on each start; at level 11 and above tasks run on es through
     * executeOnExecutor, and lower levels fall back to execute().
     */
    private int sdkVersion;

    /**
     * Set on each onStartCommand; the handlers and callbacks below all dereference it, so they
     * assume at least one start has happened.
     */
    private CAMApp camApp = null;
    private HashMap<String, String> map = new HashMap<String, String>();

    /**
     * Taken from the app, or from configuration when the app has none; after a ConfigException it
     * stays null, and the notify step then lands in its catch and fails the message.
     */
    private RequestURL urlObj = null;

    /**
     * One intent shared by handleProHandler and updateMsgFail; extras are overwritten, never
     * cleared, so keys set by an earlier broadcast are still present on later ones.
     */
    private Intent updateProgressIntent;

    /**
     * Holds picture and message pairs from the moment onStartCommand offers them until they are
     * polled; uploadPhoto also polls it to find its next item.
     */
    private ChatPhotoUpQueue upTranseferQueue = new ChatPhotoUpQueue();;

    /**
     * One worker thread for the MD5, notify and String-form rename tasks, so these background
     * steps for all pictures run one at a time in submission order.
     */
    private ExecutorService es = Executors.newSingleThreadExecutor();

    /**
     * Extra key for the ArrayList of PicInfo; its order must line up index by index with the
     * extra_chatmsg list.
     */
    public static final String FILES = "files";

    /**
     * Start/end broadcast intent, recreated on each start and reused by every
     * sendUploadStartEndBroad call.
     */
    private Intent uploadStartEndIntent;

    /**
     * Pictures started by uploadPicCloud and not yet finished; changed only under this service's
     * monitor, raised once per picture and lowered by finishPicCloud.
     */
    private int pendingPicCloud = 0;

    // 将发送进度转发为聊天进度广播
    private Handler handleProHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Expects arg1 to hold the progress value and obj to be a Bundle; the Bundle's ids,
            // info and createtime are copied onto the shared progress intent.
            updateProgressIntent.putExtra("pic_progress", msg.arg1);
            Bundle data = (Bundle) msg.obj;
            updateProgressIntent.putExtra("pic_msg_id", data.getString("pic_msg_id"));
            updateProgressIntent.putExtra("msgid", data.getString("msgid"));
            updateProgressIntent.putExtra("pic_msg_info", data.getString("pic_msg_info"));
            updateProgressIntent.putExtra("createtime", data.getLong("createtime"));
            // The flag is put only when the key is present, and nothing in this class removes it
            // from the shared intent.
            if (data.containsKey("pic_is_fail_resend")) {
                updateProgressIntent.putExtra("pic_is_fail_resend", true);
            }
            camApp.sendBroadcast(updateProgressIntent);
            super.handleMessage(msg);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @SuppressWarnings("unchecked")
    @Override
    public int onStartCommand(Intent intent,
            int flags,
            int startId) {

        // This and the fields below are reassigned on every onStartCommand, so a later start
        // replaces the intents and URL builder that callbacks from earlier pictures still read.
        sdkVersion = Build.VERSION.SDK_INT;
        camApp = (CAMApp) this.getApplication();

        // files and extra_chatmsg are parallel lists: item i of each forms one queue bean, so
        // chatMessages needs at least files.size() entries or the enqueue loop throws.
        ArrayList<PicInfo> files = (ArrayList<PicInfo>) intent
                .getSerializableExtra(FILES);
        String tenantId = intent.getStringExtra("tenantid");
        String staffId = intent.getStringExtra("staffid");

        ArrayList<ChatMessage> chatMessages =
                (ArrayList<ChatMessage>) intent.getSerializableExtra("extra_chatmsg");

        // Marks this tenant as busy uploading under type 4. It is reset to "" once every queued
        // upload has ended.
        camApp.setUploadServiceTenant(tenantId, 4);
        // A ConfigException from the configuration fallback is only printed, leaving urlObj null.
        urlObj = camApp.getRequestUrl();
        if (urlObj == null) {
            try {
                urlObj = camApp.getRequestUrlInConfig();
            }
            catch (ConfigException e) {
                e.printStackTrace();
            }
        }

        updateProgressIntent = new Intent(UPDATE_CHAT_PROGRESS_INTENT_FILTER);

        uploadStartEndIntent = new Intent(UPLOAD_CHAT_STARTEND_INTENT_FILTER);

        if (null == upTranseferQueue) {
            upTranseferQueue = new ChatPhotoUpQueue();
        }

        //把待上传图片入队列
        for (int i = 0; i < files.size(); i++) {
            upTranseferQueue
                    .offer(new ChatPhotoUpQueueBean(files.get(i), chatMessages.get(i)));
        }

        //发送开始广播
        sendUploadStartEndBroad(tenantId, STATUS_RUNNING);

        //单线程上传
        for (int i = 0; i < files.size(); i++) {
            // Polls exactly as many beans as were just offered. Each uploadPicCloud call only
            // starts an MD5 task and returns, so all pictures move through their callbacks side by
            // side while es runs their background work in sequence. The record id passed on is the
            // message's msgId.
            ChatPhotoUpQueueBean bean = upTranseferQueue.poll();
            uploadPicCloud(getPicFilePath(bean.getPicInfo().getPicName()), bean.getChatMessage().getMsgId(),
                    tenantId, bean.getChatMessage());
        }

        // If the process is killed, Android restarts the service and redelivers this intent, so
        // its pictures are queued and uploaded again.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * 上传图片PicInfo实例
     * @param picPath
     * @param recordid
     * @param tenantId
     * @param flag
     * @param startId
     * @param chatMessage
     */
    public void uploadPhoto(final String picPath,
            final String recordid,
            final String tenantId,
            final String flag,
            final int startId, final ChatMessage chatMessage) {

        // Builds the multipart upload with type "4"; the two callbacks below keep the app's
        // progress map updated and chain on to the next queued item.
        HttpMultipartPost post = new HttpMultipartPost(camApp,
                urlObj.reqUploadPic(tenantId, flag, recordid, "4"),
                picPath);

        post.setCallBack(new HttpMultipartPost.CallBack() {

            @Override
            public void update(Integer progress) {
                // Progress goes only into the app's map, keyed by record id and file name; nothing
                // is broadcast from here.
                camApp.updateUploadChatProgressMap(recordid,
                        getPicName(picPath), progress);
                CAMLog.v(TAG, "picname:" + getPicName(picPath) + " progress:" + progress);
            }
        });

        post.setCallBackMsg(new HttpMultipartPost.CallBackMsg() {

            @Override
            public void msg(JSONObject msg) {
                // Removes the entry stored after execute(), under the same key: PictureUpload
                // name, "_chat_", record id, "_", file name.
                camApp.getAsyncTaskMap().remove(RequestURL.Path.PictureUpload.name() + "_chat_"
                        + recordid + "_" + getPicName(picPath));
                CAMLog.v(TAG, msg.toString());
                // On success the reply's pic info goes through the JSONObject updatePicInfo, which
                // renames and then posts the chat, and the map shows 100. On failure the map gets
                // 101. Either way the next bean is polled and uploaded, so items go strictly one
                // after another.
                if (Helper.check(msg)) {
                    updatePicInfo(tenantId, chatMessage, msg);
                    camApp.updateUploadChatProgressMap(recordid,
                            getPicName(picPath),
                            100);
                    ChatPhotoUpQueueBean bean = upTranseferQueue.poll();
                    if (null != bean) {
                        new Handler();
                        // The next item is keyed by its PicInfo record id, whereas onStartCommand
                        // passes the message's msgId.
                        uploadPhoto(getPicFilePath(bean.getPicInfo().getPicName()), bean.getPicInfo().getRecordId(), tenantId, flag, startId, bean.getChatMessage());
                        CAMLog.v(TAG, bean.getPicInfo().getPicName());
                    }
                    else {
                        CAMLog.v(TAG, "upload chat pic stoped");

                        // This path ends the run directly without touching pendingPicCloud; the
                        // end broadcast carries STATUS_SUCCESS even when the last item failed.
                        camApp.setUploadServiceTenant("", 4);
                        sendUploadStartEndBroad(tenantId, STATUS_SUCCESS);
                    }

                }
                else {
                    int errCode = Helper.getErrCode(msg);
                    String errMsg = Helper.getErrReason(msg);

                    camApp.updateUploadChatProgressMap(recordid,
                            getPicName(picPath),
                            101);

                    ChatPhotoUpQueueBean bean = upTranseferQueue.poll();
                    if (null != bean) {
                        new Handler();
                        uploadPhoto(getPicFilePath(bean.getPicInfo().getPicName()), bean.getPicInfo().getRecordId(), tenantId, flag, startId, bean.getChatMessage());
                        CAMLog.v(TAG, bean.getPicInfo().getPicName());
                    }
                    else {
                        CAMLog.v(TAG, "upload chat pic stoped");

                        camApp.setUploadServiceTenant("", 4);
                        sendUploadStartEndBroad(tenantId, STATUS_SUCCESS);
                    }
                }
            }
        });
        post.execute();
        camApp.getAsyncTaskMap()
                .put(RequestURL.Path.PictureUpload.name() + "_chat_"
                                + recordid + "_" + getPicName(picPath),
                        post);
    }

    /**
     * Overwrites both extras on the one shared intent; it is sent through the service context,
     * while progress broadcasts go through camApp.
     */
    private void sendUploadStartEndBroad(String tenantId, int status) {
        uploadStartEndIntent.putExtra(RUN_STATUS, status);
        uploadStartEndIntent.putExtra(TENANT, tenantId);
        sendBroadcast(uploadStartEndIntent);
    }

    // 一个云端上传结束，全部结束后清除运行状态
    private synchronized void finishPicCloud(String tenantId) {
        // The >0 guard keeps an extra call from pushing the count below zero, and only the call
        // that takes it from 1 to 0 ends the run. Example: three pictures set it to 3. The third
        // finish, success or failure, clears the tenant mark and broadcasts STATUS_SUCCESS with
        // that caller's tenant.
        if (pendingPicCloud > 0 && --pendingPicCloud == 0) {
            camApp.setUploadServiceTenant("", 4);
            sendUploadStartEndBroad(tenantId, STATUS_SUCCESS);
        }
    }

    private String getPicName(String picPath) {
        // Returns the text after the last '/'. With no slash, lastIndexOf gives -1, so the whole
        // string comes back. For "/a/b/img.jpg" the result is "img.jpg".
        return picPath.substring(picPath.lastIndexOf("/")
                + 1);
    }

    private String getPicFilePath(String picPath) {
        // Places the name, passed through getCamSuffixPicName, in the waiting chat image
        // directory.
        return FileUtils.getWaitUpImagePathDir(FileUtils.waitChatImageDir) + File.separator + PhotoTransfer.getCamSuffixPicName(picPath);
    }

    private String getSucPicPath(String picPath) {
        // Same naming as getPicFilePath, but in the chat image directory where renamed files end
        // up.
        return FileUtils.getChatImagePathDir() + File.separator + PhotoTransfer.getCamSuffixPicName(picPath);
    }

    private void uploadPicCloud(String filePath,
            String recordId,
            String tenantId,
            ChatMessage chatMessage) {
        // Counted under the monitor before the MD5 task starts, so each later finishPicCloud call
        // for this picture has a matching increment.
        synchronized (this) {
            pendingPicCloud++;
        }
        // The handler's constructor arguments carry this picture's path, record id, tenant and
        // message through every later step.
        GetFileMD5Task getMD5Task = new GetFileMD5Task(filePath,
                new GetMD5Handler(filePath, recordId, tenantId, chatMessage));
        if (sdkVersion >= 11) {
            getMD5Task.executeOnExecutor(es,
                    0);
        }
        else {
            getMD5Task.execute(0);
        }
    }

    /**
     * Receives the MD5 task's result: what 0 carries the hash in obj, and what 1 and 2 both fail
     * the message.
     */
    private class GetMD5Handler extends Handler {

        private String path;
        private String recordid;
        private String tenant;

        private ChatMessage message;

        public GetMD5Handler(String path,
                String recordid,
                String tenant,
                ChatMessage message) {
            this.path = path;
            this.recordid = recordid;
            this.tenant = tenant;
            this.message = message;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A size of -1 is treated as unreadable and fails the message; otherwise the
                    // hash and size go to the upload-URL request with function 3.
                    long fileSize = FileUtil.getFileSizes(path);

                    if (fileSize != -1) {
                        RequestGetUploadUrl.postExecutor(
                                UploadChatPicService.this,
                                (String) msg.obj,
                                fileSize,
                                3,
                                new GetUrlHandler(path, recordid, tenant, message));
                    }
                    else {
                        T.showShort(CAMApp.getInstance(), "聊天图片文件大小获取失败");
                        updateMsgFail(tenant, message, recordid, path);
                    }

                    break;
                case 1:
                    updateMsgFail(tenant, message, recordid, path);
                    break;
                case 2:
                    updateMsgFail(tenant, message, recordid, path);
                    break;
            }
        }
    }

    /**
     * Handles the upload-URL reply for one picture and owns the later steps: file transfer, server
     * notify and notify reply. ossid is set when the reply arrives and read by the inner handler
     * when the transfer completes.
     */
    private class GetUrlHandler extends Handler {

        /**
         * Updated only inside onProgress, when 500 ms have passed since its last value.
         */
        private long lastNotifyTime = 0;

        private String path;
        private String recordid;
        private String tenant;
        private String ossid;

        private ChatMessage chatMessage;

        public GetUrlHandler(String path,
                String recordid,
                String tenant,
                ChatMessage chatMessage) {
            this.path = path;
            this.recordid = recordid;
            this.tenant = tenant;
            this.chatMessage = chatMessage;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    if (msg.obj != null && msg.obj instanceof Bundle) {
                        Bundle data = (Bundle) msg.obj;
                        // Case 0 means a transfer is needed; the Bundle supplies the ossid, the
                        // target URL and the headers for FileUpload.
                        ossid = data.getString("extra_ossid");
                        String url = data.getString("extra_url");
                        ArrayList heads = (ArrayList) data.getSerializable("extra_heads");

                        FileUpload fileUpload = new FileUpload(url, new File(path), heads, new FileListener() {

                            @Override
                            public void onSuccess(String response, byte[] contentByte) {
                                // Success moves to the notify step by messaging the inner handler
                                // instead of running that step inside the listener.
                                handler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onProgress(long size, long total) {
                                // Integer percent: 512 of 2048 bytes gives 25. total must be
                                // non-zero, since long division by zero throws.
                                long currentPro = size * 100 / total;

                                long curTime = System.currentTimeMillis();
                                if (curTime - lastNotifyTime > 500) {
                                    lastNotifyTime = System.currentTimeMillis();
                                }
                            }

                            @Override
                            public void onFailure(Exception ex, String strMsg) {
                                updateMsgFail(tenant, chatMessage, recordid, path);
                            }
                        });

                        // Record id and file name joined with no separator; the four-argument
                        // updateMsgFail removes the task by the same string, so both must be built
                        // alike.
                        String threadId = recordid + getPicName(path);
                        fileUpload.setThreadId(threadId);

                        CAMApp.getInstance()
                                .getSingleEsRunnableControlInst()
                                .addTask(fileUpload);
                        CAMApp.getInstance()
                                .getSingleEsRunnableControlInst()
                                .start(threadId);
                    }
                    else {
                        updateMsgFail(tenant, chatMessage, recordid, path);
                    }

                    break;
                case 1:
                    // Case 1 carries only an ossid and goes straight to the notify step without
                    // any FileUpload transfer.
                    if (msg.obj != null && msg.obj instanceof Bundle) {
                        Bundle data = (Bundle) msg.obj;
                        ossid = data.getString("extra_ossid");
                        handler.sendEmptyMessage(0);
                    }
                    else {
                        updateMsgFail(tenant, chatMessage, recordid, path);
                    }

                    break;
                case 101:
                    updateMsgFail(tenant, chatMessage, recordid, path);
                    // Fails the message first, then shows the server's error text, or a default
                    // text when it is empty.
                    if (msg.obj != null && msg.obj instanceof Bundle) {
                        Bundle data = (Bundle) msg.obj;
                        String errInfo = data.getString("extra_err_info");
                        T.showShort(CAMApp.getInstance(), StringUtil.isEmpty(errInfo)
                                ? "聊天图片请求上传链接失败"
                                : errInfo);
                    }
                    break;
                case 9702:
                    // Besides failing this message, stops the whole service.
                    updateMsgFail(tenant, chatMessage, recordid, path);
                    stopSelf();
                    break;
            }
        }

        /**
         * Notify step: posts ossid, recordid, picname and function 3 as UTF-8 JSON to
         * NotifyFileUpload, running on es. It does nothing when ossid is empty, and any exception
         * while building or starting the request shows a toast and fails the message.
         */
        private Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!StringUtil.isEmpty(ossid)) {
                    try {
                        FileUpNotifyServerTask task = new FileUpNotifyServerTask(
                                CAMApp.getInstance(),
                                notifyServerHandler,
                                null,
                                3);
                        HttpPost httpPost = new HttpPost(urlObj
                                .req(RequestURL.Path.NotifyFileUpload));
                        JSONObject obj = new JSONObject();

                        obj.put("ossid", ossid);
                        obj.put("recordid", recordid);
                        obj.put("picname", getPicName(path));
                        obj.put("function", 3);

                        CAMLog.v(TAG, "聊天图片上传成功通知服务器" + obj.toString());
                        StringEntity stringEntity = new StringEntity(obj.toString(),
                                "utf-8");
                        httpPost.setEntity(stringEntity);
                        if (sdkVersion >= 11) {
                            task.executeOnExecutor(
                                    es,
                                    new HttpJson(httpPost));
                        }
                        else {
                            task.execute(new HttpJson(httpPost));
                        }
                    }
                    catch (Exception e) {
                        T.showShort(CAMApp.getInstance(), "聊天图片上传成功通知服务器出错");
                        updateMsgFail(tenant, chatMessage, recordid, path);
                    }
                }
            }
        };

        /**
         * A what of 0 with a String body hands the server's pic info to the String updatePicInfo.
         * Any other what fails the message, and a what of 0 without a String does nothing.
         */
        private Handler notifyServerHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    if (msg.obj != null && msg.obj instanceof String) {
                        String resp = (String) msg.obj;
                        updatePicInfo(tenant, chatMessage, resp);
                    }
                }
                else {
                    updateMsgFail(tenant, chatMessage, recordid, path);
                }
            }
        };
    }

    /**
     * Receives the rename result. On success it stores the new pic info, sends the chat message
     * with it as content and finishes this picture; on failure it only fails the message.
     */
    private class RenameFinishHandler extends Handler {

        private JSONArray picInfo;
        private ChatMessage chatMessage;
        private String tenant;

        private long submitTime = 0;

        public RenameFinishHandler(String tenant,
                ChatMessage chatMessage,
                JSONArray picInfo) {
            this.tenant = tenant;
            this.chatMessage = chatMessage;
            this.picInfo = picInfo;
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    //改名成功
                    CAMApp.getInstance()
                            .getMsgRecordDbHelper(tenant)
                            .updateMsgPicInfo(chatMessage, picInfo.toString());

                    JSONObject requestParams = new JSONObject();

                    try {
                        requestParams.put("path", picInfo);
                        chatMessage.setContent(picInfo.toString());
                        // Cleared after use, together with chatMessage below; each handler
                        // instance serves a single rename result.
                        picInfo = null;
                        // handleProHandler receives this post's progress and rebroadcasts it as
                        // chat progress; the receive type and user id come from the message
                        // itself.
                        RequestChat.post(UploadChatPicService.this,
                                null,
                                chatMessage.getReceiveType(),
                                2,
                                chatMessage.getUserId(),
                                requestParams,
                                chatMessage,
                                handleProHandler);
                        chatMessage = null;
                    }
                    catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // Finishes this picture even when building the params threw a JSONException.
                    finishPicCloud(tenant);
                    break;
                case 1:
                    //改名失败
                    CAMLog.v(TAG, "rename failed");
                    // The two-argument updateMsgFail also calls finishPicCloud, so a failed rename
                    // still counts the picture as done.
                    updateMsgFail(tenant, chatMessage);
                    chatMessage = null;
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Parses the notify reply as a JSONArray of pic info, then renames the waiting file, and its
     * small_ copy if present, to the server's name on es. A parse failure fails the message.
     */
    private void updatePicInfo(String tenant,
            ChatMessage chatMessage,
            String picInfo) {
        try {
            JSONArray picInfoArr = new JSONArray(picInfo);
            PicInfo picInfoBean = JSONParseHelper.parsePicInfo(picInfoArr);

            PicInfo oldPicInfo =
                    JSONParseHelper.parsePicInfoFromArrayString(chatMessage.getContent());
            String oldPicName = oldPicInfo.getPicName();
            String newPicName = picInfoBean.getPicName();

            // Built from newPicName, not from the old name.
            String oldCamSufixPicName = PhotoTransfer
                    .getCamSuffixPicName(newPicName);
            RenameTask renameTask = new RenameTask(CAMApp.getInstance(),
                    new RenameFinishHandler(tenant, chatMessage, picInfoArr), 4);
            if (sdkVersion >= 11) {
                renameTask.executeOnExecutor(es, getNameMapList(oldPicName, oldCamSufixPicName));
            }
            else {
                renameTask.execute(getNameMapList(oldPicName, oldCamSufixPicName));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            updateMsgFail(tenant, chatMessage);
        }
    }

    /**
     * Same rename as the String form, but it pulls the array out of the response object, does
     * nothing when none is found, and starts the task with execute() instead of on es.
     */
    private void updatePicInfo(String tenant,
            ChatMessage chatMessage,
            JSONObject jsonObject) {
        JSONArray picInfoArr = JSONParseHelper.parsePicInfoArray(jsonObject);
        if (null != picInfoArr) {
            PicInfo picInfoBean = JSONParseHelper.parsePicInfo(picInfoArr);

            PicInfo oldPicInfo =
                    JSONParseHelper.parsePicInfoFromArrayString(chatMessage.getContent());
            String oldPicName = oldPicInfo.getPicName();
            String newPicName = picInfoBean.getPicName();

            String oldCamSufixPicName = PhotoTransfer
                    .getCamSuffixPicName(newPicName);
            RenameTask task = new RenameTask(CAMApp.getInstance(),
                    new RenameFinishHandler(tenant, chatMessage, picInfoArr), 4);

            task.execute(getNameMapList(oldPicName, oldCamSufixPicName));
        }
    }

    /**
     * A null message does nothing. Otherwise the record and the recent list are flagged as failed,
     * progress 101 is broadcast for that msgId, and the upload counts as ended.
     */
    private void updateMsgFail(String tenant, ChatMessage message) {
        if (message != null) {
            // The record is flagged by user id, msgId and receive type, and the recent list by
            // user id only.
            CAMApp.getInstance()
                    .getMsgRecordDbHelper(tenant)
                    .updateMsgSendFail(message.getUserId(), message.getMsgId(),
                            message.getReceiveType());
            CAMApp.getInstance()
                    .getMsgRecentDbHelper(tenant)
                    .updateRecentFailSend(message.getUserId());
            updateProgressIntent.putExtra("pic_progress", 101);
            updateProgressIntent.putExtra("pic_msg_id", message.getMsgId());
            camApp.sendBroadcast(updateProgressIntent);
            finishPicCloud(tenant);
        }
    }

    private void updateMsgFail(String tenant, //租户Id
            ChatMessage chatMessage, //消息对象
            String recordId, //上传记录Id
            String picOldPath) //图片原始路径
    {
        // Cancels the transfer task keyed by record id plus file name, the threadId set in
        // GetUrlHandler, before failing the message.
        CAMApp.getInstance()
                .getSingleEsRunnableControlInst()
                .removeTask(recordId + getPicName(picOldPath));
        updateMsgFail(tenant, chatMessage);
    }

    /**
     * Builds rename pairs of oldname in the waiting directory and newname in the chat image
     * directory. An empty old or new name yields an empty list. The small_ pair is added only when
     * that waiting file exists; an exception during the check is logged, and the main pair is
     * kept.
     */
    private ArrayList<HashMap<String, String>> getNameMapList(String oldPicName, String newPicName) {
        ArrayList<HashMap<String, String>> renameResList = new ArrayList<HashMap<String, String>>();

        if (!StringUtil.isEmpty(oldPicName) && !StringUtil.isEmpty(newPicName)) {
            HashMap<String, String> imgMap = new HashMap<String, String>();
            imgMap.put("oldname", getPicFilePath(oldPicName));
            imgMap.put("newname", getSucPicPath(newPicName));
            renameResList.add(imgMap);

            try {
                if (new File(getPicFilePath("small_" + oldPicName)).exists()) {
                    HashMap<String, String> smallImgMap = new HashMap<String, String>();
                    smallImgMap.put("oldname", getPicFilePath("small_" + oldPicName));
                    smallImgMap.put("newname", getSucPicPath("small_" + newPicName));
                    renameResList.add(smallImgMap);
                }
            }
            catch (Exception ex) {
                CAMLog.v(TAG, ex.toString());
            }
        }

        return renameResList;
    }

}
