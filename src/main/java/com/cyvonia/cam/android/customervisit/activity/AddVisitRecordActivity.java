package com.cyvonia.cam.android.customervisit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.customervisit.bean.VisitRecordBean;
import com.cyvonia.cam.android.customervisit.task.RequestAddVisit;
import com.cyvonia.cam.android.customervisit.util.ConvertUtil;
import com.cyvonia.cam.android.newlog.event.AdressListener;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

/**
 * 添加拜访记录：选客户、联系人，填写拜访内容、结论和下一步计划，带上当前位置提交；
 * 成功后把新记录以"extra_add_visit"返回给列表。
 */
public class AddVisitRecordActivity extends BaseWatcherActivity {
    public static final int FORRESULT_CUSTOMER = 1;
    public static final int FORRESULT_CONTACT = 2;

    private CAMApp app;
    private RelativeLayout baffleLayout;
    private TextView tv_customer;
    private TextView tv_contact;
    private TextView tv_address;
    private EditText edt_content;
    private EditText edt_conclusion;
    private EditText edt_nextplan;

    private String customerId;
    private String customerName;
    private String contactId;
    private String contactName;
    private ChatLocation location;
    private LocationClient position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_visit_record);
        app = (CAMApp) getApplication();
        // 从某个客户的拜访记录进入时客户已定
        customerId = getIntent().getStringExtra("extra_customer_id");
        customerName = getIntent().getStringExtra("extra_customer_name");
        initUI();
        initLocation();
    }

    private void initUI() {
        View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        Helper.setProgressFor6((ProgressBar) view.findViewById(R.id.progressBar1));
        baffleLayout = (RelativeLayout) findViewById(R.id.add_visit_baffle);
        baffleLayout.addView(view);
        Helper.waitingOff(baffleLayout);

        tv_customer = (TextView) findViewById(R.id.tv_visit_customer);
        tv_contact = (TextView) findViewById(R.id.tv_visit_contact);
        tv_address = (TextView) findViewById(R.id.tv_visit_address);
        edt_content = (EditText) findViewById(R.id.edt_visit_content);
        edt_conclusion = (EditText) findViewById(R.id.edt_visit_conclusion);
        edt_nextplan = (EditText) findViewById(R.id.edt_visit_nextplan);
        if (!StringUtil.isEmpty(customerName)) {
            tv_customer.setText(customerName);
        }

        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        findViewById(R.id.visit_customer_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddVisitRecordActivity.this, SelectCustomerActivity.class);
                startActivityForResult(intent, FORRESULT_CUSTOMER);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        findViewById(R.id.visit_contact_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(customerId)) {
                    T.showShort(AddVisitRecordActivity.this, "请先选择客户");
                    return;
                }
                Intent intent = new Intent(AddVisitRecordActivity.this, SelectContactsActivity.class);
                intent.putExtra(SelectContactsActivity.EXTRA_CUSTOMER_ID, customerId);
                startActivityForResult(intent, FORRESULT_CONTACT);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        findViewById(R.id.btn_visit_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void initLocation() {
        AdressListener listener = new AdressListener();
        listener.setRefreshLocationistener(new AdressListener.RefreshLocationListener() {
            @Override
            public void onRefreshMap(final BDLocation loc) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLocation(loc);
                    }
                });
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(4000);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        try {
            LocationClient.setAgreePrivacy(true);
            position = new LocationClient(CAMApp.getInstance());
            position.registerLocationListener(listener);
            position.setLocOption(option);
            position.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLocation(BDLocation loc) {
        // 0,0 视为没有定位；定到一次可用位置后停止
        if (loc == null || (Helper.isZero(loc.getLatitude()) && Helper.isZero(loc.getLongitude()))) {
            return;
        }
        String address = ConvertUtil.getAddress(loc);
        location = new ChatLocation(ConvertUtil.getLimitNumber(loc.getLatitude()),
                ConvertUtil.getLimitNumber(loc.getLongitude()), loc.getRadius(), address);
        tv_address.setText(address);
        if (position != null) {
            position.stop();
        }
    }

    private void submit() {
        String content = edt_content.getText().toString().trim();
        if (StringUtil.isEmpty(customerId)) {
            T.showShort(this, "请选择客户");
            return;
        }
        if (StringUtil.isEmpty(content)) {
            T.showShort(this, "请填写拜访内容");
            return;
        }
        Helper.hideInputMethod(this, edt_content);
        VisitRecordBean vr = new VisitRecordBean();
        vr.setCustomerId(customerId);
        vr.setCustomerName(customerName);
        vr.setContactId(contactId);
        vr.setContactName(contactName);
        vr.setContent(content);
        vr.conclusion = edt_conclusion.getText().toString().trim();
        vr.nextPlan = edt_nextplan.getText().toString().trim();
        vr.setLocation(location);
        vr.setSender(app.getSelfId());
        vr.setVisittime(System.currentTimeMillis());
        Helper.waitingOn(baffleLayout);
        RequestAddVisit.post(this, vr, addHandler);
    }

    private Handler addHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Helper.waitingOff(baffleLayout);
            // 0：提交成功，obj为带回服务器id的记录；101：失败（任务已提示原因）
            if (msg.what == 0) {
                T.showShort(AddVisitRecordActivity.this, "提交成功");
                Intent intent = new Intent();
                intent.putExtra("extra_add_visit", (VisitRecordBean) msg.obj);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == FORRESULT_CUSTOMER) {
            String id = data.getStringExtra(SelectCustomerActivity.EXTRA_CUSTOMER_ID);
            // 换了客户，原来的联系人作废
            if (id != null && !id.equals(customerId)) {
                contactId = null;
                contactName = null;
                tv_contact.setText("");
            }
            customerId = id;
            customerName = data.getStringExtra(SelectCustomerActivity.EXTRA_CUSTOMER_NAME);
            tv_customer.setText(customerName);
        } else if (requestCode == FORRESULT_CONTACT) {
            contactId = data.getStringExtra(SelectContactsActivity.EXTRA_CONTACT_ID);
            contactName = data.getStringExtra(SelectContactsActivity.EXTRA_CONTACT_NAME);
            tv_contact.setText(contactName);
        }
    }

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (position != null) {
            position.stop();
        }
        super.onDestroy();
    }
}
