/*
 * Downloads a custom-form picture at most once at a time per MD5 string, then decodes it and asks
 * the listener to refresh. loadImage builds a DownloadPic task and records it in the app-wide task
 * map under the PictureDownload enum name plus "_" plus the MD5 string. The task does no
 * background work; its onPostExecute hands a DownFile job to the shared download controller under
 * the same MD5 id. The callbacks remove both registrations and clear the FileInfo isLoading flag
 * that the task's constructor set. On success with type 0, the saved ".cam" file is decoded at a
 * reduced sample size before onRefresh is called.
 */
package com.cyvonia.cam.android.customform.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.cyvonia.cam.android.customform.listener.LoadPicListenser;
import com.cyvonia.cam.android.customform.plugin.voice.FileInfo;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class CustFormPicDownloadUtil {

	public void loadImage(final FileInfo info,
			final ImageView imageView, int type, LoadPicListenser listenser) {
		// An empty URL returns at once: no task is built and isLoading stays as it was.
		if(!StringUtil.isEmpty(info.getUrl())){
			// The key is removed in onSuccess and onFailure, so while a download is registered
			// later calls for the same file return here.
			if(CAMApp.getInstance().getAsyncTaskMap().containsKey(RequestURL.Path.PictureDownload.name()+"_"+info.getMD5String())){
				return;
			}
			DownloadPic task = new DownloadPic(info, imageView, type, listenser);
			task.execute("");
			CAMApp.getInstance().getAsyncTaskMap().put(RequestURL.Path.PictureDownload.name()+"_"+info.getMD5String(), task);
		}
    }
    
    class DownloadPic extends AsyncTask<String, Integer, String> {
    	
		FileInfo info;
		ImageView imageView;
		int type;
		LoadPicListenser listenser;
		
		public DownloadPic(FileInfo info, ImageView imageView, int type,LoadPicListenser listenser) {
			this.info = info;
			this.imageView = imageView;
			this.type = type;
			this.listenser = listenser;
			// Setting the flag here marks the file as loading from the moment the task is built,
			// before execute is called.
			info.isLoading = true;
		}
	
		@Override
		protected String doInBackground(String... params) {
			// The null result goes straight to onPostExecute, which is where the real transfer is
			// queued.
			return null;
		}
		
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        if(!StringUtil.isEmpty(info.getUrl())){
				// The MD5 string is both the controller's thread id and, with ".cam" added, the
				// local file name, so both callbacks can find the job and the file from it.
				final String threadid = info.getMD5String();
				final String picname = info.getMD5String()+".cam";
				
				// The 25 passed here is the same function code given to getPathByFunction below to
				// pick the folder where the saved file is read back.
				DownFile task = new DownFile(info.getUrl(), picname, 25, new ArrayList<>(), new FileListener() {
					@Override
					public void onSuccess(String requestURL, byte[] resultByte) {
						// Both registrations are cleared before the file is read, so a decode
						// error cannot leave the key behind and block later calls.
						CAMApp.getInstance().getAsyncTaskMap().remove(RequestURL.Path.PictureDownload.name()+"_"+info.getMD5String());
						CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(threadid);		
				    	try {
				    		//获取本地
				    		String path=getPathByFunction(25);
			    			String filePath= path+ File.separator + picname;
							if(type==0){
					    		// The stream is opened first, so a missing file throws
					    		// FileNotFoundException and skips the flag reset and onRefresh
					    		// below.
					    		FileInputStream fs = new FileInputStream(path+ File.separator + picname);
					    		
					             BitmapFactory.Options options = new BitmapFactory.Options();  
					    		 // With inJustDecodeBounds set, this decode only fills outWidth
					    		 // and outHeight and allocates no pixels.
					    		 options.inJustDecodeBounds = true;  
					             BitmapFactory.decodeFile(filePath, options); 

					    		 int oldHeight = options.outHeight;
								int oldWidth = options.outWidth;
								int maxHeight = oldHeight;
								int maxWidth = oldWidth;
								// A ratio of 0.6666667 means 640/960. Example: 1200 wide by 2000
								// high is portrait over 960 high with ratio 0.6, so the box
								// becomes 960/2000*1200 = 576 wide by 960 high. 3000 by 1500 is
								// landscape with ratio 2, so the box becomes 960 wide by
								// 960/3000*1500 = 480 high. A square image takes the landscape
								// branch.
								float ratio = (float) oldWidth / (float) oldHeight;
								// 竖图限制在640x960内，横图限制在960x640内
								if(oldHeight>oldWidth){
									if (oldHeight > 960.0F || oldWidth > 640.0F) {
										if (ratio < 0.6666667F) {
											maxWidth = (int) (960.0F / oldHeight * oldWidth);
											maxHeight = 960;
										} else if (ratio > 0.6666667F) {
											maxHeight = (int) (640.0F / oldWidth * oldHeight);
											maxWidth = 640;
										} else {
											maxHeight = 960;
											maxWidth = 640;
										}
									}
								} else {
									if (oldHeight > 640.0F || oldWidth > 960.0F) {
										if (ratio < 1.5F) {
											maxWidth = (int) (640.0F / oldHeight * oldWidth);
											maxHeight = 640;
										} else if (ratio > 1.5F) {
											maxHeight = (int) (960.0F / oldWidth * oldHeight);
											maxWidth = 960;
										} else {
											maxHeight = 640;
											maxWidth = 960;
										}
									}
								}
					    		 
					    		 
					             // The sample size for the computed box comes from ImageUtils.
					             options.inSampleSize = ImageUtils.calculateInSampleSize(options, maxWidth, maxHeight);  
					             
					             options.inJustDecodeBounds = false;  
					             options.inDither = false;  
					             // RGB_565 stores 2 bytes per pixel and has no alpha channel.
					             options.inPreferredConfig = Bitmap.Config.RGB_565;  
					             options.inPurgeable = true;  
					             options.inInputShareable = true;  
					             options.inTempStorage = new byte[16 * 1024]; 						             
					             
					             try {  
					                 // The bounds pass read by path, so this stream is still at
					                 // its start.
					                 BitmapFactory.decodeStream(fs, null, options);  
					             } catch (OutOfMemoryError err) { 
					            	 err.printStackTrace();
					             } finally {
					            	 try {
					            		 fs.close();
					            	 } catch (IOException e) {
					            		 e.printStackTrace();
					            	 }
					             }
					    		
							}
			    			// For any type other than 0 no decode happens; the file only has to
			    			// open.
			    			info.isLoading = false;
		    				if(listenser!=null){
		    					listenser.onRefresh(imageView);
		    				}
				    		
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
				    	
					}
					
					@Override
					public void onProgress(long max, long current) {
					}
					
					@Override
					public void onFailure(Exception ex, String requestURL) {
						// The list is not refreshed here: its rebind would start the failed download
						// again at once, and again after each failure.
						CAMApp.getInstance().getAsyncTaskMap().remove(RequestURL.Path.PictureDownload.name()+"_"+info.getMD5String());
						info.isLoading = false;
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
    
	/**
	 * Function code 25 selects the custom-form folder; any other code falls back to the full image
	 * download folder.
	 */
	private String getPathByFunction(int function) {
		String path=FileUtils.getFullImageDownPathDir();	
		if(function== 25){
			path=FileUtils.getCustomForm();
		}
		return path;
	}
}
