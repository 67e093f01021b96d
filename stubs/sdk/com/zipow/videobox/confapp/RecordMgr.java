/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: meeting recording.
 */
package com.zipow.videobox.confapp;

public class RecordMgr {
    public boolean recordingMeetingOnCloud() { return false; }
    public boolean isCMRPaused() { return false; }
}
