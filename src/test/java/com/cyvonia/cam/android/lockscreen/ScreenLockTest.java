package com.cyvonia.cam.android.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.lockscreen.activity.ScreenLockActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.MyAttendActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The screen lock: back in the app after the home key and longer than the lock interval, the
 * screen opens the lock; with no lock password yet it asks for one to be set.
 */
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLockTest extends AppTestBase {

    @Test
    public void returningAfterTheLockIntervalOpensTheLock() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, MyAttendActivity.class);
        intent.putExtra("myAttend", true);
        intent.putExtra("back", "工作");
        ActivityController<MyAttendActivity> screen = Robolectric.buildActivity(MyAttendActivity.class, intent)
                .setup();
        shadowOf(app).clearNextStartedActivities();

        CAMApp.lockPassword = null;
        // the company locks the screen after 5 minutes away (the sign-in answer's screenlockinterval)
        app.lastLockScreenTime = System.currentTimeMillis() - 10 * 60 * 1000;
        screen.pause().stop();
        CAMApp.isPressHome = true;
        screen.restart().start().resume();

        ScreenLockActivity lock = next(screen.get());
        assertEquals("设置密码", ((TextView) lock.findViewById(R.id.titleTv)).getText().toString());
    }

    /**
     * The lock without a password asks for one on its keypad: six digits, again to confirm, then the
     * SMS code; the next lock opens with that password, each digit typed showing its dot.
     */
    @Test
    public void aPasswordTypedOnTheKeypadShowsItsDotsAndUnlocks() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, MyAttendActivity.class);
        intent.putExtra("myAttend", true);
        intent.putExtra("back", "工作");
        ActivityController<MyAttendActivity> screen = Robolectric.buildActivity(MyAttendActivity.class, intent)
                .setup();
        shadowOf(app).clearNextStartedActivities();
        CAMApp.lockPassword = null;

        ScreenLockActivity lock = lockAfterAWhile(screen);
        assertEquals("设置密码", title(lock));
        typeKeys(lock, "2468");
        assertEquals(4, darkDots(lock));
        typeKeys(lock, "13");
        assertEquals("确认密码", title(lock));
        int from = server().logLines().size();
        typeKeys(lock, "246813");
        waitFor(() -> smsCode(STAFF, from) != null && !lock.findViewById(R.id.baffleLayout).isShown());
        assertEquals("验证码", title(lock));
        typeKeys(lock, smsCode(STAFF, from));
        waitFor(lock::isFinishing);
        assertEquals("246813", CAMApp.lockPassword);

        ScreenLockActivity again = lockAfterAWhile(screen);
        assertEquals("密码解锁", title(again));
        typeKeys(again, "24681");
        assertEquals(5, darkDots(again));
        typeKeys(again, "3");
        assertTrue(again.isFinishing());
    }

    /**
     * The SMS code asked for without network fails with the app's message; back on the network,
     * 获取验证码 asks again and the code sets the password.
     */
    @Test
    public void aFailedCodeRequestCanBeMadeAgain() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, MyAttendActivity.class);
        intent.putExtra("myAttend", true);
        intent.putExtra("back", "工作");
        ActivityController<MyAttendActivity> screen = Robolectric.buildActivity(MyAttendActivity.class, intent)
                .setup();
        shadowOf(app).clearNextStartedActivities();
        CAMApp.lockPassword = null;

        ScreenLockActivity lock = lockAfterAWhile(screen);
        typeKeys(lock, "135790");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        typeKeys(lock, "135790");
        waitFor(() -> "请打开网络连接".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码", title(lock));

        shadowOf(cm).setActiveNetworkInfo(network);
        int from = server().logLines().size();
        tapAt(lock, lock.findViewById(R.id.getCodeBtn));
        waitFor(() -> smsCode(STAFF, from) != null && !lock.findViewById(R.id.baffleLayout).isShown());
        typeKeys(lock, smsCode(STAFF, from));
        waitFor(lock::isFinishing);
        assertEquals("135790", CAMApp.lockPassword);
    }

    /** Home, back after ten minutes: the screen opens the lock. */
    private ScreenLockActivity lockAfterAWhile(ActivityController<MyAttendActivity> screen) {
        app.lastLockScreenTime = System.currentTimeMillis() - 10 * 60 * 1000;
        screen.pause().stop();
        CAMApp.isPressHome = true;
        screen.restart().start().resume();
        ScreenLockActivity lock = next(screen.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return lock;
    }

    private static String title(Activity lock) {
        return ((TextView) lock.findViewById(R.id.titleTv)).getText().toString();
    }

    /** Taps each digit's key where the keypad draws it. */
    private static void typeKeys(Activity lock, String digits) {
        for (char digit : digits.toCharArray()) {
            draw(lock);
            GridView keypad = lock.findViewById(R.id.gridView);
            View key = null;
            for (int i = 0; i < keypad.getChildCount(); i++) {
                TextView keyTv = keypad.getChildAt(i).findViewById(R.id.keyTv);
                if (keyTv.getText().toString().equals(String.valueOf(digit))) {
                    key = keypad.getChildAt(i);
                }
            }
            tapAt(lock, key);
        }
    }

    /** The password dots drawn dark (#333333), counted on the drawn screen. */
    private static int darkDots(Activity lock) {
        Bitmap screen = draw(lock);
        int dark = 0;
        int[] dots = {R.id.password0Img, R.id.password1Img, R.id.password2Img, R.id.password3Img,
                R.id.password4Img, R.id.password5Img};
        for (int id : dots) {
            View dot = lock.findViewById(id);
            int[] at = new int[2];
            dot.getLocationInWindow(at);
            if (dot.isShown() && screen.getPixel(at[0] + dot.getWidth() / 2, at[1] + dot.getHeight() / 2) == 0xff333333) {
                dark++;
            }
        }
        return dark;
    }

    private static Bitmap draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }
}
