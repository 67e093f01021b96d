package com.cyvonia.cam.android.schedulemanager;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.schedulemanager.activity.AddChangeShiftActivity;
import com.cyvonia.cam.android.schedulemanager.activity.SchedulingTabActivity;
import com.cyvonia.cam.android.schedulemanager.activity.ShiftAuditFragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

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
