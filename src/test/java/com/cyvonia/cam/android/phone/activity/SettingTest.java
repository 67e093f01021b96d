package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Settings: a push switch turned off on the push screen is saved on the server when leaving it. */
public class SettingTest extends AppTestBase {

    @Test
    public void leavePushSwitchedOffIsSavedOnTheServer() {
        signIn(STAFF, PASSWORD);
        // the Me tab opens the settings with no extras
        SettingActivity setting = Robolectric
                .buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
        click(setting, R.id.goto_pushetting_lay);
        TextView title = setting.findViewById(R.id.setting_title_textview);
        waitFor(() -> "推送设置".equals(title.getText().toString())
                && setting.findViewById(R.id.slipbutton_receive_notice_leave) != null);

        click(setting, R.id.slipbutton_receive_notice_leave);
        click(setting, R.id.setting_back_push_setting_layout);

        String staffId = server().store().find("staffs", "cellphone", STAFF).optString("id");
        waitFor(() -> {
            JSONObject row = server().store().find("pushsettings", "staffid", staffId);
            return row != null && row.has("leave_push") && !row.optBoolean("leave_push", true);
        });
        JSONObject row = server().store().find("pushsettings", "staffid", staffId);
        assertFalse(row.optBoolean("leave_push", true));
        assertTrue(row.optBoolean("accept_push"));
        waitFor(() -> "设置".equals(title.getText().toString()));
    }
}
