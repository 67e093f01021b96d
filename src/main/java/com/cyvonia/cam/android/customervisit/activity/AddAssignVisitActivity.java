/*
 * Builds the form for creating or editing an assigned customer visit: customer, address, start and
 * end time, content and staff. An AssignVisitBean passed as "extra_assign_visit" switches the
 * screen to edit mode; without it the screen creates a new visit. Picker screens report back
 * through onActivityResult, which updates customerid, location and staffList, while the bottom
 * date dialog posts to dateHandler, which rewrites startTime and endTime. The submit and alter
 * buttons run verify and then AddAssignVisitTask. The task replies on successHandler: 0 closes the
 * screen with RESULT_OK, 1 shows a toast, and 505 asks the user to confirm and then resends with
 * the again flag set.
 */
package com.cyvonia.cam.android.customervisit.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customerinfo.activity.LocationActivity;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.customervisit.bean.AssignVisitBean;
import com.cyvonia.cam.android.customervisit.task.AddAssignVisitTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.subview.DateSelect;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 新建/修改指定拜访
 */
public class AddAssignVisitActivity extends NavigationBaseActivity {
	
	/**
	 * Request code for FinishAssignVisitActivity; a RESULT_OK reply to it closes this screen as
	 * well.
	 */
	private final int REASULT_EXTIS = 104;
	/**
	 * Request codes for the picker screens; onActivityResult switches on them to know which extras
	 * to read.
	 */
	public static final int SELECT_CUSTOMER = 101;
	public static final int SELECT_ADDRESS = 102;
	public static final int SELECT_STAFF = 103;
	private RelativeLayout cusLay;
	private RelativeLayout addressLay;
	private RelativeLayout startTimeLay;
	private RelativeLayout endTimeLay;
	private RelativeLayout contentLay;
	private RelativeLayout staffLay;
	private RelativeLayout btnLay;
	
	private CAMApp app;
	private LayoutProportion proportion;
	
	private TextView custNameTv;
	private TextView addressTv;
	private TextView startDateTv;
	private TextView startTimeTv;
	private TextView endDateTv;
	private TextView endTimeTv;
	private TextView staffTv;
	private EditText contentEdit;
	private ImageView cusEnter;
	private ImageView addressEnter;
	private ImageView staffEnter;
	private Button submitBtn;
	private Button alterBtn;
	
	private ScrollView bodyLay;
	
	private CustomerInfoDbHelper dbHelper;
    private DatePickerDialog dateDialog;
    
    private CustomerBean cusBean;
    private ChatLocation location;
    
    private String customerid;
    
    /**
     * Epoch milliseconds of the visit window, kept in step with the date and time text views;
     * verify rejects any window where endTime is not greater than startTime.
     */
    private long startTime;
    private long endTime;
    
    /**
     * Id-to-staff lookup, used only by initValue to turn the bean's staff id lists into Staff
     * objects.
     */
    private HashMap<String, Staff> staffMap;
	/**
	 * Current staff selection. It is sent with the task and handed to SelectStaffActivity as
	 * "newList" so the picker opens with the current picks.
	 */
	private ArrayList<Staff> staffList;
    
    /**
     * Non-null means an existing visit is being edited: alter is used instead of submit, and the
     * bean is updated and returned on success.
     */
    private AssignVisitBean bean;
    
    private boolean cancel = false;
	
    /**
     * Set at the end of initEvent; each DateSelect dialog posts its chosen date and time here.
     */
    Handler dateHandler;
    
    /**
     * 第一步 为了自适应系统状态栏
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		app = (CAMApp)getApplication();
		String tenant = app.getTenant();
		proportion = app.getProportion();
		
		dbHelper = app.getCustomerDbHelper(tenant);
		staffList = new ArrayList<Staff>();
		
		staffMap = app.getStaffMap(tenant, false);
		
		bean = (AssignVisitBean)getIntent().getSerializableExtra("extra_assign_visit");
		
		// initBody must run before initParam, initEvent and initValue, because they dereference
		// the views it finds; initValue runs last so edit values replace the defaults initBody
		// writes.
		initTiTle();
		initBody();
		initParam();
		initEvent();
		initValue();
	}
	
	private void initValue(){
		// Edit mode: swaps the title and buttons and copies the bean into the form and the shared
		// fields.
		if(bean != null){
			title.setText("指定拜访单详情");
			submitBtn.setVisibility(View.GONE);
			alterBtn.setVisibility(View.VISIBLE);
			custNameTv.setText(bean.getCustomerName());
			customerid = bean.getCustomerId();
			
			location = bean.getLocation();
			if(location != null){
				addressTv.setText(location.getAddress());
			}else{
				// A bean without a location leaves the address text empty and hides the row's
				// arrow.
				addressEnter.setVisibility(View.GONE);
			}
			
			
			// Date and time are split with the same two formats the pickers and initBody use, so
			// later reparsing of the concatenated text works.
			String startDate = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(bean.getStartTime()));
			String startTime = DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(bean.getStartTime()));
			String endDate = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(bean.getEndTime()));
			String endTime = DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(bean.getEndTime()));
			
			startDateTv.setText(startDate);
			startTimeTv.setText(startTime);
			endDateTv.setText(endDate);
			endTimeTv.setText(endTime);
			
			// The qualifier is required because local Strings named startTime and endTime shadow
			// the long fields here.
			this.startTime = bean.getStartTime();
			this.endTime = bean.getEndTime();
            
			contentEdit.setText(bean.getContent());
			
			// Unfinished staff are added first. Ids with no entry in staffMap are skipped. If any
			// of them matches the leader id, the top-right button is shown, which opens
			// FinishAssignVisitActivity.
			if(bean.getUnfinishedId() != null && bean.getUnfinishedId().size() > 0){
				for(int i=0;i<bean.getUnfinishedId().size();i++){
					Staff staff = staffMap.get(bean.getUnfinishedId().get(i));
					if(staff != null){
						staffList.add(staff);
						if(staff.getId().equals(bean.getLeaderId())){
							topRigthBtnLay.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			
			// Finished staff are appended after the unfinished ones and never affect the top-right
			// button.
			if(bean.getFinishedId() != null && bean.getFinishedId().size() > 0){
				for(int i=0;i<bean.getFinishedId().size();i++){
					Staff staff = staffMap.get(bean.getFinishedId().get(i));
					if(staff != null){
						staffList.add(staff);
						
					}
				}
			}
			
			setStaffText();
		}
	}
	
	/**
	 * Shown when the task replies 505, with the reply text as the message. Confirming resends the
	 * same form with isagain true, through alter when editing or submit when creating; the dialog
	 * cannot be dismissed with the back key.
	 */
	public void showAgainDialog(String reason){
		final CustomDialog mDialog = new CustomDialog(this);
		RelativeLayout regectLay = (RelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.dialog_face_audit_reason, null);
		EditText editText = (EditText) regectLay
				.findViewById(R.id.face_audit_reason);
		editText.getLayoutParams().height = CAMApp.getInstance()
				.getProportion().tableRowH;
		mDialog.setTitle("提示");
		mDialog.setMessage(reason);
		// 设置是否可以按返回键关闭，false时不能，true时可以。
		mDialog.setCancelable(false);

		mDialog.setPositiveButton("确认", new View.OnClickListener() {

			public void onClick(View v) 
			{
				if(bean != null){
					alter(true);
				}else{
					submit(true);
				}
				
				mDialog.dismiss();
			}

		});

		mDialog.setNegativeButton("放弃", new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				mDialog.dismiss();
			}
		});
		mDialog.showDialog();
	}
	
    
	/**
	 * Inflates the body into the inherited container and finds every view. The window defaults to
	 * today from 08:00 to 18:00.
	 */
	private void initBody() 
	{
		bodyLay = (ScrollView) LayoutInflater.from(this).inflate(R.layout.add_assign_visit_body, null);
		body.addView(bodyLay);
		
		cusLay = (RelativeLayout) bodyLay.findViewById(R.id.assign_visit_cus_lay);
		addressLay = (RelativeLayout) bodyLay.findViewById(R.id.assign_visit_addr_lay);
		startTimeLay = (RelativeLayout) bodyLay.findViewById(R.id.assign_visit_starttime_lay);
		endTimeLay = (RelativeLayout) bodyLay.findViewById(R.id.assign_visit_endtime_lay);
		contentLay = (RelativeLayout) bodyLay.findViewById(R.id.assign_visit_content_lay);
		staffLay = (RelativeLayout) bodyLay.findViewById(R.id.assign_visit_staff_lay);
		btnLay = (RelativeLayout) bodyLay.findViewById(R.id.assign_visit_btn_lay);
		
		custNameTv = (TextView) bodyLay.findViewById(R.id.assign_visit_cus_name);
		addressTv = (TextView) bodyLay.findViewById(R.id.assign_visit_addr);
		startDateTv = (TextView) bodyLay.findViewById(R.id.assign_visit_startdate);
		startTimeTv = (TextView) bodyLay.findViewById(R.id.assign_visit_starttime);
		endDateTv = (TextView) bodyLay.findViewById(R.id.assign_visit_enddate);
		endTimeTv = (TextView) bodyLay.findViewById(R.id.assign_visit_endtime);
		staffTv = (TextView) bodyLay.findViewById(R.id.assign_visit_staff);
		
		contentEdit = (EditText) bodyLay.findViewById(R.id.assign_visit_content_edit);
		
		cusEnter = (ImageView) bodyLay.findViewById(R.id.assign_visit_cus_enter);
		addressEnter = (ImageView) bodyLay.findViewById(R.id.assign_visit_addr_enter);
		staffEnter = (ImageView) bodyLay.findViewById(R.id.assign_visit_staff_enter);
		
		submitBtn = (Button) bodyLay.findViewById(R.id.assign_visit_btn_submit);
		alterBtn = (Button) bodyLay.findViewById(R.id.assign_visit_btn_alter);
		
		String today = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date());
		startDateTv.setText(today);
		startTimeTv.setText("08:00");
		endDateTv.setText(today);
		endTimeTv.setText("18:00");
		try
		{
			// Parses the date text followed directly by the time text, with no separator, so
			// LEAVE_FULL_FORMATE has to match that joined layout; if parsing fails, both fields
			// stay at 0.
			startTime = DateFormatUtil.LEAVE_FULL_FORMATE.parse(today + "08:00").getTime();
			endTime = DateFormatUtil.LEAVE_FULL_FORMATE.parse(today + "18:00").getTime();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Row, button and arrow sizes come from the app's LayoutProportion so the form scales with the
     * screen.
     */
    private void initParam(){
    	
    	cusLay.getLayoutParams().height = proportion.tableRowH;
    	addressLay.getLayoutParams().height = proportion.tableRowH;
    	startTimeLay.getLayoutParams().height = proportion.tableRowH;
    	endTimeLay.getLayoutParams().height = proportion.tableRowH;
    	staffLay.getLayoutParams().height = proportion.tableRowH;
    	contentEdit.setMinimumHeight(proportion.tableRowH_Reason);
    	
    	// The button area is three button heights tall, leaving room around the visible button.
    	btnLay.getLayoutParams().height = proportion.submitH*3;
    	submitBtn.getLayoutParams().width = proportion.submitW;
    	submitBtn.getLayoutParams().height = proportion.submitH;
    	alterBtn.getLayoutParams().width = proportion.submitW;
    	alterBtn.getLayoutParams().height = proportion.submitH;
    	
    	cusEnter.getLayoutParams().height = proportion.item_enter;
    	cusEnter.getLayoutParams().width = proportion.item_enter;
    	addressEnter.getLayoutParams().height = proportion.item_enter;
    	addressEnter.getLayoutParams().width = proportion.item_enter;
    	staffEnter.getLayoutParams().height = proportion.item_enter;
    	staffEnter.getLayoutParams().width = proportion.item_enter;
    }
    
    private void initEvent() {
    	backLayout.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
    	cusLay.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(AddAssignVisitActivity.this, SelectCustomerActivity.class);
				
				startActivityForResult(intent, SELECT_CUSTOMER);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
    	
    	addressLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(AddAssignVisitActivity.this, LocationActivity.class);
				// The current location is passed so LocationActivity can start from it; the reply
				// is handled under SELECT_ADDRESS.
				intent.putExtra("location", location);
				intent.putExtra("extra_from", 1);
				
				startActivityForResult(intent, SELECT_ADDRESS);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
    	
    	topRigthBtnLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(AddAssignVisitActivity.this, FinishAssignVisitActivity.class);
				// The bean is handed over whole; a RESULT_OK reply to REASULT_EXTIS finishes this
				// screen too.
				intent.putExtra("extra_assign_visit", bean);
				intent.putExtra("extra_from", 1);
				
				startActivityForResult(intent, REASULT_EXTIS);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
    	
    	startTimeLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rebuilds the joined date-plus-time string so the dialog opens on the current
				// start; flag 0 becomes msg.what 0 in dateHandler, which updates the start fields.
				String time = DateFormatUtil.LEAVE_DATE_FORMATE.format(startTime);
				String time1 = DateFormatUtil.LEAVE_TIME_FORMATE.format(startTime);
				time += time1;
				showSelectDateView(0,time);
			}
		});
    	
    	endTimeLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same as the start row, but flag 1 routes the result to the end fields.
				String time = DateFormatUtil.LEAVE_DATE_FORMATE.format(endTime);
				String time1 = DateFormatUtil.LEAVE_TIME_FORMATE.format(endTime);
				time += time1;
				showSelectDateView(1,time);
			}
		});
    	
    	staffLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(AddAssignVisitActivity.this, SelectStaffActivity.class);
				// Passes the current selection so the picker can preselect it; the reply replaces
				// staffList in onActivityResult.
				intent.putExtra("hasSelf", true);
				intent.putExtra("newList", staffList);
		         startActivityForResult(intent,SELECT_STAFF);
			      overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
    	
    	submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// verify returns true when a check fails and has already shown its toast, so
				// nothing is sent.
				if(verify()){
					return;
				}
				submit(false);
			}
		});
    	
    	alterBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(verify()){
					return;
				}
				alter(false);
			}
		});
    	
    	// msg.obj is a Bundle holding a "monthday" string and "hour" and "minute" ints. Hour and
    	// minute are zero-padded, so hour 8 and minute 5 show as "08:05".
    	Handler dateHandler = new Handler(){
    		public void handleMessage(android.os.Message msg) {
    			switch (msg.what) {
    			case 0:
    				Bundle bd = (Bundle) (msg.obj);
                    updateDateDisplay(true,new StringBuilder().append(
                            bd.getString("monthday")));
                    updateTimeDisplay(true,new StringBuilder().append(
                            bd.getInt("hour")<10? "0"+bd.getInt("hour"):bd.getInt("hour")).append(":").append(
                                    bd.getInt("minute")<10? "0"+bd.getInt("minute"):bd.getInt("minute")));
                    
                    
                    // The long value is re-derived from the text just written so startTime always
                    // matches the display; on a parse failure the previous value is kept.
                    String date = startDateTv.getText().toString();
                    String time = startTimeTv.getText().toString();
                    try {
                        Date d = DateFormatUtil.LEAVE_FULL_FORMATE.parse(date+time);
                        startTime = d.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
    				break;
    			// Mirror of case 0 for the end date, end time and endTime.
    			case 1:
    				Bundle bd1 = (Bundle) (msg.obj);
                    updateDateDisplay(false,new StringBuilder().append(
                            bd1.getString("monthday")));
                    updateTimeDisplay(false,new StringBuilder().append(
                            bd1.getInt("hour")<10? "0"+bd1.getInt("hour"):bd1.getInt("hour")).append(":").append(
                                    bd1.getInt("minute")<10? "0"+bd1.getInt("minute"):bd1.getInt("minute")));
                    
                   
                    String date1 = endDateTv.getText().toString();
                    String time1 = endTimeTv.getText().toString();
                    try {
                        Date d1 = DateFormatUtil.LEAVE_FULL_FORMATE.parse(date1+time1);
                        endTime = d1.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
    				break;
    				
    			default:
    				break;
    			}
    			super.handleMessage(msg);
    		};
    	};
    	// The handler is built as a local and then stored in the field that showSelectDateView
    	// passes to DateSelect.
    	this.dateHandler = dateHandler;
    }
    
    /**
     * Like submit, but sets the bean's id so the task targets the existing visit. The baffle layer
     * blocks input until successHandler hides it. location is dereferenced, so this relies on
     * verify having rejected a null location.
     */
    public void alter(boolean isagain){
    	baffleLayer.setVisibility(View.VISIBLE);
    	
    	AddAssignVisitTask task = new AddAssignVisitTask(AddAssignVisitActivity.this,successHandler,null);
    	task.setId(bean.getId());
    	task.setCustomerId(customerid);
    	task.setAddress(location.getAddress());
    	task.setLocation(location);
    	task.setStaffs(staffList);
    	task.setAgain(isagain);
    	task.setStartTime(startTime);
    	task.setEndTime(endTime);
    	task.setContent(contentEdit.getText().toString().trim());
    	task.create();
    }
    
    /**
     * Sends a new visit without an id. isagain is false on the first press and true only after the
     * 505 confirmation dialog.
     */
    public void submit(boolean isagain){
    	baffleLayer.setVisibility(View.VISIBLE);
    	
    	AddAssignVisitTask task = new AddAssignVisitTask(AddAssignVisitActivity.this,successHandler,null);
    	task.setCustomerId(customerid);
    	task.setAddress(location.getAddress());
    	task.setLocation(location);
    	task.setStaffs(staffList);
    	task.setAgain(isagain);
    	task.setStartTime(startTime);
    	task.setEndTime(endTime);
    	task.setContent(contentEdit.getText().toString().trim());
    	task.create();
    }
    
    
    /**
     * Checks run in order and only the first failure is reported, so with no customer and no
     * content only the customer message appears. Returns true when the form is invalid.
     */
    private boolean verify(){
    	boolean flag = false;
    	
    	String address = addressTv.getText().toString();
    	String content = contentEdit.getText().toString().trim();
    	
    	if(StringUtil.isEmpty(customerid)){
    		T.showShort(this, "必须选择客户");
    		flag = true;
    	}else if(location == null){
    		T.showShort(this, "必须选择一个地址");
    		flag = true;
    	}else if(StringUtil.isEmpty(content)){
    		T.showShort(this, "必须填写内容");
    		flag = true;
    	}else if(endTime <= startTime){
    		T.showShort(this, "结束时间必须大于或开始时间");
    		flag = true;
    	}else if(staffList.size()<=0){
    		T.showShort(this, "必须选择一个员工");
    		flag = true;
    	}
    	
    	return flag;
    }
    
    /**
     * flag is passed to DateSelect and comes back as msg.what in dateHandler (0 for start, 1 for
     * end). time, when given, is the joined date-plus-time string used to preset the wheels. The
     * dialog sits at the bottom and is widened to the screen width after show().
     */
    public void showSelectDateView(int flag,Object time) {
        Dialog dialog = new DateSelect(this,
                R.style.Dialog,dateHandler,flag);
        
        if(time != null){
            ((DateSelect)dialog).setLastSetDateTime((String)time);
        }
        
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.selectdatestyle);
        dialog.show();
        
        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            p.gravity = Gravity.BOTTOM;
            p.width = d.getWidth(); // 宽度设置为屏幕宽度
            window.setAttributes(p);
            
        new Handler().postDelayed(new Runnable(){   
            
            public void run() {   
            }   
            
         }, 500);   
    }

    /**
     * tag true targets the start time view and false the end time view; the text is also set to
     * black.
     */
    public void updateTimeDisplay(boolean tag,StringBuilder time) {
        TextView tv = tag?startTimeTv:endTimeTv;
        tv.setTextColor(Color.BLACK);
        tv.setText(time);
    }
    
    /**
     * Same selection rule as updateTimeDisplay, applied to the date views.
     */
    public void updateDateDisplay(boolean tag, StringBuilder time) {
        TextView tv = tag?startDateTv:endDateTv;
        tv.setTextColor(Color.BLACK);
        tv.setText(time);
    }
    
    /**
     * Summarises the selection: 0 gives empty text, 1 gives the name, 2 gives both names joined by
     * "、", and more than 2 gives the first two names plus the count; five staff A, B, … show as
     * "A、B等5人".
     */
    public void setStaffText()
    {
    	int length = staffList.size();
    	String str = "";
    	if(length == 0)
    	{
    		str = "";
    	}
    	if(length == 1)
    	{
    		str =staffList.get(0).getName();
    	}
    	if(length == 2)
    	{
    		str = staffList.get(0).getName()+"、"+staffList.get(1).getName();
    	}
    	if(length > 2)
    	{
    		str = staffList.get(0).getName()+"、"+staffList.get(1).getName()+"等"+length+"人";
    	}
		staffTv.setText(str);
    }
	
	/**
	 * Create-mode title; initValue replaces it when a bean is present.
	 */
	private void initTiTle() 
	{
		backText.setText("返回");
		title.setText("新建指定拜访");
		topRigthBtnText.setText("拜访");
	}
	/**
	 * Reply handler for AddAssignVisitTask: 1 is an error text to toast, 0 is success, 505 carries
	 * a reason that needs confirmation. The baffle layer is hidden after every message, including
	 * unknown codes.
	 */
	private Handler successHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) 
            {
                case 1:
                    T.showShort(AddAssignVisitActivity.this,((String)msg.obj));
                    break;
                case 0:
                    
                	// Edit mode copies the form back into the bean and replaces its unfinished ids
                	// with all selected staff ids, so the caller gets the updated visit as
                	// "assign_bean".
                	if(bean != null){
                		bean.setCustomerId(customerid);
                		bean.setCustomerName(custNameTv.getText().toString());
                		bean.setStartTime(startTime);
                		bean.setEndTime(endTime);
                		bean.setLocation(location);
                		bean.setContent(contentEdit.getText().toString().trim());
                		
                		if(staffList != null && staffList.size() > 0){
                			ArrayList<String> id = new ArrayList<String>();
                			for(int i=0;i< staffList.size();i++){
                				Staff staff = staffList.get(i);
                				id.add(staff.getId());
                			}
                			
                			bean.setUnfinishedId(id);
                		}
                		
                		Intent intent = new Intent();
                		intent.putExtra("assign_bean", bean);
                		
                		setResult(Activity.RESULT_OK,intent);
                		finish();
                		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                	}else{
                		setResult(Activity.RESULT_OK);
                		finish();
                		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                	}
                    
                    
                    
                    break;
                case 505: 
                	
                	String str = (String) msg.obj; 
                	showAgainDialog(str);
                	
                	break;
            }
            baffleLayer.setVisibility(View.GONE);
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Cancelled or failed picker results are ignored, leaving the current values in place.
        if(resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
        case SELECT_CUSTOMER:
            customerid = data.getStringExtra("extra_customer_id");
            String tempName = data.getStringExtra("extra_customer_name");
            if(!StringUtil.isEmpty(tempName)) 
            {
            	custNameTv.setText(tempName);
            }
            
            // The customer's stored location and address replace the current ones; if the id is
            // not in the local database, the previous location and address remain.
            cusBean = dbHelper.getCustomerById(customerid);
            if(cusBean != null){
            	location = cusBean.getLocation();
            	String address = cusBean.getAddress();
            	if(!StringUtil.isEmpty(address)) 
                {
            		addressTv.setText(address);
                }
            	else{
            		addressTv.setText("");
            	}
            }
            
            break;
        case SELECT_ADDRESS:
        	
        	// A null location clears the address text, and verify will then block sending.
        	location = (ChatLocation) data.getSerializableExtra("location");
        	
        	if(location != null){
        		String simpleAddress = data.getStringExtra("address");
        		
        		addressTv.setText(location.getAddress());
        	}else{
        		addressTv.setText("");
        	}
        	
        	break;
        case SELECT_STAFF:
        	
        	// The picker returns the full selection, so the list is cleared and refilled rather
        	// than merged; a null or empty reply leaves no staff selected.
        	ArrayList<Staff> newList = (ArrayList<Staff>) data.getSerializableExtra("newList");
        	
        	int count = 0;
        	staffList.clear();
        	if(newList != null && newList.size()>0){
        		count = newList.size();  
                for(int i=0; i<count; i++){
                    Staff staff = ((Staff)newList.get(i));
                    staffList.add(staff);
                }
        	}
        	
        	setStaffText();
        	
        	break;
        // The finish screen reported success, so this screen closes without setting its own
        // result.
        case REASULT_EXTIS:
        	finish();
        	break;
        }
    }
}
