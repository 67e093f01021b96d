/*
 * Builds two inverted indexes over a staff list when the object is constructed. One entry is added
 * per semicolon-separated phonetic segment and one per name character, and each entry records the
 * staff's position in the list. SearchByType later turns those positions back into Staff objects
 * with list.get, so the same list must keep its order for as long as the indexes are used.
 */
package com.cyvonia.cam.android.communication.organization.utils;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.InvertedIndex;
import com.cyvonia.cam.android.communication.index.InvertedPhonetic;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

/**
 * 创建倒排索引类
 *
 */
public class CreIndex {
	/*
	 * 联系人列表
	 */
	private ArrayList<Staff> contactList;

	/**
	 * The index objects are passed in and filled here, not created, so the caller keeps them and
	 * passes them to the search methods.
	 */
	private Index4phonetic index4phonetic;

	private Index4Str index4name;

	public CreIndex(ArrayList<Staff> conList, Index4phonetic index4phonetic,
			Index4Str index4Name) {
		super();
		contactList = conList;
		this.index4phonetic = index4phonetic;
		index4name = index4Name;

		// Both indexes are filled inside the constructor, so a new CreIndex is fully indexed as
		// soon as it exists.
		createIndex4Phonetic();
		createIndex4Name();
	}

	/**
	 * 根据拼音关键字建立倒排索引
	 */
	public void createIndex4Phonetic() {
		// A null list leaves size at 0, so nothing is indexed and no exception is thrown.
		int size = 0;
		if (contactList != null) {
			size = contactList.size();
		}
		for (int i = 0; i < size; i++) {
			Staff staff = contactList.get(i);
			indexItem4phonetic(staff, i);
		}

	}

	/**
	 * 建立一个phonetic 的索引结构
	 * 拼音以分号分隔，如 hui;bin，每段记录其段序号和人员在列表中的下标
	 */
	private void indexItem4phonetic(Staff staff, int index) {
		String pl = staff.getPhonetic();

		if (!StringUtil.isEmpty(pl)) {
			// Example: phonetic "hui;bin" for the staff at position 3 adds ("hui", segment 0,
			// staff 3) and ("bin", segment 1, staff 3).
			String[] tmp = pl.split(";");
			/* 增加索引信息 */
			for (int i = 0; i < tmp.length; i++) {
				InvertedPhonetic iD = new InvertedPhonetic(tmp[i], i, index);
				index4phonetic.put(iD);
			}
		}

	}

	/**
	 * 根据姓名建立倒排索引
	 */
	public void createIndex4Name() {
		int size = 0;

		if (contactList != null) {
			size = contactList.size();
		}
		for (int i = 0; i < size; i++) {
			Staff staff = contactList.get(i);
			indexItem4name(staff, i);

		}
	}

	private void indexItem4name(Staff staff, int index) {
		String name = staff.getName();
		// Precondition: every staff must have a non-null name, because toCharArray is called on it
		// directly.
		char[] nameArray = name.toCharArray();
		for (int i = 0; i < nameArray.length; i++) {
			// Example: name "Li" at position 2 adds 'L' with (char 0, staff 2) and 'i' with (char
			// 1, staff 2).
			InvertedIndex invertedData = new InvertedIndex(i, index);
			index4name.put(nameArray[i], invertedData);
		}

	}

}
