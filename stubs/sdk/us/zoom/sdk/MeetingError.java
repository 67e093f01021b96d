/*
 * Stand-in for the Zoom meeting SDK (us.zoom.sdk), which is not served here (it needs its native
 * engine and an account): result codes of meeting calls.
 */
package us.zoom.sdk;

public final class MeetingError {
    public static final int MEETING_ERROR_SUCCESS = 0;
    public static final int MEETING_ERROR_INCORRECT_MEETING_NUMBER = 1;
    public static final int MEETING_ERROR_CLIENT_INCOMPATIBLE = 4;
    public static final int MEETING_ERROR_NETWORK_UNAVAILABLE = 5;
    public static final int MEETING_ERROR_UNKNOWN = 100;

    private MeetingError() {
    }
}
