/*
 * Single-method callback that hands the implementer the view to refresh.
 */
package com.cyvonia.cam.android.customform.listener;

import android.view.View;

/**
 * 点击重新刷新图片加载
 */

public interface LoadPicListenser {
	void onRefresh(View _View);
}
