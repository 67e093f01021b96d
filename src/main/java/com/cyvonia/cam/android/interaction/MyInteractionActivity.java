/*
 * Hosts a web view for the interaction pages and links them to the app's chat sharing. onCreate
 * writes the current staff id and tenant into openid and tenant cookies for cookieUrl, builds the
 * views, then requests a host through UploadLoginDataTask. HostUrlHandler stores that host in
 * realyUrl, installs the two client classes and loads cookieUrl. When that page reaches full
 * progress, WebChromeClientemb loads the target page chosen by the intenttype extra (0–4). Every
 * page start other than cookieUrl re-fetches the page on a background thread to read four meta
 * tags, which either go back to the caller as result 5 or enable the share button. Share picks
 * arrive in onActivityResult, which builds, stores and posts one chat message per recipient and
 * counts the replies in Interaction2ShareHandler.
 */
package com.cyvonia.cam.android.interaction;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.exception.MsgRecordException;
import com.cyvonia.cam.android.communication.http.RequestChat;
import com.cyvonia.cam.android.communication.util.CloneChatMessage;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps page URLs, scraped share data and recipient lists in mutable fields shared by the UI
 * thread, the meta-tag fetch thread and the handlers.
 */
public class MyInteractionActivity extends BaseWatcherActivity{
	
	/**
	 * Used only by the log line in testGeolocationOK.
	 */
	private String LOGTAG = MyInteractionActivity.class.getSimpleName();
	
	/**
	 * Found and configured in initView, but it gets its clients and its first URL only after
	 * HostUrlHandler receives a host.
	 */
	private WebView myInteraction;
	/**
	 * Appended after a space to the existing user agent string in HostUrlHandler, before the first
	 * load.
	 */
	private String USER_AGENT = "dakabangong/1.0.0";
	/**
	 * Path appended to realyUrl to form the intenttype 0 start page; the same concatenation is
	 * compared in onProgressChanged, onKeyDown and the back button.
	 */
	private String MY_INTERACTION_URL = "/Microsurvey/Integrated/index";
	//转回前webview的网络地址
	private String NOW_URL ="";
	//网页标题
	private String requestTitle;
	//请求的会易行APPID
	private  String APPID_HUIYIXING = "huiyixing";
	//只有调查的请求地址
	private String surveyUrl= "http://www.97jgg.com/MicroSurvey/Home/Edit?surveyType=1";
	//只有活动的请求地址
	private String introduction = "http://www.97jgg.com/MicroSurvey/Activity/Introduction";
	/**
	 * Loaded for intenttype 3; while it is the current page with that type, back closes the
	 * activity instead of navigating.
	 */
	private String actionUrl= "http://www.97jgg.com/Microsurvey/Activity/Index";
	//保存新增的调查按钮跳转的地址
	private String sendUrl;
	//新增调查按钮
	private String interactionUrl = "http://www.97jgg.com/MicroSurvey/MySurvey/Get";
	//cookie需要加载的页面地址
	private String cookieUrl = "http://api.attendance.example/oauth/authorize";
	//真实请求的地址
	private String realyUrl = "http://www.97jgg.com/microsurvey/Integrated/index";
	//页面上的标题
	private TextView title_name;
	//返回按钮
	private RelativeLayout back_layout;
	private TextView back_text;
	//更多分享按钮
	private RelativeLayout share_layout;
	//挡板
	private RelativeLayout baffle_layout;
	//整个标题布局
	private RelativeLayout tittle_layout;
	/**
	 * Counts completed loads of sendUrl or realyUrl plus MY_INTERACTION_URL; the visibility branch
	 * in onProgressChanged runs only once this is at least 1, and it is checked before the
	 * increment in the same callback.
	 */
	private int times = 0;
	/**
	 * Incremented and logged on each completed cookieUrl load; nothing else reads it.
	 */
	private int cookieTimes = 0;
	//进度条
	private ProgressDialog dialog = null;
	//打开的网页的url
	private String shareUrl;
	/**
	 * Conversation kind for the message being built: showSelfInteractionTypeMsg sets 2 for the
	 * group recipient and 1 otherwise, and that value picks the name lookup.
	 */
	private int receiveType = 1;
	private int isFirst = 0;
	/**
	 * Share metadata scraped by getShareData; reset to empty strings at each page start, then used
	 * by the share dialog, sendHtml and the outgoing messages.
	 */
	private String title, desc;
	private String imgUrl;
	//请求的逻辑，表示是哪个按钮点击进入的
	private int intentType;
	/**
	 * Read from the userid extra and returned unchanged in sendHtml's result intent.
	 */
	private String userId;
	/**
	 * With tenantid, taken from CAMApp in onCreate and written into the openid and tenant cookies.
	 */
	private String staffid;
	private String tenantid;
	private Handler mHandler;
	private boolean isFinish = false;
	//关闭发送界面后刷新会易行的频道
	private final int shareType = 0;
	
	/**
	 * Every non-cookie page start blocks the page and triggers a meta-tag scrape; a load error
	 * releases the baffle.
	 */
	public class WebViewClientEmb extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			isFinish = false;
			// False lets the web view load the link itself.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			isFinish = true;
			// waitingOn and disabling the web view happen only when the baffle is not already
			// visible.
			if (baffle_layout.getVisibility() != View.VISIBLE) {
				Helper.waitingOn(baffle_layout);
				myInteraction.setEnabled(false);
			}
			// Sharing stays off until onProgressChanged sees a title other than the default ones.
			share_layout.setClickable(false);
			// The cookie page is excluded; every other started URL is fetched a second time by
			// getShareData for its meta tags.
			if (!url.equals(cookieUrl)) {
				getShareData(url);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(	WebView view, int errorCode, String description, String failingUrl) {
			// Only the baffle is released here; the web view's visibility is left as it was.
			Helper.waitingOff(baffle_layout);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			// The flag is raised when the cookie page hands over to the target page, so the
			// history update for that load clears the cookie page from history and back cannot
			// return to it.
			if (needClearHistory) {
				view.clearHistory();
				needClearHistory = false;
			}
		}
		
		
	}
	
	
	/**
	 * Handles titles, JavaScript dialogs, geolocation and file picking; its main job is
	 * onProgressChanged, which turns the finished cookie page into the target page.
	 */
	public class WebChromeClientemb extends WebChromeClient {
		//网页标题
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Kept for onProgressChanged, which prefers view.getTitle() when it is non-null and
			// maps a null title to an empty string.
			requestTitle = title;
			
		}

		public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
		}
		/**
		 * 权限弹出框
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
			// Asks the user each time. On allow, it checks that GPS or network location is on, and
			// opens the location settings when both are off.
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			AlertDialog.Builder  builder = new AlertDialog.Builder(MyInteractionActivity.this);
			builder.setMessage("是否允许获得用户位置?");

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					if (DialogInterface.BUTTON_POSITIVE == which) {
						if (testGeolocationOK()) {
							callback.invoke(origin, true, false);
						} else {
							Toast.makeText(MyInteractionActivity.this, "检测到位置服务关闭，请打开位置服务", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
						callback.invoke(origin, true, false);
					} else if (DialogInterface.BUTTON_NEGATIVE == which){
						callback.invoke(origin, false, false);
					}
				}
			};
			
			builder.setPositiveButton("允许", listener);
			builder.setNegativeButton("拒绝", listener);
			builder.show();
		}
		/**
		 * alert弹出框确定
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// The script's alert is confirmed at once, without waiting for the button, so the page
			// keeps running while the dialog is open; returning true tells the web view the alert
			// was handled.
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("")  
				.setMessage(message)
				.setPositiveButton("确定", null);
			// The key listener consumes every key, back included, so with setCancelable(false) the
			// dialog closes only through its button.
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
					return true;
				}
			});
			
			builder.setCancelable(false);  
			// 禁止响应按back键的事件   
			builder.create().show();
			result.confirm();
			return true;
		}
		/**
		 * confirm弹出框确定
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// The script's result is settled only by user action: 确定 confirms, while 取消 or
			// cancelling the dialog cancels.
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("")
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setNeutralButton("取消",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
	
					
			// 屏蔽keycode等于84(search面放)之类的按键,避免在按下时有多个对话框上下重叠弹出
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					Log.v("onJsConfirm", "keyCode==" + keyCode + "event="+ event);
					return true;
				}
			});
			builder.create().show();
			return true;
		}
		/**
		 * 输入框弹出
		 */
		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					view.getContext());
			builder.setTitle("")
				.setMessage(message);
			
			// Single-line field filled with the script's default value; its text at the moment of
			// 确定 is what confirm passes back.
			final EditText et = new EditText(view.getContext());
			et.setSingleLine();
			et.setText(defaultValue);
		
			builder.setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						result.confirm(et.getText().toString());
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog,
							int which) {
						result.cancel();
					}
				});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					Log.v("onJsPrompt", "keyCode==" + keyCode
							+ "event=" + event);
					return true;
				}
			});
			builder.create().show();
			return true;// 返回true把事情做完
		}
		
		/*访问手机相册*/
		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,String capture) {
			// All three openFileChooser overloads lead to the two-argument one, which ignores the
			// accept type and the capture hint.
			openFileChooser(uploadMsg, acceptType);
		 }
		
		public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType) {
			// While mUploadMsg holds a pending callback, later requests return here;
			// onActivityResult clears it after delivering a result.
			if (mUploadMsg != null) {
				return;
			}
			
			mUploadMsg = uploadMsg;
			getImageFromAlbum();
		}
		
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}
		 
		
		/**
		 * webview变化的刷新
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Only full progress counts as a finished load; NOW_URL then holds the page that the
			// back handling compares against.
			if (newProgress == 100) {
				NOW_URL = view.getUrl();
				if (times >= 1) {
					// Once times is at least 1, the cookie page is kept hidden behind the baffle
					// and any other page is shown.
					if (!NOW_URL.equals(cookieUrl)) {
						Helper.waitingOff(baffle_layout);
						myInteraction.setVisibility(View.VISIBLE);
					} else {
						Helper.waitingOn(baffle_layout);
						myInteraction.setVisibility(View.INVISIBLE);
					}
				}
				if (view.getTitle() != null) {
					requestTitle = view.getTitle();
				}
				// The null check keeps the equals calls below from failing when no title was
				// reported.
				if (requestTitle == null) {
					requestTitle = "";
				}
				//真实的请求地址
				if (view.getUrl().equals(sendUrl)) {
					// Loads of sendUrl (intenttype 2) and of the integrated index page both add to
					// times.
					times++;
				}
				//真实的请求会议行服务地址
				if (view.getUrl().equals(realyUrl + MY_INTERACTION_URL)) {
					times++;
					Log.v("请求会易行服务的次数:", times + "次");
					Log.v("请求会易行服务的地址", NOW_URL + "次");
				}
				//请求cookie服务
				if (view.getUrl().equals(cookieUrl)) {
					cookieTimes++;
					Log.v("请求cookie服务的次数:", cookieTimes + "次");
				}
				// A page titled 错误 is shown and unblocked even before times reaches 1.
				if (requestTitle.equals("错误")) {
					title_name.setText(requestTitle);
					Helper.waitingOff(baffle_layout);
					myInteraction.setVisibility(View.VISIBLE);
				} else if (requestTitle.equals("我的活动") || requestTitle.length() == 0 || requestTitle == null || requestTitle.equals("会易行")) {
					title_name.setText("我的互动");
				} else {
					share_layout.setClickable(true);
					title_name.setText(requestTitle);
				}
				// A full load of cookieUrl triggers the real page for the intenttype, e.g. type 3
				// loads actionUrl; other values leave the web view on the cookie page.
				if (view.getUrl().equals(cookieUrl)) {
					needClearHistory = true;
					switch (intentType) {
					//tab过来，初次进入
					case 0:
						// realyUrl here is the host stored by HostUrlHandler, not the field's
						// initial value.
						myInteraction.loadUrl(realyUrl + MY_INTERACTION_URL);
						break;
					//新增调查
					case 1:
						myInteraction.loadUrl(surveyUrl);
						break;
					//聊天界面过来的请求
					case 2:
						// sendUrl is whatever the caller put in the url extra.
						myInteraction.loadUrl(sendUrl);
						break;
					//活动列表
					case 3:
						myInteraction.loadUrl(actionUrl);
						break;
					//活动说明界面
					case 4:
						myInteraction.loadUrl(introduction);
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 按返回键
	 * @param keyCode
	 * @param event
	 * @return
	 */
		@Override
		public boolean onKeyDown(final int keyCode, KeyEvent event) {
			// Back closes the activity when the current page is the entry page for the intenttype,
			// when the type is 2, or when the title is 错误; e.g. type 1 showing surveyUrl finishes.
			if (keyCode == KeyEvent.KEYCODE_BACK && (NOW_URL.equals(realyUrl) || (intentType == 1 && NOW_URL.equals(surveyUrl)) || (intentType == 2)
					|| (intentType == 3 && NOW_URL.equals(actionUrl)) || "错误".equals(requestTitle) || NOW_URL.equals(realyUrl + MY_INTERACTION_URL) 
					|| (intentType == 4 && NOW_URL.equals(introduction)))) {
				finish();
			}
			// With web history, back navigates the page and consumes the key; with none, default
			// handling runs.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && myInteraction.canGoBack()) {
				myInteraction.goBack();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		
		
		/**
		 * Returns the scraped share data to the caller with result code 5 and closes. An empty
		 * description is replaced by the title, and null fields are left out of the intent.
		 */
		public void sendHtml() {
			Intent intent = new Intent();
			if (title != null ) {
				intent.putExtra("title", title);
			}
			if (desc != null && desc.length() != 0) {
				intent.putExtra("description", desc);
			} else {
				intent.putExtra("description", title);
			}
			if (shareUrl != null) {
				intent.putExtra("shareurl", shareUrl);
			}
			if (imgUrl != null) {
				intent.putExtra("shareimg", imgUrl);
			}
			intent.putExtra("userid", userId);
			this.setResult(5, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		
		/**
		 * 提取页面上的四个元素，组成信息需要的 标题，描述，链接，图片
		 * @param surl
		 */
		public void getShareData(String surl) {
			// Cleared first so that a page without these tags ends with empty values rather than
			// the previous page's; the fetch thread fills them in later.
			title = "";
			shareUrl = "";
			desc = "";
			imgUrl = "";
			
			// A separate HTTP GET of the same URL, run off the UI thread.
			final HttpClient httpClient = new DefaultHttpClient();
			final HttpGet get = new HttpGet(surl);
			new Thread(new Runnable() {
				
				public void run() {
					try {
						HttpResponse response = httpClient.execute(get);
						InputStream in = response.getEntity().getContent( );
						BufferedReader reader = new BufferedReader(new InputStreamReader(in)); 
			            //将每行数据显示 
						String line = null; 
						// Stops at a line exactly equal to </head>; if there is no such line, the
						// whole response is scanned.
						while ((line = reader.readLine()) != null) {
							CAMLog.v("取得的分享信息", line.toString());
							// Each tag must sit on one line. Splitting on double quotes puts the
							// content value at index 3, e.g. <meta name="title" content="Vote">
							// gives '<meta name=', 'title', ' content=', 'Vote', '>'.
							if (line.indexOf("<meta name=\"title\" content=") >= 0) {	
								String[] split2 = line.split("\"");
								// Fewer than four parts, such as an unquoted content value, leaves
								// the field empty.
								if (split2.length >= 4) {
									title = split2[3];	
								}
							} else if (line.indexOf("<meta name=\"description\" content=") >= 0) {
									String[] split2 = line.split("\"");
									if (split2.length >= 4) {
										desc = split2[3];	
									}
							} else if (line.indexOf("<meta name=\"shareUrl\" content=") >= 0) {	
									String[] split2 = line.split("\"");
									if (split2.length >= 4) {
										shareUrl = split2[3];	
									}
							} else if (line.indexOf("<meta name=\"shareImg\" content=") >= 0) {
								String[] split2 = line.split("\"");
								if (split2.length >= 4) {
									imgUrl = split2[3];	
								}
							}
							if ("</head>".equals(line)) {
								break;
							}
							
						}
						// Results are applied on the main thread, since they touch views and may
						// finish the activity.
						runOnUiThread(new Runnable() {
							
							public void run() {
								// A non-empty share URL other than the introduction page, reached
								// from intenttype 1, 3 or 4, returns the data to the caller at
								// once through sendHtml.
								if (shareUrl != null && shareUrl.length() != 0
										&& !shareUrl.equals(introduction)) {
									if (shareUrl != null && shareUrl.length() > 0) {
										if (intentType == 1 || intentType == 3 || intentType == 4) {
											sendHtml();
										}
									}
								}
								// The share button appears only for types 0 and 2 when both URL
								// and title are present. Missing either hides it, while types 1, 3
								// and 4 with both present leave it as it was.
								if (shareUrl != null && shareUrl.length() > 0 && title != null && title.length() > 0) {
									if (intentType == 0 || intentType == 2) {
										share_layout.setVisibility(View.VISIBLE);
									}
								}else{
									share_layout.setVisibility(View.INVISIBLE);
								}
							}
						});
						// On an I/O or protocol exception the stack trace is printed, the fields
						// keep their cleared values and the share button is not updated.
						return;
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
			}).start();

		}
		
		/**
		 * clickOnAndroid posts a call to the page's command() function onto mHandler's thread.
		 */
		final class OpenCameraJavaScript {
			public void clickOnAndroid() {
				mHandler.post(new Runnable() {
					public void run() {
						myInteraction.loadUrl("javascript:command()");
					}
				});
			}
		}
	
		// 打开相册后返回文件地址
		private final int REQUEST_CODE_PICK_IMAGE = 2;
		/**
		 * Pending file-chooser callback; it is non-null from openFileChooser until
		 * onActivityResult answers it.
		 */
		private ValueCallback<Uri> mUploadMsg;
		protected void getImageFromAlbum() {
			// Opens the system picker for any image type under request code 2, which
			// onActivityResult matches.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");

			startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
		}
		
		/**
		 * 设置cookie
		 * 
		 * @param url
		 */
		public void setCookies(String url) {
			// The cookie values come from the staff id and tenant read in onCreate.
			String key = "openid=" + staffid;
			String key2 = "tenant=" + tenantid;
			
			CookieSyncManager.createInstance(this);//创建cookie
			CookieManager cookieManager = CookieManager.getInstance();
			
			String cookieString = cookieManager.getCookie(url);
			
			cookieManager.setAcceptCookie(true);
			// All existing cookies are removed and synced first, so the new values are not mixed
			// with an earlier staff or tenant's.
			cookieManager.removeSessionCookie();// 移除cookie
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();//强制同步
			cookieManager.setCookie(url, key);
			cookieManager.setCookie(url, key2);
			// Synced again so the cookies are stored before HostUrlHandler loads cookieUrl.
			CookieSyncManager.getInstance().sync();
		}
		
		/**
		 * Raised when the cookie page hands over to the target page; doUpdateVisitedHistory uses
		 * it once and resets it.
		 */
		private boolean needClearHistory = false;
		public void initView() {
			
			tittle_layout = (RelativeLayout) findViewById(R.id.myinteraction);
			title_name = (TextView) findViewById(R.id.title_myinteraction);
			back_layout = (RelativeLayout) findViewById(R.id.gobacktomore);
			share_layout = (RelativeLayout) findViewById(R.id.right_myinteraction);
			baffle_layout = (RelativeLayout) findViewById(R.id.interaction_baffle);
			back_text = (TextView) findViewById(R.id.more_activity_back);
			if (intentType == 0) {
				back_text.setText("返回");
			} else {
				back_text.setText("返回");
			}
			// Waiting view with a progress bar and a message, added into baffle_layout, which is
			// then passed to waitingOff; onCreate turns it on again before requesting the host.
			final View baffle = LayoutInflater.from(this).inflate(
					R.layout.baffle_plate, null);
			Helper.setProgressFor6((ProgressBar) baffle
					.findViewById(R.id.progressBar1));
			TextView textView = (TextView) baffle
					.findViewById(R.id.tv_baffle_waiting);
			textView.setText("页面加载中,请稍等..");
			
			myInteraction = (WebView) findViewById(R.id.interaction_webview);
			ImageView imageView = (ImageView) findViewById(R.id.gobacktomore_img);
			
			//更多界面上面的布局适配
			LayoutProportion proportion = CAMApp.getInstance().getProportion();
			// Title bar height and back icon size come from the app-wide LayoutProportion.
			tittle_layout.getLayoutParams().height = proportion.titleH;
			Helper.setHeightAndWidth(imageView, proportion.title_backH, proportion.title_backW);
			baffle_layout.addView(baffle);
			Helper.waitingOff(baffle_layout);
		
			// Private app directory used below as the geolocation database path.
			String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

			WebSettings webSettings = myInteraction.getSettings();
			webSettings.setAllowFileAccess(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			// LOAD_NO_CACHE makes each load go to the network rather than the cache.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setAllowFileAccess(true);
			webSettings.setAppCacheEnabled(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setGeolocationEnabled(true);
			webSettings.setGeolocationDatabasePath(databasePath);
			webSettings.setDomStorageEnabled(true);
				
			share_layout.setOnClickListener(new ShareButton());
			// Mirrors onKeyDown: with history it goes back unless the current page is an entry
			// page for the intenttype, the type is 2 or the title is 错误, in which case it closes;
			// without history it always closes.
			back_layout.setOnClickListener(new View.OnClickListener() {

				
				public void onClick(View v) {
					if (myInteraction.canGoBack()) {
						if (!NOW_URL.equals(realyUrl) && !(intentType == 1 && NOW_URL.equals(surveyUrl)) && !(intentType == 2) && !(intentType == 3 && NOW_URL.equals(actionUrl))
								&& !requestTitle.equals("错误") && !NOW_URL.equals(realyUrl + MY_INTERACTION_URL) && !(intentType == 4 && NOW_URL.equals(introduction))) {
							myInteraction.goBack();
						} else {
							finish();
						}
					} else {
						finish();
					}
				}
			});
			
		}
		
		/**
		 * Recipient ids and display names of the current share; Interaction2ShareHandler reads
		 * both to tell when all sends succeeded and to build the toast.
		 */
		private ArrayList<String> userid;
		private ArrayList<String> nameList;
		/**
		 * Group chosen in the share picker; its id is added to userid after the staff ids and is
		 * passed on as a recipient like them.
		 */
		private String groupid,groupName;
		
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			Uri result = null;
			switch (requestCode) {
			//从分享界面选人回来
			case shareType:
					// The share dialog is closed whatever the result; a cancelled pick or a lack
					// of network ends here without sending.
					attdReportShareDialog.cancel();
					if (resultCode != RESULT_OK) {
						return;
					}
					boolean conetingInternet = isConetingInternet();
					if (!conetingInternet) {
						Toast.makeText(this, "分享失败，网络不可用", Toast.LENGTH_SHORT).show();
						return;
					}
					
					Log.v("intentdata", data.toString());
					// Staff ids come first in userid, then the group id. nameList puts the group
					// name first, then the staff names, e.g. group G with staff A and B gives ids
					// [a, b, g] and names [G, A, B].
					ArrayList<Staff> newList = (ArrayList<Staff>) data.getSerializableExtra("newList");
					groupid =  data.getStringExtra("group");
					groupName = data.getStringExtra("group_name");
					//过滤数据，取到userid
					userid = new ArrayList<String>();
					for (int i = 0; i < newList.size(); i++) {
						Staff staffId = newList.get(i);
						userid.add(staffId.getId());
					}
					//获取所有人的名字的集合,为了拼字符串
					nameList = new ArrayList<String>();
					if (groupName != null && groupName != "") {
						nameList.add(groupName);
					} 
					
					for (int i = 0; i < userid.size(); i++) {
						String name = ((Staff) CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false)
								.get(userid.get(i))).getName();
						nameList.add(name);
					}
					if (groupid != null && groupid != "") {
						userid.add(groupid);
					} 
					
					// If neither staff nor a group was chosen, nothing is sent.
					if (userid.size() == 0) {
						Toast.makeText(this, "未选择员工", Toast.LENGTH_SHORT).show();
						return;
					}
					// Messages use the share fields as last scraped from the current page, with
					// shareWork's description fallback applied first.
					shareWork();
					returnSendInteractionMessage(userid, title, desc, shareUrl, imgUrl);
					break;
			case REQUEST_CODE_PICK_IMAGE:
				if (null == mUploadMsg) {
					return;
				}

				// A cancelled or empty pick answers the callback with null so the page's file
				// input is released; clearing mUploadMsg lets the next chooser request through.
				result = data == null || resultCode != RESULT_OK ? null : data.getData();
				mUploadMsg.onReceiveValue(result);
				mUploadMsg = null;
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		/**
		 * 分享到会易行
		 */
		private int shareSuccessSum = 0;
	    private void shareWork() {
	    		title = title;
				// Same fallback as sendHtml: an empty description becomes the title.
				if (desc == null || desc.length() == 0) {
					desc = title;
				} 
				shareUrl = shareUrl ;
				imgUrl = imgUrl;
		}
	    
		/**
		 * 分享弹出框
		 */
		private InteractionShareDialog attdReportShareDialog;
		public class ShareButton implements View.OnClickListener {

			public void onClick(View v) {
				// Resets the success counter for a new round, then shows the dialog at the bottom;
				// its width is set to the display width after show().
				shareSuccessSum = 0;
				attdReportShareDialog = new InteractionShareDialog(MyInteractionActivity.this, R.style.Dialog,
						title, desc, imgUrl, shareUrl);
				Window dialogWindow = attdReportShareDialog.getWindow();
				dialogWindow.setGravity(Gravity.BOTTOM);
				dialogWindow.setWindowAnimations(R.style.selectdatestyle);
				attdReportShareDialog.show();

				// 这里实际就是屏幕的宽度。即布局充满
				Display d = ((WindowManager) getSystemService(WINDOW_SERVICE))
						.getDefaultDisplay();
				WindowManager.LayoutParams p = attdReportShareDialog.getWindow()
						.getAttributes(); // 获取对话框当前的参数值
				p.gravity = Gravity.BOTTOM;
				p.width = d.getWidth();
				dialogWindow.setAttributes(p);

			}

		}

		/**
		 * 发送会易行信息
		 * @param userIds
		 * @param tempTitle
		 * @param tempShareUrl
		 * @param tempShareImage
		 */
		public void returnSendInteractionMessage(ArrayList<String> userIds, String tempTitle, String desc
				, String tempShareUrl, String tempShareImage) {
			// One message per id, group id included; each post reports to
			// Interaction2ShareHandler, which compares its success count with userid.size().
			for (int i = 0; i < userIds.size(); i++) {
				final ChatMessage interactionMsg = showSelfInteractionTypeMsg(
						userIds.get(i), tempTitle, desc, tempShareUrl, tempShareImage);
				JSONObject requestParam = new JSONObject();
				try {
					requestParam.put("title", tempTitle);
					requestParam.put("desc", desc);
					requestParam.put("link", tempShareUrl);
					requestParam.put("imgUrl", tempShareImage);
					// The request carries the same title, desc, link and imgUrl values that
					// buildHtmlBody stores as the message content.
					RequestChat.post(this, null, interactionMsg.getReceiveType(), 8, userIds.get(i), requestParam, 	interactionMsg, Interaction2ShareHandler);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		
		
		/**
		 * 消息体数据
		 * @param toUserId
		 * @param tempTitle
		 * @param tempShareUrl
		 * @param tempShareImage
		 * @return
		 */
		public ChatMessage showSelfInteractionTypeMsg(String toUserId, String tempTitle, String desc
				, String tempShareUrl, String tempShareImage) {
			ChatMessage msg = new ChatMessage();
			// The message id is a random UUID passed through MD5.encode.
			String messageId = UUID.randomUUID().toString();
			messageId = MD5.encode(messageId);
			msg.setMsgId(messageId);
			msg.setSendTime(CAMApp.getServerTime().getTime());
			msg.setUserId(toUserId);

			// 群组会话为2，个人会话为1
			if (toUserId == groupid) {
				receiveType = 2;
			} else {
				receiveType = 1;
			}
			// A person message takes the staff name and a group message takes the group name, both
			// looked up within the current tenant.
			if (receiveType == 1) {
				msg.setUserName(GetUserUtil.getStaffName(
						CAMApp.getInstance().getTenant(), toUserId));
			} else {
				msg.setUserName(GetUserUtil.getGroupName(CAMApp.getInstance()
						.getTenant(), toUserId));
			}

			msg.setMsgType(8); // 会易行消息类型
			msg.setIsCome(0); // 方向是去
			msg.setReceiveType(receiveType); // 会话类型
			msg.setSelfSend(true);

			JSONObject sendHtmlMsg = buildHtmlBody(tempTitle, desc, tempShareUrl,
					tempShareImage);
			msg.setContent(sendHtmlMsg.toString());

			// 存储消息记录到数据库
			try {
				// The message is saved locally before it is posted. On a record failure the user
				// is told and the record helper is reset, but the recent-contact and file stores
				// below still run.
				CAMApp.getInstance()
						.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
						.saveMsg(toUserId, msg);
			} catch (MsgRecordException e1) {
				e1.printStackTrace();
				T.showShort(MyInteractionActivity.this, "消息数据被清除, 请重新分享");
				CAMApp.getInstance().resetMsgRecordDbHelper();
			}
			// 存储消息记录到最近联系人记录
			CAMApp.getInstance()
					.getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
					.saveRecent(
							CloneChatMessage.cloneChatMessage4Recent(CAMApp
									.getInstance().getTenant(), msg));
			CAMApp.getInstance()
					.getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
					.replaceFileByMsg(msg);
			
			return msg;
		}
		
		/**
		 * 组成会易行的消息json
		 * @return
		 */
		public JSONObject buildHtmlBody(String titleUrl,String desc, String shareUrl, String shareImage) {
			// Uses the keys title, desc, link and imgUrl, matching the network request in
			// returnSendInteractionMessage.
			JSONObject requestParam = new JSONObject();
			try {
				// 拼接请求体
				requestParam.put("title", titleUrl);
				requestParam.put("desc", desc);
				requestParam.put("link", shareUrl);
				requestParam.put("imgUrl", shareImage);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return requestParam;
		}
		
		/*发送会易行信息之后的结果处理*/
		public  Handler Interaction2ShareHandler = new Handler() {
			public void handleMessage(Message msg) {
				// arg1 of 100 marks a successful send; any other value shows a failure toast for
				// that message.
				if (msg.arg1 == 100) {
					shareSuccessSum++;
					// When the count reaches the recipient total, one summary toast names the
					// first one or two entries of nameList, e.g. 5 recipients show two names plus
					// the count 5; the broadcast is then sent once.
					if (shareSuccessSum == userid.size()) {
						if (userid.size() > 2) {
							Toast.makeText(MyInteractionActivity.this, "分享给" + nameList.get(0) +"," + nameList.get(1) + "等" + userid.size() + "人成功", Toast.LENGTH_SHORT).show();
							
						} else if (userid.size() == 2){
							Toast.makeText(MyInteractionActivity.this, "分享给" + nameList.get(0) +"," + nameList.get(1) + "成功", Toast.LENGTH_SHORT).show();
						} else if (userid.size() == 1) {
							Toast.makeText(MyInteractionActivity.this, "分享给" + nameList.get(0) + "成功", Toast.LENGTH_SHORT).show();;
						}
						
						//发送广播给联系人列表，刷新会易行信息
						sendInteractionBroadcast();
					}
				} else {
					Toast.makeText(MyInteractionActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
	
		/**
		 * 发送广播刷新会易行的频道
		 */
		private void sendInteractionBroadcast() {
			Intent intent = new Intent();
			// The broadcast carries only this action and no extras.
			intent.setAction("notify_msg_cloundshare_intent_interaction");
			sendBroadcast(intent);
		}
		/**
		 * 是否联网
		 * @return
		 */
		private boolean isConetingInternet(){
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Counts Wi-Fi or mobile networks that are connected or still connecting; any other
			// network type counts as offline.
			boolean stateWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
					&& manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
			boolean stateGprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
					&& manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
			boolean isConetingInternet = (stateWifi || stateGprs);
			return isConetingInternet;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			CheckHitUtil.initSystemBar(this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_myinteraction);
			
			staffid = CAMApp.getInstance().getSelfId();
			tenantid = CAMApp.getInstance().getTenant();
			Intent intent = getIntent();
			// A missing intenttype defaults to 0, the integrated index page.
			intentType = intent.getIntExtra("intenttype", 0);
			userId = intent.getStringExtra("userid");
			sendUrl = intent.getStringExtra("url");
			
			// Cookies are set before the first load of cookieUrl, which waits for the host to
			// arrive.
			setCookies(cookieUrl);
			
			initView();//设置会易行界面
		
			// The result is only logged here; the check runs again when a page asks for location.
			testGeolocationOK();//检测位置服务
			Helper.waitingOn(baffle_layout);
			// Loading starts asynchronously; until HostUrlHandler gets what 0, the web view has no
			// clients and loads nothing.
			getHostUrl();
			
		}
		
		/**
		 * 获取host
		 */
		public void getHostUrl(){
			
			// Requests authorization for the fixed app id; the reply comes back through
			// HostUrlHandler.
			new UploadLoginDataTask(this, new HostUrlHandler(), null)
					.getAuthorize(APPID_HUIYIXING);
		
		}
		/**
		 * 会易行host处理
		 */
		private class HostUrlHandler extends Handler {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only what 0 is handled; any other value leaves the web view unloaded behind the
				// baffle.
				if (msg.what == 0) {
					// The delivered string becomes realyUrl, the base for the integrated page and
					// for the back checks.
					String tempUrl = (String) msg.obj;
					realyUrl = tempUrl;
					myInteraction.setWebViewClient(new WebViewClientEmb());
					myInteraction.setWebChromeClient(new WebChromeClientemb());
					// The web view is hidden during the cookie load; onProgressChanged or an error
					// title shows it later.
					myInteraction.setVisibility(View.INVISIBLE);
					myInteraction.getSettings().setUserAgentString(
					myInteraction.getSettings().getUserAgentString() + " "+ USER_AGENT);
					myInteraction.loadUrl(cookieUrl);
				}
			}
		} 
		
		// 权限检测弹出框，是否有位置服务
		private boolean testGeolocationOK() {
			// Returns true when either GPS or network location is enabled.
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean gpsProviderOK = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkProviderOK = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			boolean geoLocationOK = (gpsProviderOK || networkProviderOK);
			Log.i(LOGTAG, "gpsProviderOK = " + gpsProviderOK + "; networkProviderOK = " + networkProviderOK + "; geoLocationOK="	+ geoLocationOK);
			return geoLocationOK;
		}
}
