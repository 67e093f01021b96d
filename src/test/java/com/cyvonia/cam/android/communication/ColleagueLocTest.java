package com.cyvonia.cam.android.communication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.mates.activity.MatesMainActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Colleague locations (workbench 90, MatesMainActivity, as the tile's notice dialog opens it): the
 * staff's own location, once fixed, is uploaded to the stand-in, and the colleagues' last
 * locations from it are marked on the map.
 */
public class ColleagueLocTest extends AppTestBase {

    @After
    public void clearLocation() {
        System.clearProperty(LocationClient.SETTING_PROPERTY);
    }

    @Test
    public void ownLocationReachesServerAndColleagueIsMarked() throws Exception {
        server().store().insert("colleaguelocs", new JSONObject().put("staffid", "s1").put("lng", 116.397)
                .put("lat", 39.909).put("address", "北京市东城区东长安街").put("memo", "")
                .put("updatetime", System.currentTimeMillis()));
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty(LocationClient.SETTING_PROPERTY, "39.915,116.404,北京市东城区王府井大街");

        Intent intent = new Intent(main, MatesMainActivity.class);
        intent.putExtra("back", "工作");
        MatesMainActivity mates = Robolectric.buildActivity(MatesMainActivity.class, intent).setup().get();

        waitFor(() -> server().store().find("colleaguelocs", "staffid", "s2") != null);
        JSONObject mine = server().store().find("colleaguelocs", "staffid", "s2");
        assertEquals(39.915, mine.optDouble("lat"), 1e-6);
        assertEquals("北京市东城区王府井大街", mine.optString("address"));
        // the manager's location from the stand-in is marked on the map
        MapView map = mapView(mates.getWindow().getDecorView());
        waitFor(() -> markedAt(map, 39.909, 116.397));
    }

    private static boolean markedAt(MapView map, double lat, double lng) {
        for (Overlay o : map.getMap().getOverlays()) {
            if (o instanceof Marker && Math.abs(((Marker) o).getPosition().latitude - lat) < 1e-6
                    && Math.abs(((Marker) o).getPosition().longitude - lng) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    private static MapView mapView(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MapView m = mapView(((ViewGroup) view).getChildAt(i));
                if (m != null) {
                    return m;
                }
            }
        }
        return null;
    }
}
