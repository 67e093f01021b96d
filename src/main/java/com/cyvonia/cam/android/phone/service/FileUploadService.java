/*
 * Uploads a batch of local files handed over in the start Intent, then registers each one through
 * DocumentHttp and reports progress by broadcast. For each bean with a path, an MD5 task reports
 * to FileMD5Handler, which asks DocumentHttp for an ossid, url and heads that UrlHandler receives.
 * UrlHandler starts a FileUpload or an UploadFile task through an app-wide controller, or skips
 * the transfer when no url comes back. After a transfer succeeds, YunHandler rewrites the bean
 * with the server's id and may chain a share request to AddToMyShareHandler. The count field
 * tracks files still in flight; most end-of-chain paths decrement it through isCanStopService, and
 * the service stops itself when it reaches zero.
 */
package com.cyvonia.cam.android.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ChatMsgBase;
import com.cyvonia.cam.android.communication.db.MsgRecordDbHelper;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.CreateFileMD5AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.DocumentHttp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.transfer.utils.Toolkit;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service with no binding; all work runs through Handler callbacks and upload tasks owned
 * by CAMApp's controllers, so the service object only coordinates and records state.
 */
public class FileUploadService extends Service{
    private LatelyFileDbHelper dbHelper = null;
    private String tarFloderId = null;
    private Intent uploadProgressIntent;
    private MsgRecordDbHelper msgRecordDbHelper;
    /**
     * Number of files whose chain has not yet ended; it grows by the batch size on every start
     * command and shrinks in isCanStopService.
     */
    private int count = 0;
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both database helpers are fetched again on every start command for the tenant that is
        // current at that moment, so later callbacks use the helpers of the most recent start.
        dbHelper = CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant());
        msgRecordDbHelper = CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant());
        // One shared Intent carries every progress broadcast. Each send method clears the
        // "fileid" and "extra_is_need_add" extras that it does not set itself.
        uploadProgressIntent = new Intent("file_progress_intent_filter");
        // The Intent extra is expected to be an ArrayList of FileBean; the unchecked cast is not
        // verified, so a different serializable type would fail only when its elements are read.
        @SuppressWarnings("unchecked")
        ArrayList<FileBean> fileBeansToUplod = (ArrayList<FileBean>) intent
                .getSerializableExtra("extra_file_bean");
        tarFloderId = intent.getStringExtra("tarFolderId");
        if (fileBeansToUplod != null) {
            // The count is added to, not assigned, so a second start that arrives while a first
            // batch is still uploading keeps both batches alive, e.g. 2 pending plus 3 new gives
            // 5.
            count += fileBeansToUplod.size();
            for (int i = 0; i < fileBeansToUplod.size(); i++) {
                FileBean fileBean = fileBeansToUplod.get(i);
                if (fileBeansToUplod != null && !StringUtil.isEmpty(fileBean.getPath())) {
                    // Each file gets its own FileMD5Handler that holds the bean. Because the
                    // handler is built here with no looper argument, it is bound to the looper of
                    // the thread that runs onStartCommand.
                    CreateFileMD5AsyncTask asyncTask = new CreateFileMD5AsyncTask(
                            new FileMD5Handler(fileBean), fileBean.getPath());
                    asyncTask.execute(0);
                }
            }
        }
        // START_REDELIVER_INTENT asks the system to restart the service and resend the last Intent
        // if the process is killed before stopSelf is called.
        return Service.START_REDELIVER_INTENT;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Path for files up to 512000 bytes. It sends one FileUpload carrying the server-supplied
     * heads, and that task is registered with the simple runnable controller under the bean's id.
     */
    private void fileUploadStart(final FileBean uploadFile, String url, File file, String fileName,
                                 ArrayList<Heads> heads, final String ossid) {
        // The bean's id doubles as the runnable id, and the controller uses it to remove or start
        // the task.
        uploadFile.setRunnableId(uploadFile.getId());
        FileUpload fileUpload = new FileUpload(url, file, heads, new FileListener() {
            // Per-upload state that is kept inside the anonymous listener: the time of the last
            // progress report and the last computed percentage.
            long currentTime = System.currentTimeMillis();
            int progress = 0;
            @Override
            public void onSuccess(String success, byte[] result) {
                CAMApp.getInstance().getSimpleFileRunnableControlInst()
                        .removeTask(uploadFile.getRunnableId());
                // The ossid is written to the bean and any linked chat message before the file is
                // registered, so the message record points at the uploaded object.
                updateFileMsgOssid(uploadFile, ossid);
                // progress holds the last throttled value from onProgress, so it can be below 100
                // here; for example, a small file whose transfer ends within one second keeps 0.
                uploadFile.setProgress(progress);
                YunHandler yunHandler = new YunHandler(uploadFile);
                // Registration with the target folder is asynchronous; YunHandler takes over the
                // count decrement from here.
                DocumentHttp.post(FileUploadService.this, yunHandler, uploadFile.getOssid(),
                        uploadFile.getName(), uploadFile.getTarFolderId());
            }
            @Override
            public void onProgress(long transfered, long total) {
                // Progress is reported at most about once per second. Calls that arrive within
                // 1000 ms of the last report are dropped entirely.
                if (System.currentTimeMillis() - currentTime > 1000) {
                    // The multiplication happens in long before dividing, so large files do not
                    // overflow; for example, 256000 of 512000 bytes gives 25600000 / 512000 = 50.
                    // A total of 0 would throw ArithmeticException.
                    progress = (int) (transfered * 100 / total);
                    uploadFile.setStatus(1);
                    uploadFile.setProgress(progress);
                    currentTime = System.currentTimeMillis();
                    sendFileUploadProgressBroad(uploadFile);
                }
            }
            @Override
            public void onFailure(Exception e, String msg) {
                // The task is removed from the controller first, so the same runnable id can be
                // registered again if the user retries.
                CAMApp.getInstance().getSimpleFileRunnableControlInst()
                        .removeTask(uploadFile.getRunnableId());
                uploadFile.setStatus(3);
                // An InterruptedIOException turns status 3 into 7. The status chosen here then
                // selects which of the two message texts is built below.
                if (e != null && e instanceof InterruptedIOException) {
                    uploadFile.setStatus(7);
                }
                sendFileUploadProgressBroad(uploadFile);
                // This branch stores the whole bean with replaceFile, whereas the multi-part path
                // below only updates the status column.
                if (dbHelper != null) {
                    dbHelper.replaceFile(uploadFile);
                }
                // The text is built from fixed prefix and suffix strings around the file name. The
                // prefix is the same in every case, and the suffix depends on isAddToMyShare and
                // on whether the status is 7.
                String str = "";
                if (uploadFile.isAddToMyShare()) {
                    if (uploadFile.getStatus() == 7) {
                        str = "\u6587\u4ef6\u201c"
                                + uploadFile.getName()
                                + "\u201d\u53d6\u6d88\u5171\u4eab";
                    } else {
                        str = "\u6587\u4ef6\u201c" + uploadFile.getName() + "\u201d\u5171\u4eab\u5931\u8d25";
                    }
                } else {
                    if (uploadFile.getStatus() == 7) {
                        str = "\u6587\u4ef6\u201c" + uploadFile.getName() + "\u201d\u53d6\u6d88\u4e0a\u4f20";
                    } else {
                        str = "\u6587\u4ef6\u201c" + uploadFile.getName() + "\u201d\u4e0a\u4f20\u5931\u8d25";
                    }
                }
                // The text goes through ToastHandler, which is bound to the main looper, because
                // this listener may be invoked off the main thread.
                ToastHandler toastHandler = new ToastHandler();
                Message msg1 = new Message();
                msg1.obj = str;
                toastHandler.sendMessage(msg1);
                isCanStopService();
            }
        });
        // Nothing is registered or started when the bean has no id. In that case no callback
        // fires, and this file never decrements count.
        if (!StringUtil.isEmpty(uploadFile.getRunnableId())) {
            fileUpload.setThreadId(uploadFile.getRunnableId());
            CAMApp.getInstance().getSimpleFileRunnableControlInst().addTask(fileUpload);
            CAMApp.getInstance().getSimpleFileRunnableControlInst().start(uploadFile.getRunnableId());
        }
    }
    /**
     * Path for files over 512000 bytes. It uses UploadFile with record id 7 and the multi-file
     * controller, and ignores the heads returned by the server.
     */
    private void filefileUploadStart(final FileBean uploadFile, String url, File file,
                                     int recordId, final String ossid) {
        // Toolkit.createUploadRecorderFile is called before the UploadFile task is built on every
        // multi-part start.
        Toolkit.createUploadRecorderFile(this);
        uploadFile.setRunnableId(uploadFile.getId());
        UploadFile fileUpload = new UploadFile(CAMApp.getInstance(), url, file, recordId,
                new FileListener() {
                    long currentTime = System.currentTimeMillis();
                    int progress = 0;
                    @Override
                    public void onSuccess(String success, byte[] result) {
                        CAMApp.getInstance().getMultiFileUpControlInst()
                                .removeTask(uploadFile.getRunnableId());
                        updateFileMsgOssid(uploadFile, ossid);
                        uploadFile.setProgress(progress);
                        YunHandler yunHandler = new YunHandler(uploadFile);
                        DocumentHttp.post(FileUploadService.this, yunHandler,
                                uploadFile.getOssid(), uploadFile.getName(), uploadFile.getTarFolderId());
                    }
                    @Override
                    public void
                            onProgress(long transferedLength, long totalSize) {
                        if (System.currentTimeMillis() - currentTime > 1000) {
                            progress = (int) (transferedLength * 100 / totalSize);
                            uploadFile.setStatus(1);
                            uploadFile.setProgress(progress);
                            sendFileUploadProgressBroad(uploadFile);
                            currentTime = System.currentTimeMillis();
                        }
                    }
                    @Override
                    public void onFailure(Exception error, String msg) {
                        // Same failure handling as the single-part listener, except that the
                        // database update only writes the status through updateFileStatus.
                        CAMApp.getInstance().getMultiFileUpControlInst()
                                .removeTask(uploadFile.getRunnableId());
                        uploadFile.setStatus(3);
                        if (error != null && error instanceof InterruptedIOException) {
                            uploadFile.setStatus(7);
                        }
                        sendFileUploadProgressBroad(uploadFile);
                        if (dbHelper != null) {
                            dbHelper.updateFileStatus(uploadFile.getId(),uploadFile.getStatus());
                        }
                        String str = "";
                        if (uploadFile.isAddToMyShare()) {
                            if (uploadFile.getStatus() == 7) {
                                str = "\u6587\u4ef6\u201c"
                                        + uploadFile.getName()
                                        + "\u201d\u53d6\u6d88\u5171\u4eab";
                            } else {
                                str = "\u6587\u4ef6\u201c" + uploadFile.getName()
                                        + "\u201d\u5171\u4eab\u5931\u8d25";
                            }
                        } else {
                            if (uploadFile.getStatus() == 7) {
                                str = "\u6587\u4ef6\u201c" + uploadFile.getName()
                                        + "\u201d\u53d6\u6d88\u4e0a\u4f20";
                            } else {
                                str = "\u6587\u4ef6\u201c"
                                        + uploadFile.getName()
                                        + "\u201d\u4e0a\u4f20\u5931\u8d25";
                            }
                        }
                        ToastHandler toastHandler = new ToastHandler();
                        Message msg1 = new Message();
                        msg1.obj = str;
                        toastHandler.sendMessage(msg1);
                        isCanStopService();
                    }
                });
        // Registration and start are again keyed by the bean id, and an empty id leaves the file
        // without any callback.
        if (!StringUtil.isEmpty(uploadFile.getRunnableId())) {
            fileUpload.setThreadID(uploadFile.getRunnableId());
            CAMApp.getInstance().getMultiFileUpControlInst().addTask(fileUpload);
            CAMApp.getInstance().getMultiFileUpControlInst()
                    .start(uploadFile.getRunnableId());
        }
    }
    /**
     * The counter is clamped at zero so that extra calls cannot drive it negative. For example,
     * with two files, the first completion leaves 1 and the second reaches 0 and calls stopSelf.
     */
    private void isCanStopService() {
        if (count > 0) {
            count--;
        }
        if (count == 0) {
            stopSelf();
        }
    }
    /**
     * First callback of the chain; it receives the MD5 computed by CreateFileMD5AsyncTask for the
     * bean it was built with.
     */
    private class FileMD5Handler extends Handler {
        private FileBean waitUploadFile = null;
        public FileMD5Handler(FileBean uploadfile) {
            waitUploadFile = uploadfile;
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                String md5 = (String) msg.obj;
                // With a checksum, the service requests upload details from DocumentHttp using the
                // md5, the file size and the constant 7; the reply goes to a new UrlHandler for
                // the same bean.
                if (!StringUtil.isEmpty(md5)) {
                    UrlHandler urlHandler = new UrlHandler(waitUploadFile);
                    DocumentHttp.post(FileUploadService.this, urlHandler, md5,
                            waitUploadFile.getSize(),7);
                } else {
                    // An empty checksum ends the chain at status 10. The bean is broadcast and the
                    // database is updated, and count is decremented even when the bean is null.
                    if (waitUploadFile != null) {
                        waitUploadFile.setStatus(10);
                        String str = "";
                        if (waitUploadFile.isAddToMyShare()) {
                            str = "\u6587\u4ef6\u201c" + waitUploadFile.getName() + "\u201d\u5171\u4eab\u5931\u8d25";
                        } else {
                            str = "\u6587\u4ef6\u201c" + waitUploadFile.getName() + "\u201d\u4e0a\u4f20\u5931\u8d25";
                        }
                        T.showLong(CAMApp.getInstance(), str);
                        sendFileUploadProgressBroad(waitUploadFile);
                        if (dbHelper != null) {
                            dbHelper.updateFileStatus(waitUploadFile.getId(), 10);
                        }
                    }
                    isCanStopService();
                }
            }else {
                isCanStopService();
            }
        }
    }
    /**
     * Handles the reply to the upload-details request. It picks the transfer path by file size, or
     * registers the file at once when no url is returned.
     */
    private class UrlHandler extends Handler {
        private FileBean waitUploadFile = null;
        public UrlHandler(FileBean uploadfile) {
            waitUploadFile = uploadfile;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A missing reply releases this file's share of the count.
            if (msg == null) {
                isCanStopService();
                return;
            }
            // Every branch that cannot continue the chain calls isCanStopService, so each file
            // releases its count exactly where its processing stops.
            if (msg.obj != null) {
                JSONObject obj = (JSONObject) msg.obj;
                if (obj != null) {
                    // Helper.check decides whether the reply is treated as accepted. Rejected
                    // replies go to the status-3 branch further down.
                    if (Helper.check(obj)) {
                        String ossid = obj.optString("ossid");
                        String url = obj.optString("url");
                        JSONArray heads = obj.optJSONArray("heads");
                        if (!StringUtil.isEmpty(ossid)) {
                            // The database stores the ossid with a "TEMP_" prefix while the bean
                            // keeps the bare value; updateFileMsgOssid later writes the bare value
                            // when a chat message is linked.
                            if (dbHelper != null) {
                                dbHelper.updateFileOssId(waitUploadFile.getId(),
                                        "TEMP_" + ossid);
                            }
                            waitUploadFile.setOssid(ossid);
                            ArrayList<Heads> headArray = null; 
                            // The heads are parsed only when present, so headArray can still be
                            // null when it is passed to fileUploadStart.
                            if (heads != null) {
                                headArray = JSONParseHelper.getHeads(heads);
                            }
                            if (!StringUtil.isEmpty(url)) {
                                String fileName = waitUploadFile.getName();
                                String nativePath = waitUploadFile.getPath();
                                if (!StringUtil.isEmpty(nativePath)) {
                                    File file = new File(nativePath);
                                    // A blank path or name starts no transfer and does not
                                    // decrement count. A size of exactly 512000 bytes takes the
                                    // single-part path because the test is strictly greater.
                                    if (!StringUtil.isEmpty(fileName)) {
                                        // larger files go through the multi-part uploader
                                        if (waitUploadFile.getSize() > 500 * 1024) {
                                            filefileUploadStart(waitUploadFile, url, file, 7, ossid);
                                        } else {
                                            fileUploadStart(waitUploadFile, url, file,
                                                fileName, headArray, ossid);
                                        }
                                    }
                                }
                            } else {
                                // With an ossid but no url, the transfer step is skipped and the
                                // file goes straight to folder registration.
                                YunHandler yunHandler = new YunHandler(waitUploadFile);
                                DocumentHttp.post(FileUploadService.this, yunHandler, waitUploadFile.getOssid(),
                                        waitUploadFile.getName(),
                                        waitUploadFile.getTarFolderId());
                            }
                        } else {
                            // An accepted reply without an ossid ends the chain after a short
                            // message built from the file name.
                            T.showShort(CAMApp.getInstance(),
                                    waitUploadFile.getName() + "\u4e0a\u4f20\u5931\u8d25");
                            isCanStopService();
                        }
                    } else {
                        // On a rejected reply, the bean gets status 3, which is broadcast and
                        // stored, and the message wording depends on isAddToMyShare.
                        if (waitUploadFile != null) {
                            waitUploadFile.setStatus(3);
                            String str = "";
                            if (waitUploadFile.isAddToMyShare()) {
                                str = "\u6587\u4ef6\u201c"
                                        + waitUploadFile.getName()
                                        + "\u201d\u5171\u4eab\u5931\u8d25";
                            } else {
                                str = "\u6587\u4ef6\u201c"
                                        + waitUploadFile.getName()
                                        + "\u201d\u4e0a\u4f20\u5931\u8d25";
                            }
                            T.showLong(CAMApp.getInstance(), str);
                            sendFileUploadProgressBroad(waitUploadFile);
                            if (dbHelper != null) {
                                dbHelper.updateFileStatus(waitUploadFile.getId(),
                                        3);
                            }
                        }
                        // optString returns an empty string rather than null for a missing key, so
                        // this call runs whenever the check fails.
                        String explanation = obj.optString("explanation");
                        if (explanation != null) {
                            T.showShort(CAMApp.getInstance(), explanation);
                        }
                        // Counts the file off after a failed check.
                        isCanStopService();
                    }
                } else {
                    isCanStopService();
                }
            } else {
                isCanStopService();
            }
        }
    }
    /**
     * Final registration step, bound to the main looper. On success it replaces the local identity
     * of the bean with the one returned by the server.
     */
    private class YunHandler extends Handler {
        private FileBean uploadFile;
        public YunHandler(FileBean uloadFile) {
            super(FileUploadService.this.getMainLooper());
            uploadFile = uloadFile;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                isCanStopService();
                return;
            } else {
                if (msg.obj != null) {
                    JSONObject obj = (JSONObject) msg.obj;
                    if (obj != null) {
                        if (Helper.check(obj)) {
                            // Missing keys give defaults from optString and optLong, namely an
                            // empty string or 0, and those values are written into the bean
                            // unchanged.
                            String id = obj.optString("fileid");
                            String fileName = obj.optString("name");
                            long createTime = obj.optLong("createtime");
                            // The old id is kept so the broadcast and the database can relate the
                            // new server id to the entry that was tracked before.
                            String oldID = "";
                            if (uploadFile != null) {
                                String oldName = uploadFile.getName();
                                String oldDesc = uploadFile.getDescription();
                                oldID = uploadFile.getId();
                                uploadFile.setId(id);
                                uploadFile.setRecent(true);
                                uploadFile.setYun(true);
                                uploadFile.setDate(createTime);
                                uploadFile.setName(fileName);
                                uploadFile.setStatus(2);
                                // For shared files the count decrement is deferred to
                                // AddToMyShareHandler; otherwise the chain ends here with
                                // isCanStopService.
                                if (uploadFile.isAddToMyShare()) {
                                    uploadFile.setDescription("\u5b58\u5230\u5171\u4eab");
                                    JSONArray ids = new JSONArray();
                                    ids.put(uploadFile.getId());
                                    // groups stays null when groupsStr is empty or is not a valid
                                    // JSON array; the parse error is only printed.
                                    JSONArray groups = null;
                                    if (!StringUtil.isEmpty(uploadFile.getGroupsStr())) {
                                        try {
                                            groups = new JSONArray(uploadFile.getGroupsStr());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The share request carries a one-element id array holding the
                                    // new server id, the constant 3, the ACL type of the bean and
                                    // the groups.
                                    AddToMyShareHandler addToMyShareHandler = new AddToMyShareHandler(uploadFile);
                                    DocumentHttp.post(FileUploadService.this, addToMyShareHandler, ids,
                                            3, uploadFile.getAclType(), groups);
                                    uploadFile.setShared(true);
                                } else {
                                    T.showLong(CAMApp.getInstance(), "\u6587\u4ef6\u201c"
                                            + uploadFile.getName()
                                            + "\u201d\u4e0a\u4f20\u6210\u529f");
                                    uploadFile.setDescription("\u5b58\u5230\u4e91\u76d8");
                                    isCanStopService();
                                }
                                // Type 2 beans are announced as a progress update naming the old
                                // id, and other types with the extra_is_need_add flag set to true.
                                if (uploadFile.getType() == 2) {
                                    sendFileUploadProgressBroad(uploadFile, oldID);
                                } else {
                                    sendAddFileUploadBroad(uploadFile, oldID);
                                }
                            }
                            if (dbHelper != null) {
                                // For type 2 the old row is deleted before replaceFile writes the
                                // bean under its new id, so only one row remains. Other types keep
                                // the old row as well.
                                if (uploadFile.getType() == 2) {
                                    dbHelper.deleFile(oldID);
                                }
                                dbHelper.replaceFile(uploadFile);
                            }
                        } else {
                            // The failure path writes status 3 under the id the bean still has,
                            // because the id is replaced only on success.
                            String str = "";
                            if (uploadFile != null) {
                                if (uploadFile.isAddToMyShare()) {
                                    str = "\u6587\u4ef6\u201c"
                                            + uploadFile.getName()
                                            + "\u201d\u5171\u4eab\u5931\u8d25";
                                    T.showLong(CAMApp.getInstance(),
                                            str);
                                } else {
                                    str = "\u6587\u4ef6\u201c"
                                            + uploadFile.getName()
                                            + "\u201d\u4e0a\u4f20\u5931\u8d25";
                                    T.showLong(CAMApp.getInstance(),
                                            str);
                                }
                                if (dbHelper != null) {
                                    dbHelper.updateFileStatus(uploadFile.getId(),
                                            3);
                                }
                            }
                            String explanation = obj.optString("explanation");
                            if (explanation != null) {
                                T.showShort(CAMApp.getInstance(), explanation);
                            }
                            isCanStopService();
                        }
                    } else {
                        isCanStopService();
                    }
                } else {
                    isCanStopService();
                }
                return;
            }
        }
    }
    /**
     * Writes the bare ossid to the bean, and when the bean carries a parseable chat message, also
     * to that message's stored content and to the recent-file row.
     */
    private void updateFileMsgOssid(FileBean uploadFile, String ossid) {
        uploadFile.setOssid(ossid);
        // getChatMsgBase parses the bean's chat message, and a null result skips both database
        // writes below.
        ChatMsgBase msgBase = JSONParseHelper.getChatMsgBase(uploadFile.getChatMessage());
        if (msgBase != null) {
            CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
                    .updateMsgContent(msgBase.userId, msgBase.msgId, msgBase.receiveType, uploadFile.toString());
            CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
                    .updateFileOssId(uploadFile.getId(), uploadFile.getOssid());
        }
        if (uploadFile.getType() == 2) {
            if (!StringUtil.isEmpty(uploadFile.getOssid())) {
                if (uploadFile.getOssid().startsWith("TEMP_")) {
                    // nothing is done for temporary ids here
                }
            }
        }
    }
    /**
     * Plain progress update without the old id and without the add flag, so a receiver cannot
     * confuse it with an id change.
     */
    private void sendFileUploadProgressBroad(FileBean uploadFile) {
        uploadProgressIntent.removeExtra("fileid");
        uploadProgressIntent.removeExtra("extra_is_need_add");
        uploadProgressIntent.putExtra("extra_file_bean", uploadFile);
        uploadProgressIntent.putExtra("broadcast_direction", 0);
        sendBroadcast(uploadProgressIntent);
    }
    /**
     * Progress update that also names the previous id, sent after registration of a type 2 bean.
     */
    private void sendFileUploadProgressBroad(FileBean uploadFile, String oldId) {
        uploadProgressIntent.removeExtra("extra_is_need_add");
        uploadProgressIntent.putExtra("extra_file_bean", uploadFile);
        uploadProgressIntent.putExtra("fileid", oldId);
        uploadProgressIntent.putExtra("broadcast_direction", 0);
        sendBroadcast(uploadProgressIntent);
    }
    /**
     * This method sets all four extras itself, so nothing has to be cleared before sending.
     */
    private void sendAddFileUploadBroad(FileBean uploadFile, String oldId) {
        uploadProgressIntent.putExtra("extra_file_bean", uploadFile);
        uploadProgressIntent.putExtra("fileid", oldId);
        uploadProgressIntent.putExtra("extra_is_need_add", true);
        uploadProgressIntent.putExtra("broadcast_direction", 0);
        sendBroadcast(uploadProgressIntent);
    }
    /**
     * Resets a bean to id, name and description with status 7, type 1 and date 0, but only when
     * the bean is non-null and the id is non-empty; the name and description are not checked.
     */
    private void restoreFileBean(FileBean bean, String name, String id, String description) {
        if (bean != null && !StringUtil.isEmpty(id) && !StringUtil.isEmpty(id)) {
            bean.setId(id);
            bean.setName(name);
            bean.setDescription(description);
            bean.setStatus(7);
            bean.setType(1);
            bean.setDate(0L);
        }
    }
    /**
     * Hands a text to T.showLong on the main looper; a null or empty text is ignored.
     */
    private class ToastHandler extends Handler {
        public ToastHandler() {
            super(FileUploadService.this.getMainLooper());
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                String str = (String) msg.obj;
                if (!StringUtil.isEmpty(str)) {
                    T.showLong(CAMApp.getInstance(), str);
                }
                
            }
        }
        
    }
    /**
     * Receives the reply to the share request started by YunHandler and ends that file's chain.
     */
    private class AddToMyShareHandler extends Handler {
        private FileBean shareFile;
        public AddToMyShareHandler(FileBean shareFile) {
            super(FileUploadService.this.getMainLooper());
            this.shareFile = shareFile;
        }
        @Override
        public void handleMessage(Message msg) {
            // Only a JSONObject reply is examined. Anything else, including a null message, goes
            // straight to the count decrement.
            if (msg != null && msg.obj != null && msg.obj instanceof JSONObject) {
                JSONObject obj = (JSONObject) msg.obj;
                if (obj != null) {
                    // The share result is stored per file id as true or false, and the explanation
                    // text from the reply accompanies a failure.
                    if (Helper.check((JSONObject)msg.obj)) {
                        T.showLong(CAMApp.getInstance(), "\u6587\u4ef6\u201c"
                                + shareFile.getName() + "\u201d\u5171\u4eab\u6210\u529f");
                        if (dbHelper != null) {
                            dbHelper.updateFileIsShare(shareFile.getId(), true);
                        }
                    } else {
                        if(shareFile != null){
                            T.showLong(CAMApp.getInstance(), "\u6587\u4ef6\u201c"
                                    + shareFile.getName() + "\u201d\u5171\u4eab\u5931\u8d25");
                            if (dbHelper != null) {
                                dbHelper.updateFileIsShare(shareFile.getId(), false);
                            }
                        }
                        String explanation = obj.optString("explanation");
                        T.showShort(CAMApp.getInstance(), explanation);
                    }
                }
            }
            // Runs for every reply, accepted or not, and releases the count that YunHandler kept
            // for shared files.
            isCanStopService();
        }
    }
    
}
