/*
 * Resolves images for a Weex page by file id and reports each ready file's local path back to the
 * page as a "replaceImagePath" global event that carries the item's index. loadImage first tries
 * to decode a cached "<size>_<id>.cam" file. When that fails, it posts a URL lookup through
 * GetDownloadUrlTask, whose messages GetUrlHandler handles on the main looper. GetUrlHandler
 * starts a DownFile transfer; on success the saved file is decoded and downFinishHandler fires the
 * event. The application's async task map, keyed "PictureDownload_<size>_<id>", is checked so that
 * a new lookup is skipped while one for the same key is registered.
 */
package com.cyvonia.cam.android.welfare.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.task.GetDownloadUrlTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.taobao.weex.WXSDKInstance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class WeexPicDownloadUtil{

	/**
	 * Supplies the main looper for both handlers and the context for the item width in small
	 * requests.
	 */
	private Context mContext;
	/**
	 * Its async task map records in-flight URL lookups under "PictureDownload_<size>_<id>" keys,
	 * which are checked before a lookup and removed when a result or error arrives.
	 */
	private CAMApp app = CAMApp.getInstance();
	/**
	 * Page instance that receives every "replaceImagePath" event.
	 */
	private WXSDKInstance mInstance;

	public WeexPicDownloadUtil(Context context,WXSDKInstance instance){
		mInstance = instance;
		mContext  = context;
	}
	/**
	 * 加载图片
     */
	public void loadImage(ArrayList<String> urls,String picsize,int function) {

		// Each entry is a file id rather than a full URL, and its list index is the position sent
		// back in the event. A null or empty list does nothing.
		if (urls != null && urls.size() > 0) {
			for(int i = 0; i < urls.size(); i++){

				loadImage(i,urls.get(i),picsize,function);
			}
		}
	}

    /**
     * 下载或直接显示
     */
    private void loadImage(final int position,String fileid,String picSize,int function) {

        // Example: picSize "small" and fileid "a1" give "<dir>/small_a1.cam". Function 8 selects
        // the apply-file directory and any other value the full-image directory, matching
        // getPathByFunction.
        final String imagePath;

        if (function == 8) {
            imagePath = FileUtils.getApplyFilePathDir() + File.separator
                    + picSize + "_" + fileid + ".cam";
        } else {
            imagePath = FileUtils.getFullImageDownPathDir() + File.separator
                    + picSize + "_" + fileid + ".cam";
        }

        Bitmap bitmap = null;
        try {
            // decodeFile returns null for a missing or undecodable file, which sends this id down
            // the download path.
            bitmap = BitmapFactory.decodeFile(imagePath);
        } catch (Exception e1) {
        }

        if (bitmap != null) {
			// The Handler binds to the calling thread's Looper, so this overload must run on a
			// thread that has one. The event fires 1000 ms later rather than at once.
			new Handler().postDelayed( new Runnable() {
				@Override
				public void run() {
					HashMap<String, Object> itemData = new HashMap<>();
					itemData.put( "index",position);
					// Only the path, prefixed with "&", is sent; the decoded bitmap serves just as
					// a check that the cached file is readable.
					itemData.put("imagePath","&"+imagePath);
					mInstance.fireGlobalEventCallback("replaceImagePath", itemData);
				}
			},1000);
        } else {

            downloadPhoto(position,fileid,picSize,function);
        }
    }

    /**
     * 下载图片
     */
    private void downloadPhoto(int position, String fileid,String picSize,int function) {

        // Key example: "PictureDownload_small_a1". An existing key means a lookup for this image
        // is already registered, so nothing more is done.
        if (app.getAsyncTaskMap().containsKey(RequestURL.Path.PictureDownload.name() + "_"
                + picSize + "_" + fileid)) {
            return;
        }else if(!StringUtil.isEmpty(fileid)){

            // An empty file id gets neither a request nor an event.
            downloadPic(position, fileid, picSize,function);
        }
    }

    private void downloadPic(final int position, final String fileId,
                                 final String picSize,final int function) {

        // Any exception while building or starting the request is swallowed. If it happens before
        // the put below, no key is left behind and a later call can try again.
        try {
            // The same key is checked again directly before the task is built and registered.
            if (app.getAsyncTaskMap().containsKey(RequestURL.Path.PictureDownload.name()
                    + "_" + picSize + "_" + fileId)) {
                return;
            }

            // The handler carries position, id, size and function so that the later download and
            // event can rebuild the same paths and keys.
            final Handler handler = new GetUrlHandler(position,fileId,picSize,function);
            GetDownloadUrlTask downloadPhotoTask = new GetDownloadUrlTask(
                    CAMApp.getInstance(), handler, null, null);

            // The POST goes to the DiskGetUrl endpoint. Its JSON body names the file and, for
            // "small", the requested quality and size.
            RequestURL.Path path = RequestURL.Path.DiskGetUrl;
            String url = CAMApp.getInstance().getRequestUrl().req(path);
            HttpPost post = new HttpPost(url);

            JSONObject object = new JSONObject();
            object.put("fileid", fileId);
            // Only picSize "small" adds quality 50 and a target size; other sizes send just
            // fileid.
            if (picSize != null && picSize.equals("small")) {
                object.put("quality", 50);
                if (function == 4) {
                    object.put("cut", false);
                    int screen = DensityUtil.getScreenHeight(CAMApp
                            .getInstance());
                    // With function 4 the size follows screen height. Example: a 1920 px screen
                    // gives width 2*1920/15 = 256 and height 1920/5 = 384.
                    int w = 2 * screen / 15;
                    int h = screen / 5;
                    object.put("width", w);
                    object.put("height", h);

                } else {
                    // For any other function a square is requested, with both sides set to
                    // PicInfo.getPhotoItemWitdh(mContext, 4).
                    object.put("width",
                            PicInfo.getPhotoItemWitdh(mContext, 4));
                    object.put("height",
                            PicInfo.getPhotoItemWitdh(mContext, 4));

                }
            }

            post.setEntity(new StringEntity(object.toString(), "utf-8"));
            // The request runs on ThreadUtilUnlimited's executor.
            downloadPhotoTask.executeOnExecutor(
                    ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(

                            post));

            // Registered after execute; the key is removed on success, failure, 101 or 9702.
            app.getAsyncTaskMap().put(RequestURL.Path.PictureDownload.name() + "_" + picSize
                    + "_" + fileId, downloadPhotoTask);

        } catch (Exception e) {
        }
    }

    /**
     * Returns the directory that the cache path in loadImage assumes: the apply-file directory for
     * function 8, otherwise the full-image directory.
     */
    private String getPathByFunction(int function) {
        String fathPath = "";

        String fullSavePath = FileUtils.getFullImageDownPathDir();
        if (function == 8) {
            fathPath = FileUtils.getApplyFilePathDir();
        } else {
            fathPath = fullSavePath;
        }
        return fathPath;
    }

    /**
     * Handles GetDownloadUrlTask messages on the main looper. A what of 0 with a Bundle starts the
     * file download, while 101 and 9702 only release the lookup key. Every message then goes on to
     * super.handleMessage.
     */
    private class GetUrlHandler extends Handler {
        private String fileId;
        private int function;
        private String picsize;
        private int position;

        public GetUrlHandler(int position, String fileid, String picsize,
                             int function) {
            // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
            // posts to it.
            super(mContext.getMainLooper());
            this.fileId = fileid;
            this.function = function;
            this.picsize = picsize;
            this.position = position;
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A null or non-Bundle payload does nothing.
                    if (msg.obj != null
                            && msg.obj instanceof Bundle) {
                        Bundle bundle = (Bundle) msg.obj;
                        String url = bundle
                                .getString("extra_url");
                        // extra_heads is passed as is to DownFile.
                        ArrayList heads = (ArrayList) bundle
                                .getSerializable("extra_heads");

                        // An empty URL ends handling for this image.
                        if (!StringUtil.isEmpty(url)) {

                            // The thread id includes function as well as size and id, e.g.
                            // "4_small_a1". It identifies the task in the download control for
                            // start and removal.
                            final String threadid = function + "_" + picsize
                                    + "_" + fileId;
                            // Saved name is "<picsize>_<fileId>.cam"; it matches the cache
                            // path used by loadImage.
                            final String picname = picsize + "_" + fileId
                                    + ".cam";

                            // DownFile gets only the bare file name and the function; onSuccess
                            // later reopens the file through getPathByFunction.
                            DownFile downFile = new DownFile(url, picname,
                                    function, heads,
                                    new FileListener() {
                                        public void onSuccess(String filePath,
                                                              byte[] data) {

                                            // The lookup key is cleared only once the file has
                                            // arrived, so a repeat loadImage for this image during
                                            // the transfer is skipped.
                                            app.getAsyncTaskMap().remove(RequestURL.Path.PictureDownload
                                                    .name()
                                                    + "_"
                                                    + picsize
                                                    + "_"
                                                    + fileId);

                                            // The finished task is also removed from the download
                                            // control by its thread id.
                                            CAMApp.getInstance()
                                                    .getDownFileRunnableControlInst()
                                                    .removeTask(threadid);
                                            // The stream opened here is closed once decoding
                                            // finishes.
                                            FileInputStream fs = null;
                                            try {
                                                // The file is read from the computed path, not from
                                                // the filePath or data passed to this callback.
                                                String rootpath = getPathByFunction(function);
                                                fs = new FileInputStream(rootpath
                                                        + File.separator
                                                        + picname);
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                // This first pass reads only the dimensions into
                                                // outWidth and outHeight, without allocating pixels.
                                                options.inJustDecodeBounds = true;
                                                BitmapFactory.decodeFile(rootpath
                                                        + File.separator
                                                        + picname, options);
                                                int width = 0;
                                                int height = 0;
                                                int newWidth = 0;
                                                int newHeight = 0;

                                                // 竖图限制在640x960内，横图限制在960x640内
                                                if (options.outHeight > options.outWidth) {
                                                    width = options.outWidth;
                                                    height = options.outHeight;

                                                    float rate = (float) width
                                                            / (float) height;

                                                    // Portrait images are bounded by 640x960, and
                                                    // 450/675 equals 640/960, so rate compares the
                                                    // image's shape with that box. Example: 1200x2400
                                                    // gives rate 0.5, below 2/3, so height becomes 960
                                                    // and width (960/2400)*1200 = 480.
                                                    if (height > 960
                                                            || width > 640) {

                                                        if (rate < 450f / 675f) {
                                                            newWidth = (int) ((960.0f / height) * width);
                                                            newHeight = 960;
                                                        } else if (rate > 450f / 675f) {
                                                            // When the image is wider than 2/3, width is pinned
                                                            // to 640. Example: 1000x1200 gives height
                                                            // (640/1000)*1200 = 768.
                                                            newWidth = 640;
                                                            newHeight = (int) ((640.0f / width) * height);
                                                        } else {
                                                            // A rate of exactly 2/3 maps to the full 640x960
                                                            // box.
                                                            newWidth = 640;
                                                            newHeight = 960;
                                                        }

                                                    } else {
                                                        // Images already within the bounds keep their size.
                                                        newWidth = options.outWidth;
                                                        newHeight = options.outHeight;
                                                    }
                                                } else {
                                                    // Square images also land here, since outHeight >
                                                    // outWidth is false for them.
                                                    width = options.outWidth;
                                                    height = options.outHeight;

                                                    float rate = (float) width
                                                            / (float) height;
                                                    // Landscape images are bounded by 960x640, whose
                                                    // ratio is 1.5. Example: 3000x1000 has rate 3 > 1.5,
                                                    // so width becomes 960 and height (960/3000)*1000 =
                                                    // 320.
                                                    if (height > 640
                                                            || width > 960) {
                                                        if (rate < 1.5f) {
                                                            // Example below 1.5: 1500x1200 (rate 1.25) pins
                                                            // height to 640 and sets width to (640/1200)*1500 =
                                                            // 800.
                                                            newWidth = (int) ((640.0f / height) * width);
                                                            newHeight = 640;
                                                        } else if (rate > 1.5f) {
                                                            newWidth = 960;
                                                            newHeight = (int) ((960.0f / width) * height);
                                                        } else {
                                                            newWidth = 960;
                                                            newHeight = 640;
                                                        }

                                                    } else {
                                                        newWidth = options.outWidth;
                                                        newHeight = options.outHeight;
                                                    }
                                                }

                                                // The target size only picks a sample size through
                                                // ImageUtils.calculateInSampleSize; the bitmap is
                                                // not scaled to exactly newWidth x newHeight.
                                                options.inSampleSize = ImageUtils
                                                        .calculateInSampleSize(
                                                                options,
                                                                newWidth,
                                                                newHeight);
                                                options.inJustDecodeBounds = false;
                                                options.inDither = false;
                                                // RGB_565 stores two bytes per pixel instead of the
                                                // four used by ARGB_8888.
                                                options.inPreferredConfig = Bitmap.Config.RGB_565;
                                                options.inPurgeable = true;
                                                options.inInputShareable = true;
                                                // The decoder uses this 16 KB buffer as scratch
                                                // space for this decode.
                                                options.inTempStorage = new byte[16 * 1024];

                                                // On OutOfMemoryError the trace is printed and
                                                // bitmap keeps whatever it held before, which may be
                                                // null.
                                                try {
                                                    bitmap = BitmapFactory
                                                            .decodeStream(fs, null,
                                                                    options);
                                                } catch (OutOfMemoryError e) {
                                                    e.printStackTrace();

                                                }

                                                // The message goes to downFinishHandler, so the page
                                                // event fires on the main looper.
                                                Message msg = new Message();
                                                msg.what = 0;
                                                msg.obj = bitmap;
                                                downFinishHandler.sendMessage(msg);
                                            } catch (FileNotFoundException e) {
                                                // When the file is missing, no message is sent and
                                                // the page gets no event for this index.
                                                e.printStackTrace();
                                            } finally {
                                                if (fs != null) {
                                                    try {
                                                        fs.close();
                                                    } catch (IOException e) {
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(
                                                Exception exception,
                                                String errMsg) {
                                            // On failure both the lookup key and the download task
                                            // are cleared, so a later loadImage can retry; no
                                            // event is sent.
                                            app.getAsyncTaskMap().remove(RequestURL.Path.PictureDownload
                                                    .name()
                                                    + "_"
                                                    + picsize
                                                    + "_"
                                                    + fileId);
                                            CAMApp.getInstance()
                                                    .getDownFileRunnableControlInst()
                                                    .removeTask(threadid);
                                        }

                                        @Override
                                        public void onProgress(long count,
                                                               long current) {

                                        }
                                    });
                            // The thread id set here is the one that start below and removeTask in
                            // the listener use.
                            downFile.setThreadID(threadid);
                            CAMApp.getInstance()
                                    .getDownFileRunnableControlInst()
                                    .addTask(downFile);
                            CAMApp.getInstance()
                                    .getDownFileRunnableControlInst()
                                    .start(threadid);
                        }
                    }
                    break;
                // For 101 and 9702 only the lookup key is removed, which lets a later loadImage
                // request this image again; no event is sent.
                case 101:
                    if (app != null && !StringUtil.isEmpty(fileId)) {
                        app.getAsyncTaskMap().remove(RequestURL.Path.PictureDownload.name()
                                + "_" + picsize + "_" + fileId);
                    }
                    break;
                case 9702:
                    if (app != null && !StringUtil.isEmpty(fileId)) {
                        app.getAsyncTaskMap().remove(RequestURL.Path.PictureDownload.name()
                                + "_" + picsize + "_" + fileId);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        /**
         * Holds the bitmap decoded in onSuccess, which is then sent in the message to
         * downFinishHandler.
         */
        private Bitmap bitmap;

        /**
         * Created with the outer handler on the main looper. Case 0 fires the event for this
         * handler's position, and other messages are ignored.
         */
        private Handler downFinishHandler = new Handler(
                mContext.getMainLooper()) {
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 0:

                        // The page is sent the path of the saved "<picsize>_" file, and the decoded
                        // bitmap in the message is not used.
                        final String imagePath = getPathByFunction(function)
                                + File.separator + picsize + "_" + fileId
                                + ".cam";

                        HashMap<String, Object> itemData = new HashMap<>();
                        itemData.put( "index",position);
                        itemData.put("imagePath","&"+imagePath);
                        mInstance.fireGlobalEventCallback("replaceImagePath", itemData);
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }

        };
    }
}
