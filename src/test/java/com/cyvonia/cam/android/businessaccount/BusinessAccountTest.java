package com.cyvonia.cam.android.businessaccount;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.businessaccount.activity.BusinessAccountActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The company account (Me tab, "企业账户"): the balance and the service phone of the company that
 * the backend keeps are shown.
 */
public class BusinessAccountTest extends AppTestBase {

    @Test
    public void balanceShown() throws JSONException {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        server().store().find("tenants", "tenantid", "cyvonia").put("accountremain", 3000)
                .put("customerphone", "400-820-1234");

        Intent intent = new Intent(main, BusinessAccountActivity.class);
        intent.putExtra("back", "我的");
        BusinessAccountActivity account = Robolectric.buildActivity(BusinessAccountActivity.class, intent).setup().get();

        waitFor(() -> holdsText(account.getWindow().getDecorView(), "400-820-1234"));
        waitFor(() -> holdsText(account.getWindow().getDecorView(), "3000"));
    }
}
