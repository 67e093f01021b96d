package com.cyvonia.cam.android.phone.statistics;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.statistics.activity.StatisticsActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Attendance statistics of a staff member (workbench "考勤统计"): this month's counts from the
 * backend, a late check-in among them.
 */
public class StatisticsActivityTest extends AppTestBase {

    @Test
    public void thisMonthShowsDaysAtWorkAndLateChecks() throws JSONException {
        CAMActivity main = signIn(STAFF, PASSWORD);
        server().store().insert("checks", new JSONObject().put("staffid", "s2").put("checktype", 0)
                .put("checktime", System.currentTimeMillis()).put("location", "公司").put("memo", "")
                .put("result", "迟到"));

        Intent intent = new Intent(main, StatisticsActivity.class);
        intent.putExtra("back", "工作");
        StatisticsActivity sts = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();

        waitFor(() -> holdsText(sts.getWindow().getDecorView(), "出勤"));
        assertTrue(holdsText(sts.getWindow().getDecorView(), "迟到"));
    }
}
