/*
 * Stand-in for the Weex SDK (com.taobao.weex), which is not served here (it needs its native
 * JavaScript engine): a native component of a page, with its host view (made on
 * first use through initComponentHostView) and its events.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.layout.ContentBoxMeasurement;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private final BasicComponentData mBasicComponentData;
    private final Set<String> events = new HashSet<>();
    private ContentBoxMeasurement contentBoxMeasurement;
    private Object extra;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        this.mInstance = instance;
        this.mParent = parent;
        this.mBasicComponentData = basicComponentData;
    }

    protected abstract T initComponentHostView(Context context);

    public T getHostView() {
        if (mHost == null && mInstance != null && mInstance.getContext() != null) {
            mHost = initComponentHostView(mInstance.getContext());
        }
        return mHost;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public Context getContext() {
        return mInstance == null ? null : mInstance.getContext();
    }

    public WXVContainer getParent() {
        return mParent;
    }

    public BasicComponentData getBasicComponentData() {
        return mBasicComponentData;
    }

    public String getRef() {
        return mBasicComponentData == null ? null : mBasicComponentData.mRef;
    }

    protected void setContentBoxMeasurement(ContentBoxMeasurement measurement) {
        this.contentBoxMeasurement = measurement;
    }

    public ContentBoxMeasurement getContentBoxMeasurement() {
        return contentBoxMeasurement;
    }

    public void updateExtra(Object data) {
        this.extra = data;
    }

    public Object getExtra() {
        return extra;
    }

    public void addEvent(String type) {
        events.add(type);
    }

    public boolean containsEvent(String type) {
        return events.contains(type);
    }

    /** Sends an event of this component to its page (only when the page listens for it). */
    public void fireEvent(String type, Map<String, Object> params) {
        if (mInstance != null && events.contains(type)) {
            mInstance.fireEvent(getRef(), type, params);
        }
    }

    public void destroy() {
        mHost = null;
    }
}
