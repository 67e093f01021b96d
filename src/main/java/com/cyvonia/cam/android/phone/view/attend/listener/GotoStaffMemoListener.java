/*
 * Click handler with no state of its own that calls the shared bridge with (5, 2).
 */
package com.cyvonia.cam.android.phone.view.attend.listener;

import android.view.View;

import com.cyvonia.cam.android.phone.util.ActivityMethodCallBridge;

public class GotoStaffMemoListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		ActivityMethodCallBridge bridge = ActivityMethodCallBridge.getInstance();
		//调到备注界面
		bridge.invokeMethod(5, 2);

	}

}
