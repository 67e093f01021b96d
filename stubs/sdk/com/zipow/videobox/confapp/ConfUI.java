/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: the meeting's screen state.
 */
package com.zipow.videobox.confapp;

public class ConfUI {
    private static final ConfUI INSTANCE = new ConfUI();

    public static ConfUI getInstance() { return INSTANCE; }
    public boolean isDisplayAsHost(long userId) { return false; }
    public boolean isDisplayAsCohost(long userId) { return false; }
}
