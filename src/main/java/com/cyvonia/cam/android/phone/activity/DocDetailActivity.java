/*
 * Shows one file's icon, name, size and expiry and, from the file's status number, either a
 * progress bar with a cancel control or one action button that downloads, resumes an upload or
 * download, or opens the file in another app. The launching intent's "activity" extra decides
 * which save, share, link-share and delete buttons appear, and a global cloud switch can hide them
 * all. Transfer services and network handlers report through the file-progress broadcast, which is
 * received only between onResume and onPause; each matching broadcast replaces mFileBean and
 * redraws through showProOrBtnByStatus. Sharing runs ShareDocSettingActivity, then
 * onActivityResult, a save-to-cloud request and a share request, with a full-screen overlay shown
 * while requests run.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.ChatMsgBase;
import com.cyvonia.cam.android.communication.http.RequestChat;
import com.cyvonia.cam.android.communication.http.RequestCloudShare;
import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.service.DownloadChatFileService;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.communication.task.GetShareLinkTask;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.communication.util.TextFormateUtil;
import com.cyvonia.cam.android.communication.view.FileBottomShareDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.DocumentHttp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.service.FileDownloadService;
import com.cyvonia.cam.android.phone.service.FileUploadService;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.transfer.db.ShareDocDbHelper;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.share.DoQQShare;
import com.cyvonia.cam.android.phone.view.share.DoWXShare;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mFileBean is the single file on screen; listeners, handlers and the receiver all read or replace
 * it, so any code that keeps its own reference may end up holding an older object.
 */
public class DocDetailActivity extends BaseWatcherActivity {

    public static final String TAG = "respone docdetail";

    private RelativeLayout layout=null;		// 标题栏及body的总layout
    private RelativeLayout titleLayout=null;// 标题栏layout
    private TextView title=null;            // 标题title
    private RelativeLayout body=null;       // 主体layout
    private RelativeLayout backLayout=null; // 返回
    private ImageView backIcon=null;        // 返回图标
    private TextView backText=null;         // 返回显示

    private final String backStr = "返回";
    private final String titleStr = "文件详情";
    
    /**
     * Pixel sizes filled in initNavigationBar and read by initBody, so the navigation bar has to
     * be set up before the body.
     */
    private LayoutProportion lp=null;       // 尺寸规格(px)
    
    private TextView pbText = null;
    private RelativeLayout bodyView=null;
	private RelativeLayout iconLayout=null;					// 图标layout
	private RelativeLayout proAndCancelLayout=null;			// 进度条及取消进度条layout
	private RelativeLayout cancelLayout=null;				// 取消进度条layout
	private ProgressBar detailProgressBar=null;				// 文件下载上传进度条
	private ImageView cancelImg = null;	
	private ImageView icon=null;							// 图标icon
	private TextView name=null, size=null, deadline=null;	// 文件名、大小、到期时间
	private Button download=null;							// 下载原文件
	private Button save=null;								// 文件存到我的云盘
	private Button share=null;								// 文件分享
	private Button delete=null;								// 文件删除
	
	private ShareDocDbHelper shareDbHelper;					// 共享DB
	private LatelyFileDbHelper lateDbHelper;				// 最近文件Db
	
	private String activity=null;	// 1.recentDoc：最近文档来的；2.shareDoc：共享文档来的；3.yunFile：云盘来的；
	/**
	 * Request code sent by MyShareOnClickListener and matched in onActivityResult to continue the
	 * share flow.
	 */
	private final int CODE_SHARE_SETTING_SAVE_ALI_FILE = 2017;// 分享
	private final String SHARE_CANCEL="取消共享";
	private final String SHARED="已共享";
	private final String SHARE="共享";
	/**
	 * Read from EXTRA_FILE_BEAN in setView; a matching progress broadcast replaces the whole
	 * object, not just its fields.
	 */
	private FileBean mFileBean = null;
	/**
	 * Set to 3, 1 or 2 in setView for the yunFile, recentDoc and shareDoc sources.
	 */
	private int from;
	/**
	 * Each flag lets the progress layout be switched on only once per upload or download; later
	 * ticks just move the bar. ReUploadListener and DownloadFileListener set them back to true.
	 */
	private boolean isFirstInUpPro = true, isFirstInDownPro = true;

	/**
	 * Taken from the "receive_type" extra, default 1; a value of 1 sends 6 to RequestGetUploadUrl
	 * and any other value sends 10.
	 */
	private int receiveType = 1;

	public static final String NOTIFY_MSG_CLOUDSHARE_INTENT_FILTER = "notify_msg_cloudshare_intent_filter";
	public static final String FILE_PROGRESS_INTENT_FILTER = "file_progress_intent_filter";

	/**
	 * One Intent object is reused for every send, so extras put for one broadcast are still on it
	 * for the next; fileProIntent works the same way.
	 */
	private Intent notifyMsgSaveCloudOrShare = new Intent(NOTIFY_MSG_CLOUDSHARE_INTENT_FILTER);
	/** 文件进度广播 intent */
	private Intent fileProIntent = new Intent(FILE_PROGRESS_INTENT_FILTER);
	
	public static final String EXTRA_MSG_ID = "extra_msg_id"; // 消息的id str
	public static final String EXTRA_FILE_ID = "extra_file_id"; // 文件id str
	public static final String EXTRA_FILE_BEAN = "extra_file_bean";// 下载或者上传的文件bean
	public static final String EXTRA_ERROR_MSG = "extra_error_msg"; // 上传或下载错误的信息explanation
	public static final String EXTRA_MSG = "extra_msg"; // 消息，用于标识，该消息进度发生改变(msgid)
	public static final String EXTRA_SAVECLOUD = "extra_savecloud";
	public static final String EXTRA_SHARE_ORNOT = "extra_share_ornot";
	/**
	 * When a broadcast carries this as true, the receiver only hides the overlay and ignores
	 * everything else in it.
	 */
	public static final String EXTRA_HIDEBAFF = "extra_hidebaff";
	/**
	 * Built lazily by getFileProReceiver and reused, so the same instance is registered on each
	 * resume and unregistered on each pause.
	 */
	private GetFileProReceiver mFileProReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_bar);
        // Must come before initBody: it sets lp and body and creates baffleLay, all of which later
        // steps use.
        initNavigationBar();
        // Both database helpers are picked per tenant, so they point at the current tenant's data.
        lateDbHelper = CAMApp.getInstance().
				getLatelyFileDbHelper(CAMApp.getInstance().getTenant());
		shareDbHelper = CAMApp.getInstance().
				getShareDocDbHelper(CAMApp.getInstance().getTenant());
        initBody();
        // Installs the default listeners before setView, so the listeners that setView or
        // showOtherButton later give the share button replace the default.
        listener();
        setView();
	}

	@Override
	protected void onResume() {
		// The receiver is live only while the screen is visible; broadcasts sent while paused
		// never arrive, and the display keeps its last state until a later broadcast comes in.
		registerFileProReceiver();
		// 为了实时显示该文件的进度
		super.onResume();
	}

	@Override
	protected void onPause() {
		unRegisterFileProReceiver();
		// 为了实时显示该文件的进度
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// The hardware back key finishes the screen with the same slide animation as the
			// title-bar back button.
			case KeyEvent.KEYCODE_BACK:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Stays -1 unless setView reads a "shareType" extra; both -1 and 4 are treated as the user's
	 * own share.
	 */
	private int shareType = -1;
	/**
	 * Only set on the shareDoc path; DownloadFileListener adds the share extras only when this is
	 * non-empty.
	 */
	private String shareId;
	private void setView() {
		Intent intent1 = getIntent();
		Bundle bundle = intent1.getExtras();
		// Default 1 when the launcher did not supply a receive type.
		receiveType = intent1.getIntExtra("receive_type", 1);
		activity = bundle.getString("activity");
		mFileBean = (FileBean) bundle.getSerializable(EXTRA_FILE_BEAN);
		// With no "activity" extra no buttons are configured and the file details stay blank; only
		// hideCloudBtn still runs.
		if(activity != null){
			if(activity.equals("yunFile")){ // 我的文档
				share.setVisibility(View.VISIBLE);
				shareBtn.setVisibility(View.VISIBLE);
				delete.setVisibility(View.VISIBLE);
				// The delete button gets a listener only on the yunFile path; no other source
				// attaches one.
				delete.setOnClickListener(new DeleCloudOnClickListener());
				from = 3;
			}else if(activity.equals("recentDoc")){//最近文档
				save.setVisibility(View.VISIBLE);
				share.setVisibility(View.VISIBLE);
				shareBtn.setVisibility(View.VISIBLE);
				deadline.setVisibility(View.VISIBLE);
				save.setOnClickListener(new SaveCloudOnClickListener());
				from = 1;
			}else if(activity.equals("shareDoc")){//共享文档
				from = 2;
				shareId = bundle.getString("shareId");
				shareType = bundle.getInt("shareType",-1);
				share.setVisibility(View.VISIBLE);
				shareBtn.setVisibility(View.VISIBLE);
				// For the user's own share, shareType is normalised to 4, shareId becomes the
				// user's own id and the button offers cancelling the share; a share from someone
				// else hides save, share, link share and delete.
				if(shareType == -1 || shareType == 4){//我的共享
					shareType = 4;
					shareId = CAMApp.getInstance().getSelfId();
					share.setText(SHARE_CANCEL);
					share.setOnClickListener(new MyShareOnClickListener());
					delete.setVisibility(View.GONE);
				}else{
					delete.setVisibility(View.GONE);
					save.setVisibility(View.GONE);
					share.setVisibility(View.GONE);
					shareBtn.setVisibility(View.GONE);
				}
			}
			Log.e("detail", "type="+mFileBean.getType());
			if (mFileBean != null) {
				if(!StringUtil.isEmpty(mFileBean.getName())){
					name.setText(mFileBean.getName());
				}
				// The icon drawable is chosen from the file name's suffix, not from iconMap.
				iconMap = FileUtil.getFileIconMap();//获取图标id
				icon.setBackgroundResource(FileUtil.getFileSuffixResId(mFileBean.getName()));
				size.setText(TextFormateUtil.getDataSize(mFileBean.getSize()));
				// An expiry line such as "<deadline>到期" is written only for non-cloud files that
				// have a deadline.
				if (!StringUtil.isEmpty(mFileBean.getDeadLine()) && !mFileBean.isYun()) {
					deadline.setText(mFileBean.getDeadLine() + "到期");
				}

				// The status decides whether the progress bar or an action button is shown.
				showProOrBtnByStatus();
			}
		}
		
		// Runs last so that a disabled cloud overrides whatever visibility the branches above set.
		hideCloudBtn();
		
	}

	/**
	 * Status mapping: 2 and 4 offer opening in another app; 3, 7 and 10 offer resuming an upload;
	 * 8 and 9 offer resuming a download; 6, 1 and 12 show the progress bar; every other value, 0
	 * included, offers a plain download.
	 */
	private void showProOrBtnByStatus() {
		switch(mFileBean.getStatus()) {
			case 2:
			case 4:
				openWithOtherApp();
				break;
			case 3:
			case 10:
				showRestartUpOrDown(true);
				break;
			case 7:
				showRestartUpOrDown(true);
				break;
			case 8:
				showRestartUpOrDown(false);
				break;
			case 9:
				showRestartUpOrDown(false);
				break;
			// Unlike the uploading case, this resets the bar to 0 every time it runs.
			case 6:
				// 准备上传
				download.setVisibility(View.INVISIBLE);
				hideOtherButton();
				proAndCancelLayout.setVisibility(View.VISIBLE);
				detailProgressBar.setMax(100);
				detailProgressBar.setProgress(0);
				break;
			case 1:
				// 上传中
				if(isFirstInUpPro){
					// The switch to the progress view happens only on the first tick; for example,
					// three broadcasts at 10, 40 and 80 change the layout once and move the bar
					// three times.
					download.setVisibility(View.INVISIBLE);
					hideOtherButton();
					proAndCancelLayout.setVisibility(View.VISIBLE);
					detailProgressBar.setMax(100);
					isFirstInUpPro = false;
				}
				// Progress is on a 0 to 100 scale, so a value of 45 fills 45 percent of the bar.
				detailProgressBar.setProgress(mFileBean.getProgress());
				break;
			case 12:
				// 下载中
				if(isFirstInDownPro){
					download.setVisibility(View.INVISIBLE);
					hideOtherButton();
					proAndCancelLayout.setVisibility(View.VISIBLE);
					detailProgressBar.setMax(100);
					isFirstInDownPro = false;
				}
				detailProgressBar.setProgress(mFileBean.getProgress());
				break;
			// Any unknown status lands here too, which shows the other buttons again and attaches
			// the download listener.
			default:
				showOtherButton();
				proAndCancelLayout.setVisibility(View.GONE);
				download.setVisibility(View.VISIBLE);
				download.setText("下载原文件");
				download.setOnClickListener(new DownloadFileListener());
				break;
		}
	}
	
	/**
	 * Hides save, share and link share while a transfer runs; delete keeps its visibility.
	 */
	private void hideOtherButton() {
		save.setVisibility(View.GONE);
		share.setVisibility(View.GONE);
		shareBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Rebuilds save and share from the source screen and the shared flag, and always points share
	 * at MyShareOnClickListener; activity must be non-null here because equals is called on it.
	 */
	private void showOtherButton() {
		if(activity.equals("yunFile")) {
			save.setVisibility(View.GONE);
		} else {
			save.setVisibility(View.VISIBLE);
			save.setTextColor(Color.parseColor("#299dfc"));
			save.setClickable(true);
		}
		share.setVisibility(View.VISIBLE);
		shareBtn.setVisibility(View.VISIBLE);
		share.setOnClickListener(new MyShareOnClickListener());
		if(mFileBean != null && mFileBean.isShared()){
			if(activity.equals("shareDoc")){
				if(shareType == -1 || shareType == 4){
					share.setText(SHARE_CANCEL);
				}else{
					share.setText(SHARE);
				}
			}else if(activity.equals("recentDoc")){
				// A shared file opened from recent documents still shows 共享 for types 1 and 3, and
				// 取消共享 for every other type.
				if(mFileBean.getType() == 1 || mFileBean.getType() == 3){
					share.setText(SHARE);
				}else{
					share.setText(SHARE_CANCEL);
				}
			}else{
				share.setText(SHARE_CANCEL);
			}
		}else{
			share.setText(SHARE);
		}
		hideCloudBtn();
	}
	
	/**
	 * When CAMApp.isCloudOpen is false, save, share, delete and link share are all hidden,
	 * whatever other code set before.
	 */
	private void hideCloudBtn() {
		if (!CAMApp.isCloudOpen) {
			save.setVisibility(View.GONE);
			share.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
			shareBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * True gives a "恢复上传" button wired to ReUploadListener; false gives "恢复下载" wired to
	 * DownloadFileListener.
	 */
	private void showRestartUpOrDown(boolean up){
		proAndCancelLayout.setVisibility(View.GONE);
		download.setVisibility(View.VISIBLE);
		showOtherButton();
		download.setText("恢复" + (up ? "上传" : "下载"));
		if(up){
			download.setOnClickListener(new ReUploadListener());
		}else{
			download.setOnClickListener(new DownloadFileListener());
		}
	}
	
	/**
	 * Used for statuses 2 and 4; the button opens the local copy through OpenWithOtherApp.
	 */
	private void openWithOtherApp(){
		proAndCancelLayout.setVisibility(View.GONE);
		download.setVisibility(View.VISIBLE);
		showOtherButton();
		download.setText("用其他应用打开");
		download.setOnClickListener(new OpenWithOtherApp());
	}
	
	private void listener() {
		// The default share action only greys the button and labels it 已共享; setView and
		// showOtherButton replace it on most paths.
		share.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				share.setText(SHARED);
				share.setClickable(false);
				share.setBackgroundResource(R.drawable.btn_white_bg_a);
				share.setTextColor(Color.GRAY);
			}
		});
		// The link-share button opens the bottom dialog, whose choice comes back through
		// shareDialogHandler.
		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showShareDialog();
			}
		});
		
		backLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		// The cancel area stops whichever transfer is registered under the file's runnable id.
		cancelLayout.setOnClickListener(new CancelProListener());
	}

	private void initBody() {
		// The detail body is placed inside the navigation layout's body, so body has to be found
		// before this runs.
		bodyView = (RelativeLayout)(LayoutInflater.from(this)).inflate(R.layout.body_docdetail, null);
		iconLayout = (RelativeLayout)(bodyView.findViewById(R.id.doc_detail_icon_layout));
		proAndCancelLayout = (RelativeLayout)(bodyView.findViewById(R.id.file_prog_cancel_layout));
		cancelLayout = (RelativeLayout)(bodyView.findViewById(R.id.file_detail_updown_cancel));
		detailProgressBar = (ProgressBar)(bodyView.findViewById(R.id.file_detail_progress));
		cancelImg = (ImageView)(bodyView.findViewById(R.id.file_detail_updown_cancel_img));
		icon = (ImageView)(bodyView.findViewById(R.id.doc_detail_icon));
		name = (TextView)(bodyView.findViewById(R.id.doc_detail_name));
		size = (TextView)(bodyView.findViewById(R.id.doc_detail_size));
		deadline = (TextView)(bodyView.findViewById(R.id.doc_detail_deadline));
		download = (Button)(bodyView.findViewById(R.id.doc_detail_download));
		save = (Button)(bodyView.findViewById(R.id.doc_detail_save));
		share = (Button)(bodyView.findViewById(R.id.doc_detail_share));
		delete = (Button)(bodyView.findViewById(R.id.doc_detail_delete));
		shareBtn =  (Button)(bodyView.findViewById(R.id.shareBtn));
		body.addView(bodyView);
		// 2.4 bodyLayout 和 内部子layout 尺寸
		iconLayout.getLayoutParams().height = (lp.layoutH-lp.titleH)/2;
		// iconLayout above gets half the height below the title bar; with layoutH 1920 and titleH
		// 150 that is (1920 - 150) / 2 = 885 px. The icon is a square with sides of
		// more_item_otherH.
		icon.getLayoutParams().height = lp.more_item_otherH;
		icon.getLayoutParams().width = lp.more_item_otherH;
		ViewGroup.LayoutParams btnParams=null;
		btnParams=download.getLayoutParams();
		// Every button and the progress bar get 72 percent of screen width; a 1080 px screen gives
		// (int) 777.6 = 777 px.
		btnParams.width = (int)(lp.screenW * 0.72);
		btnParams=detailProgressBar.getLayoutParams();
		btnParams.width = (int)(lp.screenW * 0.72);
		btnParams=save.getLayoutParams();
		btnParams.width = (int)(lp.screenW * 0.72);
		btnParams=share.getLayoutParams();
		btnParams.width = (int)(lp.screenW * 0.72);
		btnParams=shareBtn.getLayoutParams();
		btnParams.width = (int)(lp.screenW * 0.72);
		btnParams=delete.getLayoutParams();
		btnParams.width = (int)(lp.screenW * 0.72);

		btnParams=download.getLayoutParams();
		// Row height is 88 percent of more_item_otherH, so 100 px gives 88 px.
		btnParams.height = (int)(lp.more_item_otherH * 0.88);
		btnParams=proAndCancelLayout.getLayoutParams();
		btnParams.height = (int)(lp.more_item_otherH * 0.88);
		btnParams=save.getLayoutParams();
		btnParams.height = (int)(lp.more_item_otherH * 0.88);
		btnParams=share.getLayoutParams();
		btnParams.height = (int)(lp.more_item_otherH * 0.88);
		btnParams=shareBtn.getLayoutParams();
		btnParams.height = (int)(lp.more_item_otherH * 0.88);
		btnParams=delete.getLayoutParams();
		btnParams.height = (int)(lp.more_item_otherH * 0.88);
		// The cancel image is a square half of more_item_otherH, so 100 px gives 50 px.
		Helper.setHeightAndWidth(cancelImg, (int)(lp.more_item_otherH * 0.5), (int)(lp.more_item_otherH * 0.5));
	}

	private void initNavigationBar() {
		lp = CAMApp.getInstance().getProportion();
		layout = (RelativeLayout) findViewById(R.id.layout);
		titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		title = (TextView) findViewById(R.id.navigation_title);
		body = (RelativeLayout) findViewById(R.id.navigation_body);
		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		backText=(TextView)findViewById(R.id.navigation_back_text);
		// 2.1 导航栏text
		title.setText(titleStr);
		backText.setText(backStr);
		// 2.2 titleLayout 尺寸
		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
		// 阻挡蒙板
		baffleLay=(RelativeLayout)findViewById(R.id.navigation_bafflelay);
		// The overlay is made visible while network requests or downloads start, and hidden by the
		// handlers and by every progress broadcast.
		LayoutInflater mInflater = LayoutInflater.from(this);
		View baffleV=mInflater.inflate(R.layout.baffle_plate, null);
		ProgressBar progress1=(ProgressBar)baffleV.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progress1);
		baffleLay.addView(baffleV);
	}

	/**
	 * Saves the file to the cloud through RequestCloudShare; UpdateSaveCloudStatus handles the
	 * reply.
	 */
	private class SaveCloudOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if(mFileBean != null){
				int fileStatus = mFileBean.getStatus();
				// Files that have not finished uploading (statuses 7, 0, 3, 10 and 1) are refused
				// with a toast, and no request is sent.
				if(fileStatus == 7 
						|| fileStatus == 0 
						|| fileStatus == 3
						|| fileStatus == 10
						|| fileStatus == 1){//请先上传再存到云盘
					T.showShort(CAMApp.getInstance(), "请先上传再存到云盘");
					return;
				}
				baffleLay.setVisibility(View.VISIBLE);
				// getMsgFromFileBean may return null here, and it is passed through as it is.
				RequestCloudShare.post(DocDetailActivity.this, getMsgFromFileBean(mFileBean), mFileBean, new UpdateSaveCloudStatus());
			}
		}
	}

	/**
	 * Finds the chat record behind a file by parsing its stored chat-message JSON; for example,
	 * {"user":"u1","receive_type":2,"msgid":"m9"} looks up user u1, receive type 2 and message m9.
	 * Missing fields fall back to "", 1 and "".
	 */
	private ChatMessage getMsgFromFileBean(FileBean fileBean){
		try {
			// Returns null when the bean is null, has no chat-message JSON, or the JSON fails to
			// parse.
			if(fileBean != null && !StringUtil.isEmpty(fileBean.getChatMessage())){
				JSONObject json = new JSONObject(fileBean.getChatMessage());
				return CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).getChatMessage(json.optString("user", ""),
						json.optInt("receive_type", 1),
						json.optString("msgid", ""));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CAMLog.v(TAG, e.toString());
		}
		return null;
		
	}

	private HashMap<String, Integer> iconMap = null;// 图标
	
	/**
	 * Marks the bean for adding to the user's shares and opens the share settings; the result
	 * comes back in onActivityResult under CODE_SHARE_SETTING_SAVE_ALI_FILE.
	 */
	private class MyShareOnClickListener implements OnClickListener{

		public void onClick(View view) {
			if(mFileBean != null){
				mFileBean.setAddToMyShare(true);
				mFileBean.setDescription("存到共享");
				Intent intent = new Intent(DocDetailActivity.this,
						ShareDocSettingActivity.class);
				startActivityForResult(intent,CODE_SHARE_SETTING_SAVE_ALI_FILE);
				return;
			}
		}
	}
	
	private class OpenWithOtherApp implements OnClickListener{
		public void onClick(View arg0) {
			if(mFileBean != null){
				// With a stored path, that path is tried first; with none, the directory is chosen
				// from the file type.
				if(!StringUtil.isEmpty(mFileBean.getPath())){
					// If opening the full path fails, it retries by splitting the path into a
					// directory and a file name.
					if(!OpenFileUtil.openFile(DocDetailActivity.this, mFileBean.getPath())){
						if(!StringUtil.isEmpty(mFileBean.getOriName())){
							// If getOriName is not in the path, the file may have been moved.
							int oriIndex = mFileBean.getPath().indexOf(mFileBean.getOriName());
							if(oriIndex > 0){
								// For path /sdcard/dir/report.pdf and original name report.pdf,
								// the index is 12, so the directory passed is /sdcard/dir, without
								// the trailing slash.
								OpenFileUtil.openFile(DocDetailActivity.this, 
										mFileBean.getPath().substring(0, 
												oriIndex-1), 
										mFileBean.getOriName());
							}else{
								T.showShort(CAMApp.getInstance(), "文件可能被重命名、移动或删除");
							}
						}else{
							// Same split, using the current name when there is no original name.
							int index = mFileBean.getPath().indexOf(mFileBean.getName());
							if(index != -1){
								OpenFileUtil.openFile(DocDetailActivity.this, 
										mFileBean.getPath().substring(0,  
												index -1), 
										mFileBean.getName());
							}else{
								T.showShort(CAMApp.getInstance(), "文件可能被重命名、移动或删除");
							}
						}
					}
				}else{
					// In every branch below, the file name used is the original name when present
					// and the current name otherwise; types other than 1, 2 and 3 open nothing.
					String filePath = null;
					String originalName = mFileBean.getOriName();
					if(mFileBean.getType() == 2){
						boolean use = OpenFileUtil.openFileNoTip(DocDetailActivity.this, FileUtils.getCloudPathDir(), 
								StringUtil.isEmpty(originalName) ? mFileBean.getName() : mFileBean.getOriName());
						// 云盘目录打不开时再试消息文件目录
						if(!use){
							OpenFileUtil.openFile(DocDetailActivity.this, 
									FileUtils.getChatFilePathDir(), 
									StringUtil.isEmpty(originalName)?mFileBean.getName():mFileBean.getOriName());
						}
					}else if(mFileBean.getType() == 1){//消息文件
						filePath = FileUtils.getChatFilePathDir();
						OpenFileUtil.openFile(DocDetailActivity.this, filePath, 
								StringUtil.isEmpty(originalName)?mFileBean.getName():mFileBean.getOriName());
					}else if(mFileBean.getType() == 3){//云盘文件
						filePath = FileUtils.getCloudPathDir();
						OpenFileUtil.openFile(DocDetailActivity.this, filePath, 
								StringUtil.isEmpty(originalName)?mFileBean.getName():mFileBean.getOriName());
					}
				}
			}
		}
	}
	/**
	 * Starts a download service for the current file and shows the overlay until a progress
	 * broadcast hides it.
	 */
	private class DownloadFileListener implements OnClickListener{
		public void onClick(View arg0) {
			if(mFileBean != null){
				baffleLay.setVisibility(View.VISIBLE);
				// Reset so the first download tick switches the screen to the progress view.
				isFirstInDownPro = true;
				// Type 1 files go to DownloadChatFileService under EXTRA_FILE_BEAN; every other
				// type goes to FileDownloadService under "waitDownloadFile". Each service receives
				// a list holding this one file.
				if(mFileBean.getType() == 1){
					List<FileBean> fileBeanList = new ArrayList<FileBean>();
					fileBeanList.add(mFileBean);
					Intent intent = new Intent(DocDetailActivity.this,
							DownloadChatFileService.class);
					intent.putExtra(EXTRA_FILE_BEAN, (ArrayList<FileBean>)fileBeanList);
					startService(intent);
				} else {
					Intent intent = new Intent(DocDetailActivity.this,
							FileDownloadService.class);
					List<FileBean> waitDownloadFiles = new ArrayList<FileBean>();
					waitDownloadFiles.add(mFileBean);
					intent.putExtra("waitDownloadFile",
							(ArrayList<FileBean>)waitDownloadFiles);
					// The share extras tell the download service that the file belongs to a share
					// and whose share it is.
					if (!StringUtil.isEmpty(shareId)) {
						intent.putExtra("isshare", true);
						intent.putExtra("shareId", shareId);
						intent.putExtra("shareType", shareType);
					}
					startService(intent);
				}
			}
		}
	}
	
	/**
	 * Retries an upload: the screen moves to the progress view at 0 before any work starts, and
	 * only types 1 and 2 start work.
	 */
	private class ReUploadListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(mFileBean != null) {
				isFirstInUpPro = true;
				// Status 1 with progress 0 makes showProOrBtnByStatus show an empty progress bar
				// at once, because isFirstInUpPro was just set to true.
				mFileBean.setStatus(1);
				mFileBean.setProgress(0);
				showProOrBtnByStatus();
				switch(mFileBean.getType()) {
					// Type 2 is handed to FileUploadService with an empty target folder id.
					case 2:
						List<FileBean> fileBeanList = new ArrayList<FileBean>();
						fileBeanList.add(mFileBean);
						Intent intent = new Intent(DocDetailActivity.this,
								FileUploadService.class);
						// An empty tarFolderId is passed as the target folder.
						intent.putExtra("tarFolderId", "");
						intent.putExtra(EXTRA_FILE_BEAN, (ArrayList<FileBean>)fileBeanList);
						startService(intent);
						break;
					case 1:// 消息文件
						// A chat file needs its message record to resend; without one, only a
						// toast is shown and the status stays 1.
						ChatMessage ms = getMsgFromFileBean(mFileBean);
						if(ms == null) {
							T.showShort(CAMApp.getInstance(), "chatmessage为空");
							break;
						}
						// With no MD5, the file is either resent by its existing ossid or its MD5
						// is computed first.
						if(StringUtil.isEmpty(mFileBean.getFileMD5())) {
							String ossid=mFileBean.getOssid();
							// An ossid that starts with TEMP_ counts as not uploaded and goes down
							// the MD5 path instead.
							if((!StringUtil.isEmpty(ossid)) &&!ossid.startsWith("TEMP_")){// 重发，已经上传成功但是未发送，直接发送+检验是否有ossid
								// The message body carries ossid, filename and size; the reply is
								// handled by TransmitHandler, keyed by the message id.
								JSONObject data=new JSONObject();
								try{
								data.put("ossid",ossid);
								data.put("filename",mFileBean.getName());
								data.put("size",mFileBean.getSize());
								// ms is non-null here; a missing chat record returned above.
								RequestChat.post(DocDetailActivity.this, null, ms.getReceiveType(), 
										5, ms.getUserId(), 
										data, ms, new TransmitHandler(ms.getMsgId(), mFileBean));
								
								}catch (JSONException e) {
									// When the JSON cannot be built, the message is marked failed
									// in the message database and the recent-file status is
									// written; that status is 1 at this point, from the reset
									// above.
									e.printStackTrace();
									T.showShort(CAMApp.getInstance(),"文件信息有误，请重新选择文件发送");
									CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).
									updateFileMsgSendFail(ms.getUserId(), ms.getMsgId(), ms.getReceiveType(), 
											mFileBean.toString());
									CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant()).
									updateFileStatus(mFileBean.getId(), mFileBean.getStatus());
								}
							}else{
								// The MD5 is computed asynchronously, and GetMD5Handler continues
								// the upload once it is known.
								new GetFileMD5Task(mFileBean, new GetMD5Handler(mFileBean, ms)).execute(0); // 获取MD5
							}
						}else {
							if(ms != null) {
								// A known MD5 skips straight to requesting an upload URL.
								if(receiveType == 1) {
									RequestGetUploadUrl.post(DocDetailActivity.this, mFileBean.getFileMD5(), mFileBean, ms, 6);
								} else {
									RequestGetUploadUrl.post(DocDetailActivity.this, mFileBean.getFileMD5(), mFileBean, ms, 10);
								}
							}else{
								T.showShort(CAMApp.getInstance(), "chatmessage为空");
							}
						}
						break;
				}
			}
		}
		
	}
	
	/**
	 * The same runnable id is looked up in the simple-upload, download and multi-upload
	 * controllers, and every transfer found is stopped.
	 */
	private class CancelProListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Does nothing when no runnable id has been recorded on the bean.
			if(mFileBean != null && !StringUtil.isEmpty(mFileBean.getRunnableId())){
				FileUpload simpleFileUpload = CAMApp.getInstance().
						getSimpleFileRunnableControlInst().getFileUpload(mFileBean.getRunnableId());
				DownFile downFile = CAMApp.getInstance().
						getDownFileRunnableControlInst().getDownFile(mFileBean.getRunnableId());
				UploadFile multiUploadFile = CAMApp.getInstance().
						getMultiFileUpControlInst().getUploadFile(mFileBean.getRunnableId());
				if(simpleFileUpload != null){
					simpleFileUpload.setCancel();
				}
				if(downFile != null){
					downFile.stop();
				}
				if(multiUploadFile != null){
					multiUploadFile.stop();
				}
			}
		}
	}
	
	public void showShareDialog(){
    	// The dialog is built on first use with the bean current at that moment, then reused on
    	// every later call.
    	if (shareDialog == null) {			
			shareDialog = new FileBottomShareDialog(DocDetailActivity.this, R.style.Dialog,
					mFileBean, shareDialogHandler);
		}
		Window window = shareDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// 设置显示动画
		window.setWindowAnimations(R.style.selectdatestyle);
		shareDialog.show();
    	// 设置窗口宽度为充满全屏
    	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).
    						getDefaultDisplay();
    	WindowManager.LayoutParams params = shareDialog.getWindow().getAttributes();
    	params.gravity = Gravity.BOTTOM;
    	// The width is set after show(), to the full display width, with the dialog anchored to
    	// the bottom.
    	params.width = display.getWidth();
    	window.setAttributes(params);
    }
	
	/**
	 * Share target chosen in the dialog, kept between shareDialogHandler and shareHandler.
	 */
	private int share4Type;
    private FileBottomShareDialog shareDialog;
    private RelativeLayout baffleLay;
    private Button shareBtn;
    
    /**
     * Stores the chosen target and asks GetShareLinkTask for a link to the current file's id;
     * shareHandler receives the result.
     */
    private Handler shareDialogHandler = new Handler(new Handler.Callback() {//0QQ,1微信,2剪切板分享

		@Override
		public boolean handleMessage(Message msg) {
			baffleLay.setVisibility(View.VISIBLE);
			share4Type = msg.what;
			// 调用分享接口
			ArrayList<String> ossids = new ArrayList<String>();
			ossids.add(mFileBean.getId());
			// 分享
			new GetShareLinkTask(DocDetailActivity.this, shareHandler, null).exe(ossids);
			return true;
		}
	});
    private Handler shareHandler = new Handler(new Handler.Callback() {//0QQ,1微信,2剪切板分享

		@Override
		public boolean handleMessage(Message msg) {
			baffleLay.setVisibility(View.GONE);
			String path = "";
			// what 0 means a link was returned in obj; an empty link or any other what shows the
			// failure toast.
			switch (msg.what) {
			case 0:// 成功
				path = msg.obj.toString();
				if (TextUtils.isEmpty(path)) {
					T.showLong(DocDetailActivity.this, "获取分享内容失败，请稍后重试");
				} else {
					switch (share4Type) {
					case 0:
						DoQQShare.share(DocDetailActivity.this, "云盘分享文件", mFileBean.getName(), path);
						break;
					case 1:
						DoWXShare wxShare = new DoWXShare(DocDetailActivity.this);
						wxShare.doShareToFriend("云盘分享文件", path, mFileBean.getName());
						break;
					case 2:
						// The clipboard choice copies the link text and reports success or failure
						// in a toast.
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
						if (clipboard != null) {
							clipboard.setText(path);
							T.showLong(DocDetailActivity.this,"复制成功，粘贴分享给朋友吧");
						} else {
							T.showLong(DocDetailActivity.this,"复制失败");
						}
						break;
					}
				}
				break;
			default:
				T.showLong(DocDetailActivity.this, "获取分享内容失败，请稍后重试");
				break;
			}
			return true;
		}
	});
    /**
	 * 接收文件进度广播
	 */
	private class GetFileProReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The overlay is hidden for every progress broadcast, including those about other
			// files.
			baffleLay.setVisibility(View.GONE);
			if(intent.getBooleanExtra(EXTRA_HIDEBAFF, false)) {
				return;
			}
			FileBean fileBean = (FileBean) intent
					.getSerializableExtra(EXTRA_FILE_BEAN);
			String extra_msg_id = intent.getStringExtra(EXTRA_MSG_ID);
			String extra_file_id = intent.getStringExtra(EXTRA_FILE_ID);
			String fileid = intent.getStringExtra("fileid");
			// Broadcasts without a bean are ignored; a match is either the same id or a "fileid"
			// extra equal to the current id, since the server may give the file a new id.
			if (fileBean == null){
				return;
			} else if (mFileBean.getId().equals(fileBean.getId()) || mFileBean.getId().equals(fileid)) {
				// 更新文件bean中的msgid
				if (!StringUtil.isEmpty(extra_msg_id) && !StringUtil.isEmpty(fileBean.getChatMessage())) {
					// The chat-message JSON is rebuilt with the same receive type and user but the
					// new msgid, so getMsgFromFileBean finds the new record.
					ChatMsgBase chatMsg = JSONParseHelper.getChatMsgBase(fileBean.getChatMessage());
					if (chatMsg != null) {
						fileBean.setChatMessage(JSONParseHelper.buildChatMsgBaseInfo(
								chatMsg.receiveType, chatMsg.userId, extra_msg_id));
					}
				}
				if (!StringUtil.isEmpty(extra_file_id)) {
					fileBean.setId(extra_file_id);
				}
				// The broadcast's bean replaces the current one entirely, including its status and
				// progress.
				mFileBean = fileBean;
				switch(fileBean.getStatus()) {
					case 3:// 上传失败
						String error = intent.getStringExtra(EXTRA_ERROR_MSG);
						T.showShort(CAMApp.getInstance(), StringUtil.
								isEmpty(error) ? "文件上传失败" : error);
						break;
					case 7:// 取消发送
						T.showShort(CAMApp.getInstance(), "取消上传");
						break;
				}
				showProOrBtnByStatus();
			}
		}
		
	}
	
	/**
	 * Returns the single cached receiver, creating it on first call.
	 */
	private GetFileProReceiver getFileProReceiver() {
		if(mFileProReceiver == null) {
			mFileProReceiver = new GetFileProReceiver();
		}
		return mFileProReceiver;
	}
	
	private void registerFileProReceiver() {
		IntentFilter intentFilter = new IntentFilter(FILE_PROGRESS_INTENT_FILTER);
		mFileProReceiver = getFileProReceiver();
		// On Android 13 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so only
		// this app's broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(mFileProReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(mFileProReceiver, intentFilter);
		}
	}
	
	private void unRegisterFileProReceiver() {
		// Any exception from unregistering is swallowed, such as when the receiver is not
		// registered.
		try{if(mFileProReceiver != null)this.unregisterReceiver(mFileProReceiver);}catch(Throwable t){}
	}
	
	
	/**
	 * Continues a chat-file upload after the MD5 task: what 0 carries the MD5 in obj, and 1 and 2
	 * are failures that differ only in the toast text.
	 */
	private class GetMD5Handler extends Handler {

		private ChatMessage mMessage;
		private FileBean fileBean;
		
		public GetMD5Handler(FileBean fileBean, ChatMessage msg) {
			this.fileBean = fileBean;
			this.mMessage = msg;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The toast name falls back to "" when the bean or its name is null.
			String fileName;
			if (fileBean == null) {
				fileName = "";
			} else if (fileBean.getName() == null) {
				fileName = "";
			} else {
				fileName = fileBean.getName();
			}
			switch (msg.what) {
				case 0:// 成功
					if(!StringUtil.isEmpty((String) msg.obj)) {
						if(fileBean != null) {
							// The MD5 is stored on the bean and in the saved message content, and
							// then an upload URL is requested with 6 or 10 chosen by receiveType.
							fileBean.setFileMD5((String) msg.obj);
							mMessage.setContent(fileBean.toString());
							CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).
							updateMsgContent(mMessage.getUserId(), mMessage.getMsgId(), 
									mMessage.getReceiveType(), fileBean.toString()); 
 //更新
							
							if(receiveType == 1) {
								RequestGetUploadUrl.post(DocDetailActivity.this, (String)msg.obj, fileBean, mMessage, 6);
							} else {
								RequestGetUploadUrl.post(DocDetailActivity.this, (String)msg.obj, fileBean, mMessage, 10);
							}
						}
					}
					break;
				case 1:// 失败
					if(fileBean != null) {
						// Status 10 is saved as a failed send; showProOrBtnByStatus shows that
						// status as a resume-upload button.
						fileBean.setStatus(10);
					}
					CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).
						updateFileMsgSendFail(mMessage.getUserId(), mMessage.getMsgId(), 
								mMessage.getReceiveType(), fileBean.toString());
					CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant()).
						updateFileStatus(fileBean.getId(), fileBean.getStatus());
					T.showShort(CAMApp.getInstance(), fileName
							+ "MD5生成失败0-2");
					break;
				case 2:// 失败
					if(fileBean != null) {
						fileBean.setStatus(10);
					}
					CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).
							updateFileMsgSendFail(mMessage.getUserId(), mMessage.getMsgId(), 
									mMessage.getReceiveType(), fileBean.toString());
					CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant()).
							updateFileStatus(fileBean.getId(), fileBean.getStatus());
					T.showShort(CAMApp.getInstance(), fileName
							+ "MD5生成失败0-1");
					break;
			}
		}
		
	}
	
	/**
	 * Handles the reply to resending a chat file by its ossid; msg.arg1 100 means success and 101
	 * means failure.
	 */
	private class TransmitHandler extends Handler {
		
		private String msgId; // 消息id
		private FileBean fileBean;

		public TransmitHandler(String msgId, FileBean fileBean) {
			this.msgId = msgId;
			this.fileBean = fileBean;

		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
				case 100:// 转发成功
							if(!StringUtil.isEmpty(msgId) && fileBean != null) {
								// A Bundle from the server can carry a new msgid and fileid, and
								// both are applied to the bean and to the broadcast.
								if (msg.obj != null) {// 发送成功服务器返回信息bundle
									if (msg.obj instanceof Bundle) {
										String extra_msg_id = ((Bundle) msg.obj).getString("msgid");
										String extra_file_id = ((Bundle) msg.obj).getString("fileid");
										if (!StringUtil.isEmpty(extra_msg_id)
												&& !StringUtil.isEmpty(fileBean.getChatMessage())) {
											ChatMsgBase chatMsg = JSONParseHelper.getChatMsgBase(fileBean.getChatMessage());
											if (chatMsg != null) {
												fileBean.setChatMessage(JSONParseHelper.buildChatMsgBaseInfo(
														chatMsg.receiveType, chatMsg.userId, extra_msg_id));
											}
											fileProIntent.putExtra(EXTRA_MSG_ID, extra_msg_id);
										}
										if (!StringUtil.isEmpty(extra_file_id)) {
											fileBean.setId(extra_file_id);
											fileProIntent.putExtra(EXTRA_FILE_ID, extra_file_id);
										}
									}
								}
								// Status 2 switches the screen to open-with-other-app;
								// showProOrBtnByStatus reads mFileBean, which is this bean unless
								// a broadcast has replaced it.
								fileBean.setStatus(2);
								showProOrBtnByStatus();
								fileProIntent.putExtra(EXTRA_MSG, msgId);
								fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
								// The broadcast keeps the old message id under EXTRA_MSG, so
								// listeners can find the message whose id changed.
								CAMApp.getInstance().sendBroadcast(fileProIntent);
							}
						break;
					case 101: // 转发失败
						if(!StringUtil.isEmpty(msgId) && fileBean != null) {
							// Status 3 switches the screen to a resume-upload button.
							fileBean.setStatus(3);
							showProOrBtnByStatus();
							fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
							fileProIntent.putExtra(EXTRA_MSG, msgId);
						}
						// Error text from the server, when present, goes both to a toast and onto
						// the broadcast.
						if(msg.obj != null && msg.obj instanceof Bundle) {
							String error = ((Bundle) msg.obj).getString(EXTRA_ERROR_MSG);
							if(!StringUtil.isEmpty(error)) {
								T.showShort(CAMApp.getInstance(), error);
								fileProIntent.putExtra(EXTRA_ERROR_MSG, error);
							}
						}
						CAMApp.getInstance().sendBroadcast(fileProIntent);
						break;
			}
		}
		
	}
	
	/**
	 * Handles the reply to adding the saved cloud file to the user's shares, the last step of the
	 * share flow.
	 */
	private class AddToMyShareHandler extends Handler{
		private FileBean aliFile;
		private String oldName;
		public AddToMyShareHandler(FileBean aliFile, String oldName){
			this.aliFile = aliFile;
			this.oldName = oldName;
		}
		@Override
		public void handleMessage(Message msg) {
			baffleLay.setVisibility(View.GONE);
			// Replies without a JSONObject are ignored, after the overlay has already been hidden.
			if(msg == null || msg.obj == null || !(msg.obj instanceof JSONObject)){
				return;
			}
			JSONObject json = (JSONObject) msg.obj;
			if (json == null) {
				return;
			} else if (Helper.check(json)) {
				// Helper.check decides success; on success the chat screen is told through
				// notifyMsgSaveCloudOrShare, with share flag 1, and the recent-file record is
				// marked shared.
				if(getMsgFromFileBean(mFileBean) != null){
					notifyMsgSaveCloudOrShare.putExtra(EXTRA_MSG_ID, getMsgFromFileBean(mFileBean).getMsgId());
					notifyMsgSaveCloudOrShare.putExtra(EXTRA_SHARE_ORNOT, 1);
					sendBroadcast(notifyMsgSaveCloudOrShare);
				}
				T.showLong(CAMApp.getInstance(), 
						"文件“" + oldName + "”共享成功");
				if (lateDbHelper != null) {
					lateDbHelper.updateFileIsShare(aliFile.getId(), true);
				}
				return;
			} else {
				if(aliFile != null){
					T.showLong(CAMApp.getInstance(), 
							"文件“" + oldName + "”共享失败");
				}
				String explanation = json.optString("explanation");
				T.showShort(CAMApp.getInstance(), explanation);
				return;
			}
		}
	}
	/**
	 * Handles the save-to-cloud reply from onActivityResult and, for files marked by
	 * MyShareOnClickListener, chains the share request.
	 */
	private class YunHandler extends Handler {
		private FileBean aliFile;
		public YunHandler(FileBean aliFile) {
			this.aliFile = aliFile;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg == null || msg.obj == null) {
				return;
			} else {
				JSONObject json = (JSONObject)msg.obj;
				if (json == null) {
					return;
				} else if (Helper.check(json)) {
					// 取回id name createtime
					String id = json.optString("fileid");
					String name = json.optString("name");
					long createtime = json.optLong("createtime");

					// The server's file id, name and create time replace the bean's, the file is
					// marked recent and cloud, and the record is rewritten in the recent-file
					// database.
					aliFile.setId(id);
					aliFile.setRecent(true);
					aliFile.setYun(true);
					aliFile.setDate(createtime);
					String oldName = aliFile.getName();
					aliFile.setName(name);
					lateDbHelper.replaceFile(aliFile);
					if(aliFile.isAddToMyShare()){
						JSONArray ossids = new JSONArray();
						ossids.put(id);
						// The share request uses the new cloud id with type 3; the overlay stays
						// up until AddToMyShareHandler hides it.
						DocumentHttp.post(DocDetailActivity.this, new AddToMyShareHandler(aliFile, oldName), ossids, 3);
					}else{
						baffleLay.setVisibility(View.GONE);
						T.showLong(CAMApp.getInstance(),
								"文件“" + oldName + "”已存到我的云盘");
					}
				} else {
					baffleLay.setVisibility(View.GONE);
					if(aliFile.isAddToMyShare()){
						T.showLong(CAMApp.getInstance(), 
								"文件“" + aliFile.getName() + "”共享失败");
					}else{
						T.showLong(CAMApp.getInstance(), 
								"文件“" + aliFile.getName() + "”存到云盘失败");
					}
					String explanation = json.optString("explanation");
					if(explanation != null){
						T.showShort(CAMApp.getInstance(),
								explanation);
					}
					return;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed settings screens end the flow with no request.
		if(resultCode != Activity.RESULT_OK){
			return;
		}
		// acltype stays -1 without data, and groups are read only when acltype is 1 or 2.
		int acltype = -1;
		String groups = null;
		if(data != null){
			acltype = data.getIntExtra("acltype", -1);
			if(acltype == 1 || acltype == 2){
				groups = data.getStringExtra("groups");
			}
		}
		if(requestCode == CODE_SHARE_SETTING_SAVE_ALI_FILE){
			// A file with no ossid cannot be saved to the cloud, so the share is reported as
			// failed at once.
			if (StringUtil.isEmpty(mFileBean.getOssid())) {
				T.showLong(CAMApp.getInstance(), 
						"文件“" + mFileBean.getName() + "”共享失败");
				return;
			}
			baffleLay.setVisibility(View.VISIBLE);
			mFileBean.setAclType(acltype);
			mFileBean.setGroupsStr(groups);
			// Saves the file to the cloud under its ossid, name and target folder; YunHandler
			// shares it afterwards because addToMyShare was set earlier.
			DocumentHttp.post(this, new YunHandler(mFileBean), 
					mFileBean.getOssid(),mFileBean.getName(), 
					mFileBean.getTarFolderId());
		}
	}
	/**
	 * Deletes the cloud file by its id, sent as a one-element array with request type 2; a missing
	 * id only shows a toast.
	 */
	private class DeleCloudOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(mFileBean != null){
				if(!StringUtil.isEmpty(mFileBean.getId())){
					JSONArray ossidArray = new JSONArray();
					ossidArray.put(mFileBean.getId());
					DocumentHttp.post(DocDetailActivity.this, new deleHandler(), 
							ossidArray, 2);
				}else{
					T.showShort(DocDetailActivity.this, "删除文件失败");
				}
				return;
			}
		}
		
	}
	/**
	 * On success, the file's row is removed from the share database using the user's own id and 4,
	 * and the screen closes; on failure the server's explanation is shown when present.
	 */
	private class deleHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(msg == null || msg.obj == null){
				return;
			}
			JSONObject jsonObject = (JSONObject) msg.obj;
			if(Helper.check(jsonObject)){
				T.showShort(DocDetailActivity.this, "删除成功");
				if(mFileBean != null){
					if(shareDbHelper != null){
						shareDbHelper.deleteFile(mFileBean.getId(), CAMApp.getInstance().getSelfId(), 4);
					}
					finish();
				}
			}else{
				String explanation = jsonObject.optString("explanation");
				if(!StringUtil.isEmpty(explanation)){
					T.showShort(DocDetailActivity.this, explanation);
				}
				return;
			}
		}
	}
	
	/**
	 * Handles the RequestCloudShare reply; what 0 carries a Bundle with the saved "fileid", and
	 * 101 carries the error text in obj.
	 */
	private class UpdateSaveCloudStatus extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			baffleLay.setVisibility(View.GONE);
			switch(msg.what) {
				case 0:
					if(msg.obj != null && msg.obj instanceof Bundle) {
						Bundle bun = (Bundle) msg.obj;
						// The success toast appears only when the returned fileid equals the
						// current file's id and the file has a name.
						if(mFileBean != null && mFileBean.getId().equals(bun.getString("fileid")) && !StringUtil.isEmpty(mFileBean.getName())) {
							T.showShort(CAMApp.getInstance(), mFileBean.getName() + "已成功上传到云盘");
						}
					}
					break;
				case 101:
					T.showShort(CAMApp.getInstance(), (String) msg.obj);
					break;
			}
			super.handleMessage(msg);
		}
		
	}
}
