package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The bind screen against the stand-in: the SMS code it asks for, and the binding it checks. */
public class BindNewUserViewTest extends AppTestBase {

    /** The bind screen as the splash screen opens it on a device the server does not know. */
    private Activity openBindScreen() {
        app.getSpUtil("UserAgreement").saveData("userAgree", "agree");
        return next(launchSplash());
    }

    @Test
    public void wrongSmsCodeIsRefusedAndTheDeviceStaysUnbound() {
        Activity bindView = openBindScreen();
        int from = server().logLines().size();
        type(bindView, R.id.bind_device_dialogbody_phone_edittext, STAFF);
        click(bindView, R.id.send_phonenum_btn);
        waitFor(() -> smsCode(STAFF, from) != null);

        String wrong = "000000".equals(smsCode(STAFF, from)) ? "111111" : "000000";
        type(bindView, R.id.bind_device_dialogbody_verifycode_edittext, wrong);
        click(bindView, R.id.send_verifycode_btn);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("验证码错误，请重新输入", shadowOf(dialog).getMessage().toString());
        assertFalse(bindView.isFinishing());
        assertNull(shadowOf(bindView).getNextStartedActivity());
        assertNull(server().store().find("devices", "deviceid", app.getDeviceCode()));
    }

    @Test
    public void noSmsCodeForAPhoneNumberNoStaffHas() {
        Activity bindView = openBindScreen();
        int from = server().logLines().size();
        type(bindView, R.id.bind_device_dialogbody_phone_edittext, "13900000000");
        click(bindView, R.id.send_phonenum_btn);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.dialog_bluetitle_body_text);
        assertEquals("该手机号码未登记，请联系管理员", message.getText().toString());
        assertNull(smsCode("13900000000", from));
    }
}
