/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: a webinar attendee of the Q&A.
 */
package com.zipow.videobox.confapp.qa;

public class ZoomQABuddy {
    public long getRaiseHandTimestamp() { return 0; }
}
