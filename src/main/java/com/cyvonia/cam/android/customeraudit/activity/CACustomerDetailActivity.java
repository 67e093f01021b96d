/*
 * Shows one customer's details, read-only, for the customer passed in the launching Intent. It
 * fills the views from the CustomerBean and syncs that customer's contacts from the server into
 * the local contact database. onCreate binds the views (initUI), renders the fields (initData) and
 * starts QueryTask. QueryTask applies the server's change and delete lists, stores the returned
 * version and reloads the contacts from the database. The attention toggle, the submit button and
 * the assignee and visit-record rows start network tasks or child activities. Their results come
 * back through AlterTask, submitHandler and onActivityResult, which update the shared customer
 * field, persist it and broadcast it as "upload_list_filter", while baffleLay is shown during a
 * pending request.
 */
package com.cyvonia.cam.android.customeraudit.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.customeraudit.task.DoAuditCustomerTask;
import com.cyvonia.cam.android.customerinfo.activity.AssignActivity;
import com.cyvonia.cam.android.customerinfo.activity.VisitRecordActivity;
import com.cyvonia.cam.android.customerinfo.adapter.AddContactAdapter;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.bean.CustomerContact;
import com.cyvonia.cam.android.customerinfo.bean.StaffBaseInfo;
import com.cyvonia.cam.android.customerinfo.db.CustContactDbHelper;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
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
import com.cyvonia.cam.android.phone.common.LocationViewActivityIntent;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 客户详情
 * 
 *
 */
public class CACustomerDetailActivity extends BaseWatcherActivity {

    /**
     * initUI binds these views and initData fills them. tv_back shows the label passed as "back",
     * and tv_attention is also the click target for following or unfollowing the customer.
     */
    private TextView tv_name, tv_status, tv_type, tv_fax,tv_postcode,tv_mail,tv_website,tv_loc,tv_address,
    tv_industry,tv_nature,tv_remark,tv_back,tv_attention;
    private TextView tv_assign, tv_scale;
    private ForScrollListView contactListview;
    /**
     * The record on display. It is read from the "customer" extra and replaced by the visit-record
     * result. The attention toggle, the contact sync and the assignment result change it in place
     * before it is persisted and broadcast.
     */
    private CustomerBean customer;
    private ChatLocation location;
    /**
     * This customer's contacts as read back from the local database after a sync or on resume. The
     * contact-edit result in onActivityResult changes its entries in place.
     */
    private ArrayList<CustomerContact> contactList;
    private Button btn_submit;
    private RequestURL res;
    private CAMApp app;
    private CustContactDbHelper dbHelper;
    /**
     * Both helpers come from the same call for the current tenant. AlterTask persists attention
     * changes through cusHelper; the contact version and the assignment result go through
     * customerHelper.
     */
    private CustomerInfoDbHelper cusHelper,customerHelper;
    private CustomerToolKit toolKit;
    private AddContactAdapter addContactAdapter;
    
    
    private ImageView goBackImg, locarrow;
	private RelativeLayout titleLayout,nameLayout, typeLayout, statusLayout,faxLayout,postcodeLayout,addPhoneLay,mailLayout
		,websiteLayout,locLayout,addressLayout,scaleLayout,natureLayout,industryLayout,addcontactLayout,assignLayout
		,visitrecordLayout;
	private LinearLayout phoneContentLayout;
    private RelativeLayout gobackLayout;
	
	private NoScrollGrid picGrid;
	private View picLine;
	private CIPhotoUtil photoUtil;

    /**
     * onResume skips its reload on the first resume, because onCreate has just rendered the fields
     * and started the server query. The flag is cleared at the end of every onResume.
     */
    private boolean isfirst = true;
    /**
     * Overlay holding a progress bar. It is made visible before a request is sent and hidden in
     * that request's result callback.
     */
    public RelativeLayout baffleLay;
	
    /* 布局比例 */
    private LayoutProportion proportion;
    
    
    /**
     * The "type" extra, -1 when absent. It is handed back unchanged in the result intent when the
     * user leaves through the title back control.
     */
    int type;
    
    /**
     * Assignees shown in tv_assign and passed to AssignActivity. The list that activity returns
     * replaces it.
     */
    private ArrayList<StaffBaseInfo> allocations;
    
	/**
	 * Label from the "back" extra. It can be null when the extra is missing, and it replaces the
	 * back text only when it is non-empty.
	 */
	private String baskStr = "";
	
	/**
	 * Request code for ModifyCActivity. An OK result for it closes this screen as well.
	 */
	private final int FORRESULT_MODIFY = 2001;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// initSystemBar is called before super.onCreate and setContentView.
    	CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
        app = (CAMApp) this.getApplication();
        res = app.getRequestUrl();
        proportion = app.getProportion();
        toolKit = new CustomerToolKit();
        dbHelper = app.getCusContactDbHelper(app.getTenant());
        cusHelper = app.getCustomerDbHelper(app.getTenant());
        customerHelper = app.getCustomerDbHelper(app.getTenant());
        Intent intent = this.getIntent();
        customer = (CustomerBean) intent.getSerializableExtra("customer");
        type = intent.getIntExtra("type", -1);
		baskStr = intent.getStringExtra("back");
        // initUI has to run first. It binds picGrid, which CIPhotoUtil receives, and initData then
        // uses photoUtil. Reordering these calls would hand a null grid or a null helper to the
        // next step.
        initUI();
        photoUtil = new CIPhotoUtil(this, picGrid, app,28 , 9);
        // Both methods dereference customer. Without a "customer" extra the views keep their
        // layout defaults and no contact query is sent.
        if (customer != null) {
            initData();
            queryContact();
        }
    }

    @Override
    protected void onResume() {
        // On later resumes, such as a return from a child activity, contacts are re-read from the
        // local database only, with no server request. If the database returns none, the list
        // keeps its previous adapter.
        if (!isfirst && customer != null) {

			contactList = null;
			contactList = dbHelper
					.getCustomerContactById(customer.getCustomerid());
			if (contactList != null && contactList.size() > 0) {
                contactListview.setVisibility(View.VISIBLE);
				addContactAdapter = new AddContactAdapter(this, app, contactList,
						customer.getCustomerid(),false,true);
                contactListview.setAdapter(addContactAdapter);
				addContactAdapter.notifyDataSetChanged();
			}

            // Re-renders every field from customer. onActivityResult runs before onResume, so a
            // customer it has just replaced is shown here.
            initData();
        }
        isfirst = false;
        super.onResume();
    }

    /**
     * Sends the customer id along with the locally stored contact version, so the reply can carry
     * only the changes since that version. QueryTask applies the reply.
     */
    private void queryContact() {
    	baffleLay.setVisibility(View.VISIBLE);
    	// The handler and task map are passed as null. The result is handled entirely in the
    	// QueryTask.onPostExecute override.
    	QueryTask qt = new QueryTask(this, null, null);
        HttpPost httpPost = new HttpPost(res.req(RequestURL.Path.Contact));
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("version", customerHelper.getCustomerContactVersion(customer.getCustomerid()));
            jObj.put("customerid", customer.getCustomerid());
            httpPost.setEntity(new StringEntity(jObj.toString(), "utf-8"));
            HttpJson hj = new HttpJson(httpPost);
            qt.execute(hj);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Called from onCreate, from each later onResume and after the visit-record result, so it must
     * be safe to repeat. For that reason the phone rows are cleared before they are rebuilt.
     */
    private void initData() {
        tv_name.setText(customer.getName());
        tv_status.setText(toolKit.getStateString(customer.getState()));
        tv_type.setText(toolKit.getTypeString(customer.getType()));


        // Builds one row for the primary phone plus one row per entry in the phone list. For
        // example, a primary number with 3 extra numbers gives 4 rows.
        phoneContentLayout.removeAllViews();
        PhoneRowView rowView = new PhoneRowView(CACustomerDetailActivity.this, app, new ChangePhoneListener(), customer.getPhone(), customer);
        phoneContentLayout.addView(rowView);
        if(customer.getPhoneList() != null && customer.getPhoneList().size() > 0) {
            for (int i = 0; i < customer.getPhoneList().size(); i++) {
                String phone = (String) customer.getPhoneList().get(i);
                PhoneRowView rowView1 = new PhoneRowView(CACustomerDetailActivity.this, app, new ChangePhoneListener(), phone , customer);
                phoneContentLayout.addView(rowView1);
            }
            // With four or more extra numbers the add-phone row is hidden. initUI also hides it
            // unconditionally.
            if(customer.getPhoneList().size() >= 4){
                addPhoneLay.setVisibility(View.GONE);
            }
        }
        
        tv_fax.setText(toolKit.getFaxString(customer.getFax()));
        
        // The location is kept in a field. Its address is written only when a location exists;
        // otherwise tv_loc keeps its current text.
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
        // Builds the assignee summary. No assignees give empty text and one gives that name. Two
        // are joined with "、". Three or more give the first two names plus "等N人", so A, B, C
        // becomes "A、B等3人". A null list leaves the text unchanged.
        allocations = customer.getAllocations();
        if (allocations != null) {
            int size = allocations.size();
            if (size == 0) {
                tv_assign.setText("");
            } else if (size == 1) {
                tv_assign.setText(allocations.get(0).getName());
            } else if (size == 2) {
                String str = allocations.get(0).getName() + "、";
                str += allocations.get(1).getName();
                tv_assign.setText(str);
            } else {
                String str = allocations.get(0).getName() + "、";
                str += allocations.get(1).getName() + "等" + size + "人";
                tv_assign.setText(str);
            }
        }
        
        // Attention 0 shows "关注"; any other value shows "取消关注". AttentionListener and AlterTask
        // read the same encoding.
        if(customer.getAttention() == 0){
        	tv_attention.setText("关注");
        }else {
	    	tv_attention.setText("取消关注");
		}
        
        // With no location the arrow is hidden. Otherwise the click listener is attached again;
        // initEvent already attached one, and LocListener returns early when there is no location.
        if(customer.getLocation() == null){
        	locarrow.setVisibility(View.GONE);
        }else{
        	locLayout.setOnClickListener(new LocListener());
        }
        
        
        
        // Pictures are shown with deleting turned off. With fewer than nine pictures,
        // photoUtil.delAdd() is called; the same 9 is passed to the CIPhotoUtil constructor.
        if(customer.pics != null  && customer.pics.size()>0){
        	photoUtil.setPic(customer.pics);
        	photoUtil.isCanDel = false;
        	if(customer.pics.size()<9){
        		photoUtil.delAdd();
        	}
        }else{
			// With no pictures, both the grid and its separator line are hidden.
			picGrid.setVisibility(View.GONE);
			picLine.setVisibility(View.GONE);
        }
    }

	/**
	 * Binds the views and hides the editing controls: the row arrows, the add-phone row and the
	 * add-contact row. It shows the submit row, adds the progress overlay, then sizes the rows and
	 * attaches the listeners.
	 */
	private void initUI() {

        tv_name = (TextView)findViewById(R.id.tv_name);
		tv_status = (TextView)findViewById(R.id.tv_status);
		tv_type = (TextView)findViewById(R.id.customer_type);
		tv_fax = (TextView)findViewById(R.id.tv_fax);
		tv_postcode = (TextView)findViewById(R.id.tv_postcode);
		tv_mail = (TextView)findViewById(R.id.tv_mail);
		tv_website = (TextView)findViewById(R.id.tv_website);
		tv_loc = (TextView)findViewById(R.id.loc_adrress);
		tv_address = (TextView)findViewById(R.id.tv_address);
		tv_assign = (TextView)findViewById(R.id.tv_assign);
		tv_scale = (TextView)findViewById(R.id.tv_scale);
		tv_industry = (TextView)findViewById(R.id.tv_industry);
		tv_nature = (TextView)findViewById(R.id.tv_nature);
		tv_remark = (TextView)findViewById(R.id.tv_remark);
		tv_attention = (TextView)findViewById(R.id.attention_text);
		
		tv_back = (TextView)findViewById(R.id.cus_back_tv);
		
		
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		gobackLayout = (RelativeLayout)findViewById(R.id.back_layout);
        contactListview = (ForScrollListView) findViewById(R.id.contactListview);
		nameLayout = (RelativeLayout)findViewById(R.id.nameLayout);
		statusLayout = (RelativeLayout)findViewById(R.id.statusLayout);
		typeLayout = (RelativeLayout)findViewById(R.id.customer_type_lay);
		phoneContentLayout = (LinearLayout)findViewById(R.id.phone_content_layout);
		faxLayout = (RelativeLayout)findViewById(R.id.faxLayout);
		postcodeLayout = (RelativeLayout)findViewById(R.id.postcodeLayout);
		addPhoneLay = (RelativeLayout)findViewById(R.id.add_phone_layout);
		// The add-phone and add-contact rows, with their divider lines, are hidden on this screen.
		addPhoneLay.setVisibility(View.GONE);
		findViewById(R.id.addPhoneLine).setVisibility(View.GONE);
		mailLayout = (RelativeLayout)findViewById(R.id.mailLayout);
		websiteLayout = (RelativeLayout)findViewById(R.id.websiteLayout);
		locLayout = (RelativeLayout)findViewById(R.id.locLayout);
		addressLayout = (RelativeLayout)findViewById(R.id.addressLayout);
		scaleLayout = (RelativeLayout)findViewById(R.id.scaleLayout);
		natureLayout = (RelativeLayout)findViewById(R.id.natureLayout);
		industryLayout = (RelativeLayout)findViewById(R.id.industryLayout);
		addcontactLayout = (RelativeLayout)findViewById(R.id.addcontactLayout);
		addcontactLayout.setVisibility(View.GONE);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		// The submit row is forced visible.
		findViewById(R.id.submitLayout).setVisibility(View.VISIBLE);

		assignLayout = (RelativeLayout)findViewById(R.id.assignLayout);
		visitrecordLayout = (RelativeLayout)findViewById(R.id.visitrecordLayout);
		
		baffleLay = (RelativeLayout) findViewById(R.id.detail_baffle_layer);
		picGrid = (NoScrollGrid) findViewById(R.id.pic_grid);
		picLine = (View) findViewById(R.id.picLine);

		// The baffle_plate layout is inflated with no parent and added into baffleLay. Its
		// progress bar is configured by Helper.setProgressFor6 before it is added.
		LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.baffle_plate, null);
        ProgressBar bar = (ProgressBar)view.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(bar);
        baffleLay.addView(view);

		goBackImg = (ImageView) findViewById(R.id.img_back);
		
        /* 新建的布局中的元素 */
		ImageView namearrow = (ImageView) findViewById(R.id.img_namearrow);
		ImageView statusarrow = (ImageView) findViewById(R.id.img_statusarrow);
		ImageView typearrow = (ImageView) findViewById(R.id.img_typearrow);
		ImageView faxarrow = (ImageView) findViewById(R.id.img_faxarrow);
		ImageView postcodearrow = (ImageView) findViewById(R.id.img_postcodearrow);
		ImageView mailarrow = (ImageView) findViewById(R.id.img_mailarrow);
		ImageView websitearrow = (ImageView) findViewById(R.id.img_websitearrow);
		locarrow = (ImageView) findViewById(R.id.img_locarrow);
		// Only the location, assign and visit-record arrows are kept, each sized to
		// proportion.item_enter. The other arrows are hidden below.
		locarrow.getLayoutParams().height = proportion.item_enter;
		locarrow.getLayoutParams().width = proportion.item_enter;
		ImageView addressarrow = (ImageView) findViewById(R.id.img_addressarrow);
		ImageView scalearrow = (ImageView) findViewById(R.id.img_scalearrow);
		ImageView naturearrow = (ImageView) findViewById(R.id.img_naturearrow);
		ImageView industryarrow = (ImageView) findViewById(R.id.img_industryarrow);
		ImageView assignarrow = (ImageView) findViewById(R.id.img_assignarrow);
		ImageView visitarrow = (ImageView) findViewById(R.id.img_visitarrow);
		ImageView addcontactarrow = (ImageView) findViewById(R.id.img_addcontactarrow);
		ImageView remarkarrow = (ImageView) findViewById(R.id.img_remarkarrow);
		ImageView addPhoneImg = (ImageView) findViewById(R.id.add_phone_img);

		namearrow.setVisibility(View.GONE);
		statusarrow.setVisibility(View.GONE);
		typearrow.setVisibility(View.GONE);
		faxarrow.setVisibility(View.GONE);
		postcodearrow.setVisibility(View.GONE);
		mailarrow.setVisibility(View.GONE);
		websitearrow.setVisibility(View.GONE);
		addressarrow.setVisibility(View.GONE);
		scalearrow.setVisibility(View.GONE);
		naturearrow.setVisibility(View.GONE);
		industryarrow.setVisibility(View.GONE);
		
		assignarrow.getLayoutParams().height = proportion.item_enter;
		assignarrow.getLayoutParams().width = proportion.item_enter;
		visitarrow.getLayoutParams().height = proportion.item_enter;
		visitarrow.getLayoutParams().width = proportion.item_enter;
		
		addcontactarrow.setVisibility(View.GONE);
		remarkarrow.setVisibility(View.GONE);
		addPhoneImg.setVisibility(View.GONE);
		findViewById(R.id.addcontactLine).setVisibility(View.GONE);
        contactListview.setDividerHeight(0);

		// A null or empty "back" extra leaves the label from the layout.
		if(baskStr != null && !baskStr.equals("")){
			tv_back.setText(baskStr);
		}

		// The assign row is shown only when the static flag CAMApp.isMR is true.
		if(CAMApp.isMR){
			assignLayout.setVisibility(View.VISIBLE);
		}else{
			assignLayout.setVisibility(View.GONE);
		}

        initHeightAndWidth();
        initEvent();
	}

	/**
	 * @Title: initHeightAndWidth
	 * @Description: 设置各布局高宽
	 */
	private void initHeightAndWidth() {
		// Single-line rows get the fixed height proportion.tableRowH. Mail, website, location and
		// address get it only as a minimum height, so longer text can make those rows taller.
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
		
		
    	titleLayout.getLayoutParams().height = proportion.titleH;
    	tv_remark.setMinHeight(proportion.tableRowH_Reason);
    	
    	// The submit button and back icon are sized from the proportion values.
    	Helper.setHeightAndWidth(btn_submit, proportion.submitH, proportion.submitW);
    	Helper.setHeightAndWidth(goBackImg, proportion.title_backH, proportion.title_backW);
    }

	/**
	 * @Title: initEvent
	 * @Description: 设置监听
	 */
	private void initEvent() {
		// The title back control returns the current customer and type with RESULT_OK, so the
		// caller receives changes made here to attention, assignees or the visit record. It then
		// finishes with a slide-right animation.
		gobackLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("customer", customer);
				intent.putExtra("type", type);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				
			}
		});
		locLayout.setOnClickListener(new LocListener());
		assignLayout.setOnClickListener(new AssignListener());
		visitrecordLayout.setOnClickListener(new VisitRecordListener());
		tv_attention.setOnClickListener(new AttentionListener());
		// Submit shows the overlay and calls DoAuditCustomerTask.getHasreject for this customer
		// id. submitHandler, which is handed to the task, hides the overlay and chooses what
		// happens next.
		btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				baffleLay.setVisibility(View.VISIBLE);
				DoAuditCustomerTask task = new DoAuditCustomerTask(CACustomerDetailActivity.this, submitHandler, null);
				task.getHasreject(customer.getCustomerid());
			}
		});
	}
    
	/**
	 * msg.what selects the case. 0 means go on to ModifyCActivity, with msg.obj read as an audit
	 * id. 501 shows msg.obj in a dialog that offers CApplyFragmentActivity. Any other value shows
	 * msg.obj as a short toast.
	 */
	private Handler submitHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			baffleLay.setVisibility(View.GONE);
			
			// A null or empty audit id opens ModifyCActivity directly. A non-empty id first asks
			// whether to continue the last modification.
			if(msg.what == 0){
				final String auditId = (String) msg.obj;
				if(TextUtils.isEmpty(auditId)){
					Intent intent = new Intent(CACustomerDetailActivity.this, ModifyCActivity.class);
					intent.putExtra("customer", customer);
					intent.putExtra("back", "客户详情");
					startActivityForResult(intent, FORRESULT_MODIFY);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					if(msg.what == 502){
						final CustomDialog mDialog = new CustomDialog(CACustomerDetailActivity.this);
		                mDialog.setCanceledOnTouchOutside(true);
		                mDialog.setTitle("提示");
		                mDialog.setMessage((String)msg.obj);
		                mDialog.setCancelable(false);
		                mDialog.setPositiveButton(R.string.dialog_positive,
		                        new OnClickListener() {
		                            @Override
		                            public void onClick(View v) {
		                                mDialog.dismiss();
		                            }
		                        });
		                mDialog.showDialog();
					}else{
						// Both buttons launch ModifyCActivity with FORRESULT_MODIFY. "是" also
						// passes the audit id as "auditid"; "否" starts the activity without it.
						final CustomDialog mDialog = new CustomDialog(CACustomerDetailActivity.this);
		                mDialog.setTitle("提示");
		                mDialog.setCancelable(true);
		                mDialog.setMessage( "是否继续上次的修改？");
		                mDialog.setNegativeButton( "否",
		                        new OnClickListener() {
		                            @Override
		                            public void onClick(View v) {
		                            	Intent intent = new Intent(CACustomerDetailActivity.this, ModifyCActivity.class);
		                				intent.putExtra("customer", customer);
		                				intent.putExtra("back", "客户详情");
		            					startActivityForResult(intent, FORRESULT_MODIFY);
		            					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		                                mDialog.dismiss();
		                            }
		                        });
		                mDialog.setPositiveButton( "是",
		                	new OnClickListener() {
		                		@Override
		                		public void onClick(View v) {
		                			Intent intent = new Intent(CACustomerDetailActivity.this, ModifyCActivity.class);
		                			intent.putExtra("auditid", auditId);
		                			intent.putExtra("customer", customer);
			                		intent.putExtra("back", "客户详情");
			                		startActivityForResult(intent, FORRESULT_MODIFY);
			                		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		                			mDialog.dismiss();
		                		}
		                	});
		                mDialog.showDialog();
					}
				}
			}else if(msg.what == 501){
				// The 501 dialog. "取消" only closes it, and "查看" opens CApplyFragmentActivity
				// without waiting for a result.
				final CustomDialog mDialog = new CustomDialog(CACustomerDetailActivity.this);
                mDialog.setTitle("提示");
                mDialog.setCancelable(true);
                mDialog.setMessage( (String)msg.obj);
                mDialog.setNegativeButton( "取消",
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        });
                mDialog.setPositiveButton( "查看",
                	new OnClickListener() {
                		@Override
                		public void onClick(View v) {
                			Intent intent = new Intent(CACustomerDetailActivity.this,CApplyFragmentActivity.class);
                			startActivity(intent);
                			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                			mDialog.dismiss();
                		}
                	});
                mDialog.showDialog();
			}else{
				T.showShort(CACustomerDetailActivity.this, (String)msg.obj);
			}
			
			return true;
		}
	});
	
	
	/**
	 * Request codes for onActivityResult. AssignListener uses FORRESULT_CONTACT_DETAIL when it
	 * starts AssignActivity.
	 */
	final private int FORRESULT_CONTACT_DETAIL = 1002;
	final private int FORRESULT_CONTACT_BUILD = 1004;
	final private int FORRESULT_VISIT_RECORD = 1005;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than RESULT_OK, including backing out of the child screen, is ignored
		// and changes nothing.
		if(resultCode != RESULT_OK){
			return;
		}
		
		switch (requestCode) {
		// Assignment result: allocations is replaced, then the customer is persisted and
		// broadcast. tv_assign is not updated here; the initData call in the following onResume
		// redraws it.
		case FORRESULT_CONTACT_DETAIL:
			allocations = (ArrayList<StaffBaseInfo>) data.getSerializableExtra("allocations");
			customer.setAllocations(allocations);
			customerHelper.replaceCustomer(customer);
			Intent intent = new Intent("upload_list_filter");
			intent.putExtra("customer", customer);
			sendBroadcast(intent);
			
			break;
			
		// When the modification is accepted, this screen also closes with a slide-right animation.
		case FORRESULT_MODIFY:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			
			break;
			
		// Contact-edit result: the entry in contactList with the same id gets the returned fields
		// copied into it, and the loop stops at the first match. If no entry matches, the list is
		// unchanged.
		case FORRESULT_CONTACT_BUILD:
			CustomerContact bean = (CustomerContact)data.getSerializableExtra("contact");
			for(int i=0; i<contactList.size(); i++){
				CustomerContact temp = contactList.get(i);
				if(bean.getId().equals(temp.getId())){
					temp.setName(bean.getName());
					temp.setGender(bean.getGender());
					temp.setPhone(bean.getPhone());
					temp.setTelephone(bean.getTelephone());
					temp.setQQ(bean.getQQ());
					temp.setEmail(bean.getEmail());
					temp.setBirthday(bean.getBirthday());
					temp.setDuty(bean.getDuty());
					temp.setDept(bean.getDept());
					temp.setHobby(bean.getHobby());
					temp.setRemark(bean.getRemark());
					break;
				}
			}
			break;
		case FORRESULT_VISIT_RECORD:
			// The returned customer replaces the whole bean and is re-rendered. The "isAlterName"
			// extra is added to the broadcast only when it is true, so receivers find it missing
			// otherwise.
			customer = (CustomerBean) data.getSerializableExtra("customer");
			boolean alter = data.getBooleanExtra("isAlterName", false);
			initData();
			Intent  intent1 = new Intent("upload_list_filter");
			if(alter){
				intent1.putExtra("isAlterName", alter);
			}
			intent1.putExtra("customer", customer);
			sendBroadcast(intent1);
			
			break;
			
		default:
			break;
		}
	}
    
	
	/**
	 * Posts to ModifyCustomer with the customer id, the requested attention (true when it is
	 * currently 0) and action 3. Local state stays unchanged until AlterTask sees a successful
	 * reply.
	 */
	private class AttentionListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			baffleLay.setVisibility(View.VISIBLE);
			JSONObject json = new JSONObject();
			AlterTask task = new AlterTask(CACustomerDetailActivity.this, null, null);
			try {
				json.put("id", customer.getCustomerid());
				if(customer.getAttention() == 0){
					
					json.put("attention", true);
				}else {
					json.put("attention", false);
				}
				json.put("action", 3);
				HttpPost post = new HttpPost(res.req(RequestURL.Path.ModifyCustomer));
	            post.setEntity(new StringEntity(json.toString(), "utf-8"));
	            HttpJson hj = new HttpJson(post);
	            task.execute(hj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Handles the attention reply. On success it updates the label, flips the stored value,
	 * persists the customer and broadcasts it. On failure it shows a toast.
	 */
	class AlterTask extends BaseAsyncTask {
        public AlterTask(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> task) {
            super(context, handler, task);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            if (this.isCancelled()) { return; }

            if (Helper.check(result)) {

            	// The label is chosen from the value before the flip. For example, attention 0
            	// shows "取消关注" and then becomes 1.
            	if(customer.getAttention() == 1){
            		tv_attention.setText("关注");
            	}else {
        	    	tv_attention.setText("取消关注");
        		}
            	// 0 becomes 1, and any non-zero value becomes 0.
            	if(customer.getAttention() == 0){
            		customer.setAttention(1);
            	}else {
            		customer.setAttention(0);
        		}
                cusHelper.replaceCustomer(customer);
                Intent broad = new Intent(
                		"upload_list_filter");
                broad.putExtra("customer", customer);
                sendBroadcast(broad);
            }else{
            	// The error text is "explanation" when it is non-empty, otherwise "message",
            	// otherwise the empty string.
            	String explanation = result.optString("explanation", "");
                String mes = explanation.equals("") ? result.optString("message",
                        "") : explanation;
                Toast.makeText(CACustomerDetailActivity.this, mes, Toast.LENGTH_LONG).show();
            }
            baffleLay.setVisibility(View.GONE);
        }

    }
	
	/**
	 * Passes the current assignees, the customer id and add=false. The result returns under
	 * FORRESULT_CONTACT_DETAIL.
	 */
	private class AssignListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent_visitRecord = new Intent(CACustomerDetailActivity.this, AssignActivity.class);
			intent_visitRecord.putExtra("allocations", allocations);
			intent_visitRecord.putExtra("id", customer.getCustomerid());
			intent_visitRecord.putExtra("add", false);
			startActivityForResult(intent_visitRecord,FORRESULT_CONTACT_DETAIL);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		
	}
	
	/**
	 * Passes the whole customer. An OK result returns an updated bean under
	 * FORRESULT_VISIT_RECORD.
	 */
	private class VisitRecordListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent_visitRecord = new Intent(CACustomerDetailActivity.this, VisitRecordActivity.class);
			intent_visitRecord.putExtra("customer",customer);
			startActivityForResult(intent_visitRecord,FORRESULT_VISIT_RECORD);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		
	}
	
	private class LocListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Needs a stored location and a connection reported by CAMApp.getInstance().cd. It
			// passes the latitude and longitude, the accuracy as the radius, and the address to
			// the map screen; without a connection it shows a toast instead.
			if(customer.getLocation() == null){
				return;
			}
			LocationViewActivityIntent intent = new LocationViewActivityIntent();
			if (CAMApp.getInstance().cd.isConnected()) {
				intent.setLat(customer.getLocation().getLatitude());
				intent.setLng(customer.getLocation().getLongitude());
				intent.setRadius(customer.getLocation().getAccuracy());
				intent.setAddr(customer.getLocation().getAddress());
				intent.setFromPush(false);
				intent.setFromType(6);
				intent.startActivityWithAnimation(CACustomerDetailActivity.this);

			} else {
				T.showShort(CACustomerDetailActivity.this,
						"没有检测到网络连接，不能查看地图");
			}
		}
		
	}

	/**
	 * Applies the incremental contact sync started by queryContact, then shows the merged contacts
	 * from the local database.
	 */
	class QueryTask extends BaseAsyncTask {
        public QueryTask(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> task) {
            super(context, handler, task);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // If the task was cancelled, only the overlay is hidden and no data is touched.
            if (this.isCancelled()) {
            	baffleLay.setVisibility(View.GONE);
                return;
            }


            if (Helper.check(result)) {

                try {
                    // Each entry in changelist is parsed by toolKit.changContactJson and written
                    // with replaceContacts. The ids in deletelist are read as strings and passed
                    // to delCustomers.
                    JSONArray data = result.optJSONArray("changelist");
                    JSONArray delArr = result.optJSONArray("deletelist");
                    // optLong gives 0 when "version" is missing. The version is stored whether or
                    // not either list was present, and the next queryContact sends it.
                    long version = result.optLong("version");
                    if (data != null && data.length() > 0) {
                    	ArrayList<CustomerContact> listContact = new ArrayList<CustomerContact>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject Obj = data.getJSONObject(i);
                            CustomerContact contact = toolKit.changContactJson(Obj);
                            listContact.add(contact);
                        }
						dbHelper.replaceContacts(listContact);
                    }
                    if (delArr != null && delArr.length() > 0) {
                        ArrayList<String> _text = new ArrayList<String>();
                        for (int i = 0; i < delArr.length(); i++) {
                        	_text.add((String) delArr.get(i));
                        }

						dbHelper.delCustomers(_text);
                    }
                    // The new version is recorded on the bean and in the database before the
                    // contacts are read back.
                    customer.setVersion(version);
					customerHelper.updateCustomerContactVersion(
                            customer.getCustomerid(), version);
                    /*查询数据库获得全部联系人数据*/
                    contactList = null;
					// Reading back from the database gives the full merged list, not only the
					// changes. customer.setContacts is called only when that list is non-empty.
					contactList = dbHelper
                            .getCustomerContactById(customer.getCustomerid());

					if (contactList != null && contactList.size() > 0) {
                        contactListview.setVisibility(View.VISIBLE);
						addContactAdapter = new AddContactAdapter(CACustomerDetailActivity.this,
								app, contactList,customer.getCustomerid(),false,true);
                        contactListview.setAdapter(addContactAdapter);
						addContactAdapter.notifyDataSetChanged();
                        customer.setContacts(contactList);
                    }
                } catch (Exception e) {
                    // A parse or database error is printed and the rest of the update is skipped.
                    // The overlay is still hidden below.
                    e.printStackTrace();
                }


            }else{
            	// The same error-text choice as in AlterTask: "explanation", then "message".
            	String explanation = result.optString("explanation", "");
                String mes = explanation.equals("") ? result.optString("message",
                        "") : explanation;
                Toast.makeText(CACustomerDetailActivity.this, mes, Toast.LENGTH_LONG).show();
            }
            baffleLay.setVisibility(View.GONE);
        }

    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first down event of the hardware back key the screen finishes with a slide-right
        // animation. It sets no result, unlike the title back control, so the caller does not
        // receive the customer.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (event.getRepeatCount() == 0)) {
                	finish();
    				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Listener given to each PhoneRowView in initData. Both callbacks are empty, so changes or
     * removals reported by the rows have no effect here.
     */
    public class ChangePhoneListener implements PhoneRowView.ChangeListener{


		@Override
		public void change(PhoneRowView view) {
		}

		@Override
		public void onRemove(PhoneRowView view) {

		}

	}
    
}
