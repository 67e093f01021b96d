package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.activity.RecentActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.TenementDialog;
import com.cyvonia.cam.android.register.activity.PwdLoginActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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

    /** After 注销 the phone, once let in, asks the password again and refuses a wrong one. */
    @Test
    public void wrongPasswordIsRefusedAfterSignOff() {
        SplashActivity splash = signOff(signIn(STAFF, PASSWORD));
        Activity bindView = next(splash);
        bind(bindView, STAFF);
        Activity pwdLogin = next(bindView);

        enterPassword(pwdLogin, "654321");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(pwdLogin).getNextStartedActivity());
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

    /**
     * 陈静's phone is staff in both seeded companies: once bound, the app asks which company
     * (dialog_tenement); 青禾贸易, tapped where it is drawn, is the one she signs in to, and the Me
     * tab shows her there, in its 业务部.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void phoneInTwoCompaniesSignsInToThePickedOne() {
        app.getSpUtil("UserAgreement").saveData("userAgree", "agree");
        Activity bindView = next(launchSplash());
        bind(bindView, "13800000005");

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TenementDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        waitFor(() -> company(ask, "青禾贸易有限公司") != null);
        assertTrue(company(ask, "赛沃尼亚科技有限公司") != null);
        tapIn(ask.getWindow().getDecorView(), company(ask, "青禾贸易有限公司"));
        Activity pwdLogin = next(bindView);
        enterPassword(pwdLogin, PASSWORD);
        CAMActivity main = next(pwdLogin);

        assertEquals("s6", CAMApp.getInstance().getSelfId());
        runBaseDataService();
        clickTab(main, 3);
        MoreActivity me = (MoreActivity) main.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> "业务部".equals(((TextView) me.findViewById(R.id.more_body_dept)).getText().toString()));
        assertEquals("陈静", ((TextView) me.findViewById(R.id.more_body_name)).getText().toString());
    }

    /** The company's row in the company dialog, or null. */
    private static TextView company(Dialog ask, String name) {
        for (TextView t : views(ask.getWindow().getDecorView(), TextView.class)) {
            if (name.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }
}
