/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: the fields a participant list is sorted by.
 */
package com.zipow.videobox.view;

import com.zipow.videobox.confapp.CmmAudioStatus;
import com.zipow.videobox.confapp.CmmUser;

public class ComparablePItemFields {
    private CmmUser user;
    private String screenName;
    private boolean host;
    private boolean coHost;
    private boolean mySelf;
    private boolean raiseHandState;
    private long raiseHandTimestamp;
    private CmmAudioStatus audioStatus;
    private long audioType;
    private boolean muted;

    public CmmUser getUser() { return user; }
    public void setUser(CmmUser user) { this.user = user; }
    public String getScreenName() { return screenName; }
    public void setScreenName(String screenName) { this.screenName = screenName; }
    public boolean isHost() { return host; }
    public void setHost(boolean host) { this.host = host; }
    public boolean isCoHost() { return coHost; }
    public void setCoHost(boolean coHost) { this.coHost = coHost; }
    public boolean isMySelf() { return mySelf; }
    public void setMySelf(boolean mySelf) { this.mySelf = mySelf; }
    public boolean isRaiseHandState() { return raiseHandState; }
    public void setRaiseHandState(boolean raiseHandState) { this.raiseHandState = raiseHandState; }
    public long getRaiseHandTimestamp() { return raiseHandTimestamp; }
    public void setRaiseHandTimestamp(long raiseHandTimestamp) { this.raiseHandTimestamp = raiseHandTimestamp; }
    /** null: the user has no audio */
    public CmmAudioStatus getAudioStatus() { return audioStatus; }
    public void setAudioStatus(CmmAudioStatus audioStatus) { this.audioStatus = audioStatus; }
    public long getAudioType() { return audioType; }
    public void setAudioType(long audioType) { this.audioType = audioType; }
    public boolean isMuted() { return muted; }
    public void setMuted(boolean muted) { this.muted = muted; }
}
