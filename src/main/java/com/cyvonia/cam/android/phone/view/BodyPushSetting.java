/*
 * Builds the push-notification part of the settings screen and keeps one boolean per switch in
 * step with what the user sees. The constructor inflates body_pushsetting and looks up rows,
 * titles, arrow icons and switches. It then hides rows whose CAMApp feature flags are off,
 * attaches listeners and sizes the rows. Each switch listener copies its new state into a field,
 * while the public setters push a state into both the field and the switch. setPushSettingInfo
 * loads a PushSettingBean into the panel, getPushSettingInfo reads the fields back into a new
 * bean, and the master switch greys out or restores every other row.
 */
package com.cyvonia.cam.android.phone.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.SettingActivity;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.setting.DoQueryAlert;
import com.cyvonia.cam.android.phone.setting.model.PushSettingBean;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import org.json.JSONObject;

/**
 * The scrollable body shown by this panel is the inflated layout, added to this view as a child in
 * the constructor; doAsyncTask is overridden to satisfy BodyBase.
 */
public class BodyPushSetting extends BodyBase  {
	private CAMApp app = null;
	private SettingActivity pActivity = null;
	private LayoutProportion lp = null;
	/**
	 * Root of the inflated layout. Every view lookup except the master row's container goes
	 * through it, so it must be set before any init method runs.
	 */
	private ScrollView body = null;
	private RelativeLayout rl_nodisturb_start_time = null;
	private RelativeLayout rl_nodisturb_stop_time = null;
	private RelativeLayout rl_enbaleSilenttime = null;
	private TextView textNodisturbStartTitle = null;
	private TextView textNodisturbStartTime = null;
	private TextView textNodisturbStopTitle = null;
	private TextView textNodisturbStopTime = null;
	private TextView textEnbaleSilent = null;
	private SlipButton slipBtnEnbaleSilent = null;
	
	private ImageView imageNodisturbStartGo = null;
	private ImageView imageNodisturbStopGo = null;
	private RelativeLayout rl_above_check_notice = null;
	private RelativeLayout rl_rec_staff_check_notice = null;
	private RelativeLayout rl_check_staffs = null;
	private SlipButton slipBtnRecCheckNotice = null;
	private TextView textCheckTitle = null;
	private TextView textCheckStaffsTitle = null;
	private TextView textCheckStaffs = null;

	private ImageView imageCheckStaffsGo = null;
	private RelativeLayout rl_rec_leave_notice = null;
	private SlipButton slipBtnRecLeaveNotice = null;

	private TextView textLeaveTitle = null;
	private RelativeLayout rl_rec_patcheck_notice = null;
	private SlipButton slipBtnRecPatcheckNotice = null;
	private TextView textPatcheckTitle = null;
	private RelativeLayout patchClockLay = null;
    private SlipButton patchClockBtn = null;
    private TextView patchClockTv = null;
	private RelativeLayout rl_overtime_notice = null;

	private TextView textOvertimeTitle = null;

	// 外出提醒
	private RelativeLayout rl_business_notice = null;

	private TextView textBusinessTitle = null;
	private Context mContext;
	private RequestURL requestUrl;

	private RelativeLayout rl_rec_pick_location_notice = null;

	private SlipButton slipButtonRecPickLocNotice = null;
	
	private RelativeLayout receiveWorklogLay= null;
	
	private TextView receiveWorklogNoticeText= null;
	
	private SlipButton slipbtnRecLogRemind= null;
	private TextView textLocPickTitle = null;
	
	private RelativeLayout receiveMeetPushLay= null;
	private SlipButton slipbtnMeetPush= null;
	private TextView receiveMeetPushTitle= null;
	
	private RelativeLayout receiveMissionPushLay = null;
    private SlipButton slipbtnMissionPush = null;
    private TextView receiveMissionPushTitle = null;

    private RelativeLayout receiveApplyPushLay = null;
    private SlipButton slipbtnApplyPush = null;
    private TextView textApplyTitle = null;
    
    private RelativeLayout receiveFacePushLay = null;
    private SlipButton slipbtnFacePush = null;
    private TextView textFaceTitle = null;
    
    private RelativeLayout receiveVisitPushLay = null;
    private SlipButton slipbtnVisitPush = null;
    private TextView textVisitTitle = null;
    
    private RelativeLayout receiveProjectPushLay = null;
    private SlipButton slipbtnProjectPush = null;
    private TextView textProjectTitle = null;
    
    // 员工评价
    private RelativeLayout receiveEvaStaffPushLay = null;
    private SlipButton slipbtnEvaStaffPush = null;
    private TextView receiveEvaStaffPushTitle = null;
    
    // 班次调整
    private RelativeLayout receiveSchedulePushLay = null;
    private SlipButton slipbtnSchedulePush = null;
    private TextView receiveSchedulePushTitle = null;

	/**
	 * Mirror of the master switch. The master listener flips it on each toggle made while
	 * connected and hands it to changeReceiveNoticeInfo, and setAcceptPush resets it from
	 * app.isReceiveNotice().
	 */
	private boolean isReceiveNotice_now = false;
	/**
	 * Master push state returned by isAcceptPush and written into the bean. While it is false,
	 * every other switch is drawn disabled and the rows stop taking clicks.
	 */
	private boolean acceptPush = false;
	private boolean acceptUncheckPush = false;
	private boolean acceptCheckPush = false;
	private boolean acceptAbnormalAttdPush = false;
	private boolean acceptPatcheckPush = false;
	private boolean acceptPatchClockPush = false;
	private boolean acceptLeavePush = false;
	private boolean acceptLocPickPush = false;
	/**
	 * Decides whether the start and stop time rows are visible; both the switch listener and
	 * setEnableSilentTime set it.
	 */
	private boolean enbaleSilentTime = false;
	private boolean enbaleWorkLogRemind = false;
	private boolean enbaleMeetPush = false;
	private boolean enbaleMissionPush = false;
	public boolean acceptOvertimePush = false;

	// 外出提醒
	public boolean acceptBusinessPush = false;
	private boolean acceptApplyPush = false;
	private boolean acceptFacePush = false;
	private boolean acceptVisitPush = false;
	private boolean acceptProjectPush = false;

	private boolean acceptEvaStaffPush = false;//员工评价
	private boolean acceptSchedulePush = false;//班次调整

	private boolean acceptMRPush = false;//移动MR提醒
	/**
	 * Display strings for the quiet-period bounds. They are shown as given in the time rows and
	 * copied unchanged into the bean by getPushSettingInfo, so a null here becomes a null in the
	 * bean.
	 */
	private String startTime = null;
	private String stopTime = null;
	private String uncheckStaffs = null;
	private String checkStaffs = null;
	private String abnormalStaffs = null;

	private SlipButton slipBnNotice;
	private SlipButton slipBtnRecOvertimeNotice;
	private RelativeLayout mrPushLayout;
	private SlipButton slipBtnRecBusinessNotice;
	private SlipButton sbtn_mrPush;
	private TextView tv_mrPush;
	/**
	 * Handlers supplied by the caller. This class only posts empty messages to them and leaves the
	 * reaction to the receiver.
	 */
	private Handler gotoStaffList;
	private Handler gotoSilentTimeSetting;
	/**
	 * The context must be a SettingActivity, because it is cast to one below and any other Context
	 * fails with ClassCastException. The init calls run in a fixed order: rows, titles, arrows and
	 * switches are looked up first, then the master switch is set from the app's stored flag, then
	 * listeners are attached, and only then are row heights applied.
	 */
	public BodyPushSetting(Context context, final CAMApp app,RequestURL requestUrl,Handler gotoStaffList,Handler gotoSilentTimeSetting) {
		super(context);
		// Inflating with a null root gives the ScrollView no layout params from the XML, which is
		// why it is added with Helper.fillparent explicitly.
		body = (ScrollView) LayoutInflater.from(context).inflate(
				R.layout.body_pushsetting, null);
		addView(body, Helper.fillparent);
		this.mContext = context;
		this.app = app;
		this.requestUrl = requestUrl;
		setLayoutParams(Helper.fillparent);
		this.gotoStaffList = gotoStaffList;
		this.gotoSilentTimeSetting = gotoSilentTimeSetting;

		mDialog = new AlertDialog.Builder(context);

		pActivity = (SettingActivity) context;
		// The value read here supplies every row height and arrow size, so it has to be set before
		// initRelativeLayout and initImageViewGo read it.
		lp = CAMApp.getInstance().getProportion();

		initRelativeLayout();
		initTextView();
		initImageViewGo();
		initSlipBtn();
		// This runs before setSlipBtnListener, so no change listener is attached to the master
		// switch yet when its status is first set.
		initReceiveNotice(app.isReceiveNotice());// 初始化打开接收推送开关
		setSlipBtnListener();

		initLayout();
	}

	/**
	 * Applies one shared row height, lp.more_item_otherH, to the master row and the listed setting
	 * rows. It reads fields filled by initRelativeLayout, so calling it earlier throws
	 * NullPointerException. Rows already hidden with GONE still get the height, which takes effect
	 * if they are shown later.
	 */
	private void initLayout() {
		// Looked up on this view rather than on body; it still resolves because body is already a
		// child of this view.
		RelativeLayout receive_notification = (RelativeLayout) findViewById(R.id.receive_notification);
		receive_notification.getLayoutParams().height = lp.more_item_otherH;
		
		rl_enbaleSilenttime.getLayoutParams().height = lp.more_item_otherH;
		
		rl_nodisturb_start_time.getLayoutParams().height = lp.more_item_otherH;
		
		rl_nodisturb_stop_time.getLayoutParams().height = lp.more_item_otherH;

		rl_check_staffs.getLayoutParams().height = lp.more_item_otherH;

		rl_rec_leave_notice.getLayoutParams().height = lp.more_item_otherH;
		
		rl_overtime_notice.getLayoutParams().height = lp.more_item_otherH;

		rl_business_notice.getLayoutParams().height = lp.more_item_otherH;
		
		receiveWorklogLay.getLayoutParams().height = lp.more_item_otherH;
		
		receiveMeetPushLay.getLayoutParams().height = lp.more_item_otherH;
		receiveMissionPushLay.getLayoutParams().height = lp.more_item_otherH;
		receiveEvaStaffPushLay.getLayoutParams().height = lp.more_item_otherH;//员工评价
		receiveApplyPushLay.getLayoutParams().height = lp.more_item_otherH;
		receiveFacePushLay.getLayoutParams().height = lp.more_item_otherH;
		receiveVisitPushLay.getLayoutParams().height = lp.more_item_otherH;
		receiveProjectPushLay.getLayoutParams().height = lp.more_item_otherH;

		receiveSchedulePushLay.getLayoutParams().height = lp.more_item_otherH;//班次调整
		mrPushLayout.getLayoutParams().height = lp.more_item_otherH;

		rl_rec_staff_check_notice.getLayoutParams().height = lp.more_item_otherH;
	}

	/**
	 * Sets only the drawn state of the master switch. acceptPush and the overlay stay unchanged
	 * until setAcceptPush or the master listener runs.
	 */
	private void initReceiveNotice(boolean isAccept){
		slipBnNotice.setStatus(isAccept);
	}
	
	/**
	 * Caches the title and value TextViews so that setDisableText and setEnableText can recolor
	 * them. If an id here finds no view, the field stays null and those methods throw.
	 */
	private void initTextView() {
		textNodisturbStartTitle = (TextView) body
				.findViewById(R.id.set_receive_start_time_title_text);
		textNodisturbStartTime = (TextView) body
				.findViewById(R.id.receive_notice_start_time_show);
		textNodisturbStopTitle = (TextView) body
				.findViewById(R.id.set_receive_stop_time_title_text);
		textNodisturbStopTime = (TextView) body
				.findViewById(R.id.receive_notice_stop_time_show);
		textCheckTitle = (TextView) body
				.findViewById(R.id.receive_check_notice_title_text);
		textCheckStaffsTitle = (TextView) body
				.findViewById(R.id.set_check_attention_staff_title_text);
		textCheckStaffs = (TextView) body
				.findViewById(R.id.set_check_attention_staff_show);
		textPatcheckTitle = (TextView) body
				.findViewById(R.id.receive_patcheck_notice_title_text);
        patchClockTv = (TextView) body
                .findViewById(R.id.receive_patchClock_notice_title_text);
		textLeaveTitle = (TextView) body
				.findViewById(R.id.receive_leave_notice_title_text);
		textOvertimeTitle = (TextView) body
				.findViewById(R.id.receive_overtime_notice_title_text);
		textBusinessTitle = (TextView) body
				.findViewById(R.id.receive_business_notice_title_text); // 外出提醒
		textLocPickTitle = (TextView) body
				.findViewById(R.id.receive_position_pick_notice_title_text);
		receiveWorklogNoticeText = (TextView) body
				.findViewById(R.id.receive_worklog_notice_title_text);
		receiveMeetPushTitle = (TextView) body
				.findViewById(R.id.receive_meeting_notice_title_text);
		receiveMissionPushTitle = (TextView) body
		        .findViewById(R.id.receive_mission_notice_title_text);
		receiveEvaStaffPushTitle = (TextView) body
                .findViewById(R.id.receive_evastaff_title_text);
		textEnbaleSilent = (TextView)body.findViewById(R.id.enable_silent_time_title_text);
		textApplyTitle = (TextView) body
		        .findViewById(R.id.receive_apply_notice_title_text);
		textFaceTitle = (TextView) body
		        .findViewById(R.id.receive_face_title_text);
		textVisitTitle = (TextView) body
                .findViewById(R.id.receive_visit_title_text);
		tv_mrPush = (TextView) body
				.findViewById(R.id.tv_mrPush);
	}
	
	/**
	 * Looks up the three arrow icons beside the clickable time and staff rows and makes each one a
	 * square of lp.item_enter per side. The same fields get their backgrounds swapped when the
	 * panel is disabled or enabled.
	 */
	private void initImageViewGo() {
		imageNodisturbStartGo = (ImageView)body.findViewById(R.id.set_notice_start_time_go);
		imageNodisturbStopGo = (ImageView)body.findViewById(R.id.set_notice_stop_time_go);
		imageCheckStaffsGo = (ImageView)body.findViewById(R.id.set_check_attention_staff_go);
		
		imageNodisturbStartGo.getLayoutParams().height = lp.item_enter;
		imageNodisturbStartGo.getLayoutParams().width = lp.item_enter;
		imageNodisturbStopGo.getLayoutParams().height = lp.item_enter;
		imageNodisturbStopGo.getLayoutParams().width = lp.item_enter;
		imageCheckStaffsGo.getLayoutParams().height = lp.item_enter;
		imageCheckStaffsGo.getLayoutParams().width = lp.item_enter;
	}
	
	/**
	 * Caches every switch. addDisableOverlay, removeDisableOverlay, the listeners and the setters
	 * all assume these fields are non-null, so a switch added to the layout needs a lookup here as
	 * well as entries in those methods.
	 */
	private void initSlipBtn() {
		slipBtnRecCheckNotice = (SlipButton) body
				.findViewById(R.id.slipbutton_receive_notice_check);
		slipBtnRecPatcheckNotice = (SlipButton) body
				.findViewById(R.id.slipbutton_receive_notice_patcheck);
        patchClockBtn = (SlipButton) body
                .findViewById(R.id.slipbutton_receive_notice_patchClock);
		slipBtnRecLeaveNotice = (SlipButton) body
				.findViewById(R.id.slipbutton_receive_notice_leave);
		slipBtnRecOvertimeNotice = (SlipButton) body
				.findViewById(R.id.slipbutton_receive_notice_overtime);

		// 外出提醒
		slipBtnRecBusinessNotice = (SlipButton) body
				.findViewById(R.id.slipbutton_receive_notice_business);
		slipButtonRecPickLocNotice = (SlipButton) body
						.findViewById(R.id.slipbutton_receive_notice_location_pick);
		slipBtnEnbaleSilent = (SlipButton)body
				.findViewById(R.id. slipbutton_enable_silent_time);
		slipBnNotice = (SlipButton) body.findViewById(R.id.slipbutton_receive_notice);
		slipbtnRecLogRemind = (SlipButton)body.findViewById(
				R.id.slipbutton_receive_notice_worklog_remind);
		slipbtnMeetPush = (SlipButton)body.findViewById(
				R.id.slipbutton_receive_notice_meeting);
		slipbtnMissionPush = (SlipButton) body
		        .findViewById(R.id.slipbutton_receive_notice_mission);
		slipbtnApplyPush = (SlipButton) body
		        .findViewById(R.id.slipbutton_receive_notice_apply);
		slipbtnFacePush = (SlipButton) body
		        .findViewById(R.id.slipbutton_receive_face);
		slipbtnVisitPush = (SlipButton) body
                .findViewById(R.id.slipbutton_receive_visit);
		slipbtnProjectPush = (SlipButton) body
                .findViewById(R.id.slipbutton_receive_project);
		slipbtnEvaStaffPush = (SlipButton) body
                .findViewById(R.id.slipbutton_receive_evastaff);
		slipbtnSchedulePush = (SlipButton) body
                .findViewById(R.id.slipbutton_receive_schedule);
		sbtn_mrPush = (SlipButton) body
				.findViewById(R.id.sbtn_mrPush);
	}

	/**
	 * Looks up each row and wires click listeners on the two time rows and the staff row.
	 * Visibility is decided from static CAMApp flags read once at construction, so a flag changed
	 * later does not re-run these checks.
	 */
	private void initRelativeLayout() {
		rl_above_check_notice = (RelativeLayout) body
				.findViewById(R.id.above_check_staff_notice_lay);
		rl_enbaleSilenttime = (RelativeLayout)body.findViewById(R.id.set_silent_time_layout);
		rl_nodisturb_start_time = (RelativeLayout) body
				.findViewById(R.id.set_receive_start_time);
		rl_nodisturb_start_time
				.setOnClickListener(new SetNodisturbStartTimeListener());
		rl_nodisturb_stop_time = (RelativeLayout) body
				.findViewById(R.id.set_receive_stop_time);
		rl_nodisturb_stop_time
				.setOnClickListener(new SetNodisturbStopTimeListener());
		rl_rec_staff_check_notice = (RelativeLayout) body
				.findViewById(R.id.receive_check_notice);
		rl_check_staffs = (RelativeLayout) body
				.findViewById(R.id.set_check_attention_staff_lay);
		rl_check_staffs.setOnClickListener(new SetCheckStaffsListener());

		rl_rec_leave_notice = (RelativeLayout) body
				.findViewById(R.id.receive_leave_notice);
		rl_rec_patcheck_notice = (RelativeLayout) body
				.findViewById(R.id.receive_patcheck_notice);
        patchClockLay = (RelativeLayout) body
                .findViewById(R.id.receive_patchClock_notice);
		rl_overtime_notice = (RelativeLayout) body
				.findViewById(R.id.receive_overtime_notice);

		// The overtime and business rows are sized here and again in initLayout with the same
		// value, so the result does not depend on which call runs last.
		rl_overtime_notice.getLayoutParams().height = lp.more_item_otherH;

		rl_business_notice = (RelativeLayout) body
				.findViewById(R.id.receive_business_notice); // 外出提醒

		rl_business_notice.getLayoutParams().height = lp.more_item_otherH;

		rl_rec_pick_location_notice= (RelativeLayout) body
				.findViewById(R.id.receive_position_pick_notice);
		// The location-pick row gets its height here only; initLayout does not include it.
		rl_rec_pick_location_notice.getLayoutParams().height = lp.more_item_otherH;

		receiveWorklogLay = (RelativeLayout) body
				.findViewById(R.id.receive_worklog_notice); 
		receiveMeetPushLay = (RelativeLayout) body
				.findViewById(R.id.receive_meeting_notice);
		receiveMissionPushLay = (RelativeLayout) body
		        .findViewById(R.id.receive_mission_notice);
		receiveApplyPushLay = (RelativeLayout) body
		        .findViewById(R.id.receive_apply_notice);
		receiveFacePushLay = (RelativeLayout) body
                .findViewById(R.id.receive_face);
		receiveVisitPushLay = (RelativeLayout) body
                .findViewById(R.id.receive_visit);
		receiveProjectPushLay = (RelativeLayout) body
                .findViewById(R.id.receive_project);
		receiveEvaStaffPushLay =(RelativeLayout) body
                .findViewById(R.id.receive_evastaff);
		receiveSchedulePushLay = (RelativeLayout) body
                .findViewById(R.id.receive_schedule);
		mrPushLayout = (RelativeLayout) body
				.findViewById(R.id.mrPushLayout);
		
		// The work-log row is hidden whenever CAMApp.isGHStartOpen is true. Otherwise it is shown
		// only when app.getLogSetting() is above 1 and work-log apply is open. For example, a log
		// setting of 1 hides the row even with apply open, while a setting of 2 with apply open
		// shows it.
		if(CAMApp.isGHStartOpen){
			receiveWorklogLay.setVisibility(View.GONE);
		}else {
			if (app.getLogSetting()>1 && CAMApp.isWorklogApplyOpen) {
				receiveWorklogLay.setVisibility(View.VISIBLE);
			}else{
				receiveWorklogLay.setVisibility(View.GONE);
			}
		}
		// The patcheck row is shown when patcheck apply is open, or when patcheck audit and the
		// attendance main switch are both open. With apply off, audit on and the main switch off,
		// the row is hidden.
		if (!CAMApp.isPatcheckApplyOpen
				&& !(CAMApp.isPatcheckAuditOpen&&CAMApp.isAttendMainSwitchOpen)) {
			rl_rec_patcheck_notice.setVisibility(View.GONE);
		} else {
			rl_rec_patcheck_notice.setVisibility(View.VISIBLE);
		}
		
		// 补签卡开关
        if (CAMApp.isPatchClockApplyOpen || CAMApp.isPatchClockAuditOpen) {
            // The patch-clock row is shown when either the patch-clock apply flag or the audit
            // flag is open.
            patchClockLay.setVisibility(View.VISIBLE);
        } else {
             patchClockLay.setVisibility(View.GONE);
        }

		// The leave, overtime and business rows follow the same rule: visible if either the apply
		// flag or the audit flag is open, and hidden only when both are off.
		if (!CAMApp.isLeaveApplyOpen && !CAMApp.isLeaveAuditOpen) {
			rl_rec_leave_notice.setVisibility(View.GONE);
		} else {
			rl_rec_leave_notice.setVisibility(View.VISIBLE);
		}
		
		if (!CAMApp.isOverWorkApplyOpen && !CAMApp.isOverWorkAuditOpen) {
			rl_overtime_notice.setVisibility(View.GONE);
		} else {
			rl_overtime_notice.setVisibility(View.VISIBLE);
		}

		if (!CAMApp.isBusinessApplyOpen && !CAMApp.isBusinessAuditOpen) {
			rl_business_notice.setVisibility(View.GONE);
		} else {
			rl_business_notice.setVisibility(View.VISIBLE);
		}

		// 审批开关
		if (CAMApp.isWorkApplyOpen) {
			// The apply, face, meeting, mission, visit and staff-evaluation rows each depend on a
			// single flag, while the project and schedule rows show if either of two flags is
			// open.
			receiveApplyPushLay.setVisibility(View.VISIBLE);
		} else {
			receiveApplyPushLay.setVisibility(View.GONE);
		}
		
		// 人脸
		if (CAMApp.isFaceOpen) {
			receiveFacePushLay.setVisibility(View.VISIBLE);
		} else {
            receiveFacePushLay.setVisibility(View.GONE);
        }
		//MR上报
		if (CAMApp.isMRAuditOpen|| CAMApp.isMRManageOpen ||CAMApp.isMRBookOpen) {
			// Shown when any one of the three MR flags is open.
			mrPushLayout.setVisibility(View.VISIBLE);
		}else {
			mrPushLayout.setVisibility(View.GONE);
		}
		
		// 项目开关
		if (CAMApp.isProjectWorkOpen || CAMApp.isProjectWorkAuditOpen) {
			receiveProjectPushLay.setVisibility(View.VISIBLE);
        } else {
            receiveProjectPushLay.setVisibility(View.GONE);
        }
		
		// 会议开关
		if (CAMApp.isMeetingOpen) {
			receiveMeetPushLay.setVisibility(View.VISIBLE);
		} else {
            receiveMeetPushLay.setVisibility(View.GONE);
        }
		
		// 任务开关
		if (CAMApp.isMissionOpen) {
            receiveMissionPushLay.setVisibility(View.VISIBLE);
        } else {
            receiveMissionPushLay.setVisibility(View.GONE);
        }

		// 客户拜访开关
		if (CAMApp.isCustomerVisitOpen) {
            receiveVisitPushLay.setVisibility(View.VISIBLE);
        } else {
            receiveVisitPushLay.setVisibility(View.GONE);
        }

		// 员工评价开关
		if (CAMApp.isEvaStaffOpen) {
            receiveEvaStaffPushLay.setVisibility(View.VISIBLE);
        } else {
            receiveEvaStaffPushLay.setVisibility(View.GONE);
        }
		// 班次调整
		if (CAMApp.isChangeShiftOpen || CAMApp.isChangeShiftAuditOpen) {
			receiveSchedulePushLay.setVisibility(View.VISIBLE);
		} else {
			receiveSchedulePushLay.setVisibility(View.GONE);
		}
		// FECO 不展示地点捡取
		if (CAMApp.isFECO()) {
			// Hidden when the check above returns true and shown otherwise, with no feature flag
			// involved.
			rl_rec_pick_location_notice.setVisibility(View.GONE);
		}else {
			rl_rec_pick_location_notice.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Attaches one listener per switch. Besides the master switch, whose listener also drives the
	 * overlay, only the check-notice and silent-time listeners change the view, by showing or
	 * hiding dependent rows; all others just store the state.
	 */
	private void setSlipBtnListener() {
		slipBnNotice.SetOnChangedListener(new SlipButton.OnChangedListener() {
			// When app.cd.isConnected() is true, this marks the receive-notice setting as changed
			// on the app, flips isReceiveNotice_now, stores CheckState into acceptPush and applies
			// or removes the disabled overlay to match. Otherwise it only shows a dialog offering
			// network settings, and acceptPush, the mirror flag and the overlay stay as they were.
			@Override
			public void OnChanged(boolean CheckState) {
				//无网络则不可操作
				if(app.cd.isConnected()){
					//通知PUSH接收设置的滞后监听
					app.setReceiveNoticeChanged(true);
					// The mirror is flipped rather than copied from CheckState. It stays in step
					// with the switch as long as it started in step, which setAcceptPush ensures
					// by reading it back from the app.
					isReceiveNotice_now = !isReceiveNotice_now;
					acceptPush = CheckState;
					changeReceiveNoticeInfo(isReceiveNotice_now);
					if (!CheckState)
						addDisableOverlay();
					else
						removeDisableOverlay();
					
				}else{
					//否则弹出是否进行网络设置的提示对话框
					mDialog.setCancelable(true);
					// The builder is shared, so setting the view to null clears any custom view
					// left from an earlier use before the dialog is shown.
					mDialog.setTitle("没有检测到网络连接")
							.setMessage("是否对网络进行设置？")
							.setView(null)
							.setPositiveButton("设置",
									new DialogInterface.OnClickListener() {
										// Only opens the intent returned by
										// app.cd.getNetWorkSettingIntent(); no push state is
										// stored in this branch.
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											// 如果没有网络连接，则进入网络设置界面
											mContext.startActivity(app.cd.getNetWorkSettingIntent());
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										// Does nothing itself; the dialog closes because it is a
										// standard AlertDialog button.
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
										}
									}).show();
				}
				
				
			}
		});
		slipBtnRecCheckNotice
				.SetOnChangedListener(new RecCheckChangeListener());
		slipBtnRecPatcheckNotice
				.SetOnChangedListener(new RecPatcheckChangeListener());
		patchClockBtn.SetOnChangedListener(new RecPatchCloChangeListener());
		slipBtnRecLeaveNotice
				.SetOnChangedListener(new RecLeaveChangeListener());
		slipBtnRecOvertimeNotice
				.SetOnChangedListener(new RecOvertimeChangeListener());

		// 外出提醒
		slipBtnRecBusinessNotice
              .SetOnChangedListener(new RecBusinessChangeListener());
		slipButtonRecPickLocNotice.SetOnChangedListener(new RecLocPickChangeListener());//地点捡取
		slipBtnEnbaleSilent.SetOnChangedListener(new EnableSilentTimeListener());
        slipbtnRecLogRemind.SetOnChangedListener(new EnableSilentWorklLogRemind());
        slipbtnMeetPush.SetOnChangedListener(new EnableMeetPushListener());
        slipbtnMissionPush.SetOnChangedListener(new EnableMissionPushListener());
        slipbtnApplyPush.SetOnChangedListener(new RecApplyChangeListener());
        slipbtnFacePush.SetOnChangedListener(new RecFaceChangeListener());
        slipbtnVisitPush.SetOnChangedListener(new RecVisitChangeListener());
        slipbtnProjectPush.SetOnChangedListener(new RecProjectChangeListener());
        slipbtnEvaStaffPush.SetOnChangedListener(new RecEvaStaffPushListener());
        slipbtnSchedulePush.SetOnChangedListener(new RecSchedulePushListener());
        sbtn_mrPush.SetOnChangedListener(new MrPushListener());
	}

	/**
	 * Created once in the constructor and reused for each offline prompt. Every use resets its
	 * title, message, view and buttons before show().
	 */
	private AlertDialog.Builder mDialog = null;

	private void changeReceiveNoticeInfo(boolean ischeck){
		slipBnNotice.setStatus(ischeck);
		startNotifacationService();
	}
	
	private void startNotifacationService() {
	}
	
	/**
	 * Greys out the panel when the master push is off. Each secondary switch is set disabled,
	 * titles and arrows get disabled colors and drawables, and rows stop taking clicks. The master
	 * switch itself is left enabled so that push can be turned back on. A switch or row added to
	 * the panel must be listed here and in removeDisableOverlay for the two states to mirror each
	 * other.
	 */
	private void addDisableOverlay() {
		slipBtnEnbaleSilent.setDisable();
		slipBtnRecCheckNotice.setDisable();
		slipBtnRecPatcheckNotice.setDisable();
        patchClockBtn.setDisable();
		slipBtnRecLeaveNotice.setDisable();
		slipBtnRecOvertimeNotice.setDisable();
		slipBtnRecBusinessNotice.setDisable();
		slipButtonRecPickLocNotice.setDisable();
		slipbtnRecLogRemind.setDisable();
		slipbtnMeetPush.setDisable();
		slipbtnMissionPush.setDisable();
		slipbtnApplyPush.setDisable();
		slipbtnFacePush.setDisable();
		slipbtnVisitPush.setDisable();
		slipbtnProjectPush.setDisable();
		slipbtnEvaStaffPush.setDisable();
		slipbtnSchedulePush.setDisable();
		sbtn_mrPush.setDisable();
		setDisableText();
		setClickDisable();
	}
	
	/**
	 * Undoes addDisableOverlay: it enables the same secondary switches, restores the normal text
	 * colors and arrow drawables, and makes the rows clickable again.
	 */
	private void removeDisableOverlay() {
		slipBtnEnbaleSilent.setEnable();
		slipBtnRecCheckNotice.setEnable();
        patchClockBtn.setEnable();
		slipBtnRecPatcheckNotice.setEnable();
		slipBtnRecLeaveNotice.setEnable();
		slipBtnRecOvertimeNotice.setEnable();
		slipBtnRecBusinessNotice.setEnable();
		slipButtonRecPickLocNotice.setEnable();
		slipbtnRecLogRemind.setEnable();
		slipbtnMeetPush.setEnable();
		slipbtnMissionPush.setEnable();
		slipbtnApplyPush.setEnable();
		slipbtnFacePush.setEnable();
		slipbtnVisitPush.setEnable();
		slipbtnProjectPush.setEnable();
		slipbtnEvaStaffPush.setEnable();
		slipbtnSchedulePush.setEnable();
		sbtn_mrPush.setEnable();
		setEnableText();
		setClickEnable();
	}
	
	/**
	 * Titles use item_title_disable, while the two time values and the staff list value use
	 * item_sub_disable, which keeps the title/value contrast of the enabled state. The three
	 * arrows switch to the enter_disable drawable.
	 */
	private void setDisableText() {
		textEnbaleSilent.setTextColor(getResources().getColor(R.color.item_title_disable));
		textNodisturbStartTitle.setTextColor(getResources().getColor(R.color.item_title_disable));
		textNodisturbStopTitle.setTextColor(getResources().getColor(R.color.item_title_disable));
		textNodisturbStartTime.setTextColor(getResources().getColor(R.color.item_sub_disable));
		textNodisturbStopTime.setTextColor(getResources().getColor(R.color.item_sub_disable));
		
		textCheckTitle.setTextColor(getResources().getColor(R.color.item_title_disable));
		textCheckStaffsTitle.setTextColor(getResources().getColor(R.color.item_title_disable));
		textCheckStaffs.setTextColor(getResources().getColor(R.color.item_sub_disable));
		textPatcheckTitle.setTextColor(getResources().getColor(R.color.item_title_disable));
        patchClockTv.setTextColor(getResources().getColor(R.color.item_title_disable));
		textLeaveTitle.setTextColor(getResources().getColor(R.color.item_title_disable));
		textOvertimeTitle.setTextColor(getResources().getColor(R.color.item_title_disable));
		textBusinessTitle.setTextColor(getResources().getColor(R.color.item_title_disable));
		textLocPickTitle.setTextColor(getResources().getColor(R.color.item_title_disable));
		receiveWorklogNoticeText.setTextColor(getResources().getColor(R.color.item_title_disable));
		receiveMeetPushTitle.setTextColor(getResources().getColor(R.color.item_title_disable));
		receiveMissionPushTitle.setTextColor(getResources().getColor(R.color.item_title_disable));
		textApplyTitle.setTextColor(getResources().getColor(R.color.item_title_disable));
		textFaceTitle.setTextColor(getResources().getColor(R.color.item_title_disable));
		textVisitTitle.setTextColor(getResources().getColor(R.color.item_title_disable));
		receiveEvaStaffPushTitle.setTextColor(getResources().getColor(R.color.item_title_disable));
		tv_mrPush.setTextColor(getResources().getColor(R.color.item_title_disable));
		
		imageCheckStaffsGo.setBackgroundResource(R.drawable.enter_disable);
		imageNodisturbStartGo.setBackgroundResource(R.drawable.enter_disable);
		imageNodisturbStopGo.setBackgroundResource(R.drawable.enter_disable);
	}
	
	/**
	 * Restores item_title for titles and item_sub for the two time values and the staff text, and
	 * puts item_enter_bg back on the three arrows.
	 */
	private void setEnableText() {
		textEnbaleSilent.setTextColor(getResources().getColor(R.color.item_title));
		textNodisturbStartTitle.setTextColor(getResources().getColor(R.color.item_title));
		textNodisturbStopTitle.setTextColor(getResources().getColor(R.color.item_title));
		textNodisturbStartTime.setTextColor(getResources().getColor(R.color.item_sub));
		textNodisturbStopTime.setTextColor(getResources().getColor(R.color.item_sub));
		textCheckTitle.setTextColor(getResources().getColor(R.color.item_title));
		textCheckStaffsTitle.setTextColor(getResources().getColor(R.color.item_title));
		textCheckStaffs.setTextColor(getResources().getColor(R.color.item_sub));
		textPatcheckTitle.setTextColor(getResources().getColor(R.color.item_title));
        patchClockTv.setTextColor(getResources().getColor(R.color.item_title));
		textLeaveTitle.setTextColor(getResources().getColor(R.color.item_title));
		textOvertimeTitle.setTextColor(getResources().getColor(R.color.item_title));
		textBusinessTitle.setTextColor(getResources().getColor(R.color.item_title));
		textLocPickTitle.setTextColor(getResources().getColor(R.color.item_title)); 
		textApplyTitle.setTextColor(getResources().getColor(R.color.item_title)); 
		textFaceTitle.setTextColor(getResources().getColor(R.color.item_title)); 
		textVisitTitle.setTextColor(getResources().getColor(R.color.item_title)); 
		tv_mrPush.setTextColor(getResources().getColor(R.color.item_title));
		
		imageCheckStaffsGo.setBackgroundResource(R.drawable.item_enter_bg);
		imageNodisturbStartGo.setBackgroundResource(R.drawable.item_enter_bg);
		imageNodisturbStopGo.setBackgroundResource(R.drawable.item_enter_bg);
		receiveWorklogNoticeText.setTextColor(getResources().getColor(R.color.item_title));
		receiveMeetPushTitle.setTextColor(getResources().getColor(R.color.item_title));
		receiveMissionPushTitle.setTextColor(getResources().getColor(R.color.item_title));
		receiveEvaStaffPushTitle.setTextColor(getResources().getColor(R.color.item_title));
	}
	
	/**
	 * Making the rows non-clickable stops the start-time, stop-time and staff-list click listeners
	 * from firing while push is off. View.setOnClickListener makes a view clickable again, so
	 * attaching a listener to one of these rows after this call would undo it for that row.
	 */
	private void setClickDisable() {
		rl_nodisturb_start_time.setClickable(false);
		rl_nodisturb_stop_time.setClickable(false);
		rl_rec_staff_check_notice.setClickable(false);
		rl_check_staffs.setClickable(false);
		rl_rec_leave_notice.setClickable(false);
		rl_rec_patcheck_notice.setClickable(false);
		patchClockLay.setClickable(false);
		receiveWorklogLay.setClickable(false);
		rl_rec_pick_location_notice.setClickable(false);
		rl_overtime_notice.setClickable(false);
		rl_business_notice.setClickable(false);
		receiveMeetPushLay.setClickable(false);
		receiveMissionPushLay.setClickable(false);
		receiveApplyPushLay.setClickable(false);
		receiveFacePushLay.setClickable(false);
		receiveVisitPushLay.setClickable(false);
		receiveProjectPushLay.setClickable(false);
		receiveEvaStaffPushLay.setClickable(false);
		receiveSchedulePushLay.setClickable(false);
		mrPushLayout.setClickable(false);
	}
	
	/**
	 * Makes the same rows clickable again, so the three row click listeners fire once more.
	 */
	private void setClickEnable() {
		rl_nodisturb_start_time.setClickable(true);
		rl_nodisturb_stop_time.setClickable(true);
		rl_rec_staff_check_notice.setClickable(true);
		rl_check_staffs.setClickable(true);
		rl_rec_leave_notice.setClickable(true);
		rl_rec_patcheck_notice.setClickable(true);
		patchClockLay.setClickable(true);
		rl_overtime_notice.setClickable(true);
		rl_business_notice.setClickable(true);
		receiveWorklogLay.setClickable(true);
		receiveMeetPushLay.setClickable(true);
		rl_rec_pick_location_notice.setClickable(true);
		receiveMissionPushLay.setClickable(true);
		receiveApplyPushLay.setClickable(true);
		receiveFacePushLay.setClickable(true);
		receiveVisitPushLay.setClickable(true);
		receiveProjectPushLay.setClickable(true);
		receiveEvaStaffPushLay.setClickable(true);
		receiveSchedulePushLay.setClickable(true);
		mrPushLayout.setClickable(true);
	}
	
	/**
	 * Stores the check-notice state and shows the staff selection row only while the switch is on.
	 * This matches what setCheckAcceptPush does when state is loaded from a bean.
	 */
	private class RecCheckChangeListener implements
			SlipButton.OnChangedListener {
		public void OnChanged(boolean CheckState) {
			acceptCheckPush = CheckState;
			if (!CheckState)
				rl_check_staffs.setVisibility(View.GONE);
			else
				rl_check_staffs.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This listener and the similar ones below only copy the switch state into their field.
	 * Nothing leaves the panel until getPushSettingInfo reads the fields.
	 */
	private class RecPatcheckChangeListener implements
			SlipButton.OnChangedListener {
		public void OnChanged(boolean CheckState) {
			acceptPatcheckPush = CheckState;
		}
	}
	
	private class RecPatchCloChangeListener implements SlipButton.OnChangedListener {
        public void OnChanged(boolean CheckState) {
            acceptPatchClockPush = CheckState;
        }
    }

	private class RecLeaveChangeListener implements
			SlipButton.OnChangedListener {
		public void OnChanged(boolean CheckState) {
			acceptLeavePush = CheckState;
		}
	}
	
	private class RecOvertimeChangeListener implements
			SlipButton.OnChangedListener {
		public void OnChanged(boolean CheckState) {
			acceptOvertimePush = CheckState;
		}
	}

	// 外出提醒
	private class RecBusinessChangeListener implements
			SlipButton.OnChangedListener {
		public void OnChanged(boolean CheckState) {
			acceptBusinessPush = CheckState;
		}
	}
	
	private class RecLocPickChangeListener implements	SlipButton.OnChangedListener {
		public void OnChanged(boolean CheckState) {
			acceptLocPickPush = CheckState;
		}
	}
	
	/**
	 * Shows the start and stop rows only while silent time is on. setEnableSilentTime applies the
	 * same rule when state comes from a bean.
	 */
	private class EnableSilentTimeListener implements SlipButton.OnChangedListener {
		public void OnChanged(boolean CheckState) {
			enbaleSilentTime = CheckState;
			if (CheckState) {
				rl_nodisturb_start_time.setVisibility(View.VISIBLE);
				rl_nodisturb_stop_time.setVisibility(View.VISIBLE);
			} else {
				rl_nodisturb_start_time.setVisibility(View.GONE);
				rl_nodisturb_stop_time.setVisibility(View.GONE);
			}
			
			
		}
	}
	
	private class EnableSilentWorklLogRemind implements SlipButton.OnChangedListener {
        public void OnChanged(boolean CheckState) {
        	enbaleWorkLogRemind = CheckState;
        }
    }
	
	private class EnableMeetPushListener implements SlipButton.OnChangedListener {
        public void OnChanged(boolean CheckState) {
        	enbaleMeetPush = CheckState;
        }
    }
	
	private class EnableMissionPushListener implements SlipButton.OnChangedListener {
        public void OnChanged(boolean CheckState) {
            enbaleMissionPush = CheckState;
        }
    }
	private class RecApplyChangeListener implements
	SlipButton.OnChangedListener {
        public void OnChanged(boolean CheckState) {
            acceptApplyPush = CheckState;
        }
    }
	private class RecFaceChangeListener implements
	SlipButton.OnChangedListener {
        public void OnChanged(boolean CheckState) {
            acceptFacePush = CheckState;
        }
    }
	 private class RecVisitChangeListener implements
	SlipButton.OnChangedListener {
        public void OnChanged(boolean CheckState) {
            acceptVisitPush = CheckState;
        }
    }
	 private class RecProjectChangeListener implements
		SlipButton.OnChangedListener {
        public void OnChanged(boolean CheckState) {
            acceptProjectPush = CheckState;
        }
    }
	 
	 private class RecEvaStaffPushListener implements
		SlipButton.OnChangedListener {
		public void OnChanged(boolean CheckState) {
			acceptEvaStaffPush = CheckState;
		}
	}

	private class RecSchedulePushListener implements
			SlipButton.OnChangedListener {
		public void OnChanged(boolean CheckState) {
			acceptSchedulePush = CheckState;
		}
	}


	public boolean isAcceptPush() {
		return acceptPush;
	}

	/**
	 * Sets the master state from outside a user toggle. It stores the value, saves it on the app
	 * and reads the app's value back into isReceiveNotice_now, so later toggles flip from the
	 * stored state. It then updates the switch and applies the matching overlay. Unlike the master
	 * listener, it neither checks connectivity nor marks the setting as changed.
	 */
	public void setAcceptPush(boolean accept) {
		acceptPush = accept;
		app.setReceiveNotice(accept);
		isReceiveNotice_now = app.isReceiveNotice();
		slipBnNotice.setStatus(acceptPush);
		if (acceptPush)
			removeDisableOverlay();
		else
			addDisableOverlay();
	}

	public boolean isAcceptUncheckPush() {
		return acceptUncheckPush;
	}

	public boolean isAcceptCheckPush() {
		return acceptCheckPush;
	}

	/**
	 * Also sets the staff row's visibility, so loading true from a bean reveals the row just as a
	 * user toggle would.
	 */
	public void setCheckAcceptPush(boolean accept) {
		acceptCheckPush = accept;
		slipBtnRecCheckNotice.setStatus(acceptCheckPush);
		if (accept)
			rl_check_staffs.setVisibility(View.VISIBLE);
		else
			rl_check_staffs.setVisibility(View.GONE);
	}

	public boolean isAcceptAbnormalAttdPush() {
		return acceptAbnormalAttdPush;
	}

	public boolean isAcceptPatcheckPush() {
		return acceptPatcheckPush;
	}

	/**
	 * Setters of this form store the value and redraw their switch. They leave row visibility and
	 * the overlay alone, so the overlay state depends only on the master value.
	 */
	public void setAcceptPatcheckPush(boolean accept) {
		acceptPatcheckPush = accept;
		slipBtnRecPatcheckNotice.setStatus(acceptPatcheckPush);
	}
	
	public boolean isAcceptPatchClockPush() {
        return acceptPatchClockPush;
    }
	
	 public void setAcceptPatchClockPush(boolean accept) {
	        acceptPatchClockPush = accept;
	        patchClockBtn.setStatus(acceptPatchClockPush);
	    }

	public boolean isAcceptLeavePush() {
		return acceptLeavePush;
	}

	public void setAcceptLeavePush(boolean accept) {
		acceptLeavePush = accept;
		slipBtnRecLeaveNotice.setStatus(acceptLeavePush);
	}
	
	public boolean isAcceptOvertimePush() {
		return acceptOvertimePush;
	}

	public void setAcceptOvertimePush(boolean accept) {
		acceptOvertimePush = accept;
		slipBtnRecOvertimeNotice.setStatus(acceptOvertimePush);
	}

	public void setAcceptApplyPush(boolean accept) {
		acceptApplyPush = accept;
		slipbtnApplyPush.setStatus(this.acceptApplyPush);
	}
	
	public boolean isAcceptApplyPush() {
        return acceptApplyPush;
    }
	
	public void setAcceptFacePush(boolean accept) {
        acceptFacePush = accept;
        slipbtnFacePush.setStatus(this.acceptFacePush);
    }
	
	public boolean isAcceptFacePush() {
        return acceptFacePush;
    }
	
	 public void setAcceptVisitPush(boolean accept) {
	        acceptVisitPush = accept;
	        slipbtnVisitPush.setStatus(this.acceptVisitPush);
	    }
		
		public boolean isAcceptVisitPush() {
	        return acceptVisitPush;
	    }
		
		public void setAcceptProjectPush(boolean accept) {
        acceptProjectPush = accept;
        slipbtnProjectPush.setStatus(this.acceptProjectPush);
    }
		public boolean isAcceptProjectPush() {
        return acceptProjectPush;
    }
		public void setAcceptMRPush(boolean accept) {
			acceptMRPush = accept;
			sbtn_mrPush.setStatus(this.acceptMRPush);
		}
		public boolean isAcceptMRPush() {
			return acceptMRPush;
		}
	
	public boolean isAcceptBusinessPush() {
		return acceptBusinessPush;
	}

	public void setAcceptBusinessPush(boolean accept) {
		acceptBusinessPush = accept;
		slipBtnRecBusinessNotice.setStatus(acceptBusinessPush);
	}
	
	public boolean isAcceptLocPickPush(){
		return acceptLocPickPush;
	}
	
	public void setAcceptLocpickPush(boolean accept) {
		acceptLocPickPush =  accept;
		slipButtonRecPickLocNotice.setStatus(acceptLocPickPush);
	}

	public boolean isEnbaleSilentTime() {
		return enbaleSilentTime;
	}
	public boolean isEnbaleWorkLogRemind() {
		return enbaleWorkLogRemind;
	}

	public void setEnbaleWorkLogRemind(boolean enbaleWorkLogRemind) {
		this.enbaleWorkLogRemind = enbaleWorkLogRemind;
		slipbtnRecLogRemind.setStatus(enbaleWorkLogRemind);
	}
	
	public boolean isEnbaleMeetPush() {
        return enbaleMeetPush;
    }

    public void setEnbaleMeetPush(boolean enbaleMeetPush) {
    	this.enbaleMeetPush = enbaleMeetPush;
        slipbtnMeetPush.setStatus(enbaleMeetPush);
    }
    public boolean isEnbaleMissionPush() {
        return enbaleMissionPush;
    }

    public void setEnbaleMissionPush(boolean enbaleMissionPush) {
        this.enbaleMissionPush = enbaleMissionPush;
        slipbtnMissionPush.setStatus(enbaleMissionPush);
    }

	public boolean isAcceptEvaStaffPush() {
		return acceptEvaStaffPush;
	}
	public void setAcceptEvaStaffPush(boolean acceptEvaStaffPush) {
		this.acceptEvaStaffPush = acceptEvaStaffPush;
		slipbtnEvaStaffPush.setStatus(acceptEvaStaffPush);
	}
	public boolean isAcceptSchedulePush() {
		return acceptSchedulePush;
	}

	public void setAcceptSchedulePush(boolean acceptSchedulePush) {
		this.acceptSchedulePush = acceptSchedulePush;
		slipbtnSchedulePush.setStatus(acceptSchedulePush);
	}
	/**
	 * Follows the visibility rule of EnableSilentTimeListener: the start and stop rows are visible
	 * only while silent time is enabled.
	 */
	public void setEnableSilentTime(boolean accept) {
		this.enbaleSilentTime = accept;
		slipBtnEnbaleSilent.setStatus(this.enbaleSilentTime);
		if(enbaleSilentTime) {
			rl_nodisturb_start_time.setVisibility(VISIBLE);
			rl_nodisturb_stop_time.setVisibility(VISIBLE);
		}else {
			rl_nodisturb_start_time.setVisibility(GONE);
			rl_nodisturb_stop_time.setVisibility(GONE);
		}
	}
	public String getSilentStartTime() {
		return startTime;
	}

	/**
	 * Shows the given text as is; for a null time the view shows empty text and the field holds
	 * null.
	 */
	public void setSilentStartTime(String time) {
		startTime = time;
		textNodisturbStartTime.setText(startTime);
	}
	
	/**
	 * Expects at least four ints: indexes 0 and 1 build the start string and indexes 2 and 3 build
	 * the stop string through BodySlientTime. With an array of length 2 or 3, startTime is updated
	 * before times[2] throws ArrayIndexOutOfBoundsException. Shorter arrays throw before any field
	 * changes, and neither text view is updated in either case.
	 */
	public void setSilentTime(int[] times) {
		startTime = BodySlientTime.getStartTime(times[0], times[1]);
		stopTime =  BodySlientTime.getStopTime(times[2], times[3]);
		BodySlientTime.getShowTime(times[0], times[1], times[2],
				times[3]);
		
		textNodisturbStartTime.setText(startTime);
		textNodisturbStopTime.setText(stopTime);
	}

	public String getSilentStopTime() {
		return stopTime;
	}

	public void setSilentStopTime(String time) {
		stopTime = time;
		textNodisturbStopTime.setText(stopTime);
	}

	public String getUncheckAttentionStaffs() {
		return uncheckStaffs;
	}

	/**
	 * Stores the text and shows it in the staff row. getPushSettingInfo does not read this field;
	 * it takes the staff ids from its argument.
	 */
	public void setCheckAttentionStaffs(String staffsId) {
		checkStaffs = staffsId;
		textCheckStaffs.setText(staffsId);
	}

	public String getCheckAttentionStaffs() {
		return checkStaffs;
	}

	public String getAbnormalAttentionStaffs() {
		return abnormalStaffs;
	}

	/**
	 * Loads a saved bean into the panel. setAcceptPush runs first, so the overlay reflects the
	 * master state before the other switches are set. Only the values read here change; every
	 * other field and switch keeps its current value. A null bean throws NullPointerException at
	 * the first call.
	 */
	public void setPushSettingInfo(PushSettingBean psb) {
		setAcceptPush(psb.isAcceptPush());
		setEnableSilentTime(psb.isEnableSilentTime());
		setAcceptLeavePush(psb.isRecLeavePush());
		setAcceptOvertimePush(psb.isRecOvertimePush());
		setAcceptLocpickPush(psb.isRecLOcPickPush());
		setCheckAcceptPush(psb.isRecCheckPush());
		setSilentStartTime(psb.getSilentStartTime());
		setSilentStopTime(psb.getSilentStopTime());
		setCheckAttentionStaffs(psb.getCheckAtttentionStaffs());

		setAcceptApplyPush(psb.isRecApplyPush());
		setAcceptFacePush(psb.isRecFacePush());
		setAcceptPatcheckPush(psb.isRecPatcheckPush());
		setAcceptPatchClockPush(psb.isRecPatchClockPush());
		setAcceptVisitPush(psb.isRecVisitPush());
		setAcceptProjectPush(psb.isRecProjectPush());
		setAcceptMRPush(psb.isRecMRPush());

	}

	/**
	 * Builds a new bean from the current fields. staffIds must have at least three entries, used
	 * as index 0 for unchecked, 1 for checked and 2 for abnormal attention staff. For example, a
	 * two-element array throws ArrayIndexOutOfBoundsException at index 2, after every other value
	 * has already been set on the discarded bean.
	 */
	public PushSettingBean getPushSettingInfo(String[] staffIds) {
		PushSettingBean psb = new PushSettingBean();
		psb.setAcceptPush(isAcceptPush());
		psb.setEnableSilentTime(isEnbaleSilentTime());
		psb.setRecNocheckPush(isAcceptUncheckPush());
		psb.setRecCheckPush(isAcceptCheckPush());
		psb.setRecAbnormalPush(isAcceptAbnormalAttdPush());
		psb.setRecLeavePush(isAcceptLeavePush());
		psb.setRecOvertimePush(isAcceptOvertimePush());
		psb.setRecApplyPush(isAcceptApplyPush());
		psb.setRecFacePush(isAcceptFacePush());
		psb.setRecPatcheckPush(isAcceptPatcheckPush());
		psb.setRecPatchClockPush(isAcceptPatchClockPush());
		psb.setRecVisitPush(isAcceptVisitPush());
		psb.setRecProjectPush(isAcceptProjectPush());
		psb.setRecLOcPickPush(isAcceptLocPickPush());
		psb.setSilentStartTime(getSilentStartTime());
		psb.setSilentStopTime(getSilentStopTime());
		psb.setRecMRPush(isAcceptMRPush());
		psb.setUncheckAttentionStaffs(staffIds[0]);
		psb.setCheckAtttentionStaffs(staffIds[1]);
		psb.setAbnormalAttentionStaffs(staffIds[2]);
		return psb;
	}

	/**
	 * The start-time row sends what 0 and the stop-time row below sends what 1 on the same
	 * handler, which lets the receiver tell the two rows apart.
	 */
	private class SetNodisturbStartTimeListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			gotoSilentTimeSetting.sendEmptyMessage(0);
		}
	}

	private class SetNodisturbStopTimeListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			gotoSilentTimeSetting.sendEmptyMessage(1);
		}
	}

	/**
	 * Sends what 1 to gotoStaffList; this is the only message this class posts to that handler.
	 */
	private class SetCheckStaffsListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			gotoStaffList.sendEmptyMessage(1);
		}
	}

	@Override
	public void doAsyncTask() {
	}
	
	/**
	 * Like the other listeners it only stores the state, which reaches the bean through
	 * isAcceptMRPush in getPushSettingInfo.
	 */
	private class MrPushListener implements SlipButton.OnChangedListener {
		@Override
		public void OnChanged(boolean CheckState) {
			acceptMRPush = CheckState;
		}
	}
	 
	 // 定时接口参数
		DoQueryAlert.DoQueryAlertListener alertListener = new DoQueryAlert.DoQueryAlertListener() {

			@Override
			public void onReceive(long next_alert_time, int event_type) {
				// Saves the next alert time and event type as strings through PropertiesConfig
				// before scheduling, so both values are saved even when no alarm is set. A time of
				// 0 is passed to app.setAlarmTime with type -1 in place of the received type.
				long curTimeInMillis = System.currentTimeMillis();
				PropertiesConfig config = new PropertiesConfig();
				config.saveProperty(mContext, "next_alert_time",
						String.valueOf(next_alert_time));
				config.saveProperty(mContext, "next_alert_type",
						String.valueOf(event_type));
				if (next_alert_time == 0) {
					app.setAlarmTime(next_alert_time, -1);
				} else {
                    // Subtracting curTimeInMillis % 60000 rounds the current time down to the
                    // start of its minute. For example, at 125000 ms the floor is 120000, so an
                    // alert at 121000 is scheduled, while one at 119000 is saved but not
                    // scheduled.
                    if (next_alert_time > curTimeInMillis - curTimeInMillis % 60000) {
                        app.setAlarmTime(next_alert_time, event_type);
                    }
				}
			}
			@Override
			public void onErrorJson(JSONObject msg) {
			}
		};

}
