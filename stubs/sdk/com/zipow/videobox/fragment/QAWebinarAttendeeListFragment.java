/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: the webinar attendee list (not offered here).
 */
package com.zipow.videobox.fragment;

import us.zoom.androidlib.app.ZMActivity;

public class QAWebinarAttendeeListFragment {
    public static void showAsActivity(ZMActivity activity, int requestCode) {
    }
}
