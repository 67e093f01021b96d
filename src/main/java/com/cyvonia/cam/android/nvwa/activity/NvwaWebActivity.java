/*
 * Hosts a WebView whose URL either comes in the intent or is fetched by NvwaFunctionUrlTask for
 * the function matching the type extra. An intent URL first gets a token from NvwaTokenTask
 * through tokenHandler; a fetched URL goes through urlHandler without one. setUrlParams then
 * appends type-specific query parameters and "from=daka", and load configures and starts the
 * WebView. Pages call back through the "AndroidCall" bridge to step back or to broadcast a refresh
 * and close. Downloads run through DownloaderTask, which names, saves and opens files in the
 * attachment directory while the baffle layer is shown.
 */
package com.cyvonia.cam.android.nvwa.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.eipnotice.utils.MJavascriptInterface;
import com.cyvonia.cam.android.eipnotice.utils.UrlUtils;
import com.cyvonia.cam.android.nvwa.commom.NvwaFunction;
import com.cyvonia.cam.android.nvwa.task.NvwaFunctionUrlTask;
import com.cyvonia.cam.android.nvwa.task.NvwaTokenTask;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

/**
 * 女娲通用webview
 *
 */
public class NvwaWebActivity extends NavigationBaseActivity {
    /**
     * Query-parameter key that DownloaderTask checks first for a download's file name.
     */
    private final String FILE_NAME = "name";
    /**
     * Values of the "type" extra. The default of -1 matches neither, so no type-specific
     * parameters are added.
     */
    public static final int TYPE_FUNC = 1;
    public static final int BILL_DETAIL = 0;

    private WebView mWebView;
    private String path;
    private String id;
    private String taskId;
    /**
     * True while a download runs, so a finishing page load does not hide the baffle the download
     * showed.
     */
    private boolean downloadFile = false;
    private int type;
    private String url;
    private String entryid;//功能id


    private String typeId;//跳转后发送页面刷新广播用的typeid
    private String titleStr;
    private boolean showTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type", -1);
        // Attachment directory used both as the download target and as the containment base in
        // writeToSDCard.
        path = FileUtils.getAttachmentPathDir();
        url = getIntent().getStringExtra("url");
        entryid = getIntent().getStringExtra("entryid");
        taskId = getIntent().getStringExtra("taskid");
        typeId = getIntent().getStringExtra("typeid");
        titleStr = getIntent().getStringExtra("title");
        showTitle = getIntent().getBooleanExtra("showtitle",false);
        initView();

        // Hidden again when the page finishes, on a load error, on a task failure message, or
        // after a download completes.
        baffleLayer.setVisibility(View.VISIBLE);
        // Without an intent URL, the URL is looked up by function key. getType only yields a key
        // for BILL_DETAIL and null for any other type.
        if(StringUtil.isEmpty(url)){
            new NvwaFunctionUrlTask(NvwaWebActivity.this,urlHandler,null).query(getType());
        }else{
            new NvwaTokenTask(NvwaWebActivity.this,tokenHandler,null).query();
        }
    }

    private String getType(){
        switch (type) {
            case BILL_DETAIL:
                return NvwaFunction.VabillDetail.getKey();

            default:
                break;
        }
        return null;
    }

    /**
     * what 0 carries the token in obj, and what 2 carries an error message to show. Other codes
     * are ignored, which leaves the baffle visible.
     */
    private Handler tokenHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0 :
                    String token = (String) msg.obj;
                    // false means the token is appended before the other parameters.
                    setUrlParams(token,false);
                    load(url);
                    break;
                case 2 :
                    String message = (String) msg.obj;
                    T.show(NvwaWebActivity.this, message);
                    baffleLayer.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    private Handler urlHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0 :
                    // The fetched URL replaces the field, and no token is appended for it.
                    url = (String) msg.obj;
                    setUrlParams(null,true);
                    load(url);
                    break;
                case 2 :
                    String message = (String) msg.obj;
                    T.show(NvwaWebActivity.this, message);
                    baffleLayer.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the final URL in place on the url field. For example, url "page", token "abc", type
     * BILL_DETAIL and taskId "t1" give "page?token=abc&fromType=0&taskCode=t1&from=daka".
     */
    private void setUrlParams(String token, boolean fromFunc){
        if(!fromFunc){
            // Picks "&" if the URL already has a "?" or "&" anywhere, and "?" otherwise.
            if(url.indexOf("?")!=-1||url.indexOf("&")!=-1){
                url = url + "&token=" + token;
            }else{
                url = url + "?token=" + token;
            }
        }
        // Parameters from here on always start with "&", so a fetched URL is extended as it comes.
        switch (type) {
            case BILL_DETAIL:
                url = url + "&fromType=0&taskCode=" + taskId;
                break;
            case TYPE_FUNC:
                url = url + getUrlByFunc(entryid);
                break;

            default:
                break;
        }
        url = url + "&from=daka";
    }

    /**
     * For example, title "Sales" and id "42" give "&noTab=false&title=Sales&code=42". The title is
     * not encoded, and a null title is concatenated as the text "null".
     */
    private String getUrlByFunc(String id){
        String ret = "";
        String params = "&noTab=false&title=" + titleStr;
        if (!TextUtils.isEmpty(id)) {
            ret = params + "&code=" + id;
        } else {
            ret = params;
        }
        return ret;
    }

    private void initView() {
        // layout and title come from NavigationBaseActivity. Without showtitle the bar is hidden,
        // and the page's own title is never shown.
        if(showTitle){
            layout.setVisibility(View.VISIBLE);
            if(!StringUtil.isEmpty(titleStr))title.setText(titleStr);
        }else{
            layout.setVisibility(View.GONE);
        }

        // The WebView is created in code and added to body filling its parent.
        mWebView = new WebView(this);
        body.addView(mWebView, Helper.fillparent);
    }

    private void load(String url) {
        mWebView.loadUrl(url);
        // Registers the "imagelistener" object that the script injected in onPageFinished calls.
        mWebView.addJavascriptInterface(new MJavascriptInterface(NvwaWebActivity.this, new String[1]), "imagelistener");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);

        //必须开启的属性
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Leaves the baffle up if a download is in progress.
                if (!downloadFile) {
                    baffleLayer.setVisibility(View.GONE);
                }

                // Gives every img element on the page a click handler that passes its src to
                // imagelistener.openImage. It runs after each finished load, because a new page
                // has new elements.
                view.loadUrl("javascript:(function(){" +
                        "var objs = document.getElementsByTagName(\"img\"); " +
                        "for(var i=0;i<objs.length;i++)  " +
                        "{"
                        + "    objs[i].onclick=function()  " +
                        "    {  " +
                        "          window.imagelistener.openImage(this.src);  " +
                        "    }  " +
                        "}" +
                        "})()");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hides the baffle on a load error so the screen is not left blocked.
                baffleLayer.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Uses the page's title only when the bar is visible and no title was passed in.
                if(showTitle && StringUtil.isEmpty(titleStr)){
                    NvwaWebActivity.this.title.setText(title);
                }
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides the horizontal bar at 100 percent; below that it shows the bar and updates
                // the progress value.
                if (newProgress == 100) {
                    hprogressBar.setVisibility(View.GONE); // 加载完网页进
                } else {
                    hprogressBar.setProgress(newProgress);
                    hprogressBar.setVisibility(View.VISIBLE);
                }
            }

        });

        mWebView.setDownloadListener(new WebDownLoadListener());
        // Exposes AndroidtoJs to page scripts as "AndroidCall".
        mWebView.addJavascriptInterface(new AndroidtoJs(), "AndroidCall");
    }

    private class WebDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Requires mounted external storage; otherwise it shows a notice and starts no
            // download.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                T.showShort(NvwaWebActivity.this, "需要SD卡");
                return;
            }

            NvwaWebActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    baffleLayer.setVisibility(View.VISIBLE);
                }
            });
            // Set before the task starts; onPostExecute clears it.
            downloadFile = true;
            new DownloaderTask().execute(url);
        }
    }

    /**
     * Does nothing when storage is not mounted. It also writes nothing when the name resolves
     * outside path: for example, "../x" fails the canonical prefix check and the method returns.
     * The caller detects both cases by checking that the file exists afterwards.
     */
    public void writeToSDCard(String name, InputStream is) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = new File(path, name);
            FileOutputStream fos = null;

            try {
                String baseDir = new File(path).getCanonicalPath();
                if (!file.getCanonicalPath().startsWith(baseDir + File.separator)) {
                    return;
                }
                fos = new FileOutputStream(file);
                // Copies the stream in 2048-byte chunks until read returns -1.
                byte[] bt = new byte[2048];
                int i = 0;
                while ((i = is.read(bt)) != -1) {
                    fos.write(bt, 0, i);
                }
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
                throw new RuntimeException(e);
            }
        }
    }

    //javascript和android交互
    public class AndroidtoJs {
        /**
         * Steps back in the WebView history if it can; otherwise closes the screen.
         */
        @JavascriptInterface
        public void goBack() {
            NvwaWebActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mWebView.canGoBack())
                        mWebView.goBack();
                    else
                        finish();
                }

            });
        }

        /**
         * 任务详情
         */
        @JavascriptInterface
        public void dakaAudit(String s) {
            // Broadcasts the refresh only for BILL_DETAIL with an id, but closes the screen in
            // every case.
            NvwaWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (type == BILL_DETAIL && !StringUtil.isEmpty(id)) {
                        Intent it = new Intent(
                                "upload_todo_list_filter");
                        it.putExtra("id", id);
                        it.putExtra("typeid", typeId);
                        it.putExtra("function", 26);
                        sendBroadcast(it);
                    }
                    finish();
                }
            });

        }
    }

    //下载文件
    private class DownloaderTask extends AsyncTask<String, Void, String> {
        public DownloaderTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Name sources in order: the "name" query parameter, then the decoded last path
            // segment, then the URL's MD5 plus its extension from the last ".". Any non-empty name
            // also passes through getFileNameByOssid with the URL's MD5.
            String urlString = params[0];
            String filename = null;
            int lastSplash = urlString.lastIndexOf("/");
            Map<String, String> maps = UrlUtils.getQueryParams(urlString);
            filename = maps.get(FILE_NAME);
            if (StringUtil.isEmpty(filename))
                filename = URLDecoder.decode(urlString.substring(lastSplash + 1));
            if (StringUtil.isEmpty(filename)) {
                String fileName = MD5.encode(urlString);
                String end = urlString.substring(urlString.lastIndexOf("."));
                if (StringUtil.isEmpty(end)) {
                    filename = fileName;
                } else {
                    filename = fileName + end;
                }
            } else {
                filename = CustfFileUtils.getFileNameByOssid(MD5.encode(urlString), filename);
            }
            // Strips any directory part the earlier steps left in the name.
            filename = getLastPathSegment(filename);
            File file = new File(path, filename);

            // An existing file of that name is returned without any network access.
            if (file.exists()) {
                return filename;
            } else {
                HttpURLConnection urlConnection = null;

                try {
                    URL url = new URL(urlString);

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(20000);
                    urlConnection.setReadTimeout(20000);

                    // A Content-Disposition file name overrides the derived one. For example,
                    // attachment; filename="a%20b.pdf" yields "a%20b.pdf" with quotes after the
                    // 9-character marker, then decodes to "a b.pdf" and loses its quotes.
                    String name = urlConnection.getHeaderField("Content-Disposition");
                    if (!TextUtils.isEmpty(name) && name.indexOf("filename=") != -1) {
                        filename = name.substring(name.indexOf("filename=") + 9);
                        filename = URLDecoder.decode(filename, "UTF-8");
                        filename = filename.replaceAll("\"", "");
                        filename = getLastPathSegment(filename);
                    }

                    InputStream is = urlConnection.getInputStream();
                    writeToSDCard(filename, is);
                    is.close();
                    // Catches the case where writeToSDCard returned without writing anything.
                    if (!new File(path, filename).isFile()) {
                        return null;
                    }
                } catch (Exception e) {
                    // Any exception, including the unchecked ones thrown by writeToSDCard, makes
                    // the result null.
                    return null;
                } finally {                // 与服务端建立联系的通道应该在finally中关闭
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                return filename;
            }
        }

        /**
         * Cuts at the last forward slash or backslash, whichever comes later; for example,
         * "a/b\c.txt" gives "c.txt".
         */
        private String getLastPathSegment(String name) {
            if (name == null) {
                return null;
            }
            int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
            return index >= 0 ? name.substring(index + 1) : name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... progresses) {
            super.onProgressUpdate(progresses);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Hides the baffle and clears the download flag before reporting. A non-null name is shown
         * as saved under path and then opened.
         */
        @Override
        protected void onPostExecute(String filename) {
            super.onPostExecute(filename);
            baffleLayer.setVisibility(View.GONE);
            downloadFile = false;
            if (filename == null) {
                T.showShort(NvwaWebActivity.this, "连接错误！请稍后再试！");
            } else {
                T.showShort(NvwaWebActivity.this, "已保存到" + path
                        + "文件夹下");

                OpenFileUtil.openFile(NvwaWebActivity.this, path, filename);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Glide's disk cache must be cleared off the main thread, so a separate thread does it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Glide.get(NvwaWebActivity.this).clearDiskCache();
            }
        }).start();

        // Glide's memory cache must be cleared on the main thread, which is the thread this runs
        // on.
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on the first down event of a back press. It goes back in the WebView history
        // and consumes the event, or finishes the screen and still passes the event on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
