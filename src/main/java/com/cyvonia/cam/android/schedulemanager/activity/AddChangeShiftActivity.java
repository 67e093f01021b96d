/*
 * Runs one screen that both creates a shift-change request (type 0 替班, 1 换班, 2 调休) and shows an
 * existing request so it can be acted on, depending on whether a "shiftid" extra is present. In
 * create mode the user picks a type, a replacement staff, shifts and CC recipients through
 * sub-activities whose results come back to onActivityResult and edit shiftList, the list shared
 * with ShiftRecordAdapter; check() then gates ChangeShiftCommitTask. In view mode
 * ChangeShiftListTask loads the record, its handler calls setData and then setEnable, and
 * server-supplied action buttons run ChangeShiftAuditTask or open AuditActionActivity. onCreate
 * must bind views before building the adapter, and build the adapter before applying any prefilled
 * commit data.
 */
package com.cyvonia.cam.android.schedulemanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.meeting.activity.MeetMemberActivity;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.needdealt.view.NestListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.leave.adapter.AuditTrackAdapter;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.schedulemanager.adapter.ShiftRecordAdapter;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShift;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShiftCommit;
import com.cyvonia.cam.android.schedulemanager.model.NewShift;
import com.cyvonia.cam.android.schedulemanager.task.ChangeShiftAuditTask;
import com.cyvonia.cam.android.schedulemanager.task.ChangeShiftCommitTask;
import com.cyvonia.cam.android.schedulemanager.task.ChangeShiftListTask;
import com.cyvonia.cam.android.schedulemanager.utils.ScheduleUtil;
import com.cyvonia.cam.android.schedulemanager.utils.ShiftComparator;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 新增调换班
 */
public class AddChangeShiftActivity extends BaseWatcherActivity {

	/**
	 * Entry source read from the "from" extra in onCreate; falls back to FROM_MYSCHEDULING when
	 * the caller sends none.
	 */
	private int isFrom = FROM_MYSCHEDULING;
	public static final int FROM_MYSCHEDULING = 0;
	public static final int FROM_CHANGESHIFTAUDIT = 1;
	public static final int FROM_CHANGESHIFT = 2;
	public static final int FROM_ADDCHANGESHIFT = 3;
	public static final int FROM_PUSH = 4;// 从推送中进入



	public static final String EXTRA_ISCC = "cc";
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
	 * how to read the returned Intent.
	 */
	public static final int GOTOSELECTTYPE = 0;// 选择类型
	public static final int GOTOSELECTCC = 3;// 选择抄送人
	public static final int GOTOSELECTSTAFF = 4;// 选择替换人
	public static final int GOTOADDREJECTREASON = 5;
	public static final int ADD_SHIFT = 5;
	public static final int SELECT_SHIFT_SINGLE = 6;// 选择班次
	private EditText reason_edit;
	/**
	 * Replacement staff for type 0; null until chosen, reset to null when switching to type 1 or
	 * 2, and both shift pickers refuse to open for type 0 while it is null.
	 */
	private Staff selectStaff = null;
	/**
	 * CC recipients sent with the commit; replaced wholesale by the picker result, and filled from
	 * the loaded record in view mode.
	 */
	private ArrayList<Staff> ccsStaffs = new ArrayList<Staff>();

	private RelativeLayout goback_layout;// 返回
	private ImageView goback_icon;
	private TextView goback_text;
	private TextView submitBtn;// 提交
	private TextView type_text, changeStaff_text, reason_text, addRecorrdTv;
	private TextView ccsTitle,stateTitle,typeTitle,reasonTitle;
	private RelativeLayout cc_layout, changeStaff_layout, type_layout,
			reason_layout, addRecordLay;
	private TextView cc_text;
	private RelativeLayout title_layout;
	private ImageView changeStaff_enter, cc_enter, selectType_enter;
	private LayoutProportion lp;
	private CAMApp app;
	private RelativeLayout baffle_layout;// 加载层
	
	
	
	private TextView stateTv;
	private RelativeLayout stateLay;
	/**
	 * Chooses between the audit list query and the plain list query when loading an existing
	 * record.
	 */
	private boolean isAudit = false;

	private ForScrollListView listView;
	

	/**
	 * Selected request type: -1 until chosen, then 0, 1 or 2; it picks the picker type, titles and
	 * validation messages.
	 */
	private int changeShift_type = -1;// 调换班
	private ShiftRecordAdapter adapter;
	private String backStr = null;

	/**
	 * Staff of the current tenant keyed by staff id, used to turn CC ids from the loaded record
	 * into Staff objects.
	 */
	private HashMap<String, Staff> staffHashMap;
	
	/**
	 * A non-empty value switches the screen into read-only view mode for that record.
	 */
	private String shiftId;
	private String scheduleId = null;
	
	/**
	 * Record loaded from the server; stays null until the list request succeeds.
	 */
	private ChangeShift changeShift;

	/**
	 * Set in initView: true for a new request, false for an existing one; gates row clicks and the
	 * replacement-staff picker and is handed to the adapter.
	 */
	private boolean enable ;
	private RelativeLayout trackLayout;
	private LinearLayout btn_layout;
	/**
	 * Row whose replacement is being chosen; the SELECT_SHIFT_SINGLE result is written into its
	 * replaceShit.
	 */
	private NewShift currentShift;
	/**
	 * Optional prefill from the caller; read by initShift and later by addChangShift, which nulls
	 * it so it is applied only once.
	 */
	private ChangeShiftCommit changeShiftCommit;
	/**
	 * Same list instance the adapter displays, so every change must be followed by
	 * notifyDataSetChanged; each entry is one of the user's shifts and its replaceShit holds the
	 * chosen counterpart.
	 */
	private ArrayList<NewShift> shiftList = new ArrayList<NewShift>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_changeshift);

		app = CAMApp.getInstance();
		lp = app.getProportion();
		staffHashMap = app.getStaffMap(app.getTenant(), false);
		isFrom = getIntent().getIntExtra("from", FROM_MYSCHEDULING);
		backStr = getIntent().getStringExtra("back");
		shiftId = getIntent().getStringExtra("shiftid");
		isAudit = getIntent().getBooleanExtra("isaudit", false);
		changeShiftCommit =  (ChangeShiftCommit) getIntent().getSerializableExtra("changeshiftcommit");
		// Order matters: initView sets enable, which initListView passes to the adapter, and
		// initShift needs that adapter already built.
		initView();
		initProportion();
		initListView();
		initShift();
		setOnClickListener();

		// View mode: show the loading layer and fetch the record; getPushChangeShiftHandler hides
		// the layer and fills the screen.
		if (!StringUtil.isEmpty(shiftId)) {
			baffle_layout.setVisibility(View.VISIBLE);
			if(isAudit){
				new ChangeShiftListTask(this, getPushChangeShiftHandler, null).getChangeShiftAuditList(0, shiftId, 0,
						0);
			}else{
				new ChangeShiftListTask(this, getPushChangeShiftHandler, null).getChangeShiftList(0, shiftId, 0,
						0);
			}
			
		}
	}
	
	/**
	 * Applies the caller's prefill: sets the type, and for type 0 adds the original shift as the
	 * only row with the current user as its owner. showViewType clears shiftList, so the row must
	 * be added after that call.
	 */
	private void initShift(){
		if(changeShiftCommit != null){
			changeShift_type = changeShiftCommit.getType();
			adapter.setType(changeShift_type);
			showViewType(changeShift_type);
			if(changeShift_type == 0){
				//替班
				NewShift newShift = new NewShift();
				newShift.id = changeShiftCommit.getOriginalShift();
				newShift.name = changeShiftCommit.getOriginalShiftName();
				newShift.date = changeShiftCommit.getOriginalDate();
				newShift.scheduleId = changeShiftCommit.getScheduleId();
				newShift.staffId = app.getSelfId();
				shiftList.add(newShift);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void initListView() {
		adapter = new ShiftRecordAdapter(this, shiftList, enable);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setDividerHeight(0);

		// Row clicks open the single-shift picker only in create mode.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(enable){
					goSelectShift(shiftList.get(position));
				}
			}
		});
	}

	private void initView() {
		title_layout = (RelativeLayout) findViewById(R.id.changeshiftlist_top);
		goback_layout = (RelativeLayout) findViewById(R.id.changeshiftlist_goback_layout);
		stateLay = (RelativeLayout) findViewById(R.id.changeshiftlist_state_lay);
		type_layout = (RelativeLayout) findViewById(R.id.changeshiftlist_type_lay);
		changeStaff_layout = (RelativeLayout) findViewById(R.id.changeshiftlist_changestaff_lay);
		reason_layout = (RelativeLayout) findViewById(R.id.changeshiftlist_reason_lay);
		cc_layout = (RelativeLayout) findViewById(R.id.changeshiftlist_cc_lay);
		addRecordLay = (RelativeLayout) findViewById(R.id.add_recor_lay);
		trackLayout = (RelativeLayout) findViewById(R.id.changeshift_trackLayout);
		baffle_layout = (RelativeLayout) findViewById(R.id.changeshiftlist_baffle_layer);

		listView = (ForScrollListView) findViewById(R.id.changeshiftlist_listview);
		ProgressBar bar = (ProgressBar) findViewById(R.id.changeshiftlist_baffle_progress);
		Helper.setProgressFor6(bar);

		btn_layout = (LinearLayout)findViewById(R.id.changeshift_btnLayout);

		goback_icon = (ImageView) findViewById(R.id.changeshiftlist_goback_icon);
		selectType_enter = (ImageView) findViewById(R.id.changeshiftlist_type_enter_img);
		changeStaff_enter = (ImageView) findViewById(R.id.changeshiftlist_changestaff_enter_img);
		cc_enter = (ImageView) findViewById(R.id.changeshiftlist_cc_enter_img);

		goback_text = (TextView) findViewById(R.id.changeshiftlist_goback_text);
		stateTv = (TextView) findViewById(R.id.changeshiftlist_state_tv);
		type_text = (TextView) findViewById(R.id.changeshiftlist_type_tv);
		changeStaff_text = (TextView) findViewById(R.id.changeshiftlist_changestaff_tv);
		reason_text = (TextView) findViewById(R.id.changeshiftlist_reason_text);
		addRecorrdTv = (TextView) findViewById(R.id.add_record_tv);
		submitBtn = (TextView) findViewById(R.id.changeshiftlist_submit_text);
		
		stateTitle = (TextView) findViewById(R.id.changeshiftlist_state_title);
		typeTitle = (TextView) findViewById(R.id.changeshiftlist_type_title);
		ccsTitle = (TextView) findViewById(R.id.changeshiftlist_cc_title);
		// reasonTitle is bound to the same view id as reason_text, so setRowTitle's label text and
		// initProportion's padding both land on that one TextView.
		reasonTitle = (TextView) findViewById(R.id.changeshiftlist_reason_text);
		
		
		reason_edit = (EditText) findViewById(R.id.changeshiftlist_reason_edit);

		cc_text = (TextView) findViewById(R.id.changeshiftlist_cc_tv);

		if (!StringUtil.isEmpty(backStr)) {
			goback_text.setText(backStr);
		} else {
			goback_text.setText("返回");
		}
		// Presence of a record id makes the form read-only: shows the state row and hides the
		// submit button.
		if(!StringUtil.isEmpty(shiftId)){
			enable = false;
			stateLay.setVisibility(View.VISIBLE);
			submitBtn.setVisibility(View.GONE);
		}else{
			enable = true;
		}

	}

	private void initProportion() {
		stateLay.getLayoutParams().height=lp.titleH;
		title_layout.getLayoutParams().height = lp.titleH;
		type_layout.getLayoutParams().height = lp.tableRowH;
		changeStaff_layout.getLayoutParams().height = lp.tableRowH;
		addRecordLay.getLayoutParams().height = lp.tableRowH;
		reason_layout.getLayoutParams().height = lp.tableRowH_Reason;
		Helper.setHeightAndWidth(selectType_enter, lp.item_enter, lp.item_enter);
		Helper.setHeightAndWidth(changeStaff_enter, lp.item_enter,
				lp.item_enter);
		Helper.setHeightAndWidth(cc_enter, lp.item_enter, lp.item_enter);

		// Top padding that roughly centres a line of text 1.5 times the text size in a table row;
		// e.g. tableRowH 120 and text size 40 give (120 - 60) / 2 = 30 px.
		int padding = (int) ((lp.tableRowH - type_text.getTextSize() * 1.5f) / 2f);
		reason_text.setPadding(0, padding, 0, 0);
		reason_edit.setPadding(0, padding, 0, 0);

		cc_layout.getLayoutParams().height = lp.tableRowH;
		Helper.setHeightAndWidth(goback_icon, lp.title_backH, lp.title_backW);
	}

	private void setOnClickListener() {
		// 返回
		goback_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
				finish();
			}
		});

		// 提交
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check() returns true when something is missing, so true means stop here.
				if(check()){
					return;
				}
				baffle_layout.setVisibility(View.VISIBLE);
				String remark = reason_edit.getText().toString();
				// Commits the current type, the untrimmed reason text, the CC list and every shift
				// row; commitResultHandler handles the reply.
				new ChangeShiftCommitTask(AddChangeShiftActivity.this,
						commitResultHandler, null).commit(changeShift_type,remark,ccsStaffs,shiftList);
			}
		});

		// Not gated by enable, but in view mode setEnable disables this row once the record has
		// loaded.
		type_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddChangeShiftActivity.this,
						SelectChangeShiftTypeActivity.class);
				intent.putExtra("back", "调班单");
				startActivityForResult(intent, GOTOSELECTTYPE);
			}
		});
		// 选择替换人
		changeStaff_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!enable){
					return ;
				}
				Intent intent = new Intent(AddChangeShiftActivity.this,
						SelectStaffActivity.class);
				intent.putExtra("hasSelf", false);
				intent.putExtra("type", 1);
				startActivityForResult(intent, GOTOSELECTSTAFF);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		cc_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In create mode the staff picker opens with the current CC list preselected; in
				// view mode the record's CC members are only displayed.
				if(StringUtil.isEmpty(shiftId)){
					Intent intent = new Intent(AddChangeShiftActivity.this,
							SelectStaffActivity.class);
					if (ccsStaffs != null && ccsStaffs.size() > 0) {
						intent.putExtra("newList", ccsStaffs);
					}
					startActivityForResult(intent, GOTOSELECTCC);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}else{
					// changeShift is set only after the server load succeeds, so this branch
					// does nothing until that response has arrived.
					if(changeShift != null && changeShift.getCc() != null && changeShift.getCc().size() > 0){
						Intent intent = new Intent(
								AddChangeShiftActivity.this,
								MeetMemberActivity.class);
						intent.putExtra("back_text", "调班单");
						intent.putExtra("members", staffIdList2StaffList(changeShift.getCc()));
						intent.putExtra("type", 1);
						intent.putExtra("fromallograph", false);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
				
			}
		});


		addRecordLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 新建,编辑班次
				if(changeShift_type == 0 && selectStaff == null){
					T.show(AddChangeShiftActivity.this, "请先选择替换的员工");
				}else{
					Intent intent = new Intent();
					intent.setClass(AddChangeShiftActivity.this,
							SelectShiftListActivty.class);
					// Sends the current rows so the picker starts from them; selecttype 1 makes it
					// return a "list" extra, unlike the single selection in goSelectShift.
					intent.putExtra("list", shiftList);
					intent.putExtra("selecttype", 1);
					intent.putExtra("title", addRecorrdTv.getText().toString());
					startActivityForResult(intent, ADD_SHIFT);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				
			}
		});

	}

	/**
	 * Validates in order and reports only the first problem: empty type label, blank trimmed
	 * reason, no rows, then the first row whose replaceShit is null. E.g. type 1 with rows A and B
	 * where only B has no replacement shows "B未选择换班班次" and returns true.
	 */
	private boolean check(){
		boolean result = false;
		String type = type_text.getText().toString();
		String reason = reason_edit.getText().toString().trim();
		if(StringUtil.isEmpty(type)){
			result = true ;
			T.show(this, "请选择类型");
		}else if(StringUtil.isEmpty(reason)){
			result = true ;
			T.show(this, "请填写事由");
		}else if(shiftList.size() <= 0){
			result = true ;
			T.show(this, "请添加班次");
		}else{
			if(shiftList != null && shiftList.size() > 0){
				NewShift refusShift = null;
				for(int i = 0 ; i < shiftList.size() ; i++){
					NewShift newShift = shiftList.get(i);
					// For type 0 this only fails when no replacement staff was chosen, because
					// choosing one puts a placeholder replacement on every row.
					if(newShift.replaceShit == null){
						refusShift = newShift;
						break;
					}
				}
				if(refusShift != null){
					result = true ;
					if(changeShift_type == 1){
						T.show(this, refusShift.name+"未选择换班班次");
						return result ;
					}else if(changeShift_type == 2){
						T.show(this, refusShift.name+"未选调休班次");
						return result ;
					}else{
						T.show(this, "未选替换员工");
						return result ;
					}
				}
			}
		}
		return result ;
	}
	/**
	 * 选择班次
	 * @param newShift
	 */
	public void goSelectShift(NewShift newShift) {
		// Same type 0 guard as the add-row button; without it selectStaff.getName() below would
		// have no staff to read.
		if(changeShift_type == 0 && selectStaff == null){
			T.show(this, "请先选择替换的员工");
			return ;
		}
		
		currentShift = newShift;
		Intent intent = new Intent();
		intent.setClass(AddChangeShiftActivity.this, SelectShiftListActivty.class);
		intent.putExtra("selecttype", 0);
		intent.putExtra("scheduleid", newShift.scheduleId);
		intent.putExtra("shiftid", newShift.id);
		// Sends every replacement already chosen across all rows, including this row's own.
		ArrayList<NewShift> list = getReplaceShift();
		intent.putExtra("list", list);

		// The picker type is always changeShift_type + 1 (0 to 1, 1 to 2, 2 to 3); only type 0
		// also sends the replacement staff.
		switch (changeShift_type) {
		case 0:
			intent.putExtra("title", selectStaff.getName()+"可替班次");
			intent.putExtra("staff", selectStaff);
			intent.putExtra("type", 1);
			break;
		case 1:
			intent.putExtra("type", 2);
			intent.putExtra("title", "可换班次");
			break;
		case 2:
			intent.putExtra("title", "可调休班次");
			intent.putExtra("type", 3);
			break;
		default:
			break;
		}

		startActivityForResult(intent, SELECT_SHIFT_SINGLE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}
	
	/**
	 * Collects the chosen replacements; rows with no replacement or with an empty replacement id,
	 * such as a type 0 placeholder holding only a staff id, are left out.
	 */
	private ArrayList<NewShift> getReplaceShift(){
		ArrayList<NewShift> list = new ArrayList<NewShift>();
		for(int i = 0 ;i < shiftList.size() ; i++){
			NewShift newShift = shiftList.get(i);
			if(newShift.replaceShit != null && !StringUtil.isEmpty(newShift.replaceShit.id)){
				list.add(newShift.replaceShit);
			}
		}
		return list;
	}
	

	/**
	 * Indexes staff by id; a later entry with the same id overwrites an earlier one, and an empty
	 * list gives an empty map.
	 */
	public HashMap<String, Staff> getStaffMap(ArrayList<Staff> staffs) {
		HashMap<String, Staff> staffMap = new HashMap<String, Staff>();
		int size = staffs.size();
		for (int i = 0; i < size; i++) {
			Staff temp = staffs.get(i);
			staffMap.put(temp.getId(), temp);
		}
		return staffMap;
	}
	
	
	/**
	 * Turns staff ids into Staff objects from the tenant staff map; ids with no entry are dropped,
	 * so the result can be shorter than the input.
	 */
	private ArrayList<Staff> staffIdList2StaffList(ArrayList<String> list) {
		ArrayList<Staff> staffList = new ArrayList<Staff>();
		int length = list.size();
		for (int i = 0; i < length; i++) {
			Staff staff = CAMApp.getInstance()
					.getStaffMap(CAMApp.getInstance().getTenant(), false)
					.get(list.get(i));
			if (staff != null) {
				staffList.add(staff);
			}
		}
		return staffList;
	}

	/**
	 * Applies a type to the labels and visibility; every known type clears shiftList, so callers
	 * that add rows (initShift, setData) must do so afterwards. Types 1 and 2 also drop the chosen
	 * replacement staff and hide its row.
	 */
	private void showViewType(int type) {
		switch (type) {
		case 0:
			type_text.setText("替班");
			changeShift_type = 0;
			changeStaff_layout.setVisibility(View.VISIBLE);
			addRecorrdTv.setText("新增替班");
			setRowTitle(true);
			shiftList.clear();
			break;
		case 1:
			type_text.setText("换班");
			changeStaff_layout.setVisibility(View.GONE);
			changeShift_type = 1;
			addRecorrdTv.setText("新增换班");
			changeStaff_text.setText("");
			setRowTitle(false);
			shiftList.clear();
			selectStaff = null;
			break;
		case 2:
			changeStaff_layout.setVisibility(View.GONE);
			type_text.setText("调休");
			addRecorrdTv.setText("新增调休");
			changeStaff_text.setText("");
			setRowTitle(false);
			shiftList.clear();
			selectStaff = null;
			break;
		default:
			break;
		}
		
		// scheduleId is only given a value where it is declared (null), so the add-row line is
		// shown here; in view mode setEnable hides it again after setData runs.
		if(StringUtil.isEmpty(scheduleId)){
			addRecordLay.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Pads labels with full-width spaces to a common width: five characters when the
	 * replacement-staff row is visible (type 0), three otherwise.
	 */
	private void setRowTitle(boolean isChange){
		if(isChange){
			stateTitle.setText("状态　　　");
			typeTitle.setText("类型　　　");
			ccsTitle.setText("抄送人　　");
			reasonTitle.setText("事由　　　");
		}else{
			stateTitle.setText("状态　");
			typeTitle.setText("类型　");
			ccsTitle.setText("抄送人");
			reasonTitle.setText("事由　");
		}
	}
	
	
	/**
	 * Reply to the record load: what 0 carries a list of records, what 1 an error text; the
	 * loading layer is hidden in both cases.
	 */
	private Handler getPushChangeShiftHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Helper.waitingOff(baffle_layout);
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ArrayList<ChangeShift> list = (ArrayList<ChangeShift>) msg.obj;
				// Only the first record in the reply is used.
				changeShift = list.get(0);
				// setData must run before setEnable, because showViewType inside setData re-shows
				// the add-row line that setEnable then hides.
				setData();
				setEnable();
				break;
			case 1:
				T.showShort(
						AddChangeShiftActivity.this, (String) msg.obj);
				break;
			}
		}
	};
	
	/**
	 * Locks the form for view mode: type, reason and replacement staff no longer respond and their
	 * arrows and the add-row line are hidden.
	 */
	private void setEnable(){
		type_layout.setEnabled(false);
		reason_edit.setEnabled(false);
		changeStaff_layout.setEnabled(false);
		selectType_enter.setVisibility(View.GONE);
		changeStaff_enter.setVisibility(View.GONE);
		addRecordLay.setVisibility(View.GONE);
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		if (changeShift != null) {
			changeShift_type = changeShift.getType();
			adapter.setType(changeShift_type);
			showViewType(changeShift_type);
			// CC ids not found in staffHashMap are skipped, so the shown names can be fewer than
			// the ids.
			if (changeShift.getCc() != null && changeShift.getCc().size() > 0) {
				for (int i = 0; i < changeShift.getCc().size(); i++) {
					Staff staff = staffHashMap.get(changeShift.getCc().get(i));
					if (staff != null) {
						ccsStaffs.add(staff);
					}
				}
				cc_text.setText(GetAttdsCCsUtil.getNameStringByArray(ccsStaffs));
			}else{
				// No CC recipients: shows "无" and hides the arrow so there is nothing to open.
				cc_text.setText("无");
				cc_enter.setVisibility(View.GONE);
			}
			
			String changeShiftState = ScheduleUtil.getState(changeShift.getState());
			stateTv.setText(changeShiftState);
			
			// Rows are added only after showViewType has cleared the list; for type 0 the
			// replacement staff name comes from the first row's replacement.
			if (changeShift.shiftList != null && changeShift.shiftList.size() > 0) {
				shiftList.addAll(changeShift.shiftList);
				adapter.notifyDataSetChanged();
				if(changeShift_type == 0){
					String staffName = GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), shiftList.get(0).replaceShit.staffId);
					changeStaff_text.setText(staffName);
				}
			}
			reason_edit.setText(changeShift.getReason());
			
			// One button per server action, coloured from the action's color value; each click
			// goes through ActionClickListener.
			if(changeShift.actionBeans != null && changeShift.actionBeans.size() > 0){
				LayoutInflater inflater = LayoutInflater.from(this);
				for(int i = 0 ; i < changeShift.actionBeans.size() ; i++){
					
					ActionBean actionBean = changeShift.actionBeans.get(i);
					View view = inflater.inflate(R.layout.button_layout, null);
					Button btn = (Button) view.findViewById(R.id.btn);
					btn.setText(actionBean.name);
					btn.setBackgroundColor(ActionBean.parseColor(actionBean.color));
			
					btn.setOnClickListener(new ActionClickListener(changeShift, actionBean));
					Helper.setHeightAndWidth(btn, lp.submitH, lp.submitW);
					btn_layout.addView(view);
				}
			}
			
			// Builds the track with pending auditors first, each marked result -1, followed by
			// completed approvals. E.g. 2 next auditors and 3 approvals give 5 rows, the first 2
			// pending.
			ArrayList<LeaveApproved> approvedList = new ArrayList<LeaveApproved>();
			if(changeShift.nextAuditors != null){
				for (int i = 0; i < changeShift.nextAuditors.size(); i++) {
					LeaveApproved approved = new LeaveApproved();
					approved.result = -1;
					approved.auditorid = changeShift.nextAuditors.get(i);
					Staff staff = CAMApp.getInstance()
							.getStaffMap(CAMApp.getInstance().getTenant(), false)
							.get(approved.auditorid);
					if (staff != null) {
						approved.auditorName = staff.getName();
						approved.auditorPhone = staff.getDefaultMobile();
					}
	
					approvedList.add(approved);
				}
			}
			
			if (changeShift.approveds != null && changeShift.approveds.size() > 0) {
				approvedList.addAll(changeShift.approveds);
			}
			if (approvedList.size() > 0) {
				trackLayout.setVisibility(View.VISIBLE);
				RelativeLayout topLayout = (RelativeLayout) trackLayout
						.findViewById(R.id.topLayout);
				final ImageView img_arrow = (ImageView) trackLayout
						.findViewById(R.id.img_arrow);
				TextView content = (TextView) trackLayout
						.findViewById(R.id.tv_content);
				content.setText("审批轨迹");
				trackLayout.findViewById(R.id.topPadding).setVisibility(View.GONE);
				final LinearLayout contentLayout = (LinearLayout) trackLayout
						.findViewById(R.id.contentLayout);
				// Header click toggles the track content and swaps the arrow between down and up.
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
	
				// The track starts expanded, with its own list view added into the content layout.
				NestListView listView = new NestListView(this);
				listView.setDividerHeight(0);
				listView.setAdapter(new AuditTrackAdapter(this,
						approvedList));
				contentLayout.addView(listView);
				contentLayout.setVisibility(View.VISIBLE);
				img_arrow.setBackgroundResource(R.drawable.list_arrownup_n);
			} else {
				
				trackLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Runs one server action on the loaded record: actions with input rows open
	 * AuditActionActivity (request 101, function 18); others run ChangeShiftAuditTask directly,
	 * after a confirm dialog when the action carries a message.
	 */
	class ActionClickListener implements View.OnClickListener{
		
		ChangeShift changeShift;
		ActionBean actionBean;
	
		public ActionClickListener(ChangeShift changeShift,ActionBean actionBean){
			this.changeShift = changeShift	;
			this.actionBean = actionBean;
		}
		
		@Override
		public void onClick(View arg0) {
			if(actionBean.rowBeans != null && actionBean.rowBeans.size() > 0){
				Intent intent = new Intent(AddChangeShiftActivity.this, AuditActionActivity.class);
				intent.putExtra("action",actionBean);
				intent.putExtra("auditid", changeShift.getId());
				intent.putExtra("function", 18);
				intent.putExtra("type", 100);
				startActivityForResult(intent, 101);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else{
				
				if(!StringUtil.isEmpty(actionBean.dialogMessge)){
					final CustomDialog mDialog = new CustomDialog(AddChangeShiftActivity.this);
					mDialog.setCancelable(false);
					mDialog.setTitle("提示");
					mDialog.setMessage(actionBean.dialogMessge);
		
					// The positive button is labelled 取消 and only dismisses; the negative button
					// 确定 is the one that runs the audit.
					mDialog.setPositiveButton("取消", new View.OnClickListener() {
		
						@Override
						public void onClick(View arg0) {
							mDialog.dismiss();
						}
					});
					mDialog.setNegativeButton("确定",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mDialog.dismiss();
									baffle_layout.setVisibility(View.VISIBLE);
									new ChangeShiftAuditTask(AddChangeShiftActivity.this,new auditHandler(actionBean,changeShift),null).changeShiftAudit(changeShift.getId(),actionBean.action,null);
								}
		
							});
					mDialog.showDialog();
				}else{
					baffle_layout.setVisibility(View.VISIBLE);
					new ChangeShiftAuditTask(AddChangeShiftActivity.this,new auditHandler(actionBean,changeShift),null).changeShiftAudit(changeShift.getId(),actionBean.action,null);
				}
			}
		}
	}
	
	/**
	 * Reply to the commit: what 0 reports success, returns RESULT_OK to the caller and closes;
	 * what 1 shows the error text and keeps the form open for another try.
	 */
	private Handler commitResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Helper.waitingOff(baffle_layout);
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				T.showShort(CAMApp
						.getInstance(), "提交成功");
				setResult(RESULT_OK);
				finish();
				break;

			case 1:

				T.showShort(CAMApp
						.getInstance(), (String) msg.obj);

				break;
			}
		};
	};
	
	/**
	 * Reply to a direct audit action, bound to the action and record it was created for so the
	 * success text and broadcast can use them.
	 */
	private class auditHandler extends Handler {
		
		ChangeShift data;
		ActionBean actionBean;
		public auditHandler(ActionBean actionBean,ChangeShift changeShift){
			this.actionBean = actionBean;
			data = changeShift;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				baffle_layout.setVisibility(View.GONE);

				switch (msg.what) {
				case 0:
					//审批成功后，将审批数据发送出去
					Intent intent = new Intent(
							"upload_todo_list_filter");
					intent.putExtra("function", 18);
					intent.putExtra("id", data.getId());
					intent.putExtra("state", 2);
					sendBroadcast(intent);

					// Shows the server's message when it sends one, otherwise the action name
					// followed by 成功.
					if(StringUtil.isEmpty((String)msg.obj)){
						T.showShort(CAMApp
								.getInstance(), actionBean.name+"成功");
					}else{
						T.showShort(CAMApp
								.getInstance(),(String)msg.obj);
					}
					finish();
					break;
				case 1:
					if (msg.obj != null && msg.obj instanceof String) {
						T.showShort(CAMApp
								.getInstance(), (String) msg.obj);
					}
					break;
				}
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed sub-activities change nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case GOTOSELECTTYPE:
			// Falls back to type 1 when the picker returns no type.
			changeShift_type = data.getIntExtra("type", 1);
			adapter.setType(changeShift_type);
			showViewType(changeShift_type);
			break;
			
		case GOTOSELECTCC:
			
			// The returned list replaces the CC list; a null or empty result blanks the label.
			ccsStaffs = (ArrayList<Staff>) data.getSerializableExtra("newList");
			if (ccsStaffs != null && ccsStaffs.size() > 0) {
				cc_text.setText(GetAttdsCCsUtil.getNameStringByArray(ccsStaffs));
			} else {
				cc_text.setText("");
			}
			break;
		case GOTOSELECTSTAFF:
			Staff selectStaff_new = (Staff) data.getSerializableExtra("staff");
			// updateShift has to run first: it assigns selectStaff, which the next line reads.
			updateShift(selectStaff_new);
			changeStaff_text.setText(GetUserUtil.getStaffName(app.getTenant(), selectStaff.getId()));
			break;
		case ADD_SHIFT:
			// Rebuilds the rows from the picker's list. For type 0 each row gets a placeholder
			// replacement carrying the chosen staff id; rows are then sorted, and a prefilled swap
			// target is attached to the first row.
			ArrayList<NewShift> temp =  (ArrayList<NewShift>) data.getSerializableExtra("list");
			shiftList.clear();
			if(temp != null && temp.size() > 0){
				for(int i = 0;i < temp.size();i++){
					NewShift selectshift = temp.get(i);
					if(selectStaff != null){
						NewShift newShiftTmp1 = new NewShift();
						newShiftTmp1.staffId= selectStaff.getId();
						selectshift.replaceShit = newShiftTmp1;
					}
					shiftList.add(selectshift);
				}
				
				// Sorting before addChangShift means the prefill attaches to the first row in
				// sorted order.
				Collections.sort(shiftList,new ShiftComparator());
				addChangShift();
			}
			adapter.notifyDataSetChanged();
			break;
		case SELECT_SHIFT_SINGLE:
			NewShift newShiftSelect = (NewShift) data.getSerializableExtra("shift");
			
			if(newShiftSelect != null){
				// Writes the picked shift into the row remembered by goSelectShift, which the
				// adapter then shows.
				currentShift.replaceShit = newShiftSelect;
				adapter.notifyDataSetChanged();
			}
			break;
		// Returning from AuditActionActivity with RESULT_OK closes this screen too.
		case 101 :
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Points every row's replacement at the newly chosen staff. Choosing a different staff
	 * rewrites each replacement's staffId; choosing the first staff creates placeholders where
	 * rows have none; choosing the same staff leaves the rows as they are.
	 */
	private void updateShift(Staff selectStaff_new){
		if(selectStaff != null && !selectStaff.getId().equals(selectStaff_new.getId())){
			if(shiftList != null && shiftList.size() > 0){
				for(int i = 0;i< shiftList.size() ; i++){
					NewShift newShiftTmp = shiftList.get(i);
					newShiftTmp.replaceShit.staffId= selectStaff_new.getId();
				}
			}
		}else if(selectStaff == null){
			if(shiftList != null && shiftList.size() > 0){
				for(int i = 0;i< shiftList.size() ; i++){
					NewShift newShiftTmp = shiftList.get(i);
					if(newShiftTmp.replaceShit != null){
						newShiftTmp.replaceShit.staffId= selectStaff_new.getId();
					}else{
						NewShift newShiftTmp1 = new NewShift();
						newShiftTmp1.staffId= selectStaff_new.getId();
						newShiftTmp.replaceShit = newShiftTmp1;
					}
				}
			}
		}
		selectStaff = selectStaff_new;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * One-time use of the prefill: builds the swap target from its change fields and puts it on
	 * the first row, then nulls the prefill so later shift selections don't apply it again. Only
	 * called when shiftList has at least one row.
	 */
	private void addChangShift(){
		if(changeShiftCommit != null){
			NewShift newShift = new NewShift();
			newShift.date = changeShiftCommit.getChangeDate();
			newShift.id = changeShiftCommit.getChangeShift();
			newShift.name = changeShiftCommit.getChangeShiftName();
			newShift.staffId = changeShiftCommit.getChangeStaff();
			shiftList.get(0).replaceShit = newShift;
			changeShiftCommit = null;
		}
	}
}
