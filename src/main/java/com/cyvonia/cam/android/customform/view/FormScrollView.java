/*
 * A ScrollView that passes each change of its scroll position to one optional listener, set with
 * setScrollViewListener. Until a listener is set, or after null is passed, it scrolls exactly like
 * a plain ScrollView.
 */
package com.cyvonia.cam.android.customform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.cyvonia.cam.android.customform.inf.ScrollViewListener;

public class FormScrollView extends ScrollView {
	private ScrollViewListener scrollViewListener = null;

	public FormScrollView(Context context) {
		super(context);
	}

	public FormScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FormScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int ol, int ot) {
		super.onScrollChanged(l, t, ol, ot);
		// The listener hears of the change only after the base class has handled it, and gets the
		// new horizontal and vertical offsets, then the old ones.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(l, t, ol, ot);
		}
	}
}
