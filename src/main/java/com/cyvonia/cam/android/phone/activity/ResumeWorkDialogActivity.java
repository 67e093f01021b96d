/*
 * Shows a dialog-style screen after a sign-in or sign-out that lets the user confirm ending a
 * leave and send a resume-work request built from a JSON string passed in the intent. onCreate
 * reads that JSON and the check type, and initView fills the fields from it and picks the input
 * mode from the "minunit" value. submitOvertime reads the edit boxes back into the shared day,
 * hour and route fields and posts them with RequestLeave. resumeApplyHandler takes the reply:
 * success shows a notice and starts a timer thread whose message finishes the screen with
 * RESULT_OK. A 368 reply sends the user to pick next auditors, and onActivityResult then submits
 * again with that choice.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.audit.SelectAuditorActivity;
import com.cyvonia.cam.android.phone.bean.NodeBean;
import com.cyvonia.cam.android.phone.leave.http.RequestLeave;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.ImageDialog;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeWorkDialogActivity extends BaseWatcherActivity {
    
    /**
     * Intent extra holding the JSON text; when it is empty, onCreate calls finish().
     */
    public static final String EXTRA_DATA = "extra_data";
    
    public static final int SHOW_STARTDATEPICK = 0;
    
    public static final int SHOW_ENDDATEPICK = 1;
    
    private CAMApp app;
    
    private RelativeLayout bodyLay, bgLay;
    
    private TextView typeTv, timeEndTv, hourTipTv, routeHourTipTv,
            oldTimeEndTv;
    
    private RelativeLayout baffleLayout;
    
    private EditText dayEdt, hourEdt;
    
    private EditText routeDayEdt, routeHourEdt;
    
    private InstantAutoComplete reasonEdt;
    
    /**
     * End time in milliseconds read from "endtime"; it is shown formatted and sent unchanged with
     * every submit.
     */
    private long endTime;
    
    private String dataStr;
    
    /**
     * Holds "minunit" from the JSON and stays -1 if parsing fails. A value of 5 gives decimal days
     * only, 4 gives whole days only, and any other value gives whole days plus hours.
     */
    private int cell = -1;
    
    /**
     * Read from the "checktype" extra, default true; it only chooses which of the two title texts
     * is shown.
     */
    private boolean checkType;
    
    private String leaveid;
    
    /**
     * Null until the picker for request 368 returns a result. It is sent with every submit and
     * emptied when a failure reply arrives.
     */
    private ArrayList<Staff> subNextauditors;
    
    /**
     * Seeded from the JSON in initView, then overwritten by submitOvertime with the values parsed
     * from the edit boxes.
     */
    private double subRoutedays, subRoutehours, days, hours;
    
    /**
     * Started from the success branch of resumeApplyHandler. It sleeps 3100 ms so the success
     * notice stays on screen, then posts an empty message to handler, which closes the activity.
     */
    private Thread mThread = new Thread() {
        public void run() {
            super.run();
            try {
                Thread.sleep(3100);
                Message m = handler.obtainMessage();
                handler.sendMessage(m);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The system bar is set up before super.onCreate runs.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumeworkdialog);
        dataStr = getIntent().getStringExtra(EXTRA_DATA);
        checkType = getIntent().getBooleanExtra("checktype", true);
        // finish() only schedules the close, so initView still runs after this check.
        if (TextUtils.isEmpty(dataStr)) {
            finish();
        }
        app = (CAMApp) getApplication();
        initView();
    }
    
    private void initView() {
        DisplayMetrics metric = getResources().getDisplayMetrics();
        bodyLay = (RelativeLayout) findViewById(R.id.bodyLay);
        bgLay = (RelativeLayout) findViewById(R.id.bgLay);
        // The body is sized to 12/13 of the screen width in integer pixels, e.g. 1080 px gives
        // 12960 / 13 = 996 px.
        bodyLay.getLayoutParams().width = metric.widthPixels * 12 / 13;
        typeTv = (TextView) findViewById(R.id.typeTv);
        oldTimeEndTv = (TextView) findViewById(R.id.oldTimeEndTv);
        timeEndTv = (TextView) findViewById(R.id.timeEndTv);
        dayEdt = (EditText) findViewById(R.id.dayEdt);
        hourEdt = (EditText) findViewById(R.id.hourEdt);
        Button noBtn = (Button) findViewById(R.id.noBtn);
        Button submitBtn = (Button) findViewById(R.id.submitBtn);
        reasonEdt = (InstantAutoComplete) findViewById(R.id.reasonEdt);
        hourTipTv = (TextView) findViewById(R.id.hourTipTv);
        routeDayEdt = (EditText) findViewById(R.id.routeDayEdt);
        routeHourEdt = (EditText) findViewById(R.id.routeHourEdt);
        routeHourTipTv = (TextView) findViewById(R.id.routeHourTipTv);
        TextView titleTv = (TextView) findViewById(R.id.titleTv);
        if (checkType) {
            titleTv.setText("签到成功");
        }
        else {
            titleTv.setText("签退成功");
        }
        // The progress overlay is put in place here; submitOvertime shows it and every reply hides
        // it through Helper.waitingOff.
        View baffleView = LayoutInflater.from(this).inflate(
                R.layout.baffle_plate,
                null);
        Helper.setProgressFor6((ProgressBar) baffleView
                .findViewById(R.id.progressBar1));
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        baffleLayout.addView(baffleView);
        
        noBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Body and background are hidden before finish so the dim layer does not stay
                // visible while the screen closes.
                bodyLay.setVisibility(View.GONE);
                bgLay.setVisibility(View.GONE);
                finish();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                submitOvertime();
            }
        });
        
        try {
            // optDouble falls back to 0 for a missing key. A zero day or hour count leaves its box
            // empty rather than showing "0.0".
            JSONObject data = new JSONObject(dataStr);
            typeTv.setText(data.optString("type"));
            days = data.optDouble("days", 0);
            hours = data.optDouble("hours", 0);
            if (days > 0) {
                dayEdt.setText(String.valueOf(days));
            }
            if (hours > 0) {
                hourEdt.setText(String.valueOf(hours));
            }
            leaveid = data.optString("id");
            cell = data.optInt("minunit");
            // Route values load only when "enableroute" is true; otherwise the route row is
            // hidden. Submit still parses its empty boxes, which yields 0.
            if (data.optBoolean("enableroute")) {
                subRoutedays = data.optDouble("routedays", 0);
                subRoutehours = data.optDouble("routehours", 0);
                if (subRoutedays > 0) {
                    routeDayEdt.setText(String.valueOf(subRoutedays));
                }
                if (subRoutehours > 0) {
                    routeHourEdt.setText(String.valueOf(subRoutehours));
                }
            }
            else {
                findViewById(R.id.routeLay).setVisibility(View.GONE);
            }
            // A missing "oldendtime" or "endtime" reads as 0, which formats as the start of the
            // epoch.
            long oldendTime = data.optLong("oldendtime");
            oldTimeEndTv.setText(DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
                    .format(new Date(oldendTime)));
            endTime = data.optLong("endtime");
            timeEndTv.setText(DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE
                    .format(new Date(endTime)));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // With minunit 5 only day boxes are shown, and they accept decimals, e.g. 1.5 days; the
        // hour boxes and their labels are made invisible.
        if (cell == 5) {
            dayEdt.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            hourEdt.setVisibility(View.INVISIBLE);
            hourTipTv.setVisibility(View.INVISIBLE);
            
            routeDayEdt.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            routeHourEdt.setVisibility(View.INVISIBLE);
            routeHourTipTv.setVisibility(View.INVISIBLE);
        }
        else if (cell == 4) {
            hourEdt.setVisibility(View.INVISIBLE);
            hourTipTv.setVisibility(View.INVISIBLE);
            timeEndTv.setVisibility(View.INVISIBLE);
            dayEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
            
            routeDayEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
            routeHourEdt.setVisibility(View.INVISIBLE);
            routeHourTipTv.setVisibility(View.INVISIBLE);
        }
        else {
            hourTipTv.setVisibility(View.VISIBLE);
            hourEdt.setVisibility(View.VISIBLE);
            timeEndTv.setVisibility(View.VISIBLE);
            
            dayEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
            
            routeDayEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
            routeHourTipTv.setVisibility(View.VISIBLE);
            routeHourEdt.setVisibility(View.VISIBLE);
        }
        
        ApplyUtil.setLeaveDayListener(dayEdt, 3, 1);
        // Filters the hour box on every edit: it adds "0" before a leading dot, keeps one decimal
        // place, refuses values of 24 or more and drops a leading zero. Each edit made here fires
        // this watcher again on the changed text.
        hourEdt.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                int index = s.toString().indexOf('.');
                // Typing "." alone becomes "0.", and the index moves to follow the inserted digit.
                if (index == 0) {
                    s.insert(0, "0");
                    index += 1;
                }
                if (index >= 0) {
                    // More than one digit after the dot removes the last character, e.g. "1.25"
                    // has 4 - 1 = 3 > 2, so it becomes "1.2".
                    if (s.length() - index > 2) {
                        s.delete(s.length() - 1, s.length());
                    }
                }
                String str = s.toString();
                if (str.equals("")) {
                    return;
                }
                // Typing "25" parses to 25 ≥ 24, so the last digit is removed, leaving "2", and a
                // toast is shown.
                if (Float.valueOf(str) >= 24) {
                    s.delete(s.length() - 1, s.length());
                    T.showShort(ResumeWorkDialogActivity.this,
                            "不能超过24小时");
                }
                
                // The zero checks use the text captured before the 24-hour trim: "00" keeps only
                // "0", "05" becomes "5", and "0.5" stays as it is because it has a dot.
                if (str.startsWith("00")) {
                    s.delete(1, s.length());
                }
                else if (str.startsWith("0") && str.length() > 1
                        && str.indexOf(".") == -1) {
                    s.delete(0, 1);
                }
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 368 is the request code used when the auditor picker is launched from the 368 reply in
        // resumeApplyHandler.
        if (requestCode == 368) {
            if (resultCode == RESULT_OK) {
                subNextauditors = (ArrayList<Staff>) data.getSerializableExtra("newList");
                // An empty or missing "newList" falls back to a single-entry list from the "staff"
                // extra, and the request is then sent again without another tap.
                if (subNextauditors == null || subNextauditors.size() == 0) {
                    subNextauditors = new ArrayList<Staff>();
                    Staff sta = (Staff) data.getSerializableExtra("staff");
                    subNextauditors.add(sta);
                }
                submitOvertime();
            }
        }
    }
    
    private void submitOvertime() {
        // The reason is checked before the overlay is shown, so an early return leaves the screen
        // usable.
        if (StringUtil.isEmpty(reasonEdt.getText().toString())) {
            T.showShort(this, "销假理由不能为空");
            return;
        }
        baffleLayout.setVisibility(View.VISIBLE);
        
        if (!StringUtil.isEmpty(leaveid)) {
            String routedaysStr = routeDayEdt.getText().toString();
            String routehoursStr = routeHourEdt.getText().toString();
            double routedays = 0, routehours = 0;
            // Each box is parsed on its own, and blank or non-numeric text leaves 0. For example,
            // days "2" with hours empty sends 2 days and 0 hours.
            try {
                routedays = Double.valueOf(routedaysStr);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                routehours = Double.valueOf(routehoursStr);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // The parsed values replace the fields, so they always hold what was last sent.
            subRoutedays = routedays;
            subRoutehours = routehours;
            String daysStr = dayEdt.getText().toString();
            String hoursStr = hourEdt.getText().toString();
            double days = 0, hours = 0;
            try {
                days = Double.valueOf(daysStr);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                hours = Double.valueOf(hoursStr);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            this.days = days;
            this.hours = hours;
            // The reply comes back to resumeApplyHandler, which hides the overlay again.
            RequestLeave.postResumeApply(this, resumeApplyHandler, leaveid,
                    -1L,
                    endTime, days, hours, reasonEdt.getText().toString(), null,
                    subNextauditors, subRoutedays, subRoutehours);
        }
        else {
            Helper.waitingOff(baffleLayout);
            T.showShort(this, "leaveid为空");
        }
    }
    
    /**
     * Replies use what 0 for success, 2 for failure with an optional text in obj, and 368 when a
     * next auditor must be chosen, with details in the message Bundle.
     */
    private Handler resumeApplyHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(final Message msg) {
            Helper.waitingOff(baffleLayout);
            switch (msg.what) {
                case 0:
                    String str = reasonEdt.getText().toString().trim();
                    // A non-empty reason is stored through the tenant's history helper only after
                    // a successful submit.
                    if (!StringUtil.isEmpty(str)) {
                        app.getHistoryDbHelper(app.getTenant()).replace(str, 11,
                                1);
                    }
                    baffleLayout.setVisibility(View.GONE);
                    bodyLay.setVisibility(View.GONE);
                    bgLay.setVisibility(View.GONE);
                    ImageDialog dialog = new ImageDialog(
                            ResumeWorkDialogActivity.this);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.showDialog("销假单已提交");
                    mThread.start();
                    break;
                case 2:
                    // The chosen auditors are emptied, so the next submit sends none unless the
                    // user picks again.
                    if (subNextauditors != null) {
                        subNextauditors.clear();
                    }
                    T.showShort(
                            CAMApp.getInstance(),
                            msg.obj == null ? "销假失败"
                                    : ("销假失败:\n" + (String) msg.obj));
                    break;
                case 368:
                    final Bundle replyData = msg.getData();
                    final CustomDialog mDialog = new CustomDialog(
                            ResumeWorkDialogActivity.this);
                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.setTitle("提示");
                    mDialog.setMessage("\n去选择下一审批人员\n");
                    mDialog.setCancelable(false);
                    mDialog.setPositiveButton(R.string.dialog_ok,
                            new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    // The Bundle is taken when the 368 reply is handled, so the
                                    // dialog uses the data of this reply.
                                    ArrayList<String> ids = (ArrayList<String>) replyData
                                            .getSerializable("auditors");
                                    int stafftype = replyData.getInt(
                                            "stafftype");
                                    boolean isradio = replyData
                                            .getBoolean("issingleselect");
                                    Intent intent = new Intent();
                                    // For TYPE_ALL the general staff picker opens with type 1 for
                                    // single choice or 0 for multiple choice; otherwise the
                                    // auditor picker opens, limited to the ids from the reply.
                                    if (stafftype == NodeBean.TYPE_ALL) {// 所有人
                                        intent.setClass(
                                                ResumeWorkDialogActivity.this,
                                                SelectStaffActivity.class);
                                        if (isradio) {
                                            intent.putExtra("type", 1);
                                        }
                                        else {
                                            intent.putExtra("type", 0);
                                        }
                                    }
                                    else {
                                        intent.setClass(
                                                ResumeWorkDialogActivity.this,
                                                SelectAuditorActivity.class);
                                        intent.putExtra("extra_ids", ids);
                                        intent.putExtra("extra_isradio", isradio);
                                    }
                                    // Request code 368 ties this launch to onActivityResult, which
                                    // submits again on RESULT_OK.
                                    startActivityForResult(intent, 368);
                                    overridePendingTransition(
                                            R.anim.push_left_in,
                                            R.anim.push_left_out);
                                    mDialog.dismiss();
                                }
                            });
                    mDialog.setNegativeButton(R.string.dialog_negative,
                            new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    mDialog.dismiss();
                                }
                            });
                    mDialog.showDialog();
                default:
                    break;
            }
            return true;
        }
    });
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the screen closes only through the cancel button or after a
        // successful submit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Receives the message from mThread and returns RESULT_OK to the caller before closing.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
    });
}
