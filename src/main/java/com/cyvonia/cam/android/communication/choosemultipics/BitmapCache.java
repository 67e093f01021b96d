/*
 * Loads thumbnails into ImageViews and caches the decoded bitmaps as soft references keyed by
 * path. displayBmp sets the placeholder, serves a cache hit at once, or starts a thread that
 * decodes the thumbnail file, falls back to a downsampled decode of the source, caches the result
 * and posts it to the callback through h. lock, unlock and restore gate these threads. After lock,
 * new threads wait for unlock, and until restore only positions inside the setLoadLimit range are
 * decoded.
 */
package com.cyvonia.cam.android.communication.choosemultipics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cyvonia.cam.android.phone.util.CAMLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;


public class BitmapCache extends Activity {
	/**
	 * Created with the instance, so callback posts run on the looper of the thread that
	 * constructed the cache.
	 */
	public Handler h = new Handler();
	static public interface ImageCallback {
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params);
	}

	public final String TAG = "respone";
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private static Bitmap emptyBitmap;
	private Object lock = new Object();
	private volatile boolean mAllowLoad = true;
	private boolean firstLoad = true;
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;

	public BitmapCache() {
	}

	public void setDefaultBitmap(Bitmap emptyBitmap) {
		this.emptyBitmap = emptyBitmap;
	}

	/**
	 * A range whose start is above its stop is ignored. Both bounds are inclusive when displayBmp
	 * checks a position.
	 */
	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		if (startLoadLimit > stopLoadLimit) {
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	public void restore() {
		mAllowLoad = true;
		firstLoad = true;
	}

	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}

	public void unlock() {
		synchronized (lock) {
			mAllowLoad = true;
			lock.notifyAll();
		}
	}

	public void put(String path, Bitmap bmp) {
		if (!TextUtils.isEmpty(path) && bmp != null) {
			synchronized (imageCache) {
				imageCache.put(path, new SoftReference<Bitmap>(bmp));
			}
		}
	}

	public void displayBmp(final ImageView imageView, final String thumbPath,
			final String sourcePath, final ImageCallback callback,
			final int position) {
		if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
			CAMLog.e(TAG, "no paths pass in");
			return;
		}
		final boolean isThumbPath;
		final String path;
		if (!TextUtils.isEmpty(thumbPath)) {
			isThumbPath = true;
			path = thumbPath;
		} else if (!TextUtils.isEmpty(sourcePath)) {
			isThumbPath = false;
			path = sourcePath;
		} else {
			return;
		}
		imageView.setImageBitmap(emptyBitmap);
		final SoftReference<Bitmap> softReference;
		synchronized (imageCache) {
			softReference = imageCache.get(path);
		}
		if (softReference != null) {
			CAMLog.d(TAG, "cache" + path);
			final Bitmap bmp = softReference.get();
			if (bmp != null) {
				if (callback != null) {
					callback.imageLoad(imageView, bmp, sourcePath);
				}
				imageView.setImageBitmap(bmp);
				CAMLog.d(TAG, "hit cache");
				return;
			}
		}

		// On a miss only the callback receives the decoded bitmap; without a callback the view
		// keeps the placeholder.
		new Thread() {
			Bitmap thumb;

			public void run() {
				// If loading is locked, the thread waits once for unlock's notifyAll, then
				// re-reads mAllowLoad before decoding.
				synchronized (lock) {
					if (!mAllowLoad) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (mAllowLoad) {
					// Example: with limits 10..20 after lock, position 25 is skipped and position
					// 15 is decoded. While firstLoad is true, every position passes.
					if (!(firstLoad || (position <= mStopLoadLimit && position >= mStartLoadLimit))) {
						return;
					}
					try {
						if (isThumbPath) {
							CAMLog.v(TAG, "is thumb" + thumbPath);
							thumb = BitmapFactory.decodeFile(thumbPath);
							if (null == thumb) {
								CAMLog.v(TAG, "thumb == null" + sourcePath);
								thumb = revitionImageSize(sourcePath);
							}
						} else {
							CAMLog.v(TAG, "isnt thumb" + sourcePath);
							thumb = revitionImageSize(sourcePath);
						}
						
					} catch (Throwable e) {
					}
					// Decode failures are swallowed, so thumb may be null. put then stores
					// nothing, and the callback still receives null.
					CAMLog.e(TAG, "-------thumb------" + thumb);
					put(path, thumb);
					if (callback != null) {
						h.post(new Runnable() {
							@Override
							public void run() {
								callback.imageLoad(imageView, thumb, sourcePath);
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * Reads the bounds first, then picks the smallest power of two that brings both sides to 256
	 * or less. A 1000x600 image stops at shift 2 (250x150), so inSampleSize is 4. The stream is
	 * reopened because the bounds pass consumed it.
	 */
	public Bitmap revitionImageSize(String imagePath) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				new File(imagePath)));
		int sampleNum = 0;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();

		while (((options.outWidth >> sampleNum) > 256)
				|| ((options.outHeight >> sampleNum) > 256)) {
			sampleNum++;
		}

		in = new BufferedInputStream(
				new FileInputStream(new File(imagePath)));

		options.inSampleSize = (int) Math.pow(2.0d, sampleNum);
		options.inJustDecodeBounds = false;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}

		return bitmap;
	}
	
}
