/*
 * Hosts a WebView that fills this RelativeLayout and shows a web address book page. queryUrl posts
 * a JSON request in the background through GetUrlTask. On success the task's onPostExecute calls
 * load, which opens the returned address, sets up the WebView and registers two JavaScript
 * bridges. The page can then call AndroidCall.enterStaffDetailInApp to open a staff profile
 * screen, using the staffMap read when the view was built. The context must be an OrgaActivity,
 * whose uploadPlate and bafflePlate fields are handed to Helper around the request and the page
 * load.
 */
package com.cyvonia.cam.android.communication.organization.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.organization.activity.OrgaActivity;
import com.cyvonia.cam.android.eipnotice.utils.MJavascriptInterface;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class WorkPlaceView extends RelativeLayout {
    private WebView mWebView;
    private Context mContext;
    /**
     * Staff keyed by their staffid string, taken once from CAMApp for the current tenant in the
     * constructor and read only by the JavaScript bridge.
     */
    private HashMap<String, Staff> staffMap;

    private CAMApp app;
    /**
     * Set by the first queryUrl call and never cleared in this class, so each view sends at most
     * one request.
     */
    private boolean isQuery;

    private boolean downloadFile = false;

    public WorkPlaceView(Context context) {
        super(context);
        mContext = context;
        app = CAMApp.getInstance();

        staffMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);

        mWebView = new WebView(mContext);
        addView(mWebView, Helper.fillparent);
    }

    /**
     * The request body is the JSON object with type addressbook, encoded as UTF-8 and posted to
     * the H5Url path built by CAMApp's request URL helper.
     */
    public void queryUrl() {
        if (isQuery) {
            return;
        }
        isQuery = true;
        // Casts the context, so building this view with anything but an OrgaActivity makes this
        // call throw ClassCastException.
        Helper.waitingOn(((OrgaActivity) mContext).uploadPlate);
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                .req(RequestURL.Path.H5Url));
        try {
            JSONObject object = new JSONObject();
            object.put("type", "addressbook");
            StringEntity stringEntity = new StringEntity(object.toString(), "UTF-8");
            post.setEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new GetUrlTask(mContext, null, null).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
    }

    /**
     * Called with the url field of a successful reply. Opens the address, then enables JavaScript,
     * wide viewport, zoom, overview mode and DOM storage. It allows file access but not access
     * from file URLs, and attaches clients that call Helper.waitingOff.
     */
    private void load(String url) {
        mWebView.loadUrl(url);
        MJavascriptInterface javascriptInterface = new MJavascriptInterface(mContext, new String[1]);
        mWebView.addJavascriptInterface(
                javascriptInterface, "imagelistener");
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 设置此属性，可任意比例缩放
        mWebView.getSettings().setUseWideViewPort(true);
        // 设置可以支持缩放
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        /** 设置是否开启DOM存储功能 */
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Helper.waitingOff can run here, on a load error and at 100 percent progress, so
                // it may be called more than once for one page.
                if(!downloadFile){
                    Helper.waitingOff(((OrgaActivity) mContext).bafflePlate);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Helper.waitingOff(((OrgaActivity) mContext).bafflePlate);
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

                if (newProgress == 100) {
                    // load finish
                    Helper.waitingOff(((OrgaActivity) mContext).bafflePlate);
                }
            }
        });
        mWebView.addJavascriptInterface(new AndroidtoJs(), "AndroidCall");
    }

    public class AndroidtoJs {
        @JavascriptInterface
        public void enterStaffDetailInApp(String staffCommonInfoStr) {
            // Expects a JSON object string carrying a staffid field; input that StringUtil.isEmpty
            // rejects is ignored.
            if (StringUtil.isEmpty(staffCommonInfoStr)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(staffCommonInfoStr);
                String staffId = jsonObject.optString("staffid");
                // A staffid missing from staffMap still opens the profile, only without the
                // is_show_age and is_show_phone extras.
                Staff staff = staffMap.get(staffId);
                Intent intent = new Intent(mContext, ProfileEditingActivity.class);
                intent.putExtra("back_type", 2);
                if (staff != null) {
                    intent.putExtra("is_show_age", staff.isShowAge());
                    intent.putExtra("is_show_phone", staff.isShowTelephone());
                }
                intent.putExtra("extra_staff_id", staffId);
                mContext.startActivity(intent);
                if (mContext instanceof Activity) {
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }
            } catch (Exception e) {
                // Bad JSON or a failed start is only printed, so the page gets no error back.
                e.printStackTrace();
            }
        }
    }

    public class GetUrlTask extends BaseAsyncTask {
        public GetUrlTask(Context context, Handler handler,
                          HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
            super(context, handler, taskMap);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(101);
                }
            } else {
                // Helper.check decides success. On failure, waitingOff is called on the same
                // uploadPlate that queryUrl passed to waitingOn.
                if (Helper.check(result)) {
                    String link = result.optString("url");
                    load(link);
                } else {
                    Helper.waitingOff(((OrgaActivity) mContext).uploadPlate);
                    // Takes the first non-empty of explanation, message and msg, else the fixed
                    // default; for example explanation "" and message "timeout" give "timeout",
                    // which is passed to T.show.
                    String message = result.optString("explanation", "");
                    if (message.length() == 0) {
                        message = result.optString("message", "");
                    }
                    if (message.length() == 0) {
                        message = result.optString("msg", "请求错误");
                    }
                    T.show(mContext, message);
                }
            }
        }

        @Override
        protected JSONObject doInBackground(HttpJson... params) {
            return super.doInBackground(params);
        }
    }
}
