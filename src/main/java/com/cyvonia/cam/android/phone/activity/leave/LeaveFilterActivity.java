/*
 * Shows the user's leave requests in a tab pager whose tabs come from a server-fetched list, and
 * routes push notifications to the right leave detail screen. onCreate shows the baffle overlay
 * and starts GetFormTabTask; the handler builds one LeaveListFragment per tab, attaches the pager
 * and indicator, then asks QueryRedCountTask for per-tab badge counts. A push with pushType 3 or
 * 16 queries one leave by id, and PushHandler opens a resume-work, copied-to-me or history detail
 * screen, falling back to LeaveListActivity. tabList, titleList and fragments are parallel lists
 * indexed together, and every refresh or removal finds its fragment by the tab's filter value.
 */
package com.cyvonia.cam.android.phone.activity.leave;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.audit.SelectAuditorActivity;
import com.cyvonia.cam.android.phone.bean.FormTabBean;
import com.cyvonia.cam.android.phone.bean.NodeBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.HistoryLeaveBill;
import com.cyvonia.cam.android.phone.leave.ResumeWorkDialog;
import com.cyvonia.cam.android.phone.leave.fragment.LeaveListFragment;
import com.cyvonia.cam.android.phone.leave.http.DoQueryLeaveList;
import com.cyvonia.cam.android.phone.leave.http.RequestLeave;
import com.cyvonia.cam.android.phone.leave.model.DataLeave;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.task.GetFormTabTask;
import com.cyvonia.cam.android.phone.task.QueryRedCountTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 请假    按 tab 分类显示请假列表
 * **/
public class LeaveFilterActivity extends BaseWatcherFragmentActivity {
	
	/**
	 * Request code for detail screens opened from a push; a RESULT_OK reply opens
	 * LeaveListActivity at the state saved in backState.
	 */
	public static final int ACTIVITY_FROM_PUSH = 3027;
	public static final String TAG = "respone LeaveFilterActivity";
	/**
	 * Request code for LeaveActivity, started by the add button; a RESULT_OK reply refreshes the
	 * filter-1 tabs.
	 */
	public static final int REQUEST_CODE_ADD_LEAVE = 9797;
	/**
	 * Replaced by the tab handler. Until the tabs arrive it is empty, so the loops in onResume,
	 * onActivityResult and the receiver find nothing to update.
	 */
	private ArrayList<FormTabBean> tabList = new ArrayList<FormTabBean>();
	/**
	 * Entry i belongs to tabList entry i; instantiateItem overwrites entries with the instances
	 * the FragmentManager attaches.
	 */
	private List<LeaveListFragment> fragments = new ArrayList<LeaveListFragment>();
	private ArrayList<String> titleList = new ArrayList<String>();
	private FragmentPagerAdapter fragmentPagerAdapter;
	private ViewPager pager;
	private TabPageIndicator indicator;
	
	
	/**
	 * Overlay shown while a request is pending, switched directly or through
	 * Helper.waitingOn/waitingOff.
	 */
	public RelativeLayout baffleLayout;
	private RelativeLayout bodyLay;
	/**
	 * Next approvers chosen after the server answers 368; stays null until the first choice and is
	 * cleared after each success or failure.
	 */
	private ArrayList<Staff> subNextauditors;
	
	private String backStr;
	/**
	 * Leave whose resume-work dialog was last opened; submitLeave reads its id, start time and CC
	 * list.
	 */
	private DataLeave data;
	private ResumeWorkDialog dialog;
	private UpdateProgressReceiver updateProgressReciver;
	private EditHistoryDB dbHelper;
	private RelativeLayout noAuditLayout;
	private RelativeLayout agreeLayout;
	private RelativeLayout disgreeLayout;
	private RelativeLayout hasCancelLayout;
	private RelativeLayout cc2MeLayout;
	private TextView noAuditCount;
	private TextView agreeCount;
	private TextView disgreeCount;
	private TextView hasCancelCount;
	private TextView cc2MeCount;
	private ImageView noAuditNoread;
	private ImageView agreeNoread;
	private ImageView disgreeNoread;
	private ImageView hasCancelNoread;
	private ImageView cc2MeNoread;
	/**
	 * Used only to post setPush with zero delay, so push handling runs after onCreate has
	 * finished.
	 */
	private Handler delayLoadViewHandler = new Handler();
	/**
	 * Id read from the push store by setPush; PushHandler matches returned entries against this
	 * field, not against the argument of queryLeaveByID.
	 */
	private String leaveid="";
	private int pushType=-1;
	/**
	 * CC staff picked through request code 0; submitLeave merges them with the leave's own CC
	 * list.
	 */
	private ArrayList<Staff> ccsChoiced = new ArrayList<Staff>();
	/**
	 * Receives GetFormTabTask's reply; the overlay is hidden for any message, but the pager is
	 * built only for what 0 with a non-empty tab list.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(View.GONE);
			if (msg.what == 0)
			{
				// On a null or empty list nothing is built and bodyLay stays without a pager.
				tabList=(ArrayList<FormTabBean>)msg.obj;
				if(tabList!=null && tabList.size()>0){
					//把tab 和 界面关联起来
					fragments.clear();
					// Each tab's filter goes to its fragment as the "type" argument, so a tab with
					// filter 2 yields a fragment created with type 2.
					for (int i = 0; i <tabList.size(); i++) {
						//标签名字
						titleList.add(tabList.get(i).name);
						//创建Fragment 应该是通用的Fragment
						LeaveListFragment f1=new LeaveListFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("type", tabList.get(i).filter);
						f1.setArguments(bundle);
						fragments.add(f1);
					}
					// The pager layout is inflated here rather than in onCreate because the number
					// of pages is known only now.
					RelativeLayout tabIndicatorLayout2 = (RelativeLayout) LayoutInflater
							.from(LeaveFilterActivity.this).inflate(R.layout.tab_and_pager, null);
					bodyLay.addView(tabIndicatorLayout2);
					pager = (ViewPager) tabIndicatorLayout2
							.findViewById(R.id.need_dealt_pager);
					indicator = (TabPageIndicator) tabIndicatorLayout2
							.findViewById(R.id.need_dealt_indicator);
					//重新设置一次  以便 加载各个tab 内容
					fragmentPagerAdapter.notifyDataSetChanged();
					pager.setAdapter(fragmentPagerAdapter);
					indicator.setHasSubTitle(true);
					indicator.setViewPager(pager);
					// Selecting a page zeroes that page's badge through clearTodoBadge.
					indicator.setOnPageChangeListener(new LeaveListPagerListener());
					//请求各 tab 的角标数
					requestLeaveBadge();
				}
			}
			return true;
		}
	});
	
	/** @fields 恢复上班申请请求消息处理  */
	private Handler resumeApplyHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(final Message msg) {
			Helper.waitingOff(baffleLayout);
			switch (msg.what) {
			case 0:
				// A non-empty reason is saved through dbHelper.replace with the arguments 11 and
				// 1.
				String tip = dialog.getReason();
				if(!StringUtil.isEmpty(tip)){
					//销假理由
					dbHelper.replace(tip,11,1);
				}
				// Cleared so a later submission does not reuse approvers chosen for this one.
				if (subNextauditors!=null) {
					subNextauditors.clear();
				}
				T.showShort(CAMApp.getInstance(), "销假成功");
				//销假后从对应列表移除，并标记需要刷新
				for (int i = 0; i <tabList.size(); i++) {
					if(tabList.get(i).filter == 2)
						fragments.get(i).removeById(data.getLeaveid() );
					if(tabList.get(i).filter == 1)
						fragments.get(i).isNeedRefreshList=true;
				}
				break;
			case 2:
				if (subNextauditors!=null) {
					subNextauditors.clear();
				}
				// With no message in obj only the short text is shown; otherwise the message is
				// appended after a line break.
				T.showShort(CAMApp.getInstance(), msg.obj == null ? "销假失败" : "销假失败:\n" + (String)msg.obj);
				break;
			case 368:
				// Carries auditors, stafftype and issingleselect, read only when the user confirms
				// the dialog.
				final Bundle replyData = msg.getData();
				final CustomDialog mDialog= new CustomDialog(LeaveFilterActivity.this);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setTitle("提示");
				mDialog.setMessage("\n去选择下一审批人员\n");
				mDialog.setCancelable(false);
				mDialog.setPositiveButton(R.string.dialog_ok, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ArrayList<Staff> auditors=(ArrayList<Staff>)replyData.getSerializable("auditors");
						int taskType=replyData.getInt("stafftype");
						boolean issingleselect=replyData.getBoolean("issingleselect");
						Intent intent = new Intent();
						// NodeBean.TYPE_ALL opens the general staff picker with type 1 for single
						// or 0 for multiple choice; any other type opens SelectAuditorActivity
						// limited to the given auditors. Both reply under request code 368, which
						// resubmits.
						if (taskType==NodeBean.TYPE_ALL){
							// 全局变量
							intent.setClass(LeaveFilterActivity.this, SelectStaffActivity.class);
							if (issingleselect){
								intent.putExtra("type", 1);
							}else {
								intent.putExtra("type", 0);
							}
						} else {
							intent.setClass(LeaveFilterActivity.this, SelectAuditorActivity.class);
							intent.putExtra("extra_ids", auditors);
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
				break;
			default:
				break;
			}
			
			return true;
		}
	});
	
	/** @fields 获取我的审批各项目的待阅数  */
	private Handler getWaitReadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj!=null&&msg.obj instanceof Bundle) {
				Bundle data=(Bundle) msg.obj;
				boolean[] waitRead=data.getBooleanArray("extra_wait_badge");
				if (waitRead!=null) {
					showNoread(waitRead);
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Needs an array of at least five flags; index 0 to 4 drive the unread dots of the five
	 * summary rows in order, and a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	private void showNoread(boolean[] waitRead){
		if (waitRead[0]) {
			noAuditNoread.setVisibility(View.VISIBLE);
		}else {
			noAuditNoread.setVisibility(View.GONE);
		}
		if (waitRead[1]) {
			agreeNoread.setVisibility(View.VISIBLE);
		}else {
			agreeNoread.setVisibility(View.GONE);
		}
		if (waitRead[2]) {
			disgreeNoread.setVisibility(View.VISIBLE);
		}else {
			disgreeNoread.setVisibility(View.GONE);
		}
		if (waitRead[3]) {
			hasCancelNoread.setVisibility(View.VISIBLE);
		}else {
			hasCancelNoread.setVisibility(View.GONE);
		}
		if (waitRead[4]) {
			cc2MeNoread.setVisibility(View.VISIBLE);
		}else {
			cc2MeNoread.setVisibility(View.GONE);
		}
	}
	
	/**
	 * backStr must be read before initViewAndSize, which uses it for the back label; the overlay
	 * stays visible until the tab handler runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 通知栏字体
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		backStr=(String)this.getIntent().getStringExtra("back");
		CAMLog.e("reddot","--LeaveFilterActivity--");
		setContentView(R.layout.activity_leave_filter);
		initViewAndSize();
		dbHelper=CAMApp.getInstance().getHistoryDbHelper(CAMApp.getInstance().getTenant());
		baffleLayout.setVisibility(View.VISIBLE);
		//获取列表顺序
		new GetFormTabTask(this, handler, null).exe(true, 1);
		registerUpdateProgressReceiver();
	}
	
	@Override
	protected void onResume() {
		if (CAMApp.getInstance().getLocationClientInstance() != null) {
			CAMApp.getInstance().getLocationClientInstance().stop();
		}
		RequestLeave.postLeaveWait(LeaveFilterActivity.this,
				getWaitReadHandler,5);
		//回退 目标页面刷新问题
		for (int i = 0; i < tabList.size(); i++) {
			//待审批和已审批 已处理 和 抄送给我需要 刷新
				if(tabList.get(i).filter ==1
				 ||tabList.get(i).filter ==2
				 ||tabList.get(i).filter ==3
				 ||tabList.get(i).filter ==5){
					//判断是否需要刷新通知列表
					fragments.get(i).notifyChanged();
				}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updateProgressReciver != null) {
			try {
				unregisterReceiver(updateProgressReciver);
			} catch (Throwable e) {
				
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		CAMLog.v("respone LeaveFilterActivity","====onNewIntent=====");
		setPush(intent);
		super.onNewIntent(intent);
	}
	
	/**
	 * Opens the resume-work dialog for one leave. An empty reason keeps the dialog open with a
	 * message; otherwise the overlay is shown, the request sent and the dialog closed.
	 */
	public void shwoDialog(DataLeave data){
		this.data = data;
		dialog = new ResumeWorkDialog(this);
		dialog.setStaffList(data.getCcList());
		dialog.setPositiveButton("确定",new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String tip = dialog.getReason();
				if(!StringUtil.isEmpty(tip)){
					baffleLayout.setVisibility(View.VISIBLE);
					submitLeave();
					dialog.dismiss();
				}else{
					T.showShort(LeaveFilterActivity.this, "销假理由不能为空");
				}
			}
		}).setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		}).showDialog();
	}
	
	/**
	 * Needs a non-empty leave id. The start time is passed as both time arguments, the CC array
	 * merges the leave's list with ccsChoiced, and the reply goes to resumeApplyHandler. It runs
	 * again from request code 368 once approvers are chosen.
	 */
	private void submitLeave(){
		if(!StringUtil.isEmpty(data.getLeaveid())){
			try {
				RequestLeave.postResumeApply(this, resumeApplyHandler, data.getLeaveid(),
						data.getStartTime(), data.getStartTime(),0, 0, dialog.getReason(),ConvertJsonUtil.getAddCCsArray(data.getCcList(), ccsChoiced),subNextauditors,0,0);
			} catch (Exception e) {
				// A failure while building the request hides the overlay, so the screen is not
				// left blocked.
				e.printStackTrace();
				Helper.waitingOff(baffleLayout);
				T.showShort(LeaveFilterActivity.this, "解析恢复上班时间失败");
			}
		}else
		{
			Helper.waitingOff(baffleLayout);
			T.showShort(LeaveFilterActivity.this, "leaveid为空");
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		switch (requestCode) {
		// Reply from the CC picker: the chosen list replaces ccsChoiced and is shown in the open
		// dialog, if any.
		case 0:
			if (resultCode == RESULT_OK) {
				ccsChoiced = (ArrayList<Staff>) data
						.getSerializableExtra("newList");
				if(dialog!=null){
					dialog.setCcTv(ccsChoiced);
				}
			}
			break;
		case 368:
			if (resultCode == RESULT_OK) {
				Helper.waitingOn(baffleLayout);
				subNextauditors=(ArrayList<Staff>) data.getSerializableExtra("newList");
				// Pickers return either a list under "newList" or one Staff under "staff"; the
				// single one is wrapped in a new list.
				if (subNextauditors==null||subNextauditors.size()==0) {
					subNextauditors=new ArrayList<Staff>();
					Staff nextStaff=(Staff) data.getSerializableExtra("staff");
					subNextauditors.add(nextStaff);
				}
				submitLeave();
			}
			break;
		case ACTIVITY_FROM_PUSH:
			// The overlay is hidden even when the detail screen was cancelled.
			Helper.waitingOff(baffleLayout);
			if (resultCode != RESULT_OK) return;	//RESULT_CANCELED
			Intent intent = new Intent(LeaveFilterActivity.this, LeaveListActivity.class);
			intent.putExtra("push", true);
			intent.putExtra("leaveState", backState);
			startActivity(intent);
			break;
		// Here the filter-2 tabs reload and the returned leave id is removed from the filter-1
		// tabs.
		case 3026:
			if (resultCode != RESULT_OK)
				return;
			
			String remaindLeaveid = data.getStringExtra("leaveid");
			for (int i = 0; i < tabList.size(); i++) {

				if(tabList.get(i).filter == 2){
					//刷新列表界面
					fragments.get(i).refresh();
				}
				if(tabList.get(i).filter == 1){
					//从列表中删除
					fragments.get(i).removeById( remaindLeaveid);
				}
			}
			break;
		case REQUEST_CODE_ADD_LEAVE:
			if (resultCode != RESULT_OK)
			 return;
			for (int i = 0; i < tabList.size(); i++) {
				//待审批 刷新
				if(tabList.get(i).filter ==1){
					 fragments.get(i).refresh();
				}
			}
			break;
		// Removes the leave from filter-2 tabs and flags filter-1 tabs; control then continues
		// into default, which only breaks.
		case 9700: {
			if (resultCode != RESULT_OK) return;
			String id = data.getStringExtra("leaveid");
			for (int i = 0; i < tabList.size(); i++) {
				if(tabList.get(i).filter == 2)
					fragments.get(i).removeById(id );
				if(tabList.get(i).filter == 1)
					fragments.get(i).isNeedRefreshList=true;
			}
		}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Only pushType 3 or 16 starts a query, and both read the id with getPushid(3, true); any
	 * other value, including the default -1, does nothing.
	 */
	public void setPush(Intent intent) {
		pushType = intent.getIntExtra("pushType", -1);
		if (pushType == 3 || pushType == 16) {
			leaveid = CAMApp.getInstance().getPushid(3, true);
			queryLeaveByID(leaveid, pushType);
		}
	}
	
	/**
	 * 按请假id 查询指定请假内容
	 */
	public void queryLeaveByID(String leaveid,int pushType) {
		Helper.waitingOn(baffleLayout);
		DoQueryLeaveList doListTask=new DoQueryLeaveList(this, new PushHandler(pushType), null,0,0);
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("leaveid", leaveid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestURL mRequestURL = CAMApp.getInstance().getRequestUrl();
		HttpJson httpJson = HttpJson.create(jsonObject, mRequestURL.req(RequestURL.Path.LList));
		doListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,httpJson);
	}
	
	/**
	 * Holds the pushType of the push that started the query, so the reply can choose between the
	 * copied-to-me and history screens.
	 */
	private class PushHandler extends Handler {
		private int pushType;
		public PushHandler(int pushType) {
			this.pushType = pushType;
		}
		@Override
		public void handleMessage(Message msg) {
			// The location client is stopped here when present, as in onResume.
			if (CAMApp.getInstance().getLocationClientInstance() != null) {
				CAMApp.getInstance().getLocationClientInstance().stop();
			}
			switch (msg.what) {
			case 0:
				ArrayList<DataLeave> dataList = (ArrayList<DataLeave>) msg.obj;
				// With no id to match, the list screen opens at state 1.
				if (!StringUtil.isEmpty(leaveid)) {
					DataLeave dataLeave = null;
					// The entry whose id matches leaveid is kept; with none, dataLeave stays null
					// and falls through to the pending list screen.
					for (int i = 0; i < dataList.size(); i++) {
						if (leaveid.equals(dataList.get(i).getLeaveid())) {
							dataLeave = dataList.get(i);
							break;
						}
					}
					if (dataLeave != null) {
						// Saved so the ACTIVITY_FROM_PUSH reply can reopen the list at this
						// leave's state.
						backState = dataLeave.getState();
						// Resume-work entries carry both the original leave, in the old-prefixed
						// fields, and the resumed period, in the extra_resume_ fields, to the
						// detail screen.
						if (dataLeave.isResumeWork()) {
							Intent intent = new Intent();
							intent.setClass(LeaveFilterActivity.this,ResumeWorkDetailActivity.class);
							
							intent.putExtra("is_from_push", true);
							intent.putExtra("extra_is_self_list", true);

							intent.putExtra("starttime", dataLeave.getStartTime());
							intent.putExtra("finishtime", dataLeave.getOldFinishTime());
							intent.putExtra("days", dataLeave.getOldTotaldays());
							intent.putExtra("hours_f", dataLeave.getOldTotalHours());
							intent.putExtra("reason", dataLeave.getOldReason());

							intent.putExtra("extra_resume_start", dataLeave.actualStartTime);
							intent.putExtra("extra_resume_end", dataLeave.getFinishTime());	
							intent.putExtra("extra_resume_total_day", dataLeave.getDays());
							intent.putExtra("extra_resume_total_hour", dataLeave.getHours());
							intent.putExtra("extra_resume_reason", dataLeave.getReason());
							intent.putExtra("leaveid", dataLeave.getLeaveid());
							intent.putExtra("state", dataLeave.getState());
							intent.putExtra("staffid", dataLeave.getStaffid());
							intent.putExtra("extra_staff_name", dataLeave.getStaffname());
							intent.putExtra("state_string", dataLeave.getStateText());

							intent.putExtra("back_text",ConvertJsonUtil.getBackTextSelf(dataLeave.getState()));

							intent.putExtra("leavetype", dataLeave.getLeaveType());
							intent.putExtra("extra_resume_pic_list", dataLeave.getPicInfos());
							intent.putExtra("extra_resume_ccs", dataLeave.getCcList());
							intent.putExtra("approved", dataLeave.getApproveds());
							intent.putExtra("nextauditors", dataLeave.getNextAuditors());
							intent.putExtra("typetip", dataLeave.getTypeTip());
							intent.putExtra("canaudit", dataLeave.isCanAudit());
							intent.putExtra("createtime", dataLeave.getCreateTime());
							intent.putExtra("applicant", dataLeave.getApplyStaffid());
							intent.putExtra("applicantname", dataLeave.getApplyStaffName());
							intent.putExtra("houreditenable", dataLeave.houreditenable);

							intent.putExtra("routedays", dataLeave.routedays);
							intent.putExtra("routehours", dataLeave.routehours);	
							intent.putExtra("old_routedays", dataLeave.routeOldDays);
							intent.putExtra("old_routehours", dataLeave.routeOldHours);

							intent.putExtra("replaceman", dataLeave.replaceMan);
							intent.putExtra("birthdate", dataLeave.birthdate);
							intent.putExtra("policy", dataLeave.policy);
							intent.putExtra("extralist", dataLeave.leaveExtraInfos);

							intent.putExtra("subtype", dataLeave.leaveSubType);
							intent.putExtra("hasResumeWork", dataLeave.hasResume);
							startActivityForResult(intent, ACTIVITY_FROM_PUSH);
							overridePendingTransition(R.anim.slide_in_right_null, R.anim.slide_in_left_null);
						} else {
							dataLeave.getStaffid();
							// pushType 16 opens the copied-to-me detail and sets backState to 5;
							// any other type opens HistoryLeaveBill with the whole DataLeave.
							if (pushType==16) {
								backState=5;
								goCCBillDetail(dataLeave.getLeaveid(),dataLeave.getStateText(),dataLeave.getState(),
										dataLeave.getStaffname(),dataLeave.getLeaveType(),
										dataLeave.getReason(),dataLeave.getPicInfos(),dataLeave.getStartTime(),
										dataLeave.getFinishTime(),dataLeave.getDays(),dataLeave.getHours(),
										dataLeave.getCcList(),dataLeave);
							}else {
								Intent intent = new Intent(LeaveFilterActivity.this, HistoryLeaveBill.class);
								intent.putExtra("dataleave_intent", dataLeave);
								intent.putExtra("back_text",ConvertJsonUtil.getBackTextSelf(dataLeave.getState()));
								intent.putExtra("push", true);
								startActivityForResult(intent, ACTIVITY_FROM_PUSH);
								overridePendingTransition(R.anim.slide_in_right_null, R.anim.slide_in_left_null);
							}
						}
					} else {
						Intent intent = new Intent(LeaveFilterActivity.this, LeaveListActivity.class);
						intent.putExtra("leaveState", 1);
						startActivity(intent);
					}
				}else {
					Intent intent = new Intent(LeaveFilterActivity.this, LeaveListActivity.class);
					intent.putExtra("leaveState", 1);
					startActivity(intent);
				}
				break;
			case 2:
				// On failure the list screen opens at state 1, and a String in obj is also shown.
				Intent intent = new Intent(LeaveFilterActivity.this, LeaveListActivity.class);
				intent.putExtra("leaveState", 1);
				startActivity(intent);
				if (msg.obj!=null&&msg.obj instanceof String) {
					T.showShort(LeaveFilterActivity.this, (String)msg.obj);
				}
				break;
			}
		}
	}
	
	/**
	 * Defaults to 1; set by PushHandler and read when a push-opened detail screen returns
	 * RESULT_OK.
	 */
	private int backState=1;
	/**
	 * Opens AuditDetailActivity with the fixed back text "抄送给我"; times, reason and pictures come
	 * from the parameters, while applicant, approvers and policy come from dataLeave.
	 */
	private void goCCBillDetail(final String leaveid,final String stateText, final int state,
			final String staffName, final String leaveType, final String reason,
			final ArrayList<PicInfo> picinfos,final long starttime,final long finishtime,
			final double days,final float hours,final ArrayList<String> ccsList,
			final DataLeave dataLeave) {
		Intent intent = new Intent();
		intent.setClass(LeaveFilterActivity.this,AuditDetailActivity.class);
		intent.putExtra("is_from_push", true);
		intent.putExtra("extra_is_self_list", true);
		intent.putExtra("back_text","抄送给我");
		intent.putExtra("starttime", starttime);
		intent.putExtra("finishtime", finishtime);
		intent.putExtra("days", days);
		intent.putExtra("hours_f", hours);
		intent.putExtra("reason", reason);
		intent.putExtra("leaveid", leaveid);
		intent.putExtra("state", state);
		intent.putExtra("state_string", stateText);
		intent.putExtra("extra_staff_name", staffName);
		intent.putExtra("leavetype", leaveType);
		intent.putExtra("applicant", dataLeave.getApplyStaffid());
		intent.putExtra("applicantname", dataLeave.getApplyStaffName());
		intent.putExtra("typetip", dataLeave.getTypeTip());
		intent.putExtra("policy", dataLeave.policy);
		CAMLog.i("mtip", "goCCBillDetail tip="+dataLeave.getTypeTip());
		intent.putExtra("extra_resume_pic_list", picinfos);
		intent.putExtra("approved", dataLeave.getApproveds());
		intent.putExtra("nextauditors", dataLeave.getNextAuditors());
		intent.putExtra("extra_resume_ccs", ccsList);

		intent.putExtra("subtype", dataLeave.leaveSubType);
		intent.putExtra("hasResumeWork", dataLeave.hasResume);
		startActivityForResult(intent, ACTIVITY_FROM_PUSH);
	}
	
	/**
	 * Builds the overlay, title and five summary rows, sizes them from LayoutProportion, wires
	 * their clicks, hides them, schedules push handling and creates the pager adapter over the
	 * still-empty fragment list.
	 */
	private void initViewAndSize() {
		LayoutProportion proportion = CAMApp.getInstance().getProportion();
		View baffleLayoutView = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		com.cyvonia.cam.android.phone.util.Helper.setProgressFor6((ProgressBar) baffleLayoutView.findViewById(R.id.progressBar1));
		baffleLayout = (RelativeLayout) findViewById(R.id.leave_filter_baffle);
		baffleLayout.addView(baffleLayoutView);
		// The overlay content is added and then hidden; onCreate shows it again right after this
		// method returns.
		com.cyvonia.cam.android.phone.util.Helper.waitingOff(baffleLayout);
		
		RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.leave_filter_title);
		ImageView backButton = (ImageView)findViewById(R.id.leave_filter_back);
		RelativeLayout backLayout = (RelativeLayout)findViewById(R.id.leave_filter_back_layout);
		TextView backText = (TextView)findViewById(R.id.leave_filter_back_text);
		TextView titleText = (TextView)findViewById(R.id.leave_filter_title_text);
		
		if(!StringUtil.isEmpty(backStr)){
			backText.setText(backStr);
		}else{
			backText.setText("返回");
		}
		titleText.setText("请假");
		
		noAuditLayout = (RelativeLayout)findViewById(R.id.leave_filter_nostart_layout);
		agreeLayout = (RelativeLayout)findViewById(R.id.leave_filter_hasstart_layout);
		disgreeLayout = (RelativeLayout)findViewById(R.id.leave_filter_hasfinish_layout);
		hasCancelLayout = (RelativeLayout)findViewById(R.id.leave_filter_hascancel_layout);
		cc2MeLayout = (RelativeLayout)findViewById(R.id.leave_filter_cc2me_layout);
		
		TextView noAuditTip = (TextView)findViewById(R.id.leave_filter_nostart_tip);
		TextView agreeTip = (TextView)findViewById(R.id.leave_filter_hasstart_tip);
		TextView disgreeTip = (TextView)findViewById(R.id.leave_filter_hasfinish_tip);
		TextView hasCancelTip = (TextView)findViewById(R.id.leave_filter_hascancel_tip);
		cc2MeCount = (TextView)findViewById(R.id.leave_filter_cc2me_tip);
		
		noAuditCount = (TextView)findViewById(R.id.leave_filter_nostart);
		agreeCount = (TextView)findViewById(R.id.leave_filter_hasstart);
		disgreeCount = (TextView)findViewById(R.id.leave_filter_hasfinish);
		hasCancelCount = (TextView)findViewById(R.id.leave_filter_hascancel);
		cc2MeCount = (TextView)findViewById(R.id.leave_filter_cc2me);
	
		noAuditNoread = (ImageView)findViewById(R.id.leave_filter_nostart_noread);
		agreeNoread = (ImageView)findViewById(R.id.leave_filter_hasstart_noread);
		disgreeNoread = (ImageView)findViewById(R.id.leave_filter_hasfinish_noread);
		hasCancelNoread = (ImageView)findViewById(R.id.leave_filter_hascancel_noread);
		cc2MeNoread = (ImageView)findViewById(R.id.leave_filter_cc2me_noread);

		ImageView noAuditIcon = (ImageView)findViewById(R.id.leave_filter_nostart_icon);
		ImageView agreeIcon = (ImageView)findViewById(R.id.leave_filter_hasstart_icon);
		ImageView disgreeIcon = (ImageView)findViewById(R.id.leave_filter_hasfinish_icon);
		ImageView hasCancelIcon = (ImageView)findViewById(R.id.leave_filter_hascancel_icon);
		ImageView cc2MeIcon = (ImageView)findViewById(R.id.leave_filter_cc2me_icon);
		
		noAuditTip.setText("待审批");
		agreeTip.setText("通过");
		disgreeTip.setText("驳回");
		hasCancelTip.setText("作废");

		ImageView noAuditChoose = (ImageView)findViewById(R.id.leave_filter_nostart_choose);
		ImageView agreeChoose = (ImageView)findViewById(R.id.leave_filter_hasstart_choose);
		ImageView disgreeChoose = (ImageView)findViewById(R.id.leave_filter_hasfinish_choose);
		ImageView hasCancelChoose = (ImageView)findViewById(R.id.leave_filter_hascancel_choose);
		ImageView cc2MeChoose = (ImageView)findViewById(R.id.leave_filter_cc2me_choose);
		
		ImageView addLeaveButton = (ImageView)findViewById(R.id.leave_filter_add_meeting);

		// The add button appears only when CAMApp.isResumeLeaveOpen is true.
		if (!CAMApp.isResumeLeaveOpen) {
			addLeaveButton.setVisibility(View.GONE);
		}

		Helper.setHeightAndWidth(noAuditIcon, proportion.item_enter, proportion.item_enter);
		Helper.setHeightAndWidth(agreeIcon, proportion.item_enter, proportion.item_enter);
		Helper.setHeightAndWidth(disgreeIcon, proportion.item_enter, proportion.item_enter);
		Helper.setHeightAndWidth(hasCancelIcon, proportion.item_enter, proportion.item_enter);
		Helper.setHeightAndWidth(cc2MeIcon, proportion.item_enter, proportion.item_enter);

		Helper.setHeightAndWidth(noAuditChoose, proportion.item_enter, proportion.item_enter);
		Helper.setHeightAndWidth(agreeChoose, proportion.item_enter, proportion.item_enter);
		Helper.setHeightAndWidth(disgreeChoose, proportion.item_enter, proportion.item_enter);
		Helper.setHeightAndWidth(hasCancelChoose, proportion.item_enter, proportion.item_enter);
		Helper.setHeightAndWidth(cc2MeChoose, proportion.item_enter, proportion.item_enter);
		Helper.setHeightAndWidth(backButton, proportion.title_backH, proportion.title_backW);
		
		
		
		noAuditLayout.getLayoutParams().height = proportion.more_item_otherH;
		agreeLayout.getLayoutParams().height = proportion.more_item_otherH;
		disgreeLayout.getLayoutParams().height = proportion.more_item_otherH;
		hasCancelLayout.getLayoutParams().height = proportion.more_item_otherH;
		cc2MeLayout.getLayoutParams().height = proportion.more_item_otherH;
		titleLayout.getLayoutParams().height=proportion.titleH;
		
		
		addLeaveButton.setOnClickListener(new AddLeaveOnClickListener());
		// Each row opens LeaveListActivity with its own state, 1 to 5, even though the rows are
		// hidden below.
		noAuditLayout.setOnClickListener(new MyLeaveListOnClickListener(1));
		agreeLayout.setOnClickListener(new MyLeaveListOnClickListener(2));
		disgreeLayout.setOnClickListener(new MyLeaveListOnClickListener(3));
		hasCancelLayout.setOnClickListener(new MyLeaveListOnClickListener(4));
		cc2MeLayout.setOnClickListener(new MyLeaveListOnClickListener(5));
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				goback();
			}
		});
		hideCount();
		// A zero delay still defers setPush until the current main-thread message, onCreate, has
		// returned.
		delayLoadViewHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = getIntent();
				setPush(intent);
			}
		}, 0);
		noAuditLayout.setVisibility(View.GONE);
		agreeLayout.setVisibility(View.GONE);
		disgreeLayout.setVisibility(View.GONE);
		hasCancelLayout.setVisibility(View.GONE);
		cc2MeLayout.setVisibility(View.GONE);

		bodyLay=(RelativeLayout) findViewById(R.id.bodyLayout);
		//初始化adpter
		fragmentPagerAdapter = new FragmentPagerAdapter(
				this.getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				LeaveListFragment fragment = (LeaveListFragment) super.instantiateItem(container, position);
				fragments.set(position, fragment);
				return fragment;
			}
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				super.destroyItem(container, position, object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titleList.get(position);
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position,
					Object object) {
				super.setPrimaryItem(container, position, object);
			}
		};
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same path as the title's back area, so both use the
		// same exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	private void hideCount(){
		noAuditCount.setVisibility(View.GONE);
		agreeCount.setVisibility(View.GONE);
		disgreeCount.setVisibility(View.GONE);
		hasCancelCount.setVisibility(View.GONE);
		cc2MeCount.setVisibility(View.GONE);
	}

	private class AddLeaveOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// The result returns under REQUEST_CODE_ADD_LEAVE, where filter-1 tabs reload.
			Intent intent = new Intent(LeaveFilterActivity.this, LeaveActivity.class);
			LeaveFilterActivity.this.startActivityForResult(intent, REQUEST_CODE_ADD_LEAVE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Holds the state value that the clicked summary row passes to LeaveListActivity as
	 * "leaveState".
	 */
	private class MyLeaveListOnClickListener implements View.OnClickListener {
		
		private int type;
		
		public MyLeaveListOnClickListener(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(LeaveFilterActivity.this, LeaveListActivity.class);
			intent.putExtra("leaveState", type);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	
	/**
	 * On each "update_leave_progress_intent_filter" broadcast, filter-1 tabs reload if they are
	 * marked as changed.
	 */
	private class UpdateProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			for (int i = 0; i < tabList.size(); i++) {
				if(tabList.get(i).filter ==1){
					//判断是否需要刷新通知列表
					 fragments.get(i).notifyChanged();
				}
			}
	
		}
	}

	/**
	 * Registered in onCreate and released in onDestroy.
	 */
	private void registerUpdateProgressReceiver() {
		IntentFilter intentfilter = new IntentFilter("update_leave_progress_intent_filter");
		updateProgressReciver = new UpdateProgressReceiver();
		registerReceiver(updateProgressReciver, intentfilter);
	}

	//一级界面显示几条
	private void requestLeaveBadge() {
		QueryRedCountTask redCountTask = new QueryRedCountTask(this, showBadgeHandler, null);
		redCountTask.query(true, 1);
	}

	private class LeaveListPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			clearTodoBadge(arg0);
		}
	}

	/**
	 * Sets the badge of the page at index to 0; before the pager is built nothing happens.
	 */
	private void clearTodoBadge(int index) {
		if (indicator != null) {
			indicator.setItemTodoCount(index,0);
		}
	}

	/**
	 * Badge counts are keyed by each tab's filter as a string, and a missing key counts as 0.
	 * Example: tab 0 with filter 1 and a bundle holding "1" → 4 sets badge 4 on tab 0.
	 */
	private Handler showBadgeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0 && indicator != null) {
				Bundle bundle = msg.getData();
				if (tabList != null && tabList.size() > 0) {
					for (int i = 0; i < tabList.size(); i++) {
						int badge = bundle.getInt(tabList.get(i).filter + "", 0);
						indicator.setItemTodoCount(i, badge);
					}
				}
			}
		}
	};
}
