/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: the meeting engine's application object (none here).
 */
package com.zipow.videobox;

public class VideoBoxApplication {
    /** null: the engine was never started */
    public static VideoBoxApplication getInstance() { return null; }
    public boolean isSDKMode() { return true; }
}
