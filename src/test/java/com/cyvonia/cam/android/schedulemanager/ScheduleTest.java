package com.cyvonia.cam.android.schedulemanager;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.schedulemanager.activity.AddChangeShiftActivity;
import com.cyvonia.cam.android.schedulemanager.activity.MySchedulingActivity;
import com.cyvonia.cam.android.schedulemanager.activity.SchedulingTabActivity;
import com.cyvonia.cam.android.schedulemanager.activity.ShiftAuditFragmentActivity;
import com.cyvonia.cam.android.schedulemanager.activity.ShiftDetailActivity;
import com.cyvonia.cam.android.schedulemanager.adapter.SchedulingTabGridAdapter;
import com.cyvonia.cam.android.schedulemanager.utils.ScheduleUtil;
import com.cyvonia.cam.android.utils.calendar.LocalDate;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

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

    @Test
    public void managerAgreesToAWaitingSwap() throws JSONException {
        long today = System.currentTimeMillis();
        JSONObject swap = server().store().insert("changeshifts", new JSONObject()
                .put("staffid", "s2").put("type", 1).put("reason", "家中有事").put("ccs", new JSONArray())
                .put("changelist", new JSONArray().put(new JSONObject().put("scheduleid", "sc1")
                        .put("originaldate", today).put("originalshift", "sh1").put("originalstaff", "s2")
                        .put("changedate", today).put("changestaff", "s3")))
                .put("state", 0).put("auditor", "s1").put("approved", new JSONArray()).put("time", today));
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
}
