/*
 * Sends a work log's voice-recording changes to the server and starts downloads of single
 * recordings. disposeLogVice does its work on a new background thread. It hands every voice not
 * marked old to PhotoTransfer for upload, then sends one delete request per entry in the delete
 * list through DelVoiceTask. download posts a file id through YunAsyncTask and stores the task in
 * the app's async-task map under that id. The reply reaches DownloadHandler on the main looper,
 * which starts a DownFile for the returned url and headers, and clears the map entry when the
 * transfer ends or the reply fails the check.
 */
package com.cyvonia.cam.android.newlog.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.bean.WorkLogVoice;
import com.cyvonia.cam.android.newlog.task.DelVoiceTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.YunAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RequestPost {
	
	/**
	 * Both lists must be non-null. The caller returns at once because the work runs on its own
	 * thread, and uploads are started before any delete.
	 */
	public static void disposeLogVice(
            final Context context,
            final ArrayList<WorkLogVoice> voicelist,
            final ArrayList<WorkLogVoice> delvoicelist,
            final WorkLog log,final CAMApp app) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            	if(voicelist.size() > 0){//上传本地录音 
            		ArrayList<WorkLogVoice> uploadlist=new ArrayList<WorkLogVoice>();
                    for (int i = 0; i < voicelist.size(); i++) {
                        WorkLogVoice per = voicelist.get(i);                        
                        // Recordings marked old are skipped, so only new ones are uploaded; if
                        // every entry is old, an empty list is still passed on.
                        if (per.isOld()) {}
                        else{
                        	 uploadlist.add(per);
                        }
                    }
                    PhotoTransfer t = new PhotoTransfer(context,app);
                    t.uploadLogVoiceList(uploadlist, log);
            	}
                if (delvoicelist.size() > 0) {
                    for (int i = 0; i < delvoicelist.size(); i++) {
                        WorkLogVoice per = delvoicelist.get(i);
                        // Each delete gets its own task and request. An exception while building
                        // or sending one is printed and the loop goes on to the next entry.
                        DelVoiceTask task = new DelVoiceTask(null,null, null, log,per.getFileId(),app);
                        HttpPost request =new HttpPost(app.getRequestUrl().req(RequestURL.Path.deletePicture));
                        // The body carries the tenant, the current staff id, the log id, a fixed
                        // function value of 3 and the file id, sent as a UTF-8 JSON string.
                        JSONObject jsonobj = new JSONObject();
                        try {
                            jsonobj.put("tenantid", app.getTenant());
                            jsonobj.put("staffid", CAMApp.selfId);
                            jsonobj.put("recordid", log.getLogId());
                            jsonobj.put("function", 3);
                            jsonobj.put("fileid", per.getFileId());
                            request.setEntity(new StringEntity(jsonobj.toString(), "utf-8")); 
                            task.execute(new HttpJson(request));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }
	
	/**
	 * Built on the context's main looper, so handleMessage runs on the main thread whichever
	 * thread created it. msg.obj must be a JSONObject, or the cast throws.
	 */
	@SuppressLint("HandlerLeak")
    class DownloadHandler extends Handler {
        WorkLogVoice voiceBody;
        public DownloadHandler(Context context,WorkLogVoice body) {
            super(context.getMainLooper());
            voiceBody = body;
        }
        @Override
        public void handleMessage(Message msg) {           
            JSONObject json = (JSONObject) msg.obj;
            if (Helper.check(json)) {
                String url = json.optString("url", "");
                ArrayList<Heads> heads = JSONParseHelper.getHeads(json.optJSONArray("heads"));
				// The file id also serves as the DownFile thread id. Success and failure therefore
				// remove both the async-task map entry and the control task under one key.
				final String threadid = voiceBody.getFileId();
                DownFile downFile = new DownFile(url, voiceBody.getVoice(), 
                		18, heads, new FileListener() {					
							@Override
							public void onSuccess(String filePath, byte[] data) {		
								CAMApp.getInstance().getAsyncTaskMap().remove(voiceBody.getFileId());
								CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(threadid);
							}							
							@Override
							public void onProgress(long finished, long length) {								
							}							
							@Override
							public void onFailure(Exception error, String content) {
								CAMApp.getInstance().getAsyncTaskMap().remove(voiceBody.getFileId());
								CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(threadid);
							}
						});
                downFile.setThreadID(threadid);
                // The download is registered with the control instance first and then started by
                // the same thread id.
                CAMApp.getInstance().getDownFileRunnableControlInst().addTask(downFile);
                CAMApp.getInstance().getDownFileRunnableControlInst().start(threadid);
            } else {
                // When the reply fails the check, no download starts, so only the map entry
                // created in download needs clearing.
                CAMApp.getInstance().getAsyncTaskMap().remove(voiceBody.getFileId());
            }
            super.handleMessage(msg);
        }
    }
	
	public void download(Context context, WorkLogVoice voiceBody) {
        try {
            HttpPost request = new HttpPost(CAMApp.getInstance()
                    .getRequestUrl().req(RequestURL.Path.DownloadFileUrl));
            Looper.prepare();
            YunAsyncTask task = (YunAsyncTask) new YunAsyncTask(context,
                    new DownloadHandler(context,voiceBody), null);
            // The task is stored under the file id before it runs, so the handler and the listener
            // can remove it by that key.
            CAMApp.getInstance().getAsyncTaskMap().put(voiceBody.getFileId(), task);
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("fileid", voiceBody.getFileId());
            request.setEntity(new StringEntity(jsonobj.toString(), "utf-8"));
            task.execute(new HttpJson(request));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
