/*
 * Serves a fixed list of prebuilt views as ViewPager pages. Each page object is the view itself,
 * and the views are added and removed rather than recreated.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class PageAdapter extends PagerAdapter {
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 页面列表
     */
    private List<View> pageList;

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    public PageAdapter(Context context, List<View> pagelist) {
        // Keeps the application context instead of the context passed in.
        mContext = context.getApplicationContext();
        pageList = pagelist;
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inserted at child index 0 and returned as its own key, which
        // isViewFromObject matches by identity.
        View view = pageList.get(position);
        ((ViewPager) container).addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged treat every page as changed, so all pages are
        // removed and added again.
        return POSITION_NONE;
    }
}
