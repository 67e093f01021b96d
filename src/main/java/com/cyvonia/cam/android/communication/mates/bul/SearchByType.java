/*
 * Resolves staff searches to Staff objects. A phonetic or character index is queried, and each
 * hit's getIndex() is used as a position in the staff list passed to the constructor. That list
 * must be the one the index was built from, e.g. by CreIndex, in the same order. Both searches
 * give null for a missing index, for no hits, or for NullStringException. Otherwise they give a
 * new list following hit order.
 */
package com.cyvonia.cam.android.communication.mates.bul;

import android.util.Log;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.InvertedIndex;
import com.cyvonia.cam.android.communication.index.NullStringException;

import java.util.ArrayList;

public class SearchByType {

	private ArrayList<Staff> staffliList;

	public SearchByType(ArrayList<Staff> staffliList) {
		this.staffliList = staffliList;
	}

	public ArrayList<Staff> getByPhonetic(String str
			, Index4phonetic index4phonetic)             //索引
	{
		ArrayList<InvertedIndex> find = null;
		ArrayList<Staff> result = null;

		if (index4phonetic != null) {
			try {
				// Queries with ';' are split and matched part by part, e.g. "wang;wei" becomes two
				// parts. Single queries use find(str, true).
				if (str.indexOf(";") != -1) {
					find = index4phonetic.findByMultiPhonetic(str.split(";"));
				} else {
					find = index4phonetic.find(str, true);
				}

				if (find == null) {
					return result;
				}

			} catch (NullStringException e) {
				return result;
			}
			result = new ArrayList<Staff>();
			int num = find.size();
			for (int i = 0; i < num; i++) {
				// An IndexOutOfBoundsException follows if a hit's position is outside staffliList.
				Staff cg = staffliList.get(find.get(i).getIndex());
				result.add(cg);
			}
		}
		return result;
	}

	public ArrayList<Staff> getByName(String str, Index4Str index4name) {

		ArrayList<Staff> result = null;
		if (index4name != null) {
			ArrayList<InvertedIndex> find = null;
			try {
				find = index4name.find(str);
			} catch (NullStringException e) {
				return result;
			}
			// A null hit list leaves result null rather than empty, so callers must check for
			// null.
			if (find != null) {
				result = new ArrayList<Staff>();

				int num = find.size();
				for (int i = 0; i < num; i++)

				{
					Log.e("getByName", staffliList.size() + "");
					Staff cg = staffliList.get(find.get(i).getIndex());
					result.add(cg);
				}
				Log.e("result", result.size() + "");

			} else {
				Log.e("find", "find == null");
			}
		}
		return result;
	}
}
