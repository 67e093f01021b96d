/*
 * Applies a phone book change set to the local database on a background thread and reports the
 * outcome. doInBackground reads four arrays (replaced departments and staff, deleted department
 * and staff ids), totals them for progress, writes departments then staff, deletes ids one at a
 * time and stores the new version. onPostExecute, on the main thread, tells the UpdateListener and
 * stops the progress timer. phoneBookWorkCount grows as entries are handled while the timer posts
 * its ratio to phoneBookSumCount to the handler.
 */
package com.cyvonia.cam.android.phonebook.update;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phonebook.db.DBPhoneBookHelper;
import com.cyvonia.cam.android.phonebook.db.SQLExecute;
import com.cyvonia.cam.android.phonebook.model.Department;
import com.cyvonia.cam.android.phonebook.model.Staff;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBUpdateTask extends AsyncTask<JSONObject, Integer, Boolean>{

	/**
	 * Staff objects name their department under the same key department objects use for their own
	 * id.
	 */
	public static final String JK_STAFFS = "staffs";
	public static final String JK_DEPTS = "depts";
	public static final String JK_DEPTS_DEL = "depts_del";
	public static final String JK_STAFFS_DEL = "staffs_del";
	public static final String JK_STAFFNAME = "staffname";
	public static final String JK_STAFFID = "staffid";
	public static final String JK_STAFFDEPT = "deptid";
	public static final String JK_STAFFPHOND = "phonenumber";
	public static final String JK_DEPTNAME = "deptname";
	public static final String JK_DEPTID = "deptid";
	public static final String JK_DEPTSUPER = "superid";
	
	/**
	 * Written to the database only after every change has been applied.
	 */
	private long version;
	private Context mContext;
	private String tenant;
	private UpdateListener listener;
	private SQLExecute sqlExecute = null;
	/**
	 * Total fixed before writing begins; the work count rises per entry and is read from the timer
	 * thread.
	 */
	private int phoneBookSumCount;
	private int phoneBookWorkCount;
	private Timer changeProTimer = new Timer();
	private Handler showSynProgressHandler;
	// periodically posts the sync progress as a percentage
	private TimerTask changeProTimerTask = new TimerTask() {

		@Override
		public void run() {
			Message msg = new Message();
			// Example: 30 of 120 done gives 0.25 * 100 = 25; with a total of 0 the float division
			// is NaN and the cast yields 0.
			msg.obj = (int)((float)phoneBookWorkCount/(float)phoneBookSumCount * 100);
			showSynProgressHandler.sendMessage(msg);
		}
	};
	
	public DBUpdateTask(long version, 
			Context context, String tenant, UpdateListener listener, Handler changeProHandler){
		this.version = version;
		this.mContext = context;
		this.tenant = tenant;
		this.listener = listener;
		this.showSynProgressHandler = changeProHandler;
	}
	
	@Override
	protected Boolean doInBackground(JSONObject... params) {

		// Only the first argument is used; a null payload returns false, so the listener gets
		// fail(null).
		JSONObject result = params[0];
		if (result == null) {
			return false;
		}
		CAMLog.v("respone DBUpdateTask", "------->working");
		JSONArray depts = result.optJSONArray(JK_DEPTS);
		JSONArray staffs = result.optJSONArray(JK_STAFFS);
		JSONArray deptsDel = result.optJSONArray(JK_DEPTS_DEL);
		JSONArray staffDel = result.optJSONArray(JK_STAFFS_DEL);
		
		// Totals are computed before the timer starts so every tick has a denominator.
		calSumWorkCount(depts, staffs, deptsDel, staffDel);
		
		sqlExecute = new SQLExecute(new DBPhoneBookHelper(mContext), tenant);
		// First tick after 500 ms, then every 800 ms on the Timer's own thread.
		changeProTimer.schedule(changeProTimerTask, 500, 800);
		try {
			// Departments are written before the staff that refer to them.
			if (depts != null)
				insertDepts(depts);
			if (staffs != null)
				insertStaffs(staffs);
		} catch (RuntimeException e) {
			// A batch that SQLExecute rolled back keeps the old version and is reported as failed.
			sqlExecute.close();
			return false;
		}
		// Deletions run after the inserts, outside the try block.
		if (deptsDel != null)
			deleteDepts(deptsDel);
		if (staffDel != null)
			deleteStaffs(staffDel);
		sqlExecute.updateVersion(version);
		sqlExecute.close();
		CAMLog.v("respone DBUpdateTask", "-------->finished");
		
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		
		// Runs on the main thread, so the listener can update the UI; the timer is cancelled after
		// it is notified.
		if (result) {
			listener.success();
		} else {
			listener.fail(null);
		}
		changeProTimer.cancel();
		super.onPostExecute(result);
		
	}
	
	/**
	 * Each parsed department is counted toward progress, then the whole list is written in one
	 * replaceDepts call.
	 */
	private void insertDepts(JSONArray depts){
		if (depts != null) {
			ArrayList<Department> deptList = new ArrayList<Department>();
			for (int i = 0; i < depts.length(); i++) {
				JSONObject obj;
				try {
					obj = (JSONObject) depts.get(i);
					String id = obj.optString(JK_DEPTID);
					String name = obj.optString(JK_DEPTNAME);
					String superid = obj.optString(JK_DEPTSUPER);
					Department dept = new Department(id, name, superid);
					deptList.add(dept);
					phoneBookWorkCount++;
				} catch (JSONException e) {
				}
			}
			sqlExecute.replaceDepts(deptList);
		}
	}
	
	private void insertStaffs(JSONArray staffs){
	
		if (staffs != null) {
			ArrayList<Staff> staffList = new ArrayList<Staff>();
			for (int i = 0; i < staffs.length(); i++) {
				JSONObject obj;
				try {
					obj = (JSONObject) staffs.get(i);
					String id = obj.optString(JK_STAFFID);
					String name = obj.optString(JK_STAFFNAME);
					String phone = obj.optString(JK_STAFFPHOND);
					String deptid = obj.optString(JK_STAFFDEPT);
					Staff staff = new Staff();
					staff.setId(id);
					staff.setName(name);
					staff.setPhone(phone);
					staff.setDeptid(deptid);
					staffList.add(staff);
					phoneBookWorkCount++;
				} catch (JSONException e) {
				}
			}
			// All parsed staff are written in one replaceStaffs call.
			sqlExecute.replaceStaffs(staffList);
		}
	
	}
	
	private void deleteDepts(JSONArray deptsDel){
	
		if (deptsDel != null) {
			for (int i = 0; i < deptsDel.length(); i++) {
				String id;
				try {
					// Each id is deleted by its own call and counted once deleted.
					id = deptsDel.getString(i);
					sqlExecute.deleteDept(id);
					phoneBookWorkCount++;
				} catch (JSONException e) {
				}
			}
		}
	
	}
	
	private void deleteStaffs(JSONArray staffDel){
	
		if (staffDel != null) {
			for (int i = 0; i < staffDel.length(); i++) {
				String id;
				try {
					id = staffDel.getString(i);
					sqlExecute.deleteStaff(id);
					phoneBookWorkCount++;
				} catch (JSONException e) {
				}
			}
		}
	
	}

	/**
	 * Absent arrays add nothing; e.g. 3 departments, 10 staff and no deletions give 13.
	 */
	private void calSumWorkCount(JSONArray depts, JSONArray staffs, JSONArray delDept, JSONArray delStaff) {
		if (depts != null)
			phoneBookSumCount += depts.length();
		if (staffs != null)
			phoneBookSumCount += staffs.length();
		if (delDept != null)
			phoneBookSumCount += delDept.length();
		if (delStaff != null)
			phoneBookSumCount += delStaff.length();
	}
}
