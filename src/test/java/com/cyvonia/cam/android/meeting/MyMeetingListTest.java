package com.cyvonia.cam.android.meeting;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.meeting.activity.MyMeetingListActivity;
import com.cyvonia.cam.android.meetingroom.activity.LaunchMeetActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.OfficeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * My meetings (workbench "会议"): the not-started tab lists the staff's coming meetings from the
 * stand-in and leaves out finished ones; a booking the manager agreed is not started, one he
 * rejected is under 已驳回.
 */
public class MyMeetingListTest extends AppTestBase {

    /** My meetings through the workbench tile "我的会议", once its [+] is shown. */
    public static MyMeetingListActivity open(CAMActivity main) {
        main.switchTabs(1);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof OfficeActivity);
        OfficeActivity office = (OfficeActivity) main.getLocalActivityManager().getCurrentActivity();
        MeetingTilesTest.tile(office.findViewById(R.id.meetingmanageGrid), "我的会议").performClick();
        MyMeetingListActivity list = next(office);
        waitFor(() -> list.findViewById(R.id.meet_filter_add_meeting).isShown());
        return list;
    }

    /** The list's tab with this title, as the user taps it. */
    public static void tab(MyMeetingListActivity list, String title) {
        View tab = MeetingDetailTest.find(list.findViewById(R.id.managerlist_audit_indicator), title);
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        waitFor(() -> true);
    }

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

    @Test
    public void auditedBookingsInTheirTabs() throws Exception {
        long start = System.currentTimeMillis() + 5 * 86400000L;
        server().store().insert("meetings", new JSONObject().put("topic", "客户答谢会").put("convener", "s2")
                .put("starttime", start).put("endtime", start + 3600000L).put("auditstate", 1));
        server().store().insert("meetings", new JSONObject().put("topic", "团队拓展").put("convener", "s2")
                .put("starttime", start).put("endtime", start + 3600000L).put("auditstate", 2)
                .put("reason", "当天有董事会"));
        MyMeetingListActivity list = open(signIn(STAFF, PASSWORD));
        waitFor(() -> holdsText(list.getWindow().getDecorView(), "客户答谢会"));
        assertFalse(holdsText(list.getWindow().getDecorView(), "团队拓展"));

        tab(list, "已驳回");

        waitFor(() -> holdsText(list.getWindow().getDecorView(), "团队拓展"));
    }

    /** [+] tapped where the laid-out list shows it opens the new-meeting form. */
    @Test
    public void addTappedOpensNewMeeting() {
        MyMeetingListActivity list = open(signIn(STAFF, PASSWORD));

        tapAt(list, list.findViewById(R.id.meet_filter_add_meeting));

        Activity opened = next(list);
        assertTrue(opened instanceof LaunchMeetActivity);
    }
}
