/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: the breakout room tips (none are shown).
 */
package com.zipow.videobox.confapp.bo;

import androidx.fragment.app.FragmentManager;

public class BOMessageTip {
    public static boolean dismissAll(FragmentManager fm) { return false; }
}
