/*
 * Shows the pending-approval menu with up to four rows (leave, overtime, business travel, patch
 * check) and opens the matching list screen when a row is tapped. Rows whose CAMApp open flag is
 * off are hidden. onCreate builds the views, wires the clicks, and then acts on push extras: a
 * non-empty "id" jumps straight to the patch-check list, and "pushType" goes to setPush.
 * onNewIntent repeats only the pushType dispatch. On each resume, AttendRedDotHttp.post gets the
 * enabled type codes and the showAttendTabBadge handler, which refreshes the four badges from
 * approval flags on CAMApp.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.activity.OverTimeAuditList;
import com.cyvonia.cam.android.application.task.QueryOvertimrPushTask;
import com.cyvonia.cam.android.business.activity.BusinessAuditListActivity;
import com.cyvonia.cam.android.patchcheck.activity.PatcheckAuditListActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AttendRedDotHttp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.remind.BadgeView;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RedDotUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 待审页面
 */
public class AuditListActivity extends BaseWatcherActivity {
	private CAMApp app;
	private RelativeLayout titleLay, gobacklay;
	private RelativeLayout leaveLay, overtimelay, travelLay, patcheckLay;
	private ImageView gobackImg, leaveIcon, overtimeIcon, travelIcon,
			patcheckIcon;
	private ImageView leaveEnter, overtimeEnter, travelEnter, patcheckEnter;
	private TextView leave_waran, overtime_waran, busitravel_waran,
			patcheck_waran;
	/**
	 * Static fields, so each new instance's initView replaces the badges that any instance's
	 * handler later updates.
	 */
	private static BadgeView leaveBadgeView, overtimeBadgeView,
			busitravelBadgeView, patcheckBadgeView;

	private LayoutProportion proportion;
	private RequestURL requestUrl;
	/**
	 * Last pushType extra: -1 from onCreate and 0 from onNewIntent when the extra is absent, and
	 * setPush ignores both.
	 */
	private int pushType = 0;

	/**
	 * Type codes of the enabled approval kinds, added in step with the same four flags that hide
	 * rows in initView. The list is empty, not null, when every flag is off.
	 */
	private ArrayList<Integer> redDotTypeList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_audit_list);
		app = (CAMApp) getApplication();
		requestUrl = app.getRequestUrl();
		proportion = app.getProportion();
		// initView must run first, because initEvent attaches listeners to the row fields it
		// assigns; initView reads proportion, so app, requestUrl and proportion are set before it.
		initView();
		initEvent();

		Intent intent = getIntent();

		pushType = intent.getIntExtra("pushType", -1);
		String id = intent.getStringExtra("id");
		// A non-empty id forwards at once to the patch-check list, which receives the same id;
		// this screen stays underneath it.
		if (!StringUtil.isEmpty(id)) {
			jumpPatcheckAudit(id);
		}
		
		CAMLog.e("patchCheck", "auditlist pushid="+id);

		setPush(pushType);

		redDotTypeList = new ArrayList<Integer>();
		if (CAMApp.isLeaveAuditOpen) {
			redDotTypeList.add(2);
		}
		if (CAMApp.isOverWorkAuditOpen) {
			redDotTypeList.add(3);
		}
		if (CAMApp.isBusinessAuditOpen) {
			redDotTypeList.add(4);
		}
		if (CAMApp.isPatcheckAuditOpen) {
			redDotTypeList.add(10);
		}

		// super.onCreate runs last, after the layout and push handling; BaseWatcherActivity uses
		// it to start the screen watcher.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		CAMLog.v("respone", "======AuditListActivity onNewIntent======");
		// Only pushType is re-dispatched here; the "id" extra is read only in onCreate.
		pushType = intent.getIntExtra("pushType", 0);
		setPush(pushType);
		super.onNewIntent(intent);
	}

	private void initEvent() {
		// Tapping the back row does what the back key does in onKeyDown: finish with a right-slide
		// animation.
		gobacklay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AuditListActivity.this.finish();
				AuditListActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		leaveLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AuditListActivity.this, AuditActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		overtimelay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AuditListActivity.this, OverTimeAuditList.class);
				intent.putExtra("action", 4);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		travelLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AuditListActivity.this,
						BusinessAuditListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		patcheckLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null id opens the patch-check list without pointing it at a particular record.
				jumpPatcheckAudit(null);
			}
		});
	}

	/**
	 * 跳转到补卡审核
	 */
	private void jumpPatcheckAudit(String id) {
		Intent intent = new Intent();
		// The id extra is added only when it is non-empty, so a tapped row sends no "id" at all.
		if (!StringUtil.isEmpty(id)) {
			intent.putExtra("id", id);
			CAMLog.e("patchCheck", "auditlist put pushid="+id);
		}
		intent.setClass(AuditListActivity.this,
				PatcheckAuditListActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void initView() {
		leaveLay = (RelativeLayout) findViewById(R.id.audit_leave_lay);
		overtimelay = (RelativeLayout) findViewById(R.id.audit_overtime_lay);
		travelLay = (RelativeLayout) findViewById(R.id.audit_travel_lay);
		patcheckLay = (RelativeLayout) findViewById(R.id.audit_patcheck_lay);

		//未开启的审批项隐藏
		if (!CAMApp.isLeaveAuditOpen) {
			leaveLay.setVisibility(View.GONE);
		}
		if (!CAMApp.isOverWorkAuditOpen) {
			overtimelay.setVisibility(View.GONE);
		}
		if (!CAMApp.isBusinessAuditOpen) {
			travelLay.setVisibility(View.GONE);
		}
		if (!CAMApp.isPatcheckAuditOpen) {
			patcheckLay.setVisibility(View.GONE);
		}

		leaveIcon = (ImageView) findViewById(R.id.audit_leave_img);
		overtimeIcon = (ImageView) findViewById(R.id.audit_overtime_img);
		travelIcon = (ImageView) findViewById(R.id.audit_travel_img);
		patcheckIcon = (ImageView) findViewById(R.id.audit_patcheck_img);

		leaveEnter = (ImageView) findViewById(R.id.audit_leave_enter);
		overtimeEnter = (ImageView) findViewById(R.id.audit_overtime_enter);
		travelEnter = (ImageView) findViewById(R.id.audit_travel_enter);
		patcheckEnter = (ImageView) findViewById(R.id.audit_patcheck_enter);
		leave_waran = (TextView) findViewById(R.id.audit_leave_waran);
		overtime_waran = (TextView) findViewById(R.id.audit_overtime_waran);
		busitravel_waran = (TextView) findViewById(R.id.audit_travel_waran);
		patcheck_waran = (TextView) findViewById(R.id.audit_patcheck_waran);

		// Each badge is attached to its row's warning TextView and is created even for hidden
		// rows, so the handler never sees a null badge.
		leaveBadgeView = new BadgeView(this, leave_waran);
		leaveBadgeView.setBackgroundResource(R.drawable.list_warning_small);
		overtimeBadgeView = new BadgeView(this, overtime_waran);
		overtimeBadgeView.setBackgroundResource(R.drawable.list_warning_small);
		busitravelBadgeView = new BadgeView(this, busitravel_waran);
		busitravelBadgeView.setBackgroundResource(R.drawable.list_warning_small);
		patcheckBadgeView = new BadgeView(this, patcheck_waran);
		patcheckBadgeView.setBackgroundResource(R.drawable.list_warning_small);
		
		// Rows take proportion.more_item_otherH; icons are half that, truncated by the int cast.
		// For example, 121 gives 60x60 icons.
		leaveLay.getLayoutParams().height = proportion.more_item_otherH;
		overtimelay.getLayoutParams().height = proportion.more_item_otherH;
		travelLay.getLayoutParams().height = proportion.more_item_otherH;
		patcheckLay.getLayoutParams().height = proportion.more_item_otherH;

		double scale = 0.5;
		leaveIcon.getLayoutParams().height = (int) (proportion.more_item_otherH * scale);
		leaveIcon.getLayoutParams().width = (int) (proportion.more_item_otherH * scale);
		overtimeIcon.getLayoutParams().height = (int) (proportion.more_item_otherH * scale);
		overtimeIcon.getLayoutParams().width = (int) (proportion.more_item_otherH * scale);
		travelIcon.getLayoutParams().height = (int) (proportion.more_item_otherH * scale);
		travelIcon.getLayoutParams().width = (int) (proportion.more_item_otherH * scale);
		patcheckIcon.getLayoutParams().height = (int) (proportion.more_item_otherH * scale);
		patcheckIcon.getLayoutParams().width = (int) (proportion.more_item_otherH * scale);
		
		leaveEnter.getLayoutParams().height = proportion.item_enter;
		leaveEnter.getLayoutParams().width = proportion.item_enter;
		overtimeEnter.getLayoutParams().height = proportion.item_enter;
		overtimeEnter.getLayoutParams().width = proportion.item_enter;
		travelEnter.getLayoutParams().height = proportion.item_enter;
		travelEnter.getLayoutParams().width = proportion.item_enter;
		patcheckEnter.getLayoutParams().height = proportion.item_enter;
		patcheckEnter.getLayoutParams().width = proportion.item_enter;

		titleLay = (RelativeLayout) findViewById(R.id.audit_list_top);
		gobacklay = (RelativeLayout) findViewById(R.id.audit_list_goback);
		gobackImg = (ImageView) findViewById(R.id.audit_list_goback_icon);
		titleLay.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
				proportion.title_backW);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including a return from a list screen, so the badge counts are
		// requested again each time the menu shows.
		AttendRedDotHttp.post(this, showAttendTabBadge, redDotTypeList);
		super.onResume();
	}

	/**
	 * Handler made with the default constructor during construction, so it uses the looper of the
	 * thread creating the activity. It ignores the message content and re-reads four approval
	 * flags from CAMApp for the badges.
	 */
	private Handler showAttendTabBadge = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			RedDotUtil.setBadgeViewStatus2(leaveBadgeView,CAMApp.getInstance().isLeaveApproval());
			RedDotUtil.setBadgeViewStatus2(overtimeBadgeView,CAMApp.getInstance().isOverApproval());
			RedDotUtil.setBadgeViewStatus2(busitravelBadgeView,CAMApp.getInstance().isBusiApproval());
			RedDotUtil.setBadgeViewStatus2(patcheckBadgeView,CAMApp.getInstance().isPatcheckApproval());
		}
	};
	

	/**
	 * 推送处理映射
	 */

	private void setPush(int pushType) {
		// Only codes 20 and 2 are acted on; any other value, including the defaults -1 and 0, does
		// nothing.
		switch (pushType) {
		case 20:
			// 发送请求
			QueryOvertimrPushTask taskOvertime;
			HttpPost post;
			// For type 20 the id comes from app.getPushid and is sent as a UTF-8 JSON body {"id":
			// id} to the overTimequery path through QueryOvertimrPushTask.
			String id = app.getPushid(pushType, true);
			taskOvertime = new QueryOvertimrPushTask(this, null, null);
			post = new HttpPost(requestUrl.req(RequestURL.Path.overTimequery));
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", id);
				StringEntity entity = new StringEntity(jsonObject.toString(),
						"utf-8");
				post.setEntity(entity);
				taskOvertime.execute(new HttpJson(post));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 2:
			Intent intent3 = new Intent();
			intent3.setClass(this, AuditActivity.class);
			// Passes pushType on so AuditActivity can see it was opened from a push.
			intent3.putExtra("pushType", pushType);
			startActivity(intent3);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so only back is handled here, with
		// the same right-slide exit as the back row.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return false;
	}
}
