/*
 * Application subclass whose onCreate only calls the superclass and adds no startup work.
 */
package com.cyvonia.cam.android.week.util;

import android.app.Application;

public class WXApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

	}
}
