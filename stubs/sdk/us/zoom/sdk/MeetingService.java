/*
 * Stand-in for the Zoom meeting SDK (us.zoom.sdk), which is not served here (it needs its native
 * engine and an account): starts, joins and watches meetings.
 */
package us.zoom.sdk;

import android.content.Context;

public interface MeetingService {
    void addListener(MeetingServiceListener listener);

    void removeListener(MeetingServiceListener listener);

    MeetingStatus getMeetingStatus();

    int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options);

    int startMeetingWithParams(Context context, StartMeetingParamsWithoutLogin params, StartMeetingOptions options);

    boolean returnToMeeting(Context context);

    void leaveCurrentMeeting(boolean end);
}
