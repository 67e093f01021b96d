package com.cyvonia.cam.android.utils.pageindicator;

/**
 * Gives an indicator a drawable resource for each page index.
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	// From PagerAdapter
	int getCount();
}
