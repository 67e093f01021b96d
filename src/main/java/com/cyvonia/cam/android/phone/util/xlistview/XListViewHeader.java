package com.cyvonia.cam.android.phone.util.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的表头：提示文字和进度条，可见高度随手指下拉变化。
 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private TextView mHintTextView;
	private TextView mTimeTextView;
	private ProgressBar mProgressBar;
	private int mState = STATE_NORMAL;
	private int mContentHeight;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mContentHeight = (int) (60 * density);
		setOrientation(VERTICAL);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(HORIZONTAL);
		mContainer.setGravity(Gravity.CENTER);
		mProgressBar = new ProgressBar(context);
		int size = (int) (24 * density);
		mContainer.addView(mProgressBar, new LayoutParams(size, size));
		mProgressBar.setVisibility(View.GONE);
		mHintTextView = new TextView(context);
		mHintTextView.setText("下拉刷新");
		mHintTextView.setPadding((int) (8 * density), 0, 0, 0);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.addView(mHintTextView);
		mTimeTextView = new TextView(context);
		mTimeTextView.setTextSize(12);
		mTimeTextView.setVisibility(View.GONE);
		texts.addView(mTimeTextView);
		mContainer.addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// 初始高度为 0，下拉时才显示
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);
	}

	public void setState(int state) {
		if (state == mState)
			return;
		switch (state) {
		case STATE_NORMAL:
			mProgressBar.setVisibility(View.GONE);
			mHintTextView.setText("下拉刷新");
			break;
		case STATE_READY:
			mProgressBar.setVisibility(View.GONE);
			mHintTextView.setText("松开刷新数据");
			break;
		case STATE_REFRESHING:
			mProgressBar.setVisibility(View.VISIBLE);
			mHintTextView.setText("正在加载...");
			break;
		}
		mState = state;
	}

	/** 上次刷新时间 */
	public void setRefreshTime(String time) {
		mTimeTextView.setText("最后更新：" + time);
		mTimeTextView.setVisibility(View.VISIBLE);
	}

	public void setVisiableHeight(int height) {
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		return mContainer.getLayoutParams().height;
	}

	/** 刷新时保持显示的高度 */
	public int getContentHeight() {
		return mContentHeight;
	}
}
