/*
 * Keeps one long under the key version in a private SharedPreferences file named by the caller;
 * getVersion returns 0 until a value is set.
 */
package com.cyvonia.cam.android.mission.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @ClassName:
 * @Description:
 *	含有版本号的类都可以使用这个类，不符合的不要使用
 */
public class MissionVersionSpUtil {
    public static final String VERSION = "version";
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    
    public MissionVersionSpUtil(Context context,String spName) {
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        editor = sp.edit();
    }
    
    public long getVersion() {
        return sp.getLong(VERSION, 0);
    }
    
    public void setVersion(long versiosn) {
        editor.putLong(VERSION, versiosn);
        // commit writes synchronously, so the value is stored when setVersion returns.
        editor.commit();
    }
    
}
