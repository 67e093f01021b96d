package com.cyvonia.cam.android.communication.view;

import androidx.viewpager.widget.ViewPager;

/**
 * Indicator bound to a ViewPager; it also receives the pager's page changes.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * 绑定ViewPager
     * 
     * @param view
     */
    public void setViewPager(ViewPager view);

    /**
     * 绑定ViewPager,并且设置当前显示的page
     * 
     * @param view
     * @param initialPosition
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * 设置当前显示的page
     * 
     * @param item
     */
    public void setCurrentItem(int item);

    /**
     * 外部传入PageIndicator界面更改时的监听
     * 
     * @param listener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * 手动刷新View
     */
    public void notifyDataSetChanged();

}
