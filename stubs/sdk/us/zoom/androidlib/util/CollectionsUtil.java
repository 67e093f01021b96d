/*
 * Stand-in for the Zoom SDK's Android helper library (us.zoom.androidlib), which is not served
 * here: collection helpers.
 */
package us.zoom.androidlib.util;

import java.util.List;

public class CollectionsUtil {
    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
