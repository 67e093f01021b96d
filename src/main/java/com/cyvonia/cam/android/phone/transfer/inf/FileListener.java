/*
 * Callback contract a transfer uses to report a finished file, byte progress, or a failure with an
 * exception and/or message.
 */
package com.cyvonia.cam.android.phone.transfer.inf;

public interface FileListener {
	public void onSuccess(String filename, byte[] data);
	public void onProgress(long count,long totalLength);
	public void onFailure(Exception e, String str);
}
