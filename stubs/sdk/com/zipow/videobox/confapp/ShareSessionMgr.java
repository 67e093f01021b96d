/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: screen sharing.
 */
package com.zipow.videobox.confapp;

public class ShareSessionMgr {
    /** 0: nobody shares */
    public int getShareStatus() { return 0; }
}
