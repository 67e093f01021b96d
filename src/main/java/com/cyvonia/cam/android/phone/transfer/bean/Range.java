package com.cyvonia.cam.android.phone.transfer.bean;

/**
 * HTTP Range请求头的值，start与end都包含在内
 */
public class Range {

	private final int start;
	private final int end;

	public Range(int start, int end) {
		this.start = start;
		this.end = end;
	}

	/** 如 "bytes=400-999" */
	@Override
	public String toString() {
		return "bytes=" + start + "-" + end;
	}
}
