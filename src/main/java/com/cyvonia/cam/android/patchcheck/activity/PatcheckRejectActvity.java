package com.cyvonia.cam.android.patchcheck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchcheck.task.PatcheckAuditTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class PatcheckRejectActvity extends BaseWatcherActivity {
	private RelativeLayout layout = null;
	private RelativeLayout titleLayout = null;
	private TextView title = null;
	private RelativeLayout body = null;
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	private RelativeLayout rightLayout = null;
	private ImageView rightIcon = null;
	private final String TITLE = "驳回原因";
	private final String BACK = "返回";
	private LayoutProportion lp = null;
	private View progressbar = null;
	private RelativeLayout pbLayout = null;
	private TextView pbText = null;

	private View bodyView = null;
	private InstantAutoComplete reject = null;
	private Button sure = null;

	private InputMethodManager imm = null;

	private ArrayAdapter<String> reasonAdapter;

	private ArrayList<String> historyList;
	private EditHistoryDB dbHelper;
	private Handler delayShowHistoryHandler = new Handler();
	private Patcheck mPatcheck;
	private ArrayList<String> ccs;
	private ArrayList<String> idList=new ArrayList<String>();
	private int function;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//改变沉浸式状体栏的颜色
				CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		CAMApp m = (CAMApp) this.getApplication();
		// The history helper is fetched per tenant, so reason suggestions are kept apart for each
		// tenant.
		dbHelper = m.getHistoryDbHelper(m.getTenant());
		Intent intent = getIntent();
		ccs = intent.getStringArrayListExtra("ccs");
		// A null record switches every later step to batch mode, which uses idList instead.
		mPatcheck = (Patcheck) intent.getSerializableExtra("object");
		// Defaults to -1 when the caller passes no function, and AuditHandler then skips the
		// broadcast and count update.
		function = intent.getIntExtra("function", -1);
		idList=intent.getStringArrayListExtra("ids");
		setContentView(R.layout.navigation_bar);
		// This must run before initBody, which reads lp and adds its views into body; both are set
		// here.
		initNavigationBar();
		initBody();

		listener();
		// imm is only assigned inside initBody, so this call has to come after it.
		imm.showSoftInput(reject, InputMethodManager.SHOW_FORCED);
	}

	private void listener() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Helper.hideInputMethod(PatcheckRejectActvity.this, reject);
				PatcheckRejectActvity.this.finish();
			}
		});

		reject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the field reopens the history dropdown even after it was dismissed.
				showHistoryReason();
			}

		});

		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reasonStr = reject.getText().toString();
				// The check uses the untrimmed text, so whitespace-only input passes here and is
				// sent, but it is not stored in history because its trimmed form is empty.
				if (StringUtil.isEmpty(reasonStr)) {
					T.showShort(PatcheckRejectActvity.this, "请填写驳回理由");
				} else {
					imm.hideSoftInputFromWindow(reject.getWindowToken(), 0); // 屏幕恢复成隐藏键盘状态
					String str = PatcheckRejectActvity.this.reject.getText()
							.toString().trim();
					if (!StringUtil.isEmpty(str)) {
						// Stores the trimmed text so showHistoryReason can offer it as a
						// suggestion later.
						dbHelper.replace(str, 18, 1);
					}
					if(progressbar!=null){
						progressbar.setVisibility(View.VISIBLE);
					}
					// The reason is also saved on the record so AuditHandler can return it as
					// "option".
					if(mPatcheck!=null){
						mPatcheck.setReason(reasonStr);
						// Action 1 is passed both to the task and to AuditHandler, which then
						// shows the rejected toast and returns state 2.
						new PatcheckAuditTask(PatcheckRejectActvity.this,
								new AuditHandler(1), null).exe(mPatcheck.getId(), 1, null, reasonStr, ccs);
					}else{
						new PatcheckAuditTask(PatcheckRejectActvity.this,
								new AuditHandler(1), null).exe(idList, 1, null, reasonStr, ccs);
					}
				}
			}
		});
	}

	/**
	 * Receives the audit task's reply on the thread the handler was created on; action chooses the
	 * toast text and the returned state.
	 */
	private class AuditHandler extends Handler {

		private int action;

		public AuditHandler(int action) {
			this.action = action;
		}

		public void handleMessage(Message msg) {
			// The overlay is hidden before anything else, so it goes away on failure too.
			if (progressbar != null) {
				progressbar.setVisibility(View.GONE);
			}
			if (msg != null && null != msg.obj) {
				JSONObject jso = (JSONObject) msg.obj;
				if (null != jso) {
					// Helper.check decides success; on failure the screen stays open so the user
					// can retry.
					if (Helper.check(jso)) {
						if (action == 0) {
							showToast("已同意");
						} else if (action == 1) {
							showToast("已驳回");
						}
						if (function != -1) {
							Intent intent = new Intent(
									"upload_todo_list_filter");
							if(mPatcheck != null){
								intent.putExtra("id",
										mPatcheck.getId());
								// The count drops by the number of items audited, e.g. a batch of
								// 3 ids lowers it by 3 and a single record by 1.
								CAMApp.getInstance().minusPatchcheckApproval(1);
							}else{
								intent.putExtra("ids", idList);
								CAMApp.getInstance().minusPatchcheckApproval(idList.size());
							}
							// The broadcast always carries function 5, whatever value the caller
							// passed.
							intent.putExtra("function", 5);
							sendBroadcast(intent);
						}
						Intent intent = new Intent();
						if(mPatcheck!=null){
							intent.putExtra("id", mPatcheck.getId());
							intent.putExtra("option", mPatcheck.getReason());
						}else{
							// In batch mode no record holds the reason, so it is read back from
							// the input field.
							String option = reject
									.getText().toString();
							if(!TextUtils.isEmpty(option)){
								intent.putExtra("option",option );
							}
						}
						// ids is always added, so in single-record mode it carries whatever the
						// caller sent, possibly null.
						intent.putExtra("ids", idList);
						/**
						 * state：1表示同意，2表示驳回
						 */
						intent.putExtra("state",
								action == 0 ? 1 : 2);
						// The caller gets RESULT_OK with state computed as action 0 → 1, otherwise
						// 2; here action is 1, so state is 2.
						PatcheckRejectActvity.this.setResult(RESULT_OK, intent);
						PatcheckRejectActvity.this.finish();
						PatcheckRejectActvity.this.overridePendingTransition(
								R.anim.push_right_in, R.anim.push_right_out);
					} else {
						// The server's explanation is preferred; the generic retry message is only
						// used when it is empty.
						String explanation = jso.optString("explanation");
						if (!StringUtil.isEmpty(explanation)) {
							showToast(explanation);
						} else {
							showToast("审批失败，请稍候再试");
						}
					}
				}
			}
		}

	}

	/**
	 * Uses the application context, so the toast still shows after this activity has finished.
	 */
	private void showToast(String string) {
		if (!StringUtil.isEmpty(string)) {
			T.showShort(CAMApp.getInstance(), string);
		}
	}

	/**
	 * The reason form is added to body first and the progress overlay second, so the overlay sits
	 * on top of the form.
	 */
	private void initBody() {
		imm = (InputMethodManager) getApplicationContext().getSystemService(
				INPUT_METHOD_SERVICE);
		bodyView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.body_reject_activity, null);
		RelativeLayout rejectOption = (RelativeLayout) bodyView
				.findViewById(R.id.reject_body);
		reject = (InstantAutoComplete) bodyView.findViewById(R.id.reject);
		initAdater();
		sure = (Button) bodyView.findViewById(R.id.reject_sure);
		body.addView(bodyView);
		// The form is at least two title bars tall, e.g. titleH 90 gives 180.
		rejectOption.setMinimumHeight(lp.titleH * 2);
		sure.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
		sure.getLayoutParams().width = (int) (lp.layoutW * 0.88);
		progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.progressbar_file, null);
		pbLayout = (RelativeLayout) progressbar
				.findViewById(R.id.progressbar_layout);
		pbText = (TextView) progressbar.findViewById(R.id.progress_text);
		// Makes the overlay full screen height so it covers the form while the request runs.
		pbLayout.getLayoutParams().height = (int) (lp.screenH);
		body.addView(progressbar);

		// Waits 500 ms before focusing the field and showing the history; any Throwable is caught
		// so a late run cannot crash the app.
		delayShowHistoryHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (PatcheckRejectActvity.this != null) {
						PatcheckRejectActvity.this.reject.requestFocus();
						showHistoryReason();
					}
				} catch (Throwable e) {
				}
			}
		}, 500);
	}

	private void initNavigationBar() {
		lp = CAMApp.getInstance().getProportion();
		layout = (RelativeLayout) findViewById(R.id.layout);
		titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		title = (TextView) findViewById(R.id.navigation_title);
		body = (RelativeLayout) findViewById(R.id.navigation_body);
		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		backText = (TextView) findViewById(R.id.navigation_back_text);
		rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
		rightIcon = (ImageView) findViewById(R.id.navigation_right_create);
		// The right-hand button is hidden because this screen has no create action.
		rightLayout.setVisibility(View.GONE);
		title.setText(TITLE);
		backText.setText(BACK);
		titleLayout.getLayoutParams().height = (int) (lp.titleH);
		backIcon.getLayoutParams().height = (int) (lp.title_backH);
		backIcon.getLayoutParams().width = (int) (lp.title_backW);
	}

	/**
	 * Gives the field an empty adapter so it has one before the history is loaded.
	 */
	private void initAdater() {
		reasonAdapter = new ArrayAdapter<String>(this,
				R.layout.edit_history_item, new ArrayList<String>());
		reject.setAdapter(reasonAdapter);
	}

	private void showHistoryReason() {
		// The history is read again on every call, so a reason saved earlier shows up the next
		// time.
		historyList = dbHelper.getHistroryRecode(15, 1);
		String str = reject.getText().toString();
		// Empty text builds a new adapter over the full history and opens the dropdown; typed text
		// is passed to the field's actionFilter instead.
		if (str == null || str.equals("")) {
			reasonAdapter = new ArrayAdapter<String>(this,
					R.layout.edit_history_item, historyList);
			reject.setAdapter(reasonAdapter);
			reasonAdapter.notifyDataSetChanged();
			reject.showDropDown();
		} else {
			reject.actionFilter();
		}

	}
}
