package com.cyvonia.cam.android.customform.plugin.camera.mediapicker.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cyvonia.cam.android.customform.plugin.camera.mediapicker.model.Photo;
import com.cyvonia.cam.android.customform.plugin.camera.pic.CropFileUtils;
import com.cyvonia.cam.android.customform.plugin.camera.util.CustfCompressTask;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.LocalMediaCompress;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.VCamera;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.model.AutoVBRMode;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.model.LocalMediaConfig;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker.model.OnlyCompressOverBean;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.customform.util.CustfImageUtils;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.service.FileUploadService;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description:
 * 图片和视频压缩 后通过Handler回调返回
 */
public class IndieCompressor {
    /**
     * Set before a video compression starts and cleared when it reports; addToCompressList reads
     * it to decide whether an idle queue has to be restarted.
     */
    private boolean isVideoCompressing = false;//是否正在压缩视频
    /**
     * 20*1024*1024 = 20,971,520 bytes; a video not made by the camera is compressed only when
     * strictly larger, so a file of exactly this size passes through unchanged.
     */
    private static final long COMPRESS_LOWER_LIMIT = 20*1024*1024;// 最低压缩临界值
    private Context context;
    private Handler retHandler;//结果handler
    /**
     * Result codes delivered in Message.what to retHandler; obj carries the FileBean concerned, or
     * null where the code sends none.
     */
    public static final int MSG_COMPRESS_SUCCESS = 10241; //压缩成功
    public static final int MSG_COMPRESS_FAIL = 10242; //压缩失败
    public static final int MSG_UPLOAD_SUCCESS = 10243;//上传成功
    public static final int MSG_UPLOAD_FAIL = 10244;//上传失败
    public static final int MSG_SELECT_ALBUM_CALLBACK = 20480;//gallleryfinal选择后的回调
    /**
     * Supplied and owned by the caller; the queue compresses only entries whose path is a key
     * here, so removing a key skips a queued video before it starts.
     */
    private HashMap<String,FileBean> availableFileMap;//可用的文件map
    private UploadFinish uploadFinish;
    /**
     * FIFO of videos to compress; the head stays in the list while it is being compressed and is
     * removed only when checkTodoCompressList is given a bean with the same path.
     */
    private ArrayList<FileBean> todoCompressList = new ArrayList<>();

    /**
     * Registers the upload receiver right away, so every instance needs a later
     * unregisterUploadReceiver call. compressPicHandler is a field initializer with no explicit
     * Looper, so it binds to the constructing thread's Looper and construction must happen on a
     * thread that has one.
     */
    public IndieCompressor(Context context,Handler retHandler,HashMap<String,FileBean> availableFileMap){
        this.context = context;
        this.retHandler = retHandler;
        this.availableFileMap = availableFileMap;
        init();
        registerUploadSucReceiver();
    }

    private void init() {
        // The trailing separator lets the library append file names to the cache directory
        // directly.
        VCamera.setVideoCachePath(CustfFileUtils.getVideoPathDir()+ File.separator);
        VCamera.setDebugMode(true);
        VCamera.initialize(context);
    }

    /**
     * 压缩视频
     * @param fileBean
     */
    public void compressVideo(FileBean fileBean) {
        // With a null bean the failure goes out with null obj, and the queue is re-checked without
        // removing its head.
        if (fileBean != null) {
            // Same test as addToCompressList: any camera-made video, or e.g. a 30 MB gallery
            // video, is compressed; a 5 MB gallery video is reported as success unchanged.
            if (fileBean.isMadeByCam || fileBean.getSize() > COMPRESS_LOWER_LIMIT) {
                isVideoCompressing = true;
              // H.264 with the ultrafast preset at 10 fps, capturing a thumbnail frame at time 1.
              final LocalMediaConfig config = new LocalMediaConfig.Builder()
                        .setVideoPath(fileBean.getPath())
                        .captureThumbnailsTime(1)
                        .doH264Compress(new AutoVBRMode().setVelocity("ultrafast"))
                        .setFramerate(10)//帧率 可以根据实际录制情况设置
                        .build();
                // Final copy so the Runnable can capture the source bean; its path later
                // identifies the queue head to remove.
                final FileBean file = fileBean;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Blocking call, run on the new thread so the caller is not held while
                            // encoding.
                            OnlyCompressOverBean onlyCompressOverBean = new LocalMediaCompress(config).startCompress();
                            if (onlyCompressOverBean.isSucceed()) {
                                // A new bean is returned: path points to the compressed output,
                                // thumbPath to the captured frame, and originalPath keeps the
                                // source path so the caller can match it to its own records.
                                FileBean fileBean = new FileBean();
                                fileBean.originalPath = file.getPath();//记录原始路径
                                fileBean.customFormItemId = file.customFormItemId;
                                fileBean.setPath(onlyCompressOverBean.getVideoPath());
                                fileBean.thumbPath = onlyCompressOverBean.getPicPath();
                                fileBean.setName(CustfFileUtils.getPicName(file.getPath()));
                                fileBean.setSize(CustfFileUtils.getFileSize(new File(file.getPath())));
                                if(retHandler != null){
                                    Message msg = Message.obtain();
                                    msg.what = MSG_COMPRESS_SUCCESS;
                                    msg.obj = fileBean;
                                    retHandler.sendMessage(msg);
                                }
                                // On success, failure and exception alike the flag is cleared and
                                // the queue advanced with the source bean, so one failed video
                                // does not stall the ones behind it; this runs on the worker
                                // thread, so the next compressVideo starts from there.
                                isVideoCompressing = false;
                                checkTodoCompressList(file);
                            } else {
                                if (retHandler != null) {
                                    Message msg = Message.obtain();
                                    msg.what = MSG_COMPRESS_FAIL;
                                    msg.obj = file;
                                    retHandler.sendMessage(msg);
                                }
                                isVideoCompressing = false;
                                checkTodoCompressList(file);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (retHandler != null) {
                                Message msg = Message.obtain();
                                msg.what = MSG_COMPRESS_FAIL;
                                msg.obj = file;
                                retHandler.sendMessage(msg);
                            }
                            isVideoCompressing = false;
                            checkTodoCompressList(file);
                        }
                    }
                });
                thread.start();
            } else {
                // Below the threshold the source bean is reported as compressed as-is, then the
                // queue is advanced in case this bean was its head.
                if(retHandler != null){
                    Message msg = Message.obtain();
                    msg.what = MSG_COMPRESS_SUCCESS;
                    msg.obj = fileBean;
                    retHandler.sendMessage(msg);
                }
                isVideoCompressing = false;
                checkTodoCompressList(fileBean);
            }
        }else {
            if (retHandler != null) {
                Message msg = Message.obtain();
                msg.what = MSG_COMPRESS_FAIL;
                msg.obj = fileBean;
                retHandler.sendMessage(msg);
            }
            checkTodoCompressList(fileBean);
        }
    }

    /**
     * 压缩图片
     * @param fileBean
     * @param cusFormId
     */
    public void compressPhoto(FileBean fileBean, String cusFormId) {
        if(fileBean != null) {
            CustfCompressTask compressTask = new CustfCompressTask(compressPicHandler, false, cusFormId);
            compressTask.execute(fileBean.getPath());
        }else {
            // A null bean is reported as a failure with null obj.
            if (retHandler != null) {
                Message msg = Message.obtain();
                msg.what = MSG_COMPRESS_FAIL;
                msg.obj = fileBean;
                retHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 图片处理结果handler
     */
    private Handler compressPicHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Protocol read here: what 0 carries the compressed path in obj, what 1 is a failure;
            // both carry the source path under "url" and the form item id under "itemid" in the
            // data Bundle.
            switch (msg.what) {
                case 0:// 成功
                    String url = (String)msg.obj;
                    Bundle bun = msg.getData();
                    String originalPath = bun.getString("url");
                    String customFormId = bun.getString("itemid");
                    // Name and size are taken from the compressed file, while originalPath keeps
                    // the source.
                    FileBean fileBean = makePicFileBean(url,customFormId);
                    fileBean.originalPath = originalPath;//记录原始路径
                    if(retHandler != null){
                        Message message = new Message();
                        message.what = MSG_COMPRESS_SUCCESS;
                        message.obj = fileBean;
                        retHandler.sendMessage(message);
                    }
                    break;
                case 1://处理失败
                    Bundle bun2 = msg.getData();
                    String path2 = bun2.getString("url");
                    String cusformid = bun2.getString("itemid");
                    // On failure the bean is built from the source path in the Bundle, since no
                    // output path is given.
                    FileBean fb = makePicFileBean(path2,cusformid);
                    if (retHandler != null) {
                        Message ms = Message.obtain();
                        ms.what = MSG_COMPRESS_FAIL;
                        ms.obj = fb;
                        retHandler.sendMessage(ms);
                    }
                    break;
            }
            // Returning true marks every message as handled, so unknown codes are dropped
            // silently.
            return true;
        }
    });

    private FileBean makePicFileBean(String url,String customFormId) {
        FileBean fb = new FileBean();
        fb.customFormItemId = customFormId;
        // mediaType 0 marks an image; makeFileBean uses 1 for videos, and uploadFiles accepts only
        // these two values.
        fb.mediaType = 0;
        fb.setPath(url);
        fb.setName(CustfFileUtils.getPicName(url));
        fb.setSize(CustfFileUtils.getFileSize(new File(url)));
        return fb;
    }

    /**
     * 使用gallleryfinal的图片类实例化本地文件类
     * @param photo
     * @param customFormItemId
     * @return
     */
    public FileBean makeFileBean(Photo photo, String customFormItemId){
        FileBean fileBean = new FileBean();
        fileBean.customFormItemId = customFormItemId;
        // Videos get 1 and images 0, matching the values uploadFiles filters on.
        fileBean.mediaType = photo.isVideo() ? 1 : 0;
        fileBean.thumbPath = photo.getThumbnail();
        fileBean.setPath(photo.getPath());
        fileBean.setName(CustfFileUtils.getPicName((fileBean.getPath())));
        fileBean.setSize(photo.getSize());
        return fileBean;
    }

    /**
     * 调gallerfinal的接口从相册选择图片或视频
     * @param cusformItemId 自定义表单控件id
     */
    public void selectMediaFromAlbum(int chooseCount, int requestCode, final String cusformItemId){
        // The selection arrives asynchronously and is forwarded as MSG_SELECT_ALBUM_CALLBACK with
        // an ArrayList<FileBean>, sent even when nothing usable was picked.
        GalleryFinal.selectMedias(context, chooseCount, requestCode,
                new GalleryFinal.OnSelectMediaListener() {
            @Override
            public void onSelected(ArrayList<Photo> list) {
                ArrayList<FileBean> albumSelectedList = new ArrayList<>();
                if(list != null && list.size() > 0){
                    for (Photo photo : list) {
                        if(photo != null){
                            // Files no longer on disk are skipped with a toast each, so the reply
                            // list can be shorter than the selection.
                            if (CustfFileUtils.isExists(photo.getPath())) {
                                FileBean fileBean = makeFileBean(photo, cusformItemId);
                                if (photo.isVideo()) {
                                    fileBean = makeFileBean(photo, cusformItemId);
                                    // If the picker's thumbnail cannot be decoded, a MINI_KIND
                                    // frame is taken from the video and saved as the bean's name
                                    // plus ".png" in the image download directory; any failure
                                    // there keeps the original thumbPath.
                                    if (CustfImageUtils.tryGetBigBitmap(fileBean.thumbPath) == null) {
                                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(fileBean.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                                        if (bitmap != null) {
                                            try {
                                                String savepath = CropFileUtils.saveBitmap(CustfFileUtils.getImageDownPathDir(),
                                                        fileBean.getName() + ".png", bitmap);
                                                if (!TextUtils.isEmpty(savepath)) {
                                                    fileBean.thumbPath = savepath;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                albumSelectedList.add(fileBean);
                            } else
                                T.showShort(context, "部分选中的图片视频读取失败");
                        }
                    }
                }
                if(retHandler != null){
                    Message message = new Message();
                    message.what = MSG_SELECT_ALBUM_CALLBACK;
                    message.obj = albumSelectedList;
                    retHandler.sendMessage(message);
                }
            }

        });
    }

    /**
     * Starts one FileUploadService run for beans not yet uploaded and returns how many were sent;
     * results arrive later through UploadFinish.
     */
    public int uploadFiles(ArrayList<FileBean> uploadList){
        if(uploadList != null && uploadList.size() > 0){
	    	Intent intent = new Intent(context, FileUploadService.class);
	    	ArrayList<FileBean> filelist = new ArrayList<FileBean>();
            HashMap<String,FileBean> filterMap = new HashMap<>();
            for (FileBean uploadBean : uploadList) {
                // A bean passes only if it has no id and its path was not seen earlier in this
                // call; e.g. [A, A again, B with an id] sends just A and returns 1.
                if(TextUtils.isEmpty(uploadBean.getId()) && !filterMap.containsKey(uploadBean.getPath())){
                    filterMap.put(uploadBean.getPath(),uploadBean);
                }else {
                    continue;
                }
                // Beans with a mediaType other than 0 or 1 are recorded in filterMap but not sent.
                if(uploadBean.mediaType == 1){
                    filelist.add(uploadBean);
                }else if(uploadBean.mediaType == 0){
                    filelist.add(uploadBean);
                }
            }
            intent.putExtra("list", filelist);
            context.startService(intent);
            return filelist.size();
        }else {
            // A null or empty list sends MSG_UPLOAD_FAIL with no obj and returns 0 without
            // starting the service.
            if(retHandler != null){
                Message msg = new Message();
                msg.what = MSG_UPLOAD_FAIL;
                retHandler.sendMessage(msg);
            }
            return 0;
        }
    }

    /**
     * 上传视频和缩略图
     * @param fileBean
     */
    private void uploadVideoAndThumb(FileBean fileBean) {
        // Single-bean upload with no id or duplicate filtering; a null bean or empty path is
        // reported as MSG_UPLOAD_FAIL instead.
        if (fileBean != null && !TextUtils.isEmpty(fileBean.getPath())) {
            Intent intent = new Intent(context, FileUploadService.class);
            ArrayList<FileBean> fileList = new ArrayList<>();
            fileList.add(fileBean);
            intent.putExtra("list", fileList);
            context.startService(intent);
        } else {
            if (retHandler != null) {
                Message msg = new Message();
                msg.what = MSG_UPLOAD_FAIL;
                msg.obj = fileBean;
                retHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 上传图片
     * @param fileBean
     */
    private void uploadPic(FileBean fileBean) {
        // Sends the bean to the upload service as a one-element list under "list", the same key
        // uploadFiles uses.
        Intent intent = new Intent(context, FileUploadService.class);
        ArrayList<FileBean> fileList = new ArrayList<>();
        fileList.add(fileBean);
        intent.putExtra("list", fileList);
        context.startService(intent);
    }

    /**
     * 注册上传结果广播接收器
     */
    private void registerUploadSucReceiver() {
        // The receiver listens only for this action and reads the result bean under the "filebean"
        // extra.
        String FILTER_UPLOAD = "file_progress_intent_filter";
        IntentFilter filter = new IntentFilter(FILTER_UPLOAD);
        uploadFinish = getUploadReceiver();
        // From API 33 the flags overload is used; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(uploadFinish, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(uploadFinish, filter);
        }
    }

    /**
     * 获取上传广播接收器，没有则新建
     * @return
     */
    private UploadFinish getUploadReceiver(){
        // Lazily creates one receiver per instance, so registration and unregistration act on the
        // same object.
        if(uploadFinish == null)
            uploadFinish = new UploadFinish();
        return uploadFinish;
    }

    /**
     * 广播接收器
     */
    private class UploadFinish extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent intent) {
            // Status 2 is reported as success and 3 as failure; a bean with any other status
            // produces no message.
            FileBean resBean = (FileBean) intent.getSerializableExtra("filebean");
            if(resBean != null){
                if(resBean.getStatus() == 2){//上传成功

                    if(retHandler != null){
                        Message msg = new Message();
                        msg.what = MSG_UPLOAD_SUCCESS;
                        msg.obj = resBean;
                        retHandler.sendMessage(msg);
                    }
                }else if(resBean.getStatus() == 3){//上传失败
                    if(retHandler != null){
                        Message msg = Message.obtain();
                        msg.what = MSG_UPLOAD_FAIL;
                        msg.obj = resBean;
                        retHandler.sendMessage(msg);
                    }
                }
            }else {
                // A broadcast with no bean is reported as an upload failure with null obj.
                if(retHandler != null){
                    Message msg = Message.obtain();
                    msg.what = MSG_UPLOAD_FAIL;
                    retHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * 解除注册广播接收器
     */
    public void unregisterUploadReceiver(){
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it makes a repeated call harmless.
        try{
            if (context != null)
                context.unregisterReceiver(uploadFinish);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    protected void finalize() throws Throwable {
        // The owner unregisters when its screen closes (FormPicVideoView, on leaving its window).
        // The context keeps a reference to the receiver, and the inner class keeps one to this
        // object, so while the receiver stays registered this never runs.
        unregisterUploadReceiver();
        super.finalize();
    }

    /**
     * 视频压缩队列
     * @param fileBean
     */
    public void addToCompressList(FileBean fileBean){
        // Camera-made or large videos are queued; small gallery videos skip the queue and are
        // reported as success at once.
        if(fileBean != null){
            if(fileBean.isMadeByCam || fileBean.getSize() > COMPRESS_LOWER_LIMIT){
                todoCompressList.add(fileBean);
                //原先是空的
                if(todoCompressList.size() == 1){
                    compressVideo(fileBean);
                }else if(!isVideoCompressing){//压缩不执行就开始取队
                    checkTodoCompressList(null);
                }
            }else{//小于临界，直接返回准备上传
                if(retHandler != null){
                    Message msg = Message.obtain();
                    msg.what = MSG_COMPRESS_SUCCESS;
                    msg.obj = fileBean;
                    retHandler.sendMessage(msg);
                }
            }
        }else {
            if(retHandler != null){
                Message msg = Message.obtain();
                msg.what = MSG_COMPRESS_FAIL;
                msg.obj = fileBean;
                retHandler.sendMessage(msg);
            }
        }
    }

    private void checkTodoCompressList(FileBean theCompressedFileBean){
        if(todoCompressList != null && todoCompressList.size() > 0){
            // The head is removed only when its path equals the finished bean's, so a null bean
            // leaves the queue unchanged.
            if (theCompressedFileBean != null && theCompressedFileBean.getPath().equals(todoCompressList.get(0).getPath())) {
                todoCompressList.remove(0);
            }
            // The next item is compressed only while its path is still in availableFileMap. Entries
            // whose files the caller has removed are dropped from the head so the queue moves on.
            while (todoCompressList.size() > 0 && !availableFileMap.containsKey(todoCompressList.get(0).getPath())) {
                todoCompressList.remove(0);
            }
            // compressVideo checks the size threshold again for the new head and sets
            // isVideoCompressing only if it really compresses.
            if(todoCompressList.size() > 0 && availableFileMap.containsKey(todoCompressList.get(0).getPath())){//仍然在队列中,压缩下一个
                compressVideo(todoCompressList.get(0));
            }
        }
    }

    /**
     * 是否压缩全部结束
     * @return
     */
    public boolean isCompressFinished(){
        // Finished means no queued path is still in availableFileMap; the head being compressed
        // stays queued, so this stays false until it reports. A null map counts as finished.
        if(availableFileMap != null && todoCompressList != null){
            for (FileBean fileBean : todoCompressList) {
                if(availableFileMap.containsKey(fileBean.getPath())){
                    return false;
                }
            }
        }
        return true;
    }
}
