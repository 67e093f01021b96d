package com.cyvonia.cam.android.phone.cache.bean;

import android.view.View;

/**
 * 一类缓存：名称、占用大小，以及列表中显示它的那一行（删除时用来播放动画）。
 */
public class CacheBean {
	private String name;
	private long size;
	private View view;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
