/*
 * Rewrites every stored customer of the current tenant, once per tenant and user, guarded by the
 * "customer_pinyin" property.
 */
package com.cyvonia.cam.android.phone.thread;

import android.content.Context;

import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;

import java.util.ArrayList;

public class BaseCustomerPinying implements Runnable {
	private Context mContext;
	private CAMApp app;
	
	public BaseCustomerPinying (Context context) {
		mContext = context;
		app = CAMApp.getInstance();
	}
	
	@Override
	public void run() {
		String resultMsg = PropertiesUtil.getPropertiesConfig(mContext,
																app.getTenant(),
																app.getSelfId(),
																"customer_pinyin");
		// 未标记时重新写入全部客户数据，并记录标记
		if (resultMsg == null || resultMsg.equals("")) {
			ArrayList<CustomerBean> list = app.getCustomerDbHelper(app.getTenant()).getCustomerBeans();
			// With no customers the rewrite is skipped, but the flag below is still saved, so an
			// empty list also stops further runs.
			if (list.size() > 0) {
				app.getCustomerDbHelper(app.getTenant()).replaceCustomers(list);
			}
			// The stored value is the key name itself; any non-empty value makes later runs skip.
			PropertiesUtil.savePropertiesConfig(mContext,
												app.getTenant(), 
												app.getSelfId(), 
												"customer_pinyin", 
												"customer_pinyin");
		}
	}
	

}
