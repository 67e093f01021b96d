/*
 * Lets a staff member edit or clear a secondary mobile number, and withdraw a pending change. The
 * save button validates the input, then posts it through AlterStaffMagHttp. A success reply on
 * mobileHandler starts ProfileSavingAsyncTask, whose reply on saveHandler ends the screen. The
 * shared RowSettringBean, looked up under the key "mobile", decides which buttons show and records
 * the new state after a save or withdrawal. The failure paths reset otherMobileStr, hide the
 * progress overlay and make the back area and input clickable again.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AlterStaffMagHttp;
import com.cyvonia.cam.android.phone.asynctask.ProfileSavingAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.RepealTask;
import com.cyvonia.cam.android.phone.modle.RowSettringBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.VerifyPhoneNumUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffOtherMobileEdittingActivity extends BaseWatcherActivity {
	/**
	 * Scaling sizes from CAMApp, applied to view layout params in initView.
	 */
	private LayoutProportion lp = null;
	/** 手机号字段的设置 **/
	private RowSettringBean bean;
	/** 驳回原因 **/
	private TextView reasonTv;
	/** 保存 **/
	private Button saveBtn;
	/** 撤销按钮 **/
	private Button repealBtn;
	private InputMethodManager imm = null;
	private RelativeLayout titleLayout = null;
	private ImageView back = null;
	private RelativeLayout backLayout = null;
	private RelativeLayout saveLayout = null;
	private RelativeLayout newMobile1Layout = null;
	private EditText newMobile1 = null;
	private TextView binding = null;
	private RelativeLayout staffMobile = null;
	private RelativeLayout probar = null;
	private TextView proText = null;
	private RelativeLayout proHeight = null;
	/**
	 * The number passed in by the caller, used to spot an unchanged save; initValue turns null
	 * into "".
	 */
	private String oldStr = null;
	/**
	 * The value being saved, read from the input on each save click and cleared whenever a save
	 * fails.
	 */
	private String otherMobileStr = null;

	public static final String MOBILE = "mobile";// 被修改的内容的key值
	private final int STRING_TYPE = 0;// 给服务器传值的类型
	private final String bingdingText = "绑定手机号：";
	/**
	 * Set by mobileHandler before the profile-saving task is built; alterOtherMobile builds its
	 * own local array.
	 */
	JSONArray array = null;

	/**
	 * 处理保存结果
	 */
	private Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {

			probar.setVisibility(View.GONE);
			int what = msg.what;
			// On success the new number goes back to the caller under "otherMobileStr". An audited
			// field is marked pending (state 1) with the new content; otherwise it returns to
			// state 0.
			if (msg.what == 0) {// 服务器回应成功，修改UI
				Intent intent = new Intent();
				intent.putExtra("otherMobileStr", otherMobileStr);
				StaffOtherMobileEdittingActivity.this.setResult(RESULT_OK,
						intent);
				String toastTips = "保存成功";
				if (bean != null) {
					if (bean.isaudit()) {
						toastTips = "提交成功";
						bean.setNewContent(otherMobileStr);
						bean.setState(1);
					} else {

						bean.setState(0);
					}
				}

				T.showShort(StaffOtherMobileEdittingActivity.this,
						toastTips);
				StaffOtherMobileEdittingActivity.this.finish();
			} else {
				// Resetting the value and re-enabling input lets the user edit and try again.
				otherMobileStr = "";
				backLayout.setClickable(true);
				newMobile1.setClickable(true);
				Toast.makeText(StaffOtherMobileEdittingActivity.this, "保存失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 发送请求给服务器，保存信息
	 */
	private Handler mobileHandler = new Handler() {
		public void handleMessage(Message msg) {

			int what = msg.what;
			// A success reply from the first request triggers the second step, which saves the
			// value as a one-element JSON array.
			if (msg.what == 0) {

				try {
					array = new JSONArray();
					array.put(0, otherMobileStr);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				ProfileSavingAsyncTask profileSavingAsyncTask = null;
				if (bean != null) {
					// The audit flag decides whether the profile task submits for review; with no
					// field settings it saves directly.
					profileSavingAsyncTask = new ProfileSavingAsyncTask(
							saveHandler, MOBILE, array.toString(),
							STRING_TYPE, bean.isaudit());
				} else {
					profileSavingAsyncTask = new ProfileSavingAsyncTask(
							saveHandler, MOBILE, array.toString(),
							STRING_TYPE, false);
				}
				profileSavingAsyncTask.execute(0);

			} else {
				otherMobileStr = "";
				probar.setVisibility(View.GONE);
				backLayout.setClickable(true);
				newMobile1.setClickable(true);
				switch (msg.what) {
				// Code 9702 shows no toast; any other failure shows the server's message, or a
				// default when it is empty.
				case 9702:
					break;
				default:
					String str = (String) msg.obj;
					if (StringUtil.isEmpty(str)) {
						str = "保存失败";
					}
					Toast.makeText(StaffOtherMobileEdittingActivity.this, str,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

		}
	};
	/**
	 * Handles the withdrawal reply: 0 returns state 0 and finishes with an "extr_repeal" result,
	 * and 1 shows the returned message.
	 */
	private Handler repealHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				T.showShort(CAMApp.getInstance(), "撤销成功");
				Intent intent = new Intent();
				intent.putExtra("extr_repeal", true);
				setResult(RESULT_OK, intent);
				if(bean!=null){
					bean.setState(0);
				}
				StaffOtherMobileEdittingActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case 1:
				T.showShort(StaffOtherMobileEdittingActivity.this,
						(String) msg.obj);
				break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff_other_mobile_editting);
		// The field settings must be loaded before initValue, which reads them; initView runs
		// first because initValue writes to the views it assigns.
		bean = (RowSettringBean) CAMApp.getInstance().getRowSettingMap().get(MOBILE);
		initView();// 初始化View
		initValue();// 初始化数据
		initEvent();
	}

	private void initEvent() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				imm.hideSoftInputFromWindow(newMobile1.getWindowToken(), 0);
				finish();
			}

		});
		/**
		 * 点击保存按钮(即发送修改手机号)
		 */
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(newMobile1.getWindowToken(), 0);
				// An empty entry is allowed and saves a cleared number. For example, clearing a
				// loaded "13800000000" sends "", but clearing when oldStr is already "" only
				// reports no changes.
				otherMobileStr = newMobile1.getText().toString();
				if (otherMobileStr == null) {
					otherMobileStr = "";
				}
				if (otherMobileStr.length() == 0
						|| VerifyPhoneNumUtil.isMobileNO(otherMobileStr)) {
					// Equal to the loaded value, so no request is sent; the keyboard is shown
					// again so the user can keep editing.
					if (otherMobileStr.equals(oldStr)) {
						whenNoChanges();
						return;

					} else {

						alterOtherMobile();

					}
				} else {
					whenFormateError();
				}

			}

			/**
			 * 发送请求给服务器，保存信息
			 */
			private void alterOtherMobile() {

				// Request body has the form {"mobile": [number]}, keyed by the same field name as
				// MOBILE.
				JSONObject object = new JSONObject();

				JSONArray array = new JSONArray();
				try {
					array.put(0, otherMobileStr);
					object.put("mobile", array);

					AlterStaffMagHttp.post(StaffOtherMobileEdittingActivity.this,
							mobileHandler, object);
					// The overlay is shown and the back area and input are made unclickable until
					// a handler reports the result.
					probar.setVisibility(View.VISIBLE);
					backLayout.setClickable(false);
					newMobile1.setClickable(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				imm.hideSoftInputFromWindow(newMobile1.getWindowToken(), 0);
			}

			private void whenNoChanges() {
				Toast.makeText(StaffOtherMobileEdittingActivity.this,
						"您未做任何修改", Toast.LENGTH_SHORT).show();

				imm.showSoftInput(newMobile1, InputMethodManager.SHOW_FORCED);

			}

			private void whenFormateError() {
				Toast.makeText(StaffOtherMobileEdittingActivity.this,
						"错误的格式，请重新输入", Toast.LENGTH_SHORT).show();
				imm.showSoftInput(newMobile1, InputMethodManager.SHOW_FORCED);
			}
		});
		repealBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sends the field code of the loaded settings to withdraw the pending change.
				RepealTask repealTask = new RepealTask(
						StaffOtherMobileEdittingActivity.this, repealHandler, null);
				repealTask.repeal(bean.getCode());
			}
		});
	}

	private void initValue() {
		if (bean != null) {
			// State 0 means editable, with a label based on the audit flag. State 1 means awaiting
			// review, so only withdrawal is offered. State 2 means rejected: it shows any reason
			// and offers both resubmitting and withdrawal.
			switch (bean.getState()) {
			case 0:
				saveBtn.setVisibility(View.VISIBLE);
				repealBtn.setVisibility(View.GONE);

				if (bean.isaudit()) {
					saveBtn.setText("提交审核");
				} else {
					saveBtn.setText("保存");
				}
				break;
			case 1:
				saveBtn.setVisibility(View.GONE);
				repealBtn.setVisibility(View.VISIBLE);
				break;
			case 2:
				if (!StringUtil.isEmpty(bean.getReason())) {
					reasonTv.setText("驳回原因："+bean.getReason());
					reasonTv.setVisibility(View.VISIBLE);

				}
				saveBtn.setText("提交审核");
				saveBtn.setVisibility(View.VISIBLE);
				repealBtn.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		// A read-only field hides both buttons and disables the input, whatever the state.
		if (!bean.isEdit()) {
			saveBtn.setVisibility(View.GONE);
			repealBtn.setVisibility(View.GONE);
			newMobile1.setEnabled(false);
		}
		}
		// The caller's extras give the bound number to display and the current secondary number.
		Bundle bundle = getIntent().getExtras();
		binding.setText(bingdingText + bundle.getString("mobileStr"));
		oldStr = bundle.getString("otherMobileStr");
		if (oldStr != null) {
			newMobile1.setText(oldStr);
		} else {
			oldStr = "";
		}
	}

	private void initView() {
		imm = (InputMethodManager) this.getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		lp = CAMApp.getInstance().getProportion();
		// The progress overlay is inflated on its own and added over the root layout, then toggled
		// by visibility instead of being recreated.
		probar = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.progress_profile, null);
		Helper.setProgressFor6((ProgressBar) probar.findViewById(R.id.pro_img));
		proText = (TextView) probar.findViewById(R.id.pro_text);
		proText.setText("保存中...");
		proHeight = (RelativeLayout) probar.findViewById(R.id.pro_height);
		proHeight.getLayoutParams().height = lp.progressH;
		proHeight.getLayoutParams().width = lp.progressW;
		staffMobile = (RelativeLayout) findViewById(R.id.staff_other_mobile_editing);
		staffMobile.addView(probar);
		titleLayout = (RelativeLayout) findViewById(R.id.staff_mobile_title_layout);
		back = (ImageView) findViewById(R.id.staff_mobile_back);
		backLayout = (RelativeLayout) findViewById(R.id.staff_mobile_back_layout);
		saveLayout = (RelativeLayout) findViewById(R.id.staff_mobile_save_layout);
		binding = (TextView) findViewById(R.id.staff_mobile_bingding_mobile);
		newMobile1Layout = (RelativeLayout) findViewById(R.id.staff_mobile_other_no1_layout);
		reasonTv = (TextView) findViewById(R.id.staff_mobile_reject_reason);
		saveBtn = (Button) findViewById(R.id.staff_mobile_save_btn);
		repealBtn = (Button) findViewById(R.id.staff_mobile_repeal_btn);
		// The title bar's save area is hidden; saving is done only through the bottom button.
		saveLayout.setVisibility(View.GONE);
		newMobile1 = (EditText) findViewById(R.id.staff_mobile_new_mobile1);
		titleLayout.getLayoutParams().height = lp.titleH;
		back.getLayoutParams().height = lp.title_backH;
		back.getLayoutParams().width = lp.title_backW;
		newMobile1.getLayoutParams().width = lp.staff_mobileW;
		newMobile1.getLayoutParams().height = lp.staff_mobileH;

		saveBtn.getLayoutParams().width = lp.submitW;
		saveBtn.getLayoutParams().height = lp.submitH;
		repealBtn.getLayoutParams().width = lp.submitW;
		repealBtn.getLayoutParams().height = lp.submitH;

	}

	/**
	 * Matches 11-digit numbers with the listed 13, 15 and 18 prefixes, or landlines written as a
	 * 3-digit area code plus 8 digits or a 4-digit area code plus 7 digits. matches() needs the
	 * whole string to fit one pattern, and any exception, such as from null input, gives false.
	 */
	public static boolean checkMobileNumber(String mobileNumber) {
		boolean flag = false;
		try {
			Pattern regex = Pattern
					.compile("^(((13[0-9])|(15([0-3]|[5-9]))|(18[0,5-9]))\\d{8})|(0\\d{2}-\\d{8})|(0\\d{3}-\\d{7})$");
			Matcher matcher = regex.matcher(mobileNumber);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the keyboard and finishes without setting a result, which drops any unsaved
		// input.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			imm.hideSoftInputFromWindow(newMobile1.getWindowToken(), 0);
			StaffOtherMobileEdittingActivity.this.finish();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
