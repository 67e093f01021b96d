/*
 * Lets the user enter a reason and reject one or more overtime-check records. onCreate reads three
 * extras from the launching intent: an optional function code, a map of selected records and a
 * single record. The submit button collects record ids and passes them with the trimmed reason to
 * OvertimeCheckRejectTask. It sends the single record's id when that record is present, otherwise
 * every non-null key of the map. The task's reply reaches auditHandler, which on success either
 * broadcasts updates or returns the reason as an activity result, then closes the screen; idList,
 * filled on submit, is what the handler broadcasts.
 */
package com.cyvonia.cam.android.application.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.application.task.OvertimeCheckRejectTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;

public class OvertimeCheckRejectActivity extends BaseWatcherActivity {

    private CAMApp app;
    private LayoutProportion proportion;
    private RequestURL res;
    private RelativeLayout baffleLay;
    // title
    private RelativeLayout titleLay;
    private RelativeLayout gobacklay;
    private ImageView gobackImg;
    private TextView titleTv;
    // body
    private RelativeLayout reasonLay;
    private InstantAutoComplete reason;
    private Button submit;

    private ArrayList<String> historyList;
    private ArrayAdapter<String> reasonAdapter;
    private boolean isPush = false;
    private EditHistoryDB dbHelper;
    private RelativeLayout btnLay;
    private JSONArray ids;
    /**
     * Records selected on the list screen, keyed by id; only the keys are sent, and the map is
     * read only when bean is null.
     */
    private HashMap<String, OvertimeCheckBean> selectWork;
    /**
     * Single record passed from the detail screen; when non-null it takes precedence over
     * selectWork and also decides how success is reported back.
     */
    private OvertimeCheckBean bean;
    /**
     * Function code from the intent, -1 when the extra is absent; -1 suppresses the to-do list
     * refresh broadcast.
     */
    private int function;
    /**
     * Ids sent in the reject request, kept so the success handler can put the same ids into the
     * refresh broadcast.
     */
    private ArrayList<String> idList = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_reject);
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        res = app.getRequestUrl();

        Intent intent = getIntent();
        function = intent.getIntExtra("function", -1);
        selectWork = (HashMap<String, OvertimeCheckBean>)intent.getSerializableExtra("overtimechecks");
        bean = (OvertimeCheckBean)getIntent().getSerializableExtra("checkbean");
        initView();
        super.onCreate(savedInstanceState);
    }
    
    
    private void initView(){
        titleLay = (RelativeLayout)findViewById(R.id.reject_top);
        gobacklay = (RelativeLayout)findViewById(R.id.reject_goback);
        gobackImg = (ImageView)findViewById(R.id.reject_goback_icon);
        titleTv = (TextView)findViewById(R.id.reject_title);
        btnLay=(RelativeLayout)findViewById(R.id.reject_btn);
        baffleLay = (RelativeLayout)findViewById(R.id.reject_baffle_layer);
        Helper.setProgressFor6((ProgressBar)findViewById(R.id.reject_baffle_progress));
        reasonLay = (RelativeLayout)findViewById(R.id.reject_body);
        reason = (InstantAutoComplete)findViewById(R.id.reject_reason);
        submit = (Button)findViewById(R.id.reject_submit_btn);
        
        // The body's minimum height is a quarter of the screen below the title bar, e.g. a 1920 px
        // screen with a 160 px title gives (1920 - 160) / 4 = 440.
        int reasonH = (DensityUtil.getScreenHeight(this) - proportion.titleH)/4;
        
        LayoutParams params = null;
        // The LayoutParams objects are changed in place before the first layout pass, with sizes
        // taken from the app's shared LayoutProportion.
        params = (LayoutParams) reason.getLayoutParams();
        params.width = proportion.submitW;
        
        reasonLay.setMinimumHeight(reasonH);
        
        params = (LayoutParams) btnLay.getLayoutParams();
        // The button area is three button-heights tall, e.g. submitH 100 gives 300.
        params.height = proportion.submitH*3;        
        
        params = (LayoutParams)submit.getLayoutParams();
        params.width = proportion.submitW;
        params.height = proportion.submitH;
        
        params = (LayoutParams) titleLay.getLayoutParams();
        params.height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);

        titleTv.setText(OvertimeCheckRejectActivity.this.getResources().getString(R.string.cancellation_title));
        initEvent();
    }
    
    
    private void initEvent(){
        gobacklay.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Helper.hideInputMethod(OvertimeCheckRejectActivity.this, reason);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        reason.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
               
            }
        });
        submit.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input of only spaces counts as empty and shows the
                // prompt toast instead of sending a request.
                String tmpReason = reason.getText().toString().trim();
                if(tmpReason != null && !tmpReason.equals("")){
                    Helper.hideInputMethod(OvertimeCheckRejectActivity.this, reason);
                    // The baffle layer covers the screen with a progress indicator until
                    // auditHandler receives the task's reply.
                    baffleLay.setVisibility(View.VISIBLE);
                    JSONArray array = new JSONArray();
                    // From the detail screen only the one record is rejected; otherwise every
                    // non-null key of selectWork is sent, in the map's iteration order.
                    if(bean != null){
                        try{
                            array.put(bean.getId());
                            idList.add(bean.getId());
                        }catch(Exception e){
                            
                        }
                    }else{
                        Iterator iter = selectWork.entrySet().iterator(); 
                        while (iter.hasNext()) { 
                            Map.Entry entry = (Map.Entry) iter.next(); 
                            if(entry.getKey() != null){
                                try{
                                     array.put((String)entry.getKey());
                                     idList.add((String)entry.getKey());
                                }catch(Exception e){
                                    
                                }
                            }
                        } 
                    }
                    
                    // auditHandler treats what 0 as success and what 1 as failure with a message
                    // string in obj.
                    new OvertimeCheckRejectTask(OvertimeCheckRejectActivity.this, auditHandler, null).reject(tmpReason, array);
                }else{
                    Toast.makeText(OvertimeCheckRejectActivity.this, "请输入作废原因", Toast.LENGTH_LONG).show();  
                }
            }
        });
        reasonLay.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
               
                // Tapping anywhere in the body area opens the soft keyboard for the reason field.
                Helper.showInputMethod(OvertimeCheckRejectActivity.this, reason);
            }
        });
    }
    
    /**
     * 驳回请求返回
     */
    Handler auditHandler = new Handler() {

        // The Handler is built with no explicit looper while the activity is constructed, so it
        // runs on the main thread and may touch views and show toasts.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                Helper.waitingOff(baffleLay);
                /**
                 * 通知首页刷新
                 * */
                if(function != -1){
                    // Sent only when the launcher supplied a function code; it carries the
                    // rejected ids so the to-do list can drop or refresh them.
                    Intent todoIntent = new Intent("upload_todo_list_filter");
                    todoIntent.putExtra("function", function);
                    todoIntent.putExtra("ids",  idList);
                    sendBroadcast(todoIntent);
                }
                
                /**
                 * 列表界面
                 * */
                if(bean == null){
                   // From the list screen, the trimmed reason is returned to the caller with
                   // result code -1, which is Activity.RESULT_OK.
                   Intent intent = new Intent();
                   intent.putExtra("reason", reason.getText().toString().trim());
                   OvertimeCheckRejectActivity.this.setResult(-1, intent);
                   
                }else{
                    /**
                     * 详情界面
                     * */
                    bean.setState(3);
                    // On the detail screen the passed-in record is updated locally with state 3
                    // and the reason, then broadcast as an extra so listeners receive the changed
                    // record.
                    bean.setReason(reason.getText().toString().trim());
                    Intent contentIntent = new Intent("overtime_check_audit_filter");
                    contentIntent.putExtra("checkbean", bean);
                    sendBroadcast(contentIntent);
                } 
                Toast.makeText(OvertimeCheckRejectActivity.this, "审批成功", Toast.LENGTH_LONG).show();  
                OvertimeCheckRejectActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case 1:

                Helper.waitingOff(baffleLay);
                // On failure the screen stays open with the entered reason, and the error text
                // from the message is shown as given.
                Toast.makeText(OvertimeCheckRejectActivity.this, (String) msg.obj,
                        Toast.LENGTH_LONG).show();

                break;

            default:
                break;
            }

            // Runs for every message, so the baffle is hidden even for what values other than 0
            // and 1.
            baffleLay.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
           // The back key does the same as the title's back button: it hides the keyboard and
           // closes the screen with the slide-right animation, while other keys pass through
           // unhandled.
           Helper.hideInputMethod(this, reason);
           finish();
           overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            }
            default:
                break;
        }
        return false;
    }
}
