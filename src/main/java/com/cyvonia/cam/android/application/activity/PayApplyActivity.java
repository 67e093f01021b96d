/*
 * Screen for a payment application that works in two modes. Without an AuditListbean in the intent
 * it is an editable form: it gathers cost type, purpose, amount, date, pictures, up to five files,
 * approver and copy recipients, and posts them as JSON. With a bean it shows the stored
 * application read-only, along with its state, its approval track and the action buttons the
 * server supplies. Network requests go out as HttpJson tasks, whose results come back to the
 * handlers and inner task classes; these update the views and hide the overlay. Picker screens
 * return through onActivityResult keyed by request code, filling the staff lists, file list,
 * linked trip and next approvers that submit() later serializes.
 */
package com.cyvonia.cam.android.application.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.adapter.ApplyFileAdapter;
import com.cyvonia.cam.android.application.bean.ApplyBean;
import com.cyvonia.cam.android.application.bean.AuditListbean;
import com.cyvonia.cam.android.application.bean.Auditor;
import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.application.task.QueryPushApplyTask;
import com.cyvonia.cam.android.application.task.QueryTypeTask;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.application.utils.PhotoUtil;
import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.business.bean.PlaceTimeBean;
import com.cyvonia.cam.android.business.task.GetBusinessListTask;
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
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.register.utils.RegisterUtils;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.transfer.service.NewFileUploadService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayApplyActivity extends BaseWatcherActivity {
	/**
	 * pushType value handled by setPush and both back handlers: the application is queried by the
	 * intent's id, and going back simply finishes instead of opening the audit list.
	 */
	public static final int FORM_TRACK = 100;
	public static final String INTENT_FILTER_BACK2LEAVEBILL = "intent_filter_payapply";
	private ScrollView scrollView;
	private RelativeLayout titleLay;
	private RelativeLayout gobacklay;
	private ImageView gobackImg;
	private TextView gobackText;
	private RelativeLayout orderLayout;// 选择单据
	private RelativeLayout stateLay;
	private RelativeLayout creatorLay;
	private TextView creatorText;
	public RelativeLayout baffleLay;
	private RelativeLayout coastTypeLay;
	private RelativeLayout abstractLay;
	private RelativeLayout sumLay;
	private RelativeLayout dateLay;
	private RelativeLayout fileLay;
	private LinearLayout fileOutLay;
	private LinearLayout fileImgLay;
	private ForScrollListView fileListView;
	private RelativeLayout pictureLay;
	private RelativeLayout approverLay;
	private RelativeLayout copytoLay;
	private RelativeLayout nextAuditLay;
	private RelativeLayout btnLay;
	private LinearLayout btnLayout;
	private RelativeLayout connectDetail; // 关联出差单详情布局
	private TextView connectTitle; // 标题
	private TextView connectAddress; // 出差地点
	private TextView connectContent; // 出差事由
	private TextView connectMember; // 同行人
	private Button delBtn; // 删除
	
	private TextView stateText;
	private TextView auditorTitle;
	private TextView dateText;
	private TextView auditor;
	private TextView ccs;
	private InstantAutoComplete abstractEdit;
	private EditText sumEdit;
	private EditText remarkEdit;
	private TextView type;
	private ListView listView;
	private Button submit;
	private Button repeal;
	private NoScrollGrid photoGridView;
	private RelativeLayout baffle;
	private ImageView enterImg1;
	private ImageView enterImg2;
	private TextView nextAuditText;
	private View nextAuditorLine;
	private View creatorLine;
	private AuditListbean auditBean;
	/**
	 * Set by the date dialog's cancel button so the following onDateSet call is ignored; showDate
	 * resets it to false before each dialog is built.
	 */
	private boolean cancel = false;
	/**
	 * True for a new application; false hides submit, shows the state row and relabels the
	 * approver title, both in initData and in pushHandler.
	 */
	private boolean isAdd = true;
	private boolean isAuditor = false;
	private ProgressBar progressBar;
	private LayoutProportion proportion;
	private RelativeLayout trackLayout;

	/**
	 * Server state of the shown application, copied in setValue; 2 enables the next-auditor row
	 * and can hide submit.
	 */
	private int state = 0;
	private boolean isWaitAudit = false;
	/**
	 * 0 while the form scroll view is shown, 1 while the cost type list replaces it; back handling
	 * uses it to return to the form instead of leaving the screen.
	 */
	private int current = 0;
	private boolean isFromCCList = false;
	/**
	 * Copy recipients already stored on the application, resolved from auditBean's ids; getCCStr
	 * names them before any newly picked ones, and audit requests combine them with newCopytoList.
	 */
	private ArrayList<Staff> oldCopytoList = new ArrayList<Staff>();
	private ArrayList<Staff> oldApproverList;
	private Staff approver;
	private String id;
	private PhotoUtil photoUtil;
	private RequestURL res;
	private DatePickerDialog dateDialog;
	private CAMApp app;
	private View line;
	private ImageView enterImg0;
	/**
	 * Staff keyed by id for the current tenant; an id missing from this map leads to an unset name
	 * rather than an error throughout setValue.
	 */
	private HashMap<String, Staff> staffHashMap;
	/**
	 * The 'state' extra; initbackText turns 0 to 3 into the back label.
	 */
	private int from;
	/**
	 * Read from the 'isPush' extra; together with pushType it decides where the back button goes.
	 */
	private boolean isPush = false;
	private int pushType = -1;
	private Business business;

	/**
	 * Request code for the business-trip order picker; its result fills business and the
	 * linked-trip card.
	 */
	public static final int APPLYORDERCODE = 1023;

	/** 文件相关 */
	private ArrayList<FileBean> fileList = new ArrayList<FileBean>();// 附件
	private ApplyFileAdapter adapter;// 附件
	private UpdataFileReceiver fileReceiver;
	private EditHistoryDB dbHelper;
	private MeetFileDbHelper fileDBHelper;
	/**
	 * Files of a stored application keyed by id, filled by setValue and read by automaticDownLoad.
	 */
	private HashMap<String, FileBean> seleFiles = new HashMap<String, FileBean>(); // 进行下载的文件集合
	private ArrayAdapter<String> abstractAdapter;
	/**
	 * Cost types from typeHandler; each map's 'title' is shown in the list and copied into the
	 * type field on tap.
	 */
	private List<Map<String, Object>> typeList = null;
	/**
	 * Text of the 'back' extra; when empty, initbackText picks the label instead.
	 */
	private String backStr;
	private ArrayList<String> historyList;
	/**
	 * Pay date in epoch millis. initData sets it to now, dateHandler replaces it with the picked
	 * day, submit sends it, and isEmpty rejects 0.
	 */
	private long date;
	/**
	 * Copy recipients picked on this screen; sent as 'ccs' by submit and by direct audit actions.
	 */
	private ArrayList<Staff> newCopytoList;
	private ArrayList<Staff> newApproverList;
	/**
	 * Next approvers picked after the server answered retcode 368; submit sends them as
	 * 'nextauditors' when non-empty.
	 */
	private ArrayList<Staff> subNextauditors;
	/**
	 * -1 unless the caller passed 'function'; any other value makes a finished audit also
	 * broadcast to the to-do list.
	 */
	private int function;
	
	/**
	 * Receives the result of the query started in setPush. what 0 carries the AuditListbean to
	 * show and what 1 carries a message to toast; in both cases the overlay is hidden afterwards.
	 */
	public Handler pushHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				auditBean = (AuditListbean) msg.obj;
				if (auditBean != null) {
					enterImg0.setVisibility(View.GONE);
					orderLayout.setVisibility(View.GONE);
					// A linked trip id triggers queryData so the trip card can be filled; with no
					// id the whole link section is hidden.
					if (auditBean.getBusinessId() != null && !auditBean.getBusinessId().equals("")) {
						queryData(auditBean.getBusinessId());
					} else if (auditBean != null && (auditBean.getBusinessId() == null || auditBean.getBusinessId().equals(""))) {
						findViewById(R.id.connect_layout).setVisibility(View.GONE);
					}
					// setValue fills the views before setEnable locks them, the same order
					// initData uses for a bean passed in the intent.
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
				String result = (String) msg.obj;
				Toast.makeText(PayApplyActivity.this, result, Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
			baffleLay.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};
	/**
	 * Receives GetBusinessListTask results from queryData. what 0 holds a list whose first
	 * Business becomes the linked trip; what 2 holds an error text, shown as a short toast.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				List<Business> beans = (List<Business>) msg.obj;
				business = beans.get(0);
				if (business != null) {
					// Hiding delete stops a stored application's trip from being unlinked; the
					// order picker result shows the button instead.
					delBtn.setVisibility(View.GONE);
					initConnectView();
				}
				break;
			case 2:
				if (msg != null && msg.obj != null) {
					String message = (String) msg.obj;
					T.showShort(app, message);
				}
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	/**
	 * Gets the day string built by showDate, such as a year followed by "-03-05", shows it and
	 * stores its millis in date for submit.
	 */
	Handler dateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			dateText.setText(str.trim());
			date = ApplyUtil.getLongDate(str);
			super.handleMessage(msg);
		}

	};
	/**
	 * what 0 binds the cost types to the list, each row showing a map's 'title'; what 1 toasts an
	 * error.
	 */
	Handler typeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				typeList = (List<Map<String, Object>>) msg.obj;
				SimpleAdapter adapter = new SimpleAdapter(PayApplyActivity.this, typeList,
						R.layout.item_leave_type, new String[] { "title" },
						new int[] { R.id.leavtypeitem });
				listView.setAdapter(adapter);
				break;
			case 1:
				String result = (String) msg.obj;
				Toast.makeText(PayApplyActivity.this, result, 1).show();
				break;
			default:
				break;
			}
			// baffle and baffleLay are bound to the same view id, so this hides the overlay that
			// coastTypeLay's click showed.
			baffle.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_application_reimburse);
		app = CAMApp.getInstance();
		staffHashMap = app.getStaffMap(app.getTenant(), false);
		proportion = app.getProportion();
		res = app.getRequestUrl();
		newCopytoList = new ArrayList<Staff>();
		newApproverList = new ArrayList<Staff>();
		// Intent extras set the mode: a bean means a stored application, and the flags decide what
		// the viewer may do.
		Intent i = getIntent();
		backStr = i.getStringExtra("back");
		auditBean = (AuditListbean) i.getSerializableExtra("object");
		isAdd = i.getBooleanExtra("isAdd", true);
		isWaitAudit = i.getBooleanExtra("iswaitAudit", false);
		isAuditor = i.getBooleanExtra("isAuditor", false);
		function = i.getIntExtra("function", -1);
		isFromCCList = i.getBooleanExtra("fromCCList", false);
		from = i.getIntExtra("state", -1);
		isPush = i.getBooleanExtra("isPush", false);
		dbHelper = app.getHistoryDbHelper(app.getTenant());
		fileDBHelper = app.getMeetFileDbHelper(app.getTenant());
		// initView must run first because every later init step reads the bound views.
		initView();
		initParams();
		initAdater();
		initEvent();
		// initFileAdapter creates a fresh fileList before initData, whose setValue adds stored
		// files to it; reversing the two calls would leave those files outside the adapter's list.
		initFileAdapter();
		initData();
		if (!StringUtil.isEmpty(backStr)) {
			gobackText.setText(backStr);
		} else {
			initbackText();
		}
		// setPush runs last so that a push or track query fills the already prepared views through
		// pushHandler.
		setPush(getIntent());
		super.onCreate(savedInstanceState);
	}
	
	private void initFileAdapter(){
		fileList = new ArrayList<FileBean>();
		// The adapter holds this list instance, so later code changes fileList in place and then
		// calls notifyDataSetChanged rather than replacing the list.
		adapter = new ApplyFileAdapter(this, fileList, 8);
		fileListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		fileListView.setDividerHeight(0);
	}
	
	@Override
	protected void onDestroy() {
		// fileReceiver is created in onResume, so it is unregistered only if it exists.
		if(fileReceiver != null) {
			unregisterReceiver(fileReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// The null check keeps repeated onResume calls from registering a second receiver; the one
		// receiver stays registered until onDestroy.
		if(fileReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("file_progress_intent_filter");
			fileReceiver = new UpdataFileReceiver();
			registerReceiver(fileReceiver, intentFilter);
		}
		super.onResume();
	}
	
	/**
	 * Queues a stored application's files for download. Each file in seleFiles is sorted by
	 * status; one not yet known to the download runnable control gets status 13 and goes to
	 * NewFileDownloadService with downType 8. setValue sets status 5 on the files it puts in
	 * seleFiles, and 5 falls outside both excluded groups, so those files reach the download
	 * branch.
	 */
	public void automaticDownLoad() {
		ArrayList<FileBean> downloadFiles = new ArrayList<FileBean>();
		ArrayList<FileBean> ingFiles = new ArrayList<FileBean>();
		ArrayList<FileBean> waitDownloadFiles = new ArrayList<FileBean>();
		if (seleFiles.size() > 0) {
			for (Map.Entry<String, FileBean> entry : seleFiles.entrySet()) {
				String key = entry.getKey();
				if (key != null) {
					FileBean bean = seleFiles.get(key);
					if (bean != null) {
						// Statuses 4 and 2 are set aside and not queued.
						if(bean.getStatus() == 4 || bean.getStatus() == 2){
							ingFiles.add(bean);
						}else if(bean.getStatus() != 3 && bean.getStatus() != 7 
								  && bean.getStatus() != 1 && bean.getStatus() != 0 
								  && bean.getStatus() != 10 && bean.getStatus() != 6){
							// A file already registered with the download runnable control is
							// skipped, so it is not queued a second time.
							if(CAMApp.getInstance().getDownFileRunnableControlInst().getDownFile(bean.getId()) == null){
								bean.setRunnableId(bean.getId());
								// On Wi-Fi any size is queued. Otherwise only files up to 10485760
								// bytes are queued, so a 12 MB file stays unqueued until a later
								// call on Wi-Fi.
								if(ApplyUtil.isWifi(this)) {
									bean.setStatus(13);
									downloadFiles.add(bean);
								} else {
									// 非 WiFi 下只自动下载 10MB 以内的文件
									if(bean.getSize() <= 10485760L) {
										bean.setStatus(13);
										downloadFiles.add(bean);
									}
								}
							}
						}else {
							bean.setRunnableId(bean.getId());
							waitDownloadFiles.add(bean);
						}
					}
				}
			}
			// No service is started when no file qualified.
			if (downloadFiles.size() > 0) {
				CAMLog.v("respone", "files=" + downloadFiles.toString());
				Intent intent = new Intent(this, NewFileDownloadService.class);
				intent.putExtra("waitDownloadFile", downloadFiles);
				intent.putExtra("downType", 8);
				startService(intent);
			}
		}
	}

	/**
	 * Reads pushType and id from the intent. For 25 or FORM_TRACK it hides the keyboard, shows the
	 * overlay and posts applyQuery, and the answer reaches pushHandler. Any other value leaves the
	 * form as initData built it.
	 */
	public void setPush(Intent intent) {
		pushType = intent.getIntExtra("pushType", 0);
		id = intent.getStringExtra("id");
		switch (pushType) {
		case 25:
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			baffleLay.setVisibility(View.VISIBLE);
			// For 25 the application id comes from the app's stored push id, not from the intent.
			String applyid = app.getPushid(25, true);
			QueryPushApplyTask task = new QueryPushApplyTask(
					PayApplyActivity.this, pushHandler, null);
			HttpPost pushHttppost = new HttpPost(
					app.getRequestUrl().req(RequestURL.Path.applyQuery));
			JSONObject pushJsonParam = new JSONObject();
			try {
				pushJsonParam.put("applyid", applyid);
				pushJsonParam.put("applytype",
						CAMApp.APPLY_TYPE);
				pushHttppost.setEntity(new StringEntity(pushJsonParam.toString(), "utf-8"));
				task.execute(new HttpJson(pushHttppost));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case FORM_TRACK:
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			baffleLay.setVisibility(View.VISIBLE);
			QueryPushApplyTask applyTask = new QueryPushApplyTask(
					PayApplyActivity.this, pushHandler, null);
			HttpPost httppost = new HttpPost(
					app.getRequestUrl().req(RequestURL.Path.applyQuery));
			JSONObject jsonParam = new JSONObject();
			try {
				// FORM_TRACK queries the id carried by the intent.
				jsonParam.put("applyid", id);
				jsonParam.put("applytype",
						CAMApp.APPLY_TYPE);
				httppost.setEntity(new StringEntity(jsonParam.toString(), "utf-8"));
				applyTask.execute(new HttpJson(httppost));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			
			break;
		}
	}

	/**
	 * Binds an empty suggestion adapter so the purpose field offers nothing until it is tapped; it
	 * is called again after a type is picked, which drops suggestions loaded earlier.
	 */
	private void initAdater() {
		abstractAdapter = new ArrayAdapter<String>(this,
				R.layout.edit_history_item, new ArrayList<String>());
		abstractEdit.setAdapter(abstractAdapter);
	}

	/**
	 * Called only when no 'back' extra was given. It maps from 0 to 3 onto the list labels and
	 * leaves the text unchanged for other values; isAuditor then overrides any of them with a
	 * plain back label.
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
		if(isAuditor) {
			gobackText.setText("返回");
		}
	}

	private void initView() {
		titleLay = (RelativeLayout) findViewById(R.id.reimburse_top);
		gobacklay = (RelativeLayout) findViewById(R.id.reimburse_goback);
		gobackImg = (ImageView) findViewById(R.id.reimburse_goback_icon);
		gobackText = (TextView) findViewById(R.id.reimburse_goback_text);
		orderLayout = (RelativeLayout) findViewById(R.id.apply_chuchai_order_layout);
		// Opens the order picker for a business trip; the result comes back under APPLYORDERCODE.
		orderLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 选择单据类型
				Intent intent = new Intent();
				intent.setClass(PayApplyActivity.this,SelectApplyOrderActivity.class);
				startActivityForResult(intent, APPLYORDERCODE);
			}
		});

		stateLay = (RelativeLayout) findViewById(R.id.reimburse_state_lay);
		nextAuditLay = (RelativeLayout) findViewById(R.id.next_auditor_lay);
		creatorLay = (RelativeLayout) findViewById(R.id.reimburse_creator_lay);
		coastTypeLay = (RelativeLayout) findViewById(R.id.reimburse_coast_type);
		abstractLay = (RelativeLayout) findViewById(R.id.reimburse_abstract);
		sumLay = (RelativeLayout) findViewById(R.id.reimburse_sum);
		dateLay = (RelativeLayout) findViewById(R.id.reimburse_date);
		pictureLay = (RelativeLayout) findViewById(R.id.reimburse_picture);
		fileOutLay = (LinearLayout) findViewById(R.id.apply_file_out_lay);
		fileLay = (RelativeLayout) findViewById(R.id.apply_file_layout);
		fileImgLay = (LinearLayout) findViewById(R.id.apply_fujian_lay);
		fileListView = (ForScrollListView) findViewById(R.id.apply_file_list);
		connectDetail = (RelativeLayout) findViewById(R.id.connect_detail);
		delBtn = (Button) findViewById(R.id.del_btn);
		// The listener reads the connect fields when clicked, after they are bound below. It
		// clears business so submit sends no businesstravelid.
		delBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				connectDetail.setVisibility(View.GONE);
				business = null;
				connectMember.setText("");
				connectContent.setText("");
				connectAddress.setText("");
				connectTitle.setText("");
			}
		});
		connectTitle = (TextView) findViewById(R.id.connect_title);
		connectAddress = (TextView) findViewById(R.id.connect_address);
		connectContent = (TextView) findViewById(R.id.connect_content);
		connectMember = (TextView) findViewById(R.id.connect_member);
		approverLay = (RelativeLayout) findViewById(R.id.reimburse_approver);
		copytoLay = (RelativeLayout) findViewById(R.id.reimburse_copyto);
		// baffle, bound further down, uses this same id, so both fields refer to one overlay.
		baffleLay = (RelativeLayout) findViewById(R.id.reimburse_baffle_layer);

		btnLay = (RelativeLayout) findViewById(R.id.reimburse_btn);
		btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
		enterImg0 = (ImageView) findViewById(R.id.type_enter_img);
		enterImg1 = (ImageView) findViewById(R.id.approver_enter_img);
		enterImg2 = (ImageView) findViewById(R.id.copyto_enter_img);
		submit = (Button) findViewById(R.id.reimburse_submit_btn);
		repeal = (Button) findViewById(R.id.reimburse_repeal_btn);
		abstractEdit = (InstantAutoComplete) findViewById(R.id.abstract_edit);
		sumEdit = (EditText) findViewById(R.id.sum_edit);
		remarkEdit = (EditText) findViewById(R.id.reimburse_remark_edit);
		stateText = (TextView) findViewById(R.id.reimburse_state_text);
		nextAuditText = (TextView) findViewById(R.id.next_auditor_text);
		creatorText = (TextView) findViewById(R.id.reimburse_creator);
		auditor = (TextView) findViewById(R.id.reimburse_approver_name);
		auditorTitle = (TextView) findViewById(R.id.reimburse_approver_text);
		ccs = (TextView) findViewById(R.id.reimburse_copyto_name);
		type = (TextView) findViewById(R.id.type_text);
		listView = (ListView) findViewById(R.id.type_list);
		baffle = (RelativeLayout) findViewById(R.id.reimburse_baffle_layer);
		dateText = (TextView) findViewById(R.id.date_text);
		photoGridView = (NoScrollGrid) findViewById(R.id.reimburse_photo_grid);
		scrollView = (ScrollView) findViewById(R.id.reimburse_scroll);
		line = findViewById(R.id.reimburse_line4);
		nextAuditorLine = findViewById(R.id.next_auditor_line);
		creatorLine = findViewById(R.id.creator_line);
		progressBar = (ProgressBar) findViewById(R.id.reimburse_baffle_progress);
		trackLayout = (RelativeLayout) findViewById(R.id.trackLayout);
		Helper.setProgressFor6(progressBar);
	}

	/**
	 * Defaults the date to today for a new form. For a stored application it fills and locks the
	 * form, and fetches the linked trip when there is one.
	 */
	private void initData() {
		String str = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date());
		dateText.setText(str);
		date = System.currentTimeMillis();
		// photoUtil must exist before setValue, which reads waiting pictures from it.
		photoUtil = new PhotoUtil(this, photoGridView, app);
		if (auditBean != null) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			enterImg0.setVisibility(View.GONE);
			setValue();
			setEnable();
			if (auditBean.getBusinessId() != null && !auditBean.getBusinessId().equals("")) {
				connectDetail.setVisibility(View.VISIBLE);
				orderLayout.setVisibility(View.GONE);
				delBtn.setVisibility(View.GONE);
				queryData(auditBean.getBusinessId());
			} else if (auditBean != null && (auditBean.getBusinessId() == null || auditBean.getBusinessId().equals(""))) {
				findViewById(R.id.connect_layout).setVisibility(View.GONE);
			}
			// The order picker is hidden for every stored application, linked or not.
			orderLayout.setVisibility(View.GONE);
		}
		if (!isAdd) {
			submit.setVisibility(View.GONE);
			stateLay.setVisibility(View.VISIBLE);
			auditorTitle.setText("已审批人");
		}
	}

	/**
	 * Sizes rows, buttons and icons from the app's LayoutProportion. The abstract and sum rows
	 * only get a minimum height, so multi-line text can make them taller.
	 */
	private void initParams() {
		stateLay.getLayoutParams().height = proportion.tableRowH;
		coastTypeLay.getLayoutParams().height = proportion.tableRowH;
		nextAuditLay.getLayoutParams().height = proportion.tableRowH;
		creatorLay.getLayoutParams().height = proportion.tableRowH;
		abstractLay.setMinimumHeight(proportion.tableRowH);
		sumLay.setMinimumHeight(proportion.tableRowH);
		dateLay.getLayoutParams().height = proportion.tableRowH;
		approverLay.getLayoutParams().height = proportion.tableRowH;
		remarkEdit.setMinHeight(proportion.tableRowH_Reason);
		copytoLay.getLayoutParams().height = proportion.tableRowH;
		pictureLay.getLayoutParams().height = proportion.tableRowH_Reason;
		fileLay.getLayoutParams().height = proportion.tableRowH;
		submit.getLayoutParams().width = proportion.submitW;
		submit.getLayoutParams().height = proportion.submitH;
		repeal.getLayoutParams().width = proportion.submitW;
		repeal.getLayoutParams().height = proportion.submitH;
		enterImg0.getLayoutParams().height = proportion.item_enter;
		enterImg0.getLayoutParams().width = proportion.item_enter;
		enterImg1.getLayoutParams().height = proportion.item_enter;
		enterImg1.getLayoutParams().width = proportion.item_enter;
		enterImg2.getLayoutParams().height = proportion.item_enter;
		enterImg2.getLayoutParams().width = proportion.item_enter;
		titleLay.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);
	}

	/**
	 * 查询关联出差单
	 */
	private void queryData(String id) {
		// Asks BusinessList for the trip with the given id, sending limit 20, offset 0 and filter
		// 1; GetBusinessListTask reports to mHandler, whose case 0 takes the first item.
		HttpPost httppost = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.BusinessList));
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("limit", 20);
			jsonParam.put("offset", 0);
			jsonParam.put("filter", 1);
			jsonParam.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonParam.toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httppost.setEntity(entity);
		GetBusinessListTask task = new GetBusinessListTask(PayApplyActivity.this,
				mHandler, null);
		task.execute(new HttpJson(httppost));
	}

	/**
	 * Copies the stored application into the views: copy recipients, creator, state, next auditor,
	 * pictures, files, fields, approver and copy summaries, action buttons and the approval track.
	 * It expects auditBean and its ApplyBean to be set.
	 */
	public void setValue() {
		if (auditBean.getCcs() != null) {
			// Cleared first so a second call, from pushHandler after initData, does not add the
			// old recipients twice.
			oldCopytoList.clear();
			for (int i = 0; i < auditBean.getCcs().size(); i++) {
				// Staff ids not found in the staff map are skipped here.
				Staff ccStaff = staffHashMap.get(auditBean.getCcs().get(i));
				if (ccStaff != null) {
					oldCopytoList.add(ccStaff);
				}
			}
		}
		state = auditBean.getState();
		stateLay.setVisibility(View.VISIBLE);
		Staff staff = staffHashMap.get(auditBean.getStaffid());
		if (staff != null) {
			creatorText.setText(staff.getName());
			creatorLine.setVisibility(View.VISIBLE);
			creatorLay.setVisibility(View.VISIBLE);
		}
		String stateStr = BusinessUtil.getWorkAuditStateDescription(isAuditor, auditBean.applystate, state, auditBean.nextAuditors, auditBean.approveds);
		stateText.setText(stateStr);
		// State 2 has a pending auditor. A non-auditor sees the present auditor whenever one is
		// set; an auditor sees the row only when it is someone else, and from the copy list only
		// the name is filled in.
		if (state == 2) {
			if(!isAuditor) {
				if (auditBean.getPresentauditor() != null && !auditBean.getPresentauditor().equals("")) {
					nextAuditLay.setVisibility(View.VISIBLE);
					nextAuditorLine.setVisibility(View.VISIBLE);
					Staff st = staffHashMap.get(auditBean.getPresentauditor());
					if (st != null) {
						nextAuditText.setText(st.getName());
					}
				}
			} else {
				Staff st = staffHashMap.get(auditBean.getStaffid());
				if (st != null) {
					creatorText.setText(st.getName());
				}
				if(auditBean.getPresentauditor() != null && !auditBean.getPresentauditor().equals(app.getSelfId())){
					nextAuditLay.setVisibility(View.VISIBLE);
					nextAuditorLine.setVisibility(View.VISIBLE);
					Staff st1 = staffHashMap.get(auditBean.getPresentauditor());
					if (st1 != null) {
						nextAuditText.setText(st1.getName());
					}
				}else if(isFromCCList) {
					Staff st1 = staffHashMap.get(auditBean.getPresentauditor());
					if (st1 != null) {
						nextAuditText.setText(st1.getName());
					}
				}
			}
		}
		String str = auditBean.getPresentauditor();
		if (state == 2) {
			// Submit is hidden when the current user is the present auditor and did not come from
			// the copy list, or when a waiting application is viewed by a non-auditor.
			if (isAuditor && (str != null && !str.equals("") && str.equals(CAMApp.staffId)) && !isFromCCList) { // 待办
				submit.setVisibility(View.GONE);
			} else if (isWaitAudit && !isAuditor) {
				submit.setVisibility(View.GONE);
			}
		}
		
		/*******************图片数据相关 如下***************************/
		String id = auditBean.getId(); 
		// Pictures still waiting to upload are cached under the application id; they are merged
		// with the server picture ids so both kinds appear in the grid.
		ArrayList<PicInfo> waitUploadPicInfos = photoUtil.getWaitUploadPicInfos(id);
		if ((auditBean.getPicturids() != null && auditBean.getPicturids().size() > 0) || waitUploadPicInfos.size() > 0) {
			pictureLay.setVisibility(View.VISIBLE);
			ArrayList<PicInfo> pictureInfos = photoUtil.createPicInfo(auditBean.getPicturids());
			pictureInfos = photoUtil.getAllPicInfos(pictureInfos, waitUploadPicInfos); // 整合待上传临时图片&&网络图片
			photoUtil.setGridView(pictureInfos);
		} else {
			// With no pictures the row collapses to zero height and its divider is hidden.
			pictureLay.setVisibility(View.INVISIBLE);
			line.setVisibility(View.INVISIBLE);
			pictureLay.getLayoutParams().height = 0;
		}
		
		/*******************文件数据相关 如下***************************/
		ArrayList<FileBean> missionFileByRecordId = fileDBHelper.getMissionFileByRecordId(auditBean.getId());
		if(missionFileByRecordId != null && missionFileByRecordId.size() > 0) {
			fileList.addAll(missionFileByRecordId);
		} else if(auditBean.fileList != null && auditBean.fileList.size() > 0) {
			seleFiles.clear();
			seleFiles = new HashMap<String, FileBean>();
			for (int i = 0; i < auditBean.fileList.size(); i++) {
				FileBean bean = auditBean.fileList.get(i);
				FileBean missionFile = fileDBHelper.getMissionFileById(bean.getId());
				// The local path is the apply file directory plus the file name, or, when an ossid
				// exists, a name that CustfFileUtils builds from the ossid and the name.
				String path = FileUtils.getApplyFilePathDir()+ "/"+bean.getName();
				if(!StringUtil.isEmpty(bean.getOssid())) {
					path = FileUtils.getApplyFilePathDir()+ "/"+CustfFileUtils.getFileNameByOssid(bean.getOssid(),
								bean.getName());
				}
				bean.setPath(path);
				bean.setStatus(5);
				fileList.add(bean);
				// seleFiles keys each file by id for automaticDownLoad.
				seleFiles.put(fileList.get(i).getId(), fileList.get(i));
			}
			// Download selection runs through AutomaticTask; the single empty parameter is not
			// read by doInBackground.
			AutomaticTask automaticTask = new AutomaticTask(); // 自动下载
		    String[] params = {""};
		    automaticTask.execute(params);
		} else {
			fileOutLay.setVisibility(View.GONE);
		}
		
		ApplyBean applybean = auditBean.getApplyBean();
		type.setText(applybean.getPaytype());
		abstractEdit.setSingleLine(false);
		abstractEdit.setText(applybean.getPurpose());
		// Input is capped at 100 characters, and the stored sum is shown as formatted by
		// ApplyUtil.fmtMicrometer.
		sumEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
		sumEdit.setText(ApplyUtil.fmtMicrometer(applybean.getSum()));
		remarkEdit.setText(applybean.getMemo());
		String dateStr = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(applybean.getPayDate()));
		dateText.setText(dateStr);
		ArrayList<Auditor> auitors = auditBean.getAuditors();
		if (auitors != null && auitors.size() > 0) {
			// At most two names are shown, then a count. For auditors A, B and C the text is
			// "A、B等3人"; an unknown first id leaves the name empty before the separator.
			String auditorid = ((Auditor) auditBean.getAuditors().get(0)).getAuditorid();
			Staff staff1 = (Staff) staffHashMap.get(auditorid);
			String name = "";
			if (staff1 != null) {
				name = staff1.getName();
			}
			if (auitors.size() > 1) {
				String auditorid2 = ((Auditor) auditBean.getAuditors().get(1)).getAuditorid();
				Staff staff2 = (Staff) staffHashMap.get(auditorid2);
				if (staff2 != null) {
					name = name + "、" + staff2.getName();
				}
			}
			if (auitors.size() > 2) {
				name = name + "等" + auitors.size() + "人";
			}
			auditor.setText(name);
		} else {
			enterImg1.setVisibility(View.GONE);
			auditor.setText("无");
		}
		ArrayList<String> ccList = auditBean.getCcs();
		// One id shows that name. With more, the first two known names are joined and more than
		// two adds a count: [a,b,c,d] gives "A、B等4人". If a is not in staffHashMap its separator is
		// skipped too, giving "B等4人".
		if (ccList != null && ccList.size() > 0) {
			int num = ccList.size();
			if (num <= 1) {
				String idCC = (String) ccList.get(0);
				Staff staffCC = staffHashMap.get(idCC);
				if (staffCC != null) {
					ccs.setText(staffCC.getName());
				}
			} else {
				String textCC = "";
				for (int i = 0; i < 2; i++) {
					String idCC = (String) ccList.get(i);
					Staff staffCC = staffHashMap.get(idCC);
					if (staffCC != null) {
						if(i==0){
							textCC += (staffCC.getName() + "、");
						}else{
							textCC += staffCC.getName();
						}
						
					}
				}
				if (num > 2) {
					textCC += "等" + num + "人";
				}
				ccs.setText(textCC);
			}
		} else {
			enterImg2.setVisibility(View.GONE);
			ccs.setText("无");
		}

		// The server decides whether the application can be taken back; the repeal button is
		// relabelled for that.
		if (auditBean.iscanback) { // 是否能取回
			repeal.setVisibility(View.VISIBLE);
			repeal.setText("取回");
		} else {
			repeal.setVisibility(View.GONE);
		}
		// One button per server action, colored from the action's color string and handled by
		// ActionClickListener.
		if (auditBean.actionBeans != null && auditBean.actionBeans.size() > 0) {
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < auditBean.actionBeans.size(); i++) {
				ActionBean bean = auditBean.actionBeans.get(i);
				View view = inflater.inflate(R.layout.button_layout, null);
				Button btn = (Button) view.findViewById(R.id.btn);
				btn.setText(bean.name);
				btn.setBackgroundColor(ActionBean.parseColor(bean.color));
				btn.setOnClickListener(new ActionClickListener(bean));
				Helper.setHeightAndWidth(btn, proportion.submitH, proportion.submitW);
				btnLayout.addView(view);
			}
		}

		// The track lists pending auditors first, each with result -1 and its name and phone taken
		// from the staff map, then the recorded approvals in server order.
		ArrayList<LeaveApproved> trackList = new ArrayList<LeaveApproved>();
		if (auditBean.nextAuditors != null) {
			for (int i = 0; i < auditBean.nextAuditors.size(); i++) {
				LeaveApproved approved = new LeaveApproved();
				approved.result = -1;
				approved.auditorid = auditBean.nextAuditors.get(i);
				CAMApp app = CAMApp.getInstance();
				Map<String, Staff> staffMap = app.getStaffMap(app.getTenant(), false);
				Staff staff2 = staffMap.get(approved.auditorid);
				if (staff2 != null) {
					approved.auditorName = staff2.getName();
					approved.auditorPhone = staff2.getDefaultMobile();
				}
				trackList.add(approved);
			}
		}
		if (auditBean.approveds!=null&&auditBean.approveds.size() > 0)
			trackList.addAll(auditBean.approveds);
		if (trackList != null && trackList.size() > 0) {
			trackLayout.setVisibility(View.VISIBLE);
			RelativeLayout topLayout = (RelativeLayout) trackLayout.findViewById(R.id.topLayout);
			final ImageView img_arrow = (ImageView) trackLayout.findViewById(R.id.img_arrow);
			TextView tv_content = (TextView) trackLayout.findViewById(R.id.tv_content);
			tv_content.setText("审批轨迹");
			trackLayout.findViewById(R.id.topPadding).setVisibility(View.GONE);
			final LinearLayout contentLayout = (LinearLayout) trackLayout
					.findViewById(R.id.contentLayout);
			// The header toggles the track list, and the arrow drawable is switched to match.
			topLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (contentLayout.isShown()) {
						contentLayout.setVisibility(View.GONE);
						img_arrow.setBackgroundResource(R.drawable.list_arrowdown_n);
					} else {
						contentLayout.setVisibility(View.VISIBLE);
						img_arrow.setBackgroundResource(R.drawable.list_arrownup_n);
					}

				}
			});
			NestListView trackListView = new NestListView(this);
			trackListView.setDividerHeight(0);
			AuditTrackAdapter adapter = new AuditTrackAdapter(this,
					trackList);
			trackListView.setAdapter(adapter);
			contentLayout.addView(trackListView);
			// The server's isspreadtrack flag decides whether the track starts expanded.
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
		// For an auditor the copy arrow stays hidden only when adding copies is not allowed and
		// there are none to view; in every other case it is shown, overriding the earlier hide.
		if(isAuditor&&!auditBean.isaddccs&&(auditBean.getCcs()==null||auditBean.getCcs().size()==0)){
			enterImg2.setVisibility(View.GONE);
		}else{
			enterImg2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Locks the form for a stored application: it clears hints, disables the fields, hides the
	 * attach button and drops the date listener. The approver and copy rows stay clickable so
	 * their lists can be viewed.
	 */
	public void setEnable() {
		abstractEdit.setHint("");
		sumEdit.setHint("");
		remarkEdit.setHint("");
		auditor.setHint("");
		ccs.setHint("");
		coastTypeLay.setEnabled(false);
		abstractEdit.setEnabled(false);
		sumEdit.setEnabled(false);
		remarkEdit.setEnabled(false);
		dateText.setEnabled(false);
		fileImgLay.setVisibility(View.GONE);
		
		dateText.setOnClickListener(null);
	}

	private void initEvent() {
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);
		fileImgLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Up to five files in total: with three attached, the picker is opened with
				// max_num 2.
				if(fileList.size() < 5) {
					Intent intent = new Intent();
					// fileSizeLimit is multiplied by 1048576 (1024 × 1024) before it is passed as
					// limit_size.
					intent.putExtra("limit_size", app.fileSizeLimit * 1048576L);
					int size = 5 - fileList.size();
					intent.putExtra("is_need_change_fileid", false);//是否需要改变ID
					intent.putExtra("max_num", size);
					intent.putExtra("limit_msg", "最多只能上传5个文件");
					intent.putExtra("btn_str","完成");
					intent.setClass(PayApplyActivity.this, FileActivity.class);
					startActivityForResult(intent, 10);
				} else {
					T.showLong(PayApplyActivity.this, "最多只能上传5个文件");
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// Copying the title and resetting current to 0 return the screen to the form.
				type.setText((String) typeList.get(position).get("title"));
				scrollView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				initAdater();
				current = 0;
			}
		});
		gobacklay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// With current 1 the button only closes the type list; with 0 it leaves the
				// screen.
				if (current == 0) {
					if(isPush) {
						if(pushType == FORM_TRACK) {
							finish();
							PayApplyActivity.this.overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
						} else {
							// A push opened outside the list goes to ManagerAuditorList with state
							// 0 for a state-2 application and 1 otherwise, then this screen
							// finishes.
							Intent pushIntent = new Intent();
							pushIntent.setClass(PayApplyActivity.this, ManagerAuditorList.class);
							pushIntent.putExtra("isPush", isPush);
							if(auditBean != null && auditBean.getState() == 2) {
								pushIntent.putExtra("state", 0);
							} else {
								pushIntent.putExtra("state", 1);
							}
							startActivity(pushIntent);
							PayApplyActivity.this.overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
							finish();
						}
					} else {
						finish();
						PayApplyActivity.this.overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				} else {
					scrollView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					current = 0;
				}
			}
		});
		connectDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the linked trip's details; business is filled by mHandler or by the order
				// picker result.
				Intent detailIntent = new Intent(PayApplyActivity.this, BusinessFormActivity.class);
				detailIntent.putExtra("back", "报销申请");
				detailIntent.putExtra("connect", true);
				detailIntent.putExtra("businessId", business.getId());
				detailIntent.putExtra("from", 9);
				PayApplyActivity.this.startActivity(detailIntent);
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				submit();
			}
		});

		// Switches to the type list with current set to 1, hides the keyboard, shows the overlay
		// and fetches types; typeHandler fills the list and hides the overlay.
		coastTypeLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				RegisterUtils.hideSoftKeyboard(PayApplyActivity.this,
						abstractEdit);
				current = 1;
				baffle.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				HttpPost httppost = new HttpPost(res.req(RequestURL.Path.querytype));
				HttpJson httpJson = new HttpJson(httppost);
				QueryTypeTask task = new QueryTypeTask(PayApplyActivity.this,
						typeHandler, null);
				task.execute(httpJson);
			}
		});
		approverLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				// In add mode the staff picker is opened for a single approver under 3027, and the
				// current copy recipients are passed as disable_click_list with a prompt message.
				if (isAdd) {
					i.putExtra("type", 1);
					i.putExtra("newList", newApproverList);
					i.putExtra("oldList", oldApproverList);
					i.putExtra("disable_click_list", newCopytoList);
					i.putExtra("message","已选为抄送人，是否改为审批人");
					i.putExtra("is_choose_manager", true);
					i.setClass(PayApplyActivity.this, SelectStaffActivity.class);
					startActivityForResult(i, 3027);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
				} else {
					
					// When viewing, the stored auditor list opens only if there are auditors,
					// carrying the waiting flag when set.
					if (auditBean.getAuditors() != null && auditBean.getAuditors().size() > 0) {
						i.putExtra("object", auditBean);
						if (isWaitAudit) {
							i.putExtra("iswaitAudit", isWaitAudit);
						}
						i.setClass(PayApplyActivity.this, AuditorListActivity.class);
						startActivity(i);
						PayApplyActivity.this.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
			}
		});
		copytoLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				// Copies can be picked for a new application or when the stored one allows adding
				// copies; otherwise the stored copy list is only shown.
				if (isAdd || auditBean.isaddccs) {
					i.putExtra("type", 0);
					i.putExtra("newList", newCopytoList);
					i.putExtra("oldList", oldCopytoList);
					i.putExtra("disable_click_list", newApproverList);
					i.putExtra("message", "已选为审批人，是否改为抄送人");
					i.setClass(PayApplyActivity.this, SelectStaffActivity.class);
					startActivityForResult(i, 3028);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
				} else {
					if (auditBean.getCcs() != null && auditBean.getCcs().size() > 0) {
						i.putExtra("auditor", false);
						i.putExtra("object", auditBean);
						i.setClass(PayApplyActivity.this, AuditorListActivity.class);
						startActivity(i);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}

			}
		});
		// 日期
		dateText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showDate();
			}
		});

		// Posts cancel with the application id and type; RepealTask handles the reply and hides
		// the overlay.
		repeal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				baffleLay.setVisibility(View.VISIBLE);
				RepealTask task = new RepealTask(PayApplyActivity.this, null, null);
				JSONObject jsonParam = new JSONObject();
				try {
					HttpPost httppost = new HttpPost(
							res.req(RequestURL.Path.cancel));
					jsonParam.put("applyid", auditBean.getId());
					jsonParam.put("applytype", auditBean.getType());
					httppost.setEntity(new StringEntity(jsonParam.toString(),
							"utf-8"));
					task.execute(new HttpJson(httppost));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		abstractEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The (2, 5) arguments match the dbHelper.replace call in SubmitTask, so purposes
				// saved after a successful submit come back here as suggestions.
				historyList = dbHelper
						.getHistroryRecode(2, 5);
				String text = abstractEdit.getText().toString();
				// Typed text filters the suggestions; an empty field shows the full history at
				// once.
				if (text != null && !text.equals("")) {
					abstractEdit.actionFilter();
				} else {
					abstractAdapter = new ArrayAdapter<String>(
							PayApplyActivity.this,
							R.layout.edit_history_item, historyList);
					abstractEdit.setAdapter(abstractAdapter);
					abstractAdapter.notifyDataSetChanged();
					abstractEdit.showDropDown();
				}
			}
		});
		setListener(sumEdit);
	}

	/**
	 * Validates with isEmpty, shows the overlay and posts the form to payApply; SubmitTask handles
	 * the reply. onActivityResult 368 calls it again after next approvers are picked.
	 */
	private void submit() {
		if (isEmpty())
			return;
		baffleLay.setVisibility(View.VISIBLE);
		SubmitTask task = new SubmitTask(PayApplyActivity.this, null, null);
		JSONObject jsonParam = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(res.req(RequestURL.Path.payApply));
			jsonParam.put("purpose", abstractEdit.getText().toString());
			jsonParam.put("paytype", type.getText().toString());
			jsonParam.put("sum", sumEdit.getText().toString());
			jsonParam.put("date", date);
			if (business != null) {
				jsonParam.put("businesstravelid", business.getId());
			}
			jsonParam.put("memo", remarkEdit.getText().toString());
			// nextauditors is sent only when subNextauditors holds picks made after a retcode 368
			// reply.
			JSONArray nextAuditors = new JSONArray();
			if(subNextauditors != null && subNextauditors.size()>0) {
				for (int i = 0; i < subNextauditors.size(); i++) {
					nextAuditors.put(subNextauditors.get(i).getId());
				}
				jsonParam.put("nextauditors", nextAuditors);
			}
			// ccs is always put into the body, as an empty array when nobody was picked.
			JSONArray array = new JSONArray();
			for (int i = 0; i < newCopytoList.size(); i++) {
				array.put(newCopytoList.get(i).getId());
			}
			if (photoUtil.getImagePathList() != null
					&& photoUtil.getImagePathList().size() > 0) {
				JSONArray pictureArray = new JSONArray();
				for (int i = 0; i < photoUtil.getImagePathList().size(); i++) {
					JSONObject pictureInfo = new JSONObject();
					String imagePath = (String) photoUtil.getImagePathList().get(i);
					File file = new File(imagePath);
					// Only images still on disk are described, by MD5 and size, so a deleted image
					// is left out of 'files'.
					if (file.exists()) {
						pictureInfo.put("md5", MD5.fileToMD5(imagePath));
						pictureInfo.put("size", FileUtil.getFileSizes(imagePath));
						pictureArray.put(pictureInfo);
					}
				}
				jsonParam.put("files", pictureArray);
			}
			if(fileList.size() > 0) {
				JSONArray fileArray = new JSONArray();
				for (int i = 0; i < fileList.size(); i++) {
					FileBean bean = fileList.get(i);
					JSONObject fileInfo = new JSONObject();
					// A cloud file with an ossid is referenced by that ossid; any other file is
					// described by the MD5 and size of its local path.
					if(bean.isYun() && !StringUtil.isEmpty(bean.getOssid())) {
						fileInfo.put("ossid", bean.getOssid());
					} else {
						fileInfo.put("md5", MD5.fileToMD5(bean.getPath()));
						fileInfo.put("size", FileUtil.getFileSizes(bean.getPath()));
					}
					fileInfo.put("name", bean.getName());
					fileArray.put(fileInfo);
				}
				jsonParam.put("documents", fileArray);
			}
			jsonParam.put("ccs", array);
			httppost.setEntity(new StringEntity(jsonParam.toString(), "utf-8"));
			task.execute(new HttpJson(httppost));
		} catch (Exception e) {
			e.printStackTrace();
			// If building the request throws, the overlay is hidden so the form can be used again.
			baffleLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the payApply reply: on success it starts the picture and file uploads under the
	 * returned id and closes; on retcode 368 it asks for next approvers; otherwise it shows the
	 * server's text.
	 */
	class SubmitTask extends BaseAsyncTask {

		public SubmitTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
			super(context, handler, tasks);
		}

		@Override
		protected void onPostExecute(final JSONObject obj) {
			super.onPostExecute(obj);
			if (isCancelled() == true) {
				baffleLay.setVisibility(View.GONE);
				return;
			}
			if (Helper.check(obj)) {
				String applyId = obj.optString("applyid");
				JSONArray array = obj.optJSONArray("files");
				PhotoTransfer photoTransfer = new PhotoTransfer(PayApplyActivity.this, app);


				// Pictures are cached as waiting under the new id before upload starts, which is
				// how setValue can later show them through getWaitUploadPicInfos.
				if (photoUtil.getImagePathList() != null) {
					photoUtil.cacheWaitTransPhotoMap(photoUtil.getImagePathList(), applyId);
					photoTransfer.uploadImgList(photoUtil.getImagePathList(),
							applyId, 0);
				}
				
				String text = abstractEdit.getText().toString();
				if (text != null && !text.equals("")) {
					dbHelper.replace(text, 2, 5);
				}

				// Files get status 1 and the new record id, are saved to the file table and passed
				// to NewFileUploadService with function 8; setValue later finds them by record id.
				if (fileList.size() > 0) {
					for (int i = 0; i < fileList.size(); i++) {
						fileList.get(i).setStatus(1);
						fileList.get(i).setRecordId(applyId);
					}
					fileDBHelper.replaceFile(fileList);
					Intent fileIntent = new Intent();
					fileIntent.setClass(mContext, NewFileUploadService.class);
					fileIntent.putExtra("extra_file_bean", fileList);
					fileIntent.putExtra("function", 8);
					mContext.startService(fileIntent);
				}
				PayApplyActivity.this.setResult(Activity.RESULT_OK);
				finish();
				PayApplyActivity.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				int retcode = obj.optInt("retcode");
				// retcode 368 hides the overlay and asks, through a dialog, for the next
				// approvers; the picker answers under request code 368.
				if (retcode == 368) {
					baffleLay.setVisibility(View.GONE);
					final CustomDialog mDialog = new CustomDialog(PayApplyActivity.this);
					mDialog.setCanceledOnTouchOutside(true);
					mDialog.setTitle("提示");
					mDialog.setMessage("\n去选择下一审批人员\n");
					mDialog.setCancelable(false);
					mDialog.setPositiveButton(R.string.dialog_ok,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									int stafftype = obj.optInt("stafftype");
									boolean issingleselect = obj.optBoolean("issingleselect");
									Intent intent = new Intent();
									// NodeBean.TYPE_ALL opens the general staff picker, type 1 for
									// single and 0 for multiple selection. Otherwise the picker is
									// limited to the auditor ids the server returned.
									if (stafftype == NodeBean.TYPE_ALL) {
										intent.setClass(PayApplyActivity.this, SelectStaffActivity.class);
										if(issingleselect)
											intent.putExtra("type", 1);
										else
											intent.putExtra("type", 0);
									} else {
										JSONArray auditors = obj.optJSONArray("auditors");
										ArrayList<String> list = GetAttdsCCsUtil.getCCList(auditors);
										intent.setClass(PayApplyActivity.this, SelectAuditorActivity.class);
										intent.putExtra("extra_ids", list);
										intent.putExtra("extra_isradio", issingleselect);
									}
									startActivityForResult(intent, 368);
									overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
									mDialog.dismiss();
								}

							});
					mDialog.setNegativeButton(R.string.dialog_negative,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mDialog.dismiss();
								}
							});
					mDialog.showDialog();

				} else {
					// Clearing earlier picks means the next submit goes out without nextauditors.
					if (subNextauditors != null)
						subNextauditors.clear();
					String explanation = obj.optString("explanation", "");
					if (explanation.equals(""))
						explanation = obj.optString("message", "");
					Toast.makeText(PayApplyActivity.this, explanation, 1)
							.show();
				}
			}
			baffleLay.setVisibility(View.GONE);
		};
	}

	/**
	 * Opens a date picker on the stored date, or today when date is 0, and sends the picked day to
	 * dateHandler as text.
	 */
	public void showDate() {
		cancel = false;
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				if (cancel == false) {
					// monthOfYear is zero-based, so index 2 with day 5 becomes "-03-05" after the
					// year; one-digit parts get a leading 0.
					String dateStr = year + "-";
					if (monthOfYear + 1 <= 9) {
						dateStr = dateStr + "0" + (monthOfYear + 1) + "-";
					} else {
						dateStr = dateStr + (monthOfYear + 1) + "-";
					}
					if (dayOfMonth <= 9) {
						dateStr = dateStr + "0" + dayOfMonth;
					} else {
						dateStr = dateStr + dayOfMonth;
					}
					Message msg = new Message();
					msg.obj = dateStr;
					dateHandler.sendMessage(msg);
				} else {
					cancel = false;
				}
				dateDialog.dismiss();
			}
		};
		if (date > 0) {
			Calendar c = Calendar.getInstance();
			c.setTime(new Date(this.date));
			dateDialog = new DatePickerDialog(this, listener,
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
		} else {
			Calendar c = Calendar.getInstance();
			dateDialog = new DatePickerDialog(this, listener,
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
		}
		// The cancel button only sets the flag; the listener checks it, skips the update and
		// clears it.
		dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancel = true;
					}
				});
		dateDialog.show();
	}

	/**
	 * Returns true and toasts the first problem found, checking in order type, purpose, amount,
	 * amount above 0 and date; false lets submit proceed.
	 */
	public boolean isEmpty() {
		boolean bl = true;
		String t = type.getText().toString();
		String s = abstractEdit.getText().toString();
		String m = sumEdit.getText().toString();
		String msg = null;
		if (t == null || t.equals("")) {
			msg = "请选择费用类别";
			Toast.makeText(PayApplyActivity.this, msg, 1).show();
		} else if (s == null || s.equals("")) {
			msg = "请填写摘要";
			Toast.makeText(PayApplyActivity.this, msg, 1).show();
		} else if (m == null || m.equals("")) {
			msg = "请填写金额";
			Toast.makeText(PayApplyActivity.this, msg, 1).show();
		} else if (Double.parseDouble(m) <= 0) {
			msg = "金额必须大于0";
			Toast.makeText(PayApplyActivity.this, msg, 1).show();
		} else if (date == 0) {
			msg = "请选择时间";
			Toast.makeText(PayApplyActivity.this, msg, 1).show();
		} else {
			bl = false;
		}
		return bl;
	}

	/**
	 * Empties the text fields and starts a fresh PhotoUtil on the same grid.
	 */
	public void clear() {
		type.setText("");
		abstractEdit.setText("");
		sumEdit.setText("");
		remarkEdit.setText("");
		auditor.setText("");
		ccs.setText("");
		photoUtil = new PhotoUtil(this, photoGridView, app);
	}
	
	/**
	 * Handles the cancel reply: on success it returns the application id to the caller, broadcasts
	 * upload_state_filter with subtract true and closes; otherwise it toasts the server text.
	 */
	class RepealTask extends BaseAsyncTask {

		public RepealTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
			super(context, handler, tasks);
		}

		@Override
		protected void onPostExecute(JSONObject obj) {
			super.onPostExecute(obj);
			if (isCancelled() == true) {
				baffleLay.setVisibility(View.GONE);
				return;
			}
			if (Helper.check(obj)) {
				Intent i = new Intent();
				i.putExtra("id", auditBean.getId());
				PayApplyActivity.this.setResult(Activity.RESULT_OK, i);
				Intent intent = new Intent("upload_state_filter");
				intent.putExtra("subtract", true);
				PayApplyActivity.this.sendBroadcast(intent);
				PayApplyActivity.this.finish();
				PayApplyActivity.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				String explanation = obj.optString("explanation", "");
				if (explanation.equals(""))
					explanation = obj.optString("message", "");
				Toast.makeText(PayApplyActivity.this, explanation, 1).show();
			}
			baffleLay.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		// -1 is Activity.RESULT_OK: results other than OK are dropped except for request 10, which
		// does its own null check.
		if(requestCode != 10 && resultCode != -1)return;
		switch (requestCode) {
		case 1026: // 相册选图
			if(i != null) {
				Uri uri = i.getData();
				String[] proj = {MediaStore.Images.Media.DATA};
				// The gallery Uri is resolved to a file path through MediaStore's DATA column and
				// handed to photoUtil as message 1028.
				Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);
				if(actualimagecursor != null) {
					int index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String photopath = actualimagecursor.getString(index);
					Message msg = new Message();
					msg.what = 1028;
					msg.obj = photopath;
					photoUtil.getNotifyChangePhoto().sendMessage(msg);
				} else {
					Toast.makeText(PayApplyActivity.this, "存储卡中未找到该图片", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case 1024: // 拍照
			if(i != null) {
				Bundle b = i.getExtras();
				if(b != null) {
					String str = b.getString("picname");
					if (str != null && str.equals("")) {
						Message msg = new Message();
						msg.obj = str;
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
		case 1027: // 多选图片
			if(i != null) {
				// Several picked paths go to photoUtil as one message 1028 carrying the list.
				baffleLay.setVisibility(View.VISIBLE);
				ArrayList<String> paths = i.getStringArrayListExtra(PhotoActivity.PATHS);
				Message msg = new Message();
				msg.what = 1028;
				msg.obj = paths;
				photoUtil.getNotifyChangePhoto().sendMessage(msg);
			} else {
				Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case 1025:
			// 1025 forwards the 'urls' array to photoUtil as message 1025.
			String[] originalImagePath = i.getStringArrayExtra("urls");
			Message msg = new Message();
			msg.what = 1025;
			msg.obj = originalImagePath;
			photoUtil.getNotifyChangePhoto().sendMessage(msg);
			break;
		case 3027: // 选择审批人
			// The single picked approver replaces the approver list and its text.
			approver = (Staff) i.getSerializableExtra("staff");
			newApproverList.clear();
			if (approver != null) {
				newApproverList.add(approver);
				auditor.setText(approver.getName());
			}
			if (isAdd) {
				// In add mode the copy list is passed to ApplyUtil.removerStaff with the approver
				// list, and the copy text is rebuilt without re-adding anyone.
				ApplyUtil.removerStaff(newApproverList, newCopytoList);
				ccs.setText(getCCStr(newCopytoList,false));
			}
			break;
		case 3028: // 选择抄送人
			ArrayList<Staff> newList = (ArrayList<Staff>) i.getSerializableExtra("newList");
			// newCopytoList is cleared first because getCCStr with rec true adds every picked
			// person back into it while building the text.
			newCopytoList.clear();
			ccs.setText(getCCStr(newList,true));
			if (isAdd) {
				ApplyUtil.removerStaff(newCopytoList, newApproverList);
				// If newApproverList is empty after ApplyUtil.removerStaff, the approver text and
				// field are cleared.
				if (newApproverList.size() <= 0) {
					auditor.setText("");
					approver = null;
				}
			}
			break;
		case 9700: // 审批动作完成
			// The audit action screen finished: the list screens are told the id, state, action
			// and combined copy ids, and the same intent is returned as the result.
			Intent intent = new Intent("upload_list_filter");
			intent.putExtra("id", auditBean.getId());
			intent.putExtra("state", auditBean.getState());
			intent.putExtra(
					"action", i.getIntExtra("action", 0));
			intent.putExtra("ccs", ApplyUtil
					.getStaffIds(oldCopytoList, newCopytoList));
			sendBroadcast(intent);
			setResult(Activity.RESULT_OK, intent);

			if(function != -1) {
				Intent functionIntent = new Intent("upload_todo_list_filter");
				functionIntent.putExtra("id", auditBean.getId());
				functionIntent.putExtra("function", function);
				sendBroadcast(functionIntent);
			}
			finish();
			PayApplyActivity.this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case 368: // 选择下一审批人后重新提交
			// The picker returns either 'newList' or a single 'staff'; either way submit is re-run
			// with the picks as nextauditors.
			subNextauditors = (ArrayList<Staff>) i.getSerializableExtra("newList");
			if (subNextauditors == null || subNextauditors.size() == 0) {
				subNextauditors = new ArrayList<Staff>();
				Staff staff = (Staff) i.getSerializableExtra("staff");
				subNextauditors.add(staff);
			}
			submit();
			break;
		case 10: { // 文件请求
			if (i == null)
				return;
			ArrayList<FileBean> newSelectedFiles = (ArrayList<FileBean>) i.getSerializableExtra("extra_file_list");
			ArrayList<FileBean> fileBeans = new ArrayList<FileBean>();
			if(newSelectedFiles != null && newSelectedFiles.size() > 0) {
				for (int ii = 0;ii < newSelectedFiles.size();ii++) {
					FileBean f = newSelectedFiles.get(ii);
					// The cap is checked before each add: picking four files with three attached
					// adds two and then shows the limit message.
					int num = fileList.size();
					if (num >= 5) {
						T.showLong(PayApplyActivity.this, "最多只能上传5个附件");
						break;
					}
					f.setStaffId(app.getSelfId());
					if (f.getId() == null || f.getId().equals("")) {
					    // A file without an id gets the MD5 of a random UUID, giving
					    // UpdataFileReceiver a key to match on.
					    f.setId(MD5.encode(UUID.randomUUID().toString()));
					}
					f.applyType = 0;
					f.setAdd(true);
					// A recent or cloud file without a path is pointed into the cloud directory
					// under its name.
					if(StringUtil.isEmpty(f.getPath())&&(f.isRecent() ||f.isYun())){
						f.setPath(FileUtils.getCloudPathDir()+File.separator+f.getName());
					}
					fileList.add(f);
				}
			}
			adapter.notifyDataSetChanged();
			break;
		}
		case APPLYORDERCODE:
			// The picked trip fills the card, and delete is shown so it can be unlinked before
			// submitting.
			if(i != null && requestCode == PayApplyActivity.APPLYORDERCODE && resultCode == Activity.RESULT_OK) {
				business = (Business) i.getSerializableExtra("business");
				if(business != null) {
					delBtn.setVisibility(View.VISIBLE);
					initConnectView();
				}
			}
			break;
	
		default:
			break;
		}
	}
	
	/**
	 * Fills the trip card from business: a title from applicant, city and duration; one
	 * place-and-period line per PlaceTimeBean, or the trip's own city and span; the reason; and
	 * the mates, whose row is hidden when their name string is empty.
	 */
	private void initConnectView() {
		connectDetail.setVisibility(View.VISIBLE);
		connectTitle.setText(business.getApplicantName() + " 出差" + business.getCity()
				+ " " + BusinessUtil.getTimeStr(business.getDays(),
						business.getHours()));
		StringBuffer addressStr = new StringBuffer();
		if (business.getPlaceTimeBeans() != null && business.getPlaceTimeBeans().size() > 0) {
			ArrayList<PlaceTimeBean> lists = business.getPlaceTimeBeans();
			for (int i = 0; i < lists.size(); i++) {
				PlaceTimeBean bean = lists.get(i);
				addressStr.append(bean.getPlace() + " ");
				// isHideHour picks the day-only period string instead of one with times.
				addressStr.append(business.isHideHour()? Helper.getPeriodDayString(new Date(bean.getStartDate()),new Date(bean.getEndDate()))
						:Helper.getPeriodString(new Date(bean.getStartDate()),new Date(bean.getEndDate())));
				addressStr.append("\n");
			}
		} else {
			addressStr.append(business.getCity() + " ");
			addressStr.append(business.isHideHour()? Helper.getPeriodDayString(new Date(business.getStart()), new Date(business.getEnd())) :
					Helper.getPeriodString(new Date(business.getStart()), new Date(business.getEnd())));
		}
		// trim drops the newline left after the last place line.
		connectAddress.setText(addressStr.toString().trim());
		connectContent.setText(business.getReason());
		String mateStr = GetAttdsCCsUtil.getNameStringByIdList(business.getMates());
		if (StringUtil.isEmpty(mateStr)) {
			connectMember.setVisibility(View.GONE);
		} else {
			connectMember.setVisibility(View.VISIBLE);
			connectMember.setText(mateStr);
		}
	}
	
	/**
	 * Builds the copy summary: up to two names from the old then the new list, plus a count above
	 * two. With rec true every staff in list is also added to newCopytoList. Old [A] and new [B,
	 * C] give "A、B等3人".
	 */
	private String getCCStr(ArrayList<Staff> list,boolean rec) {
		String tc = "";
		int n = 0;
		if (oldCopytoList != null && oldCopytoList.size() > 0) {
			n = oldCopytoList.size();
			for (int i = 0; i < oldCopytoList.size(); i++) {
				Staff s = oldCopytoList.get(i);
				// The second old name is appended and the loop stops, so at most two old names
				// appear.
				if (i != 0) {
					tc = tc + "、" + s.getName();
					break;
				} else {
					tc = tc + s.getName();
				}
			}
		}
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Staff staff = list.get(i);
				if(rec){
					newCopytoList.add(staff);
				}
				
				// n + i counts names already placed, so new names are added only while fewer than
				// two are listed.
				if ((n + i) <= 1) {
					if (TextUtils.isEmpty(tc)) {
						tc = tc + staff.getName();
					} else {
						tc = tc + "、" + staff.getName();
					}
				}
			}
			n = n + list.size();
		}
		if (n > 2) {
			tc = tc + "等" + n + "人";
		}
		return tc;
	}
	
	/**
	 * Keeps the amount well formed while typing. Calling setText inside onTextChanged fires the
	 * watcher again, and each rewritten value passes these checks.
	 */
	public void setListener(final EditText edit){       //给总金额设置监听
		edit.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void afterTextChanged(Editable s) {
	        }
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        @Override
	        public void onTextChanged(CharSequence s, int start,int before, int count) {
	        	if(s.toString().contains(".")) {
	        		// More than two decimals are cut: "12.345" becomes "12.34" with the cursor at
	        		// the end.
	        		if(s.length() - 1 - s.toString().indexOf(".") > 2){
	        			s = s.toString().subSequence(0,s.toString().indexOf(".") + 3);
	        			edit.setText(s);
	        			edit.setSelection(s.length());
						
	        		}
	        	}
	        	// A lone "." becomes "0.", with the cursor after it.
	        	if(s.toString().trim().substring(0).equals(".")){
	        		s = "0" + s;
	        		edit.setText(s);
	        		edit.setSelection(2);
				}
	     
	        	// A leading zero not followed by "." is collapsed: typing "05" leaves "0".
	        	if(s.toString().startsWith("0")&&s.toString().trim().length()>1){
	        		if(!s.toString().substring(1, 2).equals(".")){
	        			edit.setText(s.subSequence(0, 1));
	        			edit.setSelection(1);
	        			return;
	        		}
	        	}
	        }
		});
	}
	
	/**
	 * Reply to a direct audit action. actionBean must be set before execute, because the success
	 * path reads its action; on success the list screens are told and the screen closes.
	 */
	class AuditSubmitTask extends BaseAsyncTask {
		public ActionBean actionBean;
		public AuditSubmitTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
			super(context, handler, tasks);
		}

		@Override
		protected void onPostExecute(JSONObject obj) {
			super.onPostExecute(obj);
			if (isCancelled() == true) {
				baffleLay.setVisibility(View.GONE);
				return;
			}
			if (Helper.check(obj)) {
				Intent intent = new Intent("upload_list_filter");
				intent.putExtra("id", auditBean.getId());
				intent.putExtra("state", auditBean.getState());
				intent.putExtra("action", actionBean.action);
				intent.putExtra("ccs", ApplyUtil
						.getStaffIds(oldCopytoList, newCopytoList));
				sendBroadcast(intent);
				setResult(Activity.RESULT_OK, intent);

				
				if(function != -1) {
					Intent functionIntent = new Intent("upload_todo_list_filter");
					functionIntent.putExtra("id", auditBean.getId());
					functionIntent.putExtra("function", function);
					sendBroadcast(functionIntent);
				}
				finish();
				PayApplyActivity.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				String explanation = obj.optString("explanation", "");
				if (explanation.equals(""))
					explanation = obj.optString("message", "");
				Toast.makeText(PayApplyActivity.this, explanation, 1)
						.show();
			}
			baffleLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs one server-defined audit action. Actions with rows open AuditActionActivity under 9700;
	 * actions without rows are posted directly to audit.
	 */
	private class ActionClickListener implements View.OnClickListener {
		
		private ActionBean actionBean;
		public ActionClickListener(ActionBean actionBean) {
			this.actionBean = actionBean;
		}
		
		@Override
		public void onClick(View v) {
			
			if(actionBean.rowBeans != null && actionBean.rowBeans.size()>0) {
				Intent intent = new Intent(PayApplyActivity.this, AuditActionActivity.class);
				intent.putExtra("action", actionBean);
				JSONArray array = BusinessUtil.toJSONArray(ApplyUtil
						.getStaffIds(oldCopytoList, newCopytoList));
				// Copy ids go along only when the application allows adding copies.
				if (array != null&&auditBean.isaddccs) {
					intent.putExtra("extra_cc", array.toString());
				}
				intent.putExtra("auditid", auditBean.getId());
				intent.putExtra("extra_applytype", auditBean.getType());
				intent.putExtra("type",10);
				startActivityForResult(intent,9700);
				
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				baffleLay.setVisibility(View.VISIBLE);
				AuditSubmitTask task = new AuditSubmitTask(PayApplyActivity.this, null, null);
				task.actionBean = actionBean;
				JSONObject jsonParam = new JSONObject();
				try {
					HttpPost httppost = new HttpPost(res
							.req(RequestURL.Path.audit));
					jsonParam.put("applyid", auditBean.getId());
					jsonParam.put("applytype", auditBean.getType());
					jsonParam.put("result", actionBean.action);
					JSONArray arr = new JSONArray();
					for (int i = 0; i < newCopytoList.size(); i++) {
						arr.put(newCopytoList.get(i).getId());
					}
					// ccs is added only when copies were picked on this screen.
					if(arr.length() > 0) {
						jsonParam.put("ccs", arr);
					}
					httppost.setEntity(new StringEntity(jsonParam.toString(),
							"utf-8"));
					task.execute(new HttpJson(httppost));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Runs automaticDownLoad from doInBackground, off the call in setValue.
	 */
	class AutomaticTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            automaticDownLoad();
            return null;
        }
    }
	
	/**
	 * Merges progress broadcasts into fileList. A non-empty 'fileid' names an entry whose id is
	 * replaced by the bean's new id; otherwise the bean's own id is matched. Only the first match
	 * is updated.
	 */
	private class UpdataFileReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			FileBean fileBean = (FileBean) intent.getSerializableExtra("extra_file_bean");
			String oldId = intent.getStringExtra("fileid");
			if(oldId != null && !oldId.equals("")) {
				for (int i = 0; i < fileList.size(); i++) {
					FileBean oldFile = fileList.get(i);
					if(oldId.equals(oldFile.getId())) {
						oldFile.setId(fileBean.getId());
						oldFile.setProgress(fileBean.getProgress());
						oldFile.setStatus(fileBean.getStatus());
						// An empty ossid in the update keeps the one already stored.
						if(!StringUtil.isEmpty(fileBean.getOssid())) {
							oldFile.setOssid(fileBean.getOssid());
						}
						adapter.notifyDataSetChanged();
						break;
					}
				}
			} else {
				for (int i = 0; i < fileList.size(); i++) {
					FileBean oldFile = fileList.get(i);
					if(fileBean.getId().equals(oldFile.getId())) {
						oldFile.setProgress(fileBean.getProgress());
						oldFile.setStatus(fileBean.getStatus());
						if(!StringUtil.isEmpty(fileBean.getOssid())) {
							oldFile.setOssid(fileBean.getOssid());
						}
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
			
	}
	
	/**
	 * Back key: same logic as the title back button, closing the type list when current is 1 and
	 * otherwise leaving or redirecting to the audit list for pushes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (current == 0) {
				if (isPush) {
					
					if(pushType == FORM_TRACK) {
						finish();
						PayApplyActivity.this.overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					} else {
						Intent intent = new Intent();
						intent.setClass(this, ManagerAuditorList.class);
						intent.putExtra("isPush", isPush);
						if(auditBean != null && auditBean.getState() == 2) {
							intent.putExtra("state", 0);
						} else {
							intent.putExtra("state", 1);
						}
						startActivity(intent);
						PayApplyActivity.this.overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
						finish();
					}
				} else {
					finish();
					PayApplyActivity.this.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			} else {
				scrollView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				current = 0;
			}
		}
		return false;
	}
}
