/*
 * A full-size scroll view holding two stacked AttendStaffView rows, one for each location of a
 * DataAttend record. showData fills the first rows with the record's locations and hides the rest,
 * while show toggles the whole view between visible and gone.
 */
package com.cyvonia.cam.android.phone.attend.staff;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend;
import com.cyvonia.cam.android.phone.util.Helper;

public class AttendStaffScrollView extends ScrollView {

	/**
	 * Fixed at two rows, so a record may have at most two locations.
	 */
	AttendStaffView[] items = new AttendStaffView[2];
	DataAttend data;
	int locationSize;

	public AttendStaffScrollView(Context context) {
		super(context);
		this.setLayoutParams(Helper.fillparent);
		items[0] = new AttendStaffView(context);
		items[1] = new AttendStaffView(context);
		LinearLayout panel = new LinearLayout(context);
		panel.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		panel.setMinimumHeight(100);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.addView(items[0]);
		panel.addView(items[1]);
		panel.setVisibility(View.VISIBLE);
		panel.bringToFront();
		// ScrollView allows only one direct child, so the two rows sit inside this panel.
		this.addView(panel, Helper.fillparent);
	}

	public void showData(DataAttend data) {
		int size = data.getLocationSize();
		// A location count above 2 indexes past the array and throws.
		for (int i = 0; i < size; i++) {
			items[i].showData(data.getLocation(i));
			items[i].show(true);
		}
		// Example: one location shows items[0] and hides items[1]; zero locations hides both.
		for (int i = size; i < 2; i++)
			items[i].show(false);
		// Stored only after both rows are updated.
		this.data = data;
	}

	public void show(boolean show) {
		if (show) {
			this.setVisibility(VISIBLE);
			// Raises this view above its siblings so it is drawn on top of them.
			this.bringToFront();
		} else {
			this.setVisibility(GONE);
		}
	}
}
