/*
 * Lets the user type a reason for rejecting one audited customer record and submits it, identified
 * by the "auditid" extra. The submit listener checks the trimmed text and the id, turns on the
 * waiting overlay and starts a DoAuditCustomerTask with action 1 and the reason. The task reports
 * back through submitHandler, which clears the overlay and reacts to the message code. On success
 * it returns the id as the activity result, broadcasts the change and closes with a slide-out
 * animation.
 */
package com.cyvonia.cam.android.customeraudit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customeraudit.task.DoAuditCustomerTask;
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

public class RejectCustomerActivity extends BaseWatcherActivity {

    /**
     * Upper bound on the reason length. It drives the input LengthFilter, the hint text and the
     * number shown in numTipText.
     */
    public static final int MAX_FONT_NUM = 50;
    /**
     * Read from the "auditid" intent extra. Submission is refused while it is null or empty, and
     * on success it is passed back both in the result intent and in the broadcast.
     */
    private String auditid;
    private String backText;
    private RelativeLayout baffleLayout;

    private InstantAutoComplete contentText = null;
    private TextView backTv = null;
    private TextView numTipText = null;

    /**
     * Receives the task's reply on the main thread. Codes 0 and 2 carry meaning here; 1 and any
     * other code only clear the overlay.
     */
    private Handler submitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs first for every code, so the overlay never stays up after a failure or an
            // unknown reply.
            Helper.waitingOff(baffleLayout);
            switch (msg.what) {
                case 1:
                    break;
                // Success: the caller gets RESULT_OK with the id, and listeners of
                // "upload_todo_list_filter" get function 22 plus the same id before the screen
                // closes.
                case 0:
                    T.showShort(CAMApp.getInstance(), "客户信息已驳回");
                    Intent i = new Intent();
                    i.putExtra("auditid", auditid);
                    setResult(RESULT_OK, i);
                    Intent intent = new Intent("upload_todo_list_filter");
                    intent.putExtra("function", 22);
                    intent.putExtra("id", auditid);
                    sendBroadcast(intent);
                    goback();
                    break;
                case 2:
                    // The failure text is shown only when the task supplied a String; otherwise
                    // the user sees nothing.
                    if (msg.obj != null && msg.obj instanceof String) {
                        T.showShort(CAMApp.getInstance(), "驳回失败：" + msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        auditid = getIntent().getStringExtra("auditid");
        // Optional label for the back area; it replaces the layout's text only when it is
        // non-empty.
        backText = getIntent().getStringExtra("back");
        setContentView(R.layout.activity_reject_leave_reason);
        initView();
    }

    private void initView() {

        LayoutProportion proportion = CAMApp.getInstance().getProportion();

        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        // The inflated baffle view holds the progress bar and is attached to reject_reason_baffle.
        // It is switched off straight away so the form starts usable.
        View baffle = mLayoutInflater.inflate(R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) baffle.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        baffleLayout = (RelativeLayout) findViewById(R.id.reject_reason_baffle);
        baffleLayout.addView(baffle);
        Helper.waitingOff(baffleLayout);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.reject_reason_title);
        ImageView backIv = (ImageView) findViewById(R.id.reject_reason_back);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.reject_reason_back_layout);

        RelativeLayout editLayout = (RelativeLayout) findViewById(R.id.reject_reason_edit_layout);
        backTv = (TextView) findViewById(R.id.reject_reason_back_tv);

        contentText = (InstantAutoComplete) findViewById(R.id.reject_reason_edittext);
        numTipText = (TextView) findViewById(R.id.reject_reason_edit_numtip);

        Button submitButton = (Button) findViewById(R.id.reject_reason_submit);

        numTipText.setText(String.valueOf(MAX_FONT_NUM));

        int titleH = proportion.titleH;

        // Minimum edit-area height is a quarter of the space under the title. For example, a 1920
        // px screen with titleH 150 gives (1920 - 150) / 4 = 442.
        editLayout.setMinimumHeight((DensityUtil.getScreenHeight(this) - titleH) / 4);

        Helper.setHeightAndWidth(backIv, proportion.title_backH, proportion.title_backW);
        Helper.setHeightAndWidth(submitButton, proportion.submitH, proportion.submitW);
        titleLayout.getLayoutParams().height = titleH;
        if (!StringUtil.isEmpty(backText)) {
            backTv.setText(backText);
        }

        backLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0) {
                goback();
            }
        });

        submitButton.setOnClickListener(new SubmitListener());
        contentText.setText("");
        contentText.setHint("可输入" + MAX_FONT_NUM + "字");
        // Input past MAX_FONT_NUM characters is cut off as it is typed, so the submitted reason is
        // at most 50 characters.
        contentText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_FONT_NUM)});
        numTipText.setText(String.valueOf(MAX_FONT_NUM));

    }

    /**
     * 返回键
     */
    private void goback() {
        // The keyboard is hidden before finish() so it does not linger over the previous screen.
        // The transition is overridden right after finish() so the exit slides right.
        Helper.hideInputMethod(RejectCustomerActivity.this, contentText);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goback() for the keyboard and animation handling, then still
        // falls through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
        }
        return super.onKeyDown(keyCode, event);
    }

    private class SubmitListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Trimming means a reason of only spaces counts as empty and is rejected with a
            // prompt.
            String content = contentText.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                T.showShort(RejectCustomerActivity.this, "请输入驳回原因");
                return;
            }
            if (!StringUtil.isEmpty(auditid)) {
                // The overlay stays on until submitHandler receives any reply from the task.
                Helper.waitingOn(baffleLayout);
                DoAuditCustomerTask rejectCustomerTask = new DoAuditCustomerTask(RejectCustomerActivity.this,
                        submitHandler, null);
                rejectCustomerTask.exe(auditid, 1, content);
            } else {
                T.showShort(RejectCustomerActivity.this, "id为空，无法操作");
            }

        }
    }
}
