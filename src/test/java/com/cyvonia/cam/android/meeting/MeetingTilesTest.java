package com.cyvonia.cam.android.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.meeting.activity.AuditMeetingListActivity;
import com.cyvonia.cam.android.meeting.activity.MyMeetingListActivity;
import com.cyvonia.cam.android.meetingroom.activity.GetMRBridgeActivity;
import com.cyvonia.cam.android.meetingroom.activity.MRBookByTimeActivity;
import com.cyvonia.cam.android.meetingroom.activity.MRManageActivity;
import com.cyvonia.cam.android.meetingsummary.activity.MSListActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.OfficeActivity;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.util.FunctionUtil;
import com.cyvonia.cam.android.videomeeting.activity.VideoMeetingListActivity;

import org.junit.Test;

/** Each workbench tile of the meetings part (OfficeActivity.gotoActivity) opens its screen. */
public class MeetingTilesTest extends AppTestBase {

    @Test
    public void meetingTilesOpenTheirScreens() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        main.switchTabs(1);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof OfficeActivity);
        OfficeActivity office = (OfficeActivity) main.getLocalActivityManager().getCurrentActivity();
        Object[][] tiles = {
                {FunctionUtil.MEETING, MyMeetingListActivity.class},
                {FunctionUtil.MR_MANAGE, MRManageActivity.class},
                {FunctionUtil.MR_BOOK, GetMRBridgeActivity.class},
                {FunctionUtil.MR_AUDIT, AuditMeetingListActivity.class},
                {FunctionUtil.VIDEOMEETING, VideoMeetingListActivity.class},
                {FunctionUtil.MEETINGSUMMARY, MSListActivity.class},
        };
        for (Object[] t : tiles) {
            FunctionBean tile = new FunctionBean();
            tile.setType((Integer) t[0]);
            office.gotoActivity(tile);
            Activity screen = next(office);
            assertEquals(t[1], screen.getClass());
            if (screen instanceof GetMRBridgeActivity) {
                // the bridge hands on to the booking panel of the stand-in's rooms
                screen = next(screen);
                assertEquals(MRBookByTimeActivity.class, screen.getClass());
            }
            waitFor(() -> true);
            assertFalse(t[1] + " closed at start", screen.isFinishing());
        }
    }
}
