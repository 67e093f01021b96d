/*
 * Wraps a DeptSet with a character index over department names. createIndex4name must run before
 * getByName. It first calls format on the set, which reorders it, and then records each name
 * character against the department's position, so index entries refer to the formatted order.
 */
package com.cyvonia.cam.android.phonebook.persist;

import com.cyvonia.cam.android.phonebook.index.Index4Str;
import com.cyvonia.cam.android.communication.index.InvertedIndex;
import com.cyvonia.cam.android.phonebook.model.Department;
import com.cyvonia.cam.android.phonebook.model.DeptSet;
import com.cyvonia.cam.android.phonebook.util.NullStringException;

import java.util.ArrayList;

/**
 * 存储部门
 * 
 */
public class PersistDepts implements IPersistDepts {

	private DeptSet set;
	private Index4Str index4name;

	public int getRootSize() {
		return set.getRootSize();
	}

	/**
	 * Relies on format having moved the roots to the front. Before format, rootSize is 0 and the
	 * list is empty.
	 */
	public ArrayList<Department> getRoots() {
		int size = set.getRootSize();
		ArrayList<Department> depts = new ArrayList<Department>(size);
		for (int i = 0; i < size; i++) {
			depts.add(set.get(i));
		}
		return depts;
	}

	public PersistDepts(DeptSet set) {
		this.set = set;
	}

	/**
	 * Returns null when the set is null, the name raises NullStringException, or the index finds
	 * nothing. Otherwise it builds a new DeptSet from the found positions, and a department
	 * appears once for each matching entry.
	 */
	@Override
	public DeptSet getByName(String name) {
		DeptSet ds = null;
		if (set != null) {
			ArrayList<InvertedIndex> iResult;
			try {
				iResult = index4name.find(name);
			
			if (iResult == null)
				return ds;
			} catch (NullStringException e) {
				return ds;
			}

			ds = new DeptSet();
			for (int j = 0, size = iResult.size(); j < size; j++) {
				ds.add(set.get(iResult.get(j).getIndex()));
			}
		}
		return ds;
	}

	public void createIndex4name() {
		set.format();

		index4name = new Index4Str();
		Department dept;
		int size = 0;
		if (set != null) {
			size = set.size();
		}
		for (int i = 0; i < size; i++) {
			dept = set.get(i);

			indexItem4Dept(dept, i);
		}
	}

	private void indexItem4Dept(Department dept, int index) {
		String name = dept.getName();
		InvertedIndex inv;
		// Each character of the name becomes a key holding the character's offset and the
		// department's position. For example, a two-character name at position 3 gives entries
		// (0,3) and (1,3).
		for (int i = 0; i < name.length(); i++) {

			inv = new InvertedIndex(i, index);
			index4name.put(name.charAt(i), inv);

		}
	}

	public DeptSet getSet() {
		return set;
	}

	public int size() {
		return set.size();
	}

	/**
	 * Returns null for an index at or past the end instead of throwing. A negative index still
	 * reaches DeptSet.get.
	 */
	public Department get(int i) {
		return set.size() > i ? set.get(i) : null;
	}

}
