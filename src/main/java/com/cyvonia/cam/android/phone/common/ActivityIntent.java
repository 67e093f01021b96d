/*
 * Serves as a base for launchers that fill one Intent with extras and start a target activity.
 * Subclasses read and write extras through the protected get and put methods, all of which act on
 * the single Intent this object owns. Subclasses also supply the package and activity names, which
 * the startActivity methods set as the component just before launching.
 */
package com.cyvonia.cam.android.phone.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public abstract class ActivityIntent {
	/**
	 * One Intent serves each object and is reused across launches. Extras put earlier stay for
	 * later startActivity calls unless replaceExtras overwrites them.
	 */
	private Intent intent = new Intent();

	protected final Intent getIntent() {
		return intent;
	}

	protected final int getIntExtra(String key, int defaultValue) {
		return intent.getIntExtra(key, defaultValue);
	}

	protected final String getStringExtra(String name) {
		return intent.getStringExtra(name);
	}

	protected final boolean getBooleanExtra(String name, boolean defaultValue) {
		return intent.getBooleanExtra(name, defaultValue);
	}

	protected final double getDoubleExtra(String name, double defaultValue) {
		return intent.getDoubleExtra(name, defaultValue);
	}

	protected final float getFloatExtra(String name, float defaultValue) {
		return intent.getFloatExtra(name, defaultValue);
	}

	protected final long getLongExtra(String name, long defaultValue) {
		return intent.getLongExtra(name, defaultValue);
	}

	protected final long getByteExtra(String name, byte defaultValue) {
		return intent.getByteExtra(name, defaultValue);
	}

	protected final void putExtra(String key, int value) {
		intent.putExtra(key, value);
	}

	protected final void putExtra(String key, String value) {
		intent.putExtra(key, value);
	}

	protected final void putExtra(String key, boolean value) {
		intent.putExtra(key, value);
	}

	protected final void putExtra(String key, double value) {
		intent.putExtra(key, value);
	}

	protected final void putExtra(String key, float value) {
		intent.putExtra(key, value);
	}

	protected final void putExtra(String key, long value) {
		intent.putExtra(key, value);
	}

	protected final void putExtra(String key, byte value) {
		intent.putExtra(key, value);
	}

	/**
	 * Intent.replaceExtras replaces the whole extras set with the given intent's extras rather
	 * than merging the two.
	 */
	public final void replaceExtras(Intent intent) {
		this.intent.replaceExtras(intent);
	}

	public void startActivity(Activity activity) {
		intent.setClassName(getPackageName(), getActivityName());
		activity.startActivity(intent);
	}

	/**
	 * When the view's context is not an Activity, for example an application context, nothing is
	 * started and the component is left unset.
	 */
	public void startActivity(View view) {
		Context c = view.getContext();
		if (c instanceof Activity) {
			intent.setClassName(getPackageName(), getActivityName());
			((Activity) c).startActivity(intent);
		}
	}

	protected abstract String getActivityName();

	protected abstract String getPackageName();
}
