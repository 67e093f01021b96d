/*
 * Static helpers for the camera and crop flow: they resolve an image directory on external
 * storage, read and write files as byte arrays, and decode or save bitmaps. Decoding happens in
 * two passes. A bounds-only pass reads the dimensions, and the full decode then uses an
 * inSampleSize chosen so the result fits a pixel or width budget. computeSampleSize and its
 * private helper supply that factor to tryGetBitmap, while decodeFile uses its own power-of-two
 * loop. The only shared state is the public directory string.
 */
package com.cyvonia.cam.android.customform.plugin.camera.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.cyvonia.cam.android.customform.util.CustfFileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 *
 */
public class CropFileUtils {
	
	/**
	 * Relative directory with a trailing separator; getCacheImagePathDir appends it to the
	 * external storage root. It is public and not final, so a change affects every later call.
	 */
	public static String cachePathImageDir = CustfFileUtils.getImageDownPathDir() + File.separator;

	/**
	 * Pixel-count budgets (width times height, not side lengths) meant for the maxHeight argument
	 * of tryGetBitmap; PIX_IMG_MAX is 1,000,000 pixels.
	 */
	public final static int PIX_IMG_SMALL = 200 * 200;
	public final static int PIX_IMG_MED = 400 * 400;
	public final static int PIX_IMG_BIG = 800 * 800;
	public final static int PIX_IMG_MAX = 1000 * 1000;
	public final static int PIX_IMG_XMAX = 2000 * 2000;

	/** 获取图片存放的地址 */
	public static String getCacheImagePathDir() {
		// Stays null when storage is not mounted or any step throws.
		String ret = null;
		try {
			if (!isCanUseSD()) {
				return null;
			}
			File path = Environment.getExternalStorageDirectory();
			File file = new File(path.getAbsolutePath() + cachePathImageDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			ret = file.getPath();
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * 检测储存卡是否可以使用
	 * 
	 * @return
	 */
	public static boolean isCanUseSD() {
		try {
			return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean removeCamImage(String path) {
		File file = new File(path);
		try {
			// True only when an existing regular file is deleted; directories, missing paths and
			// exceptions give false.
			if (file.isFile() && file.exists()) {
				if (file.delete()) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static String getPicName(String path) {
		String picName = "";
		if (TextUtils.isEmpty(path)) {
			return picName;
		}
		// Takes what follows the last slash, so "a/b/c.jpg" gives "c.jpg"; with no slash,
		// lastIndexOf gives -1 and the whole string is returned.
		picName = path.substring(path.lastIndexOf("/") + 1);
		return picName;
	}
	
	/**
	 * 将file转化为byte[]输出
	 * @param realPath
	 * @return
	 */
	public static byte[] getByteFromFile(String realPath) {
		File file = new File(realPath);
		// The buffer is sized from the file length cast to int and is returned even when opening
		// or reading fails.
		byte[] buffer = new byte[(int) file.length()];
		BufferedInputStream input = null;
		try {
			input = new BufferedInputStream(new FileInputStream(file));
			int len = buffer.length;
			input.read(buffer, 0, len);
			input.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}
	
	/***
	 * 得到指定的bitmap对象
	 * @param f 文件
	 * @param maxWidth 最大宽度
	 * @param maxHeight 最大像素数
	 * @return Bitmap
	 */
	public static Bitmap tryGetBitmap(String f, final int maxWidth, final int maxHeight) {
		if (f == null || f.length() == 0) {
			return null;
		}
		Bitmap d = null;
		try {
			FileInputStream fs = new FileInputStream(f);
			final FileDescriptor fd = fs.getFD();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The bounds pass fills only outWidth and outHeight, so no pixel memory is used before
			// the sample size is chosen.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd, null, options);
			options.inSampleSize = computeSampleSize(options, maxWidth, maxHeight);

			try {
				options.inJustDecodeBounds = false;
				// The real decode reopens the file by path; an OutOfMemoryError gives null, and
				// the first stream is closed either way.
				d = BitmapFactory.decodeFile(f, options);
			} catch (OutOfMemoryError e) {
				d = null;
			} finally {
				fs.close();
			}
			if (d == null) {
				return null;
			}
		} catch (Exception e) {
			d = null;
		}
		return d;
	}

	public static int computeSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
		// Rounds up: a factor of at most 8 goes to the next power of two, and larger ones go to
		// the next multiple of 8. So 3 becomes 4, 5 becomes 8, and 10 becomes (10+7)/8*8 = 16.
		int initialSize = computeInitialSampleSize(options, maxWidth, maxHeight);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
		double w = options.outWidth;
		double h = options.outHeight;

		// A value of -1 turns a limit off. Take a 4000x3000 image with maxWidth -1 and maxHeight
		// 1,000,000: lowerBound is ceil(sqrt(12,000,000/1,000,000)) = ceil(3.46) = 4, and
		// upperBound is 128. So 4 is returned and the image decodes at 1000x750.
		int lowerBound = (maxHeight == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxHeight));
		int upperBound = (maxWidth == -1) ? 128 : (int) Math.min(Math.floor(w / maxWidth), Math.floor(h / maxWidth));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// Both limits off gives 1; only the pixel limit gives the lower bound; otherwise the
		// width-derived bound is returned.
		if ((maxHeight == -1) && (maxWidth == -1)) {
			return 1;
		} else if (maxWidth == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * 将bitmap转化为图片输出
	 * @param filePath
	 * @param fileName
	 * @param bitmap
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static String saveBitmap(String filePath, String fileName, Bitmap bitmap) throws FileNotFoundException, IOException {
		// An existing file of that name is removed first. PNG is lossless, so the quality value 90
		// does not reduce quality. Exceptions reach the caller.
		File file = new File(filePath, fileName);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
		out.flush();
		out.close();
		return file.getPath();
	}

	/**
	 * 把二进制数据流写到文件
	 * 
	 * @param path
	 * @param fileName
	 * @param data
	 */
	public static void wirteDataFileByPathName(String path, String fileName, byte[] data) {
		// Any old file is deleted before writing; errors are only printed.
		File file = new File(path, fileName);
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data, 0, data.length);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Bitmap Bytes2Bimap(byte[] b) throws Error, Exception {
		// An empty array gives null, and a null array throws NullPointerException.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/** 二进制转文件 */
	public static void wirteData4File(File file, byte[] data) {
		try {
			// Has no delete step, because FileOutputStream truncates an existing file.
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data, 0, data.length);
			fos.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将file转化为Bitmap输出
	 * @param file
	 * @param scale
	 * @return
	 */
	public static Bitmap decodeFile(File file, float scale) {
		try {
			// Decode image size
			float density = scale;
			int WIDTH_PIXELS = (int) (70 * density);
			int HEIGTH_PIXELS = 70;
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream boundsIn = new FileInputStream(file);
			try {
				BitmapFactory.decodeStream(boundsIn, null, o);
			} finally {
				boundsIn.close();
			}

			// Find the correct scale value. It should be the power of 2.
			int scaleValue = 1;
			// Doubles the factor while one more halving keeps both sides at or above the target.
			// With scale 2 the target is 140x70; for a 1000x800 image the factor goes 1 to 2
			// (500x400), then 2 to 4 (250x200). At 4, 1000/4/2 = 125 < 140, so the loop stops and
			// the bitmap is 250x200.
			while (true) {
				if (o.outWidth / scaleValue / 2 < WIDTH_PIXELS || o.outHeight / scaleValue / 2 < HEIGTH_PIXELS) {
					break;
				}
				scaleValue *= 2;
			}
			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scaleValue;
			FileInputStream decodeIn = new FileInputStream(file);
			try {
				return BitmapFactory.decodeStream(decodeIn, null, o2);
			} finally {
				decodeIn.close();
			}
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		} catch (OutOfMemoryError e2) {

		}
		// Missing files, IO errors and OutOfMemoryError all end here with null.
		return null;
	}
	
}
