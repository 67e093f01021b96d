package com.cyvonia.cam.android.phone.activity.attdreport;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class AttdReportActivity extends BaseWatcherActivity {
	/**
	 * Intent extra key for the page address; a second extra, "back", supplies the title bar's back
	 * label.
	 */
	public static final String EXTRA_URL = "extra_url";

	private WebView webView;
	/**
	 * Set in onCreate after the scheme is added, and read later by the share listener, so the
	 * dialog gets the same address that was loaded.
	 */
	private String url;

	private String backStr;

	public AttdReportActivity() {
		url = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		// The content view is set before super.onCreate, so the base activity's creation already
		// runs with this layout attached.
		this.setContentView(R.layout.activity_attdreport);
		super.onCreate(savedInstanceState);

		url = getIntent().getStringExtra(EXTRA_URL);
		backStr = getIntent().getStringExtra("back");
		
		if (!StringUtil.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {// 给url加上http://
			StringBuffer buf = new StringBuffer(url);
			buf.insert(0, "http://");
			url = buf.toString();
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
		ConnectionDetector connectionDetector = new ConnectionDetector(this);
		RelativeLayout titleLayout;

		ImageView backIcon;
		RelativeLayout backLayout;
		RelativeLayout baffleLayout;
		TextView shareTv;

		titleLayout = (RelativeLayout) findViewById(R.id.attd_report_title);
		backIcon = (ImageView) findViewById(R.id.attd_report_back);
		backLayout = (RelativeLayout) findViewById(R.id.attd_report_back_layout);
		baffleLayout = (RelativeLayout) findViewById(R.id.attd_report_baffle);
		shareTv = (TextView) findViewById(R.id.attd_report_share);

		// Final copy so the anonymous back listener and the WebChromeClient can both capture the
		// overlay.
		final RelativeLayout baffleLayout_2 = baffleLayout;

		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout bafflePlate = (RelativeLayout) inflater.inflate(
				R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar) bafflePlate
				.findViewById(R.id.progressBar1));
		
		TextView backTV = (TextView) findViewById(R.id.attd_report_back_tv);
		// Without a "back" extra, the label falls back to a fixed default text.
		if (!StringUtil.isEmpty(backStr)) {
			backTV.setText(backStr);
		} else {
			backTV.setText("返回");
		}
		
		/*************** 控制 阻隔面板的显隐 ***************/
		baffleLayout.addView(bafflePlate);

		webView = (WebView) findViewById(R.id.attd_report_body);
		webView.getSettings().setJavaScriptEnabled(true);
		// On Wi-Fi the page is always fetched fresh; otherwise a cached copy is preferred and the
		// network is used only when nothing is cached.
		if (connectionDetector.isWifiAndConnected()) {// 若WiFi连接可用
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		// Title bar height and back icon size come from the app-wide LayoutProportion, so this
		// screen matches the others.
		LayoutProportion proportion = CAMApp.getInstance().getProportion();
		titleLayout.getLayoutParams().height = proportion.titleH;

		Helper.setHeightAndWidth(backIcon, proportion.title_backH,
				proportion.title_backW);

		shareTv.setOnClickListener(new ShareOnClickListener());
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay is hidden, then the WebView is destroyed, then the activity
				// finishes; webView must not be touched after destroy.
				hideBaffle(baffleLayout_2);
				webView.destroy();
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		// With an empty address a toast is shown and setup stops before loading, so neither client
		// is installed and the overlay stays visible.
		if (StringUtil.isEmpty(url)) {
			T.showShort(CAMApp.getInstance(), "构造url失败");
			return;
		} else {
			webView.loadUrl(url);
			/*** 页面重定向的处理,必须有(否则url无法在webView打开),禁止用系统浏览器打开 ***/
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {// 网页内跳转(指在本页面本标签打开)
					view.loadUrl(url);
					return true;
				}
			});
			/*** 设置 页面的 进度 ***/
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// The overlay is removed only when progress reaches 100; intermediate values
					// leave it showing.
					if (newProgress == 100) {
						hideBaffle(baffleLayout_2);
					}
					super.onProgressChanged(view, newProgress);
				}
			});

			CAMLog.v("respone attd report url", url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same teardown as the back button, and the method returns false for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			webView.destroy();
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

		return false;
	}

	/**
	 * The null check lets callers pass the captured overlay without guarding it themselves.
	 */
	private void hideBaffle(RelativeLayout layout_baffle) {
		if (layout_baffle != null) {
			layout_baffle.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the share dialog as a bottom sheet. After show(), the window width is set to the
	 * display width, so the sheet spans the whole screen.
	 */
	private class ShareOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			AttdReportShareDialog reportShareDailog = new AttdReportShareDialog(
					AttdReportActivity.this, R.style.Dialog, url);
			Window dialogSelf = reportShareDailog.getWindow();
			dialogSelf.setGravity(Gravity.BOTTOM);
			dialogSelf.setWindowAnimations(R.style.selectdatestyle);
			reportShareDailog.show();
			WindowManager wm = (WindowManager) AttdReportActivity.this
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			WindowManager.LayoutParams lp = reportShareDailog.getWindow()
					.getAttributes();
			lp.gravity = Gravity.BOTTOM;
			lp.width = width;
			dialogSelf.setAttributes(lp);
		}
	}

}
