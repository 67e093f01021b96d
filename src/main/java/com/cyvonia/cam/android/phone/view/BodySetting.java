/*
 * Builds the body of the settings screen: it inflates a scrolling layout, sizes its rows from the
 * app's proportion object, fills each row from values held by the app object and saved properties,
 * and wires row clicks and slip-button toggles. Changes take three routes. Toggles write straight
 * to the app object and to saved properties. Rows that open another screen start it for a result
 * through the hosting SettingActivity, which can then call the public update methods here. The
 * tip-number row runs a chain of handlers from the picker dialog, to an HTTP post, to a check of
 * the reply. Static feature flags on CAMApp, read once in the constructor, decide which rows are
 * shown.
 */
package com.cyvonia.cam.android.phone.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AlarmTimeActivity;
import com.cyvonia.cam.android.phone.activity.CommNotifySetActivity;
import com.cyvonia.cam.android.phone.activity.LocationMethodSettingActivity;
import com.cyvonia.cam.android.phone.activity.SettingActivity;
import com.cyvonia.cam.android.phone.activity.SoundEffectActivity;
import com.cyvonia.cam.android.phone.asynctask.NumberSettingHttp;
import com.cyvonia.cam.android.phone.cache.activity.DelCacheActivity;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.setting.DoQueryAlert;
import com.cyvonia.cam.android.phone.setting.QueryAlarm;
import com.cyvonia.cam.android.phone.subview.NumeralSelect;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.IntentWrapper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.project.activity.ProjectListSettingActivity;

import java.util.Properties;

import org.json.JSONObject;

/**
 * Keeps its views as fields so the public update methods, called after another screen returns, can
 * rewrite the labels in place.
 */
public class BodySetting extends BodyBase {
    private SettingActivity pActivity = null;
    /**
     * Message code for the tip-number picker: it opens the picker, marks the picked value coming
     * back, and is passed to the picker as its stage.
     */
    public static final int SHOW_NUMBER_PICK = 1;
    /**
     * Message code sent to goPushSet for the work-log reminder; msg.obj carries changeStage.
     */
    public final static int WORKLONG_REMIND = 2;
    CAMApp app = null;
    
    private LayoutProportion lp = null;
    private RelativeLayout checkSoundLayout = null;
    private RelativeLayout checkSoundEffectLayout = null;
    private RelativeLayout checkVibratorLayout = null;
    private RelativeLayout settingLocationLayout = null;
    private TextView tvSound;
    private TextView tvSoundEffect;
    private TextView tvVibrator;
    private TextView tvComuSound;
    private TextView tvComuVibrator;
    /**
     * Stage sent with WORKLONG_REMIND: 1 when the reminder-time row is tapped, 2 when the reminder
     * is switched on, and 3 when it is switched off.
     */
    private Integer changeStage = 1;
    private TextView tvLocationTitle;
    private TextView tvLocationMethod;
    private SlipButton slipBnSound;
    private SlipButton slipBnVibrator;
    private SlipButton slipBnWorklog;
    private RelativeLayout workLogRemindtime;
    private RelativeLayout slipBnLayout;
    private ScrollView body = null;
    private TextView workLogTime;
    /**
     * Handler supplied by the caller. It receives an empty message 0 from the push-settings row
     * and WORKLONG_REMIND messages from the work-log reminder rows.
     */
    private Handler goPushSet;

    private RelativeLayout rl_alertInterval = null;
    private RelativeLayout rl_alertStart = null;
    private RelativeLayout rl_alertStop = null;
    private RelativeLayout rl_communotifySetting = null;
    private RelativeLayout rl_goto_pushsetting = null;
    private RelativeLayout rl_goto_delcache = null;
    private RelativeLayout rl_goto_project = null;
    private RelativeLayout rl_goto_selfStart = null;
    private RelativeLayout rl_goto_numSetting = null;

    private TextView tv_time_start, tv_time_stop, tvInterval;
    private Context mContext;
    
    private TextView numberText = null;
    private TextView numberEndText = null;
    private ImageView numberIcon = null;
    /**
     * Blocks repeat taps on the tip-number row; a click clears it, and it is set again 500 ms
     * after the picker shows.
     */
    private boolean isClickable = true;

    /**
     * One builder, reused for the no-network dialog each time the work-log switch is flipped while
     * offline.
     */
    private AlertDialog.Builder mDialog = null;
    private RelativeLayout rl_formfile_autodownload = null;
    private ImageView image_unready = null;
    private TextView alterphone_sate = null;
    private SlipButton slipBnFormFileAutoDownload;
    private PropertiesConfig config;
    /**
     * Cached copy of the saved properties; it is reloaded after the auto-download switch writes a
     * new value.
     */
    private Properties property;

    /**
     * Labels for location method codes 0, 2 and 3.
     */
    private String BAIDU = "百度";
    private String TENCENT = "腾讯";
    private String HUAWEI = "华为";
    /**
     * Request code for the location-method screen. The alarm screens use their type 1, 2 or 3 as
     * the request code, and the sound-effect screen uses 56.
     */
    private int LOCATIONREQUEST = 4;

    /**
     * First step of the tip-number chain: opens the picker and passes the row's current text as
     * the last value.
     */
    Handler numberHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_NUMBER_PICK) {
                showNumSelectView(SHOW_NUMBER_PICK, msg.obj);
            }
        }

    };
    /**
     * Second step: takes the picked number from the picker, shows it at once (0 shows the "not
     * shown" label) and posts it, with PostNumHandler receiving the reply. The app's stored number
     * does not change here; that waits for a successful reply.
     */
    Handler updateNumHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_NUMBER_PICK) {
                int obj = (Integer) msg.obj;
                if (obj == 0) {
                    numberText.setText("不显示");
                    numberEndText.setVisibility(View.GONE);
                } else {
                    numberText.setText(String.valueOf(obj));
                    numberEndText.setVisibility(View.GONE);
                }
                NumberSettingHttp.post(mContext, PostNumHandler, obj);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Last step. On success, the number shown is stored in the app, and the "not shown" label maps
     * back to 0. On failure, setNumberText restores the row from the app's unchanged value and
     * shows the server's explanation, or a generic failure text. A null reply object does nothing.
     */
    Handler PostNumHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg != null) {
                JSONObject jb = (JSONObject) msg.obj;
                if (jb != null) {
                    if (Helper.check(jb)) {
                        T.showShort(mContext, "修改成功");
                        String str = numberText.getText().toString();
                        if (!StringUtil.isEmpty(str) && str.equals("不显示")) {
                            CAMApp.getInstance().setTipNumber(0);
                        } else {
                            CAMApp.getInstance()
                                    .setTipNumber(Integer.valueOf(str));
                        }
                    } else {
                        setNumberText();
                        String warnning = jb.optString("explanation");
                        if (StringUtil.isEmpty(warnning)) {
                            T.showLong(mContext, "修改失败");
                        } else {
                            T.showLong(mContext, warnning);
                        }
                    }
                }
            }
            super.handleMessage(msg);
        }
    };
    private RequestURL requestUrl;

    /**
     * The context must be a SettingActivity, because it is cast and used to start activities; any
     * other context fails with a ClassCastException. goPushSet must not be null, because several
     * listeners send to it.
     */
    public BodySetting(Context context, CAMApp pApp, RequestURL requestURL,
            Handler goPushSet) {
        super(context);
        this.app = pApp;
        this.requestUrl = requestURL;
        setLayoutParams(Helper.fillparent);
        this.goPushSet = goPushSet;
        // Inflated with no parent and then added as a child, so findViewById on this view and on
        // body both reach the same rows.
        body = (ScrollView) LayoutInflater.from(context).inflate(
                R.layout.bodysetting_2, null);
        addView(body, Helper.fillparent);
        mContext = context;
        lp = pApp.getProportion();
        config = new PropertiesConfig();
        property = config.loadConfig(mContext);
        pActivity = (SettingActivity) context;

        tvSound = (TextView) body
                .findViewById(R.id.textview_check_sound);
        tvSoundEffect = (TextView) body
                .findViewById(R.id.check_sound_text);
        tvVibrator = (TextView) body
                .findViewById(R.id.textview_check_vibrator);
        tvComuSound = (TextView) body
                .findViewById(R.id.textview_commu_sound);
        tvComuVibrator = (TextView) body
                .findViewById(R.id.textview_commu_vibrator);
        slipBnSound = (SlipButton) body
                .findViewById(R.id.slipbutton_check_sound);
        tvLocationTitle = (TextView) findViewById(R.id.setting_location_title);
        tvInterval = (TextView) body.findViewById(R.id.record_time_interval);
        // The interval is in minutes. Up to 60 it shows as minutes; above 60 it shows as whole
        // hours by integer division, so 90 shows as 1 hour. A value of 0 or less shows as not set.
        if (CAMApp.getInstance().getCheckInterval() > 0) {
            if (CAMApp.getInstance().getCheckInterval() <= 60) {
                tvInterval.setText(CAMApp.getInstance().getCheckInterval() + "分钟");
            } else {
                tvInterval.setText(CAMApp.getInstance().getCheckInterval() / 60 + "小时");
            }
        } else {
            tvInterval.setText("不设置");
        }
        tvLocationMethod = (TextView) findViewById(R.id.location_text);
        checkSoundLayout = (RelativeLayout) findViewById(R.id.no_check_sound);
        checkSoundEffectLayout = (RelativeLayout) findViewById(R.id.no_check_sound_effects);
        checkVibratorLayout = (RelativeLayout) findViewById(R.id.no_check_vibrator);
        settingLocationLayout = (RelativeLayout) findViewById(R.id.setting_location);
        // Every row gets the same height from the proportion object, so the rows scale together
        // across screen sizes.
        checkSoundLayout.getLayoutParams().height = lp.more_item_otherH;
        checkSoundEffectLayout.getLayoutParams().height = lp.more_item_otherH;
        checkVibratorLayout.getLayoutParams().height = lp.more_item_otherH;
        settingLocationLayout.getLayoutParams().height = lp.more_item_otherH;
        slipBnVibrator = (SlipButton) body
                .findViewById(R.id.slipbutton_check_vibrator);
        slipBnWorklog = (SlipButton) body
                .findViewById(R.id.slipbutton_check_remind);
        workLogTime = (TextView) body.findViewById(R.id.timevalue);
        slipBnWorklog.setCheck(pApp.isWorkLogRemind());// 初始化SlipButton组件开关信息
        slipBnLayout = (RelativeLayout) body.findViewById(R.id.worklog_remind);
        slipBnLayout.getLayoutParams().height = lp.more_item_otherH;
        workLogRemindtime = (RelativeLayout) body
                .findViewById(R.id.worklog_remind_time);
        workLogRemindtime.getLayoutParams().height = lp.more_item_otherH;

        ImageView ivCheckSoundRight = (ImageView) body
                .findViewById(R.id.check_sound_enter);

        ImageView localtion = (ImageView) body.findViewById(R.id.ImageView01);
        ImageView localtion1 = (ImageView) body.findViewById(R.id.ImageView02);
        ImageView localtion2 = (ImageView) body.findViewById(R.id.ImageView03);
        ImageView ivbtn1 = (ImageView) body
                .findViewById(R.id.goto_pushsetting_go);
        ImageView ivbtn2 = (ImageView) body
                .findViewById(R.id.goto_communotifysetting_go);
        ImageView ivbtn3 = (ImageView) body.findViewById(R.id.goto_delcache_go);
        ImageView ivbtn4 = (ImageView) body.findViewById(R.id.goto_project_go);
        ImageView ivbtn5 = (ImageView) body
                .findViewById(R.id.goto_selfstart_go);

        Helper.setHeightAndWidth(ivCheckSoundRight, lp.item_enter,
                lp.item_enter);
        Helper.setHeightAndWidth(localtion, lp.item_enter, lp.item_enter);
        Helper.setHeightAndWidth(localtion1, lp.item_enter, lp.item_enter);
        Helper.setHeightAndWidth(localtion2, lp.item_enter, lp.item_enter);
        Helper.setHeightAndWidth(ivbtn1, lp.item_enter, lp.item_enter);
        Helper.setHeightAndWidth(ivbtn2, lp.item_enter, lp.item_enter);
        Helper.setHeightAndWidth(ivbtn3, lp.item_enter, lp.item_enter);
        Helper.setHeightAndWidth(ivbtn4, lp.item_enter, lp.item_enter);
        Helper.setHeightAndWidth(ivbtn5, lp.item_enter, lp.item_enter);

        tvLocationTitle.setText("定位方式");
        // Codes other than 0, 2 and 3 leave the label as the layout set it.
        if (CAMApp.getLocationMethod() == 0) {
            tvLocationMethod.setText(BAIDU);
        } else if (CAMApp.getLocationMethod() == 2) {
            tvLocationMethod.setText(TENCENT);
        } else if (CAMApp.getLocationMethod() == 3) {
            tvLocationMethod.setText(HUAWEI);
        }

        // The sound-effect label comes from the "title" entry of this private preference file,
        // with the "default" text when that entry is missing.
        SharedPreferences preferences = context.getSharedPreferences(
                "sharedPreferences", Context.MODE_PRIVATE);
        String time = preferences.getString("title", "默认");
        tvSoundEffect.setText(time);

        // The result for request 56 goes to the hosting activity's onActivityResult, not to this
        // view.
        checkSoundEffectLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SoundEffectActivity.class);
                ((SettingActivity) mContext).startActivityForResult(intent, 56);
                ((SettingActivity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        workLogRemindtime.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stage 1 marks a tap on the time row, as distinct from the switch's on (2) and
                // off (3) messages.
                changeStage = 1;
                Message msg = new Message();
                msg.obj = changeStage;
                msg.what = WORKLONG_REMIND;
                goPushSet.sendMessage(msg);
            }
        });
        mDialog = new AlertDialog.Builder(context);
        //判断开关是否开启
        initCheckSoundInfo(pApp.isChecksound());
        // The init methods only set the views. The change methods used by the listeners also save
        // the value, so nothing is written during construction.
        initCheckVibratorInfo(pApp.isCheckvibrator());
        initCheckWorkLogRemind(pApp.isWorkLogRemind());
        // The work-log rows stay visible only when the GH start flag is off, the log setting is
        // above 1 and work-log apply is open. Even then, only the switch row is forced visible;
        // the time row keeps whatever initCheckWorkLogRemind gave it.
        if (CAMApp.isGHStartOpen) {
            workLogRemindtime.setVisibility(View.GONE);
            slipBnLayout.setVisibility(View.GONE);
        } else {
            if (pApp.getLogSetting() > 1 && CAMApp.isWorklogApplyOpen) {// 如果权限开关对应了
                slipBnLayout.setVisibility(View.VISIBLE);
            } else {
                workLogRemindtime.setVisibility(View.GONE);
                slipBnLayout.setVisibility(View.GONE);
            }
        }

        tv_time_start = (TextView) body.findViewById(R.id.record_time_start);
        // The start time is labelled with the ahead text and the stop time with the delay text;
        // see getTimeString.
        tv_time_start.setText(getTimeString(pApp.getAlertStartTime(), true));
        tv_time_stop = (TextView) body.findViewById(R.id.record_time_stop);
        tv_time_stop.setText(getTimeString(pApp.getAlertStopTime(), false));

        rl_goto_pushsetting = (RelativeLayout) body
                .findViewById(R.id.goto_pushetting_lay);
        rl_goto_pushsetting.getLayoutParams().height = lp.more_item_otherH;
        rl_goto_pushsetting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty message 0 asks the caller to open push settings.
                goPushSet.sendEmptyMessage(0);
            }
        });

        rl_goto_delcache = (RelativeLayout) body
                .findViewById(R.id.goto_delcache_lay);
        rl_goto_delcache.getLayoutParams().height = lp.more_item_otherH;
        rl_goto_delcache.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                goDelCache();
            }
        });
        rl_goto_numSetting = (RelativeLayout) body
                .findViewById(R.id.goto_numsetting_lay);
        numberText = (TextView) body.findViewById(R.id.goto_numsetting_text);
        numberEndText = (TextView) body
                .findViewById(R.id.goto_numsetting_text_end);
        // Filled before the click listener is attached, because the listener hands this text to
        // the picker.
        setNumberText();
        numberIcon = (ImageView) body.findViewById(R.id.goto_numsetting_go);
        TextView numText = (TextView) body
                .findViewById(R.id.goto_numsetting_title_text);
        numText.setText("打卡备注条数");
        Helper.setHeightAndWidth(numberIcon, lp.item_enter, lp.item_enter);
        // INVISIBLE rather than GONE, so the row keeps the icon's space and its text stays aligned
        // with the other rows.
        numberIcon.setVisibility(View.INVISIBLE);
        rl_goto_numSetting.getLayoutParams().height = lp.more_item_otherH;
        rl_goto_numSetting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Drops taps while a picker is opening; showNumSelectView sets the flag again
                // after 500 ms.
                if (!isClickable) {
                    return;
                }
                isClickable = false;
                Message msg = new Message();// 消息对象
                msg.what = SHOW_NUMBER_PICK;
                msg.obj = numberText.getText().toString();
                numberHandler.sendMessage(msg);// 发送一个消息给Handler对象
            }
        });
        rl_formfile_autodownload = (RelativeLayout) findViewById(R.id.formfile_autodownload);
        rl_formfile_autodownload.getLayoutParams().height = lp.more_item_otherH;
        slipBnFormFileAutoDownload = (SlipButton) findViewById(R.id.slipbutton_autodownload);
        // The auto-download row and its switch state apply only when CAMApp.isNewEip is set.
        if (CAMApp.isNewEip) {
            rl_formfile_autodownload.setVisibility(View.VISIBLE);
            setAutoDownload();
        } else {
            rl_formfile_autodownload.setVisibility(View.GONE);
        }

        rl_alertInterval = (RelativeLayout) body
                .findViewById(R.id.alert_time_interval);
        rl_alertInterval.getLayoutParams().height = lp.more_item_otherH;
        rl_alertInterval.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Types 1 (start), 2 (stop) and 3 (interval) also serve as request codes; see
                // startAlarmActivity.
                startAlarmActivity(3);
            }
        });

        rl_alertStart = (RelativeLayout) body.findViewById(R.id.alert_time_start);
        rl_alertStart.getLayoutParams().height = lp.more_item_otherH;
        rl_alertStart.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startAlarmActivity(1);
            }
        });

        rl_alertStop = (RelativeLayout) body.findViewById(R.id.alert_time_stop);
        rl_alertStop.getLayoutParams().height = lp.more_item_otherH;
        rl_alertStop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startAlarmActivity(2);
            }
        });

        rl_communotifySetting = (RelativeLayout) body
                .findViewById(R.id.goto_communotifysetting_lay);

        // The communication-notify row is sized and clickable only while chat is open; otherwise
        // it is removed from the layout.
        if (CAMApp.isChatOpen) {
            rl_communotifySetting.getLayoutParams().height = lp.more_item_otherH;
            rl_communotifySetting.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    gotoCommuNotifySetting();
                }
            });
        } else {
            rl_communotifySetting.setVisibility(View.GONE);
        }
        settingLocationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LocationMethodSettingActivity.class);
                ((SettingActivity)mContext).startActivityForResult(intent, LOCATIONREQUEST);
            }
        });
        rl_goto_project = (RelativeLayout) body
                .findViewById(R.id.goto_project_lay);
        rl_goto_project.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ProjectListSettingActivity.class);
                ((SettingActivity) mContext).startActivity(intent);
                ((SettingActivity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        // The project row shows if either project-fill check flag is open.
        if (CAMApp.isProjectFillCheckOpen || CAMApp.isProjectFillCheckAuditOpen) {
            rl_goto_project.setVisibility(View.VISIBLE);
        } else {
            rl_goto_project.setVisibility(View.GONE);
        }
        rl_goto_selfStart = (RelativeLayout) body.findViewById(R.id.goto_selfstart_lay);

        rl_goto_selfStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentWrapper.whiteListMatters((SettingActivity)mContext, "实时定位");
            }
        });

        // Listeners are attached after the init methods have set each switch, so those initial
        // setStatus calls run with no change listener registered. isShow runs last and overrides
        // the visibility set above.
        setListener();
        isShow();
    }

    /**
     * Hides every attendance-related row when attendance is blocked, its main switch is off, or
     * phone check-in is off. This includes the sound-effect row that initCheckSoundInfo may have
     * shown. When none of these hold, the rows keep the visibility the constructor gave them.
     */
    private void isShow() {
        if(CAMApp.isAttendBlockUpOpen || !CAMApp.isAttendMainSwitchOpen
                || !CAMApp.isPhoneCheckOpen){
            checkSoundLayout.setVisibility(View.GONE);
            checkVibratorLayout.setVisibility(View.GONE);
            rl_alertInterval.setVisibility(View.GONE);
            rl_alertStart.setVisibility(View.GONE);
            rl_alertStop.setVisibility(View.GONE);
            checkSoundEffectLayout.setVisibility(View.GONE);
            rl_goto_numSetting.setVisibility(View.GONE);
            settingLocationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the app's stored tip number, with 0 shown as "not shown"; the trailing unit view is
     * hidden in both cases.
     */
    private void setNumberText() {
        if (CAMApp.getInstance().getTipNumber() == 0) {
            numberText.setText("不显示");
            numberEndText.setVisibility(View.GONE);
        } else {
            numberEndText.setVisibility(View.GONE);
            numberText.setText(String.valueOf(CAMApp.getInstance()
                    .getTipNumber()));
        }
    }

    /**
     * A missing "formfile_autodownload" key shows the switch off. Boolean.valueOf reads any value
     * other than "true" (case ignored) as false as well.
     */
    private void setAutoDownload() {
        if (property.containsKey("formfile_autodownload")) {
            slipBnFormFileAutoDownload.setStatus(Boolean.valueOf(property
                    .getProperty("formfile_autodownload")));
        } else {
            slipBnFormFileAutoDownload.setStatus(false);
        }
    }

    /**
     * Nothing loads in the background; the constructor fills the screen from the app object.
     */
    @Override
    public void doAsyncTask() {
    }

    /**
     * Builds the bottom picker dialog for the given stage and seeds it with the current text. The
     * width is set to the screen width after show(), once the window exists. It also schedules the
     * 500 ms reset of isClickable, which is the only thing that re-enables the number row.
     */
    public void showNumSelectView(int stage, Object datetime) {

        final Dialog numberSelect = new NumeralSelect(mContext, R.style.Dialog,
                updateNumHandler, stage);
        // The object must be a String; the row click always sends the row's text.
        if (datetime != null) {
            ((NumeralSelect) numberSelect)
                    .setLastSetDateTime((String) datetime);
        }

        Window window = numberSelect.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.selectdatestyle); // 添加动画
        numberSelect.show();
        Display d = ((WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams params = numberSelect.getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        params.gravity = Gravity.BOTTOM;
        // Full display width in pixels, so the picker spans the bottom edge.
        params.width = d.getWidth(); // 宽度设置为屏幕
        window.setAttributes(params);
        // A Handler created here binds to the calling thread's looper, so this method must run on
        // the UI thread, as it does when numberHandler calls it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isClickable = true;
            }
        }, 500);
    }

    public void setText(String text) {
        alterphone_sate.setText(text);
    }

    public void hideImage(boolean isHIde) {
        if (!isHIde) {
            image_unready.setVisibility(View.GONE);
        } else {
            image_unready.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {// 禁用多点触屏
        // Returning true when two or more pointers are down takes the gesture away from the child
        // rows, so multi-touch never reaches them; single touches pass through to the default
        // handling.
        int count;
        count = ev.getPointerCount();
        if (count > 1) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Starts the screen with plain startActivity on the context; the slide animation is applied
     * only when that context is a SettingActivity.
     */
    private void goDelCache() {
        Intent intent = new Intent();
        intent.setClass(mContext, DelCacheActivity.class);
        mContext.startActivity(intent);
        if (mContext instanceof SettingActivity) {
            ((SettingActivity) mContext).overridePendingTransition(
                    R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    //更新提醒时间并重新查询提醒
    public void updateAlarmTime(int alarmType, int selectTime) {
        // The new time and its label are saved only when online. The alarm query below runs either
        // way with the times the app holds, so offline it queries again with the old values. Type
        // 1 is the start (check-in) time, and any other type is treated as the stop time.
        if (new ConnectionDetector(mContext).isConnected()) {
            if (alarmType == 1) {
                app.setAlertStartTime(selectTime);
                tv_time_start.setText(getTimeString(selectTime, true));
                app.setConfigIsCheckInOrOut(true);
            } else {
                app.setAlertStopTime(selectTime);
                tv_time_stop.setText(getTimeString(selectTime, false));
                app.setConfigIsCheckInOrOut(false);
            }
            CAMLog.v("respone",
                    "更新提醒时间，接收推送：" + app.isReceiveNotice());
        }
        // alertListener receives the next alert found by the query, then stores and arms it.
        new QueryAlarm(mContext, requestUrl).query(app.isReceiveNotice(),
                app.getAlertStartOn(), app.getAlertStopOn(),
                app.getAlertStartTime(), app.getAlertStopTime(), alertListener);
    }

    //更新提醒间隔并重新查询提醒
    public void updateAlarmIntervalTime(int alarmType, int selectTime) {
        // Offline, or when the value is 0 or less, the app's interval is left unchanged. The label
        // below is set from selectTime whatever the connection state.
        if (new ConnectionDetector(mContext).isConnected()) {
            if (selectTime > 0) {
                app.setCheckInterval(selectTime);
            }
            CAMLog.v("respone", "更新提醒时间，接收推送：" + app.isReceiveNotice());
        }
        // Same minute and hour rule as the constructor: 61 shows as 1 hour, 120 as 2 hours, and 0
        // as not set.
        if (selectTime <= 0) {
            tvInterval.setText("不设置");
        } else if (selectTime <= 60) {
            tvInterval.setText(selectTime + "分钟");
        } else {
            tvInterval.setText(selectTime / 60 + "小时");
        }
        // This form of the query also passes the app's current interval.
        new QueryAlarm(mContext, requestUrl).query(app.isReceiveNotice(),
                app.getAlertStartOn(), app.getAlertStopOn(),
                app.getAlertStartTime(), app.getAlertStopTime(), alertListener, app.getCheckInterval());
    }

    // 保存下次提醒时间并设置闹钟
    DoQueryAlert.DoQueryAlertListener alertListener = new DoQueryAlert.DoQueryAlertListener() {
        @Override
        public void onReceive(long time, int locate) {
            // Saves the next time and type as properties in every case, then sets the app alarm.
            // Time 0 clears it with type -1. Other times are armed only if later than the start of
            // the current minute: at 125000 ms the minute starts at 120000, so 120001 is armed and
            // 120000 is stored but not armed.
            long mCurrent = System.currentTimeMillis();

            PropertiesConfig config = new PropertiesConfig();
            config.saveProperty(mContext, "next_alert_time",
                    String.valueOf(time));
            config.saveProperty(mContext, "next_alert_type",
                    String.valueOf(locate));
            if (time == 0) {
                app.setAlarmTime(time, -1);
            } else if (time > mCurrent - mCurrent % 60000) {
                app.setAlarmTime(time, locate);
            }
        }

        @Override
        public void onErrorJson(JSONObject jb) {

        }
    };

    /**
     * Formats an alarm value. Values Helper.isAbsouluteTime accepts print as a clock time, and -1
     * prints "no reminder". Any other value is a minute offset, prefixed with the ahead text for a
     * start or the delay text for a stop. For example, 90 gives the prefix plus 1 hour 30 minutes,
     * 60 gives the prefix plus 1 hour with no minutes part, and 0 gives the prefix plus 0 minutes.
     */
    private String getTimeString(int time, boolean start) {
        String beforeAndAfter = getResources().getString(R.string.alarm_ahead);
        String result = null;

        if (!start) {
            beforeAndAfter = getResources().getString(R.string.alarm_delay);
        }
        if (Helper.isAbsouluteTime(time)) {// 绝对时间
            result = Helper.getFormatTime(time);
        } else {//设为“前移”或“延迟”
            int hour = time / 60;
            int min = time % 60;
            if (time == -1) {
                result = "不提醒";
            } else {
                if (hour == 0 && min == 0) {
                    result = beforeAndAfter + "0分钟";
                } else {
                    StringBuffer s = new StringBuffer(beforeAndAfter);
                    if (hour != 0) {
                        s.append(hour + "小时");
                    }
                    if (min != 0) {
                        s.append(min + "分钟");
                    }
                    result = s.toString();
                }
            }
        }

        return result;
    }

    /**
     * Always passes the type. Type 1 passes the start time string, and types 2 and 3 both pass the
     * stop time string. The type is also the request code, so the hosting activity receives the
     * result keyed 1, 2 or 3.
     */
    private void startAlarmActivity(int alert) {
        Intent updeteTime = new Intent();
        updeteTime.setClass(mContext, AlarmTimeActivity.class);
        updeteTime.putExtra("type", alert);
        if (alert == 1) {
            updeteTime.putExtra("time", app.getAlertStartTimeString());
        } else {
            updeteTime.putExtra("time", app.getAlertStopTimeString());
        }
        pActivity.startActivityForResult(updeteTime, alert);
    }

    private void gotoCommuNotifySetting() {
        Intent commuIntent = new Intent();
        commuIntent.setClass(mContext, CommNotifySetActivity.class);
        pActivity.startActivity(commuIntent);
    }

    /**
     * The sound and vibration listeners store the new value in the app first and then read it
     * back, so the view and the saved property show what the app holds.
     */
    private void setListener() {
        slipBnSound.SetOnChangedListener(new SlipButton.OnChangedListener() {

            public void OnChanged(boolean CheckState) {
                app.setChecksound(CheckState);

                changeCheckSoundInfo(app.isChecksound());
            }

        });
        slipBnVibrator.SetOnChangedListener(new SlipButton.OnChangedListener() {

            public void OnChanged(boolean CheckState) {
                app.setCheckvibrator(CheckState);

                changeCheckVibratorInfo(app.isCheckvibrator());
            }

        });
        slipBnWorklog.SetOnChangedListener(new SlipButton.OnChangedListener() {

            public void OnChanged(boolean worklogRemind) {
                // Online, the change is applied and sent on. Offline, renewWorkLogRemind puts the
                // switch and time row back to their state before the flip, and a dialog offers the
                // network settings.
                if (app.cd.isConnected()) {
                    changCheckWorklogRemind(worklogRemind);
                } else {
                    renewWorkLogRemind(worklogRemind);
                    // The shared builder is reused, so every part is set again before each show.
                    mDialog.setCancelable(true);
                    mDialog.setTitle("没有检测到网络连接").setMessage("是否对网络进行设置？").setView(null)
                            .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dlg, int sum) {
                                            mContext.startActivity(app.cd
                                                    .getNetWorkSettingIntent());
                                        }
                                    })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dlg, int sum) {
                                        }
                                    })
                            .show();
                }
            }

        });
        slipBnFormFileAutoDownload.SetOnChangedListener(new SlipButton.OnChangedListener() {

            public void OnChanged(boolean autoDownload) {
                // Saved, then reloaded from storage, and the switch is reset from the reloaded
                // value, so it shows what was actually stored.
                config.saveProperty(mContext, "formfile_autodownload", String.valueOf(autoDownload));
                property = config.loadConfig(mContext);
                setAutoDownload();
            }

        });

    }

    /**
     * Writes the "check_sound" property through a fresh PropertiesConfig.
     */
    private void changeCheckSoundInConfig(boolean _CheckSound) {
        PropertiesConfig config = new PropertiesConfig();
        config.saveProperty(mContext, "check_sound", String.valueOf(_CheckSound));
    }

    /**
     * Called from the switch listener: it updates the label, switch and effect-row visibility as
     * initCheckSoundInfo does, and also saves the value.
     */
    private void changeCheckSoundInfo(boolean _CheckSound) {
        if (_CheckSound) {
            tvSound.setText(getResources().getString(R.string.text_open));
            checkSoundEffectLayout.setVisibility(VISIBLE);
        } else {
            tvSound
                    .setText(getResources().getString(R.string.text_close));
            checkSoundEffectLayout.setVisibility(GONE);
        }
        slipBnSound.setStatus(_CheckSound);
        changeCheckSoundInConfig(_CheckSound);
    }

    /**
     * Shows or hides the time row and sends stage 2 (on) or 3 (off) to goPushSet, then sets the
     * switch and saves "check_remind". The time label is not refreshed here.
     */
    private void changCheckWorklogRemind(boolean worklogRemind) {
        if (worklogRemind) {
            workLogRemindtime.setVisibility(View.VISIBLE);
            changeStage = 2;
            Message msg = new Message();
            msg.obj = changeStage;
            msg.what = WORKLONG_REMIND;
            goPushSet.sendMessage(msg);
        } else {
            workLogRemindtime.setVisibility(View.GONE);
            changeStage = 3;
            Message msg = new Message();
            msg.obj = changeStage;
            msg.what = WORKLONG_REMIND;
            goPushSet.sendMessage(msg);

        }
        slipBnWorklog.setStatus(worklogRemind);
        changeCheckWorklogInConfig(worklogRemind);
    }

    private void changeCheckWorklogInConfig(boolean worklogRemind) {
        PropertiesConfig config = new PropertiesConfig();
        config.saveProperty(mContext, "check_remind", String.valueOf(worklogRemind));
    }

    /**
     * Updates the vibration label and switch, then saves "check_vibrator".
     */
    private void changeCheckVibratorInfo(boolean checkVibrate) {
        if (checkVibrate) {
            tvVibrator.setText(getResources().getString(
                    R.string.text_open));
        } else {
            tvVibrator.setText(getResources().getString(
                    R.string.text_close));
        }
        slipBnVibrator.setStatus(checkVibrate);
        changeCheckVibratorInConfig(checkVibrate);
    }

    private void changeCheckVibratorInConfig(boolean checkVibrate) {
        PropertiesConfig config = new PropertiesConfig();
        config.saveProperty(mContext, "check_vibrator",
                String.valueOf(checkVibrate));
    }

    /**
     * View-only counterpart of changeCheckSoundInfo, used during construction; nothing is saved.
     */
    private void initCheckSoundInfo(boolean _CheckSound) {
        if (_CheckSound) {
            tvSound.setText(getResources().getString(R.string.text_open));
            checkSoundEffectLayout.setVisibility(VISIBLE);
        } else {
            tvSound.setText(getResources().getString(R.string.text_close));
            checkSoundEffectLayout.setVisibility(GONE);
        }
        slipBnSound.setStatus(_CheckSound);
    }

    private void initCheckVibratorInfo(boolean checkVibratorInfo) {
        if (checkVibratorInfo) {
            tvVibrator.setText(getResources().getString(R.string.text_open));
        } else {
            tvVibrator.setText(getResources().getString(R.string.text_close));
        }
        slipBnVibrator.setStatus(checkVibratorInfo);
    }

    /**
     * Shows the time row with the app's reminder time only when the reminder is on; it sets the
     * switch in both cases and saves nothing.
     */
    public void initCheckWorkLogRemind(boolean worklogRemind) {
        if (worklogRemind) {
            workLogRemindtime.setVisibility(View.VISIBLE);
            workLogTime.setText(app.getWorkLogRemindTime());
        } else {
            workLogRemindtime.setVisibility(View.GONE);
        }
        slipBnWorklog.setStatus(worklogRemind);
    }

    /**
     * Takes the value the switch was flipped to and restores the opposite: flipping on while
     * offline shows off and hides the time row, and flipping off shows on with the app's time.
     */
    public void renewWorkLogRemind(boolean worklogRemind) {
        if (worklogRemind) {
            workLogRemindtime.setVisibility(View.GONE);
            slipBnWorklog.setStatus(false);
        } else {
            workLogRemindtime.setVisibility(View.VISIBLE);
            workLogTime.setText(app.getWorkLogRemindTime());
            slipBnWorklog.setStatus(true);
        }

    }

    /**
     * times must hold at least two entries. times[0] and times[1] go to BodySlientTime as a pair,
     * which gives the label text and is also told to show that time.
     */
    public void setWorkLogTime(int[] times) {
        String startTime = BodySlientTime.getStartTime(times[0], times[1]);
        BodySlientTime.showTime(times[0], times[1]);
        workLogTime.setText(startTime);
    }

    /**
     * A null or empty name is ignored and leaves the previous label; a null label view is skipped
     * too.
     */
    public void setCheckEffect(String effet) {
        if(!StringUtil.isEmpty(effet) && tvSoundEffect != null) {
            tvSoundEffect.setText(effet);
        }
    }

    /**
     * Sets the location label from the code the method screen returns; codes 0 and 2 map to the
     * same labels as in the constructor.
     */
    public void setLocationText(int locationMethod) {
        if (locationMethod ==0) {
            tvLocationMethod.setText(BAIDU);
        } else if (locationMethod ==2) {
            tvLocationMethod.setText(TENCENT);
        }else if (CAMApp.getLocationMethod() ==3) {
            tvLocationMethod.setText(HUAWEI);
        }
    }
}
