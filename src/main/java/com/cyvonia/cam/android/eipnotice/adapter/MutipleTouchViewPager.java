/*
 * A ViewPager that lets itself intercept multi-pointer gestures even after a child has asked it
 * not to, while keeping the child's request for single-pointer events.
 */
package com.cyvonia.cam.android.eipnotice.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MutipleTouchViewPager extends ViewPager {

	private boolean mIsDisallowIntercept = false;

	public MutipleTouchViewPager(Context context) {
		super(context);
	}

	public MutipleTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// The flag is kept here because the parent does not expose it, and dispatchTouchEvent
		// reads it to decide when to lift the block.
		mIsDisallowIntercept = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With several pointers down, lift the intercept block for this dispatch and restore it afterwards
		if (ev.getPointerCount() > 1 && mIsDisallowIntercept) {
			requestDisallowInterceptTouchEvent(false);
			boolean handled = super.dispatchTouchEvent(ev);
			requestDisallowInterceptTouchEvent(true);
			return handled;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

}
