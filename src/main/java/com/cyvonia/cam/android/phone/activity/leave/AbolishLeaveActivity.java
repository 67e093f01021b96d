/*
 * Collects a reason for voiding a leave request and submits it. onCreate reads the leave id, an
 * audit position and an optional back label from the intent. initView then sets up the title, a
 * text field capped at MAX_FONT_NUM characters with a live remaining-count label, and a waiting
 * overlay that starts switched off. Submitting turns the overlay on and calls
 * RequestLeave.postAbolish, whose reply arrives on submitHandler. A reply of 0 returns RESULT_OK
 * with the leave id and closes the screen; a reply of 2 shows the returned message in a toast. The
 * back button and back key both hide the keyboard before finishing.
 */
package com.cyvonia.cam.android.phone.activity.leave;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.leave.http.RequestLeave;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class AbolishLeaveActivity extends BaseWatcherActivity {

    /*** 请假单号 ***/
    private String leaveid;
    /**
     * Autocomplete field for the reason; its adapter is attached in initAdater.
     */
    private InstantAutoComplete contentText = null;

    private TextView backTv = null;
    private String backText;
    private TextView numTipText = null;
    /**
     * Character limit for the reason, and also the counter's starting value.
     */
    public static final int MAX_FONT_NUM = 30;

    /*** 当前审核人员的下标 ***/
    private int auditPosition;

    private ArrayAdapter<String> reasonAdapter;

    private RelativeLayout baffleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        leaveid = getIntent().getStringExtra("leaveid");
        // Defaults to -1 when the caller passes no audit position.
        auditPosition = getIntent().getIntExtra("audit_position", -1);
        backText = getIntent().getStringExtra("back_text");

        // The layout must be set before initView, since every findViewById there depends on it.
        setContentView(R.layout.activity_reject_leave_reason);

        initView();
    }

    /**
     * The adapter is backed by an empty list, so the field offers no suggestions until items are
     * added to it.
     */
    private void initAdater() {
        reasonAdapter = new ArrayAdapter<String>(this,
                R.layout.edit_history_item, new ArrayList<String>());
        contentText.setAdapter(reasonAdapter);
    }

    /*** 初始化界面与大小 ***/
    private void initView() {
        RelativeLayout titleLayout;
        TextView titleText;
        ImageView backIcon;
        RelativeLayout backLayout;

        Button submitBtn;

        LayoutProportion proportion = CAMApp.getInstance().getProportion();

        /*************** 控制 阻隔面板的显隐 ***************/
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.baffle_plate, null);
        ProgressBar mProgressBar = (ProgressBar) v
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(mProgressBar);
        baffleLayout = (RelativeLayout) findViewById(R.id.reject_reason_baffle);
        baffleLayout.addView(v);
        // The overlay is attached but switched off at once; it is switched on only while a submit
        // is in flight.
        Helper.waitingOff(baffleLayout);

        /*************** 标题区域 ***************/
        // init title controller
        titleLayout = (RelativeLayout) findViewById(R.id.reject_reason_title);
        titleText = (TextView) findViewById(R.id.reject_reason_title_text);
        titleText.setText("作废原因");
        backIcon = (ImageView) findViewById(R.id.reject_reason_back);
        backLayout = (RelativeLayout) findViewById(R.id.reject_reason_back_layout);
        backTv = (TextView) findViewById(R.id.reject_reason_back_tv);
        // Default back label, which showBackText replaces when a back_text extra exists.
        backTv.setText("请假单");

        /*************** 主体区域 ***************/
        // init main controller
        contentText = (InstantAutoComplete) findViewById(R.id.reject_reason_edittext);
        numTipText = (TextView) findViewById(R.id.reject_reason_edit_numtip);

        submitBtn = (Button) findViewById(R.id.reject_reason_submit);

        numTipText.setText(String.valueOf(MAX_FONT_NUM));
        // The minimum field height is a quarter of the screen height minus the title: a 1920
        // screen with a 120 title gives (1920 - 120) / 4 = 450.
        int height = (DensityUtil.getScreenHeight(this) - proportion.titleH) / 4;
        contentText.setMinHeight(height);
        contentText.addTextChangedListener(new EditWatcher());

        Helper.setHeightAndWidth(backIcon, proportion.title_backH,
                proportion.title_backW);
        Helper.setHeightAndWidth(submitBtn, proportion.submitH,
                proportion.submitW);

        titleLayout.getLayoutParams().height = proportion.titleH;

        // Runs after backTv is assigned above, since it writes into that view.
        showBackText();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        initAdater();
        submitBtn.setOnClickListener(new SubmitListener());
        // Clearing the text runs EditWatcher once; the counter is then set to the full limit
        // again.
        contentText.setText("");
        numTipText.setText(String.valueOf(MAX_FONT_NUM));
    }

    private void showBackText() {
        if (!StringUtil.isEmpty(backText)) {
            backTv.setText(backText);
        }
    }

    private void goback() {
        Helper.hideInputMethod(this, contentText);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
        }
        // After goback, the event is still passed to the base handler.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps the reason at no more than MAX_FONT_NUM characters. It updates the counter on every
     * change and deletes the character before the cursor when the text grows past the limit.
     */
    private class EditWatcher implements TextWatcher {
        /*** 输入编辑框前中后光标位置 ***/
        private int selectionStart;
        private int selectionEnd;
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Stores the current text so that afterTextChanged can check its length.
            this.temp = s;

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter is the limit minus the current length, so 28 characters show 2.
            int number = MAX_FONT_NUM - s.length();
            numTipText.setText("" + number);
            selectionStart = contentText.getSelectionStart();
            selectionEnd = contentText.getSelectionEnd();

            // Past the limit, the character before the cursor is removed and the cursor moves back
            // one. Typing a 31st character at the end, with the cursor at 31, deletes range 30 to
            // 31 and leaves the cursor at 30. Any exception while trimming is caught and ignored,
            // which leaves the text as it is.
            if (temp.length() > MAX_FONT_NUM) {
                try {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    contentText.setText(s);
                    contentText.setSelection(tempSelection);

                } catch (Throwable e) {

                }
            }
        }

    }

    private class SubmitListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Submitting requires a leave id; without one, a toast is shown and no request is
            // sent.
            if (!StringUtil.isEmpty(leaveid)) {
                // The overlay is switched on before the request, and submitHandler switches it off
                // on any reply.
                Helper.waitingOn(baffleLayout);
                RequestLeave.postAbolish(AbolishLeaveActivity.this,
                        submitHandler, leaveid, contentText
                                .getText().toString());
            } else {
                T.showShort(AbolishLeaveActivity.this, "leaveid为空");
            }
        }
    }

    /**
     * Receives the postAbolish outcome on the looper of the thread that created the activity. what
     * 0 means success and 2 means failure with an optional message; any other code only removes
     * the overlay.
     */
    private Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            /*** 关闭阻隔面板 ***/
            Helper.waitingOff(baffleLayout);
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent();
                    // Result type 2 and the leave id let the calling screen tell which request was
                    // voided.
                    intent.putExtra("activity_result_type", 2);
                    intent.putExtra("leaveid", leaveid);
                    AbolishLeaveActivity.this.setResult(RESULT_OK, intent);
                    goback();
                    break;
                case 2:
                    // The failure toast appears only when the message object is a String.
                    if (msg.obj != null && msg.obj instanceof String) {
                        String content = (String) msg.obj;
                        T.showShort(CAMApp.getInstance(), "作废请假单失败：\n"
                                + content);
                    }
                    break;
            }
        }
    };
}
