package com.cyvonia.cam.android.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 加载本地图片到 ImageView：后台线程解码（按视图大小采样），内存缓存，
 * 视图被复用时只显示最后一次请求的图片。
 */
public class ImageLoader {

	private static ImageLoader mInstance;

	private final LruCache<String, Bitmap> mLruCache;
	private final ExecutorService mThreadPool;
	private final Handler mUIHandler;
	// 每个视图最后请求的图片路径（只在主线程读写）
	private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

	private ImageLoader() {
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		mThreadPool = Executors.newFixedThreadPool(3);
		mUIHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized ImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new ImageLoader();
		}
		return mInstance;
	}

	public void loadImage(final String path, final ImageView imageView) {
		if (path == null || imageView == null) {
			return;
		}
		mRequests.put(imageView, path);
		Bitmap cached = mLruCache.get(path);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		final int reqWidth = imageView.getWidth() > 0 ? imageView.getWidth()
				: imageView.getLayoutParams() != null && imageView.getLayoutParams().width > 0
						? imageView.getLayoutParams().width
						: imageView.getResources().getDisplayMetrics().widthPixels;
		final int reqHeight = imageView.getHeight() > 0 ? imageView.getHeight()
				: imageView.getLayoutParams() != null && imageView.getLayoutParams().height > 0
						? imageView.getLayoutParams().height
						: imageView.getResources().getDisplayMetrics().heightPixels;
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, reqWidth, reqHeight);
				if (bitmap == null) {
					return;
				}
				mLruCache.put(path, bitmap);
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						// 视图已用于其他图片时不再显示
						if (path.equals(mRequests.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth
				&& options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
