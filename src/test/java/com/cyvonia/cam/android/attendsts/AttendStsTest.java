package com.cyvonia.cam.android.attendsts;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.attendsts.activity.AttendStsActivity;
import com.cyvonia.cam.android.attendsts.activity.AttendStsDetailActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.activity.CheckedActivityTest;

import com.cyvonia.cam.android.phone.statistics.activity.SingleStatistics;
import com.cyvonia.cam.android.phone.statistics.view.StatisticsViewGroup;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Attendance statistics: the manager's department row, unfolded as the screen opens, folds by a
 * tap on the department's name and unfolds again by a tap on its bar; both find their row by
 * walking up the row layout's nesting.
 */
public class AttendStsTest extends AppTestBase {

    @Test
    public void departmentRowFoldsAndUnfoldsByTap() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        AttendStsActivity sts = openTile(main, "考勤统计");
        waitFor(() -> nameOf(sts) != null);
        assertEquals(View.VISIBLE, stsLayOf(sts).getVisibility());

        nameOf(sts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, stsLayOf(sts).getVisibility());

        rowOf(sts).findViewById(R.id.dep_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, stsLayOf(sts).getVisibility());
    }

    /**
     * The day's 查看各部门考勤情况 under the department's chart opens its detail, which lists the
     * department and its sub-department 销售部, the first with its staff's day.
     */
    @Test
    public void departmentDetailListsItsDepartments() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        AttendStsActivity sts = openTile(main, "考勤统计");
        waitFor(() -> nameOf(sts) != null);
        rowOf(sts).findViewById(R.id.leave_for_detail_lay).performClick();

        AttendStsDetailActivity detail = next(sts);
        waitFor(() -> holdsText(detail.getWindow().getDecorView(), "销售部"));
        assertTrue(holdsText(detail.getWindow().getDecorView(), "综合管理部"));
        waitFor(() -> holdsText(detail.getWindow().getDecorView(), "李明"));
    }

    /**
     * 张华 clocks in and out, 王经理 only in (away, each with a memo); 王经理's detail of the day shows
     * no 签退 time on his row, which reads 缺卡.
     */
    @Test
    public void detailShowsNoCheckOutTimeForAMissingCheckOut() {
        CAMActivity main = CheckedActivityTest.signInAndCheckInAway(this, "13800000003", "上门安装");
        System.setProperty("cam.location", "31.0,121.0,上海市松江区");
        try {
            checkAway(main, false, "签退地点异常", "安装完毕");
            main = switchUser(main, MANAGER, PASSWORD);
            checkAway(main, true, "签到地点异常", "外出开会");
        } finally {
            System.clearProperty("cam.location");
        }

        AttendStsActivity sts = openTile(main, "考勤统计");
        waitFor(() -> nameOf(sts) != null);
        rowOf(sts).findViewById(R.id.leave_for_detail_lay).performClick();
        AttendStsDetailActivity detail = next(sts);
        waitFor(() -> holdsText(detail.getWindow().getDecorView(), "张华")
                && holdsText(detail.getWindow().getDecorView(), "王经理"));
        View row = textView(detail, "王经理");
        while (row.findViewById(R.id.checkout_time) == null) {
            row = (View) row.getParent();
        }
        assertFalse(row.findViewById(R.id.checkout_time).isShown());
    }

    /**
     * 王经理 clocks in away (with a memo); his row of his detail of the day shows his 签到 time, drawn
     * where a colleague's row without one was laid out before.
     */
    @Test
    public void detailShowsARealCheckInTime() {
        CAMActivity main = CheckedActivityTest.signInAndCheckInAway(this, MANAGER, "拜访客户后回公司");

        AttendStsActivity sts = openTile(main, "考勤统计");
        waitFor(() -> nameOf(sts) != null);
        rowOf(sts).findViewById(R.id.leave_for_detail_lay).performClick();
        AttendStsDetailActivity detail = next(sts);
        waitFor(() -> holdsText(detail.getWindow().getDecorView(), "王经理"));
        View row = textView(detail, "王经理");
        while (row.findViewById(R.id.checkin_time) == null) {
            row = (View) row.getParent();
        }
        TextView time = row.findViewById(R.id.checkin_time);
        assertTrue(time.getText().toString().matches("\\d{2}:\\d{2}"));
        assertTrue(time.isShown());
    }

    /**
     * On a phone's screen 王经理's detail of the day opens with 销售部 folded under its unfolded
     * department; a tap on 销售部 where drawn (its name finds the row by walking up the section's
     * nesting) unfolds it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailUnfoldsADepartmentByATapOnItsName() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        AttendStsActivity sts = openTile(main, "考勤统计");
        waitFor(() -> nameOf(sts) != null);
        rowOf(sts).findViewById(R.id.leave_for_detail_lay).performClick();
        AttendStsDetailActivity detail = next(sts);
        waitFor(() -> holdsText(detail.getWindow().getDecorView(), "李明"));
        assertEquals(View.GONE, sectionOf(detail, "销售部").findViewById(R.id.attend_list).getVisibility());

        tapAt(detail, textView(detail, "销售部"));
        // while its staff are asked for, the wait mark above the list takes the list's room (销售部 is off the screen)
        waitFor(() -> textView(detail, "销售部") != null
                && sectionOf(detail, "销售部").findViewById(R.id.attend_list).getVisibility() == View.VISIBLE);
    }

    private static View sectionOf(AttendStsDetailActivity detail, String dept) {
        View row = textView(detail, dept);
        while (row.findViewById(R.id.attend_list) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** On the home tab (cam.location set away), 签到 (or 签退) away from the rule's place, with this memo in the dialog that asks for one. */
    private static void checkAway(CAMActivity main, boolean in, String title, String memo) {
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof CheckedActivity);
        CheckedActivity home = (CheckedActivity) main.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> home.getCheckCardView() != null);
        (in ? home.getCheckCardView().getCheckin_btn() : home.getCheckCardView().getCheckout_btn()).performClick();
        waitFor(() -> CheckedActivityTest.dialogTitled(title) != null);
        Dialog dialog = CheckedActivityTest.dialogTitled(title);
        ((EditText) dialog.findViewById(R.id.check_memo_memo)).setText(memo);
        dialog.findViewById(R.id.dialog_template_button_positive).performClick();
        waitFor(() -> server().store().find("checks", "memo", memo) != null);
    }

    /** On a phone's screen 王经理's 考勤统计 → 我的 (tapped where drawn) opens on this month's page, with its figures, after a frame. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myStatisticsOpenOnThisMonth() {
        grantStorage();
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        AttendStsActivity sts = openTile(main, "考勤统计");
        tapAt(sts, sts.findViewById(R.id.navigation_right_layout));
        // started as a phone's system delivers it: the extras parcelled, so the staff id is a string of its
        // own and the screen is the staff's (StatisticsBodyView tells the manager's by the same string)
        waitFor(() -> shadowOf(sts).peekNextStartedActivity() != null);
        android.content.Intent started = shadowOf(sts).getNextStartedActivity();
        started.putExtra("staffid", new String(started.getStringExtra("staffid")));
        SingleStatistics mine = org.robolectric.Robolectric.buildActivity(SingleStatistics.class, started).setup().get();
        StatisticsViewGroup pages = views(mine.getWindow().getDecorView(), StatisticsViewGroup.class).get(0);
        java.time.LocalDate today = java.time.LocalDate.now();
        waitFor(() -> holdsText(pages.getChildAt(1), today.getYear() + "年" + today.getMonthValue() + "月"));
        ListView figures = pages.getChildAt(1).findViewById(R.id.statistics_result_list);
        waitFor(() -> figures.getChildCount() > 0);
        View screen = mine.getWindow().getDecorView();
        screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages.getWidth(), pages.getScrollX());
    }

    /**
     * On a phone's screen 王经理's 考勤统计 → 下级部门 (tapped where drawn) reads its path 全部 › 综合管理部 in
     * one row above 销售部's statistics; 全部, tapped where the path draws it, goes back to the top.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pathSegmentTappedGoesBackToItsDepartment() {
        grantStorage();
        CAMActivity main = signIn(MANAGER, PASSWORD);
        AttendStsActivity sts = openTile(main, "考勤统计");
        waitFor(() -> nameOf(sts) != null);
        tapAt(sts, rowOf(sts).findViewById(R.id.leave_for_sub_lay));
        waitFor(() -> nameOf(sts, "销售部") != null);

        View path = sts.findViewById(R.id.dept_path_lay);
        TextView all = textIn(path, "全部");
        int[] allAt = new int[2], deptAt = new int[2];
        all.getLocationInWindow(allAt);
        textIn(path, "综合管理部").getLocationInWindow(deptAt);
        assertEquals(allAt[1], deptAt[1]);
        assertTrue(deptAt[0] > allAt[0] + all.getWidth());
        // a user's moment: the path's scroll to its end (a timer's, 200 ms on) runs out over the frames meanwhile
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View screen = sts.getWindow().getDecorView();
        screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // the last segment is the department shown: a tap on it changes nothing
        tapAt(sts, textIn(path, "综合管理部"));
        assertTrue(sts.findViewById(R.id.dept_path_scroll).isShown());
        tapAt(sts, all);

        assertFalse(sts.findViewById(R.id.dept_path_scroll).isShown());
        waitFor(() -> nameOf(sts) != null);
    }

    private static TextView textIn(View root, String text) {
        for (TextView t : views(root, TextView.class)) {
            if (text.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    /** The shown name of the manager's department on its row, or null while the list loads. */
    private static TextView nameOf(AttendStsActivity sts) {
        return nameOf(sts, "综合管理部");
    }

    private static TextView nameOf(AttendStsActivity sts, String dept) {
        for (TextView t : views(sts.getWindow().getDecorView(), TextView.class)) {
            if (t.getId() == R.id.name && t.isShown() && dept.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    private static View rowOf(AttendStsActivity sts) {
        View row = nameOf(sts);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static View stsLayOf(AttendStsActivity sts) {
        return rowOf(sts).findViewById(R.id.sts_lay);
    }
}
