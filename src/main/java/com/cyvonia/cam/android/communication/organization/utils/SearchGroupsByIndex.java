/*
 * Offers static name and phonetic searches for groups that work like the staff search. The caller
 * passes the group list, which must be the same list, in the same order, that the indexes were
 * built over. Each method returns null when the index is missing, when the lookup throws
 * NullStringException, or when no list is found.
 */
package com.cyvonia.cam.android.communication.organization.utils;

import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.InvertedIndex;
import com.cyvonia.cam.android.communication.index.NullStringException;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

/**
 * 群组搜索类
 * 
 * 
 */
public class SearchGroupsByIndex {
	/**
	 * find by name
	 */
	public static ArrayList<Group> getByName(String inp, Index4Str I,
			ArrayList<Group> allGroups) {
		// A null index returns null, not an empty list.
		if (I == null) {
			return null;
		}
		ArrayList<InvertedIndex> find = null;
		try {
			find = I.find(inp);
		} catch (NullStringException e1) {
			return null;
		}
		if (find == null) {
			CAMLog.e("find", "find == null");
			return null;
		}
		ArrayList<Group> result = new ArrayList<Group>();
		int size = find.size();
		for (int j = 0; j < size; j++) {
			// Hit positions are used as indexes into allGroups, so a list of another length or
			// order returns the wrong groups or throws.
			result.add(allGroups.get(find.get(j).getIndex()));
		}
		CAMLog.e("result", "" + result.size());
		return result;
	}

	/**
	 * find by phonetic
	 */
	public static ArrayList<Group> getByPhonetic(String inp,
			Index4phonetic I, ArrayList<Group> allGroups) {
		if (I == null) {
			CAMLog.e("1", "index4phonetic == null");
			return null;
		}
		ArrayList find = null;
		try {
			// Phonetic input containing ';' is split and matched as several segments, for example
			// "wang;lin" becomes ["wang", "lin"]. Otherwise the single-term find runs with true.
			if (inp.contains(";")) {

				String[] phonetics = null;
				phonetics = inp.split(";");
				find = I.findByMultiPhoneticNew(phonetics);

				if (find == null) {
					CAMLog.e("2", "find is null");
				}
			} else {
				find = I.find(inp, true);
				if (find == null) {
					CAMLog.e("3", "find is null");
				}
			}

		} catch (NullStringException e) {
			CAMLog.e("3", "NullStringException ");
			return null;

		}
		if (find == null) {
			return null;
		}

		ArrayList<Group> result = new ArrayList<Group>();
		int size = find.size();
		for (int j = 0; j < size; j++) {
			// The match's loc and locEnd are stored on the Group object inside allGroups, so the
			// highlight range stays on that group until another phonetic search changes it.
			Group group = allGroups.get(((InvertedIndex) find.get(j)).getIndex());
			group.lightStart = ((InvertedIndex) find.get(j)).getLoc();			
			group.lightEnd = ((InvertedIndex) find.get(j)).locEnd;
			result.add(group);
		}

		return result;
	}
}
