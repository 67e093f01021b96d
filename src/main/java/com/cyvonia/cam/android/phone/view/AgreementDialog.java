/*
 * Shows an agreement page in a WebView inside a fixed-size modal dialog and confirms it with the
 * server. The constructor builds the views, configures the WebView, sizes the window and wires the
 * clicks. It also starts a countdown thread that keeps the agree button disabled until the thread
 * posts its final message to the UI handler. The loading overlay bafflerLay is shown while a page
 * loads or the confirmation request runs, and hidden when either finishes. Once the server
 * accepts, the dialog closes and passes checkType to whichever activity or dialog mContext is.
 */
package com.cyvonia.cam.android.phone.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.activity.DeferCheckDialog;
import com.cyvonia.cam.android.phone.activity.OfficeActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * 显示协议的dialog
 */

public class AgreementDialog extends Dialog {
    /** View对象 */
    private View mView;
    /** webview */
    private WebView mWebView;
    /** 点击 同意 后的回调 */
    private boolean checkType;
    /** 倒计时消息类型 */
    private final int CHANGE_BTN_TEXT = 0;
    /**
     * Message type that ends the countdown and enables the agree button.
     */
    private final int RESET_BTN_TEXT = 1;
    /**
     * Seconds the agree button stays disabled after the dialog is created.
     */
    private int freezeSeconds = 5;
    private Context  mContext;
    private Button positiveButton;
    private ImageView clostIcon;
    private  RelativeLayout bafflerLay;//遮罩
    private LinearLayout bodyView;//body  
    
    private int screanH;
    
    public AgreementDialog(Context context) {
        super(context, R.style.Dialog);
        this.mContext = context;
        // Touches outside do not close the dialog; only the close icon or a successful
        // confirmation does.
        setCanceledOnTouchOutside(false);
        // initViews must run first, because the other init methods use the views it looks up.
        initViews();
        initWeb();
        initDialogSize();
        initEvent();
    }

    private void initViews() {
        
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_agreement, null);
        bodyView = (LinearLayout) mView.findViewById(R.id.dialog_agreemen_body_layout);
        mWebView = (WebView) mView.findViewById(R.id.dialog_agreemen_webview);
        positiveButton = (Button) mView.findViewById(R.id.dialog_agreemen_button_agree);
        bafflerLay = (RelativeLayout) mView.findViewById(R.id.dialog_agreemen_baffler);
        clostIcon = (ImageView) mView.findViewById(R.id.dialog_agreement_close_icon);
        
        //遮罩
        RelativeLayout bfLay = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.baffle_plate, null);
        ProgressBar progress = (ProgressBar) bfLay.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progress);
        bafflerLay.addView(bfLay);
        
        setContentView(mView);
        
        // The button stays disabled until the countdown's reset message arrives. The handler field
        // is already set when the thread starts, because instance field initializers run before
        // the constructor body.
        positiveButton.setEnabled(false);
        new Thread(new ChangeSeconds()).start();
    }
    
    private void initEvent() {
        clostIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //同意后 进行验证方式选择 人脸OR指纹
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the overlay while the confirmation request runs; onPostExecute hides it
                // again.
                bafflerLay.setVisibility(View.VISIBLE);
                new AgreeTask(mContext,null, null).exe();
            }
        });
    }
    
    private void initDialogSize() {
        Resources resources = mContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        screanH = dm.heightPixels;
        
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is twelve thirteenths of the screen; on a 1080-pixel-wide screen, 1080 * 12 / 13
        // truncates to 996.
        lp.width = dm.widthPixels * 12 / 13;
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);
        //设置dialog内容高度
        ViewGroup.LayoutParams bodyViewParams = bodyView.getLayoutParams();
        // Body and overlay get the same height, 70% of the screen (1638 px on a 2340-px screen),
        // so the overlay covers the whole body.
        bodyViewParams.height = (int) (screanH*0.7);
        //设置遮罩层高度
        ViewGroup.LayoutParams bafflerParams = bafflerLay.getLayoutParams();
        bafflerParams.height = (int) (screanH*0.7);
    }
    
    /**
     * 设置协议连接并展示
     * 
     * @param url 协议URL
     */
    public void setUrl(String url) {
        // The overlay stays up until onPageFinished or onReceivedError hides it.
        bafflerLay.setVisibility(View.VISIBLE);
        mWebView.loadUrl(url);
    }
    
    /**
     * 点击同意后的回调方式
     * 
     * @param checkType
     */
    public void setCheckType(boolean checkType) {
        this.checkType = checkType;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private void initWeb() {
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setLoadWithOverviewMode(true);
        // Each load goes to the network rather than the WebView cache.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new WebViewClient() {
           @Override
           public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
               // A certificate error cancels the load instead of proceeding.
               handler.cancel();
           };
           @Override
           public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
               super.onReceivedError(view, errorCode, description, failingUrl);
               bafflerLay.setVisibility(View.GONE);
           }
           @Override
           public void onPageFinished(WebView view, String url) {
               super.onPageFinished(view, url);
               bafflerLay.setVisibility(View.GONE);
           }
        });
    }

    /** 确认协议，成功后进行验证方式选择 */
    class AgreeTask extends BaseAsyncTask {
        public AgreeTask(Context context, Handler uiHandler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
            super(context, uiHandler, asyncTasks);
        }

        public void exe() {
            // Posts to the ConfirmAgreement endpoint on the shared unlimited thread pool;
            // onPostExecute then receives the JSONObject result.
            HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.ConfirmAgreement));
            AgreeTask.this.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new HttpJson(httpPost));
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A cancelled task returns here without touching the dialog or the overlay.
            if (isCancelled()) {
                return;
            }
            // On success the dialog closes first, then the runtime type of mContext decides which
            // host method runs; a context of any other type gets no further call.
            if (Helper.check(result)) {
                AgreementDialog.this.dismiss();
                if (mContext instanceof CheckedActivity) {// 在签到、签退界面
                    ((CheckedActivity) mContext).checkFace(checkType);
                }else if(mContext instanceof OfficeActivity){
                    ((OfficeActivity)mContext).checkFace(checkType);
                }else if(mContext instanceof DeferCheckDialog){
                    ((DeferCheckDialog)mContext).check();
                }

            } else {
                // The error text prefers explanation, then message; if both are absent an empty
                // string is shown.
                String explanation = result.optString("explanation", "");
                if (explanation.equals("")) {
                    explanation = result.optString("message", "");
                }
                T.show(mContext, explanation);
            }
            //隐藏遮罩
            bafflerLay.setVisibility(View.GONE);
        }
    }

    /*
     * 同意按钮倒计时
     */
    class ChangeSeconds implements Runnable {

        @Override
        public void run() {
            // Counts down from freezeSeconds on this background thread and sends each label to the
            // handler, because the button must be changed on the handler's thread. With 5, it
            // sends labels from 5s down to 1s about a second apart, then the reset message.
            int second = freezeSeconds;
            while (second > 0) {
                Message msg = new Message();
                msg.what = CHANGE_BTN_TEXT;
                msg.obj = "同意" + "(" + String.valueOf(second) + "s)";
                handler.sendMessage(msg);
                second--;
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {

                }
            }
            Message msg = new Message();
            msg.what = RESET_BTN_TEXT;
            msg.obj = "同意";
            handler.sendMessage(msg);
        }

    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the dialog, and that thread must have one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Every message, countdown or reset, sets the button text; only the reset message also
            // enables the button and changes its background.
            if (msg.what == RESET_BTN_TEXT) {
                positiveButton.setEnabled(true);
                positiveButton.setBackgroundResource(R.drawable.dialog_template_title_shap);
            }
            positiveButton.setText((String) msg.obj);
            super.handleMessage(msg);
        }
    };
}
