/*
 * Receiver of drag, fling and pinch-scale gestures, given as offsets, velocities, a scale factor
 * and a focus point.
 */
package com.cyvonia.cam.android.phone.uploadphoto.photoview.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
            float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
