/*
 * Sorts attendance records by their phonetic key, ascending unless asked for descending, with the
 * name as tie-breaker.
 */
package com.cyvonia.cam.android.phone.attend.managerlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ComparaUtil{

	public static void sort(ArrayList<DataAttend4Aud> staffs,
			boolean isdesc){
		Collections.sort(staffs,new AuditStaffNameComparator(isdesc));
	}
	
	public static void sort(ArrayList<DataAttend4Aud> staffs){
		// The one-argument form sorts ascending.
		sort(staffs,false);
	}

	public static class AuditStaffNameComparator implements
			Comparator<DataAttend4Aud> {
		private boolean desc = false;

		public AuditStaffNameComparator(boolean isdesc) {
			this.desc = isdesc;
		}

		@Override
		public int compare(DataAttend4Aud lhs,DataAttend4Aud rhs) {
			int re = lhs.getPhonetic().compareTo(rhs.getPhonetic());
			// Descending order flips the sign of the phonetic result by mapping it to 1 or -1.
			if (desc) {
				if (re < 0)
					re = 1;
				else if (re > 0)
					re = -1;
			}
			// Ties break by name in ascending order even when descending: two records with the
			// same phonetic key and names A and B put A first in both modes.
			if (re == 0) {
					re = lhs.getName().compareTo(rhs.getName());
			}
			return re;
		}
	}

}
