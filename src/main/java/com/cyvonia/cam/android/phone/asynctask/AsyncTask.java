package com.cyvonia.cam.android.phone.asynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 应用自带的异步任务：doInBackground在线程池中执行，onPreExecute、onProgressUpdate、
 * onPostExecute、onCancelled在主线程中回调（与系统AsyncTask用法相同）。
 */
public abstract class AsyncTask<Params, Progress, Result> {

	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXIMUM_POOL_SIZE = 128;
	private static final int KEEP_ALIVE = 1;

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "CamAsyncTask #" + mCount.getAndIncrement());
			t.setDaemon(true);
			return t;
		}
	};

	/** 并行执行任务的线程池 */
	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), sThreadFactory);

	/** 串行执行（execute使用），任务按提交顺序逐个在线程池中执行 */
	private static final Executor SERIAL_EXECUTOR = new Executor() {
		private final java.util.ArrayDeque<Runnable> mTasks = new java.util.ArrayDeque<Runnable>();
		private Runnable mActive;

		public synchronized void execute(final Runnable r) {
			mTasks.offer(new Runnable() {
				public void run() {
					try {
						r.run();
					} finally {
						scheduleNext();
					}
				}
			});
			if (mActive == null) {
				scheduleNext();
			}
		}

		private synchronized void scheduleNext() {
			if ((mActive = mTasks.poll()) != null) {
				THREAD_POOL_EXECUTOR.execute(mActive);
			}
		}
	};

	private enum Status {
		PENDING, RUNNING, FINISHED,
	}

	private static Handler sHandler;

	private static synchronized Handler getHandler() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		return sHandler;
	}

	private final FutureTask<Result> mFuture;
	private volatile Status mStatus = Status.PENDING;
	private final AtomicBoolean mCancelled = new AtomicBoolean();
	private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
	private Params[] mParams;

	public AsyncTask() {
		mFuture = new FutureTask<Result>(new Callable<Result>() {
			public Result call() throws Exception {
				mTaskInvoked.set(true);
				Result result = null;
				try {
					result = doInBackground(mParams);
				} catch (Throwable t) {
					mCancelled.set(true);
					throw new RuntimeException(t);
				} finally {
					postResult(result);
				}
				return result;
			}
		}) {
			@Override
			protected void done() {
				// 任务在执行前被取消时也要回调onCancelled
				if (!mTaskInvoked.get()) {
					postResult(null);
				}
			}
		};
	}

	private void postResult(final Result result) {
		getHandler().post(new Runnable() {
			public void run() {
				finish(result);
			}
		});
	}

	private void finish(Result result) {
		if (mStatus == Status.FINISHED) {
			return;
		}
		if (isCancelled()) {
			onCancelled();
		} else {
			onPostExecute(result);
		}
		mStatus = Status.FINISHED;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return mCancelled.get();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		mCancelled.set(true);
		return mFuture.cancel(mayInterruptIfRunning);
	}

	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(SERIAL_EXECUTOR, params);
	}

	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec,
			Params... params) {
		if (mStatus != Status.PENDING) {
			switch (mStatus) {
			case RUNNING:
				throw new IllegalStateException("Cannot execute task:"
						+ " the task is already running.");
			case FINISHED:
			default:
				throw new IllegalStateException("Cannot execute task:"
						+ " the task has already been executed "
						+ "(a task can be executed only once)");
			}
		}
		mStatus = Status.RUNNING;
		onPreExecute();
		mParams = params;
		exec.execute(mFuture);
		return this;
	}

	protected final void publishProgress(final Progress... values) {
		if (!isCancelled()) {
			getHandler().post(new Runnable() {
				public void run() {
					onProgressUpdate(values);
				}
			});
		}
	}
}
