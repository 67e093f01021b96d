package com.cyvonia.cam.android.project;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.project.activity.AddProjFillCheckActivity;
import com.cyvonia.cam.android.project.activity.ProjectFillCheckList;
import com.cyvonia.cam.android.project.activity.SelectPostActivity;
import com.cyvonia.cam.android.project.activity.SelectProjectActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Adding a project re-sign request (workbench "项目补签", its add button): the form holds the project
 * the manager manages, he picks a post of it (shown on the form), whose staff come from the backend, and the request reaches
 * the backend; without a reason it is refused.
 */
public class AddProjFillCheckTest extends AppTestBase {

    /** The manager's re-sign form, opened from his request list once the projects are on the phone. */
    private AddProjFillCheckActivity openForm() {
        return openForm(MANAGER);
    }

    private AddProjFillCheckActivity openForm(String phone) {
        CAMActivity main = signIn(phone, PASSWORD);
        runBaseDataService();
        // the project picker (as the work form opens it) keeps the company's projects on the phone
        Intent picker = new Intent(main, SelectProjectActivity.class);
        picker.putExtra("back", "返回");
        SelectProjectActivity projects = Robolectric.buildActivity(SelectProjectActivity.class, picker).setup().get();
        waitFor(() -> projects.baffleLayer.getVisibility() == android.view.View.GONE);

        Intent intent = new Intent(main, ProjectFillCheckList.class);
        intent.putExtra("back", "工作");
        ProjectFillCheckList list = Robolectric.buildActivity(ProjectFillCheckList.class, intent).setup().get();
        click(list, R.id.proj_fill_check_right_layout);
        AddProjFillCheckActivity form = next(list);
        waitFor(() -> form.baffler.getVisibility() != android.view.View.VISIBLE);
        return form;
    }

    /** Taps the form's row and, where the picker it opens draws it, the row with this text; hands its result back. */
    private static void pick(AddProjFillCheckActivity form, int rowLayout, String text) {
        tapAt(form, form.findViewById(rowLayout));
        Intent toPicker = shadowOf(form).peekNextStartedActivityForResult().intent;
        SelectPostActivity picker = next(form);
        waitFor(() -> textView(picker, text) != null);
        tapAt(picker, textView(picker, text));
        // a list hands a tapped row on once its pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> form.baffler.getVisibility() != android.view.View.VISIBLE);
    }

    /** On a phone's screen, the post picked by a tap at its drawn row. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void requestWithPostAndStaffReachesServer() {
        AddProjFillCheckActivity form = openForm();
        assertTrue(holdsText(form.getWindow().getDecorView(), "门店改造"));
        pick(form, R.id.select_post_lay, "施工员");
        waitFor(() -> holdsText(form.getWindow().getDecorView(), "施工员"));

        click(form, R.id.submit_btn);
        waitFor(() -> "请填写事由".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server().store().all("fillchecks").size());

        type(form, R.id.reason_edt, "现场停电未能打卡");
        click(form, R.id.submit_btn);
        waitFor(form::isFinishing);
        List<JSONObject> sent = server().store().findAll("fillchecks", "applyreason", "现场停电未能打卡");
        assertEquals(1, sent.size());
        assertEquals("p1", sent.get(0).optString("project"));
        JSONObject post = sent.get(0).optJSONArray("postlist").optJSONObject(0);
        assertEquals("pt1", post.optString("postid"));
        JSONArray staffs = post.optJSONArray("staffs");
        assertEquals("[\"s2\",\"s3\"]", staffs.toString());
    }

    /** A member who manages no project picks one and a post of it, then another project: the former post is not sent. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void postOfFormerProjectIsDropped() {
        AddProjFillCheckActivity form = openForm("13800000003");
        for (String name : new String[] {"门店改造", "系统升级"}) {
            tapAt(form, form.findViewById(R.id.fill_check_project_lay));
            Intent toPicker = shadowOf(form).peekNextStartedActivityForResult().intent;
            SelectProjectActivity picker = next(form);
            ListView projects = picker.findViewById(R.id.project_listview);
            // the list takes typing once its own query has ended
            waitFor(() -> picker.baffleLayer.getVisibility() == android.view.View.GONE);
            type(picker, R.id.project_search_box, name);
            waitFor(() -> ProjectWorkTest.indexOf(projects, name) >= 0);
            layOut(picker);
            for (int i = 0; i < projects.getChildCount(); i++) {
                if (holdsText(projects.getChildAt(i), name)) {
                    tapAt(picker, projects.getChildAt(i));
                    break;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            shadowOf(form).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            waitFor(() -> form.findViewById(R.id.select_post_out_lay).getVisibility() == android.view.View.VISIBLE);
            if (name.equals("门店改造")) {
                pick(form, R.id.select_post_lay, "施工员");
                waitFor(() -> holdsText(form.getWindow().getDecorView(), "施工员"));
            }
        }
        assertFalse(holdsText(form.getWindow().getDecorView(), "施工员"));
        type(form, R.id.reason_edt, "系统切换未能打卡");
        click(form, R.id.submit_btn);
        waitFor(() -> "请选择岗位".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server().store().findAll("fillchecks", "applyreason", "系统切换未能打卡").size());
    }

    /** A lone "." typed as the post's hours counts as no hours: the form stays and asks for them. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dotAsPostHoursAsksForHours() {
        AddProjFillCheckActivity form = openForm();
        pick(form, R.id.select_post_lay, "施工员");
        waitFor(() -> holdsText(form.getWindow().getDecorView(), "施工员"));

        type(form, R.id.post_hours_edt, ".");
        type(form, R.id.reason_edt, "现场断网未能打卡");
        click(form, R.id.submit_btn);
        waitFor(() -> "必须填写时长".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server().store().findAll("fillchecks", "applyreason", "现场断网未能打卡").size());
    }
}
