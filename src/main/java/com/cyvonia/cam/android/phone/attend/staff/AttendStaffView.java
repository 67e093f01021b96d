/*
 * Shows one AttendLocation's title and time in an inflated attend_staff_view layout; showData
 * replaces the current contents, and show toggles between visible and gone.
 */
package com.cyvonia.cam.android.phone.attend.staff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;

public class AttendStaffView extends RelativeLayout {
	RelativeLayout body;
	TextView tv_time;
	TextView tv_location;
	AttendLocation data;

	public AttendStaffView(Context context) {
		super(context);
		body = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.attend_staff_view, null);
		tv_time =(TextView) body.findViewById(R.id.attend_staff_time);
		tv_location=(TextView) body.findViewById(R.id.attend_staff_location);
		addView(body);
	}

	public void showData(AttendLocation mdata) {
		// Clears both texts before writing, so a field never keeps text from the previous record.
		clean();
		data=mdata;
		tv_location.setText(mdata.getTitle());
		tv_time.setText(mdata.getTimeMinutes());
	}
	public void clean(){
		tv_location.setText("");
		tv_time.setText("");
	}
	public void show(boolean show) {
		if (show) {
			this.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden view takes no layout space.
			this.setVisibility(View.GONE);
		}
	}
}
