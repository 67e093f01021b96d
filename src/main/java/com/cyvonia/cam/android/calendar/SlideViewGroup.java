package com.cyvonia.cam.android.calendar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.cyvonia.cam.android.phone.CAMApp;

/**
 * 横向分屏的容器：每个子视图占满一屏，左右滑动换屏，换屏后回调 ScreenChangedListener。
 */
public class SlideViewGroup extends ViewGroup {

	public interface ScreenChangedListener {
		void onScreenChanged(int screen);
	}

	private final Scroller scroller;
	private final int touchSlop;
	private int currentScreen;
	private float downX;
	private float lastX;
	private boolean dragging;
	private ScreenChangedListener listener;

	public SlideViewGroup(Context context, CAMApp app) {
		super(context);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenChangeListener(ScreenChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		scrollTo(currentScreen * width, 0);
	}

	/** 滑到某一屏，并回调换屏 */
	public void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		currentScreen = screen;
		int dx = screen * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		if (listener != null) {
			listener.onScreenChanged(screen);
		}
	}

	/** 直接停在某一屏，不回调 */
	public void setToScreen(int screen) {
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scroller.forceFinished(true);
		scrollTo(currentScreen * getWidth(), 0);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (lastX - event.getX()), 0);
			lastX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float moved = event.getX() - downX;
			int width = getWidth();
			if (moved > width / 4f) {
				snapToScreen(currentScreen - 1);
			} else if (moved < -width / 4f) {
				snapToScreen(currentScreen + 1);
			} else {
				snapToScreen(currentScreen);
			}
			dragging = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
