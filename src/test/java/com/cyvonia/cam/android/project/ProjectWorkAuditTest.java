package com.cyvonia.cam.android.project;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.project.activity.AddWorkActivity;
import com.cyvonia.cam.android.project.activity.ProjectNewCalendarActivity;
import com.cyvonia.cam.android.project.activity.ProjectRejectActivity;
import com.cyvonia.cam.android.project.activity.ProjectWorkListActiviy;
import com.cyvonia.cam.android.project.activity.SelectProjectActivity;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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

    /**
     * On a phone's screen, 李明 files a work on 门店改造 (项目工作 → +), and his manager confirms it on 项目工作确认:
     * its mark, then the bar's 确认, each tapped where it is drawn.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void managerConfirmsEntry() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        ProjectWorkListActiviy works = openTile(main, "项目工作");
        tapAt(works, works.findViewById(R.id.navigation_right_layout));
        AddWorkActivity add = next(works);
        tapAt(add, add.findViewById(R.id.project_name_lay));
        SelectProjectActivity select = next(add);
        ListView projects = select.findViewById(R.id.project_listview);
        waitFor(() -> select.baffleLayer.getVisibility() == View.GONE);
        type(select, R.id.project_search_box, "门店");
        waitFor(() -> ProjectWorkTest.indexOf(projects, "门店改造") >= 0);
        int p1 = ProjectWorkTest.indexOf(projects, "门店改造");
        projects.performItemClick(projects.getAdapter().getView(p1, null, projects), p1, p1);
        returnResult(add, select);
        ((TextView) add.findViewById(R.id.project_hours_edit)).setText("2");
        type(add, R.id.project_remark_edit, "门店接口联调");
        tapAt(add, add.findViewById(R.id.project_submit_btn));
        waitFor(add::isFinishing);
        JSONObject work = server().store().find("projectworks", "remark", "门店接口联调");

        main = switchUser(main, MANAGER, PASSWORD);
        ProjectNewCalendarActivity audit = openTile(main, "项目工作确认");
        ListView list = audit.findViewById(R.id.projectnewcalendar_list);
        waitFor(() -> list.getAdapter() != null && ProjectWorkTest.indexOf(list, "备注:门店接口联调") >= 0);
        tapAt(audit, shownRow(audit, list, "备注:门店接口联调").findViewById(R.id.select_img));
        tapAt(audit, audit.findViewById(R.id.projectnewaudit_pass));

        waitFor(() -> work.optInt("state") == 1);
    }

    /** The list scrolled to the row that shows this text, as a user scrolls, and that row as laid out on the screen. */
    private static View shownRow(Activity activity, ListView list, String text) {
        list.setSelection(ProjectWorkTest.indexOf(list, text));
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holdsText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " on the screen");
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
