package com.cyvonia.cam.android.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.lockscreen.activity.ScreenLockActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.MyAttendActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The screen lock: back in the app after the home key and longer than the lock interval, the
 * screen opens the lock; with no lock password yet it asks for one to be set.
 */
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
}
