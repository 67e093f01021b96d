/*
 * Shows the agreement page, whose URL is held on the application object, in a WebView under a
 * title bar sized to the screen. JavaScript is enabled and an object named "demo" is exposed to
 * the page. A clickOnAndroid call from the page is posted to the main thread and answered by
 * calling the page's wave() function. The back area just finishes the activity.
 */
package com.cyvonia.cam.android.register.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class AgreementActivity extends Activity {
    
    private CAMApp app;
    private WebView mWebView;
    private RelativeLayout titleLay;
    private RelativeLayout gobacklay;
    private ImageView gobackImg;
    private LayoutProportion proportion;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.register_agreement);
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        initView();
        super.onCreate(savedInstanceState);
    }
    
    private void initView(){
        titleLay = (RelativeLayout)findViewById(R.id.agreement_top);
        gobacklay = (RelativeLayout) findViewById(R.id.agreement_goback);
        gobackImg = (ImageView) findViewById(R.id.agreement_goback_icon);
        mWebView = (WebView) findViewById(R.id.webview);
        
        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);
        
        // JavaScript must be on for both the exposed object and the javascript: URL below to work.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new Object() {
            @SuppressWarnings("UnusedDeclaration")
            @JavascriptInterface
            public void clickOnAndroid() {
                // Interface methods are called off the main thread, so the WebView call is posted
                // through mHandler instead of being made directly.
                mHandler.post(new Runnable() {
                    public void run() {
                        mWebView.loadUrl("javascript:wave()");
                    }
                });
            }
        }, "demo");
        mWebView.loadUrl(app.getUserprotocolurl());
        gobacklay.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Created during construction on the main thread, so posted runnables run there, and it
     * already exists when initView wires the interface.
     */
    private Handler mHandler = new Handler();
    }
