package com.cyvonia.cam.android.application;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.cyvonia.cam.android.AppTestBase;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.cyvonia.cam.android.application.activity.OverTimeAuditList;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.application.activity.OvertimeActivity;
import com.cyvonia.cam.android.application.activity.OvertimeCheckLogActivity;
import com.cyvonia.cam.android.application.activity.OvertimeCheckMapActivity;
import com.cyvonia.cam.android.application.activity.OvertimeFilterActivity;
import com.cyvonia.cam.android.application.activity.OvertimeRecordActivity;
import com.cyvonia.cam.android.flowcenter.FlowCenterTest;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.CheckedActivityTest;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Overtime (workbench "加班申请", OfficeActivity type 8, "加班审批", type 4, and "加班记录", type 64): a
 * request written on the form that the add button opens reaches the backend; the reason is
 * required; the manager agrees to a waiting request from his approval list; a passed request
 * shows in the records with the hours the staff's checks cover; a member files two requests in one
 * session from the 加班申请 tile (the list shown between them reloads the staff from their store).
 */
public class OvertimeTest extends AppTestBase {

    private OvertimeActivity openForm() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        Intent intent = new Intent(main, OvertimeFilterActivity.class);
        intent.putExtra("back", "工作");
        OvertimeFilterActivity filter = Robolectric.buildActivity(OvertimeFilterActivity.class, intent).setup().get();
        click(filter, R.id.overtime_filter_submit);
        OvertimeActivity form = next(filter);
        click(form, R.id.overtime_type_lay);
        ListView types = form.findViewById(R.id.overtime_type_list);
        types.performItemClick(null, 0, 0);
        return form;
    }

    @Test
    public void requestReachesServer() {
        OvertimeActivity form = openForm();
        type(form, R.id.overtime_reason_edit, "版本上线");
        click(form, R.id.overtime_submit_btn);

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();

        waitFor(form::isFinishing);
        List<JSONObject> rows = server().store().findAll("extraworks", "reason", "版本上线");
        assertEquals(1, rows.size());
        assertEquals("版本上线", rows.get(0).optString("reason"));
        assertEquals(1, rows.get(0).optInt("type"));
        assertEquals("s1", rows.get(0).optString("auditor"));
    }

    @Test
    public void memberFilesTwoRequestsInOneSession() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        OvertimeFilterActivity filter = openTile(main, "加班申请");
        for (String reason : new String[] {"周五版本发布", "周六数据迁移"}) {
            click(filter, R.id.overtime_filter_submit);
            OvertimeActivity form = next(filter);
            click(form, R.id.overtime_type_lay);
            ((ListView) form.findViewById(R.id.overtime_type_list)).performItemClick(null, 0, 0);
            type(form, R.id.overtime_reason_edit, reason);
            click(form, R.id.overtime_submit_btn);
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();

            waitFor(form::isFinishing);
            List<JSONObject> rows = server().store().findAll("extraworks", "reason", reason);
            assertEquals(1, rows.size());
            assertEquals("[\"s2\"]", rows.get(0).optJSONArray("staffs").toString());
        }
    }

    /**
     * On a phone-sized screen a member reaches every row of the form and its 提交 (scrolled to where
     * the form is longer than the screen), each tapped where it is drawn, and files the request.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void submitTappedOnPhoneScreenFilesRequest() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        OvertimeFilterActivity filter = openTile(main, "加班申请");
        waitFor(() -> !filter.findViewById(R.id.overtime_filter_baffle_layer).isShown()); // its loading layer takes taps until the forms are read
        tapAt(filter, filter.findViewById(R.id.overtime_filter_submit));
        OvertimeActivity form = next(filter);
        tapAt(form, form.findViewById(R.id.overtime_type_lay));
        ListView types = form.findViewById(R.id.overtime_type_list);
        tapAt(form, types.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a list row's click runs after the press shows
        type(form, R.id.overtime_reason_edit, "服务器扩容");
        View submit = form.findViewById(R.id.overtime_submit_btn);
        submit.requestRectangleOnScreen(new Rect(0, 0, submit.getWidth(), submit.getHeight()), true);
        tapAt(form, submit);

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();
        waitFor(form::isFinishing);
        List<JSONObject> rows = server().store().findAll("extraworks", "reason", "服务器扩容");
        assertEquals(1, rows.size());
        assertEquals("[\"s2\"]", rows.get(0).optJSONArray("staffs").toString());
    }

    @Test
    public void reasonIsRequired() {
        OvertimeActivity form = openForm();
        int before = server().store().all("extraworks").size();
        click(form, R.id.overtime_submit_btn);

        waitFor(() -> "请填写事由".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server().store().all("extraworks").size());
    }

    @Test
    public void managerAgrees() throws JSONException {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        long now = System.currentTimeMillis();
        JSONObject row = server().store().insert("extraworks", new JSONObject().put("applicant", "s2")
                .put("applyname", "李明").put("type", 1).put("reason", "月底结账")
                .put("starttime", now).put("finishtime", now + 7200000L).put("hours", 2)
                .put("staffs", new JSONArray().put("s2")).put("ccs", new JSONArray())
                .put("auditor", "s1").put("nextauditors", new JSONArray().put("s1"))
                .put("state", 0).put("applystate", 1).put("createtime", now));

        Intent intent = new Intent(main, OverTimeAuditList.class);
        intent.putExtra("action", 4);
        intent.putExtra("back", "工作");
        OverTimeAuditList list = Robolectric.buildActivity(OverTimeAuditList.class, intent).setup().get();
        waitFor(() -> holdsText(list.getWindow().getDecorView(), "月底结账"));

        button(list.getWindow().getDecorView(), "同意").performClick();

        waitFor(() -> row.optInt("state") == 1);
        assertEquals(2, row.optInt("applystate"));
    }

    /**
     * 李明 files an overtime, 王经理 agrees from 加班审批; under 已通过 the passed request's detail
     * offers no 提交 to file it again.
     */
    @Test
    public void passedRequestsDetailOffersNoSubmit() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        FlowCenterTest.fileOvertime(main, "周六核对库存");
        main = switchUser(main, MANAGER, PASSWORD);
        OverTimeAuditList audits = openTile(main, "加班审批");
        waitFor(() -> holdsText(audits.getWindow().getDecorView(), "周六核对库存"));
        View row = FlowCenterTest.scrollTo(audits, "周六核对库存");
        while (button(row, "同意") == null) {
            row = (View) row.getParent();
        }
        button(row, "同意").performClick();
        waitFor(() -> server().store().findAll("extraworks", "reason", "周六核对库存").get(0).optInt("state") == 1);

        main = switchUser(main, STAFF, PASSWORD);
        OvertimeFilterActivity overtime = openTile(main, "加班申请");
        FlowCenterTest.clickTab(overtime, "已通过");
        press(overtime, "事由：周六核对库存");
        OvertimeActivity detail = next(overtime);
        waitFor(() -> holdsText(detail.getWindow().getDecorView(), "已通过"));
        assertFalse(detail.findViewById(R.id.overtime_submit_btn).isShown());
    }

    /**
     * 李明 files an overtime, 王经理 rejects it from 加班审批 with a reason; under 已驳回 its detail
     * shows the 驳回理由 row with that reason.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void rejectedRequestsDetailShowsTheReason() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        FlowCenterTest.fileOvertime(main, "周日整理机房");
        main = switchUser(main, MANAGER, PASSWORD);
        OverTimeAuditList audits = openTile(main, "加班审批");
        waitFor(() -> holdsText(audits.getWindow().getDecorView(), "周日整理机房"));
        View row = FlowCenterTest.scrollTo(audits, "周日整理机房");
        while (button(row, "驳回") == null) {
            row = (View) row.getParent();
        }
        button(row, "驳回").performClick();
        AuditActionActivity reject = next(audits);
        type(reject, R.id.edt_reason, "机房下周再整理");
        click(reject, R.id.btn_submit);
        waitFor(() -> server().store().findAll("extraworks", "reason", "周日整理机房").get(0).optInt("state") == 2);

        main = switchUser(main, STAFF, PASSWORD);
        OvertimeFilterActivity overtime = openTile(main, "加班申请");
        FlowCenterTest.clickTab(overtime, "已驳回");
        press(overtime, "事由：周日整理机房");
        OvertimeActivity detail = next(overtime);
        waitFor(() -> holdsText(detail.getWindow().getDecorView(), "机房下周再整理"));
        assertTrue(detail.findViewById(R.id.reject_reason_lay).isShown());
    }

    /** The button with this text under the view, or null. */
    public static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void recordShowsCheckedHours() throws JSONException {
        CAMActivity main = signIn(STAFF, PASSWORD);
        long start = System.currentTimeMillis() - 86400000L;
        server().store().insert("extraworks", new JSONObject().put("applicant", "s2").put("applyname", "李明")
                .put("type", 1).put("reason", "季度盘点").put("starttime", start).put("finishtime", start + 3 * 3600000L)
                .put("hours", 3).put("staffs", new JSONArray().put("s2")).put("auditor", "s1").put("state", 1)
                .put("applystate", 2).put("createtime", start));
        server().store().insert("checks", new JSONObject().put("staffid", "s2").put("checktype", 0)
                .put("checktime", start - 600000L));
        server().store().insert("checks", new JSONObject().put("staffid", "s2").put("checktype", 1)
                .put("checktime", start + 2 * 3600000L));

        Intent intent = new Intent(main, OvertimeRecordActivity.class);
        intent.putExtra("back", "工作");
        OvertimeRecordActivity records = Robolectric.buildActivity(OvertimeRecordActivity.class, intent).setup().get();

        waitFor(() -> holdsText(records.getWindow().getDecorView(), "工作日2.0小时"));
    }

    /**
     * 李明 checks in away from the office, then files an overtime request for this evening; its
     * 打卡记录 shows where he checked today on the map, and the map's list counts his check-ins.
     */
    @Test
    public void requestsClockRecordsShowTheDaysChecks() {
        CAMActivity main = CheckedActivityTest.signInAndCheckInAway(this, STAFF, "取加班用的设备");
        runBaseDataService();
        FlowCenterTest.fileOvertime(main, "机房设备搬迁");
        OvertimeFilterActivity filter = openTile(main, "加班申请");
        press(filter, "事由：机房设备搬迁");
        OvertimeActivity form = next(filter);
        press(form, "打卡记录");

        OvertimeCheckMapActivity map = next(form);
        MapView mapView = views(map.getWindow().getDecorView(), MapView.class).get(0);
        waitFor(() -> mapView.getMap().getOverlays().stream().anyMatch(o -> o instanceof Marker
                && Math.abs(((Marker) o).getPosition().latitude - 31.0) < 1e-6));
        click(map, R.id.map_right_block);
        OvertimeCheckLogActivity log = next(map);
        long checkIns = server().store().findAll("checks", "staffid", "s2").stream()
                .filter(c -> c.optInt("checktype") == 0 && c.optLong("checktime") >= today()).count();
        waitFor(() -> holdsText(log.getWindow().getDecorView(), "李明"));
        assertTrue(holdsText(log.getWindow().getDecorView(), "签到" + checkIns + "次"));
    }

    private static long today() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
