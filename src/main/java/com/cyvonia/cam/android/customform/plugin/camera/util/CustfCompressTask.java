/*
 * Shrinks a photo in the background so it fits within 640×960 (portrait) or 960×640 (landscape),
 * applies its EXIF rotation, and saves it as a JPEG. The work is started through AsyncTask with
 * the source path as the first parameter. When it finishes, the outcome is posted to the supplied
 * Handler. A successful message carries the new file path. Both success and failure messages carry
 * the original path and item id, and the original is optionally deleted afterwards.
 */
package com.cyvonia.cam.android.customform.plugin.camera.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.customform.util.CustfImageUtils;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustfCompressTask extends AsyncTask<Object, Void, Object> {

	public static final int COMPRESS_SUC = 0;
	public static final int COMPRESS_FAIL = 1;
	public static final String TAG = "respone_CompressTask";
	private Handler handler;

	/**
	 * Set in doInBackground and read in onPostExecute, so both the result message and the deletion
	 * refer to the same source file.
	 */
	private String originalImgPath;
	private boolean isNeedDelete;
	private String itemId;

	public CustfCompressTask(Handler handler, boolean isNeedDelete, String itemId) {
		this.handler = handler;
		this.isNeedDelete = isNeedDelete;
		this.itemId = itemId;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Any first parameter that is not a String yields null, which onPostExecute reports as
		// COMPRESS_FAIL.
		if (params[0] instanceof String) {
			originalImgPath = (String) params[0];
			return compressImage((String) params[0]);
		}
		return null;
	}

	@Override
	protected void onPostExecute(final Object object) {
		super.onPostExecute(object);
		Message message = new Message();
		if (object != null) {
			// The original file is deleted only after a successful compression, and on its own
			// thread so the main thread is not blocked by file I/O.
			if (isNeedDelete) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						deleteCamera(originalImgPath);
					}
				}).start();
			}
			message.what = COMPRESS_SUC;
			// On success, obj holds the compressed file path, while the bundle's "url" still
			// points at the original.
			message.obj = (String) object;
			Bundle bundle = new Bundle();
			bundle.putString("url", originalImgPath);
			bundle.putString("itemid", itemId);
			message.setData(bundle);
			handler.sendMessage(message);
		} else {
			message.what = COMPRESS_FAIL;
			Bundle bundle = new Bundle();
			bundle.putString("url", originalImgPath);
			bundle.putString("itemid", itemId);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	public String compressImage(String mFilePath) {
		BitmapFactory.Options mOption;
		long startTime = System.currentTimeMillis();

		// 压缩后图片保存的路径
		String output_filepath = "";

		// 根据原图片路径读取图片信息
		mOption = new BitmapFactory.Options();
		// This first pass reads only the image dimensions into mOption without allocating pixels.
		mOption.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mFilePath, mOption);
		int mImgHeight = mOption.outHeight;
		int mImgWidth = mOption.outWidth;
		int mReqHeight;
		int mReqWidth;
		float mRatio;
		// 求取图片长宽比与压缩后图片长宽比，然后对图片进行缩放处理（大缩放，小不处理）
		if (mImgHeight > mImgWidth) {
			mRatio = (float) mImgWidth / mImgHeight;

			if (mImgHeight > 960.0F || mImgWidth > 640.0F) {

				if (mRatio < 0.6666667F) {
					mReqHeight = 960;
					mReqWidth = (int) (960.0F / mImgHeight * mImgWidth);
				} else if (mRatio > 0.6666667F) {
					mReqWidth = 640;
					mReqHeight = (int) (640.0F / mImgWidth * mImgHeight);
				} else {
					mReqHeight = 960;
					mReqWidth = 640;
				}
			} else {
				mReqHeight = mImgHeight;
				mReqWidth = mImgWidth;
			}
		} else {
			mRatio = (float) mImgWidth / mImgHeight;

			if (mImgHeight > 640.0F || mImgWidth > 960.0F) {

				if (mRatio < 1.5F) {
					mReqHeight = 640;
					mReqWidth = (int) (640.0F / mImgHeight * mImgWidth);
				} else if (mRatio > 1.5F) {
					mReqWidth = 960;
					mReqHeight = (int) (960.0F / mImgWidth * mImgHeight);
				} else {
					mReqHeight = 640;
					mReqWidth = 960;
				}
			} else {
				mReqHeight = mImgHeight;
				mReqWidth = mImgWidth;
			}
		}

		// The helper picks a subsampling factor for the target size, which cuts decode memory
		// before the exact scaling below.
		mOption.inSampleSize = CustfImageUtils.calculateInSampleSize(mOption, mReqWidth, mReqHeight);;
		mOption.inJustDecodeBounds = false;
		mOption.inDither = false;
		// RGB_565 uses two bytes per pixel instead of four, halving the memory of the decoded
		// source.
		mOption.inPreferredConfig = Bitmap.Config.RGB_565;
		mOption.inPurgeable = true;
		mOption.inInputShareable = true;
		mOption.inTempStorage = new byte[16 * 1024];

		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(mFilePath, mOption);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			CAMLog.v(TAG, "out of memory0");
			return null;
		}

		Bitmap output = null;

		try {
			output = Bitmap.createBitmap(mReqWidth, mReqHeight, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			e.printStackTrace();
			CAMLog.v(TAG, "out of memory1");
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			CAMLog.v(TAG, "out of memory1");
			return null;
		}
		// After the real decode, outWidth and outHeight hold the subsampled size, not the file's
		// size.
		int outWidth = mOption.outWidth;
		int outHeight = mOption.outHeight;

		// These scales map the decoded bitmap exactly onto the target. For example, a 1500×2000
		// decode drawn into 640×853 gives scales of about 0.427 each.
		float scalex = (float) mReqWidth / outWidth;
		float scaley = (float) mReqHeight / outHeight;
		float px = mReqWidth * 0.5f;
		float py = mReqHeight * 0.5f;
		Matrix matrix = new Matrix();
		matrix.setScale(scalex, scaley, px, py);
		Canvas canvas = new Canvas(output);
		canvas.setMatrix(matrix);
		try {
			// The bitmap is centred on the pivot (px, py), so scaling about that point fills the
			// output.
			canvas.drawBitmap(bitmap, px - bitmap.getWidth() / 2, py - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
		} catch (Exception e) {
			return null;
		}
		ExifInterface exif;
		try {
			exif = new ExifInterface(mFilePath);
		    // Orientations 6, 3 and 8 map to rotations of 90, 180 and 270 degrees. Any other value
		    // leaves the matrix as the identity.
		    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		    CAMLog.d("EXIF", "Exif: " + orientation);
		    Matrix matrix2 = new Matrix();
		    if (orientation == 6) {
		        matrix2.postRotate(90);
		        CAMLog.d("EXIF", "Exif: " + orientation);
		    } else if (orientation == 3) {
		        matrix2.postRotate(180);
		        CAMLog.d("EXIF", "Exif: " + orientation);
		    } else if (orientation == 8) {
		        matrix2.postRotate(270);
		        CAMLog.d("EXIF", "Exif: " + orientation);
		    }
		    // For 90 or 270 degree rotations, the new bitmap has its width and height swapped.
		    output = Bitmap.createBitmap(output, 0, 0, output.getWidth(), output.getHeight(), 
		    		matrix2, true); // rotating bitmap    
		} catch (IOException e) {
			e.printStackTrace();
			CAMLog.v(TAG, "IO exception");
			return null;
		} catch (OutOfMemoryError e) {
			CAMLog.v(TAG, "out of memory2");
			return null;
		}
		
		CAMLog.v("respone compresstime", "质量压缩存储前" + (System.currentTimeMillis() - startTime));
		// 将处理后的bitmap保存到本地生成压缩文件
		String pathToSave = CustfFileUtils.getImageDownPathDir();
		// The file name is the source name without its last extension, plus "_comp_", the current
		// time in milliseconds, and ".cam". For example, "IMG_1.jpg" becomes
		// "IMG_1_comp_<millis>.cam".
		String name = CustfFileUtils.getPicName(mFilePath);
		String tmpStr;
		if (name.contains(".")) {
			tmpStr = name.substring(0, name.lastIndexOf("."));
		} else {
			tmpStr = name;
		}
		name = tmpStr;
		String savePath = pathToSave + "" + File.separator + "" + name + "_comp_" + System.currentTimeMillis() + ".cam";
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(savePath);
			// The data is JPEG at quality 80 regardless of the .cam extension.
			if (!output.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)) {
				CAMLog.v(TAG, "compress write failed");
				return null;
			}
			output_filepath = savePath;
		} catch (FileNotFoundException e) {
			CAMLog.v(TAG, "FileNotFoundException");
			e.printStackTrace();
			return null;
		} finally {
			try {
				// If opening the stream failed, outputStream is still null here; the resulting
				// exception is caught and logged below.
				outputStream.close();
			} catch (Exception e) {
				CAMLog.v(TAG, "CompressTask exception2" + e);
			}
		}
		CAMLog.v("respone compresstime", "finish" + (System.currentTimeMillis() - startTime));
		return output_filepath;
	}
	
	/**
	 * Logs whether removing the original image succeeded or failed.
	 */
	private void deleteCamera(String url) {
		CAMLog.v(TAG, CustfFileUtils.removeCamImage(url)?"删除原始图片成功":"删除原始图片失败");
	}

}
