package com.cyvonia.cam.android.videomeeting;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.OfficeActivity;
import com.cyvonia.cam.android.phone.activity.SplashActivity;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.push.JGPushMessageReceiver;
import com.cyvonia.cam.android.phone.util.FunctionUtil;
import com.cyvonia.cam.android.videomeeting.activity.AVMeetRecordActivity;
import com.cyvonia.cam.android.videomeeting.activity.VideoMeetingJoinActivity;
import com.cyvonia.cam.android.videomeeting.activity.VideoMeetingListActivity;
import com.cyvonia.cam.android.videomeeting.activity.VideoMeetingPushAcceptActivity;
import com.cyvonia.cam.android.videomeeting.activity.VideoMeetingPushDetailActivity;
import com.cyvonia.cam.android.videomeeting.activity.VideoMeetingStartActivity;
import com.cyvonia.cam.android.videomeeting.util.VideoMeetUtil;

import cn.jpush.android.api.NotificationMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Audio and video meetings (workbench type 74, OfficeActivity.gotoActivity): the list shows the
 * stand-in's meetings; a meeting started from it reaches the stand-in once the meeting screen
 * reports it connected; a start without topic and a join without number are refused; a pushed
 * invitation shows the meeting's topic, and closes when the meeting has ended; one left ringing
 * closes after a minute and gives the phone its lock screen back; a tapped meeting push keeps the
 * meeting for the video service to join; an ended meeting's 会议纪要 shows its speakers' rows, where a
 * long press on a colleague's avatar offers call and message, not the profile.
 */
public class VideoMeetingTest extends AppTestBase {

    private static JSONObject meeting(String topic, int state) throws JSONException {
        long now = System.currentTimeMillis();
        return server().store().insert("videomeetings", new JSONObject().put("topic", topic).put("host", "s2")
                .put("number", "987654321").put("state", state).put("starttime", now).put("actualstarttime", now)
                .put("list", new JSONArray().put(new JSONObject().put("staffid", "s1"))));
    }

    private VideoMeetingListActivity openList() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        main.switchTabs(1);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof OfficeActivity);
        OfficeActivity office = (OfficeActivity) main.getLocalActivityManager().getCurrentActivity();
        FunctionBean tile = new FunctionBean();
        tile.setType(FunctionUtil.VIDEOMEETING);
        office.gotoActivity(tile);
        return next(office);
    }

    @Test
    public void meetingsListed() throws Exception {
        meeting("远程周会", 1);
        VideoMeetingListActivity list = openList();

        waitFor(() -> holdsText(list.getWindow().getDecorView(), "远程周会"));
        assertTrue(holdsText(list.getWindow().getDecorView(), "正在进行"));
    }

    @Test
    public void startedMeetingReachesServer() {
        VideoMeetingListActivity list = openList();
        click(list, R.id.add_layout);
        VideoMeetingStartActivity start = next(list);

        type(start, R.id.start_video_topic_edit, "方案讨论");
        click(start, R.id.startLayout);
        // what the meeting screen broadcasts once its meeting is connected
        app.sendBroadcast(new Intent(VideoMeetingStartActivity.INTENT_FILTER_MEETINGSUC).setPackage(app.getPackageName()));

        waitFor(() -> server().store().find("videomeetings", "topic", "方案讨论") != null);
        assertEquals("s1", server().store().find("videomeetings", "topic", "方案讨论").optString("host"));
        waitFor(start::isFinishing);
    }

    @Test
    public void startWithoutTopicRefused() {
        VideoMeetingListActivity list = openList();
        click(list, R.id.add_layout);
        VideoMeetingStartActivity start = next(list);

        // the topic starts as the user's own meeting; the user clears it
        type(start, R.id.start_video_topic_edit, "");
        click(start, R.id.startLayout);

        waitFor(() -> "请输入会议主题".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void joinWithoutNumberRefused() {
        VideoMeetingListActivity list = openList();
        click(list, R.id.join_layout);
        VideoMeetingJoinActivity join = next(list);

        click(join, R.id.startLayout);

        waitFor(() -> "请输入会议号".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pushedInvitationShowsTopic() throws Exception {
        JSONObject m = meeting("紧急协调会", 1);
        signIn(MANAGER, PASSWORD);
        Intent push = new Intent(app, VideoMeetingPushAcceptActivity.class);
        push.putExtra("extra_is_sound", false);
        push.putExtra("extra_is_vibrator", false);
        push.putExtra("tenantid", app.getTenant());
        push.putExtra("id", m.optString("id"));
        VideoMeetingPushAcceptActivity accept = Robolectric.buildActivity(VideoMeetingPushAcceptActivity.class, push)
                .setup().get();

        waitFor(() -> holdsText(accept.getWindow().getDecorView(), "紧急协调会"));
    }

    @Test
    public void endedMeetingInvitationCloses() throws Exception {
        JSONObject m = meeting("已结束的会", 2);
        signIn(MANAGER, PASSWORD);
        Intent push = new Intent(app, VideoMeetingPushAcceptActivity.class);
        push.putExtra("extra_is_sound", false);
        push.putExtra("extra_is_vibrator", false);
        push.putExtra("tenantid", app.getTenant());
        push.putExtra("id", m.optString("id"));
        VideoMeetingPushAcceptActivity accept = Robolectric.buildActivity(VideoMeetingPushAcceptActivity.class, push)
                .setup().get();

        waitFor(() -> accept.isFinishing() && "会议已结束".equals(ShadowToast.getTextOfLatestToast())); // T shows it from a timer thread
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void tappedMeetingPushKeepsTheMeetingToJoin() throws Exception {
        JSONObject m = meeting("项目复盘会", 1);
        signIn(MANAGER, PASSWORD);
        NotificationMessage message = new NotificationMessage();
        message.notificationExtras = "{\"type\":9798,\"id\":\"" + m.optString("id") + "\"}";
        new JGPushMessageReceiver().onNotifyMessageOpened(app, message);
        Activity shown = Robolectric.buildActivity(CAMActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        while (shown instanceof CAMActivity || shown instanceof SplashActivity) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shown = next(shown);
        }
        Activity detail = shown;
        assertEquals(VideoMeetingPushDetailActivity.class, detail.getClass());

        // the meeting's parameters are kept for the video service to join, and the wait overlay goes
        waitFor(() -> m.optString("id").equals(VideoMeetUtil.getMeetId(detail)));
        assertEquals(View.GONE, detail.findViewById(R.id.baffleLayout).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void unansweredInvitationRelocksPhone() throws Exception {
        JSONObject m = meeting("无人接听的会", 1);
        signIn(MANAGER, PASSWORD);
        // the phone's alarm tone, which the invitation rings with
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, tone.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(180000, 0));
        Intent push = new Intent(app, VideoMeetingPushAcceptActivity.class);
        push.putExtra("extra_is_vibrator", false);
        push.putExtra("tenantid", app.getTenant());
        push.putExtra("id", m.optString("id"));
        VideoMeetingPushAcceptActivity accept = Robolectric.buildActivity(VideoMeetingPushAcceptActivity.class, push)
                .setup().get();
        waitFor(() -> holdsText(accept.getWindow().getDecorView(), "无人接听的会"));
        KeyguardManager.KeyguardLock lock = ReflectionHelpers.getField(accept, "keyguardLock");
        assertFalse(shadowOf(lock).isEnabled());

        // nobody answers for a minute
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        assertTrue(accept.isFinishing());
        assertTrue(shadowOf(lock).isEnabled());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void recordSpeakerLongPressedOpensNoProfile() throws Exception {
        long now = System.currentTimeMillis();
        meeting("季度总结会", 2).put("hasrecord", true).put("endtime", now).put("records", new JSONArray().put(new JSONObject()
                .put("id", "r1").put("staffid", "s2").put("name", "李明").put("time", now).put("fid", "f1").put("second", 12)));
        grantStorage();
        VideoMeetingListActivity list = openList();
        runBaseDataService();
        waitFor(() -> textView(layOut(list), "会议纪要") != null);
        tapAt(list, textView(list, "会议纪要"));
        AVMeetRecordActivity record = next(list);
        waitFor(() -> record.findViewById(R.id.chat_left_icon) != null);
        longPressAt(record, layOut(record).findViewById(R.id.chat_left_icon));

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(record).getNextStartedActivity());
    }
}
