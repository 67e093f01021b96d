package com.cyvonia.cam.android.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.meeting.activity.AuditMeetingListActivity;
import com.cyvonia.cam.android.meeting.activity.MyMeetingListActivity;
import com.cyvonia.cam.android.meetingroom.activity.GetMRBridgeActivity;
import com.cyvonia.cam.android.meetingroom.activity.LaunchMeetActivity;
import com.cyvonia.cam.android.meetingroom.activity.MRBookByTimeActivity;
import com.cyvonia.cam.android.meetingroom.activity.MRChooseGroupActivity;
import com.cyvonia.cam.android.meetingroom.activity.MRManageActivity;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingsummary.activity.MSListActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.OfficeActivity;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.util.FunctionUtil;
import com.cyvonia.cam.android.videomeeting.activity.VideoMeetingListActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Each workbench tile of the meetings part opens its screen: the manager's meeting tiles in the
 * workbench grid, and the audio/video meeting type through OfficeActivity.gotoActivity (its tile
 * is not shown: FunctionConfigUtil2 keeps the video meeting switch off).
 */
public class MeetingTilesTest extends AppTestBase {

    public static View tile(GridView grid, String name) {
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, grid);
            if (name.equals(((TextView) cell.findViewById(R.id.group_staff_name)).getText().toString())) {
                return cell.findViewById(R.id.grid_item);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    private static void opens(OfficeActivity office, Class<?> screenClass) {
        Activity screen = next(office);
        assertEquals(screenClass, screen.getClass());
        if (screen instanceof GetMRBridgeActivity) {
            // the bridge hands on to the booking panel of the stand-in's rooms
            screen = next(screen);
            assertEquals(MRBookByTimeActivity.class, screen.getClass());
        }
        waitFor(() -> true);
        assertFalse(screenClass + " closed at start", screen.isFinishing());
    }

    @Test
    public void meetingTilesOpenTheirScreens() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        main.switchTabs(1);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof OfficeActivity);
        OfficeActivity office = (OfficeActivity) main.getLocalActivityManager().getCurrentActivity();
        GridView grid = office.findViewById(R.id.meetingmanageGrid);
        Object[][] tiles = {
                {"我的会议", MyMeetingListActivity.class},
                {"会议室维护", MRManageActivity.class},
                {"发起会议", GetMRBridgeActivity.class},
                {"会议审批", AuditMeetingListActivity.class},
                {"会议纪要", MSListActivity.class},
        };
        for (Object[] t : tiles) {
            tile(grid, (String) t[0]).performClick();
            opens(office, (Class<?>) t[1]);
        }
        FunctionBean video = new FunctionBean();
        video.setType(FunctionUtil.VIDEOMEETING);
        office.gotoActivity(video);
        opens(office, VideoMeetingListActivity.class);
    }

    /**
     * 发起会议 on a phone's screen: the room panel shows the rooms, not its no-data page; a free slot
     * of tomorrow tapped in 二号会议室's column, then 新建预订, hand that room to the booking form.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void panelSlotTappedHandsItsRoomToNewBooking() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        main.switchTabs(1);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof OfficeActivity);
        OfficeActivity office = (OfficeActivity) main.getLocalActivityManager().getCurrentActivity();
        tile(office.findViewById(R.id.meetingmanageGrid), "发起会议").performClick();
        MRBookByTimeActivity panel = next(next(office));
        waitFor(() -> textView(panel, "二号会议室") != null);
        assertFalse(panel.findViewById(R.id.nodataLayout).isShown());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tapAt(panel, textView(panel, String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH))));
        // tomorrow's bookings drawn (the wait layer gone): today's grid, still shown, is not the one to tap
        waitFor(() -> !panel.findViewById(R.id.baffleLayout).isShown());

        tapAt(panel, slot(panel, textView(panel, "二号会议室")));
        tapAt(panel, panel.findViewById(R.id.addLayout));

        Intent booking = shadowOf(panel).getNextStartedActivityForResult().intent;
        assertEquals(LaunchMeetActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("二号会议室", ((MRBookBean) booking.getSerializableExtra("extra_mr")).getRoomName());
    }

    /** 发起会议's 筛选: 分组 lists the rooms' group 总部; that group and an area from 30 leave 一号会议室 alone. */
    @Test
    public void roomFilterByGroupAndArea() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        main.switchTabs(1);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof OfficeActivity);
        OfficeActivity office = (OfficeActivity) main.getLocalActivityManager().getCurrentActivity();
        tile(office.findViewById(R.id.meetingmanageGrid), "发起会议").performClick();
        MRBookByTimeActivity panel = next(next(office));
        waitFor(() -> textView(panel, "二号会议室") != null);

        click(panel, R.id.filterLayout);
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        View filter = shadowOf(app).getLatestPopupWindow().getContentView();
        filter.findViewById(R.id.groupRightLayout).performClick();
        Intent toGroups = shadowOf(panel).peekNextStartedActivityForResult().intent;
        MRChooseGroupActivity groups = next(panel);
        waitFor(() -> textView(groups, "总部") != null);
        ((ListView) groups.findViewById(R.id.listview)).performItemClick(textView(groups, "总部"), 1, 1);
        shadowOf(panel).receiveResult(toGroups, Activity.RESULT_OK, shadowOf(groups).getResultIntent());
        assertEquals("总部", ((TextView) filter.findViewById(R.id.edt_group)).getText().toString());
        ((TextView) filter.findViewById(R.id.edt_area_from)).setText("30");
        filter.findViewById(R.id.btn_submit).performClick();

        waitFor(() -> textView(panel, "二号会议室") == null);
        assertNotNull(textView(panel, "一号会议室"));
    }

    /** 发起会议's 筛选 with the facility 投影仪 ticked leaves 一号会议室, the room that has one. */
    @Test
    public void roomFilterByFacility() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        main.switchTabs(1);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof OfficeActivity);
        OfficeActivity office = (OfficeActivity) main.getLocalActivityManager().getCurrentActivity();
        tile(office.findViewById(R.id.meetingmanageGrid), "发起会议").performClick();
        MRBookByTimeActivity panel = next(next(office));
        waitFor(() -> textView(panel, "二号会议室") != null);

        click(panel, R.id.filterLayout);
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        View filter = shadowOf(app).getLatestPopupWindow().getContentView();
        waitFor(() -> filter.findViewById(R.id.tagLayout).isShown());
        View tag = null;
        for (TextView t : views(filter.findViewById(R.id.tagLayout), TextView.class)) {
            if ("投影仪".equals(t.getText().toString())) {
                tag = t;
            }
        }
        while (!tag.hasOnClickListeners()) {
            tag = (View) tag.getParent();
        }
        tag.performClick();
        filter.findViewById(R.id.btn_submit).performClick();

        waitFor(() -> textView(panel, "二号会议室") == null);
        assertNotNull(textView(panel, "一号会议室"));
    }

    /** The first slot drawn in the room's column, inside the panel's part of the laid-out screen. */
    private static View slot(Activity activity, View roomHeader) {
        View decor = activity.getWindow().getDecorView();
        android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        int[] head = new int[2];
        roomHeader.getLocationInWindow(head);
        for (TextView slot : views(activity.findViewById(R.id.mr_book_scrollable_panel), TextView.class)) {
            int[] at = new int[2];
            slot.getLocationInWindow(at);
            if (slot.getId() == R.id.panel_item_top1 && at[0] >= head[0] && at[0] < head[0] + roomHeader.getWidth()
                    && at[1] > head[1] + roomHeader.getHeight() && at[1] + slot.getHeight() < dm.heightPixels) {
                return slot;
            }
        }
        throw new AssertionError("no slot drawn under " + ((TextView) roomHeader).getText());
    }
}
