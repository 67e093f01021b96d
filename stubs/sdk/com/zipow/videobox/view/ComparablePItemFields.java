/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: the fields a participant list is sorted by.
 */
package com.zipow.videobox.view;

import com.zipow.videobox.confapp.CmmUser;

public class ComparablePItemFields {
    private CmmUser user;
    private String screenName;
    private boolean host;
    private boolean coHost;
    private boolean mySelf;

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
    public boolean isRaiseHandState() { return user != null && user.getRaiseHandState(); }
    public long getRaiseHandTimestamp() { return user != null ? user.getRaiseHandTimestamp() : 0; }
    public boolean isMuted() { return user == null || user.getAudioStatusObj() == null || user.getAudioStatusObj().getIsMuted(); }
    /** 0: has audio, 1: none */
    public int getAudioStatus() { return user != null && user.getAudioStatusObj() != null ? 0 : 1; }
    public long getAudioType() { return user != null && user.getAudioStatusObj() != null ? user.getAudioStatusObj().getAudiotype() : 2; }
}
