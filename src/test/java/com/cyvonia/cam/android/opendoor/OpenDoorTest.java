package com.cyvonia.cam.android.opendoor;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.opendoor.activity.DoorOfRecordActivity;
import com.cyvonia.cam.android.opendoor.activity.OpenTheDoorActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Open the door (workbench tile 28): the doors the staff may open (not the ones kept for others),
 * a door opened through its operation menu (the power check, then the door controller with its
 * token), and the opening in the door records.
 */
public class OpenDoorTest extends AppTestBase {

    /**
     * On a phone's screen: the door's button, then 开门 on the menu it pops up, each tapped where
     * drawn; the opening is listed in 开门记录 (tapped where drawn) right under its title band.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void doorOpenedAndRecorded() throws Exception {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        OpenTheDoorActivity door = openTile(main, "开门");

        GridView grid = (GridView) door.findViewById(R.id.opendoor_pulltorefreshview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(1, grid.getAdapter().getCount());
        waitFor(() -> grid.getChildCount() > 0);
        assertTrue(holdsText(grid.getChildAt(0), "公司大门"));

        tapAt(door, grid.getChildAt(0).findViewById(R.id.opendoor_gridview_button));
        View menu = shadowOf(door.getApplication()).getLatestPopupWindow().getContentView();
        View open = menu.findViewById(R.id.toolbar_opendoor_layout);
        waitFor(() -> open.isShown() && open.getWidth() > 0);
        assertTrue(holdsText(open, "开门"));
        tapIn(menu.getRootView(), open);

        waitFor(() -> server().store().find("dooropenings", "doorid", "dr1") != null);
        JSONObject opening = server().store().find("dooropenings", "doorid", "dr1");
        assertEquals("s2", opening.optString("staffid"));
        assertEquals("开门", opening.optString("operation"));
        waitFor(() -> "开门成功".equals(ShadowToast.getTextOfLatestToast()));

        tapAt(door, door.findViewById(R.id.title_doorrecord_text));
        DoorOfRecordActivity records = next(door);
        waitFor(() -> textView(records, "公司大门") != null && textView(records, "公司大门").getHeight() > 0);
        int[] at = new int[2];
        textView(records, "公司大门").getLocationInWindow(at);
        View title = records.findViewById(R.id.doorrecord_title);
        assertTrue(holdsText(title, "开门记录"));
        assertTrue("record at y=" + at[1], at[1] < title.getBottom() + title.getHeight() * 2);
    }
}
