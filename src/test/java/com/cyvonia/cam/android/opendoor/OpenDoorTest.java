package com.cyvonia.cam.android.opendoor;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.opendoor.activity.DoorOfRecordActivity;
import com.cyvonia.cam.android.opendoor.activity.OpenTheDoorActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Open the door (workbench tile 28): the doors the staff may open (not the ones kept for others),
 * a door opened through its operation menu (the power check, then the door controller with its
 * token), and the opening in the door records.
 */
public class OpenDoorTest extends AppTestBase {

    @Test
    public void doorOpenedAndRecorded() throws Exception {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, OpenTheDoorActivity.class);
        intent.putExtra("back", "工作");
        OpenTheDoorActivity door = Robolectric.buildActivity(OpenTheDoorActivity.class, intent).setup().get();

        GridView grid = (GridView) door.findViewById(R.id.opendoor_pulltorefreshview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertTrue(holdsText(cell, "公司大门"));

        cell.findViewById(R.id.opendoor_gridview_button).performClick();
        waitFor(() -> true);
        Field menu = OpenTheDoorActivity.class.getDeclaredField("popupWindow");
        menu.setAccessible(true);
        ((View) menu.get(door)).findViewById(R.id.toolbar_opendoor_layout).performClick();

        waitFor(() -> server().store().find("dooropenings", "doorid", "dr1") != null);
        JSONObject opening = server().store().find("dooropenings", "doorid", "dr1");
        assertEquals("s2", opening.optString("staffid"));
        assertEquals("开门", opening.optString("operation"));
        waitFor(() -> "开门成功".equals(ShadowToast.getTextOfLatestToast()));

        click(door, R.id.title_doorrecord_text);
        DoorOfRecordActivity records = next(door);
        waitFor(() -> holdsText(records.getWindow().getDecorView(), "公司大门"));
    }
}
