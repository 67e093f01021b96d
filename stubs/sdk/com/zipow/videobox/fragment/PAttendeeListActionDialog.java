/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: the actions on a webinar attendee (not offered here).
 */
package com.zipow.videobox.fragment;

import androidx.fragment.app.FragmentManager;

public class PAttendeeListActionDialog {
    public static void show(FragmentManager fm, Object attendeeItem) {
    }

    public static void refreshAction(FragmentManager fm, long userId) {
    }

    public static boolean dismissPAttendeeListActionDialogForUserId(FragmentManager fm, long userId) {
        return false;
    }
}
