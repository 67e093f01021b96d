/*
 * Edits an existing customer record for the audit flow and submits only what the user changed. The
 * form is filled from a CustomerBean passed in the intent, or fetched by DoGetDetailTask and
 * delivered to getHandler. The user then edits fields directly or through picker activities, whose
 * results return to onActivityResult keyed by request code. Photos are tracked in addPicList and
 * unchangedPicids. On submit, submitCustomer compares the form against the baseline `customer`,
 * builds a new bean with per-field status flags, and sends it through DoModifyTask; submitHandler
 * handles the reply. initUI must run before photoUtil, initMap and initValue, because all three
 * use the views it looks up.
 */
package com.cyvonia.cam.android.customeraudit.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.Tel;
import com.cyvonia.cam.android.customeraudit.bean.CAPhoneBean;
import com.cyvonia.cam.android.customeraudit.task.DoGetDetailTask;
import com.cyvonia.cam.android.customeraudit.task.DoModifyTask;
import com.cyvonia.cam.android.customerinfo.activity.AddcontactActivity;
import com.cyvonia.cam.android.customerinfo.activity.AllTypeActivity;
import com.cyvonia.cam.android.customerinfo.activity.AssignActivity;
import com.cyvonia.cam.android.customerinfo.activity.LocationActivity;
import com.cyvonia.cam.android.customerinfo.adapter.AddContactAdapter;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.bean.CustomerContact;
import com.cyvonia.cam.android.customerinfo.bean.StaffBaseInfo;
import com.cyvonia.cam.android.customerinfo.commom.CustomerContant;
import com.cyvonia.cam.android.customerinfo.util.CIPhotoUtil;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.customerinfo.view.PhoneRowView;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.check.LocationListener;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.VerifyPhoneNumUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

/**************************************************/
//修改客户页面
/*************************************************/
public class ModifyCActivity extends BaseWatcherActivity {

	private EditText edt_name, edt_fax_acode, edt_fax_extension, edt_postcode,
			edt_address, edt_mail, edt_website, edt_remark;
	private EditText edt_fax_number;

	private RelativeLayout titleLayout;

	private TextView tv_status, tv_type, tv_loc, tv_scale, tv_industry,
			tv_nature, tv_assign;

	/**
	 * Extra key read under request code 1004 to find which entry of contactsList to overwrite when
	 * the edited contact has no id.
	 */
	public static final String INTENT_POSITION = "position";

	/**
	 * Extra key for the fallback customer. It is used when no "customer" extra is passed and no
	 * audit id is given.
	 */
	public static final String EXTRA_LASTCUSTOMER = "extra_lastcustomer";

	private TextView backTv;

	private RelativeLayout nameLayout;

	private Button submit;

	/**
	 * Phone field that a picked address-book number is written into (request code 101).
	 * ChangePhoneListener.change sets it to the row that last reported a change, so it is null
	 * until some row has done so.
	 */
	private EditText cur_edt_phone;

	private ImageView goBackImg, addPhoneImg, statusarrow, typearrow,
			locarrow, scalearrow, naturearrow, industryarrow, addcontactarrow,
			assignarrow, addressarrow;

	private RelativeLayout typeLayout, statusLayout, locLayout;

	/**
	 * Overlay with a progress bar, shown while a task or photo batch is running and hidden again
	 * by the handlers.
	 */
	public RelativeLayout baffleLay;

	private AddContactAdapter addContactAdapter;

	/**
	 * Holds one PhoneRowView per phone number. Its child count decides whether the add-phone row
	 * is shown, and submitCustomer and hasphone read the numbers from it.
	 */
	public LinearLayout phoneContentLayout;

	/**
	 * Location currently chosen for the customer. initValue seeds it from the bean, request code
	 * 1003 replaces it, and submitCustomer sends it and compares it with the baseline.
	 */
	private ChatLocation location;

	/**
	 * `customer` is the baseline that submitCustomer diffs the form against. `lastCustomer` is the
	 * bean shown in the form when it came from the intent's fallback extra or from the detail
	 * task.
	 */
	private CustomerBean customer, lastCustomer;

	private CAMApp app;

	private CustomerToolKit toolkit;

	private RelativeLayout faxLayout, postcodeLayout, mailLayout,
			websiteLayout, addressLayout, addPhoneLay, scaleLayout,
			natureLayout, industryLayout, addcontactLayout, assignLayout;

	private ForScrollListView contactListview;

	private DelPicReceiver delPicReceiver;

	private Tel tel;

	/**
	 * Contacts shown by addContactAdapter. initValue may replace it with the bean's own list, so
	 * later adds and edits change that list in place.
	 */
	private ArrayList<CustomerContact> contactsList;

	private ArrayList<StaffBaseInfo> allocations;

	/**
	 * Selected enum codes for the picker rows. -1 means nothing is chosen; verify refuses to
	 * submit while status is still -1.
	 */
	private int status = -1, type = -1, scale = -1, nature = -1,
			industry = -1;

	private RelativeLayout btnLay, gobackLayout;

	private LayoutProportion proportion;

	private NoScrollGrid picGrid;

	private CIPhotoUtil photoUtil;

	/**
	 * When this is non-empty, onCreate loads the record through DoGetDetailTask instead of using
	 * the intent's bean.
	 */
	private String auditId;

	private String backStr;

	private LocationListener mListener = null;
	// 服务
	private static LocationClient position;

	/**
	 * Set once a location comes back from LocationActivity. It makes submitCustomer flag the
	 * location as changed without comparing addresses.
	 */
	private boolean hasLocChange = false;
	/**
	 * Photos added during this edit and not yet uploaded. addHandler and request code 1025 fill
	 * it, and upLoadPic sends it after a successful submit.
	 */
	private ArrayList<PicInfo> addPicList = new ArrayList<PicInfo>();
	/**
	 * File ids of photos that were already on the record and are still kept. DelPicReceiver
	 * removes an id when that photo is deleted, and the list goes out with the submission.
	 */
	private ArrayList<String> unchangedPicids = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_addcustomer);
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		toolkit = new CustomerToolKit();
		contactsList = new ArrayList<CustomerContact>();
		customer = (CustomerBean) getIntent().getSerializableExtra("customer");
		lastCustomer = (CustomerBean) getIntent().getSerializableExtra(
				EXTRA_LASTCUSTOMER);
		auditId = getIntent().getStringExtra("auditid");
		backStr = getIntent().getStringExtra("back");
		// Looks up all views and wires the listeners. It has to come before CIPhotoUtil, which
		// needs picGrid, and before initValue, which writes into the views.
		initUI();
		photoUtil = new CIPhotoUtil(this, picGrid, app, 28, 9);
		// Photos that CIPhotoUtil reports as added are routed to addHandler, which appends them to
		// addPicList.
		photoUtil.addHandler = addHandler;
		initMap();
		// With no audit id, the intent's "customer" bean fills the form and also serves as the
		// baseline. With only the fallback bean, setCustomer derives a baseline from it. With
		// neither, the screen closes with a toast.
		if (TextUtils.isEmpty(auditId)) {
			if (customer != null) {
				initValue(customer);
			} else if (lastCustomer != null) {
				initValue(lastCustomer);
				setCustomer(lastCustomer);
			} else {
				T.showLong(this, "无法获取客户信息，请稍后重试");
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		} else {
			// The detail arrives asynchronously in getHandler. Until then the form stays empty,
			// and `customer` keeps whatever the intent supplied.
			DoGetDetailTask task = new DoGetDetailTask(this, getHandler, null);
			task.exe(auditId);
		}
	}

	private void setCustomer(CustomerBean customers) {
		customer = new CustomerBean();
		if (!TextUtils.isEmpty(customers.getCustomerid())) {
			customer.setCustomerid(customers.getCustomerid());
		}
		if (customers.getNamestatus() == 0
				&& !TextUtils.isEmpty(customers.getName())) {
			customer.setName(customers.getName());
		} else {
			// The name is never left null, because submitCustomer calls equals on the baseline
			// name.
			customer.setName("");
		}
		if (customers.getStatestatus() == 0) {
			customer.setState(customers.getState());
		}
		if (customers.getTypestatus() == 0) {
			customer.setType(customers.getType());
		}
		if (customers.getFaxstatus() == 0 && customers.getFax() != null) {
			Tel tel = new Tel();
			if (!TextUtils.isEmpty(customers.getFax().getAreaCode())) {
				tel.setAreaCode(customers.getFax().getAreaCode());
			}
			if (!TextUtils.isEmpty(customers.getFax().getNumber())) {
				tel.setNumber(customers.getFax().getNumber());
			}
			if (!TextUtils.isEmpty(customers.getFax().getExtension())) {
				tel.setExtension(customers.getFax().getExtension());
			}
			customer.setFax(tel);
		}
		if (customers.getZipcodestatus() == 0
				&& !TextUtils.isEmpty(customers.getZipcode())) {
			customer.setZipcode(customers.getZipcode());
		}
		if (customers.getEmailstatus() == 0
				&& !TextUtils.isEmpty(customers.getEmail())) {
			customer.setEmail(customers.getEmail());
		}
		if (customers.getWebsitestatus() == 0
				&& !TextUtils.isEmpty(customers.getWebsite())) {
			customer.setWebsite(customers.getWebsite());
		}
		// Rebuilds the location with accuracy 0 and a null address turned into an empty string.
		if (customers.getLocstatus() == 0 && customers.getLocation() != null) {
			double latitude = customers.getLocation().getLatitude();
			double longitude = customers.getLocation().getLongitude();
			String address = customers.getLocation().getAddress();
			if (address == null) {
				address = "";
			}
			float accuracy = 0;
			ChatLocation chatLocation = new ChatLocation(latitude, longitude,
					accuracy, address);
			customer.setLocation(chatLocation);
		}
		if (customers.getAddressstatus() == 0
				&& !TextUtils.isEmpty(customers.getAddress())) {
			customer.setAddress(customers.getAddress());
		}
		if (customers.getScalestatus() == 0) {
			customer.setScale(customers.getScale());
		}
		if (customers.getIndustrystatus() == 0) {
			customer.setIndustry(customers.getIndustry());
		}
		if (customers.getNaturestatus() == 0) {
			customer.setNature(customers.getNature());
		}
		if (customers.getRemarkstatus() == 0
				&& !TextUtils.isEmpty(customers.getRemark())) {
			customer.setRemark(customers.getRemark());
		}
	}

	/**
	 * what 0 carries the fetched CustomerBean, which becomes lastCustomer and fills the form. Any
	 * other code carries an error string; the submit button is then hidden, so nothing can be sent
	 * without loaded data.
	 */
	private Handler getHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			baffleLay.setVisibility(View.GONE);
			if (msg.what == 0) {
				lastCustomer = (CustomerBean) msg.obj;
				submit.setVisibility(View.VISIBLE);
				initValue(lastCustomer);
			} else {
				T.showShort(ModifyCActivity.this, (String) msg.obj);
				submit.setVisibility(View.GONE);
			}
			return true;
		}
	});

	/**
	 * Copies the bean into the views and seeds the status, type, scale, nature and industry codes.
	 * This lets untouched picker rows submit their existing values. Empty text fields are skipped,
	 * so any text already in those views is left as it is.
	 */
	private void initValue(CustomerBean customer) {
		if (!TextUtils.isEmpty(customer.getName())) {
			edt_name.setText(customer.getName());
		}
		status = customer.getState();
		tv_status.setText(toolkit.getStateString(customer.getState()));

		type = customer.getType();
		tv_type.setText(toolkit.getTypeString(customer.getType()));

		if (customer.getFax() != null) {
			edt_fax_acode.setText(customer.getFax().getAreaCode());
			edt_fax_number.setText(customer.getFax().getNumber());
			edt_fax_extension.setText(customer.getFax().getExtension());
		}
		if (!TextUtils.isEmpty(customer.getZipcode())) {
			edt_postcode.setText(customer.getZipcode());
		}
		if (!TextUtils.isEmpty(customer.getEmail())) {
			edt_mail.setText(customer.getEmail());
		}
		if (!TextUtils.isEmpty(customer.getWebsite())) {
			edt_website.setText(customer.getWebsite());
		}
		if (customer.getLocation() != null) {
			// Also stores the location so LocListener and submitCustomer start from the record's
			// position.
			tv_loc.setText(customer.getLocation().getAddress());
			location = customer.getLocation();
		}
		if (!TextUtils.isEmpty(customer.getAddress())) {
			edt_address.setText(customer.getAddress());
		}
		scale = customer.getScale();
		tv_scale.setText(toolkit.getScaleString(customer.getScale()));
		nature = customer.getNature();
		tv_nature.setText(toolkit.getNatureString(customer.getNature()));
		industry = customer.getIndustry();
		tv_industry.setText(toolkit.getIndustryString(customer.getIndustry()));
		if (!TextUtils.isEmpty(customer.getRemark())) {
			edt_remark.setText(customer.getRemark());
		}

		// The single phone field becomes the first row. Example: phone "1" plus a phone list of
		// two gives three rows.
		if (!TextUtils.isEmpty(customer.getPhone())) {
			PhoneRowView phoneView = new PhoneRowView(this, app,
					new ChangePhoneListener(), customer.getPhone(), null);
			phoneContentLayout.addView(phoneView);
		}
		if (customer.getPhoneList() != null && customer.getPhoneList().size() > 0) {
			for (int i = 0; i < customer.getPhoneList().size(); i++) {
			    PhoneRowView phoneView = new PhoneRowView(this, app,
						new ChangePhoneListener(), (String) customer.getPhoneList().get(i), null);
			    phoneContentLayout.addView(phoneView);
			}
		} else if (customer.getCaPhoneList() != null && customer.getCaPhoneList().size() > 0) {
			for (int i = 0; i < customer.getCaPhoneList().size(); i++) {
				if (((CAPhoneBean) customer.getCaPhoneList().get(i)).phonestatus != 2) {
					PhoneRowView phoneView = new PhoneRowView(this, app,
							new ChangePhoneListener(), ((CAPhoneBean) customer.getCaPhoneList().get(i)).phone, null);
					phoneContentLayout.addView(phoneView);
				}
			}
		}
		// At five or more rows the add-phone row is hidden; below five it is shown.
		if (phoneContentLayout.getChildCount() >= 5) {
			addPhoneLay.setVisibility(View.GONE);
		} else {
			addPhoneLay.setVisibility(View.VISIBLE);
		}
		if (customer.getContacts() != null && customer.getContacts().size() > 0) {
			contactsList = customer.getContacts();
			contactListview.setVisibility(View.VISIBLE);
		}
		// The adapter is created even when there are no contacts, so request codes 1001 and 1004
		// always have an adapter to notify.
		addContactAdapter = new AddContactAdapter(this, app, contactsList,
				null, true);
		contactListview.setAdapter(addContactAdapter);
		// Existing photos are recorded as unchanged and drawn without the red square before being
		// handed to photoUtil.
		if (customer.pics != null && customer.pics.size() > 0) {
			for (int i = 0; i < customer.pics.size(); i++) {
				unchangedPicids.add(customer.pics.get(i).getFileId());
				customer.pics.get(i).showRedSquare = false;
			}
			photoUtil.setPic(customer.pics);
		}
	}

	/**
	 * Configures the location client: high-accuracy mode, bd09ll coordinates, GPS on and address
	 * lookup included. Locating does not start here; it starts when the address arrow is tapped.
	 */
	private void initMap() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(4000);// 设置发起定位请求的间隔时间为4000ms
		option.setTimeOut(20);// 设置超时时间
		option.setOpenGps(true);// 使用GPS
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		try {
			// The privacy agreement is set before the client is constructed. If construction
			// throws, the stack trace is printed and position keeps its earlier value, possibly
			// null.
			LocationClient.setAgreePrivacy(true);
			position = new LocationClient(CAMApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}

		CAMLog.v("respone", "UpLocationService onCreate");
		// RefreshLocation receives each fix through this listener and writes the resolved address
		// into edt_address.
		mListener = new LocationListener(this, position);
		mListener.setRefreshLocationistener(new RefreshLocation());
		position.registerLocationListener(mListener); // 注册监听函数
		position.setLocOption(option);
	}

	private void initUI() {
		TextView title = (TextView) findViewById(androidx.media.R.id.title);
		title.setText("修改客户");
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		btnLay = (RelativeLayout) findViewById(R.id.customer_btn);
		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_fax_acode = (EditText) findViewById(R.id.edt_fax_acode);
		edt_fax_number = (EditText) findViewById(R.id.edt_fax_number);
		edt_fax_extension = (EditText) findViewById(R.id.edt_fax_extension);
		edt_address = (EditText) findViewById(R.id.edt_address);
		edt_postcode = (EditText) findViewById(R.id.edt_postcode);
		edt_mail = (EditText) findViewById(R.id.edt_mail);
		edt_website = (EditText) findViewById(R.id.edt_website);
		edt_remark = (EditText) findViewById(R.id.edt_remark);
		submit = (Button) findViewById(R.id.customer_submit_btn);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_assign = (TextView) findViewById(R.id.tv_assign);
		tv_scale = (TextView) findViewById(R.id.tv_scale);
		tv_industry = (TextView) findViewById(R.id.tv_industry);
		tv_nature = (TextView) findViewById(R.id.tv_nature);
		backTv = (TextView) findViewById(R.id.customer_back_tv);
		contactListview = (ForScrollListView) findViewById(R.id.contact_listview);
		goBackImg = (ImageView) findViewById(R.id.img_back);
		statusarrow = (ImageView) findViewById(R.id.img_statusarrow);
		typearrow = (ImageView) findViewById(R.id.img_typearrow);
		locarrow = (ImageView) findViewById(R.id.img_locarrow);
		addressarrow = (ImageView) findViewById(R.id.img_addressarrow);
		scalearrow = (ImageView) findViewById(R.id.img_scalearrow);
		naturearrow = (ImageView) findViewById(R.id.img_naturearrow);
		industryarrow = (ImageView) findViewById(R.id.img_industryarrow);
		assignarrow = (ImageView) findViewById(R.id.img_assignarrow);
		addcontactarrow = (ImageView) findViewById(R.id.img_addcontactarrow);
		addPhoneImg = (ImageView) findViewById(R.id.add_phone_img);
		tv_loc = (TextView) findViewById(R.id.tv_loc);
		nameLayout = (RelativeLayout) findViewById(com.huawei.updatesdk.R.id.name_layout);
		typeLayout = (RelativeLayout) findViewById(R.id.type_layout);
		statusLayout = (RelativeLayout) findViewById(R.id.status_layout);
		phoneContentLayout = (LinearLayout) findViewById(R.id.phone_content_layout);
		faxLayout = (RelativeLayout) findViewById(R.id.fax_layout);
		postcodeLayout = (RelativeLayout) findViewById(R.id.postcode_layout);
		mailLayout = (RelativeLayout) findViewById(R.id.mail_layout);
		websiteLayout = (RelativeLayout) findViewById(R.id.website_layout);
		locLayout = (RelativeLayout) findViewById(R.id.loc_layout);
		addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
		scaleLayout = (RelativeLayout) findViewById(R.id.scale_layout);
		industryLayout = (RelativeLayout) findViewById(R.id.industry_layout);
		natureLayout = (RelativeLayout) findViewById(R.id.nature_layout);
		addcontactLayout = (RelativeLayout) findViewById(R.id.addcontact_layout);
		baffleLay = (RelativeLayout) findViewById(R.id.addcustome_baffle_layer);

		picGrid = (NoScrollGrid) findViewById(R.id.pic_grid);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflates the progress-bar plate into the overlay once; the handlers only toggle the
		// overlay's visibility.
		View view = inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(bar);
		baffleLay.addView(view);
		addPhoneLay = (RelativeLayout) findViewById(R.id.add_phone_layout);
		assignLayout = (RelativeLayout) findViewById(R.id.assign_layout);
		gobackLayout = (RelativeLayout) findViewById(R.id.back_layout);

		// The back label shows the caller's text when one was passed in the "back" extra.
		if (!StringUtil.isEmpty(backStr)) {
			backTv.setText(backStr);
		}
		// Sizes come from the app-wide LayoutProportion rather than from the layout XML.
		titleLayout.getLayoutParams().height = proportion.titleH;
		nameLayout.getLayoutParams().height = proportion.tableRowH;
		submit.getLayoutParams().width = proportion.submitW;
		submit.getLayoutParams().height = proportion.submitH;

		// The button area is twice the submit button's height.
		btnLay.getLayoutParams().height = proportion.submitH * 2;

		statusarrow.getLayoutParams().height = proportion.item_enter;
		statusarrow.getLayoutParams().width = proportion.item_enter;
		typearrow.getLayoutParams().height = proportion.item_enter;
		typearrow.getLayoutParams().width = proportion.item_enter;
		locarrow.getLayoutParams().height = proportion.item_enter;
		locarrow.getLayoutParams().width = proportion.item_enter;
		scalearrow.getLayoutParams().height = proportion.item_enter;
		scalearrow.getLayoutParams().width = proportion.item_enter;
		naturearrow.getLayoutParams().height = proportion.item_enter;
		naturearrow.getLayoutParams().width = proportion.item_enter;
		industryarrow.getLayoutParams().height = proportion.item_enter;
		industryarrow.getLayoutParams().width = proportion.item_enter;
		assignarrow.getLayoutParams().height = proportion.item_enter;
		assignarrow.getLayoutParams().width = proportion.item_enter;
		addressarrow.getLayoutParams().height = proportion.item_enter;
		addressarrow.getLayoutParams().width = proportion.item_enter;
		addcontactarrow.getLayoutParams().height = proportion.item_enter;
		addcontactarrow.getLayoutParams().width = proportion.item_enter;
		// The add-phone icon is half a table row square.
		addPhoneImg.getLayoutParams().height = (int) (proportion.tableRowH * 0.5);
		addPhoneImg.getLayoutParams().width = (int) (proportion.tableRowH * 0.5);

		nameLayout.getLayoutParams().height = proportion.tableRowH;
		typeLayout.getLayoutParams().height = proportion.tableRowH;
		statusLayout.getLayoutParams().height = proportion.tableRowH;
		faxLayout.getLayoutParams().height = proportion.tableRowH;
		postcodeLayout.getLayoutParams().height = proportion.tableRowH;
		mailLayout.getLayoutParams().height = proportion.tableRowH;
		websiteLayout.getLayoutParams().height = proportion.tableRowH;
		locLayout.setMinimumHeight(proportion.tableRowH);
		addressLayout.getLayoutParams().height = proportion.tableRowH;
		scaleLayout.getLayoutParams().height = proportion.tableRowH;
		addPhoneLay.getLayoutParams().height = proportion.tableRowH;
		industryLayout.getLayoutParams().height = proportion.tableRowH;
		natureLayout.getLayoutParams().height = proportion.tableRowH;
		addcontactLayout.getLayoutParams().height = proportion.tableRowH;
		assignLayout.getLayoutParams().height = proportion.tableRowH;
		gobackLayout.getLayoutParams().height = proportion.tableRowH;
		// This later assignment replaces the titleH set above, so the title bar ends up one table
		// row high.
		titleLayout.getLayoutParams().height = proportion.tableRowH;
		edt_remark.setMinHeight(proportion.tableRowH_Reason);
		edt_fax_acode.getLayoutParams().width = proportion.office_phone_acodeW;
		edt_fax_extension.getLayoutParams().width = proportion.office_phone_acodeW;
		edt_fax_acode.getLayoutParams().height = proportion.office_phone_centerH;
		edt_fax_number.getLayoutParams().height = proportion.office_phone_centerH;
		edt_fax_extension.getLayoutParams().height = proportion.office_phone_centerH;
		Helper.setHeightAndWidth(goBackImg, proportion.title_backH, proportion.title_backW);
		contactListview.setDividerHeight(0);
		// The assignee row and its divider are hidden on this screen, although AssignListener is
		// still attached to the row.
		assignLayout.setVisibility(View.GONE);
		findViewById(R.id.assignLine).setVisibility(View.GONE);
		initEvent();
	}

	private void initEvent() {
		typeLayout.setOnClickListener(new TypeListener());
		statusLayout.setOnClickListener(new StatusListener());
		locLayout.setOnClickListener(new LocListener());
		scaleLayout.setOnClickListener(new ScaleListener());
		industryLayout.setOnClickListener(new IndustryListener());
		natureLayout.setOnClickListener(new NatureListener());
		addcontactLayout.setOnClickListener(new AddcontactListener());
		assignLayout.setOnClickListener(new AssignListener());
		addPhoneLay.setOnClickListener(new AddphoneListener());
		// Both the row and its icon add a phone row.
		addPhoneImg.setOnClickListener(new AddphoneListener());
		submit.setOnClickListener(new SaveListener());
		gobackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyCActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		addressarrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Starts location updates. RefreshLocation stops the client after the first result
				// it handles.
				position.start();
			}
		});
	}

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode,
			 Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);
	     // Results other than RESULT_OK are ignored for every request code. Codes 0 to 4 come from
	     // the AllTypeActivity pickers, which return a display "title" and the chosen "valure"
	     // code.
	     if (resultCode == RESULT_OK) {
	         String title = data.getStringExtra("title");
	         int value = data.getIntExtra("valure", 0);
	         switch (requestCode) {
	         case 0:// 状态
	             status = value;
	             tv_status.setText(title);
	             break;
	         case 1:// 类型
	             tv_type.setText(title);
	             type = value;
	             break;
	         case 2:// 规模
	             tv_scale.setText(title);
	             scale = value;
	             break;
	         case 3:// 性质
	             tv_nature.setText(title);
	             nature = value;
	             break;
	         case 4:// 行业
	             tv_industry.setText(title);
	             industry = value;
	             break;
	         case 101:
	         	if (resultCode != RESULT_OK){
	                return;
	            }
	            // 获得手机通讯录联系人信息
	            ContentResolver reContentResolverol = getContentResolver();
	            /*
	              *  ContentProvider展示数据类似一个单个数据库表 ContentResolver实例带的方法可实现找到指定的ContentProvider并获取到ContentProvider的数据
	            */
	            /*
	             * 返回的Cursor是一个遍历查询结果的接口
	             */
	            long contactId = Long.parseLong(data.getData().getEncodedPath().toString().substring(6));
	            // Looks up the phone row whose _ID matches the id taken from the returned URI.
	            // When several rows match, each one overwrites the field, so the last number wins.
	            // Spaces are removed so numbers typed in segments still fit the field.
	            Cursor cursor2 = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, CustomerContant.PHONES_PROJECTION, ContactsContract.CommonDataKinds.Phone._ID + "="+ contactId, null, null);
	            if (null != cursor2) {
	                //获得DATA表中的电话号码，条件为联系人ID,因为手机号码可能会有多个  
	                while (cursor2.moveToNext()) {
	                        // 取得电话号码
	                        String phoneNumber = cursor2.getString(0);
	                        phoneNumber = CustomerToolKit.replaceBlank(phoneNumber);//去除电话号码中的全部空格，适应分段输入的电话号码
	                        cur_edt_phone.setText(phoneNumber);
	                }  
	                //记得要把cursor2给close掉  
	                cursor2.close();
	            }
	            
	            break;
	         case 1001:
	             CustomerContact contact = (CustomerContact) data
	                     .getSerializableExtra("contact");
	             if (contact != null) {
	                 // Appends the new contact and makes the list visible in case it was hidden
	                 // because there were no contacts.
	                 contactsList.add((CustomerContact) contact);
	                 addContactAdapter.notifyDataSetChanged();
	                 contactListview.setVisibility(View.VISIBLE);
	             }
	             break;
	         case 1002: // 选择分配人
	             // Builds the assignee label. Up to two names are joined with "、". With more, the
	             // first two are shown plus a count. Example: three people A, B, C give "A、B等3人".
	             allocations = (ArrayList<StaffBaseInfo>) data
	                     .getSerializableExtra("allocations");
	             if (allocations != null) {
	                 String names = "";
	                 int size = allocations.size();
	                 if (size <= 2) {
	                     for (int i = 0; i < size; i++) {
	                         if (i != size - 1) {
	                             names += allocations.get(i).getName() + "、";
	                         } else {
	                             names += allocations.get(i).getName();
	                         }
	                     }
	                 } else {
	                     for (int i = 0; i < 2; i++) {
	                         if (i != 1) {
	                             names += allocations.get(i).getName() + "、";
	                         } else {
	                             names += allocations.get(i).getName() + "等"
	                                     + size + "人";
	                         }
	                     }
	                 }
	                 tv_assign.setText(names);
	             }
	             break;
	         case 1003: // 客户地址
	             location = (ChatLocation) data.getSerializableExtra("location");
	             if (location != null) {
	                 // A returned location always counts as changed. The street address is filled
	                 // in only when the user has not typed one.
	                 hasLocChange = true;
	                 String address = data.getStringExtra("address");
	                 tv_loc.setText(location.getAddress());
	                 String address2 = edt_address.getText().toString().trim();
	                 if (address2 == null || address2.equals("")) {
	                     edt_address.setText(address);
	                 }
	             } else {
	                 // A null location only clears the label; the stored location is set to null
	                 // by the assignment above.
	                 tv_loc.setText("");
	             }
	             break;
	         case 1004:
	             CustomerContact contact2 = (CustomerContact) data
	                     .getSerializableExtra("contact");
	             // A contact without an id is matched by list position, with position 0 as the
	             // default. Otherwise the first contact with the same id is updated in place and
	             // the search stops.
	             if (TextUtils.isEmpty(contact2.getId())) {
	                 int position = data.getIntExtra(INTENT_POSITION, 0);
	                 CustomerContact contact3 = contactsList.get(position);
	                 contact3.setName(contact2.getName());
	                 contact3.setGender(contact2.getGender());
	                 contact3.setPhone(contact2.getPhone());
	                 contact3.setTelephone(contact2.getTelephone());
	                 contact3.setQQ(contact2.getQQ());
	                 contact3.setEmail(contact2.getEmail());
	                 contact3.setBirthday(contact2.getBirthday());
	                 contact3.setDuty(contact2.getDuty());
	                 contact3.setHobby(contact2.getHobby());
	                 contact3.setRemark(contact2.getRemark());
	                 
	                 addContactAdapter.notifyDataSetChanged();
	             } else {
	                 for (int i = 0; i < contactsList.size(); i++) {
	                     CustomerContact contact3 = contactsList.get(i);
	                     if (contact2.getId().equals(contact3.getId())) {
	                         contact3.setName(contact2.getName());
	                         contact3.setGender(contact2.getGender());
	                         contact3.setPhone(contact2.getPhone());
	                         contact3.setTelephone(contact2.getTelephone());
	                         contact3.setQQ(contact2.getQQ());
	                         contact3.setEmail(contact2.getEmail());
	                         contact3.setBirthday(contact2.getBirthday());
	                         contact3.setDuty(contact2.getDuty());
	                         contact3.setHobby(contact2.getHobby());
	                         contact3.setRemark(contact2.getRemark());
	                         addContactAdapter.notifyDataSetChanged();
	                         break;
	                     }
	                 }
	             }
	             break;
	         case 1024:// 单一上传图片
	             // A path goes to photoUtil as message 1024 carrying the path. In every case
	             // without a path, an empty 1024 message is sent instead.
	             if (data != null) {
	                 Bundle bundle = data.getExtras();
	                 if (bundle != null) {
	                     String imagePath = bundle.getString("picname");
	                     if (imagePath != null && !imagePath.equals("")) {
	                         Message msg = new Message();
	                         msg.obj = imagePath;
	                         msg.what = 1024;
	                         photoUtil.getNotifyChangePhoto().sendMessage(msg);
	                     } else {
	                         photoUtil.getNotifyChangePhoto().sendEmptyMessage(
	                                 1024);
	                     }
	                 } else {
	                     photoUtil.getNotifyChangePhoto().sendEmptyMessage(1024);
	                 }
	             } else {
	                 photoUtil.getNotifyChangePhoto().sendEmptyMessage(1024);
	             }
	
	             break;
	         case 1025: // 预览回退
	             ArrayList<PicInfo> list = (ArrayList<PicInfo>) data
	                     .getSerializableExtra("piclist");
	             Message m = new Message();
	             m.what = 1025;
	             m.obj = list;
	             // addPicList is rebuilt from the preview result, keeping only pictures whose
	             // isAdd is 2. The whole list is then passed to photoUtil under code 1025.
	             addPicList.clear();
	             if (list != null && list.size() > 0) {
	                 for (int j = 0; j < list.size(); j++) {
	                     if (list.get(j).getIsAdd() == 2) {
	                         addPicList.add((PicInfo) list.get(j));
	                     }
	                 }
	             }
	             photoUtil.getNotifyChangePhoto().sendMessage(m);
	             break;
	         case 1026:// 从相册中选择图片
	             if (data != null) {
	                 Uri uri = data.getData();
	                 String[] proj = { MediaStore.Images.Media.DATA };
	                 // Resolves the gallery URI to a file path through the MediaStore DATA column
	                 // and sends it to photoUtil as code 1028.
	                 Cursor actualimagecursor = getContentResolver().query(uri, proj, null,
	                         null, null);
	                 if (actualimagecursor != null) {
	
	                     int actual_image_column_index = actualimagecursor
	                             .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	                     actualimagecursor.moveToFirst();
	                     String img_path = actualimagecursor
	                             .getString(actual_image_column_index);
	
	                     Message msg = new Message();
	                     msg.what = 1028;// 添加到图片列表
	                     msg.obj = img_path;
	                     photoUtil.getNotifyChangePhoto().sendMessage(msg);
	                 } else {
	                     Toast.makeText(this, "存储卡中未找到该图片",
	                             Toast.LENGTH_LONG).show();
	                 }
	
	             } else {
	                 Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
	
	             }
	
	             break;
	         case 1027:// 多选图片
	             if (data != null) {
	                 // Shows the overlay while the selected paths are handed to photoUtil as code
	                 // 1028.
	                 baffleLay.setVisibility(View.VISIBLE);
	                 ArrayList<String> imagelist = data
	                         .getStringArrayListExtra(PhotoActivity.PATHS);
	                 Message msg = new Message();
	                 msg.what = 1028;// 添加到图片列表
	                 msg.obj = imagelist;
	                 photoUtil.getNotifyChangePhoto().sendMessage(msg);
	             } else {
	                 Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
	             }
	
	             break;
	         case 9797:
	         	// Asks for the address-book permission again.
	         	getPermission();
	         	break;
	         default:
	             break;
	         }
	     }
	 }
	 /**
	  * Requests READ_CONTACTS. Nothing happens when it is granted; a denial only shows a toast.
	  */
	 private void getPermission() {
			String[] PERMISSIONS = new String[]{Manifest.permission.READ_CONTACTS};
			Helper.getPermission(this, PERMISSIONS, new PermissionManager.PermissionsListener(){
				@Override
				public void onPermissionGranted() {
				}
				@Override
				public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedList) {
					super.onPermissionDenied(deniedList);
					T.showShort(ModifyCActivity.this, "无通讯录权限");
				}

			});
		}
	/**
	 * Opens the add-contact screen; the new contact returns under request code 1001.
	 */
	private class AddcontactListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ModifyCActivity.this,
					AddcontactActivity.class);
			startActivityForResult(intent, 1001);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Passes the current assignees to AssignActivity; the selection returns under request code
	 * 1002.
	 */
	private class AssignListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ModifyCActivity.this,
					AssignActivity.class);
			intent.putExtra("allocations", allocations);
			startActivityForResult(intent, 1002);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	// 初始化分配人为创建人本人
	@SuppressWarnings("unused")
	private void initDirector() {
		allocations = new ArrayList<StaffBaseInfo>();
		StaffBaseInfo staff = new StaffBaseInfo();
		staff.setDirector(true);
		staff.setId(app.getSelfId());
		staff.setName(CAMApp.uname);
		allocations.add(staff);
		tv_assign.setText(CAMApp.uname);
	}

	/**
	 * Adds an empty phone row, then hides the add row once there are five or more rows.
	 */
	private class AddphoneListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			PhoneRowView phoneView = new PhoneRowView(ModifyCActivity.this,
					app, new ChangePhoneListener(), null, null);
			phoneContentLayout.addView(phoneView);
			if (phoneContentLayout.getChildCount() >= 5) {
				addPhoneLay.setVisibility(View.GONE);
			} else {
				addPhoneLay.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Callback shared by every PhoneRowView. Removing a row always shows the add row again. A
	 * change records that row's field as the target for the address-book pick.
	 */
	public class ChangePhoneListener implements PhoneRowView.ChangeListener {
		@Override
		public void onRemove(PhoneRowView row) {
			phoneContentLayout.removeView(row);
			addPhoneLay.setVisibility(View.VISIBLE);
		}

		@Override
		public void change(PhoneRowView row) {
			cur_edt_phone = row.edt_phone;

		}
	}

	/**
	 * Each picker listener opens AllTypeActivity with "valure" equal to its request code (0
	 * status, 1 type, 2 scale, 3 nature, 4 industry). onActivityResult uses that code to choose
	 * which field to update.
	 */
	private class StatusListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ModifyCActivity.this, AllTypeActivity.class);
			intent.putExtra("valure", 0);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * The location screen starts from the current location if one is set. Otherwise it uses the
	 * baseline's location, then lastCustomer's. The result returns under request code 1003.
	 */
	private class LocListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ModifyCActivity.this, LocationActivity.class);
			if (location == null) {
				if (customer != null && customer.getLocation() != null) {
					intent.putExtra("location", customer.getLocation());
				} else if (lastCustomer != null
						&& lastCustomer.getLocation() != null) {
					intent.putExtra("location", lastCustomer.getLocation());
				}
			} else {
				intent.putExtra("location", location);
			}
			intent.putExtra("back", "客户修改");
			intent.putExtra("isFromCustomerInfo", true);
			startActivityForResult(intent, 1003);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private class TypeListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ModifyCActivity.this, AllTypeActivity.class);
			intent.putExtra("valure", 1);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private class ScaleListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ModifyCActivity.this, AllTypeActivity.class);
			intent.putExtra("valure", 2);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private class NatureListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ModifyCActivity.this, AllTypeActivity.class);
			intent.putExtra("valure", 3);
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private class IndustryListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ModifyCActivity.this, AllTypeActivity.class);
			intent.putExtra("valure", 4);
			startActivityForResult(intent, 4);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Validates, then builds a new bean in which every changed field carries status 1. Unchanged
	 * enum fields are sent as -1. When the baseline has no customer id, the bean is treated as new
	 * and every text, location and nature status is forced to 1. force is false from the save
	 * button and true when the user confirms the dialog shown for reply code 500.
	 */
	public void submitCustomer(boolean force) {
		// verify returns true on an error and has already shown a toast, so the submission stops
		// here.
		if (verify()) {
			return;
		}
		baffleLay.setVisibility(View.VISIBLE);
		CustomerBean customer = new CustomerBean();
		// 客户id
		String name = edt_name.getText().toString().trim();
		boolean isAdd = false;
		if (!TextUtils.isEmpty(this.customer.getCustomerid())) {
			customer.setCustomerid(this.customer.getCustomerid());
		} else {
			isAdd = true;
		}
		// 名称
		customer.setName(name);
		if (!this.customer.getName().equals(name)) {
			customer.setNamestatus(1);
		}
		// 状态
		if (status == this.customer.getState() && !isAdd) {
			customer.setState(-1);
		} else {
			customer.setState(status);
		}
		// 类型
		if (type == this.customer.getType() && !isAdd) {
			customer.setType(-1);
		} else {
			customer.setType(type);
		}
		// 邮政编码
		String zipCode = edt_postcode.getText().toString();
		customer.setZipcode(zipCode);
		// Text fields share one rule: status 1 when exactly one of baseline and form is empty, or
		// when both are non-empty and different. Example: zip "100000" changed to "" sets 1; both
		// empty leaves the default.
		if ((TextUtils.isEmpty(this.customer.getZipcode()) && !TextUtils
				.isEmpty(zipCode))
				|| (!TextUtils.isEmpty(this.customer.getZipcode()) && TextUtils
				        .isEmpty(zipCode))) {
			customer.setZipcodestatus(1);
		}
		if (!TextUtils.isEmpty(this.customer.getZipcode())
				&& !TextUtils.isEmpty(zipCode)
				&& !this.customer.getZipcode().equals(zipCode)) {
			customer.setZipcodestatus(1);
		}
		// 邮箱
		String email = edt_mail.getText().toString();
		customer.setEmail(email);
		if ((TextUtils.isEmpty(this.customer.getEmail()) && !TextUtils
				.isEmpty(email))
				|| (!TextUtils.isEmpty(this.customer.getEmail()) && TextUtils
				        .isEmpty(email))) {
			customer.setEmailstatus(1);
		}
		if (!TextUtils.isEmpty(this.customer.getEmail())
				&& !TextUtils.isEmpty(email)
				&& !this.customer.getEmail().equals(email)) {
			customer.setEmailstatus(1);
		}
		// 网站
		String website = edt_website.getText().toString();
		customer.setWebsite(website);
		if ((TextUtils.isEmpty(this.customer.getWebsite()) && !TextUtils
				.isEmpty(website))
				|| (!TextUtils.isEmpty(this.customer.getWebsite()) && TextUtils
				        .isEmpty(website))) {
			customer.setWebsitestatus(1);
		}
		if (!TextUtils.isEmpty(this.customer.getWebsite())
				&& !TextUtils.isEmpty(website)
				&& !this.customer.getWebsite().equals(website)) {
			customer.setWebsitestatus(1);
		}
		// 地址Address
		String address1 = edt_address.getText().toString();
		customer.setAddress(address1);
		if ((TextUtils.isEmpty(this.customer.getAddress()) && !TextUtils
				.isEmpty(address1))
				|| (!TextUtils.isEmpty(this.customer.getAddress()) && TextUtils
				        .isEmpty(address1))) {
			customer.setAddressstatus(1);
		}
		if (!TextUtils.isEmpty(this.customer.getAddress())
				&& !TextUtils.isEmpty(address1)
				&& !this.customer.getAddress().equals(address1)) {
			customer.setAddressstatus(1);
		}
		// 规模
		if (scale == this.customer.getScale() && !isAdd) {
			customer.setScale(-1);
		} else {
			customer.setScale(scale);
		}
		// 性质
		if (nature == this.customer.getNature() && !isAdd) {
			customer.setNature(-1);
		} else {
			customer.setNature(nature);
		}
		// 行业
		if (industry == this.customer.getIndustry() && !isAdd) {
			customer.setIndustry(-1);
		} else {
			customer.setIndustry(industry);
		}
		// 理由
		String remark = edt_remark.getText().toString();
		customer.setRemark(remark);
		if ((TextUtils.isEmpty(this.customer.getRemark()) && !TextUtils
				.isEmpty(remark))
				|| (!TextUtils.isEmpty(this.customer.getRemark()) && TextUtils
				        .isEmpty(remark))) {
			customer.setRemarkstatus(1);
		}
		if (!TextUtils.isEmpty(this.customer.getRemark())
				&& !TextUtils.isEmpty(remark)
				&& !this.customer.getRemark().equals(remark)) {
			customer.setRemarkstatus(1);
		}
		// 电话
		ArrayList<String> phones = new ArrayList<String>();
		// Only non-empty rows are sent. Phones carry no status flag; the full list is submitted.
		for (int i = 0; i < phoneContentLayout.getChildCount(); i++) {
			String phone = ((PhoneRowView) phoneContentLayout.getChildAt(i)).edt_phone
					.getText().toString();
			if (!StringUtil.isEmpty(phone)) {
				phones.add(phone);
			}
		}
		customer.setPhoneList(phones);
		tel = new Tel();
		String acode = edt_fax_acode.getText().toString() == null ? "" : edt_fax_acode
				.getText().toString();
		String number = edt_fax_number.getText().toString() == null ? ""
				: edt_fax_number.getText().toString();
		String ext = edt_fax_extension.getText().toString() == null ? ""
				: edt_fax_extension.getText().toString();
		tel.setAreaCode(acode);
		tel.setNumber(number);
		tel.setExtension(ext);
		// With no baseline fax, any non-empty part counts as a change. With a baseline fax, each
		// part is compared, treating null as "".
		if (this.customer.getFax() == null
				&& (!TextUtils.isEmpty(acode) || !TextUtils.isEmpty(number) || !TextUtils
						.isEmpty(ext))) {
			customer.setFaxstatus(1);
		}
		if (this.customer.getFax() != null) {
			String acode1 = "";
			String number1 = "";
			String ext1 = "";
			if (this.customer.getFax().getAreaCode() != null) {
				acode1 = this.customer.getFax().getAreaCode();
			}
			if (this.customer.getFax().getNumber() != null) {
				number1 = this.customer.getFax().getNumber();
			}
			if (this.customer.getFax().getExtension() != null) {
				ext1 = this.customer.getFax().getExtension();
			}
			if (!acode1.equals(acode)) {
				customer.setFaxstatus(1);
			}
			if (!number1.equals(number)) {
				customer.setFaxstatus(1);
			}
			if (!ext1.equals(ext)) {
				customer.setFaxstatus(1);
			}
		}
		customer.setFax(tel);
		if (location != null) {
			customer.setLocation(location);
		}
		// The location status is 1 after a new pick or when the baseline has no location.
		// Otherwise the current and baseline addresses are compared as strings, with empty or null
		// treated as "".
		if (hasLocChange) {
			customer.setLocstatus(1);
		} else if (this.customer.getLocation() == null) {
			customer.setLocstatus(1);
		} else if (location != null && this.customer.getLocation() != null) {
			String address = "";
			if (!TextUtils.isEmpty(location.getAddress())) {
				address = location.getAddress();
			}
			String old = "";
			if (!TextUtils.isEmpty(this.customer.getLocation().getAddress())) {
				old = this.customer.getLocation().getAddress();
			}
			if (!address.equals(old)) {
				customer.setLocstatus(1);
			}
		} else if (location != null && lastCustomer.getLocation() != null) {
			String address = "";
			if (!TextUtils.isEmpty(location.getAddress())) {
				address = location.getAddress();
			}
			String old = "";
			if (!TextUtils.isEmpty(lastCustomer.getLocation().getAddress())) {
				old = lastCustomer.getLocation().getAddress();
			}
			if (!address.equals(old)) {
				customer.setLocstatus(1);
			}
		}
		// Contacts are attached only when there is at least one.
		if (contactsList != null && contactsList.size() > 0) {
			customer.setContacts(contactsList);
		}
		// The photo lists are attached as the same list objects this screen keeps using.
		customer.addPicList = addPicList;
		customer.unchangedPicids = unchangedPicids;
		if (isAdd) {
			customer.setNamestatus(1);
			customer.setEmailstatus(1);
			customer.setZipcodestatus(1);
			customer.setWebsitestatus(1);
			customer.setFaxstatus(1);
			customer.setRemarkstatus(1);
			customer.setLocstatus(1);
			customer.setNaturestatus(1);
			customer.setAddressstatus(1);
		}
		DoModifyTask task = new DoModifyTask(this, submitHandler, null);
		task.exe(customer, force);

	}

	/**
	 * Returns true and shows a toast for the first rule that fails. The order is: name, status, at
	 * least one phone, fax area code, fax number, website, postcode, email.
	 */
	public boolean verify() {
		String customName = edt_name.getText().toString().trim();
		String email = edt_mail.getText().toString().trim();
		String website = edt_website.getText().toString().trim();
		String postId = edt_postcode.getText().toString().trim();
		String fax_acode = edt_fax_acode.getText().toString();
		String fax_number = edt_fax_number.getText().toString();
		String fax_extension = edt_fax_extension.getText().toString();
		if (customName == null || customName.equals("")) {
			Toast.makeText(this, "请输入客户名称", Toast.LENGTH_LONG).show();
			return true;
		} else if (status == -1) {
			Toast.makeText(this, "请选择状态", Toast.LENGTH_LONG).show();
			return true;
		} else if (!hasphone()) {
			Toast.makeText(this, "至少请输入一个电话", Toast.LENGTH_LONG).show();
			return true;
		} else if ((fax_acode != null && !fax_acode.trim().equals("") && fax_acode
				.length() < 3)) {
			Toast.makeText(this, "区号格式不正确", Toast.LENGTH_LONG).show();
			return true;
		} else if (fax_number != null && !fax_number.trim().equals("")
				&& !VerifyPhoneNumUtil.isPhone(fax_number)
				&& fax_number.length() < 7) {
			Toast.makeText(this, "电话格式不正确", Toast.LENGTH_LONG).show();
			return true;
		} else if (website != null && !website.equals("")
				&& !CustomerToolKit.checkWeb(website)) {
			Toast.makeText(this, "网站格式不正确", Toast.LENGTH_LONG).show();
			return true;
		} else if ((postId != null && !postId.equals(""))
				&& !CustomerToolKit.checkPost(postId) && postId.length() != 6) {
			Toast.makeText(this, "邮编格式不正确", Toast.LENGTH_LONG).show();
			return true;
		} else if (email != null && !email.equals("")
				&& !CustomerToolKit.isEmail(email)) {
			Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
			return true;
		}
		return false;
	}

	/**
	 * Returns true at the first phone row whose trimmed text is non-empty.
	 */
	private boolean hasphone() {
		boolean gou = false;
		for (int i = 0; i < phoneContentLayout.getChildCount(); i++) {
			String phone = ((PhoneRowView) phoneContentLayout.getChildAt(i)).edt_phone
					.getText().toString().trim();
			if (phone != null && !phone.equals("")) {
				gou = true;
				break;
			}
		}
		return gou;
	}

	private class SaveListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			submitCustomer(false);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler submitHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The overlay is hidden for every reply code. The audit id is read from the message
			// data when present.
			baffleLay.setVisibility(View.GONE);
			Bundle bundle = msg.getData();
			String auditid = "";
			if (bundle != null) {
				auditid = bundle.getString("auditid");
			}
			if (msg.what == 0) {
				// 上传图片
				String customerId = "";
				if (bundle != null) {
					customerId = bundle.getString("id");
				} else {
					customerId = auditid;
				}
				upLoadPic(customerId, true);

				Intent updateIntent = new Intent("needupdate_list_filter");
				updateIntent.putExtra("need_update", true);
				sendBroadcast(updateIntent);
				T.showLong(ModifyCActivity.this, "客户信息提交成功");
				setResult(RESULT_OK);
				ModifyCActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else if (msg.what == 501) {
				// 上传图片
				upLoadPic(auditid, false);
				final CustomDialog mDialog = new CustomDialog(
						ModifyCActivity.this);
				// 点击对话框外部不会消失
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setTitle("提示");
				mDialog.setMessage((String) msg.obj);
				mDialog.setCancelable(false);

				mDialog.setPositiveButton("查看",

				new View.OnClickListener() {
					public void onClick(View v) {
						setResult(RESULT_OK);
						Intent intent = new Intent(ModifyCActivity.this,
								CApplyFragmentActivity.class);
						intent.putExtra("back", "返回");
						startActivity(intent);
						ModifyCActivity.this.finish();
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);

						mDialog.dismiss();
					}
				});
				mDialog.setNegativeButton(R.string.dialog_negative,

				new View.OnClickListener() {

					public void onClick(View v) {
						setResult(RESULT_OK);
						ModifyCActivity.this.finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
						mDialog.dismiss();
					}
				});
				mDialog.showDialog();
			} else if (msg.what == 500) {
				// For code 500, confirming resubmits the same form with force set to true;
				// cancelling only closes the dialog.
				final CustomDialog mDialog = new CustomDialog(
						ModifyCActivity.this);
				// 点击对话框外部不会消失
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setTitle("提示");
				mDialog.setMessage((String) msg.obj);
				mDialog.setCancelable(false);

				mDialog.setPositiveButton(R.string.dialog_positive,

				new View.OnClickListener() {
					public void onClick(View v) {
						submitCustomer(true);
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
			} else if (msg.what == 502) {
				// For code 502, the dialog only shows the message.
				final CustomDialog mDialog = new CustomDialog(
						ModifyCActivity.this);
				// 点击对话框外部不会消失
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setTitle("提示");
				mDialog.setMessage((String) msg.obj);
				mDialog.setCancelable(false);

				mDialog.setPositiveButton(R.string.dialog_positive,

				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				mDialog.showDialog();
			} else {
				// Every other reply code shows msg.obj as a short toast, so it must be a String.
				T.showShort(ModifyCActivity.this, (String) msg.obj);
			}
			return true;
		}
	});

	// 重写返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press closes the screen with the slide-out
		// animation. The event is still passed to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// 对系统返回键getRepeatCount()获取重复次数参数进行判断
			// 自定义处理代码
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	public class RefreshLocation implements LocationListener.RefreshLocationListener {

		@Override
		public void onRefreshMap(final BDLocation bdlocation, final String str) {
			// A fix may arrive off the main thread, so the view update is posted to the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setLocInfo(bdlocation, str);
				}
			});

		}

		/**
		 * Prefers the ready-made address string and otherwise derives one from the fix. It writes
		 * only edt_address; location and hasLocChange stay as they are. Stopping the client keeps
		 * the 4000 ms scan from repeating.
		 */
		private void setLocInfo(BDLocation bdlocation, String str) {
			if(str != null &&!str.equals("")){
				edt_address.setText(str);
			}else if(bdlocation != null){
				edt_address.setText(CustomerToolKit.getAddress(bdlocation));
			}
			position.stop();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only once, on the first resume, and unregistered in onDestroy.
		if (delPicReceiver == null) {
			delPicReceiver = new DelPicReceiver();
			registerReceiver(delPicReceiver, new IntentFilter(
					"com.cyvonia.action.broadcast"));
		}

	}

	/**
	 * Handles a delete broadcast for the photo at "picIndex". The photo is removed only when its
	 * file id is among unchangedPicids. That id is dropped from the list, so the submission no
	 * longer keeps it.
	 */
	private class DelPicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int position = intent.getIntExtra("picIndex", -1);
			if (position > -1 && photoUtil != null
					&& photoUtil.getPicList() != null
					&& position < photoUtil.getPicList().size()) {
				PicInfo pic = (PicInfo) photoUtil.getPicList().get(position);
				if (pic != null && !TextUtils.isEmpty(pic.getFileId())
						&& unchangedPicids != null && unchangedPicids.size() > 0) {
					for (int i = 0; i < unchangedPicids.size(); i++) {
						if (pic.getFileId().equals(unchangedPicids.get(i))) {
							unchangedPicids.remove(i);
							photoUtil.deleteImg(position);
							break;
						}
					}
				} else {
					return;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the receiver, stops the shared location client and detaches this screen's
		// listener.
		if (delPicReceiver != null) {
			unregisterReceiver(delPicReceiver);
		}
		if (position != null) {
			position.stop();
			position.unRegisterLocationListener(mListener);
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private Handler addHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// msg.obj must be an ArrayList of PicInfo. The photos are appended to addPicList.
			addPicList.addAll((ArrayList<PicInfo>) msg.obj);
			return true;
		}
	});

	// 上传图片
	private void upLoadPic(String customerId, boolean isShowPro) {
		// An empty id skips the upload, and addPicList is left as it is.
		if (TextUtils.isEmpty(customerId)) {
			return;
		}
		if (addPicList != null && addPicList.size() > 0) {
			ArrayList<PicInfo> piclist = new ArrayList<PicInfo>();
			CustomerBean customer = new CustomerBean();
			customer.setCustomerid(customerId);
			// Each new photo is stamped with the customer id before being copied into the upload
			// list.
			for (int i = 0; i < addPicList.size(); i++) {
				addPicList.get(i).setRecordId(customerId);
				piclist.add(addPicList.get(i));
			}
			customer.pics = addPicList;
			if (piclist.size() > 0) {
				PhotoTransfer transfer = new PhotoTransfer(
						CAMApp.getInstance(),
						CAMApp.getInstance());
				boolean ishow = true;
				if (!isShowPro) {
					ishow = false;
				}
				transfer.startCIImgUpService(piclist, customer, ishow);
			}

		}
	}
}
