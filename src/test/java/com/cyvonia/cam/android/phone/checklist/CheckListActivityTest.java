package com.cyvonia.cam.android.phone.checklist;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import java.time.Duration;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Today's punch list (workbench "今日打卡"): the day's checks the backend holds go to the record
 * view (map, and its list), with their place.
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
}
