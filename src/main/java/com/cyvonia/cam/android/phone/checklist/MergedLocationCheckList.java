/*
 * Shows the check records grouped at one location, passed in through the intent extra
 * "CheckListDataAll", and manages a title-bar button for re-uploading photos that failed to
 * upload. onCreate builds the list with MergedLocationCheckListAdapter, registers a receiver that
 * refreshes the list on each upload-progress broadcast, and starts a CheckUploadService thread.
 * That thread keeps checking whether UpLoadCheckOutPicService is running and whether failed photos
 * remain, and posts a message code to showUploadBtnHandler, which shows, hides or disables the
 * button on the UI thread. Tapping the enabled button starts the service and marks the thread, so
 * later polls show the button disabled while the service runs. onDestroy stops the thread and
 * unregisters the receiver.
 */
package com.cyvonia.cam.android.phone.checklist;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.service.UpLoadCheckOutPicService;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.FailUploadConfig;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergedLocationCheckList extends BaseWatcherActivity {
	private RelativeLayout body;
	private RelativeLayout title, goBack;
	private TextView titleText;
	private ListView listView;
	private MergedLocationCheckListAdapter listAdapter;

	private AlertDialog.Builder mDialog;

	private TextView nodata;

	private RelativeLayout baffle;

	private RequestURL requestUrl;
	private CAMApp app;
	private LayoutProportion proportion;

	private UpdateProgressReceiver updateProgressReciver;
	private Button uploadFailPhoto = null;
	/**
	 * Row maps taken from the intent; each row's JK_CHECK_ID value is a key into the app's upload
	 * progress map.
	 */
	private ArrayList<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private UploadFailPhotoOnClickListener listener = new UploadFailPhotoOnClickListener();
	/**
	 * Message codes that CheckUploadService sends to showUploadBtnHandler.
	 */
	public static final int SHOW_ENABLE_UPLOAD_BTN = 3000;
	public static final int HIDE_UPLOAD_BTN = 3001;
	public static final int SHOW_DISABLE_UPLOAD_BTN = 3002;
	public static final String JSON_DATA = "json_data";
	SimpleDateFormat df_time = DateFormatUtil.SHORT_TIME;
	/**
	 * Computed once in onCreate. When it is false the polling thread never posts, so the upload
	 * button stays hidden, as initUploadBtn leaves it.
	 */
	private boolean isChecklistContainFailPhoto;
	//线程：查询是否打开补传成功按钮
	private CheckUploadService checkUploadServiceRunable;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		CAMLog.e("patchCheck", "----MergedLocationCheckList-----");
		setContentView(R.layout.activity_checklist);

		// The receiver is registered before the adapter exists; it only goes through
		// notifyCheckListAdapterChanged, which tolerates a null adapter.
		IntentFilter intentFilter = new IntentFilter("update_progress_intent_filter");
		this.updateProgressReciver = new UpdateProgressReceiver();
		this.registerReceiver(this.updateProgressReciver, intentFilter);

		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		mDialog = new AlertDialog.Builder(this);

		body = (RelativeLayout) findViewById(R.id.checklist_body);
		listView = (ListView) body.findViewById(R.id.check_list_view);
		title = (RelativeLayout) findViewById(R.id.todaychecklist);
		title.getLayoutParams().height = proportion.titleH;
		titleText = (TextView) findViewById(R.id.title_checlist);
		((RelativeLayout.LayoutParams) titleText.getLayoutParams()).width = DensityUtil.dip2px(this, 120);
		Intent intent = getIntent();
		if (intent != null) {
			mList = (ArrayList<Map<String, Object>>) intent
					.getSerializableExtra("CheckListDataAll");
			// The title is the first row's "location" value, so the extra must hold at least one
			// row.
			titleText.setText((String) mList.get(0).get("location"));
		} else {
			new AlertDialog.Builder(this).setTitle("错误的参数")
					.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							MergedLocationCheckList.this.finish();
						}
					}).show();
		}

		initBaffle();
		initGoBackButton();
		initUploadBtn();
		/* 换行显示 */
		titleText.setSingleLine(false);
		titleText.setMaxLines(2);
		titleText.setEllipsize(TextUtils.TruncateAt.END);

		listAdapter = new MergedLocationCheckListAdapter(listView, mList, this, app);
		listView.setAdapter(listAdapter);

		// Computed before the thread starts, because the thread reads this flag to decide whether
		// to poll at all.
		isChecklistContainFailPhoto = isHasWaitUploadPhoto();
		// Starts with isUpBtnAction false, so if the service is already running at launch the
		// button is hidden rather than shown disabled.
		checkUploadServiceRunable = new CheckUploadService(false);
		// This thread loops without sleeping until it is stopped in onDestroy.
		new Thread(checkUploadServiceRunable).start();
	}

	private void initGoBackButton() {
		goBack = (RelativeLayout) findViewById(R.id.gobacktocheck);
		Helper.setHeightAndWidth((ImageView) findViewById(R.id.gobacktocheck_img),
				proportion.title_backH, proportion.title_backW);
		TextView activity_back_tv = (TextView) findViewById(R.id.checklist_activity_back);
		activity_back_tv.setText(R.string.check_location_list);
		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MergedLocationCheckList.this.finish();
			}
		});
	}

	private void initUploadBtn() {
		// The button is sized from LayoutProportion and pinned right and vertically centred in the
		// title bar. It starts GONE, and only handler messages make it visible.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.setMargins(0, 0, 10, 0);
		lp.width = this.proportion.titleButtonW;
		lp.height = this.proportion.titleButtonH;
		uploadFailPhoto = new Button(this);
		uploadFailPhoto.setBackgroundResource(R.drawable.pure_btn);
		uploadFailPhoto.setPadding(0, 0, 0, 0);
		this.title.addView(uploadFailPhoto, lp);
		uploadFailPhoto.setText("上传");
		uploadFailPhoto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.3f);
		uploadFailPhoto.setTextColor(0xff83B7CC);
		uploadFailPhoto.setVisibility(View.GONE);
		uploadFailPhoto.setOnClickListener(listener);
	}

	private void initBaffle() {
		baffle = (RelativeLayout) findViewById(R.id.checklist_baffle_plate);

		RelativeLayout waitBaffle = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.baffle_plate, null);
		ProgressBar progressBar1 = (ProgressBar) waitBaffle
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar1);
		baffle.addView(waitBaffle);
		baffle.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop ends the polling loop at its next check of isStopped. The receiver is unregistered
		// to pair with the registerReceiver call in onCreate.
		if (checkUploadServiceRunable != null) {
			checkUploadServiceRunable.stop();
		}
		if (this.updateProgressReciver != null) {
			this.unregisterReceiver(this.updateProgressReciver);
		}
	}

	public void notifyCheckListAdapterChanged() {
		if (this.listAdapter != null) {
			this.listAdapter.notifyDataSetChanged();
		}
	}

	// 是否显示上传按钮
	private void showUploadBtn(boolean isShow) {
		if (uploadFailPhoto != null) {
			if (isShow)
				uploadFailPhoto.setVisibility(View.VISIBLE);
			else
				uploadFailPhoto.setVisibility(View.GONE);
		} else {
			return;
		}
	}

	/**
	 * Built during construction on the main thread, so its messages are handled there. View
	 * changes requested by the polling thread therefore run on the UI thread.
	 */
	private Handler showUploadBtnHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// 3000 shows the button enabled, 3001 hides it, and 3002 shows it but makes taps only
			// show a wait toast.
			switch (msg.what) {
			case SHOW_ENABLE_UPLOAD_BTN:
				showUploadBtn(true);
				listener.setIsEnable(true);
				break;
			case HIDE_UPLOAD_BTN:
				showUploadBtn(false);
				break;
			case SHOW_DISABLE_UPLOAD_BTN:
				showUploadBtn(true);
				listener.setIsEnable(false);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 是否有等待上上传的照片--辅助作用
	 */
	private boolean isHasWaitUploadPhoto() {
		// Returns true as soon as any row's check id maps to progress entries with a value other
		// than 100; e.g. entries {k1:100, k2:40} give true. Rows with no progress entry count as
		// finished, and no rows or a null app give false.
		boolean isWaitUpload = false;
		if (mList != null && app != null) {
			HashMap<String, HashMap<String, Integer>> upPLoadProgress = app
					.getUploadProgressMap();
			for (int i = 0; i < mList.size(); i++) {
				String checkId = (String) mList.get(i).get(
						GetStaffCheckListAsyncTask.JK_CHECK_ID);
				if (upPLoadProgress.containsKey(checkId)) {
					HashMap<String, Integer> progressMap = (HashMap<String, Integer>) app
							.getUploadProgressMap().get(checkId);
					if (progressMap != null) {
						for (Map.Entry<String, Integer> entry : progressMap.entrySet()) {
							String key = entry.getKey();
							int value = entry.getValue();
							if (value != 100) {
								isWaitUpload = true;
								return isWaitUpload;
							}
						}
					}
				}
			}
			return isWaitUpload;
		}

		return false;
	}

	private class UploadFailPhotoOnClickListener implements View.OnClickListener {
		/**
		 * Starts true so a tap works before any handler message arrives; SHOW_DISABLE_UPLOAD_BTN
		 * turns it off and SHOW_ENABLE_UPLOAD_BTN turns it back on.
		 */
		private boolean isEnable = true;

		public void setIsEnable(boolean isEnable) {
			this.isEnable = isEnable;
		}

		@Override
		public void onClick(View v) {
			if (this.isEnable) {
				Intent intent = new Intent(MergedLocationCheckList.this,
						UpLoadCheckOutPicService.class);
				// Sends the current tenant's failed-upload list, together with the tenant and
				// staff ids; the polling thread uses the same lookup to decide whether the button
				// appears.
				intent.putExtra(
						"files",
						FailUploadConfig
								.getFailPicInfoList(FailUploadConfig.getFailUploadInfo(
										MergedLocationCheckList.this,
										((CAMApp) getApplication()).getTenant(), 0)));
				intent.putExtra("tenantid", CAMApp.tenant);
				intent.putExtra("staffid", CAMApp.selfId);
				startService(intent);
				// From now on, polls that find the service running post SHOW_DISABLE_UPLOAD_BTN
				// instead of hiding the button. Nothing in this class sets the flag back to false.
				checkUploadServiceRunable.setIsUpBtnAction(true);
			} else {
				Toast.makeText(MergedLocationCheckList.this, "努力上传中，请稍候...",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private class UpdateProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			notifyCheckListAdapterChanged();
		}

	}


	private class CheckUploadService implements Runnable {
		private boolean isUpBtnAction;
		/**
		 * volatile so that stop, called on the UI thread, is seen by the loop on the worker
		 * thread.
		 */
		private volatile boolean isStopped;

		public void stop() {
			this.isStopped = true;
		}

		public CheckUploadService(boolean isUpBtnAction) {
			this.isUpBtnAction = isUpBtnAction;
		}

		public void setIsUpBtnAction(boolean isUpBtnAction) {
			this.isUpBtnAction = isUpBtnAction;
		}

		@Override
		public void run() {
			// Each pass checks the service: when it is not running, the button is shown enabled if
			// failed photos remain and hidden otherwise; when it is running, the button is shown
			// disabled after a button tap and hidden otherwise.
			while (!isStopped) {
				if (MergedLocationCheckList.this != null && isChecklistContainFailPhoto) {
					if (!ServiceUtil.isServiceRunning(MergedLocationCheckList.this,
							UpLoadCheckOutPicService.class.getName())) {
						List<PicInfo> picInfoList = FailUploadConfig
								.getFailPicInfoList(FailUploadConfig.getFailUploadInfo(
										MergedLocationCheckList.this,
										((CAMApp) getApplication()).getTenant(), 0));
						// 当前不在上传图片，但是有失败图片生成，开启上传按钮
						if (picInfoList.size() > 0) {
							showUploadBtnHandler.sendEmptyMessage(SHOW_ENABLE_UPLOAD_BTN);
						} else {
							showUploadBtnHandler.sendEmptyMessage(HIDE_UPLOAD_BTN);
						}
					} else {
						// 若用户是点击了补传按钮则显示禁止的按钮
						if (isUpBtnAction) {
							showUploadBtnHandler
									.sendEmptyMessage(SHOW_DISABLE_UPLOAD_BTN);
						} else { // 当前正在上传，与补传无关
							showUploadBtnHandler.sendEmptyMessage(HIDE_UPLOAD_BTN);
						}
					}
				} else {
					continue;
				}
			}
		}

	}

}
