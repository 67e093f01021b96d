/*
 * Shows one general application and lets the user act on it: a blank form when isAdd is true, or a
 * read-only view of an existing record passed in the "object" extra or fetched by setPush.
 * onCreate reads the intent flags, then binds, sizes and wires the views, and fills them through
 * setValue and setEnable. A push launch posts a query whose reply reaches pushHandler, which runs
 * the same fill. Submitting, retrieving and audit actions each post a JSON body and handle the
 * reply in an inner BaseAsyncTask subclass, covering the screen with baffleLay while the request
 * is pending. Attachments live in fileList, which is shared by the list adapter, the progress
 * receiver, the download and upload services and onActivityResult; onActivityResult also receives
 * the pickers' results for approvers, copy-to staff, photos and next auditors.
 */
package com.cyvonia.cam.android.application.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.adapter.ApplyFileAdapter;
import com.cyvonia.cam.android.application.bean.ApplyBean;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.bean.Auditor;
import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.application.task.QueryPushApplyTask;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.application.utils.PhotoUtil;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.communication.activity.FileActivity;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.meeting.db.MeetFileDbHelper;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.needdealt.view.NestListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.audit.SelectAuditorActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.bean.NodeBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.adapter.AuditTrackAdapter;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.service.NewFileDownloadService;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.transfer.service.NewFileUploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GeneralApplyActivity extends BaseWatcherActivity {
	private RequestURL res;
	private RelativeLayout titleLay, stateLay, nextAuditLay, creatorLay,
			approverLay, copytoLay, btnLay, fileLay, gobacklay, pictureLay,
			themeLay;
	public RelativeLayout baffleLay;
	private LinearLayout btnLayout;

	private ImageView enterImg0, enterImg1, gobackImg;
	private TextView stateText, nextAuditText, creatorText, auditorTitle,
			auditor, ccs, gobackText;
	private View line, nextAuditorLine, creatorLine;
	private NoScrollGrid photoGridView;
	private InstantAutoComplete themeEdit;
	private EditText contentEdit;
	private LayoutProportion proportion;
	private Button submit, repeal;
	/**
	 * True for a new application. When false, initData and pushHandler hide the submit button,
	 * show the state row and retitle the approver row.
	 */
	private boolean isAdd = true;
	/**
	 * Copied from auditBean.getState() in setValue. The value 2 gates both the next-auditor row
	 * and the hiding of the submit button.
	 */
	private int state = 0;
	private boolean isAuditor = false;
	private boolean isWaitAudit = false;
	private boolean isFromCCList = false;
	private boolean isPush = false;
	/**
	 * Label for the back button taken from the "back" extra; when it is empty, initbackText picks
	 * a label from the value of from.
	 */
	private String backStr;
	private int from;

	private EditHistoryDB dbHelper;
	/**
	 * -1 when the "function" extra is absent. Any other value makes a successful audit also
	 * broadcast "upload_todo_list_filter" carrying this value.
	 */
	private int function;
	private ArrayList<String> historyList;
	private ArrayAdapter<String> themeAdapter;
	private ProgressBar progressBar;

	/**
	 * Stays -1 until setPush assigns it from the "pushType" extra, which defaults to 0. Only 25
	 * and 100 start a query, and 100 also makes the back actions simply finish.
	 */
	private int pushType = -1;
	private String id;
	private AuditListbean auditBean;
	private PhotoUtil photoUtil;
	/**
	 * Copy-to staff already on the record, resolved through staffHashMap in setValue; ids missing
	 * from the map are dropped. getCCStr puts them ahead of new picks, and ApplyUtil.getStaffIds
	 * merges them with newCopytoList for the audit broadcasts.
	 */
	private ArrayList<Staff> oldCopytoList = new ArrayList<Staff>();
	private ArrayList<Staff> staffList;
	/**
	 * Next auditors chosen after the server answers retcode 368. submit sends them as
	 * "nextauditors", and a failed submit with any other code clears them so they are not resent.
	 */
	private ArrayList<Staff> subNextauditors;
	/**
	 * Id-to-Staff map for the current tenant; every name shown on this screen is looked up here,
	 * and ids that are not found show no name.
	 */
	private HashMap<String, Staff> staffHashMap;
	private CAMApp app;
	/**
	 * newCopytoList and newApproverList hold the staff picked on this screen. The 3027 and 3028
	 * results pass them through ApplyUtil.removerStaff so that a person chosen for one role is
	 * taken out of the other.
	 */
	private ArrayList<Staff> newCopytoList, oldApproverList, newApproverList;
	private Staff approver;

	private LinearLayout fileImgLay;
	private ForScrollListView fileListView;
	/**
	 * Attachment list shown by the adapter. initFileAdapter replaces this instance, so the adapter
	 * and every later writer must keep using that same list object.
	 */
	private ArrayList<FileBean> fileList = new ArrayList<FileBean>();
	/**
	 * Server-side files of an opened record keyed by file id; automaticDownLoad walks this map to
	 * decide which files to fetch.
	 */
	private HashMap<String, FileBean> seleFiles = new HashMap<String, FileBean>();
	private ApplyFileAdapter adapter;
	/**
	 * Registered in onResume only while null and unregistered in onDestroy, so it is registered at
	 * most once and keeps receiving progress while the activity is paused.
	 */
	private UpdataFileReceiver fileReceiver;

	private LinearLayout fileOutLay;

	private MeetFileDbHelper fileDBHelper;
	private RelativeLayout trackLayout;

	/**
	 * Runs every setup step before calling super.onCreate. Views must be bound before initParams,
	 * initAdater and initEvent touch them, and photoUtil and the file adapter must exist before
	 * setValue runs from initData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_application_general);
		app = CAMApp.getInstance();
		res = app.getRequestUrl();
		proportion = app.getProportion();
		staffHashMap = app.getStaffMap(app.getTenant(), false);
		newCopytoList = new ArrayList<Staff>();
		newApproverList = new ArrayList<Staff>();
		Intent intent = getIntent();
		backStr = intent.getStringExtra("back");
		auditBean = (AuditListbean) intent.getSerializableExtra("object");
		isAdd = intent.getBooleanExtra("isAdd", true);
		isWaitAudit = intent.getBooleanExtra("iswaitAudit", false);
		isAuditor = intent.getBooleanExtra("isAuditor", false);
		isPush = intent.getBooleanExtra("isPush", false);
		isFromCCList = intent.getBooleanExtra("fromCCList", false);
		from = intent.getIntExtra("state", -1);
		function = intent.getIntExtra("function", -1);

		dbHelper = app.getHistoryDbHelper(app.getTenant());
		fileDBHelper = app.getMeetFileDbHelper(app.getTenant());
		initView();
		initParams();
		initAdater();
		initEvent();
		// Must come before initData: setValue appends loaded files to fileList, and this call
		// replaces fileList with the list the adapter shows, so running it later would drop the
		// loaded entries from view.
		initFileAdapter();
		initData();
		// An explicit "back" label wins; otherwise initbackText derives one from the "state" extra
		// and isAuditor.
		if (!StringUtil.isEmpty(backStr)) {
			gobackText.setText(backStr);
		} else {
			initbackText();
		}
		// Runs after initData, so for a push launch auditBean is still null here and the views are
		// filled later by pushHandler when the query returns.
		setPush(getIntent());
		super.onCreate(savedInstanceState);
	}

	/**
	 * Creates the list that fileList and the adapter share from now on; the divider is removed so
	 * rows stack flush.
	 */
	private void initFileAdapter() {
		fileList = new ArrayList<FileBean>();
		adapter = new ApplyFileAdapter(this, fileList, 8);
		fileListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		fileListView.setDividerHeight(0);
	}

	@Override
	protected void onDestroy() {
		// Guards against unregistering when onResume never ran and no receiver was registered.
		if (fileReceiver != null) {
			unregisterReceiver(fileReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// onResume can run many times; the null check keeps the same receiver from being
		// registered twice.
		if (fileReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"file_progress_intent_filter");
			fileReceiver = new UpdataFileReceiver();
			registerReceiver(fileReceiver, filter);
		}
		super.onResume();
	}

	/**
	 * Applies upload and download progress broadcasts to the matching fileList entry and refreshes
	 * the adapter. When a "fileid" extra is present, the entry with that old id is updated and
	 * takes the new id from the bean. Otherwise the entry is matched by the bean's id. Only the
	 * first match changes, because of the return, and ossid is overwritten only when the bean
	 * carries a non-empty one, so an earlier ossid survives.
	 */
	private class UpdataFileReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			FileBean bean = (FileBean) intent
					.getSerializableExtra("extra_file_bean");

			String fileid = intent.getStringExtra("fileid");
			if (fileid != null && !fileid.equals("")) {
				for (int i = 0; i < fileList.size(); i++) {
					FileBean mBean = fileList.get(i);
					if (fileid.equals(mBean.getId())) {
						// The entry adopts the bean's id, so later broadcasts without "fileid"
						// find it through the second branch.
						mBean.setId(bean.getId());
						mBean.setProgress(bean.getProgress());
						mBean.setStatus(bean.getStatus());
						if (!StringUtil.isEmpty(bean.getOssid())) {
							mBean.setOssid(bean.getOssid());
						}
						adapter.notifyDataSetChanged();
						return;
					}
				}
			} else {
				for (int i = 0; i < fileList.size(); i++) {
					FileBean mBean = fileList.get(i);
					if (bean.getId().equals(mBean.getId())) {
						mBean.setProgress(bean.getProgress());
						mBean.setStatus(bean.getStatus());
						if (!StringUtil.isEmpty(bean.getOssid())) {
							mBean.setOssid(bean.getOssid());
						}
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}
		}
	}

	/**
	 * Runs automaticDownLoad off the UI thread; its result is always null and is not used.
	 */
	class AutomaticTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			automaticDownLoad();
			return null;
		}
	}

	/**
	 * Sorts the record's files in seleFiles by status; only files that reach the last branch are
	 * handed to NewFileDownloadService with downType 8. Status 4 or 2 and statuses 3, 7, 1, 0, 10
	 * and 6 each go to their own list. Any other status is queued, with status 13, only when no
	 * download runnable is registered for the file's id. setValue marks every server file 5, so on
	 * first open each file reaches that last branch.
	 */
	public void automaticDownLoad() {
		ArrayList<FileBean> files = new ArrayList<FileBean>();
		ArrayList<FileBean> backFiles = new ArrayList<FileBean>();
		ArrayList<FileBean> downBeanList = new ArrayList<FileBean>();
		if (seleFiles.size() > 0) {
			for (Map.Entry<String, FileBean> entry : seleFiles.entrySet()) {
				String fId = entry.getKey();
				if (fId != null) {
					FileBean bean = seleFiles.get(fId);
					if (bean != null) {
						if (bean.getStatus() == 4
								|| bean.getStatus() == 2) {
							backFiles.add(bean);
						} else if (bean.getStatus() == 3
								|| bean.getStatus() == 7
								|| bean.getStatus() == 1
								|| bean.getStatus() == 0
								|| bean.getStatus() == 10
								|| bean.getStatus() == 6) {
							bean.setRunnableId(bean.getId());
							downBeanList.add(bean);
						} else {
							if (CAMApp.getInstance()
									.getDownFileRunnableControlInst()
									.getDownFile(bean.getId()) == null) {
								bean.setRunnableId(bean.getId());
								// Without Wi-Fi a file is queued only if getSize() is at most
								// 10485760 (10 × 1024 × 1024); for example, a size of 5000000 is
								// queued and 20000000 is skipped. On Wi-Fi every size is queued.
								if (!ApplyUtil.isWifi(this)) {
									if (bean.getSize() <= 10485760L) {
										bean.setStatus(13);
										files.add(bean);
									}
								} else {
									bean.setStatus(13);
									files.add(bean);
								}
							}
						}
					}
				}
			}
			// No service is started when nothing qualified, for example when every file already
			// has a running download.
			if (files.size() > 0) {
				CAMLog.v("respone", "files=" + files.toString());
				Intent service = new Intent(this,
						NewFileDownloadService.class);
				service.putExtra("waitDownloadFile", files);
				service.putExtra("downType", 8);
				startService(service);
			}
		}
	}

	/**
	 * Reads pushType and the "id" extra. Type 25 asks the app for the stored push id and type 100
	 * uses the "id" extra as applyid. Both hide the keyboard, show baffleLay and post an
	 * applyQuery request whose reply goes to pushHandler, which hides baffleLay again. Any other
	 * type leaves the screen as initData set it.
	 */
	public void setPush(Intent intent) {
		pushType = intent.getIntExtra("pushType", 0);
		id = intent.getStringExtra("id");
		switch (pushType) {
		case 25:
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			baffleLay.setVisibility(View.VISIBLE);
			String pushid = app.getPushid(25, true);
			QueryPushApplyTask task = new QueryPushApplyTask(this,
					pushHandler, null);
			HttpPost post = new HttpPost(app.getRequestUrl().req(
					RequestURL.Path.applyQuery));
			JSONObject object = new JSONObject();
			try {
				object.put("applyid", pushid);
				object.put("applytype", CAMApp.APPLY_TYPE);
				post.setEntity(new StringEntity(object.toString(), "utf-8"));
				task.execute(new HttpJson(post));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 100:
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			baffleLay.setVisibility(View.VISIBLE);
			QueryPushApplyTask task1 = new QueryPushApplyTask(this,
					pushHandler, null);
			HttpPost post1 = new HttpPost(app.getRequestUrl().req(
					RequestURL.Path.applyQuery));
			JSONObject object1 = new JSONObject();
			try {
				object1.put("applyid", id);
				object1.put("applytype", CAMApp.APPLY_TYPE);
				post1.setEntity(new StringEntity(object1.toString(), "utf-8"));
				task1.execute(new HttpJson(post1));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts with an empty history list; the theme click listener swaps in the stored history when
	 * the field is empty.
	 */
	private void initAdater() {
		themeAdapter = new ArrayAdapter<String>(this,
				R.layout.edit_history_item, new ArrayList<String>());
		themeEdit.setAdapter(themeAdapter);
	}

	/**
	 * Maps from (the "state" extra) 0 to 3 onto the labels pending, approved, rejected and copied
	 * to me; other values leave the layout text. isAuditor overrides any of these with a plain
	 * back label.
	 */
	private void initbackText() {
		switch (from) {
		case 0:
			gobackText.setText("待审批");
			break;
		case 1:
			gobackText.setText("通过");
			break;
		case 2:
			gobackText.setText("驳回");
			break;
		case 3:
			gobackText.setText("抄送给我");
			break;
		default:
			break;
		}
		if (isAuditor) {
			gobackText.setText("返回");
		}
	}

	/**
	 * Binds every view field; every other init method dereferences these fields, so this must run
	 * first.
	 */
	private void initView() {
		titleLay = (RelativeLayout) findViewById(R.id.general_top);
		gobacklay = (RelativeLayout) findViewById(R.id.general_goback);
		gobackImg = (ImageView) findViewById(R.id.general_goback_icon);
		gobackText = (TextView) findViewById(R.id.general_goback_text);
		stateLay = (RelativeLayout) findViewById(R.id.general_state_lay);
		nextAuditLay = (RelativeLayout) findViewById(R.id.next_auditor_lay);
		themeLay = (RelativeLayout) findViewById(R.id.general_theme);
		creatorLay = (RelativeLayout) findViewById(R.id.purchase_creator_lay);
		pictureLay = (RelativeLayout) findViewById(R.id.general_picture);
		approverLay = (RelativeLayout) findViewById(R.id.general_approver);

		copytoLay = (RelativeLayout) findViewById(R.id.general_copyto);

		btnLay = (RelativeLayout) findViewById(R.id.general_btn);

		fileOutLay = (LinearLayout) findViewById(R.id.apply_file_out_lay);
		fileLay = (RelativeLayout) findViewById(R.id.apply_file_layout);
		fileImgLay = (LinearLayout) findViewById(R.id.apply_fujian_lay);
		fileListView = (ForScrollListView) findViewById(R.id.apply_file_list);
		btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
		baffleLay = (RelativeLayout) findViewById(R.id.general_baffle_layer);
		themeEdit = (InstantAutoComplete) findViewById(R.id.theme_edit);
		contentEdit = (EditText) findViewById(R.id.content_edit);
		enterImg0 = (ImageView) findViewById(R.id.general_approver_enter_img);
		enterImg1 = (ImageView) findViewById(R.id.general_copyto_enter_img);
		submit = (Button) findViewById(R.id.general_submit_btn);
		repeal = (Button) findViewById(R.id.general_repeal_btn);
		stateText = (TextView) findViewById(R.id.general_state_text);
		nextAuditText = (TextView) findViewById(R.id.next_auditor_text);
		creatorText = (TextView) findViewById(R.id.purchase_creator);
		auditorTitle = (TextView) findViewById(R.id.general_approver_text);
		auditor = (TextView) findViewById(R.id.general_approver_name);
		ccs = (TextView) findViewById(R.id.general_copyto_name);
		photoGridView = (NoScrollGrid) findViewById(R.id.general_photo_grid);
		line = (View) findViewById(R.id.general_line1);
		nextAuditorLine = (View) findViewById(R.id.next_auditor_line);
		creatorLine = (View) findViewById(R.id.creator_line);
		progressBar = (ProgressBar) findViewById(R.id.general_baffle_progress);
		trackLayout = (RelativeLayout) findViewById(R.id.trackLayout);
		Helper.setProgressFor6(progressBar);
	}

	/**
	 * Builds photoUtil before setValue needs it. When auditBean is null, as on a push launch,
	 * filling is left to pushHandler, which repeats the !isAdd changes.
	 */
	private void initData() {
		photoUtil = new PhotoUtil(this, photoGridView, app);
		if (!isAdd) {
			submit.setVisibility(View.GONE);
			stateLay.setVisibility(View.VISIBLE);
			auditorTitle.setText("已审批人");
		}
		if (auditBean != null) {
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			setValue();
			setEnable();
		}
	}

	/**
	 * Sizes rows, buttons, arrows and the title bar from LayoutProportion so that layouts scale
	 * with the screen.
	 */
	private void initParams() {
		stateLay.getLayoutParams().height = proportion.tableRowH;
		nextAuditLay.getLayoutParams().height = proportion.tableRowH;
		creatorLay.getLayoutParams().height = proportion.tableRowH;
		approverLay.getLayoutParams().height = proportion.tableRowH;
		copytoLay.getLayoutParams().height = proportion.tableRowH;
		fileLay.getLayoutParams().height = proportion.tableRowH;
		contentEdit.setMinHeight(proportion.tableRowH_Reason);

		submit.getLayoutParams().width = proportion.submitW;
		submit.getLayoutParams().height = proportion.submitH;
		repeal.getLayoutParams().width = proportion.submitW;
		repeal.getLayoutParams().height = proportion.submitH;

		enterImg0.getLayoutParams().height = proportion.item_enter;
		enterImg0.getLayoutParams().width = proportion.item_enter;
		enterImg1.getLayoutParams().height = proportion.item_enter;
		enterImg1.getLayoutParams().width = proportion.item_enter;

		pictureLay.getLayoutParams().height = proportion.tableRowH_Reason;
		themeLay.setMinimumHeight(proportion.tableRowH_Reason);

		titleLay.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
				proportion.title_backW);
	}

	/**
	 * Fills the read-only view from auditBean: the creator, the state text, the next auditor,
	 * pictures, attachments, theme and detail, approver and copy-to summaries, the retrieve
	 * button, action buttons and the audit track. It needs auditBean to be non-null and initView,
	 * initFileAdapter and photoUtil to be set up; it is called from initData and from pushHandler.
	 */
	public void setValue() {
		// Rebuilds the record's existing copy-to list from scratch; getCCStr and the audit
		// broadcasts rely on it.
		if (auditBean.getCcs() != null) {
			oldCopytoList.clear();
			for (int i = 0; i < auditBean.getCcs().size(); i++) {
				Staff oldStaff = staffHashMap.get(auditBean.getCcs().get(i));
				if (oldStaff != null) {
					oldCopytoList.add(oldStaff);
				}
			}
		}

		state = auditBean.getState();

		Staff staff = staffHashMap.get(auditBean.getStaffid());

		if (staff != null) {
			creatorText.setText(staff.getName());
			creatorLay.setVisibility(View.VISIBLE);
			creatorLine.setVisibility(View.VISIBLE);
		}
		// The state text depends on the viewer's role as well as on the record's fields, so it is
		// built by BusinessUtil rather than mapped from state alone.
		String stateStr = BusinessUtil.getWorkAuditStateDescription(isAuditor,
				auditBean.applystate, state,
				auditBean.nextAuditors, auditBean.approveds);
		stateText.setText(stateStr);

		// For state 2, a viewer who is not the auditor sees the present auditor whenever that id
		// is non-empty.
		if (state == 2) {
			if (!isAuditor) {
				if (auditBean.getPresentauditor() != null
						&& !auditBean.getPresentauditor().equals("")) {
					nextAuditLay.setVisibility(View.VISIBLE);
					nextAuditorLine.setVisibility(View.VISIBLE);
					Staff mStaff = staffHashMap.get(auditBean
							.getPresentauditor());
					if (mStaff != null) {
						nextAuditText.setText(mStaff.getName());
					}
				}
			} else {
				// Here too a missing present auditor is checked for, as in the non-auditor branch
				// above.
				if (auditBean.getPresentauditor() != null
						&& !auditBean.getPresentauditor().equals(app.getSelfId())) {
					// The row is shown only when the present auditor is someone other than the
					// signed-in user, so an auditor is not listed as their own next auditor.
					nextAuditLay.setVisibility(View.VISIBLE);
					nextAuditorLine.setVisibility(View.VISIBLE);
					Staff mStaff = staffHashMap.get(auditBean
							.getPresentauditor());
					if (mStaff != null) {
						nextAuditText.setText(mStaff.getName());
					}
				} else if (isFromCCList) {
					// When the user opened the record from the copy-to list and is the present
					// auditor, the name is written, but the row keeps the visibility the layout
					// gave it.
					Staff mStaff = staffHashMap.get(auditBean
							.getPresentauditor());
					if (mStaff != null) {
						nextAuditText.setText(mStaff.getName());
					}
				}
			}
		}
		String mPreAuditorId = auditBean.getPresentauditor();
		// The submit button is hidden for the present auditor (compared with CAMApp.staffId) who
		// did not come from the copy-to list, and for a viewer waiting on an audit who is not the
		// auditor.
		if (state == 2) {
			if (isAuditor && (mPreAuditorId != null)
					&& !mPreAuditorId.equals("")
					&& mPreAuditorId.equals(CAMApp.staffId) && !isFromCCList) {
				submit.setVisibility(View.GONE);
			} else if (isWaitAudit && !isAuditor) {
				submit.setVisibility(View.GONE);
			}
		}

		// Photos still waiting to upload for this record count too, so a record whose photos have
		// not reached the server still shows the picture row, merged with the server's picture
		// ids.
		ArrayList<PicInfo> waitUploadPicInfos = photoUtil
				.getWaitUploadPicInfos(auditBean.getId());
		if ((auditBean.getPicturids() != null && auditBean.getPicturids().size() > 0)
				|| waitUploadPicInfos.size() > 0) {
			pictureLay.setVisibility(View.VISIBLE);
			ArrayList<PicInfo> picInfos = photoUtil.createPicInfo(auditBean
					.getPicturids());
			ArrayList<PicInfo> allPicInfos = photoUtil.getAllPicInfos(picInfos,
					waitUploadPicInfos);
			photoUtil.setGridView(allPicInfos);

		} else {
			// INVISIBLE alone would keep the row's space; the height of 0 collapses it.
			pictureLay.setVisibility(View.INVISIBLE);
			line.setVisibility(View.INVISIBLE);
			pictureLay.getLayoutParams().height = 0;
		}

		// Locally recorded files for this record id take precedence over the server list;
		// SubmitTask stores the files here after a submit. Only when none exist is the server list
		// copied in and downloaded.
		ArrayList<FileBean> tempFileList = fileDBHelper
				.getMissionFileByRecordId(auditBean.getId());
		if (tempFileList != null && tempFileList.size() > 0) {
			fileList.addAll(tempFileList);
		} else {
			if (auditBean.fileList != null && auditBean.fileList.size() > 0) {
				seleFiles.clear();
				seleFiles = new HashMap<String, FileBean>();
				for (int i = 0; i < auditBean.fileList.size(); i++) {
					FileBean bean = auditBean.fileList.get(i);
					// Each server file is given a local path in the apply directory, named through
					// its ossid when it has one so that two files with the same name do not
					// collide, and then marked status 5.
					String path = FileUtils.getApplyFilePathDir() + "/"
							+ bean.getName();
					if (!StringUtil.isEmpty(bean.getOssid())) {
						path = FileUtils.getApplyFilePathDir() + "/"
								+ CustfFileUtils.getFileNameByOssid(bean.getOssid(), bean.getName());
					}
					bean.setPath(path);
					bean.setStatus(5);
					fileList.add(bean);
					seleFiles.put(fileList.get(i).getId(), fileList.get(i));
				}
				// Starts the automatic download once every file is in both fileList and seleFiles.
				new AutomaticTask().execute("");
			} else {
				fileOutLay.setVisibility(View.GONE);
			}
		}

		ApplyBean mbean = auditBean.getApplyBean();
		themeEdit.setText(mbean.getTheme());
		contentEdit.setText(mbean.getDetail());

		// Names at most two auditors and appends a count when there are more. For example, four
		// auditors A, B, C and D give "A、B等4人" ("A、B and 4 people").
		ArrayList<Auditor> auditors = auditBean.getAuditors();
		if (auditors != null && auditors.size() > 0) {
			String id = auditBean.getAuditors().get(0).getAuditorid();
			Staff Auditorstaff = staffHashMap.get(id);
			String auditorStr = "";
			if (Auditorstaff != null) {
				auditorStr += Auditorstaff.getName();
			}
			if (auditors.size() > 1) {
				id = auditBean.getAuditors().get(1).getAuditorid();
				// The second auditor is looked up with a null check, like the first one.
				Staff secondStaff = staffHashMap.get(id);
				if (secondStaff != null) {
					auditorStr += ("、" + secondStaff.getName());
				}
			}
			if (auditors.size() > 2) {
				auditorStr += ("等" + auditors.size() + "人");
			}
			auditor.setText(auditorStr);
		} else {
			enterImg0.setVisibility(View.GONE);
			auditor.setText("无");
		}

		// One copy-to id shows one name; more show the first two joined by "、", plus "等N人" beyond
		// two. For example, A and B give "A、B".
		ArrayList<String> ccsList = auditBean.getCcs();
		if (ccsList != null && ccsList.size() > 0) {
			int ccsSize = ccsList.size();
			if (ccsSize <= 1) {
				String ccid = ccsList.get(0);
				Staff staff1 = staffHashMap.get(ccid);
				if (staff1 != null) {
					ccs.setText(staff1.getName());
				}
			} else {
				String ccsStr = "";
				for (int i = 0; i < 2; i++) {
					String ccid = ccsList.get(i);
					Staff staff2 = staffHashMap.get(ccid);
					if (staff2 != null) {
						if (i == 0) {
							ccsStr += staff2.getName() + "、";
						} else {
							ccsStr += staff2.getName();
						}
					}
				}
				if (ccsSize > 2) {
					ccsStr += ("等" + ccsSize + "人");
				}
				ccs.setText(ccsStr);
			}
		} else {
			enterImg1.setVisibility(View.GONE);
			ccs.setText("");
		}

		// Shows the retrieve button ("取回") only when the server marks the record as retrievable.
		if (auditBean.iscanback) {
			repeal.setVisibility(View.VISIBLE);
			repeal.setText("取回");
		} else {
			repeal.setVisibility(View.GONE);
		}

		// Adds one button per server-supplied action, colored from the action's color string and
		// sized like the submit button; a click goes to ActionClickListener.
		if (auditBean.actionBeans != null && auditBean.actionBeans.size() > 0) {
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < auditBean.actionBeans.size(); i++) {
				ActionBean action = auditBean.actionBeans.get(i);
				View view = inflater.inflate(R.layout.button_layout, null);
				Button btn = (Button) view.findViewById(R.id.btn);
				btn.setText(action.name);
				btn.setBackgroundColor(ActionBean.parseColor(action.color));
				btn.setOnClickListener(new ActionClickListener(action));
				Helper.setHeightAndWidth(btn, proportion.submitH,
						proportion.submitW);
				btnLayout.addView(view);
			}
		}

		// 审批轨迹
		ArrayList<LeaveApproved> auditTrackLists = new ArrayList<LeaveApproved>();

		// Pending next auditors are listed first, each with result -1 and their name and phone
		// from the staff map; completed approvals from the server follow.
		if (null != auditBean.nextAuditors) {
			for (int i = 0; i < auditBean.nextAuditors.size(); i++) {
				LeaveApproved leaveApproved = new LeaveApproved();
				leaveApproved.result = -1;
				leaveApproved.auditorid = auditBean.nextAuditors.get(i);
				CAMApp cam = CAMApp.getInstance();
				HashMap<String, Staff> staffMap = cam.getStaffMap(cam.getTenant(), false);
				Staff staff1 = staffMap.get(leaveApproved.auditorid);
				if (staff1 != null) {
					leaveApproved.auditorName = staff1.getName();
					leaveApproved.auditorPhone = staff1.getDefaultMobile();
				}
				auditTrackLists.add(leaveApproved);
			}
		}

		if (auditBean.approveds != null
				&& auditBean.approveds.size() > 0) {
			auditTrackLists.addAll(auditBean.approveds);
		}
		// The track header toggles the content list and swaps the arrow; isspreadtrack decides
		// whether the list starts open.
		if (auditTrackLists.size() > 0) {
			trackLayout.setVisibility(View.VISIBLE);
			final RelativeLayout topLayout = (RelativeLayout) trackLayout
					.findViewById(R.id.topLayout);
			final ImageView img_arrow = (ImageView) trackLayout
					.findViewById(R.id.img_arrow);
			TextView tv_content = (TextView) trackLayout
					.findViewById(R.id.tv_content);
			tv_content.setText("审批轨迹");
			trackLayout.findViewById(R.id.topPadding).setVisibility(View.GONE);
			final LinearLayout contentLayout = (LinearLayout) trackLayout
					.findViewById(R.id.contentLayout);
			topLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// isShown reflects the content layout and its ancestors, and trackLayout has
					// just been made visible, so it follows the content's own visibility.
					if (contentLayout.isShown()) {
						contentLayout.setVisibility(View.GONE);
						img_arrow.setBackgroundResource(R.drawable.list_arrowdown_n);
					} else {
						contentLayout.setVisibility(View.VISIBLE);
						img_arrow.setBackgroundResource(R.drawable.list_arrownup_n);
					}
				}
			});

			NestListView listView = new NestListView(this);
			listView.setDividerHeight(0);
			listView.setAdapter(new AuditTrackAdapter(this, auditTrackLists));
			contentLayout.addView(listView);

			if (auditBean.isspreadtrack) {
				contentLayout.setVisibility(View.VISIBLE);
				img_arrow.setBackgroundResource(R.drawable.list_arrownup_n);
			} else {
				contentLayout.setVisibility(View.GONE);
				img_arrow.setBackgroundResource(R.drawable.list_arrowdown_n);
			}
		} else {
			trackLayout.setVisibility(View.GONE);
		}

		// This final check overrides the earlier copy-to arrow setting: the arrow is hidden only
		// for an auditor who may not add copy-to staff on a record with none, and is shown in
		// every other case.
		if (isAuditor && !auditBean.isaddccs
				&& (auditBean.getCcs() == null || auditBean.getCcs().size() == 0)) {
			enterImg1.setVisibility(View.GONE);
		} else {
			enterImg1.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Switches the form to read-only: hints are cleared, the attachment picker is hidden and the
	 * theme and detail fields are disabled. The approver and copy-to rows stay clickable so the
	 * lists can still be opened.
	 */
	public void setEnable() {
		themeEdit.setHint("");
		contentEdit.setHint("");

		auditor.setHint("");
		ccs.setHint("");
		fileImgLay.setVisibility(View.GONE);
		
		themeEdit.setEnabled(false);
		contentEdit.setEnabled(false);
	}

	private void initEvent() {
		// A push launch other than type 100 reopens ManagerAuditorList, passing state 0 when the
		// record is at state 2 and 1 otherwise, before finishing. Every other launch just
		// finishes. onKeyDown repeats this for the back key.
		gobacklay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isPush) {
					if (pushType == 100) {
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					} else {
						Intent intent = new Intent();
						intent.setClass(GeneralApplyActivity.this,
								ManagerAuditorList.class);
						intent.putExtra("isPush", isPush);
						if (auditBean != null && auditBean.getState() == 2) {
							intent.putExtra("state", 0);
						} else {
							intent.putExtra("state", 1);
						}
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
						finish();
					}
				} else {
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
		});

		// Allows at most 5 attachments; the picker receives the remaining slots, for example 2
		// when 3 files are listed, and a size limit of fileSizeLimit × 1048576 (1024 × 1024). Its
		// result returns as request 10.
		fileImgLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fileList.size() < 5) {
					Intent intent = new Intent();
					intent.putExtra("limit_size", app.fileSizeLimit * 1048576L);
					int maxnum = 5 - fileList.size();
					intent.putExtra("is_need_change_fileid", false);
					intent.putExtra("max_num", maxnum);
					intent.putExtra("limit_msg",
							"最多只能上传5个文件");
					intent.putExtra("btn_str", "完成");
					intent.setClass(GeneralApplyActivity.this, FileActivity.class);
					GeneralApplyActivity.this.startActivityForResult(intent, 10);
				} else {
					T.showLong(GeneralApplyActivity.this, "最多只能上传5个文件");

				}
			}
		});

		// For a new application this opens a single-choice staff picker (type 1) with the current
		// copy-to staff passed as disable_click_list; the result arrives as request 3027. For an
		// existing record it lists the auditors, if there are any.
		approverLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (isAdd) {
					intent.putExtra("type", 1);
					intent.putExtra("newList", newApproverList);
					intent.putExtra("oldList", oldApproverList);
					intent.putExtra("disable_click_list", newCopytoList);
					intent.putExtra("is_choose_manager", true);
					intent.putExtra("message",
							"已选为抄送人，是否改为审批人");
					intent.setClass(GeneralApplyActivity.this,
							SelectStaffActivity.class);
					startActivityForResult(intent, 3027);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					if (auditBean.getAuditors() != null
							&& auditBean.getAuditors().size() > 0) {
						intent.putExtra("object", auditBean);
						intent.setClass(GeneralApplyActivity.this,
								AuditorListActivity.class);
						if (isFromCCList) {
							intent.putExtra("fromCCList", isFromCCList);
						}
						if (isWaitAudit) {
							intent.putExtra("iswaitAudit", isWaitAudit);
						}
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
			}
		});

		// New applications, and records that allow adding copy-to staff, open the multi-choice
		// picker (type 0) with approvers passed as disable_click_list; the result arrives as
		// request 3028. Other records show the existing list.
		copytoLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (isAdd || auditBean.isaddccs) {
					intent.putExtra("type", 0);
					intent.putExtra("newList", newCopytoList);
					intent.putExtra("oldList", oldCopytoList);
					intent.putExtra("disable_click_list", newApproverList);
					intent.putExtra("message", "已选为审批人，是否改为抄送人");
					intent.setClass(GeneralApplyActivity.this,
							SelectStaffActivity.class);
					startActivityForResult(intent, 3028);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					// A record without a copy-to list opens nothing, as in setValue.
					if (auditBean.getCcs() != null && auditBean.getCcs().size() > 0) {
						intent.putExtra("auditor", false);
						intent.putExtra("object", auditBean);
						intent.setClass(GeneralApplyActivity.this,
								AuditorListActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// Posts the cancel request with the record's id and type; RepealTask handles the reply and
		// hides baffleLay.
		repeal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				baffleLay.setVisibility(View.VISIBLE);
				RepealTask task = new RepealTask(GeneralApplyActivity.this,
						null, null);
				JSONObject object = new JSONObject();
				try {
					HttpPost post = new HttpPost(res.req(RequestURL.Path.cancel));
					object.put("applyid", auditBean.getId());
					object.put("applytype", auditBean.getType());
					post.setEntity(new StringEntity(object.toString(), "utf-8"));
					task.execute(new HttpJson(post));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// With an empty field, the stored theme history is loaded and shown as a dropdown. With
		// text present, the field filters its own suggestions. The same (5, 3) pair is passed to
		// dbHelper.replace after a successful submit, so submitted themes appear in this history.
		themeEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				historyList = dbHelper.getHistroryRecode(5, 3);
				String themeStr = themeEdit.getText().toString();
				if (themeStr == null || themeStr.equals("")) {
					themeAdapter = new ArrayAdapter<String>(
							GeneralApplyActivity.this,
							R.layout.edit_history_item, historyList);
					themeEdit.setAdapter(themeAdapter);
					themeAdapter.notifyDataSetChanged();
					themeEdit.showDropDown();
				} else {
					themeEdit.actionFilter();
				}
			}
		});
	}

	/**
	 * Builds the application body and posts it to generalapply; SubmitTask handles the reply.
	 * Because the retcode 368 path calls this again after next auditors are chosen, the body is
	 * rebuilt from the current fields each time.
	 */
	private void submit() {
		String themeStr = themeEdit.getText().toString();
		// 主題不能為空
		if (check())
			return;
		baffleLay.setVisibility(View.VISIBLE);
		SubmitTask task = new SubmitTask(GeneralApplyActivity.this, null, null);
		JSONObject object = new JSONObject();
		try {
			HttpPost post = new HttpPost(res.req(RequestURL.Path.generalapply));
			object.put("theme", themeStr);
			object.put("detail", contentEdit.getText().toString());

			JSONArray auditors = new JSONArray();
			// "nextauditors" is sent only after the 368 round has filled subNextauditors.
			if (null != subNextauditors && subNextauditors.size() > 0) {
				for (int i = 0; i < subNextauditors.size(); i++) {
					auditors.put(subNextauditors.get(i).getId());
				}
				object.put("nextauditors", auditors);
			}
			JSONArray ccs = new JSONArray();
			for (int i = 0; i < newCopytoList.size(); i++) {
				ccs.put(newCopytoList.get(i).getId());
			}

			// Photo paths that no longer exist on disk are left out; each remaining photo is sent
			// as its MD5 and size.
			if (photoUtil.getImagePathList() != null
					&& photoUtil.getImagePathList().size() > 0) {
				JSONArray picts = new JSONArray();
				for (int i = 0; i < photoUtil.getImagePathList().size(); i++) {
					JSONObject json = new JSONObject();
					String url = photoUtil.getImagePathList().get(i);
					File file = new File(url);
					if (file.exists()) {
						json.put("md5", MD5.fileToMD5(url));
						json.put("size", FileUtil.getFileSizes(url));
						picts.put(json);
					}
				}
				object.put("files", picts);
			}
			if (fileList.size() > 0) {
				JSONArray files = new JSONArray();
				for (int i = 0; i < fileList.size(); i++) {
					FileBean fileBean = fileList.get(i);
					JSONObject json = new JSONObject();
					// Cloud files that have an ossid are sent by ossid only; every other
					// attachment is hashed and sized from its local path. The name is sent in both
					// cases.
					if(fileBean.isYun()&&!StringUtil.isEmpty(fileBean.getOssid())){
						json.put("ossid", fileBean.getOssid());
					}else{
						json.put("md5", MD5.fileToMD5(fileBean.getPath()));
						json.put("size", FileUtil.getFileSizes(fileBean.getPath()));
					}
					json.put("name", fileBean.getName());
					files.put(json);
				}
				object.put("documents", files);
			}
			CAMLog.v("responea", object.toString());
			object.put("ccs", ccs);
			post.setEntity(new StringEntity(object.toString(), "UTF-8"));
			task.execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
			// On a failure while building the body, the cover is removed so the form can be used
			// again.
			baffleLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true when the trimmed theme is empty, after showing "主题不能为空" (theme can't be empty);
	 * callers treat true as "stop".
	 */
	private boolean check() {
		boolean result = false;
		String themeStr = themeEdit.getText().toString().trim();
		String content = contentEdit.getText().toString().trim();
		if (themeStr == null || themeStr.equals("")) {
			Toast.makeText(this, "主题不能为空", 1).show();
			result = true;
		}
		return result;
	}

	class SubmitTask extends BaseAsyncTask {

		public SubmitTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
			super(context, handler, taskMap);
		}

		/**
		 * On success, photos are cached as pending and uploaded against the new applyid, the theme
		 * is saved to history, and attachments are marked status 1, tied to the applyid, saved to
		 * fileDBHelper and handed to NewFileUploadService. The activity then finishes with
		 * RESULT_OK.
		 */
		@Override
		protected void onPostExecute(final JSONObject result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				baffleLay.setVisibility(View.GONE);
				return;
			}
			if (Helper.check(result)) {
				String applyId = result.optString("applyid");
				JSONArray docids = result.optJSONArray("files");

				PhotoTransfer transfer = new PhotoTransfer(
						GeneralApplyActivity.this, app);
				if (photoUtil.getImagePathList() != null) {
					photoUtil.cacheWaitTransPhotoMap(photoUtil.getImagePathList(), applyId);
					transfer.uploadImgList(photoUtil.getImagePathList(), applyId,
							3);
				}
				String theme = themeEdit.getText().toString().trim();
				if (theme != null && !theme.equals("")) {
					dbHelper.replace(theme, 5, 3);
				}

				if (fileList.size() > 0) {
					for (int i = 0; i < fileList.size(); i++) {
						fileList.get(i).setStatus(1);
						fileList.get(i).setRecordId(applyId);
					}
					// Saving before the upload starts lets setValue find these files by record id
					// if the record is reopened while uploads run.
					fileDBHelper.replaceFile(fileList);
					Intent service = new Intent(mContext,
							NewFileUploadService.class);
					service.putExtra("extra_file_bean", fileList);
					service.putExtra("function", 8);
					mContext.startService(service);
				}

				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				// Retcode 368 asks the user to choose next auditors. The dialog opens either a
				// general staff picker (for NodeBean.TYPE_ALL, single or multi choice per
				// issingleselect) or SelectAuditorActivity limited to the reply's auditors; both
				// return as request 368, which resubmits.
				if (result.optInt("retcode") == 368) {
					baffleLay.setVisibility(View.GONE);

					final CustomDialog mDialog = new CustomDialog(
							GeneralApplyActivity.this);
					mDialog.setCanceledOnTouchOutside(true);
					mDialog.setTitle("提示");
					mDialog.setMessage("\n去选择下一审批人员" + "\n");
					mDialog.setCancelable(false);
					mDialog.setPositiveButton(R.string.dialog_ok,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									int stafftype = result
											.optInt("stafftype");
									boolean issingleselect = result
											.optBoolean("issingleselect");

									Intent intent = new Intent();
									if (stafftype == NodeBean.TYPE_ALL) {
										intent.setClass(
												GeneralApplyActivity.this,
												SelectStaffActivity.class);

										if (issingleselect) {
											intent.putExtra("type", 1);
										} else {
											intent.putExtra("type", 0);
										}
									} else {
										JSONArray array = result
												.optJSONArray("auditors");
										ArrayList<String> staffList = GetAttdsCCsUtil
												.getCCList(array);
										intent.setClass(
												GeneralApplyActivity.this,
												SelectAuditorActivity.class);
										intent.putExtra(
												"extra_ids",
												staffList);
										intent.putExtra(
												"extra_isradio",
												issingleselect);
									}
									startActivityForResult(intent,
											368);
									overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);

									mDialog.dismiss();
								}
							});
					mDialog.setNegativeButton(R.string.dialog_negative,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									mDialog.dismiss();
								}
							});
					mDialog.showDialog();
				} else {
					// Cleared so that a later submit does not resend auditors chosen for this
					// failed attempt.
					if (subNextauditors != null) {
						subNextauditors.clear();
					}
					// The server's explanation is preferred, falling back to message; an empty
					// toast appears if both are missing.
					String msg = result.optString("explanation", "");
					if (msg.equals("")) {
						msg = result.optString("message", "");
					}
					Toast.makeText(GeneralApplyActivity.this, msg, 1).show();
				}
			}
			// Every non-cancelled path ends here, so the cover never stays up after a reply.
			baffleLay.setVisibility(View.GONE);
		}
	}

	class RepealTask extends BaseAsyncTask {

		public RepealTask(
				Context context,
				Handler handler,
				HashMap<UUID, com.cyvonia.cam.android.phone.asynctask.AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
			super(context, handler, taskMap);
		}

		@Override
		protected void onPostExecute(JSONObject object) {
			super.onPostExecute(object);
			if (isCancelled()) {
				baffleLay.setVisibility(View.GONE);
				return;
			}
			// On success the caller gets the record id, and a "upload_state_filter" broadcast with
			// subtract=true goes out before the activity finishes.
			if (Helper.check(object)) {
				Intent intent = new Intent();
				intent.putExtra("id", auditBean.getId());
				setResult(RESULT_OK, intent);
				// setResult already holds the first intent, so reassigning the variable does not
				// change the result.
				intent = new Intent("upload_state_filter");
				intent.putExtra("subtract", true);
				sendBroadcast(intent);
				
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				String result = object.optString("explanation", "");
				if (result.equals("")) {
					result = object.optString("message", "");
				}
				Toast.makeText(GeneralApplyActivity.this, result,
						Toast.LENGTH_LONG).show();
			}
			baffleLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the reply to a direct audit action; actionBean must be set before execute because
	 * the success path reads actionBean.action.
	 */
	class AuditSubmitTask extends BaseAsyncTask {
		public ActionBean actionBean;

		public AuditSubmitTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
			super(context, handler, taskMap);
		}

		@Override
		protected void onPostExecute(JSONObject object) {
			super.onPostExecute(object);
			if (isCancelled()) {
				baffleLay.setVisibility(View.GONE);
				return;
			}
			// On success, "upload_list_filter" carries the id, state, action and the merged
			// copy-to ids, and the same intent becomes the activity result.
			if (Helper.check(object)) {
				Intent intent = new Intent("upload_list_filter");
				intent.putExtra("id", auditBean.getId());
				intent.putExtra("state", auditBean.getState());
				intent.putExtra("action", actionBean.action);
				intent.putExtra(
						"ccs",
						ApplyUtil.getStaffIds(oldCopytoList, newCopytoList));
				sendBroadcast(intent);
				setResult(RESULT_OK, intent);

				if (function != -1) {
					intent = new Intent("upload_todo_list_filter");
					intent.putExtra("id", auditBean.getId());
					intent.putExtra("function", function);
					sendBroadcast(intent);
				}

				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				String result = object.optString("explanation", "");
				if (result.equals("")) {
					result = object.optString("message", "");
				}
				Toast.makeText(GeneralApplyActivity.this, result,
						Toast.LENGTH_LONG).show();
			}
			baffleLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Routes picker and sub-screen results. Request 10 is always processed, even when cancelled,
	 * and relies on its own null-intent check; every other request needs RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent intent) {
	    if (requestCode != 10 && resultCode != RESULT_OK) {
            return;
        }
		switch (requestCode) {
		// photoUtil's handler is notified with what 1024 on every branch, including a missing
		// intent or missing extras.
		case 1024:
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String path = bundle.getString("picname");
					if (path != null && path.equals("")) {
						Message msg = new Message();
						msg.obj = path;
						msg.what = 1024;
						photoUtil.getNotifyChangePhoto().sendMessage(msg);
					} else {
						photoUtil.getNotifyChangePhoto().sendEmptyMessage(1024);
					}
				} else {
					photoUtil.getNotifyChangePhoto().sendEmptyMessage(1024);
				}
			} else {
				photoUtil.getNotifyChangePhoto().sendEmptyMessage(1024);
			}
			break;
		// Gallery selections arrive as a list of paths and go to photoUtil's handler as what 1028,
		// with the cover shown while it processes them.
		case 1027:
			if (intent != null) {
				baffleLay.setVisibility(View.VISIBLE);
				ArrayList<String> paths = intent
						.getStringArrayListExtra(PhotoActivity.PATHS);
				Message msg = new Message();
				msg.what = 1028;
				msg.obj = paths;
				photoUtil.getNotifyChangePhoto().sendMessage(msg);
			} else {
				Toast.makeText(this, "获取图片失败", 0).show();
			}
			break;
		case 1025:
			String[] photoUrls = intent.getStringArrayExtra("urls");
			Message msg = new Message();
			msg.what = 1025;
			msg.obj = photoUrls;
			photoUtil.getNotifyChangePhoto().sendMessage(msg);
			break;
		// Resolves the returned content URI to a file path through the MediaStore DATA column of
		// the first row, then sends that single path as what 1028.
		case 1026:
			if (intent != null) {
				Uri uri = intent.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = getContentResolver().query(uri, proj,
						null, null, null);
				if (actualimagecursor != null) {
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor
							.getString(actual_image_column_index);
					Message mg = new Message();
					mg.what = 1028;
					mg.obj = img_path;
					photoUtil.getNotifyChangePhoto().sendMessage(mg);
				} else {
					Toast.makeText(this, "存储卡中未找到该图片", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, "获取图片失败", 0).show();
			}
			break;
		// The picked approver replaces newApproverList, so at most one new approver is kept. For a
		// new application they are removed from the copy-to list and the copy-to text is rebuilt.
		case 3027:
			approver = (Staff) intent.getSerializableExtra("staff");
			newApproverList.clear();
			if (approver != null) {
				newApproverList.add(approver);
				auditor.setText(approver.getName());
			}
			if (isAdd) {
				ApplyUtil.removerStaff(newApproverList, newCopytoList);
				String ccStr = getCCStr(newCopytoList, false);
				ccs.setText(ccStr);
			}
			break;
		// getCCStr with isCopyTo=true refills newCopytoList from the picked staff, which is why
		// the list is cleared first. Approvers that were picked as copy-to are then removed, and
		// an emptied approver list clears the approver text.
		case 3028:
			ArrayList<Staff> staffs = (ArrayList<Staff>) intent
					.getSerializableExtra("newList");
			newCopytoList.clear();
			String ccStr = getCCStr(staffs, true);
			ccs.setText(ccStr);
			if (isAdd) {
				ApplyUtil.removerStaff(newCopytoList, newApproverList);
				if (newApproverList.size() <= 0) {
					auditor.setText("");
					approver = null;
				}
			}
			break;
		// AuditActionActivity finished an action, so the same broadcasts as AuditSubmitTask are
		// sent, with the action code taken from the returned intent.
		case 9700:
			final Intent iintent = new Intent("upload_list_filter");
			iintent.putExtra("id", auditBean.getId());
			iintent.putExtra("state", auditBean.getState());
			iintent.putExtra("action", intent.getIntExtra("action", 0));
			iintent.putExtra("ccs",
					ApplyUtil.getStaffIds(oldCopytoList, newCopytoList));
			sendBroadcast(iintent);
			setResult(RESULT_OK, iintent);
			if (function != -1) {
				Intent intent2 = new Intent("upload_todo_list_filter");
				intent2.putExtra("id", auditBean.getId());
				intent2.putExtra("function", function);
				sendBroadcast(intent2);
			}
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		// A multi-choice picker returns "newList"; a single choice comes back as "staff" and is
		// wrapped in a one-element list. The application is then resubmitted with these next
		// auditors.
		case 368:
			subNextauditors = (ArrayList<Staff>) intent
					.getSerializableExtra("newList");
			if (subNextauditors == null || subNextauditors.size() == 0) {
				subNextauditors = new ArrayList<Staff>();
				Staff tempApprover = (Staff) intent.getSerializableExtra("staff");
				subNextauditors.add(tempApprover);
			}
			submit();
			break;
		// Appends picked files until fileList holds 5; for example, with 3 listed and 4 picked,
		// the first 2 are added and a toast reports the limit. Each file is tagged with the user's
		// id and applyType 3, given an MD5 of a random UUID as its id when it has none, and given
		// a cloud-directory path if it is a recent or cloud file without one.
		case 10:
            if (intent == null) {
                return;
            }

            ArrayList<FileBean> fileBeans = (ArrayList<FileBean>) intent.getSerializableExtra("extra_file_list");
            ArrayList<FileBean> outGetAttachs = new ArrayList<FileBean>();

            if (fileBeans != null && fileBeans.size() > 0) {

                for (int i = 0; i < fileBeans.size(); i++) {
                    FileBean bean = fileBeans.get(i);
                    if (fileList.size() < 5) {
                        bean.setStaffId(app.getSelfId());
                        if (bean.getId() == null || bean.getId().equals("")) {
                            bean.setId(MD5.encode(UUID.randomUUID().toString()));
                        }
                        bean.applyType = 3;
                        bean.setAdd(true);
                        if (StringUtil.isEmpty(bean.getPath()) &&
                                (bean.isRecent() || bean.isYun())) {
                            bean.setPath(FileUtils.getCloudPathDir()
                                    + File.separator + bean.getName());
                        }
                        fileList.add(bean);
                    } else {
                        T.showLong(this, "最多只能上传5个附件");
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
            break;
		}
		// Reached for every request except the early returns above.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Builds the copy-to summary: up to two names from oldCopytoList, then new names only while
	 * the running position is at most 1, so at most two names are shown in total. A total count
	 * above 2 adds "等N人". For example, old [A] and new [B, C] give "A、B等3人". With isCopyTo true
	 * each staff is also appended to newCopytoList, so the caller must clear that list first.
	 */
	private String getCCStr(ArrayList<Staff> staffs, boolean isCopyTo) {
		String str = "";
		int size = 0;
		if (oldCopytoList != null && oldCopytoList.size() > 0) {
			size = oldCopytoList.size();
			// The loop stops after the second old name; the size still counts every old entry.
			for (int i = 0; i < oldCopytoList.size(); i++) {
				Staff staff = oldCopytoList.get(i);
				if (i == 0) {
					str += staff.getName();
					continue;
				} else {
					str += "、" + staff.getName();
					break;
				}
			}
		}
		if (staffs != null && staffs.size() > 0) {
			for (int i = 0; i < staffs.size(); i++) {
				Staff staff = staffs.get(i);
				if (isCopyTo) {
					newCopytoList.add(staff);
				}
				if ((size + i) <= 1) {
					if (TextUtils.isEmpty(str)) {
						str += staff.getName();
					} else {
						str += "、" + staff.getName();
					}
				}
			}
			size += staffs.size();
		}
		if (size > 2) {
			str += "等" + size + "人";
		}
		return str;
	}
	
	// 按钮事件处理
	private class ActionClickListener implements OnClickListener {
		private ActionBean actionBean;

		/**
		 * Holds the action a dynamic button stands for; its onClick decides between a follow-up
		 * screen and a direct request.
		 */
		public ActionClickListener(ActionBean ractionBean) {
			this.actionBean = ractionBean;
		}

		@Override
		public void onClick(View v) {
			// Actions with rowBeans need more input, so AuditActionActivity is opened with type 7,
			// the record id, the record type and, only when isaddccs is true, the merged copy-to
			// ids; its result arrives as request 9700. Other actions post the audit request
			// directly, with "ccs" included only when new copy-to staff exist.
			if (actionBean.rowBeans != null && actionBean.rowBeans.size() > 0) {
				Intent intent = new Intent(GeneralApplyActivity.this,
						AuditActionActivity.class);
				intent.putExtra("action", actionBean);
				JSONArray ccs = BusinessUtil
						.toJSONArray(ApplyUtil.getStaffIds(oldCopytoList,
								newCopytoList));
				if (ccs != null && auditBean.isaddccs) {
					intent.putExtra("extra_cc",
							ccs.toString());
				}
				intent.putExtra("auditid", auditBean.getId());
				intent.putExtra("extra_applytype",
						auditBean.getType());
				intent.putExtra("type", 7);
				startActivityForResult(intent, 9700);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				baffleLay.setVisibility(View.VISIBLE);
				AuditSubmitTask task = new AuditSubmitTask(
						GeneralApplyActivity.this, null, null);
				task.actionBean = actionBean;
				JSONObject object = new JSONObject();
				try {
					HttpPost post = new HttpPost(
							res.req(RequestURL.Path.audit));
					object.put("applyid", auditBean.getId());
					object.put("applytype", auditBean.getType());
					object.put("result", actionBean.action);
					JSONArray ccs = new JSONArray();
					for (int i = 0; i < newCopytoList.size(); i++) {
						ccs.put(newCopytoList.get(i).getId());
					}
					if (ccs.length() > 0) {
						object.put("ccs", ccs);
					}
					post.setEntity(new StringEntity(object.toString(), "utf-8"));
					task.execute(new HttpJson(post));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Applies the same navigation as the on-screen back button for the back key. It returns false
	 * for every key, so even a handled back press is reported as not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isPush) {
				if (pushType == 100) {
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					Intent intent = new Intent();
					intent.setClass(GeneralApplyActivity.this,
							ManagerAuditorList.class);
					intent.putExtra("isPush", isPush);
					if (auditBean != null && auditBean.getState() == 2) {
						intent.putExtra("state", 0);
					} else {
						intent.putExtra("state", 1);
					}
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
					finish();
				}
			} else {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
		return false;
	}

	/**
	 * Receives the push query's reply on the UI thread. what 0 carries the record to fill, and
	 * what 1 carries an error string to show in a toast. The !isAdd changes are repeated here
	 * because initData ran before the record arrived. The cover is hidden for every message.
	 */
	public Handler pushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				auditBean = (AuditListbean) msg.obj;
				if (auditBean != null) {
					setValue();
					setEnable();
				}
				if (!isAdd) {
					submit.setVisibility(View.GONE);
					stateLay.setVisibility(View.VISIBLE);
					auditorTitle.setText("已审批人");
				}
				break;
			case 1:
				Toast.makeText(GeneralApplyActivity.this, (String) msg.obj, 1)
						.show();
				break;
			default:
				break;
			}
			baffleLay.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};
}
