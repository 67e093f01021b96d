package com.cyvonia.cam.android.flowcenter;

import static com.cyvonia.cam.android.needdealt.NeedDealtTest.find;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.root;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.application.activity.AuditFileterActivity;
import com.cyvonia.cam.android.application.activity.BuyApplyActivity;
import com.cyvonia.cam.android.application.activity.GeneralApplyActivity;
import com.cyvonia.cam.android.application.activity.OvertimeActivity;
import com.cyvonia.cam.android.application.activity.OvertimeFilterActivity;
import com.cyvonia.cam.android.application.activity.SalesApplyActivity;
import com.cyvonia.cam.android.flowcenter.activity.EntrustActivity;
import com.cyvonia.cam.android.flowcenter.activity.EntrustListActivity;
import com.cyvonia.cam.android.flowcenter.activity.FlowCenterListActivity;
import com.cyvonia.cam.android.flowcenter.activity.AddWorkEntrustActivity;
import com.cyvonia.cam.android.flowcenter.activity.SelectFunctionActivity;
import com.cyvonia.cam.android.flowcenter.activity.SelectWorkEntrustFuncActivity;
import com.cyvonia.cam.android.flowcenter.activity.WorkEntrustListActivity;
import com.cyvonia.cam.android.phone.subview.wheelutil.WheelView;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import java.util.Calendar;
import java.util.List;
import org.json.JSONObject;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.leave.LeaveActivity;
import com.cyvonia.cam.android.phone.activity.leave.LeaveFilterActivity;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.subview.DateSelect;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Flow centre (workbench tile 81): the leaves and overtime requests a member files wait for the
 * manager there; an overtime request is agreed and a leave rejected with its reason from the list's
 * buttons, and the member's own overtime and leave lists show them passed and rejected, the leave's
 * track with the reason.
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
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();
            waitFor(form::isFinishing);
        }
    }

    @Test
    public void filedRequestsAreListedAndDecidedFromTheList() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        fileLeaves(main, new String[][] {{"家中有事", "2026-12-21", "2026-12-22"}, {"回乡办证", "2026-12-24", "2026-12-24"}});
        fileOvertime(main, "周五版本发布", "周六数据迁移");

        // 王经理's 流程中心: the four wait for him; 同意 on an overtime request, 拒绝 with its reason on a leave
        main = switchUser(main, MANAGER, PASSWORD);
        FlowCenterListActivity flows = openTile(main, "流程中心");
        for (String reason : new String[] {"周六数据迁移", "周五版本发布", "回乡办证", "家中有事"}) {
            waitFor(() -> scrollTo(flows, reason) != null);
        }
        // each row reads who asks for what above its lines
        assertNotNull(find(rowOf(scrollTo(flows, "周六数据迁移")), "李明的加班"));
        assertNotNull(find(rowOf(scrollTo(flows, "回乡办证")), "李明的请假"));
        find(rowOf(scrollTo(flows, "周五版本发布")), "同意").performClick();
        waitFor(() -> scrollTo(flows, "周五版本发布") == null);
        find(rowOf(scrollTo(flows, "回乡办证")), "拒绝").performClick();
        AuditActionActivity reject = next(flows);
        type(reject, R.id.edt_reason, "年底人手紧");
        click(reject, R.id.btn_submit);
        waitFor(() -> scrollTo(flows, "回乡办证") == null);

        // 李明's own lists: the overtime request under 已通过; the leave under 已驳回, its track with the reason
        main = switchUser(main, STAFF, PASSWORD);
        OvertimeFilterActivity overtime = openTile(main, "加班申请");
        clickTab(overtime, "已通过");
        waitFor(() -> shown(overtime, "周五版本发布"));
        LeaveFilterActivity leaves = openTile(main, "请假");
        clickTab(leaves, "已驳回");
        waitFor(() -> shown(leaves, "回乡办证"));
        press(leaves, "回乡办证");
        Activity bill = next(leaves);
        press(bill, "审批轨迹");
        waitFor(() -> shown(bill, "审批意见: 年底人手紧"));
    }

    /**
     * 李明 files a 采购申请 from its tile (goods, amount, price); its row in 王经理's 流程中心 reads the goods,
     * and opens the purchase, where 王经理 agrees it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void purchaseRowReadsItsGoodsAndOpensToBeAgreed() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        AuditFileterActivity purchases = openTile(main, "采购申请");
        waitFor(() -> !purchases.findViewById(R.id.filter_baffle_layer).isShown()); // its loading layer takes taps until the forms are read
        tapAt(purchases, purchases.findViewById(R.id.filter_submit));
        BuyApplyActivity form = next(purchases);
        for (Object[] input : new Object[][] {{R.id.purchase_goods_edit, "会议室投影仪"}, {R.id.purchase_count_edit, "2"},
                {R.id.purchase_unitprice_edit, "1500"}}) {
            tapAt(form, form.findViewById((Integer) input[0]));
            type(form, (Integer) input[0], (String) input[1]);
        }
        View submit = form.findViewById(R.id.purchase_submit_btn);
        submit.requestRectangleOnScreen(new Rect(0, 0, submit.getWidth(), submit.getHeight()), true);
        tapAt(form, submit);
        waitFor(form::isFinishing);

        main = switchUser(main, MANAGER, PASSWORD);
        FlowCenterListActivity flows = openTile(main, "流程中心");
        waitFor(() -> scrollTo(flows, "会议室投影仪") != null);
        assertNotNull(find(rowOf(scrollTo(flows, "会议室投影仪")), "李明的采购申请"));

        // a tap on the row opens it with 同意/驳回; 同意, scrolled to, agrees it: 已审批 lists it 已同意
        tapAt(flows, filterTo(flows, "采购申请", "会议室投影仪"));
        BuyApplyActivity bill = next(flows);
        waitFor(() -> textView(bill, "驳回") != null && textView(bill, "驳回").isShown() && textView(bill, "同意").isShown());
        assertEquals("会议室投影仪", ((TextView) bill.findViewById(R.id.purchase_goods_edit)).getText().toString());
        View agree = textView(bill, "同意");
        agree.requestRectangleOnScreen(new Rect(0, 0, agree.getWidth(), agree.getHeight()), true);
        tapAt(bill, agree);
        waitFor(() -> bill.isFinishing() && scrollTo(flows, "会议室投影仪") == null);
        clickTab(flows, "已审批");
        waitFor(() -> scrollTo(flows, "会议室投影仪") != null);
        assertNotNull(find(rowOf(scrollTo(flows, "会议室投影仪")), "已同意"));
    }

    /** 李明's 促销申请 and 通用申请, each tapped on its row in 王经理's 流程中心, open with their themes and 同意/驳回. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void promotionAndGeneralOpenFromTheirRows() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        AuditFileterActivity promotions = openTile(main, "促销申请");
        click(promotions, R.id.filter_submit);
        SalesApplyActivity promotion = next(promotions);
        type(promotion, R.id.sales_commodity_edit, "蓝牙耳机");
        type(promotion, R.id.sales_theme_edit, "耳机周末促销");
        click(promotion, R.id.sales_submit_btn);
        waitFor(promotion::isFinishing);
        AuditFileterActivity generals = openTile(main, "通用申请");
        click(generals, R.id.filter_submit);
        GeneralApplyActivity general = next(generals);
        type(general, R.id.theme_edit, "申请年会场地");
        type(general, R.id.content_edit, "两百人");
        click(general, R.id.general_submit_btn);
        waitFor(general::isFinishing);

        main = switchUser(main, MANAGER, PASSWORD);
        for (String[] kind : new String[][] {{"促销申请", "耳机周末促销"}, {"通用申请", "申请年会场地"}}) {
            FlowCenterListActivity flows = openTile(main, "流程中心");
            tapAt(flows, filterTo(flows, kind[0], kind[1]));
            Activity bill = next(flows);
            waitFor(() -> textView(bill, "驳回") != null && textView(bill, "驳回").isShown() && textView(bill, "同意").isShown());
            assertTrue(shown(bill, kind[1]));
            bill.finish();
        }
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

    /**
     * Once the list shows this text, 流程中心's 筛选, each tapped where drawn: 流程类型, the type in its
     * list, 确定; returns the shown text of the filtered list that holds this text (scrolled to it).
     */
    public static View filterTo(FlowCenterListActivity flows, String type, String text) {
        waitFor(() -> scrollTo(flows, text) != null);
        tapAt(flows, flows.findViewById(R.id.flowcenter_top_screen_lay));
        View pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tapIn(pop.getRootView(), pop.findViewById(R.id.flow_filter_function_lay));
        android.app.AlertDialog types = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        View item = find(types.getListView(), type);
        assertNotNull("no " + type + " among the flow types", item);
        tapIn(types.getWindow().getDecorView(), item);
        // a list hands a tapped row on once its pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        tapIn(pop.getRootView(), pop.findViewById(R.id.flow_filter_submit_btn));
        // the list reloads under its loading layer, which takes taps until the answer is in
        waitFor(() -> shown(flows, "筛选条件：" + type) && scrollTo(flows, text) != null && !flows.baffleLayout.isShown());
        return scrollTo(flows, text);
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

    /**
     * 流程中心 → 委托 → 新建 → 流程 on a phone's screen: the company's 采购申请 ticked alone, then with
     * 用章申请 (custom forms', both drawn under 其他流程), and 确定, each tapped where drawn, hand the
     * flows to the new delegation; with 张华 and a 备注 each is filed and stored with its flows, and
     * the 委托 list shows both with their 备注; the list's back, tapped where drawn in its title band,
     * closes it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void delegationsFlowChosenAndConfirmed() {
        grantStorage();
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        FlowCenterListActivity flows = openTile(main, "流程中心");
        String[][] delegations = {{"年假期间代批", "采购申请"}, {"出差期间代批", "采购申请", "用章申请"}};
        for (String[] delegation : delegations) {
            tapAt(flows, flows.findViewById(R.id.flowcenter_entrust));
            EntrustListActivity entrusts = next(flows);
            tapAt(entrusts, entrusts.findViewById(R.id.enstrust_top_add_lay));
            EntrustActivity entrust = next(entrusts);
            tapAt(entrust, entrust.findViewById(R.id.enstrust_flow_lay));
            SelectFunctionActivity chooser = next(entrust);
            for (int i = 1; i < delegation.length; i++) {
                String name = delegation[i];
                View[] row = new View[1];
                waitFor(() -> (row[0] = drawnRow(chooser, name)) != null);
                ListView list = (ListView) row[0].getParent(); // he scrolls a row the list's end cuts into sight
                list.scrollListBy(Math.max(0, row[0].getBottom() - list.getHeight()));
                row[0] = drawnRow(chooser, name);
                assertEquals("其他流程", groupOf(chooser, name));
                tapAt(chooser, row[0].findViewById(R.id.function_name_select));
            }
            tapAt(chooser, chooser.findViewById(R.id.confirm_lay));

            returnResult(entrust, chooser);
            assertEquals(String.join("、", java.util.Arrays.copyOfRange(delegation, 1, delegation.length)),
                    ((TextView) entrust.findViewById(R.id.enstrust_flow_text)).getText().toString());

            tapAt(entrust, entrust.findViewById(R.id.enstrust_staff_lay));
            Activity picker = next(entrust);
            tapStaffRow(picker, "张华");
            if (!picker.isFinishing()) {
                click(picker, R.id.add_finish_lay);
            }
            returnResult(entrust, picker);
            // from tomorrow to the day after (each 09:00), so both stay 未开始 whatever the hour
            for (int[] days : new int[][] {{R.id.enstrust_starttime_lay, 1}, {R.id.enstrust_endtime_lay, 2}}) {
                tapAt(entrust, entrust.findViewById(days[0]));
                waitFor(() -> ShadowDialog.getLatestDialog() instanceof DateSelect && ShadowDialog.getLatestDialog().isShowing());
                WheelView day = ShadowDialog.getLatestDialog().findViewById(R.id.leavebill_monthandday);
                day.setCurrentItem(day.getCurrentItem() + days[1]);
                ShadowDialog.getLatestDialog().findViewById(R.id.leavebill_date_time_OkButton).performClick();
            }
            type(entrust, R.id.enstrust_remark_edit, delegation[0]);
            tapAt(entrust, entrust.findViewById(R.id.enstrust_submit_btn));
            waitFor(entrust::isFinishing);
        }
        // stored to 张华 with the flows ticked: 采购申请 (buy) alone, and with 用章申请 (seal)
        assertEquals("[{\"typeid\":\"buy\",\"functiontype\":1}]", storedFlows("年假期间代批"));
        assertEquals("[{\"typeid\":\"buy\",\"functiontype\":1},{\"typeid\":\"seal\",\"functiontype\":1}]",
                storedFlows("出差期间代批"));
        tapAt(flows, flows.findViewById(R.id.flowcenter_entrust));
        EntrustListActivity again = next(flows);
        waitFor(() -> shown(again, "年假期间代批") && shown(again, "出差期间代批"));
        tapAt(again, again.findViewById(R.id.enstrust_list_back_layout));
        assertTrue(again.isFinishing());
    }

    /** The flows of the entrust to 张华 stored with this 备注. */
    private static String storedFlows(String remark) {
        for (JSONObject e : server().store().all("entrusts")) {
            if (remark.equals(e.optString("remark")) && "s3".equals(e.optString("staffid"))) {
                return e.optJSONArray("flows").toString();
            }
        }
        return null;
    }

    /** 流程中心 → 委托 → 添加: a delegation to 李明 filed, the 委托 list the user returns to shows it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void delegationAddedShowsOnReturn() {
        grantStorage();
        FlowCenterListActivity flows = openTile(signIn(MANAGER, PASSWORD), "流程中心");
        tapAt(flows, flows.findViewById(R.id.flowcenter_entrust));
        EntrustListActivity entrusts = next(flows);
        letRequestsEnd();
        tapAt(entrusts, entrusts.findViewById(R.id.enstrust_top_add_lay));
        EntrustActivity entrust = next(entrusts);
        tapAt(entrust, entrust.findViewById(R.id.enstrust_flow_lay));
        SelectFunctionActivity chooser = next(entrust);
        waitFor(() -> drawnRow(chooser, "采购申请") != null);
        tapAt(chooser, drawnRow(chooser, "采购申请").findViewById(R.id.function_name_select));
        tapAt(chooser, chooser.findViewById(R.id.confirm_lay));
        returnResult(entrust, chooser);
        tapAt(entrust, entrust.findViewById(R.id.enstrust_staff_lay));
        Activity picker = next(entrust);
        tapStaffRow(picker, "李明");
        if (!picker.isFinishing()) {
            click(picker, R.id.add_finish_lay);
        }
        returnResult(entrust, picker);
        for (int[] days : new int[][] {{R.id.enstrust_starttime_lay, 1}, {R.id.enstrust_endtime_lay, 2}}) {
            tapAt(entrust, entrust.findViewById(days[0])); // tomorrow to the day after: 未开始 whatever the hour
            WheelView day = ShadowDialog.getLatestDialog().findViewById(R.id.leavebill_monthandday);
            day.setCurrentItem(day.getCurrentItem() + days[1]);
            ShadowDialog.getLatestDialog().findViewById(R.id.leavebill_date_time_OkButton).performClick();
        }
        type(entrust, R.id.enstrust_remark_edit, "培训期间代批");
        tapAt(entrust, entrust.findViewById(R.id.enstrust_submit_btn));
        waitFor(entrust::isFinishing);
        returnResult(entrusts, entrust);
        letRequestsEnd();
        assertTrue(shown(entrusts, "培训期间代批"));
    }

    /**
     * 工作委托 → 添加 on a phone's screen: 李明 and a module chosen, the start date's day wheel turned to
     * the 1st and 确定 tapped where drawn; the delegation is stored from the 1st to today.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void delegationsDatesArePickedOnTheWheels() {
        grantStorage();
        WorkEntrustListActivity entrusts = openTile(signIn(MANAGER, PASSWORD), "工作委托");
        tapAt(entrusts, entrusts.findViewById(R.id.enstrust_top_add_lay));
        AddWorkEntrustActivity add = next(entrusts);
        click(add, R.id.staffLay);
        SelectStaffActivity staff = next(add);
        tapStaffRow(staff, "李明");
        click(staff, R.id.add_finish_lay);
        returnResult(add, staff);
        click(add, R.id.funcLay);
        SelectWorkEntrustFuncActivity funcs = next(add);
        ListView modules = funcs.findViewById(R.id.listview);
        waitFor(() -> modules.getChildCount() > 0);
        modules.getChildAt(0).findViewById(R.id.itemLay).performClick();
        click(funcs, R.id.submitTv);
        returnResult(add, funcs);
        for (int id : new int[] {R.id.startLay, R.id.endLay}) {
            tapAt(add, add.findViewById(id));
            android.app.Dialog wheels = ShadowDialog.getLatestDialog();
            List<WheelView> shown = views(wheels.getWindow().getDecorView(), WheelView.class);
            assertTrue(shown.get(2).isShown());
            if (id == R.id.startLay) {
                shown.get(2).setCurrentItem(0);
            }
            tapIn(wheels.getWindow().getDecorView(), find(wheels.getWindow().getDecorView(), "确定"));
        }
        tapAt(add, add.findViewById(R.id.btn_submit));
        waitFor(() -> server().store().all("delegations").stream().anyMatch(d -> d.optJSONArray("staffIds").toString().contains("s2")));
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        JSONObject stored = server().store().all("delegations").get(server().store().all("delegations").size() - 1);
        assertEquals(first.getTimeInMillis() / 1000, stored.optLong("startDate") / 1000);
        assertEquals(java.time.LocalDate.now().toString(), new java.text.SimpleDateFormat("yyyy-MM-dd").format(stored.optLong("endDate")));
    }

    /** The flow row that the chooser's list has laid out with this name, or null. */
    private static View drawnRow(Activity chooser, String name) {
        View row = null;
        for (ListView list : views(chooser.getWindow().getDecorView(), ListView.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.function_name_tv);
                if (text != null && name.equals(text.getText().toString())) {
                    row = list.getChildAt(i); // the last drawn: a custom form's, past a general flow of its name
                }
            }
        }
        return row;
    }

    /** The group header drawn on or above this flow's row in the picker, as the rows are laid out. */
    private static String groupOf(Activity chooser, String name) {
        String group = null, found = null;
        for (ListView list : views(chooser.getWindow().getDecorView(), ListView.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView text = row.findViewById(R.id.function_name_tv);
                if (text != null && row.findViewById(R.id.function_group_lay).isShown()) {
                    group = ((TextView) row.findViewById(R.id.function_group_tv)).getText().toString();
                }
                if (text != null && name.equals(text.getText().toString())) {
                    found = group;
                }
            }
        }
        return found;
    }

    public static void clickTab(Activity list, String name) {
        waitFor(() -> list.findViewById(R.id.need_dealt_indicator) != null);
        View tab = withText(list.findViewById(R.id.need_dealt_indicator), name);
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 李明's 通用申请 copied to 张华: tapped on its row under 张华's 流程中心 抄送给我, it opens with its theme and no 同意/驳回. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void generalOpensToItsCcFromTheCopiedRow() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        AuditFileterActivity generals = openTile(main, "通用申请");
        click(generals, R.id.filter_submit);
        GeneralApplyActivity general = next(generals);
        type(general, R.id.theme_edit, "申请培训教室");
        type(general, R.id.content_edit, "三十人");
        tapAt(general, general.findViewById(R.id.general_copyto));
        Activity picker = next(general);
        tapStaffRow(picker, "张华");
        if (!picker.isFinishing()) {
            click(picker, R.id.add_finish_lay);
        }
        returnResult(general, picker);
        click(general, R.id.general_submit_btn);
        waitFor(general::isFinishing);

        main = switchUser(main, "13800000003", PASSWORD);
        FlowCenterListActivity flows = openTile(main, "流程中心");
        clickTab(flows, "抄送给我");
        waitFor(() -> scrollTo(flows, "申请培训教室") != null);
        com.cyvonia.cam.android.phone.face.FaceTest.settle(flows); // the pager slides to the page as frames are drawn
        tapAt(flows, scrollTo(flows, "申请培训教室"));
        GeneralApplyActivity bill = next(flows);
        waitFor(() -> !bill.findViewById(R.id.general_baffle_layer).isShown());
        assertTrue(shown(bill, "申请培训教室"));
        assertTrue(textView(bill, "同意") == null || !textView(bill, "同意").isShown());
    }
}
