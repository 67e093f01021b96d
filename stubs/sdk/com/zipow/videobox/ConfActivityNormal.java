/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: the meeting screen. It shows the layout its subclass names
 * (getLayout) and offers the actions of the meeting bar; with no meeting they only close the
 * screen or do nothing.
 */
package com.zipow.videobox;

import android.os.Bundle;

import us.zoom.androidlib.app.ZMActivity;

public class ConfActivityNormal extends ZMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = getLayout();
        if (layout != 0) {
            setContentView(layout);
        }
        if (isSensorOrientationEnabled()) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    protected int getLayout() { return 0; }
    protected boolean isAlwaysFullScreen() { return false; }
    protected boolean isSensorOrientationEnabled() { return true; }
    protected void onMeetingConnected() { }
    protected void onStartShare() { }
    protected void onStopShare() { }
    protected void onSilentModeChanged(boolean inSilentMode) { }
    protected void onAudioStatusChanged() { }
    private boolean isBottombarShowing() { return false; }
    public boolean dismissTempTips() { return false; }
    public void dismissAllTips() { dismissTempTips(); }
    public void showPList() { }
    public void onClickMore() { }
    public void refreshUnreadChatCount() { }
    public boolean onChatMessageReceived(String id, long sendTime, String sendName, long sendGUID, String content,
            String receiverName, long receiverGUID) {
        return false;
    }
    /** no meeting to leave: the screen closes */
    public void showLeaveDialog() { finish(); }
    public void switchToNextCamera() { }
    public void doAudioAction() { }
    public void showShareOptions() { }
    public void stopShare() { }
    public void showMoreOptions() { }
    public boolean isAudioMuted() { return true; }
    /** no meeting connects here */
    public boolean isMeetingConnected() { return false; }
}
