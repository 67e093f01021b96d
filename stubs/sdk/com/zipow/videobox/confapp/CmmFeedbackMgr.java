/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: non-verbal feedback of participants.
 */
package com.zipow.videobox.confapp;

public class CmmFeedbackMgr {
    /** the icon of a feedback; 0: none */
    public static int getIconIdByFeedback(int feedback) { return 0; }
}
