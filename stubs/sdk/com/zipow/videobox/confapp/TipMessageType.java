/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: the kinds of tips a meeting screen shows.
 */
package com.zipow.videobox.confapp;

public enum TipMessageType {
    TIP_INVITATIONS_SENT, TIP_AUDIO, TIP_VIDEO, TIP_CHAT, TIP_RECORD
}
