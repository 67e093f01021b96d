/*
 * Shows one customer-information audit record and lets the user act on it. onCreate reads the
 * audit id and mode flag from the Intent, binds the views in initUI, then starts DoGetDetailTask.
 * Its result reaches queryHandler, which stores the CustomerBean and calls initData to fill the
 * fields, mark flagged ones in red and wire the buttons according to the audit state and the mode.
 * A button either runs DoAuditCustomerTask, whose result reaches postHandler (which uses
 * currentOperate to choose its message), or opens the reject or modify screen; an OK result from
 * those screens closes this one with RESULT_OK. The baffleLay overlay is shown while a task runs
 * and hidden as soon as either handler gets a message.
 */
package com.cyvonia.cam.android.customeraudit.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.customeraudit.adapter.ContactAdapter;
import com.cyvonia.cam.android.customeraudit.bean.CAPhoneBean;
import com.cyvonia.cam.android.customeraudit.task.DoAuditCustomerTask;
import com.cyvonia.cam.android.customeraudit.task.DoGetDetailTask;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.util.CIPhotoUtil;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.customerinfo.view.PhoneRowView;
import com.cyvonia.cam.android.customerinfo.view.PhoneRowView.ChangeListener;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.common.LocationViewActivityIntent;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

/**
 * 审批客户详情
 */
public class CAuditDetailActivity extends BaseWatcherActivity {
	/**
	 * Intent extra key for the mode flag; onCreate defaults it to false when absent. True shows
	 * pass/reject buttons and the record's staff name; false shows cancel/modify actions and the
	 * current user's own name.
	 */
	public static final String EXTRA_ISAUDIT = "extra_isaudit";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Runs before super.onCreate and setContentView, so it acts before any layout is attached.
		CheckHitUtil.initSystemBar(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_caudit_detail);
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		toolKit = new CustomerToolKit();
		Intent intent = getIntent();
		// The same "auditid" key is used when handing the id to RejectCustomerActivity in
		// initData.
		auditId = intent.getStringExtra("auditid");
		isAudit = intent.getBooleanExtra(EXTRA_ISAUDIT, false);
		backStr = getIntent().getStringExtra("back");
		// A missing or empty id shows a message and closes the screen with the slide-right
		// animation used for every exit here.
		if (TextUtils.isEmpty(auditId)) {
			T.showLong(this, "无单据信息");
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		initUI();

		// The 9 passed here is the same count initData compares the picture list against before
		// removing the add item.
		photoUtil = new CIPhotoUtil(this, picGrid, app, 28, 9);

		// The overlay covers the screen until queryHandler hides it, whichever way the load ends.
		baffleLay.setVisibility(View.VISIBLE);
		// The task reports through queryHandler: what 0 carries a CustomerBean, any other what
		// carries an error String.
		DoGetDetailTask task = new DoGetDetailTask(this, queryHandler, null);
		task.exe(auditId);
	}

	/**
	 * Precondition: customer has been set by queryHandler. Each nonzero per-field status flag
	 * paints both the value and its label red; colors are only ever set to red here.
	 */
	private void initData() {
		if (customer.getNamestatus() != 0) {
			tv_name.setTextColor(Color.RED);
			tv_nameStr.setTextColor(Color.RED);
		}
		if (customer.getStatestatus() != 0) {
			tv_status.setTextColor(Color.RED);
			tv_statusStr.setTextColor(Color.RED);
		}
		if (customer.getTypestatus() != 0) {
			tv_type.setTextColor(Color.RED);
			tv_typeStr.setTextColor(Color.RED);
		}
		if (customer.getFaxstatus() != 0) {
			tv_fax.setTextColor(Color.RED);
			tv_faxStr.setTextColor(Color.RED);
		}
		if (customer.getZipcodestatus() != 0) {
			tv_postcode.setTextColor(Color.RED);
			tv_postcodeStr.setTextColor(Color.RED);
		}
		if (customer.getEmailstatus() != 0) {
			tv_mail.setTextColor(Color.RED);
			tv_mailStr.setTextColor(Color.RED);
		}
		if (customer.getWebsitestatus() != 0) {
			tv_website.setTextColor(Color.RED);
			tv_websiteStr.setTextColor(Color.RED);
		}
		if (customer.getLocstatus() != 0) {
			tv_loc.setTextColor(Color.RED);
			tv_locStr.setTextColor(Color.RED);
		}
		if (customer.getAddressstatus() != 0) {
			tv_address.setTextColor(Color.RED);
			tv_addressStr.setTextColor(Color.RED);
		}
		if (customer.getScalestatus() != 0) {
			tv_scale.setTextColor(Color.RED);
			tv_scaleStr.setTextColor(Color.RED);
		}
		if (customer.getIndustrystatus() != 0) {
			tv_industry.setTextColor(Color.RED);
			tv_industryStr.setTextColor(Color.RED);
		}
		if (customer.getNaturestatus() != 0) {
			tv_nature.setTextColor(Color.RED);
			tv_natureStr.setTextColor(Color.RED);
		}
		if (customer.getRemarkstatus() != 0) {
			tv_remark.setTextColor(Color.RED);
			tv_remarkStr.setTextColor(Color.RED);
		}
		// Code values for state and type are turned into display text by CustomerToolKit before
		// display.
		tv_name.setText(customer.getName());
		tv_status.setText(toolKit.getStateString(customer.getState()));
		tv_type.setText(toolKit.getTypeString(customer.getType()));

		// Existing rows are cleared first so a repeated call does not duplicate phone rows. Each
		// CAPhoneBean becomes one PhoneRowView carrying its own phonestatus.
		phoneContentLayout.removeAllViews();
		if (customer.getCaPhoneList() != null && customer.getCaPhoneList().size() > 0) {
			for (int i = 0; i < customer.getCaPhoneList().size(); i++) {
				String phone = ((CAPhoneBean) customer.getCaPhoneList().get(i)).phone;
				PhoneRowView child = new PhoneRowView(this, app, new ChangePhoneListener(), phone, customer,
						((CAPhoneBean) customer.getCaPhoneList().get(i)).phonestatus);
				phoneContentLayout.addView(child);
			}
		}

		// Only fax is null-checked before formatting; the other plain text fields are passed to
		// setText as they are.
		if (customer.getFax() != null)
			tv_fax.setText(toolKit.getFaxString(customer.getFax()));
		// The location is kept in a field; its address is shown only when a location exists.
		location = customer.getLocation();
		if (location != null) {
			tv_loc.setText(location.getAddress());
		}
		tv_postcode.setText(customer.getZipcode());
		tv_mail.setText(customer.getEmail());
		tv_website.setText(customer.getWebsite());
		tv_address.setText(customer.getAddress());
		tv_scale.setText(toolKit.getScaleString(customer.getScale()));
		tv_nature.setText(toolKit.getNatureString(customer.getNature()));
		tv_industry.setText(toolKit.getIndustryString(customer.getIndustry()));
		tv_remark.setText(customer.getRemark());
		TextView tv_apply = (TextView) findViewById(R.id.tv_apply);
		// In approve mode the applicant is the staff stored on the record; otherwise it is the
		// logged-in user's own staff entry.
		if (isAudit) {
			tv_apply.setText(customer.getStaffName());
		} else {
			tv_apply.setText(app.getSelfStaff().getName());
		}
		// LocListener returns early when the customer has no location, so the row does nothing in
		// that case even though a listener is attached.
		locLayout.setOnClickListener(new LocListener());
		// Audit state 0 gets action buttons; 1 and 2 reveal the state row, and 2 also reveals the
		// reason row. Any other value adds nothing.
		switch (customer.getAuditState()) {
		case 0:
			// Approve mode: submit passes the record after a confirmation dialog, and reject opens
			// a separate screen to collect a reason.
			if (isAudit) {
				btn_submit.setText("通过");
				btn_reject.setText("驳回");
				btn_submit.setVisibility(View.VISIBLE);
				btn_reject.setVisibility(View.VISIBLE);
				btn_submit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						final CustomDialog mDialog = new CustomDialog(CAuditDetailActivity.this);
						mDialog.setTitle("提示");
						mDialog.setCancelable(true);
						mDialog.setMessage("是否审核通过该条客户信息？");
						mDialog.setNegativeButton("放弃", new OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialog.dismiss();
							}
						});
						mDialog.setPositiveButton("通过", new OnClickListener() {
							@Override
							public void onClick(View v) {
								baffleLay.setVisibility(View.VISIBLE);
								// currentOperate is set before the task starts so postHandler can
								// choose the matching message; the same code 0 is passed to the
								// task.
								currentOperate = 0;
								DoAuditCustomerTask task = new DoAuditCustomerTask(CAuditDetailActivity.this,
										postHandler, null);
								task.exe(auditId, 0, null);
								mDialog.dismiss();
							}
						});
						mDialog.showDialog();
					}
				});
				btn_reject.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CAuditDetailActivity.this, RejectCustomerActivity.class);
						intent.putExtra("auditid", auditId);
						// An OK result from the reject screen is handled in onActivityResult under
						// FORRESULT_REJECT, which closes this screen too.
						startActivityForResult(intent, FORRESULT_REJECT);
					}
				});
			} else {// view
				// View mode on a pending record: submit becomes a cancel action that sends
				// operation code 2 after confirmation.
				btn_submit.setText("撤销");
				btn_submit.setVisibility(View.VISIBLE);
				btn_submit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						final CustomDialog mDialog = new CustomDialog(CAuditDetailActivity.this);
						mDialog.setTitle("提示");
						mDialog.setCancelable(true);
						mDialog.setMessage("是否撤销该条客户信息？");
						mDialog.setNegativeButton("放弃", new OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialog.dismiss();
							}
						});
						mDialog.setPositiveButton("撤销", new OnClickListener() {
							@Override
							public void onClick(View v) {
								baffleLay.setVisibility(View.VISIBLE);
								// Recorded as 2 so postHandler shows the cancelled message rather
								// than the passed one.
								currentOperate = 2;
								DoAuditCustomerTask task = new DoAuditCustomerTask(CAuditDetailActivity.this,
										postHandler, null);
								task.exe(auditId, 2, null);
								mDialog.dismiss();
							}
						});
						mDialog.showDialog();
					}
				});
			}
			break;
		case 1:
			tv_auditState.setText("已通过");
			auditStateLayout.setVisibility(View.VISIBLE);
			auditStateLine.setVisibility(View.VISIBLE);
			break;
		case 2:
			tv_auditState.setText("已驳回");
			tv_reason.setText(customer.getReason());
			auditStateLayout.setVisibility(View.VISIBLE);
			auditStateLine.setVisibility(View.VISIBLE);
			reasontLayout.setVisibility(View.VISIBLE);
			reasonLine.setVisibility(View.VISIBLE);
			// Only the non-approve mode can edit a rejected record. The whole CustomerBean is
			// passed as an extra, so it must be Serializable or Parcelable.
			if (!isAudit) {
				btn_submit.setText("修改");
				btn_submit.setVisibility(View.VISIBLE);
				btn_submit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(CAuditDetailActivity.this, ModifyCActivity.class);
						intent.putExtra("extra_lastcustomer", customer);
						intent.putExtra("back", "客户详情");
						// An OK result from the modify screen is handled in onActivityResult under
						// FORRESULT_MODIFY.
						startActivityForResult(intent, FORRESULT_MODIFY);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}
			break;
		default:
			break;
		}
		// 申请类型
		((TextView) findViewById(R.id.tv_applyStatus)).setText(CustomerToolKit.getApplyType(customer.getApplyType()));
		// The contact list is made visible only when there is at least one contact; otherwise it
		// keeps the visibility set in the layout.
		if (customer.getContacts() != null && customer.getContacts().size() > 0) {
			contactListview.setVisibility(View.VISIBLE);
			ContactAdapter adapter = new ContactAdapter(this, app, customer.getContacts());
			contactListview.setAdapter(adapter);
		}
		// Without a location the arrow is hidden as well, so the row does not suggest it can be
		// opened.
		if (customer.getLocation() == null) {
			locarrow.setVisibility(View.GONE);
		} else {
			locLayout.setOnClickListener(new LocListener());
		}

		// 照片GRID
		if (customer.pics != null && customer.pics.size() > 0) {
			// With applyType 0, showRedSquare is cleared on every picture before the list reaches
			// the grid.
			if (customer.getApplyType() == 0) {
				// 不显示红方框
				for (int i = 0; i < customer.pics.size(); i++) {
					customer.pics.get(i).showRedSquare = false;
				}
			}

			photoUtil.setPic(customer.pics);
			photoUtil.isCanDel = false;

			// Example: with 5 pictures the add item is removed; with 9 or more it is left in
			// place.
			if (customer.pics.size() < 9) {
				// 去掉添加的item
				photoUtil.delAdd();
			}

		} else {
			// With no pictures the grid is hidden, but the whole picture section is hidden only
			// when no deletions were recorded either, so a deletions-only record still shows the
			// section with its count.
			picGrid.setVisibility(View.GONE);
			// 说明没有新增图片，如果有删除，则要显示删除信息
			if (customer.delpicnumber <= 0) {
				picLine.setVisibility(View.GONE);
				pic_layout.setVisibility(View.GONE);
			}
		}
		// Example: delpicnumber 3 shows "删除了3张照片"; zero or a negative value hides the text.
		if (customer.delpicnumber > 0) {
			tv_delNum.setText("删除了" + customer.delpicnumber + "张照片");
		} else {
			tv_delNum.setVisibility(View.GONE);
		}
	}

	private ForScrollListView contactListview;

	private CAMApp app;
	/** [var] 传递数据 */
	private String auditId;
	private CustomerToolKit toolKit;

	/** [var] 审批还是查看 */
	private boolean isAudit = true;
	/**
	 * Request codes must differ so onActivityResult can tell which child screen returned.
	 */
	private final int FORRESULT_REJECT = 1001;
	private final int FORRESULT_MODIFY = 1002;

	private TextView tv_auditState, tv_reason,// 审批
			tv_name, tv_nameStr,// 客户名称
			tv_status, tv_statusStr,// 客户状态
			tv_type, tv_typeStr,// 客户类别
			tv_fax, tv_faxStr,// 传真
			tv_postcode, tv_postcodeStr,// 邮编
			tv_mail, tv_mailStr,// email
			tv_website, tv_websiteStr,// 网址
			tv_loc, tv_locStr,// 位置
			tv_address, tv_addressStr,// 详细地址
			tv_scale, tv_scaleStr,// 客户规模
			tv_industry, tv_industryStr,// 行业
			tv_nature, tv_natureStr,// 性质
			tv_remark, tv_remarkStr,// 备注
			tv_back,// 返回
			tv_delNum;// 删除照片数量

	private ChatLocation location;

	private NoScrollGrid picGrid;

	private View picLine;

	private CIPhotoUtil photoUtil;

	/**
	 * Holds the operation code last sent to DoAuditCustomerTask; postHandler reads it on success.
	 * Values other than 0 and 2 fall through to a generic success message.
	 */
	private int currentOperate = 0;

	private RelativeLayout nameLayout, statusLayout, typeLayout, faxLayout, postcodeLayout, mailLayout,
			websiteLayout, locLayout, addressLayout, scaleLayout, natureLayout, industryLayout, auditStateLayout,
			reasontLayout, remarkLayout, pic_layout;

	private View auditStateLine, reasonLine;

	private LinearLayout phoneContentLayout;

	private ImageView goBackImg, locarrow;

	private RelativeLayout gobackLayout;

	private Button btn_submit, btn_reject;

	/**
	 * Overlay layer that blocks the screen while a task runs; it receives the inflated progress
	 * view in initUI.
	 */
	public RelativeLayout baffleLay;

	private LayoutProportion proportion;

	/**
	 * Text for the back label; it replaces the layout text only when the caller supplied a
	 * non-empty value.
	 */
	private String backStr = "";

	/**
	 * Binds every view used by initData and the handlers. It must run before initData, which
	 * dereferences these fields without null checks.
	 */
	private void initUI() {
		tv_auditState = (TextView) findViewById(R.id.tv_auditState);
		tv_reason = (TextView) findViewById(R.id.tv_reason);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_nameStr = (TextView) findViewById(R.id.name_text);

		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_statusStr = (TextView) findViewById(R.id.status_text);

		tv_type = (TextView) findViewById(R.id.customer_type);
		tv_typeStr = (TextView) findViewById(R.id.customer_type_text);
		tv_fax = (TextView) findViewById(R.id.tv_fax);
		tv_faxStr = (TextView) findViewById(R.id.fax_text);

		tv_postcode = (TextView) findViewById(R.id.tv_postcode);
		tv_postcodeStr = (TextView) findViewById(R.id.postcode_text);

		tv_mail = (TextView) findViewById(R.id.tv_mail);
		tv_mailStr = (TextView) findViewById(R.id.mail_text);

		tv_website = (TextView) findViewById(R.id.tv_website);
		tv_websiteStr = (TextView) findViewById(R.id.website_text);

		tv_loc = (TextView) findViewById(R.id.loc_adrress);
		tv_locStr = (TextView) findViewById(R.id.loc_text);

		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_addressStr = (TextView) findViewById(R.id.address_text);

		tv_scale = (TextView) findViewById(R.id.tv_scale);
		tv_scaleStr = (TextView) findViewById(R.id.scale_text);

		tv_industry = (TextView) findViewById(R.id.tv_industry);
		tv_industryStr = (TextView) findViewById(R.id.industry_text);

		tv_nature = (TextView) findViewById(R.id.tv_nature);
		tv_natureStr = (TextView) findViewById(R.id.nature_text);

		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_remarkStr = (TextView) findViewById(R.id.remark_text);

		tv_back = (TextView) findViewById(R.id.cus_back_tv);
		auditStateLayout = (RelativeLayout) findViewById(R.id.auditStateLayout);
		auditStateLine = findViewById(R.id.auditStateLine);
		reasontLayout = (RelativeLayout) findViewById(R.id.reasontLayout);
		reasonLine = findViewById(R.id.reasonLine);
		picGrid = (NoScrollGrid) findViewById(R.id.pic_grid);
		picLine = findViewById(R.id.picLine);
		pic_layout = (RelativeLayout) findViewById(R.id.pic_layout);
		tv_delNum = (TextView) findViewById(R.id.tv_delPicNum);
		gobackLayout = (RelativeLayout) findViewById(R.id.back_layout);
		contactListview = (ForScrollListView) findViewById(R.id.contactListview);
		nameLayout = (RelativeLayout) findViewById(R.id.nameLayout);
		statusLayout = (RelativeLayout) findViewById(R.id.statusLayout);
		typeLayout = (RelativeLayout) findViewById(R.id.customer_type_lay);
		phoneContentLayout = (LinearLayout) findViewById(R.id.phone_content_layout);
		faxLayout = (RelativeLayout) findViewById(R.id.faxLayout);
		postcodeLayout = (RelativeLayout) findViewById(R.id.postcodeLayout);
		mailLayout = (RelativeLayout) findViewById(R.id.mailLayout);
		websiteLayout = (RelativeLayout) findViewById(R.id.websiteLayout);
		locLayout = (RelativeLayout) findViewById(R.id.locLayout);
		addressLayout = (RelativeLayout) findViewById(R.id.addressLayout);
		scaleLayout = (RelativeLayout) findViewById(R.id.scaleLayout);
		natureLayout = (RelativeLayout) findViewById(R.id.natureLayout);
		industryLayout = (RelativeLayout) findViewById(R.id.industryLayout);
		locarrow = (ImageView) findViewById(R.id.img_locarrow);
		// The arrow is sized square from the screen proportion values.
		locarrow.getLayoutParams().height = proportion.item_enter;
		locarrow.getLayoutParams().width = proportion.item_enter;
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_reject = (Button) findViewById(R.id.btn_reject);
		remarkLayout = (RelativeLayout) findViewById(R.id.remarkLayout);
		baffleLay = (RelativeLayout) findViewById(R.id.detail_baffle_layer);
		// 做一个挡版
		View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		baffleLay.addView(view);
		goBackImg = (ImageView) findViewById(R.id.img_back);
		contactListview.setDividerHeight(0);
		// backStr is read in onCreate before initUI is called, so the value is available here.
		if (!TextUtils.isEmpty(backStr)) {
			tv_back.setText(backStr);
		}
		// The back row closes the screen without setting a result, so the caller receives
		// RESULT_CANCELED.
		gobackLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		// 设置高度和宽度
		initHeightAndWidth();
	}

	/**
	 * 动态设置高度和宽度
	 */
	private void initHeightAndWidth() {
		// Rows with short values get a fixed height, while mail, website, location, address and
		// reason only get a minimum height so longer text can grow them.
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);

		titleLayout.getLayoutParams().height = proportion.titleH;
		nameLayout.getLayoutParams().height = proportion.tableRowH;
		typeLayout.getLayoutParams().height = proportion.tableRowH;
		statusLayout.getLayoutParams().height = proportion.tableRowH;
		faxLayout.getLayoutParams().height = proportion.tableRowH;
		auditStateLayout.getLayoutParams().height = proportion.tableRowH;
		reasontLayout.setMinimumHeight(proportion.tableRowH);
		postcodeLayout.getLayoutParams().height = proportion.tableRowH;
		mailLayout.setMinimumHeight(proportion.tableRowH);
		websiteLayout.setMinimumHeight(proportion.tableRowH);
		locLayout.setMinimumHeight(proportion.tableRowH);
		addressLayout.setMinimumHeight(proportion.tableRowH);
		scaleLayout.getLayoutParams().height = proportion.tableRowH;
		industryLayout.getLayoutParams().height = proportion.tableRowH;
		natureLayout.getLayoutParams().height = proportion.tableRowH;
		RelativeLayout rela1 = (RelativeLayout) findViewById(R.id.applyStatusLayout);
		RelativeLayout rela2 = (RelativeLayout) findViewById(R.id.applyLayout);
		rela1.getLayoutParams().height = proportion.tableRowH;
		rela2.getLayoutParams().height = proportion.tableRowH;

		titleLayout.getLayoutParams().height = proportion.titleH;
		tv_remark.setMinHeight(proportion.tableRowH_Reason);
		Helper.setHeightAndWidth(btn_submit, proportion.submitH, proportion.submitW);
		Helper.setHeightAndWidth(btn_reject, proportion.submitH, proportion.submitW);

		Helper.setHeightAndWidth(goBackImg, proportion.title_backH, proportion.title_backW);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, such as leaving the reject screen without submitting, is ignored and
		// this screen stays open.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case FORRESULT_REJECT:
			// An OK from either child is passed up as RESULT_OK, so the caller refreshes in the
			// same way as after a direct pass or cancel.
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case FORRESULT_MODIFY:
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first press of back closes the screen; repeats from a held key are ignored.
		// super is still called afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getRepeatCount() == 0) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created on the main thread during construction, so its messages run on the UI thread, where
	 * views can be touched. On failure the overlay is hidden and the screen stays with empty
	 * fields.
	 */
	private Handler queryHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			baffleLay.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				// Assigned before initData, which reads customer throughout.
				customer = (CustomerBean) msg.obj;
				initData();
				break;
			default:
				String err = (String) msg.obj;
				T.showShort(CAuditDetailActivity.this, err);
				break;
			}
			return true;
		}
	});
	private CustomerBean customer;

	/**
	 * Handles the DoAuditCustomerTask result. On success it reports the operation, returns
	 * RESULT_OK and closes; on failure it shows the error and keeps the screen open so the action
	 * can be retried.
	 */
	private Handler postHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			baffleLay.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				if (currentOperate == 0) {
					// Only a pass sends this broadcast, carrying the function value 22 and the
					// audit id; a cancel does not.
					Intent intent = new Intent("upload_todo_list_filter");
					intent.putExtra("function", 22);
					intent.putExtra("id", auditId);
					sendBroadcast(intent);
					T.showShort(CAuditDetailActivity.this, "客户信息已通过");
				} else if (currentOperate == 2) {
					T.showShort(CAuditDetailActivity.this, "客户信息已撤销");
				} else {
					T.showShort(CAuditDetailActivity.this, "操作成功");
				}
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			default:
				String err = (String) msg.obj;
				T.showShort(CAuditDetailActivity.this, err);
				break;

			}
			return true;
		}
	});

	/**
	 * Opens the map for the customer's stored location, reading it from the CustomerBean rather
	 * than the location field. It starts the map screen only when app.cd.isConnected() returns
	 * true and shows a message otherwise.
	 */
	private class LocListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (customer.getLocation() == null)
				return;
			LocationViewActivityIntent locIntent = new LocationViewActivityIntent();
			CAMApp app = CAMApp.getInstance();
			if (app.cd.isConnected()) {
				locIntent.setLat(customer.getLocation().getLatitude());
				locIntent.setLng(customer.getLocation().getLongitude());
				locIntent.setRadius(customer.getLocation().getAccuracy());
				locIntent.setAddr(customer.getLocation().getAddress());
				locIntent.setAddr(customer.getLocation().getAddress());
				locIntent.setFromPush(false);
				locIntent.setFromType(6);
				locIntent.startActivityWithAnimation(CAuditDetailActivity.this);
			} else {
				T.showShort(CAuditDetailActivity.this, "没有检测到网络连接，不能查看地图");
			}
		}
	}

	/*
	 * 改变监听
	 */
	public class ChangePhoneListener implements ChangeListener {

		/**
		 * Both callbacks are empty, so any change or removal reported by a PhoneRowView is ignored
		 * on this screen.
		 */
		@Override
		public void change(PhoneRowView phoneRow) {

		}

		@Override
		public void onRemove(PhoneRowView phoneRow) {

		}

	}
}
