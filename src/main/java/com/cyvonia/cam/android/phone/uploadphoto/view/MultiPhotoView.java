/*
 * Lays out an adapter's item views as a grid of square cells inside a vertical LinearLayout, with
 * one horizontal row LinearLayout for each group of mColumn items. A global layout listener
 * computes the cell size once from the parent's measured width. initView builds nothing until both
 * an adapter and that size exist, so whichever of setAdapter or the first usable layout pass comes
 * second draws the grid. Later adapter changes rebuild the grid through a data set observer, which
 * reuses the earlier rows and item views.
 */
package com.cyvonia.cam.android.phone.uploadphoto.view;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.LinkedList;

public class MultiPhotoView
{
	// 每行的个数
	private int mColumn = 4;
	// 两列的间距
	private int mHorSpace = 10;
	// 两行的间距
	private int mVerSpace = 10;
	/** 父容器 */
	private LinearLayout lyParentLinearLayout;
	/** 每一个view的宽度 */
	private int mItemWidth = -1;
	private BaseAdapter mAdapter;
	private View.OnClickListener mClickListener;

	@SuppressWarnings("deprecation")
	public MultiPhotoView(LinearLayout lyParentLinearLayout)
	{
		super();
		this.lyParentLinearLayout = lyParentLinearLayout;
		// Starts from an empty parent, so every child that initView later recycles is a row added
		// by this class.
		this.lyParentLinearLayout.removeAllViews();
		this.lyParentLinearLayout.setOrientation(LinearLayout.VERTICAL);
		this.lyParentLinearLayout.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{

					@Override
					@SuppressLint("NewApi")
					public void onGlobalLayout()
					{
						// Runs on every layout pass until a positive width is found; the initial
						// value -1 counts as unknown.
						if (mItemWidth <= 0)
						{
							// Example: measured 1000, 4 columns, 10 spacing, no padding gives
							// (1000 - 30) / 4 = 242 px per cell. A narrow or not yet sized parent
							// gives zero or less, and the listener then waits for a later pass.
							mItemWidth = (lyParentLinearLayout
									.getMeasuredWidth()
									- (mColumn - 1) * mHorSpace
									- MultiPhotoView.this.lyParentLinearLayout
											.getPaddingLeft()
									- MultiPhotoView.this.lyParentLinearLayout
											.getPaddingRight()) / mColumn;
							if (mItemWidth <= 0)
								return;
							// The removal method was renamed at API 16. Either call stops any
							// further width calculation, so mItemWidth keeps its first positive
							// value.
							if (Build.VERSION.SDK_INT >= 16)
								MultiPhotoView.this.lyParentLinearLayout
										.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							else
								MultiPhotoView.this.lyParentLinearLayout
										.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							initView();
						}

					}
				});

	}

	// 根据布局参数创建LinearLayout
	private LinearLayout createLinearLayout(LinearLayout linearLayout)
	{
		if (linearLayout == null)
		{
			linearLayout = new LinearLayout(lyParentLinearLayout.getContext());
		}
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		return linearLayout;
	}

	@SuppressLint("NewApi")
	public void initView()
	{
		// 当适配器为空或者view的宽度错误时
		if (mAdapter == null || mItemWidth <= 0)
			return;
		// Rows are emptied before reuse because a view that still has a parent cannot be added to
		// another one.
		LinkedList<LinearLayout> listRecycledLinearLayouts = new LinkedList<LinearLayout>();
		LinkedList<View> listRecycledViews = new LinkedList<View>();
		// 将可用的LinearLayout和item进行回收利用
		for (int i = 0; i < lyParentLinearLayout.getChildCount(); i++)
		{
			View v = lyParentLinearLayout.getChildAt(i);
			if (v instanceof LinearLayout)
			{
				LinearLayout ll = (LinearLayout) v;
				listRecycledLinearLayouts.add(ll);
				for (int j = 0; j < ll.getChildCount(); j++)
					listRecycledViews.add(ll.getChildAt(j));
				ll.removeAllViews();
			}
		}

		lyParentLinearLayout.removeAllViews();

		LinearLayout.LayoutParams lp;
		// For example, 10 items in 4 columns give 3 rows, numbered 0 to 2, and only items in row 2
		// get no bottom margin.
		int maxRow2 = (int) Math.ceil((float) mAdapter.getCount() / mColumn);
		int row2 = -1;
		LinearLayout currentLl = null;
		for (int i = 0; i < mAdapter.getCount(); i++)
		{
			// poll returns null once the pool is empty, and the adapter then has no view to reuse.
			View view = mAdapter.getView(i, listRecycledViews.poll(), null);

			view.setClickable(true);
			view.setOnClickListener(mClickListener);
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			if (layoutParams != null
					&& layoutParams instanceof LinearLayout.LayoutParams)
				lp = (LinearLayout.LayoutParams) layoutParams;
			else
			{
				lp = new LinearLayout.LayoutParams(mItemWidth, mItemWidth);
				view.setLayoutParams(lp);
			}
			lp.width = mItemWidth;
			lp.height = mItemWidth;
			// Items 0, 4, 8 and so on (with 4 columns) start a new row with no left margin; row2
			// starts at -1 so the first row is 0.
			if (i % mColumn != 0)
				lp.leftMargin = mHorSpace;
			else
			{
				row2++;
				lp.leftMargin = 0;
				// 创建布局
				currentLl = createLinearLayout(listRecycledLinearLayouts.poll());
				lyParentLinearLayout.addView(currentLl);
			}
			if (row2 != maxRow2 - 1)
				lp.bottomMargin = mVerSpace;
			else
				lp.bottomMargin = 0;
			currentLl.addView(view);
		}
		listRecycledLinearLayouts.clear();
		listRecycledViews.clear();
	}

	/** 回收资源 */
	public void recycle()
	{
		if (mAdapter != null)
		{
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
			mAdapter = null;
		}
		if (lyParentLinearLayout != null)
		{
			lyParentLinearLayout.removeAllViews();
			lyParentLinearLayout = null;
		}
	}

	public void setAdapter(BaseAdapter adapter)
	{
		// Passing the same adapter again does nothing, which also avoids registering the observer
		// twice.
		if (mAdapter != adapter)
		{
			if (mAdapter != null)
				mAdapter.unregisterDataSetObserver(mDataSetObserver);
			this.mAdapter = adapter;
			mAdapter.registerDataSetObserver(mDataSetObserver);
			initView();
		}
	}

	/**
	 * Created as a field initializer, so it exists before any setAdapter call. Only onChanged
	 * rebuilds the grid; onInvalidated leaves it as it is.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			super.onChanged();
			initView();
		}

		@Override
		public void onInvalidated()
		{
			super.onInvalidated();
		}
	};

	public void setColumn(int column)
	{
		// Clamped to at least 1, so the width division and i % mColumn never divide by zero. It
		// triggers no rebuild, and it does not change a cell width that was already computed.
		this.mColumn = Math.max(1, column);
	}

	public void setOnClickListener(View.OnClickListener listener)
	{
		// Applied to item views only during the next initView.
		this.mClickListener = listener;
	}

	public void setVisibility(int v)
	{
		lyParentLinearLayout.setVisibility(v);
	}
}
