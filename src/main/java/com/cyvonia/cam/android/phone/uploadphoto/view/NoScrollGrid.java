package com.cyvonia.cam.android.phone.uploadphoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that takes its full content height, for use inside a scrolling parent.
 */
public class NoScrollGrid extends GridView {
	public NoScrollGrid(Context context) {
		super(context);
	}

	public NoScrollGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Let the grid take its full content height so it does not scroll itself
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
