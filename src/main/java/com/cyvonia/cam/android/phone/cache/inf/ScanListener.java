/*
 * Callbacks from a cache scan: per-category start and success with total size and a last-item
 * flag, two progress forms, and errors.
 */
package com.cyvonia.cam.android.phone.cache.inf;

public interface ScanListener {
	public void onStart(String name);

	public void onSuccess(long totalSize, String name, boolean isFinish);

	public void onProgress(double listSize);

	public void onProgress(final String name, final long finishSize);

	public void onError(String e);
}
