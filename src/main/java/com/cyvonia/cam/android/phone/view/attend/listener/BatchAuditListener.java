/*
 * Handles the batch-audit action from the suspension bar. It calls the shared bridge with 0 and
 * fetches the list adapter from it. If any rows are selected and batchAuditView.show accepts them,
 * it brings the batch view forward and hides the bar. It then swaps the calendar link for the back
 * link and calls the bridge with 2.
 */
package com.cyvonia.cam.android.phone.view.attend.listener;

import android.view.View;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.attend.managerlist.AttAuditListAdapter;
import com.cyvonia.cam.android.phone.attend.managerlist.AuditSuspensionBar;
import com.cyvonia.cam.android.phone.attend.managerlist.BatchAllAudit;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.util.ActivityMethodCallBridge;

import java.util.List;

public class BatchAuditListener implements AuditSuspensionBar.BatchListener {
	private BatchAllAudit batchAuditView = null;
	private AuditSuspensionBar bar = null;
	private RelativeLayout gotoCalendar = null;
	private RelativeLayout backFromBatch = null;
	public BatchAuditListener(BatchAllAudit batchAuditView,
			AuditSuspensionBar bar, RelativeLayout gotoCalendar,RelativeLayout backFromBatch) {
		super();
		this.backFromBatch = backFromBatch;
		this.bar = bar;
		this.gotoCalendar = gotoCalendar;
		this.batchAuditView = batchAuditView;
	}

	@Override
	public void action() {
		ActivityMethodCallBridge bridge = ActivityMethodCallBridge
				.getInstance();
		// Runs before the adapter is fetched, so it happens even when nothing ends up selected.
		bridge.invokeMethod(0);
		AttAuditListAdapter attAuditListAdapter = bridge.GetAttAuditListAdapter();
		// A null adapter ends the action with no view changes.
		if (attAuditListAdapter!=null) {
			List<DataAttend4Aud> list = attAuditListAdapter.getSelectIds();
			if (list.size()==0) {
				return;
			}else if (batchAuditView.show(list)) {
				batchAuditView.bringToFront();
				bar.setVisible(false);
				attAuditListAdapter.setAllowRedirect(true);
				gotoCalendar.setVisibility(View.GONE);
				backFromBatch.setVisibility(View.VISIBLE);
				bridge.invokeMethod(2);
			}
		}
	}

}
