/*
 * Collects a new customer's details on one form, checks them, and posts them as a JSON body to the
 * add-customer endpoint. After a successful post it uploads any attached pictures against the id
 * the server returns. onCreate reads optional prefill extras, builds the views and listeners,
 * prepares a location client and fills the form. Sub-screens opened with startActivityForResult
 * send their choices back through onActivityResult, keyed by request code, into shared fields such
 * as status, type, contactsList, allocations and location. submitCustomer runs verify first and
 * then SubmitTask, whose onPostExecute stores the customer locally, returns it as this screen's
 * result, or handles the retry and audit replies.
 */
package com.cyvonia.cam.android.customerinfo.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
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
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.customeraudit.activity.CApplyFragmentActivity;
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
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.check.LocationListener;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.VerifyPhoneNumUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.PermissionManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCustomerActivity extends BaseWatcherActivity {
	private RelativeLayout titleLayout;
	private RelativeLayout btnLay;
	private ImageView goBackImg;
	private Button submit;
	private RelativeLayout typeLayout;
	private RelativeLayout statusLayout;
	private RelativeLayout locLayout;
	private RelativeLayout scaleLayout;
	private RelativeLayout natureLayout;
	private RelativeLayout industryLayout;
	private RelativeLayout addcontactLayout;
	private RelativeLayout nameLayout;
	private RelativeLayout faxLayout;
	private RelativeLayout postcodeLayout;
	private RelativeLayout mailLayout;
	private RelativeLayout websiteLayout;
	private RelativeLayout addressLayout;
	/**
	 * Holds only PhoneRowView children: submitCustomer and hasphone cast every child to that type.
	 * Child 0 is sent as "phone" and the rest as "phonelist".
	 */
	public LinearLayout phoneContentLayout;
	private RelativeLayout assignLayout;
	private RelativeLayout gobackLayout;
	/**
	 * Overlay holding a progress bar. It is shown while a submit or a picked photo batch is being
	 * handled, and SubmitTask hides it again.
	 */
	public RelativeLayout baffleLay;
	private TextView tv_status;
	private TextView tv_type;
	private TextView tv_loc;
	private TextView tv_scale;
	private TextView tv_nature;
	private TextView tv_industry;
	private TextView tv_assign;
	private RelativeLayout btn_save;
	private TextView backTv;
	private CAMApp app;
	private LayoutProportion proportion;
	private RequestURL res;
	private ImageView statusarrow;
	private ImageView typearrow;
	private ImageView locarrow;
	private ImageView addressarrow;
	private ImageView scalearrow;
	private ImageView naturearrow;
	private ImageView industryarrow;
	private ImageView assignarrow;
	private ImageView addcontactarrow;
	private ImageView addPhoneImg;
	private RelativeLayout addPhoneLay;
	private EditText edt_name;
	private EditText edt_fax_acode, edt_fax_number, edt_fax_extension;
	private EditText edt_postcode;
	private EditText edt_mail;
	private EditText edt_website;
	private EditText edt_address;
	private EditText edt_remark;
	/**
	 * Phone field that prefill and the contact picker (request 101) write into. initValue points
	 * it at the first row in add mode, and ChangePhoneListener.change moves it. It stays null
	 * until some row sets it.
	 */
	private EditText cur_edt_phone;

	/**
	 * Picker results from requests 0 to 4, where -1 means nothing has been chosen. verify refuses
	 * a status of -1. The other four are sent only when they are not -1.
	 */
	private int status = -1;
	private int type = -1;
	private int scale = -1;
	private int nature = -1;
	private int industry = -1;
	private String backStr;
	private Tel tel;
	/**
	 * JSON body of the last submit. It is kept as a field because SubmitTask.onPostExecute adds
	 * the returned id to it and turns it into the CustomerBean that is saved and returned.
	 */
	private JSONObject object;
	private ForScrollListView contactListview;
	/**
	 * The same list instance is handed to addContactAdapter, so every change here must be followed
	 * by notifyDataSetChanged to reach the list view.
	 */
	private ArrayList<CustomerContact> contactsList;
	private CustomerToolKit toolkit;
	private AddContactAdapter addContactAdapter;
	/**
	 * Staff assigned to the customer. In add mode initDirector sets it to the current user as
	 * director, and it is replaced as a whole by the request 1002 result.
	 */
	private ArrayList<StaffBaseInfo> allocations;
	private boolean isAdd = true;
	/**
	 * Taken from the "customer" extra. It is only read by AssignListener in edit mode, where it
	 * must be non-null for its id.
	 */
	private CustomerBean customer;
	private NoScrollGrid picGrid;
	private CIPhotoUtil photoUtil;
	/**
	 * Static client, recreated by initMap on every onCreate. Tapping the address arrow starts it;
	 * setLocInfo stops it after the first result, and onDestroy stops it and unregisters the
	 * listener.
	 */
	private static LocationClient position;
	/**
	 * Point chosen on LocationActivity (request 1003). When it is non-null, submit sends it as a
	 * "location" object with lng, lat and address. A null result from that screen clears it.
	 */
	private ChatLocation location;
	private LocationListener mListener = null;

	/**
	 * Prefill values from the INTENT_* extras below. Any of them may be null, and initValue checks
	 * each with TextUtils.isEmpty.
	 */
	private String name;
	private String phonenum;
	private String email;
	private String company;
	private String companyPhone;

	/**
	 * Extra keys a caller uses to prefill the form, for example when starting this screen from an
	 * existing contact.
	 */
	public static final String INTENT_NAME = "intent_name";
	public static final String INTENT_PHONE = "intent_phone";
	public static final String INTENT_EMAIL = "intent_email";
	public static final String INTENT_COMPANY = "intent_company";
	public static final String INTENT_COMPANY_PHONE = "intent_company_phone";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcustomer);
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		res = app.getRequestUrl();
		toolkit = new CustomerToolKit();
		contactsList = new ArrayList<CustomerContact>();
		customer = (CustomerBean) getIntent().getSerializableExtra("customer");
		name = getIntent().getStringExtra(INTENT_NAME);
		phonenum = getIntent().getStringExtra(INTENT_PHONE);
		email = getIntent().getStringExtra(INTENT_EMAIL);
		company = getIntent().getStringExtra(INTENT_COMPANY);
		companyPhone = getIntent().getStringExtra(INTENT_COMPANY_PHONE);
		// Defaults to true, so a caller that omits "add" gets add mode with a director and a first
		// phone row.
		isAdd = getIntent().getBooleanExtra("add", true);
		backStr = getIntent().getStringExtra("back");
		// The order matters. initUI creates the views and addContactAdapter that initValue writes
		// into. initMap must run before the address arrow can start the client. photoUtil needs
		// picGrid found by initUI, and every picture request in onActivityResult goes through it.
		initUI();
		initMap();
		initValue();
		photoUtil = new CIPhotoUtil(this, picGrid, app, 28, 9);
	}

	/**
	 * Add mode first makes the current user the director and adds the first phone row. Prefill
	 * values are then copied into the form. A non-empty name also becomes one contact, built from
	 * the prefill phone values.
	 */
	private void initValue() {
		if (isAdd)
			initDirector();// 初始化负责人
		if (isAdd) {
			PhoneRowView addfirst = new PhoneRowView(this, app,
					new ChangePhoneListener(), null, null);
			phoneContentLayout.addView(addfirst);
			cur_edt_phone = addfirst.edt_phone;
		}

		if (!TextUtils.isEmpty(company))
			edt_name.setText(company);// 取公司名

		// The company phone wins over the personal number for the first row. With both given, the
		// row shows the company number, while the personal number still goes to the contact below.
		if (!TextUtils.isEmpty(companyPhone))
			cur_edt_phone.setText(companyPhone);// 取电话
		else if (!TextUtils.isEmpty(phonenum))
			cur_edt_phone.setText(phonenum);

		if (!TextUtils.isEmpty(email))
			edt_mail.setText(email);// 取邮箱

		// 联系人
		if (!TextUtils.isEmpty(name)) {
			CustomerContact contact = new CustomerContact();
			// The contact id is built from the user's id and the current time. Request 1004 later
			// matches edited contacts by this id.
			contact.setId(app.getSelfId() + System.currentTimeMillis());
			contact.setGender(-1);
			contact.setBirthday(-1);
			contact.setName(name);
			if (!TextUtils.isEmpty(phonenum)) {
				// The "+86" prefix is removed before the mobile check, so "+86" followed by eleven
				// digits is tested as the eleven digits alone. The first phone row was already
				// filled with the raw value before this step.
				phonenum = phonenum.replace("+86", "");
				boolean isMobile = VerifyPhoneNumUtil.isMobileNO(phonenum);
				// A number the check treats as mobile goes into the contact's phone; any other
				// number goes into its telephone.
				if (isMobile)
					contact.setPhone(phonenum);
				else
					contact.setTelephone(phonenum);
			} else if (!TextUtils.isEmpty(companyPhone))
				contact.setTelephone(companyPhone);
			contactsList.add(contact);
			// The adapter shares contactsList, so notifying it is enough to draw the new row. The
			// list view is made visible here, just as it is when request 1001 adds a contact.
			addContactAdapter.notifyDataSetChanged();// 刷新
			contactListview.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 定位
	 */
	private void initMap() {
		// Requests high-accuracy fixes in bd09ll coordinates with an address, repeating every 4000
		// ms while the client runs. setLocInfo stops it after the first result.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(4000);
		option.setTimeOut(20);
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		try {
			// The privacy agreement flag is set before the client is built. The client uses the
			// application instance rather than this activity.
			LocationClient.setAgreePrivacy(true);
			position = new LocationClient(CAMApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		CAMLog.v("respone", "UpLocationService onCreate");
		// The listener receives the client and this activity. RefreshLocation hands each result
		// back to the form.
		mListener = new LocationListener(this, position);
		mListener.setRefreshLocationistener(new RefreshLocation());
		position.registerLocationListener(mListener);
		position.setLocOption(option);
	}

	/**
	 * Finds every view, puts the progress overlay into baffleLay, sizes the rows from the app's
	 * proportion values, shows the assign row only when CAMApp.isMR is set, creates the contact
	 * adapter over contactsList and then wires the click handlers.
	 */
	private void initUI() {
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
		btn_save = (RelativeLayout) findViewById(R.id.saveLayout);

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

		nameLayout = (RelativeLayout) findViewById(R.id.name_layout);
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
		LayoutInflater factory = LayoutInflater.from(this);
		// The baffle_plate layout with its progress bar is added once into baffleLay, so making
		// baffleLay visible also shows the spinner.
		View materialView = factory.inflate(R.layout.baffle_plate, null);
		ProgressBar mProgressBar = (ProgressBar) materialView
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(mProgressBar);
		baffleLay.addView(materialView);
		addPhoneLay = (RelativeLayout) findViewById(R.id.add_phone_layout);
		assignLayout = (RelativeLayout) findViewById(R.id.assign_layout);
		gobackLayout = (RelativeLayout) findViewById(R.id.back_layout);
		picGrid = (NoScrollGrid) findViewById(R.id.pic_grid);
		// The back label is replaced only when the caller passed a non-empty "back" extra;
		// otherwise the layout's own text stays.
		if (!StringUtil.isEmpty(backStr))
			backTv.setText(backStr);

		titleLayout.getLayoutParams().height = proportion.titleH;
		nameLayout.getLayoutParams().height = proportion.tableRowH;
		submit.getLayoutParams().width = proportion.submitW;
		submit.getLayoutParams().height = proportion.submitH;
		// The button bar is twice the submit button's height, which leaves room around the button.
		btnLay.getLayoutParams().height = (int) (proportion.submitH * 2);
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
		// The add-phone icon is half a table row square. For example, a 100 px row gives a 50 by
		// 50 px icon after the int cast.
		addPhoneImg.getLayoutParams().height = (int) (proportion.tableRowH * 0.5);
		addPhoneImg.getLayoutParams().width = (int) (proportion.tableRowH * 0.5);

		nameLayout.getLayoutParams().height = proportion.tableRowH;
		typeLayout.getLayoutParams().height = proportion.tableRowH;
		statusLayout.getLayoutParams().height = proportion.tableRowH;
		faxLayout.getLayoutParams().height = proportion.tableRowH;
		postcodeLayout.getLayoutParams().height = proportion.tableRowH;
		mailLayout.getLayoutParams().height = proportion.tableRowH;
		websiteLayout.getLayoutParams().height = proportion.tableRowH;
		// Only a minimum height is set here, unlike the fixed-height rows, so this row can grow
		// when a chosen location address wraps.
		locLayout.setMinimumHeight(proportion.tableRowH);
		addressLayout.getLayoutParams().height = proportion.tableRowH;
		scaleLayout.getLayoutParams().height = proportion.tableRowH;
		addPhoneLay.getLayoutParams().height = proportion.tableRowH;
		industryLayout.getLayoutParams().height = proportion.tableRowH;
		natureLayout.getLayoutParams().height = proportion.tableRowH;
		addcontactLayout.getLayoutParams().height = proportion.tableRowH;
		assignLayout.getLayoutParams().height = proportion.tableRowH;
		gobackLayout.getLayoutParams().height = proportion.tableRowH;
		titleLayout.getLayoutParams().height = proportion.tableRowH;

		edt_remark.setMinHeight(proportion.tableRowH_Reason);
		edt_fax_acode.getLayoutParams().width = proportion.office_phone_acodeW;
		edt_fax_extension.getLayoutParams().width = proportion.office_phone_acodeW;
		edt_fax_acode.getLayoutParams().height = proportion.office_phone_centerH;
		edt_fax_number.getLayoutParams().height = proportion.office_phone_centerH;
		edt_fax_extension.getLayoutParams().height = proportion.office_phone_centerH;
		Helper.setHeightAndWidth(goBackImg, proportion.title_backH,
				proportion.title_backW);

		contactListview.setDividerHeight(0);
		// When the assign row is hidden, allocations keeps the value initDirector gave it in add
		// mode.
		if (CAMApp.isMR)
			assignLayout.setVisibility(View.VISIBLE);
		else
			assignLayout.setVisibility(View.GONE);

		addContactAdapter = new AddContactAdapter(AddCustomerActivity.this,
				app, contactsList, null, true);
		contactListview.setAdapter(addContactAdapter);

		initEvent();
	}

	/**
	 * addPhoneLay and addPhoneImg both get an AddphoneListener, so tapping either one adds a row.
	 * The address arrow only starts the location client; the result comes back through
	 * RefreshLocation.
	 */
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
		addPhoneImg.setOnClickListener(new AddphoneListener());

		submit.setOnClickListener(new SaveListener());
		gobackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);

			}
		});
		addressarrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				position.start();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are dispatched only for RESULT_OK. Any other result code leaves the current
		// selections as they were, and only request 1027 shows a toast.
		switch (resultCode) {
		case RESULT_OK:
			String title;
			int valure;
			switch (requestCode) {
			// For requests 0 to 4 the request code equals the "valure" passed out by the listener:
			// 0 status, 1 type, 2 scale, 3 nature, 4 industry. The returned "title" is shown and
			// "valure" is stored, defaulting to 0 if missing.
			case 0:
				title = data.getStringExtra("title");
				valure = data.getIntExtra("valure", 0);
				tv_status.setText(title);
				status = valure;
				break;
			case 1:
				title = data.getStringExtra("title");
				valure = data.getIntExtra("valure", 0);
				tv_type.setText(title);
				type = valure;
				break;
			case 2:
				title = data.getStringExtra("title");
				valure = data.getIntExtra("valure", 0);
				tv_scale.setText(title);
				scale = valure;
				break;
			case 3:
				title = data.getStringExtra("title");
				valure = data.getIntExtra("valure", 0);
				tv_nature.setText(title);
				nature = valure;
				break;
			case 4:
				title = data.getStringExtra("title");
				valure = data.getIntExtra("valure", 0);
				tv_industry.setText(title);
				industry = valure;
				break;
			default:

				switch (requestCode) {
				// A non-null contact from AddcontactActivity is appended to the shared list. A
				// null one is ignored.
				case 1001:// 联系人
					CustomerContact contact = (CustomerContact) data
							.getSerializableExtra("contact");
					if (contact != null) {
						contactsList.add(contact);
						addContactAdapter.notifyDataSetChanged();// 刷新
						contactListview.setVisibility(View.VISIBLE);
					}
					break;
				case 1002:// 负责人
					// The assigned staff list is replaced whole, and the label shows at most two
					// names. Three staff A, B and C show "A、B等3人", two show "A、B", one shows "A",
					// and an empty list shows an empty label.
					allocations = (ArrayList<StaffBaseInfo>) data
							.getSerializableExtra("allocations");
					if (allocations != null) {
						String staffname = "";
						int size = allocations.size();
						if (size <= 2) {
							for (int i = 0; i < size; i++) {
								if (i != size - 1) {
									staffname = staffname
											+ allocations.get(i).getName()
											+ "、";
								} else
									staffname = staffname
											+ allocations.get(i).getName();
							}

						} else {
							for (int i = 0; i < 2; i++) {
								if (i != 1) {
									staffname = staffname
											+ allocations.get(i).getName()
											+ "、";
								} else
									staffname = staffname
											+ allocations.get(i).getName()
											+ "等" + size + "人";
							}
						}
						tv_assign.setText(staffname);
					}
					break;
				case 1003:// 地址
					// tv_loc shows the location's own address. The "address" extra goes into the
					// address field only when that field is blank, so text the user typed is kept.
					// A null location empties tv_loc and also leaves location null, so submit
					// omits it.
					location = (ChatLocation) data
							.getSerializableExtra("location");
					if (location != null) {
						String address = data.getStringExtra("address");
						tv_loc.setText(location.getAddress());
						String edAdress = edt_address.getText().toString()
								.trim();
						if (edAdress == null || edAdress.equals("")) {
							edt_address.setText(address);
						}
					} else {
						tv_loc.setText("");
					}

					break;
				// The edited contact is matched by id, and its values are copied onto the existing
				// entry, so the entry keeps its position in the list. The loop stops at the first
				// match, and with no match the list is unchanged.
				case 1004:// 修改联系人的返回
					CustomerContact changeContact = (CustomerContact) data
							.getSerializableExtra("contact");
					for (int i = 0; i < contactsList.size(); i++) {
						CustomerContact contactNow = contactsList.get(i);
						if (changeContact.getId().equals(contactNow.getId())) {
							contactNow.setName(changeContact.getName());
							contactNow.setGender(changeContact.getGender());
							contactNow.setPhone(changeContact.getPhone());
							contactNow.setTelephone(changeContact
									.getTelephone());
							contactNow.setQQ(changeContact.getQQ());
							contactNow.setEmail(changeContact.getEmail());
							contactNow.setBirthday(changeContact.getBirthday());
							contactNow.setDuty(changeContact.getDuty());
							contactNow.setHobby(changeContact.getHobby());
							contactNow.setRemark(changeContact.getRemark());
							addContactAdapter.notifyDataSetChanged();
							break;
						}
					}

					break;
				// Every branch sends a 1024 message to photoUtil's handler, so the picture grid is
				// told to refresh even when no extras come back.
				case 1024:
					if (data != null) {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							String picName = bundle.getString("picname");
							if (picName != null && picName.equals("")) {
								Message msg = new Message();
								msg.obj = picName;
								msg.what = 1024;
								photoUtil.getNotifyChangePhoto()
										.sendMessage(msg);
							} else {
								photoUtil.getNotifyChangePhoto()
										.sendEmptyMessage(1024);
							}
						} else {
							photoUtil
									.getNotifyChangePhoto()
									.sendEmptyMessage(1024);
						}
					} else {
						photoUtil
								.getNotifyChangePhoto()
								.sendEmptyMessage(1024);
					}
					break;
				case 1025:
					// The returned picture list is passed on as the message object of a 1025
					// message.
					ArrayList<PicInfo> piclist = (ArrayList<PicInfo>) data
							.getSerializableExtra("piclist");
					Message msg = new Message();
					msg.what = 1025;
					msg.obj = piclist;
					photoUtil.getNotifyChangePhoto().sendMessage(msg);
					break;
				case 1026:
					if (data != null) {
						// The gallery Uri is turned into a file path through the MediaStore DATA
						// column of the first row. The path is sent as a 1028 message carrying a
						// single String.
						Uri uri = data.getData();
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = getContentResolver().query(
								uri, proj, null, null, null);
						if (null == actualimagecursor) {
							Toast.makeText(AddCustomerActivity.this,
									"存储卡中未找到该图片", Toast.LENGTH_LONG)
									.show();
						} else {
							int actual_image_column_index = actualimagecursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							actualimagecursor.moveToFirst();
							String img_path = actualimagecursor
									.getString(actual_image_column_index);
							Message msg1 = new Message();
							msg1.what = 1028;
							msg1.obj = img_path;
							photoUtil.getNotifyChangePhoto().sendMessage(msg1);
						}
					} else {
						Toast.makeText(AddCustomerActivity.this, "获取图片失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 1027:
					if (data != null) {
						// The overlay is shown before the chosen paths are handed over. This 1028
						// message carries a list of paths, not the single String that request 1026
						// sends.
						baffleLay.setVisibility(View.VISIBLE);
						ArrayList<String> paths = data
								.getStringArrayListExtra(PhotoActivity.PATHS);
						Message msg3 = new Message();
						msg3.what = 1028;
						msg3.obj = paths;
						photoUtil.getNotifyChangePhoto().sendMessage(msg3);
					} else {
						Toast.makeText(AddCustomerActivity.this, "获取图片失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 101:// 从通讯录选取电话
					// The contact row id is read from the Uri path after its first six characters;
					// for a path such as "/data/42" this leaves 42. If parsing fails, the id stays
					// 0.
					Uri contactData = data.getData();
					long contactId = 0;
					Cursor cursor = null;
					try {
						contactId = Long.parseLong(contactData
								.getEncodedPath().toString()
								.substring(6));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// Without contacts permission the query throws a SecurityException, which is
					// caught, so the cursor stays null and the phone field is left unchanged.
					try {
						cursor = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								CustomerContant.PHONES_PROJECTION, "_id="
										+ contactId, null, null);
					} catch (SecurityException e) {
						e.printStackTrace();
					}
					if (cursor != null) {
						while (cursor.moveToNext()) {

							// Each row overwrites the field, so the last matching row wins.
							// replaceBlank strips blanks from the number before it is written.
							String ZeroPhone = cursor.getString(0);
							ZeroPhone=CustomerToolKit.replaceBlank(ZeroPhone);
							cur_edt_phone.setText(ZeroPhone);
						}// while表示游标有值,则用移位法吧游标内的值一个一个的移出来，cursor默认是指向第一个，等用了playcursor.moveToNext();后就把指针移到第二位了，第一个的值已被移出来了，再次使用循环时，cursor又从第二行数据开始的，这样第一行数据就不用再查询一遍了，等到了最后一行，cursor.moveToNext();就返回了false，循环结束！
						cursor.close();
					}
					break;
				default:
					break;
				}

				break;
			case 9797:
				// This result asks for contacts permission again through getPermission.
				getPermission();
				break;

			}
			break;
		default:
			if (requestCode == 1027) {
				Toast.makeText(AddCustomerActivity.this, "获取照片失败",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 申请读取通讯录权限
	 */
	private void getPermission() {

		// Asks for READ_CONTACTS. Granting needs no further step here, while a refusal shows a
		// short toast.
		Helper.getPermission(AddCustomerActivity.this, new String[] {
				Manifest.permission.READ_CONTACTS }, new PermissionManager.PermissionsListener() {

			@Override
			public void onPermissionGranted() {

			}

			@Override
			public void onPermissionDenied(
					@NonNull List<PermissionManager.NoPermission> permission) {
				super.onPermissionDenied(permission);
				T.showShort(AddCustomerActivity.this, "无通讯录权限");
			}
		});
	}

	/**
	 * Makes the current user the only allocation, flagged as director and using the app's own id
	 * and CAMApp.uname. The assign label shows the same name.
	 */
	private void initDirector() {
		allocations = new ArrayList<StaffBaseInfo>();
		StaffBaseInfo staff = new StaffBaseInfo();
		staff.setDirector(true);
		staff.setId(app.getSelfId());
		staff.setName(CAMApp.uname);
		allocations.add(staff);
		tv_assign.setText(CAMApp.uname);
	}

	/* 点击监听的实现 */
	private class TypeListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the shared option list with valure 1, which onActivityResult routes to type.
			Intent intent = new Intent();
			intent.setClass(AddCustomerActivity.this, AllTypeActivity.class);
			intent.putExtra("valure", 1);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	private class StatusListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Status uses valure and request code 0. It is the one picker verify requires.
			Intent intent = new Intent();
			intent.setClass(AddCustomerActivity.this, AllTypeActivity.class);
			intent.putExtra("valure", 0);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}
	}

	private class LocListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Passes the current location, which is null before any choice, so the picker receives
			// the previous selection.
			Intent intent = new Intent();

			intent.setClass(AddCustomerActivity.this, LocationActivity.class);
			intent.putExtra("location", location);
			startActivityForResult(intent, 1003);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}
	}

	private class ScaleListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Option list for scale, using valure and request code 2.
			Intent intent = new Intent();
			intent.setClass(AddCustomerActivity.this, AllTypeActivity.class);
			intent.putExtra("valure", 2);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private class IndustryListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Option list for industry, using valure and request code 4.
			Intent intent = new Intent();
			intent.setClass(AddCustomerActivity.this, AllTypeActivity.class);
			intent.putExtra("valure", 4);
			startActivityForResult(intent, 4);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private class NatureListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Option list for nature, using valure and request code 3.
			Intent intent = new Intent();
			intent.setClass(AddCustomerActivity.this, AllTypeActivity.class);
			intent.putExtra("valure", 3);
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private class AddcontactListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The new contact comes back under request 1001 and is appended to contactsList.
			Intent intent = new Intent(AddCustomerActivity.this,
					AddcontactActivity.class);
			startActivityForResult(intent, 1001);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private class AssignListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Sends the current allocations and the add flag. Only in edit mode is the customer id
			// added, which needs the customer extra.
			Intent intent = new Intent(AddCustomerActivity.this,
					AssignActivity.class);
			intent.putExtra("allocations", allocations);
			intent.putExtra("add", isAdd);
			if (!isAdd) {
				intent.putExtra("id", customer.getCustomerid());
			}
			startActivityForResult(intent, 1002);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private class AddphoneListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Each tap adds a row with its own ChangePhoneListener. The button hides once the
			// layout holds five rows; for example, tapping with four rows adds a fifth and hides
			// it. onRemove shows it again.
			PhoneRowView phoneview = new PhoneRowView(AddCustomerActivity.this,
					app, new ChangePhoneListener(), null, null);
			phoneContentLayout.addView(phoneview);
			if (phoneContentLayout.getChildCount() >= 5) {
				addPhoneLay.setVisibility(View.GONE);
			} else {
				addPhoneLay.setVisibility(View.VISIBLE);
			}
		}
	}

	private class AddressListener implements OnClickListener {

		/**
		 * Only shows a short toast with the address label.
		 */
		@Override
		public void onClick(View v) {
			T.showShort(AddCustomerActivity.this, "地址");
		}
	}

	private class SaveListener implements OnClickListener {

		/**
		 * A normal submit, with isagain false. Only the retry dialog submits with true.
		 */
		@Override
		public void onClick(View v) {
			submitCustomer(false);
		}
	}

	/**
	 * Returns at once when verify reports a problem, since verify has already shown the reason.
	 * Otherwise it shows the overlay, builds the JSON body from every field and starts SubmitTask.
	 * If any step throws, the exception is only printed.
	 */
	public void submitCustomer(boolean isagain) {
		if (verify())
			return;
		baffleLay.setVisibility(View.VISIBLE);
		SubmitTask customerTask = new SubmitTask(this, null, null);
		object = new JSONObject();
		try {
			HttpPost request = new HttpPost(res.req(RequestURL.Path.AddCustomer));
			object.put("name", edt_name.getText().toString());
			object.put("state", status);
			// type, scale, nature and industry are sent only when chosen, whereas state is always
			// sent after verify.
			if (type != -1)
				object.put("type", type);

			// 补充电话
			if (phoneContentLayout.getChildCount() > 1) {
				JSONArray phoneItems = new JSONArray();
				for (int i = 1; i < phoneContentLayout.getChildCount(); i++) {
					PhoneRowView phoneRow = (PhoneRowView) phoneContentLayout
							.getChildAt(i);
					String phoneNum = phoneRow.edt_phone.getText().toString();
					if (!StringUtil.isEmpty(phoneNum)) {
						phoneItems.put(phoneNum);
					}
				}
				object.put("phonelist", phoneItems);
			}

			// The first row is always sent as "phone", even when blank. verify only needs some row
			// to be filled, so rows "" and "B" give phone "" and phonelist ["B"].
			PhoneRowView phoneRow = (PhoneRowView) phoneContentLayout
					.getChildAt(0);
			String firstPhone = phoneRow.edt_phone.getText().toString();
			object.put("phone", firstPhone);

			// The fax goes out as a Tel object in three parts, any of which may be an empty
			// string.
			tel = new Tel();
			String areaCode = edt_fax_acode.getText().toString() == null ? ""
					: edt_fax_acode.getText().toString();
			String number = edt_fax_number.getText().toString() == null ? ""
					: edt_fax_number.getText().toString();
			String extension = edt_fax_extension.getText().toString() == null ? ""
					: edt_fax_extension.getText().toString();
			tel.setAreaCode(areaCode);
			tel.setNumber(number);
			tel.setExtension(extension);
			object.put("fax", tel.toJSON());

			object.put("zipcode", edt_postcode.getText().toString());
			object.put("email", edt_mail.getText().toString());
			object.put("website", edt_website.getText().toString());
			// location holds the last point chosen under request 1003. It is null when none was
			// chosen or the choice was cleared.
			if (location != null) { // 若获取过定位则填写
				JSONObject locObject = new JSONObject();
				locObject.put("lng", location.getLongitude());
				locObject.put("lat", location.getLatitude());
				locObject.put("address", location.getAddress());
				object.put("location", locObject);
			}
			object.put("address", edt_address.getText().toString());
			if (scale != -1)
				object.put("scale", scale);
			if (nature != -1)
				object.put("nature", nature);
			if (industry != -1)
				object.put("industry", industry);
			// Each contact is converted by the toolkit into its JSON form.
			if (contactsList != null && contactsList.size() > 0) {
				JSONArray contacts = new JSONArray();
				for (int i = 0; i < contactsList.size(); i++) {
					CustomerContact c = contactsList.get(i);
					JSONObject jo = toolkit.changeCantactToJson(c);
					contacts.put(jo);
				}
				object.put("contacts", contacts);
			}
			// allocations is filled by initDirector() only in add mode, or later by the assign
			// screen (request 1002). In edit mode with no assignment made, the field is left out.
			if (allocations != null && allocations.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < allocations.size(); i++) {
					StaffBaseInfo staff = allocations.get(i);
					JSONObject jo = new JSONObject();
					jo.put("staffid", staff.getId());
					jo.put("director", staff.isDirector());
					jo.put("name", staff.getName());
					jsonArray.put(jo);
				}
				object.put("allocations", jsonArray);
			}
			object.put("remark", edt_remark.getText().toString());
			// The "again" key appears only on the resubmit from showDialog.
			if (isagain) {
				object.put("again", isagain);
			}

			// 附件
			if (photoUtil.getPicList() != null
					&& photoUtil.getPicList().size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < photoUtil.getPicList().size(); i++) {
					JSONObject jo = new JSONObject();
					String md5 = MD5.fileToMD5(photoUtil.getPicList().get(i)
							.getPath());
					jo.put("md5", md5);
					jo.put("size", FileUtil.getFileSizes(photoUtil.getPicList()
							.get(i).getPath()));
					jsonArray.put(jo);
				}
				object.put("pics", jsonArray);
			}

			CAMLog.d("AddCustomer", object.toString());
			// The body is encoded as UTF-8 and logged before sending. HttpJson wraps the request,
			// and SubmitTask runs it.
			StringEntity se = new StringEntity(object.toString(), "utf-8");
			request.setEntity(se);
			customerTask.execute(new HttpJson(request));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Runs with no handler and no task map. onPostExecute runs on the main thread and decides
	 * among success, retry, audit and error.
	 */
	class SubmitTask extends BaseAsyncTask {
		CustomerBean customer;

		public SubmitTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
			super(context, handler, asyncTasks);
		}

		@Override
		protected void onPostExecute(JSONObject jo) {
			super.onPostExecute(jo);
			// A cancelled task only hides the overlay.
			if (isCancelled()) {
				baffleLay.setVisibility(View.GONE);
				return;
			}

			if (Helper.check(jo)) {
				// A reply without "id" means the customer is pending audit. The "auditid" is then
				// used, and pictures are uploaded with isAuth false.
				String customerid = jo.optString("id");
				boolean isAuth = true;
				if (TextUtils.isEmpty(customerid)) {
					customerid = jo.optString("auditid");
					isAuth = false;
				}
				upLoadPic(customerid, isAuth);
				try {
					// The returned id is written into the sent body, which is then turned into the
					// CustomerBean that is saved and returned.
					object.put("id", customerid);
					customer = toolkit.ChangeCustomerJSONA(object);
					// A create time of 0 or less is replaced with the current time.
					if (customer.getCreateTime() <= 0) // 没有获取到自动生成
						customer.setCreateTime(System.currentTimeMillis());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The new customer is saved in the current tenant's customer database, then passed
				// back as the result with RESULT_OK.
				app.getCustomerDbHelper(CAMApp.getInstance().tenant)
						.replaceCustomer(customer);// 插入该新客户
				Toast.makeText(AddCustomerActivity.this, "添加成功",
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra("customer", customer);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				if (jo.opt("retcode").equals(
						HttpURLConnection.HTTP_INTERNAL_ERROR)) {
					String error = jo.optString("explanation", "");
					if (error.equals(""))
						error = jo.optString("message", "");
					showDialog(error);
				} else if (jo.optInt("retcode") == 501) {
					String customerId = jo.optString("auditid");
					upLoadPic(customerId, false);
					final CustomDialog mDialog = new CustomDialog(
							AddCustomerActivity.this);
					mDialog.setTitle("提示");
					mDialog.setCancelable(true);
					mDialog.setMessage(jo.optString("explanation",
							"客户信息已提交审核，是否查看申请？"));
					mDialog.setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
							mDialog.dismiss();
						}
					});
					mDialog.setPositiveButton("查看", new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									AddCustomerActivity.this,
									CApplyFragmentActivity.class);
							intent.putExtra(
									"back",
									getResources().getString(
											R.string.back));
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
							mDialog.dismiss();
						}
					});
					mDialog.showDialog();
				} else {
					// Any other failure shows the explanation, or else the message, in a long
					// toast.
					String error = jo.optString("explanation", "");
					if (error.equals(""))
						error = jo.optString("message", "");
					Toast.makeText(AddCustomerActivity.this, error,
							Toast.LENGTH_LONG).show();
				}
			}
			// Reached on every path that was not cancelled, including success after finish was
			// called.
			baffleLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true on the first rule that fails, after showing its toast. The checks run in a
	 * fixed order: name, duplicate name, status, a phone, area code, fax number, website, postcode
	 * and email.
	 */
	public boolean verify() { // 校验信息 true 不符合格式，false符合格式
		String name = edt_name.getText().toString().trim();
		String email = edt_mail.getText().toString().trim();
		String netaddress = edt_website.getText().toString().trim();
		String postCode = edt_postcode.getText().toString().trim();
		String areaCode = edt_fax_acode.getText().toString();
		String fax = edt_fax_number.getText().toString();
		String faxCode = edt_fax_extension.getText().toString();
		if (name == null || name.equals("")) {
			Toast.makeText(AddCustomerActivity.this, "请输入客户名称",
					Toast.LENGTH_LONG).show();
			return true;
		}
		// A name RepeatName finds in the app's cached customer list is refused, before status or
		// phones are checked.
		if (toolkit.RepeatName(app.getCustomerList(), name)) {
			Toast.makeText(AddCustomerActivity.this, "客户名称已存在",
					Toast.LENGTH_LONG).show();
			return true;
		}
		if (status == -1) {
			Toast.makeText(AddCustomerActivity.this, "请选择状态",
					Toast.LENGTH_LONG).show();
			return true;
		}

		if (!hasphone()) {
			Toast.makeText(AddCustomerActivity.this, "至少请输入一个电话",
					Toast.LENGTH_LONG).show();
			return true;
		}
		// A filled area code must have at least three characters, for example "010".
		if (areaCode != null && !areaCode.trim().equals("")) {
			if (areaCode.length() < 3) {
				Toast.makeText(AddCustomerActivity.this, "区号格式不正确",
						Toast.LENGTH_LONG).show();
				return true;
			}
		}

		if (fax != null && !fax.trim().equals("")) {
			// A fax number is refused only when isPhone rejects it and it is also shorter than
			// seven characters, so any value of seven or more characters passes.
			if (!VerifyPhoneNumUtil.isPhone(fax)) {
				if (fax.length() < 7) {
					Toast.makeText(AddCustomerActivity.this, "电话格式不正确",
							Toast.LENGTH_LONG).show();
					return true;
				}
			}
		}

		if (netaddress != null && !netaddress.equals("")) {
			if (!CustomerToolKit.checkWeb(netaddress)) {
				Toast.makeText(AddCustomerActivity.this, "网站格式不正确",
						Toast.LENGTH_LONG).show();
				return true;
			}
		}
		if (postCode != null && !postCode.equals("")) {
			// In the same way, a postcode fails only when checkPost rejects it and its length is
			// not 6.
			if (!CustomerToolKit.checkPost(postCode)) {
				if (postCode.length() != 6) {
					Toast.makeText(AddCustomerActivity.this, "邮编格式不正确",
							Toast.LENGTH_LONG).show();
					return true;
				}
			}
		}
		if (email != null && !email.equals("")) {
			if (!CustomerToolKit.isEmail(email)) {
				Toast.makeText(AddCustomerActivity.this, "邮箱格式不正确",
						Toast.LENGTH_LONG).show();
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true as soon as any row holds non-blank trimmed text. With no rows, or only blank
	 * rows, it returns false.
	 */
	private boolean hasphone() {
		boolean result = false;
		for (int i = 0; i < phoneContentLayout.getChildCount(); i++) {
			PhoneRowView phoneRow = (PhoneRowView) phoneContentLayout
					.getChildAt(i);
			String phoneNum = phoneRow.edt_phone.getText().toString().trim();
			if (phoneNum != null && !phoneNum.equals("")) {
				result = true;
				break;
			}
		}
		return result;
	}

	private void showDialog(String msg) {
		// The dialog closes on an outside touch. The button set through setNegativeButton
		// resubmits with again set; the other button only closes the dialog.
		final BlueDialog mDialog = new BlueDialog(this);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setTitle("提示");
		mDialog.setMessage(msg);
		mDialog.setCancelable(false);
		mDialog.setPositiveButton(R.string.dialog_negative,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();

					}
				});

		mDialog.setNegativeButton(R.string.dialog_positive, new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						submitCustomer(true);
					}
				});
		mDialog.showDialog();
	}

	/**
	 * Location results may arrive off the main thread, so setLocInfo is posted to the UI thread
	 * before it touches the address field.
	 */
	public class RefreshLocation implements LocationListener.RefreshLocationListener {
		@Override
		public void onRefreshMap(final BDLocation location, final String result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setLocInfo(location, result);
				}
			});
		}

		/**
		 * A non-empty result string wins over an address built from the location. Either one
		 * overwrites the address field, and the client is stopped so the 4000 ms scan does not
		 * repeat.
		 */
		private void setLocInfo(BDLocation location, final String result) {
			if (result != null && !result.equals(""))
				edt_address.setText(result);
			else if (location != null)
				edt_address.setText(CustomerToolKit.getAddress(location));
			position.stop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press closes the screen with the right-slide
		// animation. The event still goes on to the base class.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The static client is stopped and its listener removed, because the listener was created
		// with this activity.
		if (position != null) {
			position.stop();
			position.unRegisterLocationListener(mListener);
		}
		super.onDestroy();
	}

	/**
	 * 上传附件图片
	 * 
	 * @param recordId 客户id或审核id
	 * @param isAuth 是否为已创建的客户
	 */
	private void upLoadPic(String recordId, boolean isAuth) {
		// An empty id returns without uploading anything.
		if (TextUtils.isEmpty(recordId)) {
			return;
		}
		if (photoUtil.getPicList() != null
				&& photoUtil.getPicList().size() > 0) {
			ArrayList<PicInfo> upLoadPicAL = new ArrayList<PicInfo>();
			CustomerBean logBase = new CustomerBean();
			logBase.setCustomerid(recordId);
			// Every picture is tagged with the record id before being queued, and logBase carries
			// the same id and the full picture list.
			for (int i = 0; i < photoUtil.getPicList().size(); i++) {
				photoUtil.getPicList().get(i).setRecordId(recordId);
				upLoadPicAL.add(photoUtil.getPicList().get(i));
			}
			logBase.pics = (photoUtil.getPicList());
			if (upLoadPicAL.size() > 0) {
				// The transfer is built on the application instance rather than this activity,
				// which finishes right after this call. isAuth tells it whether the id is a
				// customer id or an audit id.
				PhotoTransfer mPhotoTransfer = new PhotoTransfer(
						CAMApp.getInstance(), CAMApp.getInstance());
				mPhotoTransfer.startCIImgUpService(upLoadPicAL, logBase,
						isAuth);
			}
		}
	}

	public class ChangePhoneListener implements PhoneRowView.ChangeListener {

		@Override
		public void onRemove(final PhoneRowView rowView) {
			// Removing a row always leaves fewer than five rows, so the add button is shown again.
			phoneContentLayout.removeView(rowView);
			addPhoneLay.setVisibility(View.VISIBLE);
		}

		@Override
		public void change(final PhoneRowView row) {
			// The row that reports a change becomes the target for prefill and contact picks.
			cur_edt_phone = row.edt_phone;
		}

	}
}
