package com.cyvonia.cam.android.phone.activity;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.flowcenter.FlowCenterTest;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The team attendance calendar (workbench "考勤核对", type 2): a team member's abnormal check of
 * today is listed for the manager to audit, under its day; the list's filler rows show no day.
 */
public class AttendanceCalendarActivityTest extends AppTestBase {

    @Test
    public void teamMembersLateCheckIsListedForTheManager() throws JSONException {
        server().store().insert("checks", new JSONObject().put("staffid", "s3").put("checktype", 0)
                .put("checktime", System.currentTimeMillis()).put("lat", 31.2304).put("lng", 121.4737)
                .put("location", "公司").put("memo", "地铁故障").put("result", "迟到"));
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService(); // the rows name team members from the staff list
        int from = server().logLines().size();
        AttendanceCalendarActivity calendar = openTile(main, "考勤核对");

        waitFor(() -> holdsText(calendar.getWindow().getDecorView(), "张华"));
        waitFor(() -> holdsText(calendar.getWindow().getDecorView(), "迟到"));
        // the day headers a user can read (text in another colour than its row)
        ListView list = calendar.findViewById(R.id.attendancechecking_list);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView day = row.findViewById(R.id.item_attendance_group_date);
            int background = row.getBackground() instanceof ColorDrawable
                    ? ((ColorDrawable) row.getBackground()).getColor() : Color.WHITE;
            if (day != null && day.getCurrentTextColor() != background) {
                days.add(day.getText().toString());
            }
        }
        assertTrue(days.toString(), days.contains(new SimpleDateFormat("M月d号").format(new Date())));
        assertTrue(days.toString(), !days.contains("1月1号"));
        for (String line : server().logLines().subList(from, server().logLines().size())) {
            assertTrue(line, !line.startsWith("UNHANDLED"));
        }
    }

    /** On a phone's screen: the result picked, 确认 tapped where the form draws it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowOpensWithItsDepartmentAndItsResultIsStored() throws JSONException {
        JSONObject check = server().store().insert("checks", new JSONObject().put("staffid", "s3").put("checktype", 0)
                .put("checktime", System.currentTimeMillis()).put("lat", 31.2304).put("lng", 121.4737)
                .put("location", "公司").put("memo", "睡过头").put("result", "迟到"));
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService(); // the departments and staff that the detail names
        AttendanceCalendarActivity calendar = openTile(main, "考勤核对");
        View row = rowOf(calendar, "睡过头");
        row.performClick();

        AttAuditActivity audit = next(calendar);
        assertEquals("综合管理部", ((TextView) audit.findViewById(R.id.tv_departName)).getText().toString());
        click(audit, R.id.att_newtype_);
        ListView types = views(audit.getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            View type = types.getAdapter().getView(i, null, types);
            if ("旷工".equals(((TextView) type.findViewById(R.id.item_audit_result_title)).getText().toString())) {
                types.performItemClick(type, i, i);
            }
        }
        tapAt(audit, audit.findViewById(R.id.audit_submit_));
        waitFor(() -> "旷工".equals(check.optString("audresult")));
    }

    /**
     * 李明's abnormal check of today: he asks about it by 沟通 under his day's map (seven messages),
     * his manager reads it by the audit's 聊天 on 考勤核对 and, on a phone's screen, answers by 发送
     * tapped where drawn; all eight messages stay with the check.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void managerAndMemberTalkOnAnAbnormalCheck() {
        grantStorage();
        CAMActivity main = CheckedActivityTest.signInAndCheckInAway(this, STAFF, "客户现场调试");
        Activity records = MyAttendActivityTest.dayRecords(main);
        MyAttendActivityTest.lastButton(records, "沟通").performClick();
        AttendanceChatListActivity chat = next(records);
        type(chat, R.id.contentEdt, "在客户现场调试，请核对为正常");
        click(chat, R.id.sendBtn);
        waitFor(() -> holdsText(chat.getWindow().getDecorView(), "请核对为正常"));
        for (int i = 2; i <= 7; i++) {
            int sent = i;
            type(chat, R.id.contentEdt, "补充说明" + i);
            click(chat, R.id.sendBtn);
            waitFor(() -> messages(chat) == sent);
        }

        main = switchUser(main, MANAGER, PASSWORD);
        runBaseDataService();
        AttendanceCalendarActivity calendar = openTile(main, "考勤核对");
        View row = rowOf(calendar, "客户现场调试");
        row.performClick();
        AttAuditActivity audit = next(calendar);
        click(audit, R.id.chatBtn);
        AttendanceChatListActivity reply = next(audit);
        waitFor(() -> holdsText(reply.getWindow().getDecorView(), "请核对为正常"));
        type(reply, R.id.contentEdt, "已确认，按正常处理");
        tapAt(reply, reply.findViewById(R.id.sendBtn));
        waitFor(() -> server().store().findAll("attendchats", "checkid",
                server().store().find("checks", "memo", "客户现场调试").optString("id")).size() == 8);
        waitFor(() -> messages(reply) == 8);
        assertTrue(holdsText(reply.getWindow().getDecorView(), "李明"));
    }

    /**
     * On a phone's screen: 张华's two checks away; his manager checks one by 核对 with a remark, then
     * opens the other and touches its reason: the remark he wrote is offered in the drop-down.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRemarkOfABatchCheckIsOfferedAsTheReasonOfTheNext() {
        grantStorage();
        AttendanceCalendarActivity calendar = awayChecksAudited("仓库盘点", "送货上门");
        View row = rowOf(calendar, "仓库盘点");
        tapAt(calendar, row.findViewById(R.id.item_attendance_detail_checkicon));
        tapAt(calendar, calendar.findViewById(R.id.projectnewaudit_pass));
        BatchAuditActivity batch = next(calendar);
        tapAt(batch, batch.findViewById(R.id.result_lay));
        ListView types = views(batch.getWindow().getDecorView(), ListView.class).get(0);
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
        tapAt(batch, textView(batch, "旷工"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type(batch, R.id.batch_all_remark, "盘点属实");
        tapAt(batch, batch.findViewById(R.id.batch_all_button_submit));
        waitFor(() -> "盘点属实".equals(server().store().find("checks", "memo", "仓库盘点").optString("mark")));
        waitFor(() -> batch.isFinishing());
        returnResult(calendar, batch);
        letRequestsEnd(); // the calendar reloads behind its wait overlay, which takes taps until the answers come

        row = rowOf(calendar, "送货上门");
        tapAt(calendar, row);
        AttAuditActivity audit = next(calendar);
        InstantAutoComplete reason = audit.findViewById(R.id.att_reason_);
        tapAt(audit, reason);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the history is read a second after the touch
        assertTrue(reason.isPopupShowing());
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < reason.getAdapter().getCount(); i++) {
            offered.add(reason.getAdapter().getItem(i));
        }
        assertTrue(offered.toString(), offered.contains("盘点属实"));
    }

    /**
     * 张华 checks in and out away from the place, each check with its memo; his manager then opens
     * 考勤核对.
     */
    private AttendanceCalendarActivity awayChecksAudited(String checkinMemo, String checkoutMemo) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("cam.location", "31.0,121.0,上海市松江区");
        CAMActivity main = signIn("13800000003", PASSWORD);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof CheckedActivity);
        CheckedActivity home = (CheckedActivity) main.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> home.getCheckCardView() != null);
        for (String memo : new String[] {checkinMemo, checkoutMemo}) {
            int before = server().store().findAll("checks", "staffid", "s3").size();
            (memo.equals(checkinMemo) ? home.getCheckCardView().getCheckin_btn() : home.getCheckCardView().getCheckout_btn())
                    .performClick();
            waitFor(() -> CheckedActivityTest.dialogTitled("地点异常") != null);
            Dialog memoDialog = CheckedActivityTest.dialogTitled("地点异常");
            ((EditText) memoDialog.findViewById(R.id.check_memo_memo)).setText(memo);
            memoDialog.findViewById(R.id.dialog_template_button_positive).performClick();
            waitFor(() -> server().store().findAll("checks", "staffid", "s3").size() == before + 1);
        }
        System.clearProperty("cam.location");

        CAMActivity manager = switchUser(main, MANAGER, PASSWORD);
        runBaseDataService();
        AttendanceCalendarActivity calendar = openTile(manager, "考勤核对");
        return calendar;
    }

    /** The calendar's row that holds the text, scrolled into view. */
    private static View rowOf(AttendanceCalendarActivity calendar, String text) {
        waitFor(() -> FlowCenterTest.scrollTo(calendar, text) != null);
        View row = FlowCenterTest.scrollTo(calendar, text);
        while (row.getId() != R.id.item_attendance_detail_layout) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The messages that the check chat's list holds. */
    private static int messages(Activity chat) {
        android.widget.ListAdapter rows = ((ListView) chat.findViewById(R.id.listview)).getAdapter();
        if (rows instanceof android.widget.HeaderViewListAdapter) {
            rows = ((android.widget.HeaderViewListAdapter) rows).getWrappedAdapter();
        }
        return rows == null ? 0 : rows.getCount();
    }

    /**
     * 张华 checks in and out away from the place (two 外勤 checks, each with its memo; 李明's check-out
     * would ask for his task's hours); on a phone's screen his manager selects both rows by their
     * select icons, taps 核对 on the bar that shows, and on the batch form picks 旷工 and taps 提交:
     * both checks hold the result.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoRowsSelectedAreCheckedTogether() {
        AttendanceCalendarActivity calendar = awayChecksAudited("拜访客户", "客户处下班");
        for (String memo : new String[] {"拜访客户", "客户处下班"}) {
            View row = rowOf(calendar, memo);
            tapAt(calendar, row.findViewById(R.id.item_attendance_detail_checkicon));
        }
        tapAt(calendar, calendar.findViewById(R.id.projectnewaudit_pass));

        BatchAuditActivity batch = next(calendar);
        tapAt(batch, batch.findViewById(R.id.result_lay));
        ListView types = views(batch.getWindow().getDecorView(), ListView.class).get(0);
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
        // the type list covers the form (which stays shown behind it): its 旷工 row tapped where it is drawn
        tapAt(batch, textView(batch, "旷工"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a list row's click runs after the press shows
        assertEquals("旷工", ((TextView) batch.findViewById(R.id.batch_all_type)).getText().toString());
        tapAt(batch, batch.findViewById(R.id.batch_all_button_submit));
        waitFor(() -> server().store().findAll("checks", "staffid", "s3").stream()
                .filter(c -> c.optString("memo").contains("客户") && "旷工".equals(c.optString("audresult"))).count() == 2);
    }
}
