/*
 * Lets a staff member edit an office phone as area code, number and extension, then save it or
 * withdraw a pending change. onCreate looks up the app's office_tel row setting, builds the views,
 * fills the fields from the launching intent's extras and wires the buttons. A save validates the
 * fields and posts the new value through AlterStaffMagHttp. Its reply reaches phoneHandler, which
 * runs ProfileSavingAsyncTask, whose reply reaches saveHandler, which returns the entered values
 * to the caller and finishes. The tel field built in the save click is read by both handlers, so
 * they depend on that click having run first; withdrawal goes through RepealTask to repealHandler.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.cyvonia.cam.android.communication.bean.Tel;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AlterStaffMagHttp;
import com.cyvonia.cam.android.phone.asynctask.ProfileSavingAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.RepealTask;
import com.cyvonia.cam.android.phone.modle.RowSettringBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffOfficePhoneEdittingActivity extends BaseWatcherActivity {

    /**
     * Key handed to ProfileSavingAsyncTask together with the Tel when the second save step runs.
     */
    public final static String OFFICETEL = "officetel";

    private LayoutProportion lp = null;

    private InputMethodManager imm = null;

    private RelativeLayout staffPhoneEditting = null;

    private RelativeLayout titleLayout = null;

    private ImageView back = null;

    private RelativeLayout backLayout = null;

    private TextView title = null;

    private RelativeLayout saveLayout = null;

    private Button saveBtn;

    private TextView reasonTv;

    private Button repealBtn;// 撤销

    private RelativeLayout centerLayout = null;

    private EditText acode = null;

    private RelativeLayout acodeLine = null;

    private EditText number = null;

    private RelativeLayout numberLine = null;

    private EditText extension = null;

    private RelativeLayout probar = null;

    private TextView proText = null;

    private RelativeLayout proHeight = null;

    /**
     * Values read from the three fields at save time; saveHandler sends them back to the caller
     * under the same keys the intent extras used.
     */
    private String regionCode = null;

    private String phoneNumber = null;

    private String extCode = null;

    private String phoneStr = null;
    private String oldStr = null;

    /**
     * Built by alterPhone and read later by phoneHandler and saveHandler, so it stays null until a
     * changed, valid value has been submitted.
     */
    private Tel tel = null;

    /**
     * Original values from the intent extras, set to "" when absent so the save click can compare
     * them with the field text using equals.
     */
    private String mPhoneAC = null;

    private String mPhoneNO = null;

    private String mPhoneEX = null;

    /**
     * Type code passed to ProfileSavingAsyncTask with the office phone.
     */
    private final int TEL_TYPE = 1;

    /**
     * Shared row setting for office_tel; its state, audit and edit flags decide which buttons
     * appear, and the handlers update its state after a save or withdrawal succeeds.
     */
    private RowSettringBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_officephone_editing);
        bean = (RowSettringBean) CAMApp.getInstance().getRowSettingMap().get("office_tel");
        // Views must exist before initValue fills them and initEvent attaches listeners, so this
        // order cannot change.
        initView();
        initValue();
        initEvent();
    }

    private void initEvent()
    {
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // The keyboard is hidden for each of the three fields, whichever one has focus.
                imm.hideSoftInputFromWindow(acode.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(number.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(extension.getWindowToken(), 0);

                phoneNumber = number.getText().toString();
                regionCode = acode.getText().toString();
                extCode = extension.getText().toString();

                if (regionCode == null)
                    regionCode = "";

                if (phoneNumber == null)
                    phoneNumber = "";

                if (extCode == null)
                    extCode = "";

                // Accepts either all three fields empty, which clears the phone, or values that
                // pass checkTelNumber; for example "010", "12345678", "" passes, while "010", "",
                // "" fails the length rule and gets the format-error toast.
                if ((regionCode.length() == 0 && phoneNumber.length() == 0 && extCode
                        .length() == 0)
                        || (StaffOfficePhoneEdittingActivity.checkTelNumber(regionCode,
                                phoneNumber, extCode)))
                {
                    // Compares against the originals normalized in initValue; opening with no
                    // extras and saving three empty fields therefore counts as no change and sends
                    // nothing.
                    if ((regionCode.equals(mPhoneAC))
                            && (phoneNumber.equals(mPhoneNO))
                            && (extCode.equals(mPhoneEX)))
                    {
                        // 未做任何修改时
                        whenNochanges();
                    }
                    else
                    {// 修改时
                        alterPhone();
                    }
                }
                else
                {
                    whenFormateError();

                }
            }

            // Country code is fixed at "86" and the body is {"office_tel": tel JSON}; the progress
            // overlay and disabled clicks stay until phoneHandler or saveHandler restores them,
            // and a JSONException leaves the screen unchanged with nothing posted.
            private void alterPhone() {
                tel = new Tel();
                tel.setCountryCode("86");
                tel.setAreaCode(regionCode);
                tel.setNumber(phoneNumber);
                tel.setExtension(extCode);

                JSONObject obj = new JSONObject();
                try {
                    obj.put("office_tel", tel.toJSON());
                    AlterStaffMagHttp.post(
                            StaffOfficePhoneEdittingActivity.this,
                            phoneHandler, obj);
                    probar.setVisibility(View.VISIBLE);
                    saveBtn.setClickable(false);
                    acode.setClickable(false);
                    number.setClickable(false);
                    extension.setClickable(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            private void whenNochanges() {
                Toast.makeText(StaffOfficePhoneEdittingActivity.this,
                        "您未做任何修改", Toast.LENGTH_SHORT).show();
                // Flag 2 is InputMethodManager.SHOW_FORCED, reopening the keyboard on the number
                // field so the user can retype.
                imm.showSoftInput(number, 2);
            }

            private void whenFormateError() {
                Toast.makeText(StaffOfficePhoneEdittingActivity.this,
                        "错误的格式，请重新输入", Toast.LENGTH_SHORT).show();
                imm.showSoftInput(number, 2);
            }
        });

        // Leaves without calling setResult, so the caller gets no new values.
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                imm.hideSoftInputFromWindow(acode.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(number.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(extension.getWindowToken(), 0);
                StaffOfficePhoneEdittingActivity.this.finish();
            }
        });

        repealBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Withdraws the change identified by the row setting's code; the outcome arrives
                // in repealHandler.
                new RepealTask(StaffOfficePhoneEdittingActivity.this, repealHandler, null).repeal(bean.getCode());
            }
        });
    }

    /**
     * All three parts must be digits only, and empty strings match, while area code plus number
     * must total 7 to 12 characters; "010"+"1234" gives 7 and passes, "021"+"1234567890" gives 13
     * and fails. The extension's length is not limited, and arguments must be non-null because
     * isNumeric matches on them directly.
     */
    public static boolean checkTelNumber(String areaCode, String number,
            String tel_ext) {
        boolean result = true;

        if ((StaffOfficePhoneEdittingActivity.isNumeric(areaCode))
                && (isNumeric(number)) && (isNumeric(tel_ext))
                && areaCode.length() + number.length() < 13
                && areaCode.length() + number.length() > 6) {
        } else {
            result = false;
        }

        return result;

    }

    private void initValue()
    {
        if(bean != null)
        {
            // State 0 shows only save, labelled for review when the setting is audited; state 1,
            // which saveHandler sets after an audited submit, shows only withdraw; state 2 shows
            // the rejection reason when one exists plus both buttons; other values keep the
            // layout's defaults.
            switch (bean.getState())
            {
                case 0:
                    saveBtn.setVisibility(View.VISIBLE);
                    repealBtn.setVisibility(View.GONE);
                    if(bean.isaudit())
                        saveBtn.setText("提交审核");
                    else
                        saveBtn.setText("保存");
                    break;
                case 1:
                    saveBtn.setVisibility(View.GONE);
                    repealBtn.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    if(!StringUtil.isEmpty(bean.getReason()))
                    {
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
            // A non-editable setting overrides the state choice above: both buttons vanish and all
            // three fields stop accepting input.
            if(!bean.isEdit())
            {
                saveBtn.setVisibility(View.GONE);
                repealBtn.setVisibility(View.GONE);
                acode.setEnabled(false);
                number.setEnabled(false);
                extension.setEnabled(false);
            }
        }
        Bundle extras = getIntent().getExtras();
        // Each missing extra leaves its field as laid out and is replaced by "" below.
        mPhoneAC = extras.getString("mPhoneAC");
        mPhoneNO = extras.getString("mPhoneNO");
        mPhoneEX = extras.getString("mPhoneEX");

        oldStr = mPhoneAC + mPhoneNO + mPhoneEX;

        if (mPhoneAC != null) {
            acode.setText(mPhoneAC);
        } else {
            mPhoneAC = "";
        }

        if (mPhoneNO != null) {
            number.setText(mPhoneNO);
        } else {
            mPhoneNO = "";
        }

        if (mPhoneEX != null) {
            extension.setText(mPhoneEX);
        } else {
            mPhoneEX = "";
        }

    }

    private void initView() {
        lp = CAMApp.getInstance().getProportion();

        imm = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Progress overlay added on top of the root layout and shown only while a save request is
        // in flight.
        probar = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.progress_profile, null);
        Helper.setProgressFor6((ProgressBar) probar
                .findViewById(R.id.pro_img));
        proText = (TextView) probar.findViewById(R.id.pro_text);
        proText.setText("保存中...");
        proHeight = (RelativeLayout) probar
                .findViewById(R.id.pro_height);
        // Sizes come from app-wide proportions so the overlay matches other screens.
        proHeight.getLayoutParams().height = lp.progressH;
        proHeight.getLayoutParams().width = lp.progressW;

        staffPhoneEditting = (RelativeLayout) findViewById(R.id.staff_phone_editting);
        staffPhoneEditting.addView(probar);
        titleLayout = (RelativeLayout) findViewById(R.id.office_phone_title_layout);

        backLayout = (RelativeLayout) findViewById(R.id.office_phone_back_layout);
        back = (ImageView) findViewById(R.id.office_phone__back);

        title = (TextView) findViewById(R.id.office_phone_title);

        saveLayout = (RelativeLayout) findViewById(R.id.office_phone_save_layout);
        // The wrapper layout is hidden, while the save and withdraw buttons inside the page are
        // still looked up and shown by initValue.
        saveLayout.setVisibility(View.GONE);
        saveBtn = (Button) findViewById(R.id.office_phone_save_btn);
        repealBtn = (Button) findViewById(R.id.office_phone_repeal_btn);
        reasonTv = (TextView) findViewById(R.id.office_phone_reject_reason);

        centerLayout = (RelativeLayout) findViewById(R.id.office_phone_center_layout);
        acode = (EditText) findViewById(R.id.office_phone_acode);
        acodeLine = (RelativeLayout) findViewById(R.id.office_phone_acode_line);
        number = (EditText) findViewById(R.id.office_phone_number);
        numberLine = (RelativeLayout) findViewById(R.id.office_phone_number_line);
        extension = (EditText) findViewById(R.id.office_phone_extension);

        titleLayout.getLayoutParams().height = lp.titleH;
        back.getLayoutParams().height = lp.title_backH;
        back.getLayoutParams().width = lp.title_backW;
        centerLayout.getLayoutParams().height = lp.office_phone_centerH;
        acode.getLayoutParams().width = lp.office_phone_acodeW;
        // Area code and extension share one width; the number field gets its own wider value.
        extension.getLayoutParams().width = lp.office_phone_acodeW;
        number.getLayoutParams().width = lp.office_phone_numberW;
        saveBtn.getLayoutParams().width = lp.submitW;
        saveBtn.getLayoutParams().height = lp.submitH;
        repealBtn.getLayoutParams().width = lp.submitW;
        repealBtn.getLayoutParams().height = lp.submitH;

    }

    /**
     * matches() needs the whole string to be ASCII digits: "" and "0755" give true, "12a" and
     * "+86" give false. The pattern is compiled anew on each call.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Final step of a save; what 0 means success, and any other value re-enables the controls and
     * shows a generic failure toast.
     */
    private Handler saveHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            probar.setVisibility(View.GONE);
            if (what == 0) {

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("mPhoneNO", phoneNumber);
                bundle.putString("mPhoneEX", extCode);
                bundle.putString("mPhoneAC", regionCode);

                String toast = "保存成功";
                // An audited setting records the new number as pending content and moves to state
                // 1 so reopening shows withdraw; otherwise state returns to 0.
                if (bean != null)
                {
                    if (bean.isaudit())
                    {
                        toast = "提交成功";
                        new Tel();
                        tel.setAreaCode(regionCode);
                        tel.setNumber(phoneNumber);
                        tel.setExtension(extCode);
                        bean.setNewContent(tel.toString());
                        bean.setState(1);
                    } else
                    {
                        bean.setState(0);
                    }
                }
                T.showShort(StaffOfficePhoneEdittingActivity.this,
                        toast);
                // The result carries the three entered values under the same keys used for the
                // incoming extras.
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                saveBtn.setClickable(true);
                acode.setClickable(true);
                number.setClickable(true);
                extension.setClickable(true);
                String toast = "保存失败";
                Toast.makeText(StaffOfficePhoneEdittingActivity.this, toast,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * First-step reply from AlterStaffMagHttp; success starts ProfileSavingAsyncTask with the
     * audit flag, defaulting to false without a row setting, and leaves the progress overlay
     * visible until saveHandler hides it.
     */
    private Handler phoneHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 0) {
                ProfileSavingAsyncTask task = null;
                if(bean != null)
                    task = new ProfileSavingAsyncTask(saveHandler, OFFICETEL, tel,
                        TEL_TYPE, bean.isaudit());
                else
                    task = new ProfileSavingAsyncTask(saveHandler, OFFICETEL, tel,
                            TEL_TYPE, false);
                task.execute(0);
            } else {
                probar.setVisibility(View.GONE);
                saveBtn.setClickable(true);
                acode.setClickable(true);
                number.setClickable(true);
                extension.setClickable(true);
                // Code 9702 restores the controls but shows no toast; other failures show the
                // server text from msg.obj, or the default message when it is empty.
                if (what != 9702) {
                    String toast = (String) msg.obj;
                    if (StringUtil.isEmpty(toast)) {
                        toast = "保存失败";
                    }
                    Toast.makeText(StaffOfficePhoneEdittingActivity.this, toast,
                            Toast.LENGTH_SHORT).show();
                }
            }

        }
    };

    /**
     * Reply from RepealTask: 0 returns a result flagged extr_repeal, resets the setting to state 0
     * and slides out; 1 shows the returned message text; other codes do nothing.
     */
    private Handler repealHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    T.showShort(CAMApp.getInstance(), "撤销成功");
                    Intent data = new Intent();
                    data.putExtra("extr_repeal", true);
                    setResult(Activity.RESULT_OK, data);
                    if(bean != null)
                        bean.setState(0);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case 1:
                    T.showShort(StaffOfficePhoneEdittingActivity.this, (String)msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The back key finishes without a result and consumes the event; other keys keep the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
}
