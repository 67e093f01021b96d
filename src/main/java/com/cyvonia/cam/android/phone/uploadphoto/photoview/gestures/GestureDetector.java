/*
 * Touch-event detector contract that reports scaling and forwards gestures to an
 * OnGestureListener.
 */
package com.cyvonia.cam.android.phone.uploadphoto.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
