/*
 * Shows a network image in an ImageView and caches it as a file in the Weex directory, named from
 * the URL. LoadImage tries to decode that cached file in the background. On a miss, downloadPhoto
 * and downloadPic start a DownFile for the URL through the app's download controller, and on
 * success GetUrlHandler decodes the same cached file into the view. getNameFromPath supplies the
 * single name used for the cache file, the download's file name and its thread id.
 */
package com.cyvonia.cam.android.week.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.File;
import java.util.ArrayList;

// 针对网络图片加载
public class WeexNetworkPicDownloadUtil {
    private CAMApp app = CAMApp.getInstance();

    public void loadImage(final ImageView view, final String url) {
        // The argument to execute is not read; the URL travels in the task.
        new LoadImage(view, url).execute("");
    }

    private class LoadImage extends AsyncTask<String, Integer, Bitmap> {
        String url;
        ImageView view;

        public LoadImage(ImageView view, String url) {
            super();
            this.view = view;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            // Reads the cache file named by getNameFromPath. When that file is missing or
            // undecodable, decodeFile gives null and onPostExecute falls back to downloading.
            String filePath = FileUtils.getWeexPathDir() + File.separator
                    + getNameFromPath(url);
            try {
                bitmap = BitmapFactory.decodeFile(filePath);
            } catch (Exception e) {

            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                view.setImageBitmap(result);
            } else {
                downloadPhoto(view, url);
            }
        }
    }

    public String getNameFromPath(String path) {
        int beginIndex = path.lastIndexOf("/");
        int endIndex = path.lastIndexOf("?");
        String name = "";
        if (endIndex > -1) {
            name = path.substring(beginIndex + 1, endIndex);
        } else {
            name = path.substring(beginIndex + 1);
        }
        name = name.replace(".png", "");
        name = name.replace(".jpg", "");
        name += ".cam";
        return name;
    }

    /**
     * Redraws one view once its download completes; only message 0 is acted on.
     */
    private class GetUrlHandler extends Handler {

        private ImageView view;
        private String url;

        public GetUrlHandler(ImageView view, String url) {
            this.view = view;
            this.url = url;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0: {
                // Reads the cache file by the same derived name, so a completed download shows
                // without another request; a null decode leaves the view unchanged.
                String filePath = FileUtils.getWeexPathDir() + File.separator
                        + getNameFromPath(url);
                try {
                    Bitmap bm = BitmapFactory.decodeFile(filePath);
                    if (bm != null) {
                        view.setImageBitmap(bm);
                    }
                } catch (Exception e) {

                }
                break;
            }

            }
            super.handleMessage(msg);
        }

    }

    private void downloadPhoto(final ImageView view, String url) {
        // Returns early when the in-flight map already holds a task under this URL's key.
        if (app.getAsyncTaskMap().containsKey(
                RequestURL.Path.PictureDownload.name() + "_"
                        + getNameFromPath(url))) {
            return;
        }
        if (!StringUtil.isEmpty(url)) {
            downloadPic(view, url);
            return;
        }
    }

    private void downloadPic(final ImageView view, final String url) {
        try {
            if (app.getAsyncTaskMap().containsKey(
                    RequestURL.Path.PictureDownload.name()
                            + getNameFromPath(url))) {
                return;
            }
            final GetUrlHandler getUrlHandler = new GetUrlHandler(view, url);
            if (!StringUtil.isEmpty(url)) {
                // The derived name serves both as the DownFile name and as its controller thread
                // id, so starting and removing the task use the same key.
                final String threadid = getNameFromPath(url);
                DownFile df = new DownFile(url,
                        getNameFromPath(url), 2000,
                        new ArrayList<>(), new FileListener() {
                            @Override
                            public void onSuccess(String path, byte[] b) {
                                app.getAsyncTaskMap().remove(
                                        RequestURL.Path.PictureDownload.name()
                                                + getNameFromPath(url));
                                CAMApp.getInstance()
                                        .getDownFileRunnableControlInst()
                                        .removeTask(threadid);
                                Message msg = new Message();
                                msg.what = 0;
                                getUrlHandler.sendMessage(msg);
                            }

                            @Override
                            public void onProgress(long sum, long total) {

                            }

                            @Override
                            public void onFailure(Exception e, String url) {
                                // On failure only the controller task is removed; nothing is
                                // drawn, so the view keeps what it showed.
                                CAMApp.getInstance()
                                        .getDownFileRunnableControlInst()
                                        .removeTask(threadid);
                            }
                        });
                df.setThreadID(threadid);
                CAMApp.getInstance().getDownFileRunnableControlInst()
                        .addTask(df);
                CAMApp.getInstance().getDownFileRunnableControlInst()
                        .start(threadid);
            }
        } catch (Exception e) {
        }
    }

    private String getPathByFunction(int what) {
        return FileUtils.getFullImageDownPathDir();
    }

}
