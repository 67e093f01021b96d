/*
 * Downloads an update APK on a background thread and reports progress through broadcasts on action
 * "update_apk_filter" with an int "progress" extra: -1 on failure and 100 when the file is ready.
 * onStartCommand stores the URL and the minimum version from the extras, which the worker thread
 * then reads. The worker reuses an existing cam.apk only if its version code is at least the
 * requested one and its package name and signatures match the installed app. Otherwise it
 * downloads over the same file.
 */
package com.cyvonia.cam.android.phone.update;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateApkService extends Service {
	public static final String UPDATE_APK_FILTER = "update_apk_filter";
	private String apkUrl;
	/**
	 * A single intent is reused for every broadcast, and each send overwrites its progress extra.
	 */
	private Intent updateIntent = new Intent(UPDATE_APK_FILTER);

	private int versionCode;
	private int progress;

	private static final int DOWN_OVER = 2;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent (for example, on a system restart) stops only this start id and does
		// nothing else.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		apkUrl = intent.getStringExtra("apkurl");
		// With the default of 0, any parsable cached APK passes the version check.
		versionCode = intent.getIntExtra("version", 0);
		downloadApk();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * On API 30 and above the path from Tools.getFileRoot is used as is; on older versions the
	 * external-storage directory is created if it is missing.
	 */
	private String getSavePath() {
		String path = "";
		if(Build.VERSION.SDK_INT >= 30){
			path = Tools.getFileRoot(null);
		}else{
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/cyvonia/";
			File file = new File(path);
			if (!file.exists())
				file.mkdirs();
		}
		return path;
	}

	/**
	 * This is static so other code can find the APK, and it must build the same directory as
	 * getSavePath.
	 */
	public static String getSaveFileName() {
		String saveFileName = "";
		if(Build.VERSION.SDK_INT >= 30){
			saveFileName = Tools.getFileRoot(null) + "/";
		}else{
			saveFileName = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/cyvonia/";
		}
		saveFileName += "cam.apk";
		return saveFileName;
	}

	private void downloadApk() {
		new Thread(new updateRunnable()).start();
	}

	class updateRunnable implements Runnable {

		@Override
		public void run() {
			try {

				String savePath = getSavePath();
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				File apkFile = new File(getSaveFileName());
				// A missing file is created empty and then filled by download.
				if (!apkFile.exists()) {
					apkFile.createNewFile();
					download(apkFile);
				} else {
					PackageInfo pi = getPackageManager()
							.getPackageArchiveInfo(
									getSaveFileName(),
									PackageManager.GET_ACTIVITIES);
					// pi is null when the archive cannot be parsed, for example after a partial
					// download, so the file is fetched again.
					if (pi != null) {
						// For example, with version 11 requested, a cached version 12 is reused
						// and a cached version 10 is replaced.
						if (pi.versionCode >= versionCode
								&& isSignedLikeSelf(getSaveFileName())) {
							sendUploadProgressBroad(100);
							stopSelf();
						} else {
							download(apkFile);
						}
					}else{
						download(apkFile);
					}
				}

			} catch (Exception e) {
				// Any failure, including the 404 raised in downloadUpdateFile, broadcasts -1 and
				// stops the service.
				e.printStackTrace();
				sendUploadProgressBroad(-1);
				stopSelf();
			}
		}

	}

	private boolean isSignedLikeSelf(String archivePath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath,
					PackageManager.GET_SIGNATURES);
			PackageInfo self = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Requires the same package name and non-empty signature arrays that are equal element
			// by element and in order; any exception, such as the package not being found, yields
			// false.
			return archive != null
					&& getPackageName().equals(archive.packageName)
					&& archive.signatures != null && self.signatures != null
					&& archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, self.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	private void download(File file) throws Exception {
		long value = downloadUpdateFile(apkUrl, file);
		// If zero bytes were read, nothing is broadcast and the service keeps running.
		if (value > 0) {
			sendUploadProgressBroad(100);
			stopSelf();
		}
	}

	private void sendUploadProgressBroad(int progress) {
		updateIntent.putExtra("progress", progress);
		sendBroadcast(updateIntent);
	}

	public long downloadUpdateFile(String down_url, File file)
			throws Exception {
		int totalSize;// 文件总大小
		long downloadCount = 0;// 已经下载好的大小
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		HttpURLConnection httpURLConnection = null;
		try {
			URL url = new URL(down_url);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestProperty("User-Agent",
					"PacificHttpClient");
			httpURLConnection.setConnectTimeout(10000);// 设置连接超时时间
			httpURLConnection.setReadTimeout(20000);// 设置读取超时时间

			// getContentLength returns -1 when the server sends no length, which makes the
			// percentages below negative.
			totalSize = httpURLConnection.getContentLength();
			// Only 404 is checked here; other error statuses make getInputStream throw, which the
			// caller turns into -1.
			if (httpURLConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			inputStream = httpURLConnection.getInputStream();
			outputStream = new FileOutputStream(file);

			byte[] buffer = new byte[4 * 1024];// 每次存取的大小
			int readsize = 0;
			long startTime = System.currentTimeMillis();
			while ((readsize = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, readsize);
				downloadCount += readsize;

				// Multiplying by 100L keeps the arithmetic in long; for example, 512000 of 2048000
				// bytes logs 25.
				CAMLog.v("respone updateservice", (int) (100L * downloadCount / totalSize)
						+ "");

				progress = (int) (((float) downloadCount / totalSize) * 100);
				// 为了防止频繁的通知导致应用吃紧，每隔一秒才告知一次
				if ((System.currentTimeMillis() - startTime) > 1000) {
					startTime = System.currentTimeMillis();
					sendUploadProgressBroad(progress);
					if (readsize <= 0) {
						sendUploadProgressBroad(100);
						stopSelf();
						break;
					}
				}
			}

		} finally {
			// The connection is disconnected and both streams are closed even when reading throws.
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}
		return downloadCount;
	}
}
