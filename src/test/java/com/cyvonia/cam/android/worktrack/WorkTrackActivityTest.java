package com.cyvonia.cam.android.worktrack;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.mission.activity.MissionFragmentActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.worktrack.activity.WorkTrackActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The work track (workbench "工作痕迹"): today's checks from the backend on the track, with their
 * place; the tasks it syncs into the app's task store list in the task list.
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
    public void theTrackBringsHisTasksToTheTaskList() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        openTile(main, "工作轨迹");
        // the track's task sync has stored the version of the tasks it brought
        waitFor(() -> app.getSpMissionVersionUtil(app.getTenant()).getVersion() > 0);

        // the task list of the app's task store (nothing in the app starts it but a pushed task's
        // log card, MissionLogCardActivity.whenBack): the seeded task that 李明 is a member of
        MissionFragmentActivity tasks = Robolectric.buildActivity(MissionFragmentActivity.class,
                new Intent(main, MissionFragmentActivity.class)).setup().get();
        waitFor(() -> holdsText(tasks.getWindow().getDecorView(), "门店改造方案"));
    }
}
