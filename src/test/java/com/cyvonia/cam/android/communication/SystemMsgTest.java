package com.cyvonia.cam.android.communication;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.activity.MsgDetailActivity;
import com.cyvonia.cam.android.communication.activity.MsgListActivity;
import com.cyvonia.cam.android.flowcenter.FlowCenterTest;
import com.cyvonia.cam.android.flowcenter.activity.FlowCenterListActivity;
import com.cyvonia.cam.android.needdealt.NeedDealtTest;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * System messages (workbench 34): the staff's messages of each type come from the stand-in; a
 * member's leave brings the manager a message on the 审批 tab, its decision one to the member.
 */
public class SystemMsgTest extends AppTestBase {

    @Test
    public void staffSeesItsSystemMessages() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, MsgListActivity.class);
        intent.putExtra("back", "工作");
        MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class, intent).setup().get();
        // seed: "考勤提醒" for the staff (type 2), "请假申请待审批" only for the manager
        // the tabs come from /mobile/sysmsgtab; a tab's list loads when it is shown
        waitFor(() -> tab(list.getWindow().getDecorView(), "通知") != null);
        tab(list.getWindow().getDecorView(), "通知").performClick();
        waitFor(() -> ChatTest.shows(list, "考勤提醒"));
        org.junit.Assert.assertFalse(ChatTest.shows(list, "请假申请待审批"));
    }

    @Test
    public void filedLeaveAndItsDecisionBringMessages() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        FlowCenterTest.fileLeaves(main, new String[][] {{"搬家", "2026-12-30", "2026-12-30"}});

        // the manager: the leave waits for him on the 审批 tab; he rejects it from the flow centre
        main = switchUser(main, MANAGER, PASSWORD);
        MsgListActivity approvals = openTile(main, "消息通知");
        waitFor(() -> tab(approvals.getWindow().getDecorView(), "审批") != null);
        tab(approvals.getWindow().getDecorView(), "审批").performClick();
        waitFor(() -> ChatTest.shows(approvals, "李明提交了请假申请"));
        FlowCenterListActivity flows = openTile(main, "流程中心");
        waitFor(() -> FlowCenterTest.scrollTo(flows, "搬家") != null);
        NeedDealtTest.find(NeedDealtTest.rowOf(FlowCenterTest.scrollTo(flows, "搬家")), "拒绝").performClick();
        AuditActionActivity reject = next(flows);
        type(reject, R.id.edt_reason, "月底交付");
        click(reject, R.id.btn_submit);
        waitFor(() -> server().store().find("leaves", "reason", "搬家").optInt("state") == 3);

        // 李明: the decision, with its reason, on the 通知 tab
        main = switchUser(main, STAFF, PASSWORD);
        MsgListActivity notices = openTile(main, "消息通知");
        waitFor(() -> tab(notices.getWindow().getDecorView(), "通知") != null);
        tab(notices.getWindow().getDecorView(), "通知").performClick();
        waitFor(() -> ChatTest.shows(notices, "王经理驳回了你的请假申请：月底交付"));
    }

    /**
     * On a phone-sized screen: the manager opens the leave's message on the 审批 tab, and its 同意,
     * tapped where the detail screen shows it below the message, reaches the stand-in.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void agreeTappedInTheMessage() {
        grantStorage();
        MsgListActivity list = openTile(signIn(MANAGER, PASSWORD), "消息通知");
        waitFor(() -> tab(list.getWindow().getDecorView(), "审批") != null);
        tab(list.getWindow().getDecorView(), "审批").performClick();
        press(list, "请假申请待审批");
        MsgDetailActivity detail = next(list);
        waitFor(() -> textView(detail, "同意") != null);

        tapAt(detail, textView(detail, "同意"));

        waitFor(() -> server().logLines().stream()
                .anyMatch(l -> l.contains("/mobile/sysmsgaction") && l.contains("agree")));
        waitFor(() -> !textView(detail, "同意").isEnabled());
    }

    /** The clickable tab of the pager's indicator whose title is this text. */
    private static View tab(View view, String title) {
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (v != null && !v.hasOnClickListeners()) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View t = tab(((ViewGroup) view).getChildAt(i), title);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
