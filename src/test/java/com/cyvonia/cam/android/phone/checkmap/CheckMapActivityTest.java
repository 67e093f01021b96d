package com.cyvonia.cam.android.phone.checkmap;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.checkmap.activity.CheckMapActivity;
import com.cyvonia.cam.android.phone.checkmap.activity.NoCheckAndNoLocationListActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Today's checks on the map (workbench "今日打卡" for a manager), and from it the list of the team
 * members who have not checked in.
 */
public class CheckMapActivityTest extends AppTestBase {

    @Test
    public void membersWithoutACheckAreListedFromTheMap() throws JSONException {
        server().store().insert("checks", new JSONObject().put("staffid", "s2").put("checktype", 0)
                .put("checktime", System.currentTimeMillis()).put("lat", 31.2304).put("lng", 121.4737)
                .put("location", "公司").put("memo", "").put("result", "正常"));
        CAMActivity main = signIn(MANAGER, PASSWORD);

        Intent intent = new Intent(main, CheckMapActivity.class);
        intent.putExtra("back", "工作");
        CheckMapActivity map = Robolectric.buildActivity(CheckMapActivity.class, intent).setup().get();
        map.findViewById(R.id.map_nocheckstaff_layout).performClick();

        NoCheckAndNoLocationListActivity missing = next(map);
        waitFor(() -> holdsText(missing.getWindow().getDecorView(), "未打卡"));
        waitFor(() -> holdsText(missing.getWindow().getDecorView(), "张华"));
    }
}
