/*
 * Stores and reads one device code string in the private "eipdeviceinfo" preferences under the key
 * "deviceinfo"; get returns the caller's default when nothing is saved.
 */
package com.cyvonia.cam.android.register.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceInfoHelper {
    private SharedPreferences pref;
    public static final String PREF_DEFINE_DEVICEINFO = "eipdeviceinfo";
    public static final String DEVICEINFO = "deviceinfo";

    public DeviceInfoHelper(Context context) {
        pref = context.getSharedPreferences(PREF_DEFINE_DEVICEINFO,
                Context.MODE_PRIVATE);
    }

    public void save(String code) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(DEVICEINFO, code);
        // commit writes to disk synchronously on the calling thread.
        editor.commit();
    }

    public String get(String defalut) {
        return pref.getString(DEVICEINFO, defalut);
    }

}
