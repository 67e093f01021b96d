/*
 * Shows a web page from a form row inside a WebView and handles files the page offers for
 * download. setData creates the WebView, loads the row's text as a URL and reports load progress
 * through the overlay and progress bar of a CustomFormDetailActivity host. A download request
 * first needs mounted external storage and storage permission. DownloaderTask then picks a file
 * name, fetches the file by HTTP GET off the UI thread, writes it through writeToSDCard into the
 * attachment directory and opens it. The downloadFile flag is set from the permission grant until
 * onPostExecute and keeps onPageFinished from hiding the overlay while a download runs.
 */
package com.cyvonia.cam.android.customform.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.eipnotice.utils.UrlUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FormWebView extends RelativeLayout {
    private Context mContext;
    private CustfPluginItem param;
    private WebView mWebView;
    /**
     * Query parameter whose value, when present, names the downloaded file.
     */
    private final String FILE_NAME = "fileName";
    /**
     * Attachment directory fixed at construction; every download is looked up and written here.
     */
    private String path;
    private boolean downloadFile = false;

    public FormWebView(Context context, CAMApp app, CustfPluginItem param) {
        super(context);
        this.mContext = context;
        this.param = param;
        // The WebView is built in setData rather than here, so nothing is shown until data
        // arrives.
        path = FileUtils.getAttachmentPathDir();
    }

    public void setData(CustfFormRowData data) {
        // A null row adds no view at all.
        if (data != null) {
            mWebView = new WebView(mContext);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadUrl(data.text);

            mWebView.getSettings().setJavaScriptEnabled(true);
//自适应屏幕
            mWebView.getSettings().setUseWideViewPort(true);
//设置可以支持缩放
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
//扩大比例的缩放
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // While a download is running the overlay stays up; onPostExecute hides it
                    // instead.
                    if (!downloadFile) {
                        if (mContext instanceof CustomFormDetailActivity) {
                            ((CustomFormDetailActivity) mContext).baffleLay.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // A load error hides the overlay regardless of the download flag, so a failed
                    // load does not leave it covering the form.
                    if (mContext instanceof CustomFormDetailActivity) {
                        ((CustomFormDetailActivity) mContext).baffleLay.setVisibility(View.GONE);
                    }
                }


                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // Progress 100 hides the overlay; any lower value shows it and copies the
                    // value into the host's progress bar, e.g. 40 sets the bar to 40.
                    if (newProgress == 100) {
                        if (mContext instanceof CustomFormDetailActivity) {
                            ((CustomFormDetailActivity) mContext).baffleLay.setVisibility(View.GONE);
                        }
                    } else {
                        if (mContext instanceof CustomFormDetailActivity) {
                            ((CustomFormDetailActivity) mContext).baffleLay
                                    .setVisibility(View.VISIBLE);
                            ((CustomFormDetailActivity) mContext).progressBar
                                    .setProgress(newProgress);
                        }
                    }
                }
            });
            mWebView.setDownloadListener(new WebDownLoadListener());

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height following the
            // page content.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -2);
            this.addView(mWebView, lp);
        }
    }


    /**
     * 自定义的下载监听器，负责获取下载链接并作相应的处理
     */
    private class WebDownLoadListener implements DownloadListener {
        /**
         * Only the URL is used; the other arguments are ignored.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String content,
                                    String mimetype, long len) {

            // Without mounted external storage only a toast appears and no download starts.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {// 判断手机内存
                T.showShort(mContext, "需要SD卡");
            } else {
                Helper.isStorageCanUse(mContext, new PermissionManager.PermissionsListener() {
                    @Override
                    public void onPermissionGranted() {
                        // The overlay change is posted with runOnUiThread so it runs on the UI
                        // thread whichever thread delivers the grant.
                        if (mContext instanceof CustomFormDetailActivity) {
                            ((CustomFormDetailActivity) mContext)
                                    .runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (mContext instanceof CustomFormDetailActivity) {
                                                ((CustomFormDetailActivity) mContext)
                                                        .baffleLay.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                        }
                        // Set before the task starts so that a page finishing during the download
                        // leaves the overlay visible.
                        downloadFile = true;
                        DownloaderTask task = new DownloaderTask();
                        task.execute(url);
                    }

                    @Override
                    public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedPermission) {
                        super.onPermissionDenied(deniedPermission);
                        // Activity hosts get a dialog leading to settings; other contexts get a
                        // toast through the application instance, since a dialog needs an
                        // Activity.
                        if (mContext instanceof Activity)
                        {
                            Helper.showGoSettingDlg((Activity)mContext, deniedPermission);
                        }
                        else
                        {
                            T.show(CAMApp.getInstance(),
                                    Helper.getNoPermissionString(deniedPermission));
                        }
                        // 全部或部分权限被拒绝
                    }
                });
            }

        }

    }

    /**
     * Copies the stream into path/fileName after checking storage and permission again; it is
     * called from doInBackground, and when storage is not mounted nothing is written, so the
     * task's existence check then yields null.
     */
    public void writeToSDCard(String fileName, InputStream input) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Helper.isStorageCanUse(mContext, new PermissionManager.PermissionsListener() {
                @Override
                public void onPermissionGranted() {
                    File file = new File(path, fileName);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);

                        // Copies in 2048-byte chunks until read returns -1 at end of stream,
                        // writing only the bytes read each time.
                        byte[] buffer = new byte[2048];
                        int length;

                        while ((length = input.read(buffer)) != -1) {
                            fos.write(buffer, 0, length);
                        }
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Deleting the partial file keeps the existence check in doInBackground
                        // from treating a broken copy as already downloaded.
                        file.delete();
                    }
                }

                @Override
                public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedPermission) {
                    super.onPermissionDenied(deniedPermission);
                    if (mContext instanceof Activity)
                    {
                        Helper.showGoSettingDlg((Activity)mContext, deniedPermission);
                    }
                    else
                    {
                        T.show(CAMApp.getInstance(),
                                Helper.getNoPermissionString(deniedPermission));
                    }
                    // 全部或部分权限被拒绝
                }
            });
        }
    }

    /**
     * 用于连接网络，获取文件下载连接
     */
    private class DownloaderTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... args) {
            String url = args[0];
            String fileName = null;

            // The fileName query value is tried first, else the URL-decoded last path segment;
            // e.g. a URL ending in /docs/report%20v1.pdf gives report v1.pdf.
            fileName = (String) UrlUtils.getQueryParams(url).get(FILE_NAME);
            if (StringUtil.isEmpty(fileName)) {
                fileName = URLDecoder.decode(url.substring(url.lastIndexOf("/") + 1));
            }
            if (!StringUtil.isEmpty(fileName)) {
                // getName keeps only the last path component, so a name such as sub/x.doc becomes
                // x.doc and the file stays directly inside path; . and .. are discarded.
                fileName = new File(fileName).getName();
                if (".".equals(fileName) || "..".equals(fileName)) {
                    fileName = null;
                }
            }
            if (StringUtil.isEmpty(fileName)) {
                // When no usable name remains, the MD5.encode result of the whole URL is used.
                fileName = MD5.encode(url);
            }
            // An existing file of that name is reused without any network request.
            if (new File(path, fileName).exists()) {
                return fileName;
            }
            String res = null;
            InputStream inputStream = null;
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                HttpResponse response = httpClient.execute(httpGet);
                // Only status 200 writes anything; other statuses, exceptions, or a file still
                // missing after the write all leave res null.
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    HttpEntity httpEntity = response.getEntity();
                    inputStream = httpEntity.getContent();
                    writeToSDCard(fileName, inputStream);
                    inputStream.close();
                    if (new File(path, fileName).exists()) {
                        res = fileName;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On failure, the overlay is hidden and downloadFile is cleared.
            if (result == null) {
                T.showShort(mContext, "连接错误！请稍后再试！");
                if (mContext instanceof CustomFormDetailActivity) {
                    ((CustomFormDetailActivity) mContext).baffleLay.setVisibility(View.GONE);
                }
                downloadFile = false;
                return;
            }
            // On success the directory is shown, the file is handed to OpenFileUtil, the overlay
            // is hidden and the flag is cleared so page loads control the overlay again.
            T.showShort(mContext, "已保存到" + path + "文件夹下");
            OpenFileUtil.openFile(mContext, path, result);
            if (mContext instanceof CustomFormDetailActivity) {
                ((CustomFormDetailActivity) mContext).baffleLay.setVisibility(View.GONE);
            }
            downloadFile = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
