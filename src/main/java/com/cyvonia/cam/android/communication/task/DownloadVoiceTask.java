/*
 * Downloads a voice message's audio file and records the message in the local chat database.
 * doInBackground posts a JSON request naming the voice file to the PictureDownload endpoint. It
 * writes the response body into the voice directory under that name, then saves the message to the
 * msgrecord and msgrecent tables. While the transfer runs, the task sits in the app's async task
 * map under a key built from the path name and the voice name. The result code of 0 or 1 reaches
 * onPostExecute, which calls onSuccess or onFail on the callback if one was set with
 * setVoiceDownCallBack; onProgress is never called here.
 */
package com.cyvonia.cam.android.communication.task;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.VoiceBody;
import com.cyvonia.cam.android.communication.exception.MsgRecordException;
import com.cyvonia.cam.android.communication.util.CloneChatMessage;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadVoiceTask extends AsyncTask<String, Integer, Integer>{

	/**下载成功*/
	public static final int DOWNLOAD_SUCCESS =0;
	/**下载失败*/
	public static final int DOWNLOAD_FAILED = 1;
	
	public final static String TAG = "respone Download voice task";
	
	private VoiceBody voiceBody;
	
	private ChatMessage chatMessage;
	private String staffId;
	
	private VoiceDownloadCallBack mCallBack;
	
	public interface VoiceDownloadCallBack{
		void onProgress(ChatMessage message);
		void onSuccess(ChatMessage message);
		void onFail(ChatMessage message);
	}
	
	public void setVoiceDownCallBack(VoiceDownloadCallBack downCallback){
		mCallBack = downCallback;
	}

	public DownloadVoiceTask(ChatMessage message,VoiceBody body,String staffId) {
		voiceBody = body;
		this.chatMessage = message;
		this.staffId = staffId;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Without a callback or message the result is dropped and nobody is told.
		if (null == mCallBack) return;
		if (null == chatMessage) return;
		if(result == DOWNLOAD_SUCCESS){
			mCallBack.onSuccess(chatMessage);
		}else{
			mCallBack.onFail(chatMessage);
		}
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		if(chatMessage == null || voiceBody == null){
			return DOWNLOAD_FAILED;
		}
		// The key looks like "PictureDownload_" followed by the voice name, and the same string is
		// used for the removal below.
		CAMApp.getInstance().getAsyncTaskMap().put(RequestURL.Path.PictureDownload.name()+"_"+voiceBody.getVoice(), this);
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.PictureDownload));
		httpPost.setEntity(getJsonEntity(voiceBody,staffId));
		// Starts at DOWNLOAD_SUCCESS; every failure path sets it to DOWNLOAD_FAILED (1).
		int result = 0;
		HttpResponse response;
		try {
			response = client.execute(httpPost);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				OutputStream os = null;
				BufferedOutputStream bos = null;
				try {
					// The whole response body is read into memory before anything is written to
					// disk.
					byte[] bytes = EntityUtils.toByteArray(response.getEntity());	
					File file = new File(FileUtils.getVoicePathDir()+File.separator+voiceBody.getVoice());
					// Canonicalising both paths rejects voice names that resolve outside the voice
					// directory, for example ones containing "..".
					if (!isInsideDir(new File(FileUtils.getVoicePathDir()), file)) {
						throw new IOException("invalid voice file name");
					}
					os = new FileOutputStream(file);
					bos = new BufferedOutputStream(os);
					bos.write(bytes);
					bos.flush();
				} catch (Throwable e) {
					result = 1;
					CAMLog.v(TAG, "save voice file fail1 "+voiceBody.getVoice() + e.toString());
				}finally{
					bos.close();
					os.close();
				}
			}else{
				// Any status other than 200 counts as a failure; the body is not read.
				result = 1;
				CAMLog.v(TAG, "download voice fail2 "+response.getStatusLine().getStatusCode());
			}
		} catch (Throwable e) {
			result = 1;
			CAMLog.v(TAG, "download voice exception3 "+e.toString());
		}
		//完成,去除任务队列里的task
		CAMApp.getInstance().getAsyncTaskMap().remove(RequestURL.Path.PictureDownload.name()+"_"+voiceBody.getVoice());
		// The message is saved to the database even after a failed download, and a database error
		// turns a successful download into DOWNLOAD_FAILED.
		try {
			saveChatMsg2DB(chatMessage);
		} catch (Throwable e) {
			result = 1;
			CAMLog.v(TAG, "save voice db fail0 "+voiceBody.getVoice() +  e.toString());
		}
		return result;
	}
	
	/**
	 * Uses the separator-terminated prefix so that a directory such as /v2 does not match base /v.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}
	
	/**
	 * Builds the request body from the tenant, staff id, voice name and upload time. It returns
	 * null when building the JSON or encoding it as UTF-8 fails.
	 */
	private StringEntity getJsonEntity(VoiceBody voiceBody,String staffId){
		StringEntity entity = null;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("tenantid", CAMApp.getInstance().getTenant());
			jsonObj.put("staffid", staffId);
			jsonObj.put("picname", voiceBody.getVoice());
			jsonObj.put("uploadtime", voiceBody.getUploadTime());
			jsonObj.put("immobilize", true);
			entity = new StringEntity(jsonObj.toString(),"utf-8");
			CAMLog.v(TAG, "build JSONObject : " + jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Writes the message to the record table under its user id, then writes a clone made for the
	 * recent-conversations table.
	 */
	private void saveChatMsg2DB(ChatMessage chatMessage) throws MsgRecordException{
		//存入msgrecord table
		CAMApp.getInstance().getMsgRecordDbHelper
		(CAMApp.getInstance().getTenant()).saveMsg(chatMessage.getUserId(), chatMessage);
		//存入msgrecent table
		if(chatMessage != null){
			ChatMessage msg = CloneChatMessage.cloneChatMessage4Recent
					(CAMApp.getInstance().getTenant(),chatMessage);
			CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant()).saveRecent(msg);
		}
	}
}
