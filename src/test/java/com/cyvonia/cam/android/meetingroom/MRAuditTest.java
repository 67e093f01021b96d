package com.cyvonia.cam.android.meetingroom;

import static com.cyvonia.cam.android.needdealt.NeedDealtTest.find;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.rowOf;
import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.flowcenter.FlowCenterTest;
import com.cyvonia.cam.android.flowcenter.activity.FlowCenterListActivity;
import com.cyvonia.cam.android.meeting.MyMeetingListTest;
import com.cyvonia.cam.android.meeting.activity.AuditMeetingDetailActivity;
import com.cyvonia.cam.android.meeting.activity.AuditMeetingListActivity;
import com.cyvonia.cam.android.meeting.activity.MyMeetingListActivity;
import com.cyvonia.cam.android.meetingroom.activity.RejectMRActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.OfficeActivity;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.util.FunctionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Approving room bookings (workbench "会议室预约审批", OfficeActivity type 62): a waiting booking of
 * the stand-in is listed and agreed from its row or from its detail; a rejection needs a reason and
 * then reaches the stand-in with it. With approval on, a member's bookings from my meetings wait for it,
 * and once the manager has agreed one and rejected the other, the member's list shows each so.
 */
public class MRAuditTest extends AppTestBase {

    private static JSONObject waitingBooking(String topic) throws JSONException {
        long start = System.currentTimeMillis() + 24 * 3600 * 1000L;
        return server().store().insert("meetings", new JSONObject().put("topic", topic).put("roomid", "mr1")
                .put("roomname", "一号会议室").put("convener", "s2").put("convenername", "李明")
                .put("starttime", start).put("endtime", start + 3600 * 1000L).put("auditstate", 0)
                .put("createtime", System.currentTimeMillis()).put("members", new JSONArray()));
    }

    /** The workbench tile, as OfficeActivity starts it. */
    private static AuditMeetingListActivity openAuditList(CAMActivity main, String topic) {
        main.switchTabs(1);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof OfficeActivity);
        OfficeActivity office = (OfficeActivity) main.getLocalActivityManager().getCurrentActivity();
        FunctionBean tile = new FunctionBean();
        tile.setType(FunctionUtil.MR_AUDIT);
        office.gotoActivity(tile);
        AuditMeetingListActivity list = next(office);
        waitFor(() -> holdsText(list.getWindow().getDecorView(), topic));
        return list;
    }

    private static Button button(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString()) && v.isShown()) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void bookingAgreedFromList() throws Exception {
        JSONObject booking = waitingBooking("客户来访接待");
        AuditMeetingListActivity list = openAuditList(signIn(MANAGER, PASSWORD), "客户来访接待");

        button(list.getWindow().getDecorView(), "同意").performClick();

        waitFor(() -> booking.optInt("auditstate") == 1);
        assertEquals("s1", booking.optString("auditor"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bookingAgreedFromDetail() throws Exception {
        JSONObject booking = waitingBooking("年度预算评审");
        AuditMeetingListActivity list = openAuditList(signIn(MANAGER, PASSWORD), "年度预算评审");
        View row = text(list.getWindow().getDecorView(), "年度预算评审");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        tapAt(list, row);
        AuditMeetingDetailActivity detail = next(list);
        waitFor(() -> holdsText(detail.getWindow().getDecorView(), "年度预算评审")
                && button(detail.getWindow().getDecorView(), "同意") != null);
        // each value beside its word
        assertTrue(holdsText((View) detail.findViewById(R.id.tv_meetRoom).getParent(), "会议室"));

        tapAt(detail, button(detail.getWindow().getDecorView(), "同意"));

        waitFor(() -> booking.optInt("auditstate") == 1);
    }

    /** The button with this text in the row of this booking. */
    private static Button button(Activity list, String topic, String text) {
        View row = text(list.getWindow().getDecorView(), topic);
        while (button(row, text) == null) {
            row = (View) row.getParent();
        }
        return button(row, text);
    }

    @Test
    public void memberBookingWaitsForApproval() throws Exception {
        server().store().setting("mrconfig").put("approval", true);
        try {
            CAMActivity main = signIn(STAFF, PASSWORD);
            MyMeetingListActivity mine = MyMeetingListTest.open(main);
            LaunchMeetTest.launchFromList(mine, "供应商洽谈", 6, 10);
            LaunchMeetTest.launchFromList(mine, "设备采购评审", 7, 10);

            waitFor(() -> server().store().find("meetings", "topic", "设备采购评审") != null);
            assertEquals(0, server().store().find("meetings", "topic", "供应商洽谈").optInt("auditstate"));
            MyMeetingListTest.tab(mine, "待审批");
            waitFor(() -> holdsText(mine.getWindow().getDecorView(), "供应商洽谈")
                    && holdsText(mine.getWindow().getDecorView(), "设备采购评审"));

            // the manager, signed in on the phone, agrees one and rejects the other with a reason
            main = switchUser(main, MANAGER, PASSWORD);
            AuditMeetingListActivity audit = openAuditList(main, "供应商洽谈");
            waitFor(() -> holdsText(audit.getWindow().getDecorView(), "设备采购评审"));
            button(audit, "供应商洽谈", "同意").performClick();
            waitFor(() -> server().store().find("meetings", "topic", "供应商洽谈").optInt("auditstate") == 1);
            waitFor(() -> text(audit.getWindow().getDecorView(), "设备采购评审") != null);
            button(audit, "设备采购评审", "驳回").performClick();
            RejectMRActivity reject = next(audit);
            type(reject, R.id.reject_reason_edittext, "当天全员培训");
            click(reject, R.id.reject_reason_submit);
            waitFor(() -> server().store().find("meetings", "topic", "设备采购评审").optInt("auditstate") == 2);

            // back on the member's account: the agreed one not started, the other rejected
            MyMeetingListActivity again = MyMeetingListTest.open(switchUser(main, STAFF, PASSWORD));
            waitFor(() -> holdsText(again.getWindow().getDecorView(), "供应商洽谈"));
            MyMeetingListTest.tab(again, "已驳回");
            waitFor(() -> holdsText(again.getWindow().getDecorView(), "设备采购评审"));
        } finally {
            server().store().setting("mrconfig").remove("approval");
        }
    }

    /**
     * On a phone-sized screen, with approval on, 李明's booking from my meetings waits for 王经理 in
     * 流程中心 under 会议 (its filter): its row, tapped, opens the booking, and the row's 同意 passes it;
     * 李明's meetings then list it as not started.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bookingIsAgreedFromTheFlowCentre() throws Exception {
        server().store().setting("mrconfig").put("approval", true);
        try {
            grantStorage();
            CAMActivity main = signIn(STAFF, PASSWORD);
            LaunchMeetTest.launchFromList(MyMeetingListTest.open(main), "渠道商季度会", 8, 14);
            JSONObject booking = server().store().find("meetings", "topic", "渠道商季度会");

            main = switchUser(main, MANAGER, PASSWORD);
            FlowCenterListActivity flows = openTile(main, "流程中心");
            tapAt(flows, FlowCenterTest.filterTo(flows, "会议", "渠道商季度会"));
            AuditMeetingDetailActivity detail = next(flows);
            waitFor(() -> holdsText(detail.getWindow().getDecorView(), "渠道商季度会")
                    && button(detail.getWindow().getDecorView(), "同意") != null);
            tapAt(flows, find(rowOf(FlowCenterTest.scrollTo(flows, "渠道商季度会")), "同意"));
            waitFor(() -> booking.optInt("auditstate") == 1);
            waitFor(() -> FlowCenterTest.scrollTo(flows, "渠道商季度会") == null);

            MyMeetingListActivity mine = MyMeetingListTest.open(switchUser(main, STAFF, PASSWORD));
            waitFor(() -> holdsText(mine.getWindow().getDecorView(), "渠道商季度会"));
        } finally {
            server().store().setting("mrconfig").remove("approval");
        }
    }

    private static TextView text(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = text(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void rejectionNeedsReason() throws Exception {
        JSONObject booking = waitingBooking("部门团建筹备");
        AuditMeetingListActivity list = openAuditList(signIn(MANAGER, PASSWORD), "部门团建筹备");

        button(list.getWindow().getDecorView(), "驳回").performClick();
        RejectMRActivity reject = next(list);
        click(reject, R.id.reject_reason_submit);
        waitFor(() -> "请输入驳回原因".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, booking.optInt("auditstate"));

        type(reject, R.id.reject_reason_edittext, "会议室当天检修");
        click(reject, R.id.reject_reason_submit);

        waitFor(() -> booking.optInt("auditstate") == 2);
        assertEquals("会议室当天检修", booking.optString("reason"));
        waitFor(reject::isFinishing);
        assertTrue(reject.isFinishing());
    }
}
