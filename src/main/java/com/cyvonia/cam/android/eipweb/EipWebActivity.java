/*
 * Shows one of three web pages in a WebView, chosen by the intent's "type" extra. onCreate reads
 * the extras and builds the view. queryUrl then posts a request whose path depends on the type,
 * and GetUrlTask's reply supplies the page address that load configures and opens. Image taps in
 * the page reach MJavascriptInterface through injected JavaScript. Downloads go through
 * WebDownLoadListener and DownloaderTask, which save into the attachment folder and then open the
 * file. The downloadFile flag and the baffleLayer overlay are shared between the page callbacks
 * and the download task.
 */
package com.cyvonia.cam.android.eipweb;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.eipnotice.utils.MJavascriptInterface;
import com.cyvonia.cam.android.eipnotice.utils.UrlUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class EipWebActivity extends NavigationBaseActivity
{
    /**
     * Values of the "type" extra; getPath and setTitle treat any other value like FILE_MANAGE.
     */
    public static final int FILE_MANAGE = 0;
    
    public static final int ADDRESS_BOOK = 1;
    
    public static final int CTRIP_ORDER = 2;
    
    /**
     * Query parameter of a download URL that carries the file name.
     */
    private final String FILE_NAME = "name";
    
    private CAMApp app;
    
    private WebView mWebView;
    
    private String backStr;
    
    /**
     * Attachment folder where downloads are saved and where existing copies are looked up.
     */
    private String path;
    
    private int pushType;
    
    /**
     * While true, onPageFinished leaves the overlay up until the download task finishes.
     */
    private boolean downloadFile = false;// 是否正在下载的标记
    
    private int type = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app = CAMApp.getInstance();
        backStr = getIntent().getStringExtra("back");
        // Defaults to FILE_MANAGE when the extra is missing.
        type = getIntent().getIntExtra("type", FILE_MANAGE);
        path = FileUtils.getAttachmentPathDir();
        
        initView();
        queryUrl();
    }
    
    private void queryUrl()
    {
        // The overlay stays up until the page finishes, the page fails, or the address request
        // fails.
        baffleLayer.setVisibility(View.VISIBLE);
        HttpPost request = new HttpPost(
                CAMApp.getInstance().getRequestUrl().req(getPath(type)));
        // The JSON reply is handled in GetUrlTask.onPostExecute, which calls load on success.
        new GetUrlTask(this, null, null)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
                        request));
    }
    
    
    /**
     * Maps the type to the server path for the page address; unknown types fall back to the
     * file-management path.
     */
    private RequestURL.Path getPath(int type) {
        RequestURL.Path p;
        switch (type) {
            case FILE_MANAGE:
                p = RequestURL.Path.getFileManageUrl;
                break;
                case ADDRESS_BOOK:
                p = RequestURL.Path.getAddressBookUrl;
                break;
                case CTRIP_ORDER:
                p = RequestURL.Path.getCtripOrderUrl;
                break;
            default:
                p = RequestURL.Path.getFileManageUrl;
                break;
        }
        return p;
    }
    
    private void initView()
    {
        setTitle();
        if (StringUtil.isEmpty(backStr))
        {
            backText.setText("返回");
        }
        else
        {
            backText.setText(backStr);
        }
        // 实例化WebView对象
        mWebView = new WebView(this);
        
        // The WebView is created in code and fills the body container of the base activity.
        body.addView(mWebView, Helper.fillparent);
        backLayout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                // The address book skips WebView history and always closes the screen.
                if (type == ADDRESS_BOOK) {
                    finish();
                    return;
                }
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }
    
    
    private void setTitle() {
        switch (type) {
            case FILE_MANAGE:
                title.setText("文档管理");
                break;
            case ADDRESS_BOOK:
                title.setText("通讯录");
                break;
            case CTRIP_ORDER:
                title.setText("携程订票");
                break;
        
            default:
                title.setText("文档管理");
                break;
        }
    }
    
    // 网页跳转
    private void load(String url)
    {
        // 调整WebView参数
        mWebView.loadUrl(url);
        // Registered under "imagelistener", the same name the injected script calls; the
        // one-element array is filled by openImage with the tapped image.
        mWebView.addJavascriptInterface(
                new MJavascriptInterface(this, new String[1]), "imagelistener");
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A wide viewport together with overview mode fits the page to the screen width.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings()
                .setLayoutAlgorithm(
                        WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // 设置插件
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        
        // 设置WebViewClient，解决跳转问题
        mWebView.setWebViewClient(new WebViewClient()
        {
            
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // While a download runs, hiding the overlay is left to
                // DownloaderTask.onPostExecute.
                if (!downloadFile)
                    baffleLayer.setVisibility(View.GONE);
                // On address-book and file pages, every img present at this point gets a click
                // handler that passes its src to openImage, opening the native photo browser.
                if ( type == ADDRESS_BOOK || type == FILE_MANAGE) {
                    view.loadUrl("javascript:(function(){"
                            + "var objs = document.getElementsByTagName(\"img\"); "
                            + "for(var i=0;i<objs.length;i++)  " + "{"
                            + "    objs[i].onclick=function()" + "      {"
                            + "          window.imagelistener.openImage(this.src);"
                            + "      }" + "  }" + "})()");
                }
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                baffleLayer.setVisibility(View.GONE);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                //携程订单页中拦截跳转到携程首页的网址
                if (type == CTRIP_ORDER && "https://ct.ctrip.com/online/home".equals(url)) {
                    // Returning true cancels that navigation; every other URL loads in the WebView
                    // as usual.
                    return true;
                }
                return false;
            }
            
        });
        // 进度条
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                // 动态的设置进度条
                if (newProgress == 100)
                {
                    // At 100 the bar hides; any lower value shows the bar at that progress.
                    hprogressBar.setVisibility(View.GONE);
                }
                else
                {
                    hprogressBar.setProgress(newProgress);
                    hprogressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        
        // 添加下载监听，自行下载文件
        mWebView.setDownloadListener(new WebDownLoadListener());
    }
    
    /**
     * Downloads one URL into the attachment folder in the background and returns the stored file
     * name, or null on failure or when the name would land outside the folder.
     */
    private class DownloaderTask extends AsyncTask<String, Void, String>
    {
        
        @Override
        protected String doInBackground(String... params)
        {
            String urlstirng = params[0];// 下载地址的一个网络请求串
            // The name comes from the "name" query parameter, or else the URL-decoded last path
            // segment; getName then drops any directory parts, so ".../a%20b.pdf" gives "a b.pdf".
            String filename = UrlUtils.getQueryParams(urlstirng)
                    .get(FILE_NAME);
            if (StringUtil.isEmpty(filename)) {
                filename = URLDecoder.decode(urlstirng.substring(urlstirng.lastIndexOf("/") + 1));
            }
            if (!StringUtil.isEmpty(filename)) {
                filename = new File(filename).getName();
            }
            String md5Name;
            // With no name, the stored name is the MD5 of the URL plus the text from its last dot;
            // a URL ending in ".pdf" gives the hash followed by ".pdf".
            if(StringUtil.isEmpty(filename)) {
                md5Name = MD5.encode(urlstirng);
                String exitedName = urlstirng.substring(urlstirng.lastIndexOf("."));
                if(!StringUtil.isEmpty(exitedName)){//拼接扩展名
                    md5Name += exitedName;
                }
            }else {
                // With a name, CustfFileUtils builds the stored name from the URL hash and that
                // name.
                md5Name = CustfFileUtils.getFileNameByOssid(MD5.encode(urlstirng), filename);
            }
            File mFile = new File(path, md5Name);
            // Rejects any stored name whose canonical path lies outside the attachment folder.
            if (!isInsideDir(new File(path), mFile))
            {
                return null;
            }
            if (mFile.exists())
            { // 文件已经存在了就不用下载了
                return md5Name;
            }
            URL url = null;
            HttpURLConnection conn = null;
            
            try
            {
                url = new URL(urlstirng);
                conn = (HttpURLConnection)url.openConnection();
                // Timeouts of 20 seconds apply to both connect and read; any exception, including
                // those rethrown by writeToSDCard, makes the task return null.
                conn.setConnectTimeout(20 * 1000);
                conn.setReadTimeout(20 * 1000);
                
                InputStream input = conn.getInputStream();
                writeToSDCard(md5Name, input);// 写入SDCard
                input.close();
            }
            catch (Exception e)
            {
                return null;
            }
            finally
            {
                
                if (conn != null)
                {
                    conn.disconnect();
                }
            }
            
            return md5Name;
        }
        
        /**
         * Compares canonical paths; the added trailing separator stops a sibling such as "attach2"
         * from matching the base "attach". An IOException counts as outside.
         */
        private boolean isInsideDir(File dir, File file)
        {
            try
            {
                String base = dir.getCanonicalPath();
                if (!base.endsWith(File.separator))
                {
                    base += File.separator;
                }
                return file.getCanonicalPath().startsWith(base);
            }
            catch (IOException e)
            {
                return false;
            }
        }
        
        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // The overlay and downloadFile are reset on both success and failure; only a non-null
            // name goes on to be opened from path.
            baffleLayer.setVisibility(View.GONE);
            downloadFile = false;
            if (result == null)
            {
                T.showShort(EipWebActivity.this, "连接错误！请稍后再试！");
                return;
            }
            
            T.showShort(EipWebActivity.this, "已保存到" + path + "文件夹下");
            OpenFileUtil.openFile(EipWebActivity.this, path,result);
        }
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        
        @Override
        protected void onProgressUpdate(Void... values)
        {
            super.onProgressUpdate(values);
        }
        
    }
    
    /**
     * Copies the stream to path/fileName in 2 KB chunks, only while external storage is mounted;
     * otherwise it writes nothing and returns normally.
     */
    public void writeToSDCard(String fileName, InputStream input)
    {
        // 判断SD卡是否已挂载
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist)
        {
            File file = new File(path, fileName);
            try
            {
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024 * 2];
                int len;
                while ((len = input.read(buffer)) != -1)
                {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
            }
            catch (FileNotFoundException e)
            {
                // Errors become RuntimeExceptions, which DownloaderTask turns into a null result;
                // the partial file is deleted only in the IOException branch.
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                file.delete();
                throw new RuntimeException(e);
            }
        }
    }
    
    private class WebDownLoadListener implements DownloadListener
    {
        @Override
        public void onDownloadStart(final String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength)
        {
            // Downloads need mounted external storage; without it the user is told and no task
            // starts.
            if(!android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                T.showShort(EipWebActivity.this,"需要SD卡");
                return;
            }
            // The overlay is raised on the UI thread and downloadFile is set before the task
            // starts, so a later onPageFinished does not hide the overlay.
            EipWebActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    baffleLayer.setVisibility(View.VISIBLE);
                }
            });
            
            downloadFile = true;
            new DownloaderTask().execute(url);
        }
        
    }
    
    @Override
    protected void onDestroy()
    {
        // Glide needs disk-cache clearing off the main thread and memory clearing on it, hence the
        // separate thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Glide.get(EipWebActivity.this).clearDiskCache();
            }
        }).start();
        Glide.get(this).clearMemory();
        
        super.onDestroy();
    }
    
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_BACK:
                // Acts only on the first key-down of Back: the address book closes; otherwise the
                // WebView goes back one page and consumes the event, or the screen closes.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0)
                {
                    if (type == ADDRESS_BOOK) {
                        finish();
                    }
                    else if (mWebView.canGoBack())
                    {
                        mWebView.goBack();
                        return true;
                    }
                    else
                    {
                        finish();
                    }
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }
    
    public class GetUrlTask extends BaseAsyncTask
    {
        
        public GetUrlTask(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap)
        {
            super(context, handler, taskMap);
        }
        
        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            // A cancelled task only sends what 101 to the handler, if there is one.
            if (isCancelled())
            {
                if (mHandler != null)
                {
                    mHandler.sendEmptyMessage(101);
                }
                return;
            }
            if (Helper.check(result))
            {
                // On a valid reply the "url" field is the address that load opens.
                String url = result.optString("url");
                load(url);
            }
            else
            {
                baffleLayer.setVisibility(View.GONE);
                // Error text is taken from "explanation", then "message", then "msg", with a fixed
                // fallback when all three are empty or missing.
                String msg = result.optString("explanation", "");
                if (msg.length() == 0)
                {
                    msg = result.optString("message", "");
                }
                if (msg.length() == 0)
                {
                    msg = result.optString("msg", "请求错误");
                }
                T.show(EipWebActivity.this, msg);
            }
            
        }
        
        @Override
        protected JSONObject doInBackground(HttpJson... params)
        {
            return super.doInBackground(params);
        }
        
    }
    
}
