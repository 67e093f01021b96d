/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: the meeting's state.
 */
package com.zipow.videobox.confapp;

public class CmmConfStatus {
    public boolean isMyself(long userId) { return false; }
    public boolean isSameUser(long userA, long userB) { return userA == userB; }
    public int getAttendeeChatPriviledge() { return 0; }
}
