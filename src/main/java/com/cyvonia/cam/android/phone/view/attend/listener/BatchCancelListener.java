/*
 * Cancel action for the suspension bar: calls the bridge with 0, then re-enables redirect on the
 * shared list adapter. The adapter is not null-checked here.
 */
package com.cyvonia.cam.android.phone.view.attend.listener;

import com.cyvonia.cam.android.phone.attend.managerlist.AuditSuspensionBar;
import com.cyvonia.cam.android.phone.util.ActivityMethodCallBridge;

public class BatchCancelListener implements AuditSuspensionBar.BatchListener {

	@Override
	public void action() {
		ActivityMethodCallBridge bridge = ActivityMethodCallBridge.getInstance();
		bridge.invokeMethod(0);
		bridge.GetAttAuditListAdapter().setAllowRedirect(true);

	}

}
