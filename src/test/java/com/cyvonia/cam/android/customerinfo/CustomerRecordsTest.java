package com.cyvonia.cam.android.customerinfo;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.customerinfo.activity.AddCustomerActivity;
import com.cyvonia.cam.android.customerinfo.activity.CustomerManageActivity;
import com.cyvonia.cam.android.customerinfo.activity.SelDeptActivity;
import com.cyvonia.cam.android.customerinfo.activity.VisitRecordActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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
        waitFor(() -> app.getCustomerList() != null && !app.getCustomerList().isEmpty());
        tapAt(list, list.findViewById(R.id.filter_group));
        SelDeptActivity picker = next(list);
        assertNotNull(textView(picker, "选择部门"));

        tapAt(picker, textView(picker, "全部"));
        waitFor(() -> textView(picker, "综合管理部") != null);
        tapAt(picker, textView(picker, "综合管理部"));

        assertTrue(picker.isFinishing());
        assertEquals("综合管理部", ((Dept) shadowOf(picker).getResultIntent().getSerializableExtra("selDept")).getName());
    }
}
