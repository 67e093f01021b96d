package com.cyvonia.cam.android.worktrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.mission.activity.MissionFormActivity;
import com.cyvonia.cam.android.mission.activity.MissionLogCardActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.worktrack.activity.WorkTrackActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * A task's 参与者 or 抄送 changed from its detail (the work track's task, its card's 查看详情, issue
 * 102): saved, the task's detail opened again lists its members and cc as changed. On a phone
 * screen, each control tapped where it is drawn. A class of its own: it changes the seeded task's
 * members.
 */
public class TaskMembersTest extends AppTestBase {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leaderAddsAMemberThatHisDetailKeeps() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        grantStorage();
        // 王经理 leads 门店改造方案 (李明 its member): 参与者 → 张华 added → 保存
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        MissionLogCardActivity card = openCard(openTile(main, "工作轨迹"), "门店改造方案");
        MissionFormActivity form = openForm(card);
        scrollTo(form, form.findViewById(R.id.mission_detail_mate_layout));
        SelectStaffActivity picker = next(form);
        tapStaffRow(picker, "张华");
        tapAt(picker, picker.findViewById(R.id.add_finish_lay));
        returnResult(form, picker);
        if (((TextView) form.findViewById(R.id.mission_detail_content)).getText().toString().trim().isEmpty()) {
            type(form, R.id.mission_detail_content, "一楼门头与橱窗");
        }
        scrollTo(form, form.findViewById(R.id.mission_detail_done));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()) && form.isFinishing());
        letRequestsEnd();
        returnResult(card, form);

        // 查看详情 opened again lists both members
        MissionFormActivity again = openForm(card);
        layOut(again);
        assertEquals("李明、张华", ((TextView) again.findViewById(R.id.mission_detail_mate)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ccAddedFromTheDetailStaysWithTheMembers() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        grantStorage();
        // 王经理's 门店改造方案: 抄送 → 陈静 picked → 保存
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        MissionLogCardActivity card = openCard(openTile(main, "工作轨迹"), "门店改造方案");
        MissionFormActivity form = openForm(card);
        String members = ((TextView) form.findViewById(R.id.mission_detail_mate)).getText().toString();
        scrollTo(form, form.findViewById(R.id.mission_detail_cc_layout));
        SelectStaffActivity picker = next(form);
        tapStaffRow(picker, "陈静");
        tapAt(picker, picker.findViewById(R.id.add_finish_lay));
        returnResult(form, picker);
        type(form, R.id.mission_detail_content, "一楼门头与橱窗");
        scrollTo(form, form.findViewById(R.id.mission_detail_done));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()) && form.isFinishing());
        letRequestsEnd();
        returnResult(card, form);

        // 查看详情 again: 陈静 in 抄送, the members as they were
        MissionFormActivity again = openForm(card);
        assertEquals("陈静", ((TextView) again.findViewById(R.id.mission_detail_cc)).getText().toString());
        assertEquals(members, ((TextView) again.findViewById(R.id.mission_detail_mate)).getText().toString());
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

    /** The card's 查看详情, tapped where drawn; the leader's form it opens, once loaded. */
    private static MissionFormActivity openForm(MissionLogCardActivity card) {
        tapAt(card, card.findViewById(R.id.mission_log_card_detail_layout));
        MissionFormActivity form = next(card);
        waitFor(() -> !form.findViewById(R.id.baffle_plater_layout).isShown());
        return form;
    }

    /** The view scrolled into the screen laid out, then tapped where drawn. */
    private static void scrollTo(MissionFormActivity form, View view) {
        layOut(form);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        tapAt(form, view);
    }
}
