package com.cyvonia.cam.android.customervisit.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘弹出和收起：根视图可见高度变化超过 200 像素时认为键盘弹出/收起，回调键盘高度。
 */
public class SoftKeyBoardListener {

	private static final int MIN_KEYBOARD_HEIGHT = 200;

	private View rootView;
	private int rootViewVisibleHeight;
	private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

	public SoftKeyBoardListener(Activity activity) {
		rootView = activity.getWindow().getDecorView();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						rootView.getWindowVisibleDisplayFrame(r);
						int visibleHeight = r.height();
						if (rootViewVisibleHeight == 0) {
							rootViewVisibleHeight = visibleHeight;
							return;
						}
						if (rootViewVisibleHeight == visibleHeight) {
							return;
						}
						if (rootViewVisibleHeight - visibleHeight > MIN_KEYBOARD_HEIGHT) {
							if (onSoftKeyBoardChangeListener != null) {
								onSoftKeyBoardChangeListener
										.keyBoardShow(rootViewVisibleHeight - visibleHeight);
							}
							rootViewVisibleHeight = visibleHeight;
						} else if (visibleHeight - rootViewVisibleHeight > MIN_KEYBOARD_HEIGHT) {
							if (onSoftKeyBoardChangeListener != null) {
								onSoftKeyBoardChangeListener
										.keyBoardHide(visibleHeight - rootViewVisibleHeight);
							}
							rootViewVisibleHeight = visibleHeight;
						}
					}
				});
	}

	private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
		this.onSoftKeyBoardChangeListener = listener;
	}

	public interface OnSoftKeyBoardChangeListener {
		void keyBoardShow(int height);

		void keyBoardHide(int height);
	}

	public static void setListener(Activity activity,
			OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
		SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
		softKeyBoardListener.setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener);
	}
}
