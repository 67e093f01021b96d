/*
 * Reports whether an su binary is present and executable in /system/bin or /system/xbin, judged
 * from the mode string that ls -l prints.
 */
package com.cyvonia.cam.android.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Root判断
 */
public class RootUtil {
    public static boolean isRoot() {
        try {
            // /system/xbin/su is checked only when /system/bin/su is missing or not executable;
            // any error counts as not rooted.
            if ((!new File("/system/bin/su").exists()) || !isExecutable("/system/bin/su")) {
                return (new File("/system/xbin/su").exists()) && isExecutable("/system/xbin/su");
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean isExecutable(String file_path) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ls -l " + file_path);
            String str = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            if (str != null && str.length() >= 4) {
                // Index 3 is the owner-execute position of the mode string, e.g. "-rwsr-xr-x"
                // gives 's' and "-rwxr-xr-x" gives 'x'; shorter or missing output returns false.
                char flag = str.charAt(3);
                switch (flag) {
                    case 's':
                    case 'x':
                        return true;
                    default:
                        return false;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return false;
    }
}
