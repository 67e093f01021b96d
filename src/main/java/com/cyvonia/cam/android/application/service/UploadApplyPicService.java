/*
 * Uploads work-application photos under function code 8, one chain of asynchronous steps per
 * picture named in the start intent. For each picture it computes an MD5 with GetFileMD5Task, then
 * asks for an upload URL through RequestGetUploadUrl, and then sends the file with FileUpload on
 * the app's single runnable controller. After that it reports the ossid to the server, receives a
 * file id, renames the local files, and reports progress 100. A failure at any step reports
 * progress 101 through sendPicStatusUpdate. The map of unfinished picture names is shared by all
 * chains, and the service stops itself once it is empty.
 */
package com.cyvonia.cam.android.application.service;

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

public class UploadApplyPicService extends Service {
	
	public static final String TENANT = "tenant";
	public static final String FILES = "files";
	private CAMApp camApp = null;
	private int sdkVersion;
    private Intent uploadStartEndIntent;
    
	/**
	 * Keys are picture names and values are their index in the intent's list; entries are removed
	 * as pictures finish. Two pictures with the same name share one entry, so the first of them to
	 * finish removes it.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private RequestURL urlObj = null;
	
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAIL = 1;
	public static final int STATUS_RUNNING = 2;
	public static final String RUN_STATUS = "run_status";
	
	public static final String UPLOAD_APPLY_STARTEND_INTENT_FILTER = "upload_apply_startend_intent_filter";
    public static final String UPDATE_APPLY_PROGRESS_INTENT_FILTER = "update_apply_progress_intent_filter";
    
	/**
	 * One intent is reused for every status broadcast; receivers read the actual progress from
	 * CAMApp's upload progress map.
	 */
	private Intent updateProgressIntent = new Intent(UPDATE_APPLY_PROGRESS_INTENT_FILTER);
	/**
	 * On API 11 and above, the MD5, notify and rename tasks all run one at a time on this single
	 * thread, in submission order.
	 */
	private ExecutorService es = Executors.newSingleThreadExecutor();
	
	private static final String TAG = "respone UploadApplyPicService";
	
	@Override
    public void onCreate() {
        super.onCreate();
    }
	
	
	@SuppressWarnings("unchecked")
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sdkVersion = Build.VERSION.SDK_INT;
        camApp = (CAMApp) getApplication();
        // Sets the field used later by sendPicStatusUpdate and sendPicStatusSuccess; the local
        // variable of the same name declared below is what the loop passes to each chain.
        tenant = intent.getStringExtra("tenantid");
        // The intent must carry a non-null FILES list, since the loop calls size() on it.
        ArrayList<PicInfo> files = (ArrayList<PicInfo>) intent.getSerializableExtra(FILES);
        String tenant= intent.getStringExtra("tenantid");
        // Marks the app as running an upload for this tenant under function 8; removeNoFinishMap
        // resets it to an empty tenant when the service finishes.
        camApp.setUploadServiceTenant(tenant, 8);
        
        urlObj = camApp.getRequestUrl();
		// If the config lookup also fails, urlObj stays null; the later urlObj.req call then
		// throws inside the notify step's try block and that picture is reported as failed.
		if(urlObj == null) {
			try {
				urlObj = camApp.getRequestUrlInConfig();
			} catch (ConfigException e) {
				e.printStackTrace();
			}
		}
		
    	// Each picture is registered as pending with progress 0 and its fail-info record is saved
    	// before its chain starts; that record stays until a progress of 100 removes it.
    	for (int i = 0; i < files.size(); i++) {
            PicInfo pic =  files.get(i);
            map.put(pic.getPicName(), String.valueOf(i));
            CAMLog.v("respone", "循环上传图片");
            camApp.updateUploadApplyProgressMap(pic.getRecordId(),
            		pic.getPicName(), 0);
            FailUploadConfig.applyFailUpInfoSave(UploadApplyPicService.this,
                    tenant, pic.getRecordId(), pic.getPicName(),
                    pic.getApplyType(), 8);
            uploadPicCloud(getPicFilePath(pic.getPicName()), pic.getRecordId(),
            		tenant, pic.getApplyType());
        }
    	
		// The system will not restart this service after killing it, so unfinished uploads are not
		// resumed here.
		return START_NOT_STICKY;
    }
	
	private String tenant = "";
	
    /**
     * Returns the text after the last "/", e.g. "/x/y/a.jpg" gives "a.jpg"; with no slash,
     * lastIndexOf gives -1 and the whole string is returned.
     */
    private String getPicName(String path){
        return path.substring(path.lastIndexOf("/") + 1);
    }
	
	/**
	 * Source location of a picture still waiting for upload, in the wait-apply image directory,
	 * using the cam-suffixed name.
	 */
	private String getPicFilePath(String picName) {
        return FileUtils.getWaitUpImagePathDir(FileUtils.waitApplyImageDir)
                + File.separator
                + PhotoTransfer.getCamSuffixPicName(picName);
    }

	/**
	 * Destination of a picture after a successful upload, in the apply file directory, used as the
	 * rename target.
	 */
	private String getSucPicPath(String picName) {
        return FileUtils.getApplyFilePathDir() + File.separator
                + PhotoTransfer.getCamSuffixPicName(picName);
    }
	
	/**
	 * On API 11 and above the MD5 task is queued on es so it runs in order; older releases use the
	 * default execute.
	 */
	private void uploadPicCloud(String path, String recordid, String tenantid, int applyType) {
        GetFileMD5Task getMD5Task = new GetFileMD5Task(path,
                new GetMD5Handler(path, recordid, tenantid, applyType));
        if (sdkVersion >= 11) {
            getMD5Task.executeOnExecutor(es, 0);
        } else {
        	getMD5Task.execute(0);
        }
    }
	
	/**
	 * Receives the MD5 result for one picture and carries its path, record id, tenant and apply
	 * type on to the upload-URL request.
	 */
	private class GetMD5Handler extends Handler {

        private String path;
        private String recordid;
        private String tenant;
        private int applyType;

        public GetMD5Handler(String path, String recordid, String tenantid, int applyType) {
            this.path = path;
            this.recordid = recordid;
            this.tenant = tenantid;
            this.applyType = applyType;
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    // A size of -1 is how a missing or unreadable file shows up; in that case no
                    // URL is requested and the picture fails.
                    long fileSize = FileUtil.getFileSizes(path);
                    if(fileSize != -1){
                        String md5 = (String) msg.obj;
                        RequestGetUploadUrl.post(UploadApplyPicService.this, md5,
                                fileSize, 8,
                                new GetUrlHandler(path, recordid, tenant, applyType));
                    }else{
                       //文件路径错误
                        T.showShort(CAMApp.getInstance(), "工作申请图片文件大小获取失败");
                        sendPicStatusUpdate(recordid, path, 101);
                        CAMLog.v("respone", "图片路径错误");
                    }
                    break;
                case 1:
                    sendPicStatusUpdate(recordid, path, 101);
                    CAMLog.v("respone", "上传图片失败FILE_BEAN_IS_NULL");
                    break;
                case 2:
                    sendPicStatusUpdate(recordid, path, 101);
                    CAMLog.v("respone", "上传图片失败MD5_IS_NULL");
                // What 2 falls through to default, which only breaks, so the failure is reported
                // once.
                default:
                    break;
            }

        }

    }
	
	/**
	 * Handles the upload-URL reply for one picture: what 0 carries the url, headers and ossid for
	 * a transfer; 1 carries only an ossid and skips the transfer; 9702 fails the picture and stops
	 * the whole service; 101 fails it with a toast of the server's error text.
	 */
	private class GetUrlHandler extends Handler {

        private String path;
        private String recordid;
        private String ossid;
        private String tenant;
        private int applyType;
        private long lastNotifyTime = 0;

        public GetUrlHandler(String path, String recordid, String tenant, int applyType) {
            this.path = path;
            this.recordid = recordid;
            this.tenant = tenant;
            this.applyType = applyType;
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (msg.obj != null && msg.obj instanceof Bundle) {
                        Bundle bundle = (Bundle) msg.obj;
                        ossid = bundle.getString("extra_ossid");
                        String url = bundle
                                .getString("extra_url");
                        ArrayList heads = (ArrayList) bundle
                                .getSerializable("extra_heads");
                        CAMLog.v("respone", "url=" + url);
                        FileUpload fileUpload = new FileUpload(url, new File(path),
                                heads, new FileListener() {
                            @Override
                            public void onSuccess(String url, byte[] content) {
                                CAMLog.v("respone", "发送结束成功");
                                // A finished transfer goes on to the inner handler, which notifies
                                // the server with the ossid.
                                handler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onProgress(long current,long total) {
                                // Integer percent of bytes sent, e.g. 512 of 2048 gives 25; it is
                                // only written to CAMApp's progress map, and no broadcast is sent
                                // per chunk.
                                int percent = (int)(current * 100 / total);
                                camApp
                                .updateUploadApplyProgressMap(
                                        recordid,
                                        getPicName(path),
                                        percent);
                                if((System.currentTimeMillis()-lastNotifyTime) > 500){
                                    lastNotifyTime = System.currentTimeMillis();
                                }
                            }

                            @Override
                            public void onFailure(Exception error,
                                                  String msg) {
                                CAMLog.v("respone", "发送结束失败" + msg);
                                sendPicStatusUpdate(recordid, path, 101);
                            }

                        });
                        // The key is the record id followed by the picture name;
                        // sendPicStatusUpdate and sendPicStatusSuccess remove the task under this
                        // same key.
                        String threadId = recordid + getPicName(path);
                        fileUpload.setThreadId(threadId);
                        CAMApp.getInstance().getSingleEsRunnableControlInst().addTask(fileUpload);
                        CAMApp.getInstance().getSingleEsRunnableControlInst().start(threadId);
                    } else {
                        CAMLog.v("respone", "发送结束失败");
                        sendPicStatusUpdate(recordid, path, 101);
                    }
                    break;
                case 1:
                    if (msg.obj != null && msg.obj instanceof Bundle) {
                        ossid = ((Bundle) msg.obj)
                                .getString("extra_ossid");
                        // Goes straight to the server notification without sending the file.
                        handler.sendEmptyMessage(0);
                    }else{
                        sendPicStatusUpdate(recordid, path, 101);
                    }
                    break;

                case 9702:
                    sendPicStatusUpdate(recordid, path, 101);
                    // Stops the service even while other pictures are still pending in the map.
                    stopSelf();
                    break;
                case 101:
                    sendPicStatusUpdate(recordid, path, 101);
                    if(msg.obj != null && msg.obj instanceof Bundle){
                        String errInfo = ((Bundle) msg.obj).getString("extra_err_info");
                        T.showShort(CAMApp.getInstance(), StringUtil.isEmpty(errInfo)? "图片请求上传链接失败":errInfo);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Posts the ossid, record id, apply type, picture name and function 8 to the
         * upload-picture endpoint, and sends the reply to notifyServerHandler.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	super.handleMessage(msg);
				// Without an ossid the server is never notified, and the picture is reported as
				// failed.
				if(!StringUtil.isEmpty(ossid)){
		    		 try {
			    		 FileUpNotifyServerTask fileUpNotifyServerTask = new FileUpNotifyServerTask(CAMApp.getInstance(), notifyServerHandler, null, 8);
			    		 HttpPost post = new HttpPost(urlObj.req(RequestURL.Path.uploadPic));
			    		 JSONObject json = new JSONObject();
			    		 json.put("ossid", ossid);
			    		 json.put("applyid", recordid);
			    		 json.put("applytype", applyType);
			    		 json.put("picname",getPicName(path));
			    		 json.put("function", 8);
			    		 CAMLog.v("respone", "图片上传成功通知服务器" + json.toString());
			    		 post.setEntity(new StringEntity(json.toString(),"utf-8"));
			    		 if(sdkVersion >= 11){
			    			 fileUpNotifyServerTask.executeOnExecutor(es, new HttpJson(post));
			    		 }else{
			    			 fileUpNotifyServerTask.execute(new HttpJson(post));
			    		 }
		    		 }catch (Exception e) {
		    			 CAMLog.v(TAG, e.toString());
		    			 sendPicStatusUpdate(recordid, path, 101);
		    		 }
	    		}else{
	    			 CAMLog.v("respone", "未获取到ossid，图片上传失败");
	    			 sendPicStatusUpdate(recordid, path, 101);
	    		}
            }
        };
        
        /**
         * A what of 0 with a String result is the server's file id, which starts the rename step;
         * any other what fails the picture.
         */
        private Handler notifyServerHandler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			if(msg.what == 0){
    				if(msg.obj != null && msg.obj instanceof String){
						//fileId 返回
						updatePicInfo(tenant, recordid, getPicName(path), (String)msg.obj);
					}
    			}else{
		    		sendPicStatusUpdate(recordid, path, 101);
    			}
    		}
    	};

    }
	
	/**
     * 通知上传进度
     *
     * @param progress
     */
    private void sendPicStatusUpdate(String recordid,
                                    String path, int progress) {
        // Progress 100 means success, 101 means failure, and other values mean still running; the
        // same value is stored in CAMApp's map for receivers.
        camApp.updateUploadApplyProgressMap(recordid,
                getPicName(path), progress);
        camApp.sendBroadcast(updateProgressIntent);
        // Removes the transfer task under the key built in GetUrlHandler, so a finished or failed
        // picture leaves no task queued.
        CAMApp.getInstance().getSingleEsRunnableControlInst().removeTask(recordid + getPicName(path));

        // Only success clears the saved fail-info record; after a failure (101) it is kept.
        if (progress == 100) {
            FailUploadConfig.removeApplyFailInfo(camApp, tenant, recordid,
                    getPicName(path), 8);
        }
        
        removeNoFinishMap(path, getPicRunningStatus(progress));
    }
    
    private void sendPicStatusSuccess(String recordid,
            String oldPath, String fileid, int progress) {
		// The progress entry is moved from the old picture name to the new file-id name, so
		// receivers find the finished picture under its new name.
		camApp.removeMapFromUploadApplyProgressMap(
				recordid, getPicName(oldPath));
		
		camApp.updateUploadApplyProgressMap(
				recordid, fileid, progress);
		
		camApp.sendBroadcast(updateProgressIntent);
		
		CAMApp.getInstance()
		.getSingleEsRunnableControlInst().removeTask(
				recordid + getPicName(oldPath));

		if (progress == 100) {
			FailUploadConfig.removeApplyFailInfo(camApp, tenant,
					recordid, getPicName(oldPath),
					8);
		}
		
		removeNoFinishMap(oldPath, getPicRunningStatus(progress));
    }


    /**
     * Called once per picture, whether it succeeded or failed; when the last pending name is
     * removed, the tenant marker is cleared and the service stops.
     */
    private void removeNoFinishMap(String path, int runStatus) {
        map.remove(getPicName(path));
        if (map.size() == 0) {
            // 服务所有上传操作结束
        	CAMLog.v(TAG, "stop upservice");
        	camApp.setUploadServiceTenant("", 8);
            stopSelf();
        }
    }


    /**
     * 重命名完成时回调
     */
    private class RenameFinishHandler extends Handler {

        /**
         * Callback of RenameTask: what 0 reports success under the file-id name, and 1 reports
         * failure under the old path.
         */
        private long submitTime = 0;
        private String recordid;
        private String oldname;
        private String fileid;
        private String tenant;

        public RenameFinishHandler(String tenantid, String recordid, String oldname, String fileid) {
            this.tenant = tenantid;
            this.oldname = oldname;
            this.recordid = recordid;
            this.fileid = fileid;
        }

        public void setSubmitTime(long submitTime) {
            // A value of -1 is stored as 0.
            this.submitTime = submitTime == -1 ? 0 : submitTime;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The old path is rebuilt from the old name so the progress entry and the task
                    // key match those used during the upload.
                    sendPicStatusSuccess(recordid, getPicFilePath(oldname), PhotoTransfer.getCamSuffixPicName(fileid), 100);
                    FailUploadConfig.removeApplyFailInfo(camApp, tenant, recordid,
                            getPicName(oldname), 8);
                    break;

                case 1:
                    CAMLog.v(TAG, "rename failed");
                    sendPicStatusUpdate(recordid, getPicFilePath(oldname), 101);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
    
    /**
     * Renames the uploaded picture, and its small_ thumbnail if one exists, from the waiting
     * directory to the apply directory under the cam-suffixed file-id name.
     */
    private void updatePicInfo(String tenant, String recordid, String oldname, String fileid) {
        String newName = PhotoTransfer.getCamSuffixPicName(fileid);
        RenameTask renameTask = new RenameTask(CAMApp.getInstance(), new RenameFinishHandler(tenant, recordid, oldname, fileid), 8);
        if (sdkVersion >= 11) {
            renameTask.executeOnExecutor(es, getNameMapList(oldname, newName));
        } else {
            renameTask.execute(getNameMapList(oldname, newName));
        }
    }
    
    /**
     * 生成原图及缩略图的重命名列表
     */
    private ArrayList<HashMap<String, String>> getNameMapList(String name, String newName) {
        // An empty old or new name gives an empty list, so RenameTask gets nothing to rename.
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        if(StringUtil.isEmpty(name) || StringUtil.isEmpty(newName)) {
            return list;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("oldname", getPicFilePath(name));
        map.put("newname", getSucPicPath(newName));
        list.add(map);
        try {
            // The thumbnail is added only if "small_" plus the name exists in the waiting
            // directory; an error from this check is logged and the main picture is still renamed.
            if (new File(getPicFilePath("small_" + name)).exists()) {
                HashMap<String, String> smallPicMap = new HashMap<String, String>();
                smallPicMap.put("oldname", getPicFilePath("small_" + name));
                smallPicMap.put("newname", getSucPicPath("small_" + newName));
                list.add(smallPicMap);
            }
        } catch (Exception e) {
            CAMLog.v("respone UploadApplyPicService", e.toString());
        }
        return list;
    }
    
    /**
     * Maps 100 to STATUS_SUCCESS, 101 to STATUS_FAIL, and any other progress to STATUS_RUNNING.
     */
    private int getPicRunningStatus(int progress) {
    	switch (progress) {
		case 100:
			return STATUS_SUCCESS;

		case 101:
			return STATUS_FAIL;
			
		default:
			return STATUS_RUNNING;
		}
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so binding returns no interface.
		return null;
	}

}
