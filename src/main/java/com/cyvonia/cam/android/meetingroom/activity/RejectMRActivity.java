/*
 * Collects a rejection reason for the audit item whose id arrives in the "auditid" intent extra,
 * and submits it through DoAuditMRTask. The text field is capped at MAX_FONT_NUM characters, and
 * EditWatcher keeps a remaining-character counter in step with it. SubmitListener checks for
 * non-empty trimmed text and a non-empty id, shows the baffle overlay and starts the task, which
 * reports back to submitHandler. On message 0 the handler returns RESULT_OK with the id,
 * broadcasts an "upload_todo_list_filter" intent and closes the screen. On message 2 it toasts the
 * error text.
 */
package com.cyvonia.cam.android.meetingroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meetingroom.task.DoAuditMRTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class RejectMRActivity extends BaseWatcherActivity {

    private InstantAutoComplete contentText = null;

    private TextView backTv = null;
    private RelativeLayout baffleLayout;

    /**
     * Read once in onCreate; when null or empty, submitting only shows a toast and no task is
     * started.
     */
    private String auditid;
    /**
     * Optional label for the back button; when empty, the layout's own text is kept.
     */
    private String backText;

    /**
     * Drives the hint, the LengthFilter and the counter, so all three agree; with 200, typing 15
     * characters leaves the counter at 185.
     */
    public final static int MAX_FONT_NUM = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        
        auditid = getIntent().getStringExtra("auditid");
        backText = getIntent().getStringExtra("back");

        setContentView(R.layout.activity_reject_leave_reason);
        initView();
    }

    /**
     * Shows how many characters may still be typed; set up in initView and then rewritten by
     * EditWatcher on every edit.
     */
    private TextView numTipText = null;

    private void initView() {
        LayoutProportion proportion = CAMApp.getInstance().getProportion();

        // 遮罩层
        View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
                null);
        ProgressBar progressBar = (ProgressBar) view
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        // The inflated overlay is attached here and hidden at once; SubmitListener shows it and
        // submitHandler hides it again.
        baffleLayout = (RelativeLayout) findViewById(R.id.reject_reason_baffle);
        baffleLayout.addView(view);
        Helper.waitingOff(baffleLayout);

        RelativeLayout titleRL = (RelativeLayout) findViewById(R.id.reject_reason_title);
        ImageView backImg = (ImageView) findViewById(R.id.reject_reason_back);
        RelativeLayout backRL = (RelativeLayout) findViewById(R.id.reject_reason_back_layout);
        RelativeLayout editLayout = (RelativeLayout) findViewById(R.id.reject_reason_edit_layout);
        backTv = (TextView) findViewById(R.id.reject_reason_back_tv);
        contentText = (InstantAutoComplete) findViewById(R.id.reject_reason_edittext);
        numTipText = (TextView) findViewById(R.id.reject_reason_edit_numtip);
        Button submitBtn = (Button) findViewById(R.id.reject_reason_submit);
        numTipText.setText(String.valueOf(MAX_FONT_NUM));
        int screenH = DensityUtil.getScreenHeight(this);
        // The edit area is at least a quarter of the height below the title; a 1920 px screen with
        // titleH 120 gives 450.
        editLayout.setMinimumHeight((screenH - proportion.titleH) / 4);

        // 改变字数、限制字数
        contentText.addTextChangedListener(new EditWatcher());

        Helper.setHeightAndWidth(backImg, proportion.title_backH,
                proportion.title_backW);
        Helper.setHeightAndWidth(submitBtn, proportion.submitH,
                proportion.submitW);
        titleRL.getLayoutParams().height = proportion.titleH;

        if (!StringUtil.isEmpty(backText)) {
            backTv.setText(backText);
        }

        backRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goback();
            }
        });

        submitBtn.setOnClickListener(new SubmitListener());

        // Clearing the text fires EditWatcher, which already resets the counter to MAX_FONT_NUM
        // before the filter is installed.
        contentText.setText("");
        contentText.setHint("可输入" + MAX_FONT_NUM + "字");
        contentText
                .setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                        MAX_FONT_NUM) });
        numTipText.setText(String.valueOf(MAX_FONT_NUM));
    }

    /**
     * Hides the keyboard while the field is still attached, then finishes with a slide-right
     * transition; used by the back layout, the Back key and a successful submit.
     */
    private void goback() {
        Helper.hideInputMethod(this, contentText);
        finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes through goback, but the event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
        }
        return super.onKeyDown(keyCode, event);
    }

    private class EditWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int after,
                int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Remaining count is the cap minus the current length, e.g. 200 − 37 = 163.
            int length = MAX_FONT_NUM - s.length();
            numTipText.setText("" + length);
        }
    }

    private class SubmitListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Trimming makes a whitespace-only reason count as empty.
            String content = contentText.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                T.showShort(RejectMRActivity.this, "请输入驳回原因");
                return;
            }
            // 1 表示驳回
            if(!StringUtil.isEmpty(auditid)){
                // The overlay stays up until submitHandler receives any message from the task.
                Helper.waitingOn(baffleLayout);
                new DoAuditMRTask(RejectMRActivity.this, submitHandler, null).exe(auditid,
                        content, 1);
            }else{
                T.showShort(RejectMRActivity.this, "id为空，无法操作");
            }
            
        }
    }

    /**
     * Created as a field, so it binds to the looper of the thread that builds the activity;
     * messages from DoAuditMRTask are handled there.
     */
    private Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The overlay is hidden first for every message code, including ones no case handles.
            Helper.waitingOff(baffleLayout);
            switch (msg.what) {
                case 0:
                    // The caller receives the id of the item just rejected.
                    Intent intent = new Intent();
                    intent.putExtra("auditid", auditid);
                    setResult(RESULT_OK, intent);

                    // Listeners for this action get function 20 and the same id, so other screens
                    // can drop or refresh the item.
                    Intent intent1 = new Intent("upload_todo_list_filter");
                    intent1.putExtra("function", 20);
                    intent1.putExtra("id", auditid);
                    sendBroadcast(intent1);
                    goback();
                    break;
                case 2:
                    // Only a String payload is shown; any other payload ends the attempt with no
                    // message.
                    if (msg.obj != null && msg.obj instanceof String) {
                        T.showShort(CAMApp.getInstance(), "驳回失败："
                                + (String) msg.obj);
                    }
                    break;
            }
        }
    };


}
