/*
 * Lets the user edit one staff member's postal code and save it in two asynchronous stages. A save
 * click checks the text and, if it changed, hands it to AlterStaffMagHttp.post with postalHandler.
 * A what of 0 there starts a ProfileSavingAsyncTask that reports to saveHandler, which returns the
 * new value to the caller and finishes. The RowSettringBean stored under "zipcode" in CAMApp's
 * row-setting map decides which buttons show, whether the field is editable and whether a save
 * counts as an audited submission; the handlers update its state afterwards.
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
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 员工邮政编码
 *
 */
public class StaffZipcodeEdittingActivity extends BaseWatcherActivity {	
	private LayoutProportion lp = null;
	private InputMethodManager imm = null;
	
	private RelativeLayout titleLayout = null;
	private ImageView back = null;
	private RelativeLayout backLayout = null;
	private RelativeLayout saveLayout = null;
	private EditText newPostal = null;
	private RelativeLayout staffPostal = null;
	private RelativeLayout probar = null;
	private TextView proText = null;
	private RelativeLayout proHeight = null;	
	
	/**
	 * postalStr holds the text being saved, and both handlers read it again later. oldStr is the
	 * caller's value, or "" when none was passed, so the no-change check always has a string to
	 * compare.
	 */
	private String postalStr = null;
	private String oldStr = null;
	private Button saveBtn;
	private Button repealBtn;
	private TextView reasonTv;
	
	public static final String ZIPCODE = "zipcode";
	private final int STRING_TYPE = 0;
	/**
	 * Null when the map has no "zipcode" entry; initValue and the handlers check for that before
	 * using it.
	 */
	private RowSettringBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff_zipcode_editting);
		bean = (RowSettringBean) CAMApp.getInstance().getRowSettingMap().get(ZIPCODE);
		// initView must run first, because initValue and initEvent use the views it looks up.
		initView();
		initValue();
		initEvent();
	}

	private void initEvent() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(newPostal.getWindowToken(), 0);
				finish();
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(newPostal.getWindowToken(), 0);
				postalStr = newPostal.getText().toString();
				if (postalStr == null) {
					postalStr = "";
				}
				// Only an empty string or exactly six characters passes. For example, "1234" has
				// length 4 and goes to whenFormateError, while "" is accepted so the code can be
				// cleared. If oldStr is "100000", entering "100000" again only shows the no-change
				// toast.
				if (!(postalStr.length() == 0 || postalStr.length() == 6)) {
					whenFormateError();
				} else if (postalStr.equals(oldStr)) {
					whenNoChanges();
				} else {
					alterZipcode();
				}
			}

			private void alterZipcode() {
				JSONObject obj = new JSONObject();
				try {
					obj.put(ZIPCODE, postalStr);
					AlterStaffMagHttp.post(StaffZipcodeEdittingActivity.this,
							postalHandler, obj);
					// The overlay is shown and the button and field made unclickable so a second
					// save cannot start; the failure paths of both handlers undo this.
					probar.setVisibility(View.VISIBLE);
					saveBtn.setClickable(false);
					newPostal.setClickable(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			private void whenNoChanges() {
				Toast.makeText(StaffZipcodeEdittingActivity.this, "您未做任何修改",
						Toast.LENGTH_SHORT).show();
				imm.showSoftInput(newPostal, InputMethodManager.SHOW_FORCED);
			}

			private void whenFormateError() {
				Toast.makeText(StaffZipcodeEdittingActivity.this,
						"错误的格式：您输入的邮政编码不足6位", Toast.LENGTH_SHORT)
						.show();
				imm.showSoftInput(newPostal, InputMethodManager.SHOW_FORCED);
			}
		});
		repealBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The field code comes from bean, and RepealTask reports its outcome to
				// repealHandler.
				new RepealTask(StaffZipcodeEdittingActivity.this, repealHandler, null).repeal(bean.getCode());
			}
		});
	}
	/**
	 * Receives the first-stage result. A what of 0 starts the second stage. Any other value
	 * restores the controls and shows msg.obj as the error, falling back to "保存失败" when it is
	 * empty; a what of 9702 restores the controls without a toast.
	 */
	private Handler postalHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ProfileSavingAsyncTask savingTask = null;
				// The audit flag defaults to false when there is no bean, so such a field is saved
				// directly.
				if (bean != null) {
					savingTask = new ProfileSavingAsyncTask(saveHandler, ZIPCODE,
							postalStr, STRING_TYPE, bean.isaudit());
				} else {
					savingTask = new ProfileSavingAsyncTask(saveHandler, ZIPCODE,
							postalStr, STRING_TYPE, false);
				}
				savingTask.execute(0);
				break;

			default:
				probar.setVisibility(View.GONE);
				saveBtn.setClickable(true);
				newPostal.setClickable(true);
				if (msg.what != 9702) {
					String errMsg = (String) msg.obj;
					if (StringUtil.isEmpty(errMsg)) {
						errMsg = "保存失败";
					}
					Toast.makeText(StaffZipcodeEdittingActivity.this, errMsg,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	/**
	 * On a what of 0, the new code goes back to the caller as the "postalStr" extra with RESULT_OK
	 * before the screen finishes. Any other value keeps the screen open with the controls enabled
	 * again.
	 */
	private Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			probar.setVisibility(View.GONE);
			if (msg.what == 0) {
				Intent postalIntent = new Intent();
				postalIntent.putExtra("postalStr", postalStr);
				setResult(RESULT_OK, postalIntent);
				String title = "保存成功";
				// An audited field stores the new content on the bean and sets state 1, which
				// initValue shows as repeal-only next time; a non-audited field goes to state 0.
				// The toast text follows the same split.
				if (bean != null) {
					if (bean.isaudit()) {
						title = "提交成功";
						bean.setNewContent(postalStr);
						bean.setState(1);
					} else {
						bean.setState(0);
					}
				}
				T.showShort(StaffZipcodeEdittingActivity.this, title);
				finish();
			} else {
				saveBtn.setClickable(true);
				newPostal.setClickable(true);
				Toast.makeText(StaffZipcodeEdittingActivity.this, "保存失败",
						Toast.LENGTH_SHORT).show();
			}
		}

	};
	
	/**
	 * A what of 0 means the repeal succeeded: the caller gets RESULT_OK with "extr_repeal" true,
	 * the bean returns to state 0 and the screen slides out. A what of 1 shows the message in
	 * msg.obj, and any other value does nothing.
	 */
	private Handler repealHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				T.showShort(CAMApp.getInstance(), "撤销成功");
				Intent i=new Intent();
				i.putExtra("extr_repeal", true);
				setResult(RESULT_OK,i);
				if (bean!=null) {
					bean.setState(0);
				}
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case 1:
				String msaString=(String) msg.obj;
				T.showShort(StaffZipcodeEdittingActivity.this, msaString);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void initValue() {
		if (bean != null) {
			// State 0 shows only the save button, labelled for audit or plain saving. State 1
			// shows only the repeal button. State 2 shows both, plus the rejection reason when
			// there is one. Other states keep the layout defaults.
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
			// A non-editable field overrides every state above: both buttons are hidden and the
			// input is disabled.
			if (!bean.isEdit()) {
				saveBtn.setVisibility(View.GONE);
				repealBtn.setVisibility(View.GONE);
				newPostal.setEnabled(false);
			}
		}
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		oldStr = b.getString("postalStr");
        if (oldStr != null) {
        	newPostal.setText(oldStr);
        } else {
        	oldStr = "";
        }
	}

	private void initView() {
		imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		lp = CAMApp.getInstance().getProportion();
		LayoutInflater inflater = LayoutInflater.from(StaffZipcodeEdittingActivity.this);
		// The progress overlay is inflated without a parent and added to the staff_postal
		// container; after that only its visibility changes.
		probar = (RelativeLayout) inflater.inflate(R.layout.progress_profile,
				null);
		Helper.setProgressFor6((ProgressBar) probar.findViewById(R.id.pro_img));
		proText = (TextView) probar.findViewById(R.id.pro_text);
		proText.setText("保存中...");
		proHeight = (RelativeLayout) probar.findViewById(R.id.pro_height);
		proHeight.getLayoutParams().height = lp.progressH;
		proHeight.getLayoutParams().width = lp.progressW;
		
		staffPostal = (RelativeLayout) findViewById(R.id.staff_postal);
		staffPostal.addView(probar);
		titleLayout = (RelativeLayout) findViewById(R.id.postal_title_layout);
		back = (ImageView) findViewById(R.id.postal_back);
		backLayout = (RelativeLayout) findViewById(R.id.postal_back_layout);
		saveLayout = (RelativeLayout) findViewById(R.id.postal_save_layout);
		newPostal = (EditText) findViewById(R.id.postal_new_postal);
		
		saveBtn = (Button) findViewById(R.id.postal_save_btn);
		repealBtn = (Button) findViewById(R.id.postal_repeal_btn);
		reasonTv = (TextView) findViewById(R.id.postal_reject_reason);

		saveLayout.setVisibility(View.GONE);

		titleLayout.getLayoutParams().height = lp.titleH;
		back.getLayoutParams().height = lp.title_backH;
		back.getLayoutParams().width = lp.title_backW;
		newPostal.getLayoutParams().width = lp.staff_nameW;
		newPostal.getLayoutParams().height = lp.staff_nameH;
		saveBtn.getLayoutParams().width = lp.submitW;
		saveBtn.getLayoutParams().height = lp.submitH;
		repealBtn.getLayoutParams().width = lp.submitW;
		repealBtn.getLayoutParams().height = lp.submitH;
	}
	
	/**
	 * The star lets the empty string match, so "" returns true, while "12a" returns false.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen at once and consumes the event, so the default back
		// handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
