/*
 * Saves and reads one long "version" value in a private SharedPreferences file whose name the
 * caller chooses.
 */
package com.cyvonia.cam.android.meeting.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MeetVersionSpUtil {

    public static final String VERSION = "version";
    
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    
    public MeetVersionSpUtil(Context context, String spName){
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        editor = sp.edit();
    }
    
    public long getVersion(){
        // Returns 0 when no version has been stored yet.
        return sp.getLong(VERSION, 0);
    }
    
    public void setVersion(long v){
        editor.putLong(VERSION, v);
        // commit writes synchronously; the same editor is reused by every call.
        editor.commit();
    }
}
