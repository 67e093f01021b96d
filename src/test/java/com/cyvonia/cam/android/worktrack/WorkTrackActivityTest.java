package com.cyvonia.cam.android.worktrack;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.mission.activity.MissionLogCardActivity;
import com.cyvonia.cam.android.mission.activity.MissionSendLogActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.worktrack.activity.WorkTrackActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The work track (workbench "工作轨迹"): today's checks from the backend on the track, with their
 * place; his task of the day on it opens from the task store that the track syncs, with its logs,
 * and a log he writes there is listed.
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
        waitFor(() -> !card.findViewById(R.id.progressbar).isShown());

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
}
