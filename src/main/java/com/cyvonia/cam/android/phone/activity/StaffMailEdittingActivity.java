/*
 * Edits the staff email field and saves it in two stages. First AlterStaffMagHttp posts the value,
 * and its reply lands in mailHandler; a success there starts ProfileSavingAsyncTask, whose reply
 * lands in saveHandler, which returns the value to the caller and closes the screen. A
 * RowSettringBean taken from the app-wide row-setting map under the email key decides which
 * buttons show, whether saving is labelled as an audit submission, and whether the field can be
 * edited at all. The handlers share mailStr, bean and the progress overlay. The save button and
 * the input stay unclickable while a request is pending.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AlterStaffMagHttp;
import com.cyvonia.cam.android.phone.asynctask.ProfileSavingAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.RepealTask;
import com.cyvonia.cam.android.phone.modle.RowSettringBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑邮箱
 * 
 * <br>类名称：StaffMailEdittingActivity
 */
public class StaffMailEdittingActivity extends BaseWatcherActivity {

	/**
	 * Used as the key for the row-setting lookup, as the JSON parameter name in the HTTP post, and
	 * as the field name given to ProfileSavingAsyncTask.
	 */
	public static final String EMAIL = "email";

	private LayoutProportion lp = null;
	private InputMethodManager imm = null;

	private RelativeLayout staff_mail_editting = null;

	private RelativeLayout titleLayout = null;
	private RelativeLayout backLayout = null;
	private ImageView back = null;
	private RelativeLayout saveLayout = null;
	private Button repealBtn;

	// 输入框
	private EditText newMail = null;
	// 输入上限
	private TextView remainWord = null;

	private RelativeLayout probar = null;
	private TextView proText = null;
	private RelativeLayout proHeight = null;

	// 保存按钮
	private Button saveBtn = null;
	// 原邮箱
	private String oldStr = null;
	/**
	 * Captured when save is clicked and read again by mailHandler and saveHandler after the
	 * asynchronous calls finish, so those handlers send and return the text as it was at click
	 * time.
	 */
	private String mailStr = null;
	private TextView reasonTv;
	/**
	 * Null when the row-setting map holds no entry under EMAIL; initValue then skips all
	 * button-state logic, and saves run with the audit flag false.
	 */
	private RowSettringBean bean;

	// 字符串型
	private final int STRING_TYPE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff_mail_editting);
		// Fetched before initValue, which reads it; initView must run before initValue and
		// initEvent, because both use the views it looks up.
		bean = (RowSettringBean) CAMApp.getInstance().getRowSettingMap().get(EMAIL);
		initView();
		initValue();
		initEvent();
	}

	// 添加监听器
	private void initEvent() {
		// 监听输入框内容的变化，并设置剩余字数
		newMail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					int length = s.toString().length();
					// Shows 200 minus the current length, so a 15-character address shows 185;
					// this code applies no cap itself, so the counter goes negative past 200.
					remainWord.setText(String.valueOf(200 - length));
				}
			}
		});

		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(newMail.getWindowToken(), 0);
				finish();
			}
		});

		saveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(newMail.getWindowToken(), 0);
				mailStr = newMail.getText().toString();

				if (mailStr == null) {
					mailStr = "";
				}
				// Empty text is accepted, which lets the user clear the email; any other text must
				// pass CustomerToolKit.isEmail. Text equal to the original sends no request, e.g.
				// an empty field when there was no original email.
				if (mailStr.length() == 0 || CustomerToolKit.isEmail(mailStr)) {
					if (mailStr.equals(oldStr)) {
						whenNoChanges();
					} else {
						alterMail();
					}
				} else {
					whenFormatError();
				}
			}

			// Sends {"email": text}, then shows the overlay and blocks further clicks until
			// mailHandler or saveHandler re-enables them; if the JSON put throws, the UI is left
			// unchanged.
			private void alterMail() {
				JSONObject params = new JSONObject();
				try {
					params.put(EMAIL, mailStr);
					AlterStaffMagHttp.post(StaffMailEdittingActivity.this, mailHandler, params);
					probar.setVisibility(View.VISIBLE);
					saveBtn.setClickable(false);
					newMail.setClickable(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			private void whenNoChanges() {
				Toast.makeText(StaffMailEdittingActivity.this, "您未做任何修改", 0).show();
				// Flag 2 is InputMethodManager.SHOW_FORCED, which reopens the keyboard so the user
				// can correct the input.
				imm.showSoftInput(newMail, 2);
			}

			private void whenFormatError() {
				Toast.makeText(StaffMailEdittingActivity.this, "错误的格式，请重新输入", 0).show();
				imm.showSoftInput(newMail, 2);
			}
		});

		repealBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The result is delivered to repealHandler.
				new RepealTask(StaffMailEdittingActivity.this, repealHandler, null).repeal(bean.getCode());
			}
		});

	}

	/**
	 * Code 0 means the HTTP post succeeded. It starts the profile save with the bean's audit flag,
	 * or false without a bean, and leaves the overlay showing for saveHandler to hide. Any other
	 * code ends the flow: it hides the overlay, re-enables input, and shows msg.obj or a default
	 * failure text, except that code 9702 shows no toast.
	 */
	private Handler mailHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ProfileSavingAsyncTask saveTask = null;
				if (bean != null) {
					saveTask = new ProfileSavingAsyncTask(saveHandler, EMAIL, mailStr, STRING_TYPE, bean.isaudit());
				} else {
					saveTask = new ProfileSavingAsyncTask(saveHandler, EMAIL, mailStr, STRING_TYPE, false);
				}
				saveTask.execute(STRING_TYPE);
				break;
			default:
				probar.setVisibility(View.GONE);
				saveBtn.setClickable(true);
				newMail.setClickable(true);
				if (msg.what != 9702) {
					String errorMsg = (String) msg.obj;
					if (StringUtil.isEmpty(errorMsg)) {
						errorMsg = "保存失败";
					}
					Toast.makeText(StaffMailEdittingActivity.this, errorMsg, 0).show();
				}
				break;
			}
		}
	};

	/**
	 * Hides the overlay for every outcome. On 0 it returns the new email under "mailStr" with
	 * RESULT_OK. In audit mode it marks the bean state 1 and stores the pending content with a
	 * "submitted" message; otherwise it sets state 0 and shows "saved". Other codes re-enable
	 * input and show a failure toast.
	 */
	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			probar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				Intent intent = new Intent();
				intent.putExtra("mailStr", mailStr);
				setResult(RESULT_OK, intent);
				String msgSuccess = "保存成功";
				if (bean != null) {
					if (bean.isaudit()) {
						msgSuccess = "提交成功";
						bean.setState(1);
						bean.setNewContent(mailStr);
					} else {
						bean.setState(0);
					}
				}
				T.showShort(StaffMailEdittingActivity.this, msgSuccess);
				finish();
				break;
			default:
				saveBtn.setClickable(true);
				newMail.setClickable(true);
				Toast.makeText(StaffMailEdittingActivity.this, "保存失败", 0).show();
				break;
			}
		}
	};
	/**
	 * Code 0 returns RESULT_OK with extr_repeal set to true, resets the bean to state 0, and
	 * closes with a slide animation. Code 1 shows the message text from msg.obj; other codes are
	 * ignored.
	 */
	private Handler repealHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String repeatMsg = "撤销成功";

				// The application context is used because the activity finishes immediately after
				// this call.
				T.showShort(CAMApp.getInstance(), repeatMsg);
				Intent data = new Intent();
				data.putExtra("extr_repeal", true);
				setResult(RESULT_OK, data);
				if (bean != null) {
					bean.setState(0);
				}
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case 1:
				T.showShort(StaffMailEdittingActivity.this, (String) msg.obj);
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * State 0 shows only save, labelled by the audit flag. State 1 shows only the revoke button.
	 * State 2 shows any rejection reason and both buttons. A non-editable bean then hides both
	 * buttons and disables the field, whatever the state.
	 */
	private void initValue() {
		if (bean != null) {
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
			if (!bean.isEdit()) {
				saveBtn.setVisibility(View.GONE);
				repealBtn.setVisibility(View.GONE);
				newMail.setEnabled(false);
			}
		}
		// 获取intent
		Intent it = getIntent();
		// 取出来
		Bundle bundle = it.getExtras();
		// A null extra becomes the empty string, so the equality check in the save click still
		// works.
		oldStr = bundle.getString("mailStr");
		if (oldStr != null) {
			// 设置邮箱输入框
			newMail.setText(oldStr);
			// Set by hand because the TextWatcher is only attached later in initEvent, so setText
			// here does not update the counter.
			remainWord.setText(String.valueOf(200 - oldStr.length()));
		} else {
			oldStr = "";
		}
	}

	// 初始化控件
	private void initView() {
		lp = CAMApp.getInstance().getProportion();
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The progress overlay is added over the root layout at fill-parent size; the save flow
		// toggles its visibility.
		probar = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.progress_profile, null);
		ProgressBar img = (ProgressBar) probar.findViewById(R.id.pro_img);
		Helper.setProgressFor6(img);

		proText = (TextView) probar.findViewById(R.id.pro_text);
		proText.setText("保存中...");
		proHeight = (RelativeLayout) probar.findViewById(R.id.pro_height);
		// Sizes come from the app-wide proportion object rather than from the layout file.
		proHeight.getLayoutParams().height = lp.progressH;
		proHeight.getLayoutParams().width = lp.progressW;

		staff_mail_editting = (RelativeLayout) findViewById(R.id.staff_mail_editing);
		staff_mail_editting.addView(probar, Helper.fillparent);

		saveBtn = (Button) findViewById(R.id.mail_save_btn);
		repealBtn = (Button) findViewById(R.id.mail_repeal_btn);
		reasonTv = (TextView) findViewById(R.id.mail_reject_reason);
		titleLayout = (RelativeLayout) findViewById(R.id.mail_title_layout);
		back = (ImageView) findViewById(R.id.mail_back);
		backLayout = (RelativeLayout) findViewById(R.id.mail_back_layout);
		saveLayout = (RelativeLayout) findViewById(R.id.mail_save_layout);
		newMail = (EditText) findViewById(R.id.mail_new_mail);
		remainWord = (TextView) findViewById(R.id.mail_remaining_words);
		remainWord.setText("200");
		saveLayout.setVisibility(View.GONE);

		saveBtn.getLayoutParams().width = lp.submitW;
		saveBtn.getLayoutParams().height = lp.submitH;
		repealBtn.getLayoutParams().width = lp.submitW;
		repealBtn.getLayoutParams().height = lp.submitH;

		titleLayout.getLayoutParams().height = lp.titleH;
		back.getLayoutParams().height = lp.title_backH;
		back.getLayoutParams().width = lp.title_backW;

		newMail.getLayoutParams().width = lp.staff_nameW;
		int screenH = DensityUtil.getScreenHeight(this);
		int tempH = screenH - lp.titleH;
		// The field gets at least a quarter of the screen below the title bar, e.g. (1920 - 144) /
		// 4 = 444 pixels; Math.max stops the value going negative.
		int minHeight = Math.max(0, tempH / 4);
		newMail.setMinHeight(minHeight);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true so the default back handling does not also run; unlike the back button,
		// this path does not hide the keyboard first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
