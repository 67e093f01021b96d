package com.cyvonia.cam.android.communication;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.activity.MsgListActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** System messages (workbench 34): the staff's messages of each type come from the stand-in. */
public class SystemMsgTest extends AppTestBase {

    @Test
    public void staffSeesItsSystemMessages() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, MsgListActivity.class);
        intent.putExtra("back", "工作");
        MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class, intent).setup().get();
        // seed: "考勤提醒" for the staff (type 2), "请假申请待审批" only for the manager
        // the tabs come from /mobile/sysmsgtab; a tab's list loads when it is shown
        waitFor(() -> tab(list.getWindow().getDecorView(), "通知") != null);
        tab(list.getWindow().getDecorView(), "通知").performClick();
        waitFor(() -> ChatTest.shows(list, "考勤提醒"));
        org.junit.Assert.assertFalse(ChatTest.shows(list, "请假申请待审批"));
    }

    /** The clickable tab of the pager's indicator whose title is this text. */
    private static View tab(View view, String title) {
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (v != null && !v.hasOnClickListeners()) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View t = tab(((ViewGroup) view).getChildAt(i), title);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
