package com.cyvonia.cam.android.ghworkLog;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.ghworkLog.activity.GHAddWorkLogActivity;
import com.cyvonia.cam.android.ghworkLog.activity.GHRejectActivity;
import com.cyvonia.cam.android.ghworkLog.activity.GHStaffWorkLogActivity;
import com.cyvonia.cam.android.ghworkLog.activity.GHStarActivity;
import com.cyvonia.cam.android.ghworkLog.bean.GHWokLog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The GH work logs, on for a tenant whose staff have the work star function (48): a member's day
 * log written from the work log tile (15) reaches the stand-in; a figure left empty is refused with
 * the app's message; a manager rejects a log with a reason, not without one; the work star (tile
 * 48) ranks the staff by the day's check-ins.
 */
public class GHWorkLogTest extends AppTestBase {

    @Before
    public void workStarOn() throws Exception {
        for (JSONObject s : server().store().all("staffs")) {
            if (!s.getJSONArray("functions").toString().matches(".*\\b48\\b.*")) {
                s.getJSONArray("functions").put(48);
            }
        }
    }

    private GHAddWorkLogActivity openAdd() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        assertTrue(CAMApp.isGHStartOpen);
        Intent intent = new Intent(main, GHStaffWorkLogActivity.class);
        intent.putExtra("back", "工作");
        GHStaffWorkLogActivity logs = Robolectric.buildActivity(GHStaffWorkLogActivity.class, intent).setup().get();
        Intent add = new Intent(logs, GHAddWorkLogActivity.class);
        return Robolectric.buildActivity(GHAddWorkLogActivity.class, add).setup().get();
    }

    private static List<JSONObject> ghLogs() {
        return server().store().where("worklogs", l -> l.optBoolean("gh") && l.optString("staff").equals("s2"));
    }

    @Test
    public void dayLogReachesServer() {
        GHAddWorkLogActivity add = openAdd();
        type(add, R.id.gh_worklog_zjl_edit, "120");
        type(add, R.id.gh_worklog_tyxl_edit, "35");
        type(add, R.id.gh_worklog_yzsf_edit, "260.5");
        type(add, R.id.gh_worklog_kstxl_edit, "8");
        type(add, R.id.gh_worklog_remark_edit, "早班正常");
        click(add, R.id.gh_worklog_submit_btn);

        waitFor(() -> !ghLogs().isEmpty());
        JSONObject log = ghLogs().get(0);
        assertEquals(120, log.optInt("checkinnum"));
        assertEquals(35, log.optInt("registeredluggage"));
        assertEquals(260.5, log.optDouble("excesscharge"), 0.001);
        assertEquals(8, log.optInt("cardhandluggage"));
        assertEquals("早班正常", log.optString("content"));
    }

    @Test
    public void emptyFigureRefused() {
        GHAddWorkLogActivity add = openAdd();
        int before = ghLogs().size();
        type(add, R.id.gh_worklog_zjl_edit, "120");
        type(add, R.id.gh_worklog_yzsf_edit, "10");
        type(add, R.id.gh_worklog_kstxl_edit, "8");
        click(add, R.id.gh_worklog_submit_btn);

        waitFor(() -> "请填写托运行李件数".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, ghLogs().size());
    }

    private GHRejectActivity openReject(JSONObject log) {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        GHWokLog bean = new GHWokLog();
        bean.setId(log.optString("id"));
        bean.setStaffId(log.optString("staff"));
        Intent intent = new Intent(main, GHRejectActivity.class).putExtra("worklog", bean);
        return Robolectric.buildActivity(GHRejectActivity.class, intent).setup().get();
    }

    @Test
    public void managerRejectsWithReason() throws Exception {
        JSONObject log = server().store().insert("worklogs", new JSONObject().put("gh", true).put("staff", "s3")
                .put("deptid", "d1").put("logdate", System.currentTimeMillis()).put("checkinnum", 10));
        GHRejectActivity reject = openReject(log);
        type(reject, R.id.reject_reason, "行李件数与系统不符");
        click(reject, R.id.reject_submit_btn);

        waitFor(() -> log.optBoolean("isrejected"));
        assertEquals("行李件数与系统不符", log.optString("rejectreason"));
    }

    @Test
    public void rejectWithoutReasonRefused() throws Exception {
        JSONObject log = server().store().insert("worklogs", new JSONObject().put("gh", true).put("staff", "s3")
                .put("deptid", "d1").put("logdate", System.currentTimeMillis()).put("checkinnum", 10));
        GHRejectActivity reject = openReject(log);
        click(reject, R.id.reject_submit_btn);

        waitFor(() -> "请输入驳回原因".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!log.optBoolean("isrejected"));
    }

    @Test
    public void workStarRanksStaff() throws Exception {
        long now = System.currentTimeMillis();
        server().store().insert("worklogs", new JSONObject().put("gh", true).put("staff", "s3").put("deptid", "d1")
                .put("logdate", now).put("checkinnum", 900));
        server().store().insert("worklogs", new JSONObject().put("gh", true).put("staff", "s2").put("deptid", "d1")
                .put("logdate", now).put("checkinnum", 40));
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        Intent intent = new Intent(main, GHStarActivity.class);
        intent.putExtra("back", "工作");
        GHStarActivity star = Robolectric.buildActivity(GHStarActivity.class, intent).setup().get();

        ListView ranking = (ListView) star.findViewById(R.id.gh_start_staff_listview);
        waitFor(() -> ranking.getAdapter() != null && ranking.getAdapter().getCount() > 2);
        int first = ranking.getHeaderViewsCount();
        assertTrue(holdsText(ranking.getAdapter().getView(first, null, ranking), "张华"));
        int total = 0;
        for (JSONObject l : server().store().where("worklogs", l -> l.optBoolean("gh"))) {
            total += l.optInt("checkinnum");
        }
        String expected = String.valueOf(total);
        waitFor(() -> holdsText(star.findViewById(R.id.gh_start_zjl_value), expected));
    }

    /** A pull-down refresh of my logs that fails (no network) says why and ends its 正在加载... header. */
    @Test
    public void failedRefreshEndsItsSpinner() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, GHStaffWorkLogActivity.class);
        intent.putExtra("back", "工作");
        GHStaffWorkLogActivity logs = Robolectric.buildActivity(GHStaffWorkLogActivity.class, intent).setup().get();
        waitFor(() -> logs.baffleLayer.getVisibility() == View.GONE);
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        XListView list = views(logs.getWindow().getDecorView(), XListView.class).get(0);
        dragAt(logs, list, 0, 600);
        waitFor(() -> "请打开网络连接".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(textView(logs, "正在加载...") == null);
    }
}
