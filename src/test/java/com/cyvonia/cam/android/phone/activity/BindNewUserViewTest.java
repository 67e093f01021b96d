package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.register.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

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

    /** Once the code's minute is over, a bind refused for a wrong code leaves asking for a new code open. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void newCodeCanBeAskedAfterARefusedBind() {
        Activity bindView = openBindScreen();
        int from = server().logLines().size();
        type(bindView, R.id.bind_device_dialogbody_phone_edittext, STAFF);
        click(bindView, R.id.send_phonenum_btn);
        waitFor(() -> smsCode(STAFF, from) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        String wrong = "000000".equals(smsCode(STAFF, from)) ? "111111" : "000000";
        type(bindView, R.id.bind_device_dialogbody_verifycode_edittext, wrong);
        click(bindView, R.id.send_verifycode_btn);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(bindView.findViewById(R.id.send_phonenum_btn).isClickable());
        int again = server().logLines().size();
        click(bindView, R.id.send_phonenum_btn);
        waitFor(() -> smsCode(STAFF, again) != null);
    }

    @Test
    public void phoneNumberNoStaffHasIsOfferedRegistering() {
        Activity bindView = openBindScreen();
        // a phone no staff has: the server answers unregister_telephone, the app asks for a trial code
        bind(bindView, "13900000000");

        Activity register = next(bindView);
        assertTrue(register instanceof RegisterActivity);
        assertNull(server().store().find("devices", "deviceid", app.getDeviceCode()));
    }

    @Test
    public void trialAccountsHomeOffersRegisteringACompany() {
        Activity bindView = openBindScreen();
        // the trial account's number: the bind screen fills the code itself and signs in without binding
        type(bindView, R.id.bind_device_dialogbody_phone_edittext, "13000000000");
        click(bindView, R.id.send_phonenum_btn);
        click(bindView, R.id.send_verifycode_btn);
        CAMActivity main = next(bindView);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof CheckedActivity);
        CheckedActivity home = (CheckedActivity) main.getLocalActivityManager().getCurrentActivity();
        TextView title = home.findViewById(R.id.title_check_text);
        waitFor(() -> title.getText().toString().endsWith("点击注册企业"));

        title.performClick();
        assertTrue(next(home) instanceof RegisterActivity);
    }
}
