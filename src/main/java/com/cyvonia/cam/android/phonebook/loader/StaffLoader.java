/*
 * Queries all staff for a given department set and wraps them in a PersistStaffs. It sorts them by
 * phonetic string, then by name, and passes the result to the listener's success callback.
 */
package com.cyvonia.cam.android.phonebook.loader;

import com.cyvonia.cam.android.phonebook.db.SQLExecute;
import com.cyvonia.cam.android.phonebook.model.StaffSet;
import com.cyvonia.cam.android.phonebook.persist.PersistDepts;
import com.cyvonia.cam.android.phonebook.persist.PersistStaffs;
import com.cyvonia.cam.android.phonebook.util.Fail;

public class StaffLoader {

	SQLExecute sqlExecute;
	public void load(PersistDepts deptSet,
			StaffLoadListener listener) {
		// deptSet must be non-null, because the query receives its underlying DeptSet.
		StaffSet allStaff = sqlExecute.getAllStaff(deptSet.getSet());

		PersistStaffs pstaff = new PersistStaffs(allStaff);
		pstaff.sort();
		listener.success(pstaff);
	}

	public interface StaffLoadListener {
		public void success(PersistStaffs staffs);

		public void failed(Fail fail);
	}
	public StaffLoader(SQLExecute executer){
		sqlExecute = executer;
	}
}
