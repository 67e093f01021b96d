package com.cyvonia.cam.android.phone.uploadphoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 左右滑动切换大图的容器。图片可缩放（多指触摸），多指事件在切页判断中出错时忽略该事件。
 */
public class SlideViewGroup extends ViewPager {

	public SlideViewGroup(Context context) {
		super(context);
	}

	public SlideViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
