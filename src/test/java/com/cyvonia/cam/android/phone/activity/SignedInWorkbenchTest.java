package com.cyvonia.cam.android.phone.activity;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The workbench after sign-in holds the tiles of the signed-in staff's function list (seed): the
 * member's applying and personal functions, the manager's approvals and manager functions; the
 * home tab's common functions hold those only it shows (the second member's the work star of his
 * GH work logs); the Me tab its documents entry.
 */
public class SignedInWorkbenchTest extends AppTestBase {

    @Test
    public void eachSeededStaffHasTheTilesOfHisFunctionList() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        List<String> tiles = seededTiles(main, "业绩");
        assertTrue(tiles.toString(), tiles.containsAll(Arrays.asList("考勤核对", "考勤查看", "排班", "工作轨迹",
                "当日打卡", "调换班审批", "项目工作确认", "项目成本统计", "项目考勤确认", "项目补签审批", "我的日程",
                "领导日程", "任务跟踪", "任务统计", "报销申请", "报销审批", "同事在哪儿", "数据展示", "文档管理",
                "携程订票")));

        main = switchUser(main, STAFF, PASSWORD);
        tiles = seededTiles(main, "报销申请", "业绩");
        assertTrue(tiles.toString(), tiles.containsAll(Arrays.asList("我的考勤", "签到", "考勤统计", "工作轨迹",
                "调换班", "项目工作", "项目补签/加班", "我的日程", "记账本", "数据展示", "文档管理", "携程订票",
                "促销申请", "采购申请", "报销申请", "当日打卡")));
        // approvals and manager views stay the manager's
        assertFalse(tiles.contains("考勤核对"));
        assertFalse(tiles.contains("调换班审批"));

        seededTiles(switchUser(main, "13800000003", PASSWORD), "示例之星", "业绩");
    }

    /**
     * Waits for the home tab's common functions to show these, checks the Me tab's documents
     * entry, and returns the names of all the workbench's tiles.
     */
    private static List<String> seededTiles(CAMActivity main, String... common) {
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof CheckedActivity);
        View home = main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
        for (String name : common) {
            waitFor(() -> holdsText(home, name));
        }
        main.switchTabs(3);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        assertTrue(main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.yun_file_lay).isShown());

        main.switchTabs(1);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof OfficeActivity);
        OfficeActivity office = (OfficeActivity) main.getLocalActivityManager().getCurrentActivity();
        List<String> names = new ArrayList<>();
        collect(office.getWindow().getDecorView(), names);
        return names;
    }

    private static void collect(View v, List<String> names) {
        if (v instanceof GridView) {
            GridView grid = (GridView) v;
            ListAdapter adapter = grid.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View cell = adapter.getView(i, null, grid);
                names.add(((TextView) cell.findViewById(R.id.group_staff_name)).getText().toString());
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), names);
            }
        }
    }
}
