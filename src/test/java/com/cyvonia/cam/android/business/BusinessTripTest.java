package com.cyvonia.cam.android.business;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;

import android.content.Intent;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.business.activity.BusinessActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Business trips (workbench "出差", OfficeActivity type 9): the staff's pending trip from the
 * backend shows on the first tab.
 */
public class BusinessTripTest extends AppTestBase {

    @Test
    public void pendingTripIsListed() throws JSONException {
        CAMActivity main = signIn(STAFF, PASSWORD);
        long now = System.currentTimeMillis();
        server().store().insert("businesstravels", new JSONObject().put("applicant", "s2")
                .put("applyname", "李明").put("city", "杭州").put("starttime", now)
                .put("finishtime", now + 86400000L).put("days", 1).put("reason", "客户拜访")
                .put("citytimes", new JSONArray().put(new JSONObject().put("city", "杭州")
                        .put("starttime", now).put("finishtime", now + 86400000L)))
                .put("state", 0).put("applystate", 1).put("createtime", now));

        Intent intent = new Intent(main, BusinessActivity.class);
        intent.putExtra("back", "工作");
        BusinessActivity trips = Robolectric.buildActivity(BusinessActivity.class, intent).setup().get();

        waitFor(() -> holdsText(trips.getWindow().getDecorView(), "客户拜访"));
    }
}
