/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: helpers of the participant list.
 */
package com.zipow.videobox.util;

import com.zipow.videobox.confapp.qa.ZoomQABuddy;

public class ZMConfUtil {
    public static ZoomQABuddy getZoomQABuddyByNodeId(long nodeId) { return null; }

    /** the audio icon of a participant; 0: none */
    public static int getAudioImageResId(boolean inEditMode, boolean audioOn, long audioType, long userId) { return 0; }
}
