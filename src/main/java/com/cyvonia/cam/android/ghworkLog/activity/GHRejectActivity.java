/*
 * Lets the user type a rejection reason for the work log passed in under the "worklog" extra,
 * offering reasons stored in the edit-history database as an autocomplete dropdown. onCreate
 * fetches the app-wide helpers, then initView sizes the views from the shared LayoutProportion,
 * wires the listeners and, half a second later, focuses the field and opens the history list.
 * Submitting a non-empty reason shows the baffle layer and starts GHRejectTask, which replies
 * through hanlder. On code 0 the handler broadcasts "gh_reject_filter" with the log id and reason,
 * then closes the screen; on code 1 it shows the message text.
 */
package com.cyvonia.cam.android.ghworkLog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.ghworkLog.bean.GHWokLog;
import com.cyvonia.cam.android.ghworkLog.task.GHRejectTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class GHRejectActivity extends BaseWatcherActivity {
    private RelativeLayout titleLay, gobacklay, btnLay, baffleLay;
    private ImageView gobackImg;
    private InstantAutoComplete reason;
    private ProgressBar progressBar;
    private Button submit;
    private ArrayAdapter<String> reasonAdapter;
    private EditHistoryDB dbHelper;
    private LayoutProportion proportion;
    private RequestURL res;
    private GHWokLog bean;
    private CAMApp app;

    private ArrayList<String> historyList;
    private Handler delayShowHistoryHandler = new Handler();

    @Override
    protected void onCreate(Bundle bundle) {
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_reject);
        app = (CAMApp)getApplication();
        dbHelper = app.getHistoryDbHelper(app.getTenant());
        proportion = app.getProportion();
        res = app.getRequestUrl();
        // The log bean is read once here and later supplies its id to both the reject task and the
        // success broadcast.
        bean = (GHWokLog) getIntent().getSerializableExtra("worklog");
        initView();
        // The base onCreate runs only after the layout is set and all views are wired.
        super.onCreate(bundle);
    }
    /*************************************** 控件初始化 ********************************/
    private void initView() {
        titleLay = (RelativeLayout) findViewById(R.id.reject_top);
        gobacklay = (RelativeLayout) findViewById(R.id.reject_goback);
        gobackImg = (ImageView) findViewById(R.id.reject_goback_icon);
        btnLay = (RelativeLayout) findViewById(R.id.reject_btn);
        baffleLay = (RelativeLayout) findViewById(R.id.reject_baffle_layer);
        
        RelativeLayout body = (RelativeLayout) findViewById(R.id.reject_body);
        reason = (InstantAutoComplete) findViewById(R.id.reject_reason);
        progressBar = (ProgressBar) findViewById(R.id.reject_baffle_progress);
        Helper.setProgressFor6(progressBar);
        
        initAdater();
        
        submit = (Button) findViewById(R.id.reject_submit_btn);
        
        // The body gets a quarter of the screen height left under the title bar, e.g. (1920 - 120)
        // / 4 = 450 px.
        int bodyH = (DensityUtil.getScreenHeight(GHRejectActivity.this)-proportion.titleH)/4;;
        reason.getLayoutParams().width = proportion.submitW;
        body.setMinimumHeight(bodyH);
        // The button row is three button-heights tall, leaving space around the submit button.
        btnLay.getLayoutParams().height = proportion.submitH*3;
        submit.getLayoutParams().width = proportion.submitW;
        submit.getLayoutParams().height = proportion.submitH;
        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);
        initEvent();
        // After a 500 ms delay the reason field takes focus and the history dropdown opens; any
        // exception thrown by these calls is swallowed.
        delayShowHistoryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (GHRejectActivity.this != null) {
                        reason.requestFocus();
                        showHistoryReason();
                    }
                } catch (Throwable t) {
                }
            }
        }, 500);
    }
    
    private void initAdater() {
        // The adapter starts with an empty list, and showHistoryReason replaces it with one filled
        // from the database.
        reasonAdapter = new ArrayAdapter<String>(GHRejectActivity.this,R.layout.edit_history_item,new ArrayList<String>());
        reason.setAdapter(reasonAdapter);
    }
    
    private void initEvent() {
        gobacklay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Helper.hideInputMethod(GHRejectActivity.this,reason);
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });
        reason.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showHistoryReason();
            }
        });
        
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String content = reason.getText().toString();
                // A blank reason never reaches the task; the user gets a toast instead.
                if(content!=null && !content.equals("")){
                    Helper.hideInputMethod(GHRejectActivity.this,reason);
                    baffleLay.setVisibility(View.VISIBLE);
                    // The task reports back through hanlder, whose reply hides the baffle shown
                    // just above.
                    GHRejectTask task = new GHRejectTask(GHRejectActivity.this, hanlder, null);
                    task.setLogId(bean.getId());
                    task.setContent(content);
                    task.reject();
                }else{
                    Toast.makeText(GHRejectActivity.this, "请输入驳回原因", Toast.LENGTH_LONG).show();
                }
                
            }
        });
        
    }
    
    /**
     * Every message, whatever its code, ends with the baffle hidden, so the screen is usable again
     * after a failure.
     */
    private Handler hanlder = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    String content = reason.getText().toString();
                    // Listeners for the "gh_reject_filter" action get the rejected log's id and
                    // the reason text as "id" and "content".
                    Intent intent = new Intent("gh_reject_filter");
                    intent.putExtra("id", bean.getId());
                    intent.putExtra("content", reason.getText().toString());
                    sendBroadcast(intent);
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_down_out);
                    break;
                case 1:
                    T.showShort(GHRejectActivity.this, (String)msg.obj);
                    break;
            }
            baffleLay.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen the same way as the title-bar back button, with the keyboard
        // hidden first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Helper.hideInputMethod(GHRejectActivity.this,reason);
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        // The method returns false for every key, so no key event is reported as consumed.
        return false;
    }
    
    private void showHistoryReason() {
        // The history list is reloaded from the database on each call, so newly stored reasons
        // show up.
        historyList = dbHelper.getHistroryRecode(14, 1);
        String reasonStr = reason.getText().toString();
        // History only pops up while the field is empty, so it never covers text the user has
        // already typed.
        if(reasonStr==null || reasonStr.equals("")){
            reasonAdapter = new ArrayAdapter<String>(GHRejectActivity.this,R.layout.edit_history_item,historyList);
            reason.setAdapter(reasonAdapter);
            reasonAdapter.notifyDataSetChanged();
            reason.showDropDown();
        }
        
    }
}
