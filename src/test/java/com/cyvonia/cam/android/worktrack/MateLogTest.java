package com.cyvonia.cam.android.worktrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvonia.cam.android.mission.activity.MissionEstimateFormActivity;
import com.cyvonia.cam.android.mission.activity.MissionEstimateListActivity;
import com.cyvonia.cam.android.mission.activity.MissionMateLogActivity;
import com.cyvonia.cam.android.phone.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 任务评价's 日志 of a member: the leader's form of 李明 lists his logs of the task, the newest 20,
 * and 查看更多 adds his older ones; a pull from the top rereads his newest. His 25 logs and a newer one of 张华 are the task's before the test
 * (written into the stand-in's store as its log-writing screen keeps them), which the task's card
 * syncs to the phone on the way to 评价; so is a log of 张华's with its progress (李明's left as counted).
 */
public class MateLogTest extends EstimateTestBase {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void moreAddsHisOlderLogs() throws JSONException {
        long at = System.currentTimeMillis() - 86400000L;
        log("s3", at + 26 * 60000L, "张华的日志");
        List<String> his = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            log("s2", at + i * 60000L, "李明的日志" + i);
            his.add(0, "李明 李明的日志" + i);
        }
        MissionMateLogActivity logs = logsOf("李明");
        ListView lv = logs.findViewById(R.id.missionlog_mate_listview);
        waitFor(() -> !logs.findViewById(R.id.progressbar).isShown() && rows(lv).size() == 20);
        assertEquals(his.subList(0, 20), rows(lv));

        // once the list has jumped to its top (selectBottom), scrolled to its end: 查看更多 adds the older five
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tapAt(logs, textView(logs, "查看更多"));
        waitFor(() -> !rows(lv).equals(his.subList(0, 20)));
        assertEquals(his, rows(lv));

        // pulled down once back at its top, it rereads his newest 20, not the task's newest
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        dragAt(logs, lv, 0, 400);
        waitFor(() -> rows(lv).size() == 20);
        assertEquals(his.subList(0, 20), rows(lv));
    }

    /**
     * 张华's log with its progress, in his 日志 as drawn: his avatar left of his name, the time on the
     * name's line at its right, the text below, and a flat bar of the progress below them, no wheel.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLogRowShowsAvatarNameTimeTextAndBar() throws JSONException {
        long now = System.currentTimeMillis();
        server().store().insert("missionlogs", new JSONObject().put("taskid", "m1").put("staff", "s3")
                .put("createtime", now).put("version", now).put("type", 0)
                .put("content", new JSONObject().put("text", "橱窗完成").put("progress", 0.4)));
        MissionMateLogActivity logs = logsOf("张华");
        waitFor(() -> !logs.findViewById(R.id.progressbar).isShown() && textView(layOut(logs), "橱窗完成\n任务进度(40%)") != null);
        View row = row(textView(layOut(logs), "橱窗完成\n任务进度(40%)"), R.id.mission_log_card_contect_layout);
        Rect face = at(row.findViewById(R.id.mission_log_card_face_layout));
        Rect name = at(row.findViewById(R.id.mission_log_card_name));
        Rect time = at(row.findViewById(R.id.mission_log_card_date));
        Rect text = at(row.findViewById(R.id.mission_log_card_content));
        ProgressBar bar = row.findViewById(R.id.mission_log_card_bottom_progressbar);
        assertTrue(face.width() > 0 && face.right <= name.left && name.top < face.bottom);
        assertTrue(name.right <= time.left && name.top < time.bottom && time.top < name.bottom);
        assertTrue(text.top >= name.bottom && text.left >= face.right);
        assertTrue(bar.isShown() && !bar.isIndeterminate() && bar.getProgress() == 40);
        assertTrue(at(bar).top >= text.bottom && at(bar).width() > 10 * at(bar).height());
    }

    /**
     * On a phone whose language writes 0,45 (German), 张华's log of 45% shows in the task's card and
     * in his 日志 as anywhere else, the 待评价 row with his progress on the way.
     */
    @Test
    @Config(qualifiers = "de-rDE-w360dp-h640dp")
    public void aFractionalProgressShowsWhereTheDecimalMarkIsAComma() throws JSONException {
        long now = System.currentTimeMillis();
        server().store().insert("missionlogs", new JSONObject().put("taskid", "m1").put("staff", "s3")
                .put("createtime", now).put("version", now).put("type", 0)
                .put("content", new JSONObject().put("text", "门头完成").put("progress", 0.45)));
        MissionMateLogActivity logs = logsOf("张华");
        waitFor(() -> !logs.findViewById(R.id.progressbar).isShown() && textView(layOut(logs), "门头完成\n任务进度(45%)") != null);
    }

    /** A log of the task m1 (门店改造方案) by this staff, as MissionModule.addLog keeps it. */
    /** 王经理's estimate list → the staff's row → the form's log row, each tapped where it is drawn. */
    private MissionMateLogActivity logsOf(String name) {
        MissionEstimateListActivity list = openEstimates(signIn(MANAGER, PASSWORD));
        tapAt(list, row(textView(list, name), R.id.item_estimate_undone_layout));
        MissionEstimateFormActivity form = next(list);
        letRequestsEnd(); // the form takes no tap behind its wait overlay while it loads
        tapAt(form, form.findViewById(R.id.mission_estimate_log_layout));
        return next(form);
    }

    private static void log(String staff, long time, String text) throws JSONException {
        server().store().insert("missionlogs", new JSONObject().put("taskid", "m1").put("staff", staff)
                .put("createtime", time).put("version", time).put("type", 2)
                .put("content", new JSONObject().put("text", text)));
    }

    /** Where the view is drawn on the screen. */
    private static Rect at(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
    }

    /** Each log row of the list as drawn: its writer and its words. */
    private static List<String> rows(ListView lv) {
        List<String> rows = new ArrayList<>();
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            rows.add(((TextView) v.findViewById(R.id.mission_log_card_name)).getText() + " "
                    + ((TextView) v.findViewById(R.id.mission_log_card_content)).getText());
        }
        return rows;
    }
}
