package com.cyvonia.cam.android.utils.pageindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * ViewPager 的标签栏：每页一个标签（标题取自 PagerAdapter.getPageTitle），点击切换页面，
 * 当前页标签高亮并有下划线。标签可带副标题（如数量）和文字右边的待办数。
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	private static final int COLOR_SELECTED = Color.parseColor("#1E90FF");
	private static final int COLOR_NORMAL = Color.parseColor("#333333");

	private final LinearLayout mTabLayout;
	private final ArrayList<Tab> mTabs = new ArrayList<Tab>();
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedTabIndex;
	private boolean mHasSubTitle;

	private class Tab {
		LinearLayout root;
		TextView title;
		TextView sub;
		TextView todo;
		View line;
	}

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				getResources().getDisplayMetrics());
	}

	/** 标签是否显示副标题 */
	public void setHasSubTitle(boolean hasSubTitle) {
		mHasSubTitle = hasSubTitle;
		for (Tab tab : mTabs) {
			tab.sub.setVisibility(hasSubTitle ? View.VISIBLE : View.GONE);
		}
	}

	/** 设置第 index 个标签的副标题 */
	public void setItemSub(int index, String sub) {
		if (index < 0 || index >= mTabs.size()) {
			return;
		}
		mTabs.get(index).sub.setText(sub);
	}

	/** 第 index 个标签右上角的待办数，0 或空时不显示 */
	public void setItemTodoCount(int index, Integer count) {
		if (index < 0 || index >= mTabs.size()) {
			return;
		}
		TextView todo = mTabs.get(index).todo;
		if (count == null || count <= 0) {
			todo.setVisibility(View.GONE);
		} else {
			todo.setText(count > 99 ? "99+" : String.valueOf(count));
			todo.setVisibility(View.VISIBLE);
		}
	}

	public void setItemTodoCount(int index, int count) {
		setItemTodoCount(index, Integer.valueOf(count));
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		view.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		mTabs.clear();
		PagerAdapter adapter = mViewPager.getAdapter();
		IconPagerAdapter iconAdapter = null;
		if (adapter instanceof IconPagerAdapter) {
			iconAdapter = (IconPagerAdapter) adapter;
		}
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				title = "";
			}
			int iconResId = iconAdapter != null ? iconAdapter.getIconResId(i) : 0;
			addTab(i, title, iconResId);
		}
		if (mSelectedTabIndex > count - 1) {
			mSelectedTabIndex = count - 1;
		}
		setCurrentItem(mViewPager.getCurrentItem());
		requestLayout();
	}

	private void addTab(final int index, CharSequence text, int iconResId) {
		Context context = getContext();
		Tab tab = new Tab();
		tab.root = new LinearLayout(context);
		tab.root.setOrientation(LinearLayout.VERTICAL);
		tab.root.setGravity(Gravity.CENTER_HORIZONTAL);

		// the words, then the to-do count beside them
		LinearLayout titleFrame = new LinearLayout(context);
		titleFrame.setGravity(Gravity.CENTER);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		tab.title = new TextView(context);
		tab.title.setText(text);
		tab.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tab.title.setGravity(Gravity.CENTER);
		tab.title.setSingleLine(true);
		if (iconResId != 0) {
			tab.title.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
		}
		texts.addView(tab.title);
		tab.sub = new TextView(context);
		tab.sub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tab.sub.setGravity(Gravity.CENTER);
		tab.sub.setVisibility(mHasSubTitle ? View.VISIBLE : View.GONE);
		texts.addView(tab.sub);
		titleFrame.addView(texts, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		tab.todo = new TextView(context);
		tab.todo.setTextColor(Color.WHITE);
		tab.todo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		tab.todo.setGravity(Gravity.CENTER);
		tab.todo.setMinWidth(dp(16));
		tab.todo.setPadding(dp(3), 0, dp(3), 0);
		GradientDrawable badge = new GradientDrawable();
		badge.setColor(Color.RED);
		badge.setCornerRadius(dp(8));
		tab.todo.setBackground(badge);
		tab.todo.setVisibility(View.GONE);
		LinearLayout.LayoutParams todoLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, dp(16));
		todoLp.leftMargin = dp(4);
		titleFrame.addView(tab.todo, todoLp);

		LinearLayout.LayoutParams frameLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1);
		frameLp.gravity = Gravity.CENTER_HORIZONTAL;
		titleFrame.setPadding(dp(12), dp(4), dp(12), dp(4));
		tab.root.addView(titleFrame, frameLp);

		tab.line = new View(context);
		tab.line.setBackgroundColor(COLOR_SELECTED);
		tab.root.addView(tab.line, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dp(2)));

		tab.root.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(index);
			}
		});
		// each tab as wide as its words, the room left shared out: five tabs on a phone keep 抄送给我 whole
		mTabLayout.addView(tab.root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		mTabs.add(tab);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mSelectedTabIndex = item;
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < mTabs.size(); i++) {
			Tab tab = mTabs.get(i);
			boolean selected = i == item;
			tab.root.setSelected(selected);
			tab.title.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			tab.sub.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			tab.line.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
			if (selected) {
				final View tabView = tab.root;
				post(new Runnable() {
					@Override
					public void run() {
						smoothScrollTo(tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2, 0);
					}
				});
			}
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
