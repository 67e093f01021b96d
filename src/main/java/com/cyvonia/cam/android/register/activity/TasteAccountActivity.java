/*
 * Runs a two-step phone binding screen: the user enters a mobile number, asks the server to send a
 * verification code, then submits number, code and a device code to bind the device. Button clicks
 * validate input and start BaseAsyncTask subclasses whose onPostExecute reads the JSON reply and
 * either moves on (DoCheckUser, DoQueryUser) or shows a dialog. A countdown thread and the
 * disUIHandler share state through the activity's fields, such as isStopChangeSeconds,
 * isStartChangeTime, freezeSeconds and sendBtnClickableBeforeBaffle. UI changes that come from the
 * countdown thread go through the handler, which also shows and hides a blocking layer while the
 * bind request runs.
 */
package com.cyvonia.cam.android.register.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.CleanDataAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.splash.task.DoCheckUser;
import com.cyvonia.cam.android.phone.splash.task.DoQueryUser;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CleanDBUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.VerifyPhoneNumUtil;
import com.cyvonia.cam.android.register.utils.RegisterUtils;
import com.cyvonia.cam.android.utils.SimUtil;
import com.cyvonia.cam.android.utils.device.DeviceIdUtils;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that binds a phone number to this device or starts an experience session; onCreate must
 * run before any listener, because the views and the handler are looked up there.
 */
public class TasteAccountActivity extends BaseActivity
{
    private Context mContext;
    private AlertDialog.Builder toastDialog = null;
    /**
     * Read from the launching intent (default 0) and passed unchanged to DoCheckUser and
     * DoQueryUser.
     */
    private int noticeType;
    /**
     * Taken from the launching intent; it builds every request URL here, so a launch without this
     * extra fails on the first request.
     */
    private RequestURL requestUrl = null;
    private CAMApp app;
    /**
     * The same map instance is handed to every task this screen starts, so they all share one
     * registry keyed by UUID.
     */
    private HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map;
    /**
     * Length of the resend countdown in seconds; it starts at 60 and is replaced by the server's
     * "available_time" after a successful code request.
     */
    private int freezeSeconds = 60;
    /**
     * Message codes for disUIHandler; ChangeRemainSeconds sends 0 and 1 as literals, so those two
     * values must stay 0 and 1.
     */
    public static final int MSG_CHANGE_SENDPHONE_BTN_TEXT = 0;
    public static final int MSG_RESET_SENDPHONE_BTN_TEXT = 1;
    public static final int DISPLAY_BAFFLE = 2;
    public static final int FINISH_BAFFLE = 3;
    public static final int MSG_HAD_REGISTER_PHONE = 5;
    public static final int SHOW_SPLASH_BG = 4;
    public static final int MSG_GOTO_EXPERIENCE = 6;
    /**
     * Created in onCreate as a disUIHandler; it is bound to the main thread, so the countdown
     * thread posts its UI updates through it.
     */
    private Handler handler;
    /**
     * Contact number from a bind-limit reply; showBindLimitDialog shows it and dials it.
     */
    private String phone;
    /**
     * Holds the server's "unregister_telephone" flag from the last successful code request
     * (default true when the key is absent).
     */
    private boolean isBind;
    public static final String PHONE_NULL = "请先输入手机号获取验证码";
    public static final String VERIFY_NULL = "验证码不能为空";
    public static final String VERIFY_ERR = "验证码为6位数字，请重新输入";
    public static final String INPUT_ERR = "输入手机号码有误，请重新输入";
    private final String X_SECOND_LATER_ENBALE = "秒";
    /**
     * Server retcodes handled here: 210 means the binding limit is reached and 208 means code
     * sending is blocked for a while; 211 is tested as a literal in DoBoundDevice.
     */
    public static final int BIND_UPPER_LIMIT = 210;
    public static final int FORBID_TESTCODE = 208;
    /**
     * Blocking layer shown while a bind request runs; disUIHandler toggles it with DISPLAY_BAFFLE
     * and FINISH_BAFFLE.
     */
    private RelativeLayout baffleLayout;
    // 闪屏等

    private RelativeLayout splashBgLayout;
    private RelativeLayout splashDivision;
    private RelativeLayout splashLogo;
    // 倒计时首次刷新时需要调整按钮布局
    private boolean isStartChangeTime = true;

    /**
     * Precomputed pixel sizes from the application, used to size the title, logo and send-code
     * button.
     */
    private LayoutProportion layoutProportion;
    private Button sendPhonenumBtn;
    private Button sendVerifycodeBtn;
    private EditText phonenumEditText;
    private EditText verifycodeEditText;
    private TextView notVerifycode;
    private TextView titleTextView;
    public static final String LAYOUT_PROPORTION = "layout_proportion";
    public static final String NOTICE_TYPE = "notice_type";
    public static final String REQUEST_URL = "request_url";

    private String name;
    // 表示是不是体验用的账号
    private boolean isCanGetPhone = false;
    /**
     * Selects the request mode: constructDevicecode picks the "TY1:" prefix when this is set, and
     * DoSendPhoneNum sets it when the server reports an unregistered number.
     */
    private boolean isExperience = false;

    /**
     * 为true时倒计时线程停止向Handler发消息
     */
    private boolean isStopChangeSeconds = false;
    /**
     * Unregister flag from the previous successful code request; starting at true means the first
     * registered reply does not switch the title to binding mode.
     */
    private boolean lastIsUnregister = true;

    // 更换设备提示是否已经二次确认
    private boolean isConfirmChangeDeviceTip = false;

    // 显示屏蔽层前获取验证码按钮是否可点击
    private boolean sendBtnClickableBeforeBaffle = false;

    /**
     * Passed unchanged to every DoCheckUser that DoBoundDevice creates.
     */
    private DoCheckUser.BindListener mBindListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Called before super.onCreate so the system bar is set up before the window content is
        // created.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taste_account);
        mContext = this;
        app = (CAMApp) getApplication();
        // Both extras are read before initLayoutSize, since nothing in it depends on them but
        // later requests do.
        noticeType = this.getIntent().getIntExtra(NOTICE_TYPE, 0);
        requestUrl = (RequestURL) this.getIntent().getSerializableExtra(REQUEST_URL);
        // Assigned before initLayoutSize so the watchers and listeners installed there can post to
        // it.
        handler = new disUIHandler();
        if (app.getPhoneNumber() != null) {
            isCanGetPhone = false;
        }
        else {
            isCanGetPhone = false;
        }
        // Shared builder reused by showSetNetworkDialog; DoBoundDevice replaces it with a new
        // builder before it shows its failure dialog.
        toastDialog = new AlertDialog.Builder(this);
        initLayoutSize();

        // Starts background data cleanup with argument 0 as soon as the screen is created, without
        // waiting for a result.
        new CleanDataAsyncTask(this).execute(0);
    }

    /**
     * 初始化UI的布局
     */
    private void initLayoutSize()
    {
        // Finds all views and sizes them from the layout proportions, then installs the two button
        // listeners; the experience flag is derived here before initBodyView, which receives it.
        layoutProportion = CAMApp.getInstance().getProportion();
        baffleLayout = (RelativeLayout) findViewById(R.id.bind_baffle_layer);
        Helper.setProgressFor6((ProgressBar) findViewById(R.id.bind_baffle_progress));
        splashBgLayout = (RelativeLayout) findViewById(R.id.bind_splash_bg_overlay);
        splashDivision = (RelativeLayout) findViewById(R.id.bind_division_splash);
        splashLogo = (RelativeLayout) findViewById(R.id.bind_logo_spalash);

        titleTextView = (TextView) findViewById(R.id.bind_activity_title_textview);
        if (isCanGetPhone) {
            isExperience = true;
        }
        // initBodyView must run before the listener setters, because it assigns sendPhonenumBtn
        // and sendVerifycodeBtn.
        initBodyView(isExperience);
        setSendPhoneNumOnClickListener(new SendPhoneNumListener());
        setSendVerifyCodeOnClickListener(new BoundDeviceListener());
        // 因为拿到的是体验账号所以就顺便把值拿一下就当做已经输入了
        if (isExperience) {
            // In experience mode the app's stored number is put into the phone field, with null
            // turned into an empty field.
            String phoneNum = app.getPhoneNumber();
            if (phoneNum == null)
                phoneNum = "";
            setPhoneEditText(phoneNum);
        }

        // A configured number, when present and non-empty, overrides any number set just above,
        // because it is written last.
        if(app.getConfigPhoneNum() != null && app.getConfigPhoneNum().length() != 0){
            setPhoneEditText(app.getConfigPhoneNum());
        }

        // Logo and divider sizes are set directly on the existing layout params, so no new params
        // object is needed.
        splashLogo.getLayoutParams().height = layoutProportion.spalashLogoH;
        splashLogo.getLayoutParams().width = layoutProportion.spalashLogoW;
        ImageView logoImageView = (ImageView) findViewById(R.id.bind_splash_mind);
        logoImageView.getLayoutParams().height = layoutProportion.spalashMindIH;
        logoImageView.getLayoutParams().width = layoutProportion.spalashMindIW;

        splashDivision.getLayoutParams().height = layoutProportion.spalashLogoBottomH;

    }

    /**
     * Makes the splash overlay visible; it is reached through the SHOW_SPLASH_BG message.
     */
    private void showSplashBg()
    {
        splashBgLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Used by disUIHandler for the countdown text; it forwards to setSendPhoneBtnText.
     */
    public void setBodyPhoneBtnText(String text)
    {
        setSendPhoneBtnText(text);
    }

    /**
     * Used by disUIHandler when the countdown starts and ends; it forwards to
     * setSendPhoneBtnLayoutParam.
     */
    public void setBodyPhoneBtnLayoutParam(
        RelativeLayout.LayoutParams layoutParams)
    {
        setSendPhoneBtnLayoutParam(layoutParams);
    }

    /**
     * Short toast used for validation errors on both buttons.
     */
    private void displayErrToast(String errMsg)
    {
        Toast toast = Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Asks the user to open network settings or quit; any exception while building or showing the
     * dialog is swallowed, so a failure only means no dialog appears.
     */
    private void showSetNetworkDialog()
    {
        try {
            toastDialog.setCancelable(true)
                .setTitle("没有检测到网络连接")
                .setMessage("是否对网络进行设置？")
                .setView(null)
                .setPositiveButton("设置",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog,
                            int whichButton)
                        {
                            // The settings intent comes from the app's connectivity helper, the
                            // same object whose isConnected() gates both button listeners.
                            mContext.startActivity(app.cd.getNetWorkSettingIntent());
                        }
                    })
                .setNegativeButton("退出", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // The negative button ends the whole process, not just this activity.
                        System.exit(0);
                    }
                })
                .show();
        }
        catch (Throwable t) {
        }
    }

    /**
     * Shows who to contact when the binding limit is reached; name and phone must be set from the
     * server reply before this is called, or the message shows "null".
     */
    public void showBindLimitDialog()
    {

        // For example, a reply with name "Li" and cellphone "13800000000" gives the text
        // "...请联系Li(13800000000)进行绑定解锁".
        String content = "已达到绑定上限，请联系" + name + "(" + phone + ")进行绑定解锁";
        final BlueDialog mDialog = new BlueDialog(this);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setTitle("提示");
        mDialog.setMessage(content);
        mDialog.setCancelable(false);
        mDialog.setPositiveButton(R.string.wait1, new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();
            }
        });
        // The negative button places a call to the contact number; ACTION_CALL needs the
        // call-phone permission at runtime.
        mDialog.setNegativeButton(R.string.ringup1, new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
                mDialog.dismiss();
            }
        });
        mDialog.showDialog();
    }

    /**
     * Single-button notice used for code-request failures; it only dismisses itself and changes no
     * state.
     */
    public void showdefaultDialog(String errorinfor)
    {
        final BlueDialog mDialog = new BlueDialog(this);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setTitle("提示");
        mDialog.setMessage(errorinfor);
        mDialog.setCancelable(false);
        mDialog.setPositiveButton(R.string.dialog_positive, new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();
            }
        });
        mDialog.showDialog();

    }

    /**
     * Switches the header to binding mode; the text size is derived by converting a row-padding
     * pixel value to dip.
     */
    private void setTitleBind()
    {
        titleTextView.setTextSize(DensityUtil.px2dip(mContext,
            layoutProportion.bindDialogBodyRowPadding));
        titleTextView.setText("绑定手机");
    }

    /**
     * Builds the device identifier sent with a bind request; its prefix reflects the mode.
     */
    private String constructDevicecode()
    {
        // With neither flag set this is a plain bind, for example "BD:" followed by the device
        // code.
        if (!isCanGetPhone && !isExperience) {
            return "BD:" + app.getDeviceCode();
        }
        else if (isCanGetPhone) {
            return "TY0:" + app.getPhoneNumber();
        }
        else {
            return "TY1:" + app.getDeviceCode();
        }
    }

    /**
     * Looks up the form views into fields and sizes the header; the isExp argument is not read in
     * this body.
     */
    private void initBodyView(boolean isExp)
    {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.taste_account_title_layout);
        RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.taste_account_back_layout);
        ImageView goback = (ImageView) findViewById(R.id.taste_account_back_icon);
        RelativeLayout taste_acount_center_rl = (RelativeLayout) findViewById(R.id.taste_account_center);
        phonenumEditText = (EditText) findViewById(R.id.taste_account_phone);
        verifycodeEditText = (EditText) findViewById(R.id.taste_account_verify_code);
        sendPhonenumBtn = (Button) findViewById(R.id.taste_account_verify_code_button);
        notVerifycode = (TextView) findViewById(R.id.taste_account_no_verifycode);
        sendVerifycodeBtn = (Button) findViewById(R.id.taste_account_submit);
        layout.getLayoutParams().height = layoutProportion.titleH;
        // The center panel takes 91% of the screen width, for example 983 px on a 1080 px screen.
        taste_acount_center_rl.getLayoutParams().width = (int) (layoutProportion.screenW * 0.91);

        goback.getLayoutParams().width = layoutProportion.title_backW;
        goback.getLayoutParams().height = layoutProportion.title_backH;
        // Length filters cap the phone field at 11 characters and the code field at 6, which
        // matches the length checks in the watchers and the submit listener.
        InputFilter[] filters1 = { new InputFilter.LengthFilter(11) };
        InputFilter[] filters2 = { new InputFilter.LengthFilter(6) };
        phonenumEditText.setFilters(filters1);
        // The watchers give live feedback only; the listeners repeat the checks on click.
        phonenumEditText.addTextChangedListener(new phoneEditWatcher());
        verifycodeEditText.setFilters(filters2);
        verifycodeEditText.addTextChangedListener(new verifyEditWatcher());
        notVerifycode.setOnClickListener(new NotVerifycodeOnclick());
        headLayout.setOnClickListener(new GobackOnClickListener());
    }

    /**
     * Finishing the activity is the only back action; no pending task is cancelled here.
     */
    private void goback()
    {
        TasteAccountActivity.this.finish();
    }

    /**
     * Both getters trim, so surrounding spaces never reach validation or the request.
     */
    public String getPhoneNum()
    {
        return phonenumEditText.getText().toString().trim();
    }

    public String getVerifyCode()
    {
        return verifycodeEditText.getText().toString().trim();
    }

    /**
     * Both setters must be called after initBodyView, because it assigns the buttons.
     */
    public void setSendPhoneNumOnClickListener(View.OnClickListener listener)
    {
        sendPhonenumBtn.setOnClickListener(listener);
    }

    public void setSendVerifyCodeOnClickListener(View.OnClickListener listener)
    {
        sendVerifycodeBtn.setOnClickListener(listener);
    }

    public void clearPhoneEditText()
    {
        phonenumEditText.setText("");
    }

    /**
     * Despite the name, it shows a short toast, not a dialog; both watchers use it.
     */
    public void displayPhoneNumErrDialog(String errMsg)
    {
        Toast toast = Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void setTYContent()
    {
        String content = this.getResources().getString(R.string.send_phonenum_tip_has);
        SpannableString s = new SpannableString(content);
        s.setSpan(new URLSpan("http://www.sample-host.example"), 48, 62, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sendVerifycodeBtn.setText(R.string.start_experience);
    }

    /**
     * Colors the send-code button from the flag alone, without looking at the phone field;
     * phoneEditWatcher uses it after checking the number itself.
     */
    private void setBtnColorWithoutNum(boolean Clickable)
    {
        if (Clickable) {
            sendPhonenumBtn.setBackgroundColor(Color.parseColor("#299dfc"));
            sendPhonenumBtn.setTextColor(Color.parseColor("#ffffff"));
        }
        else {
            sendPhonenumBtn.setBackgroundColor(Color.parseColor("#ebebeb"));
            sendPhonenumBtn.setTextColor(Color.parseColor("#b6b7b6"));
        }
    }

    /**
     * Colors the send-code button blue only when it is clickable and the current field holds at
     * least 11 characters that pass isMobileNO; otherwise grey.
     */
    private void setBtnColorWithNum(boolean Clickable)
    {
        String phone = phonenumEditText.getText().toString();
        // The local phone here is the field text and shadows the contact-number field.
        if (Clickable && (phone.length() >= 11)
            && (VerifyPhoneNumUtil.isMobileNO(phone))) {
            sendPhonenumBtn.setBackgroundColor(Color.parseColor("#299dfc"));
            sendPhonenumBtn.setTextColor(Color.parseColor("#ffffff"));
        }
        else {
            sendPhonenumBtn.setBackgroundColor(Color.parseColor("#ebebeb"));
            sendPhonenumBtn.setTextColor(Color.parseColor("#b6b7b6"));
        }
    }

    /**
     * Clickability and color change together; the color check reads the phone field, so a
     * clickable button can still look grey while the number is invalid.
     */
    public void setSendPhoneBtnStatus(boolean Clickable)
    {
        sendPhonenumBtn.setClickable(Clickable);
        setBtnColorWithNum(Clickable);
    }

    /**
     * Only the clickable flag changes; the submit button's look stays the same.
     */
    public void setVerifyBtnStatus(boolean Clickable)
    {
        sendVerifycodeBtn.setClickable(Clickable);
    }

    /**
     * SendPhoneNumListener checks this, so taps are ignored while a request or countdown has the
     * button disabled.
     */
    public boolean getSendPhoneBtnStatus()
    {
        return sendPhonenumBtn.isClickable();
    }

    public boolean getSendVerifyStatus()
    {
        return sendVerifycodeBtn.isClickable();
    }

    public void setSendPhoneBtnText(String text)
    {
        sendPhonenumBtn.setText(text);
    }

    public void setSendVerifyBtnText(String text)
    {
        sendVerifycodeBtn.setText(text);
    }

    /**
     * Setting the text fires phoneEditWatcher, so the button color updates as if the user had
     * typed.
     */
    public void setPhoneEditText(String phoneNum)
    {
        phonenumEditText.setText(phoneNum);
    }

    /**
     * Adds a left-align rule to the given params, relative to the phone field.
     */
    public void setSendPhoneBtnLayoutParam(
        RelativeLayout.LayoutParams layoutParams)
    {
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, phonenumEditText.getId());
    }

    /**
     * Moves focus to the code field and forces the soft keyboard open.
     */
    public void requestVerifyFocus()
    {
        verifycodeEditText.setFocusable(true);
        verifycodeEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(verifycodeEditText,
            InputMethodManager.SHOW_FORCED);
    }

    /**
     * Hides the keyboard after a code request has been sent.
     */
    private void hideImmInPhoneNum()
    {
        Helper.hideInputMethod(mContext, phonenumEditText);
    }

    /**
     * Updates the send-code button color as the number is typed and warns early about a wrong
     * first digit.
     */
    private class phoneEditWatcher implements TextWatcher
    {
        /**
         * Reads the field rather than the Editable argument; both hold the same text.
         */
        public void afterTextChanged(Editable arg0)
        {
            String phoneNum = phonenumEditText.getText().toString();
            // Under 11 characters, or an invalid number, gives grey; a valid number takes its
            // color from the button's current clickability, so a running countdown stays grey.
            if (phoneNum.length() < 11) {
                setBtnColorWithoutNum(false);
            }
            else if (!VerifyPhoneNumUtil.isMobileNO(phoneNum)) {
                setBtnColorWithoutNum(false);
            }
            else {
                setBtnColorWithoutNum(sendPhonenumBtn.isClickable());
            }

            // Checks only when exactly one character is present, so a number starting with
            // anything other than "1" warns once, as soon as it is typed.
            if ((phoneNum.length() == 1)
                && (!"1".equals(phoneNum.substring(0, 1)))) {
                displayPhoneNumErrDialog("输入手机号码有误，请重新输入");
            }
        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
            int arg3)
        {
        }

        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
            int arg3)
        {
        }
    }

    /**
     * Warns when a complete code is typed that is not valid.
     */
    private class verifyEditWatcher implements TextWatcher
    {
        public void afterTextChanged(Editable arg0)
        {
            String verifyCode = verifycodeEditText.getText().toString();
            // The check runs only at length 6, the cap set by the filter, so shorter partial input
            // gives no warning.
            if ((verifyCode.length() == 6)
                && (!VerifyPhoneNumUtil.isVerify(verifyCode))) {
                displayPhoneNumErrDialog("验证码为6位数字，请重新输入");
            }
        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
            int arg3)
        {
        }

        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
            int arg3)
        {
        }
    }

    /**
     * Bind request task: on success it stores the binding and hands off to DoCheckUser, choosing
     * the entry step from the tenant list; on failure it shows a dialog picked by retcode.
     */
    class DoBoundDevice extends BaseAsyncTask
    {
        public DoBoundDevice(Context mContext, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map)
        {
            super(mContext, handler, map);
        }

        /**
         * Runs on the main thread after the bind request; every path, including cancellation,
         * clears the app's saved phone number.
         */
        @Override
        protected void onPostExecute(JSONObject result)
        {
            // On cancel the saved number is cleared and the blocking layer removed, so the form
            // works again.
            if (isCancelled()) {
                app.savePhoneNum("");
                TasteAccountActivity.this.handler.sendEmptyMessage(FINISH_BAFFLE);
                return;
            }
            CAMLog.v("respone", result.toString());
            // Helper.check decides success; the retcode branches below apply only to replies it
            // rejects.
            if (Helper.check(result)) {
                String currentBindPhone = RegisterUtils.getBindPhone(mContext);
                // Chat history is cleared only when an earlier binding exists and its number
                // differs from the one just bound; a first-time bind keeps the data.
                if(!TextUtils.isEmpty(currentBindPhone) && !currentBindPhone.equals(getPhoneNum())){
                    CAMLog.d("CleanDBUtil", "绑定的用户和之前的不一样，清除聊天记录");
                    CleanDBUtil.cleanMsgDatabase(mContext);
                }
                // The new number is saved after the comparison above, or the comparison would
                // always match.
                RegisterUtils.savePhone(mContext, getPhoneNum());
                app.setConfigIsBindSucAfter41(true);
                // Once bound, requests use the device code as their number and identity mode 1.
                requestUrl.setNumber(app.getDeviceCode());
                requestUrl.initIdentity(1);
                SimUtil.saveIMSIInConfig(mContext);
                //检测企业数量,大于一个则选公司
                JSONArray tenantlist;
                try {
                    // A reply without "tenantlist" is treated as an empty list, which later leaves
                    // tenant null.
                    tenantlist = result.getJSONArray("tenantlist");
                } catch (JSONException e) {
                    e.printStackTrace();
                    tenantlist = new JSONArray();
                }
                JSONObject tenant = null;
                // tenantlist is empty when the response has no "tenantlist" array; more than one
                // tenant hands off to DoCheckUser so the user can pick a company.
                if(tenantlist.length() > 1){
                    // For example, two tenants go to enter(result, 0) here and skip the protocol
                    // check below.
                    new DoCheckUser(mContext,
                            app,
                            TasteAccountActivity.this.handler,
                            requestUrl,
                            noticeType,
                            mBindListener,
                            map).enter(result, 0);
                }else{
                    try {
                        // With exactly one tenant it is read from index 0; an empty array makes
                        // get(0) throw, leaving tenant null and the protocol step skipped.
                        tenant = (JSONObject) tenantlist.get(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //有用户协议地址时先初始化参数,没有则直接进入
                    String userProtocolUrl = tenant != null ? tenant.optString("userprotocolurl") : null;
                    // A single tenant with a non-empty "userprotocolurl" goes through initParm
                    // instead of enter; optString gives "" for a missing key, so a missing URL
                    // takes the direct enter path.
                    if(userProtocolUrl !=null && !userProtocolUrl.equals("")){
                        DoCheckUser checkUser = new DoCheckUser(mContext,
                                app,
                                TasteAccountActivity.this.handler,
                                requestUrl,
                                noticeType,
                                mBindListener,
                                map);
                        checkUser.initParm(result);
                    } else {
                        new DoCheckUser(mContext,
                                app,
                                TasteAccountActivity.this.handler,
                                requestUrl,
                                noticeType,
                                mBindListener,
                                map).enter(result, 0);
                    }
                }
            } else {
                // Retcode 210 copies the contact name and cellphone from the reply into fields
                // before showing the limit dialog, which reads them.
                if(null != result && result.optInt("retcode") == BIND_UPPER_LIMIT){
                    name = result.optString("name");
                    phone = result.optString("cellphone");
                    showBindLimitDialog();
                } else if (result.optInt("retcode") == 211) {
                    // Retcode 211 asks the user to confirm a device change, showing the server's
                    // "changeDeviceTip" when present and a built-in message when not.
                    String msg = result.optString("changeDeviceTip", "星云账号每月仅限切换一次设备或退出登录，请确认是否进行设备更换并于更换后固定新设备登录以免影响账号正常使用。");
                    final CustomDialog mDialog = new CustomDialog(mContext);
                    mDialog.setCancelable(false);
                    mDialog.setTitle("提示");
                    mDialog.setMessage("\n" + msg + "\n");
                    mDialog.setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                            // Confirming sets the flag and clicks submit again, so the second bind
                            // request carries isConfirmChangeDeviceTip=true and the server gets
                            // the confirmation.
                            isConfirmChangeDeviceTip = true;
                            sendVerifycodeBtn.callOnClick();
                        }
                    });
                    mDialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling removes the blocking layer so the user can edit the form
                            // again.
                            TasteAccountActivity.this.handler.sendEmptyMessage(FINISH_BAFFLE);
                            mDialog.dismiss();
                        }
                    });
                    mDialog.showDialog();
                } else {
                    try {
                        // Any other failure shows the server's error reason; the blocking layer is
                        // removed only when the positive button is pressed.
                        toastDialog = new AlertDialog.Builder(mContext);
                        toastDialog.setTitle(R.string.login_fail)
                                .setView(null)
                                .setMessage(Helper.getErrReason(result))
                                .setPositiveButton(R.string.dialog_positive,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                TasteAccountActivity.this.handler.sendEmptyMessage(FINISH_BAFFLE);
                                            }
                                        })
                                .show();
                    } catch (Throwable t) {
                    }
                }
            }
            // Runs on every path that is not cancelled, after success handling or any failure
            // dialog.
            app.savePhoneNum("");
        }

    }

    /**
     * @Description: 刷新UI显示的Handler
     */
    class disUIHandler extends Handler
    {
        /**
         * Main-thread handler that applies countdown text, blocking-layer state and navigation
         * messages.
         */
        @Override
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what) {
                // 改发送验证码按钮的值
                case MSG_CHANGE_SENDPHONE_BTN_TEXT:
                    // Pads the countdown text with two spaces on each side, for example "  59秒  ".
                    setBodyPhoneBtnText("  " + (String) msg.obj + "  ");
                    // The wrap-content layout params are built only on the first tick of a
                    // countdown; MSG_RESET sets the flag back so the next countdown builds them
                    // again.
                    if (isStartChangeTime) {
                        isStartChangeTime = false;
                        RelativeLayout.LayoutParams tempbindBodyBtn = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            layoutProportion.bindBodyBtnH
                        );
                        setBodyPhoneBtnLayoutParam(tempbindBodyBtn);
                    }
                    break;
                // 重新设置发送验证码按钮的初始值 即恢复按钮点击前的样式
                case MSG_RESET_SENDPHONE_BTN_TEXT:
                    // Reset ends the countdown: it re-arms the first-tick flag and sets the stop
                    // flag so a running ChangeRemainSeconds thread exits its loop.
                    isStartChangeTime = true;
                    isStopChangeSeconds = true;
                    sendPhonenumBtn.setClickable(true);
                    setBtnColorWithNum(true);
                    setBodyPhoneBtnText(getResources().getString(R.string.send_phonenum));
                    RelativeLayout.LayoutParams tempbindBodyBtn = new RelativeLayout.LayoutParams(
                        layoutProportion.bindBodyBtnW,
                        layoutProportion.bindBodyBtnH);
                    setBodyPhoneBtnLayoutParam(tempbindBodyBtn);
                    break;
                // 显示屏蔽层
                case DISPLAY_BAFFLE:
                    // The send-code button's clickability is remembered only when the layer is not
                    // already showing, so a second DISPLAY_BAFFLE cannot overwrite the saved value
                    // with the false set below.
                    if (baffleLayout.getVisibility() != View.VISIBLE) {
                        sendBtnClickableBeforeBaffle = sendPhonenumBtn.isClickable();
                    }
                    baffleLayout.setVisibility(View.VISIBLE);
                    // While the layer shows, both buttons and both fields are disabled, so no
                    // second request can start.
                    sendVerifycodeBtn.setClickable(false);
                    verifycodeEditText.setEnabled(false);
                    sendPhonenumBtn.setClickable(false);
                    setBtnColorWithNum(false);
                    phonenumEditText.setEnabled(false);

                    break;
                // 关闭屏蔽
                case FINISH_BAFFLE:
                    // The submit button is made clickable again; the send-code button is restored
                    // only if it was clickable when the baffle was shown, else left to its own
                    // timer or reset.
                    baffleLayout.setVisibility(View.GONE);
                    sendVerifycodeBtn.setClickable(true);
                    if (sendBtnClickableBeforeBaffle) {
                        setSendPhoneBtnStatus(true);
                    }
                    verifycodeEditText.setEnabled(true);
                    phonenumEditText.setEnabled(true);
                    break;
                // Shows a short toast and changes no other state.
                case MSG_HAD_REGISTER_PHONE:
                    T.showShort(TasteAccountActivity.this,"该手机号已在企业中，现在带您去登录...");
                    break;
                case SHOW_SPLASH_BG:
                    showSplashBg();
                    break;
                // Starts the user query through enter(); whatever sends this code relies on
                // requestUrl and map being set up.
                case MSG_GOTO_EXPERIENCE:
                    enter();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @Description: 改发送验证码按钮内容
     */
    class ChangeRemainSeconds implements Runnable
    {
        /**
         * Counts down from freezeSeconds to 0 on its own thread, sending one text update per
         * second, then sends a reset message.
         */
        @Override
        public void run()
        {
            // Both ends count, so 60 gives 61 updates, 60秒 down to 0秒, about 61 seconds in all,
            // unless isStopChangeSeconds stops it early.
            for (int leftSecond = freezeSeconds; leftSecond >= 0;) {
                if (isStopChangeSeconds) {
                    break;
                }
                Message msg = new Message();
                // 0 is MSG_CHANGE_SENDPHONE_BTN_TEXT, which disUIHandler uses to show msg.obj on
                // the button.
                msg.what = 0;
                msg.obj = String.valueOf(leftSecond) + X_SECOND_LATER_ENBALE;
                handler.sendMessage(msg);
                --leftSecond;
                // 每秒刷新一次
                try {
                    // An interrupt only cuts this one-second wait short; the loop goes on.
                    Thread.sleep(1000);
                }
                catch (Exception e) {
                }
            }
            // 1 is MSG_RESET_SENDPHONE_BTN_TEXT; it is sent after an early stop as well, and the
            // handler uses its own resource text, not msg.obj.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = getResources().getString(R.string.send_phonenum_btn);
            handler.sendMessage(msg);
        }
    }

    /**
     * @Description: 恢复发送验证码按钮为可点击
     */
    class EnableSendPhoneBtn implements Runnable
    {
        /**
         * Posted after the countdown, or after the 208 lockout, to make the send-code button
         * clickable again and recolor it.
         */
        @Override
        public void run()
        {
            setSendPhoneBtnStatus(true);
        }
    }

    /**
     * @Description: 发送手机号码到服务器的task
     */
    class DoSendPhoneNum extends BaseAsyncTask
    {
        /**
         * Code request task: a successful reply either triggers a repeat request in experience
         * mode or starts the resend countdown; a failure re-enables the button and shows an error
         * chosen by retcode.
         */
        public DoSendPhoneNum(Context mContext, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map)
        {
            super(mContext, handler, map);
        }

        /**
         * On cancel it returns before super.onPostExecute, so the base class's post-processing is
         * skipped only in that case.
         */
        @Override
        protected void onPostExecute(JSONObject result)
        {
            if (isCancelled()) {
                return;
            }
            if (Helper.check(result)) {

                setVerifyBtnStatus(true);
                // A missing "unregister_telephone" counts as unregistered, and a missing
                // "available_time" gives the 60-second default.
                isBind = result.optBoolean("unregister_telephone", true);
                freezeSeconds = result.optInt("available_time", 60);
                //未注册的手机号则按体验方式重新请求验证码
                if(isBind){
                    // An unregistered number switches to experience mode and asks for a code again
                    // with the experience flag set, using the number stored in the app.
                    isExperience = true;
                    new DoSendPhoneNum(mContext,
                            null,
                            map).execute(new HttpJson(new HttpPost(requestUrl.reqVerifyCode(app.getPhoneNum(),
                                    true,
                                    getVersion()))));

                } else {
                    //上一次也是已注册的手机号则按绑定处理
                    if(!lastIsUnregister) {
                        // A registered reply after a registered reply switches to binding mode and
                        // retitles the screen.
                        isExperience = false;
                        setTitleBind();
                    }
                    // The countdown thread and the delayed re-enable both use freezeSeconds, for
                    // example 60 s gives a post delay of 60000 ms.
                    new Thread(new ChangeRemainSeconds()).start();
                    // 倒计时结束后恢复按钮
                    TasteAccountActivity.this.handler.postDelayed(new EnableSendPhoneBtn(), freezeSeconds
                            * 1000);
                }
                // Stored after both branches so the next reply can compare against this one.
                lastIsUnregister = isBind;
            }
            else {
                // The button is re-enabled first; the 208 branch then disables it again.
                setSendPhoneBtnStatus(true);
                int retCode = result.optInt("retcode");
                // Retcode 208 locks the button for 2*60*1000 = 120000 ms and shows the server's
                // reason in a long toast.
                if(retCode == FORBID_TESTCODE){
                    setSendPhoneBtnStatus(false);
                    new Handler().postDelayed(new EnableSendPhoneBtn(), 2 * 60 * 1000);
                    Toast.makeText(TasteAccountActivity.this, Helper.getErrReason(result), Toast.LENGTH_LONG).show();
                } else if(retCode == BIND_UPPER_LIMIT){
                    // Same contact handling as in DoBoundDevice: fields first, then the dialog
                    // that reads them.
                    name = result.optString("name");
                    phone = result.optString("cellphone");
                    showBindLimitDialog();
                } else {
                    // The message falls back from "explanation" to "message" to a fixed text, for
                    // example a reply with only "message":"busy" shows "busy".
                    String errorinfor = result.optString("explanation", "");
                    if (errorinfor.equals("")) {
                        errorinfor = result.optString("message", "");
                    }
                    if (errorinfor.equals("")) {
                        errorinfor = "获取验证码失败";
                    }
                    showdefaultDialog(errorinfor);
                }
            }
            // Reached on every path that is not cancelled, including the repeat-request branch.
            super.onPostExecute(result);
        }
    }

    /**
     * @Description: 获取验证码按钮的事件监听器
     */
    class SendPhoneNumListener implements View.OnClickListener
    {
        /**
         * Sends a code request when the button is enabled, the network is up and the number passes
         * isMobileNO.
         */
        @Override
        public void onClick(View v)
        {
            // Taps are ignored while the button is not clickable, during a request or a countdown.
            if (getSendPhoneBtnStatus()) {

                // 判断当前网络是否连接
                if (app.cd.isConnected()) {
                    String phoneNo = getPhoneNum();
                    if (phoneNo.trim().equals("") || phoneNo.length() == 0 || phoneNo == null) {
                        displayErrToast("手机号码输入不能为空");
                    }
                    else if (!VerifyPhoneNumUtil.isMobileNO(phoneNo)) {
                        displayErrToast(INPUT_ERR);
                    }
                    else {
                        // Clears the stop flag left by the previous reset so the next countdown
                        // thread can run.
                        isStopChangeSeconds = false;
                        // The number is stored in the app before the request, since the experience
                        // re-request and the bind task read it back from there.
                        app.setPhoneNum(phoneNo);
                        app.savePhoneNum(app.getPhoneNum());
                        //请求服务器发送验证码
                        new DoSendPhoneNum(mContext,
                                null,
                                map).execute(new HttpJson(new HttpPost(requestUrl.reqVerifyCode(phoneNo,
                                isCanGetPhone,
                                getVersion()))));
                        // Both buttons are disabled until the reply comes back; DoSendPhoneNum
                        // re-enables the submit button on success.
                        setSendPhoneBtnStatus(false);
                        setVerifyBtnStatus(false);
                        hideImmInPhoneNum();
                    }
                }
                else {
                    showSetNetworkDialog();
                }
            }
        }
    }

    /**
     * @Description: 提交绑定按钮的事件监听器
     */
    class BoundDeviceListener implements View.OnClickListener
    {
        /**
         * Checks the network, then validates number and code in order, showing the first error
         * found; only fully valid input sends the bind request and shows the blocking layer.
         */
        @Override
        public void onClick(View v)
        {
            // 判断当前网络是否连接
            if (app.cd.isConnected()) {
                String phoneNo = getPhoneNum();
                String verifyNo = getVerifyCode();
                // The empty checks come before the format checks, so an empty field gets its own
                // message instead of a format error.
                if (phoneNo.trim().equals("") || phoneNo.length() == 0 || phoneNo == null) {
                    TasteAccountActivity.this.displayErrToast("手机号码输入不能为空");
                }
                else if (verifyNo.trim().equals("") || verifyNo.length() == 0) {
                    TasteAccountActivity.this.displayErrToast("验证码不能为空");
                }
                else if (TextUtils.isEmpty(getPhoneNum().trim()) || getPhoneNum().length() == 0) {
                    TasteAccountActivity.this.displayErrToast("请先输入手机号获取验证码");
                }
                else if (!VerifyPhoneNumUtil.isMobileNO(getPhoneNum())) {
                    TasteAccountActivity.this.displayErrToast(INPUT_ERR);
                }
                else if (getVerifyCode().length() < 6
                         || !VerifyPhoneNumUtil.isVerify(getVerifyCode())) {
                    TasteAccountActivity.this.displayErrToast(VERIFY_ERR);
                }
                else {
                    // Each submit builds a new task; the device-change confirmation flag is read
                    // when the request is built.
                    DoBoundDevice bindNum = new DoBoundDevice(mContext, null, map);
                    bindNum.execute(new HttpJson(new HttpPost(requestUrl.reqBind(getPhoneNum(),
                            getVerifyCode(),
                            constructDevicecode(),
                            getVersion(),
                            isConfirmChangeDeviceTip))));
                    // The blocking layer is shown right after the task starts; DoBoundDevice or a
                    // dialog button sends FINISH_BAFFLE to remove it.
                    handler.sendEmptyMessage(DISPLAY_BAFFLE);

                }
            }
            else {
                TasteAccountActivity.this.showSetNetworkDialog();
            }
        }
    }

    /**
     * @Description: 没有验证码的事件监听器
     */
    class NotVerifycodeOnclick implements View.OnClickListener
    {
        /**
         * Explains what to do when no code arrives, offering to wait or to call the support line.
         */
        @Override
        public void onClick(View v)
        {
            final BlueDialog mDialog = new BlueDialog(TasteAccountActivity.this);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setTitle("提示");
            mDialog.setMessage("获取验证码后，请耐心等等一两分钟，如果还是收不到验证码，可拨打客服电话：400-000-0000");
            mDialog.setCancelable(false);
            mDialog.setPositiveButton(R.string.wait,
                new Button.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mDialog.dismiss();
                    }
                });
            mDialog.setNegativeButton(R.string.ringup,
                new Button.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + "4000000000"));
                        startActivity(intent);
                        mDialog.dismiss();
                    }
                });
            mDialog.showDialog();
        }
    }

    /**
     * @Description: 返回按钮的事件监听器
     */
    class GobackOnClickListener implements View.OnClickListener
    {
        /**
         * Back-header taps finish the screen through goback().
         */
        @Override
        public void onClick(View v)
        {
            goback();
        }
    }

    /**
     * 是否继续开启体验版本的事件监听
     */
    class StartExperience implements DialogInterface.OnClickListener
    {
        /**
         * Dialog callback that turns on experience mode and requests a code for the number stored
         * in the app with the experience flag set.
         */
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            isExperience = true;
            DoSendPhoneNum bindNum = new DoSendPhoneNum(mContext,
                null,
                map);
            bindNum.execute(new HttpJson(new HttpPost(requestUrl.reqVerifyCode(app.getPhoneNum(),
                true,
                getVersion()))));
        }
    }

    /**
     * Returns the app's versionCode as a string and sends it with every request.
     */
    public String getVersion()
    {
        // If the package lookup throws, "60" is returned instead.
        String version = "60";
        try {
            version = ""
                      + getPackageManager().getPackageInfo(getPackageName(),
                0).versionCode;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
    
    /**
     * Sends the user query: builds a JSON body with the client send time, optional push user id, a
     * compatibility flag and the device's unique id, posts it to the Mobile path and runs
     * DoQueryUser on the unlimited thread pool.
     */
    private void enter(){
        JSONObject obj = new JSONObject();
        try {
            // A JSONException stops filling the object at the failing key, but the request is
            // still sent with what was added.
            obj.put("cltsend", System.currentTimeMillis());
            if (app.getPushUserID() != null) {
                obj.put("user_id", app.getPushUserID());
            }
            obj.put("compatibility", true);
            String uniqueId = DeviceIdUtils.getUniqueId(TasteAccountActivity.this);
            obj.put("uniqueId", uniqueId);
        } catch (JSONException e) {
            CAMLog.v("respone mobile", e.toString());
            e.printStackTrace();
        }

        StringEntity entity = null;
        try {
            CAMLog.v("respone mobile user", obj.toString());
            entity = new StringEntity(obj.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The request goes to the Mobile path of requestUrl with the JSON as its UTF-8 body.
        HttpPost request = new HttpPost(requestUrl.req(RequestURL.Path.Mobile));
        request.setEntity(entity);
        HttpJson httpJson = new HttpJson(request);
        // DoQueryUser reports to enterHandler, not to disUIHandler, so its FINISH_BAFFLE closes
        // this screen instead of only hiding the layer.
        new DoQueryUser(this, enterHandler, CAMApp.getInstance().getTenant(), app, requestUrl, noticeType, map).executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), httpJson);
    }

    /**
     * Result handler for the query started by enter(); it finishes the activity on FINISH_BAFFLE
     * and ignores all other codes.
     */
    Handler enterHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if ((msg.what == FINISH_BAFFLE)) {
                TasteAccountActivity.this.finish();
            }
            super.handleMessage(msg);
        };
    };

}
