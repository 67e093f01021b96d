/*
 * Approves several patch-card records in one request. onCreate reads the Patcheck list from the
 * intent into two parallel lists of attendance ids and record ids, then setView wires the rows.
 * The result row opens AttendResultActivity with those attendance ids, and the cc row opens
 * SelectStaffActivity. onActivityResult writes the choices back into resultText and ccs. Tapping
 * agree sends PatcheckAuditTask with the record ids, the chosen result text and ccs. AuditHandler
 * then updates the app's pending count, notifies the to-do list when a function was given, and
 * returns ids, state, result and ccs to the caller.
 */
package com.cyvonia.cam.android.patchcheck.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchcheck.common.PatcheckUtil;
import com.cyvonia.cam.android.patchcheck.task.PatcheckAuditTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 补卡批量同意界面
 */
public class BatAgreeActivity extends BaseWatcherActivity {
	/**
	 * Attendance ids, index-aligned with ids, passed as "list" to AttendResultActivity; null when
	 * the intent carried no records.
	 */
	private ArrayList<String> attIds;
	
	/** 待办功能 */
	private int function;
	
	/** 来源 */
	private int from;
	
	/** 单据id的list */
	private ArrayList<String> ids;
	
	private RelativeLayout body = null; 
	
	private RelativeLayout backLayout = null;
	private TextView backText = null;
	private View progressbar = null;
	private String backStr = "返回";
	private String titleStr = "考勤修正";
	private LayoutProportion lp;
	
	private RelativeLayout resultLayout;//考勤结果
	private RelativeLayout ccLayout;//抄送人
	
	private TextView resultText;//考勤结果
	private TextView ccText;//抄送人
	
	private Button agreeBtn;//同意
	
	/** 考勤结果 */
	private final int REQUEST_CODE_RESULT = 2;
	/** 抄送人 */
	private final int REQUEST_CODE_CC = 3;
	
	/** 是从需要处理中页面进来 */
	private boolean isFromNeedDealt = false;
	
	/** 抄送人列表 */
	private ArrayList<String> ccs = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_bar);
		initNavigationBar();
		initBody();
		
		Intent intent = getIntent();
		
		// -1 is the default when the extra is absent; setView and AuditHandler treat -1 as "no
		// to-do function".
		function = intent.getIntExtra("function", -1);
		isFromNeedDealt  = intent.getBooleanExtra("is_from_needdealt", false);
		from = intent.getIntExtra("from", -1);
		// With a missing or empty list, attIds and ids stay null, so audit() does nothing and the
		// result picker receives no ids.
		ArrayList<Patcheck> list = (ArrayList<Patcheck>) intent.getSerializableExtra("list");
		if(list != null && list.size() > 0){
			attIds = new ArrayList<String>();
			ids = new ArrayList<String>();
			for(int i = 0; i < list.size(); i++){
				attIds.add(list.get(i).getAttendId());
				ids.add(list.get(i).getId());
			}
		}
		
		// setView must run after the lists are built and the views exist, because its listeners
		// capture attIds and ccs.
		setView();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// AttendResultActivity sets RESULT_OK only when a type was picked, so cancelling leaves
		// the current choice untouched.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_RESULT://考勤结果
				if(data != null){
					String result = data.getStringExtra("result");
					if(resultText != null && !StringUtil.isEmpty(result)){
						resultText.setText(result);
					}
				}
				break;
			case REQUEST_CODE_CC://抄送人
				if(data != null){
					ArrayList staffs = (ArrayList) data.getSerializableExtra("newList");
					if(staffs != null){
						// The returned staff fully replace the previous cc selection.
						ccs = PatcheckUtil.toIdList(staffs);
						if(ccText != null && ccs != null){
							ccText.setText(PatcheckUtil.getCcString(ccs));
							// With more than two people the text is cut in the middle rather than
							// at the end, e.g. three names keep the first and last visible.
							if(ccs.size() > 2){
								ccText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
							}else{
								ccText.setEllipsize(TextUtils.TruncateAt.END);
							}
						}
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/** 初始化body */
	private void initBody(){
		// Reuses the single-record audit form, hiding every row except result and cc, and hiding
		// the disagree button.
		LayoutInflater inflater = LayoutInflater.from(this);
		View bodyLayout = inflater.inflate(R.layout.body_patch_check_form_audit, null);
				
		RelativeLayout stateLayout = (RelativeLayout)bodyLayout.findViewById(R.id.patchcheck_audit_state_layout);//当前状态
		stateLayout.setVisibility(View.GONE);
		RelativeLayout applicantLayout = (RelativeLayout)bodyLayout.findViewById(R.id.patchcheck_audit_applicant_layout);//申请人
		applicantLayout.setVisibility(View.GONE);
		RelativeLayout excLayout = (RelativeLayout)bodyLayout.findViewById(R.id.patchcheck_audit_exc_layout);//考勤组
		excLayout.setVisibility(View.GONE);
		RelativeLayout applyTimeLayout = (RelativeLayout)bodyLayout.findViewById(R.id.patchcheck_audit_apply_layout);//申请时间
		applyTimeLayout.setVisibility(View.GONE);
		RelativeLayout picLayout = (RelativeLayout)bodyLayout.findViewById(R.id.patchcheck_audit_pic_layout);//补卡详情图片添加
		picLayout.setVisibility(View.GONE);
		RelativeLayout remarkLayout = (RelativeLayout)bodyLayout.findViewById(R.id.patchcheck_audit_why_layout);//补卡事由
		remarkLayout.setVisibility(View.GONE);
		resultLayout = (RelativeLayout)bodyLayout.findViewById(R.id.patchcheck_audit_result_layout);//考勤结果
		RelativeLayout auditorLayout = (RelativeLayout)bodyLayout.findViewById(R.id.patchcheck_audit_auditor_layout);//审批人
		auditorLayout.setVisibility(View.GONE);
		RelativeLayout reasonLayout = (RelativeLayout)bodyLayout.findViewById(R.id.patchcheck_audit_reason_layout);//拒绝原因
		reasonLayout.setVisibility(View.GONE);
		ccLayout = (RelativeLayout)bodyLayout.findViewById(R.id.patchcheck_audit_cc_layout);//抄送
		
		
		resultText = (TextView)bodyLayout.findViewById(R.id.patchcheck_audit_result);
		ccText = (TextView)bodyLayout.findViewById(R.id.patchcheck_audit_cc);
		
		ImageView resultImageView = (ImageView)bodyLayout.findViewById(R.id.patchcheck_audit_result_enter);
		ImageView ccImageView = (ImageView)bodyLayout.findViewById(R.id.patchcheck_audit_cc_enter);
		
		agreeBtn = (Button)bodyLayout.findViewById(R.id.patchcheck_audit_agree);
		Button disagreeBtn = (Button)bodyLayout.findViewById(R.id.patchcheck_audit_disagree);
		disagreeBtn.setVisibility(View.GONE);
		body.addView(bodyLayout);
		
		resultLayout.getLayoutParams().height = lp.tableRowH;
		ccLayout.getLayoutParams().height = lp.tableRowH;
		ccLayout.getLayoutParams().height = lp.tableRowH;
		
		// The agree button is 88% of the row height and layout width, e.g. layoutW 720 gives (int)
		// 633.6 = 633.
		agreeBtn.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
		agreeBtn.getLayoutParams().width = (int)(lp.layoutW * 0.88);
		
		ccImageView.getLayoutParams().height = lp.item_enter;
		ccImageView.getLayoutParams().width = lp.item_enter;
		resultImageView.getLayoutParams().height = lp.item_enter;
		resultImageView.getLayoutParams().width = lp.item_enter;
		
		// Leaving through the back row sets no result, so the caller sees a cancel.
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
	}
	
	/**
	 * Sets lp, body and backLayout, which initBody uses, so it must run first.
	 */
	private void initNavigationBar(){
		lp = CAMApp.getInstance().getProportion();
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout);
		RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.navigation_title_layout);
		TextView title = (TextView)findViewById(R.id.navigation_title);
		body = (RelativeLayout)findViewById(R.id.navigation_body);
		backLayout = (RelativeLayout)findViewById(R.id.navigation_back_layout);
		ImageView backIcon = (ImageView)findViewById(R.id.navigation_back_icon);
		backText = (TextView)findViewById(R.id.navigation_back_text);
		RelativeLayout rightLayout = (RelativeLayout)findViewById(R.id.navigation_right_layout);
		rightLayout.setVisibility(View.GONE);
		
		title.setText(titleStr);
		backText.setText(backStr);
		
		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
		LayoutInflater inflater = LayoutInflater.from(this);
		progressbar = (RelativeLayout)inflater.inflate(R.layout.progressbar_file, null);
		RelativeLayout pbLayout = (RelativeLayout)progressbar.findViewById(R.id.progressbar_layout);
		pbLayout.getLayoutParams().height = lp.screenH;
		body.addView(progressbar);
	}
	
	private void setView(){//设置显示信息
		// Opened from the done list: the back label names that list via
		// PatcheckUtil.getAuditListTitleStr(from); any to-do entry shows a plain back label.
		if(function == -1 && !isFromNeedDealt){//从已办点进来
			backText.setText(PatcheckUtil.getAuditListTitleStr(from));
		}else{//从待办点进来
			backText.setText("返回");
		}
		
		agreeBtn.setText("同意");
		agreeBtn.setOnClickListener(new AuditListener(0));
		
		resultLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// AttendResultActivity reads this "list" extra to fetch the result types for all
				// the selected records.
				intent.putStringArrayListExtra("list", attIds);
				intent.setClass(BatAgreeActivity.this, AttendResultActivity.class);
				startActivityForResult(intent, REQUEST_CODE_RESULT);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		ccLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Sends the current ccs as staff so the selector opens with them already chosen.
				intent.putExtra("hasSelf",false);
				intent.putExtra("newList", PatcheckUtil.toStaffList(ccs));
				intent.setClass(BatAgreeActivity.this, SelectStaffActivity.class);
				startActivityForResult(intent, REQUEST_CODE_CC);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	private class AuditListener implements View.OnClickListener{
		private int action;
		public AuditListener(int action){
			this.action = action;
		}
		@Override
		public void onClick(View v) {
			if(resultText != null){
				// The chosen result is required; an empty text shows a prompt and sends nothing.
				if(StringUtil.isEmpty(resultText.getText().toString())){
					showToast("请选择审批结果");
				}else{
					// Submits as an approval, with ACTION_AGREE.
					audit(ACTION_AGREE);
				}
			}
		}
	}

	/** 审批 0是通过，1是回退*/
	private final int ACTION_AGREE = 0;
	
	private void audit(int action){
		if(ids != null){
			// The chosen result text is sent as the remark, while the attendance ids argument
			// stays null.
			String remark = resultText.getText().toString();
			String attendIds = null;
			
			// The progress overlay is shown only after the task has been started.
			PatcheckAuditTask task = new PatcheckAuditTask(this,new AuditHandler(action),null);
			task.exe(ids, action, remark, attendIds, ccs);
			if(progressbar != null){
				progressbar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * The action passed in picks the toast text and the state returned to the caller.
	 */
	private class AuditHandler extends Handler{
		private int action;
		public AuditHandler(int action){
			this.action = action;
		}
		@Override
		public void handleMessage(Message msg) {
			if(progressbar != null){
				progressbar.setVisibility(View.GONE);
			}
			if(msg != null && msg.obj != null){
				JSONObject json = (JSONObject)msg.obj;
				if(json != null){
					boolean isCheck = Helper.check(json);
					if(isCheck){
						if(action == ACTION_AGREE){
							showToast("已同意");
						}else if(action == 1){
							showToast("已驳回");
						}
						// Lowers the app-wide pending patch-card approval count by one per batch,
						// whatever the number of records.
						CAMApp.getInstance().minusPatchcheckApproval(1);
						
						// Only screens opened with a to-do function get the
						// "upload_todo_list_filter" broadcast carrying the handled ids.
						if(function != -1){//通知待办列表更新
							Intent intent = new Intent("upload_todo_list_filter");
							intent.putExtra("ids", ids);
							intent.putExtra("function", function);
							sendBroadcast(intent);
						}
						
						//返回审批结果给上一界面
						Intent intent = new Intent();
						intent.putExtra("ids", ids);
						// State 1 for approval, 2 for any other action.
						intent.putExtra("state", action == ACTION_AGREE ? 1 : 2);
						intent.putExtra("result", resultText.getText().toString());
						intent.putExtra("ccs", ccs);
						BatAgreeActivity.this.setResult(Activity.RESULT_OK,intent);
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}else{
						// Uses the server's explanation when present, otherwise a generic failure
						// message.
						String explanation = json.optString("explanation");
						if(!StringUtil.isEmpty(explanation)){
							showToast(explanation);
						}else{
							showToast("审批失败，请稍候再试");
						}
					}
				}
			}
		}
	}
	
	private void showToast(String text){
		// Empty text is ignored, so no blank toast appears.
		if(!StringUtil.isEmpty(text)){
			T.showShort(this, text);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			// Returning true consumes the back key after finishing, with no result set.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
