/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: the invite dialog (never shown).
 */
package com.zipow.videobox.fragment;

import androidx.fragment.app.FragmentManager;

public class InviteViaDialogFragment {
    public static boolean dismiss(FragmentManager fm) {
        return false;
    }
}
