/*
 * Stand-in for the ypermission library (com.ysbing.ypermission), which is not served here.
 * Hands on to the platform: ActivityCompat.requestPermissions through a headless fragment, whose
 * result callback tells the listener which permissions were granted and which were not.
 */
package com.ysbing.ypermission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    private static final String TAG = "ypermission_request";
    private static final int REQUEST_CODE = 0x5950;

    /** A permission that was not granted. */
    public static class NoPermission {
        public final String permission;
        /** true when the user chose "don't ask again" (no rationale may be shown any more) */
        public final boolean isNeverAsk;

        public NoPermission(String permission, boolean isNeverAsk) {
            this.permission = permission;
            this.isNeverAsk = isNeverAsk;
        }

        @Override
        public String toString() {
            return permission;
        }
    }

    /** Result of a request. */
    public abstract static class PermissionsListener {
        public abstract void onPermissionGranted();

        public void onPermissionDenied(@NonNull List<NoPermission> noPermission) {
        }
    }

    /**
     * Asks for the permissions that are not yet granted. When all are already granted the
     * listener hears so at once; else the system dialog is shown and the listener hears its result.
     */
    public static void requestPermission(Context context, String[] permissions, PermissionsListener listener) {
        List<String> missing = PermissionUtil.check(context, permissions);
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onPermissionGranted();
            }
            return;
        }
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing()) {
            // No screen to ask from: report what is missing.
            if (listener != null) {
                List<NoPermission> denied = new ArrayList<>();
                for (String p : missing) {
                    denied.add(new NoPermission(p, false));
                }
                listener.onPermissionDenied(denied);
            }
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.listener = listener;
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Headless fragment that asks and hands the result to the listener. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionsListener listener;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // recreated by the system without a request: nothing to do
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<NoPermission> denied = new ArrayList<>();
            for (int i = 0; i < perms.length; i++) {
                if (i >= grantResults.length || grantResults[i] != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), perms[i]);
                    denied.add(new NoPermission(perms[i], !rationale));
                }
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (listener != null) {
                if (denied.isEmpty()) {
                    listener.onPermissionGranted();
                } else {
                    listener.onPermissionDenied(denied);
                }
            }
        }
    }
}
