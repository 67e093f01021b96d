/*
 * Shows a screen for entering a rejection reason for a PatchClock record and submitting it.
 * onCreate reads the "ccs", "object" and "function" extras and shows the navigation bar, then
 * after 500 ms builds the body, attaches listeners and forces the keyboard open. The reason field
 * offers earlier reasons from EditHistoryDB in a drop-down. Submitting saves the trimmed reason to
 * history, shows the progress overlay and runs PatchClockAuditTask with AuditHandler(1). On
 * success the handler toasts, decrements the pending-approval count, may broadcast, returns
 * id/state/option and finishes; on failure it toasts the server's explanation or a default
 * message.
 */
package com.cyvonia.cam.android.patchclock.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.patchclock.task.PatchClockAuditTask;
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

/**
 * 找回签到驳回活动
 * <b>功能描述:</b> 填写驳回原因并提交驳回
 */
public class PatchClockRejectActvity extends BaseWatcherActivity{
	/**
	 * The record being rejected, read from the "object" extra. When it is null, submitting saves
	 * history but starts no audit task.
	 */
	private PatchClock mPatchClock;

	// 导航栏
	private RelativeLayout layout = null;
	private RelativeLayout titleLayout = null;
	private TextView title = null;
	private RelativeLayout body = null;
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	private RelativeLayout rightLayout = null;
	private ImageView rightIcon = null;
	
	/**
	 * Navigation title text, set in initNavigationBar next to the BACK label.
	 */
	private final String TITLE = "驳回原因";
	private final String BACK = "返回";
	
	private LayoutProportion lp = null;	// 初始化布局需要
	/**
	 * Inflated in initBody and null until then, which is why every use checks for null.
	 */
	private View progressbar = null;
	private RelativeLayout pbLayout =null;// 转圈
	private TextView pbText =null;		// 转圈文字
	
	private View bodyView = null;		// 内容布局
	private InstantAutoComplete reject = null;
	private ArrayAdapter<String> reasonAdapter;
	private Button sure = null;
	private InputMethodManager imm = null;
	private EditHistoryDB dbHelper;
	private ArrayList<String> historyList;
	/**
	 * Copy recipients from the "ccs" extra, passed unchanged to the audit task.
	 */
	private ArrayList<String> ccs;
	/**
	 * -1 when the extra is absent. Any other value makes a successful audit send the to-do list
	 * broadcast.
	 */
	private int function;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		CAMApp application = (CAMApp) getApplication();
		// Reason history is stored per tenant, so each tenant sees its own earlier reasons.
		dbHelper = application.getHistoryDbHelper(application.getTenant());
		
		Intent intent = getIntent();
		ccs = intent.getStringArrayListExtra("ccs");
		this.mPatchClock = (PatchClock) intent.getSerializableExtra("object");
        this.function = intent.getIntExtra("function", -1);
		
		setContentView(R.layout.navigation_bar);
		initNavigationBar();
		
		// 先显示titleBar，待半秒后再显示内容区域
		Handler handler = new Handler();
		// initBody must run before listener and showSoftInput, because reject, sure and imm are
		// created there. Until this fires, the screen has no submit button.
		handler.postDelayed(new Runnable() {
			public void run() {
				initBody();
				listener();
				imm.showSoftInput(reject, InputMethodManager.SHOW_FORCED);
			}
		}, 500);

	}

	/**
	 * <p> Title: listener </p>
	 * <p> Description: 设置各控件监听 </p>
	 */
	private void listener()
	{
		backLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Helper.hideInputMethod(PatchClockRejectActvity.this, reject);
				finish();
			}
		});
		reject.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showHistoryReason();
            }
		});
		sure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The empty check uses the raw text while history stores the trimmed text. A
				// spaces-only reason passes this check, is sent untrimmed and is not saved to
				// history.
				String reason = reject.getText().toString();
				if(StringUtil.isEmpty(reason)){
					T.showShort(PatchClockRejectActvity.this,"请填写驳回理由");
				}else{
					imm.hideSoftInputFromWindow(reject.getWindowToken(), 0);
					String option = reject.getText().toString().trim();
					if (!StringUtil.isEmpty(option)) {
						dbHelper.replace(option, 18, 1);
					}
					if(mPatchClock!=null){
						if(progressbar!=null){
							progressbar.setVisibility(View.VISIBLE);
						}
						// Stored on the record so AuditHandler can return it as the "option"
						// result extra.
						mPatchClock.setReason(reason);
						
						// The argument 1 marks this submission as a rejection, and the handler is
						// built with the matching action.
						new PatchClockAuditTask(PatchClockRejectActvity.this, new AuditHandler(1), null).exe(mPatchClock.getId(), 1, reason, ccs);
					}
				}
    		}
		});
	}
	
	/**
     * <p> Title: showToast </p>
     * <p> Description: 提示不为空的字符串 </p>
     * @param show              界面显示字符串
     */
    private void showToast(String show)
    {
        // Empty or null strings are skipped, so no blank toast is shown.
        if (!StringUtil.isEmpty(show))
        {
            T.showShort(CAMApp.getInstance(), show);
        }
    }
	
	/**
	 * The action value picks the success toast text and the returned state.
	 */
	private class AuditHandler extends Handler{
		private int action;
		
		public AuditHandler(int action){
			super();
			this.action=action;
		}
		
		@Override
		public void handleMessage(Message msg){
			if (progressbar != null)
			{
				progressbar.setVisibility(View.GONE);
			}
			// A null message or object only hides the progress overlay. A non-null obj is assumed
			// to be a JSONObject.
			if(msg!=null && msg.obj!=null){
				JSONObject resultJsonObj = (JSONObject)msg.obj;
				if(resultJsonObj!=null){
					if (Helper.check(resultJsonObj))
					{
						if(action==0){
		                    showToast("已同意");
		                }else if(action==1){
		                    showToast("已驳回");
		                }
						// One item has been handled, so the app-wide pending count drops by 1.
						CAMApp.getInstance().minusPatchcheckApproval(1);
						// The broadcast carries the record id so a registered to-do list receiver
						// can act on it.
						if(function != -1){
	                        Intent intent = new Intent("upload_todo_list_filter");  
				            intent.putExtra("id", mPatchClock.getId());
				            intent.putExtra("function", 17);
				            PatchClockRejectActvity.this.sendBroadcast(intent); 
	                    }
						Intent intent = new Intent();
						intent.putExtra("id", mPatchClock.getId());
						// For example, action 1 (this screen) yields state 2, and action 0 yields
						// state 1.
						intent.putExtra("state", action!=0 ? 2 : 1);
						intent.putExtra("option", mPatchClock.getReason());
						setResult(RESULT_OK, intent);
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}else{
						// Failure path: the server's "explanation" field is shown if present, else
						// a generic message.
						String toastStr = resultJsonObj.optString("explanation");
						if(!StringUtil.isEmpty(toastStr)){
					        showToast(toastStr);
			            }else{
			                showToast("审批失败，请稍候再试");
			            }
					}
				}
			}
			
		}
	}
	
	/**
	 * <p> Title: initBody </p>
	 * <p> Description: 初始化内容区域 </p>
	 */
	private void initBody()
	{
		imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		// The body is inflated without a parent and then added into the navigation bar's body
		// container.
		bodyView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.body_reject_activity,
				null);
		RelativeLayout bodyLayout = (RelativeLayout) bodyView.findViewById(R.id.reject_body);
		reject = (InstantAutoComplete) bodyView.findViewById(R.id.reject);
		
		initAdater();
		
		sure = (Button) bodyView.findViewById(R.id.reject_sure);
		body.addView(bodyView);
			
		// Minimum height is two title heights, and the button is 0.88 of the row height and of the
		// layout width.
		bodyLayout.setMinimumHeight(2 * lp.titleH);
		sure.getLayoutParams().height = (int) (0.88 * lp.more_item_otherH);
		sure.getLayoutParams().width = (int) (0.88 * lp.layoutW);

		// 进度圈开始
		progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.progressbar_file, null);
		pbLayout = (RelativeLayout) progressbar
				.findViewById(R.id.progressbar_layout);
		pbText = (TextView) progressbar.findViewById(R.id.progress_text);
		// Full screen height lets the overlay cover the whole body while the audit runs.
		pbLayout.getLayoutParams().height = lp.screenH;
		body.addView(progressbar);

		// A second 500 ms delay, about one second after onCreate, focuses the field and opens the
		// history drop-down. Any exception thrown there is swallowed.
		delayShowHistoryHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					if (PatchClockRejectActvity.this != null) {
						reject.requestFocus();
						showHistoryReason();
					}
				} catch (Throwable e) {
					// 忽略异常
				}
			}
		}, 500);

	}

	/**
	 * <p> Title: initNavigationBar </p>
	 * <p> Description: 初始化导航栏 </p>
	 */
	private void initNavigationBar()
	{

		// Must run first, because initBody later sizes views from lp.
		lp = CAMApp.getInstance().getProportion();

		layout = (RelativeLayout) this.findViewById(R.id.layout);

		titleLayout = (RelativeLayout) this
				.findViewById(R.id.navigation_title_layout);
		title = (TextView) this.findViewById(R.id.navigation_title);
		body = (RelativeLayout) this.findViewById(R.id.navigation_body);
		backLayout = (RelativeLayout) this
				.findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView) this.findViewById(R.id.navigation_back_icon);
		backText = (TextView) this.findViewById(R.id.navigation_back_text);
		rightLayout = (RelativeLayout) this
				.findViewById(R.id.navigation_right_layout);
		rightIcon = (ImageView) this.findViewById(R.id.navigation_right_create);

		rightLayout.setVisibility(View.GONE);

		title.setText(TITLE);
		backText.setText(BACK);

		titleLayout.getLayoutParams().height = lp.titleH;

		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
		
	}
	
	/**
	 * <p> Title: initAdater </p>
	 * <p> Description: 初始化驳回原因框 </p>
	 */
	private void initAdater(){
		reasonAdapter = new ArrayAdapter<String>(this,
            R.layout.edit_history_item, new ArrayList<String>());
        reject.setAdapter(reasonAdapter);
	}

	/**
	 * <p> Title: showHistoryReason </p>
	 * <p> Description: 显示历史驳回原因 </p>
	 */
	private void showHistoryReason()
	{
		// History is reloaded from the database on every call. An empty field gets a new adapter
		// with all saved reasons and an open drop-down; otherwise the field's own filter runs on
		// the current text.
		historyList = dbHelper.getHistroryRecode(15, 1);
		String option = reject.getText().toString();
		if(option == null || option.equals("")){
			reasonAdapter = new ArrayAdapter<String>(this,
					R.layout.edit_history_item, historyList );
			reject.setAdapter(reasonAdapter);
			reasonAdapter.notifyDataSetChanged();
			reject.showDropDown();
		}else {
			reject.actionFilter();
		}
	}
	
	/**
	 * Separate handler used only for the delayed history drop-down in initBody.
	 */
	private Handler delayShowHistoryHandler = new Handler();
}
