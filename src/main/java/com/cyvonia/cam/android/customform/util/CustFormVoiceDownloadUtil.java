/*
 * Queues a download of a BillVoice file at most once at a time per MD5 string. It follows the same
 * steps as the picture download. loadImage guards on the app task map, using the same key form,
 * the PictureDownload enum name plus "_" plus the MD5 string. It runs the task on the
 * ThreadUtilUnlimited pool rather than the default executor. The task's onPostExecute then gives a
 * DownFile job to the shared controller under the MD5 id. Unlike the picture path, nothing is
 * decoded, no loading flag is set and no listener is told; the callbacks only drop the
 * registrations.
 */
package com.cyvonia.cam.android.customform.util;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.customform.plugin.voice.BillVoice;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;

public class CustFormVoiceDownloadUtil {

	public void loadImage(final BillVoice info) {
		// An empty URL does nothing.
		if(!StringUtil.isEmpty(info.url)){
			if(CAMApp.getInstance().getAsyncTaskMap().containsKey(RequestURL.Path.PictureDownload.name()+"_"+info.getMD5String())){
				return;
			}
			DownloadPic task = new DownloadPic(info);
			task.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), "");
			CAMApp.getInstance().getAsyncTaskMap().put(RequestURL.Path.PictureDownload.name()+"_"+info.getMD5String(), task);
		}
    }
    
    class DownloadPic extends AsyncTask<String, Integer, String> {
    	
		BillVoice info;
		public DownloadPic(BillVoice info) {
			this.info = info;
		}
	
		@Override
		protected String doInBackground(String... params) {
			// No background work is done; the null result just leads to onPostExecute.
			return null;
		}
		
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        if(!StringUtil.isEmpty(info.url)){
				final String threadid = info.getMD5String();
				// The saved name is the MD5 string with ".cam", and the MD5 string is also the
				// controller's thread id.
				final String picname = info.getMD5String()+".cam";
				
				DownFile task = new DownFile(info.url, picname, 25, new ArrayList<>(), new FileListener() {
					@Override
					public void onSuccess(String requestURL, byte[] resultByte) {
						// Success and failure both clear the task map entry, so a later call can
						// download this voice again.
						CAMApp.getInstance().getAsyncTaskMap().remove(RequestURL.Path.PictureDownload.name()+"_"+info.getMD5String());
						CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(threadid);		
					}
					
					@Override
					public void onProgress(long max, long current) {
					}
					
					@Override
					public void onFailure(Exception ex, String requestURL) {
						CAMApp.getInstance().getAsyncTaskMap().remove(RequestURL.Path.PictureDownload.name()+"_"+info.getMD5String());
						CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(threadid);
					}
				});
				// The id is set before the task is queued, and start is given that same id.
				task.setThreadID(threadid);
				CAMApp.getInstance().getDownFileRunnableControlInst().addTask(task);
				CAMApp.getInstance().getDownFileRunnableControlInst().start(threadid);
			}
	    }
  }
}
