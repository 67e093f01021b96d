/*
 * Stores and reads one string under the key "version" in the private "common" shared preferences.
 * save writes it synchronously with commit, and get returns the caller's default when nothing has
 * been saved yet.
 */
package com.cyvonia.cam.android.phone.util;

import android.content.Context;
import android.content.SharedPreferences;

public class VersionCodeHelper {
    public static final String PREF_DEFINE_LOCALIZATION = "common";
    public static final String versionCode = "version";
    
    private SharedPreferences pref;

    public VersionCodeHelper(Context context) {
        pref = context.getSharedPreferences(PREF_DEFINE_LOCALIZATION, Context.MODE_PRIVATE);
    }
    
    public void save(String code){
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(versionCode, code);
        ed.commit();
    }

    public String get(String defstr) {
        return pref.getString(versionCode, defstr);
    }
    
}
