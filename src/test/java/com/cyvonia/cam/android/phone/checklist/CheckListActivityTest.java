package com.cyvonia.cam.android.phone.checklist;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.checkmap.activity.CheckMapActivity;
import com.cyvonia.cam.android.phone.view.CheckCardView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Today's punch list (workbench "今日打卡"): the day's checks the backend holds go to the record
 * view (map, and its list), with their place; the manager's (workbench "当日打卡") counts each
 * staff's checks of the day.
 */
public class CheckListActivityTest extends AppTestBase {

    @Test
    public void todaysChecksAreListed() throws JSONException {
        CAMActivity main = signIn(STAFF, PASSWORD);
        server().store().insert("checks", new JSONObject().put("staffid", "s2").put("checktype", 0)
                .put("checktime", System.currentTimeMillis()).put("lat", 31.2304).put("lng", 121.4737)
                .put("location", "上海市黄浦区南京东路").put("memo", "").put("result", "正常"));

        Intent intent = new Intent(main, CheckListActivity.class);
        intent.putExtra("back", "工作");
        CheckListActivity list = Robolectric.buildActivity(CheckListActivity.class, intent).setup().get();

        CheckListLocationViewActivity records = next(list);
        records.findViewById(R.id.locationview_checklist_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> holdsText(records.getWindow().getDecorView(), "南京东路"));
        assertTrue(holdsText(records.getWindow().getDecorView(), "签到"));
    }

    @Test
    public void managersListCountsTheStaffsCheckIns() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("cam.location", "31.2304,121.4737,上海市黄浦区人民大道");
        try {
            CAMActivity main = signIn(STAFF, PASSWORD);
            waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof CheckedActivity);
            CheckedActivity home = (CheckedActivity) main.getLocalActivityManager().getCurrentActivity();
            waitFor(() -> home.getCheckCardView() != null);
            int before = server().store().findAll("checks", "staffid", "s2").size();
            home.getCheckCardView().getCheckin_btn().performClick();
            waitFor(() -> server().store().findAll("checks", "staffid", "s2").size() == before + 1);
            // his check-ins of today, as his card counts them
            long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            String checkIns = server().store().findAll("checks", "staffid", "s2").stream()
                    .filter(c -> c.optInt("checktype") == 0 && c.optLong("checktime") >= midnight).count() + "次";
            CheckCardView card = home.getCheckCardView();
            waitFor(() -> card.getCheckedInCount().getText().toString().equals(checkIns));

            // the manager's 当日打卡 opens on the map, its list a tap away
            CheckMapActivity map = openTile(switchUser(main, MANAGER, PASSWORD), "当日打卡");
            map.findViewById(R.id.map_right_block).performClick();
            CheckListActivity today = next(map);
            waitFor(() -> holdsText(today.getWindow().getDecorView(), "李明"));
            View row = textView(today, "李明");
            while (row.findViewById(R.id.tv_subordinate_gather_checkin) == null) {
                row = (View) row.getParent();
            }
            TextView in = row.findViewById(R.id.tv_subordinate_gather_checkin);
            waitFor(() -> in.getText().toString().startsWith("签到"));
            assertEquals("签到" + checkIns, in.getText().toString());
        } finally {
            System.clearProperty("cam.location");
        }
    }

    @Test
    public void managersListPulledDownEndsItsRefresh() {
        CheckMapActivity map = openTile(signIn(MANAGER, PASSWORD), "当日打卡");
        map.findViewById(R.id.map_right_block).performClick();
        CheckListActivity today = next(map);
        waitFor(() -> holdsText(today.getWindow().getDecorView(), "李明"));
        Subordinate list = views(today.getWindow().getDecorView(), Subordinate.class).get(0);

        // pulled down, it rereads the staff and its header stops 正在加载...
        dragAt(today, list, 0, 400);
        waitFor(() -> !holdsText(list, "正在加载"));
        waitFor(() -> holdsText(list, "李明"));
    }
}
