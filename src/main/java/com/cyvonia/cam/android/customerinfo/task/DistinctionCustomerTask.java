/*
 * Sorts customers, off the main thread, into lone customers and clusters whose locations nearly
 * coincide, then posts both lists to a handler. The constructor fixes the closeness threshold from
 * the level through setRate. doInBackground runs SingleOrPeople, which fills the single and people
 * fields, and onPostExecute wraps them in a CustomerSet message.
 */
package com.cyvonia.cam.android.customerinfo.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.model.LatLng;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.bean.CustomerSet;
import com.cyvonia.cam.android.customerinfo.util.CusDistributeUtils;

import java.util.ArrayList;

public class DistinctionCustomerTask extends
		AsyncTask<Integer, Integer, Integer> {

	/**
	 * 接收筛选结果的handler
	 */
	private Handler mHandler = null;

	/**
	 * 单个客户组成的集合
	 */
	private ArrayList<CustomerBean> single = null;

	/**
	 * 由两个以上的客户组成的集合
	 */
	private ArrayList<ArrayList<CustomerBean>> people = null;

	/**
	 * 用于判断客户是否用相同位置的数组
	 */
	private ArrayList<CustomerBean> colleLocList = null;

	private CusDistributeUtils utils;

	private float level;

	private float rate[] = new float[] { 0.5f, 0.4f, 0.3f, 0.2f, 0.1f, 0.08f,
			0.06f, 0.05f, 0.04f, 0.03f, 0.02f, 0.01f, 0.006f, 0.004f, 0.003f,
			0.002f, 0.002f };

	// 范围
	private int scope = 200;

	/**
	 * 筛选后相似的位置两点之间小于的距离
	 */
	private float similarRate;

	/**
	 * The list is kept by reference, and grouping rewrites the judge flag on its beans, so callers
	 * see those flags changed after a run.
	 */
	public DistinctionCustomerTask(Handler mHandler,
			ArrayList<CustomerBean> colleLocList, float level,
			CusDistributeUtils utils) {
		super();
		this.mHandler = mHandler;
		this.colleLocList = colleLocList;
		this.level = level;
		this.utils = utils;
		setRate(level);
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		SingleOrPeople(colleLocList, level);
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// A cancelled task sends nothing, so the handler gets no message at all for that run.
		if (isCancelled()) {
			return;
		}
		CustomerSet cSet = new CustomerSet();
		cSet.setSingle(single);
		cSet.setPeople(people);
		Message msg = new Message();
		msg.obj = cSet;
		mHandler.sendMessage(msg);
	}

	/**
	 * Each unjudged customer with a location becomes an anchor, and later unjudged customers
	 * within the threshold of it join its group and are flagged so they are not reused. Membership
	 * is tested against the anchor only, so two members may lie farther apart than the threshold.
	 * Customers without a location land in neither list, and a null list leaves both results
	 * empty.
	 */
	public void SingleOrPeople(ArrayList<CustomerBean> cusList, float level) {
		single = new ArrayList<CustomerBean>();
		people = new ArrayList<ArrayList<CustomerBean>>();
		if (cusList == null) {
			return;
		}
		Boolean isSingle = true;

		// Flags left over from an earlier run would otherwise keep customers out of grouping.
		clearJudgeInfo(cusList);
		for (int i = 0; i < cusList.size(); ++i) {
			CustomerBean temBean = cusList.get(i);

			if (!temBean.isJudge()) {
				if (temBean != null && temBean.getLocation() != null) {
					double la = Double.valueOf(temBean.getLocation()
							.getLatitude());
					double lo = Double.valueOf(temBean.getLocation()
							.getLongitude());
					LatLng latLng = new LatLng(la, lo);
					ArrayList<CustomerBean> peopleList = new ArrayList<CustomerBean>();

					for (int j = cusList.size() - 1; j > i; --j) {
						CustomerBean bean = cusList.get(j);
						if (!bean.isJudge() && bean != null
								&& bean.getLocation() != null) {
							double tempLa = Double.valueOf(bean.getLocation()
									.getLatitude());
							double tempLo = Double.valueOf(bean.getLocation()
									.getLongitude());
							LatLng temPoint = new LatLng(tempLa, tempLo);
							if (isSimiLocPoint(la, lo, tempLa, tempLo)) {
								isSingle = false;
								peopleList.add(bean);
								bean.setJudge(true);
							}
						}
					}

					// The anchor is appended after its matches, so every group holds at least two
					// beans.
					if (isSingle) {
						single.add(temBean);
					} else {
						peopleList.add(temBean);
						people.add(peopleList);
						isSingle = true;
					}
				}
			}
		}

	}

	/**
	 * Higher levels give smaller thresholds: level 14 falls in the band from 13 and picks
	 * rate[12], 0.006.
	 */
	public void setRate(float level) {
		if (level >= 19) {
			similarRate = rate[16];
		} else if (level >= 17) {
			similarRate = rate[15];
		} else if (level >= 15) {
			similarRate = rate[14];
		} else if (level >= 13) {
			similarRate = rate[12];
		} else if (level >= 11) {
			similarRate = rate[9];
		} else if (level >= 9) {
			similarRate = rate[6];
		} else if (level >= 7) {
			similarRate = rate[4];
		} else if (level >= 5) {
			similarRate = rate[2];
		} else if (level >= 3) {
			similarRate = rate[1];
		} else {
			similarRate = rate[0];
		}
	}

	/**
	 * This is a box test, not a distance: both gaps must be strictly below similarRate. With
	 * 0.006, gaps of 0.004 and 0.005 match, while a gap of 0.006 on either axis does not.
	 */
	private boolean isSimiLocPoint(double la1, double lo1, double la2,
			double lo2) {
		boolean isSimi = false;
		if (Math.abs(lo1 - lo2) < similarRate
				&& Math.abs(la1 - la2) < similarRate) {
			isSimi = true;
		}
		return isSimi;
	}

	private void clearJudgeInfo(ArrayList<CustomerBean> cusList) {
		for (int i = 0; i < cusList.size(); ++i) {
			cusList.get(i).setJudge(false);
		}
	}

}
