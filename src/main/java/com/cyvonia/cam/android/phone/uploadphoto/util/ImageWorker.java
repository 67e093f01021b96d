/*
 * Loads bitmaps into ImageView and CircleTextImageView widgets: it checks the in-memory ImageCache
 * first, and on a miss it starts a background task that tries local files and then a PhotoTransfer
 * download. Each pending load is tied to its view through a placeholder drawable that holds a weak
 * reference to the task, and cancelPotentialWork reads that link to skip a duplicate request or
 * cancel a stale one. The shared flags mAllowLoad and firstLoad, the load window and the lock
 * monitor let a scrolling list pause loading with lock(), resume it with unlock() and limit work
 * to positions near the visible range. generateCacheKey, getThumbWaitPath and generateCamPath turn
 * a picture name and a function type into file paths, and those paths also serve as cache keys.
 */
package com.cyvonia.cam.android.phone.uploadphoto.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.BitmapUtils;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.uploadphoto.listener.LoadBitmapListenser;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 图片加载器，逻辑是：如果图片已下载则直接加载，若未下载则开启一个AsyncTask去下载该图片。
 * 
 * @Description 图片加载类
 */
public class ImageWorker {

	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile ImageWorker instance;
	/**
	 * Comes from the first getInstance call and is kept for the singleton's lifetime; it supplies
	 * resources and is passed into every PhotoTransfer.
	 */
	private Context mContext;
	/**
	 * Null until setLoadingImage is called; each placeholder AsyncDrawable/AsyncRoundDrawable is
	 * built from it.
	 */
	private Bitmap mLoadingBitmap;  // 过渡图像   如果图片未缓存完，则先显示该图片。
	/**
	 * Read by setImageBitmap when a background result is shown; cache hits in loadImage bypass it
	 * and are set directly.
	 */
	private boolean mFadeInBitmap = true;

	private ImageCache mImageCache;

	/**
	 * Volatile because worker threads read it in doInBackground while the UI side changes it
	 * through lock(), unlock() and restore().
	 */
	private volatile boolean mAllowLoad = true;
	/**
	 * While true, the position window is ignored and every task loads; lock() clears it and
	 * restore() sets it again, but unlock() leaves it alone, so after lock()/unlock() the window
	 * applies.
	 */
	private boolean firstLoad = true;
	/**
	 * Tasks load only when position lies in [mStartLoadLimit - 2, mStopLoadLimit + 2]; e.g. limits
	 * 10 and 15 let positions 8 to 17 through and return null for 18.
	 */
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;
	/**
	 * Monitor on which paused tasks wait; unlock() wakes them with notifyAll.
	 */
	private Object lock = new Object();
	private static final int FADE_IN_TIME = 150;
	/**
	 * Source of URL strings for loadImage(int, ImageView, listener); it must be set through
	 * setAdapter before that call.
	 */
	protected ImageWorkerAdapter mImageWorkerAdapter;/******************在ListView要
													 ******************显示的图片数据源只能是
													 ******************url数组*********/
	private LoadBitmapListenser loadListener;
	/**
	 * When true, decoded images are cut down to 116x116 thumbnails and the wait-upload thumbnail
	 * path is tried.
	 */
	private boolean isThumb;

	/**
	 * Public, so separate instances can exist beside the getInstance singleton; all of them share
	 * the ImageCache singleton.
	 */
	public ImageWorker(Context pContext) {
		mContext = pContext;
		mImageCache = ImageCache.getInstance();
	}

	/**
	 * The argument matters only on the very first call; later calls return the existing instance
	 * and ignore pContext.
	 */
	public static ImageWorker getInstance(Context pContext) {
		if (instance == null) {
			synchronized ( ImageWorker.class ) {
				if (instance == null) {
					instance = new ImageWorker(pContext);
				}
			}
		}
		return instance;
	}

	/**
	 * Keys are the same strings loadImage looks up: a URL or a path built by generateCacheKey.
	 */
	public void putBitmap(String url, Bitmap bitmap) {
		mImageCache.putBitmap(url, bitmap);
	}

	/**
	 * Memory lookup only; a miss returns whatever ImageCache.loadBitmap gives and starts no task.
	 */
	public Bitmap getBitmap(String url) {
		return mImageCache.loadBitmap(url);
	}

	/**
	 * 设置是否进行图片缩放
	 * 
	 * @param flag
	 */
	public void setIsThumb(boolean flag) {
		// Shared by all tasks of this worker, including ones already queued, because
		// doInBackground reads the field when it runs.
		isThumb = flag;
	}

	/** 清空LruImageCache中的数据 */
	public void clearMemCache() {
		// Placeholders and tasks already bound to views are untouched; only cached bitmaps go.
		mImageCache.clearMemCache();
	}

	/**
	 * 仅仅用于显示ListView加载的不能是table加载的
	 * 
	 * @param startLimit
	 * @param stopLimit
	 */
	public void setLoadLimit(int startLimit, int stopLimit) {
		// An inverted range is ignored and the previous window stays in force.
		if (startLimit > stopLimit) {
			return;
		}
		mStartLoadLimit = startLimit;
		mStopLoadLimit = stopLimit;
	}

	public void restore() {
		// Only unlock() calls notifyAll, so tasks already waiting on lock stay blocked until
		// unlock() is called even after restore().
		mAllowLoad = true;
		firstLoad = true;
	}

	public void lock() {
		// Tasks that reach doInBackground while this is false wait on lock; clearing firstLoad
		// makes the position window apply once loading resumes.
		mAllowLoad = false;
		firstLoad = false;
	}

	/** 停止滑动图片浏览时加速我们的图片加载 */
	public void unlock() {
		// The flag is set before notifyAll so that woken tasks see true when they re-check it
		// after waiting.
		mAllowLoad = true;
		synchronized ( lock ) {
			lock.notifyAll();
		}
	}

	/**
	 * 主进程通过调用该方法，进入图片加载的一系列操作
	 * 
	 * @param data
	 *            图片的缓存路径和支撑图片
	 * @param view
	 *            图片显示视图(全网下载方式)
	 * @param listenser
	 *            图片加载监听器
	 */
	public void loadImage(String data, ImageView view,
			LoadBitmapListenser listenser) {
		// 首先创建图片加载监听器
		loadListener = listenser;
		// loadListener is one shared field, so the most recent call's listener also receives
		// onLoadingCompleted from tasks started by earlier calls.
		if (loadListener != null) {
			loadListener.onLoadingStarted();
		}
		// 然后从本地缓存中查找，并显示图片
		Bitmap bitmap = mImageCache.loadBitmap(data);
		// A cache hit is shown at once with no fade and no task; the listener gets
		// onLoadingStarted but no onLoadingCompleted from this path.
		if (bitmap != null) { // 本地已缓存，直接显示
			view.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(data, view)) { // 本地未缓存
			final BitmapWorkerTask task = new BitmapWorkerTask(view);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(
					mContext.getResources(), mLoadingBitmap, task); // 使用过渡图片
			// The placeholder must be on the view before execute, because onPostExecute and
			// cancelPotentialWork find the view's current task through this drawable.
			view.setImageDrawable(asyncDrawable);
			task.execute(data); // 异步任务，下载图片
		}
	}

	/**
	 * Unlike the listener variant, this one passes pos into the task, so the load window can skip
	 * it; loadListener is left as it was.
	 */
	public void loadImage(String data, ImageView view, int pos) {
		// 首先从本地缓存去示查找，并显示图片
		Bitmap bitmap = mImageCache.loadBitmap(data);
		if (bitmap != null) { // 本地已缓存，直接显示
			view.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(data, view)) { // 本地未缓存
			final BitmapWorkerTask task = new BitmapWorkerTask(view, pos);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(
					mContext.getResources(), mLoadingBitmap, task); // 使用过渡图片
			view.setImageDrawable(asyncDrawable);
			task.execute(data); // 异步任务，下载图片
		}
	}

	/**
	 * Never starts a task; on a miss it shows mLoadingBitmap, which is null if setLoadingImage was
	 * never called.
	 */
	public void loadImageFromCache(String data, ImageView view) {
		// 首先从本地缓存去示查找，并显示图片
		Bitmap bitmap = mImageCache.loadBitmap(data);
		if (bitmap != null)
			view.setImageBitmap(bitmap);
		else
			view.setImageBitmap(mLoadingBitmap);

	}

	/**
	 * 多图加载方法(用于系统地图显示)
	 * 
	 * @param data
	 * @param view
	 * @param addrTextView
	 * @param pos
	 * @param isStaticMap
	 */
	public void loadImage(String data, ImageView view, TextView addrTextView,
			int pos, boolean isStaticMap) {
		// 首先从本地缓存去示查找，并显示图片
		Bitmap bitmap = mImageCache.loadBitmap(data);
		// The static-map task does not decode a file; doInBackground hands the URL, this view and
		// addrTextView to PhotoTransfer.downloadStaticMap and returns null.
		if (bitmap != null) {
			// 本地已缓存，直接显示
			CAMLog.v("respone", "Bitmap found in memory cache" + pos + " "
					+ data);
			view.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(data, view)) { // 本地未缓存
			final BitmapWorkerTask task = new BitmapWorkerTask(view,
					addrTextView, isStaticMap, pos);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(
					mContext.getResources(), mLoadingBitmap, task); // 使用过渡图片
			view.setImageDrawable(asyncDrawable);
			task.execute(data); // 异步任务，下载图片
		}

	}

	/**
	 * The task's isUrlDownload flag routes the URL to PhotoTransfer.downloadImg4Url instead of a
	 * local decode.
	 */
	public void loadImage4Url(String data, ImageView view, int pos) {
		// 首先从本地缓存去示查找，并显示图片
		Bitmap bitmap = mImageCache.loadBitmap(data);
		if (bitmap != null) {
			// 本地已缓存，直接显示
			CAMLog.v("respone", "Bitmap found in memory cache" + pos + " "
					+ data);
			view.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(data, view)) { // 本地未缓存
			final BitmapWorkerTask task = new BitmapWorkerTask(view, true, pos);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(
					mContext.getResources(), mLoadingBitmap, task); // 使用过渡图片
			view.setImageDrawable(asyncDrawable);
			task.execute(data); // 异步任务，下载图片
		}
	}

	public void loadImage(int pos, PicInfo data, ImageView view,
			LoadBitmapListenser listenser, String pic_size,
			PhotoTransfer.DownloadPicCallBack mCallBack, int fucntion) {

		// 首先创建图片加载监听器
		loadListener = listenser;
		if (loadListener != null) {
			loadListener.onLoadingStarted();
		}

		// 从本地缓存取示查找，并显示图片
		Bitmap bitmap = null;

		// The cache key is the local file path; e.g. function 0, size "s", name "a.jpg" gives the
		// full-image download dir + separator + "s_a.jpg".
		String key = generateCacheKey(pic_size, data.getPicName(), fucntion);

		bitmap = mImageCache.loadBitmap(key);

		if (bitmap != null) { // 缓存中存在
			view.setImageBitmap(bitmap);
		}
		// 本地缓存中不存在
		else if (cancelPotentialWork(data, view)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(view, pic_size,
					mCallBack, pos, fucntion);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(
					mContext.getResources(), mLoadingBitmap, task); // 使用过渡图片
			view.setImageDrawable(asyncDrawable);
			task.execute(data); // 异步任务，下载图片
		}

	}

	/**
	 * 加载两个版本的圆角图片用
	 */
	public void loadImage(String data, CircleTextImageView view, int pos) {

		// 从本地本缓存中寻找图片。
		Bitmap bitmap = mImageCache.loadBitmap(data);
		// The AsyncRoundDrawable set below is not an AsyncDrawable, so cancelPotentialWork does
		// not find a round task through getDrawable; stale results are instead filtered in
		// RoundedBitmapWorkerTask.onPostExecute.
		if (bitmap != null) {
			// 本地缓存，则立即显示该图片
			view.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(data, view)) {
			// 本地未缓存，则开启一个AsyncTask，加载该图片
			final RoundedBitmapWorkerTask task = new RoundedBitmapWorkerTask(
					view, pos);
			final AsyncRoundDrawable asyncDrawable = new AsyncRoundDrawable(
					mContext.getResources(), mLoadingBitmap, task); // 使用过渡图片
			view.setImageDrawable(asyncDrawable);
			// Stores the drawable where the CircleTextImageView overload of getBitmapWorkerTask
			// reads it, which lets onPostExecute check that this task is still the view's current
			// one.
			view.setAsyncImageDrawable(asyncDrawable);
			task.execute(data); // 异步任务，下载图片
		}
	}

	public void loadImage(int pos, PicInfo data, CircleTextImageView view,
			LoadBitmapListenser listenser, String pic_size,
			PhotoTransfer.DownloadPicCallBack mCallBack, int fucntion) {

		// 首先创建图片加载监听器
		loadListener = listenser;
		// Same lookup as the ImageView PicInfo variant, but the background task skips the
		// wait-upload thumbnail path.
		if (loadListener != null) {
			loadListener.onLoadingStarted();
		}

		// 从本地缓存取示查找，并显示图片
		Bitmap bitmap = null;
		String key = generateCacheKey(pic_size, data.getPicName(), fucntion);

		bitmap = mImageCache.loadBitmap(key);


		if (bitmap != null) { // 缓存中存在
			view.setImageBitmap(bitmap);
		}
		// 本地缓存中不存在
		else if (cancelPotentialWork(data, view)) {
			final RoundedBitmapWorkerTask task = new RoundedBitmapWorkerTask(
					view, pic_size, mCallBack, pos, fucntion);
			final AsyncRoundDrawable asyncDrawable = new AsyncRoundDrawable(
					mContext.getResources(), mLoadingBitmap, task); // 使用过渡图片
			view.setImageDrawable(asyncDrawable);
			view.setAsyncImageDrawable(asyncDrawable);
			task.execute(data); // 异步任务，下载图片
		}

	}

	// 获取bitmap。
	public Bitmap loadImage(int pos, PicInfo data,
			LoadBitmapListenser listenser, String pic_size,
			PhotoTransfer.DownloadPicCallBack mCallBack, int fucntion) {
		// 首先创建图片加载监听器
		loadListener = listenser;
		// Returns a bitmap rather than filling a view; on a miss the eventual image reaches only
		// the cache, the download callback and the listener.
		if (loadListener != null) {
			loadListener.onLoadingStarted();
		}
		// 从缓存中中查找，存在则直接返回该图片。
		String key = generateCacheKey(pic_size, data.getPicName(), fucntion);
		Bitmap bitmap = mImageCache.loadBitmap(key);
		if (bitmap != null) {
			return bitmap;
		} else if (cancelPotentialWork(data, null)) {
			// 本地未缓存，则开启一个AsyncTask，加载该图片
			final RoundedBitmapWorkerTask task = new RoundedBitmapWorkerTask(
					null, pic_size, mCallBack, pos, fucntion);
			final AsyncRoundDrawable asyncDrawable = new AsyncRoundDrawable(
					mContext.getResources(), mLoadingBitmap, task); // 使用过渡图片
			// The task holds a null view reference, so its onPostExecute sets no view and only
			// notifies loadListener.
			task.execute(data); // 异步任务，下载图片
			// The returned bitmap is drawn from the placeholder drawable wrapping mLoadingBitmap,
			// not the picture being loaded.
			bitmap = BitmapUtils.drawableToBitamp(asyncDrawable);
			return bitmap;
		}
		return null;
	}

	public void loadImage(String data, ImageView view) {
		// Passing null also clears the shared loadListener field.
		loadImage(data, view, null);
	}

	/**
	 * 按下标从数据源中取出图片地址并加载
	 * 
	 * @param position
	 * @param view
	 */
	public void loadImage(int position, ImageView view,
			LoadBitmapListenser listenser) {
		// Fails fast with a message when setAdapter has not been called.
		if (mImageWorkerAdapter == null) {
			throw new NullPointerException(
					"Data not set, must call setAdapter() first.");
		}
		// Adapter items must be Strings; any other type fails this cast with ClassCastException.
		loadImage((String) mImageWorkerAdapter.getItem(position), view,
				listenser);
	}

	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	public void setLoadingImage(int resId) {
		// Decodes the resource immediately on the calling thread and replaces the placeholder for
		// later loads only.
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				resId);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * 用来取消已经执行的任务的方法
	 * 
	 * @param data
	 *            the data to load into the ImageView.
	 * @param imageView
	 *            the ImageView to be loaded
	 * @return true if data is not already being downloaded into ImageView
	 */
	public boolean cancelPotentialWork(Object data, ImageView imageView) {
		// Rules: no bound task gives true; a task whose data is still null (its doInBackground has
		// not yet passed the gate) gives true without cancelling; equal data gives false;
		// different data cancels the old task and gives true; mismatched types give false.
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final Object bitmapData = bitmapWorkerTask.data;
			// A task only queued or waiting on lock has no data yet, so it is left running and a
			// second task is started beside it.
			if (data == null || bitmapData == null) {
				return true;
			} else if (data instanceof PicInfo && bitmapData instanceof PicInfo) {
				PicInfo tempData = (PicInfo) bitmapData;
				// E.g. the view is loading "a.jpg" and "b.jpg" is requested: the old task is
				// cancelled with interrupt and the caller starts a new one.
				if (!((PicInfo) data).toString().equals(tempData.toString())) {
					bitmapWorkerTask.cancel(true);
				} else {
					return false;
				}
			} else if (data instanceof String && bitmapData instanceof String) {
				if (!((String) data).equals((String) bitmapData)) {
					bitmapWorkerTask.cancel(true);
				} else {
					return false; // 已在加载相同的数据
				}
			} else {
				// A String request against a PicInfo task, or the reverse, keeps the old task and
				// starts nothing.
				return false;
			}
		}
		return true;
	}

	/**
	 * 返回图片加载任务与imageView绑定的Drawable(AsyncDrawable)中对应的加载任务
	 * 
	 * @param imageView
	 *            the imageView to work with
	 * @return the bitmap downloading task associated with this ImageView, or
	 *         null if the Imageview is not associated with any task
	 */
	private BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			// The view links to its task only through an AsyncDrawable placeholder; any other
			// drawable means no pending load.
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				// May be null once the weakly referenced task has been collected.
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * 返回与圆形图片视图绑定的AsyncRoundDrawable中对应的加载任务
	 * 
	 * @param imageView
	 * @return
	 */
	private RoundedBitmapWorkerTask getBitmapWorkerTask(
			CircleTextImageView imageView) {

		if (imageView != null) {
			// Reads the drawable stored by setAsyncImageDrawable, not the one the view currently
			// shows.
			final Drawable drawable = imageView.getAsyncImageDrawable();
			if (drawable instanceof AsyncRoundDrawable) {
				final AsyncRoundDrawable asyncDrawable = (AsyncRoundDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * @param imageView
	 *            设置图片显示模式：1.包含渐变效果  2.不含渐变效果
	 * @param bitmap
	 */
	@SuppressWarnings ( "deprecation")
	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		// Cross-fades from the first layer to the bitmap over FADE_IN_TIME (150 ms); the
		// BitmapDrawable gets the app's Resources so the bitmap is scaled for screen density.
		if (mFadeInBitmap) {   // 含有渐变效果  从透明到bitmap 150ms
			final TransitionDrawable td = new TransitionDrawable(
					new Drawable[] {
							new ColorDrawable(android.R.color.transparent),
							new BitmapDrawable(mContext.getResources(), bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {    // 不含渐变效果  直接显ResultBitmap图片
			// With fade-in turned off the bitmap replaces the placeholder at once.
			imageView.setImageBitmap(bitmap);
		}
	}

	public void setAdapter(ImageWorkerAdapter adapter) {
		// Replacing the adapter changes what later position-based loads read; tasks already
		// running keep their own data.
		mImageWorkerAdapter = adapter;
	}

	public ImageWorkerAdapter getAdapter() {
		return mImageWorkerAdapter;
	}

	/**
	 * 定义图片工作数据源，用来给图片加载器提供支撑数据
	 * 
	 */
	public static abstract class ImageWorkerAdapter {

		/**
		 * 返回View列表的大小。
		 * 
		 * @return
		 */
		public abstract int getSize();

		/**
		 * 返回特定下标的View列表中的元素。
		 * 
		 * @param num
		 *            position
		 * @return
		 */
		public abstract Object getItem(int num);
	}

	/**
	 * 加载一张bitmap图片的核心类
	 * 
	 */
	class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {

		/**
		 * Weak so that a pending task does not keep a discarded view alive; get() may return null
		 * by onPostExecute.
		 */
		private final WeakReference<ImageView> imageViewReference;
		/**
		 * Set only in doInBackground once the pause and window checks pass; cancelPotentialWork
		 * reads it from the UI thread.
		 */
		private Object data;
		private boolean isStaticMap;
		private TextView addrTextView;
		private boolean isUrlDownload;
		/**
		 * Stays 0 for the one-argument constructor, so with firstLoad false such a task loads only
		 * while 0 lies in the window; limits 10 and 15 reject it.
		 */
		private int position;
		private PhotoTransfer.DownloadPicCallBack mCallBack;
		private String pic_size;
		/**
		 * pic_size and fucntion are set only by the five-argument constructor; elsewhere they stay
		 * null and 0, and generateCacheKey treats 0 as the check-in directory.
		 */
		private int fucntion;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		public BitmapWorkerTask(ImageView imageView, int pos) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			position = pos;
		}

		public BitmapWorkerTask(ImageView imageView, TextView addrTv,
				boolean staticMap, int pos) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			addrTextView = addrTv;
			isStaticMap = staticMap;
			position = pos;
		}

		public BitmapWorkerTask(ImageView imageView, boolean flag, int pos) {

			imageViewReference = new WeakReference<ImageView>(imageView);
			isUrlDownload = flag;
			position = pos;
		}

		public BitmapWorkerTask(ImageView imageView, String size,
				PhotoTransfer.DownloadPicCallBack call, int pos, int function) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			pic_size = size;
			mCallBack = call;
			position = pos;
			fucntion = function;
		}

		/**
		 * 核心逻辑：本地加载，如果本地没有，则网上下载。
		 * 
		 * @param params
		 * @return
		 */
		@SuppressLint ( "NewApi")
		@Override
		protected Bitmap doInBackground(Object... params) {
			// The wait happens at most once; after notifyAll, or after an InterruptedException,
			// control falls through to the flag check below.
			synchronized ( lock ) {
				if (!mAllowLoad) { // 默认true
					try {
						lock.wait(); // 当前线程释放对lock对象锁的所有权，并进入阻塞状态
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// Re-checks mAllowLoad after waking, so a task woken while loading is still paused
			// returns null without touching data.
			if (mAllowLoad
					&& (firstLoad || (position <= mStopLoadLimit + 2 && position >= mStartLoadLimit - 2))) {
				data = params[0];
				Bitmap bitmap = null;

				if (params[0] instanceof String) {
					// The download branches return a null bitmap: PhotoTransfer gets the view
					// itself, and AddCacheListener puts the result into the cache.
					if (isStaticMap) {
						requestAsyncTaskDownloadImg((String) params[0],
								mCallBack);
					} else if (isUrlDownload) {
						requestAsyncTaskDownloadImg4Url((String) params[0],
								mCallBack);
					} else {
						String url = (String) params[0];

						if (isThumb) {
							// The thumbnail branch decodes url minus its first character, while
							// the full-size branch and the cache key use the whole url;
							// ThumbnailUtils returns null for a null source, and
							// OPTIONS_RECYCLE_INPUT recycles the decoded source.
							bitmap = ThumbnailUtils.extractThumbnail(
									ImageUtils.tryGetBitmap(url.substring(1), -1, 1000000),
									116, 116, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						} else {
							DisplayMetrics dm = mContext.getResources()
									.getDisplayMetrics();
							// Decoding is bounded by the screen's pixel size to limit memory use.
							bitmap = ImageUtils.tryGetBigBitmap(url, dm.widthPixels,
									dm.heightPixels);
						}

						// 获取图片并缓存。
						if (bitmap != null) {
							mImageCache.putBitmap(url, bitmap);
						}
					}

				}

				else if (params[0] instanceof PicInfo) {
					PicInfo picInfo = (PicInfo) params[0];

					// bitname is both the local file path tried first and the key the result is
					// cached under, matching the key loadImage looks up.
					String bitname = generateCacheKey(pic_size,
							picInfo.getPicName(), fucntion);
					bitmap = ImageUtils.tryGetBitmap(bitname, -1, 1000000);

					if (bitmap == null) {
						if (isThumb) {
							// Search order with isThumb: the size-prefixed cache path, then the
							// size-prefixed wait-upload path, then the full wait-upload file cut
							// to 116x116.
							bitmap = ImageUtils.tryGetBitmap(getThumbWaitPath(pic_size,
									picInfo.getPicName(), fucntion), -1, 1000000);
							if (bitmap == null) {
								String camPath = generateCamPath(picInfo.getPicName(), fucntion);
								if (isThumb) {
									bitmap = ThumbnailUtils.extractThumbnail(
											ImageUtils.tryGetBitmap(camPath, -1, 1000000),
											116, 116, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								}
							}
						} else {
							// Without isThumb, only the unprefixed wait-upload file is tried
							// before a download starts.
							bitmap = ImageUtils.tryGetBitmap(generateCamPath(
									picInfo.getPicName(), fucntion), -1, 1000000);
							if (bitmap == null) {
								requestAsyncTaskDownloadImg(picInfo, pic_size,
										mCallBack);
								// Returns null right after starting the download, so nothing is
								// cached here; the download result is cached through
								// AddCacheListener.
								return bitmap;
							}
						}

					}

					if (bitmap != null) {
						mImageCache.putBitmap(bitname, bitmap);
					} else if (picInfo != null) {
						// Reached when the thumbnail search misses on all three paths, so the full
						// picture is downloaded instead.
						requestAsyncTaskDownloadImg(picInfo, pic_size,
								mCallBack);
					}
				}

				return bitmap;

			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task's result is dropped even when decoding succeeded; the bitmap may
			// already be in the cache.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null && bitmap != null) {
				ImageView imageView = imageViewReference.get();
				BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

				// CircleTextImageView targets are set without the task check, while plain
				// ImageViews are set only when the view still points to this task, so a reused
				// view keeps its newer image.
				if (imageView instanceof CircleTextImageView) {
					if (null != imageView) {
						setImageBitmap(imageView, bitmap);
					}
				} else {
					if (this == bitmapWorkerTask && imageView != null) {
						setImageBitmap(imageView, bitmap);
					}
				}

				// Called only when a bitmap was produced; download branches return null and never
				// reach here.
				if (loadListener != null) {
					loadListener.onLoadingCompleted();
				}
			}
		}

		private ImageView getAttachedImageView() {
			// Returns the view only while its placeholder still points to this task.
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			if (this == bitmapWorkerTask) {
				return imageView;
			}
			return null;
		}

		/**
		 * 执行网络下载逻辑
		 * 
		 * @param picInfo
		 * @param pic_size
		 * @param mCallBack
		 */
		private void requestAsyncTaskDownloadImg(PicInfo picInfo,
				String pic_size, PhotoTransfer.DownloadPicCallBack mCallBack) {
			// Each request builds its own PhotoTransfer; the callback is attached only when given,
			// and AddCacheListener puts the downloaded bitmap in the cache.
			PhotoTransfer photoTransfer = new PhotoTransfer(mContext,
					((CAMApp) mContext.getApplicationContext()));
			if (mCallBack != null) {
				photoTransfer.setDownloadPicCallBack(mCallBack);
			}
			photoTransfer.downloadPhoto(imageViewReference.get(),
					picInfo, pic_size, new AddCacheListener(),
					fucntion);
		}

		/**
		 * @param url
		 *            下载静态地图图片
		 * @param mCallBack
		 */
		private void requestAsyncTaskDownloadImg(String url,
				PhotoTransfer.DownloadPicCallBack mCallBack) {
			// Used only for the static-map branch; addrTextView goes to PhotoTransfer along with
			// the view.
			PhotoTransfer photoTransfer = new PhotoTransfer(mContext,
					((CAMApp) mContext.getApplicationContext()));
			if (mCallBack != null) {
				photoTransfer.setDownloadPicCallBack(mCallBack);
			}
			photoTransfer.downloadStaticMap(
					imageViewReference.get(), addrTextView, url,
					new AddCacheListener(), fucntion);
		}

		/**
		 * @param url
		 *            按url下载图片
		 * @param mCallBack
		 */
		private void requestAsyncTaskDownloadImg4Url(String url,
				PhotoTransfer.DownloadPicCallBack mCallBack) {
			// fucntion is 0 here because the URL constructor does not set it.
			PhotoTransfer photoTransfer = new PhotoTransfer(mContext,
					((CAMApp) mContext.getApplicationContext()));
			if (mCallBack != null) {
				photoTransfer.setDownloadPicCallBack(mCallBack);
			}
			photoTransfer.downloadImg4Url(
					imageViewReference.get(), url,
					new AddCacheListener(), fucntion);
		}
	}

	class RoundedBitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {

		/**
		 * Weak for the same reason as in BitmapWorkerTask; the view may be gone by onPostExecute.
		 */
		private final WeakReference<CircleTextImageView> imageViewReference;
		private Object data;
		private int position;
		private String pic_size;
		private PhotoTransfer.DownloadPicCallBack mCallBack;
		private int fucntion;

		public RoundedBitmapWorkerTask(CircleTextImageView imageView, int pos) {
			imageViewReference = new WeakReference<CircleTextImageView>(imageView);
			position = pos;
		}

		public RoundedBitmapWorkerTask(CircleTextImageView imageView, String size,
				PhotoTransfer.DownloadPicCallBack call, int pos, int function) {
			imageViewReference = new WeakReference<CircleTextImageView>(imageView);
			pic_size = size;
			mCallBack = call;
			position = pos;
			fucntion = function;
		}

		@SuppressLint ( "NewApi")
		@Override
		protected Bitmap doInBackground(Object... params) {
			// Same pause protocol as BitmapWorkerTask: one wait on lock, then the flag and window
			// are checked again.
			synchronized ( lock ) {
				if (!mAllowLoad) { // 默认true
					try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			if (mAllowLoad
					&& (firstLoad || (position <= mStopLoadLimit + 2 && position >= mStartLoadLimit - 2))) {
				data = params[0];
				Bitmap bitmap = null;

				if (params[0] instanceof String) {
					final String url = (String) params[0];
					// Unlike BitmapWorkerTask, the thumbnail decode here uses the whole url
					// string.
					if (isThumb) {
						Bitmap bitMap = ImageUtils.tryGetBitmap(url, -1, 1000000);
						bitmap = ThumbnailUtils.extractThumbnail(bitMap, 116, 116,
								ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					} else {
						DisplayMetrics dm = mContext.getResources()
								.getDisplayMetrics();
						bitmap = ImageUtils.tryGetBigBitmap(url, dm.widthPixels,
								dm.heightPixels);
					}

					if (bitmap != null) {
						mImageCache.putBitmap(url, bitmap);
					}
				}

				else if (params[0] instanceof PicInfo) {
					final PicInfo picInfo = (PicInfo) params[0];
					String bitname = generateCacheKey(pic_size,
							picInfo.getPicName(), fucntion);

					/*************************************************************************
					 * 1：从系统本地优先寻找
					 **********************************/
					bitmap = ImageUtils.tryGetBitmap(bitname, -1, 1000000);

					if (bitmap == null) {
						// bitname now holds the wait-upload path, so a bitmap found there is
						// cached under that path, not under the generateCacheKey key that
						// loadImage looks up.
						bitname = generateCamPath(picInfo.getPicName(), fucntion);
						/***********************************************************************
						 * 2 然后从CAM中本地化查找
						 *******************************/
						if (isThumb) {
							// With isThumb, the wait-upload file is cut to 116x116; a missing file
							// gives a null thumbnail, and the download starts below.
							Bitmap bitMap = ImageUtils.tryGetBitmap(bitname, -1, 1000000);
							bitmap = ThumbnailUtils.extractThumbnail(bitMap, 116,
									116, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						} else {
							bitmap = ImageUtils.tryGetBitmap(bitname, -1, 1000000);
							if (bitmap == null) {
								requestAsyncTaskDownloadImg(picInfo, pic_size,
										mCallBack);
								// Returns null right after starting the download; the result
								// reaches the cache through AddCacheListener.
								return bitmap;
							}
						}
					}

					/**
					 * 3 全网获取图片
					 */
					if (bitmap != null) {
						mImageCache.putBitmap(bitname, bitmap);
					} else if (picInfo != null) {
						requestAsyncTaskDownloadImg(picInfo, pic_size,
								mCallBack);
					}
				}

				return bitmap;

			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null && bitmap != null) {
				CircleTextImageView imageView = imageViewReference.get();
				RoundedBitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

				// Also needs the view's tag to equal position; getTag().equals autoboxes position,
				// so a tag of Integer 3 matches position 3 but a String "3" does not.
				if (imageView instanceof CircleTextImageView && this == bitmapWorkerTask
						&& imageView != null && imageView.getTag() != null
						&& imageView.getTag().equals(position)) {
					setImageBitmap(imageView, bitmap);
				}

				// Fires whenever a bitmap was produced, even if the view check above rejected it.
				if (loadListener != null) {
					loadListener.onLoadingCompleted();
				}
			}
		}

		private CircleTextImageView getAttachedImageView() {
			// Looks the task up through getAsyncImageDrawable, matching what loadImage stored with
			// setAsyncImageDrawable.
			final CircleTextImageView imageView = imageViewReference.get();
			final RoundedBitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			if (this == bitmapWorkerTask) {
				return imageView;
			}
			return null;
		}

		/**
		 * 执行加载逻辑
		 * 
		 * @param picInfo
		 * @param pic_size
		 * @param mCallBack
		 */
		private void requestAsyncTaskDownloadImg(PicInfo picInfo,
				String pic_size, PhotoTransfer.DownloadPicCallBack mCallBack) {
			// Unlike BitmapWorkerTask, this passes position to PhotoTransfer.downloadPhoto.
			PhotoTransfer photoTransfer = new PhotoTransfer(mContext,
					((CAMApp) mContext.getApplicationContext()));
			if (mCallBack != null) {
				photoTransfer.setDownloadPicCallBack(mCallBack);
			}
			photoTransfer.downloadPhoto(imageViewReference.get(), position,
					picInfo, pic_size, new AddCacheListener(), fucntion);
		}

	}

	private class AddCacheListener implements DownloadFinishListener {
		/** 加载图片获取完成,后加入缓存池。 */
		@Override
		public void addCache(String bitname, Bitmap bitmap) {
			// Names that StringUtil.isEmpty rejects and null bitmaps are skipped so no entry is
			// cached under them.
			if (!StringUtil.isEmpty(bitname) && bitmap != null) {
				mImageCache.putBitmap(bitname, bitmap);
			}
		}
	}

	public interface DownloadFinishListener {
		/**
		 * An instance is passed into every PhotoTransfer download request made here.
		 */
		public void addCache(String bitname, Bitmap bitmap);
	}

	/**
	 * 持有对应图片加载任务的弱引用。
	 */
	private static class AsyncDrawable extends BitmapDrawable {

		/**
		 * Weak, so the drawable does not keep a finished task alive; the chain is view → drawable
		 * → task.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			// The loading bitmap is what the view shows until the task's result replaces it.
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	private static class AsyncRoundDrawable extends BitmapDrawable {

		/**
		 * Kept in the CircleTextImageView through setAsyncImageDrawable and read back by the
		 * CircleTextImageView overload of getBitmapWorkerTask.
		 */
		private final WeakReference<RoundedBitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncRoundDrawable(Resources res, Bitmap bitmap,
				RoundedBitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<RoundedBitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public RoundedBitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	// cam + /uploadPic +imageType +file.getName()
	public String generateCacheKey(String size, String name, int functionType) {
		// Builds "directory + separator + size + '_' + name"; cases 0, 3 and default use the raw
		// name, case 1 drops the size prefix, and the others pass the name through
		// PhotoTransfer.getCamSuffixPicName.
		String path = "";

		switch (functionType) {
		case 0: // 打卡
			path = FileUtils.getFullImageDownPathDir() + File.separator + size
					+ "_" + name;
			break;
		case 4: // 聊天
			path = FileUtils.getChatImagePathDir() + File.separator + size
					+ "_" + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 5: // 头像
			path = FileUtils.getAvatarImagePathDir() + File.separator + size
					+ "_" + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 8: // 申请
			path = FileUtils.getApplyFilePathDir() + File.separator + size
					+ "_" + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 20: // 安排会议
			path = FileUtils.getMeetPicPathDir() + File.separator + size
					+ "_" + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 27: // OCR
			path = FileUtils.getOCRPicPathDir() + File.separator + size
					+ "_" + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 23: // 会议室
			path = FileUtils.getMeetingRoomPicPathDir() + File.separator + size
					+ "_" + PhotoTransfer.getCamSuffixPicName(name);
			break;
		// Function types 15 and 17 share the mission directory, so the same name and size give the
		// same key for both.
		case 15:
			path = FileUtils.getMissionFilePathDir() + File.separator + size
					+ "_" + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 17:
			path = FileUtils.getMissionFilePathDir() + File.separator + size
					+ "_" + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 22:
			path = FileUtils.getGHWorklogPicPathDir() + File.separator + size
					+ "_" + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 1:
			// API level 30 and above take the root from Tools.getFileRoot(null); older levels use
			// FileTools.IMAGE_PATH.
			if (Build.VERSION.SDK_INT >= 30) {
				path = Tools.getFileRoot(null) + File.separator + name;
			} else {
				path = FileTools.IMAGE_PATH + File.separator + name;
			}
			break;
		case 29: // 图文
			path = FileUtils.getNewsPicPathDir() + File.separator + size
					+ "_" + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 3: // 请假证明
			path = FileUtils.getLeaveProveImagePathDir() + File.separator
					+ size + "_" + name;
			break;
		case 11:
			path = FileUtils.getFaceFilePathDir() + File.separator
					+ size + "_" + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 28:  //商务拓展
			path = FileUtils.getCustomerifoPicPathDir() + File.separator
					+ size + "_" + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 9:  //客户拜访
			path = FileUtils.getVisitImagePathDir() + File.separator
					+ size + "_" + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 24:  //工作类型为巡检
			path = FileUtils.getPatcheckPicPathDir() + File.separator
					+ size + "_" + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 14:
			path = FileUtils.getFaceCollFilePathDir() + File.separator
					+ size + "_" + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 1100:  //三方外勤
			path = FileUtils.getExternalTodoPicPathDir() + File.separator
					+ size + "_" + PhotoTransfer.getCamSuffixPicName(name);
			break;
		// Unknown function types fall back to the same path as case 0.
		default: // 打卡功能
			path = FileUtils.getFullImageDownPathDir() + File.separator + size
					+ "_" + name;
			break;
		}

		return path;
	}

	// cam + / cam + /uploadPic +imageType +file.getName()
	private String getThumbWaitPath(String size, String name, int functionType) {
		// Size-prefixed files in the wait-upload directories, tried only for thumbnails after the
		// cache path misses; case 5 gives the same path as generateCacheKey.
		String path = "";

		switch (functionType) {
		case 0: // 打卡
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitCheckImageDir)
					+ File.separator + size + "_" + name;
			break;
		case 4: // 聊天
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitChatImageDir)
					+ File.separator + size + "_"
					+ PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 5: // 头像
			path = FileUtils.getAvatarImagePathDir() + File.separator + size
					+ "_" + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 8: // 申请
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitApplyImageDir)
					+ File.separator + size + "_"
					+ PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 20: // 安排会议
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitMeetPicPathDir)
					+ File.separator + size + "_"
					+ PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 27: // OCR
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitOcrPicPathDir)
					+ File.separator + size + "_"
					+ PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 23: // 会议室
			path = FileUtils.getWaitUpImagePathDir(FileUtils.meetingroomPicPathDir)
					+ File.separator + size + "_"
					+ PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 15:
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitMissionImageDir)
					+ File.separator + size + "_"
					+ PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 17:
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitMissionImageDir)
					+ File.separator + size + "_"
					+ PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 22:
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitGHWorklogPicPathDir)
					+ File.separator + size + "_"
					+ PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 1:
			// Unlike generateCacheKey, case 1 keeps the size prefix here.
			if (Build.VERSION.SDK_INT >= 30) {
				path = Tools.getFileRoot(null) + File.separator + size + "_"
						+ name;
			} else {
				path = FileTools.IMAGE_PATH + File.separator + size + "_"
						+ name;
			}
			break;
		case 3: // 请假证明
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitLeaveImageDir)
					+ File.separator + size + "_" + name;
			break;
		case 11:
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitFaceImageDir)
					+ File.separator + size + "_"
					+ PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 28:
			path = FileUtils.getWaitUpImagePathDir(FileUtils.customerinfoPicPathDir)
					+ File.separator + size + "_"
					+ PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 9:
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitVisitImageDir)
					+ File.separator + size + "_"
					+ PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 24:
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitPatcheckPicPathDir)
					+ File.separator + size + "_"
					+ PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 29: // 图文
			path = FileUtils.getWaitUpImagePathDir(FileUtils.newsPicPathDir)
					+ File.separator + size + "_"
					+ PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 1100: // 三方外勤
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitMissionImageDir)
					+ File.separator + size + "_"
					+ PhotoTransfer.getCamSuffixPicName(name);
			break;
		default: // 打卡目录
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitCheckImageDir)
					+ File.separator + size + "_" + name;
			break;
		}

		return path;
	}

	// cam + / cam + /uploadPic +imageType +file.getName()
	private String generateCamPath(String name, int functionType) {
		// Same wait-upload directories as getThumbWaitPath but with no size prefix, i.e. the
		// full-size local file tried before a download.
		String path = "";

		switch (functionType) {
		case 0: // 打卡
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitCheckImageDir)
					+ File.separator + name;
			break;
		case 4: // 聊天
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitChatImageDir)
					+ File.separator + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 5: // 头像
			path = FileUtils.getAvatarImagePathDir() + File.separator
					+ PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 8: // 申请
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitApplyImageDir)
					+ File.separator + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 20: // 安排会议
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitMeetPicPathDir)
					+ File.separator + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 27: // OCR
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitOcrPicPathDir)
					+ File.separator + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 23: // 会议室
			path = FileUtils.getWaitUpImagePathDir(FileUtils.meetingroomPicPathDir)
					+ File.separator + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 15:
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitMissionImageDir)
					+ File.separator + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 17:
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitMissionImageDir)
					+ File.separator + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 22:
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitGHWorklogPicPathDir)
					+ File.separator + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 1:
			// Before API level 30 this reads from FileTools.WAIT_IMAGE_PATH, whereas
			// generateCacheKey uses FileTools.IMAGE_PATH.
			if (Build.VERSION.SDK_INT >= 30) {
				path = Tools.getFileRoot(null) + File.separator + name;
			} else {
				path = FileTools.WAIT_IMAGE_PATH + File.separator + name;
			}
			break;
		case 3: // 请假证明
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitLeaveImageDir)
					+ File.separator + name;
			break;
		case 11:
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitFaceImageDir)
					+ File.separator + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 28:
			path = FileUtils.getWaitUpImagePathDir(FileUtils.customerinfoPicPathDir)
					+ File.separator + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 9:
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitVisitImageDir)
					+ File.separator + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 24:
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitPatcheckPicPathDir)
					+ File.separator + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 29: // 图文
			path = FileUtils.getWaitUpImagePathDir(FileUtils.newsPicPathDir)
					+ File.separator + PhotoTransfer.getCamSuffixPicName(name);
			break;
		case 1100: // 三方外勤
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitMissionImageDir)
					+ File.separator + PhotoTransfer.getCamSuffixPicName(name);
			break;
		// Unknown function types fall back to the check-in wait directory with the raw name.
		default: // 打卡目录
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitCheckImageDir)
					+ File.separator + name;
			break;
		}

		return path;
	}

}
