/*
 * Stand-in for the Zoom meeting SDK (us.zoom.sdk), which is not served here (it needs its native
 * engine and an account): which meeting to start, for which account.
 */
package us.zoom.sdk;

public class StartMeetingParamsWithoutLogin {
    public String userId;
    public String zoomToken;
    public String zoomAccessToken;
    public String meetingNo;
    public String displayName;
    public int userType;
}
