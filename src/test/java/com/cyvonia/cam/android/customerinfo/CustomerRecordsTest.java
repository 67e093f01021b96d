package com.cyvonia.cam.android.customerinfo;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.find;
import static com.cyvonia.cam.android.customeraudit.CustomerAuditTest.shown;
import static com.cyvonia.cam.android.phone.face.FaceTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.swipelay.SwipeLayout;
import com.cyvonia.cam.android.customerinfo.activity.AddCustomerActivity;
import com.cyvonia.cam.android.customerinfo.activity.AddcontactActivity;
import com.cyvonia.cam.android.customerinfo.activity.AllTypeActivity;
import com.cyvonia.cam.android.customerinfo.activity.CustomerManageActivity;
import com.cyvonia.cam.android.customerinfo.activity.SelDeptActivity;
import com.cyvonia.cam.android.customerinfo.activity.VisitRecordActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Customer records (workbench "客户管理", tile 16): the list synced from the backend, and the add
 * screen's required name and state; a customer's visit records (its detail's 拜访记录) hold its own visits only.
 */
public class CustomerRecordsTest extends AppTestBase {

    @Test
    public void customersAreListedFromServer() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, CustomerManageActivity.class);
        intent.putExtra("back", "工作");
        CustomerManageActivity list = Robolectric.buildActivity(CustomerManageActivity.class, intent).setup().get();
        waitFor(() -> app.getCustomerList() != null && !app.getCustomerList().isEmpty());

        // the first tab holds the followed customers; the second all of them
        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> holdsText(list.getWindow().getDecorView(), "东方贸易有限公司"));
    }

    @Test
    public void customerWithoutNameOrStateIsRefused() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        AddCustomerActivity add = Robolectric.buildActivity(AddCustomerActivity.class,
                new Intent(main, AddCustomerActivity.class)).setup().get();

        click(add, R.id.customer_submit_btn);
        waitFor(() -> "请输入客户名称".equals(ShadowToast.getTextOfLatestToast()));

        type(add, R.id.edt_name, "北城物流有限公司");
        click(add, R.id.customer_submit_btn);
        waitFor(() -> "请选择状态".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCustomersVisitRecordsHoldItsOwnVisitsOnly() throws Exception {
        for (String[] v : new String[][] {{"c1", "东方贸易有限公司", "东方贸易的季度回访"}, {"c2", "南山科技有限公司", "南山科技的季度回访"}}) {
            server().store().insert("visits", new JSONObject().put("customerid", v[0]).put("customername", v[1])
                    .put("content", v[2]).put("staff", "s2").put("createtime", System.currentTimeMillis())
                    .put("praises", new JSONArray()).put("comments", new JSONArray()));
        }
        CAMActivity main = signIn(STAFF, PASSWORD);
        CustomerManageActivity list = openTile(main, "客户管理");
        waitFor(() -> !list.findViewById(R.id.customerlist_baffle_layer).isShown()); // a page shown before the customers come stays empty
        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> find(list.getWindow().getDecorView(), "南山科技有限公司") != null);
        View row = find(list.getWindow().getDecorView(), "南山科技有限公司");
        while (row.getId() != R.id.itemLayout) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity detail = next(list);
        click(detail, R.id.visitrecordLayout);
        VisitRecordActivity records = next(detail);

        waitFor(() -> holdsText(records.getWindow().getDecorView(), "南山科技的季度回访"));
        assertFalse(holdsText(records.getWindow().getDecorView(), "东方贸易的季度回访"));
    }

    /**
     * On a phone-sized screen: 客户管理's filter opens the titled department picker; its 全部 tab,
     * tapped where it shows, lists the department of the customers' staff, and the department
     * tapped there is the filter the picker hands back.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void filterPicksADepartmentOnItsAllTab() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        CustomerManageActivity list = openTile(main, "客户管理");
        // the filter's departments come with the screen's own download (客户分布's may fill the app's list first)
        waitFor(() -> !list.findViewById(R.id.customerlist_baffle_layer).isShown());
        tapAt(list, list.findViewById(R.id.filter_group));
        SelDeptActivity picker = next(list);
        assertNotNull(textView(picker, "选择部门"));

        tapAt(picker, textView(picker, "全部"));
        waitFor(() -> textView(picker, "综合管理部") != null);
        tapAt(picker, textView(picker, "综合管理部"));

        assertTrue(picker.isFinishing());
        assertEquals("综合管理部", ((Dept) shadowOf(picker).getResultIntent().getSerializableExtra("selDept")).getName());
    }

    /**
     * On a phone-sized screen, 客户管理's + → 新增客户: 李明 gives the name, phone and address, picks
     * the state and type by taps on their rows, and 提交, tapped where the form draws it below,
     * files the new customer as his application.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newCustomerIsSubmittedByTaps() throws Exception {
        AddCustomerActivity add = newCustomerForm();
        type(add, R.id.edt_name, "北城物流有限公司");
        views(add.findViewById(R.id.phone_content_layout), EditText.class).get(0).setText("02166660001");
        type(add, R.id.edt_address, "上海市静安区北京西路1号");
        pick(add, R.id.status_layout, "见面拜访");
        pick(add, R.id.type_layout, "潜在客户");

        tapAt(add, shown(add.findViewById(R.id.customer_submit_btn)));

        JSONObject customer = filedCustomer("北城物流有限公司");
        assertEquals("02166660001", customer.optString("phone"));
        assertEquals("上海市静安区北京西路1号", customer.optString("address"));
        assertEquals(1, customer.optInt("state"));
        assertEquals(0, customer.optInt("type"));
    }

    /**
     * On a phone-sized screen, the new customer's 添加联系人: 李明 names the contact and 保存, tapped
     * where the contact form draws it, lists it on the customer's form, and it goes with the customer.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void contactIsSavedByTapOnTheNewCustomer() throws Exception {
        AddCustomerActivity add = newCustomerForm();
        type(add, R.id.edt_name, "西城物流有限公司");
        views(add.findViewById(R.id.phone_content_layout), EditText.class).get(0).setText("02166660002");
        pick(add, R.id.status_layout, "初步沟通");
        tapAt(add, shown(add.findViewById(R.id.addcontact_layout)));
        AddcontactActivity contact = next(add);
        type(contact, R.id.edt_name, "赵六");
        type(contact, R.id.edt_cellphone, "13900000066");

        tapAt(contact, shown(contact.findViewById(R.id.contact_submit_btn)));

        assertTrue(contact.isFinishing());
        returnResult(add, contact);
        waitFor(() -> textView(add, "赵六") != null);
        tapAt(add, shown(add.findViewById(R.id.customer_submit_btn)));
        JSONObject customer = filedCustomer("西城物流有限公司");
        assertEquals("赵六", customer.optJSONArray("contacts").getJSONObject(0).optString("name"));
    }

    /**
     * On a phone-sized screen, 王经理's new customer in 客户管理 → 全部客户: a finger drawn left across
     * its row uncovers the row's 删除 (the page stays), and 删除, tapped where it shows, deletes it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customerDeletedByTheDeleteItsRowUncovers() throws Exception {
        grantStorage();
        CustomerManageActivity list = openTile(signIn(MANAGER, PASSWORD), "客户管理");
        AddCustomerActivity add = newCustomerForm(list);
        type(add, R.id.edt_name, "东城仓储有限公司");
        views(add.findViewById(R.id.phone_content_layout), EditText.class).get(0).setText("02166660003");
        pick(add, R.id.status_layout, "初步沟通");
        tapAt(add, shown(add.findViewById(R.id.customer_submit_btn)));
        waitFor(() -> server().store().find("customers", "name", "东城仓储有限公司") != null);
        waitFor(add::isFinishing);
        returnResult(list, add);
        settle(list);
        tapAt(list, textView(list, "全部客户"));
        settle(list);
        ViewPager pager = list.findViewById(R.id.pager);
        waitFor(() -> pager.getCurrentItem() == 1 && onScreen(list, "东城仓储有限公司") != null);
        View row = onScreen(list, "东城仓储有限公司");
        while (!(row instanceof SwipeLayout)) {
            row = (View) row.getParent();
        }

        dragAt(list, row, -200 * list.getResources().getDisplayMetrics().density);

        assertEquals(1, pager.getCurrentItem());
        assertTrue(((SwipeLayout) row).isOpened());
        tapAt(list, row.findViewById(R.id.customer_del_btn));
        JSONObject customer = server().store().find("customers", "name", "东城仓储有限公司");
        waitFor(() -> customer.optBoolean("deleted"));
        waitFor(() -> textView(list, "东城仓储有限公司") == null);
        settle(list);
        assertNotNull(onScreen(list, "南山科技有限公司"));
    }

    /**
     * On a phone-sized screen, 王经理's 客户管理 → 全部客户: a finger drawn right across a closed
     * customer's row, which can't move that way, turns the page back to the first tab.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rightwardDragOnAClosedRowTurnsThePageBack() {
        grantStorage();
        CustomerManageActivity list = openTile(signIn(MANAGER, PASSWORD), "客户管理");
        waitFor(() -> app.getCustomerList() != null && !app.getCustomerList().isEmpty());
        settle(list);
        tapAt(list, textView(list, "全部客户"));
        settle(list);
        ViewPager pager = list.findViewById(R.id.pager);
        waitFor(() -> pager.getCurrentItem() == 1 && onScreen(list, "南山科技有限公司") != null);
        View row = onScreen(list, "南山科技有限公司");
        while (!(row instanceof SwipeLayout)) {
            row = (View) row.getParent();
        }

        dragAt(list, row, 150 * list.getResources().getDisplayMetrics().density);

        assertFalse(((SwipeLayout) row).isOpened());
        assertEquals(0, pager.getCurrentItem());
    }

    /** The text shown on the screen's width (the pager's page in view), or null. */
    private static View onScreen(Activity activity, String text) {
        for (TextView t : views(activity.getWindow().getDecorView(), TextView.class)) {
            int[] at = new int[2];
            t.getLocationInWindow(at);
            if (text.equals(t.getText().toString()) && t.isShown() && at[0] >= 0
                    && at[0] < activity.getResources().getDisplayMetrics().widthPixels) {
                return t;
            }
        }
        return null;
    }

    /** The customer of the one application filed under this name, once the stand-in has it. */
    private static JSONObject filedCustomer(String name) {
        waitFor(() -> server().store().where("customeraudits",
                a -> name.equals(a.optJSONObject("customer").optString("name"))).size() == 1);
        return server().store().where("customeraudits",
                a -> name.equals(a.optJSONObject("customer").optString("name"))).get(0).optJSONObject("customer");
    }

    /** 李明's 客户管理 → + → 新增客户, tapped on the menu's panel. */
    private AddCustomerActivity newCustomerForm() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        return newCustomerForm(openTile(main, "客户管理"));
    }

    /** 客户管理's + → 新增客户, tapped on the menu's panel. */
    public static AddCustomerActivity newCustomerForm(CustomerManageActivity list) {
        tapAt(list, list.findViewById(R.id.add_group));
        ShadowApplication app = shadowOf(list.getApplication());
        waitFor(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
        View menu = app.getLatestPopupWindow().getContentView();
        tapIn(menu.getRootView(), menu.findViewById(R.id.add_staff)); // 新增客户, where the menu draws it
        return next(list);
    }

    /** Taps the form's row and, in the list it opens, the row with this text. */
    public static void pick(AddCustomerActivity add, int row, String text) {
        tapAt(add, shown(add.findViewById(row)));
        AllTypeActivity types = next(add);
        waitFor(() -> textView(types, text) != null);
        tapAt(types, textView(types, text));
        // a list hands a tapped row on once its pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        returnResult(add, types);
    }
}
