package com.cyvonia.cam.android.worktrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyvonia.cam.android.mission.activity.MissionEstimateDetailActivity;
import com.cyvonia.cam.android.mission.activity.MissionEstimateFormActivity;
import com.cyvonia.cam.android.mission.activity.MissionEstimateListActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A member's evaluation on 任务评价's form, its check dialog, 已评价 and the detail. */
public class EstimateFormTest extends EstimateTestBase {

    /**
     * 王经理 evaluates 李明: the form shows each indicator's name and 5 stars within the rows the
     * list is sized to; 4 and 2 stars tapped and a remark, 提交, the check dialog lists the scores,
     * 评价: '评价成功', 已评价 lists 李明 with his stars (their mean, 3), and his row opens the detail
     * with each indicator's stars and the remark.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leaderEvaluatesAMember() {
        MissionEstimateListActivity list = openEstimates(signIn(MANAGER, PASSWORD));
        waitFor(() -> rowTexts(list, R.id.mission_estimate_undone_list, R.id.item_estimate_undone_name).contains("李明"));
        tapAt(list, row(textView(list, "李明"), R.id.item_estimate_undone_layout));
        MissionEstimateFormActivity form = next(list);
        waitFor(() -> !form.findViewById(R.id.baffle_plater_layout).isShown());

        List<String> names = rowTexts(form, R.id.mission_estimate_list, R.id.item_indicator);
        assertEquals(Arrays.asList("完成质量", "按时程度"), names);
        ListView rows = form.findViewById(R.id.mission_estimate_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            RatingBar bar = row.findViewById(R.id.item_ratingbar);
            assertEquals(5, bar.getNumStars());
            assertTrue("row " + i + " cut", row.getTop() >= 0 && row.getBottom() <= rows.getHeight());
            assertTrue("stars " + i + " cut", bar.getTop() >= 0 && bar.getBottom() <= row.getHeight()
                    && bar.getRight() <= row.getWidth() && bar.getWidth() > 0);
            int drawn = bar.getWidth();
            bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertEquals("the width of 5 stars", bar.getMeasuredWidth(), drawn);
        }
        tapStar(form, rows.getChildAt(0).findViewById(R.id.item_ratingbar), 4);
        tapStar(form, rows.getChildAt(1).findViewById(R.id.item_ratingbar), 2);
        type(form, R.id.mission_estimate_remark, "按时交付，质量好");
        tapAt(form, form.findViewById(R.id.mission_estimate_submit));

        // '请核对任务评价': each indicator's stars laid out in its list, then 评价
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog check = ShadowDialog.getLatestDialog();
        ListView checked = check.findViewById(R.id.dialog_mission_estimate_list);
        waitFor(() -> checked.getChildCount() == 2 && checked.getChildAt(1).getBottom() > 0);
        assertEquals(star(form, 94f * 4 / 5), checked.getChildAt(0).findViewById(R.id.item_indicator_done_score).getWidth());
        assertEquals(star(form, 94f * 2 / 5), checked.getChildAt(1).findViewById(R.id.item_indicator_done_score).getWidth());
        tapIn(check.getWindow().getDecorView(), check.findViewById(R.id.dialog_template_button_positive));
        waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()) && form.isFinishing());
        returnResult(list, form);

        // 已评价: 李明 with the mean of his scores drawn, and his remark
        waitFor(() -> rowTexts(list, R.id.mission_estimate_done_list, R.id.item_estimate_done_name).contains("李明"));
        View done = row(doneName(list), R.id.item_estimate_done_layout);
        assertEquals(star(list, 94f * 3 / 5), done.findViewById(R.id.item_estimate_done_score).getWidth());
        assertEquals("按时交付，质量好", ((TextView) done.findViewById(R.id.item_estimate_done_remark)).getText().toString());
        tapAt(list, done);
        MissionEstimateDetailActivity detail = next(list);
        assertEquals(names, rowTexts(detail, R.id.mission_estimate_detail_list, R.id.item_indicator_detail_name));
        ListView scores = detail.findViewById(R.id.mission_estimate_detail_list);
        assertEquals(star(detail, 107f * 4 / 5), scores.getChildAt(0).findViewById(R.id.item_indicator_detail_score).getWidth());
        assertEquals(star(detail, 107f * 2 / 5), scores.getChildAt(1).findViewById(R.id.item_indicator_detail_score).getWidth());
        assertTrue(scores.getChildAt(1).getBottom() <= scores.getHeight());
        assertEquals("按时交付，质量好", ((TextView) detail.findViewById(R.id.mission_estimate_detail_remark)).getText().toString());
    }

    /** 李明's name in 已评价's list. */
    private static View doneName(MissionEstimateListActivity list) {
        for (TextView name : views(list.findViewById(R.id.mission_estimate_done_list), TextView.class)) {
            if ("李明".equals(name.getText().toString())) {
                return name;
            }
        }
        throw new AssertionError("李明 not in 已评价");
    }

    /** The width in pixels of a star picture of {@code dp}. */
    private static int star(Activity activity, float dp) {
        return DensityUtil.dip2px(activity, dp);
    }

    /** A tap at the right half of the bar's {@code n}th star, where a finger lights it and those before it. */
    private static void tapStar(Activity activity, RatingBar bar, int n) {
        View decor = activity.getWindow().getDecorView();
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        int room = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = at[0] + bar.getPaddingLeft() + room * (n - 0.3f) / bar.getNumStars(), y = at[1] + bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n, (int) bar.getRating());
    }
}
