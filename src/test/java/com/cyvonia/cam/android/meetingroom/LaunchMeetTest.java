package com.cyvonia.cam.android.meetingroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.meeting.MeetingDetailTest;
import com.cyvonia.cam.android.meeting.activity.MyMeetingListActivity;
import com.cyvonia.cam.android.meetingroom.activity.LaunchMeetActivity;
import com.cyvonia.cam.android.meetingroom.activity.SelectMeetingRoomActivity;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.subview.wheelutil.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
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

    /**
     * My meetings' [+]: the form with the theme, 二号会议室 picked from the room list, and `days`
     * ahead from `hour`:00 for an hour turned on the time wheels; sent, and back to the list.
     */
    public static void launchFromList(MyMeetingListActivity list, String theme, int days, int hour) {
        click(list, R.id.meet_filter_add_meeting);
        Intent toLaunch = shadowOf(list).peekNextStartedActivityForResult().intent;
        LaunchMeetActivity launch = next(list);
        type(launch, R.id.edt_theme, theme);
        click(launch, R.id.meetRoomLay);
        Intent toPick = shadowOf(launch).peekNextStartedActivityForResult().intent;
        SelectMeetingRoomActivity picker = next(launch);
        ListView rooms = picker.findViewById(R.id.listview);
        waitFor(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() > 2);
        rooms.performItemClick(null, 2, 2);
        shadowOf(launch).receiveResult(toPick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        click(launch, R.id.startTimeLay);
        pickTime(c);
        c.add(Calendar.HOUR_OF_DAY, 1);
        click(launch, R.id.endTimeLay);
        pickTime(c);
        click(launch, R.id.submitTv);
        waitFor(launch::isFinishing);
        shadowOf(list).receiveResult(toLaunch, Activity.RESULT_OK, null);
    }

    /** Turns the wheels of the time dialog (year, month, day, hour, minute) to c, then 确定. */
    public static void pickTime(Calendar c) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<WheelView> wheels = new ArrayList<>();
        wheels(dialog.getWindow().getDecorView(), wheels);
        wheels.get(0).setCurrentItem(c.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR));
        wheels.get(1).setCurrentItem(c.get(Calendar.MONTH));
        waitFor(() -> true);
        wheels.get(2).setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
        wheels.get(3).setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
        wheels.get(4).setCurrentItem(c.get(Calendar.MINUTE));
        MeetingDetailTest.find(dialog.getWindow().getDecorView(), "确定").performClick();
        waitFor(() -> true);
    }

    private static void wheels(View v, List<WheelView> out) {
        if (v instanceof WheelView) {
            out.add((WheelView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                wheels(((ViewGroup) v).getChildAt(i), out);
            }
        }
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
