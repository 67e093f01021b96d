/*
 * Inflates the baffle_plate layout and adds it as this RelativeLayout's only child, so the plate
 * can be placed wherever this view goes.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.R;

public class BaffleView extends RelativeLayout{
	
	public BaffleView(Context mContext){
		super(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		RelativeLayout baffleView = (RelativeLayout) inflater.inflate(
				R.layout.baffle_plate, null);
		this.addView(baffleView);
	}

}
