package com.cyvonia.cam.android.phone.activity;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;

import android.app.Activity;
import android.view.View;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.application.activity.AchievementActivity;
import com.cyvonia.cam.android.phone.R;

import org.junit.Test;

/**
 * The home tab's common functions (function 58): a tile opens its screen as the workbench's tile
 * does, through the main screen that hosts the home tab.
 */
public class HomeCommonTileTest extends AppTestBase {

    @Test
    public void commonTileOpensItsScreen() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> holdsText(home.getWindow().getDecorView(), "业绩"));
        View tile = textView(home, "业绩");
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        AchievementActivity screen = next(home);
        waitFor(() -> screen.findViewById(R.id.verificationLayout).isShown());
    }
}
