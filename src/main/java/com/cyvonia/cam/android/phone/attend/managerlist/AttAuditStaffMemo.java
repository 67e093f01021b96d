/*
 * A memo card view: it inflates the staff-memo layout, sizes its pin, margins, title row and table
 * from LayoutProportion, and shows the text given to setStaffMemo.
 */
package com.cyvonia.cam.android.phone.attend.managerlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;

public class AttAuditStaffMemo extends RelativeLayout {

	private TextView staffMemo;

	
	public AttAuditStaffMemo(Context context, LayoutProportion proportion) {
		super(context);
		
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.attaudit_staffmemo, null);
		
		staffMemo= (TextView) layout.findViewById(R.id.memo_body_textview);
		ImageView pin = (ImageView) layout.findViewById(R.id.staffmemo_pin);
		pin.getLayoutParams().height = proportion.staffMemoPinH;
		pin.getLayoutParams().width = proportion.staffMemoPinW;
		// Draws the pin above the card parts it overlaps.
		pin.bringToFront();
		
		RelativeLayout memoTop = (RelativeLayout) layout.findViewById(R.id.division_memotable_topmargin);
		RelativeLayout memobottom = (RelativeLayout) layout.findViewById(R.id.division_memotable_bottommargin);
		RelativeLayout top = (RelativeLayout) layout.findViewById(R.id.division_memotable_small_topmargin);
		RelativeLayout right = (RelativeLayout) layout.findViewById(R.id.division_memotable_small_rightmargin);
		TableLayout memoTable = (TableLayout) layout.findViewById(R.id.staffmemo_table);
		
		TextView memoTitle = (TextView) layout.findViewById(R.id.memo_title_textview);
		memoTop.getLayoutParams().height = proportion.aaLeftW;
		memobottom.getLayoutParams().height = proportion.aaLeftW;
		// Subtracts part of the pin width; for example, aaLeftW 40 and staffMemoPinW 54 give
		// (int)60 - (int)11 = 49 px.
		right.getLayoutParams().width = (int) (1.5 * proportion.aaLeftW) - (int)(proportion.staffMemoPinW * 11.F /54);
		// For example, aaLeftW 40 and staffMemoPinH 62 give 40 - (int)8 = 32 px.
		top.getLayoutParams().height = proportion.aaLeftW - (int)(proportion.staffMemoPinH * 8.F /62);
		
		memoTitle.getLayoutParams().height = proportion.tableRowH;
		memoTable.getLayoutParams().width = proportion.leaveTableW;
		
		// Adds half the text size as extra line spacing and leaves the multiplier at 1.
		staffMemo.setLineSpacing(staffMemo.getTextSize()/2 , 1); 
		
		this.addView(layout);
	}
	
	
	public void setStaffMemo(String str){
		staffMemo.setText(str);
	}



}
