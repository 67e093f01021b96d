package com.cyvonia.cam.android.utils.calendar.models;

/**
 * A part of the calendar that moves while it folds between week and month: onAnimate gets the
 * progress (0 to 1), onFinish the end state.
 */
public abstract class AbstractViewHolder {

	public abstract void onFinish(boolean down);

	protected abstract void onAnimate(float ratio);
}
