package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.attendrank.activity.AttendRankTabActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.checklist.CheckListActivity;

import org.junit.Test;

/**
 * The switches the stand-in sends for the seeded company: the Me tab's attendance ranking,
 * welfare, my activities, share and recommend entries; today's checks (config2 bit 41) from the
 * workbench.
 */
public class CompanySwitchesTest extends AppTestBase {

    @Test
    public void meTabEntriesAndTodaysChecksOpen() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        main.switchTabs(3);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        MoreActivity me = (MoreActivity) main.getLocalActivityManager().getCurrentActivity();
        for (int id : new int[] {R.id.welfare_lay, R.id.my_activity_lay, R.id.more_body_share_layout,
                R.id.more_body_recommend_layout}) {
            assertEquals(View.VISIBLE, me.findViewById(id).getVisibility());
        }
        assertTrue(me.findViewById(R.id.more_body_attendranking_layout).isShown());
        click(me, R.id.more_body_attendranking_layout);
        assertTrue(next(me) instanceof AttendRankTabActivity);
        click(me, R.id.more_body_recommend_layout);
        RecommendActivity recommend = next(me);
        assertTrue(views(recommend.getWindow().getDecorView(), WebView.class).get(0).getUrl()
                .contains("/mobile/page/recommend"));

        Activity today = openTile(main, "当日打卡");
        assertTrue(today instanceof CheckListActivity);
    }
}
