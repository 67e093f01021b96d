package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FunctionBean;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The workbench: a tile opens its screen; in edit mode a tile is picked into the common functions. */
public class WorkbenchTest extends AppTestBase {

    /** The cell of the tile with this name, bound as the grid binds it. */
    private static View tile(GridView grid, String name) {
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, grid);
            if (name.equals(((TextView) cell.findViewById(R.id.group_staff_name)).getText().toString())) {
                return cell.findViewById(R.id.grid_item);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void tileOpensItsScreen() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        main.switchTabs(1);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof OfficeActivity);
        OfficeActivity office = (OfficeActivity) main.getLocalActivityManager().getCurrentActivity();

        tile((GridView) office.findViewById(R.id.attmanageGrid), "我的考勤").performClick();
        Intent started = shadowOf(office).getNextStartedActivity();
        assertEquals(MyAttendActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("myAttend", false));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pickedTileIsReturnedAsANewCommonFunction() {
        signIn(STAFF, PASSWORD);
        // the home screen's "add" tile opens the workbench in edit mode
        Intent intent = new Intent(app, OfficeActivity.class);
        intent.putExtra(OfficeActivity.FROM, OfficeActivity.FROM_CHECK);
        OfficeActivity edit = Robolectric.buildActivity(OfficeActivity.class, intent).setup().get();

        tile((GridView) edit.findViewById(R.id.attmanageGrid), "签到").performClick();
        click(edit, R.id.office_svae_btn);

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        ArrayList<FunctionBean> added = (ArrayList<FunctionBean>) shadowOf(edit).getResultIntent()
                .getSerializableExtra(OfficeActivity.FUNCTIONS);
        assertEquals(1, added.size());
        assertEquals("签到", added.get(0).getName());
        assertTrue(edit.isFinishing());
    }

    /** A common function picked from the home's 添加 shows as picked when 添加 opens the workbench again. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void commonCloudDiskIsMarkedWhenEditedAgain() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        press(home, "添加");
        OfficeActivity edit = next(home);
        tile((GridView) edit.findViewById(R.id.oaGrid), "云盘").performClick();
        click(edit, R.id.office_svae_btn);
        returnResult(home, edit);

        press(home, "添加");
        OfficeActivity again = next(home);
        View cloud = tile((GridView) again.findViewById(R.id.oaGrid), "云盘");
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.select_icon).getVisibility());
    }
}
