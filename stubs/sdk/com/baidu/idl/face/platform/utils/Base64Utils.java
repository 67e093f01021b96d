/*
 * Stand-in for the Baidu face SDK (com.baidu.idl.face.platform), which is not served here (it
 * needs its native detector and a licence): Base64, handed on to android.util.Base64 (same flags).
 */
package com.baidu.idl.face.platform.utils;

import android.util.Base64;

public class Base64Utils {
    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }
}
