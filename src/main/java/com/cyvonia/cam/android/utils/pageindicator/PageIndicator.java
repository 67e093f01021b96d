/*
 * Contract for a ViewPager page indicator: it takes page-change callbacks, can forward them to
 * another listener, and refreshes when the data changes.
 */
package com.cyvonia.cam.android.utils.pageindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged();

}
