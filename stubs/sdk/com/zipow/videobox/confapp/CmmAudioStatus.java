/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: a participant's audio state.
 */
package com.zipow.videobox.confapp;

public class CmmAudioStatus {
    private final boolean muted;
    private final long audiotype;

    public CmmAudioStatus(boolean muted, long audiotype) {
        this.muted = muted;
        this.audiotype = audiotype;
    }

    public boolean getIsMuted() {
        return muted;
    }

    /** 0 VoIP, 1 telephone, 2 none */
    public long getAudiotype() {
        return audiotype;
    }
}
