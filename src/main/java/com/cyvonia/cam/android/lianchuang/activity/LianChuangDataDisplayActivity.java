/*
 * Shows a web page, whose address is fetched from the server, in a WebView under a title bar with
 * a back button. onCreate builds the views, configures the WebView, shows the loading baffle and
 * starts GetChatUrlTask with queryHandler. The task answers with what=0 carrying the URL, which
 * the handler loads, or what=101 carrying an error text, which the handler toasts before swapping
 * the baffle for the empty layout. The WebViewClient hides the baffle when a page finishes or
 * fails and copies the page title into the title bar.
 */
package com.cyvonia.cam.android.lianchuang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.lianchuang.task.GetChatUrlTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class LianChuangDataDisplayActivity extends BaseWatcherActivity {

	private RelativeLayout titleLay;
	private RelativeLayout emptyLayout;
	private CAMApp app;
	private LayoutProportion proportion;
	private RelativeLayout bafflerLay;
	private ImageView gobackImg;
	private TextView backTv;
	private RelativeLayout gobacklay;
	private WebView mWebView;
	private String backStr;
	private String requestTitle="";
	private TextView titleTv;
	/**
	 * Runs on the looper of the thread that creates the activity, so GetChatUrlTask results reach
	 * the views there; any other what value only falls through to the base handler.
	 */
	private Handler queryHandler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			switch (msg.what) {
			case 0:
				mWebView.loadUrl((String) msg.obj);
				break;
			// msg.obj is the server's explanation text or an empty string, never null, so the
			// toast always gets a String.
			case 101:
				T.show(LianChuangDataDisplayActivity.this, (String) msg.obj);
				bafflerLay.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				break;
		}

			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lianchuang_data);
		app=(CAMApp)getApplication();
		proportion=app.getProportion();
		// May be null when the intent has no "back" extra; initView then falls back to "返回".
		backStr=getIntent().getStringExtra("back");
		// initView must run before initWeb, because it looks up mWebView and bafflerLay, which
		// initWeb and the client callbacks use.
		initView();
		initWeb();
		bafflerLay.setVisibility(View.VISIBLE);
		// No task map is passed, so nothing here can cancel the request if the activity closes
		// first.
		GetChatUrlTask task=new GetChatUrlTask(LianChuangDataDisplayActivity.this,queryHandler,null);
		task.exe();
	}
	private void initWeb(){
		WebSettings settings=mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		// Every load goes to the network, so a reopened page never shows an older copy.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				bafflerLay.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				bafflerLay.setVisibility(View.GONE);
				// A page titled "错误" is not copied, so the bar keeps its previous text; a null
				// title also leaves it unchanged.
				if(view.getTitle()!=null){
					requestTitle=view.getTitle();
					if(!requestTitle.equals("错误")){
						titleTv.setText(requestTitle);
					}
				}

			}
		});

	}

	private void initView(){
		titleLay=(RelativeLayout)findViewById(R.id.lc_top);
		bafflerLay=(RelativeLayout)findViewById(R.id.lc_baffler);
		gobacklay=(RelativeLayout)findViewById(R.id.lc_goback);
		emptyLayout=(RelativeLayout) findViewById(R.id.empty_layout);
		gobackImg=(ImageView)findViewById(R.id.lc_goback_icon);
		backTv=(TextView)findViewById(R.id.lc_back_tv);
		titleTv=(TextView)findViewById(R.id.lc_title);
		// Inflated without a parent and then added to emptyLayout, which stays hidden until the
		// handler receives what=101.
		RelativeLayout emptyView=(RelativeLayout)LayoutInflater.from(this).inflate(R.layout.body_no_data, null);
		LinearLayout body_no_data_height = (LinearLayout) emptyView
				.findViewById(R.id.body_no_data_height);
		ImageView body_no_data_icon = (ImageView) emptyView
				.findViewById(R.id.body_no_data_icon);
		TextView body_no_data_text = (TextView) emptyView
				.findViewById(R.id.body_no_data_text);
		emptyLayout.addView(emptyView);
		mWebView=(WebView)findViewById(R.id.webview);
		titleLay.getLayoutParams().height=proportion.titleH;
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);
		// Caps the title at 60% of the layout width, e.g. a layoutW of 1080 gives 648 pixels, so
		// long page titles cannot push into the back button.
		titleTv.setMaxWidth((int) (proportion.layoutW * 0.6));

		RelativeLayout baffleLay= (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar mprogress = (ProgressBar) baffleLay
				.findViewById(R.id.progressBar1);
		// A null or empty "back" extra shows the default label.
		if(StringUtil.isEmpty(backStr)){
			backTv.setText("返回");
		}else{
			backTv.setText(backStr);
		}
		Helper.setProgressFor6(mprogress);
		bafflerLay.addView(baffleLay);
		gobacklay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bafflerLay.setVisibility(View.VISIBLE);
		// Integer arithmetic: with layoutH 1920, itemH 100 and face 10 the spacer is 960 - 120/2 =
		// 900 pixels.
		body_no_data_height.getLayoutParams().height =
				(proportion.layoutH / 2)
						- (proportion.itemH + proportion.face * 2)
						/ 2;
		// With titleH 120 this is 120*5/2 = 300 pixels, the same width given to the icon below.
		body_no_data_height.getLayoutParams().width = proportion.titleH*5 / 2;
		// Keeps a 288:390 height-to-width ratio, e.g. a width of 300 gives (int)(300*288/390.0) =
		// 221.
		body_no_data_icon.getLayoutParams().height = (int) ((proportion.titleH*5 / 2) * 288.0 / 390.0);
		body_no_data_icon.getLayoutParams().width = proportion.titleH*5 / 2;

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
