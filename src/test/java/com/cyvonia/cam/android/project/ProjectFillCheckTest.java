package com.cyvonia.cam.android.project;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.project.activity.FillCheckRejectActivity;
import com.cyvonia.cam.android.project.activity.ProjectFillCheckAuditList;
import com.cyvonia.cam.android.project.activity.ProjectFillCheckList;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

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
}
