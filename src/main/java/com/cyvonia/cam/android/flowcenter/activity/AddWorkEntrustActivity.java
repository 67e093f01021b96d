package com.cyvonia.cam.android.flowcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.flowcenter.bean.WorkEntrustSubBean;
import com.cyvonia.cam.android.flowcenter.task.DelegationAddTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectDeptActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.choosemember.bean.SelectDept;
import com.cyvonia.cam.android.utils.datepicker.CustomDatePicker;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 添加工作委托：被委托人、委托的模块、起止日期、适用的申请人和申请部门，提交后返回列表（RESULT_OK 刷新）。
 * 与委托详情共用 activity_addworkentrust 布局。
 */
public class AddWorkEntrustActivity extends BaseWatcherActivity {

    private static final int REQ_STAFF = 1, REQ_FUNC = 2, REQ_APPLY_STAFF = 3, REQ_APPLY_DEPT = 4;

    private LayoutProportion lp;
    private RelativeLayout baffleLayout;
    private TextView staffTv, funcTv, startTv, endTv, applyStaffTv, applyDeptTv;
    private ArrayList<Staff> staffs = new ArrayList<Staff>();
    private ArrayList<WorkEntrustSubBean> functions = new ArrayList<WorkEntrustSubBean>();
    private ArrayList<Staff> applyStaffs = new ArrayList<Staff>();
    private ArrayList<SelectDept> applyDepts = new ArrayList<SelectDept>();
    private long startDate = -1, endDate = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_addworkentrust);
        lp = CAMApp.getInstance().getProportion();
        initUI();
    }

    private void initUI() {
        View baffleView = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        ProgressBar pb = (ProgressBar) baffleView.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(pb);
        baffleLayout = (RelativeLayout) findViewById(R.id.reject_reason_baffle);
        baffleLayout.addView(baffleView);
        Helper.waitingOff(baffleLayout);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback(RESULT_CANCELED);
            }
        });
        ImageView titleBackIcon = (ImageView) findViewById(R.id.img_backicon);
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText("添加委托");
        titleLayout.getLayoutParams().height = lp.titleH;
        titleBackIcon.getLayoutParams().height = lp.title_backH;
        titleBackIcon.getLayoutParams().width = lp.title_backW;

        staffTv = findViewById(R.id.staffTv);
        funcTv = findViewById(R.id.funcTv);
        startTv = findViewById(R.id.startTv);
        endTv = findViewById(R.id.endTv);
        applyStaffTv = findViewById(R.id.selStaffTv);
        applyDeptTv = findViewById(R.id.selDeptTv);

        findViewById(R.id.staffLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStaff(staffs, REQ_STAFF);
            }
        });
        findViewById(R.id.funcLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddWorkEntrustActivity.this, SelectWorkEntrustFuncActivity.class);
                intent.putExtra("list", functions);
                startActivityForResult(intent, REQ_FUNC);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        findViewById(R.id.startLay).setOnClickListener(new DateClick(true));
        findViewById(R.id.endLay).setOnClickListener(new DateClick(false));
        findViewById(R.id.selStaffLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStaff(applyStaffs, REQ_APPLY_STAFF);
            }
        });
        findViewById(R.id.selDeptLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> ids = new ArrayList<String>();
                for (SelectDept dept : applyDepts) {
                    ids.add(dept.getId());
                }
                Intent intent = new Intent(AddWorkEntrustActivity.this, SelectDeptActivity.class);
                intent.putExtra("default", ids);
                startActivityForResult(intent, REQ_APPLY_DEPT);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        Button submit = (Button) findViewById(R.id.btn_submit);
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void selectStaff(ArrayList<Staff> chosen, int requestCode) {
        Intent intent = new Intent(this, SelectStaffActivity.class);
        intent.putExtra("hasSelf", false);
        intent.putExtra("newList", chosen);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void submit() {
        ArrayList<String> staffIds = new ArrayList<String>();
        for (Staff s : staffs) {
            staffIds.add(s.getId());
        }
        ArrayList<String> codes = new ArrayList<String>();
        for (WorkEntrustSubBean f : functions) {
            codes.add(f.code);
        }
        ArrayList<String> applyStaffIds = new ArrayList<String>();
        for (Staff s : applyStaffs) {
            applyStaffIds.add(s.getId());
        }
        ArrayList<String> applyDeptIds = new ArrayList<String>();
        for (SelectDept d : applyDepts) {
            applyDeptIds.add(d.getId());
        }
        baffleLayout.setVisibility(View.VISIBLE);
        new DelegationAddTask(this, addHandler, null).exe(staffIds, codes, startDate, endDate, applyStaffIds,
                applyDeptIds);
    }

    private final Handler addHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            baffleLayout.setVisibility(View.GONE);
            if (msg.what == 0) {
                T.showLong(AddWorkEntrustActivity.this, "委托成功");
                goback(RESULT_OK);
            } else if (msg.obj instanceof String) {
                T.showLong(AddWorkEntrustActivity.this, (String) msg.obj);
            }
            return true;
        }
    });

    private class DateClick implements View.OnClickListener {
        private boolean isStart;

        DateClick(boolean isStart) {
            this.isStart = isStart;
        }

        @Override
        public void onClick(View v) {
            CustomDatePicker picker = new CustomDatePicker(AddWorkEntrustActivity.this,
                    new CustomDatePicker.ResultHandler() {
                        @Override
                        public void handle(String time) {
                            try {
                                Calendar c = Calendar.getInstance();
                                c.setTime(DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.parse(time));
                                if (isStart) {
                                    c.set(Calendar.HOUR_OF_DAY, 0);
                                    c.set(Calendar.MINUTE, 0);
                                    c.set(Calendar.SECOND, 0);
                                    startDate = c.getTimeInMillis();
                                    startTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(startDate)));
                                } else {
                                    c.set(Calendar.HOUR_OF_DAY, 23);
                                    c.set(Calendar.MINUTE, 59);
                                    c.set(Calendar.SECOND, 59);
                                    endDate = c.getTimeInMillis();
                                    endTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(endDate)));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, "1900-01-01 00:00", "2100-01-01 00:00", isStart ? "开始时间" : "结束时间");
            picker.showSpecificTime(false, false);
            picker.setIsLoop(true);
            long shown = isStart ? startDate : endDate;
            picker.show(DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.format(
                    new Date(shown > 0 ? shown : System.currentTimeMillis())));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQ_STAFF:
                staffs = listOr((ArrayList<Staff>) data.getSerializableExtra("newList"));
                staffTv.setText(staffNames(staffs));
                break;
            case REQ_FUNC:
                functions = listOr((ArrayList<WorkEntrustSubBean>) data.getSerializableExtra("list"));
                StringBuilder names = new StringBuilder();
                for (WorkEntrustSubBean f : functions) {
                    names.append(names.length() > 0 ? "、" : "").append(f.name);
                }
                funcTv.setText(names.toString());
                break;
            case REQ_APPLY_STAFF:
                applyStaffs = listOr((ArrayList<Staff>) data.getSerializableExtra("newList"));
                applyStaffTv.setText(staffNames(applyStaffs));
                break;
            case REQ_APPLY_DEPT:
                applyDepts = listOr((ArrayList<SelectDept>) data.getSerializableExtra("depts"));
                StringBuilder depts = new StringBuilder();
                for (SelectDept d : applyDepts) {
                    depts.append(depts.length() > 0 ? "、" : "").append(d.getName());
                }
                applyDeptTv.setText(depts.toString());
                break;
            default:
                break;
        }
    }

    private static <T> ArrayList<T> listOr(ArrayList<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }

    private static String staffNames(ArrayList<Staff> list) {
        StringBuilder sb = new StringBuilder();
        for (Staff s : list) {
            sb.append(sb.length() > 0 ? "、" : "").append(s.getName());
        }
        return sb.toString();
    }

    private void goback(int result) {
        setResult(result);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback(RESULT_CANCELED);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
