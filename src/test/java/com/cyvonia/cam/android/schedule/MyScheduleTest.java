package com.cyvonia.cam.android.schedule;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static com.cyvonia.cam.android.project.ProjectWorkTest.indexOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.calendarview.CalendarView;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.schedule.activity.AddScheduleActivity;
import com.cyvonia.cam.android.schedule.activity.MyScheduleActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * My schedule (workbench "我的日程"): the day's schedules from the backend (rows on screen), a schedule added on
 * the add screen reaching the backend and the day's list, and a schedule without a title refused.
 */
public class MyScheduleTest extends AppTestBase {

    private static boolean listed(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (holdsText(list.getAdapter().getView(i, null, list), text)) {
                return true;
            }
        }
        return false;
    }

    private MyScheduleActivity open(CAMActivity main) {
        Intent intent = new Intent(main, MyScheduleActivity.class);
        intent.putExtra("back", "工作");
        return Robolectric.buildActivity(MyScheduleActivity.class, intent).setup().get();
    }

    /** On a phone-sized screen (the month calendar leaves the day's list room below it). */
    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void todaysScheduleIsListed() throws JSONException {
        long now = System.currentTimeMillis();
        server().store().insert("agendas", new JSONObject().put("staffid", "s2").put("title", "客户回访")
                .put("content", "").put("isfullday", false).put("starttime", now).put("endtime", now + 1));
        MyScheduleActivity schedule = open(signIn(STAFF, PASSWORD));

        ListView list = schedule.findViewById(R.id.my_schedule_listview);
        // scrolled to its row as a user would: the class's earlier tests leave today's schedules, which
        // start before it (and fill the list's room) when the class runs at 23:xx, their start then 23:00
        waitFor(() -> {
            if (listed(list, "客户回访") && !holdsText(list, "客户回访")) {
                list.setSelection(indexOf(list, "客户回访"));
            }
            return listed(list, "客户回访") && holdsText(list, "客户回访");
        });
    }

    @Test
    public void addedScheduleReachesServer() {
        MyScheduleActivity schedule = open(signIn(STAFF, PASSWORD));
        click(schedule, R.id.my_schedule_right_add_img);
        Intent toAdd = shadowOf(schedule).peekNextStartedActivityForResult().intent;
        AddScheduleActivity add = next(schedule);

        type(add, R.id.add_schedule_title_edit, "项目周会");
        click(add, R.id.add_schedule_submit_btn);
        waitFor(add::isFinishing);
        List<JSONObject> saved = server().store().findAll("agendas", "title", "项目周会");
        assertEquals(1, saved.size());
        assertEquals("s2", saved.get(0).optString("staffid"));

        shadowOf(schedule).receiveResult(toAdd, Activity.RESULT_OK, null);
        ListView list = schedule.findViewById(R.id.my_schedule_listview);
        waitFor(() -> listed(list, "项目周会"));
    }

    /** A schedule added from 我的日程: its row opens its detail, where a changed title is saved. */
    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void aSchedulesRowOpensItsDetailWhereItIsChanged() {
        grantStorage();
        MyScheduleActivity schedule = openTile(signIn(STAFF, PASSWORD), "我的日程");
        click(schedule, R.id.my_schedule_right_add_img);
        AddScheduleActivity add = next(schedule);
        type(add, R.id.add_schedule_title_edit, "客户拜访");
        click(add, R.id.add_schedule_submit_btn);
        waitFor(add::isFinishing);
        returnResult(schedule, add);
        ListView list = schedule.findViewById(R.id.my_schedule_listview);
        waitFor(() -> holdsText(list, "客户拜访"));
        press(schedule, "客户拜访");
        AddScheduleActivity detail = next(schedule);
        type(detail, R.id.add_schedule_title_edit, "客户拜访(改期)");
        click(detail, R.id.add_schedule_submit_btn);
        waitFor(() -> server().store().findAll("agendas", "title", "客户拜访(改期)").size() == 1);
        assertEquals(0, server().store().findAll("agendas", "title", "客户拜访").size());
    }

    @Test
    public void scheduleWithoutTitleIsRefused() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        AddScheduleActivity add = Robolectric.buildActivity(AddScheduleActivity.class,
                new Intent(main, AddScheduleActivity.class)).setup().get();
        int before = server().store().all("agendas").size();

        click(add, R.id.add_schedule_submit_btn);

        waitFor(() -> "请输入日程标题".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertEquals(before, server().store().all("agendas").size());
    }

    /**
     * On a phone-sized screen: the date above the calendar opens the date dialog at the screen's
     * bottom; a day picked there, its 确定 tapped where the dialog shows it, becomes the
     * schedule's month.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dateDialogConfirmSetsTheDate() {
        grantStorage();
        MyScheduleActivity schedule = openTile(signIn(STAFF, PASSWORD), "我的日程");
        tapAt(schedule, schedule.findViewById(R.id.date_tv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(dialog::isShowing);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 40);
        views(dialog.getWindow().getDecorView(), DatePicker.class).get(0)
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));

        tapIn(dialog.getWindow().getDecorView(), dialog.findViewById(R.id.button_confirm));

        assertFalse(dialog.isShowing());
        String month = new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(day.getTime());
        waitFor(() -> month.equals(((TextView) schedule.findViewById(R.id.date_tv)).getText().toString()));
    }

    /** The calendar's cell of this day of the month it shows (its cells follow the week bar, from the first day shown). */
    private static TextView cell(CalendarView calendar, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(calendar.getCurYear(), calendar.getCurMonth() - 1, day);
        long first = calendar.getMonthViewFirstDay(calendar.getCurYear(), calendar.getCurMonth());
        return views(calendar, TextView.class).get(7 + (int) ((c.getTimeInMillis() - first) / 86400000L));
    }

    /**
     * On a phone-sized screen: on a day picked in the calendar (days away from today's schedules), a
     * schedule set on the add screen's pickers to start at 23:00 ends at 24:00; its day lists it,
     * and the next day neither lists it nor carries its day's mark colour.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScheduleEndingAt24StaysOnItsDay() {
        grantStorage();
        MyScheduleActivity schedule = openTile(signIn(STAFF, PASSWORD), "我的日程");
        View baffle = schedule.findViewById(R.id.my_schedule_baffle);
        CalendarView calendar = schedule.findViewById(R.id.my_schedule_calendarview);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) <= 15 ? 20 : 5;
        waitFor(() -> baffle.getVisibility() == View.GONE);
        tapAt(schedule, cell(calendar, day));
        waitFor(() -> baffle.getVisibility() == View.GONE);
        tapAt(schedule, schedule.findViewById(R.id.my_schedule_right_add_img));
        AddScheduleActivity add = next(schedule);
        type(add, R.id.add_schedule_title_edit, "夜间值班");
        tapAt(add, add.findViewById(R.id.add_schedule_start_lay));
        AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
        tapIn(date.getWindow().getDecorView(), date.getButton(DialogInterface.BUTTON_POSITIVE));
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = views(time.getWindow().getDecorView(), TimePicker.class).get(0);
        picker.setHour(23);
        picker.setMinute(0);
        tapIn(time.getWindow().getDecorView(), time.getButton(DialogInterface.BUTTON_POSITIVE));
        tapAt(add, add.findViewById(R.id.add_schedule_submit_btn));
        waitFor(add::isFinishing);
        returnResult(schedule, add);
        letRequestsEnd();
        ListView list = schedule.findViewById(R.id.my_schedule_listview);
        waitFor(() -> listed(list, "夜间值班") && listed(list, "23:00-24:00"));
        int nextColor = cell(calendar, day + 1).getCurrentTextColor();

        tapAt(schedule, cell(calendar, day + 1));
        waitFor(() -> baffle.getVisibility() == View.GONE);
        letRequestsEnd();
        assertFalse(listed(list, "夜间值班"));
        assertNotEquals(cell(calendar, day).getCurrentTextColor(), nextColor);
    }
}
