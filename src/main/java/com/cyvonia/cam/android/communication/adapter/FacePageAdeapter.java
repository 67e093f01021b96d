package com.cyvonia.cam.android.communication.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.cyvonia.cam.android.communication.view.JazzyViewPager;

import java.util.List;

/**
 * 表情/工具栏分页适配器, 每页一个GridView
 */
public class FacePageAdeapter extends PagerAdapter {

	private List<View> pageViews;
	private JazzyViewPager viewPager;

	public FacePageAdeapter(List<View> pageViews, JazzyViewPager viewPager) {
		this.pageViews = pageViews;
		this.viewPager = viewPager;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageViews.get(position);
		viewPager.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		viewPager.removeView((View) object);
	}
}
