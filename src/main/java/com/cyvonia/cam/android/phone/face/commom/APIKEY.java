/*
 * Holds the face service key, secret and enterprise namespace as string constants.
 */
package com.cyvonia.cam.android.phone.face.commom;

public class APIKEY {
	public static final String KEY="YOUR_API_KEY";
	public static final String SECRET="YOUR_API_SECRET";
	//企业命名空间 
	public static final String NAMESPACE = "YOUR_NAMESPACE";
}
