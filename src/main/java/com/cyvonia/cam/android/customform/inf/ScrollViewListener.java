/*
 * Callback for scroll changes that receives the current and previous y and w values.
 */
package com.cyvonia.cam.android.customform.inf;

/**
 * 卡片详情的滚动监听
 */
public interface ScrollViewListener {
		void onScrollChanged(int y, int oldy, int w, int oldw);
}
