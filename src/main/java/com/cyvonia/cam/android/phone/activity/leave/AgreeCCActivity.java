/*
 * Lets the user confirm an approval for one audit item and pick staff to copy on it. The audit id
 * and the back-button label arrive as intent extras. Tapping the CC row opens SelectStaffActivity,
 * and the selection it returns is kept in ccsChoiced and shown as names. Tapping submit posts the
 * approval with that selection as a JSON array. A loading overlay covers the screen while the
 * request runs; submitHandler lifts it and closes the screen when the request reports success.
 */
package com.cyvonia.cam.android.phone.activity.leave;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.leave.http.RequestLeave;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class AgreeCCActivity extends BaseWatcherActivity {

    private RelativeLayout baffleLayout;
    /**
     * Request code that onActivityResult matches to recognise the staff picker's result.
     */
    public static final int ACTIVITY_FOR_RESULT_CCS = 0;
    private TextView backTv = null;
    private TextView ccTv = null;
    private String auditId;
    /**
     * Current CC selection. It starts empty, each picker result replaces it whole, and it may then
     * be null, so every reader checks for null first.
     */
    private ArrayList<Staff>ccsChoiced = new ArrayList<Staff>();
    private String backText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the system bar setup runs ahead of the base activity's
        // own initialisation.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        // Without the "auditid" extra auditId stays null, and submit then only shows a toast
        // instead of posting.
        auditId = getIntent().getStringExtra("auditid");
        backText = getIntent().getStringExtra("back_text");
        setContentView(R.layout.activity_agree_cc);
        initView();
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == ACTIVITY_FOR_RESULT_CCS && resultCode == RESULT_OK)
        {
            // Reads the picker's full list under "newList", the same key CCsListener uses to send
            // the current selection in. The result is therefore the whole new selection, not only
            // additions.
            ccsChoiced = (ArrayList<Staff>)data.getSerializableExtra("newList");
            if(ccsChoiced != null && ccsChoiced.size() > 0){
                String ccStr = GetAttdsCCsUtil.getNameStringByArray(ccsChoiced);
                 ccTv.setText(ccStr);
            }
            else{
                // An empty or missing selection clears the displayed names, so the label stays in
                // step with ccsChoiced.
                ccTv.setText("");
            }
             
        }
        super.onActivityResult(requestCode, resultCode, data);
    };

    private void initView() {
        LayoutProportion proportion = CAMApp.getInstance().getProportion();

        // The overlay view is built from its own layout and placed in the agree_cc_baffle
        // container. waitingOff keeps it hidden until a submit starts.
        View baffle = LayoutInflater.from(this).inflate(
                R.layout.baffle_plate, null);
        Helper.setProgressFor6((ProgressBar) baffle
                .findViewById(R.id.progressBar1));
        baffleLayout = (RelativeLayout) findViewById(R.id.agree_cc_baffle);
        baffleLayout.addView(baffle);
        Helper.waitingOff(baffleLayout);
        RelativeLayout title = (RelativeLayout) findViewById(R.id.agree_cc_title);
        ImageView back = (ImageView) findViewById(R.id.agree_cc_back);
        RelativeLayout backLay = (RelativeLayout) findViewById(R.id.agree_cc_back_layout);
        RelativeLayout ccLay = (RelativeLayout) findViewById(R.id.agree_cc_cc_layout);
        backTv = (TextView) findViewById(R.id.agree_cc_back_tv);
        ccTv = (TextView) findViewById(R.id.agree_cc_cc);
        Button button = (Button) findViewById(R.id.agree_cc_submit);
        // Sizes come from the app-wide LayoutProportion, so the title, back icon, CC row and
        // submit button scale with the screen.
        Helper.setHeightAndWidth(back, proportion.title_backH,
                proportion.title_backW);
        Helper.setHeightAndWidth(button, proportion.submitH,
                proportion.submitW);
        title.getLayoutParams().height = proportion.titleH;
        ccLay.getLayoutParams().height = proportion.tableRowH;
        showBackText();
        backLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goback();
            }
        });
        ccLay.setOnClickListener(new CCsListener());
        button.setOnClickListener(new SubmitListener());
    }
    
    private void showBackText(){
        // When no "back_text" extra was passed, the label keeps its default text from the layout.
        if(!StringUtil.isEmpty(backText)){
            backTv.setText(backText);
        }
    }
    
    private class CCsListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent=new Intent(AgreeCCActivity.this,SelectStaffActivity.class);
            // The current CCs are pre-selected in the picker only when there are any; otherwise
            // the picker opens without a list.
            if (ccsChoiced != null && ccsChoiced.size() > 0) {
                intent.putExtra("newList", ccsChoiced);
            }
            startActivityForResult(intent, ACTIVITY_FOR_RESULT_CCS);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            
        }
    }
    
    /**
     * Receives the outcome of postAuditAction. Every message hides the overlay, but only what == 0
     * leaves the screen, so on any other code the user stays and can submit again.
     */
    private Handler submitHandler = new Handler(){
        
        @Override
        public void handleMessage(Message msg)
        {
            Helper.waitingOff(baffleLayout);
            if (msg.what == 0) {
                goback();
            }
            
            super.handleMessage(msg);
        }
    };
    
    private class SubmitListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            if(!StringUtil.isEmpty(auditId)) {
                //1为点击了同意按钮
                Helper.waitingOn(baffleLayout);
                // The CC list is serialised at submit time, so the selection the picker last
                // returned is what gets sent.
                RequestLeave.postAuditAction(AgreeCCActivity.this, submitHandler, auditId, 1, 
                        null, GetAttdsCCsUtil.getCCJsonArray(ccsChoiced),0,0);
            }else{
                T.showShort(AgreeCCActivity.this, "leaveid为空");
            }
        }
        
    }
    
    //返回
    private void goback(){
        finish();
        // Uses the right-push animations, the reverse of the left-push ones used when opening the
        // picker.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the same exit path as the back row, so the closing animation matches.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            goback();
        }
        return super.onKeyDown(keyCode, event);
    }
}
