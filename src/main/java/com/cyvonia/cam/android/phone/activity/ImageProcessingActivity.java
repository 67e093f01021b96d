/*
 * Gets one picture, from the in-app capture screen or from the system gallery, and turns it
 * upright using its EXIF orientation. It then shows the picture in a TouchImageView for the user
 * to adjust and saves the result under the name from the "picname" extra. onCreate chooses the
 * source from the intent action and launches it with request code 2014 (camera) or 2015 (gallery).
 * The layout is inflated only in onActivityResult, so touchImgView stays null until a picture
 * returns. onSaveInstanceState records that null check, so a recreated instance waits for the
 * pending result instead of launching the source again.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.customform.plugin.camera.pic.CropFileUtils;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.TouchImageView;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * 图片处理 裁剪，旋转
 */
public class ImageProcessingActivity extends BaseWatcherActivity {
    public final static String INTENT_CHOOSEPICTYPE = "intent_choosepic";
    /**
     * Actions compared in onCreate to pick the source; any other non-null action launches neither
     * and leaves the screen without a layout.
     */
    public final static String ACTION_CHOOSE_CAMERA = "CHOOSE_CAMERA";
    public final static String ACTION_CHOOSE_ALBUM = "CHOOSE_ALBUM";
    /**
     * Extra key under which the save handler returns mFileName to the caller.
     */
    public final static String INTENT_FILENAME = "intent_";
    private CAMApp app;
    private ImageView btn_goback = null;
    private RelativeLayout btn_goback_layout = null;
    private LayoutProportion proportion = null;
    private TouchImageView touchImgView = null;
    private TextView btn_upload;
    private RelativeLayout title;
    /**
     * Set by doTakePhoto before capture and restored from STATE_PHOTO_FILE after recreation;
     * request 2014 in onActivityResult reads the picture from it, and initView reads its EXIF
     * data.
     */
    private File mCurrentPhotoFile;// 照相机拍照得到的图片
    /**
     * Taken from the "picname" extra and used both as the capture file name and as the name the
     * edited image is saved under.
     */
    private String mFileName;
    private File PHOTO_DIR = null;
    /**
     * Same path as PHOTO_DIR with a trailing slash; it is handed to CropFileUtils.saveBitmap
     * together with mFileName.
     */
    private String PHOTO_PATH = null;
    private static final String STATE_PHOTO_FILE = "state_current_photo_file";
    /**
     * True when state was saved before any picture arrived, so the next onCreate must not launch
     * the camera or gallery a second time.
     */
    private static final String STATE_WAITING_RESULT = "state_waiting_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = FileUtils.getAvatarImagePathDir();
        // With no storage path a toast is shown and finish() is requested, and PHOTO_DIR and
        // PHOTO_PATH stay null.
        if (TextUtils.isEmpty(path)) {
            T.showShort(this, "存储卡不存在");
            finish();
        } else {
            PHOTO_DIR = new File(path);
            PHOTO_PATH = PHOTO_DIR.getPath() + "/";
        }
        mFileName = getIntent().getStringExtra("picname");
        String action = getIntent().getAction();
        // The capture file is restored first because the camera result can arrive after
        // recreation, and request 2014 needs this file to find the picture.
        if (savedInstanceState != null) {
            String photoPath = savedInstanceState.getString(STATE_PHOTO_FILE);
            if (photoPath != null) {
                mCurrentPhotoFile = new File(photoPath);
            }
        }
        if (action != null) {
            // When a launch is still outstanding nothing is started here; the result is handled in
            // onActivityResult.
            if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_WAITING_RESULT)) {
                // 已启动过拍照或相册，等待其返回结果
            } else if (action.equals(ACTION_CHOOSE_ALBUM)) { // 相册
                doPickPhoto();
            } else if (action.equals(ACTION_CHOOSE_CAMERA)) { // 拍照
                doPickPhotoAction();
            }
        } else {
            T.showShort(this, "未选择获取图片方式");
            finish();
        }
    }

    /**
     * 标题栏
     */
    private void initNaviBar() {
        // Called from onActivityResult, not onCreate, so there is no layout while the picker is
        // open; once it runs, touchImgView is non-null and the flag saved in onSaveInstanceState
        // becomes false.
        setContentView(R.layout.activity_image_processing);
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        title = (RelativeLayout) findViewById(R.id.title);
        title.getLayoutParams().height = proportion.titleH;
        btn_goback = (ImageView) findViewById(R.id.img_titleback);
        btn_goback_layout = (RelativeLayout) findViewById(R.id.title_goback_layout);
        btn_goback.getLayoutParams().height = proportion.title_backH;
        btn_goback.getLayoutParams().width = proportion.title_backW;
        btn_goback_layout.setOnClickListener(new BtnGobackClickListener());
        btn_upload = (TextView) findViewById(R.id.tv_submit);
        btn_upload.setOnClickListener(new BtnSaveClickListener());
        // Upload stays hidden until initView or initViewAlbum has a bitmap to show, so a failed
        // load leaves nothing to save.
        btn_upload.setVisibility(View.GONE);
        touchImgView = (TouchImageView) findViewById(R.id.touchImageView);

    }

    /**
     * 初始化，重点为处理图片旋转的问题
     */
    private void initView(Bitmap bitmapOrg) {
        // Starting from the decoded bitmap means any failure below still shows the picture, only
        // unrotated.
        Bitmap bitmap = bitmapOrg;
        try {
            // EXIF is read from the capture file itself, because a decoded Bitmap carries no EXIF
            // data.
            ExifInterface exif = new ExifInterface(mCurrentPhotoFile.getPath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            CAMLog.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            // Values 6, 3 and 8 are ExifInterface's ORIENTATION_ROTATE_90, _180 and _270; mirrored
            // or undefined values keep the identity matrix, so the copy below is not rotated.
            if (orientation == 6) {
                matrix.postRotate(90);
                CAMLog.d("EXIF", "Exif: " + orientation);
            }
            else if (orientation == 3) {
                matrix.postRotate(180);
                CAMLog.d("EXIF", "Exif: " + orientation);
            }
            else if (orientation == 8) {
                matrix.postRotate(270);
                CAMLog.d("EXIF", "Exif: " + orientation);
            }
            // createBitmap applies the rotation and sizes the result to fit, so a 1250x800 source
            // with orientation 6 becomes an 800x1250 bitmap.
            bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(),
                    bitmapOrg.getHeight(), matrix, true);
        }
        catch (IOException e) {
            // After a read error, or an OutOfMemoryError caught below, bitmap still refers to
            // bitmapOrg and the picture is shown as decoded.
            e.printStackTrace();
        }
        catch (OutOfMemoryError e) {

        }
        btn_upload.setVisibility(View.VISIBLE);
        // The touch view holds the upright bitmap and later supplies the image for saving through
        // getAvatarBitmap.
        touchImgView.initTouchImageView(this, bitmap);
    }

    /**
     * Same rotation as initView, but EXIF is read from the gallery file path resolved in
     * onActivityResult instead of mCurrentPhotoFile.
     */
    private void initViewAlbum(Bitmap bitmapOrg, String path) {
        Bitmap bitmap = bitmapOrg;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            CAMLog.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
                CAMLog.d("EXIF", "Exif: " + orientation);
            }
            else if (orientation == 3) {
                matrix.postRotate(180);
                CAMLog.d("EXIF", "Exif: " + orientation);
            }
            else if (orientation == 8) {
                matrix.postRotate(270);
                CAMLog.d("EXIF", "Exif: " + orientation);
            }
            bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(),
                    bitmapOrg.getHeight(), matrix, true);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e) {

        }
        btn_upload.setVisibility(View.VISIBLE);
        touchImgView.initTouchImageView(this, bitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // True while no picture has loaded, because the layout is inflated only on a result; the
        // next onCreate then waits instead of relaunching.
        outState.putBoolean(STATE_WAITING_RESULT, touchImgView == null);
        if (mCurrentPhotoFile != null) {
            outState.putString(STATE_PHOTO_FILE, mCurrentPhotoFile.getPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as backing out of the camera or gallery, closes
        // this screen, since no layout exists yet to fall back to.
        switch (resultCode) {
            case RESULT_OK:
                Bitmap bitmapOrg = null;
                switch (requestCode) {
                    // Matches the code used in doTakePhoto; the picture is read back from
                    // mCurrentPhotoFile, not from data.
                    case 2014:
                        initNaviBar();
                        if (mCurrentPhotoFile != null) {
                            // 800 * 1250 is 1,000,000, passed as is to tryGetBitmap; a null return
                            // leads to the not-found toast.
                            bitmapOrg = CropFileUtils.tryGetBitmap(mCurrentPhotoFile.getPath(), -1,
                                    800 * 1250);
                            if (bitmapOrg != null) {
                                initView(bitmapOrg);
                            }
                            else {
                                T.showShort(this, "未在存储卡中找到这个文件");
                            }
                        }
                        else {
                            T.showShort(this, "未在存储卡中找到这个文件");
                        }
                        break;
                    // Matches doPickPhoto; the gallery returns a Uri that Tools.getPath turns into
                    // a file path, so both the decoder and ExifInterface can open it.
                    case 2015:
                        initNaviBar();
                        if (data != null) {
                            Uri originalUri = data.getData();
                            if (originalUri != null) {
                                String path = Tools.getPath(this, originalUri);
                                if (!TextUtils.isEmpty(path)) {
                                    bitmapOrg = CropFileUtils.tryGetBitmap(path, -1, 800 * 1250);
                                    if (bitmapOrg != null) {
                                        initViewAlbum(bitmapOrg, path);
                                    }
                                    else {
                                        T.showShort(this, "未在存储卡中找到这个文件");
                                    }
                                }
                                else {
                                    T.showShort(this, "未在存储卡中找到这个文件");
                                }
                            }
                            else {
                                T.showLong(this, "未获取到图片");
                            }
                        }
                        else {
                            T.showShort(this, "未在存储卡中找到这个文件");
                        }
                        break;
                    default:
                        T.showLong(this, "未获取到图片");
                        break;
                }
                break;
            default:
                finish();
                break;
        }
        // Called after the switch so the base class also receives the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public String getPath(Uri uri) {
        // Resolves a MediaStore Uri by reading the DATA column of its first row; a Uri with an
        // empty authority returns null without a query.
        if (TextUtils.isEmpty(uri.getAuthority())) {
            return null;
        }
        String[] projection = {
            Media.DATA
        };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }

    /*
     * 返回键事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of back is handled, so repeats and the matching ACTION_UP
        // don't trigger it again; returning true keeps the default back handling from running.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getRepeatCount() == 0) {
            finish();
            // Called after finish() so the slide animation applies to this closing transition.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 拍照
     */
    protected void doTakePhoto() {
        try {
            // The target file is recorded before launching, so onActivityResult, or a recreated
            // instance through onSaveInstanceState, can find the capture.
            mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
            Intent takePhotoIntent = new Intent();
            // Extras read by CaptureInspectionActivity; "picname" carries the same name as
            // mFileName.
            takePhotoIntent.putExtra("camera_position", 0);
            takePhotoIntent.putExtra("picname", mFileName);
            takePhotoIntent.putExtra("type", 3);
            takePhotoIntent.setClass(this, CaptureInspectionActivity.class);

            // 2014 is the request code onActivityResult matches for the camera path.
            startActivityForResult(takePhotoIntent, 2014);
        }
        catch (Exception e) {
            T.showShort(this, "未找到系统相机程序");
        }
    }

    /**
     * 拍照
     */
    private void doPickPhotoAction() {
        // Mounted external storage is required before camera permission is asked; without it a
        // toast is shown and nothing launches.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // doTakePhoto runs only from the granted callback; on denial a dialog is shown that
            // points the user to system settings.
            NewPhotoUitl.cameraIsCanUse(ImageProcessingActivity.this,
                    new PermissionManager.PermissionsListener() {

                        @Override
                        public void onPermissionGranted() {
                            doTakePhoto();
                        }

                        @Override
                        public void onPermissionDenied(
                                @NonNull List<PermissionManager.NoPermission> deniedPermissionList) {
                            super.onPermissionDenied(deniedPermissionList);
                            Helper.showGoSettingDlg(ImageProcessingActivity.this,
                                    deniedPermissionList);
                        }
                    });
        }
        else {
            T.showShort(this, "没有可用的存储卡");
            return;
        }
    }

    /**
     * 相册
     */
    private void doPickPhoto() {
        try {
            Intent intent = new Intent("android.intent.action.PICK", null);
            intent.setType("image/*");
            startActivityForResult(intent, 2015);
        }
        catch (ActivityNotFoundException e) {
            T.showShort(this, "没有找到相册程序");
        }
    }

    /**
     * 返回监听类
     */
    private class BtnGobackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * 保存事件监听类
     */
    private class BtnSaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The image is read from the touch view as adjusted by the user; null means there is
            // nothing to save.
            Bitmap bitmap = touchImgView.getAvatarBitmap();
            if (bitmap != null) {
                try {
                    // Writes into the avatar directory under mFileName, which for a camera capture
                    // is the same directory and name as mCurrentPhotoFile.
                    CropFileUtils.saveBitmap(PHOTO_PATH, mFileName, bitmap);
                    Intent intent = new Intent();
                    intent.putExtra(INTENT_FILENAME, mFileName);
                    // RESULT_OK is set only after a successful write; if saving throws, the caller
                    // gets Android's default RESULT_CANCELED.
                    setResult(RESULT_OK, intent);
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                    T.showShort(ImageProcessingActivity.this, "找不到文件");
                }
                catch (IOException e) {
                    e.printStackTrace();
                    T.showShort(ImageProcessingActivity.this, "图片保存出错");
                }
                finally {
                    // The screen closes whether or not the save succeeded.
                    finish();
                }
            }
            else {
                T.showShort(ImageProcessingActivity.this, "找不到图片");
                finish();
            }
        }
    }

}
