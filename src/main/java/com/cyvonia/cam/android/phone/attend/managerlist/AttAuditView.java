/*
 * Builds the attendance audit panel: the constructor inflates the attend_audit layout, binds its
 * views, sizes the rows from a LayoutProportion, then adds the layout as its only child. Callers
 * fill the panel with setData, which also decides whether the new type and reason fields can be
 * edited. They read the auditor's input back through getNewType and getReason. About a second
 * after a touch, the reason field, which is an autocomplete box, shows the tenant's stored history
 * entries. A Handler-based scroll watcher turns a few views unclickable while a view scrolls and
 * clickable again once its scroll offset stops changing.
 */
package com.cyvonia.cam.android.phone.attend.managerlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttendActivity;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.view.attend.listener.GotoAuditTypeListener;
import com.cyvonia.cam.android.phone.view.attend.listener.GotoStaffMemoListener;
import com.cyvonia.cam.android.phone.view.attend.listener.LocationClickListener;
import com.cyvonia.cam.android.project.activity.ProjectAttendListActivity;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import java.util.ArrayList;

/**
 * 考勤审核界面
 *
 */
public class AttAuditView extends RelativeLayout{

	/**
	 * Root of the inflated layout; every findViewById in this class searches it.
	 */
	private RelativeLayout attAuditView = null;
	private RelativeLayout row1,row2,row3,row4,row5,row6;
	private TextView attName,attType,attWork,attWorkInfo,
		attLoaction,attNewType,staffMemo, project_tv;
	/**
	 * Public so callers can reach the reason box directly; initAttAuditView also hands it to the
	 * audit type listener.
	 */
	public InstantAutoComplete attReason;
	private RelativeLayout aa_left,aa_top,attbill,submitButtonTop;
	private Context mContext;
	private TextView attReasonTip, attNewTypeTip;
	private TextView staffMemoTitle, memoTipTv;
	private EditText attCatchFocus;
	private Button gotoProject;
	private LayoutProportion proportion;
	private LinearLayout rowReason;
	/**
	 * History store for the current tenant, opened in the constructor and read only in
	 * showHistoryReason.
	 */
	private EditHistoryDB dbHelper;
	private ArrayList<String> historyList;
	private ArrayAdapter<String> reasonAdapter;
	private GotoAuditTypeListener listener;
	private GotoStaffMemoListener memoListener;
	private RelativeLayout layoutTop,rowMemo,rowProject;
	private Button gotoAuditType, gotoMemo, gotoLoc;
	/** 项目 横线 */
	private View linefoproj;
	
	/**
	 * Runs the delayed history lookup posted by showHistoryReason.
	 */
	private Handler delayHandler = new Handler();

	/**
	 * Message code that marks scroll-check messages; handleMessage ignores messages with any other
	 * what.
	 */
	private int touchEventId = -9983761;
	/**
	 * Scroll offset seen at the last check; it starts at 0, so a view still at offset 0 counts as
	 * stopped on the first check.
	 */
	private int lastY = 0;
	/**
	 * Polls a scrolled view until it stops: each check compares scrollY with lastY. Equal means
	 * stopped, so clicks are enabled; otherwise it re-posts itself 500 ms later, records the new
	 * offset and disables clicks. For example, a view released at offset 240 that stays there is
	 * disabled on the first check and enabled 500 ms later.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			View scroller = (View)msg.obj;
			if(msg.what == touchEventId) {
				if(lastY == scroller.getScrollY()) {
					handleStop(true);
				}else {
					handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 500);
					lastY = scroller.getScrollY();
					handleStop(false);
				}

			}
		}

	};

	/**
	 * Requires a non-null listener, because initAttAuditView calls into it while binding views.
	 * The layout is inflated without a parent, so its root's XML layout params are not applied
	 * when it is added here.
	 */
	public AttAuditView(Context context, 
			LayoutProportion proportion,GotoAuditTypeListener listener, GotoStaffMemoListener memoListener) {
		super(context);
		mContext = context;
		this.proportion = proportion;	
		this.listener = listener;
		this.memoListener = memoListener;
		CAMApp app = CAMApp.getInstance();
		String tenant = app.getTenant();
		dbHelper = app.getHistoryDbHelper(tenant);
		attAuditView = (RelativeLayout)LayoutInflater.from(context).
				inflate(R.layout.attend_audit, null);
		initAttAuditView();
		addView(attAuditView);
	}
	
	/**
	 * Pulls focus off the reason box by requesting it on the separate catch-focus EditText, when
	 * the layout provides one.
	 */
	public void disableAttReasonFoucus(){
		if(attCatchFocus != null){
			attCatchFocus.requestFocus();
		}
	}

	public String getReason(){
		return attReason.getText().toString();
	}
	
	public String getNewType(){
		return attNewType.getText().toString();
	}

	/**
	 * Order matters: the adapter is set before attReason goes to the listener. The goto buttons
	 * and staffMemo must also be found before initRowsLayout sizes them, or those fields would
	 * still be null.
	 */
	public void initAttAuditView(){
		attType = (TextView)attAuditView.findViewById(R.id.att_typeinfo_);
		attWork = (TextView)attAuditView.findViewById(R.id.att_work_);
		attWorkInfo = (TextView)attAuditView.findViewById(R.id.att_workinfo_);
		attName = (TextView)attAuditView.findViewById(R.id.att_audit_name);
		attLoaction = (TextView)attAuditView.findViewById(R.id.att_location_);
		attNewTypeTip = (TextView)attAuditView.findViewById(R.id.att_newtype_tip);
		attNewType = (TextView)attAuditView.findViewById(R.id.att_newtype_);
		attNewType.setOnClickListener(listener);
		staffMemo = (TextView)attAuditView.findViewById(R.id.att_memo);
		project_tv = (TextView) attAuditView.findViewById(R.id.att_project_tv);
		staffMemoTitle = (TextView)attAuditView.findViewById(R.id.TextViewattmemotip);
		// memoTipTv and staffMemoTitle point at the same view; memoTipTv is used only to measure
		// text in isMemoOutOfLengh.
		memoTipTv=(TextView)attAuditView.findViewById(R.id.TextViewattmemotip);
		attReasonTip = (TextView)attAuditView.findViewById(R.id.att_reason_tip);
		attCatchFocus = (EditText)attAuditView.findViewById(R.id.att_audit_catch_focus);
		attReason = (InstantAutoComplete)attAuditView.findViewById(R.id.att_reason_);
		// Starts the reason box with an empty adapter; showHistoryReason later swaps in one backed
		// by stored history.
		initAdater();
		listener.setMyEdit(attReason);
		gotoAuditType = (Button)attAuditView.findViewById(R.id.goaudittypelist_);
		gotoMemo=(Button)attAuditView.findViewById(R.id.go_all_staff_memo_btn);
		gotoLoc=(Button)attAuditView.findViewById(R.id.go_all_checkloc_btn);
		gotoProject=(Button)attAuditView.findViewById(R.id.go_project_list_btn);
		gotoAuditType.setOnClickListener(listener);
		
		initRowsLayout();

		//显示历史原因
		attReason.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showHistoryReason();
				// Returning false lets the default touch handling run as well, so the box still
				// takes focus and places the cursor.
				return false;
			}
		});

	}
	/**
	 * Sizes the goto buttons as squares and each table row to the proportion's height and 90% of
	 * screen width; for example, screenW 1080 gives rows 972 px wide after the int cast.
	 */
	private void initRowsLayout(){
		aa_left = (RelativeLayout)attAuditView.findViewById(R.id.RelativeLayout03);
		aa_top = (RelativeLayout)attAuditView.findViewById(R.id.RelativeLayout04);
		row1 = (RelativeLayout)attAuditView.findViewById(R.id.RelativeLayout01);
		row2 = (RelativeLayout)attAuditView.findViewById(R.id.RelativeLayout02);
		row3 = (RelativeLayout)attAuditView.findViewById(R.id.relativeLayout4);
		row4 = (RelativeLayout)attAuditView.findViewById(R.id.relativeLayout5);
		rowMemo = (RelativeLayout)attAuditView.findViewById(R.id.relativeLayout_attmemo);
		rowProject = (RelativeLayout)attAuditView.findViewById(R.id.relativeLayout_project);
		row5 = (RelativeLayout)attAuditView.findViewById(R.id.relativeLayout6);
		row6 = (RelativeLayout)attAuditView.findViewById(R.id.relativeLayout7);
		rowReason = (LinearLayout)attAuditView.findViewById(R.id.rowReason);
		attbill = (RelativeLayout)attAuditView.findViewById(R.id.relativelayout_att);
		submitButtonTop = (RelativeLayout)attAuditView.findViewById(R.id.submit_button_top);
		
		
		Helper.setHeightAndWidth(gotoAuditType, proportion.item_enter, 
				proportion.item_enter);
		Helper.setHeightAndWidth(gotoMemo, proportion.item_enter,
				proportion.item_enter);
		Helper.setHeightAndWidth(gotoLoc, proportion.item_enter,
				proportion.item_enter);
		Helper.setHeightAndWidth(gotoProject, proportion.item_enter,
				proportion.item_enter);
		linefoproj = (View) attAuditView.findViewById(R.id.line4);
		Helper.setHeightAndWidth(submitButtonTop, 
				proportion.leaveTable_MarginTop, -1);
		Helper.setHeightAndWidth(aa_left, -1, proportion.aaLeftW);
		Helper.setHeightAndWidth(aa_top, proportion.tableRowH, -1);
		Helper.setHeightAndWidth(row1, proportion.tableRowH, 
				(int) (proportion.screenW * 0.9));
		Helper.setHeightAndWidth(row2,proportion.tableRowH, 
				(int) (proportion.screenW * 0.9));
		Helper.setHeightAndWidth(row3, proportion.tableRowH, 
				(int) (proportion.screenW * 0.9));
		Helper.setHeightAndWidth(row4, proportion.tableRowH, 
				(int) (proportion.screenW * 0.9));
		Helper.setHeightAndWidth(rowProject, proportion.tableRowH, 
				(int) (proportion.screenW * 0.9));
		// Centres one line of memo text by padding: the row height minus about one line height
		// (text size × 1.4166), halved. With tableRowH 120 and text size 40, (120 − 56.66) / 2
		// truncates to 31.
		int memoRowPadding=(int) ((proportion.tableRowH - (staffMemo.getTextSize()*1.4166f)) / 2);
		staffMemo.setPadding(0, memoRowPadding, 0, memoRowPadding);
		staffMemoTitle.setPadding(0, memoRowPadding, 0, memoRowPadding);
		// The memo row gets only a width; its height is left to the layout, shaped by the padding
		// set above.
		rowMemo.getLayoutParams().width
		=(int) (proportion.screenW * 0.9);
		Helper.setHeightAndWidth(row5, proportion.tableRowH, 
				(int) (proportion.screenW * 0.9));
		
		// The last row and the reason row take their own heights from the proportion instead of
		// tableRowH.
		Helper.setHeightAndWidth(row6, proportion.aaReansonRowH, 
				(int) (proportion.screenW * 0.9));
		Helper.setHeightAndWidth(rowReason, proportion.aaRowH, 
				(int) (proportion.screenW * 0.9));
		
	}
	
	private void initAdater(){
		reasonAdapter = new ArrayAdapter<String>(mContext, R.layout.edit_history_item, new ArrayList<String>());
		attReason.setAdapter(reasonAdapter);
	}
	
	/**
	 * Blanks the text fields for reuse; the hints, colours, visibility and listeners set by
	 * setData stay as they were.
	 */
	public void cleanAuditBill(){
		attType.setText("");
		attWork.setText("");
		attName.setText("");
		attWorkInfo.setText("");
		staffMemo.setText("");
		attReason.setText("");
		attLoaction.setText("");
		attNewType.setText("");
	}
	
	/**
	 * 设置数据
	 */
	public void setData(String attendtype,String ruletype,String worktime,String workinfo,String name,String loc,String resourcetype,String state,final LocationClickListener listener,boolean canaudit
			,final ArrayList<ProjectWork> worklist){
		// workinfo must be non-null, since it is compared with equals below; resourcetype goes
		// into the reason box and state into the memo field.
		attType.setText(attendtype);
		attWork.setText(worktime);
		attWorkInfo.setText(workinfo);
		attName.setText(name);
		attLoaction.setText(loc);
		attReason.setText(resourcetype);
		staffMemo.setText(state);
		// The no-valid-record text gets no left padding; any other work info is indented by 10 dp
		// (30 px at density 3). The right padding is 10 raw pixels in both cases.
		if(workinfo.equals("无有效打卡记录")){
			
			attWorkInfo.setPadding(0, 0, 10, 0);
		}else{
			
			float densityFloat = mContext.getResources().getDisplayMetrics().density;
			attWorkInfo.setPadding((int) (densityFloat*10), 0, 10, 0);
			
		}
		// The memo button is always hidden and the memo made unclickable, whatever the data.
		gotoMemo.setClickable(false);
		staffMemo.setClickable(false);
		gotoMemo.setVisibility(View.GONE);
		// Null or "无" disables both location views. "未取到地址" hides the button but still lets the
		// address text call the listener. Any other value shows the button and wires both views to
		// the listener.
		if(loc != null && !loc.equals("无")){
			if(loc.equals("未取到地址")){
				gotoLoc.setVisibility(View.GONE);
				gotoLoc.setClickable(false);
			}else{
				gotoLoc.setVisibility(View.VISIBLE);
				gotoLoc.setClickable(true);
				gotoLoc.setOnClickListener(listener);
			}
			attLoaction.setClickable(true);
			attLoaction.setOnClickListener(listener);
		}else{
			gotoLoc.setClickable(false);
			attLoaction.setClickable(false);
			gotoLoc.setVisibility(View.GONE);
		}
		
		// A null worklist leaves the project row's visibility as it was. A non-empty list makes
		// the text open the project list for this name; an empty one shows "无" and removes the
		// click.
		if(worklist!=null){
			rowProject.setVisibility(View.VISIBLE);
			linefoproj.setVisibility(View.VISIBLE);
			if (worklist.size()>0) {
				project_tv.setOnClickListener(new ProjectOnclick(worklist,name));
				project_tv.setText("");
				gotoProject.setVisibility(View.VISIBLE);
			}else{
				gotoProject.setVisibility(View.GONE);
				project_tv.setText("无");
				project_tv.setOnClickListener(null);
			}
		}
		
		// Applied last, so the colours, hints and enabled state of the audit fields follow
		// canaudit on every call.
		decideAuditShow(canaudit);
	}
	
	/**
	 * 设置新类型
	 */
	public void setNewType(String newtype){
		attNewType.setText(newtype);
	}
	
	public EditText getReasonEditText(){
		return attReason;
	}
	
	/**
	 * When auditing is not allowed, greys the new type and reason fields, clears their hints,
	 * hides the type button and disables input; otherwise it restores black text, the prompts and
	 * clickability.
	 */
	private void decideAuditShow(boolean isshow){
		if(!isshow){
			attNewTypeTip.setTextColor(this.getResources().getColor(R.color.att_cant_audit_tip_color));
			attReasonTip.setTextColor(this.getResources().getColor(R.color.att_cant_audit_tip_color));
			attNewType.setTextColor(this.getResources().getColor(R.color.att_cant_audit_tip_color));
			attReason.setTextColor(this.getResources().getColor(R.color.att_cant_audit_tip_color));
			attNewType.setHint("");
			attReason.setHint("");
			gotoAuditType.setVisibility(View.GONE);
			attNewType.setClickable(false);
			gotoAuditType.setClickable(false);
			attReason.setEnabled(false);
		}else{
			attNewTypeTip.setTextColor(this.getResources().getColor(android.R.color.black));
			attReasonTip.setTextColor(this.getResources().getColor(android.R.color.black));
			attNewType.setTextColor(this.getResources().getColor(android.R.color.black));
			attReason.setTextColor(this.getResources().getColor(android.R.color.black));
			attNewType.setHint("请选择核对结果");
			attReason.setHint("选填");
			gotoAuditType.setVisibility(View.VISIBLE);
			attNewType.setClickable(true);
			gotoAuditType.setClickable(true);
			attReason.setEnabled(true);
		}
	}
/**
 * Estimates whether a memo is too wide for one row: the width of the four-character label, divided
 * by 4 as an int, stands for one character. With a label of 80 px, screenW 1080 and 10 dp = 30 px,
 * 44 characters give 880 ≥ 972 − 80 − 30 = 862, so the result is true.
 */
private boolean isMemoOutOfLengh(int staffMemoStrLength){
	   int memoTipWidth=(int)memoTipTv.getPaint().measureText("原因说明");
	   return staffMemoStrLength*(memoTipWidth/4)>=proportion.screenW*0.9-memoTipWidth
			   -DensityUtil.dip2px(mContext, 10);
		
	   
       
	}

/**
 * 显示历史原因
 * 
 */
private void showHistoryReason() {
// Waits a second, then filters the typed text through the box's own filter. When the box is empty,
// it instead replaces the adapter with the stored history and opens the dropdown. Any Throwable is
// caught and ignored, so a failed lookup shows nothing.
delayHandler.postDelayed(new Runnable() {
@Override
public void run() {
	try {
		historyList = dbHelper.getHistroryRecode(8, 1);
		String inputText = attReason.getText().toString();
		if (inputText != null && !inputText.equals("")) {
			attReason.actionFilter();
		} else {
				// A new adapter is built because the one from initAdater holds only an empty list.
				reasonAdapter = new ArrayAdapter<String>(mContext, R.layout.edit_history_item, historyList);
				attReason.setAdapter(reasonAdapter);
			reasonAdapter.notifyDataSetChanged();
			attReason.showDropDown();
		}
	} catch (Throwable e) {
	}
}
}, 1000L);
}

	/**
	 * On finger lift, starts the scroll check 5 ms later with the touched view as the message
	 * object; returning false keeps the view's own touch handling.
	 */
	private class scrollOnTouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP) {
				handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
			}
			return false;
		}

	}


	/**
	 * 获取逆时针旋转30度的图片
	 * @param id 图片资源id
	 * @return 返回Bitmap对象
	 */
	private Bitmap getRotateBitmap(int id){
		// The cast assumes the resource is a bitmap drawable; other drawable types fail here.
		Drawable ivd = this.getResources().getDrawable(id);
		Bitmap bitmap = ((BitmapDrawable)ivd).getBitmap();
		Matrix matrix = new Matrix();
        // 330 degrees clockwise equals 30 degrees anticlockwise; with a matrix, createBitmap sizes
        // the result to hold the rotated corners, and filtering is on.
        matrix.setRotate(330);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return bitmap;
	}

	private void handleStop(boolean isstop) {
		if(isstop)
			enableOtherClickble();
		else
			disableOtherClickble();
	}

	/**
	 * Only the location text, the type button and the new type text are toggled while scrolling.
	 */
	private void disableOtherClickble() {
		attLoaction.setClickable(false);
		gotoAuditType.setClickable(false);
		attNewType.setClickable(false);
	}

	private void enableOtherClickble() {
		attLoaction.setClickable(true);
		gotoAuditType.setClickable(true);
		attNewType.setClickable(true);
	}

	/**
	 * 项目的点击监听
	 * @ClassName ProjectOnclick
	 *
	 */
	class ProjectOnclick implements OnClickListener{

		/** 作业列表 */
		ArrayList<ProjectWork> pwList;
		
		/** 人员名字 */
		String staffname;
		
		/**
		 * Captures the list and name passed to setData, so each setData call installs a fresh
		 * listener with that record's data.
		 */
		public ProjectOnclick(ArrayList<ProjectWork> pwList,String staffname) {
			super();
			this.pwList = pwList;
			this.staffname = staffname;
		}
		
		@Override
		public void onClick(View v) {
			
			// Opens the project list screen with the staff name plus a fixed suffix as the title
			// and the work list as an extra. Nothing starts unless the context is an
			// AttendActivity, which also gets the slide-left transition.
			Intent intent = new Intent();
			intent.setClass(mContext, ProjectAttendListActivity.class);
			intent.putExtra("title",staffname+"项目工作"); 
			intent.putExtra("worklist",pwList);
			if(mContext instanceof AttendActivity){
				((AttendActivity)mContext).startActivity(intent);
				((AttendActivity)mContext).overridePendingTransition
				(R.anim.push_left_in, R.anim.push_left_out);
			}	
		}
		
	}
	
}
