package com.cyvonia.cam.android.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.mates.activity.LocDetailActivity;
import com.cyvonia.cam.android.communication.mates.activity.MatesMainActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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

    /**
     * On a phone's screen 李明 opens 同事在哪儿 where 王经理 last was; his map marks the two as a group,
     * whose window opens its detail: the title, and each one's address and time readable; 王经理's
     * row, tapped where drawn, opens the chat with him.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void groupsDetailReadsEachColleaguesPlaceAndTime() throws Exception {
        JSONObject managers = server().store().find("colleaguelocs", "staffid", "s1");
        (managers != null ? managers : server().store().insert("colleaguelocs", new JSONObject().put("staffid", "s1")))
                .put("lng", 121.4737).put("lat", 31.2304).put("address", "上海市黄浦区人民大道200号").put("memo", "")
                .put("updatetime", System.currentTimeMillis());
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty(LocationClient.SETTING_PROPERTY, "31.2304,121.4737,上海市黄浦区人民大道200号");
        Intent intent = new Intent(main, MatesMainActivity.class);
        intent.putExtra("back", "工作");
        MatesMainActivity mates = Robolectric.buildActivity(MatesMainActivity.class, intent).setup().get();
        MapView map = mapView(mates.getWindow().getDecorView());
        // the two marked as one group once 李明's own place is in: its window, drawn as a picture by
        // the map, takes the tap
        Field listener = InfoWindow.class.getDeclaredField("listener");
        listener.setAccessible(true);
        InfoWindow.OnInfoWindowClickListener[] window = new InfoWindow.OnInfoWindowClickListener[1];
        waitFor(() -> {
            for (Overlay o : map.getMap().getOverlays()) {
                if (o instanceof Marker && Math.abs(((Marker) o).getPosition().latitude - 31.2304) < 1e-6) {
                    map.getMap().performClick(((Marker) o).getPosition(), (Marker) o);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    try {
                        InfoWindow shown = map.getMap().getInfoWindow();
                        window[0] = shown == null ? null : (InfoWindow.OnInfoWindowClickListener) listener.get(shown);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            return window[0] != null;
        });
        window[0].onInfoWindowClick();
        LocDetailActivity detail = next(mates);

        ListView list = detail.findViewById(R.id.lv_detail_top_list);
        waitFor(() -> ChatTest.layOut(detail) != null && list.getChildCount() == 2
                && textView(detail, "王经理") != null);
        assertEquals("同事在哪儿", ((TextView) detail.findViewById(R.id.tv_detail_top_title)).getText().toString());
        View row = textView(detail, "王经理");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        TextView addr = row.findViewById(R.id.tv_listview_people_detail_addr);
        TextView time = row.findViewById(R.id.tv_listview_people_detail_updateTime);
        assertEquals("上海市黄浦区人民大道200号", addr.getText().toString());
        assertTrue(addr.getHeight() >= addr.getLineHeight() && time.getHeight() >= time.getLineHeight());
        tapAt(detail, row.findViewById(R.id.rela_people_detail_item));
        assertTrue(next(detail) instanceof ChatActivity);
    }

    /**
     * The company's privacy setting hides nothing (privacy 0, no hidden items): 李明's 同事在哪儿 reads it
     * once the colleagues are in, and stays open with 王经理 marked.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void privacyWithoutHiddenItemsKeepsTheMapOpen() throws Exception {
        JSONObject privacy = server().store().insert("privacy", new JSONObject().put("privacy", 0));
        try {
            JSONObject managers = server().store().find("colleaguelocs", "staffid", "s1");
            (managers != null ? managers : server().store().insert("colleaguelocs", new JSONObject().put("staffid", "s1")))
                    .put("lng", 116.397).put("lat", 39.909).put("address", "北京市东城区东长安街").put("memo", "")
                    .put("updatetime", System.currentTimeMillis());
            CAMActivity main = signIn(STAFF, PASSWORD);
            runBaseDataService();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            System.setProperty(LocationClient.SETTING_PROPERTY, "39.915,116.404,北京市东城区王府井大街");
            Intent intent = new Intent(main, MatesMainActivity.class);
            intent.putExtra("back", "工作");
            MatesMainActivity mates = Robolectric.buildActivity(MatesMainActivity.class, intent).setup().get();
            MapView map = mapView(mates.getWindow().getDecorView());
            waitFor(() -> markedAt(map, 39.909, 116.397));
            letRequestsEnd();
            assertFalse(mates.isFinishing());
        } finally {
            server().store().remove("privacy", privacy.optString("id"));
        }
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
