/*
 * Downloads a flow-center image file and shows it in an ImageView. loadImage starts a DownloadPic
 * only when the file has a URL and no download is recorded in the app's task map under
 * PictureDownload_ plus the file's MD5 string. DownloadPic does no background work and only uses
 * onPostExecute to queue a DownFile with the app's download controller. When the file arrives, the
 * listener clears the map and controller entries, reads the saved image back, and posts its path
 * to FinishHandler, which decodes it and sets the bitmap.
 */
package com.cyvonia.cam.android.flowcenter.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.cyvonia.cam.android.flowcenter.bean.FileInfo;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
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
import java.util.ArrayList;

public class FlowCenterPicDownloadUtil {
    /**
     * Calls for a file whose download is still recorded in the task map return at once, so
     * repeated binds of the same file start one download.
     */
    public void loadImage(FileInfo info, ImageView imageView){
        if(!StringUtil.isEmpty(info.url)){        
            if(CAMApp.getInstance().getAsyncTaskMap().containsKey(RequestURL.Path.PictureDownload.name() + "_" + info.getMD5String())) {
                return;
            }
            DownloadPic task = new DownloadPic(info, imageView);
            // The empty string argument is never read; doInBackground returns null at once.
            task.execute(new String[]{""});// 后台下载图像任务
            // The key is recorded right after the task starts and removed only in the download
            // listener's success or failure callbacks.
            CAMApp.getInstance().getAsyncTaskMap().put(RequestURL.Path.PictureDownload.name() +
                    "_" + info.getMD5String(), task);
        } 
    }

    /**
     * 25 selects the custom-form directory; any other value selects the full-image download
     * directory. Only 25 is passed here.
     */
    private String getPathByFunction(int ftype) {
        String path = FileUtils.getFullImageDownPathDir();
        if(ftype == 25){
            path = FileUtils.getCustomForm();
        }
        return path;
    }
    
    /**
     * handleMessage decodes the file path in msg.obj at full size; decodeFile returns null for an
     * unreadable file, which clears the ImageView.
     */
    private class FinishHandler extends Handler {
        FileInfo info;
        ImageView imageView;

        public FinishHandler(FileInfo i, ImageView imageView) {
            info = i;
            this.imageView = imageView;
        }
        @Override
        public void handleMessage(Message msg) {
            Bitmap bmp = BitmapFactory.decodeFile((String)msg.obj);
            imageView.setImageBitmap(bmp);
            super.handleMessage(msg);
        }
    }
    
    class DownloadPic extends AsyncTask<String, Integer, String> {
        FileInfo info;
        ImageView imageView = null;
        FinishHandler handler;

        public DownloadPic(FileInfo i, ImageView imageView) {
            info = i;
            this.imageView = imageView;
            // The no-argument Handler constructor binds to the Looper of the thread that
            // constructs DownloadPic, so loadImage must run on a thread with a Looper, and the
            // bitmap is set on that thread.
            handler = new FinishHandler(info, imageView);
        }

       
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!StringUtil.isEmpty(info.url)) {
                // The MD5 string serves both as the controller task id and, with the .cam suffix,
                // as the saved file name.
                final String threadid = info.getMD5String();
                final String picname = info.getMD5String() + ".cam";
                DownFile downFile = new DownFile(info.url, picname, 25, new ArrayList<>(), new FileListener() {
                    @Override
                    public void onProgress(long loadedSize, long totalSize) {
                    }
                    @Override
                    public void onSuccess(String filePath, byte[] filebyte) {
                        // The map entry is removed when the download ends, on success or failure,
                        // so later loadImage calls for this file can start it again.
                        CAMApp.getInstance().getAsyncTaskMap().remove(RequestURL.Path.PictureDownload.name() + "_" + DownloadPic.this.info.getMD5String());
                        CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(threadid);
                        try {
                            String fpath = getPathByFunction(25);
                            // If the saved file cannot be opened, the FileNotFoundException below
                            // ends the callback without posting, so the view keeps its current
                            // image.
                            FileInputStream isc = new FileInputStream(fpath + File.separator + picname);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // The bounds-only pass reads outWidth and outHeight without allocating
                            // pixels.
                            options.inJustDecodeBounds = true;
                            String picFilePathString = fpath + File.separator + picname;
                            BitmapFactory.decodeFile(picFilePathString, options);
                            int puHeight = options.outHeight;
                            int puWeight = options.outWidth;
                            float reqHeight, reqWidth;
                            // Portrait images fit a box 640 wide by 960 high and others a box 960
                            // by 640, keeping the aspect ratio. Example: 3000 wide by 4000 high
                            // gives ratio_s 0.75, above ratio_r 0.667, so reqHeight becomes 640 /
                            // 3000 * 4000 = 853.3 and reqWidth stays 640.
                            if (puHeight > puWeight) {
                                reqHeight = 960;
                                reqWidth = 640;
                                float ratio_s = (float)puWeight / (float)puHeight;
                                float ratio_r = reqWidth / reqHeight;
                                if (puHeight > reqHeight || puWeight > reqWidth) {
                                    if (ratio_s < ratio_r) {
                                        reqWidth = reqHeight / (float)puHeight * puWeight;
                                    } else if (ratio_s > ratio_r) {
                                        reqHeight = reqWidth / (float)puWeight * puHeight;
                                    }
                                } else {
                                    // An image already inside the box keeps its own size, so 500
                                    // by 600 asks for 500 by 600.
                                    reqHeight = puHeight;
                                    reqWidth = puWeight;
                                }
                            } else {
                                reqHeight = 640;
                                reqWidth = 960;
                                float ratio_s = (float)puWeight / (float)puHeight;
                                float ratio_r = reqWidth / reqHeight;
                                // Example: 4000 wide by 3000 high gives ratio_s 1.333, below
                                // ratio_r 1.5, so reqWidth becomes 640 / 3000 * 4000 = 853.3 and
                                // reqHeight stays 640; equal ratios leave the box unchanged.
                                if (puHeight > reqHeight || puWeight > reqWidth) {
                                    if (ratio_s < ratio_r) {
                                        reqWidth = reqHeight / (float)puHeight * puWeight;
                                    } else if (ratio_s > ratio_r) {
                                        reqHeight = reqWidth / (float)puWeight * puHeight;
                                    }
                                } else {
                                    reqHeight = puHeight;
                                    reqWidth = puWeight;
                                }
                            }
                            // The int casts truncate, so 853.3 is passed as 853.
                            options.inSampleSize = ImageUtils.calculateInSampleSize(options, (int)reqWidth, (int)reqHeight);
                            options.inJustDecodeBounds = false;
                            options.inDither = false;
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            options.inPurgeable = true;
                            options.inInputShareable = true;
                            options.inTempStorage = new byte[16 * 1024];
                            // An OutOfMemoryError from this decode is caught, so the stream is
                            // still closed and the path still posted.
                            try {
                                BitmapFactory.decodeStream(isc, null, options);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                            try {
                                isc.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Message m = new Message();
                            m.what = 0;
                            m.obj = picFilePathString;
                            // FinishHandler receives only the path and decodes the file again
                            // itself.
                            handler.sendMessage(m);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(Exception exption, String failmessages) {
                        // On failure no message is posted, so the ImageView keeps its current
                        // image.
                        CAMApp.getInstance().getAsyncTaskMap().remove(RequestURL.Path.PictureDownload.name() + "_" + DownloadPic.this.info.getMD5String());
                        CAMApp.getInstance().getDownFileRunnableControlInst().removeTask(threadid);
                    }
                });
                // The thread id is set before the task is added, and start is called with that
                // same id afterwards.
                downFile.setThreadID(threadid);
                CAMApp.getInstance().getDownFileRunnableControlInst().addTask(downFile);
                CAMApp.getInstance().getDownFileRunnableControlInst().start(threadid);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return null;
        }
    }
}
