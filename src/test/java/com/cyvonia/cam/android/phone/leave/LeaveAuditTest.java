package com.cyvonia.cam.android.phone.leave;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.flowcenter.FlowCenterTest;
import com.cyvonia.cam.android.needdealt.NeedDealtTest;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AuditActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.leave.AbolishLeaveActivity;
import com.cyvonia.cam.android.phone.activity.leave.AuditDetailActivity;
import com.cyvonia.cam.android.phone.activity.leave.RejectLeaveActivity;
import com.cyvonia.cam.android.phone.subview.wheelutil.WheelView;
import com.cyvonia.cam.android.communication.activity.SelectRecipientsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Leave approval: the manager sees a member's pending request in the approval list, opens it and
 * agrees; a rejection needs a reason and reaches the server with it.
 */
public class LeaveAuditTest extends AppTestBase {

    /** A pending request of the member (s2) for his manager (s1), as the leave module keeps it. */
    private static JSONObject pendingLeave(String reason) throws Exception {
        JSONObject leave = server().store().insert("leaves", new JSONObject().put("staffid", "s2")
                .put("leavetype", "事假").put("reason", reason).put("starttime", 1797210000000L)
                .put("finishtime", 1797238800000L).put("days", 1).put("state", 1).put("auditorid", "s1")
                .put("createtime", System.currentTimeMillis()).put("approved", new JSONArray()));
        leave.put("auditid", "a" + leave.optString("id"));
        return leave;
    }

    @Test
    public void managerOpensPendingRequestAndAgrees() throws Exception {
        JSONObject leave = pendingLeave("孩子生病");
        CAMActivity main = signIn(MANAGER, PASSWORD);

        // the workbench's approval tile
        Intent intent = new Intent(main, AuditActivity.class);
        intent.putExtra("backstr", "工作");
        AuditActivity audit = Robolectric.buildActivity(AuditActivity.class, intent).setup().get();
        waitFor(() -> withText(audit.getWindow().getDecorView(), "孩子生病") != null);
        clickNear(withText(audit.getWindow().getDecorView(), "孩子生病"), R.id.audit_item);

        AuditDetailActivity detail = next(audit);
        assertEquals("李明", ((android.widget.TextView) detail.findViewById(R.id.audit_detail_staff)).getText().toString());
        View agree = withText(detail.findViewById(R.id.audit_detail_btn_layout), "同意");
        agree.performClick();
        waitFor(() -> leave.optInt("state") == 2);
        waitFor(detail::isFinishing);
    }

    /** A check record's 去审批 opens 请假审批 with its leave's id: that leave's detail opens. */
    @Test
    public void leaveIdGivenOpensItsDetail() throws Exception {
        JSONObject leave = pendingLeave("搬家");
        CAMActivity main = signIn(MANAGER, PASSWORD);

        Intent intent = new Intent(main, AuditActivity.class);
        intent.putExtra("leavebillid", leave.optString("id"));
        intent.putExtra("backstr", "核对记录");
        AuditActivity audit = Robolectric.buildActivity(AuditActivity.class, intent).setup().get();
        AuditDetailActivity detail = next(audit);
        assertEquals("李明", ((TextView) detail.findViewById(R.id.audit_detail_staff)).getText().toString());
    }

    /** The member's filed leave waits in the manager's 请假审批 list; a finger's tap on its row opens it. */
    @Test
    public void tappedRowOpensItsLeave() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        FlowCenterTest.fileLeaves(main, new String[][] {{"参加婚礼", "2026-12-29", "2026-12-29"}});

        main = switchUser(main, MANAGER, PASSWORD);
        AuditActivity audit = openTile(main, "请假审批");
        waitFor(() -> withText(audit.getWindow().getDecorView(), "参加婚礼") != null);
        View row = withText(audit.getWindow().getDecorView(), "参加婚礼");
        while (row.getId() != R.id.audit_item) {
            row = (View) row.getParent();
        }
        tapAt(audit, row);

        AuditDetailActivity detail = next(audit);
        assertEquals("李明", ((TextView) detail.findViewById(R.id.audit_detail_staff)).getText().toString());
        assertEquals("参加婚礼", ((TextView) detail.findViewById(R.id.audit_detail_reason)).getText().toString());
    }

    /**
     * 王经理 agrees to 李明's leave, voids it from 已审批's 作废 with a reason (on a 360x640 screen, 提交
     * tapped where it is drawn), and finds it under 已作废.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void passedLeaveIsVoidedAndListedAsVoided() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        FlowCenterTest.fileLeaves(main, new String[][] {{"陪同体检", "2026-12-30", "2026-12-30"}});

        main = switchUser(main, MANAGER, PASSWORD);
        AuditActivity audit = openTile(main, "请假审批");
        waitFor(() -> inRowOf(audit, "陪同体检", R.id.itemabolishbutton) != null);
        assertEquals(View.GONE, inRowOf(audit, "陪同体检", R.id.itemabolishbutton).getVisibility()); // a waiting leave has no 作废
        agree(audit, "陪同体检");
        LeaveRequestTest.clickTab(audit, "已审批");
        View[] abolish = new View[1];
        waitFor(() -> (abolish[0] = inRowOf(audit, "陪同体检", R.id.itemabolishbutton)) != null
                && abolish[0].getVisibility() == View.VISIBLE);
        abolish[0].performClick();

        AbolishLeaveActivity reason = next(audit);
        type(reason, R.id.reject_reason_edittext, "行程取消");
        tapAt(reason, reason.findViewById(R.id.reject_reason_submit));
        waitFor(reason::isFinishing);
        assertEquals(4, server().store().find("leaves", "reason", "陪同体检").optInt("state"));
        returnResult(audit, reason);
        LeaveRequestTest.clickTab(audit, "已作废");
        waitFor(() -> inRowOf(audit, "陪同体检", R.id.audit_item) != null);
    }

    /**
     * On a phone's screen 王经理's 请假审批 → 筛选, each field tapped where drawn: 李明 picked as the staff and
     * the period to the 25th on the end date's wheel; 确定 lists only 李明's leave of that period.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void filterByStaffAndPeriodListsTheirLeaves() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        FlowCenterTest.fileLeaves(main, new String[][] {{"看牙医", "2026-12-21", "2026-12-21"}, {"搬家", "2026-12-28", "2026-12-28"}});
        main = switchUser(main, "13800000003", PASSWORD);
        FlowCenterTest.fileLeaves(main, new String[][] {{"办护照", "2026-12-22", "2026-12-22"}});
        AuditActivity audit = openTile(switchUser(main, MANAGER, PASSWORD), "请假审批");
        waitFor(() -> withText(audit.getWindow().getDecorView(), "办护照") != null);
        tapAt(audit, audit.findViewById(R.id.filterLayout));
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        tapIn(pop.getRootView(), pop.findViewById(R.id.staffLay));
        SelectRecipientsActivity picker = next(audit);
        waitFor(() -> textView(picker, "综合管理部") != null);
        tapAt(picker, textView(picker, "综合管理部"));
        tapStaffRow(picker, "李明");
        tapAt(picker, picker.findViewById(R.id.add_finish_lay));
        returnResult(audit, picker);
        tapIn(pop.getRootView(), pop.findViewById(R.id.tv_meetTime_to));
        android.app.Dialog wheels = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        views(wheels.getWindow().getDecorView(), WheelView.class).get(2).setCurrentItem(24);
        tapIn(wheels.getWindow().getDecorView(), NeedDealtTest.find(wheels.getWindow().getDecorView(), "确定"));
        tapIn(pop.getRootView(), pop.findViewById(R.id.btn_submit));
        waitFor(() -> withText(audit.getWindow().getDecorView(), "办护照") == null);
        waitFor(() -> withText(audit.getWindow().getDecorView(), "看牙医") != null);
        assertEquals(null, withText(audit.getWindow().getDecorView(), "搬家"));
    }

    /** In the approval list: opens the request with this reason and agrees (同意) on its detail. */
    static void agree(AuditActivity audit, String reason) {
        waitFor(() -> withText(audit.getWindow().getDecorView(), reason) != null);
        clickNear(withText(audit.getWindow().getDecorView(), reason), R.id.audit_item);
        AuditDetailActivity detail = next(audit);
        withText(detail.findViewById(R.id.audit_detail_btn_layout), "同意").performClick();
        waitFor(detail::isFinishing);
        returnResult(audit, detail);
    }

    /** The view with this id in the list item of a shown approval row (audit_item) with this text, or null. */
    static View inRowOf(Activity audit, String text, int id) {
        for (TextView t : views(audit.getWindow().getDecorView(), TextView.class)) {
            View row = t;
            while (row.getId() != R.id.audit_item && row.getParent() instanceof View) {
                row = (View) row.getParent();
            }
            if (t.isShown() && t.getText().toString().contains(text) && row.getId() == R.id.audit_item) {
                return ((View) row.getParent()).findViewById(id);
            }
        }
        return null;
    }

    @Test
    public void rejectionNeedsReason() throws Exception {
        JSONObject leave = pendingLeave("私事");
        CAMActivity main = signIn(MANAGER, PASSWORD);

        // as the approval list's reject button opens it
        Intent intent = new Intent(main, RejectLeaveActivity.class);
        intent.putExtra("auditid", leave.optString("auditid"));
        intent.putExtra("action", 2);
        intent.putExtra("function", 2);
        RejectLeaveActivity reject = Robolectric.buildActivity(RejectLeaveActivity.class, intent).setup().get();

        click(reject, R.id.reject_reason_submit);
        waitFor(() -> "驳回理由不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, leave.optInt("state"));

        type(reject, R.id.reject_reason_edittext, "时间冲突");
        click(reject, R.id.reject_reason_submit);
        waitFor(() -> leave.optInt("state") == 3);
        assertEquals("时间冲突", leave.optString("reject"));
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view with this id in the nearest enclosing group of v that holds one (v's row). */
    static void clickNear(View v, int id) {
        View target = v.findViewById(id);
        while (target == null) {
            v = (View) v.getParent();
            target = v.findViewById(id);
        }
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
