package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Collecting check places (workbench "地点采集"): the places of my department to collect; one
 * picked on the map is sent with where the phone is, and then waits for approval.
 */
public class LocationPickActivityTest extends AppTestBase {

    @After
    public void clearLocation() {
        System.clearProperty("cam.location");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void placePickedOnTheMapIsSentWithThePhonesPosition() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("cam.location", "31.1801,121.5512,上海市浦东新区川沙路");
        CAMActivity main = signIn(STAFF, PASSWORD);

        Intent intent = new Intent(main, LocationPickActivity.class);
        intent.putExtra("back", "工作");
        LocationPickActivity places = Robolectric.buildActivity(LocationPickActivity.class, intent).setup().get();
        ListView list = (ListView) places.findViewById(R.id.location_pick_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        list.performItemClick(null, 1, 1);
        CAMMapActivity map = next(places);
        // 确定 below the map, tapped where the phone's screen shows it
        waitFor(() -> { tapAt(map, map.findViewById(R.id.pick_in_map));
                return server().store().get("locations", "l2").has("lat"); });

        JSONObject place = server().store().get("locations", "l2");
        assertEquals(0, place.optInt("state"));
        assertEquals(31.1801, place.optDouble("lat"), 1e-6);
    }
}
