/*
 * Logging contract mirroring Android's Log levels, v through e, each with an optional Throwable
 * and an int result.
 */
package com.cyvonia.cam.android.customform.view.photoview.log;

public interface Logger {

	public int v(String tag, String msg);

	public int d(String tag, String msg);

	public int i(String tag, String msg);

	public int w(String tag, String msg);

	public int e(String tag, String msg);

	public int v(String tag, String msg, Throwable tr);

	public int d(String tag, String msg, Throwable tr);

	public int i(String tag, String msg, Throwable tr);

	public int w(String tag, String msg, Throwable tr);

	public int e(String tag, String msg, Throwable tr);
}
