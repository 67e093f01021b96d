/*
 * Stand-in for the Zoom meeting SDK (us.zoom.sdk), which is not served here (it needs its native
 * engine and an account): options of starting a meeting.
 */
package us.zoom.sdk;

public class StartMeetingOptions extends MeetingOptions {
}
