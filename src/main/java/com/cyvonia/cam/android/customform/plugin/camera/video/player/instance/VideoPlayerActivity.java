/*
 * Plays a recorded video described by the FileBean passed in the intent, downloading it first when
 * no complete local copy exists. onCreate reads the extras and adds a waiting overlay, then
 * initVideoUrl picks a source and either calls initPlayer at once or starts a DownloadPic task.
 * That task queues a DownFile on the app's download controller, and its callbacks post messages to
 * a Handler that updates the overlay text or, on success, calls initPlayer. initPlayer sets up the
 * SampleVideo and hands off to initTransition, which starts playback, possibly after the
 * shared-element enter transition. On back, modifyCacheName renames the player's MD5-named cache
 * file to the fid name, so initVideoUrl finds it as a local file next time.
 */
package com.cyvonia.cam.android.customform.plugin.camera.video.player.instance;

import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.danikula.videocache.file.Md5FileNameGenerator;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.customform.plugin.camera.video.player.GSYVideoPlayer;
import com.cyvonia.cam.android.customform.plugin.camera.video.player.listener.OnTransitionListener;
import com.cyvonia.cam.android.customform.plugin.camera.video.player.utils.OrientationUtils;
import com.cyvonia.cam.android.customform.plugin.camera.video.player.view.SampleVideo;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.customform.util.CustfImageUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.util.ArrayList;

/**
 * 录制视频播放界面
 */
public class VideoPlayerActivity extends Activity{

    /**
     * IMG_TRANSITION is the transition name given to the player view; TRANSITION is the intent
     * extra key for the boolean that turns on the shared-element entry and return.
     */
    public static final String IMG_TRANSITION = "IMG_TRANSITION";
    public static final String TRANSITION = "TRANSITION";

    private SampleVideo videoPlayer;
    private RelativeLayout bafferLay;
    /**
     * Starts as the "thumb" extra, then is replaced by the bean's thumbPath or by a downloaded
     * thumb file found on disk.
     */
    private String videoThumbPath;
    private TextView progresstv;
    
    /**
     * Source handed to the player and the key modifyCacheName hashes; it stays null until
     * initVideoUrl or a finished download picks a source.
     */
    private String videoUrl;
    private String shareTitle;
    private String shareContent;
    private CAMApp app;
    /**
     * The fid-named file in the video folder when the bean has an id, otherwise the bean's own
     * path.
     */
    private String videoLocalPath;
    private FileBean videoBean;
    private String recordId;
    private ProgressDialog pd;
    private boolean isShareToTimeline;
    private boolean isTransition;
    private Transition transition; 
    
    /**
     * Created only in initPlayer, so it is null if no source was ever set up; onBackPressed and
     * onDestroy check for that.
     */
    OrientationUtils orientationUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Helper.getPermission(this, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                null);
        app = CAMApp.getInstance();
        // Defaults to false, so a plain start skips the postponed shared-element path.
        isTransition = getIntent().getBooleanExtra(TRANSITION, false);
        videoPlayer = (SampleVideo) findViewById(R.id.video_player);
        bafferLay = (RelativeLayout) findViewById(R.id.play_baffer_lay);
        videoThumbPath = getIntent().getStringExtra("thumb");
        videoBean = (FileBean) getIntent().getSerializableExtra("file");
        recordId = getIntent().getStringExtra("record");
        
        // The overlay is inflated once into bafferLay; progresstv is kept so the download status
        // and percentage can be written later.
        View mView = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        ProgressBar mProgressBar = (ProgressBar)mView.findViewById(R.id.progressBar1);
        progresstv = (TextView) mView.findViewById(R.id.tv_baffle_waiting);
        Helper.setProgressFor6(mProgressBar);
        bafferLay.addView(mView);
        
        // Without a FileBean there is nothing to play, so a toast is shown and the activity
        // finishes.
        if (videoBean != null) {
            initVideoUrl();
        } else {
            T.showShort(
                    VideoPlayerActivity.this, "视频播放出现错误，请重启软件刷新后重试");
            finish();
        }
    }
    
    /**
     * Sources are tried in order: the fid-named file, the bean's own path, then "<md5>.cam" in the
     * custom form folder if it is complete; otherwise a download runs behind the overlay. With no
     * local file and no URL, no player is set up.
     */
    private void initVideoUrl() {
        if (!TextUtils.isEmpty(videoBean.getId())) {
            // The name from createFidFileName(itemId, id) is the same name modifyCacheName gives
            // the player's cache file.
            videoLocalPath = CustfFileUtils.getVideoPathDir() + File.separator
                    + CustfFileUtils
                            .createFidFileName(videoBean.customFormItemId,
                                    videoBean.getId());
        } else {
            videoLocalPath = videoBean.getPath();
        }
        // The bean's own thumbPath wins; a thumb found on disk is also written back into the bean,
        // and otherwise the "thumb" extra stays.
        if(!TextUtils.isEmpty(videoBean.thumbPath)){
            videoThumbPath = videoBean.thumbPath;
        }else{
            String thumbPath = CustfFileUtils.getImageDownPathDir()
            + File.separator
            + CustfFileUtils.createThumbFileName(
                    videoBean.customFormItemId,
                    videoBean.getId());
            if(CustfFileUtils.isExists(thumbPath)){
                videoBean.thumbPath=thumbPath;
                videoThumbPath = videoBean.thumbPath;
            }
        }
        if (CustfFileUtils.isExists(videoLocalPath)) {
            videoUrl = videoLocalPath;
            initPlayer(false);
        } else if (!TextUtils.isEmpty(videoBean.getPath()) && CustfFileUtils.isExists(videoBean.getPath())) {
            videoUrl = videoBean.getPath();
            initPlayer(false);
        } else {
            if (!StringUtil.isEmpty(videoBean.getUrl())) {
                // Same file name DownloadPic gives DownFile, and getPathByFunction(25) resolves to
                // this same custom form folder.
                String path = FileUtils.getCustomForm() + "/"
                        + videoBean.getMD5String() + ".cam";
                if (FileUtil.fileExist(path)) {
                    // A file smaller than the bean's size counts as partial and is fetched again;
                    // for example 2 MB present out of 5 MB expected starts a download, while 5 MB
                    // plays directly.
                    if (FileUtil.getFileSizes(path) < videoBean.getSize()) {
                        bafferLay.setVisibility(View.VISIBLE);
                        videoPlayer.setVisibility(View.GONE);
                        progresstv.setText("正在下载视频...");
                        DownloadPic downloadPic = new DownloadPic(videoBean);
                        downloadPic.executeOnExecutor(
                                ThreadUtilUnlimited.getThreadPoolExecutor(), "");
                        // The task is registered under "PictureDownload_<md5>", the key onSuccess
                        // removes it by.
                        CAMApp.getInstance()
                                .getAsyncTaskMap()
                                .put(RequestURL.Path.PictureDownload.name() + "_"
                                        + videoBean.getMD5String(),
                                        downloadPic);
                    } else {
                        videoUrl = path;
                        initPlayer(false);
                    }
                } else {
                    bafferLay.setVisibility(View.VISIBLE);
                    videoPlayer.setVisibility(View.GONE);
                    progresstv.setText("正在下载视频...");
                    DownloadPic downloadPic = new DownloadPic(videoBean);
                    downloadPic.execute("");
                    CAMApp.getInstance()
                            .getAsyncTaskMap()
                            .put(RequestURL.Path.PictureDownload.name() + "_"
                                    + videoBean.getMD5String(),
                                    downloadPic);
                }
            }
        }
    }
    
    /**
     * Returns only a folder: the custom form folder for id 25, the full image download folder for
     * any other id.
     */
    private String getPathByFunction(int customFormId) {
        String path = null;
        String pictrueFolder = FileUtils.getFullImageDownPathDir();
        if (customFormId == 25) {
            pictrueFolder = FileUtils.getCustomForm();
        }
        path = pictrueFolder;
        return path;
    }

    /**
     * Every call passes useCache false; the cache folder given is the video folder, where
     * modifyCacheName looks for the MD5-named file.
     */
    private void initPlayer(boolean useCache) {
        videoPlayer.setUp(videoUrl, useCache, new File(
                CustfFileUtils.getVideoPathDir()), new Object[]{""});
        if(!TextUtils.isEmpty(videoThumbPath)){
            ImageView imageView = new ImageView(this);
            // The thumb is rotated by the degree read from the file; if decoding yields null, the
            // player's default thumb stays.
            Bitmap bitmap = BitmapFactory.decodeFile(videoThumbPath);
            if(bitmap!=null){
                int degree = CustfImageUtils.getBitmapDegree(videoThumbPath);
                bitmap = CustfImageUtils.rotateBitmapByDegree(bitmap, degree);
                try {
                    imageView.setImageBitmap(bitmap);
                    videoPlayer.setThumbImageView(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                } 
            }
        }
        // Only the back button of the player's top controls stays visible.
        videoPlayer.getRlOperate().setVisibility(View.GONE);
        videoPlayer.getTitleTextView().setVisibility(View.GONE);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);

        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, videoPlayer);
        
        //要横屏需要注释这个
        videoPlayer.getFullscreenButton().setVisibility(View.GONE);
        videoPlayer.setIsTouchWiget(true);
         
         //设置返回按键功能
         videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View v) {
                 onBackPressed();
             }
         });

        // Playback starts only from initTransition, so this must follow setUp.
        initTransition();
    }

    
    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused here; onResume does not restart it.
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onDestroy() {
        super.onDestroy();

        if(orientationUtils!=null){
            orientationUtils.releaseListener();
        }
    }

    @Override
    public void onBackPressed() {
        // The rename runs before the landscape check, so it also happens on a back press that only
        // leaves fullscreen.
        modifyCacheName();
        // In landscape the back press only leaves fullscreen through the fullscreen button, and
        // the activity stays open.
        if (orientationUtils != null && orientationUtils.getScreenType()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            videoPlayer.getFullscreenButton().performClick();
            return;
        }
        // Callbacks are cleared and every player is released before the activity closes.
        videoPlayer.setStandardVideoAllCallBack(null);
        GSYVideoPlayer.releaseAllVideos();
        // On API 21+ with a transition, super.onBackPressed lets the shared-element return run;
        // otherwise the activity finishes with a fade in and out.
        if (isTransition && Build.VERSION.SDK_INT >= 21) {
            super.onBackPressed();
        } else {
            finish();
            overridePendingTransition(
                    cn.bertsir.zbar.R.anim.abc_fade_in,
                    cn.bertsir.zbar.R.anim.abc_fade_out);
        }
    }
    
    private void initTransition() {
        if (isTransition && Build.VERSION.SDK_INT >= 21) {

            // Playback is held until the shared element enter transition ends; it starts at once
            // if the window has no such transition, or is already shown (after a download), when
            // that transition has ended.
            postponeEnterTransition();
            // The name must be set before startPostponedEnterTransition so the window can match
            // the player as the shared element.
            videoPlayer.setTransitionName(IMG_TRANSITION);
            if (getWindow().getDecorView().isAttachedToWindow() || !addTransitionListener()) {
                videoPlayer.startPlayLogic();
            }
            startPostponedEnterTransition();

        } else {

            videoPlayer.startPlayLogic();
        }
    }
    
    @TargetApi(21)
    private boolean addTransitionListener() {
        // Returns false when the window has no shared-element enter transition, and the caller
        // then starts playback at once.
        transition = getWindow().getSharedElementEnterTransition();

        if (transition != null) {
            transition.addListener(new OnTransitionListener() {
                @Override
                public void onTransitionEnd(
                        Transition transition) {
                    super.onTransitionEnd(transition);
                    videoPlayer.startPlayLogic();
                    // The listener removes itself after the first end, so a later run of the same
                    // transition does not start playback again.
                    transition.removeListener(this);
                }
            });
            return true;
        }
        return false;
    }
    
    /**
     * Example: the player caches a stream under the MD5 name of videoUrl in the video folder; if
     * that file exists it is renamed to createFidFileName(itemId, id). Nothing happens while
     * videoUrl is empty.
     */
    private void modifyCacheName(){
      //将缓存的数据重命名为fid
        if(!TextUtils.isEmpty(videoUrl)){
            String cacheName = new Md5FileNameGenerator().generate(videoUrl);
            String cachePath = CustfFileUtils.getVideoPathDir() + File.separator
                    +cacheName;
            if(CustfFileUtils.isExists(cachePath)){
                CustfFileUtils.rename(cachePath, CustfFileUtils
                        .createFidFileName(videoBean.customFormItemId,
                                videoBean.getId()));
            }
        }
    }
    
    /**
     * doInBackground does no work; onPostExecute, on the main thread, queues and starts a DownFile
     * whose callbacks post message 0 (success, path), 1 (progress percent) or 2 (failure) to the
     * handler.
     */
    class DownloadPic extends AsyncTask<String, Integer, String> {

        FileBean info;
        /**
         * Progress is posted at most once a second: a callback within 1000 ms of the task's
         * creation or of the last post is dropped.
         */
        long startSec = System.currentTimeMillis();
        int progress = 0;
        
        /**
         * Built on the thread that constructs the task, the main thread in initVideoUrl, so every
         * message runs on the UI thread.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // A screen closed while the video downloaded sets up no player.
                        if (isFinishing() || isDestroyed()) {
                            break;
                        }
                        String path = (String) msg.obj;
                        videoUrl = path;
                        initPlayer(false);
                        videoPlayer.setVisibility(View.VISIBLE);
                        bafferLay.setVisibility(View.GONE);
                        break;
                    case 1:
                        // Shows the percentage, for example "50%".
                        int progress = (Integer)msg.obj;
                        progresstv.setText(progress+"%");
                        break;
                    case 2:
                        // On failure the overlay is hidden, the player view shown again and a
                        // toast posted.
                        videoPlayer.setVisibility(View.VISIBLE);
                        bafferLay.setVisibility(View.GONE);
                        T.show(
                                VideoPlayerActivity.this, "视频下载失败");
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        public DownloadPic(FileBean info) {
            this.info = info;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String url = info.getUrl();
            if (!StringUtil.isEmpty(url)) {
                final String threadid = info.getMD5String();
                final String picname = info.getMD5String() + ".cam";
                // Type 25 matches getPathByFunction(25), so the file lands where initVideoUrl
                // looks for "<md5>.cam".
                int functionType = 25;
                DownFile downFile = new DownFile(url, picname,
                        functionType, new ArrayList<Heads>(), new FileListener() {
                            @Override
                            public void onSuccess(
                                    String fullpath, byte[] file) {
                                // On success the async task entry and the controller task, both
                                // keyed by the MD5 string, are removed before the path is posted.
                                CAMApp.getInstance()
                                        .getAsyncTaskMap()
                                        .remove(RequestURL.Path.PictureDownload.name()
                                                        + "_"
                                                        + info.getMD5String());
                                CAMApp.getInstance()
                                        .getDownFileRunnableControlInst()
                                        .removeTask(threadid);
                                // The path is rebuilt from the folder for type 25 plus picname,
                                // for example "<custom form folder>/<md5>.cam", rather than taken
                                // from fullpath.
                                String filepath = getPathByFunction(25) + File.separator + picname;
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = filepath;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onProgress(
                                    long current, long count) {
                                if (System.currentTimeMillis()
                                        - startSec > 1000) {
                                        // Example: current 3,000,000 of count 6,000,000 gives
                                        // 300,000,000 / 6,000,000 = 50; the multiply is done in
                                        // long before the cast.
                                        progress = (int)(current * 100 / count);
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj=progress;
                                    handler.sendMessage(msg);
                                    startSec = System
                                            .currentTimeMillis();
                                }
                            }

                            @Override
                            public void onFailure(Exception e,
                                    String strMsg) {
                                Message msg = new Message();
                                msg.what = 2;
                                handler.sendMessage(msg);
                                CAMApp.getInstance()
                                        .getDownFileRunnableControlInst()
                                        .removeTask(threadid);
                            }
                        });
                // The thread id is the MD5 string, the same id passed to start and removeTask.
                downFile.setThreadID(threadid);
                CAMApp.getInstance()
                        .getDownFileRunnableControlInst()
                        .addTask(downFile);
                CAMApp.getInstance()
                        .getDownFileRunnableControlInst()
                        .start(threadid);
            }
        }
    }
    
}
