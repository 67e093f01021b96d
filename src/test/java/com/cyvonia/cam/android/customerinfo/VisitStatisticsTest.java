package com.cyvonia.cam.android.customerinfo;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.customerinfo.activity.CustomerStatisticsActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Visit statistics (workbench "拜访统计", tile 18, a staff's own view): the customers the staff
 * visited this month, with their visit counts from the backend.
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
}
