package com.cyvonia.cam.android.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.meeting.activity.CreatMeetingActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * A meeting notice for one of my room bookings, started as my bookings (MRMyBookActivity) starts
 * it with the booking's number, times and place: it reaches the stand-in; without a theme it is
 * refused with the screen's message.
 */
public class CreatMeetingTest extends AppTestBase {

    private static final long HOUR = 3600 * 1000L;

    private static CreatMeetingActivity fromBooking(CAMActivity main, long start) {
        Intent intent = new Intent(main, CreatMeetingActivity.class);
        intent.putExtra("bookid", "b77");
        intent.putExtra("back", "我的预订");
        intent.putExtra("starttime", start);
        intent.putExtra("endtime", start + HOUR);
        intent.putExtra("location", "总部三楼东");
        return Robolectric.buildActivity(CreatMeetingActivity.class, intent).setup().get();
    }

    @Test
    public void noticeSent() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        long start = System.currentTimeMillis() + 24 * HOUR;
        CreatMeetingActivity create = fromBooking(main, start);

        type(create, R.id.edt_theme, "部门例会");
        type(create, R.id.edt_content, "各组汇报进度");
        click(create, R.id.submitTv);

        waitFor(() -> server().store().find("meetings", "topic", "部门例会") != null);
        JSONObject meeting = server().store().find("meetings", "topic", "部门例会");
        assertEquals("b77", meeting.optString("bookid"));
        assertEquals(start, meeting.optLong("starttime"));
        assertEquals("总部三楼东", meeting.optString("location"));
        waitFor(create::isFinishing);
    }

    @Test
    public void themeRequired() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        long start = System.currentTimeMillis() + 48 * HOUR;
        CreatMeetingActivity create = fromBooking(main, start);

        click(create, R.id.submitTv);

        waitFor(() -> "请输入会议主题".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server().store().find("meetings", "starttime", start));
    }
}
