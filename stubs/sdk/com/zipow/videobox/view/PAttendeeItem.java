/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: a webinar attendee row.
 */
package com.zipow.videobox.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zipow.videobox.confapp.CmmUser;

public class PAttendeeItem {
    public long nodeID;
    public String name;

    public PAttendeeItem(CmmUser user) {
        if (user != null) {
            nodeID = user.getNodeId();
            name = user.getScreenName();
        }
    }

    /** what the action dialog of the attendee shows */
    public PAttendeeItem getConfChatAttendeeItem() {
        return this;
    }

    public View getView(Context context, View convertView) {
        TextView v = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        v.setText(name);
        return v;
    }
}
