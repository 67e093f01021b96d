package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The workbench after sign-in holds the tiles of the signed-in staff's function list. */
public class SignedInWorkbenchTest extends AppTestBase {

    @Test
    public void memberSeesTheAttendanceTilesOfHisFunctionListOnly() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        main.switchTabs(1);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof OfficeActivity);
        OfficeActivity office = (OfficeActivity) main.getLocalActivityManager().getCurrentActivity();

        List<String> tiles = tiles((GridView) office.findViewById(R.id.attmanageGrid));
        // the member's list (seed) holds my attendance and clock in/out, not attendance statistics
        assertTrue(tiles.contains("我的考勤"));
        assertTrue(tiles.contains("签到"));
        assertFalse(tiles.contains("考勤统计"));
    }

    private static List<String> tiles(GridView grid) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, grid);
            names.add(((TextView) cell.findViewById(R.id.group_staff_name)).getText().toString());
        }
        return names;
    }
}
