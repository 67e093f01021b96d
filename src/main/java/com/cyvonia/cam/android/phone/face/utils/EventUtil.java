/*
 * Integer codes for face-tracking events: a face rect update, preview started, no face, or several
 * faces.
 */
package com.cyvonia.cam.android.phone.face.utils;

/***
 * 事件标识(常量)
 *
 */
public class EventUtil {
	public static final int UPDATE_FACE_RECT = 0;
	public static final int CAMERA_HAS_STARTED_PREVIEW = 1;
	public static final int NO_FACE_RECT = 2;
	public static final int MORE_FACE_RECT = 3;
}
