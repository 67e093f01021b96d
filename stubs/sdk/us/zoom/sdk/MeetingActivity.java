/*
 * Stand-in for the Zoom meeting SDK (us.zoom.sdk), which is not served here (it needs its native
 * engine and an account): the meeting screen an app extends. The SDK starts it only in a meeting,
 * which never happens here.
 */
package us.zoom.sdk;

import com.zipow.videobox.ConfActivityNormal;

public class MeetingActivity extends ConfActivityNormal {
}
