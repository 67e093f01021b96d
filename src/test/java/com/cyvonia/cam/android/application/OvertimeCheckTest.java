package com.cyvonia.cam.android.application;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.application.activity.OvertimeCheckDetalActivity;
import com.cyvonia.cam.android.application.activity.OvertimerCheckCalendarActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.flowcenter.FlowCenterTest;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Confirming overtime attendance (workbench "加班确认", OfficeActivity type 63): today's record of a
 * staff's passed overtime is listed unconfirmed for his manager, who selects all and confirms it,
 * or opens a record and confirms it from its detail with the real hours.
 */
public class OvertimeCheckTest extends AppTestBase {

    @Test
    public void managerConfirmsRecord() throws JSONException {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 1);
        day.set(Calendar.MINUTE, 0);
        long start = day.getTimeInMillis();
        JSONObject ew = server().store().insert("extraworks", new JSONObject().put("applicant", "s2")
                .put("applyname", "李明").put("type", 1).put("reason", "系统割接").put("starttime", start)
                .put("finishtime", start + 2 * 3600000L).put("hours", 2).put("staffs", new JSONArray().put("s2"))
                .put("auditor", "s1").put("state", 1).put("applystate", 2).put("createtime", start));

        Intent intent = new Intent(main, OvertimerCheckCalendarActivity.class);
        intent.putExtra("back", "工作");
        OvertimerCheckCalendarActivity screen = Robolectric.buildActivity(OvertimerCheckCalendarActivity.class, intent).setup().get();
        click(screen, R.id.overtime_check_affirm_nocheck);
        waitFor(() -> holdsText(screen.getWindow().getDecorView(), "李明"));

        click(screen, R.id.projectnewaudit_selectall);
        click(screen, R.id.projectnewaudit_pass);

        String id = ew.optString("id") + "-s2";
        waitFor(() -> server().store().get("overtimechecks", id) != null && server().store().get("overtimechecks", id).has("state")); // the stand-in adds the row, then its decision
        assertEquals(2, server().store().get("overtimechecks", id).optInt("state"));
    }

    /**
     * 李明's overtime for this evening, agreed by 王经理, is listed in 加班考勤确认's 未确认; on a 360x640
     * screen 王经理 taps its row, types the real hours and taps 同意 where the detail draws it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void managerConfirmsFromTheDetailWithTheRealHours() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        FlowCenterTest.fileOvertime(main, "系统割接");
        main = switchUser(main, MANAGER, PASSWORD);
        Activity audits = openTile(main, "加班审批");
        waitFor(() -> holdsText(audits.getWindow().getDecorView(), "系统割接"));
        OvertimeTest.button(audits.getWindow().getDecorView(), "同意").performClick();
        waitFor(() -> server().store().find("extraworks", "reason", "系统割接").optInt("state") == 1);

        OvertimerCheckCalendarActivity screen = openTile(main, "加班考勤确认");
        click(screen, R.id.overtime_check_affirm_nocheck);
        waitFor(() -> holdsText(screen.getWindow().getDecorView(), "李明")
                && !screen.findViewById(R.id.overtime_check_affirm_baffle).isShown());
        tapAt(screen, ((ListView) screen.findViewById(R.id.overtime_check_affirm_list)).getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list's click follows the press
        OvertimeCheckDetalActivity detail = next(screen);
        type(detail, R.id.overtimer_check_realhour_edt, "1.5");
        View agree = detail.findViewById(R.id.overtimer_check_agree_btn);
        agree.requestRectangleOnScreen(new Rect(0, 0, agree.getWidth(), agree.getHeight()), true);
        tapAt(detail, agree);
        waitFor(detail::isFinishing);

        String id = server().store().find("extraworks", "reason", "系统割接").optString("id") + "-s2";
        assertEquals(2, server().store().get("overtimechecks", id).optInt("state"));
        assertEquals("1.5", server().store().get("overtimechecks", id).optString("hour"));
    }
}
