/*
 * Shows a list of leave requests for the status code passed in the launching intent, and manages a
 * button that hands a stored picture list to UpLoadLeaveProPicService. onCreate reads the intent
 * extras and adds a LeaveList view to the body area. It then either opens one leave by id, or
 * loads the list for the status and sets the matching title. The upload button's visibility
 * depends on whether that service is running and whether FailUploadConfig holds pictures for the
 * current tenant. It is rechecked on resume and on broadcasts from the upload flow, while a second
 * broadcast makes the list redraw upload progress.
 */
package com.cyvonia.cam.android.phone.activity.leave;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.leave.LeaveList;
import com.cyvonia.cam.android.phone.service.UpLoadLeaveProPicService;
import com.cyvonia.cam.android.phone.uploadphoto.util.ServiceUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.FailUploadConfig;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class LeaveListActivity extends BaseWatcherActivity
{
	private CAMApp app;
	/**标题栏*/
	private RelativeLayout title;
	/**内容区*/
	private RelativeLayout body;
	/**返回按钮*/
	private RelativeLayout backBtn;
	/**附件上传按钮*/
	private RelativeLayout uploadBtn;
	private TextView noData;
	
	/**标题名称*/
	private TextView titleName;
	/**休假列表*/
	private LeaveList leavelist;
	private LayoutProportion proportion;
	private RequestURL req;
	private RelativeLayout leaveListSwitchLayout;
	private ImageView backImg;
	private TextView backTv;
	private ImageView triangle;
	/**
	 * Shared by the upload button: starts the upload service with the stored picture list, or only
	 * shows a wait toast when the service is already running.
	 */
	private UploadFailPhotoOnClickListener listener = new UploadFailPhotoOnClickListener();
	/**status 1 待审批,2 通过,3 驳回,4 作废,5 抄送给我,6 休假历史*/
	public static final String LEAVE_STATE = "leaveState";
	public static final String LEAVE_ID = "leaveId";
	public static final String GO_BILL = "isGoBill";
	/**员工ID*/
	public static final String LEAVE_STAFF = "staffId";
	public static final String LEAVE_TYPE = "leavetype";
	
	/**
	 * Request code handled in onActivityResult: when the launched screen returns RESULT_OK with a
	 * "leaveid" extra, that leave is removed from the list.
	 */
	public static final int REPEAL_LEAVE_BILL = 3026;
	private UpdateProgressReceiver updateProgressReciver;
	private UpProveStartEndReceiver upProveStartEndReceiver;
	
	Handler titleHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			
		};
	};
	
	/**
	 * Posted to by LeaveList and fed a dropdown index, not a status code. Every message first
	 * resets the arrow and hides the overlay; only indexes 0 to 2 then reload the list.
	 */
	Handler comboboxHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			triangle.setImageResource(R.drawable.top_arrowd_a);
			leavelist.showTransBafflePlate(false);
			// The index maps to a list status and a title type that differ, e.g. what 1 loads
			// status 2 and sets title type 0, whose text is "通过".
			switch (msg.what)
			{
				case 0:
					setTitle(1);
					// Each branch clears the list and hides its more text before requesting the
					// new status, so rows of the old status are not kept.
					leavelist.clean();
					leavelist.hideMoreTextInList();
					leavelist.getLeaveData(true, 1, null);
					break;
				case 1:
					setTitle(0);
					leavelist.clean();
					leavelist.hideMoreTextInList();
					leavelist.getLeaveData(true, 2, null);
					break;
				case 2:
					setTitle(2);
					leavelist.clean();
					leavelist.hideMoreTextInList();
					leavelist.getLeaveData(true, 3, null);
					break;
				case 8:
				default:
					break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The system bar is set up before super.onCreate and before the layout is inflated.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actitity_leave_list);
		app = (CAMApp)getApplication();
		proportion = app.getProportion();
		req = app.getRequestUrl();
		// proportion must already be set, because initView reads its title and back-button sizes.
		initView();
		Intent intent = getIntent();
		String LeavelID = intent.getStringExtra(LEAVE_ID);
		String staffId = intent.getStringExtra(LEAVE_STAFF);
		// Defaults to status 1 when the extra is absent.
		int state = intent.getIntExtra(LEAVE_STATE, 1);
		intent.getStringExtra(LEAVE_TYPE);
		// The list gets both handlers so it can post back to this activity, plus the starting
		// status and staff id.
		leavelist = new LeaveList(this,proportion, titleHandler, comboboxHandler,req,null, state, staffId);
		body.addView(leavelist, Helper.fillparent);
		// A leave id takes precedence: only that leave is queried, and this method then sets no
		// title.
		if (LeavelID != null)
		{
			leavelist.queryLeaveByID(LeavelID, true);
		}
		else
		{
			leavelist.setCurrentType(state);
			// Only status 6 passes the staff id, so the history of that staff member is loaded;
			// other statuses pass null.
			if (state == 6)
			{
				backTv.setText(R.string.leavenote);
				leavelist.getLeaveData(true, state, staffId);
			}
			else
			{
				leavelist.getLeaveData(true, state, null);
			}
			// Status to title type: 1 to 1, 2 to 0, 3 to 2, 4 to 3, 5 to 4; status 6 builds its
			// own title from the staff name.
			switch (state)
			{
				case 1:
					setTitle(1);
					break;
				case 2:
					setTitle(0);
					break;
				case 3:
					setTitle(2);
					break;
				case 4:
					setTitle(3);
					break;
				case 5:
					setTitle(4);
					break;
				case 6:
					String staffName = "";
					// A staff id missing from the tenant's staff map leaves the name empty, so
					// the plain history title is shown.
					if (!StringUtil.isEmpty(staffId) && CAMApp.getInstance().getStaffMap(
							CAMApp.getInstance().getTenant(), false).get(staffId) != null)
					{
						staffName = (String)
								((Staff)CAMApp.getInstance()
										.getStaffMap(CAMApp.getInstance()
												.getTenant(), false)
										.get(staffId)).getName();
					}
					if(StringUtil.isEmpty(staffName)){
						setTitle(5);
					}
					else{
						// Names over four characters keep their first three plus "...", e.g. a
						// five-character name shows three characters and the dots; a
						// four-character name is shown whole.
						if(staffName.length() > 4){
							staffName = staffName.substring(0, 3) + "...";
						}
						titleName.setText(staffName + "的休假历史");
					}
					break;
				default:
					break;
					
			}
		}
		// Dropdown and overlay start hidden; a tap on the list hides both again and resets the
		// arrow icon.
		leavelist.showCombobox(false);
		leavelist.showTransBafflePlate(false);
		leavelist.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				leavelist.showTransBafflePlate(false);
				leavelist.showCombobox(false);
				triangle.setImageResource(R.drawable.top_arrowd_a);
			}
		});
		
		// Both receivers are registered here and unregistered in onDestroy.
		IntentFilter upProveFilter = new IntentFilter("upload_leave_startend_intent_filter");
		upProveStartEndReceiver = new UpProveStartEndReceiver();
		registerReceiver(upProveStartEndReceiver, upProveFilter);
		
		registerUpdateProgressReceiver();
	}
	
	private void initView()
	{
		title = (RelativeLayout)findViewById(R.id.list_title);
		body = (RelativeLayout)findViewById(R.id.leave_list_body);
		backBtn = (RelativeLayout)findViewById(R.id.back_lay);
		uploadBtn = (RelativeLayout)findViewById(R.id.upload_leave_prove_lay);
		titleName = (TextView)findViewById(R.id.title_name_text);
		noData = (TextView)findViewById(R.id.no_leave_data);
		backImg = (ImageView)findViewById(R.id.back_list_img);
		backTv = (TextView) findViewById(R.id.leave_list_back_tv);
		triangle = (ImageView) findViewById(R.id.leave_list_triangle);
		// The arrow starts hidden; the dropdown handler and list click only change its image.
		triangle.setVisibility(View.GONE);
		
		leaveListSwitchLayout = (RelativeLayout) title.findViewById(R.id.list_title_name);
		title.getLayoutParams().height = proportion.titleH;
		
		Helper.setHeightAndWidth(backImg, proportion.title_backH, proportion.title_backW);
		// The arrow is a square of 4/11 of the title height, e.g. titleH 110 gives 40 by 40.
		Helper.setHeightAndWidth(triangle, proportion.titleH*4/11, proportion.titleH*4/11);
		uploadBtn.setOnClickListener(listener);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		leaveListSwitchLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
			}
		});
	}
	
	/**
	 * While the service is not running, the button shows only if the stored list for the tenant
	 * and category 3 is non-empty. While it runs, the button is hidden only when the service's
	 * tenant equals CAMApp.tenant; otherwise its state is left as is.
	 */
	private void checkUpProveBtn(){
		if(!ServiceUtil.isServiceRunning(LeaveListActivity.this, "com.cyvonia.cam.android.phone.service.UpLoadLeaveProPicService")){
			if(FailUploadConfig.getFailPicInfoList(FailUploadConfig.getFailUploadInfo(LeaveListActivity.this
					, app.getTenant(), 3)).size() > 0){
				showUpProveBtn(true);
			}
			else{
				showUpProveBtn(false);
			}
		}
		else{
			if(app != null && app.getUploadServiceTenant(3).equals(CAMApp.tenant)){
				showUpProveBtn(false);
			}
		}
	}
	
	/**
	 * Null guard so a call before initView has bound the button does nothing.
	 */
	public void showUpProveBtn(boolean nv){
		if(uploadBtn != null){
			if(nv){
				uploadBtn.setVisibility(View.VISIBLE);
			}
			else{
				uploadBtn.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 设置标题类型
	 * 
	 * @param type 0通过
	 *            1待审批 2驳回 3作废 4抄送给我 5休假历史
	 */
	@Override
	public void setTitle(int type)
	{
		// Unknown type values leave text null, which clears the title.
		String text = null;
		switch (type)
		{
			case 0:
				text = "通过";
				break;
			case 1:
				text = "待审批";
				break;
			case 2:
				text = "驳回";
				break;
			case 3:
				text = "作废";
				break;
			case 4:
				text = "抄送给我";
				break;
			case 5:
				text = "休假历史";
				break;
			default:
				break;
		}
		titleName.setText(text);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			
			case REPEAL_LEAVE_BILL:
				if (resultCode != RESULT_OK)
				{
					// A non-OK result for this request returns here without reaching the super
					// call.
					return;
				}
				String billId = data.getStringExtra("leaveid");
				if (billId != null && leavelist != null)
				{
					leavelist.removeLeaveItem(billId);
				}
				break;
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void registerUpdateProgressReceiver(){
		IntentFilter filter = new IntentFilter("update_leave_progress_intent_filter");
		updateProgressReciver = new UpdateProgressReceiver();
		registerReceiver(updateProgressReciver, filter);
	}
	
	@Override
	protected void onResume()
	{
		// Any running location client is stopped whenever this screen comes to the front.
		if(CAMApp.getInstance().getLocationClientInstance() != null){
			CAMApp.getInstance().getLocationClientInstance().stop();
		}
		// Rechecked on every resume so the button matches uploads that started or ended while the
		// screen was away.
		checkUpProveBtn();
		super.onResume();
		// Redraws the existing rows without reloading data.
		if (leavelist != null && leavelist.getAdapter() != null)
		{
			leavelist.getAdapter().notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Both receivers were registered once in onCreate, so each is unregistered once here.
		unregisterReceiver(upProveStartEndReceiver);
		unregisterReceiver(updateProgressReciver);
		super.onDestroy();
	}
	
	private class UploadFailPhotoOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The service is looked up by its class name string, so a renamed service class would
			// always take the start branch.
			if(ServiceUtil.isServiceRunning(LeaveListActivity.this, "com.cyvonia.cam.android.phone.service.UpLoadLeaveProPicService")){
				T.showShort(LeaveListActivity.this, "努力上传中，请稍候...");
			}
			else{
				Intent intent = new Intent(LeaveListActivity.this, UpLoadLeaveProPicService.class);
				intent.putExtra("files", FailUploadConfig.getFailPicInfoList(FailUploadConfig.getFailUploadInfo(LeaveListActivity.this
						, app.getTenant(), 3)));
				// The service also gets the tenant and the user's own staff id along with the
				// picture list.
				intent.putExtra("tenantid", CAMApp.tenant);
				intent.putExtra("staffid", CAMApp.selfId);
				startService(intent);
			}
		}
		
	}
	
	
	private class UpProveStartEndReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// run_status defaults to 2 when absent; broadcasts for any other tenant, or with no
			// tenant, are ignored.
			String curTenant = intent.getStringExtra("tenant");
			int runStatus = intent.getIntExtra("run_status", 2);
			if(curTenant != null && curTenant.equals(app.getTenant())){
				// Status 1 shows the button and 2 hides it through the handler, while 0 rechecks
				// the stored list instead.
				if(runStatus != 0){
					showWaitUpProveTip.sendEmptyMessage(runStatus);
				}
				else{
					checkUpProveBtn();
				}
			}
		}
		
	}
	
	/**
	 * Maps a run status to button visibility: 1 shows it, 0 and 2 hide it, other values change
	 * nothing.
	 */
	private Handler showWaitUpProveTip = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					showUpProveBtn(false);
					break;
				case 1:
					showUpProveBtn(true);
					break;
				case 2:
					showUpProveBtn(false);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	private class UpdateProgressReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only redraws progress; the list itself decides what changed.
			if(leavelist != null){
				leavelist.notifyProgressChanged();
			}
		}
		
	}
	
}
