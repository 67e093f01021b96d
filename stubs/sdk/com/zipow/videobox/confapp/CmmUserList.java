/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: the participants (an empty list).
 */
package com.zipow.videobox.confapp;

import java.util.ArrayList;
import java.util.List;

public class CmmUserList {
    private final List<CmmUser> users = new ArrayList<>();

    public int getUserCount() {
        return users.size();
    }

    public CmmUser getUserAt(int index) {
        return index >= 0 && index < users.size() ? users.get(index) : null;
    }

    public CmmUser getUserById(long userId) {
        for (CmmUser u : users) {
            if (u.getNodeId() == userId) {
                return u;
            }
        }
        return null;
    }

    /** participants who left: none */
    public CmmUser getLeftUserById(long userId) {
        return null;
    }
}
