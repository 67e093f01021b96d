package com.cyvonia.cam.android.communication.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyvonia.cam.android.phone.CAMApp;

/**
 * 监听亮屏、锁屏和解锁：锁屏时记在 CAMApp.isScreenOff（回到应用时据此判断是否要验证锁屏密码）并回调监听者。
 */
public class ScreenWatcher {

	private final Context mContext;
	private ScreenStateListener mListener;
	private BroadcastReceiver mReceiver;

	public interface ScreenStateListener {
		public void onScreenOn();

		public void onScreenOff();

		public void onUserPresent();
	}

	public ScreenWatcher(Context context) {
		mContext = context;
	}

	public void setScreenStateListener(ScreenStateListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		if (mReceiver != null) {
			return;
		}
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					CAMApp.getInstance().isScreenOff = true;
					if (mListener != null) {
						mListener.onScreenOff();
					}
				} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
					if (mListener != null) {
						mListener.onScreenOn();
					}
				} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
					if (mListener != null) {
						mListener.onUserPresent();
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mReceiver, filter);
	}

	public void stopWatch() {
		if (mReceiver != null) {
			try {
				mContext.unregisterReceiver(mReceiver);
			} catch (IllegalArgumentException e) {
				// 已注销
			}
			mReceiver = null;
		}
	}
}
