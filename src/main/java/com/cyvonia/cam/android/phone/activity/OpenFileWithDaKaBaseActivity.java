/*
 * Builds a file detail screen on the shared navigation_bar layout. onCreate sets up the navigation
 * bar, which also loads the layout proportions. It then gets the per-tenant database helpers and
 * inflates the detail body into the navigation body, sizing its widgets from those proportions.
 * Code using the class must set mFileBean before calling setViewFileDetail or tapping the
 * third-party share button. A share choice from the bottom dialog reaches shareDialogHandler,
 * which shows the baffle overlay and requests a link. shareHandler then hides the overlay and
 * sends the link to QQ, WeChat or the clipboard, depending on the choice stored in share4Type.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.task.GetShareLinkTask;
import com.cyvonia.cam.android.communication.util.TextFormateUtil;
import com.cyvonia.cam.android.communication.view.FileBottomShareDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.transfer.db.ShareDocDbHelper;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.share.DoQQShare;
import com.cyvonia.cam.android.phone.view.share.DoWXShare;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他应用打开
 */
public class OpenFileWithDaKaBaseActivity extends BaseWatcherActivity {

	public static final String TAG = "respone filedetail";

	private LayoutProportion lp = null;
	private RelativeLayout layout = null, titleLayout = null;

	private TextView title = null;
	private RelativeLayout body = null;
	// 导航栏
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	// 右边
	private RelativeLayout rightLayout = null;
	private TextView rightText = null;
	// str
	private String backStr = "返回";
	private String titleStr = "文件详情";
	private String rightStr = "取消";

	// 正文

	private RelativeLayout bodyView = null;

	private RelativeLayout iconLayout = null;
	public RelativeLayout proAndCancelLayout = null;
	public RelativeLayout cancelLayout = null;
	public ProgressBar detailProgressBar = null;
	public ImageView cancelImg = null;
	private ImageView icon = null;
	private TextView name = null, size = null, deadline = null;

	public Button openBtn = null;
	public Button updBtn = null;
	public Button saveBtn = null;
	public Button shareBtn = null;
	public Button delBtn = null;

	public TextView serText = null;
	public RelativeLayout bafflePlater = null;

	public FileBean mFileBean = null;

	public LatelyFileDbHelper lateDbHelper = null;
	public ShareDocDbHelper shareDbHelper = null;

	public final String OPEN_STR = "用其他应用打开";

	// 文件详情页上下用的字样
	public final String DOWN_STR = "下载源文件";
	public final String RE_UP_STR = "恢复上传";
	public final String RE_DOWN_STR = "恢复下载";
	public final String SHARE_STR = "共享";
	public final String UNSHARE_STR = "取消共享";
	public final String DELATE_STR = "删除";

	public final String SERVER_CLOSED = "沟通、云盘服务未开启，无法处理该文件";
	public final String FILE_TOO_SMALL = "该文件为空，无法处理";
	public final String FILE_TOO_BIG = "该文件大小超过50M，无法处理";
	private HashMap<String, Integer> iconMap;

	// 多种分享
	public Button shareBtnOhter;// 第三方分享

	private FileBottomShareDialog shareDialog;// 分享
	public Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_bar);
		// Must run before initBody, because it assigns lp and body, which initBody dereferences;
		// swapping the two calls would throw a NullPointerException.
		initNavigationBar();
		// Both helpers are looked up for the tenant current at creation time and exposed publicly
		// for code built on this screen.
		lateDbHelper = CAMApp.getInstance().getLatelyFileDbHelper(
				CAMApp.getInstance().getTenant());
		shareDbHelper = CAMApp.getInstance().getShareDocDbHelper(
				CAMApp.getInstance().getTenant());
		initBody();
		// Read only after the body is built; the Intent is kept in a public field so extending
		// code can read its extras later.
		intent = getIntent();
	}

	/**
	 * Requires initBody to have run and mFileBean to be non-null. An empty name leaves the name
	 * view unchanged, but the icon is still chosen from the name's suffix.
	 */
	public void setViewFileDetail() {
		if (!StringUtil.isEmpty(mFileBean.getName())) {
			name.setText(mFileBean.getName());
		}
		iconMap = FileUtil.getFileIconMap();
		icon.setBackgroundResource(FileUtil.getFileSuffixResId(mFileBean
				.getName()));
		size.setText(TextFormateUtil.getDataSize(mFileBean.getSize()));
		// The deadline is shown only when it is non-empty and the file is not in the cloud drive
		// (isYun false); otherwise the view keeps its layout text.
		if (!StringUtil.isEmpty(mFileBean.getDeadLine())
				&& !mFileBean.isYun()) {// 不是云盘中才有截止时间
			deadline.setText(mFileBean.getDeadLine() + "到期");
		}
	}

	public void setBtnText(Button btn, String text) {
		// A null button or empty text is ignored, so the button keeps its previous label.
		if (null != btn && !StringUtil.isEmpty(text)) {
			btn.setText(text);
		}
	}

	// 显示和隐藏进度条
	public void setBafflePlater(boolean isShow) {
		// The same overlay is shown and hidden by the share handlers while a link is fetched.
		if (isShow) {
			bafflePlater.setVisibility(View.VISIBLE);
		} else {
			bafflePlater.setVisibility(View.GONE);
		}
	}

	// 设置最近文件的时间
	public void setRecentFileDate(FileBean fb) {
		// Replaces the bean's whole extend string with a one-key object {"recenttime":
		// serverTime}, so anything previously stored in extend is lost.
		JSONObject extend = new JSONObject();
		try {
			// The instance returned here is discarded; the time comes from the static
			// getServerTimeLong.
			CAMApp.getInstance();
			extend.put("recenttime", CAMApp.getServerTimeLong());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		fb.setExtend(extend.toString());
	}

	public void setlistener(View.OnClickListener listener) {
		// Only the back area is wired here; the caller supplies the back behaviour.
		backLayout.setOnClickListener(listener);

	}

	// title
	public void setBackStr(String backStr) {
		if (null != backText && !StringUtil.isEmpty(backStr)) {
			backText.setText(backStr);
		}
	}

	// body相关
	private void initBody() {
		// The layout is inflated without a parent, so its root gets the default layout parameters
		// when body.addView attaches it below.
		bodyView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.body_docdetail, null);
		// 更新icon-layout
		iconLayout = (RelativeLayout) bodyView
				.findViewById(R.id.doc_detail_icon_layout);

		proAndCancelLayout = (RelativeLayout) bodyView
				.findViewById(R.id.file_prog_cancel_layout);

		cancelLayout = (RelativeLayout) bodyView
				.findViewById(R.id.file_detail_updown_cancel);

		detailProgressBar = (ProgressBar) bodyView
				.findViewById(R.id.file_detail_progress);

		cancelImg = (ImageView) bodyView
				.findViewById(R.id.file_detail_updown_cancel_img);

		icon = (ImageView) bodyView.findViewById(R.id.doc_detail_icon);
		name = (TextView) bodyView.findViewById(R.id.doc_detail_name);
		size = (TextView) bodyView.findViewById(R.id.doc_detail_size);
		deadline = (TextView) bodyView.findViewById(R.id.doc_detail_deadline);

		updBtn = (Button) bodyView.findViewById(R.id.doc_detail_download);
		saveBtn = (Button) bodyView.findViewById(R.id.doc_detail_save);
		shareBtn = (Button) bodyView.findViewById(R.id.doc_detail_share);

		shareBtnOhter = (Button) bodyView.findViewById(R.id.shareBtn);

		delBtn = (Button) bodyView.findViewById(R.id.doc_detail_delete);

		serText = (TextView) bodyView.findViewById(R.id.doc_detail_server_close);
		bafflePlater = (RelativeLayout) bodyView
				.findViewById(R.id.doc_detail_baffle_plater_layout);
		Helper.setProgressFor6((ProgressBar) bodyView
				.findViewById(R.id.doc_detail_progressbar));
		// After attaching, the icon area is set to half the height below the title (layoutH 1800,
		// titleH 120 gives 840), and the icon becomes a square of side more_item_otherH.
		body.addView(bodyView);

		// 调整布局
		iconLayout.getLayoutParams().height = (lp.layoutH - lp.titleH) / 2;
		icon.getLayoutParams().height = lp.more_item_otherH;
		icon.getLayoutParams().width = lp.more_item_otherH;

		// 下载按钮和进度条
		updBtn.getLayoutParams().width = (int) (lp.screenW * 0.72);
		// Every action button and the progress bar share one width, 72% of the screen truncated to
		// int (screenW 1080 gives 777). Their height is 88% of more_item_otherH (100 gives 88).
		detailProgressBar.getLayoutParams().width = (int) (lp.screenW * 0.72);
		saveBtn.getLayoutParams().width = (int) (lp.screenW * 0.72);
		shareBtn.getLayoutParams().width = (int) (lp.screenW * 0.72);
		shareBtnOhter.getLayoutParams().width = (int) (lp.screenW * 0.72);
		delBtn.getLayoutParams().width = (int) (lp.screenW * 0.72);
		updBtn.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
		proAndCancelLayout.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
		saveBtn.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
		shareBtn.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
		shareBtnOhter.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
		delBtn.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
		// The cancel image is a square half the row unit, e.g. 100 gives 50 by 50.
		Helper.setHeightAndWidth(cancelImg, (int) (lp.more_item_otherH * 0.5),
				(int) (lp.more_item_otherH * 0.5));
		// 分享
		shareBtnOhter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the bottom dialog, whose choice reaches shareDialogHandler.
				showShareDialog();
			}
		});
	}

	// 导航栏相关
	private void initNavigationBar() {
		lp = CAMApp.getInstance().getProportion();
		layout = (RelativeLayout) findViewById(R.id.layout);
		titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		title = (TextView) findViewById(R.id.navigation_title);
		body = (RelativeLayout) findViewById(R.id.navigation_body);

		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		backText = (TextView) findViewById(R.id.navigation_back_text);

		rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
		rightText = (TextView) findViewById(R.id.navigation_right_text);
		rightLayout.setVisibility(View.GONE);
		title.setText(titleStr);
		backText.setText(backStr);
		rightText.setText(rightStr);
		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
	}

	// 显示分享Dialog
	public void showShareDialog() {
		// The dialog is built on first use with the current mFileBean and shareDialogHandler, then
		// reused on later taps.
		if (null == shareDialog) {

			shareDialog = new FileBottomShareDialog(
					OpenFileWithDaKaBaseActivity.this, R.style.Dialog,
					mFileBean, shareDialogHandler);
		}

		Window window = shareDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.selectdatestyle); // 添加动画

		// The width is applied after show. The local lp here shadows the layout-proportion field
		// and holds the dialog window's attributes, stretched to the full display width.
		shareDialog.show();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		WindowManager.LayoutParams lp = shareDialog.getWindow()
				.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		int width = display.getWidth();
		lp.width = width;

		window.setAttributes(lp);
	}

	// 0-qq 1-微信好友 2-复制，
	private int share4Type;

	/**
	 * Created on the activity's construction thread, so this handler and shareHandler run on that
	 * thread's Looper and share4Type is not accessed concurrently. msg.what from the dialog is the
	 * share type, saved for shareHandler; a link is requested for the single current file id.
	 */
	private Handler shareDialogHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The overlay stays visible until shareHandler receives the task's reply.
			bafflePlater.setVisibility(View.VISIBLE);
			share4Type = msg.what;
			ArrayList<String> docids = new ArrayList<String>();
			docids.add(mFileBean.getId());
			new GetShareLinkTask(OpenFileWithDaKaBaseActivity.this,
					shareHandler, null).exe(docids);
			return true;
		}
	});

	/**
	 * The suppression covers the ClipboardManager.setText call used in the copy branch.
	 */
	@SuppressWarnings("deprecation")
	private Handler shareHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			bafflePlater.setVisibility(View.GONE);
			// what 0 means the task succeeded and msg.obj carries the link; any other value shows
			// the failure toast.
			if (0 == msg.what) {
				String url = msg.obj.toString();
				// A successful reply with an empty link is also treated as a failure.
				if (TextUtils.isEmpty(url)) {
					T.showLong(OpenFileWithDaKaBaseActivity.this,
							"获取分享内容失败，请稍后重试");
				} else {
					// Uses the type saved by shareDialogHandler: 0 QQ, 1 WeChat friend, 2
					// clipboard; any other value only hides the overlay.
					switch (share4Type) {
					case 0:// qq

						DoQQShare.share(OpenFileWithDaKaBaseActivity.this,
								"云盘分享文件", mFileBean.getName(), url);
						break;
					case 1:// 微信

						DoWXShare doWx = new DoWXShare(
								OpenFileWithDaKaBaseActivity.this);
						doWx.doShareToFriend("云盘分享文件", url, mFileBean.getName());
						break;
					case 2:// 复制

						ClipboardManager cm2 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						// If the clipboard service is unavailable, the user sees the copy-failed
						// toast instead.
						if (cm2 != null) {
							cm2.setText(url);
							T.showLong(
									OpenFileWithDaKaBaseActivity.this,
									"复制成功，粘贴分享给朋友吧");
						} else {
							T.showLong(
									OpenFileWithDaKaBaseActivity.this, "复制失败");
						}
						break;
					default:
						break;
					}
				}
			} else {
				T.showLong(OpenFileWithDaKaBaseActivity.this,
						"获取分享内容失败，请稍后重试");
			}
			return true;
		}
	});
}
