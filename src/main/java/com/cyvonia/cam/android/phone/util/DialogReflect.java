package com.cyvonia.cam.android.phone.util;

import android.app.Dialog;
import android.content.DialogInterface;

import java.lang.reflect.Field;

/**
 * 通过反射改变Dialog的mShowing，使点击按钮后对话框不关闭（keepDialog），或恢复关闭（distoryDialog）
 */
public class DialogReflect {

	private static void setShowing(DialogInterface dialog, boolean showing) {
		try {
			Field field = Dialog.class.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, showing);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 点击按钮后不关闭对话框 */
	public static void keepDialog(DialogInterface dialog) {
		setShowing(dialog, false);
	}

	/** 恢复点击按钮后关闭对话框 */
	public static void distoryDialog(DialogInterface dialog) {
		setShowing(dialog, true);
	}
}
