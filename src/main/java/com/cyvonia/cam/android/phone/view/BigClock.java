/*
 * Builds one clock card for the check-in screen: it inflates the clockbg layout, puts an analog
 * clock on it, and sizes the two indicator lights, the two work-time labels and the six-digit
 * digital clock from the LayoutProportion values. All sizes are in pixels. The public view fields
 * stay open so the owner can swap digit images, set label text and toggle lights directly. The
 * setLight methods are the only behaviour the card adds itself.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.QAnalogClock;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;

public class BigClock extends RelativeLayout {
	
	private LinearLayout digitalClock = null;
	public ImageView light1 = null;
	public ImageView light2 = null;
	public QAnalogClock aClock = null;
	public ImageView digitalClockH1 = null;
	public ImageView digitalClockH2 = null;
	public ImageView digitalClockM1 = null;
	public ImageView digitalClockM2 = null;
	public ImageView digitalClockS1 = null;
	public ImageView digitalClockS2 = null;
	public ImageView clockcolon1 = null;
	public ImageView clockcolon2 = null;
	public TextView worktime1 = null;
	public TextView worktime2 = null; 

	public BigClock(Context context, final LayoutProportion pro) {
		super(context);
		// The card is centred horizontally within a RelativeLayout parent and is exactly as large
		// as the clock background.
		LayoutParams mlp = new LayoutParams(pro.clockBackgroudW,
				pro.clockBackgroudH);
		mlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.setLayoutParams(mlp);
		// Inflating with a null root drops the layout_ attributes of the layout's root view, so
		// the block below gives it explicit params of the same size.
		RelativeLayout workView = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.clockbg, null);
		{
			LayoutParams lp = new LayoutParams(pro.clockBackgroudW,
					pro.clockBackgroudH);
			workView.setLayoutParams(lp);
		}
		addView(workView);

		// The analog clock is centred at half the background width and at clockCenterY. For
		// example, a width of 600 puts its centre at x 300.
		aClock = new QAnalogClock(context, "GMT+8:00", pro.clockBackgroudW / 2,
				pro.clockCenterY, pro.rate);
		workView.addView(aClock);
		light1 = (ImageView) workView.findViewById(R.id.light1);
		light2 = (ImageView) workView.findViewById(R.id.light2);
		// Each light is as tall as the work-time labels, so they line up in one row.
		this.light1.getLayoutParams().height = pro.worktimeH;
		this.light2.getLayoutParams().height = pro.worktimeH;
		worktime1 = (TextView) workView.findViewById(R.id.work_time1);
		worktime2 = (TextView) workView.findViewById(R.id.work_time2);
		{
			// Text size is given in raw pixels so it follows the proportion values rather than the
			// user's font scale.
			worktime1.setTextSize(TypedValue.COMPLEX_UNIT_PX, pro.worktimeChar);
			worktime2.setTextSize(TypedValue.COMPLEX_UNIT_PX, pro.worktimeChar);
			worktime1.getLayoutParams().width = pro.worktimeW;
			worktime1.getLayoutParams().height = pro.worktimeH;
			worktime2.getLayoutParams().height = pro.worktimeH;
			worktime2.getLayoutParams().width = pro.worktimeW;
		}
		digitalClock = (LinearLayout) workView.findViewById(R.id.clock);
		// The digital clock's height is passed first, then its width.
		Helper.setHeightAndWidth(digitalClock, pro.digitalClockH, pro.digitalClockW);
		RelativeLayout dision_dclock = (RelativeLayout) workView
				.findViewById(R.id.division_dclock);
		dision_dclock.getLayoutParams().height = pro.division_dclockH;
		{
			// One params object, with weight 1, is shared by all eight images, so the LinearLayout
			// splits its spare space equally among them. Any later change to lp would affect all
			// eight.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			{
				clockcolon1 = (ImageView) digitalClock
						.findViewById(R.id.clockcolon1);
				clockcolon1.setLayoutParams(lp);
				clockcolon2 = (ImageView) digitalClock
						.findViewById(R.id.clockcolon2);
				clockcolon2.setLayoutParams(lp);
			}
			digitalClockH1 = (ImageView) digitalClock.findViewById(R.id.clockh1);
			digitalClockH1.setLayoutParams(lp);
			digitalClockH2 = (ImageView) digitalClock.findViewById(R.id.clockh2);
			digitalClockH2.setLayoutParams(lp);
			digitalClockM1 = (ImageView) digitalClock.findViewById(R.id.clockm1);
			digitalClockM1.setLayoutParams(lp);
			digitalClockM2 = (ImageView) digitalClock.findViewById(R.id.clockm2);
			digitalClockM2.setLayoutParams(lp);
			digitalClockS1 = (ImageView) digitalClock.findViewById(R.id.clocks1);
			digitalClockS1.setLayoutParams(lp);
			digitalClockS2 = (ImageView) digitalClock.findViewById(R.id.clocks2);
			digitalClockS2.setLayoutParams(lp);
		}
	}
	
	/**
	 * GONE rather than INVISIBLE, so a dark light takes no layout space.
	 */
	public void setLight1Bright(boolean bright) {
		if (bright) {
			light1.setVisibility(View.VISIBLE);
		} else {
			light1.setVisibility(View.GONE);
		}
	}

	public void setLight2Bright(boolean bright) {
		if (bright) {
			light2.setVisibility(View.VISIBLE);
		} else {
			light2.setVisibility(View.GONE);
		}
	}
}
