package com.cyvonia.cam.android.schedulemanager;

import static com.cyvonia.cam.android.needdealt.NeedDealtTest.find;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.rowOf;
import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.flowcenter.FlowCenterTest;
import com.cyvonia.cam.android.flowcenter.activity.FlowCenterListActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.face.FaceTest;
import com.cyvonia.cam.android.schedulemanager.activity.AddChangeShiftActivity;
import com.cyvonia.cam.android.schedulemanager.activity.ChangeShiftFragmentActivity;
import com.cyvonia.cam.android.schedulemanager.activity.MySchedulingActivity;
import com.cyvonia.cam.android.schedulemanager.activity.SelectChangeShiftTypeActivity;
import com.cyvonia.cam.android.schedulemanager.activity.SelectShiftListActivty;
import com.cyvonia.cam.android.schedulemanager.activity.SchedulingTabActivity;
import com.cyvonia.cam.android.schedulemanager.activity.ShiftAuditFragmentActivity;
import com.cyvonia.cam.android.schedulemanager.activity.ShiftDetailActivity;
import com.cyvonia.cam.android.schedulemanager.adapter.SchedulingTabGridAdapter;
import com.cyvonia.cam.android.schedulemanager.model.NewShift;
import com.cyvonia.cam.android.schedulemanager.utils.ScheduleUtil;
import com.cyvonia.cam.android.utils.calendar.CollapseCalendarView;
import com.cyvonia.cam.android.utils.calendar.LocalDate;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Shift scheduling (workbench "排班"): the week's shifts of the schedule; and a shift swap that
 * waits for the manager, who agrees to it on the swap approval screen.
 */
public class ScheduleTest extends AppTestBase {

    @Test
    public void schedulingTabShowsTheWeeksShifts() {
        CAMActivity main = signIn(MANAGER, PASSWORD);

        Intent intent = new Intent(main, SchedulingTabActivity.class);
        intent.putExtra("back", "工作");
        SchedulingTabActivity tab = Robolectric.buildActivity(SchedulingTabActivity.class, intent).setup().get();

        waitFor(() -> holdsText(tab.getWindow().getDecorView(), "早班"));
        waitFor(() -> holdsText(tab.getWindow().getDecorView(), "晚班"));
    }

    /**
     * The manager opens today's cell of a shift 李明 does not work (排班), adds him there, and 李明's
     * 我的排班 (the same tile, which the scheduled staff now have) shows him on that shift today.
     */
    /**
     * On a phone-sized screen 李明's 排班 shows the month calendar under the title bar, down to its last
     * week: a tap where the month's last day is drawn selects it and asks the backend for its shifts.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void memberTapsTheMonthsLastDayOnPhoneScreen() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        MySchedulingActivity mine = openTile(main, "排班");
        CollapseCalendarView calendar = mine.findViewById(R.id.myscheduling_calendarview);
        int last = java.time.LocalDate.now().lengthOfMonth();
        waitFor(() -> dayCell(calendar, last) != null && !mine.findViewById(R.id.myscheduling_baffle).isShown());
        int logged = server().logLines().size();

        tapAt(mine, dayCell(calendar, last));

        String asked = "/mobile/schedule\\?.*\\{\"date\":" + java.time.LocalDate.now().withDayOfMonth(last)
                .atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli() + "}";
        waitFor(() -> calendar.getSelectedDate().getDayOfMonth() == last && server().logLines()
                .subList(logged, server().logLines().size()).stream().anyMatch(l -> l.matches(".*" + asked + ".*")));
    }

    /** The calendar's cell of this day of the shown month (the last cell with its number: the month before's come first). */
    private static View dayCell(CollapseCalendarView calendar, int day) {
        View cell = null;
        for (TextView t : views(calendar, TextView.class)) {
            if (t.getId() == R.id.tvDayView && t.isShown() && String.valueOf(day).equals(t.getText().toString())) {
                cell = (View) t.getParent();
            }
        }
        return cell;
    }

    @Test
    public void managerPutsAMemberOnAShiftThatHisScheduleShows() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        SchedulingTabActivity tab = openTile(main, "排班");
        int today = 1;
        while (!ScheduleUtil.getWeekStartTime(LocalDate.now()).plusDays(today - 1).equals(LocalDate.now())) {
            today++;
        }
        List<GridView> shifts = new ArrayList<>();
        waitFor(() -> {
            shifts.clear();
            for (GridView g : views(tab.getWindow().getDecorView(), GridView.class)) {
                if (g.getAdapter() instanceof SchedulingTabGridAdapter && g.getAdapter().getCount() > 7) {
                    shifts.add(g);
                }
            }
            return shifts.size() == 3 && holdsText(tab.getWindow().getDecorView(), "李明");
        });
        View cell = null;
        String shiftName = null;
        for (GridView g : shifts.subList(0, 2)) { // the last row is the rest row
            ListAdapter cells = g.getAdapter();
            View c = cells.getView(today, null, g);
            if (cell == null && !holdsText(c, "李明")) {
                cell = c;
                shiftName = ((android.widget.TextView) cells.getView(0, null, g)
                        .findViewById(R.id.item_schedulingtabgridshift_name)).getText().toString();
            }
        }
        cell.findViewById(R.id.item_schedulingtabgridstaff_main).performClick();
        int logged = server().logLines().size();
        ShiftDetailActivity detail = next(tab);
        // the add button offers the schedule's staff once they are back
        waitFor(() -> server().logLines().subList(logged, server().logLines().size()).stream()
                .anyMatch(l -> l.contains("/mobile/schedulestafflist")));
        long answered = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > answered);
        click(detail, R.id.shiftdetail_right_layout);
        Intent toPicker = shadowOf(detail).peekNextStartedActivityForResult().intent;
        SelectStaffActivity picker = next(detail);
        tapStaffRow(picker, "李明");
        click(picker, R.id.add_finish_lay);
        shadowOf(detail).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> "已添加员工".equals(ShadowToast.getTextOfLatestToast()));

        MySchedulingActivity mine = openTile(switchUser(main, STAFF, PASSWORD), "排班");
        ListView day = mine.findViewById(R.id.myscheduling_body_shiftlist);
        String name = shiftName;
        waitFor(() -> {
            for (int i = 0; day.getAdapter() != null && i < day.getAdapter().getCount(); i++) {
                View row = day.getAdapter().getView(i, null, day);
                if (holdsText(row.findViewById(R.id.item_myschedulingshift_shift), name)) {
                    return holdsText(row.findViewById(R.id.item_myschedulingshift_staff), "李明");
                }
            }
            return false;
        });
    }

    /** On a phone's screen 王经理 opens a cell of 李明's shift (排班) and removes him by a long press on his name. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void managerRemovesAMemberFromAShiftByALongPress() {
        grantStorage();
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        SchedulingTabActivity tab = openTile(main, "排班");
        View[] cell = new View[1];
        waitFor(() -> {
            for (GridView g : views(tab.getWindow().getDecorView(), GridView.class)) {
                for (int i = 1; g.getAdapter() instanceof SchedulingTabGridAdapter && i < g.getAdapter().getCount(); i++) {
                    View c = g.getAdapter().getView(i, null, g);
                    if (c.findViewById(R.id.item_schedulingtabgridstaff_main) != null && holdsText(c, "李明")) {
                        cell[0] = c;
                        return true;
                    }
                }
            }
            return false;
        });
        cell[0].findViewById(R.id.item_schedulingtabgridstaff_main).performClick();
        ShiftDetailActivity detail = next(tab);
        waitFor(() -> textView(detail, "李明") != null);
        View name = textView(detail, "李明");
        int[] at = new int[2];
        name.getLocationInWindow(at);
        long down = android.os.SystemClock.uptimeMillis();
        View decor = detail.getWindow().getDecorView();
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 1000, android.view.MotionEvent.ACTION_UP, at[0] + 20, at[1] + 10, 0));
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        waitFor(() -> menu.getListView().getChildCount() > 0);
        menu.getListView().performItemClick(menu.getListView().getChildAt(0), 0, 0);
        waitFor(() -> textView(detail, "李明") == null);
    }

    @Test
    public void managerAgreesToAWaitingSwap() throws JSONException {
        long today = System.currentTimeMillis();
        JSONObject swap = server().store().insert("changeshifts", new JSONObject()
                .put("staffid", "s2").put("type", 1).put("reason", "家中有事").put("ccs", new JSONArray())
                .put("changelist", new JSONArray().put(new JSONObject().put("scheduleid", "sc1")
                        .put("originaldate", today).put("originalshift", "sh1").put("originalstaff", "s2")
                        .put("changedate", today).put("changestaff", "s3")))
                .put("state", 0).put("auditor", "s1").put("approved", new JSONArray()).put("createtime", today));
        CAMActivity main = signIn(MANAGER, PASSWORD);

        Intent intent = new Intent(main, ShiftAuditFragmentActivity.class);
        intent.putExtra("back", "工作");
        ShiftAuditFragmentActivity audit = Robolectric.buildActivity(ShiftAuditFragmentActivity.class, intent)
                .setup().get();

        waitFor(() -> holdsText(audit.getWindow().getDecorView(), "家中有事"));
        Button agree = button(audit.getWindow().getDecorView(), "同意");
        agree.performClick();

        waitFor(() -> swap.optInt("state") == 2);
        assertEquals(1, swap.optJSONArray("approved").length());
        waitFor(() -> "同意成功".equals(ShadowToast.getTextOfLatestToast())); // the screen has its answer, and ends its requests in this test
    }

    @Test
    public void swapRequestWithoutATypeIsRefused() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        int swaps = server().store().all("changeshifts").size();
        Intent intent = new Intent(main, AddChangeShiftActivity.class);
        intent.putExtra("from", 3);
        intent.putExtra("back", "调换班");
        AddChangeShiftActivity form = Robolectric.buildActivity(AddChangeShiftActivity.class, intent).setup().get();

        form.findViewById(R.id.changeshiftlist_submit_text).performClick();

        waitFor(() -> "请选择类型".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(swaps, server().store().all("changeshifts").size());
    }

    /**
     * 李明's 调休 (调换班, its add button, type 调休): he adds one of his shifts, picks from its
     * 可调休班次 (his rest days) the first one and sends the request with this reason.
     */
    private JSONObject fileRestSwap(CAMActivity main, String reason) {
        ChangeShiftFragmentActivity swaps = openTile(main, "调换班");
        Activity[] opened = shiftsToTake(swaps, R.id.selectcshifttype_body_workingof_layout);
        Activity type = opened[0], mine = opened[1];
        AddChangeShiftActivity form = (AddChangeShiftActivity) opened[2];
        SelectShiftListActivty rests = (SelectShiftListActivty) opened[3];
        Intent toRest = rests.getIntent();
        assertEquals("可调休班次", ((android.widget.TextView) rests.findViewById(R.id.shift_record_title)).getText().toString());
        View rest = firstRow(rests);
        assertTrue(holdsText(rest, "休息"));
        rest.findViewById(R.id.shift_record_item).performClick();
        shadowOf(form).receiveResult(toRest, Activity.RESULT_OK, shadowOf(rests).getResultIntent());

        type(form, R.id.changeshiftlist_reason_edit, reason);
        tapAt(form, form.findViewById(R.id.changeshiftlist_submit_text));
        waitFor(form::isFinishing);
        click(swaps, R.id.changeshift_goback_layout);
        // the host destroys the screens he has left and takes their windows away
        for (Activity left : new Activity[] {type, mine, rests, form, swaps}) {
            assertTrue(left.isFinishing());
            left.getWindowManager().removeViewImmediate(left.getWindow().getDecorView());
        }
        return server().store().find("changeshifts", "reason", reason);
    }

    /**
     * 调换班's add button, this type, one of his shifts added and then tapped: the type screen, his
     * shifts, the form and, last, the picker of the shifts to take for it.
     */
    private static Activity[] shiftsToTake(ChangeShiftFragmentActivity swaps, int typeLayout) {
        click(swaps, R.id.changeshift_right_layout);
        AddChangeShiftActivity form = next(swaps);
        click(form, R.id.changeshiftlist_type_lay);
        Intent toType = shadowOf(form).peekNextStartedActivityForResult().intent;
        SelectChangeShiftTypeActivity type = next(form);
        click(type, typeLayout);
        shadowOf(form).receiveResult(toType, Activity.RESULT_OK, shadowOf(type).getResultIntent());

        click(form, R.id.add_recor_lay);
        Intent toMine = shadowOf(form).peekNextStartedActivityForResult().intent;
        SelectShiftListActivty mine = next(form);
        firstRow(mine).findViewById(R.id.shift_record_item).performClick();
        click(mine, R.id.shift_confirm_lay);
        // as the system hands it over: parcelled (the form's list went to the picker, and comes back, as a copy)
        shadowOf(form).receiveResult(toMine, Activity.RESULT_OK, parcelled(shadowOf(mine).getResultIntent()));

        ListView picked = form.findViewById(R.id.changeshiftlist_listview);
        picked.performItemClick(picked.getAdapter().getView(0, null, picked), 0, 0);
        return new Activity[] {type, mine, form, next(form)};
    }

    /**
     * 李明's 换班: 可换班次 of one of his shifts, filtered (人员) to 张华, lists 张华's shifts; the
     * swap sent with one of them holds both staff.
     */
    @Test
    public void swapFilteredToAColleagueTakesHisShift() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        Activity[] opened = shiftsToTake(openTile(main, "调换班"), R.id.selectcshifttype_body_changeshift_layout);
        AddChangeShiftActivity form = (AddChangeShiftActivity) opened[2];
        SelectShiftListActivty shifts = (SelectShiftListActivty) opened[3];
        firstRow(shifts);
        click(shifts, R.id.shift_record_screen_lay);
        View filter = shadowOf(app).getLatestPopupWindow().getContentView();
        for (android.widget.TextView t : views(filter, android.widget.TextView.class)) {
            if ("全部".equals(t.getText().toString())) {
                t.performClick();
            }
        }
        SelectStaffActivity picker = next(shifts);
        tapStaffRow(picker, "张华");
        click(picker, R.id.add_finish_lay);
        returnResult(shifts, picker);
        assertTrue(holdsText(filter, "张华"));
        button(filter, "确定").performClick();

        waitFor(() -> holdsText(firstRow(shifts), "张华"));
        firstRow(shifts).findViewById(R.id.shift_record_item).performClick();
        returnResult(form, shifts);
        type(form, R.id.changeshiftlist_reason_edit, "和张华换班");
        click(form, R.id.changeshiftlist_submit_text);
        waitFor(form::isFinishing);
        JSONObject change = server().store().find("changeshifts", "reason", "和张华换班")
                .optJSONArray("changelist").optJSONObject(0);
        assertEquals("s2", change.optString("originalstaff"));
        assertEquals("s3", change.optString("changestaff"));
    }

    /** On a phone-sized screen 李明 picks one of his shifts and taps the picker's 确定 where the screen shows it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void shiftPickedWithATapOnConfirm() {
        ChangeShiftFragmentActivity swaps = openTile(signIn(STAFF, PASSWORD), "调换班");
        click(swaps, R.id.changeshift_right_layout);
        AddChangeShiftActivity form = next(swaps);
        click(form, R.id.changeshiftlist_type_lay);
        Intent toType = shadowOf(form).peekNextStartedActivityForResult().intent;
        SelectChangeShiftTypeActivity type = next(form);
        click(type, R.id.selectcshifttype_body_workingof_layout);
        shadowOf(form).receiveResult(toType, Activity.RESULT_OK, shadowOf(type).getResultIntent());
        click(form, R.id.add_recor_lay);
        SelectShiftListActivty mine = next(form);
        firstRow(mine).findViewById(R.id.shift_record_item).performClick();

        tapAt(mine, mine.findViewById(R.id.shift_confirm_lay));
        assertTrue(mine.isFinishing());
    }

    /**
     * On a phone's screen 李明 adds one of his shifts to a 调休, opens the shift picker again, 清空s
     * it and confirms: the form lists no shift any more.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void shiftsClearedInThePickerLeaveTheFormEmpty() {
        ChangeShiftFragmentActivity swaps = openTile(signIn(STAFF, PASSWORD), "调换班");
        click(swaps, R.id.changeshift_right_layout);
        AddChangeShiftActivity form = next(swaps);
        click(form, R.id.changeshiftlist_type_lay);
        Intent toType = shadowOf(form).peekNextStartedActivityForResult().intent;
        SelectChangeShiftTypeActivity type = next(form);
        click(type, R.id.selectcshifttype_body_workingof_layout);
        shadowOf(form).receiveResult(toType, Activity.RESULT_OK, shadowOf(type).getResultIntent());
        ListView picked = form.findViewById(R.id.changeshiftlist_listview);
        for (int pass = 0; pass < 2; pass++) { // one shift picked, then the pick cleared
            tapAt(form, form.findViewById(R.id.add_recor_lay));
            Intent toMine = shadowOf(form).peekNextStartedActivityForResult().intent;
            SelectShiftListActivty mine = next(form);
            View first = firstRow(mine).findViewById(R.id.shift_record_item);
            if (pass == 0) {
                first.performClick();
            } else {
                tapAt(mine, mine.findViewById(R.id.shift_cancel_btn));
            }
            tapAt(mine, mine.findViewById(R.id.shift_confirm_lay));
            shadowOf(form).receiveResult(toMine, Activity.RESULT_OK, parcelled(shadowOf(mine).getResultIntent()));
            mine.getWindowManager().removeViewImmediate(mine.getWindow().getDecorView());
        }

        layOut(form);
        assertEquals(0, picked.getChildCount());
    }

    /**
     * On a phone's screen 李明's 换班: the picker of 新增换班 is titled so; the shift he picked is a row under
     * its day, and a tap where the row is drawn opens its 可换班次: the others' shifts, none of his own. A
     * tap where a shift of 张华's is drawn takes it, and the swap sent names 张华's shift.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedShiftOpensItsChoicesWhereTapped() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        ChangeShiftFragmentActivity swaps = openTile(main, "调换班");
        click(swaps, R.id.changeshift_right_layout);
        AddChangeShiftActivity form = next(swaps);
        click(form, R.id.changeshiftlist_type_lay);
        Intent toType = shadowOf(form).peekNextStartedActivityForResult().intent;
        SelectChangeShiftTypeActivity type = next(form);
        click(type, R.id.selectcshifttype_body_changeshift_layout);
        shadowOf(form).receiveResult(toType, Activity.RESULT_OK, shadowOf(type).getResultIntent());
        click(form, R.id.add_recor_lay);
        Intent toMine = shadowOf(form).peekNextStartedActivityForResult().intent;
        SelectShiftListActivty mine = next(form);
        assertEquals("新增换班", ((TextView) mine.findViewById(R.id.shift_record_title)).getText().toString());
        firstRow(mine).findViewById(R.id.shift_record_item).performClick();
        click(mine, R.id.shift_confirm_lay);
        shadowOf(form).receiveResult(toMine, Activity.RESULT_OK, parcelled(shadowOf(mine).getResultIntent()));

        ListView picked = form.findViewById(R.id.changeshiftlist_listview);
        waitFor(() -> picked.getChildCount() > 0 && picked.getChildAt(0).getHeight() > 0);
        tapAt(form, picked.getChildAt(0).findViewById(R.id.shift_list_itemLayout));
        Intent toChoices = shadowOf(form).peekNextStartedActivityForResult().intent;
        SelectShiftListActivty choices = next(form);
        assertEquals("可换班次", ((TextView) choices.findViewById(R.id.shift_record_title)).getText().toString());

        View row = drawnRow(choices, "张华 - ");
        ListView list = (ListView) row.getParent();
        for (int i = 0; i < list.getCount(); i++) {
            assertTrue(!(list.getItemAtPosition(i) instanceof NewShift)
                    || !"s2".equals(((NewShift) list.getItemAtPosition(i)).staffId));
        }
        NewShift taken = (NewShift) list.getItemAtPosition(list.getPositionForView(row));
        tapAt(choices, row.findViewById(R.id.shift_record_body));
        assertTrue(choices.isFinishing());
        shadowOf(form).receiveResult(toChoices, Activity.RESULT_OK, parcelled(shadowOf(choices).getResultIntent()));
        type(form, R.id.changeshiftlist_reason_edit, "和张华换一天");
        tapAt(form, form.findViewById(R.id.changeshiftlist_submit_text));
        waitFor(form::isFinishing);
        JSONObject change = server().store().find("changeshifts", "reason", "和张华换一天")
                .optJSONArray("changelist").optJSONObject(0);
        assertEquals("s2", change.optString("originalstaff"));
        assertEquals("s3", change.optString("changestaff"));
        assertEquals(taken.id, change.optString("changeshift"));
        assertEquals(taken.date, change.optLong("changedate"));
    }

    /** The first row that a list of the screen has laid out holding this text, once there is one. */
    private static View drawnRow(Activity activity, String text) {
        View[] row = new View[1];
        waitFor(() -> {
            for (ListView l : views(activity.getWindow().getDecorView(), ListView.class)) {
                for (int i = 0; i < l.getChildCount(); i++) {
                    if (row[0] == null && l.getChildAt(i).getHeight() > 0 && holdsText(l.getChildAt(i), text)) {
                        row[0] = l.getChildAt(i);
                    }
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /**
     * On a phone's screen 李明's 调班 with 张华's shift waits in 王经理's 流程中心: its 筛选's 调班 lists it, a
     * tap at its row opens the swap with its reason, and 同意 tapped on the row passes it, so that 李明's
     * 调换班 lists it under 通过.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void swapIsAgreedInTheFlowCentre() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        ChangeShiftFragmentActivity swaps = openTile(main, "调换班");
        Activity[] opened = shiftsToTake(swaps, R.id.selectcshifttype_body_changeshift_layout);
        AddChangeShiftActivity form = (AddChangeShiftActivity) opened[2];
        SelectShiftListActivty choices = (SelectShiftListActivty) opened[3];
        tapAt(choices, drawnRow(choices, "张华 - ").findViewById(R.id.shift_record_body));
        shadowOf(form).receiveResult(choices.getIntent(), Activity.RESULT_OK, parcelled(shadowOf(choices).getResultIntent()));
        type(form, R.id.changeshiftlist_reason_edit, "和张华对调一天");
        tapAt(form, form.findViewById(R.id.changeshiftlist_submit_text));
        waitFor(form::isFinishing);
        tapAt(swaps, swaps.findViewById(R.id.changeshift_goback_layout));
        // the host destroys the screens he has left and takes their windows away
        for (Activity left : new Activity[] {opened[0], opened[1], choices, form, swaps}) {
            assertTrue(left.isFinishing());
            left.getWindowManager().removeViewImmediate(left.getWindow().getDecorView());
        }

        main = switchUser(main, MANAGER, PASSWORD);
        FlowCenterListActivity flows = openTile(main, "流程中心");
        FlowCenterTest.filterTo(flows, "调班", "和张华对调一天");
        View title = find(rowOf(FlowCenterTest.scrollTo(flows, "和张华对调一天")), "李明的调班");
        tapAt(flows, title);
        AddChangeShiftActivity swap = next(flows);
        waitFor(() -> holdsText(swap.getWindow().getDecorView(), "和张华对调一天"));
        tapAt(swap, swap.findViewById(R.id.changeshiftlist_goback_layout));
        tapAt(flows, find(rowOf(FlowCenterTest.scrollTo(flows, "和张华对调一天")), "同意"));
        waitFor(() -> FlowCenterTest.scrollTo(flows, "和张华对调一天") == null);
        tapAt(flows, flows.findViewById(R.id.flowcenter_list_back_layout));
        for (Activity left : new Activity[] {swap, flows}) {
            assertTrue(left.isFinishing());
            left.getWindowManager().removeViewImmediate(left.getWindow().getDecorView());
        }

        ChangeShiftFragmentActivity mine = openTile(switchUser(main, STAFF, PASSWORD), "调换班");
        View passed = find(mine.findViewById(R.id.changeshift_indicator), "通过");
        while (!passed.hasOnClickListeners()) {
            passed = (View) passed.getParent();
        }
        FaceTest.settle(mine); // the tabs' strip ends its scroll as it is drawn
        tapAt(mine, passed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pager turns to the page
        drawnRow(mine, "和张华对调一天");
    }

    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The first row the shift picker lists, once its rows are back. */
    private static View firstRow(SelectShiftListActivty picker) {
        ListView[] list = new ListView[1];
        waitFor(() -> {
            for (ListView l : views(picker.getWindow().getDecorView(), ListView.class)) {
                if (l.getAdapter() != null && l.getAdapter().getCount() > 2) { // header and footer of the XListView
                    list[0] = l;
                }
            }
            return list[0] != null;
        });
        return list[0].getAdapter().getView(1, null, list[0]);
    }

    /** 李明's 调休 lists his rest days to take: he picks one and the request reaches the backend. */
    @Test
    public void restSwapListsARestDayToTake() {
        JSONObject swap = fileRestSwap(signIn(STAFF, PASSWORD), "周末回老家");

        assertEquals(2, swap.optInt("type"));
        JSONObject change = swap.optJSONArray("changelist").optJSONObject(0);
        assertEquals("s2", change.optString("originalstaff"));
    }

    /** On a phone-sized screen: the 调休 form's 提交, below the form, tapped where it shows sends the request. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void restSwapSentByATapOnAPhone() {
        grantStorage();
        JSONObject swap = fileRestSwap(signIn(STAFF, PASSWORD), "去医院复查");

        assertEquals(2, swap.optInt("type"));
    }

    /** The manager rejects 李明's swap on 调换班审批 with a reason (the audit screen asks it), which the request keeps. */
    @Test
    public void rejectedSwapKeepsItsReason() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        JSONObject swap = fileRestSwap(main, "家里装修");
        ShiftAuditFragmentActivity audit = openTile(switchUser(main, MANAGER, PASSWORD), "调换班审批");

        Button[] reject = new Button[1];
        waitFor(() -> {
            for (ListView l : views(audit.getWindow().getDecorView(), ListView.class)) {
                for (int i = 0; i < l.getChildCount(); i++) {
                    if (holdsText(l.getChildAt(i), "家里装修")) {
                        reject[0] = button(l.getChildAt(i), "驳回");
                    }
                }
            }
            return reject[0] != null;
        });
        reject[0].performClick();
        AuditActionActivity reason = next(audit);
        type(reason, R.id.edt_reason, "当周人手不足");
        click(reason, R.id.btn_submit);

        waitFor(() -> swap.optInt("state") == 3);
        assertEquals("当周人手不足", swap.optJSONArray("approved").optJSONObject(0).optString("opinion"));
        waitFor(reason::isFinishing); // the screen has its answer, and ends its requests in this test
    }

    /**
     * On a phone's screen 王经理 opens 李明's 调班 from 流程中心's row: its shift row reads 李明 的 shift, 换 张华 的
     * shift, each with room, and the request's state in words at its right; its 同意 and 驳回 show in their
     * colours, not as black blocks, and 同意 tapped there passes it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void swapOpenedFromTheFlowCentreIsAgreedOnItsColouredButton() {
        CAMActivity main = fileSwap("和张华换一天班");

        FlowCenterListActivity flows = openTile(switchUser(main, MANAGER, PASSWORD), "流程中心");
        FlowCenterTest.filterTo(flows, "调班", "和张华换一天班");
        tapAt(flows, find(rowOf(FlowCenterTest.scrollTo(flows, "和张华换一天班")), "李明的调班"));
        AddChangeShiftActivity swap = next(flows);
        View row = drawnRow(swap, "换 张华 的 ");
        TextView name = row.findViewById(R.id.shift_list_item_name), sub = row.findViewById(R.id.shift_list_item_sub);
        TextView state = row.findViewById(R.id.shift_list_item_state);
        View line = (View) sub.getParent().getParent(), band = (View) state.getParent();
        assertTrue(name.getText().toString().startsWith("李明 的") && sub.getText().toString().startsWith("换 张华 的 "));
        assertEquals("待审批", state.getText().toString());
        for (TextView text : new TextView[] {name, sub, state}) { // each on its line, whole
            assertTrue(text.getWidth() >= (int) text.getPaint().measureText(text.getText().toString()));
        }
        assertTrue(line.getRight() <= state.getLeft() && state.getRight() == band.getWidth() - band.getPaddingRight());
        waitFor(() -> button(swap.getWindow().getDecorView(), "驳回") != null);
        assertEquals(0xffff6633, ((ColorDrawable) button(swap.getWindow().getDecorView(), "驳回").getBackground()).getColor());
        Button agree = button(swap.getWindow().getDecorView(), "同意");
        assertEquals(0xff3399ff, ((ColorDrawable) agree.getBackground()).getColor());
        View buttons = swap.findViewById(R.id.changeshift_btnLayout);
        waitFor(() -> buttons.getHeight() > 0); // laid out at the form's end, below the screen's: he scrolls to it
        ((View) buttons.getParent().getParent()).scrollTo(0, buttons.getBottom());
        tapAt(swap, agree);

        waitFor(() -> server().store().find("changeshifts", "reason", "和张华换一天班").optInt("state") == 2);
        waitFor(swap::isFinishing); // the screen has its answer, and ends its requests in this test
    }

    private static Button button(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text) && v.isShown()) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** 李明 files on a phone's screen a 调班 for 张华's shift with this reason through 调换班, and leaves it. */
    private CAMActivity fileSwap(String reason) {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        ChangeShiftFragmentActivity swaps = openTile(main, "调换班");
        Activity[] opened = shiftsToTake(swaps, R.id.selectcshifttype_body_changeshift_layout);
        AddChangeShiftActivity form = (AddChangeShiftActivity) opened[2];
        SelectShiftListActivty choices = (SelectShiftListActivty) opened[3];
        tapAt(choices, drawnRow(choices, "张华 - ").findViewById(R.id.shift_record_body));
        shadowOf(form).receiveResult(choices.getIntent(), Activity.RESULT_OK, parcelled(shadowOf(choices).getResultIntent()));
        type(form, R.id.changeshiftlist_reason_edit, reason);
        tapAt(form, form.findViewById(R.id.changeshiftlist_submit_text));
        waitFor(form::isFinishing);
        tapAt(swaps, swaps.findViewById(R.id.changeshift_goback_layout));
        for (Activity left : new Activity[] {opened[0], opened[1], choices, form, swaps}) {
            left.getWindowManager().removeViewImmediate(left.getWindow().getDecorView());
        }
        return main;
    }

    /**
     * On a phone's screen 李明 opens his waiting 调班 from his 调换班 list: its 取回 shows in its colour, not as
     * a black block, and 取回 tapped there and confirmed takes it back, so that his 已取回 lists it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void swapTakenBackFromItsOwnDetail() {
        CAMActivity main = fileSwap("和张华换班不用了");

        ChangeShiftFragmentActivity mine = openTile(main, "调换班");
        tapAt(mine, find(drawnRow(mine, "和张华换班不用了"), "和张华换班不用了"));
        AddChangeShiftActivity swap = next(mine);
        waitFor(() -> button(swap.getWindow().getDecorView(), "取回") != null);
        Button takeBack = button(swap.getWindow().getDecorView(), "取回");
        assertEquals(0xffff6633, ((ColorDrawable) takeBack.getBackground()).getColor());
        View buttons = swap.findViewById(R.id.changeshift_btnLayout);
        waitFor(() -> buttons.getHeight() > 0); // laid out at the form's end, below the screen's: he scrolls to it
        ((View) buttons.getParent().getParent()).scrollTo(0, buttons.getBottom());
        tapAt(swap, takeBack);
        android.app.Dialog hint = ShadowDialog.getLatestDialog();
        waitFor(() -> hint != null && hint.isShowing());
        tapIn(hint.getWindow().getDecorView(), hint.findViewById(R.id.dialog_template_button_negative));

        waitFor(() -> server().store().find("changeshifts", "reason", "和张华换班不用了").optInt("state") == 4);
        waitFor(swap::isFinishing);
        swap.getWindowManager().removeViewImmediate(swap.getWindow().getDecorView());
        View back = find(mine.findViewById(R.id.changeshift_indicator), "取回");
        while (!back.hasOnClickListeners()) {
            back = (View) back.getParent();
        }
        FaceTest.settle(mine); // the tabs' strip ends its scroll as it is drawn
        tapAt(mine, back);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pager turns to the page
        waitFor(() -> views(mine.getWindow().getDecorView(), ListView.class).stream().anyMatch(l -> {
            for (int i = 0; i < l.getChildCount(); i++) {
                if (holdsText(l.getChildAt(i), "和张华换班不用了") && holdsText(l.getChildAt(i), "已取回")) {
                    return true;
                }
            }
            return false;
        }));
    }

    /**
     * On a phone's screen 王经理 opens 调换班审批 from its tile: 李明's waiting 调班 reads its title, inset, with
     * its state at the right, and 同意 shows below it readable (black words on a light face), and tapped there
     * passes it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void swapAgreedOnItsRowInTheSwapApprovals() {
        CAMActivity main = fileSwap("换张华的班去探亲");

        ShiftAuditFragmentActivity audit = openTile(switchUser(main, MANAGER, PASSWORD), "调换班审批");
        View row = drawnRow(audit, "换张华的班去探亲");
        View title = row.findViewById(R.id.item_changeshiftlist_title), state = row.findViewById(R.id.item_changeshiftlist_statetext);
        int[] t = new int[2], s = new int[2];
        title.getLocationInWindow(t);
        state.getLocationInWindow(s);
        assertTrue(t[0] > 0 && t[1] == s[1] && t[0] + title.getWidth() <= s[0]);
        Button agree = button(row, "同意");
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(agree.getWidth(), agree.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        agree.draw(new android.graphics.Canvas(drawn));
        int light = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                light += android.graphics.Color.luminance(drawn.getPixel(x, y)) > 0.6f ? 1 : 0;
            }
        }
        assertTrue(light > drawn.getWidth() * drawn.getHeight() / 2 && android.graphics.Color.luminance(agree.getCurrentTextColor()) < 0.3f);
        tapAt(audit, agree);

        waitFor(() -> server().store().find("changeshifts", "reason", "换张华的班去探亲").optInt("state") == 2);
        waitFor(() -> "同意成功".equals(ShadowToast.getTextOfLatestToast())); // the screen has its answer, and ends its requests in this test
    }

    /** 调换班审批 opened from the workbench and closed by its back lets go of its receiver. */
    @Test
    public void swapApprovalsClosedLetGoOfTheirReceiver() {
        ShiftAuditFragmentActivity audit = openTile(signIn(MANAGER, PASSWORD), "调换班审批");
        click(audit, R.id.shiftaudit_goback_layout);
        assertTrue(audit.isFinishing());
        controller(audit).pause().stop().destroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver().getClass().getEnclosingClass() == ShiftAuditFragmentActivity.class));
    }
}
