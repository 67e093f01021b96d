/*
 * Stand-in for the Weex SDK (com.taobao.weex), which is not served here (it needs its native
 * JavaScript engine): the flat widget of a text.
 */
package com.taobao.weex.ui.flat.widget;

import com.taobao.weex.ui.flat.FlatGUIContext;

public class TextWidget implements Widget {
    private final FlatGUIContext context;

    public TextWidget(FlatGUIContext context) {
        this.context = context;
    }
}
