package com.cyvonia.cam.android.application;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.application.activity.MySalaryActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Salary (workbench "我的工资", OfficeActivity type 67): the backend asks for the password first; with
 * it the staff's pay slips are shown; an empty password is refused by the screen itself.
 */
public class SalaryTest extends AppTestBase {

    private MySalaryActivity open() throws JSONException {
        CAMActivity main = signIn(STAFF, PASSWORD);
        server().store().insert("salaries", new JSONObject().put("staffid", "s2").put("year", 2026)
                .put("month", 11).put("original", 8000).put("actual", 7321.5).put("cut", 678.5)
                .put("details", new JSONArray().put(new JSONObject().put("name", "基本工资").put("value", "8000"))));
        Intent intent = new Intent(main, MySalaryActivity.class);
        intent.putExtra("back", "工作");
        MySalaryActivity salary = Robolectric.buildActivity(MySalaryActivity.class, intent).setup().get();
        waitFor(() -> salary.findViewById(R.id.verificationLayout).isShown());
        return salary;
    }

    @Test
    public void slipsShownAfterPassword() throws JSONException {
        MySalaryActivity salary = open();
        type(salary, R.id.edt_password, PASSWORD);
        click(salary, R.id.btn_verify);

        waitFor(() -> holdsText(salary.getWindow().getDecorView(), "7,321.50")
                || holdsText(salary.getWindow().getDecorView(), "7321.5"));
    }

    @Test
    public void emptyPasswordRefused() throws JSONException {
        MySalaryActivity salary = open();
        click(salary, R.id.btn_verify);

        waitFor(() -> "请输入密码".equals(ShadowToast.getTextOfLatestToast()));
    }
}
