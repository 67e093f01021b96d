package com.cyvonia.cam.android.phone.view.flowtag;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式标签：标签从左到右排列，放不下时换行。标签由 ListAdapter 提供；
 * 选择模式为不选（0）、单选（1）、多选（2），选中的标签 setSelected(true)，选择变化时回调 OnTagSelectListener。
 * 适配器实现 OnInitSelectedPosition 时按它给出初始选中项。
 */
public class FlowTagLayout extends ViewGroup {

	public static final int FLOW_TAG_CHECKED_NONE = 0;
	public static final int FLOW_TAG_CHECKED_SINGLE = 1;
	public static final int FLOW_TAG_CHECKED_MULTI = 2;

	private ListAdapter mAdapter;
	private AdapterDataSetObserver mDataSetObserver;
	private OnTagClickListener mOnTagClickListener;
	private OnTagSelectListener mOnTagSelectListener;
	private int mTagCheckMode = FLOW_TAG_CHECKED_NONE;
	private boolean mCanClick = true;
	private final SparseBooleanArray mCheckedTagArray = new SparseBooleanArray();

	public FlowTagLayout(Context context) {
		super(context);
	}

	public FlowTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		int maxWidth = modeWidth == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: sizeWidth - getPaddingLeft() - getPaddingRight();

		int resultWidth = 0;
		int resultHeight = 0;
		int lineWidth = 0;
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lineWidth + childWidth > maxWidth && lineWidth > 0) {
				resultWidth = Math.max(resultWidth, lineWidth);
				resultHeight += lineHeight;
				lineWidth = childWidth;
				lineHeight = childHeight;
			} else {
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
		}
		resultWidth = Math.max(resultWidth, lineWidth) + getPaddingLeft() + getPaddingRight();
		resultHeight += lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : Math.min(resultWidth,
				modeWidth == MeasureSpec.AT_MOST ? sizeWidth : resultWidth),
				modeHeight == MeasureSpec.EXACTLY ? sizeHeight : resultHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int childLeft = getPaddingLeft();
		int childTop = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (childLeft + lp.leftMargin + w + lp.rightMargin > maxRight
					&& childLeft > getPaddingLeft()) {
				childLeft = getPaddingLeft();
				childTop += lineHeight;
				lineHeight = 0;
			}
			int left = childLeft + lp.leftMargin;
			int top = childTop + lp.topMargin;
			child.layout(left, top, left + w, top + h);
			childLeft += lp.leftMargin + w + lp.rightMargin;
			lineHeight = Math.max(lineHeight, h + lp.topMargin + lp.bottomMargin);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	public void setOnTagSelectListener(OnTagSelectListener listener) {
		mOnTagSelectListener = listener;
	}

	/** 是否可以点击选择（只读时为 false） */
	public void setCanClick(boolean canClick) {
		mCanClick = canClick;
	}

	public void setTagCheckedMode(int tagMode) {
		mTagCheckMode = tagMode;
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		removeAllViews();
		mAdapter = adapter;
		if (mAdapter != null) {
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
			reloadData();
		}
	}

	private void reloadData() {
		removeAllViews();
		mCheckedTagArray.clear();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			final View childView = mAdapter.getView(i, null, this);
			addView(childView, new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			boolean selected = false;
			if (mAdapter instanceof OnInitSelectedPosition) {
				selected = ((OnInitSelectedPosition) mAdapter).isSelectedPosition(i);
				if (mTagCheckMode == FLOW_TAG_CHECKED_SINGLE && selected) {
					// 单选只保留第一个
					for (int k = 0; k < mCheckedTagArray.size(); k++) {
						if (mCheckedTagArray.valueAt(k)) {
							selected = false;
						}
					}
				}
			}
			mCheckedTagArray.put(i, selected && mTagCheckMode != FLOW_TAG_CHECKED_NONE);
			childView.setSelected(mCheckedTagArray.get(i));
			childView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mCanClick) {
						return;
					}
					if (mTagCheckMode == FLOW_TAG_CHECKED_NONE) {
						if (mOnTagClickListener != null) {
							mOnTagClickListener.onItemClick(FlowTagLayout.this, childView, position);
						}
					} else if (mTagCheckMode == FLOW_TAG_CHECKED_SINGLE) {
						boolean wasChecked = mCheckedTagArray.get(position);
						for (int k = 0; k < mAdapter.getCount(); k++) {
							mCheckedTagArray.put(k, false);
							getChildAt(k).setSelected(false);
						}
						if (!wasChecked) {
							mCheckedTagArray.put(position, true);
							childView.setSelected(true);
						}
						notifySelected();
					} else {
						boolean checked = !mCheckedTagArray.get(position);
						mCheckedTagArray.put(position, checked);
						childView.setSelected(checked);
						notifySelected();
					}
				}
			});
		}
	}

	private void notifySelected() {
		if (mOnTagSelectListener == null) {
			return;
		}
		List<Integer> list = new ArrayList<Integer>();
		for (int k = 0; k < mAdapter.getCount(); k++) {
			if (mCheckedTagArray.get(k)) {
				list.add(k);
			}
		}
		mOnTagSelectListener.onItemSelect(this, list);
	}

	private class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			super.onChanged();
			reloadData();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
		}
	}
}
