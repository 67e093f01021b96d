/*
 * Fills two caller-owned indexes from a customer list at construction time: a phonetic index built
 * from the semicolon-separated parts of each customer's phonetic string, and a name index keyed by
 * each character of the name. Every entry records the customer's position in the list, plus the
 * position of the part or character within that customer. The entries therefore point into
 * contactList only while the list keeps the same order.
 */
package com.cyvonia.cam.android.customervisit.util;

import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.InvertedIndex;
import com.cyvonia.cam.android.communication.index.InvertedPhonetic;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;

import java.util.ArrayList;

public class CreateCustomerIndex {
	private ArrayList<CustomerBean> contactList;
	private Index4phonetic index4phonetic;
	private Index4Str index4name;

	public CreateCustomerIndex(ArrayList<CustomerBean> contactList,
			Index4phonetic index4phonetic, Index4Str index4name) {
		this.contactList = contactList;
		this.index4phonetic = index4phonetic;
		this.index4name = index4name;
		// Both passes run in the constructor; a null list leaves both indexes untouched.
		createIndex4Phonetic();
		createIndex4Name();
	}

	public void createIndex4Phonetic() {
		int size = contactList != null ? contactList.size() : 0;
		for (int i = 0; i < size; i++) {
			indexItem4phonetic(contactList.get(i), i);
		}
	}

	private void indexItem4phonetic(CustomerBean iStaff, int i) {
		// Phonetic "zhang;san" for the customer at position 4 gives entries ("zhang", 0, 4) and
		// ("san", 1, 4).
		String[] splits = iStaff.getPhonetic().split(";");
		for (int j = 0; j < splits.length; j++) {
			InvertedPhonetic invered = new InvertedPhonetic(splits[j], j, i);
			index4phonetic.put(invered);
		}
	}

	public void createIndex4Name() {
		int size = contactList != null ? contactList.size() : 0;
		for (int i = 0; i < size; i++) {
			indexItem4name(contactList.get(i), i);
		}
	}

	private void indexItem4name(CustomerBean iStaff, int i) {
		String name = iStaff.getName();
		// Name "AB" at list position 3 puts 'A' with (0, 3) and 'B' with (1, 3).
		for (int j = 0; j < name.length(); j++) {
			InvertedIndex inver = new InvertedIndex(j, i);
			index4name.put(name.charAt(j), inver);
		}
	}
}
