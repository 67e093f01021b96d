/*
 * Shows one system message in detail: its title, time, body text with tappable record links,
 * sender, a function shortcut at the top right, and a column of action buttons. The message comes
 * either as a serialized bean in the launching intent or, when a push id is supplied, from a
 * server query whose reply is parsed into a fresh bean. Both paths end in the same pair of calls:
 * initTopRigth for the shortcut label and setDetailText for the body and buttons. Tapping an
 * action button posts it through SystemMsgActionTask. ActionHandler then redraws the buttons, may
 * close the screen, and broadcasts the new action list under BROADCAST_ACTIONS.
 */
package com.cyvonia.cam.android.communication.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.allograph.activity.AllographActivity;
import com.cyvonia.cam.android.application.activity.AuditFileterActivity;
import com.cyvonia.cam.android.application.activity.ManagerAuditorList;
import com.cyvonia.cam.android.application.activity.OverTimeAuditList;
import com.cyvonia.cam.android.application.activity.OvertimeFilterActivity;
import com.cyvonia.cam.android.application.activity.WifiPickActivity;
import com.cyvonia.cam.android.attendancecheck.activity.AttendanceCheckActivity;
import com.cyvonia.cam.android.attendsts.activity.AttendStsActivity;
import com.cyvonia.cam.android.attendsts.activity.CyvoniaAttendStsActivity;
import com.cyvonia.cam.android.business.activity.BusinessActivity;
import com.cyvonia.cam.android.business.activity.BusinessAuditListActivity;
import com.cyvonia.cam.android.business.activity.BusinessFormActivity;
import com.cyvonia.cam.android.communication.bean.ActionBean;
import com.cyvonia.cam.android.communication.bean.ActionReturnBean;
import com.cyvonia.cam.android.communication.bean.LinkBillBean;
import com.cyvonia.cam.android.communication.bean.Msgbean;
import com.cyvonia.cam.android.communication.organization.activity.OrgaActivity;
import com.cyvonia.cam.android.communication.task.SystemMsgActionTask;
import com.cyvonia.cam.android.customeraudit.activity.CApplyFragmentActivity;
import com.cyvonia.cam.android.customeraudit.activity.CAuditFragmentActivity;
import com.cyvonia.cam.android.customerinfo.activity.CustomerManageActivity;
import com.cyvonia.cam.android.customerinfo.activity.CustomerStatisticsActivity;
import com.cyvonia.cam.android.customerinfo.activity.StaffCustomerStatisticsActivity;
import com.cyvonia.cam.android.customervisit.activity.CustomerVisitActivity;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.eipnotice.activity.EipNoticeListActivity;
import com.cyvonia.cam.android.evaluatestaff.activity.EvaActivity;
import com.cyvonia.cam.android.evaluatestaff.activity.EvaMeActivity;
import com.cyvonia.cam.android.flowcenter.activity.WorkCommissionedListActivity;
import com.cyvonia.cam.android.flowcenter.activity.WorkEntrustListActivity;
import com.cyvonia.cam.android.ghworkLog.activity.GHMangerWorkLogActivity;
import com.cyvonia.cam.android.ghworkLog.activity.GHStaffWorkLogActivity;
import com.cyvonia.cam.android.ghworkLog.activity.GHStarActivity;
import com.cyvonia.cam.android.meeting.activity.MyMeetingListActivity;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.needdealt.activity.PhoneApprovalDetailActivity;
import com.cyvonia.cam.android.newlog.activity.ManagerLogListActivity;
import com.cyvonia.cam.android.newlog.activity.StaffLogListActivity;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.news.activity.NewsListFragmentActivity;
import com.cyvonia.cam.android.opendoor.activity.OpenTheDoorActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckAuditListActivity;
import com.cyvonia.cam.android.patchclock.activity.PatchClockActivity;
import com.cyvonia.cam.android.patchclock.activity.PatchClockAuditListActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttendanceCalendarActivity;
import com.cyvonia.cam.android.phone.activity.AuditActivity;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.LocationPickActivity;
import com.cyvonia.cam.android.phone.activity.MyAttendActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.activity.attdreport.AttdReportActivity;
import com.cyvonia.cam.android.phone.activity.leave.LeaveFilterActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.face.activity.BatchPickFaceActivity;
import com.cyvonia.cam.android.phone.face.activity.CollectFaceActivity;
import com.cyvonia.cam.android.phone.face.activity.FaceAuditListActivity;
import com.cyvonia.cam.android.phone.statistics.activity.StatisticsActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phonenumber.activity.PhoneAuditListActivity;
import com.cyvonia.cam.android.project.activity.ProjectCheckCalendarActivity;
import com.cyvonia.cam.android.project.activity.ProjectFillCheckAuditList;
import com.cyvonia.cam.android.project.activity.ProjectFillCheckList;
import com.cyvonia.cam.android.project.activity.ProjectNewCalendarActivity;
import com.cyvonia.cam.android.project.activity.ProjectWorkListActiviy;
import com.cyvonia.cam.android.projectstatistics.activity.ProjectStatisticsActivity;
import com.cyvonia.cam.android.projectstatistics.activity.ProjectStatisticsMineActivity;
import com.cyvonia.cam.android.schedule.activity.AddScheduleActivity;
import com.cyvonia.cam.android.schedulemanager.activity.ChangeShiftFragmentActivity;
import com.cyvonia.cam.android.schedulemanager.activity.MySchedulingActivity;
import com.cyvonia.cam.android.schedulemanager.activity.SchedulingTabActivity;
import com.cyvonia.cam.android.schedulemanager.activity.ShiftAuditFragmentActivity;
import com.cyvonia.cam.android.staffmanage.activity.StaffManagementActivity;
import com.cyvonia.cam.android.unbindphone.activity.UnbindExceedTimesActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.worktrack.activity.WorkTrackActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The layout views are looked up once in initView, so every method that touches a view field
 * depends on onCreate having run initView first.
 */
public class MsgDetailActivity extends BaseWatcherActivity {
	/**
	 * Intent extra key for a message id. A non-empty value makes onCreate fetch the message from
	 * the server instead of reading MSG_BEAN.
	 */
	public static final String PUSH_ID = "pushId";
	/**
	 * Intent extra key for a Msgbean passed as a Serializable. It is read by getSerializableExtra
	 * and cast, so the sender must put a Msgbean under this key.
	 */
	public static final String MSG_BEAN = "msgbean";
	/**
	 * Broadcast action sent after a successful button action. The intent carries the message id
	 * under "id" and the returned action list under "actions".
	 */
	public static final String BROADCAST_ACTIONS = "broadcast_actions";
	// title bar
	private RelativeLayout titleLay;
	private RelativeLayout gobacklay;
	private ImageView gobackImg;
	private TextView gobackText;
	private TextView topRigthTv;
	// request
	private LayoutProportion proportion;
	private RequestURL res;
	private CAMApp app;
	// data
	private Msgbean bean;
	/**
	 * Set only from the launching intent; any non-empty value selects the server-query path in
	 * onCreate.
	 */
	private String pushId;
	/**
	 * Optional back-button label from the "back" extra. It replaces the layout's text only when
	 * non-empty.
	 */
	private String backStr;
	// UI
	private RelativeLayout baffleLayer;
	private TextView notifyTitleTextView;
	private TextView createTimeTextView;
	private TextView divideTextView;
	private TextView contentTextView;
	private TextView senderTextView;
	private TextView senderTimeTextView;
	private LinearLayout btnsLay;
	private View bottomLine;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the system-bar setup is in place before the base
		// activity and content view are created.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		app = (CAMApp) getApplication();
		res = app.getRequestUrl();
		proportion = app.getProportion();
		// May be null when the message is supplied by push id only. The null checks in
		// initTopRigth, setDetailText's caller and the top-right click cover that case.
		bean = (Msgbean) getIntent().getSerializableExtra(MSG_BEAN);
		pushId = getIntent().getStringExtra(PUSH_ID);
		backStr = getIntent().getStringExtra("back");
		// The order matters: initParams and initEvent read the view fields that initView assigns,
		// and the content view must already be set for findViewById to find them.
		initView();
		initParams();
		initEvent();
		// On the push path the screen stays covered by the baffle layer until QueryTask finishes.
		// Until the reply replaces the field, any bean from the intent is still what the top-right
		// shortcut would open.
		if (!StringUtil.isEmpty(pushId)) {
			baffleLayer.setVisibility(View.VISIBLE);
			query();
		} else {
			// 设置顶部栏
			initTopRigth(bean);
			// 设置详情内容
			if (bean != null) {
				setDetailText(bean);
			}
		}
	}
    
	/**
	 * Maps the message's function code to the shortcut label. -1, the default the parser uses when
	 * the server sends no function, hides the shortcut. Any other code shows it, even one with no
	 * case here (68 and 69, for example), in which case the view keeps whatever text it already
	 * had.
	 */
	private void initTopRigth(Msgbean msgbean) {
		if (msgbean == null) {
			return;
		}
		if (msgbean.getFunction() != -1) {
			topRigthTv.setVisibility(View.VISIBLE);
		} else {
			topRigthTv.setVisibility(View.GONE);
		}
		// The cases here mirror the codes gotoActivity can open, so the label and the tap target
		// agree. A new code should be added to both switches.
		switch (msgbean.getFunction()) {
		case 80:
			topRigthTv.setText("新闻");
			break;
		case 0:
			topRigthTv.setText("我的考勤");
			break;
		case 1:
			topRigthTv.setText("考勤统计");
			break;
		case 2:
			// Code 2 reads the same global flag that gotoActivity reads for code 2, so the label
			// and the opened screen change together.
			if (CAMApp.isAttendAuditOpen) {
				topRigthTv.setText("考勤核对");
			} else {
				topRigthTv.setText("考勤查看");
			}
			break;
		case 84:
			topRigthTv.setText("考勤查看");
			break;
		case 105:
			topRigthTv.setText("修正记录");
			break;
		case 3:
			topRigthTv.setText("请假审批");
			break;
		case 4:
			topRigthTv.setText("加班审批");
			break;
		case 5:
			topRigthTv.setText("出差审批");
			break;
		case 6:
			topRigthTv.setText("考勤修正审批");
			break;
		case 7:
			topRigthTv.setText("请假");
			break;
		case 8:
			topRigthTv.setText("加班");
			break;
		case 9:
			topRigthTv.setText(" 出差");
			break;
		case 10:
			topRigthTv.setText("人脸采集");
			break;
		case 11:
			topRigthTv.setText("人脸审批");
			break;
		case 33:
			topRigthTv.setText("项目人脸采集");
			break;
		case 12:
			topRigthTv.setText("考勤报告");
			break;
		case 34:
			topRigthTv.setText("消息通知");
			break;
		case 13:
			topRigthTv.setText("我的会议");
			break;
		case 14:
			topRigthTv.setText("任务");
			break;
		case 15:
			topRigthTv.setText("工作日志");
			break;
		case 16:
			topRigthTv.setText("客户管理");
			break;
		case 17:
			topRigthTv.setText("客户拜访");
			break;
		case 18:
			topRigthTv.setText("客户拜访统计");
			break;
		case 19:
			topRigthTv.setText("更换号码审批");
			break;
		case 20:
			topRigthTv.setText("项目工作");
			break;
		case 21:
			topRigthTv.setText("项目成本确认");
			break;
		case 22:
			topRigthTv.setText("项目成本统计");
			break;
		case 23:
			 topRigthTv.setText("通用申请");
			break;
		case 24:
			topRigthTv.setText("促销申请");
			break;
		case 25:
			topRigthTv.setText("采购申请");
			break;
		case 26:
			topRigthTv.setText("报销申请");
			break;
		case 27:
			topRigthTv.setText("工作审批");
			break;
		case 28:
			topRigthTv.setText("开门");
			break;
		case 29:
			topRigthTv.setText("位置采集");
			break;
		case 30:
			topRigthTv.setText("员工管理");
			break;
		case 35:
			topRigthTv.setText("项目考勤确认");
			break;
		case 36:
			topRigthTv.setText("项目补签");
			break;
		case 37:
			topRigthTv.setText("项目补签审批");
			break;
		case 38:
			topRigthTv.setText("WIFI采集");
			break;
		case 39:
			topRigthTv.setText("补签");
			break;
		case 40:
			topRigthTv.setText("补签审批");
			break;
		case 43:
			topRigthTv.setText("代签");
			break;
		case 44:
			topRigthTv.setText("排班");
			break;
		case 45:
			topRigthTv.setText("调换班");
			break;
		case 46:
			topRigthTv.setText("调换班审批");
			break;
		case 47:
			topRigthTv.setText("评价员工");
			break;
		case 48:
			topRigthTv.setText("示例之星");
			break;
		case 49:
			topRigthTv.setText("新闻通知");
			break;
		case 50:
			topRigthTv.setText("工作轨迹");
			break;
		case 51:
			topRigthTv.setText("解除绑定限制");
			break;
		case 52:
			topRigthTv.setText("通讯录");
			break;
		case 53:
			topRigthTv.setText("代办");
			break;
		case 102:
			topRigthTv.setText("工作委托");
			break;
		case 103:
			topRigthTv.setText("工作被委托");
			break;
		default:
			break;
		}
	}

	/**
	 * Wires the two title-bar controls. Back closes the screen with a right-slide animation; the
	 * shortcut opens the screen for the current bean's function.
	 */
	private void initEvent() {
		gobacklay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// overridePendingTransition must follow finish() to replace the default exit
				// animation for this close.
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		topRigthTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the field at click time, so after a push query it uses the bean built from
				// the server reply rather than the intent's bean.
				if (bean != null) {
					gotoActivity(bean);
				}
			}
		});
	}
    
    /**
     * Opens the screen that matches the message's function code. An unmatched code, including -1
     * or 44 with both schedule flags off, leaves the intent without a target class, and
     * nothing is opened.
     */
    public void gotoActivity(Msgbean bean){
		/**
    	   * go to topRigth activity
    	*/
		int function = bean.getFunction();
		// The intent starts with no component; the null-component test after the switch relies on
		// this to detect codes that set no class.
		Intent intent = new Intent();
		switch (function) {
		case 80:
			//新闻
			intent.setClass(this,NewsListFragmentActivity.class);
			// Most targets receive the localized back label under "back". Case 3 uses "backstr"
			// and case 14 a literal label, so target screens read different keys.
			intent.putExtra("back",
					getResources().getString(R.string.back));
			break;
        case 0:
        	//MyAttendance
        	intent.setClass(this, MyAttendActivity.class);
    		intent.putExtra("myAttend", true);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
	        break;
        case 1:
        	//MyAttendance Statistics
        	if (CAMApp.isMR) {
        		// Code 1 picks a screen from two global flags: with isMR true, isCyvoniaStatistics
        		// chooses between the two attendance-statistics screens; with isMR false the
        		// general StatisticsActivity opens.
        		if(CAMApp.isCyvoniaStatistics) {
        			intent.setClass(this, CyvoniaAttendStsActivity.class);
        		} else {
        			intent.setClass(this, AttendStsActivity.class);
        		}
			} else {
				intent.setClass(this, StatisticsActivity.class);
			}
    		intent.putExtra("back",
					getResources().getString(R.string.back));
	        break;
        case 2:
        	//Attendance Check
        	if(CAMApp.isAttendAuditOpen) {
    			// Both branches pass myAttend=false; only the target class depends on
    			// isAttendAuditOpen.
    			intent.setClass(this, AttendanceCalendarActivity.class);
    			intent.putExtra("myAttend", false);
    		} else {
    			intent.setClass(this, AttendanceCheckActivity.class);
    			intent.putExtra("myAttend", false);
    		}
    		intent.putExtra("back",
					getResources().getString(R.string.back));
	        break;
        case 84:
        	//Attendance Check
        	intent.setClass(this,AttendanceCheckActivity.class);
			intent.putExtra("myAttend", false);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
	        break;
        case 105:
        	//修正记录
        	intent.setClass(this, PatcheckActivity.class);
        	intent.putExtra("back",
					getResources().getString(R.string.back));
        	break;
        case 3:
    		//LEAVE AUDIT LIST
        	intent.setClass(this, AuditActivity.class);
    		// The leave-audit screen gets its back label under "backstr", not "back".
    		intent.putExtra("backstr",
					getResources().getString(R.string.back));
	    	break;
        case 4:
    		//加班审批列表
    		intent.setClass(this, OverTimeAuditList.class);
    		// The overtime audit list receives action=4 alongside the back label.
    		intent.putExtra("action", 4);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
	    	break;
        case 5:
    		//出差审批列表
    		intent.setClass(this, BusinessAuditListActivity.class);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
	        break;
        case 6:
    		//考勤修正 -- 通知
    		intent.setClass(this, PatcheckAuditListActivity.class);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
	    	break;
        case 7:
    		intent.setClass(this, LeaveFilterActivity.class);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
    		break;
        case 8:
    		intent.setClass(this, OvertimeFilterActivity.class);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
    		break;
        case 9:
    		intent.setClass(this, BusinessActivity.class);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
    		break;
        case 10:
        	//人脸
			intent.putExtra("from", 0);
			// from=0 is passed to the face-collection screen with the back label.
			intent.setClass(this, CollectFaceActivity.class);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
	        break;
        case 11:
    		//人脸审批
        	intent.setClass(this, FaceAuditListActivity.class);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
	        break;
        case 33:
    		//人脸 管理员批量采集
        	intent.setClass(this, BatchPickFaceActivity.class);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
	    	break;
	    case 12:
	    	 // Opening the report first stores the read-report flag as false for the current
	    	 // tenant, then passes the application's report URL under "extra_url".
	    	 CAMApp.getInstance().setConfigIsReadAttdReport(
		    		CAMApp.getInstance().getTenant(), false);
	    	 String url = CAMApp.getInstance().getReportUrl();
		     intent.setClass(this, AttdReportActivity.class);
			 intent.putExtra("extra_url", url);
		     intent.putExtra("back", 
		    		getResources().getString(R.string.back));
	    	break;
	   case 13:
    		intent.setClass(this, MyMeetingListActivity.class);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
    		break;
       case 14:
    	    // Code 14 opens the mission screen with two categories and an asset script URL under
    	    // "url". This is the same pattern ContentClickSpan uses for mission links, with a
    	    // different script.
    	    intent.setClass(this, NewMissionActivity.class);
   			intent.addCategory("android.intent.category.DEFAULT");
   			intent.addCategory("com.moon.android.intent.category.WEEX");
   			intent.putExtra("url", "file://assest/mission/MissionListView.js");
   			intent.putExtra("back","返回");
			break;
       case 15:
    	    // Work logs choose among four screens. With isGHStartOpen true, isMR picks the manager
    	    // or staff GH log screen. Otherwise a staff count above zero opens the manager log
    	    // list, and zero or less opens the staff list. For example, a staff count of 3 with
    	    // the flag off gives ManagerLogListActivity.
    	    if (CAMApp.isGHStartOpen) {
    			if (CAMApp.isMR) {
    				//领导日志统计
    				intent.setClass(this, GHMangerWorkLogActivity.class);
    			} else {
					//员工日志列表--管理员、员工
    				intent.setClass(this, GHStaffWorkLogActivity.class);
    			}
    		} else {
	    		if (app.getStaffcount() > 0) {
					intent.setClass(this, ManagerLogListActivity.class);
				} else {
					//员工日志列表--员工
					intent.setClass(this, StaffLogListActivity.class);
				}
			}
    		intent.putExtra("back",
					getResources().getString(R.string.back));
    		break;
       case 16:
    		intent.setClass(this, CustomerManageActivity.class);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
    		break;
       case 17:
    		intent.setClass(this, CustomerVisitActivity.class);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
    		break;
       case 18:
    		// With isMR true the per-staff customer statistics screen opens; otherwise the
    		// single-user one does.
    		if (CAMApp.isMR) {
    			intent.setClass(this, StaffCustomerStatisticsActivity.class);
			} else {
				intent.setClass(this, CustomerStatisticsActivity.class);
				
			}
    		intent.putExtra("back",
					getResources().getString(R.string.back));
    		break;
       case 19:
    		intent.setClass(this, PhoneAuditListActivity.class);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
    		break;
        case 20:
    		intent.setClass(this, ProjectWorkListActiviy.class);
    		intent.putExtra("filter", 0);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
	        break;
        case 21:
    		//项目工作 进入日历
     		intent.setClass(this, ProjectNewCalendarActivity.class);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
	    	break;
        case 22:
    		//项目成本统计
        	if (CAMApp.isProjectCostStatisticsOpen
					&& CAMApp.isProjectWorkAuditOpen) {
				// Both project-cost flags must be true for the full statistics screen; if either
				// is false the user's own statistics screen opens.
				intent.setClass(this, ProjectStatisticsActivity.class);
			} else {
				//项目成本统计
				intent.setClass(this, ProjectStatisticsMineActivity.class);
			}
    		intent.putExtra("back",
					getResources().getString(R.string.back));
	   	    break;
        case 23:
    		// Codes 23 to 26 open the same filter screen and differ only in the "action" extra: 23
    		// passes 3, 24 passes 1, 25 passes 2 and 26 passes 0.
    		intent.setClass(this, AuditFileterActivity.class);
    		intent.putExtra("action", 3);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
    		break;
        case 24:
    		intent.setClass(this, AuditFileterActivity.class);
    		intent.putExtra("action", 1);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
    		break;
        case 25:
    		intent.setClass(this, AuditFileterActivity.class);
    		intent.putExtra("action", 2);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
    		break;
        case 26:
    		intent.setClass(this, AuditFileterActivity.class);
    		intent.putExtra("action", 0);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
    		break;
        case 27:
			//工作审批
    		intent.setClass(this, ManagerAuditorList.class);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
	    	break;
    	case 28:
    		intent.setClass(this, OpenTheDoorActivity.class);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
	        break;
        case 29:
        	intent.setClass(this, LocationPickActivity.class);
			intent.putExtra("back",
					getResources().getString(R.string.back));
	        break;
        case 30:
        	//员工管理
        	intent.setClass(this, StaffManagementActivity.class);
			intent.putExtra("back",
					getResources().getString(R.string.back));
	        break;
        case 35:
        	//项目考勤确认
        	intent.setClass(this, ProjectCheckCalendarActivity.class);
      		intent.putExtra("back",
					getResources().getString(R.string.back));
	     	break;
        case 36:
        	//项目补签
        	intent.setClass(this, ProjectFillCheckList.class);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
	        break;
        case 37:
        	//项目补签审批
        	intent.setClass(this, ProjectFillCheckAuditList.class);
        	intent.putExtra("back",
					getResources().getString(R.string.back));
			break;
        case 38:
        	//WIFI
        	intent.setClass(this, WifiPickActivity.class);
        	intent.putExtra("back",
					getResources().getString(R.string.back));
			break;
        case 39:
        	//补签申请
        	intent.setClass(this, PatchClockActivity.class);
    		intent.putExtra("back",
					getResources().getString(R.string.back));
	    	break;
        case 40:
        	//补签审批
        	intent.setClass(this, PatchClockAuditListActivity.class);
        	intent.putExtra("back",
					getResources().getString(R.string.back));
			break;
        case 43:
        	//代签
        	intent.setClass(this, AllographActivity.class);
   			intent.putExtra("back",
   					getResources().getString(R.string.back));
 			break;
        case 44:
        	//排班
 			if (CAMApp.isScheduleOpen ) {
	  			// isScheduleOpen is checked first, so when both schedule flags are true the
	  			// scheduling tab screen wins over the personal schedule.
	  			intent.setClass(this, SchedulingTabActivity.class);
	  			intent.putExtra("back", 
	  					getResources().getString(R.string.back));
			} else if (CAMApp.isMyScheduleOpen) {
				//我的班次
				intent.setClass(this, MySchedulingActivity.class);
	  			intent.putExtra("back", 
	  					getResources().getString(R.string.back));
			}
         	break;
        case 45:
        	//调换班
        	intent.setClass(this, ChangeShiftFragmentActivity.class);
			intent.putExtra("back",
					getResources().getString(R.string.back));
			break;
        case 46:
        	//调换班审批
        	intent.setClass(this, ShiftAuditFragmentActivity.class);
			intent.putExtra("back",
					getResources().getString(R.string.back));
			break;
        case 102:
        	//工作委托
        	intent.setClass(this, WorkEntrustListActivity.class);
			intent.putExtra("back",
					getResources().getString(R.string.back));
			break;
        case 103:
        	//工作被委托
        	intent.setClass(this, WorkCommissionedListActivity.class);
			intent.putExtra("back",
					getResources().getString(R.string.back));
			break;
        case 47:
        	//评价员工
        	if(CAMApp.isMR){
        		intent.setClass(this, EvaActivity.class);
        	}else{
        		intent.setClass(this, EvaMeActivity.class);
        	}
			intent.putExtra("back",
					getResources().getString(R.string.back));
			break;
        case 48:
        	intent.setClass(this, GHStarActivity.class);
        	intent.putExtra("back",
					getResources().getString(R.string.back));
			break;
        case 49:
        	//新闻通知
        	intent.setClass(this, EipNoticeListActivity.class);
        	intent.putExtra("back",
        			getResources().getString(R.string.back));
			break;
        case 50:
        	//工作轨迹
        	intent.setClass(this, WorkTrackActivity.class);
        	intent.putExtra("back", 
        			getResources().getString(R.string.back));
        	break;
       case 51:
    	   //解除绑定限制
    	   intent.setClass(this, UnbindExceedTimesActivity.class);
    	   intent.putExtra("back", 
    			getResources().getString(R.string.back)); 
    	   break;
       case 52:
    	   //通讯录
    	   intent.setClass(this, OrgaActivity.class);
    	   intent.putExtra("back", 
    			getResources().getString(R.string.back)); 
    	   break;
       case 53: 	  
    	   //代办
    	   intent.setClass(this, NeedDealtActivity.class);
    	   intent.putExtra("back", 
    			getResources().getString(R.string.back));
    	   break;
       case 34:
    	   //消息通知--跳到消息列表
    	   intent.setClass(this, MsgListActivity.class);
    	   intent.putExtra("back", 
    			getResources().getString(R.string.back));
    	    break;
     case 68: 	  
    	 //客户售后 售后审批
    	 intent.setClass(this, CAuditFragmentActivity.class);
    	 intent.putExtra("back", 
     			getResources().getString(R.string.back));
    	 break;
     case 69:
    	//客户售后 售后申请
      	 intent.setClass(this, CApplyFragmentActivity.class);
      	 intent.putExtra("back", 
      			getResources().getString(R.string.back));
      	 break;
	}
		// Codes with no case, and code 44 with both flags off, reach here with no component and
		// return without starting anything.
		if (intent.getComponent() == null) {
			return;
		}
		startActivity(intent);
		// The animation is applied only when a target class was set.
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * Looks up every view field. Except topRigthTv's visibility, nothing is shown or hidden here;
	 * content is filled later by setDetailText.
	 */
	private void initView() {
		titleLay = (RelativeLayout) findViewById(R.id.msg_top);
		gobacklay = (RelativeLayout) findViewById(R.id.msg_goback);
		gobackImg = (ImageView) findViewById(R.id.msg_goback_icon);
		gobackText = (TextView) findViewById(R.id.msg_goback_text);
		baffleLayer = (RelativeLayout) findViewById(R.id.msg_baffle_layer);
		notifyTitleTextView = (TextView) findViewById(R.id.msg_detail_body_title);
		divideTextView = (TextView) findViewById(R.id.msg_detail_body_divide);
		createTimeTextView = (TextView) findViewById(R.id.msg_detail_body_createtime);
		contentTextView = (TextView) findViewById(R.id.msg_detail_body_content);
		senderTextView = (TextView) findViewById(R.id.msg_detail_body_sender);
		senderTimeTextView = (TextView) findViewById(R.id.msg_detail_body_sendertime);
		topRigthTv = (TextView) findViewById(R.id.msg_title_rigth_tv);
		bottomLine = findViewById(R.id.bottom_line);
		btnsLay = (LinearLayout) findViewById(R.id.action_btns_lay);
		progressBar = (ProgressBar) findViewById(R.id.msg_baffle_progress);
		Helper.setProgressFor6(progressBar);
		
		// An empty or missing "back" extra keeps the layout's own label.
		if(!StringUtil.isEmpty(backStr)){
			gobackText.setText(backStr);
		}
		
	}

	/**
	 * Sizes the back icon and title-bar height from the application's LayoutProportion, so the
	 * title bar follows the shared screen proportions.
	 */
	private void initParams(){
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);
		titleLay.getLayoutParams().height = proportion.titleH;
	}
	
	/**
	 * Handles the reply to query(). It builds a Msgbean from the first sysmsglist entry, stores it
	 * in the activity's bean field, and renders it. The baffle layer is hidden on cancel and at
	 * the end of every non-cancelled run.
	 */
	class QueryTask extends BaseAsyncTask {

		public QueryTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
			super(context, handler, asyncTasks);
		}

		@Override
		protected void onPostExecute(JSONObject respone) {
			super.onPostExecute(respone);
			// A cancelled task skips parsing entirely and only uncovers the screen.
			if (isCancelled()) {
				baffleLayer.setVisibility(View.GONE);
				return;
			}

			// Helper.check decides whether the reply is a success. On failure the reply's
			// explanation text is shown, falling back to its message text.
			if (Helper.check(respone)) {
				JSONArray sysmsglistJson = respone.optJSONArray("sysmsglist");

				ArrayList<Msgbean> list = new ArrayList<Msgbean>();

				if (sysmsglistJson != null && sysmsglistJson.length() > 0) {
					try {
						// Only index 0 is used; any further entries in sysmsglist are ignored. An
						// empty or missing array leaves the screen unchanged apart from hiding the
						// baffle.
						JSONObject object = sysmsglistJson.getJSONObject(0);
						Msgbean bean = new Msgbean();
						bean.setId(object.optString("id"));
						bean.setContent(object.optString("msg"));
						bean.setTitle(object.optString("title"));
						bean.setTime(object.optLong("time"));
						bean.setSender(object.optString("sender"));
						// A missing function defaults to -1, which initTopRigth treats as "no
						// shortcut" and gotoActivity leaves unmatched.
						bean.setFunction(object.optInt("function",-1));

						// 解析功能
						JSONArray actions = object.optJSONArray("actions");
						if (actions != null) {
							int length = actions.length();
							for (int j = 0; j < length; j++) {
								JSONObject actobj = actions.optJSONObject(j);
								if (actobj == null) {
									continue;
								}
								ActionBean actionbean = new ActionBean();
								actionbean.code = actobj.optString("code");
								actionbean.title = actobj.optString("title");
								actionbean.color = actobj.optInt("color");
								// Actions default to enabled when "enable" is absent. A missing
								// color reads as 0, which showActionbtns draws with the blue
								// background.
								actionbean.enable = actobj.optBoolean("enable",
										true);

								bean.addAction(actionbean);

							}
						}
						// 解析消息内容中的单据超链
						JSONArray links = object.optJSONArray("links");
						// Each link marks a range of the message text by character offset and
						// length. setDetailText turns those ranges into tappable spans; entries
						// that are not JSON objects are skipped.
						if (links != null) {
							int length = links.length();
							for (int j = 0; j < length; j++) {
								JSONObject l = links.optJSONObject(j);
								if (l == null) {
									continue;
								}
								LinkBillBean b = new LinkBillBean();
								// offset and limit default to 0 when absent. A link missing both
								// gives an empty range from 0 to 0.
								b.offset = l.optInt("offset");
								b.limit = l.optInt("limit");
								b.recordid = l.optString("recordid");
								b.billname = l.optString("billname");
								b.typeId = l.optString("typeid");
								b.function = l.optInt("function",-1);
								bean.addLinkBillBean(b);
							}
						}

						// The parsed bean replaces the field before rendering, so later taps on
						// the shortcut use the server's function code.
						MsgDetailActivity.this.bean = bean;
						// 设置顶部栏
						initTopRigth(bean);
						// 设置详情内容
						setDetailText(bean);

					} catch (Exception e) {
					}

				} 
			} else {
				// optString with an empty default means an empty explanation falls through to
				// "message". If both are missing, an empty toast is shown.
				String message = respone.optString("explanation", "");
				if (message.equals("")) {
					message = respone.optString("message", "");
				}
				Toast.makeText(MsgDetailActivity.this, message,
						Toast.LENGTH_LONG).show();
			}
			// Reached after both the success and failure branches, including when parsing threw
			// and the exception was swallowed.
			baffleLayer.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the push id with hasread=true to the system-message path. QueryTask receives the
	 * response; no handler or task map is passed.
	 */
	private void query() {
		QueryTask task = new QueryTask(this, null,null);
		HttpPost post = new HttpPost(res.req(RequestURL.Path.Sysmsg));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", pushId);
			jsonObject.put("hasread",true);
			// The JSON body is encoded as UTF-8 so non-ASCII text in the id survives the request.
			StringEntity s = new StringEntity(jsonObject.toString(), "utf-8");
			post.setEntity(s);
			task.execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Transformation Text **/
	private void setDetailText(Msgbean bean) {
		// 标题
		if (!StringUtil.isEmpty(bean.getTitle())) {
			notifyTitleTextView.setText(bean.getTitle());
		}
		// 时间
		if (bean.getTime() != 0 && bean.getTime() != 1) {
			// The creation time is formatted only for times other than 0 and 1; otherwise the view
			// keeps its layout text.
			String sendTimesString = DatePeriodUtil
					.getFriendlyDate(bean.getTime(), true);
			createTimeTextView.setText(sendTimesString);
		}
		// 内容
		if (!StringUtil.isEmpty(bean.getContent())) {
			String content = bean.getContent();
			// The builder wraps the raw content so spans can be attached by character index
			// without changing the text.
			SpannableStringBuilder cssb = new SpannableStringBuilder(content);
			ArrayList<LinkBillBean> links = bean.linkBillBeans;
			if (links != null && links.size() > 0) {
				int linkLength = links.size();
				for (int i = 0; i < linkLength; i++) {
					try {
						LinkBillBean l = links.get(i);
						String recordId = l.recordid;
						String billname = l.billname;
						String typeId = l.typeId;
						// Each span covers offset up to offset+limit, end excluded. For content of
						// length 20, offset 5 and limit 4 make characters 5 to 8 tappable. Offset
						// 18 with limit 5 ends at 23, past the text, and setSpan throws.
						cssb.setSpan(new ContentClickSpan(billname, recordId,l.function,typeId),
								l.offset, l.offset + l.limit,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (Throwable e) {
						// A bad range logs the error and stops the loop, so spans already set stay
						// but every later link in the list is dropped.
						CAMLog.e("respone MsgDetailActivity", e.toString());
						break;
					}
				}
			}
			// The text is set even when there are no links, so plain content still appears.
			contentTextView.setText(cssb);
			// LinkMovementMethod is what routes taps on the text to the ClickableSpan instances;
			// without it the spans would draw but never receive clicks.
			contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// 发件人
		if (!StringUtil.isEmpty(bean.getSender())) {
			senderTextView.setText(bean.getSender());
		}
		// 发送时间
		if (bean.getTime() != 0 && bean.getTime() != -1) {
			// The sender time uses the same formatter but skips 0 and -1, a different pair from
			// the creation-time check above.
			String sendTimesString = DatePeriodUtil
					.getFriendlyDate(bean.getTime(), true);
			senderTimeTextView.setText(sendTimesString);
		}
		// 按钮列表
		ArrayList<ActionBean> actions = bean.actions;
		// The message id goes with the actions so each button can post its action against this
		// message.
		showActionbtns(bean.getId(),actions);

	}

	/**
	 * Rebuilds the action button column. It is called from setDetailText and again from
	 * ActionHandler with the server's updated list. A null list leaves the current buttons in
	 * place; an empty list clears them.
	 */
	private void showActionbtns(String id,ArrayList<ActionBean> actions) {
		if (actions != null) {
			// Clearing first makes repeated calls replace the buttons instead of appending
			// duplicates.
			btnsLay.removeAllViews();
			int length = actions.size();
			// The 15dp top margin is converted to pixels once and reused for every button.
			int space = DensityUtil.dip2px(this, 15);
			for (int i = 0; i < length; i++) {
				ActionBean action = actions.get(i);
				// Actions with no title get no button, so they can't be triggered from this
				// screen.
				if (action == null || StringUtil.isEmpty(action.title)) {
					continue;
				}

				Button button = new Button(this);
				// 可用与否
				button.setEnabled(action.enable);
				// 标题
				button.setText(action.title);
				// The size is given in scaled pixels, so the text follows the user's font-size
				// setting.
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				// 颜色
				switch (action.color) {
				// Color codes 0, 1 and 2 pick a blue, red or white background. White uses grey
				// text so it stays readable. Any other code keeps the platform's default button
				// look and text color.
				case 0:
					// 蓝色
					button.setBackgroundResource(R.drawable.btn_blue_bg_x);
					button.setTextColor(Color.parseColor("#ffffff"));
					break;
				case 1:
					// 红色
					button.setBackgroundResource(R.drawable.btn_rose_red_bg_x);
					button.setTextColor(Color.parseColor("#ffffff"));
					break;
				case 2:
					// 白色
					button.setBackgroundResource(R.drawable.btn_white_bg_x);
					button.setTextColor(Color.parseColor("#ff686868"));
					break;
				default:
					break;
				}
				// 点击事件
				button.setOnClickListener(new ActionBtnListener(id,action.code));
				// Width comes from LayoutProportion and height wraps the content, with submitH as
				// the minimum height.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						proportion.submitW, LinearLayout.LayoutParams.WRAP_CONTENT);
				param.setMargins(0, space, 0, 0);
				button.setMinHeight(proportion.submitH);
				btnsLay.addView(button, param);
			}
		}
	}

	/**
	 * Captures the message id and the action code at button-creation time, so a later redraw with
	 * new actions doesn't change what an existing listener posts.
	 */
	private class ActionBtnListener implements OnClickListener {
		private String id;
		private String actioncode;

		public ActionBtnListener(String id, String actioncode) {
			this.id = id;
			this.actioncode = actioncode;
		}

		@Override
		public void onClick(View v) {
			// Covers the screen while the request runs; ActionHandler hides it again when any
			// result arrives.
			baffleLayer.setVisibility(View.VISIBLE);
			// The task is built with the application context, and a new ActionHandler carries the
			// same id so the reply can redraw this message's buttons.
			SystemMsgActionTask actionTask = new SystemMsgActionTask(
					CAMApp.getInstance(),new ActionHandler(id),null);
			actionTask.msgAction(id, actioncode);
		}
	}
	
	/**
	 * Receives results from SystemMsgActionTask. what=0 carries an ActionReturnBean and what=2 an
	 * error string. Any other value only hides the baffle.
	 */
	private class ActionHandler extends Handler {
		private String id;

		public ActionHandler(String id) {
		    this.id = id;	
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The null check lets the handler run safely if the view lookup never happened. The
			// baffle is hidden before the result is inspected, so it clears on success and failure
			// alike.
			if (baffleLayer != null) {
				baffleLayer.setVisibility(View.GONE);
			}
			switch (msg.what) {
			case 0:
				// 操作成功
				ActionReturnBean returnBean = (ActionReturnBean) msg.obj;
				// An empty action message shows no toast; the rest of the success handling still
				// runs.
				String actionmsg = returnBean.actionmsg;
				if (!StringUtil.isEmpty(actionmsg)) {
					T.showLong(MsgDetailActivity.this,actionmsg);
				}
				ArrayList<ActionBean> actionBeans = returnBean.actionBeans;
				// A null list keeps the current buttons. The broadcast below still sends, with a
				// null "actions" extra.
				if (actionBeans != null) {
					showActionbtns(id, actionBeans);
				}
				boolean tolist = returnBean.tolist;
				// finish() doesn't stop this method, so the broadcast is still sent when the
				// screen closes to return to the list.
				if (tolist) {
					finish();
				}
				// Other screens can listen for this action to update their copy of the message's
				// buttons by id.
				Intent intent = new Intent(MsgDetailActivity.BROADCAST_ACTIONS);
				intent.putExtra("id", id);
				intent.putExtra("actions", actionBeans);
				MsgDetailActivity.this.sendBroadcast(intent);
				break;
			case 2:
				// 操作失败
				String message = (String) msg.obj;
				// Uses the application context, so the toast doesn't depend on this activity still
				// being open.
				T.showShort(CAMApp.getInstance(), message);
				break;
			}
		}
	}
	
	
	/**
	 * A tappable range inside the message text. It stores the link's record id, bill name, type id
	 * and function code, and opens a record screen chosen by that code. Codes other than 9, 14,
	 * 85, 88 and 89 do nothing when tapped.
	 */
	private class ContentClickSpan extends ClickableSpan {

		private String billname;
		private String recordid;
		private int function;
		private String typeid;
		
		
		public ContentClickSpan(String billname, String recordid,int function,String typeid) {
			this.billname = billname;
			this.recordid = recordid;
			this.function = function;
			this.typeid = typeid;
		}

		@Override
		public void onClick(View widget) {
			// The function code here comes from the link entry, not from the message, so one
			// message can link to records of several kinds.
			switch(function){
			// Code 9 opens the business form for the linked record, with the cancel button shown.
			case 9:
				Intent intent = new Intent(MsgDetailActivity.this,
						BusinessFormActivity.class);
				intent.putExtra("businessId", recordid);
				intent.putExtra("from", 9);
				intent.putExtra("showcancelbtn", true);
				MsgDetailActivity.this.startActivity(intent);
				break;
			case 14:
				// The record id is passed three ways: in a map under "id", as "missionid", and in
				// the page extras for the mission script.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", recordid);
				Intent intent1 = new Intent();
				intent1.setClass(MsgDetailActivity.this,
						NewMissionActivity.class);
				intent1.addCategory("android.intent.category.DEFAULT");
				intent1.addCategory("com.moon.android.intent.category.WEEX");
				intent1.putExtra("page", 14);
				intent1.putExtra("missionid", recordid);
				intent1.putExtra("map", (Serializable) map);
				intent1.putExtra("url",
						"file://assest/mission/AddCompleteMissionView.js");
				// missionMode 1 overwrites the URL set above, so project missions load the project
				// detail script instead of the completion view.
				if(CAMApp.missionMode == 1){
					intent1.putExtra("url",
							"file://assest/mission/ProjectMissionViewDetail.js");
				}
				MsgDetailActivity.this.startActivity(intent1);
				break ;
			// Reuses the intent variable declared in case 9; it is reassigned here before use, so
			// no value from case 9 carries over.
			case 85:
	    		intent = new Intent();
	    		intent.setClass(MsgDetailActivity.this, AddScheduleActivity.class);
	    		intent.putExtra("id", recordid);
	    		MsgDetailActivity.this.startActivity(intent);
	    		MsgDetailActivity.this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break ;
			case 88:
				// isNewEip chooses the screen: the custom-form detail gets the record id and type
				// id, and the older approval detail gets the record id and bill name.
				if (CAMApp.isNewEip) {
					Intent i = new Intent(MsgDetailActivity.this, CustomFormDetailActivity.class);
					i.putExtra("detailtype", 0);
					i.putExtra("id", recordid);
					i.putExtra("typeid", typeid);
					i.putExtra("title", "详情");
					MsgDetailActivity.this.startActivity(i);
				} else {
					Intent ins = new Intent(MsgDetailActivity.this,
							PhoneApprovalDetailActivity.class);
					ins.putExtra("id",recordid);
					ins.putExtra("billname", billname);
					ins.putExtra("from", 1);
					ins.putExtra("title", "详情");
					MsgDetailActivity.this.startActivity(ins);
				}
				break ;
			// Code 89 opens profile editing with back_type=8 and passes no record id.
			case 89:
				Intent messageIntent = new Intent();
	    		messageIntent.setClass(MsgDetailActivity.this, ProfileEditingActivity.class);
				messageIntent.putExtra("back_type", 8);
				MsgDetailActivity.this.startActivity(messageIntent);
				MsgDetailActivity.this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			}
		}

		/**
		 * Draws link text in a fixed blue with underline, instead of the theme's link color.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(Color.parseColor("#ff32609C"));
			ds.setUnderlineText(true);
		}
		
	}

}
