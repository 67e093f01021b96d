/*
 * Callback for an accepted start, given meeting number, capacity, uuid and user id.
 */
package com.cyvonia.cam.android.avmeetsdk;

public interface JSHStartMeetListener {
    void onStartMeetSuccess(String meetid, int capacity , String uuid , String userid);
}
