package com.cyvonia.cam.android.patchcheck;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.patchcheck.activity.AttendResultActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckAuditFormActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckAuditListActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckFormActivity;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.MyAttendActivity;

import java.time.Duration;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Attendance correction (the form that an abnormal check of the check list opens, listed under
 * workbench "考勤补签申请", type 105): the result picked from the backend's list and the reason reach
 * the backend, and the approval form that its approver opens names him; the reason is required.
 */
public class CorrectionTest extends AppTestBase {

    /** The form as the check list's abnormal row opens it, with the result "外勤" picked. */
    private PatcheckFormActivity openForm(CAMActivity main, String staffId) throws JSONException {
        JSONObject check = server().store().insert("checks", new JSONObject().put("staffid", staffId)
                .put("checktype", 0).put("checktime", System.currentTimeMillis() - 86400000L).put("result", "迟到")
                .put("lat", 31.2304).put("lng", 121.4737).put("location", "公司"));
        Patcheck p = new Patcheck();
        p.setAttendId(check.optString("id"));
        p.setDate(check.optLong("checktime"));
        p.setExc("迟到");
        Intent intent = new Intent(main, PatcheckFormActivity.class);
        intent.putExtra("object", p);
        intent.putExtra("from", 4);
        PatcheckFormActivity form = Robolectric.buildActivity(PatcheckFormActivity.class, intent).setup().get();

        click(form, R.id.patchcheck_apply_layout);
        Intent pick = shadowOf(form).peekNextStartedActivity();
        AttendResultActivity results = next(form);
        waitFor(() -> holdsText(results.getWindow().getDecorView(), "外勤"));
        ((View) textView(results.getWindow().getDecorView(), "外勤").getParent()).performClick();
        shadowOf(form).receiveResult(pick, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        waitFor(() -> holdsText(form.getWindow().getDecorView(), "外勤"));
        return form;
    }

    /** The approval form on a phone's screen: its 同意, tapped where the form draws it, passes the request. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void correctionReachesServerAndItsFormNamesTheApprover() throws JSONException {
        CAMActivity main = signIn(STAFF, PASSWORD);
        PatcheckFormActivity form = openForm(main, "s2");
        type(form, R.id.patchcheck_why, "在客户处开会");
        click(form, R.id.patchcheck_repeal);

        waitFor(form::isFinishing);
        List<JSONObject> rows = server().store().findAll("patchchecks", "applyreason", "在客户处开会");
        assertEquals(1, rows.size());
        assertEquals("外勤", rows.get(0).optString("applyresult"));
        assertEquals("s1", rows.get(0).optString("auditorid"));

        // the manager opens it from his 考勤修正审批
        PatcheckAuditListActivity audits = openTile(switchUser(main, MANAGER, PASSWORD), "考勤修正审批");
        waitFor(() -> holdsText(audits.getWindow().getDecorView(), "在客户处开会"));
        View row = textView(audits.getWindow().getDecorView(), "在客户处开会");
        while (row.getId() != R.id.item_patcheck_audit_layout) {
            row = (View) row.getParent();
        }
        row.performClick();
        PatcheckAuditFormActivity audit = next(audits);
        waitFor(() -> "王经理".equals(((TextView) audit.findViewById(R.id.patchcheck_audit_auditor)).getText().toString()));
        tapAt(audit, audit.findViewById(R.id.patchcheck_audit_agree));
        waitFor(() -> rows.get(0).optInt("state") == 1);
    }

    /**
     * 驳回 on a phone's screen: the reason typed into the field that the reject screen draws, and its
     * 确定, tapped where drawn below the field, reject the correction with that reason.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rejectReasonTypedAndConfirmedRejectsTheCorrection() throws JSONException {
        CAMActivity main = signIn("13800000003", PASSWORD);
        PatcheckFormActivity form = openForm(main, "s3");
        type(form, R.id.patchcheck_why, "忘带工牌");
        click(form, R.id.patchcheck_repeal);
        waitFor(form::isFinishing);
        JSONObject row = server().store().find("patchchecks", "applyreason", "忘带工牌");

        PatcheckAuditListActivity audits = openTile(switchUser(main, MANAGER, PASSWORD), "考勤修正审批");
        waitFor(() -> holdsText(audits.getWindow().getDecorView(), "忘带工牌"));
        View item = textView(audits.getWindow().getDecorView(), "忘带工牌");
        while (item.getId() != R.id.item_patcheck_audit_layout) {
            item = (View) item.getParent();
        }
        item.performClick();
        PatcheckAuditFormActivity audit = next(audits);
        waitFor(() -> "王经理".equals(((TextView) audit.findViewById(R.id.patchcheck_audit_auditor)).getText().toString()));
        tapAt(audit, audit.findViewById(R.id.patchcheck_audit_disagree));
        Activity reject = next(audit);
        TextView reason = reject.findViewById(R.id.reject);
        ShadowToast.reset();
        tapAt(reject, reason); // reaches the field, not 确定 (whose empty reason the app's toast timer reports)
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertNull(ShadowToast.getTextOfLatestToast());
        reason.setText("当天有打卡记录，无需修正");
        tapAt(reject, reject.findViewById(R.id.reject_sure));

        waitFor(() -> row.optInt("state") == 2);
        assertEquals("当天有打卡记录，无需修正", row.optString("reject"));
    }

    @Test
    public void reasonIsRequired() throws JSONException {
        PatcheckFormActivity form = openForm(signIn("13800000003", PASSWORD), "s3");
        int before = server().store().all("patchchecks").size();
        click(form, R.id.patchcheck_repeal);

        waitFor(() -> "请填写申请理由".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server().store().all("patchchecks").size());
    }

    @Test
    public void correctionIsOfferedForAnAbnormalCheckOfMyAttendance() throws JSONException {
        JSONObject check = server().store().insert("checks", new JSONObject().put("staffid", "s3")
                .put("checktype", 0).put("checktime", System.currentTimeMillis()).put("result", "迟到")
                .put("lat", 31.2304).put("lng", 121.4737)
                .put("location", "公司").put("memo", ""));
        MyAttendActivity attend = openTile(signIn("13800000003", PASSWORD), "我的考勤");
        waitFor(() -> attend.findViewById(R.id.myattend_attfixtip).getVisibility() == View.VISIBLE);
        click(attend, R.id.myattend_explan);
        // the day's checks on the map, then as a list
        Activity records = next(next(attend));
        records.findViewById(R.id.locationview_checklist_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> textView(records.getWindow().getDecorView(), "考勤修正") != null);
        textView(records.getWindow().getDecorView(), "考勤修正").performClick();

        PatcheckFormActivity form = next(records);
        assertEquals(check.optString("id"), ((Patcheck) form.getIntent().getSerializableExtra("object")).getAttendId());
    }

    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView t = textView(((ViewGroup) view).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
