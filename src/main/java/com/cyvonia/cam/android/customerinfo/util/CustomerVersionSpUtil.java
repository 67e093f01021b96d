package com.cyvonia.cam.android.customerinfo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 客户数据的版本（增量同步用）和是否已清过旧数据，按租户存在各自的sp里。
 */
public class CustomerVersionSpUtil {

    public static final String VERSION = "version";
    public static final String HAS_CLEAN_OLD_DATA = "has_clean_old_data";

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public CustomerVersionSpUtil(Context context, String spName){
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public long getVersion(){
        return sp.getLong(VERSION, 0);
    }

    public void setVersion(long v){
        editor.putLong(VERSION, v);
        editor.commit();
    }

    public boolean getHasCleanOldData(){
        return sp.getBoolean(HAS_CLEAN_OLD_DATA, false);
    }

    public void setHasCleanOldData(boolean clean){
        editor.putBoolean(HAS_CLEAN_OLD_DATA, clean);
        editor.commit();
    }
}
