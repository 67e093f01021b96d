/*
 * Collects a rejection reason and posts it as the rejection of one phone-number request, or of a
 * batch of request ids. onCreate reads the intent extras, builds the navigation bar and then the
 * body, because initBody uses the layout, body and proportions that initNavigationBar sets. The
 * reason field suggests earlier reasons stored in EditHistoryDB under the keys 16 and 1. These
 * suggestions appear after a 500 ms delay and on each tap. On success, rejectHandler broadcasts
 * "upload_todo_list_filter", saves a single-item reason to history and finishes with RESULT_OK; on
 * failure it shows the response's "explanation".
 */
package com.cyvonia.cam.android.phonenumber.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;
import com.cyvonia.cam.android.phonenumber.http.PhoneHttp;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneRejectActvity extends BaseWatcherActivity {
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
    private PhoneNO business = null;
    private final String AUDIT_SUCCESS = "审批成功";
    private final String AUDIT_FAIL = "审批失败";
    /**
     * Function code from the "function" extra, or -1 when absent. In the single-item path, -1
     * means no broadcast is sent.
     */
    private int function;
    private InputMethodManager imm = null;
    private EditHistoryDB dbHelper;
    private ArrayList<String> historyList;
    private ArrayAdapter<String> reasonAdapter;
    /**
     * When this "ids" extra is non-empty, the screen rejects in batch and ignores the single
     * "object" extra.
     */
    private ArrayList<String> phoneIds;
    
    /**
     * Created with the activity on the main thread, so the delayed history drop-down runs on the
     * UI thread.
     */
    private Handler delayShowHistoryHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		CAMApp mCAMApp = (CAMApp)getApplication();
		// History store chosen by the current tenant; both reading and saving reasons go through
		// it.
		dbHelper = mCAMApp.getHistoryDbHelper(mCAMApp.getTenant());
		Intent intent = getIntent();
		function = intent.getIntExtra("function", -1);
		business = (PhoneNO)intent.getSerializableExtra("object");
		phoneIds = intent.getStringArrayListExtra("ids");
		setContentView(R.layout.navigation_bar);
		initNavigationBar();
		initBody();
		listener();
		// imm is assigned inside initBody, so this call must stay after initBody() or imm would
		// still be null.
		imm.showSoftInput(reject, InputMethodManager.SHOW_FORCED); // 显示软键盘
	}

	private void listener() {
        backLayout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                // Hides the keyboard before leaving so it does not stay open over the previous
                // screen.
                Helper.hideInputMethod(PhoneRejectActvity.this, reject);
                finish();
            }
		});
		
        reject.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                showHistoryReason();
            }
        });
        
        sure.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                String rejectContent = reject.getText().toString();
                // An empty reason is refused with a toast and no request is sent.
                if(StringUtil.isEmpty(rejectContent)){
                    T.showShort(PhoneRejectActvity.this, "驳回理由不可以为空");
                } else {
                    imm.hideSoftInputFromWindow(reject.getWindowToken(), 0);
                    // Batch mode copies every id into a JSONArray; otherwise the single PhoneNO's
                    // id is sent, so that path depends on the "object" extra.
                    if(phoneIds != null && phoneIds.size() > 0) {
                        JSONArray todoIds = new JSONArray();
                        for(int i = 0;i < phoneIds.size();i++){
                            todoIds.put(phoneIds.get(i));
                        }
                        PhoneHttp.post(new rejectHandler(), PhoneRejectActvity.this, 2, rejectContent, todoIds);
                    } else {
                        PhoneHttp.post(new rejectHandler(), PhoneRejectActvity.this, 2, rejectContent, business.getId());
                    }
                    // Shown after the post is queued; rejectHandler hides it first thing, whatever
                    // the outcome.
                    progressbar.setVisibility(View.VISIBLE);
                }
            }
        });
    }
	
	/**
	 * A new instance is made per submit from the click listener on the main thread, so responses
	 * are handled on the UI thread.
	 */
	private class rejectHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Hidden before any checks, so a null message or null body still clears the overlay.
            progressbar.setVisibility(View.GONE);
            if(msg != null){
                JSONObject jsonObject = (JSONObject) msg.obj;
                if(jsonObject != null){
                    // Helper.check decides whether the response counts as success.
                    if(Helper.check(jsonObject)){
                        // Batch mode broadcasts the whole id list under "ids" and does not save
                        // the reason to history; the single path uses "id".
                        if(phoneIds != null && phoneIds.size() > 0) {
                            Intent intent = new Intent("upload_todo_list_filter");
                            intent.putExtra("function",function);
                            intent.putExtra("ids",phoneIds);
                            sendBroadcast(intent);
                        } else {
                            if(function!=-1){
                                Intent intent = new Intent("upload_todo_list_filter");
                                intent.putExtra("function",function);
                                intent.putExtra("id",business.getId());//要更新待办列表item的相关数据
                                sendBroadcast(intent);
                            }
                            if(reject != null) {
                                String rejectContent = reject.getText().toString().trim();
                                if(!StringUtil.isEmpty(rejectContent)) {
                                    // Saved under the same keys (16, 1) that showHistoryReason
                                    // reads, so this trimmed reason is offered next time.
                                    dbHelper.replace(rejectContent, 16, 1);
                                }
                            }
                        }
                        
                        T.showShort(PhoneRejectActvity.this, AUDIT_SUCCESS);
                        whenBack();
                    }else{
                        // optString gives an empty string when the key is missing, so the toast
                        // can be blank.
                        String explanation =  jsonObject.optString("explanation");
                        T.showShort(PhoneRejectActvity.this, explanation);
                    }
                }
            }
        }
    }
	
	/**
	 * Returns RESULT_OK with an empty Intent; the caller learns only that the rejection succeeded.
	 */
	private void whenBack(){
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }
	
	private void initBody() {
        imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Inflated without a parent and attached to the navigation body below, after its views are
        // looked up.
        bodyView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.body_reject_activity, null);
        RelativeLayout rejectBody=(RelativeLayout)bodyView.findViewById(R.id.reject_body);
        reject=(InstantAutoComplete)bodyView.findViewById(R.id.reject);
        initAdater();
        sure=(Button)bodyView.findViewById(R.id.reject_sure);
        body.addView(bodyView);
        // Sizes come from LayoutProportion: the body is at least two title heights, and the button
        // is 88% of an item height and of the layout width.
        rejectBody.setMinimumHeight(lp.titleH * 2);
        sure.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
        sure.getLayoutParams().width = (int) (lp.layoutW * 0.88);
        progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.progressbar_file, null);
        Helper.setProgressFor6((ProgressBar)progressbar.findViewById(R.id.progressbar));
        pbLayout = (RelativeLayout) progressbar.findViewById(R.id.progressbar_layout);
        pbText = (TextView) progressbar.findViewById(R.id.progress_text);
        // The overlay spans the full screen height and is added to the root layout, so while
        // visible it covers the form.
        pbLayout.getLayoutParams().height = lp.screenH;
        layout.addView(progressbar);
        
        // After 500 ms the field takes focus and opens the history drop-down. Any Throwable is
        // swallowed, so a failure here only skips the drop-down.
        delayShowHistoryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(PhoneRejectActvity.this != null) {
                        reject.requestFocus();
                        showHistoryReason();
                    }
                } catch (Throwable e) {
                }
            }
        }, 500);
    }
	
	/**
	 * Caches the proportions and the root and body layouts that initBody relies on, sets the title
	 * and back labels, and hides the right-hand button.
	 */
	private void initNavigationBar() {
        lp = CAMApp.getInstance().getProportion();
        layout= (RelativeLayout) findViewById(R.id.layout);
        titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);
        body = (RelativeLayout) findViewById(R.id.navigation_body);
        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        backText = (TextView) findViewById(R.id.navigation_back_text);
        rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
        rightIcon = (ImageView) findViewById(R.id.navigation_right_create);
        rightLayout.setVisibility(View.GONE);
        title.setText(TITLE);
        backText.setText(BACK);
        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;
    }
	
	/**
	 * Starts with an empty list, so no suggestions appear until showHistoryReason installs a
	 * history-backed adapter.
	 */
	private void initAdater() {
        reasonAdapter = new ArrayAdapter<String>(this, R.layout.edit_history_item, new ArrayList<String>());
        reject.setAdapter(reasonAdapter);
    }
	
	/**
	 * Reloads history on every call. The adapter is replaced only while the field is empty, so
	 * text already typed keeps the current suggestions; the drop-down is shown in both cases.
	 */
	private void showHistoryReason() {
        historyList = dbHelper.getHistroryRecode(16, 1);
        String tmp = reject.getText().toString();
        if(tmp == null || tmp.equals("")) {
            reasonAdapter = new ArrayAdapter<String>(this, R.layout.edit_history_item, historyList);
            reject.setAdapter(reasonAdapter);
            reasonAdapter.notifyDataSetChanged();
        }
        reject.showDropDown();
    }
}
