package com.cyvonia.cam.android.meetingroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.meetingroom.activity.LaunchMeetActivity;
import com.cyvonia.cam.android.meetingroom.activity.SelectMeetingRoomActivity;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Starting a meeting in a room (the room panel hands over the room and the picked times), the
 * room picker, and the rules of the form and of the room's free time.
 */
public class LaunchMeetTest extends AppTestBase {

    private static final long HOUR = 3600 * 1000L;

    private static LaunchMeetActivity launch(Activity from, long start, long end) {
        MRBookBean room = new MRBookBean();
        room.setRoomid("mr1");
        room.setRoomName("一号会议室");
        room.setLocation("总部三楼东");
        Intent intent = new Intent(from, LaunchMeetActivity.class);
        intent.putExtra("extra_start_time", start);
        intent.putExtra("extra_end_time", end);
        intent.putExtra("extra_mr", room);
        return Robolectric.buildActivity(LaunchMeetActivity.class, intent).setup().get();
    }

    @Test
    public void meetingStartedInRoom() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        long start = System.currentTimeMillis() + 24 * HOUR;
        LaunchMeetActivity launch = launch(main, start, start + HOUR);

        type(launch, R.id.edt_theme, "季度总结会");
        click(launch, R.id.submitTv);

        waitFor(() -> server().store().find("meetings", "topic", "季度总结会") != null);
        JSONObject meeting = server().store().find("meetings", "topic", "季度总结会");
        assertEquals("mr1", meeting.optString("roomid"));
        assertEquals(start, meeting.optLong("starttime"));
        waitFor(launch::isFinishing);
    }

    @Test
    public void emptyThemeRefused() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        long start = System.currentTimeMillis() + 48 * HOUR;
        LaunchMeetActivity launch = launch(main, start, start + HOUR);

        click(launch, R.id.submitTv);

        waitFor(() -> "请输入会议主题".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server().store().find("meetings", "starttime", start));
    }

    @Test
    public void bookedRoomTimeRefused() throws Exception {
        long start = System.currentTimeMillis() + 72 * HOUR;
        server().store().insert("meetings", new JSONObject().put("topic", "已有会议").put("roomid", "mr1")
                .put("starttime", start).put("endtime", start + 2 * HOUR).put("convener", "s2"));
        CAMActivity main = signIn(MANAGER, PASSWORD);
        LaunchMeetActivity launch = launch(main, start + HOUR, start + 3 * HOUR);

        type(launch, R.id.edt_theme, "冲突会议");
        click(launch, R.id.submitTv);

        waitFor(() -> "该时间段会议室已被预定".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(server().store().find("meetings", "topic", "冲突会议"));
    }

    @Test
    public void roomPickedFromList() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        SelectMeetingRoomActivity picker = Robolectric.buildActivity(SelectMeetingRoomActivity.class,
                new Intent(main, SelectMeetingRoomActivity.class)).setup().get();
        ListView list = picker.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);

        // row 0 is the pull-down header
        list.performItemClick(null, 2, 2);

        assertTrue(picker.isFinishing());
        MRBookBean room = (MRBookBean) Shadows.shadowOf(picker).getResultIntent()
                .getSerializableExtra("meetingroom");
        assertEquals("二号会议室", room.getRoomName());
    }
}
