/*
 * Loads an image identified by a file id into an ImageView, first from a local cache file and
 * otherwise by asking the server for a download URL and then downloading the file. LoadImage
 * decodes "<weex dir>/<id>.cam" in the background. On a miss, downloadPhoto posts the id to the
 * DiskGetUrl endpoint through GetDownloadUrlTask, whose reply reaches GetUrlHandler. That handler
 * starts a DownFile through the app's download controller, and on success downFinishHandler reads
 * the same .cam file into the view. The app's async-task map, keyed "PictureDownload_<id>", marks
 * an id as in flight so that repeated loads do not send a second request.
 */
package com.cyvonia.cam.android.week.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.task.GetDownloadUrlTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.taobao.weex.WXSDKInstance;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

// 针对本地路径的下载
public class WeexNativePicDownloadUtil {

    private WXSDKInstance mInstance;
    /**
     * Shared application object; its async-task map and download controller coordinate requests
     * across loader instances.
     */
    private CAMApp app = CAMApp.getInstance();

    // 外层的wxinstance
    public WeexNativePicDownloadUtil() {
        this.mInstance = mInstance;
    }

    public void loadImage(final ImageView view, final String path) {
        // doInBackground does not read the string argument; the view and path travel in the task's
        // fields.
        new LoadImage(view, path).execute("");
    }

    private class LoadImage extends
            AsyncTask<String, Integer, Bitmap> {
        String fileid;
        ImageView view;

        public LoadImage(ImageView view, String path) {
            super();
            this.view = view;
            // Every "$" is removed from the path to form the id, so "$123" becomes "123".
            fileid = getNameFromPath(path);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            // The cache name is the id plus ".cam". downFinishHandler reads the same name after a
            // download, so the two must stay in step.
            String myPath = FileUtils.getWeexPathDir() + File.separator
                    + fileid + ".cam";
            try {
                // decodeFile yields null for a missing or undecodable file, which sends
                // onPostExecute down the download path.
                bitmap = BitmapFactory.decodeFile(myPath);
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
                // A cache miss starts a network fetch; the view keeps whatever it showed until
                // that fetch finishes.
                downloadPhoto(view, fileid);
            }
        }
    }

    public String getNameFromPath(String path){
        return path.replace("$","");
    }


    /**
     * Receives the URL-lookup result for one id and view, then drives the file download for that
     * id.
     */
    private class GetUrlHandler extends Handler {

        private ImageView view;
        private String fileId;

        public GetUrlHandler(ImageView view, String fileId) {
            this.fileId = fileId;
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // The reply carries the download URL under "extra_url" and request headers
                    // under "extra_heads". The headers are passed unchanged to DownFile.
                    if (msg.obj != null && msg.obj instanceof Bundle) {
                        Bundle b = (Bundle) msg.obj;
                        String url = b.getString("extra_url");
                        ArrayList temp = (ArrayList) b
                                .getSerializable("extra_heads");
                        if (!StringUtil.isEmpty(url)) {
                            // The id doubles as the download controller's thread id, so addTask,
                            // start and the later removeTask all refer to the same entry.
                            final String threadid = fileId;
                            DownFile df = new DownFile(url, fileId, 2000, temp,
                                    new FileListener() {

                                        @Override
                                        public void onSuccess(String url,
                                                byte[] b) {
                                            // Both success and failure drop the in-flight map
                                            // entry and the controller task, so a later load of
                                            // the same id can try again.
                                            app.getAsyncTaskMap()
                                                    .remove(RequestURL.Path.PictureDownload
                                                            .name()
                                                            + "_"
                                                            + fileId);
                                            CAMApp.getInstance()
                                                    .getDownFileRunnableControlInst()
                                                    .removeTask(threadid);
                                            Message msg = new Message();
                                            msg.what = 0;
                                            // Decoding is handed to downFinishHandler rather than
                                            // done in the listener, so the view is touched on the
                                            // Looper that was current when this GetUrlHandler was
                                            // built.
                                            downFinishHandler.sendMessage(msg);
                                        }

                                        @Override
                                        public void onProgress(long sum,
                                                long total) {

                                        }

                                        @Override
                                        public void onFailure(Exception e,
                                                String url) {
                                            app.getAsyncTaskMap()
                                                    .remove(RequestURL.Path.PictureDownload
                                                            .name()
                                                            + "_"
                                                            + fileId);
                                            CAMApp.getInstance()
                                                    .getDownFileRunnableControlInst()
                                                    .removeTask(threadid);
                                        }
                                    });
                            df.setThreadID(threadid);
                            CAMApp.getInstance()
                                    .getDownFileRunnableControlInst()
                                    .addTask(df);
                            CAMApp.getInstance()
                                    .getDownFileRunnableControlInst()
                                    .start(threadid);
                        }
                    }
                    break;
                }
                // For results 101 and 9702 only the in-flight entry is removed, so no download
                // starts and the id can be requested again.
                case 101: {
                    if (app != null && !StringUtil.isEmpty(fileId)) {
                        app.getAsyncTaskMap().remove(
                                RequestURL.Path.PictureDownload.name() + "_"
                                        + fileId);
                    }
                    break;
                }
                case 9702: {
                    if (app != null && !StringUtil.isEmpty(fileId)) {
                        app.getAsyncTaskMap().remove(
                                RequestURL.Path.PictureDownload.name() + "_"
                                        + fileId);
                    }
                    break;
                }

            }
            super.handleMessage(msg);
        }

        /**
         * Built with the no-argument Handler constructor, so it dispatches on the Looper of the
         * thread that constructs the enclosing GetUrlHandler.
         */
        private Handler downFinishHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    String filePath = FileUtils.getWeexPathDir()
                            + File.separator + fileId + ".cam";
                    try {
                        Bitmap bm = BitmapFactory.decodeFile(filePath);
                        // A null decode leaves the view as it was.
                        if (bm != null) {
                            view.setImageBitmap(bm);
                        }
                    } catch (Exception e) {

                    }
                }
                super.handleMessage(msg);
            };
        };

    }

    private void downloadPhoto(final ImageView view, String fileId) {
        // An entry under "PictureDownload_<id>" means a lookup or download for this id is already
        // running, so the call returns instead of duplicating it.
        if (app.getAsyncTaskMap().containsKey(
                RequestURL.Path.PictureDownload.name() + "_" + fileId)) {
            return;
        }
        if (!StringUtil.isEmpty(fileId)) {
            try {
                GetUrlHandler handler = new GetUrlHandler(view, fileId);
                GetDownloadUrlTask getDownUrl = new GetDownloadUrlTask(
                        CAMApp.getInstance(), handler, null, null);
                HttpPost post = new HttpPost(CAMApp.getInstance()
                        .getRequestUrl().req(RequestURL.Path.DiskGetUrl));
                JSONObject obj = new JSONObject();
                // The request body is a UTF-8 JSON object such as {"fileid":"123"}, posted to the
                // DiskGetUrl address built by the app's RequestURL.
                obj.put("fileid", fileId);
                post.setEntity(new StringEntity(obj.toString(), "utf-8"));
                getDownUrl.executeOnExecutor(
                        ThreadUtilUnlimited.getThreadPoolExecutor(),
                        new HttpJson(post));
                // The task is registered after it starts, under the same key that is checked above
                // and removed by the handler.
                app.getAsyncTaskMap().put(
                        RequestURL.Path.PictureDownload.name() + "_" + fileId,
                        getDownUrl);
            } catch (Exception e) {
            }
        }
    }



}
