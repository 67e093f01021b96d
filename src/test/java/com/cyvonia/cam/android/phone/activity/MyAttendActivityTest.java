package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.checklist.AbnormalAttRemarkActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * My attendance (workbench "我的考勤"): the calendar of my days, today's record from the backend.
 */
public class MyAttendActivityTest extends AppTestBase {

    @Test
    public void todaysCheckInShowsInMyRecord() throws JSONException {
        CAMActivity main = signIn(STAFF, PASSWORD);
        long now = System.currentTimeMillis();
        server().store().insert("checks", new JSONObject().put("staffid", "s2").put("checktype", 0)
                .put("checktime", now).put("lat", 31.2304).put("lng", 121.4737)
                .put("location", "公司").put("memo", "").put("result", "正常"));
        String time = new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date(now));

        Intent intent = new Intent(main, MyAttendActivity.class);
        intent.putExtra("myAttend", true);
        intent.putExtra("back", "工作");
        MyAttendActivity attend = Robolectric.buildActivity(MyAttendActivity.class, intent).setup().get();

        TextView record = (TextView) attend.findViewById(R.id.myattend_abnormaltext);
        // the day's first check-in: this one, unless an earlier test of this JVM checked in today
        waitFor(() -> record.getText().toString().startsWith("签到 "));
        assertTrue(record.getText().toString().compareTo("签到 " + time) <= 0);
    }

    /**
     * 周青's company has no attendance correction: under his day's map his abnormal check offers
     * 原因说明, whose screen shows the memo he checked in with; the explanation he writes there is
     * kept with the check.
     */
    @Test
    public void staffExplainsAnAbnormalCheck() {
        CAMActivity main = CheckedActivityTest.signInAndCheckInAway(this, "13800000004", "去客户处");
        Activity records = dayRecords(main);
        lastButton(records, "原因说明").performClick();
        AbnormalAttRemarkActivity remark = next(records);
        assertEquals("去客户处", ((TextView) remark.findViewById(R.id.remark_reason)).getText().toString());
        type(remark, R.id.remark_reason, "上午去客户处送样品，下午回公司");
        click(remark, R.id.remark_submit_btn);

        waitFor(remark::isFinishing);
        assertEquals(1, server().store().findAll("checks", "memo", "上午去客户处送样品，下午回公司").size());
    }

    /**
     * 我的考勤's today, opened on the map of the day's checks, under which the abnormal checks are
     * listed (the newest last) with their 原因说明 or 考勤修正, and 沟通.
     */
    public static Activity dayRecords(CAMActivity main) {
        MyAttendActivity attend = openTile(main, "我的考勤");
        TextView record = attend.findViewById(R.id.myattend_abnormaltext);
        waitFor(() -> record.getText().toString().startsWith("签到 "));
        click(attend, R.id.myattend_explan);
        Activity records = next(next(attend));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> lastButton(records, "沟通") != null);
        return records;
    }

    /** The last shown button with this text on the screen. */
    public static Button lastButton(Activity activity, String text) {
        Button found = null;
        for (Button b : views(activity.getWindow().getDecorView(), Button.class)) {
            if (b.isShown() && text.equals(b.getText().toString())) {
                found = b;
            }
        }
        return found;
    }
}
