/*
 * Shows one leave-resumption form (销假单) in read-only detail and lets the viewer act on it. The
 * viewer can approve through action buttons sent in the Intent, recall their own pending form, add
 * CC staff, and open profiles, history, photos and related lists. onCreate copies the launching
 * Intent into fields, initView binds, sizes and wires the views, and initData fills them; initData
 * must come last because it writes to views found in initView and overrides some of its visibility
 * choices. Network calls run as async tasks whose Handlers switch the shared baffle overlay off
 * and close the screen with a result for the caller. Child screens report back through
 * onActivityResult under request codes 0, 9700 and 9701.
 */
package com.cyvonia.cam.android.phone.activity.leave;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.util.CustfHelper;
import com.cyvonia.cam.android.meeting.activity.MeetMemberActivity;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.needdealt.view.NestListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.VacationCaseExplainAsyncTask;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.checklist.CheckItemGridAdapter;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.ResumeWorkListActivity;
import com.cyvonia.cam.android.phone.leave.adapter.AuditTrackAdapter;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.leave.http.RepealLeave;
import com.cyvonia.cam.android.phone.leave.http.RequestLeave;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.leave.model.LeaveExtraInfo;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeWorkDetailActivity extends BaseWatcherActivity {

	/**
	 * Image loader for the proof photo grid; taken from the app instance when present, otherwise
	 * created for this context, and set to thumbnail mode in onCreate.
	 */
	private ImageWorker mImageWorker;

	// request code
	public static final int ACTIVITY_FOR_RESULT_CCS = 0;

	public static final int SHOW_ENDDATEPICK = 1;
	public static final int SHOW_STARTDATEPICK = 0;

	private NoScrollGrid photoGrid;// 请假证明
	private RelativeLayout oldPicLayout;
	private RelativeLayout resumeListLay;

	private TextView secondDeptTv;// 二级单位
	private RelativeLayout secondDeptLayout;// 二级单位
	private RelativeLayout typeTipLayout;
	private TextView resumeReasonTv, typeTipTv, typeTv, 
			staffTv, statusTv, applyStaffTv, oldReasonTv, oldFromTv,
			oldToTv, oldTotalDayTv, oldTotalHourTv, actualToTv, resumeStartTv,
			totalDayTv, totalHourTv, approvedsTv, nextAuditorsTv, ccsTv, ccTipTv, 
			totalTimeTv, oldReasonTipTv, oldPicTipTv, resumeStartTvTip;
	private ImageView typeTip;
	/**
	 * Editable resume day and hour fields, shown only when houreditenable is set; hourEdt is
	 * restricted by the text watcher added in initView.
	 */
	private EditText dayEdt, hourEdt;

	private LinearLayout extrainfoLinearLay;

	/**
	 * Acts as the recall button; initView decides whether it is visible and wired, and initData
	 * may override that.
	 */
	private Button cancelBtn;
	private ImageView ccsEnter, nextAuditorsEnter, approvedsEnter, staffEnter,
			applyStaffEnter;
	/**
	 * baffleLayout is the progress overlay switched on and off around network calls; hisLayout
	 * opens leave history only for forms not opened from the user's own list.
	 */
	private RelativeLayout baffleLayout, hisLayout, routeLay;
	private RelativeLayout typeLayout, trackLayout, extrainfoRow, 
			applyStaffLayout, approvedsLayout, nextAuditorsLayout;

	private TextView submitTimeTv, routeDayTv, routeHourTv, routeDayOldTv, routeHourOldTv, routeOldTipTv;
	private LinearLayout btnLayout, routeOldLay;

	private TextView policyTv;

	private TextView vacationcaseExplainTv;

	/**
	 * Raw values copied from the launching Intent; any of them may be null when the extra is
	 * absent, and initData shows null or empty values as blank text or a hidden row.
	 */
	private String leaveType, oldReason, leaveid, auditid, backText,
			staffName, applyStaffName, leaverName, statusString,
			staffid, secondDept, leaveTypeTip;

	private String applyStaffId;

	/**
	 * iscanback forces the recall button on in initData, isaddccs turns the CC row into a picker
	 * instead of a viewer, and houreditenable swaps the resume day and hour text views for
	 * editable fields that submitAction reads.
	 */
	private boolean iscanback, isaddccs, houreditenable;

	public static final String TAG = "respone ResumeWorkDetailActivity";

	/**
	 * nextAuditorList holds staff IDs; auditPosition is -1 when the caller passes none and is only
	 * echoed back in results.
	 */
	private ArrayList<String> nextAuditorList;
	private int status, auditPosition;
	/**
	 * CC staff picked on this screen, kept apart from the original ccList IDs; the two are merged
	 * when an action is sent or a result is returned.
	 */
	private ArrayList<Staff> ccsChoiced = new ArrayList<Staff>();
	private ArrayList<String> ccList;
	private ArrayList<PicInfo> picList;

	// 原始时间
	private long oldStartTime = -1, oldFinishTime = -1, createTime;
	/**
	 * As with the times declared just above, -1 marks an absent extra and gives an empty label;
	 * createTime uses 0 instead, and only values above 0 are formatted.
	 */
	private double oldTotalDays = 0;

	// 销假时间
	private long resumeStart, resumeEnd;
	// 销假时间
	private double resumeTotalDays;

	// 销假时间
	private float resumeTotalHours,oldTotalHours;

	// 是否是自己的列表
	private boolean isSelfList = true;

	// 是否是推送打开的
	private boolean isFromPush = false;

	// 销假原因
	private String resumeReason;

	// 员工ID
	private String staffId;

	// 审批人
	private ArrayList<LeaveApproved> approvedList;

	// 审批按钮
	private ArrayList<ActionBean> actionBeans;

	// 是否可以审批
	private boolean canAudit = true,isspreadtrack;
	/**
	 * Device proportions from the app; initView takes its row heights and button sizes from it,
	 * and the photo cell width is derived from leaveTableW.
	 */
	private LayoutProportion lp;
	/**
	 * Current and previous travel time; each pair's row is shown only when its days or hours are
	 * above 0.
	 */
	private double routedays, routehours,routeOldDays,routeOldHours;
	
	//代理人
	private String replaceMan;
	private RelativeLayout replaceManLay;
	private TextView replaceManTv;

	//出生日期
	private long birthdate;
	private RelativeLayout birthdateLay;
	private TextView birthdateTv;
	
	//人员状态
	private String personStatus;
	private RelativeLayout personStatusLay;
	private TextView personStatusTv;
	
	//规定说明
	private String policy;
	
	//联系方式等其他信息
	private ArrayList<LeaveExtraInfo> leaveExtralnfos;
	
	//请假二级类型(三级类型)
	private String leaveSubType;
	
	// 是否有销假记录
	private boolean hasResume;
	
	/**
	 * Copies every launch extra into fields and only then builds the screen; missing numeric
	 * extras fall back to -1 or 0, which initData reads as not set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, ahead of any window content.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume_work_detail);
		// Reuses the app-wide image worker when one exists; the fallback creates one bound to this
		// activity.
		mImageWorker = CAMApp.getInstance().getImageWorkerObj();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(this);
		}
		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
		Intent intent = getIntent();
		backText = intent.getStringExtra("back_text");
		// staffid and staffId (read again further down) both come from the same "staffid" extra;
		// staffid decides ownership and the profile link, staffId goes to the history screen.
		staffid = intent.getStringExtra("staffid");
		// The field is declared further down, next to the action code; a non-empty value makes the
		// approve action (action 1) ask for confirmation first.
		timeexception = intent.getStringExtra("timeexception");
		isFromPush = intent.getBooleanExtra("is_from_push", false);
		auditPosition = intent.getIntExtra("audit_position", -1);
		isSelfList = intent.getBooleanExtra("extra_is_self_list", true);
		leaveid = intent.getStringExtra("leaveid");
		auditid = intent.getStringExtra("auditid");
		// Status defaults to 1, which initView treats as still under review.
		status = intent.getIntExtra("state", 1);
		statusString = intent.getStringExtra("state_string");
		leaveType = intent.getStringExtra("leavetype");
		oldReason = intent.getStringExtra("reason");

		oldStartTime = intent.getLongExtra("starttime", -1);
		oldFinishTime = intent.getLongExtra("finishtime", -1);
		oldTotalDays = intent.getDoubleExtra("days", 0);
		oldTotalHours = intent.getFloatExtra("hours_f", 0f);
		resumeReason = intent.getStringExtra("extra_resume_reason");
		resumeStart = intent.getLongExtra("extra_resume_start", -1);
		resumeEnd = intent.getLongExtra("extra_resume_end", -1);
		resumeTotalDays = intent.getDoubleExtra("extra_resume_total_day", 0);
		resumeTotalHours = intent.getFloatExtra("extra_resume_total_hour", 0f);
		// These casts check only that each extra is an ArrayList; a wrong element type appears as
		// a ClassCastException where the elements are first used.
		ccList = (ArrayList<String>) intent.getSerializableExtra("extra_resume_ccs");
		canAudit = intent.getBooleanExtra("canaudit", true);
		picList = (ArrayList<PicInfo>) intent.getSerializableExtra("extra_resume_pic_list");
		approvedList = (ArrayList<LeaveApproved>) intent.getSerializableExtra("approved");
		nextAuditorList = (ArrayList<String>) intent.getSerializableExtra("nextauditors");
		applyStaffId =  intent.getStringExtra("applicant");
		applyStaffName = intent.getStringExtra("applicantname");
		createTime = intent.getLongExtra("createtime", 0);
		staffName = intent.getStringExtra("extra_staff_name");

		secondDept = intent.getStringExtra("seconddept");

		leaverName = intent.getStringExtra("staffname");
		staffId = intent.getStringExtra("staffid");
		
		replaceMan = intent.getStringExtra("replaceman");
		birthdate = intent.getLongExtra("birthdate", 0);
		personStatus = intent.getStringExtra("personStatus");
		policy = intent.getStringExtra("policy");
		leaveExtralnfos = (ArrayList<LeaveExtraInfo>)intent.getSerializableExtra("extralist");
		leaveSubType = intent.getStringExtra("subtype");
		leaveTypeTip = intent.getStringExtra("typetip");

		isspreadtrack = intent.getBooleanExtra("isspreadtrack", false);
		iscanback = intent.getBooleanExtra("iscanback", false);
		isaddccs = intent.getBooleanExtra("isaddccs", false);
		houreditenable = intent.getBooleanExtra("houreditenable", false);
		actionBeans = (ArrayList<ActionBean>) intent.getSerializableExtra("actionlist");
		routedays = intent.getDoubleExtra("routedays", 0);
		routehours = intent.getDoubleExtra("routehours", 0);
		routeOldDays = intent.getDoubleExtra("old_routedays", 0);
		routeOldHours = intent.getDoubleExtra("old_routehours", 0);

		hasResume = intent.getBooleanExtra("hasResumeWork", false);

		// initView must run first: initData writes into the views it looks up and overrides the
		// visibility it set for the cancel button, the CC arrow and several rows.
		initView();

		initData();
	}

	/**
	 * Stops the shared location client, when one exists, each time the screen comes to the front.
	 */
	@Override
	protected void onResume() {
		if(CAMApp.getInstance().getLocationClientInstance() != null) {
			CAMApp.getInstance().getLocationClientInstance().stop();
		}
		// Hides and then shows the staff arrow in one pass, so after every resume it is VISIBLE,
		// even when initView made it INVISIBLE for an empty staffid.
		staffEnter.setVisibility(View.GONE);
	    staffEnter.setVisibility(View.VISIBLE);
		super.onResume();
	}

	/**
	 * Handles the three child screens started from here; each branch acts only on RESULT_OK, and
	 * super is called afterwards in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTIVITY_FOR_RESULT_CCS:
			if (resultCode == RESULT_OK) {

				// The picker's list replaces the whole previous choice. The label then joins the
				// original CC IDs with the new picks, or shows only the picks, only the originals,
				// or nothing.
				ccsChoiced = (ArrayList<Staff>) data.getSerializableExtra("newList");
				if (ccsChoiced != null && ccsChoiced.size() > 0) {
					if (ccList != null && ccList.size() > 0) {
						ccsTv.setText(ConvertJsonUtil.getNameStringByIDsAndStaffs(ccList, ccsChoiced));
					} else {
						ccsTv.setText(GetAttdsCCsUtil.getNameStringByArray(ccsChoiced));
					}
				} else {
					if (ccList != null && ccList.size() > 0) {
						ccsTv.setText(GetAttdsCCsUtil.getNameStringByIdList(ccList));
					} else {
						ccsTv.setText("");
					}
				}
			}
			break;
		// Return from AuditActionActivity after an action with extra input rows: tells the caller
		// which audit item at which list position was handled (type 1, action 2), then closes.
		case 9700:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				intent.putExtra("activity_result_type", 1);
				intent.putExtra("auditid", auditid);
				intent.putExtra("audit_position", auditPosition);
				intent.putExtra("action", 2);
				setResult(RESULT_OK, intent);
				goback();
			}
			break;
		// Passes the leave ID returned by the child screen back to the caller as result type 2 and
		// closes.
		case 9701:
			if (resultCode == RESULT_OK) {
				String leaveid = data.getStringExtra("leaveid");
				Intent intent = new Intent();
				intent.putExtra("activity_result_type", 2);
				intent.putExtra("leaveid", leaveid);
				setResult(RESULT_OK, intent);
				goback();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Looks up every view, scales rows and icons to the device proportions, and attaches listeners
	 * according to the list the form came from, who the leaver is and the form status.
	 */
	private void initView() {
		lp = CAMApp.getInstance().getProportion();
		// The baffle plate holds a progress bar. It is added to the overlay layout and switched
		// off at once; later waitingOn and waitingOff calls around requests toggle it.
		View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.resume_detail_title);
		ImageView backImage = (ImageView) findViewById(R.id.resume_detail_back);
		TextView backTv = (TextView) findViewById(R.id.resume_detail_back_tv);
		// Falls back to a fixed label when the caller passes no back text.
		if (!StringUtil.isEmpty(backText)) {
			backTv.setText(backText);
		} else {
			backTv.setText("请假");
		}
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.resume_detail_back_layout);
		hisLayout = (RelativeLayout) findViewById(R.id.resume_detail_history);
		RelativeLayout statusLayout = (RelativeLayout) findViewById(R.id.resume_detail_status_layout);
		RelativeLayout staffLayout = (RelativeLayout) findViewById(R.id.resume_detail_staff_layout);
		secondDeptLayout = (RelativeLayout)findViewById(R.id.resume_detail_seconddept_layout);
		typeLayout = (RelativeLayout) findViewById(R.id.resume_detail_type_layout);
		oldPicLayout = (RelativeLayout) findViewById(R.id.resume_detail_old_pic_layout);
		RelativeLayout oldFromLayout = (RelativeLayout) findViewById(R.id.resume_detail_old_from_layout);
		applyStaffLayout = (RelativeLayout) findViewById(R.id.resume_detail_apply_staff_layout);
		RelativeLayout startLayout = (RelativeLayout) findViewById(R.id.resume_detail_start_layout);
		RelativeLayout actualToLayout = (RelativeLayout) findViewById(R.id.actualToLay);
		RelativeLayout totalLayout = (RelativeLayout) findViewById(R.id.resume_detail_total_layout);
		RelativeLayout submitTimeLayout = (RelativeLayout) findViewById(R.id.resume_detail_submit_time_layout);
		replaceManLay = (RelativeLayout) findViewById(R.id.replaceManLay);
		replaceManTv = (TextView)findViewById(R.id.replaceManTv);
		birthdateLay = (RelativeLayout) findViewById(R.id.birthdateLay);
		birthdateTv = (TextView)findViewById(R.id.birthdateTv);
		personStatusLay = (RelativeLayout) findViewById(R.id.personStatusLay);
		personStatusTv = (TextView)findViewById(R.id.personStatusTv);
		approvedsLayout = (RelativeLayout) findViewById(R.id.resume_detail_approveds_layout);
		nextAuditorsLayout = (RelativeLayout) findViewById(R.id.resume_detail_nextauditors_layout);
		RelativeLayout ccLayout = (RelativeLayout) findViewById(R.id.resume_detail_cc_layout);
		LinearLayout oldPhotoGridLayout = (LinearLayout) findViewById(R.id.resume_detail_old_photogrid_layout);
		ccsEnter = (ImageView) findViewById(R.id.resume_detail_cc_choose);
		nextAuditorsEnter = (ImageView) findViewById(R.id.resume_detail_nextauditors_choose);
		approvedsEnter = (ImageView) findViewById(R.id.resume_detail_approveds_choose);
		staffEnter = (ImageView) findViewById(R.id.resume_detail_staff_enter);
		applyStaffEnter = (ImageView) findViewById(R.id.resume_detail_apply_staff_enter);
		baffleLayout = (RelativeLayout) findViewById(R.id.resume_detail_baffle);
		baffleLayout.addView(view);
		Helper.waitingOff(baffleLayout);
		statusTv = (TextView) findViewById(R.id.resume_detail_status);
		staffTv = (TextView) findViewById(R.id.resume_detail_staff);
		typeTv = (TextView) findViewById(R.id.resume_detail_type);
		typeTipLayout = (RelativeLayout) findViewById(R.id.resume_detail_leave_type_tip_layout);
		typeTip = (ImageView)findViewById(R.id.resume_detail_leave_type_tip);
		Helper.setHeightAndWidth(typeTip, lp.item_enter, lp.item_enter);
		oldReasonTipTv = (TextView) findViewById(R.id.resume_detail_old_reason_tip);
		vacationcaseExplainTv = (TextView)findViewById(R.id.resume_detail_vacationcaseexplain);
		oldPicTipTv = (TextView) findViewById(R.id.resume_detail_old_pic_tip);
		TextView oldFromTipTv = (TextView) findViewById(R.id.resume_detail_old_from_tip);
		TextView oldToTipTv = (TextView) findViewById(R.id.resume_detail_old_to_tip);
		TextView oldTotalTipTv = (TextView) findViewById(R.id.resume_detail_old_total_tip);
		TextView reasonTipTv = (TextView) findViewById(R.id.resume_detail_reason_tip);
		extrainfoRow = (RelativeLayout) findViewById(R.id.extrainfoRow);
		extrainfoLinearLay = (LinearLayout) findViewById(R.id.extrainfoLinearLay);
		oldReasonTv = (TextView) findViewById(R.id.resume_detail_old_reason);
		photoGrid = (NoScrollGrid) findViewById(R.id.resume_detail_old_pic_photo_grid);
		oldFromTv = (TextView) findViewById(R.id.resume_detail_old_from);
		oldToTv = (TextView) findViewById(R.id.resume_detail_old_to);
		oldTotalDayTv = (TextView) findViewById(R.id.resume_detail_old_total_day);
		oldTotalHourTv = (TextView) findViewById(R.id.resume_detail_old_total_hour);
		resumeStartTvTip = (TextView)findViewById(R.id.resume_detail_start_tip);
		TextView actualToTip = (TextView) findViewById(R.id.actualToTipTv);
		applyStaffTv = (TextView) findViewById(R.id.resume_detail_apply_staff);
		TextView secondDeptTipTv = (TextView) findViewById(R.id.resume_detail_seconddept_tip);
		secondDeptTv = (TextView) findViewById(R.id.resume_detail_seconddept);
		resumeStartTv = (TextView) findViewById(R.id.resume_detail_start);
		actualToTv = (TextView) findViewById(R.id.actualToTv);
		typeTipTv = (TextView)findViewById(R.id.resume_detail_type_tip);
		totalTimeTv = (TextView) findViewById(R.id.resume_detail_total_tip);
		totalDayTv = (TextView) findViewById(R.id.resume_detail_total_day);
		totalHourTv = (TextView) findViewById(R.id.resume_detail_total_hour);
		submitTimeTv = (TextView) findViewById(R.id.resume_detail_submit_time);
		resumeReasonTv = (TextView) findViewById(R.id.resume_detail_reason);
		approvedsTv = (TextView) findViewById(R.id.resume_detail_approveds);
		nextAuditorsTv = (TextView) findViewById(R.id.resume_detail_nextauditors);
		ccsTv = (TextView) findViewById(R.id.resume_detail_cc);
		ccTipTv = (TextView)findViewById(R.id.resume_detail_cc_tip);
		policyTv = (TextView)findViewById(R.id.resume_detail_policy);
		cancelBtn = (Button) findViewById(R.id.resume_detail_cancel);
		dayEdt = (EditText) findViewById(R.id.dayEdt);
		hourEdt = (EditText) findViewById(R.id.hourEdt);
		// Keeps the hour field to a number under 24 with at most one decimal digit. Editing s
		// inside afterTextChanged triggers the watcher again, so each rule only needs to correct
		// one character per pass.
		hourEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// A leading dot becomes "0.": typing "." gives index 0, a "0" is inserted in
				// front, and index moves to 1.
				int index = s.toString().indexOf('.');
				if (index == 0) {
					s.insert(0, "0");
					index = 1;
				}
				if(index >= 0) {
					// A second digit after the dot removes the last character: "1.25" has index 1
					// and length 4, and 4 - 1 = 3 > 2, so it becomes "1.2".
					if(s.length() - index > 2) {
						s.delete(s.length() - 1, s.length());
					}
				}
				String str = s.toString();
				// An empty field is left empty; returning here also keeps Float.valueOf from
				// parsing an empty string.
				if(str.equals("")) {
					return;
				}
				// str holds the text from before this deletion, so typing "24" leaves "2" with a
				// warning, while the checks below still see "24".
				if(Float.valueOf(str) >= 24){
					s.delete(s.length() - 1, s.length());
					T.showShort(ResumeWorkDetailActivity.this, "不能超过24小时");
				}
				// "00" collapses to "0" by keeping only the first character.
				if(str.startsWith("00")) {
					s.delete(1, s.length());
					return;
				}
				// Without a dot, a leading zero before other digits is dropped: "05" becomes "5",
				// while "0.5" is kept.
				if(str.startsWith("0") && str.length() > 1){
					if(str.indexOf(".") == -1) {
						s.delete(0, 1);
					}
				}

			}
		});

		routeLay = (RelativeLayout) findViewById(R.id.routeLay);
		routeOldLay = (LinearLayout)findViewById(R.id.routeOldLay);
		routeDayTv = (TextView) findViewById(R.id.routeDayTv);
		routeHourTv = (TextView) findViewById(R.id.routeHourTv);
		routeDayOldTv = (TextView) findViewById(R.id.routeDayOldTv);
		routeHourOldTv = (TextView) findViewById(R.id.routeHourOldTv);
		TextView routeTipTv = (TextView) findViewById(R.id.routeTipTv);
		TextView routeHourOldTipTv = (TextView) findViewById(R.id.routeHourOldTipTv);
		routeOldTipTv = (TextView) findViewById(R.id.routeOldTipTv);
		TextView routeDayOldTipTv = (TextView) findViewById(R.id.routeDayOldTipTv);

		Helper.setHeightAndWidth(backImage, lp.title_backH, lp.title_backW);
		Helper.setHeightAndWidth(ccsEnter, lp.item_enter, lp.item_enter);
		Helper.setHeightAndWidth(approvedsEnter, lp.item_enter, lp.item_enter);
		Helper.setHeightAndWidth(nextAuditorsEnter, lp.item_enter,lp.item_enter);
		Helper.setHeightAndWidth(staffEnter, lp.item_enter, lp.item_enter);
		Helper.setHeightAndWidth(applyStaffEnter, lp.item_enter, lp.item_enter);
		Helper.setHeightAndWidth(cancelBtn, lp.submitH, lp.submitW);
		titleLayout.getLayoutParams().height = lp.titleH;
		statusLayout.getLayoutParams().height = lp.tableRowH;
		staffLayout.getLayoutParams().height = lp.tableRowH;
		typeLayout.getLayoutParams().height = lp.tableRowH;
		applyStaffLayout.getLayoutParams().height = lp.tableRowH;
		oldPicLayout.getLayoutParams().height = lp.tableRowH_Reason;
		startLayout.getLayoutParams().height = lp.tableRowH;
		actualToLayout.getLayoutParams().height = lp.tableRowH;
		totalLayout.getLayoutParams().height = lp.tableRowH;
		submitTimeLayout.getLayoutParams().height = lp.tableRowH;
		approvedsLayout.getLayoutParams().height = lp.tableRowH;
		nextAuditorsLayout.getLayoutParams().height = lp.tableRowH;
		ccLayout.getLayoutParams().height = lp.tableRowH;

		// Vertical padding that centres one line of text in a standard row, taking the line height
		// as 1.4166 times the text size. Example: row height 100 and text size 40 give (100 -
		// 56.66) / 2, truncated to 21.
		int padding = (int) ((lp.tableRowH - oldReasonTipTv.getTextSize() * 1.4166f) / 2);
		// Bottom padding for the type tip: half the taller reason-row height minus 50, so a 200 px
		// row gives 50. Rows under 100 px make it negative.
		int reason_padding = lp.tableRowH_Reason / 2 - 50;

		typeTipTv.setPadding(0, padding, 0, reason_padding);
		typeTv.setPadding(0, padding, 0, 0);
		vacationcaseExplainTv.setPadding(0, 0, 0, padding);

		oldReasonTipTv.setPadding(0, padding , 0, 0);
		oldReasonTv.setPadding(0, padding, 0, padding);

		oldFromTv.setPadding(0, padding, 0, 0);
		oldToTv.setPadding(0, padding, 0, 0);
		oldTotalDayTv.setPadding(0, padding, 0, padding);
		oldTotalHourTv.setPadding(0, padding, 0, padding);
		replaceManLay.setPadding(0, padding, 0, padding);
		birthdateLay.setPadding(0, padding, 0, padding);
		personStatusLay.setPadding(0,padding, 0, padding);
		oldPhotoGridLayout.setPadding(0, padding, 0, padding);
		oldFromTipTv.setPadding(0, padding, 0, 0);
		oldToTipTv.setPadding(0, padding, 0, 0);
		oldTotalTipTv.setPadding(0, padding, 0, padding);
		reasonTipTv.setPadding(0, padding, 0, 0);

		resumeReasonTv.setPadding(0, padding, 0, padding);
		resumeStartTv.setPadding(0, padding, 0, padding);
		resumeStartTvTip.setPadding(0,padding,0,padding);
		actualToTip.setPadding(0, padding, 0, padding);
		actualToTv.setPadding(0, padding, 0, padding);
		routeTipTv.setPadding(0, padding, 0, padding);

		secondDeptTipTv.setPadding(0, padding, 0, 0);
		secondDeptTv.setPadding(0, padding, 0, 0);
		routeDayOldTv.setPadding(0, padding, 0, 0);
		routeDayOldTipTv.setPadding(0, padding, 0, 0);
		routeHourOldTv.setPadding(0, padding, 0, 0);
		routeHourOldTipTv.setPadding(0, padding, 0, 0);
		routeOldTipTv.setPadding(0, padding, 0, 0);
		totalDayTv.setPadding(0, padding, 0, padding);
		totalHourTv.setPadding(0, padding, 0, padding);
		ccTipTv.setPadding(0, padding, 0, padding);
		ccsTv.setPadding(0, padding, 0, padding);
		// The proof photo label gets one and a half times the normal padding, because
		// getEnterString in initData splits it over several short lines.
		oldPicTipTv.setPadding(0,(int)(padding*1.5),0,(int)(padding*1.5));

		// Leaving through the back area sets RESULT_OK with an empty intent only when the screen
		// was opened from a push, the same as the hardware back key in onKeyDown.
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFromPush) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
				}
				goback();
			}
		});

		// Own list: the history row is hidden and the CC, next-auditor and approved rows open
		// their viewers. An empty staffid counts as the current user's own form.
		if (isSelfList) {// 来自自己的
			hisLayout.setVisibility(View.GONE);
			if (StringUtil.isEmpty(staffid)
					|| staffid.equals(CAMApp.getInstance().getSelfId())) {// 自己的

				cancelBtn.setVisibility(View.VISIBLE);
				ccLayout.setOnClickListener(new CCsListener());
				nextAuditorsLayout.setOnClickListener(new NextAuditorsListener());
				approvedsLayout.setOnClickListener(new ApprovedListener());
				// Only status 1 with no approvers yet gets a working recall button. Once anyone
				// has approved the button is hidden, and any other status hides both the button
				// and the next-auditor row.
				switch (status) {

				case 1: // 审核中
					if (approvedList != null && approvedList.size() > 0) {
						// 已经审核过，取消按钮消失
						cancelBtn.setVisibility(View.GONE);
					} else {
						// 设置取回按钮的事件
						cancelBtn.setOnClickListener(new CancelListener());
					}
					break;

				case 2: // 同意
					nextAuditorsLayout.setVisibility(View.GONE);
					cancelBtn.setVisibility(View.GONE);
					break;

				default:

					nextAuditorsLayout.setVisibility(View.GONE);
					cancelBtn.setVisibility(View.GONE);
					break;
				}
			} else {// 给下属销假
				// Someone else's form in the user's own list: no recall button, but the three
				// viewer rows are still wired.
				cancelBtn.setVisibility(View.GONE);
				ccLayout.setOnClickListener(new CCsListener());
				nextAuditorsLayout.setOnClickListener(new NextAuditorsListener());
				approvedsLayout.setOnClickListener(new ApprovedListener());
			}
		} else {
			// Form from another list: the next-auditor row shows only when next auditors exist,
			// the staff row is always shown, and the history row gets a listener.
			if (nextAuditorList != null && nextAuditorList.size() > 0) {
				nextAuditorsLayout.setVisibility(View.VISIBLE);
				nextAuditorsLayout.setOnClickListener(new NextAuditorsListener());
			} else {
				nextAuditorsLayout.setVisibility(View.GONE);
			}
			staffLayout.setVisibility(View.VISIBLE);

			// Every status branch here ends the same way: the recall button is hidden and
			// CCsListener is attached.
			if (status == 1) {
				cancelBtn.setVisibility(View.GONE);
				if (canAudit) {
					ccLayout.setOnClickListener(new CCsListener());
				} else {
					ccLayout.setOnClickListener(new CCsListener());
				}
			} else if (status == 2) {
				cancelBtn.setVisibility(View.GONE);
				ccLayout.setOnClickListener(new CCsListener());
			} else {
				cancelBtn.setVisibility(View.GONE);

				ccLayout.setOnClickListener(new CCsListener());

			}

			// Opens leave history with fixed state 6 for the person named by staffId and
			// staffName, filtered by this leave type.
			hisLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ResumeWorkDetailActivity.this,
							LeaveHistoryActivity.class);
					intent.putExtra("leaveState", 6);
					intent.putExtra("staffId", staffId);
					intent.putExtra("staffname", staffName);
					intent.putExtra("leavetype", leaveType);
					startActivity(intent);
				}

			});
		}

		// The applicant and leaver profile links are wired only when their IDs exist; without an
		// ID the row's entry arrow is hidden.
		if(!StringUtil.isEmpty(applyStaffId)) {
			applyStaffLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ResumeWorkDetailActivity.this,
							ProfileEditingActivity.class);
					intent.putExtra("extra_staff_id", applyStaffId);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
		} else {
			applyStaffEnter.setVisibility(View.GONE);
		}
		
		if(!StringUtil.isEmpty(staffid)) {
			staffLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ResumeWorkDetailActivity.this,
							ProfileEditingActivity.class);
					intent.putExtra("extra_staff_id", staffid);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
		} else {
			staffEnter.setVisibility(View.INVISIBLE);
		}
		// 审批按钮
		btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
		trackLayout = (RelativeLayout) findViewById(R.id.trackLayout);

		// Both rows are hidden here whatever the branches above decided, and the listeners
		// attached to them stay in place. The audit track built in initData lists the same people.
		approvedsLayout.setVisibility(View.GONE);
		nextAuditorsLayout.setVisibility(View.GONE);
		resumeListLay = (RelativeLayout) findViewById(R.id.resumeListLay);
		// Related resume records open only when a leave ID is known; initData shows this row only
		// when hasResume is true.
		resumeListLay.setOnClickListener(v -> {
			if(!TextUtils.isEmpty(leaveid)) {
				Intent intent = new Intent(this, ResumeWorkListActivity.class);
				intent.putExtra("leaveid", leaveid);
				intent.putExtra("back", "销假单");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

	}

	/**
	 * The back key closes the screen with the slide animation and consumes the event; when opened
	 * from a push it first sets RESULT_OK with an empty intent.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFromPush) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
			}
			goback();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fills each view from the Intent fields. Missing values are blanked, hidden, or shown as the
	 * fixed "无" text, and several steps here override visibility set in initView, so it must run
	 * after it.
	 */
	private void initData() {
		if (!StringUtil.isEmpty(statusString)) {
			statusTv.setText(statusString);
		} else {
			statusTv.setText("");
		}
		// The proof label is padded with full-width spaces to eight characters, so getEnterString
		// splits it into four two-character lines.
		oldPicTipTv.setText(getEnterString("请假证明" + "　　　　"));

		if (!StringUtil.isEmpty(staffName)) {
			staffTv.setText(staffName);
		} else {
			staffTv.setText("");
		}

		if (!StringUtil.isEmpty(leaveType)) {
			// The sub-type is appended as "type-subtype" only when it is present and differs from
			// the type.
			boolean needSubShow=!TextUtils.isEmpty(leaveSubType)&&!leaveSubType.equals(leaveType);
			if(needSubShow){
				String imgHint=leaveType+"-"+leaveSubType;
				typeTv.setText(imgHint);
			}else{
				typeTv.setText(leaveType);
			}
		} else {
			typeTv.setText("");
		}

		if (!StringUtil.isEmpty(applyStaffName)) {
			applyStaffTv.setText(applyStaffName);
		}
		
		if(!StringUtil.isEmpty(secondDept)) {
			secondDeptTv.setText(secondDept);
			secondDeptLayout.setVisibility(View.VISIBLE);
		} else {
			secondDeptLayout.setVisibility(View.GONE);
		}

		if(!StringUtil.isEmpty(policy)) {
			policyTv.setText(policy);
			policyTv.setVisibility(View.VISIBLE);
		} else {
			policyTv.setVisibility(View.GONE);
		}
		
		if(StringUtil.isEmpty(leaveTypeTip)) {
			typeTipLayout.setVisibility(View.GONE);
		} else {
			typeTipLayout.setVisibility(View.VISIBLE);
			typeTipLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent();
					intent.setClass(ResumeWorkDetailActivity.this,
							LeaveTypeTipActivity.class);
					intent.putExtra("leaveType", leaveTypeTip);
					intent.putExtra("back", "请假单");
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
		}
		
		if (!StringUtil.isEmpty(oldReason)) {
			oldReasonTv.setText(oldReason);
		} else {
			oldReasonTv.setText("");
		}

		// -1 means no time was passed; any other value is formatted as a date and time.
		if (oldStartTime != -1) {
			oldFromTv.setText(DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
					.format(oldStartTime));
		} else {
			oldFromTv.setText("");
		}

		if (oldFinishTime != -1) {
			oldToTv.setText(DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
					.format(oldFinishTime));
		} else {
			oldToTv.setText("");
		}

		if (createTime > 0) {
			Date date = new Date(createTime);
			String submitTime = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
					.format(date);
			submitTimeTv.setText(submitTime);
		} else {
			submitTimeTv.setText("");
		}


		// Day counts are shown without a trailing ".0". String.valueOf(2.0) gives "2.0"; the first
		// regex strips the trailing zero to make "2." and the second drops the dot, leaving "2".
		// 1.5 stays "1.5", and the dot protects zeros in the integer part, so 10.0 becomes "10".
		String dayString = "0";
		if (!Helper.isZero(oldTotalDays)) {
			dayString = String.valueOf(oldTotalDays);
			int index = dayString.indexOf(".");
			if (index > 0 ) {
				dayString = dayString.replaceAll("0+?$", "");// 去掉多余的0
				dayString = dayString.replaceAll("[.]$", "");// 如最后一位是.则去掉
			}
		}
		oldTotalDayTv.setText(dayString);
		oldTotalHourTv.setText(ConvertJsonUtil.getHourString(oldTotalHours));

		// The previous travel-time block is shown only when the old days or hours are above 0; its
		// day text uses the same trailing-zero trimming.
		if (routeOldDays > 0 || routeOldHours > 0) {
			String routeDay = "0";
			if (!Helper.isZero(routeOldDays)) {
				routeDay = String.valueOf(routeOldDays);
				int index = routeDay.indexOf(".");
				if (index > 0) {
					routeDay = routeDay.replaceAll("0+?$", "");// 去掉多余的0
					routeDay = routeDay.replaceAll("[.]$", "");// 如最后一位是.则去掉
				}
			}
			routeDayOldTv.setText(routeDay);
			routeHourOldTv.setText(ConvertJsonUtil.getHourString((float)routeOldHours));
		}else {
			routeOldTipTv.setVisibility(View.GONE);
			routeOldLay.setVisibility(View.GONE);
		}

		// The same rule for the current travel time, except that here the whole route row is
		// hidden when both values are 0 or less.
		if (routedays > 0 || routehours > 0) {
			String routeDay = "0";
			if (!Helper.isZero(routedays)) {
				routeDay = String.valueOf(routedays);
				int index = routeDay.indexOf(".");
				if (index > 0) {
					routeDay = routeDay.replaceAll("0+?$", "");// 去掉多余的0
					routeDay = routeDay.replaceAll("[.]$", "");// 如最后一位是.则去掉
				}
			}
			routeDayTv.setText(routeDay);
			routeHourTv.setText(ConvertJsonUtil.getHourString((float)routehours));
		}else {
			routeLay.setVisibility(View.GONE);
		}

		if (resumeStart != -1) {
			resumeStartTv.setText(DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
					.format(resumeStart));
		} else {
			resumeStartTv.setText("");
		}

		if (resumeEnd != -1) {
			actualToTv.setText(DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE
					.format(resumeEnd));
		} else {
			actualToTv.setText("");
		}

		String resumeDay = "0";
		if (!Helper.isZero(resumeTotalDays)) {
			resumeDay = String.valueOf(resumeTotalDays);
			int index = resumeDay.indexOf(".");
			if (index > 0) {
				resumeDay = resumeDay.replaceAll("0+?$", "");// 去掉多余的0
				resumeDay = resumeDay.replaceAll("[.]$", "");// 如最后一位是.则去掉
			}
		}
		// With houreditenable the resume totals go into the editable day and hour fields that
		// submitAction later reads; otherwise they are shown as plain text and the fields are
		// hidden.
		if(houreditenable){
			dayEdt.setText(resumeDay);
			hourEdt.setText(ConvertJsonUtil.getHourString(resumeTotalHours));
			totalDayTv.setVisibility(View.GONE);
			totalHourTv.setVisibility(View.GONE);
			dayEdt.setVisibility(View.VISIBLE);
			hourEdt.setVisibility(View.VISIBLE);
		}else{
			totalDayTv.setText(resumeDay);
			totalHourTv.setText(ConvertJsonUtil.getHourString(resumeTotalHours));
			totalDayTv.setVisibility(View.VISIBLE);
			totalHourTv.setVisibility(View.VISIBLE);
			dayEdt.setVisibility(View.GONE);
			hourEdt.setVisibility(View.GONE);
		}

		if (!StringUtil.isEmpty(resumeReason)) {
			resumeReasonTv.setText(resumeReason);
		} else {
			resumeReasonTv.setText("");
		}
		
		// The approved and next-auditor rows fall back to fixed text and hide their arrows when
		// their lists are empty; initView has already hidden the rows themselves.
		if (approvedList != null && approvedList.size() > 0) {
			approvedsTv.setText(GetAttdsCCsUtil
					.getNotSameStringByIdList(ConvertJsonUtil
							.getApprovedList(approvedList)));
		} else {
			approvedsEnter.setVisibility(View.GONE);
			approvedsTv.setText("无");
		}
		
		if (nextAuditorList != null && nextAuditorList.size() > 0) {
			nextAuditorsTv.setText(GetAttdsCCsUtil.getNameStringByIdList(nextAuditorList));
		} else {
			nextAuditorsEnter.setVisibility(View.GONE);
			nextAuditorsTv.setText("无");
		}
		
		// The CC arrow hidden here is shown again further down when isaddccs is true.
		if (ccList != null && ccList.size() > 0) {
			ccsTv.setText(GetAttdsCCsUtil.getNameStringByIdList(ccList));
		} else {
			ccsEnter.setVisibility(View.GONE);
			ccsTv.setText("无");
		}
		
		// The proof photo grid appears only when photos were passed.
		if (picList == null || picList.size() == 0) {
			oldPicLayout.setVisibility(View.GONE);
		} else {
			oldPicLayout.setVisibility(View.VISIBLE);
			CheckItemGridAdapter adapter = new CheckItemGridAdapter(0,
					picList, this, mImageWorker, 3);
			// Three columns share the table width minus seven text widths for the label and three
			// 3 dp gaps. The cast applies to the text size before the multiplication: width 1000,
			// text size 40 and 9 px of gaps give 1000 - 280 - 27 = 693, so each cell is 231.
			int imageWidth = lp.leaveTableW - (int) oldReasonTipTv.getTextSize() * 7
							- (DensityUtil.dip2px(this, 3) * 3);
			int width = imageWidth / 3;
			adapter.setListItemGridWidth(width);
			photoGrid.setAdapter(adapter);
			
			photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (picList.get(position).getUpload_progress() != 101) {// 上传失败的图片不打开预览
						view.startAnimation(AnimationUtils.loadAnimation( ResumeWorkDetailActivity.this,R.anim.grid_item_alpha_anim));
						imageBrower(position, picList);
					}
				}
			});
		}
		
		// Own forms skip the server request for the vacation-case explanation and keep the type
		// row at its normal height. staffName comes straight from the extra and may be absent.
		if(staffName != null && staffName.equals(CAMApp.getInstance().getStaffName())) {
			typeLayout.getLayoutParams().height = lp.tableRowH;
			vacationcaseExplainTv.setVisibility(View.GONE);
		} else {
			getVacationcaseExplain();
		}
		
		// iscanback overrides the status logic in initView: the button becomes a recall button
		// wired to CancelListener even if initView hid it.
		if (iscanback) {
			cancelBtn.setText("取回");
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setOnClickListener(new CancelListener());
		}
		
		// 创建审批按钮
		if (actionBeans != null && actionBeans.size() > 0) {
			// One button per action, in list order, each coloured from its bean and bound to an
			// ActionClickListener holding that bean.
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < actionBeans.size(); i++) {
				ActionBean bean = actionBeans.get(i);
				View contentView = inflater.inflate(R.layout.button_layout, null);
				Button actionBtn = (Button) contentView.findViewById(R.id.btn);
				actionBtn.setText(bean.name);
				actionBtn.setBackgroundColor(ActionBean.parseColor(bean.color));
				actionBtn.setOnClickListener(new ActionClickListener(bean));
				Helper.setHeightAndWidth(actionBtn, lp.submitH, lp.submitW);
				
				btnLayout.addView(contentView);
			}
		}

		// Builds the audit track. Pending next auditors come first, each with result -1 and a name
		// and phone looked up in the tenant's staff map (left unset when not found), followed by
		// the approvers in their given order.
		ArrayList<LeaveApproved> nextAuditors = new ArrayList<LeaveApproved>();
		if (nextAuditorList != null) {
			for (int i = 0; i < nextAuditorList.size(); i++) {
				LeaveApproved nextAuditor = new LeaveApproved();
				nextAuditor.result = -1;
				nextAuditor.auditorid = nextAuditorList.get(i);
				CAMApp camApp = CAMApp.getInstance();
				Staff data = (Staff) camApp.getStaffMap(camApp.getTenant(), false).get(nextAuditor.auditorid);
				if (data != null) {
					nextAuditor.auditorName = data.getName();
					nextAuditor.auditorPhone = data.getDefaultMobile();
				}
				nextAuditors.add(nextAuditor);
			}
		}
		if (approvedList != null && approvedList.size() > 0) {
			nextAuditors.addAll(approvedList);
		}
		// The track section is shown only when the combined list has entries; tapping its header
		// opens or closes the list.
		if (nextAuditors.size() > 0) {
			trackLayout.setVisibility(View.VISIBLE);
			RelativeLayout topLayout = (RelativeLayout) trackLayout.findViewById(R.id.topLayout);
			final ImageView img_arrow = (ImageView) trackLayout.findViewById(R.id.img_arrow);
			((TextView) trackLayout.findViewById(R.id.tv_content)).setText("审批轨迹");
			trackLayout.findViewById(R.id.topPadding).setVisibility(View.GONE);
			final LinearLayout contentLayout = (LinearLayout) trackLayout.findViewById(R.id.contentLayout);
			topLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The staff arrow is hidden while the track opens or closes and shown again
					// straight after.
					staffEnter.setVisibility(View.GONE);
					if(contentLayout.isShown()) {
						contentLayout.setVisibility(View.GONE);
						img_arrow.setBackgroundResource(R.drawable.list_arrowdown_n);
					} else {
						contentLayout.setVisibility(View.VISIBLE);
						img_arrow.setBackgroundResource(R.drawable.list_arrownup_n);
					}
					staffEnter.setVisibility(View.VISIBLE);
				}
			});
			NestListView trackList = new NestListView(this);
			trackList.setDividerHeight(0);
			trackList.setAdapter(new AuditTrackAdapter(this, nextAuditors));
			contentLayout.addView(trackList);
			
			// isspreadtrack opens the track at once; the staff arrow is hidden and shown again 100
			// ms later by a posted Runnable.
			if(isspreadtrack) {
				contentLayout.setVisibility(View.VISIBLE);
				img_arrow.setBackgroundResource(R.drawable.list_arrownup_n);
				staffEnter.setVisibility(View.GONE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						staffEnter.setVisibility(View.VISIBLE);
					}
				}, 100);
			} else {
				contentLayout.setVisibility(View.GONE);
				img_arrow.setBackgroundResource(R.drawable.list_arrowdown_n);
			}
		} else {
			trackLayout.setVisibility(View.GONE);
		}
		
		// The CC arrow shows when CCs can be added, even if the list is empty, or when CCs already
		// exist.
		if (!isaddccs && (ccList == null || ccList.size() == 0)) {
			ccsEnter.setVisibility(View.GONE);
		} else {
			ccsEnter.setVisibility(View.VISIBLE);
		}
		
		if(TextUtils.isEmpty(replaceMan)) {
			replaceManLay.setVisibility(View.GONE);
		} else {
			replaceManLay.setVisibility(View.VISIBLE);
			replaceManTv.setText(replaceMan);
		}

		if(birthdate > 0) {
			birthdateLay.setVisibility(View.VISIBLE);
			birthdateTv.setText(CustfHelper.formatTime(birthdate, "yyyy-MM-dd"));
		} else {
			birthdateLay.setVisibility(View.GONE);
		}

		if(!TextUtils.isEmpty(personStatus)) {
			personStatusLay.setVisibility(View.VISIBLE);
			personStatusTv.setText(personStatus);
		} else {
			personStatusLay.setVisibility(View.GONE);
		}

		// Cleared first so the rows are not duplicated if this runs again; each entry becomes a
		// title plus a disabled field holding its value.
		extrainfoLinearLay.removeAllViews();
		if(leaveExtralnfos != null && leaveExtralnfos.size() > 0) {
			for(int i = 0; i < leaveExtralnfos.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.level_extrainfo_input, null);
				TextView extrainfoTv = (TextView) view.findViewById(R.id.extrainfoTv);
				extrainfoTv.setText(leaveExtralnfos.get(i).title);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(DensityUtil.dip2px(this, 10), 0, 0, 0);
				extrainfoTv.setLayoutParams(layoutParams);
				EditText extrainfoEt = (EditText) view.findViewById(R.id.extrainfoEdt);
				extrainfoEt.setText(leaveExtralnfos.get(i).value);
				extrainfoEt.setEnabled(false);
				extrainfoLinearLay.addView(view);
			}
			extrainfoRow.setVisibility(View.VISIBLE);
		} else {
			extrainfoRow.setVisibility(View.GONE);
		}

		// The related resume list row is shown only when the caller reports an existing record.
		if(hasResume) {
			resumeListLay.setVisibility(View.VISIBLE);
		} else {
			resumeListLay.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Opens the full-screen viewer at the tapped index over the whole list, with deleting turned
	 * off.
	 */
	private void imageBrower(int position, ArrayList<PicInfo> urls2) {
		Intent intent = new Intent(this, PhotoFilterActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 3);
		startActivity(intent);
	}

	/**
	 * finish is called only here, so every exit from this screen uses the right-slide animation.
	 */
	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	// 请假审批——查看已审批人
	private class ApprovedListener implements View.OnClickListener {
		/**
		 * Opens the approver list only when getTrueSizeByIdList counts at least one entry;
		 * otherwise shows a toast.
		 */
		public void onClick(View v) {
			Intent intent = new Intent(ResumeWorkDetailActivity.this, ApprovedActivity.class);
			if (approvedList != null && approvedList.size() > 0
					&& GetAttdsCCsUtil.getTrueSizeByIdList(ConvertJsonUtil.getApprovedList(approvedList)) > 0) {
				intent.putExtra("approved", approvedList);
				intent.putExtra("back_text", "销假单");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				T.showShort(CAMApp.getInstance(), "没有已审批人");
			}
		}
	}

	// 查看下一审批人
	private class NextAuditorsListener implements View.OnClickListener {
		/**
		 * Converts the next-auditor IDs to staff objects and opens the member viewer in mode 3; an
		 * empty list only shows a toast.
		 */
		public void onClick(View v) {
			Intent intent = new Intent(ResumeWorkDetailActivity.this, MeetMemberActivity.class);
			if (nextAuditorList != null && nextAuditorList.size() > 0) {
				intent.putExtra("members",ConvertJsonUtil.getStaffListByIdList(nextAuditorList));
				intent.putExtra("type", 3);
				intent.putExtra("back_text", "销假单");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			} else {
				T.showShort(CAMApp.getInstance(), "没有下一审批人");
			}
		}
	}

	/**
	 * Click handler for one action button; it keeps its bean so the click sends the matching
	 * action.
	 */
	private class ActionClickListener implements View.OnClickListener {
		private ActionBean actionBean;

		public ActionClickListener(ActionBean bean) {
			this.actionBean = bean;
		}

		/**
		 * An audit ID is required. Approving (action 1) while timeexception is set first shows
		 * that text in a confirm dialog; other actions, or approving with no exception, submit at
		 * once.
		 */
		public void onClick(View v) {
			if (!StringUtil.isEmpty(auditid)) {
				if (!StringUtil.isEmpty(timeexception) && actionBean.action == 1) {
					final CustomDialog mDialog = new CustomDialog(ResumeWorkDetailActivity.this);
					StringBuffer stringBuffer = new StringBuffer().append(timeexception + "\n")
							.append("是否继续审批?");
					mDialog.setTitle("提示");
					mDialog.setMessage(stringBuffer.toString());
					mDialog.setCancelable(false);
					mDialog.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							submitAction(actionBean);
						}
					});
					mDialog.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
					mDialog.showDialog();
				} else {
					submitAction(actionBean);
				}
			} else {
				T.showShort(ResumeWorkDetailActivity.this,"找不到单据，无法操作");
			}
		}
	}

	/**
	 * Sends one approval action. With houreditenable, if both fields are empty or both read as 0,
	 * it stops with a toast. A field that is empty or not a number counts as 0, so day "" and hour
	 * "3.5" send days 0 and hours 3.5; without houreditenable both values stay 0.
	 */
	private void submitAction(ActionBean actionBean) { //审批按钮
		double days = 0;
		double hours = 0;
		if(houreditenable){
			String hourInput = hourEdt.getText().toString();
			String dayInput = dayEdt.getText().toString();
			if(TextUtils.isEmpty(dayInput)&&TextUtils.isEmpty(hourInput)){
				T.showShort(ResumeWorkDetailActivity.this, "请填写请假时长");
				return;
			}
			try {
				days = Double.valueOf(dayInput);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			try {
				hours = Double.valueOf(hourInput);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if(days == 0 && hours == 0){
				T.showShort(ResumeWorkDetailActivity.this, "请填写请假时长");
				return;
			}
		}
		// Actions with extra input rows go to AuditActionActivity under request code 9700, along
		// with the merged CC array. Other actions post straight to the server with the overlay on,
		// and submitHandler takes the reply.
		if (actionBean.rowBeans != null && actionBean.rowBeans.size() > 0) {
			Intent intent = new Intent(ResumeWorkDetailActivity.this,AuditActionActivity.class);
			intent.putExtra("action", actionBean);
			JSONArray ccs = ConvertJsonUtil.getAddCCsArray(ccList, ccsChoiced);
			if (ccs != null) {
				intent.putExtra("extra_cc", ccs.toString());
			}
			intent.putExtra("auditid", auditid);
			intent.putExtra("days", days);
			intent.putExtra("hours", hours);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 9700);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		} else {
			Helper.waitingOn(baffleLayout);
			RequestLeave.postAuditAction(ResumeWorkDetailActivity.this,
					submitHandler, auditid, actionBean.action, null,
					ConvertJsonUtil.getAddCCsArray(ccList, ccsChoiced), days, hours);
		}
	}

	/**
	 * Set in onCreate from the "timeexception" extra and read by ActionClickListener.
	 */
	private String timeexception;
	private class DeletListener implements View.OnClickListener {
		public void onClick(View v) {
			if (!StringUtil.isEmpty(leaveid)) {
				Intent intent = new Intent(ResumeWorkDetailActivity.this, AbolishLeaveActivity.class);
				intent.putExtra("leaveid", leaveid);
				ResumeWorkDetailActivity.this.startActivityForResult(intent,
						9701);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				T.showShort(ResumeWorkDetailActivity.this, "leaveid为空");
			}

		}
	}

	/**
	 * Recalls this form after a confirm dialog; without a leave ID it only shows a toast.
	 */
	private class CancelListener implements View.OnClickListener {
		public void onClick(View arg0) {
			if (!StringUtil.isEmpty(leaveid)) {
				new AlertDialog.Builder(ResumeWorkDetailActivity.this)
						.setCancelable(false)
						.setTitle("确定要取回销假吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										// The request carries only the leave ID. The overlay goes
										// on just before the task starts and RepealHandler turns
										// it off; an exception thrown before waitingOn leaves the
										// overlay off and sends nothing.
										JSONObject param = new JSONObject();
										try {
											param.put("leaveid", leaveid);
											HttpJson json = HttpJson
													.create(param,
															CAMApp.getInstance()
																	.getRequestUrl()
																	.req(RequestURL.Path.RepealLeave));
											Helper.waitingOn(baffleLayout);
											new RepealLeave(
													ResumeWorkDetailActivity.this,
													new RepealHandler(leaveid),
													null)
													.execute(json);
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
									}
								}).show();
			} else {
				T.showShort(ResumeWorkDetailActivity.this, "leaveid为空");
			}
		}
	}

	/**
	 * Handles the recall reply; it keeps its own copy of the leave ID so the result names the form
	 * that was recalled.
	 */
	private class RepealHandler extends Handler {

		private String leaveid;

		public RepealHandler(String leaveid) {
			this.leaveid = leaveid;
		}

		@Override
		public void handleMessage(Message msg) {
			Helper.waitingOff(baffleLayout);
			int what = msg.what;
			// Error: recall stays enabled app-wide, and the message object, expected to be a
			// String, becomes the title of a dialog.
			if (what == BaseAsyncTask.REPEAL_LEAVE_ERROR) {// 执行出错
				CAMApp.getInstance().setEnableRepealLeave(true);
				new AlertDialog.Builder(ResumeWorkDetailActivity.this)
						.setCancelable(false).setTitle((String) msg.obj)
						.setPositiveButton("确定", null).show();
			} else if (what == BaseAsyncTask.REPEAL_LEAVE_NOEXIST
					|| what == 9702) {// 不可取回
				// Form missing or not recallable (9702): the app-wide recall flag is switched off
				// and the screen stays open.
				CAMApp.getInstance().setEnableRepealLeave(false);

			} else {
				// Any other code counts as success: the leave ID goes back with RESULT_OK and the
				// screen closes.
				CAMApp.getInstance().setEnableRepealLeave(true);
				String resultString = (String) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("leaveid", leaveid);
				setResult(RESULT_OK, intent);
				goback();
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * Reply handler for actions posted directly, created on the activity's thread; it always
	 * switches the overlay off first.
	 */
	private Handler submitHandler = new Handler() {
		public void handleMessage(Message msg) {
			Helper.waitingOff(baffleLayout);
			int what = msg.what;
			switch (what) {
			case 0: // 提交成功
				// Success broadcasts a refresh for this audit item, then returns result type 1
				// with action 1, the list position, the IDs and the CC list merged from old and
				// new picks, and closes.
				Intent refreshOne = new Intent("upload_todo_list_filter");
				refreshOne.putExtra("function", 2);
				refreshOne.putExtra("id", auditid);
				sendBroadcast(refreshOne);
				Intent intent = new Intent();
				intent.putExtra("activity_result_type", 1);
				intent.putExtra("audit_position", auditPosition);
				intent.putExtra("auditid", auditid);
				intent.putExtra("leaveid", leaveid);
				intent.putExtra("action", 1);
				ArrayList<String> ccString = ConvertJsonUtil.getCCListWithOld(ccList, ccsChoiced);
				intent.putExtra("ccs", ccString);
				setResult(RESULT_OK, intent);
				goback();
				break;
			// Failure shows the message only when it is a String.
			case 2:// 失败
				if (msg.obj != null && msg.obj instanceof String) {
					T.showShort(CAMApp.getInstance(), (String) msg.obj);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Set only by getExplainHandle, just before setVacationcaseExplainText reads it.
	 */
	private String vacationcaseExplain;

	/**
	 * Receives the explanation from the async task; only what 0 is handled, and the text is read
	 * from the "vacationcaseexplain" bundle key.
	 */
	public Handler getExplainHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0) {
				Bundle data = msg.getData();
				vacationcaseExplain = data.getString("vacationcaseexplain");
				setVacationcaseExplainText();
			}
		}
	};

	/**
	 * Posts the leave ID as a UTF-8 JSON body to the explanation endpoint on the thread-pool
	 * executor; the reply arrives in getExplainHandle.
	 */
	private void getVacationcaseExplain() {
		JSONObject param = new JSONObject();
		try {
			param.put("leaveid", leaveid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(param.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(
				CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.VacationCaseExplain));
		post.setEntity(stringEntity);
		VacationCaseExplainAsyncTask vacationCaseExplainAsyncTask = new VacationCaseExplainAsyncTask(
				this, getExplainHandle);
		vacationCaseExplainAsyncTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
	}

	/**
	 * A non-empty explanation grows the type row by the explanation view's layout height plus 70
	 * px and shows the text; with a row of 100 and an explanation height of 60 the row becomes
	 * 230. An empty explanation restores the standard height and hides the view.
	 */
	public void setVacationcaseExplainText() {
		if (vacationcaseExplain.length() != 0) {
			typeLayout.getLayoutParams().height = lp.tableRowH + vacationcaseExplainTv.getLayoutParams().height + 70;
			vacationcaseExplainTv.setVisibility(View.VISIBLE);
			vacationcaseExplainTv.setText(vacationcaseExplain);
		} else {
			typeLayout.getLayoutParams().height = lp.tableRowH;
			vacationcaseExplainTv.setVisibility(View.GONE);
		}
	}

	private class CCsListener implements View.OnClickListener {
		/**
		 * With isaddccs it opens the staff picker under request code 0, passing the original CCs
		 * as staff objects and any earlier picks; onActivityResult takes the new list. Otherwise
		 * it shows the existing CCs in the member viewer (mode 1), or a toast when there are none.
		 */
		public void onClick(View v) {
			if (isaddccs) {
				Intent intent = new Intent(ResumeWorkDetailActivity.this, SelectStaffActivity.class);
				if (ccList != null && ccList.size() > 0) {
					ArrayList<Staff> oldDataList = ConvertJsonUtil.getStaffListByIdList(ccList);
					intent.putExtra("oldList", oldDataList);
				}
				if (ccsChoiced != null && ccsChoiced.size() > 0) {
					intent.putExtra("newList", ccsChoiced);
				}
				startActivityForResult(intent, ACTIVITY_FOR_RESULT_CCS);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			} else {
				Intent intent = new Intent(ResumeWorkDetailActivity.this, MeetMemberActivity.class);
				if (ccList != null && ccList.size() > 0) {
					intent.putExtra("members",ConvertJsonUtil.getStaffListByIdList(ccList));
					intent.putExtra("type", 1);
					intent.putExtra("back_text", "销假单");
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				} else {
					T.showShort(CAMApp.getInstance(), "没有抄送人");
				}

			}
		}
	}

	/**
	 * Splits a label into two-character lines, each followed by a full-width space, for a narrow
	 * stacked label; a single trailing colon of either width is removed first.
	 */
	private String getEnterString(String source) {
		if(source.endsWith("：") || source.endsWith(":")) {
			source = source.substring(0, source.length() - 1);
		}
		// pSize counts the full pairs the loop writes, leaving the last one or two characters for
		// the tail. For the eight-character photo label, pSize = ceil(8 / 2) - 1 = 3, giving three
		// pair lines and a tail of two characters plus one space; for five characters pSize = 2
		// and the tail is one character plus two spaces.
		int pSize = (int) Math.ceil(source.length() / 2.0d) - 1;
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < pSize; i++) {
			stringBuilder.append(source.substring(2 * i, 2 * (i + 1)))
					.append("　\n");
		}
		// For any non-empty source, 2 * pSize is at most length - 1, so the tail is always
		// written.
		if ((pSize * 2) <= source.length()) {
			stringBuilder.append(source.substring(2 * pSize));
			// tab = length % 2 + 1 gives an odd tail one extra space, so every line holds three
			// characters.
			int tab = (source.length() % 2) + 1;
			for (int j = 0; j < tab; j++) {
				stringBuilder.append("　");
			}
		}
		return stringBuilder.toString();
	}
}
