/*
 * Presents an unlock screen that uses the fingerprint sensor, the system lock-screen credential,
 * or an in-app six-digit PIN, and finishes the activity once the user passes. onCreate builds the
 * views, getType picks the first available method, and initViewByType either opens the fingerprint
 * dialog, launches the system confirm-credential screen, or reveals the custom keypad. Keypad
 * presses arrive as messages on adapterHandler, which moves through three input states: entering a
 * PIN, confirming a new PIN, and entering a verification code. Setting a PIN means typing it
 * twice, fetching a code through GetLockVerifyCodeTask, then submitting code and PIN through
 * SetLockPassTask, whose handler stores the PIN in CAMApp.lockPassword. A worker thread counts
 * down the resend button through disUIHandler until isStopChangeSeconds is set.
 */
package com.cyvonia.cam.android.lockscreen.activity;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.lockscreen.adapter.KeyBoardAdapter;
import com.cyvonia.cam.android.lockscreen.fragment.FingerprintDialogFragment;
import com.cyvonia.cam.android.lockscreen.task.GetLockVerifyCodeTask;
import com.cyvonia.cam.android.lockscreen.task.SetLockPassTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.SystemBarTintManager;
import com.cyvonia.cam.android.phone.util.T;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Lock screen activity. It leaves only through finish(), which is called after a successful unlock
 * or a successful PIN setup, because the back key is consumed in onKeyDown.
 */
public class ScreenLockActivity extends BaseWatcherActivity {

    /**
     * One minute expressed in milliseconds.
     */
    public static final int MINUTE_1 = 60000;
    private LayoutProportion lp;

    private RelativeLayout backLay;
    private TextView titleTv;

    private RelativeLayout baffleLayout;

    private TextView switchTv;
    private TextView forgetTv;

    private GridView gridView;
    private TextView getCodeBtn;

    private LinearLayout passwordLay;
    private ImageView password0Img;
    private ImageView password1Img;
    private ImageView password2Img;
    private ImageView password3Img;
    private ImageView password4Img;
    private ImageView password5Img;

    private LinearLayout codeLay;
    private TextView numTv0;
    private TextView numTv1;
    private TextView numTv2;
    private TextView numTv3;
    private TextView numTv4;
    private TextView numTv5;

    private RelativeLayout customLay;
    /**
     * Current unlock method, one of the TYPE_ constants. It is changed by switchTv, by fingerprint
     * cancel or lockout, and by the failed-credential dialog, and it is always applied through
     * initViewByType.
     */
    private int type;
    public static final int TYPE_FINGERPRINT = 0;
    public static final int TYPE_NUM = 1;
    public static final int TYPE_CUSTOM = 2;

    /**
     * Start value of the resend countdown. It is overwritten with msg.arg1 each time a
     * verification-code request succeeds.
     */
    private int freezeSeconds = 60; // 冻结时间
    /**
     * Keystore alias shared by initKey, which creates the key, and initCipher, which reads it
     * back.
     */
    private static final String DEFAULT_KEY_NAME = "default_key";
    private KeyStore keyStore;
    /**
     * Written on the UI thread and read by the ChangeRemainSeconds thread. Setting it to true ends
     * the countdown loop before its next tick.
     */
    private boolean isStopChangeSeconds = false;

    /**
     * True while the user is creating a new PIN. When the sixth digit is typed, it decides whether
     * the PIN goes to confirmation or is checked against the stored PIN. back() acts only while it
     * is true.
     */
    private boolean isSetPassword = false;
    private final int INPUT_TYPE_PASS = 0;
    private final int INPUT_TYPE_CONFIRM = 1;
    private final int INPUT_TYPE_VERIFYCODE = 2;
    /**
     * Selects the branch of adapterHandler that receives each key press.
     */
    private int inputType = INPUT_TYPE_PASS;
    /**
     * Digit buffers for the PIN, its confirmation and the verification code. Each grows one key at
     * a time and is capped at six characters.
     */
    private String passwordStr = "";
    private String confirmPasswordStr = "";
    private String verifyCodeStr = "";

    private final int SWITCH_TYPE_FINGERPRINT = 0;
    private final int SWITCH_TYPE_NUM = 1;
    private final int SWITCH_TYPE_CUSTOM = 2;
    /**
     * Fixed once in initView. It decides which method switchTv reopens, and it can differ from
     * type after a fallback to the custom PIN.
     */
    private int switchType = SWITCH_TYPE_FINGERPRINT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 19 and later the status bar is made translucent before super.onCreate, and the
        // tint manager then paints white behind it.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = this.getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.white);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklock);
        this.lp = CAMApp.getInstance().getProportion();
        // initView must run before initViewByType, because the custom branch uses customLay,
        // titleTv and the other views that initView assigns.
        initView();
        type = getType();
        initViewByType(type);
    }

    /**
     * Priority order is fingerprint, then system credential, then the custom PIN. Fingerprint
     * needs API 23, hardware, a secure keyguard and an enrolled finger. The credential path needs
     * API 21 and a secure keyguard.
     */
    private int getType() {
        if (supportFingerprint()) {
            return TYPE_FINGERPRINT;
        } else {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            if (supportNum() && keyguardManager != null) {
                return TYPE_NUM;
            } else {
                return TYPE_CUSTOM;
            }
        }
    }

    /**
     * Shows the UI for the chosen method. Fingerprint and credential hand control to a dialog or
     * to another activity, while the custom method is handled in place by the keypad.
     */
    private void initViewByType(int type) {
        switch (type) {
            case TYPE_FINGERPRINT:
                // 显示指纹对话框
                // 要求用户验证自己的指纹
                showFingerPrintDialog();
                break;

            case TYPE_NUM:
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                // 要求用户通过系统锁屏凭证验证
                showAuthenticationScreen(keyguardManager);
                break;

            case TYPE_CUSTOM:
            default:
                customLay.setVisibility(View.VISIBLE);
                // With no stored PIN the user cannot unlock, so the screen switches to set-PIN
                // mode. The switch and forget links are hidden, the back control is shown, both
                // PIN buffers are cleared and all six dots are reset.
                if (TextUtils.isEmpty(CAMApp.lockPassword)) {
                    titleTv.setText("设置密码");
                    switchTv.setVisibility(View.GONE);
                    forgetTv.setVisibility(View.GONE);
                    isSetPassword = true;
                    backLay.setVisibility(View.VISIBLE);
                    passwordStr = "";
                    confirmPasswordStr = "";
                    setPassImg(0);
                    passwordLay.setVisibility(View.VISIBLE);
                    T.showLong(this, "请先设置密码");
                } else {
                    titleTv.setText("密码解锁");
                }
                break;
        }
    }

    /**
     * The credential path requires API 21 or later, because it relies on
     * KeyguardManager.createConfirmDeviceCredentialIntent, and it requires a secure keyguard,
     * since otherwise there is nothing to confirm against.
     */
    public boolean supportNum() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CAMLog.d("ScreenLockActivity","您的系统版本过低，不支持数字锁屏功能");
            return false;
        } else {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            if (keyguardManager == null) {
                return false;
            }
            if (!keyguardManager.isKeyguardSecure()) {
                // 告诉用户首先在设置里添加一个锁屏的密码。
                CAMLog.d("ScreenLockActivity","您还未设置锁屏，请先设置锁屏并设置密码");
                return false;
            }
        }
        return true;
    }

    private void initView() {
        RelativeLayout titleLay = findViewById(R.id.titleLay);
        ViewGroup.LayoutParams headParams = titleLay
                .getLayoutParams();
        // Sizes the title bar from the app-wide proportion values loaded in onCreate.
        headParams.height = (int) lp.titleH;
        titleTv = findViewById(R.id.titleTv);
        LayoutInflater inflater = LayoutInflater.from(this);
        View baffleView = inflater.inflate(R.layout.baffle_plate, null);
        ProgressBar proBar = baffleView
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(proBar);
        baffleLayout = findViewById(R.id.baffleLayout);

        switchTv = findViewById(R.id.switchTv);
        // The label and switchType use the same priority order as getType. When neither hardware
        // method is available the label is empty, and a tap simply reshows the custom PIN.
        if (supportFingerprint()) {
            switchTv.setText("指纹解锁");
            switchType = SWITCH_TYPE_FINGERPRINT;
        } else if (supportNum()) {
            switchTv.setText("系统解锁");
            switchType = SWITCH_TYPE_NUM;
        } else {
            switchTv.setText("");
            switchType = SWITCH_TYPE_CUSTOM;
        }

        // A tap re-enters initViewByType with the method fixed in switchType. This is how the user
        // gets back to fingerprint or system unlock after falling back to the PIN.
        switchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                switch (switchType) {
                    case SWITCH_TYPE_FINGERPRINT:
                        type = TYPE_FINGERPRINT;
                        break;
                    case SWITCH_TYPE_NUM:
                        type = TYPE_NUM;
                        break;
                    default:
                        type = TYPE_CUSTOM;
                        break;
                }
                initViewByType(type);
            }
        });

        forgetTv = findViewById(R.id.forgetTv);

        // Enters the same set-PIN mode as the empty-password branch of initViewByType, but leaves
        // inputType unchanged.
        forgetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleTv.setText("设置密码");
                switchTv.setVisibility(View.GONE);
                forgetTv.setVisibility(View.GONE);
                isSetPassword = true;
                backLay.setVisibility(View.VISIBLE);
                passwordStr = "";
                confirmPasswordStr = "";
                setPassImg(0);
                passwordLay.setVisibility(View.VISIBLE);
            }
        });

        ImageView backImg = findViewById(R.id.backImg);
        ViewGroup.LayoutParams backParams = backImg
                .getLayoutParams();
        backParams.height = (int) lp.title_backH;

        backLay = findViewById(R.id.backLay);

        // The back arrow and the hardware back key both go through back().
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        gridView = findViewById(R.id.gridView);
        getCodeBtn = findViewById(R.id.getCodeBtn);

        passwordLay = findViewById(R.id.passwordLay);
        password0Img = findViewById(R.id.password0Img);
        password1Img = findViewById(R.id.password1Img);
        password2Img = findViewById(R.id.password2Img);
        password3Img = findViewById(R.id.password3Img);
        password4Img = findViewById(R.id.password4Img);
        password5Img = findViewById(R.id.password5Img);

        codeLay = findViewById(R.id.codeLay);
        numTv0 = findViewById(R.id.numTv0);
        numTv1 = findViewById(R.id.numTv1);
        numTv2 = findViewById(R.id.numTv2);
        numTv3 = findViewById(R.id.numTv3);
        numTv4 = findViewById(R.id.numTv4);
        numTv5 = findViewById(R.id.numTv5);

        customLay = findViewById(R.id.customLay);

        // The resend button stays disabled until the countdown finishes or a code request fails,
        // and both of those cases re-enable it.
        getCodeBtn.setClickable(false);

        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled at once so that a second tap cannot start another request
                // while one is running. waitingOn shows the busy overlay, which
                // getVerifycodeHandler clears.
                getCodeBtn.setClickable(false);
                Helper.waitingOn(baffleLayout);
                new GetLockVerifyCodeTask(ScreenLockActivity.this, getVerifycodeHandler,
                        null).getCode();
            }
        });

        // Twelve keys: "1" to "9", then "-2", "0" and "-1". adapterHandler ignores "-2", so that
        // key is inert, and it treats "-1" as backspace. Every other key string is appended as a
        // digit.
        ArrayList<String> keyList = new ArrayList<>();
        for (int i = 1; i < 10; i++) {
            keyList.add("" + i);
        }
        keyList.add("-2");
        keyList.add("0");
        keyList.add("-1");

        gridView.setAdapter(new KeyBoardAdapter(this, keyList, adapterHandler));
    }

    /**
     * Resets all six dots to the light background, then darkens the first position dots. For
     * example, 3 darkens dots 0 to 2. A value of 0, or any value above 6, leaves every dot light.
     */
    private void setPassImg(int position) {

        password0Img.setBackgroundResource(R.drawable.circle_bg999999);
        password1Img.setBackgroundResource(R.drawable.circle_bg999999);
        password2Img.setBackgroundResource(R.drawable.circle_bg999999);
        password3Img.setBackgroundResource(R.drawable.circle_bg999999);
        password4Img.setBackgroundResource(R.drawable.circle_bg999999);
        password5Img.setBackgroundResource(R.drawable.circle_bg999999);

        switch (position) {
            case 1:
                password0Img.setBackgroundResource(R.drawable.circle_bg333333);
                break;
            case 2:
                password0Img.setBackgroundResource(R.drawable.circle_bg333333);
                password1Img.setBackgroundResource(R.drawable.circle_bg333333);
                break;
            case 3:
                password0Img.setBackgroundResource(R.drawable.circle_bg333333);
                password1Img.setBackgroundResource(R.drawable.circle_bg333333);
                password2Img.setBackgroundResource(R.drawable.circle_bg333333);
                break;
            case 4:
                password0Img.setBackgroundResource(R.drawable.circle_bg333333);
                password1Img.setBackgroundResource(R.drawable.circle_bg333333);
                password2Img.setBackgroundResource(R.drawable.circle_bg333333);
                password3Img.setBackgroundResource(R.drawable.circle_bg333333);
                break;
            case 5:
                password0Img.setBackgroundResource(R.drawable.circle_bg333333);
                password1Img.setBackgroundResource(R.drawable.circle_bg333333);
                password2Img.setBackgroundResource(R.drawable.circle_bg333333);
                password3Img.setBackgroundResource(R.drawable.circle_bg333333);
                password4Img.setBackgroundResource(R.drawable.circle_bg333333);
                break;
            case 6:
                password0Img.setBackgroundResource(R.drawable.circle_bg333333);
                password1Img.setBackgroundResource(R.drawable.circle_bg333333);
                password2Img.setBackgroundResource(R.drawable.circle_bg333333);
                password3Img.setBackgroundResource(R.drawable.circle_bg333333);
                password4Img.setBackgroundResource(R.drawable.circle_bg333333);
                password5Img.setBackgroundResource(R.drawable.circle_bg333333);
                break;
            default:
                break;
        }
    }

    /**
     * Clears all six boxes first. It then enters the switch at the string length and deliberately
     * falls through, so every character below that index is shown. For example, "428" starts at
     * case 3 and fills boxes 2, 1 and 0. Empty, null and strings longer than six leave every box
     * blank.
     */
    private void setCode(String verifyCodeStr) {
        numTv0.setText("");
        numTv1.setText("");
        numTv2.setText("");
        numTv3.setText("");
        numTv4.setText("");
        numTv5.setText("");

        if (TextUtils.isEmpty(verifyCodeStr)) {
            return;
        }

        switch (verifyCodeStr.length()) {
            case 6:
                numTv5.setText(String.valueOf(verifyCodeStr.charAt(5)));
            case 5:
                numTv4.setText(String.valueOf(verifyCodeStr.charAt(4)));
            case 4:
                numTv3.setText(String.valueOf(verifyCodeStr.charAt(3)));
            case 3:
                numTv2.setText(String.valueOf(verifyCodeStr.charAt(2)));
            case 2:
                numTv1.setText(String.valueOf(verifyCodeStr.charAt(1)));
            case 1:
                numTv0.setText(String.valueOf(verifyCodeStr.charAt(0)));
            default:
                break;
        }
    }

    /**
     * Receives each key string from the keypad adapter in msg.obj. "length" is the number of dots
     * to darken at the end of the branch, and it is forced to 0 whenever a buffer is handed on or
     * rejected.
     */
    private Handler adapterHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String str = msg.obj.toString();

            if ("-2".equals(str)) {
                return true;
            } else {
                int length = 0;
                switch (inputType) {
                    case INPUT_TYPE_CONFIRM:
                        // Backspace on an empty buffer is ignored, so substring is never called
                        // with a negative end index.
                        if ("-1".equals(str)) {
                            if (!TextUtils.isEmpty(confirmPasswordStr)) {
                                confirmPasswordStr = confirmPasswordStr.substring(0,
                                        confirmPasswordStr.length() - 1);
                            }
                            length = confirmPasswordStr.length();
                        } else {
                            if (confirmPasswordStr.length() < 6) {
                                confirmPasswordStr = confirmPasswordStr + str;
                            }
                            length = confirmPasswordStr.length();
                            // On the sixth confirmation digit the dots are cleared and the two
                            // entries are compared. For example, 123456 followed by 123456 moves
                            // on to the verification code, while 123456 followed by 123457
                            // restarts PIN entry with both buffers empty.
                            if (confirmPasswordStr.length() == 6) {
                                length = 0;

                                if (passwordStr.equals(confirmPasswordStr)) {
                                    // 发送验证码
                                    titleTv.setText("验证码");
                                    getCodeBtn.setClickable(false);
                                    getCodeBtn.setVisibility(View.VISIBLE);
                                    passwordLay.setVisibility(View.GONE);
                                    codeLay.setVisibility(View.VISIBLE);

                                    // The state changes before the code request starts, so digits
                                    // typed during the request are added to verifyCodeStr.
                                    inputType = INPUT_TYPE_VERIFYCODE;
                                    Helper.waitingOn(baffleLayout);
                                    new GetLockVerifyCodeTask(ScreenLockActivity.this, getVerifycodeHandler,
                                            null).getCode();
                                } else {
                                    titleTv.setText("设置密码");
                                    getCodeBtn.setVisibility(View.GONE);
                                    passwordLay.setVisibility(View.VISIBLE);
                                    codeLay.setVisibility(View.GONE);

                                    // isSetPassword stays true, so the next six digits go to
                                    // confirmation once more instead of being checked as an
                                    // unlock.
                                    inputType = INPUT_TYPE_PASS;
                                    passwordStr = "";
                                    confirmPasswordStr = "";
                                    T.showLong(ScreenLockActivity.this, "密码与确认密码不一致，请重新输入");
                                }
                            }
                        }
                        setPassImg(length);
                        break;
                    case INPUT_TYPE_VERIFYCODE:
                        if ("-1".equals(str)) {
                            if (!TextUtils.isEmpty(verifyCodeStr)) {
                                verifyCodeStr = verifyCodeStr.substring(0,
                                        verifyCodeStr.length() - 1);
                            }
                        } else {
                            if (verifyCodeStr.length() < 6) {
                                verifyCodeStr = verifyCodeStr + str;
                            }
                            // The sixth code digit submits the code together with the confirmed
                            // PIN. setPassHandler handles the result and clears verifyCodeStr if
                            // it fails.
                            if (verifyCodeStr.length() == 6) {
                                Helper.waitingOn(baffleLayout);
                                new SetLockPassTask(ScreenLockActivity.this, setPassHandler, null)
                                        .exe(verifyCodeStr, passwordStr);
                            }
                        }
                        // The dots are not used in this state, so they are kept empty, and the
                        // code boxes show progress instead.
                        length = 0;
                        setPassImg(length);
                        setCode(verifyCodeStr);
                        break;
                    case INPUT_TYPE_PASS:
                    default:

                        if ("-1".equals(str)) {
                            if (!TextUtils.isEmpty(passwordStr)) {
                                passwordStr = passwordStr.substring(0,
                                        passwordStr.length() - 1);
                            }
                            length = passwordStr.length();
                        } else {

                            if (passwordStr.length() < 6) {
                                passwordStr = passwordStr + str;
                            }
                            length = passwordStr.length();

                            // In set-PIN mode a full PIN moves to confirmation. Otherwise a full
                            // PIN is compared with the stored one, either finishing the activity
                            // or clearing the buffer for another try.
                            if (isSetPassword) {
                                if (passwordStr.length() == 6) {
                                    length = 0;

                                    confirmPasswordStr = "";
                                    titleTv.setText("确认密码");
                                    inputType = INPUT_TYPE_CONFIRM;
                                }
                            } else {
                                if (passwordStr.length() == 6) {

                                    if (!passwordStr.equals(CAMApp.getInstance().lockPassword)) {
                                        length = 0;
                                        passwordStr = "";
                                        T.showLong(ScreenLockActivity.this, "密码不正确");
                                    } else {
                                        onAuthenticated();
                                    }
                                }
                            }
                        }
                        setPassImg(length);
                        break;

                }
            }
            return true;
        }
    });

    /**
     * what == 0 means the code was sent, and arg1 gives the number of seconds before a resend is
     * allowed. Any other value re-enables the button and shows the text carried in msg.obj.
     */
    private Handler getVerifycodeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Helper.waitingOff(baffleLayout);
            if (msg.what == 0) {
                titleTv.setText("验证码");
                freezeSeconds = msg.arg1;
                // The stop flag is cleared before the thread starts, or the new countdown would
                // end at once.
                isStopChangeSeconds = false;
                new Thread(new ChangeRemainSeconds()).start();
            } else {
                isStopChangeSeconds = true;
                getCodeBtn.setClickable(true);
                T.showLong(ScreenLockActivity.this, msg.obj.toString());
            }
            return true;
        }
    });

    /**
     * Runs on a worker thread and sends each button update through disUIHandler instead of
     * touching views directly. Starting from 60, it posts labels for 60 down to 0, one per second,
     * which is 61 ticks.
     */
    class ChangeRemainSeconds implements Runnable {
        @Override
        public void run() {
            for (int i = freezeSeconds; i >= 0 && !isStopChangeSeconds; i--) {
                Message msg = new Message();
                msg.what = MSG_CHANGE_SENDPHONE_BTN_TEXT;
                msg.obj = "重新发送（" + String.valueOf(i) + "秒）";
                disUIHandler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The reset message is sent both when the loop ends normally and when it stops early,
            // so the button always becomes clickable again afterwards.
            Message msg = new Message();
            msg.what = MSG_RESET_SENDPHONE_BTN_TEXT;
            msg.obj = "重新发送";
            disUIHandler.sendMessage(msg);
        }
    }

    public static final int MSG_CHANGE_SENDPHONE_BTN_TEXT = 0;
    public static final int MSG_RESET_SENDPHONE_BTN_TEXT = 1;
    /**
     * Applies countdown messages to getCodeBtn. A tick keeps the button disabled. The reset
     * message re-enables it and also sets the stop flag, so any later loop exits.
     */
    private Handler disUIHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESET_SENDPHONE_BTN_TEXT:
                    getCodeBtn.setText(msg.obj.toString());
                    isStopChangeSeconds = true;
                    getCodeBtn.setClickable(true);
                    break;

                case MSG_CHANGE_SENDPHONE_BTN_TEXT:
                    getCodeBtn.setText(msg.obj.toString());
                    getCodeBtn.setClickable(false);
                    break;
            }
            return true;
        }
    });

    /**
     * On success (what == 0) the new PIN is saved as the app-wide lock password and the screen
     * closes. On failure only the code buffer is cleared, so the user can type the code again
     * without repeating the PIN.
     */
    private Handler setPassHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Helper.waitingOff(baffleLayout);
            if (msg.what == 0) {
                CAMApp.lockPassword = passwordStr;
                ScreenLockActivity.this.finish();
            } else {
                verifyCodeStr = "";
                setPassImg(0);
                T.showLong(ScreenLockActivity.this, msg.obj.toString());
            }
            return true;
        }
    });

    /**
     * Ties the system credential screen to the branch in onActivityResult.
     */
    private final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 101;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showAuthenticationScreen(KeyguardManager keyguardManager) {
        // 使用凭证创建确认的意图。
        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 通过凭证解锁的结果
        if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
            // A failure or cancel opens a dialog offering either a switch to the in-app PIN or
            // another attempt at the system credential.
            if (resultCode == RESULT_OK) {
                onAuthenticated();
            } else {
                // 解锁失败，提示用户重试或改用密码
                CustomDialog dialog = new CustomDialog(this);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setTitle("提示");
                dialog.setCancelable(false);
                dialog.setNegativeButton("密码登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        type = TYPE_CUSTOM;
                        initViewByType(type);
                    }
                });
                dialog.setMessage("解锁失败");
                dialog.setPositiveButton("重新尝试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                        if (keyguardManager != null) {
                            showAuthenticationScreen(keyguardManager);
                        }
                    }
                });
                dialog.showDialog();
            }
        }
    }

    /**
     * All four checks must pass: API 23, fingerprint hardware, a secure keyguard and at least one
     * enrolled fingerprint.
     */
    public boolean supportFingerprint() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            CAMLog.d("ScreenLockActivity","您的系统版本过低，不支持指纹功能");
            return false;
        } else {
            KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                return false;
            }
            if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
                // 告诉用户首先在设置里添加一个锁屏的密码。
                CAMLog.d("ScreenLockActivity","您还未设置锁屏，请先设置锁屏并添加一个指纹");
                return false;
            }
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                // 用户需要至少配置一个指纹在设置
                CAMLog.d("ScreenLockActivity","您至少需要在系统设置中添加一个指纹");
                return false;
            }
        }
        return true;
    }

    /**
     * Creates an AES key under DEFAULT_KEY_NAME in the Android keystore for CBC mode with PKCS7
     * padding, and stores the loaded keystore in keyStore. Any failure is rethrown as an unchecked
     * exception.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder(DEFAULT_KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    // 设置为true，每次使用密钥前都要求用户先通过身份验证（例如指纹）
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Depends on initKey having run first, because it reads the key through the keyStore field
     * that initKey sets. It prepares an AES/CBC/PKCS7 cipher for encryption, then opens the
     * fingerprint dialog.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initCipher() {
        try {
            SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                    KeyProperties.BLOCK_MODE_CBC + "/" +
                    KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            showFingerPrintDialog();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Cancelling the dialog falls back to the in-app PIN through initViewByType.
     */
    private void showFingerPrintDialog() {
        FingerprintDialogFragment fingerPrintDialogFragment = new FingerprintDialogFragment();
        fingerPrintDialogFragment.show(getFragmentManager(), "fingerprint");
        fingerPrintDialogFragment.setOnCancel(new FingerprintDialogFragment.OnCancel() {
            @Override
            public void onCancel() {
                type = TYPE_CUSTOM;
                initViewByType(type);
            }
        });
    }

    public void onFingerPrintLockOut() {
        // 指纹验证次数用光，改用密码解锁
        type = TYPE_CUSTOM;
        initViewByType(type);
    }

    /**
     * Shared exit for a successful unlock. It is reached when the typed PIN matches and when the
     * system credential screen returns RESULT_OK.
     */
    public void onAuthenticated() {
        finish();
    }

    /**
     * Leaves set-PIN mode only. It restores the unlock title and links, clears the PIN and its
     * dots, hides the code UI and stops any running countdown. Outside set-PIN mode it does
     * nothing.
     */
    private void back() {
        if (isSetPassword) {
            isSetPassword = false;
            backLay.setVisibility(View.GONE);
            titleTv.setText("密码解锁");
            inputType = INPUT_TYPE_PASS;
            passwordStr = "";
            setPassImg(0);
            passwordLay.setVisibility(View.VISIBLE);
            forgetTv.setVisibility(View.VISIBLE);
            switchTv.setVisibility(View.VISIBLE);

            getCodeBtn.setVisibility(View.GONE);
            codeLay.setVisibility(View.GONE);
            setCode(null);
            isStopChangeSeconds = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, so it can only leave set-PIN mode and never closes the
        // lock screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
