package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;

import java.util.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** About: the hidden server-address dialog (title taps, then the menu key) saves the address setting. */
public class AboutServerTest extends AppTestBase {

    @Test
    public void serverAddressEnteredOnAboutIsSavedAsTheAppsSetting() throws Exception {
        signIn(STAFF, PASSWORD);
        // the Me tab opens About with no extras
        AboutActivity about = Robolectric
                .buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
        // first tap, a second one 3 to 6 s later, a third within a second, then the menu key
        about.findViewById(R.id.about_title).performClick();
        Thread.sleep(3200);
        about.findViewById(R.id.about_title).performClick();
        about.findViewById(R.id.about_title).performClick();
        about.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.is_begin_with_https)).setChecked(false);
        ((EditText) dialog.findViewById(R.id.url_body)).setText(server().host());
        dialog.findViewById(R.id.dialog_template_button_positive).performClick();

        Properties saved = new PropertiesConfig().loadConfig(app);
        assertEquals("http://" + server().host(), saved.getProperty("homeurl"));
        assertEquals("0", saved.getProperty("byssl"));
    }
}
