package com.cyvonia.cam.android.phone.uploadphoto.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvonia.cam.android.customform.plugin.camera.pic.CropFileUtils;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

/**
 * 图片读取工具
 */
public class ImageUtils {

	/** 图片在本地的".cam"文件名 */
	public static String getCamSuffixPicName(PicInfo picInfo) {
		return picInfo == null ? "" : PhotoTransfer.getCamSuffixPicName(picInfo.getPicName());
	}

	/**
	 * 读取图片并按像素数缩小
	 * @param maxWidth -1表示不限宽度
	 * @param maxNumOfPixels 最大像素数，-1表示不限
	 */
	public static Bitmap tryGetBitmap(String path, int maxWidth, int maxNumOfPixels) {
		return CropFileUtils.tryGetBitmap(path, maxWidth, maxNumOfPixels);
	}

	/** 读取大图，按屏幕大小（reqWidth×reqHeight）取样 */
	public static Bitmap tryGetBigBitmap(String path, int reqWidth, int reqHeight) {
		if (path == null || path.length() == 0) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** 使图片宽高都不小于要求的最大2的幂取样值 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
