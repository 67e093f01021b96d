/*
 * Shows one attendance record under audit and collects the auditor's verdict and reason. The
 * constructor inflates attend_audit, finds every child and sizes the rows from the app's
 * LayoutProportion, then adds the layout to itself. setData fills the texts, decides which arrows
 * and texts react to taps, and calls decideAuditShow to make the verdict and reason editable or
 * read-only. Taps on the verdict text and the project row hand off to the hosting
 * AttAuditActivity. Touches on the reason box open a delayed history dropdown from EditHistoryDB,
 * and getReason and getNewType read the input back. A polling handler turns the tappable fields
 * off while a scroller moves and back on once it stops.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttAuditActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.view.attend.listener.LocationClickListener;
import com.cyvonia.cam.android.project.activity.ProjectAttendListActivity;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import java.util.ArrayList;

public class AuditDetailBody extends RelativeLayout{
	private RequestURL res;
	private Context mContext;
	private LayoutProportion proportion;
	private RelativeLayout attAuditView;
	private TextView attType, attWork, attWorkInfo, attName, attLoaction;
	private TextView attNewTypeTip;
	private TextView attNewType , project_tv, staffMemoTitle;
	private Button gotoAuditType ,gotoMemo , gotoLoc , gotoProject;
	private TextView attReasonTip,memoTipTv;
	/**
	 * Message code that handleMessage matches; a message with any other what value is ignored.
	 */
	private int touchEventId = -9983761;
	/**
	 * Scroll offset seen at the previous poll; an equal reading at the next poll means scrolling
	 * has stopped.
	 */
	private int lastY = 0;
	// 轮询滚动位置，滚动停止后恢复可点击状态
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The message must carry the scrolling View in obj. Each poll either ends the chain or
			// posts the next one 500 ms later: offsets 300 then 300 re-enable clicks, while 300
			// then 420 keep them disabled and poll again.
			View scroller = (View) msg.obj;
			if (msg.what == touchEventId) {
				if (lastY == scroller.getScrollY()) {
					handleStop(true);
				} else {
					handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 500);
					lastY = scroller.getScrollY();
					handleStop(false);
				}
			}
		}
	};
	private EditText attCatchFocus;
	public InstantAutoComplete attReason;
	private TextView staffMemo;
	private String auditId;
	/**
	 * Runs the delayed history lookups posted by showHistoryReason, apart from the scroll polling
	 * handler.
	 */
	private final Handler delayHandler = new Handler();
	/**
	 * Latest history rows read from dbHelper, used as the dropdown list when the reason box is
	 * empty.
	 */
	private ArrayList<String> historyList;
	private EditHistoryDB dbHelper;
	private CAMApp app;
	private AttAuditActivity mActivity;
	/**
	 * Replaced by a new adapter on each history load for an empty box rather than updated in
	 * place.
	 */
	private ArrayAdapter<String> reasonAdapter;
	private SimpleAdapter msimpleAdapter;
	private RelativeLayout attbill;
	private RelativeLayout row1, row2, row3, row4,row5 , row6 , rowMemo
	, rowProject , submitButtonTop , departLayout;
	private LinearLayout rowReason;
	private RelativeLayout aa_left,aa_top , layoutTop;
	private View linefoproj , lineDepart;
	private TextView tv_departName;
	private String depart;

	/**
	 * The context must be an AttAuditActivity, because the cast below throws otherwise; depart may
	 * be null or empty to hide the department row.
	 */
	public AuditDetailBody(Context context , CAMApp app , String auditId, String depart) {

		super(context);
		this.app = app;
		mContext = context;
		this.auditId = auditId;
		proportion = app.getProportion();
		res = app.getRequestUrl();
		dbHelper = app.getHistoryDbHelper(app.getTenant());
		mActivity = (AttAuditActivity)mContext;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		attAuditView = (RelativeLayout) inflater.inflate(
				R.layout.attend_audit, null );
		this.depart = depart;
		// initView runs before addView, so every child is found and sized before the inflated
		// layout joins this view.
		initView();
		addView(attAuditView);
	}

	public void disableAttReasonFoucus(){
		if(attCatchFocus != null){
			attCatchFocus.requestFocus();
		}

	}

	public void initView() {
		attType = (TextView) attAuditView.findViewById(R.id.att_typeinfo_);
		attWork = (TextView) attAuditView.findViewById(R.id.att_work_);
		attWorkInfo = (TextView) attAuditView.findViewById(R.id.att_workinfo_);
		attName = (TextView) attAuditView.findViewById(R.id.att_audit_name);
		attLoaction = (TextView) attAuditView.findViewById(R.id.att_location_);
		attNewTypeTip = (TextView) attAuditView
				.findViewById(R.id.att_newtype_tip);
		attNewType = (TextView) attAuditView.findViewById(R.id.att_newtype_);
		tv_departName=(TextView)attAuditView.findViewById(R.id.tv_departName);
		departLayout=(RelativeLayout)attAuditView.findViewById(R.id.departLayout);
		lineDepart=(View)attAuditView.findViewById(R.id.lineDept);
		// Tapping the new-type text hands control to the activity's gotoAuditTypeTitleChange.
		attNewType.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mActivity.gotoAuditTypeTitleChange();
			}

		});
		staffMemo = (TextView) attAuditView.findViewById(R.id.att_memo);
		project_tv=(TextView)attAuditView.findViewById(R.id.att_project_tv);
		staffMemoTitle = (TextView) attAuditView.findViewById(R.id.TextViewattmemotip);

		memoTipTv = (TextView) attAuditView.findViewById(R.id.TextViewattmemotip);
		attReasonTip = (TextView) attAuditView.findViewById(
				R.id.att_reason_tip);
		attCatchFocus = (EditText) attAuditView.findViewById(R.id.att_audit_catch_focus);
		attReason = (InstantAutoComplete) attAuditView
				.findViewById(R.id.att_reason_);
		// Must follow the lookup of attReason, which the adapter is attached to.
		initAdater();
		gotoAuditType = (Button) attAuditView.findViewById(R.id.goaudittypelist_);
		gotoMemo = (Button) attAuditView.findViewById(R.id.go_all_staff_memo_btn);
		gotoLoc = (Button) attAuditView.findViewById(R.id.go_all_checkloc_btn);
		gotoProject = (Button) attAuditView.findViewById(R.id.go_project_list_btn);

		// The arrow button gets no listener of its own, so only the new-type text reacts to taps.
		gotoAuditType.setOnClickListener(null);


		// Runs after the arrow buttons and departLayout are found, because it sizes them; an
		// earlier call would pass null views.
		initRowsLayout();
		
		// Each touch schedules a history lookup, and returning false lets the box's normal touch
		// handling go on.
		attReason.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showHistoryReason();
				return false;
			}
		});
		// A null or empty department hides the department row and its divider; otherwise the name
		// is shown.
		if(TextUtils.isEmpty(depart))
		{
			departLayout.setVisibility(View.GONE);
			lineDepart.setVisibility(View.GONE);
		}else{
			tv_departName.setText(depart);
		}
		

	}

	/**设置显示信息
	 * @param type 申请类型
	 * @param extraInfo 未使用
	 * @param applywork 申请上下班
	 * @param workinfo  上下班时间
	 * @param staffname 申请人名字
	 * @param location  定位
	 * @param reason 申请原因
	 * @param memo	备注
	 * @param listener 定位监听器
	 * @param audit 是否需要审核
	 * @param pwList 项目内考勤
	 */
	public void setData(String type, String extraInfo, String applywork,
			String workinfo, String staffname, String location
			, String reason, String memo, LocationClickListener listener, boolean audit , ArrayList<ProjectWork> pwList) {
		// workinfo must not be null, since it is compared with equals below; the other strings go
		// straight into their views.
		attType.setText(type);
		attWork.setText(applywork);
		attWorkInfo.setText(workinfo);
		attName.setText(staffname);
		attLoaction.setText(location);
		attReason.setText(reason);
		staffMemo.setText(memo);
		
		/**无有效打卡记录时不加左边距*/
		if(workinfo.equals("无有效打卡记录")){
			// Without a valid clock record the text gets no left padding; the right padding is 10
			// raw pixels in both cases.
			attWorkInfo.setPadding(0, 0, 10, 0);
		}else{
			int padding = 0;
			//  根据屏幕密度来指定转换为像素的px
			padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
			attWorkInfo.setPadding(padding, 0, 10, 0);
		}
		
		// The memo is never navigable here: its arrow stays hidden and neither memo view reacts to
		// taps.
		gotoMemo.setClickable(false);
		staffMemo.setClickable(false);
		gotoMemo.setVisibility( View.GONE );

		// Three location cases: null or 无 hides the arrow and disables both views, 未取到地址 hides
		// only the arrow, and any other value shows the arrow wired to the listener.
		if (location == null || location.equals("无") ) {
			gotoLoc.setClickable(false);
			attLoaction.setClickable(false);
			gotoLoc.setVisibility(View.GONE);
		} else if(location.equals("未取到地址")){
			gotoLoc.setVisibility( View.GONE );
			gotoLoc.setClickable(false);
		}
		else {
			gotoLoc.setVisibility( View.VISIBLE );
			gotoLoc.setClickable(true);
			gotoLoc.setOnClickListener(listener);
		}
		// The location text becomes clickable for every value except null and 无, so with 未取到地址 the
		// text still reaches the listener.
		if(!(location == null || location.equals("无")) ){
			attLoaction.setClickable(true);
			attLoaction.setOnClickListener(listener);
		}
		// A null list leaves the project row as the layout inflated it; a non-null list shows the
		// row and divider, and an empty list shows 无 with no tap action.
		if(pwList != null){
			rowProject.setVisibility(View.VISIBLE);
			linefoproj.setVisibility(View.VISIBLE);
			if(pwList.size() > 0){
				project_tv.setOnClickListener(new ProjectOnclick(pwList  , staffname));
				project_tv.setText("");
				gotoProject.setVisibility( View.VISIBLE );
			}else{
				gotoProject.setVisibility(View.GONE);
				project_tv.setText("无");
				project_tv.setOnClickListener(null);
			}
		}

		// Applied on every call, so a reused body switches between editable and read-only to match
		// the current record.
		decideAuditShow(audit);
	}
	/**
	 * Opens the staff member's project work list, passing a title built from the name and the list
	 * itself as extras.
	 */
	class ProjectOnclick implements OnClickListener{
		ArrayList<ProjectWork> pwList;
		String staffname; 
		public ProjectOnclick(ArrayList<ProjectWork> pwList , String staffname){
			this.pwList = pwList;
			this.staffname = staffname;
		}
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(mContext, ProjectAttendListActivity.class);
			intent.putExtra("title", staffname+"项目工作");
			intent.putExtra("worklist", pwList);
			// The constructor already casts the context to AttAuditActivity, so this check passes
			// for any constructed body; the push-left animation plays as the new screen slides in.
			if(mContext instanceof AttAuditActivity){
				((AttAuditActivity)mContext).startActivity(intent);
				((AttAuditActivity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}

	};
	/**清空页面显示内容
	 */
	public void cleanAuditBill() {
		// Only text is cleared; visibility, clickability, padding, colors and listeners stay as
		// the last setData and decideAuditShow left them.
		attType.setText("");
		attWork.setText("");
		attName.setText("");
		attWorkInfo.setText("");
		staffMemo.setText("");
		attReason.setText("");
		attLoaction.setText("");
		attNewType.setText("");
	}

	public void setNewType(String typeName){
		attNewType.setText(typeName);
	}

	/**
	 * Returns the reason box typed as EditText, so callers can focus it or read it directly.
	 */
	public EditText getReasonEditText(){
		return attReason;
	}

	public void initEvent() {
	}

	private void initRowsLayout(){

		// Sizes come from the app's LayoutProportion; most rows are 90 percent of the screen
		// width, e.g. 972 px on a 1080 px screen.
		aa_left = (RelativeLayout) attAuditView.findViewById(R.id.RelativeLayout03);
		aa_top = (RelativeLayout) attAuditView.findViewById(R.id.RelativeLayout04);
		row1 = (RelativeLayout) attAuditView.findViewById(R.id.RelativeLayout01);
		row2 = (RelativeLayout) attAuditView.findViewById(R.id.RelativeLayout02);
		row3 = (RelativeLayout) attAuditView.findViewById(R.id.relativeLayout4);
		row4 = (RelativeLayout) attAuditView.findViewById(R.id.relativeLayout5);
		rowMemo=(RelativeLayout)attAuditView.findViewById(R.id.relativeLayout_attmemo);
		rowProject=(RelativeLayout) attAuditView.findViewById(R.id.relativeLayout_project);
		row5 = (RelativeLayout) attAuditView.findViewById(R.id.relativeLayout6);
		row6 = (RelativeLayout) attAuditView.findViewById(R.id.relativeLayout7);
		rowReason = (LinearLayout) attAuditView.findViewById(R.id.rowReason);
		attbill=(RelativeLayout)attAuditView.findViewById(R.id.relativelayout_att);
		submitButtonTop = (RelativeLayout) attAuditView.findViewById(R.id.submit_button_top);

		Helper.setHeightAndWidth(gotoAuditType , proportion.item_enter , proportion.item_enter);
		Helper.setHeightAndWidth(gotoMemo, proportion.item_enter , proportion.item_enter);
		Helper.setHeightAndWidth(gotoLoc, proportion.item_enter , proportion.item_enter);
		Helper.setHeightAndWidth(gotoProject, proportion.item_enter , proportion.item_enter);
		linefoproj=(View)attAuditView.findViewById(R.id.line4);

		Helper.setHeightAndWidth(submitButtonTop, proportion.leaveTable_MarginTop, -1);
		Helper.setHeightAndWidth(aa_left, -1, proportion.aaLeftW);
		Helper.setHeightAndWidth(aa_top, proportion.tableRowH, -1);
		Helper.setHeightAndWidth(row1, proportion.tableRowH, (int)(proportion.screenW*0.9));
		Helper.setHeightAndWidth(row2, proportion.tableRowH, (int)(proportion.screenW*0.9));
		Helper.setHeightAndWidth(departLayout,proportion.tableRowH, (int)(proportion.screenW*0.9));
		Helper.setHeightAndWidth(row3, proportion.tableRowH, (int)(proportion.screenW*0.9));
		Helper.setHeightAndWidth(row4, proportion.tableRowH, (int)(proportion.screenW*0.9));
		Helper.setHeightAndWidth(rowProject, proportion.tableRowH, (int)(proportion.screenW*0.9));
		
		// Centers the memo text vertically: with tableRowH 120 and text size 48, the padding is
		// (120 - 68) / 2 = 26 px, and text taller than the row gives negative padding.
		int padding = (int) ((proportion.tableRowH - staffMemo.getTextSize() * 1.4166f) / 2);
		staffMemo.setPadding(0,padding, 0, padding);
		staffMemoTitle.setPadding(0, padding, 0,padding);
		
		// Only the memo row's width is fixed, which leaves its height to the inflated layout.
		ViewGroup.LayoutParams layoutParams = rowMemo.getLayoutParams();
		layoutParams.width=(int)(proportion.screenW*0.9);
		
		Helper.setHeightAndWidth(row5, proportion.tableRowH, (int)(proportion.screenW*0.9));
		// The reason rows use their own base height: row6 at 1.2 times and rowReason at 1.1 times
		// aaReansonRowH.
		Helper.setHeightAndWidth(row6, (int)(proportion.aaReansonRowH * 1.2), (int)(proportion.screenW*0.9));
		Helper.setHeightAndWidth(rowReason, (int)((proportion.aaReansonRowH) * 1.1), (int)(proportion.screenW*0.9));

	}



	private void initAdater() {
		// Starts with an empty list, so the box has an adapter before any history is loaded.
		reasonAdapter = new ArrayAdapter<String>(mContext,R.layout.edit_history_item , new ArrayList<String>());
		attReason.setAdapter(reasonAdapter);
	}

	private void showHistoryReason(){
		// Waits one second before reading history; each touch posts its own run, so quick repeated
		// touches trigger several lookups.
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Any failure while loading or showing history is caught and dropped, and the
				// dropdown then stays unshown.
				try{
					historyList = dbHelper.getHistroryRecode(8, 1);
					String reason = attReason.getText().toString();
					// With typed text the box filters its current list against it; with an empty
					// box a fresh adapter over the stored history is set and the dropdown opened.
					if(reason != null && !reason.equals("")){
						attReason.actionFilter();
					}else{
						reasonAdapter = new ArrayAdapter<String>(mContext,
								R.layout.edit_history_item , historyList);
						attReason.setAdapter(reasonAdapter);
						reasonAdapter.notifyDataSetChanged();
						attReason.showDropDown(); //实时显示下拉列表
					}
				}catch(Throwable e){}
			}
		}, 1000);
	}

	public String getReason(){
		return attReason.getText().toString();
	}

	public String getNewType(){
		return attNewType.getText().toString();
	}

	/**
	 * Without audit rights the verdict and reason turn grey, lose their hints and stop taking
	 * input; with them they turn black, show the prompts 请选择核对结果 and 选填, and the verdict arrow
	 * reappears.
	 */
	private void decideAuditShow(boolean audit){
		if(!audit){
			attNewTypeTip.setTextColor((int)this.getResources().getColor(R.color.att_cant_audit_tip_color));
			attReasonTip.setTextColor((int)this.getResources().getColor(R.color.att_cant_audit_tip_color));
			attNewType.setTextColor((int)this.getResources().getColor(R.color.att_cant_audit_tip_color));
			attReason.setTextColor((int)this.getResources().getColor(R.color.att_cant_audit_tip_color));

			attNewType.setHint("");
			attReason.setHint("");
			gotoAuditType.setVisibility(View.GONE);
			attNewType.setClickable(false);
			gotoAuditType.setClickable(false);
			attReason.setEnabled(false);
		}else{
			attNewTypeTip.setTextColor((int)this.getResources().getColor(android.R.color.black));
			attReasonTip.setTextColor((int)this.getResources().getColor(android.R.color.black));
			attNewType.setTextColor((int)this.getResources().getColor(android.R.color.black));
			attReason.setTextColor((int)this.getResources().getColor(android.R.color.black));

			attNewType.setHint("请选择核对结果");
			attReason.setHint("选填");
			gotoAuditType.setVisibility(View.VISIBLE);
			attNewType.setClickable(true);
			gotoAuditType.setClickable(true);
			attReason.setEnabled(true);
		}
	}

	/**
	 * Driven by the scroll poll: true re-enables and false disables the location text, the verdict
	 * arrow and the verdict text.
	 */
	private void handleStop(boolean status){
		if(status){
			enableOtherClickble();
		}else{
			disableOtherClickble();
		}
	}

	private void disableOtherClickble(){
		attLoaction.setClickable(false);
		gotoAuditType.setClickable(false);
		attNewType.setClickable(false);
	}

	private void enableOtherClickble(){
		attLoaction.setClickable(true);
		gotoAuditType.setClickable(true);
		attNewType.setClickable(true);
	}
}
