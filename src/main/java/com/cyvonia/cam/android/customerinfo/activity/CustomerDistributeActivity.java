/*
 * Hosts a CusDistributeView inside the navigation frame and passes each customer broadcast on
 * "upload_list_filter" to it through updateCus. The activity forwards its resume and destroy calls
 * to the view's map view. The view is created before the receiver is registered, so the cusbody
 * check in onReceive only guards teardown.
 */
package com.cyvonia.cam.android.customerinfo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.view.CusDistributeView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;

/**
 * 客户分布界面
 *
 */
public class CustomerDistributeActivity extends NavigationBaseActivity {

    private CusDistributeView cusbody;
    private UploadListReceiver uploadReceiver;
    private CAMApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (CAMApp) getApplication();
        initTitle();
        initBody();
        registerUploadBroad();
    }

    private void initTitle() {
        //显示标题和返回键
        backText.setText("返回");
        title.setText("客户分布");
    }

    private void initBody() {
        cusbody = new CusDistributeView(this, app);
        body.addView(cusbody);
    }

    private void registerUploadBroad() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("upload_list_filter");
        uploadReceiver = new UploadListReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(uploadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(uploadReceiver, intentFilter);
        }
    }

    @Override
    protected void onResume() {
        // The map view may not exist yet, so it is checked before onResume is forwarded, and this
        // happens ahead of super.onResume.
        if (cusbody != null && cusbody.getmMapView() != null) {
            cusbody.getmMapView().onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed and stopLoc is called before the receiver is unregistered. Both
        // steps are skipped when there is no map view.
        if (cusbody != null && cusbody.getmMapView() != null) {
            cusbody.getmMapView().onDestroy();
            cusbody.stopLoc();
        }
        if (uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
        }
        super.onDestroy();
    }

    private class UploadListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The customer extra is passed on as it is, even when it is null.
            CustomerBean cus = (CustomerBean) intent
                    .getSerializableExtra("customer");
            if (cusbody != null) {
                cusbody.updateCus(cus);
            }
        }
    }

}
