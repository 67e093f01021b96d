/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: a participant of the meeting (none exist here).
 */
package com.zipow.videobox.confapp;

public class CmmUser {
    private final long nodeId;
    private final String screenName;

    public CmmUser(long nodeId, String screenName) {
        this.nodeId = nodeId;
        this.screenName = screenName;
    }

    public long getNodeId() { return nodeId; }
    public String getScreenName() { return screenName; }
    public String getUserFBID() { return null; }
    public String getSmallPicPath() { return null; }
    public long getRaiseHandTimestamp() { return 0; }
    public boolean getRaiseHandState() { return false; }
    public int getFeedback() { return 0; }
    public CmmAudioStatus getAudioStatusObj() { return null; }
    public CmmVideoStatus getVideoStatusObj() { return null; }
    public boolean isHost() { return false; }
    public boolean isCoHost() { return false; }
    public boolean isBOModerator() { return false; }
    public boolean inSilentMode() { return false; }
    public boolean isViewOnlyUserCanTalk() { return false; }
    public boolean isInAttentionMode() { return false; }
    public boolean isRecording() { return false; }
    public boolean isFailoverUser() { return false; }
    public boolean isH323User() { return false; }
    public boolean isPureCallInUser() { return false; }
    public boolean isMMRUser() { return false; }
    public boolean isInBOMeeting() { return false; }
    public boolean supportSwitchCam() { return false; }
}
