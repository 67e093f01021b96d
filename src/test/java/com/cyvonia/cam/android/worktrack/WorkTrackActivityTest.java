package com.cyvonia.cam.android.worktrack;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.swipelay.SwipeLayout;
import com.cyvonia.cam.android.flowcenter.FlowCenterTest;
import com.cyvonia.cam.android.mission.activity.MissionDetailActivity;
import com.cyvonia.cam.android.mission.activity.MissionLogCardActivity;
import com.cyvonia.cam.android.mission.activity.MissionMemActivity;
import com.cyvonia.cam.android.mission.activity.MissionSendLogActivity;
import com.cyvonia.cam.android.mission.adapter.LogListSwipeAdapter;
import com.cyvonia.cam.android.mission.bean.Missionlog;
import com.cyvonia.cam.android.mission.http.MissionHttp;
import com.cyvonia.cam.android.mission.service.UploadMissionService;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.worktrack.activity.WorkTrackActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The work track (workbench "工作轨迹"): today's checks from the backend on the track, with their
 * place; his task of the day on it opens from the task store that the track syncs, with its logs,
 * and a log he writes there is listed, with the picture he sends with it; he deletes a log of his
 * there, and no one else can.
 */
public class WorkTrackActivityTest extends AppTestBase {

    @Test
    public void todaysCheckIsOnTheTrack() throws JSONException {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService(); // the track is the signed-in staff's own, found in the staff list
        server().store().insert("checks", new JSONObject().put("staffid", "s2").put("checktype", 0)
                .put("checktime", System.currentTimeMillis()).put("lat", 31.2397).put("lng", 121.4998)
                .put("location", "上海市浦东新区世纪大道").put("memo", "").put("result", "外勤"));

        Intent intent = new Intent(main, WorkTrackActivity.class);
        intent.putExtra("back", "工作");
        WorkTrackActivity track = Robolectric.buildActivity(WorkTrackActivity.class, intent).setup().get();

        track.findViewById(R.id.work_track_time_lay).performClick();
        waitFor(() -> holdsText(track.getWindow().getDecorView(), "世纪大道"));
    }

    /** On a phone's screen 王经理's 工作轨迹 → 筛选 → 员工 → 李明 → 确定, each tapped where drawn, asks for and titles 李明's track. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void managerFiltersTheTrackByHisStaff() {
        grantStorage();
        // the track's task sync asks for the calendar: its request would be the screen started next
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        WorkTrackActivity track = openTile(main, "工作轨迹");
        tapAt(track, track.findViewById(R.id.work_track_filter_img));
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        // 员工 opens the picker once the track has his staff (正在获取所管理的员工，请稍等.. until then)
        waitFor(() -> {
            tapIn(pop.getRootView(), pop.findViewById(R.id.work_tack_screen_staff));
            return shadowOf(track).peekNextStartedActivity() != null;
        });
        SelectStaffActivity picker = next(track);
        tapStaffRow(picker, "李明");
        if (!picker.isFinishing()) {
            click(picker, R.id.add_finish_lay);
        }
        returnResult(track, picker);
        int logged = server().logLines().size();
        tapIn(pop.getRootView(), pop.findViewById(R.id.work_tack_screen_submit_btn));
        waitFor(() -> server().logLines().subList(logged, server().logLines().size()).stream()
                .anyMatch(l -> l.contains("/mobile/track?") && l.contains("\"staffid\":\"s2\"")));
        assertTrue(holdsText(track.getWindow().getDecorView(), "李明工作轨迹"));
    }

    /**
     * On a phone's screen 王经理 picks 李明 in 筛选 and the track comes back to the front: it stays his
     * own track, as its title says, until he taps 确定.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedStaffWaitsForSubmit() {
        grantStorage();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        WorkTrackActivity track = openTile(main, "工作轨迹");
        tapAt(track, track.findViewById(R.id.work_track_filter_img));
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        waitFor(() -> {
            tapIn(pop.getRootView(), pop.findViewById(R.id.work_tack_screen_staff));
            return shadowOf(track).peekNextStartedActivity() != null;
        });
        SelectStaffActivity picker = next(track);
        controller(track).pause().stop(); // the picker covers the track
        tapStaffRow(picker, "李明");
        if (!picker.isFinishing()) {
            click(picker, R.id.add_finish_lay);
        }
        int logged = server().logLines().size();
        controller(track).restart().start();
        returnResult(track, picker);
        controller(track).resume();
        View baffle = track.findViewById(R.id.work_track_baffle);
        waitFor(() -> baffle.getVisibility() != View.VISIBLE);
        assertFalse(server().logLines().subList(logged, server().logLines().size()).stream()
                .anyMatch(l -> l.contains("/mobile/track?") && l.contains("\"staffid\":\"s2\"")));
        assertTrue(holdsText(track.getWindow().getDecorView(), "王经理工作轨迹"));

        tapIn(pop.getRootView(), pop.findViewById(R.id.work_tack_screen_submit_btn));
        waitFor(() -> server().logLines().subList(logged, server().logLines().size()).stream()
                .anyMatch(l -> l.contains("/mobile/track?") && l.contains("\"staffid\":\"s2\"")));
        assertTrue(holdsText(track.getWindow().getDecorView(), "李明工作轨迹"));
    }

    @Test
    public void hisTaskOnTheTrackOpensFromTheTaskStore() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        WorkTrackActivity track = openTile(main, "工作轨迹");
        // the track's task sync has stored his tasks (the version it was given)
        waitFor(() -> app.getSpMissionVersionUtil(app.getTenant()).getVersion() > 0);
        track.findViewById(R.id.work_track_time_lay).performClick();

        // today's work on his track, the seeded task that 李明 is a member of, opens its log card,
        // which finds the task in the task store: the time left until its end; its loading mark goes
        press(track, "门店改造方案");
        MissionLogCardActivity card = next(track);
        waitFor(() -> holdsText(card.getWindow().getDecorView(), "剩余"));
        waitFor(() -> !loading(card));

        // he writes a log from the card, which lists it
        click(card, R.id.navigation_right_layout);
        MissionSendLogActivity send = next(card);
        type(send, R.id.missionlog_send_et, "方案初稿已完成");
        click(send, R.id.navigation_right_layout);
        waitFor(send::isFinishing);
        returnResult(card, send);
        waitFor(() -> holdsText(card.getWindow().getDecorView(), "方案初稿已完成"));

        // opened again, the card has the task's logs from the server: his log, at its version
        click(card, R.id.navigation_back_layout);
        press(track, "门店改造方案");
        MissionLogCardActivity again = next(track);
        waitFor(() -> app.getMissionInfoDbHelper(app.getTenant()).getMissionLogVersion("m1") > 0);
        waitFor(() -> holdsText(again.getWindow().getDecorView(), "方案初稿已完成"));
    }

    @Test
    public void heDeletesHisOwnLogAndNoOneElseCan() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        WorkTrackActivity track = openTile(main, "工作轨迹");
        MissionLogCardActivity card = openCard(track);
        String kept = "现场勘察完成" + System.nanoTime(), gone = "材料清单待确认" + System.nanoTime();
        write(card, kept);
        write(card, gone);
        click(card, R.id.navigation_back_layout);

        // on the card again, he swipes his log open and taps 删除: it leaves the card, and is not
        // there when the card opens next
        MissionLogCardActivity again = openCard(track);
        View row = row(again, gone);
        ((SwipeLayout) row.findViewById(R.id.mission_log_list_item_swipelay)).open(false);
        row.findViewById(R.id.mission_log_list_item_swipe_del_btn).performClick();
        waitFor(() -> row(again, gone) == null);
        click(again, R.id.navigation_back_layout);
        MissionLogCardActivity next = openCard(track);
        waitFor(() -> row(next, kept) != null);
        assertNull(row(next, gone));
        assertTrue(log(gone).optBoolean("deleted"));

        // another staff, his manager, who leads the task, is refused the delete of the log he kept
        // (the card offers 删除 only on one's own logs; the request is the card's own)
        JSONObject log = log(kept);
        main = switchUser(main, MANAGER, PASSWORD);
        int[] answer = {-1};
        MissionHttp.postDeleteLog(main, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = msg.what;
            }
        }, "m1", log.optString("id"));
        waitFor(() -> answer[0] != -1);
        assertEquals(101, answer[0]);
        assertFalse(log.optBoolean("deleted"));
    }

    /**
     * On a phone's screen he writes a log on the card, then drags another of his logs open and taps
     * its 删除: the deleted log leaves the card and each other log is listed once.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLogDeletedAfterOneIsWrittenLeavesEachOtherOnce() {
        grantStorage();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        WorkTrackActivity track = openTile(main, "工作轨迹");
        MissionLogCardActivity card = openCard(track);
        String kept = "水电改线完成" + System.nanoTime(), gone = "灯具型号待定" + System.nanoTime();
        write(card, kept);
        write(card, gone);
        click(card, R.id.navigation_back_layout);

        MissionLogCardActivity again = openCard(track);
        String added = "墙面找平完成" + System.nanoTime();
        write(again, added);
        View row = FlowCenterTest.scrollTo(again, gone);
        while (!(row instanceof SwipeLayout)) {
            row = (View) row.getParent();
        }
        dragAt(again, row, -200 * again.getResources().getDisplayMetrics().density);
        tapAt(again, row.findViewById(R.id.mission_log_list_item_swipe_del_btn));
        waitFor(() -> log(gone).optBoolean("deleted") && !loading(again));
        assertNull(row(again, gone));
        assertEquals(1, rows(again, kept));
        assertEquals(1, rows(again, added));
    }

    @Test
    public void aPictureSentWithHisLogIsOnTheCard() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // a photo in the phone's album (storage mounted, as on a phone)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(Environment.getExternalStoragePublicDirectory("DCIM"), "现场" + System.nanoTime() + ".jpg");
        photo.getParentFile().mkdirs();
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(90, 140, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        WorkTrackActivity track = openTile(main, "工作轨迹");
        MissionLogCardActivity card = openCard(track);
        click(card, R.id.navigation_right_layout);
        MissionSendLogActivity send = next(card);
        String text = "门头已拆除" + System.nanoTime();
        type(send, R.id.missionlog_send_et, text);
        // the add tile of the pictures, 从相册选择, the album's photo
        GridView pictures = send.findViewById(R.id.missionlog_photo_grid);
        tapAt(send, pictures.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list's click follows the press
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_album).performClick();
        waitFor(() -> shadowOf(send).peekNextStartedActivityForResult() != null);
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> pictures.getAdapter().getCount() == 2); // the photo, then the add tile
        click(send, R.id.navigation_right_layout);
        waitFor(send::isFinishing);
        returnResult(card, send);
        // the upload of the log's pictures that the app starts, run as the host would
        Robolectric.buildService(UploadMissionService.class, startedService(UploadMissionService.class))
                .create().startCommand(0, 1);
        String logId = log(text).optString("id");
        waitFor(() -> server().store().find("attachments", "recordid", logId) != null);

        // opened again, the card has the log from the server with its picture
        click(card, R.id.navigation_back_layout);
        MissionLogCardActivity again = openCard(track);
        waitFor(() -> row(again, text) != null);
        GridView shown = row(again, text).findViewById(R.id.mission_log_picture_gridview);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(1, shown.getAdapter().getCount());
    }

    /** On a phone's screen: the task detail's 参与人 lists 李明 under 任务参与者, whose back, tapped where drawn, leaves it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void taskMembersScreenListsHimAndGoesBack() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        MissionLogCardActivity card = openCard(openTile(main, "工作轨迹"));
        click(card, R.id.mission_log_card_detail_layout);
        MissionDetailActivity detail = next(card);
        click(detail, R.id.mission_detail_mate_layout);
        MissionMemActivity members = next(detail);
        waitFor(() -> holdsText(members.findViewById(R.id.lv_detail_top_list), "李明"));
        assertEquals("任务参与者", ((TextView) members.findViewById(R.id.tv_detail_top_title)).getText().toString());
        tapAt(members, members.findViewById(R.id.mates_multi_title_left_layout));
        assertTrue(members.isFinishing());
    }

    /**
     * On a phone's screen, his task with more than 20 logs: the card's 查看更多, tapped where drawn,
     * adds the older logs, each log listed once; so too after he writes one on the card, and after he
     * deletes one there.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void moreLogsListEachLogOnce() {
        grantStorage();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        WorkTrackActivity track = openTile(main, "工作轨迹");
        MissionLogCardActivity card = openCard(track);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            texts.add("瓷砖铺贴" + System.nanoTime() + "第" + i + "段");
            write(card, texts.get(i));
        }
        click(card, R.id.navigation_back_layout);

        MissionLogCardActivity again = openCard(track);
        texts.add("踢脚线安装完成" + System.nanoTime());
        write(again, texts.get(21));
        more(again);
        for (String text : texts) {
            assertEquals(text, 1, rows(again, text));
        }

        String gone = texts.remove(10);
        View row = FlowCenterTest.scrollTo(again, gone);
        while (!(row instanceof SwipeLayout)) {
            row = (View) row.getParent();
        }
        dragAt(again, row, -200 * again.getResources().getDisplayMetrics().density);
        tapAt(again, row.findViewById(R.id.mission_log_list_item_swipe_del_btn));
        waitFor(() -> log(gone).optBoolean("deleted") && !loading(again));
        more(again);
        assertNull(row(again, gone));
        for (String text : texts) {
            assertEquals(text, 1, rows(again, text));
        }
    }

    /** On a phone's screen 李明 long-presses his leader's avatar on a log of the leader's: its dialog offers 打电话 and 发短信. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leadersAvatarLongPressedOffersCallAndMessage() {
        grantStorage();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        MissionLogCardActivity card = openCard(openTile(main, "工作轨迹"));
        String text = "门头设计已确认" + System.nanoTime();
        write(card, text);
        main = switchUser(main, STAFF, PASSWORD);
        runBaseDataService();
        MissionLogCardActivity his = openCard(openTile(main, "工作轨迹"));
        View row = FlowCenterTest.scrollTo(his, text);
        while (!(row instanceof SwipeLayout)) {
            row = (View) row.getParent();
        }
        View face = row.findViewById(R.id.mission_log_card_face);
        int[] at = new int[2];
        face.getLocationInWindow(at);
        long down = android.os.SystemClock.uptimeMillis();
        his.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down,
                android.view.MotionEvent.ACTION_DOWN, at[0] + face.getWidth() / 2f, at[1] + face.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(holdsText(dialog, "打电话") && holdsText(dialog, "发短信"));
    }

    /** The card's 查看更多 below its list, tapped where drawn; returns once the next page is listed, no log twice. */
    private static void more(MissionLogCardActivity card) {
        ListView list = card.findViewById(R.id.mission_log_card_listview);
        LogListSwipeAdapter adapter = (LogListSwipeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int shown = adapter.getCount();
        tapAt(card, FlowCenterTest.scrollTo(card, "查看更多"));
        waitFor(() -> adapter.getCount() > shown);
        Set<String> ids = new HashSet<>();
        for (Missionlog l : adapter.getLogList()) {
            assertTrue("twice: " + l.getLogid(), ids.add(l.getLogid()));
        }
    }

    /**
     * On the work track, once its task sync has stored his tasks, his task of the day opens its log
     * card; returns it once its loading mark has gone.
     */
    private MissionLogCardActivity openCard(WorkTrackActivity track) {
        waitFor(() -> app.getSpMissionVersionUtil(app.getTenant()).getVersion() > 0);
        track.findViewById(R.id.work_track_time_lay).performClick();
        press(track, "门店改造方案");
        MissionLogCardActivity card = next(track);
        waitFor(() -> !loading(card));
        return card;
    }

    /**
     * Whether the card shows a turning wait mark (its overlay's, laid over the card while it loads;
     * the title bar's own "progressbar" that findViewById finds first is never shown, and a log's
     * progress bar does not turn).
     */
    private static boolean loading(Activity card) {
        for (ProgressBar bar : views(card.getWindow().getDecorView(), ProgressBar.class)) {
            if (bar.isShown() && bar.isIndeterminate()) {
                return true;
            }
        }
        return false;
    }

    /** From the card's 写日志: the log's text, sent; the card gets the result. */
    private static void write(MissionLogCardActivity card, String text) {
        click(card, R.id.navigation_right_layout);
        MissionSendLogActivity send = next(card);
        type(send, R.id.missionlog_send_et, text);
        click(send, R.id.navigation_right_layout);
        waitFor(send::isFinishing);
        returnResult(card, send);
        waitFor(() -> row(card, text) != null);
    }

    /** The stand-in's row of 李明's log with this text. */
    private static JSONObject log(String text) {
        for (JSONObject l : server().store().findAll("missionlogs", "staff", "s2")) {
            if (l.optJSONObject("content") != null && text.equals(l.optJSONObject("content").optString("text"))) {
                return l;
            }
        }
        throw new AssertionError("no log " + text);
    }

    /** How many of the card's rows show the log with this text. */
    private static int rows(MissionLogCardActivity card, String text) {
        ListView list = card.findViewById(R.id.mission_log_card_listview);
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            n += row.findViewById(R.id.mission_log_list_item_swipelay) != null && holdsText(row, text) ? 1 : 0;
        }
        return n;
    }

    /** The card's row of the log that shows this text, or null. */
    private static View row(MissionLogCardActivity card, String text) {
        ListView list = card.findViewById(R.id.mission_log_card_listview);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.mission_log_list_item_swipelay) != null && holdsText(row, text)) {
                return row;
            }
        }
        return null;
    }
}
