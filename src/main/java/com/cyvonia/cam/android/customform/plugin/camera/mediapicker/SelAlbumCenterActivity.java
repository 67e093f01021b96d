/*
 * Lets the user pick one photo or video from the gallery, optionally preview it, then either
 * compress it and send it through FileUploadService or hand it straight back to the caller as a
 * FileBean result. Launch extras choose the path. With confirmation, the pick is previewed and the
 * submit button starts processing. Without it, processing starts right after the pick, and without
 * upload the bean is returned at once. Images are compressed by CustfCompressTask, which reports
 * to compressPicHandler; videos are compressed on a worker thread by LocalMediaCompress, and
 * upload outcomes arrive as broadcasts to the UploadFinish receiver registered in onCreate and
 * unregistered in onDestroy. The selected FileBean, the progress dialog and the broadcast counter
 * are fields shared by all of these paths.
 */
package com.cyvonia.cam.android.customform.plugin.camera.mediapicker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.plugin.camera.mediapicker.model.Photo;
import com.cyvonia.cam.android.customform.plugin.camera.mediapicker.util.GalleryFinal;
import com.cyvonia.cam.android.customform.plugin.camera.pic.CropFileUtils;
import com.cyvonia.cam.android.customform.plugin.camera.util.CustfCompressTask;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.LocalMediaCompress;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.VCamera;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.model.AutoVBRMode;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.model.LocalMediaConfig;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.model.OnlyCompressOverBean;
import com.cyvonia.cam.android.customform.plugin.camera.video.player.instance.VideoPlayerActivity;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.customform.util.CustfHelper;
import com.cyvonia.cam.android.customform.util.CustfImageUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.service.FileUploadService;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.File;
import java.util.ArrayList;

public class SelAlbumCenterActivity extends Activity {
    
    private RelativeLayout rl_title, rl_back;
    private ImageView img_preview,img_play;
    private Button btn_exit, btn_redo, btn_submit;
    /**
     * Form item id from the "itemid" extra; copied into every FileBean built here and passed to
     * the image compression task.
     */
    private String itemId;
    
    /**
     * Current selection; replaced on each new pick and rewritten in place by video compression and
     * by video upload broadcasts, so after a video upload it holds the values sent back by the
     * service.
     */
    private FileBean selFile;
    /**
     * Bean for the compressed image built in compressPicHandler; only used to start the image
     * upload.
     */
    private FileBean compressFile;
    
    private CAMApp app;
    private LayoutProportion lp;
    private boolean needConfirm = true;//是否需要预览后确认
    private boolean needUpload = true;//是否需要上传至服务端
    private TextView tv_title;
    /**
     * Shared progress dialog; each showProgress call receives the current instance and its result
     * replaces it, and finished or failed steps hide it again.
     */
    private ProgressDialog pd;
    private UploadFinish uploadFinish;
    
    private boolean isFirstInit = true;//第一次选择后显示确定按钮
    /**
     * Set when video compression succeeds and cleared on every new pick, so pressing submit again
     * after a failed upload re-uploads the compressed file instead of compressing once more.
     */
    private boolean hasCompress = false;//视频是否已经完成压缩
    /**
     * Counts upload broadcasts for the current video; reset to 0 before each video upload, and the
     * video is treated as finished once the count reaches 2, one broadcast for the video and one
     * for its thumbnail.
     */
    private int uploadOffset = 0;//上传文件偏移量

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        itemId = getIntent().getStringExtra("itemid");
        // Both flags default to true when the extras are absent.
        needConfirm = getIntent().getBooleanExtra("isconfirm", true);
        needUpload = getIntent().getBooleanExtra("isupload", true);
        init();
        initView();
        // The gallery opens straight away; this screen only fills its preview once something is
        // picked.
        goAlbum();
        registerUploadSucReceiver();
    }
    
    private void init(){
        // Configures the video library before compressVideo can use it; the cache path ends with a
        // separator so file names can be appended to it.
        VCamera.setVideoCachePath(CustfFileUtils.getVideoPathDir()
                + File.separator);
        VCamera.setDebugMode(true);
        VCamera.initialize(this);
    }
    
    private void initView() {
        setContentView(R.layout.activity_select_album_center);
        CheckHitUtil.initSystemBar(this);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        img_preview = (ImageView) findViewById(R.id.img_preview);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_redo = (Button) findViewById(R.id.btn_redo);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_title = (TextView)findViewById(R.id.tv_title);
        img_play = (ImageView)findViewById(R.id.img_play);
        
        tv_title.setText("上传信息");
        btn_redo.setText("重新选择");
        // Title bar height comes from the app-wide layout proportions.
        rl_title.getLayoutParams().height = lp.titleH;
        
        rl_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Closes without calling setResult, like the exit button.
                finish();
            }
        });

        btn_exit.setOnClickListener(new BtnExitOnClick());
        btn_redo.setOnClickListener(new BtnRedoOnClick());
        btn_submit.setOnClickListener(new BtnSubmitOnClick());
        
        img_preview.setVisibility(View.VISIBLE);
        img_play.setOnClickListener(new BtnPlayOnClick());
    }

    private void goAlbum() {
        // Opens the picker and handles its result in the callback below; only the first returned
        // item is used.
        GalleryFinal.selectMedias(this,
                3,
                1, new GalleryFinal.OnSelectMediaListener() {

                    @Override
                    public void onSelected(ArrayList<Photo> photoList) {
                        Photo selPhoto = null;
                        if (photoList != null && photoList.size() > 0) {
                            selPhoto = photoList.get(0);
                            if(selPhoto !=null){
                                // A new pick invalidates any earlier compressed video.
                                hasCompress = false;
                                selFile = makeFileBean(selPhoto);
                                if (needConfirm) {
                                    if (isFirstInit) {
                                        isFirstInit = false;
                                        btn_submit.setVisibility(View.VISIBLE);
                                    }

                                    if (selPhoto.isVideo()) {//视频类型
                                        selFile = makeFileBean(selPhoto);
                                        img_play.setVisibility(View.VISIBLE);
                                        // Tries the picker's thumbnail first, rotated by the
                                        // degree getBitmapDegree reads from that file; if it
                                        // cannot be loaded, a mini thumbnail is made from the
                                        // video file itself.
                                        Bitmap customBitmap = CustfImageUtils
                                                .tryGetBigBitmap(selFile.thumbPath);
                                        if (customBitmap != null) {
                                            Bitmap degreeBitmap = CustfImageUtils.rotateBitmapByDegree(
                                                    customBitmap,
                                                    CustfImageUtils
                                                            .getBitmapDegree(selFile.thumbPath)
                                                    );
                                            try {
                                                img_preview
                                                        .setImageBitmap(degreeBitmap);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                img_preview
                                                        .setImageResource(R.color.divider);
                                            }
                                        } else {
                                            Bitmap thumb = ThumbnailUtils
                                                    .createVideoThumbnail(
                                                            selFile.getPath(),
                                                            MediaStore.Images.Thumbnails.MINI_KIND);
                                            if (thumb != null) {
                                                img_preview
                                                        .setImageBitmap(thumb);
                                                try {
                                                    // The generated thumbnail is saved as the file name
                                                    // plus ".png" in the image download directory and
                                                    // becomes thumbPath; if saving fails or returns an
                                                    // empty path the old thumbPath stays.
                                                    String path = CropFileUtils.saveBitmap(
                                                                    CustfFileUtils.getImageDownPathDir(),
                                                                    selFile.getName()
                                                                            + ".png",
                                                                    thumb);
                                                    if(!TextUtils.isEmpty(path)){
                                                        selFile.thumbPath = path;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                img_preview
                                                        .setImageResource(R.color.divider);
                                            }
                                        }
                                    } else {//图片类型
                                        // Images are previewed through tryGetBigBitmap with
                                        // rotation applied; an OutOfMemoryError is caught and only
                                        // leaves the preview unchanged.
                                        img_play.setVisibility(View.GONE);
                                        try {
                                            Bitmap customBitmap = CustfImageUtils.tryGetBigBitmap(selFile.getPath());
                                            Bitmap degreeBitmap = CustfImageUtils
                                                    .rotateBitmapByDegree(customBitmap,
                                                            CustfImageUtils
                                                                    .getBitmapDegree(selFile.getPath()));
                                            img_preview.setImageBitmap(degreeBitmap);
                                        } catch (OutOfMemoryError e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {//不需要预览
                                    // Without confirmation, processing starts right away with the
                                    // same steps the submit button takes, since hasCompress was
                                    // just cleared.
                                    if(needUpload){//需要上传至服务端
                                        if (selPhoto.isVideo()) {//视频类型
                                            compressVideo();
                                        }else{//图片类型
                                            pd = CustfHelper.showProgress(
                                                    SelAlbumCenterActivity.this,
                                                    pd,
                                                    "压缩图片中，请稍候",
                                                    false,
                                                    false);
                                            new CustfCompressTask(
                                                    compressPicHandler, false, itemId).execute(selFile.getPath());
                                        }
                                    }else{//不需要上传,直接回填选择的图片
                                        goBackWithPic(selFile);
                                    }
                                }
                            }else{
                                // A null first item shows a toast and only ends the activity when
                                // there is no earlier selection to fall back on.
                                T.showShort(SelAlbumCenterActivity.this, "图片获取失败，请重试或尝试拍照");
                                if(selFile == null){
                                    finish();
                                }
                            }
                        }else{
                            // A null or empty list ends the activity only when nothing was picked
                            // before, so backing out of a re-pick keeps the earlier selection.
                            if(selFile == null){
                                finish();
                            }
                        }
                    }
                });
    }

    /*压缩图片handler*/
    private Handler compressPicHandler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // The dialog is hidden for every message, including unknown codes, before
                    // uploadPic shows it again.
                    CustfHelper
                            .hideProgress(pd,
                                    SelAlbumCenterActivity.this);
                    switch (msg.what) {
                        case 0://压缩图片完毕
                            // On success msg.obj carries the compressed file's path, which gets a
                            // fresh bean whose size is read from disk.
                            String svr_compress_path = (String) msg.obj;
                            compressFile = makePicFileBean(svr_compress_path);
                            uploadPic(compressFile);
                            break;
                        case 1://压缩图片失败，使用原图
                            uploadPic(selFile);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
    
    /*上传图片*/
    private void uploadPic(FileBean bean){
        // The image goes out as a one-item list under the "list" extra; the result comes back
        // later through UploadFinish, not from this call.
        pd = CustfHelper.showProgress(SelAlbumCenterActivity.this,
                pd,
                "上传中，请稍候",
                false,
                false);
        Intent intent = new Intent(SelAlbumCenterActivity.this,
                FileUploadService.class);
        ArrayList<FileBean> list = new ArrayList<FileBean>();
        list.add(bean);
        intent.putExtra("list", list);
        startService(intent);
    }
    
    /*注册上传服务完毕监听*/
    private void registerUploadSucReceiver() {
        // Listens for the upload service's progress action; the same receiver instance is kept in
        // uploadFinish so onDestroy can unregister it.
        IntentFilter uploadFilter = new IntentFilter(
                "file_progress_intent_filter");
        uploadFinish = getUploadReceiver();
        registerReceiver(uploadFinish, uploadFilter);
    }

    /*取消注册上传服务*/
    private void unregisterUploadReceiver() {
        unregisterReceiver(uploadFinish);

    }
    
    /*组装压缩后图片对象*/
    private FileBean makePicFileBean(String path) {
        // Bean for the compressed image: always mediaType 0, with the size measured from the file
        // on disk rather than taken from the picker.
        FileBean fb = new FileBean();
        fb.customFormItemId = itemId;
        fb.mediaType = 0;
        fb.setPath(path);
        fb.setName(CustfFileUtils.getPicName(path));
        fb.setSize(CustfFileUtils.getFileSize(new File(path)));
        return fb;
    }
    
    /*组装文件对象*/
    private FileBean makeFileBean(Photo photo) {
        FileBean fb = new FileBean();
        fb.customFormItemId = itemId;
        // mediaType 1 marks a video and 0 an image; the receiver and the submit button branch on
        // this value.
        fb.mediaType = photo.isVideo() ? 1
                : 0;
        fb.thumbPath = photo.getThumbnail();
        fb.setPath(photo.getPath());
        fb.setName(CustfFileUtils.getPicName(fb.getPath()));
        fb.setSize(photo.getSize());
        return fb;
    }
    
    private void goBackWithPic(FileBean select_file) {
        // Returns the bean to the caller under the "filebean" extra with RESULT_OK, then closes.
        Intent intent = new Intent();
        intent.putExtra("filebean", select_file);
        setResult(RESULT_OK, intent);
        this.finish();
    }
    
    /*上传文件回调*/
    private class UploadFinish extends BroadcastReceiver {
        /**
         * Status 2 is handled as success and status 3 as failure; other statuses are ignored. For
         * an image the first success returns the broadcast bean itself, while for a video each
         * broadcast counts toward two and success data is copied into selFile, so the last
         * successful broadcast's values win.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            FileBean f = (FileBean) intent.getSerializableExtra("filebean");
            if (f != null) {
                if (f.getStatus() == 2) {
                    uploadOffset ++ ;
                    if(selFile.mediaType == 1 ){// 视频类型
                        selFile.setId(f.getId());
                        selFile.setName(f.getName());
                        selFile.setPath(f.getPath());
                        selFile.setStatus(2);
                        selFile.thumbPath = f.thumbPath;
                        // Worked example: video success then thumbnail success raise the count 1
                        // then 2, and only the second broadcast hides the dialog and returns,
                        // provided a success has given selFile a non-empty id.
                        if(uploadOffset >= 2){
                            CustfHelper.hideProgress(pd, SelAlbumCenterActivity.this);
                            if(selFile != null && !TextUtils.isEmpty(selFile.getId())){
                                goBackWithPic(selFile);
                            }
                        }
                    }else{//图片类型
                        CustfHelper.hideProgress(pd, SelAlbumCenterActivity.this);
                        goBackWithPic(f);
                    }
                } else if (f.getStatus() == 3) {
                    // Failures also count, so the dialog closes after two broadcasts whatever
                    // their outcome; the toast names the thumbnail when the failed bean is an
                    // image (mediaType 0).
                    if(selFile.mediaType == 1 ){// 视频类型
                        uploadOffset ++;
                        if(uploadOffset >= 2){
                            CustfHelper.hideProgress(pd, SelAlbumCenterActivity.this);
                        }
                        if(f.mediaType == 0){
                            T.showShort(SelAlbumCenterActivity.this, "上传预览图失败");
                        }else{
                            T.showShort(SelAlbumCenterActivity.this, "上传视频失败");
                        }
                    } else{//图片类型
                        CustfHelper.hideProgress(pd, SelAlbumCenterActivity.this);
                        T.showShort(SelAlbumCenterActivity.this, "上传图片失败");
                    }
                }
            } else {
                // A broadcast without a bean is treated as a failure and still counts; for an
                // image the dialog is hidden at once.
                uploadOffset++;
                if(uploadOffset >=2 || selFile.mediaType == 0){
                    CustfHelper.hideProgress(pd, SelAlbumCenterActivity.this);
                }
                T.showShort(SelAlbumCenterActivity.this, "上传文件失败");
            }
        }
    }
    
    private UploadFinish getUploadReceiver() {
        // Created once and reused, so registering and unregistering use the same instance.
        if (uploadFinish == null) {
            uploadFinish = new UploadFinish();
        }
        return uploadFinish;
    }
    
    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, so uploads that finish later no longer
        // reach this activity.
        unregisterUploadReceiver();
        super.onDestroy();
    }

    /*打开视频播放器*/
    private void goVideoPlayer(){
        // The player gets the whole selected bean under "file"; a missing path only shows a toast.
        if(selFile != null && !TextUtils.isEmpty(selFile.getPath())){
            Intent intent = new Intent();
            intent.setClass(SelAlbumCenterActivity.this,
                    VideoPlayerActivity.class);
            intent.putExtra("file", selFile);
            startActivity(intent);
        }else{
            T.showShort(SelAlbumCenterActivity.this, "视频文件损坏，请重试拍摄");
        }
    }
    
    /*压缩视频*/
    private void compressVideo(){
        // Compresses the selected video with H.264 in auto VBR mode at the "ultrafast" velocity
        // and 10 fps, also capturing a thumbnail.
        LocalMediaConfig config = new LocalMediaConfig.Builder()
                .setVideoPath(selFile.getPath())
                .captureThumbnailsTime(1)
                .doH264Compress(new AutoVBRMode().setVelocity("ultrafast"))
                .setFramerate(10).build();
        // startCompress blocks, so it runs on a worker thread while the dialog and the result
        // handling are posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        pd = CustfHelper.showProgress(
                                SelAlbumCenterActivity.this, pd,
                                "上传中，请稍候...", false, false);
                    }
                });

                final LocalMediaCompress mediaCompress = new LocalMediaCompress(
                        config);
                final OnlyCompressOverBean onlyCompressOverBean = mediaCompress
                        .startCompress();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // On success the compressed video and captured picture replace selFile's
                        // path and thumbPath, name and size are recomputed from the new file, and
                        // hasCompress lets a later submit skip compression.
                        if (onlyCompressOverBean.isSucceed()) {//压缩成功
                            hasCompress = true;
                            selFile.setPath(onlyCompressOverBean
                                    .getVideoPath());
                            selFile.thumbPath = onlyCompressOverBean
                                    .getPicPath();
                            selFile.setName(CustfFileUtils
                                    .getPicName(selFile.getPath()));
                            selFile.setSize(CustfFileUtils
                                    .getFileSize(new File(selFile
                                            .getPath())));
                            uploadVideoAndThumb(selFile);
                        } else {
                            // On failure only the dialog and a toast change; selFile keeps its
                            // original path so the user can retry or pick again.
                            CustfHelper.hideProgress(pd,
                                    SelAlbumCenterActivity.this);
                            T.showShort(
                                    SelAlbumCenterActivity.this,
                                    "视频压缩失败，请重试选择其他格式视频");
                        }
                    }
                });
            }
        }).start();
    }
    
    /*上传视频*/
    private void uploadVideoAndThumb(FileBean bean){
        if(bean != null && !TextUtils.isEmpty(bean.getPath())){
            // A dialog already shown by compressVideo is kept; one is only created when none is
            // showing, as when submit re-uploads an already compressed video.
            if(pd == null || !pd.isShowing()){
                pd = CustfHelper.showProgress(
                        SelAlbumCenterActivity.this, pd,
                        "上传中，请稍候...", false, false);
            }
            Intent intent = new Intent(
                    SelAlbumCenterActivity.this,
                    FileUploadService.class);
            ArrayList<FileBean> list = new ArrayList<FileBean>();
            list.add(bean);
            intent.putExtra("list", list);
            // The counter restarts for each upload so the receiver waits for a fresh pair of
            // broadcasts.
            uploadOffset = 0;
            startService(intent);
        }else{
            T.showShort(SelAlbumCenterActivity.this, "视频文件损坏，请重试拍摄");
        }
    }

    private class BtnSubmitOnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Submit needs a selection with a path; images follow needUpload, while videos are
            // compressed if needed and uploaded regardless of needUpload.
            if (selFile != null && !TextUtils.isEmpty(selFile.getPath())) {
                if(selFile.mediaType == 0){//图片
                    if (needUpload) {
                        pd = CustfHelper.showProgress(
                                SelAlbumCenterActivity.this, pd,
                                "压缩图片中，请稍候", false, false);
                        new CustfCompressTask(
                                compressPicHandler, false, itemId)
                                .execute(selFile.getPath());
                    }else{
                        goBackWithPic(selFile);
                    }
                }else{//视频
                    if(hasCompress){
                        uploadVideoAndThumb(selFile);
                    }else{
                        compressVideo();
                    }
                }
            } else {
                T.showShort(SelAlbumCenterActivity.this, "文件损坏无法读取，请重试选择");
            }
        }
        
    }
    
    private class BtnPlayOnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // goVideoPlayer checks the path itself, so this needs no checks of its own.
            goVideoPlayer();
        }
    }
    
    private class BtnRedoOnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Opens the picker again; backing out of it keeps the current selection because
            // selFile is already set.
            goAlbum();
        }
    }
    
    private class BtnExitOnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Closes without calling setResult.
            finish();
        }
    }
    
}
