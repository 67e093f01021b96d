/*
 * Click handler that hides the soft keyboard for myEdit on the AttendActivity, then calls the
 * shared bridge with (3, 2).
 */
package com.cyvonia.cam.android.phone.view.attend.listener;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.cyvonia.cam.android.phone.activity.AttendActivity;
import com.cyvonia.cam.android.phone.util.ActivityMethodCallBridge;

public class GotoAuditTypeListener implements View.OnClickListener {
	private AttendActivity camActivity = null;
	/**
	 * Set through setMyEdit, or directly since it is public, before a click. Otherwise onClick
	 * passes null to hideSoftKeyboard.
	 */
	public EditText myEdit;

	public EditText getMyEdit() {
		return myEdit;
	}

	public void setMyEdit(EditText myEdit) {
		this.myEdit = myEdit;
	}

	public GotoAuditTypeListener(Context context) {
		super();
		// The context must be an AttendActivity, or this cast throws ClassCastException.
		this.camActivity = (AttendActivity) context;
	}

	@Override
	public void onClick(View v) {
		ActivityMethodCallBridge bridge = ActivityMethodCallBridge.getInstance();
		camActivity.hideSoftKeyboard(myEdit);
		//调到审核项界面
		bridge.invokeMethod(3,2);

	}
}
