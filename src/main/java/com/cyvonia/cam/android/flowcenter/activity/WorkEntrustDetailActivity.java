/*
 * Shows one work delegation, passed in as a serialized WorkEntrustBean, as a read-only form.
 * onCreate reads the intent extras before initUI and initData, because initUI uses the two flags
 * and initData fills the views that initUI looks up. When the cancel button is shown, a
 * confirmation dialog runs DelegationCancelTask on bean.id. The task's outcome reaches subHandler,
 * which hides the progress overlay and, on success, closes the screen with RESULT_OK.
 */
package com.cyvonia.cam.android.flowcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.flowcenter.bean.WorkEntrustBean;
import com.cyvonia.cam.android.flowcenter.bean.WorkEntrustSubBean;
import com.cyvonia.cam.android.flowcenter.task.DelegationCancelTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 工作详情
 */
public class WorkEntrustDetailActivity extends BaseWatcherActivity {
    /**
     * Screen-proportion sizes from the app, used here for the title bar, back icon, row padding
     * and cancel button size.
     */
    private LayoutProportion lp;

    /**
     * Progress overlay. The confirm handler makes it visible just before the cancel task starts,
     * and subHandler sets it to GONE whatever the outcome.
     */
    private RelativeLayout baffleLayout;
    private TextView staffTv, funcTv, startTv, endTv, applyStaffTv, applyDeptTv;
    private WorkEntrustBean bean;
    /**
     * Optional "title" and "back" extras. When the back label is empty, the label keeps its layout
     * text.
     */
    private String titleStr,backText;
    public static final String EXTRA_DATA = "extra_data";//数据
    /**
     * Boolean extra. When it is absent, getBooleanExtra falls back to true, so the cancel button
     * shows.
     */
    public static final String EXTRA_CANCLE = "extra_cancel";//是否显示作废按钮
    public static final String EXTRA_ISWORKENTRUST = "extra_isworkentrust";//是否是工作委托
    /**
     * isShowCancel toggles the cancel button; isShowApplyStaffDept toggles the applicant staff and
     * department rows.
     */
    private boolean isShowCancel,isShowApplyStaffDept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_addworkentrust);

        lp = CAMApp.getInstance().getProportion();

        // Callers must put a bean under EXTRA_DATA, because initData reads its fields without a
        // null check.
        Intent intent = getIntent();
        backText = intent.getStringExtra("back");
        titleStr = intent.getStringExtra("title");
        bean = (WorkEntrustBean) intent.getSerializableExtra(EXTRA_DATA);
        isShowCancel = intent.getBooleanExtra(EXTRA_CANCLE,true);//默认显示作废按钮
        isShowApplyStaffDept = intent.getBooleanExtra(EXTRA_ISWORKENTRUST,true);//默认显示委托申请部门申请人

        // initUI must run first: initData writes into the TextViews that initUI assigns.
        initUI();
        initData();
    }

    private void initUI(){

        // The overlay content is inflated and added into the reject_reason_baffle container, and
        // its progress bar is styled by Helper.
        View baffleView = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        ProgressBar pb = (ProgressBar)baffleView.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(pb);

        baffleLayout = (RelativeLayout) findViewById(R.id.reject_reason_baffle);
        baffleLayout.addView(baffleView);
        Helper.waitingOff(baffleLayout);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        RelativeLayout backLayout;
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passing 0 finishes without calling setResult, so the caller receives the default
                // RESULT_CANCELED and does not refresh.
                goback(0);
            }
        });
        ImageView titleBackIcon = (ImageView)findViewById(R.id.img_backicon);
        TextView titleBackTv = (TextView)findViewById(R.id.tv_back);
        if(!TextUtils.isEmpty(backText)){
            titleBackTv.setText(backText);
        }
        TextView titleTv = (TextView)findViewById(R.id.tv_title);
        titleTv.setText(titleStr);
        titleLayout.getLayoutParams().height = lp.titleH;
        titleBackIcon.getLayoutParams().height = lp.title_backH;
        titleBackIcon.getLayoutParams().width = lp.title_backW;

        staffTv = findViewById(R.id.staffTv);
        funcTv = findViewById(R.id.funcTv);
        startTv = findViewById(R.id.startTv);
        endTv = findViewById(R.id.endTv);
        applyStaffTv = findViewById(R.id.selStaffTv);
        applyDeptTv = findViewById(R.id.selDeptTv);

        RelativeLayout staffLay = findViewById(R.id.staffLay);
        RelativeLayout funcLay = findViewById(R.id.funcLay);
        RelativeLayout startLay = findViewById(R.id.startLay);
        RelativeLayout endLay = findViewById(R.id.endLay);
        RelativeLayout selStaffLay = findViewById(R.id.selStaffLay);
        RelativeLayout selDeptLay = findViewById(R.id.selDeptLay);

        // Vertical padding centres a text block of 2.5 text heights in a table row. Example:
        // tableRowH 120 and text size 32 give (120 - 80) / 2 = 20 px above and below.
        int padding = (int) ((lp.tableRowH - 2.5f * staffTv.getTextSize()) / 2);
        staffLay.setPadding(0, padding, 0, padding);
        funcLay.setPadding(0, padding, 0, padding);
        startLay.setPadding(0, padding, 0, padding);
        endLay.setPadding(0, padding, 0, padding);
        selStaffLay.setPadding(0, padding, 0, padding);
        selDeptLay.setPadding(0, padding, 0, padding);

        if (isShowApplyStaffDept) {
            selStaffLay.setVisibility(View.VISIBLE);
            selDeptLay.setVisibility(View.VISIBLE);
        }else {
            selStaffLay.setVisibility(View.GONE);
            selDeptLay.setVisibility(View.GONE);
        }

        ImageView staffImg, funcImg, startImg, endImg, selStaffImg, selDeptImg;
        staffImg = (ImageView) findViewById(R.id.staffImg);
        funcImg = (ImageView) findViewById(R.id.funcImg);
        startImg = (ImageView) findViewById(R.id.startImg);
        endImg = (ImageView) findViewById(R.id.endImg);
        selStaffImg = (ImageView) findViewById(R.id.selStaffImg);
        selDeptImg = (ImageView) findViewById(R.id.selDeptImg);

        // The detail view is read-only, so the submit button and every row's selector icon are
        // hidden.
        findViewById(R.id.btn_submit).setVisibility(View.GONE);
        staffImg.setVisibility(View.GONE);
        funcImg.setVisibility(View.GONE);
        startImg.setVisibility(View.GONE);
        endImg.setVisibility(View.GONE);
        selStaffImg.setVisibility(View.GONE);
        selDeptImg.setVisibility(View.GONE);

        Button btn_cancel = findViewById(cn.bertsir.zbar.R.id.btn_cancel);
        if (isShowCancel) {
            btn_cancel.setVisibility(View.VISIBLE);
        }else {
            btn_cancel.setVisibility(View.GONE);
        }
        btn_cancel.getLayoutParams().width = lp.submitW;
        btn_cancel.getLayoutParams().height = lp.submitH;

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button starts the cancel task; the negative button just
                // dismisses the dialog.
                final CustomDialog mDialog = new CustomDialog(WorkEntrustDetailActivity.this);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setTitle("提示");
                mDialog.setMessage("是否确认作废？");
                mDialog.setCancelable(false);
                mDialog.setPositiveButton(R.string.dialog_yes ,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The overlay is shown before the task starts so the wait is
                                // visible; subHandler hides it again.
                                baffleLayout.setVisibility(View.VISIBLE);
                                DelegationCancelTask updatePass = new DelegationCancelTask(WorkEntrustDetailActivity.this,
                                        subHandler,null);
                                updatePass.exe(bean.id);
                                mDialog.dismiss();
                            }
                        });
                mDialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
                mDialog.showDialog();
            }
        });

    }
    /**
     * Receives the cancel task's result. A what of 0 means success; any other value shows msg.obj,
     * cast to String, as the error text and keeps the screen open.
     */
    private final Handler subHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            baffleLayout.setVisibility(View.GONE);
            int result = msg.what;
            if (result == 0) {//成功
                T.showLong(WorkEntrustDetailActivity.this, "作废成功");
                // RESULT_OK tells the opener to reload its lists.
                goback(RESULT_OK);
            } else {
                T.showLong(WorkEntrustDetailActivity.this, (String) msg.obj);
            }
            return true;
        }
    });

    /**
     * Joins each list's names with "、". Example: staffs A, B, C become "A、B、C". A null or empty
     * list gives empty text, and for the two applicant fields the hint is also cleared so no
     * placeholder shows.
     */
    private void initData(){
        if (bean.staffs != null && bean.staffs.size() > 0) {
            StringBuilder sb = new StringBuilder(bean.staffs.get(0).name);
            for (int i = 1; i < bean.staffs.size(); i++) {
                sb.append("、").append(bean.staffs.get(i).name);
            }
            staffTv.setText(sb.toString());
        } else {
            staffTv.setText("");
        }
        if (bean.functions != null && bean.functions.size() > 0) {
            StringBuilder sb = new StringBuilder(bean.functions.get(0).name);
            for (int i = 1; i < bean.functions.size(); i++) {
                sb.append("、").append(bean.functions.get(i).name);
            }
            funcTv.setText(sb.toString());
        } else {
            funcTv.setText("");
        }
        // startDate and endDate are epoch milliseconds, formatted with the shared leave-date
        // pattern.
        startTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(bean.startDate)));
        endTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(bean.endDate)));

        if (bean.applyStaffs != null && bean.applyStaffs.size() > 0) {
            StringBuilder sb = new StringBuilder(bean.applyStaffs.get(0).name);
            for (int i = 1; i < bean.applyStaffs.size(); i++) {
                sb.append("、").append(bean.applyStaffs.get(i).name);
            }
            applyStaffTv.setText(sb.toString());
        } else {
            applyStaffTv.setText("");
            applyStaffTv.setHint("");
        }
        if (bean.applyDepts != null && bean.applyDepts.size() > 0) {
            StringBuilder sb = new StringBuilder(bean.applyDepts.get(0).name);
            for (int i = 1; i < bean.applyDepts.size(); i++) {
                sb.append("、").append(bean.applyDepts.get(i).name);
            }
            applyDeptTv.setText(sb.toString());
        } else {
            applyDeptTv.setText("");
            applyDeptTv.setHint("");
        }
    }

    /**
     * Sets a result only for RESULT_OK. The slide-out animation is applied right after finish on
     * every path.
     */
    private void goback(int result) {
        if (RESULT_OK == result) {
            setResult(RESULT_OK);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goback, so the animation matches the title-bar back button,
        // and the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
