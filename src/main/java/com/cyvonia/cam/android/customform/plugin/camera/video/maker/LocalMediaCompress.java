package com.cyvonia.cam.android.customform.plugin.camera.video.maker;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.cyvonia.cam.android.customform.plugin.camera.video.maker.model.LocalMediaConfig;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.model.OnlyCompressOverBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地视频处理：输出视频放到 VCamera 的缓存目录，并按设定时间截取一帧作预览图（jpg）。
 * 这里没有 H.264 编码器，视频按原样写出，不做转码；调用方在后台线程调用 startCompress。
 */
public class LocalMediaCompress {

	private LocalMediaConfig config;

	public LocalMediaCompress(LocalMediaConfig config) {
		this.config = config;
	}

	public OnlyCompressOverBean startCompress() {
		String source = config.getVideoPath();
		if (source == null || !new File(source).isFile()) {
			return new OnlyCompressOverBean(false, source, null);
		}
		String dir = VCamera.getVideoCachePath();
		if (dir == null) {
			dir = new File(source).getParent() + File.separator;
		}
		new File(dir).mkdirs();
		String name = String.valueOf(System.currentTimeMillis());
		File video = new File(dir, name + ".mp4");
		File thumb = new File(dir, name + ".jpg");
		try {
			copy(new File(source), video);
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(video.getPath());
				Bitmap frame = retriever.getFrameAtTime(config.getCaptureThumbnailsTime() * 1000000L);
				if (frame != null) {
					OutputStream out = new FileOutputStream(thumb);
					try {
						frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
					} finally {
						out.close();
					}
				}
			} finally {
				retriever.release();
			}
			return new OnlyCompressOverBean(true, video.getPath(), thumb.isFile() ? thumb.getPath() : null);
		} catch (Exception e) {
			e.printStackTrace();
			return new OnlyCompressOverBean(false, source, null);
		}
	}

	private static void copy(File from, File to) throws Exception {
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
