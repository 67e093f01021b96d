/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: the native mainboard (none here).
 */
package com.zipow.videobox.mainboard;

public class Mainboard {
    /** null: no native engine */
    public static Mainboard getMainboard() { return null; }
    public boolean isInitialized() { return false; }
    public boolean isSDKConfAppCreated() { return false; }
}
