package com.cyvonia.cam.android.application;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.application.activity.WifiPickActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * WiFi punch points (workbench "WiFi打卡点", OfficeActivity type 38): a point waiting to be picked
 * takes the WiFi the phone is on and then waits for review; without a WiFi the app refuses.
 */
public class WifiPickTest extends AppTestBase {

    private WifiPickActivity open(String alias) throws JSONException {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        server().store().insert("wifipoints", new JSONObject().put("alias", alias).put("state", 0)
                .put("createtime", System.currentTimeMillis()));
        Intent intent = new Intent(main, WifiPickActivity.class);
        intent.putExtra("back", "工作");
        WifiPickActivity screen = Robolectric.buildActivity(WifiPickActivity.class, intent).setup().get();
        waitFor(() -> holdsText(screen.getWindow().getDecorView(), alias));
        return screen;
    }

    @Test
    public void pointTakesCurrentWifi() throws JSONException {
        WifiPickActivity screen = open("前台");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"office-5g\"");
        shadowOf(info).setBSSID("a4:50:46:12:34:56");
        shadowOf((WifiManager) screen.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        pickButtonOf(screen.getWindow().getDecorView(), "前台").performClick();

        JSONObject point = server().store().find("wifipoints", "alias", "前台");
        waitFor(() -> point.optInt("state") == 1);
        assertEquals("office-5g", point.optString("name"));
        assertEquals("a4:50:46:12:34:56", point.optString("mac"));
    }

    @Test
    public void noWifiRefused() throws JSONException {
        WifiPickActivity screen = open("会议室");

        pickButtonOf(screen.getWindow().getDecorView(), "会议室").performClick();

        waitFor(() -> "获取wifi信息失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server().store().find("wifipoints", "alias", "会议室").optInt("state"));
    }

    /**
     * From sign-in: the manager, on the office WiFi, picks the rule's point from the WIFI采集 tile,
     * then clocks in on the home card away from the rule's place: the check keeps the WiFi's mac
     * and counts on site (no memo asked).
     */
    @Test
    public void checkOnPickedWifiIsOnSite() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"office-3f\"");
        shadowOf(info).setBSSID("a4:50:46:00:03:0f");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        System.setProperty("cam.location", "31.0,121.0,上海市松江区");
        try {
            CAMActivity main = signIn(MANAGER, PASSWORD);
            WifiPickActivity screen = openTile(main, "WIFI采集");
            waitFor(() -> holdsText(screen.getWindow().getDecorView(), "三楼办公区"));
            pickButtonOf(screen.getWindow().getDecorView(), "三楼办公区").performClick();
            waitFor(() -> server().store().get("wifipoints", "wp1").optInt("state") == 1);

            main.switchTabs(0);
            waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof CheckedActivity);
            CheckedActivity home = (CheckedActivity) main.getLocalActivityManager().getCurrentActivity();
            waitFor(() -> home.getCheckCardView() != null);
            int before = server().store().findAll("checks", "staffid", "s1").size();
            home.getCheckCardView().getCheckin_btn().performClick();

            waitFor(() -> server().store().findAll("checks", "staffid", "s1").size() == before + 1);
            JSONObject check = server().store().findAll("checks", "staffid", "s1").get(before);
            assertEquals("a4:50:46:00:03:0f", check.optString("mac"));
            assertEquals("office-3f", check.optString("ssid"));
            assertFalse(check.optString("result").contains("外勤"));
        } finally {
            System.clearProperty("cam.location");
        }
    }

    /** The "采集" button in the row that shows the point's name. */
    private static Button pickButtonOf(View view, String alias) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            boolean row = false;
            Button pick = null;
            for (int i = 0; i < group.getChildCount(); i++) {
                View c = group.getChildAt(i);
                if (c instanceof TextView && !(c instanceof Button) && alias.equals(((TextView) c).getText().toString())) {
                    row = true;
                }
                if (c instanceof Button && "采集".equals(((Button) c).getText().toString())) {
                    pick = (Button) c;
                }
            }
            if (row && pick != null) {
                return pick;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                Button b = pickButtonOf(group.getChildAt(i), alias);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
