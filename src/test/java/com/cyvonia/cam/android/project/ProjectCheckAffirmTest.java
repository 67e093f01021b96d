package com.cyvonia.cam.android.project;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.project.activity.ProjectCheckCalendarActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Project attendance confirm (workbench "项目考勤确认"): the project manager sees today's
 * unconfirmed record of his project and confirms it with its work count.
 */
public class ProjectCheckAffirmTest extends AppTestBase {

    @Test
    public void managerConfirmsRecord() throws JSONException {
        JSONObject check = server().store().insert("projectchecks", new JSONObject().put("staffid", "s3")
                .put("staffname", "张华").put("projectid", "p1").put("postname", "施工员")
                .put("date", System.currentTimeMillis()).put("workcount", "1").put("state", 0));
        CAMActivity main = signIn(MANAGER, PASSWORD);
        Intent intent = new Intent(main, ProjectCheckCalendarActivity.class);
        intent.putExtra("back", "工作");
        ProjectCheckCalendarActivity affirm = Robolectric.buildActivity(ProjectCheckCalendarActivity.class, intent)
                .setup().get();

        ListView list = affirm.findViewById(R.id.project_check_affirm_list);
        waitFor(() -> ProjectWorkTest.indexOf(list, "张华") >= 0);
        int row = ProjectWorkTest.indexOf(list, "张华");
        list.getAdapter().getView(row, null, list).findViewById(R.id.select_img).performClick();
        click(affirm, R.id.projectnewaudit_pass);

        waitFor(() -> check.optInt("state") == 1);
        assertEquals("1", check.optString("workcount"));
    }
}
