package com.cyvonia.cam.android.customform.bean;

import android.graphics.Bitmap;

/**
 * 内存缓存的一张图：位图和解码时要求的宽高（同一路径按不同尺寸请求时据此判断能否复用）。
 */
public class LruCacheUnit {

	public Bitmap bitmap;

	public int width;

	public int height;

	public LruCacheUnit(Bitmap bitmap, int width, int height) {
		this.bitmap = bitmap;
		this.width = width;
		this.height = height;
	}
}
