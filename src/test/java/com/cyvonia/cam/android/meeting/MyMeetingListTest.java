package com.cyvonia.cam.android.meeting;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.meeting.activity.MyMeetingListActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * My meetings (workbench "会议"): the not-started tab lists the staff's coming meetings from the
 * stand-in and leaves out finished ones.
 */
public class MyMeetingListTest extends AppTestBase {

    @Test
    public void comingMeetingsListed() throws Exception {
        long now = System.currentTimeMillis();
        server().store().insert("meetings", new JSONObject().put("topic", "周例会").put("convener", "s1")
                .put("starttime", now + 3600000L).put("endtime", now + 7200000L));
        server().store().insert("meetings", new JSONObject().put("topic", "上月复盘").put("convener", "s1")
                .put("starttime", now - 7200000L).put("endtime", now - 3600000L));
        CAMActivity main = signIn(MANAGER, PASSWORD);
        Intent intent = new Intent(main, MyMeetingListActivity.class);
        intent.putExtra("back", "工作");
        MyMeetingListActivity list = Robolectric.buildActivity(MyMeetingListActivity.class, intent).setup().get();

        waitFor(() -> holdsText(list.getWindow().getDecorView(), "周例会"));
        assertFalse(holdsText(list.getWindow().getDecorView(), "上月复盘"));
    }
}
