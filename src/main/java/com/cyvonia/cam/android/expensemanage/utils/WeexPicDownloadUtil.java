/*
 * Fetches server images by file id and reports each local path to a Weex page, together with the
 * index the id had in the caller's list. For each id, loadImage first tries to decode an existing
 * file. On a miss, downloadPhoto and downloadPic ask the server for a download URL, GetUrlHandler
 * starts a DownFile job on the app's download controller, and the job's success callback decodes a
 * scaled bitmap and triggers downFinishHandler. The app-wide async task map is the shared state:
 * one entry per size and id blocks repeat requests until a failure or a finished download removes
 * it.
 */
package com.cyvonia.cam.android.expensemanage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.task.GetDownloadUrlTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL.Path;
import com.taobao.weex.WXSDKInstance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Shows thumbnails of server files on a Weex page. A cached "<size>_" file is reused if present;
 * otherwise a download URL is requested and the file is fetched, and the page is told by a
 * "replaceImagePath" event with the list index.
 */
public class WeexPicDownloadUtil {
	private Context mContext;
	private WXSDKInstance mInstance;
	private CAMApp app = CAMApp.getInstance();
	public WeexPicDownloadUtil(Context context, WXSDKInstance instance) {
		this.mInstance = instance;
		this.mContext = context;
	}
	
	
	
	/**
	 * 根据列表图片ID下载图片
	 * @param fileIds
	 */
	public void loadImage(ArrayList<String> fileIds, String size, int function) {
		// A null or empty list does nothing; each id is handled with its list position, so the
		// page can match the event to an item.
		if (fileIds != null && fileIds.size() > 0) {
			for (int i = 0; i < fileIds.size(); i++) {
				String picInfo = fileIds.get(i);
				loadImage(i, picInfo,size, function);
			}
		}
	}
	
	private void loadImage(final int position, String fileId, String size, int function) {
		// Example: size "s", id "42" and function 27 give <OCR dir>/s_42.cam; other functions use
		// the full-image download folder.
		String date = getPathByFunction(function) + File.separator + size + "_"
				+ fileId + ".cam";
		final String imagePath = date;
		Bitmap bitmap = null;
		try {
			// Decoding the whole file doubles as an existence check: a missing or unreadable file
			// yields null and leads to a download.
			bitmap = BitmapFactory.decodeFile(imagePath);
		} catch (Exception e) {
		}
		if (bitmap != null) {
			// new Handler() binds to the calling thread's Looper, so this path needs a thread that
			// has one; the event is posted 1000 ms later.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Map<String, Object> param = new HashMap<>();
					param.put("index", position);
					param.put("imagePath", "$"+imagePath);
					if (mInstance != null) {
						mInstance.fireGlobalEventCallback("replaceImagePath", param);
					}
				}
			}, 1000);
		} else {
			downloadPhoto(position, fileId, size, function);
		}
	}
	private void downloadPhoto(int position, String fileId, String size, int function) {
		// The key PictureDownload_<size>_<id> de-duplicates downloads in flight. It is put only
		// after the task starts, and is removed on URL failure (9702/101) or when the download ends.
		if (app.getAsyncTaskMap().containsKey(Path.PictureDownload.name()+"_"+size+"_"+fileId)) {
			return;
		}
		// Empty ids are dropped without any request.
		if (!StringUtil.isEmpty(fileId)) {
			downloadPic(position ,fileId, size, function);
		}
	}
	/**
	 * Function 27 maps to the OCR folder and every other value to the full-image download folder.
	 * Cache lookup, download read-back and the final event all use this mapping.
	 */
	private String getPathByFunction(int function) {
		String fullImageDownPathDir = FileUtils.getFullImageDownPathDir();
		if (function == 27) {
			fullImageDownPathDir = FileUtils.getOCRPicPathDir();
		}
		return fullImageDownPathDir;
	}
	
	private void downloadPic(int position ,final String fileId, final String size,
			final int function) {
		// Any exception here returns without recording a key, so a later call for the same id
		// tries again.
		try {
			// Checked again here because this method is the step that records the key.
			if (app.getAsyncTaskMap().containsKey(Path.PictureDownload.name()+"_"+size+"_"+fileId)) {
				return;
			}
			GetUrlHandler handler = new GetUrlHandler(position ,fileId, size, function);
			GetDownloadUrlTask task = new GetDownloadUrlTask(
					CAMApp.getInstance(), handler, null, null);
			// Asks the DiskGetUrl endpoint for the file's download location, with a UTF-8 JSON
			// body {"fileid": id}; the reply goes to the GetUrlHandler made above.
			HttpPost httpRequst = new HttpPost(
					CAMApp.getInstance().getRequestUrl()
							.req(Path.DiskGetUrl));
			JSONObject obj = new JSONObject();
			obj.put("fileid", fileId);
			httpRequst.setEntity(new StringEntity(obj.toString(), "utf-8"));
			task.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
					new HttpJson(httpRequst) );
			app.getAsyncTaskMap().put(Path.PictureDownload.name()+"_"+size+"_"+fileId, task);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Main-thread receiver of the URL reply for one file; it keeps the id, size, function and list
	 * position needed to name the file and report it.
	 */
	private class GetUrlHandler extends Handler {
		/** 文件id **/
		private String fileId;
		/** 文件所属功能 **/
		private int function;
		/** 文件大小* */
		private String picsize;
		private Bitmap bitmap;
		private int position;
		public GetUrlHandler(int position,final String fileId, String size, int fun) {
			// Bound to the main Looper, as is downFinishHandler, so the Weex event is fired on the
			// UI thread whichever thread runs the download callback.
			super(mContext.getMainLooper());
			this.fileId = fileId;
			this.function = fun;
			this.picsize = size;
			this.position = position;
		}

		private Handler downFinishHandler = new Handler(
				mContext.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					// Points the page to the file saved as picsize_<id>.cam.
					String date = getPathByFunction(function)
							+ File.separator + picsize + "_" + fileId
							+ ".cam";
					final String imagePath = date;
					Map<String, Object> param = new HashMap<>();
					param.put("index", position);
					param.put("imagePath", "$"+imagePath);
					if (mInstance != null) {
						mInstance.fireGlobalEventCallback("replaceImagePath", param);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
		
		@Override
		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
			// Both 9702 and 101 only clear the de-duplication key, and no event is sent for that
			// index.
			case 9702: {// 去下载失败
				if (app != null && !StringUtil.isEmpty(fileId)) {
					app.getAsyncTaskMap().remove(
							Path.PictureDownload.name() + "_" + picsize
									+ "_" + fileId);
				}
			  }break ;
			case 0:
				// 下载文件
				if (msg.obj != null && msg.obj instanceof Bundle) {
					Bundle b = ((Bundle) msg.obj);
					String url = b.getString("extra_url");
					final ArrayList heads = (ArrayList) b
							.getSerializable("extra_heads");
					if (!StringUtil.isEmpty(url)) {
						// threadid (function_size_id) names the job in the download controller,
						// separately from the task-map key; picname matches the name loadImage
						// looks for.
						final String threadid = function + "_"
								+ picsize + "_" + fileId;
						final String picname = picsize + "_" + fileId
								+ ".cam";
						DownFile df = new DownFile(url, picname,
								function, heads, new FileListener() {

									@Override
									public void onSuccess(String fileName,
											byte[] b) {
										// The de-duplication key is cleared here and in
										// onFailure, so a failed file can be retried.
										app.getAsyncTaskMap().remove(
												Path.PictureDownload.name()
														+ "_"
														+ picsize + "_"
														+ fileId);
										CAMApp.getInstance()
												.getDownFileRunnableControlInst()
												.removeTask(threadid);
										try {
											// Reads the file back from the folder
											// getPathByFunction gives for this function.
											String path = getPathByFunction(function);
											String picpath = path
													+ File.separator
													+ picname;
											// 读取到流中
											FileInputStream is = new FileInputStream(
													picpath);
											BitmapFactory.Options opts = new BitmapFactory.Options();
											//计算压缩比例
											opts.inJustDecodeBounds = true;
											BitmapFactory.decodeFile(path + File.separator
													+ picname, opts);
											int imageHeight = opts.outHeight;
											int imageWidth = opts.outWidth;
											float w = imageWidth;
											float h = imageHeight;
											// Portrait images are fitted into 640x960 by comparing
											// their ratio with 2/3. E.g. 1200 wide by 2400 high
											// has ratio 0.5, so h becomes 960 and w becomes
											// 960/2400*1200 = 480. Images already inside the box
											// keep their size.
											if (imageHeight > imageWidth) {
												float testRatio = w / h;
												if (h > 960 || w > 640) {
													// 大分辨率图片
													// 高的为准
													if (testRatio < 0.6666667f) {
														w = (960f / h) * w;
														h = 960;
													} else if (testRatio > 0.6666667f) {
														h = (640f / w) * h;
														w = 640;
													} else {
														h = 960;
														w = 640;
													}
												}
											} else {
												// Landscape and square images are fitted into
												// 960x640 by comparing their ratio with 1.5. E.g.
												// 2000x1000 has ratio 2, so w becomes 960 and h
												// becomes 960/2000*1000 = 480.
												float testRatio = w / h;
												if (h > 640 || w > 960) {
													if (testRatio < 1.5f) {
														w = (640 / h) * w;
														h = 640;
													} else if (testRatio > 1.5f) {
														h = (960 / w) * h;
														w = 960;
													} else {
														h = 640;
														w = 960;
													}
												}
											}
											// The fitted size is the target passed to
											// ImageUtils.calculateInSampleSize; RGB_565 then uses
											// two bytes per pixel instead of the four of
											// ARGB_8888.
											opts.inSampleSize = ImageUtils
													.calculateInSampleSize(
															opts, (int) w,
															(int) h);
											opts.inJustDecodeBounds = false;
											opts.inDither = false;
											opts.inPreferredConfig = Bitmap.Config.RGB_565;
											opts.inPurgeable = true;
											opts.inInputShareable = true;
											opts.inTempStorage = new byte[16 * 1024];

											// An OutOfMemoryError is logged and the bitmap field
											// keeps its earlier value; the event below is still
											// sent.
											try {
												bitmap = BitmapFactory
														.decodeStream(
																is,
																null,
																opts);
											} catch (OutOfMemoryError err) {
												err.printStackTrace();
											}
											try {
												is.close();
											} catch (IOException e) {
												e.printStackTrace();
											}

											// msg.obj carries the bitmap, but downFinishHandler
											// rebuilds the path and sends only that to the page.
											Message msg2 = new Message();
											msg2.what = 0;
											msg2.obj = bitmap;
											downFinishHandler
													.sendMessage(msg2);
										} catch (FileNotFoundException e) {
											// If the file is not in the expected folder, no event
											// is fired.
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(Exception e, String url) {
										app.getAsyncTaskMap().remove(
												Path.PictureDownload.name()
														+ "_"
														+ picsize + "_"
														+ fileId);
										CAMApp.getInstance()
												.getDownFileRunnableControlInst()
												.removeTask(threadid);
									}

									@Override
									public void onProgress(long currentBytes,
											long totalBytes) {
									}
								});
						// The job is registered under threadid and started by the same id; success
						// and failure both remove it by that id.
						df.setThreadID(threadid);
						CAMApp.getInstance()
								.getDownFileRunnableControlInst()
								.addTask(df);
						// 启动下载
						CAMApp.getInstance()
								.getDownFileRunnableControlInst()
								.start(threadid);
					}
				}
				break;
			case 101://获取下载连接失败
				if (app != null && !StringUtil.isEmpty(fileId)) {
					app.getAsyncTaskMap().remove(
							Path.PictureDownload.name() + "_" + picsize
									+ "_" + fileId);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
