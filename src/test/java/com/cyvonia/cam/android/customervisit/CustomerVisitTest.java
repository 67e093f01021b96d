package com.cyvonia.cam.android.customervisit;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.customervisit.activity.AddVisitRecordActivity;
import com.cyvonia.cam.android.customervisit.activity.CustomerVisitActivity;
import com.cyvonia.cam.android.customervisit.activity.SelectContactsActivity;
import com.cyvonia.cam.android.customervisit.activity.SelectCustomerActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Customer visits (workbench "客户拜访", tile 17): the visits from the backend, a visit added for a
 * customer reaching the backend (also from the list's add button, the customer picked), and the add
 * screen's required content.
 */
public class CustomerVisitTest extends AppTestBase {

    @Test
    public void visitsAreListedFromServer() throws JSONException {
        server().store().insert("visits", new JSONObject().put("customerid", "c1").put("customername", "东方贸易有限公司")
                .put("content", "介绍新产品线").put("staff", "s1").put("createtime", System.currentTimeMillis())
                .put("praises", new JSONArray()).put("comments", new JSONArray()));
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, CustomerVisitActivity.class);
        intent.putExtra("back", "工作");
        CustomerVisitActivity visits = Robolectric.buildActivity(CustomerVisitActivity.class, intent).setup().get();

        waitFor(() -> holdsText(visits.getWindow().getDecorView(), "介绍新产品线"));
    }

    @Test
    public void likeReachesServer() throws JSONException {
        JSONObject visit = server().store().insert("visits", new JSONObject().put("customerid", "c1")
                .put("customername", "东方贸易有限公司").put("content", "签订框架协议").put("staff", "s1")
                .put("createtime", System.currentTimeMillis()).put("praises", new JSONArray())
                .put("comments", new JSONArray()));
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, CustomerVisitActivity.class);
        intent.putExtra("back", "工作");
        CustomerVisitActivity visits = Robolectric.buildActivity(CustomerVisitActivity.class, intent).setup().get();
        waitFor(() -> holdsText(visits.getWindow().getDecorView(), "签订框架协议"));

        visits.findViewById(R.id.rl_like).performClick();

        waitFor(() -> visit.optJSONArray("praises").length() == 1);
        assertEquals("s2", visit.optJSONArray("praises").optString(0));
    }

    /** On a phone's screen: 李明's visit, added from 客户拜访's 添加, gets his comment by its 评论, tapped where it is drawn. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentReachesServer() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        CustomerVisitActivity visits = openTile(main, "客户拜访");
        click(visits, R.id.visit_add_lay);
        AddVisitRecordActivity add = next(visits);
        pickCustomer(add, "东方贸易有限公司");
        type(add, R.id.edt_visit_content, "确认交货期");
        click(add, R.id.btn_visit_submit);
        waitFor(add::isFinishing);
        returnResult(visits, add);
        waitFor(() -> holdsText(visits.getWindow().getDecorView(), "确认交货期"));

        tapAt(visits, visits.findViewById(R.id.rl_comment));
        waitFor(() -> visits.findViewById(R.id.rl_input_comment).getVisibility() == android.view.View.VISIBLE);
        type(visits, R.id.edt_comment, "请尽快安排");
        click(visits, R.id.btn_send);

        JSONObject visit = server().store().find("visits", "content", "确认交货期");
        waitFor(() -> visit.optJSONArray("comments").length() == 1);
        assertEquals("请尽快安排", visit.optJSONArray("comments").optJSONObject(0).optString("content"));
        assertEquals(0, visit.optJSONArray("praises").length());
    }

    /** On a phone's screen: 李明's visit, added from 客户拜访's 添加, goes by its delete mark, tapped where it is drawn. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownVisitDeletedByItsMark() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        CustomerVisitActivity visits = openTile(main, "客户拜访");
        click(visits, R.id.visit_add_lay);
        AddVisitRecordActivity add = next(visits);
        pickCustomer(add, "东方贸易有限公司");
        type(add, R.id.edt_visit_content, "回访样品反馈");
        click(add, R.id.btn_visit_submit);
        waitFor(add::isFinishing);
        returnResult(visits, add);
        waitFor(() -> holdsText(visits.getWindow().getDecorView(), "回访样品反馈"));
        View row = null;
        for (View v : views(visits.findViewById(R.id.listview), View.class)) {
            if (v.getParent() instanceof ListView && holdsText(v, "回访样品反馈")) {
                row = v;
            }
        }

        tapAt(visits, row.findViewById(R.id.img_delete));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();
        waitFor(() -> server().store().find("visits", "content", "回访样品反馈") == null);
    }

    /** On a phone's screen: 客户拜访 opened with no visits, then a visit filed from a customer: the list pulled down shows it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void visitFiledAfterAnEmptyListShowsOnPullDown() {
        grantStorage();
        server().store().table("visits").clear(); // the class's other tests leave their visits
        CAMActivity main = signIn(STAFF, PASSWORD);
        CustomerVisitActivity visits = openTile(main, "客户拜访");
        View none = visits.findViewById(R.id.customer_visit_none_layout);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        Intent intent = new Intent(main, AddVisitRecordActivity.class);
        intent.putExtra("extra_customer_id", "c1");
        intent.putExtra("extra_customer_name", "东方贸易有限公司");
        AddVisitRecordActivity add = Robolectric.buildActivity(AddVisitRecordActivity.class, intent).setup().get();
        type(add, R.id.edt_visit_content, "补录上周拜访");
        click(add, R.id.btn_visit_submit);
        waitFor(add::isFinishing);

        dragAt(visits, visits.findViewById(R.id.listview), 0, 400);
        waitFor(() -> none.getVisibility() == View.GONE);
        waitFor(() -> holdsText(visits.getWindow().getDecorView(), "补录上周拜访"));
    }

    @Test
    public void addedVisitReachesServer() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, AddVisitRecordActivity.class);
        intent.putExtra("extra_customer_id", "c1");
        intent.putExtra("extra_customer_name", "东方贸易有限公司");
        AddVisitRecordActivity add = Robolectric.buildActivity(AddVisitRecordActivity.class, intent).setup().get();

        type(add, R.id.edt_visit_content, "商谈年度采购合同");
        type(add, R.id.edt_visit_nextplan, "下周报价");
        click(add, R.id.btn_visit_submit);

        waitFor(add::isFinishing);
        List<JSONObject> saved = server().store().findAll("visits", "content", "商谈年度采购合同");
        assertEquals(1, saved.size());
        assertEquals("c1", saved.get(0).optString("customerid"));
        assertEquals("s2", saved.get(0).optString("staff"));
        assertEquals("下周报价", saved.get(0).optString("nextPlan"));
    }

    /** On the add screen: the customer picked from the picker that its customer row opens. */
    public static void pickCustomer(AddVisitRecordActivity add, String name) {
        click(add, R.id.visit_customer_lay);
        SelectCustomerActivity picker = next(add);
        waitFor(() -> holdsText(picker.getWindow().getDecorView(), name));
        ListView list = picker.findViewById(R.id.select_customer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (holdsText(row, name)) {
                row.findViewById(R.id.select_customer_list_item_backgroud).performClick();
            }
        }
        returnResult(add, picker);
    }

    /** On a phone's screen: 客户拜访 → + → 客户, each tapped where drawn; a search for a customer the company has not reads 没有搜索到客户. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchFindingNoCustomerSaysSo() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        CustomerVisitActivity visits = openTile(main, "客户拜访");
        tapAt(visits, visits.findViewById(R.id.visit_add_lay));
        AddVisitRecordActivity add = next(visits);
        tapAt(add, add.findViewById(R.id.visit_customer_lay));
        SelectCustomerActivity picker = next(add);
        waitFor(() -> holdsText(picker.getWindow().getDecorView(), "东方贸易有限公司"));

        type(picker, R.id.select_customer_search_text, "北极星物流");
        View none = picker.findViewById(R.id.select_customer_none_layout);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        TextView words = picker.findViewById(R.id.select_customer_none_text);
        assertEquals("没有搜索到客户", words.getText().toString());
        assertTrue(words.isShown());
    }

    @Test
    public void visitsAreAddedFromTheAddButtonForTwoCustomers() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        CustomerVisitActivity visits = openTile(main, "客户拜访");
        String[][] customers = {{"c1", "东方贸易有限公司", "回访东方贸易"}, {"c2", "南山科技有限公司", "回访南山科技"}};
        for (String[] c : customers) {
            click(visits, R.id.visit_add_lay);
            AddVisitRecordActivity add = next(visits);
            pickCustomer(add, c[1]);
            type(add, R.id.edt_visit_content, c[2]);
            click(add, R.id.btn_visit_submit);
            waitFor(add::isFinishing);
            returnResult(visits, add);

            List<JSONObject> saved = server().store().findAll("visits", "content", c[2]);
            assertEquals(1, saved.size());
            assertEquals(c[0], saved.get(0).optString("customerid"));
        }
    }

    /**
     * 李明's visit to 东方贸易 (客户拜访 → 添加): its 联系人 picker lists 赵强, and its + adds 钱伟 to the
     * customer, who is picked and goes with the visit.
     */
    @Test
    public void aContactAddedOnAVisitIsPicked() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        CustomerVisitActivity visits = openTile(main, "客户拜访");
        click(visits, R.id.visit_add_lay);
        AddVisitRecordActivity add = next(visits);
        pickCustomer(add, "东方贸易有限公司");
        waitFor(() -> !app.getCusContactDbHelper(app.getTenant()).getCustomerContacts().isEmpty());
        click(add, R.id.visit_contact_lay);
        SelectContactsActivity contacts = next(add);
        waitFor(() -> holdsText(contacts.getWindow().getDecorView(), "赵强"));

        click(contacts, R.id.img_add);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((android.widget.EditText) dialog.findViewById(R.id.face_audit_reason)).setText("钱伟");
        dialog.findViewById(R.id.dialog_template_button_positive).performClick();
        waitFor(() -> textView(contacts, "钱伟") != null);
        View row = textView(contacts, "钱伟");
        while (row.getId() != R.id.rela_contact_item) {
            row = (View) row.getParent();
        }
        row.performClick();
        returnResult(add, contacts);
        type(add, R.id.edt_visit_content, "确认联系人");
        click(add, R.id.btn_visit_submit);

        waitFor(add::isFinishing);
        assertEquals("钱伟", server().store().find("visits", "content", "确认联系人").optString("contacter"));
        assertEquals(2, server().store().get("customers", "c1").optJSONArray("contacts").length());
    }

    @Test
    public void visitWithoutContentIsRefused() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, AddVisitRecordActivity.class);
        intent.putExtra("extra_customer_id", "c1");
        AddVisitRecordActivity add = Robolectric.buildActivity(AddVisitRecordActivity.class, intent).setup().get();

        click(add, R.id.btn_visit_submit);
        waitFor(() -> "请填写拜访内容".equals(ShadowToast.getTextOfLatestToast()));
    }
}
