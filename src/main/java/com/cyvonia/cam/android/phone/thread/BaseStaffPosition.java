/*
 * Queries staff positions for the current tenant once staff are known, guarded by the
 * "staff_position" property read per tenant and user. run() loads the staff map, then starts
 * QueryPosition on the unlimited thread pool, passing the map but no Handler.
 */
package com.cyvonia.cam.android.phone.thread;

import android.content.Context;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.task.QueryPosition;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;

import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;

public class BaseStaffPosition implements Runnable {
	private Context mContext;
	private CAMApp app;
	/**
	 * Filled in run(), not in the constructor, so it reflects the staff map at run time.
	 */
	private HashMap<String, Staff> staffMap;

	public BaseStaffPosition(Context context) {
		mContext = context;
		app = CAMApp.getInstance();
	}

	@Override
	public void run() {
		staffMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
		String resultMsg = PropertiesUtil.getPropertiesConfig(mContext,
				app.getTenant(), app.getSelfId(),
				"staff_position");
		// 有员工且未标记时，查询员工职位
		if (staffMap.size() > 0
				&& (resultMsg == null || resultMsg.equals(""))) {
			try {
				HttpPost httpPost = new HttpPost(CAMApp.getInstance()
						.getRequestUrl().req(RequestURL.Path.ChatPost));
				QueryPosition queryPosition = new QueryPosition(mContext, null,
						null, staffMap);
				queryPosition
						.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
								new HttpJson(httpPost));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
