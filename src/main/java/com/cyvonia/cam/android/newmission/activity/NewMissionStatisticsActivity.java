/*
 * Shows a task-statistics web page in a WebView and connects its JavaScript to the native staff
 * and department pickers. onCreate builds the views first and then initWeb loads the page behind a
 * loading overlay, which is hidden when the page finishes or fails. The page calls postMessage on
 * the bridge object to open a picker. onActivityResult turns the picked item into a JSON object
 * and hands it back to the page's Task functions. The SDK level in version chooses between
 * javascript: URLs at API 18 or lower and evaluateJavascript above that, and the page's title
 * replaces the header text unless it matches the fixed error title.
 */
package com.cyvonia.cam.android.newmission.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.newmission.utils.NewMissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectDeptActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.choosemember.bean.SelectDept;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import org.json.JSONObject;

public class NewMissionStatisticsActivity extends BaseWatcherActivity {

	private RelativeLayout gobacklay, bafflerLay, titleLay;
	private ImageView gobackImg, screenImg;
	private TextView titleTv, backTv, waitingText;
	private LayoutProportion proportion;
	private WebView mWebView;
	private String url;
	private RequestURL req;
	private CAMApp app;
	private String path;
	private long contentLength;
	private int byteRead;
	private int progress;
	/**
	 * Read once and compared with 18 before each call into the page, because evaluateJavascript
	 * only exists from API 19 (KITKAT) on.
	 */
	final int version=android.os.Build.VERSION.SDK_INT;
	private Handler mHandler=new Handler();
	private boolean downloadFile;
	private String backStr, requestTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_statistics);

		url = "";
		requestTitle = "";
		downloadFile = false;
		byteRead = 0;

		app = (CAMApp) this.getApplication();
		proportion = app.getProportion();
		req = app.getRequestUrl();
		path=FileUtils.getAttachmentPathDir();

		// Optional label for the back button; initView shows it only when it is non-empty,
		// otherwise the layout's own text stays.
		backStr = this.getIntent().getStringExtra("back");

		initView();
		initWeb();
	}

	private void initWeb() {
		// Built from the request base URL, the static statistics page, the query produced by
		// reqMissonStatistics and an inst parameter, then loaded at the end of this method.
		url = req.newUrl+"/webapp/task/TaskStatistics.html?parma?"+ req.reqMissonStatistics(RequestURL.Path.NewMissionStatistics)+"&inst="+NewMissionUtil.getinst();
		// The overlay stays up until onPageFinished or onReceivedError hides it.
		bafflerLay.setVisibility(View.VISIBLE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				bafflerLay.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The overlay is kept only while downloadFile is true; onCreate sets it to false.
				if (!downloadFile) {
					bafflerLay.setVisibility(View.GONE);
				}
				// The same title update runs in WebChromeClientemb at 100% progress, so whichever
				// callback comes first sets the header.
				if(view.getTitle()!=null){
					requestTitle = view.getTitle();
					if(!requestTitle.equals("错误"))
						titleTv.setText(requestTitle);
				}
			}
		});
		
		// One bridge class is registered under two names, so the page can call
		// ChooseStaff.postMessage or ChooseDept.postMessage. Both calls reach the same method, and
		// only the action string picks the selector.
		mWebView.addJavascriptInterface(new AndroidtoJs(), "ChooseStaff");
		mWebView.addJavascriptInterface(new AndroidtoJs(), "ChooseDept");
		mWebView.setWebChromeClient(new WebChromeClientemb());
		mWebView.loadUrl(url);
	}

	private void initView() {
		titleLay = (RelativeLayout) findViewById(R.id.mission_statistics_top);
		bafflerLay = (RelativeLayout) findViewById(R.id.mission_statistics_baffler);
		gobacklay = (RelativeLayout) findViewById(R.id.mission_statistics_goback);
		gobackImg = (ImageView) findViewById(R.id.mission_statistics_goback_icon);
		screenImg = (ImageView) findViewById(R.id.img_screen);
		titleTv = (TextView) findViewById(R.id.mission_statistics_title);
		backTv = (TextView) findViewById(R.id.mission_statistics_back_text);
		mWebView = (WebView) findViewById(R.id.webview);

		titleLay.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);
		// The title is limited to 60% of the layout width so long page titles do not run into the
		// header buttons.
		titleTv.setMaxWidth((int) (proportion.layoutW * 0.6));
		// The filter icon is square, with its side a fixed fraction of the screen height.
		Helper.setHeightAndWidth(screenImg, (int) (proportion.screenH * 0.028387096f), (int) (proportion.screenH * 0.028387096f));

		RelativeLayout bar = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar progress = (ProgressBar) bar.findViewById(R.id.progressBar1);
		waitingText = (TextView) bar.findViewById(R.id.tv_baffle_waiting);
		Helper.setProgressFor6(progress);
		bafflerLay.addView(bar);

		gobacklay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		screenImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On API 18 or lower the filter view is opened by loading a javascript: URL; newer
				// versions go through evaluateJavascript.
				if (version <= 18) {
					mWebView.loadUrl("javascript:Task.filtrateView()");
				} else {
					callFilter();
				}
			}
		});

		if (!StringUtil.isEmpty(backStr)) {
			backTv.setText(backStr);
		}
	}
	
	/**
	 * Calls the page's filter function; the returned value is ignored.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void callFilter() {
		mWebView.evaluateJavascript("javascript:Task.filtrateView()",
				new ValueCallback<String>() {
				    @Override
				    public void onReceiveValue(String value) {
				    }
				});
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void callStaff(String staff) {
		// The argument is pasted into the script text as it is, so it must already be a valid
		// JavaScript literal, such as the JSON object text built in onActivityResult.
		mWebView.evaluateJavascript("javascript:Task.getStaffInfo("+staff+")",
				new ValueCallback<String>() {
				    @Override
				    public void onReceiveValue(String value) {
				    }
				});
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void callDept(String dept) {
		mWebView.evaluateJavascript("javascript:Task.getDeptInfo("+dept+")",
				new ValueCallback<String>() {
				    @Override
				    public void onReceiveValue(String value) {
				    }
				});
	}
	
	public class AndroidtoJs {
		@JavascriptInterface
		public void postMessage(String action) {
			if (action.equals("choosestaff")) {// 选择人员
				Intent intent = new Intent();
				intent.setClass(NewMissionStatisticsActivity.this,
						SelectStaffActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("hasSelf", true);
				NewMissionStatisticsActivity.this.startActivityForResult(
						intent, 1001);
				NewMissionStatisticsActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			} else if(action.equals("choosedept")) {
				Intent intent = new Intent();
				intent.setClass(NewMissionStatisticsActivity.this,
						SelectDeptActivity.class);
				intent.putExtra("isSingleSelect", true);
				NewMissionStatisticsActivity.this.startActivityForResult(intent,
						1026);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick returns here, before super.onActivityResult is reached.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}

		switch (requestCode) {
		case 1001:
			// For example, a staff with id "s1" and name "A" gives
			// Task.getStaffInfo({"staffid":"s1","staffname":"A"}).
			Staff staff = (Staff) data.getSerializableExtra("staff");
			if (staff != null) {
				// A JSON error is swallowed, so the page receives no call for that pick.
				try {
					JSONObject json = new JSONObject();
					json.put("staffid", staff.getId());
					json.put("staffname", staff.getName());
					if(version<=18){
					mWebView.loadUrl("javascript:Task.getStaffInfo("+json.toString()+")");
					}else{
					callStaff(json.toString());
					}
				} catch (Exception e) {
				}
			}
			break;
		case 1026:
			// Mirrors the staff case with deptid and deptname keys, sent to Task.getDeptInfo.
			SelectDept dept = (SelectDept) data.getSerializableExtra("dept");
			if(dept!=null){
				try {
					JSONObject json = new JSONObject();
					json.put("deptid", dept.getId());
					json.put("deptname", dept.getName());
					if(version<=18){
						mWebView.loadUrl("javascript:Task.getDeptInfo("+json.toString()+")");
					}else{
						callDept(json.toString());
					}
				} catch (Exception e) {
				}
			}
			break;
		}

		// Only results with RESULT_OK reach the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Updates the header from the page title once loading reaches 100%, with the same error-title
	 * check as onPageFinished.
	 */
	public class WebChromeClientemb extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if( newProgress==100){
				if(view.getTitle()!=null){
					requestTitle = view.getTitle();
					if(!requestTitle.equals("错误"))
						titleTv.setText(requestTitle);
				}
			}
		}
	}

}
