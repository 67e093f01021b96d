/*
 * Loads the current tenant's customer list from the local customer database and passes it to a
 * Handler. doInBackground stores the list in a field and returns a status code. onPostExecute then
 * reads that field and posts it, so the field is the only hand-off between the two steps.
 */
package com.cyvonia.cam.android.customervisit.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;

import java.util.ArrayList;

public class ReadCustomerTask extends AsyncTask<Integer, Integer, Integer> {

    public static final String TAG = "respone ReadCustomerTask task";
    private Handler handler;
    /**
     * Written by doInBackground and read by onPostExecute; it stays null until the background step
     * has run.
     */
    private ArrayList<CustomerBean> customers;
    
    public static final String EXTRA_CUSTOMERS = "extra_customers";
    public static final String EXTRA_NAMES = "extra_names";
    
    public ReadCustomerTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        customers = CAMApp.getInstance().getCustomerDbHelper(CAMApp.getInstance().getTenant()).getCustomerBeans();
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == 0) {
            if (handler != null) {
                Message msg = new Message();
                msg.what = 0;
                Bundle data = new Bundle();
                data.putSerializable(EXTRA_CUSTOMERS, customers);
                // The Bundle goes into obj rather than setData, so receivers must cast msg.obj to
                // Bundle and read the list under EXTRA_CUSTOMERS.
                msg.obj = data;
                handler.sendMessage(msg);
            }

        } else {
            if (handler != null) {
                handler.sendEmptyMessage(result);
            }
        }
        super.onPostExecute(result);
    }

}
