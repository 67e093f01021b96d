/*
 * Contract for consuming touch events, reporting whether scaling is underway and passing gestures
 * to a listener.
 */
package com.cyvonia.cam.android.customform.view.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean isScaling();

    public boolean onTouchEvent(MotionEvent ev);

    public void setOnGestureListener(OnGestureListener listener);

}
