/*
 * Shows a web page in a WebView placed inside NavigationBaseActivity's body, with the base's
 * baffle overlay covering it until loading reaches 100%. The address comes from
 * CAMApp.getRecommendUrl. The back key destroys the WebView and finishes the activity with a
 * slide-right animation.
 */
package com.cyvonia.cam.android.phone.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.util.Helper;

public class RecommendActivity extends NavigationBaseActivity {
	private WebView webView;
	public static final String url = "http://www.recommend.example/recdesc.html";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showGeneralTitle();
		setTitle("推荐有奖");
		setBackText("我的");
		initWeb();
	}
	
	private void initWeb(){
		ConnectionDetector connectionDetector = new ConnectionDetector(this);
		// The overlay is shown before loading starts and is hidden only by the progress callback
		// below.
		baffleLayer.setVisibility(View.VISIBLE);
		webView = new WebView(this);
		body.addView(webView, Helper.fillparent);
		WebSettings webSettings=webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// On connected Wi-Fi the page is always fetched fresh. Otherwise a cached copy is used
		// whenever one exists, even if expired, and the network only when there is none.
		if (connectionDetector.isWifiAndConnected()) {
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webView.loadUrl(CAMApp.getInstance().getRecommendUrl());
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every clicked link is loaded into this same WebView rather than handed to
				// another app.
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// If loading never reaches 100, for example on a failed load, the overlay stays
				// visible.
				if (newProgress == 100) {
					hideBaffle(baffleLayer);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Destroys the WebView before finishing so it is released with the activity. The method
		// returns false for every key, so no key is reported as handled.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			webView.destroy();
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
		
		return false;
		
	}

	private void hideBaffle(RelativeLayout baffleLayer) {
		// Guards against a null overlay from the base class.
		if(null != baffleLayer)
			baffleLayer.setVisibility(View.GONE);
	}
}
