/*
 * A ScrollView subclass with no added behavior. Its three constructors pass the context,
 * attributes and default style straight to ScrollView, so it can be built in code or inflated from
 * XML.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class LeftRightScrollView extends ScrollView{

    public LeftRightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LeftRightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftRightScrollView(Context context) {
        super(context);
    }

}
