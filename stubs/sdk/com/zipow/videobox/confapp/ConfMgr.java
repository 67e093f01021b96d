/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: the meeting. Not connected, without participants;
 * participant commands do nothing.
 */
package com.zipow.videobox.confapp;

import com.zipow.videobox.confapp.bo.BOMgr;

public class ConfMgr {
    private static final ConfMgr INSTANCE = new ConfMgr();

    private final CmmUserList userList = new CmmUserList();
    private final CmmConfContext confContext = new CmmConfContext();
    private final CmmConfStatus confStatus = new CmmConfStatus();
    private final CmmAttentionTrackMgr attentionTrack = new CmmAttentionTrackMgr();
    private final ShareSessionMgr share = new ShareSessionMgr();
    private final RecordMgr recordMgr = new RecordMgr();
    private final BOMgr boMgr = new BOMgr();

    public static ConfMgr getInstance() { return INSTANCE; }
    public boolean isConfConnected() { return false; }
    public CmmUserList getUserList() { return userList; }
    public CmmUser getUserById(long userId) { return userList.getUserById(userId); }
    /** null: not in a meeting */
    public CmmUser getMyself() { return null; }
    public CmmConfContext getConfContext() { return confContext; }
    public CmmConfStatus getConfStatusObj() { return confStatus; }
    public CmmAttentionTrackMgr getAttentionTrackAPI() { return attentionTrack; }
    public ShareSessionMgr getShareObj() { return share; }
    public RecordMgr getRecordMgr() { return recordMgr; }
    public BOMgr getBOMgr() { return boMgr; }
    public int getViewOnlyUserCount() { return 0; }
    public String[] getUnreadChatMessagesByUser(long userId, boolean includeAll) { return new String[0]; }
    public boolean setChatMessageAsReaded(String messageId) { return false; }
    /** e.g. 29: put the participant out; nobody is in the meeting here */
    public boolean handleUserCmd(int cmd, long userId) { return false; }
}
