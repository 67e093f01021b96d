/*
 * Rewrites the current tenant's stored staff records in the background, then saves a per-tenant
 * upgrade flag. Each staff's name is passed back through setName before the list goes to
 * updateStaffSpell. The flag key is the tenant followed by upgrade_staff_key, with the value
 * upgrade_staff.
 */
package com.cyvonia.cam.android.communication.task;

import android.os.AsyncTask;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.util.UpgradeStateUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class UpdateStaffSpellTask extends AsyncTask<String, Integer, String> {


    
    /**
     * 更新人员拼音
     */
    @Override
    protected String doInBackground(String... params) {
        
    	HashMap<String, Staff> staffMap = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false);
        // Nothing is written and no flag is saved when the map is null or empty.
        if (staffMap != null && staffMap.size() > 0) {
        	try {
        		ArrayList<Staff> staffs = new ArrayList<Staff>();
        		for (String key : staffMap.keySet()) {
        			Staff staff = staffMap.get(key);
        			staff.setName(staff.getName());
        			staffs.add(staff);
        		}
				CAMApp.getInstance().getStaffInfoDbHelper(CAMApp.getInstance().getTenant()).updateStaffSpell(staffs);
				// The flag is saved only after the database update returns; any exception skips it
				// silently, and the task returns null either way.
				String upgradeKey = CAMApp.getInstance().getTenant()
						+ "upgrade_staff_key";
				UpgradeStateUtil.saveUpgradeFlag(CAMApp.getInstance(), upgradeKey,
						"upgrade_staff");
			} catch (Exception e) {
			}
            
        }
        return null;
    }


}
