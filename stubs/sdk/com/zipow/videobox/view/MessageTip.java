/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: a tip of the meeting screen.
 */
package com.zipow.videobox.view;

import androidx.fragment.app.FragmentManager;

public class MessageTip {
    public static boolean dismiss(FragmentManager fm) {
        return Tips.dismiss(fm, MessageTip.class.getName());
    }
}
