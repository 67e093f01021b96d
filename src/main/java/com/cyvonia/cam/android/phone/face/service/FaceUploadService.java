/*
 * Uploads a collected face image and registers it with the server. A start command counts the face
 * and runs CreateFileMD5AsyncTask. FileMD5Handler sends the MD5 and size through FaceHttp, and
 * UrlHandler reads the returned ossid, url and heads. It picks UploadFile for files over 500 KB,
 * FileUpload otherwise, or skips the transfer when no url comes back. FaceHandler then posts the
 * ossid and file name, stores the returned file and face ids, and renames the local picture after
 * the file id through RenameTask. Each stage broadcasts the face with direction 1, and ending
 * paths decrement count until stopSelf.
 */
package com.cyvonia.cam.android.phone.face.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.CreateFileMD5AsyncTask;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.face.http.FaceHttp;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.transfer.utils.Toolkit;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.task.RenameTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description：人脸上传服务
 */
public class FaceUploadService extends Service {

    /**
     * Faces counted in by onStartCommand and not yet finished; isCanStopService decrements it and
     * stops the service when it reaches zero.
     */
    private int count = 0;// 待采集人脸数量
    /**
     * Recreated on each start command and shared by every face in flight, so each broadcast
     * replaces the object extra.
     */
    private Intent proIntent;// 进度更新的意图

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CAMLog.i("mface", "------onStartCommand-----");
        proIntent = new Intent("serviceIntent");

        CollectFace collectFace = (CollectFace) intent
                .getSerializableExtra("object");
        // A non-null face is counted before any check, so the failure path below has a count to
        // give back through whenUploadFail.
        if (collectFace != null) {
            count++;
            if (!StringUtil.isEmpty(collectFace.getFilePath())) {
                // File status 1 is set while the MD5 is computed. Later stages move it to 2 during
                // transfer, 4 after transfer and 6 after registration, or to 5 or 3 on failure.
                collectFace.setFileStatus(1);
                /**
                 * 创建MD5
                 */
                new CreateFileMD5AsyncTask(new FileMD5Handler(collectFace),
                        collectFace.getFilePath()).execute(new Integer[] { 0 });
                CAMLog.i("mface",
                        "------\u521b\u5efaMD5\u503c-----" + collectFace.getFilePath());
            } else {
                CAMLog.i("mface", "getFilePath = null");
                whenUploadFail(collectFace);
            }
        } else {
            CAMLog.i("mface", "face = null");
            // With a null face, whenUploadFail does nothing, so nothing is broadcast and count is
            // unchanged.
            whenUploadFail(collectFace);
        }

        // START_REDELIVER_INTENT asks the system to restart the service and redeliver this intent
        // if the process dies before stopSelf.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * @description：开始普通文件上传
     * @param collectFace 采集的人脸
     * @param urlStr 上传地址
     * @param uploadFile 上传的文件
     * @param uploadfileId 文件名
     */
    private void fileUploadStart(final CollectFace collectFace,
            String urlStr, File uploadFile, String uploadfileId,
            ArrayList<Heads> headList,String ossid) {
    	CAMLog.i("mface", "---fileUploadStart---");
        // The face id becomes the runnable id, used both as the task's thread id and as the key
        // for removing it from the simple file runnable control.
        collectFace.setRunnableId(collectFace.getFaceId());
        // UrlHandler uses this path for files of at most 500 KB; the parsed heads list from the
        // URL response is passed through to FileUpload.
        FileUpload fileUpload = new FileUpload(urlStr,
                uploadFile, headList, new FileListener() {
                    int p = 0;
                    long startSec = System.currentTimeMillis();

                    @Override
                    public void onSuccess(String url, byte[] message) {
                        ((CAMApp) CAMApp.getInstance())
                                .getSimpleFileRunnableControlInst()
                                .removeTask(collectFace.getRunnableId());
                        collectFace
                                .setFileStatus(4);
                        // Success here means only that the file transfer finished. The face is
                        // then registered by posting the ossid, file name, staff id and project
                        // ids, and FaceHandler handles the answer, so count is not decremented
                        // yet.
                        FaceHttp.post(FaceUploadService.this, new FaceHandler(
                                collectFace), ossid, collectFace
                                .getFileName(), collectFace.getStaffid(),
                                collectFace.projectIds);
                        CAMLog.i("mface", "------onSuccess---");
                        CAMLog.i("mface", "ossid="+ossid);
                        CAMLog.i("mface", "name="+collectFace.getFileName());
                        
                    }

                    @Override
                    public void onProgress(long progress, long maxProgress) {
                        long ds = System.currentTimeMillis() - startSec;
                        // Throttled to about one broadcast per 100 ms since the last one: with
                        // 4096 of 16384 bytes done after 150 ms, p = 4096*100/16384 = 25 is
                        // broadcast and startSec is reset.
                        if (ds > 100) {
                            p = (int) (progress * 100 / maxProgress);
                            collectFace.setProgress(p);
                            collectFace
                                    .setFileStatus(2);
                            startSec = System.currentTimeMillis();
                            sendFileUploadProgressBroad(collectFace);
                            CAMLog.i("mface", "------onProgress--\u4e0d\u5206\u5feb---");
                        }
                    }

                    @Override
                    public void onFailure(Exception ossException, String fail) {
                        CAMLog.i("mface", "ossException=" + ossException);
                        CAMLog.i("mface", "fail="+fail);
                        ((CAMApp) CAMApp.getInstance())
                                .getSimpleFileRunnableControlInst()
                                .removeTask(collectFace.getRunnableId());

                        // Failure sets file status 5, or 3 with a different message when the
                        // exception is an InterruptedIOException. The face is then removed from
                        // the app's collect or apply registry by staff id, according to isCollect.
                        collectFace.setFileStatus(5);
                        String msg="\u4eba\u8138\u4e0a\u4f20\u5931\u8d25";
                        if (ossException instanceof InterruptedIOException) {
                            collectFace
                            .setFileStatus(3);
                            msg="\u4eba\u8138\u4e0a\u4f20\u53d6\u6d88";
                        }
                        sendFileUploadProgressBroad(collectFace);
                        if (collectFace.isCollect()) {
                            ((CAMApp) CAMApp.getInstance()).removeCollectFace(collectFace
                                    .getStaffid());
                        } else {
                            ((CAMApp) CAMApp.getInstance()).removeApplyFace(collectFace
                                    .getStaffid());
                        }
                        
                        // The toast is sent through the main-looper ToastHandler so it shows on
                        // the main thread.
                        ToastHandler toastHandler = new ToastHandler();
                        Message m=new Message();
                        m.obj=msg;
                        toastHandler.sendMessage(m);
                        
                        // This path calls isCanStopService directly rather than whenUploadFail, so
                        // only the file status is set and the status field is left as it was.
                        isCanStopService();
                    }
                });

        // Without a runnable id the task is never queued and only the id is logged.
        if (!StringUtil.isEmpty(collectFace.getRunnableId())) {
            fileUpload.setThreadId(collectFace.getRunnableId());
            ((CAMApp) CAMApp.getInstance()).getSimpleFileRunnableControlInst()
                    .addTask(fileUpload);
            ((CAMApp) CAMApp.getInstance()).getSimpleFileRunnableControlInst()
                    .start(collectFace.getRunnableId());
        } else {
        	CAMLog.i("mface", "RunnableId="+collectFace.getRunnableId());
        }

    }

    /**
     * @description：请求得到URL后，开始上传文件
     * @param collectFace
     * @param url
     * @param newFile
     * @param fileSize
     * @param ossid
     */
    private void filefileUploadStart(final CollectFace collectFace,
            String url, File newFile, int fileSize, String ossid) {
        // UploadFile path, used for files over 500 KB; the upload recorder file is created before
        // the task is built.
        Toolkit.createUploadRecorderFile(this);


        collectFace.setRunnableId(collectFace.getFaceId());

        // UploadFile takes the app instance and the fileSize argument; unlike the FileUpload path
        // it receives no heads list.
        UploadFile uploadFile = new UploadFile((CAMApp) CAMApp.getInstance(),
                url, newFile, fileSize, new FileListener() {
                    int p = 0;
                    long startSec = System.currentTimeMillis();

                    @Override
                    public void onSuccess(String url, byte[] message) {
                        ((CAMApp) CAMApp.getInstance())
                                .getMultiFileUpControlInst().removeTask(
                                        collectFace.getRunnableId());
                        // On success the last progress value is stored and the server is told the
                        // ossid and file name; FaceHandler decides what happens next.
                        collectFace.setProgress(p);
                        collectFace
                                .setFileStatus(4);
                        FaceHttp.post(FaceUploadService.this, new FaceHandler(
                                collectFace), ossid, collectFace
                                .getFileName(), collectFace.getStaffid(),
                                collectFace.projectIds);
                    }

                    @Override
                    public void onProgress(long progress, long maxProgress) {
                        long ds = System.currentTimeMillis() - startSec;
                        // Same 100 ms throttle as the FileUpload path; p keeps the last broadcast
                        // percentage, which onSuccess stores.
                        if (ds > 100) {
                            p = (int) (progress * 100 / maxProgress);

                            collectFace.setProgress(p);
                            collectFace
                                    .setFileStatus(2);
                            sendFileUploadProgressBroad(collectFace);
                            startSec = System.currentTimeMillis();
                            CAMLog.i("mface", "------onProgress-----");
                        }
                    }

                    @Override
                    public void onFailure(Exception ossException, String fail) {
                        ((CAMApp) CAMApp.getInstance())
                                .getMultiFileUpControlInst().removeTask(
                                        collectFace.getRunnableId());
                        // Same pattern as the FileUpload failure: file status 5, or 3 with its own
                        // message for an InterruptedIOException, then registry removal, a toast
                        // and one count decrement.
                        collectFace.setFileStatus(5);
                        String msg="\u4eba\u8138\u4e0a\u4f20\u5931\u8d25";
                        if (ossException instanceof InterruptedIOException) {
                            collectFace
                            .setFileStatus(3);
                            msg="\u4eba\u8138\u5df2\u53d6\u6d88\u4e0a\u4f20";
                        }
                        sendFileUploadProgressBroad(collectFace);
                        if (collectFace.isCollect()) {
                            ((CAMApp) CAMApp.getInstance()).removeCollectFace(collectFace
                                    .getStaffid());
                        } else {
                            ((CAMApp) CAMApp.getInstance()).removeApplyFace(collectFace
                                    .getStaffid());
                        }
                        ToastHandler toastHandler = new ToastHandler();
                        Message m=new Message();
                        m.obj=msg;
                        toastHandler.sendMessage(m);
                        
                        isCanStopService();
                    }
                });

        // The multi-file upload control is keyed by the face id used as runnable id; without one
        // nothing is queued.
        if (!StringUtil.isEmpty(collectFace.getRunnableId())) {
            uploadFile.setThreadID(collectFace.getRunnableId());
            ((CAMApp) CAMApp.getInstance()).getMultiFileUpControlInst()
                    .addTask(uploadFile);
            ((CAMApp) CAMApp.getInstance()).getMultiFileUpControlInst().start(
                    collectFace.getRunnableId());
        }

    }

    /**
     * Stops once count reaches zero; count never goes negative because it is decremented only
     * while positive. Three faces give 3, and the third completion brings it to 0 and calls
     * stopSelf.
     */
    private void isCanStopService() {
        if (count > 0) {
            count--;
        }
        if (count <= 0) {
            stopSelf();
        }
    }

    /**
     * @description：发送上传进度广播
     * @param collectFace
     */
    private void sendFileUploadProgressBroad(CollectFace collectFace) {
        proIntent.putExtra("object", collectFace);
        // Direction 1 marks upload broadcasts; the download service uses 2 on the same action.
        proIntent.putExtra("broadcastDirection", 1);
        sendBroadcast(proIntent);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * @description：获取文件的md5值
     */
    private class FileMD5Handler extends Handler {
        private CollectFace face;

        /**
         * No looper is passed, so the handler binds to the looper of the constructing thread,
         * which is the main thread because onStartCommand creates it.
         */
        public FileMD5Handler(CollectFace face) {
            this.face = face;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                String result = (String) msg.obj;
                // A non-empty result is taken as the file's MD5 and sent with the face's file size
                // to request upload details; an empty result or a missing message fails the face.
                if (!StringUtil.isEmpty(result)) {
                    // 请求URL
                    CAMLog.i("mface", "------\u8bf7\u6c42\u4e0a\u4f20url-----");
                    FaceHttp.post(FaceUploadService.this,
                            new UrlHandler(face), result,
                            face.getFileSize());
                } else {
                    whenUploadFail(face);
                }
            } else {
                whenUploadFail(face);
            }

        }
    }

    /**
     * @description：获得通用文件的请求URL
     */
    private class UrlHandler extends Handler {
        private CollectFace face = null;

        public UrlHandler(CollectFace face) {
            // Created from FileMD5Handler.handleMessage on the main thread, so it binds to that
            // thread's looper as well.
            this.face = face;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject obj = (JSONObject) msg.obj;
            if (obj != null) {
                CAMLog.i("mface", "url result=" + obj.toString());

                // Within an accepted response ossid is required; url and heads are optional.
                if (Helper.check(obj)) {
                    String ossid = obj.optString("ossid");
                    String url = obj.optString("url");
                    JSONArray array = obj.optJSONArray("heads");
                    if (!StringUtil.isEmpty(ossid)) {
                        // The ossid is stored on the face, and the no-url branch below reads it
                        // back from there.
                        face.setOssid(ossid);
                        ArrayList<Heads> headList = null;
                        if (array != null) {
                            headList = JSONParseHelper.getHeads(array);
                        }

                        if (!StringUtil.isEmpty(url)) {
                            String fileName = face.getFileName();
                            String filePath = face.getFilePath();
                            // An upload starts only when both the path and the file name are
                            // present; otherwise this handler ends without a broadcast or a count
                            // change.
                            if (!StringUtil.isEmpty(filePath)) {
                                File newFile = new File(filePath);
                                if (!StringUtil.isEmpty(fileName)) {
                                    // The split is at 500*1024 = 512000 bytes: a 600000-byte face
                                    // goes to filefileUploadStart with the literal 14 as its size
                                    // argument, and a 400000-byte face goes to fileUploadStart
                                    // with the heads list.
                                    if (face.getFileSize() > 500 * 1024) {
                                        CAMLog.i("mface","----1---");
                                        // 分片上传
                                        filefileUploadStart(face, url, newFile,
                                                14, ossid);
                                    } else {
                                        CAMLog.i("mface","----2---");
                                        // 普通上传
                                        fileUploadStart(face, url, newFile,
                                                fileName, headList, ossid);
                                    }
                                }
                            }
                        } else {
                        	// 没有上传地址时直接调用服务端接口
                        	FaceHttp.post(FaceUploadService.this,
                                    new FaceHandler(face), face.getOssid(),
                                    face.getFileName(), face.getStaffid(),
                                    face.projectIds);
                            
                        	CAMLog.i("mface", "ossid="+face.getOssid());
                            CAMLog.i("mface", "name="+face.getFileName());
                            
                        }
                    } else {
                         //OSSID为空
                        T.showShort(CAMApp.getInstance(),"\u7167\u7247\u4e0a\u4f20\u5931\u8d25");
                        // An accepted response without an ossid fails the face with file status 5
                        // after a toast.
                        face.setFileStatus(5);
                        whenUploadFail(face);
                    }

                } else {
                    // A rejected response fails the face first, then shows the server's
                    // explanation or a fixed message.
                    if (face != null) {
                        face.setFileStatus(5);
                        whenUploadFail(face);
                    }

                    String expl = obj.optString("explanation");
                    if (!StringUtil.isEmpty(expl)) {
                        T.showShort(CAMApp.getInstance(), expl);
                    } else {
                        T.showShort(CAMApp.getInstance(), "\u7167\u7247\u4e0a\u4f20\u5931\u8d25");
                    }
                }
            } else {
                T.showShort(CAMApp.getInstance(), "\u7167\u7247\u4e0a\u4f20\u5931\u8d25");
                // whenUploadFail counts the face off once.
                if (face != null) {
                    face.setFileStatus(5);
                    whenUploadFail(face);
                }

            }
        }
    }

    /**
     * Common failure ending: status 9, removal from the app's collect or apply registry by staff
     * id, a broadcast and one count decrement. A null face is ignored entirely.
     */
    private void whenUploadFail(CollectFace face) {
        if (face != null) {
            face.setStatus(9);
            if (face.isCollect()) {
                ((CAMApp) CAMApp.getInstance()).removeCollectFace(face
                        .getStaffid());
            } else {
                ((CAMApp) CAMApp.getInstance()).removeApplyFace(face
                        .getStaffid());
            }
            sendFileUploadProgressBroad(face);
            isCanStopService();
        }
    }

    /**
     * @description：人脸上传成功后调用服务端接口的handler
     */
    private class FaceHandler extends Handler {
        private CollectFace face;

        public FaceHandler(CollectFace face) {
            // Bound to the main looper, so registration results are handled on the main thread.
            super(FaceUploadService.this.getMainLooper());
            this.face = face;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A missing message or response fails the face through whenUploadFail.
            if (msg == null || msg.obj == null) {
                if (face != null) {
                    face.setFileStatus(5);
                    whenUploadFail(face);
                }
            } else {
                JSONObject obj = (JSONObject) msg.obj;
                if (obj != null) {
                    CAMLog.i("mface", "yun result=" + obj.toString());
                    if (Helper.check(obj)) {
                        String fileid = obj.optString("fileid");
                        String faceid = obj.optString("faceid");
                        if (face != null) {
                            // Successful registration stores the server's file and face ids and
                            // sets file status 6. The registry entry is removed using isCollect
                            // before that flag is changed below.
                            face.setFileId(fileid);
                            face.setFaceId(faceid);
                            face.setFileStatus(6);

                            String staffid = face.getStaffid();
                            if (face.isCollect()) {
                                ((CAMApp) CAMApp.getInstance())
                                        .removeCollectFace(staffid);
                            } else {
                                ((CAMApp) CAMApp.getInstance())
                                        .removeApplyFace(staffid);
                            }
                            // With a staff id the face is broadcast twice, first as collected with
                            // status 0 and then with isCollect false, and the flag is then
                            // restored to true. Without a staff id it is broadcast once with
                            // status 2 and its original flag.
                            if (!StringUtil.isEmpty(staffid)) {
                                face.setCollect(true);
                                face.setStatus(0);
                            } else {
                                face.setStatus(2);
                            }

                            sendFileUploadProgressBroad(face);
                            if (!StringUtil.isEmpty(staffid)) {
                                face.setCollect(false);
                                sendFileUploadProgressBroad(face);
                                face.setCollect(true);
                            }

                            // Faces carrying project ids also trigger a broadcast on the
                            // refresh-member action.
                            if (face.projectIds != null) {
                                // 发送广播
                                Intent intent = new Intent(
                                        "intent_filter_refresh_member");
                                FaceUploadService.this.sendBroadcast(intent);
                            }
                            
                            // The local picture is renamed from its file name in the face
                            // collection directory to a name built from the new file id;
                            // picFilePath yields an empty old name if that file is missing.
                            RenameTask renameTask = new RenameTask(
                                    (CAMApp) CAMApp.getInstance(),
                                    new RenameHandler(face), 14);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("oldname", picFilePath(face.getFileName()));
                            map.put(
                                    "newname",
                                    FileUtils.getFaceCollFilePathDir()
                                            + "/"
                                            + PhotoTransfer
                                                    .getCamSuffixPicName(face
                                                            .getFileId()));
                            CAMLog.i("mface","yun rename old="+picFilePath(face.getFileName()));
                            CAMLog.i("mface",
                            		"yun rename new="+
                            		FileUtils.getFaceCollFilePathDir()
                                    + "/"
                                    + PhotoTransfer
                                            .getCamSuffixPicName(face
                                                    .getFileId()));
                            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                            list.add(map);

                            renameTask.execute(list);
                            
                        }

                        // The face is counted off once registration is accepted; the rename
                        // completes later through RenameHandler.
                        isCanStopService();

                    } else {
                        String expl = obj.optString("explanation");
                        if (!StringUtil.isEmpty(expl)) {
                            T.showShort(CAMApp.getInstance(), expl);
                        } else {
                            T.showLong(CAMApp.getInstance(), "\u91c7\u96c6\u4eba\u8138\u5931\u8d25");
                        }
                        // 返回码331时通知界面做识别处理
                        int retCode = obj.optInt("retcode");
                        // Return code 331 is reported to receivers as status 7 with a recongnize
                        // extra of 7. This branch neither calls whenUploadFail nor decrements
                        // count.
                        if (retCode == 331) {
                            // proIntent is reused, so the "recongnize" extra is removed after this
                            // broadcast.
                            proIntent.putExtra("object", face);
                            face.setStatus(7);
                            proIntent.putExtra("recongnize", 7);
                            sendBroadcast(proIntent);
                            proIntent.removeExtra("recongnize");

                        } else {
                            // Any other rejection code fails the face.
                            if (face != null) {
                                face.setFileStatus(5);
                                whenUploadFail(face);
                            }
                        }
                    }
                } else {
                    if (face != null) {
                        face.setFileStatus(5);
                        whenUploadFail(face);
                    }
                }
            }

        }
    }

    /**
     * @description：给文件重新命名的handler
     */
    private class RenameHandler extends Handler {
        private CollectFace face;

        public RenameHandler(CollectFace face) {
            // No looper is passed; the handler is created inside FaceHandler on the main thread
            // and binds to that looper.
            this.face = face;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                CAMLog.i("mface", "rename task=" + msg.what);
                // A what of 0 is taken as a completed rename: the face's file path is set to the
                // new path built from the file id and the face is rebroadcast. Other values leave
                // the path unchanged.
                if (msg.what == 0) {
                    face.setFilePath(FileUtils.getFaceCollFilePathDir() + "/"
                            + PhotoTransfer.getCamSuffixPicName(face.getFileId()));
                    sendFileUploadProgressBroad(face);
                }
            }
        }
    }

    /**
     * @description：根据文件名得到文件路径
     * @param code
     * @return
     */
    private String picFilePath(String code) {
        // Returns the full path only if the named file exists in the face collection directory,
        // otherwise an empty string. For example, the code x.jpg gives the directory plus /x.jpg
        // only when that file exists.
        String rootPath = "";
        if (!StringUtil.isEmpty(code)) {
            File pic = new File(FileUtils.getFaceCollFilePathDir() + "/" + code);
            if (pic.exists()) {
                CAMLog.i("mface","---service pic.exists()----");
                rootPath = FileUtils.getFaceCollFilePathDir() + "/" + code;
            }
        }
        return rootPath;
    }
    
    private class ToastHandler extends Handler {
        public ToastHandler() {
            // The main looper makes toasts raised from listener callbacks appear on the main
            // thread; null or empty payloads are skipped.
            super(FaceUploadService.this.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg!=null){
                String content=(String)msg.obj;
                if(!StringUtil.isEmpty(content)){
                    T.showLong(CAMApp.getInstance(),content);
                }
            }
        }
    }

}
