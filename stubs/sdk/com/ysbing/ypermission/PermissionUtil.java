/*
 * Stand-in for the ypermission library (com.ysbing.ypermission): permission checks handed on to
 * the platform (ContextCompat.checkSelfPermission).
 */
package com.ysbing.ypermission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /** App-ops codes the callers ask about: 0 coarse location, 1 fine location. */
    private static final String[] OP_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /** @return the permissions of the list that are not granted */
    public static List<String> check(Context context, String... permissions) {
        List<String> missing = new ArrayList<>();
        if (permissions == null) {
            return missing;
        }
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing;
    }

    /** @return whether the app op (0 coarse, 1 fine location) is allowed */
    public static boolean checkOp(Context context, int op) {
        if (op < 0 || op >= OP_PERMISSIONS.length) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, OP_PERMISSIONS[op]) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the permission settings of the app (MIUI has its own page; elsewhere the app details). */
    public static void gotoMiuiPermission(Context context) {
        MobileSettingUtil.gotoPermissionSettings(context, -1);
    }
}
