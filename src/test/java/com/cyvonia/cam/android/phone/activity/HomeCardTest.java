package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.bean.FunctionCardBean;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.phone.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The home screen: its "自定义" card opens the card editor, where a card taken off is saved on the
 * server; its title's add icon opens the quick-create dialog, whose tiles open their forms.
 */
public class HomeCardTest extends AppTestBase {

    @Test
    public void quickCreateTileOpensItsForm() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> home.findViewById(R.id.title_add_img).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.title_add_img).performClick();
        HomeDialogActivity dialog = next(home);

        GridView grid = dialog.findViewById(R.id.home_dialog_gridview);
        ListAdapter adapter = grid.getAdapter();
        View task = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, grid);
            if ("任务".equals(((TextView) item.findViewById(R.id.dialog_gridview_item_tv)).getText().toString())) {
                task = item;
            }
        }
        task.findViewById(R.id.dialog_grid_item_lay).performClick();
        assertEquals(NewMissionActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }

    /** On a phone's screen the quick-create grid's last tile, tapped where drawn above the close bar, opens its form. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void quickCreatesLastTileOpensItsFormOnPhoneScreen() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> home.findViewById(R.id.title_add_img).getVisibility() == View.VISIBLE);
        tapAt(home, home.findViewById(R.id.title_add_img));
        HomeDialogActivity dialog = next(home);
        GridView grid = dialog.findViewById(R.id.home_dialog_gridview);
        grid.smoothScrollToPosition(grid.getAdapter().getCount() - 1);
        waitFor(() -> grid.getLastVisiblePosition() == grid.getAdapter().getCount() - 1
                && grid.getChildAt(grid.getChildCount() - 1).getBottom() <= grid.getHeight());
        View last = grid.getChildAt(grid.getChildCount() - 1);
        tapAt(dialog, last.findViewById(R.id.dialog_grid_item_lay));
        assertTrue(shadowOf(dialog).getNextStartedActivity() != null);
    }

    @Test
    public void cardTakenOffIsSavedOnTheServer() {
        HomeDIYActivity diy = customize(STAFF);

        ListView cards = diy.findViewById(R.id.homediy_cardlist);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 3);
        View notice = card(cards, "公告");
        notice.findViewById(R.id.click_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(diy, R.id.homediy_back_lay);

        String staffId = server().store().find("staffs", "cellphone", STAFF).optString("id");
        waitFor(() -> server().store().find("homecards", "staffid", staffId) != null);
        JSONArray list = server().store().find("homecards", "staffid", staffId).optJSONArray("functionlist");
        boolean off = false;
        boolean on = false;
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.optJSONObject(i);
            off |= !c.optBoolean("isusing");
            on |= c.optBoolean("isusing");
        }
        assertTrue(off);
        assertTrue(on);
        assertTrue(diy.isFinishing());
    }

    /** The row of the card with this name, bound as the list binds it. */
    private static View card(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = row.findViewById(R.id.functioncard_cardname);
            if (text != null && name.equals(text.getText().toString())) {
                return row;
            }
        }
        assertFalse("no card " + name, true);
        return null;
    }

    /**
     * On a phone's screen 王经理's 首页 → 自定义 lays out every card; the last card's handle dragged onto
     * the first movable card's row and 返回 save it in that place.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeCardsAreAllListedAndOneIsMoved() {
        HomeDIYActivity diy = customize(MANAGER);
        ListView cards = diy.findViewById(R.id.homediy_cardlist);
        assertEquals(cards.getAdapter().getCount(), cards.getChildCount());
        int last = cards.getChildCount() - 1, first = 0;
        while (!cards.getChildAt(first).findViewById(R.id.drag_handle).isShown()) {
            first++;
        }
        String moved = ((FunctionCardBean) cards.getAdapter().getItem(last)).getCardName();
        int[] from = new int[2], to = new int[2];
        cards.getChildAt(last).findViewById(R.id.drag_handle).getLocationInWindow(from);
        cards.getChildAt(first).getLocationInWindow(to);
        View decor = diy.getWindow().getDecorView();
        long down = android.os.SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, from[0] + 10, from[1] + 10, 0));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 300, android.view.MotionEvent.ACTION_UP, to[0] + 100, to[1] + 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(moved, ((FunctionCardBean) cards.getAdapter().getItem(first)).getCardName());
        tapAt(diy, diy.findViewById(R.id.homediy_back_lay));
        int serial = ((FunctionCardBean) cards.getAdapter().getItem(first)).getFunctionNumber();
        waitFor(() -> server().store().find("homecards", "staffid", "s1") != null);
        assertEquals(serial, server().store().find("homecards", "staffid", "s1").optJSONArray("functionlist")
                .optJSONObject(first).optInt("serial"));
    }

    /** The home's 定制 opened once the home's answer has brought the card list that it edits. */
    private HomeDIYActivity customize(String phone) {
        Activity home = signIn(phone, PASSWORD).getLocalActivityManager().getCurrentActivity();
        waitFor(() -> home.findViewById(R.id.diycard_main_lay) != null);
        letRequestsEnd();
        home.findViewById(R.id.diycard_main_lay).performClick();
        return next(home);
    }
}
