/*
 * Runs the video capture step of a custom form item. On create it configures the capture SDK, asks
 * for camera and audio permissions and opens the camera screen for a result. Without confirmation,
 * the returned recording goes straight back to the caller. With confirmation, a preview and play
 * button are shown, and submit compresses the video on a worker thread before handing it to an
 * upload service. A receiver registered in onCreate and unregistered in onDestroy counts upload
 * result broadcasts, and `videoFile`, `hasCompress` and `uploadOffset` carry state between these
 * steps.
 */
package com.cyvonia.cam.android.customform.plugin.camera.video.maker2.instance;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.customform.plugin.camera.video.maker.LocalMediaCompress;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.VCamera;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.model.AutoVBRMode;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.model.LocalMediaConfig;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.model.OnlyCompressOverBean;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker2.VideoCameraActivity;
import com.cyvonia.cam.android.customform.plugin.camera.video.player.instance.VideoPlayerActivity;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.customform.util.CustfHelper;
import com.cyvonia.cam.android.customform.util.CustfImageUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.service.FileUploadService;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义控件 视频拍摄
 */
public class VideoMaker2Activity extends Activity {
    private CAMApp app;
    private LayoutProportion lp;

    private UploadFinish uploadFinish;
    /**
     * Upload result broadcasts received since the last upload started. It is reset to 0 in
     * uploadVideoAndThumb and compared with 2 in the receiver.
     */
    private int uploadOffset = 0;

    /**
     * Makes the submit button visible on the first confirmed recording only; later retakes leave
     * it as it is.
     */
    private boolean isFirstInitView = true;
    /**
     * True once compression succeeded for the current videoFile. A new recording resets it, so a
     * repeated submit uploads again without compressing twice.
     */
    private boolean hasCompress = false;

    /**
     * The current recording; it stays null until a recording returns. onActivityResult uses the
     * null case to close the screen when the first capture is cancelled.
     */
    private FileBean videoFile;

    private ProgressDialog pd;

    private RelativeLayout rl_title;
    private RelativeLayout rl_back;
    private ImageView img_preview;
    private ImageView img_play;
    private Button btn_exit;
    private Button btn_redo;
    private Button btn_submit;

    private static final int FORRET_TAKE_VIDEO = 0x29a;//拍摄请求码

    private String itemId;//自定义控件item id

    //最短录制时长
    public static final String MIN_VIDEO_LENGTH = "min_video_length";
    /**
     * Read from the intent with a default of 0 and passed unchanged to the camera screen.
     */
    private int minVideoLength = 0;

    /**
     * From the "isconfirm" extra, defaulting to false. It decides whether a recording is previewed
     * here or returned at once.
     */
    private boolean needConfirm = false;//预览和确认

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = CAMApp.getInstance();
        lp = app.getProportion();

        itemId = getIntent().getStringExtra("itemid");
        minVideoLength = getIntent().getIntExtra(MIN_VIDEO_LENGTH , 0);
        needConfirm = getIntent().getBooleanExtra("isconfirm",false);

        // init runs before goCamera, so the capture SDK's cache path and setup are done before the
        // camera screen is started.
        init();
        initView();

        goCamera();

        // Registered once per instance; onDestroy unregisters the same receiver object.
        registerUploadSucReceiver();
    }

    private void initView() {

        setContentView(R.layout.activity_video_maker);
        CheckHitUtil.initSystemBar(this);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        img_preview= (ImageView) findViewById(R.id.img_preview);
        img_play= (ImageView) findViewById(R.id.img_play);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_redo = (Button) findViewById(R.id.btn_redo);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        btn_redo.setText("重新拍摄");

        // Title bar height comes from the app-wide layout proportion.
        rl_title.getLayoutParams().height = lp.titleH;

        //退出
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_exit.setOnClickListener(new BtnExitOnClick());
        btn_redo.setOnClickListener(new BtnRedoOnClick());
        btn_submit.setOnClickListener(new BtnSubmitOnClick());
        img_play.setOnClickListener(new BtnPlayOnClick());

    }

    //开启拍摄
    private void goCamera() {
        //权限
        Helper.getPermission(this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,}, new PermissionManager.PermissionsListener() {
            @Override
            public void onPermissionGranted() {
                // Only after both permissions are granted is the camera screen started; its
                // outcome arrives in onActivityResult.
                Intent intent = new Intent();
                intent.setClass(VideoMaker2Activity.this, VideoCameraActivity.class);
                intent.putExtra("itemid", itemId);
                intent.putExtra(MIN_VIDEO_LENGTH , minVideoLength);
                startActivityForResult(intent, FORRET_TAKE_VIDEO);
            }

            @Override
            public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> noPermissions) {
                super.onPermissionDenied(noPermissions);
                // On denial only a toast is shown and this screen stays open, with an empty
                // preview on first launch.
                T.showShort(VideoMaker2Activity.this, "未开启拍照或录音权限");
            }
        });

    }

    /**
     * 开启视频播放器
     */
    private void goVideoPlayer(){
        // Playback needs a recording with a non-empty path; otherwise the user is told to record
        // again.
        if(videoFile != null && !TextUtils.isEmpty(videoFile.getPath())){
            Intent intent = new Intent();
            intent.setClass(this, VideoPlayerActivity.class);
            intent.putExtra("file", videoFile);
            startActivity(intent);
        } else {
            T.showShort(VideoMaker2Activity.this, "视频文件损坏，请重试拍摄");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK closes the screen only when no recording exists yet. A
        // cancelled retake therefore keeps the previous recording.
        if (resultCode == Activity.RESULT_OK) {
            String videoPath = data.getStringExtra("videopath");//视频文件地址
            if (needConfirm) {
                // In confirm mode, an empty path hides the play button but leaves any earlier
                // videoFile in place.
                if(!TextUtils.isEmpty(videoPath)){
                    // A fresh recording has not been compressed yet, so the next submit must
                    // compress first.
                    this.hasCompress = false;
                    String thumb = data.getStringExtra("thumbpath");//预览图地址
                    if (isFirstInitView) {
                        isFirstInitView = false;
                        btn_submit.setVisibility(View.VISIBLE);
                    }

                    //预览图
                    if (thumb != null) {
                        // The thumbnail is decoded, then rotated by its stored orientation. A
                        // failed decode or a failure while setting the image falls back to the
                        // divider color.
                        Bitmap zoomedBitmap = CustfImageUtils.tryGetBigBitmap(thumb);
                        if(zoomedBitmap != null){
                            int degree = CustfImageUtils.getBitmapDegree(thumb);
                            Bitmap bitmap = CustfImageUtils.rotateBitmapByDegree(zoomedBitmap,
                                    degree);
                            try {
                                img_preview.setImageBitmap(bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                img_preview.setImageResource(R.color.divider);
                            }
                        } else {
                            img_preview.setImageResource(R.color.divider);
                        }
                    } else {
                        img_preview.setImageResource(R.color.divider);
                    }

                    //保存到视频文件
                    videoFile = makeFileBean(videoPath,thumb);

                    img_play.setVisibility(View.VISIBLE);

                } else {
                    img_play.setVisibility(View.GONE);
                }
            } else {
                // Without confirmation, the raw recording is returned without compression or
                // upload.
                this.videoFile = makeFileBean(videoPath,data.getStringExtra("thumbpath"));
                goBackWithPic(videoFile);
            }
        } else {
            if (videoFile == null) {
                finish();
            }
        }
    }

    private class BtnExitOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private class BtnRedoOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            goCamera();
        }
    }

    private class BtnSubmitOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // The first submit for a recording compresses it, and compressVideo then uploads it.
            // Later submits upload directly.
            if(videoFile != null && !TextUtils.isEmpty(videoFile.getPath())) {
                if (hasCompress) {
                    uploadVideoAndThumb(videoFile);
                } else {
                    compressVideo();
                }
            } else {
                T.showShort(VideoMaker2Activity.this, "视频文件损坏，请重试拍摄");
            }
        }
    }

    private class BtnPlayOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            goVideoPlayer();
        }
    }

    //上传视频和截屏
    private void uploadVideoAndThumb(FileBean videoFile) {
        if(videoFile != null && !TextUtils.isEmpty(videoFile.getPath())){
            // A new dialog is created only when none is showing. After compression, the dialog
            // from compressVideo is reused.
            if (pd == null || !pd.isShowing()) {
                pd = CustfHelper.showProgress(VideoMaker2Activity.this, pd, "上传中，请稍候...", false, false);
            }

            Intent intent = new Intent(this, FileUploadService.class);
            ArrayList<FileBean> fileList = new ArrayList<FileBean>();
            fileList.add(videoFile);
            // Only the video bean goes into the list; its thumbPath travels inside it.
            intent.putExtra("list", fileList);

            // Resetting before the service starts means only broadcasts for this upload are
            // counted.
            uploadOffset = 0;
            startService(intent);
        } else {
            T.showShort(VideoMaker2Activity.this, "视频文件损坏，请重试拍摄");
        }
    }


    private class UploadFinish extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast carries one bean. Status and mediaType tell which file it reports and
            // how it ended.
            FileBean file = (FileBean) intent.getSerializableExtra("filebean");

            if(file != null) {
                // 2: 上传成功, 3: 上传失败
                if (file.getStatus() == 2) {
                    // Only the video's success copies the server's id, name, path and thumbPath
                    // into videoFile; the thumbnail's success (mediaType 0) is only counted.
                    uploadOffset++;

                    //设置文件返回的id
                    if (file.mediaType != 0) {
                        videoFile.setId(file.getId());
                        videoFile.setName(file.getName());
                        videoFile.setPath(file.getPath());
                        videoFile.setStatus(2);
                        videoFile.thumbPath = file.thumbPath;
                    }

                    // The second broadcast ends the wait. For example, if the video succeeds and
                    // then the thumbnail succeeds, the count goes 1 then 2. videoFile now has the
                    // server id, so it is returned.
                    if (uploadOffset >= 2) {
                        CustfHelper.hideProgress(pd,VideoMaker2Activity.this);//隐藏
                        // If the video failed but the thumbnail succeeded, the count still reaches
                        // 2 and the dialog hides. No id was set, so the screen stays open.
                        if (videoFile != null && !TextUtils.isEmpty(videoFile.getId())) {
                            goBackWithPic(videoFile);
                        }
                    }
                } else if (file.getStatus() == 3) {
                    // Failures count toward the two results as well, so the dialog is hidden even
                    // when an upload fails.
                    uploadOffset++;
                    if (uploadOffset >= 2) {
                        CustfHelper.hideProgress(pd,VideoMaker2Activity.this);//隐藏
                    }
                    if(file.mediaType == 0){
                        T.showShort(VideoMaker2Activity.this, "上传预览图失败");
                    } else {
                        T.showShort(VideoMaker2Activity.this, "上传视频失败");
                    }
                }
            }
            else {
                // A broadcast without a bean also counts as one result, keeping the dialog from
                // staying up forever.
                uploadOffset++;
                if (uploadOffset >= 2) {
                    CustfHelper.hideProgress(pd,VideoMaker2Activity.this);//隐藏
                }
                T.showShort(VideoMaker2Activity.this, "上传文件失败");
            }
        }
    }

    private void registerUploadSucReceiver(){
        final String FILE_ACTION = "file_progress_intent_filter";
        // Only broadcasts with this action reach the receiver.
        IntentFilter intentFilter = new IntentFilter(FILE_ACTION);
        uploadFinish = getUploadReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the receiver is registered as not exported, so broadcasts from
            // other apps are not delivered.
            registerReceiver(uploadFinish, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(uploadFinish, intentFilter);
        }
    }

    private void unregisterUploadReceiver() {
        unregisterReceiver(uploadFinish);
    }

    //转换成FileBean
    private FileBean makeFileBean(String filepath,String thumb) {
        FileBean bean = new FileBean();
        // mediaType 1 marks the bean as the video, which the receiver checks to copy server fields
        // back.
        bean.mediaType = 1;
        bean.setPath(filepath);
        bean.setName(CustfFileUtils.getPicName(filepath));
        // Size is read from the file as it is on disk right after recording.
        bean.setSize(CustfFileUtils.getFileSize(new File(filepath)));
        bean.customFormItemId = itemId;
        bean.thumbPath = thumb;
        return bean;
    }

    //拍摄完成，回调
    private void goBackWithPic(FileBean common) {
        // Returns the bean and the item id as RESULT_OK and closes this screen.
        Intent intent = new Intent();
        intent.putExtra("filebean", common);
        common.isMadeByCam = true;

        intent.putExtra("itemid",itemId);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private UploadFinish getUploadReceiver() {
        // Lazily created, so registration and unregistration use the same instance.
        if (uploadFinish == null) {
            uploadFinish = new UploadFinish();
        }
        return uploadFinish;
    }

    @Override
    protected void onDestroy() {
        unregisterUploadReceiver();
        super.onDestroy();
    }

    private void init() {
        // The cache path gets a trailing separator after the app's video directory.
        VCamera.setVideoCachePath(CustfFileUtils.getVideoPathDir() + File.separator);
        // 开启调试模式
        VCamera.setDebugMode(true);
        // 初始化拍摄SDK
        VCamera.initialize(this);
    }

    //压缩视频
    private void compressVideo() {

        // Compression reads the current recording's path. It takes a thumbnail at capture time 1
        // and encodes H.264 with auto VBR, the "ultrafast" velocity and a frame rate of 10.
        final LocalMediaConfig config = new LocalMediaConfig.Builder()
                .setVideoPath(videoFile.getPath())//通过录制生成的文件，赋予路径
                .captureThumbnailsTime(1)//设置预览图截取时间
                .doH264Compress(new AutoVBRMode()
                        .setVelocity("ultrafast")
                )//视频压缩格式
                .setFramerate(10)
                .build();

        // Compression blocks, so it runs on a new thread. Every dialog and bean update is posted
        // back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is shown with the upload message while compression runs; the
                        // same dialog stays up through the upload.
                        pd = CustfHelper.showProgress(VideoMaker2Activity.this, pd, "上传中，请稍候...", true, true);
                    }
                });

                final OnlyCompressOverBean onlyCompressOverBean = new LocalMediaCompress(config).startCompress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure hasCompress stays false and the uncompressed recording is
                        // still uploaded.
                        if (onlyCompressOverBean.isSucceed()) {
                            hasCompress = true;
                            // On success the bean's path, thumbnail, name and size are switched to
                            // the compressed output before upload.
                            videoFile.setPath(onlyCompressOverBean.getVideoPath());
                            videoFile.thumbPath = onlyCompressOverBean.getPicPath();
                            videoFile.setName(CustfFileUtils.getPicName(videoFile.getPath()));
                            videoFile.setSize(CustfFileUtils.getFileSize(new File(videoFile.getPath())));
                        }

                        uploadVideoAndThumb(videoFile);
                    }
                });
            }
        }).start();

    }


}
