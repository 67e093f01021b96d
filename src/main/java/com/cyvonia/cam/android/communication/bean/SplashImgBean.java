package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

/**
 * 启动页图片
 */
public class SplashImgBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private long startTime;
	private long endTime;
	private long createTime;
	private int duration;
	private String url;
	private String heads; // 下载请求头(json数组)
	private String memo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHeads() {
		return heads;
	}

	public void setHeads(String heads) {
		this.heads = heads;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public SplashImgBean() {
	}

	public SplashImgBean(String name, long startTime, long endTime, long createTime, int duration, String url) {
		this.name = name;
		this.startTime = startTime;
		this.endTime = endTime;
		this.createTime = createTime;
		this.duration = duration;
		this.url = url;
	}

}
