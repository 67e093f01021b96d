/*
 * Uploads the files handed over in a start intent and registers each one with the server. A file
 * with a local path is hashed by CreateFileMD5AsyncTask, and FileMD5Handler sends the hash and
 * size to DocumentHttp. UrlHandler then receives an ossid, an upload URL and headers. It starts
 * either a single-request FileUpload or, above 500 KB, a multi-part UploadFile, each on its own
 * app-level runnable control. After an upload succeeds, when no URL comes back, or for a cloud
 * file that already has an ossid, postNotify sends the ossid through MissionHttp. NotifyHandler
 * then swaps the local file id for the server's, broadcasts status 5 and stores it. Progress and
 * results go out on one reused intent with direction 0, while the shared count is lowered through
 * isCanStopService as files settle.
 */
package com.cyvonia.cam.android.mission.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.mission.db.MissionFileDbHelper;
import com.cyvonia.cam.android.mission.http.MissionHttp;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.CreateFileMD5AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.DocumentHttp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.transfer.utils.Toolkit;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务文件上传
 */
public class MissionFileUploadService extends Service
{   
    /**
     * Log tag for every CAMLog call in this service.
     */
    private final String TAG="respon MissionFileUploadService";
    
    /**
     * Created afresh in each onStartCommand and reused for every broadcast after it. Extras
     * written earlier stay on it until the same key is written again.
     */
    private Intent uploadProgressIntent;

    /**
     * Tenant-specific helper, looked up again on each start command.
     */
    private MissionFileDbHelper fileDbHelper = null;

    /**
     * Adds the list's size to count before any file is processed. Example: 4 files in one intent
     * and 1 in the next give count 5, and the fifth settled file stops the service.
     */
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        fileDbHelper = CAMApp.getInstance().getMissionFileDbHelper(
                CAMApp.getInstance().getTenant());
        uploadProgressIntent = new Intent("file_progress_intent_filter");
        ArrayList<FileBean> fList = (ArrayList<FileBean>) intent.getSerializableExtra(
                "extra_file_bean");
        
        CAMLog.v(TAG, "---onStartCommand--");
        if (fList != null) {
            count = count + fList.size();
            for (int i = 0; i < fList.size(); i++)
            {
                FileBean downloadFile = fList.get(i);

                if (downloadFile != null) {
                    // Cloud files that already have an ossid skip hashing and upload and go
                    // straight to the notify request. NotifyHandler lowers count for them once
                    // the server replies.
                    if (!StringUtil.isEmpty(downloadFile.getOssid())
                            && downloadFile.isYun()) {
                        postNotify(new NotifyHandler(downloadFile),
                                downloadFile.getOssid(), function,
                                downloadFile.getRecordId(),
                                downloadFile.getName());
                    }
                    else {
                        if (!StringUtil.isEmpty(downloadFile.getPath())) {
                            // Marks the row as uploading (1) before hashing starts; NotifyHandler
                            // resets the flag to 0 after the server confirms the file.
                            fileDbHelper.updUploading(downloadFile.getId(),1);
                            // FileMD5Handler is created here with the no-argument Handler
                            // constructor on the thread running onStartCommand, so the hash result
                            // is handled on that thread's looper.
                            new CreateFileMD5AsyncTask( 
                                    new FileMD5Handler(downloadFile),
                                    downloadFile.getPath())
                                            .execute(0);
                        }
                    }
                }
            }
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * Turns a finished hash into a URL request. An empty hash sets status 10, shows a toast,
     * broadcasts, persists 10 and lowers count. showFailMsg is passed 3 rather than 7, so the
     * failure text is shown, not the cancel text.
     */
    private class FileMD5Handler extends Handler
    {
        private FileBean uploadFile;

        public FileMD5Handler(FileBean uploadFile)
        {
            this.uploadFile = uploadFile;
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg != null) {
                String md5 = (String) msg.obj;
                if (!StringUtil.isEmpty(md5)) {
                    // 请求上传文件的URL
                    DocumentHttp.post(MissionFileUploadService.this,
                            new UrlHandler(uploadFile),
                            md5, uploadFile.getSize(),
                            16);
                }
                else {
                    if (uploadFile != null) {
                        uploadFile.setStatus(10);
                        showFailMsg(3, uploadFile.getName());
                        sendFileUploadProgressBroad(uploadFile);
                        if (fileDbHelper != null) {
                            fileDbHelper.updFileStatus(uploadFile.getId(),
                                    10);
                        }
                      
                    }
                    isCanStopService();
                   
                }
            }
            else {
                // A null message still lowers count, so the file does not stay counted forever.
                isCanStopService();
            }
        }
    }

    /**
     * Handles the URL reply for one file. It is created inside FileMD5Handler.handleMessage, so it
     * binds to that handler's looper.
     */
    private class UrlHandler extends Handler
    {
        private FileBean uploadFile = null;

        public UrlHandler(FileBean uploadFile)
        {
            this.uploadFile = uploadFile;
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // A missing reply releases this file's share of the count.
            if (msg == null || msg.obj == null) {
                isCanStopService();
            }
            else {
                JSONObject object = (JSONObject) msg.obj;
                if (object != null) {

                    if (Helper.check(object)) {

                        final String ossid = object.optString("ossid");
                        String url = object.optString("url");
                        JSONArray jArray = object.optJSONArray("heads");
                        // The ossid is saved on the bean and in the database before any upload
                        // starts. Both upload paths and postNotify reuse it.
                        if (!StringUtil.isEmpty(ossid)) {
                            uploadFile.setOssid(ossid);
                            fileDbHelper.updOssid(uploadFile.getId(), ossid);

                            ArrayList<Heads> headses = null;
                            if (jArray != null) {
                                headses = JSONParseHelper.getHeads(jArray);
                            }
                            // With a URL, the bytes are uploaded first and notify follows on
                            // success. Without one, notify is posted at once for the ossid.
                            if (!StringUtil.isEmpty(url)) {
                                if (StringUtil.isEmpty(uploadFile.getRunnableId())) {
                                    uploadFile.setRunnableId(uploadFile.getId());
                                }
                                String name = uploadFile.getName();
                                String path = uploadFile.getPath();
                                
                                if (!StringUtil.isEmpty(path)) {
                                    File file = new File(path);
                                    if (!StringUtil.isEmpty(name)) {
                                        
                                        // The threshold is 500 * 1024 = 512000 bytes, and the
                                        // comparison is strict. Example: 600000 bytes goes to the
                                        // multi-part UploadFile, which takes function instead of
                                        // headers; 512000 bytes goes to the single FileUpload with
                                        // headers.
                                        if(uploadFile.getSize()> 500 * 1024){
                                            filefileUploadStart(uploadFile,
                                                    url, file,function, ossid);
                                        }else{
                                        	
                                            fileUploadStart(uploadFile,
                                                    url, file,name, headses, ossid);
                                        }
                                    }
                                }
                            }
                            else {
                                postNotify(new NotifyHandler(uploadFile),
                                        ossid, function, uploadFile.getRecordId(),
                                        uploadFile.getName());
                            }
                        }
                        else {
                            // An accepted reply without an ossid shows a short failure toast and
                            // lowers count, but leaves the status and database untouched.
                            T.showShort(CAMApp.getInstance(),
                                    uploadFile.getName() + "上传失败");
                            isCanStopService();
                        }
                    }
                    else {
                        // A reply that Helper.check rejects sets status 3, which showFailMsg turns
                        // into the failure text. The status is then broadcast and persisted, and
                        // any server explanation is shown.
                        if (uploadFile != null) {
                            uploadFile.setStatus(3);
                            showFailMsg(uploadFile.getStatus(), uploadFile.getName());
                            sendFileUploadProgressBroad(uploadFile);
                            if (fileDbHelper != null) {
                                fileDbHelper.updFileStatus(uploadFile.getId(),
                                        uploadFile.getStatus());
                            }
                        }
                        String explanation = object.optString("explanation");
                        if (explanation != null) {
                            T.showShort(CAMApp.getInstance(),
                                    explanation);
                        }
                        // Counts the file off after a failed check.
                        isCanStopService();
                    }
                }
                else {
                    isCanStopService();
                }
            }
        }
    }



    /**
     * Passed to UploadFile for multi-part uploads and as the directory argument of every
     * postNotify call.
     */
    private int function=16;
    
    /**
     * 文件上传
     * 
     * @param uploadFile 要上传的文件
     * @param uploadUrl 上传URL
     * @param file 本地文件
     * @param fileName 文件名
     * @param heads 上传headers
     * @param ossid 文件ossid
     */
    private void fileUploadStart(final FileBean uploadFile,
            String uploadUrl,File file, String fileName,
            ArrayList<Heads> heads, final String ossid)
    {

        // Overwrites the runnable id with the file id. That id is the key for adding, starting and
        // removing this task in the simple-file control.
        uploadFile.setRunnableId(uploadFile.getId());
        FileUpload fileUpload = new FileUpload(uploadUrl,file,  heads,
                new FileListener()
                {
                    // Last percentage sampled in onProgress; onSuccess stores it on the bean
                    // before notifying.
                    int progress = 0;

                    // Time of the last progress broadcast, used for the one-second throttle and
                    // reset on each broadcast.
                    long startSec = System.currentTimeMillis();

                    @Override
                    public void onSuccess(String url, byte[] result)
                    {
                        // Success removes the task, but the file is not finished here. Its status,
                        // database row and count are settled when NotifyHandler gets the server's
                        // reply.
                        CAMApp.getInstance()
                                .getSimpleFileRunnableControlInst()
                                .removeTask(uploadFile.getRunnableId());
                        uploadFile.setProgress(progress);

                        postNotify(new NotifyHandler(uploadFile), ossid, function,
                                uploadFile.getRecordId(), uploadFile.getName());
                    }

                    @Override
                    public void onProgress(long downedLen, long sumLen)
                    {

                        long dif = System.currentTimeMillis() - startSec;
                        if (dif > 1000) {
                            // Computed only after more than 1000 ms since the last broadcast, with
                            // status 1. Example: 300000 of 1200000 bytes gives 300000*100/1200000
                            // = 25.
                            progress = (int) (downedLen * 100 / sumLen);

                            uploadFile.setStatus(1);
                            uploadFile.setProgress(progress);
                            startSec = System.currentTimeMillis();
                            sendFileUploadProgressBroad(uploadFile);
                            CAMLog.v(TAG, "onProgress="+progress);
                        }
                    }

                    @Override
                    public void onFailure(Exception exception, String message)
                    {

                        CAMApp.getInstance()
                                .getSimpleFileRunnableControlInst()
                                .removeTask(uploadFile.getRunnableId());
                        uploadFile.setStatus(3);
                        if (exception != null
                                && exception instanceof InterruptedIOException) {
                            // An InterruptedIOException is a cancel (status 7, "取消上传"); any other
                            // failure is status 3. Either status is written to the database below.
                            uploadFile.setStatus(7);
                        }
                        // The toast text follows the status just set, and the same status is
                        // broadcast and persisted before count is lowered.
                        showFailMsg(uploadFile.getStatus(), uploadFile.getName());
                        sendFileUploadProgressBroad(uploadFile);
                        if (fileDbHelper != null) {
                            fileDbHelper.updFileStatus(uploadFile.getId(),
                                    uploadFile.getStatus());
                        }
                        isCanStopService();
                    }

                });
        // The task is registered and started only under a non-empty runnable id. After the
        // assignment above, that depends on the file id being non-empty.
        if (!StringUtil.isEmpty(uploadFile.getRunnableId())) {
            fileUpload.setThreadId(uploadFile.getRunnableId());
            CAMApp.getInstance().getSimpleFileRunnableControlInst()
                    .addTask(fileUpload);
            CAMApp.getInstance().getSimpleFileRunnableControlInst()
                    .start(uploadFile.getRunnableId());
        }
    }

    /**
     * 文件多段上传
     * 
     * @param uploadFile 要上传的文件
     * @param uploadUrl 上传URL
     * @param file 本地文件
     * @param function 上传功能类型
     * @param ossid 文件ossid
     */
    private void filefileUploadStart(final FileBean uploadFile,
            String uploadUrl,File file, int function, final String ossid)
    {
        // The upload recorder file is prepared through Toolkit before the multi-part task is
        // built.
        Toolkit.createUploadRecorderFile(
                MissionFileUploadService.this);
        // The file id becomes the runnable id, the key used in the multi-file upload control.
        uploadFile.setRunnableId(uploadFile.getId());
        UploadFile uploadFile2 = new UploadFile(
                CAMApp.getInstance(), uploadUrl, file,function,
                new FileListener()
                {
                    int progress = 0;

                    long startSec = System.currentTimeMillis();

                    @Override
                    public void onSuccess(String url, byte[] result)
                    {

                        CAMApp.getInstance().getMultiFileUpControlInst()
                                .removeTask(uploadFile.getRunnableId());
                        uploadFile.setProgress(progress);

                        // The parameter named function shadows the field inside this method, so
                        // the field is named explicitly. With the current caller, both hold the
                        // same value.
                        postNotify(new NotifyHandler(uploadFile), ossid,MissionFileUploadService.this.function,
                                uploadFile.getRecordId(), uploadFile.getName());
                    }

                    @Override
                    public void onProgress(long downedLen, long sumLen)
                    {

                        long dif = System.currentTimeMillis() - startSec;
                        if (dif > 1000) {
                            // Same one-second throttle and percentage rule as the single upload.
                            // Example: 1000000 of 4000000 bytes gives 25.
                            progress = (int) (downedLen * 100 / sumLen);

                            uploadFile.setStatus(1);
                            uploadFile.setProgress(progress);
                            
                            sendFileUploadProgressBroad(uploadFile);
                            startSec = System.currentTimeMillis();
                            CAMLog.v(TAG, "onProgress="+progress);
                        }
                    }

                    @Override
                    public void onFailure(Exception exception, String message)
                    {

                        // Same status rule as the single upload: 7 for an InterruptedIOException,
                        // 3 for any other failure. The status is then toasted, broadcast,
                        // persisted, and count is lowered.
                        CAMApp.getInstance().getMultiFileUpControlInst()
                                .removeTask(uploadFile.getRunnableId());
                        uploadFile.setStatus(3);
                        if (exception != null
                                && exception instanceof InterruptedIOException) {
                            uploadFile.setStatus(7);
                        }
                        showFailMsg(uploadFile.getStatus(), uploadFile.getName());
                        sendFileUploadProgressBroad(uploadFile);
                        if (fileDbHelper != null) {
                            fileDbHelper.updFileStatus(uploadFile.getId(),
                                    uploadFile.getStatus());
                        }
                        isCanStopService();
                    }

                });
        if (!StringUtil.isEmpty(uploadFile.getRunnableId())) {
            uploadFile2.setThreadID(uploadFile.getRunnableId());
            CAMApp.getInstance().getMultiFileUpControlInst()
                    .addTask(uploadFile2);
            CAMApp.getInstance().getMultiFileUpControlInst()
                    .start(uploadFile.getRunnableId());
        }
    }

    /**
     * Files still outstanding across all start commands. It is raised by onStartCommand and
     * lowered only through isCanStopService.
     */
    private int count = 0;

    /**
     * Decrements while positive, then stops at zero. Example: count 2 becomes 1 and the service
     * keeps running; the next call makes it 0 and calls stopSelf.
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
     * Direction 0 marks uploads on the progress action that the download service shares with
     * direction 1.
     */
    private void sendFileUploadProgressBroad(FileBean fileBean)
    {
        uploadProgressIntent.putExtra("extra_file_bean", fileBean);
        uploadProgressIntent.putExtra("broadcast_direction", 0);
        sendBroadcast(uploadProgressIntent);
    }

    /**
     * Also puts the file's previous id under fileid, next to a bean that now holds the server's
     * id.
     */
    private void sendFileUploadProgressBroad(FileBean fileBean,String oldFileId)
    {
        uploadProgressIntent.putExtra("extra_file_bean", fileBean);
        uploadProgressIntent.putExtra("fileid", oldFileId);
        uploadProgressIntent.putExtra("broadcast_direction", 0);
        sendBroadcast(uploadProgressIntent);
    }

    /**
     * Status 7 selects the cancel text, and any other status selects the failure text. Example:
     * status 3 gives the failure text.
     */
    private void showFailMsg(int status, String fileName)
    {
        String msg = "";
        if (status == 7) {
            msg = "文件“" + fileName + "”取消上传";
        }
        else {
            msg = "文件“" + fileName + "”上传失败";
        }
        // The toast goes through a main-looper handler, so it appears on the main thread whatever
        // thread the listener calls from.
        ToastHandler toastHandler = new ToastHandler();
        Message msgm = new Message();
        msgm.obj = msg;
        toastHandler.sendMessage(msgm);
    }

    private class ToastHandler extends Handler
    {
        public ToastHandler()
        {
            super(MissionFileUploadService.this.getMainLooper());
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
     * Passes the function value to MissionHttp as its directory argument, together with the ossid,
     * record id and file name.
     */
    private void postNotify(Handler handler, String id, int directory,
            String recordId, String fileName)
    {

        MissionHttp.post(MissionFileUploadService.this, handler,
                id, directory, recordId, fileName);
    }

    /**
     * Finishes a file once the server registers it. On an accepted reply it replaces the local id
     * with the returned fileid and sets the returned time. It takes the returned name when
     * non-empty, status 5 and a fixed description. It then lowers count, broadcasts with the old
     * id and updates the row.
     */
    private class NotifyHandler extends Handler
    {
        private FileBean uploadFile;

        public NotifyHandler(FileBean uploadFile)
        {
            super(MissionFileUploadService.this.getMainLooper());
            this.uploadFile = uploadFile;
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (msg == null || msg.obj == null) {
            	isCanStopService();
            }
            else {
                JSONObject object = (JSONObject) msg.obj;
                CAMLog.i(TAG, "NotifyHandler result="+object.toString());
                if (object != null && Helper.check(object)) {

                    String fileId = object.optString("fileid");
                    String name = object.optString("name");
                    long time = object.optLong("createtime");

                    if (uploadFile != null) {
                        String oldFileId = uploadFile.getId();
                        String oldFileName = uploadFile.getName();
                        String oldDes = uploadFile.getDescription();
                        
                        CAMLog.v(TAG, "YunHandler oldFileId="+oldFileId+"fileId="+fileId);
                        
                        uploadFile.setId(fileId);
                        uploadFile.setDate(time);
                        if (!StringUtil.isEmpty(name)) {
                            uploadFile.setName(name);
                        }
                        uploadFile.setStatus(5);
                        uploadFile.setDescription("任务文件");
                        
                        // stopSelf only requests the stop, so the broadcast and database writes
                        // below still run even when this was the last file.
                        isCanStopService();
                        
                        sendFileUploadProgressBroad(uploadFile,oldFileId);
                        
                        if (fileDbHelper != null) {
                            // The id is rewritten first because the status and uploading updates
                            // that follow find the row by the new id.
                            fileDbHelper.updFileId(oldFileId, 
                                   fileId);
                            fileDbHelper.updFileStatus(fileId,
                                    5);
                            fileDbHelper.updUploading(uploadFile.getId(),0);
                        }
                    }
                    
                }
                else {
                	// A reply Helper.check rejects sets status 3, shows the failure toast and
                	// persists 3. Any server explanation is shown, then count is lowered.
                	uploadFile.setStatus(3);
                	if(uploadFile != null){
                		
                		showFailMsg(uploadFile.getStatus(), uploadFile.getName());
                		if (fileDbHelper != null) {
                			fileDbHelper.updFileStatus(uploadFile.getId(),
                					uploadFile.getStatus());
                		}
                	}
                   
                    String explanation = object.optString("explanation");
                    if (explanation != null) {
                        T.showShort(CAMApp.getInstance(),
                                explanation);
                    }
                    
                    isCanStopService();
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
