package com.cyvonia.cam.android.phone.activity;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The team attendance calendar (workbench "考勤审核"): a team member's abnormal check of today is
 * listed for the manager to audit.
 */
public class AttendanceCalendarActivityTest extends AppTestBase {

    @Test
    public void teamMembersLateCheckIsListedForTheManager() throws JSONException {
        server().store().insert("checks", new JSONObject().put("staffid", "s3").put("checktype", 0)
                .put("checktime", System.currentTimeMillis()).put("lat", 31.2304).put("lng", 121.4737)
                .put("location", "公司").put("memo", "地铁故障").put("result", "迟到"));
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService(); // the rows name team members from the staff list

        Intent intent = new Intent(main, AttendanceCalendarActivity.class);
        intent.putExtra("myAttend", false);
        intent.putExtra("back", "工作");
        AttendanceCalendarActivity calendar = Robolectric.buildActivity(AttendanceCalendarActivity.class, intent)
                .setup().get();

        waitFor(() -> holdsText(calendar.getWindow().getDecorView(), "张华"));
        waitFor(() -> holdsText(calendar.getWindow().getDecorView(), "迟到"));
    }
}
