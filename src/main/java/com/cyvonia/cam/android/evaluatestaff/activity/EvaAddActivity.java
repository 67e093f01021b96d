/*
 * Lets the user create an evaluation of a staff member. The user picks a staff member and an
 * evaluation type on two child screens, enters a description, optionally changes the time, and
 * submits. onCreate starts two background queries, and their handlers fill evaList and
 * staIdList/staffMap; the staff row refuses to open the picker until the staff reply has arrived.
 * Picker results come back through onActivityResult into staff and eva, while the date dialog's
 * result reaches time through dateHandler. Submit validates with checkForm, runs EvaAddTask behind
 * a waiting overlay, and on success returns RESULT_OK with the new record before closing.
 */
package com.cyvonia.cam.android.evaluatestaff.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.evaluatestaff.bean.Eva;
import com.cyvonia.cam.android.evaluatestaff.bean.EvaStaff;
import com.cyvonia.cam.android.evaluatestaff.task.EnableStaffTask;
import com.cyvonia.cam.android.evaluatestaff.task.EvaAddTask;
import com.cyvonia.cam.android.evaluatestaff.task.EvaTypeTask;
import com.cyvonia.cam.android.evaluatestaff.view.NavigationViewCommon;
import com.cyvonia.cam.android.attendsts.view.WaitingForView;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.subview.DateSelect;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新增评价
 */
public class EvaAddActivity extends BaseWatcherActivity {
    public static final String EXTRA_TITLE = "extra_title";
    /**
     * Key used to read the chosen Eva back from EvaTypeActivity's result in onActivityResult.
     */
    public static final String EXTRA_EVA = "extra_eva";
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd日 ");
    /**
     * Request codes that onActivityResult uses to tell the staff picker's result from the type
     * picker's result.
     */
    private final int REQUEST_CODE_STAFF = 2017;
    private final int REQUEST_CODE_TYPE = 2018;
    private String titleStr;

    private RelativeLayout staffLay, evaLay, timeLay;
    private TextView staffTv, evaTv, submitTv, timeTv;
    private EditText contentEdt;

    private Staff staff;
    /**
     * Evaluation time as a long. initData sets it from server time and updateTimeDisplay replaces
     * it when the date dialog returns; checkForm rejects any value later than the current server
     * time.
     */
    private long time;
    private Eva eva;
    /**
     * Evaluation types delivered by EvaTypeTask through TypeHandler. It stays null until that
     * reply arrives and is passed unchanged to EvaTypeActivity.
     */
    private ArrayList<Eva> evaList;

    private NavigationViewCommon navView = null;
    private RelativeLayout waitforLay = null;
    private LayoutProportion lp = null;
    private DatePickerDialog dateDialog = null;
    private TimePickerDialog timeDialog = null;
    private boolean cancel = false;
    private boolean cancelTime = false;
    /**
     * Null means the staff query has not answered yet, and an empty list means there is no staff
     * to evaluate; the staff row's click handler treats these two cases differently.
     */
    private ArrayList<String> staIdList = null;
    /**
     * Maps each id in staIdList to its Staff object. It is handed to CAMApp just before the staff
     * picker opens.
     */
    private HashMap<String, Staff> staffMap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evastaff_add);
        // initView has to run first, because setListener and initData both dereference the views
        // it looks up.
        initView();
        setListener();
        initData();

        // 查询评价类型，可评价人员
        queryEva();
        queryStaff();
    }

    private void initData() {
        // Uses the same server clock that checkForm compares against, so the default time always
        // passes the "not later than now" check.
        time = CAMApp.getServerTimeLong();
        timeTv.setText(BusinessUtil.transferLongToDate(time));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves the previous selection and its label untouched.
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_STAFF:
                // Replaces any earlier pick. The label is updated only for a non-empty name, and
                // checkForm checks both the object and the label text.
                staff = (Staff)data.getSerializableExtra("staff");
                if (staff!=null && !StringUtil.isEmpty(staff.getName())) {
                    staffTv.setText(staff.getName());
                }
                break;
            case REQUEST_CODE_TYPE:
                eva = (Eva)data.getSerializableExtra(EXTRA_EVA);
                if (eva!=null && !StringUtil.isEmpty(eva.getName())) {
                    evaTv.setText(eva.getName());
                }
                break;
            default:
                break;
        }
        
    }

    private void initView() {
        // Label for the navigation bar's back control, passed straight to NavigationViewCommon.
        String back = getIntent().getStringExtra("back");
        titleStr = getIntent().getStringExtra(EXTRA_TITLE);
        RelativeLayout naviLay = (RelativeLayout)findViewById(R.id.navi_lay);
        staffLay = (RelativeLayout)findViewById(R.id.staff_lay);
        evaLay = (RelativeLayout)findViewById(R.id.type_lay);
        timeLay = (RelativeLayout)findViewById(R.id.time_lay);
        RelativeLayout contentLay = (RelativeLayout)findViewById(R.id.content_lay);
        contentEdt = (EditText)findViewById(R.id.content);
        staffTv = (TextView)findViewById(R.id.staff);
        evaTv = (TextView)findViewById(R.id.type);
        timeTv = (TextView)findViewById(R.id.time);
        submitTv = (TextView)findViewById(R.id.submit);
        waitforLay = (RelativeLayout)findViewById(R.id.waitfor_lay);

        navView = new NavigationViewCommon(this, naviHandler, back, titleStr);
        WaitingForView waitingView = new WaitingForView(this, null);
        naviLay.addView(navView);
        waitforLay.addView(waitingView);
        ImageView staffEnterImg = (ImageView)findViewById(R.id.staff_enter);
        ImageView typeEnterImg = (ImageView)findViewById(R.id.type_enter);
        lp = CAMApp.getInstance().getProportion();
        // Minimum content height and the arrow icon sizes come from the app-wide layout proportion
        // values.
        contentLay.setMinimumHeight(lp.tableRowH_Reason);
        staffEnterImg.getLayoutParams().width = lp.item_enter;
        staffEnterImg.getLayoutParams().height = lp.item_enter;
        typeEnterImg.getLayoutParams().width = lp.item_enter;
        typeEnterImg.getLayoutParams().height = lp.item_enter;
    }

    /**
     * NavigationViewCommon sends what == 1 here, which closes the screen the same way the hardware
     * back key does.
     */
    Handler naviHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    whenback();
                    break;
                default:
                    break;
            }
        }
    };

    private void setListener() {
        staffLay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guards the picker against a staff query that has not finished yet.
                if(staIdList == null){
                    T.showShort(EvaAddActivity.this, "正在获取可评价员工，请稍等..");
                    return;
                }
                if(staIdList.size() == 0){
                    T.showShort(EvaAddActivity.this, "您没有可评价的员工");
                    return;
                }
                Intent i = new Intent();
                // The selectable staff reach the picker through the CAMApp singleton, not through
                // the intent. The current selection, if any, travels in newList.
                CAMApp.getInstance().setManagerStaffMap(staffMap);
                i.putExtra("is_manager", true);
                i.putExtra("hasSelf", false);
                i.putExtra("type", 1);
                ArrayList<Staff> newList = new ArrayList<Staff>();
                if (staff != null) {
                    newList.add(staff);
                }
                i.putExtra("newList",newList);
                i.setClass(EvaAddActivity.this, SelectStaffActivity.class);
                startActivityForResult(i, REQUEST_CODE_STAFF);
            }
        });
        evaLay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // The current type id is sent along with evaList, and evaList may still be null if
                // the type query has not replied.
                if (eva!=null) {
                    i.putExtra(EvaTypeActivity.EXTRA_ID, eva.getId());
                }
                i.putExtra("back", titleStr);
                i.putExtra(EvaTypeActivity.EXTRA_DATA, evaList);
                i.setClass(EvaAddActivity.this, EvaTypeActivity.class);
                startActivityForResult(i, REQUEST_CODE_TYPE);
            }
        });
        // Only the start-time mode is wired up, so clicks always send SHOW_STARTDATEPICK.
        timeLay.setOnClickListener(new TimeChooseListener(true));
        submitTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!checkForm()){
                    return;
                }
                // checkForm has already confirmed that staff and eva are non-null, so these getId
                // calls are reached only with both set.
                querySubmit(staff.getId(), eva.getId(), contentEdt.getText().toString(), time);
            }
        });
    }

    /**
     * Checks the fields in order: staff, type, description, then time. The first failure shows a
     * toast and returns false; for example, a time one minute after the current server time fails
     * the last check.
     */
    private boolean checkForm() {
        if(staff == null || StringUtil.isEmpty(staffTv.getText().toString())){
            T.showLong(this, "请选择员工");
            return false;
        }
        if(eva == null || StringUtil.isEmpty(evaTv.getText().toString())){
            T.showLong(this, "请选择评价类型");
            return false;
        }
        if(StringUtil.isEmpty(contentEdt.getText().toString())){
            T.showLong(this, "请填写评价描述");
            return false;
        }
        if(time > CAMApp.getServerTimeLong()){
            T.showLong(this, "评价时间不能晚于当前时间");
            return false;
        }
        return true;
    }

    private void querySubmit(String staffId, String typeId, String content, long createTime) {
        // The record returned to the caller is built locally from the displayed values, not from
        // the server's reply.
        EvaStaff es = new EvaStaff();
        es.setTime(createTime);
        es.setStaffName(staff.getName());
        es.setContent(content);
        es.setEvaName(eva.getName());
        SubmitHandler handler = new SubmitHandler(es);
        EvaAddTask task = new EvaAddTask(this, handler, null);
        task.exe(staffId, typeId, content, createTime);
        // The overlay is shown after the task starts, and SubmitHandler hides it again on any
        // reply.
        waitforLay.setVisibility(View.VISIBLE);
    }

    // 查询评价类型
    private void queryEva(){
        TypeHandler handler = new TypeHandler();
        EvaTypeTask task = new EvaTypeTask(this, handler, null);
        task.exe();
    }
    
    private void queryStaff(){
        StaffHandler handler = new StaffHandler();
        EnableStaffTask task = new EnableStaffTask(this, handler, null);
        task.exe();
    }

    public static final int SHOW_STARTDATEPICK = 0;
    public static final int SHOW_ENDDATEPICK = 1;

    /**
     * Sends the current time, formatted by MissionUtil, to dateandtimeHandler. isStart picks
     * message what 0 (start) or 1 (end).
     */
    private class TimeChooseListener implements OnClickListener {
        private boolean isStart;

        public TimeChooseListener(boolean _isStart) {
            this.isStart = _isStart;
        }

        @Override
        public void onClick(View v) {
            // click_able blocks a second dialog from quick repeated taps until showSelectDateView
            // re-enables it 500 ms after showing.
            if (click_able) {
                click_able = false;
                Message msg = new Message();
                if (isStart) {
                    msg.what = SHOW_STARTDATEPICK;
                    msg.obj = MissionUtil.transferLongToDate(time);
                    dateandtimeHandler.sendMessage(msg);
                }
                else {
                    msg.what = SHOW_ENDDATEPICK;
                    msg.obj = MissionUtil.transferLongToDate(time);
                    dateandtimeHandler.sendMessage(msg);
                }
            }
        }
    }

    private boolean click_able = true;

    /**
     * Forwards what 0 or 1 and the preset time string to showSelectDateView, which passes the type
     * on to DateSelect.
     */
    Handler dateandtimeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showSelectDateView(0, msg.obj);
                    break;
                case 1:
                    showSelectDateView(1, msg.obj);
                    break;
            }
        };
    };

    /**
     * Opens the DateSelect dialog preset to the given time string. The dialog is pinned to the
     * bottom and stretched to the full display width; the width is applied after show(), through
     * the window attributes.
     */
    public void showSelectDateView(int type, Object date) {
        Dialog dateDialog = new DateSelect(this, R.style.Dialog, dateHandler, type);
        if (date != null) {
            ((DateSelect)dateDialog).setLastSetDateTime((String)date);
        }
        Window window = dateDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.selectdatestyle);
        dateDialog.show();
        Display displayWidth = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams params = dateDialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = displayWidth.getWidth();
        window.setAttributes(params);
        // Re-enables time clicks 500 ms after the dialog appears.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                click_able = true;
            }
        }, 500);
    }

    Handler dateHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0: {
                    Bundle bundle = (Bundle)msg.obj;
                    updateTimeDisplay(
                            true,
                            new StringBuilder().append(bundle.getString("monthday")).append("　")
                                    .append(bundle.getInt("hour") < 10 ? "0" + bundle.getInt("hour") : bundle.getInt("hour"))
                                    .append(":")
                                    .append(bundle.getInt("minute") < 10 ? "0" + bundle.getInt("minute") : bundle.getInt("minute")));
                    break;
                }
                case 1: {
                    Bundle bundle = (Bundle)msg.obj;
                    updateTimeDisplay(
                            false,
                            new StringBuilder().append(bundle.getString("monthday")).append("　")
                                    .append(bundle.getInt("hour") < 10 ? "0" + bundle.getInt("hour") : bundle.getInt("hour"))
                                    .append(":")
                                    .append(bundle.getInt("minute") < 10 ? "0" + bundle.getInt("minute") : bundle.getInt("minute")));
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };

    /** 刷新时间选择显示 */
    public void updateTimeDisplay(boolean isStartTime, StringBuilder temp) {
        try {
            long tempTime = DateFormatUtil.MEET_FULL_FORMATE_WITH_SPACE.parse(temp.toString()).getTime();
            if (isStartTime) {
                time = tempTime;
                timeTv.setText(BusinessUtil.transferLongToDate(time));
            }
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through whenback, so it uses the same slide-out animation as the
        // navigation bar.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            whenback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The transition is overridden after finish() so that the closing screen slides out to the
     * right.
     */
    private void whenback() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * what 0 stores the type list and what 2 shows the error text; any other code is ignored,
     * leaving evaList null.
     */
    private class TypeHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    evaList = (ArrayList<Eva>)msg.obj;
                    break;
                case 2:
                    String err = (String)msg.obj;
                    T.showLong(EvaAddActivity.this, err);
                    break;
                default:
                    break;
                }
        }
    }
    
    /**
     * Holds the locally built record so it can be returned to the caller, together with the chosen
     * type id, when the submit succeeds.
     */
    private class SubmitHandler extends Handler{
        private EvaStaff es;
        public SubmitHandler(EvaStaff es) {
            this.es = es;
        }
        @Override
        public void handleMessage(Message msg) {
            // Hidden before the switch, so the overlay disappears whatever the outcome.
            waitforLay.setVisibility(View.GONE);

            switch (msg.what) {
                case 0:
                    T.showShort(EvaAddActivity.this, "评价成功");
                    Intent i = new Intent();
                    i.putExtra("extra_eva_id", eva.getId());
                    i.putExtra("extra_data", es);
                    setResult(RESULT_OK, i);
                    whenback();
                    break;
                case 2:
                    String err = (String)msg.obj;
                    T.showLong(EvaAddActivity.this, err);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * A null id list becomes an empty list, so the staff row then reports that no staff can be
     * evaluated. Otherwise each id is looked up in the current tenant's staff map, and whatever
     * the lookup returns is stored under that id.
     */
    private class StaffHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    staIdList = (ArrayList<String>)msg.obj;
                    if(staIdList == null){
                        staIdList = new ArrayList<String>();
                    }
                    else {
                        staffMap = new HashMap<String, Staff>();
                        for (int i = 0; i < staIdList.size(); i++) {
                            Staff s = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false).get(staIdList.get(i));
                            staffMap.put(staIdList.get(i), s);
                        }
                    }
                    break;
                case 2:
                    String err = (String)msg.obj;
                    T.showLong(EvaAddActivity.this, err);
                    break;
                default:
                    break;
                }
        }
    }
}
