/*
 * Stand-in for the Zoom SDK's Android helper library (us.zoom.androidlib), which is not served
 * here: view helpers.
 */
package us.zoom.androidlib.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class UIUtil {
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** the view's rectangle on the screen */
    public static Rect getAbsoluteRect(View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
    }
}
