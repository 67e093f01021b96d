package com.cyvonia.cam.android.phone.activity;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.customerinfo.activity.StaffCustomerStatisticsActivity;
import com.cyvonia.cam.android.newlog.activity.ManagerLogListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The manager's role from the sign-in answer: his workbench tiles open the views of his staff. */
public class ManagerRoleTest extends AppTestBase {

    @Test
    public void managerSeesVisitsByStaffAndHisStaffsWorkLogs() throws Exception {
        server().store().insert("visits", new JSONObject().put("customerid", "c2").put("customername", "南山科技有限公司")
                .put("content", "回访").put("staff", "s2").put("createtime", System.currentTimeMillis())
                .put("praises", new JSONArray()).put("comments", new JSONArray()));
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();

        Activity statistics = openTile(main, "客户拜访统计");
        assertTrue(statistics instanceof StaffCustomerStatisticsActivity);
        // a row a staff, scrolled to under the chart
        ListView rows = views(statistics.getWindow().getDecorView(), ListView.class).get(0);
        waitFor(() -> rows.getAdapter().getCount() > 1
                && holdsText(rows.getAdapter().getView(1, null, rows), "李明"));

        assertTrue(openTile(main, "工作日志") instanceof ManagerLogListActivity);
    }
}
