package com.cyvonia.cam.android.meetingsummary;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.meeting.MeetingDetailTest;
import com.cyvonia.cam.android.meetingsummary.activity.ChooseMeetingActivity;
import com.cyvonia.cam.android.meetingsummary.activity.MSListActivity;
import com.cyvonia.cam.android.meetingsummary.activity.ModifyMSActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.OfficeActivity;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.util.FunctionUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Meeting minutes (workbench "会议纪要", OfficeActivity type 75): the list shows the stand-in's
 * summaries; a new summary written from the list reaches the stand-in, also for a meeting picked
 * from the staff's meetings; a record without a meeting title is refused with the screen's message.
 */
public class MeetingSummaryTest extends AppTestBase {

    private MSListActivity openList() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        main.switchTabs(1);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof OfficeActivity);
        OfficeActivity office = (OfficeActivity) main.getLocalActivityManager().getCurrentActivity();
        FunctionBean tile = new FunctionBean();
        tile.setType(FunctionUtil.MEETINGSUMMARY);
        office.gotoActivity(tile);
        return next(office);
    }

    @Test
    public void summariesListed() throws Exception {
        server().store().insert("summaries", new JSONObject().put("title", "三月经营分析会纪要").put("creator", "s1")
                .put("time", System.currentTimeMillis()).put("records", new JSONArray()));
        MSListActivity list = openList();

        waitFor(() -> holdsText(list.getWindow().getDecorView(), "三月经营分析会纪要"));
    }

    @Test
    public void newSummaryWritten() {
        MSListActivity list = openList();
        click(list, R.id.img_add);
        ModifyMSActivity edit = next(list);

        type(edit, R.id.edt_meet, "产品评审会");
        type(edit, R.id.edt_content, "下周一发布测试版");
        click(edit, R.id.btn_send);

        waitFor(() -> server().store().find("summaries", "title", "产品评审会") != null);
        JSONObject summary = server().store().find("summaries", "title", "产品评审会");
        JSONObject record = summary.optJSONArray("records").optJSONObject(0);
        assertEquals("下周一发布测试版", record.optString("content"));
        assertEquals("s1", record.optString("staffid"));
        waitFor(() -> holdsText(edit.getWindow().getDecorView(), "下周一发布测试版"));
    }

    @Test
    public void summaryForPickedMeeting() throws Exception {
        long now = System.currentTimeMillis();
        JSONObject meeting = server().store().insert("meetings", new JSONObject().put("topic", "渠道策略会")
                .put("convener", "s1").put("presenterid", "s1").put("presenter", "王经理")
                .put("starttime", now - 7200000L).put("endtime", now - 3600000L));
        MSListActivity list = openList();
        click(list, R.id.img_add);
        ModifyMSActivity edit = next(list);

        click(edit, R.id.img_arrow);
        Intent toChoose = shadowOf(edit).peekNextStartedActivityForResult().intent;
        ChooseMeetingActivity choose = next(edit);
        waitFor(() -> MeetingDetailTest.find(choose.getWindow().getDecorView(), "渠道策略会") != null);
        View row = MeetingDetailTest.find(choose.getWindow().getDecorView(), "渠道策略会");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitFor(choose::isFinishing);
        shadowOf(edit).receiveResult(toChoose, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        type(edit, R.id.edt_content, "下季度主推华东渠道");
        click(edit, R.id.btn_send);

        waitFor(() -> server().store().find("summaries", "meetingid", meeting.optString("id")) != null);
        JSONObject summary = server().store().find("summaries", "meetingid", meeting.optString("id"));
        assertEquals("渠道策略会", summary.optString("title"));
        assertEquals("下季度主推华东渠道", summary.optJSONArray("records").optJSONObject(0).optString("content"));
    }

    @Test
    public void titleTypedAfterPickedMeetingCleared() throws Exception {
        long now = System.currentTimeMillis();
        server().store().insert("meetings", new JSONObject().put("topic", "年度预算会")
                .put("convener", "s1").put("presenterid", "s1").put("presenter", "王经理")
                .put("starttime", now - 7200000L).put("endtime", now - 3600000L));
        MSListActivity list = openList();
        click(list, R.id.img_add);
        ModifyMSActivity edit = next(list);

        click(edit, R.id.img_arrow);
        Intent toChoose = shadowOf(edit).peekNextStartedActivityForResult().intent;
        ChooseMeetingActivity choose = next(edit);
        waitFor(() -> MeetingDetailTest.find(choose.getWindow().getDecorView(), "年度预算会") != null);
        View row = MeetingDetailTest.find(choose.getWindow().getDecorView(), "年度预算会");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitFor(choose::isFinishing);
        shadowOf(edit).receiveResult(toChoose, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        // the picked meeting cleared, the title is typed by hand
        click(edit, R.id.cleanImg);
        type(edit, R.id.edt_meet, "预算复盘会");
        type(edit, R.id.edt_content, "各部门下周提交预算");
        click(edit, R.id.btn_send);

        waitFor(() -> server().store().find("summaries", "title", "预算复盘会") != null);
        JSONObject summary = server().store().find("summaries", "title", "预算复盘会");
        assertEquals("各部门下周提交预算", summary.optJSONArray("records").optJSONObject(0).optString("content"));
    }

    @Test
    public void titleRequired() {
        MSListActivity list = openList();
        click(list, R.id.img_add);
        ModifyMSActivity edit = next(list);

        type(edit, R.id.edt_content, "没有主题的记录");
        click(edit, R.id.btn_send);

        waitFor(() -> "请填写会议主题".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server().store().all("summaries").stream()
                .noneMatch(s -> s.optJSONArray("records").toString().contains("没有主题的记录")));
    }
}
