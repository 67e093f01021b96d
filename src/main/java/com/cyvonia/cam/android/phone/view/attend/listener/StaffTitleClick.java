/*
 * Toggles a dropdown. Each click shows or hides tab3Combobox together with transBaffleView, and
 * swaps the title arrow image to match the new state.
 */
package com.cyvonia.cam.android.phone.view.attend.listener;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.view.TransBaffleView;

public class StaffTitleClick implements View.OnClickListener {
	private RelativeLayout tab3Combobox = null;
	private ImageView titleImage = null;
	private TransBaffleView transBaffleView;
	
	public StaffTitleClick(RelativeLayout tab3Combobox, ImageView titleImage,TransBaffleView transBaffleView) {
		super();
		this.tab3Combobox = tab3Combobox;
		this.titleImage = titleImage;
		this.transBaffleView = transBaffleView;
	}

	@Override
	public void onClick(View v) {
		// Only GONE counts as closed. An INVISIBLE combobox takes the else branch and is set to
		// GONE.
		if (tab3Combobox.getVisibility() == View.GONE) {
			tab3Combobox.setVisibility(View.VISIBLE);
			transBaffleView.setVisibility(View.VISIBLE);
			titleImage.setImageResource(R.drawable.top_arrowd_up_n);
		} else {
			tab3Combobox.setVisibility(View.GONE);
			transBaffleView.setVisibility(View.GONE);
			titleImage.setImageResource(R.drawable.top_arrowd_a);
		}
	}

}
