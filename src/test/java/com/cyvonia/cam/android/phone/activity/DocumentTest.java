package com.cyvonia.cam.android.phone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.ShareDocAdapter2;
import com.cyvonia.cam.android.phone.adapter.YunFileAdapter;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.service.FileDownloadService;
import com.cyvonia.cam.android.phone.service.FileUploadService;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectDeptActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Cloud documents: the cloud folder lists what the server holds for the signed-in staff only; a
 * file uploaded from the local files lists in it with its size, and downloads from it as it was; a
 * colleague's shares, opened from his profile, are his alone and those he let one see; a shared file's
 * setting changes from its detail (文件详情's 权限设置).
 */
public class DocumentTest extends AppTestBase {

    private static JSONObject file(String owner, String name) throws Exception {
        return new JSONObject().put("owner", owner).put("name", name).put("parent", "")
                .put("isfolder", false).put("isshare", false).put("size", 2048)
                .put("ossid", "oss-" + name).put("createtime", System.currentTimeMillis());
    }

    private static boolean shows(YunFileAdapter adapter, String name) {
        for (FileBean f : adapter.getList()) {
            if (name.equals(f.getName())) {
                return true;
            }
        }
        return false;
    }

    @Before
    @Override
    public void grantStorage() {
        super.grantStorage();
    }

    @Test
    public void cloudFolderListsTheStaffsOwnFiles() throws Exception {
        signIn(STAFF, PASSWORD);
        JSONObject staff = server().store().find("staffs", "cellphone", STAFF);
        JSONObject other = server().store().find("staffs", "cellphone", MANAGER);
        String mine = "季度总结" + System.nanoTime() + ".docx";
        String theirs = "部门预算" + System.nanoTime() + ".xlsx";
        server().store().insert("diskfiles", file(staff.optString("id"), mine));
        server().store().insert("diskfiles", file(other.optString("id"), theirs));

        // the Me tab's cloud entry starts the documents screen with no extras
        DocumentActivity documents = Robolectric
                .buildActivity(DocumentActivity.class, new Intent(app, DocumentActivity.class)).setup().get();
        click(documents, R.id.doc_cloud_plate_layout);
        YunFileActivity cloud = next(documents);

        YunFileAdapter adapter = (YunFileAdapter) ((ListView) cloud.findViewById(R.id.yun_file_list)).getAdapter();
        waitFor(() -> shows(adapter, mine));
        assertTrue(shows(adapter, mine));
        assertFalse(shows(adapter, theirs));
    }

    @Test
    public void localFileUploadedListsWithItsSize() throws Exception {
        CAMActivity main = signIn(STAFF, PASSWORD);
        String name = "差旅报销单" + System.nanoTime() + ".txt";
        DocumentActivity documents = upload(main, new byte[1536], name);

        click(documents, R.id.doc_cloud_plate_layout);
        YunFileActivity cloud = next(documents);
        ListView list = cloud.findViewById(R.id.yun_file_list);
        waitFor(() -> row(list, name) != null);
        assertEquals("1.5K", ((TextView) row(list, name).findViewById(R.id.item_yun_size)).getText().toString());
    }

    @Test
    public void binaryFileUploadedDownloadsByteForByte() throws Exception {
        CAMActivity main = signIn(STAFF, PASSWORD);
        byte[] content = new byte[3000]; // not UTF-8 text, as an .xlsx is not
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        String name = "销售报表" + System.nanoTime() + ".xlsx";
        DocumentActivity documents = upload(main, content, name);

        // this phone keeps its record of the upload (its row reads 更多): 编辑, the file, 下载, which asks
        // for the 云盘 entry by its id as a row's 下载 on another phone does
        click(documents, R.id.doc_cloud_plate_layout);
        YunFileActivity cloud = next(documents);
        click(cloud, R.id.navigation_right_layout);
        press(cloud, name);
        click(cloud, R.id.yun_download_layout);
        Robolectric.buildService(FileDownloadService.class, startedService(FileDownloadService.class))
                .create().startCommand(0, 1);
        waitFor(() -> ("文件“" + name + "”下载成功").equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(content, Files.readAllBytes(new File(FileUtils.getCloudPathDir(), name).toPath()));
    }

    @Test
    public void colleaguesSharesListOnlyHisThatOneMaySee() throws Exception {
        // 李明 uploads two files and shares them from 云盘: one 公开, one 部分可见 to 销售部 alone
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService(); // the company's departments, which the share setting picks from
        String open = "培训资料" + System.nanoTime() + ".txt";
        String sales = "销售提成表" + System.nanoTime() + ".txt";
        DocumentActivity documents = upload(main, new byte[100], open, sales);
        click(documents, R.id.doc_cloud_plate_layout);
        YunFileActivity cloud = next(documents);
        ShareDocSettingActivity setting = share(cloud, open);
        click(setting, R.id.sharedoc_setting_public_lay);
        click(setting, R.id.sharedoc_setting_submit);
        waitFor(setting::isFinishing);
        returnResult(cloud, setting);
        setting = share(cloud, sales);
        click(setting, R.id.sharedoc_setting_protect_lay);
        click(setting, R.id.sharedoc_setting_designated_dept_lay);
        SelectDeptActivity depts = next(setting);
        click(depts, R.id.dept_lay); // the 部门 tab
        ListView deptList = depts.findViewById(R.id.dept_list);
        waitFor(() -> row(deptList, "销售部") != null);
        row(deptList, "销售部").findViewById(R.id.department_select_lay).performClick();
        click(depts, R.id.select_finish);
        returnResult(setting, depts);
        click(setting, R.id.sharedoc_setting_submit);
        waitFor(setting::isFinishing);

        ListView list = liMingsSharesSeenBy(main, "13800000003");
        waitFor(() -> row(list, open) != null);
        assertNull(row(list, sales));
        for (FileBean f : ((ShareDocAdapter2) list.getAdapter()).getList()) {
            assertEquals("s2", server().store().get("diskfiles", f.getId()).optString("owner"));
        }
    }

    /** On a phone's screen: 权限设置's 部分可见, 指定员工 and 提交 are each tapped where the screen draws them. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharedFilesSettingChangedFromItsDetail() throws Exception {
        // 李明 shares two files 公开 from 云盘
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService(); // the company's staff, which the share setting picks from
        String kept = "公司制度" + System.nanoTime() + ".txt";
        String changed = "薪资方案" + System.nanoTime() + ".txt";
        DocumentActivity documents = upload(main, new byte[100], kept, changed);
        click(documents, R.id.doc_cloud_plate_layout);
        YunFileActivity cloud = next(documents);
        ShareDocSettingActivity setting = share(cloud, kept, changed);
        click(setting, R.id.sharedoc_setting_public_lay);
        click(setting, R.id.sharedoc_setting_submit);
        waitFor(setting::isFinishing);
        returnResult(cloud, setting);

        // 我的共享 → the row's 更多, tapped where drawn → 文件详情 names 公开; its 权限设置 opens with the file's setting
        click(documents, R.id.doc_share_layout);
        ShareDocActivity mine = next(documents);
        ListView myList = mine.findViewById(R.id.share_doc_file_list);
        waitFor(() -> drawnRow(myList, changed) != null);
        tapAt(mine, drawnRow(myList, changed).findViewById(R.id.item_share_loading));
        YunFileDetailActivity detail = next(mine);
        waitFor(() -> "公开".equals(detail.aclBtn.getText().toString()) && detail.aclBtn.isShown());
        detail.aclBtn.performClick();
        setting = next(detail);
        ShareDocSettingActivity edit = setting;
        waitFor(() -> edit.findViewById(R.id.baffle_plater).getVisibility() == View.GONE);

        // 部分可见 for 王经理 alone, 提交: the detail names the new setting
        tapAt(setting, setting.findViewById(R.id.sharedoc_setting_protect_lay));
        tapAt(setting, setting.findViewById(R.id.sharedoc_setting_designated_staff_lay));
        SelectStaffActivity picker = next(setting);
        tapStaffRow(picker, "王经理");
        click(picker, R.id.add_finish_lay);
        returnResult(setting, picker);
        tapAt(setting, setting.findViewById(R.id.sharedoc_setting_submit));
        waitFor(edit::isFinishing);
        returnResult(detail, setting);
        waitFor(() -> "部分可见".equals(detail.aclBtn.getText().toString()));

        // 张华 no longer sees it in 李明的共享
        ListView list = liMingsSharesSeenBy(main, "13800000003");
        waitFor(() -> row(list, kept) != null);
        assertNull(row(list, changed));
    }

    /** 文件详情's 下载原文件 of a file no longer on the phone: once the download ends the button reads 查看. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fileDownloadedFromItsDetailOffersToView() throws Exception {
        CAMActivity main = signIn(STAFF, PASSWORD);
        String name = "会议纪要" + System.nanoTime() + ".txt";
        DocumentActivity documents = upload(main, new byte[200], name);
        new File(Environment.getExternalStoragePublicDirectory(""), name).delete();
        click(documents, R.id.doc_cloud_plate_layout);
        YunFileActivity cloud = next(documents);
        ShareDocSettingActivity setting = share(cloud, name);
        click(setting, R.id.sharedoc_setting_public_lay);
        click(setting, R.id.sharedoc_setting_submit);
        waitFor(setting::isFinishing);
        returnResult(cloud, setting);

        // 我的共享 → the row's 更多 → 文件详情: 下载原文件
        click(documents, R.id.doc_share_layout);
        ShareDocActivity mine = next(documents);
        ListView myList = mine.findViewById(R.id.share_doc_file_list);
        waitFor(() -> drawnRow(myList, name) != null);
        tapAt(mine, drawnRow(myList, name).findViewById(R.id.item_share_loading));
        YunFileDetailActivity detail = next(mine);
        assertEquals("下载原文件", detail.updBtn.getText().toString());
        tapAt(detail, detail.updBtn);
        Robolectric.buildService(FileDownloadService.class, startedService(FileDownloadService.class))
                .create().startCommand(0, 1);
        waitFor(() -> ("文件“" + name + "”下载成功").equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> detail.updBtn.isShown() && "查看".equals(detail.updBtn.getText().toString()));
        assertTrue(new File(FileUtils.getCloudPathDir(), name).isFile());
    }

    /** On a phone's screen: a 云盘 file whose download failed reads 继续; a tap on its row downloads it again, once. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void failedDownloadResumedFromItsRowRunsOnce() throws Exception {
        CAMActivity main = signIn(STAFF, PASSWORD);
        String name = "年度计划" + System.nanoTime() + ".docx";
        // an entry whose content the server lacks, so its download fails
        server().store().insert("diskfiles", file(server().store().find("staffs", "cellphone", STAFF).optString("id"), name));
        DocumentActivity documents = openTile(main, "云盘");
        click(documents, R.id.doc_cloud_plate_layout);
        YunFileActivity cloud = next(documents);
        ListView list = cloud.findViewById(R.id.yun_file_list);
        waitFor(() -> drawnRow(list, name) != null);
        tapAt(cloud, drawnRow(list, name).findViewById(R.id.item_yun_loading));
        Robolectric.buildService(FileDownloadService.class, startedService(FileDownloadService.class))
                .create().startCommand(0, 1);
        waitFor(() -> "继续".equals(((TextView) drawnRow(layOut(cloud).findViewById(R.id.yun_file_list), name)
                .findViewById(R.id.item_yun_loading)).getText().toString()));

        tapAt(cloud, drawnRow(list, name).findViewById(R.id.item_yun_layout));
        startedService(FileDownloadService.class);
        // while it runs the row's button reads 暂停; a tap on it pauses and starts no second download
        tapAt(cloud, drawnRow(layOut(cloud).findViewById(R.id.yun_file_list), name).findViewById(R.id.item_yun_loading));
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            assertNotEquals(FileDownloadService.class.getName(), i.getComponent().getClassName());
        }
    }

    /** On a phone's screen 张华 opens 李明's public file from his 共享文件 by its 更多: no 权限设置 or 删除 shows. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colleaguesSharedFilesDetailOffersNoSettingOrDelete() throws Exception {
        CAMActivity main = signIn(STAFF, PASSWORD);
        runBaseDataService();
        String name = "季度计划" + System.nanoTime() + ".txt";
        DocumentActivity documents = upload(main, new byte[100], name);
        click(documents, R.id.doc_cloud_plate_layout);
        ShareDocSettingActivity setting = share(next(documents), name);
        click(setting, R.id.sharedoc_setting_public_lay);
        click(setting, R.id.sharedoc_setting_submit);
        waitFor(setting::isFinishing);

        ListView list = liMingsSharesSeenBy(main, "13800000003");
        Activity shares = (Activity) list.getContext();
        waitFor(() -> com.cyvonia.cam.android.communication.ChatTest.layOut(shares) != null && drawnRow(list, name) != null);
        tapAt(shares, drawnRow(list, name).findViewById(R.id.item_share_loading));
        OtherFileDetailActivity detail = next(shares);
        waitFor(() -> detail.bafflePlater == null || detail.bafflePlater.getVisibility() != View.VISIBLE);
        assertFalse(detail.aclBtn.isShown());
        assertFalse(detail.delBtn.isShown());
    }

    /** On a phone's screen: 李明 has signed in on another phone; 云盘's listing ends in the rebind prompt, no wait mark left on. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cloudFolderRefusedLeavesNoWaitMark() throws Exception {
        DocumentActivity documents = openTile(signIn(STAFF, PASSWORD), "云盘");
        HttpURLConnection other = (HttpURLConnection) new URL(server().url() + "/mobile/eipcheck?username="
                + STAFF + "&password=" + PASSWORD + "&deviceid=another-phone").openConnection();
        assertEquals(200, other.getResponseCode());
        click(documents, R.id.doc_cloud_plate_layout);
        YunFileActivity cloud = next(documents);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        letRequestsEnd();
        assertFalse(cloud.findViewById(R.id.progress_text).isShown());
    }

    /** The staff with this phone signs in, opens 李明's profile from the address book and its 共享文件: 李明的共享's list. */
    private ListView liMingsSharesSeenBy(CAMActivity main, String phone) {
        CAMActivity signedIn = switchUser(main, phone, PASSWORD);
        runBaseDataService();
        signedIn.switchTabs(3);
        waitFor(() -> signedIn.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        MoreActivity me = (MoreActivity) signedIn.getLocalActivityManager().getCurrentActivity();
        click(me, R.id.address_book_lay);
        Activity book = next(me);
        press(book, "李明");
        ProfileEditingActivity profile = next(book);
        press(profile, "共享文件");
        ShareDocActivity shares = next(profile);
        assertEquals("李明的共享", ((TextView) shares.findViewById(R.id.navigation_title)).getText().toString());
        return shares.findViewById(R.id.share_doc_file_list);
    }

    /** In 云盘: 编辑, the files, 共享; returns the share setting screen that opens. */
    private static ShareDocSettingActivity share(YunFileActivity cloud, String... names) {
        click(cloud, R.id.navigation_right_layout);
        for (String name : names) {
            press(cloud, name);
        }
        click(cloud, R.id.yun_share_layout);
        return next(cloud);
    }

    /** From the 云盘 tile, uploads files of this content from the phone's storage; returns the documents screen. */
    private DocumentActivity upload(CAMActivity main, byte[] content, String... names) throws Exception {
        // the files on the phone's storage (mounted, as on a phone)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String name : names) {
            Files.write(new File(Environment.getExternalStoragePublicDirectory(""), name).toPath(), content);
        }

        DocumentActivity documents = openTile(main, "云盘");
        click(documents, R.id.doc_local_layout);
        LocalDocActivity local = next(documents);
        click(local, R.id.navigation_right_layout); // 编辑: pick files
        ListView files = local.findViewById(R.id.local_file_list);
        for (String name : names) {
            waitFor(() -> row(files, name) != null);
            row(files, name).findViewById(R.id.item_local_layout).performClick();
        }
        click(local, R.id.local_upload);
        // the upload service that the screen starts (recorded by the test host), run as the host would
        Robolectric.buildService(FileUploadService.class, startedService(FileUploadService.class)).create().startCommand(0, 1);
        for (String name : names) {
            waitFor(() -> server().store().find("diskfiles", "name", name) != null);
        }
        return documents;
    }

    /** The row of this file that the list has laid out (drawn), or null. */
    private static View drawnRow(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (CheckedActivityTest.holdsText(list.getChildAt(i), name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The row of the list that shows this name, or null. */
    private static View row(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (CheckedActivityTest.holdsText(row, name)) {
                return row;
            }
        }
        return null;
    }
}
