/*
 * Keeps InvertedPhonetic entries sorted by spell and finds the indexes whose spell starts with a
 * given prefix. put finds the slot by binary search, then either inserts a new entry or folds the
 * indexes into the entry with the same spell, which keeps the table sorted. find turns a prefix
 * into a contiguous range of positions and gathers their indexes. The multi-syllable searches call
 * find per syllable and keep entries whose later syllables sit at the expected loc offsets.
 */
package com.cyvonia.cam.android.communication.index;

import java.util.ArrayList;

public class Index4phonetic {

	private ArrayList<InvertedPhonetic> table;

	/**
	 * Appended to a prefix to form the upper bound of the range that find searches.
	 */
	private static final String HighChar = "z";

	public Index4phonetic() {
		table = new ArrayList<InvertedPhonetic>();
	}

	/**
	 * 先在拼音表中搜索，找到每个拼音的倒排索引列表，然后进行合并
	 * 
	 * @param phoneticArray
	 * @return
	 * @throws NullStringException
	 */
	public ArrayList<InvertedIndex> findByMultiPhonetic(String[] phoneticArray)
			throws NullStringException {
		int len = phoneticArray.length;
		String pinyin = phoneticArray[0];
		ArrayList<InvertedIndex> list1 = find(pinyin, false);
		for (int i = 1; i < len; i++) {
			if (list1 == null)
				return null;
			if (list1.size() == 0)
				break;
			pinyin = phoneticArray[i];
			ArrayList<InvertedIndex> list2 = find(pinyin, false);
			if (list2 == null)
				return null;
			// Survivors are entries whose index holds syllable i at loc + i. list1 was built fresh
			// by find, so the table itself is not shortened.
			merge(list1, list2, i);
		}

		return Index4Str.uniqInvertedIndex(list1, true);
	}

	/*
	 * 前面的拼完整的。如：abcdefg,後面可錄入不完整的。如：abcflgg
	 */
	public ArrayList<InvertedIndex> findByMultiPhoneticNew(
			String[] phoneticArray) throws NullStringException {
		int len = phoneticArray.length;
		String pinyin = phoneticArray[0];
		ArrayList<InvertedIndex> list1 = find(pinyin, false);
		if (list1 == null)
			return null;
		boolean lastfinished = true;
		boolean lastfounded = true;
		int dvalue = 1; // 合并时的位置偏移量
		// Each element is appended to the running string while the joined string still prefixes
		// some spell. When it does not, the element is retried alone, and its matches are merged
		// at offset dvalue, which grows by one with each further split. An element that matches
		// neither way ends the search with null.
		for (int i = 1; i < len; i++) {
			if (lastfinished) {
				pinyin += phoneticArray[i];
			}
			ArrayList<InvertedIndex> list2 = find(pinyin, false);
			if (list2 != null) {
				if (lastfounded) {
					// No split has happened yet, so the longer joined prefix simply replaces the
					// earlier result.
					list1 = list2;
				} else {
					mergeNew(list1, list2, dvalue);
					if (list1.size() > 0) {
						lastfinished = true;
					} else {
						return null;
					}
				}
			} else {// null
				if (!lastfounded) {
					dvalue++;
				}
				if (lastfinished) {
					pinyin = phoneticArray[i];
					lastfinished = false;
					lastfounded = false;
					i--;
				} else {
					return null;
				}
			}
		}
		return Index4Str.uniqInvertedIndex(list1, true);
	}

	/*
	 * 合并，只保留在list2中有位置相差locOffset的相同索引的项
	 */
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
				list1.remove(i);
				i--;
			}
		}
	}

	private void mergeNew(ArrayList<InvertedIndex> list1,
			ArrayList<InvertedIndex> list2, int locOffset) {

		for (int i = 0; i < list1.size(); i++) {
			InvertedIndex idx1 = list1.get(i);
			boolean removeItem = true;
			for (int j = 0; j < list2.size(); j++) {
				InvertedIndex idx2 = list2.get(j);
				if (idx1.index == idx2.index && idx1.loc == idx2.loc - locOffset) {
					removeItem = false;
					// locEnd is set on the InvertedIndex objects shared with the table entries,
					// one past the matched position.
					idx1.locEnd = idx2.loc + 1;
					break;
				}
			}
			if (removeItem) {
				list1.remove(i);
				i--;
			}
		}
	}

	/**
	 * 
	 * @param str
	 * @param isRemoveDuplicate
	 *            在联系人搜索中，若录入清华大学， 倒排索引：清华，清华大学，大学 应该把索引后两项去除
	 * @return
	 * @throws NullStringException
	 */
	public ArrayList<InvertedIndex> find(String str, boolean isRemoveDuplicate)
			throws NullStringException {
		if (str == null || str.length() == 0)
			throw new NullStringException();

		int[] loc = similar(str);
		if (loc == null)
			return null;
		// Clamps -1 for the lower bound and table.size() for the upper bound; a range that is
		// still empty skips the loop, and find yields null.
		if (loc[1] == table.size())
			loc[1] = table.size() - 1;
		if (loc[0] == -1)
			loc[0] = 0;
		ArrayList<InvertedIndex> set = new ArrayList<InvertedIndex>();
		for (int i = loc[0]; i <= loc[1] && i > -1; i++) {
			ArrayList<InvertedIndex> idx = table.get(i).getIndex();
			set.addAll(idx);
		}

		return Index4Str.uniqInvertedIndex(set, isRemoveDuplicate);
	}

	public void put(InvertedPhonetic ip) {

		PhoneticInsertSign loc = null;
		try {
			loc = getInsertLocation(ip);
		} catch (Exception e) {

			// Any failure from getInsertLocation drops ip with no message.
			return;
		}

		if (loc.isInsert)
			table.add(loc.loc, ip);
		else {
			// The spell is already present, so the indexes are appended to that entry's own list.
			table.get(loc.loc).index.addAll(ip.index);
		}
	}

	private PhoneticInsertSign getInsertLocation(InvertedPhonetic ip)
			throws Exception {
		PhoneticInsertSign sign = null;

		String str = ip.spell;
		int strLoc = similarLoc(str, true);
		// -1 means the table is empty or every spell sorts after str, so str goes first.
		if (strLoc == -1)
			sign = new PhoneticInsertSign(0, true);
		else if (strLoc == table.size())
			sign = new PhoneticInsertSign(strLoc, true);
		else if (table.get(strLoc).spell.compareTo(str) != 0)
			sign = new PhoneticInsertSign(strLoc, true);
		else {
			if (table.get(strLoc).spell.compareTo(str) != 0)
				throw new Exception("binary search error");
			sign = new PhoneticInsertSign(strLoc, false);
		}

		return sign;
	}

	private int[] similar(String str) {
		int[] loc = new int[2];

		loc[0] = similarLoc(str, true);// low
		loc[1] = similarLoc(str, false);// high

		// Low above high means no spell lies in the range; for example, table [a, c] with str b
		// gives low 1 and high 0.
		if (loc[0] > loc[1])
			return null;

		return loc;
	}

	/**
	 * 二分查找
	 * 
	 * @param str
	 * @param isLow
	 * @return
	 */
	private int similarLoc(String str, boolean isLow) {
		if (!isLow)
			str += HighChar;
		int low = 0;
		int high = table.size() - 1;
		if (table.size() == 0)
			return -1;
		if (table.get(low).spell.compareTo(str) > 0)
			return -1;
		if (table.get(high).spell.compareTo(str) < 0)
			return high + 1;

		int lLoc = low - 1;
		int hLoc = high + 1;
		// Spells at or below lLoc compare below str, and spells at or above hLoc compare at or
		// above it; the loop stops when the two are adjacent. For example, with table [an, ang,
		// ba], the low search for an returns 0 and the high search for anz returns 1, so find(an)
		// covers an and ang.
		while (hLoc - lLoc > 1) {
			int m = (low + high) / 2;
			if (str.compareTo(table.get(m).spell) > 0) {
				lLoc = m;
				low = lLoc + 1;
			}
			else {
				hLoc = m;
				high = hLoc - 1;
			}
		}

		if (isLow)
			return hLoc;// 第一个不小于str的位置
		else
			return lLoc;
	}

	public void clear() {
		if (table != null) {
			table.clear();
		}
	}
}
