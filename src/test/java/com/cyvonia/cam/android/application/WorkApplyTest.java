package com.cyvonia.cam.android.application;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.application.activity.ApplyListActivity;
import com.cyvonia.cam.android.application.activity.AuditFileterActivity;
import com.cyvonia.cam.android.application.activity.BuyApplyActivity;
import com.cyvonia.cam.android.application.activity.GeneralApplyActivity;
import com.cyvonia.cam.android.application.activity.ManagerAuditorList;
import com.cyvonia.cam.android.application.activity.PayApplyActivity;
import com.cyvonia.cam.android.application.service.UploadApplyPicService;
import com.cyvonia.cam.android.communication.activity.FileActivity;
import com.cyvonia.cam.android.flowcenter.FlowCenterTest;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.NeedDealtTest;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.OtherFileDetailActivity;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.utils.transfer.service.NewFileUploadService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Work applications (workbench "通用申请", OfficeActivity type 23 with action 3, "付款申请", type
 * 26 with action 0, and "工作审批", type 27): a general application written on the form that the
 * add button opens reaches the backend and then shows on the pending tab; the theme is required; a
 * payment with a category from the backend's list reaches it; the manager agrees to a waiting
 * application from his approval list, where a purchase's photo and file, uploaded after it was filed,
 * open.
 */
public class WorkApplyTest extends AppTestBase {

    private AuditFileterActivity filter;

    private GeneralApplyActivity openForm() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, AuditFileterActivity.class);
        intent.putExtra("action", 3);
        intent.putExtra("back", "工作");
        filter = Robolectric.buildActivity(AuditFileterActivity.class, intent).setup().get();
        click(filter, R.id.filter_submit);
        return next(filter);
    }

    @Test
    public void generalApplicationReachesServer() {
        GeneralApplyActivity form = openForm();
        type(form, R.id.theme_edit, "申请新显示器");
        type(form, R.id.content_edit, "旧显示器损坏");
        click(form, R.id.general_submit_btn);

        waitFor(form::isFinishing);
        List<JSONObject> rows = server().store().findAll("applies", "staffid", "s2");
        assertEquals(1, rows.size());
        assertEquals(3, rows.get(0).optInt("applytype"));
        assertEquals("旧显示器损坏", rows.get(0).optJSONObject("detail").optString("detail"));

        Intent back = new Intent(filter, AuditFileterActivity.class);
        back.putExtra("action", 3);
        AuditFileterActivity again = Robolectric.buildActivity(AuditFileterActivity.class, back).setup().get();
        waitFor(() -> holdsText(again.getWindow().getDecorView(), "申请新显示器"));
    }

    @Test
    public void paymentApplicationReachesServer() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        Intent intent = new Intent(main, AuditFileterActivity.class);
        intent.putExtra("action", 0);
        intent.putExtra("back", "工作");
        AuditFileterActivity payments = Robolectric.buildActivity(AuditFileterActivity.class, intent).setup().get();
        click(payments, R.id.filter_submit);
        PayApplyActivity form = next(payments);
        click(form, R.id.reimburse_coast_type);
        ListView types = form.findViewById(R.id.type_list);
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        types.performItemClick(null, 1, 1);
        type(form, R.id.abstract_edit, "打印纸");
        type(form, R.id.sum_edit, "120");
        click(form, R.id.reimburse_submit_btn);

        waitFor(form::isFinishing);
        JSONObject row = server().store().findAll("applies", "applytype", 0).get(0);
        assertEquals("办公用品", row.optJSONObject("detail").optString("paytype"));
        assertEquals("120", row.optJSONObject("detail").optString("sum"));
    }

    /**
     * On a phone-sized screen 张华 (no new-EIP forms, so the tile opens the app's own form) fills
     * 采购申请's inputs and taps 提交, each where it is drawn (scrolled into view), and the purchase is
     * filed.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void purchaseTappedOnPhoneScreenIsFiled() {
        CAMActivity main = signIn("13800000003", PASSWORD);
        runBaseDataService();
        AuditFileterActivity purchases = openTile(main, "采购申请");
        waitFor(() -> !purchases.findViewById(R.id.filter_baffle_layer).isShown()); // its loading layer takes taps until the forms are read
        tapAt(purchases, purchases.findViewById(R.id.filter_submit));
        BuyApplyActivity form = next(purchases);
        for (Object[] input : new Object[][] {{R.id.purchase_goods_edit, "投影仪"}, {R.id.purchase_count_edit, "2"},
                {R.id.purchase_unitprice_edit, "1500"}, {R.id.purchase_type_edit, "办公设备"}}) {
            EditText edit = form.findViewById((Integer) input[0]);
            tapAt(form, edit);
            assertTrue(edit.hasFocus());
            edit.setText((String) input[1]);
        }
        View submit = form.findViewById(R.id.purchase_submit_btn);
        submit.requestRectangleOnScreen(new Rect(0, 0, submit.getWidth(), submit.getHeight()), true);
        tapAt(form, submit);

        waitFor(form::isFinishing);
        JSONObject row = server().store().where("applies", r -> "投影仪".equals(r.optJSONObject("detail").optString("goods"))).get(0);
        assertEquals(3000, Double.parseDouble(row.optJSONObject("detail").optString("sum")), 0);
        assertEquals("办公设备", row.optJSONObject("detail").optString("goodstype"));
    }

    /**
     * On a phone-sized screen 张华 files a general application from 通用申请's add button; back on the
     * list, a tap where its row is drawn opens the application's form with its theme.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void listedApplicationOpensByATapOnItsRow() {
        CAMActivity main = signIn("13800000003", PASSWORD);
        runBaseDataService();
        AuditFileterActivity list = openTile(main, "通用申请");
        waitFor(() -> !list.findViewById(R.id.filter_baffle_layer).isShown()); // its loading layer takes taps until the forms are read
        tapAt(list, list.findViewById(R.id.filter_submit));
        GeneralApplyActivity form = next(list);
        type(form, R.id.theme_edit, "申请白板");
        type(form, R.id.content_edit, "会议室用");
        click(form, R.id.general_submit_btn);
        waitFor(form::isFinishing);
        returnResult(list, form);
        waitFor(() -> textView(list, "申请白板") != null && textView(list, "申请白板").isShown());
        View row = textView(list, "申请白板");
        while (row.getId() != R.id.apply_list_item) {
            row = (View) row.getParent();
        }

        tapAt(list, row);

        GeneralApplyActivity opened = next(list);
        waitFor(() -> "申请白板".equals(((EditText) opened.findViewById(R.id.theme_edit)).getText().toString()));
    }

    /**
     * 张华 files a purchase with a photo from the album and a file from the phone; the uploads the
     * app starts run as the host would. 王经理 opens it from 工作审批: the photo and the file are on
     * it; the photo opens in the viewer and the file in its detail.
     */
    @Test
    public void purchasesPhotoAndFileReachTheApprover() throws Exception {
        grantStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(Environment.getExternalStoragePublicDirectory("DCIM"), "样品" + System.nanoTime() + ".jpg");
        photo.getParentFile().mkdirs();
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(200, 120, 60));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String name = "报价单" + System.nanoTime() + ".txt";
        Files.write(new File(Environment.getExternalStoragePublicDirectory(""), name).toPath(), "每台1500元".getBytes("UTF-8"));

        CAMActivity main = signIn("13800000003", PASSWORD);
        runBaseDataService();
        AuditFileterActivity purchases = openTile(main, "采购申请");
        click(purchases, R.id.filter_submit);
        BuyApplyActivity form = next(purchases);
        String goods = "投影仪" + System.nanoTime();
        type(form, R.id.purchase_goods_edit, goods);
        type(form, R.id.purchase_count_edit, "2");
        type(form, R.id.purchase_unitprice_edit, "1500");
        type(form, R.id.purchase_type_edit, "办公设备");
        // the pictures' add tile, 从相册选择, the album's photo
        GridView pictures = form.findViewById(R.id.purchase_photo_grid);
        pictures.performItemClick(null, 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_album).performClick();
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoActivity.PATHS, new ArrayList<>(List.of(photo.getPath()))));
        waitFor(() -> pictures.getAdapter().getCount() == 2); // the photo, then the add tile
        // 附件: the phone's file from the 本地 tab
        click(form, R.id.apply_fujian_lay);
        FileActivity files = next(form);
        click(files, R.id.chat_choose_file_local);
        ListView local = files.findViewById(R.id.local_file_list);
        waitFor(() -> row(local, name) != null);
        row(local, name).findViewById(R.id.item_local_layout).performClick();
        click(files, R.id.chat_choose_file_multi_send);
        returnResult(form, files);
        click(form, R.id.purchase_submit_btn);
        waitFor(form::isFinishing);
        Robolectric.buildService(UploadApplyPicService.class, startedService(UploadApplyPicService.class)).create().startCommand(0, 1);
        Robolectric.buildService(NewFileUploadService.class, startedService(NewFileUploadService.class)).create().startCommand(0, 1);
        JSONObject row = server().store().where("applies", r -> goods.equals(r.optJSONObject("detail").optString("goods"))).get(0);
        waitFor(() -> row.optJSONArray("picturids") != null && row.optJSONArray("documents") != null);

        // 王经理: 工作审批, the purchase: its photo and its file
        main = switchUser(main, MANAGER, PASSWORD);
        runBaseDataService();
        ManagerAuditorList list = openTile(main, "工作审批");
        press(list, goods);
        BuyApplyActivity bill = next(list);
        GridView shown = bill.findViewById(R.id.purchase_photo_grid);
        waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 1);
        shown.performItemClick(shown.getAdapter().getView(0, null, shown), 0, 0);
        assertTrue(next(bill) instanceof PhotoFilterActivity);
        ListView attached = bill.findViewById(R.id.apply_file_list);
        waitFor(() -> row(attached, name) != null);
        row(attached, name).findViewById(R.id.meet_item_openordownload).performClick();
        OtherFileDetailActivity file = next(bill);
        assertEquals(name, ((TextView) file.findViewById(R.id.doc_detail_name)).getText().toString());
    }

    /**
     * 李明's waiting 通用申请 reads 待审批 among 王经理's 待办, where he agrees to it; it is kept passed
     * in the app's numbering, and 李明's 已通过 tab lists it.
     */
    @Test
    public void waitingApplicationReadsPendingUntilAgreed() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        fileGeneral(main, "申请参加培训");

        main = switchUser(main, MANAGER, PASSWORD);
        NeedDealtActivity todos = NeedDealtTest.openFromHomeCard(main);
        waitFor(() -> FlowCenterTest.scrollTo(todos, "申请参加培训") != null);
        View todo = NeedDealtTest.rowOf(FlowCenterTest.scrollTo(todos, "申请参加培训"));
        assertTrue(holdsText(todo, "待审批"));
        NeedDealtTest.find(todo, "同意").performClick();
        JSONObject apply = server().store().where("applies", r -> "申请参加培训".equals(r.optJSONObject("detail").optString("theme"))).get(0);
        waitFor(() -> apply.optInt("applystate") == 2);
        assertEquals(0, apply.optInt("state")); // StateConstant: 0 通过

        main = switchUser(main, STAFF, PASSWORD);
        AuditFileterActivity again = openTile(main, "通用申请");
        FlowCenterTest.clickTab(again, "已通过");
        waitFor(() -> stateOf(again, "申请参加培训", "已通过"));
    }

    /**
     * 王经理 opens 李明's waiting 通用申请 from 工作审批: 同意 and 驳回 are drawn on their colours; once he
     * agrees, the application opened from 已审批 names him as 已审批人.
     */
    @Test
    public void approverActsOnColouredButtonsAndIsNamedOnceDecided() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        fileGeneral(main, "申请外出调研");
        main = switchUser(main, MANAGER, PASSWORD);
        runBaseDataService();
        ManagerAuditorList list = openTile(main, "工作审批");
        press(list, "申请外出调研");
        GeneralApplyActivity bill = next(list);
        waitFor(() -> textView(bill, "驳回") != null);
        assertEquals(0xff3399ff, ((ColorDrawable) textView(bill, "同意").getBackground()).getColor());
        assertEquals(0xffff6633, ((ColorDrawable) textView(bill, "驳回").getBackground()).getColor());
        textView(bill, "同意").performClick();
        JSONObject apply = server().store().where("applies", r -> "申请外出调研".equals(r.optJSONObject("detail").optString("theme"))).get(0);
        waitFor(() -> apply.optInt("applystate") == 2);

        ManagerAuditorList decided = openTile(main, "工作审批");
        FlowCenterTest.clickTab(decided, "已审批");
        press(decided, "申请外出调研");
        GeneralApplyActivity opened = next(decided);
        waitFor(() -> "王经理".equals(((TextView) opened.findViewById(R.id.general_approver_name)).getText().toString()));
    }

    /** From the 通用申请 tile, a general application with this theme filed; returns the list it went back to. */
    /**
     * 李明 takes back his waiting 通用申请 by its row's 取回; the list that 通用申请's 待审批 opens
     * still lists it, reading 撤销.
     */
    @Test
    public void takenBackApplicationReadsRevokedUnderPending() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        AuditFileterActivity list = fileGeneral(main, "申请调休一天");
        waitFor(() -> FlowCenterTest.scrollTo(list, "申请调休一天") != null);
        NeedDealtTest.find(NeedDealtTest.rowOf(FlowCenterTest.scrollTo(list, "申请调休一天")), "取回").performClick();
        JSONObject apply = server().store().where("applies", r -> "申请调休一天".equals(r.optJSONObject("detail").optString("theme"))).get(0);
        waitFor(() -> apply.optInt("state") == 3); // StateConstant: 3 撤回

        click(list, R.id.pending_approval);
        ApplyListActivity pending = next(list);
        waitFor(() -> stateOf(pending, "申请调休一天", "撤销"));
    }

    private static AuditFileterActivity fileGeneral(CAMActivity main, String theme) {
        AuditFileterActivity list = openTile(main, "通用申请");
        click(list, R.id.filter_submit);
        GeneralApplyActivity form = next(list);
        type(form, R.id.theme_edit, theme);
        type(form, R.id.content_edit, "详见附件");
        click(form, R.id.general_submit_btn);
        waitFor(form::isFinishing);
        returnResult(list, form);
        return list;
    }

    /** Whether the shown row of the list with this theme reads this state. */
    private static boolean stateOf(Activity list, String theme, String state) {
        View t = FlowCenterTest.scrollTo(list, theme);
        return t != null && NeedDealtTest.find(NeedDealtTest.rowOf(t), state) != null;
    }

    /** The row of the list that shows this text, or null. */
    private static View row(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (holdsText(row, text)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void managerAgrees() throws JSONException {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        JSONObject row = server().store().insert("applies", new JSONObject().put("applytype", 3)
                .put("staffid", "s3").put("staffname", "张华")
                .put("detail", new JSONObject().put("theme", "参加行业展会").put("detail", "两天"))
                .put("ccs", new JSONArray()).put("auditor", "s1").put("nextauditors", new JSONArray().put("s1"))
                .put("state", 2).put("applystate", 1).put("createtime", System.currentTimeMillis()));
        row.put("applyid", row.optString("id"));
        Intent intent = new Intent(main, ManagerAuditorList.class);
        intent.putExtra("back", "工作");
        ManagerAuditorList list = Robolectric.buildActivity(ManagerAuditorList.class, intent).setup().get();
        waitFor(() -> holdsText(list.getWindow().getDecorView(), "参加行业展会"));

        OvertimeTest.button(list.getWindow().getDecorView(), "同意").performClick();

        waitFor(() -> row.optInt("applystate") == 2); // the stand-in writes it after the state
        assertEquals(0, row.optInt("state"));
    }

    @Test
    public void themeIsRequired() {
        GeneralApplyActivity form = openForm();
        int before = server().store().all("applies").size();
        type(form, R.id.content_edit, "旧显示器损坏");
        click(form, R.id.general_submit_btn);

        waitFor(() -> "主题不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server().store().all("applies").size());
    }
}
