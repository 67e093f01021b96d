package com.cyvonia.cam.android.flowcenter;

import static com.cyvonia.cam.android.needdealt.NeedDealtTest.find;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.root;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.rowOf;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.application.activity.OvertimeActivity;
import com.cyvonia.cam.android.application.activity.OvertimeFilterActivity;
import com.cyvonia.cam.android.flowcenter.activity.FlowCenterListActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.leave.LeaveActivity;
import com.cyvonia.cam.android.phone.activity.leave.LeaveFilterActivity;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Flow centre (workbench tile 81): the leaves and overtime requests a member files wait for the
 * manager there; one leave is agreed and another rejected with its reason from the list's buttons,
 * and the member's own leave list shows them passed and rejected.
 */
public class FlowCenterTest extends AppTestBase {

    /** The member files leaves (事假, from day to day) from the 请假 tile's add button, one per reason. */
    public static void fileLeaves(CAMActivity main, String[][] reasonsAndDays) {
        LeaveFilterActivity list = openTile(main, "请假");
        for (String[] leave : reasonsAndDays) {
            click(list, R.id.leave_filter_add_meeting);
            LeaveActivity form = next(list);
            click(form, R.id.bill_goleavetypelist);
            ListView types = (ListView) ((ViewGroup) form.findViewById(R.id.leave_type_lay)).getChildAt(0);
            waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
            types.getAdapter().getView(0, null, types).findViewById(R.id.item_leave_type_layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((TextView) form.findViewById(R.id.bill_date_start)).setText(leave[1]);
            ((TextView) form.findViewById(R.id.bill_date_end)).setText(leave[2]);
            // the reason field clears its grey placeholder when first touched
            form.findViewById(R.id.bill_leave_reason).dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            type(form, R.id.bill_leave_reason, leave[0]);
            click(form, R.id.bill_leave_submit);
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();
            waitFor(form::isFinishing);
            returnResult(list, form);
        }
    }

    /** The member files overtime requests from the 加班申请 tile's add button, one per reason. */
    public static void fileOvertime(CAMActivity main, String... reasons) {
        OvertimeFilterActivity filter = openTile(main, "加班申请");
        for (String reason : reasons) {
            click(filter, R.id.overtime_filter_submit);
            OvertimeActivity form = next(filter);
            click(form, R.id.overtime_type_lay);
            ((ListView) form.findViewById(R.id.overtime_type_list)).performItemClick(null, 0, 0);
            type(form, R.id.overtime_reason_edit, reason);
            click(form, R.id.overtime_submit_btn);
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();
            waitFor(form::isFinishing);
        }
    }

    @Test
    public void filedRequestsAreListedAndDecidedFromTheList() throws Exception {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        fileLeaves(main, new String[][] {{"家中有事", "2026-12-21", "2026-12-22"}, {"回乡办证", "2026-12-24", "2026-12-24"}});
        fileOvertime(main, "周五版本发布", "周六数据迁移");

        main = switchUser(main, MANAGER, PASSWORD);
        FlowCenterListActivity flows = openTile(main, "流程中心");
        for (String reason : new String[] {"周六数据迁移", "周五版本发布", "回乡办证", "家中有事"}) {
            waitFor(() -> scrollTo(flows, reason) != null);
        }
        find(rowOf(scrollTo(flows, "家中有事")), "同意").performClick();
        JSONObject agreed = server().store().find("leaves", "reason", "家中有事");
        waitFor(() -> agreed.optInt("state") == 2);

        find(rowOf(scrollTo(flows, "回乡办证")), "拒绝").performClick();
        AuditActionActivity reject = next(flows);
        type(reject, R.id.edt_reason, "年底人手紧");
        click(reject, R.id.btn_submit);
        JSONObject rejected = server().store().find("leaves", "reason", "回乡办证");
        waitFor(() -> rejected.optInt("state") == 3);
        assertEquals("年底人手紧", rejected.optString("reject"));

        // 李明's own list: the first under 已通过, the second under 已驳回
        main = switchUser(main, STAFF, PASSWORD);
        LeaveFilterActivity mine = openTile(main, "请假");
        waitFor(() -> mine.findViewById(R.id.need_dealt_indicator) != null);
        clickTab(mine, "已通过");
        waitFor(() -> shown(mine, "家中有事"));
        clickTab(mine, "已驳回");
        waitFor(() -> shown(mine, "回乡办证"));
    }

    /** The shown text view that holds this text, the lists of the screen scrolled to it; or null. */
    public static View scrollTo(Activity activity, String text) {
        for (ListView list : views(root(activity), ListView.class)) {
            for (int i = 0; list.isShown() && i < list.getCount() && withText(root(activity), text) == null; i++) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return withText(root(activity), text);
    }

    /** Whether a shown text of the screen holds this text. */
    private static boolean shown(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text) != null;
    }

    private static View withText(View root, String text) {
        for (TextView v : views(root, TextView.class)) {
            if (v.isShown() && v.getText().toString().contains(text)) {
                return v;
            }
        }
        return null;
    }

    private static void clickTab(Activity list, String name) {
        View tab = withText(list.findViewById(R.id.need_dealt_indicator), name);
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
