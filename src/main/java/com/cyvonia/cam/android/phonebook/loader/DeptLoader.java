/*
 * Loads every department through the SQL executer, wraps the set in a PersistDepts and passes it
 * to the listener's success callback synchronously, before load returns.
 */
package com.cyvonia.cam.android.phonebook.loader;

import com.cyvonia.cam.android.phonebook.db.SQLExecute;
import com.cyvonia.cam.android.phonebook.model.DeptSet;
import com.cyvonia.cam.android.phonebook.persist.PersistDepts;
import com.cyvonia.cam.android.phonebook.util.Fail;

public class DeptLoader {
	SQLExecute sqlExecuter;

	public DeptLoader(SQLExecute executer) {
		sqlExecuter = executer;
	}

	/**
	 * The listener must be non-null. Exceptions from the query are not caught here and reach the
	 * caller.
	 */
	public void load(DeptLoadListener listener) {
		DeptSet depts = sqlExecuter.getAllDepartment();
		PersistDepts pdepts = new PersistDepts(depts);

		listener.success(pdepts);
	}

	public interface DeptLoadListener {
		public void success(PersistDepts depts);

		public void failed(Fail fail);
	}
}
