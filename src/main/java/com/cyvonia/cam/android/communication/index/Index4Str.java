/*
 * Maps each character to the InvertedIndex entries that contain it and answers substring queries
 * from that map. put appends entries under a character. For a one-character string, find returns
 * that character's list. For a longer string, it intersects the per-character lists so that each
 * later character must sit at the right distance from the first. Results are reduced to one entry
 * per index value, and null means nothing matched.
 */
package com.cyvonia.cam.android.communication.index;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Index4Str implements IIndex {

	// 查找方法
	private int findType = 1;
	private HashMap<String, ArrayList<InvertedIndex>> map = new HashMap<String, ArrayList<InvertedIndex>>();

	private ArrayList<InvertedIndex> findByChar(char c) {

		String cstr = String.valueOf(c);

		if (map.containsKey(cstr)) {
			// ArrayList.clone gives a shallow copy, so merge can remove items without shrinking
			// the list stored in the map.
			ArrayList<InvertedIndex> invertedIndex = (ArrayList<InvertedIndex>) map
					.get(cstr).clone();
			return invertedIndex;
		} else
			return null;
	}

	/**
	 * 去除重复的倒排索引key
	 * 
	 * @param list
	 * @param isReduceLoc
	 *            为true时相同key只保留第一个；为false时重复的key再保留一次
	 * @return
	 */
	public static ArrayList<InvertedIndex> uniqInvertedIndex(
			ArrayList<InvertedIndex> list, boolean isReduceLoc) {
		Set<Integer> set = new HashSet<Integer>();

		// mark be a duplicate key and first loc
		HashMap<Integer, Integer> tmpMap = new HashMap<Integer, Integer>();

		// Null or empty input yields null, so callers see null rather than an empty list.
		if (list == null || list.size() == 0)
			return null;

		ArrayList<InvertedIndex> newList = new ArrayList<InvertedIndex>();
		for (InvertedIndex idx : list) {

			int key = idx.getIndex();
			if (set.add(key)) {
				newList.add(idx);
			}
			// duplicate key
			else {
				// tmpMap lets only the second occurrence of a key through when isReduceLoc is
				// false; third and later copies are dropped.
				if (!isReduceLoc && !tmpMap.containsKey(key)) {
					newList.add(idx);
					tmpMap.put(key, idx.getLoc());
				}
			}
		}

		return newList;
	}

	/**
	 * 根据多个字符的每一个字符的索引取交集,并且考虑字符的索引的偏移量,例如num6_office能在n6中找到，loc的偏移量是0-1=-1，和6-1=5，不等
	 * 
	 * @param str
	 * @return
	 */
	private ArrayList<InvertedIndex> findByMultiChar(String str) {
		int len = str.length();
		char c = str.charAt(0);
		ArrayList<InvertedIndex> list1 = findByChar(c);
		for (int i = 1; i < len; i++) {
			if (list1 == null)
				return null;
			if (list1.size() == 0)
				break;
			c = str.charAt(i);
			ArrayList<InvertedIndex> list2 = findByChar(c);
			if (list2 == null)
				return null;

			// After step i, list1 keeps only entries whose index also appears in list2 at loc + i.
			// For example, for "um" against a word spelled n-u-m, u at loc 1 survives because m
			// sits at 2 = 1 + 1.
			merge(list1, list2, i);
		}

		return list1;
	}

	private void merge(ArrayList<InvertedIndex> list1,
			ArrayList<InvertedIndex> list2, int locOffset) {

		for (int i = 0; i < list1.size(); i++) {
			InvertedIndex idx1 = list1.get(i);
			boolean removeItem = true;
			for (int j = 0; j < list2.size(); j++) {
				InvertedIndex idx2 = list2.get(j);
				if (idx1.index == idx2.index && idx1.loc == idx2.loc - locOffset) {
					removeItem = false;
					break;
				}
			}
			if (removeItem) {
				// i-- makes up for the shift after removal, so the next item is not skipped.
				list1.remove(i);
				i--;
			}
		}
	}

	private ArrayList<InvertedIndex> find(String str, int findType)
			throws NullStringException {
		if (str == null || str.length() == 0)
			throw new NullStringException();

		ArrayList<InvertedIndex> set = null;

		if (str.length() == 1)
			set = uniqInvertedIndex(findByChar(str.charAt(0)), true);
		else
			set = uniqInvertedIndex(findByMultiChar(str), true);

		return set;
	}

	public ArrayList<InvertedIndex> find(String str)
			throws NullStringException {
		return find(str, findType);
	}

	/**
	 * Entries are appended in call order and duplicates are kept; uniqInvertedIndex later keeps
	 * the earliest one per index.
	 */
	public void put(char c, InvertedIndex index) {
		String cstr = String.valueOf(c);
		if (false == map.containsKey(cstr)) {
			ArrayList<InvertedIndex> list = new ArrayList<InvertedIndex>();
			list.add(index);
			map.put(cstr, list);
		} else {
			map.get(cstr).add(index);
		}
	}

	public void clear() {
		if (map != null) {
			map.clear();
		}
	}

}
