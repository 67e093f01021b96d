/*
 * Shows a welfare item's page in a WebView and saves files the page offers for download. onCreate
 * reads the Welfare extra, builds the title bar and a waiting overlay, then loads the item's URL
 * by GET or POST. When the WebView reports a download, WebDownLoadListener checks storage and
 * permission, shows the overlay and starts DownloaderTask. That task picks a file name, fetches
 * the URL and streams the body through writeToSDCard into the attachment directory. The
 * downloadFile flag, the shared progress field and the hanlder messages tie the copy loop to the
 * overlay's percentage text, and onPostExecute hides the overlay and opens the saved file.
 */
package com.cyvonia.cam.android.welfare.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.eipnotice.utils.UrlUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.welfare.bean.Welfare;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;

public class WelfareActivity extends BaseWatcherActivity{

	/**
	 * Intent extra key under which callers pass the Welfare to show.
	 */
	public static final String WELFARE = "welfare";
	private Welfare welfare;

	private ImageView gobackImg;
	private RelativeLayout gobacklay;
	private TextView titleTv;
	private RelativeLayout titleLay;
	private WebView mWebView;
	private ProgressBar hprogressbar;
	private CAMApp app;
	private LayoutProportion proportion;
	private RelativeLayout bafflerLay;
	/**
	 * Attachment directory; every downloaded file is written to and looked up in it.
	 */
	private String path;
	private final String FILE_NAME = "fileName";
	private Handler mHandler = new Handler();
	private String url = "";
	private String requestTitle = "";
	/**
	 * Body length of the current download's response, used as the divisor for the percentage.
	 */
	private long contentLength;
	/**
	 * True while a download runs, so page loads that finish meanwhile leave the overlay visible.
	 */
	private boolean downloadFile = false;
	/**
	 * Percentage written by the copy loop and read by hanlder when it refreshes waitingText.
	 */
	private int progress;
	private TextView waitingText;
	/**
	 * Running byte count for the current copy, reset at the start of each write.
	 */
	private int byteRead = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welfare_detail);
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		// path must be set before any download starts, since DownloaderTask and writeToSDCard
		// build files from it.
		path = FileUtils.getAttachmentPathDir();
		welfare = (Welfare) getIntent().getSerializableExtra(WELFARE);
		// initView runs first because the WebView and overlay it looks up are used by the clients
		// and listener that initWeb installs.
		initView();
		initWeb();
	}

	private void initWeb() {
		mWebView.setDownloadListener(new WebDownLoadListener());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A failed load hides the overlay so the page area is not left covered.
				bafflerLay.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// During a download the overlay stays up; onPostExecute hides it.
				if (!downloadFile) {
					bafflerLay.setVisibility(View.GONE);
				}
				if (view.getTitle() != null) {
					requestTitle = view.getTitle();
					// A title equal to this fixed string leaves the current title unchanged; any
					// other non-null title replaces it.
					if (requestTitle.equals("错误")) {
					} else {
						titleTv.setText(requestTitle);
					}
				}
			}
		});
		mWebView.setWebChromeClient(new WebChromeClientemb());
		// Without a Welfare extra nothing loads. Any requestType other than "get" is sent as a
		// POST with the body as UTF-8 bytes, and an empty body falls back to a plain load.
		if (welfare != null) {
			if (welfare.requestType.equals("get")) {
				mWebView.loadUrl(welfare.url);
			} else {
				if (!StringUtil.isEmpty(welfare.body)) {
					mWebView.postUrl(welfare.url,
							EncodingUtils.getBytes(welfare.body, "UTF-8"));
				} else {
					mWebView.loadUrl(welfare.url);
				}
			}
		}
	}

	private void initView() {
		titleLay = (RelativeLayout) findViewById(R.id.welfare_top);
		bafflerLay = (RelativeLayout) findViewById(R.id.welfare_baffler);
		gobacklay = (RelativeLayout) findViewById(R.id.welfare_goback);
		gobackImg = (ImageView) findViewById(R.id.welfare_goback_icon);
		titleTv = (TextView) findViewById(R.id.welfare_title);
		hprogressbar = (ProgressBar) findViewById(R.id.load_progress);
		mWebView = (WebView) findViewById(R.id.webview);

		// Sizes come from the app-wide LayoutProportion; the title may use up to 60% of the layout
		// width, e.g. 432 px of a 720 px layout.
		titleLay.getLayoutParams().height = proportion.titleH;

		Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);
		titleTv.setMaxWidth((int) (proportion.layoutW*0.6));

		LayoutInflater inflater = LayoutInflater.from(this);
		// The overlay content is inflated on its own and added into bafflerLay; waitingText is
		// kept so the download percentage can be shown in it.
		RelativeLayout baffLay = (RelativeLayout) inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar) baffLay.findViewById(R.id.progressBar1);
		waitingText = (TextView) baffLay.findViewById(R.id.tv_baffle_waiting);
		Helper.setProgressFor6(progressBar);
		bafflerLay.addView(baffLay);

		gobacklay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Does nothing when external storage isn't mounted; otherwise the copy runs inside
	 * onPermissionGranted, on whatever thread the permission helper calls it from. DownloaderTask
	 * checks file.exists() afterwards to choose between the file name and null.
	 */
	public void writeToSDCard(final String fileName, final InputStream input) {
		// 判断SD卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			Helper.isStorageCanUse(WelfareActivity.this,
					new PermissionManager.PermissionsListener() {
						@Override
						public void onPermissionGranted() {
							byteRead = 0;
							File file = new File(path, fileName);
							OutputStream output = null;
							try {
							 	output = new FileOutputStream(file);
								byte[] buffer = new byte[2048];
								long lastTime = System.currentTimeMillis();
								int len;
								while ((len = input.read(buffer)) != -1) {
									output.write(buffer, 0, len);
									byteRead += len;
									// Example: 512,000 of 1,024,000 bytes gives (int)(0.5 * 100) =
									// 50.
									progress = (int)(byteRead/ (float)contentLength * 100);
									// refresh the shown percentage at most once per second
									long now = System.currentTimeMillis();
									if(now-lastTime>=1000){
										// Only the field changes on this thread; hanlder applies
										// the text on its own thread.
										hanlder.sendEmptyMessage(0);
										lastTime = now;

									}
								}
								output.flush();
								output.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								try {
									output.close();
								} catch (IOException ignored) {
								}
								// An IOException deletes the partial file, so the caller's
								// existence check reports failure.
								file.delete();
							}
						}

						@Override
						public void onPermissionDenied(
								@NonNull List<PermissionManager.NoPermission> nopermissions) {
							super.onPermissionDenied(nopermissions);
							Helper.showGoSettingDlg(WelfareActivity.this,
									nopermissions);
						}
					});
		}
	}


	/**
	 * Keeps only the last path segment, treating backslashes as separators: "a\\b/c.pdf" gives
	 * "c.pdf". "." and ".." become empty, which makes the caller fall back to a hashed name.
	 */
	private static String baseFileName(String name) {
		String base = new File(name.replace('\\', '/')).getName();
		if (".".equals(base) || "..".equals(base)) {
			return "";
		}
		return base;
	}

	/**
	 * Bound to the looper of the thread that constructs the activity; each message copies progress
	 * into waitingText, e.g. "42%".
	 */
	private Handler hanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			waitingText.setText(progress+"%");
		}
	};

	/**
	 * Returns the saved file name, or null on a non-200 status, an exception, or a missing file
	 * after the copy.
	 */
	private class DownloaderTask extends AsyncTask<String, Void, String> {


		public DownloaderTask() {
        }


		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			// Name order: the fileName query parameter, else the URL-decoded last path segment,
			// else the MD5 of the whole URL. For example ".../docs/a%20b.pdf" with no query yields
			// "a b.pdf".
			String fileName = (String) UrlUtils.getQueryParams(url).get(FILE_NAME);
			if (StringUtil.isEmpty(fileName)) {
				String str = url.substring(url.lastIndexOf("/") + 1);
				fileName = URLDecoder.decode(str);
			}
			if (!StringUtil.isEmpty(fileName)) {
				fileName = baseFileName(fileName);
			}
			if (StringUtil.isEmpty(fileName)) {
				fileName = MD5.encode(url);
			}
			File file = new File(path, fileName);
			// A file already present under that name is reused without any network request.
			if (file.exists()) {
				return fileName;
			}
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (HttpStatus.SC_OK == httpResponse.getStatusLine()
						.getStatusCode()) {
					HttpEntity entity =  httpResponse.getEntity();
					// Stored in the field so writeToSDCard's loop can compute the percentage.
					contentLength = entity.getContentLength();
					InputStream input = entity.getContent();
					writeToSDCard(fileName, input);
					input.close();
					return file.exists() ? fileName : null;
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Overlay and flag are cleared whether the download succeeded or failed.
			bafflerLay.setVisibility(View.GONE);
			downloadFile = false;
			// null shows a connection-error toast; otherwise a toast names the folder and the file
			// is opened from path.
			if (null == result) {
				T.showShort(WelfareActivity.this, "连接错误！请稍后再试！");
			} else {
				T.showShort(WelfareActivity.this,"已保存到"+path+"文件夹下");
				OpenFileUtil.openFile(WelfareActivity.this,path,result);
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}
	//自定义 webChromeClient
	public class WebChromeClientemb extends WebChromeClient {
		/**
		 * At 100 the bar hides and the same title rule as onPageFinished applies; below 100 the
		 * bar shows newProgress.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress == 100) {
				hprogressbar.setVisibility(View.GONE);
				if (view.getTitle() != null) {
					requestTitle = view.getTitle();
					if (requestTitle.equals("错误")) {
					} else {
						titleTv.setText(requestTitle);
					}
				}
			} else {
				hprogressbar.setProgress(newProgress);
				hprogressbar.setVisibility(View.VISIBLE);
			}
		}
	}

	private class WebDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(final String url, String userAgent, String contentDisposition,
							 String mimetype, long contentLength) {
			// Refuses with a toast when external storage isn't mounted, before any permission
			// request.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				T.showShort(WelfareActivity.this, "需要SD卡");
				return;
			}
			Helper.isStorageCanUse(WelfareActivity.this,
					new PermissionManager.PermissionsListener() {
						@Override
						public void onPermissionGranted() {
							// Posted through runOnUiThread so the overlay changes on the main
							// thread whichever thread delivers the callback.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									bafflerLay.setVisibility(View.VISIBLE);
								}
							});
							// Set before the task starts so a page finishing in the meantime keeps
							// the overlay up.
							downloadFile = true;
							new DownloaderTask().execute(url);
						}

						@Override
						public void onPermissionDenied(
								@NonNull List<PermissionManager.NoPermission> nopermissions) {
							// Denial opens the dialog that points the user to settings; no
							// download starts.
							super.onPermissionDenied(nopermissions);
							Helper.showGoSettingDlg(WelfareActivity.this,
									nopermissions);
						}
					});
		}
	}
}
