/*
 * Sorts a group list in place. Non-null groups come first, ordered by phonetic with null phonetics
 * last, and ties are broken by name with null names last.
 */
package com.cyvonia.cam.android.communication.model;

import com.cyvonia.cam.android.communication.bean.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupSet {
	public static void sort(ArrayList<Group> groupList) {
		Collections.sort(groupList, new Comparator<Group>() {

			@Override
			public int compare(Group lhs, Group rhs) {
				if (lhs == null && rhs == null) {
					return 0;
				} else if (lhs == null) {
					return 1;
				} else if (rhs == null) {
					return -1;
				} else {
					// Two groups that both lack a phonetic compare equal, and their names are not
					// checked. Collections.sort is stable, so such groups keep their previous
					// relative order.
					if (lhs.getPhonetic() == null && rhs.getPhonetic() == null) {
						return 0;
					} else if (lhs.getPhonetic() == null) {
						return 1;
					} else if (rhs.getPhonetic() == null) {
						return -1;
					} else {
						int pySort = lhs.getPhonetic().compareTo(
								rhs.getPhonetic());
						// Example: two groups with phonetic "li" and names "B" and "A" compare as
						// "A" before "B".
						if (pySort == 0) {
							if(lhs.getName() == null && rhs.getName() == null){
								return 0;
							}else if(lhs.getName() == null){
								return 1;
							}else if(rhs.getName() == null){
								return -1;
							}else{
								return lhs.getName().compareTo(rhs.getName());
							}
						} else {
							return pySort;
						}
					}
				}
			}
		});
	}
}
