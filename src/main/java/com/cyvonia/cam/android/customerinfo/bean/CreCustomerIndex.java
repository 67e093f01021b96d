/*
 * Fills two caller-supplied indexes from a customer list during construction: a phonetic index
 * with one entry per semicolon-separated reading, and a name index with one entry per character.
 * Every entry carries the customer's list position as its id, so ids hold only while the list
 * keeps its order. Calling the public create methods again puts the same entries once more.
 */
package com.cyvonia.cam.android.customerinfo.bean;

import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.InvertedIndex;
import com.cyvonia.cam.android.communication.index.InvertedPhonetic;

import java.util.ArrayList;

public class CreCustomerIndex {

	private ArrayList<CustomerBean> contactList;
	private Index4phonetic index4phonetic;
	private Index4Str index4name;

	public CreCustomerIndex(ArrayList<CustomerBean> nameList,
			Index4phonetic index4phonetic, Index4Str index4name) {
		this.contactList = nameList;
		this.index4phonetic = index4phonetic;
		this.index4name = index4name;
		createIndex4Phonetic();
		createIndex4Name();
	}

	/**
	 * 创建联系人匹配拼音索引
	 */
	public void createIndex4Phonetic() {
		int length = contactList != null ? contactList.size() : 0;
		for (int i = 0; i < length; i++) {
			// The loop counter becomes the customer id, so entries point back into contactList by
			// position.
			indexItem4phonetic(contactList.get(i), i);
		}
	}

	/**
	 * 单条联系人拼音索引build
	 */
	private void indexItem4phonetic(CustomerBean contact, int cid) {
		// The phonetic must be non-null. For example, "zhang;san" yields readings at positions 0
		// and 1, each paired with this customer's id.
		String[] phonetic = contact.getPhonetic().split(";");
		for (int py = 0; py < phonetic.length; py++) {
			InvertedPhonetic invertedIndex = new InvertedPhonetic(phonetic[py],
					py, cid);
			index4phonetic.put(invertedIndex);
		}
	}

	/**
	 * 创建联系人匹配名字索引
	 */
	public void createIndex4Name() {

		int length = contactList != null ? contactList.size() : 0;
		for (int i = 0; i < length; i++) {
			indexItem4name(contactList.get(i), i);
		}

	}

	/**
	 * 单条联系人名字索引build
	 */
	private void indexItem4name(CustomerBean contact, int cid) {
		String name = contact.getName();
		// A name of length n gives n entries, each keyed by its character and holding its offset
		// and the customer id; an empty name adds nothing.
		for (int i = 0; i < name.length(); i++) {
			InvertedIndex invertedIndex = new InvertedIndex(i, cid);
			index4name.put(name.charAt(i), invertedIndex);
		}

	}
}
