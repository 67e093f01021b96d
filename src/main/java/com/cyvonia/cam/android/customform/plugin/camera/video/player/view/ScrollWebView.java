/*
 * A WebView that passes each scroll-position change to one optional listener, after the WebView's
 * own scroll handling has run.
 */
package com.cyvonia.cam.android.customform.plugin.camera.video.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollWebView extends WebView {
    private OnScrollListener mOnScrollListener;
    
    public ScrollWebView(Context context) {
        super(context);
    }
    
    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass handler runs first, so the WebView's internal scroll state is already
        // updated when the listener is called.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(l, t, oldl, oldt);
        }
    }
    
    public OnScrollListener getOnScrollListener() {
        return this.mOnScrollListener;
    }
    
    /**
     * Only one listener is kept: a new one replaces the old, and null turns forwarding off.
     */
    public void setOnScrollListener(OnScrollListener l) {
        this.mOnScrollListener = l;
    }
    
    /**
     * Receives the new left and top scroll offsets, followed by the previous ones.
     */
    public interface OnScrollListener {
        public void onScroll(int l, int t, int oldl, int oldt);
    }
}
