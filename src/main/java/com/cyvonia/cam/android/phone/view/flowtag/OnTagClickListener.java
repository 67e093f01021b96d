/*
 * Callback receiving the layout, the clicked child view and its position.
 */
package com.cyvonia.cam.android.phone.view.flowtag;

import android.view.View;

public interface OnTagClickListener {
	public void onItemClick(FlowTagLayout parent, View view,
			int position);
}
