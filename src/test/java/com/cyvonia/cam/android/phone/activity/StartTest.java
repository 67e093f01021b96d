package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.activity.RecentActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.register.activity.PwdLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start: splash, user agreement, bind screen, password screen, main screen. */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartBindsSignsInAndOpensTheMainScreenWithFourTabs() {
        SplashActivity splash = launchSplash();
        acceptAgreement();
        Activity bindView = next(splash);
        assertTrue(bindView instanceof BindNewUserView);

        bind(bindView, STAFF);
        Activity pwdLogin = next(bindView);
        assertTrue(pwdLogin instanceof PwdLoginActivity);

        enterPassword(pwdLogin, PASSWORD);
        CAMActivity main = next(pwdLogin);

        assertEquals(4, ((ViewGroup) main.findViewById(R.id.cam_bottom)).getChildCount());
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof CheckedActivity);
        assertEquals("s2", CAMApp.getInstance().getSelfId());
        Class<?>[] tabs = {OfficeActivity.class, RecentActivity.class, MoreActivity.class, CheckedActivity.class};
        int[] order = {1, 2, 3, 0};
        for (int i = 0; i < order.length; i++) {
            clickTab(main, order[i]);
            assertTrue(tabs[i].isInstance(main.getLocalActivityManager().getCurrentActivity()));
        }
    }

    /** Taps a tab of the bottom bar (the view under the badge that holds its click listener). */
    private static void clickTab(CAMActivity main, int index) {
        View view = main.getShowBadgeView(index);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        waitFor(() -> true);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        app.getSpUtil("UserAgreement").saveData("userAgree", "agree");
        Activity bindView = next(launchSplash());
        bind(bindView, MANAGER);
        Activity pwdLogin = next(bindView);

        enterPassword(pwdLogin, "000000");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("密码错误", shadowOf(dialog).getMessage().toString());
        assertFalse(pwdLogin.isFinishing());
        assertNull(shadowOf(pwdLogin).getNextStartedActivity());
    }
}
