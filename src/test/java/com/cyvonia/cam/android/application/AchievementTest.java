package com.cyvonia.cam.android.application;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.application.activity.AchievementActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Performance (workbench "业绩", OfficeActivity type 76): after the password, this year's
 * contracts of the staff are shown under his department with their sums.
 */
public class AchievementTest extends AppTestBase {

    @Test
    public void contractsShownAfterPassword() throws JSONException {
        CAMActivity main = signIn(STAFF, PASSWORD);
        server().store().insert("achievements", new JSONObject().put("staffid", "s2").put("code", "HT-001")
                .put("name", "华东物流").put("contract", 120000).put("bill", 60000).put("payment", 30000)
                .put("signdate", System.currentTimeMillis()));
        Intent intent = new Intent(main, AchievementActivity.class);
        intent.putExtra("back", "工作");
        AchievementActivity screen = Robolectric.buildActivity(AchievementActivity.class, intent).setup().get();
        waitFor(() -> screen.findViewById(R.id.verificationLayout).isShown());

        type(screen, R.id.edt_password, PASSWORD);
        click(screen, R.id.btn_verify);

        waitFor(() -> holdsText(screen.getWindow().getDecorView(), "120,000.00"));
    }
}
