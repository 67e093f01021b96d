package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;

import org.junit.After;
import org.junit.Test;

/** Clock in from the workbench: the staff taps the 签到 tile and the check reaches the backend. */
public class WorkbenchCheckTest extends AppTestBase {

    @After
    public void clearLocation() {
        System.clearProperty("cam.location");
    }

    @Test
    public void checkInTileSendsTheCheck() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("cam.location", "31.2304,121.4737,上海市黄浦区人民大道");
        CAMActivity main = signIn(STAFF, PASSWORD);
        int before = server().store().findAll("checks", "staffid", "s2").size();
        main.getShowBadgeView(1).performClick();
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof OfficeActivity);
        OfficeActivity office = (OfficeActivity) main.getLocalActivityManager().getCurrentActivity();

        GridView grid = office.findViewById(R.id.attmanageGrid);
        ListAdapter adapter = grid.getAdapter();
        View tile = null;
        for (int i = 0; i < adapter.getCount() && tile == null; i++) {
            View cell = adapter.getView(i, null, grid);
            if ("签到".equals(((TextView) cell.findViewById(R.id.group_staff_name)).getText().toString())) {
                tile = cell.findViewById(R.id.grid_item);
            }
        }
        tile.performClick();

        waitFor(() -> server().store().findAll("checks", "staffid", "s2").size() == before + 1);
        assertEquals(0, server().store().findAll("checks", "staffid", "s2").get(before).optInt("checktype"));
    }
}
