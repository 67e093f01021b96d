/*
 * Puts pictures into ImageViews for custom-form screens, either from a remote URL or from a local
 * path. A bean with a URL is mapped to a local copy named by its MD5 plus ".cam" in the
 * custom-form directory. If that copy decodes, a thumbnail is shown at once; otherwise a
 * DownloadPic task starts a DownFile transfer, guarded by a key in the application's async-task
 * map so a repeat request returns while one is in flight. A bean with only a path is decoded at
 * the ImageView's size, rotated by the degree read from the image, and kept in an LRU cache keyed
 * by path along with the size it was decoded for. Construction sizes the cache and registers a
 * broadcast receiver that turns download status intents into handler messages.
 */
package com.cyvonia.cam.android.customform.plugin.camera.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.customform.bean.GeneralGridItem;
import com.cyvonia.cam.android.customform.listener.LoadPicListenser;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.customform.util.CustfImageUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustfImageLoader {
    /**
     * Keyed by the local image path; each value remembers the view size it was decoded for, so
     * isMatchedViewSize can tell when a cached bitmap no longer fits the view.
     */
    private LruCache<String, LruCacheUnit> mLruCache;
    private ExecutorService mThreadPool;
    private HashMap<String, ImageView> fidImgMap = new HashMap<String, ImageView>();
    /**
     * Entries for a path are removed each time a path-based load sets a bitmap.
     */
    private HashMap<String, Handler> callbackMap = new HashMap<String, Handler>();
    private HashMap<String, ArrayList<ImageView>> extraImgMap = new HashMap<String, ArrayList<ImageView>>();
    private Context context;
    /**
     * Supplies layoutW, which getBitmap divides by four to get the thumbnail edge it samples down
     * to.
     */
    private LayoutProportion lp;

    /**
     * Result of getImageViewWidth, holding both the width and the height in pixels.
     */
    public class ImageSize {
        public int width;
        public int height;
    }

    /**
     * Registers the download receiver on the given context as part of init, so
     * unregisterDownloadReceiver must later be called on the same context.
     */
    public CustfImageLoader(int threadCount, Context context) {
        this.context = context;
        lp = CAMApp.getInstance().getProportion();
        init(threadCount);

    }

    /**
     * Same as the other constructor with a fixed pool of 20 threads.
     */
    public CustfImageLoader(Context context) {
        this.context = context;
        lp = CAMApp.getInstance().getProportion();
        init(20);
    }

    /**
     * Receiver for download status broadcasts; created in init just before registration.
     */
    private DownloadCallback downloadCb;

    /**
     * The receiver must be created before registerDownloadSucReciver runs, since that method skips
     * registration when downloadCb is still null.
     */
    private void init(int threadCount) {

        // maxMemory() is in bytes and the cache takes one eighth of it, so the budget is bytes
        // too. With a 256 MB heap limit the cache holds up to 32 MB of bitmaps.
        int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
        int cacheSize = maxMemory / 8;

        mLruCache = new LruCache<String, LruCacheUnit>(cacheSize) {

            @Override
            protected int sizeOf(String key, LruCacheUnit value) {
                // Weighs each entry by its bitmap's byte size, in the same unit as the budget; a
                // 1000x800 ARGB_8888 bitmap has 4000 row bytes and counts as 4,000 x 800 =
                // 3,200,000.
                return value.bitmap.getRowBytes() * value.bitmap.getHeight();
            }

        };

        mThreadPool = Executors.newFixedThreadPool(threadCount);
        downloadCb = new DownloadCallback();
        // From here on the context holds a reference to this loader's receiver until
        // unregisterDownloadReceiver is called.
        registerDownloadSucReciver();
    }

    /**
     * Listens for the "file_progress_intent_filter" action and forwards status 4 and status 9 of a
     * FileBean to mHandler as MSG_DOWNLOAD_SUCC and MSG_DOWNLOAD_FAIL, with the expected local
     * path of the image as the message object.
     */
    public class DownloadCallback extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            FileBean contr = (FileBean) intent
                    .getSerializableExtra("filebean");
            // Only beans with mediaType 0 are handled; intents without a "filebean" extra give
            // null and are ignored.
            if (contr != null && contr.mediaType == 0) {

                if (contr.getStatus() == 4) {
                    Message msg = new Message();
                    msg.obj = CustfFileUtils.getImageDownPathDir()
                            + File.separator + contr.getName();
                    msg.what = MSG_DOWNLOAD_SUCC;
                    // With no handler set, the status is dropped without effect.
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }

                } else if (contr.getStatus() == 9) {
                    // Any status other than 4 or 9 falls through and sends nothing.
                    Message msg = new Message();
                    msg.obj = CustfFileUtils.getImageDownPathDir()
                            + File.separator + contr.getName();
                    msg.what = MSG_DOWNLOAD_FAIL;
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }
                }

            }

        }
    }

    /**
     * 加载图片
     * 
     * @param fileBean
     * @param imageView
     */
    public void loadImage(FileBean fileBean, ImageView imageView) {
        // Uses the empty_photo drawable as placeholder and type 1, which shows a thumbnail as soon
        // as a local copy decodes.
        loadImage(fileBean, imageView, R.drawable.empty_photo);
    }

    /**
     * 加载图片
     * 
     * @param fileBean
     * @param imageView
     * @param resourceID
     */
    public void loadImage(FileBean fileBean, ImageView imageView,
            int resourceID) {
        // Type 1 means the local copy is decoded and shown immediately.
        loadImage(fileBean, imageView, resourceID, 1);
    }

    /**
     * 加载图片
     * 
     * @param item
     * @param imageView
     * @param resourceID
     * @param type
     * @param l
     */
    public void loadImage(GeneralGridItem item,ImageView imageView,
            int resourceID,final  int type,final LoadPicListenser l) {
        // The placeholder is set first, so it stays in the view whenever the method returns early
        // or a decode or download has not yet produced a bitmap.
        imageView.setImageResource(resourceID);
        final  FileBean fileBean = item.getBean();
        // An item without a bean only gets the placeholder.
        if (fileBean == null) {
            return;
        }

        // A non-empty URL takes priority; the path branch is reached only when the URL is empty.
        if (!TextUtils.isEmpty(fileBean.getUrl())) {
            // The same name and directory are used by DownloadPic, which passes dirType 25 to
            // DownFile, so a finished download is found here on the next call.
            String filename = fileBean.getMD5String()+".cam";
            String savePathDir = FileUtils.getCustomForm();
            String filePath = savePathDir
                    + File.separator + filename;

            try {
                // Type 1 decodes a thumbnail now; other types only make sure the local copy
                // exists.
                if (type == 1) {
                    // Null means the copy is missing or cannot be decoded, which leads to a
                    // download below.
                    Bitmap bitmap = getBitmap(filePath);
                    if (bitmap != null) {

                        if (type == 1) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            // 添加缓存
                            int degree = CustfImageUtils
                                    .getBitmapDegree(filePath);
                            bitmap = CustfImageUtils.rotateBitmapByDegree(
                                    bitmap, degree);
                            ImageSize lbitmap = getImageViewWidth(imageView);
                            addBitmapToLruCache(filePath, new LruCacheUnit(
                                    bitmap, lbitmap.width, lbitmap.height));
                            imageView.setImageBitmap(bitmap);
                        }
                    } else {

                        // A key already in the map means a download for this MD5 is running;
                        // starting another would fetch the same picture twice.
                        if (CAMApp.getInstance().getAsyncTaskMap()
                                .containsKey(RequestURL.Path.PictureDownload
                                        .name()
                                        + "_"
                                        + fileBean.getMD5String())) {
                            return;
                        }
                        // The constructor marks the item as uploading and calls the listener's
                        // onRefresh before the task runs.
                        DownloadPic down = new DownloadPic(fileBean, imageView,type,item,l);
                        down.executeOnExecutor(
                                ThreadUtilUnlimited.getThreadPoolExecutor(),
                                "");
                        // The key is stored only after the task is started. DownloadPic.onSuccess
                        // and onFailure remove it again, so a failed picture can be retried.
                        CAMApp.getInstance()
                                .getAsyncTaskMap()
                                .put(RequestURL.Path.PictureDownload.name()
                                        + "_" + fileBean.getMD5String(), down);

                    }

                } else {
                    // Non-thumbnail types only check existence; when the copy exists nothing is
                    // decoded here and the view keeps the placeholder.
                    File file = new File(filePath);
                    if (!file.exists()) {
                        if (CAMApp.getInstance().getAsyncTaskMap()
                                .containsKey(RequestURL.Path.PictureDownload
                                        .name()
                                        + "_"
                                        + fileBean.getMD5String())) {
                            return;
                        }
                        DownloadPic down = new DownloadPic(fileBean, imageView,type,item,l);
                        down.executeOnExecutor(
                                ThreadUtilUnlimited.getThreadPoolExecutor(),
                                "");
                        CAMApp.getInstance()
                                .getAsyncTaskMap()
                                .put(RequestURL.Path.PictureDownload.name()
                                        + "_" + fileBean.getMD5String(), down);

                    }

                }
            } catch (Exception e) {

                // An exception from the steps above falls back to the same guarded download as the
                // missing-copy case.
                if (CAMApp.getInstance().getAsyncTaskMap()
                        .containsKey(RequestURL.Path.PictureDownload.name()
                        + "_" + fileBean.getMD5String())) {
                    return;
                }

                DownloadPic down = new DownloadPic(fileBean, imageView,type,item,l);
                down.executeOnExecutor(
                        ThreadUtilUnlimited.getThreadPoolExecutor(), "");
                CAMApp.getInstance()
                        .getAsyncTaskMap()
                        .put(RequestURL.Path.PictureDownload.name() + "_"
                                + fileBean.getMD5String(), down);

            }

        } else if (!TextUtils.isEmpty(fileBean.getPath())) {
            // 从路径中加载图片
            LruCacheUnit bitmap = getBitmapFromLruCache(fileBean.getPath());
            // Decodes again when the path is not cached, the cached unit has no bitmap, or the
            // view now measures differently from the size stored with the entry.
            if (bitmap == null || bitmap.bitmap == null
                    || !isMatchedViewSize(imageView, bitmap)) {
                try {
                    // The request size is the view's current size, found by the fallback chain in
                    // getImageViewWidth.
                    ImageSize temp = getImageViewWidth(imageView);
                    int width = temp.width;
                    int height = temp.height;
                    Bitmap tempb = decodeSampledBitmapFromResource(
                            fileBean.getPath(), width, height);
                    if (tempb != null) {
                        // The sampled bitmap is turned by the degree CustfImageUtils reads for the
                        // path before it is cached and shown.
                        int degree = CustfImageUtils
                                .getBitmapDegree(fileBean.getPath());
                        tempb = CustfImageUtils
                                .rotateBitmapByDegree(tempb, degree);
                        bitmap = new LruCacheUnit(tempb, width, height);
                        // 添加缓存
                        addBitmapToLruCache(fileBean.getPath(), bitmap);
                        imageView.setImageBitmap(tempb);
                        callbackMap.remove(fileBean.getPath());
                    }

                } catch (OutOfMemoryError e) {
                    // An out-of-memory decode leaves the placeholder in place and nothing is
                    // cached.
                    e.printStackTrace();
                }
            } else {
                // Cache hit at the current view size: no decoding at all.
                imageView.setImageBitmap(bitmap.bitmap);
                callbackMap.remove(fileBean.getPath());
            }

        }

    }

    /**
     * Decodes a thumbnail whose sample factor is the image's larger side divided by a quarter of
     * layoutW; returns null if decoding fails or throws.
     */
    private Bitmap getBitmap(String filePath) {

        try {
            
           BitmapFactory.Options options = new BitmapFactory.Options();
           // The first pass reads only outWidth and outHeight; no pixels are allocated.
           options.inJustDecodeBounds = true;
           BitmapFactory.decodeFile(filePath, options);
           
           // With layoutW 1080, gwidth is 270, and a 4000x3000 image gives 4000/270 = 14 and
           // 3000/270 = 11 by integer division, so inSampleSize becomes 14. A layoutW below 4
           // makes gwidth 0 and the division throws, which the catch turns into null.
           int gwidth = lp.layoutW / 4;
           int tempwidth = (int) Math.ceil(options.outWidth / gwidth);
           int tempheight = (int) Math.ceil(options.outHeight / gwidth);
           
           // A factor of 1 or less on both sides leaves the default sample size, so small images
           // are decoded at full size.
           if (tempwidth > 1 || tempheight > 1) {
               if (tempwidth > tempheight) {
                   options.inSampleSize = tempwidth;
               } else {
                   options.inSampleSize = tempheight;
               }
           }
           options.inJustDecodeBounds = false;
           return BitmapFactory.decodeFile(filePath, options);
           
        } catch (Exception e) {
            // Null sends the caller into the download branch.
            return null;
        }

    }

    /**
     * 加载图片
     * 
     * @param fileBean
     * @param imageView
     * @param resourceID
     * @param type
     */
    public void loadImage(FileBean fileBean, ImageView imageView,
            int resourceID, final int type) {
        // Same flow as the item overload but with no item or listener, so DownloadPic is built
        // with nulls and no uploading flag or refresh callback is touched.
        imageView.setImageResource(resourceID);
        if (fileBean == null) {
            return;
        }

        if (!TextUtils.isEmpty(fileBean.getUrl())) {
            String filename = fileBean.getMD5String()+".cam";
            String savePathDir = FileUtils.getCustomForm();
            String filePath = savePathDir
                    + File.separator + filename;

            try {
                if (type == 1) {
                    // Like the item overload, this path decodes a sampled thumbnail.
                    Bitmap bitmap = getBitmap(filePath);
                    if (bitmap != null) {

                        if (type == 1) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            // 添加缓存
                            int degree = CustfImageUtils
                                    .getBitmapDegree(filePath);
                            bitmap = CustfImageUtils.rotateBitmapByDegree(
                                    bitmap, degree);
                            ImageSize lbitmap = getImageViewWidth(imageView);
                            addBitmapToLruCache(filePath, new LruCacheUnit(
                                    bitmap, lbitmap.width, lbitmap.height));
                            imageView.setImageBitmap(bitmap);
                        }
                    } else {

                        if (CAMApp.getInstance().getAsyncTaskMap()
                                .containsKey(RequestURL.Path.PictureDownload
                                        .name()
                                        + "_"
                                        + fileBean.getMD5String())) {
                            return;
                        }
                        // Null item and listener mean the task only downloads; nothing is
                        // refreshed when it ends.
                        DownloadPic down = new DownloadPic(fileBean, imageView,type,null,null);
                        down.executeOnExecutor(
                                ThreadUtilUnlimited.getThreadPoolExecutor(),
                                "");
                        CAMApp.getInstance()
                                .getAsyncTaskMap()
                                .put(RequestURL.Path.PictureDownload.name()
                                        + "_" + fileBean.getMD5String(), down);

                    }

                } else {
                    // Other types only ensure the local copy exists and leave the placeholder when
                    // it does.
                    File file = new File(filePath);
                    if (!file.exists()) {
                        if (CAMApp.getInstance().getAsyncTaskMap()
                                .containsKey(RequestURL.Path.PictureDownload
                                        .name()
                                        + "_"
                                        + fileBean.getMD5String())) {
                            return;
                        }
                        DownloadPic down = new DownloadPic(fileBean, imageView,type,null,null);
                        down.executeOnExecutor(
                                ThreadUtilUnlimited.getThreadPoolExecutor(),
                                "");
                        CAMApp.getInstance()
                                .getAsyncTaskMap()
                                .put(RequestURL.Path.PictureDownload.name()
                                        + "_" + fileBean.getMD5String(), down);

                    }

                }
            } catch (Exception e) {

                // Any exception above ends in the same guarded download.
                if (CAMApp.getInstance().getAsyncTaskMap()
                        .containsKey(RequestURL.Path.PictureDownload.name()
                        + "_" + fileBean.getMD5String())) {
                    return;
                }

                DownloadPic down = new DownloadPic(fileBean, imageView,type,null,null);
                down.executeOnExecutor(
                        ThreadUtilUnlimited.getThreadPoolExecutor(), "");
                CAMApp.getInstance()
                        .getAsyncTaskMap()
                        .put(RequestURL.Path.PictureDownload.name() + "_"
                                + fileBean.getMD5String(), down);

            }

        } else if (!TextUtils.isEmpty(fileBean.getPath())) {
            // 从路径中加载图片
            LruCacheUnit bitmap = getBitmapFromLruCache(fileBean.getPath());
            // Re-decodes when the cache misses or holds a bitmap made for a different view size.
            if (bitmap == null || bitmap.bitmap == null
                    || !isMatchedViewSize(imageView, bitmap)) {
                try {
                    ImageSize temp = getImageViewWidth(imageView);
                    int width = temp.width;
                    int height = temp.height;
                    Bitmap tempb = decodeSampledBitmapFromResource(
                            fileBean.getPath(), width, height);
                    if (tempb != null) {
                        int degree = CustfImageUtils
                                .getBitmapDegree(fileBean.getPath());
                        tempb = CustfImageUtils
                                .rotateBitmapByDegree(tempb, degree);
                        bitmap = new LruCacheUnit(tempb, width, height);
                        // 添加缓存
                        addBitmapToLruCache(fileBean.getPath(), bitmap);
                        imageView.setImageBitmap(tempb);
                        callbackMap.remove(fileBean.getPath());
                    }

                } catch (OutOfMemoryError e) {
                    // Out of memory leaves the placeholder and skips caching.
                    e.printStackTrace();
                }
            } else {
                imageView.setImageBitmap(bitmap.bitmap);
                callbackMap.remove(fileBean.getPath());
            }

        }

    }

    /**
     * dirType 25 selects the custom-form directory, the same one loadImage looks in and DownFile
     * is given; any other value gives the full-image download directory.
     */
    private String getPathByFunction(int dirType) {
        String filePathDir = FileUtils.getFullImageDownPathDir();
        if(dirType==25){
            filePathDir = FileUtils.getCustomForm();
        }
        return filePathDir;
    }

    /**
     * doInBackground does no work, so onPostExecute on the UI thread creates the DownFile transfer
     * and hands it to the app's runnable control, which performs the download and reports through
     * the FileListener.
     */
    class DownloadPic extends AsyncTask<String, Integer, String> {

        FileBean info;
        ImageView imageView;
        int type;
        GeneralGridItem data;
        LoadPicListenser listenser;

        /**
         * When an item is given, its isUploading flag is set here and cleared again by either
         * listener callback, with onRefresh called each time.
         */
        public DownloadPic(FileBean info, ImageView imageView, int type, GeneralGridItem data, LoadPicListenser l) {
            this.info = info;
            this.imageView = imageView;
            this.type = type;
            this.data =data;
            listenser = l;
            if(data!=null){
                data.isUploading = true;
                if(l!=null){
                    l.onRefresh(imageView);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Returns at once; only the hand-off in onPostExecute matters.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Without a URL no transfer starts, and the in-flight key stored by loadImage stays in
            // the map.
            if (!StringUtil.isEmpty(info.getUrl())) {

                // The MD5 serves as the transfer's thread id, so removeTask in the callbacks
                // targets this transfer.
                String threadid = info.getMD5String();
                final String picname = info.getMD5String() + ".cam";

                // Saves into directory type 25 under the MD5 name, the same place loadImage checks
                // next time.
                DownFile task = new DownFile(info.getUrl(), picname,25, new ArrayList<>(), new FileListener() {
                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {

                    }

                    @Override
                    public void onSuccess(String content, byte[] response) {
                        // Removing the key first lets a later loadImage start a fresh download of
                        // the same picture.
                        CAMApp.getInstance()
                                .getAsyncTaskMap()
                                .remove(RequestURL.Path.PictureDownload.name() + "_" + info.getMD5String());
                        CAMApp.getInstance().getDownFileRunnableControlInst()
                                .removeTask(threadid);

                        try {

                            String filePathDir = getPathByFunction(25);
                            String filePath = filePathDir + File.separator + picname;
                            // Only type 1 decodes here; other types go straight to clearing the
                            // uploading flag.
                            if (type == 1) {
                                // Opened before the size check so it can be decoded below; the
                                // finally block closes it after decoding.
                                FileInputStream fis = new FileInputStream(
                                        filePathDir + File.separator + picname);

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;// 此处解析bitmap只是为了获取图片尺寸
                                BitmapFactory.decodeFile(filePath, options);

                                // The bounds are fitted inside a 640x960 box for portrait images
                                // or 960x640 for landscape, keeping the aspect ratio; images
                                // already inside the box keep their size.
                                int bitmapWidth = options.outWidth;
                                int bitmapHeight = options.outHeight;
                                // 根据图片的尺寸,和宽高的比例,对图片进行适当地缩小
                                if (bitmapHeight > bitmapWidth) {
                                    float bl = (float) bitmapWidth / (float) bitmapHeight;
                                    if (bitmapHeight > 960 || bitmapWidth > 640) {
                                        // A tall portrait 1000x3000 has ratio 0.33, below 640/960,
                                        // so height becomes 960 and width 960/3000 x 1000 = 320; a
                                        // 3000x4000 has ratio 0.75, so width becomes 640 and
                                        // height 640/3000 x 4000 = 853.
                                        if (bl < (float) (640f / 960f)) {
                                            bitmapWidth = (int) (960f / (float) bitmapHeight * (float) bitmapWidth);
                                            bitmapHeight = 960;
                                        } else if (bl > (float) (640f / 960f)) {
                                            bitmapHeight = (int) (640f / (float) bitmapWidth * (float) bitmapHeight);
                                            bitmapWidth = 640;
                                        } else {
                                            bitmapHeight = 960;
                                            bitmapWidth = 640;
                                        }
                                    }
                                } else {
                                    float bl = (float) bitmapWidth / (float) bitmapHeight;
                                    if (bitmapHeight > 640 || bitmapWidth > 960) {
                                        // A 4000x3000 landscape has ratio 1.33, below 960/640, so
                                        // height becomes 640 and width 640/3000 x 4000 = 853.
                                        if (bl < (float) (960f / 640f)) {
                                            bitmapWidth = (int) (640f / (float) bitmapHeight * (float) bitmapWidth);
                                            bitmapHeight = 640;
                                        } else if (bl > (float) (960f / 640f)) {
                                            bitmapHeight = (int) (960f / (float) bitmapWidth * (float) bitmapHeight);
                                            bitmapWidth = 960;
                                        } else {
                                            bitmapHeight = 640;
                                            bitmapWidth = 960;
                                        }
                                    }
                                }
                                // The fitted size becomes the target for
                                // ImageUtils.calculateInSampleSize.
                                options.inSampleSize = ImageUtils.calculateInSampleSize(options, bitmapWidth, bitmapHeight);
                                options.inJustDecodeBounds = false;
                                options.inDither = false;/* 不进行图片抖动处理 */
                                options.inPreferredConfig = Bitmap.Config.RGB_565;/* 以RGB_565格式解码 */
                                // 下面两个字段需要组合使用
                                options.inPurgeable = true;
                                options.inInputShareable = true;
                                // A 16 KB scratch buffer for the decoder.
                                options.inTempStorage = new byte[16 * 1024];

                                try {
                                    // Out-of-memory during the decode is caught so the stream is
                                    // still closed and the flag reset below still runs.
                                    BitmapFactory.decodeStream(fis, null, options);
                                } catch (OutOfMemoryError e) {
                                    // 内存溢出
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        fis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Clearing the flag and refreshing lets the listener redraw the item
                            // now that the local copy exists.
                            if(data!=null){
                                data.isUploading = false;
                                if(listenser!=null){
                                    listenser.onRefresh(imageView);
                                }
                            }

                        } catch (FileNotFoundException e) {
                            // When the stream cannot be opened the flag reset above is skipped, so
                            // the item keeps isUploading set.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Exception error, String content) {
                        // The flag is cleared and the view refreshed even though no picture
                        // arrived.
                        if(data!=null){
                            data.isUploading = false;
                            if(listenser!=null){
                                listenser.onRefresh(imageView);
                            }
                        }
                        // On failure, both the in-flight map key and the runnable-control task
                        // are removed.
                        CAMApp.getInstance()
                                .getAsyncTaskMap()
                                .remove(RequestURL.Path.PictureDownload.name() + "_" + info.getMD5String());
                        CAMApp.getInstance().getDownFileRunnableControlInst()
                                .removeTask(threadid);

                    }
                });
                // Must be set before addTask and start, which look the transfer up by this id.
                task.setThreadID(threadid);
                // The task is registered first, then started by its id.
                CAMApp.getInstance().getDownFileRunnableControlInst()
                        .addTask(task);
                CAMApp.getInstance().getDownFileRunnableControlInst()
                        .start(threadid);
            }

        }
    }

    /**
     * 检查ImageView尺寸是否与内存存在的尺寸一样
     * 
     * @param imageView
     * @param cacheUnit
     */
    public boolean isMatchedViewSize(ImageView imageView, LruCacheUnit cacheUnit) {

        // A missing view or unit counts as a mismatch, which makes callers decode again.
        if (imageView == null) {
            return false;
        }
        if (cacheUnit == null) {
            return false;
        }

        // Measures the view again now and compares with the size recorded in the unit when it was
        // cached; both width and height must be equal.
        ImageSize temp = getImageViewWidth(imageView);
        int width = temp.width;
        int height = temp.height;

        if (width == cacheUnit.width
                && height == cacheUnit.height) {
            return true;
        }
        return false;

    }

    /**
     * 加载图片
     * 
     * @param path
     * @param imageView
     */
    public void loadImage(String path, ImageView imageView) {

        // An empty path returns without touching the view; unlike the bean overloads, no
        // placeholder is set here.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Same cache-or-decode flow as the path branch of the bean overloads, but without the
        // out-of-memory catch or the callbackMap cleanup.
        LruCacheUnit bitmap = getBitmapFromLruCache(path);
        if (bitmap == null || bitmap.bitmap == null
                || !isMatchedViewSize(imageView, bitmap)) {
            ImageSize temp = getImageViewWidth(imageView);
            int width = temp.width;
            int height = temp.height;
            Bitmap tempb = decodeSampledBitmapFromResource(path, width, height);
            if (tempb != null) {
                int degree = CustfImageUtils.getBitmapDegree(path);
                tempb = CustfImageUtils.rotateBitmapByDegree(tempb, degree);
                // 添加缓存
                addBitmapToLruCache(path, new LruCacheUnit(tempb, width,
                        height));
                // When decoding returns null the view keeps whatever it showed before.
                imageView.setImageBitmap(tempb);
            }

        } else {
            imageView.setImageBitmap(bitmap.bitmap);
        }

    }

    /**
     * Finds a target size for decoding by trying, in order, the laid-out size, the declared layout
     * size, the view's max size and the screen size, taking the first positive value for each
     * side.
     */
    public ImageSize getImageViewWidth(ImageView imageView) {

        ImageSize ll = new ImageSize();
        int width = 0;

        DisplayMetrics myMetric = imageView.getContext().getResources()
                .getDisplayMetrics();

        // This local lp holds the view's layout params and hides the LayoutProportion field of the
        // same name.
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // A wrap_content width ignores the measured width and falls through to the later
        // fallbacks.
        if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            width = 0;
        } else {
            width = imageView.getWidth();
        }

        // match_parent and wrap_content are negative constants, so they fail this test and move on
        // to the max-width lookup.
        if (width <= 0)
            width = lp.width; // 获得imageview声明的宽度

        // Example: a view not laid out yet with a declared width of 200 px stops at the previous
        // step with 200; only without a positive declared width is mMaxWidth consulted.
        if (width <= 0)
            width = getImageViewFieldValue(imageView, "mMaxWidth");// 获得imageview设置的最大值
        // Last resort when no max width is set: the full screen width.
        if (width <= 0)
            width = myMetric.widthPixels;// imageview没有设置最大值，只能获取屏幕宽度来计算显示图片分辨率

        int height = 0;

        // Height follows the same chain as width.
        if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = 0;
        } else {
            height = imageView.getHeight();
        }

        if (height <= 0)
            height = lp.height; // 获得imageview声明的高度

        if (height <= 0)
            height = getImageViewFieldValue(imageView, "mMaxHeight");// 获得imageview设置的最大值
        if (height <= 0)
            height = myMetric.heightPixels;// imageview没有设置最大值，只能获取屏幕高度来计算显示图片分辨率

        ll.width = width;
        ll.height = height;

        return ll;
    }

    private LruCacheUnit getBitmapFromLruCache(String key) {

        return mLruCache.get(key);

    }

    private void addBitmapToLruCache(String key, LruCacheUnit bitmap) {

        // Only the first bitmap stored for a key is kept; later calls with the same key do nothing
        // until the entry is evicted.
        if (getBitmapFromLruCache(key) == null) {
            if (bitmap != null)
                mLruCache.put(key, bitmap);
        }
    }

    private Handler mHandler;
    /**
     * Values of msg.what sent to mHandler by DownloadCallback.
     */
    public static final int MSG_DOWNLOAD_SUCC = 1;
    public static final int MSG_DOWNLOAD_FAIL = 2;

    /**
     * Picks a downsampling factor only when both sides exceed the request. For 4000x3000 into
     * 1080x1920, the ratios round to 4 and 2 and the larger, 4, is used; if only one side is
     * larger the factor stays 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {

        // 源图片的高度和宽度
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (width > reqWidth && height > reqHeight) {
            // 计算出实际宽高和目标宽高的比率
            final int widthRadio = Math.round((float) width / (float) reqWidth);
            final int heightRadio = Math
                    .round((float) height / (float) reqHeight);

            // Taking the larger ratio keeps both decoded sides at or below about the requested
            // size.
            inSampleSize = Math.max(widthRadio, heightRadio);
        }
        return inSampleSize;

    }

    /**
     * Two-pass decode of the image at the given file path: bounds first, then pixels at the sample
     * factor from calculateInSampleSize; returns null when the decoder cannot read the path.
     */
    public Bitmap decodeSampledBitmapFromResource(String resId, int reqWidth,
            int reqHeight) {

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this call returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(resId, options);

        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(resId, options);

        return bitmap;

    }

    /**
     * Returns the text after the last underscore, e.g. "abc_123" gives "123"; with no underscore
     * lastIndexOf gives -1, so the whole string comes back.
     */
    public String subFid(String fid) {
        return fid.substring(fid.lastIndexOf("_") + 1);
    }

    /**
     * Reads an int field declared on ImageView by reflection; returns 0 when the field cannot be
     * read or its value is not between 0 and Integer.MAX_VALUE exclusive, so an unset maximum
     * counts as absent.
     */
    private static int getImageViewFieldValue(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                try {
                    value = fieldValue;
                    Log.e("TAG", value + "");
                } catch (Exception e) {
                    value = fieldValue;
                }
            }
        } catch (Exception e) {
        }
        // Zero tells getImageViewWidth to fall back to the screen size.
        return value;
    }

    /**
     * Listens for the same action string DownloadCallback is meant to handle.
     */
    private void registerDownloadSucReciver() {
        if (context != null && downloadCb != null) {
            IntentFilter filter = new IntentFilter(
                    "file_progress_intent_filter");
            context.registerReceiver(downloadCb, filter);
        }
    }

    /**
     * Must run on the context used at construction; the constructors register the receiver, and
     * only this method removes it.
     */
    private void unregisterDownloadReceiver() {
        if (context != null && downloadCb != null) {
            context.unregisterReceiver(downloadCb);
        }
    }

    /**
     * A cached bitmap together with the view width and height it was decoded for;
     * isMatchedViewSize compares those numbers, and the cache's sizeOf weighs only the bitmap.
     */
    public class LruCacheUnit {
        public Bitmap bitmap;
        public int width;
        public int height;

        public LruCacheUnit(Bitmap bitmap, int width, int height) {
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
        }
    }

}
