/*
 * A form screen for creating or editing an Entrust record: it picks a staff member, start and end
 * date-times, a set of flows and a remark, then submits, deletes or terminates the record.
 * onCreate reads an optional "entrust" extra and runs the init steps in a fixed order: look up
 * views, size them, set the title, fill values, choose buttons by state, then attach listeners.
 * Picker results come back through onActivityResult and dateHandler. Each writes into both the
 * visible fields and the shared entrust object, which the submit task then sends. Background tasks
 * report through submitHandler and operateHandler, which hide the baffle layer and close the
 * screen on code 0.
 */
package com.cyvonia.cam.android.flowcenter.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.flowcenter.bean.Entrust;
import com.cyvonia.cam.android.flowcenter.task.EntrustOperateTask;
import com.cyvonia.cam.android.flowcenter.task.EntrustSubmitTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.subview.DateSelect;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.supervise.bean.FlowFunctionBean;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class EntrustActivity extends NavigationBaseActivity {
    private ScrollView view;
    private CAMApp app;
    private RelativeLayout staffLay, startTimeLay, endTimeLay, flowLay,
            remarkLay;
    private InstantAutoComplete remarkEdit;
    private ImageView staffEnter, flowEnter;
    private Button submitBtn, delbtn, terminationBtn;
    private LinearLayout btnLay;
    private TextView staffTv, startDateTv, endDateTv, startTimeTv, endTimeTv,
            flowTv;
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult to tell the
     * staff result from the flow result.
     */
    private final int SELECTSTAFF = 0, SELECTFLOWS = 1;
    private Staff staff;
    /**
     * Chosen start in epoch milliseconds, or -1 until initValue or dateHandler sets it; the start
     * row uses it to seed the picker.
     */
    public long startDate = -1;
    public long endDate = -1;
    private Entrust entrust;
    /**
     * Starts as an empty non-null list and is replaced by the record's flows or by the flow
     * chooser's result; check() rejects an empty list.
     */
    private ArrayList<FlowFunctionBean> flows = new ArrayList<FlowFunctionBean>();
    /**
     * Cleared only for state 2, after which the staff, time and flow rows ignore taps.
     */
    private boolean enableEdit = true;
    /**
     * 0 means delete and 1 means terminate; it is set before EntrustOperateTask starts so
     * operateHandler can choose its toast text.
     */
    private int action;

    /**
     * On what 0 it shows a toast, returns RESULT_OK to the caller and finishes with a slide-right
     * animation. On what 1, obj carries a message string that is shown as a toast, then control
     * falls into default. In every case the baffle layer shown before the task is hidden again.
     */
    private Handler submitHandler = new Handler() {
        public void handleMessage(Message m) {
            switch (m.what) {
                case 0:
                    T.show(EntrustActivity.this, "提交成功");
                    EntrustActivity.this.setResult(RESULT_OK);
                    EntrustActivity.this.finish();
                    EntrustActivity.this.overridePendingTransition(
                            R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case 1:
                    String msgStr = (String)m.obj;
                    T.show(EntrustActivity.this, msgStr);
                default:
                    break;
            }
            baffleLayer.setVisibility(View.GONE);
            super.handleMessage(m);
        }
    };

    /**
     * Uses the same what codes as submitHandler, but it never calls setResult, so the caller gets
     * the Android default of RESULT_CANCELED.
     */
    private Handler operateHandler = new Handler() {
        public void handleMessage(Message m) {
            switch (m.what) {
                case 0:
                    if (action == 0) {
                        T.show(EntrustActivity.this, "删除成功");
                    }
                    else {
                        T.show(EntrustActivity.this, "终止成功");
                    }
                    EntrustActivity.this.finish();
                    EntrustActivity.this.overridePendingTransition(
                            R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case 1:
                    String msgStr = (String)m.obj;
                    T.show(EntrustActivity.this, msgStr);
                default:
                    break;
            }
            baffleLayer.setVisibility(View.GONE);
            super.handleMessage(m);
        }
    };
    private LayoutProportion proportion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = CAMApp.getInstance();
        proportion = app.getProportion();
        // A null extra means a new record. initValue then creates the Entrust, so the steps after
        // it see a non-null object.
        entrust = (Entrust)getIntent().getSerializableExtra("entrust");
        initView();
        initParam();
        // initTile must run before initValue: afterwards entrust is never null, and a new record
        // would get the edit title.
        initTile();
        initValue();
        initState();
        initEvent();
    }

    /**
     * State 0 shows submit and delete, and state 1 shows submit and terminate. State 2 makes the
     * form read-only by hiding the arrow icons, disabling the remark and leaving the buttons as
     * the layout sets them. Any other state changes nothing.
     */
    private void initState() {
        if (null != entrust) {
            switch (entrust.state) {
                case 0:
                    submitBtn.setVisibility(View.VISIBLE);
                    delbtn.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    submitBtn.setVisibility(View.VISIBLE);
                    terminationBtn.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    enableEdit = false;
                    staffEnter.setVisibility(View.GONE);
                    flowEnter.setVisibility(View.GONE);
                    remarkEdit.setEnabled(false);
                    break;

                default:
                    break;
            }
        }
    }

    /** 初始化控件的值 */
    private void initValue() {
        // Dates and times are split out of the stored milliseconds only when they are above 0, so
        // unset times leave the text empty and startDate or endDate at -1.
        if (entrust != null) {
            // modify
            staffTv.setText(entrust.staffname);
            if (entrust.starttime > 0) {
                String date = DateFormatUtil.LEAVE_DATE_FORMATE
                        .format(new Date(entrust.starttime));
                String time = DateFormatUtil.LEAVE_TIME_FORMATE
                        .format(new Date(entrust.starttime));
                startDateTv.setText(date);
                startTimeTv.setText(time);
                startDate = entrust.starttime;
            }
            if (entrust.endtime > 0) {
                String date = DateFormatUtil.LEAVE_DATE_FORMATE.format(
                        new Date(entrust.endtime));
                String time = DateFormatUtil.LEAVE_TIME_FORMATE.format(
                        new Date(entrust.endtime));
                endDateTv.setText(date);
                endTimeTv.setText(time);
                endDate = entrust.endtime;
            }
            // Keeps flows non-null when the record carries none, so check() can test its size.
            if (entrust.flows != null) {
                flows = entrust.flows;
            }
            setFlowTv(entrust.flows);
            remarkEdit.setText(entrust.remark);
        }
        else {
            // new
            String date = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date());
            startDateTv.setHint(date);
            startTimeTv.setHint("09:00");
            endDateTv.setHint(date);
            endTimeTv.setHint("09:00");
            try {
                startDate = DateFormatUtil.LEAVE_FULL_FORMATE
                        .parse(date + "09:00").getTime();
                endDate = DateFormatUtil.LEAVE_FULL_FORMATE.parse(date + "09:00")
                        .getTime();
                // Submit becomes visible and the Entrust is created only after both parses
                // succeed; a parse failure leaves entrust null and submit as the layout sets it.
                submitBtn.setVisibility(View.VISIBLE);
                entrust = new Entrust();
                entrust.starttime = startDate;
                entrust.endtime = endDate;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins flow texts with "、" between items and none after the last, so texts A, B, C give
     * "A、B、C". A null or empty list clears the text.
     */
    private void setFlowTv(ArrayList<FlowFunctionBean> flows) {
        String flowstr = "";
        if (flows != null && flows.size() > 0) {
            for (int i = 0; i < entrust.flows.size(); i++) {
                FlowFunctionBean flow = flows.get(i);
                if (i == flows.size() - 1) {
                    flowstr += flow.text;
                }
                else {
                    flowstr += flow.text + "、";
                }
            }
        }
        flowTv.setText(flowstr);
    }

    /**
     * Sizes rows, buttons and arrow icons from the app-wide LayoutProportion, so it needs the
     * views that initView looked up. The flow row only gets a minimum height, so long flow text
     * can make it taller.
     */
    private void initParam() {
        staffLay.getLayoutParams().height = proportion.tableRowH;
        startTimeLay.getLayoutParams().height = proportion.tableRowH;
        endTimeLay.getLayoutParams().height = proportion.tableRowH;
        flowLay.setMinimumHeight(proportion.tableRowH);
        remarkEdit.setMinHeight(proportion.tableRowH_Reason);
        submitBtn.getLayoutParams().width = proportion.submitW;
        submitBtn.getLayoutParams().height = proportion.submitH;
        delbtn.getLayoutParams().width = proportion.submitW;
        delbtn.getLayoutParams().height = proportion.submitH;
        terminationBtn.getLayoutParams().width = proportion.submitW;
        terminationBtn.getLayoutParams().height = proportion.submitH;
        staffEnter.getLayoutParams().height = proportion.item_enter;
        staffEnter.getLayoutParams().width = proportion.item_enter;
        flowEnter.getLayoutParams().height = proportion.item_enter;
        flowEnter.getLayoutParams().width = proportion.item_enter;
    }

    private void initEvent() {
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check() returns true when input is missing, after it has shown its own toast, so
                // true aborts the submit.
                if(check())
                    return;
                
                // The remark is read only here. Staff, times and flows have already been written
                // into entrust by the picker callbacks.
                entrust.remark = remarkEdit.getText().toString();
                // Blocks the form while the task runs; submitHandler hides the layer again.
                baffleLayer.setVisibility(View.VISIBLE);
                new EntrustSubmitTask(EntrustActivity.this, submitHandler, null)
                        .query(entrust);
            }
        });
        delbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baffleLayer.setVisibility(View.VISIBLE);
                // action has to be set before the task starts, because operateHandler reads it
                // when the reply arrives.
                action = 0;
                new EntrustOperateTask(EntrustActivity.this, operateHandler,
                        null).query(action, entrust.id);
            }
        });
        terminationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baffleLayer.setVisibility(View.VISIBLE);
                action = 1;
                new EntrustOperateTask(EntrustActivity.this, operateHandler,
                        null).query(action, entrust.id);
            }
        });
        staffLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!enableEdit) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(EntrustActivity.this, SelectStaffActivity.class);
                // The reply comes back to onActivityResult under SELECTSTAFF.
                intent.putExtra("type", 1);
                startActivityForResult(intent, SELECTSTAFF);
            }
        });
        startTimeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!enableEdit) {
                    return;
                }
                // Seeds the picker with the current start as the date string followed by the time
                // string; for a new record this is today at 09:00.
                String date = DateFormatUtil.LEAVE_DATE_FORMATE
                        .format(new Date(startDate));
                String time = DateFormatUtil.LEAVE_TIME_FORMATE
                        .format(new Date(startDate));
                EntrustActivity.this.showSelectDateView(0,
                        date + time);
            }
        });
        endTimeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!enableEdit) {
                    return;
                }
                String date = DateFormatUtil.LEAVE_DATE_FORMATE
                        .format(new Date(endDate));
                String time = DateFormatUtil.LEAVE_TIME_FORMATE
                        .format(new Date(endDate));
                // Type 1 makes the dialog answer with what 1, which dateHandler treats as the end
                // time.
                EntrustActivity.this.showSelectDateView(1,
                        date + time);
            }
        });
        flowLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!enableEdit) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(EntrustActivity.this,
                        SelectFunctionActivity.class);
                // Passes the current selection to the chooser; the list it returns replaces this
                // one completely.
                intent.putExtra("flows", flows);
                startActivityForResult(intent, SELECTFLOWS);
                EntrustActivity.this.overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * staff is assigned only from the staff chooser result, so this test depends on a pick made in
     * this session, not on entrust.staffid.
     */
    public boolean check(){
        if(staff==null){
            T.show(this, "请选择被委托人");
            return true;
        }
        if(flows==null||flows.size()<=0){
            T.show(this, "请选择委托流程");
            return true;
        }
        return false;
    }
    
    /**
     * type 0 means start and 1 means end, and it comes back to dateHandler as msg.what.
     * lastSetDateTime must be a String when it is not null. The window attributes are applied
     * after show() so the bottom-anchored dialog stretches to the full display width.
     */
    public void showSelectDateView(final int type,
            final Object lastSetDateTime) {
        Dialog dialog = new DateSelect(EntrustActivity.this,
                R.style.Dialog, dateHandler, type);
        if (null != lastSetDateTime) {
            ((DateSelect)dialog).setLastSetDateTime((String)lastSetDateTime);
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.selectdatestyle);
        dialog.show();
        // The width is taken from the default display in pixels, which sets the dialog's width
        // below.
        Display localDisplay = ((WindowManager) getSystemService("window"))
                .getDefaultDisplay();
        android.view.WindowManager.LayoutParams localLayoutParams = dialog
                .getWindow().getAttributes();
        localLayoutParams.gravity = Gravity.BOTTOM;
        localLayoutParams.width = localDisplay.getWidth();
        window.setAttributes(localLayoutParams);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
            }

        };
        long delayMillis = 500L;
        handler.postDelayed(runnable, delayMillis);
    }
    
    /** 处理日期和时间控件 */
    Handler dateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // 开始日期&时间
                    Bundle bundle = (Bundle)msg.obj;
                    updateDateDisplay(true, new StringBuilder().append(bundle.getString("monthday")));
                    updateTimeDisplay(true, new StringBuilder()
                            .append((bundle.getInt("hour") < 10) ? ("0" + bundle.getInt("hour")) : bundle.getInt("hour"))
                            .append(":")
                            .append((bundle.getInt("minute") < 10) ? ("0" + bundle.getInt("minute")) : bundle.getInt("minute")));
                    // Reads back from the views, not the bundle, so the date and time just written
                    // are joined in the same pattern that initValue parses.
                    String monthday = startDateTv.getText().toString();
                    String time = startTimeTv.getText().toString();
                    try {
                        startDate = DateFormatUtil.LEAVE_FULL_FORMATE.parse(monthday + time).getTime();
                        entrust.starttime = startDate;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 1: {
                    // 结束日期&时间
                    Bundle bundle = (Bundle)msg.obj;
                    updateDateDisplay(false, new StringBuilder().append(bundle.getString("monthday")));
                    updateTimeDisplay(false, new StringBuilder()
                            .append((bundle.getInt("hour") < 10) ? ("0" + bundle.getInt("hour")) : bundle.getInt("hour"))
                            .append(":")
                            .append((bundle.getInt("minute") < 10) ? ("0" + bundle.getInt("minute")) : bundle.getInt("minute")));
                    // Same steps as the start case, applied to the end views, endDate and
                    // entrust.endtime.
                    String endmonthdate = endDateTv.getText().toString();
                    String endtime = endTimeTv.getText().toString();
                    try {
                        endDate = DateFormatUtil.LEAVE_FULL_FORMATE.parse(endmonthdate + endtime).getTime();
                        entrust.endtime = endDate;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * The parameter named week holds the date text. The colour is set to black because new records
     * show their defaults only as hints.
     */
    public void updateDateDisplay(boolean isStart, StringBuilder week) {
        TextView p;
        if (isStart) {
            p = startDateTv;
        }
        else {
            p = endDateTv;
        }
        p.setTextColor(Color.BLACK);
        p.setText(week);
    }

    /**
     * The parameter named month holds the "HH:mm" text built in dateHandler.
     */
    public void updateTimeDisplay(boolean isStart, StringBuilder month) {
        TextView p;
        if (isStart) {
            p = startTimeTv;
        }
        else {
            p = endTimeTv;
        }
        p.setTextColor(Color.BLACK);
        p.setText(month);
    }

    private void initTile() {
        if (entrust != null) {
            title.setText("修改委托");
        }
        else {
            title.setText("新建委托");
        }
    }

    /**
     * Inflates the form into the base class's body container. Every later init step depends on the
     * view fields set here, so this runs first.
     */
    private void initView() {
        view = (ScrollView)LayoutInflater.from(this).inflate(
                R.layout.activity_enstrust_add, null);
        body.addView(view, Helper.fillparent);
        staffLay = (RelativeLayout)view
                .findViewById(R.id.enstrust_staff_lay);
        startTimeLay = (RelativeLayout)view
                .findViewById(R.id.enstrust_starttime_lay);
        endTimeLay = (RelativeLayout)view
                .findViewById(R.id.enstrust_endtime_lay);
        flowLay = (RelativeLayout)view
                .findViewById(R.id.enstrust_flow_lay);
        remarkLay = (RelativeLayout)view
                .findViewById(R.id.enstrust_remark_lay);
        btnLay = (LinearLayout)view.findViewById(R.id.enstrust_btn_lay);
        staffTv = (TextView)view.findViewById(R.id.enstrust_staff_text);
        startDateTv = (TextView)view
                .findViewById(R.id.enstrust_starttime_text);
        endDateTv = (TextView)view
                .findViewById(R.id.enstrust_endtime_text);
        startTimeTv = (TextView)view
                .findViewById(R.id.enstrust_starttime_text2);
        endTimeTv = (TextView)view
                .findViewById(R.id.enstrust_endtime_text2);
        flowTv = (TextView)view.findViewById(R.id.enstrust_flow_text);
        remarkEdit = (InstantAutoComplete)view
                .findViewById(R.id.enstrust_remark_edit);
        staffEnter = (ImageView)view.findViewById(R.id.enstrust_staff_img);
        flowEnter = (ImageView)view.findViewById(R.id.enstrust_flow_img);
        submitBtn = (Button)view.findViewById(R.id.enstrust_submit_btn);
        delbtn = (Button)view.findViewById(R.id.enstrust_delete_btn);
        terminationBtn = (Button)view.findViewById(R.id.enstrust_termination_btn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // A cancelled picker leaves the staff, flows and entrust unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case SELECTSTAFF://选择人员返回
                staff = (Staff)intent.getSerializableExtra("staff");
                // A null result keeps the earlier staff; a non-null one updates the text, the name
                // and the id on entrust together.
                if (staff!=null) {
                    staffTv.setText(staff.getName());
                    entrust.staffname = staff.getName();
                    entrust.staffid = staff.getId();
                }
                break;
            case SELECTFLOWS://选择流程返回
                // The result replaces both flows and entrust.flows as it stands. A null result
                // leaves an empty flow text, and check() then blocks submit.
                flows = (ArrayList<FlowFunctionBean>)intent.getSerializableExtra("flows");
                entrust.flows = flows;
                setFlowTv(flows);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
}
