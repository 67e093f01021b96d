package com.cyvonia.cam.android.phone.face;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.cyvonia.cam.android.flowcenter.FlowCenterTest.scrollTo;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.find;
import static com.cyvonia.cam.android.needdealt.NeedDealtTest.rowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.ShadowPhoneCamera;
import com.cyvonia.cam.android.communication.activity.SelectStaff4TransmitActivity;
import com.cyvonia.cam.android.flowcenter.FlowCenterTest;
import com.cyvonia.cam.android.flowcenter.activity.FlowCenterListActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.face.activity.BatchPickFaceActivity;
import com.cyvonia.cam.android.phone.face.activity.ChangeFaceActivity;
import com.cyvonia.cam.android.phone.face.activity.CollectFaceActivity;
import com.cyvonia.cam.android.phone.face.activity.FaceAuditListActivity;
import com.cyvonia.cam.android.phone.face.activity.FaceCaptureActivity2;
import com.cyvonia.cam.android.phone.face.activity.PhotoFilterActivity2;
import com.cyvonia.cam.android.phone.face.service.FaceDownloadService;
import com.cyvonia.cam.android.phone.face.service.FaceUploadService;
import com.cyvonia.cam.android.phonenumber.PhoneAuditTest;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Faces: the staff's collection screen shows his face's state once he has agreed to the
 * collection, and a face he takes with the camera waits for his manager; the manager passes a
 * pending face, and a rejection without a reason is refused.
 */
public class FaceTest extends AppTestBase {

    /**
     * A face of the member (s2) waiting for his manager (s1), its photo in the file store; his
     * faces of earlier tests (same stand-in) are dropped first, as a staff has one face at a time.
     */
    private static JSONObject pendingFace() throws Exception {
        for (JSONObject old : server().store().findAll("faces", "staffid", "s2")) {
            server().store().remove("faces", old.optString("id"));
        }
        JSONObject file = server().store().insert("files", new JSONObject().put("md5", "m").put("size", 1));
        file.put("ossid", "oss" + file.optString("id"));
        return server().store().insert("faces", new JSONObject().put("staffid", "s2")
                .put("fileid", file.optString("id")).put("auditorid", "s1").put("state", 2)
                .put("createtime", System.currentTimeMillis()));
    }

    @Test
    public void collectionScreenShowsStateAfterConsent() throws Exception {
        pendingFace();
        CAMActivity main = signIn(STAFF, PASSWORD);

        // the workbench's face collection tile
        Intent intent = new Intent(main, CollectFaceActivity.class);
        intent.putExtra("from", 0);
        intent.putExtra("back", "工作");
        CollectFaceActivity collect = Robolectric.buildActivity(CollectFaceActivity.class, intent).setup().get();

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && holdsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否同意"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();
        waitFor(() -> server().store().find("faceauths", "staffid", "s2") != null);
        waitFor(() -> "状态：待审批".equals(((TextView) collect.findViewById(R.id.collect_status)).getText().toString()));
    }

    /**
     * On a phone's screen: 李明's 人脸采集 → 同意 → 采集人脸 → 拍照 → the shutter → 确定, each tapped where
     * drawn; once the photo is up the screen reads 待审批 with 撤销, and 王经理 finds it in 人脸审批.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void faceTakenWithTheCameraWaitsForApproval() throws Exception {
        // his face and his consent of earlier tests go first: he is asked, and has no face yet
        for (String table : new String[] {"faces", "faceauths"}) {
            for (JSONObject old : server().store().findAll(table, "staffid", "s2")) {
                server().store().remove(table, old.optString("id"));
            }
        }
        try {
            grantStorage();
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            CAMActivity main = signIn(STAFF, PASSWORD);
            CollectFaceActivity collect = collectFace(main);
            assertEquals("撤销", ((TextView) collect.findViewById(R.id.collect_button)).getText().toString());
            assertEquals(View.GONE, collect.findViewById(R.id.collect_baffle_plater_layout).getVisibility());
            waitFor(() -> "照片上传成功".equals(ShadowToast.getTextOfLatestToast()));

            main = switchUser(main, MANAGER, PASSWORD);
            FaceAuditListActivity audit = openTile(main, "人脸审批");
            waitFor(() -> holdsText(audit.getWindow().getDecorView(), "李明"));
        } finally {
            // his consent goes again, as collectionScreenShowsStateAfterConsent expects to be asked
            for (JSONObject auth : server().store().findAll("faceauths", "staffid", "s2")) {
                server().store().remove("faceauths", auth.optString("id"));
            }
        }
    }

    /**
     * The staff's 人脸采集 → 同意 → 采集人脸 → 拍照 → the shutter → 确定, each tapped where drawn, and the
     * upload; returns the screen once it reads 待审批.
     */
    private CollectFaceActivity collectFace(CAMActivity main) {
        CollectFaceActivity collect = openTile(main, "人脸采集");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && holdsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否同意")
                && ShadowDialog.getLatestDialog().getWindow().getDecorView().getWidth() > 0);
        android.app.Dialog consent = ShadowDialog.getLatestDialog();
        tapIn(consent.getWindow().getDecorView(), consent.findViewById(R.id.dialog_template_button_positive));
        TextView status = collect.findViewById(R.id.collect_status);
        waitFor(() -> "状态：未采集".equals(status.getText().toString()));
        takePhoto(collect, consent);
        // the upload that the screen starts, run as the host would
        Robolectric.buildService(FaceUploadService.class, startedService(FaceUploadService.class)).create().startCommand(0, 1);
        waitFor(() -> "状态：待审批".equals(status.getText().toString()));
        return collect;
    }

    /**
     * On a phone's screen: the face 李明 collects waits for 王经理 in 流程中心 under 人脸采集 (its filter);
     * the row opens the face's photo, and the list's 拒绝 with a reason rejects it: 李明's 人脸采集 reads
     * 已驳回 with the reason. Each tapped where drawn.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void faceIsListedInTheFlowCentreAndRejectedFromTheList() throws Exception {
        // his face and his consent of earlier tests go first: he is asked, and has no face yet
        for (String table : new String[] {"faces", "faceauths"}) {
            for (JSONObject old : server().store().findAll(table, "staffid", "s2")) {
                server().store().remove(table, old.optString("id"));
            }
        }
        try {
            grantStorage();
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            CAMActivity main = signIn(STAFF, PASSWORD);
            collectFace(main);

            main = switchUser(main, MANAGER, PASSWORD);
            FlowCenterListActivity flows = openTile(main, "流程中心");
            FlowCenterTest.filterTo(flows, "人脸采集", "李明的人脸采集");
            waitFor(() -> scrollTo(flows, "李明的人脸采集") != null && flows.baffleLayout.getVisibility() != View.VISIBLE);
            tapAt(flows, scrollTo(flows, "李明的人脸采集"));
            PhotoFilterActivity2 photo = next(flows);
            assertEquals(server().store().find("faces", "staffid", "s2").optString("id"),
                    ((CollectFace) photo.getIntent().getSerializableExtra("object")).getFaceId());
            tapAt(photo, photo.findViewById(R.id.photo_filter_goback));
            assertTrue(photo.isFinishing());
            tapAt(flows, find(rowOf(scrollTo(flows, "李明的人脸采集")), "拒绝"));
            AuditActionActivity reject = next(flows);
            type(reject, R.id.edt_reason, "照片太暗");
            tapAt(reject, reject.findViewById(R.id.btn_submit));
            waitFor(() -> scrollTo(flows, "李明的人脸采集") == null);

            main = switchUser(main, STAFF, PASSWORD);
            CollectFaceActivity own = openTile(main, "人脸采集");
            waitFor(() -> "状态：已驳回".equals(((TextView) own.findViewById(R.id.collect_status)).getText().toString()));
            assertEquals("驳回原因：照片太暗", ((TextView) own.findViewById(R.id.collect_reject_reason)).getText().toString());
        } finally {
            // his consent goes again, as collectionScreenShowsStateAfterConsent expects to be asked
            for (JSONObject auth : server().store().findAll("faceauths", "staffid", "s2")) {
                server().store().remove("faceauths", auth.optString("id"));
            }
        }
    }

    @Test
    public void projectMembersWithoutFaceAreListed() {
        CAMActivity main = signIn(MANAGER, PASSWORD);
        BatchPickFaceActivity pick = openTile(main, "项目人脸采集");
        // the first tab lists the members of his projects (seed) whose face is not in use yet
        waitFor(() -> holdsText(pick.getWindow().getDecorView(), "张华"));
        waitFor(() -> holdsText(pick.getWindow().getDecorView(), "李明"));
    }

    /**
     * 王经理's 项目人脸采集: 李明 (his face passed in 人脸审批, listed under 已采集) long pressed and 确定 leaves 门店改造's members;
     * 添加 → 人员 → 李明 (the picker takes 王经理's one project without asking) → 添加组员 makes him a member
     * again, and the list shows him.
     */
    @Test
    public void aMemberIsRemovedFromAndAddedBackToTheProject() throws Exception {
        JSONObject face = pendingFace();
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        FaceAuditListActivity audit = openTile(main, "人脸审批");
        waitFor(() -> holdsText(audit.getWindow().getDecorView(), "李明"));
        click(audit, R.id.select_all);
        click(audit, R.id.face_audit_list_pass);
        waitFor(() -> face.optInt("state") == 0);

        BatchPickFaceActivity pick = openTile(main, "项目人脸采集");
        press(pick, "已采集");
        waitFor(() -> listed(pick, "李明"));
        View row = textView(pick, "李明");
        while (row.getId() != R.id.item_pick_face_layout) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bluetitle_button_negative).performClick();
        waitFor(() -> !listed(pick, "李明"));
        assertEquals("[\"s1\",\"s3\"]", server().store().get("projects", "p1").optJSONArray("staffids").toString());

        click(pick, R.id.batch_pick_face_add);
        SelectStaff4TransmitActivity picker = next(pick);
        tapAt(picker, picker.findViewById(R.id.staff_lv));
        tapStaffRow(picker, "李明");
        returnResult(pick, picker);
        CollectFaceActivity collect = next(pick);
        // the collection's consent, asked once
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && holdsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();
        waitFor(() -> collect.findViewById(R.id.add_member_button).getVisibility() == View.VISIBLE);
        click(collect, R.id.add_member_button);
        waitFor(() -> listed(pick, "李明"));
        assertEquals("[\"s1\",\"s3\",\"s2\"]", server().store().get("projects", "p1").optJSONArray("staffids").toString());
    }

    /**
     * On a phone's screen: 王经理, running two projects (the second made on the backend, as the
     * company's own), adds 张华 from 项目人脸采集; the picker asks which project: 确定 with none picked
     * says so, 物流中心 picked and 确定 tapped where drawn takes him to the collection for 物流中心.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void managerPicksTheProjectOfANewMember() throws Exception {
        JSONObject second = server().store().insert("projects", new JSONObject().put("name", "物流中心")
                .put("manager", "s1").put("staffids", new org.json.JSONArray().put("s1")));
        try {
            grantStorage();
            CAMActivity main = signIn(MANAGER, PASSWORD);
            runBaseDataService();
            BatchPickFaceActivity pick = openTile(main, "项目人脸采集");
            waitFor(() -> holdsText(pick.getWindow().getDecorView(), "张华"));
            tapAt(pick, pick.findViewById(R.id.batch_pick_face_add));
            SelectStaff4TransmitActivity picker = next(pick);
            tapAt(picker, picker.findViewById(R.id.staff_lv));
            tapStaffRow(picker, "张华");
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getWindow().getDecorView().getWidth() > 0);
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            View box = dialog.getWindow().getDecorView();
            tapIn(box, dialog.findViewById(R.id.dialog_bluetitle_button_negative));
            waitFor(() -> "请至少选择一个项目".equals(ShadowToast.getTextOfLatestToast())); // T shows it from a timer thread
            for (TextView name : views(box, TextView.class)) {
                if ("物流中心".equals(name.getText().toString())) {
                    tapIn(box, (View) name.getParent());
                }
            }
            tapIn(box, dialog.findViewById(R.id.dialog_bluetitle_button_negative));
            returnResult(pick, picker);
            CollectFaceActivity collect = next(pick);
            assertEquals("[" + second.optString("id") + "]", collect.getIntent().getSerializableExtra("projectids").toString());
        } finally {
            server().store().remove("projects", second.optString("id"));
        }
    }

    /**
     * On a phone's screen: 王经理's 项目人脸采集 → 已采集 → 李明 → 更换照片 → 采集人脸 → 拍照 → the shutter → 确定,
     * back twice, then 张华 → 更换照片, each tapped where drawn; 李明's upload, run with the phone
     * offline, reports its failure while 张华's change screen is open; its back returns the screen's own
     * face, and 张华's collection screen stays open (a blank face reads as in use and closes it).
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void changeScreenKeepsItsFaceWhenAnotherMembersUploadReports() throws Exception {
        // 张华's face and then 李明's, both in use (pendingFace drops only 李明's older ones)
        JSONObject[] faces = {pendingFace().put("staffid", "s3").put("state", 0), null};
        faces[1] = pendingFace().put("state", 0);
        try {
            grantStorage();
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            CAMActivity main = signIn(MANAGER, PASSWORD);
            BatchPickFaceActivity pick = openTile(main, "项目人脸采集");
            // the tab row's scroll ends first, or the tap is taken as a drag
            settle(pick);
            tapAt(pick, textView(pick, "已采集"));
            waitFor(() -> listed(pick, "张华"));
            settle(pick);
            tapAt(pick, textView(pick, "李明"));
            CollectFaceActivity his = next(pick);
            // the collection's consent, asked once
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getWindow().getDecorView().getWidth() > 0
                    && holdsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意"));
            android.app.Dialog consent = ShadowDialog.getLatestDialog();
            tapIn(consent.getWindow().getDecorView(), consent.findViewById(R.id.dialog_template_button_positive));
            ChangeFaceActivity change = changeScreen(his);
            takePhoto(change, consent);
            Intent upload = startedService(FaceUploadService.class);
            tapAt(change, change.findViewById(R.id.collect_back_layout));
            returnResult(his, change);
            tapAt(his, his.findViewById(R.id.collect_back_layout));

            tapAt(pick, textView(pick, "张华"));
            CollectFaceActivity hers = next(pick);
            ChangeFaceActivity herChange = changeScreen(hers);
            letRequestsEnd();
            shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            Robolectric.buildService(FaceUploadService.class, upload).create().startCommand(0, 1);
            waitFor(() -> "照片上传失败".equals(ShadowToast.getTextOfLatestToast()));
            tapAt(herChange, herChange.findViewById(R.id.collect_back_layout));
            returnResult(hers, herChange);
            assertFalse(hers.isFinishing());
            assertEquals("状态：使用中", ((TextView) hers.findViewById(R.id.collect_status)).getText().toString());
        } finally {
            for (JSONObject face : faces) {
                server().store().remove("faces", face.optString("id"));
            }
            // 王经理's consent goes again, for the test that expects to be asked
            for (JSONObject auth : server().store().findAll("faceauths", "staffid", "s1")) {
                server().store().remove("faceauths", auth.optString("id"));
            }
        }
    }

    /** 采集人脸 on the screen, past the consent dialog: 拍照, the shutter and 确定, each tapped where drawn. */
    private void takePhoto(Activity screen, android.app.Dialog consent) {
        tapAt(screen, screen.findViewById(R.id.collect_button));
        waitFor(() -> ShadowDialog.getLatestDialog() != consent && ShadowDialog.getLatestDialog().getWindow().getDecorView().getWidth() > 0);
        android.app.Dialog source = ShadowDialog.getLatestDialog();
        tapIn(source.getWindow().getDecorView(), source.findViewById(R.id.choose_cam));
        FaceCaptureActivity2 camera = next(screen);
        ShadowPhoneCamera.showPreview(camera.findViewById(R.id.preview_view));
        tapAt(camera, camera.findViewById(R.id.img_camera));
        tapAt(camera, camera.findViewById(R.id.submit_text));
        returnResult(screen, camera);
    }

    /** The collection screen of a member whose face is in use: its 更换照片, tapped where drawn, opens the change screen. */
    private ChangeFaceActivity changeScreen(CollectFaceActivity collect) {
        waitFor(() -> "状态：使用中".equals(((TextView) collect.findViewById(R.id.collect_status)).getText().toString()));
        // the photo's download, run as the host would, ends and takes the screen's baffle away
        Robolectric.buildService(FaceDownloadService.class, startedService(FaceDownloadService.class)).create().startCommand(0, 1);
        waitFor(() -> collect.findViewById(R.id.collect_baffle_plater_layout).getVisibility() == View.GONE);
        tapAt(collect, collect.findViewById(R.id.collect_button));
        return next(collect);
    }

    /** Whether a list of the screen has a row (in its adapter) showing the text. */
    private static boolean listed(android.app.Activity activity, String text) {
        for (android.widget.ListView list : views(activity.getWindow().getDecorView(), android.widget.ListView.class)) {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (holdsText(list.getAdapter().getView(i, null, list), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 添加's staff picker on a phone's screen: 部门 → 销售部, opened from the list, shows the path
     * 综合管理部 > 销售部; 综合管理部 in it, tapped where it is drawn, lists 综合管理部's rows again.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickerDepartmentRowsBackGoesUpALevel() {
        grantStorage();
        CAMActivity main = signIn(MANAGER, PASSWORD);
        runBaseDataService();
        BatchPickFaceActivity pick = openTile(main, "项目人脸采集");
        waitFor(() -> holdsText(pick.getWindow().getDecorView(), "张华"));
        tapAt(pick, pick.findViewById(R.id.batch_pick_face_add));
        Activity picker = next(pick);
        tapAt(picker, picker.findViewById(R.id.dept_lv));
        waitFor(() -> textView(picker, "销售部") != null);
        View row = textView(picker, "销售部");
        while (row.findViewById(R.id.rela_dept_item) == null) {
            row = (View) row.getParent();
        }
        tapAt(picker, row.findViewById(R.id.rela_dept_item));
        waitFor(() -> textView(picker, "综合管理部") != null && textView(picker, "综合管理部").isShown());

        tapAt(picker, textView(picker, "综合管理部"));
        waitFor(() -> textView(picker, "销售部") != null && textView(picker, "销售部").isShown()
                && !picker.findViewById(R.id.navDept).isShown());
        // the staff rows' names take room beside their faces
        assertTrue(textView(picker, "李明").getWidth() > 0);
    }

    /** On a phone's screen, 全选 and 取消 above the grid, then 全选 and 通过, each tapped where it is drawn. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void managerPassesPendingFace() throws Exception {
        JSONObject face = pendingFace();
        CAMActivity main = signIn(MANAGER, PASSWORD);

        // the workbench's face approval tile
        Intent intent = new Intent(main, FaceAuditListActivity.class);
        intent.putExtra("back", "工作");
        FaceAuditListActivity audit = Robolectric.buildActivity(FaceAuditListActivity.class, intent).setup().get();
        waitFor(() -> holdsText(audit.getWindow().getDecorView(), "李明"));

        tapAt(audit, audit.findViewById(R.id.select_all));
        assertEquals(View.VISIBLE, audit.findViewById(R.id.face_audit_list_ope_layout).getVisibility());
        tapAt(audit, audit.findViewById(R.id.clear_all));
        assertEquals(View.GONE, audit.findViewById(R.id.face_audit_list_ope_layout).getVisibility());
        tapAt(audit, audit.findViewById(R.id.select_all));
        tapAt(audit, audit.findViewById(R.id.face_audit_list_pass));
        waitFor(() -> face.optInt("state") == 0);
    }

    /** On a phone's screen: a passed face is listed from the title's drop-down (已通过), each tapped where drawn. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void passedFacesAreListedFromTheTitle() throws Exception {
        grantStorage();
        JSONObject face = pendingFace();
        CAMActivity main = signIn(MANAGER, PASSWORD);
        FaceAuditListActivity audit = openTile(main, "人脸审批");
        waitFor(() -> holdsText(audit.getWindow().getDecorView(), "李明"));
        tapAt(audit, audit.findViewById(R.id.select_all));
        tapAt(audit, audit.findViewById(R.id.face_audit_list_pass));
        waitFor(() -> face.optInt("state") == 0 && !holdsText(audit.findViewById(R.id.face_audit_list), "李明"));
        tapAt(audit, audit.findViewById(R.id.navigation_title_pull_layout));
        tapAt(audit, textView(audit, "已通过"));
        waitFor(() -> holdsText(audit.findViewById(R.id.face_audit_list), "李明"));
    }

    /**
     * On a phone's screen: 王经理's home card 待办 → 人脸识别 → 李明's face → its big photo's 通过, each
     * tapped where it is drawn; the face passes.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void managerPassesAFaceFromItsBigPhoto() throws Exception {
        JSONObject face = pendingFace();
        CAMActivity main = signIn(MANAGER, PASSWORD);
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof CheckedActivity
                && ((CheckedActivity) main.getLocalActivityManager().getCurrentActivity()).getGtasksView() != null);
        CheckedActivity home = (CheckedActivity) main.getLocalActivityManager().getCurrentActivity();
        letRequestsEnd(); // the home's cards are laid out again as each answer comes
        tapAt(home, home.getGtasksView().findViewById(R.id.gtasks_top_Lay));
        NeedDealtActivity todos = next(home);
        waitFor(() -> textView(todos, "人脸识别") != null);
        settle(todos);
        tapAt(todos, textView(todos, "人脸识别"));
        waitFor(() -> views(todos.getWindow().getDecorView(), ViewPager.class).get(0).getCurrentItem() == 1 && faceRow(todos) != null);
        settle(todos);
        tapAt(todos, faceRow(todos));
        PhotoFilterActivity2 photo = next(todos);
        tapAt(photo, photo.findViewById(R.id.face_audit_pass_text));
        waitFor(() -> face.optInt("state") == 0);
    }

    /**
     * A second passes and a frame is drawn, as on a phone before the finger comes: the tab row's
     * and the pager's scrolls end on a drawn frame, and a scroll under way takes a tap as a drag.
     */
    public static void settle(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The face page's row of 李明, shown. */
    private static View faceRow(Activity todos) {
        for (ListView list : views(todos.getWindow().getDecorView(), ListView.class)) {
            for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
                View row = list.getChildAt(i).findViewById(R.id.item_face_audit_layout);
                if (row != null && holdsText(row, "李明")) {
                    return row;
                }
            }
        }
        return null;
    }

    @Test
    public void rejectionWithoutReasonIsRefused() throws Exception {
        JSONObject face = pendingFace();
        CAMActivity main = signIn(MANAGER, PASSWORD);
        Intent intent = new Intent(main, FaceAuditListActivity.class);
        intent.putExtra("back", "工作");
        FaceAuditListActivity audit = Robolectric.buildActivity(FaceAuditListActivity.class, intent).setup().get();
        waitFor(() -> holdsText(audit.getWindow().getDecorView(), "李明"));

        click(audit, R.id.select_all);
        click(audit, R.id.face_audit_list_reject);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_template_button_positive).performClick();
        waitFor(() -> "驳回理由不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, face.optInt("state"));
    }
}
