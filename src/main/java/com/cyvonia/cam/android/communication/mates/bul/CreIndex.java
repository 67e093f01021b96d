/*
 * Fills two search indexes over a staff list as soon as the object is built. Each staff's phonetic
 * string is split on ';', and each part is stored with its part number and the staff's list
 * position. Each character of the staff's name is stored with its offset and the same position.
 * The search classes later use those positions to fetch staff, so the list must keep its order
 * after indexing.
 */
package com.cyvonia.cam.android.communication.mates.bul;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.InvertedIndex;
import com.cyvonia.cam.android.communication.index.InvertedPhonetic;

import java.util.ArrayList;

public class CreIndex {

	/** 索引 */
	private Index4phonetic index4phonetic;
	private Index4Str index4name;

	/** 通讯录好友 */
	private ArrayList<Staff> contactList;

	public CreIndex(ArrayList<Staff> contactList,
			Index4phonetic index4phonetic, Index4Str index4name) {
		this.contactList = contactList;
		this.index4phonetic = index4phonetic;
		this.index4name = index4name;
		createIndex4Phonetic();
		createIndex4Name();

	}

	public void createIndex4Phonetic() {
		int num = 0;
		// A null contact list leaves num at 0, so nothing is indexed.
		if (contactList != null) {
			num = contactList.size();
		}
		for (int i = 0; i < num; i++) {
			Staff c = contactList.get(i);
			indexItem4phonetic(c, i);
		}

	}

	private void indexItem4phonetic(Staff c, int i) {
		String phonetic = c.getPhonetic();
		// getPhonetic() must not be null. For example "zhang;san" at position 4 stores part 0
		// "zhang" and part 1 "san", both pointing at staff 4.
		String[] ph = phonetic.split(";");
		for (int j = 0; j < ph.length; j++) {
			InvertedPhonetic inv = new InvertedPhonetic(ph[j], j, i);
			index4phonetic.put(inv);
		}

	}

	public void createIndex4Name() {
		int num = 0;
		if (contactList != null) {
			num = contactList.size();
		}
		for (int i = 0; i < num; i++) {
			Staff c = contactList.get(i);
			indexItem4name(c, i);
		}
	}

	private void indexItem4name(Staff c, int i) {
		String name = c.getName();
		// A name of n characters adds n entries. A three-character name at position 5 adds offsets
		// 0, 1 and 2, each keyed by its own character and pointing at 5. getName() must not be
		// null.
		for (int j = 0; j < name.length(); j++) {
			InvertedIndex inv = new InvertedIndex(j, i);
			index4name.put(name.charAt(j), inv);
		}
	}

}
