/*
 * A ListView preset with a fixed divider drawable, no fading edge and a list background colour.
 */
package com.cyvonia.cam.android.phone.attend.managerlist;

import android.content.Context;
import android.widget.ListView;

import com.cyvonia.cam.android.phone.R;

public class AuditListView extends ListView{

	public AuditListView(Context context) {
		super(context);
		this.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
		setFadingEdgeLength(0);
		setBackgroundResource(R.color.list_bg);
	}
}
