package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.application.activity.AchievementActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.attdreport.AttdReportActivity;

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
        press(home, "业绩");
        AchievementActivity screen = next(home);
        waitFor(() -> screen.findViewById(R.id.verificationLayout).isShown());
    }

    @Test
    public void managersHomeOffersTheAttendanceReport() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        press(home, "考勤报告");
        AttdReportActivity report = next(home);
        assertTrue(((WebView) report.findViewById(R.id.attd_report_body)).getUrl().contains("/mobile/page/attdreport"));
    }
}
