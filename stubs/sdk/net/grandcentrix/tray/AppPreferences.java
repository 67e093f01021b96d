/*
 * Stand-in for the Tray library (net.grandcentrix.tray), which is not served here: the app's
 * multi-process preferences, handed on to one SharedPreferences file ("tray_app_preferences").
 * Tray is meant to be read across processes; MODE_MULTI_PROCESS asks the platform to reload.
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static final String NAME = "tray_app_preferences";

    private final SharedPreferences prefs;

    @SuppressWarnings("deprecation")
    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
    }

    public boolean put(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean put(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean put(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean put(String key, float value) {
        return prefs.edit().putFloat(key, value).commit();
    }

    public boolean put(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public boolean remove(String key) {
        return prefs.edit().remove(key).commit();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public boolean clear() {
        return prefs.edit().clear().commit();
    }
}
