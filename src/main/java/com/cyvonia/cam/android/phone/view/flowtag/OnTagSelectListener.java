/*
 * Callback handed the layout together with the list of selected positions.
 */
package com.cyvonia.cam.android.phone.view.flowtag;

import java.util.List;

public interface OnTagSelectListener {
	public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
