package com.cyvonia.cam.android.communication;

import android.content.Intent;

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
        waitFor(() -> ChatTest.shows(list, "通知"));
        waitFor(() -> ChatTest.shows(list, "考勤提醒"));
        org.junit.Assert.assertFalse(ChatTest.shows(list, "请假申请待审批"));
    }
}
