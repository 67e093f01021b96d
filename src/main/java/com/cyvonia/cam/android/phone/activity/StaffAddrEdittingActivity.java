/*
 * Lets a user edit an address and save it in two network steps. saveBtn posts the new text through
 * AlterStaffMagHttp, and the reply comes back to addrHandler. When that reply has what == 0,
 * addrHandler starts a ProfileSavingAsyncTask, whose reply reaches saveHandler; saveHandler
 * returns the address as the "addrStr" result and closes the screen. The RowSettringBean stored
 * under "address" in the app's row-setting map decides which buttons show and whether the save
 * goes to review. saveHandler and repealHandler write its new state back. The previous address
 * arrives as the "addrStr" extra, and saving an unchanged address sends nothing.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AlterStaffMagHttp;
import com.cyvonia.cam.android.phone.asynctask.ProfileSavingAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.RepealTask;
import com.cyvonia.cam.android.phone.modle.RowSettringBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改地址
 */
public class StaffAddrEdittingActivity extends BaseWatcherActivity {
    /**
     * Screen-proportion sizes from the application object; initView copies them onto the header,
     * buttons, text box and progress overlay.
     */
    private LayoutProportion lp = null;
    private InputMethodManager imm = null;

    private RelativeLayout staffAddrEditting = null;
    /* 头部 */
    private RelativeLayout titleLayout = null;
    private ImageView back = null;
    private RelativeLayout backLayout = null;
    private RelativeLayout saveLayout = null;
    /* 头部结束 */
    private EditText newAddr = null;// 新地址
    private TextView remainWord = null;// 剩余字数
    private Button saveBtn = null;
    private Button repealBtn = null;// 撤销按钮
    private TextView reasonTv = null;

    /* 提交的进度提示 */
    private RelativeLayout probar = null;
    private TextView proText = null;
    private RelativeLayout proHeight = null;

    /**
     * Text read from the box when save is pressed. Both handlers read it later, so it has to be
     * set before AlterStaffMagHttp.post is called.
     */
    private String addrStr = null;

    /**
     * Address passed in by the caller, or an empty string when none was passed. The save click
     * compares it with addrStr to detect that nothing changed.
     */
    private String oldStr = null;

    /**
     * Used three ways: as the key into the row-setting map, as the JSON field name in the request
     * body, and as the field name given to ProfileSavingAsyncTask.
     */
    public static final String ADDRESS = "address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_addr_editting);
        // Read before initView and initValue so that initValue can choose button visibility from
        // it. It may be null, and initValue and both save handlers check for that.
        bean = (RowSettringBean) CAMApp.getInstance().getRowSettingMap().get(ADDRESS);
        // initView must run first, because initValue and initEvent both use the views it looks up.
        initView();
        initValue();
        initEvent();
    }

    private void initEvent() {
        newAddr.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Shows 200 minus the current length; for example, 150 characters shows "50".
                    int curLength = s.toString().length();
                    remainWord.setText(String.valueOf(200 - curLength));
                }
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the keyboard tied to the text box before the screen finishes.
                imm.hideSoftInputFromWindow(newAddr.getWindowToken(), 0);
                StaffAddrEdittingActivity.this.finish();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(newAddr.getWindowToken(), 0);
                addrStr = newAddr.getText().toString();
                if (addrStr == null) {
                    addrStr = "";
                }
                // An unchanged address never reaches the server; the user only gets a toast and
                // the keyboard again.
                if (addrStr.equals(oldStr)) {
                    whenNOChanges();
                } else {
                    alterAddr();
                }
            }

            // Sends a body of the form {"address": addrStr}, with the reply going to addrHandler.
            // Until a handler re-enables them or the screen finishes, the progress overlay is
            // shown and the save button and text box stop taking clicks. If the JSON put throws,
            // nothing is posted and the controls stay enabled.
            private void alterAddr() {
                JSONObject body = new JSONObject();
                try {
                    body.put(ADDRESS, addrStr);
                    AlterStaffMagHttp.post(StaffAddrEdittingActivity.this,
                            addrHandler, body);

                    probar.setVisibility(View.VISIBLE);
                    saveBtn.setClickable(false);
                    newAddr.setClickable(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private void whenNOChanges() {
                Toast.makeText(StaffAddrEdittingActivity.this, "您未做任何修改",
                        Toast.LENGTH_SHORT).show();
                // Reopens the keyboard on the text box so the user can keep editing.
                imm.showSoftInput(newAddr, InputMethodManager.SHOW_FORCED);
            }

        });

        // 撤销按钮
        repealBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result goes to repealHandler; bean.getCode() identifies which pending change
                // is withdrawn.
                RepealTask repealTask = new RepealTask(StaffAddrEdittingActivity.this,
                        repealHandler, null);
                repealTask.repeal(bean.getCode());
            }
        });
    }

    private void initValue() {
        if (bean != null) {
            // State 0 (not started) offers only save. State 1 (under review) offers only repeal.
            // State 2 shows the stored reason when there is one and offers both resubmit and
            // repeal. Any other state keeps the layout's default buttons.
            switch (bean.getState()) {
                case 0:// 没发起
                    saveBtn.setVisibility(View.VISIBLE);
                    repealBtn.setVisibility(View.GONE);
                    // When the bean needs review, the button reads "submit for review" instead of
                    // "save".
                    if (bean.isaudit()) {
                        saveBtn.setText("提交审核");
                    } else {
                        saveBtn.setText("保存");
                    }
                    break;
                case 1:// 审核中
                    saveBtn.setVisibility(View.GONE);
                    repealBtn.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    if (!StringUtil.isEmpty(bean.getReason())) {
                        reasonTv.setText("驳回原因：" + bean.getReason());
                        reasonTv.setVisibility(View.VISIBLE);
                    }
                    saveBtn.setText("提交审核");
                    saveBtn.setVisibility(View.VISIBLE);
                    repealBtn.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
            // A non-editable bean overrides the switch above: both buttons are hidden and the text
            // box is disabled, whatever the state.
            if (!bean.isEdit()) {
                saveBtn.setVisibility(View.GONE);
                repealBtn.setVisibility(View.GONE);
                newAddr.setEnabled(false);
            }
        }
        Bundle bundle = getIntent().getExtras();
        // When the extra is absent, the box stays empty and the counter keeps the 200 set in
        // initView.
        oldStr = bundle.getString("addrStr");
        if (oldStr != null) {
            newAddr.setText(oldStr);
            // For example, a 30-character address shows "170".
            remainWord.setText(String.valueOf(200 - oldStr.length()));
        } else {
            oldStr = "";
        }
    }

    /* 修改 */
    private Handler addrHandler = new Handler() {
        // Handles the first step's reply. what 0 starts the second step. Any other value
        // re-enables the controls and shows msg.obj as a toast, or "保存失败" when it is empty. what
        // 9702 re-enables the controls without a toast.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 修改个人信息
                    ProfileSavingAsyncTask profileSavingAsyncTask;
                    // Without a bean, the save task is told that no review is needed.
                    if (bean != null) {
                        profileSavingAsyncTask = new ProfileSavingAsyncTask(
                                saveHandler, ADDRESS, addrStr, 0,
                                bean.isaudit());
                    } else {
                        profileSavingAsyncTask = new ProfileSavingAsyncTask(
                                saveHandler, ADDRESS, addrStr, 0, false);
                    }
                    profileSavingAsyncTask.execute(0);
                    break;

                default:
                    probar.setVisibility(View.GONE);
                    saveBtn.setClickable(true);
                    newAddr.setClickable(true);
                    if (msg.what != 9702) {
                        String resultStr = (String) msg.obj;
                        if (StringUtil.isEmpty(resultStr)) {
                            resultStr = "保存失败";
                        }
                        Toast.makeText(StaffAddrEdittingActivity.this,
                                resultStr, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

    };

    /**
     * The what value that saveHandler treats as success.
     */
    private final int STRING_TYPE = 0;

    private Handler saveHandler = new Handler() {
        // On success, the address is returned under "addrStr" with RESULT_OK. With review, the
        // bean moves to state 1 and keeps the new text as pending content; without review, the
        // bean returns to state 0. Then a toast is shown and the screen finishes. On failure, the
        // controls are re-enabled and a generic failure toast is shown.
        public void handleMessage(Message msg) {
            probar.setVisibility(View.GONE);
            if (msg.what == STRING_TYPE) {
                Intent i = new Intent();
                i.putExtra("addrStr", addrStr);
                setResult(RESULT_OK, i);
                String hint = "保存成功";
                if (bean != null) {
                    if (bean.isaudit()) {
                        hint = "提交成功";
                        bean.setState(1);
                        bean.setNewContent(addrStr);
                    } else {
                        bean.setState(0);
                    }
                }
                T.showShort(StaffAddrEdittingActivity.this, hint);
                StaffAddrEdittingActivity.this.finish();
            } else {
                saveBtn.setClickable(true);
                newAddr.setClickable(true);
                Toast.makeText(StaffAddrEdittingActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Builds the progress overlay and adds it to the root layout, then looks up the views and
     * sizes them from lp.
     */
    private void initView() {
        lp = CAMApp.getInstance().getProportion();

        imm = (InputMethodManager) this.getApplicationContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);

        probar = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.progress_profile, null);
        Helper.setProgressFor6((ProgressBar) probar.findViewById(R.id.pro_img));

        proText = (TextView) probar.findViewById(R.id.pro_text);
        proText.setText("保存中...");

        proHeight = (RelativeLayout) probar.findViewById(R.id.pro_height);
        proHeight.getLayoutParams().height = lp.progressH;
        proHeight.getLayoutParams().width = lp.progressW;

        staffAddrEditting = (RelativeLayout) this
                .findViewById(R.id.staff_addr_editting);
        staffAddrEditting.addView(probar);

        titleLayout = (RelativeLayout) this
                .findViewById(R.id.addr_title_layout);
        back = (ImageView) this.findViewById(R.id.addr_back);
        backLayout = (RelativeLayout) this.findViewById(R.id.addr_back_layout);
        saveLayout = (RelativeLayout) this.findViewById(R.id.addr_save_layout);
        newAddr = (EditText) this.findViewById(R.id.addr_new_addr);
        remainWord = (TextView) this.findViewById(R.id.addr_remaining_words);
        saveBtn = (Button) this.findViewById(R.id.addr_save_btn);
        repealBtn = (Button) findViewById(R.id.addr_repeal_btn);
        reasonTv = (TextView) findViewById(R.id.addr_reject_reason);

        // Starting count, which initValue overwrites when an old address was passed in.
        remainWord.setText("200");
        // The header's save area is hidden; saving goes through saveBtn.
        saveLayout.setVisibility(View.GONE);
        saveBtn.getLayoutParams().width = lp.submitW;
        saveBtn.getLayoutParams().height = lp.submitH;
        repealBtn.getLayoutParams().width = lp.submitW;
        repealBtn.getLayoutParams().height = lp.submitH;
        titleLayout.getLayoutParams().height = lp.titleH;
        back.getLayoutParams().height = lp.title_backH;
        back.getLayoutParams().width = lp.title_backW;

        int screenHeight = DensityUtil.getScreenHeight(this);
        // Minimum height is a quarter of the space below the title, never below zero. For example,
        // with a 1920 screen and a 160 title: (1920 - 160) / 4 = 440.
        int maxLegth = Math.max(0, (screenHeight - lp.titleH) / 4);
        newAddr.getLayoutParams().width = lp.staff_nameW;
        newAddr.setMinHeight(maxLegth);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes at once and consumes the event. No result is set, so the caller
        // sees a cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Row-setting entry for the address; assigned in onCreate and possibly null.
     */
    private RowSettringBean bean;

    private Handler repealHandler = new Handler() {

        // what 0 reports success through the application context and returns "extr_repeal" = true.
        // It also resets the bean to state 0 and leaves with a slide-right animation. what 1 shows
        // msg.obj as the error. Other values only reach the base handler.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    T.showShort(CAMApp.getInstance(), "撤销成功");
                    Intent data = new Intent();
                    data.putExtra("extr_repeal", true);
                    setResult(RESULT_OK, data);
                    if (bean != null) {
                        bean.setState(0);
                    }
                    StaffAddrEdittingActivity.this.finish();
                    StaffAddrEdittingActivity.this.overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    break;

                case 1:
                    String errMsg = (String) msg.obj;
                    T.showShort(StaffAddrEdittingActivity.this, errMsg);
                    break;
            }
            super.handleMessage(msg);
        }

    };
}
