/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: helpers of the meeting screens.
 */
package com.zipow.videobox.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.zipow.videobox.confapp.CmmUser;

public class ConfLocalHelper {
    /** not in a meeting: the screen closes */
    public static void leaveCall(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    /** 2: no audio */
    public static long getMyAudioType() { return 2; }
    public static boolean isGuest(CmmUser user) { return false; }
    public static boolean isGuestForMyself() { return false; }
    public static boolean isHostCoHostBOModerator() { return false; }
    public static boolean isNeedShowAttendeeActionList() { return false; }
    public static void showChatUI(Fragment fragment, long userId) { }
}
