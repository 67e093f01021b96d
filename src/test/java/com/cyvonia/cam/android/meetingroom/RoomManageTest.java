package com.cyvonia.cam.android.meetingroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.dialogTitled;
import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.swipelay.SwipeLayout;
import com.cyvonia.cam.android.meeting.MeetingDetailTest;
import com.cyvonia.cam.android.meetingroom.activity.MREditDetailActivity;
import com.cyvonia.cam.android.meetingroom.activity.MRManageActivity;
import com.cyvonia.cam.android.meetingroom.bean.MRBean;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Maintaining meeting rooms (workbench "会议室管理"): a new room is saved to the stand-in, its
 * name is required, a room opened read-only shows what the stand-in holds, and the room list's
 * filter offers the company's facilities.
 */
public class RoomManageTest extends AppTestBase {

    private static MREditDetailActivity newRoom(CAMActivity main) {
        Intent intent = new Intent(main, MREditDetailActivity.class);
        intent.putExtra("extra_title", "新建会议室");
        return Robolectric.buildActivity(MREditDetailActivity.class, intent).setup().get();
    }

    @Test
    public void newRoomSaved() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        MREditDetailActivity edit = newRoom(main);

        type(edit, R.id.edt_name, "培训室");
        type(edit, R.id.edt_loc, "总部五楼");
        type(edit, R.id.edt_container, "30");
        click(edit, R.id.submitTv);

        waitFor(() -> server().store().find("meetingrooms", "name", "培训室") != null);
        JSONObject room = server().store().find("meetingrooms", "name", "培训室");
        assertEquals("总部五楼", room.optString("location"));
        assertEquals(30, room.optInt("container"));
    }

    @Test
    public void nameRequired() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        MREditDetailActivity edit = newRoom(main);

        type(edit, R.id.edt_loc, "总部六楼");
        click(edit, R.id.submitTv);

        waitFor(() -> "请输入会议室名称".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server().store().find("meetingrooms", "location", "总部六楼"));
    }

    @Test
    public void readonlyRoomShown() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        MRBean bean = new MRBean();
        bean.setId("mr2");
        Intent intent = new Intent(main, MREditDetailActivity.class);
        intent.putExtra("data", bean);
        intent.putExtra("is_mr_readonly", true);
        MREditDetailActivity detail = Robolectric.buildActivity(MREditDetailActivity.class, intent).setup().get();

        EditText name = detail.findViewById(R.id.edt_name);
        waitFor(() -> "二号会议室".equals(name.getText().toString()));
        assertFalse(name.isEnabled());
    }

    @Test
    public void filterOffersFacilities() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        MRManageActivity manage = Robolectric.buildActivity(MRManageActivity.class,
                new Intent(main, MRManageActivity.class)).setup().get();
        waitFor(() -> MRManageActivity.facilityList.size() == 2);

        click(manage, R.id.filterLayout4mr);

        waitFor(() -> shadowOf(manage.getApplication()).getLatestPopupWindow() != null);
        PopupWindow filter = shadowOf(manage.getApplication()).getLatestPopupWindow();
        waitFor(() -> holdsText(filter.getContentView(), "投影仪") && holdsText(filter.getContentView(), "白板"));
    }

    /** A facility tapped in the filter and the filter closed unsent: sent again untouched, it lists every room. */
    @Test
    public void closedFilterKeepsNoFacility() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        MRManageActivity manage = openTile(main, "会议室维护");
        waitFor(() -> textView(manage, "二号会议室") != null && MRManageActivity.facilityList.size() == 2);

        click(manage, R.id.filterLayout4mr);
        waitFor(() -> shadowOf(manage.getApplication()).getLatestPopupWindow() != null);
        PopupWindow filter = shadowOf(manage.getApplication()).getLatestPopupWindow();
        waitFor(() -> holdsText(filter.getContentView(), "投影仪"));
        View tag = MeetingDetailTest.find(filter.getContentView(), "投影仪");
        while (!tag.hasOnClickListeners()) {
            tag = (View) tag.getParent();
        }
        tag.performClick();
        click(manage, R.id.filterLayout4mr);
        assertFalse(filter.isShowing());

        click(manage, R.id.filterLayout4mr);
        filter.getContentView().findViewById(R.id.btn_submit).performClick();
        waitFor(() -> !filter.isShowing() && manage.findViewById(R.id.baffleLayout).getVisibility() != View.VISIBLE);
        assertTrue(textView(layOut(manage), "二号会议室") != null);
    }

    /**
     * 会议室维护's 一号会议室, opened by a tap at its (swipe) row on a phone's screen and saved with a
     * new place, keeps its group and facilities.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedRoomKeepsGroupAndFacilities() {
        grantStorage();
        CAMActivity main = signIn(MANAGER, PASSWORD);
        MRManageActivity manage = openTile(main, "会议室维护");
        waitFor(() -> textView(manage, "一号会议室") != null);
        tapAt(manage, textView(manage, "一号会议室"));
        MREditDetailActivity edit = next(manage);
        waitFor(() -> "一号会议室".equals(((EditText) edit.findViewById(R.id.edt_name)).getText().toString()));

        type(edit, R.id.edt_loc, "总部三楼东侧");
        click(edit, R.id.submitTv);

        JSONObject room = server().store().get("meetingrooms", "mr1");
        waitFor(() -> "总部三楼东侧".equals(room.optString("location")));
        assertEquals("总部", room.optString("group"));
        JSONArray facilities = room.optJSONArray("facilityids");
        assertEquals("[\"mf1\",\"mf2\"]", facilities.toString());
    }

    /**
     * On a phone's screen, a room saved from the form is deleted from 会议室维护 by its row's 删除
     * (the row swiped open by a finger drawn left across it) and 是, tapped where drawn: it leaves
     * the list and the stand-in.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roomDeletedByItsRowsDelete() {
        grantStorage();
        CAMActivity main = signIn(MANAGER, PASSWORD);
        MREditDetailActivity edit = newRoom(main);
        type(edit, R.id.edt_name, "临时洽谈室");
        click(edit, R.id.submitTv);
        waitFor(() -> server().store().find("meetingrooms", "name", "临时洽谈室") != null);

        MRManageActivity manage = openTile(main, "会议室维护");
        waitFor(() -> textView(manage, "临时洽谈室") != null);
        View row = textView(manage, "临时洽谈室");
        while (!(row instanceof SwipeLayout)) {
            row = (View) row.getParent();
        }
        dragAt(manage, row, -200 * manage.getResources().getDisplayMetrics().density);
        assertTrue(((SwipeLayout) row).isOpened());
        tapAt(manage, row.findViewById(R.id.recent_del_btn));
        waitFor(() -> dialogTitled("是否要删除该会议室？") != null);
        Dialog ask = dialogTitled("是否要删除该会议室？");
        tapIn(ask.getWindow().getDecorView(), ask.findViewById(R.id.dialog_template_button_positive));

        waitFor(() -> server().store().find("meetingrooms", "name", "临时洽谈室") == null);
        waitFor(() -> textView(manage, "临时洽谈室") == null);
        assertFalse(holdsText(manage.getWindow().getDecorView(), "临时洽谈室"));
    }
}
