package com.cyvonia.cam.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动到底部时通知监听者（加载更多评论）。
 */
public class ScrollLoadMoreView extends ScrollView {

	private OnScrollToBottomListener onScrollToBottom;

	public ScrollLoadMoreView(Context context) {
		super(context);
	}

	public ScrollLoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollLoadMoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollToBottom != null && getChildCount() > 0 && t != oldt) {
			View child = getChildAt(getChildCount() - 1);
			boolean isBottom = t + getHeight() >= child.getBottom() + getPaddingBottom();
			onScrollToBottom.onScrollBottomListener(isBottom);
		}
	}

	public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
		onScrollToBottom = listener;
	}

	public interface OnScrollToBottomListener {
		public void onScrollBottomListener(boolean isBottom);
	}
}
