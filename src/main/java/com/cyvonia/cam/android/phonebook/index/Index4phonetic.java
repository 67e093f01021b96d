/*
 * Keeps a list of spellings sorted by String.compareTo, each with the InvertedIndex entries filed
 * under it, and searches it by prefix. put binary-searches for the spelling's slot and either
 * inserts a new element there or appends to the matching one, which keeps the order find relies
 * on. find takes every spelling from the first not below the query to the last below the query
 * plus "z", and findByMultiPhonetic chains such prefix searches across consecutive positions as
 * Index4Str does for characters.
 */
package com.cyvonia.cam.android.phonebook.index;

import com.cyvonia.cam.android.communication.index.InvertedIndex;

import com.cyvonia.cam.android.phonebook.util.NullStringException;

import java.util.ArrayList;

public class Index4phonetic {
	private ArrayList<InvertedPhonetic> table;
	private static final String HighChar = "z";

	public Index4phonetic() {
		table = new ArrayList<InvertedPhonetic>();
	}

	public ArrayList<InvertedIndex> findByMultiPhonetic(String[] phoneticsArray)
			throws NullStringException {
		int count = phoneticsArray.length;
		// The array needs at least one element; an empty one fails at phoneticsArray[0].
		ArrayList<InvertedIndex> phoneticsInv = find(phoneticsArray[0], false);
		for (int i = 1; i < count; i++) {
			if (phoneticsInv == null) {
				return null;
			} else if (phoneticsInv.size() == 0) {
				break;
			}
			ArrayList<InvertedIndex> tempList = find(phoneticsArray[i], false);
			if (tempList == null) {
				return null;
			} else {
				merge(phoneticsInv, tempList, i);
			}
		}
		// After the merges, one entry per index is kept, so each matching index is reported once.
		phoneticsInv = Index4Str.uniqInvertedIndex(phoneticsInv, true);
		return phoneticsInv;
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

	public ArrayList<InvertedIndex> find(String s, boolean isSingle)
			throws NullStringException {
		ArrayList<InvertedIndex> result = null;
		if (s == null || s.length() == 0) {
			throw new NullStringException();
		} else {
			// For table [li, zhang, zhao, zhou] and "zh", the lower bound is 1 and the upper
			// search returns 4, the size, because every spelling is below "zhz"; it is clamped to
			// 3, so zhang, zhao and zhou are collected.
			int similarLocation[] = similar(s);
			// similar returns null when no spelling lies in the range, e.g. "w" in the same table.
			if (similarLocation == null) {
				return null;
			} else {
			    if(similarLocation[1]==table.size()) {
			        similarLocation[1] = table.size()-1;
			    }
				if (similarLocation[0] == -1) {
					similarLocation[0] = 0;
				}
				ArrayList<InvertedIndex> index = new ArrayList<InvertedIndex>();
				for (int i = similarLocation[0]; i <= similarLocation[1]; i++) {
				    if(i>-1){
				        index.addAll(table.get(i).getIndex());
				    } else {
				        break;
				    }
				}
				result = Index4Str.uniqInvertedIndex(index,isSingle);
			}
		}
		return result;
	}

	public void put(InvertedPhonetic inv) {
		PhoneticInsertSign insertParameter;
		int i;
		try {
			// A null spelling against a non-empty table throws inside the search, and put then
			// returns without storing anything.
			insertParameter = getInsertLocation(inv);
			i = insertParameter.loc;
		} catch (Exception e) {
			return ;
		}

		if (insertParameter.isInsert == true) {
			table.add(i, inv);
		} else {
			table.get(i).index.addAll(inv.index);
		}
	}

	private int same(InvertedPhonetic inv) {
		int low = 0;
		int high = table.size() - 1;
		int mid;
		String temp = inv.spell;
		while (low <= high) {
			mid = (low + high) / 2;
			if (temp.compareTo(table.get(mid).spell) < 0) {
				high = mid - 1;
			} else if (temp.compareTo(table.get(mid).spell) > 0) {
				low = mid + 1;
			} else {
				return mid;
			}
		}
		return -1;
	}

	private PhoneticInsertSign getInsertLocation(InvertedPhonetic inv)
			throws Exception {
		String temp = inv.spell;
		// similarLoc returns -1 when the table is empty or every spelling is greater, the size
		// when every spelling is smaller, else the first position whose spelling is not below
		// temp; with [li, wang, zhang], "ma" gets 1 and is inserted before wang, while "wang" gets
		// 1 and is merged.
		int tmpLoc = similarLoc(temp, true);
		PhoneticInsertSign inserLoc = null;
		if (tmpLoc == -1) {
			inserLoc = new PhoneticInsertSign(0, true);
		} else if (tmpLoc != table.size()
				&& table.get(tmpLoc).spell.compareTo(temp) == 0) {
			if (table.get(tmpLoc).spell.compareTo(temp) == 0) {
				inserLoc = new PhoneticInsertSign(tmpLoc, false);
			} else {
				throw new Exception("binary search error");
			}
		} else {
			inserLoc = new PhoneticInsertSign(tmpLoc, true);
		}
		return inserLoc;

	};

	private int[] similar(String s) {
		int low;
		int high;
		low = similarLoc(s, true);
		high = similarLoc(s, false);
		if (low > high) {
			return null;
		} else {
			int i[] = { low, high };
			return i;
		}
	}

	private int similarLoc(String s, boolean islow) {
		int low;
		int mid;
		int high;
		String temp;
		if (islow == true) {
			temp = s;
		} else {
			temp = s + HighChar;
		}
		low = 0;
		high = table.size() - 1;
		if (table.size() == 0 || table.get(0).spell.compareTo(temp) > 0) {
			return -1;
		}
		if (table.get(high).spell.compareTo(temp) < 0) {
			return (high + 1);
		}
		int minLoc = -1;
		int maxLoc = high + 1;

		while (maxLoc - minLoc > 1) {
			mid = (low + high) / 2;
			if (temp.compareTo(table.get(mid).spell) <= 0) {
				maxLoc = mid;
				high = mid - 1;
			} else {
				minLoc = mid;
				low = mid + 1;
			}
		}
		if (islow == true) {
			return maxLoc;
		} else {
			return minLoc;
		}
	};

}
