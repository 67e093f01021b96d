/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: the meeting's settings.
 */
package com.zipow.videobox.confapp;

public class CmmConfContext {
    public boolean isWebinar() { return false; }
    public boolean isChatOff() { return true; }
    public boolean isFeedbackEnable() { return false; }
    public boolean isMeetingSupportSilentMode() { return false; }
    public boolean isMeetingSupportCameraControl() { return false; }
    public boolean supportPutUserinWaitingListUponEntryFeature() { return false; }
}
