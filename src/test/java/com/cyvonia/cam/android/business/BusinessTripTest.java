package com.cyvonia.cam.android.business;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.application.OvertimeTest;
import com.cyvonia.cam.android.business.activity.BusinessActivity;
import com.cyvonia.cam.android.business.activity.BusinessAuditListActivity;
import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.flowcenter.FlowCenterTest;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Business trips (workbench "出差", OfficeActivity type 9, and "出差审批", type 5): the staff's
 * pending trip from the backend shows on the first tab; a trip written on the form that the add
 * button opens reaches the backend, the place is required; the manager agrees to a waiting trip
 * from his approval list.
 */
public class BusinessTripTest extends AppTestBase {

    @Test
    public void pendingTripIsListed() throws JSONException {
        CAMActivity main = signIn(STAFF, PASSWORD);
        long now = System.currentTimeMillis();
        server().store().insert("businesstravels", new JSONObject().put("applicant", "s2")
                .put("applyname", "李明").put("city", "杭州").put("starttime", now)
                .put("finishtime", now + 86400000L).put("days", 1).put("reason", "客户拜访")
                .put("citytimes", new JSONArray().put(new JSONObject().put("city", "杭州")
                        .put("starttime", now).put("finishtime", now + 86400000L)))
                .put("state", 0).put("applystate", 1).put("createtime", now));

        Intent intent = new Intent(main, BusinessActivity.class);
        intent.putExtra("back", "工作");
        BusinessActivity trips = Robolectric.buildActivity(BusinessActivity.class, intent).setup().get();

        waitFor(() -> holdsText(trips.getWindow().getDecorView(), "客户拜访"));
    }

    @Test
    public void managerAgrees() throws JSONException {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        long now = System.currentTimeMillis();
        JSONObject row = server().store().insert("businesstravels", new JSONObject().put("applicant", "s3")
                .put("applyname", "张华").put("city", "成都").put("starttime", now)
                .put("finishtime", now + 86400000L).put("days", 2).put("reason", "展会布展")
                .put("citytimes", new JSONArray().put(new JSONObject().put("city", "成都")
                        .put("starttime", now).put("finishtime", now + 86400000L)))
                .put("auditor", "s1").put("nextauditors", new JSONArray().put("s1"))
                .put("state", 0).put("applystate", 1).put("createtime", now));

        Intent intent = new Intent(main, BusinessAuditListActivity.class);
        intent.putExtra("back", "工作");
        BusinessAuditListActivity list = Robolectric.buildActivity(BusinessAuditListActivity.class, intent).setup().get();
        waitFor(() -> holdsText(list.getWindow().getDecorView(), "展会布展"));

        OvertimeTest.button(list.getWindow().getDecorView(), "同意").performClick();

        waitFor(() -> row.optInt("state") == 1);
        assertEquals(2, row.optInt("applystate"));
    }

    private BusinessFormActivity openForm() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, BusinessActivity.class);
        intent.putExtra("back", "工作");
        BusinessActivity trips = Robolectric.buildActivity(BusinessActivity.class, intent).setup().get();
        click(trips, R.id.navigation_right_layout);
        return next(trips);
    }

    /** On a phone's screen, with a second place in the row that 添加地点 (tapped where it is drawn) adds. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void requestReachesServer() {
        BusinessFormActivity form = openForm();
        type(form, R.id.business_apply_place_text, "苏州");
        type(form, R.id.business_apply_reason_text, "供应商验厂");
        tapAt(form, form.findViewById(R.id.business_apply_add_layout));
        ViewGroup added = form.findViewById(R.id.business_apply_add_container);
        ((EditText) added.getChildAt(0).findViewById(R.id.business_apply_place_text)).setText("无锡");
        click(form, R.id.business_apply_submit);

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();

        waitFor(() -> !server().store().findAll("businesstravels", "reason", "供应商验厂").isEmpty());
        JSONObject trip = server().store().findAll("businesstravels", "reason", "供应商验厂").get(0);
        assertEquals("s2", trip.optString("applicant"));
        assertEquals("苏州、无锡", trip.optString("city"));
        assertEquals("s1", trip.optString("auditor"));
    }

    /** 出差 → 添加: 李明 files a trip to this place for this reason. */
    static void fileTrip(CAMActivity main, String place, String reason) {
        BusinessActivity trips = openTile(main, "出差");
        click(trips, R.id.navigation_right_layout);
        BusinessFormActivity form = next(trips);
        type(form, R.id.business_apply_place_text, place);
        type(form, R.id.business_apply_reason_text, reason);
        click(form, R.id.business_apply_submit);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();
        waitFor(() -> !server().store().findAll("businesstravels", "reason", reason).isEmpty());
    }

    /** The button with this word in the list row that holds this text, once the row is shown. */
    static Button rowButton(Activity list, String text, String word) {
        waitFor(() -> FlowCenterTest.scrollTo(list, text) != null);
        View row = FlowCenterTest.scrollTo(list, text);
        while (OvertimeTest.button(row, word) == null) {
            row = (View) row.getParent();
        }
        return OvertimeTest.button(row, word);
    }

    /**
     * On a phone's screen 李明 files two trips; 出差 → 待审批 offers 取回 on the waiting ones, and
     * 取回, tapped where drawn, takes one back: 王经理's 出差审批 lists only the other.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void waitingTripIsTakenBack() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        fileTrip(main, "宁波", "仓库盘点");
        fileTrip(main, "温州", "门店巡检");
        BusinessActivity trips = openTile(main, "出差");
        Button takeBack = rowButton(trips, "仓库盘点", "取回");
        tapAt(trips, takeBack);

        JSONObject trip = server().store().findAll("businesstravels", "reason", "仓库盘点").get(0);
        waitFor(() -> trip.optInt("state") == 4);
        main = switchUser(main, MANAGER, PASSWORD);
        BusinessAuditListActivity audits = openTile(main, "出差审批");
        waitFor(() -> FlowCenterTest.scrollTo(audits, "门店巡检") != null);
        assertNull(FlowCenterTest.scrollTo(audits, "仓库盘点"));
    }

    /**
     * On a phone's screen 王经理's 出差审批 row of 李明's trip reads each value by its word, with
     * 同意 and 驳回 side by side; 同意, tapped where drawn, passes the trip.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void approversRowReadsItsWordsAndAgreesWhereTapped() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        fileTrip(main, "嘉兴", "设备验收");
        main = switchUser(main, MANAGER, PASSWORD);
        BusinessAuditListActivity audits = openTile(main, "出差审批");
        Button agree = rowButton(audits, "设备验收", "同意");
        Button reject = rowButton(audits, "设备验收", "驳回");
        com.cyvonia.cam.android.communication.ChatTest.layOut(audits);
        int[] a = new int[2], r = new int[2];
        agree.getLocationInWindow(a);
        reject.getLocationInWindow(r);
        assertEquals(a[1], r[1]);
        assertTrue(r[0] >= a[0] + agree.getWidth());
        assertTrue(holdsText(audits.getWindow().getDecorView(), "事由："));

        tapAt(audits, agree);
        JSONObject trip = server().store().findAll("businesstravels", "reason", "设备验收").get(0);
        waitFor(() -> trip.optInt("state") == 1);
    }

    /**
     * 出差 recreated (turned, say), then a trip filed from its add button comes back RESULT_OK:
     * the shown 待审批 tab lists the new trip.
     */
    @Test
    public void recreatedListShowsTripFiledAfter() throws JSONException {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, BusinessActivity.class);
        intent.putExtra("back", "工作");
        ActivityController<BusinessActivity> controller =
                Robolectric.buildActivity(BusinessActivity.class, intent).setup();
        waitFor(() -> holdsText(controller.get().getWindow().getDecorView(), "待审批"));
        controller.recreate();
        BusinessActivity trips = controller.get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long now = System.currentTimeMillis();
        server().store().insert("businesstravels", new JSONObject().put("applicant", "s2")
                .put("applyname", "李明").put("city", "扬州").put("starttime", now)
                .put("finishtime", now + 86400000L).put("days", 1).put("reason", "年会场地踏勘")
                .put("citytimes", new JSONArray().put(new JSONObject().put("city", "扬州")
                        .put("starttime", now).put("finishtime", now + 86400000L)))
                .put("state", 0).put("applystate", 1).put("createtime", now));

        click(trips, R.id.navigation_right_layout);
        waitFor(() -> shadowOf(trips).peekNextStartedActivity() != null);
        shadowOf(trips).receiveResult(shadowOf(trips).getNextStartedActivity(), Activity.RESULT_OK, new Intent());

        waitFor(() -> holdsText(trips.getWindow().getDecorView(), "年会场地踏勘"));
    }

    @Test
    public void placeIsRequired() {
        BusinessFormActivity form = openForm();
        type(form, R.id.business_apply_reason_text, "供应商验厂");
        click(form, R.id.business_apply_submit);

        waitFor(() -> "请填写地点".equals(ShadowToast.getTextOfLatestToast()));
    }
}
