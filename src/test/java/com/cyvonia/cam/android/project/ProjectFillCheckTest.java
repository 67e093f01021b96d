package com.cyvonia.cam.android.project;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.flowcenter.FlowCenterTest;
import com.cyvonia.cam.android.flowcenter.activity.FlowCenterListActivity;
import com.cyvonia.cam.android.needdealt.NeedDealtTest;
import com.cyvonia.cam.android.phone.face.FaceTest;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.project.activity.FillCheckDetaillActivity;
import com.cyvonia.cam.android.project.activity.AddProjFillCheckActivity;
import com.cyvonia.cam.android.phone.activity.MoreActivity;
import com.cyvonia.cam.android.phone.activity.SettingActivity;
import com.cyvonia.cam.android.phone.subview.wheelutil.WheelView;
import com.cyvonia.cam.android.project.activity.AddWorkActivity;
import com.cyvonia.cam.android.project.activity.FillCheckRejectActivity;
import com.cyvonia.cam.android.project.activity.ProjectWorkListActiviy;
import com.cyvonia.cam.android.project.activity.ProjectListSettingActivity;
import com.cyvonia.cam.android.project.activity.ProjectSettingActivity;
import com.cyvonia.cam.android.project.activity.ProjectFillCheckAuditList;
import com.cyvonia.cam.android.project.activity.ProjectFillCheckList;
import com.cyvonia.cam.android.project.activity.SelectPostActivity;
import com.cyvonia.cam.android.project.activity.SelectProjectActivity;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

/**
 * Project re-sign (workbench "项目补签", "项目补签审批"): the applicant's own requests listed from the
 * backend, the project manager agreeing to one, and a rejection that needs its reason.
 */
public class ProjectFillCheckTest extends AppTestBase {

    private static JSONObject requestOfStaff(String reason) throws JSONException {
        JSONArray posts = new JSONArray().put(new JSONObject().put("postid", "").put("hours", 8)
                .put("staffs", new JSONArray().put("s2")));
        return server().store().insert("fillchecks", new JSONObject().put("applicantid", "s2")
                .put("applicant", "李明").put("project", "p1").put("date", System.currentTimeMillis())
                .put("type", 0).put("applyreason", reason).put("postlist", posts).put("state", 0));
    }

    @Test
    public void ownRequestIsListed() throws JSONException {
        requestOfStaff("忘记打卡");
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, ProjectFillCheckList.class);
        intent.putExtra("back", "工作");
        ProjectFillCheckList list = Robolectric.buildActivity(ProjectFillCheckList.class, intent).setup().get();

        ListView all = list.findViewById(R.id.listview);
        waitFor(() -> all.getAdapter() != null && ProjectWorkTest.indexOf(all, "门店改造") >= 0);
    }

    @Test
    public void managerAgrees() throws JSONException {
        JSONObject request = requestOfStaff("设备故障");
        CAMActivity main = signIn(MANAGER, PASSWORD);
        Intent intent = new Intent(main, ProjectFillCheckAuditList.class);
        intent.putExtra("back", "工作");
        ProjectFillCheckAuditList audit = Robolectric.buildActivity(ProjectFillCheckAuditList.class, intent)
                .setup().get();

        ListView waiting = audit.findViewById(R.id.listview);
        waitFor(() -> waiting.getAdapter() != null && ProjectWorkTest.indexOf(waiting, "门店改造") >= 0);
        int row = ProjectWorkTest.indexOf(waiting, "门店改造");
        waiting.getAdapter().getView(row, null, waiting).findViewById(R.id.item_rigth_lay).performClick();
        click(audit, R.id.projectnewaudit_pass);

        waitFor(() -> request.optInt("state") == 1);
    }

    /** 项目补签's add button: the form, once it has asked which projects he manages. */
    private static AddProjFillCheckActivity openForm(ProjectFillCheckList mine) {
        click(mine, R.id.proj_fill_check_right_layout);
        AddProjFillCheckActivity form = next(mine);
        waitFor(() -> form.baffler.getVisibility() != View.VISIBLE);
        return form;
    }

    /** On the form with its project: the post 实施顾问 (its staff come back), the reason, 提交. */
    private static JSONObject submit(AddProjFillCheckActivity form, String reason) {
        waitFor(() -> form.findViewById(R.id.select_post_out_lay).getVisibility() == View.VISIBLE);
        click(form, R.id.select_post_lay);
        Intent toPicker = shadowOf(form).peekNextStartedActivityForResult().intent;
        SelectPostActivity picker = next(form);
        ListView rows = picker.findViewById(R.id.select_post_listview);
        int row = ProjectWorkTest.indexOf(rows, "实施顾问");
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        shadowOf(form).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> form.baffler.getVisibility() != View.VISIBLE);
        type(form, R.id.reason_edt, reason);
        click(form, R.id.submit_btn);
        waitFor(form::isFinishing);
        return server().store().find("fillchecks", "applyreason", reason);
    }

    private static long rows(ListView list) {
        return java.util.stream.IntStream.range(0, list.getAdapter().getCount())
                .filter(i -> holdsText(list.getAdapter().getView(i, null, list), "系统升级")).count();
    }

    /**
     * 李明, who manages 系统升级, files two re-sign requests from 项目补签 (on the first the project is
     * not on his phone yet: he picks it by a tap at its drawn row); his manager agrees to one on 项目补签审批, then rejects the
     * other, and the agreed one stays agreed.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void memberFilesAndAnAgreedOneStaysAgreed() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        ProjectFillCheckList mine = openTile(main, "项目补签/加班");
        AddProjFillCheckActivity form = openForm(mine);
        pickSystemUpgrade(form);
        JSONObject first = submit(form, "现场停电未能打卡");
        JSONObject second = submit(openForm(mine), "考勤机故障");
        assertEquals("p2", second.optString("project"));

        ProjectFillCheckAuditList audit = openTile(switchUser(main, MANAGER, PASSWORD), "项目补签审批");
        ListView waiting = audit.findViewById(R.id.listview);
        waitFor(() -> waiting.getAdapter() != null && rows(waiting) == 2);
        int row = ProjectWorkTest.indexOf(waiting, "系统升级");
        waiting.getAdapter().getView(row, null, waiting).findViewById(R.id.item_rigth_lay).performClick();
        click(audit, R.id.projectnewaudit_pass);
        waitFor(() -> first.optInt("state") + second.optInt("state") == 1);
        JSONObject agreed = first.optInt("state") == 1 ? first : second;
        JSONObject other = agreed == first ? second : first;
        waitFor(() -> rows(waiting) == 1);
        row = ProjectWorkTest.indexOf(waiting, "系统升级");
        waiting.getAdapter().getView(row, null, waiting).findViewById(R.id.item_rigth_lay).performClick();
        click(audit, R.id.projectnewaudit_reject);
        FillCheckRejectActivity reject = next(audit);
        type(reject, R.id.reject_reason, "当日已有考勤");
        click(reject, R.id.reject_submit_btn);

        waitFor(() -> other.optInt("state") == 2);
        assertEquals(1, agreed.optInt("state"));
    }

    /** The form's 项目, tapped: 系统升级 searched and picked by a tap at its drawn row (the project is not on his phone yet). */
    private static void pickSystemUpgrade(AddProjFillCheckActivity form) {
        click(form, R.id.fill_check_project_lay);
        Intent toPicker = shadowOf(form).peekNextStartedActivityForResult().intent;
        SelectProjectActivity picker = next(form);
        ListView projects = picker.findViewById(R.id.project_listview);
        waitFor(() -> picker.baffleLayer.getVisibility() == View.GONE);
        type(picker, R.id.project_search_box, "系统");
        waitFor(() -> ProjectWorkTest.indexOf(projects, "系统升级") >= 0);
        int p2 = ProjectWorkTest.indexOf(projects, "系统升级");
        tapAt(picker, projects.getChildAt(p2 - projects.getFirstVisiblePosition()));
        // a list hands a tapped row on once its pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /**
     * 李明 files a 系统升级 re-sign request from 项目补签/加班; 王经理's 流程中心, filtered to 项目填报, lists it,
     * its row tapped opens the request, and 同意 tapped on the row agrees to it: 李明's 已同意 tab lists
     * it with his other agreed ones.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void agreedFromTheFlowCentre() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        AddProjFillCheckActivity form = openForm(openTile(main, "项目补签/加班"));
        pickSystemUpgrade(form);
        JSONObject request = submit(form, "机房断电未能打卡");

        main = switchUser(main, MANAGER, PASSWORD);
        FlowCenterListActivity flows = openTile(main, "流程中心");
        View line = FlowCenterTest.filterTo(flows, "项目填报", "机房断电未能打卡");
        assertNotNull(NeedDealtTest.find(NeedDealtTest.rowOf(line), "李明的项目填报"));
        tapAt(flows, line);
        FillCheckDetaillActivity detail = next(flows);
        waitFor(() -> holdsText(detail.getWindow().getDecorView(), "机房断电未能打卡"));
        assertTrue(holdsText(detail.getWindow().getDecorView(), "系统升级"));
        detail.finish();
        tapAt(flows, NeedDealtTest.find(NeedDealtTest.rowOf(FlowCenterTest.scrollTo(flows, "机房断电未能打卡")), "同意"));
        waitFor(() -> FlowCenterTest.scrollTo(flows, "机房断电未能打卡") == null);
        assertEquals(1, request.optInt("state"));

        ProjectFillCheckList mine = openTile(switchUser(main, STAFF, PASSWORD), "项目补签/加班");
        FaceTest.settle(mine);
        tapAt(mine, textView(mine, "已同意"));
        long agreed = server().store().where("fillchecks", f -> "s2".equals(f.optString("applicantid"))
                && "p2".equals(f.optString("project")) && f.optInt("state") == 1).size();
        // the pager's page on screen once its scroll has ended: the 已同意 list
        waitFor(() -> {
            FaceTest.settle(mine);
            return views(mine.getWindow().getDecorView(), ListView.class).stream().anyMatch(l -> l.getAdapter() != null
                    && l.getGlobalVisibleRect(new android.graphics.Rect()) && rows(l) == agreed && holdsText(l, "已同意"));
        });
    }

    @Test
    public void rejectionNeedsReason() throws JSONException {
        JSONObject request = requestOfStaff("外出办事");
        CAMActivity main = signIn(MANAGER, PASSWORD);
        ProjectFillCheckBean selected = new ProjectFillCheckBean();
        selected.setId(request.optString("id"));
        HashMap<String, ProjectFillCheckBean> selection = new HashMap<>();
        selection.put(selected.getId(), selected);
        Intent intent = new Intent(main, FillCheckRejectActivity.class);
        intent.putExtra("fillchecks", selection);
        FillCheckRejectActivity reject = Robolectric.buildActivity(FillCheckRejectActivity.class, intent)
                .setup().get();

        click(reject, R.id.reject_submit_btn);
        waitFor(() -> "必须填写驳回原因".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, request.optInt("state"));

        type(reject, R.id.reject_reason, "项目未排班");
        click(reject, R.id.reject_submit_btn);
        waitFor(() -> request.optInt("state") == 2);
        assertEquals("项目未排班", request.optString("reason"));
    }

    /**
     * 王经理's Me → 设置 → 项目设置 → 门店改造: 李明 as its temporary principal from now until a day later,
     * 提交; opened again, the project's setting reads him and that period.
     */
    @Test
    public void managerSetsATemporaryPrincipalAndFindsItAgain() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        // the project picker (项目工作's 添加 → 项目) has brought the company's projects to the phone
        ProjectWorkListActiviy works = openTile(main, "项目工作");
        click(works, R.id.navigation_right_layout);
        AddWorkActivity add = next(works);
        click(add, R.id.project_name_lay);
        next(add);
        waitFor(app::isLoadProFinish);
        main.switchTabs(3);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        MoreActivity more = (MoreActivity) main.getLocalActivityManager().getCurrentActivity();
        click(more, R.id.more_body_setting_layout);
        SettingActivity setting = next(more);
        click(setting, R.id.goto_project_lay);
        ProjectListSettingActivity projects = next(setting);
        ProjectSettingActivity project = openProjectSetting(projects);
        click(project, R.id.project_principal_lay);
        SelectStaffActivity picker = next(project);
        tapStaffRow(picker, "李明");
        click(picker, R.id.add_finish_lay);
        returnResult(project, picker);
        for (int row : new int[] {R.id.project_starttime_lay, R.id.project_finishtime_lay}) {
            click(project, row);
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            WheelView day = dialog.findViewById(R.id.leavebill_monthandday);
            day.setCurrentItem(day.getCurrentItem() + (row == R.id.project_finishtime_lay ? 1 : 0));
            dialog.findViewById(R.id.leavebill_date_time_OkButton).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        String start = text(project, R.id.startdate_tv), finish = text(project, R.id.finishdate_tv);
        click(project, R.id.submit_btn);
        waitFor(project::isFinishing);

        ProjectSettingActivity again = openProjectSetting(projects);
        waitFor(() -> "李明".equals(text(again, R.id.principal_name)));
        assertEquals(start, text(again, R.id.startdate_tv));
        assertEquals(finish, text(again, R.id.finishdate_tv));
    }

    /** 项目设置's row of 门店改造, which 王经理 manages, opens its setting. */
    private static ProjectSettingActivity openProjectSetting(ProjectListSettingActivity projects) {
        waitFor(() -> !views(projects.getWindow().getDecorView(), ListView.class).isEmpty()
                && views(projects.getWindow().getDecorView(), ListView.class).get(0).getAdapter() != null);
        ListView list = views(projects.getWindow().getDecorView(), ListView.class).get(0);
        int row = ProjectWorkTest.indexOf(list, "门店改造");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return next(projects);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
