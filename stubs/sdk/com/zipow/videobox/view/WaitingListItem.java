/*
 * Stand-in for the Zoom meeting SDK's conference internals (com.zipow.videobox), which are not
 * served here (they need the native meeting engine). No meeting ever runs: a participant waiting to be let in.
 */
package com.zipow.videobox.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zipow.videobox.confapp.CmmUser;

public class WaitingListItem {
    public long userId;
    public String screenName;

    public WaitingListItem(CmmUser user) {
        if (user != null) {
            userId = user.getNodeId();
            screenName = user.getScreenName();
        }
    }

    public View getView(Context context, View convertView) {
        TextView v = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        v.setText(screenName);
        return v;
    }
}
