/*
 * An Activity that only calls the base onCreate and sets no content view.
 */
package com.cyvonia.cam.android.phone.attend.staff;

import android.app.Activity;
import android.os.Bundle;

public class AttendDetailActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
