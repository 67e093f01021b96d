/*
 * Runs a form screen for composing and publishing an announcement with recipients, a signature, a
 * date, a title, body text, a feedback switch and up to five attachments. onCreate fills the form
 * from an Announcement passed in the intent or from a JSON draft stored through AnnounceSaveHelper
 * under the key tenant plus own id. Recipients come from RecipientsActivity after a permission
 * query, and files come from FileActivity; both return through onActivityResult into the shared
 * recipientsInfo and fileList. Sending validates the form, stores the built Announcement, starts
 * AttachmentUploadService when files exist and returns the announcement as the result. Leaving by
 * back stores the form as a draft instead.
 */
package com.cyvonia.cam.android.communication.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.communication.adapter.AttachmentListAdapter;
import com.cyvonia.cam.android.communication.bean.Announcement;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.RecipientsInfo;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.task.QueryNoticePermissionTask;
import com.cyvonia.cam.android.communication.util.AnnounceSaveHelper;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.service.AttachmentUploadService;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.SlipButton;
import com.cyvonia.cam.android.utils.calendar.LocalDate;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendAnnounceActivity extends NavigationBaseActivity {
	private CAMApp app;
	/**
	 * Attachment cap, checked both before opening the file picker and while adding picked files in
	 * onActivityResult.
	 */
	public final static int LIMINT_FILE = 5;
	public final static int SELECT_FILE = 11;
	public final static int SELECT_RECIPIENTS = 12;
	private Announcement anotice;
	/**
	 * Announcement date as epoch millis. initView sets it to now; dateHandler, initValue and
	 * resetData change it. showDate uses it to preset the picker and sendAnnounce copies it into
	 * the announcement.
	 */
	private long date;

	private RelativeLayout inscribeLay;
	private RelativeLayout recipients_lay;
	private RelativeLayout contexntLay;
	private RelativeLayout dateLay;
	private RelativeLayout themeLay;

	private EditText contentEdt;
	private EditText inscribeEdt;
	private EditText themeEdt;
	private TextView dateText;
	private TextView recipientsList_tv;

	private RelativeLayout feedBack_lay;
	private SlipButton feedBack_sb;

	private ImageView fujian;
	private ImageView recipients_enter;

	private Button reset_btn;
	private Button send_btn;
	private LinearLayout button_lay;
	private RelativeLayout bodyView;
	private RelativeLayout baffler;

	private AttachmentListAdapter adapter;
	private ArrayList<FileBean> fileList;
	private LayoutProportion proportion;
	private ForScrollListView listview;

	private DatePickerDialog dateDialog;
	/**
	 * True unless an edited announcement has state 3 and a non-empty memo without "exist" set to
	 * true (see onCreate). When true, sendAnnounce writes "exist": true into the outgoing memo.
	 */
	private boolean isExist;
	private int sdkVersion;

	/**
	 * Receives the yyyy-MM-dd string built in showDate. It is created with the activity on the
	 * main thread, so the text update runs there. date is parsed back from the same string, which
	 * keeps the field and the label in step.
	 */
	Handler dateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String str = (String) msg.obj;
			dateText.setText(str.trim());
			date = ApplyUtil.getLongDate(str);
			super.handleMessage(msg);
		};
	};

	private boolean cancel = false;
	private ExecutorService es = Executors.newSingleThreadExecutor();
	private boolean isFeedBack = false;
	/**
	 * Cleared only by resetData and never set back. Only the back-layout listener reads it, to
	 * skip writing a draft after a reset.
	 */
	private boolean isSave = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdkVersion = Build.VERSION.SDK_INT;
		app = CAMApp.getInstance();
		proportion = app.getProportion();
		// The maps are loaded before initValue runs, because getDeptName and getStaffName look
		// names up in them. initListView must come before initValue, which appends to fileList and
		// notifies the adapter.
		anotice = (Announcement) getIntent().getSerializableExtra("announce");
		deptHashMap = app.getDeptMap(app.getTenant(), false);
		staffHashMap = app.getStaffMap(app.getTenant(), false);
		initTitle();
		initView();
		initListView();
		initEvent();
		// isExist is derived here. Any state other than 3 sets it. State 3 with a null or empty
		// memo also sets it. State 3 with a memo sets it only when the memo parses and holds
		// "exist": true. A memo that fails to parse leaves it false.
		if (anotice != null) {
			if (anotice.getState() != 3) {
				isExist = true;
			} else if (null != anotice.getMemo()
					&& !anotice.getMemo().equals("")) {
				try {
					JSONObject json = new JSONObject(anotice.getMemo());
					if (json.optBoolean("exist")) {
						isExist = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				isExist = true;
			}
			initValue();
		} else {
			// restore the locally saved draft, if any
			String announce = new AnnounceSaveHelper(SendAnnounceActivity.this).get(
					app.getTenant() + app.getSelfId(), "");
			if (!StringUtil.isEmpty(announce)){
				anotice = getAnnounceByContext(announce);
				initValue();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Creates fileList and hands it to the adapter. Later code adds to or clears fileList and then
	 * calls notifyDataSetChanged to refresh the list.
	 */
	private void initListView() {
		fileList = new ArrayList<FileBean>();
		adapter = new AttachmentListAdapter(this, fileList, app);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void initTitle() {
		showGeneralTitle();
		setBackText("公告");
		setTitle("发布公告");
		topRigthBtnLay.setVisibility(View.GONE);
		setTopRigthBtnText("");
	}

	private void initView() {
		bodyView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_announce_send, null);
		body.addView(bodyView);
		inscribeLay = (RelativeLayout) bodyView
				.findViewById(R.id.announce_inscribe_lay);
		dateLay = (RelativeLayout) bodyView.findViewById(R.id.announce_date_lay);
		themeLay = (RelativeLayout) bodyView.findViewById(R.id.announce_theme_lay);
		contexntLay = (RelativeLayout) bodyView
				.findViewById(R.id.announce_content_lay);
		recipients_lay = (RelativeLayout) bodyView.findViewById(R.id.announce_recipients_lay);
		feedBack_lay = (RelativeLayout) bodyView.findViewById(R.id.announce_feedback_lay);
		baffler = (RelativeLayout) bodyView
				.findViewById(R.id.announce_baffle_layer);
		Helper.setProgressFor6((ProgressBar) bodyView
				.findViewById(R.id.announce_baffle_progress));

		listview = (ForScrollListView) bodyView.findViewById(R.id.announce_file_list);

		inscribeEdt = (EditText) bodyView.findViewById(R.id.announce_inscribe_edit);

		themeEdt = (EditText) bodyView.findViewById(R.id.announce_theme_edit);
		contentEdt = (EditText) bodyView.findViewById(R.id.announce_content_edit);
		dateText = (TextView) bodyView.findViewById(R.id.announce_date_text);
		recipientsList_tv = (TextView) bodyView.findViewById(R.id.announce_recipients_edit);
		fujian = (ImageView) bodyView.findViewById(R.id.fujian_img);
		recipients_enter = (ImageView) bodyView.findViewById(R.id.announce_recipients_enter);
		feedBack_sb = (SlipButton) bodyView.findViewById(R.id.announce_feedback_btn);

		// Every form row, the feedback row and the recipients arrow take their sizes from the
		// shared LayoutProportion, not from the layout file.
		recipients_lay.getLayoutParams().height = proportion.tableRowH;
		inscribeLay.getLayoutParams().height = proportion.tableRowH;
		dateLay.getLayoutParams().height = proportion.tableRowH;
		themeLay.getLayoutParams().height = proportion.tableRowH;
		feedBack_lay.getLayoutParams().height = proportion.tableRowH;
		recipients_enter.getLayoutParams().height = proportion.item_enter;
		recipients_enter.getLayoutParams().width = proportion.item_enter;

		setSlipBtnSize();
		// The default signature is the own department name, a space and the own staff name. When
		// the department name is empty, the tenant name is used alone. resetData repeats this
		// logic.
		String DeptName = "";
		HashMap<String, Dept> deptmap = app.getDeptMap(app.getTenant(), false);
		if (StringUtil.isEmpty(deptmap.get(app.getSelfStaff().getDeptid())
				.getName())) {
			DeptName = CAMApp.tenantName;
		} else {
			DeptName = deptmap.get(app.getSelfStaff().getDeptid()).getName()
					+ " " + app.getSelfStaff().getName();
		}
		inscribeEdt.setText(DeptName);
		// The form starts with today's date, both as the label and as the millis in date.
		String strdate = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date());
		dateText.setText(strdate);
		date = System.currentTimeMillis();
		recipientsList_tv.setTextColor(getResources().getColor(R.color.leavenote_virtualchar));
		recipientsList_tv.setText(getText(R.string.recipients_explain));
		// isFeedBack is set to the opposite of the switch status read at click time. sendAnnounce
		// and saveAnnounce read feedBack_sb.getStatus() directly.
		feedBack_sb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (feedBack_sb.getStatus()) {
					isFeedBack = false;
				} else {
					isFeedBack = true;
				}
			}
		});

		// The send and reset buttons are built in code and placed side by side in btn_lay, which
		// is pinned to the bottom of the parent.
		button_lay = new LinearLayout(SendAnnounceActivity.this);
		send_btn = new Button(SendAnnounceActivity.this);
		reset_btn = new Button(SendAnnounceActivity.this);
		send_btn.setBackgroundResource(R.drawable.button_bg_blue_x);
		send_btn.setTextColor(Color.parseColor("#ffffff"));
		send_btn.setText("发布");
		reset_btn.setBackgroundResource(R.drawable.btn_rose_red_bg_x);
		reset_btn.setTextColor(Color.parseColor("#ffffff"));
		reset_btn.setText("重置");
		button_lay.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.setMargins(0, 0, DensityUtil.dip2px(this, 10), 0);
		button_lay.addView(send_btn, params);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.setMargins(0, DensityUtil.dip2px(this, 10), 0, 0);
		params2.gravity = Gravity.CENTER_HORIZONTAL;
		button_lay.addView(reset_btn, params2);

		// Each button gets half of submitW minus the 10dp gap. If submitW is 600px and dip2px(10)
		// returns 20, each button is 290px wide, and 290 + 20 + 290 = 600.
		Helper.setHeightAndWidth(send_btn, proportion.submitH,
				(proportion.submitW - DensityUtil.dip2px(this, 10)) / 2);
		Helper.setHeightAndWidth(reset_btn, proportion.submitH,
				(proportion.submitW - DensityUtil.dip2px(this, 10)) / 2);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		btn_lay.addView(button_lay, params3);
		btn_lay.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		params4.setMargins(0, DensityUtil.dip2px(this, 10), 0, 0);
		params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params4.addRule(RelativeLayout.CENTER_VERTICAL);
		btn_lay.setLayoutParams(params4);
		btn_lay.getLayoutParams().height = proportion.submitH
				+ DensityUtil.dip2px(this, 20);

		// The body height is the screen height minus the title bar and the button bar, which is
		// submitH plus 20dp. This keeps the form from running under the buttons.
		bodyView.getLayoutParams().height = proportion.screenH
				- proportion.titleH - proportion.submitH
				- DensityUtil.dip2px(this, 20);
	}

	private RecipientsInfo recipientsInfo = null;
	private HashMap<String, Dept> deptHashMap = null;
	private HashMap<String, Staff> staffHashMap = null;

	/**
	 * Copies anotice into the form. It needs fileList, the adapter and both name maps to be ready.
	 */
	private void initValue() {
		inscribeEdt.setText(anotice.getSignature());
		recipientsInfo = anotice.getRecipientsInfo();
		String showRecipientsName = "";
		if (recipientsInfo != null) {
			// Type 0 shows "所有人" (everyone) and type 1 shows the own department name plus "全体人员"
			// (all staff). Any other type builds a summary from the department and staff ID lists,
			// with the department part first.
			if (recipientsInfo.getType() == 0) {// 所有人
				showRecipientsName = "所有人";
			} else if (recipientsInfo.getType() == 1) {// 自己部门
				Dept dept = app.getDeptMap(app.getTenant(), false).get(app
						.getSelfStaff().getDeptid());
				showRecipientsName = dept.getName() + "全体人员";
			} else {
				int deptSize = recipientsInfo.getDeptList().size();
				int staffSize = recipientsInfo.getStaffList().size();
				showRecipientsName = getDeptName(deptSize, staffSize)
						+ getStaffName(staffSize);
			}
			recipientsList_tv.setTextColor(Color.parseColor("#000000"));
		} else {
			recipientsList_tv.setTextColor(getResources().getColor(R.color.leavenote_virtualchar));
			showRecipientsName = getString(R.string.recipients_explain);
		}
		recipientsList_tv.setText(showRecipientsName);
		isFeedBack = anotice.isFeedBack();
		feedBack_sb.setStatus(isFeedBack);
		themeEdt.setText(anotice.getTitle());
		contentEdt.setText(anotice.getText());
		// The label and the date field both come from anotice.getDate(), so a reopened draft keeps
		// its chosen date.
		Date date = new Date(anotice.getDate());
		this.date = anotice.getDate();
		String createDate = DateFormatUtil.LEAVE_DATE_FORMATE.format(date);
		dateText.setText(createDate);

		// Attachments are looked up by the announcement's createTime. saveAnnounce stamps this
		// same value on each file through setDate before replaceFile, so a restored draft gets its
		// files back.
		ArrayList<FileBean> filelist = CAMApp.getInstance()
				.getAttachmentDbHelper(CAMApp.getInstance().getTenant())
				.getFileByCreate(anotice.getCreateTime());
		if (filelist != null && filelist.size() > 0) {
			fileList.addAll(filelist);
			adapter.notifyDataSetChanged();
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result codes 10 and 111 go on; any other code returns before the request code is
		// examined and without calling super.
		switch (resultCode) {
		case 10:
			break;
		case 111:
			break;
		default:
			return;
		}
		switch (requestCode) {
		// Picked files are appended to the files already attached. The adapter is refreshed even
		// when nothing new was added.
		case SELECT_FILE:
			if (data != null) {
				ArrayList<FileBean> fileArray = (ArrayList<FileBean>) data
						.getSerializableExtra("extra_file_list");
				ArrayList<FileBean> tempList = new ArrayList<FileBean>();
				if (fileArray != null && fileArray.size() > 0) {
					for (int index = 0; index < fileArray.size(); index++) {
						FileBean fileBean = fileArray.get(index);
						// Files are added only while fewer than five are attached. For example,
						// with 3 attached and 4 picked, two are added, then the toast shows and
						// the loop stops, dropping the rest.
						if (fileList.size() < LIMINT_FILE) {
							// A recent or cloud file that arrives without a path gets the cloud
							// directory plus its file name, so later code has a local path to use.
							if (StringUtil.isEmpty(fileBean.getPath())) {
								if (fileBean.isRecent() || fileBean.isYun()) {
									fileBean.setPath(FileUtils.getCloudPathDir()
											+ File.separator + fileBean.getName());
								}
							}
							fileBean.setAdd(true);
							fileList.add(fileBean);
						} else {
							T.showLong(this, "最多只能上传"
									+ LIMINT_FILE + "个附件");
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
			break;
		// Result code 111 leaves the recipients unchanged; only 10 carries a new RecipientsInfo.
		case SELECT_RECIPIENTS:
			if (resultCode == 10) {
				recipientsInfo = (RecipientsInfo) data
						.getSerializableExtra("recipients");
				String tv_recipientsName = "";
				if (recipientsInfo.getType() == 0) { // 所有人
					tv_recipientsName = "所有人";
					// For "everyone" and "own department", the ID lists are emptied so that only
					// the type describes the audience.
					recipientsInfo.setStaffList(new ArrayList<String>());
					recipientsInfo.setDeptList(new ArrayList<String>());
				} else if (recipientsInfo.getType() == 1) {// 自己部门
					Dept dept = app.getDeptMap(app.getTenant(), false).get(app
							.getSelfStaff().getDeptid());
					tv_recipientsName = dept.getName() + "全体人员";
					recipientsInfo.setStaffList(new ArrayList<String>());
					recipientsInfo.setDeptList(new ArrayList<String>());
				} else {
					int deptSize = recipientsInfo.getDeptList().size();
					int staffSize = recipientsInfo.getStaffList().size();
					tv_recipientsName = getDeptName(deptSize, staffSize)
							+ getStaffName(staffSize);
				}
				// The label is cut to 15 characters plus "...". For example, a 17-character
				// summary shows its first 15 characters followed by "...".
				if (tv_recipientsName.length() > 15) {
					tv_recipientsName = tv_recipientsName
							.substring(0, 15) + "...";
				}
				recipientsList_tv.setTextColor(Color.parseColor("#000000"));
				recipientsList_tv.setText(tv_recipientsName);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void initEvent() {
		// Whether or not files are attached, leaving stores a draft unless a reset has cleared
		// isSave, then finishes with a slide-right animation.
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fileList.size() > 0) {
					if(isSave){
						saveAnnounce();
					}
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					if(isSave){
						saveAnnounce();
					}
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
		});

		dateLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDate();
			}
		});

		fujian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is opened only below the cap, and it receives the remaining slots as
				// max_num. For example, 2 attached files allow 3 more.
				if (fileList.size() < LIMINT_FILE) {
					Intent intent = new Intent();
					// fileSizeLimit is multiplied by 1024*1024. The long literal makes the product
					// a long, so it cannot overflow int.
					intent.putExtra("limit_size",
							app.fileSizeLimit * 1048576L);
					int maxnum = LIMINT_FILE - fileList.size();
					intent.putExtra("max_num", maxnum);
					intent.putExtra("limit_msg", "最多只能选择5个文件");
					intent.putExtra("btn_str", "完成");
					intent.setClass(SendAnnounceActivity.this, FileActivity.class);
					startActivityForResult(intent, SELECT_FILE);
				} else {
					T.showLong(SendAnnounceActivity.this, "最多只能上传"
							+ LIMINT_FILE + "个文件");
				}
			}
		});

		topRigthBtnLay.setVisibility(View.GONE);
		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Unqualified()) {
					return;
				}
				reset_btn.setEnabled(false);
				reset_btn.setClickable(false);
				// The edit-finished broadcast and the draft clearing happen around sendAnnounce
				// once the form passes validation. Reset is disabled first so the form cannot be
				// cleared while sending.
				Intent intent = new Intent("notice_edit_finish_filter");
				intent.putExtra("isnoticestate", 1);
				sendBroadcast(intent);
				sendAnnounce();
				new AnnounceSaveHelper(SendAnnounceActivity.this).save(
						app.getTenant() + app.getSelfId(), "");
			}
		});

		reset_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				resetData();
			}
		});

		// Opening the recipient picker first asks the server which recipients this user may
		// address (see getRecipientsPower).
		recipients_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getRecipientsPower();
			}
		});
	}

	/**
	 * Builds a confirmation dialog with buttons 7% of layoutH tall. "放弃" (discard) finishes
	 * without storing a draft; "继续编辑" (keep editing) only closes the dialog. Tapping outside
	 * closes it, while the back key does not.
	 */
	private void showDialog() {
		final BlueDialog mDialog = new BlueDialog(this);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setPositiveButtonHeigth((int) (proportion.layoutH * 0.07));
		mDialog.setNegativeButtonHeigth((int) (proportion.layoutH * 0.07));
		mDialog.setTitle("提示");
		mDialog.setMessage("是否放弃此次编辑");
		mDialog.setCancelable(false);
		mDialog.setPositiveButton("放弃", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		mDialog.setNegativeButton("继续编辑", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.showDialog();
	}

	/**
	 * Returns true when the form cannot be sent. Only the first failing check, in the order
	 * recipients, signature, title, content, shows a toast. Each text field is checked after
	 * trimming, so whitespace-only input counts as empty.
	 */
	public boolean Unqualified() {

		boolean unQualified = true;
		String inscribe = inscribeEdt.getText().toString().trim();
		String theme = themeEdt.getText().toString().trim();
		String main = contentEdt.getText().toString().trim();
		if(recipientsInfo == null){
			Toast.makeText(SendAnnounceActivity.this, "接收人不能为空", Toast.LENGTH_LONG).show();
		}else if (inscribe == null || inscribe.equals("")) {
			Toast.makeText(SendAnnounceActivity.this, "落款不能为空", Toast.LENGTH_LONG).show();
		} else if (theme == null || theme.equals("")) {
			Toast.makeText(SendAnnounceActivity.this, "标题不能为空", Toast.LENGTH_LONG).show();
		} else if (main == null || main.equals("")) {
			Toast.makeText(SendAnnounceActivity.this, "内容不能为空", Toast.LENGTH_LONG).show();
		} else {
			unQualified = false;
		}
		return unQualified;
	}

	public void showDate() {
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// The negative button sets cancel; where this listener still runs afterwards, the
				// flag leaves the date alone. It is cleared here and each time the picker opens.
				if (!cancel) {
					// monthOfYear is zero-based, so index 8 becomes 9 and is padded to "09", while
					// index 9 becomes "10". The day is padded the same way.
					String date = year + "-";
					if (monthOfYear + 1 <= 9) {
						date = date + "0" + (monthOfYear + 1) + "-";
					} else {
						date = date + (monthOfYear + 1) + "-";
					}
					if (dayOfMonth <= 9) {
						date = date + "0" + dayOfMonth;
					} else {
						date = date + dayOfMonth;
					}
					Message mMessage = new Message();
					mMessage.obj = date;
					dateHandler.sendMessage(mMessage);
				} else {
					cancel = false;
				}
				dateDialog.dismiss();
			}
		};
		// The picker opens on the current date field when it is positive; otherwise it opens on
		// today.
		cancel = false;
		if (date > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(date));
			dateDialog = new DatePickerDialog(this, listener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));

		} else {
			Calendar calendar = Calendar.getInstance();
			dateDialog = new DatePickerDialog(this, listener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		}
		// Setting cancel here lets the date listener skip the update if it still fires after a
		// cancel.
		dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cancel = true;
					}
				});
		dateDialog.show();
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_BACK) {
			if (fileList.size() > 0) {
				saveAnnounce();
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				saveAnnounce();
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
		return false;
	}

	/**
	 * 发布公告
	 */
	private void sendAnnounce() {
		// Validation runs again here, so any call path that reaches sending is checked.
		if (Unqualified()) {
			return;
		}
		// An edited or restored announcement keeps its createTime. The same value keys the
		// attachment map and the file dates, and the restored files are looked up by it.
		long createTime = 0;
		if (anotice != null) {
			createTime = anotice.getCreateTime();
		} else {
			createTime = System.currentTimeMillis();
		}
		Announcement current = new Announcement(createTime,
				app.getSelfId(), themeEdt.getText().toString().trim(), contentEdt
						.getText().toString().trim(), inscribeEdt.getText()
						.toString().trim(), date, 1, "", 6,
				feedBack_sb.getStatus(), recipientsInfo);
		// isNew is carried over when the source had it, and is always set for a brand-new
		// announcement. When isExist holds, "exist": true is added to a copy of the old memo JSON,
		// or to a new JSON object when there was no memo. A memo that fails to parse is logged and
		// leaves the new memo unset.
		if (anotice != null) {
			if(anotice.getIsNew() == 1){
				current.setIsNew(1);
			}
			if (isExist) {
				try {
					if (null != anotice.getMemo()
							&& !anotice.getMemo().equals("")) {
						JSONObject json = new JSONObject(anotice.getMemo());
						json.put("exist", true);
						current.setMemo(json.toString());
					} else {
						JSONObject json = new JSONObject();
						json.put("exist", true);
						current.setMemo(json.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			current.setIsNew(1);
		}
		Intent intent = new Intent();
		// Each file is stamped with createTime and registered in the app file map under the same
		// key. The upload service then gets the files together with the announcement. Without
		// files, the result carries no_file=true instead.
		if (fileList.size() > 0) {
			for (int i = 0; i < fileList.size(); i++) {
				fileList.get(i).setDate(createTime);
			}
			app.getFilemap().put("" + createTime, fileList);

			Intent intent2 = new Intent();
			intent2.setClass(this, AttachmentUploadService.class);
			intent2.putExtra("extra_file_bean", fileList);
			intent2.putExtra("announce", current);
			startService(intent2);

		} else {
			intent.putExtra("no_file", true);
		}

		// The announcement is stored in the database whether or not files exist, then returned to
		// the caller as RESULT_OK.
		CAMApp.getInstance().getAnnouncementDbHelper(CAMApp.getInstance().getTenant()).save(current);			
		intent.putExtra("announce", current);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 重置数据
	 */
	private void resetData() {
		// Puts every field back to its starting state, empties the attachments and overwrites the
		// stored draft with an empty string.
		recipientsInfo = null;
		recipientsList_tv.setTextColor(getResources().getColor(R.color.leavenote_virtualchar));
		recipientsList_tv.setText(getText(R.string.recipients_explain));
		LocalDate date = new LocalDate();
		// The month is getMonthOfYear() + 1, and month and day below 10 get a leading zero. This
		// matches the string showDate builds, so ApplyUtil.getLongDate can parse it.
		int month = date.getMonthOfYear() + 1;
		int day = date.getDayOfMonth();
		String time = date.getYear() + "-" + (month <= 9 ? "0" : "") + month + "-"
				+ (day <= 9 ? "0" : "") + day;
		dateText.setText(time);
		this.date = ApplyUtil.getLongDate(time);
		feedBack_sb.setStatus(false);
		themeEdt.setText("");
		themeEdt.setHint("50字以内");
		contentEdt.setText("");
		contentEdt.setHint("请输入公告内容（1000字以内）");
		String DeptName = "";
		HashMap<String, Dept> deptmap = app.getDeptMap(app.getTenant(), false);
		if (StringUtil.isEmpty(deptmap.get(app.getSelfStaff().getDeptid())
				.getName())) {
			DeptName = CAMApp.tenantName;
		} else {
			DeptName = deptmap.get(app.getSelfStaff().getDeptid()).getName()
					+ " " + app.getSelfStaff().getName();
		}
		inscribeEdt.setText(DeptName);
		fileList.clear();
		adapter.notifyDataSetChanged();
		// The empty draft and isSave = false together stop the back-layout listener from saving
		// the cleared form.
		new AnnounceSaveHelper(SendAnnounceActivity.this).save(
				app.getTenant() + app.getSelfId(), "");
		isSave = false;
	}
	
	/**
	 * Builds the staff part of the label from the first IDs in recipientsInfo. One ID gives "A",
	 * two give "A、B", and three or more give "A、B等N人" (and N people), where N is the full list
	 * size. Zero gives "".
	 */
	private String getStaffName(int staffSize){
		String showStaffName = "";
		if (staffSize >= 3) {
			showStaffName = staffHashMap.get(recipientsInfo.getStaffList().get(0))
					.getName()
					+ "、"
					+ staffHashMap.get(recipientsInfo.getStaffList().get(1))
							.getName()
					+ "等"
					+ recipientsInfo.getStaffList().size()
					+ "人";
		} else if (staffSize == 2) {
			showStaffName = staffHashMap.get(recipientsInfo.getStaffList().get(0))
					.getName()
					+ "、"
					+ staffHashMap.get(recipientsInfo.getStaffList().get(1))
							.getName();
		} else if (staffSize == 1) {
			showStaffName = staffHashMap.get(
					recipientsInfo.getStaffList().get(0)).getName();
		}
		return showStaffName;
	}
	
	/**
	 * With staff also chosen, the text ends in "及" (and) so the staff part can follow, e.g. two
	 * departments and one person give "D1、D2及S1"; three or more show only the first department and
	 * the count. Without staff, the suffix is "全体人员" (all staff), and three or more departments
	 * show the first two names and the count.
	 */
	private String getDeptName(int deptSize,int staffSize){
		String showDeptName = "";
		if(staffSize >0){
			if (deptSize >= 3) {
				showDeptName = deptHashMap.get(
						recipientsInfo.getDeptList().get(0)).getName()
						+ "等"
						+ recipientsInfo.getDeptList().size() + "个部门及";
			} else if (deptSize == 2) {
				showDeptName = deptHashMap.get(
						recipientsInfo.getDeptList().get(0)).getName()
						+ "、"
						+ deptHashMap.get(
								recipientsInfo.getDeptList().get(1)).getName()
						+ "及";
			} else if (deptSize == 1) {
				showDeptName = deptHashMap.get(
						recipientsInfo.getDeptList().get(0)).getName()
						+ "及";
			}
		}else {
			if (deptSize >= 3) {
				showDeptName = deptHashMap.get(
						recipientsInfo.getDeptList().get(0)).getName()
						+ "、"
						+ deptHashMap.get(
								recipientsInfo.getDeptList().get(1)).getName()
						+ "等"
						+ recipientsInfo.getDeptList().size()
						+ "个部门全体人员";
			} else if (deptSize == 2) {
				showDeptName = deptHashMap.get(
						recipientsInfo.getDeptList().get(0)).getName()
						+ "、"
						+ deptHashMap.get(
								recipientsInfo.getDeptList().get(1)).getName()
						+ "全体人员";
			} else if (deptSize == 1) {
				showDeptName = deptHashMap.get(
						recipientsInfo.getDeptList().get(0)).getName()
						+ "全体人员";
			}
		}
		return showDeptName;
	}

	/**
	 * 保存
	 */
	private void saveAnnounce() {
		// When there is no source announcement, each save uses the current time as createTime. The
		// files stored below are stamped with that value.
		long createTime = 0;
		if (anotice != null) {
			createTime = anotice.getCreateTime();
		} else {
			createTime = System.currentTimeMillis();
		}
		JSONObject json = new JSONObject();
		try {
			json.put("createtime", createTime);
			json.put("title", themeEdt.getText().toString().trim());
			json.put("text", contentEdt.getText().toString().trim());
			json.put("signature", inscribeEdt.getText().toString().trim());
			// The date is parsed again from the visible label, not taken from the date field.
			json.put("date", ApplyUtil.getLongDate(dateText.getText().toString()));
			// With no recipients, an empty string is stored. On restore, optJSONObject returns
			// null for that value, so no recipients come back.
			json.put("recipients", recipientsInfo == null ? "" : recipientsInfo.getRecipientsJson());
			json.put("isfeedback", feedBack_sb.getStatus());
			// The files are stamped and written to the attachment database before the JSON is
			// built. initValue finds them again by this createTime.
			for (int i = 0; i < fileList.size(); i++) {
				fileList.get(i).setDate(createTime);
			}
			CAMApp.getInstance()
					.getAttachmentDbHelper(CAMApp.getInstance().getTenant())
					.replaceFile(fileList);
			app.getFilemap().put("" + createTime, fileList);
			// Only the name, size and file ID of each attachment go into the draft JSON; the local
			// path and status are not kept.
			if (fileList != null && fileList.size() > 0) {
				JSONArray fileArray = new JSONArray();
				for (int i = 0; i < fileList.size(); i++) {
					FileBean fileBean = fileList.get(i);
					JSONObject jsonFile = new JSONObject();
					jsonFile.put("name", fileBean.getName());
					jsonFile.put("size", fileBean.getSize());
					jsonFile.put("fileid", fileBean.getId());
					fileArray.put(jsonFile);
				}
				json.put("files", fileArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The draft is keyed by tenant plus own id, the same key that onCreate reads and that send
		// and reset overwrite with "".
		new AnnounceSaveHelper(SendAnnounceActivity.this).save(
				app.getTenant() + app.getSelfId(), json.toString());
	}

	/**
	 *  获得通知人权限
	 */
	private void getRecipientsPower(){
		// The baffle layer, which holds the progress bar set up in initView, is turned on here.
		// GetPermissionFinishHandler turns it off when the query answers.
		Helper.waitingOn(baffler);
		new QueryNoticePermissionTask(this, new GetPermissionFinishHandler(), null).queryPermission();
	}
	
	private class GetPermissionFinishHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// The overlay is hidden before the result is examined, so it clears for every message
			// code.
			Helper.waitingOff(baffler);
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 0 carries the recipients this user may address. The picker receives both that
			// set and the current selection, so an earlier choice is shown again.
			case 0:
				RecipientsInfo queryRecipientsInfo = (RecipientsInfo) msg.obj;
				Intent intent_recipients = new Intent(SendAnnounceActivity.this, RecipientsActivity.class);
				intent_recipients.putExtra("recipients", SendAnnounceActivity.this.recipientsInfo);
				intent_recipients.putExtra("perrecipients", queryRecipientsInfo);
				startActivityForResult(intent_recipients, SELECT_RECIPIENTS);
				break;
			// Code 2 carries a message string, shown as a short toast; the picker is not opened.
			case 2:
				T.showShort(SendAnnounceActivity.this, (String)msg.obj);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Rebuilds an Announcement from draft JSON and always marks it new. Keys the draft does not
	 * write, such as id, from, isread and readcount, fall back to opt defaults ("", false, 0). A
	 * JSONException is logged, and the fields set before it are kept.
	 */
	private Announcement getAnnounceByContext(String context) {
		Announcement announce = new Announcement();
		try {
			JSONObject obj = new JSONObject(context);
			announce.setId(obj.optString("id"));
			announce.setIsNew(1);
			// The restored createTime matters: initValue loads the attachments by it, and later
			// saves reuse it.
			long createTime = obj.optLong("createtime");
			announce.setCreateTime(createTime);
			announce.setFrom(obj.optString("from"));
			announce.setTitle(obj.optString("title"));
			announce.setText(obj.optString("text"));
			announce.setDate(obj.optLong("date"));
			announce.setSignature(obj.optString("signature"));
			if (obj.optBoolean("isread")) {
				announce.setIsRead(1);
			} else {
				announce.setIsRead(0);
			}
			announce.setReadCount(obj.optInt("readcount"));
			announce.setFeedBack(obj.optBoolean("isfeedback"));
			// The recipient type and the department and staff ID lists are copied in order when
			// "recipients" is a JSON object.
			JSONObject reggerObj = obj.optJSONObject("recipients");
			if (reggerObj != null) {
				RecipientsInfo recipientsInfo = new RecipientsInfo();
				recipientsInfo.setType(reggerObj.optInt("type"));
				ArrayList<String> deptlist = new ArrayList<String>();
				JSONArray deptarray = reggerObj.optJSONArray("deptlist");
				int deptlen = deptarray.length();
				for (int i = 0; i < deptlen; i++) {
					deptlist.add(deptarray.optString(i));
				}
				recipientsInfo.setDeptList(deptlist);
				ArrayList<String> stafflist = new ArrayList<String>();
				JSONArray staffarray = reggerObj.optJSONArray("stafflist");
				int stafflen = staffarray.length();
				for (int i = 0; i < stafflen; i++) {
					stafflist.add(staffarray.optString(i));
				}
				recipientsInfo.setStaffList(stafflist);
				announce.setRecipientsInfo(recipientsInfo);
			}
			// Each file entry becomes a FileBean with status 5, type 4 and a path in the
			// attachment directory; an entry that throws is logged and skipped. The raw array text
			// is kept on the announcement through setFileStr.
			JSONArray array = obj.optJSONArray("files");
			if (array != null && array.length() > 0) {
				ArrayList<FileBean> fileBeans = new ArrayList<FileBean>();
				for (int index = 0; index < array.length(); index++) {
					try {
						FileBean bean = new FileBean();
						JSONObject jsonObject = array.optJSONObject(index);
						bean.setId(jsonObject.optString("fileid"));
						bean.setOssid(jsonObject.optString("ossid"));
						bean.setName(jsonObject.optString("name"));
						bean.setSize(jsonObject.optLong("size"));
						bean.setStatus(5);
						bean.setType(4);
						bean.setDate(createTime);
						bean.setPath(FileUtils.getAttachmentPathDir() + "/"
								 + jsonObject.optString("name"));
						bean.setYun(false);
						fileBeans.add(bean);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (array != null && array.length() > 0) {
				announce.setFileStr(array.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return announce;
	}

	/**
	 * Sizes the feedback switch in dp for each named density bucket. XXHIGH and XXXHIGH share
	 * 37x63, and any other density keeps the layout's own size.
	 */
	private void setSlipBtnSize() {
		if (feedBack_sb != null) {
			int density = Helper.getScreenDensityInInt(this);
			switch (density) {
			case DisplayMetrics.DENSITY_LOW:
				Helper.setHeightAndWidth(feedBack_sb,
						DensityUtil.dip2px(this, 26),
						DensityUtil.dip2px(this, 45));
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				Helper.setHeightAndWidth(feedBack_sb,
						DensityUtil.dip2px(this, 28),
						DensityUtil.dip2px(this, 50));
				break;
			case DisplayMetrics.DENSITY_HIGH:
				Helper.setHeightAndWidth(feedBack_sb,
						DensityUtil.dip2px(this, 30),
						DensityUtil.dip2px(this, 55));
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				Helper.setHeightAndWidth(feedBack_sb,
						DensityUtil.dip2px(this, 31),
						DensityUtil.dip2px(this, 59));
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				Helper.setHeightAndWidth(feedBack_sb,
						DensityUtil.dip2px(this, 37),
						DensityUtil.dip2px(this, 63));
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				Helper.setHeightAndWidth(feedBack_sb,
						DensityUtil.dip2px(this, 37),
						DensityUtil.dip2px(this, 63));
				break;
			default:
				break;
			}
		}
	}



	/**
	 * Turns a JSON array of file entries into FileBeans dated now, with status 5, type 4 and an
	 * attachment-directory path. Parse errors are logged, and the entries read before the error
	 * are returned.
	 */
	private ArrayList<FileBean> getFileArray(String str) {
		ArrayList<FileBean> fileBeans = new ArrayList<FileBean>();
		long createTime = System.currentTimeMillis();
		try {
			JSONArray array = new JSONArray(str);
			if (array.length() > 0) {				
				for (int index = 0; index < array.length(); index++) {
					FileBean bean = new FileBean();
					JSONObject jsonObject = array.optJSONObject(index);
					bean.setId(jsonObject.optString("fileid"));
					bean.setOssid(jsonObject.optString("ossid"));
					bean.setName(jsonObject.optString("name"));
					bean.setSize(jsonObject.optLong("size"));
					bean.setStatus(5);
					bean.setType(4);
					bean.setDate(createTime);
					bean.setPath(FileUtils.getAttachmentPathDir() + "/"
							+ jsonObject.optString("name"));
					bean.setYun(false);
					fileBeans.add(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileBeans;

	}

}
