package com.cyvonia.cam.android.newmission;

import static com.cyvonia.cam.android.eipweb.EipWebTest.fetch;
import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.newmission.activity.NewMissionStatisticsActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Tasks (workbench "任务", "任务跟踪", "任务统计"): the task and tracking pages open on the Weex host
 * and are handed the backend's address and the staff; the manager's statistics page, loaded from the
 * backend, shows his team's tasks.
 */
public class NewMissionTest extends AppTestBase {

    @Test
    public void taskPageGetsServerAndStaff() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, NewMissionActivity.class);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addCategory("com.moon.android.intent.category.WEEX");
        intent.putExtra("url", "file://assest/mission/MissionListView.js");
        intent.putExtra("back", "工作");
        NewMissionActivity mission = Robolectric.buildActivity(NewMissionActivity.class, intent).setup().get();

        waitFor(() -> holdsText(mission.getWindow().getDecorView(), "MissionListView.js"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WXSDKInstance page = ReflectionHelpers.getField(mission, "mInstance");
        WXSDKInstance.GlobalEvent info = null;
        for (WXSDKInstance.GlobalEvent e : page.getGlobalEvents()) {
            if ("getRequestUrlInfo".equals(e.name)) {
                info = e;
            }
        }
        assertTrue(info != null);
        assertTrue(String.valueOf(info.params.get("rooturl")).contains(":" + server().port()));
        assertTrue("s2".equals(info.params.get("staffid")));
    }

    @Test
    public void trackingPageGetsServerAndStaff() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        Intent intent = new Intent(main, NewMissionActivity.class);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addCategory("com.moon.android.intent.category.WEEX");
        intent.putExtra("page", 21);
        intent.putExtra("url", "file://assest/mission/TaskTrackingListVue.js");
        intent.putExtra("back", "工作");
        NewMissionActivity tracking = Robolectric.buildActivity(NewMissionActivity.class, intent).setup().get();

        waitFor(() -> holdsText(tracking.getWindow().getDecorView(), "TaskTrackingListVue.js"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WXSDKInstance page = ReflectionHelpers.getField(tracking, "mInstance");
        WXSDKInstance.GlobalEvent info = null;
        for (WXSDKInstance.GlobalEvent e : page.getGlobalEvents()) {
            if ("getRequestUrlInfo".equals(e.name)) {
                info = e;
            }
        }
        assertTrue(info != null);
        assertTrue(String.valueOf(info.params.get("rooturl")).contains(":" + server().port()));
        assertTrue("s1".equals(info.params.get("staffid")));
    }

    @Test
    public void statisticsPageShowsTheTeamsTasks() throws Exception {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        NewMissionStatisticsActivity stats = openTile(main, "任务统计");

        WebView web = stats.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server().url() + "/webapp/task/TaskStatistics.html"));
        // the seeded task 门店改造方案 (in progress) led by the manager, with 李明 as its member
        String page = fetch(url);
        assertTrue(page, page.contains("任务1个：进行中1，已完成0，已关闭0")
                && page.contains("<td>李明</td><td>1</td><td>1</td><td>0</td><td>0</td>"));
    }
}
