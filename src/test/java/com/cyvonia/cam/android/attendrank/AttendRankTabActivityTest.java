package com.cyvonia.cam.android.attendrank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.attendrank.activity.AttendRankTabActivity;
import com.cyvonia.cam.android.attendrank.bean.AttendRankingBean;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.MoreActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The attendance ranking (the home card's "more"): this week's ranking from the backend, and a
 * like for a colleague that the backend keeps.
 */
public class AttendRankTabActivityTest extends AppTestBase {

    @Test
    public void weekRankingListsColleaguesAndALikeReachesTheServer() throws JSONException {
        CAMActivity main = signIn(STAFF, PASSWORD);
        long now = System.currentTimeMillis();
        for (String staff : new String[] { "s1", "s2" }) {
            server().store().insert("checks", new JSONObject().put("staffid", staff).put("checktype", 0)
                    .put("checktime", now).put("location", "公司").put("memo", "").put("result", "正常"));
        }
        int likes = server().store().findAll("attendlikes", "to", "s1").size();

        Intent intent = new Intent(main, AttendRankTabActivity.class);
        intent.putExtra("fromhomemore", true);
        AttendRankTabActivity rank = Robolectric.buildActivity(AttendRankTabActivity.class, intent).setup().get();

        ListView list = (ListView) rank.findViewById(R.id.xlistview);
        waitFor(() -> rowOf(list, "s1") != null);
        View like = likeOf(rowOf(list, "s1"));
        assertTrue(((TextView) like).getText().toString().startsWith("赞"));
        like.performClick();

        waitFor(() -> server().store().findAll("attendlikes", "to", "s1").size() == likes + 1);
        assertEquals("s2", server().store().findAll("attendlikes", "to", "s1").get(likes).optString("from"));
    }

    /**
     * Me → 考勤排名 on a phone-sized screen: 年榜, tapped where its title bar draws it (the tabs
     * no longer lie on one another over the screen), shows the year's ranking, which the app asks
     * the backend for (period 2).
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void yearTabTappedWhereDrawnShowsTheYearRanking() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        main.switchTabs(3);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        MoreActivity me = (MoreActivity) main.getLocalActivityManager().getCurrentActivity();
        click(me, R.id.more_body_attendranking_layout);
        AttendRankTabActivity rank = next(me);
        int from = server().logLines().size();

        tapAt(rank, textView(rank, "年榜"));

        assertEquals(View.VISIBLE, rank.findViewById(R.id.year_layout).getVisibility());
        assertEquals(View.GONE, rank.findViewById(R.id.week_layout).getVisibility());
        waitFor(() -> server().logLines().stream().skip(from)
                .anyMatch(l -> l.contains("/mobile/ranking/list") && l.contains("\"period\":2")));
    }

    /** The shown row of this staff, or null. */
    private static View rowOf(ListView list, String staffId) {
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) {
            return null;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getFirstVisiblePosition() + i;
            Object item = position < adapter.getCount() ? adapter.getItem(position) : null;
            if (item instanceof AttendRankingBean && staffId.equals(((AttendRankingBean) item).getStaffId())
                    && list.getChildAt(i) instanceof ViewGroup) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The like text at the end of a ranking row. */
    private static View likeOf(View row) {
        ViewGroup g = (ViewGroup) row;
        return g.getChildAt(g.getChildCount() - 1);
    }
}
