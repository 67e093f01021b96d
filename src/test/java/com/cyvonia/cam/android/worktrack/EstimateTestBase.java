package com.cyvonia.cam.android.worktrack;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.mission.activity.MissionEstimateListActivity;
import com.cyvonia.cam.android.mission.activity.MissionFormActivity;
import com.cyvonia.cam.android.mission.activity.MissionLogCardActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.subview.DateSelect;
import com.cyvonia.cam.android.phone.subview.wheelutil.WheelView;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.worktrack.activity.WorkTrackActivity;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tests of 任务评价 and of the task's members changed in its detail: the seeded task 门店改造方案
 * reached from the work track as a user goes, its 评价 opened from its card's 查看详情. For 评价,
 * its leader (王经理) first makes it end at today's 00:00 (a time already past, on today's track
 * still) with 张华 among its members, unless an earlier test of the class has.
 */
public abstract class EstimateTestBase extends AppTestBase {

    /**
     * Right after signIn or switchUser (it runs the base-data download itself), from the staff's
     * main screen: 工作轨迹 → the day's 门店改造方案 → its card → 查看详情
     * (the leader's MissionFormActivity, a member's MissionDetailActivity) → 评价; returns 任务评价
     * with its lists loaded. A member's 评价 shows once the leader's has been opened (in this test
     * or an earlier one of the class): sign the leader in first and switchUser to the member.
     */
    protected MissionEstimateListActivity openEstimates(CAMActivity main) {
        MissionLogCardActivity card = openCard(main);
        Activity detail = openDetail(card);
        if (detail instanceof MissionFormActivity && !detail.findViewById(R.id.mission_detail_estimate_layout).isShown()) {
            pastItsEnd((MissionFormActivity) detail);
            returnResult(card, detail);
            detail = openDetail(card);
        }
        scrollTo(detail, detail.findViewById(R.id.mission_detail_estimate_layout));
        MissionEstimateListActivity list = next(detail);
        waitFor(() -> !list.findViewById(R.id.mission_estimate_baffle_plater_layout).isShown());
        return list;
    }

    /**
     * Right after signIn or switchUser (it runs the base-data download itself), from the staff's
     * main screen: 工作轨迹 → the day's 门店改造方案 → its card, once loaded.
     */
    protected MissionLogCardActivity openCard(CAMActivity main) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        grantStorage();
        runBaseDataService();
        WorkTrackActivity track = openTile(main, "工作轨迹");
        waitFor(() -> app.getSpMissionVersionUtil(app.getTenant()).getVersion() > 0);
        track.findViewById(R.id.work_track_time_lay).performClick();
        press(track, "门店改造方案");
        MissionLogCardActivity card = next(track);
        waitFor(() -> !card.findViewById(R.id.progressbar).isShown());
        return card;
    }

    /** On the leader's form: 结束 today's 00:00, 张华 among the members, a 描述; 保存 ('修改成功'). */
    private void pastItsEnd(MissionFormActivity form) {
        scrollTo(form, form.findViewById(R.id.mission_detail_end_layout));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DateSelect && ShadowDialog.getLatestDialog().isShowing());
        View wheels = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        LocalDate today = LocalDate.now();
        ((WheelView) wheels.findViewById(R.id.leavebill_monthandday)).setCurrentItem(
                (int) ChronoUnit.DAYS.between(today.minusYears(1).withDayOfYear(1), today));
        ((WheelView) wheels.findViewById(R.id.leavebill_hour)).setCurrentItem(0);
        ((WheelView) wheels.findViewById(R.id.leavebill_minute)).setCurrentItem(0);
        tapIn(wheels, wheels.findViewById(R.id.leavebill_date_time_OkButton));
        if (!((TextView) form.findViewById(R.id.mission_detail_mate)).getText().toString().contains("张华")) {
            scrollTo(form, form.findViewById(R.id.mission_detail_mate_layout));
            SelectStaffActivity picker = next(form);
            tapStaffRow(picker, "张华");
            tapAt(picker, picker.findViewById(R.id.add_finish_lay));
            returnResult(form, picker);
        }
        if (((TextView) form.findViewById(R.id.mission_detail_content)).getText().toString().trim().isEmpty()) {
            type(form, R.id.mission_detail_content, "一楼门头与橱窗");
        }
        scrollTo(form, form.findViewById(R.id.mission_detail_done));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()) && form.isFinishing());
    }

    /** The view scrolled into the screen laid out, then tapped where drawn. */
    protected static void scrollTo(Activity activity, View view) {
        layOut(activity);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        tapAt(activity, view);
    }

    /**
     * The screen laid out at the device's size; the texts of the view {@code textId} in the rows
     * that the list {@code listId} draws, top to bottom (e.g. 待评价's names:
     * mission_estimate_undone_list, item_estimate_undone_name).
     */
    protected static List<String> rowTexts(Activity activity, int listId, int textId) {
        layOut(activity);
        ViewGroup list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && text.isShown() && text.getWidth() > 0) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The row (the view {@code rowId}) that holds this view. */
    protected static View row(View text, int rowId) {
        View row = text;
        while (row.getId() != rowId) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The card's 查看详情, tapped where drawn; the screen it opens, once loaded. */
    protected static Activity openDetail(MissionLogCardActivity card) {
        tapAt(card, card.findViewById(R.id.mission_log_card_detail_layout));
        Activity detail = next(card);
        waitFor(() -> !detail.findViewById(R.id.baffle_plater_layout).isShown());
        return detail;
    }
}
