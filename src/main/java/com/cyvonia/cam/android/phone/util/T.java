/*
 * Shows toasts through one static Toast shared by every method. show(Context, CharSequence) keeps
 * a long toast visible for a time based on the text length: one Timer re-shows it every 3 seconds,
 * and a second Timer cancels both once that time has passed. The int-resource and
 * explicit-duration overloads create the shared toast once and afterwards only replace its text.
 * hideToast cancels the shared toast and the most recent repeat timer.
 */
package com.cyvonia.cam.android.phone.util;

import android.content.Context;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class T {
	private static Toast toast;

	private static Timer toastTimer;

	private static final int CHAR_SHOW_TIME = 200;
	private static final int CHAR_SHOW_SHORT = 10;
	private static final int MESSAGE_SHOW_LONGEST = 5000;
	private static final int MESSAGE_SHOW_SHORTEST = 2000;

	/**
	 * 系统toast的优化,解决消息时间问题
	 * 
	 * @param paramContext
	 * @param paramCharSequence
	 */
	public static void show(Context paramContext,
			CharSequence paramCharSequence) {
		// Empty text is dropped. The message must be non-null because toString is called on it.
		if (StringUtil.isEmpty(paramCharSequence.toString())) {
			return;
		}
		int showMill = getShowTime(paramCharSequence.toString());
		// Cancelling the previous repeat timer and toast stops an older message from being
		// re-shown alongside the new one.
		if (toastTimer != null)
			toastTimer.cancel();
		if (toast != null)
			toast.cancel();
		// Duration 1 is Toast.LENGTH_LONG, which the repeat timer extends.
		toast = Toast.makeText(paramContext, paramCharSequence, 1);
		showByMsgLength(toast, showMill);
	}

	/**
	 * 根据长度确定显示时间
	 * 
	 * @param str
	 * @return 显示毫秒数
	 */
	private static int getShowTime(String str) {
		// Ten characters or fewer get 2000 ms; longer text gets 200 ms per character, capped at
		// 5000. So 15 characters give 3000 ms, and 30 characters give 6000 capped to 5000.
		int showMill = MESSAGE_SHOW_SHORTEST;
		if (str.toString().length() > CHAR_SHOW_SHORT) {
			showMill = str.toString().length() * CHAR_SHOW_TIME;
		}
		if (showMill > MESSAGE_SHOW_LONGEST) {
			showMill = MESSAGE_SHOW_LONGEST;
		}
		return showMill;
	}

	/**
	 * 根据长度显示推送
	 * 
	 * @param toast
	 * @param showMill
	 */
	private static void showByMsgLength(final Toast toast, final int showMill) {
		CAMLog.i("toast", "showMill=" + showMill / 1000);
		// Stored in toastTimer so that the next show or hideToast can stop the repeats. It fires
		// at once and then every 3000 ms on a background timer thread.
		final Timer showTimer = new Timer();
		toastTimer = showTimer;
		showTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					if (toast != null) {
						toast.show();
						CAMLog.i("toast", "-show----");
					}
				} catch (Throwable e) {
				}
			}
		}, 0, 3000);
		// A one-shot timer that ends the display after showMill by cancelling the toast and its
		// repeat timer.
		Timer lastTimer = new Timer();
		lastTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					if (toast != null) {
						toast.cancel();
					}
					if (showTimer != null) {
						showTimer.cancel();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}, showMill);
	}

	public static void showShort(Context context, CharSequence message) {
		show(context, message);
	}

	public static void showShort(Context context, int message) {
		// Once the shared toast exists, only its text changes, and it keeps the duration it was
		// created with.
		if (toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	public static void showLong(Context context, CharSequence message) {
		show(context, message);
	}

	public static void showLong(Context context, int message) {
		if (toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	public static void show(Context context, CharSequence message, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, message, duration);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	public static void show(Context context, int message, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, message, duration);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	public static void hideToast() {
		if (toast != null)
			toast.cancel();
		if (toastTimer != null) {
			toastTimer.cancel();
		}
	}
}
