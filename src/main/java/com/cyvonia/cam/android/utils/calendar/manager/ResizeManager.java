package com.cyvonia.cam.android.utils.calendar.manager;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.cyvonia.cam.android.utils.calendar.CollapseCalendarView;

/**
 * 日历的手势：上下滑动在按周和按月之间切换（下拉展开为月，上推收起为周），左右滑动翻到上一/下一月（周）。
 * forbidPullDown 为 true 时不能下拉展开。
 */
public class ResizeManager {

	private final CollapseCalendarView mCalendarView;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;
	private boolean mHandled;

	/** 禁止下拉展开为按月显示 */
	public boolean forbidPullDown = false;

	public ResizeManager(CollapseCalendarView calendarView) {
		mCalendarView = calendarView;
		mTouchSlop = ViewConfiguration.get(calendarView.getContext()).getScaledTouchSlop();
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mHandled = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (dx > mTouchSlop * 2 || dy > mTouchSlop * 2) {
				mDragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mHandled = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mHandled) {
				handleSwipe(ev.getX() - mDownX, ev.getY() - mDownY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		default:
			return true;
		}
	}

	private void handleSwipe(float dx, float dy) {
		if (mCalendarView.getManager() == null) {
			return;
		}
		int threshold = mTouchSlop * 3;
		if (Math.abs(dy) > threshold && Math.abs(dy) > Math.abs(dx)) {
			mHandled = true;
			CalendarManager.State state = mCalendarView.getManager().getState();
			if (dy > 0 && state == CalendarManager.State.WEEK && !forbidPullDown) {
				mCalendarView.weekToMonth();
				mCalendarView.populateLayout();
			} else if (dy < 0 && state == CalendarManager.State.MONTH) {
				mCalendarView.monthToWeek();
				mCalendarView.populateLayout();
			}
		} else if (Math.abs(dx) > threshold && Math.abs(dx) > Math.abs(dy)) {
			mHandled = true;
			if (dx > 0) {
				mCalendarView.prev();
			} else {
				mCalendarView.next();
			}
		}
	}

	/** 每次绘制前调用；切换是立即完成的，没有进行中的动画需要推进 */
	public void onDraw() {
	}

	/** 视图移除时释放手势状态 */
	public void recycle() {
		mDragging = false;
		mHandled = false;
	}
}
