/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served here: the map view. It draws no map (no renderer here) but keeps its BaiduMap with the
 * overlays and the centre; its children (e.g. an info window's view) are laid out as in a
 * FrameLayout.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private BaiduMap map;
    private boolean zoomControls = true;
    private boolean scaleControl = true;

    public MapView(Context context) {
        this(context, (BaiduMapOptions) null);
    }

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        init(context, options);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null);
    }

    private void init(Context context, BaiduMapOptions options) {
        BitmapDescriptorFactory.init(context);
        map = new BaiduMap(this, options != null ? options.mapStatus : null);
        if (options != null) {
            zoomControls = options.zoomControlsEnabled;
            scaleControl = options.scaleControlEnabled;
        }
    }

    public BaiduMap getMap() {
        return map;
    }

    /** As the SDK's map view: it takes the room its parent offers, also when added without layout params. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.onLoaded();
    }

    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    public void showScaleControl(boolean show) {
        scaleControl = show;
    }

    public boolean isShowZoomControls() {
        return zoomControls;
    }

    public boolean isShowScaleControl() {
        return scaleControl;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }
}
