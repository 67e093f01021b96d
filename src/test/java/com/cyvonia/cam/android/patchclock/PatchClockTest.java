package com.cyvonia.cam.android.patchclock;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.patchclock.activity.ExceptionCheckListActivity;
import com.cyvonia.cam.android.patchclock.activity.PatchClockActivity;
import com.cyvonia.cam.android.patchclock.activity.PatchClockChooseLocActivity;
import com.cyvonia.cam.android.patchclock.activity.PatchClockAuditListActivity;
import com.cyvonia.cam.android.patchclock.activity.PatchClockFormActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Missed-punch re-sign (workbench "补打卡", OfficeActivity type 39, and its approval "补打卡审核",
 * type 40): the form that the add button opens is filled from the one missed check-in the backend
 * finds; with the explanation written it reaches the backend, and without it the app asks for it;
 * the manager agrees from his list and the punch then counts.
 */
public class PatchClockTest extends AppTestBase {

    private PatchClockFormActivity openForm(String phone, String staffId) throws JSONException {
        CAMActivity main = signIn(phone, PASSWORD);
        // one missed check-in: the last work day (Monday to Friday, as the seed rule has it) before
        // today is the only day of the last week without a check-in
        Calendar day = Calendar.getInstance();
        do {
            day.add(Calendar.DAY_OF_MONTH, -1);
        } while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        long missed = day.getTimeInMillis();
        for (int back = 1; back <= 9; back++) {
            long time = System.currentTimeMillis() - back * 86400000L;
            if (Math.abs(time - missed) > 43200000L) {
                server().store().insert("checks", new JSONObject().put("staffid", staffId).put("checktype", 0)
                        .put("checktime", time));
            }
        }
        Intent intent = new Intent(main, PatchClockActivity.class);
        intent.putExtra("back", "工作");
        PatchClockActivity patch = Robolectric.buildActivity(PatchClockActivity.class, intent).setup().get();
        click(patch, R.id.navigation_right_layout);
        PatchClockFormActivity form = next(patch);
        waitFor(() -> holdsText(form.getWindow().getDecorView(), "签到"));
        return form;
    }

    @Test
    public void reSignReachesServer() throws JSONException {
        PatchClockFormActivity form = openForm(STAFF, "s2");
        type(form, R.id.patchcheck_why, "忘记打卡");
        click(form, R.id.patchcheck_repeal);

        waitFor(form::isFinishing);
        List<JSONObject> rows = server().store().findAll("patchclocks", "applyreason", "忘记打卡");
        assertEquals(1, rows.size());
        assertEquals(0, rows.get(0).optInt("patchchecktype"));
        assertEquals("s1", rows.get(0).optString("auditor"));
        assertTrue(rows.get(0).optLong("patchchecktime") > 0);
    }

    @Test
    public void managerAgreesAndThePunchCounts() throws JSONException {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        long time = System.currentTimeMillis() - 2 * 86400000L;
        JSONObject row = server().store().insert("patchclocks", new JSONObject().put("applicant", "s3")
                .put("applyname", "张华").put("patchchecktime", time).put("patchchecktype", 0)
                .put("location", "公司").put("applyreason", "手机没电").put("auditor", "s1").put("state", 0)
                .put("createtime", System.currentTimeMillis()));
        Intent intent = new Intent(main, PatchClockAuditListActivity.class);
        intent.putExtra("back", "工作");
        PatchClockAuditListActivity list = Robolectric.buildActivity(PatchClockAuditListActivity.class, intent).setup().get();
        waitFor(() -> holdsText(list.getWindow().getDecorView(), "手机没电"));

        list.findViewById(R.id.patchcheck_agreebutton).performClick();

        waitFor(() -> row.optInt("state") == 1);
        // the stand-in adds the punch after it records the state
        waitFor(() -> server().store().where("checks", c -> "s3".equals(c.optString("staffid"))
                && c.optLong("checktime") == time).size() == 1);
    }

    @Test
    public void explanationIsRequired() throws JSONException {
        PatchClockFormActivity form = openForm("13800000003", "s3");
        int before = server().store().all("patchclocks").size();
        click(form, R.id.patchcheck_repeal);

        waitFor(() -> "请填写说明".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server().store().all("patchclocks").size());
    }

    /** 补签记录 → 新建 → 异常考勤: each missed check-in of 张华's last week reads its day and time. */
    @Test
    public void missedChecksReadTheirDays() {
        PatchClockActivity patch = openTile(signIn("13800000003", PASSWORD), "补签记录");
        click(patch, R.id.navigation_right_layout);
        PatchClockFormActivity form = next(patch);
        click(form, R.id.navigation_right_layout);
        ExceptionCheckListActivity list = next(form);
        waitFor(() -> !rows(list).isEmpty());
        for (TextView row : rows(list)) {
            assertTrue(row.getText().toString(), row.getText().toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2} 未签到"));
        }
    }

    private static List<TextView> rows(Activity list) {
        List<TextView> rows = new ArrayList<>();
        for (TextView t : views(list.getWindow().getDecorView(), TextView.class)) {
            if (t.getId() == R.id.tv_content && t.isShown()) {
                rows.add(t);
            }
        }
        return rows;
    }

    /**
     * On a phone's screen, 补签记录 → 新建 → 位置 lists 李明's common check place, his rule's; a tap where
     * it is drawn puts it on the form.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void locationOffersTheRulesPlace() {
        grantStorage();
        PatchClockActivity patch = openTile(signIn(STAFF, PASSWORD), "补签记录");
        tapAt(patch, patch.findViewById(R.id.navigation_right_layout));
        PatchClockFormActivity form = next(patch);
        // the row opens the places once the form has them
        waitFor(() -> {
            tapAt(form, form.findViewById(R.id.patchcheck_loc_layout));
            return shadowOf(form).peekNextStartedActivity() != null;
        });
        PatchClockChooseLocActivity places = next(form);
        waitFor(() -> textView(places, "公司") != null);
        tapAt(places, textView(places, "公司"));
        returnResult(form, places);
        assertEquals("公司", ((TextView) form.findViewById(R.id.patchcheck_loc)).getText().toString());
    }
}
