package com.cyvonia.cam.android.customform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 预览页底部已选媒体条的横向滚动容器，由页面按选中的列 scrollTo 到对应位置。
 */
public class FocusEdgeHorzScrollView extends HorizontalScrollView {

	public FocusEdgeHorzScrollView(Context context) {
		super(context);
	}

	public FocusEdgeHorzScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FocusEdgeHorzScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
