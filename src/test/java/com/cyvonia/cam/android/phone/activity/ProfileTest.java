package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Editing one's own profile: a mail address in the wrong form is refused before anything is sent. */
public class ProfileTest extends AppTestBase {

    @Test
    public void mailInTheWrongFormIsRefused() {
        signIn(STAFF, PASSWORD);
        int requests = server().logLines().size();
        // the profile screen opens the mail editor with the current address
        Intent intent = new Intent(app, StaffMailEdittingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mailStr", "li@cyvonia.example");
        intent.putExtras(bundle);
        StaffMailEdittingActivity mail = Robolectric.buildActivity(StaffMailEdittingActivity.class, intent)
                .setup().get();

        type(mail, R.id.mail_new_mail, "li-at-cyvonia");
        click(mail, R.id.mail_save_btn);

        waitFor(() -> "错误的格式，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mail.isFinishing());
        for (String line : server().logLines().subList(requests, server().logLines().size())) {
            assertFalse(line, line.contains("/mobile/chat/operation"));
        }
    }
}
