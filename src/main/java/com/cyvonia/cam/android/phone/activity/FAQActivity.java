/*
 * Shows one web page in a WebView: the privacy policy when the "type" extra is TYPE_PRIVACY,
 * otherwise the FAQ, with a matching title and back label. An optional "back" extra replaces the
 * back label. initViewAndSize configures the WebView, chooses the cache mode from the Wi-Fi state
 * and covers the page with a progress overlay until loading reaches 100%. The title back button
 * and the back key both destroy the WebView and finish with a slide-right transition.
 */
package com.cyvonia.cam.android.phone.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class FAQActivity extends BaseWatcherActivity {
	public static final int TYPE_FAQ = 0;
	public static final int TYPE_PRIVACY = 1;

	private WebView webView;
	private String title;//h5标题
	private String backStr;//返回后退标题
	private String url = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_faq);
		super.onCreate(savedInstanceState);
		int type = getIntent().getIntExtra("type",TYPE_FAQ);
		String tmp = getIntent().getStringExtra("back");
		// Any value other than TYPE_PRIVACY, including a missing extra, falls through to the FAQ
		// page.
		switch (type){
			case TYPE_PRIVACY:
				url = "https://policy-storage.example/privacypolicy/policy.html";
				title = "隐私政策";
				backStr = "关于";
				break;
			case TYPE_FAQ:
			default:
				url = "http://www.help-center.example/question_m/index.html";
				title = "常见问题";
				backStr = "我的";
				break;
		}
		// A non-empty "back" extra takes precedence over the per-type back label.
		if(!TextUtils.isEmpty(tmp)){
			backStr = tmp;
		}
		initViewAndSize();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViewAndSize() {
		ConnectionDetector connectionDetector = new ConnectionDetector(
				FAQActivity.this);

		RelativeLayout titleLay = (RelativeLayout) findViewById(R.id.faq_title);
		TextView faq_title_text = (TextView) findViewById(R.id.faq_title_text);
		TextView tv_back = (TextView)findViewById(R.id.back_tv);
		if(!StringUtil.isEmpty(backStr)){
			tv_back.setText(backStr);
		}
		if(!StringUtil.isEmpty(title)){
			faq_title_text.setText(title);
		}
		ImageView faq_back_img = (ImageView) findViewById(R.id.faq_back);
		RelativeLayout findPWBackLay = (RelativeLayout) findViewById(R.id.faq_back_layout);

		// Overlay with a progress bar, hidden once the page finishes loading or on leaving.
		final RelativeLayout baffle_Layout = (RelativeLayout) findViewById(R.id.faq_baffle);
		LayoutInflater inflater = LayoutInflater.from(FAQActivity.this);
		RelativeLayout mBaffleLayout = (RelativeLayout) inflater.inflate(
				R.layout.baffle_plate, null);
		ProgressBar progress = (ProgressBar) mBaffleLayout
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progress);
		baffle_Layout.addView(mBaffleLayout);

		webView = (WebView) findViewById(R.id.faq_body);
		WebSettings webSettings = webView.getSettings();
		// 设置JavaSciptEnable
		webSettings.setJavaScriptEnabled(true);
		// 设置可在大视野范围内上下左右拖动，并且可以任意比例缩放
		webSettings.setSupportZoom(true);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDatabaseEnabled(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setDomStorageEnabled(true);
		// On connected Wi-Fi every load goes to the network; otherwise a cached copy is preferred
		// and the network is the fallback.
		if(connectionDetector.isWifiAndConnected()){
			webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}else{
			webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		LayoutProportion proportion = CAMApp.getInstance().getProportion();
		titleLay.getLayoutParams().height = proportion.titleH;

		Helper.setHeightAndWidth(faq_back_img, proportion.title_backH, proportion.title_backW);

		findPWBackLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideBaffle(baffle_Layout);
				webView.removeAllViews();
				webView.destroy();
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		if(!StringUtil.isEmpty(url)){
			webView.loadUrl(url);
			// Links are loaded inside this same WebView.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					view.loadUrl(url);
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// The overlay goes away only at 100%; a page that never reaches it keeps the
					// overlay up.
					if (100 == progress) {
						hideBaffle(baffle_Layout);
					}
					super.onProgressChanged(view, progress);
				}

			});
			CAMLog.v("respone  faq url", url);
		}
	}

	/**
	 * Back destroys the WebView before finishing so it is not used again. Every key, back
	 * included, returns false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			webView.removeAllViews();
			webView.destroy();
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return false;
	}

	/**
	 * Null-safe so callers may pass the overlay before it is found.
	 */
	private void hideBaffle(RelativeLayout baffleLayout) {
		if (baffleLayout != null) {
			baffleLayout.setVisibility(View.GONE);
		}
	}

}
