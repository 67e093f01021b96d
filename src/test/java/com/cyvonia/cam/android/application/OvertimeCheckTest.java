package com.cyvonia.cam.android.application;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.application.activity.OvertimerCheckCalendarActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Confirming overtime attendance (workbench "加班确认", OfficeActivity type 63): today's record of a
 * staff's passed overtime is listed unconfirmed for his manager, who selects all and confirms it.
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
        waitFor(() -> server().store().get("overtimechecks", id) != null);
        assertEquals(2, server().store().get("overtimechecks", id).optInt("state"));
    }
}
