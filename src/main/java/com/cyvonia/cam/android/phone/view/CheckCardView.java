/*
 * A home-screen card for check-in and check-out. The one-argument constructor inflates the card,
 * binds its views, fills in the working time and the last check times, sizes the buttons from the
 * app's layout proportions and attaches the click handlers. A button tap first makes sure location
 * permission is available, asking through dialogs when it is not. It then shows the hosting
 * CheckedActivity's bafflePlate, queries projects when CAMApp.isProjectOpen is set, and calls
 * checkFace with true for check-in or false for check-out. The host reports results back through
 * setCheckBtnStatus and setCheckTime, and tapping the status area opens the check record list or
 * map.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.check.CheckLocationListener;
import com.cyvonia.cam.android.phone.checklist.CheckListActivity;
import com.cyvonia.cam.android.phone.checkmap.activity.CheckMapActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.project.task.QueryAlwayShowProjTask;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;
import com.ysbing.ypermission.PermissionUtil;

import java.util.List;

/**
 * 签到、签退卡片View
 *
 *
 */
public class CheckCardView extends RelativeLayout{
	
	private Context mContext;
	/**
	 * mActivity and mContext hold the same object, cast from the constructor's context, so this
	 * card can only be built inside a CheckedActivity.
	 */
	private CheckedActivity mActivity;
	private CAMApp app;
	private LayoutProportion proportion;
	
	private RelativeLayout checkin_btn;
	private RelativeLayout checkout_btn;
	private RelativeLayout todayCheckedLay;
	private RelativeLayout check_lay;
	private RelativeLayout grey_lay;
	private RelativeLayout title_lay;
	private LinearLayout body_lay;
	private ImageView check_icon;
	private TextView card_name, workTimeText, checkedInCount, 
	checkedOutCount, checkinTime, checkoutTime, checkedToday;
	
	/** 定位监听 */
	private CheckLocationListener listener;
	/** 开始定位时间 */
	private long startLocTime = 0;
	/**
	 * Only this constructor inflates and binds the views. The two attribute constructors just call
	 * super and leave every view field null, so any method here fails on such an instance.
	 */
	public CheckCardView(Context context) {
		super(context);
		this.mContext=context;
		// Throws ClassCastException for any context that is not a CheckedActivity.
		mActivity = (CheckedActivity)mContext;
		app = CAMApp.getInstance();
		proportion = app.getProportion();
		LayoutInflater _LayoutInflater=LayoutInflater.from(context);
		inflate(mContext, R.layout.cardview_check, this);
		initView();
	}
	
	public CheckCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CheckCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void initView(){
		title_lay=(RelativeLayout)findViewById(R.id.checkcard_title);
		body_lay=(LinearLayout)findViewById(R.id.checkcard_body_lay);
		checkin_btn=(RelativeLayout)findViewById(R.id.checkcard_checkin_btn);
		checkout_btn=(RelativeLayout)findViewById(R.id.checkcard_checkout_btn);
		todayCheckedLay=(RelativeLayout)findViewById(R.id.checkcard_checked_of_today_lay);
		check_lay=(RelativeLayout)findViewById(R.id.checkcard_daka_lay);
		grey_lay = (RelativeLayout) findViewById(R.id.checkcard_grey_lay);
		check_icon = (ImageView) findViewById(R.id.checkcard_icon);
		workTimeText = (TextView) findViewById(R.id.checkcard_work_time);
		checkedInCount = (TextView) findViewById(R.id.checkcard_checkin_count);
		checkedOutCount = (TextView) findViewById(R.id.checkcard_checkout_count);
		checkinTime = (TextView) findViewById(R.id.checkcard_checkin_time);
		checkoutTime = (TextView) findViewById(R.id.checkcard_checkout_time);
		checkedToday = (TextView) findViewById(R.id.checkcard_checked_of_today);
		
		// setCheckTime must run after the bindings above because it writes into workTimeText,
		// checkinTime and checkoutTime.
		setCheckTime();
		initLayoutParams();
		registerCheckBtnClickListener();
	}

	@SuppressWarnings("deprecation")
	private void initLayoutParams() {
		int marginLeft;
		
		int timeHeight = (int) proportion.timeLay_h;
		
		//打卡状态框
		marginLeft = 	(int) (proportion.layoutW * 0.4 );
		todayCheckedLay.getLayoutParams().width=marginLeft;
		
		//签到按钮
		marginLeft = 	(int) (proportion.layoutW * 0.4  );
		checkin_btn.getLayoutParams().width = marginLeft;
		// Keeps the button at a 108:302 height-to-width ratio, and the *0.1 and /0.1 cancel out.
		// With layoutW 1000 the width is 400 and the height is 108*400/302 = 143.05, truncated to
		// 143.
		checkin_btn.getLayoutParams().height = (int) (108 * (int) (proportion.layoutW * 0.4) * 0.1 / 302 / 0.1);
		
		//签退按钮
		marginLeft = 	(int) (proportion.layoutW * 0.4  );
		checkout_btn.getLayoutParams().width = marginLeft;
		checkout_btn.getLayoutParams().height = (int) (108 * (int) (proportion.layoutW * 0.4) * 0.1 / 302 / 0.1);
		
		title_lay.getLayoutParams().height = (int) (proportion.timeLay_h * 1.3);
		// The overlay height is 2.5 title heights, plus the title row height of 1.3 time rows set
		// just above, plus 10 dp converted to pixels.
		grey_lay.getLayoutParams().height = (int) (proportion.titleH * 2.5) + (int) (proportion.timeLay_h * 1.3) + DensityUtil.dip2px(mContext, 10);
	}

	private void registerCheckBtnClickListener(){
		// Each button gets its own listener instance with its own lastClickTime, so a tap on one
		// never debounces the other.
		checkin_btn.setOnClickListener(new CheckClickListener(true));
		checkout_btn.setOnClickListener(new CheckClickListener(false));
		todayCheckedLay.setOnClickListener(new GoCheckListListener());
	}
	
	class CheckClickListener implements OnClickListener{
		/**
		 * Starts at 0, so the first tap always passes the 1000 ms check.
		 */
		private long lastClickTime;
		private boolean checkType;
		CheckClickListener(boolean checkType){
			this.checkType = checkType;
		}
		@Override
		public void onClick(View v) {
			List<String> permissions = PermissionUtil.check(mActivity, mActivity.locPermissions);
			// The permission dialog appears only when some location permission is missing and
			// CheckLocationListener also reports no permission from past location successes.
			// Otherwise the tap goes straight to the check flow.
			if(permissions.size() > 0 && !CheckLocationListener.hasLocPermissionByLocSuccesTimes()){
				final com.cyvonia.cam.android.phone.util.CustomDialog mDialog = new com.cyvonia.cam.android.phone.util.CustomDialog(mActivity);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setTitle("提示");
				mDialog.setMessage("\n签到、签退打卡需要获取"+"位置信息，是否允许申请"+"位置"+"权限？\n");
				mDialog.setCancelable(false);
				mDialog.setPositiveButton(R.string.dialog_yes, new OnClickListener() {
					@Override
					public void onClick(View view) {
						mDialog.dismiss();
						// On grant, the same debounce and check flow as the else branch runs, so a
						// tap that needed permission ends the same way once it is granted.
						Helper.getPermission(app, mActivity.locPermissions, new PermissionManager.PermissionsListener(){
							@Override
							public void onPermissionGranted() {
								// canClick is true when less than 1000 ms have passed since the
								// previous accepted tap, and in that case checkFace is skipped.
								boolean canClick = (System.currentTimeMillis() - lastClickTime) < 1000;
								lastClickTime = System.currentTimeMillis();
								((CheckedActivity) mContext).bafflePlate	.setVisibility(View.VISIBLE);
								if (!canClick){
									if(CAMApp.isProjectOpen){
										new QueryAlwayShowProjTask(mContext, null, null).query();//获取可以签到的项目
									}
									mActivity.checkFace(checkType);
								}
							}
							@Override
							public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> permissions) {
								super.onPermissionDenied(permissions);
								final CustomDialog dialog = new CustomDialog(mActivity);
								dialog.setCanceledOnTouchOutside(true);
								dialog.setTitle("提示");
								dialog.setMessage("已禁用了"+"定位"+"权限，无法获取位置信息，是否进行设置？");
								dialog.setCancelable(false);
								dialog.setPositiveButton(R.string.dialog_yes, new OnClickListener() {
									@Override
									public void onClick(View view) {
										//去设置权限
										MobileSettingUtil.gotoPermissionSettings(mActivity, 1024);
										dialog.dismiss();
									}
								});
								dialog.setNegativeButton(R.string.dialog_no, new OnClickListener() {
									@Override
									public void onClick(View view) {
										dialog.dismiss();
									}
								});
								dialog.showDialog();
							}
						});
					}
				});
				mDialog.setNegativeButton(R.string.dialog_no, new OnClickListener() {
					@Override
					public void onClick(View view) {
						mDialog.dismiss();
					}
				});
				mDialog.showDialog();
			}else{
				// Example: a previous tap at 4400 ms and this one at 5000 ms gives 600 < 1000, so
				// canClick is true and only the plate is shown. A further tap at 5500 ms is also
				// skipped, because lastClickTime is updated even on skipped taps.
				boolean canClick = (System.currentTimeMillis() - lastClickTime) < 1000;
				lastClickTime = System.currentTimeMillis();
				((CheckedActivity) mContext).bafflePlate	.setVisibility(View.VISIBLE);
				if (!canClick){
					if(CAMApp.isProjectOpen){
						new QueryAlwayShowProjTask(mContext, null, null).query();//获取可以签到的项目
					}
					mActivity.checkFace(checkType);
				}
			}
		}
	}
	
	/**
	 * 再次打卡触发这个方法
	 */
	public void checkAgain(boolean checkType) {
		((CheckedActivity)mContext).bafflePlate.setVisibility(View.VISIBLE);
		// Unlike the button handler, this path has no permission check and no 1000 ms debounce.
		if(CAMApp.isProjectOpen){
			new QueryAlwayShowProjTask(mContext, null, null).query();//获取可以签到的项目
		}
		mActivity.checkFace(checkType);
	}

	/**
	 * 设置不可用的打卡按钮状态（背景图片）
	 */
	public void checkButtonUnailable() {
		// Both buttons get the checked_btn_bg_p background, the same one setCheckBtnStatus picks
		// when runOut or thanwork is false.
		checkin_btn.setBackgroundResource(R.drawable.checked_btn_bg_p);
		checkout_btn.setBackgroundResource(R.drawable.checked_btn_bg_p);
	}

	private class GoCheckListListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			gotoCheckList(null);
		}
	}
	
	/**
	 * Clears the app's attendance list and item first. Opens CheckListActivity unless CAMApp.isMR
	 * is set and the config default is false, in which case CheckMapActivity opens. turnName is
	 * passed as "turnname" and is null when coming from the status-area tap.
	 */
	public void gotoCheckList(String turnName) {
		
		Intent intent = new Intent();
		app.setDataAttendList(null);
		app.setDataAttend(null);
		if(!CAMApp.isMR ){
			intent.setClass(mContext, CheckListActivity.class);
			intent.putExtra("turnname", turnName);
		}else{
			if(CAMApp.getInstance().getConfigDefaultCheckList()){//打卡记录默认为签到列表
				intent.setClass(mContext, CheckListActivity.class);
				intent.putExtra("turnname", turnName);
			}else{
				intent.setClass(mContext, CheckMapActivity.class);
				intent.putExtra("turnname", turnName);
			}
		}
		intent.putExtra("back", "首页");
		mContext.startActivity(intent);
	}
	
	public RelativeLayout getCheckin_btn() {
		return checkin_btn;
	}
	
	public TextView getCheckedInCount() {
		return checkedInCount;
	}

	/**
	 * These setters replace only the field and leave the inflated layout as it is, so later count
	 * updates go to whatever view was passed in.
	 */
	public void setCheckedInCount(TextView checkedInCount) {
		this.checkedInCount = checkedInCount;
	}

	public TextView getCheckedOutCount() {
		return checkedOutCount;
	}

	public void setCheckedOutCount(TextView checkedOutCount) {
		this.checkedOutCount = checkedOutCount;
	}

	public void setCheckin_btn(RelativeLayout checkin_btn) {
		this.checkin_btn = checkin_btn;
	}

	public RelativeLayout getCheckout_btn() {
		return checkout_btn;
	}

	public void setCheckout_btn(RelativeLayout checkout_btn) {
		this.checkout_btn = checkout_btn;
	}




	public void setCheckTime() {
		// Each time view is shown only when the activity returns a non-empty string. Otherwise it
		// is hidden and cleared so stale text is not left behind.
		workTimeText.setText(CAMApp.worktime);
		if(!StringUtil.isEmpty(mActivity.getCheckinTime())){
			checkinTime.setVisibility(View.VISIBLE);
			checkinTime.setText(mActivity.getCheckinTime());
		}else{
			checkinTime.setVisibility(View.GONE);
			checkinTime.setText("");
		}
		if(!StringUtil.isEmpty(mActivity.getCheckouttime())){
			checkoutTime.setVisibility(View.VISIBLE);
			checkoutTime.setText(mActivity.getCheckouttime());
		}else{
			checkoutTime.setVisibility(View.GONE);
			checkoutTime.setText("");
		}
	}
	
	/**
	 * 描述：设置签到、签退按钮的状态
	 * @param checkin
	 */
	public void setCheckBtnStatus(boolean checkin, boolean runOut, boolean thanwork){
		// Each call adds one to a static counter on CheckedActivity that every card shares. With a
		// count of 2, a check-in call shows "3次", and calling twice for one result counts it
		// twice.
		if(checkin){
			CheckedActivity.checkinCount += 1;
			checkedInCount.setText(CheckedActivity.checkinCount + "次");
			if(runOut){
				// runOut true picks checked_btn_bg and false picks checked_btn_bg_p. thanwork does
				// the same for check-out, and each branch ignores the other flag.
				checkin_btn.setBackgroundResource(R.drawable.checked_btn_bg);
			}else{
				checkin_btn.setBackgroundResource(R.drawable.checked_btn_bg_p);
			}
		}else{
			CheckedActivity.checkOutCount += 1;
			checkedOutCount.setText(CheckedActivity.checkOutCount + "次");
			if(thanwork){
				checkout_btn.setBackgroundResource(R.drawable.checked_btn_bg);
			}else{
				checkout_btn.setBackgroundResource(R.drawable.checked_btn_bg_p);
			}
		}
	}

	/**
	 * In edit mode the grey overlay is shown at alpha 63 of 255, about a quarter opaque. The empty
	 * click listener makes the overlay clickable, so it consumes its taps.
	 */
	public void setEtditModel(boolean isEdit) {
		if(isEdit){
			grey_lay.setVisibility(VISIBLE);
			grey_lay.getBackground().setAlpha(63);
			grey_lay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else {
			grey_lay.setVisibility(GONE);
		}
	}
}
