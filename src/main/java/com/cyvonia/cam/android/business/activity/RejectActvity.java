/*
 * Shows a screen where the user types a reason for a Business item and posts it, with a drop-down
 * of earlier reasons read from EditHistoryDB under the keys 15 and 1. onCreate reads the item and
 * an optional function code from the launching intent, builds the navigation bar, then the body,
 * then wires the click listeners. Tapping the confirm button sends the reason through
 * BusinessHttp.post and shows a progress overlay. rejectHandler takes the reply: on success it
 * stores the reason in history, may broadcast a list-filter intent, and returns the result to the
 * caller. On failure it shows the server's explanation.
 */
package com.cyvonia.cam.android.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.business.http.BusinessHttp;
import com.cyvonia.cam.android.business.util.BusinessUtil;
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

public class RejectActvity extends BaseWatcherActivity {
	private RelativeLayout layout = null;
	private RelativeLayout titleLayout = null;
	private TextView title = null;
	private RelativeLayout body = null;
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	private RelativeLayout rightLayout = null;
	private ImageView rightIcon = null;
	private final String TITLE = "\u9a73\u56de";
	private final String BACK = "\u8fd4\u56de";
	private LayoutProportion lp = null;
	private EditHistoryDB dbHelper;
	private ArrayList<String> historyList;
	private ArrayAdapter<String> reasonAdapter;
	private View progressbar = null;
	private RelativeLayout pbLayout = null;
	private TextView pbText = null;
	private View bodyView = null;
	private InstantAutoComplete reject = null;
	private Button sure = null;
	private Business business = null;
	/**
	 * Stays -1 when the intent has no "function" extra; any other value makes a successful reply
	 * send the upload_todo_list_filter broadcast.
	 */
	private int function;

	private final String AUDIT_SUCCESS = "\u5ba1\u6279\u6210\u529f";
	private final String AUDIT_FAIL = "\u5ba1\u6279\u5931\u8d25";
	private InputMethodManager imm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		CAMApp app = (CAMApp) getApplication();
		// History store for the current tenant; both showHistoryReason and rejectHandler use it
		// with the keys 15 and 1.
		dbHelper = app.getHistoryDbHelper(app.getTenant());
		Intent intent = getIntent();
		business = (Business) intent.getSerializableExtra("object");
		function = intent.getIntExtra("function", -1);
		// initNavigationBar must run before initBody because initBody reads lp, body and layout,
		// which are assigned there; listener needs reject and sure, which initBody creates.
		setContentView(R.layout.navigation_bar);
		initNavigationBar();
		initBody();
		listener();
		// imm is only assigned inside initBody, so this call has to come after it.
		imm.showSoftInput(reject, InputMethodManager.SHOW_FORCED);
	}

	private void listener() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Helper.hideInputMethod(RejectActvity.this, reject);
				RejectActvity.this.finish();
			}
		});
		reject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showHistoryReason();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String reason = reject.getText().toString();

				// An empty reason sends no request; only the short message is shown.
				if (StringUtil.isEmpty(reason)) {
					T.showShort(RejectActvity.this,
							"\u9a73\u56de\u7406\u7531\u4e0d\u53ef\u4ee5\u4e3a\u7a7a");
				} else {
					imm.hideSoftInputFromWindow(reject.getWindowToken(), 0);
					// The item id, the constant 1, the reason, and the cc and mates lists
					// converted to JSON arrays are posted; the reply goes to a new rejectHandler.
					BusinessHttp.post(RejectActvity.this, new rejectHandler(),
							business.getId(), 1, reason,
							BusinessUtil.toJSONArray(business.getCc()),
							BusinessUtil.toJSONArray(business.getMates()));
					// The overlay stays visible until rejectHandler hides it.
					progressbar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Gives the caller RESULT_OK with the item id, state 2, and the current input text under
	 * "option", then closes the screen.
	 */
	private void whenBack() {
		Intent intent = new Intent();
		intent.putExtra("id", business.getId());
		intent.putExtra("state", 2);
		intent.putExtra("option", reject.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initBody() {
		imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		bodyView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.body_reject_activity, null);
		RelativeLayout rejectLayout = (RelativeLayout) bodyView
				.findViewById(R.id.reject_body);
		reject = (InstantAutoComplete) bodyView.findViewById(R.id.reject);
		initAdater();
		sure = (Button) bodyView.findViewById(R.id.reject_sure);
		body.addView(bodyView);

		// Sizes scale from LayoutProportion; for example, with more_item_otherH = 100 the button
		// height is (int)(100 * 0.88) = 88.
		rejectLayout.setMinimumHeight(lp.titleH * 2);
		sure.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
		sure.getLayoutParams().width = (int) (lp.layoutW * 0.88);

		progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.progressbar_file, null);
		Helper.setProgressFor6((ProgressBar) progressbar
				.findViewById(R.id.progressbar));
		pbLayout = (RelativeLayout) progressbar
				.findViewById(R.id.progressbar_layout);
		pbText = (TextView) progressbar.findViewById(R.id.progress_text);
		// The overlay's layout is given the full screen height from lp.screenH.
		pbLayout.getLayoutParams().height = lp.screenH;
		layout.addView(progressbar);

		// After 500 ms, runnable focuses the input and opens the history drop-down.
		delayShowHistoryHandler.postDelayed(runnable, 500);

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
		// This screen has no right-hand action, so that area is hidden.
		rightLayout.setVisibility(View.GONE);
		title.setText(TITLE);
		backText.setText(BACK);

		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;

	}

	/**
	 * The no-argument Handler is created inside the click listener, so handleMessage runs on that
	 * same thread. The overlay is hidden first, whatever the outcome. A null message or null
	 * payload ends handling with nothing else shown.
	 */
	private class rejectHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			progressbar.setVisibility(View.GONE);
			if (null != msg && null != msg.obj) {
				JSONObject jsonObject = (JSONObject) msg.obj;
				if (null != jsonObject) {
					if (Helper.check(jsonObject)) {
						if (null != reject) {
							String recode = reject.getText().toString().trim();
							if (!StringUtil.isEmpty(recode)) {
								// The trimmed reason is saved under the same keys that
								// showHistoryReason reads, so it shows up in later drop-downs.
								dbHelper.replace(recode, 15, 1);
							}
						}
						T.showShort(RejectActvity.this, AUDIT_SUCCESS);
						if (function != -1) {
							Intent intent = new Intent("upload_todo_list_filter");
							intent.putExtra("id", business.getId());
							intent.putExtra("function", function);
							sendBroadcast(intent);
						}
						whenBack();
					} else {
						// optString gives an empty string when the reply has no "explanation"
						// field.
						String msgStr = jsonObject
								.optString("explanation");
						T.showShort(RejectActvity.this, msgStr);
					}
				}
			}
		}
	}

	/**
	 * Runs the delayed runnable scheduled in initBody.
	 */
	private Handler delayShowHistoryHandler = new Handler();
	// Focuses the input and shows the history drop-down after a short delay
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Any Throwable from focusing or showing the drop-down is caught and ignored.
			try {
				if(RejectActvity.this!=null){
					reject.requestFocus();
					showHistoryReason();
				}
			} catch (Throwable t) {

			}
		}
	};

	private void initAdater() {
		// Starts with an empty list; showHistoryReason puts a new adapter in place when the input
		// is empty.
		reasonAdapter = new ArrayAdapter<String>(this, R.layout.edit_history_item, new ArrayList<String>());
		reject.setAdapter(reasonAdapter);
	}

	/**
	 * Reloads the history on every call. If the input has text, filtering is left to
	 * InstantAutoComplete.actionFilter. Otherwise a new adapter over the whole history list is set
	 * and the drop-down is opened.
	 */
	private void showHistoryReason() {
		historyList = dbHelper.getHistroryRecode(15, 1);
		String inputVluse = reject.getText().toString();// 输入框的内容
		if (inputVluse != null && !inputVluse.equals("")) {
			reject.actionFilter();
		} else {
			reasonAdapter = new ArrayAdapter<String>(this, R.layout.edit_history_item, historyList);
			reject.setAdapter(reasonAdapter);
			reasonAdapter.notifyDataSetChanged();
			reject.showDropDown();
		}
	}
}
