package com.cyvonia.cam.android.newlog;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.ShadowPhoneCamera;
import com.cyvonia.cam.android.newlog.activity.AddWorkLogActivity;
import com.cyvonia.cam.android.newlog.activity.BodyMapActivity;
import com.cyvonia.cam.android.newlog.activity.StaffLogListActivity;
import com.cyvonia.cam.android.newlog.service.UploadImageServer;
import com.cyvonia.cam.android.newlog.view.LogPhotoFilterActivity;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CaptureInspectionActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Writing a work log as a member does from the log list (the add button), and the rule that a
 * log needs its type.
 */
public class AddWorkLogTest extends AppTestBase {

    private AddWorkLogActivity open(CAMActivity main) {
        Intent list = new Intent(main, StaffLogListActivity.class);
        list.putExtra("back", "工作");
        StaffLogListActivity logs = Robolectric.buildActivity(StaffLogListActivity.class, list).setup().get();
        Intent add = new Intent(logs, AddWorkLogActivity.class);
        return Robolectric.buildActivity(AddWorkLogActivity.class, add).setup().get();
    }

    @Test
    public void logWithTypeAndContentReachesServer() {
        AddWorkLogActivity add = open(signIn(STAFF, PASSWORD));
        click(add, R.id.worklogtype);
        ShadowActivity shadow = shadowOf(add);
        Intent typeList = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(typeList, Activity.RESULT_OK, new Intent().putExtra("type", "日报"));
        type(add, R.id.Editcontent, "完成了考勤模块的联调");
        click(add, R.id.submit_btn);

        waitFor(() -> server().store().find("worklogs", "content", "完成了考勤模块的联调") != null);
        JSONObject log = server().store().find("worklogs", "content", "完成了考勤模块的联调");
        assertEquals("日报", log.optString("category"));
        assertEquals("s2", log.optString("staff"));
    }

    @Test
    public void logWithoutTypeRefused() {
        AddWorkLogActivity add = open(signIn(STAFF, PASSWORD));
        type(add, R.id.Editcontent, "没有选类型的日志");
        click(add, R.id.submit_btn);

        waitFor(() -> String.valueOf(add.getString(R.string.selecttype)).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server().store().find("worklogs", "content", "没有选类型的日志"));
    }

    /** The member's log list from the workbench tile: 写日志 tapped where it shows opens the log form. */
    @Test
    public void writeTappedOpensForm() {
        StaffLogListActivity logs = openTile(signIn(STAFF, PASSWORD), "工作日志");

        tapAt(logs, logs.findViewById(R.id.go_addworklog));

        Activity opened = next(logs);
        assertTrue(opened instanceof AddWorkLogActivity);
    }

    /**
     * On a phone-sized screen: a log he wrote, tapped on its text in his log list, opens it to
     * edit; its 删除 sits beside the log's time and does not take the tap.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void logTappedOpensItNotItsDelete() {
        grantStorage();
        CAMActivity main = signIn(STAFF, PASSWORD);
        AddWorkLogActivity add = open(main);
        click(add, R.id.worklogtype);
        Intent typeList = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(typeList, Activity.RESULT_OK, new Intent().putExtra("type", "日报"));
        type(add, R.id.Editcontent, "整理了客户回访记录");
        click(add, R.id.submit_btn);
        waitFor(() -> server().store().find("worklogs", "content", "整理了客户回访记录") != null);

        StaffLogListActivity logs = openTile(main, "工作日志");
        waitFor(() -> textView(logs, "整理了客户回访记录") != null);
        tapAt(logs, textView(logs, "整理了客户回访记录"));

        assertTrue(next(logs) instanceof AddWorkLogActivity);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && holdsText(d.getWindow().getDecorView(), "确定删除这条日志吗？")));
    }

    /**
     * On a phone's screen 李明, located on 上海市黄浦区人民大道, taps 位置 and writes a log: his log list
     * shows its address, and a tap on the address opens the log's map.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void logWithItsPlaceShowsItsAddress() {
        grantStorage();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("cam.location", "31.2304,121.4737,上海市黄浦区人民大道");
        try {
            CAMActivity main = signIn(STAFF, PASSWORD);
            StaffLogListActivity logs = openTile(main, "工作日志");
            tapAt(logs, logs.findViewById(R.id.go_addworklog));
            AddWorkLogActivity add = next(logs);
            tapAt(add, add.findViewById(R.id.workloglocation));
            TextView place = add.findViewById(R.id.locationname);
            waitFor(() -> "上海市黄浦区人民大道".equals(place.getText().toString()));
            click(add, R.id.worklogtype);
            Intent typeList = shadowOf(add).getNextStartedActivityForResult().intent;
            shadowOf(add).receiveResult(typeList, Activity.RESULT_OK, new Intent().putExtra("type", "日报"));
            type(add, R.id.Editcontent, "走访了人民大道门店");
            click(add, R.id.submit_btn);
            waitFor(() -> server().store().find("worklogs", "content", "走访了人民大道门店") != null);

            StaffLogListActivity again = openTile(main, "工作日志");
            waitFor(() -> textView(again, "上海市黄浦区人民大道") != null);
            tapAt(again, textView(again, "上海市黄浦区人民大道"));
            assertTrue(next(again) instanceof BodyMapActivity);
        } finally {
            System.clearProperty("cam.location");
        }
    }

    /**
     * On a phone's screen 李明's 写日志: the picture cell's 拍照 opens the in-app camera (the phone has
     * a back camera); its shutter, then 提交, each tapped where it is drawn, hand the picture back to
     * the log's pictures.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void photoTakenWithTheCameraJoinsTheLog() throws Exception {
        grantStorage();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CAMActivity main = signIn(STAFF, PASSWORD);
        StaffLogListActivity logs = openTile(main, "工作日志");
        click(logs, R.id.go_addworklog);
        AddWorkLogActivity add = next(logs);
        GridView pictures = add.findViewById(R.id.photo_grid);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_cam).performClick();
        CaptureInspectionActivity camera = next(add);
        ShadowPhoneCamera.showPreview(camera.findViewById(R.id.preview_view));
        tapAt(camera, camera.findViewById(R.id.img_camera));
        tapAt(camera, camera.findViewById(R.id.submit_text));
        assertTrue(camera.isFinishing());
        returnResult(add, camera);
        waitFor(() -> pictures.getAdapter().getCount() == 2); // the photo, then the add tile
    }

    /**
     * 李明 writes a log with two photos from the album; opened again, the log shows both; one
     * removed there (its preview's delete) is gone from the server and stays gone.
     */
    @Test
    public void logPhotosKeptAndOneRemoved() throws Exception {
        grantStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File photo = new File(Environment.getExternalStoragePublicDirectory("DCIM"), "日志" + i + System.nanoTime() + ".jpg");
            photo.getParentFile().mkdirs();
            Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(photo.getPath());
        }
        CAMActivity main = signIn(STAFF, PASSWORD);
        StaffLogListActivity logs = openTile(main, "工作日志");
        click(logs, R.id.go_addworklog);
        AddWorkLogActivity add = next(logs);
        click(add, R.id.worklogtype);
        Intent typeList = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(typeList, Activity.RESULT_OK, new Intent().putExtra("type", "日报"));
        type(add, R.id.Editcontent, "巡检了两台服务器");
        GridView pictures = add.findViewById(R.id.photo_grid);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_album).performClick();
        waitFor(() -> shadowOf(add).peekNextStartedActivityForResult() != null);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoActivity.PATHS, photos));
        waitFor(() -> pictures.getAdapter().getCount() == 3); // the two photos, then the add tile
        click(add, R.id.submit_btn);
        waitFor(add::isFinishing);
        // the upload of the pictures that the app starts, run as the host would; each starts 50 ms on
        Robolectric.buildService(UploadImageServer.class, startedService(UploadImageServer.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String logId = server().store().find("worklogs", "content", "巡检了两台服务器").optString("id");
        waitFor(() -> server().store().findAll("attachments", "recordid", logId).size() == 2);

        StaffLogListActivity again = openTile(main, "工作日志");
        waitFor(() -> textView(again, "巡检了两台服务器") != null);
        waitFor(() -> !again.findViewById(R.id.progress).isShown()); // its mark turns until the list has the logs from the server
        clickRow(textView(again, "巡检了两台服务器"));
        AddWorkLogActivity opened = next(again);
        GridView shown = opened.findViewById(R.id.photo_grid);
        waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 3);

        shown.performItemClick(shown.getChildAt(0), 0, 0);
        Intent toPreview = shadowOf(opened).peekNextStartedActivityForResult().intent;
        LogPhotoFilterActivity preview = next(opened);
        click(preview, R.id.photo_filter_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        click(preview, R.id.photo_filter_goback);
        shadowOf(opened).receiveResult(toPreview, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        waitFor(() -> shown.getAdapter().getCount() == 2);
        click(opened, R.id.alter_btn);

        waitFor(() -> server().store().findAll("attachments", "recordid", logId).size() == 1);
        waitFor(opened::isFinishing);
        StaffLogListActivity third = openTile(main, "工作日志");
        waitFor(() -> textView(third, "巡检了两台服务器") != null);
        waitFor(() -> !third.findViewById(R.id.progress).isShown()); // its mark turns until the list has the logs from the server
        clickRow(textView(third, "巡检了两台服务器"));
        GridView left = ((AddWorkLogActivity) next(third)).findViewById(R.id.photo_grid);
        waitFor(() -> left.getAdapter() != null && left.getAdapter().getCount() == 2);
    }

    /**
     * 写日志 with two voice clips, recorded by holding the record button: a tap at the first clip's
     * delete, where it is drawn, removes that clip (not playing the next one).
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void voiceClipDeletedWhereItsDeleteIsDrawn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CAMActivity main = signIn(STAFF, PASSWORD);
        StaffLogListActivity logs = openTile(main, "工作日志");
        click(logs, R.id.go_addworklog);
        AddWorkLogActivity add = next(logs);
        click(add, R.id.record_btn);
        View record = add.findViewById(R.id.record_img);
        for (int i = 0; i < 2; i++) { // held a second and more: a clip the app keeps
            long down = SystemClock.uptimeMillis();
            record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
            Thread.sleep(1100 + i * 1000);
            record.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        click(add, R.id.record_btn); // the record panel closed again
        ListView clips = add.findViewById(R.id.log_voice_list);
        assertEquals(2, clips.getCount());
        Object second = clips.getAdapter().getItem(1);
        View delete = null;
        for (View v : views(add.getWindow().getDecorView(), View.class)) {
            if (v.getId() == R.id.voice_delete_btn && v.isShown() && delete == null) {
                delete = v;
            }
        }
        tapAt(add, delete);
        assertEquals(1, clips.getCount());
        assertEquals(second, clips.getAdapter().getItem(0));
    }

    private static void clickRow(View text) {
        View row = text;
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }
}
