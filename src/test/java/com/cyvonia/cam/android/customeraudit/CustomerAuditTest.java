package com.cyvonia.cam.android.customeraudit;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.find;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.rowOf;
import static com.cyvonia.cam.android.phone.face.FaceTest.settle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.customeraudit.activity.CACustomerDetailActivity;
import com.cyvonia.cam.android.customeraudit.activity.CAuditDetailActivity;
import com.cyvonia.cam.android.customeraudit.activity.CApplyFragmentActivity;
import com.cyvonia.cam.android.customeraudit.activity.CAuditFragmentActivity;
import com.cyvonia.cam.android.customeraudit.activity.ModifyCActivity;
import com.cyvonia.cam.android.customeraudit.activity.RejectCustomerActivity;
import com.cyvonia.cam.android.customerinfo.CustomerRecordsTest;
import com.cyvonia.cam.android.customerinfo.activity.AddCustomerActivity;
import com.cyvonia.cam.android.customerinfo.activity.CustomerManageActivity;
import com.cyvonia.cam.android.flowcenter.FlowCenterTest;
import com.cyvonia.cam.android.flowcenter.activity.FlowCenterListActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Customer applications (tile 69) and their review (tile 68): a staff's new customer waits as an
 * application; the manager approves it and the customer is created; a rejected one leaves 待审核.
 */
public class CustomerAuditTest extends AppTestBase {

    private static JSONObject application(String name) throws JSONException {
        JSONObject customer = new JSONObject().put("name", name).put("state", 0).put("type", 0)
                .put("phone", "13900000099").put("address", "北京市朝阳区");
        return server().store().insert("customeraudits", new JSONObject().put("audittype", 0).put("auditstate", 0)
                .put("staffid", "s2").put("customer", customer).put("createtime", System.currentTimeMillis()));
    }

    @Test
    public void staffSeesOwnApplication() throws JSONException {
        application("北城物流有限公司");
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, CApplyFragmentActivity.class);
        intent.putExtra("back", "工作");
        CApplyFragmentActivity apply = Robolectric.buildActivity(CApplyFragmentActivity.class, intent).setup().get();

        waitFor(() -> holdsText(apply.getWindow().getDecorView(), "北城物流有限公司"));
    }

    @Test
    public void managerApprovesApplication() throws JSONException {
        JSONObject audit = application("西郊建材有限公司");
        CAMActivity main = signIn(MANAGER, PASSWORD);
        Intent intent = new Intent(main, CAuditFragmentActivity.class);
        intent.putExtra("back", "工作");
        CAuditFragmentActivity review = Robolectric.buildActivity(CAuditFragmentActivity.class, intent).setup().get();

        waitFor(() -> holdsText(review.getWindow().getDecorView(), "西郊建材有限公司"));
        View row = rowWithText(review.getWindow().getDecorView(), "西郊建材有限公司");
        assertNotNull(row);
        row.findViewById(R.id.btn_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Button pass = buttonWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "通过");
        pass.performClick();

        waitFor(() -> audit.optInt("auditstate") == 1);
        assertEquals(1, server().store().findAll("customers", "name", "西郊建材有限公司").size());
    }

    @Test
    public void rejectedApplicationLeavesTheWaitingList() throws JSONException {
        JSONObject audit = application("东湖餐饮有限公司");
        CAMActivity main = signIn(MANAGER, PASSWORD);
        CAuditFragmentActivity review = openTile(main, "客户信息审核");
        waitFor(() -> holdsText(review.getWindow().getDecorView(), "东湖餐饮有限公司"));

        rowWithText(review.getWindow().getDecorView(), "东湖餐饮有限公司").findViewById(R.id.btn_reject).performClick();
        RejectCustomerActivity reject = next(review);
        type(reject, R.id.reject_reason_edittext, "资料不全");
        click(reject, R.id.reject_reason_submit);
        waitFor(reject::isFinishing);
        assertEquals("资料不全", audit.optString("reason"));
        returnResult(review, reject);

        assertFalse(listed(review.getWindow().getDecorView(), "东湖餐饮有限公司"));
    }

    /**
     * 李明 changes 东方贸易's phone from its detail's bottom button (客户管理 → the customer): the change
     * waits as his application; the manager passes it in 客户信息审核 and the customer has the new phone;
     * the review's 已审核 and 李明's 客户信息申请 (已审核) show it passed, and 李明 can change 东方贸易 again.
     */
    @Test
    public void staffsChangeOfACustomerIsAppliedOnApproval() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        changePhone(next(customerDetail(main, "东方贸易有限公司")), "02188889999");
        assertEquals("02188880001", server().store().get("customers", "c1").optString("phone"));

        CAMActivity manager = switchUser(main, MANAGER, PASSWORD);
        CAuditFragmentActivity review = openTile(manager, "客户信息审核");
        waitFor(() -> holdsText(review.getWindow().getDecorView(), "修改客户"));
        rowWithText(review.getWindow().getDecorView(), "东方贸易有限公司").findViewById(R.id.btn_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        buttonWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "通过").performClick();

        waitFor(() -> "02188889999".equals(server().store().get("customers", "c1").optString("phone")));
        assertEquals(1, server().store().get("customers", "c1").optJSONArray("contacts").length());
        ((ViewPager) review.findViewById(R.id.leave_audit_pager)).setCurrentItem(1);
        waitFor(() -> passed(review));

        CAMActivity staff = switchUser(manager, STAFF, PASSWORD);
        CApplyFragmentActivity apply = openTile(staff, "客户信息申请");
        ((ViewPager) apply.findViewById(R.id.leave_audit_pager)).setCurrentItem(1);
        waitFor(() -> passed(apply));
        int before = server().store().all("customeraudits").size();
        changePhone(next(customerDetail(staff, "东方贸易有限公司")), "02188887777");
        assertEquals(before + 1, server().store().all("customeraudits").size());
    }

    /**
     * On a phone-sized screen, 王经理's 客户信息审核 lists 李明's application under 待审核; he looks at
     * 已审核, comes back and pulls the list down: it asks the stand-in again and stops loading.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void waitingListPulledDownAfterAnotherTabReloads() throws JSONException {
        application("南岸科技有限公司");
        CAuditFragmentActivity review = openTile(signIn(MANAGER, PASSWORD), "客户信息审核");
        waitFor(() -> holdsText(review.getWindow().getDecorView(), "南岸科技有限公司"));
        settle(review);
        tapAt(review, textView(review, "已审核"));
        settle(review);
        tapAt(review, textView(review, "待审核"));
        settle(review);

        int logged = server().logLines().size();
        dragAt(review, rowWithText(review.getWindow().getDecorView(), "南岸科技有限公司"), 0, 400);
        waitFor(() -> server().logLines().subList(logged, server().logLines().size()).stream()
                .anyMatch(l -> l.contains("/mobile/customer/list") && l.contains("\"state\":1")));
        waitFor(() -> textView(review, "正在加载...") == null);
    }

    /**
     * 王经理 rejects 李明's change of 南山科技; the detail's bottom button then asks 李明 "是否继续上次的修改？",
     * and 是 opens the rejected change with the phone he gave.
     */
    @Test
    public void rejectedChangeIsContinuedFromTheDetail() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        changePhone(next(customerDetail(main, "南山科技有限公司")), "02177776666");
        CAMActivity manager = switchUser(main, MANAGER, PASSWORD);
        CAuditFragmentActivity review = openTile(manager, "客户信息审核");
        waitFor(() -> holdsText(review.getWindow().getDecorView(), "修改客户"));
        rowWithText(review.getWindow().getDecorView(), "南山科技有限公司").findViewById(R.id.btn_reject).performClick();
        RejectCustomerActivity reject = next(review);
        type(reject, R.id.reject_reason_edittext, "号码有误");
        click(reject, R.id.reject_reason_submit);
        waitFor(reject::isFinishing);
        JSONObject rejected = server().store().find("customeraudits", "reason", "号码有误");

        CACustomerDetailActivity detail = customerDetail(switchUser(manager, STAFF, PASSWORD), "南山科技有限公司");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && holdsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否继续上次的修改？"));
        buttonWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
        ModifyCActivity modify = next(detail);
        assertEquals(rejected.optString("id"), modify.getIntent().getStringExtra("auditid"));
        // its phone rows come with the rejected change, which the form asks the stand-in for
        waitFor(() -> !views(modify.findViewById(R.id.phone_content_layout), EditText.class).isEmpty());
        EditText phone = views(modify.findViewById(R.id.phone_content_layout), EditText.class).get(0);
        waitFor(() -> "02177776666".equals(phone.getText().toString()));
    }

    /**
     * On a phone-sized screen, 李明 reads 东方贸易's detail, each label beside its value, scrolls to its
     * bottom button 审核 and taps it where drawn: the change form opens with the customer.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailsReviewTappedWhereDrawnOpensTheChange() {
        grantStorage();
        CACustomerDetailActivity detail = openDetail(signIn(STAFF, PASSWORD), "东方贸易有限公司");
        waitFor(() -> detail.findViewById(R.id.detail_baffle_layer).getVisibility() == View.GONE);
        assertEquals(textView(detail, "客户名称").getParent(), detail.findViewById(R.id.tv_name).getParent());

        tapAt(detail, shown(detail.findViewById(R.id.btn_submit)));

        ModifyCActivity modify = next(detail);
        assertEquals("东方贸易有限公司", ((EditText) modify.findViewById(R.id.edt_name)).getText().toString());
    }

    /**
     * On a phone-sized screen, 李明's new customer from 客户管理 waits for 王经理 in 流程中心 under 客户审核
     * (its filter): its row, tapped, opens the application, and the row's 拒绝 with a reason rejects it;
     * 李明's 客户信息申请 then shows it 已驳回 under 已审核.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newCustomerIsRejectedFromTheFlowCentre() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        AddCustomerActivity add = CustomerRecordsTest.newCustomerForm(openTile(main, "客户管理"));
        type(add, R.id.edt_name, "滨江物流有限公司");
        views(add.findViewById(R.id.phone_content_layout), EditText.class).get(0).setText("02166660009");
        CustomerRecordsTest.pick(add, R.id.status_layout, "初步沟通");
        tapAt(add, shown(add.findViewById(R.id.customer_submit_btn)));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && holdsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "查看"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_negative).performClick();

        main = switchUser(main, MANAGER, PASSWORD);
        FlowCenterListActivity flows = openTile(main, "流程中心");
        tapAt(flows, FlowCenterTest.filterTo(flows, "客户审核", "滨江物流有限公司"));
        CAuditDetailActivity detail = next(flows);
        waitFor(() -> holdsText(detail.getWindow().getDecorView(), "滨江物流有限公司"));
        tapAt(flows, find(rowOf(FlowCenterTest.scrollTo(flows, "滨江物流有限公司")), "拒绝"));
        AuditActionActivity reject = next(flows);
        type(reject, R.id.edt_reason, "资质材料不全");
        tapAt(reject, reject.findViewById(R.id.btn_submit));
        waitFor(() -> FlowCenterTest.scrollTo(flows, "滨江物流有限公司") == null);
        JSONObject audit = server().store().where("customeraudits",
                a -> String.valueOf(a.optJSONObject("customer")).contains("滨江物流有限公司")).get(0);
        assertEquals("资质材料不全", audit.optString("reason"));

        CApplyFragmentActivity apply = openTile(switchUser(main, STAFF, PASSWORD), "客户信息申请");
        settle(apply);
        tapAt(apply, textView(apply, "已审核"));
        waitFor(() -> {
            View row = rowWithText(apply.getWindow().getDecorView(), "滨江物流有限公司");
            return row != null && holdsText(row, "已驳回");
        });
    }

    /** Scrolls the screen's form until the view is on the screen, as a finger does; returns the view. */
    public static View shown(View view) {
        View decor = view.getRootView();
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        return view;
    }

    /** 客户管理 → 我的客户 → the customer, and its bottom button tapped; returns the detail. */
    private static CACustomerDetailActivity customerDetail(CAMActivity main, String name) {
        CACustomerDetailActivity detail = openDetail(main, name);
        click(detail, R.id.btn_submit);
        return detail;
    }

    /** 客户管理 → 我的客户 → the customer; returns its detail. */
    private static CACustomerDetailActivity openDetail(CAMActivity main, String name) {
        CustomerManageActivity list = openTile(main, "客户管理");
        waitFor(() -> !list.findViewById(R.id.customerlist_baffle_layer).isShown()); // a page shown before the customers come stays empty
        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> find(list.getWindow().getDecorView(), name) != null);
        View row = find(list.getWindow().getDecorView(), name);
        while (row.getId() != R.id.itemLayout) {
            row = (View) row.getParent();
        }
        row.performClick();
        return next(list);
    }

    /** On the change form, the first phone given and 提交: the change waits for review (查看 its application or not). */
    private static void changePhone(ModifyCActivity modify, String phone) {
        views(modify.findViewById(R.id.phone_content_layout), EditText.class).get(0).setText(phone);
        click(modify, R.id.customer_submit_btn);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && holdsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "查看"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_negative).performClick();
    }

    /** Whether the list shows 东方贸易's row as 已通过. */
    private static boolean passed(CAuditFragmentActivity screen) {
        View row = rowWithText(screen.getWindow().getDecorView(), "东方贸易有限公司");
        return row != null && holdsText(row, "已通过");
    }

    /** Whether a row of a list's adapter (what the list draws next) shows the text. */
    private static boolean listed(View v, String text) {
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (holdsText(list.getAdapter().getView(i, null, list), text)) {
                    return true;
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (listed(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The list row (a child of a shown ListView) that shows the text; a page the pager has left keeps
     * its last rows until it is shown again.
     */
    private static View rowWithText(View v, String text) {
        if (v instanceof ListView && v.isShown()) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (holdsText(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = rowWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Button buttonWithText(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button found = buttonWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
