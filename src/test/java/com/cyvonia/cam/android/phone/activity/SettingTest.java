package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.newlog.activity.AddWorkLogActivity;
import com.cyvonia.cam.android.newlog.activity.StaffLogListActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.broadcast.AlarmReceiver;
import com.cyvonia.cam.android.phone.cache.activity.DelCacheActivity;
import com.cyvonia.cam.android.phone.subview.NumeralSelect;
import com.cyvonia.cam.android.phone.subview.wheelutil.WheelView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings: what is changed on the push screen (a push switch, the quiet hours, the staff to watch)
 * is saved on the server when leaving it; a reminder time picked in the settings sets the next alarm.
 */
public class SettingTest extends AppTestBase {

    /** The push settings screen of the settings that the Me tab opens (with no extras). */
    private SettingActivity pushSettings(String phone) {
        signIn(phone, PASSWORD);
        SettingActivity setting = Robolectric
                .buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
        click(setting, R.id.goto_pushetting_lay);
        TextView title = setting.findViewById(R.id.setting_title_textview);
        waitFor(() -> "推送设置".equals(title.getText().toString())
                && setting.findViewById(R.id.slipbutton_receive_notice_leave) != null);
        return setting;
    }

    /** The stand-in's push settings of this staff once they hold what the test waits for. */
    private static JSONObject saved(String phone, java.util.function.Predicate<JSONObject> done) {
        String staffId = server().store().find("staffs", "cellphone", phone).optString("id");
        waitFor(() -> {
            JSONObject row = server().store().find("pushsettings", "staffid", staffId);
            return row != null && done.test(row);
        });
        return server().store().find("pushsettings", "staffid", staffId);
    }

    @Test
    public void quietHoursSwitchedOnAreSavedOnTheServer() {
        SettingActivity setting = pushSettings(STAFF);
        click(setting, R.id.slipbutton_enable_silent_time);
        click(setting, R.id.setting_back_push_setting_layout);

        JSONObject row = saved(STAFF, r -> r.optJSONObject("silent_time") != null
                && r.optJSONObject("silent_time").optBoolean("enable"));
        assertEquals("23:10", row.optJSONObject("silent_time").optString("start_time"));
    }

    @Test
    public void staffPickedToWatchIsSavedOnTheServer() {
        SettingActivity setting = pushSettings(MANAGER);
        click(setting, R.id.set_check_attention_staff_lay);
        ViewGroup body = setting.findViewById(R.id.setting_body);
        waitFor(() -> body.getChildAt(0) instanceof ListView
                && ((ListView) body.getChildAt(0)).getAdapter() != null
                && ((ListView) body.getChildAt(0)).getAdapter().getCount() > 0);
        ListView staffs = (ListView) body.getChildAt(0);
        for (int i = 0; i < staffs.getAdapter().getCount(); i++) {
            View row = staffs.getAdapter().getView(i, null, staffs);
            if ("张华".equals(((TextView) row.findViewById(R.id.attention_staffs_item_name)).getText().toString())) {
                row.findViewById(R.id.attention_staffs_item_bg).performClick();
            }
        }
        click(setting, R.id.setting_back_attention_staff_layout);
        click(setting, R.id.setting_back_push_setting_layout);

        String watched = server().store().find("staffs", "name", "张华").optString("id");
        saved(MANAGER, r -> r.optJSONObject("check_push") != null
                && r.optJSONObject("check_push").optJSONArray("staff_ids") != null
                && r.optJSONObject("check_push").optJSONArray("staff_ids").toString().contains("\"" + watched + "\""));
    }

    @Test
    public void leavePushSwitchedOffIsSavedOnTheServer() {
        SettingActivity setting = pushSettings(STAFF);
        TextView title = setting.findViewById(R.id.setting_title_textview);

        click(setting, R.id.slipbutton_receive_notice_leave);
        click(setting, R.id.setting_back_push_setting_layout);

        JSONObject row = saved(STAFF, r -> r.has("leave_push") && !r.optBoolean("leave_push", true));
        assertFalse(row.optBoolean("leave_push", true));
        assertTrue(row.optBoolean("accept_push"));
        waitFor(() -> "设置".equals(title.getText().toString()));
    }

    /** On the settings screen: a reminder row, then the choice on the reminder screen it opens. */
    private static void pickReminder(SettingActivity setting, int row, int choice) {
        click(setting, row);
        AlarmTimeActivity times = next(setting);
        click(times, choice);
        returnResult(setting, times);
    }

    /** Me tab → 设置. */
    private SettingActivity settingsFromMeTab() {
        return settingsFromMeTab(signIn(STAFF, PASSWORD));
    }

    private static SettingActivity settingsFromMeTab(CAMActivity main) {
        main.switchTabs(3);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        MoreActivity more = (MoreActivity) main.getLocalActivityManager().getCurrentActivity();
        click(more, R.id.more_body_setting_layout);
        return next(more);
    }

    @Test
    public void startReminderReopensOnTheChoiceMade() {
        SettingActivity setting = settingsFromMeTab();
        pickReminder(setting, R.id.alert_time_start, R.id.item_no_alarm);
        click(setting, R.id.alert_time_start);
        AlarmTimeActivity times = next(setting);
        assertEquals(View.VISIBLE, times.findViewById(R.id.radio_min0).getVisibility());

        click(times, R.id.item_min10);
        returnResult(setting, times);
        click(setting, R.id.alert_time_start);
        AlarmTimeActivity again = next(setting);
        assertEquals(View.VISIBLE, again.findViewById(R.id.radio_min10).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.radio_min_custom_timing).getVisibility());
    }

    @Test
    public void reminderTimeFromTheSettingsSetsTheNextAlarm() {
        SettingActivity setting = settingsFromMeTab();
        pickReminder(setting, R.id.alert_time_stop, R.id.item_no_alarm);
        pickReminder(setting, R.id.alert_time_start, R.id.item_min30);

        // the rule starts work at 09:00: the next clock-in reminder is at 08:30 of a coming workday
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Calendar at = Calendar.getInstance();
        waitFor(() -> alarms.getScheduledAlarms().stream().anyMatch(a -> {
            at.setTimeInMillis(a.getTriggerAtMs());
            return a.getTriggerAtMs() > System.currentTimeMillis() && at.get(Calendar.HOUR_OF_DAY) == 8
                    && at.get(Calendar.MINUTE) == 30 && shadowOf(a.operation).getSavedIntent()
                            .getBooleanExtra(AlarmReceiver.WORK_TYPE, false);
        }));
    }

    /** 设置 → 提醒间隔: the 10分钟 row tapped where the reminder screen draws it, which 设置 then reads. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reminderIntervalRowTappedWhereDrawn() {
        SettingActivity setting = settingsFromMeTab();
        click(setting, R.id.alert_time_interval);
        AlarmTimeActivity times = next(setting);
        tapAt(times, times.findViewById(R.id.item_min10));
        assertTrue(times.isFinishing());
        returnResult(setting, times);
        assertEquals("10分钟", ((TextView) setting.findViewById(R.id.record_time_interval)).getText().toString());
    }

    /** 设置's 定位方式 switched to 腾讯 and back to 百度, each row tapped where drawn: the setting row reads 百度 again. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void locationMethodSwitchesBackToBaidu() {
        SettingActivity setting = settingsFromMeTab();
        click(setting, R.id.setting_location);
        LocationMethodSettingActivity method = next(setting);
        tapAt(method, method.findViewById(R.id.item_tencent));
        assertEquals(2, CAMApp.getLocationMethod());
        assertEquals(View.GONE, method.findViewById(R.id.radio_bd).getVisibility());
        tapAt(method, method.findViewById(R.id.item_bd));
        assertEquals(0, CAMApp.getLocationMethod());
        assertEquals(View.VISIBLE, method.findViewById(R.id.radio_bd).getVisibility());
        tapAt(method, method.findViewById(R.id.locationmethod_back_layout));
        assertTrue(method.isFinishing());
        returnResult(setting, method);
        assertEquals("百度", ((TextView) setting.findViewById(R.id.location_text)).getText().toString());
    }

    /** On the password screen 忘记密码 offers to call the company's administrator (王经理, the manager of its top department). */
    @Test
    public void forgottenPasswordOffersTheAdministrator() {
        app.getSpUtil("UserAgreement").saveData("userAgree", "agree");
        Activity bindView = next(launchSplash());
        bind(bindView, STAFF);
        Activity pwdLogin = next(bindView);
        click(pwdLogin, R.id.pwd_login_forget_pwd);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        List<TextView> texts = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class);
        assertTrue(texts.stream().anyMatch(t -> "请联系系统管理员13800000001重置密码".equals(t.getText().toString())));
        assertTrue(texts.stream().anyMatch(t -> "拨电话".equals(t.getText().toString())));
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * The app started again by the launcher after its process ended: CAMApp as a new process has it
     * (its fields as constructed, no staff signed in, onCreate run), then the bound phone signs in.
     */
    private CAMActivity startAgain(CAMActivity main) throws ReflectiveOperationException {
        main.finish();
        CAMApp fresh = new CAMApp();
        for (Field f : CAMApp.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(app, f.get(fresh));
            }
        }
        app.setAllParamsToDefaultValue();
        CAMApp.setLocationMethod(0); // a new process's static
        app.onCreate();
        CAMActivity again = next(launchSplash());
        shadowOf(again.getLocalActivityManager().getCurrentActivity()).setParent(again);
        return again;
    }

    /** 设置's 定位方式 set to 腾讯 stays after the app is started again: the row reads 腾讯 and checks locate by it. */
    @Test
    public void locationMethodOutlivesARestart() throws ReflectiveOperationException {
        CAMActivity main = signIn(STAFF, PASSWORD);
        SettingActivity setting = settingsFromMeTab(main);
        click(setting, R.id.setting_location);
        LocationMethodSettingActivity method = next(setting);
        click(method, R.id.item_tencent);
        method.finish();
        setting.finish();

        setting = settingsFromMeTab(startAgain(main));
        assertEquals("腾讯", ((TextView) setting.findViewById(R.id.location_text)).getText().toString());
        assertEquals(2, CAMApp.getLocationMethod());
    }

    /** 设置's 打卡备注条数 stays with its staff: 李明's 5 after the app is started again, 王经理's own after 注销. */
    @Test
    public void tipAmountOutlivesARestartAndStaysWithItsStaff() throws ReflectiveOperationException {
        CAMActivity main = signIn(STAFF, PASSWORD);
        SettingActivity setting = settingsFromMeTab(main);
        click(setting, R.id.goto_numsetting_lay);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NumeralSelect && ShadowDialog.getLatestDialog().isShowing());
        Dialog pick = ShadowDialog.getLatestDialog();
        ((WheelView) pick.findViewById(R.id.numeral_wheel)).setCurrentItem(5);
        pick.findViewById(R.id.numeral_OkButton).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, server().store().find("staffs", "cellphone", STAFF).optInt("tipamount"));
        setting.finish();

        CAMActivity again = startAgain(main);
        setting = settingsFromMeTab(again);
        assertEquals("5", ((TextView) setting.findViewById(R.id.goto_numsetting_text)).getText().toString());
        setting.finish();

        SettingActivity managers = settingsFromMeTab(switchUser(again, MANAGER, PASSWORD));
        assertEquals("不显示", ((TextView) managers.findViewById(R.id.goto_numsetting_text)).getText().toString());
    }

    /**
     * 李明's log list keeps his logs on the phone; 设置 → 清除缓存 lists them as 工作日志, and its 清除缓存 →
     * 清除, each tapped where drawn, clears them: the row leaves, 完成 shows and the app goes on.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cacheClearedAndTheAppGoesOn() {
        grantStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CAMActivity main = signIn(STAFF, PASSWORD);
        StaffLogListActivity logs = openTile(main, "工作日志");
        tapAt(logs, logs.findViewById(R.id.go_addworklog));
        AddWorkLogActivity add = next(logs);
        click(add, R.id.worklogtype);
        Intent typeList = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(typeList, Activity.RESULT_OK, new Intent().putExtra("type", "日报"));
        type(add, R.id.Editcontent, "盘点了仓库库存");
        click(add, R.id.submit_btn);
        waitFor(() -> server().store().find("worklogs", "content", "盘点了仓库库存") != null);
        StaffLogListActivity again = openTile(main, "工作日志");
        waitFor(() -> textView(again, "盘点了仓库库存") != null);
        File kept = new File(Environment.getExternalStorageDirectory(), "worklog/staffWorklog/" + CAMApp.tenant + "/" + app.getSelfId());
        waitFor(() -> kept.list() != null && kept.list().length > 0);

        SettingActivity setting = settingsFromMeTab(main);
        View row = setting.findViewById(R.id.goto_delcache_lay);
        waitFor(() -> row.getBottom() > 0); // laid out, below the screen's end: a user scrolls to it
        ScrollView body = (ScrollView) row.getParent().getParent();
        body.scrollTo(0, row.getBottom());
        tapAt(setting, row);
        DelCacheActivity cache = next(setting);
        TextView scanned = cache.findViewById(R.id.scan_text);
        waitFor(() -> "扫描完成".equals(scanned.getText().toString()));
        assertTrue(textView(cache, "工作日志") != null);
        tapAt(cache, cache.findViewById(R.id.del_cache_btn));
        Dialog ask = ShadowDialog.getLatestDialog();
        tapIn(ask.getWindow().getDecorView(), ask.findViewById(R.id.cache_del_album));

        View done = cache.findViewById(R.id.del_finish_btn);
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) cache.findViewById(R.id.cachelist)).getAdapter().getCount());
        assertEquals(0, kept.list().length);
        tapAt(cache, done);
        assertTrue(cache.isFinishing());
    }
}
