package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.customercheck.activity.ChooseCusTypeActivity;
import com.cyvonia.cam.android.customercheck.activity.ChooseCustomerActivity;
import com.cyvonia.cam.android.customercheck.activity.CustomerCheckActivity;
import com.cyvonia.cam.android.mission.activity.MissionLogCardActivity;
import com.cyvonia.cam.android.newmission.activity.MissionCheckActivity;
import com.cyvonia.cam.android.newmission.view.CheckMissionView;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.broadcast.AlarmReceiver;
import com.cyvonia.cam.android.phone.checklist.CheckListActivity;
import com.cyvonia.cam.android.phone.checklist.CheckListLocationViewActivity;
import com.cyvonia.cam.android.phone.view.CheckCardView;
import com.cyvonia.cam.android.worktrack.activity.WorkTrackActivity;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home tab (the main screen's first tab) and its check card: clock in where the rule's place
 * is, clock out (which sets the reminder of the next clock-in), and clock in away from the place,
 * which the backend refuses until a memo is given.
 */
public class CheckedActivityTest extends AppTestBase {

    @Before
    public void allowLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void clearLocation() {
        System.clearProperty("cam.location");
    }

    /** The home tab as the main screen hosts it, once its check card is shown. */
    private CheckedActivity homeTab() {
        return homeTab(signIn(STAFF, PASSWORD));
    }

    private static CheckedActivity homeTab(CAMActivity main) {
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof CheckedActivity);
        CheckedActivity home = (CheckedActivity) main.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> home.getCheckCardView() != null);
        return home;
    }

    private static List<JSONObject> checksOf(String staffId) {
        return server().store().findAll("checks", "staffid", staffId);
    }

    @Test
    public void todoCardListsTheToDosWaitingForTheStaff() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof CheckedActivity);
        View home = main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
        waitFor(() -> holdsText(home, "李明的采购申请"));
    }

    /** The day's record on a phone's screen: its list button, tapped where the map draws it, lists the check. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clockInOnTheHomeCardIsPostedAndShownInTheDaysRecord() {
        System.setProperty("cam.location", "31.2304,121.4737,上海市黄浦区人民大道");
        CheckedActivity home = homeTab();
        CheckCardView card = home.getCheckCardView();
        int before = checksOf("s2").size();

        card.getCheckin_btn().performClick();

        waitFor(() -> checksOf("s2").size() == before + 1);
        JSONObject check = checksOf("s2").get(before);
        assertEquals(0, check.optInt("checktype"));
        assertTrue(check.optString("location").contains("人民大道"));
        long checkIns = checksOf("s2").stream().filter(c -> c.optInt("checktype") == 0).count();
        waitFor(() -> card.getCheckedInCount().getText().toString().equals(checkIns + "次"));

        // the day's record, as the card opens it: the punch list, then its record view
        card.findViewById(R.id.checkcard_checked_of_today_lay).performClick();
        CheckListActivity list = next(home);
        CheckListLocationViewActivity records = next(list);
        tapAt(records, records.findViewById(R.id.locationview_checklist_btn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> holdsText(records.getWindow().getDecorView(), "人民大道"));
    }

    @Test
    public void clockOutOnTheHomeCardSetsTheReminderOfTheNextClockIn() {
        System.setProperty("cam.location", "31.2304,121.4737,上海市黄浦区人民大道");
        CheckedActivity home = homeTab(signIn("13800000003", PASSWORD)); // 张华, on no task

        home.getCheckCardView().getCheckout_btn().performClick();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        waitFor(() -> reminder(alarms) != null);
        Intent alarm = shadowOf(reminder(alarms).operation).getSavedIntent();
        assertTrue(alarm.getBooleanExtra(AlarmReceiver.WORK_TYPE, false));
        assertTrue(reminder(alarms).triggerAtTime > System.currentTimeMillis());
    }

    /** The alarm set for the clock reminder (AlarmReceiver), or null. */
    private static ShadowAlarmManager.ScheduledAlarm reminder(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
            if (i != null && i.getComponent() != null
                    && AlarmReceiver.class.getName().equals(i.getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void clockInAwayFromThePlaceNeedsAMemo() {
        System.setProperty("cam.location", "31.0,121.0,上海市松江区");
        CheckedActivity home = homeTab();
        int before = checksOf("s2").size();

        home.getCheckCardView().getCheckin_btn().performClick();

        waitFor(() -> dialogTitled("签到地点异常") != null);
        Dialog memoDialog = dialogTitled("签到地点异常");
        assertTrue(((TextView) memoDialog.findViewById(R.id.check_memo_location)).getText()
                .toString().contains("请填写备注"));
        assertEquals(before, checksOf("s2").size());

        ((EditText) memoDialog.findViewById(R.id.check_memo_memo)).setText("拜访客户");
        memoDialog.findViewById(R.id.dialog_template_button_positive).performClick();

        waitFor(() -> checksOf("s2").size() == before + 1);
        JSONObject check = checksOf("s2").get(before);
        assertEquals("拜访客户", check.optString("memo"));
        assertTrue(check.optString("result").contains("外勤"));
    }

    /**
     * Signs the staff in and, on his home tab, clocks in away from the rule's place with this memo in
     * the dialog that asks for one, so the backend keeps an abnormal (外勤) check; returns the main screen.
     */
    public static CAMActivity signInAndCheckInAway(AppTestBase test, String phone, String memo) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("cam.location", "31.0,121.0,上海市松江区");
        try {
            CAMActivity main = test.signIn(phone, PASSWORD);
            waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof CheckedActivity);
            CheckedActivity home = (CheckedActivity) main.getLocalActivityManager().getCurrentActivity();
            waitFor(() -> home.getCheckCardView() != null);
            home.getCheckCardView().getCheckin_btn().performClick();
            waitFor(() -> dialogTitled("签到地点异常") != null);
            Dialog memoDialog = dialogTitled("签到地点异常");
            ((EditText) memoDialog.findViewById(R.id.check_memo_memo)).setText(memo);
            memoDialog.findViewById(R.id.dialog_template_button_positive).performClick();
            waitFor(() -> server().store().find("checks", "memo", memo) != null);
            return main;
        } finally {
            System.clearProperty("cam.location");
        }
    }

    /**
     * 李明 clocks in at 东方贸易's place, which is allocated to him: the customer check opens; on a
     * 360x640 screen he taps 关联客户 and picks the customer, 工作类型 and picks 拜访, writes the
     * content and taps 签到: the check is kept with them, on site.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void clockInAtACustomersPlaceGoesThroughTheCustomerCheck() {
        System.setProperty("cam.location", "31.2355,121.4801,上海市黄浦区南京东路100号");
        CheckedActivity home = homeTab();
        home.getCheckCardView().getCheckin_btn().performClick();
        CustomerCheckActivity cus = next(home);

        tapAt(cus, cus.findViewById(R.id.selectCusTv));
        ChooseCustomerActivity customers = next(cus);
        waitFor(() -> textView(customers, "东方贸易有限公司") != null);
        tapAt(customers, textView(customers, "东方贸易有限公司"));
        returnResult(cus, customers);
        tapAt(cus, cus.findViewById(R.id.selectTypeTv));
        ChooseCusTypeActivity types = next(cus);
        waitFor(() -> textView(types, "拜访") != null);
        tapAt(types, textView(types, "拜访"));
        returnResult(cus, types);
        assertEquals("东方贸易有限公司", ((TextView) cus.findViewById(R.id.selectCusTv)).getText().toString());
        type(cus, R.id.contentEdit, "洽谈新品订单");
        int before = checksOf("s2").size();
        tapAt(cus, cus.findViewById(R.id.checkBtn));

        waitFor(() -> checksOf("s2").size() == before + 1);
        JSONObject check = checksOf("s2").get(before);
        assertEquals("c1", check.optString("cusid"));
        assertEquals("拜访", check.optString("custype"));
        assertEquals("洽谈新品订单", check.optString("cuscontent"));
        assertFalse(check.optString("result").contains("外勤"));
        waitFor(cus::isFinishing);
    }

    /**
     * 李明, a member of the running task 门店改造方案, clocks out at the rule's place while the task
     * setting asks for hours: the task check lists the task; on a 360x640 screen he gives it 3 hours
     * and 60% and taps 签退: the check-out is kept with them, and on the work track the task's row
     * opens its card with his progress.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void clockOutOfATaskMemberGoesThroughTheTaskCheck() {
        System.setProperty("cam.location", "31.2304,121.4737,上海市黄浦区人民大道");
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        JSONObject hours = clockOutThroughTheTaskCheck(main, "3", 60);
        assertEquals(1, server().store().get("checks", hours.optString("checkid")).optInt("checktype"));
        assertEquals(3.0, hours.optDouble("hours"), 0);
        assertEquals(60, server().store().get("missions", "m1").optInt("progress"));

        WorkTrackActivity track = openTile(main, "工作轨迹");
        waitFor(() -> app.getSpMissionVersionUtil(app.getTenant()).getVersion() > 0);
        track.findViewById(R.id.work_track_time_lay).performClick();
        press(track, "门店改造方案");
        MissionLogCardActivity card = next(track);
        waitFor(() -> holdsText(card.getWindow().getDecorView(), "任务进度(60%)"));
    }

    /**
     * 王经理, who leads the running task 门店改造方案, clocks out away from the rule's place: the task
     * check itself tells him how far away he is and asks for a memo; he gives the task 2 hours and
     * 40%, writes the memo and taps 签退: the check-out is kept as 外勤 with the memo and the hours.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void clockOutAwayOfATaskMemberAsksTheTaskCheckForAMemo() {
        System.setProperty("cam.location", "31.0,121.0,上海市松江区");
        CheckedActivity home = homeTab(signIn(MANAGER, PASSWORD));
        home.getCheckCardView().getCheckout_btn().performClick();
        MissionCheckActivity check = next(home);
        waitFor(() -> textView(check, "门店改造方案(门店改造)") != null);
        assertTrue(((TextView) check.findViewById(R.id.checked_msg_tv)).getText().toString().contains("请填写备注"));
        assertEquals(View.VISIBLE, check.findViewById(R.id.check_explain_lay).getVisibility());
        CheckMissionView task = views(check.getWindow().getDecorView(), CheckMissionView.class).get(0);
        ((EditText) task.findViewById(R.id.hours_edt)).setText("2");
        ((SeekBar) task.findViewById(R.id.mission_seekbar)).setProgress(40);
        type(check, R.id.remark_edit, "外出测量门店");
        tapAt(check, check.findViewById(R.id.check_btn));

        waitFor(() -> server().store().find("missionhours", "staffid", "s1") != null);
        JSONObject hours = server().store().find("missionhours", "staffid", "s1");
        JSONObject out = server().store().get("checks", hours.optString("checkid"));
        assertEquals("外出测量门店", out.optString("memo"));
        assertTrue(out.optString("result").contains("外勤"));
        assertEquals(2.0, hours.optDouble("hours"), 0);
        waitFor(check::isFinishing);
    }

    /**
     * 李明, a member of 门店改造方案, clocks out away from the rule's place: the task check asks no memo
     * on 321; he gives the task 2 hours and 40% and taps 签退 without one: the check-out is kept as
     * 外勤 with the hours and the task check closes. 张华, with no task, clocking out there is still
     * asked for a memo.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void clockOutAwayOfATaskMemberWithoutAMemoIsKeptAsFieldWork() {
        System.setProperty("cam.location", "31.0,121.0,上海市松江区");
        CAMActivity main = signIn(STAFF, PASSWORD);
        JSONObject hours = clockOutThroughTheTaskCheck(main, "2", 40);
        JSONObject out = server().store().get("checks", hours.optString("checkid"));
        assertEquals("", out.optString("memo"));
        assertTrue(out.optString("result").contains("外勤"));
        assertEquals(2.0, hours.optDouble("hours"), 0);

        int checks = checksOf("s3").size();
        CheckedActivity other = homeTab(switchUser(main, "13800000003", PASSWORD));
        other.getCheckCardView().getCheckout_btn().performClick();
        waitFor(() -> dialogTitled("签退地点异常") != null);
        assertEquals(checks, checksOf("s3").size());
    }

    /**
     * 李明 clocks out away from the rule's place and types the task's hours as a user does: a lone
     * "." first, which the field turns into "0.", then "1.55", which it keeps to one decimal. The
     * check-out keeps 1.5 hours.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void taskHoursTypedWithAPointKeepOneDecimal() {
        System.setProperty("cam.location", "31.0,121.0,上海市松江区");
        CheckedActivity home = homeTab(signIn(STAFF, PASSWORD));
        int before = server().store().findAll("missionhours", "staffid", "s2").size();
        home.getCheckCardView().getCheckout_btn().performClick();
        MissionCheckActivity check = next(home);
        waitFor(() -> textView(check, "门店改造方案(门店改造)") != null);
        CheckMissionView task = views(check.getWindow().getDecorView(), CheckMissionView.class).get(0);
        EditText hours = task.findViewById(R.id.hours_edt);
        hours.setText(".");
        assertEquals("0.", hours.getText().toString());
        hours.setText("1.55");
        assertEquals("1.5", hours.getText().toString());
        tapAt(check, check.findViewById(R.id.check_btn));

        waitFor(() -> server().store().findAll("missionhours", "staffid", "s2").size() == before + 1);
        waitFor(check::isFinishing);
        assertTrue(server().store().findAll("missionhours", "staffid", "s2").stream()
                .anyMatch(h -> h.optDouble("hours") == 1.5));
    }

    /**
     * 李明's 签退 from the home tab: the task check lists 门店改造方案, given these hours and progress,
     * and its 签退 tapped; returns the hours kept, once the task check has closed.
     */
    private static JSONObject clockOutThroughTheTaskCheck(CAMActivity main, String hours, int progress) {
        CheckedActivity home = homeTab(main);
        int before = server().store().findAll("missionhours", "staffid", "s2").size();
        home.getCheckCardView().getCheckout_btn().performClick();
        MissionCheckActivity check = next(home);
        waitFor(() -> textView(check, "门店改造方案(门店改造)") != null);
        CheckMissionView task = views(check.getWindow().getDecorView(), CheckMissionView.class).get(0);
        ((EditText) task.findViewById(R.id.hours_edt)).setText(hours);
        ((SeekBar) task.findViewById(R.id.mission_seekbar)).setProgress(progress);
        tapAt(check, check.findViewById(R.id.check_btn));

        waitFor(() -> server().store().findAll("missionhours", "staffid", "s2").size() == before + 1);
        waitFor(check::isFinishing);
        return server().store().findAll("missionhours", "staffid", "s2").get(before);
    }

    /** The showing dialog whose window holds this text, or null. */
    public static Dialog dialogTitled(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null
                    && holdsText(d.getWindow().getDecorView(), title)) {
                return d;
            }
        }
        return null;
    }

    public static boolean holdsText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holdsText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
