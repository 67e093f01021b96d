/*
 * Uploads the user's avatar pictures in the background and records the result on the user's staff
 * record. onStartCommand takes a list of PicInfo from the intent and marks every picture name as
 * pending in map. For each picture it computes an MD5. GetMD5Handler then asks for an upload URL,
 * and GetUrlHandler either uploads the file with FileUpload or, when the server already holds it,
 * goes straight to notifying the server. The notify reply triggers a local rename through
 * RenameTask, and RenameFinishHandler writes the new AvatarImage to the database and staff cache
 * and broadcasts success. uploadPhoto is a separate multipart path that reports progress and then
 * joins the same rename step.
 */
package com.cyvonia.cam.android.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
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
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.HttpMultipartPost;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Started, unbound service. Every Handler here is built with the no-argument constructor on the
 * thread running onStartCommand or a handler callback, so all the steps of the chain run on that
 * thread's looper.
 */
public class UploadAvatarPicService extends Service
{
    private static final String TAG = "respone avatarservice";
    /**
     * Action of the broadcast sent whenever a picture's progress entry in the app's avatar
     * progress map changes.
     */
    public static final String UPDATE_AVATAR_PROGRESS_INTENT_FILTER = "update_avatar_progress_intent_filter";
    /**
     * Action of the broadcast that reports batch status through the RUN_STATUS, TENANT and, on
     * success, AVATAR extras.
     */
    public static final String UPLOAD_AVATAR_STARTEND_INTENT_FILTER = "upload_avatar_startend_intent_filter";
    public static final String RUN_STATUS = "run_status";
    public static final String TENANT = "tenant";
    /**
     * Values carried in RUN_STATUS: RUNNING is sent once per start command, and SUCCESS or FAIL
     * when a chain ends.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAIL = 1;
    public static final int STATUS_RUNNING = 2;
    public static final String AVATAR = "avatar";
    public static final String FILES = "files";
    /**
     * Both intents are created once per start command and reused for every send, so extras set by
     * putExtra stay on the intent until they are overwritten.
     */
    private Intent updateProgressIntent;
    private Intent uploadStartEndIntent;
    private CAMApp camApp = null;
    private ArrayList<PicInfo> picInfos = null;
    /**
     * Pending picture names mapped to their index in picInfos. Each finishing upload removes its
     * name, and an empty map clears the app's upload tenant.
     */
    private HashMap<String, String> map = null;
    private RequestURL urlObj = null;
    /**
     * Latest percentage reported by a multipart callback. It is shared by all uploads in flight,
     * so the last writer wins.
     */
    private int currentProress = 0;
    /**
     * Staff id from the start intent, used only when building the multipart upload URL in
     * uploadPhoto.
     */
    private String selfId = "";
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported, so clients must start the service with startService.
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        camApp = (CAMApp)getApplication();
        
        // The FILES extra must be present, because the loop below dereferences the list without a
        // null check.
        picInfos = (ArrayList<PicInfo>)intent.getSerializableExtra(FILES);
        final String tenant = intent.getStringExtra("tenantid");
        selfId = intent.getStringExtra("staffid");
        
        // Records which tenant the running upload belongs to, under the same code 5 used for
        // RenameTask. It is reset to "" once map empties.
        camApp.setUploadServiceTenant(tenant, 5);
        
        urlObj = camApp.getRequestUrl();
        
        // With no cached request URL, the service falls back to the configured one. If that also
        // fails, urlObj stays null: no picture is uploaded, but the RUNNING broadcast below is
        // still sent.
        if (urlObj == null)
        {
            try
            {
                urlObj = camApp.getRequestUrlInConfig();
            }
            catch (ConfigException e)
            {
                e.printStackTrace();
            }
        }
        
        updateProgressIntent = new Intent(UPDATE_AVATAR_PROGRESS_INTENT_FILTER);
        uploadStartEndIntent = new Intent(UPLOAD_AVATAR_STARTEND_INTENT_FILTER);
        
        
        // Each start command replaces the pending set, so names from an earlier batch are no
        // longer counted.
        map = new HashMap<String, String>();
        
        sendUploadStartEndBroad(tenant, STATUS_RUNNING);
        
        for (int i = 0; i < picInfos.size(); i++)
        {
            // The name is added before the skip check, so pictures already being uploaded also
            // count as pending here.
            map.put(picInfos.get(i).getPicName(), String.valueOf(i));
            
            // Skips pictures whose upload is already registered under the key
            // "PictureUpload_avatar_<recordId>_<picName>", for example
            // "PictureUpload_avatar_r1_a.jpg". uploadPhoto puts and removes the same key.
            if (camApp.getAsyncTaskMap()
                    .containsKey(RequestURL.Path.PictureUpload.name()
                            + "_avatar_"
                            + picInfos.get(i)
                                    .getRecordId()
                            + "_"
                            + picInfos.get(i)
                                    .getPicName()))
                continue;
            if (urlObj != null)
            {
                // Each picture that is not skipped is the one at index i.
                final PicInfo nextTransFile = picInfos.get(i);
                if (nextTransFile != null)
                {
                    // Resets the picture's progress entry to 0 and broadcasts, so listeners show
                    // it as started before the MD5 step runs.
                    camApp.updateUploadAvatarProgressMap(nextTransFile.getRecordId(),
                            nextTransFile.getPicName(),
                            0);
                    
                    sendBroadcast(updateProgressIntent);
                    
                    // Posting with a delay of 0 defers the MD5 work until onStartCommand has
                    // returned, one queued message per picture. Each Runnable keeps its own final
                    // nextTransFile.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The file path is rebuilt from the picture name inside the avatar
                            // image directory, not taken from the PicInfo.
                            String picFilePath = getPicFilePath(nextTransFile.getPicName());
                            uploadPicCloud(picFilePath, nextTransFile.getRecordId(), tenant);  
                            CAMLog.v(TAG, nextTransFile.getPicName());  
                        }
                    }, 0);
                }
            }
        }
        // If the process is killed, the system restarts the service and redelivers this same
        // intent, so the whole batch is started again.
        return START_REDELIVER_INTENT;
    }
    
    /**
     * Posts the file as multipart to the URL built for this tenant, staff, record and code "5". It
     * reports progress through the app's progress map and, on the server's JSON reply, either
     * renames the file locally or marks it failed.
     */
    public void uploadPhoto(String tempfiles, final String recordid,
            final String tenant)
    {
        final String picfilename = tempfiles;
        final HttpMultipartPost post = new HttpMultipartPost(
                camApp,
                urlObj.reqUploadPic(tenant,
                        selfId,
                        recordid,
                        "5"),
                tempfiles);
        
        post.setCallBack(new HttpMultipartPost.CallBack()
        {
            
            @Override
            public void update(Integer progress)
            {
                // Each progress callback writes the percentage under recordid and the bare file
                // name, then broadcasts the update.
                currentProress = progress;
                
                camApp.updateUploadAvatarProgressMap(recordid,
                        getPicName(picfilename),
                        currentProress);
                camApp.sendBroadcast(updateProgressIntent);
                CAMLog.v(TAG,
                        "picname:"
                                + getPicName(picfilename)
                                +
                                " progress:" + currentProress);
            }
            
        });
        post.setCallBackMsg(new HttpMultipartPost.CallBackMsg()
        {
            
            @Override
            public void msg(JSONObject json)
            {
                // The task key is dropped before the reply is checked, so the picture can be
                // queued again whichever way it ended.
                camApp.getAsyncTaskMap()
                        .remove(RequestURL.Path.PictureUpload.name() + "_avatar_"
                                + recordid + "_"
                                + getPicName(picfilename));
                
                CAMLog.v(TAG, json.toString());
                
                if (Helper.check(json))
                {
                    // On success the local file is renamed to the name the server returned, and
                    // the progress entry is set to 100. When the last pending name goes, this
                    // branch only clears the tenant; the service is stopped later by
                    // RenameFinishHandler.
                    updatePicInfo(tenant, picfilename, json);
                    camApp.updateUploadAvatarProgressMap(recordid,
                            getPicName(picfilename),
                            100);
                    camApp.sendBroadcast(updateProgressIntent);
                    map.remove(getPicName(picfilename));
                    
                    if (map.size() == 0)
                    {
                        CAMLog.v(TAG, "stop upservice");
                        camApp.setUploadServiceTenant("", 5);
                    }
                }
                else
                {
                    Helper.getErrCode(json);
                    Helper.getErrReason(json);
                    // 101 is written as the failure marker, one past the 0–100 range used for
                    // progress. The service stops only when this failure empties map.
                    camApp.updateUploadAvatarProgressMap(recordid,
                            getPicName(picfilename),
                            101);
                    camApp.sendBroadcast(updateProgressIntent);
                    map.remove(getPicName(picfilename));
                    
                    if (map.size() == 0)
                    {
                        CAMLog.v(TAG, "stop upservice");
                        camApp.setUploadServiceTenant("", 5);
                        sendUploadStartEndBroad(tenant, STATUS_FAIL);
                        stopSelf();
                    }
                }
            }
            
        });
        post.execute();
        // The task is registered after execute under the key that onStartCommand checks, so a
        // later start command skips this picture while it is in flight.
        camApp.getAsyncTaskMap()
                .put(RequestURL.Path.PictureUpload.name() + "_avatar_" + recordid + "_"
                        + getPicName(picfilename),
                        post);
        CAMLog.v("respone avatar service", "uploadPhotopost.execute()");
    }
    
    private void uploadPicCloud(final String picFilePath,
            final String recordid, final String tenant)
    {
        GetFileMD5Task fileMd5 = new GetFileMD5Task(
                picFilePath,
                new GetMD5Handler(picFilePath, recordid, tenant));
        fileMd5.execute(0);
    }
    
    /**
     * 发送上传情况广播
     * @param tenant
     */
    private void sendUploadStartEndBroad(String tenant, int runstatus)
    {
        uploadStartEndIntent.putExtra(RUN_STATUS, runstatus);
        uploadStartEndIntent.putExtra(TENANT, tenant);
        sendBroadcast(uploadStartEndIntent);
    }
    
    /**
     * 发送上传情况广播
     * @param tenant
     */
    private void sendUploadStartEndBroad(String tenant, int runstatus,
            AvatarImage avatar)
    {
        uploadStartEndIntent.putExtra(RUN_STATUS, runstatus);
        uploadStartEndIntent.putExtra(TENANT, tenant);
        uploadStartEndIntent.putExtra(AVATAR, avatar);
        sendBroadcast(uploadStartEndIntent);
    }
    
    /**
     * 获取要上传的文件名，不含文件路径
     * @param picUrl
     * @return
     */
    private String getPicName(String picUrl)
    {
        return picUrl.substring(picUrl.lastIndexOf("/") + 1);
    }
    
    /**
     * 获取要上传的文件路径的名称
     * @param picName
     * @return
     */
    private String getPicFilePath(String picName)
    {
        return FileUtils.getAvatarImagePathDir() + File.separator + picName;
    }
    
    /**
     * 修改文件名称
     * 新的名称由服务器返回
     */
    private void updatePicInfo(String tenant, String picPath, JSONObject json)
    {
        String name = json.optString("name");
        
        String picName = getPicName(picPath);
        
        RenameTask task = new RenameTask(CAMApp.getInstance(),
                new RenameFinishHandler(tenant, name),
                5);
        
        if (!StringUtil.isEmpty(name))
        {
            task.execute(getNameMapList(picName, name));
        }
        else
        {
            T.showShort(camApp, "返回图片名称为空");
            sendUploadStartEndBroad(tenant, STATUS_FAIL);
        }
    }
    
    /**
     * 修改文件名称
     * 新的名称由服务器返回
     */
    private void updatePicInfo(String tenant, String picPath, Bundle bundle)
    {
        String name = bundle.getString("extra_avatar_name");
        
        String fileid = bundle.getString("extra_avatar_fileid");
        
        String picName = getPicName(picPath);
        
        RenameTask task = new RenameTask(CAMApp.getInstance(),
                new RenameFinishHandler(tenant, name, fileid),
                5);
        
        if (!StringUtil.isEmpty(name))
        {
            task.execute(getNameMapList(picName, name));
        }
        else
        {
            T.showShort(camApp, "返回图片名称为空");
            sendUploadStartEndBroad(tenant, STATUS_FAIL);
        }
    }
    
    /**
     * Builds the single old-to-new path pair that RenameTask expects. The new name keeps the text
     * before the first dot and adds ".cam": "abc.png" gives "abc.cam", "a.b.jpg" gives "a.cam" and
     * "abc" gives "abc.cam". An empty input gives an empty list.
     */
    private ArrayList<HashMap<String, String>> getNameMapList(String picName,
            String name)
    {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        
        if (StringUtil.isEmpty(picName) || StringUtil.isEmpty(name))
        {
            return list;
        }
        
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("oldname", getPicFilePath(picName));
        String extendName = "";
        if (name.indexOf(".") == -1)
        {
            extendName = name + ".cam";
        }
        else
        {
            extendName = name.substring(0, name.indexOf(".")) + ".cam";
        }
        map.put("newname", getPicFilePath(extendName));
        list.add(map);
        return list;
    }
    
    /**
     * 处理上传链接请求结果，上传文件并通知服务器
     *
     */
    private class GetUrlHandler extends Handler
    {
        private String path, recordid, tenant;
        private String ossid;
        private long lastNotifyTime = 0;
        /**
         * Receives the "file is uploaded" signal and ignores the message content. It sends the
         * ossid, record id, picture name and function 4 to the NotifyFileUpload endpoint, and does
         * nothing if no ossid was stored.
         */
        private Handler handler = new Handler()
        {
            
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                //发送notifyuploadtask
                if (!StringUtil.isEmpty(ossid))
                {
                    try
                    {
                        FileUpNotifyServerTask task = new FileUpNotifyServerTask(
                                CAMApp.getInstance(),
                                notifyServerHandler,
                                null,
                                4);
                        HttpPost post = new HttpPost(urlObj
                                .req(RequestURL.Path.NotifyFileUpload));
                        
                        JSONObject json = new JSONObject();
                        json.put("ossid", ossid);
                        json.put("recordid", recordid);
                        json.put("picname",
                                UploadAvatarPicService.this.getPicName(path));
                        json.put("function", 4);
                        CAMLog.v(TAG, "头像图片上传成功通知服务器" + json.toString());
                        
                        post.setEntity(new StringEntity(json.toString(),
                                "utf-8"));
                        task.execute(new HttpJson(post));
                    }
                    catch (Exception e)
                    {
                        sendUploadStartEndBroad(tenant, STATUS_FAIL);
                        T.showShort(CAMApp.getInstance(),
                                "头像图片上传成功通知服务器出错");
                    }
                }
            }
        };
        
        /**
         * Handles the notify reply. The name leaves map whatever the outcome; code 0 with a Bundle
         * goes on to the rename, and any other code broadcasts FAIL.
         */
        private Handler notifyServerHandler = new Handler()
        {
            
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                map.remove(UploadAvatarPicService.this.getPicName(path));
                if (map.size() == 0)
                {
                    camApp.setUploadServiceTenant("", 5);
                }
                if (msg.what == 0)
                {
                    // A code 0 reply without a Bundle ends this picture silently, with no status
                    // broadcast.
                    if (msg.obj != null && msg.obj instanceof Bundle)
                    {
                        Bundle bundle = (Bundle)msg.obj;
                        UploadAvatarPicService.this.updatePicInfo(tenant,
                                path,
                                bundle);
                    }
                }
                else
                {
                    sendUploadStartEndBroad(tenant, STATUS_FAIL);
                }
            }
        };
        
        public GetUrlHandler(String path, String recordid, String tenant)
        {
            this.path = path;
            this.recordid = recordid;
            this.tenant = tenant;
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // 9702 broadcasts FAIL and also stops the service; 101 below only broadcasts and
                // shows the server's error text or a default message.
                case 9702:
                    sendUploadStartEndBroad(tenant, STATUS_FAIL);
                    stopSelf();
                    break;
                case 101:
                    sendUploadStartEndBroad(tenant, STATUS_FAIL);
                    String errinfo = "";
                    if (msg.obj != null && msg.obj instanceof Bundle)
                    {
                        Bundle bundle = (Bundle)msg.obj;
                        errinfo = bundle.getString("extra_err_info");
                        T.showShort(CAMApp.getInstance(),
                                StringUtil.isEmpty(errinfo) ? "头像图片请求上传链接失败"
                                        : errinfo);
                    }
                    break;
                case 0://获取到上传链接
                    if (msg.obj != null && msg.obj instanceof Bundle)
                    {
                        // The Bundle supplies the upload id, target URL and request headers that
                        // FileUpload sends with the file.
                        Bundle bundle = (Bundle)msg.obj;
                        ossid = bundle.getString("extra_ossid");
                        String url = bundle.getString("extra_url");
                        ArrayList heads = (ArrayList)bundle.getSerializable("extra_heads");
                        
                        FileUpload fileUpload = new FileUpload(
                                url,
                                new File(path),
                                heads,
                                new FileListener()
                                {
                                    
                                    @Override
                                    public void onSuccess(String result,
                                            byte[] data)
                                    {
                                        // Success only signals the inner handler, which notifies
                                        // the server using the ossid stored above.
                                        handler.sendEmptyMessage(0);
                                    }
                                    
                                    @Override
                                    public void onProgress(long current, long total)
                                    {
                                        long progress = current * 100 / total;
                                        // Limits progress broadcasts to at most one every 500 ms.
                                        // For example, callbacks at 0, 300 and 600 ms send
                                        // broadcasts at 0 and 600 ms only.
                                        if (System.currentTimeMillis()
                                                - lastNotifyTime > 500)
                                        {
                                            camApp.sendBroadcast(updateProgressIntent);
                                            lastNotifyTime = System.currentTimeMillis();
                                        }
                                    }
                                    
                                    @Override
                                    public void onFailure(Exception e,
                                            String message)
                                    {
                                        sendUploadStartEndBroad(tenant,
                                                STATUS_FAIL);
                                    }
                                });
                        
                        // The thread id joins the record id and file name with no separator ("r1"
                        // and "a.jpg" give "r1a.jpg"). The same id is used to add and start the
                        // task in the app's shared file runnable control.
                        String threadId = recordid
                                + UploadAvatarPicService.this.getPicName(path);
                        fileUpload.setThreadId(threadId);
                        
                        CAMApp.getInstance().getSimpleFileRunnableControlInst()
                                .addTask(fileUpload);
                        CAMApp.getInstance().getSimpleFileRunnableControlInst()
                                .start(threadId);
                    }
                    else
                    {
                        sendUploadStartEndBroad(tenant, STATUS_FAIL);
                    }
                    break;
                // The server already holds a file with this MD5, so the byte upload is skipped and
                // the notify step runs at once.
                case 1://服务器已有该文件，直接通知服务器
                    if (msg.obj != null && msg.obj instanceof Bundle)
                    {
                        ossid = ((Bundle)msg.obj).getString("extra_ossid");
                        handler.sendEmptyMessage(0);
                    }
                    else
                    {
                        sendUploadStartEndBroad(tenant, STATUS_FAIL);
                    }
                    break;
            }
        }
        
    }
    
    /**
     * Handles the MD5 result. Codes 1 and 2 are failures with distinct toasts. Code 0 carries the
     * MD5 string in obj, which is sent with the file size and function 4 to request an upload URL.
     */
    private class GetMD5Handler extends Handler
    {
        private String path, recordid, tenant;
        
        public GetMD5Handler(String path, String recordid, String tenant)
        {
            this.path = path;
            this.recordid = recordid;
            this.tenant = tenant;
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    T.showShort(CAMApp.getInstance(), "头像图片MD5生成失败0-2");
                    sendUploadStartEndBroad(tenant, STATUS_FAIL);
                    break;
                case 2:
                    T.showShort(CAMApp.getInstance(), "头像图片MD5生成失败0-1");
                    sendUploadStartEndBroad(tenant, STATUS_FAIL);
                    break;
                case 0:
                    long size = FileUtil.getFileSizes(path);
                    // A size of -1 from FileUtil.getFileSizes is treated as failure, and no URL is
                    // requested.
                    if (size != -1)
                    {
                        RequestGetUploadUrl.post(UploadAvatarPicService.this,
                                (String)msg.obj,
                                size,
                                4,
                                new GetUrlHandler(path, recordid, tenant));
                    }
                    else
                    {
                        T.showShort(CAMApp.getInstance(), "头像图片文件大小获取失败");
                        sendUploadStartEndBroad(tenant, STATUS_FAIL);
                    }
                    break;
            }
        }
        
    }
    
    /**
     * 本地修改文件名称完成后更新头像信息
     * 同时发送上传情况广播
     */
    private class RenameFinishHandler extends Handler
    {
        private String tenant;
        private String newName;
        private String fileId;
        private long submitTime = 0;
        
        public RenameFinishHandler(String tenant, String newName)
        {
            this.tenant = tenant;
            this.newName = newName;
        }
        
        public RenameFinishHandler(String tenant, String newName, String fileId)
        {
            this.tenant = tenant;
            this.newName = newName;
            this.fileId = fileId;
        }
        
        public void setSubmitTime(long time)
        {
            // A value of -1 is stored as 0.
            this.submitTime = time == -1 ? 0 : time;
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Rename failed: the service broadcasts FAIL, shows the empty-name toast and
                // stops.
                case 1:
                    CAMLog.v(TAG, "rename failed");
                    T.showShort(camApp, "返回图片名称为空");
                    sendUploadStartEndBroad(tenant, STATUS_FAIL);
                    stopSelf();
                    break;
                case 0:
                    //更新头像信息到staff对象，更新userinfoDb
                    AvatarImage iconCustom = new AvatarImage();
                    // The avatar is stored as type 2 with the server-issued name. The file id is
                    // set only when the notify path supplied one.
                    iconCustom.setType(2);
                    iconCustom.setName(newName);
                    
                    if (!StringUtil.isEmpty(fileId))
                    {
                        iconCustom.setFileId(fileId);
                    }
                    
                    // The database row is updated under the upload's tenant. The cached staff is
                    // looked up in that tenant's map, with a fallback to the database of the app's
                    // current tenant.
                    camApp.getStaffInfoDbHelper(tenant)
                            .updateUserMsg(camApp.getSelfId(), iconCustom);
                    
                    Staff staff = camApp.getStaffMap(tenant, false)
                            .get(camApp.getSelfId());
                    if (staff == null)
                    {
                        staff = camApp.getStaffInfoDbHelper(camApp.getTenant())
                                .selectStaff(camApp.getSelfId());
                    }
                    
                    // SUCCESS with the new avatar is broadcast only when a staff record was found.
                    // Without one, the service stops with no end broadcast.
                    if (staff != null)
                    {
                        staff.setIconCustom(iconCustom);
                        
                        if (camApp.getSelfStaff() != null)
                        {//更新selfStaff的头像
                            camApp.getSelfStaff()
                                    .setIconCustom(iconCustom);
                        }
                        
                        camApp.updateStaffMap(camApp.getSelfId(), staff);
                        
                        sendUploadStartEndBroad(tenant, STATUS_SUCCESS, iconCustom);
                    }
                    
                    stopSelf();
                    
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
