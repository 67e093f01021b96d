/*
 * A ViewFlipper that pages through a sequence of views by swipe gestures, creating each page on
 * demand from a listener instead of holding every page. Once a listener is set, a gesture detector
 * intercepts touches and calls back into flingToNext or flingToPrevious, which move index down or
 * up by one within -1 to size-1. Each move keeps at most two children: the page just built is
 * inserted at position 0 and shown, and the page it replaces moves to position 1 until the next
 * move removes it.
 */
package com.cyvonia.cam.android.phone;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * 自定义ViewFlipper，实现手势滑动切换张图片
 * 
 * 
 */

@Deprecated
public class LeaveViewFlipper extends ViewFlipper  implements
		LeaveGestureListener.OnFlingListener {

	/**
	 * Page count that bounds index from above in flingToPrevious; callers must keep it current.
	 */
	public int size = 0;

	/**
	 * Position of the page now shown; -1 is the lowest value flingToNext allows.
	 */
	private int index = -1;

	private GestureDetector mGestureDetector = null;
	private OnViewFlipperListener mOnViewFlipperListener = null;

	
	public LeaveViewFlipper(Context context) {
		super(context);
	}


	public LeaveViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置某一页显示时用到的index(表示view的位置)，默认为-1
	 * 
	 * @param index
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * 给ViewFlipper设置实现切换时加载View的监听器, 并实现手势操作
	 * 
	 * @param onViewFlipperListener
	 */
	public void setOnViewFlipperListener(
			OnViewFlipperListener onViewFlipperListener) {
		this.mOnViewFlipperListener = onViewFlipperListener;
		// 使用手势对View进行操作
		LeaveGestureListener myGestureListener = new LeaveGestureListener();
		myGestureListener.setOnFlingListener(this);
		// A listener must be set before any swipe works, because onInterceptTouchEvent only
		// consults the detector when it is non-null.
		mGestureDetector = new GestureDetector(myGestureListener);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With a detector, every intercept decision is the detector's: a consumed gesture is taken
		// from the children.
		return mGestureDetector != null ? mGestureDetector.onTouchEvent(ev)
				: super.onInterceptTouchEvent(ev);
	}

	@Override
	public void flingToNext(boolean hasAnimation) {
		index--;
		// 防止快速滑动时index溢出
		if (index < -1) {
			index = -1;
		} else if (mOnViewFlipperListener != null) {
			int childCnt = getChildCount();
			// 删除已经划过的view
			if (childCnt == 2) {
				// Drops the older page so the view being shown, now at 1 after the insert, is the
				// only one kept.
				removeViewAt(1);
			}
			// 执行上一张view的加载
			addView(mOnViewFlipperListener.getNextView(index), 0);
			// 切换方向向右
			if (childCnt != 0) {
				if (hasAnimation) {
					setInAnimation(getContext(), R.anim.slide_in_right);
					setOutAnimation(getContext(), R.anim.slide_out_left);
				} else {
					setInAnimation(getContext(), R.anim.slide_in_right_null);
					setOutAnimation(getContext(), R.anim.slide_out_left_null);
				}
				// Position 0 always holds the newly built page.
				setDisplayedChild(0);
			}
		}
	}

	@Override
	public void flingToPrevious(boolean hasAnimation,boolean hasAppend,Handler handler) {
		index++;
		// 防止快速滑动时index溢出
		if (index > size-1) {
			index = size-1;
			
			if(hasAppend && handler != null){
				handler.sendEmptyMessage(size);
			}
			
		} else if (mOnViewFlipperListener != null) {
			int childCnt = getChildCount();
			// 删除已经划过的view
			if (childCnt == 2) {
				removeViewAt(1);
			}
			// 执行下一张view的加载
			addView(mOnViewFlipperListener.getPreviousView(index), 0);
			// 切换方向向左
			if (childCnt != 0) {
				if (hasAnimation) {
					setInAnimation(getContext(), R.anim.slide_in_left);
					setOutAnimation(getContext(), R.anim.slide_out_right);
				} else {
					setInAnimation(getContext(), R.anim.slide_in_left_null);
					setOutAnimation(getContext(), R.anim.slide_out_right_null);
				}
				setDisplayedChild(0);
			}
		}
	}

	/**
	 * Supplies the view for a given index; flingToNext calls getNextView and flingToPrevious calls
	 * getPreviousView.
	 */
	public interface OnViewFlipperListener {
		public View getNextView(int index); // 返回下一张view

		public View getPreviousView(int index); // 返回上一张view
	}
}
