/*
 * Shows one submitted leave request read-only, using a DataLeave passed in the intent or, when
 * launched with pushType 3, one fetched by leave id through DoQueryLeaveList and PushHandler.
 * showData copies the record into an inflated form and, from its state and app-wide flags, decides
 * whether to offer retrieve, partial resume or full resume actions. A full resume runs through the
 * ResumeWorkDialog field, submitLeave and resumeApplyHandler; if the server asks for next
 * approvers, the picker result comes back through onActivityResult and triggers submitLeave again.
 * Two broadcast receivers keep the proof grid and the re-upload title button in step with the
 * upload service, and backAction unregisters both before finishing.
 */
package com.cyvonia.cam.android.phone.leave;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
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
import com.cyvonia.cam.android.phone.activity.leave.ApprovedActivity;
import com.cyvonia.cam.android.phone.activity.leave.LeaveTypeTipActivity;
import com.cyvonia.cam.android.phone.activity.leave.ResumeWorkApplyActivity;
import com.cyvonia.cam.android.phone.activity.leave.ResumeWorkDetailActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.audit.SelectAuditorActivity;
import com.cyvonia.cam.android.phone.bean.NodeBean;
import com.cyvonia.cam.android.phone.checklist.CheckItemGridAdapter;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.adapter.AuditTrackAdapter;
import com.cyvonia.cam.android.phone.leave.http.DoQueryLeaveList;
import com.cyvonia.cam.android.phone.leave.http.RepealLeave;
import com.cyvonia.cam.android.phone.leave.http.RequestLeave;
import com.cyvonia.cam.android.phone.leave.model.DataLeave;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.service.UpLoadLeaveProPicService;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.FailUploadConfig;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryLeaveBill extends BaseWatcherActivity {

    public static final String TAG="respone HistoryLeaveBill";
    private RequestURL req;
    private RelativeLayout title = null;
    private RelativeLayout baffle = null;
    private RelativeLayout sendButton = null;
    private RelativeLayout backButton = null;
    private RelativeLayout bodyLayout = null;
    private RelativeLayout resumeListLay;
    private RelativeLayout billView;
    private Button goccsListBtn;

    private Button leaveSubmit = null;
    private Button resumeBtn = null;
    private EditText leaveReason = null;
    private EditText totalday = null;
    private EditText totalhour = null;
    private TextView leavetv_reason = null;
    private EditText leaveEd_reason = null;
    private TextView applyStaffTv = null;
    private TextView leaveStaffTv = null;
    private TextView timeStart = null;
    private TextView dateStart = null;
    private TextView timeEnd = null;
    private TextView dateEnd = null;
    private TextView leaveType = null;
    private ImageView leaveTypeTip = null;
    private RelativeLayout leaveTypeTipLayout = null;
    private TextView proveTip = null;
    private NoScrollGrid proveGrid = null;
    private Button repealLeave = null;
    private LinearLayout rowState = null;
    private RelativeLayout rowApplyStaff = null;
    private RelativeLayout rowLeaveStaff = null;
    private RelativeLayout rowType = null;
    private RelativeLayout rowCCs = null;
    private LinearLayout rowTime1 = null;
    private LinearLayout rowTime2 = null;
    private LinearLayout rowTimeAll = null;
    private RelativeLayout auditorLay = null;
    private RelativeLayout nextAuditorsLay = null;
    private LinearLayout photoGridLayout = null;
    private TableRow leaveStateRow = null;
    private TableRow leaveProveRow = null;

    private TableRow nextAudiorsRow = null;
    private View nextAudiorsDiv = null;
    private TextView nextAudiorsTv = null;
    private TextView nextAudiorsTitle = null;
    private Button nextAuditorsEnter = null;
    private TextView auditorText = null;
    private TextView auditorTitle = null;
    private Button approvedsEnter = null; 
    private TableRow auditorRow = null;
    private View auditorDiv = null;
    private LinearLayout submitTimeLay ;
    private TextView submitTimeTv ;

    private View division_stateTableRow = null;
    private View division_proveRow = null;
    private TextView leaveStateInfo = null;
    private Button stateButton = null;
    private TextView ccsTv = null;
    private LayoutProportion proportion = null;
    private RelativeLayout divisionSubmitTopMargin = null;
    private RelativeLayout divisionTableTopMargin = null;
    RelativeLayout  historyBaffleLayout = null;
    private TableLayout leaveTable = null;
    private ArrayList<PicInfo> failUploadProveList = null;

    /**
     * Taken from the PUSH extra; when true, backAction sets RESULT_OK before finishing so the
     * caller knows the screen was left.
     */
    private boolean isPush = false;
    private RelativeLayout secondDeptLayout =null;

    private TableRow  seconddeptRow;
    private TextView secondDeptTv ;
    private TextView secondDeptTip ;
    private View seconddeptLine ;

    private TextView gobackListITv;
    private ImageView gobackListImg;
    /**
     * Label for the back button, read from the "back_text" extra; initView falls back to a fixed
     * label when it is empty, and PushHandler overwrites it after a successful query.
     */
    private String backText;
    /**
     * Next approvers chosen after the server answered a resume request with message 368;
     * submitLeave sends them, and a failed submit clears the list so a retry starts with no picks.
     */
    private ArrayList<Staff> subNextauditors;
    /**
     * CC staff returned for request code 0; it starts empty and submitLeave merges it with the
     * record's own CC list through getAddCCsArray.
     */
    private ArrayList<Staff> ccsChoiced = new ArrayList<Staff>();

	private EditText routeDaysEdt;
	private EditText routeHoursEdt;
	private LinearLayout routeLay;
	private TableRow routeTR;
	private View routeLine;

    private ImageView applyStaffEnter;
    private ImageView staffEnter;
	
    /**
     * Request code for the partial resume screen; a RESULT_OK for it passes the leave id back to
     * this screen's caller and closes this screen.
     */
    public static final int ACTIVITY_RESULT_RESUME_APPLY=9700;
    private RelativeLayout trackLayout;
    
    private TableRow replaceManTr;
    private TextView replaceManTv;
    private View replaceManLine;
    private View birthdateLine;
    private TableRow birthdateTr;
    private TextView birthdateTv;
    private TextView policyTv ;
    private TableRow extrainfoRow;
    private LinearLayout extrainfoLinearLay;
    /**
     * Width of one proof grid cell in pixels, recomputed by showData each time the grid is
     * rebuilt.
     */
    private int itemWidth;
    private TextView titleUploadText;
	/**
	 * Full-resume dialog, null until the user confirms a full resume; submitLeave and
	 * resumeApplyHandler both read its reason, so it must be set before either runs.
	 */
	ResumeWorkDialog dialog;
	
	/**
	 * Staff id from the "staffid" extra; when present and different from the logged-in id,
	 * showData hides the resume buttons of an approved leave unless fromPass is true.
	 */
	private String leaverId;
	private boolean fromPass;
	
	public static final String DATALEAVE_INTENT="dataleave_intent";
	public static final String PUSH="push";
	public static final String FROM_PASS="from_pass";
	/**
	 * Record currently on screen; it is replaced by a push query result, and while it is null the
	 * click listeners do nothing and onResume skips the upload-button check.
	 */
	private DataLeave historyData;
	/**
	 * Tenant-scoped edit history store; the resume reason is written here after a successful full
	 * resume.
	 */
	private EditHistoryDB dbHelper;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The system bar is set up before super.onCreate and setContentView.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_leavebill);
        req = CAMApp.getInstance().getRequestUrl();
        
        Intent intent = getIntent();
        leaverId = intent.getStringExtra("staffid");
        fromPass = intent.getBooleanExtra(FROM_PASS, false);
        dbHelper = CAMApp.getInstance().getHistoryDbHelper(CAMApp.getInstance().getTenant());

        proportion = CAMApp.getInstance().getProportion();
        // Registered once here and unregistered only in backAction; each progress broadcast calls
        // showData again with historyData.
        registerUpdateProgressReceiver();
        // Order matters: initView finds the views and runs showData, initPrortion sizes those same
        // views and would fail on nulls before them, initEvent attaches listeners, and setPush may
        // then start a query that renders the form again.
        initView();
		
        initPrortion();
        initEvent();
        setPush(getIntent());
    }
    
	private void initEvent() {
		backButton.setOnClickListener(new BackListener());
		sendButton.setOnClickListener(new UploadFailProveListener());
		rowCCs.setOnClickListener(new CCMemberListener());
		nextAuditorsLay.setOnClickListener(new NextAuditorsListener());
		auditorLay.setOnClickListener(new ApprovedListener());
		// This row is made visible only when the record has hasResume set, so the null check
		// matters mainly while a push query is still running.
		resumeListLay.setOnClickListener(v -> {
            if (historyData != null) {
                Intent intent = new Intent(this, ResumeWorkListActivity.class);
                intent.putExtra("leaveid", historyData.getLeaveid());
                intent.putExtra("back", "请假单");
                startActivity(intent);
	            overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        });
	}

    public void initView() {
        title = (RelativeLayout) findViewById(R.id.history_lvbill_title);
        sendButton = (RelativeLayout) findViewById(R.id.history_lvbill_title_upload);
        backButton = (RelativeLayout) findViewById(R.id.history_lvbill_title_goback_list);
        gobackListImg = (ImageView)findViewById(R.id.history_goback_list_img);
        gobackListITv = (TextView)findViewById(R.id.history_goback_list_tv);
        titleUploadText = (TextView)findViewById(R.id.title_upload_text);
        // The upload title button starts hidden; checkUpProveTip and UpProveStartEndReceiver later
        // show or hide it.
        titleUploadText.setText("上传");
        titleUploadText.setTextColor(Color.WHITE);
        titleUploadText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        TextView resumeListTv = (TextView) findViewById(R.id.resumeListTv);
        resumeListLay = (RelativeLayout) findViewById(R.id.resumeListLay);
        resumeListTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        sendButton.setVisibility(View.GONE);
        bodyLayout = (RelativeLayout) findViewById(R.id.history_lvbill_body_layout);

        // billView is inflated without a parent and is added to bodyLayout only at the end of
        // initView, after showData has filled it.
        billView = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.flipper_view_2, null);

        divisionSubmitTopMargin = (RelativeLayout) billView
                .findViewById(R.id.division_submit_topmargin);
        divisionTableTopMargin = (RelativeLayout) billView
                .findViewById(R.id.division_leavetable_topmargin);
        // Initial bottom margin; showData and showProveRow overwrite it depending on which action
        // buttons and proof row are shown.
        divisionSubmitTopMargin.getLayoutParams().height = proportion.submit_marginTop;
        historyBaffleLayout = (RelativeLayout) findViewById(R.id.history_lvbill_baffle_plate);
        auditorRow = (TableRow)billView.findViewById(R.id.leave_auditor_table);
        auditorText = (TextView)billView.findViewById(R.id.leave_auditor);
        auditorTitle = (TextView)billView.findViewById(R.id.leave_auditor_tv);
        auditorDiv = (View)billView.findViewById(R.id.leave_auditor_divider);
        auditorRow.getLayoutParams().height=proportion.tableRowH;
        
        submitTimeLay = (LinearLayout) billView.findViewById(R.id.submint_time_lay);
        submitTimeTv = (TextView) billView.findViewById(R.id.resume_apply_submit_time);

        nextAudiorsRow = (TableRow)billView.findViewById(R.id.leave_nextauditors_table);
        nextAudiorsDiv = (View)billView.findViewById(R.id.leave_nextauditors_divider);
        nextAudiorsTv = (TextView)billView.findViewById(R.id.leave_nextauditors);
        nextAudiorsTitle = (TextView)billView.findViewById(R.id.leave_nextauditors_tv);
        nextAudiorsRow.getLayoutParams().height=proportion.tableRowH_Reason;
        goccsListBtn = (Button)billView.findViewById(R.id.goccslist);

        rowApplyStaff = (RelativeLayout) billView
                .findViewById(R.id.apply_staff_lay);
        rowLeaveStaff = (RelativeLayout) billView
                .findViewById(R.id.leave_staff_lay);

        seconddeptRow=(TableRow) billView.findViewById(R.id.leave_seconddept_row);
        secondDeptLayout = (RelativeLayout)findViewById(R.id.leave_seconddept_lay);
        secondDeptTv = (TextView) billView.findViewById(R.id.leave_seconddept_text);
        secondDeptTip = (TextView) billView.findViewById(R.id.leave_seconddept_tip);
        seconddeptLine=(View) billView.findViewById(R.id.seconddept_line);
        applyStaffTv = (TextView) billView.findViewById(R.id.apply_staff_text);
        leaveStaffTv = (TextView) billView.findViewById(R.id.leave_staff_text);

        applyStaffEnter = (ImageView) billView
                .findViewById(R.id.apply_staff_enter);
        staffEnter = (ImageView) billView.findViewById(R.id.leave_staff_enter);
        
        Helper.setProgressFor6(  (ProgressBar)billView.findViewById(R.id.history_lvbill_progressBar1));
        rowState = (LinearLayout) billView.findViewById(R.id.row0);
        rowState.getLayoutParams().height=proportion.tableRowH;
        
        replaceManLine = (View)billView.findViewById(R.id.replaceManLine);
        replaceManTr = (TableRow)billView.findViewById(R.id.replaceManTr);
        replaceManTv = (TextView)billView.findViewById(R.id.replaceManTv);
        

        birthdateLine =  (View) billView.findViewById(R.id.birthdateLine);
        birthdateTr = (TableRow)billView.findViewById(R.id.birthdateTr);
        birthdateTv = (TextView)billView.findViewById(R.id.birthdateTv);
        policyTv = (TextView)billView.findViewById(R.id.policy_tv);
        
        extrainfoRow = (TableRow)billView.findViewById(R.id.extrainfoRow);
        extrainfoLinearLay = (LinearLayout)billView.findViewById(R.id.extrainfoLinearLay);
        
        leavetv_reason = (TextView) billView.findViewById(R.id.leavetv2);
        proveTip = (TextView) billView.findViewById(R.id.proveTipText);
        proveGrid = (NoScrollGrid) billView.findViewById(R.id.leave_upload_photo_grid);
        division_proveRow = (View) billView.findViewById(R.id.upload_photo_devide);
        leaveTable = (TableLayout) billView.findViewById(R.id.table);
        leaveStateRow = (TableRow) billView.findViewById(R.id.tablerow_state);
        division_stateTableRow = (View) billView
                .findViewById(R.id.division_leavestate);
        leaveStateInfo = (TextView) billView.findViewById(R.id.leavestateinfo);
        stateButton = (Button) billView.findViewById(R.id.statebutton);
        totalhour = (EditText) billView.findViewById(R.id.total_time);
        totalday = (EditText) billView.findViewById(R.id.total_day);
        routeDaysEdt = (EditText) billView.findViewById(R.id.routeDaysEdt);
        routeHoursEdt = (EditText) billView.findViewById(R.id.routeHoursEdt);
        routeTR = (TableRow) billView.findViewById(R.id.routeTR);
        routeLine = (View) billView.findViewById(R.id.routeLine);
        
        leaveReason = (EditText) billView.findViewById(R.id.leave_reason);
        leaveType = (TextView) billView.findViewById(R.id.leave_type);
        leaveTypeTip=(ImageView) billView.findViewById(R.id.leave_type_tip);
        leaveTypeTipLayout=(RelativeLayout) billView.findViewById(R.id.leave_type_tip_layout);
        timeEnd = (TextView) billView.findViewById(R.id.time_end);
        // The default times and today's date are placeholders: showData overwrites them whenever a
        // record is present, and on the push path they stay until the query returns.
        timeEnd.setText("18:00");
        timeStart = (TextView) billView.findViewById(R.id.time_start);
        timeStart.setText("09:00");
        dateStart = (TextView) billView.findViewById(R.id.date_start);
        String st = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(System.currentTimeMillis()));
        dateStart.setText(st);
        dateEnd = (TextView) billView.findViewById(R.id.date_end);
        dateEnd.setText(st);
        leaveSubmit = (Button) billView.findViewById(R.id.leave_submit);
        resumeBtn = (Button) billView.findViewById(R.id.resume_btn);
        rowCCs=(RelativeLayout) billView.findViewById(R.id.row_ccs);
        rowCCs.getLayoutParams().height=proportion.tableRowH;
        ccsTv=(TextView) billView.findViewById(R.id.ccs_people_tv);
        nextAuditorsEnter=(Button)billView.findViewById(R.id.gonext_auditor);
        approvedsEnter=(Button)billView.findViewById(R.id.goleave_auditor);
        rowTime1=(LinearLayout) billView.findViewById(R.id.row3);
        rowTime2=(LinearLayout) billView.findViewById(R.id.row4);
        rowTimeAll=(LinearLayout) billView.findViewById(R.id.row5);
        routeLay=(LinearLayout) billView.findViewById(R.id.routeLay);
        auditorLay=(RelativeLayout) billView.findViewById(R.id.row6);
        nextAuditorsLay=(RelativeLayout) billView.findViewById(R.id.row7);
        leaveProveRow=(TableRow) billView.findViewById(R.id.tableRowPic);
        photoGridLayout = (LinearLayout)billView.findViewById(R.id.photogrid_layout);
        repealLeave= (Button) billView.findViewById(R.id.repeal_leave);
        trackLayout = (RelativeLayout)billView.findViewById(R.id.trackLayout);

        leaveReason.setHint("");
        rowTime1.setClickable(false);
        rowTime2.setClickable(false);

		// The record, push flag and back label all come from the launching intent; historyData is
		// null when the screen is opened only with pushType.
		historyData=(DataLeave) getIntent().getSerializableExtra(DATALEAVE_INTENT);
		isPush=getIntent().getBooleanExtra(PUSH, false);
		backText=getIntent().getStringExtra("back_text");
        if(!StringUtil.isEmpty(backText)){
            gobackListITv.setText(backText);
        }else{
        	gobackListITv.setText("请假");
        }
        // showData returns at once for a null record, leaving the placeholder form until
        // PushHandler supplies data.
        showData(historyData);
        bodyLayout.addView(billView);
    }

    public void initPrortion() {
        Helper.setHeightAndWidth(gobackListImg, proportion.title_backH,
                proportion.title_backW);

        title.getLayoutParams().height = proportion.titleH;
        sendButton.getLayoutParams().height = proportion.titleButtonH;
        sendButton.getLayoutParams().width = proportion.titleButtonW;

        // Vertical padding that centres one text line in a table row; with tableRowH 100 and a
        // text size of 36, 36 * 1.4166 is about 51, giving (100 - 51) / 2 = 24 pixels above and
        // below.
        int textPadingtop = (int) ((proportion.tableRowH - leavetv_reason
                .getTextSize() * 1.4166f) / 2);
        secondDeptTip.setPadding(0, textPadingtop, 0, textPadingtop);
        secondDeptTv.setPadding(0, textPadingtop, 0, textPadingtop);
        secondDeptTv.getLayoutParams().width=DensityUtil.getScreenWidth(this)-DensityUtil.dip2px(this, 125);
        leavetv_reason.setPadding(0, textPadingtop, 0, textPadingtop);
        // This looks up the same id as leaveReason, so leaveEd_reason and leaveReason refer to one
        // EditText; sizes set through either affect both.
        leaveEd_reason = (EditText) billView.findViewById(R.id.leave_reason);
        leaveEd_reason.getLayoutParams().width= DensityUtil.getScreenWidth(this)-DensityUtil.dip2px(this, 125);
        leaveEd_reason.setPadding(0, textPadingtop, 0, 0);
        // The reason field is display-only here, matching the disabled state that showStyle sets.
        leaveEd_reason.setFocusable(false);

        rowType = (RelativeLayout) billView.findViewById(R.id.row1);
        rowType.getLayoutParams().height=proportion.tableRowH;
        rowTime1.getLayoutParams().height=proportion.tableRowH;
        rowTime2.getLayoutParams().height=proportion.tableRowH;
        rowTimeAll.getLayoutParams().height=proportion.tableRowH;
        routeLay.getLayoutParams().height=proportion.tableRowH;
        auditorLay.getLayoutParams().height=proportion.tableRowH;
        submitTimeLay.getLayoutParams().height=proportion.tableRowH;
        nextAuditorsLay.getLayoutParams().height=proportion.tableRowH;
        rowLeaveStaff.getLayoutParams().height=proportion.tableRowH;
        rowApplyStaff.getLayoutParams().height=proportion.tableRowH;
        replaceManTr.setPadding(0, textPadingtop, 0, textPadingtop);
        birthdateTr.setPadding(0, textPadingtop, 0, textPadingtop);
        leaveReason.setPadding(0, textPadingtop, 0, textPadingtop);
        photoGridLayout.setPadding(0, textPadingtop/2, 0, textPadingtop/2);
        photoGridLayout.getLayoutParams().height=proportion.tableRowH_Reason;
        Helper.setHeightAndWidth(leaveTypeTip, proportion.item_enter, proportion.item_enter);

        leaveSubmit.getLayoutParams().width = proportion.submitW;
        leaveSubmit.getLayoutParams().height = proportion.submitH;
        resumeBtn.getLayoutParams().width = proportion.submitW;
        resumeBtn.getLayoutParams().height = proportion.submitH;
        
        repealLeave.getLayoutParams().width = proportion.submitW;
        repealLeave.getLayoutParams().height = proportion.submitH;

        Helper.setHeightAndWidth(goccsListBtn, proportion.item_enter, proportion.item_enter);
        Helper.setHeightAndWidth(approvedsEnter, proportion.item_enter, proportion.item_enter);
        Helper.setHeightAndWidth(nextAuditorsEnter, proportion.item_enter, proportion.item_enter);
        Helper.setHeightAndWidth(applyStaffEnter, proportion.item_enter, proportion.item_enter);
        Helper.setHeightAndWidth(staffEnter, proportion.item_enter, proportion.item_enter);
    }

    public void setPush(Intent intent){
       // A missing extra reads as -1, and only type 3 triggers a lookup by the stored push id.
       int pushType= intent.getIntExtra("pushType", -1);
       if(pushType==3){
          String taskid= CAMApp.getInstance().getPushid(3,true);
          queryLeaveByID(taskid, pushType);
       }
    }
    /**
     * 根据请假ID查询请假信息
     * @param taskid
     * @param pushType
     */
    public void queryLeaveByID(String taskid,int pushType){
        // Sends {"leaveid": taskid} to the LList path on the thread-pool executor; PushHandler
        // receives the resulting list. A JSONException while building the body is only printed,
        // and the request is still sent.
        Helper.waitingOff(historyBaffleLayout);
    	DoQueryLeaveList queryLeave=new DoQueryLeaveList(HistoryLeaveBill.this,new PushHandler(pushType),null, 0, 0);
		JSONObject object=new JSONObject();
		try {
			object.put("leaveid", taskid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpJson httpJson= HttpJson.create(object,req.req(RequestURL.Path.LList));
		queryLeave.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[]{httpJson});
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The location client is stopped on each resume if the app holds one.
        if(CAMApp.getInstance().getLocationClientInstance()!=null){
            CAMApp.getInstance().getLocationClientInstance().stop();
        }
        if(historyData!=null){
            checkUpProveTip();
        }
        // A new receiver instance is registered on every resume; only backAction unregisters it.
        IntentFilter filter = new IntentFilter(
				"upload_leave_startend_intent_filter");
		upProveStartEndReceiver = new UpProveStartEndReceiver();
        registerReceiver(upProveStartEndReceiver, filter);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes three results: request 0 brings CC staff for the resume dialog, request 368
		// brings next approvers and resubmits, and the partial-resume code closes this screen with
		// the leave id.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				ccsChoiced = (ArrayList<Staff>) data
						.getSerializableExtra("newList");
				if (dialog != null) {
					// The chosen CCs are shown in the full-resume dialog only if that dialog has
					// been created.
					dialog.setCcTv(ccsChoiced);
				}
			}
			break;
		// The waiting overlay is turned on here because submitLeave runs straight away and
		// resumeApplyHandler turns it off when the server answers.
		case NextAuditorsListener.NEXT_AUDITOR_REQUESTCODE:
			if (resultCode == RESULT_OK) {
				Helper.waitingOn(historyBaffleLayout);
				subNextauditors = (ArrayList<Staff>) data.getSerializableExtra("newList");
				// A single-choice picker can return an empty "newList", so the lone "staff" extra
				// is wrapped into a one-element list instead.
				if(subNextauditors==null||subNextauditors.size()==0){
					subNextauditors = new  ArrayList<Staff>();
					Staff s = (Staff)data.getSerializableExtra("staff");
					subNextauditors.add(s);
				}
			    submitLeave();
			}
			break;
		case ACTIVITY_RESULT_RESUME_APPLY:
			if(resultCode==RESULT_OK){
				String leaveid = data.getStringExtra("leaveid");
				Intent intent = new Intent();
				// RESULT_OK with the leave id is set only when the partial resume returned a
				// non-empty id; backAction then finishes either way.
				if(!StringUtil.isEmpty(leaveid)){
					intent.putExtra("leaveid", leaveid);
	    			setResult(RESULT_OK, intent);
				}
				backAction();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posts a full resume request for the current leave with the dialog's reason, the merged CC
	 * list and any chosen next approvers; resumeApplyHandler handles the reply. It needs
	 * historyData and dialog to be set, and turns the overlay off and shows a toast when the leave
	 * id is empty or building the request throws.
	 */
	final void submitLeave(){
		if (!StringUtil.isEmpty(historyData.getLeaveid())) {
			try {
				RequestLeave.postResumeApply(HistoryLeaveBill.this, resumeApplyHandler,
						historyData.getLeaveid(), historyData.getStartTime(),
						historyData.getStartTime(), 0.0, 0.0, dialog.getReason(),
						ConvertJsonUtil.getAddCCsArray(this.historyData.getCcList(), ccsChoiced),subNextauditors,
						0.0, 0.0);
			} catch (Exception e) {
				e.printStackTrace();
				Helper.waitingOff(historyBaffleLayout);
				T.showShort(this, "解析恢复上班时间失败");
			}
		} else {
			Helper.waitingOff(historyBaffleLayout);
			T.showShort(this, "leaveid为空");
		}
	}
    
    /**
     * Replies to a full resume: 0 is success, 2 is failure with an optional server message in obj,
     * and 368 means the server wants next approvers chosen. The overlay is hidden first in every
     * case, including unknown codes.
     */
    private Handler resumeApplyHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Helper.waitingOff(historyBaffleLayout);
			switch(msg.what){
			case 0:
				// A non-empty reason is stored in the edit history before the success toast and
				// the return to the caller.
				String reason = dialog.getReason();
				if(!StringUtil.isEmpty(reason)){
					dbHelper.replace(reason, 11, 1);
				}
				T.showShort(CAMApp.getInstance(), "销假成功");
				Intent intent =  new Intent();
				if (!StringUtil.isEmpty(historyData.getLeaveid())) {
					intent.putExtra("leaveid", historyData.getLeaveid());
	    			setResult(RESULT_OK, intent);
	    		}
				backAction();
				break;
			case 2:
			    // Clearing the picks means a later attempt will not resend approvers chosen for
			    // the failed one.
			    if(null!=subNextauditors){
				subNextauditors.clear();}
				// The server text in obj is appended after a line break when it is present;
				// otherwise the plain failure message is shown.
				T.showShort(CAMApp.getInstance(), msg.obj==null?"销假失败":"销假失败:\n"+(String)msg.obj);
				break;
			case 368:
            	final Bundle msgData = new Bundle(msg.getData());
            	final CustomDialog mDialog=new CustomDialog(HistoryLeaveBill.this);
            	mDialog.setCanceledOnTouchOutside(true);
               	mDialog.setTitle("提示");
               	mDialog.setMessage("\n去选择下一审批人员\n");
               	mDialog.setCancelable(false);
               	mDialog.setPositiveButton(R.string.dialog_ok,
   					new View.OnClickListener() {
   						@Override
   						public void onClick(View v) {
   					        // These values are read when OK is tapped, from a copy of the
   					        // message data taken when the message arrived, since msg is
   					        // recycled after handleMessage has returned.
   					        ArrayList<String> curr = (ArrayList<String>)msgData.getSerializable("auditors");
   					        final int staffType = msgData.getInt("stafftype");
   					        final boolean isSingleSelect = msgData.getBoolean("issingleselect");
   			            	Intent toSelectAuditor=new Intent();
   		                	// TYPE_ALL opens the general staff picker, where type 1 is single
   		                	// choice and type 0 multiple; any other type opens the auditor picker
   		                	// limited to the ids the server sent.
   		                	if(staffType==NodeBean.TYPE_ALL){
   		                		toSelectAuditor.setClass(HistoryLeaveBill.this, SelectStaffActivity.class);
   		                		if(isSingleSelect){
   		                		    toSelectAuditor.putExtra("type", 1);
   		                		}else{
   		                			toSelectAuditor.putExtra("type", 0);
   		                		}
   		                	}else{
   		                		toSelectAuditor.setClass(HistoryLeaveBill.this, SelectAuditorActivity.class);
   		                		toSelectAuditor.putExtra("extra_ids", curr);
   			                	toSelectAuditor.putExtra("extra_isradio", isSingleSelect);   	                		
   		                	}
   							// Request code 368 sends the pick to the matching branch of
   							// onActivityResult, which resubmits.
   							startActivityForResult(toSelectAuditor,NextAuditorsListener.NEXT_AUDITOR_REQUESTCODE);
   							overridePendingTransition(R.anim.push_left_in,
   									R.anim.push_left_out);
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
				break;
			}
			return true;
		}
	});
    
    /**
     * Fills every row from the record, shows or hides optional rows, and chooses the action
     * buttons. It runs from initView, from PushHandler and on every progress broadcast, so views
     * it adds are cleared first and listeners are set again on each call.
     */
    @SuppressLint("DefaultLocale")
    private void showData(final DataLeave data) {
        if (data == null) {
            return;
        }
        leaveType.setClickable(false);
        showStyle();
        leaveReason.setText(data.getReason());

		// A subtype differing from the type is appended with a dash, e.g. type "A" with subtype
		// "B" shows "A-B"; an empty subtype, or one equal to the type, shows just the type.
		String leavetypeText = data.getLeaveType();
		if (!TextUtils.isEmpty(data.leaveSubType) && 
				!data.leaveSubType.equals(leavetypeText)) {
			leavetypeText += "-" + data.leaveSubType;
		}
		leaveType.setText(leavetypeText);

		CAMLog.i("mtip","historyleavebill tip="+data.getTypeTip());
        //请假类型提示
        if(StringUtil.isEmpty(data.getTypeTip())){
            leaveTypeTipLayout.setVisibility(View.GONE);
        }else{
            leaveTypeTipLayout.setVisibility(View.VISIBLE);
            leaveTypeTipLayout.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent i=new Intent();
                    i.setClass(HistoryLeaveBill.this, LeaveTypeTipActivity.class);
                    i.putExtra("leaveType", data.getTypeTip());
                    i.putExtra("back", "请假单");
                    startActivity(i);
                    overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                }
            });
        }

        // The leave staff row opens that person's profile only when an id exists; with a name but
        // no id the arrow is hidden, and with no name the row keeps its layout defaults.
        if (!StringUtil.isEmpty(data.getStaffname())) {
			leaveStaffTv.setText(data.getStaffname());
			if(!StringUtil.isEmpty(data.getStaffid())){
			    staffEnter.setVisibility(View.VISIBLE);    
			    rowLeaveStaff.setOnClickListener(new OnClickListener() {
	                
	                @Override
	                public void onClick(View v) {
	                    Intent intent=new Intent(HistoryLeaveBill.this,ProfileEditingActivity.class);
			    		intent.putExtra("extra_staff_id",data.getStaffid());
			    		startActivity(intent);
			    		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	                }
	            });
			}else{
				staffEnter.setVisibility(View.GONE);
			}
		}
        
        if(!StringUtil.isEmpty(data.secondDept)){
			secondDeptTv.setText(data.secondDept);
			seconddeptRow.setVisibility(View.VISIBLE);
			seconddeptLine.setVisibility(View.VISIBLE);
        }else{
        	seconddeptRow.setVisibility(View.GONE);
        	seconddeptLine.setVisibility(View.GONE);
        }
        
        if(!StringUtil.isEmpty(data.policy)){
        	policyTv.setText(data.policy);
        	policyTv.setVisibility(View.VISIBLE);
        }else{
        	policyTv.setVisibility(View.GONE);
        }
 
		if (!StringUtil.isEmpty(data.getApplyStaffName())) {
			applyStaffTv.setText(data.getApplyStaffName());
			if(!StringUtil.isEmpty(data.getApplyStaffid())){
				applyStaffEnter.setVisibility(View.VISIBLE);
				rowApplyStaff.setOnClickListener(new OnClickListener() {
	                
	                @Override
	                public void onClick(View v) {
	                    Intent intent=new Intent(HistoryLeaveBill.this,ProfileEditingActivity.class);
			    		intent.putExtra("extra_staff_id",data.getApplyStaffid());
			    		startActivity(intent);
			    		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	                }
	            });
			}else{
				applyStaffEnter.setVisibility(View.GONE);
			}
		}

		dateStart.setText(data.getStartFullDate());
		dateEnd.setText(data.getFinishFullDate());
		timeStart.setText(data.getStartMinute());
		timeEnd.setText(data.getFinishMinute());

        // Whole numbers are shown without a decimal part: 1.50 becomes "1.5", 2.0 becomes "2."
        // then "2", and a zero value stays "0".
        String totalDay = "0";
        if (!Helper.isZero(data.getDays())){
            totalDay = String.valueOf(data.getDays());
            // Trimming only when a dot is present keeps whole numbers such as "10" from losing
            // their zeros.
            if(totalDay.indexOf(".")>0){
                totalDay = totalDay.replaceAll("0+?$", "");
                totalDay = totalDay.replaceAll("[.]$", "");
            }
        }
		totalday.setText(totalDay);
		totalhour.setText(ConvertJsonUtil.getHourString(data.getHours()));
		
		// The route row is shown only when either route value is positive; route days use the same
		// trailing-zero trimming as total days.
		if(data.routedays>0||data.routehours>0){
            String routeDays = "0";
            if (!Helper.isZero(data.routedays)){
                routeDays = String.valueOf(data.routedays);
                if(routeDays.indexOf(".")>0){
                    routeDays = routeDays.replaceAll("0+?$", "");
                    routeDays = routeDays.replaceAll("[.]$", "");
                }
            }
			routeDaysEdt.setText(routeDays);
			routeHoursEdt.setText(ConvertJsonUtil.getHourString((float)data.routehours));
		}else{
			routeTR.setVisibility(View.GONE);
			routeLine.setVisibility(View.GONE); 
		}
		
		leaveStateInfo.setText(data.getStateText());  
		// A create time of zero or less leaves the submit time blank.
		if(data.getCreateTime()>0){
            String st = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.format(new Date(data.getCreateTime()));
            submitTimeTv.setText(st);
		}else{
		    submitTimeTv.setText("");
		}
		String nextAudiors = GetAttdsCCsUtil
				.getNameStringByIdList(data.getNextAuditors());

		// When no names resolve, the row shows a fixed "none" text and its enter arrow is hidden.
		if (nextAudiors == null || nextAudiors.equals("")) {
			nextAuditorsEnter.setVisibility(View.GONE);
			nextAudiorsTv.setText("无");
		} else {
			nextAudiorsTv.setText(nextAudiors);
		}
		
		String approved=GetAttdsCCsUtil.getNotSameStringByIdList(data.getApprovedStaff());
		if(approved==null||approved.equals("")){
			approvedsEnter.setVisibility(View.GONE);
			auditorText.setText("无");
		}else{
			auditorText.setText(approved);
		}
		
		rowTimeAll.setPadding(0, 0, DensityUtil.dip2px(this, 10), 0);
		routeLay.setPadding(0, 0, DensityUtil.dip2px(this, 10), 0);
		
		// CC names are resolved only for a non-empty list; otherwise the arrow is hidden and the
		// "none" text is shown.
		if(data.getCcList()!=null&&data.getCcList().size()>0){
			String ccs=GetAttdsCCsUtil.getNameStringByIdList(data.getCcList());
			ccsTv.setText(ccs);
		}else{
			goccsListBtn.setVisibility(View.GONE);
			ccsTv.setText("无");
		}
		
        // Button rules: an unaudited leave with repeal enabled app-wide can be retrieved, state 2
        // can be resumed when resume is switched on, and any other state shows no action buttons.
        if (data.getState() == DataLeave.LeaveStateInfo.Unaudit.code
        		&& CAMApp.getInstance().isEnableRepealLeave()) {
            // iscanback takes priority and shows the retrieve button under its own label.
            if(data.iscanback){
            	repealLeave.setText("取回");
            	repealLeave.setVisibility(View.VISIBLE);
        		repealLeave.setOnClickListener(new RepealOnclick(data));
            }else if(data.getApproveds()!=null&&data.getApproveds().size()>0){
            	leaveStateInfo.setText("等待下一步审批");
            	divisionSubmitTopMargin.getLayoutParams().height = proportion.submit_marginTop;
            	if(data.isCanAudit()){
            		repealLeave.setVisibility(View.GONE);
            	}else{
            	    repealLeave.setVisibility(View.VISIBLE);
            		repealLeave.setOnClickListener(new RepealOnclick(data));
            	}
            }else{
    			// With no approvals yet, retrieve is offered and the bottom margin switches to the
    			// new-margin value.
    			repealLeave.setVisibility(View.VISIBLE);
        		repealLeave.setOnClickListener(new RepealOnclick(data));
            	divisionSubmitTopMargin.getLayoutParams().height = proportion.submit_newMarginTop;
            }
        } else if(data.getState() == 2) {
        	if(CAMApp.isResumeLeaveOpen){
        	    resumeBtn.setVisibility(View.VISIBLE);
            	repealLeave.setVisibility(View.VISIBLE);
            	repealLeave.setText("部分销假");
            	resumeBtn.setText("全部销假");
            	repealLeave.setOnClickListener(new ResumeWorkListener(data));
            	resumeBtn.setOnClickListener(new ResumeWorkAllListener(data));
            	divisionSubmitTopMargin.getLayoutParams().height = proportion.submit_newMarginTop;
				// When viewing another person's leave, identified by leaverId, both resume buttons
				// are hidden unless fromPass is true.
				if(leaverId!=null && !leaverId.equals(CAMApp.getInstance().getSelfId()) && !fromPass){
					repealLeave.setVisibility(View.GONE);
					resumeBtn.setVisibility(View.GONE);
				}
        	}else{
        	    resumeBtn.setVisibility(View.GONE);
				repealLeave.setVisibility(View.GONE);
                divisionSubmitTopMargin.getLayoutParams().height = proportion.submit_marginTop;
            }
            
        }else {
			repealLeave.setVisibility(View.GONE);
            resumeBtn.setVisibility(View.GONE);
			divisionSubmitTopMargin.getLayoutParams().height = proportion.submit_marginTop;
		}
		
		/** 加载请假证明 */
		String leaveTipContent=(String) CAMApp.getInstance().getLeaveTypePicTip().get(data.getLeaveType());
		proveTip.setText(getEnterString("请假证明"));
		// Server pictures are merged with pictures still waiting to upload for this leave, so
		// pending uploads appear in the grid with their progress.
		ArrayList<PicInfo> urls = getAllPicInfos(data.getPicInfos(), getWaitUploadPicInfos(data.getLeaveid()));
		// failUploadProveList is refreshed only for a non-empty leave id; the upload title button
		// sends it to the upload service.
		if (!StringUtil.isEmpty(data.getLeaveid())) {
			failUploadProveList = isHasFailProve(data.getLeaveid());
		}

		if (urls != null && urls.size() != 0) {
			showProveRow(true);
			CheckItemGridAdapter mGridAdapter = new CheckItemGridAdapter(0,
					urls, this, CAMApp.getInstance().getImageWorkerObj(), 3);
			// Grid cell width: with leaveTableW 900, a text size of 30 and 3 dp equal to 9 px,
			// (900 - 150 - 27) / 3 = 241 px. The cast applies to the text size before it is
			// multiplied by 5.
			itemWidth = (proportion.leaveTableW - (int) proveTip.getTextSize() * 5
					- DensityUtil.dip2px(this, 3) * 3) / 3;
			mGridAdapter.setListItemGridWidth(itemWidth);
			proveGrid.setAdapter(mGridAdapter);

			proveGrid.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// Tapping a cell whose upload progress equals 101 does nothing; every other
					// cell animates and opens the photo browser at that index.
					if (urls.get(position).getUpload_progress() != 101) {
						v.startAnimation(AnimationUtils.loadAnimation(
								HistoryLeaveBill.this,
								R.anim.grid_item_alpha_anim));
						imageBrower(position, urls);
					}
				}
			});
		}

		
		// The approval track lists pending next auditors first, each with result -1 and name and
		// phone filled from the tenant staff map when found, followed by the recorded approvals.
		ArrayList<LeaveApproved> states = new ArrayList<LeaveApproved>();
		if(data.getNextAuditors()!=null){
			for(int i=0;i<data.getNextAuditors().size();i++){
				LeaveApproved la = new LeaveApproved();
				la.result = -1;
				la.auditorid = data.getNextAuditors().get(i);
				Staff staff = (Staff) CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false).get(la.auditorid);
				if(staff!=null){
				    la.auditorName = staff.getName();
				    la.auditorPhone = staff.getDefaultMobile();
				}
				states.add(la);
			}
		}
		if (data.getApproveds() != null&&data.getApproveds().size()>0) {
			states.addAll(data.getApproveds()) ;
			}
		
		if(states.size()>0){
			 RelativeLayout topLayout = (RelativeLayout) trackLayout.findViewById(R.id.topLayout);
	         final ImageView img_arrow = (ImageView) trackLayout.findViewById(R.id.img_arrow);
	         trackLayout.findViewById(R.id.topPadding).setVisibility(View.GONE);
		     TextView tv_content=(TextView) trackLayout.findViewById(R.id.tv_content);
		     tv_content.setText("审批轨迹");
		     final LinearLayout contentLayout = (LinearLayout) trackLayout.findViewById(R.id.contentLayout);
		     final LinearLayout contentLayoutDown = (LinearLayout) trackLayout.findViewById(R.id.contentLayoutDown);
		     
		     // The header toggles the track body and swaps the arrow between its up and down
		     // images.
		     topLayout.setOnClickListener(new OnClickListener() {
                 
                 @Override
                 public void onClick(View v) {
                     if(contentLayout.isShown()){
                    	 contentLayout.setVisibility(View.GONE);
                         img_arrow.setBackgroundResource(R.drawable.list_arrowdown_n);
                     }else{
                    	 contentLayout.setVisibility(View.VISIBLE);
                         img_arrow.setBackgroundResource(R.drawable.list_arrownup_n);
                     }
                 }
             });
		     
		    // The track list is added on each showData call. contentLayout is cleared first.
		    contentLayout.removeAllViews();
		    NestListView listView=new NestListView(this);
		    listView.setDividerHeight(0);
		    listView.setAdapter(new AuditTrackAdapter(this, states));	
		    contentLayout.addView(listView);
		    
		    
			// When isspreadtrack is set, contentLayoutDown is shown first and 100 ms later the
			// full track replaces it, so the track opens expanded; otherwise it starts collapsed.
			if(data.isspreadtrack){
				contentLayoutDown.setVisibility(View.VISIBLE);
				Handler handler = new Handler();
				// 最后让代办面板显示出来
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						contentLayout.setVisibility(View.VISIBLE);
						contentLayoutDown.setVisibility(View.GONE);
					}
				}, 100);
				img_arrow.setBackgroundResource(R.drawable.list_arrownup_n);
			}else{
				contentLayout.setVisibility(View.GONE);
				img_arrow.setBackgroundResource(R.drawable.list_arrowdown_n);
			}
			trackLayout.setVisibility(View.VISIBLE);
		}else{
			trackLayout.setVisibility(View.GONE);
		}

		// Replacement person and birth date rows are shown only when the record has values; a
		// birth date of zero or less hides its row.
		if(TextUtils.isEmpty(data.replaceMan)){
			replaceManTr.setVisibility(View.GONE);
			replaceManLine.setVisibility(View.GONE);
		}else{
			replaceManTr.setVisibility(View.VISIBLE);
			replaceManLine.setVisibility(View.VISIBLE);
			replaceManTv.setText(data.replaceMan);
		}
		
		if( data.birthdate>0){
			birthdateLine.setVisibility(View.VISIBLE);
			birthdateTr.setVisibility(View.VISIBLE);
			birthdateTv.setText(CustfHelper.formatTime(data.birthdate,"yyyy-MM-dd"));
		}else{
			birthdateTr.setVisibility(View.GONE);
			birthdateLine.setVisibility(View.GONE);
		}
		
		// Extra info rows are rebuilt on each call, one disabled title-and-value pair per entry,
		// and the whole row is hidden when the list is null or empty.
		extrainfoLinearLay.removeAllViews();
		if(data.leaveExtraInfos!=null && data.leaveExtraInfos.size()>0){
			for(int i=0; i<data.leaveExtraInfos.size(); i++){
				View v = LayoutInflater.from(this).inflate(R.layout.level_extrainfo_input, null);
				TextView tv = (TextView) v.findViewById(R.id.extrainfoTv);
				tv.setText(data.leaveExtraInfos.get(i).title);
				EditText et = (EditText) v.findViewById(R.id.extrainfoEdt);
				et.setText(data.leaveExtraInfos.get(i).value);
				et.setEnabled(false);
				extrainfoLinearLay.addView(v);
			}
			extrainfoRow.setVisibility(View.VISIBLE);
		}else{
			extrainfoRow.setVisibility(View.GONE);
		}
		
		if(data.hasResume) {
			resumeListLay.setVisibility(View.VISIBLE);
		}else{
			resumeListLay.setVisibility(View.GONE);
		}
	}

    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of the back key is handled, so a held key does not run
		// backAction more than once; all other keys go to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
            backAction();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Makes every form field non-editable and hides the submit button, since this screen only
	 * displays a submitted leave.
	 */
	private void showStyle() {
		leaveReason.setTextColor(Color.BLACK);
		leaveReason.setFocusable(false);
		leaveReason.setClickable(false);
		leaveReason.setEnabled(false);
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
		nextAudiorsTv.setTextColor(Color.BLACK);
		nextAudiorsTv.setClickable(false);
		totalday.setClickable(false);
		totalday.setEnabled(false);
		totalday.setFocusable(false);
		
		totalhour.setEnabled(false);
		totalhour.setClickable(false);
		totalhour.setFocusable(false);
		routeDaysEdt.setClickable(false);
		routeDaysEdt.setEnabled(false);
		routeDaysEdt.setFocusable(false);
		routeHoursEdt.setClickable(false);
		routeHoursEdt.setEnabled(false);
		routeHoursEdt.setFocusable(false);
		
		leaveSubmit.setVisibility(View.GONE);

	}

	/**
	 * Single exit path: unregisters both receivers, hides any toast, sets RESULT_OK when opened
	 * from a push, then finishes with a slide-right animation. Unregistering a receiver that is
	 * not registered throws IllegalArgumentException, so both calls swallow errors.
	 */
	private void backAction() {
		unregisterUpdateProgressReceiver();
		if(upProveStartEndReceiver!=null){
			try{
				unregisterReceiver(upProveStartEndReceiver);
			}catch(Throwable t){
				
			}
		}
		T.hideToast();
		if (isPush) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private class BackListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			backAction();
		}
	}

    /**
     * Handles the leave lookup started by queryLeaveByID; only message 0, carrying an ArrayList of
     * DataLeave in obj, is acted on.
     */
    private class PushHandler extends Handler {
        private int pushType;

        public PushHandler(int pushType) {
            this.pushType = pushType;
        }

        @Override
        public void handleMessage(Message msg) {
        	// As in onResume, the location client is stopped only if it exists.
        	if(CAMApp.getInstance().getLocationClientInstance()!=null){
        	    CAMApp.getInstance().getLocationClientInstance().stop();
        	}
            if (msg.what == 0) {
                @SuppressWarnings("unchecked")
                ArrayList<DataLeave> list = (ArrayList<DataLeave>) msg.obj;
                DataLeave data = null;
                // The loop leaves data pointing at the last element, so with several results only
                // the last is shown; an empty list leaves data null and nothing changes.
                for (int i = 0; i < list.size(); i++) {
                    data = list.get(i);
                }
                if(data!=null){
					// A resume-work record is not shown here: this screen finishes and
					// ResumeWorkDetailActivity opens with the old and new leave values copied into
					// extras.
					if(data.isResumeWork()){
						HistoryLeaveBill.this.finish();
						Intent intent = new Intent(HistoryLeaveBill.this,ResumeWorkDetailActivity.class);
						intent.putExtra("is_from_push", true);
						intent.putExtra("extra_is_self_list", true);
						intent.putExtra("starttime", data.getStartTime());
						intent.putExtra("finishtime", data.getOldFinishTime());
						intent.putExtra("days", data.getOldTotaldays());
						intent.putExtra("hours_f", data.getOldTotalHours());
						intent.putExtra("reason", data.getOldReason());
						intent.putExtra("extra_resume_start", data.actualStartTime);
						intent.putExtra("extra_resume_end", data.getFinishTime());
						intent.putExtra("extra_resume_total_day", data.getDays());
						intent.putExtra("extra_resume_total_hour", data.getHours());
						intent.putExtra("extra_resume_reason", data.getReason());
						intent.putExtra("leaveid", data.getLeaveid());
						intent.putExtra("state", data.getState());
						intent.putExtra("staffid", data.getStaffid());
						intent.putExtra("extra_staff_name", data.getStaffname());
						intent.putExtra("state_string", data.getStateText());
						intent.putExtra("back_text", "返回");
						intent.putExtra("leavetype", data.getLeaveType());
						intent.putExtra("extra_resume_pic_list", data.getPicInfos());
						intent.putExtra("extra_resume_ccs", data.getCcList());
						intent.putExtra("approved", data.getApproveds());
						intent.putExtra("nextauditors", data.getNextAuditors());
						intent.putExtra("typetip", data.getTypeTip());
						intent.putExtra("canaudit", data.isCanAudit());
						intent.putExtra("createtime", data.getCreateTime());
						intent.putExtra("applicant", data.getApplyStaffid());
						intent.putExtra("applicantname", data.getApplyStaffName());
						intent.putExtra("houreditenable", data.houreditenable);
						intent.putExtra("routedays", data.routedays);
						intent.putExtra("routehours", data.routehours);
						intent.putExtra("old_routedays", data.routeOldDays);
						intent.putExtra("old_routehours", data.routeOldHours);

						intent.putExtra("replaceman",data.replaceMan);
						intent.putExtra("birthdate",data.birthdate);
						intent.putExtra("policy",data.policy);
						
						intent.putExtra("extralist", data.leaveExtraInfos);
						intent.putExtra("subtype", data.leaveSubType);					
						intent.putExtra("hasResumeWork", data.hasResume);

						startActivityForResult(intent,3027);
					}else{
						// An ordinary leave becomes historyData and is rendered with a fixed back
						// label.
						gobackListITv.setText("返回");
						historyData = data;
						showData(data);
					}
				}
            }
        }
    }

	/**
	 * Opens the photo browser over the merged picture list at the tapped index, with deletion
	 * turned off.
	 */
	private void imageBrower(int position, ArrayList<PicInfo> urls) {
		Intent intent = new Intent(HistoryLeaveBill.this, PhotoFilterActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 3);
		startActivity(intent);
	}

	/**
	 * The progress receiver is registered in onCreate; unregisterUpdateProgressReceiver ignores
	 * errors, so calling it after the receiver is gone does no harm.
	 */
	private void registerUpdateProgressReceiver() {
		IntentFilter filter = new IntentFilter(
				"update_leave_progress_intent_filter");
		updateProgressReciver = new UpdateProgressReceiver();
		registerReceiver(updateProgressReciver, filter);
	}

	private void unregisterUpdateProgressReceiver() {
		if (updateProgressReciver != null) {
			try {
				unregisterReceiver(updateProgressReciver);
			} catch (Throwable e) {

			}
		}
	}

	/**
	 * Opens a read-only member list (type 3) of the pending next auditors, or shows a toast when
	 * there are none.
	 */
	private class NextAuditorsListener implements OnClickListener {
		/**
		 * The same value, 368, is the resumeApplyHandler message code for choosing approvers and
		 * the request code for that picker.
		 */
		private static final int NEXT_AUDITOR_REQUESTCODE = 368;

		@Override
		public void onClick(View v) {
			if (historyData != null) {
				Intent intent = new Intent(HistoryLeaveBill.this,
						MeetMemberActivity.class);
				ArrayList<String> nextAuditors = historyData.getNextAuditors();
				if (nextAuditors == null || nextAuditors.size() <= 0) {
					T.showShort(CAMApp.getInstance(), "没有下一审批人");
					return;
				}
				ArrayList<Staff> nextAuditorList = ConvertJsonUtil
						.getStaffListByIdList(historyData.getNextAuditors());
				intent.putExtra("members", nextAuditorList);
				intent.putExtra("type", 3);
				intent.putExtra("back_text", "请假单");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
	}

	/**
	 * Opens the list of approvals only when the record has approval entries and at least one of
	 * them counts through getTrueSizeByIdList; otherwise a toast is shown.
	 */
	private class ApprovedListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (historyData != null) {
				Intent intent = new Intent(HistoryLeaveBill.this,
						ApprovedActivity.class);
				if(historyData.getApproveds()==null||historyData.getApproveds().size()<=0 ||
						GetAttdsCCsUtil.getTrueSizeByIdList(historyData.getApprovedStaff())<=0){
					T.showShort(CAMApp.getInstance(), "没有已审批人");
					return;
				}
				intent.putExtra("approved", historyData.getApproveds());
				intent.putExtra("back_text", "请假单");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
	}

	/**
	 * Opens a read-only member list (type 1) of the record's CC staff, or shows a toast when the
	 * list is empty.
	 */
	private class CCMemberListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (historyData != null) {
				Intent intent = new Intent(HistoryLeaveBill.this,
						MeetMemberActivity.class);
				if(historyData.getCcList()==null||historyData.getCcList().size()<=0){
					T.showShort(CAMApp.getInstance(), "没有抄送人");
					return;
				}
				ArrayList<Staff> attendList = ConvertJsonUtil
						.getStaffListByIdList(historyData.getCcList());
				intent.putExtra("members", attendList);
				intent.putExtra("type", 1);
				intent.putExtra("back_text", "请假单");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
	}

	/**
	 * Asks for confirmation and then posts a retrieve request for the captured record to the
	 * RepealLeave path; RepealHandler handles the reply.
	 */
	private class RepealOnclick implements OnClickListener{
		private DataLeave data;

		public RepealOnclick(DataLeave data) {
			super();
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			final CustomDialog mDialog=new CustomDialog(HistoryLeaveBill.this);
			mDialog.setCancelable(false);
			mDialog.setTitle("提示");
			mDialog.setMessage("是否确定取回该单据");
			// The positive button carries the cancel label and only dismisses; the negative button
			// carries the confirm label and performs the request.
			mDialog.setPositiveButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.setNegativeButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONObject json = new JSONObject();
					try
					{
				        json.put("leaveid", data.getLeaveid());
				        HttpJson httpJson =  HttpJson.create(json, 
				        		CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.RepealLeave));
				        // The overlay is shown before the task starts and RepealHandler hides it
				        // when any reply arrives.
				        showBaffle(true);
				        RepealLeave getAttdss = new RepealLeave(HistoryLeaveBill.this, 
				        		new RepealHandler(false), null);
							 
				        getAttdss.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson[]{httpJson});
				        
					}catch (Exception e) {
						e.printStackTrace();
					}
					mDialog.dismiss();
				}
			});
			mDialog.showDialog();
		}
		
	}
	
    /**
     * Handles the retrieve reply and records in the app whether retrieving is enabled. It is
     * constructed here only with false, so the error branch always shows its dialog.
     */
    private class RepealHandler extends android.os.Handler {
		private boolean isTestRepealExist;
		
		public RepealHandler(boolean isTestRepealExist) {
			this.isTestRepealExist = isTestRepealExist;
		}

		@Override
		public void handleMessage(Message msg) {
			showBaffle(false);
			switch (msg.what) {
			// An error keeps retrieve enabled and shows the message from obj as the dialog title.
			case BaseAsyncTask.REPEAL_LEAVE_ERROR: {
				CAMApp.getInstance().setEnableRepealLeave(true);
				if(!isTestRepealExist) {
					new AlertDialog.Builder(HistoryLeaveBill.this)
					.setCancelable(false).setTitle((String) msg.obj)
							.setPositiveButton("确定", null).show();
				}
				break;
			}
			// These codes switch retrieve off app-wide, so later showData calls for unaudited
			// leaves no longer offer the button; the screen stays open.
			case BaseAsyncTask.REPEAL_LEAVE_NOEXIST:
			case 9702:{
				CAMApp.getInstance().setEnableRepealLeave(false);
				break;
			}
			// Any other code counts as success: retrieve stays enabled and the leave id is
			// returned to the caller before closing.
			default: {
				CAMApp.getInstance().setEnableRepealLeave(true);
				String result = (String) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("leaveid", historyData.getLeaveid());
    			setResult(RESULT_OK, intent);
				backAction();
				break;
            }
			}
			super.handleMessage(msg);
		}
	}
    
	/**
	 * With proof shown, the reason field narrows to screen width minus 130 dp and the bottom
	 * margin is halved; hiding restores 120 dp and the full margin.
	 */
	public void showProveRow(boolean show) {
		if (show) {
			if(leaveEd_reason!=null){
			    leaveEd_reason.getLayoutParams().width = DensityUtil
						.getScreenWidth(this)
						- DensityUtil.dip2px(this, 130);
			}
			if (leaveProveRow != null) {
				leaveProveRow.setVisibility(View.VISIBLE);
			}
			if (division_proveRow != null) {
				division_proveRow.setVisibility(View.VISIBLE);
			}
			if (divisionSubmitTopMargin != null
					&& divisionTableTopMargin != null) {
				// The margin changes only when both margin views exist, even though only
				// divisionSubmitTopMargin is resized.
				divisionSubmitTopMargin.getLayoutParams().height = proportion.submit_marginTop / 2;
			}

		} else {
			if(leaveEd_reason!=null){
			leaveEd_reason.getLayoutParams().width = DensityUtil
					.getScreenWidth(this)
					- DensityUtil.dip2px(this, 120);
			}
			if (leaveProveRow != null) {
				leaveProveRow.setVisibility(View.GONE);
			}
			if (division_proveRow != null) {
				division_proveRow.setVisibility(View.GONE);
			}
			if (divisionSubmitTopMargin != null
					&& divisionTableTopMargin != null) {
				divisionSubmitTopMargin.getLayoutParams().height = proportion.submit_marginTop;
			}
		}
	}

	/**
	 * Adds waitUploadList to urls and removes duplicate names. If urls is null or empty, a new
	 * list is created. Otherwise a copy of the given list is extended and returned.
	 */
	private ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> urls, ArrayList<PicInfo> waitUploadList) {
		if (urls == null || urls.size() == 0) {
			urls = new ArrayList<PicInfo>();
		} else {
			urls = new ArrayList<PicInfo>(urls);
		}
		urls.addAll(waitUploadList);
		// The first occurrence of each name wins, so a server picture keeps priority over a
		// pending entry with the same name: server [a, b] plus pending [b, c] gives [a, b, c].
		removeDuplicateWithOrder(urls);
		return urls;
	}
	
	/**
	 * Converts the app's per-leave map of picture path to upload progress into PicInfo entries; a
	 * null leave id or no map for the id yields an empty list. Order follows HashMap iteration and
	 * is not fixed.
	 */
	private ArrayList<PicInfo> getWaitUploadPicInfos(String leaveId) {
		ArrayList<PicInfo> waitUploadPicInfos = new ArrayList<PicInfo>();
		if (leaveId == null) {
			return waitUploadPicInfos;
		}
		@SuppressWarnings("unchecked")
		HashMap<String, Integer> progressInnerMap = (HashMap<String, Integer>) CAMApp.getInstance().getUploadLeaveProgressMap().get(leaveId);
		if(progressInnerMap != null) {
			for (Map.Entry<String, Integer> entry : progressInnerMap.entrySet()) {
			    String picPath = entry.getKey();
			    int picProgress = entry.getValue();
			    PicInfo picInfo = new PicInfo();
			    picInfo.setPicName(picPath);
			    picInfo.setUpload_progress(picProgress);
			    waitUploadPicInfos.add(picInfo);
			}
		} else {
			return waitUploadPicInfos;
		}
		return waitUploadPicInfos;
	}
	
	/**
	 * Removes later entries whose picture name was already seen, keeping the first of each in its
	 * original order, and rewrites the given list in place.
	 */
	private void removeDuplicateWithOrder(List<PicInfo> list) {   
		Set<String> set = new HashSet<String>();
		List<PicInfo> newList = new ArrayList<PicInfo>();   
		for (Iterator<PicInfo> iter = list.iterator(); iter.hasNext();) {
			PicInfo picInfo = iter.next();
		    if (set.add(picInfo.getPicName()))   
		    	newList.add(picInfo);
		}   
		list.clear();   
		list.addAll(newList);   
	
	}  

	private UpProveStartEndReceiver upProveStartEndReceiver;

	/**
	 * Shows the upload title button when the upload service reports status 1 and hides it for 0,
	 * but only for broadcasts whose tenant matches the current tenant.
	 */
	private class UpProveStartEndReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String tenant=intent.getStringExtra("tenant");
			// A missing status reads as 2, which matches neither case and leaves the button
			// unchanged.
			int run_status=intent.getIntExtra("run_status", 2);
			if (tenant != null&& tenant.equals(CAMApp.getInstance().getTenant())) {
				switch (run_status) {
				case 0:
					sendButton.setVisibility(View.GONE);
					break;
				case 1:
					sendButton.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}

	/**
	 * Any upload progress broadcast re-renders the whole form so the grid shows current
	 * per-picture progress.
	 */
	private class UpdateProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			showData(historyData);
		}
	}

	private UpdateProgressReceiver updateProgressReciver;

	/**
	 * While the upload service is stopped, the button is shown only if this leave has failed
	 * uploads; while it runs for the current tenant the button is hidden, and a run for another
	 * tenant leaves it as it is.
	 */
	private void checkUpProveTip(){
	       if(sendButton!=null){
	            if (!ServiceUtil.isServiceRunning(this,"com.cyvonia.cam.android.phone.service.UpLoadLeaveProPicService")){
	                ArrayList<PicInfo> failProveList=FailUploadConfig.getFailPicInfoList(FailUploadConfig.getFailUploadInfo(this,CAMApp.getInstance().getTenant(), 3), historyData.getLeaveid());
	                if(failProveList.size()<1){
	                    sendButton.setVisibility(View.GONE);
	                }else{
	                    sendButton.setVisibility(View.VISIBLE);
	                }
	            }else{
	                if(CAMApp.getInstance()!=null){
	                    String uploadTenant=CAMApp.getInstance().getUploadServiceTenant(3);
	                    if(uploadTenant.equals(CAMApp.getInstance().tenant)){
	                        sendButton.setVisibility(View.GONE);
	                    }
	                }
	            }
	        }
	    }
	
	/**
	 * Starts the upload service with this leave's failed pictures, tenant and own staff id; if the
	 * service is already running or nothing failed, only a toast is shown.
	 */
	private class UploadFailProveListener implements OnClickListener{
	    @Override
	    public void onClick(View v) {
	        if(failUploadProveList!=null&&failUploadProveList.size()>0){
                if (ServiceUtil.isServiceRunning(HistoryLeaveBill.this,"com.cyvonia.cam.android.phone.service.UpLoadLeaveProPicService")){
                    T.showShort(HistoryLeaveBill.this, "努力上传中，请稍候...");
                }else{
                    Intent service = new Intent(HistoryLeaveBill.this, UpLoadLeaveProPicService.class);
                    service.putExtra("files",failUploadProveList);
                    service.putExtra("tenantid",CAMApp.getInstance().getTenant());
                    service.putExtra("staffid",CAMApp.getInstance().selfId);
                    startService(service);
                }
            }else{
                T.showShort(HistoryLeaveBill.this, "该请假单没有待上传的请假证明");
            }
	    }
	    
	}
	
	/**
	 * Returns the failed-upload pictures recorded for this leave under category 3, the same source
	 * checkUpProveTip reads.
	 */
	private ArrayList<PicInfo> isHasFailProve(String leaveId){
        ArrayList<PicInfo> failProveList = FailUploadConfig.getFailPicInfoList(
                FailUploadConfig.getFailUploadInfo(this,CAMApp.getInstance().getTenant(), 3), leaveId);			  
        return failProveList;
	}
	
	/**
	 * Splits a label into lines of two characters padded with a full-width space. "请假证明" (4 chars)
	 * gives lineSpaceCount 1 and charLast 0: the first pair plus space and newline, then the last
	 * pair plus one space. A 5-char label gives two pair lines, then the last char plus two
	 * spaces. A trailing colon of either width is dropped first.
	 */
	private String getEnterString(String str) {
		if (str.endsWith("：") || str.endsWith(":")) {
			str = str.substring(0, str.length()-1);
		}

		int charCount = str.length();
		int lineSpaceCount = (int)Math.ceil(charCount/2.0d) - 1;
		int charLast = charCount%2;
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<lineSpaceCount; i++) {
			sb.append(str.substring(i*2, (i+1)*2)).append("　\n");
		}
		if (lineSpaceCount*2 <= str.length()) {
			sb.append(str.substring(lineSpaceCount*2));
			for(int j=0; j<=charLast; j++) {
				sb.append("　");
			}
		}
		return sb.toString();
	}

    /**
     * Shows or hides the full-screen overlay that covers the form while a retrieve request is
     * running.
     */
    private void showBaffle(boolean ispass) {
        if (ispass) {
            historyBaffleLayout.setVisibility(View.VISIBLE);
        } else {
            historyBaffleLayout.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Partial resume: after confirmation, opens ResumeWorkApplyActivity with the leave's times,
	 * totals, CCs and extra fields, expecting its result under ACTIVITY_RESULT_RESUME_APPLY.
	 */
	private class ResumeWorkListener implements OnClickListener {
		private DataLeave data;

		public ResumeWorkListener(DataLeave data) {
			super();
			this.data = data;
		}

		@SuppressLint("InlinedApi")
		@Override
		public void onClick(View v) {
			final CustomDialog dialog=new CustomDialog(HistoryLeaveBill.this);
			dialog.setCancelable(false);
			dialog.setTitle("提示");
			dialog.setMessage("是否因提前返岗或取消请假需要销假？");
			// Declining only closes the prompt; nothing is sent.
			dialog.setNegativeButton("暂不销假",v1 -> dialog.dismiss());
			dialog.setPositiveButton("继续销假", v2 -> {
				Intent intent = new Intent(HistoryLeaveBill.this,ResumeWorkApplyActivity.class);
				intent.putExtra("leaveid", data.getLeaveid());
				intent.putExtra("staffid", data.getStaffid());
				intent.putExtra("staffname", data.getStaffname());
				intent.putExtra("starttime", data.getStartTime());
				intent.putExtra("finishtime", data.getFinishTime());
				intent.putExtra("days", data.getDays());
				intent.putExtra("hours_f", data.getHours());
				intent.putExtra("ccs", data.getCcList());
				intent.putExtra("leavetype", data.getLeaveType());
				intent.putExtra("createtime", data.getCreateTime());
                intent.putExtra("minunit", data.getCell());
                intent.putExtra("routedays", data.routedays);
                intent.putExtra("routehours", data.routehours);

                intent.putExtra("replaceman",data.replaceMan);
                intent.putExtra("birthdate",data.birthdate);
                intent.putExtra("extralist", data.leaveExtraInfos);
                intent.putExtra("subtype", data.leaveSubType);
                intent.putExtra("hasResumeWork", data.hasResume);

                HistoryLeaveBill.this.startActivityForResult(intent,ACTIVITY_RESULT_RESUME_APPLY);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				dialog.dismiss();
			});
			dialog.showDialog();
		}
	}
	
	/**
	 * Full resume: after confirmation, creates the ResumeWorkDialog, stores it in the activity
	 * field, and submits through submitLeave once a reason is entered.
	 */
	class ResumeWorkAllListener implements OnClickListener {
		private DataLeave data;

		public ResumeWorkAllListener(DataLeave data) {
			super();
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			final CustomDialog dialog=new CustomDialog(HistoryLeaveBill.this);
            dialog.setCancelable(false);
            dialog.setTitle("提示");
            dialog.setMessage("是否因提前返岗或取消请假需要销假？");
            dialog.setNegativeButton("暂不销假", v12 -> dialog.dismiss());
            dialog.setPositiveButton("继续销假", v1 -> {
				// Storing the dialog in the field is what lets submitLeave, onActivityResult and
				// resumeApplyHandler read the reason and CC choices later.
				HistoryLeaveBill.this.dialog = new ResumeWorkDialog(HistoryLeaveBill.this);
				HistoryLeaveBill.this.dialog.setStaffList(data.getCcList());
				HistoryLeaveBill.this.dialog
						.setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								// An empty reason keeps the dialog open with a toast; otherwise
								// the overlay is shown, the request is posted, and the dialog
								// closes.
								if (StringUtil.isEmpty(HistoryLeaveBill.this.dialog.getReason())) {
									T.showShort(HistoryLeaveBill.this, "销假理由不能为空");
								} else {
									historyBaffleLayout.setVisibility(View.VISIBLE);
									submitLeave();
									HistoryLeaveBill.this.dialog.dismiss();
								}
							}
						}).setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						HistoryLeaveBill.this.dialog.dismiss();
					}
				}).showDialog();

				// The confirmation prompt closes after the resume dialog has been shown.
				dialog.dismiss();
			});
			dialog.showDialog();
		}
	}
	
}
