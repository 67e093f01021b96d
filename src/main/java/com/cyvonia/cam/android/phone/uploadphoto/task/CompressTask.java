/*
 * Shrinks a photo off the UI thread, saves it as a JPEG file for upload and reports the new path
 * through a Handler. doInBackground records the source path and an optional name, then
 * compressImage decodes the image downsampled toward a 1280 by 720 bound, rotates it by its EXIF
 * orientation and writes it at quality 80 into a directory chosen by the function code.
 * onPostExecute sends COMPRESS_SUC with the saved path or COMPRESS_FAIL, and when deletion was
 * requested it removes the source file on a separate thread.
 */
package com.cyvonia.cam.android.phone.uploadphoto.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.MD5;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class CompressTask extends AsyncTask<Object, Void, Object> {
	public static final String TAG = "respone CompressTask";
	public static final int COMPRESS_SUC = 0;
	public static final int COMPRESS_FAIL = 1;
	private Handler handler;
	private String cameraPath;
	/**
	 * When true, the source file at cameraPath is removed after a successful compression.
	 */
	private boolean isNeedDelete;
	/**
	 * Code that selects the output directory and the naming scheme in compressImage; codes not
	 * listed in the switch fall through to the full image download directory.
	 */
	private int function;
	/**
	 * Output file name taken from the second task argument; when it is empty, getCompFileName
	 * generates a random name instead.
	 */
	private String newName = null;

	public CompressTask(Handler handler, boolean isNeedDelete, int function) {
		this.handler = handler;
		this.isNeedDelete = isNeedDelete;
		this.function = function;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Only a String first argument is handled; anything else yields null, which onPostExecute
		// reports as COMPRESS_FAIL. A second argument becomes the output name only when it is a
		// String.
		if (params[0] instanceof String) {
			if (params.length > 1 && params[1] != null
					&& params[1] instanceof String) {
				newName = (String) params[1];
			}
			// Kept in a field because onPostExecute, which runs after this method, needs the path
			// to delete the source.
			cameraPath = (String) params[0];
			return compressImage((String) params[0]);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object obj) {
		super.onPostExecute(obj);
		Message msg = new Message();
		// A null result covers every failure path in compressImage.
		if (obj != null) {
			if (isNeedDelete) {
				// The deletion runs on its own thread so the file operation stays off the UI
				// thread that runs onPostExecute.
				new Thread(new Runnable() {
					@Override
					public void run() {
						deleteCamera(cameraPath);
					}
				}).start();
			}
			msg.what = COMPRESS_SUC;
			msg.obj = (String) obj;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(COMPRESS_FAIL);
		}
	}

	public String compressImage(String filePath) {
		long time = System.currentTimeMillis();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode only reads the image dimensions into options and builds no bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int oldHeight = options.outHeight;
		int oldWidth = options.outWidth;
		int maxLongSide = 1280;
		int maxShortSide = 720;
		// 目标尺寸，未超出限制时保持原尺寸
		int defaultHeight = oldHeight;
		int defaultWidth = oldWidth;

		// Portrait images are bounded to 1280 high by 720 wide, and all others, squares included,
		// to 720 high by 1280 wide. Example: 3000 wide by 4000 high gives a ratio of 0.75, above
		// 0.5625, so the width becomes 720 and the height 720/3000*4000 = 960.
		if (oldHeight > oldWidth) {
			float ratioDevice = (float) oldWidth / (float) oldHeight;
			float defaultRatioDevice = 9.0f / 16.0f;

			if (oldHeight > maxLongSide || oldWidth > maxShortSide) {
				// An image narrower than 9:16 is limited by its height: 1000 by 4000 gives a
				// height of 1280 and a width of 1280/4000*1000 = 320.
				if (ratioDevice < defaultRatioDevice) {
					defaultWidth = (int) (maxLongSide * 1.0f
							/ oldHeight * oldWidth);
					defaultHeight = maxLongSide;
				} else if (ratioDevice > defaultRatioDevice) {
					defaultHeight = (int) (maxShortSide * 1.0f
							/ oldWidth * oldHeight);
					defaultWidth = maxShortSide;
				} else {
					defaultHeight = maxLongSide;
					defaultWidth = maxShortSide;
				}
			}
		} else {
			float ratioDevice = (float) oldWidth / (float) oldHeight;
			float defaultRatioDevice = 16.0f / 9.0f;

			if (oldHeight > maxShortSide || oldWidth > maxLongSide) {
				// Example: 4000 wide by 3000 high gives a ratio of 1.33, below 1.78, so the height
				// becomes 720 and the width 720/3000*4000 = 960.
				if (ratioDevice < defaultRatioDevice) {
					defaultWidth = (int) (maxShortSide * 1.0f
							/ oldHeight * oldWidth);
					defaultHeight = maxShortSide;
				} else if (ratioDevice > defaultRatioDevice) {
					defaultHeight = (int) (maxLongSide * 1.0f
							/ oldWidth * oldHeight);
					defaultWidth = maxLongSide;
				} else {
					defaultHeight = maxShortSide;
					defaultWidth = maxLongSide;
				}
			}
		}
		// The target size only guides the sample size; the decoded bitmap is reduced by that
		// factor and is not scaled exactly to the target.
		int compressRatio = ImageUtils.calculateInSampleSize(options,
				defaultWidth, defaultHeight);
		options.inSampleSize = compressRatio;
		options.inJustDecodeBounds = false;
		options.inDither = false;
		// RGB_565 stores two bytes per pixel and drops alpha, halving memory compared with
		// ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];
		Bitmap bitmap = null;
		Bitmap scaledBitmap = null;
		try {
			// An out-of-memory decode ends with null. If decoding returns null instead,
			// scaledBitmap.getWidth below throws, and the generic catch also returns null.
			scaledBitmap = BitmapFactory.decodeFile(filePath, options);
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			CAMLog.v(TAG, "out of memory0");
			return null;
		}
		try {
			ExifInterface exif = new ExifInterface(filePath);
			// A missing orientation tag reads as 0 and leaves the matrix as identity, so the
			// bitmap is copied unrotated. The values 6, 3 and 8 are the EXIF orientations that
			// need rotations of 90, 180 and 270 degrees.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			CAMLog.d("EXIF", "Exif: " + orientation);
			Matrix matrix = new Matrix();
			if (orientation == 6) {
				matrix.postRotate(90);
				CAMLog.d("EXIF", "Exif: " + orientation);
			} else if (orientation == 3) {
				matrix.postRotate(180);
				CAMLog.d("EXIF", "Exif: " + orientation);
			} else if (orientation == 8) {
				matrix.postRotate(270);
				CAMLog.d("EXIF", "Exif: " + orientation);
			}
			bitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
					scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
					true);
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
		CAMLog.v("respone compresstime", "质量压缩存储前"
				+ (System.currentTimeMillis() - time));
		String dirPath = null;
		// Each function code picks a waiting-upload directory; codes 15 and 17 share the mission
		// directory.
		switch (function) {
		case 0:
			dirPath = FileUtils.getWaitUpImagePathDir(FileUtils.waitCheckImageDir);
			break;
		case 3:
			dirPath = FileUtils.getWaitUpImagePathDir(FileUtils.waitLeaveImageDir);
			break;
		case 4:
			dirPath = FileUtils.getWaitUpImagePathDir(FileUtils.waitChatImageDir);
			break;
		case 5:
			dirPath = FileUtils.getAvatarImagePathDir();
			break;
		case 8:
			dirPath = FileUtils.getWaitUpImagePathDir(FileUtils.waitApplyImageDir);
			break;
		case 9:
			dirPath = FileUtils.getWaitUpImagePathDir(FileUtils.waitVisitImageDir);
			break;
		case 15:
			dirPath = FileUtils.getWaitUpImagePathDir(FileUtils.waitMissionImageDir);
			break;
		case 17:
			dirPath = FileUtils.getWaitUpImagePathDir(FileUtils.waitMissionImageDir);
			break;
		case 20:
			dirPath = FileUtils.getWaitUpImagePathDir(FileUtils.waitMeetPicPathDir);
			break;
		case 22:
			dirPath = FileUtils.getWaitUpImagePathDir(FileUtils.waitGHWorklogPicPathDir);
			break;
		case 23:
			dirPath = FileUtils.getWaitUpImagePathDir(FileUtils.meetingroomPicPathDir);
			break;
		case 24:
			dirPath = FileUtils.getWaitUpImagePathDir(FileUtils.waitPatcheckPicPathDir);
			break;
		case 27:
			dirPath = FileUtils.getWaitUpImagePathDir(FileUtils.waitOcrPicPathDir);
			break;
		case 28:
			dirPath = FileUtils.getWaitUpImagePathDir(FileUtils.customerinfoPicPathDir);
			break;
		case 31:
			dirPath = FileUtils.getWaitUpImagePathDir(FileUtils.waitRuleChangePathDir);
			break;
		default:
			dirPath = FileUtils.getFullImageDownPathDir();
			break;
		}

		String filename = "";
		// Codes 0 and 3 keep the source's base name with _comp.cam appended, so IMG_1.jpg becomes
		// IMG_1_comp.cam. Other codes use newName or a random name, with .cam appended.
		if (function != 3 && function != 0) {
			filename = dirPath + File.separator + getCompFileName(newName) + ".cam";
		} else {
			String picName = FileUtils.getPicName(filePath);
			filename = dirPath + File.separator
					+ picName.substring(0, picName.lastIndexOf(".")) + "_comp.cam";
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filename);
			// The rotated bitmap is written as JPEG at quality 80, even though the file name ends
			// in .cam.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} catch (FileNotFoundException e) {
			CAMLog.v(TAG, "FileNotFoundException");
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				CAMLog.v(TAG, "IO exception2");
				e.printStackTrace();
			}
		}
		CAMLog.v("respone compresstime", "finish" + (System.currentTimeMillis() - time));
		// Both bitmaps are released only after the file is written. The isRecycled check in
		// recycleBitmap lets both references point to the same object without recycling it twice.
		recycleBitmap(scaledBitmap);
		recycleBitmap(bitmap);
		return filename;
	}

	private void recycleBitmap(Bitmap bitmapToRecycle) {
		if (bitmapToRecycle != null && !bitmapToRecycle.isRecycled()) {
			bitmapToRecycle.recycle();
		}
		// A garbage collection is requested on every call, so each compression requests two.
		System.gc();
	}

	private void deleteCamera(String path) {
		boolean isremove = FileUtils.removeCamImage(path);
		CAMLog.v(TAG, isremove ? "删除原始图片成功" : "删除原始图片失败");
	}

	/**
	 * 获得已压缩文件的名字
	 */
	private String getCompFileName(String newName) {
		// A name supplied by the caller wins; otherwise the MD5 of a random UUID gives a name that
		// is unlikely to collide with earlier files.
		if (!StringUtil.isEmpty(newName)) {
			return newName;
		}
		UUID uuid = UUID.randomUUID();
		String filename = MD5.encode(uuid.toString());
		return filename;
	}

}
