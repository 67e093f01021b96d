/*
 * Declares only two distinct int constants, 2014 and 2015, and has no methods.
 */
package com.cyvonia.cam.android.phone.common;

/**
 * <p>Title: 实名验证界面 </p>
 * 
 */
public class AuthenticationActivity {

	public static final int CAMERA_WITH_DATA = 2014;
	public static final int PHOTO_PICKED_WITH_DATA = 2015;
	
}
