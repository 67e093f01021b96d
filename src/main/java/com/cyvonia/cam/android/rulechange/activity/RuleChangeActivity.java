/*
 * Hosts a web page in a WebView for a rule-change flow and connects it to native photo,
 * staff-selection, upload and file-download features. On creation it posts a request whose "type"
 * depends on the "function" intent extra, and GetUrlTask loads the returned URL into the WebView.
 * The page calls native code through AndroidtoJs, registered as "AndroidCall", and native results
 * return by running page functions such as getImageForProtogenesis and webGetCopyerList.
 * mPhotoList is the shared state: compressFinishHandler appends to it, the JavaScript bridge
 * clears, reads and uploads it, DelPicReceiver removes from it, and shouldInterceptRequest serves
 * only local files whose paths are in it.
 */
package com.cyvonia.cam.android.rulechange.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.eipnotice.utils.MJavascriptInterface;
import com.cyvonia.cam.android.eipnotice.utils.UrlUtils;
import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.rulechange.utils.RuleChangePhotoUtil;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class RuleChangeActivity extends NavigationBaseActivity  {
	
	/**
	 * Request code used by selectStaff when opening SelectStaffActivity and matched in
	 * onActivityResult to send the chosen staff back to the page.
	 */
	public static final int REQ_STAFF = 1001;
	
	/**
	 * Bundle keys read by the SHOW_PIC case of compressFinishHandler: the element index and the
	 * local file path.
	 */
	public static final String INDEX = "index";
	public static final String PATH = "path";
	
	/**
	 * Message code that fills the page element "brithImage" + index with the picture at PATH.
	 */
	public static final int SHOW_PIC = 4;

	/**
	 * Message code posted by popPageInApp so that goBack runs on the handler's thread rather than
	 * on the JavaScript bridge thread.
	 */
	public static final int GOBACK = 3;
	public static final String IMAGE_KEY = "https://androidimg";
	
	private CAMApp app;
	private WebView mWebView;
	private final String FILE_NAME = "name";
	/**
	 * Staff of the current tenant keyed by id; selectStaff uses it to turn ids from the page into
	 * Staff objects.
	 */
	private HashMap<String, Staff> staffHashMap;
	/**
	 * Preselection handed to SelectStaffActivity; rebuilt from scratch on every selectStaff call.
	 */
	private ArrayList<Staff> newCopytoList;
	
	private String backStr;
	private String path;

	/**
	 * Set while DownloaderTask runs, so onPageFinished leaves the overlay up until onPostExecute
	 * clears both.
	 */
	private boolean downloadFile = false;

	/**
	 * Created and registered once in onResume, then unregistered in onDestroy.
	 */
	private DelPicReceiver delPicReceiver;

	/**
	 * Read from the intent with -1 as the default, which matches no case in setParam, so no
	 * request body is sent.
	 */
	private int function = 0;
    public static final int FUNCTION_RULE_CHANGE_APYY = 0;
    public static final int FUNCTION_RULE_CHANGE_AUDIT = 1;
    public static final int FUNCTION_RULE_CHANGE_DETIAL = 2;
	/**
	 * Record id; when it is non-empty, GetUrlTask appends it to the page URL as detailID.
	 */
	private String id;
	
	private Dialog chooseAvatar = null;  // 选择头像弹窗
	
	private RuleChangePhotoUtil photoUtil;
	
	/**
	 * Pictures shown by the page, in page order; the page's image indexes and DelPicReceiver's
	 * picIndex refer to positions in this list.
	 */
	private ArrayList<PicInfo> mPhotoList = new ArrayList<PicInfo>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = CAMApp.getInstance();
        backStr = getIntent().getStringExtra("back");
        function = getIntent().getIntExtra("function", -1);
        id = getIntent().getStringExtra("id");
        // Download target directory; DownloaderTask writes here and opens files from here.
        path = FileUtils.getRuleChangePathDir();
		staffHashMap = app.getStaffMap(CAMApp.getInstance().getTenant(),
				false);
        // initView must run first because it creates mWebView, which the RuleChangePhotoUtil
        // constructor receives; queryUrl comes last because its result loads into that WebView.
        initView();
        photoUtil = new RuleChangePhotoUtil(this, app, mWebView, compressFinishHandler);
        queryUrl();
        
    }
    
    private void queryUrl() {
        // The overlay stays visible until GetUrlTask fails or the loaded page finishes.
        baffleLayer.setVisibility(View.VISIBLE);
        HttpPost post = new HttpPost(
                CAMApp.getInstance().getRequestUrl()
                        .req(RequestURL.Path.H5Url));
        try {
            // If building the body throws, the error is only logged and the request is still sent
            // without a body.
            setParam(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The handler and task map are null, so GetUrlTask's cancelled branch sends no message.
        new GetUrlTask(this, null, null).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
    }
    
    /**
     * Maps function to the request type; for example, function 1 gives the body
     * {"type":"ruleChangeAudit"} in UTF-8, and an unknown function leaves the post with no entity.
     */
    private void setParam(HttpPost post) throws Exception {
        JSONObject param = new JSONObject();
        switch (function) {
            case FUNCTION_RULE_CHANGE_APYY:
                param.put("type", "ruleChangeApply");
                break;
            case FUNCTION_RULE_CHANGE_AUDIT:
                param.put("type", "ruleChangeAudit");
                break;
            case FUNCTION_RULE_CHANGE_DETIAL:
                param.put("type", "ruleChangeDetail");
                break;

            default:
                break;
        }
        if (param.length() > 0) {
            StringEntity entity = new StringEntity(param.toString(), "UTF-8");
            post.setEntity(entity);
        }
    }
	
    public class GetUrlTask extends BaseAsyncTask {
        public GetUrlTask(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> m) {
            super(context, handler, m);
        }

        @Override
        protected JSONObject doInBackground(HttpJson... param) {
            return super.doInBackground(param);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (this.isCancelled()) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(101);
                }
                return;
            }
            if (Helper.check(result)) {
                String url = result.optString("url");
                if (!StringUtil.isEmpty(id)) {
                    url += "&detailID=" + id;
                }
                load(url);
            } else {
                // On failure the overlay is hidden and the shown text is the first non-empty value
                // among explanation, message and msg, falling back to "请求错误".
                baffleLayer.setVisibility(View.GONE);
                String exp = result.optString("explanation", "");
                if (exp.length() == 0) {
                    exp = result.optString("message", "");
                }
                if (exp.length() == 0) {
                    exp = result.optString("msg", "请求错误");
                }
                T.show(RuleChangeActivity.this, exp);
            }

        }

    }
    
    /**
     * Receives results from RuleChangePhotoUtil and the GOBACK request from the page; whatever the
     * message code, the overlay is hidden after it is handled.
     */
    private Handler compressFinishHandler = new Handler() {
    	@Override
    	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public void handleMessage(Message msg) {
            switch (msg.what) {
			
		    // A single compressed file path arrives in msg.obj; it is appended as a finished local
		    // picture and the whole list is resent to the page.
		    case 0:
		    	PicInfo info = new PicInfo();
		        info.setIsAdd(2);
		        info.setImgeDirectory(FileTools.getImgDirectory((String) msg.obj));
		        info.setUpload_progress(100);
		        info.setPicName(FileUtils.getPicName((String) msg.obj));
		        info.setPath((String) msg.obj);
		        info.setStaffID(app.getSelfId());
				info.setAddImg(false);
		        mPhotoList.add(info);
		        toJsImage();
		    	break;
		    case 1:
		    	T.showShort(RuleChangeActivity.this,
		                "图片存储失败，请检查存储空间是否正常");
		    	break;
		    case SHOW_PIC:
		    	Bundle bundle = msg.getData();
		    	if (bundle != null) {
					int index = bundle.getInt(INDEX);
					String value = bundle.getString(PATH);
					// The file is embedded as a base64 data URL; NO_WRAP in readStream keeps it on
					// one line inside the quoted JavaScript string, and a failed read leaves only
					// the prefix.
					String path = "data:image/jpg;base64," + readStream(value);
					String elementId = "brithImage" + index;
					showPic(elementId, path);
				}
				break;
		    case GOBACK:
		    	goBack();
		    	break;
			// A batch of compressed paths arrives as a list; if anything in this block throws, the
			// exception is swallowed and the page is not updated.
			case 10:
				try {
					ArrayList<String> photoPaths = (ArrayList<String>)msg.obj;
					if (photoPaths != null && photoPaths.size() > 0) {
						for (int i = 0; i < photoPaths.size(); i++) {
							PicInfo photoInfo = new PicInfo();
							photoInfo.setIsAdd(2);
							photoInfo.setImgeDirectory(FileTools.getImgDirectory(photoPaths.get(i)));
							// 已经压缩完成，暂时算做100%
							photoInfo.setUpload_progress(100);
							photoInfo.setPicName(FileUtils.getPicName(photoPaths.get(i)));
							photoInfo.setStaffID(app.getSelfId());
							photoInfo.setPath(photoPaths.get(i));
							photoInfo.setAddImg(false);
							mPhotoList.add(photoInfo);
						}
					}
					toJsImage();
				} catch (Exception e) {
				}
				break;
				
			}
            // Runs for every message code, including 1 and GOBACK.
            baffleLayer.setVisibility(View.GONE);
            super.handleMessage(msg);
		}
	};
    
    private void initView() {
		layout.setVisibility(View.GONE);
		if (StringUtil.isEmpty(backStr)) {
			backText.setText("返回");
		}else {
			backText.setText(backStr);
		}
		// The WebView is created in code and added to the base layout's body filling the parent;
		// load configures it later.
		mWebView = new WebView(this);
		body.addView(mWebView, Helper.fillparent);
	}
    
    private void load(String url) {
		mWebView.loadUrl(url);
		// Two bridge objects are exposed to the page: "imagelistener" here and "AndroidCall" at
		// the end of this method.
		mWebView.addJavascriptInterface(new MJavascriptInterface(this, new String[1]), "imagelistener");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
		mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// During a download the overlay is left visible; DownloaderTask hides it when it
				// ends.
				if (!downloadFile) {
					baffleLayer.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				baffleLayer.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				// Stays empty below Lollipop, so no request matches IMAGE_KEY there and nothing is
				// intercepted.
				String schema = "";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Uri uri = request.getUrl();
					schema = uri.toString();
				}
				if (schema.contains(IMAGE_KEY)) {
					schema = schema.replace(IMAGE_KEY,"");
					// Only paths currently in mPhotoList are served from disk; any other prefixed
					// URL goes to the default loader.
					if (!isPhotoListPath(schema.trim())) {
						return super.shouldInterceptRequest(view, request);
					}
					try {
						FileInputStream fis = new FileInputStream(new File(schema.trim()));
						WebResourceResponse  response = null;
				        // The WebView reads the picture bytes from this open stream.
				        response = new WebResourceResponse("image/jpg", "UTF-8", fis);
						return response;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				return super.shouldInterceptRequest(view, request);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The progress bar is hidden at 100 and otherwise shown with the current value.
				if (newProgress == 100) {
					hprogressBar.setVisibility(View.GONE);
				} else {
					hprogressBar.setProgress(newProgress);
					hprogressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		mWebView.setDownloadListener(new WebDownLoadListener());
		mWebView.addJavascriptInterface(new AndroidtoJs(), "AndroidCall");
	}
	
	/**
	 * 写文件到SDCard
	 */
	public void writeToSDCard(String fileName, InputStream input) {
		// When external storage is not mounted nothing is written and no exception is raised.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(path, fileName);
			try {
				// Copies the stream into path/fileName in 2048-byte chunks until read returns -1.
				FileOutputStream fos = new FileOutputStream(file);
				byte[] b = new byte[2048];
				int j = 0;
				while ((j = input.read(b)) != -1) {
					fos.write(b, 0, j);
				}
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (IOException e) {
				e.printStackTrace();
				// A partly written file is deleted so that DownloaderTask's exists() check later
				// does not treat it as complete.
				file.delete();
				// Rethrown unchecked; DownloaderTask's catch turns it into a null result.
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * js回调api大于18
	 * @param staff
	 */
	@TargetApi(19)
	private void callStaff(JSONArray staff){
		// Passes the array as a JavaScript literal to webGetCopyerList; the returned value is
		// ignored.
		mWebView.evaluateJavascript("javascript:webGetCopyerList(" + staff + ")", new ValueCallback() {
					@Override
					public void onReceiveValue(Object id) {
					}
				});
	}
	
	/**
	 * Sends the whole list, not just new items, in list order, with each path prefixed by
	 * IMAGE_KEY so the page's image requests come back through shouldInterceptRequest.
	 */
	private void toJsImage() {
		JSONArray array = new JSONArray();
		for (int i = 0; i < mPhotoList.size(); i++) {
			String value = IMAGE_KEY + mPhotoList.get(i).getPath();
			array.put(value);
		}
		// Below API 18 the call is made through a javascript: URL; otherwise it goes through
		// callImage.
		if (Build.VERSION.SDK_INT < 18) {
			mWebView.loadUrl("javascript:getImageForProtogenesis(" + array + ")");
		} else {
			callImage(array);
		}
	}
	
	/**
	 * value is placed between single quotes in the script; base64 output contains no quote
	 * characters.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private void showPic(String elementId, String value) {
		if (Build.VERSION.SDK_INT < 18) {
			mWebView.loadUrl("javascript:document.getElementById('" + elementId + "').src='" + value + "'");
		} else {
			mWebView.evaluateJavascript("javascript:document.getElementById('" + elementId + "').src='" + value + "'", new ValueCallback() {
				@Override
				public void onReceiveValue(Object id) {
				}
			});
		}
	}

	/**
	 * Reads the whole file into memory and returns it as single-line base64, or "" if opening or
	 * reading fails.
	 */
	public String readStream(String path) {
		String result = "";
		try {
			FileInputStream inStream = new FileInputStream(path);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			byte[] data = outStream.toByteArray();
			result = android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP); //转换
			outStream.close();
			inStream.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Iterates a copy of mPhotoList because shouldInterceptRequest runs on a WebView worker thread
	 * while the list is changed elsewhere; stored paths are trimmed before comparison, and any
	 * exception yields false.
	 */
	private boolean isPhotoListPath(String filePath) {
		try {
			for (PicInfo info : new ArrayList<PicInfo>(mPhotoList)) {
				if (info != null && info.getPath() != null
						&& filePath.equals(info.getPath().trim())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@TargetApi(19)
	private void callImage(JSONArray array) {
		mWebView.evaluateJavascript("javascript:getImageForProtogenesis(" + array + ")", new ValueCallback() {
			@Override
			public void onReceiveValue(Object id) {
			}
		});
	}
	
	/**
	 * Handles file links clicked in the page: it needs mounted storage and both storage
	 * permissions, then starts DownloaderTask.
	 */
	private class WebDownLoadListener implements DownloadListener {
		
		@Override
		public void onDownloadStart(final String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				T.showShort(RuleChangeActivity.this, "需要SD卡");
				return;
			}
			String[] permission = new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE };
			Helper.getPermission(RuleChangeActivity.this, permission, new PermissionManager.PermissionsListener() {
				
				@Override
				public void onPermissionGranted() {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The permission callback may not be on the main thread, so the
							// overlay change is posted to it.
							baffleLayer.setVisibility(View.VISIBLE);
						}
					});
					// Set before the task starts so that a page finishing meanwhile does not hide
					// the overlay.
					downloadFile = true;
					new DownloaderTask().execute(url);
				}
				
				@Override
				public void onPermissionDenied(
						@NonNull List<PermissionManager.NoPermission> denyList) {
					super.onPermissionDenied(denyList);
					// On denial, the dialog can open the system permission settings with request
					// code 1024, which is also a case in onActivityResult.
					final CustomDialog mDialog = new CustomDialog(RuleChangeActivity.this);
					mDialog.setCanceledOnTouchOutside(true);
					mDialog.setTitle("提示");
					mDialog.setMessage("已禁用了文件读取权限，是否进行设置？");
					mDialog.setCancelable(false);
					mDialog.setPositiveButton(R.string.dialog_yes,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									MobileSettingUtil
											.gotoPermissionSettings(RuleChangeActivity.this, 1024);
									mDialog.dismiss();
								}
							});
					mDialog.setNegativeButton(R.string.dialog_no,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mDialog.dismiss();
								}
							});
					mDialog.showDialog();
				}
			});
		}

	}
	
	/**
	 * Methods called by page script on the WebView's bridge thread; they read and change
	 * mPhotoList directly, and only popPageInApp hands its work to compressFinishHandler.
	 */
	public class AndroidtoJs {
		
		@JavascriptInterface
		public void cleanDataInApp() {
			mPhotoList.clear();
		}
		
		@JavascriptInterface
		public void loadBrithImageInApp(String value) {
			// value is a JSON array of strings; each element is collected in order and passed to
			// photoUtil.loadImage, and a parse error is only logged.
			if (value != null) {
				try {
					JSONArray array = new JSONArray(value);
					ArrayList<String> srcs = new ArrayList<String>();
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							String src = array.optString(i);
							srcs.add(src);
						}
					}
					photoUtil.loadImage(srcs , "small", 31);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		@JavascriptInterface
		public void selectImg(String value) {
            // The argument is not used; the photo util receives the current picture count.
            photoUtil.showAvatarDialog(mPhotoList.size());
		}
		
		@JavascriptInterface
		public void clickImageShowInApp(String value) {
			// index stays 0 when value is not valid JSON or has no "index".
			int index = 0;
			try {
				JSONObject object = new JSONObject(value);
				index = object.optInt("index");
			} catch (Exception e) {
				e.printStackTrace();
			}
			photoUtil.imageBrower(index, mPhotoList, true);
		}
		
		@JavascriptInterface
		public void clickDetailImageShowInApp(String value) {
			// Replaces any local pictures with remote entries: each src becomes the fileId and
			// "src.cam" the name, and the browser is opened with false instead of true.
			mPhotoList.clear();
			int index = 0;
			try {
				JSONObject object = new JSONObject(value);
				index = object.optInt("index");
				JSONArray array = object.getJSONArray("imageArray");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						String src = array.optString(i);
						PicInfo picInfo = new PicInfo();
						picInfo.setPicName(src + ".cam");
						picInfo.setFileId(src);
						picInfo.setUpload_progress(100);
						mPhotoList.add(picInfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			photoUtil.imageBrower(index, mPhotoList, false);
		}
		
		@JavascriptInterface
		public void handleImageUpload(String value) {
			String recordId = null;
			try {
				JSONObject object = new JSONObject(value);
				recordId = object.optString("formid");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mPhotoList.size() > 0) {
				for (PicInfo picInfo : mPhotoList) {
					picInfo.setRecordId(recordId);
					picInfo.setStaffID(app.getSelfId());
				}
				new PhotoTransfer(CAMApp.getInstance() , CAMApp.getInstance())
				.startUploadService(mPhotoList, 31);
			}
		}
		
		@JavascriptInterface
		public void selectStaff(JSONArray staffList) {
			newCopytoList = new ArrayList<Staff>();
			if (staffList != null) {
				try {
					for (int i = 0; i < staffList.length(); i++) {
						JSONObject object = staffList.optJSONObject(i);
						String id = object.optString("id");
						Staff staff = staffHashMap.get(id);
						if (staff != null) {
							newCopytoList.add(staff);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Intent i = new Intent();
			i.setClass(RuleChangeActivity.this, SelectStaffActivity.class);
			i.putExtra("type", 0);
			i.putExtra("hasSelf", true);
			i.putExtra("newList", newCopytoList);

			startActivityForResult(i, REQ_STAFF);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		
		@JavascriptInterface
		public void popPageInApp() {
			Message message = new Message();
			message.what = GOBACK;
			compressFinishHandler.sendMessage(message);
		}
	}
	
	/**
	 * Steps back in the page history when possible; otherwise closes the activity.
	 */
	private void goBack() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		}else {
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The null check prevents a second registration when the activity resumes again.
		if (delPicReceiver == null) {
			delPicReceiver = new DelPicReceiver();
			// 实例化过滤器并设置要过滤的广播
			IntentFilter filter = new IntentFilter(
					"com.cyvonia.action.broadcast");
			registerReceiver(delPicReceiver, filter);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (delPicReceiver != null) {
			unregisterReceiver(delPicReceiver);
		}
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		        // Glide's disk cache clear has to run off the main thread, while clearMemory below
		        // must run on it.
		        Glide.get(RuleChangeActivity.this).clearDiskCache();
		    }
		}).start();
		Glide.get(this).clearMemory();
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Reacts only to the first down press of Back: it steps back in the page history and
		// consumes the key, or otherwise finishes and still passes the event on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}else {
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are ignored for every request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		
		switch (requestCode) {
		
		// Converts the returned Staff list to [{"id":..,"name":..}] for webGetCopyerList; an empty
		// or missing list sends [].
		case REQ_STAFF:
			ArrayList<?> datalist = (ArrayList<?>) data
					.getSerializableExtra("newList");
			JSONArray staffArrayName = new JSONArray();
			if (datalist != null && datalist.size() > 0) {
				for (int i = 0; i < datalist.size(); i++) {
					Staff staff = (Staff) datalist.get(i);
					try {
						JSONObject object = new JSONObject();
						object.put("id", staff.getId());
						object.put("name", staff.getName());
						staffArrayName.put(object);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (Build.VERSION.SDK_INT < 18) {
				mWebView.loadUrl("javascript:webGetCopyerList(" + staffArrayName + ")");
			} else {
				callStaff(staffArrayName);
			}
			break;

		// Paths picked in PhotoActivity are forwarded to the photo util as message 1028; the
		// overlay shown here is hidden when compressFinishHandler handles its next message.
		case 1027:
			if (data != null) {
				baffleLayer.setVisibility(View.VISIBLE);
				ArrayList<String> paths = data
						.getStringArrayListExtra(PhotoActivity.PATHS);
		    	Message msg = new Message();
		    	msg.what = 1028;
		    	msg.obj = paths;
				photoUtil.getNotifyChangePhoto().sendMessage(msg);
			} else {
				Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
			}
			break;
		// Each branch ends by sending code 1024 to the photo util's handler.
		case 1024:
		if (data != null) {
				Bundle b = data.getExtras();
				if (b != null) {
					String path = b.getString("picname");
					if (path != null &&path.equals("")) {
    					Message msg = new Message();
    					msg.obj = path;
    					msg.what = 1024;
    					photoUtil.getNotifyChangePhoto()
    					.sendMessage(msg);
					}else{
						photoUtil.getNotifyChangePhoto()
						.sendEmptyMessage(1024);
					}
				}else{
					photoUtil.getNotifyChangePhoto()
					.sendEmptyMessage(1024);
				}
			} else {
				photoUtil.getNotifyChangePhoto()
				.sendEmptyMessage(1024);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	/**
	 * Downloads url into path and returns the saved file name, or null on any failure.
	 */
	private class DownloaderTask extends AsyncTask<String, Void, String> {

		public DownloaderTask() {
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			// The name comes from the "name" query parameter, otherwise from the decoded last path
			// segment: ".../files/a%20b.pdf" gives "a b.pdf".
			Map query = UrlUtils.getQueryParams(url);
			// 获取文件名
			String name = (String) query.get("name");
			if (StringUtil.isEmpty(name)) {
				// 解码文本信息
				name = URLDecoder.decode(url.substring(url.lastIndexOf("/") + 1));
			}
			String encode;
			// With no name at all, the file is named after the MD5 of the URL plus the text from
			// its last "."; for example, ".../x.pdf/" gives md5 + ".pdf/".
			if (StringUtil.isEmpty(name)) {
				encode = MD5.encode(url);
				String str = url.substring(url.lastIndexOf("."));
				if (!StringUtil.isEmpty(str)) {
					encode = encode + str;
				}
			}else {
				// With a name, CustfFileUtils builds it from the URL's MD5 and that name, so the
				// same URL always maps to the same file.
				String ossid = MD5.encode(url);
				encode = CustfFileUtils.getFileNameByOssid(ossid, name);
			}
			File f = new File(path, encode);
			// An existing file is reused without contacting the network.
			if (f.exists()) {
				return encode;
			}
			HttpURLConnection connection = null;
		
			try {
				URL urlCon = new URL(url);
				connection = (HttpURLConnection) urlCon
						.openConnection();
				// Connecting and each read wait up to 20 seconds.
				connection.setConnectTimeout(20000);
				connection.setReadTimeout(20000);
				InputStream input = connection.getInputStream();
				writeToSDCard(encode, input);
				input.close();
			} catch (Exception e) {
				return null;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return encode;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String name) {
			super.onPostExecute(name);
			// Clears the overlay and the download flag on both success and failure before
			// reporting and, on success, opening the file.
			baffleLayer.setVisibility(View.GONE);
			downloadFile = false;
			if (name != null) {
				T.showShort(RuleChangeActivity.this,
						"已保存到" + path + "文件夹下");
				OpenFileUtil.openFile(RuleChangeActivity.this, path, name);
			} else {
				T.showShort(RuleChangeActivity.this, "连接错误！请稍后再试！");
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
	
	/**
	 * Handles the picture-deleted broadcast: picIndex is a position in mPhotoList, -1 or a missing
	 * extra is ignored, and after a removal the whole list is resent to the page.
	 */
	private class DelPicReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			int position = intent.getIntExtra("picIndex", -1);
			if (position > -1) {
				mPhotoList.remove(position);
				toJsImage();
			}
		}
	}
	
}
