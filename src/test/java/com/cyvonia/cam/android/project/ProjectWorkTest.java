package com.cyvonia.cam.android.project;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.communication.swipelay.SwipeLayout;
import com.cyvonia.cam.android.project.activity.AddWorkActivity;
import com.cyvonia.cam.android.project.activity.ProjectDetailActivity;
import com.cyvonia.cam.android.project.activity.ProjectNewCalendarActivity;
import com.cyvonia.cam.android.project.activity.ProjectRejectActivity;
import com.cyvonia.cam.android.project.activity.ProjectWorkDetailActivity;
import com.cyvonia.cam.android.project.activity.ProjectWorkListActiviy;
import com.cyvonia.cam.android.project.activity.SelectProjectActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Project work (workbench "项目工作"): the staff's own entries from the backend and one's detail, an entry added on
 * the add screen reaching the backend, and the add screen's required project.
 */
public class ProjectWorkTest extends AppTestBase {

    @Test
    public void ownEntryIsListed() throws JSONException {
        CAMActivity main = signIn(STAFF, PASSWORD);
        server().store().insert("projectworks", new JSONObject().put("staffid", "s2").put("staffname", "李明")
                .put("projectid", "p1").put("worktime", System.currentTimeMillis()).put("hours", "3")
                .put("realhours", "3").put("remark", "现场勘察").put("state", 0));

        Intent intent = new Intent(main, ProjectWorkListActiviy.class);
        intent.putExtra("filter", 0);
        intent.putExtra("back", "工作");
        ProjectWorkListActiviy list = Robolectric.buildActivity(ProjectWorkListActiviy.class, intent).setup().get();

        waitFor(() -> holdsText(list.getWindow().getDecorView(), "门店改造"));

        // the row on screen opens the entry's detail, which shows its project and remark
        list.findViewById(R.id.project_item).performClick();
        ProjectWorkDetailActivity detail = next(list);
        waitFor(() -> holdsText(detail.getWindow().getDecorView(), "门店改造")
                && holdsText(detail.getWindow().getDecorView(), "现场勘察"));
    }

    @Test
    public void addedEntryReachesServer() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        AddWorkActivity add = Robolectric.buildActivity(AddWorkActivity.class,
                new Intent(main, AddWorkActivity.class)).setup().get();

        click(add, R.id.project_name_lay);
        Intent toSelect = shadowOf(add).peekNextStartedActivityForResult().intent;
        SelectProjectActivity select = next(add);
        ListView projects = select.findViewById(R.id.project_listview);
        waitFor(() -> select.baffleLayer.getVisibility() == View.GONE);
        type(select, R.id.project_search_box, "门店");
        waitFor(() -> indexOf(projects, "门店改造") >= 0);
        int p1 = indexOf(projects, "门店改造");
        projects.performItemClick(projects.getAdapter().getView(p1, null, projects), p1, p1);
        shadowOf(add).receiveResult(toSelect, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        ((TextView) add.findViewById(R.id.project_hours_edit)).setText("3");
        type(add, R.id.project_remark_edit, "门店现场勘察");
        click(add, R.id.project_submit_btn);

        waitFor(() -> add.isFinishing());
        List<JSONObject> works = server().store().findAll("projectworks", "remark", "门店现场勘察");
        assertEquals(1, works.size());
        assertEquals("p1", works.get(0).optString("projectid"));
        assertEquals("3", works.get(0).optString("hours"));
        assertEquals("s2", works.get(0).optString("staffid"));
    }

    @Test
    public void entryWithoutProjectIsRefused() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        AddWorkActivity add = Robolectric.buildActivity(AddWorkActivity.class,
                new Intent(main, AddWorkActivity.class)).setup().get();
        ((TextView) add.findViewById(R.id.project_hours_edit)).setText("3");
        int before = server().store().all("projectworks").size();

        click(add, R.id.project_submit_btn);

        waitFor(() -> "请选择项目".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server().store().all("projectworks").size());
    }

    /**
     * 李明's work on 门店改造 is rejected by his manager: on its detail 李明 reads the project (its 项目 row:
     * code, manager, members), changes the remark and 提交 sends it to be confirmed again; then the add
     * form's project picker takes 门店改造 off his recent projects (swipe, 删除).
     */
    @Test
    public void rejectedWorkIsResubmittedAndItsProjectLeavesTheRecentList() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        ProjectWorkListActiviy works = openTile(main, "项目工作");
        click(works, R.id.navigation_right_layout);
        AddWorkActivity add = next(works);
        SelectProjectActivity select = pickProject(add);
        ListView projects = select.findViewById(R.id.project_listview);
        type(select, R.id.project_search_box, "门店");
        waitFor(() -> indexOf(projects, "门店改造") >= 0);
        int p1 = indexOf(projects, "门店改造");
        projects.performItemClick(projects.getAdapter().getView(p1, null, projects), p1, p1);
        returnResult(add, select);
        ((TextView) add.findViewById(R.id.project_hours_edit)).setText("2");
        type(add, R.id.project_remark_edit, "门店复测");
        click(add, R.id.project_submit_btn);
        waitFor(add::isFinishing);
        JSONObject work = server().store().find("projectworks", "remark", "门店复测");

        main = switchUser(main, MANAGER, PASSWORD);
        ProjectNewCalendarActivity audit = openTile(main, "项目工作确认");
        ListView list = audit.findViewById(R.id.projectnewcalendar_list);
        waitFor(() -> list.getAdapter() != null && indexOf(list, "门店复测") >= 0);
        list.getAdapter().getView(indexOf(list, "门店复测"), null, list).findViewById(R.id.select_img).performClick();
        click(audit, R.id.projectnewaudit_reject);
        ProjectRejectActivity reject = next(audit);
        type(reject, R.id.reject_reason, "工时偏少");
        click(reject, R.id.reject_submit_btn);
        waitFor(() -> work.optInt("state") == 2);

        main = switchUser(main, STAFF, PASSWORD);
        runBaseDataService();
        ProjectWorkListActiviy mine = openTile(main, "项目工作");
        waitFor(() -> textView(mine, "门店复测") != null);
        press(mine, "门店复测");
        ProjectWorkDetailActivity detail = next(mine);
        click(detail, R.id.project_name_lay);
        ProjectDetailActivity project = next(detail);
        waitFor(() -> holdsText(project.getWindow().getDecorView(), "XM-001")
                && holdsText(project.getWindow().getDecorView(), "王经理")
                && holdsText(project.getWindow().getDecorView(), "等3人"));
        type(detail, R.id.project_remark_edit, "门店复测，补充照片");
        click(detail, R.id.project_submit_btn);
        waitFor(detail::isFinishing);
        assertEquals(0, work.optInt("state"));
        assertEquals("门店复测，补充照片", work.optString("remark"));

        click(mine, R.id.navigation_right_layout);
        AddWorkActivity again = next(mine);
        SelectProjectActivity picker = pickProject(again);
        ListView recent = picker.findViewById(R.id.project_listview);
        waitFor(() -> indexOf(recent, "门店改造") >= 0);
        View row = recent.getChildAt(indexOf(recent, "门店改造"));
        ((SwipeLayout) row.findViewById(R.id.project_item_swipe)).open(false);
        row.findViewById(R.id.project_del_lay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bluetitle_button_negative).performClick();
        waitFor(() -> indexOf(recent, "门店改造") < 0);
    }

    /** On the add form: its 项目 row opens the project picker, once that has its list. */
    private static SelectProjectActivity pickProject(AddWorkActivity add) {
        click(add, R.id.project_name_lay);
        SelectProjectActivity select = next(add);
        waitFor(() -> select.baffleLayer.getVisibility() == View.GONE);
        return select;
    }

    /** The row of the list that shows this text, or -1. */
    public static int indexOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (holdsText(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }
}
