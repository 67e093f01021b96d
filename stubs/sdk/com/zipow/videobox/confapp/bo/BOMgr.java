/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: breakout rooms.
 */
package com.zipow.videobox.confapp.bo;

public class BOMgr {
    public boolean isInBOMeeting() { return false; }
}
