package com.cyvonia.cam.android.attendancecheck;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.attendancecheck.activity.AttendanceCheckActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The attendance check (workbench "考勤核对"): the team's days, a member's early check-out among
 * them (the only early check-out of the team today: the other members have not checked).
 */
public class AttendanceCheckActivityTest extends AppTestBase {

    /** On a phone-sized screen (the calendar above the list leaves the day's rows room below it). */
    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void teamMembersDayShowsTheEarlyCheckOut() throws JSONException {
        server().store().insert("checks", new JSONObject().put("staffid", "s3").put("checktype", 1)
                .put("checktime", System.currentTimeMillis()).put("lat", 31.2304).put("lng", 121.4737)
                .put("location", "公司").put("memo", "").put("result", "早退"));
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService(); // the list keeps the rows of staff it finds in the staff list

        Intent intent = new Intent(main, AttendanceCheckActivity.class);
        intent.putExtra("myAttend", false);
        intent.putExtra("back", "工作");
        AttendanceCheckActivity check = Robolectric.buildActivity(AttendanceCheckActivity.class, intent)
                .setup().get();

        waitFor(() -> holdsText(check.getWindow().getDecorView(), "早退"));
    }
}
