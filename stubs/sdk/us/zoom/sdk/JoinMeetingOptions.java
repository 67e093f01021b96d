/*
 * Stand-in for the Zoom meeting SDK (us.zoom.sdk), which is not served here (it needs its native
 * engine and an account): options of joining a meeting.
 */
package us.zoom.sdk;

public class JoinMeetingOptions extends MeetingOptions {
}
