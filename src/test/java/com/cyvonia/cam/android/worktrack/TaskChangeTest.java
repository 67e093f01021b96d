package com.cyvonia.cam.android.worktrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.mission.activity.MissionDetailActivity;
import com.cyvonia.cam.android.mission.activity.MissionFormActivity;
import com.cyvonia.cam.android.mission.activity.MissionLogCardActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.view.SlipButton;
import com.cyvonia.cam.android.worktrack.activity.WorkTrackActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * A task changed from its detail (the work track's task, its card's 查看详情): its leader's form
 * sends an action (重要) and the changed fields (保存), which the backend keeps, so that the track
 * and the task store of its member, synced from the backend, give the task as changed. On a phone
 * screen, each control tapped where it is drawn (the form scrolled to its 保存). A class of its
 * own: it renames the seeded task that WorkTrackActivityTest's tests open by its name.
 */
public class TaskChangeTest extends AppTestBase {

    private static final String TITLE = "门店改造方案（二期）";

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leaderChangesHisTaskFromItsDetail() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        grantStorage();
        // 王经理 leads 门店改造方案: its card's 查看详情 opens his form
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        MissionLogCardActivity card = openCard(openTile(main, "工作轨迹"), "门店改造方案");
        tapAt(card, card.findViewById(R.id.mission_log_card_detail_layout));
        MissionFormActivity form = next(card);
        tapAt(form, form.findViewById(R.id.mission_detail_important_slipbtn));
        waitFor(() -> "已设为重要".equals(ShadowToast.getTextOfLatestToast()));
        type(form, R.id.mission_detail_title, TITLE);
        type(form, R.id.mission_detail_content, "一楼门头与橱窗");
        View save = form.findViewById(R.id.mission_detail_done);
        assertEquals("保存", ((TextView) save).getText().toString());
        save.requestRectangleOnScreen(new Rect(0, 0, save.getWidth(), save.getHeight()), true);
        tapAt(form, save);
        waitFor(form::isFinishing);
        returnResult(card, form);

        // 李明, its member: his track gives the task as changed, and so does its card's detail
        main = switchUser(main, STAFF, PASSWORD);
        runBaseDataService();
        card = openCard(openTile(main, "工作轨迹"), TITLE);
        click(card, R.id.mission_log_card_detail_layout);
        MissionDetailActivity detail = next(card);
        assertEquals(TITLE, ((TextView) detail.findViewById(R.id.mission_detail_title)).getText().toString());
        assertEquals("一楼门头与橱窗", ((TextView) detail.findViewById(R.id.mission_detail_content)).getText().toString());
        assertTrue(((SlipButton) detail.findViewById(R.id.mission_detail_important_slipbtn)).getStatus());
    }

    /** On the work track, once its task sync has stored the staff's tasks, the task of the day with this title opens its card. */
    private MissionLogCardActivity openCard(WorkTrackActivity track, String title) {
        waitFor(() -> app.getSpMissionVersionUtil(app.getTenant()).getVersion() > 0);
        track.findViewById(R.id.work_track_time_lay).performClick();
        press(track, title);
        MissionLogCardActivity card = next(track);
        waitFor(() -> !card.findViewById(R.id.progressbar).isShown());
        return card;
    }
}
