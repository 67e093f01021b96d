package com.cyvonia.cam.android.customerinfo;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.customerinfo.activity.CustomerStatisticsActivity;
import com.cyvonia.cam.android.customerinfo.activity.StaffCustomerStatisticsActivity;
import com.cyvonia.cam.android.customervisit.CustomerVisitTest;
import com.cyvonia.cam.android.customervisit.activity.AddVisitRecordActivity;
import com.cyvonia.cam.android.customervisit.activity.CustomerVisitActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Visit statistics (workbench "拜访统计", tile 18): a staff's own view, the customers the staff
 * visited this month, with their visit counts from the backend; the manager's view, per staff the
 * customers visited and the visits.
 */
public class VisitStatisticsTest extends AppTestBase {

    @Test
    public void visitedCustomersAreCounted() throws JSONException {
        server().store().insert("visits", new JSONObject().put("customerid", "c2").put("customername", "南山科技有限公司")
                .put("content", "回访").put("staff", "s2").put("createtime", System.currentTimeMillis())
                .put("praises", new JSONArray()).put("comments", new JSONArray()));
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, CustomerStatisticsActivity.class);
        intent.putExtra("back", "工作");
        CustomerStatisticsActivity sts = Robolectric.buildActivity(CustomerStatisticsActivity.class, intent).setup().get();

        waitFor(() -> holdsText(sts.getWindow().getDecorView(), "南山科技有限公司"));
    }

    @Test
    public void managerSeesHowManyCustomersEachStaffVisited() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        CustomerVisitActivity visits = openTile(main, "客户拜访");
        for (String name : new String[] {"东方贸易有限公司", "南山科技有限公司"}) {
            click(visits, R.id.visit_add_lay);
            AddVisitRecordActivity add = next(visits);
            CustomerVisitTest.pickCustomer(add, name);
            type(add, R.id.edt_visit_content, "月度拜访" + name);
            click(add, R.id.btn_visit_submit);
            waitFor(add::isFinishing);
            returnResult(visits, add);
        }

        main = switchUser(main, MANAGER, PASSWORD);
        runBaseDataService();
        StaffCustomerStatisticsActivity sts = openTile(main, "客户拜访统计");
        // 李明's row (under the chart) counts the two customers
        ListView rows = views(sts.getWindow().getDecorView(), ListView.class).get(0);
        waitFor(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                if (holdsText(row, "李明")) {
                    return views(row, TextView.class).stream().anyMatch(t -> t.getText().toString().startsWith("拜访客户2名"));
                }
            }
            return false;
        });
    }
}
