package com.cyvonia.cam.android.worktrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
 * A cc added to a task from its detail (the work track's task, its card's 查看详情): its leader's
 * form saves it, and the form opened again gives it, with the task's members as they were (issue
 * 102). On a phone screen, each control tapped where it is drawn.
 */
public class TaskCcTest extends AppTestBase {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ccAddedFromTheDetailStaysWithTheMembers() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        grantStorage();
        // 王经理 leads 门店改造方案 (李明 its member): its card's 查看详情 opens his form
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        WorkTrackActivity track = openTile(main, "工作轨迹");
        waitFor(() -> app.getSpMissionVersionUtil(app.getTenant()).getVersion() > 0);
        track.findViewById(R.id.work_track_time_lay).performClick();
        press(track, "门店改造方案");
        MissionLogCardActivity card = next(track);
        waitFor(() -> !card.findViewById(R.id.progressbar).isShown());
        MissionFormActivity form = openForm(card);

        // 抄送: 张华 picked; a 描述; 保存
        scrollTo(form, form.findViewById(R.id.mission_detail_cc_layout));
        SelectStaffActivity picker = next(form);
        tapStaffRow(picker, "张华");
        tapAt(picker, picker.findViewById(R.id.add_finish_lay));
        returnResult(form, picker);
        type(form, R.id.mission_detail_content, "一楼门头与橱窗");
        scrollTo(form, form.findViewById(R.id.mission_detail_done));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()) && form.isFinishing());
        returnResult(card, form);

        // 查看详情 again: 张华 in 抄送, 李明 still in 参与者
        MissionFormActivity again = openForm(card);
        assertEquals("张华", ((TextView) again.findViewById(R.id.mission_detail_cc)).getText().toString());
        assertEquals("李明", ((TextView) again.findViewById(R.id.mission_detail_mate)).getText().toString());
    }

    /** The card's 查看详情, tapped where drawn; the leader's form it opens, once loaded. */
    private static MissionFormActivity openForm(MissionLogCardActivity card) {
        tapAt(card, card.findViewById(R.id.mission_log_card_detail_layout));
        MissionFormActivity form = next(card);
        waitFor(() -> !form.findViewById(R.id.baffle_plater_layout).isShown());
        return form;
    }

    /** The view scrolled into the screen laid out, then tapped where drawn. */
    private static void scrollTo(Activity activity, View view) {
        layOut(activity);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        tapAt(activity, view);
    }
}
