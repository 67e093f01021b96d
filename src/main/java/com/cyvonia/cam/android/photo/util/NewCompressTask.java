/*
 * Compresses a list of image files off the UI thread and reports the new file paths back through a
 * Handler. doInBackground runs compressImage on each path given to the constructor. compressImage
 * measures the image, decodes a downsampled copy sized toward 1280x720, rotates it by its EXIF
 * orientation and writes it as JPEG to a folder and name chosen by the function code.
 * onPostExecute then posts COMPRESS_SUC with the written paths, or COMPRESS_FAIL, and deletes the
 * sources when isNeedDelete is set. Arguments passed to execute are ignored; the work list comes
 * only from the constructor.
 */
package com.cyvonia.cam.android.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.MD5;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 
 * 图片压缩过程
 * 
 * （1）对图片进行缩放。根据目标长、宽以及原始的长、宽计算采样倍数，传入inSampleSize即可；
 * 
 * 
 * （2）读取图片EXIF信息。如果是通过摄像头拍摄的图片，需要读取图片的exif 信息，按其方向旋转bitmap；
 * 
 * （3）进行质量压缩。质量压缩相当于减少一张图片的色彩值，从而对图像质量产生影响，最终达到对图像文件进行体积压缩的目的；
 * 
 *
 */
public class NewCompressTask extends AsyncTask<Object, Void, ArrayList<String>> {

	/**
	 * Receives the result message, which is sent from onPostExecute on the main thread.
	 */
	private Handler handler;

	/**
	 * Message what codes; on success msg.obj holds the ArrayList<String> of written paths, and on
	 * failure the message is empty.
	 */
	public static final int COMPRESS_SUC = 10;
	public static final int COMPRESS_FAIL = 1;

	/**
	 * When true, every source path is removed after a non-null result, including paths whose
	 * compression failed.
	 */
	private boolean isNeedDelete = false;
	/**
	 * Picks both the output folder and the file naming rule in compressImage.
	 */
	private int function;
	private String cameraPath;
	private ArrayList<String> paths;

	public static final String TAG = "respone CompressTask";

	/**
	 * Starts as null, so getCompFileName falls back to a random name.
	 */
	private String newName = null;

	public NewCompressTask(Handler handler, boolean isNeedDelete, int function, ArrayList<String> paths) {
		this.handler = handler;
		this.isNeedDelete = isNeedDelete;
		this.function = function;
		this.paths = paths;
	}

	@Override
	protected ArrayList<String> doInBackground(Object... params) {
		ArrayList<String> compressImages = new ArrayList<String>();
		// Only a null or empty list yields null and thus COMPRESS_FAIL; if every image fails, an
		// empty list is still returned.
		if (paths != null && paths.size() > 0) {
			for (int i = 0; i < paths.size(); i++) {
				String compressImage = compressImage(paths.get(i));
				// Failed images return null and are skipped, so the result can be shorter than
				// paths and its indexes need not match.
				if (compressImage != null && !compressImage.equals("")) {
					compressImages.add(compressImage);
				}
			}
		} else {
			return null;
		}
		return compressImages;
	}

	@Override
	protected void onPostExecute(final ArrayList<String> result) {
		super.onPostExecute(result);
		Message msg = new Message();
		// An empty list still counts as success here.
		if (result != null) {
			// This deletes the source images on a separate thread so file I/O stays off the UI thread.
			// Each path in paths is passed in turn.
			if (isNeedDelete) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (String sourcePath : paths) {
							deleteCamera(sourcePath);
						}
					}
				}).start();
			}
			msg.what = COMPRESS_SUC;
			msg.obj = result;
			handler.sendMessage(msg);

		} else {
			handler.sendEmptyMessage(COMPRESS_FAIL);
		}
	}

	/**
	 * 压缩图片
	 */
	public String compressImage(String path) {
		long time = System.currentTimeMillis();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// First pass with inJustDecodeBounds reads only outWidth and outHeight without allocating
		// pixels.
		BitmapFactory.decodeFile(path, options);

		int ih = options.outHeight;
		int iw = options.outWidth;

		int th = ih;
		int tw = iw;
		// Portrait images are fitted into 720x1280 and landscape or square ones into 1280x720,
		// keeping the aspect ratio and only shrinking; for example 3000 wide by 4000 high has
		// ratio 0.75, above 9/16, so tw = 720 and th = 720/3000*4000 = 960.
		if (ih > iw) {
			float orate = (float) iw / (float) ih;
			if (ih > 1280 || iw > 720) {
				// A narrower shape pins the height instead: 1080x2400 gives ratio 0.45, so tw =
				// 1280/2400*1080 = 576 and th = 1280.
				if (orate < 9f / 16) {
					tw = (int) (1280f / (float) ih * (float) iw);
					th = 1280;
				} else if (orate > 9f / 16) {
					th = (int) (720f / (float) iw * (float) ih);
					tw = 720;
				} else {
					th = 1280;
					tw = 720;
				}
			}
		} else {
			float orate = (float) iw / (float) ih;
			if (ih > 720 || iw > 1280) {
				// Landscape 4000x3000 has ratio 1.33, below 16/9, so th = 720 and tw =
				// 720/3000*4000 = 960.
				if (orate < 16f / 9) {
					tw = (int) (720f / (float) ih * (float) iw);
					th = 720;
				} else if (orate > 16f / 9) {
					th = (int) (1280f / (float) iw * (float) ih);
					tw = 1280;
				} else {
					th = 720;
					tw = 1280;
				}
			}
		}
		// The target only sets the sampling factor; the decoded bitmap is not scaled to exactly tw
		// by th.
		options.inSampleSize = ImageUtils.calculateInSampleSize(options, tw, th);
		options.inJustDecodeBounds = false;
		options.inDither = false;
		// RGB_565 uses 2 bytes per pixel instead of 4, halving memory but dropping alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];

		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			CAMLog.v(TAG, "out of memory0");
			return null;
		}

		Bitmap b1 = null;
		Matrix matrix = null;
		try {
			ExifInterface exif = new ExifInterface(path);
			// The value is an EXIF orientation code, not an angle, and is 0 when the tag is
			// missing; only the three pure rotations change the matrix, and other codes leave it
			// as identity.
			int degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			CAMLog.d("EXIF", "Exif: " + degree);
			matrix = new Matrix();
			if (degree == ExifInterface.ORIENTATION_ROTATE_90) {
				matrix.postRotate(90);
				CAMLog.d("EXIF", "Exif: " + degree);
			} else if (degree == ExifInterface.ORIENTATION_ROTATE_180) {
				matrix.postRotate(180);
				CAMLog.d("EXIF", "Exif: " + degree);
			} else if (degree == ExifInterface.ORIENTATION_ROTATE_270) {
				matrix.postRotate(270);
				CAMLog.d("EXIF", "Exif: " + degree);
			}
			// With an identity matrix createBitmap may return the source bitmap itself, so b1 and
			// bitmap can be the same object.
			b1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // 旋转图片
		} catch (IOException e) {
			e.printStackTrace();
			CAMLog.v(TAG, "IO exception");
			return null;
		} catch (OutOfMemoryError e) {
			CAMLog.v(TAG, "out of memory2");
			return null;
		} catch (Exception e) {
			CAMLog.e(TAG, e.toString());
			return null;
		}
		// 存储结果
		CAMLog.v("respone compresstime", "质量压缩存储前" + (System.currentTimeMillis() - time));

		// Functions 3 and 0 have no case and fall into default, the full image download folder.
		String file_path = "";
		switch (function) {
		case 1: // 用户头像
			if (Build.VERSION.SDK_INT >= 30) {
				file_path = Tools.getFileRoot(null);
			} else {
				file_path = FileTools.IMAGE_PATH;
			}
			break;
		case 22:
			file_path = FileUtils.getWaitUpImagePathDir(FileUtils.waitGHWorklogPicPathDir);
			break;
		case 20:
			file_path = FileUtils.getWaitUpImagePathDir(FileUtils.waitMeetPicPathDir);
			break;
		case 23:
			file_path = FileUtils.getWaitUpImagePathDir(FileUtils.meetingroomPicPathDir);
			break;
		case 28:// 客户图片
			file_path = FileUtils.getWaitUpImagePathDir(FileUtils.customerinfoPicPathDir);
			break;
		case 9:// 拜访图片
			file_path = FileUtils.getWaitUpImagePathDir(FileUtils.waitVisitImageDir);
			break;
		case 8:// 申请图片
			file_path = FileUtils.getWaitUpImagePathDir(FileUtils.waitApplyImageDir);
			break;
		case 24:// 考勤补签图片
			file_path = FileUtils.getWaitUpImagePathDir(FileUtils.waitPatcheckPicPathDir);
			break;
		case 31:// 变更排班图片
			file_path = FileUtils.getWaitUpImagePathDir(FileUtils.waitRuleChangePathDir);
			break;
		case 27: // OCR图片
			file_path = FileUtils.getWaitUpImagePathDir(FileUtils.waitOcrPicPathDir);
			break;
		default:
			file_path = FileUtils.getFullImageDownPathDir();
			break;
		}

		String img_path; // 最终压缩图片的路径
		// These keep the source base name plus "_comp", so compressing the same source again
		// writes to the same path.
		if (function == 3 || function == 0) {
			String imgName = FileUtils.getPicName(path); // 根据path获取图片的文件名
			String imgNameWithoutSuffix = imgName.substring(0, imgName.lastIndexOf(".")); // 去掉扩展名的文件名
			img_path = file_path + File.separator + imgNameWithoutSuffix + "_comp" + ".cam";
		} else if (function == 1) {
			// Avatar output is named by the current millisecond.
			img_path = file_path + File.separator + "small_" + System.currentTimeMillis() + ".cam";
		} else if (function == 20 || function == 28 || function == 23 || function == 8) {// 会议、客户、会议室和申请图片
			img_path = file_path + File.separator + getCompFileName(newName) + ".cam";
		} else {
			img_path = file_path + File.separator + getCompFileName(newName) + ".cam";
		}
		FileOutputStream bos = null;
		try {
			bos = new FileOutputStream(img_path);
			// Quality 80 JPEG, though the file carries the .cam extension.
			b1.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		} catch (FileNotFoundException e) {
			CAMLog.v(TAG, "FileNotFoundException");
			e.printStackTrace();
			return null;
		} finally {
			try {
				bos.close();
			} catch (Exception e2) {
				CAMLog.v(TAG, "IO exception2");
				e2.printStackTrace();
			}
		}
		CAMLog.v("respone compresstime", "finish" + (System.currentTimeMillis() - time));
		// The isRecycled check in recycleBitmap stops the shared-object case from recycling twice;
		// each call also requests a GC.
		recycleBitmap(bitmap);
		recycleBitmap(b1);
		return img_path;
	}

	private void recycleBitmap(Bitmap bt) {
		if (bt != null && !bt.isRecycled()) {
			bt.recycle();
		}
		System.gc();
	}

	private void deleteCamera(String path) {
		// The result is only logged; a failed delete does not change the message already sent.
		boolean isdel = FileUtils.removeCamImage(path);
		CAMLog.v(TAG, isdel ? "删除原始图片成功" : "删除原始图片失败");
	}

	/**
	 * 
	 * 功能：获取拍照后压缩好的图片名字
	 */
	private String getCompFileName(String paramString) {
		// A non-empty given name wins; otherwise an MD5 of a random UUID gives each image a fresh
		// name.
		if (!StringUtil.isEmpty(paramString)) {
			return paramString;
		}
		return MD5.encode(UUID.randomUUID().toString());
	}

}
