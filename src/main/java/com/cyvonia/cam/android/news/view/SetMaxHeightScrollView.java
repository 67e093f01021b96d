package com.cyvonia.cam.android.news.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView whose height is limited by an AT_MOST bound. The bound is the value given to
 * setMaxHeight when positive, and otherwise one third of the display height. It replaces the
 * parent's height spec on every measure, so content shorter than the bound keeps its own height
 * and taller content scrolls.
 */
public class SetMaxHeightScrollView extends ScrollView {

    /**
     * Kept only to reach the Activity's window manager in onMeasure.
     */
    private Context mContext;
    /**
     * Zero or a negative value means no explicit limit, which selects the one-third-of-screen
     * default.
     */
    private int maxHeight = 0;

    public SetMaxHeightScrollView(Context context) {
        super(context);
        init(context);

    }

    public SetMaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SetMaxHeightScrollView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SetMaxHeightScrollView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * 提供设置最大高度方法
     * 
     * @Title: setMaxHeight
     * @param maxHeight
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // The parent's height spec is discarded, so the limit holds even inside an unbounded
            // parent.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                    MeasureSpec.AT_MOST);
        } else {
            try {
                // This works only when the view was created with an Activity context. Any other
                // context fails the cast, the exception is printed, and the parent's height spec
                // is used unchanged.
                Display display = ((Activity) mContext).getWindowManager()
                        .getDefaultDisplay();
                DisplayMetrics metric = new DisplayMetrics();
                display.getMetrics(metric);
                // Integer division applies: a display 1920 pixels high gives at most 640 pixels.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        metric.heightPixels / 3, MeasureSpec.AT_MOST);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
