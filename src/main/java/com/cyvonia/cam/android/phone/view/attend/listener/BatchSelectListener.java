/*
 * Select-all action for the suspension bar: calls the bridge with 0, then selects every row in the
 * shared list adapter. The adapter is not null-checked.
 */
package com.cyvonia.cam.android.phone.view.attend.listener;

import com.cyvonia.cam.android.phone.attend.managerlist.AuditSuspensionBar;
import com.cyvonia.cam.android.phone.util.ActivityMethodCallBridge;

public class BatchSelectListener implements AuditSuspensionBar.BatchListener {

	@Override
	public void action() {
		ActivityMethodCallBridge bridge = ActivityMethodCallBridge.getInstance();
		bridge.invokeMethod(0);
		bridge.GetAttAuditListAdapter().selectAll();

	}

}
