/*
 * Shows one customer record and lets the user change it, follow or unfollow it, sync its contacts
 * with the server and manage its picture grid. The customer arrives in the launching intent and
 * initData copies it into the views. Each editable row opens a child screen for a result, and
 * onActivityResult stores what comes back, redraws and broadcasts "upload_list_filter" with the
 * new record. QueryTask and AlterTask post JSON and apply the answer to the local databases.
 * Pictures move from photoUtil through addHandler, ModifyCusPicTask and picHandler to
 * PhotoTransfer, and upload progress and delete requests arrive through the two broadcast
 * receivers; baffleLay is the blocking progress overlay shown while any of these requests runs.
 */
package com.cyvonia.cam.android.customerinfo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.customerinfo.adapter.AddContactAdapter;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.bean.CustomerContact;
import com.cyvonia.cam.android.customerinfo.bean.StaffBaseInfo;
import com.cyvonia.cam.android.customerinfo.db.CustContactDbHelper;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.customerinfo.task.ModifyCusPicTask;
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
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户详情页面
 */
public class CustomerDetailActivity extends BaseWatcherActivity {
	/**
	 * Row containers. Most are click targets that open an edit screen, and initHeightAndWidth
	 * sizes them from the shared proportion values.
	 */
	private RelativeLayout titleLayout, nameLayout, typeLayout, gobackLayout,
			statusLayout, faxLayout, postcodeLayout, mailLayout,
			locLayout, websiteLayout, addressLayout, scaleLayout,
			industryLayout, natureLayout, addcontactLayout, remarkLayout,
			visitrecordLayout, assignLayout, addPhoneLay;
	private ImageView addPhoneImg;
	/**
	 * Overlay that holds the progress bar inflated in initUI. It is shown when a request or upload
	 * starts and hidden when the result arrives. It is public and can also be toggled through
	 * waitOn and waitOff.
	 */
	public RelativeLayout baffleLay;
	private ImageView goBackImg, namearrow, statusarrow, typearrow,
			faxarrow, postcodearrow, mailarrow, websitearrow, locarrow,
			assignarrow, addcontactarrow, visitarrow, addressarrow,
			scalearrow, naturearrow, industryarrow, remarkarrow;
	private TextView tv_name, tv_status, tv_type, tv_phone, tv_fax,
			tv_postcode, tv_mail, tv_website, tv_loc, tv_address, tv_scale,
			tv_industry, tv_nature, tv_remark, tv_assign, tv_back, tv_attention;
	private TextView cur_tv; // 保存当前选择的电话view(修改后的数据更新用)
	private LinearLayout phoneContentLayout;
	private CAMApp app;
	private RequestURL res;
	private CustomerToolKit toolKit;
	private LayoutProportion proportion;
	/**
	 * The record on screen. It is replaced whole by results from child screens and by database
	 * reloads in picHandler, and it is handed back to the caller on back.
	 */
	private CustomerBean customer;
	private ChatLocation location;
	/**
	 * Both fields receive the same getCustomerDbHelper(tenant) result in onCreate, and both are
	 * used for customer reads and writes.
	 */
	private CustomerInfoDbHelper customerHelper, cusHelper;
	private CustContactDbHelper dbHelper;
	/**
	 * Contacts for this customer as read from the local contact table. It is rebuilt after each
	 * server sync and on every resume after the first.
	 */
	private ArrayList<CustomerContact> contactList;
	private ForScrollListView contactListview, assignListview;
	private AddContactAdapter addContactAdapter;
	/**
	 * Staff assigned to the customer. initData summarises it into tv_assign, and it is sent to the
	 * assignment screen.
	 */
	private ArrayList<StaffBaseInfo> allocations;
	// /////////////////九宫格照片功能/////////////
	private NoScrollGrid picGrid;
	/**
	 * Both receivers are created and registered lazily in onResume and unregistered in onDestroy.
	 */
	private DelPicReceiver delPicReceiver;
	private AddPicReceiver addPicReceiver;
	private CIPhotoUtil photoUtil;
	/**
	 * Skips the reload in the first onResume, because onCreate has just filled the screen and
	 * started the sync.
	 */
	private boolean isfirst = true;
	/**
	 * Label for the back button, taken from the "basktext" extra and applied only when it is
	 * non-empty.
	 */
	private String baskStr = "";
	/**
	 * Picture chosen for deletion by DelPicReceiver. picHandler reads its file id when the delete
	 * result arrives, so the field must still hold the same picture at that point.
	 */
	private PicInfo delPic = new PicInfo();
	/**
	 * Pictures handed over by photoUtil through addHandler. picHandler stamps them with the
	 * customer id and uploads them.
	 */
	private ArrayList<PicInfo> addPics = new ArrayList<PicInfo>();
	/**
	 * Receives ModifyCusPicTask results. With what 0 it branches on the "isdelete" flag: a delete
	 * drops the picture id from the stored record, and an add starts the real file upload. Any
	 * other what shows msg.obj as a short toast.
	 */
	private Handler picHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				boolean isDelete = msg.getData().getBoolean("isdelete");
				if (isDelete) {
					// 更新数据库
					try {
						// Reloads the customer from the database first, so the change starts from
						// the stored picids and not from the in-memory copy.
						customer = cusHelper.getCustomerById(customer
								.getCustomerid());
						// picids is a JSON array string of file ids. The loop keeps every id
						// except delPic's, so [a,b,c] with b deleted becomes [a,c].
						JSONArray picid_array = new JSONArray(customer.picids);
						JSONArray picidsArray = new JSONArray();
						for (int i = 0; i < picid_array.length(); i++) {
							if (!delPic.getFileId().equals(
									picid_array.getString(i))) {
								picidsArray.put(picid_array.getString(i));
							}
						}
						customer.picids = picidsArray.toString();
						// Also removes the first PicInfo with the same file id. The break stops
						// the loop after one removal, so the index shift that remove causes never
						// matters.
						if(customer.pics!=null&&customer.pics.size()>0){
							for(int i=0;i<customer.pics.size();i++){
								if(delPic.getFileId().equals(customer.pics.get(i).getFileId())){
									customer.pics.remove(i);
									break;
								}
							}
						}
						// Persists the change, then broadcasts the updated record under
						// "upload_list_filter" so the customer list can refresh it.
						cusHelper.replaceCustomer(customer);
						Intent intent = new Intent("upload_list_filter");
						intent.putExtra("customer", customer);// 将指定id的客户uuid传过行筛选
						sendBroadcast(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// This sits outside the try, so the overlay is hidden even when the database
					// update throws.
					baffleLay.setVisibility(View.GONE);
				} else {
					// A bare record that carries only the customer id and the new pictures. The
					// upload service receives it together with addPics.
					CustomerBean modPicCus = new CustomerBean();
					modPicCus.setCustomerid(customer.getCustomerid());
					// Each picture gets the customer id as its record id before the upload starts.
					for (int i = 0; i < addPics.size(); i++) {
						addPics.get(i).setRecordId(customer.getCustomerid());
					}
					modPicCus.pics = addPics;
					// When there is something to upload, the overlay stays up and AddPicReceiver
					// hides it on progress 101 or 102. With nothing to upload, it is hidden here.
					if (addPics != null && addPics.size() > 0)

					{
						PhotoTransfer ft = new PhotoTransfer(CAMApp
								.getInstance(), CAMApp.getInstance());
						ft.startCIImgUpService(addPics, modPicCus, true);
					} else {
						baffleLay.setVisibility(View.GONE);
					}
				}
			} else {
				// For any what other than 0, obj is cast to String and shown as the message text.
				T.showShort(CustomerDetailActivity.this,(String) msg.obj);
			}
			return true;
		}
	});
	/**
	 * photoUtil is given this handler in onCreate, and msg.obj carries the list of newly picked
	 * PicInfo. Registering them through ModifyCusPicTask.add sends its result to picHandler, which
	 * then starts the file upload.
	 */
	private Handler addHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			addPics = (ArrayList<PicInfo>) msg.obj;
			if (addPics != null) {
				baffleLay.setVisibility(View.VISIBLE);
				ModifyCusPicTask task = new ModifyCusPicTask(
						CustomerDetailActivity.this, picHandler, null);
				task.add(customer.getCustomerid(),
						addPics);
			}
			return true;
		}
	});
	/**
	 * Read from the "type" extra with a default of -1, and returned unchanged in the result intent
	 * on back.
	 */
	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initSystemBar runs before super.onCreate. Then initUI must run before CIPhotoUtil is
		// built, because it looks up picGrid. initData also needs photoUtil, so this order cannot
		// change.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_detail);

		app = (CAMApp) getApplication();
		res = app.getRequestUrl();
		proportion = app.getProportion();
		toolKit = new CustomerToolKit();
		dbHelper = app.getCusContactDbHelper(app.getTenant());
		cusHelper = app.getCustomerDbHelper(app.getTenant());
		customerHelper = app.getCustomerDbHelper(app.getTenant());

		Intent intent = getIntent();
		customer = (CustomerBean) intent.getSerializableExtra("customer");
		type = intent.getIntExtra("type", -1);
		baskStr = intent.getStringExtra("basktext");
		initUI();
		// //////photoUtil/////////////////
		photoUtil = new CIPhotoUtil(this, picGrid, app, 28, 9);
		// Connects photoUtil's picked-picture callback to addHandler, so new grid pictures start
		// the add request.
		photoUtil.addHandler=this.addHandler;

		// Without a "customer" extra the views stay empty, and neither the fields nor the contact
		// sync are loaded.
		if (customer != null) {
			initData();
			queryContact();
		}
	}

	@Override
	protected void onResume() {
		// On every resume except the first, reloads contacts and fields. onActivityResult has no
		// case for request 1001 from the add-contact row, so this reload is what makes new
		// contacts appear. Android calls onActivityResult before onResume, so this reload also
		// redraws fields after the 1002 result.
		if (!isfirst) {
			contactList = null;
			contactList = dbHelper.getCustomerContactById(customer
					.getCustomerid());

			// The list is made visible only when there are contacts. An empty reload leaves the
			// list view as it was.
			if (contactList != null && contactList.size() > 0) {
				contactListview.setVisibility(View.VISIBLE);
				addContactAdapter = new AddContactAdapter(this, app,
						contactList, customer.getCustomerid(), false);
				contactListview.setAdapter(addContactAdapter);
				addContactAdapter.notifyDataSetChanged();
			}
			initData();
		}
		isfirst = false;
		super.onResume();
		// The null checks register each receiver only once, even though onResume runs many times.
		// The receivers stay registered while the screen is paused, until onDestroy.
		if (delPicReceiver == null) {
			delPicReceiver = new DelPicReceiver();
			this.registerReceiver(delPicReceiver, new IntentFilter(
					"com.cyvonia.action.broadcast"));
		}
		if (addPicReceiver == null) {
			addPicReceiver = new AddPicReceiver();
			this.registerReceiver(addPicReceiver, new IntentFilter(
					"update_cipic_progress_intent_filter"));
		}

	}

	@Override
	protected void onDestroy() {
		if (delPicReceiver != null) {
			this.unregisterReceiver(delPicReceiver);
		}
		if (addPicReceiver != null) {
			this.unregisterReceiver(addPicReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Asks the server for contact changes for this customer and shows the overlay until QueryTask
	 * finishes.
	 */
	private void queryContact() {
		baffleLay.setVisibility(View.VISIBLE);
		QueryTask qTask = new QueryTask(this, null, null);
		HttpPost post = new HttpPost(res.req(RequestURL.Path.Contact));
		JSONObject requestObj = new JSONObject();
		try {
			// Sends the contact version stored for this customer. QueryTask expects changelist,
			// deletelist and a new version in the reply, and saves that version afterwards.
			requestObj.put("version",
					customerHelper.getCustomerContactVersion(customer
							.getCustomerid()));
			requestObj.put("customerid",
					customer.getCustomerid());
			post.setEntity(new StringEntity(requestObj.toString(),
					"utf-8"));
			qTask.execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies the customer into the views. It reruns after each edit result and each resume, so
	 * every step resets its view instead of adding to it.
	 */
	private void initData() {
		tv_name.setText(customer.getName());
		tv_status.setText(toolKit.getStateString(customer.getState()));
		tv_type.setText(toolKit.getTypeString(customer.getType()));
		// 添加电话布局
		phoneContentLayout.removeAllViews();
		PhoneRowView phoneView = new PhoneRowView(CustomerDetailActivity.this,
				app, new CustomerDetailActivity.ChangePhoneListener(), customer
						.getPhone(), customer);
		phoneContentLayout.addView(phoneView);
		if (customer.getPhoneList() != null && customer.getPhoneList().size() > 0) {
			for (int i = 0; i < customer.getPhoneList().size(); i++) {
				String str = (String) customer.getPhoneList().get(i);
				PhoneRowView phoneView2 = new PhoneRowView(
						CustomerDetailActivity.this, app,
						new CustomerDetailActivity.ChangePhoneListener(), str,
						customer);
				phoneContentLayout.addView(phoneView2);
			}
			// With four or more extra numbers the add-phone row is hidden.
			// ChangePhoneListener.onRemove shows it again when a row is removed.
			if (customer.getPhoneList().size() >= 4) {
				addPhoneLay.setVisibility(View.GONE);
			}
		}
		tv_fax.setText(toolKit.getFaxString(customer.getFax()));
		location = customer.getLocation();
		// With no location, tv_loc keeps whatever text it had before.
		if (location != null)
			tv_loc.setText(location.getAddress());
		tv_postcode.setText(customer.getZipcode());
		tv_mail.setText(customer.getEmail());
		tv_website.setText(customer.getWebsite());
		tv_address.setText(customer.getAddress());
		tv_scale.setText(toolKit.getScaleString(customer.getScale()));
		tv_nature.setText(toolKit.getNatureString(customer.getNature()));
		tv_industry.setText(toolKit.getIndustryString(customer.getIndustry()));
		tv_remark.setText(customer.getRemark());
		allocations = customer.getAllocations();
		// Builds the assignee summary. 0 gives empty text, 1 gives the name, and 2 gives "A、B".
		// Three or more gives the first two names plus the total count, so five staff show as
		// "A、B等5人".
		if (allocations != null) {
			int size = allocations.size();
			if (size == 0)
				tv_assign.setText("");
			else if (size == 1)
				tv_assign.setText(allocations.get(0).getName());
			else if (size == 2) {
				String allocation = allocations.get(0).getName() + "、";
				allocation += allocations.get(1).getName();
				tv_assign.setText(allocation);
			} else {
				String allocation = allocations.get(0).getName() + "、";
				allocation += allocations.get(1).getName() + "等" + size + "人";
				tv_assign.setText(allocation);
			}
		}

		// Attention 0 shows the follow label, and any other value shows the unfollow label.
		if (customer.getAttention() == 0) {
			tv_attention.setText("关注");
		} else {
			tv_attention.setText("取消关注");
		}
		// Pictures are pushed to the grid only when there are some. An empty list leaves the grid
		// as it was.
		if (customer.pics != null && customer.pics.size() > 0) {
			photoUtil.setPic(customer.pics);
		}
	}

	/**
	 * Looks up every view, puts the progress layout inside the overlay and sets the back label. It
	 * shows the assignment row only when CAMApp.isMR is set, then sizes the rows and attaches the
	 * click listeners.
	 */
	private void initUI() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_type = (TextView) findViewById(R.id.customer_type);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_fax = (TextView) findViewById(R.id.tv_fax);
		tv_postcode = (TextView) findViewById(R.id.tv_postcode);
		tv_mail = (TextView) findViewById(R.id.tv_mail);
		tv_website = (TextView) findViewById(R.id.tv_website);
		tv_loc = (TextView) findViewById(R.id.loc_adrress);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_assign = (TextView) findViewById(R.id.tv_assign);
		tv_scale = (TextView) findViewById(R.id.tv_scale);
		tv_industry = (TextView) findViewById(R.id.tv_industry);
		tv_nature = (TextView) findViewById(R.id.tv_nature);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_attention = (TextView) findViewById(R.id.attention_text);
		tv_back = (TextView) findViewById(R.id.cus_back_tv);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		gobackLayout = (RelativeLayout) findViewById(R.id.back_layout);
		contactListview = (ForScrollListView) findViewById(R.id.contactListview);
		assignListview = (ForScrollListView) findViewById(R.id.assignListview);
		nameLayout = (RelativeLayout) findViewById(R.id.nameLayout);
		statusLayout = (RelativeLayout) findViewById(R.id.statusLayout);
		typeLayout = (RelativeLayout) findViewById(R.id.customer_type_lay);
		phoneContentLayout = (LinearLayout) findViewById(R.id.phone_content_layout);
		faxLayout = (RelativeLayout) findViewById(R.id.faxLayout);
		postcodeLayout = (RelativeLayout) findViewById(R.id.postcodeLayout);
		addPhoneLay = (RelativeLayout) findViewById(R.id.add_phone_layout);

		mailLayout = (RelativeLayout) findViewById(R.id.mailLayout);
		mailLayout.setOnClickListener(new MailListener());
		websiteLayout = (RelativeLayout) findViewById(R.id.websiteLayout);
		websiteLayout.setOnClickListener(new WebiteListener());
		locLayout = (RelativeLayout) findViewById(R.id.locLayout);
		locLayout.setOnClickListener(new LocListener());
		addressLayout = (RelativeLayout) findViewById(R.id.addressLayout);
		addressLayout.setOnClickListener(new AddressListener());
		scaleLayout = (RelativeLayout) findViewById(R.id.scaleLayout);
		scaleLayout.setOnClickListener(new ScaleListener());
		natureLayout = (RelativeLayout) findViewById(R.id.natureLayout);
		natureLayout.setOnClickListener(new NatureListener());
		industryLayout = (RelativeLayout) findViewById(R.id.industryLayout);
		industryLayout.setOnClickListener(new IndustryListener());
		addcontactLayout = (RelativeLayout) findViewById(R.id.addcontactLayout);
		addcontactLayout.setOnClickListener(new AddcontactListener());
		assignLayout = (RelativeLayout) findViewById(R.id.assignLayout);
		assignLayout.setOnClickListener(new AssignListener());
		remarkLayout = (RelativeLayout) findViewById(R.id.remarkLayout);
		remarkLayout.setOnClickListener(new RemarkListener());
		visitrecordLayout = (RelativeLayout) findViewById(R.id.visitrecordLayout);
		baffleLay = (RelativeLayout) findViewById(R.id.detail_baffle_layer);
		// The progress layout is inflated with no parent and then added to the overlay, so the
		// overlay shows it whenever it is visible.
		View baffleV = LayoutInflater.from(this).inflate(
				R.layout.baffle_plate, null);
		ProgressBar jdt = (ProgressBar) baffleV
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(jdt);
		baffleLay.addView(baffleV);
		goBackImg = (ImageView) findViewById(R.id.img_back);
		namearrow = (ImageView) findViewById(R.id.img_namearrow);
		statusarrow = (ImageView) findViewById(R.id.img_statusarrow);
		typearrow = (ImageView) findViewById(R.id.img_typearrow);
		faxarrow = (ImageView) findViewById(R.id.img_faxarrow);
		postcodearrow = (ImageView) findViewById(R.id.img_postcodearrow);
		mailarrow = (ImageView) findViewById(R.id.img_mailarrow);
		websitearrow = (ImageView) findViewById(R.id.img_websitearrow);
		locarrow = (ImageView) findViewById(R.id.img_locarrow);
		addressarrow = (ImageView) findViewById(R.id.img_addressarrow);
		scalearrow = (ImageView) findViewById(R.id.img_scalearrow);
		naturearrow = (ImageView) findViewById(R.id.img_naturearrow);
		industryarrow = (ImageView) findViewById(R.id.img_industryarrow);
		assignarrow = (ImageView) findViewById(R.id.img_assignarrow);
		visitarrow = (ImageView) findViewById(R.id.img_visitarrow);
		addcontactarrow = (ImageView) findViewById(R.id.img_addcontactarrow);
		remarkarrow = (ImageView) findViewById(R.id.img_remarkarrow);
		addPhoneImg = (ImageView) findViewById(R.id.add_phone_img);
		picGrid = (NoScrollGrid) findViewById(R.id.pic_grid);// 九宫格相关照片
		contactListview.setDivider(getResources().getDrawable(
				R.drawable.shepi_divider));
		// Keeps the layout's own back text when the caller passed no label or an empty one.
		if (baskStr != null && !baskStr.equals("")) {
			tv_back.setText(baskStr);
		}
		if (CAMApp.isMR) {
			assignLayout.setVisibility(View.VISIBLE);
		} else {
			assignLayout.setVisibility(View.GONE);
		}
		initHeightAndWidth();
		initEvent();
	}

	/**
	 * Single-line rows get a fixed height. Mail, website, location and address rows only get a
	 * minimum height, so long text can make them taller. Each arrow icon becomes a square of
	 * item_enter.
	 */
	private void initHeightAndWidth() {
		titleLayout.getLayoutParams().height = proportion.titleH;
		nameLayout.getLayoutParams().height = proportion.tableRowH;
		typeLayout.getLayoutParams().height = proportion.tableRowH;
		statusLayout.getLayoutParams().height = proportion.tableRowH;
		faxLayout.getLayoutParams().height = proportion.tableRowH;
		postcodeLayout.getLayoutParams().height = proportion.tableRowH;
		mailLayout.setMinimumHeight(proportion.tableRowH);
		websiteLayout.setMinimumHeight(proportion.tableRowH);
		locLayout.setMinimumHeight(proportion.tableRowH);
		addressLayout.setMinimumHeight(proportion.tableRowH);
		scaleLayout.getLayoutParams().height = proportion.tableRowH;
		industryLayout.getLayoutParams().height = proportion.tableRowH;
		natureLayout.getLayoutParams().height = proportion.tableRowH;
		addcontactLayout.getLayoutParams().height = proportion.tableRowH;
		assignLayout.getLayoutParams().height = proportion.tableRowH;
		visitrecordLayout.getLayoutParams().height = proportion.tableRowH;
		addPhoneLay.getLayoutParams().height = proportion.tableRowH;
		titleLayout.getLayoutParams().height = proportion.titleH;
		tv_remark.setMinHeight(proportion.tableRowH_Reason);

		namearrow.getLayoutParams().height = proportion.item_enter;
		namearrow.getLayoutParams().width = proportion.item_enter;
		statusarrow.getLayoutParams().height = proportion.item_enter;
		statusarrow.getLayoutParams().width = proportion.item_enter;
		typearrow.getLayoutParams().height = proportion.item_enter;
		typearrow.getLayoutParams().width = proportion.item_enter;
		faxarrow.getLayoutParams().height = proportion.item_enter;
		faxarrow.getLayoutParams().width = proportion.item_enter;
		postcodearrow.getLayoutParams().height = proportion.item_enter;
		postcodearrow.getLayoutParams().width = proportion.item_enter;
		mailarrow.getLayoutParams().height = proportion.item_enter;
		mailarrow.getLayoutParams().width = proportion.item_enter;
		websitearrow.getLayoutParams().height = proportion.item_enter;
		websitearrow.getLayoutParams().width = proportion.item_enter;
		locarrow.getLayoutParams().height = proportion.item_enter;
		locarrow.getLayoutParams().width = proportion.item_enter;
		addressarrow.getLayoutParams().height = proportion.item_enter;
		addressarrow.getLayoutParams().width = proportion.item_enter;
		remarkarrow.getLayoutParams().height = proportion.item_enter;
		remarkarrow.getLayoutParams().width = proportion.item_enter;
		scalearrow.getLayoutParams().height = proportion.item_enter;
		scalearrow.getLayoutParams().width = proportion.item_enter;
		naturearrow.getLayoutParams().height = proportion.item_enter;
		naturearrow.getLayoutParams().width = proportion.item_enter;
		industryarrow.getLayoutParams().height = proportion.item_enter;
		industryarrow.getLayoutParams().width = proportion.item_enter;
		assignarrow.getLayoutParams().height = proportion.item_enter;
		assignarrow.getLayoutParams().width = proportion.item_enter;
		visitarrow.getLayoutParams().height = proportion.item_enter;
		visitarrow.getLayoutParams().width = proportion.item_enter;
		addcontactarrow.getLayoutParams().height = proportion.item_enter;
		addcontactarrow.getLayoutParams().width = proportion.item_enter;
		// 添加行大小
		addPhoneImg.getLayoutParams().height = (int) (proportion.tableRowH * 0.5);
		addPhoneImg.getLayoutParams().width = (int) (proportion.tableRowH * 0.5);
		Helper.setHeightAndWidth(goBackImg, proportion.title_backH,
				proportion.title_backW);// 后退按钮

	}

	private void initEvent() {
		// Returns the current customer and the original type with RESULT_OK, so the caller
		// receives every edit made here. onKeyDown builds the same result for the hardware back
		// key.
		gobackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("customer", customer);
				data.putExtra("type",type);
				setResult(RESULT_OK, data);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				
			}
		});

		nameLayout.setOnClickListener(new NameListener());
		statusLayout.setOnClickListener(new StatusListener());
		typeLayout.setOnClickListener(new typeListener());
		faxLayout.setOnClickListener(new FaxListener());
		postcodeLayout.setOnClickListener(new PostCodeListener());
		mailLayout.setOnClickListener(new MailListener());
		websiteLayout.setOnClickListener(new WebiteListener());
		locLayout.setOnClickListener(new LocListener());
		addressLayout.setOnClickListener(new AddressListener());
		scaleLayout.setOnClickListener(new ScaleListener());
		natureLayout.setOnClickListener(new NatureListener());
		industryLayout.setOnClickListener(new IndustryListener());

		addcontactLayout.setOnClickListener(new AddcontactListener());
		addPhoneLay.setOnClickListener(new AddPhoneListener());
		assignLayout.setOnClickListener(new AssignListener());
		remarkLayout.setOnClickListener(new RemarkListener());
		visitrecordLayout.setOnClickListener(new VisitRecordListener());
		tv_attention.setOnClickListener(new AttentionListener());

	}

	/**
	 * Only RESULT_OK results are applied. Any other result code leads only to a toast, and only
	 * for a cancelled 1027 picture pick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Result of the assignment screen. It stores the staff list on the customer, persists
			// it and broadcasts it. tv_assign is redrawn by initData in the onResume that follows.
			case 1002:
				allocations = (ArrayList<StaffBaseInfo>) data
						.getSerializableExtra("allocations");
				customer.setAllocations(allocations);
				customerHelper.replaceCustomer(customer);
				Intent cusIntent = new Intent("upload_list_filter");
				cusIntent.putExtra("customer", customer);// 将指定id的客户uuid传过行筛选
				sendBroadcast(cusIntent);
				break;
			case 1004:
				// Finds the contact in contactList with the same id and copies each field onto
				// that in-memory object. It stops at the first match.
				CustomerContact alterContact = (CustomerContact) data
						.getSerializableExtra("contact");
				for (int i = 0; i < contactList.size(); i++) {
					CustomerContact contact = contactList.get(i);
					if (alterContact.getId().equals(contact.getId())) {
						contact.setName(alterContact.getName());
						contact.setGender(alterContact.getGender());
						contact.setPhone(alterContact.getPhone());
						contact.setTelephone(alterContact.getTelephone());
						contact.setQQ(alterContact.getQQ());
						contact.setEmail(alterContact.getEmail());
						contact.setBirthday(alterContact.getBirthday());
						contact.setDuty(alterContact.getDuty());
						contact.setDept(alterContact.getDept());
						contact.setHobby(alterContact.getHobby());
						contact.setRemark(alterContact.getRemark());
						break;
					}
				}
				break;
			case 1005:
				// Shared result code of every edit screen here. The returned customer replaces the
				// current one whole, the views are redrawn, and the broadcast carries isAlterName
				// only when it is true.
				customer = (CustomerBean) data.getSerializableExtra("customer");
				boolean isAlterName = data.getBooleanExtra("isAlterName", false);
				initData();					
				Intent cusintent = new Intent("upload_list_filter");
				if (isAlterName) {
					cusintent.putExtra("isAlterName", isAlterName);
				}
				cusintent.putExtra("customer", customer);// 将指定id的客户uuid传过行筛选
				sendBroadcast(cusintent);
				break;
			case 1024: 
				// Every branch of this case posts what 1024 to photoUtil's handler. A picture name
				// is attached as obj only when the condition below holds.
				if (data == null) {
					(photoUtil.getNotifyChangePhoto())
							.sendEmptyMessage(1024);
					return;
				}
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String picName = bundle.getString("picname");
					if (picName != null && picName.equals("")) {
						Message m = new Message();
						m.obj = picName;
						m.what = 1024;
						(photoUtil.getNotifyChangePhoto()).sendMessage(m);
					} else {
						(photoUtil.getNotifyChangePhoto())
								.sendEmptyMessage(1024);
					}
				} else {
					(photoUtil.getNotifyChangePhoto())
							.sendEmptyMessage(1024);
				}
				break;
			case 1025:
				// Forwards the returned "piclist" of strings to photoUtil's handler as what 1025.
				@SuppressWarnings("unchecked")
				ArrayList<String> list = (ArrayList<String>) data
						.getSerializableExtra("piclist");
				Message m3 = new Message();
				m3.what = 1025;
				m3.obj = list;
				(photoUtil.getNotifyChangePhoto()).sendMessage(m3);
				break;

			case 1026: 
				// Turns the returned content Uri into a file path by reading the "_data" column of
				// the first row, and forwards that path as what 1028.
				if (data != null) {
					Uri mImageCaptureUri = data.getData();
					String[] filePathColumns = { "_data" };
					Cursor c = getContentResolver().query(mImageCaptureUri,
							filePathColumns, null, null, null);
					if (c != null) {
						int columnIndex = c
								.getColumnIndexOrThrow("_data");
						c.moveToFirst();
						String path = c.getString(columnIndex);
						Message m2 = new Message();
						m2.what = 1028;
						m2.obj = path;
						(photoUtil.getNotifyChangePhoto()).sendMessage(m2);
					} else {
						Toast.makeText(this, "存储卡中未找到该图片", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1027:// 多选图片
				if (data != null) {
					// The overlay goes up here and is hidden later by upload progress or by
					// picHandler. This what 1028 carries a list of paths, while case 1026 sends
					// the same what with a single path string.
					baffleLay.setVisibility(View.VISIBLE);
					ArrayList<String> list2 = (ArrayList<String>) data
							.getStringArrayListExtra(PhotoActivity.PATHS);// 获取多选图片地址列表
					Message m4 = new Message();
					m4.what = 1028;
					m4.obj = list2;
					(photoUtil.getNotifyChangePhoto()).sendMessage(m4);

				} else {
					Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		} else if (requestCode == 1027) {
			Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first down event, with a repeat count of 0, so holding the key does not
		// finish the screen repeatedly. It returns the same result as the back button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				Intent data = new Intent();
				data.putExtra("customer", customer);
				data.putExtra("type",type);
				setResult(RESULT_OK, data);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Applies the contact sync. It upserts the changelist entries, deletes the ids in deletelist,
	 * and stores the new version on the customer and in the database. It then reloads contacts
	 * from the database to show them, and hides the overlay on every path, including cancellation.
	 */
	class QueryTask extends BaseAsyncTask {
		public QueryTask(Context c, Handler h,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> keeper) {
			super(c, h, keeper);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				baffleLay.setVisibility(View.GONE);
				return;
			}
			// Helper.check decides success. On failure the toast shows "explanation", falls back
			// to "message", and may be empty when neither key is present.
			if (Helper.check(result)) {

				try {
					JSONArray changeList = result
							.optJSONArray("changelist");
					JSONArray deleteList = result
							.optJSONArray("deletelist");
					// optLong returns 0 when "version" is missing, and that 0 is then saved as the
					// contact version.
					long version = result.optLong("version");
					if (changeList != null && changeList.length() > 0) {
						JSONObject changeContact;
						ArrayList<CustomerContact> cusList = new ArrayList<CustomerContact>();
						for (int i = 0; i < changeList.length(); i++) {
							changeContact = changeList.getJSONObject(i);
							CustomerContact mCustomerContact = toolKit
									.changContactJson(changeContact);
							cusList.add(mCustomerContact);
						}
						dbHelper.replaceContacts(cusList);

					}
					if (deleteList != null && deleteList.length() > 0) {
						ArrayList<String> deleteIdList = new ArrayList<String>();
						for (int i = 0; i < deleteList.length(); i++) {
							// A non-string entry makes this cast throw. The catch below then skips
							// the version update and the list refresh.
							String id = (String) deleteList.get(i);
							deleteIdList.add(id);
						}
						dbHelper.delCustomers(deleteIdList);
					}
					// The version is saved only after both lists are applied. If a step fails part
					// way, the old version stays and the next query asks for the same changes
					// again.
					customer.setVersion(version);
					customerHelper.updateCustomerContactVersion(customer
							.getCustomerid(), version);
					contactList = dbHelper.getCustomerContactById(customer
							.getCustomerid());
					if (contactList != null && contactList.size() > 0) {
						contactListview.setVisibility(View.VISIBLE);
						addContactAdapter = new AddContactAdapter(
								CustomerDetailActivity.this, app, contactList,
								customer.getCustomerid(), false);
						contactListview.setAdapter(addContactAdapter);
						addContactAdapter.notifyDataSetChanged();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				String mExplanation = result.optString("explanation", "");
				if (mExplanation.equals(""))
					mExplanation = result.optString("message", "");
				Toast.makeText(CustomerDetailActivity.this, mExplanation,
						Toast.LENGTH_LONG).show();
			}
			baffleLay.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens AlterCustomerActivity with alter 0. The edited customer comes back under request 1005.
	 */
	private class NameListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent namePage = new Intent();
			namePage.setClass(CustomerDetailActivity.this,
					AlterCustomerActivity.class);
			namePage.putExtra("alter", 0);
			namePage.putExtra("customer", customer);
			startActivityForResult(namePage, 1005);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	/**
	 * Opens AllTypeActivity with valure 0 and from 0. The edited customer comes back under request
	 * 1005.
	 */
	private class StatusListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent namePage = new Intent();
			namePage.setClass(CustomerDetailActivity.this,
					AllTypeActivity.class);
			namePage
					.putExtra("valure", 0);
			namePage.putExtra("customer", customer);
			namePage.putExtra("from", 0);
			startActivityForResult(namePage, 1005);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	/**
	 * Same as StatusListener, but with valure 1.
	 */
	private class typeListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent namePage = new Intent();
			namePage.setClass(CustomerDetailActivity.this,
					AllTypeActivity.class);
			namePage.putExtra("valure", 1);
			namePage.putExtra("customer", customer);
			namePage.putExtra("from", 0);
			startActivityForResult(namePage, 1005);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	/**
	 * Callbacks from each PhoneRowView. Removing a row puts the phone count under the limit, so
	 * the add-phone row is shown again. A change records the row's phone TextView in cur_tv.
	 */
	public class ChangePhoneListener implements PhoneRowView.ChangeListener {

		@Override
		public void onRemove(PhoneRowView phoneRowView) {
			phoneContentLayout.removeView(phoneRowView);
			addPhoneLay.setVisibility(View.VISIBLE);
		}

		@Override
		public void change(PhoneRowView phoneRowView) {
			cur_tv = phoneRowView.phoneTv;

		}
	}

	/**
	 * Opens AlterCustomerActivity with alter 4. The result comes back under 1005.
	 */
	private class FaxListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CustomerDetailActivity.this,
					AlterCustomerActivity.class);
			intent.putExtra("alter", 4);
			intent.putExtra("customer", customer);
			startActivityForResult(intent, 1005);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	/**
	 * Opens AlterCustomerActivity with alter 5. The result comes back under 1005.
	 */
	private class PostCodeListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CustomerDetailActivity.this,
					AlterCustomerActivity.class);
			intent.putExtra("alter",
					5);
			intent.putExtra("customer", customer);
			startActivityForResult(intent, 1005);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}
	/**
	 * Opens AlterCustomerActivity with alter 3 and the "add" flag set. The result comes back under
	 * 1005 like the other edits.
	 */
	private class AddPhoneListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CustomerDetailActivity.this,
					AlterCustomerActivity.class);
			intent.putExtra("add", true);//是否是添加电话
			intent.putExtra("alter",
					3);
			intent.putExtra("customer", customer);
			startActivityForResult(intent, 1005);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
		}

	}
	/**
	 * Opens AlterCustomerActivity with alter 6. The result comes back under 1005.
	 */
	private class MailListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CustomerDetailActivity.this,
					AlterCustomerActivity.class);
			intent.putExtra("alter",
					6);
			intent.putExtra("customer", customer);
			startActivityForResult(intent, 1005);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	/**
	 * Opens AlterCustomerActivity with alter 7. The result comes back under 1005.
	 */
	private class WebiteListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CustomerDetailActivity.this,
					AlterCustomerActivity.class);
			intent.putExtra("alter",
					7);
			intent.putExtra("customer", customer);
			startActivityForResult(intent, 1005);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	/**
	 * Opens LocationActivity with a back label and the isFromCustomerInfo flag. The updated
	 * customer comes back under 1005.
	 */
	private class LocListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent locIntent = new Intent();
			locIntent.putExtra("customer", customer);
			locIntent.setClass(CustomerDetailActivity.this,
					LocationActivity.class);
			locIntent.putExtra("back", "客户详情");
			locIntent.putExtra("isFromCustomerInfo", true);
			startActivityForResult(locIntent, 1005);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	/**
	 * Opens AlterCustomerActivity with alter 8. The result comes back under 1005.
	 */
	private class AddressListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CustomerDetailActivity.this,
					AlterCustomerActivity.class);
			intent.putExtra("alter",
					8);
			intent.putExtra("customer", customer);
			startActivityForResult(intent, 1005);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	/**
	 * Opens AllTypeActivity with valure 2 and from 0. The result comes back under 1005.
	 */
	private class ScaleListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent namePage = new Intent();
			namePage.setClass(CustomerDetailActivity.this,
					AllTypeActivity.class);
			namePage.putExtra("valure", 2);
			namePage.putExtra("customer", customer);
			namePage.putExtra("from", 0);
			startActivityForResult(namePage, 1005);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	/**
	 * Opens AllTypeActivity with valure 4 and from 0. The result comes back under 1005.
	 */
	private class IndustryListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent namePage = new Intent();
			namePage.setClass(CustomerDetailActivity.this,
					AllTypeActivity.class);
			namePage.putExtra("valure", 4);
			namePage.putExtra("customer", customer);
			namePage.putExtra("from", 0);
			startActivityForResult(namePage, 1005);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	/**
	 * Opens AllTypeActivity with valure 3 and from 0. The result comes back under 1005.
	 */
	private class NatureListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent namePage = new Intent();
			namePage.setClass(CustomerDetailActivity.this,
					AllTypeActivity.class);
			namePage.putExtra("valure", 3);
			namePage.putExtra("customer", customer);
			namePage.putExtra("from", 0);
			startActivityForResult(namePage, 1005);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	/**
	 * Sends only the customer id, under request 1001. New contacts appear through the reload in
	 * onResume.
	 */
	private class AddcontactListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent addintent = new Intent(CustomerDetailActivity.this,
					AddcontactActivity.class);
			addintent.putExtra("customerid", customer
					.getCustomerid());
			startActivityForResult(addintent, 1001);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	/**
	 * Sends the current allocations, the customer id and add=false. The chosen staff come back
	 * under request 1002.
	 */
	private class AssignListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent addintent = new Intent(CustomerDetailActivity.this,
					AssignActivity.class);
			addintent.putExtra("allocations", allocations);
			addintent.putExtra("id", customer.getCustomerid());
			addintent.putExtra("add", false);
			startActivityForResult(addintent, 1002);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Passes the whole customer, and any updated record comes back under the shared 1005 code.
	 */
	private class VisitRecordListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent addintent = new Intent(CustomerDetailActivity.this,
					VisitRecordActivity.class);
			addintent.putExtra("customer", customer);
			startActivityForResult(addintent, 1005);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	/**
	 * Opens AlterCustomerActivity with alter 12. The result comes back under 1005.
	 */
	private class RemarkListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CustomerDetailActivity.this,
					AlterCustomerActivity.class);
			intent.putExtra("alter",
					12);
			intent.putExtra("customer", customer);
			startActivityForResult(intent, 1005);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	/**
	 * Handles the follow toggle result. The local attention value changes only after the server
	 * accepts the request, so a failure leaves both the label and the record untouched.
	 */
	class AlterTask extends BaseAsyncTask {
		public AlterTask(Context c, Handler h,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> keeper) {
			super(c, h, keeper);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}
			if (Helper.check(result)) {
				// The label is set from the state before the flip. Starting at 0, a success shows
				// the unfollow label and sets attention to 1, and the flip maps 1 back to 0.
				if (customer.getAttention() == 1) {
					tv_attention.setText("关注");
				} else {
					tv_attention.setText("取消关注");
				}
				if (customer.getAttention() == 0) {
					customer.setAttention(1);
				} else {
					customer.setAttention(0);
				}
				// Persists the flipped value, then broadcasts the record so the list shows the
				// same follow state.
				cusHelper.replaceCustomer(customer);
				// 修改完更新数据库
				Intent intent = new Intent("upload_list_filter");
				intent.putExtra("customer", customer);// 将指定id的客户uuid传过行筛选
				sendBroadcast(intent);// 发送广播给客户列表
			} else {
				String mExplanation = result.optString("explanation","");
				if (mExplanation.equals(""))
					mExplanation = result.optString("message","");
				Toast.makeText(CustomerDetailActivity.this, mExplanation,
						Toast.LENGTH_LONG).show();

			}
			baffleLay.setVisibility(View.GONE);
		}

	}

	/**
	 * Requests the opposite of the current state: attention 0 sends true, and any other value
	 * sends false, with action 3. The overlay stays up until AlterTask handles the reply.
	 */
	private class AttentionListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			baffleLay.setVisibility(View.VISIBLE);
			JSONObject customerJson = new JSONObject();
			AlterTask task = new AlterTask(CustomerDetailActivity.this, null,
					null);
			try {
				customerJson.put("id", customer.getCustomerid());
				if (customer.getAttention() == 0) {
					customerJson.put("attention", true);
				} else {
					customerJson.put("attention", false);
				}
				customerJson.put("action", 3);
				HttpPost post = new HttpPost(
						res.req(RequestURL.Path.ModifyCustomer));
				post.setEntity(new StringEntity(customerJson.toString(),
						"utf-8"));
				task.execute(new HttpJson(post));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Handles delete requests for a grid picture, given by its "picIndex" extra. An index that is
	 * missing or out of range is ignored.
	 */
	private class DelPicReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int delPicItemIndex = intent.getIntExtra("picIndex", -1);
			if (delPicItemIndex > -1
					&& delPicItemIndex < photoUtil.getPicList().size()) {
				delPic = photoUtil.getPicList().get(delPicItemIndex);
				// Only a picture that has a file id is deleted on the server, and picHandler then
				// updates the stored record. A picture without one is only dropped locally.
				if (!TextUtils.isEmpty(delPic.getFileId())) {
					baffleLay.setVisibility(View.VISIBLE);
					ModifyCusPicTask pictask = new ModifyCusPicTask(
							CustomerDetailActivity.this, picHandler, null);
					pictask.delete(customer.getCustomerid(), delPic.getFileId());
				}
				// The picture leaves the grid list at once, before the server replies, and
				// photoUtil's index is decremented to match.
				photoUtil.getPicList().remove(delPicItemIndex);
				photoUtil.subtractIndex();
			}
		}

	}

	/**
	 * Handles upload progress broadcasts. A missing "progress" extra defaults to 101 and is
	 * handled as a failure.
	 */
	private class AddPicReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int progress = intent.getIntExtra("progress", 101);
			if(progress==101){
				//加载失败
				baffleLay.setVisibility(View.GONE);
				// On failure, the last grid entry is removed, since that is where the picture that
				// failed to upload was expected to be, and the adapter is refreshed.
				if (photoUtil.getPicList().size() > 0) {
					photoUtil.getPicList().remove(
							photoUtil.getPicList().size() - 1);
					photoUtil.picAdapter
							.notifyDataSetChanged();
				}
			}else if (progress == 102) {// 上传成功
				baffleLay.setVisibility(View.GONE);
				String fileId = intent.getStringExtra("fileid");
				String oldName = intent.getStringExtra("oldname");
				// On success, finds the picture whose name equals "oldname", stores the server
				// file id on it and renames it from that id. Only the first match changes.
				if (photoUtil.getPicList().size() > 0) {
					for (int i = 0; i < photoUtil.getPicList().size(); i++) {
						if (oldName.equals(photoUtil.getPicList().get(i)
								.getPicName())) {
							photoUtil.getPicList().get(i).setFileId(fileId);
							photoUtil.getPicList().get(i).setPicName(
									PhotoTransfer.getCamSuffixPicName(fileId));
							break;
						}
					}
				}

			}
		}

	}

	/**
	 * Shows the blocking overlay. waitOff hides it again.
	 */
	public void waitOn() {
		baffleLay.setVisibility(View.VISIBLE);
	}

	public void waitOff() {
		baffleLay.setVisibility(View.GONE);
	}
}
