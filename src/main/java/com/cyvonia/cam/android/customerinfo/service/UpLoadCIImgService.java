/*
 * Uploads customer-info pictures one at a time and settles each one on the server and on disk.
 * onStartCommand records each picture in a pending map and saves a failure record, then starts a
 * chain of callbacks. An MD5 task hands the hash to GetMD5Handler, which requests an upload URL;
 * GetUrlHandler then uploads the file and notifies the server, and on success updatePicInfo
 * renames the local files, appends the returned file id to the stored customer and broadcasts the
 * result. The branches that finish a picture end in RenameFinishHandler or handlerFail, and both
 * call isCanStopService, which stops the service once the pending map is empty. Background tasks
 * share one single-thread executor, and all progress broadcasts reuse one Intent.
 */
package com.cyvonia.cam.android.customerinfo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadCIImgService extends Service {

  private static final String TAG = "respone UpLoadCIImgService";

  /**
   * Action of the broadcast Intent that carries progress; receivers read PROGRESS, TENANT,
   * OLDNAME, RECORDID and, when present, NEWNAME or FILE_ID from it.
   */
  public static final String UPDATE_CIPIC_PROGRESS_INTENT_FILTER = "update_cipic_progress_intent_filter";

  public static final String FILES = "files";

  public static final String PROGRESS = "progress";

  public static final String TENANT = "tenant";

  public static final String OLDNAME = "oldname";

  public static final String NEWNAME = "newname";

  public static final String RECORDID = "recordid";

  public static final String FILE_ID = "fileid";

  public static final String NEED_UPDATEDB = "need_update";

  public static final String RECORD_BEAN = "record_bean";

  /**
   * UPLOAD_FAIL and UPLOAD_SUCCESS go in the PROGRESS extra alongside plain percentages (1 when a
   * picture starts, 100 after its rename), so receivers must tell the codes 101 and 102 apart from
   * percent values.
   */
  public static final int UPLOAD_FAIL = 101;

  public static final int UPLOAD_SUCCESS = 102;

  private CAMApp camApp = null;

  public static final int STATUS_SUCCESS = 0;

  public static final int STATUS_FAIL = 1;

  public static final int STATUS_RUNNING = 2;

  private int sdkVersion;

  /**
   * Created in each onStartCommand and reused for every broadcast; extras are only overwritten,
   * never cleared, so a FILE_ID or NEWNAME put for an earlier picture stays on later broadcasts of
   * this Intent.
   */
  private Intent updateProgressIntent;

  /**
   * Pending pictures keyed by picture name, valued by their index in the start Intent's list;
   * isCanStopService removes entries and stops the service when none remain. The map outlives a
   * single onStartCommand, so a second start adds to the same set.
   */
  private HashMap<String, String> map = new HashMap<String, String>();

  /**
   * Read from NEED_UPDATEDB with a default of true; when false, updatePicInfo still starts the
   * rename but skips the database update and both success broadcasts.
   */
  private boolean needUpdateDb;

  private RequestURL urlObj = null;

  /**
   * One worker thread, so the MD5, rename and server-notify tasks for all pictures run strictly
   * one at a time in submission order.
   */
  private ExecutorService es = Executors.newSingleThreadExecutor();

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

    // Fields set here are read by every handler, so they must be assigned before any upload is
    // started in the loop below.
    sdkVersion = android.os.Build.VERSION.SDK_INT;
    camApp = CAMApp.getInstance();
    updateProgressIntent = new Intent(UPDATE_CIPIC_PROGRESS_INTENT_FILTER);

    // The Intent must carry FILES and RECORD_BEAN; a null list or bean throws in the loop.
    // START_NOT_STICKY below means the system does not restart the service with a null Intent
    // after the process is killed.
    ArrayList<PicInfo> filesList = (ArrayList<PicInfo>) intent
        .getSerializableExtra(FILES);
    String tenant = intent.getStringExtra("tenantid");
    CustomerBean recordBean = (CustomerBean) intent.getSerializableExtra(RECORD_BEAN);
    needUpdateDb = intent.getBooleanExtra(NEED_UPDATEDB, true);
    camApp.setUploadServiceTenant(tenant, 28);
    // Falls back to the configured URL when the app has none; if that throws, urlObj stays null,
    // and the later server notification throws inside its try block and is reported through
    // handlerFail.
    urlObj = camApp.getRequestUrl();
    if (urlObj == null) {
      try {
        urlObj = camApp.getRequestUrlInConfig();
      } catch (ConfigException e) {
        e.printStackTrace();
      }
    }

    for (int i = 0; i < filesList.size(); i++) {
      PicInfo picInfo = filesList.get(i);
      // Handlers created here post to the main looper, so their callbacks run only after this loop
      // returns; every picture is therefore in the map before the first one can finish and trigger
      // isCanStopService.
      map.put(picInfo.getPicName(), String.valueOf(i));
      CAMLog.v(TAG, "循环上传图片");
      // The failure record is written before the upload and deleted only in notifyServerHandler
      // after the server confirms, so a picture that fails or is interrupted keeps its record.
      FailUploadConfig.failUpInfoSave(this, tenant, recordBean.getCustomerid(),
          picInfo.getPicName(), 28);
      uploadPicCloud(getPicFilePath(picInfo.getPicName()),
          picInfo.getRecordId(), tenant,recordBean);
    }
    return START_NOT_STICKY;
  }

  private void sendUploadProgress(String tenant, String oldname,
      String recordId, String newName, int uploadResult) {

    updateProgressIntent.putExtra(PROGRESS, uploadResult);
    updateProgressIntent.putExtra(TENANT, tenant);
    updateProgressIntent.putExtra(OLDNAME, oldname);
    updateProgressIntent.putExtra(RECORDID, recordId);
    if (!StringUtil.isEmpty(newName)) {
      updateProgressIntent.putExtra(NEWNAME, newName);
    }
    sendBroadcast(updateProgressIntent);
  }

  private String getPicName(String path) {

    // Returns the text after the last slash, e.g. "/x/wait/a.jpg" gives "a.jpg"; a path without a
    // slash is returned whole, because lastIndexOf gives -1 and substring starts at 0.
    String name = path.substring(path.lastIndexOf("/") + 1);
    return name;
  }

  private String getPicFilePath(String picName) {

    // Pictures waiting for upload live in the wait directory and are moved to the directory built
    // by getSucPicPath after a successful rename; both paths pass the name through
    // getCamSuffixPicName.
    String path = FileUtils.getWaitUpImagePathDir(
        FileUtils.customerinfoPicPathDir)
        + File.separator + PhotoTransfer.getCamSuffixPicName(picName);
    return path;
  }

  private String getSucPicPath(String picName) {

    String path = FileUtils.getCustomerifoPicPathDir() + File.separator
        + PhotoTransfer.getCamSuffixPicName(picName);
    return path;
  }

  private void uploadPicCloud(String path, String recordId, String tenant, CustomerBean bean) {

    // Announces the start with progress value 1 before hashing begins.
    sendUploadProgress(tenant, getPicName(path), recordId, null, 1);
    GetFileMD5Task md5Task = new GetFileMD5Task(path, new GetMD5Handler(path,
        recordId, tenant, bean));
    // sdkVersion was set from SDK_INT in onStartCommand, so this comparison holds and the task
    // runs on the shared single-thread executor.
    if (sdkVersion >= Build.VERSION.SDK_INT) {
      md5Task.executeOnExecutor(es, 0);
    }
    else {
      md5Task.execute(0);
    }
  }

  /**
   * Called only after the server confirms the upload and returns fileId. The rename is started
   * first and runs whatever follows; the database step needs needUpdateDb and a helper for the
   * app's current tenant, looked up with camApp.getTenant() rather than the tenant argument.
   */
  private void updatePicInfo(String tenant, String recordId, String oldName,
      String fileId, CustomerBean bean) {

    String name = PhotoTransfer.getCamSuffixPicName(fileId);
    RenameTask renameTask = new RenameTask(CAMApp.getInstance(),
        new RenameFinishHandler(tenant, recordId, oldName, fileId, bean),
        28);
    if (sdkVersion >= Build.VERSION.SDK_INT) {
      renameTask.executeOnExecutor(es, getNameMapList(oldName, name));
    }
    else {
      renameTask.execute(getNameMapList(oldName, name));
    }
    if(!needUpdateDb){
      return;
    }
    CustomerInfoDbHelper cusDbHelper = camApp.getCustomerDbHelper(camApp.getTenant());
    if (cusDbHelper == null) {
      return;
    }
    CustomerBean cbean = cusDbHelper.getCustomerById(recordId);
    if(cbean != null){
      // picids holds a JSON array of file ids and the new id is appended, e.g. ["f1"] plus f2
      // becomes ["f1","f2"]; an empty or unparsable value starts a fresh array, so it ends up
      // holding only the new id.
      JSONArray picids = new JSONArray();
      if(!TextUtils.isEmpty(cbean.picids)){
        try {
          picids = new JSONArray(cbean.picids);
        } catch (JSONException e) {
          picids = new JSONArray();
          e.printStackTrace();
        }
      }
      picids.put(fileId);
      cbean.picids = picids.toString();
      cusDbHelper.replaceCustomer(cbean);
    }
    // Sent whenever a helper exists, even if no customer matched recordId.
    updateProgressIntent.putExtra(PROGRESS, UPLOAD_SUCCESS);
    updateProgressIntent.putExtra(FILE_ID, fileId);
    updateProgressIntent.putExtra(OLDNAME, oldName);
    sendBroadcast(updateProgressIntent);
    // A second broadcast on its own action, carrying only the file id and record id.
    Intent updateList = new Intent("needupdate_list_filter");
    updateList.putExtra("fileid", fileId);
    updateList.putExtra("recordid", recordId);
    sendBroadcast(updateList);
  }

  /**
   * Builds the list for RenameTask: one map from the wait path of oldName to the success path of
   * name, plus a second for the "small_" thumbnail when that file exists in the wait directory.
   * For oldName a.jpg this gives at most two entries, a.jpg and small_a.jpg. An empty oldName or
   * name yields an empty list.
   */
  private ArrayList<HashMap<String, String>> getNameMapList(String oldName,
      String name) {

    ArrayList<HashMap<String, String>> nameList = new ArrayList<HashMap<String, String>>();
    if (StringUtil.isEmpty(oldName) || StringUtil.isEmpty(name)) {
      return nameList;
    }
    HashMap<String, String> nameMap = new HashMap<String, String>();
    nameMap.put("oldname", getPicFilePath(oldName));
    nameMap.put("newname", getSucPicPath(name));
    nameList.add(nameMap);
    try {
      File file = new File(getPicFilePath("small_" + oldName));
      if (file.exists()) {
        HashMap<String, String> nameMap2 = new HashMap<String, String>();
        nameMap2.put("oldname", getPicFilePath("small_"
            + oldName));
        nameMap2.put("newname", getSucPicPath("small_"
            + name));
        nameList.add(nameMap2);
      }
    }
    catch (Exception e) {
      CAMLog.v(TAG, e.toString());
    }
    return nameList;
  }

  /**
   * Receives the RenameTask result: what 0 means the rename succeeded, what 1 that it failed.
   */
  private class RenameFinishHandler extends Handler {

    private String tenant, oldname, recordid, fileid;

    private long submitTime = 0;

    private CustomerBean bean;

    public RenameFinishHandler(String tenant, String recordid, String oldname,
        String fileid, CustomerBean bean) {

      this.tenant = tenant;
      this.oldname = oldname;
      this.recordid = recordid;
      this.fileid = fileid;
      this.bean = bean;
    }

    @Override
    public void handleMessage(Message msg) {

      switch (msg.what) {
        case 0:
          // Updates the matching PicInfo in the caller's bean with the new name, file id and 100
          // percent, then broadcasts 100 with the new name and drops the upload task keyed
          // recordid + oldname; the break means only the first match is changed.
          if (bean != null) {
            ArrayList<PicInfo> list = bean.pics;
            if (list != null && list.size() > 0) {
              for (int i = 0; i < list.size(); i++) {
                if (!StringUtil.isEmpty(oldname)
                    && oldname.equals(list.get(i).getPicName())) {
                  PicInfo picInfo = list.get(i);
                  picInfo.setRecordId(recordid);
                  picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(fileid));
                  picInfo.setFileId(fileid);
                  picInfo.setUpload_progress(100);
                  list.remove(i);
                  list.add(i, picInfo);
                  sendUploadProgress(tenant, oldname, recordid,
                      PhotoTransfer.getCamSuffixPicName(fileid), 100);
                  CAMApp.getInstance().getSingleEsRunnableControlInst()
                      .removeTask(recordid + oldname);
                  break;
                }
              }
            }
          }
          // Runs on success whether or not a matching picture was found, so the pending entry is
          // cleared either way.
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
   * Common end of every failure path: drops the upload task registered under recordid + oldname,
   * broadcasts UPLOAD_FAIL and clears the pending entry. The failure record saved in
   * onStartCommand is kept.
   */
  private void handlerFail(String tenant, String recordid, String oldname) {

    CAMApp.getInstance().getSingleEsRunnableControlInst()
        .removeTask(recordid + oldname);
    sendUploadProgress(tenant, oldname, recordid, null, UPLOAD_FAIL);
    isCanStopService(oldname);
  }

  /**
   * Receives the hashing result: what 0 carries the hash in msg.obj; what 1 and 2 are failures.
   */
  private class GetMD5Handler extends Handler {

    private String path;

    private String recordid;

    private String tenant;

    private CustomerBean bean;

    public GetMD5Handler(String path, String recordid, String tenant, CustomerBean bean) {

      this.path = path;
      this.recordid = recordid;
      this.tenant = tenant;
      this.bean = bean;
    }

    @Override
    public void handleMessage(Message msg) {

      super.handleMessage(msg);

      switch (msg.what) {
        case 0:
          // A size of -1 means the file size could not be read; otherwise the hash, size and the
          // same function constant are sent to request an upload URL.
          long filesize = FileUtil.getFileSizes(path);
          if (filesize != -1) {

            RequestGetUploadUrl.post(UpLoadCIImgService.this,
                (String) msg.obj, filesize, 28,
                new GetUrlHandler(path, recordid, tenant, bean));
          }
          else {
            T.showShort(CAMApp.getInstance(),"图片文件大小获取失败");
            handlerFail(tenant, recordid, getPicName(path));
          }
          break;
        case 1:
          CAMLog.v(TAG, "客户信息上传图片失败FILE_BEAN_IS_NULL");
          handlerFail(tenant, recordid, getPicName(path));
          break;
        case 2:
          CAMLog.v(TAG, "客户信息上传图片失败MD5_IS_NULL");
          handlerFail(tenant, recordid, getPicName(path));
          break;
        default:
          break;
      }
    }

  }

  /**
   * Handles the upload-URL reply. what 0 brings a URL, headers and an ossid, so the file is
   * uploaded; what 1 brings only an ossid and goes straight to the server notification; 101 and
   * 9702 fail the picture, and 9702 also stops the service.
   */
  private class GetUrlHandler extends Handler {

    private String path;

    private String recordid, tenant, ossid;

    private CustomerBean bean;

    private long lastNotifyTime = 0;

    public GetUrlHandler(String path, String recordid, String tenant, CustomerBean bean) {

      this.path = path;
      this.recordid = recordid;
      this.tenant = tenant;
      this.bean = bean;
    }

    @Override
    public void handleMessage(Message msg) {

      super.handleMessage(msg);
      switch (msg.what) {
        case 0:
          if (msg.obj != null && msg.obj instanceof Bundle) {
            Bundle data = (Bundle) msg.obj;
            // ossid is kept in a field because the inner handler reads it after the upload
            // finishes.
            ossid = data.getString("extra_ossid");
            String url = data.getString("extra_url");
            ArrayList heads = (ArrayList) data
                .getSerializable("extra_heads");
            FileUpload upload = new FileUpload(url, new File(path), heads,
                new FileListener() {

                  @Override
                  public void onSuccess(String url, byte[] data) {

                    // Success is routed through handler instead of being handled here, so the
                    // notification runs on the looper that handler was created on.
                    handler.sendEmptyMessage(0);
                  }

                  @Override
                  public void onProgress(long current, long max) {

                    // Integer percentage, e.g. 512 of 2048 bytes gives 25.
                    int progress = (int) (current * 100 / max);
                    CAMLog.v(TAG, ""+progress);
                    if (System.currentTimeMillis() - lastNotifyTime > 1000
                        && progress < 100) {
                      lastNotifyTime = System.currentTimeMillis();
                    }
                  }

                  @Override
                  public void onFailure(Exception e, String msg) {
                    // 图片上传失败
                    handlerFail(tenant, recordid, getPicName(path));
                  }
                });
            // This id, recordid + picture name, is the key that handlerFail and
            // RenameFinishHandler pass to removeTask, so all three must build it the same way.
            String threadId = recordid + getPicName(path);
            upload.setThreadId(threadId);
            CAMApp.getInstance().getSingleEsRunnableControlInst()
                .addTask(upload);
            CAMApp.getInstance().getSingleEsRunnableControlInst()
                .start(threadId);

          }
          else {
            handlerFail(tenant, recordid, getPicName(path));
          }
          break;
        case 1:
          if (msg.obj != null && msg.obj instanceof Bundle) {
            Bundle data = (Bundle) msg.obj;
            ossid = data.getString("extra_ossid");
            handler.sendEmptyMessage(0);
          }
          else {
            handlerFail(tenant, recordid, getPicName(path));
          }
          break;
        case 101:
          handlerFail(tenant, recordid, getPicName(path));
          if (msg.obj != null && msg.obj instanceof Bundle) {
            Bundle data = (Bundle) msg.obj;
            String err_info = data.getString("extra_err_info");
            String hint = StringUtil.isEmpty(err_info)?"图片请求上传链接失败":"图片请求上传链接失败:"+err_info;
            T.showShort(CAMApp.getInstance(), hint);
          }
          break;
        case 9702:
          handlerFail(tenant, recordid, getPicName(path));
          // stopSelf ends the service even while other pictures are still in the pending map.
          stopSelf();
          break;
        default:
          break;
      }

    }

    /**
     * Tells the server the upload is complete by posting ossid, recordid, picture name and the
     * function constant as a UTF-8 JSON body; with no ossid the picture fails at once. Any
     * exception while building the request, including one from a null urlObj, also fails the
     * picture.
     */
    private Handler handler = new Handler() {

      @Override
      public void handleMessage(Message msg) {

        super.handleMessage(msg);
        if (StringUtil.isEmpty(ossid)) {
          T.showShort(CAMApp.getInstance(), "ossid为空不能通知服务器上传成功");
          handlerFail(tenant, recordid,
              getPicName(path));
          return;
        }
        try {
          FileUpNotifyServerTask upNotifyTask = new FileUpNotifyServerTask(
              CAMApp.getInstance(), notifyServerHandler, null,
              28);
          HttpPost postReq = new HttpPost(urlObj
              .req(RequestURL.Path.NotifyFileUpload));
          JSONObject jObj = new JSONObject();
          jObj.put("ossid", ossid);
          jObj.put("recordid", recordid);
          jObj.put("function", 28);
          jObj.put("picname", getPicName(path));
          CAMLog.v(TAG, "客户信息图片上传成功通知服务器" + jObj.toString());
          StringEntity strEntity = new StringEntity(jObj.toString(), "utf-8");
          postReq.setEntity(strEntity);
          // executeOnExecutor exists from API level 11, so older devices fall back to execute.
          if (sdkVersion >= 11) {
            upNotifyTask.executeOnExecutor(es, new HttpJson(postReq));
          }
          else {
            upNotifyTask.execute(new HttpJson(postReq));
          }
        }
        catch (Exception e) {
          T.showShort(CAMApp.getInstance(), "图片上传成功通知服务器出错");
          handlerFail(tenant, recordid, getPicName(path));
        }
      }

    };

    /**
     * On STATUS_SUCCESS with a String body, that string is taken as the file id: the failure
     * record is deleted and updatePicInfo runs. A success without a String body does nothing
     * further here.
     */
    private Handler notifyServerHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {

        super.handleMessage(msg);
        if (msg.what == STATUS_SUCCESS) {
          if (msg.obj != null && msg.obj instanceof String) {
            FailUploadConfig.removeFailInfo(UpLoadCIImgService.this, tenant,
                recordid, getPicName(path), 28);
            updatePicInfo(tenant, recordid, getPicName(path),
                (String) msg.obj, bean);
          }
        }
        else {
          handlerFail(tenant, recordid, getPicName(path));
        }
      }
    };
  }

  /**
   * Removes the finished name and stops the service when nothing is pending; a name not in the map
   * leaves it unchanged, so the service stops only once every registered name has been removed.
   */
  private void isCanStopService(String oldName) {

    if (map.size() > 0) {
      map.remove(oldName);
    }
    if (map.size() == 0) {
      stopSelf();
    }
  }
}
