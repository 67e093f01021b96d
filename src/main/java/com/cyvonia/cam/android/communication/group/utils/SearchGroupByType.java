/*
 * Turns hits from a name index or a phonetic index into the matching Group objects. Each
 * InvertedIndex hit carries a position, and that position is used to read the group from the list
 * given to the constructor. Both lookups return null when the index argument is null, when the
 * index yields no hits, or when it throws NullStringException. Otherwise they return a new list in
 * hit order.
 */
package com.cyvonia.cam.android.communication.group.utils;

import android.util.Log;

import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.InvertedIndex;
import com.cyvonia.cam.android.communication.index.NullStringException;

import java.util.ArrayList;

public class SearchGroupByType {
	private ArrayList<Group> conList;

	private ArrayList<Group> result = null;

	public SearchGroupByType(ArrayList<Group> conList) {
		this.conList = conList;
		result = new ArrayList<Group>();

	}

	/**
	 * The index must have been built over this same conList, in the same order. Otherwise the
	 * stored positions point at the wrong groups.
	 */
	public ArrayList<Group> getByName(String str,
			Index4Str index4name) {

		ArrayList<Group> result = null;
		if (index4name != null) {
			ArrayList<InvertedIndex> find = null;
			try {
				find = index4name.find(str);
			} catch (NullStringException e) {
				return result;
			}
			if (find != null) {
				result = new ArrayList<Group>();
				int num = find.size();
				for (int i = 0; i < num; i++)

				{
					// getIndex() is a position in conList. An index built over a longer or
					// different list can make this throw IndexOutOfBoundsException.
					Group cg = conList.get(find.get(i).getIndex());
					result.add(cg);
				}
				Log.e("result", result.size() + "");

			} else {
				Log.e("find", "find == null");
			}
		}
		return result;
	}

	public ArrayList<Group> getByPhonetic(String str,
			Index4phonetic index4phonetic) {
		ArrayList<InvertedIndex> find = null;
		ArrayList<Group> result = null;

		if (index4phonetic != null) {
			try {
				// A query containing ';' is split into parts that are searched together, e.g.
				// "zhang;san" becomes {"zhang", "san"}. Any other query goes to a single find
				// call.
				if (str.indexOf(";") != -1) {
					find = index4phonetic.findByMultiPhonetic(str.split(";"));
					if (find == null) {
						Log.e("2", "find is null");
					}
				} else {
					find = index4phonetic.find(str, true);
					if (find == null) {
						Log.e("3", "find is null");
					}
				}

				if (find == null) {
					return result;
				}

			} catch (NullStringException e) {
				Log.e("3", "NullStringException ");
				return result;
			}
			result = new ArrayList<Group>();
			int num = find.size();
			for (int i = 0; i < num; i++) {
				
				Group cg = conList.get(find.get(i).getIndex());
				result.add(cg);
			}
			if (result == null) {
				Log.e("4", "result is null");
			}
		} else {
			Log.e("1", "index4phonetic == null");
		}
		return result;
	}
}
