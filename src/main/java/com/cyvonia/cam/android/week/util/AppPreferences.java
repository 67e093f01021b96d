package com.cyvonia.cam.android.week.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keys are stored lower-cased with Locale.ENGLISH, so lookups ignore case and do not depend on the
 * device locale. A null field throws.
 */
public class AppPreferences {
	
	private Bundle preferencesBundleExtras;
	private HashMap<String, String> prefs;
	
	public AppPreferences() {
		prefs = new HashMap<String, String>(20);		
	}

	/**
	 * Set the bundle of preference extras.
	 * @param bundle
	 */
	public void setPreferencesBundle(Bundle bundle){
		preferencesBundleExtras = bundle;
	}
	
	/**
	 * Set a preference. 
	 * @param field
	 * @param value
	 */
	public void set(String field, String value) {
		// A null value makes contains() false and the getters return their default.
		prefs.put(field.toLowerCase(Locale.ENGLISH), value);
		return;
	}

	/**
	 * Set a preference.
	 * @param field
	 * @param value
	 */
	public void set(String field, boolean value) {
		set(field, value + "");
		return;
	}

	/**
	 * Set a preference.
	 * @param field
	 * @param value
	 */
	public void set(String field, int value) {
		set(field, value + "");
		return;
	}

	/**
	 * Set a preference.
	 * @param field
	 * @param value
	 */
	public void set(String field, double value) {
		set(field, value + "");
		return;
	}

	/**
	 * Returns all preferences 
	 * @return
	 */
	public Map<String, String> getAll() {
		// Returns the internal map itself, keyed by lower-cased names.
		return prefs;
	}

	/**
	 * Get a boolean preference.
	 * @param field
	 * @param defaultValue
	 * @return
	 */
	public boolean getBoolean(String field, boolean defaultValue) {
		field = field.toLowerCase(Locale.ENGLISH);
		String valueString = prefs.get(field);
		if (valueString != null) {
			// Any text other than "true", in any case, reads as false.
			return Boolean.parseBoolean(valueString);
		} else {
			return defaultValue;
		}
	}

	public boolean contains(String field){
		String valueString = getString(field, null);
		if (valueString != null) {
			return true;
		} else {
			return false;
		}

	}
	
	/**
	 * Get a integer preference.
	 * @param field
	 * @param defaultValue
	 * @return
	 */
	public int getInteger(String field, int defaultValue) {
		field = field.toLowerCase(Locale.ENGLISH);
		String valueString = prefs.get(field);
		if (valueString != null) {
			// Long.decode accepts hex and octal, so "0x10" gives 16 and "010" gives 8. The cast
			// wraps values beyond int range.
			return (int) Long.decode(valueString).longValue();
		} else {
			return defaultValue;
		}
	}

	/**
	 * Get a double preference.
	 * @param field
	 * @param defaultValue
	 * @return
	 */	
	public double getDouble(String field, double defaultValue) {
		field = field.toLowerCase(Locale.ENGLISH);
		String valueString = prefs.get(field);
		if (valueString != null) {
			// Non-numeric text throws NumberFormatException.
			return Double.valueOf(valueString);
		} else {
			return defaultValue;
		}
	}

	/**
	 * Get a string preference.
	 * @param field
	 * @param defaultValue
	 * @return
	 */
	public String getString(String field, String defaultValue) {
		field = field.toLowerCase(Locale.ENGLISH);
		String valueString = prefs.get(field);
		if (valueString != null) {
			return valueString;
		} else {
			return defaultValue;
		}
	}

	
}
