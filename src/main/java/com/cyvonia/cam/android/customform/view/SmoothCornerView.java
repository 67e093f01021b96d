/*
 * An ImageView that clips its drawing to a rounded rectangle covering its whole size before the
 * image is drawn.
 */
package com.cyvonia.cam.android.customform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyvonia.cam.android.phone.util.DensityUtil;

public class SmoothCornerView extends ImageView {

	public SmoothCornerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SmoothCornerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmoothCornerView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on each draw from the current width and height, so it follows any
		// change in size.
		Path path = new Path();

		int w = this.getWidth();
		int h = this.getHeight();
		// The corner radius is DensityUtil.dip2px of 0 dp, and that same value is used for both
		// the x and y radius.
		int smothWidth = DensityUtil.dip2px(this.getContext(), 0);
		RectF rect = new RectF(0, 0, w, h);
		path.addRoundRect(rect, (float) smothWidth, (float) smothWidth,
				Path.Direction.CW);
		// The clip has to come before super.onDraw. Clipping afterwards would leave the image
		// already drawn without rounded corners.
		canvas.clipPath(path);
		super.onDraw(canvas);
	}

}
