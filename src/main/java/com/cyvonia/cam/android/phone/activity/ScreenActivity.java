/*
 * Shows a one-pixel window pinned to the top-left corner that closes itself on any touch or when a
 * broadcast with action FINISH_FILTER arrives. The receiver is registered in onResume and
 * unregistered in onDestroy. Both the receiver and the touch handler check isFinishing first, so
 * neither calls finish again on a screen that is already closing.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

public class ScreenActivity extends Activity {
	/**
	 * Action string the receiver listens for; sending an intent with it closes this screen.
	 */
	public static final String FINISH_FILTER = "finish_filter";
	private FinishBroadcastReceiver mScreenReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = 0;
		// A 1x1 window at x 0, y 0 keeps the activity running while covering almost nothing.
		params.height = 1;
		params.width = 1;
		window.setAttributes(params);

	}
	@Override
	protected void onResume() {
		registerListener();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		unregisterListener();
		super.onDestroy();
	}
	/**
	 * Ignores the intent's contents; receiving the action is enough to close the screen.
	 */
	private class FinishBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!ScreenActivity.this.isFinishing()) {
				finish();
			}
		}
	}

	private void registerListener(){
		mScreenReceiver = new FinishBroadcastReceiver();
		IntentFilter localIntentFilter = new IntentFilter(FINISH_FILTER);
		registerReceiver(mScreenReceiver, localIntentFilter);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isFinishing()) {
			finish();
		}
		return super.onTouchEvent(event);
	}
	private void unregisterListener(){
		unregisterReceiver(this.mScreenReceiver);
	}
}
