package com.cyvonia.cam.android.phone.leave;

import static com.cyvonia.cam.android.phone.leave.LeaveAuditTest.clickNear;
import static com.cyvonia.cam.android.phone.leave.LeaveAuditTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.flowcenter.FlowCenterTest;
import com.cyvonia.cam.android.phone.activity.AuditActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.OfficeActivity;
import com.cyvonia.cam.android.phone.activity.leave.LeaveActivity;
import com.cyvonia.cam.android.phone.activity.leave.LeaveFilterActivity;
import com.cyvonia.cam.android.phone.activity.leave.LeaveListActivity;
import com.cyvonia.cam.android.phone.activity.leave.ResumeWorkApplyActivity;
import com.cyvonia.cam.android.phone.subview.DateSelect;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Leave requests (workbench "请假", OfficeActivity type 7; new request from the home card):
 * a new request (type, dates, reason) reaches the server and is listed with its times, days and
 * state; a pending one is taken back; a request without a type is refused; a passed one is resumed (销假).
 */
public class LeaveRequestTest extends AppTestBase {

    /**
     * Signs in and runs the base-data download that the main screen starts (the host's part:
     * Robolectric records a started service without running it); the staff list it brings holds
     * the signed-in staff, whom the leave screen puts in as the applicant.
     */
    private CAMActivity signInWithBaseData() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        return main;
    }

    /** LeaveActivity as the home card's quick-add opens it. */
    private static LeaveActivity openLeave(CAMActivity main) {
        Intent intent = new Intent(main, LeaveActivity.class);
        intent.putExtra("back", "返回");
        return Robolectric.buildActivity(LeaveActivity.class, intent).setup().get();
    }

    /** The workbench's "请假" tile, as the user presses it: the leave list. */
    private static LeaveFilterActivity openLeaveTile(CAMActivity main) {
        main.getShowBadgeView(1).performClick();
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof OfficeActivity);
        OfficeActivity office = (OfficeActivity) main.getLocalActivityManager().getCurrentActivity();
        GridView grid = office.findViewById(R.id.attflowGrid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if ("请假".equals(((TextView) cell.findViewById(R.id.group_staff_name)).getText().toString())) {
                cell.findViewById(R.id.grid_item).performClick();
                return next(office);
            }
        }
        throw new AssertionError("no tile 请假");
    }

    @Test
    public void twoDayRequestReachesServerAndIsListedWithItsTimes() throws Exception {
        CAMActivity main = signInWithBaseData();
        LeaveFilterActivity list = openLeaveTile(main);
        assertEquals(View.VISIBLE, list.findViewById(R.id.leave_filter_add_meeting).getVisibility());
        click(list, R.id.leave_filter_add_meeting);
        LeaveActivity leave = next(list);
        assertEquals("李明", ((TextView) leave.findViewById(R.id.leave_staff_tv)).getText().toString());

        click(leave, R.id.bill_goleavetypelist);
        ListView types = (ListView) ((ViewGroup) leave.findViewById(R.id.leave_type_lay)).getChildAt(0);
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
        View row = types.getAdapter().getView(0, null, types);
        assertEquals("事假", ((TextView) row.findViewById(R.id.item_leave_type)).getText().toString());
        row.findViewById(R.id.item_leave_type_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Monday and Tuesday
        ((TextView) leave.findViewById(R.id.bill_date_start)).setText("2026-12-21");
        ((TextView) leave.findViewById(R.id.bill_date_end)).setText("2026-12-22");
        // the reason field clears its grey placeholder when first touched
        leave.findViewById(R.id.bill_leave_reason).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        type(leave, R.id.bill_leave_reason, "家中有事");
        click(leave, R.id.bill_leave_submit);

        // the period as the server counts it, to be confirmed
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();
        waitFor(() -> server().store().find("leaves", "reason", "家中有事") != null);
        JSONObject sent = server().store().find("leaves", "reason", "家中有事");
        assertEquals("s2", sent.optString("staffid"));
        assertEquals("事假", sent.optString("leavetype"));
        // the period as the form's date and time fields hold it (default times 09:00 and 18:00)
        assertEquals("2026-12-2109:00", DateFormatUtil.LEAVE_FULL_FORMATE.format(new Date(sent.optLong("starttime"))));
        assertEquals("2026-12-2218:00", DateFormatUtil.LEAVE_FULL_FORMATE.format(new Date(sent.optLong("finishtime"))));
        assertEquals(1, sent.optInt("state"));
        waitFor(leave::isFinishing);

        // back on the list, its pending tab lists it with the times typed and two days (the year
        // is left out within the current year)
        returnResult(list, leave);
        waitFor(() -> withText(list.getWindow().getDecorView(), "家中有事") != null);
        View reason = withText(list.getWindow().getDecorView(), "家中有事");
        while (reason.findViewById(R.id.leave_list_subleft) == null) {
            reason = (View) reason.getParent();
        }
        assertEquals("事假 2天", ((TextView) reason.findViewById(R.id.leave_list_title)).getText().toString());
        // open for its approver, not expired
        assertEquals("待审批", ((TextView) reason.findViewById(R.id.leave_list_state)).getText().toString());
        String period = ((TextView) reason.findViewById(R.id.leave_list_subleft)).getText().toString();
        assertTrue(period, period.matches("(2026-)?12-21 09:00~(2026-)?12-22 18:00"));
    }

    /**
     * On a phone-sized screen, taps where the new request draws its controls: 开始时间 opens the
     * date and time picker (the type list, shown only from 假别, no longer lies over the form), its
     * wheels in one row and 确定 setting the start, and 返回 closes the form.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startTimeAndBackAnswerTapsWhereTheyAreDrawn() {
        CAMActivity main = signInWithBaseData();
        LeaveFilterActivity list = openLeaveTile(main);
        click(list, R.id.leave_filter_add_meeting);
        LeaveActivity leave = next(list);

        tapAt(leave, textView(leave, "开始时间"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DateSelect && ShadowDialog.getLatestDialog().isShowing());
        View wheels = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // the date and the time wheels stand in one row, 确定 under them
        assertEquals(wheels.findViewById(R.id.leavebill_monthandday).getParent(), wheels.findViewById(R.id.leavebill_hour).getParent());
        assertTrue(wheels.findViewById(R.id.leavebill_monthandday).getWidth() > 0);
        tapIn(wheels, wheels.findViewById(R.id.leavebill_date_time_OkButton));
        assertTrue(((TextView) leave.findViewById(R.id.bill_date_start)).getText().toString().startsWith("20"));

        tapAt(leave, leave.findViewById(R.id.go_back_leave));
        assertTrue(leave.isFinishing());
    }

    @Test
    public void typeIsRequired() {
        CAMActivity main = signInWithBaseData();
        int before = server().store().findAll("leaves", "staffid", "s2").size();
        LeaveActivity leave = openLeave(main);
        type(leave, R.id.bill_leave_reason, "家中有事");
        click(leave, R.id.bill_leave_submit);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择假别", shadowOf(dialog).getTitle().toString());
        assertEquals(before, server().store().findAll("leaves", "staffid", "s2").size());
    }

    @Test
    public void pendingRequestIsTakenBack() throws Exception {
        CAMActivity main = signIn(STAFF, PASSWORD);
        JSONObject leave = server().store().insert("leaves", new JSONObject().put("staffid", "s2")
                .put("leavetype", "年假").put("reason", "回老家").put("starttime", 1797210000000L)
                .put("finishtime", 1797238800000L).put("days", 1).put("state", 1).put("auditorid", "s1")
                .put("createtime", System.currentTimeMillis()).put("approved", new JSONArray()));
        leave.put("auditid", "a" + leave.optString("id"));

        Intent intent = new Intent(main, LeaveFilterActivity.class);
        intent.putExtra("back", "工作");
        LeaveFilterActivity list = Robolectric.buildActivity(LeaveFilterActivity.class, intent).setup().get();
        waitFor(() -> withText(list.getWindow().getDecorView(), "回老家") != null);
        clickNear(withText(list.getWindow().getDecorView(), "回老家"), R.id.leave_list_backgroud);

        Activity bill = next(list);
        click(bill, R.id.repeal_leave);
        // the confirm dialog: "确定" is its negative button
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_negative).performClick();
        waitFor(() -> leave.optInt("state") == 0);
    }

    @Test
    public void passedLeaveIsResumedAndWaitsForApprovalAgain() throws Exception {
        JSONObject leave = server().store().insert("leaves", new JSONObject().put("staffid", "s2")
                .put("leavetype", "年假").put("reason", "探亲").put("starttime", 1797210000000L)
                .put("finishtime", 1797238800000L).put("days", 1).put("state", 2).put("auditorid", "s1")
                .put("createtime", System.currentTimeMillis()).put("approved", new JSONArray()));
        CAMActivity main = signInWithBaseData();
        LeaveFilterActivity list = openLeaveTile(main);
        waitFor(() -> list.findViewById(R.id.need_dealt_indicator) != null);
        clickTab(list, "已通过");
        waitFor(() -> withText(list.getWindow().getDecorView(), "探亲") != null);
        clickNear(withText(list.getWindow().getDecorView(), "探亲"), R.id.leave_resume_button);

        // "是否…需要销假？" then the reason dialog
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog reason = ShadowDialog.getLatestDialog();
        ((TextView) reason.findViewById(R.id.resumework_dialog_reason_edt)).setText("提前返岗");
        reason.findViewById(R.id.resumework_dialog_button_positive).performClick();

        // the leave ends where it starts and waits for the manager again
        waitFor(() -> leave.optInt("state") == 1);
        assertEquals("提前返岗", leave.optString("reason"));
        assertEquals(1797210000000L, leave.optLong("finishtime"));
        assertEquals(1797238800000L, leave.getJSONObject("resumework").optLong("finishtime"));
        assertEquals("s1", leave.optString("auditorid"));
        waitFor(() -> withText(list.getWindow().getDecorView(), "探亲") == null
                || !withText(list.getWindow().getDecorView(), "探亲").isShown());

        // the pending tab, reloaded, lists it as a resumption
        clickTab(list, "待审批");
        waitFor(() -> withText(list.getWindow().getDecorView(), "年假(销假)") != null);
    }

    /**
     * 李明's three-day leave, agreed by 王经理, is resumed to end after its second day (部分销假; on a
     * 360x640 screen, the form scrolled to 提交, tapped where it is drawn): the server counts two days for him to confirm, the resumption's 销假记录 lists the agreed and the
     * resumed period (销假记录 tapped where the detail draws it), and 王经理, opening the resumption, reads 李明's 历史记录 with it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void partOfALeaveIsResumedWithItsRecords() {
        grantStorage();
        CAMActivity main = signInWithBaseData();
        FlowCenterTest.fileLeaves(main, new String[][] {{"老家装修", "2026-12-21", "2026-12-23"}});
        main = switchUser(main, MANAGER, PASSWORD);
        LeaveAuditTest.agree(openTile(main, "请假审批"), "老家装修");

        main = switchUser(main, STAFF, PASSWORD);
        LeaveFilterActivity list = openTile(main, "请假");
        waitFor(() -> list.findViewById(R.id.need_dealt_indicator) != null);
        clickTab(list, "已通过");
        waitFor(() -> withText(list.getWindow().getDecorView(), "老家装修") != null);
        clickNear(withText(list.getWindow().getDecorView(), "老家装修"), R.id.leave_list_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();
        ResumeWorkApplyActivity resume = next(list);
        ((TextView) resume.findViewById(R.id.actualToDateTv)).setText("2026-12-22");
        type(resume, R.id.resume_apply_reason, "提前完工");
        View submit = resume.findViewById(R.id.resume_apply_submit);
        submit.requestRectangleOnScreen(new Rect(0, 0, submit.getWidth(), submit.getHeight()), true);
        tapAt(resume, submit);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        TextView period = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertTrue(period.getText().toString(), period.getText().toString().endsWith("实际请假：2天"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();
        waitFor(resume::isFinishing);

        returnResult(list, resume);
        clickTab(list, "待审批");
        waitFor(() -> withText(list.getWindow().getDecorView(), "提前完工") != null);
        clickNear(withText(list.getWindow().getDecorView(), "提前完工"), R.id.leave_list_backgroud);
        Activity detail = next(list);
        tapAt(detail, detail.findViewById(R.id.resumeListLay));
        Activity records = next(detail);
        waitFor(() -> withText(records.getWindow().getDecorView(), "2026-12-21 09:00　至　2026-12-22 18:00") != null);
        assertTrue(withText(records.getWindow().getDecorView(), "2026-12-21 09:00　至　2026-12-23 18:00") != null);

        main = switchUser(main, MANAGER, PASSWORD);
        AuditActivity audit = openTile(main, "请假审批");
        waitFor(() -> withText(audit.getWindow().getDecorView(), "提前完工") != null);
        clickNear(withText(audit.getWindow().getDecorView(), "提前完工"), R.id.audit_item);
        Activity resumed = next(audit);
        press(resumed, "历史记录");
        Activity history = next(resumed);
        waitFor(() -> withText(history.getWindow().getDecorView(), "提前完工") != null);
        assertTrue(withText(history.getWindow().getDecorView(), "共1次，2天") != null);
    }

    /**
     * 李明's three-day leave, agreed, is resumed to end after its second day, the resumption agreed,
     * then resumed again to its first day, as the list offers: 销假记录 lists both resumptions. On a
     * phone's screen, 王经理 taps the resumption's 同意 where its detail draws it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void leaveResumedTwiceListsBothResumptions() {
        CAMActivity main = signInWithBaseData();
        FlowCenterTest.fileLeaves(main, new String[][] {{"外出培训", "2026-12-28", "2026-12-30"}});
        main = switchUser(main, MANAGER, PASSWORD);
        LeaveAuditTest.agree(openTile(main, "请假审批"), "外出培训");
        main = switchUser(main, STAFF, PASSWORD);
        resume(openTile(main, "请假"), "外出培训", "2026-12-29", "培训缩短");
        main = switchUser(main, MANAGER, PASSWORD);
        AuditActivity audit = openTile(main, "请假审批");
        waitFor(() -> withText(audit.getWindow().getDecorView(), "培训缩短") != null);
        clickNear(withText(audit.getWindow().getDecorView(), "培训缩短"), R.id.audit_item);
        Activity resumption = next(audit);
        waitFor(() -> withText(resumption.findViewById(R.id.btnLayout), "同意") != null);
        tapAt(resumption, withText(resumption.findViewById(R.id.btnLayout), "同意"));
        waitFor(() -> server().store().find("leaves", "reason", "培训缩短").optInt("state") == 2);
        main = switchUser(main, STAFF, PASSWORD);
        LeaveFilterActivity list = openTile(main, "请假");
        resume(list, "培训缩短", "2026-12-28", "培训取消");

        clickTab(list, "待审批");
        waitFor(() -> withText(list.getWindow().getDecorView(), "培训取消") != null);
        clickNear(withText(list.getWindow().getDecorView(), "培训取消"), R.id.leave_list_backgroud);
        Activity detail = next(list);
        press(detail, "销假记录");
        Activity records = next(detail);
        waitFor(() -> withText(records.getWindow().getDecorView(), "2026-12-28 09:00　至　2026-12-28 18:00") != null);
        assertTrue(withText(records.getWindow().getDecorView(), "2026-12-28 09:00　至　2026-12-30 18:00") != null);
        assertTrue(withText(records.getWindow().getDecorView(), "2026-12-28 09:00　至　2026-12-29 18:00") != null);
    }

    /** On the leave list's 已通过 tab, 部分销假 of the leave shown with this text, to the date given, with a reason. */
    private static void resume(LeaveFilterActivity list, String shown, String to, String reason) {
        waitFor(() -> list.findViewById(R.id.need_dealt_indicator) != null);
        clickTab(list, "已通过");
        waitFor(() -> withText(list.getWindow().getDecorView(), shown) != null);
        clickNear(withText(list.getWindow().getDecorView(), shown), R.id.leave_list_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();
        ResumeWorkApplyActivity resume = next(list);
        ((TextView) resume.findViewById(R.id.actualToDateTv)).setText(to);
        type(resume, R.id.resume_apply_reason, reason);
        click(resume, R.id.resume_apply_submit);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();
        waitFor(resume::isFinishing);
        returnResult(list, resume);
    }

    static void clickTab(Activity list, String name) {
        View tab = withText(list.findViewById(R.id.need_dealt_indicator), name);
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 请假's add on a phone's screen: its back shows a picture and 返回, and tapped there closes the form. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addFormsBackTappedWhereDrawnGoesBack() {
        LeaveFilterActivity list = openLeaveTile(signIn(STAFF, PASSWORD));
        click(list, R.id.leave_filter_add_meeting);
        LeaveActivity leave = next(list);
        assertTrue(((ImageView) leave.findViewById(R.id.goback_leave_img)).getDrawable() != null);
        assertEquals("返回", ((TextView) leave.findViewById(R.id.leave_back_text)).getText().toString());
        tapAt(leave, leave.findViewById(R.id.goback_leave_img));
        assertTrue(leave.isFinishing());
    }

    /** 请假's 待审批 opens the list; its back closes it, and the list lets go of its receivers. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listClosedLetsGoOfItsReceivers() {
        grantStorage();
        LeaveFilterActivity filter = openLeaveTile(signIn(STAFF, PASSWORD));
        click(filter, R.id.leave_filter_nostart_layout);
        LeaveListActivity list = next(filter);
        click(list, R.id.back_lay);
        assertTrue(list.isFinishing());
        controller(list).pause().stop().destroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.getBroadcastReceiver().getClass().getEnclosingClass() == LeaveListActivity.class));
    }
}
