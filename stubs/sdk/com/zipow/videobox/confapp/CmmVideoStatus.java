/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: a participant's video state.
 */
package com.zipow.videobox.confapp;

public class CmmVideoStatus {
    private final boolean sending;
    private final boolean source;

    public CmmVideoStatus(boolean sending, boolean source) {
        this.sending = sending;
        this.source = source;
    }

    public boolean getIsSending() {
        return sending;
    }

    public boolean getIsSource() {
        return source;
    }

    public boolean getCamFecc() {
        return false;
    }
}
