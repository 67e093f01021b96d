/*
 * Stand-in for the Zoom SDK's Android helper library (us.zoom.androidlib), which is not served
 * here: string helpers.
 */
package us.zoom.androidlib.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmptyOrNull(String s) {
        return s == null || s.trim().length() == 0;
    }
}
