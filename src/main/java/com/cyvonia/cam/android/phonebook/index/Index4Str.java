/*
 * Indexes strings character by character: put files an InvertedIndex entry under one character,
 * and find returns the entries where a query string occurs. A one-character query returns the
 * first entry of each index; a longer query starts from the first character's entries and, through
 * merge, keeps those whose index also holds each next character at the following location, before
 * uniqInvertedIndex removes duplicates. No match and an unknown character both yield null.
 */
package com.cyvonia.cam.android.phonebook.index;

import com.cyvonia.cam.android.communication.index.InvertedIndex;

import com.cyvonia.cam.android.phonebook.util.NullStringException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Index4Str implements IIndex{

	private int findType = 1;

	private HashMap<String, ArrayList<InvertedIndex>> map = new HashMap<String, ArrayList<InvertedIndex>>();

	private ArrayList<InvertedIndex> findByChar(char c) {
		String s = String.valueOf(c);
		if (map.containsKey(s)) {
			// A copy is returned so that merge can remove entries without altering the stored
			// list.
			return (ArrayList<InvertedIndex>) map
					.get(s).clone();
		} else {
			return null;
		}
	}

	/**
	 * Keeps the first entry seen for each index; when isSingle is false it also keeps the first
	 * repeat per index. Entries for index 7 at locs 1, 4, 9 give loc 1 alone, or locs 1 and 4.
	 * Null or empty input returns null.
	 */
	public static ArrayList<InvertedIndex> uniqInvertedIndex(
			ArrayList<InvertedIndex> map, boolean isSingle) {
		ArrayList<InvertedIndex> newList;
		if (map == null || map.size() == 0) {
			return null;
		} else {
			newList = new ArrayList<InvertedIndex>();
			Set<Integer> set = new HashSet<Integer>();
			HashMap<Integer, Integer> mapIndexLoc = new HashMap<Integer, Integer>();
			for (InvertedIndex element : map) {
				if (set.add(element.getIndex())) {
					newList.add(element);
				} else if (!isSingle
						&& !mapIndexLoc.containsKey(element.getIndex())) {
					newList.add(element);
					mapIndexLoc.put(element.getIndex(), element.getLoc());
				}
			}
		}
		return newList;
	}

	private ArrayList<InvertedIndex> findByMultiChar(String s) {
		int len = s.length();
		ArrayList<InvertedIndex> CharReturn = findByChar(s.charAt(0));
		for (int i = 1; i < len; i++) {
			if (CharReturn == null) {
				return null;
			} else if (CharReturn.size() == 0) {
				return CharReturn;
			}
			ArrayList<InvertedIndex> tempList = findByChar(s.charAt(i));
			if (tempList == null) {
				return null;
			} else {
				merge(CharReturn, tempList, i);
			}
		}
		return CharReturn;
	}

	private void merge(ArrayList<InvertedIndex> a1,
			ArrayList<InvertedIndex> a2, int pos) {
		InvertedIndex p1 = null;
		InvertedIndex p2 = null;
		for (int i = 0; i < a1.size(); i++) {
			p1 = a1.get(i);
			boolean delete = true;
			for (int j = 0; j < a2.size(); j++) {
				p2 = a2.get(j);
				// An entry survives only if the same index holds the pos-th later character
				// exactly pos places further on; for "ab", 'a' at index 3, loc 5 stays when 'b' is
				// at index 3, loc 6.
				if (p1.index == p2.index && p1.loc == p2.loc - pos) {
					delete = false;
					break;
				}
			}
			if (delete == true) {
				a1.remove(i);
				i--;
			}
		}
	}

	private ArrayList<InvertedIndex> find(String s, int type)
			throws NullStringException {
		ArrayList<InvertedIndex> invList;
		if (s == null || s.length() == 0) {
			throw new NullStringException();
		} else {
			if (s.length() == 1) {
				invList = uniqInvertedIndex(findByChar(s.charAt(0)), true);
			} else {
				invList = uniqInvertedIndex(findByMultiChar(s), false);
			}
		}
		return invList;
	}

	public ArrayList<InvertedIndex> find(String s) throws NullStringException {
		return find(s, findType);
	}

	public void put(char c, InvertedIndex inv) {
		String s = String.valueOf(c); // 分解汉字为拼音可在此进行操作
		if (map.containsKey(s)) {
			ArrayList<InvertedIndex> list = map.get(s);
			list.add(inv);
		} else {
			ArrayList<InvertedIndex> list = new ArrayList<InvertedIndex>();
			list.add(inv);
			map.put(s, list);
		}
	}

}
