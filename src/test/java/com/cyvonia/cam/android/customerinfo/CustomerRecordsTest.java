package com.cyvonia.cam.android.customerinfo;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.customerinfo.activity.AddCustomerActivity;
import com.cyvonia.cam.android.customerinfo.activity.CustomerManageActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Customer records (workbench "客户管理", tile 16): the list synced from the backend, and the add
 * screen's required name and state.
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
}
