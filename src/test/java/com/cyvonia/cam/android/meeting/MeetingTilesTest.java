package com.cyvonia.cam.android.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.meeting.activity.AuditMeetingListActivity;
import com.cyvonia.cam.android.meeting.activity.MyMeetingListActivity;
import com.cyvonia.cam.android.meetingroom.activity.GetMRBridgeActivity;
import com.cyvonia.cam.android.meetingroom.activity.MRBookByTimeActivity;
import com.cyvonia.cam.android.meetingroom.activity.MRManageActivity;
import com.cyvonia.cam.android.meetingsummary.activity.MSListActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.OfficeActivity;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.util.FunctionUtil;
import com.cyvonia.cam.android.videomeeting.activity.VideoMeetingListActivity;

import org.junit.Test;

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
}
