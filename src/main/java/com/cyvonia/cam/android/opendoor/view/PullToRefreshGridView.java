package com.cyvonia.cam.android.opendoor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

/**
 * 可下拉刷新的网格：在顶部下拉松开后回调刷新，刷新提示由getView()给出，放在网格上方
 */
public class PullToRefreshGridView extends GridView {

	/** 下拉超过此距离（像素）松开即刷新 */
	private static final int REFRESH_DISTANCE = 120;

	private TextView headView;
	private OnRefreshListener refreshListener;
	private float downY = -1;
	private boolean refreshing = false;

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = new TextView(context);
		headView.setGravity(Gravity.CENTER);
		headView.setPadding(0, 20, 0, 20);
		headView.setText("正在刷新...");
		headView.setVisibility(View.GONE);
	}

	/** 刷新提示 */
	public View getView() {
		return headView;
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 刷新结束，隐藏提示 */
	public void onRefreshComplete() {
		refreshing = false;
		headView.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && !refreshing && ev.getY() - downY > REFRESH_DISTANCE && refreshListener != null) {
				refreshing = true;
				headView.setVisibility(View.VISIBLE);
				refreshListener.onRefresh();
			}
			downY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
