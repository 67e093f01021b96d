/*
 * Shows the customers passed in the "customerlist" extra and keeps them in step with customer
 * edits broadcast within the app. Tapping a row opens a customer detail screen, which is the audit
 * variant when customer audit or apply is switched on. A receiver on the "upload_list_filter"
 * action copies the fields of a changed customer into the matching list entry and refreshes the
 * adapter. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.cyvonia.cam.android.customerinfo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvonia.cam.android.customeraudit.activity.CACustomerDetailActivity;
import com.cyvonia.cam.android.customerinfo.adapter.CusGroupAdapter;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分组客户列表
 *
 */
public class CusGroupListActivity extends NavigationBaseActivity {

    private String backStr;
    private ListView listView;
    private ArrayList<CustomerBean> list;
    private CusGroupAdapter customerAdapter;

    private UploadListReceiver uploadReceiver;
    private CAMApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (CAMApp) getApplication();
        list = (ArrayList<CustomerBean>) getIntent()
                .getSerializableExtra("customerlist");
        registerUploadBroad();
        initTitle();
        initListView();
    }

    private void initListView() {
        // A missing extra becomes an empty list, so the adapter, the click handler and the
        // receiver always have a list to work on.
        if (list == null) {
            list = new ArrayList<CustomerBean>();
        }
        listView = new ListView(this);
        body.addView(listView);
        Drawable d = getResources().getDrawable(R.drawable.shepi_divider);
        listView.setDivider(d);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                // Either flag sends the user to CACustomerDetailActivity, which also gets a "back"
                // extra. Both targets get the tapped customer and a "basktext" extra.
                if (CAMApp.isCustomerAuditOpen || CAMApp.isCustomerApplyOpen) {
                    intent.setClass(CusGroupListActivity.this, CACustomerDetailActivity.class);
                    intent.putExtra("back", "返回");
                } else {
                    intent.setClass(CusGroupListActivity.this, CustomerDetailActivity.class);
                }
                // The position indexes list directly because the adapter is built over this same
                // list.
                intent.putExtra("customer", (Serializable) list.get(position));
                intent.putExtra("basktext", "返回");
                startActivity(intent);
                CusGroupListActivity.this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        customerAdapter = new CusGroupAdapter(this, app, list);
        listView.setAdapter(customerAdapter);
        customerAdapter.notifyDataSetChanged();
    }

    private void initTitle() {
        //显示标题和返回键
        backText.setText("返回");
        title.setText("客户列表");
    }

    private void registerUploadBroad() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("upload_list_filter");
        uploadReceiver = new UploadListReceiver();
        // The flag argument to registerReceiver exists from Android 13 on. RECEIVER_NOT_EXPORTED
        // keeps out broadcasts from other apps, and older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(uploadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(uploadReceiver, intentFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // This check means onDestroy only unregisters a receiver that was actually created.
        if (uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
        }
        super.onDestroy();
    }

    private class UploadListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CustomerBean cus = (CustomerBean) intent
                    .getSerializableExtra("customer");
            // Broadcasts without a customer are ignored.
            if (cus == null) {
                return;
            }
            // Matches the customer by id and copies the editable fields into the existing entry,
            // so the list object the adapter holds stays the same. Only the first match is
            // updated.
            for (int i = 0; i < list.size(); i++) {
                CustomerBean customerBean = list.get(i);
                if (customerBean.getCustomerid().equals(cus.getCustomerid())) {
                    customerBean.setName(cus.getName());
                    customerBean.setState(cus.getState());
                    customerBean.setType(cus.getType());
                    customerBean.setPhone(cus.getPhone());
                    customerBean.setPhoneList(cus.getPhoneList());
                    customerBean.setFax(cus.getFax());
                    customerBean.setZipcode(cus.getZipcode());
                    customerBean.setEmail(cus.getEmail());
                    customerBean.setWebsite(cus.getWebsite());
                    customerBean.setLocation(cus.getLocation());
                    customerBean.setAddress(cus.getAddress());
                    customerBean.setScale(cus.getScale());
                    customerBean.setNature(cus.getNature());
                    customerBean.setIndustry(cus.getIndustry());
                    customerBean.setAllocations(cus.getAllocations());
                    customerBean.setAttention(cus.getAttention());
                    customerBean.setRemark(cus.getRemark());
                    break;
                }
            }
            // The adapter is refreshed even when no entry matched.
            customerAdapter.notifyDataSetChanged();
        }
    }
}
