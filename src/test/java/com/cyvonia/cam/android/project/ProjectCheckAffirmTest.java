package com.cyvonia.cam.android.project;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.project.activity.PostListActivity;
import com.cyvonia.cam.android.project.activity.ProjectCheckActivity;
import com.cyvonia.cam.android.project.activity.ProjectCheckAuditActivity;
import com.cyvonia.cam.android.project.activity.ProjectCheckCalendarActivity;
import com.cyvonia.cam.android.project.activity.ProjectCheckRejectActivity;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * Project attendance confirm (workbench "项目考勤确认"): the project manager sees today's
 * unconfirmed record of his project and confirms it with its work count; voiding one needs its reason.
 */
public class ProjectCheckAffirmTest extends AppTestBase {

    private static JSONObject recordOfStaff() throws JSONException {
        return server().store().insert("projectchecks", new JSONObject().put("staffid", "s3")
                .put("staffname", "张华").put("projectid", "p1").put("postname", "施工员")
                .put("date", System.currentTimeMillis()).put("workcount", "1").put("state", 0));
    }

    /**
     * 李明 clocks in on his home card at 门店改造's place: project check-in opens on the project, he
     * checks in there, and the manager's 项目考勤确认 lists his record of the day.
     */
    @Test
    public void checkAtTheProjectsPlaceReachesItsConfirm() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("cam.location", "31.2397,121.4998,上海市黄浦区中山东一路");
        try {
            CAMActivity main = checkInAtTheProject();

            ProjectCheckCalendarActivity affirm = openTile(switchUser(main, MANAGER, PASSWORD), "项目考勤确认");
            ListView list = affirm.findViewById(R.id.project_check_affirm_list);
            waitFor(() -> list.getAdapter() != null && ProjectWorkTest.indexOf(list, "李明") >= 0);
            assertEquals("p1", server().store().find("projectchecks", "staffid", "s2").optString("projectid"));
        } finally {
            System.clearProperty("cam.location");
        }
    }

    /** 李明 signs in and clocks in on his home card at the place that is set: project check-in on 门店改造. */
    private CAMActivity checkInAtTheProject() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof CheckedActivity);
        CheckedActivity home = (CheckedActivity) main.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> home.getCheckCardView() != null);
        home.getCheckCardView().getCheckin_btn().performClick();
        ProjectCheckActivity check = next(home);
        waitFor(() -> holdsText(check.getWindow().getDecorView(), "门店改造"));
        click(check, R.id.check_btn);
        waitFor(check::isFinishing);
        return main;
    }

    /**
     * 李明's check at 门店改造 (as 施工员): the manager opens it in 项目考勤确认, changes its 岗位 to the
     * project's 安全员 in the post list and confirms it with that post (after the test above, which
     * finds the day's check unconfirmed: JUnit runs them in this order).
     */
    @Test
    public void aChecksPostIsChangedOnItsConfirm() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("cam.location", "31.2397,121.4998,上海市黄浦区中山东一路");
        try {
            CAMActivity main = checkInAtTheProject();
            JSONObject record = server().store().find("projectchecks", "staffid", "s2");
            ProjectCheckCalendarActivity affirm = openTile(switchUser(main, MANAGER, PASSWORD), "项目考勤确认");
            ListView list = affirm.findViewById(R.id.project_check_affirm_list);
            waitFor(() -> list.getAdapter() != null && ProjectWorkTest.indexOf(list, "李明") >= 0);
            list.getAdapter().getView(ProjectWorkTest.indexOf(list, "李明"), null, list).findViewById(R.id.itemLay).performClick();
            ProjectCheckAuditActivity audit = next(affirm);
            click(audit, R.id.post_name_lay);
            PostListActivity posts = next(audit);
            ListView postList = posts.findViewById(R.id.typelist);
            waitFor(() -> postList.getAdapter() != null && ProjectWorkTest.indexOf(postList, "安全员") >= 0);
            int row = ProjectWorkTest.indexOf(postList, "安全员");
            postList.performItemClick(postList.getAdapter().getView(row, null, postList), row, row);
            returnResult(audit, posts);
            click(audit, R.id.check_audit_agree_btn);

            waitFor(() -> record.optInt("state") == 1);
            assertEquals("安全员", record.optString("postname"));
        } finally {
            System.clearProperty("cam.location");
        }
    }

    /** On a phone's screen: the manager taps the select mark of 李明's check where its row draws it, then 通过. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void managerConfirmsRecord() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("cam.location", "31.2397,121.4998,上海市黄浦区中山东一路");
        grantStorage();
        try {
            CAMActivity main = checkInAtTheProject();
            JSONObject record = server().store().find("projectchecks", "staffid", "s2");
            ProjectCheckCalendarActivity affirm = openTile(switchUser(main, MANAGER, PASSWORD), "项目考勤确认");
            ListView list = affirm.findViewById(R.id.project_check_affirm_list);
            waitFor(() -> holdsText(list, "李明"));
            View row = list.getChildAt(ProjectWorkTest.indexOf(list, "李明") - list.getFirstVisiblePosition());
            tapAt(affirm, row.findViewById(R.id.select_img));
            tapAt(affirm, affirm.findViewById(R.id.projectnewaudit_pass));

            waitFor(() -> record.optInt("state") == 1);
            assertEquals("施工员", record.optString("postname"));
        } finally {
            System.clearProperty("cam.location");
        }
    }

    @Test
    public void voidNeedsReason() throws JSONException {
        JSONObject check = recordOfStaff();
        CAMActivity main = signIn(MANAGER, PASSWORD);
        ProjectCheckbean selected = new ProjectCheckbean();
        selected.setId(check.optString("id"));
        selected.setPostName("施工员");
        HashMap<String, ProjectCheckbean> selection = new HashMap<>();
        selection.put(selected.getId(), selected);
        Intent intent = new Intent(main, ProjectCheckRejectActivity.class);
        intent.putExtra("projectchecks", selection);
        ProjectCheckRejectActivity reject = Robolectric.buildActivity(ProjectCheckRejectActivity.class, intent)
                .setup().get();

        click(reject, R.id.reject_submit_btn);
        waitFor(() -> "请输入作废原因".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, check.optInt("state"));

        type(reject, R.id.reject_reason, "当天未到场");
        click(reject, R.id.reject_submit_btn);
        waitFor(() -> check.optInt("state") == 2);
        assertEquals("当天未到场", check.optString("reason"));
    }
}
