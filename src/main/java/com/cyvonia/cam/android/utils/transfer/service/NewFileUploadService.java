/*
 * Uploads the files handed in by start intents. Each FileBean is hashed, the hash is posted to the
 * server to get an ossid and an upload URL, the bytes are sent through one of two runnable
 * controllers chosen by file size, and a final notify request returns a new file id. Each stage
 * passes control to the next through a Handler callback: FileMD5Handler, then UrlHandler, then its
 * finiHandler, then NotifyHandler. Progress and results are broadcast on one reused intent. The
 * shared count field tracks the files still in flight across all starts, and the service stops
 * itself when it falls back to zero.
 */
package com.cyvonia.cam.android.utils.transfer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.meeting.db.MeetFileDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.CreateFileMD5AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.DocumentHttp;
import com.cyvonia.cam.android.phone.asynctask.FileUpNotifyServerTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.transfer.utils.Toolkit;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.transfer.TransferUtil;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewFileUploadService extends Service {

    /**
     * Points at the lately-file table for the current tenant. It is fetched again on every start,
     * and the function 19 branches of saveFile and delFile read it.
     */
    private LatelyFileDbHelper dbHelper = null;

    /**
     * Set only for functions 8 and 19 by initDBHelper. It is never reset, so a start with another
     * function keeps whatever an earlier start stored here.
     */
    private MeetFileDbHelper meetFileDbHelper;

    public static final String FUNCTION = "function";

    /**
     * Counts the files not yet finished across all starts. For example, one intent with 3 files
     * and a later one with 2 give 5, and the service stops after the fifth release brings it to 0.
     */
    private int count = 0;

    /**
     * A single intent is shared by every broadcast. Extras put on it stay there, so "fileid" and
     * "broadcast_direction" from the three-argument overload remain on later broadcasts.
     */
    private Intent uploadProgressIntent;
    
    /**
     * Overwritten by each start. Handlers copy it when they are built, so files from earlier
     * starts keep the function they arrived with.
     */
    private int function;

    private int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * A single-thread executor, so the notify tasks run one at a time in the order they were
     * submitted rather than on the shared AsyncTask pool.
     */
    private ExecutorService es;

    public NewFileUploadService() {
        es = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The lately-file helper is looked up again on every start, so a change of tenant between
        // starts is picked up here.
        dbHelper = CAMApp.getInstance().getLatelyFileDbHelper(
                CAMApp.getInstance().getTenant());
        ArrayList<FileBean> files = (ArrayList<FileBean>) intent
                .getSerializableExtra("extra_file_bean");
        // A missing extra gives -1. That value matches neither 8 nor 19, so initDBHelper, saveFile
        // and delFile do nothing for it.
        function = intent.getIntExtra(FUNCTION, -1);
        // The broadcast action comes from the function code. Listeners therefore receive only the
        // uploads of the function they registered for.
        uploadProgressIntent = new Intent(
                TransferUtil.getIntentFiler(function));
        initDBHelper(function);
        if (files != null) {
            // Adds to the running total rather than replacing it, because files from earlier
            // starts may still be uploading.
            count = count + files.size();
            for (int i = 0; i < files.size(); i++) {
                FileBean f = files.get(i);
                f.getOssid();
                // Each file is marked with status 1 and broadcast at once, before hashing starts.
                f.setStatus(1);
                sendFileUploadProgressBroad(f, function);
                if (files != null && !StringUtil.isEmpty(f.getPath())) {
                    // Files with an empty path are skipped after that first broadcast. They get no
                    // hash task, and nothing here subtracts them from count.
                    new CreateFileMD5AsyncTask(new FileMD5Handler(f),
                            f.getPath()).execute(0);
                }
            }
        }
        // START_REDELIVER_INTENT makes Android restart the service with this same intent if the
        // process is killed before the start finishes.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * 初始化数据库
     */
    public void initDBHelper(int function) {
        // Cases 8 and 19 load the same meeting-file helper for the current tenant. Every other
        // function leaves meetFileDbHelper as it was.
        switch (function) {
            case 8:
                meetFileDbHelper = CAMApp.getInstance().getMeetFileDbHelper(
                        CAMApp.getInstance().getTenant());
                break;
            case 19:
                meetFileDbHelper = CAMApp.getInstance().getMeetFileDbHelper(
                        CAMApp.getInstance().getTenant());
                break;

            default:
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Releases one file's share of count and calls stopSelf when nothing is left. The guard keeps
     * count from going below zero when it is called more often than files were counted.
     */
    private void isCanStopService() {
        if (count > 0) {
            count = count - 1;
        }
        if (count == 0) {
            this.stopSelf();
        }
    }

    private void sendFileUploadProgressBroad(FileBean f, int function) {
        // The action is set again on every send, so a broadcast for an older file uses its own
        // function even after a newer start has replaced the field.
        uploadProgressIntent.setAction(TransferUtil.getIntentFiler(function));
        uploadProgressIntent.putExtra("extra_file_bean", f);
        sendBroadcast(uploadProgressIntent);
    }

    /**
     * 发送上传文件进入服务器时得到的文件id和关联广播发送
     */
    private void sendFileUploadProgressBroad(FileBean f, String fileid, int function) {
        uploadProgressIntent.setAction(TransferUtil.getIntentFiler(function));
        uploadProgressIntent.putExtra("extra_file_bean", f);
        uploadProgressIntent.putExtra("fileid", fileid);
        uploadProgressIntent.putExtra("broadcast_direction", 0);
        sendBroadcast(uploadProgressIntent);
    }

    /**
     * Bound explicitly to the main looper, so the toast appears on the main thread whichever
     * thread sends the message. The upload listeners use it for this reason.
     */
    private class ToastHandler extends Handler {
        public ToastHandler() {
            super(NewFileUploadService.this.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            String str = null;
            if (msg != null) {
                str = (String) msg.obj;
                if (!StringUtil.isEmpty(str)) {
                    T.showLong(CAMApp.getInstance(), str);
                }
            }
        }
    }

    /**
     * 保存文件至数据库
     * 
     * @param update
     *            是否需要更新状态
     */
    public void saveFile(FileBean f, int function, boolean update) {
        String filePath = null;
        switch (function) {
            case 8:
                meetFileDbHelper.replaceFile(f);
                break;
            case 19:
                if (meetFileDbHelper == null) {
                    return;
                }
                // With update true, the status is chosen from the file's flags and from whether a
                // copy with the same name exists in the meeting file directory. For example, a
                // non-cloud recent file with that copy present gets 4, and without it gets 5.
                if (update) {
                    if (!f.isYun()) {
                        f.setDate(System.currentTimeMillis());
                        if (f.isRecent()) {
                            filePath = FileUtils.getMeetFilePathDir() + "/"
                                    + f.getName();
                            if (FileUtil.fileExist(filePath)) {
                                f.setStatus(4);
                            } else {
                                f.setStatus(5);
                            }
                        }
                        else {
                            f.setRecent(true);
                            f.setStatus(2);
                        }
                        dbHelper.replaceFile(f);
                    }
                    else {
                        filePath = FileUtils.getMeetFilePathDir() + "/"
                                + f.getName();
                        if (FileUtil.fileExist(filePath)) {
                            f.setStatus(4);
                        }
                        else {
                            f.setStatus(5);
                            f.setPath(filePath);
                        }
                    }
                }
                // Runs for function 19 whether or not update was set, after any status changes
                // above.
                meetFileDbHelper.replaceFile(f);

                break;
            default:
                break;
        }
    }

    /**
     * 从数据库删除文件记录
     */
    public void delFile(FileBean f, int function) {
        switch (function) {

            case 8:
                meetFileDbHelper.deleFile(f.getId());
                break;

            case 19:
                if (meetFileDbHelper == null) {
                    return;
                }
                // Only records that already carry a server ossid affect the lately table. A cloud
                // file is kept there as recent with status 5, and any other file is removed.
                if ((f.getOssid() != null && !f.getOssid().equals("")))// 已经上传到服务端的
                {
                    if (f.isYun()) {
                        f.setRecent(true);
                        f.setStatus(5);
                        dbHelper.replaceFile(f);
                    }
                    else {
                        dbHelper.deleFile(f.getId());
                    }
                }
                // The meeting record is always deleted for function 19 once the helper exists,
                // keyed by the id the bean holds at the moment of the call.
                meetFileDbHelper.deleFile(f.getId());
                break;
            default:
                break;
        }
    }

    /**
     * A standalone version of UrlHandler's notify step that takes its file and function as
     * arguments. On any message it posts the final notify request and routes the reply to
     * NotifyHandler.
     */
    public class finiHandler extends Handler {
        private FileBean waitUploadFile;

        private int function;

        public finiHandler(FileBean waitUploadFile, int function) {
            this.waitUploadFile = waitUploadFile;
            this.function = function;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CAMLog.v("respone", "人脸打卡上传成功后给服务器发送结束处理");
            FileUpNotifyServerTask notify = new FileUpNotifyServerTask(
                    CAMApp.getInstance(),
                    new NotifyHandler(waitUploadFile, function), null,
                    function);
            HttpPost post = null;
            // Function 8 uses the uploadPic path and adds applyid, applytype and type to the body.
            // Every other function uses NotifyFileUpload with only the four common keys.
            if (function == 8) {
                post = new HttpPost(CAMApp.getInstance()
                        .getRequestUrl()
                        .req(RequestURL.Path.uploadPic));
            }
            else {
                post = new HttpPost(CAMApp.getInstance()
                        .getRequestUrl()
                        .req(RequestURL.Path.NotifyFileUpload));
            }
            JSONObject json = new JSONObject();
            try {
                json.put("ossid", waitUploadFile.getOssid());
                json.put("picname", waitUploadFile.getName());
                json.put("recordid", waitUploadFile.getRecordId());
                json.put("function", function);
                if (function == 8) {
                    json.put("applyid", waitUploadFile.getRecordId());
                    json.put("applytype", waitUploadFile.applyType);
                    json.put("type", 1);
                }
                post.setEntity(new StringEntity(json.toString(), "utf-8"));
                // executeOnExecutor exists only from Honeycomb onward, so older systems fall back
                // to the default execute.
                if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    notify.executeOnExecutor(es, new HttpJson(post));
                }
                else {
                    notify.execute(new HttpJson(post));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the hash result from CreateFileMD5AsyncTask. A non-empty hash moves the file on to
     * the URL request, and anything else ends the file with status 10.
     */
    private class FileMD5Handler extends Handler {

        private FileBean waitUploadFile;

        private int function;

        public FileMD5Handler(FileBean waitUploadFile) {
            super();
            this.waitUploadFile = waitUploadFile;
            // The function is copied at construction, during the start that queued this file, so a
            // later start cannot change which function this file uses.
            this.function = NewFileUploadService.this.function;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                String sign = (String) msg.obj;
                if (!StringUtil.isEmpty(sign)) {
                    UrlHandler urlHandler = new UrlHandler(waitUploadFile);
                    urlHandler.function = function;
                    // Posts the hash, size and function to the server. UrlHandler takes over the
                    // file's share of count from here.
                    DocumentHttp.post(NewFileUploadService.this,
                            urlHandler, sign,
                            waitUploadFile.getSize(), function);
                }
                else {
                    // An empty hash is treated as a file that can no longer be read. The toast has
                    // share wording for share requests and upload wording otherwise, and the
                    // broadcast is sent before the file's share of count is released.
                    if (waitUploadFile != null) {
                        waitUploadFile.setStatus(10);
                        if (waitUploadFile.isAddToMyShare()) {
                            T.showLong(CAMApp.getInstance(),
                                    "文件“" + waitUploadFile.getName() + "”共享失败");
                        }
                        else {
                            T.showLong(CAMApp.getInstance(),
                                    "文件“" + waitUploadFile.getName()
                                            + "”可能被重命名、移动或删除");
                        }
                        sendFileUploadProgressBroad(waitUploadFile, function);
                    }
                    isCanStopService();
                }
            }
            else {
                isCanStopService();
            }
        }
    }

    /**
     * Handles the server's reply to the hash request. It starts the byte upload, sends the notify
     * step directly when there is no URL, or ends the file as failed.
     */
    private class UrlHandler extends Handler {
        private FileBean waitUploadFile = null;

        private int function; // set by FileMD5Handler to the function of its start

        public UrlHandler(FileBean waitUploadFile) {
            super();
            this.waitUploadFile = waitUploadFile;
        }

        /**
         * Built when the UrlHandler is constructed, so it runs on that handler's looper. It reads
         * waitUploadFile's ossid, which the upload listeners or the no-URL branch set before
         * sending the empty message.
         */
        Handler finiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                CAMLog.v("respone", "文件上传成功后给服务器发送结束处理");
                FileUpNotifyServerTask notify = new FileUpNotifyServerTask(
                        CAMApp.getInstance(),
                        new NotifyHandler(waitUploadFile, function), null,
                        function);
                HttpPost post = null;
                if (function == 8) {
                    post = new HttpPost(CAMApp.getInstance()
                            .getRequestUrl()
                            .req(RequestURL.Path.uploadPic));
                }
                else {
                    post = new HttpPost(CAMApp.getInstance()
                            .getRequestUrl()
                            .req(RequestURL.Path.NotifyFileUpload));
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("ossid", waitUploadFile.getOssid());
                    json.put("picname", waitUploadFile.getName());
                    json.put("recordid", waitUploadFile.getRecordId());
                    json.put("function", function);
                    if (function == 8) {
                        json.put("applyid", waitUploadFile.getRecordId());
                        json.put("applytype", waitUploadFile.applyType);
                        json.put("type", 1);
                    }
                    post.setEntity(new StringEntity(json.toString(), "utf-8"));
                    if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        notify.executeOnExecutor(es, new HttpJson(post));
                    }
                    else {
                        notify.execute(new HttpJson(post));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject json = null;
            String ossid = null;
            String url = null;
            if (msg == null || msg.obj == null) {
                // No reply releases this file's share of the count.
                isCanStopService();
                return;
            }
            // A non-null msg.obj is cast to JSONObject directly, so any other object type would
            // throw here.
            json = (JSONObject) msg.obj;
            if (json == null) {
                isCanStopService();
                return;
            }
            // Helper.check decides whether the reply counts as success. Only then are ossid, url
            // and the optional heads array read.
            if (Helper.check(json)) {
                ossid = json.optString("ossid");
                url = json.optString("url");
                JSONArray array = json.optJSONArray("heads");
                // A reply without an ossid is a failure. The file gets status 3, is broadcast and
                // saved without a status update, and its share of count is released at the end of
                // the method.
                if (StringUtil.isEmpty(ossid)) {
                    if (waitUploadFile != null) {
                        waitUploadFile.setStatus(3);
                        if (waitUploadFile.isAddToMyShare()) {
                            T.showLong(CAMApp.getInstance(),
                                    "文件“" + waitUploadFile.getName() + "”共享失败");
                        }
                        else {
                            T.showLong(CAMApp.getInstance(),
                                    "文件“" + waitUploadFile.getName() + "”上传失败");
                        }
                        sendFileUploadProgressBroad(waitUploadFile, function);
                        saveFile(waitUploadFile, function, false);
                    }
                    T.showShort(CAMApp.getInstance(), waitUploadFile
                            .getName() + "上传失败");
                }
                else {
                    ArrayList<Heads> heads = null;
                    if (array != null) {
                        // Heads are parsed only when the array is present. Otherwise the
                        // small-file upload gets null.
                        heads = JSONParseHelper.getHeads(array);
                    }
                    if (!StringUtil.isEmpty(url)) {
                        String fileName = waitUploadFile.getName();
                        String filePath = waitUploadFile.getPath();
                        if (!StringUtil.isEmpty(filePath)) {
                            File file = new File(filePath);
                            if (!StringUtil.isEmpty(fileName)) {
                                // Files larger than 512000 go through UploadFile and the
                                // multi-file controller, and the rest go through FileUpload and
                                // the simple controller. For example, a size of 600000 takes the
                                // first branch and 512000 takes the second.
                                if (waitUploadFile.getSize() > 512000L) {
                                    filefileUploadStart(waitUploadFile, url, file,
                                            function, ossid);
                                }
                                else {
                                    fileUploadStart(waitUploadFile, url, file,
                                            fileName, heads, ossid);
                                }
                                // A started upload releases its share of the count from its
                                // listener.
                                if (!StringUtil.isEmpty(waitUploadFile.getRunnableId())) {
                                    return;
                                }
                            }
                        }
                    }
                    else {
                        // With an ossid but no URL, no bytes are sent. The ossid is stored and the
                        // notify step runs at once, after which the method still releases count.
                        waitUploadFile.setOssid(ossid);
                        finiHandler.sendEmptyMessage(0);
                    }
                }
            }
            else {
                if (waitUploadFile != null) {
                    waitUploadFile.setStatus(3);
                    if (waitUploadFile.isAddToMyShare()) {
                        T.showLong(CAMApp.getInstance(),
                                "文件“" + waitUploadFile.getName() + "”共享失败");
                    }
                    else {
                        T.showLong(CAMApp.getInstance(),
                                "文件“" + waitUploadFile.getName() + "”上传失败");
                    }
                    sendFileUploadProgressBroad(waitUploadFile, function);
                    saveFile(waitUploadFile, function, false);
                }
                // On a rejected reply, the server's explanation text is also shown after the
                // failure toast.
                String explanation = json.optString("explanation");
                if (explanation != null) {
                    T.showShort(CAMApp.getInstance(), explanation);
                }
            }
            // Releases this file's share of the count unless a branch above has already returned.
            isCanStopService();
        }

        private void fileUploadStart(final FileBean uploadFile, String url,
                File file, String fileName, ArrayList<Heads> heads,
                final String ossid) {
            // The runnable id is the file id, and both controllers key their tasks by it. If the
            // file id is empty the upload is never added or started, and UrlHandler releases count
            // itself.
            uploadFile.setRunnableId(uploadFile.getId());
            FileUpload upload = new FileUpload(url, file, heads,
                    new FileListener() {
                        int progress = 0;

                        long startSec = System.currentTimeMillis();

                        @Override
                        public void onSuccess(String response, byte[] data) {
                            // The task is removed from the simple controller before the status
                            // changes. The ossid is then set, so the notify step that finiHandler
                            // sends can read it.
                            CAMApp.getInstance()
                                    .getSimpleFileRunnableControlInst()
                                    .removeTask(uploadFile.getRunnableId());
                            uploadFile.setProgress(100);
                            uploadFile.setStatus(2);
                            uploadFile.setOssid(ossid);
                            finiHandler.sendEmptyMessage(0);
                            isCanStopService();
                        }

                        @Override
                        public void onProgress(long current, long total) {

                            // Progress is broadcast at most once a second. For example, 250 of
                            // 1000 gives 25, and total must be non-zero for the division to work.
                            if (System.currentTimeMillis() - startSec > 1000) {
                                progress = (int) (current * 100 / total);
                                uploadFile.setStatus(1);
                                uploadFile.setProgress(progress);
                                startSec = System.currentTimeMillis();
                                sendFileUploadProgressBroad(uploadFile, function);
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String message) {
                            CAMApp.getInstance()
                                    .getSimpleFileRunnableControlInst()
                                    .removeTask(uploadFile.getRunnableId());
                            // Status 3 is the default failure. An InterruptedIOException changes
                            // it to 7, and that status picks the cancel wording for the toast
                            // instead of the failure wording.
                            uploadFile.setStatus(3);
                            if (e != null
                                    && e instanceof InterruptedIOException) {
                                uploadFile.setStatus(7);
                            }
                            sendFileUploadProgressBroad(uploadFile, function);
                            saveFile(uploadFile, function, false);
                            String result = null;
                            if (uploadFile.isAddToMyShare()) {
                                result = uploadFile.getStatus() == 7
                                        ? "文件“" + uploadFile.getName()
                                                + "”取消共享"
                                        : "文件“" + uploadFile.getName()
                                                + "”共享失败";
                            }
                            else {
                                result = uploadFile.getStatus() == 7
                                        ? "文件“" + uploadFile.getName()
                                                + "”取消上传"
                                        : "文件“" + uploadFile.getName()
                                                + "”上传失败";
                            }
                            // The toast goes through ToastHandler because this callback may not
                            // run on the main thread.
                            ToastHandler tHandler = new ToastHandler();
                            Message msg = new Message();
                            msg.obj = result;
                            tHandler.sendMessage(msg);
                            isCanStopService();
                        }
                    });
            if (!StringUtil.isEmpty(uploadFile.getRunnableId())) {
                // The thread id must be set and the task added before start, because start looks
                // the task up by that same id.
                upload.setThreadId(uploadFile.getRunnableId());
                CAMApp.getInstance()
                        .getSimpleFileRunnableControlInst()
                        .addTask(upload);
                CAMApp.getInstance()
                        .getSimpleFileRunnableControlInst()
                        .start(uploadFile.getRunnableId());
            }
        }

        private void filefileUploadStart(final FileBean uploadFile, String url,
                File file, int function, final String ossid) {
            // Called before the large-file upload is built. The simple-controller path does not
            // call it.
            Toolkit.createUploadRecorderFile(NewFileUploadService.this);
            uploadFile.setRunnableId(uploadFile.getId());
            // Both the large-file and small-file listeners save using the function captured when
            // UrlHandler was set up.
            UploadFile uploadFiles = new UploadFile(CAMApp.getInstance(), url,
                    file, function, new FileListener() {
                        int progress = 0;

                        long startSec = System.currentTimeMillis();

                        @Override
                        public void onSuccess(String response, byte[] data) {
                            // Mirrors the small-file success path, but removes the task from the
                            // multi-file controller that it was added to.
                            CAMApp.getInstance().getMultiFileUpControlInst()
                                    .removeTask(uploadFile.getRunnableId());
                            uploadFile.setProgress(100);
                            uploadFile.setStatus(2);
                            uploadFile.setOssid(ossid);
                            CAMLog.v("respone", "文件上传成功");
                            finiHandler.sendEmptyMessage(0);
                            isCanStopService();
                        }

                        @Override
                        public void onProgress(long current, long total) {
                            // Same throttle as the small-file path. Here the broadcast comes
                            // before startSec is reset.
                            if (System.currentTimeMillis() - startSec > 1000) {
                                progress = (int) (current * 100 / total);
                                uploadFile.setStatus(1);
                                uploadFile.setProgress(progress);
                                sendFileUploadProgressBroad(uploadFile, function);
                                startSec = System.currentTimeMillis();
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String message) {
                            // Mirrors the small-file failure path. Status 7 for an
                            // InterruptedIOException chooses the cancel wording, and any other
                            // failure keeps status 3.
                            CAMApp.getInstance().getMultiFileUpControlInst()
                                    .removeTask(uploadFile.getRunnableId());
                            uploadFile.setStatus(3);
                            if (e != null
                                    && e instanceof InterruptedIOException) {
                                uploadFile.setStatus(7);
                            }
                            sendFileUploadProgressBroad(uploadFile, function);
                            saveFile(uploadFile, UrlHandler.this.function, false);
                            String result = null;
                            if (uploadFile.isAddToMyShare()) {
                                result = uploadFile.getStatus() == 7
                                        ? "文件“" + uploadFile.getName()
                                                + "”取消共享"
                                        : "文件“" + uploadFile.getName()
                                                + "”共享失败";
                            }
                            else {
                                result = uploadFile.getStatus() == 7
                                        ? "文件“" + uploadFile.getName()
                                                + "”取消上传"
                                        : "文件“" + uploadFile.getName()
                                                + "”上传失败";
                            }
                            ToastHandler tHandler = new ToastHandler();
                            Message msg = new Message();
                            msg.obj = result;
                            tHandler.sendMessage(msg);
                            isCanStopService();
                        }
                    });
            if (!StringUtil.isEmpty(uploadFile.getRunnableId())) {
                // The large-file task is registered and started on the multi-file controller under
                // the same runnable id it is removed by.
                uploadFiles.setThreadID(uploadFile.getRunnableId());
                CAMApp.getInstance().getMultiFileUpControlInst()
                        .addTask(uploadFiles);
                CAMApp.getInstance().getMultiFileUpControlInst()
                        .start(uploadFile.getRunnableId());
            }
        }
    }

    /**
     * Turns the notify reply into the file's final record. A success moves the file to its new
     * server id, and anything else marks it with status 3.
     */
    private class NotifyHandler extends Handler {

        private FileBean fileBean;

        private int function;

        public NotifyHandler(FileBean bean, int function) {
            super();
            this.fileBean = bean;
            this.function = function;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Success needs what equal to 0 and a non-empty String in obj, which is taken as the
            // new file id.
            if (msg.what == 0) {
                if (msg.obj != null && msg.obj instanceof String
                        && !StringUtil.isEmpty((String) msg.obj)) {
                    // delFile runs before setId, so the old record is deleted under the old id.
                    // Reversing the order would delete under the new id instead.
                    delFile(fileBean, function);
                    String oldFileID = fileBean.getId();
                    fileBean.setStatus(2);
                    fileBean.setId((String) (msg.obj));
                    fileBean.setProgress(100);
                    // Saved with update true, so for function 19 the lately and meeting tables are
                    // refreshed with the new id and a recomputed status.
                    saveFile(fileBean, function, true);
                    // The old id goes out as "fileid" so listeners can match the new record to the
                    // entry they were showing.
                    sendFileUploadProgressBroad(fileBean, oldFileID, function);
                }
                else {
                    // A reply without a usable id is saved without a status update and broadcast
                    // with status 3.
                    fileBean.setStatus(3);
                    saveFile(fileBean, function, false);
                    sendFileUploadProgressBroad(fileBean, function);
                }
            }
            else {
                fileBean.setStatus(3);
                saveFile(fileBean, function, false);
                sendFileUploadProgressBroad(fileBean, function);
            }

        }
    }

}
