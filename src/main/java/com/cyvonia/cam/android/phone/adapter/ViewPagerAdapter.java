package com.cyvonia.cam.android.phone.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.cyvonia.cam.android.phone.config.PropertiesConfig;

import java.util.List;

/**
 * 分页适配器，每页是一个已建好的视图：首页功能分页，以及引导页（点最后一页进入应用）。
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<? extends View> views;
    private Intent nextIntent;
    private Activity activity;

    public ViewPagerAdapter(List<? extends View> views) {
        this.views = views;
    }

    /**
     * 引导页：最后一页被点击时记下已看过引导，打开 nextIntent 并关闭引导页
     */
    public ViewPagerAdapter(List<? extends View> views, Intent nextIntent, Activity activity) {
        this.views = views;
        this.nextIntent = nextIntent;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view, 0);
        if (activity != null && nextIntent != null && position == views.size() - 1) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PropertiesConfig().saveProperty(activity, "isskipguide", "true");
                    activity.startActivity(nextIntent);
                    activity.finish();
                }
            });
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
