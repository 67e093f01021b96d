package com.cyvonia.cam.android.communication.swipeback;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 可右滑返回的界面根布局(SwipeBackActivityBase提供)
 */
public class SwipeBackLayout extends FrameLayout {

	public SwipeBackLayout(Context context) {
		super(context);
	}
}
