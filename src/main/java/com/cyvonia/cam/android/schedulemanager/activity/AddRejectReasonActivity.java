/*
 * Collects a rejection reason for one change-shift form and submits it as an audit. The form id
 * and a "from" code arrive as intent extras; the "from" code picks the back-button label and
 * decides whether a successful submit returns result 5. Submitting shows a waiting overlay and
 * runs ChangeShiftAuditTask, whose outcome reaches submitHandler. On success it broadcasts
 * "upload_todo_list_filter" so a listening list can drop the form. A text watcher caps the reason
 * at 30 characters and shows how many remain.
 */
package com.cyvonia.cam.android.schedulemanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.schedulemanager.task.ChangeShiftAuditTask;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class AddRejectReasonActivity extends BaseWatcherActivity {
    private InstantAutoComplete contentText = null;
    /**
     * Limit on reason length; the counter starts at this value and afterTextChanged trims input
     * that goes past it.
     */
    private static final int MAX_FONT_NUM = 30;
    /**
     * Copied from the "from" extra, defaulting to 0; 0 or 1 gives the plain back label, and 2
     * makes a successful submit set result 5 before closing.
     */
    private int function = 0;
    private String changeShiftId;
    private RelativeLayout goback_layout, baffle_layout;
    private TextView goback_tv, numTip_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_addrejectreason);
        function = getIntent().getIntExtra("from", 0);
        // May be null when the extra is absent; SubmitListener refuses to submit in that case.
        changeShiftId = getIntent().getStringExtra("id");
        initView();
        setBackStr();
    }

    private void initView() {
        LayoutProportion proportion = CAMApp.getInstance().getProportion();
        // The progress overlay is inflated once and kept inside baffle_layout, which
        // Helper.waitingOn and waitingOff toggle around the audit request.
        View view = LayoutInflater.from(this).inflate(
                R.layout.baffle_plate, null);
        ProgressBar bar = (ProgressBar) view
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(bar);
        baffle_layout = (RelativeLayout) findViewById(R.id.addrejectreason_reject_reason_baffle);
        baffle_layout.addView(view);
        goback_layout = (RelativeLayout) findViewById(R.id.addrejectreason_reject_reason_back_layout);
        baffle_layout = (RelativeLayout) findViewById(R.id.addrejectreason_reject_reason_baffle);
        contentText = (InstantAutoComplete) findViewById(R.id.addrejectreason_reject_reason_edittext);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.addrejectreason_reject_reason_edit_layout);
        ImageView icon = (ImageView) this
                .findViewById(R.id.addrejectreason_reject_reason_back);
        Helper.setHeightAndWidth(icon, proportion.title_backH,
                proportion.title_backW);
        int heigh = DensityUtil.getScreenHeight(this);
        // The edit area is at least a quarter of the screen height left below the title, e.g.
        // (1920 - 120) / 4 = 450 pixels.
        layout.setMinimumHeight((heigh - proportion.titleH) / 4);
        contentText.addTextChangedListener(new EditWatcher());
        Button submit = (Button) findViewById(R.id.addrejectreason_reject_reason_submit);
        goback_tv = (TextView) findViewById(R.id.addrejectreason_reject_reason_back_tv);
        numTip_tv = (TextView) findViewById(R.id.addrejectreason_reject_reason_edit_numtip);
        // The counter starts at the full limit because the field starts empty.
        numTip_tv.setText(String.valueOf(MAX_FONT_NUM));
        submit.setOnClickListener(new SubmitListener());
        goback_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });
    }

    /**
     * Receives the audit result from ChangeShiftAuditTask: what 0 is success, and what 1 is
     * failure with an optional String reason in obj. The overlay is removed first for every
     * message, so it is cleared whatever the outcome.
     */
    private Handler submitHandler = new Handler() {
        public void handleMessage(Message msg) {
            Helper.waitingOff(baffle_layout);
            switch (msg.what) {
                case 0:
                    T.showShort(CAMApp.getInstance(), "审批成功");
                    // This action name must match the filter ChangeShiftFragmentActivity
                    // registers; function 18 with a state other than 2 makes that screen remove
                    // this id from its pending list instead of refreshing.
                    Intent bintent = new Intent(
                            "upload_todo_list_filter");
                    bintent.putExtra("function", 18);
                    bintent.putExtra("id", changeShiftId);
                    bintent.putExtra("rejectreason", contentText.getText()
                            .toString());
                    bintent.putExtra("state", 3);
                    sendBroadcast(bintent);
                    // When opened with from == 2 the caller receives result code 5; goback still
                    // runs afterward, hiding the keyboard and applying the slide-out animation.
                    if (function == 2) {
                        setResult(5);
                        finish();
                    }
                    goback();
                    break;
                case 1:
                    // The failure toast is shown only when obj is a String; otherwise the failure
                    // passes with just the overlay removed.
                    if (null != msg.obj && msg.obj instanceof String) {
                        T.showShort(CAMApp.getInstance(), "驳回调班单失败：\n"
                                + msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private class SubmitListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Checks run in order: form id first, then a non-empty reason. Only when both pass is
            // the overlay shown and the request sent, so submitHandler is what clears it.
            String changeshiftid = changeShiftId;
            if (!StringUtil.isEmpty(changeshiftid)) {
                if (!StringUtil.isEmpty(contentText.getText().toString())) {
                    Helper.waitingOn(baffle_layout);
                    // Audit status is always 1 here, sent alongside the typed reason.
                    auditChangeShift(changeshiftid, 1, contentText.getText().toString());
                } else {
                    T.showShort(AddRejectReasonActivity.this, "驳回理由不能为空");
                }
            } else {
                T.showShort(AddRejectReasonActivity.this, "changeShiftid为空");
            }
        }
    }

    /**
     * 审批调班单
     */
    private void auditChangeShift(String changeShiftId, int auditStatus, String reason) {
        // Passing submitHandler routes the task's result back to this screen; a fresh task is
        // created for each submit.
        ChangeShiftAuditTask task = new ChangeShiftAuditTask(this, submitHandler, null);
        task.changeShiftAudit(changeShiftId, auditStatus, reason);
    }

    private class EditWatcher implements TextWatcher {

        private CharSequence temp;
        private int selectionStart;
        private int selectionEnd;

        public EditWatcher() {
        }

        @Override
        public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
            // Keeps the whole new text so afterTextChanged can test its length before any
            // trimming.
            temp = charsequence;
        }

        @Override
        public void beforeTextChanged(CharSequence charsequence, int i, int j,
                                      int k) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            int maxNum = MAX_FONT_NUM;
            int len = editable.length();
            // Remaining count: 27 typed characters show 3, and a 31st character briefly shows -1
            // before the trim below, after which the re-entered pass shows 0.
            maxNum -= len;
            numTip_tv.setText(maxNum + "");

            selectionStart = contentText.getSelectionStart();
            selectionEnd = contentText.getSelectionEnd();
            // Over the limit, the character before the cursor, plus any selected range, is
            // removed. setText re-enters this watcher, so text still over 30 is trimmed again on
            // that pass. Any exception from delete or setSelection, such as a cursor at 0 or a
            // position past the new end, is swallowed and the text is left as it is.
            if (temp.length() > MAX_FONT_NUM) {
                try {
                    editable.delete(selectionStart - 1, selectionEnd);
                    int sel = selectionEnd;
                    contentText.setText(editable);
                    contentText.setSelection(sel);
                } catch (Throwable t) {
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes through goback, and the event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goback() {
        // The keyboard is hidden before finish so it does not stay over the previous screen.
        Helper.hideInputMethod(this, contentText);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void setBackStr() {
        // "from" codes 0 and 1 get the generic back label; every other code names the change-shift
        // form instead.
        if (function == 0
                || function == 1) {
            goback_tv.setText("返回");
        } else {
            goback_tv.setText("调班单");
        }
    }
}
