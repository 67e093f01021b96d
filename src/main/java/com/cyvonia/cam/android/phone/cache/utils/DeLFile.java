/*
 * Runs a cache deletion over a list of CacheBean categories, as a Runnable handed to a thread. run
 * walks the list from last to first. delFile picks the DelCacheUtil method whose label matches the
 * bean's name, then sends delSuccess once that method returns, or delError if it throws. Callbacks
 * arrive on whichever thread runs this object.
 */
package com.cyvonia.cam.android.phone.cache.utils;

import android.content.Context;

import com.cyvonia.cam.android.phone.cache.bean.CacheBean;
import com.cyvonia.cam.android.phone.cache.inf.DelListener;

import java.util.ArrayList;

public class DeLFile implements Runnable {
	private Context mContext;
	private DelListener listener;
	private DelCacheUtil util;
	private ArrayList<CacheBean> cacheList;

	/**
	 * Sets util's stop flag to true, so each following directory or database step returns at once.
	 */
	public void setStop(boolean isStop) {
		util.setStop(true);
	}

	public DeLFile(Context mContext, DelListener listener,
			ArrayList<CacheBean> cacheList) {
		this.mContext = mContext;
		this.listener = listener;
		this.cacheList = cacheList;
		util = new DelCacheUtil(mContext, listener);
	}

	@Override
	public void run() {
		try {

			for (int i = cacheList.size() - 1; i >= 0; i--) {
				delFile(cacheList.get(i));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void delFile(CacheBean cacheFile) {
		try {
			String key = cacheFile.getName();
			// A name outside these six labels triggers no deletion and no callback.
			if (key.equals("沟通")) {
				util.delChat(key);
				listener.delSuccess(cacheFile);
			} else if (key.equals("工作日志")) {
				util.delWorklog(key);
				listener.delSuccess(cacheFile);
			} else if (key.equals("客户拜访")) {
				util.delCustomerVisit(key);
				listener.delSuccess(cacheFile);
			} else if (key.equals("云盘")) {
				util.delCloud(key);
				listener.delSuccess(cacheFile);
			} else if (key.equals("考勤")) {
				util.delChecked(key);
				listener.delSuccess(cacheFile);
			} else if (key.equals("工作申请")) {
				util.delApply(key);
				listener.delSuccess(cacheFile);
			}
		} catch (Exception e) {
			listener.delError(e.toString());
		}
	}

}
