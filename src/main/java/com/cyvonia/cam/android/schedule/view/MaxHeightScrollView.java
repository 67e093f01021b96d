/*
 * A ScrollView whose measured height is capped at 90dp, converted to pixels for the current
 * density. All three constructors lead to the last one, which keeps the context that the
 * conversion needs.
 */
package com.cyvonia.cam.android.schedule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.cyvonia.cam.android.phone.util.DensityUtil;

public class MaxHeightScrollView extends ScrollView {

	private Context mContext;
	public MaxHeightScrollView(Context context) {
	    this(context, null);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度最多为90dp
		try {
			// The parent's height spec is replaced, not combined, so the cap applies even when the
			// parent offers less or asks for an exact height. If the conversion throws, the
			// original spec is measured instead.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					DensityUtil.dip2px(mContext, 90f), MeasureSpec.AT_MOST);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
