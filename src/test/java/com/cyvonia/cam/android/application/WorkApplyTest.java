package com.cyvonia.cam.android.application;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.application.activity.AuditFileterActivity;
import com.cyvonia.cam.android.application.activity.BuyApplyActivity;
import com.cyvonia.cam.android.application.activity.GeneralApplyActivity;
import com.cyvonia.cam.android.application.activity.ManagerAuditorList;
import com.cyvonia.cam.android.application.activity.PayApplyActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Work applications (workbench "通用申请", OfficeActivity type 23 with action 3, "付款申请", type
 * 26 with action 0, and "工作审批", type 27): a general application written on the form that the
 * add button opens reaches the backend and then shows on the pending tab; the theme is required; a
 * payment with a category from the backend's list reaches it; the manager agrees to a waiting
 * application from his approval list.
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
    public void paymentApplicationReachesServer() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, AuditFileterActivity.class);
        intent.putExtra("action", 0);
        intent.putExtra("back", "工作");
        AuditFileterActivity payments = Robolectric.buildActivity(AuditFileterActivity.class, intent).setup().get();
        click(payments, R.id.filter_submit);
        PayApplyActivity form = next(payments);
        click(form, R.id.reimburse_coast_type);
        ListView types = form.findViewById(R.id.type_list);
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        types.performItemClick(null, 1, 1);
        type(form, R.id.abstract_edit, "打印纸");
        type(form, R.id.sum_edit, "120");
        click(form, R.id.reimburse_submit_btn);

        waitFor(form::isFinishing);
        JSONObject row = server().store().findAll("applies", "applytype", 0).get(0);
        assertEquals("办公用品", row.optJSONObject("detail").optString("paytype"));
        assertEquals("120", row.optJSONObject("detail").optString("sum"));
    }

    /**
     * On a phone-sized screen 张华 (no new-EIP forms, so the tile opens the app's own form) fills
     * 采购申请's inputs and taps 提交, each where it is drawn (scrolled into view), and the purchase is
     * filed.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void purchaseTappedOnPhoneScreenIsFiled() {
        CAMActivity main = signIn("13800000003", PASSWORD);
        runBaseDataService();
        AuditFileterActivity purchases = openTile(main, "采购申请");
        tapAt(purchases, purchases.findViewById(R.id.filter_submit));
        BuyApplyActivity form = next(purchases);
        for (Object[] input : new Object[][] {{R.id.purchase_goods_edit, "投影仪"}, {R.id.purchase_count_edit, "2"},
                {R.id.purchase_unitprice_edit, "1500"}, {R.id.purchase_type_edit, "办公设备"}}) {
            EditText edit = form.findViewById((Integer) input[0]);
            tapAt(form, edit);
            assertTrue(edit.hasFocus());
            edit.setText((String) input[1]);
        }
        View submit = form.findViewById(R.id.purchase_submit_btn);
        submit.requestRectangleOnScreen(new Rect(0, 0, submit.getWidth(), submit.getHeight()), true);
        tapAt(form, submit);

        waitFor(form::isFinishing);
        JSONObject row = server().store().findAll("applies", "applytype", 2).get(0);
        assertEquals("投影仪", row.optJSONObject("detail").optString("goods"));
        assertEquals(3000, Double.parseDouble(row.optJSONObject("detail").optString("sum")), 0);
        assertEquals("办公设备", row.optJSONObject("detail").optString("goodstype"));
    }

    /**
     * On a phone-sized screen 张华 files a general application from 通用申请's add button; back on the
     * list, a tap where its row is drawn opens the application's form with its theme.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void listedApplicationOpensByATapOnItsRow() {
        CAMActivity main = signIn("13800000003", PASSWORD);
        runBaseDataService();
        AuditFileterActivity list = openTile(main, "通用申请");
        tapAt(list, list.findViewById(R.id.filter_submit));
        GeneralApplyActivity form = next(list);
        type(form, R.id.theme_edit, "申请白板");
        type(form, R.id.content_edit, "会议室用");
        click(form, R.id.general_submit_btn);
        waitFor(form::isFinishing);
        returnResult(list, form);
        waitFor(() -> textView(list, "申请白板") != null && textView(list, "申请白板").isShown());
        View row = textView(list, "申请白板");
        while (row.getId() != R.id.apply_list_item) {
            row = (View) row.getParent();
        }

        tapAt(list, row);

        GeneralApplyActivity opened = next(list);
        waitFor(() -> "申请白板".equals(((EditText) opened.findViewById(R.id.theme_edit)).getText().toString()));
    }

    @Test
    public void managerAgrees() throws JSONException {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        JSONObject row = server().store().insert("applies", new JSONObject().put("applytype", 3)
                .put("staffid", "s3").put("staffname", "张华")
                .put("detail", new JSONObject().put("theme", "参加行业展会").put("detail", "两天"))
                .put("ccs", new JSONArray()).put("auditor", "s1").put("nextauditors", new JSONArray().put("s1"))
                .put("state", 0).put("applystate", 1).put("createtime", System.currentTimeMillis()));
        row.put("applyid", row.optString("id"));
        Intent intent = new Intent(main, ManagerAuditorList.class);
        intent.putExtra("back", "工作");
        ManagerAuditorList list = Robolectric.buildActivity(ManagerAuditorList.class, intent).setup().get();
        waitFor(() -> holdsText(list.getWindow().getDecorView(), "参加行业展会"));

        OvertimeTest.button(list.getWindow().getDecorView(), "同意").performClick();

        waitFor(() -> row.optInt("state") == 1);
        assertEquals(2, row.optInt("applystate"));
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
