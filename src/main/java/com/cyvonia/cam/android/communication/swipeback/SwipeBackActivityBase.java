/*
 * Methods an activity exposes to reach its SwipeBackLayout, toggle swipe-back, and scroll itself
 * closed.
 */
package com.cyvonia.cam.android.communication.swipeback;

public interface SwipeBackActivityBase {
	public SwipeBackLayout getSwipeBackLayout();

	public void setSwipeBackEnable(boolean enable);

	public void scrollToFinishActivity();
}
