package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The web sign-in confirmed from the phone after scanning the web page's QR code. */
public class ScanLoginTest extends AppTestBase {

    /** The confirm screen as the scanner opens it with the scanned text. */
    private ScanLoginConfirmActivity scanned(String text) {
        Intent intent = new Intent(app, ScanLoginConfirmActivity.class);
        intent.putExtra("extra_data", text);
        return Robolectric.buildActivity(ScanLoginConfirmActivity.class, intent).setup().get();
    }

    @Test
    public void confirmedWebSignInReachesTheServer() {
        signIn(STAFF, PASSWORD);
        String code = "w" + System.nanoTime();
        ScanLoginConfirmActivity confirm = scanned(ScanLoginConfirmActivity.URL_PREFIX
                + ScanLoginConfirmActivity.LOGIN_PREFIX + code);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.loginLay).getVisibility());

        click(confirm, R.id.loginBtn);
        waitFor(() -> server().store().find("weblogins", "qrcode", code) != null);
        JSONObject login = server().store().find("weblogins", "qrcode", code);
        assertEquals(server().store().find("staffs", "cellphone", STAFF).optString("id"),
                login.optString("staffid"));
        waitFor(confirm::isFinishing);
    }

    @Test
    public void codeThatIsNoSignInIsShownAsUnsupported() {
        signIn(STAFF, PASSWORD);
        ScanLoginConfirmActivity confirm = scanned(ScanLoginConfirmActivity.URL_PREFIX + "pay=123");
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.unSupportLay).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.loginLay).getVisibility());
        assertNull(server().store().find("weblogins", "qrcode", "pay=123"));
    }
}
