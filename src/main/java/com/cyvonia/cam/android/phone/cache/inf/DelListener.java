/*
 * Callbacks from a cache deletion: a finished category, the byte size of each item before it is
 * removed, and errors.
 */
package com.cyvonia.cam.android.phone.cache.inf;

import com.cyvonia.cam.android.phone.cache.bean.CacheBean;

public interface DelListener {
	public void delSuccess(CacheBean cacheFile);

	public void delProgress(long finishSize, String path);

	public void delError(String e);
}
