package com.cyvonia.cam.android.project;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.project.activity.ProjectNewCalendarActivity;
import com.cyvonia.cam.android.project.activity.ProjectRejectActivity;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * Project work confirmation (workbench "项目工作确认"): the manager confirms an entry of his staff,
 * and a rejection needs its reason.
 */
public class ProjectWorkAuditTest extends AppTestBase {

    private static JSONObject workOfStaff(String remark) throws JSONException {
        return server().store().insert("projectworks", new JSONObject().put("staffid", "s2")
                .put("staffname", "李明").put("projectid", "p2").put("worktime", System.currentTimeMillis())
                .put("hours", "2").put("realhours", "2").put("remark", remark).put("state", 0));
    }

    @Test
    public void managerConfirmsEntry() throws JSONException {
        JSONObject work = workOfStaff("接口联调");
        CAMActivity main = signIn(MANAGER, PASSWORD);
        Intent intent = new Intent(main, ProjectNewCalendarActivity.class);
        intent.putExtra("back", "工作");
        ProjectNewCalendarActivity audit = Robolectric.buildActivity(ProjectNewCalendarActivity.class, intent)
                .setup().get();

        ListView list = audit.findViewById(R.id.projectnewcalendar_list);
        waitFor(() -> list.getAdapter() != null && ProjectWorkTest.indexOf(list, "系统升级") >= 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (holdsText(row, "接口联调")) {
                row.findViewById(R.id.select_img).performClick();
            }
        }
        click(audit, R.id.projectnewaudit_pass);

        waitFor(() -> work.optInt("state") == 1);
    }

    @Test
    public void rejectionNeedsReason() throws JSONException {
        JSONObject work = workOfStaff("需求评审");
        CAMActivity main = signIn(MANAGER, PASSWORD);
        ProjectWork selected = new ProjectWork();
        selected.setId(work.optString("id"));
        selected.setProject(new Project());
        HashMap<String, ProjectWork> selection = new HashMap<>();
        selection.put(selected.getId(), selected);
        Intent intent = new Intent(main, ProjectRejectActivity.class);
        intent.putExtra("projectworks", selection);
        intent.putExtra("isbatch", true);
        ProjectRejectActivity reject = Robolectric.buildActivity(ProjectRejectActivity.class, intent).setup().get();

        click(reject, R.id.reject_submit_btn);
        waitFor(() -> "必须填写驳回原因".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, work.optInt("state"));

        type(reject, R.id.reject_reason, "工时填写有误");
        click(reject, R.id.reject_submit_btn);
        waitFor(() -> work.optInt("state") == 2);
        assertEquals("工时填写有误", work.optString("reject"));
    }
}
