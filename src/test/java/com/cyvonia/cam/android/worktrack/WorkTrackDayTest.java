package com.cyvonia.cam.android.worktrack;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.application.activity.AuditFileterActivity;
import com.cyvonia.cam.android.application.activity.GeneralApplyActivity;
import com.cyvonia.cam.android.application.activity.OvertimeActivity;
import com.cyvonia.cam.android.business.activity.BusinessActivity;
import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.customervisit.CustomerVisitTest;
import com.cyvonia.cam.android.customervisit.activity.AddVisitRecordActivity;
import com.cyvonia.cam.android.customervisit.activity.CustomerVisitActivity;
import com.cyvonia.cam.android.flowcenter.FlowCenterTest;
import com.cyvonia.cam.android.meeting.MyMeetingListTest;
import com.cyvonia.cam.android.meeting.activity.MyMeetingListActivity;
import com.cyvonia.cam.android.meeting.activity.MeetContentActivity;
import com.cyvonia.cam.android.meeting.activity.MeetPlaceActivity;
import com.cyvonia.cam.android.meeting.activity.MeetThemeActivity;
import com.cyvonia.cam.android.meeting.activity.MeetingDetailActivity;
import com.cyvonia.cam.android.meetingroom.LaunchMeetTest;
import com.cyvonia.cam.android.meetingroom.activity.LaunchMeetActivity;
import com.cyvonia.cam.android.meetingroom.activity.SelectMeetingRoomActivity;
import com.cyvonia.cam.android.mission.activity.MissionLogCardActivity;
import com.cyvonia.cam.android.newlog.activity.AddWorkLogActivity;
import com.cyvonia.cam.android.newlog.activity.StaffLogListActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.worktrack.activity.WorkTrackActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * 工作轨迹's day: what 李明 filed that day (overtime, a trip, a customer visit, a work log, a general
 * application), the meeting he called and his task are its rows, each opening its screen with its
 * values; the meeting's detail, on a phone's screen, opens its 主题, 内容 and 地点 (a begun meeting's
 * 时间 is not to be changed: the code shuts that row).
 */
public class WorkTrackDayTest extends AppTestBase {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void daysWorksOpenTheirScreens() {
        grantStorage();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        FlowCenterTest.fileOvertime(main, "机房搬迁值守");

        BusinessActivity trips = openTile(main, "出差");
        click(trips, R.id.navigation_right_layout);
        BusinessFormActivity trip = next(trips);
        type(trip, R.id.business_apply_place_text, "苏州");
        type(trip, R.id.business_apply_reason_text, "供应商验厂");
        click(trip, R.id.business_apply_submit);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();
        waitFor(() -> server().store().find("businesstravels", "reason", "供应商验厂") != null);

        CustomerVisitActivity visits = openTile(main, "客户拜访");
        click(visits, R.id.visit_add_lay);
        AddVisitRecordActivity visit = next(visits);
        CustomerVisitTest.pickCustomer(visit, "东方贸易有限公司");
        type(visit, R.id.edt_visit_content, "回访东方贸易");
        click(visit, R.id.btn_visit_submit);
        waitFor(visit::isFinishing);

        StaffLogListActivity logs = openTile(main, "工作日志");
        tapAt(logs, logs.findViewById(R.id.go_addworklog));
        AddWorkLogActivity log = next(logs);
        click(log, R.id.worklogtype);
        ShadowActivity shadow = shadowOf(log);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("type", "日报"));
        type(log, R.id.Editcontent, "完成机房搬迁方案");
        click(log, R.id.submit_btn);
        waitFor(() -> server().store().find("worklogs", "content", "完成机房搬迁方案") != null);

        AuditFileterActivity applies = openTile(main, "通用申请");
        waitFor(() -> !applies.findViewById(R.id.filter_baffle_layer).isShown()); // its loading layer takes taps until the forms are read
        tapAt(applies, applies.findViewById(R.id.filter_submit));
        GeneralApplyActivity apply = next(applies);
        type(apply, R.id.theme_edit, "申请投影仪");
        type(apply, R.id.content_edit, "搬迁后会议室用");
        click(apply, R.id.general_submit_btn);
        waitFor(apply::isFinishing);

        // a meeting from now (the time picker's earliest) to the next full hour, so it has begun when viewed
        MyMeetingListActivity mine = MyMeetingListTest.open(main);
        click(mine, R.id.meet_filter_add_meeting);
        LaunchMeetActivity launch = next(mine);
        type(launch, R.id.edt_theme, "搬迁协调会");
        type(launch, R.id.edt_content, "各组交接搬迁事项");
        click(launch, R.id.meetRoomLay);
        Intent toPick = shadowOf(launch).peekNextStartedActivityForResult().intent;
        SelectMeetingRoomActivity picker = next(launch);
        ListView rooms = picker.findViewById(R.id.listview);
        waitFor(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() > 2);
        rooms.performItemClick(null, 2, 2);
        shadowOf(launch).receiveResult(toPick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Calendar c = Calendar.getInstance();
        click(launch, R.id.startTimeLay);
        LaunchMeetTest.pickTime(c);
        c.add(Calendar.HOUR_OF_DAY, 1);
        c.set(Calendar.MINUTE, 0);
        click(launch, R.id.endTimeLay);
        LaunchMeetTest.pickTime(c);
        click(launch, R.id.submitTv);
        waitFor(launch::isFinishing);

        WorkTrackActivity track = openTile(main, "工作轨迹");
        waitFor(() -> app.getSpMissionVersionUtil(app.getTenant()).getVersion() > 0);
        track.findViewById(R.id.work_track_time_lay).performClick();
        Object[][] rows = {
                {"加班", OvertimeActivity.class, "机房搬迁值守"},
                {"出差", BusinessFormActivity.class, "供应商验厂"},
                {"拜访东方贸易有限公司", CustomerVisitActivity.class, "回访东方贸易"},
                {"填写工作日志", AddWorkLogActivity.class, "完成机房搬迁方案"},
                {"提交通用申请", GeneralApplyActivity.class, "申请投影仪"},
                {"门店改造方案", MissionLogCardActivity.class, "剩余"},
                {"参与搬迁协调会", MeetingDetailActivity.class, "搬迁协调会"},
        };
        Activity opened = null;
        for (Object[] row : rows) {
            waitFor(() -> title(track, (String) row[0]) != null);
            press(track, title(track, (String) row[0]));
            opened = next(track);
            assertEquals(row[1], opened.getClass());
            View screen = opened.getWindow().getDecorView();
            waitFor(() -> holdsText(screen, (String) row[2]));
        }

        MeetingDetailActivity meeting = (MeetingDetailActivity) opened;
        waitFor(() -> !meeting.findViewById(R.id.meeting_detail_baffle).isShown());
        Object[][] meetRows = {
                {R.id.meeting_detail_theme_layout, MeetThemeActivity.class},
                {R.id.meeting_detail_content_layout, MeetContentActivity.class},
                {R.id.meeting_detail_place_layout, MeetPlaceActivity.class},
        };
        for (Object[] row : meetRows) {
            tapAt(meeting, meeting.findViewById((Integer) row[0]));
            assertEquals(row[1], next(meeting).getClass());
        }
    }

    /** A row's title as the track shows it: 需要/即将 before a work yet to come (the forms' 18:00 overtime, 09:00 trip). */
    private static String title(Activity track, String work) {
        for (String t : new String[] {work, "需要" + work, "即将" + work}) {
            if (textView(track, t) != null) {
                return t;
            }
        }
        return null;
    }
}
