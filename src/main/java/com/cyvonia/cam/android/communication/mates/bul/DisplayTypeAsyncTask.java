/*
 * Sorts staff positions into lone points and clusters for the map, using a closeness threshold
 * chosen from the zoom level. The constructor picks the threshold. doInBackground runs
 * SingleOrPeople off the UI thread to fill single and people, and onPostExecute packs both into a
 * StaffType sent to the Handler. The grouping sets and clears the judge flag on the shared Staff
 * objects, so the same list must not be grouped by two tasks at once.
 */
package com.cyvonia.cam.android.communication.mates.bul;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.mates.bean.StaffType;

import java.util.ArrayList;

/**
 * 展示点分类,同时进行聚合操作
 */
public class DisplayTypeAsyncTask extends AsyncTask<Integer, Integer, Integer> {

	// 单个人(另一个属性:是否已定位)
	private ArrayList<Staff> single = null;
	// 两个人及以上聚合点
	private ArrayList<ArrayList<Staff>> people = null;

	private ArrayList<Staff> colleLocList = null;
	private float level;

	private Handler displayTypeHandler = null;

	// 相似点判断的基准经纬度差
	private float similarRate;

	// 地图当前可见经纬度范围/Dip，因为此值与level无明显关系，这里经验值，仅供参考；
	private float[] rate = { 0.015f, 0.015f, 0.015f, 0.014f, 0.013f, 0.012f,
			0.011f, 0.010f, 0.009f, 0.008f, 0.007f, 0.006f, 0.005f, 0.003f,
			0.002f, 0.002f, 0.002f };

	public DisplayTypeAsyncTask(Handler displayTypeHandler,
			ArrayList<Staff> colleLocList, float level) {
		this.displayTypeHandler = displayTypeHandler;
		this.colleLocList = colleLocList;
		this.level = level;
		// The level is clamped into the table. For example, 25 uses rate[16]=0.002, 2 uses
		// rate[0]=0.015, and 10.5 truncates to index 7, giving 0.010.
		if (level > 19) {
			similarRate = rate[16];
		} else if (level < 3) {
			similarRate = rate[0];
		} else {
			similarRate = rate[(int) (level - 3)];
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		// Fills the single and people fields. onPostExecute reads them on the UI thread, which
		// AsyncTask runs only after this method returns.
		SingleOrPeople(colleLocList, level);
		return 0;
	}

	@Override
	protected void onPostExecute(Integer integer) {
		super.onPostExecute(integer);

		// A cancelled task sends nothing, so the handler keeps whatever grouping it showed before.
		if (isCancelled()) {
			return;
		}

		StaffType staffType = new StaffType();
		staffType.setSingle(single);
		staffType.setPeople(people);

		Message msg = new Message();
		msg.obj = staffType;
		displayTypeHandler.sendMessage(msg);
	}

	/**
	 * 示分类,同时进行聚合操作，请放后台线程中运行完成
	 */
	public void SingleOrPeople(ArrayList<Staff> colleLocList, float level) {

		System.currentTimeMillis();
		single = new ArrayList<Staff>();
		people = new ArrayList<ArrayList<Staff>>();

		if (colleLocList == null) {
			return;
		}
		// Becomes false once any later point matches the current seed, and is reset to true after
		// each group is stored.
		Boolean isSingle = true;

		// Flags left over from an earlier run would otherwise hide staff from this pass.
		clearJudgeInfo(colleLocList);

		for (int i = 0; i < colleLocList.size(); i++) {
			Staff staff = colleLocList.get(i);
			// Each unflagged staff becomes the seed of a new group. Points already taken into a
			// group are skipped, so a staff never appears twice.
			if (!staff.isJudge()) {
				double lat = Double.valueOf(staff.getLocation().getLat());
				double lng = Double.valueOf(staff.getLocation().getLng());

				ArrayList<Staff> change = new ArrayList<Staff>();
				// Matching is done against the seed only, not between members. With a threshold of
				// 0.01 and a seed at (0,0), a point at (0.008,0) joins but (0.015,0) does not,
				// even though it is within 0.01 of the first point.
				for (int j = colleLocList.size() - 1; j > i; j--) {
					Staff temp = colleLocList.get(j);
					if (!temp.isJudge()) {
						double lat_temp = Double.valueOf(temp.getLocation()
								.getLat());
						double lng_temp = Double.valueOf(temp.getLocation()
								.getLng());
						if (isSimiLocPoint(lat, lng, lat_temp, lng_temp)) {
							isSingle = false;
							change.add(temp);
							temp.setJudge(true);
						}
					}
				}
				// In a group, matches appear from the highest list index down, and the seed is
				// added last.
				if (isSingle) {
					single.add(staff);
				} else {
					change.add(staff);
					people.add(change);
					isSingle = true;
				}
			}
		}

	}

	/**
	 * 判断两个点是否属于相似点
	 */
	private boolean isSimiLocPoint(double lat1, double lng1, double lat2,
			double lng2) {
		// Both the longitude and latitude gaps must be strictly below the threshold, so the test
		// is a square box in degrees, not a distance.
		if (Math.abs(lng1 - lng2) < similarRate
				&& Math.abs(lat1 - lat2) < similarRate) {
			return true;
		}
		return false;
	}

	/**
	 * 清除标记信息
	 */
	private void clearJudgeInfo(ArrayList<Staff> colleLocList) {
		for (int i = 0; i < colleLocList.size(); i++) {
			Staff tmp = colleLocList.get(i);
			tmp.setJudge(false);
		}
	}

}
