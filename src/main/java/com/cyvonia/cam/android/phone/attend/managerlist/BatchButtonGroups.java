/*
 * Bottom button bar that inflates batch_audit_bottombar at full width and p.bottomH height. It
 * takes over any gesture with more than one pointer, so its buttons respond only to single-finger
 * touches.
 */
package com.cyvonia.cam.android.phone.attend.managerlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;

public class BatchButtonGroups extends RelativeLayout {

    public BatchButtonGroups(Context context, LayoutProportion p) {
        super(context);
        LinearLayout btn_group = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.batch_audit_bottombar, null);
        addView(
                btn_group,
                new RelativeLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        p.bottomH));
    }
    
  @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting when a second pointer is down sends the rest of that gesture to this layout
		// instead of to the child buttons.
		if (ev.getPointerCount() > 1) {
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}
}
