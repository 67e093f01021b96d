/*
 * Coordinates department and staff loading against one SQL executer. Construct it with the
 * executer, call init to create both loaders, set the listeners, then call loadDepts. loadStaffs
 * also needs setDeptSet first, because staff are queried for that department set.
 */
package com.cyvonia.cam.android.phonebook.loader;

import com.cyvonia.cam.android.phonebook.db.SQLExecute;
import com.cyvonia.cam.android.phonebook.persist.PersistDepts;

public class SqlLoaderManager implements ILoaderManager {
	private DeptLoader deptLoader;
	private StaffLoader staffLoader;

	private DeptLoader.DeptLoadListener deptListener;
	private StaffLoader.StaffLoadListener staffListener;
	private SQLExecute executer;
	@Override
	public void init() {
		// Before init both loaders are null, so loadDepts or loadStaffs would throw.
		deptLoader = new DeptLoader(executer);
		staffLoader = new StaffLoader(executer);
	}

	public void setDeptListener(DeptLoader.DeptLoadListener listener) {
		deptListener = listener;
	}

	public void setStaffListener(StaffLoader.StaffLoadListener listener) {
		staffListener = listener;
	}

	@Override
	public void loadDepts() {
		deptLoader.load(deptListener);
	}

	@Override
	public void loadStaffs() {
		// deptSet must already be set, because StaffLoader reads its underlying set.
		staffLoader.load(deptSet, staffListener);
	}

	private PersistDepts deptSet;

	public void setDeptSet(PersistDepts depts) {
		deptSet = depts;
	}
	
	public SqlLoaderManager(SQLExecute executer){
		this.executer = executer;
	}
}
