package com.cyvonia.cam.android.phone.common;

/**
 * 版本更新用到的配置项
 */
public class UpdateConst {
	/** 配置项：不再弹出更新提示（"true"/"false"） */
	public static final String no_update_dialog = "no_update_dialog";
	public static final String NO = "false";
}
