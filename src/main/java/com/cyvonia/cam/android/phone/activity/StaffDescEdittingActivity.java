/*
 * Lets a user edit a short description and save it in two network steps. saveBtn posts the text
 * through AlterStaffMagHttp to descHandler. When the reply has what == 0, descHandler runs a
 * ProfileSavingAsyncTask whose reply reaches saveHandler. saveHandler returns the text as
 * "descStr" with RESULT_OK and finishes, or re-enables the controls and shows an error. The old
 * description arrives as the "descStr" extra, and an unchanged save sends nothing. No review or
 * repeal state is involved: the save task always gets false for review.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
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
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改描述
 */
public class StaffDescEdittingActivity extends BaseWatcherActivity {
    /**
     * Static, so every instance shares it; alterDesc replaces it on each save.
     */
    private static JSONObject body;

    private LayoutProportion lp = null;
    private InputMethodManager imm = null;

    /* 头部 */
    private RelativeLayout titleLayout = null;
    private ImageView back = null;
    private RelativeLayout backLayout = null;
    private RelativeLayout saveLayout = null;
    /* 头部结束 */
    private EditText newDesc = null;// 个人描述
    private RelativeLayout staffDescEditting = null;
    private TextView remainWords = null;
    private Button saveBtn = null;

    /* 提交的进度提示 */
    private RelativeLayout probar = null;
    private TextView proText = null;
    private RelativeLayout proHeight = null;

    /**
     * Base for the remaining-characters counter.
     */
    private final int MAX_FONT_NUM = 20;// 描述输入框最大字数

    private String descStr = null;

    private String oldStr = null;

    public static final String DESCRIPTION = "description";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_desc_editting);
        initView();

        // initView has already added the text watcher, so the setText below also updates the
        // counter.
        Bundle bundle = this.getIntent().getExtras();

        // A missing extra becomes an empty string, so the equality check on save never compares
        // against null.
        oldStr = bundle.getString("descStr");
        if (oldStr != null) {
            newDesc.setText(oldStr);
        } else {
            oldStr = "";
        }
        // Moves the cursor to the end of the prefilled text.
        Editable editable = newDesc.getText();
        if ((editable != null) && (editable instanceof Spannable)) {
            Selection.setSelection((Spannable) editable, editable.length());
        }
    }

    private void initView() {
        imm = (InputMethodManager) this.getApplicationContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        lp = CAMApp.getInstance().getProportion();

        probar = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.progress_profile, null);
        Helper.setProgressFor6((ProgressBar) probar.findViewById(R.id.pro_img));

        proText = (TextView) probar.findViewById(R.id.pro_text);
        proText.setText("保存中...");

        proHeight = (RelativeLayout) probar.findViewById(R.id.pro_height);
        proHeight.getLayoutParams().height = lp.progressH;
        proHeight.getLayoutParams().width = lp.progressW;

        staffDescEditting = (RelativeLayout) this
                .findViewById(R.id.staff_desc_editting);
        staffDescEditting.addView(probar);

        titleLayout = (RelativeLayout) this
                .findViewById(R.id.desc_title_layout);
        back = (ImageView) this.findViewById(R.id.desc_back);
        backLayout = (RelativeLayout) this
                .findViewById(R.id.desc_back_layout);
        saveLayout = (RelativeLayout) this
                .findViewById(R.id.desc_save_layout);
        newDesc = (EditText) this.findViewById(R.id.desc_new_desc);
        remainWords = (TextView) this
                .findViewById(R.id.desc_remaining_words);
        saveBtn = (Button) this.findViewById(R.id.desc_new_btn);

        saveLayout.setVisibility(View.GONE);
        titleLayout.getLayoutParams().height = lp.titleH;
        back.getLayoutParams().height = lp.title_backH;
        back.getLayoutParams().width = lp.title_backW;
        newDesc.getLayoutParams().width = lp.staff_nameW;
        // Height is a third of lp.layoutH; for example, 900 gives 300.
        newDesc.getLayoutParams().height = lp.layoutH / 3;
        saveBtn.getLayoutParams().width = lp.submitW;
        saveBtn.getLayoutParams().height = lp.submitH;


        newDesc.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the whole new text; for example, 5 characters shows "15".
                if (s!=null) {
                    int curNum = s.length();
                    remainWords.setText("" + (MAX_FONT_NUM-curNum));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(newDesc.getWindowToken(), 0);
                StaffDescEdittingActivity.this.finish();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(newDesc.getWindowToken(), 0);
                descStr = newDesc.getText().toString();
                if (descStr == null) {
                    descStr = "";
                }
                // An unchanged description is not sent; the user gets a toast and the keyboard
                // again.
                if (descStr.equals(oldStr)) {
                    whenNoChanges();
                } else {
                    alterDesc();
                }
            }

            private void alterDesc() {
                // Sends {"description": descStr}, with the reply going to descHandler.
                body = new JSONObject();
                try {
                    body.put(DESCRIPTION, descStr);
                    AlterStaffMagHttp.post(StaffDescEdittingActivity.this,
                            descHandler, body);

                    // The progress overlay and the disabled controls stay until one of the
                    // handlers resets them or the screen finishes.
                    probar.setVisibility(View.VISIBLE);
                    saveBtn.setClickable(false);
                    newDesc.setClickable(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            private void whenNoChanges() {
                Toast.makeText(StaffDescEdittingActivity.this, "您未做任何修改",
                        Toast.LENGTH_SHORT).show();
                // Reopens the keyboard so editing can continue.
                imm.showSoftInput(newDesc, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes without setting a result, so the caller sees a cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The what value that saveHandler treats as success.
     */
    private final int STRING_TYPE = 0;

    private Handler saveHandler = new Handler() {

        // Success shows a toast, returns the text under "descStr" and finishes. Failure re-enables
        // the controls and adds a failure suffix to any message in msg.obj; for example, "timeout"
        // becomes "timeout,保存失败".
        public void handleMessage(Message msg) {
            probar.setVisibility(View.GONE);
            if (msg.what == STRING_TYPE) {
                Toast.makeText(StaffDescEdittingActivity.this, "保存成功",
                        Toast.LENGTH_SHORT).show();
                Intent i = new Intent();
                i.putExtra("descStr", descStr);
                setResult(RESULT_OK, i);
                StaffDescEdittingActivity.this.finish();
            } else {
                saveBtn.setClickable(true);
                newDesc.setClickable(true);
                String msgStr = (String) msg.obj;
                if (msgStr != null && msgStr.length() != 0) {
                    msgStr += ",保存失败";
                } else {
                    msgStr = "保存失败";
                }
                Toast.makeText(StaffDescEdittingActivity.this, msgStr,
                        Toast.LENGTH_SHORT).show();
            }

        }

    };

    /* 修改 */
    private Handler descHandler = new Handler() {
        // what 0 means the first step succeeded and starts the save task. Any other value hides
        // the progress overlay and re-enables the controls. It also shows msg.obj, or "保存失败" when
        // that is empty, except for what 9702, which shows nothing.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 修改个人信息
                    ProfileSavingAsyncTask profileSavingAsyncTask = new ProfileSavingAsyncTask(
                            saveHandler, DESCRIPTION, descStr, 0, false);
                    profileSavingAsyncTask.execute(0);
                    break;

                default:
                    probar.setVisibility(View.GONE);
                    saveBtn.setClickable(true);
                    newDesc.setClickable(true);
                    if (msg.what != 9702) {
                        String resultStr = (String) msg.obj;
                        if (StringUtil.isEmpty(resultStr)) {
                            resultStr = "保存失败";
                        }
                        Toast.makeText(StaffDescEdittingActivity.this,
                                resultStr, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

    };
}
