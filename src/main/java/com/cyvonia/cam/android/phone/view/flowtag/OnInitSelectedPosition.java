/*
 * Callback answering whether the item at a given position counts as selected.
 */
package com.cyvonia.cam.android.phone.view.flowtag;

public interface OnInitSelectedPosition {
	public boolean isSelectedPosition(int position);
}
