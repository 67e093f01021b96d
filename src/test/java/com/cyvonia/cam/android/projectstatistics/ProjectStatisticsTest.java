package com.cyvonia.cam.android.projectstatistics;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.projectstatistics.activity.ProjectStatisticsActivity;
import com.cyvonia.cam.android.projectstatistics.activity.ProjectStatisticsMineActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Project statistics (workbench "项目统计", the staff's own figures when cost statistics are off):
 * the hours of the staff's work entries, by project, from the backend; the manager's statistics
 * (cost statistics and work confirm on) sum the entries of all staff on the projects he manages.
 */
public class ProjectStatisticsTest extends AppTestBase {

    @Test
    public void ownHoursByProject() throws JSONException {
        server().store().insert("projectworks", new JSONObject().put("staffid", "s2").put("staffname", "李明")
                .put("projectid", "p2").put("worktime", System.currentTimeMillis()).put("hours", "5")
                .put("realhours", "5").put("state", 1));
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, ProjectStatisticsMineActivity.class);
        intent.putExtra("back", "工作");
        ProjectStatisticsMineActivity stats = Robolectric.buildActivity(ProjectStatisticsMineActivity.class, intent)
                .setup().get();

        waitFor(() -> holdsText(stats.getWindow().getDecorView(), "系统升级")
                && holdsText(stats.getWindow().getDecorView(), "时间成本：5小时"));
    }

    @Test
    public void managerSeesAllStaffHoursOfHisProjects() throws JSONException {
        long now = System.currentTimeMillis();
        server().store().insert("projectworks", new JSONObject().put("staffid", "s2").put("projectid", "p1")
                .put("worktime", now).put("hours", "3").put("realhours", "3").put("state", 1));
        server().store().insert("projectworks", new JSONObject().put("staffid", "s3").put("projectid", "p1")
                .put("worktime", now).put("hours", "4").put("realhours", "4").put("state", 0));
        server().store().insert("projectworks", new JSONObject().put("staffid", "s3").put("projectid", "p1")
                .put("worktime", now).put("hours", "9").put("realhours", "9").put("state", 2));
        CAMActivity main = signIn(MANAGER, PASSWORD);
        Intent intent = new Intent(main, ProjectStatisticsActivity.class);
        intent.putExtra("back", "工作");
        ProjectStatisticsActivity stats = Robolectric.buildActivity(ProjectStatisticsActivity.class, intent)
                .setup().get();

        waitFor(() -> holdsText(stats.getWindow().getDecorView(), "门店改造")
                && holdsText(stats.getWindow().getDecorView(), "时间成本：7小时"));
    }
}
