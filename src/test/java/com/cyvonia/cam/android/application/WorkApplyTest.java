package com.cyvonia.cam.android.application;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.application.activity.AuditFileterActivity;
import com.cyvonia.cam.android.application.activity.GeneralApplyActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Work applications (workbench "通用申请", OfficeActivity type 23 with action 3): a general
 * application written on the form that the add button opens reaches the backend and then shows on
 * the pending tab; the theme is required.
 */
public class WorkApplyTest extends AppTestBase {

    private AuditFileterActivity filter;

    private GeneralApplyActivity openForm() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, AuditFileterActivity.class);
        intent.putExtra("action", 3);
        intent.putExtra("back", "工作");
        filter = Robolectric.buildActivity(AuditFileterActivity.class, intent).setup().get();
        click(filter, R.id.filter_submit);
        return next(filter);
    }

    @Test
    public void generalApplicationReachesServer() {
        GeneralApplyActivity form = openForm();
        type(form, R.id.theme_edit, "申请新显示器");
        type(form, R.id.content_edit, "旧显示器损坏");
        click(form, R.id.general_submit_btn);

        waitFor(form::isFinishing);
        List<JSONObject> rows = server().store().findAll("applies", "staffid", "s2");
        assertEquals(1, rows.size());
        assertEquals(3, rows.get(0).optInt("applytype"));
        assertEquals("旧显示器损坏", rows.get(0).optJSONObject("detail").optString("detail"));

        Intent back = new Intent(filter, AuditFileterActivity.class);
        back.putExtra("action", 3);
        AuditFileterActivity again = Robolectric.buildActivity(AuditFileterActivity.class, back).setup().get();
        waitFor(() -> holdsText(again.getWindow().getDecorView(), "申请新显示器"));
    }

    @Test
    public void themeIsRequired() {
        GeneralApplyActivity form = openForm();
        int before = server().store().all("applies").size();
        type(form, R.id.content_edit, "旧显示器损坏");
        click(form, R.id.general_submit_btn);

        waitFor(() -> "主题不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server().store().all("applies").size());
    }
}
