/*
 * Stand-in for the Weex SDK (com.taobao.weex), which is not served here (it needs its native
 * JavaScript engine): measures a text component's content.
 */
package com.taobao.weex.layout.measurefunc;

import com.taobao.weex.layout.ContentBoxMeasurement;
import com.taobao.weex.ui.component.WXComponent;

public class TextContentBoxMeasurement extends ContentBoxMeasurement {
    protected final WXComponent mComponent;

    public TextContentBoxMeasurement(WXComponent component) {
        this.mComponent = component;
    }
}
