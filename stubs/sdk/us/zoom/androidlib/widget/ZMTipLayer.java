/*
 * Stand-in for the Zoom SDK's Android helper library (us.zoom.androidlib), which is not served
 * here: the layer the meeting tips lie on.
 */
package us.zoom.androidlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ZMTipLayer extends FrameLayout {
    public ZMTipLayer(Context context) {
        super(context);
    }

    public ZMTipLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @return whether any tip was shown (and is now gone) */
    public boolean dismissAllTips() {
        boolean any = getChildCount() > 0;
        removeAllViews();
        return any;
    }
}
