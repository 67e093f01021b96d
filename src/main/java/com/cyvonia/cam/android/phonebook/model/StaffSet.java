/*
 * Holds staff in a list that sort orders by phonetic string and then by name on ties. get indexes
 * into the current order.
 */
package com.cyvonia.cam.android.phonebook.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StaffSet {

	private ArrayList<Staff> list;

	public StaffSet() {
		list = new ArrayList<Staff>();
	}

	public void add(Staff staff) {
		list.add(staff);
	}

	public void sort() {
		Collections.sort(list, new Comparator<Staff>() {

			@Override
			public int compare(Staff lhs, Staff rhs) {
				// Both phonetic and name must be non-null on every staff, or the comparison
				// throws.
				int local = lhs.phonetic.compareTo(rhs.phonetic);
				if(local == 0){
					local = lhs.name.compareTo(rhs.name);
				}
				return local;
			}
		});
	}

	public int size() {
		return list.size();
	}

	public Staff get(int i) {
		return list.get(i);
	}
	/**
	 * Returns the live list, so changes made through it change this set.
	 */
	public ArrayList<Staff> getALL(){
		return list;
	}
}
