/*
 * Runs file downloads as a started service, handed a list of FileBean items in the start intent.
 * For each file with an id, DocumentHttp.post asks the server for a download URL and optional
 * headers, and the reply arrives on a main-looper UrlHandler. A usable URL starts a DownFile task
 * through the app's runnable control; a missing or rejected reply marks the file with status 9.
 * Progress and results go out as broadcasts, and the tenant's share and recent-file tables are
 * updated. The shared count tracks files still pending, and the service stops itself when it
 * reaches zero.
 */
package com.cyvonia.cam.android.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.DocumentHttp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.transfer.db.ShareDocDbHelper;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.transfer.utils.Toolkit;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileDownloadService extends Service {

	/**
	 * One Intent is reused for every broadcast, so each send overwrites the extras of the previous
	 * one.
	 */
	private Intent downloadProgressIntent;
	
	private ShareDocDbHelper dbHelpter = null;
	private LatelyFileDbHelper latelyHelper = null;
	
	/**
	 * Number of requested files not yet finished, summed over all start commands; only
	 * isCanStopService lowers it.
	 */
	private int count = 0;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public int onStartCommand(Intent intent,int flags,int startId){
		// Both helpers are fetched again on every start for the tenant that is current at that
		// moment.
		dbHelpter = CAMApp.getInstance().getShareDocDbHelper(CAMApp.getInstance().getTenant());
		latelyHelper = CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant());
		
		downloadProgressIntent = new Intent("file_progress_intent_filter");
		
		@SuppressWarnings("unchecked")
		ArrayList<FileBean> downloadFiles = (ArrayList<FileBean>) intent.getSerializableExtra("waitDownloadFile");
		
		// Share id and type are only read for shared files; otherwise they keep the defaults ""
		// and -1.
		boolean isShare = intent.getBooleanExtra("isShare", false);
		String shareId = "";
		int shareType = -1;
		if(isShare){
			shareId = intent.getStringExtra("shareId");
			shareType = intent.getIntExtra("shareType", -1);
		}
		
		if(downloadFiles!=null){
			// The whole list size is added up front, before any file is checked for an id.
			count += downloadFiles.size();
			
			for(int i=0;i<downloadFiles.size();i++){
				FileBean downloadFileBean = downloadFiles.get(i);
				CAMLog.e("mcloud", "debug onStartCommand fileId="+downloadFileBean.getId());
				
				// A file without an id gets no URL request and no handler.
				if(!StringUtil.isEmpty(downloadFileBean.getId())){
					CAMLog.e("mcloud", "debug onStartCommand RunnableId="+downloadFileBean.getRunnableId());
					
					if(isShare){
						DocumentHttp.post(FileDownloadService.this, new UrlHandler(downloadFileBean,isShare,shareId,shareType),
								downloadFileBean.getId());
					}else{
						DocumentHttp.post(FileDownloadService.this, new UrlHandler(downloadFileBean), 
								downloadFileBean.getId());
					}
				}
			}
		}
		
		// START_REDELIVER_INTENT makes the system restart the service with the last delivered
		// intent if the process is killed before stopSelf.
		return START_REDELIVER_INTENT;
	}
	
	/**
	 * Carries one file, and its share context, from the URL request to the download start or the
	 * failure handling.
	 */
	private class UrlHandler extends Handler{
		private FileBean downloadFile = null;
		private boolean isShare;
		private String shareId;
		private int shareType;
		
		public UrlHandler(FileBean downloadFile) {
			super(getMainLooper());
			this.downloadFile = downloadFile;
		}
		
		public UrlHandler(FileBean downloadFile,boolean isShare,String shareId,int shareType) {
			super(getMainLooper());
			this.downloadFile = downloadFile;
			this.isShare = isShare;
			this.shareId = shareId;
			this.shareType = shareType;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg != null && msg.obj != null){
				JSONObject object = (JSONObject) msg.obj;
				if(object!=null){
					// Helper.check decides whether the reply counts as accepted; otherwise the
					// server's explanation text, if any, is shown before the file is marked
					// failed.
					if(Helper.check(object)){
						String downUrl = object.optString("url");
						JSONArray array = object.optJSONArray("heads");
						// With no heads array, heads stays null and DownFile receives null.
						if(!StringUtil.isEmpty(downUrl)){
							
							ArrayList<Heads> heads = null;
							if(array != null){
								heads = JSONParseHelper.getHeads(array);
							}
							
							if(downloadFile != null){
							
								if(!StringUtil.isEmpty(downloadFile.getName())){
									fileDownloadStart(downloadFile,downUrl, heads, downloadFile.getName());
								}
							}
						}else{
							if(downloadFile != null){
								sendFileDownloadProgressBroad(downloadFile);
								
								if(!StringUtil.isEmpty(downloadFile.getName())){
								T.showLong(CAMApp.getInstance(), 
										"文件“" + downloadFile.getName() + "”下载失败");
								downloadFile.setStatus(9);	
								}
								// Only shared downloads write to the share table, keyed by shareId
								// and shareType; the recent-file table is written in every case.
								if(dbHelpter!=null && isShare){
									dbHelpter.replaceFile(downloadFile,shareId,shareType);
								}
								if(latelyHelper != null){
									latelyHelper.replaceFile(downloadFile);
								}
							}
							
							isCanStopService();
						}
					}else{
						String exp = object.optString("explanation");
						if(!StringUtil.isEmpty(exp)){
							T.showShort(CAMApp.getInstance(), exp);
						}
						
						if(downloadFile != null){
							if(!StringUtil.isEmpty(downloadFile.getName())){
						T.showShort(CAMApp.getInstance(), 
								"文件“" + downloadFile.getName() + "”下载失败");
						
						downloadFile.setStatus(9);	
						sendFileDownloadProgressBroad(downloadFile);	
							}
							
							if(dbHelpter!=null && isShare){
								dbHelpter.replaceFile(downloadFile,shareId,shareType);
							}
							if(latelyHelper != null){
								latelyHelper.replaceFile(downloadFile);
							}
						}
						isCanStopService();
					}
				}
			}else{
				// When there is no message object, the file is marked failed and the service stops
				// at once without consulting count.
				if(downloadFile != null){
					if(!StringUtil.isEmpty(downloadFile.getName())){
						downloadFile.setStatus(9);	
					    sendFileDownloadProgressBroad(downloadFile);	
					}
					if(dbHelpter!=null && isShare){
						dbHelpter.replaceFile(downloadFile,shareId,shareType);
					}
					if(latelyHelper != null){
						latelyHelper.replaceFile(downloadFile);
					}
				}
				
				
				stopSelf();
			}
		}
	}
	
	/**
	 * Decrements count, without going below zero, and stops only at zero. For example, with count
	 * 3, two finished files leave 1 and the service keeps running.
	 */
	private void isCanStopService(){
		if(count > 0){
			count--;
		}
		if(count == 0){
			stopSelf();
		}
	}
	
	/**
	 * Builds a DownFile whose listener updates the FileBean, broadcasts progress, and updates the
	 * recent-file table. The task is then registered and started under the file's runnable id.
	 */
	private void fileDownloadStart(final FileBean downloadFile, final String url,
			final ArrayList<Heads> heads, final String name){
		
		
		// The recorder file is created before the DownFile is built.
		Toolkit.createDownRecorderFile(FileDownloadService.this);
		 DownFile down = new DownFile(url, name,
					7,heads,new FileListener() {
						// t1 and pos belong to this one download: t1 throttles progress reports,
						// and pos keeps the last percentage for onSuccess.
						long t1 = System.currentTimeMillis();
						int pos = 0;
						@Override
						public void onSuccess(String msg, byte[] data) {
							downloadFile.setStatus(4);
							// Progress is set to the last throttled percentage, not forced to 100.
							downloadFile.setProgress(pos);
							
							sendFileDownloadProgressBroad(downloadFile);
							
							// Removing the finished task by runnable id releases its slot in the
							// shared runnable control.
							CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(downloadFile.getRunnableId());

							if(!StringUtil.isEmpty(downloadFile.getName())){
								
								String msg2 = "文件“" +downloadFile.getName()+ "”下载成功";
							
							      // The toast goes through a main-looper handler, so it is shown
							      // on the main thread whichever thread calls the listener.
							      ToastHandler toastHandler = new ToastHandler();
							      Message message = new Message();
							      message.obj = msg2;
							      toastHandler.sendMessage(message);
							}
							if(latelyHelper != null){
							latelyHelper.updateFileStatus(downloadFile.getId(), downloadFile.getStatus());
							// The stored path joins the cloud directory and the file name,
							// matching the name passed to DownFile.
							String path = FileUtils.getCloudPathDir() + File.separator + downloadFile.getName();
							
							latelyHelper.updateFilePath(downloadFile.getId(), path);
							}
							
							// Reports the downloaded ossid for flow counting; DownFlowHandler
							// ignores the reply.
							DocumentHttp.postForDownFlowCount(FileDownloadService.this, new DownFlowHandler(), 
									downloadFile.getOssid());
							
							isCanStopService();
							
						}

						@Override
						public void onProgress(long cur, long total) {
							long t2 = System.currentTimeMillis();
							// report progress at most once per second
							if(t2 - t1 > 1000){
								
								pos = (int) ((cur * 100) / total);
								downloadFile.setStatus(12);
								downloadFile.setProgress(pos);
							    sendFileDownloadProgressBroad(downloadFile);
								t1 = System.currentTimeMillis();
							}
						}

						@Override
						public void onFailure(Exception ex,String strMsg) {
							
							downloadFile.setStatus(9);
							
							// An InterruptedIOException changes the status from 9 to 8, and the
							// toast text below switches on that status.
							if(ex !=null && ex instanceof InterruptedIOException){
								downloadFile.setStatus(8);
							}
							if(!StringUtil.isEmpty(downloadFile.getName())){
							String msg2 = downloadFile.getStatus() == 8?"文件“" + downloadFile.getName() + "”取消下载":
								"文件“" + downloadFile.getName() +"”下载失败";
							ToastHandler toastHandler = new ToastHandler();
						      Message message = new Message();
						      message.obj = msg2;
						      toastHandler.sendMessage(message);
							}
							
						      
							sendFileDownloadProgressBroad(downloadFile);
							
								CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(downloadFile.getRunnableId());
							
							if(latelyHelper != null){
							latelyHelper.updateFileStatus(downloadFile.getId(), downloadFile.getStatus());
							}
							
							isCanStopService();
							
						}

					});
		 // The thread id must match the runnable id, because addTask registers the task and start,
		 // removeTask, and the listeners all look it up by that id.
		 down.setThreadID(downloadFile.getRunnableId());
		   CAMApp.getInstance().getDownFileRunnableControlInst().addTask(
				down);
		   
		   CAMApp.getInstance().getDownFileRunnableControlInst().start(downloadFile.getRunnableId());
	
	}
	
	/**
	 * Direction 1 goes with every broadcast from this service, alongside the FileBean in its
	 * current state.
	 */
	private void sendFileDownloadProgressBroad(FileBean file) {
		downloadProgressIntent.putExtra("extra_file_bean", file);
		downloadProgressIntent.putExtra("broadcast_direction", 1);
		sendBroadcast(downloadProgressIntent);
	}
	
	/**
	 * Gives the flow-count request a main-looper target; its reply is passed to the base Handler
	 * and otherwise unused.
	 */
	private class DownFlowHandler extends Handler{
		public DownFlowHandler() {
			super(getMainLooper());
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			  
		}
	}
	
	/**
	 * Shows a non-empty String from msg.obj as a long toast on the main thread.
	 */
	private class ToastHandler extends Handler{
		public ToastHandler() {
			super(getMainLooper());
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(msg != null){
			     String m = (String) msg.obj;
			     if(!StringUtil.isEmpty(m)){
			     T.showLong(CAMApp.getInstance(), m);
			}
			}
		}
	}
}
