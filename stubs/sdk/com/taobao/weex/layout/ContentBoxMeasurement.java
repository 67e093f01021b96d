/*
 * Stand-in for the Weex SDK (com.taobao.weex), which is not served here (it needs its native
 * JavaScript engine): measures a component's content.
 */
package com.taobao.weex.layout;

public abstract class ContentBoxMeasurement {
    protected float mMeasureWidth;
    protected float mMeasureHeight;

    public float getWidth() {
        return mMeasureWidth;
    }

    public float getHeight() {
        return mMeasureHeight;
    }
}
