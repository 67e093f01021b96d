package com.cyvonia.cam.android.project.bean;

/**
 * 历史备注的一条记录。
 */
public class MemoBean {
	private String memo;

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
