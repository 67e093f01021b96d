/*
 * Shows a web page, such as a user agreement, in a centred dialog whose agree button stays
 * disabled during a countdown. The constructor inflates the layout and starts a background
 * countdown thread, then sets up the WebView, sizes the window and wires the cancel button, in
 * that order. setUrl then shows a loading overlay and loads the page. WebViewClient callbacks hide
 * the overlay when loading ends or fails, and WebChromeClient callbacks copy the page title and
 * show a back arrow once the view leaves the first URL. The countdown thread posts label updates
 * through a Handler, and its last message enables the agree button.
 */
package com.cyvonia.cam.android.phone.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import org.apache.http.util.TextUtils;

public class UserAgreementDialog extends Dialog {
    private Context mContext;
    private View mView;
    private RelativeLayout bodyView;
    private RelativeLayout bafflerLay;
    private WebView mWebView;
    private Button positiveButton, cancelBtn;
    private ImageView backImg;
    private TextView titleTv;
    /**
     * Display height in pixels, captured in initDialogSize and used to give both the body and the
     * overlay 70% of the screen.
     */
    private int screanH;// 保存屏幕高度

    /**
     * Message codes for the handler: CHANGE_BTN_TEXT only updates the button label, while
     * RESET_BTN_TEXT also enables the button and swaps its background.
     */
    private final int CHANGE_BTN_TEXT = 0;
    private final int RESET_BTN_TEXT = 1;
    /**
     * Countdown length: the thread posts one label per second from this value down to 1, so 5
     * gives labels for 5 to 1 and enables the button about five seconds after construction.
     */
    private int freezeSeconds = 5; // 冻结时间

    /**
     * Must be given an Activity context, because the cancel button casts it to Activity in order
     * to finish it. Field initializers, including handler, run before this body, so the handler
     * already exists when initViews starts the countdown thread.
     */
    public UserAgreementDialog(Context context) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.setCanceledOnTouchOutside(false);// 点击dialog之外不关闭Dialog
        initViews();
        initWeb();
        initDialogSize();
        initEvent();
    }

    /**
     * URL passed to setUrl. onProgressChanged compares the WebView's original URL against it to
     * decide when to show the back arrow.
     */
    private String originalUrl = "";

    public void setUrl(String originalUrl) {
        this.originalUrl = originalUrl;
        // The overlay with its progress bar covers the page until one of the WebViewClient
        // callbacks hides it.
        bafflerLay.setVisibility(View.VISIBLE);
        mWebView.loadUrl(originalUrl);
    }

    private void initViews() {
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_useragreement, null);
        bodyView = (RelativeLayout) mView
                .findViewById(R.id.dialog_agreemen_body_layout);
        backImg = (ImageView) mView.findViewById(R.id.backImg);
        mWebView = (WebView) mView.findViewById(R.id.dialog_agreemen_webview);
        positiveButton = (Button) mView
                .findViewById(R.id.dialog_agreemen_button_agree);
        bafflerLay = (RelativeLayout) mView
                .findViewById(R.id.dialog_agreemen_baffler);
        cancelBtn = (Button) mView.findViewById(R.id.dialog_agreemen_button_cancel);
        titleTv = (TextView) mView.findViewById(R.id.dialog_agreement_title_text);
        RelativeLayout bafflerView =(RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.baffle_plate, null);
        ProgressBar pb = (ProgressBar) bafflerView
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(pb);
        bafflerLay.addView(bafflerView);
        setContentView(mView);
        // Agree stays disabled until the countdown thread's final RESET_BTN_TEXT message arrives.
        positiveButton.setEnabled(false);
        // The thread starts during construction, so the countdown runs whether or not the dialog
        // has been shown yet.
        Thread freeThread = new Thread(new ChangeSeconds());
        freeThread.start();
        
        backImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Steps back only when history exists. The arrow is hidden either way, and
                // onProgressChanged shows it again if the page reached still differs from
                // originalUrl.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    mWebView.removeAllViews();
                }
                backImg.setVisibility(View.GONE);
            }
        });
    }

    private void initEvent() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // Cancelling ends the hosting Activity as well as the dialog; the cast below
                // throws if mContext is not an Activity.
                dismiss();
                ((Activity) mContext).finish();
            }
        });
    }

    public void setAgreeListener(View.OnClickListener clickListener) {
        // The caller decides what agreeing does; the listener can fire only after the countdown
        // has enabled the button.
        positiveButton.setOnClickListener(clickListener);
    }

    private void initDialogSize() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        screanH = dm.heightPixels;
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Window width is 12/13 of the screen in integer pixels; for example, a 1080 px wide
        // screen gives 12960 / 13 = 996 px.
        p.width = dm.widthPixels * 12 / 13;
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.CENTER);

        ViewGroup.LayoutParams params = bodyView.getLayoutParams();
        // Body and overlay get the same height so the overlay fully covers the page; for example,
        // a 1920 px screen gives (int) 1344.0 = 1344 px for each.
        params.height = (int) (screanH * 0.70); // bodyView
        ViewGroup.LayoutParams baffleParams = bafflerLay.getLayoutParams();
        baffleParams.height = (int) (screanH * 0.70);// baffleView
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWeb() {
        WebSettings wSet = mWebView.getSettings();
        wSet.setJavaScriptEnabled(true);// 支持JS
        wSet.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        wSet.setSupportZoom(true);
        wSet.setLoadWithOverviewMode(true);
        // Pages are fetched from the network on each load instead of from the cache.
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书无效时不继续加载
				handler.cancel();
				// The overlay is hidden on each terminal path (SSL failure, load error, page
				// finished) so the progress bar does not stay over the page.
				bafflerLay.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				bafflerLay.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				bafflerLay.setVisibility(View.GONE);
			}
		});
        
        mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleTv.setText(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// getOriginalUrl is null or empty before the first load. Once it is set and
				// differs from the URL given to setUrl, the user has navigated away, so the back
				// arrow appears; this check runs on every progress update.
				if (!TextUtils.isEmpty(mWebView.getOriginalUrl())
						&& !mWebView.getOriginalUrl().equals(originalUrl)) {
					CAMLog.d("MyDebug", "显示返回按钮");
					backImg.setVisibility(View.VISIBLE);
				}
			}
		});
    }

    /**
     * 更改按钮状态
     */
    class ChangeSeconds implements Runnable {

        @Override
        public void run() {
            // 当时间大于0时显示冻结时间
            for (int i = freezeSeconds; i > 0; i--) {
                // One message per remaining second; with freezeSeconds 5 the labels count 5, 4, 3,
                // 2, 1.
                Message msg = new Message();
                msg.what = CHANGE_BTN_TEXT;
                msg.obj = "同意(" + String.valueOf(i) + "秒)";
                handler.sendMessage(msg);
                // 把时间逐渐减少
                try {
                    // An interrupted sleep is ignored and the loop moves on to the next second.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }

            // 通知Handler，使按钮可点击事件
            Message msg = new Message();
            // Sent after the loop, so enabling always comes last, even when freezeSeconds is 0 and
            // no countdown labels are sent.
            msg.what = RESET_BTN_TEXT;
            msg.obj = "同意";
            handler.sendMessage(msg);
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the dialog; that thread must have a Looper and, since handleMessage touches
     * views, should be the UI thread. Messages are handled in send order, so RESET_BTN_TEXT
     * follows all countdown labels.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == RESET_BTN_TEXT) {
                positiveButton.setEnabled(true);
                positiveButton.setBackgroundResource(R.drawable.dialog_template_title_shap);
            }
            // Every message carries its label in obj, so the text is set for both codes.
            positiveButton.setText((String) msg.obj);
            super.handleMessage(msg);
        }
    };

}
