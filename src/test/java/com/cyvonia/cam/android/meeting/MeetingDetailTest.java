package com.cyvonia.cam.android.meeting;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.dialogTitled;
import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.application.activity.AuditFileterActivity;
import com.cyvonia.cam.android.application.activity.BuyApplyActivity;
import com.cyvonia.cam.android.communication.swipelay.SwipeLayout;
import com.cyvonia.cam.android.communication.activity.FileActivity;
import com.cyvonia.cam.android.meeting.activity.MeetMsgDetailActivity;
import com.cyvonia.cam.android.meeting.activity.MeetRemindActivity;
import com.cyvonia.cam.android.meeting.activity.MeetSearchLocActivity;
import com.cyvonia.cam.android.meeting.activity.MeetingDetailActivity;
import com.cyvonia.cam.android.meeting.activity.MyMeetingListActivity;
import com.cyvonia.cam.android.meeting.activity.NewMeetingDetailActivity;
import com.cyvonia.cam.android.meeting.service.MeetFileDownloadService;
import com.cyvonia.cam.android.meetingroom.LaunchMeetTest;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.OtherFileDetailActivity;
import com.cyvonia.cam.android.utils.transfer.service.NewFileUploadService;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.worktrack.activity.WorkTrackActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The detail of a meeting opened from my meetings (workbench "我的会议"): a member replies that he
 * attends, leaves a message or answers one, signs in where he is, adds a file once it started; the convener cancels the meeting;
 * a member who started a meeting from [+] presents it and picks its attendees; a cancelled meeting
 * is deleted from the list; a message's replies open on their own page. The detail that 工作轨迹's
 * meeting row opens takes a member's answers and the convener's change.
 */
public class MeetingDetailTest extends AppTestBase {

    private static final long HOUR = 3600 * 1000L;

    /** A meeting of the manager (s1) with the member s2, starting in an hour. */
    private static JSONObject meeting(String topic) throws JSONException {
        long now = System.currentTimeMillis();
        return server().store().insert("meetings", new JSONObject().put("topic", topic).put("convener", "s1")
                .put("convenername", "王经理").put("starttime", now + HOUR).put("endtime", now + 2 * HOUR)
                .put("location", "总部三楼").put("members", new JSONArray()
                        .put(new JSONObject().put("staff", "s2").put("name", "李明").put("type", 0))));
    }

    /** My meetings as the workbench opens them, then the row of this meeting. */
    private NewMeetingDetailActivity open(CAMActivity main, String topic) {
        return open(MyMeetingListTest.open(main), topic);
    }

    public static NewMeetingDetailActivity open(MyMeetingListActivity list, String topic) {
        // scrolled to its row as a user would, when the class's earlier meetings list above it
        waitFor(() -> {
            for (ListView meetings : views(list.getWindow().getDecorView(), ListView.class)) {
                View row = row(meetings, topic);
                if (row != null && find(list.getWindow().getDecorView(), topic) == null) {
                    for (int i = 0; i < meetings.getAdapter().getCount(); i++) {
                        if (holdsText(meetings.getAdapter().getView(i, null, meetings), topic)) {
                            meetings.setSelection(i);
                        }
                    }
                }
            }
            return find(list.getWindow().getDecorView(), topic) != null;
        });
        click(find(list.getWindow().getDecorView(), topic));
        NewMeetingDetailActivity detail = next(list);
        waitFor(() -> holdsText(detail.getWindow().getDecorView(), topic));
        return detail;
    }

    /**
     * 李明 starts a meeting; on its detail he picks 王经理 to attend and, under 附件, a file from the
     * phone, and sends it; the upload runs as the host would. 王经理's meeting lists the file under
     * 附件, and he downloads and opens it.
     */
    @Test
    public void attachedFileReachesTheMember() throws Exception {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        MyMeetingListActivity list = MyMeetingListTest.open(main);
        LaunchMeetTest.launchFromList(list, "预算评审会", 6, 10);
        NewMeetingDetailActivity detail = open(list, "预算评审会");
        click(detail, R.id.create_meet_attds_layout);
        Intent toPick = shadowOf(detail).peekNextStartedActivityForResult().intent;
        SelectStaffActivity picker = next(detail);
        tapStaffRow(picker, "王经理");
        click(picker, R.id.add_finish_lay);
        shadowOf(detail).receiveResult(toPick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        String name = attachLocalFile(detail, "议程");
        click(detail, R.id.submitTv);
        Robolectric.buildService(NewFileUploadService.class, startedService(NewFileUploadService.class)).create().startCommand(0, 1);
        JSONObject meeting = server().store().find("meetings", "topic", "预算评审会");
        waitFor(() -> server().store().find("attachments", "recordid", meeting.optString("id")) != null);

        main = switchUser(main, MANAGER, PASSWORD);
        runBaseDataService();
        NewMeetingDetailActivity theirs = open(MyMeetingListTest.open(main), "预算评审会");
        ListView attached = theirs.findViewById(R.id.create_meet_file_list);
        waitFor(() -> row(attached, name) != null);
        // its button downloads it (the download runs as the host would), then opens it
        row(attached, name).findViewById(R.id.meet_item_openordownload).performClick();
        Robolectric.buildService(MeetFileDownloadService.class, startedService(MeetFileDownloadService.class)).create().startCommand(0, 1);
        waitFor(() -> holdsText(row(attached, name), "更多"));
        row(attached, name).findViewById(R.id.meet_item_openordownload).performClick();
        OtherFileDetailActivity file = next(theirs);
        assertEquals(name, ((TextView) file.findViewById(R.id.doc_detail_name)).getText().toString());
    }

    /** Under 附件, a new text file picked from the phone's storage; its name. */
    private static String attachLocalFile(NewMeetingDetailActivity detail, String prefix) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String name = prefix + System.nanoTime() + ".txt";
        Files.write(new File(Environment.getExternalStoragePublicDirectory(""), name).toPath(), "一、预算".getBytes("UTF-8"));
        click(detail, R.id.create_meet_file_layout);
        FileActivity files = next(detail);
        click(files, R.id.chat_choose_file_local);
        ListView local = files.findViewById(R.id.local_file_list);
        waitFor(() -> row(local, name) != null);
        row(local, name).findViewById(R.id.item_local_layout).performClick();
        click(files, R.id.chat_choose_file_multi_send);
        returnResult(detail, files);
        return name;
    }

    /**
     * 李明 opens 王经理's meeting that has started, where only its pictures and files can change,
     * adds a file under 附件 and sends it: the file is kept with the meeting.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void memberAttachesFileToStartedMeeting() throws Exception {
        grantStorage();
        JSONObject meeting = meeting("已开始的评审会").put("starttime", System.currentTimeMillis() - HOUR);
        MyMeetingListActivity list = MyMeetingListTest.open(signIn(STAFF, PASSWORD));
        MyMeetingListTest.tab(list, "已开始");
        NewMeetingDetailActivity detail = open(list, "已开始的评审会");
        String name = attachLocalFile(detail, "会议记录");
        click(detail, R.id.submitTv);
        Robolectric.buildService(NewFileUploadService.class, startedService(NewFileUploadService.class)).create().startCommand(0, 1);
        waitFor(() -> server().store().find("attachments", "picname", name) != null);
        assertEquals(meeting.optString("id"), server().store().find("attachments", "picname", name).optString("recordid"));
    }

    /**
     * 李明 adds a file to a started meeting and, before it has gone up, a file to a purchase
     * (采购申请); the one upload service takes both, as a phone's would: the meeting's file is
     * still kept with the meeting.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void meetingFileStaysWithItsMeetingWhenAPurchaseFileFollows() throws Exception {
        grantStorage();
        JSONObject meeting = meeting("进行中的复核会").put("starttime", System.currentTimeMillis() - HOUR);
        CAMActivity main = signIn(STAFF, PASSWORD);
        MyMeetingListActivity list = MyMeetingListTest.open(main);
        MyMeetingListTest.tab(list, "已开始");
        NewMeetingDetailActivity detail = open(list, "进行中的复核会");
        String name = attachLocalFile(detail, "复核记录");
        click(detail, R.id.submitTv);
        Intent meetingFiles = startedService(NewFileUploadService.class);

        String quote = "报价" + System.nanoTime() + ".txt";
        Files.write(new File(Environment.getExternalStoragePublicDirectory(""), quote).toPath(), "每台900元".getBytes("UTF-8"));
        AuditFileterActivity purchases = openTile(main, "采购申请");
        click(purchases, R.id.filter_submit);
        BuyApplyActivity form = next(purchases);
        type(form, R.id.purchase_goods_edit, "白板" + System.nanoTime());
        type(form, R.id.purchase_count_edit, "1");
        type(form, R.id.purchase_unitprice_edit, "900");
        type(form, R.id.purchase_type_edit, "办公设备");
        click(form, R.id.apply_fujian_lay);
        FileActivity files = next(form);
        click(files, R.id.chat_choose_file_local);
        ListView local = files.findViewById(R.id.local_file_list);
        waitFor(() -> row(local, quote) != null);
        row(local, quote).findViewById(R.id.item_local_layout).performClick();
        click(files, R.id.chat_choose_file_multi_send);
        returnResult(form, files);
        click(form, R.id.purchase_submit_btn);
        waitFor(form::isFinishing);
        Intent purchaseFiles = startedService(NewFileUploadService.class);

        Robolectric.buildService(NewFileUploadService.class, meetingFiles).create().startCommand(0, 1)
                .withIntent(purchaseFiles).startCommand(0, 2);
        waitFor(() -> server().store().find("attachments", "picname", name) != null);
        assertEquals(meeting.optString("id"), server().store().find("attachments", "picname", name).optString("recordid"));
    }

    /** The row of the list that shows this text, or null. */
    private static View row(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (holdsText(row, text)) {
                return row;
            }
        }
        return null;
    }

    /** The clickable row or item that shows this text. */
    private static void click(View text) {
        View row = text;
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitFor(() -> true);
    }

    public static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The shown text (not a typed one) of a row, or null. */
    private static TextView shown(Activity a, String text) {
        for (TextView t : views(a.getWindow().getDecorView(), TextView.class)) {
            if (!(t instanceof EditText) && t.isShown() && text.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    /** The send button of the reply bar, which hands the text on half a second later. */
    private static void send(Activity detail) {
        click(detail, R.id.meet_reply_input_send_btn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static JSONObject memberS2(JSONObject meeting) {
        return meeting.optJSONArray("members").optJSONObject(0);
    }

    @Test
    public void memberAttends() throws Exception {
        JSONObject meeting = meeting("项目周会");
        NewMeetingDetailActivity detail = open(signIn(STAFF, PASSWORD), "项目周会");

        click(detail, R.id.bottomAttdTv);

        waitFor(() -> memberS2(meeting).optInt("replytype") == 2);
    }

    /** On a phone's screen, 留言, the reply box (most of the bar's width) and 发送, each tapped where drawn. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void memberLeavesMessage() throws Exception {
        grantStorage();
        JSONObject meeting = meeting("预算评审");
        NewMeetingDetailActivity detail = open(signIn(STAFF, PASSWORD), "预算评审");

        tapAt(detail, detail.findViewById(R.id.bottomMsgTv));
        EditText box = detail.findViewById(R.id.meet_reply_input_et);
        tapAt(detail, box);
        assertTrue(box.getWidth() > detail.getWindow().getDecorView().getWidth() * 2 / 3);
        type(detail, R.id.meet_reply_input_et, "我带上报表");
        tapAt(detail, detail.findViewById(R.id.meet_reply_input_send_btn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        waitFor(() -> server().store().find("meetmsgs", "content", "我带上报表") != null);
        assertEquals(meeting.optString("id"), server().store().find("meetmsgs", "content", "我带上报表").optString("meeting"));
        waitFor(() -> holdsText(detail.getWindow().getDecorView(), "我带上报表"));
    }

    @Test
    public void memberAnswersMessage() throws Exception {
        JSONObject meeting = meeting("季度规划会");
        JSONObject message = server().store().insert("meetmsgs", new JSONObject().put("meeting", meeting.optString("id"))
                .put("staffid", "s1").put("staffname", "王经理").put("content", "请大家准备材料")
                .put("time", System.currentTimeMillis()));
        NewMeetingDetailActivity detail = open(signIn(STAFF, PASSWORD), "季度规划会");
        waitFor(() -> find(detail.getWindow().getDecorView(), "请大家准备材料") != null);

        find(detail.getWindow().getDecorView(), "请大家准备材料").performClick();
        waitFor(() -> true);
        type(detail, R.id.meet_reply_input_et, "已准备好");
        send(detail);

        waitFor(() -> message.optJSONArray("replylist") != null);
        assertEquals("已准备好", message.optJSONArray("replylist").optJSONObject(0).optString("content"));
    }

    @Test
    public void emptyMessageRefused() throws Exception {
        meeting("空留言会");
        NewMeetingDetailActivity detail = open(signIn(STAFF, PASSWORD), "空留言会");

        click(detail, R.id.bottomMsgTv);
        type(detail, R.id.meet_reply_input_et, "   ");
        send(detail);

        waitFor(() -> "请输入有效回复内容".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server().store().findAll("meetmsgs", "staffid", "s2").isEmpty());
    }

    /**
     * On a phone's screen 王经理 invites 李明 to a meeting, names its 签到 place 三楼大会议室 (签到 open two
     * days ahead) and sends it: the meeting keeps the place; 李明 finds 签到 on its detail and signs in.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void memberSignsIn() throws Exception {
        grantStorage();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        app.getSharedPreferences("cam_location", Context.MODE_PRIVATE).edit()
                .putString("location", "31.2301,121.4701,上海市黄浦区人民大道").commit();
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        MyMeetingListActivity list = MyMeetingListTest.open(main);
        LaunchMeetTest.launchFromList(list, "晨会", 1, 9);
        NewMeetingDetailActivity detail = open(list, "晨会");
        tapAt(detail, detail.findViewById(R.id.create_meet_attds_layout));
        Intent toPick = shadowOf(detail).peekNextStartedActivityForResult().intent;
        SelectStaffActivity picker = next(detail);
        tapStaffRow(picker, "李明");
        click(picker, R.id.add_finish_lay);
        shadowOf(detail).receiveResult(toPick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        View checkRow = detail.findViewById(R.id.meeting_detail_check_layout);
        checkRow.requestRectangleOnScreen(new Rect(0, 0, checkRow.getWidth(), checkRow.getHeight()), true);
        tapAt(detail, checkRow);
        MeetSearchLocActivity place = next(detail);
        waitFor(() -> {
            if (dialogTitled("签到设置") == null) {
                click(place, R.id.location_submit);
            }
            return dialogTitled("签到设置") != null;
        });
        ((EditText) dialogTitled("签到设置").findViewById(R.id.check_loc)).setText("三楼大会议室");
        ((EditText) dialogTitled("签到设置").findViewById(R.id.check_time)).setText("2880");
        dialogTitled("签到设置").findViewById(R.id.dialog_template_button_positive).performClick();
        returnResult(detail, place);
        tapAt(detail, detail.findViewById(R.id.submitTv));
        JSONObject meeting = server().store().find("meetings", "topic", "晨会");
        waitFor(() -> meeting.optJSONArray("members").length() == 1 && meeting.optJSONObject("check") != null);
        assertEquals("三楼大会议室", meeting.optJSONObject("check").optString("locname"));

        NewMeetingDetailActivity theirs = open(switchUser(main, STAFF, PASSWORD), "晨会");
        waitFor(() -> theirs.findViewById(R.id.bottomCheckTv).isShown());
        tapAt(theirs, theirs.findViewById(R.id.bottomCheckTv));

        waitFor(() -> memberS2(meeting).optLong("checktime") > 0);
        assertEquals(31.2301, memberS2(meeting).optDouble("lat"), 1e-6);
    }

    @Test
    public void memberPresentsAndPicksAttendees() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        MyMeetingListActivity list = MyMeetingListTest.open(main);
        LaunchMeetTest.launchFromList(list, "产品路线评审会", 5, 10);
        NewMeetingDetailActivity detail = open(list, "产品路线评审会");

        click(detail, R.id.create_meet_attds_layout);
        Intent toPick = shadowOf(detail).peekNextStartedActivityForResult().intent;
        SelectStaffActivity picker = next(detail);
        tapStaffRow(picker, "王经理");
        tapStaffRow(picker, "张华");
        click(picker, R.id.add_finish_lay);
        shadowOf(detail).receiveResult(toPick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        click(detail, R.id.submitTv);

        JSONObject meeting = server().store().find("meetings", "topic", "产品路线评审会");
        waitFor(() -> meeting.optJSONArray("members").length() == 2);
        assertEquals("s2", meeting.optString("presenterid"));
        // each attendee, signed in on the phone in turn, finds it in his my meetings
        for (String attendee : new String[] {MANAGER, "13800000003"}) {
            main = switchUser(main, attendee, PASSWORD);
            MyMeetingListActivity theirs = MyMeetingListTest.open(main);
            waitFor(() -> holdsText(theirs.getWindow().getDecorView(), "产品路线评审会"));
        }
    }

    /**
     * On a phone-sized screen 李明 opens a meeting he started: a tap where its 提醒 row is drawn opens
     * the reminder, where 提前15分钟 and 推送 are tapped and confirmed, and the row shows the choice;
     * a tap on the 会议纪要 tab shows the minutes with their input.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void convenerChoosesAReminderAndOpensTheMinutesByTaps() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        MyMeetingListActivity list = MyMeetingListTest.open(main);
        LaunchMeetTest.launchFromList(list, "版本发布会", 3, 10);
        NewMeetingDetailActivity detail = open(list, "版本发布会");
        View remind = detail.findViewById(R.id.create_meet_remind_layout);
        remind.requestRectangleOnScreen(new Rect(0, 0, remind.getWidth(), remind.getHeight()), true);

        tapAt(detail, remind);
        MeetRemindActivity choose = next(detail);
        tapAt(choose, choose.findViewById(R.id.meet_remind_15_layout));
        View push = choose.findViewById(R.id.meet_remind_push_lay);
        push.requestRectangleOnScreen(new Rect(0, 0, push.getWidth(), push.getHeight()), true);
        tapAt(choose, push);
        tapAt(choose, choose.findViewById(R.id.navigation_right_layout));
        returnResult(detail, choose);
        TextView chosen = detail.findViewById(R.id.create_meet_remind);
        assertTrue(chosen.getText().toString(), chosen.getText().toString().contains("15"));

        tapAt(detail, detail.findViewById(R.id.summaryLay));
        assertTrue(detail.findViewById(R.id.summaryDetailLay).isShown());
        assertTrue(detail.findViewById(R.id.btn_send).isShown());
    }

    /**
     * On a phone-sized screen 李明 opens a meeting he started and taps 提前2小时 with 推送 in its
     * reminder: the row shows the two-hour advance.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void convenerChoosesATwoHourReminder() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        MyMeetingListActivity list = MyMeetingListTest.open(main);
        LaunchMeetTest.launchFromList(list, "季度复盘会", 4, 10);
        NewMeetingDetailActivity detail = open(list, "季度复盘会");
        View remind = detail.findViewById(R.id.create_meet_remind_layout);
        remind.requestRectangleOnScreen(new Rect(0, 0, remind.getWidth(), remind.getHeight()), true);

        tapAt(detail, remind);
        MeetRemindActivity choose = next(detail);
        View twoHours = choose.findViewById(R.id.meet_remind_twohour_layout);
        twoHours.requestRectangleOnScreen(new Rect(0, 0, twoHours.getWidth(), twoHours.getHeight()), true);
        tapAt(choose, twoHours);
        View push = choose.findViewById(R.id.meet_remind_push_lay);
        push.requestRectangleOnScreen(new Rect(0, 0, push.getWidth(), push.getHeight()), true);
        tapAt(choose, push);
        tapAt(choose, choose.findViewById(R.id.navigation_right_layout));
        returnResult(detail, choose);
        TextView chosen = detail.findViewById(R.id.create_meet_remind);
        assertTrue(chosen.getText().toString(), chosen.getText().toString().contains("120"));
    }

    /**
     * 李明 sets the check place of a meeting he started at his located place, names it 三楼大会议室 in
     * 签到设置 and confirms: the meeting's check row shows that name.
     */
    @Test
    public void convenerNamesTheCheckPlace() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        app.getSharedPreferences("cam_location", Context.MODE_PRIVATE).edit()
                .putString("location", "31.2304,121.4737,上海市黄浦区人民大道").commit();
        CAMActivity main = signIn(STAFF, PASSWORD);
        MyMeetingListActivity list = MyMeetingListTest.open(main);
        LaunchMeetTest.launchFromList(list, "新人入职培训", 9, 10);
        NewMeetingDetailActivity detail = open(list, "新人入职培训");

        click(detail, R.id.meeting_detail_check_layout);
        MeetSearchLocActivity place = next(detail);
        waitFor(() -> {
            if (dialogTitled("签到设置") == null) {
                click(place, R.id.location_submit);
            }
            return dialogTitled("签到设置") != null;
        });
        EditText name = dialogTitled("签到设置").findViewById(R.id.check_loc);
        name.setText("三楼大会议室");
        dialogTitled("签到设置").findViewById(R.id.dialog_template_button_positive).performClick();
        returnResult(detail, place);

        TextView check = detail.findViewById(R.id.meeting_detail_check);
        assertEquals("三楼大会议室", check.getText().toString());
    }

    /**
     * On a phone-sized screen 李明 writes two minutes of a meeting he started, loads the first into
     * the input to change it, and deletes the second before sending: the change stays in the input
     * and the first row keeps its sent words.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void minutesEditSurvivesDeletingAnother() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        MyMeetingListActivity list = MyMeetingListTest.open(main);
        LaunchMeetTest.launchFromList(list, "周例会纪要会", 10, 10);
        NewMeetingDetailActivity detail = open(list, "周例会纪要会");
        tapAt(detail, detail.findViewById(R.id.summaryLay));
        View minutes = detail.findViewById(R.id.summaryDetailLay);
        for (String words : new String[] {"确认上线日期", "整理测试问题"}) {
            ((EditText) minutes.findViewById(R.id.edt_content)).setText(words);
            tapAt(detail, minutes.findViewById(R.id.btn_send));
            waitFor(() -> holdsText(minutes, words)
                    && ((EditText) minutes.findViewById(R.id.edt_content)).getText().length() == 0);
        }

        tapAt(detail, swipeOpen(detail, minutes, "确认上线日期").findViewById(R.id.tv_modify));
        EditText input = minutes.findViewById(R.id.edt_content);
        waitFor(() -> "确认上线日期".equals(input.getText().toString()));
        input.setText("确认上线日期为周五");
        tapAt(detail, swipeOpen(detail, minutes, "整理测试问题").findViewById(R.id.tv_delete));
        waitFor(() -> dialogTitled("确定要删除该会议纪要？") != null);
        dialogTitled("确定要删除该会议纪要？").findViewById(R.id.dialog_template_button_positive).performClick();
        waitFor(() -> !holdsText(minutes, "整理测试问题"));

        assertEquals("确认上线日期为周五", input.getText().toString());
        assertTrue(find(minutes, "确认上线日期") != null);
    }

    private static SwipeLayout swipeOpen(Activity activity, View root, String text) {
        View row = find(root, text);
        while (!(row instanceof SwipeLayout)) {
            row = (View) row.getParent();
        }
        dragAt(activity, row, -200 * activity.getResources().getDisplayMetrics().density);
        return (SwipeLayout) row;
    }

    @Test
    public void convenerCancels() throws Exception {
        JSONObject meeting = meeting("取消的会");
        NewMeetingDetailActivity detail = open(signIn(MANAGER, PASSWORD), "取消的会");

        click(detail, R.id.cancelTv);
        waitFor(() -> dialogTitled("是否取消该会议") != null);
        dialogTitled("是否取消该会议").findViewById(R.id.dialog_template_button_positive).performClick();

        waitFor(() -> meeting.optBoolean("cancelled"));
    }

    @Test
    public void convenerDeletesCancelled() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        MyMeetingListActivity list = MyMeetingListTest.open(main);
        LaunchMeetTest.launchFromList(list, "作废的评审会", 6, 9);
        NewMeetingDetailActivity detail = open(list, "作废的评审会");
        click(detail, R.id.cancelTv);
        waitFor(() -> dialogTitled("是否取消该会议") != null);
        dialogTitled("是否取消该会议").findViewById(R.id.dialog_template_button_positive).performClick();
        JSONObject meeting = server().store().find("meetings", "topic", "作废的评审会");
        waitFor(() -> meeting.optBoolean("cancelled"));

        MyMeetingListActivity again = MyMeetingListTest.open(main);
        MyMeetingListTest.tab(again, "已取消");
        waitFor(() -> find(again.getWindow().getDecorView(), "作废的评审会") != null);
        View row = find(again.getWindow().getDecorView(), "作废的评审会");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView rows = (ListView) row.getParent();
        int before = rows.getAdapter().getCount();
        row.findViewById(R.id.del_btn).performClick();
        waitFor(() -> dialogTitled("是否删除该会议？") != null);
        dialogTitled("是否删除该会议？").findViewById(R.id.dialog_template_button_positive).performClick();

        waitFor(() -> server().store().find("meetings", "topic", "作废的评审会") == null);
        waitFor(() -> rows.getAdapter().getCount() == before - 1);
    }

    /**
     * On a phone's screen, from 工作轨迹's rows of the day of two meetings of 王经理's: 李明 attends
     * one, and of the other sends 不参会 with a reason and a 回复: each is kept and shown on the
     * detail, and 王经理's detail counts them in 参会情况; there he changes the place and saves it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void answersFromTheTrackDetailReachTheConvener() {
        grantStorage();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        for (String topic : new String[] {"仓储盘点会", "物流复盘会"}) {
            MyMeetingListActivity list = MyMeetingListTest.open(main);
            LaunchMeetTest.launchFromList(list, topic, 2, topic.startsWith("仓") ? 13 : 15);
            NewMeetingDetailActivity detail = open(list, topic);
            click(detail, R.id.create_meet_attds_layout);
            Intent toPick = shadowOf(detail).peekNextStartedActivityForResult().intent;
            SelectStaffActivity picker = next(detail);
            tapStaffRow(picker, "李明");
            tapStaffRow(picker, "张华");
            click(picker, R.id.add_finish_lay);
            shadowOf(detail).receiveResult(toPick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            click(detail, R.id.submitTv);
            waitFor(() -> server().store().find("meetings", "topic", topic).optJSONArray("members").length() == 2);
        }
        JSONObject attended = server().store().find("meetings", "topic", "仓储盘点会");
        JSONObject declined = server().store().find("meetings", "topic", "物流复盘会");

        main = switchUser(main, STAFF, PASSWORD);
        runBaseDataService();
        WorkTrackActivity track = track(main, false);
        MeetingDetailActivity first = meeting(track, "仓储盘点会");
        tapAt(first, shown(first, "参会"));
        waitFor(() -> replyOfS2(attended) == 2 && shown(first, "1人参加、1人未响应") != null);
        MeetingDetailActivity second = meeting(track, "物流复盘会");
        tapAt(second, shown(second, "不参会"));
        reply(second, "当天在外地出差");
        waitFor(() -> replyOfS2(declined) == 1 && shown(second, "回复") != null);
        tapAt(second, shown(second, "回复"));
        reply(second, "会议纪要请发我一份");
        waitFor(() -> server().store().find("meetmsgs", "content", "会议纪要请发我一份") != null);
        assertEquals(declined.optString("id"), server().store().find("meetmsgs", "content", "当天在外地出差").optString("meeting"));
        waitFor(() -> shown(second, "1人不参加、1人未响应") != null && shown(second, "会议纪要请发我一份") != null);

        main = switchUser(main, MANAGER, PASSWORD);
        runBaseDataService();
        MeetingDetailActivity theirs = meeting(track(main, true), "物流复盘会");
        waitFor(() -> shown(theirs, "1人不参加、1人未响应") != null);
        type(theirs, R.id.meeting_detail_place, "物流园二楼会议室");
        tapAt(theirs, theirs.findViewById(R.id.meeting_detail_save));
        waitFor(() -> "物流园二楼会议室".equals(declined.optString("location")));
    }

    /** 工作轨迹 of the day after tomorrow, picked in its 筛选 (a manager's pop-up: 时间, then 提交), on its 时间 tab. */
    private WorkTrackActivity track(CAMActivity main, boolean manager) {
        WorkTrackActivity track = openTile(main, "工作轨迹");
        tapAt(track, track.findViewById(R.id.work_track_filter_img));
        View pop = manager ? shadowOf(app).getLatestPopupWindow().getContentView() : null;
        if (manager) {
            tapIn(pop.getRootView(), pop.findViewById(R.id.work_tack_screen_time));
        }
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tapIn(dialog.getWindow().getDecorView(), dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        if (manager) {
            tapIn(pop.getRootView(), pop.findViewById(R.id.work_tack_screen_submit_btn));
        }
        waitFor(() -> !track.findViewById(R.id.work_track_baffle).isShown()); // its mask takes taps until the day is read
        tapAt(track, track.findViewById(R.id.work_track_time_lay));
        return track;
    }

    /** The detail that the track's row of this meeting opens, once its tabs show. */
    private static MeetingDetailActivity meeting(WorkTrackActivity track, String topic) {
        waitFor(() -> textView(layOut(track), "需要参与" + topic) != null);
        tapAt(track, textView(track, "需要参与" + topic));
        MeetingDetailActivity detail = next(track);
        waitFor(() -> shown(detail, "回复") != null);
        return detail;
    }

    /** Types into the reply bar that the detail shows (it adds another on each reload) and taps its 发送. */
    private static void reply(Activity detail, String words) {
        EditText box = null;
        for (EditText e : views(detail.getWindow().getDecorView(), EditText.class)) {
            box = e.getId() == R.id.meet_reply_input_et && e.isShown() ? e : box;
        }
        box.setText(words);
        tapAt(detail, ((View) box.getParent()).findViewById(R.id.meet_reply_input_send_btn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static int replyOfS2(JSONObject meeting) {
        JSONArray members = meeting.optJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if ("s2".equals(members.optJSONObject(i).optString("staff"))) {
                return members.optJSONObject(i).optInt("replytype", -1);
            }
        }
        return -1;
    }

    @Test
    public void messageRepliesOpenTheirPage() {
        MyMeetingListActivity list = MyMeetingListTest.open(signIn("13800000003", PASSWORD));
        LaunchMeetTest.launchFromList(list, "接口联调会", 8, 15);
        NewMeetingDetailActivity detail = open(list, "接口联调会");
        click(detail, R.id.bottomMsgTv);
        type(detail, R.id.meet_reply_input_et, "联调环境已备好");
        send(detail);
        waitFor(() -> server().store().find("meetmsgs", "content", "联调环境已备好") != null);
        JSONObject message = server().store().find("meetmsgs", "content", "联调环境已备好");
        String[] answers = {"前端已就绪", "后端已就绪", "测试已就绪"};
        for (int i = 0; i < answers.length; i++) {
            int n = i + 1;
            waitFor(() -> shown(detail, "联调环境已备好") != null);
            shown(detail, "联调环境已备好").performClick();
            waitFor(() -> true);
            type(detail, R.id.meet_reply_input_et, answers[i]);
            send(detail);
            waitFor(() -> message.optJSONArray("replylist") != null && message.optJSONArray("replylist").length() == n);
        }

        waitFor(() -> shown(detail, "共3条回复 >") != null);
        click(shown(detail, "共3条回复 >"));
        MeetMsgDetailActivity replies = next(detail);
        ListView rows = replies.findViewById(R.id.listview);
        waitFor(() -> shown(replies, "前端已就绪") != null);
        rows.setSelection(2); // the replies below the message, scrolled to the last
        waitFor(() -> shown(replies, "测试已就绪") != null);
        type(replies, R.id.edt_content, "明早九点开始");
        click(replies, R.id.btn_submit);

        waitFor(() -> rows.getAdapter().getCount() == 4);
        rows.setSelection(3); // scrolled to the end
        waitFor(() -> shown(replies, "明早九点开始") != null);
    }
}
