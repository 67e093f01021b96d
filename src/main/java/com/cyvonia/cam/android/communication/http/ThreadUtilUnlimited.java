/*
 * Lazily creates one shared cached thread pool, which starts threads on demand with no upper bound
 * and reuses idle ones.
 */
package com.cyvonia.cam.android.communication.http;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 无上限的缓存线程池，空闲线程可复用。
 */
public class ThreadUtilUnlimited {

	private static ThreadPoolExecutor threadPoolExecutor;
	
	/**
	 * @return ThreadPoolExecutor ThreadPoolExecutor实例
	 */
	public static ThreadPoolExecutor getThreadPoolExecutor() {
		if (threadPoolExecutor == null) {
			// The second null check inside the lock keeps two racing callers from creating two
			// pools.
			synchronized (ThreadUtilUnlimited.class) {
				if (threadPoolExecutor == null) {
					threadPoolExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
				}
			}
		}
		return threadPoolExecutor;
	}

}
