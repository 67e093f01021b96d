package com.cyvonia.cam.android.phone.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 输入框获得焦点即显示历史记录的下拉列表（不需要先输入字符）。
 */
public class InstantAutoComplete extends AutoCompleteTextView {

	public InstantAutoComplete(Context context) {
		super(context);
	}

	public InstantAutoComplete(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InstantAutoComplete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean enoughToFilter() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused && getAdapter() != null && getWindowVisibility() == VISIBLE) {
			performFiltering(getText(), 0);
			showDropDown();
		}
	}

	/** 按当前输入过滤下拉列表并显示 */
	public void actionFilter() {
		if (getAdapter() == null) {
			return;
		}
		performFiltering(getText(), 0);
		showDropDown();
	}
}
