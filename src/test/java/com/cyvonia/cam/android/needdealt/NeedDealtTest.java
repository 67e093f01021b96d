package com.cyvonia.cam.android.needdealt;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.dialogTitled;
import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.customform.activity.CustomFormAuditActivity;
import com.cyvonia.cam.android.customform.view.widget.FormButton;
import com.cyvonia.cam.android.flowcenter.FlowCenterTest;
import com.cyvonia.cam.android.meeting.MeetingDetailTest;
import com.cyvonia.cam.android.meeting.MyMeetingListTest;
import com.cyvonia.cam.android.meeting.activity.CreatMeetingActivity;
import com.cyvonia.cam.android.meeting.activity.MeetingDetailActivity;
import com.cyvonia.cam.android.meeting.activity.MyMeetingListActivity;
import com.cyvonia.cam.android.meeting.activity.NewMeetingDetailActivity;
import com.cyvonia.cam.android.meetingroom.LaunchMeetTest;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.activity.ResponseActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * To-dos (workbench tile 53): the list of the to-dos waiting for the manager comes from the
 * stand-in, agreeing to one reaches it, and a reject without an opinion is refused (with one, it
 * reaches it); 待办 reopened from the home tab's to-do card after its empty page handles a new to-do;
 * an overtime's 驳回 asks its reason and stores it rejected with it; a meeting waits for its members
 * and is cancelled from its convener's row.
 */
public class NeedDealtTest extends AppTestBase {

    /** A to-do of the staff s2 waiting for the manager (s1), as the stand-in keeps them. */
    public static JSONObject newTodo(String title) {
        try {
            JSONObject row = new JSONObject().put("typeid", "buy").put("typename", "采购申请").put("title", title)
                    .put("description", "办公用品").put("creatorid", "s2").put("auditorid", "s1")
                    .put("state", "待审批").put("createtime", System.currentTimeMillis())
                    .put("datas", new JSONArray().put(new JSONObject().put("name", "物品").put("value", "办公用品")
                            .put("filedtype", "1")));
            return server().store().insert("todos", row);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The to-do screen as the workbench starts it, once the to-do is shown. */
    private NeedDealtActivity openTodos(String shown) {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        Intent intent = new Intent(main, NeedDealtActivity.class);
        intent.putExtra("back", "工作");
        NeedDealtActivity todos = Robolectric.buildActivity(NeedDealtActivity.class, intent).setup().get();
        waitFor(() -> FlowCenterTest.scrollTo(todos, shown) != null);
        return todos;
    }

    @Test
    public void agreeingToATodoReachesTheServerAndTakesItOffTheList() {
        JSONObject todo = newTodo("李明的采购申请（同意）");
        NeedDealtActivity todos = openTodos("李明的采购申请（同意）");
        View row = rowOf(FlowCenterTest.scrollTo(todos, "李明的采购申请（同意）"));
        find(row, "同意").performClick();
        waitFor(() -> "已同意".equals(todo.optString("state")));
        waitFor(() -> find(root(todos), "李明的采购申请（同意）") == null);
    }

    @Test
    public void rejectNeedsAnOpinion() {
        JSONObject todo = newTodo("李明的采购申请（拒绝）");
        NeedDealtActivity todos = openTodos("李明的采购申请（拒绝）");
        View row = rowOf(FlowCenterTest.scrollTo(todos, "李明的采购申请（拒绝）"));
        find(row, "拒绝").performClick();
        // the manager has the new-EIP switch: the reject asks for its opinion on the audit screen
        CustomFormAuditActivity audit = next(todos);
        views(root(audit), FormButton.class).get(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitFor(() -> "请填写审批意见".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("待审批", todo.optString("state"));

        views(root(audit), EditText.class).get(0).setText("预算已用完");
        views(root(audit), FormButton.class).get(0).performClick();
        waitFor(() -> "已拒绝".equals(todo.optString("state")));
        assertTrue(todo.optJSONArray("tracks").toString().contains("预算已用完"));
    }

    /**
     * On a phone's screen: 张华 (without the new-EIP switch) rejects a to-do waiting for him; its 拒绝
     * opens the 审批意见 screen, whose 提交, tapped where drawn, sends the opinion.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rejectOpinionScreenSendsItsOpinion() throws JSONException {
        JSONObject todo = newTodo("李明的采购申请（意见）").put("auditorid", "s3");
        NeedDealtActivity todos = openFromHomeCard(signIn("13800000003", PASSWORD));
        waitFor(() -> FlowCenterTest.scrollTo(todos, "李明的采购申请（意见）") != null);
        find(rowOf(FlowCenterTest.scrollTo(todos, "李明的采购申请（意见）")), "拒绝").performClick();
        ResponseActivity opinion = next(todos);
        type(opinion, R.id.reject_reason_edittext, "预算不足");
        tapAt(opinion, opinion.findViewById(R.id.reject_reason_submit));
        waitFor(() -> "已拒绝".equals(todo.optString("state")));
        assertTrue(todo.optJSONArray("tracks").toString().contains("预算不足"));
    }

    /** The home tab's to-do card: its head opens 待办. */
    public static NeedDealtActivity openFromHomeCard(CAMActivity main) {
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof CheckedActivity
                && ((CheckedActivity) main.getLocalActivityManager().getCurrentActivity()).getGtasksView() != null);
        CheckedActivity home = (CheckedActivity) main.getLocalActivityManager().getCurrentActivity();
        home.getGtasksView().findViewById(R.id.gtasks_top_Lay).performClick();
        return next(home);
    }

    @Test
    public void todosReopen() throws JSONException {
        // nothing waits for 张华 at first: 待办 opens on its empty page
        CAMActivity main = signIn("13800000003", PASSWORD);
        NeedDealtActivity first = openFromHomeCard(main);
        waitFor(() -> first.findViewById(R.id.need_dealt_none_layout).getVisibility() == View.VISIBLE);
        click(first, R.id.need_dealt_back_layout);

        JSONObject todo = newTodo("李明的用车申请").put("auditorid", "s3");
        NeedDealtActivity again = openFromHomeCard(main);
        waitFor(() -> find(root(again), "李明的用车申请") != null);
        find(rowOf(find(root(again), "李明的用车申请")), "同意").performClick();
        waitFor(() -> "已同意".equals(todo.optString("state")));
        waitFor(() -> find(root(again), "李明的用车申请") == null);
    }

    @Test
    public void filedRequestsWaitAmongTheTodosAndAreAgreedThere() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        FlowCenterTest.fileLeaves(main, new String[][] {{"陪家人体检", "2026-12-28", "2026-12-28"}});
        FlowCenterTest.fileOvertime(main, "周日机房巡检");

        CAMActivity manager = switchUser(main, MANAGER, PASSWORD);
        NeedDealtActivity todos = openFromHomeCard(manager);
        waitFor(() -> FlowCenterTest.scrollTo(todos, "周日机房巡检") != null);
        waitFor(() -> FlowCenterTest.scrollTo(todos, "陪家人体检") != null);
        find(rowOf(FlowCenterTest.scrollTo(todos, "陪家人体检")), "同意").performClick();
        JSONObject leave = server().store().find("leaves", "reason", "陪家人体检");
        waitFor(() -> leave.optInt("state") == 2);
    }

    @Test
    public void overtimeRejectedWithItsReason() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        FlowCenterTest.fileOvertime(main, "周日服务器迁移");

        CAMActivity manager = switchUser(main, MANAGER, PASSWORD);
        NeedDealtActivity todos = openFromHomeCard(manager);
        waitFor(() -> FlowCenterTest.scrollTo(todos, "周日服务器迁移") != null);
        find(rowOf(FlowCenterTest.scrollTo(todos, "周日服务器迁移")), "驳回").performClick();
        AuditActionActivity reject = next(todos);
        type(reject, R.id.edt_reason, "本周已安排值班");
        click(reject, R.id.btn_submit);
        JSONObject overtime = server().store().find("extraworks", "reason", "周日服务器迁移");
        waitFor(() -> overtime.optInt("state") == 2);
        assertEquals("本周已安排值班", overtime.optString("reject"));
    }

    /**
     * A meeting noticed from the manager's room booking, not started yet, waits among 待办's to-dos;
     * a pull-down refresh of the list, which rebuilds its tabs, keeps it there.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unstartedMeetingStaysAfterARefresh() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        newTodo("李明的采购申请（刷新）");
        long start = System.currentTimeMillis() + 24 * 3600 * 1000L;
        Intent intent = new Intent(main, CreatMeetingActivity.class);
        intent.putExtra("bookid", "b78");
        intent.putExtra("back", "我的预订");
        intent.putExtra("starttime", start);
        intent.putExtra("endtime", start + 3600 * 1000L);
        intent.putExtra("location", "总部三楼西");
        CreatMeetingActivity create = Robolectric.buildActivity(CreatMeetingActivity.class, intent).setup().get();
        type(create, R.id.edt_theme, "季度预算会");
        click(create, R.id.submitTv);
        waitFor(create::isFinishing);

        NeedDealtActivity todos = openFromHomeCard(main);
        waitFor(() -> FlowCenterTest.scrollTo(todos, "季度预算会") != null);
        XListView before = shownList(todos);
        dragAt(todos, before, 0, 600);
        waitFor(() -> shownList(todos) != null && shownList(todos) != before
                && FlowCenterTest.scrollTo(todos, "李明的采购申请（刷新）") != null);
        assertTrue(FlowCenterTest.scrollTo(todos, "季度预算会") != null);
    }

    /**
     * 王经理 invites 李明 to a meeting from 我的会议; 李明's 待办 lists it and its row opens its detail;
     * 王经理 cancels it from his 待办's row with a reason: the meeting keeps it, and leaves 待办.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void invitedMeetingListedOpenedAndCancelledInTodos() {
        grantStorage();
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        MyMeetingListActivity list = MyMeetingListTest.open(main);
        LaunchMeetTest.launchFromList(list, "渠道季度复盘会", 4, 14);
        NewMeetingDetailActivity detail = MeetingDetailTest.open(list, "渠道季度复盘会");
        click(detail, R.id.create_meet_attds_layout);
        Intent toPick = shadowOf(detail).peekNextStartedActivityForResult().intent;
        SelectStaffActivity picker = next(detail);
        tapStaffRow(picker, "李明");
        click(picker, R.id.add_finish_lay);
        shadowOf(detail).receiveResult(toPick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        click(detail, R.id.submitTv);
        JSONObject meeting = server().store().find("meetings", "topic", "渠道季度复盘会");
        waitFor(() -> meeting.optJSONArray("members").length() == 1);

        main = switchUser(main, STAFF, PASSWORD);
        NeedDealtActivity todos = openFromHomeCard(main);
        waitFor(() -> FlowCenterTest.scrollTo(todos, "渠道季度复盘会") != null);
        tapAt(todos, FlowCenterTest.scrollTo(todos, "渠道季度复盘会"));
        MeetingDetailActivity opened = next(todos);
        waitFor(() -> holdsText(root(opened), "渠道季度复盘会"));

        NeedDealtActivity mine = openFromHomeCard(switchUser(main, MANAGER, PASSWORD));
        waitFor(() -> FlowCenterTest.scrollTo(mine, "渠道季度复盘会") != null);
        View row = rowOf(FlowCenterTest.scrollTo(mine, "渠道季度复盘会"));
        ((AbsListView) row.getParent()).setSelection(((AbsListView) row.getParent()).getPositionForView(row)); // its 取消 in sight
        tapAt(mine, find(rowOf(FlowCenterTest.scrollTo(mine, "渠道季度复盘会")), "取消"));
        waitFor(() -> dialogTitled("取消原因") != null);
        Dialog reason = dialogTitled("取消原因");
        ((EditText) reason.findViewById(R.id.face_audit_reason)).setText("客户改期");
        tapIn(reason.getWindow().getDecorView(), reason.findViewById(R.id.dialog_template_button_positive));
        waitFor(() -> meeting.optBoolean("cancelled"));
        assertEquals("客户改期", meeting.optString("reason"));
        waitFor(() -> FlowCenterTest.scrollTo(mine, "渠道季度复盘会") == null);
    }

    private static XListView shownList(Activity activity) {
        for (XListView list : views(root(activity), XListView.class)) {
            if (list.isShown()) {
                return list;
            }
        }
        return null;
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The shown view whose text is exactly this, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The to-do row (its list item) that holds this view. */
    public static View rowOf(View view) {
        View row = view;
        while (!(row.getParent() instanceof android.widget.AbsListView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
