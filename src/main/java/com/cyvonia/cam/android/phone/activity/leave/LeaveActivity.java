package com.cyvonia.cam.android.phone.activity.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.util.CustfHelper;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.CaptureInspectionActivity;
import com.cyvonia.cam.android.phone.audit.SelectAuditorActivity;
import com.cyvonia.cam.android.phone.bean.NodeBean;
import com.cyvonia.cam.android.phone.checklist.CheckItemGridAdapter;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.HistoryLeaveBill;
import com.cyvonia.cam.android.phone.leave.PhotoDialog;
import com.cyvonia.cam.android.phone.leave.adapter.LeaveSubTypeAdapter;
import com.cyvonia.cam.android.phone.leave.adapter.LeaveTypeAdapter;
import com.cyvonia.cam.android.phone.leave.bean.LeaveTypeBean;
import com.cyvonia.cam.android.phone.leave.http.DataLeaveCompute;
import com.cyvonia.cam.android.phone.leave.http.DoComputeLeave;
import com.cyvonia.cam.android.phone.leave.http.DoQueryLeaveList;
import com.cyvonia.cam.android.phone.leave.http.DoQueryLeaveType;
import com.cyvonia.cam.android.phone.leave.http.DoSubmitLeave;
import com.cyvonia.cam.android.phone.leave.http.LeavePeriodResult;
import com.cyvonia.cam.android.phone.leave.model.DataLeave;
import com.cyvonia.cam.android.phone.leave.model.LeaveExtraInfo;
import com.cyvonia.cam.android.phone.leave.task.LeaveChildInfoTask;
import com.cyvonia.cam.android.phone.leave.task.LeaveReplaceManTask;
import com.cyvonia.cam.android.phone.leave.task.QueryManageStaffTask;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.remind.BadgeView;
import com.cyvonia.cam.android.phone.subview.DateSelect;
import com.cyvonia.cam.android.phone.uploadphoto.task.CompressTask;
import com.cyvonia.cam.android.phone.uploadphoto.task.RenameTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.ImageDetailFragment;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoShowAdapter;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.FailUploadConfig;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.photo.util.NewCompressTask;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.datepicker.CustomDatePicker;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.PermissionManager;
import com.ysbing.ypermission.PermissionUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity hosts three stacked views: the bill body, the leave-type list and the subtype list,
 * which reuse a single ListView. currentView records which is showing, and the back key and title
 * button use it to step back through them.
 */
public class LeaveActivity extends BaseWatcherActivity{
	
	private CAMApp app;
	private RequestURL req;
	private LayoutInflater inflater;
	private EditHistoryDB dbHelper;
	/**
	 * Registered in onCreate for the upload start/end broadcast so the pending-upload badge flags
	 * can be refreshed while this screen is alive.
	 */
	private UpProveStartEndReceiver upProveStartEndReceiver;
	
	private Button leaveSubmit = null;
	private EditText totalday = null, totalhour = null;
	private TextView totalhourText = null;
	private AlertDialog.Builder mDialog = null;
	private RelativeLayout body, title, title_leave, biilTypeLay, dialogLayout, gotoTab2,gotoList, goBackLeave;
	private ImageView goBackLeaveImg, gotoTab2Img, gobackListImg;
	/**
	 * Full-screen overlay with a progress bar, added over the body in initTitle;
	 * Helper.waitingOn/waitingOff or setVisibility toggle it around every network task so the form
	 * cannot be touched meanwhile.
	 */
	public RelativeLayout bafflePlate;
	private RelativeLayout billBody = null;//请假单的主体部分
	private RelativeLayout divisionSubmitTopMargin = null;//请假单填写项和提交按钮之间的间隔部分
	private LayoutProportion proportion;
	/**
	 * Pushed leave id, set only in setPush; pushHandler matches returned bills against it, and
	 * when it is empty the leave list screen opens instead.
	 */
	private String leaveid = "";
	private TextView leavetv_reason = null;
	private TextView titletext,backTv,gotoTab2BackTv;
	private InstantAutoComplete leaveEd_reason = null;
	//请假开始时间 结束时间
	private TextView timeStart = null, dateStart = null;
	private TextView timeEnd = null, dateEnd = null;
	//请假员工
	private TextView leaveStaffTv = null;
	//请假类别
	private TextView leaveType = null;
	private TextView leaveTypeWarning = null;
	private ImageView leaveTypeTip = null;
	private RelativeLayout leaveTypeTipLayout = null;	
	//请假提示的view
	private TextView proveTip = null;
	//抄送人员
	private TextView ccsTv = null;
	//证明的九宫格
	private NoScrollGrid proveGrid =null;
	private Button goLeaveTypeList = null;
	private Button goCCsList = null;
	//选择员工按钮
	private Button gotoStaffImg = null;
	//撤回按钮
	private Button repealLeave = null;
	
	//请假员工 请假类别 信息view
	private TextView staffTip=null,typeTip=null;
	//员工的tablerow
	private RelativeLayout rowStaffs = null;
	//类别的tablerow
	private RelativeLayout rowType = null;
	//员工删除框
	private RelativeLayout delStaffLay=null;
	//时间的tablerow
	private LinearLayout rowTime1 = null, rowTime2 = null;
	//总时长的tablerow
	private LinearLayout rowTimeAll = null;
	//请假原因的tablerow
	private RelativeLayout rowReason = null;	
	//抄送的tablerow
	private RelativeLayout rowCCs = null;
	//图片grid的外层布局
	private RelativeLayout photoGridLayout = null;
	// 出生日期
	private TextView birthdateTv = null;
	private View birthdateLine;
	private ImageView delStaffImg;
	private RelativeLayout birthdateLay = null;
	//请假证明的tablerow
	private RelativeLayout leaveProveRow = null;
	private View division_proveRow = null;
	//额外信息
	private RelativeLayout extrainfoRow;
	private LinearLayout extrainfoLinearLay;
	
	/**
	 * Re-entry guard for the submit button: set at the start of a submit, cleared by finishSubmit
	 * (directly, or through AvailableSubmitButton when a validation dialog is dismissed) and by
	 * clearBill.
	 */
	private boolean isSubmiting = false;
	private AvailableSubmitButton availableSubmit = new AvailableSubmitButton();

	//证明图片list
	private ArrayList<String>  mPhotoList= new ArrayList<String>();//证明信息图片
	//请假证明显示adapter
	private PhotoShowAdapter imageShowAdapter;
	//请假证明保存的文件夹
	private File PHOTO_DIR = null;
	//计算九宫格Item显示的index
	private int camIndex=0;
	/**
	 * maxPhotoNum starts at 3 and is replaced by the proof entry's maxcount when a type needs
	 * proof; itemWidth is computed in initParam from the screen proportions.
	 */
	private int maxPhotoNum = 3,itemWidth;
	//拍完照的路径
	private File mCurrentPhotoFile; //照相机拍照得到的图片
	private String mFileName;
	//当前图片是否已满
	private boolean isMax = false;
	//九宫格图片更新handler
	private Handler notifyPhotoGridHandler;
	//图片变更广播接收
	private NotifyImageChangeReceiver notifyImageChangeReceiver = null;
	private Dialog chooseAvatar = null;
	public static final int CAMERA_WITH_DATA = 3023;//拍照
	public static final int PHOTO_PICKED_WITH_DATA = 3025;//相册
	//请假原因缓存内容
	private ArrayAdapter<String> reasonAdapter;
	private ArrayList<String> historyList;
	
	/**
	 * Starts true and only a false value makes initBillView clear the reason hint and stop the
	 * time rows from being clickable.
	 */
	private boolean isNull=true;
	
	public static final int REPEAL_LEAVE_BILL=3026;
	private DataLeave historyLeaveBill=null; 
	private String type;
    private String subtype;
    
	//需要证明的假别在证明列表中的位置
	private int needProveIndex = -1;
	
	/**
	 * Action of the local broadcast handled by NotifyImageChangeReceiver; the intent carries
	 * "intent_notify" with a request code and, for viewer results, "intent_paths".
	 */
	public static final String INTENT_FILTER_BACK2LEAVEBILL = "intent_filter_back2leavebill";
	/**
	 * These codes serve both as Message.what for dateandtimeHandler and as the DateSelect type,
	 * and dateHandler expects the same code back with the picked value.
	 */
	public static final int SHOW_STARTDATEPICK = 0;
    public static final int SHOW_ENDDATEPICK = 1;
    public static final int SHOW_STARTTIMEPICK = 2;
    public static final int SHOW_ENDTIMEPICK = 3;
    public static final int SHOW_BIRTHDATEPICK = 4;
	public static final int STYLE_NULL = 0;
	public static final int STYLE_DATA = 1;
	/**
	 * result4submit code after which the bill is cleared and the message text in msg.obj is shown
	 * as a long toast.
	 */
	public static final int LEAVEBILL_NOAUDITOR = 901;
	public static final int REPEAL_LEAVE = 8;
	public static final int REPEAL_LEAVE_CODE = 8;
	public static final int SUBMIT_LEAVE = 2;
	public static final int SHOW_BIG_PHOTO = 3024;
	private String recordId = null;
	/**
	 * 0 while the bill body shows, 1 for the type list, 2 for a subtype list.
	 */
	private int currentView = 0;
	public static final int QUERY_LEAVE_TYPE = 1;
	
	private ListView lvTypeView=null;
	private LeaveTypeAdapter lvTypeAdapter=null;
	private LeaveSubTypeAdapter lvSubTypeAdapter=null;
	private List<Map<String,Object>> lvTypeList=null;
	//请假证明和类别的map
	private ArrayList<Map<String, Object>> lvProveList=new ArrayList<Map<String,Object>>();
	private ArrayList<LeaveTypeBean> tbList=new ArrayList<LeaveTypeBean>();
	/**
	 * Leave type to policy text, shown under the type row when non-empty.
	 */
	private HashMap<String,String> policyMap = new HashMap<String,String> ();
	private TextView policyTv;

	Toast inputToast;
	public static Handler handler = new Handler();
	public static boolean hasAppend;

	private String backStr;
	/**
	 * Type name returned by the leave-type query whose selection shows the birth-date row and
	 * makes a birth date required at submit.
	 */
	private String childleavename = "";

	private boolean isshow = false;
	private int minlength = 0;
	private int maxlength = 0;
	private EditText replacemanEdt;
	private View replacemanLine;
	private RelativeLayout replacemanParentLay;
	
	public RequestURL getReq() {
		return req;
	}

	public void setReq(RequestURL req) {
		this.req = req;
	}

	public boolean isClick_able() {
		return click_able;
	}

	public void setClick_able(boolean click_able) {
		this.click_able = click_able;
	}

	private boolean isCheck = false;
	private Handler delayLoadViewHandler = new Handler();
	/**
	 * True while the type list is up, so the hardware back key steps back inside the screen
	 * instead of finishing it.
	 */
	private boolean isLeaveBackKeyDown=false;

	/**
	 * Debounce for the date and birth pickers: each row tap clears it, and the picker code
	 * restores it 500 ms after showing its dialog.
	 */
	private boolean click_able = true;
	/**
	 * State of the pushed bill, forwarded as "leaveState" to the list screen after the bill screen
	 * returns RESULT_OK.
	 */
	private int backState = 1;

	private ArrayList<Staff> ccsChoiced = new ArrayList<Staff>();
	public static final int ACTIVITY_FOR_RESULT_CCS = 0;
	public static final int ACTIVITY_FOR_RESULT_STAFF = 1;
	/**
	 * People the leave is for; more than one means a batch request, which requires a typed
	 * duration at submit.
	 */
	private ArrayList<Staff> leaveStaffs = new ArrayList<Staff>();
	/**
	 * False for types with cell 4, where times are hidden and forced to 09:00 and 18:00 whatever
	 * the pickers return.
	 */
	private boolean isTimeViewVisible = true;
	public static int leave_approval = 0;
	public static boolean has_wait_prove = false;
	public static boolean has_wait_photo = false;
	public static BadgeView badgeViewAttWaitUpload = null;
	
	/**
	 * Asks the server, through QueryManageStaffTask, for staff this user may file leave for; the
	 * result arrives at staffHandler, which also hides the overlay.
	 */
	private void queryManageStaff() {
		Helper.waitingOn(bafflePlate);
		QueryManageStaffTask queryManageStaffTask = new QueryManageStaffTask(this, staffHandler, null);
		queryManageStaffTask.exe(7);
	}
	/**
	 * Cached result of the managed-staff query; once isQuery is true, row taps reuse it instead of
	 * querying again.
	 */
	private ArrayList<Staff> mangerStaffs = new ArrayList<Staff>();
	private boolean isQuery = false;
	/**
	 * On what 0, builds an id-to-Staff map from the managed staff, adds the user when
	 * self-application is open, stores it through app.setManagerStaffMap and opens the staff
	 * picker. With no managed staff the picker opens with only the user, or, if self-application
	 * is closed, a "no selectable staff" toast appears. The overlay is hidden for every message.
	 */
	private Handler staffHandler = new Handler(){	
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				Bundle data  = msg.getData();
				mangerStaffs = (ArrayList<Staff>) data.getSerializable("stafflist");
				Intent staffIntent = new Intent(LeaveActivity.this,SelectStaffActivity.class);
				if(leaveStaffs != null && leaveStaffs.size() > 0){
					staffIntent.putExtra("newList", leaveStaffs);
				}
				staffIntent.putExtra("hasSelf", true);
				staffIntent.putExtra("is_manager", true);
				HashMap<String, Staff> managerStaffMap = new HashMap<String, Staff>();
				if(mangerStaffs.size() > 0){
					for (int i = 0; i < mangerStaffs.size(); i++) {
						Staff s = mangerStaffs.get(i);
						managerStaffMap.put(s.getId(), s);
					}
					if(CAMApp.isLeaveApplyOpen){
						managerStaffMap.put(app.getSelfId(), app.getSelfStaff());
					}
					app.setManagerStaffMap(managerStaffMap);
					startActivityForResult(staffIntent, ACTIVITY_FOR_RESULT_STAFF);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else if(CAMApp.isLeaveApplyOpen){
					staffIntent.putExtra("is_manager", true);
					managerStaffMap.put(app.getSelfId(), app.getSelfStaff());
					app.setManagerStaffMap(managerStaffMap);
					startActivityForResult(staffIntent, ACTIVITY_FOR_RESULT_STAFF);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					T.show(LeaveActivity.this, "暂无可选员工");
				}
			}
			Helper.waitingOff(bafflePlate);
			super.handleMessage(msg);
		}
	};
	private Handler replaceHandler = new Handler(new Handler.Callback() {		
		@Override
		public boolean handleMessage(Message arg0) {
			 if (arg0.what == 0) {
					isshow = arg0.getData().getBoolean("isshow");
					minlength = arg0.getData().getInt("minlength");
					maxlength = arg0.getData().getInt("maxlength");
					if(isshow){
						replacemanParentLay.setVisibility(View.VISIBLE);
						replacemanLine.setVisibility(View.VISIBLE);
						replacemanEdt.addTextChangedListener(textWatcher);
					}
				}
			return true;
		}
	});
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {	
			Editable editable = replacemanEdt.getText();
			int len = editable.length();
			if(len > maxlength){
				String str = editable.toString();
				String newStr = str.substring(0, maxlength);
				replacemanEdt.setText(newStr);
				try {   
					replacemanEdt.setSelection(maxlength); 
				} catch (Exception e) {   
					e.printStackTrace(); 
				} 
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The system bar setup is done before super.onCreate and before the layout is set.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave);
		app=(CAMApp)getApplication();
		proportion = app.getProportion();
		req = app.getRequestUrl();
		inflater = LayoutInflater.from(this);
		
		// Listens for upload start and end broadcasts for leave proofs so the pending-upload badge
		// flags stay current.
		IntentFilter imfi = new IntentFilter("upload_leave_startend_intent_filter");
    	upProveStartEndReceiver = new UpProveStartEndReceiver();
		registerReceiver(upProveStartEndReceiver, imfi);
		
		// Per-tenant history store that supplies reason suggestions and receives each submitted
		// reason.
		dbHelper = app.getHistoryDbHelper(app.getTenant());
		// Optional label for the title's back button, applied in initTitle.
		backStr = getIntent().getStringExtra("back");
		/**initBillView、initDate、initImageGrid、initAdater的调用顺序不可更改*/
		initBillView();
		initDate();
		initImageGrid();
		initAdater();
		initBillType();
		initTitle();
		initParam();
		initEvent();
	}

	/**
	 * Joins the date and time texts with no separator and parses them with LEAVE_FULL_FORMATE;
	 * returns -1 if parsing fails. queryLeaveType sends the result.
	 */
	private long getStartTime() {
		String sd = dateStart.getText().toString();
		String st = timeStart.getText().toString();
		SimpleDateFormat sdf = DateFormatUtil.LEAVE_FULL_FORMATE;
		long startTime = -1;
		try {
			startTime = sdf.parse(sd + st).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return startTime;
	}

	/**
	 * Same as getStartTime for the end fields; -1 on a parse failure.
	 */
	private long getEndTime() {
		String ed = dateEnd.getText().toString();
		String et = timeEnd.getText().toString();
		SimpleDateFormat sdf = DateFormatUtil.LEAVE_FULL_FORMATE;
		long endTime = -1;
		try {
			endTime = sdf.parse(ed + et).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return endTime;
	}

	/**
	 * Inflates the shared type ListView into the type layout and wires both adapters. A type tap
	 * either opens its subtype list or finishes the selection; a subtype tap always finishes it.
	 */
	private void initBillType() {
		lvTypeView = (ListView) LayoutInflater.from(this).inflate(R.layout.bodyleavetype, null);
		lvTypeView.setFadingEdgeLength(0);
		lvTypeView.setCacheColorHint(0);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		biilTypeLay.addView(lvTypeView, p);
		Animation rightOut = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
		rightOut.setInterpolator(new LinearInterpolator());		
		lvTypeAdapter = new LeaveTypeAdapter(this, tbList);
		lvTypeAdapter.setCallBack(new LeaveTypeAdapter.CallBack() {
			@Override
			public void onListenTip(LeaveTypeBean tb) {
				if (tb != null && !StringUtil.isEmpty(tb.getTip())) {
					CAMLog.i("mtip", "tbgetTip=" + tb.getTip());
					jumpLeaveTypeTip(tb.getTip(),"假别");
				}
			}

			@Override
			public void onListenType(LeaveTypeBean tb) {
				// Switching to a different type discards photos already chosen, because the proof
				// rules and the photo limit depend on the type; the grid goes back to a single add
				// cell.
				if(!tb.getType().equals(type)){
					camIndex =0;
					isMax = false;
					List<String> list = new ArrayList<String>();
					list.add(String.valueOf(R.drawable.choose_photo));
					imageShowAdapter.setPhotoPaths(list);
					imageShowAdapter.notifyDataSetChanged();
				}
				// Types with subtypes defer setting type until a subtype is picked, so type still
				// holds the previous choice while the subtype list is showing.
				if(tb.subtypeList != null && tb.subtypeList.size()>0){
					lvSubTypeAdapter.setList(tb);
					showSubTypeList(tb.getType());
				}else{
					type = tb.getType();
					subtype = "";
					handleAfterSelectType(tb);
				}
			}
		});
		lvSubTypeAdapter = new LeaveSubTypeAdapter(this);
		lvSubTypeAdapter.setCallBack(new LeaveSubTypeAdapter.CallBack() {

			@Override
			public void onListenType(LeaveTypeBean tb, String name) {

				// The subtype name is kept apart from type; the display and confirmation join them
				// as "type-subtype".
				type = tb.getType();
				subtype = name;
				handleAfterSelectType(tb);
			}
		});
	}
	/**
	 * Applies a chosen type: updates the type text and warning, shows or hides the birth row,
	 * slides the list away and returns to the bill, then adjusts the time, duration and route
	 * fields for the type's cell value and refreshes the badge and policy text.
	 */
	private void handleAfterSelectType(final LeaveTypeBean tb){
		Animation rightOut = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
		rightOut.setInterpolator(new LinearInterpolator());
		String warning = tb.getWarning();
		int cell = tb.getCell();
		selectLeaveType(type,warning,subtype);
		
		// Only the child-related type returned by the query shows the birth-date row, and
		// setBirthLay(true) also starts a child-info lookup.
		if (type.equals(childleavename)) {
			setBirthLay(true);
		} else {
			setBirthLay(false);
		}
		currentView = 0;
		isLeaveBackKeyDown=false;
		lvTypeView.startAnimation(rightOut);
		lvTypeView.setVisibility(View.GONE);
		titletext.setText("请假单");
		gotoTab2.setVisibility(View.GONE);
		goBackLeave.setVisibility(View.VISIBLE);
		billBody.setVisibility(View.VISIBLE);
		gotoList.setVisibility(View.GONE);
		
		// Runs after a 5 ms post: rebuilds the extra-info inputs and decides whether the proof row
		// shows. For a proof type it takes the tip and photo limit from the matching entry. The
		// row is only shown when hidden, because showProveRow(true) builds a fresh adapter from
		// mPhotoList and would replace the current grid.
		new Handler().postDelayed(new Runnable() {			
			@Override
			public void run() {
				setExtraInfo(tb.extralnfos);
				needProveIndex = isNeedProve(type,lvProveList);
				if (needProveIndex != -1) {
					setProveTip((String) lvProveList.get(needProveIndex).get("provetip"));
					setUpPicMaxCount((Integer) lvProveList.get(needProveIndex).get("maxcount"));
					if(!getProveVisible()){
						showProveRow(true);
					}
				} else {
					showProveRow(false);
				}
			}
		}, 5);

		// cell 5 keeps the time pickers, lets the day fields take decimals and hides the hour
		// fields. cell 4 accepts whole days only and fixes hidden times at 09:00-18:00. Any other
		// value shows times and hours, with whole-number days.
		if(cell == 5){
			isTimeViewVisible = true;
			timeStart.setVisibility(View.VISIBLE);
			timeEnd.setVisibility(View.VISIBLE);
			totalday.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			totalhourText.setVisibility(View.INVISIBLE);
			totalhour.setVisibility(View.INVISIBLE);
			routeDayEdt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			routeTimeEdt.setVisibility(View.INVISIBLE);
			routeTimeTv.setVisibility(View.INVISIBLE);
		}else if(cell ==4 ){
			isTimeViewVisible = false;
			timeStart.setText("09:00");
			timeEnd.setText("18:00");
			timeStart.setVisibility(View.INVISIBLE);
			timeEnd.setVisibility(View.INVISIBLE);
			totalhour.setVisibility(View.INVISIBLE);
			totalhourText.setVisibility(View.INVISIBLE);
			totalday.setInputType(InputType.TYPE_CLASS_NUMBER);
			routeDayEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
			routeTimeEdt.setVisibility(View.INVISIBLE);
			routeTimeTv.setVisibility(View.INVISIBLE);
		}else{
			isTimeViewVisible = true;
			timeStart.setVisibility(View.VISIBLE);
			timeEnd.setVisibility(View.VISIBLE);
			totalhour.setVisibility(View.VISIBLE);
			totalhourText.setVisibility(View.VISIBLE);
			totalday.setInputType(InputType.TYPE_CLASS_NUMBER);
			routeDayEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
			routeTimeEdt.setVisibility(View.VISIBLE);
			routeTimeTv.setVisibility(View.VISIBLE);
		}
		// The route row, with travel days and hours, appears only for types flagged isRoute.
		if(tb.isRoute){
			routeLine.setVisibility(View.VISIBLE);
			routeLay.setVisibility(View.VISIBLE);
		}else{
			routeLine.setVisibility(View.GONE);
			routeLay.setVisibility(View.GONE);
		}
		// The pending-upload badge state is rechecked each time a type is chosen.
		checkUpProveTip();
		
		if(StringUtil.isEmpty(tb.getTip())){
			leaveTypeTipLayout.setVisibility(View.GONE);
		}else{
			leaveTypeTipLayout.setVisibility(View.GONE);
			leaveTypeTipLayout.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					jumpLeaveTypeTip(tb.getTip(),"请假单");
				}
			});
		}
		// Policy text comes from the map filled by the last type query and is hidden when absent
		// or empty.
		String policy = policyMap.get(tb.getType());
		if(StringUtil.isEmpty(policy)){
			policyTv.setVisibility(View.GONE);
		}else{
			policyTv.setVisibility(View.VISIBLE);
			policyTv.setText(policy);
		}

	}
	/**
	 * Opens the type-tip screen with the tip text and the label its back button shows.
	 */
	private void jumpLeaveTypeTip(String tip, String back) {
		Intent intent = new Intent();
		intent.setClass(this, LeaveTypeTipActivity.class);
		intent.putExtra("leaveType", tip);
		CAMLog.i("mtip", "jumpLeaveTypeTip leaveType=" + tip);
		intent.putExtra("back", back);

		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	private void initDate() {
		String nowDate = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(System.currentTimeMillis()));
		if(CAMApp.workFrom > 0 ){
			String from = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(CAMApp.workFrom));
			String fromTime = DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(CAMApp.workFrom));
			timeStart.setText(fromTime);
			dateStart.setText(from);
		}else{
			timeStart.setText("09:00");
			dateStart.setText(nowDate);
		}
		
		if(CAMApp.workTo > 0){
			String to = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(CAMApp.workTo));
			String toTime = DateFormatUtil.LEAVE_TIME_FORMATE.format(new Date(CAMApp.workTo));
			timeEnd.setText(toTime);
			dateEnd.setText(to);
		}else{
			timeEnd.setText("18:00");
			dateEnd.setText(nowDate);
		}

		LeaveReplaceManTask replaceManTask = new LeaveReplaceManTask(this, replaceHandler, null);
		replaceManTask.exe();
	}

	/**
	 * Resolves the folder for photos waiting to upload; when no storage path exists, PHOTO_DIR
	 * stays null and a "no storage card" toast appears. The grid starts with only the add cell.
	 */
	private void initImageGrid() {
		String path = FileUtils.getWaitUpImagePathDir(FileUtils.waitLeaveImageDir);
		if(StringUtil.isEmpty(path)){
			T.showShort(this, "存储卡不存在");
		}else{
			PHOTO_DIR = new File(path);
		}
		mPhotoList.add(String.valueOf(R.drawable.choose_photo));
		imageShowAdapter = new PhotoShowAdapter(this, mPhotoList, itemWidth,itemWidth);
		proveGrid.setAdapter(imageShowAdapter);
	}

	/**
	 * Binds the bill views and sizes the submit and repeal buttons. It builds the non-cancelable
	 * dialog builder reused by the submit checks. When self-application is open it preselects the
	 * user, taken from the app or else from the tenant staff map. The delete box and staff button
	 * show only when filing for others is allowed.
	 */
	private void initBillView() {
		mDialog = new AlertDialog.Builder(this);
		mDialog.setCancelable(false);
		billBody= (RelativeLayout) findViewById(R.id.leave_biil_lay);
		biilTypeLay = (RelativeLayout) findViewById(R.id.leave_type_lay);
		divisionSubmitTopMargin = (RelativeLayout) findViewById(R.id.bill_division_submit_topmargin);
		divisionSubmitTopMargin.getLayoutParams().height = proportion.submit_marginTop;
		
		rowReason = (RelativeLayout) findViewById(R.id.bill_row2);
		leaveEd_reason = (InstantAutoComplete) findViewById(R.id.bill_leave_reason);
		
		rowStaffs = (RelativeLayout) findViewById(R.id.leave_staff_row);
		rowType = (RelativeLayout) findViewById(R.id.bill_row1);
		birthdateLay = (RelativeLayout) findViewById(R.id.birthdateLay);
		delStaffLay = (RelativeLayout) findViewById(R.id.leave_staff_del_lay);
		leavetv_reason = (TextView) findViewById(R.id.bill_leavetv2);
		rowTime1 = (LinearLayout) findViewById(R.id.bill_row3);
		rowTime2 = (LinearLayout) findViewById(R.id.bill_row4);
		rowTimeAll = (LinearLayout) findViewById(R.id.bill_row5);
		leaveProveRow = (RelativeLayout) findViewById(R.id.bill_tableRowPic);
		photoGridLayout = (RelativeLayout) findViewById(R.id.bill_photogrid_layout);
		extrainfoRow = (RelativeLayout)findViewById(R.id.extrainfoRow);
		extrainfoLinearLay = (LinearLayout)findViewById(R.id.extrainfoLinearLay);
		staffTip = (TextView)findViewById(R.id.leave_staff_title);
		typeTip = (TextView)findViewById(R.id.bill_leavtv1);
		birthdateParentLay = (RelativeLayout) findViewById(R.id.birthdateParentLay);
		proveTip = (TextView) findViewById(R.id.bill_proveTipText);
		proveGrid = (NoScrollGrid) findViewById(R.id.leave_bill_upload_photo_grid);
		division_proveRow = (View) findViewById(R.id.bill_upload_photo_devide);
		totalhour = (EditText) findViewById(R.id.bill_total_time);
		totalhourText = (TextView) findViewById(R.id.bill_textView2);
		leaveType = (TextView) findViewById(R.id.bill_leave_type);
		birthdateTv = (TextView)findViewById(R.id.birthdateTv);
		birthdateLine = findViewById(R.id.birthdateLine);
		leaveTypeWarning = (TextView) findViewById(R.id.bill_leave_type_warning);
		leaveTypeTip = (ImageView) findViewById(R.id.bill_leave_type_tip);
		delStaffImg = (ImageView) findViewById(R.id.leave_staff_del_img);
		leaveTypeTipLayout =(RelativeLayout) findViewById(R.id.bill_leave_type_tip_layout);
		replacemanParentLay = (RelativeLayout)findViewById(R.id.replacemanParentLay);
		replacemanEdt = (EditText)findViewById(R.id.replacemanEdt);
		replacemanLine = findViewById(R.id.replacemanLine);
		
		goLeaveTypeList = (Button) findViewById(R.id.bill_goleavetypelist);
		gotoStaffImg = (Button)findViewById(R.id.leave_gotostafflist);
		goCCsList = (Button) findViewById(R.id.create_leave_goccslist);
		leaveStaffTv = (TextView) findViewById(R.id.leave_staff_tv);
		timeEnd = (TextView) findViewById(R.id.bill_time_end);
		timeStart = (TextView) findViewById(R.id.bill_time_start);
		dateStart = (TextView) findViewById(R.id.bill_date_start);
		dateEnd = (TextView) findViewById(R.id.bill_date_end);
		totalday = (EditText) findViewById(R.id.bill_total_day);

		leaveSubmit = (Button) findViewById(R.id.bill_leave_submit);//提交按钮
		leaveSubmit.getLayoutParams().width = proportion.submitW;
		leaveSubmit.getLayoutParams().height = proportion.submitH;
		repealLeave = (Button) findViewById(R.id.bill_repeal_leave);//撤回按钮
		repealLeave.getLayoutParams().width = proportion.submitW;
		repealLeave.getLayoutParams().height = proportion.submitH;
		
		rowCCs = (RelativeLayout) findViewById(R.id.create_leave_row_ccs);
		ccsTv = (TextView) findViewById(R.id.create_leave_ccs_people_tv);
		
		routeLine = findViewById(R.id.routeLine);
		routeLay = (RelativeLayout)findViewById(R.id.routeLay);
		routeDayEdt = (EditText)findViewById(R.id.routeDayEdt);
		routeTimeEdt = (EditText)findViewById(R.id.routeTimeEdt);
		routeTimeTv = (TextView)findViewById(R.id.routeTimeTv);
		
		routeLay.setVisibility(View.GONE);
		routeLine.setVisibility(View.GONE);
		
		policyTv = (TextView)findViewById(R.id.policy_tv);
		
		if(CAMApp.isLeaveApplyOpen){
			if(app.getSelfStaff() != null){
				leaveStaffs.add(app.getSelfStaff());
				leaveStaffTv.setText(app.getSelfStaff().getName());
				if(CAMApp.isHelpLeave){
					delStaffLay.setVisibility(View.VISIBLE);
				}else{
					delStaffLay.setVisibility(View.GONE);
				}
			}else{
				Staff staff = (Staff) app.getStaffMap(app.getTenant(), false).get(app.getSelfId());
				if(staff != null){
					leaveStaffs.add(staff);
					leaveStaffTv.setText(staff.getName());
					if(CAMApp.isHelpLeave){
						delStaffLay.setVisibility(View.VISIBLE);
					}else{
						delStaffLay.setVisibility(View.GONE);
					}
				}
			}
		}
		// Without filing for others, the applicant cannot be changed, so both the delete box and
		// the picker button are hidden.
		if(CAMApp.isHelpLeave){
			gotoStaffImg.setVisibility(View.VISIBLE);
		}else{
			delStaffLay.setVisibility(View.GONE);
			gotoStaffImg.setVisibility(View.GONE);
		}
		if (!isNull) {
			leaveEd_reason.setHint("");
			rowTime1.setClickable(false);
			rowTime2.setClickable(false);
		}
	}
	//初始化表格的大小（table row）
	private void initParam() {
		//请假单各tablerow的最小高度
		rowStaffs.setMinimumHeight(proportion.tableRowH);
		rowType.setMinimumHeight(proportion.tableRowH);
		birthdateLay.setMinimumHeight(proportion.tableRowH);
		rowReason.setMinimumHeight(proportion.tableRowH_Reason);
		rowTime1.getLayoutParams().height = proportion.tableRowH;
		rowTime2.getLayoutParams().height = proportion.tableRowH;
		rowTimeAll.getLayoutParams().height = proportion.tableRowH;
		rowCCs.getLayoutParams().height = proportion.tableRowH;
		// Top padding that centres one line of text in a row, taking 1.4166 times the text size as
		// the line height. Example: a 100 px row with 40 px text gives (100 - 56.66) / 2, so 21
		// px.
		int paddingTop = (int) ((proportion.tableRowH - leavetv_reason.getTextSize() * 1.4166f)/2);
		leavetv_reason.setPadding(0, paddingTop, 0, 0);
		// The reason box is the screen width minus 75 dp; showProveRow narrows it to 95 dp less
		// while the proof column shows.
		leaveEd_reason.getLayoutParams().width = DensityUtil.getScreenWidth(this)
				- DensityUtil.dip2px(this, 75);
		leaveEd_reason.setPadding(0, paddingTop, 0, paddingTop);
		typeTip.setPadding(0,paddingTop,0,0);
		//员工
		staffTip.setPadding(0,paddingTop,0,paddingTop);
		//请假类别的leavetype text 和 warning部分
		leaveType.setPadding(0, paddingTop, 0, 0);
		birthdateTv.setPadding(0, paddingTop, 0, 0);
		//员工
		leaveStaffTv.setPadding(0, paddingTop, 0, paddingTop);
		replacemanParentLay.setPadding(0, paddingTop, 0, paddingTop);
		photoGridLayout.getLayoutParams().height = proportion.tableRowH_Reason;
		// Width of one proof thumbnail: the table width, less five times the tip text size for the
		// label column and three 3 dp gaps, split three ways. Example: 900 px, 30 px text and 9 px
		// of gaps give (900 - 150 - 27) / 3 = 241 px.
		itemWidth =(proportion.leaveTableW - (int) proveTip.getTextSize() * 5 - DensityUtil.dip2px(this, 3) * 3)/3;
		
		Helper.setHeightAndWidth(leaveTypeTip, proportion.item_enter, proportion.item_enter);
		Helper.setHeightAndWidth(goBackLeaveImg, proportion.title_backH, proportion.title_backW);
		Helper.setHeightAndWidth(delStaffImg, (int)(proportion.tableRowH*0.4), (int)(proportion.tableRowH*0.4));
		Helper.setHeightAndWidth(goLeaveTypeList, proportion.item_enter, proportion.item_enter);
		Helper.setHeightAndWidth(goCCsList, proportion.item_enter, proportion.item_enter);
		Helper.setHeightAndWidth(gotoStaffImg, proportion.item_enter, proportion.item_enter);
		Helper.setHeightAndWidth(gotoTab2Img, proportion.title_backH, proportion.title_backW);
		Helper.setHeightAndWidth(gobackListImg, proportion.title_backH, proportion.title_backW);
		Helper.setHeightAndWidth(goBackLeaveImg, proportion.title_backH, proportion.title_backW);
	}

	private void initEvent() {
		rowCCs.setOnClickListener(new CCsListener());

		// Kept as a local so the submit handler can read hasChanged to tell typed text from
		// untouched text.
		final LeaveReasonFocusChange l = new LeaveReasonFocusChange();
		leaveEd_reason.setOnTouchListener(l);
		// The delete key is handled by hand: one character before the selection end is removed and
		// the event consumed; at position 0 nothing happens.
		leaveEd_reason.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)){
					int posEnd = leaveEd_reason.getSelectionEnd();
					if(posEnd >= 1){
						leaveEd_reason.getText().delete(posEnd-1, posEnd);
					}
					return true;
				}else{
					return false;
				}
			}
		});
		
		LeaveTypeOnClick click = new LeaveTypeOnClick();
		leaveType.setOnClickListener(click);
		goLeaveTypeList.setOnClickListener(click);

		leaveSubmit.setOnClickListener(new View.OnClickListener() {//bill_leave_submit初始化

			@Override
			public void onClick(View v) {
				long startTime;
				long endTime ;
				long birthday = 0;
			    
				// isCheck is raised on every tap, before the re-entry guard, and finishSubmit
				// lowers it.
				setCheck(true);
				if(isSubmiting){
					return;
				}
				// From here each failure must reset the guard: dialog failures pass
				// availableSubmit, whose button calls finishSubmit, and toast failures call
				// finishSubmit themselves.
				isSubmiting = true;
				
				//可选员工
				if(leaveStaffs.size() <= 0){
					mDialog.setTitle("请选择请假人").setMessage(null).setView(null)
					.setPositiveButton("确定", availableSubmit).show();
					return;
				}
				//请假类型是否合法
				if(TextUtils.isEmpty(type)){
					mDialog.setTitle("请选择假别").setMessage(null)
					.setView(null).setPositiveButton("确定", availableSubmit).show();
					return;
				}
				//总时长是否合法（多人请假）
				if(leaveStaffs.size() > 1){
					String days = totalday.getText().toString();
					String hours = totalhour.getText().toString();
					if(StringUtil.isEmpty(days) && StringUtil.isEmpty(hours)){
						mDialog.setTitle("请填写请假时长").setMessage(null)
						.setView(null).setPositiveButton("确定", availableSubmit).show();
						return;
					}
				}
				//出生日期是否合法
				try {
					birthday = new SimpleDateFormat("yyyy-MM-dd").parse(birthdateTv.getText().toString()).getTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (type.equals(childleavename) && birthday == 0) {
					T.showShort(LeaveActivity.this, "请选择出生日期");
					finishSubmit();
					return;
				}
				//请假事由是否合法
				String leave_reason = leaveEd_reason.getText().toString();
				if(leave_reason.equals("")){
					if(app.isHaveLeaveReason()){
						mDialog.setTitle("请填写请假事由").setView(null)
						.setMessage(null).setPositiveButton("确定", availableSubmit).show();
						return;
					}
				}else{
					if(!l.hasChanged){
						leave_reason = "";
						if(app.isHaveLeaveReason()){
							mDialog.setTitle("请填写请假事由").setView(null)
							.setMessage(null).setPositiveButton("确定", availableSubmit).show();
							return;
						}
					}
				}
				//额外信息是否合法
				if(leaveExtralnfos != null && leaveExtralnfos.size() > 0){
					for (int i = 0; i < leaveExtralnfos.size(); i++) {
						LeaveExtraInfo info = leaveExtralnfos.get(i);
						if(info.isrequired){
							if(TextUtils.isEmpty(info.value)){
								mDialog.setTitle("请填写"+info.title).setView(null)
								.setMessage(null).setPositiveButton("确定", availableSubmit).show();
								return;
							}
						}
					}
				}
				//起始和结束时间是否合格
				String sd = dateStart.getText().toString();
				String ed = dateEnd.getText().toString(); 
				String st = timeStart.getText().toString(); 
				String et = timeEnd.getText().toString();
				
				SimpleDateFormat sdf = DateFormatUtil.LEAVE_FULL_FORMATE;
				try {
					startTime = sdf.parse(sd + st).getTime();
					endTime = sdf.parse(ed + et).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
					endTime = -1;
					startTime = -1;
				}
				if(startTime >= endTime){
					mDialog.setTitle("假期开始时间必须比结束时间早").setMessage(null).setView(null)
					.setPositiveButton("确定", availableSubmit).show();
					return;
				}
				//替岗人
				String replaceName = replacemanEdt.getText().toString();
				if (isshow){
					if (TextUtils.isEmpty(replaceName) && minlength > 0) {
						finishSubmit();
						T.showShort(LeaveActivity.this, "请填写替岗人");
						return;
					}else if(!TextUtils.isEmpty(replaceName) && minlength > 0 && replaceName.length() < minlength){
						finishSubmit();
						T.showShort(LeaveActivity.this, "替岗人字数不能少于" + minlength);
						return;
					}
				}
				
				String hours = totalhour.getText().toString();
				String days = totalday.getText().toString();
				//时长为空时按0计
				if (days.equals("")) {
					days = "0";
				}
				if (hours.equals("")) {
					hours = "0";
				} 
				
				//是否有路程
				String dayStr = routeDayEdt.getText().toString();
				String timeStr = routeTimeEdt.getText().toString();
				double routedays = 0;
				double routehours = 0 ;
				try {
					routedays = Double.valueOf(dayStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					routehours = Double.valueOf(timeStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Days and hours have already been defaulted to "0" when empty; the field watchers
				// limit what can be typed.
				float days_f = Float.valueOf(days);
				float hours_f = Float.valueOf(hours);
				Message msg = new Message();				
				// A null list means no photos, sent as a picture count of 0.
				ArrayList<String> picNames = getImagePathList();
				//请假计算数据
				DataLeaveCompute data = new DataLeaveCompute(leave_reason, type,
						days_f, hours_f, startTime, endTime, picNames == null ? 0 : picNames.size(), ccsChoiced, getImagePathList(),leaveStaffs,
						routedays,routehours,replaceName,leaveExtralnfos,birthday,subtype);
				msg.obj = data;
				msg.what = SUBMIT_LEAVE;
				// The compute request is posted only if none is already queued, so two quick taps
				// cannot queue two requests.
				if (!leaveAction.hasMessages(SUBMIT_LEAVE)) {
					leaveAction.sendMessage(msg);
				} else {
					CAMLog.v("leave bill handler", "cancel");
				}
			}
		});
		//限制小时数最多1位小数且小于24
		totalhour.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			// Normalises hour input after each edit, and each change it makes runs this watcher
			// again. ".5" becomes "0.5"; "1.25" loses its last digit to "1.2"; a value of 24 or
			// more loses its last digit with a toast, so "24" becomes "2". "00" becomes "0", and
			// "05" becomes "5".
			@Override
			public void afterTextChanged(Editable s) {
				String string =  s.toString();
				int index = string.indexOf('.');
				if(index == 0){
					s.insert(0, "0");
					index ++;
				}
				if(index >= 0){
					if(s.length()-index > 2){
						s.delete(s.length()-1, s.length());
					}
				}
				String str = s.toString();
				if(str.equals("")){
					return;
				}
				
				float value = Float.valueOf(str);
				if(value >= 24){
					s.delete(s.length()-1, s.length());
					inputToast = Toast.makeText(LeaveActivity.this, "不能超过24小时", Toast.LENGTH_SHORT);
					inputToast.show();
				}
				if(str.startsWith("00")){
					s.delete(1, s.length());
				}else if(str.startsWith("0") && str.length() > 1 && str.indexOf(".") == -1){
					s.delete(0, 1);
				}
			}
		});
		// Same normalisation as the hours field, for route hours, showing its toast through T.
		routeTimeEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String string =  s.toString();
				int index = string.indexOf('.');
				if(index == 0){
					s.insert(0, "0");
					index ++;
				}
				if(index >= 0){
					if(s.length()-index > 2){
						s.delete(s.length()-1, s.length());
					}
				}
				String str = s.toString();
				if(str.equals("")){
					return;
				}
				
				float value = Float.valueOf(str);
				if(value >= 24){
					s.delete(s.length()-1, s.length());
					T.showShort(LeaveActivity.this, "不能超过24小时");
				}
				if(str.startsWith("00")){
					s.delete(1, s.length());
				}else if(str.startsWith("0") && str.length() > 1 && str.indexOf(".") == -1){
					s.delete(0, 1);
				}
			}
		});
		// Delete key handling shared with the reason box: one character before the selection end
		// is removed and the key is consumed.
		totalhour.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)){
					int posEnd = totalhour.getSelectionEnd();
					if(posEnd >= 1){
						totalhour.getText().delete(posEnd-1, posEnd);
					}
					return true;
				}else{
					return false;
				}
			}
		});
		// Same manual delete as the hours field, for the day count.
		totalday.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)){
					int posEnd = totalday.getSelectionEnd();
					if(posEnd >= 1){
						totalday.getText().delete(posEnd-1, posEnd);
					}
					return true;
				}else{
					return false;
				}
			}
		});
		
		// Same manual delete, for route days.
		routeDayEdt.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)){
					int posEnd = routeDayEdt.getSelectionEnd();
					if(posEnd >= 1){
						routeDayEdt.getText().delete(posEnd-1, posEnd);
					}
					return true;
				}else{
					return false;
				}
			}
		});
		// Same manual delete, for route hours.
		routeTimeEdt.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)){
					int posEnd = routeTimeEdt.getSelectionEnd();
					if(posEnd >= 1){
						routeTimeEdt.getText().delete(posEnd-1, posEnd);
					}
					return true;
				}else{
					return false;
				}
			}
		});
		//原因输入
		leaveEd_reason.setOnClickListener(new View.OnClickListener() {
			
			// Loads saved reasons with the same arguments used when a reason is stored after a
			// successful submit. An empty box shows them all as a dropdown; otherwise the existing
			// suggestions are filtered by the text.
			@Override
			public void onClick(View v) {
				historyList = dbHelper.getHistroryRecode(10, 1);
				String content = leaveEd_reason.getText().toString();
				if(content == null || content.equals("")){
					reasonAdapter = new ArrayAdapter<String>(LeaveActivity.this, R.layout.edit_history_item, historyList);
					leaveEd_reason.setAdapter(reasonAdapter);
					reasonAdapter.notifyDataSetChanged();	
					leaveEd_reason.showDropDown();
				}else{
					leaveEd_reason.actionFilter();
				}
			}
		});
		
		// A tap on the add cell opens the album-or-camera dialog; any other tap opens the viewer,
		// which may delete photos and returns the remaining paths under SHOW_BIG_PHOTO.
		proveGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> paramAdapterView,
					View paramView, int paramInt, long paramLong) {
				// Example: with max 3 and two photos the cells are [p1, p2, add] and camIndex is
				// 2, so tapping cell 2 adds a photo and cell 0 opens the viewer. When isMax is
				// true, every tap opens the viewer.
				if (paramInt == camIndex
						&& camIndex <= maxPhotoNum - 1 && !isMax) {
					showAvatarDialog();
				} else {
					// 大图显示
					Intent intent = new Intent(LeaveActivity.this, 
							PhotoFilterActivity.class);
					intent.putExtra("image_index", paramInt);
					intent.putExtra("image_urls", imageShowAdapter.getPhotoPaths());
					intent.putExtra("image_max",isMax);
					intent.putExtra("image_max_num", maxPhotoNum);
					intent.putExtra("is_self_can_del", true);					
					intent.putExtra("function", 3);//3是请假证明图片管理的标识
					if (LeaveActivity.this instanceof LeaveActivity) {
						LeaveActivity.this.startActivityForResult(intent,
								SHOW_BIG_PHOTO);
					}
				}
			}

		});
		
		//结束时间
		rowTime2.setOnClickListener(new View.OnClickListener() {
			
			// Sends the current end date and time joined into one string, so the picker opens on
			// the last chosen value; click_able blocks a second dialog until showSelectDateView
			// restores it.
			@Override
			public void onClick(View v) {
				// 日期选择
				if (click_able) {
					click_able=false;
				Message msg = new Message();
				msg.what = SHOW_ENDDATEPICK;
				String lastDate=dateEnd.getText().toString()+timeEnd.getText().toString();
				msg.obj = lastDate;
				dateandtimeHandler.sendMessage(msg);
				}
			}
		});
		//开始时间
		rowTime1.setOnClickListener(new View.OnClickListener() {

			// Same as the end row, for the start date and time.
			@Override
			public void onClick(View v) {
				// 日期选择
				if (click_able) {
					click_able=false;
				Message msg = new Message();
				msg.what = SHOW_STARTDATEPICK;
				String lastDate=dateStart.getText().toString()+timeStart.getText().toString();
				msg.obj = lastDate;
				dateandtimeHandler.sendMessage(msg);
				}
			}
		});
		//出生日期
		birthdateParentLay.setOnClickListener(new View.OnClickListener() {

			// Opens the year-month-day picker seeded with the current birth text, guarded by
			// click_able like the time rows.
			@Override
			public void onClick(View v) {
				if (click_able) {
					click_able = false;
					String birthday = birthdateTv.getText().toString();
					showYMDTime(birthday);
				}
			}
		});
		rowStaffs.setOnClickListener(new View.OnClickListener() {
			
			// Only when filing for others is allowed. The first tap queries managed staff and
			// opens the picker from staffHandler; later taps reuse the cached list with the same
			// rules: managed staff plus the user, only the user, or a "no selectable staff" toast.
			@Override
			public void onClick(View v) {
				if(!CAMApp.isHelpLeave){	
					return ;
				}
				if(isQuery){
					Intent staffIntent = new Intent(LeaveActivity.this,SelectStaffActivity.class);
					if(leaveStaffs != null && leaveStaffs.size() > 0){
						staffIntent.putExtra("newList", leaveStaffs);
					}
					staffIntent.putExtra("hasSelf", true);
					staffIntent.putExtra("is_manager", true);
					HashMap<String, Staff> managerStaffMap = new HashMap<String, Staff>();
					if(mangerStaffs.size()>0){
						for (int i = 0; i < mangerStaffs.size(); i++) {
							Staff s = mangerStaffs.get(i);
							managerStaffMap.put(s.getId(), s);
						}
						if(CAMApp.isLeaveApplyOpen){
							managerStaffMap.put(app.getSelfId(), app.getSelfStaff());
						}
						app.setManagerStaffMap(managerStaffMap);
						startActivityForResult(staffIntent, ACTIVITY_FOR_RESULT_STAFF);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}else if(CAMApp.isLeaveApplyOpen){	
						managerStaffMap.put(app.getSelfId(), app.getSelfStaff());
						app.setManagerStaffMap(managerStaffMap);
						startActivityForResult(staffIntent, ACTIVITY_FOR_RESULT_STAFF);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}else{
						T.show(LeaveActivity.this, "暂无可选员工");
					}
				}else{
					isQuery = true;
					Helper.waitingOn(bafflePlate);
					queryManageStaff();
				}

			}
		});
		
		delStaffLay.setOnClickListener(new View.OnClickListener() {
			
			// Removing the applicant also clears the type, extras and proof row, because the type
			// query is made for the selected staff ids.
			@Override
			public void onClick(View v) {
				//	删除员工
				leaveStaffTv.setText("");
				leaveStaffs.clear();
				delStaffLay.setVisibility(View.GONE);
				cleanLeaveTypeInfo();//清除假别信息及证明
			}
		});
		// Both day fields get the shared leave-day input listener from ApplyUtil.
		ApplyUtil.setLeaveDayListener(totalday, 3, 1);
		ApplyUtil.setLeaveDayListener(routeDayEdt, 3, 1);
	}
	private View routeLine;
	private RelativeLayout routeLay;
	private EditText routeDayEdt;
	private EditText routeTimeEdt;
	private TextView routeTimeTv;
	
	/**
	 * Starts the reason box with an empty suggestion adapter; the first tap swaps in the saved
	 * history.
	 */
	private void initAdater() {
		reasonAdapter = new ArrayAdapter<String>(LeaveActivity.this,
				R.layout.edit_history_item, new ArrayList<String>());
		leaveEd_reason.setAdapter(reasonAdapter);
	}

	/**
	 * Only pushType 3 is handled: the pushed id is read from the app and the bill is looked up on
	 * the server.
	 */
	public void setPush(Intent push) {
		if(push.getIntExtra("pushType", -1)==3){
			leaveid=app.getPushid(3,true);
			
			queryLeaveByID(leaveid);
		}
	}

	/**
	 * Inflates the title bar into the title area and the overlay over the body. It handles the
	 * launch intent's push 40 ms later, and wires back, which finishes, and the type-list back
	 * button, which steps back through callKeyBack.
	 */
	private void initTitle() {
		body = (RelativeLayout) findViewById(R.id.leave_body);
		title = (RelativeLayout) findViewById(R.id.leave_title);
		title_leave = (RelativeLayout) inflater.inflate(
				R.layout.titleleave, null);
		backTv = (TextView) title_leave.findViewById(R.id.leave_back_text);
		goBackLeave = (RelativeLayout) title_leave
				.findViewById(R.id.go_back_leave);
		goBackLeaveImg=(ImageView) title_leave
				.findViewById(R.id.goback_leave_img);
		gotoTab2Img = (ImageView) title_leave.findViewById(R.id.gotoTab2_img);
		gobackListImg = (ImageView) title_leave.findViewById(R.id.goback_list_img);
		titletext = (TextView) title_leave
				.findViewById(R.id.title_tab2_text);
		gotoTab2 = (RelativeLayout) title_leave.findViewById(R.id.gotoTab2);
		gotoTab2BackTv = (TextView) title_leave.findViewById(R.id.gotoTab2_backTv);
		gotoList = (RelativeLayout) title_leave
				.findViewById(R.id.goto_leave_list);
		gotoList.setVisibility(View.GONE);
		bafflePlate = (RelativeLayout) inflater.inflate(
				R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar) bafflePlate.findViewById(R.id.progressBar1));
		bafflePlate.setVisibility(View.GONE);
		if (!StringUtil.isEmpty(backStr)) {
			backTv.setText(backStr);
		}
		title.getLayoutParams().height = proportion.titleH;
		title.addView(title_leave, Helper.fillparent);
		body.addView(bafflePlate, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		if(delayLoadViewHandler == null){
			delayLoadViewHandler = new Handler();
		}
		delayLoadViewHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent leavebillIntent = getIntent();
				setPush(leavebillIntent);
			}
		}, 40);
		goBackLeave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		gotoTab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callKeyBack();
			}
		});
		gotoList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Linear search for the first proof entry whose "type" equals the selected type; -1 when type
	 * is empty or nothing matches. Example: entries for types A and B with type B give 1.
	 */
	private int isNeedProve(String type, ArrayList<Map<String, Object>> lvProveList2) {
		int index = -1;
		for (int i = 0; i < lvProveList2.size(); i++) {
			Object compareString = lvProveList2.get(i).get("type");
			if (!TextUtils.isEmpty(type)) {
				if (type.equals(compareString)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Returns from the type list to the bill body and allows the back key to finish the screen
	 * again.
	 */
	public void backLeave() {
		currentView 	= 0;
		goBackLeave.setVisibility(View.VISIBLE);
		checkUpProveTip();
		gotoTab2.setVisibility(View.GONE);
		titletext.setText("请假单");
		biilTypeLay.setVisibility(View.GONE);
		billBody.setVisibility(View.VISIBLE);
		gotoList.setVisibility(View.GONE);
		isLeaveBackKeyDown=false;
	}

	/**
	 * Shows a bottom-anchored, full-width DateSelect that reports to dateHandler, preloaded with
	 * the last value when msg is non-null. The width is applied after show(), and click_able comes
	 * back after 500 ms.
	 */
	public void showSelectDateView(int type, Object msg, boolean isTimeVisible) {
        DateSelect prn = new DateSelect(this, R.style.Dialog, dateHandler, type, isTimeVisible);//dateSelect获取选择的结果
        if (msg != null) {
        	prn.setLastSetDateTime((String)msg);
        }
        Window w = prn.getWindow();
        w.setGravity(Gravity.BOTTOM);
        w.setWindowAnimations(R.style.selectdatestyle);
        prn.show();
        
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        WindowManager.LayoutParams lp = prn.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = defaultDisplay.getWidth();
        w.setAttributes(lp);
        new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				click_able=true;
			}
		}, 500);
    }
	/**
	 * 查看请假上传证明状态
	 */
	public void checkUpProveTip() {
		// Badge decision: with the upload service stopped, stored failed uploads post 1 and none
		// post 0. With the service running, 2 is posted only when it uploads for the current
		// tenant; otherwise nothing is posted.
		if(showWaitUpProveTip != null){
			if(!ServiceUtil.isServiceRunning(this, "com.cyvonia.cam.android.phone.service.UpLoadLeaveProPicService")){
				if(FailUploadConfig.getLeaveFailPicInfoList(FailUploadConfig.getFailUploadInfo(this, app.getTenant(), 3)).size() > 0){
					//存在失败的上传信息
					showWaitUpProveTip.sendEmptyMessage(1);
				}else{
					//没有失败信息，也没有服务在运行
					showWaitUpProveTip.sendEmptyMessage(0);
				}
			}else{
				if(app != null){
					if(app.getUploadServiceTenant(3).equals(CAMApp.tenant)){
						showWaitUpProveTip.sendEmptyMessage(2);
					}
				}
			}
		}
	}
	
	/**
	 * 1 (failed uploads) and 2 (upload in progress) both raise the badge flags, 0 clears them, and
	 * other codes change nothing.
	 */
	private Handler showWaitUpProveTip = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			{
				//清除所有提示
				showLeaveProBadge(false);
				break;
			}
			case 1:
			{
				//显示错误提示
				showLeaveProBadge(true);
				break;
			}
			case 2:
			{
				//显示有上传在运行服务
				showLeaveProBadge(true);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Writes the flag into both this class and CAMActivity as static state, so it outlives this
	 * screen and can be read elsewhere.
	 */
	private void showLeaveProBadge(boolean has_prove){
		LeaveActivity.has_wait_prove = has_prove;
		CAMActivity.has_wait_prove = has_prove;
	}
	@Override
	protected void onResume() {
		// Stops the shared location client if one exists, then builds a fresh fallback broadcast
		// intent and refreshes the badge.
		if(CAMApp.getInstance().getLocationClientInstance() != null){
			CAMApp.getInstance().getLocationClientInstance().stop();
		}
		leaveIntent = new Intent(INTENT_FILTER_BACK2LEAVEBILL);
		checkUpProveTip();	
		super.onResume();
	}
	
	private Intent leaveIntent;
	@Override
	protected void onNewIntent(Intent intent) {
		CAMLog.v("respone", "====onNewIntent=====");
		setPush(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTIVITY_FOR_RESULT_CCS:
			if (resultCode == RESULT_OK) {
				// The returned CC list replaces the old one; an empty result clears the CC text.
				ccsChoiced = (ArrayList<Staff>) data.getSerializableExtra("newList");
				if (ccsChoiced != null && ccsChoiced.size() > 0) {
					String nameString = GetAttdsCCsUtil.getNameStringByArray(ccsChoiced);
					ccsTv.setText(nameString);
				} else {
					ccsTv.setText("");
				}
			}
			break;
		case ACTIVITY_FOR_RESULT_STAFF:
			if (resultCode == RESULT_OK) {
				// The type is cleared before a new applicant list is taken, because types are
				// queried per applicant; an empty result leaves an empty list rather than null.
				cleanLeaveTypeInfo();//清除
				leaveStaffs = (ArrayList<Staff>) data.getSerializableExtra("newList");
				if (leaveStaffs != null && leaveStaffs.size() > 0) {
					String nameString = GetAttdsCCsUtil.getNameStringByArray(leaveStaffs);
					leaveStaffTv.setText(nameString);
					delStaffLay.setVisibility(View.VISIBLE);
				} else {
					leaveStaffs = new ArrayList<Staff>();
					delStaffLay.setVisibility(View.GONE);
					leaveStaffTv.setText("");
				}
			}
			break;
		// Reached after the server asked for a next approver. Ids come from "newList", or from a
		// single "staff" when the list is empty. They are added as "nextauditors" to the JSON
		// saved by submitLeave and resent.
		case 368: {
			//选择下一审批人后重新提交
			if (resultCode != RESULT_OK) {
				return;
			}
			ArrayList<Staff> auditors = (ArrayList<Staff>) data.getSerializableExtra("newList");
			if (auditors == null || auditors.size() == 0) {
				auditors = new ArrayList<Staff>();
				auditors.add((Staff) data.getSerializableExtra("staff"));
			}
			if (auditors != null && auditors.size() > 0) {
				JSONArray auditorIds = new JSONArray();
				for (int i = 0; i < auditors.size(); i++) {
					auditorIds.put(auditors.get(i).getId());
				}
				try {
					leavebillJO.put("nextauditors", auditorIds);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				submitLeave(leavebillJO);
			}
			break;
		}
		// The camera has written to mCurrentPhotoFile; compression is started through the grid
		// handler or, failing that, through the broadcast.
		case CAMERA_WITH_DATA:
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			if (notifyPhotoGridHandler != null) {
				notifyPhotoGridHandler.sendEmptyMessage(CAMERA_WITH_DATA);
			} else {
				if (leaveIntent != null) {
					leaveIntent.putExtra("intent_notify", CAMERA_WITH_DATA);
					sendBroadcast(leaveIntent);
				}
			}
			break;
		// Album result: the overlay shows while NewCompressTask compresses the chosen paths;
		// compressFinishHandler adds them under code 10 and hides the overlay.
		case 1027: {
			if (resultCode != Activity.RESULT_OK) {
				return;
			}

			if (data != null) {
				bafflePlate.setVisibility(View.VISIBLE);
				ArrayList<String> paths = data.getStringArrayListExtra(PhotoActivity.PATHS);
				Message message = new Message();
				message.what = 1028;
				message.obj = paths;
				
				NewCompressTask task = new NewCompressTask(
						compressFinishHandler, false, 9, paths);
				task.execute("");
				
			} else {
				Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// After the pushed bill screen closes, the overlay is hidden and, on RESULT_OK, the list
		// screen opens with the bill's state.
		case REPEAL_LEAVE_BILL:
			Helper.waitingOff(bafflePlate);
			if(resultCode != RESULT_OK){
				return;
			}
			Intent intent = new Intent(LeaveActivity.this,LeaveListActivity.class);
			intent.putExtra("push", true);
			intent.putExtra("leaveState", backState);
			startActivity(intent);// 跳转到历史请假单 列表
			break;
		// The viewer returns the surviving paths, which rebuild the grid through the handler or
		// the broadcast fallback.
		case SHOW_BIG_PHOTO://大图更新
			if (resultCode != RESULT_OK) {
				return;
			}
			String[] urls = data.getStringArrayExtra("urls");
			if (notifyPhotoGridHandler != null) {
				Message msg = new Message();
				msg.what = SHOW_BIG_PHOTO;
				msg.obj = urls;
				notifyPhotoGridHandler.sendMessage(msg);
			} else {
				if (leaveIntent != null) {
					leaveIntent.putExtra("intent_notify", SHOW_BIG_PHOTO);
					leaveIntent.putExtra("intent_paths",urls);
					sendBroadcast(leaveIntent);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns null for a Uri without an authority; otherwise queries the media DATA column and
	 * reads it from the first row.
	 */
	public String getPath(Uri uri) {
		if (TextUtils.isEmpty(uri.getAuthority())) {
			return null;
		}

		String[] projection = { MediaStore.Images.Media.DATA };

		Cursor cursor = this.getContentResolver().query(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		String path = cursor.getString(column_index);
		return path;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	//首次触摸请假事由时清空内容
	class LeaveReasonFocusChange implements View.OnTouchListener {
		public boolean hasChanged = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the first touch clears the placeholder text and switches to black; returning
			// false lets normal touch handling continue.
			if (!hasChanged) {
				leaveEd_reason.setText("");
				leaveEd_reason.setTextColor(Color.BLACK);
				hasChanged = true;
			}
			return false;
		}
	}

	public void setNotifyPhotoGridHandler(Handler notifyGridHandler) {
		this.notifyPhotoGridHandler = notifyGridHandler;
	}

	/**
	 * Resets the form to today, 09:00-18:00 in grey, empties durations and route, empties the grid
	 * and hides the proof row, then unregisters the image receiver. Type, subtype, applicants and
	 * CCs are left as they are.
	 */
	public void clearBill() {
		isSubmiting = false;
		leaveEd_reason.setText("");
		leaveType.setText("");
		totalday.setText("");
		totalhour.setText("");
		routeDayEdt.setText("");
		routeTimeEdt.setText("");
		routeLay.setVisibility(View.GONE);
		routeLine.setVisibility(View.GONE);
		
		String nowDate = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(System.currentTimeMillis()));
		imageShowAdapter.clearItems();
		camIndex = 0;
		isMax = false;
		
		showProveRow(false);
		dateStart.setText(nowDate);
		dateStart.setTextColor(Color.GRAY);
		dateEnd.setText(nowDate);
		dateEnd.setTextColor(Color.GRAY);
		
		timeStart.setText("09:00");
		timeStart.setTextColor(Color.GRAY);
		timeEnd.setText("18:00");
		timeEnd.setTextColor(Color.GRAY);
		ccsTv.setText("");
		unregisterNotifyImageAdapter();
	}

	/**
	 * Shows an existing bill read-only. The repeal button appears only for unaudited bills when
	 * repealing is enabled. Server pictures are merged with pictures still pending upload; taps
	 * open the viewer except for items whose progress is 101. The bill is kept so
	 * notifyHistoryLeaveBillProgress can redraw it.
	 */
	public void showData(DataLeave data) {
		if(data == null) return;
		clearBill();
		goLeaveTypeList.setVisibility(View.GONE);
		this.leaveType.setClickable(false);
		
		showStyle(STYLE_DATA);
		
		leaveEd_reason.setText(data.getReason());
		String type = data.getLeaveType();
		String show = "";
		if(TextUtils.isEmpty(data.leaveSubType) || data.leaveSubType.equals(type)){
			show = type;
		}else{
			show = type+"-"+data.leaveSubType;
		}
		leaveType.setText(show);
		dateStart.setText(data.getStartFullDate());
		dateEnd.setText(data.getFinishFullDate());
		timeStart.setText(data.getStartMinute());
		timeEnd.setText(data.getFinishMinute());
		totalday.setText(String.valueOf(data.getDays()));
		totalhour.setText(String.valueOf(data.getHours()));
		
		if (data.getState()==DataLeave.LeaveStateInfo.Unaudit.code&&app.isEnableRepealLeave()) {
			repealLeave.setVisibility(View.VISIBLE);
			repealLeave.setOnClickListener(new repealOnclick(data));
			
			divisionSubmitTopMargin.getLayoutParams().height = proportion.submit_newMarginTop;
		}else{
			repealLeave.setVisibility(View.GONE);
			divisionSubmitTopMargin.getLayoutParams().height = proportion.submit_marginTop;
		}	
		String providemsg=(String) app.getLeaveTypePicTip().get(data.getLeaveType());
		if (providemsg != null) {
			// The proof label is wrapped two characters per line to fit the narrow left column.
			String proveShow = getEnterString(providemsg);
			proveTip.setText(proveShow);
		} else {
			proveTip.setText(getEnterString("请假证明"));
		}
		ArrayList<PicInfo> picInfos = data.getPicInfos();
		final ArrayList<PicInfo> allpicInfos = getAllPicInfos(picInfos,getWaitUploadPicInfos(data.getLeaveid()));
		historyLeaveBill = data;
		if(allpicInfos == null || allpicInfos.size() == 0){
			return;
		}else{
			showProveRow(true);
			adapter = new CheckItemGridAdapter(0, allpicInfos, this,
					app.getImageWorkerObj(), 3);
			adapter.setListItemGridWidth(itemWidth);
			proveGrid.setAdapter(adapter);
			proveGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> paramAdapterView,
						View paramView, int paramInt, long paramLong) {
					PicInfo info = allpicInfos.get(paramInt);
					if(info.getUpload_progress() != 101){
						paramView.startAnimation(AnimationUtils.loadAnimation(
								LeaveActivity.this, R.anim.grid_item_alpha_anim));
						imageBrower(paramInt, allpicInfos);
					}
				}
			});
		}
	}
	/**
	 * 初始化请假新建页中的样式
	 */
	private void showStyle(int type){
		
		// STYLE_NULL makes every field editable with the placeholder color and shows submit;
		// STYLE_DATA disables the fields, turns them black and hides submit.
		if (type==STYLE_NULL) {
			
			int textcolor = getResources().getColor(R.color.leavenote_virtualchar);
			
			leaveEd_reason.setTextColor(textcolor);
			leaveEd_reason.setClickable(true);
			leaveEd_reason.setEnabled(true);
			
			leaveType.setClickable(true);
			
			dateStart.setClickable(true);
			dateStart.setTextColor(textcolor);
			dateEnd.setClickable(true);
			dateEnd.setTextColor(textcolor);
			
			timeStart.setTextColor(textcolor);
			timeStart.setClickable(true);
			timeEnd.setTextColor(textcolor);
			timeEnd.setClickable(true);
			
			totalday.setClickable(true);	
			totalday.setEnabled(true);	
			routeDayEdt.setClickable(true);	
			routeDayEdt.setEnabled(true);	
			routeTimeEdt.setClickable(true);	
			routeTimeEdt.setEnabled(true);	
			totalhour.setEnabled(true);
			totalhour.setClickable(true);
			
			leaveSubmit.setVisibility(View.VISIBLE);
			
		}else if(type==STYLE_DATA){
			
			leaveEd_reason.setTextColor(Color.BLACK);
			leaveEd_reason.setClickable(false);
			leaveEd_reason.setEnabled(false);
			
			leaveType.setTextColor(Color.BLACK);
			leaveType.setClickable(false);
			
			dateStart.setTextColor(Color.BLACK);
			dateStart.setClickable(false);
			dateEnd.setTextColor(Color.BLACK);
			dateEnd.setClickable(false);
			
			timeStart.setTextColor(Color.BLACK);
			timeStart.setClickable(false);
			timeEnd.setTextColor(Color.BLACK);
			timeEnd.setClickable(false);
			
			totalday.setClickable(false);	
			totalday.setEnabled(false);	
			totalhour.setEnabled(false);
			totalhour.setClickable(false);
			
			routeDayEdt.setClickable(false);	
			routeDayEdt.setEnabled(false);	
			routeTimeEdt.setClickable(false);	
			routeTimeEdt.setEnabled(false);	
			
			leaveSubmit.setVisibility(View.GONE);
		}
	}

	/**
	 * First of the two submit steps: sends the bill without a computed result, and DoComputeLeave
	 * answers result4submit with what 50 carrying the bill and its result.
	 */
	private void submitComputeLeave(DataLeaveCompute data) {
		HttpJson httpJson = HttpJson.create(data.toJsonWithoutResult(), req
				.req(RequestURL.Path.LeaveCompute));
		Helper.waitingOn(bafflePlate);
		DoComputeLeave task = new DoComputeLeave(this, result4submit, data, null);
		task.execute(httpJson);
	}

	/**
	 * Builds the confirmation text "type[-subtype] from start to end, total duration", using the
	 * server's start and end when its start is positive. With withResult the server's days and
	 * hours are shown, and both zero aborts with "fill in the duration".
	 */
	private void checkLeave(final DataLeaveCompute data, boolean withResult) {
		final CustomDialog mDialog = new CustomDialog(this);
		mDialog.setCancelable(false);
		dialogLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.dialog_message, null);

		TextView time_Text = (TextView) dialogLayout
				.findViewById(R.id.dialog_message);
		time_Text.setTextColor(getResources().getColor(R.color.dialog_text_color));
		TextView prompt = (TextView) dialogLayout
				.findViewById(R.id.dialog_prompt);

		LeavePeriodResult result = data.getResult();
		SimpleDateFormat sdf = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE;

		String startTime = sdf.format(data.getStarttime());
		String endTime = sdf.format(data.getFinishtime());
		if (result.getStartTime() > 0) {
			startTime = sdf.format(result.getStartTime());
			endTime = sdf.format(result.getEndTime());
		}

		StringBuffer lm = new StringBuffer();
		String type = data.getType();
		String show = "";
		if(TextUtils.isEmpty(data.subtype) || data.subtype.equals(type)){
			show = type;
		}else{
			show = type+"-"+data.subtype;
		}
		lm.append(show).append("\n").append("从").append(startTime)
				.append("\n至").append(endTime).append("\n共");
		if (withResult) {
			if (result == null
					|| (Helper.isZero(result.getDays()) && Helper
							.isZero(result.getHours()))) {
				new AlertDialog.Builder(this).setTitle("请填写请假时长")
						.setPositiveButton(R.string.dialog_positive, null)
						.show();
				finishSubmit();
				return;
			}
			
			String day = "";
			if(!Helper.isZero(result.getDays())){
				day = String.valueOf(result.getDays());
				// Trailing zeros and a bare point are trimmed from the day count. Example: "3.0"
				// becomes "3." and then "3"; "2.5" stays.
				if(day.indexOf(".") > 0){
					day = day.replaceAll("0+?$", "");
					day = day.replaceAll("[.]$", "");
				}
			}
			
			day = !Helper.isZero(result.getDays()) ? (day + "天") : "";
			String hour = !Helper.isZero(result.getHours()) ? ConvertJsonUtil
					.getHourString(result.getHours())
					+ "小时" : "";

			lm.append(day).append(hour);
			time_Text.setText(lm);

			// The reminder header is three characters plus a newline, so replacing position 3
			// numbers the items. With both parts the prompt reads header, "1." time exception,
			// "2." proof tip.
			StringBuffer sb = new StringBuffer();
			if (result.getTimeexception() != null
					&& !result.getTimeexception().equals("")) {
				sb.append("提醒：\n" + result.getTimeexception());
			}
			if (result.getProveTip() != null
					&& result.getProveTip().trim().length() != 0) {

				if (sb.toString().length() > 0) {
					sb.replace(3, 4, "\n1.");
					sb.append("\n2.");
				}
				sb.append(result.getProveTip());
			}
			if (sb.toString().length() > 0) {
				prompt.setVisibility(View.VISIBLE);
				prompt.setText(sb.toString());
			}
		} else {
			lm.append(data.getDays()).append("天")
					.append(data.getHours()).append("小时");
		}
		
		//是否有路程
		String dayStr = routeDayEdt.getText().toString();
		String timeStr = routeTimeEdt.getText().toString();
		try {
			data.routedays = Double.valueOf(dayStr);
		} catch (Exception e) {
			e.printStackTrace();
			data.routedays = 0;
		}
		
		try {
			data.routehours = Double.valueOf(timeStr);
		} catch (Exception e) {
			e.printStackTrace();
			data.routehours = 0;
		}
		
		mDialog.setTitle("请核对请假单")
		.setView(dialogLayout).setNegativeButton(R.string.check_leave_cancel,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mDialog.dismiss();
						finishSubmit();
					}
				});

		// The submit button is added only when there is no proof tip; with a tip the dialog offers
		// only cancel, which resets the submit guard.
		if (result.getProveTip()==null||result.getProveTip().trim().length()==0) {
			mDialog.setPositiveButton(R.string.submit, new LeavePeriodListener(data,
							withResult, mDialog));
		}
		mDialog.showDialog();
	}
	
	/**
	 * Last JSON sent by submitLeave, kept so an approver choice can be added and the bill resent.
	 */
	private JSONObject leavebillJO;
	
	/**
	 * Results of the compute and submit tasks: 0 success, 50 computed result to confirm, 901 no
	 * approver, 2 failure with text, 9702 reset only, and 368 choose a next approver. The overlay
	 * is hidden after any code.
	 */
	Handler result4submit = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			if (msg.what == 0) {				
				Bundle data = (Bundle) msg.obj;
				ArrayList<String> picNames = (ArrayList<String>) data.getSerializable("picnames");
				recordId = data.getString("leaveid");
				ArrayList<String> mLeaveIds = (ArrayList<String>) data.getSerializable("leaveids");
				// The local paths are saved as the pre-rename list, then paired with the server's
				// picture names for RenameTask; the upload starts from RenameFinishHandler.
				if(mLeaveIds != null && mLeaveIds.size() > 0){
					app.setBeforeRenameProveList(getImagePathList());
					RenameTask renameTask = new RenameTask(CAMApp.getInstance(), new RenameFinishHandler(mLeaveIds), 3);
                    ArrayList<HashMap<String,String>> tempMaps = getNameMapList(picNames);
					renameTask.execute(tempMaps);
            	}else{
					T.showShort(LeaveActivity.this, "请假单据id为空");
            	}
				// A non-empty reason is stored so it appears in later suggestions.
				String reason = leaveEd_reason.getText().toString().trim();

				if (!StringUtil.isEmpty(reason)) {
					dbHelper.replace(reason, 10, 1);
				}
				finishSubmit();
				clearBill();
				needProveIndex = -1;
				LeaveActivity.this.setCheck(false);
				Toast.makeText(LeaveActivity.this, "请假单提交成功", 0).show();
				LeaveActivity.this.setResult(Activity.RESULT_OK);
				LeaveActivity.this.finish();
				LeaveActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}

			if (msg.what == 50) {
				DataLeaveCompute data = (DataLeaveCompute) msg.obj;
				checkLeave(data, true);
			}
			
			if (msg.what==LEAVEBILL_NOAUDITOR) {
				finishSubmit();
				clearBill();
	    		setCheck(false);
	    		
	    		Toast.makeText(LeaveActivity.this, (String)msg.obj, 1).show();
	    		
			}else if (msg.what == 2) {
				finishSubmit();
				setCheck(false);
				String message = (String) msg.obj;
				T.show(LeaveActivity.this, "请假单提交失败\n"+message, 5000);
			}
			
			if (msg.what == 9702) {
				finishSubmit();
				setCheck(false);
			} 
			// Approver prompt: stafftype TYPE_ALL opens the general staff picker, single- or
			// multi-select; otherwise the approver picker is limited to the ids in msg.obj. The
			// choice comes back to onActivityResult under 368.
			if (msg.what == 368) {
				finishSubmit();
				final CustomDialog mDialog = new CustomDialog(LeaveActivity.this);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setTitle("提示");
				mDialog.setMessage("\n去选择下一审批人员\n");
				mDialog.setCancelable(false);
				mDialog.setPositiveButton(R.string.dialog_ok, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<String> s = (ArrayList<String>) msg.obj;
						boolean issingleselect = msg.getData().getBoolean("issingleselect");
						int stafftype = msg.getData().getInt("stafftype");
						Intent intent = new Intent();
						if(stafftype == NodeBean.TYPE_ALL){
							intent.setClass(LeaveActivity.this, SelectStaffActivity.class);
							if(issingleselect){
								intent.putExtra("type", 1);
							}else{
								intent.putExtra("type", 0);
							}
						}else{
							intent.setClass(LeaveActivity.this, SelectAuditorActivity.class);
							intent.putExtra("extra_ids", s);
							intent.putExtra("extra_isradio", issingleselect);
						}
						startActivityForResult(intent,368);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						mDialog.dismiss();
					}
				});
				mDialog.setNegativeButton(R.string.dialog_negative, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				mDialog.showDialog();
			} 
			Helper.waitingOff(bafflePlate);
			return true;
		}
	});
    
	/**
	 * On rename success, each renamed photo is recorded at progress 0 for every leave id, then the
	 * list is uploaded for those ids; submitTime stays 0.
	 */
	private class RenameFinishHandler extends Handler{
		private ArrayList<String> leaveIds;
		private long submitTime = 0;
		public RenameFinishHandler(ArrayList<String> leave){
			leaveIds = leave;
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			{
				PhotoTransfer pt = new PhotoTransfer(LeaveActivity.this, app);
				cacheWaitTransPhotoMap((ArrayList<String>)msg.obj, leaveIds);
				pt.uploadLeaveImgList((ArrayList<String>) msg.obj, leaveIds, 3, submitTime);
				break;
			}
			case 1:
			{
				CAMLog.v("respone leave prove", "rename failed");
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	/**
	 * 核对对话框的提交按钮
	 */
	class LeavePeriodListener implements View.OnClickListener {
		DataLeaveCompute data;
		boolean withResult;
		CustomDialog mDialog;

		public LeavePeriodListener(DataLeaveCompute data, boolean withResult,
				CustomDialog mDialog) {
			this.data = data;
			this.withResult = withResult;
			this.mDialog = mDialog;
		}

		/**
		 * Sends the bill with the computed result when the dialog came from a compute reply, else
		 * without.
		 */
		@Override
		public void onClick(View v) {
			mDialog.dismiss();
			setCheck(true);
			if (withResult) {
				submitLeave(data.toJsonWithResult());
			} else {
				submitLeave(data.toJsonWithoutResult());
			}
		}
	}

	/**
	 * Second submit step: keeps the JSON for a possible approver resend and posts it, with
	 * DoSubmitLeave reporting to result4submit.
	 */
	private void submitLeave(JSONObject jsonobj) {
		leavebillJO = jsonobj;
		HttpJson httpJson = HttpJson.create(jsonobj, req
				.req(RequestURL.Path.LReq));
		Helper.waitingOn(bafflePlate);
		DoSubmitLeave task = new DoSubmitLeave(this, result4submit, null);
		task.execute(httpJson);
	}
	/**
	 * 上传前把每张图片在各请假单下的上传进度记为0
	 */
	private void cacheWaitTransPhotoMap(ArrayList<String> photoList, ArrayList<String> leaveIds){
		// The name is the text after the last '/', so "/a/b/x.jpg" gives "x.jpg", recorded once
		// under each leave id.
		for (int i = 0; i < photoList.size(); i++) {
			String p = photoList.get(i);
			String name = p.substring(p.lastIndexOf("/") + 1);
			for (int j = 0; j < leaveIds.size(); j++) {
				app.updateUploadLeaveProgressMap(leaveIds.get(j), name, 0);
			}
		}
	}

    /**
     * Pairs, by index, entry i of the pre-rename list with server name i; the saved list needs at
     * least as many entries as names. Returns null when no list was saved.
     */
    private ArrayList<HashMap<String, String>> getNameMapList(ArrayList<String> names) {
        ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
        
        if (app.getBeforeRenameProveList() != null) {
        	CAMLog.v("repsone body", names.size() + "");
        	for (int i = 0; i < names.size(); i++) {
        			HashMap<String, String> old2new = new HashMap<String, String>();
        			old2new.put("oldname", (String) app.getBeforeRenameProveList().get(i));
        			old2new.put("newname", names.get(i));
        			CAMLog.v("respone",(String) app.getBeforeRenameProveList().get(i) + names.get(i));
        			maps.add(old2new);
			}
        	return maps;
		}
        return null;
    }
    
    /**
     * Posts {"idlist": selected staff ids, "starttime", "finishtime"} as UTF-8 JSON; the reply
     * goes to leaveTypeSeleted. Any exception while building the request hides the overlay.
     */
    private void queryLeaveType(){
		Helper.waitingOn(bafflePlate);
		try {
			HttpPost p = new HttpPost(req.req(RequestURL.Path.LType));
			DoQueryLeaveType task = new DoQueryLeaveType(this, leaveTypeSeleted, null);
			JSONArray arr = new JSONArray();
			for (Staff selectedStaff : leaveStaffs) {
				
				arr.put(selectedStaff.getId());
			}
			JSONObject data = new JSONObject();
			data.put("idlist", arr);
			data.put("starttime",getStartTime());
			data.put("finishtime",getEndTime());
			StringEntity entity = new StringEntity(data.toString(), "utf-8");
			p.setEntity(entity);
			HttpJson hj = new HttpJson(p);
			task.execute(hj);
		} catch (Exception e) {
			Helper.waitingOff(bafflePlate);
			e.printStackTrace();
		}
    }
    
    /**
     * Shows the type list in place of the bill and routes back actions to backLeave.
     */
    private void showTypeList(){
		lvTypeView.setAdapter(lvTypeAdapter);
		lvTypeView.setVisibility(View.VISIBLE);
		titletext.setText("假别");
		gotoTab2.setVisibility(View.VISIBLE);
		gotoTab2BackTv.setText("请假单");
		gotoList.setVisibility(View.GONE);
		goBackLeave.setVisibility(View.GONE);
		
		billBody.setVisibility(View.GONE);
		biilTypeLay.setVisibility(View.VISIBLE);
		currentView 	= 1;	
		isLeaveBackKeyDown=true;
    }
    
	/**
	 * Swaps the shared ListView to the subtype adapter; currentView 2 makes a back action return
	 * to the type list.
	 */
	private void showSubTypeList(String name){
		lvTypeView.setAdapter(lvSubTypeAdapter);
		titletext.setText(name);
		gotoTab2BackTv.setText("假别");
		currentView = 2;
	}
    
	/**
	 * Success replaces the type, proof, policy and child-type data from the bundle; failure shows
	 * any text and empties lvTypeList. Either way the current type is rechecked and the list
	 * redrawn from tbList.
	 */
	Handler leaveTypeSeleted = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				Bundle data = (Bundle) msg.obj;
				lvTypeList = (ArrayList<Map<String, Object>>) data.getSerializable("leavetypelist");
				lvProveList = (ArrayList<Map<String, Object>>) data.getSerializable("proves");
				tbList = (ArrayList<LeaveTypeBean>) data.getSerializable("leaveTypeList");
				policyMap = (HashMap<String, String>) data.getSerializable("policy");
				childleavename = data.getString("childleavename");
			}else{
				if(msg.obj instanceof String){
					T.showShort(LeaveActivity.this, (String)msg.obj);
				}
				lvTypeList = new ArrayList<Map<String,Object>>();
			}
			checkLeaveType();
			lvTypeAdapter.setList(tbList);
			lvTypeView.setAdapter(lvTypeAdapter);
			Helper.waitingOff(bafflePlate);
		}
	};

	/**
	 * After a requery, a chosen type that now has a disable value is cleared with its warning;
	 * otherwise its text and warning are refreshed.
	 */
	private void checkLeaveType(){
		if(!StringUtil.isEmpty(type)){
			if(tbList != null){
				for (LeaveTypeBean tb : tbList) {
					if(tb.getType().equals(type)){
						String disAbleTime = tb.getDisable();
						if(!StringUtil.isEmpty(disAbleTime)){
							type = "";
							subtype = "";
							leaveType.setText("");
							leaveTypeWarning.setText("");
							leaveTypeWarning.setVisibility(View.GONE);
							break;
						}else{
							selectLeaveType(type,tb.getWarning(),subtype);
							break;
						}
					}
				}
			}
		}
	}

	public void updateDateDisplay(boolean isStartDate,StringBuilder lastSetTimeStr) {
	          TextView dateTv = isStartDate ? dateStart:dateEnd;
	          dateTv.setTextColor(Color.BLACK);
	          dateTv.setText(lastSetTimeStr);   
	}
	/**
	 * When times are hidden for the type, the picked time is overwritten with 09:00 and 18:00 and
	 * the fields stay hidden.
	 */
	public void updateTimeDisplay(boolean isStartDate,StringBuilder lastSetTimeStr) {
       TextView dateTv = isStartDate ? timeStart:timeEnd;
          dateTv.setTextColor(Color.BLACK);
          dateTv.setText(lastSetTimeStr);   
          if(!isTimeViewVisible){
      		timeStart.setText("09:00");
      		timeEnd.setText("18:00");
      		
      		timeStart.setVisibility(View.INVISIBLE);
      	    timeEnd.setVisibility(View.INVISIBLE);
      	}
	}
	
	/**
	 * Shows "type-subtype", or type alone when subtype is empty or equal. Example: "Annual" with
	 * "Half" gives "Annual-Half"; "Annual" with "Annual" gives "Annual". An empty warning hides
	 * the warning line.
	 */
	public void selectLeaveType(String type, String warning, String subtype) {
		leaveType.setTextColor(Color.BLACK);
		String show;
		if(TextUtils.isEmpty(subtype) || subtype.equals(type)){
			show = type;
		}else{
			show = type +"-"+subtype;
		}
		leaveType.setText(show);
		CAMLog.i("leavebill", "type=" + show);
		CAMLog.i("leavebill", "warning=" + warning);
		if(StringUtil.isEmpty(warning)){
			leaveTypeWarning.setText("");
			leaveTypeWarning.setVisibility(View.GONE);
		}else{
			leaveTypeWarning.setText(warning);
			leaveTypeWarning.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears both the re-entry guard and isCheck, and is the only way out of a submit attempt.
	 */
	public void finishSubmit() {
		isSubmiting = false;
		setCheck(false);
	}

	public void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(leaveEd_reason.getWindowToken(), 0);
	}
	
	/**
	 * 0 reads the start date, any other value the end date; parses yyyy-MM-dd and returns the
	 * Chinese weekday name, or "" on a parse failure.
	 */
	public String getWeek(int isStartDate) {
		String s = "";
		String date = "";
		if (isStartDate == 0) {
			date = dateStart.getText().toString();
		} else {
			date = dateEnd.getText().toString();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();

		try {
			calendar.setTime(sdf.parse(date));
			switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				s = "星期一";
				break;
			case Calendar.TUESDAY:
				s = "星期二";
				break;
			case Calendar.WEDNESDAY:
				s = "星期三";
				break;
			case Calendar.THURSDAY:
				s = "星期四";
				break;
			case Calendar.FRIDAY:
				s = "星期五";
				break;
			case Calendar.SATURDAY:
				s = "星期六";
				break;
			case Calendar.SUNDAY:
				s = "星期日";
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Opens the viewer on existing bill pictures, with deleting turned off.
	 */
	private void imageBrower(int position, ArrayList<PicInfo> lists) {
		Intent intent = new Intent(this, PhotoFilterActivity.class);
		intent.putExtra("image_urls", lists);
		intent.putExtra("image_index", position);
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 3);
		startActivity(intent);
	}
	
	public void setUpPicMaxCount(int maxCount){
		maxPhotoNum = maxCount;
	}
	
	public void setProveTip(String providemsg){
		if(proveTip != null){
			proveTip.setText(getEnterString(providemsg));
		}
	}
	/**
	 * 请假图片
	 */
	private void showAvatarDialog() {
		// The receiver is registered before the dialog, so results that come back as broadcasts
		// are handled; PhotoDialog sends 0 for album and 1 for camera to actionHandler.
		registerNotifyImageChange();
		chooseAvatar = new PhotoDialog(this, R.style.Dialog, actionHandler);
		Window w = chooseAvatar.getWindow();
		w.setGravity(Gravity.BOTTOM);
		w.setWindowAnimations(R.style.selectdatestyle);
		chooseAvatar.show();

		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		WindowManager.LayoutParams lp = chooseAvatar.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = defaultDisplay.getWidth();
		w.setAttributes(lp);
	}

	private Handler actionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				doPickPhoto();// 相册
				break;
			case 1:
				doPickPhotoAction();// 拍照
				break;
			}
		}
	};

	/**
	 * 拍照
	 */
	private void doPickPhotoAction() {
		// If any camera or storage permission is missing, the user is asked before requesting;
		// otherwise the photo is taken at once. Both paths require mounted external storage.
		final String[] permissions = new String[]{android.Manifest.permission.CAMERA, 
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 
				android.Manifest.permission.READ_EXTERNAL_STORAGE};
		
		if(PermissionUtil.check(LeaveActivity.this,permissions).size() > 0){
			final CustomDialog mDialog = new CustomDialog(LeaveActivity.this);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setTitle("提示");
			mDialog.setMessage("\n相机拍照需要使用相机，获取照片文件读取信息，是否申请权限？\n");
			mDialog.setCancelable(false);
			mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					Helper.getPermission(LeaveActivity.this, permissions,new PermissionManager.PermissionsListener() {
						@Override
						public void onPermissionGranted() {
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								doTakePhoto();
							} else {
								T.showShort(LeaveActivity.this, "没有可用的存储卡");
							}
						}
						@Override
						public void onPermissionDenied(final @NonNull List<PermissionManager.NoPermission> deniedList) {
							super.onPermissionDenied(deniedList);
							Helper.showGoSettingDlg(LeaveActivity.this, deniedList);
						}
						
					});
				}
			});
			mDialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.showDialog();
		}else{
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				doTakePhoto();
			} else {
				T.showShort(LeaveActivity.this, "没有可用的存储卡");
			}
		}
	}

	/**
	 * Names the file with the current millis plus ".cam" in PHOTO_DIR. An empty device model or
	 * Helper.isNeedSysCamera uses the system camera, passing a FileProvider Uri from API 24 up.
	 * Otherwise the in-app capture screen receives the file name. Any exception shows "camera not
	 * found".
	 */
	protected void doTakePhoto() {
		try {
			mFileName = String.valueOf(System.currentTimeMillis()) + ".cam";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			
            String phoneModel = "";
            try {
                phoneModel = android.os.Build.MODEL;
            } catch (Throwable e) {
            }
            if (StringUtil.isEmpty(phoneModel)) {
            	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            	//兼容7.0
            	if(Build.VERSION.SDK_INT>=24){
            	    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            	    Uri uriForFile = FileProvider.getUriForFile(this, "com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile);
            	    intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            	}else{
            	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
            	}
                if (this instanceof Activity) {
                    ((Activity)this).startActivityForResult(intent, CAMERA_WITH_DATA);
                }
                return;
            }
            if(Helper.isNeedSysCamera()){
            	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            	if(Build.VERSION.SDK_INT>=24){
            	    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            	    Uri uriForFile = FileProvider.getUriForFile(this, "com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile);
            	    intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            	}else{
            	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
            	}
                
                if (this instanceof Activity) {
                    ((Activity)this).startActivityForResult(intent, CAMERA_WITH_DATA);
                }
            }else{
                Intent intent = new Intent();
                intent.putExtra("picname", mFileName);
                intent.putExtra("type", 2);
                intent.setClass(this, CaptureInspectionActivity.class);
                startActivityForResult(intent, CAMERA_WITH_DATA);
            }
		} catch (Exception e) {
			T.showShort(LeaveActivity.this, "未找到系统相机程序");
		}
	}
	/**
	 * 相册
	 */
	private void doPickPhoto() {
		// Passes the current photo count and the limit so the album picker caps the selection; the
		// result comes back under 1027.
		try {
			Intent intent = new Intent();
			intent.setClass(this, PhotoActivity.class);
			intent.putExtra(PhotoActivity.PIC_NUM, getPhotoSize());
			intent.putExtra(PhotoActivity.MAX_NUM, maxPhotoNum);
			startActivityForResult(intent, 1027);
		} catch (ActivityNotFoundException e) {
			T.showShort(this, "没有找到相册程序");
		}
	}

	/**
	 * Counts photos while ignoring a trailing add cell. Example: [p1, add] gives 1, and a full
	 * [p1, p2, p3] gives 3.
	 */
	public int getPhotoSize(){
		String[] paths = imageShowAdapter.getPhotoPaths();
		if(paths[paths.length-1].equals(String.valueOf(R.drawable.choose_photo))){
			return paths.length -1;
		}else{
			return paths.length;
		}
	}

	/**
	 * 截取增加换行
	 */
	private  String getEnterString(String pairTip){  
		  // Drops a trailing full-width or ASCII colon, then emits two characters per line, each
		  // followed by an ideographic space and a newline, and pads the last chunk. Example:
		  // "ABCDE" gives "AB", "CD", then "E" plus two spaces; "ABCD" gives "AB" then "CD" plus
		  // one space.
		  if(pairTip.endsWith("\uff1a")){
				pairTip = pairTip.substring(0, pairTip.length()-1);
			}else if (pairTip.endsWith(":")) {
				pairTip = pairTip.substring(0, pairTip.length()-1);
			}
		  int num = (int) Math.ceil(((double)pairTip.length())/2);
		  num = num-1;
		  StringBuilder sb=new StringBuilder();  
		  for (int i = 0; i < num; i++) {
			  sb.append(pairTip.substring(i*2, (i+1)*2));
			  sb.append("\u3000\n");
		  }
		  int remindIdx = num*2;
		  if(remindIdx <=  pairTip.length()){
			  sb.append(pairTip.substring(remindIdx));
			  int  a= pairTip.length() % 2;
			  int b = a+1;
			  for (int i = 0; i <b; i++) {
				  sb.append("\u3000");
			  }
		  }
		  
		  return sb.toString();
	}
		/**
		 * 显示或隐藏请假证明行
		 */
		public void showProveRow(boolean isProve){
			// Showing the row narrows the reason box by 95 dp, builds a new grid adapter from
			// mPhotoList and halves the submit margin; hiding restores 75 dp and the full margin.
			if (isProve) {
				leaveEd_reason.getLayoutParams().width = DensityUtil.getScreenWidth(this)
						- DensityUtil.dip2px(this, 95);
				if(leaveProveRow != null){
					leaveProveRow.setVisibility(View.VISIBLE);
					imageShowAdapter = new PhotoShowAdapter(this, mPhotoList, itemWidth,itemWidth);
					proveGrid.setAdapter(imageShowAdapter);
					imageShowAdapter.notifyDataSetChanged();
				}
				if(division_proveRow != null){
					division_proveRow.setVisibility(View.VISIBLE);
				}
				if(divisionSubmitTopMargin != null){
					divisionSubmitTopMargin.getLayoutParams().height = proportion.submit_marginTop/2;
				}
			} else {
				leaveEd_reason.getLayoutParams().width = DensityUtil.getScreenWidth(this)
						- DensityUtil.dip2px(this, 75);
				if(leaveProveRow != null){
					leaveProveRow.setVisibility(View.GONE);
				}
				if(division_proveRow != null){
					division_proveRow.setVisibility(View.GONE);
				}
				if(divisionSubmitTopMargin != null){
					divisionSubmitTopMargin.getLayoutParams().height = proportion.submit_marginTop;
				}
			}
		}
		
		/**
		 * Reports whether the proof row is currently visible; false if the row was not found.
		 */
		public boolean getProveVisible(){
			if(leaveProveRow != null){
				return leaveProveRow.getVisibility() == View.VISIBLE;
			}
			return false;
		}
		public void setNotifyGridHandler(){
			if(notifyChangePhoto != null){
				setNotifyPhotoGridHandler(notifyChangePhoto);
			}
		}
		/**
		 * unregisterReceiver throws when the receiver is not registered, so clearBill can call
		 * this at any time.
		 */
		public void unregisterNotifyImageAdapter(){
			if(notifyImageChangeReceiver != null){
				try {
					unregisterReceiver(notifyImageChangeReceiver);
				} catch (Throwable e) {
				}
			}
		}
		/**
		 * Registers the single lazily built receiver as not exported, for the grid-update
		 * broadcast.
		 */
		private void registerNotifyImageChange(){
			IntentFilter filter = new IntentFilter(
					INTENT_FILTER_BACK2LEAVEBILL);
			ContextCompat.registerReceiver(this, getChangeReceiverInstance(), filter,
					ContextCompat.RECEIVER_NOT_EXPORTED);
		}
		/**
		 * 新增图片后更新
		 */
		private Handler notifyChangePhoto = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Same three cases as NotifyImageChangeReceiver, but reading values from the
				// Message instead of intent extras.
				switch (msg.what) {
				case CAMERA_WITH_DATA:{
					CAMLog.v("respone leavebill",
							"" + (mCurrentPhotoFile == null));
					if (mCurrentPhotoFile != null) {
						String path = mCurrentPhotoFile.getPath();
						CompressTask task = new CompressTask(compressFinishHandler, true, 3);
						task.execute(path);
					}
					break;
				}
				case SHOW_BIG_PHOTO:
				{
					// Rebuilds the grid from the paths left after the viewer. Example with max 3:
					// a full [a, b, c] with c deleted returns [a, b]; camIndex 1 is below 2 and
					// isMax is set, so the grid becomes [a, b, add] with camIndex 2. An empty
					// result leaves only the add cell.
					String[] paths = (String[])msg.obj;
					if(paths != null){
						camIndex = paths.length -1;
						String[] s = null;
						if(camIndex < maxPhotoNum -1 && camIndex >= 0 && !paths[paths.length-1].equals(R.drawable.choose_photo) && isMax){
							isMax = false;
							camIndex = paths.length;
							String[] news = new String[paths.length +1];
							System.arraycopy(paths, 0, news, 0, paths.length);
							news[paths.length] = String.valueOf(R.drawable.choose_photo);
							s = news;
							paths = null;
						}else if(camIndex < 0){
							camIndex = 0;
							isMax = false;
							s = new String[]{String.valueOf(R.drawable.choose_photo)};
							paths = null;
						}
						if(paths != null){
							imageShowAdapter.setPhotoPaths(new ArrayList<String>(Arrays
								.asList(paths)));
						}else{
							imageShowAdapter.setPhotoPaths(new ArrayList<String>(Arrays
								.asList(s)));
						}
						imageShowAdapter.notifyDataSetChanged();
					}
						break;
				}
				case PHOTO_PICKED_WITH_DATA:
				{
					String path = (String)msg.obj;
					CompressTask task = new CompressTask(compressFinishHandler, false, 3);
					task.execute(path);
					break;
				}
				default:
					break;
				}
			}
		};
		
	/**
	 * Case 0 inserts one compressed photo at the add cell's position, pushing the add cell right,
	 * and advances camIndex. On reaching the limit the add cell is removed. Example with max 3:
	 * [a, b, add] and camIndex 2 give [a, b, c, add], then camIndex 2 with isMax set and the grid
	 * [a, b, c].
	 */
	private Handler compressFinishHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: {
					imageShowAdapter.addItem(camIndex >= 1 ? camIndex : 0, (String) msg.obj);
					camIndex++;
					if (camIndex > maxPhotoNum - 1) {
						isMax = true;
						camIndex = maxPhotoNum-1;
						imageShowAdapter.removeItem(maxPhotoNum);
					}
					break;
				}
				// Compression failed, so the storage-problem toast is shown and the grid is
				// unchanged.
				case 1:
					if(LeaveActivity.this != null){
						T.showShort(LeaveActivity.this, "图片存储失败，请检查存储空间是否正常");
					}
					break;
				// Album batch: each path is added like case 0, and the overlay shown in
				// onActivityResult is hidden afterwards.
				case 10:{
					try {
						ArrayList<String> tempList = (ArrayList<String>) msg.obj;
						if(tempList != null && tempList.size() > 0){
							for (int i=0;i<tempList.size();i++) {
								imageShowAdapter.addItem(camIndex >= 1 ? camIndex : 0, (String) tempList.get(i));
								camIndex++;
								if (camIndex > maxPhotoNum - 1) {
									isMax = true;
									camIndex = maxPhotoNum-1;
									imageShowAdapter.removeItem(maxPhotoNum);
								}	
							}
						}
					} catch (Exception e) {
					}
					
					bafflePlate.setVisibility(View.GONE);
					break;
				}	
				default:
					break;
				}
				super.handleMessage(msg);
			}
			
		};
	/**
	 * One instance is reused so the later unregister call removes the same receiver that was
	 * registered.
	 */
	private NotifyImageChangeReceiver getChangeReceiverInstance(){
		if(notifyImageChangeReceiver == null){
			notifyImageChangeReceiver = new NotifyImageChangeReceiver();
		}
		return notifyImageChangeReceiver;
	}
	/**
	 * Broadcast path for grid updates, used when no grid Handler was set; behaves like
	 * notifyChangePhoto.
	 */
	private class NotifyImageChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int notifyType = intent.getIntExtra("intent_notify", -1);
			switch (notifyType) {
			case CAMERA_WITH_DATA:{
				CAMLog.v("respone leavebill",
						"" + (mCurrentPhotoFile == null));
				if (mCurrentPhotoFile != null) {
					String path = mCurrentPhotoFile.getPath();
					CompressTask task = new CompressTask(compressFinishHandler, true, 3);
					task.execute(path);
				}
				break;
			}
			case SHOW_BIG_PHOTO:
			{
				String[] paths = (String[])intent.getStringArrayExtra("intent_paths");
				if(paths != null){
					camIndex = paths.length -1;
					String[] s = null;
					if(camIndex < maxPhotoNum -1 && camIndex >= 0 && !paths[paths.length-1].equals(R.drawable.choose_photo) && isMax){
						isMax = false;
						camIndex = paths.length;
						String[] news = new String[paths.length +1];
						System.arraycopy(paths, 0, news, 0, paths.length);
						news[paths.length] = String.valueOf(R.drawable.choose_photo);
						s = news;
						paths = null;
					}else if(camIndex < 0){
						camIndex = 0;
						isMax = false;
						s = new String[]{String.valueOf(R.drawable.choose_photo)};
						paths = null;
					}
					if(paths != null){
						imageShowAdapter.setPhotoPaths(new ArrayList<String>(Arrays
							.asList(paths)));
					}else{
						imageShowAdapter.setPhotoPaths(new ArrayList<String>(Arrays
							.asList(s)));
					}
					imageShowAdapter.notifyDataSetChanged();
				}
					break;
			}
			case PHOTO_PICKED_WITH_DATA:
			{
				String path = intent.getStringExtra("intent_paths");
				CompressTask task = new CompressTask(compressFinishHandler, false, 3);
				task.execute(path);
				break;
			}
				default:
					break;
			}
		}
		
	}
	/**
	 * Returns the photo paths without the trailing add cell, or null when the grid holds only the
	 * add cell. Example: [p1, p2, add] gives [p1, p2].
	 */
	public ArrayList<String> getImagePathList(){
		String[] paths = imageShowAdapter.getPhotoPaths();
		if(paths.length > 1){
			if(paths[paths.length-1].equals(String.valueOf(R.drawable.choose_photo))){
				String[] tempPaths = new String[paths.length -1];
				System.arraycopy(paths, 0, tempPaths, 0, tempPaths.length);
				String[] s = tempPaths;
				return new ArrayList<String>(Arrays
						.asList(s));
			}else{
				return new ArrayList<String>(Arrays
						.asList(paths));
			}
		}else if(paths.length > 0 && !paths[0].equals(String.valueOf(R.drawable.choose_photo))){
			return new ArrayList<String>(Arrays
					.asList(paths));
		}else{
			return null;
		}
	}
	/**
     * 去掉重复元素并保持原有顺序不变
     */
    private void removeDuplicateWithOrder(List<PicInfo> list){
    	// Keyed on picture name, the first entry wins, and the list is changed in place. Example:
    	// names x, y, x give x, y.
    	Set<String> set = new HashSet<String>();
    	List<PicInfo> newList  =new ArrayList<PicInfo>();
    	  for (PicInfo item:list) {
    	          if(set.add(item.getPicName())){ //set.add()相同的元素添加失败
    	              newList.add(item);
    	          }
    	  }
    	list.clear();
    	list.addAll(newList);
    }
	
	/**
	 * 显示web端返回的图片和等待上传图片
	 */
	private ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> onlines, ArrayList<PicInfo> waitUploadImgs){
		if(onlines == null || onlines.size() == 0){
			onlines = new ArrayList<PicInfo>();
		}
		onlines.addAll(waitUploadImgs);
		removeDuplicateWithOrder(onlines);
		return onlines;
	}
	
	/**
	 * Builds one entry per picture name recorded under the leave id, carrying its upload progress;
	 * it is empty for a null id or unknown leave, and its order follows HashMap iteration.
	 */
	private ArrayList<PicInfo> getWaitUploadPicInfos(String leaveId){
		ArrayList<PicInfo> ps = new ArrayList<PicInfo>();
		if(leaveId == null){
			return ps;
		}
		HashMap<String, Integer> progressMap = (HashMap<String, Integer>) app.getUploadLeaveProgressMap().get(leaveId);
		if(progressMap != null){
			Iterator<Map.Entry<String, Integer>> iter = progressMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, Integer> entry = iter.next();
				String key = entry.getKey();
				int val = entry.getValue();
				PicInfo info = new PicInfo();
				info.setPicName(key);
				info.setUpload_progress(val);
				ps.add(info);
			}
		}
		return ps;
	}
	private CheckItemGridAdapter adapter;
	
	/**
	 * Redraws the shown bill to refresh upload progress, but only after showData has built the
	 * picture grid.
	 */
	public void notifyHistoryLeaveBillProgress(){
		if(adapter != null && historyLeaveBill != null){
			showData(historyLeaveBill);
		}
	}

	/**
	 * 1 returns from the type list to the bill, 2 from a subtype list to the type list, and 0 does
	 * nothing.
	 */
	public void callKeyBack() {
		switch (currentView) {
		case 1:
			backLeave();
			break;

		case 2:
			showTypeList();
			break;
		}
	}

	/**
	 * Posts a query for the pushed leave id to the list endpoint; the result goes to pushHandler.
	 */
	public void queryLeaveByID(String id) {
		Helper.waitingOn(bafflePlate);
		int tempType = 0;
		DoQueryLeaveList task = new DoQueryLeaveList(this, pushHandler, null,
				tempType, 0);
		JSONObject data = new JSONObject();
		try {
			data.put("leaveid", leaveid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpJson httpJson = HttpJson.create(data, req
				.req(RequestURL.Path.LList));

		task.execute(httpJson);
	}

	class repealOnclick implements View.OnClickListener {
		private DataLeave data;

		public repealOnclick(DataLeave data) {
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			// Confirms before posting REPEAL_LEAVE_CODE with the bill's id to leaveAction; both
			// buttons lower isCheck.
			setCheck(true);
			new AlertDialog.Builder(LeaveActivity.this).setCancelable(false)
					.setTitle("确定要取回请假吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Message message = new Message();
							message.obj = data.getLeaveid();
							message.what = REPEAL_LEAVE_CODE;
							leaveAction.sendMessage(message);
							setCheck(false);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							setCheck(false);
						}
					}).show();
		}
	}

	/**
	 * Queues type queries and compute requests on the main thread, so the submit click can test
	 * for a pending SUBMIT_LEAVE.
	 */
	Handler leaveAction = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_LEAVE_TYPE:
				queryLeaveType();
				break;
			case SUBMIT_LEAVE:
				DataLeaveCompute tempData = (DataLeaveCompute) msg.obj;
				submitComputeLeave(tempData);
				break;
			default:
				break;
			}
		}
	};

	private DataLeave data;
	/**
	 * On what 0 with a pushed id, the matching bill opens read-only for a result under
	 * REPEAL_LEAVE_BILL; with no id, and on what 2, the leave list opens.
	 */
	Handler pushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The item whose id matches the pushed leaveid is kept in data. The bill opens
				// only when such an item exists.
				ArrayList<DataLeave> list = (ArrayList<DataLeave>) msg.obj;
				if (!leaveid.equals("")) {
					data = null;
					for (int i = 0; list != null && i < list.size(); i++) {
						if (leaveid.equals(list.get(i).getLeaveid())) {
							data = list.get(i);
							break;
						}
					}
					if (data != null) {
							backState = data.getState();
							Intent intent = new Intent(LeaveActivity.this,
									HistoryLeaveBill.class);
							intent.putExtra("dataleave_intent", data);
							intent.putExtra("push", true);
							startActivityForResult(intent,REPEAL_LEAVE_BILL);
							overridePendingTransition(
									R.anim.slide_in_right_null,
									R.anim.slide_in_left_null);
					}
				} else {
					Intent intent = new Intent(LeaveActivity.this,
							LeaveListActivity.class);
					startActivity(intent);
				}
			} else if (msg.what == 2) {
				Intent intent = new Intent(LeaveActivity.this,
						LeaveListActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the type or subtype list shows, back steps within the screen; otherwise it
		// finishes with the slide animation and still passes the key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isLeaveBackKeyDown) {
				callKeyBack();
				return true;
			} else {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	//额外信息
	private ArrayList<LeaveExtraInfo> leaveExtralnfos = null;
	/**
	 * Builds one input per extra field, with that field's length limit and a "required" hint. Each
	 * watcher writes the text back into the same info object by index, and submit reads those
	 * values for its required check.
	 */
	private void setExtraInfo(ArrayList<LeaveExtraInfo> extralnfos) {
		leaveExtralnfos = extralnfos;
		extrainfoLinearLay.removeAllViews();
		if(leaveExtralnfos != null && leaveExtralnfos.size() > 0){
			for (int i = 0; i < leaveExtralnfos.size(); i++) {
				View inputLay = LayoutInflater.from(this).inflate(R.layout.level_extrainfo_input, null);
				TextView extrainfoTv = (TextView)inputLay.findViewById(R.id.extrainfoTv);
				extrainfoTv.setText(leaveExtralnfos.get(i).title);
				LinearLayout contentLay = (LinearLayout) inputLay.findViewById(R.id.extrainfoLay);
				EditText edt = (EditText)inputLay.findViewById(R.id.extrainfoEdt);
				if(leaveExtralnfos.get(i).isrequired){
					edt.setHint("必填");
				}
				final int index = i;
				edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(leaveExtralnfos.get(i).length)});
				final EditText editText = edt;
				
				editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						
						// event is null for soft-keyboard actions, so only a hardware Enter key
						// is consumed.
						return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
					}
				});
				
				editText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						leaveExtralnfos.get(index).value = editText.getText().toString();
					}
				});
				extrainfoLinearLay.addView(inputLay);
			}
			extrainfoRow.setVisibility(View.VISIBLE);
		}else{
			extrainfoRow.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Resets type, subtype, warning, extra inputs and the proof row, leaving dates, durations and
	 * reason as they are.
	 */
	private void cleanLeaveTypeInfo(){
		type = "";
		subtype = "";
		selectLeaveType("", "", "");
		leaveExtralnfos = null;
		extrainfoLinearLay.removeAllViews();
		extrainfoRow.setVisibility(View.GONE);
		showProveRow(false);
	}
	
	class AvailableSubmitButton implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Each validation dialog's OK button resets the submit guard so the user can try
			// again.
			finishSubmit();
		}
	}
	
	class LeaveTypeOnClick implements View.OnClickListener{		
		@Override
		public void onClick(View v) {
			// The list shows at once and the type query is posted; its reply refreshes the adapter
			// and rechecks the current type.
			hideKeyBoard();
			showTypeList();
			leaveAction.sendEmptyMessage(QUERY_LEAVE_TYPE);
		}		
	}

	/**
	 * Opens a date-only picker bounded by the years set on the two calendars, seeded with the
	 * birth text or now. A pick writes yyyy-MM-dd and starts the child-info lookup for that date;
	 * click_able comes back after 500 ms.
	 */
	private void showYMDTime(String birthday) {
		SimpleDateFormat ymdhmFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar calendar = Calendar.getInstance();

		Calendar endCal = Calendar.getInstance();

		String nowDateStr;
		if(TextUtils.isEmpty(birthday)){
			long now = calendar.getTimeInMillis();
			nowDateStr = ymdhmFormat.format(new Date(now));
		}else{
			nowDateStr = birthday;
		}
		calendar.set(1900, 0, 1);
		endCal.set(2050, 11, 31);
		CustomDatePicker picker = new CustomDatePicker(this,
				new CustomDatePicker.ResultHandler() {

					@Override
					public void handle(String time) {
						try {
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
							Date date = sdf.parse(time);
						    birthdateTv.setText(sdf.format(sdf.parse(time)));
						    Helper.waitingOn(bafflePlate);
							LeaveChildInfoTask leaveChildInfoTask1 = new LeaveChildInfoTask(LeaveActivity.this, birthHandler, null);
							leaveChildInfoTask1.exe(date.getTime());
						} catch (ParseException ex) {
							ex.printStackTrace();
						}
 
					}
				}, ymdhmFormat.format(new Date(calendar.getTimeInMillis())),
				ymdhmFormat.format(new Date(endCal.getTimeInMillis())));
		picker.showSpecificTime(false); // 不显示时和分
		picker.show(nowDateStr);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				click_able =true;
			}
		}, 500);
	}

	private void setBirthLay(boolean isBirthLayShow){
		// Showing the row parses the current birth text, 0 when empty or invalid, and looks up the
		// child's info and saved proofs for it.
		if(isBirthLayShow){
			long birthdays = 0;
			try {
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				birthdays = sdf.parse(birthdateTv.getText().toString()).getTime();
			} catch (ParseException ex) {
				ex.printStackTrace();
			    
			}
			Helper.waitingOn(bafflePlate);
			LeaveChildInfoTask leaveChildInfoTask = new LeaveChildInfoTask(this, birthHandler, null);
			leaveChildInfoTask.exe(birthdays);
			birthdateParentLay.setVisibility(View.VISIBLE);
			birthdateLine.setVisibility(View.VISIBLE);
		}else{
			birthdateParentLay.setVisibility(View.GONE);
			birthdateLine.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides the overlay. On success it sets the birth date when positive and loads saved proof
	 * pictures into the grid, using local originals when decodable and otherwise a placeholder
	 * plus a download, keeping at most maxPhotoNum. Example with max 3 and two pictures: [p1, p2,
	 * add] and camIndex 2.
	 */
	private final Handler birthHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(@NonNull Message message) {
			bafflePlate.setVisibility(View.GONE);
			if (message.what == 0) {
				Bundle bundle = message.getData();
				long birtday = bundle.getLong("birthdate", 0);
				if (birtday > 0) {
					String date = CustfHelper.formatTime(
							birtday, "yyyy-MM-dd");
					birthdateTv.setText(date);
				}

				birthDatePics = (ArrayList<PicInfo>) bundle
						.getSerializable("picinfos");

				if (null == birthDatePics || birthDatePics.size() <= 0) {
					return true;
				}

				registerNotifyImageChange();

				camIndex = birthDatePics.size();
				ArrayList<String> imgPaths = new ArrayList<String>();
				for (int i = 0; i < birthDatePics.size(); i++) {
					String imageOriginalPath = ImageDetailFragment
							.getRootPath(3)
							+ File.separator
							+ "original_"
							+ ImageDetailFragment.getPicname(3, birthDatePics.get(i).getPicName());
					if (ImageUtils.tryGetBitmap(imageOriginalPath, -1, 1000 * 1000) != null) {
						//本地有原图
						imgPaths.add(imageOriginalPath);
					} else {
						//需要下载
						downloadImg(birthDatePics.get(i));
						imgPaths.add("image_online_prefix_"
								+ birthDatePics.get(i).getFileId());
					}
					if (i == maxPhotoNum - 1) {
						break;
					}
				}
				if (birthDatePics.size() >= maxPhotoNum) {
					camIndex = maxPhotoNum - 1;
					isMax = true;
				} else {
					imgPaths.add(String.valueOf(R.drawable.choose_photo));
				}
				imageShowAdapter.setPhotoPaths(imgPaths);
				imageShowAdapter.notifyDataSetChanged();
			} else {
				String msg = (String) message.obj;
				T.showShort(LeaveActivity.this, msg);
			}
			return true;
		}
	});
	private RelativeLayout birthdateParentLay;

	private ArrayList<PicInfo> birthDatePics;

	/**
	 * Downloads the original image, tagging the callback with the same placeholder string the grid
	 * holds.
	 */
	private void downloadImg(PicInfo pi) {
		PhotoTransfer photoTransfer = new PhotoTransfer(LeaveActivity.this, app);
		photoTransfer
				.setDownloadPicCallBack(new ImgDownLoadCallBack(
						"image_online_prefix_" + pi.getFileId()));
		photoTransfer.downloadPhoto(null, pi, "original", null, 3);
	}

	private class ImgDownLoadCallBack implements
			PhotoTransfer.DownloadPicCallBack {
		private final String callBackFileId;

		public ImgDownLoadCallBack(String callBackFileId) {
			this.callBackFileId = callBackFileId;
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExecute(int resultCode) {

			Message msg = new Message();
			msg.what = resultCode;
			if (resultCode == 0) {
				msg.obj = callBackFileId;
			}
			updatePicAdapterHandler.sendMessage(msg);
		}
	}

	private final Handler updatePicAdapterHandler = new Handler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(@NonNull Message message) {
					// Finds the picture whose placeholder matches and swaps it in the grid for its
					// local original path; a failure shows a toast.
					if (message.what == 0) {
						String fileId = message.obj.toString();
						for (int i = 0; i < birthDatePics.size(); i++) {
							String picFileId = "image_online_prefix_"
									+ birthDatePics.get(i).getFileId();
							if (fileId.equals(picFileId)) {
								String imageOriginalPath = ImageDetailFragment
										.getRootPath(3)
										+ File.separator
										+ "original_"
										+ ImageDetailFragment.getPicname(3,
												birthDatePics.get(i).getPicName());
								imageShowAdapter.updatePaths(imageOriginalPath,
										picFileId);
								break;
							}
						}
					} else {
						Toast.makeText(LeaveActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
					}
					return true;
				}
			});

	/**
	 * Opens the matching picker; the birth date never shows time fields.
	 */
	Handler dateandtimeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_STARTDATEPICK:
				showSelectDateView(SHOW_STARTDATEPICK,msg.obj,isTimeViewVisible);
				break;
				
			case SHOW_ENDDATEPICK:
				showSelectDateView(SHOW_ENDDATEPICK,msg.obj,isTimeViewVisible);
				break;
			case SHOW_BIRTHDATEPICK:
				showSelectDateView(SHOW_BIRTHDATEPICK,msg.obj,false);
				break;
			}
		}
	};

	Handler dateHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Puts the picked date and zero-padded time into the fields; hour 9 and minute 5 give
			// "09:05". With a type chosen, the types are queried again so one disabled for the new
			// range is cleared.
			switch (msg.what) {//请假 开始 结束日期选择
			case SHOW_STARTDATEPICK:
				Bundle d = (Bundle) msg.obj;
				String monthday0 = d.getString("monthday");
				int hour1=d.getInt("hour");
				int minute1=d.getInt("minute");
				
				updateDateDisplay(true,new StringBuilder().append(monthday0));
				updateTimeDisplay(true, new StringBuilder().append(hour1 < 10 ? "0" + hour1 : hour1)
		                .append(":")
		                .append(minute1 < 10 ? "0" + minute1 : minute1));

				if(!StringUtil.isEmpty(type)){
					leaveAction.sendEmptyMessage(QUERY_LEAVE_TYPE);
				}
				break;

				
			case SHOW_ENDDATEPICK:
				Bundle e = (Bundle) msg.obj;
				String monthday1 = e.getString("monthday");
				
				int hour2=e.getInt("hour");
				int minute2=e.getInt("minute");
				
				updateDateDisplay(false,new StringBuilder().append(monthday1));
				updateTimeDisplay(false, new StringBuilder().append(hour2 < 10 ? "0" + hour2 : hour2)
		                .append(":")
		                .append(minute2 < 10 ? "0" + minute2 : minute2));
				
				if(!StringUtil.isEmpty(type)){
					leaveAction.sendEmptyMessage(QUERY_LEAVE_TYPE);
				}
				break;
			// Takes only the date part for the birth field.
			case SHOW_BIRTHDATEPICK:
				Bundle b = (Bundle) msg.obj;
				String monthday2 = b.getString("monthday");
				birthdateTv.setText(new StringBuilder().append(monthday2));
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private class UpProveStartEndReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts for the current tenant count; run_status 0 recomputes the badge
			// state, and any other value, defaulting to 2 when missing, is forwarded to
			// showWaitUpProveTip.
			String upLoadTenant = intent.getStringExtra("tenant");
			int status = intent.getIntExtra("run_status", 2);
			if(upLoadTenant != null && upLoadTenant.equals(app.getTenant())){
				switch (status) {
				case 0:
				{
					checkUpProveTip();
					break;
				}
				default:
				{
					showWaitUpProveTip.sendEmptyMessage(status);
					break;
				}
				}
			}
		}
	}
	
	private class CCsListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the staff picker with the current CCs preselected; the choice comes back under
			// ACTIVITY_FOR_RESULT_CCS.
			Intent intent = new Intent(LeaveActivity.this, SelectStaffActivity.class);
			if (ccsChoiced != null && ccsChoiced.size() > 0) {
				intent.putExtra("newList", ccsChoiced);
			}
			startActivityForResult(intent, ACTIVITY_FOR_RESULT_CCS);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
