/*
 * Uploads the pictures of one visit record, one chain of callbacks per picture. onStartCommand
 * marks each picture as a pending failure and starts it: GetMD5Task hashes the file, GetMD5Handler
 * asks for an upload URL, GetUrlHandler uploads via FileUpload and notifies the server with the
 * returned ossid, and RenameTask moves the local files whose result RenameFinishHandler writes
 * back into the bean. Every step broadcasts progress through sendUploadProgress: 1 at start, 100
 * on success, 101 on failure. The map of pending names is shared by all chains, and the service
 * stops itself once it empties.
 */
package com.cyvonia.cam.android.customervisit.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.customervisit.bean.VisitRecordBean;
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

/**
 * 上传拜访记录图片service
 */
public class UploadVisitImgService extends Service{
    
	private CAMApp camApp = null;
	private final static String TAG = "respone UploadVisitImgService";
	/**
	 * Pending pictures of the current start, keyed by picture name with the list index as value;
	 * only its keys matter, as isCanStopService removes a key per finished or failed picture and
	 * stops the service when none remain.
	 */
	private HashMap<String ,String> map=new HashMap<String ,String>();
	//传统上传图片成功request
    private RequestURL urlObj = null;
    /** 上传成功,文件名已Update */
    public static final int STATUS_SUCCESS = 0x0;
    /** 上传失败,请重新上传 */
    public static final int STATUS_FAIL = 0x1;
    /** 重置,上传过程中 */
    public static final int STATUS_RUNNING = 0x2;
    public UploadVisitImgService() {
    }
    /**
     * One Intent reused for every progress broadcast, so an extra set by an earlier call stays on
     * it until overwritten.
     */
    private Intent updateProgressIntent;//更新照片上传进度
    /**
     * Action of the progress broadcast; receivers read the PROGRESS, TENANT, OLDNAME, RECORDID and
     * optional NEWNAME extras.
     */
    public static final String UPDATE_VISIT_PROGRESS_INTENT_FILTER =
            "update_visit_progress_intent_filter";
    
    public static final String UPLOAD_VISIT_STARTEND_INTENT_FILTER =
            "upload_visit_startend_intent_filter";
    
    /**
     * 更新拜访进度的消息规则，自定义
     */
    public static final String PROGRESS="progress",TENANT="tenant",FILES="files",OLDNAME="oldname",NEWNAME="newname",RECORDID="recordid",RECORD_BEAN="record_bean";

    /**
     * Single worker thread, so MD5, rename and notify tasks given to executeOnExecutor run one
     * after another in submit order.
     */
    private ExecutorService es = Executors.newSingleThreadExecutor();

    /**
     * Set from SDK_INT in onStartCommand and compared before each task launch to pick execute or
     * executeOnExecutor.
     */
    private int sdkVersion ;
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs the whole start on the calling thread, only queuing async work, and returns
     * START_NOT_STICKY so the system does not restart the service with a null intent after it is
     * killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        camApp = CAMApp.getInstance();
        updateProgressIntent = new Intent(UPDATE_VISIT_PROGRESS_INTENT_FILTER);
        @SuppressWarnings("unchecked")
        ArrayList<PicInfo> files = (ArrayList<PicInfo>) intent.getSerializableExtra(FILES);
        String tenant_id = intent.getStringExtra("tenantid");
        VisitRecordBean record_bean = (VisitRecordBean) intent.getSerializableExtra(RECORD_BEAN);
        // Tenant is registered on the application before urlObj is fetched, and the same 9 is
        // passed to every upload helper in this class.
        camApp.setUploadServiceTenant(tenant_id,9);
        urlObj = camApp.getRequestUrl();
        // Falls back to the configured URL when the application has none; a ConfigException is
        // only printed, leaving urlObj null.
        if (urlObj == null) {
            try {
                urlObj = camApp.getRequestUrlInConfig();
            } catch (ConfigException e) {
                e.printStackTrace();
            }
        }
          for (int i = 0; i < files.size(); i++) {
          	PicInfo picInfo=files.get(i);
        	  // All names are put into map before any picture can finish, since the loop only
        	  // queues async work; this keeps the map from emptying early and stopping the service
        	  // mid-loop.
        	  map.put(picInfo.getPicName(), String.valueOf(i));
        	  CAMLog.v(TAG, "循环上传图片");
           // Saved as failed before the upload starts and cleared only after the server confirms,
           // so a picture interrupted at any step stays recorded as failed.
           FailUploadConfig.failUpInfoSave(this, tenant_id, record_bean.getRecordId(), picInfo.getPicName(), 9);
           uploadPicCloud(getPicFilePath(picInfo.getPicName()), picInfo.getRecordId(), tenant_id, record_bean);
          }
        return Service.START_NOT_STICKY;
    }


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
    
    

    /**
     * 发送广播通知更新照片上传进度
     */
    private void sendUploadProgress(String tenant , String recordid , String oldname, String newname, int progress) {


        updateProgressIntent.putExtra(PROGRESS, progress);
        updateProgressIntent.putExtra(TENANT, tenant);
        updateProgressIntent.putExtra(OLDNAME, oldname);
        updateProgressIntent.putExtra(RECORDID, recordid);
        if(!StringUtil.isEmpty(newname)) {
            updateProgressIntent.putExtra(NEWNAME, newname);            
        }
        sendBroadcast(updateProgressIntent);
    }

    
	/**
	 *获取图片名字
	 */
    private String getPicName(String path){
    	// Takes the text after the last slash, e.g. "/x/wait/a.jpg" gives "a.jpg"; with no slash
    	// lastIndexOf is -1 and the whole string is returned.
    	return path.substring(path.lastIndexOf("/")+1);
    }

    /**
     * Path of a picture still waiting for upload: the waiting visit directory plus the name passed
     * through getCamSuffixPicName.
     */
    private String getPicFilePath(String picName) {
        return FileUtils.getWaitUpImagePathDir(FileUtils.waitVisitImageDir) + File.separator +
                PhotoTransfer.getCamSuffixPicName(picName);
    }

    /**
     * Path a picture is moved to after upload: the visit image directory plus the suffixed name.
     */
    private String getSucPicPath(String picName) {
        return FileUtils.getVisitImagePathDir() + File.separator +
               PhotoTransfer.getCamSuffixPicName(picName);
    }
    /**
     * 项目上传图片方法
     */
    private void uploadPicCloud(String  path, String recordid,String tenant,VisitRecordBean visitRecordBean) {
        sendUploadProgress(tenant, recordid, getPicName(path), null,
                1);
        GetFileMD5Task task = new GetFileMD5Task(path,new GetMD5Handler(path, recordid,tenant,visitRecordBean));
        if (sdkVersion < Build.VERSION.SDK_INT) {
            task.execute(0);
        } else {
            task.executeOnExecutor(es, 0);
        }
    }

    /**
     * 上传更新到服务器
     */
    private void updatePicInfo(String tenant , String recordid , String oldname, String newname,VisitRecordBean visitRecordBean) {
        String newNames = PhotoTransfer.getCamSuffixPicName(newname);
        RenameTask task = new RenameTask(CAMApp.getInstance(),
                new RenameFinishHandler(tenant, recordid,oldname,newname,visitRecordBean), 9);
        if (sdkVersion < Build.VERSION.SDK_INT) {
            task.execute(getNameMapList(oldname, newNames));
        } else {
            task.executeOnExecutor(es, getNameMapList(oldname, newNames));
        }
    }

    /**
     * Builds old/new path pairs for RenameTask: none when either name is empty, the main picture,
     * and the "small_" thumbnail only if its waiting file exists. An exception from the existence
     * check is logged, and the main pair is still returned.
     */
    private ArrayList<HashMap<String, String>> getNameMapList(String oldname,String newname){
        ArrayList<HashMap<String, String>> namelist = new ArrayList<HashMap<String, String>>();
        if(!StringUtil.isEmpty(oldname) && !StringUtil.isEmpty(newname)) {
            HashMap<String, String> maporg = new HashMap<String, String>();
            maporg.put("oldname", getPicFilePath(oldname));
            maporg.put("newname", getSucPicPath(newname));
            namelist.add(maporg);

            try {
                if(new File(getPicFilePath("small_"+oldname)).exists()) {
                    HashMap<String, String> mapsmall = new HashMap<String, String>();
                    mapsmall.put("oldname", getPicFilePath("small_"+oldname));
                    mapsmall.put("newname", getSucPicPath("small_"+newname));
                    namelist.add(mapsmall);
                }
            }catch (Exception e){
                CAMLog.v(TAG,e.toString());
            }

        }
        return namelist;
    }
    
    /**
     * Ends one picture as failed: drops its upload task, keyed recordId plus name as in
     * GetUrlHandler, broadcasts 101 and removes it from the pending set.
     */
    private void handlerFail(String tenantid , String recordId , String picName) {
        CAMApp.getInstance().getSingleEsRunnableControlInst().removeTask(recordId+picName);
        sendUploadProgress(tenantid, recordId, picName, null,
                101);
        isCanStopService(picName);
    }

    /**
     * 判断服务是否可以停止
     */
    private void isCanStopService(String picName) {
      // The size guard skips removal on an empty map, but stopSelf still runs whenever the map is
      // empty after this point.
      if(map.size()>0){
    	  map.remove(picName);
      }
      if(map.size()==0){
    	  this.stopSelf();
      }
    }

    /**
     * 获取新的图片名称MD5获取事件监听
     */
    private class GetMD5Handler extends Handler {
        private String path, recordid, tenant;
        private VisitRecordBean visitRecordBean;
        /**
         * The parameters Oldname and f_layout hold the file path and tenant.
         */
        public GetMD5Handler(String Oldname, String recordid, String f_layout,VisitRecordBean bean) {
            this.path = Oldname;
            this.recordid = recordid;
            this.tenant = f_layout;
            this.visitRecordBean=bean;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    CAMLog.v(TAG, "拜访上传图片失败FILE_BEAN_IS_NULL");
                    handlerFail(tenant, recordid, getPicName(path));
                    break;
                case 2:
                    CAMLog.v(TAG, "拜访上传图片失败MD5_IS_NULL");
                    handlerFail(tenant, recordid, getPicName(path));
                    break;
                case 0:
                    // -1 from getFileSizes is the failure value; any other size is sent with the
                    // MD5 to request an upload URL.
                    long fileSize = FileUtil.getFileSizes(path);
                    if (fileSize != -1) {
                        RequestGetUploadUrl.post(UploadVisitImgService.this, (String) msg.obj, fileSize,
                                9, new GetUrlHandler(path, recordid,
                                        tenant,visitRecordBean));
                    } else {
                        T.showShort(CAMApp.getInstance(), "拜访图片文件大小获取失败");
                        handlerFail(tenant, recordid, getPicName(path));
                    }

                    break;
            }
        }
    }

    /**
     * Second stage handler for the upload URL request; it also owns the upload listener and the
     * two follow-up handlers, which share ossid through this object.
     */
    private class GetUrlHandler extends Handler {
        private String path,  recordid, tenant,ossid;
        private long lastNotifyTime = 0;
        private VisitRecordBean visitRecordBean;
        public GetUrlHandler(String path, String recordid,
                             String f_layout,VisitRecordBean visitRecordBean) {
            this.path = path;
            this.recordid = recordid;
            this.tenant = f_layout;
            this.visitRecordBean=visitRecordBean;
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Success bundle holds the target URL, the headers list and ossid; ossid is
                    // kept in the field for the notify step.
                    if (msg.obj != null && msg.obj instanceof Bundle) {
                        Bundle bundle = (Bundle) msg.obj;
                        ossid = bundle.getString("extra_ossid");
                        String urlPut = bundle.getString("extra_url");
                        ArrayList heads = (ArrayList) bundle
                                .getSerializable("extra_heads");

                        FileUpload fileUpload = new FileUpload(urlPut,
                                new File(path), heads, new FileListener() {

                            @Override
                            public void onSuccess(String url, byte[] result) {
                                handler.sendEmptyMessage(STATUS_SUCCESS);
                            }

                            @Override
                            public void onProgress(long bytesWritten,
                                                   long contentLength) {
                                // Percent from bytes written, e.g. 512 of 2048 bytes gives
                                // 512*100/2048 = 25; multiplying before dividing keeps the integer
                                // result from rounding to 0.
                                int progress = (int) (bytesWritten * 100 / contentLength);
                                CAMLog.v(TAG, "" + progress);
                                // lastNotifyTime only advances when over a second has passed and
                                // the upload is below 100 percent.
                                if (System.currentTimeMillis() - lastNotifyTime > 1000
                                        && progress < 100) {
                                    lastNotifyTime = System.currentTimeMillis();
                                }
                            }

                            @Override
                            public void onFailure(Exception error,
                                                  String content) {
                                handlerFail(tenant, recordid,
                                        getPicName(path));
                            }
                        });
                        // Same recordid plus file name key that handlerFail and
                        // RenameFinishHandler use to remove the task.
                        String threadID = recordid+getPicName(path);
                        fileUpload.setThreadId(threadID);
                        CAMApp.getInstance().getSingleEsRunnableControlInst().addTask(fileUpload);
                        CAMApp.getInstance().getSingleEsRunnableControlInst().start(threadID);
                    } else {
                        handlerFail(tenant, recordid,
                                getPicName(path));
                    }
                    break;
                // Case 1 takes ossid from the bundle and goes straight to the notify step without
                // uploading the file.
                case 1:
                    if(msg.obj!=null && msg.obj instanceof Bundle){
                        ossid = ((Bundle)msg.obj).getString("extra_ossid");
                        handler.sendEmptyMessage(STATUS_SUCCESS);
                    } else {
                        handlerFail(tenant, recordid,
                                getPicName(path));
                    }
                    break;
                // 9702 fails this picture and then stops the entire service, even if other
                // pictures are pending.
                case 9702:
                    handlerFail(tenant, recordid,
                            getPicName(path));
                    stopSelf();
                    break;
                // 101 fails the picture and toasts the server's error text when the bundle carries
                // one.
                case 101:
                    handlerFail(tenant, recordid,
                            getPicName(path));
                    if (msg.obj != null && msg.obj instanceof Bundle) {
                        Bundle bundle = (Bundle) msg.obj;
                        String errInfo = bundle
                                .getString("extra_err_info");
                        T.showShort(CAMApp.getInstance(),
                                StringUtil.isEmpty(errInfo) ? "拜访图片请求上传链接失败"
                                        : "拜访图片请求上传链接失败:" + errInfo);
                    }
                    break;
            }

        }

        /**
         * Created with this GetUrlHandler, so it runs on that thread's looper; any message,
         * whatever its what, starts the notify step. Without an ossid the picture fails.
         */
        private Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!StringUtil.isEmpty(ossid)) {
                    try {
                        FileUpNotifyServerTask task = new FileUpNotifyServerTask(
                                CAMApp.getInstance(), notifyServerHandler,
                                null, 9);
                        HttpPost request = new HttpPost(CAMApp.getInstance()
                                .getRequestUrl().req(RequestURL.Path.VisitUpPic));
                        JSONObject json = new JSONObject();
                        // Body sent to the VisitUpPic path: ossid, the visit id and the picture
                        // file name.
                        json.put("ossid", ossid);
                        json.put("visitid", recordid);
                        json.put("picname",getPicName(path));
                        CAMLog.v(TAG,"拜访图片上传成功通知服务器"+json.toString());
                        StringEntity entity = new StringEntity(
                                json.toString(), "utf-8");
                        request.setEntity(entity);
                        if (sdkVersion < 11) {
                            task.execute(new HttpJson(request));
                        } else {
                            task.executeOnExecutor(es,
                                    new HttpJson(request));
                        }
                    } catch (Exception e) {
                        T.showShort(CAMApp.getInstance(),"拜访图片上传成功通知服务器出错");
                        handlerFail(tenant, recordid,
                                getPicName(path));
                    }
                } else {
                    T.showShort(CAMApp.getInstance(),"ossid为空不能通知服务器上传成功");
                    handlerFail(tenant, recordid,
                            getPicName(path));
                }
            }


        };

        /**
         * Receives the FileUpNotifyServerTask result: what 0 with a String payload is the server's
         * new name for the picture, which drives the fail record removal and the rename.
         */
        private Handler notifyServerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        if (msg.obj != null && msg.obj instanceof String) {
                            FailUploadConfig.removeFailInfo(UploadVisitImgService.this, tenant, recordid,
                                    getPicName(path), 9);
                            updatePicInfo(tenant, recordid, getPicName(path), (String) msg.obj,visitRecordBean);
                        }
                        break;
                    default:
                        handlerFail(tenant, recordid,
                                getPicName(path));
                        break;
                }
            }
        };
    }

    /**
     * Last stage handler: after a successful rename it writes the server name into the matching
     * PicInfo of the bean.
     */
    private class RenameFinishHandler extends Handler {
        private String tenant;
        private String recordid;
        private String oldname;
        /**
         * Holds the raw new name returned by the notify step; the bean gets it as fileId and,
         * suffixed, as the picture name.
         */
        private String fileid;
        private long submitTime = 0;
        private VisitRecordBean visitRecordBean;

        public RenameFinishHandler(String tenant, String recordid,String oldname,String fileid,VisitRecordBean bean) {
            this.tenant = tenant;
            this.oldname = oldname;
            this.recordid = recordid;
            this.fileid = fileid;
            this.visitRecordBean=bean;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if(visitRecordBean != null){
                        ArrayList<PicInfo> picInfos = visitRecordBean.getPics();
                        if(picInfos != null && picInfos.size() > 0){
                            for (int i = 0; i < picInfos.size(); i++) {
                                // Matches by the old name and updates the first matching entry in
                                // place, keeping its index; the loop breaks after one so each
                                // rename changes at most one picture.
                                if(!StringUtil.isEmpty(oldname) && oldname.equals(picInfos.get(i).getPicName())){
                                    PicInfo  picInfo = picInfos.get(i);
                                    picInfo.setRecordId(recordid);
                                    picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(fileid));
                                    picInfo.setFileId(fileid);
                                    picInfo.setUpload_progress(100);
                                    picInfos.remove(i);
                                    picInfos.add(i,picInfo);
                                    // Broadcasts 100 with the suffixed new name, so listeners can
                                    // map the old name to the new file.
                                    sendUploadProgress(tenant, recordid, oldname,
                                            PhotoTransfer.getCamSuffixPicName(fileid),
                                            100);
                                    CAMApp.getInstance().getSingleEsRunnableControlInst().removeTask(recordid+oldname);


                                    break;
                                }
                            }
                        }
                    }
                    // Called whether or not a matching picture was found, so each successful
                    // rename counts this picture as done.
                    isCanStopService(oldname);

                    break;
                case 1:
                    // what 1 means the rename failed; the picture then fails and is reported with
                    // progress 101.
                    CAMLog.v(TAG, "rename failed");
                    handlerFail(tenant, recordid, oldname);
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
