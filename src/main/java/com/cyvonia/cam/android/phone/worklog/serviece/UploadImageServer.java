/*
 * Runs as a started Android service that uploads the work-log pictures listed in its start intent
 * and reports progress and results through broadcasts. For each picture not already tracked in the
 * app's async task map, onStartCommand records it as failed in advance and then, after a short
 * delay, hashes the file and asks for an upload URL. If the server does not already hold the file,
 * FileUpload uploads it; the server is then notified, and its reply is broadcast as a picture
 * list. Results are finished in updateSuccessStatus or updateFailStatus, which write progress 100
 * or 101 into the app's progress map and remove the picture from the pending map. The service
 * stops itself once that map is empty, and clears the tenant it registered with the app at start.
 */
package com.cyvonia.cam.android.phone.worklog.serviece;

import android.app.Service;
import android.content.Intent;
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
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.RequestURL.Path;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.FailUploadConfig;
import com.cyvonia.cam.android.phone.util.fileupload.HttpMultipartPost;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.newlog.bean.SerializableList;
import com.cyvonia.cam.android.phone.worklog.util.FileTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传图片给服务端
 * 
 */
public class UploadImageServer extends Service {
	private CAMApp camApp = null;
	/**
	 * Replaced by the list from the start intent on every onStartCommand call.
	 */
	private ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();

	// <uploadFile文件名，任务队列序号>
	private HashMap<String, String> map = null;
	/**
	 * Taken from the app, or from config when the app has none; if config also fails,
	 * onStartCommand gives up before any upload starts.
	 */
	private RequestURL urlObj = null;
	/**
	 * Extra keys of the start/end broadcast, read together with UPLOAD_STARTEND_INTENT_FILTER
	 * receivers.
	 */
	public static final String IS_RUNNING = "is_running";
	public static final String TENANT = "tenant";
	public static final String FILES = "files";// 文件集合
	/**广播Action*/
	public static final String UPDATE_PROGRESS_INTENT_FILTER ="update_progress_intent_filter";	
	/**广播Action*/
	public static final String UPLOAD_STARTEND_INTENT_FILTER ="upload_startend_intent_filter";
	/**
	 * Carries no extras; receivers read the current values from the app's progress map, which is
	 * always written just before this is sent.
	 */
	private Intent updateProgressIntent;
	private Intent uploadStartEndIntent;
	
	/**
	 * Last percentage reported by the multipart upload callback.
	 */
	private int currentProress = 0;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private String selfId="";
	private String tenant = "";
	/**
	 * Starts one upload chain per picture and returns at once; results arrive later through the
	 * handlers below.
	 */
	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		camApp = (CAMApp) getApplication();
		picInfos = (ArrayList<PicInfo>) intent
				.getSerializableExtra(UploadImageServer.FILES);
		tenant = intent.getStringExtra("tenantid");
		selfId = intent.getStringExtra("staffid");
		// Registers the tenant with the app for the duration of this run; every stop path resets
		// it to an empty string.
		camApp.setUploadServiceTenant(tenant, 1);
		urlObj = camApp.getRequestUrl();
		if(urlObj==null){
			try {
				urlObj = camApp.getRequestUrlInConfig();
			} catch (ConfigException e) {
				// Without a URL source nothing can upload, so every picture is recorded as failed
				// with progress 101 and the service stops; START_NOT_STICKY keeps the system from
				// restarting it.
				e.printStackTrace();
				for (PicInfo info : picInfos) {
					FailUploadConfig.failUpInfoSave(this, tenant, info.getLog_id(), info.getPicName(), 1);
					camApp.updateLogUploadProgressMap(info.getLog_id(), info.getPicName(), 101);
				}
				sendBroadcast(new Intent(UPDATE_PROGRESS_INTENT_FILTER));
				camApp.setUploadServiceTenant("", 1);
				stopSelf();
				return Service.START_NOT_STICKY;
			}
		}
		updateProgressIntent = new Intent(UPDATE_PROGRESS_INTENT_FILTER);
		uploadStartEndIntent = new Intent(UPLOAD_STARTEND_INTENT_FILTER);
		
		// The file uploaded is picInfos.get(i), so skipped pictures do not shift which file later
		// iterations upload.
		map = new HashMap<String, String>();
		// Announces the start with IS_RUNNING true before any picture begins.
		sendUploadStartEndBroad(tenant,true);
		for (int i = 0; i < picInfos.size(); i++) {
			// Every picture is added, including ones skipped below; only entries removed by a
			// success or failure count toward stopping the service.
			map.put(picInfos.get(i).getPicName(), i + "");
			// Key format PictureUpload_<logid>_<picname>, the same one uploadPhoto registers; an
			// existing entry means that picture is already uploading, so it is not started again.
			if (!camApp.getAsyncTaskMap().containsKey(
					Path.PictureUpload.name() + "_" + picInfos.get(i).getLog_id()+"_"+picInfos.get(i).getPicName())) {

				if (urlObj == null) {
					continue;
				}
				 final PicInfo nextTransFile=picInfos.get(i);
				if(nextTransFile!=null){
					camApp.updateLogUploadProgressMap(nextTransFile.getLog_id(), nextTransFile.getPicName(), 0);
					sendBroadcast(updateProgressIntent);
					Handler handler = new Handler();
					// Saved as failed before the upload begins, so an interrupted upload stays
					// recorded as failed; updateSuccessStatus removes this record.
					FailUploadConfig.failUpInfoSave(UploadImageServer.this, tenant, nextTransFile.getLog_id(), nextTransFile.getPicName(), 1);
					// The Handler is created on the thread running onStartCommand, so each chain
					// starts on that thread's looper after 50 ms.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							uploadPicCloud(getPicFilePath(nextTransFile.getPicName()),nextTransFile.getLog_id());
							CAMLog.v(TAG, nextTransFile.getPicName());
						}
					}, 50);
				}
			}

		}

		// If the process is killed, the system redelivers this intent and the pictures are
		// processed again.
		return Service.START_REDELIVER_INTENT;
	}

	/**
	 * 实体sd卡上的文件上传给服务器
	 */
	public void uploadPhoto(final String tempfiles, final String recordid) {

		// The target URL is built from tenant, staff id, log id and the fixed type "2"; urlObj
		// must be non-null here.
		HttpMultipartPost post = new HttpMultipartPost(camApp,
				urlObj.reqUploadPic(tenant, selfId, recordid,"2"),
				tempfiles);

		post.setCallBack(new HttpMultipartPost.CallBack() {
			@Override
			public void update(Integer i) {
				// Progress from the multipart post goes straight into the app's progress map and
				// is broadcast on every callback, without throttling.
				currentProress = i;
				camApp.updateLogUploadProgressMap(recordid,
						getPicName(tempfiles), currentProress);
				camApp.sendBroadcast(updateProgressIntent);
				 CAMLog.v(TAG, "picname:"+getPicName(tempfiles)+" progress:"+currentProress);
			}
		});

		post.setCallBackMsg(new HttpMultipartPost.CallBackMsg() {
			@Override
			public void msg(JSONObject msgobj) {

				// Unregisters the key added after execute, so a later start can upload this
				// picture again.
				camApp.getAsyncTaskMap().remove(
						Path.PictureUpload.name() + "_" + recordid + "_"
								+ getPicName(tempfiles));
				 CAMLog.v(TAG, msgobj.toString());
				// Helper.check decides success from the server's JSON reply.
				if (Helper.check(msgobj)) {
					camApp.updateLogUploadProgressMap(recordid,
							getPicName(tempfiles), 100);
					camApp.sendBroadcast(updateProgressIntent);
					
					FailUploadConfig.removeFailInfo(camApp, tenant, recordid, getPicName(tempfiles), 1);
					
					map.remove(getPicName(tempfiles));
					// The service stops only when the last pending picture finishes.
					if (map.size() == 0) {
						CAMLog.v(TAG, "stop upservice");
						camApp.setUploadServiceTenant("", 1);
						sendUploadStartEndBroad(tenant,false);
						stopSelf();
					}
					Intent intent = new Intent();
					intent.setAction("com.cyvonia.action.broadcast");
					SerializableList serial = new SerializableList();
					ArrayList<HashMap<String, Object>> picLists = new ArrayList<HashMap<String, Object>>();
					JSONArray jsonArray = msgobj.optJSONArray("logpicture");
					// The log id is the part of picname before the first underscore, e.g.
					// "123_a.jpg" gives "123".
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsobj = jsonArray.optJSONObject(i);
						// This local map is one picture entry and hides the pending-picture field
						// inside the loop.
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("uploadtime", jsobj.optString("uploadtime"));
						map.put("Content-Type", jsobj.optString("Content-Type"));
						String picname = (String) jsobj.opt("picname");
						map.put("picname", picname);
						map.put("logid", picname.split("_")[0]);
						map.put("picname", jsobj.optString("picname"));
						picLists.add(map);
					}
					serial.setList(picLists);
					intent.putExtra("uploadImgFlag","succes");
					intent.putExtra("logpicture", serial);
					sendBroadcast(intent);
				} else {
					Intent intent = new Intent();
					intent.setAction("com.cyvonia.action.broadcast");
					intent.putExtra("uploadImgFlag", "fail");
					sendBroadcast(intent);
					
					FailUploadConfig.failUpInfoSave(camApp, tenant, recordid, getPicName(tempfiles), 1);
					
					camApp.updateLogUploadProgressMap(recordid,
							getPicName(tempfiles), 101);
					camApp.sendBroadcast(updateProgressIntent);
					map.remove(getPicName(tempfiles));
					// 出错的也不执行下一任务
					if (map.size() == 0) {
						CAMLog.v(TAG, "stop upservice");
						camApp.setUploadServiceTenant("", 1);
						// Failure end broadcast sends IS_RUNNING true, while the success path
						// sends false.
						sendUploadStartEndBroad(tenant,true);
						stopSelf();
					}
				}

			}
		});
		post.execute();

		// Registered after execute under the key onStartCommand checks, marking this picture as in
		// progress.
		camApp.getAsyncTaskMap().put(
				Path.PictureUpload.name() + "_" + recordid + "_"
						+ getPicName(tempfiles), post);

		 CAMLog.v("respone up service", "uploadPhotopost.execute()");
	}
	
	/**
	 * Reuses one intent, overwriting both extras on each call.
	 */
	private void sendUploadStartEndBroad(String tenant_id,boolean is_running){
		uploadStartEndIntent.putExtra(IS_RUNNING,is_running);
		uploadStartEndIntent.putExtra(TENANT, tenant_id);
		sendBroadcast(uploadStartEndIntent);
	}
	
	/**
	 * Returns the text after the last slash, e.g. "/x/img/12_a.jpg" gives "12_a.jpg"; with no
	 * slash, lastIndexOf gives -1 and the whole string is returned.
	 */
	private String getPicName(String path){
		return path.substring(path.lastIndexOf("/") + 1);
	}
	
	/**
	 * Pictures are read from FileTools.IMAGE_PATH, joined with the platform separator.
	 */
	private String getPicFilePath(String picname) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(FileTools.IMAGE_PATH).append(File.separator)
				.append(picname);
		return stringBuilder.toString();
	}
	
	/**
	 * 获取文件MD5后上传
	 */
	private void uploadPicCloud(String picPath,String recordid) {
		// The MD5 runs asynchronously; GetMD5Handler receives the result and continues the chain.
		GetFileMD5Task md5Task = new GetFileMD5Task(picPath,
				new GetMD5Handler(picPath,recordid));
		md5Task.execute(0);
	}
	
	/**
	 * 获取文件md5异步handler
	 */
	private class GetMD5Handler extends Handler {
		/**
		 * Holds the file path and log id so each step of the chain can report status for the right
		 * picture.
		 */
		private String path;
		private String recordid = "";

		public GetMD5Handler(String path,String recordid) {
			this.path = path;
			this.recordid = recordid;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 carries the MD5 string in obj; 1 and 2 are the two MD5 failure codes.
			switch (msg.what) {
			case 0:
				// 文件md5的handler
				String md5= (String) msg.obj;
				// A size of -1 means the size could not be read, which ends this picture as
				// failed.
				long size = FileUtil.getFileSizes(path);
				if (size != -1) {
					// 获取上传地址
					RequestGetUploadUrl.post(UploadImageServer.this, md5, size, 1,new GetUrlHandler(path,recordid));
				} else {
					T.showShort(CAMApp.getInstance(), "工作日志图片文件大小获取失败");
					updateFailStatus(path,recordid);
				}
				break;
			case 1:
				// md5文件错误
				T.showShort(CAMApp.getInstance(), "工作日志图片MD5生成失败0-2");
				updateFailStatus(path,recordid);
				break;
			case 2:
				// md5文件异常
				T.showShort(CAMApp.getInstance(), "工作日志图片MD5生成失败0-1");
				updateFailStatus(path,recordid);
				break;

			default:
				break;
			}

		}
	}
	
	
	/**
	 * Receives the upload-URL reply: 0 means upload needed, 1 means the server already has the
	 * file, 101 means the request failed.
	 */
	private class GetUrlHandler extends Handler{
		/**
		 * Starting at 0 makes the first progress callback broadcast immediately.
		 */
		private long lastNotifyTime=0;
		private String path;
		private String recordid;
		/**
		 * Set from the reply before the notify handler runs, which reads it to build the server
		 * notification.
		 */
		private String ossid;
		public GetUrlHandler(String path,String recordid){
			this.path = path;
			this.recordid = recordid;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 成功
				if (msg.obj != null && msg.obj instanceof Bundle) {
					Bundle data = (Bundle) msg.obj;
					ossid = data.getString("extra_ossid");
					String uploadUrl=data.getString("extra_url");
					ArrayList<Heads> heads=(ArrayList<Heads>) data.getSerializable("extra_heads");
					//开始上传文件
					FileUpload fileUpload=new FileUpload(uploadUrl, new File(path),heads, new FileListener() {
						
						@Override
						public void onSuccess(String objectKey, byte[] result) {
							handler.sendEmptyMessage(0);
						}
						
						@Override
						public void onProgress(long progressBytes, long totalSize) {
							// Whole-number percentage, e.g. 300 of 1200 bytes gives 25.
							int progress=(int)(progressBytes*100/totalSize);
							camApp.updateLogUploadProgressMap(recordid,getPicName(path), progress);
							// The map is updated on every callback, but broadcasts are sent at
							// most about every 500 ms; the final 100 comes from
							// updateSuccessStatus.
							if(System.currentTimeMillis()-lastNotifyTime>500){
								camApp.sendBroadcast(updateProgressIntent);
								lastNotifyTime=System.currentTimeMillis();
							}
						}
						
						@Override
						public void onFailure(Exception err, String content) {
							updateFailStatus(path,recordid);
						}
					});
					// Log id plus picture name identifies this transfer in the app's file-runnable
					// controller, which starts it by that id.
					final String threadId=recordid+getPicName(path);
					fileUpload.setThreadId(threadId);
					CAMApp.getInstance().getSimpleFileRunnableControlInst().addTask(fileUpload);
					CAMApp.getInstance().getSimpleFileRunnableControlInst().start(threadId);
				} else {
					updateFailStatus(path,recordid);
				}
				
				break;
			// Only the ossid is needed here, so the file transfer is skipped and the server is
			// notified directly.
			case 1:
				// 秒传成功
				if (msg.obj != null && msg.obj instanceof Bundle) {
					Bundle data = (Bundle) msg.obj;
					ossid = data.getString("extra_ossid");
					handler.sendEmptyMessage(0);
				} else {
					updateFailStatus(path,recordid);
				}
				break;
			// The failure status is recorded first; the toast shows the server's error text, or a
			// default message when that text is empty.
			case 101:
				// 失败
				updateFailStatus(path,recordid);
				if (msg.obj != null && msg.obj instanceof Bundle) {
					Bundle data = (Bundle) msg.obj;
					String errInfo = data.getString("extra_err_info");
					T.showShort(CAMApp.getInstance(), StringUtil.isEmpty(errInfo)?"工作日志图片请求上传链接失败":errInfo);
				} 
				break;

			default:
				break;
			}
		
		}
		
		/**
		 * 通知服务器文件上传成功
		 */
		private Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs only with a non-empty ossid, so the notification is sent once the file is
				// in storage.
				if(!StringUtil.isEmpty(ossid)){
					try {
						FileUpNotifyServerTask task=new FileUpNotifyServerTask(CAMApp.getInstance(), notifyServerHandler, null, 1);
						// Body fields ossid, recordid, picname and function 1; the task reports to
						// notifyServerHandler.
						HttpPost post=new HttpPost(urlObj.req(Path.NotifyFileUpload));
						JSONObject jsonObject=new JSONObject();
						jsonObject.put("ossid", ossid);
						jsonObject.put("recordid", recordid);
						jsonObject.put("picname", getPicName(path));
						jsonObject.put("function", 1);
						CAMLog.v(TAG,"工作日志图片上传成功通知服务器" + jsonObject.toString());
						StringEntity stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
						post.setEntity(stringEntity);
						task.execute(new HttpJson(post));
					} catch (Exception e) {
						updateFailStatus(path,recordid);
						T.showShort(CAMApp.getInstance(), "工作日志图片上传成功通知服务器出错");
					}
					
				}
			}
		};
		/**
		 * 上传成功后，通知服务器成功handler
		 */
		private Handler notifyServerHandler =new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 0 with a Bundle carries the server's picture list as a JSON string; any
				// other what fails the picture.
				if(msg.what==0){
					if (msg.obj != null && msg.obj instanceof Bundle) {
						Bundle data=(Bundle) msg.obj;
						String jsonString = data.getString("extra_worklog_picinfos");
						try {
							// A reply that cannot be parsed is treated as a failure rather than a
							// success.
							JSONArray jsonArray=new JSONArray(jsonString);
							updateSuccessStatus(path,recordid,jsonArray);
						} catch (Throwable e) {
							e.printStackTrace();
							updateFailStatus(path,recordid);
						}
					}
				}else{
					updateFailStatus(path,recordid);
				}
			}
			
		};
	}
	/**
	 * Shared failure end for the chain: sends the fail broadcast, keeps the failure record, marks
	 * progress 101, and stops the service when this was the last pending picture.
	 */
	private void updateFailStatus(String path,String recordid){
		Intent intent = new Intent();
		intent.setAction("com.cyvonia.action.broadcast");
		intent.putExtra("uploadImgFlag", "fail");
		sendBroadcast(intent);
		FailUploadConfig.failUpInfoSave(camApp, tenant, recordid, getPicName(path), 1);
		camApp.updateLogUploadProgressMap(recordid,
				getPicName(path), 101);
		camApp.sendBroadcast(updateProgressIntent);
		map.remove(getPicName(path));
		// 出错的也不执行下一任务
		if (map.size() == 0) {
			CAMLog.v(TAG, "stop upservice");
			camApp.setUploadServiceTenant("", 1);
			sendUploadStartEndBroad(tenant,true);
			stopSelf();
		}
	}
	/**
	 * Shared success end: marks progress 100, clears the failure record, stops on the last
	 * picture, then broadcasts the server's picture list.
	 */
	private void updateSuccessStatus(String path,String recordid,JSONArray jsonArray){
		camApp.updateLogUploadProgressMap(recordid,
				getPicName(path), 100);
		camApp.sendBroadcast(updateProgressIntent);
		FailUploadConfig.removeFailInfo(camApp, tenant, recordid, getPicName(path), 1);
		map.remove(getPicName(path));
		if (map.size() == 0) {
			CAMLog.v(TAG, "stop upservice");
			camApp.setUploadServiceTenant("", 1);
			sendUploadStartEndBroad(tenant,false);
			stopSelf();
		}
		Intent intent = new Intent();
		intent.setAction("com.cyvonia.action.broadcast");
		SerializableList serial = new SerializableList();
		ArrayList<HashMap<String, Object>> picLists = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsobj = jsonArray.optJSONObject(i);
			// Per-picture entry; unlike uploadPhoto, it also carries the server's fileid.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("uploadtime", jsobj.optString("uploadtime"));
			map.put("Content-Type", jsobj.optString("Content-Type"));
			String picname = (String) jsobj.opt("picname");
			map.put("picname", picname);
			map.put("logid", picname.split("_")[0]);
			map.put("fileid", jsobj.optString("fileid"));
			map.put("picname", jsobj.optString("picname"));
			picLists.add(map);
		}
		serial.setList(picLists);
		intent.putExtra("uploadImgFlag","succes");
		intent.putExtra("logpicture", serial);
		sendBroadcast(intent);
	}

	/**
	 * Log tag used by the chain's log calls.
	 */
	private static final String TAG="respone uploadservice";
}
