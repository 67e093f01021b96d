/*
 * Edits a staff fax number as three fields (area code, number, extension) and saves it in two
 * network steps, or withdraws a pending audited change. onCreate first fetches the shared
 * RowSettringBean stored under "fax", then initView, initValue and initEvent must run in that
 * order because the later two use the views and the bean. Saving validates the input and posts the
 * new Tel through AlterStaffMagHttp to faxHandler; success there starts ProfileSavingAsyncTask,
 * which reports to saveHandler, and saveHandler returns the new parts to the caller and updates
 * the bean's state. The repeal button runs RepealTask, whose outcome reaches repealHandler.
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

import com.cyvonia.cam.android.communication.bean.Tel;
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
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffFaxEdittingActivity extends BaseWatcherActivity {

	private LayoutProportion lp = null;
	private InputMethodManager imm = null;// 收键盘

	private RelativeLayout staff_fax_editting = null;
	private RelativeLayout titleLayout = null;
	private RelativeLayout backLayout = null;
	private ImageView back;
	private RelativeLayout saveLayout = null;
	private Button saveBtn;
	private Button repealBtn;
	private TextView reasonTv;
	private RelativeLayout centerLayout = null;
	private EditText acode = null;
	private RelativeLayout acodeLine = null;
	private EditText number = null;
	private RelativeLayout numberLine = null;
	private EditText extension = null;

	private RelativeLayout probar = null;

	private TextView proText = null;
	private RelativeLayout proHeight = null;
	private Tel fax = null;

	private String regionCode = null;
	private String phoneNumber = null;
	private String extCode = null;
	/**
	 * Key used for the bean in the app's row-setting map, for the JSON field sent to the server
	 * and as the field name given to the save task.
	 */
	public static final String FAX = "fax";
	private String faxStr = null;
	/**
	 * The three values below come from the caller; after initValue none is null, which lets the
	 * save click compare them with equals.
	 */
	private String oldStr = null;
	private String mFaxAC = null;
	private String mFaxNO = null;
	private String mFaxEX = null;
	/**
	 * Passed unchanged as the type argument of ProfileSavingAsyncTask.
	 */
	private final int TEL_TYPE = 1;
	/**
	 * May be null when the map has no fax entry; initValue, saveHandler, faxHandler and
	 * repealHandler then skip their state logic.
	 */
	private RowSettringBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff_fax_editting);
		// Must be loaded before initValue, which picks the button set from this bean's state.
		bean = (RowSettringBean) CAMApp.getInstance().getRowSettingMap()
				.get(StaffFaxEdittingActivity.FAX);
		initView();
		initValue();
		initEvent();

	}

	private void initEvent() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard for each of the three fields, since any of them may hold
				// focus.
				imm.hideSoftInputFromWindow(acode.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(number.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(extension.getWindowToken(), 0);
				finish();
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(acode.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(number.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(extension.getWindowToken(), 0);
				regionCode = acode.getText().toString();
				phoneNumber = number.getText().toString();
				extCode = extension.getText().toString();
				if (null == regionCode) {
					regionCode = "";
				}
				if (null == phoneNumber) {
					phoneNumber = "";
				}
				if (null == extCode) {
					extCode = "";
				}
				// Accepts either all three fields empty, which submits an empty fax, or input that
				// passes checkTelNumber; for example, area 010 with number 12345678 has combined
				// length 11 and passes.
				if ((0 == regionCode.length() && 0 == phoneNumber.length() && 0 == extCode
						.length())
						|| checkTelNumber(regionCode, phoneNumber, extCode)) {
					// Unchanged input only shows a warning; the comparison works even when the
					// caller sent no value, because initValue replaced null originals with empty
					// strings.
					if (regionCode.equals(mFaxAC) && phoneNumber.equals(mFaxNO)
							&& extCode.equals(mFaxEX)) {
						whenNochanges();
					} else {
						alterFax();
					}
				} else {
					whenFormatError();
				}
			}

			private void alterFax() {
				// Kept in a field so that faxHandler can hand the same Tel to the save task after
				// the first request succeeds.
				fax = new Tel();
				// The country code is fixed at 86; only the other three parts come from input.
				fax.setCountryCode("86");
				fax.setAreaCode(regionCode);
				fax.setNumber(phoneNumber);
				fax.setExtension(extCode);
				JSONObject json = new JSONObject();
				try {
					json.put(FAX, fax.toJSON());
					AlterStaffMagHttp.post(StaffFaxEdittingActivity.this,
							faxHandler, json);
					// Shows the progress overlay and disables the save button and fields until a
					// handler reports back; the failure paths of saveHandler and faxHandler enable
					// them again.
					probar.setVisibility(View.VISIBLE);
					saveBtn.setClickable(false);
					acode.setClickable(false);
					number.setClickable(false);
					extension.setClickable(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			private void whenNochanges() {
				Toast.makeText(StaffFaxEdittingActivity.this, "您未做任何修改",
						Toast.LENGTH_SHORT).show();
				// Forces the keyboard back onto the number field so the user can retry.
				imm.showSoftInput(number, InputMethodManager.SHOW_FORCED);
			}

			private void whenFormatError() {
				Toast.makeText(StaffFaxEdittingActivity.this, "错误的格式，请重新输入",
						Toast.LENGTH_SHORT).show();
				imm.showSoftInput(number, InputMethodManager.SHOW_FORCED);
			}
		});

		repealBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Withdraws the pending change identified by the bean's code; the result arrives
				// in repealHandler.
				new RepealTask(StaffFaxEdittingActivity.this, repealHandler,
						null).repeal(bean.getCode());
			}
		});
	}

	private void initValue() {
		if (null != bean) {
			// State 0 allows saving, labelled as a submission when audit is required; 1 allows
			// only withdrawal; 2 shows the rejection reason and offers both resubmit and withdraw;
			// other states keep the layout defaults.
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
					reasonTv.setText("驳回原因：" + bean.getReason());
					reasonTv.setVisibility(View.VISIBLE);
				}
				saveBtn.setText("提交审核");
				saveBtn.setVisibility(View.VISIBLE);
				repealBtn.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
			// A non-editable row overrides the state choice: both buttons hide and the fields are
			// disabled.
			if (!bean.isEdit()) {
				saveBtn.setVisibility(View.GONE);
				repealBtn.setVisibility(View.GONE);
				acode.setEnabled(false);
				number.setEnabled(false);
				extension.setEnabled(false);
			}
		}
		// Expects the launching intent to carry extras; each part may be absent, in which case its
		// field stays blank and the stored copy becomes an empty string.
		Bundle bundle = getIntent().getExtras();
		mFaxAC = bundle.getString("mFaxAC");
		mFaxNO = bundle.getString("mFaxNO");
		mFaxEX = bundle.getString("mFaxEX");
		oldStr = mFaxAC + mFaxNO + mFaxEX;
		if (mFaxAC != null) {
			acode.setText(mFaxAC); // 区号
		} else {
			mFaxAC = "";
		}
		if (mFaxNO != null) {
			number.setText(mFaxNO);// 号码
		} else {
			mFaxNO = "";
		}
		if (mFaxEX != null) {
			extension.setText(mFaxEX);
		} else {
			mFaxEX = "";
		}
	}

	private void initView() {
		lp = CAMApp.getInstance().getProportion();
		imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The progress overlay is inflated separately and appended to the root layout, so alterFax
		// can show it over the form and the handlers can hide it.
		probar = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.progress_profile, null);
		Helper.setProgressFor6((ProgressBar) probar
				.findViewById(R.id.pro_img));
		proText = (TextView) probar.findViewById(R.id.pro_text);
		proText.setText("保存中...");
		proHeight = (RelativeLayout) probar.findViewById(R.id.pro_height);
		proHeight.getLayoutParams().height = lp.progressH;
		proHeight.getLayoutParams().width = lp.progressW;

		staff_fax_editting = (RelativeLayout) findViewById(R.id.staff_fax_editting);
		staff_fax_editting.addView(probar);
		titleLayout = (RelativeLayout) findViewById(R.id.fax_title_layout);
		back = (ImageView) findViewById(R.id.fax_back);
		backLayout = (RelativeLayout) findViewById(R.id.fax_back_layout);
		saveLayout = (RelativeLayout) findViewById(R.id.fax_save_layout);
		saveLayout.setVisibility(View.GONE);
		saveBtn = (Button) findViewById(R.id.fax_save_btn);
		repealBtn = (Button) findViewById(R.id.fax_repeal_btn);
		reasonTv = (TextView) findViewById(R.id.fax_reject_reason);
		centerLayout = (RelativeLayout) findViewById(R.id.fax_center_layout);
		acode = (EditText) findViewById(R.id.fax_acode);
		acodeLine = (RelativeLayout) findViewById(R.id.fax_acode_line);
		number = (EditText) findViewById(R.id.fax_number);
		numberLine = (RelativeLayout) findViewById(R.id.fax_number_line);
		extension = (EditText) findViewById(R.id.fax_extension);

		// Sizes come from the app-wide LayoutProportion rather than from the layout file.
		titleLayout.getLayoutParams().height = lp.titleH;
		back.getLayoutParams().height = lp.title_backH;
		back.getLayoutParams().width = lp.title_backW;
		saveBtn.getLayoutParams().width = lp.submitW;
		saveBtn.getLayoutParams().height = lp.submitH;
		repealBtn.getLayoutParams().width = lp.submitW;
		repealBtn.getLayoutParams().height = lp.submitH;
		centerLayout.getLayoutParams().height = lp.office_phone_centerH;

		acode.getLayoutParams().width = lp.office_phone_acodeW;
		extension.getLayoutParams().width = lp.office_phone_acodeW;
		number.getLayoutParams().width = lp.office_phone_numberW;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setResult, so the caller gets no new fax values.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 传真号码与手机号码判断
	public static boolean checkTelNumber(String acode, String number,
			String extension) {
		// All three parts must be digits only, and [0-9]* also accepts empty strings; only the
		// combined length of area code and number is bounded, to 7 through 12. For example, 0755
		// plus 1234567 is 11 and passes, while 12 plus 3456 is 6 and fails; extension length is
		// not checked.
		if (isNumeric(acode) && isNumeric(number) && isNumeric(extension)
				&& (acode.length() + number.length() < 13)
				&& (acode.length() + number.length() > 6)) {
			return true;
		}
		return false;

	}

	public static boolean isNumeric(String str) {
		// The pattern is compiled on each call, and matches requires the whole string to be
		// digits.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	private Handler saveHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Hides the overlay first, for both outcomes.
			probar.setVisibility(View.GONE);
			if (msg.what == 0) { // 成功
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				// Returns the saved parts under the same keys that initValue reads at start.
				extras.putString("mFaxNO", phoneNumber);
				extras.putString("mFaxEX", extCode);
				extras.putString("mFaxAC", regionCode);
				intent.putExtras(extras);
				setResult(RESULT_OK, intent);
				String msgStr = "保存成功";
				if (null != bean) {
					// With audit, the change is pending: the bean keeps the new text and moves to
					// state 1, which initValue shows as withdraw-only; without audit it returns to
					// state 0.
					if (bean.isaudit()) {
						msgStr = "提交成功";
						Tel tel = new Tel();
						tel.setAreaCode(regionCode);
						tel.setNumber(phoneNumber);
						tel.setExtension(extCode);
						bean.setNewContent(tel.toString());
						bean.setState(1);
					} else {
						bean.setState(0);
					}
				}
				T.showShort(StaffFaxEdittingActivity.this, msgStr);
				finish();
			} else {
				saveBtn.setClickable(true);
				acode.setClickable(true);
				number.setClickable(true);
				extension.setClickable(true);
				// The failure text comes from msg.obj, falling back to a generic message when it
				// is empty.
				String msgStr = (String) msg.obj;
				if (StringUtil.isEmpty(msgStr)) {
					msgStr = "保存失败";
				}
				Toast.makeText(StaffFaxEdittingActivity.this, msgStr,
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	private Handler faxHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Code 0 means the first post succeeded, so the profile save starts with the bean's
			// audit flag, or false when there is no bean.
			switch (msg.what) {
			case 0:
				ProfileSavingAsyncTask async = null;
				if (null != bean) {
					async = new ProfileSavingAsyncTask(saveHandler, FAX, fax,
							TEL_TYPE, bean.isaudit());
				} else {
					async = new ProfileSavingAsyncTask(saveHandler, FAX, fax,
							TEL_TYPE, false);
				}
				async.execute(0);
				break;

			default:
				probar.setVisibility(View.GONE);
				saveBtn.setClickable(true);
				acode.setClickable(true);
				number.setClickable(true);
				extension.setClickable(true);
				// Any other code enables the controls again; every code except 9702 also shows a
				// generic failure toast.
				if (msg.what != 9702) {
					Toast
							.makeText(StaffFaxEdittingActivity.this, "保存失败",
									Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	private Handler repealHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// On success the caller gets extr_repeal set to true and the bean returns to state
				// 0, so a reopened screen offers saving again.
				T.showShort(CAMApp.getInstance(), "撤销成功");
				Intent intent = new Intent();
				intent.putExtra("extr_repeal", true);
				setResult(RESULT_OK, intent);
				if (null != bean) {
					bean.setState(0);
				}
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case 1:
				// Code 1 shows the text in msg.obj and keeps the screen open; other codes do
				// nothing here.
				T.showShort(StaffFaxEdittingActivity.this,
						(String) msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
